/*
 * Holds one listed entry: its own id, then the id, name, icon and two prices of the good it refers
 * to, all stored as set with no checks.
 */
package com.ixtetia.international.bean;

public class CollectItem {
    /**
     * id and itemId are separate longs, the first for this entry and the second for the good, so
     * the two need not be equal.
     */
    private long id;
    private long itemId;
    private String itemName;
    private String itemIcon;
    private int itemPrice;
    private int marketPrice;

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

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(int marketPrice) {
        this.marketPrice = marketPrice;
    }
}
