/*
 * Builds a User-Agent text from the package name, AppVersionUtil's version name, the Android
 * release and the device model.
 */
package com.ixtetia.international.pay;

import android.content.Context;
import android.os.Build;

public class UserAgentUtils {

    /** The app and device a request comes from, e.g. "com.example/1.0.0 (Android 15; Pixel)". */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + AppVersionUtil.getVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
