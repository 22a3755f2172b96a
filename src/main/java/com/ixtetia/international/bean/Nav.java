/*
 * Holds one nav entry: its title, icon, url and orderNum.
 */
package com.ixtetia.international.bean;

public class Nav {
    private String title;
    private String icon;
    private String url;
    /**
     * orderNum is an int for ordering; nothing here sorts, so a list keeps the order it was given
     * in unless a caller sorts by it.
     */
    private int orderNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
