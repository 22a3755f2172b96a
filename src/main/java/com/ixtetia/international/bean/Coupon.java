/*
 * Holds one coupon: its value, the smallest payment it names, its time window, its expiry in days,
 * how many can still be received, a sign-in condition, a received flag and the goods it lists. It
 * extends Youhq and implements Serializable, so it can be passed whole.
 */
package com.ixtetia.international.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A coupon (Youhq). Amounts are in fen, dates in epoch milliseconds.
 */
public class Coupon extends Youhq implements Serializable {
    private long id;
    private String name;
    private String remark;
    private int price;
    /**
     * Both amounts are fen: price 1000 is 10.00 yuan and minPayPrice 10000 is 100.00 yuan.
     */
    private int minPayPrice;
    private long startDate;
    private long endDate;
    /**
     * expiredDays is stored on its own; nothing here derives it from startDate and endDate, where
     * one day spans 86400000 milliseconds.
     */
    private int expiredDays;
    private int canReceiveNum;
    private int condition1; // sign-in days needed
    private int flag; // 1 received
    /**
     * Serializing a Coupon succeeds only if the list set here is itself serializable, as ArrayList
     * is; the ids are boxed Longs, and an unset list is null rather than empty.
     */
    private List<Long> itemIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMinPayPrice() {
        return minPayPrice;
    }

    public void setMinPayPrice(int minPayPrice) {
        this.minPayPrice = minPayPrice;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getExpiredDays() {
        return expiredDays;
    }

    public void setExpiredDays(int expiredDays) {
        this.expiredDays = expiredDays;
    }

    public int getCanReceiveNum() {
        return canReceiveNum;
    }

    public void setCanReceiveNum(int canReceiveNum) {
        this.canReceiveNum = canReceiveNum;
    }

    public int getCondition1() {
        return condition1;
    }

    public void setCondition1(int condition1) {
        this.condition1 = condition1;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<Long> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<Long> itemIds) {
        this.itemIds = itemIds;
    }
}
