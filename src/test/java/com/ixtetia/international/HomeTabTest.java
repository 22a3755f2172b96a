/*
 * Drives the main screen's home tab through Robolectric against the shared test server, and reads
 * that server's JSON store for the expected texts, ids and counts. Each test launches the app and
 * waits until the home page shows the limited-time activity's name. It then taps, scrolls and
 * pulls views as a user would, and checks what the screen shows or which activity it starts. The
 * static helpers simulate gestures, switch the server's down flag around a failing request, and
 * add or remove catalogue rows; CategorySearchTest reuses them. Tests that edit the shared store
 * undo their edits in finally blocks, so later tests see the seed data.
 */
package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.daimajia.slider.library.SliderLayout;
import com.ixtetia.international.ui.act.ActLimitedActivity;
import com.ixtetia.international.ui.act.ActSpecialActivity;
import com.ixtetia.international.ui.act.DaySignActivity;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.LoginActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.NewsActivity;
import com.ixtetia.international.ui.act.WebActivity;
import com.ixtetia.international.ui.widget.TextSwitchView;
import com.taldetor.basezkkj.adapter.TabPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import cn.iwgang.countdownview.CountdownView;

/** Issue 6: the home tab, its category tabs and the news list, against the shop server stand-in. */
public class HomeTabTest extends ShopTestBase {

    // Helpers (CategorySearchTest uses them too)

    /** The texts of the shown views with that id under root, in screen order. */
    static List<String> textsOf(View root, int id) {
        // Depth-first walk. An invisible view is skipped together with its whole subtree, so texts
        // inside a hidden parent never count. A matching view is cast to TextView, so the id must
        // belong to text views. Its text is added before its children's texts.
        List<String> out = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root.getId() == id) {
                out.add(((TextView) root).getText().toString());
            }
            // The instanceof test sits in the loop condition, so a leaf view ends the loop at
            // once.
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(textsOf(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** Drags the list of an XRefreshView down from its top and lets go, as a user pulls to refresh. */
    static void pull(View refreshView) {
        // All events share one timestamp t, so the gesture has no duration and only the positions
        // drive the pull.
        long t = SystemClock.uptimeMillis();
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Ten moves in 40 px steps, from 40 to 400, drag the finger 380 px below the down point at
        // 20.
        for (int y = 40; y <= 400; y += 40) {
            refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Lifting at the last move's position releases the header, which starts the refresh the
        // callers wait for.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** With the stand-in down, the user pulls the page to refresh; waits until it has failed and its header is back. */
    static void failedPull(View page) {
        // server.down is shared static state. It is set before the pull so the refresh request
        // fails. It is reset only after the header shows its idle text again, so the failing
        // answer has already come back.
        server.down = true;
        pull(page.findViewById(R.id.xrefreshview));
        waitUntil("the failed refresh", () -> withText(page, "下拉刷新") != null);
        server.down = false;
    }

    /** With the stand-in down, a load-more at the list's end fails; then the user scrolls back down to the end. */
    static void failedLoadMoreThenAgain(RecyclerView list) {
        server.down = true;
        // The toast count is taken before scrolling, so any new toast marks the failure of this
        // load-more and not an earlier one.
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(list);
        waitUntil("the failed load-more", () -> ShadowToast.shownToastCount() > toasts);
        server.down = false;
        // Scrolling up and back down brings the end into view again, which asks for the same page
        // once more now that the server is up.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
    }

    /** Scrolls the list to the row, as a user does. */
    static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling the main looper runs the layout and posted work that the scroll queued, so the
        // rows near position are attached when the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Targets the last adapter position, which includes any footer row the adapter counts.
     */
    static void scrollToEnd(RecyclerView list) {
        scrollTo(list, list.getAdapter().getItemCount() - 1);
    }

    /** Adds n goods of the category to the stand-in's catalogue; the returned task removes them. */
    static Runnable addGoods(long catId, int n) {
        // The catalogue array is edited in place, so the app sees the new goods on its next
        // request.
        JSONArray goods = server.store.array("goods");
        int before = goods.size();
        for (int i = 0; i < n; i++) {
            // Each new goods starts from the first catalogue entry, so the catalogue must not be
            // empty. Only id, category and name are set: n = 11 gives ids 9000 to 9010, named
            // 测试商品0 to 测试商品10.
            JSONObject g = (JSONObject) goods.getJSONObject(0).clone();
            g.put("id", 9000 + i);
            g.put("catId", catId);
            g.put("name", "测试商品" + i);
            goods.add(g);
        }
        // The task clears everything from the old size to the end. Rows appended by any other code
        // after this call go too, so it must run before goods meant to stay are added.
        return () -> goods.subList(before, goods.size()).clear();
    }

    /** The seed user's cart lines at the stand-in. */
    static JSONArray cart() {
        JSONObject user = seedUser();
        // With no cart key the caller gets a new empty array that is not put on the user, so
        // adding to it changes nothing in the store.
        return user.containsKey("cart") ? user.getJSONArray("cart") : new JSONArray();
    }

    /** How many of the sku the seed user's cart holds. */
    static int cartAmount(long skuId) {
        // Sums the amounts of every line with that sku, so duplicate lines add up and an absent
        // sku gives 0.
        return cart().stream().map(JSONObject.class::cast).filter(l -> l.getLongValue("skuId") == skuId)
                .mapToInt(l -> l.getIntValue("amount")).sum();
    }

    // Tests

    /** The view of the home tab's page at position, or null before the home has come. */
    private static View page(MainActivity main, int position) {
        // The pager's adapter is null until the home data arrives; the null check turns that into
        // a null page.
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        return pages == null ? null : pages.getItem(position).getView();
    }

    private static MainActivity homeShown() {
        MainActivity main = launchTo(MainActivity.class);
        // The limited-time activity's name shows that the home page has loaded its server data,
        // not just inflated.
        String limit = server.store.find("activities", "type", "limit").getString("name");
        // page(main, 0) is looked up again on every check, because it stays null until the adapter
        // is set.
        waitUntil("the home page", () -> page(main, 0) != null && withText(page(main, 0), limit) != null);
        return main;
    }

    /** Opens the home tab of the root category and waits for its first goods. */
    private static View categoryTab(MainActivity main, String name, String firstGood) {
        // The strip shows the tab names as texts; clicking one switches the pager to that tab.
        withText(main.findViewById(R.id.category_strip), name).performClick();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The current item is read inside the check, so the wait follows the pager after the
        // switch and ends only when that page shows firstGood.
        waitUntil("the tab's goods", () -> page(main, pager.getCurrentItem()) != null
                && withText(page(main, pager.getCurrentItem()), firstGood) != null);
        return page(main, pager.getCurrentItem());
    }

    /** The class name of the activity that from started last. */
    private static String opened(Activity from) {
        // Consumes the next started intent, so a second call sees the activity started after it.
        // If none was started, the null intent fails with a NullPointerException.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Collects catId and its subcategories. Each of the three passes adds the children of every id
     * already in the set, so categories at least three levels below catId are found. Goods are
     * compared by name, so two goods with the same name count once.
     */
    private static Set<String> goodsUnder(long catId) {
        Set<Long> cats = new HashSet<>(List.of(catId));
        for (int round = 0; round < 3; round++) {
            server.store.array("categories").stream().map(JSONObject.class::cast)
                    .filter(c -> cats.contains(c.getLong("parentId"))).forEach(c -> cats.add(c.getLong("id")));
        }
        return server.store.array("goods").stream().map(JSONObject.class::cast)
                .filter(g -> cats.contains(g.getLong("catId"))).map(g -> g.getString("name")).collect(Collectors.toSet());
    }

    @Test
    public void homeShowsTheServersSections() {
        MainActivity main = homeShown();
        View home = page(main, 0);
        // The strip starts with the fixed recommend tab, then every root category (parentId 0) in
        // the store's order.
        List<String> tabs = new ArrayList<>(List.of("推荐"));
        server.store.array("categories").stream().map(JSONObject.class::cast).filter(c -> c.getLongValue("parentId") == 0)
                .forEach(c -> tabs.add(c.getString("name")));
        // The expected text ends each tab name with a newline, the form that visibleTexts is
        // compared in here.
        assertEquals(String.join("\n", tabs) + "\n", visibleTexts(main.findViewById(R.id.category_strip)));
        // Nav icons by orderNum, highest first.
        List<String> navs = server.store.array("navs").stream().map(JSONObject.class::cast)
                .sorted(Comparator.comparingInt((JSONObject n) -> n.getIntValue("orderNum")).reversed())
                .map(n -> n.getString("title")).collect(Collectors.toList());
        // Exactly four nav slots are compared, so the store must hold four navs for the lists to
        // be equal.
        assertEquals(navs, List.of(R.id.tv_nav_0, R.id.tv_nav_1, R.id.tv_nav_2, R.id.tv_nav_3).stream()
                .map(id -> ((TextView) home.findViewById(id)).getText().toString()).collect(Collectors.toList()));
        // The ticker's current view holds its first headline, which is the store's first news
        // item.
        TextView headline = (TextView) ((TextSwitchView) home.findViewById(R.id.tv_new_content)).getCurrentView();
        assertEquals(server.store.array("news").getJSONObject(0).getString("title"), headline.getText().toString());
        // The sale counts down to the end the stand-in set: endOffset minutes from now.
        JSONObject limit = server.store.find("activities", "type", "limit");
        long remain = ((CountdownView) home.findViewById(R.id.cv_countdownViewTest1)).getRemainTime();
        // A minute of slack covers the time between the countdown starting and this read. For
        // example, endOffset 120 expects about 7,200,000 ms.
        assertTrue("remaining " + remain, Math.abs(limit.getLongValue("endOffset") * 60_000L - remain) < 60_000L);
        assertNotNull(withText(home, server.store.find("activities", "type", "special").getString("subtitle")));
        // The seed's home recommendations name goods by id; scrolling to the end lays out the last
        // one's row.
        JSONArray recommended = server.store.seed.getJSONObject("recommends").getJSONArray("home");
        RecyclerView list = home.findViewById(R.id.main_view);
        scrollToEnd(list);
        String last = server.store.find("goods", "id", recommended.get(recommended.size() - 1)).getString("name");
        assertNotNull(withText(list, last));
    }

    @Test
    public void sectionsOpenWhatTheyName() {
        MainActivity main = homeShown();
        View home = page(main, 0);
        // Each banner slide opens what its link names: goods 101, then the web page.
        ViewGroup slides = ((SliderLayout) home.findViewById(R.id.slider_layout))
                .findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // A set compares the opened screens without depending on the slides' order. Each click
        // consumes one started intent.
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Absent extras read as 0 and null, so the goods slide gives "101 null" and the web
            // slide gives 0 with its link.
            opened.add(intent.getComponent().getClassName() + " " + intent.getLongExtra("goodid", 0) + " " + intent.getStringExtra("link"));
        }
        assertEquals(Set.of(GoodDetailActivity.class.getName() + " 101 null",
                WebActivity.class.getName() + " 0 " + server.baseUrl() + "page/spring-guide"), opened);
        home.findViewById(R.id.ll_nav_0).performClick();
        assertEquals(DaySignActivity.class.getName(), opened(main));
        home.findViewById(R.id.ll_limit_act).performClick();
        assertEquals(ActLimitedActivity.class.getName(), opened(main));
        home.findViewById(R.id.ll_right_top_act).performClick();
        // The right-top tile's screen is identified by its actid extra of 1.
        assertEquals(1L, shadowOf(main).getNextStartedActivity().getLongExtra("actid", 0));
        // The ticker opens the news list, which lists the stand-in's news.
        home.findViewById(R.id.tv_new_content).performClick();
        // The news screen is started from the captured intent so that the test can wait on its
        // list.
        Activity news = startedActivity(shadowOf(main).getNextStartedActivity());
        assertTrue(news instanceof NewsActivity);
        String title = server.store.array("news").getJSONObject(0).getString("title");
        waitUntil("the news", () -> withText(news.findViewById(R.id.recycler_view), title) != null);
        ((RecyclerView) news.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The first news row links to goods 104.
        assertEquals(104L, shadowOf(news).getNextStartedActivity().getLongExtra("goodid", 0));
        // The special row: its first goods, and the trailing cell the whole activity.
        scrollTo(home.findViewById(R.id.main_view), 4);
        // Position 4 of the home list holds the special row. Scrolling there lays it out, so its
        // inner recycler_view can be found.
        RecyclerView row = home.findViewById(R.id.recycler_view);
        row.getChildAt(0).performClick();
        assertEquals(101L, shadowOf(main).getNextStartedActivity().getLongExtra("goodid", 0));
        // After scrolling the row to its end, its last child is the trailing cell that opens the
        // whole activity.
        scrollToEnd(row);
        row.getChildAt(row.getChildCount() - 1).performClick();
        assertEquals(ActSpecialActivity.class.getName(), opened(main));
    }

    @Test
    public void newsListPagesToTheLast() {
        JSONArray news = server.store.array("news");
        int before = news.size();
        // Twelve copies of the first news item with distinct titles, so the list needs a second
        // page.
        for (int i = 0; i < 12; i++) {
            JSONObject n = (JSONObject) news.getJSONObject(0).clone();
            n.put("title", "资讯" + i);
            news.add(n);
        }
        try {
            MainActivity main = homeShown();
            page(main, 0).findViewById(R.id.tv_new_content).performClick();
            Activity activity = startedActivity(shadowOf(main).getNextStartedActivity());
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // 11 is ten news rows plus the footer row.
            waitUntil("the first page", () -> list.getAdapter().getItemCount() == 11);
            // A failed refresh keeps the rows usable, and a failed next page is asked for again.
            server.down = true;
            ((XRefreshView) activity.findViewById(R.id.xrefreshview)).startRefresh();
            waitUntil("the refresh to fail", () -> ShadowToast.showedToast("连接服务器失败，请检查您的网络"));
            // The tap only checks that the rows still react after the failed refresh; what it
            // opens is not checked.
            list.getChildAt(0).performClick();
            failedLoadMoreThenAgain(list);
            // news.size() includes the twelve copies, so the count is every news item plus the
            // footer.
            waitUntil("the second page", () -> list.getAdapter().getItemCount() == news.size() + 1);
            scrollToEnd(list);
            assertNotNull(withText(list, "资讯11"));
            assertNotNull(withText(list, "没有更多了"));
        } finally {
            // Removes the twelve copies even after a failed assertion, so other tests see the seed
            // news.
            news.subList(before, news.size()).clear();
        }
    }

    @Test
    public void categoryTabListsItsGoodsUnderItsBanner() {
        MainActivity main = homeShown();
        View tab = categoryTab(main, "美妆个护", "保湿修护面霜");
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        Set<String> shown = new HashSet<>();
        // Only laid-out rows have views, so scrolling to each position in turn collects the names
        // of all rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            shown.addAll(textsOf(list, R.id.tv_good_name));
        }
        // Every goods of category 1 and its subcategories must show, and nothing else.
        assertEquals(goodsUnder(1), shown);
        // The header banner is the category's own: goods 103.
        scrollTo(list, 0);
        ((ViewGroup) tab.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager)).getChildAt(0).performClick();
        // The tab's banner links to goods 103, not the home banner's 101.
        assertEquals(103L, shadowOf(main).getNextStartedActivity().getLongExtra("goodid", 0));
    }

    @Test
    public void categoryTabKeepsItsGridSpacingOnRefresh() {
        MainActivity main = homeShown();
        View tab = categoryTab(main, "美妆个护", "保湿修护面霜");
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // The second child's left edge reflects the grid's spacing; if a refresh added that
        // spacing again, the edge would move.
        int left = list.getChildAt(1).getLeft();
        pull(tab.findViewById(R.id.xrefreshview));
        waitUntil("the refresh", () -> withText(tab, "下拉刷新") != null);
        assertEquals(left, list.getChildAt(1).getLeft());
    }

    @Test
    public void leavingCategoryTabsBeforeTheirGoodsComeIsSafe() {
        MainActivity main = homeShown();
        // Tabs far from the shown one lose their views while their goods are still on the way.
        withText(main.findViewById(R.id.category_strip), "食品酒水").performClick();
        withText(main.findViewById(R.id.category_strip), "推荐").performClick();
        long left = SystemClock.uptimeMillis();
        // A plain two-second wait on uptime lets the late answer arrive at a page that no longer
        // has a view.
        waitUntil("the goods on their way to come", () -> SystemClock.uptimeMillis() - left > 2000);
        // No toast means the late answer was dropped quietly.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Opening the tab again must still load its goods.
        categoryTab(main, "食品酒水", "每日混合坚果 500g");
    }

    @Test
    public void addToCartFromCategoryTabRaisesTheCartCount() {
        MainActivity main = homeShown();
        // Logged out, the stand-in refuses and the app asks to log in.
        View tab = categoryTab(main, "美妆个护", "保湿修护面霜");
        // Logged out, the add-to-cart request is refused.
        tab.findViewById(R.id.iv_add2cart).performClick();
        // Each check consumes one started intent, so any screens started earlier are passed over
        // until the login one appears.
        waitUntil("the log-in screen", () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        logIn();
        // The amount of the sku the first row adds is read before the click, so the check holds
        // even if the cart already has it.
        int amount = cartAmount(1011);
        tab.findViewById(R.id.iv_add2cart).performClick();
        TextView badge = main.findViewById(R.id.tv_shoppingcart_num);
        waitUntil("the cart count", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(amount + 1, cartAmount(1011));
        // The badge counts cart lines, not amounts, so it is compared with the number of lines.
        assertEquals(String.valueOf(cart().size()), badge.getText().toString());
    }

    @Test
    public void addToCartFailingAfterItsTabIsGoneIsDropped() {
        MainActivity main = homeShown();
        View tab = categoryTab(main, "美妆个护", "保湿修护面霜");
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Item 1 is the tab just opened; it is kept so the test can later check that the pager let
        // it go.
        android.support.v4.app.Fragment goods = ((TabPagerAdapter) pager.getAdapter()).getItem(1);
        server.down = true;
        tab.findViewById(R.id.iv_add2cart).performClick();
        // Before the failure comes back the user closes the loading dialog and goes two tabs on,
        // so the pager lets the tab's fragment go.
        ShadowDialog.getLatestDialog().cancel();
        // After two more tabs, item 3 is current and item 1 is two pages away from it.
        withText(main.findViewById(R.id.category_strip), "母婴用品").performClick();
        withText(main.findViewById(R.id.category_strip), "营养保健").performClick();
        // Half a second of wall time for the failed answer to reach the released fragment.
        long[] until = {System.currentTimeMillis() + 500};
        waitUntil("the failed answer", () -> System.currentTimeMillis() > until[0]);
        // A null activity shows the fragment was detached when its failure arrived. The test also
        // needs that answer to change neither the current page nor anything else visible.
        assertNull(goods.getActivity());
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void categoryTabPagesToTheLastPageThroughFailures() {
        // Eleven extra goods in category 411 push the food tab past one page of ten.
        Runnable remove = addGoods(411, 11);
        try {
            MainActivity main = homeShown();
            View tab = categoryTab(main, "食品酒水", "每日混合坚果 500g");
            RecyclerView list = tab.findViewById(R.id.recycler_view);
            // Counted after the goods were added, so it includes the eleven new ones.
            int all = goodsUnder(4).size();
            // Ten goods plus the footer on the first page.
            assertEquals(10 + 1, list.getAdapter().getItemCount());
            // A failed refresh keeps the goods usable, and a failed next page is asked for again.
            failedPull(tab);
            // After the failed refresh, the goods stays tappable and opens its detail screen.
            tapText(list, "每日混合坚果 500g");
            assertEquals(GoodDetailActivity.class.getName(), opened(main));
            failedLoadMoreThenAgain(list);
            waitUntil("the second page", () -> list.getAdapter().getItemCount() == all + 1);
            scrollToEnd(list);
            assertNotNull(withText(list, "没有更多了"));
            // 测试商品10 is the last goods added, so its showing means the last page came.
            assertNotNull(withText(list, "测试商品10"));
        } finally {
            // Runs even on failure, so the added goods never reach other tests.
            remove.run();
        }
    }

    @Test
    public void pullToRefreshShowsTheServersNewHome() {
        MainActivity main = homeShown();
        JSONObject nav = server.store.array("navs").getJSONObject(0);
        String old = nav.getString("title");
        // The title changes in the store only after the home has loaded, so the old title stays on
        // screen until the pull.
        nav.put("title", "新的签到");
        try {
            pull(page(main, 0).findViewById(R.id.xrefreshview));
            waitUntil("the refreshed home", () -> page(main, 0) != null && withText(page(main, 0), "新的签到") != null);
        } finally {
            // Restores the seed title for later tests, even if the wait failed.
            nav.put("title", old);
        }
    }
}
