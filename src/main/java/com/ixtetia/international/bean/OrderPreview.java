/*
 * Holds an order's number, identity-card flag, three amount parts, address, usable coupons,
 * sub-orders and payString. One class serves both the preview and the submitted order, so a field
 * set in only one of them stays null or 0 in the other.
 */
package com.ixtetia.international.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview of an order made from the chosen skus, and the submitted order. Amounts are in fen.
 */
public class OrderPreview {
    private String orderNo;
    private int flag; // 1 the address needs an identity card number
    private int itemPrice;
    private int freightPrice;
    /**
     * For example taxPrice 350 is 3.50 yuan; no total is computed here, so any sum of the parts is
     * left to the caller.
     */
    private int taxPrice;
    private Address address;
    /**
     * Declared as ArrayList rather than List, so the stored list can be handed on as a
     * Serializable value, since ArrayList and Coupon both implement it.
     */
    private ArrayList<Coupon> canUseCouponList;
    private List<SubOrder> subOrderList;
    /**
     * payString is kept as an opaque string; nothing here parses it.
     */
    private String payString;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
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

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public ArrayList<Coupon> getCanUseCouponList() {
        return canUseCouponList;
    }

    public void setCanUseCouponList(ArrayList<Coupon> canUseCouponList) {
        this.canUseCouponList = canUseCouponList;
    }

    public List<SubOrder> getSubOrderList() {
        return subOrderList;
    }

    public void setSubOrderList(List<SubOrder> subOrderList) {
        this.subOrderList = subOrderList;
    }

    public String getPayString() {
        return payString;
    }

    public void setPayString(String payString) {
        this.payString = payString;
    }
}
