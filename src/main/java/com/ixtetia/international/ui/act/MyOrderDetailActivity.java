/*
 * Shows one order's detail screen: it reads the order number from the launching intent, posts it
 * to the order detail endpoint, and fills the address, price, time and status views from the
 * parsed reply. The two action buttons are reused across statuses, and their current label decides
 * on click whether cancel, after-sale, pay or confirm-receipt runs. Each action posts with its own
 * request code, and handleSuccess dispatches on that code, reloading the detail after any state
 * change. Alipay runs on a worker thread and reports back through payHandler; on exit,
 * refreshOnExit and statusChanged go back to the caller as result extras.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.R;
import com.ixtetia.international.pay.PayResult;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.bean.Order;
import com.ixtetia.international.bean.OrderDO;
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.adapter.GoodListAdapter;
import com.ixtetia.international.ui.adapter.OrderDetailAdapter;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.utils.LogUtils;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.CustomAlertDialog;
import com.taldetor.basezkkj.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_order_detail)
public class MyOrderDetailActivity extends AppBaseActivity {


  /**
   * Set only from child-activity results in onActivityResult and sent back by finishWithResult
   * under needRefreshLastActivityKey.
   */
  private boolean refreshOnExit;

  @ViewInject(R.id.iv_status)
  private ImageView ivStatus;
  @ViewInject(R.id.tv_order_status)
  private TextView tvOrderStatus;
  @ViewInject(R.id.tv_name)
  private TextView tvName;
  @ViewInject(R.id.tv_phone)
  private TextView tvPhone;
  @ViewInject(R.id.tv_address)
  private TextView tvAddress;
  @ViewInject(R.id.tv_total_price)
  private TextView tvTotalPrice;
  @ViewInject(R.id.tv_freightprice)
  private TextView tvFreightPrice;
  @ViewInject(R.id.tv_taxprice)
  private TextView tvTaxPrice;
  @ViewInject(R.id.tv_couponprice)
  private TextView tvCouponPrice;
  @ViewInject(R.id.tv_order_price)
  private TextView tvOrderPrice;
  @ViewInject(R.id.tv_pay_price)
  private TextView tvPayPrice;
  @ViewInject(R.id.tv_order_no)
  private TextView tvOrderNo;
  @ViewInject(R.id.tv_create_time)
  private TextView tvCreateTime;
  @ViewInject(R.id.tv_pay_type)
  private TextView tvPayType;
  @ViewInject(R.id.tv_send_time)
  private TextView tvSendTime;



  @ViewInject(R.id.btn_cancel)
  private Button btnCancel;
  @ViewInject(R.id.btn_confirm)
  private Button btnConfirm;
  @ViewInject(R.id.tv_contact_kf)
  private TextView tvContactKf;

  @ViewInject(R.id.mylistview)
  private MyListView goodsListView;
  @ViewInject(R.id.myScrollView)
  private ScrollView scrollView;
  @ViewInject(R.id.list_view)
  private MyListView itemListView;

  /**
   * Created empty by initGoodsList and bound to itemListView through goodAdapter.
   */
  private List<GoodItem> goodItems;//商品列表
  private GoodListAdapter goodAdapter;//商品适配器

  /**
   * Taken from the intent and used only by loadOrderDetail; the action handlers read the number
   * from the loaded order instead.
   */
  private String orderNo;
  /**
   * Null until the first detail request (code 49) succeeds, then replaced on every reload.
   */
  private Order order;

  /**
   * Turned true after a successful cancel, a successful confirm-receipt or an Alipay status of
   * 9000, and returned under needResultOkKey.
   */
  private boolean statusChanged = false;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setActTitle(getString(R.string.order_detail));
    // The item list adapter is bound before the order number is checked, so it exists even when
    // the screen closes at once.
    initGoodsList();
    orderNo = getIntent().getStringExtra(ExtraKeys.orderNoExtraKey);

    // With no order number the screen shows a toast and closes without setting a result, and no
    // request is sent.
    if (TextUtils.isEmpty(orderNo)) {
      showToast(getString(R.string.toast_61));
      finish();
    } else {
      statusChanged = false;
      // The request is asynchronous; the views are filled later, when handleSuccess receives code
      // 49.
      loadOrderDetail();
      /**
       * 优化 自动获取ScrollView焦点
       */
      scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
      scrollView.setFocusable(true);
      scrollView.setFocusableInTouchMode(true);
      // Taking focus on touch keeps focus on the ScrollView itself; returning false leaves the
      // event to the normal scrolling.
      scrollView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          v.requestFocusFromTouch();
          return false;
        }
      });
    }
  }

  @Override
  public void viewOnClick(View v) {
    // The title-bar back button goes through the same result path as the hardware back key.
    if (v.getId() == R.id.ib_back) {
      finishWithResult();
    }
  }

  /**
   * 返回键返回
   */
  @Override
  public void onBackPressed() {
    finishWithResult();
  }

  /**
   * The result code is always RESULT_OK, even when nothing changed, so the caller must read the
   * two boolean extras to decide whether to refresh.
   */
  private void finishWithResult(){
    Intent intent = new Intent();
    intent.putExtra(ExtraKeys.needRefreshLastActivityKey, refreshOnExit);
    //返回状态是否改变
    intent.putExtra(ExtraKeys.needResultOkKey, statusChanged);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * 显示订单详情
   */
  private void showOrderDetail() {
    if (order != null) {
      tvName.setText(order.getConsigneeName());
      tvPhone.setText(order.getConsigneeTele());
      tvAddress.setText(order.getConsigneeProvince() + order.getConsigneeCity() + order.getConsigneeArea() + order.getConsigneeAddress());

      // Amounts arrive as whole hundredths and are divided by 100.0 before formatting, so 12345 is
      // shown as ￥123.45.
      tvTotalPrice.setText("￥" + FormatUtils.formatPrice(order.getItemPrice() / 100.0));//商品总金额
      tvFreightPrice.setText("￥" + FormatUtils.formatPrice(order.getFreightPrice() / 100.0));//运费
      tvTaxPrice.setText("￥" + FormatUtils.formatPrice(order.getTaxPrice() / 100.0));//税费
      tvCouponPrice.setText("￥" + FormatUtils.formatPrice(order.getCouponPrice() / 100.0));//优惠券金额

      // The order total is rebuilt from payPrice plus couponPrice rather than from item, freight
      // and tax prices; for example, pay 9000 and coupon 1000 give 10000, shown as ￥100.00.
      tvOrderPrice.setText("￥"+ FormatUtils.formatPrice((order.getPayPrice()+order.getCouponPrice()) / 100.0));//订单金额 = 支付金额+优惠券金额
      tvPayPrice.setText("￥" + FormatUtils.formatPrice(order.getPayPrice() / 100.0));//实付款(支付金额)
      tvOrderNo.setText(getString(R.string.order_number) + order.getOrderNo());//订单编号
      tvCreateTime.setText(getString(R.string.creation_time) + FormatUtils.formatDate(order.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));//创建时间(订单生成时间)
      // The payment method label is fixed to Alipay and does not come from the order data.
      tvPayType.setText(getString(R.string.payment_alipay));//支付方式
      // A delivery time of 0 is read as not yet shipped.
      if(order.getDeliveryTime()!=0){
        tvSendTime.setText(getString(R.string.delivery_time) + FormatUtils.formatDate(order.getDeliveryTime(), "yyyy-MM-dd HH:mm:ss"));//发货时间
      }else{
        tvSendTime.setText(getString(R.string.delivery_time_not_shipped));//发货时间
      }

      // Each SKU is given the parent order's return status before the adapter is built, so every
      // row sees the same value; a null or empty sub-order list leaves the list view as it was.
      List<OrderDO> orderDOs = order.getSubOrderList();
      if(orderDOs!=null&&orderDOs.size()>0){
        goodsListView.setVisibility(View.VISIBLE);
        for (OrderDO od: orderDOs) {
          if(od.getSubOrderDO().getOrderItemSkuList()!=null
                  &&od.getSubOrderDO().getOrderItemSkuList().size()>0){
            for (OrderItemSku ois: od.getSubOrderDO().getOrderItemSkuList()) {
              ois.setOrderReturnStatus(order.getOrderReturnStatus());
            }
          }
        }
        OrderDetailAdapter adapter = new OrderDetailAdapter(this,null,orderDOs);
        goodsListView.setAdapter(adapter);
      }

      // Status codes handled: 0 cancelled, 1 awaiting payment, 3 awaiting shipment, 7 shipped, 15
      // and 31 completed. Any other value leaves the status text, icon and buttons as they were,
      // and cases 0 and 1 do not change the icon.
      switch (order.getOrderStatus()){
        case 0:
          tvOrderStatus.setText(getString(R.string.canceled));
          btnCancel.setVisibility(View.GONE);//取消订单
          btnConfirm.setVisibility(View.GONE);//立即支付
          tvContactKf.setVisibility(View.GONE);//联系客服
          break;
        case 1://待付款
          tvOrderStatus.setText(getString(R.string.toast_02));
          btnCancel.setVisibility(View.VISIBLE);//取消订单
          btnConfirm.setVisibility(View.VISIBLE);//立即支付
          tvContactKf.setVisibility(View.VISIBLE);//联系客服
          // These labels are what the click handlers compare against to pick an action, so the
          // text here and there must stay the same.
          btnCancel.setText(getString(R.string.cancel_order));
          btnConfirm.setText(getString(R.string.immediate_payment));
          break;
        case 3://待发货
          ivStatus.setImageResource(R.mipmap.icon_wait);
          // If any sub-order already has status 7, the parent order in status 3 is shown as partly
          // shipped; for example, sub-orders with statuses 3 and 7 give the partial-shipment text.
          boolean hasShippedSubOrder = false;
          for (OrderDO orderDO : order.getSubOrderList()) {
            if (orderDO.getSubOrderDO().getOrderStatus() == 7) {
              hasShippedSubOrder = true;
              break;
            }
          }
          if (hasShippedSubOrder) {
            tvOrderStatus.setText(getString(R.string.waiting_for_partial_shipment));
          } else {
            tvOrderStatus.setText(getString(R.string.awaiting_delivery));
          }
          btnCancel.setVisibility(View.VISIBLE);//售后
          btnConfirm.setVisibility(View.VISIBLE);//确认收货
          tvContactKf.setVisibility(View.VISIBLE);//联系客户
          btnCancel.setText(getString(R.string.apply_for_after_sale));
          btnConfirm.setText(getString(R.string.confirm_receipt));
          break;
        case 7://待收货(待发货-->已发货)
          ivStatus.setImageResource(R.mipmap.need_send_icon);
          tvOrderStatus.setText(getString(R.string.platform_shipped));
          btnCancel.setVisibility(View.VISIBLE);
          btnConfirm.setVisibility(View.VISIBLE);
          tvContactKf.setVisibility(View.VISIBLE);
          btnCancel.setText(getString(R.string.apply_for_after_sale));
          btnConfirm.setText(getString(R.string.confirm_receipt));
          break;
        case 15://交易成功
          ivStatus.setImageResource(R.mipmap.location_icon);
          tvOrderStatus.setText(getString(R.string.successful_trade));
          btnCancel.setVisibility(View.GONE);
          btnConfirm.setVisibility(View.GONE);
          tvContactKf.setVisibility(View.GONE);
          break;
        case 31://交易成功
          ivStatus.setImageResource(R.mipmap.location_icon);
          tvOrderStatus.setText(getString(R.string.successful_trade));
          btnCancel.setVisibility(View.GONE);
          btnConfirm.setVisibility(View.GONE);
          tvContactKf.setVisibility(View.GONE);
          break;
      }
    }
  }

  private void initGoodsList() {
    goodItems = new ArrayList<>();
    goodAdapter = new GoodListAdapter(this, goodItems);
    itemListView.setAdapter(goodAdapter);
  }

  @Event(R.id.tv_contact_kf)
  private void ontv_contact_kfClick(View view) {
    String title = getString(R.string.back);
    ConsultSource source = new ConsultSource("", getString(R.string.hbg_customer_service), "");
    Unicorn.openServiceActivity(this, title, source);
  }

  @Event(R.id.btn_cancel)
  private void onbtn_cancelClick(View view) {
    // The label set by showOrderDetail chooses the action: the cancel label starts cancelOrder,
    // and the after-sale label opens the return form.
    if (btnCancel.getText().equals(getString(R.string.cancel_order))) {
      cancelOrder(order.getOrderNo());
    } else if(btnCancel.getText().equals(getString(R.string.apply_for_after_sale))){
      Intent intent = new Intent(this, ApplyReturnGoodActivity.class);
      intent.putExtra("order", order);
      // Request code 401 comes back to onActivityResult, which marks the caller for refresh,
      // reloads, and opens the return detail.
      startActivityForResult(intent, 401);
    }
  }

  @Event(R.id.btn_confirm)
  private void onbtn_confirmClick(View view) {
    if (btnConfirm.getText().equals(getString(R.string.immediate_payment))) {
      // Payment runs as a chain: queryPayInfo sends code 35, handleSuccess passes the returned
      // string to startAlipay, and payHandler shows the outcome.
      queryPayInfo(order.getOrderNo());
    } else if (btnConfirm.getText().equals(getString(R.string.confirm_receipt))) {
      // Receipt is confirmed only after the user picks yes; picking no just closes the dialog.
      final CustomAlertDialog dialog = new CustomAlertDialog(this);
      dialog.setMessage(getString(R.string.confirm_receipt) + "？");
      dialog.addLeftButton(getString(R.string.no), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.addRightButton(getString(R.string.yes), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          confirmOrder(order.getOrderNo());
        }
      });
    }
  }


  /**
   * 加载订单详情
   */
  private void loadOrderDetail() {
    // Code 49: a success parses and shows the order, and an error closes the screen.
    Map<String, Object> map = new HashMap<>();
    map.put(RequestKeys.orderNoKey, orderNo);
    doPost(ApiUrls.orderDetailUrl, map, 49);
  }

  /**
   * 取消订单
   *
   * @param orderno 订单编号
   */
  public void cancelOrder(final String orderno) {
    // The cancel request is sent only from the dialog's yes button.
    final CustomAlertDialog dialog = new CustomAlertDialog(this);
    dialog.setMessage(getString(R.string.confirm_cancellation_of_order) + "？");
    dialog.addLeftButton(getString(R.string.no), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.addRightButton(getString(R.string.yes), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.orderNoKey, orderno);
        // Code 50 is handled in handleSuccess with a toast, statusChanged and a reload.
        doPost(ApiUrls.orderCancelUrl, map, 50, false);
      }
    });
  }

  /**
   * 订单确认收货
   */
  public void confirmOrder(String orderno) {
    Map<String, Object> map = new HashMap<>();
    map.put(RequestKeys.orderNoKey, orderno);
    // Code 51 is handled the same way as a cancel: toast, statusChanged, reload.
    doPost(ApiUrls.orderConfirmUrl, map, 51, false);
  }

  /**
   * 请求支付信息
   */
  public void queryPayInfo(String orderno) {
    Map<String, Object> map = new HashMap<>();
    map.put(RequestKeys.orderNoKey, orderno);
    // Code 35 returns a string that is handed unchanged to startAlipay.
    doPost(ApiUrls.payInfoUrl, map, 35);
  }

  @Override
  protected void handleSuccess(int requestCode, String result) {
    super.handleSuccess(requestCode, result);
    // Each branch parses the reply into a RespData of the type that its endpoint returns.
    if (requestCode == 49) { //订单详情
      RespData<Order> respData = JSON.parseObject(result, new TypeReference<RespData<Order>>() {});
      order = respData.getObj();
      showOrderDetail();
    } else if (requestCode == 50) {//取消订单
      RespData<Object> respData = JSON.parseObject(result, new TypeReference<RespData<Object>>() {});
      showToast(respData.getMsg());
      // After a cancel or confirm, the detail is reloaded so the buttons and labels match the new
      // status.
      statusChanged = true;
      loadOrderDetail();
    } else if (requestCode == 35) { //支付
      RespData<String> respData = JSON.parseObject(result, new TypeReference<RespData<String>>() {});
      startAlipay(respData.getObj());
    } else if (requestCode == 51) { //确认收货
      RespData<Object> respData = JSON.parseObject(result, new TypeReference<RespData<Object>>() {});
      showToast(respData.getMsg());
      statusChanged = true;
      loadOrderDetail();
    }
  }

  @Override
  protected void handleError(int requestCode, String errorMsg) {
    super.handleError(requestCode, errorMsg);
    // Only a failed detail load closes the screen; failed actions leave it open with the old data.
    if (requestCode == 49) {
      finish();
    }
  }

  /**
   * 支付宝支付
   */
  private void startAlipay(final String params) {
    // payV2 blocks until payment ends, so it runs on a new thread, and the result is posted to
    // payHandler with what = 1.
    Thread thread = new Thread() {
      @Override
      public void run() {
        PayTask alipay = new PayTask(MyOrderDetailActivity.this);
        Map<String, String> result = alipay.payV2(params, true);
        LogUtils.log("msp", result.toString());
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        payHandler.sendMessage(msg);
      }
    };

    // 必须异步调用
    thread.start();
  }


  /**
   * The handler is created while the activity is constructed on the main thread, so handleMessage
   * runs there, where it can show toasts and start reloads.
   */
  Handler payHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          PayResult payResult = new PayResult((Map<String, String>) msg.obj);
          String resultStatus = payResult.getResultStatus();
          // Only resultStatus "9000" counts as paid and sets statusChanged; any other status shows
          // the memo text but still reloads, since the order may have changed.
          if (TextUtils.equals(resultStatus,"9000")) {
            Toast.makeText(MyOrderDetailActivity.this, getString(R.string.toast_62),
                Toast.LENGTH_SHORT).show();
            statusChanged = true;
            loadOrderDetail();
          } else {
            Toast.makeText(MyOrderDetailActivity.this, payResult.getMemo(),
              Toast.LENGTH_SHORT).show();
            loadOrderDetail();
          }
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK are ignored, whatever the request code.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1:
          // Code 1 refreshes only when the child asks for it, and it opens the return detail
          // unless cancelReturnKey is true.
          if (data != null && data.getBooleanExtra(ExtraKeys.needRefreshLastActivityKey, false)) {
            refreshOnExit = data.getBooleanExtra(ExtraKeys.needRefreshLastActivityKey, false);
            loadOrderDetail();
            if (!data.getBooleanExtra(ExtraKeys.cancelReturnKey, false)){
              openReturnDetail();
            }
          }
          break;
        // Code 401 comes from the after-sale form; it always marks the caller for refresh,
        // reloads, and then shows the return detail.
        case 401:
            refreshOnExit = true;
            loadOrderDetail();
            openReturnDetail();
          break;
        case 402:
          // Code 402 comes from the return detail opened below; when it asks for a refresh, the
          // order is reloaded and the return detail is opened again.
          if (data != null && data.getBooleanExtra(ExtraKeys.needRefreshLastActivityKey, false)) {
            refreshOnExit = data.getBooleanExtra(ExtraKeys.needRefreshLastActivityKey, false);
            loadOrderDetail();
            openReturnDetail();
          }
          break;
      }
    }
  }

  /**
   * The order number comes from the loaded order, not from the intent, and the result comes back
   * as code 402.
   */
  private void openReturnDetail(){
    Intent intent = new Intent(this, MyOrderReturnDetailActivity.class);
    intent.putExtra(ExtraKeys.orderNoExtraKey, order.getOrderNo());
    startActivityForResult(intent, 402);
  }
}
