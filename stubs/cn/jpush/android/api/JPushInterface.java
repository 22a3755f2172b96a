/*
 * Stand-in for the JPush push SDK, which no registry serves: no push channel is opened; the alias
 * last set is kept in lastAlias, and openNotification does what a tap on a pushed notification does.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

public class JPushInterface {

    public static String lastAlias;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing in this stub; the JPush SDK's init starts its push service.
     */
    public static void init(Context context) {
    }

    /** The callback (a TagAliasCallback in the SDK) is never called here; callers pass null. */
    public static void setAlias(Context context, String alias, Object callback) {
        lastAlias = alias;
    }

    /**
     * A tap on a pushed notification: opens the screen the push names by its intent uri
     * ("intent:#Intent;component=…;S.url=…;end"), with the extras the uri carries.
     */
    public static void openNotification(Context context, String intentUri) throws URISyntaxException {
        context.startActivity(Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
