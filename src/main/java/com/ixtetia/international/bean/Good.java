/*
 * Plain data holder for a single product's detail: the item, pricing extras, SKU choices,
 * descriptive article, reviews, the user's collect state and coupons, with no logic beyond getters
 * and setters. Every setter stores the reference it is given and every getter hands that same
 * object back, so a list passed in and later changed by the caller changes here too. Unset fields
 * keep Java defaults: null for objects and lists, 0 for the numbers, false for the flag.
 */
package com.ixtetia.international.bean;

import java.util.List;

public class Good {
    private GoodItem item;
    private String shareDesc;
    private Country country;
    /**
     * Held as an int, so only whole numbers fit.
     */
    private int freightPrice;//国际运费
    private int taxPrice;//总关税
    private List<GoodSku> skuList;
    private GoodArticle itemArticle;//产品介绍、规格参数、包装售后
    private Discuss comment;//评论
    private boolean hasCollect;//是否收藏过
    private long endTime;
    private List<Coupon> couponList;

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Named by the boolean bean pattern, is plus the property, so bean tools read this property as
     * hasCollect.
     */
    public boolean isHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(boolean hasCollect) {
        this.hasCollect = hasCollect;
    }

    public Discuss getComment() {
        return comment;
    }

    public void setComment(Discuss comment) {
        this.comment = comment;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public GoodArticle getItemArticle() {
        return itemArticle;
    }

    public void setItemArticle(GoodArticle itemArticle) {
        this.itemArticle = itemArticle;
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

    public GoodItem getItem() {
        return item;
    }

    public void setItem(GoodItem item) {
        this.item = item;
    }

    public List<GoodSku> getSkuList() {
        return skuList;
    }

    public void setSkuList(List<GoodSku> skuList) {
        this.skuList = skuList;
    }
}
