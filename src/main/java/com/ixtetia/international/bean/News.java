/*
 * Holds one news entry: its title, remark, icon, url and edit time, each stored as set with no
 * checks.
 */
package com.ixtetia.international.bean;

public class News {
    private String title;
    private String remark;
    private String icon;
    private String url;
    /**
     * editTime is a long with no unit stated here, unlike the epoch milliseconds noted for
     * activities; it reads 0 when unset.
     */
    private long editTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public long getEditTime() {
        return editTime;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }
}
