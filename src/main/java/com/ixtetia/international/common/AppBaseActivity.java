/*
 * Base class for the app's activities that adds session handling, signed POST requests, analytics
 * hooks and a one-time coupon prompt on top of BaseActivity. The session lives in the shared
 * InternationalApp instance: doPost reads its token for each request, jump2Login clears it, and
 * isLogin checks it. Navigation helpers walk the shared ActivityStack to keep or start the main
 * screen.
 */
package com.ixtetia.international.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.bean.UserInfo;
import com.ixtetia.international.pay.PrefsUtil;
import com.ixtetia.international.pay.UserAgentUtils;
import com.ixtetia.international.ui.act.LoginActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.SplashActivity;
import com.ixtetia.international.ui.act.YouhqActivity;
import com.ixtetia.international.ui.widget.dialog.NewPersonCouponDialog;
import com.ixtetia.international.ui.widget.listener.NewPersonCouponListener;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.basezkkj.common.BaseActivity;
import com.taldetor.basezkkj.utils.LogUtils;

import java.util.Map;
import java.util.Stack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class AppBaseActivity extends BaseActivity implements NewPersonCouponListener {

    private NewPersonCouponDialog guideDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SplashActivity skips this check; otherwise the splash would keep relaunching itself
        // while isAppKilled is -1.
        if (!((this instanceof SplashActivity)) && InternationalApp.isAppKilled == -1) {
            // redirectToSplash also finishes this activity, so the current screen closes instead
            // of running on in that state.
            redirectToSplash();
        }
    }

    protected void redirectToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 去到主页
     */
    public void goHome() {
        /**
         * 关闭除MainActivity外的所有Activity
         */

        Stack<BaseActivity> actStack = ActivityStack.getInstance().getActivityStack();
        if (actStack == null || actStack.size() == 0) {
            return;
        }
        // i advances only past MainActivity entries; for any other entry it stays put and depends
        // on finishActivity dropping that entry, or the loop never ends. Example: [Main, A, B]
        // gives i=1 after Main, finishing A leaves [Main, B], finishing B leaves [Main], then size
        // 1 <= 1 ends it.
        int i = 0;
        while (true) {
            if (actStack.size() <= i) {
                break;
            }
            BaseActivity act = actStack.get(i);
            if (act instanceof MainActivity) {
                i++;
                continue;
            }
            ActivityStack.getInstance().finishActivity(act);

        }

    }

    /**
     * Starts MainActivity only when no instance is on the activity stack; a null or empty stack
     * counts as absent, so one is started then.
     */
    public void startMainActivityIfAbsent() {
        Stack<BaseActivity> actStack = ActivityStack.getInstance().getActivityStack();
        boolean isMain = false;
        if (actStack != null && actStack.size() != 0) {
            for (int i = 0; i < actStack.size(); i++) {
                BaseActivity act = actStack.get(i);
                if (act instanceof MainActivity) {
                    isMain = true;
                    break;
                }

            }
        }
        if (isMain) {
            return;
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            return;
        }
    }

    //登录失效跳转登陆
    @Override
    public void jump2Login() {
        // Every activity except MainActivity finishes here; the main screen stays in the stack
        // under the login screen.
        if (!(this instanceof MainActivity)) {
            finish();
        }
        // Clearing the token first makes later doPost calls go out without token field or header,
        // and makes isLogin report signed out.
        InternationalApp.getInstance().setToken("");
        InternationalApp.getInstance().setUserInfo(null);
        // Request code 3 is what onActivityResult receives for this login; this class only passes
        // results on to the superclass.
        startActivityForResult(new Intent(this, LoginActivity.class), 3);
    }

    public boolean isLogin() {
        // An empty or null token counts as signed out: it shows a toast, runs jump2Login and
        // returns false, so callers stop on false.
        if (TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            showToast("请先登录");
            jump2Login();
            return false;
        } else {
            return true;
        }

    }

    public Callback.Cancelable doPost(String url, Map<String, Object> params, int tag) {
        return doPost(url, params, tag, true);
    }

    public Callback.Cancelable doPost(String url, Map<String, Object> params, int tag, boolean display) {
        // Params are serialized with fastjson into one form field under RequestKeys.dataKey; null
        // or empty params send the literal {} instead. Example: a map with id 5 sends
        // data={"id":5}.
        String json = "{}";
        if (params != null && params.size() > 0) {
            json = com.alibaba.fastjson.JSON.toJSONString(params);
        }
        LogUtils.log("发送到服务器", json);
        RequestParams request = new RequestParams(url);
        request.setAsJsonContent(false);
        request.addBodyParameter(RequestKeys.dataKey, json);
        // The token goes both as a body field and, below, as a header, each only when non-empty;
        // imsi carries the same user-agent string as User-Agent.
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            request.addBodyParameter(RequestKeys.tokenKey, InternationalApp.getInstance().getToken());
        }
        request.addHeader("User-Agent", UserAgentUtils.getUserAgent(this));
        request.addHeader("imsi", UserAgentUtils.getUserAgent(this));
        request.addHeader("osType", "Android");
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            request.addHeader("token", InternationalApp.getInstance().getToken());
        }
        return postRequest(request, tag, display);
    }

    public Callback.Cancelable doPost(RequestParams requestParams, int tag) {
        // Variant for callers that build RequestParams themselves: it adds token and headers but
        // no data field, and always passes display as true.
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            requestParams.addBodyParameter(RequestKeys.tokenKey, InternationalApp.getInstance().getToken());
        }
        requestParams.addHeader("User-Agent", UserAgentUtils.getUserAgent(this));
        requestParams.addHeader("imsi", UserAgentUtils.getUserAgent(this));
        requestParams.addHeader("osType", "Android");
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            requestParams.addHeader("token", InternationalApp.getInstance().getToken());
        }
        return postRequest(requestParams, tag, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        UserInfo userInfo = InternationalApp.getInstance().getUserInfo();
        // isFirst 1 marks a user who has not seen the coupon dialog; it is set to 2 and saved
        // before show, so later resumes skip it. Only MainActivity shows it, and the dialog is
        // created once and reused.
        if (null != userInfo && userInfo.getIsFirst() == 1 && this instanceof MainActivity) {
            userInfo.setIsFirst(2);//1; 2 弹过了
            InternationalApp.getInstance().setUserInfo(userInfo);
            if (guideDialog == null) {
                guideDialog = new NewPersonCouponDialog(AppBaseActivity.this);
            }
            guideDialog.setCouponListener(AppBaseActivity.this);
            guideDialog.show();
        }

        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            // Once a token exists, the stored boolean read with default true is set to false,
            // written only while it is still true.
            boolean isNoviceBoot = PrefsUtil.getBoolean(AppBaseActivity.this, true);
            if (isNoviceBoot) {
                PrefsUtil.saveBoolean(AppBaseActivity.this, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void goToPersonal() {
        Intent intent = new Intent(this, YouhqActivity.class);
        startActivity(intent);
    }
}
