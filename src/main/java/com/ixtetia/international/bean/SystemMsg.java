/*
 * Holds one system message: title and text, an icon and a link, with createTime and readed telling
 * when it arrived and whether it was read. There is no logic, and readed is an int flag, not a
 * boolean.
 */
package com.ixtetia.international.bean;

public class SystemMsg {
    private long id;
    private String title;
    private String message;
    private String icon;
    private String url;
    /**
     * createTime is kept as the raw long; nothing here formats or converts it.
     */
    private long createTime;
    private int readed; // 1 read

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
