/*
 * Starts one ShopServer per JVM, publishes its address in the shop.baseUrl system property, and
 * resets the app's statics before every test so each test begins like a fresh process. launchTo
 * builds SplashActivity and hands it to follow. follow waits in waitUntil for each activity the
 * current one starts, then builds that activity from its intent with startedActivity, until the
 * target type appears. Taps go through tap, which clears xUtils' click throttle, clicks, and idles
 * the main looper. withText, tapText and visibleTexts walk the tree of shown views. logIn expects
 * the app to be launched already and blocks until its LoginActivity finishes.
 */
package com.ixtetia.international;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtetia.international.ui.act.GuideActivity;
import com.ixtetia.international.ui.act.LoginActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.taldetor.basezkkj.common.ActivityStack;
import com.ixtetia.international.ui.act.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the shop server stand-in, the way a phone and its user
 * would: the launcher activity first, then each activity the app starts, with the main looper
 * idled while xUtils' requests run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    /**
     * Static, so one server serves every test class in the JVM; a test that changes its store must
     * put the store back itself.
     */
    protected static ShopServer server;

    /** The user that seed.json holds. */
    public static final String SEED_PHONE = "13800000000";
    /**
     * logIn signs in with these, and seedUser finds the server's user by SEED_PHONE, so both must
     * match the seed.
     */
    public static final String SEED_PASSWORD = "123456";

    @BeforeClass
    public static void startServer() throws IOException {
        // Only the first test class to run starts the server; later classes reuse it. Port 0 lets
        // the system choose a free port, which baseUrl then carries.
        if (server == null) {
            server = ShopServer.start(0);
            System.setProperty("shop.baseUrl", server.baseUrl());
        }
    }

    /** Each test runs as a new process of the app: the statics a new process starts with. */
    @Before
    public void newProcess() {
        // StartTest expects a launch to turn this to 0, so every test must begin from -1.
        InternationalApp.isAppKilled = -1;
        MainActivity.need2TabIndex = -1;
        // A test that took the server down does not leave it down for the next test.
        server.down = false;
        lastTapLongAgo();
        // The stack outlives single tests in the JVM, and clearing it drops the activities of
        // earlier tests. It may be null before anything has been pushed.
        if (ActivityStack.getInstance().getActivityStack() != null) {
            ActivityStack.getInstance().getActivityStack().clear();
        }
    }

    /** xUtils drops an @Event tap within 300 ms (wall clock) of the last it took; a user's taps come well apart. */
    public static void lastTapLongAgo() {
        // The field holds wall-clock milliseconds, which Robolectric's paused looper clock does
        // not move. Setting it to 0 puts the last tap far in the past, so the next tap is taken.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(ShopTestBase.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
    }

    /** Idles the main looper, moving its clock on, until the condition holds; fails after ~20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Up to 1000 rounds. Each round moves the looper clock 50 ms and sleeps the thread 20 ms,
        // so failure comes after about 20 s of real time and 50 s of looper time.
        for (int i = 0; i < 1000; i++) {
            // Runs the main-looper tasks due within the next 50 ms, so delayed posts fire as time
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads, such as network requests, time to
                // finish; whatever they post to the main looper runs on the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The user allows what the app asks for at start. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches SplashActivity and follows the activities it starts until one of type target. */
    public static <T extends Activity> T launchTo(Class<T> target) {
        grantPermissions();
        // setup takes the activity through create, start and resume, as a launch does.
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return follow(current, target);
    }

    /**
     * Starts, as Android would, each activity that current starts, until one of type target; the
     * guide is passed as its user would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity current, Class<T> target) {
        while (!target.isInstance(current)) {
            // The guide waits for a tap and starts nothing by itself, so it is passed here before
            // waiting.
            if (current instanceof GuideActivity) {
                // The user reads the guide and enters the shop.
                click(current, R.id.btn_enter);
            }
            Activity from = current;
            // A lambda cannot assign a local, so the started intent comes out through this
            // one-slot array.
            Intent[] next = new Intent[1];
            waitUntil("an activity started by " + from.getClass().getSimpleName(),
                    () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
            // The new activity is built from the intent; the activity that started it is left as
            // it was, neither finished nor destroyed here.
            current = startedActivity(next[0]);
        }
        return (T) current;
    }

    public static Activity startedActivity(Intent intent) {
        try {
            // Only explicit intents can be followed, because the class comes from the component's
            // class name.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types text into the EditText with that id, as the user would. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view as a user does, a while after the last tap, and lets the main looper run what the tap started. */
    public static void tap(View view) {
        lastTapLongAgo();
        // performClick runs the listener at once; idle then runs what the listener posted without
        // moving the clock, which leaves delayed work to waitUntil.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with that id. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            // Names the missing id by its resource entry, e.g. "no view btn_login".
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        tap(view);
    }

    /** The shown TextView under root whose text is text, or null. */
    public static View withText(View root, String text) {
        // A hidden or gone view hides its whole subtree, so text under it is never matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact match only; contentEquals also compares styled text. Children are searched
        // depth-first, and the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text under root: the tap goes to the nearest clickable view holding it. */
    public static void tapText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no shown text " + text, view);
        // Climbs to the nearest clickable ancestor, e.g. from a label to the clickable row that
        // holds it.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The text of the TextView with that id. */
    public static String text(Activity activity, int id) {
        // Searches the whole decor view, so views outside the content frame are found too; the id
        // must name a TextView.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The seed user as the stand-in holds it. */
    public static JSONObject seedUser() {
        // UserTestBase edits the object this returns and puts it back after each test.
        return server.store.find("users", "mobile", SEED_PHONE);
    }

    /**
     * Logs in through the app's own LoginActivity (as isLogin() opens it) with the seed user; the
     * app must have been launched first.
     */
    public static void logIn() {
        logIn(SEED_PHONE, SEED_PASSWORD);
    }

    public static void logIn(String phone, String password) {
        // Built directly rather than reached through the app's own flow.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        // Success is taken to be LoginActivity finishing. A refused log-in leaves the activity
        // open, so this fails after about 20 s.
        waitUntil("the log-in to finish", login::isFinishing);
    }

    /** Launches the app and logs in with the seed user. */
    public static MainActivity launchLoggedIn() {
        // The same MainActivity instance is returned after the log-in; it is not rebuilt.
        MainActivity main = launchTo(MainActivity.class);
        logIn();
        return main;
    }

    /** The texts of the shown TextViews (buttons and edits included) under root, one a line. */
    public static String visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        collectTexts(root, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Hidden views and their subtrees add nothing, and empty TextViews are skipped, so each
        // line is a shown, non-empty text in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
