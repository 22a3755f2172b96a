/*
 * Describes the logged-in member as plain fields. It is stored as JSON through its accessors, so
 * renaming a field or accessor can change the key it is written under, and a copy saved before the
 * change would then no longer fill it.
 */
package com.ixtetia.international.bean;

/**
 * The logged-in member. InternationalApp keeps it as JSON in the preferences.
 */
public class UserInfo {
    private long id;
    private String nickName;
    private String avatar;
    private String mobile;
    /**
     * Compared as text, so only the string "0" means male; null and any other value fall into the
     * female case.
     */
    private String sex; // "0" male, else female
    private String inviteCode;
    private int isFirst; // 1 new member whose coupon dialog is still to show, 2 shown
    /**
     * Primitive booleans default to false, so a stored copy lacking these keys reads as no
     * password and no bound phone.
     */
    private boolean hasPwd;
    private boolean phoneBinded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public boolean isPhoneBinded() {
        return phoneBinded;
    }

    public void setPhoneBinded(boolean phoneBinded) {
        this.phoneBinded = phoneBinded;
    }
}
