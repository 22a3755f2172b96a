/*
 * Confirms a purchase. It takes the item list from the launching intent, asks the server for an
 * order preview, and shows the sub-orders, the delivery address, a default coupon and the total.
 * The address and the coupon can be changed on two child screens, whose results arrive in
 * onActivityResult under request codes 201 and 202. Submitting first checks for an address, then
 * for an ID card number (when the preview flag is 1), then shows a bottom price dialog that posts
 * the order. The order reply carries a pay string that PayTask handles on a background thread, and
 * payResultHandler uses the outcome to pick the next screen. Server replies are routed in
 * handleSuccess by request ids 33 (preview), 34 (submit) and 79 (ID verification), and every price
 * is an int divided by 100.0 for display.
 */
package com.ixtetia.international.ui.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.ixtetia.international.R;
import com.ixtetia.international.pay.IdCardUtil;
import com.ixtetia.international.pay.PasswordMaskUtil;
import com.ixtetia.international.pay.PayResult;
import com.ixtetia.international.pay.ToastUtil;
import com.ixtetia.international.bean.Address;
import com.ixtetia.international.bean.Coupon;
import com.ixtetia.international.bean.OrderPreview;
import com.ixtetia.international.bean.SubOrder;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.adapter.SubOrderAdapter;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.utils.LogUtils;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 确认订单
 */
@ContentView(R.layout.activity_buy_confirm)
public class BuyConfirmActivity extends AppBaseActivity {


    @ViewInject(R.id.mylistview)
    private MyListView listView;


    /**
     * Item maps read from the "buylist" extra. They are sent unchanged as the buy-SKU parameter of
     * both the preview and the submit request, so the server prices exactly what is later
     * submitted.
     */
    ArrayList<Map<String, Object>> buyList;


    @ViewInject(R.id.tv_total_price)
    private TextView totalPriceText;

    @ViewInject(R.id.tv_name)
    private TextView nameText;

    @ViewInject(R.id.tv_phone)
    private TextView phoneText;

    @ViewInject(R.id.tv_address)
    private TextView addressText;

    @ViewInject(R.id.tv_coupon_name)
    private TextView couponNameText;

    @ViewInject(R.id.et_content)
    private EditText contentEdit;


    @ViewInject(R.id.rl_chose_address)
    private RelativeLayout addressLayout;

    @ViewInject(R.id.rl_no_default_address)
    private RelativeLayout noAddressLayout;


    /**
     * Backing list owned by subOrderAdapter. It is filled in place and never replaced, so the
     * adapter keeps seeing the same instance.
     */
    private List<SubOrder> subOrders;

    /**
     * Usable coupons from the preview, sorted by descending price. The field stays null when the
     * preview offers none, and the chooser then receives a null extra.
     */
    private ArrayList<Coupon> coupons;

    private SubOrderAdapter subOrderAdapter;

    /**
     * Delivery address. It is null until the preview or the address screen supplies one, and the
     * submit button refuses to go on while it is null.
     */
    private Address address;

    /**
     * Coupon whose id is sent with the order and whose price is subtracted from every shown total;
     * null means no coupon is applied.
     */
    private Coupon selectedCoupon;

    /**
     * Set by the preview reply and replaced again by the submit reply, so the order number used
     * after payment comes from the submit response.
     */
    private OrderPreview orderPreview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.confirm_order));
        buyList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("buylist");

        // A missing or empty list closes the screen before any request is made, so the code below
        // can assume buyList has items.
        if (buyList == null || buyList.size() == 0) {
            showToast(getString(R.string.toast_37));
            finish();
            return;
        }
        // The adapter must exist before the preview is requested, because the preview reply adds
        // to subOrders and notifies the adapter.
        initAdapter();
        loadOrderPreview();

    }


    private void initAdapter() {
        subOrders = new ArrayList<>();
        subOrderAdapter = new SubOrderAdapter(this, subOrders);
        listView.setAdapter(subOrderAdapter);
    }


    /**
     * 选择地址
     */
    @Event(R.id.rl_chose_address)
    private void onrl_chose_addressClick(View view) {

        // The picked address comes back as request code 201 in onActivityResult. The current
        // address id is added only when an address is already set.
        Intent intent = new Intent(this, AddressManagerActivity.class);
        intent.putExtra("choseFlag", 1);
        if (address != null)
            intent.putExtra(ExtraKeys.addressIdExtraKey, address.getId());
        startActivityForResult(intent, 201);

    }


    /**
     * 添加地址
     */
    @Event(R.id.rl_no_default_address)
    private void onrl_no_default_addressClick(View view) {
        Intent intent = new Intent(this, AddressManagerActivity.class);
        intent.putExtra("choseFlag", 1);
        startActivityForResult(intent, 201);
    }


    /**
     * 选择优惠券
     */
    @Event(R.id.rl_use_youhq)
    private void onrl_use_youhqClick(View view) {
        Intent intent = new Intent(this, ChoseYouhqActivity.class);
        // Passes the price-sorted list; the chosen coupon returns under request code 202.
        intent.putExtra("coupons", coupons);
        startActivityForResult(intent, 202);
    }


    /**
     * 提交订单
     */
    @Event(R.id.btn_press_order)
    private void onbtn_press_orderClick(View view) {
        // Checks run in order: address, then ID card, then the price dialog. A missing ID card
        // number blocks the dialog only when the preview flag equals 1.
        if (address == null) {
            showToast("请选择地址");
        } else if (orderPreview != null && orderPreview.getFlag() == 1 && TextUtils.isEmpty(address.getIdentityCard())) {
            showIdCardPopup();
        } else {
            showConfirmPayDialog();
        }
    }

    private void showConfirmPayDialog() {
        // 创建自定义样式的Dialog
        final Dialog dialog = new Dialog(this, R.style.MyDialog);

        dialog.setContentView(R.layout.dialog_confirm_pay);

        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);

        TextView tv_good_price = (TextView) dialog.findViewById(R.id.tv_good_price);
        TextView tv_taxprice = (TextView) dialog.findViewById(R.id.tv_taxprice);
        TextView tv_yhq = (TextView) dialog.findViewById(R.id.tv_yhq);
        TextView tv_feight = (TextView) dialog.findViewById(R.id.tv_feight);
        TextView tv_total_price = (TextView) dialog.findViewById(R.id.tv_total_price);

        // Each amount is an int divided by 100.0 before formatting, so 12990 is passed to
        // formatPrice as 129.9. The coupon row keeps its layout text when no coupon is selected.
        tv_good_price.setText("￥" + FormatUtils.formatPrice(orderPreview.getItemPrice() / 100.0));
        tv_taxprice.setText("￥" + FormatUtils.formatPrice(orderPreview.getTaxPrice() / 100.0));
        int couponPrice = 0;
        if (selectedCoupon != null)
        {
            tv_yhq.setText("￥" + FormatUtils.formatPrice(selectedCoupon.getPrice() / 100.0));
            couponPrice = selectedCoupon.getPrice();
        }
        tv_feight.setText("￥" + FormatUtils.formatPrice(orderPreview.getFreightPrice() / 100.0));
        // Total is item + freight + tax − coupon; for example 10000 + 800 + 1190 − 2000 = 9990,
        // shown from 99.9. A negative result is printed as a plain 0.
        int totalPrice = orderPreview.getItemPrice() + orderPreview.getFreightPrice() + orderPreview.getTaxPrice()-couponPrice;

        if(totalPrice>=0)
            tv_total_price.setText("￥" + FormatUtils.formatPrice(totalPrice / 100.0));
        else
            tv_total_price.setText("￥" + "0");


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is posted before the dialog closes; the payment flow continues in
                // handleSuccess under request 34.
                submitOrder();
                dialog.dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // Window attributes are changed after show() so the dialog spans the full display width
        // and sits at the bottom of the screen.
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.gravity = Gravity.BOTTOM;

        dialog.getWindow().setAttributes(lp);
    }


    /**
     * 提交订单
     */
    private void submitOrder() {
        Map<String, Object> map = new HashMap<>();
        // The coupon id is included only when a coupon is selected, while the note from
        // contentEdit is always sent, even when empty. The caller has already made sure address is
        // non-null.
        map.put(RequestKeys.buySkusKey, buyList);
        if (selectedCoupon != null)
            map.put(RequestKeys.couponIdKey, selectedCoupon.getId());
        map.put(RequestKeys.addressIdKey, address.getId());
        String content = contentEdit.getText().toString();
        map.put(RequestKeys.messageKey, content);
        doPost(ApiUrls.submitOrderUrl, map, 34);
    }


    /**
     * 预览订单
     */
    private void loadOrderPreview() {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.buySkusKey, buyList);
        // The reply is handled as request 33 in handleSuccess; a failure of this request closes
        // the screen in handleError.
        doPost(ApiUrls.previewOrderUrl, map, 33);
    }

    /**
     * 输入的身份证号码
     */
    private String idCardInput;

    /**
     * 提交个人身份证号码（身份证认证）
     */
    private void verifyIdentity(String id, String idnum) {
        // Posts the address id and the upper-cased number as request 79. On success the number is
        // stored on the local address, so the next submit skips the popup.
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.idKey, id);
        map.put(RequestKeys.idNumKey, idnum);
        doPost(ApiUrls.updateIdentityCardUrl, map, 79);
    }

    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        if (requestId == 33) {
            RespData<OrderPreview> respData = JSON.parseObject(result, new TypeReference<RespData<OrderPreview>>() {
            });

            orderPreview = respData.getObj();

            if (respData.getObj().getCanUseCouponList() != null && respData.getObj().getCanUseCouponList().size() > 0) {
                coupons = respData.getObj().getCanUseCouponList();
                // Sorts in place by descending price. The default-coupon logic below relies on the
                // largest coupons being at the front.
                Collections.sort(coupons, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Coupon a = (Coupon) lhs;
                        Coupon b = (Coupon) rhs;
                        return compareByPrice(a, b);
                    }

                    public int compareByPrice(Coupon a, Coupon b) {
                        // Prices 500, 2000 and 1000 end up ordered 2000, 1000, 500.
                        return (a.getPrice() > b.getPrice() ? -1 : (a.getPrice() < b.getPrice() ? 1 : 0));
                    }
                });
            }


            // A preview without sub-orders is treated as unusable: the screen shows a toast and
            // closes.
            if (respData.getObj().getSubOrderList() != null && respData.getObj().getSubOrderList().size() > 0) {
                subOrders.addAll(respData.getObj().getSubOrderList());
                subOrderAdapter.notifyDataSetChanged();

                // Shows the undiscounted total first; it is overwritten below when a coupon is
                // picked by default.
                totalPriceText.setText(FormatUtils.formatPrice((respData.getObj().getItemPrice() + respData.getObj().getFreightPrice() + respData.getObj().getTaxPrice()) / 100.0));

                // The server's default address decides which of the two address layouts is
                // visible.
                address = respData.getObj().getAddress();
                if (address == null) {
                    noAddressLayout.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.GONE);
                } else {
                    noAddressLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.VISIBLE);

                    nameText.setText(address.getName());
                    phoneText.setText(address.getMobile());
                    addressText.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
                }


                if (coupons != null && coupons.size() > 0) {

                    // 默认选择面额最大的优惠券，面额相同时选择最早到期的
                    List<Coupon> tmpList = new ArrayList<>();
                    if (coupons.size() == 1) {
                        selectedCoupon = coupons.get(0);
                    } else {
                        // Collects the leading run of coupons that share the top price. Because
                        // the list is sorted, the loop stops at the first lower price; for
                        // example, prices 2000, 2000, 1000 give a run of two.
                        Coupon first = coupons.get(0);
                        tmpList.add(first);
                        for (int i = 1; i < coupons.size(); i++) {
                            Coupon coupon = coupons.get(i);
                            if (first.getPrice() == coupon.getPrice())
                                tmpList.add(coupon);
                            else
                                break;
                        }

                        Collections.sort(tmpList, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                Coupon a = (Coupon) lhs;
                                Coupon b = (Coupon) rhs;
                                return compareByEndDate(a, b);
                            }

                            public int compareByEndDate(Coupon a, Coupon b) {
                                // Sorts by ascending end date, so index 0 is the tied coupon that
                                // expires first.
                                return (a.getEndDate() > b.getEndDate() ? 1 : (a.getEndDate() < b.getEndDate() ? -1 : 0));
                            }
                        });

                        selectedCoupon = tmpList.get(0);
                    }

                    couponNameText.setText(selectedCoupon.getName());


                    // A coupon worth more than the order gives 0, as in the confirm dialog.
                    totalPriceText.setText(FormatUtils.formatPrice(Math.max(0, orderPreview.getItemPrice() + orderPreview.getFreightPrice() + orderPreview.getTaxPrice() - selectedCoupon.getPrice()) / 100.0));
                } else {
                    couponNameText.setText(getString(R.string.no_coupons_available));
                }
            } else {
                showToast(getString(R.string.toast_38));
                finish();
            }
        } else if (requestId == 34) {
            // The submit reply reuses the OrderPreview shape, and its pay string starts the
            // payment.
            RespData<OrderPreview> respData = JSON.parseObject(result, new TypeReference<RespData<OrderPreview>>() {
            });
            orderPreview = respData.getObj();

            startAlipay(respData.getObj().getPayString());

        } else if (requestId == 79) {
            ToastUtil.showShortToast(BuyConfirmActivity.this, getString(R.string.authentication_success));
            // idCardInput holds the value that passed validation when the popup's commit button
            // was pressed.
            address.setIdentityCard(idCardInput);
            if (idCardPopup != null && idCardPopup.isShowing())
                idCardPopup.dismiss();
        }

    }

    @Override
    protected void handleError(int requestId, String errorMsg) {
        // Only a preview failure closes the screen; failed submits and failed verifications leave
        // it open for another try.
        super.handleError(requestId, errorMsg);
        if (requestId == 33) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen returns nothing, and both branches below assume a non-cancelled
        // result.
        if (resultCode == RESULT_CANCELED)
            return;
        if (requestCode == 201) {
            if (data != null) {
                address = (Address) data.getSerializableExtra("address");

                if (address != null) {
                    noAddressLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.VISIBLE);

                    nameText.setText(address.getName());
                    phoneText.setText(address.getMobile());
                    addressText.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
                } else {
                    // When no address comes back, the layouts switch to "no address" only if this
                    // extra reports the shown address as deleted. The address field is null either
                    // way, so the next submit asks for an address.
                    boolean delete = data.getBooleanExtra(ExtraKeys.deleteLastPageAddressKey, false);


                    if (delete) {
                        noAddressLayout.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else if (requestCode == 202) {
            selectedCoupon = (Coupon) data.getSerializableExtra("coupon");
            couponNameText.setText(selectedCoupon.getName());
            // Recomputes the total with the chosen coupon, held at 0 like in the confirm dialog.
            totalPriceText.setText(FormatUtils.formatPrice(Math.max(0, orderPreview.getItemPrice() + orderPreview.getFreightPrice() + orderPreview.getTaxPrice() - selectedCoupon.getPrice()) / 100.0));
        }

    }


    private void startAlipay(final String params) {
        // payV2 runs on its own thread. Its result map is posted as message 1 to payResultHandler,
        // which updates the screen.
        Thread payThread = new Thread() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyConfirmActivity.this);
                Map<String, String> result = alipay.payV2(params, true);
                LogUtils.log("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payResultHandler.sendMessage(msg);
            }
        };

        payThread.start();
    }

    /**
     * Built once on first use and then reused; it is dismissed after a successful verification in
     * handleSuccess.
     */
    private PopupWindow idCardPopup;

    /**
     * Anchor view for showing idCardPopup at the bottom of the screen.
     */
    @ViewInject(R.id.container)
    private RelativeLayout container;

    private void showIdCardPopup() {
        // The listeners read the idCardInput and address fields when clicked, so a reused popup
        // always works with the current address.
        if (idCardPopup == null) {
            // 一个自定义的布局，作为显示的内容
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_input_pwd, null);
            EditText edt_id = (EditText) contentView.findViewById(R.id.edt_id);
            TextView tv_commit = (TextView) contentView.findViewById(R.id.tv_commit);
            ImageView img_cancel = (ImageView) contentView.findViewById(R.id.img_cancel);
            LinearLayout lin_rest = (LinearLayout) contentView.findViewById(R.id.lin_rest);
            idCardPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            idCardPopup.setFocusable(true);
            idCardPopup.setOutsideTouchable(true);
            PasswordMaskUtil.hidePassword(edt_id);

            lin_rest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (idCardPopup != null && idCardPopup.isShowing())
                        idCardPopup.dismiss();
                }
            });
            edt_id.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the latest text upper-cased in idCardInput. The commit button
                    // validates this field rather than reading the EditText.
                    idCardInput = s.toString().toUpperCase();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            tv_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Invalid input only shows a toast, and the popup stays open.
                    if (!IdCardUtil.isValidIdCard(idCardInput))
                        showToast(getString(R.string.toast_18));
                    else {
                        verifyIdentity(String.valueOf(address.getId()), idCardInput);
                    }
                }
            });
            img_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idCardPopup.dismiss();
                }
            });
        }
        idCardPopup.showAtLocation(container, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Created while the activity is constructed, so its messages are handled on that thread, where
     * the views can be touched.
     */
    Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Both outcomes call goHome first and then open a follow-up screen with
                        // the order number from the submit reply. Success opens the success screen
                        // with the shown total; any other status shows the memo and opens the
                        // order detail.
                        goHome();
                        Intent intent = new Intent(BuyConfirmActivity.this, PaySucessActivity.class);
                        intent.putExtra(ExtraKeys.orderNoExtraKey, orderPreview.getOrderNo());
                        // Passes the formatted text of the total view, not a number.
                        intent.putExtra(ExtraKeys.actualPriceKey, totalPriceText.getText().toString());
                        startActivity(intent);

                    } else {
                        Toast.makeText(BuyConfirmActivity.this, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                        goHome();
                        Intent intent = new Intent(BuyConfirmActivity.this, MyOrderDetailActivity.class);
                        intent.putExtra(ExtraKeys.orderNoExtraKey, orderPreview.getOrderNo());
                        startActivity(intent);

                    }
                    break;
                default:
                    break;
            }
        }
    };
}
