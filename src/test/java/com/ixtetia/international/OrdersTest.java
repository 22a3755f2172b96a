/*
 * Checks the order list, order detail and logistics screens against the test shop server. Orders
 * are made by posting to the submit endpoint as the logged-in user and moved on with the
 * server-side Shopping.markPaid and Orders.ship calls, so each test builds just the orders it
 * needs. MyOrdersActivity keeps one fragment page per order state in a ViewPager. page() reaches a
 * tab's view and row() an order's row. openOrders and openDetail click through and wait for the
 * order number to show before they return. Assertions read visible text, toasts, started intents
 * and the user's order JSON held by the server.
 */
package com.ixtetia.international;

import static com.ixtetia.international.HomeTabTest.failedLoadMoreThenAgain;
import static com.ixtetia.international.HomeTabTest.failedPull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.ui.act.LogisticalActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyOrderDetailActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import shopserver.Orders;
import shopserver.Shopping;

public class OrdersTest extends UserTestBase {

    @Test
    public void listsOrdersByStateWithTheMineCounts() {
        MainActivity main = mineTab();
        // One order is made per state: unpaid (sku 1021, two pieces), paid, shipped, and a shipped
        // one that is confirmed as received. Each of the four member counters should then read 1.
        String toPay = order(1021, 2), toSend = paid(1091), toReceive = shipped(1011), toReview = shipped(1031);
        // Code 0 means the server accepted the confirmation. Without it, the fourth order would
        // stay counted as to receive.
        assertEquals(0, post("doc/api/member/order/confirm.json", Map.of("orderNo", toReview)).getIntValue("code"));
        // The mine tab counts them as it comes back into view.
        click(main, R.id.btn_first);
        click(main, R.id.btn_four);
        waitUntil("the counts", () -> main.findViewById(R.id.tv_count_evaluation).isShown());
        for (int id : new int[]{R.id.tv_status_num_1, R.id.tv_status_num_2, R.id.tv_status_num_3, R.id.tv_count_evaluation}) {
            assertEquals("1", ((TextView) main.findViewById(id)).getText().toString());
        }

        MyOrdersActivity orders = openOrders(main, R.id.rl_all_orders, 0, toReview);
        // The all tab, index 0, lists all four orders.
        assertEquals(4, ((BaseRecyclerAdapter<?>) ((RecyclerView) page(orders, 0).findViewById(R.id.recycler_view)).getAdapter()).getAdapterItemCount());
        // Each entry pairs an order number with text expected on the same tab. For the pay tab it
        // is the whole row: 89.00 times 2 gives the subtotal of 178.00, and the amount paid is
        // 194.00.
        String[][] tabs = {{toPay, "取消订单\n发货仓：\n宁波保税仓\n玻尿酸补水面膜 10片\n¥\n89.00\n¥129.00\nX2\n小计：¥\n178.00\n共1件商品\n实付：¥\n194.00"},
                {toSend, "待发货"}, {toReceive, "已发货"}};
        for (int tab = 1; tab <= 3; tab++) {
            String[] expected = tabs[tab - 1];
            View page = page(orders, tab);
            // The page found at the start of the wait is polled, and the text is then read again
            // from a fresh page lookup for the assertions.
            waitUntil("the tab's order", () -> visibleTexts(page).contains(expected[0]));
            String shown = visibleTexts(page(orders, tab));
            assertTrue(shown, shown.contains(tabs[tab - 1][0]) && shown.contains(tabs[tab - 1][1]));
            // Splitting on the order number label gives one more piece than there are labels, so
            // this asserts that each of tabs 1 to 3 shows exactly one order.
            assertEquals(shown, 1, shown.split("订单号：").length - 1);
        }
        // The review tab lists items rather than order numbers, so it is checked by the product
        // name.
        waitUntil("the item to review", () -> visibleTexts(page(orders, 4)).contains("丝绒哑光口红 #01 正红"));
    }

    @Test
    public void turnedOrdersScreenShowsItsOrdersAgain() {
        MainActivity main = mineTab();
        String toPay = order(1021, 2);
        // The activity is built directly with type 1 so that the pay tab is open, without going
        // through the member tab.
        ActivityController<MyOrdersActivity> orders = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent(main, MyOrdersActivity.class).putExtra("type", 1)).setup();
        waitUntil("the order", () -> visibleTexts(page(orders.get(), 1)).contains(toPay));
        // recreate() replays a configuration change. Until the new instance's fragments have
        // views, page() can return null, so the wait checks that first.
        orders.recreate();
        waitUntil("the order again", () -> page(orders.get(), 1) != null && visibleTexts(page(orders.get(), 1)).contains(toPay));
    }

    @Test
    public void noOrdersRecommendGoodsThatOpen() {
        MainActivity main = mineTab();
        click(main, R.id.rl_all_orders);
        MyOrdersActivity orders = follow(main, MyOrdersActivity.class);
        // With no orders the all tab shows a list of recommended goods. The null check covers the
        // page not having been created yet.
        waitUntil("the recommendations", () -> page(orders, 0) != null && visibleTexts(page(orders, 0)).contains("保湿修护面霜"));
        ListView recommended = page(orders, 0).findViewById(R.id.list_view);
        // Header views come first in the ListView, so the first recommended item sits at
        // getHeaderViewsCount(). Clicking it must start the goods screen with goodid 101.
        recommended.performItemClick(null, recommended.getHeaderViewsCount(), 0);
        assertEquals(101L, shadowOf(orders).getNextStartedActivity().getLongExtra("goodid", 0));
    }

    @Test
    public void cancelsThenDeletesFromTheList() {
        MainActivity main = mineTab();
        String orderNo = order(1021, 1);
        MyOrdersActivity orders = openOrders(main, R.id.btn_need_pay, 1, orderNo);
        // On an unpaid row the status view acts as the cancel action, and "确定" confirms it.
        tap(row(page(orders, 1), orderNo).findViewById(R.id.tv_order_status));
        tapDialog("确定");
        waitUntil("the cancel", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled order leaves the pay tab and shows as cancelled on the all tab. The server
        // then holds status 0 for the user's only order.
        waitUntil("the lists reloaded", () -> !visibleTexts(page(orders, 1)).contains(orderNo)
                && visibleTexts(page(orders, 0)).contains("已取消"));
        assertEquals(0, user.getJSONArray("orders").getJSONObject(0).getIntValue("orderStatus"));

        // Deleting the cancelled row removes the order from the server record altogether, so the
        // user's order array ends up empty.
        tap(row(page(orders, 0), orderNo).findViewById(R.id.iv_delete));
        tapDialog("是");
        waitUntil("the delete", () -> !visibleTexts(page(orders, 0)).contains(orderNo));
        assertTrue(user.getJSONArray("orders").isEmpty());
    }

    @Test
    public void paysAgainFromTheList() {
        MainActivity main = mineTab();
        String orderNo = order(1021, 1);
        MyOrdersActivity orders = openOrders(main, R.id.btn_need_pay, 1, orderNo);
        // Alipay left unpaid keeps the order to pay.
        tap(row(page(orders, 1), orderNo).findViewById(R.id.btn_pay));
        waitUntil("Alipay's answer", () -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        PayTask.setAnswerPaid(true);
        try {
            tap(row(page(orders, 1), orderNo).findViewById(R.id.btn_pay));
            waitUntil("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.setAnswerPaid(false);
        }
        // Alipay tells the shop; back on the mine tab the order counts as to send.
        Shopping.markPaid(server, orderNo);
        orders.finish();
        click(main, R.id.btn_first);
        click(main, R.id.btn_four);
        waitUntil("the counts", () -> main.findViewById(R.id.tv_status_num_2).isShown() && !main.findViewById(R.id.tv_status_num_1).isShown());
    }

    @Test
    public void detailShowsTheOrderAndConfirmsReceipt() {
        MainActivity main = mineTab();
        String orderNo = shipped(1021);
        MyOrdersActivity orders = openOrders(main, R.id.btn_need_receive, 3, orderNo);
        MyOrderDetailActivity detail = openDetail(orders, 3, orderNo);
        String shown = visibleTexts(detail.getWindow().getDecorView());
        // The detail shows the shipped state, the address, the warehouse, the item with its unit
        // price of 89.00 and a total of 97.00, and both the after-sale and confirm buttons.
        for (String part : new String[]{"平台已发货", "王小海", "上海市上海市浦东新区世纪大道100号8楼", "宁波保税仓",
                "玻尿酸补水面膜 10片", "￥89.00", "￥97.00", "申请售后", "确认收货"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }

        tap(detail.findViewById(R.id.btn_see_express));
        // startedActivity turns the intent the detail started into a running activity, so its
        // window text can be read.
        LogisticalActivity logistics = (LogisticalActivity) startedActivity(shadowOf(detail).getNextStartedActivity());
        waitUntil("the trace", () -> visibleTexts(logistics.getWindow().getDecorView()).contains("【宁波保税仓】快件已揽收"));
        shown = visibleTexts(logistics.getWindow().getDecorView());
        assertTrue(shown, shown.contains("已揽收") && shown.contains("顺丰速运"));

        // Confirming receipt turns the state into "交易成功" and hides the confirm button.
        click(detail, R.id.btn_confirm);
        tapDialog("是");
        waitUntil("the new state", () -> visibleTexts(detail.findViewById(R.id.myScrollView)).contains("交易成功"));
        assertFalse(detail.findViewById(R.id.btn_confirm).isShown());
        detail.onBackPressed();
        // The detail's result is handed to the list, which reloads its tabs because of it.
        returnResult(orders, detail);
        waitUntil("the list reloaded", () -> !visibleTexts(page(orders, 3)).contains(orderNo)
                && visibleTexts(page(orders, 0)).contains("交易成功"));
        // The all tab lists the order once, in its new state.
        assertEquals(1, ((BaseRecyclerAdapter<?>) ((RecyclerView) page(orders, 0).findViewById(R.id.recycler_view)).getAdapter()).getAdapterItemCount());
    }

    @Test
    public void detailCancelsAnUnpaidOrder() {
        MainActivity main = mineTab();
        String orderNo = order(1021, 1);
        MyOrdersActivity orders = openOrders(main, R.id.btn_need_pay, 1, orderNo);
        MyOrderDetailActivity detail = openDetail(orders, 1, orderNo);
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("待付款"));
        click(detail, R.id.btn_cancel);
        tapDialog("是");
        waitUntil("the new state", () -> visibleTexts(detail.getWindow().getDecorView()).contains("已取消"));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // After cancelling, the detail offers no confirm button either.
        assertFalse(detail.findViewById(R.id.btn_confirm).isShown());
        detail.onBackPressed();
        returnResult(orders, detail);
        waitUntil("the list reloaded", () -> !visibleTexts(page(orders, 1)).contains(orderNo));
    }

    @Test
    public void unshippedOrderHasNoParcelAndCannotBeReceived() {
        MainActivity main = mineTab();
        String orderNo = paid(1021);
        MyOrdersActivity orders = openOrders(main, R.id.btn_need_send, 2, orderNo);
        MyOrderDetailActivity detail = openDetail(orders, 2, orderNo);
        // A paid but unshipped order has no parcel yet, so the logistics screen shows "暂未发货".
        tap(detail.findViewById(R.id.btn_see_express));
        LogisticalActivity logistics = (LogisticalActivity) startedActivity(shadowOf(detail).getNextStartedActivity());
        String shown = visibleTexts(logistics.getWindow().getDecorView());
        assertTrue(shown, shown.contains("暂未发货"));
        click(detail, R.id.btn_confirm);
        tapDialog("是");
        // The server refuses to confirm an unshipped order, so the detail keeps "待发货" and the
        // stored status stays 3, the value markPaid gave it.
        waitUntil("the shop's refusal", () -> "订单尚未发货，不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("待发货"));
        assertEquals(3, user.getJSONArray("orders").getJSONObject(0).getIntValue("orderStatus"));
    }

    @Test
    public void pagesOnToTheLastOrderThroughFailures() {
        MainActivity main = mineTab();
        String newest = null;
        // Eleven orders are made, one more than the first page of 10 holds, so a second page is
        // needed.
        for (int i = 0; i < 11; i++) {
            newest = order(1091, 1);
        }
        MyOrdersActivity orders = openOrders(main, R.id.rl_all_orders, 0, newest);
        RecyclerView list = page(orders, 0).findViewById(R.id.recycler_view);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) list.getAdapter();
        assertEquals(10, adapter.getAdapterItemCount());
        // A failed refresh loses no orders, and a failed next page is asked for again.
        failedPull(page(orders, 0));
        assertTrue(visibleTexts(list).contains(newest));
        failedLoadMoreThenAgain(list);
        waitUntil("the second page", () -> adapter.getAdapterItemCount() == 11);
        // The last page loaded, scrolling on asks for nothing more.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil("the end shown", () -> visibleTexts(list).contains("没有更多了"));
        assertEquals(11, adapter.getAdapterItemCount());
    }

    /** Opens the orders from the mine tab's entry; the tab at index shows the order. */
    private static MyOrdersActivity openOrders(MainActivity main, int entry, int index, String orderNo) {
        click(main, entry);
        MyOrdersActivity orders = follow(main, MyOrdersActivity.class);
        // The entry clicked must open the pager on the expected tab.
        assertEquals(index, ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
        waitUntil("the order listed", () -> page(orders, index) != null && visibleTexts(page(orders, index)).contains(orderNo));
        return orders;
    }

    private static MyOrderDetailActivity openDetail(MyOrdersActivity orders, int index, String orderNo) {
        tap(row(page(orders, index), orderNo));
        MyOrderDetailActivity detail = (MyOrderDetailActivity) startedActivity(shadowOf(orders).getNextStartedActivity());
        waitUntil("the detail", () -> visibleTexts(detail.getWindow().getDecorView()).contains(orderNo));
        return detail;
    }

    /** The view of the tab at index. */
    private static View page(MyOrdersActivity orders, int index) {
        ViewPager pager = orders.findViewById(R.id.view_pager);
        // The fragment's view is null until it has been created, which is why callers that wait on
        // a page check for null first.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The shown row of the order in the list. */
    private static View row(View page, String orderNo) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Only the rows currently laid out as children are searched, so the order must be on
        // screen. Otherwise the error lists the visible text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(orderNo)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + orderNo + " in " + visibleTexts(list));
    }

    /** Makes an order of the sku, as the app's checkout does for the seed user; its number. */
    private static String order(long skuId, int amount) {
        // The body is the submit request's list of skus with their amounts, and the order is made
        // for the logged-in seed user.
        JSONObject answer = post("doc/api/member/order/submitOrder.json",
                Map.of("buySkus", List.of(Map.of("skuId", skuId, "amount", amount))));
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
        // The new order number is taken from the answer's obj, after code 0 has been asserted.
        return answer.getJSONObject("obj").getString("orderNo");
    }

    private static String paid(long skuId) {
        String orderNo = order(skuId, 1);
        // The order is created unpaid and then marked paid on the server.
        Shopping.markPaid(server, orderNo);
        return orderNo;
    }

    private static String shipped(long skuId) {
        String orderNo = paid(skuId);
        // Shipping builds on paid(), so a shipped order has always been paid first.
        Orders.ship(server, orderNo);
        return orderNo;
    }
}
