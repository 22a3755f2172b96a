/*
 * Holds the sign-in state: the days signed as text, a count of sign-in days, the coupons listed
 * with it and the id of today's coupon.
 */
package com.ixtetia.international.bean;

import java.util.List;

public class DaySignInfo {
    /**
     * Since days are text, a day must be formatted in the same pattern before it can be found in
     * this list.
     */
    private List<String> signs; // yyyy-MM-dd
    private int signDays;
    private List<Coupon> coupons;
    private long todayCouponId;

    public List<String> getSigns() {
        return signs;
    }

    public void setSigns(List<String> signs) {
        this.signs = signs;
    }

    public int getSignDays() {
        return signDays;
    }

    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public long getTodayCouponId() {
        return todayCouponId;
    }

    public void setTodayCouponId(long todayCouponId) {
        this.todayCouponId = todayCouponId;
    }
}
