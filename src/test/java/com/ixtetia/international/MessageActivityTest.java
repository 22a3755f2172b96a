/*
 * Covers the message centre, and how shop messages, notifications and pushes are routed through
 * NotifyProcessActivity. It also covers the special and limited-time activity screens, all against
 * the shared test server's store. Most tests start from a logged-in main screen whose seed user
 * has read no message and has an empty cart. They follow started intents into the next activity
 * and wait for server answers. Routing is checked through the intent NotifyProcessActivity starts
 * before it finishes, and read state through the seed user's readMessages array.
 */
package com.ixtetia.international;

import static com.ixtetia.international.HomeTabTest.failedLoadMoreThenAgain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.ui.act.ActLimitedActivity;
import com.ixtetia.international.ui.act.ActSpecialActivity;
import com.ixtetia.international.ui.act.DaySignActivity;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.act.NotificationActivity;
import com.ixtetia.international.ui.act.NotificationListActivity;
import com.ixtetia.international.ui.act.NotifyProcessActivity;
import com.ixtetia.international.ui.act.YouhqActivity;
import com.ixtetia.international.ui.adapter.GoodAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.iwgang.countdownview.CountdownView;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** Issue 17: the message centre, pushed messages, the special and the limited-time activities. */
public class MessageActivityTest extends ShopTestBase {

    /** The seed user, logged in on the main screen, with no message read and an empty cart. */
    private static MainActivity loggedIn() {
        MainActivity main = launchLoggedIn();
        // Cleared in the store, so the next requests see every message unread and an empty cart,
        // whatever earlier tests left.
        seedUser().remove("readMessages");
        seedUser().remove("cart");
        return main;
    }

    /** Opens the message centre from the mine tab; its controller lets the user come back to it. */
    private static ActivityController<NotificationActivity> openCentre(MainActivity main) {
        // btn_four opens the mine tab, where iv_notify starts the centre.
        click(main, R.id.btn_four);
        click(main, R.id.iv_notify);
        // The centre is built from the captured intent and set up by hand. Returning the
        // controller lets a test pause and resume it later.
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Whether the list shows the names of all those goods. */
    private static boolean showsGoods(View list, JSONArray ids) {
        String shown = visibleTexts(list);
        // Substring match on the joined visible text, so every name must be on screen; a name
        // contained in another shown name would also match.
        return ids.stream().allMatch(id -> shown.contains(server.store.find("goods", "id", id).getString("name")));
    }

    /** After a tap on the add-to-cart button of a goods: the badge shows the one cart line, of that goods. */
    private static void addedToCart(View badge, long goodsId) {
        // The cart starts empty, so a single line makes the badge read 1. Both its text and its
        // visibility are polled.
        waitUntil("the cart count", () -> "1".equals(((TextView) badge).getText().toString()) && badge.getVisibility() == View.VISIBLE);
        JSONObject line = seedUser().getJSONArray("cart").getJSONObject(0);
        // The line must hold the sku whose itemId is goodsId, which proves that goods was the one
        // added.
        assertEquals(server.store.find("skus", "itemId", goodsId).getLongValue("id"), line.getLongValue("skuId"));
    }

    /** Taps a list row and lets NotifyProcessActivity mark it read; the screen it routes to. */
    private static Intent openRow(NotificationListActivity list, int row) {
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(row).performClick();
        // follow hands over the routing screen the row started; that screen marks the message read
        // and starts the target.
        NotifyProcessActivity process = follow(list, NotifyProcessActivity.class);
        // Once it is finishing, routing is done and its started intent can be read.
        waitUntil("the message to be routed", process::isFinishing);
        return shadowOf(process).getNextStartedActivity();
    }

    @Test
    public void shopMessageIsMarkedReadAndOpensItsActivity() {
        NotificationActivity centre = openCentre(loggedIn()).get();
        // Both marks must show: tv_notify_num_1 for shop messages and tv_notify_num_2 for
        // notifications, as the next test relies on.
        waitUntil("both unread marks", () -> centre.findViewById(R.id.tv_notify_num_1).getVisibility() == View.VISIBLE
                && centre.findViewById(R.id.tv_notify_num_2).getVisibility() == View.VISIBLE);
        click(centre, R.id.ll_notify_act);
        NotificationListActivity list = follow(centre, NotificationListActivity.class);
        // 501 is the newest shop message, so it is row 0.
        JSONObject newest = server.store.find("appMessages", "id", 501);
        waitUntil("the shop's newest message", () -> visibleTexts(list.findViewById(R.id.recycler_view))
                .contains(newest.getString("title")));

        Intent routed = openRow(list, 0);
        // Compared as the long 501L, since contains uses equals and an Integer never equals a
        // Long.
        assertTrue(seedUser().getJSONArray("readMessages").contains(501L));
        assertEquals(ActSpecialActivity.class.getName(), routed.getComponent().getClassName());
        // Shop message 501 routes to the special activity with id 1.
        assertEquals(1L, routed.getLongExtra(ExtraKeys.actIdKey, 0));
    }

    private static int unread(View list) {
        // Counts the unread labels in the list's text. split with limit -1 keeps trailing empty
        // pieces, so pieces minus one is the count: "a未读b未读" gives three pieces, so 2.
        return visibleTexts(list).split("未读", -1).length - 1;
    }

    @Test
    public void readingEveryNotificationClearsItsMarkOnly() {
        ActivityController<NotificationActivity> centre = openCentre(loggedIn());
        click(centre.get(), R.id.ll_notify_notification);
        NotificationListActivity list = follow(centre.get(), NotificationListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The seed user has three unread notifications.
        waitUntil("the user's three unread notifications", () -> unread(rows) == 3);

        // The targets are in row order, so each row's route is checked as that row is read.
        Class<?>[] routes = {YouhqActivity.class, MyOrdersActivity.class, DaySignActivity.class};
        for (int row = 0; row < 3; row++) {
            assertEquals(routes[row].getName(), openRow(list, row).getComponent().getClassName());
            // After row r is read, 2 - r unread remain: after row 1, one is left.
            int left = 2 - row;
            waitUntil("the row shown read", () -> unread(rows) == left);
        }
        // Back in the message centre, the marks follow what the server now counts as unread.
        centre.pause().stop().restart().start().resume();
        // The lifecycle cycle above brings the centre back as a user returning to it. Every
        // notification has now been read, so that mark must go.
        waitUntil("the notification mark to go", () -> centre.get().findViewById(R.id.tv_notify_num_2).getVisibility() == View.GONE);
        // The shop mark stays, since message 501 was not read in this test.
        assertEquals(View.VISIBLE, centre.get().findViewById(R.id.tv_notify_num_1).getVisibility());
    }

    @Test
    public void shopMessagesLoadPageByPageUntilTheLast() {
        JSONArray messages = server.store.array("appMessages");
        // Seven old shop messages, ids 900 to 906, which together with the seed's messages make
        // the twelve the counts below expect.
        for (int i = 0; i < 7; i++) {
            JSONObject old = new JSONObject();
            old.put("id", 900 + i);
            old.put("title", "往期活动" + i);
            old.put("message", "往期活动回顾");
            old.put("url", "hbg://sign");
            // 86,400,000 ms is one day, so i = 0 is ten days back and i = 6 is sixteen.
            old.put("createTime", System.currentTimeMillis() - (10 + i) * 86_400_000L);
            messages.add(old);
        }
        try {
            NotificationActivity centre = openCentre(loggedIn()).get();
            click(centre, R.id.ll_notify_act);
            NotificationListActivity list = follow(centre, NotificationListActivity.class);
            RecyclerView rows = list.findViewById(R.id.recycler_view);
            // Ten rows plus the footer.
            waitUntil("the first page of ten", () -> rows.getAdapter().getItemCount() == 11);
            // A failed refresh keeps the rows usable, and a failed next page is asked for again.
            server.down = true;
            ((XRefreshView) list.findViewById(R.id.xrefreshview)).startRefresh();
            waitUntil("the refresh to fail", () -> ShadowToast.showedToast("连接服务器失败，请检查您的网络"));
            // The tap only checks that the rows still react after the failed refresh.
            rows.getChildAt(0).performClick();
            failedLoadMoreThenAgain(rows);
            // Twelve rows plus the footer.
            waitUntil("the last page of two", () -> rows.getAdapter().getItemCount() == 13);
            // Jumping to the last row and then 2000 px further brings the footer into view.
            rows.scrollToPosition(12);
            rows.scrollBy(0, 2000);
            waitUntil("the end of the list", () -> visibleTexts(rows).contains("没有更多了"));
        } finally {
            // Removes the added messages by their ids, 900 and up, even after a failure.
            messages.removeIf(m -> ((JSONObject) m).getIntValue("id") >= 900);
        }
    }

    @Test
    public void pushedMessageIsMarkedReadAndOpensItsGoods() throws Exception {
        loggedIn();
        // The push carries an hbg link to goods 104, the message id 502 and a readed flag of 0.
        Intent push = new Intent().setClassName(RuntimeEnvironment.getApplication(), NotifyProcessActivity.class.getName())
                .putExtra("url", "hbg://item?id=104").putExtra("id", 502L).putExtra("readed", 0);
        // The intent is passed as an intent-scheme URI string; the activity it leads to is read
        // from the application's started intents.
        JPushInterface.openNotification(RuntimeEnvironment.getApplication(), push.toUri(Intent.URI_INTENT_SCHEME));
        NotifyProcessActivity process = (NotifyProcessActivity) startedActivity(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitUntil("the message to be routed", process::isFinishing);
        Intent routed = shadowOf(process).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(104L, routed.getLongExtra("goodid", 0));
        // Routing the push also marks message 502 read in the store.
        assertTrue(seedUser().getJSONArray("readMessages").contains(502L));
    }

    @Test
    public void specialActivityShowsItsIntroAndGoodsAndAddsToCart() {
        MainActivity main = loggedIn();
        // The tile view exists only once the home has loaded.
        waitUntil("the home's activity tiles", () -> main.findViewById(R.id.ll_right_top_act) != null);
        main.findViewById(R.id.ll_right_top_act).performClick();
        ActSpecialActivity special = follow(main, ActSpecialActivity.class);
        JSONObject act = server.store.find("activities", "id", 1);
        String content = act.getString("content");
        TextView intro = special.findViewById(R.id.tv_act_intro);
        JSONArray ids = act.getJSONArray("itemIds");
        RecyclerView grid = special.findViewById(R.id.recycler_view);
        // Waits for the first two goods only; the count check below covers the rest.
        waitUntil("the activity's goods", () -> showsGoods(grid, new JSONArray(ids.subList(0, 2))));
        // The adapter's goods count must equal the number of the activity's item ids.
        assertEquals(ids.size(), ((GoodAdapter) grid.getAdapter()).getAdapterItemCount());
        assertEquals(act.getString("name"), text(special, R.id.title));
        assertEquals(act.getString("subtitle"), text(special, R.id.tv_act_tip));
        // A long intro is cut to its first 46 characters plus an ellipsis, and the arrow expands
        // it to the full text. The seed content must be longer than 46 characters for this
        // substring.
        assertEquals(content.substring(0, 46) + "...", intro.getText().toString());
        click(special, R.id.lin_arrow);
        assertEquals(content, intro.getText().toString());

        // Child 1 holds the first goods, ids[0], so child 0 is not a goods row here.
        grid.getChildAt(1).findViewById(R.id.iv_add2cart).performClick();
        addedToCart(special.findViewById(R.id.tv_shopping_car_count), ids.getLongValue(0));

        click(special, R.id.iv_shared);
        // The share takes its text, image and link from the activity; the image path is prefixed
        // with the server's base URL.
        assertEquals(act.getString("shareDesc"), OnekeyShare.lastShared.get("text"));
        assertEquals(server.baseUrl() + act.getString("img"), OnekeyShare.lastShared.get("imageUrl"));
        assertTrue(String.valueOf(OnekeyShare.lastShared.get("url")).endsWith("?id=1"));
    }

    @Test
    public void specialActivityOutlivesAFailingServer() {
        // Launched without logging in, and the tile is tapped while the server is down, so the
        // first load fails.
        MainActivity main = launchTo(MainActivity.class);
        waitUntil("the home's activity tiles", () -> main.findViewById(R.id.ll_right_top_act) != null);
        server.down = true;
        main.findViewById(R.id.ll_right_top_act).performClick();
        ActSpecialActivity special = follow(main, ActSpecialActivity.class);
        click(special, R.id.iv_shared); // nothing loaded yet: nothing to share
        server.down = false;
        View refresh = special.findViewById(R.id.xrefreshview);
        // With the server up again, a pull loads the goods.
        HomeTabTest.pull(refresh);
        RecyclerView grid = special.findViewById(R.id.recycler_view);
        JSONArray ids = server.store.find("activities", "id", 1).getJSONArray("itemIds");
        waitUntil("the activity's goods", () -> showsGoods(grid, new JSONArray(ids.subList(0, 2))));
        // A refresh that fails keeps the goods shown, and a tap opens the one tapped.
        server.down = true;
        HomeTabTest.pull(refresh);
        // The refreshing label going away marks the end of the failed refresh.
        waitUntil("the failed refresh", () -> !visibleTexts(refresh).contains("正在刷新"));
        assertTrue(showsGoods(grid, new JSONArray(ids.subList(0, 2))));
        grid.getChildAt(1).performClick();
        // As above, child 1 maps to ids[0].
        assertEquals(ids.getLongValue(0), shadowOf(special).getNextStartedActivity().getLongExtra("goodid", 0));
    }

    private static ActLimitedActivity openLimited() {
        MainActivity main = loggedIn();
        waitUntil("the home's limited-time tile", () -> main.findViewById(R.id.ll_limit_act) != null);
        main.findViewById(R.id.ll_limit_act).performClick();
        return follow(main, ActLimitedActivity.class);
    }

    /** Clicks a day tab (1 for today), waits for its goods and answers the countdown's tip and time. */
    private static String day(ActLimitedActivity limited, int tab) {
        // dayItems holds one array of goods ids per day tab; it is indexed from 0 while tabs count
        // from 1.
        JSONArray ids = server.store.find("activities", "type", "limit").getJSONArray("dayItems").getJSONArray(tab - 1);
        click(limited, new int[]{R.id.tv_day_1, R.id.tv_day_2, R.id.tv_day_3, R.id.tv_day_4}[tab - 1]);
        waitUntil("the goods of day " + tab, () -> showsGoods(limited.findViewById(R.id.recycler_view), ids));
        long left = ((CountdownView) limited.findViewById(R.id.cv_countdownViewTest)).getRemainTime();
        // Minutes are rounded so that seconds of test time still give whole numbers: 7,195,000 ms
        // left gives 120.
        return ((TextView) limited.findViewById(R.id.tv_time_tip)).getText() + " " + Math.round(left / 60_000.0);
    }

    @Test
    public void limitedActivityCountsDownPerDayAndAddsToCart() {
        ActLimitedActivity limited = openLimited();
        // The seed's sale runs from an hour ago for three hours, on each of the next days too.
        assertEquals("距结束 120", day(limited, 1));
        // The seed sale started 60 minutes ago and ends 120 minutes from now, so today shows 120
        // to its end. Tomorrow's start is 1440 - 60 = 1380 minutes away.
        assertEquals("距开始 1380", day(limited, 2));
        assertEquals("限时特卖", text(limited, R.id.title));

        RecyclerView grid = limited.findViewById(R.id.recycler_view);
        // On this screen child 0 is a goods row, goods 108.
        grid.getChildAt(0).findViewById(R.id.iv_add2cart).performClick();
        addedToCart(limited.findViewById(R.id.tv_shopping_car_count), 108);
        grid.getChildAt(0).performClick();
        Intent goods = shadowOf(limited).getNextStartedActivity();
        assertEquals(108L, goods.getLongExtra("goodid", 0));
        // Day 3 starts one day later still: 1380 + 1440 = 2820.
        assertEquals("距开始 2820", day(limited, 3)); // all five goods of the day show
    }

    @Test
    public void limitedActivityOverTodayShowsEndedAndTomorrowsStart() {
        JSONObject limit = server.store.find("activities", "type", "limit");
        // Both offsets are in the past: the sale started 300 minutes ago and ended 10 minutes ago.
        limit.put("startOffset", -300);
        limit.put("endOffset", -10);
        try {
            ActLimitedActivity limited = openLimited();
            // An ended sale shows 0 minutes; tomorrow's starts 1440 - 300 = 1140 minutes from now.
            assertEquals("已结束 0", day(limited, 1));
            assertEquals("距开始 1140", day(limited, 2));
            // Today still shows ended after visiting tomorrow, and the screen has not closed
            // itself.
            assertEquals("已结束 0", day(limited, 1));
            assertFalse(limited.isFinishing());
        } finally {
            // Restores the seed's offsets, -60 and 120, which the other tests expect.
            limit.put("startOffset", -60);
            limit.put("endOffset", 120);
        }
    }
}
