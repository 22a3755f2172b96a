/*
 * Edits the user's nickname: the field is pre-filled from the cached user info, and saving
 * requires a non-empty value that differs from the current one. A valid value is posted with
 * request code 14. On success the new nickname is returned to the caller as the "nickname" extra,
 * written into the cached user info, and the screen finishes.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.widget.ContainsEmojiEditText;
import com.taldetor.basezkkj.common.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_nickname)
public class ModifyNickActivity extends AppBaseActivity {

    @ViewInject(R.id.et_nickname)
    private ContainsEmojiEditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.nickname));
        // Pre-fills the field from the cached user info.
        nicknameEdit.setText(InternationalApp.getInstance().getUserInfo().getNickName());
    }

    @Event(R.id.iv_clear)
    private void oniv_clearClick(View view) {
        nicknameEdit.setText("");
    }

    @Event(R.id.tv_save)
    private void ontv_saveClick(View view) {
        ActivityStack.hideKeyboard(view);
        // An empty field shows a toast and sends nothing.
        if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
            showToast(getString(R.string.toast_53));
            return;
        }
        // An unchanged nickname also stops here, so no request is made for a save that changes
        // nothing.
        if (nicknameEdit.getText().toString().equals(InternationalApp.getInstance().getUserInfo().getNickName())) {
            showToast(getString(R.string.toast_54));
            return;
        }
        saveNickname(nicknameEdit.getText().toString());
    }

    private void saveNickname(String nickname) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(RequestKeys.nickNameKey, nickname);
        // Code 14 is matched in handleSuccess.
        doPost(ApiUrls.infoSaveUrl, map, 14, false);
    }

    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        if (requestCode == 14) {
            showToast(getString(R.string.toast_55));
            Intent data = new Intent();
            // The value returned and cached is read from the field when the response arrives, not
            // when save was pressed.
            data.putExtra("nickname", nicknameEdit.getText().toString());
            setResult(RESULT_OK, data);
            InternationalApp.getInstance().getUserInfo().setNickName(nicknameEdit.getText().toString());
            // Hands the updated object back to setUserInfo so that setter runs with the new
            // nickname.
            InternationalApp.getInstance().setUserInfo(InternationalApp.getInstance().getUserInfo());
            finish();
        }
    }
}
