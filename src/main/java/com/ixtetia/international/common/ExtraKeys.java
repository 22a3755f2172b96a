/*
 * Holds string key names as public static fields, one per value. The fields are not final, so any
 * code can reassign one, and a writer and a reader of the same key must see the same value at that
 * moment.
 */
package com.ixtetia.international.common;

public class ExtraKeys {
    public static String restTimeKey = "rest_time";
    public static String endTimeKey = "end_time";
    public static String priceDetailKey = "price_detail";
    public static String needRefreshLastActivityKey = "need_refresh_last_activity";
    public static String needResultOkKey = "need_reslut_ok";
    public static String cancelReturnKey = "cancel_return";
    public static String isFirstLoginKey = "is_first_login";
    //IndexFragment info
    public static String indexFragmentDataKey = "index_fragment_data";
    public static String addressIdExtraKey = "address_id";
    // delete last page address
    public static String deleteLastPageAddressKey="delete_last_page_address";
    public static String actualPriceKey = "actual_price";

    // is have no msg read in msg center
    public static String isActivityMsgUnreadKey = "is_activity_msg_unread";
    /**
     * Its value is camelCase, unlike the snake_case values around it, and must be matched exactly.
     */
    public static String notificationMsgUnreadCountKey = "notificationMsgUnreadCount";
    public static String orderNoExtraKey = "orderno";
    public static String actIdKey = "actid";

}
