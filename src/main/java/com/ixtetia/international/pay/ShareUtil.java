/*
 * Opens the OnekeyShare dialog for a title, text, image URL and link. It shows a toast instead
 * when the image is empty or the dialog fails to open.
 */
package com.ixtetia.international.pay;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.ixtetia.international.R;

public class ShareUtil {

    public static void showShare(final Context context, final String title, final String content, final String img, final String site) {
        OnekeyShare oks = new OnekeyShare();
        // The image check comes first, so an empty img aborts before any share field is set.
        if (TextUtils.isEmpty(img)){
            Toast.makeText(context,"图片不能为空！",Toast.LENGTH_LONG).show();
            return;
        }
        oks.setTitle(title);
        oks.setTitleUrl(site);
        oks.setText(content);
        oks.setUrl(site);
        oks.setComment(content);
        oks.setImageUrl(img);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(site);
        oks.setVenueName("中国");

        oks.setVenueDescription(title);

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.setSilent(false);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                // For the Wechat and WechatMoments platforms the callback sets share type 4 and
                // re-applies image, link, title and text on the per-platform params; other
                // platforms keep the values set above.
                if (platform != null && platform.getName() != null && (platform.getName().equals("Wechat") || platform.getName().equals("WechatMoments"))) {
                    paramsToShare.setShareType(4);
                    paramsToShare.setImageUrl(img);
                    paramsToShare.setTitleUrl(site);
                    paramsToShare.setUrl(site);
                    paramsToShare.setTitle(title);
                    paramsToShare.setText(content);
                }
            }
        });
        // 启动分享

        try {
            // Any exception from show() becomes a long toast rather than reaching the caller.
            oks.show(context);
        } catch (Exception e) {
            Toast.makeText(context,"分享功能调用失败",Toast.LENGTH_LONG).show();
        }

    }
}
