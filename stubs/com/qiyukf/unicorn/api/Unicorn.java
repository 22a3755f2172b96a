/*
 * Stand-in for the Qiyu customer-service SDK, which no registry serves: init opens no session, and
 * openServiceActivity records what it was asked to open (lastTitle, lastSource) and shows nothing.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    public static String lastTitle;
    public static ConsultSource lastSource;

    public static void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        lastTitle = title;
        lastSource = source;
    }
}
