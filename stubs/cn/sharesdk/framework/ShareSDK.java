/*
 * Stand-in for the ShareSDK share and sign-in SDK, which no registry serves: hands out its only
 * platform, WeChat (see Wechat for what its sign-in answers).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        // Every name but Wechat's gives null here.
        return Wechat.NAME.equals(name) ? new Wechat(context) : null;
    }
}
