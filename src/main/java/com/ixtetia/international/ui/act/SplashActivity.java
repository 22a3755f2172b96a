/*
 * Runs the startup screen: once every sensitive permission is granted, a 3-second timer and a
 * server request chain run side by side, and the app moves on only when both are done. The chain
 * loads system arguments (request type 7) into the application, then checks for a new version
 * (type 1); an error at either step still moves the chain forward. A newer server version with a
 * download url hands control to UpdateManager, whose cancel listener and the permission result for
 * code 5 decide between downloading, exiting or entering. The animationEnded flag is the meeting
 * point of the timer and the chain, and enterHome finally opens the guide or the main screen.
 */
package com.ixtetia.international.ui.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.pay.AppVersionUtil;
import com.ixtetia.international.pay.ChannelUtil;
import com.ixtetia.international.pay.ToastUtil;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.bean.Update;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.basezkkj.common.UpdateManager;
import com.taldetor.basezkkj.utils.LogUtils;
import com.taldetor.basezkkj.utils.PermissionHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 启动页
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends AppBaseActivity {

    @ViewInject(R.id.layout_root)
    private FrameLayout layoutRoot;
    @ViewInject(R.id.version)
    private TextView version;
    /**
     * Runs from opacity 1 to 1, so nothing visibly changes; it serves only as a 3-second timer
     * whose end is one of the two events needed before entering.
     */
    AlphaAnimation alphaAnimation;

    /**
     * Latch shared by the timer end and the end of the request chain: the first to arrive sets it,
     * the second sees true and calls enterHome. For example, if the chain ends at 1 s, entry waits
     * for the timer at 3 s.
     */
    private boolean animationEnded = false;
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InternationalApp.isAppKilled = 0;
        // set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        version.setText("V" + InternationalApp.getInstance().getVersionName());
        alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(3000);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Timer end: enter only if the request chain has already finished, otherwise mark
                // this half done.
                if (animationEnded) {
                    enterHome();
                } else {
                    animationEnded = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //检查敏感权限申请
        PermissionHelper.checkPermissions(this, permissionCallback);
    }

    /**
     * Reached only from the all-granted permission callback, so the timer and the first request
     * start together and no request is sent before permissions are granted.
     */
    private void startSplash() {
        layoutRoot.startAnimation(alphaAnimation);
        loadSystemArgs();
    }

    private void loadSystemArgs() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The request has no parameters; its reply comes back as request type 7 in handleSuccess
        // or handleError.
        doPost(ApiUrls.argsUrl, map, 7, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 版本检测
     */
    public void doPostCheckVersion() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The channel is sent so the server can answer for this platform; the reply arrives as
        // request type 1.
        map.put(RequestKeys.platformKey, ChannelUtil.getChannel());
        doPost(ApiUrls.verCheckUrl, map, 1, false);
    }

    @Override
    protected void handleSuccess(int requestType, String result) {
        super.handleSuccess(requestType, result);
        if (requestType == 1) {
            // check app update
            RespData<Update> resp = JSON.parseObject(result, new TypeReference<RespData<Update>>() {
            });
            // Kept in a field because the cancel listener and onRequestPermissionsResult later
            // read its state to choose between a forced and an optional update.
            update = resp.getObj();
            if (update != null) {
                checkUpdate(update);
            } else {
                tryEnterApp();
            }
        } else if (requestType == 7) {
            // Each element is a group with a type and a list of key/value items. For example,
            // [{type:"a",list:[{key:"k",value:"v"}]}] becomes {"a":{"k":"v"}}.
            RespData<List<JSONObject>> system = JSON.parseObject(result, new TypeReference<RespData<List<JSONObject>>>() {
            });
            Map<String, Map<String, String>> systemArgs = new HashMap<String, Map<String, String>>();
            if (system.getList() != null && system.getList().size() > 0) {
                for (int i = 0; i < system.getList().size(); i++) {
                    // Groups with a missing or empty list are skipped, so their type gets no entry
                    // at all.
                    if (system.getList().get(i).getJSONArray("list") != null && system.getList().get(i).getJSONArray("list").size() > 0) {
                        JSONArray args = system.getList().get(i).getJSONArray("list");
                        Map<String, String> temp = new HashMap<String, String>();
                        for (int j = 0; j < args.size(); j++) {
                            JSONObject item = args.getJSONObject(j);
                            // A repeated key inside one group keeps the later value, and a
                            // repeated type replaces the earlier group's map.
                            temp.put(item.getString("key"), item.getString("value"));
                        }
                        systemArgs.put(system.getList().get(i).getString("type"), temp);
                    }
                }
            }
            // Stored even when the map is empty, and the version check always follows, so the
            // chain goes on to step 1 whatever the arguments held.
            InternationalApp.getInstance().setSystemArgs(systemArgs);
            doPostCheckVersion();
        }
    }

    @Override
    protected void handleError(int requestType, String errorMsg) {
        super.handleError(requestType, errorMsg);
        // Errors never stop the chain: a failed version check counts as its end, and failed system
        // arguments still lead to the version check.
        if (requestType == 1) {
            tryEnterApp();
        } else if (requestType == 7) {
            doPostCheckVersion();
        } else {
            // Any other request type ends the chain here through the same latch as tryEnterApp.
            requesting = false;
            if (animationEnded) {
                enterHome();
            } else {
                animationEnded = true;
            }
        }
    }

    @Override
    protected void showAlertDialog(int requestType, String errorMsg) {
        super.showAlertDialog(requestType, errorMsg);
        // The only button exits the app, so once this dialog is shown the splash does not go on to
        // the home screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMsg);
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //exit app
                ActivityStack.getInstance().exitApp(SplashActivity.this);
            }
        });

        builder.create().show();
    }

    /**
     * The request-chain half of the latch: enters if the timer has already ended, otherwise marks
     * the chain as done.
     */
    private void tryEnterApp() {
        if (animationEnded) {
            enterHome();
        } else {
            animationEnded = true;
        }
    }

    /**
     * 进入主页
     */

    private void enterHome() {
        // When isVersionUnchanged() is false GuideActivity opens, otherwise MainActivity. finish()
        // keeps the splash off the back stack.
        Intent intent = new Intent();
        if (!AppVersionUtil.isVersionUnchanged()) {
            intent.setClass(this, GuideActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    Update update;
    UpdateManager updateManager;

    private void checkUpdate(final Update update) {
        try {
            String currentVersion = InternationalApp.getInstance().getVersionName();
            String serverVersion = update.getVerName();
            // Versions are compared part by part as numbers (1.0.10 is newer than 1.0.9), and an
            // empty url means no update is offered. Any exception here, such as a null version
            // name, falls back to tryEnterApp.
            if ((compareVersion(currentVersion, serverVersion) < 0) && !TextUtils.isEmpty(update.getUrl())) {
                //有服务器新版本，则开始下载更新
                if (updateManager == null) {
                    updateManager = UpdateManager.getInstance();
                }
                // Set again on each call; a cancel with state 1 exits the app, and any other state
                // enters it as if no update existed.
                updateManager.setOnCancelListener(new UpdateManager.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        //可更新的情况下，用户选择取消更新
                        if (update.getState() == 1) {
                            //策略为强制更新
                            ActivityStack.getInstance().exitApp(SplashActivity.this);
                        } else {
                            //弱制更新，取消更新直接进入app
                            tryEnterApp();
                        }
                    }
                });
                // When the activity is finishing, no dialog is shown and neither half of the latch
                // is set by this path.
                if (!isFinishing()) {
                    updateManager.showUpdate(this, update, 5);
                }
            } else {
                tryEnterApp();
            }
        } catch (Exception e) {
            tryEnterApp();
        }
    }

    /** Compares dotted version names part by part as numbers; a missing part counts as 0. */
    private static int compareVersion(String a, String b) {
        // Example: "1.2" against "1.2.1" compares 1=1, 2=2, then 0 against 1 and returns a
        // negative value. A part that is not a number throws, and checkUpdate catches it.
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Integer.compare(i < as.length ? Integer.parseInt(as[i]) : 0, i < bs.length ? Integer.parseInt(bs[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {

        @Override
        public void onPermissionGranted(int requestCode) {
            // Codes 0 to 9 only show a toast; only CODE_ALL_GRANTED moves startup on, so a partly
            // granted set leaves the splash waiting.
            switch (requestCode) {
                case 0:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_ACCESS_FINE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_RECEIVE_SMS", Toast.LENGTH_SHORT).show();
                    break;
                case PermissionHelper.CODE_ALL_GRANTED:
                    startSplash();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 5 is the number passed to showUpdate and is handled here before
            // PermissionHelper sees it: a denial follows the same forced-or-optional rule as
            // cancelling the update, a grant starts the download.
            case 5:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //提示用户该功能权限被禁用，导致程序无法正常运行，进行后续操作
                    ToastUtil.showLongToast(SplashActivity.this, getString(R.string.permission_refused_02));
                    if (update.getState() == 1) {
                        //策略为强制更新
                        ActivityStack.getInstance().exitApp(SplashActivity.this);
                    } else {
                        //弱制更新，取消更新直接进入app
                        tryEnterApp();
                    }
                } else {
                    //权限被允许，更新当前流程
                    if (updateManager != null) {
                        updateManager.startDownload();
                    }
                }
                break;
            default:
                PermissionHelper.handleRequestResult(this, requestCode, permissions, grantResults, permissionCallback);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings screen runs the permission check again, so permissions
        // granted there let startup continue.
        if (requestCode == PermissionHelper.REQUEST_SETTINGS) {
            LogUtils.log("onActivityResult", "ACTION_APPLICATION_DETAILS_SETTINGS");
            PermissionHelper.checkPermissions(this, permissionCallback);
        }
    }

}
