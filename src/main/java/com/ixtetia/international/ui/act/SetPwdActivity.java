/*
 * Lets the user set a first login password. The two entries must match and be at least six
 * characters long, and then the encrypted value is posted under code 68. On success the cached
 * user info is marked as having a password. The screen then closes if it was opened with action 1,
 * as the account settings screen does, and otherwise goes home. Skipping, the back arrow and the
 * back key also lead home.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.taldetor.basezkkj.utils.EncryptUtils;
import com.taldetor.basezkkj.common.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置密码
 */
@ContentView(R.layout.activity_set_pwd)
public class SetPwdActivity extends AppBaseActivity {
	@ViewInject(R.id.et_new_pwd) private EditText etNewPwd;
	@ViewInject(R.id.et_new_pwd_agin) private EditText etNewPwdAgain;
	/**
	 * Holds 1 when the screen was opened from the settings screen, so success returns there; the
	 * default 0 goes home.
	 */
	private int fromAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActTitle(getString(R.string.set_password));

		fromAction = getIntent().getIntExtra("action", 0);
	}

	@Event(R.id.tv_jump)
	private void ontv_jumpClick(View view) {
		ActivityStack.hideKeyboard(view);
		goHome();
	}

	@Override
	public void viewOnClick(View v) {
		ActivityStack.hideKeyboard(v);
		if (v.getId() == R.id.ib_back) {
			goHome();
		}
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	@Event(R.id.btn_confirm)
	private void onbtn_confirmClick(View view) {
		ActivityStack.hideKeyboard(view);
		String newpwd = etNewPwd.getText().toString();
		String newPwdAgain = etNewPwdAgain.getText().toString();
		if(TextUtils.isEmpty(newpwd)) {
			showToast(getString(R.string.toast_39));
			return;
		}
		// Length counts characters, so "abc12" (5) is rejected and "abc123" passes.
		if(newpwd.length() < 6) {
			showToast(getString(R.string.toast_40));
			return;
		}
		if(!newpwd.equals(newPwdAgain)) {
			showToast(getString(R.string.toast_41));
			return;
		}
		Map<String, Object> map = new HashMap<>();
		// The password is sent as the output of EncryptUtils.encrypt.
		map.put(RequestKeys.pwdKey, EncryptUtils.encrypt(newpwd));
		doPost(ApiUrls.setPwdUrl, map, 68);
	}

	@Override
	protected void handleSuccess(int requestCode, String result) {
		super.handleSuccess(requestCode, result);
		if(requestCode == 68) {
			InternationalApp.getInstance().getUserInfo().setHasPwd(true);
			// The updated user object is handed back to setUserInfo, so the app holds the new
			// flag.
			InternationalApp.getInstance().setUserInfo(InternationalApp.getInstance().getUserInfo());
			showToast(getString(R.string.toast_27));
			if (fromAction == 1) { // 从设置界面过来，返回
				finish();
			}
			else {
				goHome();
			}
		}

	}
}
