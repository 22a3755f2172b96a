/*
 * Hosts five order tabs in a ViewPager and makes every network call for them, routing each reply
 * back by its tag. Four OrdersFragment pages cover all orders, awaiting payment, awaiting shipment
 * and awaiting receipt, and a NeedDiscussFragment covers awaiting review; the fragments call
 * public methods here to load lists and recommendations, and to cancel, delete or pay.
 * handleSuccess and handleError map each tag to a fragment field, so those fields must be the
 * pages on screen. Cancel, delete and pay remember the calling fragment and, on success, reload it
 * and the all-orders tab. Payment runs on a worker thread and posts its result to handler on the
 * main thread.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Order;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.pay.PayResult;
import com.ixtetia.international.ui.fragment.NeedDiscussFragment;
import com.ixtetia.international.ui.fragment.OrdersFragment;
import com.taldetor.basezkkj.adapter.TabPagerAdapter;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.CustomAlertDialog;
import com.taldetor.basezkkj.utils.LogUtils;
import com.taldetor.basezkkj.view.CategoryTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单
 */
@ContentView(R.layout.activity_my_orders)
public class MyOrdersActivity extends AppBaseActivity {

    @ViewInject(R.id.category_strip)
    private CategoryTabStrip categoryStrip;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private OrdersFragment allOrdersFragment;
    private OrdersFragment needPayFragment;
    private OrdersFragment needSendFragment;
    private OrdersFragment needReceiveFragment;
    private NeedDiscussFragment pendingEvaluationFragment;

    /**
     * Tab to open first, taken from the "type" extra; it follows the tab order 0 to 4.
     */
    private int initialType = 0;
    /**
     * Fragment behind the latest cancel, delete or pay call; all three share it, so the latest
     * call decides which tab a reply reloads.
     */
    private OrdersFragment currentOrderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew in setupViewPager, so no page the system kept is restored:
        // replies go to the fields, which must be the pages shown.
        super.onCreate(null);
        setActTitle(getString(R.string.my_order));

        // Defaults to the all-orders tab when the extra is absent.
        initialType = getIntent().getIntExtra("type", 0);
        setupViewPager();
    }

    private void setupViewPager() {
        List<String> catalogs = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();

        // Titles and fragments are added in the same order, so tab index i shows fragment i and
        // matches the type numbers 0 to 4.
        catalogs.add(getString(R.string.all));
        catalogs.add(getString(R.string.need_pay));
        catalogs.add(getString(R.string.need_send));
        catalogs.add(getString(R.string.need_receive));
        catalogs.add(getString(R.string.pending_evaluation));

        allOrdersFragment = new OrdersFragment();
        // The order types 0 to 3 set on these pages match the type numbers that getOrderList maps
        // to status filters.
        allOrdersFragment.setOrderType(0);
        needPayFragment = new OrdersFragment();
        needPayFragment.setOrderType(1);
        needSendFragment = new OrdersFragment();
        needSendFragment.setOrderType(2);
        needReceiveFragment = new OrdersFragment();
        needReceiveFragment.setOrderType(3);

        pendingEvaluationFragment = new NeedDiscussFragment();

        fragments.add(allOrdersFragment);
        fragments.add(needPayFragment);
        fragments.add(needSendFragment);
        fragments.add(needReceiveFragment);
        fragments.add(pendingEvaluationFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), catalogs, fragments);

        viewPager.setAdapter(pagerAdapter);
        // Nor does the pager keep its pages' state for a new instance of this screen.
        viewPager.setSaveEnabled(false);
        // With five pages, a limit of 5 keeps every page alive, so the fragment fields stay valid
        // targets for replies whichever tab is shown.
        viewPager.setOffscreenPageLimit(5);

        categoryStrip.setViewPager(viewPager);
        // ViewPager clamps an out-of-range index to the nearest valid tab.
        viewPager.setCurrentItem(initialType);
    }

    /**
     * @param pagenum 页数
     * @param type    0是全部，1是待付款，2是待发货，3是待收货 4是待评价
     */
    public Callback.Cancelable getOrderList(int pagenum, int type, boolean isShowPd) {
        // Each type has its own tag from 37 to 41 so the reply reaches the right page; types 1 to
        // 4 add a status filter of 1, 3, 7 or 15, and type 0 sends only the page number. A type
        // outside 0 to 4 sends nothing and returns null. For example, getOrderList(2, 3, true)
        // posts page 2 with status 7 under tag 40, and the reply goes to needReceiveFragment.
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.pageKey, pagenum);
        Callback.Cancelable cancelable = null;
        if (type == 0) {
            cancelable = doPost(ApiUrls.orderQueryUrl, params, 37, isShowPd);
        } else if (type == 1) {
            params.put(RequestKeys.statusKey, 1);
            cancelable = doPost(ApiUrls.orderQueryUrl, params, 38, isShowPd);
        } else if (type == 2) {
            params.put(RequestKeys.statusKey, 3);
            cancelable = doPost(ApiUrls.orderQueryUrl, params, 39, isShowPd);
        } else if (type == 3) {
            params.put(RequestKeys.statusKey, 7);
            cancelable = doPost(ApiUrls.orderQueryUrl, params, 40, isShowPd);
        }else if(type == 4){
            params.put(RequestKeys.statusKey, 15);
            cancelable = doPost(ApiUrls.orderQueryUrl, params, 41, isShowPd);
        }
        return cancelable;
    }

    /**
     * Empties the all-orders tab and asks for its page 1, as a detail screen's change shows there too.
     */
    public void reloadAllOrders() {
        allOrdersFragment.reload();
    }

    public void getCollectRecomend(int type) {
        // Every tab asks for the same recommendation code; only the tag differs (43 to 47), which
        // sends the reply to that tab's onGoodsLoaded. Types outside 0 to 4 send nothing.
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.codeKey, "my_order_empty");
        if (type == 0) {
            doPost(ApiUrls.recommendQueryUrl, params, 43, false);
        } else if (type == 1) {
            doPost(ApiUrls.recommendQueryUrl, params, 44, false);
        } else if (type == 2) {
            doPost(ApiUrls.recommendQueryUrl, params, 45, false);
        } else if (type == 3) {
            doPost(ApiUrls.recommendQueryUrl, params, 46, false);
        } else if (type == 4) {
            doPost(ApiUrls.recommendQueryUrl, params, 47, false);
        }
    }

    //查询待评价列表
    public Callback.Cancelable getNeedDiscussList(int pagenum, boolean isShowPd) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.pageKey, pagenum);
        // Tag 74 sends the reply to the review tab's onDiscussListLoaded, or to its stopRefresh on
        // failure.
        return doPost(ApiUrls.unCommentItemsUrl, params, 74, isShowPd);
    }

    /**
     * 取消订单
     */
    public void cancelOrder(Order order, final OrdersFragment fragment) {
        // Recorded before posting so the tag-50 reply knows which tab to reload.
        currentOrderFragment = fragment;
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.orderNoKey, order.getOrderNo());
        doPost(ApiUrls.orderCancelUrl, params, 50, false);
    }

    /**
     * 删除订单
     */
    public void deleteOrder(final Order order, final OrdersFragment fragment) {
        final CustomAlertDialog dialog = new CustomAlertDialog(MyOrdersActivity.this);
        dialog.setMessage(getString(R.string.confirm_delete_order));
        // The left button only closes the dialog; the delete is posted only from the right button.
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
                // The fragment is recorded only on confirmation, so declining leaves the previous
                // one in place.
                currentOrderFragment = fragment;
                Map<String, Object> params = new HashMap<>();
                params.put(RequestKeys.orderNoKey, order.getOrderNo());
                doPost(ApiUrls.orderDeleteUrl, params, 69, false);
            }
        });
    }

    //查询付款信息
    public void queryPayInfo(String orderno, OrdersFragment fragment) {
        currentOrderFragment = fragment;
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.orderNoKey, orderno);
        // The tag-35 reply carries the payment string that is passed to payOrder.
        doPost(ApiUrls.payInfoUrl, params, 35);
    }

    @Override
    protected void handleSuccess(int tag, String responseString) {
        super.handleSuccess(tag, responseString);
        // Tags 37 to 40 deliver list pages to the four OrdersFragment pages; a tag-41 reply is
        // received without being passed to any page.
        if (tag == 37) {
            allOrdersFragment.onOrderListLoaded(responseString);
        } else if (tag == 38) {
            needPayFragment.onOrderListLoaded(responseString);
        } else if (tag == 39) {
            needSendFragment.onOrderListLoaded(responseString);
        } else if (tag == 40) {
            needReceiveFragment.onOrderListLoaded(responseString);
        } else if (tag == 41) {
            // ignored
        } else if (tag == 43) {
            allOrdersFragment.onGoodsLoaded(responseString);
        } else if (tag == 44) {
            needPayFragment.onGoodsLoaded(responseString);
        } else if (tag == 45) {
            needSendFragment.onGoodsLoaded(responseString);
        } else if (tag == 46) {
            needReceiveFragment.onGoodsLoaded(responseString);
        } else if (tag == 47) {
            pendingEvaluationFragment.onGoodsLoaded(responseString);
        } else if (tag == 50) {
            // Cancel and delete replies are handled alike: show the server message, reload the
            // acting tab, and also reload the all-orders tab unless it is the acting tab, so it is
            // never reloaded twice.
            RespData<Object> rsp = JSON.parseObject(responseString, new TypeReference<RespData<Object>>() {
            });
            showToast(rsp.getMsg());
            if (currentOrderFragment != null) {
                currentOrderFragment.reload();
                if (currentOrderFragment != allOrdersFragment) {
                    allOrdersFragment.reload();
                }
            }
        } else if (tag == 69) {
            RespData<Object> rsp = JSON.parseObject(responseString, new TypeReference<RespData<Object>>() {
            });
            showToast(rsp.getMsg());
            if (currentOrderFragment != null) {
                currentOrderFragment.reload();
                if (currentOrderFragment != allOrdersFragment) {
                    allOrdersFragment.reload();
                }
            }
        } else if (tag == 35) {
            // The obj string is handed unchanged to payOrder.
            RespData<String> rsp = JSON.parseObject(responseString, new TypeReference<RespData<String>>() {
            });
            payOrder(rsp.getObj());
        }else if(tag==74){
            pendingEvaluationFragment.onDiscussListLoaded(responseString);
        }
    }

    @Override
    protected void handleError(int tag, String errorMsg) {
        super.handleError(tag, errorMsg);
        // Only list loads stop their page's refresh indicator; recommendation, cancel, delete and
        // pay failures get just the base handling.
        if (tag == 37) {
            allOrdersFragment.stopRefresh();
        } else if (tag == 38) {
            needPayFragment.stopRefresh();
        } else if (tag == 39) {
            needSendFragment.stopRefresh();
        } else if (tag == 40) {
            needReceiveFragment.stopRefresh();
        }else if (tag==74){
            pendingEvaluationFragment.stopRefresh();
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views and fragments.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only result status "9000" counts as paid, and it reloads the same tabs as a
                    // cancel; any other status shows the SDK's memo instead.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MyOrdersActivity.this, getString(R.string.toast_62), Toast.LENGTH_SHORT).show();
                        if (currentOrderFragment != null) {
                            currentOrderFragment.reload();
                            if(currentOrderFragment!=allOrdersFragment){
                                allOrdersFragment.reload();
                            }
                        }
                    } else {
                        Toast.makeText(MyOrdersActivity.this, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void payOrder(final String params) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MyOrdersActivity.this);
                // payV2 waits for the payment flow to finish, which is why it runs on a new thread
                // instead of the main thread.
                Map<String, String> result = alipay.payV2(params, true);
                LogUtils.debug("msp", result.toString());
                // what = 1 is the only case handleMessage acts on; the result map travels in obj.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
