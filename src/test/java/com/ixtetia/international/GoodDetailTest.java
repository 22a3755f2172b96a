/*
 * Robolectric tests of the good detail screen: it must show what the test server's store holds
 * (price, pictures, comments, a limited-sale countdown), and its actions must reach the server or
 * start the right screen. These actions cover the sku dialog, cart, buy now, collect, coupon
 * popup, share, customer service and the more menu. openGood is the shared entry: it scrolls the
 * home list to a named good, taps it, follows to GoodDetailActivity and waits for the good's name.
 * Tests that change shared seed data, such as a sale's endOffset, good 104's comments or a good's
 * pictures, keep the old value and put it back in a finally block so later tests see the seed
 * unchanged.
 */
package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtetia.international.ui.act.ActLimitedActivity;
import com.ixtetia.international.ui.act.BuyConfirmActivity;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.GoodDiscussActivity;
import com.ixtetia.international.ui.act.ImagePagerActivity;
import com.ixtetia.international.ui.act.LoginActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.NotificationActivity;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import cn.sharesdk.onekeyshare.OnekeyShare;
import uk.co.senab.photoview.PhotoView;

public class GoodDetailTest extends ShopTestBase {

    /** Scrolls the home list to the good named name, opens it and waits for its detail. */
    static GoodDetailActivity openGood(MainActivity main, String name) {
        // Each poll that does not yet find the name scrolls the home list 300 px further, so
        // repeated polls walk down the list; a home list not yet inflated is skipped until it
        // appears.
        waitUntil(name + " on the home tab", () -> {
            RecyclerView home = main.findViewById(R.id.main_view);
            boolean shown = home != null && withText(home, name) != null;
            if (home != null && !shown) {
                home.scrollBy(0, 300);
            }
            return shown;
        });
        tapText(main.findViewById(R.id.main_view), name);
        GoodDetailActivity detail = follow(main, GoodDetailActivity.class);
        waitUntil("the detail of " + name, () -> withText(detail.findViewById(R.id.tv_good_name), name) != null);
        return detail;
    }

    @Test
    public void detailShowsWhatTheServerHolds() {
        MainActivity main = launchTo(MainActivity.class);
        GoodDetailActivity detail = openGood(main, "保湿修护面霜");
        // The price is the lowest of its skus (50ml at 199.00), tax and freight the good's.
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("¥\n199.00\n¥258.00\n包邮\n税费：¥\n23.00\n运费：¥\n0.00\n已售1280件"));
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // The good has two pictures, shown both as pager pages and as two thumbnails.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_small_pic)).getChildCount());
        // The article's three pictures, and the newest comment with its two pictures.
        assertEquals(3, ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.ll_sub_view)).getChildAt(0)).getChildCount());
        assertEquals("很保湿，用了一周皮肤不干了，会回购。", text(detail, R.id.tv_content));
        assertEquals("2张图片", text(detail, R.id.tv_img_num));

        // A tap on the second picture opens the viewer on it, each page a PhotoView.
        ((LinearLayout) detail.findViewById(R.id.ll_small_pic)).getChildAt(1).performClick();
        // The thumbnail click posts its change to the pager, so the looper is idled before the
        // current item is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager pages are laid out one width apart, so the page whose left equals the pager
            // width is item 1, the one now current; clicking it opens the viewer.
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
                pager.getChildAt(i).performClick();
            }
        }
        ImagePagerActivity viewer = follow(detail, ImagePagerActivity.class);
        // 2/2 is the second of the two pictures, matching the thumbnail tapped.
        assertEquals("2/2", text(viewer, R.id.indicator));
        assertTrue(((ViewPager) viewer.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image) instanceof PhotoView);
    }

    @Test
    public void limitedSaleCountsDownToItsEnd() {
        JSONObject limit = server.store.find("activities", "type", "limit");
        // put returns the previous value, which the finally block restores.
        Object endOffset = limit.put("endOffset", 1); // the sale ends in a minute, today
        try {
            MainActivity main = launchTo(MainActivity.class);
            GoodDetailActivity detail = openGood(main, "复合维生素 60粒");
            assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_rest_time).getVisibility());
            int left = restSeconds(detail);
            // Some seconds pass while the home list and detail load, so anything above 30 and up
            // to 60 is accepted for a sale ending in a minute.
            assertTrue("rest time " + left, left > 30 && left <= 60);
            waitUntil("the countdown to tick", () -> restSeconds(detail) < left);
            // At its end the page loads the good again, and counts down to the sale's next end.
            limit.put("endOffset", 3);
            // Idling 61 seconds passes the old end; with endOffset now 3 the reloaded page counts
            // down more than 60 seconds.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
            waitUntil("the reload", () -> restSeconds(detail) > 60);
            // After the reload the good shows one thumbnail, so the page was rebuilt from the
            // server's data.
            assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_small_pic)).getChildCount());
            // A sale that ended earlier today shows no countdown.
            limit.put("endOffset", -1);
            // With the end already past, a freshly opened detail hides the countdown row entirely.
            assertEquals(View.GONE, openGood(main, "复合维生素 60粒").findViewById(R.id.lin_rest_time).getVisibility());
        } finally {
            limit.put("endOffset", endOffset);
        }
    }

    @Test
    public void limitedSaleGoodOpenedFromTheSaleCountsDownToTheServersEnd() {
        JSONObject limit = server.store.find("activities", "type", "limit");
        Object endOffset = limit.put("endOffset", 1);
        try {
            MainActivity main = launchTo(MainActivity.class);
            waitUntil("the home's limited-time tile", () -> main.findViewById(R.id.ll_limit_act) != null);
            main.findViewById(R.id.ll_limit_act).performClick();
            ActLimitedActivity sale = follow(main, ActLimitedActivity.class);
            RecyclerView grid = sale.findViewById(R.id.recycler_view);
            // The grid's children appear only after the sale's goods load.
            waitUntil("the sale's goods", () -> grid.getChildCount() > 0);
            grid.getChildAt(0).performClick();
            GoodDetailActivity detail = follow(sale, GoodDetailActivity.class);
            // Opened from the sale, the detail counts down from the end time the sale passes in,
            // so the same 30 to 60 second window applies.
            waitUntil("the countdown from the sale", () -> restSeconds(detail) > 30 && restSeconds(detail) <= 60);
            // The time passed in is spent at its end: the reload counts down to the server's next end.
            limit.put("endOffset", 3);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
            waitUntil("the reload", () -> restSeconds(detail) > 60);
        } finally {
            limit.put("endOffset", endOffset);
        }
    }

    private static int restSeconds(Activity detail) {
        // Hours, minutes and seconds are summed into seconds; for example 00, 01 and 05 give 65.
        return Integer.parseInt(text(detail, R.id.tv_hour)) * 3600 + Integer.parseInt(text(detail, R.id.tv_min)) * 60
                + Integer.parseInt(text(detail, R.id.tv_sec));
    }

    /** Taps the button that opens the sku dialog and chooses the sku shown as sku. */
    private static Dialog chooseSku(GoodDetailActivity detail, int button, String sku) {
        click(detail, button);
        // The button opens the sku dialog, so the latest dialog is the one the sku is chosen in.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapText(dialog.getWindow().getDecorView(), sku);
        return dialog;
    }

    private static View popup() {
        // The content of the latest popup window the application showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void skuDialogAddsTheChosenSkuAndAmountToTheCart() {
        MainActivity main = launchLoggedIn();
        // The cart starts empty so the new line is the first entry.
        seedUser().put("cart", new JSONArray());
        GoodDetailActivity detail = openGood(main, "保湿修护面霜");
        Dialog dialog = chooseSku(detail, R.id.btn_add2cart, "100ml");
        assertEquals("规格", text(dialog.getWindow().getDecorView(), R.id.tv_sku_name));
        // Choosing 100ml switches price and stock to that sku's: 329.00 and 20.
        assertEquals("329.00", text(dialog.getWindow().getDecorView(), R.id.tv_good_price));
        assertEquals("库存：20", text(dialog.getWindow().getDecorView(), R.id.tv_storage_num));
        assertEquals("已选：100ml", text(dialog.getWindow().getDecorView(), R.id.tv_chosed));
        // The amount starts at 1; two adds and one minus leave 2, which the server line must
        // carry.
        dialog.findViewById(R.id.iv_add).performClick();
        dialog.findViewById(R.id.iv_add).performClick();
        dialog.findViewById(R.id.iv_minus).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The count reads 1 because one cart line was added, whatever its amount.
        waitUntil("the cart count", () -> "1".equals(text(detail, R.id.tv_shopping_car_count)));
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        JSONObject line = seedUser().getJSONArray("cart").getJSONObject(0);
        assertEquals(1012, line.getLongValue("skuId"));
        assertEquals(2, line.getIntValue("amount"));
    }

    @Test
    public void amountStopsAtStockAndTheServerRefusesMore() {
        MainActivity main = launchLoggedIn();
        // The cart already holds one of sku 1012, the 100ml.
        seedUser().put("cart", JSONArray.parseArray("[{id: 1, skuId: 1012, amount: 1}]"));
        GoodDetailActivity detail = openGood(main, "保湿修护面霜");
        Dialog dialog = chooseSku(detail, R.id.btn_add2cart, "100ml");
        // Twenty adds from 1 would reach 21; the dialog stops at the stock of 20 and shows the
        // limit toast.
        for (int i = 0; i < 20; i++) {
            dialog.findViewById(R.id.iv_add).performClick();
        }
        assertEquals("已达到库存上限", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(dialog.getWindow().getDecorView(), R.id.tv_num));
        // With one already in the cart, twenty more would pass the stock of 20: the server refuses.
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the refusal", () -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refused add leaves the existing line's amount at 1.
        assertEquals(1, seedUser().getJSONArray("cart").getJSONObject(0).getIntValue("amount"));
    }

    @Test
    public void buyNowOpensTheConfirmationWithTheChosenSku() {
        MainActivity main = launchLoggedIn();
        GoodDetailActivity detail = openGood(main, "保湿修护面霜");
        chooseSku(detail, R.id.btn_buy, "100ml").findViewById(R.id.btn_confirm).performClick();
        BuyConfirmActivity confirm = follow(detail, BuyConfirmActivity.class);
        @SuppressWarnings("unchecked")
        Map<String, Object> bought = ((List<Map<String, Object>>) confirm.getIntent().getSerializableExtra("buylist")).get(0);
        assertEquals(1012L, ((Number) bought.get("skuId")).longValue());
        assertEquals(1, ((Number) bought.get("amount")).intValue());
        waitUntil("the preview", () -> withText(confirm.getWindow().getDecorView(), "保湿修护面霜 100ml") != null);
    }

    @Test
    public void collectButtonFollowsTheServer() {
        MainActivity main = launchLoggedIn();
        // Collects start empty so the button first reads 收藏 and the new entry is at index 0.
        seedUser().put("collects", new JSONArray());
        GoodDetailActivity detail = openGood(main, "保湿修护面霜");
        assertEquals("收藏", text(detail, R.id.btn_collect));
        click(detail, R.id.btn_collect);
        waitUntil("collected", () -> "已收藏".equals(text(detail, R.id.btn_collect)));
        // 101 is the id of 保湿修护面霜.
        assertEquals(101, seedUser().getJSONArray("collects").getJSONObject(0).getLongValue("itemId"));
        click(detail, R.id.btn_collect);
        waitUntil("not collected", () -> "收藏".equals(text(detail, R.id.btn_collect)));
        assertTrue(seedUser().getJSONArray("collects").isEmpty());
    }

    @Test
    public void couponPopupReceivesTheGoodsCoupon() {
        JSONObject coupon = server.store.find("coupons", "id", 1);
        // With one receivable per user, the button reads 已领完 once this user has received it.
        coupon.put("canReceiveNum", 1);
        MainActivity main = launchLoggedIn();
        GoodDetailActivity detail = openGood(main, "保湿修护面霜");
        // Coupons are cleared so the received one is the user's only coupon at index 0.
        seedUser().put("coupons", new JSONArray());
        waitUntil("the coupon row", () -> withText(detail.findViewById(R.id.lin_coupon), "美妆满减券") != null);
        click(detail, R.id.lin_coupon);
        View popup = popup();
        waitUntil("the coupon list", () -> withText(popup, "立即领取") != null);
        assertNotNull(withText(popup, "20.00"));
        tapText(popup, "立即领取");
        waitUntil("received", () -> withText(popup, "已领完") != null);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, seedUser().getJSONArray("coupons").getJSONObject(0).getLongValue("templateId"));
    }

    @Test
    public void commentsListPageByPageAndByPictures() {
        JSONArray comments = server.store.seed.getJSONObject("comments").getJSONArray("104");
        int seeded = comments.size();
        for (int i = 0; i < 12; i++) {
            // Comments with i = 0, 4 and 8 carry a picture, three of the twelve; the pictures list
            // expects 4, so one comment seeded for good 104 must carry pictures as well.
            comments.add(JSONObject.parseObject("{itemId: 104, skuId: 1041, star: 5, content: '评论" + i + "', createTime: " + i
                    + ", picUrls: " + (i % 4 == 0 ? "['img/c.png']" : "[]") + "}"));
        }
        try {
            MainActivity main = launchTo(MainActivity.class);
            GoodDetailActivity detail = openGood(main, "婴儿配方奶粉 1段 800g");
            click(detail, R.id.rl_all_discuss);
            // Built through a controller so that the screen can be recreated later in the test.
            ActivityController<GoodDiscussActivity> controller = Robolectric.buildActivity(GoodDiscussActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup();
            GoodDiscussActivity discuss = controller.get();
            ViewPager pager = discuss.findViewById(R.id.view_pager);
            RecyclerView all = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_view);
            waitUntil("the first page", () -> count(all) == 10);
            // Each poll scrolls further so later pages load, until all seeded and added comments
            // are counted.
            waitUntil("the second page", () -> {
                all.scrollBy(0, 500);
                return count(all) == seeded + 12;
            });
            click(discuss, R.id.llTag2);
            // The pictures list lives in the pager's second child, filled once the llTag2 tab is
            // chosen.
            RecyclerView pictures = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recycler_view);
            waitUntil("the comments with pictures", () -> count(pictures) == 4);
            // Turned, the page fills the lists of the fragments its pager got back.
            ViewPager turned = controller.recreate().get().findViewById(R.id.view_pager);
            // After recreation the pager's children may come back in either order, so the two
            // counts are sorted and compared to 4 and 10; the all list is back to its first page
            // of 10.
            waitUntil("both lists again", () -> turned.getChildCount() == 2 && List.of(4, 10).equals(IntStream.range(0, 2)
                    .map(i -> count(turned.getChildAt(i).findViewById(R.id.recycler_view))).sorted().boxed().collect(Collectors.toList())));
        } finally {
            // Only the added comments are removed, leaving the seeded ones.
            comments.subList(seeded, comments.size()).clear();
        }
    }

    private static int count(RecyclerView list) {
        // Counts adapter items, including rows not laid out on screen.
        return ((com.andview.refreshview.recyclerview.BaseRecyclerAdapter<?>) list.getAdapter()).getAdapterItemCount();
    }

    @Test
    public void shareAndServiceCarryTheGood() {
        MainActivity main = launchLoggedIn();
        GoodDetailActivity detail = openGood(main, "保湿修护面霜");
        click(detail, R.id.iv_shared);
        assertEquals("保湿修护面霜", OnekeyShare.lastShared.get("title"));
        // The shared link points at the good's page by its id, 101.
        assertTrue(String.valueOf(OnekeyShare.lastShared.get("url")).endsWith("shop_detail.html?id=101"));
        click(detail, R.id.btn_kf);
        ProductDetail card = Unicorn.lastSource.productDetail;
        assertEquals("保湿修护面霜", card.desc);
        // The service card notes the lowest sku price, 199.00, behind a full-width currency sign.
        assertEquals("￥199.00", card.note);
        // The card's picture is the server's base URL joined to the good's first picture path.
        assertEquals(server.baseUrl() + "img/goods_101_1.png", card.picture);
        // A good with no pictures: the share asks for one, the service card goes without.
        JSONObject lipstick = server.store.find("goods", "id", 103);
        // put returns the old picture list, restored in finally.
        Object pics = lipstick.put("picUrls", new JSONArray());
        try {
            GoodDetailActivity bare = openGood(main, "丝绒哑光口红");
            click(bare, R.id.iv_shared);
            // With no pictures the share is refused with a toast, while the service card goes out
            // with a null picture.
            assertEquals("图片不能为空！", ShadowToast.getTextOfLatestToast());
            click(bare, R.id.btn_kf);
            assertNull(Unicorn.lastSource.productDetail.picture);
        } finally {
            lipstick.put("picUrls", pics);
        }
    }

    @Test
    public void morePopupOpensMessagesAndMine() {
        MainActivity main = launchTo(MainActivity.class);
        GoodDetailActivity detail = openGood(main, "保湿修护面霜");
        click(detail, R.id.iv_message_more);
        tapText(popup(), "消息");
        // The 消息 entry starts NotificationActivity from the detail screen.
        assertEquals(NotificationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(detail, R.id.iv_message_more);
        tapText(popup(), "我的");
        assertTrue(detail.isFinishing());
        // The 我的 entry finishes the detail screen and leaves MainActivity.need2TabIndex at 3.
        assertEquals(3, MainActivity.need2TabIndex);
    }

    @Test
    public void loggedOutActionsOpenLogin() {
        MainActivity main = launchTo(MainActivity.class);
        for (int id : new int[]{R.id.btn_add2cart, R.id.btn_buy, R.id.btn_collect, R.id.btn_kf}) {
            // Each button is tried on a freshly opened detail, since every click leaves for the
            // login screen.
            GoodDetailActivity detail = openGood(main, "保湿修护面霜");
            click(detail, id);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
