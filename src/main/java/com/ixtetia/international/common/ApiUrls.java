/*
 * Builds every server endpoint the app calls by appending a fixed path to one base address read
 * from a system property when the class initializes. The endpoints group by prefix: doc/api/user
 * for sign-in and account setup, doc/api/app for catalogue, item, activity and message data, and
 * doc/api/member for calls such as cart, address, order, coupon and comment. The image loader also
 * reads baseUrl directly to complete relative picture paths.
 */
package com.ixtetia.international.common;

/**
 * 接口地址
 */
public class ApiUrls {
	// The system property "shop.baseUrl" points the app at another server (the stand-in in stubs/).
	public static String baseUrl = System.getProperty("shop.baseUrl", "https://shop.example/");

    /**
     * The constants below are computed once, when the class initializes, from baseUrl as it is
     * then; assigning baseUrl later changes only code that reads it at call time, such as
     * ImageLoaderUtil, not these strings. No path starts with a slash, so the base must end with
     * one: a base of host/ gives host/doc/api/upload.json, while host without the slash would run
     * into hostdoc/api/upload.json.
     */
    public static final String uploadUrl = baseUrl + "doc/api/upload.json";
	public static final String batchUploadUrl = baseUrl + "doc/api/batchUpload.json";
    /**
     * Account endpoints sit under doc/api/user, except password setting, which is under
     * doc/api/member/info.
     */
    public static final String loginUrl = baseUrl + "doc/api/user/login.json";
	public static final String loginByWxUrl = baseUrl + "doc/api/user/loginByWX.json";
	public static final String bindPhoneUrl = baseUrl + "doc/api/user/bindPhone.json";
	public static final String logoutUrl = baseUrl + "doc/api/user/logout.json";
	public static final String regUrl = baseUrl + "doc/api/user/reg.json";
	public static final String findPwdUrl = baseUrl + "doc/api/user/findpwd.json";
	public static final String setPwdUrl = baseUrl + "doc/api/member/info/setpwd.json";
	public static final String sendSmsUrl = baseUrl + "doc/api/user/sendSms.json";
    public static final String homeUrl = baseUrl + "doc/api/app/hbg/home.json";
	public static final String categoryListUrl = baseUrl + "doc/api/app/category/list.json";
	public static final String categoryItemsUrl = baseUrl + "doc/api/app/category/items.json";
	/**
	 * Address book calls: query, delete, save and default selection under doc/api/member/address;
	 * the identity-card update near the end of the class shares this prefix.
	 */
	public static final String addressQueryUrl = baseUrl + "doc/api/member/address/query.json";
	public static final String addressDelUrl = baseUrl + "doc/api/member/address/del.json";
	public static final String addressSaveUrl = baseUrl + "doc/api/member/address/save.json";
	public static final String addressSetDefaultUrl = baseUrl + "doc/api/member/address/setDefault.json";
	public static final String argsUrl = baseUrl + "doc/api/app/hbg/args.json";
	public static final String verCheckUrl = baseUrl + "doc/api/app/hbg/verCheck.json";

	public static final String itemDetailUrl = baseUrl + "doc/api/app/item/detail.json";
	/**
	 * Cart endpoints are spread through the class: save, query, remove, increase, count and
	 * directSave, all under doc/api/member/shoppingCart.
	 */
	public static final String cartSaveUrl = baseUrl + "doc/api/member/shoppingCart/save.json";
	public static final String skuUrl = baseUrl + "doc/api/app/item/sku.json";
	public static final String collectSaveUrl = baseUrl + "doc/api/member/collect/save.json";
	public static final String infoSaveUrl = baseUrl + "doc/api/member/info/save.json";
	public static final String updatePwdUrl = baseUrl + "doc/api/member/info/updatePwd.json";
	public static final String categoryQueryAllUrl = baseUrl + "doc/api/app/category/queryAll.json";
	public static final String activityDetailUrl = baseUrl + "doc/api/app/activity/detail.json";
    public static final String activityLimitTimeDetailUrl = baseUrl + "doc/api/app/activity/activityLimitTimeDetail.json";
	public static final String cartQueryUrl = baseUrl + "doc/api/member/shoppingCart/query.json";
	public static final String cartRemoveUrl = baseUrl + "doc/api/member/shoppingCart/remove.json";
	public static final String cartIncreaseUrl = baseUrl + "doc/api/member/shoppingCart/increase.json";
	public static final String recommendQueryUrl = baseUrl + "doc/api/app/item/recommendQuery.json";
	public static final String itemsByOrderUrl = baseUrl + "doc/api/app/category/itemsByOrder.json";
	public static final String searchUrl = baseUrl + "doc/api/app/item/search.json";
	public static final String collectQueryUrl = baseUrl + "doc/api/member/collect/query.json";
	public static final String collectDelUrl = baseUrl + "doc/api/member/collect/del.json";
	public static final String signinSaveUrl = baseUrl + "doc/api/member/signin/save.json";
	public static final String signinQueryUrl = baseUrl + "doc/api/member/signin/query.json";
	/**
	 * Order paths under doc/api/member/order start here with preview, submit and payInfo, followed
	 * further down by query, detail, cancel, delete, confirm, status counts, express, refunds and
	 * the return-order calls.
	 */
	public static final String previewOrderUrl = baseUrl + "doc/api/member/order/previewOrder.json";
	public static final String submitOrderUrl = baseUrl + "doc/api/member/order/submitOrder.json";
	public static final String payInfoUrl = baseUrl + "doc/api/member/order/payInfo.json";
	public static final String orderQueryUrl = baseUrl + "doc/api/member/order/query.json";
	public static final String unCommentItemsUrl = baseUrl + "doc/api/member/order/unCommentItems.json";
	/**
	 * Coupon endpoints live under doc/api/member/coupon for sign-in, query and activity coupons,
	 * while the coupon lookup for an order sits under doc/api/member/order.
	 */
	public static final String signinCouponUrl = baseUrl + "doc/api/member/coupon/getSigninCoupon.json";
	public static final String inviteCodeShowUrl = baseUrl + "doc/api/member/inviteCode/show.json";
	public static final String orderDetailUrl = baseUrl + "doc/api/member/order/detail";
	public static final String orderCancelUrl = baseUrl + "doc/api/member/order/cancel.json";
	public static final String orderDeleteUrl = baseUrl + "doc/api/member/order/deleteOrder.json";
	public static final String orderConfirmUrl = baseUrl + "doc/api/member/order/confirm.json";
	public static final String orderStatusNumUrl = baseUrl + "doc/api/member/order/orderStatusNum.json";
	public static final String expressUrl = baseUrl + "doc/api/member/order/express.json";
	public static final String newsQueryUrl = baseUrl + "doc/api/app/news/query.json";
	public static final String couponQueryUrl = baseUrl + "doc/api/member/coupon/query.json";
	public static final String commentSaveUrl = baseUrl + "doc/api/member/comment/save.json";
	public static final String commentQueryUrl = baseUrl + "doc/api/member/comment/query.json";
	public static final String itemCommentsUrl = baseUrl + "doc/api/app/item/comments.json";
	public static final String refundsUrl = baseUrl + "doc/api/member/order/refunds.json";
	public static final String returnOrderQueryUrl = baseUrl + "doc/api/member/order/queryReturnOrder.json";
	public static final String cancelReturnOrderUrl = baseUrl + "doc/api/member/order/cancelReturnOrder.json";
	public static final String cartCountUrl = baseUrl + "doc/api/member/shoppingCart/count.json";
	public static final String orderCouponUrl = baseUrl + "doc/api/member/order/findOrderCoupon.json";
	public static final String messageReadUrl = baseUrl + "doc/api/member/message/read.json";

	/**
	 * Two message lists: one under doc/api/app and one under doc/api/member; the read call and the
	 * readFlag endpoint are separate entries.
	 */
	public static final String appMessageQueryUrl = baseUrl + "doc/api/app/message/query.json";
	public static final String memberMessageQueryUrl = baseUrl + "doc/api/member/message/query.json";
	/**
	 * The only path here outside doc/api; it sits under doc/page.
	 */
	public static final String htmlPageUrl = baseUrl + "doc/page/htmlUrl.json";

	public static final String readFlagUrl = baseUrl+ "doc/api/app/message/readFlag.json";
	public static final String updateIdentityCardUrl = baseUrl + "doc/api/member/address/updateIdentityCard.json";

	public static final String activityCouponUrl = baseUrl+"doc/api/member/coupon/getActivityCoupon.json";
    public static final String directSaveUrl = baseUrl + "doc/api/member/shoppingCart/directSave.json";
}
