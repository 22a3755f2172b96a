/*
 * Reads the app's version name and compares it with the one last saved through PrefsUtil.
 */
package com.ixtetia.international.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixtetia.international.InternationalApp;

public class AppVersionUtil {
    private static boolean initialized = true;

    /**
     * 获取当前应用程序的版本名
     *
     * @return 应用程序版本名
     */
    public static String getVersionName(Context context) {
        // Stays null if PackageManager cannot find this package.
        String mVersion = null;

        PackageManager mPackageManager = context.getPackageManager();

        try {
            mVersion = mPackageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mVersion;
    }
    public static boolean isVersionUnchanged(){
        // True when the current version name equals the value PrefsUtil holds under its version
        // key; when nothing has been saved, the empty default is what gets compared.
        return  TextUtils.equals(getVersionName(InternationalApp.getInstance()),PrefsUtil.getString(InternationalApp.getInstance(),""));
    }

}
