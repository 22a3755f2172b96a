/*
 * Lists three verification-code purposes, each carrying a short type string such as findPwd and a
 * description. The type string is the only value exposed through a getter.
 */
package com.ixtetia.international.myenum;

/**
 * 验证码类型
 */
public enum EnumCodeType {
    /**
     * 表示获取注册验证码
     */
    REGISTER("register", "获取注册验证码"),
    /**
     * 表示找回密码验证码
     */
    FIND_PWD("findPwd", "找回密码验证码"),
    /**
     * 表示绑定手机
     */
    BIND_PHONE("bindPhone", "表示绑定手机");

    private String type;
    private String description;

    private EnumCodeType(String type, String description) {
        this.type = type;
        this.description = description;
    }


    public String getType() {
        return type;
    }
}
