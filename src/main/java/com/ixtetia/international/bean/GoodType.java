/*
 * A node of a category tree: each GoodType may hold child GoodTypes in subCategoryList, and
 * Category extends it.
 */
package com.ixtetia.international.bean;

import java.util.List;

public class GoodType {
    private long id;
    private String name;
    private String picUrl;
    /**
     * The tree has no depth limit here, and a leaf's list is null if never set.
     */
    private List<GoodType> subCategoryList;
    /**
     * A new object starts unchecked, since the boolean defaults to false.
     */
    private boolean check; // chosen on the device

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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public List<GoodType> getSubCategoryList() {
        return subCategoryList;
    }

    public void setSubCategoryList(List<GoodType> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
