/*
 * Pairs a list of Banner entries with one Category so both travel in one object; the accessors
 * hold them by reference with no checks.
 */
package com.ixtetia.international.bean;

import java.util.List;

public class TopBannerData {
    private List<Banner> banners;
    private Category category;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
