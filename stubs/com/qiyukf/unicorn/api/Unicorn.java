/*
 * Stand-in for the Qiyu customer-service SDK, which no registry serves: init opens no session, and
 * openServiceActivity records what it was asked to open (lastTitle, lastSource) and shows nothing.
 * openNotification does what a tap on the SDK's notification of a new service message does.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;

public class Unicorn {

    public static String lastTitle;
    public static ConsultSource lastSource;
    private static YSFOptions options;

    /**
     * Only options is kept, while the real init also uses appKey to reach the service and
     * imageLoader to load images.
     */
    public static void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.options = options;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        lastTitle = title;
        lastSource = source;
    }

    /** A tap on the notification of a new service message opens the entrance set in init, with the message extra. */
    public static void openNotification(Context context) {
        Intent intent = new Intent(context, options.statusBarNotificationConfig.notificationEntrance);
        context.startActivity(intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN", "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
