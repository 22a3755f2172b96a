/*
 * Two flows share one private helper that lists the not-yet-granted permissions in their given
 * order. The start-up flow uses CODE_ALL_GRANTED both as its request code and as the code passed
 * to PermissionCallback. handleRequestResult must be fed the activity's permission result to
 * finish that flow. The map flow returns at once when nothing is missing; otherwise the caller
 * receives the answer itself in onRequestPermissionsResult under its own request code.
 */
package com.taldetor.basezkkj.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission checks. The start-up check asks for the permissions the app needs from the
 * first screen and reports CODE_ALL_GRANTED once all are granted; when the user refuses, it sends
 * them to the app's settings page (request code REQUEST_SETTINGS), after which the caller checks
 * again.
 */
public class PermissionHelper {
    public static final int CODE_ALL_GRANTED = 100;
    public static final int REQUEST_SETTINGS = 101;
    /**
     * Only READ_PHONE_STATE is asked for at start-up.
     */
    private static final String[] STARTUP_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    /** Start-up check: reports CODE_ALL_GRANTED at once, or asks for what is missing. */
    public static void checkPermissions(Activity activity, PermissionCallback callback) {
        List<String> missing = missing(activity, STARTUP_PERMISSIONS);
        if (missing.isEmpty()) {
            // The callback runs synchronously, before this method returns.
            callback.onPermissionGranted(CODE_ALL_GRANTED);
        } else {
            // The request code equals the success code, which is how handleRequestResult
            // recognises this request.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), CODE_ALL_GRANTED);
        }
    }

    /** Answer to the start-up request: all granted reports CODE_ALL_GRANTED, else the settings page. */
    public static void handleRequestResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // Results for other request codes are left to the caller.
        if (requestCode != CODE_ALL_GRANTED) {
            return;
        }
        // One refusal is enough: the dialog is shown once, the callback is not called and the loop
        // stops.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // The dialog has a single button and cannot be dismissed with the back button, so
                // the only way out is to go to settings.
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("应用需要读取手机状态权限才能正常使用，请在设置中开启")
                        .setCancelable(false)
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                // Nothing here checks again on return; that happens where
                                // REQUEST_SETTINGS comes back to the activity.
                                activity.startActivityForResult(intent, REQUEST_SETTINGS);
                            }
                        }).show();
                return;
            }
        }
        callback.onPermissionGranted(CODE_ALL_GRANTED);
    }

    /**
     * permissions maps each permission to its description. Returns true when all are granted;
     * otherwise asks for the missing ones with requestCode, whose answer goes to the activity's
     * onRequestPermissionsResult, and returns false.
     */
    public static boolean checkPermissions(Activity activity, Map<String, String> permissions, int requestCode) {
        // keySet holds each permission once, so no permission is asked for twice in one request.
        List<String> missing = missing(activity, permissions.keySet().toArray(new String[0]));
        if (missing.isEmpty()) {
            return true;
        }
        List<String> refused = new ArrayList<>();
        for (String permission : missing) {
            // True only for a permission the user refused before without blocking further prompts,
            // so the toast names just those, by their map descriptions.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                refused.add(permissions.get(permission));
            }
        }
        if (!refused.isEmpty()) {
            // Descriptions are joined with "、", so two of them give "需要A、B权限".
            Toast.makeText(activity, "需要" + TextUtils.join("、", refused) + "权限", Toast.LENGTH_SHORT).show();
        }
        // Asks for every missing permission, including those that got no toast.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Keeps the order of the input array.
     */
    private static List<String> missing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
