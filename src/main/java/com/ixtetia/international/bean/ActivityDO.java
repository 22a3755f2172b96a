/*
 * Holds one sale activity as plain fields with a getter and setter each; no method checks or
 * converts a value, so a field never set stays 0 or null.
 */
package com.ixtetia.international.bean;

/**
 * A sale activity. Times are in epoch milliseconds.
 */
public class ActivityDO {
    private long id;
    private String name;
    private String subtitle;
    private String content;
    private String shareDesc;
    /**
     * img and icon are two separate picture strings, each returned exactly as set.
     */
    private String img;
    private String icon;
    /**
     * startTime and endTime are independent; nothing here keeps endTime after startTime. A
     * one-hour activity has endTime - startTime = 3600000, that is 60 × 60 × 1000 milliseconds.
     */
    private long startTime;
    private long endTime;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
