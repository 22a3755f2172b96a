/*
 * Stand-in for the Qiyu customer-service SDK, which no registry serves: the options given to
 * Unicorn.init.
 */
package com.qiyukf.unicorn.api;

public class YSFOptions {

    public StatusBarNotificationConfig statusBarNotificationConfig;
    public SavePowerConfig savePowerConfig;
}
