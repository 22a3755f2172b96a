/*
 * Shows the user's refund orders as a paged list with pull-to-refresh and auto load-more, and
 * opens an order's detail screen or a refund web page on tap. initView wires the adapter and
 * refresh view and sends the first page request; the refresh and load-more callbacks set page and
 * loadType, then loadOrders posts request 63. handleSuccess and handleError read those same two
 * fields to decide whether to replace or append rows and which indicator to stop, so the fields
 * must not change between a request and its response. A detail screen that returns RESULT_OK with
 * the refresh flag set starts a new refresh.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Agreement;
import com.ixtetia.international.bean.OrderReturn;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.adapter.OrderReturnAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_orders_return)
public class MyOrdersReturnActivity extends AppBaseActivity {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    /**
     * Created once in initView and handed to the adapter; afterwards it is only cleared and
     * appended to, never reassigned, and item clicks index into it by adapter position.
     */
    private List<OrderReturn> orders;
    private OrderReturnAdapter adapter;
    /**
     * loadType 0 means page 1 replaces the list; 1 means the next page is
     * appended. The response handlers branch on it, so it must be set before each request.
     */
    private int loadType = 0, page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActTitle(getString(R.string.refund_order));

        initView();
    }

    private void initView() {
        orders = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        adapter = new OrderReturnAdapter(this, orders);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setCustomLoadMoreView(new CustomFooterView(this));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MyOrdersReturnActivity.this,
                        MyOrderReturnDetailActivity.class);

                // position comes from the adapter, so it matches an index in orders only while
                // notifyDataSetChanged keeps the two in step.
                intent.putExtra(ExtraKeys.orderNoExtraKey, orders.get(position).getOrderNo());
                // Request code 1 is the one onActivityResult checks before it reads the refresh
                // flag.
                startActivityForResult(intent, 1);
            }
        });
        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        // With auto load-more on, reaching the end of the list can call onLoadMore without a pull;
        // handleSuccess uses setLoadComplete to say whether more pages remain.
        refreshView.setAutoLoadMore(true);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The runnable runs 500 ms later on the looper of the thread that created this
                // Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page reset and loadType run inside the delayed runnable, so until it
                        // fires they keep their old values; the rows stay until page 1 arrives.
                        page = 1;
                        loadType = 0;
                        loadOrders(page, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is raised before the request goes out, and handleError lowers it
                        // again.
                        page++;
                        loadType = 1;
                        loadOrders(page, false);
                    }
                }, 1000);
            }
        });

        // The first load uses page 1 and loadType 0 from the field initialisers, so its response
        // is handled like a refresh.
        loadOrders(page, false);
    }

    @Event(R.id.iv_contact_kf)
    private void oniv_contact_kfClick(View view) {
        // The first and last ConsultSource arguments are empty strings; only the service title is
        // filled in.
        Unicorn.openServiceActivity(this, getString(R.string.back), new ConsultSource("", getString(R.string.hbg_customer_service), ""));
    }

    @Event(R.id.img_return_html)
    private void onimg_return_htmlClick(View view) {
        getAgreement(4);
    }

    /**
     * Posts the agreement type under typeKey with request id 77; handleSuccess passes that
     * response to setAgreement, which opens the returned page if it has a URL.
     */
    public void getAgreement(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.typeKey, type);
        doPost(ApiUrls.htmlPageUrl, map, 77);
    }

    private void loadOrders(int pagenum, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.pageKey, pagenum);
        // Request id 63 lets handleSuccess and handleError tell this response apart from the
        // agreement request.
        doPost(ApiUrls.returnOrderQueryUrl, map, 63, isShowPd);
    }


    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        if (requestId == 63) {


            RespData<List<OrderReturn>> respData = JSON.parseObject(result, new TypeReference<RespData<List<OrderReturn>>>() {
            });
            // A refresh's page 1 replaces the shown rows.
            if (loadType == 0) {
                orders.clear();
            }
            // A null or empty list adds nothing, yet the stop and load-complete steps below still
            // run, so the indicator does not stay on an empty page.
            if (respData.getList() != null && respData.getList().size() > 0) {
                orders.addAll(respData.getList());

            }


            if (loadType == 0) {
                refreshView.stopRefresh();
                // Example: page 1 of 3 pages sets load-complete false, which allows loading again
                // after an earlier last page; page 1 when getPages() is 0 or 1 marks loading
                // complete at once.
                if (page >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                } else {
                    refreshView.setLoadComplete(false);
                }
            } else {
                refreshView.stopLoadMore();
                // Load-more only ever sets completion to true, e.g. page 3 of 3; earlier pages
                // leave the flag as the last refresh set it.
                if (page >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                }
            }
            // Runs after both branches, so new rows appear whether this was a refresh or a
            // load-more.
            adapter.notifyDataSetChanged();

        } else if (requestId == 77) {
            setAgreement(result);
        }
    }

    @Override
    protected void handleError(int requestId, String errorMsg) {
        super.handleError(requestId, errorMsg);

        if (requestId == 63) {
            if (loadType == 0) {
                refreshView.stopRefresh();
            } else {
                // Undoes the increment from onLoadMore: a failed request for page 3 puts page back
                // to 2, so the next load-more asks for 3 again. A failed refresh keeps page at 1
                // and the old rows.
                page--;
                refreshView.stopLoadMore();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return with request code 1 and the needRefresh flag set to true starts
        // a refresh; any other return leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        if (data.getBooleanExtra(ExtraKeys.needRefreshLastActivityKey, false)) {
                            refreshView.startRefresh();
                        }
                    }
                    break;
            }
        }
    }

    public void setAgreement(String result) {
        RespData<Agreement> respData = JSON.parseObject(result, new TypeReference<RespData<Agreement>>() {
        });
        // With no URL in the response nothing opens, so the tap has no visible result.
        if (!TextUtils.isEmpty(respData.getUrl())) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", getString(R.string.refund));
            intent.putExtra("link", respData.getUrl());
            startActivity(intent);
        }
    }

}
