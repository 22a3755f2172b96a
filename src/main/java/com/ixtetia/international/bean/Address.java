/*
 * Holds one delivery address as plain fields. It implements Serializable so an instance can travel
 * whole, for example as an Intent extra; with no serialVersionUID declared, the JVM derives one
 * from the class shape, so adding or removing a field changes it.
 */
package com.ixtetia.international.bean;

import java.io.Serializable;

public class Address implements Serializable {
    /**
     * id is a long and reads 0 until set.
     */
    private long id;
    private String name;
    private String mobile;
    private String province;
    private String city;
    private String area;
    private String address;
    /**
     * identityCard is kept as a plain String with no format or length check.
     */
    private String identityCard;
    /**
     * Being an int, not a boolean, it reads 0 when never set.
     */
    private int defaultValue; // 1 default address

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }
}
