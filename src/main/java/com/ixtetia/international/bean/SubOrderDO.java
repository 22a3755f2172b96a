/*
 * Carries one warehouse's share of an order: orderNo links it to the parent order, subOrderNo
 * names this part and orderItemSkuList holds its lines. Being Serializable, it needs OrderItemSku
 * to be serializable as well for the whole object to serialize.
 */
package com.ixtetia.international.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One warehouse's part of an order. Amounts are in fen.
 */
public class SubOrderDO implements Serializable {
    private String orderNo;
    private String subOrderNo;
    /**
     * orderStatus has no named values here and reads 0 until set.
     */
    private int orderStatus;
    /**
     * orderNum is stored as given; it is not counted from orderItemSkuList here.
     */
    private int orderNum;
    /**
     * itemPrice, freightPrice and taxPrice are kept apart in whole fen; no total is derived from
     * them in this class.
     */
    private int itemPrice;
    private int freightPrice;
    private int taxPrice;
    private List<OrderItemSku> orderItemSkuList;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSubOrderNo() {
        return subOrderNo;
    }

    public void setSubOrderNo(String subOrderNo) {
        this.subOrderNo = subOrderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getFreightPrice() {
        return freightPrice;
    }

    public void setFreightPrice(int freightPrice) {
        this.freightPrice = freightPrice;
    }

    public int getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(int taxPrice) {
        this.taxPrice = taxPrice;
    }

    public List<OrderItemSku> getOrderItemSkuList() {
        return orderItemSkuList;
    }

    public void setOrderItemSkuList(List<OrderItemSku> orderItemSkuList) {
        this.orderItemSkuList = orderItemSkuList;
    }
}
