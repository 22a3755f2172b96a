/*
 * Reads string forms of manifest meta-data.
 */
package com.ixtetia.international.pay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {

    /** The application's meta-data value under key from the manifest, or null when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Testing for null first keeps String.valueOf from turning a missing entry into the
            // text "null".
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // Numbers and booleans come back in string form, e.g. an integer 123 gives "123".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
