/*
 * Shows the signed-in user's invite code, the number of invited friends and the coupons earned,
 * and offers to share the code. The code text comes from the app's cached user info at creation.
 * requestInviteInfo then posts with request code 52, and handleSuccess fills in the friend count
 * and builds one expandable coupon row per coupon inside couponLayout. The no-invite layout is
 * hidden only when at least one coupon comes back.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Coupon;
import com.ixtetia.international.bean.InviteCodeInfo;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.pay.ShareUtil;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的邀请码页面
 */
@ContentView(R.layout.activity_my_invitecode)
public class MyInviteCodeActivity extends AppBaseActivity {

    @ViewInject(R.id.tv_yq_code)
    private TextView inviteCodeText;
    @ViewInject(R.id.tv_yq_num)
    private TextView inviteNumText;
    @ViewInject(R.id.tv_coupon_num)
    private TextView couponNumText;
    @ViewInject(R.id.ll_coupons)
    private LinearLayout couponLayout;
    @ViewInject(R.id.rl_no_invite)
    private RelativeLayout noInviteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.my_invitation_code));

        // Taken from the locally held user info, not from the server reply.
        inviteCodeText.setText(InternationalApp.getInstance().getUserInfo().getInviteCode());
        requestInviteInfo();
    }

    @Event(R.id.iv_share)
    private void oniv_shareClick(View view){
        // Shares with the nickname as title, the invite code in the text, a fixed image, and a
        // link made from baseUrl plus the share page with the invite code as a query parameter.
        ShareUtil.showShare(this, InternationalApp.getInstance().getUserInfo().getNickName(), "我的邀请码：" + InternationalApp.getInstance().getUserInfo().getInviteCode(),
                "http://images.example/pic/20170809/2750157778336349.jpg",ApiUrls.baseUrl+"htdocs/wap/invitation/share.html?inviteCode="+InternationalApp.getInstance().getUserInfo().getInviteCode());
    }


    private void requestInviteInfo(){
        Map<String, Object> map = new HashMap<>();
        // Sends an empty parameter map; the reply is handled under request code 52.
        doPost(ApiUrls.inviteCodeShowUrl, map, 52);
    }

    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        if (requestCode == 52){
            final RespData<InviteCodeInfo> respData = JSON.parseObject(result, new TypeReference<RespData<InviteCodeInfo>>(){});
            // With a null object nothing is updated, so the layout's default texts and the
            // no-invite view stay as they are.
            if (respData.getObj() != null){
                // Appending "" makes a String, because setText with a bare int would treat it as a
                // resource id.
                inviteNumText.setText(respData.getObj().getFrdCount() + "");
                // A null or empty coupon list leaves the coupon count and the no-invite layout at
                // their layout defaults.
                if (respData.getObj().getCouponList() != null && respData.getObj().getCouponList().size() != 0){
                    couponNumText.setText(respData.getObj().getCouponList().size() + "");
                    noInviteLayout.setVisibility(View.GONE);

                    //初始化优惠券布局
                    for (int i = 0; i < respData.getObj().getCouponList().size(); i++) {
                        final Coupon coupon = respData.getObj().getCouponList().get(i);
                        View convertView = LayoutInflater.from(MyInviteCodeActivity.this).inflate(R.layout.item_invite_youhq, null);

                        final ImageView iv_show_hide = (ImageView) convertView.findViewById(R.id.iv_show_hide);
                        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        TextView tv_rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
                        TextView tv_rmb_tip = (TextView) convertView.findViewById(R.id.tv_rmb_tip);
                        TextView tv_data = (TextView) convertView.findViewById(R.id.tv_data);

                        // Held final so each row's click listener captures that row's own tip,
                        // line and arrow.
                        final TextView tv_coupon_tip = (TextView) convertView.findViewById(R.id.tv_coupon_tip);
                        final View view_dotted_line = convertView.findViewById(R.id.view_dotted_line);

                        tv_name.setText(coupon.getName());
                        // Amounts are divided by 100.0 before formatting; for example, a price of
                        // 1500 is formatted as 15.0.
                        tv_rmb.setText(FormatUtils.formatPrice(coupon.getPrice() / 100.0));
                        // Built as the enough string, then the formatted minimum pay price, scaled
                        // the same way, then could_use_02.
                        tv_rmb_tip.setText(getString(R.string.enough)+FormatUtils.formatPrice(coupon.getMinPayPrice() / 100.0) + getString(R.string.could_use_02));
                        // Start and end dates are both formatted as yyyy.MM.dd and joined with a
                        // dash.
                        tv_data.setText(FormatUtils.formatDate(coupon.getStartDate(), "yyyy.MM.dd") + "—" + FormatUtils.formatDate(coupon.getEndDate(), "yyyy.MM.dd"));
                        tv_coupon_tip.setText(coupon.getRemark());

                        // Tapping the arrow shows or hides the remark and dotted line together,
                        // with arrow_up while they are shown and arrow_down while hidden; the
                        // starting state comes from the item layout.
                        iv_show_hide.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(tv_coupon_tip.getVisibility()==View.VISIBLE){
                                    tv_coupon_tip.setVisibility(View.GONE);
                                    view_dotted_line.setVisibility(View.GONE);
                                    iv_show_hide.setImageResource(R.mipmap.arrow_down);
                                }else {
                                    tv_coupon_tip.setVisibility(View.VISIBLE);
                                    view_dotted_line.setVisibility(View.VISIBLE);
                                    iv_show_hide.setImageResource(R.mipmap.arrow_up);
                                }
                            }
                        });
                        couponLayout.addView(convertView);
                    }
                }
            }
        }
    }
}
