/*
 * Stand-in for the ShareSDK share and sign-in SDK, which no registry serves: told how a platform
 * action (here a sign-in) ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
