/*
 * Shows the message-center entry screen with two rows, activities and notifications, plus a
 * customer-service entry. Each row opens NotificationListActivity with its own type value. Every
 * time the screen resumes it posts read-flag request 78, and handleSuccess shows a row's count
 * badge only when the server reports a positive number for that row.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.ReadFlag;
import com.ixtetia.international.bean.SystemMsg;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_notification)
public class NotificationActivity extends AppBaseActivity {

    @ViewInject(R.id.tv_notify_act_time)
    private TextView tvActTime;
    @ViewInject(R.id.tv_notify_notification_time)
    private TextView tvNotifyTime;
    @ViewInject(R.id.tv_notify_content_1)
    private TextView tvActContent;
    @ViewInject(R.id.tv_notify_content_2)
    private TextView tvNotifyContent;
    @ViewInject(R.id.tv_notify_num_1)
    private TextView tvActNum;
    @ViewInject(R.id.tv_notify_num_2)
    private TextView tvNotifyNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActTitle(getString(R.string.message_center));

        // onCreate hides both time views, and the read-flag path never changes their visibility.
        tvActTime.setVisibility(View.GONE);
        tvNotifyTime.setVisibility(View.GONE);

    }

    public void initData(){
        SystemMsg actSysMsg = null, notifySysMsg = null;
        long actMsgNum = 0, notifyMsgNum = 0;

        if (actSysMsg != null) {
            tvActTime.setText(FormatUtils.formatDate(actSysMsg.getCreateTime(), "yyyy-MM-dd"));
            tvActContent.setText(actSysMsg.getMessage());
        } else {
            tvActTime.setText("");
            actMsgNum = 0;
        }

        if (notifySysMsg != null) {
            tvNotifyTime.setText(FormatUtils.formatDate(notifySysMsg.getCreateTime(), "yyyy-MM-dd"));
            tvNotifyContent.setText(notifySysMsg.getMessage());
        } else {
            tvNotifyTime.setText("");
            notifyMsgNum = 0;
        }

        if (actMsgNum > 0) {
            tvActNum.setVisibility(View.VISIBLE);
            tvActNum.setText("" + actMsgNum);
        } else {
            tvActNum.setVisibility(View.GONE);
        }

        if (notifyMsgNum > 0) {
            tvNotifyNum.setVisibility(View.VISIBLE);
            tvNotifyNum.setText("" + notifyMsgNum);
        } else {
            tvNotifyNum.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the badges update after messages are read in the
        // list screens.
        getReadFlag();
    }

    @Event(R.id.ll_notify_act)
    private void onll_notify_actClick(View view) {
        Intent intent = new Intent(this, NotificationListActivity.class);
        // type 0 makes NotificationListActivity load the event list from appMessageQueryUrl.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @Event(R.id.ll_notify_kf)
    private void onll_notify_kfClick(View view) {
        // When isLogin() is false this handler does nothing further here.
        if (isLogin()) {
            String title = getString(R.string.back);
            ConsultSource source = new ConsultSource("", getString(R.string.hbg_customer_service), "");
            Unicorn.openServiceActivity(this, title, source);
        }
    }

    @Event(R.id.ll_notify_notification)
    private void onll_notify_notificationClick(View view) {
        Intent intent = new Intent(this, NotificationListActivity.class);
        // type 1 selects the member-message list, which is also what NotificationListActivity uses
        // when the extra is missing.
        intent.putExtra("type", 1);
        startActivity(intent);
    }


    public void getReadFlag() {
        Map<String, Object> map = new HashMap<>();
        // Sends an empty parameter map with isShowPd false, the same on every resume.
        doPost(ApiUrls.readFlagUrl, map, 78, false);
    }

    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        if (requestId == 78) {
            RespData<ReadFlag> respData = JSON.parseObject(result, new TypeReference<RespData<ReadFlag>>() {
            });
            ReadFlag readFlag = respData.getObj();
            // A null object leaves both badges as they were. Otherwise each badge is shown for a
            // positive count: appMessage 3 shows the activity badge, and memberMessage 0 hides the
            // other. Only visibility changes here; the badge text is not set.
            if (readFlag != null) {
                tvActNum.setVisibility(readFlag.getAppMessage() > 0 ? View.VISIBLE : View.GONE);
                tvNotifyNum.setVisibility(readFlag.getMemberMessage() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

}
