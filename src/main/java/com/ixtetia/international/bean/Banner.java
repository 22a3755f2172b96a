/*
 * Describes one banner: a name, the picture in img, and where a tap leads, given by linkType
 * together with url or linkArgs.
 */
package com.ixtetia.international.bean;

public class Banner {
    private String name;
    private String img;
    private String url;
    /**
     * A linkType outside the listed values is not rejected here.
     */
    private int linkType; // 9 web page, 1 good, 2 special activity, 3 my orders
    /**
     * linkArgs is one string whose meaning depends on linkType; nothing here parses or checks it.
     */
    private String linkArgs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getLinkArgs() {
        return linkArgs;
    }

    public void setLinkArgs(String linkArgs) {
        this.linkArgs = linkArgs;
    }
}
