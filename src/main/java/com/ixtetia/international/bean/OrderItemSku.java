/*
 * Holds one bought sku of an order: its order number, good and sku ids, name, picture, prices,
 * bought and returned quantities and return status, plus two fields the device sets while a return
 * is chosen. It implements Serializable so an instance can travel whole.
 */
package com.ixtetia.international.bean;

import java.io.Serializable;

/**
 * One bought sku of an order. Prices are in fen.
 */
public class OrderItemSku implements Serializable {
    /**
     * orderNo is a String, the same type as Order.orderNo, and nothing here links the two objects.
     */
    private String orderNo;
    private long itemId;
    private long skuId;
    private String itemName;
    private String picUrl;
    /**
     * For example sellPrice 2500 is 25.00 yuan.
     */
    private int sellPrice;
    private int marketPrice;
    /**
     * quantity and returnQuantity are stored apart; nothing here keeps returnQuantity at or below
     * quantity.
     */
    private int quantity;
    private int returnQuantity;
    private int orderReturnStatus;
    /**
     * Neither device field is transient, so both are written out with the rest when the object is
     * serialized and come back with the values they had.
     */
    private int number; // quantity chosen to return, set on the device
    private boolean checked; // chosen to return, set on the device

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(int sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getReturnQuantity() {
        return returnQuantity;
    }

    public void setReturnQuantity(int returnQuantity) {
        this.returnQuantity = returnQuantity;
    }

    public int getOrderReturnStatus() {
        return orderReturnStatus;
    }

    public void setOrderReturnStatus(int orderReturnStatus) {
        this.orderReturnStatus = orderReturnStatus;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
