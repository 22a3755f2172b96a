/*
 * Stand-in for the ShareSDK share and sign-in SDK, which no registry serves: WeChat sign-in. No
 * WeChat app is asked; showUser signs in at once, always as the same user of this install, and
 * answers the listener before returning. That user's openid is "wx_" followed by the app's package
 * name, so a test knows it beforehand; its nickname is 微信用户, gender "m", its icon a path on the
 * shop server (img/wechat_avatar.png) and its tokens are derived from the openid.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void showUser(String account) {
        // The account argument is ignored, and the listener runs on the caller's thread; ShareSDK
        // answers from a worker thread.
        String openId = "wx_" + context.getPackageName();
        PlatformDb db = getDb();
        db.put("userID", openId);
        db.put("nickname", "微信用户");
        db.put("gender", "m");
        db.put("icon", "img/wechat_avatar.png");
        db.put("token", "access_" + openId);
        db.put("refresh_token", "refresh_" + openId);
        if (listener != null) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("openid", openId);
            user.put("nickname", db.getUserName());
            user.put("headimgurl", db.getUserIcon());
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }
}
