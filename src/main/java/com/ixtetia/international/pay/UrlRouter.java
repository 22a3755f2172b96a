package com.ixtetia.international.pay;

import android.content.Intent;
import android.text.TextUtils;

import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.ui.act.ActSpecialActivity;
import com.ixtetia.international.ui.act.DaySignActivity;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.GoodTypeDetailActivity;
import com.ixtetia.international.ui.act.MyOrderDetailActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.act.MyOrdersReturnActivity;
import com.ixtetia.international.ui.act.NotificationListActivity;
import com.ixtetia.international.ui.act.WebActivity;
import com.ixtetia.international.ui.act.YouhqActivity;
import com.taldetor.basezkkj.common.ActivityStack;

public class UrlRouter {

    /*
    * @return 是否处理过了
    * */
    public static boolean handleUrl(String url, String name) {
        // Leading and trailing spaces are trimmed before any prefix test.
        if (url == null) {
            return false;
        } else {
            url = url.trim();
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent i = new Intent(ActivityStack.getInstance().getTopActivity(), WebActivity.class);
            // The name becomes the title extra only when it is not empty.
            i.putExtra("link", url);
            if (!TextUtils.isEmpty(name))
                i.putExtra("title", name);
            ActivityStack.getInstance().getTopActivity().startActivity(i);
            return true;
        }

        String prefix = "hbg://activity?id=";
        if (url.startsWith(prefix)) {
            String actIdStr = url.substring(prefix.length()).trim();
            Long actIdLong = 0L;
            try {
                actIdLong = Long.parseLong(actIdStr);
            } catch (Exception e) {
            }
            if (actIdLong != null && actIdLong >= 1) {
                Intent i = new Intent(ActivityStack.getInstance().getTopActivity(), ActSpecialActivity.class);
                i.putExtra(ExtraKeys.actIdKey, actIdLong);
                if (!TextUtils.isEmpty(name))
                    i.putExtra("title", name);
                ActivityStack.getInstance().getTopActivity().startActivity(i);
                return true;
            }
            return true;
        }

        prefix = "hbg://categoary?id=";
        if (url.startsWith(prefix)) {
            // Same id rule as activity links; the name is passed as catname even when it is null
            // or empty.
            String catIdStr = url.substring(prefix.length()).trim();
            Long catIdLong = 0L;
            try {
                catIdLong = Long.parseLong(catIdStr);
            } catch (Exception e) {
            }
            if (catIdLong != null && catIdLong >= 1) {
                Intent i = new Intent(ActivityStack.getInstance().getTopActivity(), GoodTypeDetailActivity.class);
                i.putExtra("cateid", catIdLong);
                i.putExtra("catname", name);
                ActivityStack.getInstance().getTopActivity().startActivity(i);
                return true;
            }
            return true;
        }

        prefix = "hbg://item?id=";
        if (url.startsWith(prefix)) {
            String itemIdStr = url.substring(prefix.length()).trim();
            Long itemIdLong = 0L;
            try {
                itemIdLong = Long.parseLong(itemIdStr);
            } catch (Exception e) {
            }
            if (itemIdLong != null && itemIdLong >= 1) {
                Intent i = new Intent(ActivityStack.getInstance().getTopActivity(), GoodDetailActivity.class);
                i.putExtra("goodid", itemIdLong);
                ActivityStack.getInstance().getTopActivity().startActivity(i);
                return true;
            }
            return true;
        }

        // From here matching is by prefix only, so anything after these links is ignored.
        prefix = "hbg://sign";
        if (url.startsWith(prefix)) {
            ActivityStack.getInstance().getTopActivity().startActivity(new Intent(ActivityStack.getInstance().getTopActivity(), DaySignActivity.class));
            return true;
        }
        prefix = "hbg://mycoupon";
        if (url.startsWith(prefix)) {
            ActivityStack.getInstance().getTopActivity().startActivity(new Intent(ActivityStack.getInstance().getTopActivity(), YouhqActivity.class));
            return true;
        }
        prefix = "hbg://myorder?type=";
        if (url.startsWith(prefix)) {
            ActivityStack.getInstance().getTopActivity().startActivity(new Intent(ActivityStack.getInstance().getTopActivity(), MyOrdersReturnActivity.class));
            return true;
        }
        prefix = "hbg://myorder";
        if (url.startsWith(prefix)) {
            ActivityStack.getInstance().getTopActivity().startActivity(new Intent(ActivityStack.getInstance().getTopActivity(), MyOrdersActivity.class));
            return true;
        }
        prefix = "hbg://notice";
        if (url.startsWith(prefix)) {
            ActivityStack.getInstance().getTopActivity().startActivity(new Intent(ActivityStack.getInstance().getTopActivity(), NotificationListActivity.class));
            return true;
        }
        prefix = "hbg://orderDetail?orderNo=";
        if (url.startsWith(prefix)) {
            String orderNo = url.substring(url.indexOf("=") + 1, url.length());
            Intent i = new Intent(ActivityStack.getInstance().getTopActivity(), MyOrderDetailActivity.class);
            i.putExtra(ExtraKeys.orderNoExtraKey, orderNo);
            ActivityStack.getInstance().getTopActivity().startActivity(i);
            return true;
        }
        // Unknown schemes and any other strings fall through to false.
        return false;
    }
}
