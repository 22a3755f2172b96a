/*
 * Shows the screen after a successful payment for the order whose number arrives in the intent, or
 * leaves for home when that number is empty. Setup inflates a header holding the coupon card and
 * the order-detail button and adds it above a list of recommended goods. It then posts two
 * requests: the order coupon request (id 73) and the recommended goods request (id 25).
 * handleSuccess routes each response by that id, either filling the goods list shared with the
 * adapter or filling the coupon views. It hides the goods title row or the coupon card when
 * nothing comes back.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Coupon;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.pay.DateUtil;
import com.ixtetia.international.ui.adapter.GoodListAdapter;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_success)
public class PaySucessActivity extends AppBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.rl_title)
    private RelativeLayout titleLayout;

    private GoodListAdapter adapter;
    /**
     * Backing list shared with the adapter; handleSuccess changes it in place and then notifies,
     * so it must not be replaced once the adapter is built.
     */
    private List<GoodItem> goods;

    private LinearLayout couponLayout;
    private TextView priceView;
    private TextView useConditionView;
    private TextView endTimeView;

    private Button goHomeButton;


    private String orderNo;
    private TextView actualPriceView;
    /**
     * Paid amount string taken from the intent and shown exactly as received, with no formatting.
     */
    private String actualPrice;

    private TextView yearView;
    private TextView monthDayView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle( getString(R.string.toast_62));
        orderNo = getIntent().getStringExtra(ExtraKeys.orderNoExtraKey);
        actualPrice = getIntent().getStringExtra(ExtraKeys.actualPriceKey);
        // Without an order number neither the coupon request nor the detail button can work, so
        // the views are never set up and the user is sent home.
        if (TextUtils.isEmpty(orderNo)) {
            showToast( getString(R.string.toast_64));
            goHome();
        } else {
            initViews();
        }
    }

    @Event(R.id.tv_complete)
    private void ontv_completeClick(View view) {
        finish();
    }

    private void initViews() {
        goods = new ArrayList<>();
        adapter = new GoodListAdapter(this, goods);
        // The header is added before setAdapter, so it sits at list position 0 and every good is
        // shifted down by one.
        View headerview = LayoutInflater.from(this).inflate(R.layout.header_pay_success, null);
        couponLayout = (LinearLayout) headerview.findViewById(R.id.lin_coupon);
        priceView = (TextView) headerview.findViewById(R.id.tv_price);
        useConditionView = (TextView) headerview.findViewById(R.id.tv_use_condition);
        endTimeView = (TextView) headerview.findViewById(R.id.tv_end_time);
        couponLayout.setOnClickListener(this);
        listView.addHeaderView(headerview);
        // rl_title is looked up inside the header, so titleLayout becomes the header's title row,
        // which handleSuccess shows or hides depending on whether any goods came back.
        titleLayout = (RelativeLayout) headerview.findViewById(R.id.rl_title);
        Button btn_see_orderdetail = (Button) headerview.findViewById(R.id.btn_see_orderdetail);
        btn_see_orderdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before the detail screen starts, so going back from the detail does
                // not return to this page.
                finish();
                Intent intent = new Intent(PaySucessActivity.this, MyOrderDetailActivity.class);
                intent.putExtra(ExtraKeys.orderNoExtraKey, orderNo);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the header, so the header count is subtracted: with one
                // header, a tap at position 3 opens goods.get(2).
                startActivity(new Intent(PaySucessActivity.this, GoodDetailActivity.class).putExtra("goodid", goods.get(position - listView.getHeaderViewsCount()).getId()));
            }
        });

        // These views are looked up on the activity layout rather than in the header.
        yearView = (TextView) findViewById(R.id.tv_year);
        monthDayView = (TextView) findViewById(R.id.tv_month_and_day);
        goHomeButton = (Button) findViewById(R.id.btn_go_home);
        goHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets MainActivity's static tab index to 0 before going home.
                MainActivity.need2TabIndex = 0;
                goHome();
            }
        });
        actualPriceView = (TextView) findViewById(R.id.tv_actual_price);
        actualPriceView.setText(actualPrice);


        // Both requests go out together; their responses may arrive in either order because each
        // is matched by its own id.
        requestCoupon();
        requestGoods();


    }



    private void requestCoupon() {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.orderNoKey, orderNo);
        // 73: order coupon request
        doPost(ApiUrls.orderCouponUrl, map, 73, false);

    }


    private void requestGoods() {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.codeKey, "buy_success");
        // 25: recommended goods request
        doPost(ApiUrls.recommendQueryUrl, map, 25, false);
    }


    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        // 25 matches the id passed in requestGoods.
        if (requestId == 25) {
            RespData<List<GoodItem>> respData = JSON.parseObject(result, new TypeReference<RespData<List<GoodItem>>>() {
            });
            // Clearing first means a repeated response replaces the list instead of appending to
            // it; a null or empty list leaves it empty.
            goods.clear();
            if (respData.getList() != null && respData.getList().size() > 0) {
                goods.addAll(respData.getList());
            }
            adapter.notifyDataSetChanged();
            // With no recommended goods the title row is hidden, leaving only the header content.
            if (goods.size() == 0) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestId == 73) {
            RespData<Coupon> respData = JSON.parseObject(result, new TypeReference<RespData<Coupon>>() {
            });
            if (respData.getObj() != null) {
                Coupon coupon = respData.getObj();
                if (coupon != null) {
                    // The price is divided by 100 before display; if getPrice returns an integer
                    // the fraction is dropped, so 1999 shows as 19.
                    priceView.setText(String.valueOf(coupon.getPrice() / 100));
                    // The minimum spend is divided by 100.0, so it keeps its decimals: 5050
                    // becomes 50.5 before formatPrice.
                    String condition = getString(R.string.full_pay) + FormatUtils.formatPrice(coupon.getMinPayPrice() / 100.0) + getString(R.string.use);
                    useConditionView.setText(condition);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    long now = System.currentTimeMillis();
                    // Expiry is counted from the device's current time, not from a server date: 7
                    // days adds 7 × 86,400,000 = 604,800,000 ms, and the L suffix keeps the
                    // product in long arithmetic.
                    long endTime = now + coupon.getExpiredDays() * (24 * 60 * 60 * 1000L);
                    String dateStr = DateUtil.formatTimeWith(endTime, simpleDateFormat);
                    endTimeView.setText(getString(R.string.valid_until) + dateStr);
                    // The same end time is also split into separate year and month/day views on
                    // the activity layout.
                    yearView.setText(DateUtil.getYear(endTime) + getString(R.string.year));
                    monthDayView.setText(DateUtil.getMonthText(endTime) + getString(R.string.month) + DateUtil.getDayText(endTime) + getString(R.string.day_01));
                    couponLayout.setVisibility(View.VISIBLE);
                } else {
                    couponLayout.setVisibility(View.GONE);
                }
            } else {
                // A response with no coupon object hides the card entirely.
                couponLayout.setVisibility(View.GONE);
            }
        }
    }

    private void openCoupon() {
        startActivity(new Intent(this, YouhqActivity.class));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the coupon card is registered with this listener; tapping it opens
            // YouhqActivity.
            case R.id.lin_coupon:
                openCoupon();
                break;
        }

    }
}
