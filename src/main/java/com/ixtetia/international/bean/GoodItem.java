/*
 * Holds one good's list and header data: names, description, tag and flag pictures, a sku code,
 * two prices, two counts, its pictures and whether it is enabled. Every field is stored as set,
 * and unset ones read 0, false or null.
 */
package com.ixtetia.international.bean;

import java.util.List;

/**
 * A good as listed and at the top of its detail page. Prices are in fen (1/100 yuan).
 */
public class GoodItem {
    private long id;
    private String name;
    private String title;
    private String description;
    private String huiTag;
    private String flagPic;
    /**
     * Test it as "nosku".equals(skuCode1), which is false rather than a crash when skuCode1 is
     * null, while == would compare references.
     */
    private String skuCode1; // "nosku" when the good has no sku choice
    /**
     * For example sellPrice 9900 is 99.00 yuan; an int holds up to 2147483647 fen, about 21.47
     * million yuan.
     */
    private int sellPrice;
    private int marketPrice;
    /**
     * favoriteNum and virtualNum are separate counts; nothing here adds or compares them.
     */
    private int favoriteNum;
    private int virtualNum;
    /**
     * The getter returns the stored list, so changes made through it change this object.
     */
    private List<String> picUrls;
    /**
     * An unset enabled reads false.
     */
    private boolean enabled;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHuiTag() {
        return huiTag;
    }

    public void setHuiTag(String huiTag) {
        this.huiTag = huiTag;
    }

    public String getFlagPic() {
        return flagPic;
    }

    public void setFlagPic(String flagPic) {
        this.flagPic = flagPic;
    }

    public String getSkuCode1() {
        return skuCode1;
    }

    public void setSkuCode1(String skuCode1) {
        this.skuCode1 = skuCode1;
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

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getVirtualNum() {
        return virtualNum;
    }

    public void setVirtualNum(int virtualNum) {
        this.virtualNum = virtualNum;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
