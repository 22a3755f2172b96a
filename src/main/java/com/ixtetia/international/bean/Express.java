/*
 * Holds the tracking of one parcel: comName, the nu string, a state code, a condition string and
 * data, the list of tracking steps.
 */
package com.ixtetia.international.bean;

import java.util.List;

/**
 * The tracking of a parcel.
 */
public class Express {
    private String comName;
    private String nu;
    /**
     * state is an int whose values are not defined here; an unset one reads 0.
     */
    private int state;
    private String condition;
    /**
     * The list keeps the order it was set in; nothing here sorts it by time.
     */
    private List<KuaidiDetailSub> data;

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getNu() {
        return nu;
    }

    public void setNu(String nu) {
        this.nu = nu;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public List<KuaidiDetailSub> getData() {
        return data;
    }

    public void setData(List<KuaidiDetailSub> data) {
        this.data = data;
    }
}
