/*
 * Two static helpers: one reads an activity's requested orientation with a portrait default, and
 * the other sets it only when it changes.
 */
package com.taldetor.basezkkj.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Screen orientation for the base activities: the one the manifest declares for the activity,
 * portrait when it declares none.
 */
public class ActivityHelper {

    public static int load(Activity activity) {
        // Reflects the manifest value until something calls setRequestedOrientation.
        int orientation = activity.getRequestedOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : orientation;
    }

    public static void apply(Activity activity, int orientation) {
        // Skips the call when the orientation already matches.
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
