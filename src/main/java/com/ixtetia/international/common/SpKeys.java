package com.ixtetia.international.common;

/**
 * Names under which values are saved. Changing one leaves any data stored under the old name
 * unread.
 */
public class SpKeys {

    // Token
    public static String spToken = "sp_token";
    // Sp Phone
    public static String spPhone = "sp_phone";
    // sp novice boot
    public static String spNoviceBoot= "sp_novice_boot";
    // Sp only delete car
    public static String spOnlyDeleteCar="sp_only_delete_car";
    // sp boot
    public static String spBoot="sp_boot";
    // sp version name
    public static String spVersionName="sp_version_name";
    // Sp user id
    public static String spUserId="sp_user_id";
    //SP_FIRST_OPEN_APP
    public static String spFirstOpenApp = "SP_FIRST_OPEN_APP";
    public static String spIsShowRegisterCouponDialog = "SP_IS_SHOW_REGISTER_COUPON_DIALOG";
}
