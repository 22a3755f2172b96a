/*
 * Inflates every layout resource in R.layout under the app theme, and reports all failures
 * together in one assertion error.
 */
package com.ixtetia.international;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class LayoutsTest extends ShopTestBase {

    /** Each layout the code names inflates, with the views of the classes it names. */
    @Test
    public void everyLayoutInflates() throws IllegalAccessException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        StringBuilder failed = new StringBuilder();
        // Reflection over R.layout's public int fields yields every layout id. The FrameLayout
        // parent supplies layout params, while attachToRoot false keeps the view out of it. Each
        // RuntimeException is recorded, so one bad layout does not hide the others.
        for (Field layout : R.layout.class.getFields()) {
            try {
                LayoutInflater.from(activity).inflate(layout.getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                failed.append(layout.getName()).append(": ").append(e).append('\n');
            }
        }
        if (failed.length() > 0) {
            throw new AssertionError(failed.toString());
        }
    }
}
