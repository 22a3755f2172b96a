/*
 * Pairs an order status code with a count; the status values are not defined here, and both read 0
 * when unset.
 */
package com.ixtetia.international.bean;

public class OrderNum {
    private int orderStatus;
    private int count;

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
