/*
 * Drives the logged-in cart tab and checkout end to end against the shop server's store, then
 * asserts on both the screens and the seed user's JSON. openCart writes the cart lines straight
 * into the seed user and opens the tab. settle selects everything and follows to
 * BuyConfirmActivity. holdCoupons replaces the user's coupons before the confirmation prices them.
 * Pickers (addresses, coupons) are finished activities whose result returnResult hands back to the
 * screen that started them. Tests that change shared store records put the old value back in a
 * finally block.
 */
package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.ui.act.AddressManagerActivity;
import com.ixtetia.international.ui.act.BuyConfirmActivity;
import com.ixtetia.international.ui.act.ChoseYouhqActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyOrderDetailActivity;
import com.ixtetia.international.ui.act.PaySucessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartCheckoutTest extends ShopTestBase {

    /** Logs in with the seed user's cart holding the lines (skuId, amount …, newest first) and opens the cart tab. */
    private static MainActivity openCart(long... skuAmounts) {
        // launchLoggedIn must come first, so the seed user exists when its cart is replaced below.
        MainActivity main = launchLoggedIn();
        JSONArray cart = new JSONArray();
        for (int i = 0; i < skuAmounts.length; i += 2) {
            JSONObject line = new JSONObject();
            line.put("id", 9000 + i);
            line.put("skuId", skuAmounts[i]);
            line.put("amount", (int) skuAmounts[i + 1]);
            cart.add(line);
        }
        // The cart is swapped in before the tab is clicked, so the tab's first load already sees
        // these lines.
        seedUser().put("cart", cart);
        click(main, R.id.btn_third);
        // An empty cart shows no rows, so that case waits for the recommendation text in
        // ll_no_list; otherwise it waits for one laid-out row per cart line.
        waitUntil("the cart", () -> cart.isEmpty() ? withText(main.findViewById(R.id.ll_no_list), "为你推荐") != null
                : rows(main).getChildCount() == cart.size());
        // The tab loads the cart twice (created, resumed): a moment for the second answer to land.
        long[] until = {System.currentTimeMillis() + 350};
        waitUntil("the second answer", () -> System.currentTimeMillis() > until[0]);
        return main;
    }

    /** Opens the address list from the confirmation and picks the consignee's address. */
    private static void chooseAddress(BuyConfirmActivity confirm, String consignee) {
        // The address list opens from rl_chose_address. Once a row is picked the picker finishes,
        // its result is fed back, and the confirmation must show the consignee's name.
        click(confirm, R.id.rl_chose_address);
        AddressManagerActivity addresses = follow(confirm, AddressManagerActivity.class);
        ListView list = addresses.findViewById(R.id.list_view);
        waitUntil("the addresses", () -> withText(list, consignee) != null);
        // getChildAt only indexes laid-out children, so the adapter position is the first visible
        // position plus i. Every row naming the consignee is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), consignee) != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        returnResult(confirm, addresses);
        assertEquals(consignee, text(confirm, R.id.tv_name));
    }

    private static RecyclerView rows(Activity main) {
        return main.findViewById(R.id.rlv_shopcart);
    }

    /**
     * Row indexes are laid-out children of rlv_shopcart. The main looper is idled so work the
     * click posted has run before the caller reads the screen.
     */
    private static void tapRow(Activity main, int row, int id) {
        rows(main).getChildAt(row).findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Selects the whole cart, settles it and waits for the order preview. */
    private static BuyConfirmActivity settle(MainActivity main) {
        // The select-all tap is confirmed by waiting until the count in the submit label equals
        // the number of rows, e.g. (3) for three rows.
        click(main, R.id.tv_shopcart_addselect);
        waitUntil("all selected", () -> text(main, R.id.tv_shopcart_submit).equals("结算(" + rows(main).getChildCount() + ")"));
        click(main, R.id.tv_shopcart_submit);
        BuyConfirmActivity confirm = follow(main, BuyConfirmActivity.class);
        // The total stays empty until the server's preview answer arrives, so a non-empty total
        // means the preview has loaded.
        waitUntil("the order preview", () -> !text(confirm, R.id.tv_total_price).isEmpty());
        return confirm;
    }

    /** Hands the result the picker finished with back to the screen that started it. */
    private static void returnResult(Activity caller, Activity picker) {
        // The picker must already be finishing. Its result code and intent go to the caller's
        // receiveResult together with the intent that started the picker, which is how Robolectric
        // matches the result to its request.
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The seed user holds just these unused coupons: id, name, price, minPayPrice each. */
    private static void holdCoupons(Object... coupons) {
        // Every four arguments make one coupon. Each starts as status 1, startDate 0 and an
        // endDate one day (86_400_000 ms) ahead, and is then filled in at index i / 4. Called with
        // no arguments, it leaves the user holding no coupons.
        JSONArray held = new JSONArray();
        for (int i = 0; i < coupons.length; i += 4) {
            held.add(JSONObject.parseObject("{status: 1, startDate: 0, endDate: " + (System.currentTimeMillis() + 86_400_000L) + "}"));
            held.getJSONObject(i / 4).fluentPut("id", coupons[i]).fluentPut("name", coupons[i + 1])
                    .fluentPut("price", coupons[i + 2]).fluentPut("minPayPrice", coupons[i + 3]);
        }
        seedUser().put("coupons", held);
    }

    private static JSONObject lastOrder() {
        // Orders are read as appended, so the newest is last; this needs the user to have at least
        // one order.
        JSONArray orders = seedUser().getJSONArray("orders");
        return orders.getJSONObject(orders.size() - 1);
    }

    @Test
    public void cartGroupsByWarehouseAndTotalsTheSelection() {
        // Three lines, listed newest first: sku 1031 × 2, sku 1091 × 1 and sku 1011 × 1.
        MainActivity main = openCart(1031, 2, 1091, 1, 1011, 1);
        // The stand-in groups the lines by warehouse: both European goods under one header.
        assertEquals("保湿修护面霜 50ml", text(rows(main).getChildAt(1), R.id.tv_item_shopcart_clothname));
        assertEquals(View.GONE, rows(main).getChildAt(1).findViewById(R.id.ll_shopcart_header).getVisibility());
        assertEquals("国内现货仓", text(rows(main).getChildAt(2), R.id.tv_shopname));

        // Selecting only row 0 (sku 1031 × 2) gives 440.00, so 220.00 each; selecting all three
        // gives 698.00.
        tapRow(main, 0, R.id.iv_item_shopcart_clothselect);
        assertEquals("¥440.00 结算(1)", text(main, R.id.tv_shopcart_totalprice) + " " + text(main, R.id.tv_shopcart_submit));
        click(main, R.id.tv_shopcart_addselect);
        assertEquals("¥698.00 结算(3)", text(main, R.id.tv_shopcart_totalprice) + " " + text(main, R.id.tv_shopcart_submit));
        assertEquals("合计：\n¥698.00\n", visibleTexts(main.findViewById(R.id.ll_price)));

        // In edit mode plus and minus change the amount on the server, and the total follows.
        click(main, R.id.tv_eidt);
        // A plus on row 0 raises its amount to 3 and adds another 220.00: 698.00 + 220.00 =
        // 918.00. The server's first cart entry must now hold 3, then 2 again after the minus.
        tapRow(main, 0, R.id.iv_item_shopcart_cloth_add);
        waitUntil("the amount raised", () -> "¥918.00".equals(text(main, R.id.tv_shopcart_totalprice)));
        assertEquals(3, seedUser().getJSONArray("cart").getJSONObject(0).getIntValue("amount"));
        tapRow(main, 0, R.id.iv_item_shopcart_cloth_minus);
        waitUntil("the amount lowered", () -> "¥698.00".equals(text(main, R.id.tv_shopcart_totalprice)));
        assertEquals(2, seedUser().getJSONArray("cart").getJSONObject(0).getIntValue("amount"));
    }

    @Test
    public void deletingTheSelectionEmptiesTheCartAndShowsRecommendations() {
        MainActivity main = openCart(1031, 1, 1091, 1);
        click(main, R.id.tv_eidt);
        // Deleting with nothing selected only shows the toast; the cart is unchanged.
        click(main, R.id.tv_shopcart_delete);
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        // Row 1 is sku 1091, so deleting it leaves the single 1031 line.
        tapRow(main, 1, R.id.iv_item_shopcart_clothselect);
        click(main, R.id.tv_shopcart_delete);
        waitUntil("one line left", () -> rows(main).getChildCount() == 1);
        assertEquals(1031, seedUser().getJSONArray("cart").getJSONObject(0).getLongValue("skuId"));
        // Selecting the remaining line and deleting it empties the cart, and the recommendation
        // list takes the place of the rows.
        click(main, R.id.tv_shopcart_addselect);
        click(main, R.id.tv_shopcart_delete);
        ListView empty = main.findViewById(R.id.list_view);
        waitUntil("the recommended goods", () -> withText(empty, "玻尿酸补水面膜 10片") != null);
        assertTrue(seedUser().getJSONArray("cart").isEmpty());
        assertNotNull(withText(empty, "购物车还是空的"));
    }

    @Test
    public void recommendedGoodWithoutPicturesIsListed() {
        // The store record of goods 106 is shared with other tests, so its pictures are emptied
        // only for this test and put back in finally.
        JSONObject good = server.store.find("goods", "id", 106);
        JSONArray pictures = good.getJSONArray("picUrls");
        good.put("picUrls", new JSONArray());
        try {
            // With no pairs the cart is empty, so the tab shows its recommendation list.
            MainActivity main = openCart();
            assertNotNull(withText(main.findViewById(R.id.list_view), "婴儿洗发沐浴露 500ml"));
        } finally {
            good.put("picUrls", pictures);
        }
    }

    @Test
    public void confirmationPricesTheSkusWithAddressAndCoupon() {
        // Goods 199 + 2 × 89 = 377 and tax 23 + 2 × 8 = 39 give 416.00. Coupon prices are in
        // cents: 2000 takes 20.00 off, giving 396.00, and 377 clears the 19900 minimum. The 500
        // coupon instead gives 411.00.
        MainActivity main = openCart(1011, 1, 1021, 2);
        holdCoupons(7001, "美妆满减券", 2000, 19900, 7002, "新人无门槛券", 500, 0);
        BuyConfirmActivity confirm = settle(main);
        // Goods 199 + 2 × 89, tax 23 + 2 × 8, no freight; the largest coupon is chosen first.
        assertEquals("王小海", text(confirm, R.id.tv_name));
        assertEquals("美妆满减券", text(confirm, R.id.tv_coupon_name));
        assertEquals("396.00", text(confirm, R.id.tv_total_price));

        click(confirm, R.id.rl_use_youhq);
        ChoseYouhqActivity chose = follow(confirm, ChoseYouhqActivity.class);
        waitUntil("the coupons", () -> withText(chose.getWindow().getDecorView(), "新人无门槛券") != null);
        tapText(chose.getWindow().getDecorView(), "新人无门槛券");
        returnResult(confirm, chose);
        assertEquals("新人无门槛券", text(confirm, R.id.tv_coupon_name));
        assertEquals("411.00", text(confirm, R.id.tv_total_price));

        chooseAddress(confirm, "李梅");
    }

    @Test
    public void unpaidOrderStaysToPay() {
        MainActivity main = openCart(1091, 2, 1031, 1);
        // No coupons are held, so nothing is taken off the 374.00.
        holdCoupons();
        BuyConfirmActivity confirm = settle(main);
        // getJSONArray gives null before the user's first order, so the count starts from 0 then.
        int orders = seedUser().getJSONArray("orders") == null ? 0 : seedUser().getJSONArray("orders").size();
        click(confirm, R.id.btn_press_order);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The dialog's price is the order's payPrice, 37400 in cents, shown as 374.00.
        assertEquals("￥374.00", ((android.widget.TextView) pay.findViewById(R.id.tv_total_price)).getText().toString());
        // With PayTask left on its default answer, the payment comes back cancelled (the toast
        // below), yet the order detail screen still opens.
        pay.findViewById(R.id.btn_confirm).performClick();
        MyOrderDetailActivity detail = follow(confirm, MyOrderDetailActivity.class);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        // The order is made from the skus, and they leave the cart.
        assertEquals(orders + 1, seedUser().getJSONArray("orders").size());
        JSONObject order = lastOrder();
        assertEquals(order.getString("orderNo"), detail.getIntent().getStringExtra(com.ixtetia.international.common.ExtraKeys.orderNoExtraKey));
        assertEquals(37400, order.getIntValue("payPrice"));
        // The order keeps orderStatus 1 after this first attempt and again after the second one
        // below.
        assertEquals(1, order.getIntValue("orderStatus"));
        assertTrue(seedUser().getJSONArray("cart").isEmpty());
        waitUntil("the order's state", () -> withText(detail.getWindow().getDecorView(), "待付款") != null);
        // Paying again asks the shop for the payment string; unpaid again, the order stays to pay.
        int toasts = ShadowToast.shownToastCount();
        click(detail, R.id.btn_confirm);
        // The toast text is the same as after the first attempt, so the wait counts toasts instead
        // of reading text.
        waitUntil("the second payment", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lastOrder().getIntValue("orderStatus"));
    }

    @Test
    public void stockAndSelectionLimitTheCart() {
        // The 1033 line already holds 3. The plus is refused with the stock-limit toast and the
        // server's amount stays 3.
        MainActivity main = openCart(1033, 3, 1121, 1);
        click(main, R.id.tv_shopcart_submit);
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        click(main, R.id.tv_eidt);
        tapRow(main, 0, R.id.iv_item_shopcart_cloth_add);
        assertEquals("已达到库存上限", ShadowToast.getTextOfLatestToast());
        assertEquals(3, seedUser().getJSONArray("cart").getJSONObject(0).getIntValue("amount"));
        // A line the stock no longer covers stops the settling.
        click(main, R.id.tv_eidt);
        click(main, R.id.tv_shopcart_addselect);
        click(main, R.id.tv_shopcart_submit);
        assertEquals("意大利起泡酒 750ml库存不足，请修改数量", ShadowToast.getTextOfLatestToast());
        // The stock toast stops the settling: no screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void paidOrderShowsPaySuccessWithItsCoupon() {
        MainActivity main = openCart(1011, 1);
        holdCoupons(7003, "新人无门槛券", 500, 0);
        BuyConfirmActivity confirm = settle(main);
        // setAnswerPaid(true) makes the payment come back paid. The finally block resets it so
        // later tests get the unpaid answer.
        PayTask.setAnswerPaid(true);
        try {
            click(confirm, R.id.btn_press_order);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            // peekNextStartedActivity leaves the intent in place, so follow below can still take
            // it.
            waitUntil("the payment", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        } finally {
            PayTask.setAnswerPaid(false);
        }
        // Alipay tells the shop, which marks the order paid and gives it the order coupon.
        shopserver.Shopping.markPaid(server, lastOrder().getString("orderNo"));
        PaySucessActivity success = follow(confirm, PaySucessActivity.class);
        // 199 + 23 tax − 5.00 coupon = 217.00.
        assertEquals("217.00", text(success, R.id.tv_actual_price));
        View page = success.getWindow().getDecorView();
        ListView list = success.findViewById(R.id.list_view);
        // The page is ready once the order coupon's value text is shown and the recommendation
        // list holds four goods.
        waitUntil("the coupon and recommendations", () -> withText(page, "15") != null && list.getCount() == 4);
        assertNotNull(withText(page, "满199.00元可用"));
        // A recommended good opens its detail.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(success).getNextStartedActivity();
        assertEquals(((GoodItem) list.getItemAtPosition(1)).getId(), detail.getLongExtra("goodid", -1));
        assertEquals("深海鱼油软胶囊", ((GoodItem) list.getItemAtPosition(1)).getName());
        // The only held coupon has moved from the status 1 that holdCoupons set to 2.
        assertEquals(2, seedUser().getJSONArray("coupons").getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void identityCardAskedWhereTheWarehouseNeedsIt() {
        // put returns the previous identityCard, which is kept in idCard and restored in finally
        // because the address is shared.
        JSONObject li = (JSONObject) seedUser().getJSONArray("addresses").stream()
                .filter(a -> "李梅".equals(((JSONObject) a).getString("name"))).findFirst().get();
        Object idCard = li.put("identityCard", "");
        MainActivity main = openCart(1011, 1);
        BuyConfirmActivity confirm = settle(main);
        chooseAddress(confirm, "李梅");
        try {
            click(confirm, R.id.btn_press_order);
            // The identity form is a popup window, so it is reached through the application's
            // latest popup, not a dialog.
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) popup.findViewById(R.id.edt_id)).setText("123");
            popup.findViewById(R.id.tv_commit).performClick();
            // A three-digit number is refused before any server call.
            assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
            ((EditText) popup.findViewById(R.id.edt_id)).setText("11010519491231002x");
            popup.findViewById(R.id.tv_commit).performClick();
            waitUntil("the check", () -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
            // A lowercase final x is accepted and stored uppercased on the address.
            assertEquals("11010519491231002X", li.getString("identityCard"));
            click(confirm, R.id.btn_press_order);
            // Once the check has passed, pressing order goes straight to the pay dialog.
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        } finally {
            li.put("identityCard", idCard);
        }
    }
}
