/*
 * A lazily created single instance remembers the activity and Update from the latest showUpdate
 * call, and startDownload reads both, so showUpdate must come first. The positive button either
 * downloads at once or asks for storage permission, and in the second case the caller's permission
 * result has to call startDownload. The download runs through xUtils behind a progress dialog and
 * then hands the saved file to the package installer. Both the negative button and a failed
 * download end in the single OnCancelListener, which the caller sets before showing the dialog.
 */
package com.taldetor.basezkkj.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldetor.basezkkj.bean.Update;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Offers a newer app version. Accepting downloads the package from the update's url with xUtils
 * (after the storage permission, asked for with the caller's request code, whose answer the caller
 * passes on by calling startDownload) and opens the installer; cancelling, or a failed download,
 * goes to the OnCancelListener.
 */
public class UpdateManager {
    /**
     * Not synchronized; it is created on the first getInstance and kept for the process, together
     * with the last activity it was given.
     */
    private static UpdateManager instance;

    private Activity activity;
    private Update update;
    /**
     * Optional; when it is null, cancelling and a failed download have no further effect.
     */
    private OnCancelListener onCancelListener;

    public interface OnCancelListener {
        void onCancel();
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void showUpdate(final Activity activity, Update update, final int requestCode) {
        this.activity = activity;
        this.update = update;
        // The message gains a second line when state is 1. The dialog cannot be dismissed with the
        // back button, so one of the two buttons must be chosen.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("最新版本：V" + update.getVerName() + (update.getState() == 1 ? "\n请更新后继续使用" : ""))
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // App-specific storage needs no permission from Android 10 on.
                        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            startDownload();
                        } else {
                            // The answer arrives in the activity's onRequestPermissionsResult
                            // under requestCode; nothing here downloads when permission is
                            // granted.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .show();
    }

    public void startDownload() {
        // The file name is the url's last path segment, so a url ending in /files/app-2.apk saves
        // as app-2.apk; a null or empty segment falls back to update.apk.
        String name = Uri.parse(update.getUrl()).getLastPathSegment();
        // Saves to app-specific external storage under Downloads.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), TextUtils.isEmpty(name) ? "update.apk" : name);
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载新版本...");
        progress.setMax(100);
        // The dialog cannot be cancelled, so it stays until success or an error dismisses it.
        progress.setCancelable(false);
        progress.show();
        RequestParams params = new RequestParams(update.getUrl());
        params.setSaveFilePath(file.getAbsolutePath());
        // Keeps the exact save path set above.
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                progress.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the package installer on the saved file, and FLAG_ACTIVITY_NEW_TASK starts
                // it in a task of its own.
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progress.dismiss();
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                // A failed download is reported to the listener the same way as a user cancel.
                cancel();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (total > 0) {
                    // Long arithmetic before the cast avoids overflow; for example, 5,000,000 of
                    // 20,000,000 bytes gives 25. A total of 0 or less, as with an unknown length,
                    // leaves the bar where it is.
                    progress.setProgress((int) (current * 100 / total));
                }
            }

            // The remaining callbacks need no action.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }
        });
    }

    /**
     * Shared by the cancel button and by download errors.
     */
    private void cancel() {
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }
}
