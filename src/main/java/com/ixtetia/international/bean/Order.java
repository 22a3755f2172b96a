/*
 * Holds one whole order: its number and two status codes, the price parts, creation and delivery
 * times, the consignee's name, phone and address parts, its sub-orders and any return info. It
 * implements Serializable so it can travel whole, for example as an Intent extra; with no
 * serialVersionUID declared, the JVM derives one from the class shape.
 */
package com.ixtetia.international.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A whole order. Amounts are in fen, times in epoch milliseconds.
 */
public class Order implements Serializable {
    private String orderNo;
    /**
     * orderStatus and orderReturnStatus are plain ints whose values are not defined here; unset
     * ones read 0.
     */
    private int orderStatus;
    private int orderReturnStatus;
    /**
     * Each amount is its own int in fen, e.g. itemPrice 10000 is 100.00 yuan; no method here
     * derives payPrice from the other parts, so it holds only what was set.
     */
    private int itemPrice;
    private int freightPrice;
    private int taxPrice;
    private int couponPrice;
    private int payPrice;
    private long createTime;
    /**
     * deliveryTime reads 0 when never set, which as epoch milliseconds is the start of the epoch.
     */
    private long deliveryTime;
    /**
     * The consignee is held as six strings here, not as an Address object, so the two types are
     * filled separately.
     */
    private String consigneeName;
    private String consigneeTele;
    private String consigneeProvince;
    private String consigneeCity;
    private String consigneeArea;
    private String consigneeAddress;
    /**
     * Serializing an Order succeeds only if this list, its OrderDO entries and returnInfo below
     * are serializable as well.
     */
    private List<OrderDO> subOrderList;
    /**
     * returnInfo is null when none was set.
     */
    private OrderReturn returnInfo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getOrderReturnStatus() {
        return orderReturnStatus;
    }

    public void setOrderReturnStatus(int orderReturnStatus) {
        this.orderReturnStatus = orderReturnStatus;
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

    public int getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(int couponPrice) {
        this.couponPrice = couponPrice;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsigneeTele() {
        return consigneeTele;
    }

    public void setConsigneeTele(String consigneeTele) {
        this.consigneeTele = consigneeTele;
    }

    public String getConsigneeProvince() {
        return consigneeProvince;
    }

    public void setConsigneeProvince(String consigneeProvince) {
        this.consigneeProvince = consigneeProvince;
    }

    public String getConsigneeCity() {
        return consigneeCity;
    }

    public void setConsigneeCity(String consigneeCity) {
        this.consigneeCity = consigneeCity;
    }

    public String getConsigneeArea() {
        return consigneeArea;
    }

    public void setConsigneeArea(String consigneeArea) {
        this.consigneeArea = consigneeArea;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public List<OrderDO> getSubOrderList() {
        return subOrderList;
    }

    public void setSubOrderList(List<OrderDO> subOrderList) {
        this.subOrderList = subOrderList;
    }

    public OrderReturn getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(OrderReturn returnInfo) {
        this.returnInfo = returnInfo;
    }
}
