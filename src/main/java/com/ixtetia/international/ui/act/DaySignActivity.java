/*
 * Shows a daily sign-in screen: six status cells for the five days before today plus today, date
 * labels for those days and for tomorrow, a running sign-in total and a grid of coupons. onCreate
 * builds the views and then asks the server for sign-in data. Signing in, loading data and using a
 * coupon each post under their own request code, and handleSuccess branches on that code. After a
 * successful sign-in or coupon use, the sign-in data is reloaded, so the cells, totals and coupons
 * are redrawn from the server's answer.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Coupon;
import com.ixtetia.international.bean.DaySignInfo;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.adapter.SignCouponAdapter;
import com.ixtetia.international.ui.widget.GridSpacingItemDecoration;
import com.ixtetia.international.ui.widget.WrapGridLayoutManager;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_day_sign)
public class DaySignActivity extends AppBaseActivity {
    /**
     * Status cells for the six days ending today: tvDay6 is today and tvDay1 is five days ago.
     * handleSuccess marks each cell whose date appears in the server's sign list.
     */
    @ViewInject(R.id.tv_day_1)
    private TextView tvDay1;
    @ViewInject(R.id.tv_day_2)
    private TextView tvDay2;
    @ViewInject(R.id.tv_day_3)
    private TextView tvDay3;
    @ViewInject(R.id.tv_day_4)
    private TextView tvDay4;
    @ViewInject(R.id.tv_day_5)
    private TextView tvDay5;
    @ViewInject(R.id.tv_day_6)
    private TextView tvDay6;

    /**
     * Date labels filled once in initViews: tvDay11 to tvDay66 run from five days ago to today,
     * and tvDay77 shows tomorrow, which has no status cell.
     */
    @ViewInject(R.id.tv_day_11)
    private TextView tvDay11;
    @ViewInject(R.id.tv_day_22)
    private TextView tvDay22;
    @ViewInject(R.id.tv_day_33)
    private TextView tvDay33;
    @ViewInject(R.id.tv_day_44)
    private TextView tvDay44;
    @ViewInject(R.id.tv_day_55)
    private TextView tvDay55;
    @ViewInject(R.id.tv_day_66)
    private TextView tvDay66;
    @ViewInject(R.id.tv_day_77)
    private TextView tvDay77;

    @ViewInject(R.id.tv_signdays)
    private TextView tvSignDays; //累计

    @ViewInject(R.id.btn_sign)
    private Button btnSign;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    private GridSpacingItemDecoration spacingDecoration;

    private SignCouponAdapter couponAdapter;
    /**
     * The list object handed to the adapter; it is refilled in place so the adapter keeps reading
     * the same object.
     */
    private List<Coupon> coupons;

    @ViewInject(R.id.rel_sign)
    private RelativeLayout relSign;
    @ViewInject(R.id.img_sign)
    private ImageView imgSign;
    @ViewInject(R.id.tv_toast_sign)
    private TextView tvToastSign;
    @ViewInject(R.id.tv_sign_days_count)
    private TextView tvSignDaysCount;
    @ViewInject(R.id.tv_day)
    private TextView tvDay;

    /**
     * Set from the size of each non-empty sign list returned under code 32.
     */
    private int signDays = 0;//累计签到天数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.daily_attendance));
        initViews();
        loadSignInfo();
    }

    private void initViews() {
        // Moves one Calendar back a day at a time from today. add rolls over month and year ends,
        // so on the first of a month tvDay55 shows the last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        tvDay66.setText(FormatUtils.formatDate(calendar.getTimeInMillis(), "MM-dd"));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        tvDay55.setText(FormatUtils.formatDate(calendar.getTimeInMillis(), "MM-dd"));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        tvDay44.setText(FormatUtils.formatDate(calendar.getTimeInMillis(), "MM-dd"));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        tvDay33.setText(FormatUtils.formatDate(calendar.getTimeInMillis(), "MM-dd"));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        tvDay22.setText(FormatUtils.formatDate(calendar.getTimeInMillis(), "MM-dd"));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        tvDay11.setText(FormatUtils.formatDate(calendar.getTimeInMillis(), "MM-dd"));

        // A fresh instance is needed here because the one above now sits five days back; adding
        // one day gives tomorrow for tvDay77.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        tvDay77.setText(FormatUtils.formatDate(calendar.getTimeInMillis(), "MM-dd"));

        // Three columns with 8dp gaps, matching the span count of the layout manager created
        // below.
        spacingDecoration = new GridSpacingItemDecoration(3, FormatUtils.dip2px(this, 8.0F), false);

        coupons = new ArrayList<>();
        couponAdapter = new SignCouponAdapter(this, coupons);
        WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(this, 3);
        // The layout manager gets the same 8dp value that the decoration uses for its spacing.
        layoutManager.setItemDecorationHeight(FormatUtils.dip2px(this, 8.0F));
        layoutManager.setOrientation(WrapGridLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(spacingDecoration);

        recyclerView.setAdapter(couponAdapter);
        // Tapping receive on a coupon posts its id under code 36; handleSuccess then reloads the
        // sign data so the coupon's new state is shown.
        couponAdapter.setReceiveListener(new SignCouponAdapter.ReceiveListener() {
            @Override
            public void onReceive(Coupon coupon) {
                useCoupon(coupon.getId());
            }
        });
    }

    @Event(R.id.btn_contact_kf)
    private void onbtn_contact_kfClick(View view) {
        String title = "\u8fd4\u56de";
        // The consult source carries only the customer-service name from resources; its other two
        // fields are empty.
        ConsultSource source = new ConsultSource("", getString(R.string.hbg_customer_service), "");//会话来源
        Unicorn.openServiceActivity(DaySignActivity.this, title, source);
    }

    /**
     * The sign button and the sign image both run the same sign request.
     */
    @Event(R.id.btn_sign)
    private void onbtn_signClick(View view) {
        sign();
    }

    @Event(R.id.img_sign)
    private void onimg_signClick(View view) {
        sign();
    }

    /**
     * 签到
     */
    private void sign() {
        // Posts under code 31 with an empty map, so the request itself carries no date or user
        // field.
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.signinSaveUrl, map, 31);
    }

    /**
     * 签到信息
     */
    private void loadSignInfo() {
        // Code 32 returns the sign list, the server's day count, the coupons and today's coupon
        // id, all read in handleSuccess.
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.signinQueryUrl, map, 32);
    }

    /**
     * 使用代金券
     */
    private void useCoupon(long couponId) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.couponIdKey, couponId);
        doPost(ApiUrls.signinCouponUrl, map, 36);
    }

    @Override
    protected void handleSuccess(int requestCode, String json) {
        super.handleSuccess(requestCode, json);
        // Marks today's cell and disables the button straight from the sign reply, before the
        // reload under code 32 redraws everything from the server.
        if (requestCode == 31) {//签到
            RespData<Object> resp = JSON.parseObject(json, new TypeReference<RespData<Object>>() {
            });
            showToast(resp.getMsg());
            tvDay6.setBackgroundResource(R.drawable.tv_sign_day_bg);
            tvDay6.setText(getString(R.string.signed_in));
            btnSign.setEnabled(false);
            btnSign.setText(getString(R.string.signed_in));
            loadSignInfo();
        } else if (requestCode == 32) {//签到信息
            RespData<DaySignInfo> resp = JSON.parseObject(json, new TypeReference<RespData<DaySignInfo>>() {
            });
            // Cells are only marked when the sign list has entries; otherwise the total shows 0
            // and the cells keep their earlier look.
            if (resp.getObj() != null && resp.getObj().getSigns() != null && resp.getObj().getSigns().size() > 0) {
                Calendar calendar = Calendar.getInstance();
                // The six keys use yyyy-MM-dd, so an entry only matches when the server sends a
                // date in exactly that form. The list is scanned once, and each entry can mark at
                // most one cell.
                String curDay = FormatUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String yesDay = FormatUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String beYesDay = FormatUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String threeDaysAgo = FormatUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String fourDaysAgo = FormatUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String fiveDaysAgo = FormatUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
                for (int i = 0; i < resp.getObj().getSigns().size(); i++) {
                    String daySign = resp.getObj().getSigns().get(i);

                    if (daySign.equals(curDay)) {
                        btnSign.setEnabled(false);
                        btnSign.setText(getString(R.string.signed_in));
                        tvDay6.setBackgroundResource(R.drawable.tv_sign_day_bg);
                        tvDay6.setText(getString(R.string.signed_in));
                    }
                    if (daySign.equals(yesDay)) {
                        tvDay5.setBackgroundResource(R.drawable.tv_sign_day_bg);
                        tvDay5.setText(getString(R.string.signed_in));
                    }
                    if (daySign.equals(beYesDay)) {
                        tvDay4.setBackgroundResource(R.drawable.tv_sign_day_bg);
                        tvDay4.setText(getString(R.string.signed_in));
                    }
                    if (daySign.equals(threeDaysAgo)) {
                        tvDay3.setBackgroundResource(R.drawable.tv_sign_day_bg);
                        tvDay3.setText(getString(R.string.signed_in));
                    }
                    if (daySign.equals(fourDaysAgo)) {
                        tvDay2.setBackgroundResource(R.drawable.tv_sign_day_bg);
                        tvDay2.setText(getString(R.string.signed_in));
                    }
                    if (daySign.equals(fiveDaysAgo)) {
                        tvDay1.setBackgroundResource(R.drawable.tv_sign_day_bg);
                        tvDay1.setText(getString(R.string.signed_in));
                    }
                }

                // The total is the count of all returned entries, including any older than the
                // six-day window: with eight dates of which three fall in the window, three cells
                // are marked and 8 is shown.
                tvSignDays.setText(resp.getObj().getSigns().size() + "");

                signDays = resp.getObj().getSigns().size();

                // The header switches to its signed look only when today's cell reads signed_in,
                // set either by a match above or by an earlier sign reply. Its count then comes
                // from the server's signDays field, not from the list size.
                if (TextUtils.equals(getString(R.string.signed_in), tvDay6.getText().toString())) {
                    relSign.setBackgroundResource(R.drawable.bg_day_sign_signed);
                    imgSign.setVisibility(View.GONE);
                    tvToastSign.setVisibility(View.GONE);
                    tvSignDaysCount.setVisibility(View.VISIBLE);
                    tvDay.setVisibility(View.VISIBLE);
                    tvSignDaysCount.setText(resp.getObj().getSignDays() + "");
                }
            } else {
                tvSignDays.setText("0");
            }

            // Coupons are replaced only when the reply contains some; an empty or missing list
            // leaves the coupons already shown.
            if (resp.getObj() != null && resp.getObj().getCoupons() != null && resp.getObj().getCoupons().size() > 0) {
                couponAdapter.setTodayCouponId(resp.getObj().getTodayCouponId());
                // Clearing and refilling the list the adapter holds, then notifying it, keeps the
                // grid in step with the data.
                coupons.clear();
                coupons.addAll(resp.getObj().getCoupons());
                couponAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 36) {//使用代金券
            // A coupon reply shows the server's message and reloads, so coupon states come back
            // through code 32.
            RespData<Object> resp = JSON.parseObject(json, new TypeReference<RespData<Object>>() {
            });
            showToast(resp.getMsg());
            loadSignInfo();
        }
    }

    @Override
    protected void handleError(int requestCode, String err) {
        super.handleError(requestCode, err);
    }

}
