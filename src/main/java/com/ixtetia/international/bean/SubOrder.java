/*
 * Holds a success flag, a text content and a sub-order with its warehouse, all plain get and set
 * by reference.
 */
package com.ixtetia.international.bean;

public class SubOrder {
    private String content;
    private boolean success;
    /**
     * Field named like its type; in the setter the bare SubOrderDO means this field, since Java
     * picks a variable over a type of the same name.
     */
    private SubOrderDO SubOrderDO;
    private WarehouseDO warehouseDO;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SubOrderDO getSubOrderDO() {
        return SubOrderDO;
    }

    public void setSubOrderDO(SubOrderDO subOrderDO) {
        SubOrderDO = subOrderDO;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public WarehouseDO getWarehouseDO() {
        return warehouseDO;
    }

    public void setWarehouseDO(WarehouseDO warehouseDO) {
        this.warehouseDO = warehouseDO;
    }
}
