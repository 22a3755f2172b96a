/*
 * Pairs one activity with the goods listed under it; the getters return the stored objects, and an
 * unset field is null since nothing supplies a default.
 */
package com.ixtetia.international.bean;

import java.util.List;

public class ActivityItems {
    private ActivityDO activityDO;
    private List<GoodItem> items;

    public ActivityDO getActivityDO() {
        return activityDO;
    }

    public void setActivityDO(ActivityDO activityDO) {
        this.activityDO = activityDO;
    }

    public List<GoodItem> getItems() {
        return items;
    }

    public void setItems(List<GoodItem> items) {
        this.items = items;
    }
}
