/*
 * Gathers all a home page shows into one object: banners, navs, news, one limited-time activity
 * and two side tiles, activity blocks with their goods, recommended goods and top categories. Each
 * field is stored as set, and no list defaults to empty, so an unset one is null.
 */
package com.ixtetia.international.bean;

import java.util.List;

public class IndexData {
    private List<Banner> banners;
    private List<Nav> navs;
    private List<News> newsList;
    /**
     * ActLimitTime and ActRight add nothing to ActivityDO, so these types only mark which slot an
     * activity fills.
     */
    private ActLimitTime limitTimeActivity;
    /**
     * rightTopAct and rightBtmAct share the type ActRight and differ only by field.
     */
    private ActRight rightTopAct;
    private ActRight rightBtmAct;
    /**
     * Each entry pairs one ActivityDO with its own list of goods, so one block's goods stay apart
     * from another's.
     */
    private List<ActivityItems> activityItems;
    private List<GoodItem> recomendItems;
    private List<Category> rootCategorys;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<Nav> getNavs() {
        return navs;
    }

    public void setNavs(List<Nav> navs) {
        this.navs = navs;
    }

    public List<News> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    public ActLimitTime getLimitTimeActivity() {
        return limitTimeActivity;
    }

    public void setLimitTimeActivity(ActLimitTime limitTimeActivity) {
        this.limitTimeActivity = limitTimeActivity;
    }

    public ActRight getRightTopAct() {
        return rightTopAct;
    }

    public void setRightTopAct(ActRight rightTopAct) {
        this.rightTopAct = rightTopAct;
    }

    public ActRight getRightBtmAct() {
        return rightBtmAct;
    }

    public void setRightBtmAct(ActRight rightBtmAct) {
        this.rightBtmAct = rightBtmAct;
    }

    public List<ActivityItems> getActivityItems() {
        return activityItems;
    }

    public void setActivityItems(List<ActivityItems> activityItems) {
        this.activityItems = activityItems;
    }

    public List<GoodItem> getRecomendItems() {
        return recomendItems;
    }

    public void setRecomendItems(List<GoodItem> recomendItems) {
        this.recomendItems = recomendItems;
    }

    public List<Category> getRootCategorys() {
        return rootCategorys;
    }

    public void setRootCategorys(List<Category> rootCategorys) {
        this.rootCategorys = rootCategorys;
    }
}
