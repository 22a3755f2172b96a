/*
 * Robolectric tests of after-sale requests: applying for a return with pictures, listing and
 * withdrawing requests, paging the list, applying again after a refusal, and the form's refusals.
 * Orders are placed through the checkout endpoint, moved along with Shopping.markPaid and
 * Orders.ship, and requests are made through the refunds endpoint or answered with
 * Orders.checkReturn, so each test starts from a known state. Pictures answers MediaStore queries
 * with temporary files written by pickPictures, so the image selector lists exactly three
 * pictures.
 */
package com.ixtetia.international;

import static com.ixtetia.international.HomeTabTest.failedLoadMoreThenAgain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.ui.act.ApplyReturnGoodActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyOrderDetailActivity;
import com.ixtetia.international.ui.act.MyOrderReturnDetailActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.act.MyOrdersReturnActivity;
import com.qiyukf.unicorn.api.Unicorn;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import shopserver.Orders;
import shopserver.Shopping;

public class AfterSaleTest extends UserTestBase {

    /** The phone's pictures, as MediaStore lists them to the image selector. */
    public static class Pictures extends ContentProvider {
        /**
         * Filled by pickPictures before the provider is registered; query returns one row per
         * entry in this order.
         */
        static final String[] PATHS = new String[3];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its selection or order, gets a cursor with only the DATA
            // column, holding the file paths.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * Writes are not supported: getType and insert return null, delete and update report no
         * rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void appliesWithPicturesFromTheOrder() throws IOException {
        MainActivity main = mineTab();
        // Order of sku 1021 twice and 1071 once, paid and shipped, the state the return form
        // starts from.
        String orderNo = shipped(1021, 2, 1071, 1);
        MyOrderDetailActivity detail = openDetail(main, orderNo);
        // On a shipped order's detail, btn_cancel opens the return form.
        click(detail, R.id.btn_cancel);
        ApplyReturnGoodActivity apply = (ApplyReturnGoodActivity) startedActivity(shadowOf(detail).getNextStartedActivity());
        // This choice is the one the request detail later shows as 仅退款.
        click(apply, R.id.rb_tuikuan);
        ListView items = apply.findViewById(R.id.mylistview);
        assertEquals(2, items.getChildCount());
        // Only the first line is ticked, so the second product must not appear in the request.
        tap(items.getChildAt(0).findViewById(R.id.cb_chosed));
        type(apply, R.id.et_content, "面膜破损");

        // Two of the phone's pictures picked, the second previewed, the first removed again.
        pickPictures(apply, 2);
        // Two picked pictures fill slots 1 and 2 and leave slot 3 hidden.
        assertTrue(apply.findViewById(R.id.fl_img_2).isShown());
        assertFalse(apply.findViewById(R.id.fl_img_3).isShown());
        click(apply, R.id.iv_img_2);
        Activity local = startedActivity(shadowOf(apply).getNextStartedActivity());
        // The local preview receives the second file's path as respath.
        assertEquals(Pictures.PATHS[1], local.getIntent().getStringExtra("respath"));
        assertNotNull(((ImageView) local.findViewById(R.id.image)).getDrawable());
        // Removing the first picture moves the second into slot 1, leaving slot 2 hidden.
        click(apply, R.id.iv_delete_1);
        assertFalse(apply.findViewById(R.id.fl_img_2).isShown());

        click(apply, R.id.btn_submit);
        waitUntil("the request sent", apply::isFinishing);
        // The form's result makes the order detail open the new request.
        returnResult(detail, apply);
        MyOrderReturnDetailActivity request = (MyOrderReturnDetailActivity) startedActivity(shadowOf(detail).getNextStartedActivity());
        waitUntil("the request's detail", () -> visibleTexts(request.getWindow().getDecorView()).contains("面膜破损"));
        String shown = visibleTexts(request.getWindow().getDecorView());
        for (String part : new String[]{"退单申请已提交", "玻尿酸补水面膜 10片", "仅退款", "已发货", "退款金额\n￥ 89.00", "撤销申请"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        // The unticked second line must be absent.
        assertFalse(shown, shown.contains("复合维生素"));
        assertTrue(request.findViewById(R.id.fl_img_1).isShown());
        assertFalse(request.findViewById(R.id.fl_img_2).isShown());
        // The one picture kept went up to the shop.
        String picture = user.getJSONArray("returns").getJSONObject(0).getJSONArray("picUrls").getString(0);
        assertTrue(picture, picture.startsWith(server.baseUrl() + "upload/"));
        click(request, R.id.iv_img_1);
        Activity remote = startedActivity(shadowOf(request).getNextStartedActivity());
        assertEquals(picture, remote.getIntent().getStringExtra("url"));
        // Waits until the loading view hides, when the picture has been fetched.
        waitUntil("the picture loaded", () -> !remote.findViewById(R.id.loading).isShown());
        // The 1x1 picture sent, not the 48x48 failure picture.
        assertEquals(1, ((BitmapDrawable) ((ImageView) remote.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void listsRequestsWithStatesAndCancelsOne() {
        MainActivity main = mineTab();
        String refunded = shipped(1091, 1), pending = shipped(1021, 2);
        // Request type 2 for one unit of 1091, then answered so the list shows it as 退款完成.
        apply(refunded, 2, 1091, 1);
        Orders.checkReturn(server, refunded, 7, "");
        // Request type 1 for both units of 1021, left unanswered.
        apply(pending, 1, 1021, 2);
        click(main, R.id.btn_need_back);
        MyOrdersReturnActivity requests = follow(main, MyOrdersReturnActivity.class);
        RecyclerView list = requests.findViewById(R.id.recycler_view);
        waitUntil("the requests", () -> list.getChildCount() == 2);
        String shown = visibleTexts(list);
        // (?s) lets .* span lines; the later request is listed first, each with its state, type
        // and amount.
        assertTrue(shown, shown.matches("(?s).*" + pending + "\n退单申请已提交\n.*\n退货退款\n退款金额：¥\n178.00\n.*"
                + refunded + "\n退款完成\n.*\n仅退款\n退款金额：¥\n59.00\n"));
        // Cleared so the assertion proves this click set lastSource.
        Unicorn.lastSource = null;
        click(requests, R.id.iv_contact_kf);
        assertEquals("海外购客服", Unicorn.lastSource.title);

        click(requests, R.id.img_return_html);
        waitUntil("the return policy", () -> shadowOf(requests).peekNextStartedActivity() != null);
        assertTrue(shadowOf(requests).getNextStartedActivity().getStringExtra("link").endsWith("return-policy"));

        // A failed refresh keeps the requests usable.
        server.down = true;
        ((XRefreshView) requests.findViewById(R.id.xrefreshview)).startRefresh();
        waitUntil("the refresh to fail", () -> ShadowToast.showedToast("连接服务器失败，请检查您的网络"));
        // Turned back on before the tap so the request detail can load.
        server.down = false;
        tap(list.getChildAt(0));
        MyOrderReturnDetailActivity detail = (MyOrderReturnDetailActivity) startedActivity(shadowOf(requests).getNextStartedActivity());
        // 撤销申请 on the action button means the request can still be withdrawn.
        waitUntil("the request", () -> "撤销申请".contentEquals(((TextView) detail.findViewById(R.id.btn_apply_action)).getText()));
        click(detail, R.id.btn_apply_action);
        // tv_yes is the confirm dialog's accept button.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes));
        waitUntil("the cancel", () -> "重新申请".contentEquals(((TextView) detail.findViewById(R.id.btn_apply_action)).getText()));
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("退单已取消"));
        // Going back passes the detail's result, which makes the list refresh and show the
        // withdrawn state.
        detail.onBackPressed();
        returnResult(requests, detail);
        waitUntil("the list refreshed", () -> visibleTexts(list).contains("退单已取消"));
    }

    @Test
    public void requestsPageOnAfterAFailedPage() {
        MainActivity main = mineTab();
        // Eleven orders with one request each; the adapter counts 11 items first and 12 after a
        // failed load-more is repeated.
        for (int i = 0; i < 11; i++) {
            apply(shipped(1021, 1), 1, 1021, 1);
        }
        click(main, R.id.btn_need_back);
        RecyclerView list = follow(main, MyOrdersReturnActivity.class).findViewById(R.id.recycler_view);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 11);
        failedLoadMoreThenAgain(list);
        waitUntil("the last request", () -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void refusedRequestIsMadeAgainFromTheOrders() {
        MainActivity main = mineTab();
        String orderNo = shipped(1021, 2);
        apply(orderNo, 1, 1021, 2);
        // This answer leaves the request shown as 退单被拒绝 with the given note.
        Orders.checkReturn(server, orderNo, -1, "请上传破损照片");
        click(main, R.id.rl_all_orders);
        MyOrdersActivity orders = follow(main, MyOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        waitUntil("the order", () -> visibleTexts(list).contains(orderNo));
        View item = list.getChildAt(0).findViewById(R.id.tv_return_status);
        assertEquals("退单被拒绝", ((TextView) item).getText().toString());
        tap(item);
        MyOrderReturnDetailActivity detail = (MyOrderReturnDetailActivity) startedActivity(shadowOf(orders).getNextStartedActivity());
        waitUntil("the refusal", () -> visibleTexts(detail.getWindow().getDecorView()).contains("请上传破损照片"));
        click(detail, R.id.btn_apply_action);
        ApplyReturnGoodActivity apply = (ApplyReturnGoodActivity) startedActivity(shadowOf(detail).getNextStartedActivity());
        // Ticks the first order line of the new form.
        tap(((ListView) apply.findViewById(R.id.mylistview)).getChildAt(0).findViewById(R.id.cb_chosed));
        type(apply, R.id.et_content, "已补充说明");
        click(apply, R.id.btn_submit);
        waitUntil("the request sent", apply::isFinishing);
        returnResult(detail, apply);
        // After applying again, the refused request's detail closes itself.
        assertTrue(detail.isFinishing());
        JSONObject request = user.getJSONArray("returns").getJSONObject(0);
        assertEquals("已补充说明", request.getString("reason"));
        assertEquals(1, request.getIntValue("returnStatus"));
        // The new application replaces the refused one: still one entry, with the new reason and
        // returnStatus 1.
        assertEquals(1, user.getJSONArray("returns").size());
    }

    @Test
    public void refusesIncompleteRequests() throws IOException {
        MainActivity main = mineTab();
        String orderNo = shipped(1021, 2);
        MyOrderDetailActivity detail = openDetail(main, orderNo);
        click(detail, R.id.btn_cancel);
        ApplyReturnGoodActivity apply = (ApplyReturnGoodActivity) startedActivity(shadowOf(detail).getNextStartedActivity());
        View row = ((ListView) apply.findViewById(R.id.mylistview)).getChildAt(0);
        pickPictures(apply, 1);
        // Each refusal comes after the picture went up, and leaves the form usable; the last is the shop's.
        String[][] steps = {{"", "1", "请选择要退的商品"}, {"", "1", "退货原因不能为空"}, {"不想要了", "0", "退货数量不能少于1件"},
                {"不想要了", "3", "售后数量有误"}};
        for (String[] step : steps) {
            if (step[2].equals("退货原因不能为空")) {
                tap(row.findViewById(R.id.cb_chosed));
            }
            type(apply, R.id.et_content, step[0]);
            ((TextView) row.findViewById(R.id.et_num)).setText(step[1]);
            // Clearing toasts lets the wait see only this submit's toast, even when the text
            // repeats.
            ShadowToast.reset();
            click(apply, R.id.btn_submit);
            waitUntil(step[2], () -> step[2].equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog must be gone after each refusal.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertFalse(apply.isFinishing());
        // returns may be absent or empty, since no request went through.
        assertTrue(user.getJSONArray("returns") == null || user.getJSONArray("returns").isEmpty());
        // With the picture taken out, the request goes without the one uploaded before.
        click(apply, R.id.iv_delete_1);
        ((TextView) row.findViewById(R.id.et_num)).setText("1");
        click(apply, R.id.btn_submit);
        waitUntil("the request sent", apply::isFinishing);
        assertTrue(user.getJSONArray("returns").getJSONObject(0).getJSONArray("picUrls").isEmpty());
    }

    /** Picks the first count of the phone's pictures in the image selector that the form opens. */
    private static void pickPictures(ApplyReturnGoodActivity apply, int count) throws IOException {
        // The same decoded bytes go into each of three temporary .png files whose paths fill
        // Pictures.PATHS.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4c+YMAATMAmU5mmUsAAAAAElFTkSuQmCC");
        for (int i = 0; i < 3; i++) {
            File file = File.createTempFile("picture", ".png");
            Files.write(file.toPath(), png);
            Pictures.PATHS[i] = file.getPath();
        }
        // Registers Pictures under MediaStore's authority, so the selector's image query reaches
        // it.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
        click(apply, R.id.ll_add_img);
        ImageSelectorActivity selector = (ImageSelectorActivity) startedActivity(shadowOf(apply).getNextStartedActivity());
        // Views are found by position: child 1 of the root is the grid, and child 1 of child 0 is
        // the button that returns the picks.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        waitUntil("the pictures", () -> grid.getChildCount() == 3);
        for (int i = 0; i < count; i++) {
            // Clicks the first count cells in order, so picture i maps to PATHS[i].
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        tap(((ViewGroup) root.getChildAt(0)).getChildAt(1));
        // The selector's result carries the picked paths back to the form.
        returnResult(apply, selector);
    }

    /** Applies for the order's skus (id, quantity, …) as the app does. */
    private static void apply(String orderNo, int returnType, long... skus) {
        List<Map<String, Long>> list = new ArrayList<>();
        // skus alternate id and quantity, so (1021, 2) becomes one map of skuId 1021 and quantity
        // 2; an odd count throws at skus[i + 1].
        for (int i = 0; i < skus.length; i += 2) {
            list.add(Map.of("skuId", skus[i], "quantity", skus[i + 1]));
        }
        JSONObject answer = post("doc/api/member/order/refunds.json",
                Map.of("orderNo", orderNo, "returnType", returnType, "reason", "尺寸不合适", "skuList", list));
        // Code 0 is success; otherwise the answer's JSON is the failure message.
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
    }

    private static MyOrderDetailActivity openDetail(MainActivity main, String orderNo) {
        click(main, R.id.rl_all_orders);
        MyOrdersActivity orders = follow(main, MyOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // Waits until the list shows orderNo, then taps the first row, so the order must be the
        // newest.
        waitUntil("the order", () -> list.getChildCount() > 0 && visibleTexts(list).contains(orderNo));
        tap(list.getChildAt(0));
        MyOrderDetailActivity detail = (MyOrderDetailActivity) startedActivity(shadowOf(orders).getNextStartedActivity());
        // Waits for the detail to show the order number before returning it.
        waitUntil("the detail", () -> visibleTexts(detail.getWindow().getDecorView()).contains(orderNo));
        return detail;
    }

    /** An order of the skus (id, amount, …) made as the app's checkout does, paid and shipped. */
    private static String shipped(long... skus) {
        List<Map<String, Long>> buy = new ArrayList<>();
        for (int i = 0; i < skus.length; i += 2) {
            // Same pairing as apply, but with the checkout's amount key.
            buy.add(Map.of("skuId", skus[i], "amount", skus[i + 1]));
        }
        JSONObject answer = post("doc/api/member/order/submitOrder.json", Map.of("buySkus", buy));
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
        String orderNo = answer.getJSONObject("obj").getString("orderNo");
        // Payment then shipping, so the order reaches the state after-sale requests start from.
        Shopping.markPaid(server, orderNo);
        Orders.ship(server, orderNo);
        return orderNo;
    }
}
