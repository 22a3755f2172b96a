/*
 * Holds request key names as public static, non-final strings, so code may reassign them at run
 * time. dataKey and tokenKey are the form field names that the POST helpers in AppBaseActivity and
 * BaseNetFragment use for the serialized parameter map and the session token.
 */
package com.ixtetia.international.common;

public class RequestKeys {

    // 1. 请求key定义
    public static String typeKey = "type";
    /**
     * typeKey2 holds the same value as typeKey, so a map using both names keeps only one entry
     * under type, with the later put winning.
     */
    public static String typeKey2 = "type";
    public static String idKey = "id";
    public static String idNumKey = "idnum";
    public static String itemIdKey = "itemId";
    public static String dateKey = "date";
    public static String contactorKey = "contactor";
    public static String mobileKey = "mobile";
    public static String provinceKey = "province";
    public static String cityKey = "city";
    public static String areaKey = "area";
    public static String addressKey = "address";
    public static String isDefaultKey = "isDefault";
    public static String filesKey = "files";
    public static String picsKey = "pics";
    public static String orderNoKey = "orderNo";
    public static String reasonKey = "reason";
    public static String returnTypeKey = "returnType"; // 退款类型
    public static String skuIdKey = "skuId";
    public static String quantityKey = "quantity";
    public static String skuListKey = "skuList";
    public static String smsCodeKey = "smsCode";
    public static String openidKey = "openid";
    public static String accessTokenKey = "access_token";
    public static String refreshTokenKey = "refresh_token";
    public static String nicknameKey = "nickname";
    public static String userIconKey = "userIcon";
    public static String genderKey = "gender";
    public static String buySkusKey = "buySkus";
    public static String couponIdKey = "couponId";
    public static String addressIdKey = "addressId";
    public static String messageKey = "message";
    public static String codeKey = "code";
    public static String pwdKey = "pwd";
    public static String itemSkuIdKey = "itemSkuId";
    public static String amountKey = "amount";
    public static String priceKey = "price";
    public static String pageKey = "page";
    public static String imgFlagKey = "imgFlag";
    public static String orderKey = "order";
    public static String orderTypeKey = "orderType";
    public static String catIdKey = "catId";
    public static String clientIdKey = "clientId";
    public static String subOrderNoKey = "subOrderNo";
    public static String valueKey = "value";
    public static String idsKey = "ids";
    /**
     * nickNameKey differs from nicknameKey only by a capital N; JSON keys compare
     * case-sensitively, so the two name different fields.
     */
    public static String nickNameKey = "nickName";
    /**
     * oldpwd is all lowercase, unlike the camelCase of most keys here.
     */
    public static String oldPwdKey = "oldpwd";
    public static String statusKey = "status";
    public static String inviteCodeKey = "inviteCode";
    public static String keyKey = "key";
    public static String imgsKey = "imgs";
    public static String contentKey = "content";
    public static String starKey = "star";
    public static String anonymousKey = "anonymous";
    public static String avatarKey = "avatar";
    public static String sexKey = "sex";
    public static String platformKey = "platform";
    /**
     * Form field that carries the whole serialized parameter map; the request helpers add it to
     * every body they build from a map.
     */
    public static String dataKey = "data";
    /**
     * Added to the body only when a token is set; the same value also goes out as a token header.
     */
    public static String tokenKey = "token";

}
