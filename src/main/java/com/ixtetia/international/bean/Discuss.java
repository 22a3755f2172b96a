/*
 * Holds one comment on a good, carrying the good's id, name, picture, prices and bought quantity
 * and the writer's name and avatar, so one object has all a comment row needs. Every field is
 * stored as set with no checks.
 */
package com.ixtetia.international.bean;

import java.util.List;

/**
 * A comment on a good. Prices are in fen; star 2 good, 1 middle, 0 bad.
 */
public class Discuss {
    private long itemId;
    private String itemName;
    private String itemPic;
    private int sellPrice;
    /**
     * For example sellPrice 1990 is 19.90 yuan; sellPrice and marketPrice are stored
     * independently, so nothing keeps one below the other.
     */
    private int marketPrice;
    private int quantity;
    /**
     * Any other int is not rejected here; an unset star reads 0.
     */
    private int star;
    private String content;
    /**
     * reply is null until set.
     */
    private String reply;
    private long createTime;
    private String userName;
    private String userAvatar;
    /**
     * hasPic and picUrls are set independently; nothing here keeps hasPic true only when picUrls
     * holds entries.
     */
    private boolean hasPic;
    private List<String> picUrls;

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

    public String getItemPic() {
        return itemPic;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * The "is" prefix on a boolean getter follows the JavaBeans pattern, so bean-based tools map
     * isHasPic and setHasPic to the property hasPic.
     */
    public boolean isHasPic() {
        return hasPic;
    }

    public void setHasPic(boolean hasPic) {
        this.hasPic = hasPic;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }
}
