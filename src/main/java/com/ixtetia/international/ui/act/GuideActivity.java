/*
 * Guide screen whose enter button records the current version and moves on to MainActivity.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.view.View;

import com.ixtetia.international.R;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.pay.AppVersionUtil;
import com.ixtetia.international.pay.PrefsUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Guide screen: shown by the splash until this version has been seen, then leads on to MainActivity.
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends AppBaseActivity {

    /**
     * xUtils binds this private method to the btn_enter click by reflection, matched by the
     * annotation, not by the method name.
     */
    @Event(R.id.btn_enter)
    private void onbtn_enterClick(View view) {
        // Saving the version makes AppVersionUtil.isVersionUnchanged() true, so the splash skips
        // the guide from now on.
        PrefsUtil.saveString(this, AppVersionUtil.getVersionName(this));
        startActivity(new Intent(this, MainActivity.class));
        // finish() takes the guide off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
