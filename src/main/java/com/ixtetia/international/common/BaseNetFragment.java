/*
 * Fragment base that reports page start and end to analytics by class name and sends POST requests
 * shaped like AppBaseActivity.doPost: params serialized with fastjson into the data field, the
 * token as body field and header when present, and user-agent headers built from the host
 * activity.
 */
package com.ixtetia.international.common;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.pay.UserAgentUtils;
import com.taldetor.basezkkj.common.BaseFragment;
import com.taldetor.basezkkj.utils.LogUtils;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class BaseNetFragment extends BaseFragment {
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    public Callback.Cancelable postRequest(String url, Map<String, Object> params, int tag){
        return postRequest(url,params,tag,true);
    }
    public Callback.Cancelable postRequest(String url, Map<String, Object> params, int tag, boolean display){
        String json="{}";
        if(params!=null && params.size()>0) {
            json = com.alibaba.fastjson.JSON.toJSONString(params);
        }

        LogUtils.log("发送到服务器", json);
        RequestParams request = new RequestParams(url);
        request.setAsJsonContent(false);
        request.addBodyParameter(RequestKeys.dataKey, json);
        if(!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            request.addBodyParameter(RequestKeys.tokenKey, InternationalApp.getInstance().getToken());
        }
        // User-agent values come from the host activity, so requests belong to the time the
        // fragment is attached; detached, getActivity() returns null.
        request.addHeader("User-Agent", UserAgentUtils.getUserAgent(getActivity()));
        request.addHeader("imsi", UserAgentUtils.getUserAgent(getActivity()));
        request.addHeader("osType", "Android");
        if(!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            request.addHeader("token", InternationalApp.getInstance().getToken());
        }

        return postRequest(request, tag, display);
    }

    @Override
    protected void jump2Login() {
        // Delegates to the host's jump2Login, which clears the session; a host that is not an
        // AppBaseActivity gets no redirect at all.
        if(getActivity() instanceof AppBaseActivity){
            ((AppBaseActivity)getActivity()).jump2Login();
        }
    }
}
