/*
 * Serializable pair of a sub-order and its warehouse. Serializing an instance also writes both
 * referenced objects, so it fails unless their classes are serializable too.
 */
package com.ixtetia.international.bean;

import java.io.Serializable;

public class OrderDO implements Serializable{
    public SubOrderDO getSubOrderDO() {
        return subOrderDO;
    }

    public void setSubOrderDO(SubOrderDO subOrderDO) {
        this.subOrderDO = subOrderDO;
    }

    public WarehouseDO getWarehouseDO() {
        return warehouseDO;
    }

    public void setWarehouseDO(WarehouseDO warehouseDO) {
        this.warehouseDO = warehouseDO;
    }

    private SubOrderDO subOrderDO;
    private WarehouseDO warehouseDO;
}
