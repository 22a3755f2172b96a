package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.UserInfo;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.RequestKeys;
import com.taldetor.basezkkj.utils.EncryptUtils;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends AppBaseActivity implements
        PlatformActionListener {

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_pwd)
    private EditText pwdEdit;

    private boolean isFirst;

    private String openId = "";

    // 性别显示文字（男/女）
    private String gender = "";

    private String userIcon = "";
    private String nickname = "";
    private String accessToken = "";
    private String refreshToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("");
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getUsername()))
            phoneEdit.setText(InternationalApp.getInstance().getUsername());

        ShareSDK.initSDK(this);
    }

    @Event(R.id.btn_login)
    private void onBtnLoginClick(View view) {
        ActivityStack.hideKeyboard(view);
        doLogin();
    }

    @Event(R.id.tv_register)
    private void ontv_registerClick(View view) {
        ActivityStack.hideKeyboard(view);
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    @Event(R.id.tv_forget_pwd)
    private void ontv_forget_pwdClick(View view) {
        ActivityStack.hideKeyboard(view);
        startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
    }

    /**
     * require: 用户登入
     */
    private void doLogin() {
        String phone = phoneEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.toast_12));
        } else if (!FormatUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.toast_31));
        } else if (TextUtils.isEmpty(pwd)) {
            showToast(getString(R.string.toast_39));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put(RequestKeys.mobileKey, phone);
            // The password is sent only after passing through EncryptUtils, never as typed.
            map.put(RequestKeys.pwdKey, EncryptUtils.encrypt(pwd));
            map.put(RequestKeys.clientIdKey, InternationalApp
                    .getInstance().getClientId());
            doPost(ApiUrls.loginUrl, map, 2);
        }
    }

    @Override
    protected void handleSuccess(int requestCode, String json) {
        super.handleSuccess(requestCode, json);
        if (requestCode == 2) {
            RespData<UserInfo> respData = JSON.parseObject(json, new
                    TypeReference<RespData<UserInfo>>() {
                    });
            // The saved username is read from the field when the response arrives, and onCreate
            // uses it to prefill the next login.
            InternationalApp.getInstance().setUsername(phoneEdit.getText().toString());
            InternationalApp.getInstance().setToken(respData.getToken());
            InternationalApp.getInstance().setUserInfo(respData.getObj());
            // The push alias is "hbg" plus the user id; phone login and bound WeChat login use the
            // same form. Without a user there is no alias to set.
            if (respData.getObj() != null) {
                JPushInterface.setAlias(LoginActivity.this, "hbg" + respData.getObj()
                        .getId(), null);
            }
            onLoginSuccess(respData.getObj());
        } else if (requestCode == 65) {
            // WeChat login (code 65). The token and user info are stored even when no phone is
            // bound yet.
            RespData<UserInfo> respData = JSON.parseObject(json, new
                    TypeReference<RespData<UserInfo>>() {
                    });
            InternationalApp.getInstance().setToken(respData.getToken());
            InternationalApp.getInstance().setUserInfo(respData.getObj());
            if (respData.getObj().isPhoneBinded()) {
                JPushInterface.setAlias(LoginActivity.this, "hbg" + respData.getObj()
                        .getId(), null);
                onLoginSuccess(respData.getObj());
            } else {
                // An unbound WeChat account goes to phone binding with the WeChat profile and
                // tokens. This screen stays open and sets no result.
                Intent intent = new Intent(LoginActivity.this, BindPhoneActivity
                        .class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("gender", gender);
                intent.putExtra("userIcon", userIcon);
                intent.putExtra("openId", openId);
                intent.putExtra("token", accessToken);
                intent.putExtra("token1", refreshToken);
                startActivity(intent);
            }
        }
    }

    /**
     * A null user still returns RESULT_OK, but without the first-login extra.
     */
    private void onLoginSuccess(UserInfo userInfo) {
        if (userInfo != null) {
            // Only a value of exactly 1 counts as a first login.
            isFirst = userInfo
                    .getIsFirst() == 1;
            Intent intent = new Intent();
            intent.putExtra(ExtraKeys.isFirstLoginKey, isFirst);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
        startMainActivityIfAbsent();
        finish();
    }

    /**
     * 微信登入
     */
    @Event(R.id.iv_weixin_login)
    private void onivWeixinLoginClick(View view) {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        authorizeWechat(wechat);
    }

    /**
     * 微信验证
     */
    private void authorizeWechat(Platform plat) {
        // A still-valid earlier authorization is removed so that showUser fetches a fresh profile
        // and tokens.
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
            if (userId != null) {
                plat.removeAccount(true);
            }
        }
        // Results come back to this activity through onComplete, onError and onCancel.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String,
            Object> hashMap) {
        // Only the user-info action is handled; other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            openId = platform.getDb().getUserId();
            // Any value other than "m", including null, is shown as female.
            if (platform.getDb().getUserGender() != null && platform.getDb()
                    .getUserGender().equals("m")) {
                gender = getString(R.string.male);
            } else {
                gender = getString(R.string.female);
            }
            userIcon = platform.getDb().getUserIcon();
            nickname = platform.getDb().getUserName();
            accessToken = platform.getDb().getToken();
            refreshToken = platform.getDb().get("refresh_token");
            // The callback is not assumed to run on the main thread, so the login request is
            // posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.put(RequestKeys.nicknameKey, nickname);
                    map.put(RequestKeys.userIconKey, userIcon);
                    map.put(RequestKeys.genderKey, gender);
                    map.put(RequestKeys.openidKey, openId);
                    map.put(RequestKeys.accessTokenKey, accessToken);
                    map.put(RequestKeys.refreshTokenKey, refreshToken);
                    doPost(ApiUrls.loginByWxUrl, map, 65);
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int action, final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(R.string.error));
            }
        });
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(R.string.toast_50));
            }
        });
    }
}
