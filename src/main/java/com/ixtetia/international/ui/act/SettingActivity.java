/*
 * Shows the signed-in user's nickname, mobile number, sex and avatar, lets each be changed, and
 * offers logout. Each change is a request whose code picks the branch in handleSuccess: 999 is the
 * avatar upload, which chains into the code-17 avatar save; 18 is the sex save; 16 is logout.
 * Successful saves are written into the app-wide user info held by InternationalApp. The nickname
 * editor and the avatar picker come back through onActivityResult. On Android M and later the
 * avatar picker first passes a permission check answered under code 4.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import baseenum.EnumPermission;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.yongchun.library.view.ImageSelectorActivity;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.pay.BitmapUtils;
import com.ixtetia.international.pay.ToastUtil;
import com.ixtetia.international.bean.UserInfo;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.widget.CircleTransform;
import com.taldetor.basezkkj.common.CustomAlertDialog;
import com.taldetor.basezkkj.utils.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人设置
 */

@ContentView(R.layout.activity_setting)
public class SettingActivity extends AppBaseActivity {

	// 注解绑定控件
	@ViewInject(R.id.iv_header) private ImageView ivHeader;

	@ViewInject(R.id.tv_nickname) private TextView tvNickname;

	@ViewInject(R.id.tv_account) private TextView tvAccount;

	@ViewInject(R.id.rg_sex) private RadioGroup rgSex;

	/**
	 * Address returned by the avatar upload. It is kept between the upload reply and the save
	 * reply, so the cached user info gets the same value that was saved.
	 */
	private String avatarUrl = "";

	/**
	 * Sex value of the save in progress; it is applied to the cached user only once the server
	 * accepts it.
	 */
	private String sex = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActTitle(getString(R.string.account_settings));
		initUserInfo();
	}

	private void initUserInfo(){
		UserInfo userInfo = InternationalApp.getInstance().getUserInfo();
		// Without a signed-in user, the screen closes without filling in any views.
		if (userInfo==null) {
			finish();
		}else {
			tvNickname.setText(userInfo.getNickName());
			tvAccount.setText(userInfo.getMobile());
			// "0" selects male; any other value, including an empty or missing one, selects
			// female.
			if(!TextUtils.isEmpty(userInfo.getSex()) && userInfo.getSex().equals("0")) {
				rgSex.check(R.id.rb_male);
			} else {
				rgSex.check(R.id.rb_female);
			}
			Glide.with(this).
					load(userInfo.getAvatar()).
					transform(new CircleTransform(this)).
					placeholder(R.mipmap.icon_default_02).
					error(R.mipmap.icon_default_02).
					into(ivHeader);

			// The listener is attached after the initial check above, so showing the stored sex
			// does not post it back to the server.
			rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, final int checkedId) {
					if (checkedId == R.id.rb_female) {
						updateSex("1");
					} else if(checkedId == R.id.rb_male) {
						updateSex("0");
					}
				}
			});
		}
	}

	@Event(R.id.rl_modify_nickname)
	private void onrl_modify_nicknameClick(View view) {
		// Code 103 brings the new nickname back through onActivityResult.
		startActivityForResult(new Intent(this, ModifyNickActivity.class), 103);
	}

	@Event(R.id.rl_modify_pwd)
	private void onrl_modify_pwdClick(View view) {
		// A user without a password is offered the set-password screen with action 1, so that
		// screen finishes back here on success instead of going home.
		if(!InternationalApp.getInstance().getUserInfo().isHasPwd()) {
			final CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setTitle(getString(R.string.prompt));
			dialog.setMessage(getString(R.string.please_set_your_password));
			dialog.addLeftButton(getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.addRightButton(getString(R.string.determine), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(SettingActivity.this, SetPwdActivity.class);
					intent.putExtra("action", 1);
					startActivity(intent);
				}
			});

		} else {
			startActivity(new Intent(this, ModifyPwdActivity.class));
		}
	}

	@Event(R.id.ll_modify_head)
	private void onll_modify_headClick(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermissionsForAvatar();
		} else {
			pickAvatar();
		}
	}

	@Event(R.id.tv_save)
	private void ontv_saveClick(View view) {
	}

	@Event(R.id.btn_exit_login)
	private void onbtn_exit_loginClick(View view) {
		final CustomAlertDialog dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.confirm_write_off_account));
		dialog.addLeftButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addRightButton(getString(R.string.determine), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				logout();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 103:
					// The nickname screen returns the new name in the "nickname" extra.
					String nickname = data.getStringExtra("nickname");
					tvNickname.setText(nickname);
					break;
				case ImageSelectorActivity.REQUEST_IMAGE:
					ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
					// Only the first selected path is used, and the round preview appears at once,
					// before the upload finishes.
					Bitmap bitmap = BitmapFactory.decodeFile(images.get(0));
					ivHeader.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
					uploadAvatar(new File(images.get(0)));
					break;
			}
		}
	}

	/**
	 * 上传文件到服务器
	 */
	private void uploadAvatar(File file) {
		RequestParams requestParams = new RequestParams(ApiUrls.uploadUrl);
		requestParams.setMultipart(true);

		// Unlike the review photos, a single file goes under the literal key "file" to a separate
		// upload address.
		requestParams.addBodyParameter("file", file, "multipart/form-data");

		doPost(requestParams, 999);
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		Map<String, Object> map = new HashMap<>();
		// Logout posts an empty map; the code-16 success branch then clears the local session.
		doPost(ApiUrls.logoutUrl, map, 16, false);
	}

	/**
	 * 更新用户头像
	 */
	private void updateAvatar() {
		Map<String, Object> map = new HashMap<>();
		map.put(RequestKeys.avatarKey, avatarUrl);

		doPost(ApiUrls.infoSaveUrl, map, 17, false);
	}

	/**
	 * 更新性别
	 */
	private void updateSex(String sex) {
		// The sex buttons stay disabled until the code-18 reply arrives, on success or on error,
		// so a second change cannot start while one is pending.
		disableRadioGroup(rgSex);
		this.sex = sex;
		Map<String, Object> map = new HashMap<>();
		map.put(RequestKeys.sexKey,sex);
		doPost(ApiUrls.infoSaveUrl, map, 18, false);
	}

	@Override
	protected void handleSuccess(int requestCode, String result) {
		super.handleSuccess(requestCode, result);
		if (requestCode == 999) {
			// The upload reply carries the stored address in "obj", which is then saved to the
			// profile under code 17.
			avatarUrl = JSON.parseObject(result).getString("obj");
			updateAvatar();
		} else if(requestCode == 17) {
			InternationalApp.getInstance().getUserInfo().setAvatar(avatarUrl);
			InternationalApp.getInstance().setUserInfo(InternationalApp.getInstance().getUserInfo());
			showToast(getString(R.string.toast_71));
		} else if(requestCode == 18) {
			InternationalApp.getInstance().getUserInfo().setSex(sex);
			InternationalApp.getInstance().setUserInfo(InternationalApp.getInstance().getUserInfo());
			showToast(getString(R.string.toast_72));
			enableRadioGroup(rgSex);
		} else if (requestCode == 16) {
			// 清空用户资料
			InternationalApp.getInstance().setToken("");
			InternationalApp.getInstance().setUserInfo(null);

			// 清除极光推送信息
			JPushInterface.setAlias(this, "hbg_nologin", null);

			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void handleError(int requestCode, String errorMsg) {
		super.handleError(requestCode, errorMsg);
		// A failed sex save only re-enables the buttons; the cached sex is not changed.
		if(requestCode == 18) {
			enableRadioGroup(rgSex);
		}
	}


	/**
	 * Disables each child button of the group in turn; enableRadioGroup below does the reverse.
	 */
	public void disableRadioGroup(RadioGroup radioGroup) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setEnabled(false);
		}
	}

	public void enableRadioGroup(RadioGroup radioGroup) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setEnabled(true);
		}
	}

	/**
	 * 修改用户头像前检查权限
	 */
	private void checkPermissionsForAvatar() {
		HashMap<String, String> permissions = new HashMap<>();
		permissions.put(EnumPermission.STORAGE.getPermission(), EnumPermission.STORAGE.getDescription());
		permissions.put(EnumPermission.CAMERA.getPermission(), EnumPermission.CAMERA.getDescription());

		// When checkPermissions returns true the picker opens now; after a prompt, the code-4
		// branch of onRequestPermissionsResult opens it on a grant.
		if (PermissionHelper.checkPermissions(this, permissions, 4)) {
			pickAvatar();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 4:
				// Any denied permission, or none answered (an interrupted request), blocks the avatar
				// picker. Code 4 matches the one passed to checkPermissions.
				boolean allPermissonsHasPassed = grantResults.length > 0;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allPermissonsHasPassed = false;
						break;
					}
				}
				if (allPermissonsHasPassed) {
					pickAvatar();
				} else {
					ToastUtil.showLongToast(this, getString(R.string.permission_refused_01));
				}
				break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void pickAvatar() {
		ImageSelectorActivity.start(this, 3, ImageSelectorActivity.MODE_SINGLE, true, true,
			true);
	}

}
