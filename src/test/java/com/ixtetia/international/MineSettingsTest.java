/*
 * Drives the member tab and the settings screen against the test shop server. Each test seeds or
 * logs in a member through the AccountTest helpers, launches MainActivity, clicks views and waits
 * for asynchronous answers before it asserts on text, toasts and started intents. The JSON that
 * member() returns is read and written by the server, as the assertions on it show. So the tests
 * read changes made through the app back from it and compare it with InternationalApp's cached
 * user info, which proves both sides agree.
 */
package com.ixtetia.international;

import static com.ixtetia.international.AccountTest.PWD;
import static com.ixtetia.international.AccountTest.member;
import static com.ixtetia.international.AccountTest.next;
import static com.ixtetia.international.AccountTest.settings;
import static com.ixtetia.international.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtetia.international.ui.act.AddressManagerActivity;
import com.ixtetia.international.ui.act.LoginActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.ModifyNickActivity;
import com.ixtetia.international.ui.act.MyCollectActivity;
import com.ixtetia.international.ui.act.MyDiscussActivity;
import com.ixtetia.international.ui.act.MyInviteCodeActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.act.MyOrdersReturnActivity;
import com.ixtetia.international.ui.act.NotificationActivity;
import com.ixtetia.international.ui.act.SettingActivity;
import com.ixtetia.international.ui.act.WebActivity;
import com.ixtetia.international.ui.act.YouhqActivity;
import com.qiyukf.unicorn.api.Unicorn;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class MineSettingsTest extends ShopTestBase {

    @Test
    public void mineTabShowsProfileOrderCountsAndUnreadMark() {
        JSONObject user = member("13900002001");
        JSONArray orders = new JSONArray();
        // The statuses give two 1s, one 3, one 7, three 15s and one 31. The tab's four counters
        // are asserted as 2, 1, 1 and 3, so the order with status 31 is counted in none of them.
        for (int status : new int[]{1, 1, 3, 7, 15, 15, 15, 31}) {
            JSONObject order = new JSONObject();
            // Each number is taken from the array size before the add, so the orders are M0 to M7
            // and all distinct.
            order.put("orderNo", "M" + orders.size());
            order.put("orderStatus", status);
            orders.add(order);
        }
        user.put("orders", orders);
        MainActivity main = launchTo(MainActivity.class);
        logIn("13900002001", PWD);
        click(main, R.id.btn_four);
        // The evaluation counter shows once the counts have arrived, so the other fields are read
        // only after this wait.
        waitUntil("the order counts", () -> main.findViewById(R.id.tv_count_evaluation).getVisibility() == View.VISIBLE);
        assertEquals("会员2001", text(main, R.id.tv_user_name));
        assertEquals("2", text(main, R.id.tv_status_num_1));
        assertEquals("1", text(main, R.id.tv_status_num_2));
        assertEquals("1", text(main, R.id.tv_status_num_3));
        assertEquals("3", text(main, R.id.tv_count_evaluation));
        assertEquals("1.0.0", text(main, R.id.tv_version_name));
        // The shop's messages are unread by a new member (a request of its own).
        waitUntil("the unread mark", () -> main.findViewById(R.id.img_msg_unread).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity main = launchTo(MainActivity.class);
        click(main, R.id.btn_four);
        // Before login the name field shows the register/login prompt, and tapping the avatar only
        // toasts and routes to LoginActivity. After login, the same avatar opens SettingActivity
        // in the table below.
        assertEquals(main.getString(R.string.register_login), text(main, R.id.tv_user_name));
        click(main, R.id.iv_user_header);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(main, LoginActivity.class);
        click(main, R.id.rl_about_us);
        // The about page is started only after an asynchronous step, so the test waits for a
        // started intent before it checks that the link is built on the server's base URL.
        waitUntil("the about page", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "page/about", next(main, WebActivity.class).getIntent().getStringExtra("link"));

        logIn(SEED_PHONE, SEED_PASSWORD);
        // Each row holds a view id, the activity it must start and the expected int extra "type".
        // A value of -1 is getIntExtra's default and so means no type is sent. The invite code row
        // also expects 4, the same as the evaluation entry.
        Object[][] rows = {{R.id.rl_all_orders, MyOrdersActivity.class, 0}, {R.id.btn_need_pay, MyOrdersActivity.class, 1},
                {R.id.btn_need_send, MyOrdersActivity.class, 2}, {R.id.btn_need_receive, MyOrdersActivity.class, 3},
                {R.id.rel_need_evaluation, MyOrdersActivity.class, 4}, {R.id.btn_need_back, MyOrdersReturnActivity.class, -1},
                {R.id.rl_youhq, YouhqActivity.class, -1}, {R.id.rl_my_collect, MyCollectActivity.class, -1},
                {R.id.rl_my_discuss, MyDiscussActivity.class, -1}, {R.id.rl_address_manager, AddressManagerActivity.class, -1},
                {R.id.rl_yaoqing, MyInviteCodeActivity.class, 4}, {R.id.iv_notify, NotificationActivity.class, -1},
                {R.id.iv_setting, SettingActivity.class, -1}, {R.id.iv_user_header, SettingActivity.class, -1}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass checks
            // only the intent its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            assertEquals(row[2], intent.getIntExtra("type", -1));
        }
        // Clearing lastSource first makes the title check prove that this click, not an earlier
        // one, opened customer service.
        Unicorn.lastSource = null;
        click(main, R.id.rl_kf);
        assertEquals(main.getString(R.string.hbg_customer_service), Unicorn.lastSource.title);
    }

    @Test
    public void avatarIsPickedUploadedAndSaved() throws Exception {
        JSONObject user = member("13900002002");
        MainActivity main = launchTo(MainActivity.class);
        logIn("13900002002", PWD);
        SettingActivity setting = settings(main);
        // Refused storage or camera: no picture can be chosen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(setting, R.id.ll_modify_head);
        // The permissions the activity really requested are fed back as its result, first denied
        // and then granted. The denial must give the refusal toast. The grant goes on to the image
        // selector checked below.
        String[] asked = shadowOf(setting).getLastRequestedPermission().requestedPermissions;
        setting.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(setting.getString(R.string.permission_refused_01), ShadowToast.getTextOfLatestToast());
        setting.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        // A picture taken on the device: MediaStore lists it, its file holds it.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        android.net.Uri uri = setting.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picture;
        try (android.database.Cursor c = setting.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToNext();
            picture = new File(c.getString(0));
        }
        // These are the bytes written to the picture file. The same bytes must later come back
        // from the uploaded avatar's URL.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGNQaDgARAwQCgAkDgWBfAdHdAAAAABJRU5ErkJggg==");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), png);
        ImageSelectorActivity selector = next(setting, ImageSelectorActivity.class);
        // The grid is found by position, as the second child of the content view's first child, so
        // a change to the selector's layout breaks this lookup.
        GridView grid = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Position 0 is the only image listed, and clicking it makes the selector set its result.
        grid.performItemClick(null, 0, 0);
        // The selector's result code and intent are handed to SettingActivity as if the selector
        // had returned, which starts the upload.
        shadowOf(setting).receiveResult(new Intent(setting, ImageSelectorActivity.class), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        toast(setting.getString(R.string.toast_71));
        String avatar = user.getString("avatar");
        assertEquals(avatar, InternationalApp.getInstance().getUserInfo().getAvatar());
        // The avatar must lie under the server's upload path and serve exactly the PNG bytes,
        // which shows the file itself was uploaded and not just a path.
        assertTrue(avatar.startsWith(server.baseUrl() + "upload/"));
        try (java.io.InputStream in = new java.net.URL(avatar).openStream()) {
            assertTrue(java.util.Arrays.equals(png, in.readAllBytes()));
        }
    }

    @Test
    public void nicknameAndGenderAreSaved() {
        JSONObject user = member("13900002003");
        MainActivity main = launchTo(MainActivity.class);
        logIn("13900002003", PWD);
        SettingActivity setting = settings(main);
        assertEquals("会员2003", text(setting, R.id.tv_nickname));
        assertEquals("13900002003", text(setting, R.id.tv_account));
        // Choosing male is saved at once, with no save button. Both the server record and the
        // cached user must hold sex "0".
        click(setting, R.id.rb_male);
        toast(setting.getString(R.string.toast_72));
        assertEquals("0", user.getString("sex"));
        assertEquals("0", InternationalApp.getInstance().getUserInfo().getSex());

        click(setting, R.id.rl_modify_nickname);
        ModifyNickActivity nick = next(setting, ModifyNickActivity.class);
        // Saving the unchanged nickname gives one toast, and saving after clearing the field gives
        // another, so neither reaches the server.
        click(nick, R.id.tv_save);
        assertEquals(nick.getString(R.string.toast_54), ShadowToast.getTextOfLatestToast());
        click(nick, R.id.iv_clear);
        click(nick, R.id.tv_save);
        assertEquals(nick.getString(R.string.toast_53), ShadowToast.getTextOfLatestToast());
        // The text ends in an emoji surrogate pair, and the field rejects it with a toast and
        // leaves itself empty.
        type(nick, R.id.et_nickname, "海\uD83D\uDE00");
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(nick, R.id.et_nickname));
        type(nick, R.id.et_nickname, "海边的猫");
        click(nick, R.id.tv_save);
        toast(nick.getString(R.string.toast_55));
        assertEquals("海边的猫", user.getString("nickName"));
        // Returning the nickname screen's result to settings refreshes the nickname shown there.
        shadowOf(setting).receiveResult(new Intent(setting, ModifyNickActivity.class), shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("海边的猫", text(setting, R.id.tv_nickname));
        // Switching to the first tab and back makes the member tab show the new name as well.
        click(main, R.id.btn_first);
        click(main, R.id.btn_four);
        assertEquals("海边的猫", text(main, R.id.tv_user_name));
    }
}
