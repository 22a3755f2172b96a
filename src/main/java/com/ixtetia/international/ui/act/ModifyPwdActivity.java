/*
 * Password change form. On confirm the fields are checked in order: old present, new present, new
 * at least six characters, confirmation equal. The first failed check shows its toast and stops
 * the submit. When all pass, the old and new passwords are posted with request code 15. On success
 * the session is cleared, and the user is sent home and then to login.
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
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.basezkkj.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_pwd)
public class ModifyPwdActivity extends AppBaseActivity{

    @ViewInject(R.id.et_old_pwd) private EditText oldPwdEdit;
    @ViewInject(R.id.et_new_pwd) private EditText newPwdEdit;
    @ViewInject(R.id.et_new_pwd_agin) private EditText confirmPwdEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.password_reset));
    }

    @Event(R.id.btn_confirm)
    private void onbtn_confirmClick(View view) {
        ActivityStack.hideKeyboard(view);
        String oldpwd=oldPwdEdit.getText().toString();
        String newpwd=newPwdEdit.getText().toString();
        String confirmPwd=confirmPwdEdit.getText().toString();

        // For example, a new password "abc12" has 5 characters and is rejected before the
        // confirmation is compared.
        if(TextUtils.isEmpty(oldpwd)){
            showToast(getString(R.string.toast_56));
        }else if(TextUtils.isEmpty(newpwd)){
            showToast(getString(R.string.toast_57));
        }else if(newpwd.length()<6){
            showToast(getString(R.string.toast_58));
        }else if(!newpwd.equals(confirmPwd)){
            showToast(getString(R.string.toast_59));
        }else{
            Map<String,Object> map=new HashMap<>();
            // Both passwords go through EncryptUtils.encrypt before being sent. Plain text is never
            // put in the map.
            map.put(RequestKeys.oldPwdKey, EncryptUtils.encrypt(oldpwd));
            map.put(RequestKeys.pwdKey,EncryptUtils.encrypt(newpwd) );
            doPost(ApiUrls.updatePwdUrl,map,15);
        }
    }

    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        // Code 15 is the update request made in onbtn_confirmClick.
        if(requestCode==15){
            showToast(getString(R.string.toast_60));
            // Clears the token and user info, so the next screen treats the user as logged out and
            // the new password has to be used to log in.
            InternationalApp.getInstance().setToken("");
            InternationalApp.getInstance().setUserInfo(null);
            goHome();
            // Called after goHome, so the login screen opens from the home state.
            jump2Login();
        }
    }
}
