/*
 * Fragment counterpart of BaseActivity's request handling. postRequest's xUtils callback feeds
 * httpSuccess or httpError, which post coded messages to baseHandler, and handleMessage then calls
 * handleSuccess, handleError, showAlertDialog or the subclass's jump2Login. Views are injected by
 * xUtils in onCreateView, or in onViewCreated when a subclass replaces onCreateView. Dialogs and
 * toasts use getActivity(), so what appears depends on the fragment still being attached.
 */
package com.taldetor.basezkkj.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldetor.basezkkj.R;
import com.taldetor.basezkkj.utils.LogUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：fragment基类<br>
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Tells onViewCreated whether the base onCreateView already injected. It stays false when a
     * subclass overrides onCreateView without calling super.
     */
    private boolean viewInjected = false;
    /** 进度条 **/
    private ProgressDialog progressDialog;
    private boolean showProgress;

    private boolean loginJumped = false;

    /**
     * Bound to the Looper of the thread that creates the fragment. arg1 holds the requestId, and
     * the what codes match those httpSuccess and httpError send.
     */
    public Handler baseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case -99: // 后台非法数据
                    // toString on obj needs a non-null message from every sender of -99 or 0.
                    handleError(msg.arg1, msg.obj.toString());
                    break;
                case 1: // 返回成功
                    handleSuccess(msg.arg1, msg.obj.toString());
                    break;
                case 0: // 服务器错误或网络错误
                    handleError(msg.arg1, msg.obj.toString());
                    break;
                case 100: // 需要重新登录
                    // Per fragment instance, and never reset in this class. Only the first
                    // re-login message shows its error and calls jump2Login.
                    if (!loginJumped) {
                        loginJumped = true;
                        handleError(msg.arg1, (String) msg.obj);
                        jump2Login();
                    }
                    break;
                case 99:
                    // This message comes from server code -99, which httpSuccess turns into 99 to
                    // show a dialog instead of a toast.
                    showAlertDialog(msg.arg1, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewInjected = true;
        // Returns the view that xUtils inflates for this fragment and binds its annotated fields
        // to it.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewInjected) {
            // Fallback for subclasses that build their own view: injects fields into the view that
            // already exists.
            x.view().inject(this, this.getView());
        }
    }

    /**
     * Needs the fragment to be attached, because the builder uses getActivity(); a reply that
     * comes after it is detached shows nothing.
     */
    protected void showAlertDialog(int requestId, String info) {
        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(info);
        builder.setTitle("提示");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A null message closes the progress dialog and runs the subclass error logic
                // without showing a toast.
                handleError(requestId, null);
            }
        });
        builder.create().show();
    }

    protected void handleError(int requestId, String errorMsg) {
        // Overrides should call super to keep the progress dialog closing after a failure.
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

    public void showPD() {
        showPD("正在努力加载...");
    }

    public void showPD(String message) {
        // Runs only while the fragment is attached. dismissPD and showToast do nothing once it is
        // detached (a reply may come after that) or while the activity is finishing.
        if (!getActivity().isFinishing()) {
            if (progressDialog == null) {
                // Created once per fragment on the activity's context and reused by every later
                // call.
                progressDialog = new ProgressDialog(getActivity(),R.style.ProgressDialogStyle);

            }
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void dismissPD() {
        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String text) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    protected Callback.Cancelable postRequest(RequestParams params, final int requestId, boolean isShowPd) {
        // A request shows the progress dialog before it starts; the first success or error handled
        // by the base methods closes it.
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
                if (ex instanceof HttpException) {    //网络错误
                    HttpException httpEx = (HttpException) ex;

                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    LogUtils.debug("服务器返回", httpEx.getErrorCode() + ":" + httpEx.getMessage());
                    // Each failure in onError reports what 0 with one fixed network message,
                    // whatever the exception was.
                    httpError(0, "连接服务器失败，请检查您的网络", requestId);
                } else { // 其他错误
                    LogUtils.debug("服务器返回", ex.toString());
                    httpError(0, "连接服务器失败，请检查您的网络", requestId);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // On cancel the dialog closes, but no handler message is sent, so handleError does
                // not run for this requestId.
                dismissPD();
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /***
     * 解析json数据返回给主线程处理
     */
    public void httpSuccess(String result, int requestId) {
        try {
            // Example: {"code":90,"msg":"expired"} sends what 100. The first such reply toasts
            // "expired" and calls jump2Login; later ones are ignored. {"code":0} sends what 1 with
            // the whole body, not just "data".
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject.containsKey("code") && jsonObject.getInteger("code") == 0) { // 成功
                baseHandler.sendMessage(baseHandler.obtainMessage(1, requestId, 0, result));
            } else if (jsonObject.containsKey("code") && jsonObject.getInteger("code") == -99) { // 弹出框提示
                baseHandler.sendMessage(baseHandler.obtainMessage(99, requestId, 0, jsonObject.getString("msg")));
            } else if (jsonObject.containsKey("code") && jsonObject.getInteger("code") == 99) { // 重新登录
                baseHandler.sendMessage(baseHandler.obtainMessage(100, requestId, 0, jsonObject.getString("msg")));
            } else if (jsonObject.containsKey("code") && jsonObject.getInteger("code") == 90) { // 重新登录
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
            // A body that does not parse, a null result, or a null "code" all end here and show a
            // toast through case -99.
            baseHandler.sendMessage(baseHandler.obtainMessage(-99, requestId, 0, "非法数据"));
        }
    }

    public void httpError(int code, String msg, int requestId) {
        // code is used directly as msg.what; postRequest passes 0.
        baseHandler.sendMessage(baseHandler.obtainMessage(code, requestId, 0, msg));
    }


}
