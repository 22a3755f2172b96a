/*
 * Base activity that registers itself with ActivityStack, fills an optional shared title bar, and
 * sends POST requests through xUtils. A reply goes from postRequest's callback into httpSuccess or
 * httpError, which turn it into a message on baseHandler. handleMessage then calls handleSuccess,
 * handleError, showAlertDialog or jump2Login on the handler's thread. Subclasses react per
 * requestId by overriding handleSuccess and handleError, and they must provide jump2Login. The
 * base versions of both handlers dismiss the progress dialog that postRequest may have shown.
 */
package com.taldetor.basezkkj.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldetor.basezkkj.R;
import com.taldetor.basezkkj.utils.ActivityHelper;
import com.taldetor.basezkkj.utils.LogUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseActivity  extends  FragmentActivity{
    public static final int REQUEST_LOGIN = 101;

    /** 进度条 **/
    private ProgressDialog progressDialog;
    private boolean showProgress;

    /**
     * Set by the first re-login message and never reset in this class, so any later re-login reply
     * to this activity is ignored.
     */
    private boolean loginJumped = false;

    /**
     * The handler is built without a Looper, so it binds to the thread that constructs the
     * activity, and callback results are handled there. The what codes are 1 for success, 0 for a
     * network failure, -99 for rejected or unreadable data, 99 for an alert, and 100 for re-login;
     * arg1 carries the requestId.
     */
    public Handler baseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case -99: // 后台非法数据
                    // Cases -99 and 0 call toString on obj, so every message sent with these codes
                    // needs a non-null obj.
                    handleError(msg.arg1, msg.obj.toString());
                    break;
                case 1: // 返回成功
                    handleSuccess(msg.arg1, msg.obj.toString());
                    break;
                case 0: // 服务器错误或网络错误
                    handleError(msg.arg1, msg.obj.toString());
                    break;
                case 100: // 需要重新登录
                    if (!loginJumped) {
                        loginJumped = true;
                        // A cast instead of toString, so a reply with no "msg" gives null, and
                        // handleError then closes the dialog without a toast.
                        handleError(msg.arg1, (String) msg.obj);
                        jump2Login();
                    }
                    break;
                case 99:
                    showAlertDialog(msg.arg1, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    protected void showAlertDialog(int requestId, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setMessage(info);
        builder.setTitle("提示");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closing the alert runs the error path with a null message: the progress dialog
                // closes and subclass logic runs, but no toast appears.
                handleError(requestId, null);
            }
        });
        builder.create().show();
    }

    /**
     * A subclass that overrides this should call super, or the progress dialog stays open after a
     * failure.
     */
    protected void handleError(int requestId, String errorMsg) {
        if (progressDialog != null && progressDialog.isShowing())
            dismissPD();
        if (!TextUtils.isEmpty(errorMsg))
            showToast(errorMsg);
    }

    protected void handleSuccess(int requestId, String result) {
        if (progressDialog != null && progressDialog.isShowing())
            dismissPD();
    }

    protected abstract void jump2Login();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs xUtils view injection before the push below, so annotated views are bound by the
        // time a subclass's onCreate continues after super.
        x.view().inject(this);

        // Paired with the remove in onDestroy. Between the two calls this activity can be returned
        // by getTopActivity.
        ActivityStack.getInstance().push(this);
        ActivityHelper.apply(this,
                ActivityHelper.load(this));
    }

    public void viewOnClick(View v) {
        ActivityStack.hideKeyboard(v);
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }


    public void setActTitle(String title) {
        // Each title-bar helper looks up its view by id and does nothing when the current layout
        // lacks that id.
        TextView tvTitle = (TextView) findViewById(R.id.title);
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void setActTitle(int resId) {
        setActTitle(getString(resId));
    }

    public void setLeftImg(int resId) {
        ImageView iv = (ImageView) findViewById(R.id.ib_back);
        if (iv != null) {
            iv.setImageResource(resId);
        }
    }

    public void setRightImg(int resId) {
        ImageView iv = (ImageView) findViewById(R.id.ib_right);
        if (iv != null) {
            iv.setImageResource(resId);
        }
    }

    public void setLeftImgGone() {
        ImageView iv = (ImageView) findViewById(R.id.ib_back);
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
    }

    public void setRightImgGone() {
        ImageView iv = (ImageView) findViewById(R.id.ib_right);
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
    }

    public void setRightImgVisible() {
        ImageView iv = (ImageView) findViewById(R.id.ib_right);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
        }
    }


    public void showPD() {
        showPD("正在努力加载...");
    }

    /**
     * A single dialog is created lazily and reused. A second call while it is showing only changes
     * the text, and nothing happens once the activity is finishing.
     */
    public void showPD(String message) {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this,R.style.ProgressDialogStyle);
            }
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismissPD() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so getTopActivity no longer returns this activity.
        ActivityStack.getInstance().remove(this);
        // dismissPD skips a finishing activity, so a dialog still up is closed here.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    public void showToast(int resId) {
        if (!isFinishing()) {
            Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String text) {
        if (!isFinishing()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    protected Callback.Cancelable postRequest(RequestParams params, final int requestId, boolean isShowPd) {
        // The progress dialog is shown before the request starts. A failure or success reply
        // dismisses it through the base handlers.
        showProgress = isShowPd;
        if (showProgress) {
            showPD();
        }
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.debug("服务器返回", result);
                httpSuccess(result, requestId);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.debug("服务器返回", httpEx.getErrorCode() + ":" + httpEx.getMessage());
                    // Every failure, whether HTTP or another exception, becomes what 0 with the
                    // same fixed network message.
                    httpError(0, "连接服务器失败，请检查您的网络", requestId);
                } else { // 其他错误
                    LogUtils.debug("服务器返回", ex.toString());
                    httpError(0, "连接服务器失败，请检查您的网络", requestId);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancel only closes the dialog and shows a toast. Neither handleSuccess nor
                // handleError runs for this requestId.
                dismissPD();
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Maps the server's "code" field to a handler message. 0 sends what 1 with the whole body. -99
     * sends what 99, an alert with "msg". 99 or 90 sends what 100. Any other code, or no code,
     * sends what -99 with "msg" or a fallback text. For example, {"code":5,"msg":"x"} leads to a
     * toast "x". A body that does not parse, or has a null "code", throws here and ends in the
     * catch.
     */
    public void httpSuccess(String result, int requestId) {
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject.containsKey("code") && jsonObject.getInteger("code") == 0) { // 成功
                baseHandler.sendMessage(baseHandler.obtainMessage(1, requestId, 0, result));
            } else if (jsonObject.containsKey("code") && jsonObject.getInteger("code") == -99) { // 弹出框提示
                baseHandler.sendMessage(baseHandler.obtainMessage(99, requestId, 0, jsonObject.getString("msg")));
            } else if (jsonObject.containsKey("code") && jsonObject.getInteger("code") == 99) { // 重新登录
                baseHandler.sendMessage(baseHandler.obtainMessage(100, requestId, 0, jsonObject.getString("msg")));
            }else if (jsonObject.containsKey("code") && jsonObject.getInteger("code") == 90) { // 重新登录
                baseHandler.sendMessage(baseHandler.obtainMessage(100, requestId, 0, jsonObject.getString("msg")));
            } else { // 其他错误
                String errorMsg;
                if (jsonObject.containsKey("msg"))
                    errorMsg = jsonObject.getString("msg");
                else
                    errorMsg = "未知错误";
                baseHandler.sendMessage(baseHandler.obtainMessage(-99, requestId, 0, errorMsg));
            }
        } catch (Exception e) { // 数据非法
            LogUtils.error("JSON解析", "非法数据");
            // Both parse failures and null results from parseObject land here and are reported as
            // what -99.
            baseHandler.sendMessage(baseHandler.obtainMessage(-99, requestId, 0, "非法数据"));
        }
    }

    public void httpError(int code, String msg, int requestId) {
        // code becomes msg.what; postRequest always passes 0, which routes the message to
        // handleError.
        baseHandler.sendMessage(baseHandler.obtainMessage(code, requestId, 0, msg));
    }

}
