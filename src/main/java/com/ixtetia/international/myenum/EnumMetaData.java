/*
 * Maps distribution channels to a lowercase key, a numeric string value and a display label. The
 * values run from one to thirteen in declaration order, and getters expose only the key and the
 * value.
 */
package com.ixtetia.international.myenum;

/**
 * 应用内容版本渠道
 */
public enum EnumMetaData {
    SANLL("sanll","1","360手机助手"),
    YINGYB("yingyb","2","应用宝"),
    WANDJ("wandj","3","豌豆荚"),
    ANZHI("anzhi","4","安智市场"),
    YINGYH("yingyh","5","应用汇"),
    XIAOMI("xiaomi","6","小米应用商店"),
    HUAWEI("huawei","7","华为应用商店"),
    MEIZU("meizu","8","魅族flyme应用中心"),
    PPZS("ppzs","9","PP助手"),
    BAIDU("baidu","10","百度手机助手"),
    ANDROID("android","11","安卓市场"),
    JIUYAO("jiuyao","12","91助手"),
    ALIY("aliy","13","阿里云应用分发开放平台");
    /**
     * Values are strings rather than ints, so callers must compare text, for example "10" rather
     * than 10.
     */
    private String key;

    private String value;

    private String definition;

    EnumMetaData(String key, String value,String definition) {
        this.key = key;
        this.value = value;
        this.definition = definition;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
