/*
 * Stand-in for the Qiyu customer-service SDK, which no registry serves: which activity a tap on a
 * customer-service notification opens.
 */
package com.qiyukf.unicorn.api;

import android.app.Activity;

public class StatusBarNotificationConfig {

    public Class<? extends Activity> notificationEntrance;
}
