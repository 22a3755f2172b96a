/*
 * Takes care of the seed user's record for each test. keepUser snapshots it and strips orders and
 * returns before the test, and restoreUser writes the snapshot back afterwards. Subclasses use
 * mineTab, tapDialog, returnResult and post to drive the user's pages and to call server routes
 * directly with the app's current token.
 */
package com.ixtetia.international;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetia.international.ui.act.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * For the tests of the logged-in user's own pages (addresses, orders, after-sale): the seed user
 * starts without orders and has its data put back after each test.
 */
public abstract class UserTestBase extends ShopTestBase {

    /**
     * The seed user's record in the server's store; tests change it, and restoreUser puts it back.
     */
    protected JSONObject user;
    private JSONObject saved;

    @Before
    public void keepUser() {
        user = seedUser();
        // The copy goes through JSON text, so it shares no nested objects with user. It is taken
        // before orders and returns are removed, so restoring brings them back.
        saved = JSON.parseObject(user.toJSONString());
        // Each test starts with no orders or after-sale requests of earlier tests.
        user.remove("orders");
        user.remove("returns");
    }

    @After
    public void restoreUser() {
        // clear and putAll run under the store's lock, so any code that reads the store under the
        // same lock never sees the user half restored.
        synchronized (server.store) {
            user.clear();
            user.putAll(saved);
        }
    }

    /** Launches the app, logs in and opens the mine tab. */
    protected static MainActivity mineTab() {
        MainActivity main = launchLoggedIn();
        click(main, R.id.btn_four);
        return main;
    }

    /** Taps the button with that text on the dialog shown last. */
    protected static void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text must match a shown view on the dialog exactly.
        tap(withText(dialog.getWindow().getDecorView(), text));
    }

    /** Hands the finished activity's result back to the one that started it, as Android does. */
    protected static void returnResult(Activity caller, Activity finished) {
        // Delivers the finished activity's result code and data to the caller's onActivityResult,
        // together with the intent that started the finished activity.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Calls a route of the stand-in as the logged-in app does; the answer's JSON. */
    protected static JSONObject post(String path, Object data) {
        try {
            // The token header is sent as the logged-in app sends it.
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            // setDoOutput makes the request a POST with a body.
            http.setDoOutput(true);
            http.setRequestProperty("token", InternationalApp.getInstance().getToken());
            try (OutputStream out = http.getOutputStream()) {
                // The body is one form field, data, holding the URL-encoded JSON: {"id":1} is sent
                // as data=%7B%22id%22%3A1%7D.
                out.write(("data=" + URLEncoder.encode(JSON.toJSONString(data), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                // A status of 400 or more makes getInputStream throw, which fails the test through
                // the catch below.
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
