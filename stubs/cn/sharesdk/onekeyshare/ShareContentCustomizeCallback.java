/*
 * Stand-in for the ShareSDK one-key share UI, which no registry serves: lets the caller change what
 * is shared to a given platform just before it is shared.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
