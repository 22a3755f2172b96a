/*
 * Registers a new account by phone number. The code button posts an SMS request, and on its
 * success handleSuccess disables the button and starts a one-second countdown driven by
 * countdownHandler messages. The register button checks the form in a fixed order, then posts the
 * phone, code, encrypted password and invite code; success sets RESULT_OK and finishes the screen.
 * The agreement link asks for a page whose returned url opens in WebActivity. Request codes 3, 4
 * and 77 pair each doPost with its branch in handleSuccess.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Agreement;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.myenum.EnumCodeType;
import com.taldetor.basezkkj.utils.EncryptUtils;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends AppBaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    
    @ViewInject(R.id.et_code)
    private EditText codeEdit;
    
    @ViewInject(R.id.et_pwd)
    private EditText passwordEdit;
    
    @ViewInject(R.id.btn_code)
    private Button codeButton;
    
    @ViewInject(R.id.et_invate_code)
    private EditText inviteCodeEdit;
    
    @ViewInject(R.id.cb_agreement)
    private CheckBox agreementCheckBox;
    
    @ViewInject(R.id.edt_pwd_confirm)
    private EditText pwdConfirmEdit;
    
    /**
     * Seconds left before the code button is enabled again; it is reset to 60 when a countdown
     * ends so the next one starts full.
     */
    private int countdownSeconds = 60;
    
    /**
     * Each message takes one second off and schedules the next. Trace: from 60 the label runs 59
     * down to 0 over 60 ticks, and the 61st tick, about 61 s after the first, restores the label
     * and enables the button.
     */
    Handler countdownHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(countdownSeconds > 0){
				countdownSeconds--;
				codeButton.setText("重新获取" + countdownSeconds + "秒");
				countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0), 1000);
			} else {
				countdownSeconds = 60;
				codeButton.setText("重新获取");
				codeButton.setEnabled(true);
			}
			return false;
		}
	});
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("");
    }

    @Override
    protected void onDestroy() {
        // A running countdown stops with the screen.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    @Event(value = R.id.btn_code)
    private void onBtnCodeClick(View v){
    	getCode();
    }
    
    @Event(value = R.id.tv_agreement)
    private void ontv_agreementClick(View v){
    	getAgreement(1);
    }
    
    @Event(value = R.id.btn_reg)
    private void onBtnRegClick(View v){
    	ActivityStack.hideKeyboard(v);
    	register();
    }

    /**
     * Empty input or a bad format shows a toast and sends nothing; the EnumCodeType.REGISTER type
     * marks the SMS as a registration code.
     */
    public void getCode(){
    	String phone = phoneEdit.getText().toString();
    	if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else {
			if(!FormatUtils.isPhoneNumber(phone)){
				showToast("您输入的手机号格式不正确");
				return;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(RequestKeys.mobileKey, phone);
				map.put(RequestKeys.typeKey2, EnumCodeType.REGISTER.getType());
				doPost(ApiUrls.sendSmsUrl, map, 3);
			}
		}
    }
	
    /**
     * The agreement box is checked before any field, then only the first failing check shows its
     * toast: code exactly 6 characters, password at least 6, confirmation equal to password. Only
     * the EncryptUtils.encrypt form of the password is sent, and the invite code is sent even when
     * empty.
     */
    public void register(){
    	if(!agreementCheckBox.isChecked()){
    		showToast("请先阅读并同意用户协议");
    		return;
    	}
		String phone = phoneEdit.getText().toString();
		String sms_code = codeEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();
		String inviteCode = inviteCodeEdit.getText().toString();
		String pwdConfirm = pwdConfirmEdit.getText().toString();
		
		if (TextUtils.isEmpty(phone)) {
			showToast(getString(R.string.toast_12));
		} else if (!FormatUtils.isPhoneNumber(phone)) {
			showToast(getString(R.string.toast_31));
		} else if (TextUtils.isEmpty(sms_code)) {
			showToast(getString(R.string.toast_33));
		} else if (sms_code.length()!=6) {
			showToast(getString(R.string.toast_34));
		} else if (TextUtils.isEmpty(pwd)) {
			showToast(getString(R.string.toast_39));
		} else if (pwd.length() < 6) {
			showToast(getString(R.string.toast_40));
		} else if(!pwd.equals(pwdConfirm)){
			showToast(getString(R.string.toast_41));
		} else {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(RequestKeys.mobileKey, phone);
			map.put(RequestKeys.smsCodeKey, sms_code);
			map.put(RequestKeys.pwdKey, EncryptUtils.encrypt(pwd));
			map.put(RequestKeys.inviteCodeKey, inviteCode);
			doPost(ApiUrls.regUrl, map, 4);
		}
	}
    
    /**
     * The type is passed through unchanged; the agreement link always asks with 1.
     */
    public void getAgreement(int type){
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put(RequestKeys.typeKey, type);
		doPost(ApiUrls.htmlPageUrl, map, 77);
    }

    @Override
    protected void handleSuccess(int requestCode, String result) {
    	if(requestCode == 3){
    		showToast(getString(R.string.toast_35));
    		// The button is disabled before the first tick is scheduled, so it cannot be tapped
    		// again while the countdown runs.
    		codeButton.setEnabled(false);
    		countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0), 1000);
    		super.handleSuccess(requestCode, result);
    	} else if(requestCode == 4){
    		super.handleSuccess(requestCode, result);
    		showToast(getString(R.string.toast_66));
    		// RESULT_OK tells the screen that started this one for a result that registration
    		// succeeded before this screen closes.
    		setResult(RESULT_OK);
    		finish();
    	} else if(requestCode == 77){
    		super.handleSuccess(requestCode, result);
    		setAgreement(result);
    	}
    }
    
    /**
     * Nothing opens when the response has no url, so a failed lookup leaves the screen as it is.
     */
    public void setAgreement(String result){
    	RespData<Agreement> respData = JSON.parseObject(result, new TypeReference<RespData<Agreement>>() {
            });
    	if(!TextUtils.isEmpty(respData.getUrl())){
    		Intent intent = new Intent(this, WebActivity.class);
        	intent.putExtra("title", getString(R.string.user_agreement));
        	intent.putExtra("link", respData.getUrl());
        	startActivity(intent);
    	}
    }
}
