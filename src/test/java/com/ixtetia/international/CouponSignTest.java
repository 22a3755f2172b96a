/*
 * Robolectric tests that drive the app's coupon list, daily sign-in, invite and collection screens
 * against the test server, whose store each test edits directly to set up state such as a used or
 * expired coupon or a past sign-in. Each test launches MainActivity, registers and logs in a fresh
 * user through ReviewTest.register and logIn, then taps through screens. It follows each started
 * intent into its activity and waits for server-driven text before asserting. The private helpers
 * at the end locate the coupon screen's fragment pages, count adapter rows, check status marks,
 * find a held coupon by name and send touch events; those that dispatch input idle the main looper
 * so queued work has run before the next check.
 */
package com.ixtetia.international;

import static com.ixtetia.international.ReviewTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.ui.act.DaySignActivity;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.YouhqActivity;
import com.ixtetia.international.ui.widget.dialog.NewPersonCouponDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * launchTo, logIn, click, waitUntil, visibleTexts, text, tapText, startedActivity, server and
 * SEED_PASSWORD are used unqualified and not statically imported, so they come from ShopTestBase.
 */
public class CouponSignTest extends ShopTestBase {

    @Test
    public void newMemberSeesCouponDialogOnceAndItsCouponsInMyCoupons() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        logIn(register(null), SEED_PASSWORD);
        // Pausing and resuming main acts as the return from the login screen; the test expects the
        // new-member dialog to be the latest one shown after that resume.
        backTo(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewPersonCouponDialog && dialog.isShowing());
        // This button must both dismiss the dialog and start YouhqActivity from main, which the
        // next two lines check.
        dialog.findViewById(R.id.view_go_personal).performClick();
        assertFalse(dialog.isShowing());
        YouhqActivity coupons = (YouhqActivity) startedActivity(shadowOf(main).getNextStartedActivity());
        // Index 0 is the first fragment the coupon screen's fragment manager holds; the test
        // treats it as the 未使用 page.
        View unused = page(coupons, 0);
        waitUntil("the register coupons under 未使用", () -> visibleTexts(unused).contains("新人专享券"));
        assertTrue(visibleTexts(unused).contains("新人无门槛券\n全场通用"));
        // The amount and its threshold are expected as one text entry joined by a newline, so a
        // layout change that splits or reorders them fails this check.
        assertTrue(visibleTexts(unused).contains("10.00\n满99.00元使用"));

        // No used coupon yet: recommended goods, each opening its page.
        View used = page(coupons, 1);
        waitUntil("recommendations under 已使用", () -> visibleTexts(used).contains("丝绒哑光口红"));
        ListView recommended = used.findViewById(R.id.list_view);
        // The click targets the first position after the header views, because lower positions
        // land on headers rather than a recommended good; that good must carry goodid 103.
        recommended.performItemClick(null, recommended.getHeaderViewsCount(), 0);
        assertEquals(103L, shadowOf(coupons).getNextStartedActivity().getLongExtra("goodid", 0));

        backTo(main);
        // The count covers every dialog shown during the test, so a second return to main must not
        // show the new-member dialog again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NewPersonCouponDialog).count());
    }

    @Test
    public void turnedCouponScreenShowsItsCouponsAgain() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        logIn(register(null), SEED_PASSWORD);
        // The activity is built through a controller rather than started from main, so that
        // recreate can be called on it.
        ActivityController<YouhqActivity> coupons = Robolectric.buildActivity(YouhqActivity.class, new Intent(main, YouhqActivity.class)).setup();
        waitUntil("the coupons", () -> visibleTexts(page(coupons.get(), 0)).contains("新人专享券"));
        coupons.recreate();
        // page is looked up again inside the lambda because coupons.get() returns the rebuilt
        // activity after recreate, with new fragments and views.
        waitUntil("the coupons again", () -> visibleTexts(page(coupons.get(), 0)).contains("新人专享券"));
    }

    @Test
    public void couponsListedByStateWithMarksPageByPage() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        String phone = register(null);
        logIn(phone, SEED_PASSWORD);
        String code = InternationalApp.getInstance().getUserInfo().getInviteCode();
        // Eleven invitees each register with this user's code; the unused list below expects 11
        // rows, which arrive as a first page of 10 and a second page of 1.
        for (int i = 0; i < 11; i++) {
            register(code);
        }
        JSONArray held = server.store.find("users", "mobile", phone).getJSONArray("coupons");
        // Ordering with the 新人专享券 moves it to the used page; the other register coupon is made
        // expired below, so neither counts among the 11 unused rows.
        ReviewTest.order(1011, coupon(held, "新人专享券").getLong("id"));
        // Time passes for the other register coupon: it is past its end date.
        coupon(held, "新人无门槛券").put("endDate", System.currentTimeMillis() - 1000);

        click(main, R.id.btn_four);
        click(main, R.id.rl_youhq);
        YouhqActivity coupons = (YouhqActivity) startedActivity(shadowOf(main).getNextStartedActivity());
        RecyclerView unused = page(coupons, 0).findViewById(R.id.recycler_view);
        waitUntil("the first page of unused coupons", () -> rows(unused) == 10);
        // A failed pull-to-refresh must keep the 10 rows already loaded.
        HomeTabTest.failedPull(page(coupons, 0));
        assertEquals(10, rows(unused));
        HomeTabTest.failedLoadMoreThenAgain(unused);
        // Scrolling to position 10, the end of the first page, is what asks for the next page.
        unused.scrollToPosition(10);
        waitUntil("the second page", () -> rows(unused) == 11);
        unused.scrollToPosition(11);
        // The end text appears only once a further page comes back empty, after the 11th row.
        waitUntil("the list to end", () -> visibleTexts(unused).contains("没有更多了"));
        assertEquals(11, rows(unused));

        View used = page(coupons, 1);
        waitUntil("the used coupon", () -> visibleTexts(used).contains("新人专享券"));
        assertMark(used, R.mipmap.youhq_used);
        View expired = page(coupons, 2);
        waitUntil("the expired coupon", () -> visibleTexts(expired).contains("新人无门槛券"));
        assertMark(expired, R.mipmap.youhq_guoqi);
    }

    @Test
    public void daySignMarksTheWeekSignsOnceAndEarnsCoupons() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        String phone = register(null);
        logIn(phone, SEED_PASSWORD);
        // The list is wrapped in an ArrayList because List.of is immutable; yesterday is stored as
        // a yyyy-MM-dd string, which LocalDate.toString yields.
        server.store.find("users", "mobile", phone).put("signins", new JSONArray(new ArrayList<>(List.of(LocalDate.now().minusDays(1).toString()))));
        DaySignActivity before = openDaySign(main);
        // With only yesterday seeded the count is 1, and tv_day_6, which the test treats as
        // today's cell, still reads 未签.
        assertEquals("1", text(before, R.id.tv_signdays));
        assertEquals("未签", text(before, R.id.tv_day_6));

        // A second sign page is opened while before stays alive with its stale state, so the
        // repeated sign-in below can be tried from it.
        DaySignActivity sign = openDaySign(main);
        click(sign, R.id.btn_sign);
        waitUntil("today signed", () -> "2".equals(text(sign, R.id.tv_signdays)));
        assertTrue(ShadowToast.showedToast("签到成功"));
        assertEquals("已签到", text(sign, R.id.tv_day_6));
        assertFalse(sign.findViewById(R.id.btn_sign).isEnabled());
        // The page opened before still offers signing; the stand-in refuses a second one today.
        click(before, R.id.btn_sign);
        waitUntil("the refusal", () -> ShadowToast.showedToast("今天已经签到过了，明天再来吧"));

        RecyclerView offers = sign.findViewById(R.id.recycler_view);
        // Offer 0 needs one signed day and is granted with 2 signed; offer 1 needs 3 days, so with
        // 2 it is refused.
        receive(offers, 0);
        waitUntil("the 1-day coupon received", () -> "已领取".equals(((TextView) offers.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tv_receive)).getText().toString()));
        assertTrue(ShadowToast.showedToast("领取成功"));
        receive(offers, 1);
        waitUntil("the 3-day coupon refused", () -> ShadowToast.showedToast("累计签到3天才能领取"));
    }

    @Test
    public void inviteCodeShowsFriendsAndEarnedCouponsAndShares() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        logIn(register(null), SEED_PASSWORD);
        String code = InternationalApp.getInstance().getUserInfo().getInviteCode();
        register(code);
        click(main, R.id.btn_four);
        click(main, R.id.rl_yaoqing);
        Activity invite = startedActivity(shadowOf(main).getNextStartedActivity());
        // One friend registered with the code, so the friend count and earned coupon count both
        // read 1.
        waitUntil("the invited friend", () -> "1".equals(text(invite, R.id.tv_yq_num)));
        assertEquals(code, text(invite, R.id.tv_yq_code));
        assertEquals("1", text(invite, R.id.tv_coupon_num));
        assertTrue(visibleTexts(invite.findViewById(R.id.ll_coupons)).contains("10.00\n满99.00元可用\n邀请好友奖励券"));

        click(invite, R.id.iv_share);
        // OnekeyShare.lastShared holds the parameters of the last share; both the text and the
        // link must carry the invite code.
        assertTrue(((String) OnekeyShare.lastShared.get("text")).contains(code));
        assertTrue(((String) OnekeyShare.lastShared.get("url")).endsWith("inviteCode=" + code));
    }

    @Test
    public void collectionListsCollectedGoodAndSwipeDeletesIt() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        String phone = register(null);
        logIn(phone, SEED_PASSWORD);
        click(main, R.id.btn_four);
        click(main, R.id.rl_my_collect);
        // The collection screen is opened for a result, so its intent is read from
        // getNextStartedActivityForResult.
        Activity empty = startedActivity(shadowOf(main).getNextStartedActivityForResult().intent);
        // With nothing collected the screen shows recommendations; 深海鱼油软胶囊 later serves as the
        // sign that the collection is empty again.
        waitUntil("recommendations for an empty collection", () -> visibleTexts(empty.getWindow().getDecorView()).contains("深海鱼油软胶囊"));
        empty.finish();

        Activity detail = startedActivity(new Intent(main, GoodDetailActivity.class).putExtra("goodid", 101L));
        waitUntil("the good's page", () -> visibleTexts(detail.getWindow().getDecorView()).contains("保湿修护面霜"));
        click(detail, R.id.btn_collect);
        waitUntil("the good collected", () -> ShadowToast.showedToast("收藏成功"));
        // main is still reachable after the detail screen was opened directly, so the collection
        // is opened afresh to show the new row.
        click(main, R.id.rl_my_collect);
        Activity collect = startedActivity(shadowOf(main).getNextStartedActivityForResult().intent);
        RecyclerView list = collect.findViewById(R.id.recycler_view);
        waitUntil("the collected good", () -> visibleTexts(list).contains("保湿修护面霜\n¥\n199.00"));
        // A failed refresh keeps the row usable.
        server.down = true;
        ((XRefreshView) collect.findViewById(R.id.xrefreshview)).startRefresh();
        waitUntil("the refresh to fail", () -> ShadowToast.showedToast("连接服务器失败，请检查您的网络"));
        server.down = false;

        // Swipe the row left, then tap the delete button it shows.
        View row = list.getChildAt(0);
        // The row's on-screen bounds give the swipe's start point, 10 px inside its right edge.
        Rect at = new Rect();
        row.getGlobalVisibleRect(at);
        touch(collect, MotionEvent.ACTION_DOWN, at.right - 10, at.centerY());
        // The finger moves left in two steps, to 100 and then 300 px from the right edge, before
        // lifting, which should leave the row swiped open with its delete button shown.
        touch(collect, MotionEvent.ACTION_MOVE, at.right - 100, at.centerY());
        touch(collect, MotionEvent.ACTION_MOVE, at.right - 300, at.centerY());
        touch(collect, MotionEvent.ACTION_UP, at.right - 300, at.centerY());
        // The same Rect is reused and now holds the delete button's bounds, which exist only once
        // the swipe has revealed it.
        row.findViewById(R.id.item_delete).getGlobalVisibleRect(at);
        touch(collect, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
        touch(collect, MotionEvent.ACTION_UP, at.centerX(), at.centerY());
        // Both the toast and the returning recommendations are awaited, since the list refreshes
        // after the server call.
        waitUntil("the collection emptied", () -> ShadowToast.showedToast("已取消收藏")
                && visibleTexts(collect.getWindow().getDecorView()).contains("深海鱼油软胶囊"));
        assertFalse(visibleTexts(collect.getWindow().getDecorView()).contains("保湿修护面霜"));
        // The server's own record must be empty too, not only the screen.
        assertTrue(server.store.find("users", "mobile", phone).getJSONArray("collects").isEmpty());
    }

    /** The user comes back to the activity (the screen above it closed). */
    private static void backTo(Activity activity) {
        // Pause then resume runs main's onPause and onResume without starting another activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Home tab → the 每日签到 nav, loaded. */
    private static DaySignActivity openDaySign(MainActivity main) {
        // The home tab must be loaded before its 每日签到 nav can be tapped.
        click(main, R.id.btn_first);
        waitUntil("the home navs", () -> visibleTexts(main.findViewById(R.id.fragment_container)).contains("每日签到"));
        tapText(main.findViewById(R.id.fragment_container), "每日签到");
        DaySignActivity sign = (DaySignActivity) startedActivity(shadowOf(main).getNextStartedActivity());
        // This wait only ends if tv_day_5, which the test treats as yesterday, reads signed, so
        // callers must seed yesterday's sign-in first.
        waitUntil("the week's sign-ins", () -> "已签到".equals(text(sign, R.id.tv_day_5)));
        return sign;
    }

    private static void receive(RecyclerView offers, int position) {
        offers.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_receive).performClick();
        // Idling runs the click's queued main-looper work before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(YouhqActivity coupons, int index) {
        // The index follows the fragment manager's order; the view is looked up on each call, so a
        // recreated activity yields its new views.
        return coupons.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static int rows(RecyclerView list) {
        // Counting through the adapter, unlike getChildCount, includes rows not laid out on
        // screen.
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getAdapterItemCount();
    }

    private static void assertMark(View page, int mark) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Only the first row is checked; the page must already hold at least one row, or
        // findViewHolderForAdapterPosition returns null.
        ImageView icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_use_status);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The drawable must have been created from exactly the given mipmap resource.
        assertEquals(mark, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static JSONObject coupon(JSONArray held, String name) {
        // The first coupon with that name is returned; if none matches, get() throws
        // NoSuchElementException and the test fails.
        return held.stream().map(JSONObject.class::cast).filter(c -> name.equals(c.getString("name"))).findFirst().get();
    }

    /** A finger touching the screen at window coordinates x, y. */
    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with meta state 0; the event is recycled after
        // dispatch and the looper idled so the touch's effects have run.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
