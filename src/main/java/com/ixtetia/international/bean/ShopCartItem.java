/*
 * Holds one cart line as plain fields: the item part runs from id to storageNum, then shopid to
 * shopSelect cover shop grouping and selection on the device. Only accessors live here, so nothing
 * checks amount against storageNum or keeps shopSelect in step with the other lines of the same
 * shop.
 */
package com.ixtetia.international.bean;

/**
 * One cart line. Prices are in fen; the shop and selection fields are set on the device.
 */
public class ShopCartItem {
    /**
     * id, itemId and itemSkuId are three separate longs, and each reads 0 until set.
     */
    private long id;
    private long itemId;
    private long itemSkuId;
    private String itemName;
    private String picUrl;
    /**
     * Prices are whole fen, e.g. 2590 for 25.90 yuan.
     */
    private int sellPrice;
    private int marketPrice;
    /**
     * amount and storageNum are plain ints; no bound, such as amount above zero, is enforced here.
     */
    private int amount;
    private int storageNum;
    private long shopid;
    private String shopname;
    private int isFirst; // 1 first line of its shop
    /**
     * Both flags default to false, so a line built from data starts unselected until the device
     * sets them.
     */
    private boolean select;
    private boolean shopSelect;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getItemSkuId() {
        return itemSkuId;
    }

    public void setItemSkuId(long itemSkuId) {
        this.itemSkuId = itemSkuId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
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

    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getStorageNum() {
        return storageNum;
    }

    public void setStorageNum(int storageNum) {
        this.storageNum = storageNum;
    }

    public long getShopid() {
        return shopid;
    }

    public void setShopid(long shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isShopSelect() {
        return shopSelect;
    }

    public void setShopSelect(boolean shopSelect) {
        this.shopSelect = shopSelect;
    }
}
