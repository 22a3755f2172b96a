/*
 * A recursive area node: a name plus a list of child nodes of the same type, so provinces, cities
 * and districts nest in one shape.
 */
package com.ixtetia.international.bean;

import java.util.List;

/**
 * A province, city or area with the places under it.
 */
public class Province {
    private String cityname;
    private List<Province> list;

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public List<Province> getList() {
        return list;
    }

    public void setList(List<Province> list) {
        this.list = list;
    }
}
