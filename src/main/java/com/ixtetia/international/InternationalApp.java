/*
 * Application subclass that keeps a static reference to itself and sets up the app's SDKs once,
 * when the process starts. onCreate stores the instance and then init configures xUtils and its
 * database settings, the shared ImageLoader, the Unicorn customer-service SDK, JPush and
 * MobclickAgent, and logs a device-identity JSON. The rest is per-process state reached through
 * getInstance(). Version info is read lazily from PackageManager. Login values (client id, token,
 * username, user info) are cached in fields and persisted through PreferenceHelper, so they
 * survive a restart. Static helpers check a permission and build the device JSON.
 */
package com.ixtetia.international;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.umeng.analytics.MobclickAgent;
import com.ixtetia.international.pay.ImageLoaderAdapter;
import com.ixtetia.international.bean.UserInfo;
import com.ixtetia.international.ui.act.QiyuKfActivity;
import com.taldetor.basezkkj.utils.PreferenceHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class InternationalApp extends Application {

    /**
     * 是否打印log
     */
    public static final int IS_PRINT_LOG = 0;

    /**
     * 是否加密
     */
    public static final boolean IS_ENCRYPT = false;

    public static final int IS_DEBUG = 3;

    public static int isAppKilled = -1;

    /**
     * Set in onCreate, so getInstance() returns null until the system has created the Application;
     * helpers such as AppVersionUtil and ChannelUtil reach the app context through it.
     */
    private static InternationalApp instance = null;

    /**
     * In-memory copies of values persisted by PreferenceHelper; a null or empty field means not
     * yet read, so each getter falls back to preferences.
     */
    private String clientId, username, token;
    /**
     * 0 doubles as the not-loaded marker for getVersionCode.
     */
    private int versionCode = 0;
    private String versionName;
    private DbManager.DaoConfig daoConfig;

    private UserInfo userInfo;

    /**
     * Kept in memory only; unlike the login values it is never written to preferences, so it is
     * gone when the process dies.
     */
    private Map<String, Map<String, String>> systemArgs;


    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public static InternationalApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        try {
            // Loads AsyncTask on the main thread before super.onCreate, so its static
            // initialization runs here; if the class cannot be found the error is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
        super.onCreate();
        // Assigned before init() so anything init triggers can already use getInstance().
        instance = this;
        init();
    }

    /**
     * Runs once from onCreate. ImageLoader is initialized before Unicorn because the
     * ImageLoaderAdapter handed to Unicorn works through the ImageLoader singleton and its caches.
     */
    public void init() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
        // Only the database settings are built here; callers obtain them through getDaoConfig().
        daoConfig = new DbManager.DaoConfig()
                .setDbName("haibigou")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });

        //初始化ImageLoader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        //七鱼客服
        Unicorn.init(this, "YOUR_QIYU_APP_KEY", buildYsfOptions(), new ImageLoaderAdapter());
        /*极光推送*/
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        /*友盟统计*/
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.enableEncrypt(true);
        // getDeviceInfo returns null if anything fails while collecting identifiers, and that null
        // is what gets logged.
        LogUtil.d(getDeviceInfo(this));

    }

    /**
     * Returns true only when the permission is granted. On API 23 and above it calls
     * Context.checkSelfPermission through reflection, and any exception there counts as not
     * granted; below 23 it asks PackageManager about this app's own package.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int grantResult = (Integer) method.invoke(context, permission);
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }

        return result;
    }


    /**
     * Builds a JSON string with the keys mac and device_id, or returns null if anything throws.
     * device_id falls back in order: the telephony device id when READ_PHONE_STATE is granted,
     * then the MAC address, then Settings.Secure.ANDROID_ID.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }

            String mac = null;
            FileReader fstream = null;
            try {
                // The MAC comes from the wlan0 sysfs file, and from eth0 only when wlan0 is
                // missing; if eth0 is also missing, that exception reaches the outer catch and the
                // whole method returns null.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                fstream = new FileReader("/sys/class/net/eth0/address");
            }
            BufferedReader in = null;
            if (fstream != null) {
                try {
                    in = new BufferedReader(fstream, 1024);
                    // Only the first line is read; an IOException here leaves mac null.
                    mac = in.readLine();
                } catch (IOException e) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // org.json drops a key whose value is null, so an unread MAC is left out of the JSON.
            json.put("mac", mac);

            // TextUtils.isEmpty treats null and empty alike, so a missing device id and an
            // unreadable MAC both move on to the next source.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 自定义一些七鱼客服
     */
    private YSFOptions buildYsfOptions() {
        // Tapping a status-bar notification from the customer-service SDK is routed to
        // QiyuKfActivity; the power-saving config keeps its defaults.
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationEntrance = QiyuKfActivity.class;

        //开启省电模式
        SavePowerConfig savePowerConfig = new SavePowerConfig();
        options.savePowerConfig = savePowerConfig;

        return options;
    }


    /**
     * Package info is read through the application itself. On failure "" is cached, which looks
     * the same as not loaded, so the next call tries again.
     */
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageManager packagemanager = getPackageManager();
                String packageName = getPackageName();
                PackageInfo packageInfo = packagemanager.getPackageInfo(packageName, 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                versionName = "";
            }
            return versionName;
        } else {
            return versionName;
        }
    }

    public int getVersionCode() {
        // Same lazy pattern as getVersionName, with 0 as the not-loaded marker: a failure leaves
        // 0, so each later call asks PackageManager again.
        if (versionCode == 0) {
            try {
                PackageManager packagemanager = getPackageManager();
                String packageName = getPackageName();
                PackageInfo packageInfo = packagemanager.getPackageInfo(packageName, 0);
                versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                versionCode = 0;
            }
            return versionCode;
        } else {
            return versionCode;
        }
    }

    public String getClientId() {
        // Memory first, then preferences under clientid with an empty default; an empty value is
        // read from preferences again on every call.
        if (TextUtils.isEmpty(clientId)) {
            clientId = PreferenceHelper.getInstance(this).getString("clientid", "");
        }
        return clientId;
    }

    /**
     * Updates the persisted value and the cached field together, so getClientId returns the new
     * value without a preference read.
     */
    public void setClientId(String clientId) {
        PreferenceHelper.getInstance(this).putString("clientid", clientId);
        this.clientId = clientId;
    }

    /**
     * Same memory-then-preferences lookup as getClientId, under the token key.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = PreferenceHelper.getInstance(this).getString("token", "");
        }
        return token;
    }

    public void setToken(String token) {
        PreferenceHelper.getInstance(this).putString("token", token);
        this.token = token;
    }


    public Map<String, Map<String, String>> getSystemArgs() {
        return systemArgs;
    }

    public void setSystemArgs(Map<String, Map<String, String>> systemArgs) {
        this.systemArgs = systemArgs;
    }

    /**
     * Same lookup as getClientId, under the username key.
     */
    public String getUsername() {
        if (TextUtils.isEmpty(username)) {
            username = PreferenceHelper.getInstance(this).getString("username", "");
        }
        return username;
    }

    public void setUsername(String _username) {
        username = _username;
        PreferenceHelper.getInstance(this).putString("username", _username);
    }

    /**
     * Parses the JSON stored under userinfo with fastjson on first access; if nothing is stored
     * the field stays null and parsing is tried again on the next call.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            String userJson = PreferenceHelper.getInstance(this).getString("userinfo");
            if (!TextUtils.isEmpty(userJson)) {
                userInfo = JSON.parseObject(userJson, UserInfo.class);
            }
        }
        return userInfo;
    }

    /**
     * Clearing stores an empty string rather than removing the key, which getUserInfo treats the
     * same as no user.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            PreferenceHelper.getInstance(this).putString("userinfo", JSON.toJSONString(userInfo));
        } else {
            PreferenceHelper.getInstance(this).putString("userinfo", "");
        }
    }

}
