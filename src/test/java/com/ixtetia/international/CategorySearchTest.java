/*
 * Checks the category tab, a category's goods list and the search screen against expectations
 * computed from the server's own store. goods and price derive the expected names and order from
 * the store's goods and skus arrays. waitForList polls until the screen finishes refreshing and
 * shows exactly those names. server.down makes requests fail for the cases where a reload or
 * load-more must keep its state. Helpers from HomeTabTest add goods temporarily and read the cart.
 */
package com.ixtetia.international;

import static com.ixtetia.international.HomeTabTest.addGoods;
import static com.ixtetia.international.HomeTabTest.cart;
import static com.ixtetia.international.HomeTabTest.cartAmount;
import static com.ixtetia.international.HomeTabTest.scrollToEnd;
import static com.ixtetia.international.HomeTabTest.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtetia.international.bean.HistorySearch;
import com.ixtetia.international.ui.act.GoodTypeDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** Issue 7: the category tab, a category's goods list with its sorting, and search with history. */
public class CategorySearchTest extends ShopTestBase {

    /**
     * Names are read from the tv_good_name of each laid-out row in recycler_view.
     */
    private static List<String> names(Activity activity) {
        return textsOf(activity.findViewById(R.id.recycler_view), R.id.tv_good_name);
    }

    /** Waits until the list has come back from the stand-in and shows these goods in this order. */
    private static void waitForList(Activity activity, String what, List<String> expected) {
        // Both conditions are needed: a list whose names already match, but which still shows the
        // refreshing text, has not given its final answer yet.
        waitUntil(what, () -> !visibleTexts(activity.findViewById(R.id.xrefreshview)).contains("正在刷新")
                && names(activity).equals(expected));
    }

    /** The stand-in's goods of the leaf category (or with the word in the name), ordered by key. */
    private static List<String> goods(long catId, String word, Comparator<JSONObject> key) {
        // With a null word the goods are filtered by catId, and catId is ignored otherwise, which
        // is why searches pass 0. The sort comes from key.
        return server.store.array("goods").stream().map(JSONObject.class::cast)
                .filter(g -> word == null ? g.getLongValue("catId") == catId : g.getString("name").contains(word))
                .sorted(key).map(g -> g.getString("name")).collect(Collectors.toList());
    }

    private static Comparator<JSONObject> by(String field) {
        // Sorts descending; a missing field reads as 0, so such goods sort last. Stream sorting
        // keeps store order for ties.
        return Comparator.comparingLong((JSONObject g) -> g.getLongValue(field)).reversed();
    }

    /** The lowest sku price of the goods, the price the lists show. */
    private static long price(JSONObject g) {
        // Takes the lowest sellPrice among the goods' skus; goods without skus price at 0 and sort
        // as cheapest.
        return server.store.array("skus").stream().map(JSONObject.class::cast)
                .filter(k -> k.getLongValue("itemId") == g.getLongValue("id")).mapToLong(k -> k.getLongValue("sellPrice")).min().orElse(0);
    }

    /** From the main screen: the category tab, the big category at row, then the small one named small. */
    private static GoodTypeDetailActivity openCategory(MainActivity main, int row, String small) {
        // The big category at row is clicked using row as both position and id. The main looper is
        // then idled so the small-category list is rebuilt before its name is tapped.
        click(main, R.id.btn_second);
        ListView big = main.findViewById(R.id.type_list);
        waitUntil("the categories", () -> big.getChildCount() > row);
        big.performItemClick(big.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        tapText(main.findViewById(R.id.ll_type_small_list), small);
        // The small category's goods open as a new activity, taken from the main screen's next
        // started intent.
        return (GoodTypeDetailActivity) startedActivity(shadowOf(main).getNextStartedActivity());
    }

    private static SearchActivity openSearch(MainActivity main) {
        click(main, R.id.tv_search);
        SearchActivity search = (SearchActivity) startedActivity(shadowOf(main).getNextStartedActivity());
        // The user taps into the keyword field.
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_keyword));
        return search;
    }

    @Test
    public void categoryTabOpensTheChosenSmallCategory() {
        MainActivity main = launchTo(MainActivity.class);
        click(main, R.id.btn_second);
        ListView big = main.findViewById(R.id.type_list);
        // Root categories are those with parentId 0; the big list must show exactly these, in
        // store order.
        List<JSONObject> roots = server.store.array("categories").stream().map(JSONObject.class::cast)
                .filter(c -> c.getLongValue("parentId") == 0).collect(Collectors.toList());
        waitUntil("the categories", () -> big.getChildCount() == roots.size());
        assertEquals(roots.stream().map(c -> c.getString("name")).collect(Collectors.toList()), textsOf(big, R.id.txt));
        // The first is chosen: its children as titles, each over its own children.
        assertEquals("护肤\n面霜\n面膜\n彩妆\n口红\n", visibleTexts(main.findViewById(R.id.ll_type_small_list)));
        // Choosing row 1 replaces the small list with that category's titles and children.
        big.performItemClick(big.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("奶粉辅食\n奶粉\n洗护用品\n婴儿洗护\n", visibleTexts(main.findViewById(R.id.ll_type_small_list)));
        tapText(main.findViewById(R.id.ll_type_small_list), "奶粉");
        Activity detail = startedActivity(shadowOf(main).getNextStartedActivity());
        assertEquals("奶粉", text(detail, R.id.title));
        // Opens sorted by favoriteNum, descending.
        List<String> expected = goods(211, null, by("favoriteNum"));
        waitForList(detail, "the category's goods", expected);
    }

    @Test
    public void sortTabsOrderTheCategorysGoods() {
        GoodTypeDetailActivity detail = openCategory(launchTo(MainActivity.class), 1, "奶粉");
        waitForList(detail, "by popularity", goods(211, null, by("favoriteNum")));
        // A reload that fails keeps the goods shown, and a tap opens the one tapped.
        server.down = true;
        click(detail, R.id.ll_sel_num);
        waitForList(detail, "the goods kept", goods(211, null, by("favoriteNum")));
        String first = names(detail).get(0);
        tapText(detail.findViewById(R.id.recycler_view), first);
        assertEquals(server.store.find("goods", "name", first).getLongValue("id"), shadowOf(detail).getNextStartedActivity().getLongExtra("goodid", 0));
        server.down = false;
        click(detail, R.id.ll_sel_num);
        waitForList(detail, "by sales", goods(211, null, by("sellNum")));
        click(detail, R.id.ll_new_cp);
        waitForList(detail, "newest first", goods(211, null, by("createTime")));
        TextView priceTab = detail.findViewById(R.id.tv_price);
        Comparator<JSONObject> cheapest = Comparator.comparingLong(CategorySearchTest::price);
        // The first tap on price sorts dearest first with sort_down as the right-hand drawable
        // (index 2); the second tap gives cheapest first with sort_up.
        click(detail, R.id.ll_price);
        waitForList(detail, "dearest first", goods(211, null, cheapest.reversed()));
        assertEquals(R.mipmap.sort_down, shadowOf(priceTab.getCompoundDrawables()[2]).getCreatedFromResId());
        click(detail, R.id.ll_price);
        waitForList(detail, "cheapest first", goods(211, null, cheapest));
        assertEquals(R.mipmap.sort_up, shadowOf(priceTab.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void categoryGoodsPageToTheLastPage() {
        // addGoods returns the Runnable that removes the goods it added; finally runs it so other
        // tests see the original store.
        Runnable remove = addGoods(411, 11);
        try {
            GoodTypeDetailActivity detail = openCategory(launchTo(MainActivity.class), 3, "坚果");
            RecyclerView list = detail.findViewById(R.id.recycler_view);
            int all = goods(411, null, by("id")).size();
            // A page holds 10 goods; the adapter counts one item more than the goods it shows.
            waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10 + 1);
            // The first load-more fails: the next one asks for the same page.
            server.down = true;
            scrollToEnd(list);
            // The failed load-more leaves the footer asking to pull up again. The next load-more
            // must ask for the same page, so the count reaches exactly all + 1.
            waitUntil("the failed load-more", () -> withText(list, "上拉加载更多") != null);
            server.down = false;
            // Scrolling back and then down again reaches the end once more and starts the next
            // load-more.
            list.scrollBy(0, -200);
            list.scrollBy(0, 200);
            waitUntil("the second page", () -> list.getAdapter().getItemCount() == all + 1);
            scrollToEnd(list);
            assertNotNull(withText(list, "没有更多了"));
        } finally {
            remove.run();
        }
    }

    @Test
    public void addToCartFromCategoryGoodsShowsTheCartCount() {
        MainActivity main = launchLoggedIn();
        GoodTypeDetailActivity detail = openCategory(main, 1, "奶粉");
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        waitUntil("the goods", () -> list.getAdapter().getItemCount() > 1);
        // cartAmount reads the amount of sku 1041 in the server's cart.
        int amount = cartAmount(1041);
        list.getChildAt(0).findViewById(R.id.iv_add2cart).performClick();
        TextView badge = detail.findViewById(R.id.tv_shopping_car_count);
        // The badge shows cart().size(), the number of lines, not the summed amounts.
        waitUntil("the cart count", () -> cartAmount(1041) == amount + 1
                && String.valueOf(cart().size()).equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void searchListsMatchesAndKeepsHistory() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        SearchActivity search = openSearch(main);
        type(search, R.id.et_keyword, "奶粉");
        click(search, R.id.iv_search);
        // The search filters by word, so catId 0 is ignored; results start sorted by favoriteNum.
        waitForList(search, "the matches", goods(0, "奶粉", by("favoriteNum")));
        Comparator<JSONObject> cheapest = Comparator.comparingLong(CategorySearchTest::price);
        click(search, R.id.ll_price);
        waitForList(search, "dearest first", goods(0, "奶粉", cheapest.reversed()));
        click(search, R.id.ll_price);
        waitForList(search, "cheapest first", goods(0, "奶粉", cheapest));
        // Finishing this screen means the next openSearch builds a new one, which reads its
        // history chips back.
        search.finish();
        // Searched again from the history the next search screen shows; then the history cleared.
        SearchActivity again = openSearch(main);
        ViewGroup history = again.findViewById(R.id.fluid_layout);
        // The keyword searched above is the first history chip, and tapping it runs the same
        // search again.
        assertEquals("奶粉", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        waitForList(again, "the matches again", goods(0, "奶粉", by("favoriteNum")));
        click(again, R.id.iv_delete);
        assertEquals(0, history.getChildCount());
        // Clearing also empties the HistorySearch table: findFirst finds no row.
        assertEquals(null, x.getDb(InternationalApp.getInstance().getDaoConfig()).selector(HistorySearch.class).findFirst());
    }

    @Test
    public void searchAgainWithEnterPagesItsMatches() {
        Runnable remove = addGoods(411, 11);
        try {
            SearchActivity search = openSearch(launchTo(MainActivity.class));
            RecyclerView list = search.findViewById(R.id.recycler_view);
            type(search, R.id.et_keyword, "测试商品");
            click(search, R.id.iv_search);
            for (int round = 0; round < 2; round++) {
                if (round == 1) {
                    // Then searched again with the enter key.
                    search.findViewById(R.id.et_keyword).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                }
                // Round 0 ends with 12 items, so in round 1 waiting for 10 + 1 proves the Enter
                // search started again from the first page.
                waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10 + 1);
                // Scrolling far up and back down reaches the list's end and starts the load-more
                // for the 11th match.
                list.scrollBy(0, -5000);
                list.scrollBy(0, 5000);
                waitUntil("the second page", () -> list.getAdapter().getItemCount() == 11 + 1);
            }
        } finally {
            remove.run();
        }
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchShowsTheHistoryView() throws Exception {
        SearchActivity search = openSearch(launchTo(MainActivity.class));
        click(search, R.id.iv_search);
        // An empty keyword is refused with toast_67, both from the search icon and from the
        // ll_renqi sort tab.
        assertEquals(search.getString(R.string.toast_67), ShadowToast.getTextOfLatestToast());
        click(search, R.id.ll_renqi);
        assertEquals(search.getString(R.string.toast_67), ShadowToast.getTextOfLatestToast());
        // The refused searches must not have stored an empty word in the history table.
        assertEquals(0, x.getDb(InternationalApp.getInstance().getDaoConfig()).selector(HistorySearch.class).where("word", "=", "").count());
        type(search, R.id.et_keyword, "没有这种商品");
        click(search, R.id.iv_search);
        // List.of() expects no names at all once the refresh has ended.
        waitForList(search, "no matches", List.of());
        assertEquals(View.GONE, search.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rel_shopping_car).getVisibility());
        assertTrue(visibleTexts(search.findViewById(R.id.xrefreshview)).contains("历史搜索"));
    }
}
