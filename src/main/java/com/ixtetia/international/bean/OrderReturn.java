/*
 * Holds one return request as plain fields with getters and setters and no logic of its own. It is
 * Serializable, and Java serialization walks every field. So the OrderItemSku objects in
 * orderReturnDetailList must be serializable too for a whole request to serialize.
 */
package com.ixtetia.international.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A return request, listed alone or as an order's returnInfo. Amounts are in fen.
 */
public class OrderReturn implements Serializable {
    private String orderNo;
    private int returnType; // 1 refund and return the goods, 2 refund only
    /**
     * returnStatus has no named values in this class; it reads 0 until a setter or deserializer
     * fills it.
     */
    private int returnStatus;
    private String reason;
    private String checkMessage;
    /**
     * The three prices are whole fen held in an int, so 1999 stands for 19.99 yuan; nothing here
     * relates them to each other.
     */
    private int itemPrice;
    private int actualPrice;
    private int reducePrice;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show
     * through this getter.
     */
    private List<String> picUrls;
    private List<OrderItemSku> orderReturnDetailList;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(int returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCheckMessage() {
        return checkMessage;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public int getReducePrice() {
        return reducePrice;
    }

    public void setReducePrice(int reducePrice) {
        this.reducePrice = reducePrice;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }

    public List<OrderItemSku> getOrderReturnDetailList() {
        return orderReturnDetailList;
    }

    public void setOrderReturnDetailList(List<OrderItemSku> orderReturnDetailList) {
        this.orderReturnDetailList = orderReturnDetailList;
    }
}
