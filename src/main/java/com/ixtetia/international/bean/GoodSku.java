/*
 * Holds one sku of a good: its value text, picture, sell price and stock count, plus buynum, which
 * the device sets.
 */
package com.ixtetia.international.bean;

public class GoodSku {
    private long id;
    private String skuValue;
    private String picUrl;
    /**
     * This price belongs to the sku and is stored apart from the good's own sellPrice.
     */
    private int sellPrice;
    private int storageNum;
    /**
     * Nothing here relates buynum to storageNum, and both read 0 when unset.
     */
    private int buynum; // set on the device before adding to the cart

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSkuValue() {
        return skuValue;
    }

    public void setSkuValue(String skuValue) {
        this.skuValue = skuValue;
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

    public int getStorageNum() {
        return storageNum;
    }

    public void setStorageNum(int storageNum) {
        this.storageNum = storageNum;
    }

    public int getBuynum() {
        return buynum;
    }

    public void setBuynum(int buynum) {
        this.buynum = buynum;
    }
}
