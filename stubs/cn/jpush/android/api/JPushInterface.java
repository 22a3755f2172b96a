/*
 * Stand-in for the JPush push SDK, which no registry serves: no push channel is opened; the alias
 * last set is kept in lastAlias.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String lastAlias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** The callback (a TagAliasCallback in the SDK) is never called here; callers pass null. */
    public static void setAlias(Context context, String alias, Object callback) {
        lastAlias = alias;
    }
}
