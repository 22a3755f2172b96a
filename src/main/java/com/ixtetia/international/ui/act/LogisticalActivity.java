/*
 * Shows the tracking details for one order passed in the launching Intent. onCreate checks the
 * order, binds the adapter to the shared expressList and loads the first SKU picture. For order
 * status 3 it fills placeholder text instead of calling the server; otherwise loadLogistics posts
 * the sub-order number with request code 53. handleSuccess appends the returned entries to
 * expressList, hands the state to the adapter, picks a status label from state (and, for state 0,
 * from the condition code), and fills in the carrier and number. The contact button opens the
 * Unicorn customer-service screen.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Express;
import com.ixtetia.international.bean.KuaidiDetailSub;
import com.ixtetia.international.bean.OrderDO;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.adapter.KuaidiDetailAdapter;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_logistical)
public class LogisticalActivity extends AppBaseActivity {

    @ViewInject(R.id.iv_pic)
    private ImageView picView;
    @ViewInject(R.id.tv_status)
    private TextView statusText;
    @ViewInject(R.id.tv_come)
    private TextView comText;
    @ViewInject(R.id.tv_number)
    private TextView numberText;
    @ViewInject(R.id.info_list)
    private MyListView infoList;

    /**
     * The adapter is built over expressList, so handleSuccess adds to that same list and then
     * calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private KuaidiDetailAdapter adapter;
    private List<KuaidiDetailSub> expressList;
    private OrderDO order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.logistics_details));

        // The order must arrive as a Serializable extra named "order". Without it a toast is shown
        // and the activity finishes, and the return keeps the rest of onCreate from reading the
        // null order.
        order = (OrderDO) getIntent().getSerializableExtra("order");
        if (order == null) {
            showToast(getString(R.string.toast_28));
            finish();
            return;
        }
        expressList = new ArrayList<>();
        adapter = new KuaidiDetailAdapter(this, expressList);
        // Starts the adapter at state 0; handleSuccess replaces it with the state returned by the
        // server.
        adapter.setDeliveryStatus(0);
        infoList.setAdapter(adapter);
        // Uses the picture of the first SKU in the sub-order's item list.
        ImageLoaderUtil.loadImageNoCircle(picView, order.getSubOrderDO().getOrderItemSkuList().get(0).getPicUrl());
        // Order status 3 does not reach the server: status, carrier and number show placeholder
        // strings and the list stays empty.
        if (order.getSubOrderDO().getOrderStatus() == 3) {
            statusText.setText(getString(R.string.not_yet_shipped));
            comText.setText(getString(R.string.nothing));
            numberText.setText(getString(R.string.nothing));
        } else {
            loadLogistics();
        }

    }

    private void loadLogistics() {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.subOrderNoKey, order.getSubOrderDO().getSubOrderNo());
        // Request code 53 is the one handleSuccess checks for.
        doPost(ApiUrls.expressUrl, map, 53);
    }

    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        if (requestCode == 53) {
            RespData<Express> respData = JSON.parseObject(result, new TypeReference<RespData<Express>>() {
            });
            // A missing object, missing data or an empty list gives a toast and returns, leaving
            // the list empty and the text views as they were.
            if (respData.getObj() == null || respData.getObj().getData() == null ||
                    respData.getObj().getData().size() <= 0) {
                showToast(getString(R.string.toast_51));
                return;
            }
            expressList.addAll(respData.getObj().getData());
            // The adapter receives the same state value that chooses the label below.
            adapter.setDeliveryStatus(respData.getObj().getState());
            adapter.notifyDataSetChanged();
            //状态
            if (respData.getObj().getState() == 0) {
                // The condition code is read only when state is 0. CU001 to CU004 each get their
                // own label, and any other code falls back to the CU003 label.
                if (respData.getObj().getCondition().equals("CU001")) {
                    statusText.setText(getString(R.string.logistics_status_01));
                } else if (respData.getObj().getCondition().equals("CU002")) {
                    statusText.setText(getString(R.string.logistics_status_02));
                } else if (respData.getObj().getCondition().equals("CU003")) {
                    statusText.setText(getString(R.string.logistics_status_03));
                } else if (respData.getObj().getCondition().equals("CU004")) {
                    statusText.setText(getString(R.string.logistics_status_04));
                }else{
                    statusText.setText(getString(R.string.logistics_status_03));
                }
            } else if (respData.getObj().getState() == 1) {
                // States 1 to 7 map in order to labels 05 to 11, so state 4 shows
                // logistics_status_08; a state outside 0 to 7 leaves statusText unchanged.
                statusText.setText(getString(R.string.logistics_status_05));
            } else if (respData.getObj().getState() == 2) {
                statusText.setText(getString(R.string.logistics_status_06));
            } else if (respData.getObj().getState() == 3) {
                statusText.setText(getString(R.string.logistics_status_07));
            } else if (respData.getObj().getState() == 4) {
                statusText.setText(getString(R.string.logistics_status_08));
            } else if (respData.getObj().getState() == 5) {
                statusText.setText(getString(R.string.logistics_status_09));
            } else if (respData.getObj().getState() == 6) {
                statusText.setText(getString(R.string.logistics_status_10));
            } else if (respData.getObj().getState() == 7) {
                statusText.setText(getString(R.string.logistics_status_11));
            }
            //物流公司，单号
            comText.setText(respData.getObj().getComName());
            // getNu fills the number field, alongside the carrier name from getComName.
            numberText.setText(respData.getObj().getNu());
        }
    }

    @Event(R.id.btn_contact_kf)
    private void onbtn_contact_kfClick(View view) {
        // The chat screen gets the back string as its title and a source whose first and third
        // arguments are empty.
        String title = getString(R.string.back);
        ConsultSource source = new ConsultSource("", getString(R.string.hbg_customer_service), "");
        Unicorn.openServiceActivity(this, title, source);
    }
}
