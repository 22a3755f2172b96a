/*
 * Holds the int frdCount and a list of coupons; nothing checks or defaults them, so frdCount reads
 * 0 and the list null when unset.
 */
package com.ixtetia.international.bean;

import java.util.List;

public class InviteCodeInfo {
    private int frdCount;
    private List<Coupon> couponList;

    public int getFrdCount() {
        return frdCount;
    }

    public void setFrdCount(int frdCount) {
        this.frdCount = frdCount;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }
}
