/*
 * Binds a phone number to an account reached through a third-party login, whose identity (openId,
 * tokens, nickname, icon, gender) arrives as intent extras. Two text watchers enable the send-code
 * button only for an 11-character phone while no countdown runs, and the bind button only for that
 * phone plus a 6-character code. Three posts share handleSuccess by request code: 3 sends the SMS
 * code and starts a 60-second countdown driven by the handler, 66 binds and stores the returned
 * user and token, and 77 fetches the agreement link. After binding, users without a password go to
 * SetPwdActivity and the others go home.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Agreement;
import com.ixtetia.international.bean.UserInfo;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.myenum.EnumCodeType;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends AppBaseActivity {
    @ViewInject(R.id.iv_header)
    private ImageView headerImg;
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameText;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_code)
    private EditText codeEdit;
    @ViewInject(R.id.btn_send_code)
    private Button sendCodeBtn;
    @ViewInject(R.id.btn_bind)
    private Button bindBtn;
    @ViewInject(R.id.cb_agreement)
    private CheckBox agreementCheck;
    /**
     * These identity fields are overwritten in onCreate by getStringExtra, which yields null for a
     * missing extra, and are sent unchanged with the bind request.
     */
    private String openId = "";
    private String gender = "";
    private String userIcon = "";
    private String nickname = "";
    private String accessToken = "";
    private String refreshToken = "";
    /**
     * Seconds left before a new code may be requested; 0 means no countdown is running, which the
     * phone watcher checks before re-enabling the send button.
     */
    private int countdown = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.information_verification));
        openId = getIntent().getStringExtra("openId");
        accessToken = getIntent().getStringExtra("token");
        refreshToken = getIntent().getStringExtra("token1");
        gender = getIntent().getStringExtra("gender");
        userIcon = getIntent().getStringExtra("userIcon");
        nickname = getIntent().getStringExtra("nickname");
        nicknameText.setText(nickname);
        ImageLoaderUtil.loadImage(headerImg, userIcon);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 11) {//如果输入了手机号
                    // While a countdown runs the send button stays disabled even for a valid
                    // length; the handler re-enables it when the countdown reaches 0.
                    if (countdown == 0) {
                        sendCodeBtn.setEnabled(true);
                    }
                } else {
                    sendCodeBtn.setEnabled(false);
                }
                if (s.toString().length() == 11 && codeEdit.getText().length() == 6) {//如果输入了手机号和验证码
                    bindBtn.setEnabled(true);
                } else {
                    bindBtn.setEnabled(false);
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher's check so that the bind button reacts to edits in
                // either field.
                if (s.toString().length() == 6 && phoneEdit.getText().length() == 11) {
                    bindBtn.setEnabled(true);
                } else {
                    bindBtn.setEnabled(false);
                }
            }
        });
    }

    @Event(R.id.tv_agreement)
    private void ontv_agreementClick(View view) {
        // Type 1 asks for the agreement page; the reply is handled under code 77.
        getAgreement(1);
    }

    @Event(R.id.btn_send_code)
    private void onBtnCodeClick(View view) {
        ActivityStack.hideKeyboard(view);
        getCode();
    }

    @Event(R.id.btn_bind)
    private void onbtn_bindClick(View view) {
        ActivityStack.hideKeyboard(view);
        bindPhone();
    }

    public void getCode() {
        String phone = phoneEdit.getText().toString();
        // The watchers checked only the length, so the number is tested again here with
        // FormatUtils.isPhoneNumber before any request goes out.
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.toast_12));
            return;
        }
        if (!FormatUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.toast_31));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.mobileKey, phone);
        // The code type marks this SMS as a phone-binding code; request code 3 routes the reply to
        // the countdown branch.
        map.put(RequestKeys.typeKey2, EnumCodeType.BIND_PHONE.getType());
        doPost(ApiUrls.sendSmsUrl, map, 3);
    }

    public void bindPhone() {
        // The agreement must be accepted first; the phone and then the code are checked in order,
        // and each failure shows a toast and stops.
        if (!agreementCheck.isChecked()) {
            showToast(getString(R.string.toast_32));
            return;
        }
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.toast_12));
            return;
        }
        if (!FormatUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.toast_31));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.toast_33));
            return;
        }
        if (code.length() != 6) {
            showToast(getString(R.string.toast_34));
            return;
        }
        // The phone and SMS code are sent together with every third-party value read in onCreate,
        // under request code 66.
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.mobileKey, phone);
        map.put(RequestKeys.smsCodeKey, code);
        map.put(RequestKeys.openidKey, openId);
        map.put(RequestKeys.accessTokenKey, accessToken);
        map.put(RequestKeys.refreshTokenKey, refreshToken);
        map.put(RequestKeys.nicknameKey, nickname);
        map.put(RequestKeys.userIconKey, userIcon);
        map.put(RequestKeys.genderKey, gender);
        doPost(ApiUrls.bindPhoneUrl, map, 66);

    }

    public void getAgreement(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.typeKey, type);
        doPost(ApiUrls.htmlPageUrl, map, 77);
    }

    @Override
    protected void handleSuccess(int requestCode, String json) {
        // After a code is sent the button is locked and countdown is set to 60, and one message is
        // posted a second later; each handled message posts the next.
        if (requestCode == 3) {
            showToast(getString(R.string.toast_35));
            sendCodeBtn.setEnabled(false);
            countdown = 60;
            handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
            super.handleSuccess(requestCode, json);
        } else if (requestCode == 66) {
            super.handleSuccess(requestCode, json);
            showToast(getString(R.string.toast_36));

            // The reply is parsed as RespData of UserInfo, and the typed phone, the returned user
            // and the token are stored on the app instance before navigating.
            RespData<UserInfo> respData = JSON.parseObject(json, new TypeReference<RespData<UserInfo>>() {
            });
            InternationalApp.getInstance().setUsername(phoneEdit.getText().toString());
            InternationalApp.getInstance().setUserInfo(respData.getObj());
            InternationalApp.getInstance().setToken(respData.getToken());

            // The push alias is "hbg" followed by the user id, so id 42 gives "hbg42".
            JPushInterface.setAlias(this, "hbg" + respData.getObj().getId(), null);

            if (!respData.getObj().isHasPwd()) {
                Intent intent = new Intent(this, SetPwdActivity.class);
                startActivity(intent);
            } else {
                goHome();
            }
        } else if (requestCode == 77) {
            super.handleSuccess(requestCode, json);
            setAgreement(json);
        }
    }

    public void setAgreement(String result) {
        RespData<Agreement> respData = JSON.parseObject(result, new TypeReference<RespData<Agreement>>() {
        });
        // The web page opens only when the reply carries a non-empty URL; otherwise nothing
        // happens.
        if (!TextUtils.isEmpty(respData.getUrl())) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("link", respData.getUrl());
            startActivity(intent);
        }

    }


    /**
     * Each tick decrements countdown, shows the regain text with the seconds left and schedules
     * the next tick one second later. Starting from 60, the first tick at one second shows 59, the
     * tick at sixty seconds shows 0, and the tick at sixty-one seconds restores the plain text and
     * re-enables the button.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (countdown > 0) {
                --countdown;
                sendCodeBtn.setText(getString(R.string.regain) + countdown + getString(R.string.sec));
                handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
            } else {
                sendCodeBtn.setText(getString(R.string.regain));
                sendCodeBtn.setEnabled(true);
            }
            // Returning false lets the Handler go on to its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // A running countdown stops with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
