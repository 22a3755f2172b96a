/*
 * Shows one order's return request and lets the user cancel it or apply again. onCreate reads the
 * order number from the intent and posts a detail request with tag 49. handleSuccess parses the
 * reply into order, and bindOrder fills the views, or closes the screen when there is no order or
 * no return info. The action button's label decides what a tap does: the cancel label opens
 * CancelReturnDialog, whose callback posts a cancel with tag 64 and then reloads the detail;
 * either reapply label starts ApplyReturnGoodActivity. The flags returnUpdated and orderCancelled
 * record what changed, and finishWithResult hands them back on back press, the back button, a
 * failed detail load or a successful reapply.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Order;
import com.ixtetia.international.bean.OrderDO;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.myenum.OrderReturnStatusEnum;
import com.ixtetia.international.ui.adapter.ReturnGoodsAdapter;
import com.ixtetia.international.ui.widget.dialog.CancelReturnDialog;
import com.ixtetia.international.ui.widget.listener.CancelReturnListener;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 退货售后详情
 */
@ContentView(R.layout.activity_my_orders_return_detail)
public class MyOrderReturnDetailActivity extends AppBaseActivity implements CancelReturnListener {

    @ViewInject(R.id.mylistview)
    private MyListView listView;

    @ViewInject(R.id.tv_return_status)
    private TextView statusText;

    @ViewInject(R.id.tv_name)
    private TextView nameText;

    @ViewInject(R.id.tv_phone)
    private TextView phoneText;

    @ViewInject(R.id.tv_address)
    private TextView addressText;

    @ViewInject(R.id.tv_return_reason)
    private TextView reasonText;

    @ViewInject(R.id.tv_total_price)
    private TextView totalPriceText;

    @ViewInject(R.id.tv_freightprice)
    private TextView freightPriceText;

    @ViewInject(R.id.tv_return_type)
    private TextView returnTypeText;

    @ViewInject(R.id.tv_good_status)
    private TextView goodStatusText;

    @ViewInject(R.id.tv_order_no)
    private TextView orderNoText;

    @ViewInject(R.id.tv_create_time)
    private TextView createTimeText;

    @ViewInject(R.id.tv_pay_type)
    private TextView payTypeText;

    @ViewInject(R.id.tv_send_time)
    private TextView sendTimeText;

    @ViewInject(R.id.tv_return_price)
    private TextView returnPriceText;

    @ViewInject(R.id.tv_check_reason)
    private TextView checkReasonText;

    @ViewInject(R.id.btn_apply_action)
    private Button applyButton;

    /**
     * Photo slots, one per return picture; bindOrder only ever makes them visible and never hides
     * them.
     */
    @ViewInject(R.id.fl_img_1)
    private FrameLayout imageFrame1;

    @ViewInject(R.id.fl_img_2)
    private FrameLayout imageFrame2;

    @ViewInject(R.id.fl_img_3)
    private FrameLayout imageFrame3;

    @ViewInject(R.id.iv_img_1)
    private ImageView imageView1;
    @ViewInject(R.id.iv_img_2)
    private ImageView imageView2;
    @ViewInject(R.id.iv_img_3)
    private ImageView imageView3;

    /**
     * Set once from the intent; both requests this screen sends carry it as their only parameter.
     */
    private String orderNo;
    /**
     * Null until the tag-49 reply arrives; each later detail reply replaces it and binds the views
     * again.
     */
    private Order order;

    /**
     * Becomes true after a successful cancel or a reapply that returns RESULT_OK, and is sent back
     * under needRefreshLastActivityKey.
     */
    private boolean returnUpdated;
    /**
     * Set true by a successful cancel and false by a successful reapply, so the caller learns the
     * latest outcome.
     */
    private boolean orderCancelled;
    /**
     * Created on the first cancel tap and reused after that; onDestroy cancels it and drops the
     * reference.
     */
    private CancelReturnDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.order_detail));
        orderNo = getIntent().getStringExtra(ExtraKeys.orderNoExtraKey);
        // With no order number no request can be made, so the screen shows a toast and closes
        // through finish() alone, setting no result.
        if (TextUtils.isEmpty(orderNo)) {
            showToast(getString(R.string.toast_61));
            finish();
        } else {
            loadOrderDetail();
        }
    }

    @Override
    public void viewOnClick(View v) {
        // Only the back button is handled here; the other buttons and images are wired through the
        // @Event methods below.
        switch (v.getId()) {
            case R.id.ib_back:
                finishWithResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through finishWithResult so the two flags still reach the
        // caller.
        finishWithResult();
    }

    /**
     * Always reports RESULT_OK, even when nothing changed; the caller tells outcomes apart by the
     * two boolean extras.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra(ExtraKeys.needRefreshLastActivityKey, returnUpdated);
        data.putExtra(ExtraKeys.cancelReturnKey, orderCancelled);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Every field below reads return info, so a null order, or one without return info, closes the
     * screen with no result data.
     */
    private void bindOrder() {
        if (order == null) {
            finish();
        } else if (order.getReturnInfo() == null) {
            finish();
        } else {
            nameText.setText(order.getConsigneeName());
            phoneText.setText(order.getConsigneeTele());
            // The address is a plain concatenation of province, city, area and street, with no
            // separators.
            addressText.setText(order.getConsigneeProvince() + order.getConsigneeCity()
                    + order.getConsigneeArea() + order.getConsigneeAddress());
            reasonText.setText(order.getReturnInfo().getReason());
            // Slots are filled one per URL when the list holds exactly one, two or three pictures;
            // a list of any other size leaves every slot as it was.
            if (order.getReturnInfo().getPicUrls() != null
                    && order.getReturnInfo().getPicUrls().size() > 0) {
                if (order.getReturnInfo().getPicUrls().size() == 1) {
                    imageFrame1.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadImageNoCircle(imageView1, order.getReturnInfo().getPicUrls().get(0));
                } else if (order.getReturnInfo().getPicUrls().size() == 2) {
                    imageFrame1.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadImageNoCircle(imageView1, order.getReturnInfo().getPicUrls().get(0));
                    imageFrame2.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadImageNoCircle(imageView2, order.getReturnInfo().getPicUrls().get(1));
                } else if (order.getReturnInfo().getPicUrls().size() == 3) {
                    imageFrame1.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadImageNoCircle(imageView1, order.getReturnInfo().getPicUrls().get(0));
                    imageFrame2.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadImageNoCircle(imageView2, order.getReturnInfo().getPicUrls().get(1));
                    imageFrame3.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadImageNoCircle(imageView3, order.getReturnInfo().getPicUrls().get(2));
                }
            }

            // Amounts arrive in hundredths and are divided by 100 before formatting, so 12345
            // becomes 123.45; the freight line shows the return's reduce price.
            totalPriceText.setText("￥ " + FormatUtils.formatPrice(order.getReturnInfo().getItemPrice() / 100D));
            returnPriceText.setText("￥ " + FormatUtils.formatPrice(order.getReturnInfo().getActualPrice() / 100D));
            freightPriceText.setText("￥ " + FormatUtils.formatPrice(order.getReturnInfo().getReducePrice() / 100D));
            // A returnType of 1 shows the refund text; any other value, including 0, shows the
            // refund-only text.
            if (order.getReturnInfo().getReturnType() == 1) {
                returnTypeText.setText(getString(R.string.refund));
            } else {
                returnTypeText.setText(getString(R.string.refund_only));
            }
            // The goods status comes from the order status: only 7 counts as shipped.
            if (order.getOrderStatus() == 7) {
                goodStatusText.setText(getString(R.string.shipped));
            } else {
                goodStatusText.setText(getString(R.string.not_shipped));
            }
            orderNoText.setText(getString(R.string.order_number) + order.getOrderNo());
            createTimeText.setText(getString(R.string.creation_time) + FormatUtils.formatDate(order.getCreateTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            // The payment line always shows the same fixed string, whatever the order holds.
            payTypeText.setText(getString(R.string.payment_alipay));
            // A delivery time of 0 is taken to mean not yet shipped.
            if (order.getDeliveryTime() != 0) {
                sendTimeText.setText(getString(R.string.delivery_time) + FormatUtils.formatDate(order.getDeliveryTime(),
                        "yyyy-MM-dd HH:mm:ss"));
            } else {
                sendTimeText.setText(getString(R.string.delivery_time_not_shipped));
            }

            // The return status sets the header text and whether the action button shows, and sets
            // its label, which onbtn_apply_actionClick later compares against. Refused and
            // cancelled offer applying again, submitted offers cancelling, and processing or
            // success leave the button as it was.
            if (order.getReturnInfo().getReturnStatus() == OrderReturnStatusEnum.REFUSEd.getStatus()) {
                statusText.setText(OrderReturnStatusEnum.REFUSEd.getClientName());
                applyButton.setText(getString(R.string.apply_again));
                applyButton.setVisibility(View.VISIBLE);
                // The reviewer's message shows only when it is non-empty; otherwise the view keeps
                // its earlier state.
                if (!TextUtils.isEmpty(order.getReturnInfo().getCheckMessage())) {
                    checkReasonText.setVisibility(View.VISIBLE);
                    checkReasonText.setText(order.getReturnInfo().getCheckMessage());
                }
            } else if (order.getReturnInfo().getReturnStatus() == OrderReturnStatusEnum.NO_OR_CANCEL.getStatus()) {
                statusText.setText(OrderReturnStatusEnum.NO_OR_CANCEL.getClientName());
                checkReasonText.setVisibility(View.GONE);
                applyButton.setText(getString(R.string.reapply));
                applyButton.setVisibility(View.VISIBLE);
            } else if (order.getReturnInfo().getReturnStatus() == OrderReturnStatusEnum.COMMITED.getStatus()) {
                statusText.setText(OrderReturnStatusEnum.COMMITED.getClientName());
                checkReasonText.setVisibility(View.VISIBLE);
                checkReasonText.setText(getString(R.string.toast_63));
                applyButton.setText(getString(R.string.cancel_immediately));
                applyButton.setVisibility(View.VISIBLE);
            } else if (order.getReturnInfo().getReturnStatus() == OrderReturnStatusEnum.PROCEING.getStatus()) {
                statusText.setText(OrderReturnStatusEnum.PROCEING.getClientName());
            } else if (order.getReturnInfo().getReturnStatus() == OrderReturnStatusEnum.SUCCESS.getStatus()) {
                statusText.setText(OrderReturnStatusEnum.SUCCESS.getClientName() + getString(R.string.already_returned));
            }

            // Collects, across all sub-orders, only the SKUs with a positive return quantity;
            // sub-orders without a SKU list are skipped. Each bind builds a new adapter.
            List<OrderItemSku> list = new ArrayList<>();
            for (OrderDO od : order.getSubOrderList()) {
                if (od.getSubOrderDO().getOrderItemSkuList() != null) {
                    for (OrderItemSku ois : od.getSubOrderDO().getOrderItemSkuList()) {
                        if (ois.getReturnQuantity() > 0) {
                            list.add(ois);
                        }
                    }
                }
            }

            ReturnGoodsAdapter adapter = new ReturnGoodsAdapter(this, list);
            listView.setAdapter(adapter);
        }
    }

    /**
     * 申请退货/取消退货
     */
    @Event(R.id.btn_apply_action)
    private void onbtn_apply_actionClick(View view) {
        // Branches on the button's current label rather than on the return status, so it relies on
        // bindOrder having set one of the three labels; any other text does nothing.
        if (applyButton.getText().equals(getString(R.string.cancel_immediately))) {
            if (cancelDialog == null) {
                cancelDialog = new CancelReturnDialog(this);
            }
            // The listener is set again before every show; this activity implements
            // CancelReturnListener, whose cancelApplyReturn posts the cancel.
            cancelDialog.setCancelReturnListener(this);
            cancelDialog.show();
        } else if (applyButton.getText().equals(getString(R.string.apply_again)) || applyButton.getText().equals(getString(R.string.reapply))) {
            Intent intent = new Intent(this, ApplyReturnGoodActivity.class);
            // Passes the whole order under "order"; a RESULT_OK reply is handled in
            // onActivityResult.
            intent.putExtra("order", order);
            startActivityForResult(intent, APPLY_RETURN_REQUEST);
        }
    }

    /**
     * Request code that onActivityResult matches to the reapply screen's reply.
     */
    private static final int APPLY_RETURN_REQUEST = 402;

    /**
     * 查看大图
     */
    @Event(R.id.iv_img_1)
    private void oniv_img_1Click(View view) {
        Intent intent = new Intent(this, SingleImagePreviewActivity.class);
        // Each preview handler reads the same list index that bindOrder used to fill its slot.
        intent.putExtra("url", order.getReturnInfo().getPicUrls().get(0));
        startActivity(intent);
    }

    /**
     * 查看大图
     */
    @Event(R.id.iv_img_2)
    private void oniv_img_2Click(View view) {
        Intent intent = new Intent(this, SingleImagePreviewActivity.class);
        intent.putExtra("url", order.getReturnInfo().getPicUrls().get(1));
        startActivity(intent);
    }

    /**
     * 查看大图
     */
    @Event(R.id.iv_img_3)
    private void oniv_img_3Click(View view) {
        Intent intent = new Intent(this, SingleImagePreviewActivity.class);
        intent.putExtra("url", order.getReturnInfo().getPicUrls().get(2));
        startActivity(intent);
    }

    //联系客服
    @Event(R.id.btn_contact_kf)
    private void onbtn_contact_kfClick(View v) {
        String title = getString(R.string.back);
        // Opens the customer-service session with an empty source URI and custom field, using the
        // back string as the window title.
        ConsultSource source = new ConsultSource("", getString(R.string.hbg_customer_service), "");
        Unicorn.openServiceActivity(this, title, source);
    }

    private void loadOrderDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.orderNoKey, orderNo);
        // Tag 49 routes the reply to the detail branches of handleSuccess and handleError.
        doPost(ApiUrls.orderDetailUrl, params, 49);
    }

    public void cancelOrderReturn() {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.orderNoKey, orderNo);
        // Tag 64 marks the cancel reply; on success both flags are set and the detail is reloaded
        // so the new status is bound.
        doPost(ApiUrls.cancelReturnOrderUrl, params, 64);
    }

    @Override
    protected void handleSuccess(int tag, String responseString) {
        super.handleSuccess(tag, responseString);
        if (tag == 49) {
            RespData<Order> rsp = JSON.parseObject(responseString, new TypeReference<RespData<Order>>() {
            });
            // A reply whose obj is null makes bindOrder close the screen.
            order = rsp.getObj();
            bindOrder();
        } else if (tag == 64) {
            returnUpdated = true;
            orderCancelled = true;
            showToast(getString(R.string.cancel_successfully));
            // Reloading rather than editing the views in place keeps the screen in step with the
            // status the server now holds.
            loadOrderDetail();
        }
    }

    @Override
    protected void handleError(int tag, String errorMsg) {
        super.handleError(tag, errorMsg);
        // Only a failed detail load closes the screen, telling the caller of a cancel made before.
        // A failed cancel leaves it open.
        if (tag == 49) {
            finishWithResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the reapply screen counts; this screen then closes at once,
        // reporting an update and no cancel.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case APPLY_RETURN_REQUEST:
                    returnUpdated = true;
                    orderCancelled = false;
                    finishWithResult();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the dialog before the activity is destroyed so its window does not outlive the
        // activity.
        if (cancelDialog != null) {
            cancelDialog.cancel();
            cancelDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void cancelApplyReturn() {
        cancelOrderReturn();
    }
}
