/*
 * Marks a message read if needed, then hands its URL to UrlRouter and finishes. With an empty URL
 * or an id of 0 or less it routes and finishes without any request. An already-read message does
 * the same; readed defaults to 1. Only an unread message with a valid id waits for request 75, and
 * both success and error then route the URL and finish, so the user reaches the target either way.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.pay.UrlRouter;

import java.util.HashMap;
import java.util.Map;

public class NotifyProcessActivity extends AppBaseActivity {
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        long id = getIntent().getLongExtra("id", 0);
        int readed = getIntent().getIntExtra("readed", 1);

        if (TextUtils.isEmpty(url) || id <= 0) {
            UrlRouter.handleUrl(url, "");
            finish();
        } else {
            if (readed == 0) {
                markRead(id);
            } else {

                UrlRouter.handleUrl(url, "");
                finish();
            }
        }
    }

    private void markRead(long id) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.idKey, id);
        // Request id 75 ties the response to the success and error handlers below.
        doPost(ApiUrls.messageReadUrl, map, 75);
    }

    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        if (requestId == 75) {
            UrlRouter.handleUrl(url, "");
            finish();
        }
    }

    @Override
    protected void handleError(int requestId, String errorMsg) {
        super.handleError(requestId, "");
        if (requestId == 75) {
            UrlRouter.handleUrl(url, "");
            finish();
        }
    }



}
