/*
 * Runs the app the way a phone would, through launchTo from the shared test base, and walks the
 * main screen's four tabs in order. After each tab click it waits three seconds of wall time for
 * the tab's server answers to land, then prints the tab's label. If the tab started another screen
 * instead, it prints that screen's class and moves on. Otherwise it prints the texts inside
 * fragment_container and saves a PNG of the whole window through screenshot.
 */
package com.ixtetia.international;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixtetia.international.ui.act.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: runs the shop server stand-in, launches the app as a
 * phone would (InternationalApp, then the launcher SplashActivity and what it starts) and prints
 * what each of the main screen's four tabs shows, saving a screenshot of each under
 * target/screens/ where Robolectric's native graphics runs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends ShopTestBase {

    /**
     * Tab buttons in click order; the printed tab number is the array index plus one.
     */
    private static final int[] TABS = {R.id.btn_first, R.id.btn_second, R.id.btn_third, R.id.btn_four};

    @Test
    public void start() {
        MainActivity main = launchTo(MainActivity.class);
        View root = main.getWindow().getDecorView();
        for (int i = 0; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            // Lets the tab's requests to the stand-in come back and show.
            long[] until = {System.nanoTime() + 3_000_000_000L};
            // The deadline sits in a one-element array because the lambda may only capture
            // effectively final locals; waitUntil polls until 3_000_000_000 ns, three seconds,
            // have passed.
            waitUntil("the tab to settle", () -> System.nanoTime() > until[0]);
            System.out.println("===== tab " + (i + 1) + ": " + ((android.widget.TextView) main.findViewById(TABS[i])).getText());
            // getNextStartedActivity removes the intent it returns, so each tab only sees a screen
            // started after the earlier tabs were handled.
            android.content.Intent opened = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            if (opened != null) {
                // The cart tab asks a logged-out user to log in first.
                System.out.println("(opens " + opened.getComponent().getShortClassName() + ")");
                continue;
            }
            System.out.println(visibleTexts(main.findViewById(R.id.fragment_container)));
            screenshot(root, "tab" + (i + 1));
        }
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap the size of the root and writes it to
     * target/screens/<name>.png. Any Throwable is printed rather than thrown, so the loop goes on;
     * this includes createBitmap refusing a zero-sized root or native graphics being unavailable.
     */
    private static void screenshot(View root, String name) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            // The mkdirs result is ignored: an existing folder is fine, and a folder that can't be
            // made fails at the FileOutputStream, inside the catch.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screens/" + name + ".png");
        } catch (Throwable e) {
            System.out.println("no screenshot: " + e);
        }
    }
}
