/*
 * Robolectric end-to-end tests of writing a product review. Each test registers and logs in a new
 * member through the test server's HTTP routes, builds an order that has been received, walks from
 * the Mine tab to the review form, and then checks the result both in the app's screens and in the
 * server's store. The static helpers register, order, receivedOrder and post send the same
 * requests the app sends and are package-private so other tests can use them. post fails the test
 * on any non-zero answer code. writeReview saves the orders page, its waiting page and the form's
 * intent in fields, so a test must call it before passing the form's result back.
 */
package com.ixtetia.international;

import static com.ixtetia.international.HomeTabTest.failedLoadMoreThenAgain;
import static com.ixtetia.international.HomeTabTest.failedPull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ixtetia.international.ui.act.GoodDiscussActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyDiscussActivity;
import com.ixtetia.international.ui.act.MyOrderDetailActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.act.SendDiscussActivity;
import com.ixtetia.international.ui.fragment.NeedDiscussFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import shopserver.Account;
import shopserver.Orders;
import shopserver.Shopping;

public class ReviewTest extends ShopTestBase {

    /**
     * Name the received item shows on the form and in the waiting list. The tests order sku 1061,
     * whose comments page is opened with item id 106.
     */
    private static final String GOOD = "婴儿洗发沐浴露 500ml";
    /**
     * Bytes written into every picture put on the device. The first test reads each uploaded
     * picture back from the server and compares it byte for byte, so any change made during upload
     * fails it.
     */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOoq6sDAAKEAUGWG+6KAAAAAElFTkSuQmCC");

    /** The waiting-for-review page and the intent that opened the review from it. */
    private MyOrdersActivity orders;
    /**
     * Root view of the NeedDiscussFragment on the orders page. writeReview sets it, and later
     * waits search its visible texts.
     */
    private View waiting;
    /**
     * Intent the orders page started for a result. receiveResult must be given this same intent so
     * the page treats the answer as the reply to its own request.
     */
    private Intent writing;

    @Test
    public void reviewWithPicturesLeavesWaitingListAndShowsInMyReviewsAndGoodsComments() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        String phone = register(null);
        logIn(phone, SEED_PASSWORD);
        // Sku 1061 is ordered, paid, shipped and confirmed, so its item waits for a review.
        receivedOrder(main, 1061);
        SendDiscussActivity send = writeReview(main);
        assertTrue(visibleTexts(send.getWindow().getDecorView()).contains(GOOD));
        type(send, R.id.et_content, "洗完很清爽，宝宝喜欢");
        click(send, R.id.rb_good);
        // Ticking hide-name is why the good's comments later show the review under 匿名用户 instead of
        // the member.
        click(send, R.id.cb_hide_name);
        pickPhotos(send, "a.png", "b.png");
        // With two photos picked, the second image slot is shown and the third stays hidden.
        assertEquals(View.VISIBLE, send.findViewById(R.id.fl_img_2).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.fl_img_3).getVisibility());
        click(send, R.id.btn_send);
        // A successful send finishes the form, so isFinishing marks the moment the server has
        // saved the review.
        waitUntil("the review to be saved", send::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // The waiting list reloads empty and recommends goods; my reviews open.
        shadowOf(orders).receiveResult(writing, shadowOf(send).getResultCode(), null);
        // Both conditions are needed: the reviewed good must be gone, and the page's
        // recommendations (which include 保湿修护面霜) must be loaded.
        waitUntil("the waiting list to empty", () -> !visibleTexts(waiting).contains(GOOD) && visibleTexts(waiting).contains("保湿修护面霜"));
        ListView recommended = waiting.findViewById(R.id.list_view);
        // The position skips any header rows, so this clicks the first recommended item, which
        // must open good 101.
        recommended.performItemClick(null, recommended.getHeaderViewsCount(), 0);
        assertEquals(101L, shadowOf(orders).getNextStartedActivity().getLongExtra("goodid", 0));
        // The item click's intent was already taken off at the line above, so the next activity
        // the orders page started must be my reviews.
        MyDiscussActivity mine = follow(orders, MyDiscussActivity.class);
        // Fragment 1 of my reviews is the with-pictures tab; fragment 0, used in the third test,
        // is the all tab.
        View withPictures = mine.getSupportFragmentManager().getFragments().get(1).getView();
        waitUntil("my review under 有图", () -> visibleTexts(withPictures).contains("洗完很清爽，宝宝喜欢"));
        assertTrue(visibleTexts(withPictures).contains("好评"));
        assertEquals(View.VISIBLE, withPictures.findViewById(R.id.iv_img_2).getVisibility());

        // The stand-in keeps the pictures as uploaded; the good's comments show the review anonymously.
        JSONObject review = server.store.find("users", "mobile", phone).getJSONArray("comments").getJSONObject(0);
        // Each stored picture URL is fetched from the server and must match PHOTO exactly.
        for (Object url : review.getJSONArray("picUrls")) {
            try (InputStream in = new URL((String) url).openStream()) {
                assertArrayEquals(PHOTO, in.readAllBytes());
            }
        }
        // Opens the good's comments by item id, independent of the review flow above.
        Activity comments = startedActivity(new Intent(main, GoodDiscussActivity.class).putExtra("itemId", 106L));
        waitUntil("the review among the good's comments", () -> visibleTexts(comments.findViewById(R.id.view_pager)).contains("洗完很清爽，宝宝喜欢"));
        assertTrue(visibleTexts(comments.findViewById(R.id.view_pager)).contains("匿名用户"));
    }

    @Test
    public void reviewRefusedOnceKeepsItsPicturesOnceWhenSentAgain() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        String phone = register(null);
        logIn(phone, SEED_PASSWORD);
        // The order number is kept so the order can be found in the store and its status changed
        // below.
        String orderNo = receivedOrder(main, 1061);
        SendDiscussActivity send = writeReview(main);
        type(send, R.id.et_content, "好用");
        pickPhotos(send, "c.png");
        // The shop has not yet taken the receipt in: the picture goes up, the review is refused.
        JSONObject order = server.store.find("users", "mobile", phone).getJSONArray("orders").stream().map(JSONObject.class::cast)
                .filter(o -> orderNo.equals(o.getString("orderNo"))).findFirst().get();
        // Saves the received status so it can be put back after the refused send.
        int received = order.getIntValue("orderStatus");
        // Status 7 is what makes the server answer with the 该商品不能评价 refusal.
        order.put("orderStatus", 7);
        click(send, R.id.btn_send);
        waitUntil("the refusal", () -> ShadowToast.showedToast("该商品不能评价"));
        order.put("orderStatus", received);
        // Sends the same form again with the status restored. The picture was already uploaded
        // during the refused attempt.
        click(send, R.id.btn_send);
        waitUntil("the review to be saved", send::isFinishing);
        JSONObject review = server.store.find("users", "mobile", phone).getJSONArray("comments").getJSONObject(0);
        // Exactly one URL means the retry did not upload or attach the picture a second time.
        assertEquals(1, review.getJSONArray("picUrls").size());
    }

    @Test
    public void emptyReviewRefusedAndReviewWithoutPicturesOnlyUnderAll() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        logIn(register(null), SEED_PASSWORD);
        receivedOrder(main, 1061);
        SendDiscussActivity send = writeReview(main);

        // An empty review is refused locally. The toast is read without waiting and the form stays
        // open, so no request is involved.
        click(send, R.id.btn_send);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        type(send, R.id.et_content, "味道太冲");
        // The bad rating is what makes the saved review show 差评.
        click(send, R.id.rb_bad);
        click(send, R.id.btn_send);
        waitUntil("the review to be saved", send::isFinishing);
        shadowOf(orders).receiveResult(writing, shadowOf(send).getResultCode(), null);
        MyDiscussActivity mine = follow(orders, MyDiscussActivity.class);
        View all = mine.getSupportFragmentManager().getFragments().get(0).getView();
        View withPictures = mine.getSupportFragmentManager().getFragments().get(1).getView();
        waitUntil("my review under 全部", () -> visibleTexts(all).contains("味道太冲"));
        assertTrue(visibleTexts(all).contains("差评"));
        // A review without pictures appears under all but never under the with-pictures tab.
        assertFalse(visibleTexts(withPictures).contains("味道太冲"));
    }

    @Test
    public void waitingListKeepsItsItemsWhenARefreshOrLoadMoreFails() throws Exception {
        MainActivity main = launchTo(MainActivity.class);
        logIn(register(null), SEED_PASSWORD);
        // Eleven received orders give the waiting list more than one page of ten rows.
        for (int i = 0; i < 11; i++) {
            String orderNo = order(1061, null);
            Shopping.markPaid(server, orderNo);
            Orders.ship(server, orderNo);
            // Receipt is confirmed through the route rather than the detail screen, which leaves
            // each order received without opening a screen per order.
            post("doc/api/member/order/confirm.json", new JSONObject(Map.of("orderNo", orderNo)));
        }
        // Called only for the waiting page it records in the field; the form it opens is not used
        // here.
        writeReview(main);
        keepsRowsWhenRequestsFail(waiting, 11);
    }

    @Test
    public void goodsCommentsKeepTheirRowsWhenARefreshOrLoadMoreFails() {
        // The seed's comments for good 101 are shared with other tests, so the copies are appended
        // here and cut off again in finally.
        JSONArray comments = server.store.seed.getJSONObject("comments").getJSONArray("101");
        int before = comments.size();
        comments.addAll(eleven(comments.getJSONObject(1)));
        try {
            MainActivity main = launchTo(MainActivity.class);
            GoodDiscussActivity activity = (GoodDiscussActivity) startedActivity(new Intent(main, GoodDiscussActivity.class).putExtra("itemId", 101L));
            // The expected total is the seed's comments plus the eleven copies, read after they
            // were added.
            keepsRowsWhenRequestsFail(activity.getSupportFragmentManager().getFragments().get(0).getView(), comments.size());
        } finally {
            comments.subList(before, comments.size()).clear();
        }
    }

    @Test
    public void myReviewsKeepTheirRowsWhenARefreshOrLoadMoreFails() {
        MainActivity main = launchLoggedIn();
        // The seed user gets eleven comments cloned from seed comment 1 of good 101. They are
        // removed in finally so other tests see the user without them.
        seedUser().put("comments", eleven(server.store.seed.getJSONObject("comments").getJSONArray("101").getJSONObject(1)));
        try {
            MyDiscussActivity mine = (MyDiscussActivity) startedActivity(new Intent(main, MyDiscussActivity.class));
            keepsRowsWhenRequestsFail(mine.getSupportFragmentManager().getFragments().get(0).getView(), 11);
        } finally {
            seedUser().remove("comments");
        }
    }

    /** Eleven copies of the comment, 评论0 to 评论10, each older than the one before and than the seed's. */
    private static JSONArray eleven(JSONObject comment) {
        // For a source createTime T, copy 0 gets T-1000 and copy 10 gets T-1010, so every copy is
        // strictly older than the source and than the copy before it.
        JSONArray copies = new JSONArray();
        for (int i = 0; i < 11; i++) {
            // Each copy is a clone so that changing content and createTime never touches the seed
            // comment.
            JSONObject c = (JSONObject) comment.clone();
            c.put("content", "评论" + i);
            c.put("createTime", comment.getLongValue("createTime") - 1000 - i);
            copies.add(c);
        }
        return copies;
    }

    /** On the page of a list of all (more than ten) rows: a failed refresh keeps them; after a failed load-more the next brings the rest. */
    private static void keepsRowsWhenRequestsFail(View page, int all) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        BaseRecyclerAdapter<?> rows = (BaseRecyclerAdapter<?>) list.getAdapter();
        // The first page holds ten rows; because all is above ten, a second page must exist.
        waitUntil("the first page", () -> rows.getAdapterItemCount() == 10);
        // A refresh that fails must leave the ten rows already shown in place.
        failedPull(page);
        assertEquals(10, rows.getAdapterItemCount());
        // A failed load-more followed by a successful retry must bring the list up to all rows.
        failedLoadMoreThenAgain(list);
        waitUntil("the second page", () -> rows.getAdapterItemCount() == all);
    }

    /** Mine tab → 待评价 → 评价晒单 on the received item. */
    private SendDiscussActivity writeReview(MainActivity main) {
        // btn_four is the Mine tab; rel_need_evaluation opens the orders page on its
        // waiting-for-review list.
        click(main, R.id.btn_four);
        click(main, R.id.rel_need_evaluation);
        orders = (MyOrdersActivity) startedActivity(shadowOf(main).getNextStartedActivity());
        // The waiting fragment is found by its type, not by its index among the page's fragments.
        waiting = orders.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NeedDiscussFragment).findFirst().get().getView();
        waitUntil("the received item waiting for a review", () -> visibleTexts(waiting).contains(GOOD));
        // findViewById returns the first review button in the view tree, which is the received
        // item's row.
        waiting.findViewById(R.id.btn_send_discuss).performClick();
        // The form is started for a result; the intent is kept so the result can later be sent
        // back to the orders page.
        writing = shadowOf(orders).getNextStartedActivityForResult().intent;
        return (SendDiscussActivity) startedActivity(writing);
    }

    /** Puts the photos into the device's pictures, then picks them all in the image selector. */
    private static void pickPhotos(Activity from, String... names) throws Exception {
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The insert gives the new image's URI, and querying its DATA column gives the file
            // path the media store assigned.
            try (Cursor c = from.getContentResolver().query(from.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                // The pictures directory may not exist yet on the test device, so it is created
                // before the bytes are written.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(PHOTO);
                }
            }
        }
        // The add-pictures button starts the image selector for a result.
        click(from, R.id.iv_get_imgs);
        Intent picking = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity picker = startedActivity(picking);
        // The selector's layout is reached by position: the content root's child 0 is a header row
        // and child 1 is the grid of pictures.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        for (int i = 0; i < names.length; i++) {
            // Clicks grid positions 0 to n-1, which picks as many pictures as names were inserted.
            grid.performItemClick(null, i, i);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // Passes the selector's result to the form as the reply to its own request.
        shadowOf(from).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs the main looper so the form has handled the pictures before the caller checks its
        // image slots.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Shared with CouponSignTest: the stand-in's routes called as the app calls them.

    /**
     * Registers a new member through the stand-in's routes, as RegisterActivity does (sms code, then
     * reg.json with the password as the app encrypts it); answers the phone to log in with.
     */
    static String register(String inviteCode) throws IOException {
        // Builds an 11-digit number from nanoTime. For example, nanoTime 12345678901234 gives
        // 678901234, so the phone is 13678901234. Each call within a run gets a new member.
        String phone = "13" + String.format("%09d", System.nanoTime() % 1_000_000_000L);
        JSONObject data = new JSONObject();
        data.put("mobile", phone);
        data.put("type", "register");
        post("doc/api/user/sendSms.json", data);
        // The code the server generated for this phone is read back from it, just as the user
        // would type it from the SMS.
        data.put("smsCode", Account.lastCode(server, phone));
        // Reuses the seed user's stored pwd, which is already in the form the app sends, so the
        // new member logs in with SEED_PASSWORD.
        data.put("pwd", server.store.find("users", "mobile", SEED_PHONE).getString("pwd"));
        data.put("inviteCode", inviteCode);
        post("doc/api/user/reg.json", data);
        return phone;
    }

    /** The logged-in user orders one piece of the sku (with the coupon, if any) to a new default address; answers the order number. */
    static String order(long skuId, Long couponId) throws IOException {
        JSONObject address = new JSONObject();
        address.put("contactor", "王小海");
        address.put("mobile", SEED_PHONE);
        address.put("province", "上海市");
        address.put("city", "上海市");
        address.put("area", "浦东新区");
        address.put("address", "世纪大道100号");
        address.put("idnum", "11010519491231002X");
        address.put("isDefault", 1);
        // Every call saves a new default address, so the order submitted below is sent there.
        post("doc/api/member/address/save.json", address);
        JSONObject sku = new JSONObject();
        sku.put("skuId", skuId);
        sku.put("amount", 1);
        JSONObject data = new JSONObject();
        data.put("buySkus", new JSONArray(List.of(sku)));
        data.put("couponId", couponId);
        // A null couponId means the order is submitted without a coupon.
        return post("doc/api/member/order/submitOrder.json", data).getJSONObject("obj").getString("orderNo");
    }

    /** An order of the sku, paid and shipped by the shop, its receipt confirmed in the app's order detail. */
    static String receivedOrder(Activity from, long skuId) throws Exception {
        String orderNo = order(skuId, null);
        Shopping.markPaid(server, orderNo);
        Orders.ship(server, orderNo);
        // The detail screen for the order number confirms receipt just as a user would.
        Activity detail = startedActivity(new Intent(from, MyOrderDetailActivity.class).putExtra("orderno", orderNo));
        String confirm = from.getString(R.string.confirm_receipt);
        // The button shows confirm receipt only once the detail has loaded the shipped order, so
        // the click is not made early.
        waitUntil("the confirm button", () -> confirm.contentEquals(((TextView) detail.findViewById(R.id.btn_confirm)).getText()));
        click(detail, R.id.btn_confirm);
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout);
        // The last button in the dialog's button layout is the one that confirms.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        waitUntil("the receipt to be confirmed", () -> ShadowToast.showedToast("确认收货成功"));
        return orderNo;
    }

    /** Posts data (and the app's token) to the stand-in as AppBaseActivity.doPost does; the answer must be a success. */
    static JSONObject post(String path, JSONObject data) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The body is form-encoded: the JSON is URL-encoded under data, and the app's current
            // token is appended as it stands.
            out.write(("data=" + URLEncoder.encode(data.toJSONString(), "UTF-8") + "&token="
                    + InternationalApp.getInstance().getToken()).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Uses the server's msg as the failure message, so a refused request shows the
            // server's reason.
            assertEquals(answer.getString("msg"), 0, answer.getIntValue("code"));
            return answer;
        }
    }
}
