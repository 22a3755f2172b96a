/*
 * Lets a user reset a password by phone. getCode checks the number and asks the server for an SMS
 * code; on success, a chain of Handler messages counts the code button down from 60 seconds.
 * findPwd checks every field in turn, posts the phone, the code and the encrypted password, and
 * closes the screen on success. onDestroy drops any queued countdown message.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.myenum.EnumCodeType;
import com.taldetor.basezkkj.utils.EncryptUtils;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.common.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends AppBaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.et_code)
    private EditText etCode;
    @ViewInject(R.id.et_pwd)
    private EditText etPwd;
    @ViewInject(R.id.et_pwd_agin)
    private EditText etPwdAgain;
    @ViewInject(R.id.btn_code)
    private Button btnCode;

    /**
     * Seconds left before another code can be requested; reset to 60 when the countdown ends.
     */
    private int countdown = 60;

    /**
     * Each message decrements the count, updates the label and queues the next message a second
     * later. After the label reaches 0, one more message resets the count and re-enables the
     * button, about 61 seconds after the first message.
     */
    Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (countdown > 0) {
                countdown--;
                btnCode.setText(getString(R.string.regain) + countdown + getString(R.string.sec));
                countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0), 1000L);
            } else {
                countdown = 60;
                btnCode.setText(getString(R.string.regain));
                btnCode.setEnabled(true);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.password_retrieval));
    }

    @Event(R.id.btn_code)
    private void onBtnCodeClick(View view) {
        getCode();
    }

    @Event(R.id.btn_confirm)
    private void onbtn_confirmClick(View view) {
        ActivityStack.hideKeyboard(view);
        findPwd();
    }

    public void getCode() {
        String phone = etPhone.getText().toString();
        // The phone must be non-empty and pass FormatUtils.isPhoneNumber before any request is
        // sent.
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.toast_12));
        } else if (!FormatUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.toast_31));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put(RequestKeys.mobileKey, phone);
            map.put(RequestKeys.typeKey2, EnumCodeType.FIND_PWD.getType());
            doPost(ApiUrls.sendSmsUrl, map, 3);
        }
    }

    public void findPwd() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String pwd = etPwd.getText().toString();
        String pwdAgain = etPwdAgain.getText().toString();

        // Checks run in this order and stop at the first failure, each with its own toast: phone
        // present and valid, code present and exactly 6 characters, password present and at least
        // 6 characters, then the repeat equal to the password.
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.toast_12));
        } else if (!FormatUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.toast_31));
        } else if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.toast_33));
        } else if (code.length() != 6) {
            showToast(getString(R.string.toast_34));
        } else if (TextUtils.isEmpty(pwd)) {
            showToast(getString(R.string.toast_39));
        } else if (pwd.length() < 6) {
            showToast(getString(R.string.toast_40));
        } else if (!pwd.equals(pwdAgain)) {
            showToast(getString(R.string.toast_41));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put(RequestKeys.mobileKey, phone);
            map.put(RequestKeys.smsCodeKey, code);
            // Only the password goes through EncryptUtils.encrypt; the phone and the code are sent
            // as typed.
            map.put(RequestKeys.pwdKey, EncryptUtils.encrypt(pwd));
            doPost(ApiUrls.findPwdUrl, map, 67);
        }
    }


    @Override
    protected void handleSuccess(int requestCode, String json) {
        if (requestCode == 3) {//发送短信验证码
            showToast(getString(R.string.toast_35));
            // The button is disabled and the first countdown message queued only after the server
            // accepts the SMS request, so a failed send leaves the button usable.
            btnCode.setEnabled(false);
            countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0), 1000L);
            super.handleSuccess(requestCode, json);
        } else if (requestCode == 67) {//找回密码
            super.handleSuccess(requestCode, json);
            showToast(getString(R.string.toast_42));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A running countdown stops with the screen.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
