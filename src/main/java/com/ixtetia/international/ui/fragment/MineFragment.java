/*
 * Shows the account tab: the avatar, nickname, version, order count badges and an unread-message
 * dot, plus entries into account screens. refreshUserInfo runs on view creation, on every resume
 * and whenever the tab is shown again. It reads login state and user info from InternationalApp
 * and asks MainActivity for order counts when logged in, and for the read flag every time. Those
 * requests are answered through handleOrderNums and handleReadFlag, and the about-us request
 * through handleAgreement. Most click handlers act only when activity.isLogin() is true; about-us
 * and goToPersonal do not check it.
 */
package com.ixtetia.international.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Agreement;
import com.ixtetia.international.bean.OrderNum;
import com.ixtetia.international.bean.ReadFlag;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.ui.act.AddressManagerActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyCollectActivity;
import com.ixtetia.international.ui.act.MyDiscussActivity;
import com.ixtetia.international.ui.act.MyInviteCodeActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.act.MyOrdersReturnActivity;
import com.ixtetia.international.ui.act.NotificationActivity;
import com.ixtetia.international.ui.act.SettingActivity;
import com.ixtetia.international.ui.act.WebActivity;
import com.ixtetia.international.ui.act.YouhqActivity;
import com.ixtetia.international.ui.widget.CircleTransform;
import com.ixtetia.international.ui.widget.listener.NewPersonCouponListener;
import com.taldetor.basezkkj.bean.RespData;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_four)
public class MineFragment extends BaseNetFragment implements NewPersonCouponListener {

    /**
     * Assigned in onViewCreated; the click handlers and refreshUserInfo depend on it being set
     * first.
     */
    private MainActivity activity;
    @ViewInject(R.id.iv_user_header)
    private ImageView avatarView;
    @ViewInject(R.id.tv_user_name)
    private TextView nameView;
    @ViewInject(R.id.tv_version_name)
    private TextView versionView;
    @ViewInject(R.id.tv_status_num_1)
    private TextView payCountView;
    @ViewInject(R.id.tv_status_num_2)
    private TextView sendCountView;
    @ViewInject(R.id.tv_status_num_3)
    private TextView receiveCountView;
    @ViewInject(R.id.tv_count_evaluation)
    private TextView evaluationCountView;
    @ViewInject(R.id.img_msg_unread)
    private ImageView unreadView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // A non-empty token is what selects the logged-in display; the user info is then read
        // without further checks.
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            // The same default icon serves as both placeholder and error image, so a missing or
            // failed avatar URL still shows it, cropped by CircleTransform.
            Glide.with(this)
                    .load(InternationalApp.getInstance().getUserInfo().getAvatar())
                    .transform(new CircleTransform(getActivity()))
                    .placeholder(R.mipmap.icon_default_02)
                    .error(R.mipmap.icon_default_02)
                    .into(avatarView);
            nameView.setText(InternationalApp.getInstance().getUserInfo().getNickName());
            // Order counts are only requested while logged in. The badges are later filled or
            // hidden by handleOrderNums.
            activity.getOrderNums();
        } else {
            Glide.with(this)
                    .load(R.mipmap.icon_default_02)
                    .into(avatarView);
            nameView.setText(getString(R.string.register_login));
            // Logged out, the order count badges are hidden.
            payCountView.setVisibility(View.GONE);
            sendCountView.setVisibility(View.GONE);
            receiveCountView.setVisibility(View.GONE);
            evaluationCountView.setVisibility(View.GONE);
        }
        versionView.setText(InternationalApp.getInstance().getVersionName());

        if (activity != null) {
            // The read flag is requested whether or not a user is logged in.
            activity.getReadFlag();
        }
    }

    /**
     * Each entry updates at most one badge, chosen by its order status: 1, 3, 7 or 15. Any other
     * status is ignored. A count above zero is shown as text, for example 2 shows "2"; zero hides
     * the badge. A null or empty list, or a status missing from the list, leaves the matching
     * badge as it was.
     */
    public void handleOrderNums(String data) {
        RespData<List<OrderNum>> respData = JSON.parseObject(data, new TypeReference<RespData<List<OrderNum>>>() {
        });
        if (respData.getList() != null && respData.getList().size() > 0) {
            for (OrderNum orderNum : respData.getList()) {
                if (orderNum.getOrderStatus() == 1) {//待付款
                    if (orderNum.getCount() > 0) {
                        payCountView.setText(orderNum.getCount() + "");
                        payCountView.setVisibility(View.VISIBLE);
                    } else {
                        payCountView.setVisibility(View.GONE);
                    }
                }
                if (orderNum.getOrderStatus() == 3) {//待发货
                    if (orderNum.getCount() > 0) {
                        sendCountView.setText(orderNum.getCount() + "");
                        sendCountView.setVisibility(View.VISIBLE);
                    } else {
                        sendCountView.setVisibility(View.GONE);
                    }
                }
                if (orderNum.getOrderStatus() == 7) {//待收货
                    if (orderNum.getCount() > 0) {
                        receiveCountView.setText(orderNum.getCount() + "");
                        receiveCountView.setVisibility(View.VISIBLE);
                    } else {
                        receiveCountView.setVisibility(View.GONE);
                    }
                }
                if (orderNum.getOrderStatus() == 15) {//待评价
                    if (orderNum.getCount() > 0) {
                        evaluationCountView.setText(orderNum.getCount() + "");
                        evaluationCountView.setVisibility(View.VISIBLE);
                    } else {
                        evaluationCountView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUserInfo();
        }
    }

    /**
     * On first display this runs right after the call in onViewCreated, so both calls issue their
     * requests. Later it refreshes the screen when returning from other activities.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Event(R.id.ll_user_info)
    private void onll_user_infoClick(View view) {
        if (activity.isLogin()) {
        }
    }

    /** 点击消息 */
    @Event(R.id.iv_notify)
    private void oniv_notifyClick(View view) {
        if (activity.isLogin()) {//登录后可用
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            startActivity(intent);
        }
    }

    /** 点击设置 */
    @Event(R.id.iv_setting)
    private void oniv_settingClick(View view) {
        if (activity.isLogin()) {//登录后可用
            // Request code 104 has no case in onActivityResult, so a result from settings goes
            // only to its default branch.
            startActivityForResult(new Intent(getActivity(), SettingActivity.class), 104);
        }

    }

    /** 点击用户头像 */
    @Event(R.id.iv_user_header)
    private void oniv_user_headerClick(View view) {
        if (activity.isLogin()) {//登录后可用
            startActivityForResult(new Intent(getActivity(), SettingActivity.class), 104);
        }
    }

    /*---------------------------------个人信息-------------------------------*/
    /** 优惠券 */
    @Event(R.id.rl_youhq)
    private void onrl_youhqClick(View view) {
        if (activity.isLogin()) {//登录后可用
            startActivity(new Intent(getActivity(), YouhqActivity.class));
        }
    }

    /** 我的收藏 */
    @Event(R.id.rl_my_collect)
    private void onrl_my_collectClick(View view) {
        if (activity.isLogin()) {//登录后可用
            // Request code 6 makes onActivityResult switch MainActivity to fragment 1 when the
            // result is RESULT_OK.
            startActivityForResult(new Intent(getActivity(), MyCollectActivity.class), 6);
        }
    }

    /** 我的评论 */
    @Event(R.id.rl_my_discuss)
    private void onrl_my_discussClick(View view) {
        if (activity.isLogin()) {//登录后可用
            startActivity(new Intent(getActivity(), MyDiscussActivity.class));
        }
    }

    /** 收货地址--地址管理 */
    @Event(R.id.rl_address_manager)
    private void onrl_address_managerClick(View view) {
        if (activity.isLogin()) {//登录后可用
            startActivity(new Intent(getActivity(), AddressManagerActivity.class));
        }
    }

    /**************************** 订单信息 **************************************/

    /** 全部订单--点击跳转  */
    @Event(R.id.rl_all_orders)
    private void onrl_all_ordersClick(View view) {
        if (activity.isLogin()) {//登录后可用
            Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
            intent.putExtra("type", 0);//0全部订单 1待付款 2待发货 3待收货 4待评价
            startActivity(intent);
        }
    }

    /** 待付款所有订单--点击Btn跳转 */
    @Event(R.id.btn_need_pay)
    private void onbtn_need_payClick(View view) {
        if (activity.isLogin()) {//登录后可用
            Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    /** 待发货所有订单--点击Btn跳转 */
    @Event(R.id.btn_need_send)
    private void onbtn_need_sendClick(View view) {
        if (activity.isLogin()) {//登录后可用
            Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    /** 待收货所有订单--点击Btn跳转 */
    @Event(R.id.btn_need_receive)
    private void onbtn_need_receiveClick(View view) {
        if (activity.isLogin()) {//登录后可用
            Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        }
    }

    /****待评价的订单--点击RelativeLayout跳转*****/
    @Event(R.id.rel_need_evaluation)
    private void onrel_need_evaluationClick(View view) {
        if (activity.isLogin()) {//登录后可用
            Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        }
    }

    /** 退货/退款--点击Btn跳转 */
    @Event(R.id.btn_need_back)
    private void onbtn_need_backClick(View view) {
        if (activity.isLogin()) {//登录后可用
            Intent intent = new Intent(getActivity(), MyOrdersReturnActivity.class);
            startActivity(intent);
        }

    }

    /** 关于我们 */
    @Event(R.id.rl_about_us)
    private void onrl_about_usClick(View view) {
        if (activity != null) {
            // Requests agreement type 3. The reply arrives in handleAgreement, which opens it in
            // WebActivity.
            activity.getAgreement(3);
        }
    }

    /** 邀请码 */
    @Event(R.id.rl_yaoqing)
    private void onrl_yaoqingClick(View v) {
        if (activity.isLogin()) {//登录后可用
            Intent intent = new Intent(getActivity(), MyInviteCodeActivity.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        }

    }

    /** 客服 */
    @Event(R.id.rl_kf)
    private void onrl_kfClick(View v) {
        if (activity.isLogin()) {//登录后可用
            String title = getString(R.string.back);
            ConsultSource source = new ConsultSource("", getString(R.string.hbg_customer_service), "");
            /**
             * 启动聊天界面,传入来源页的title，以及聊天对象的ConsultSource
             */
            Unicorn.openServiceActivity(getContext(), title, source);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6:
                    activity.setCurrentFragment(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void goToPersonal() {
        startActivity(new Intent(getActivity(), YouhqActivity.class));
    }

    public void handleAgreement(String data) {
        RespData<Agreement> respData = JSON.parseObject(data, new TypeReference<RespData<Agreement>>() {
        });
        // A null or empty URL in the reply means no page is opened and nothing is shown.
        if (!TextUtils.isEmpty(respData.getUrl())){
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("title", getString(R.string.about_hbg));
            intent.putExtra("link", respData.getUrl());
            startActivity(intent);
        }
    }

    public void handleReadFlag(String data) {
        RespData<ReadFlag> respData = JSON.parseObject(data, new TypeReference<RespData<ReadFlag>>() {
        });

        ReadFlag readFlag = respData.getObj();
        if (readFlag != null) {
            // The dot shows if either message count is positive, for example 0 and 3 shows it. A
            // null object leaves the dot unchanged.
            unreadView.setVisibility((readFlag.getAppMessage() > 0 || readFlag.getMemberMessage() > 0) ? View.VISIBLE : View.GONE);
        }
    }
}
