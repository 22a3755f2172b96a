/*
 * Shows a paged list of Order entries for one orderType in a RecyclerView inside an XRefreshView,
 * with a list of suggested goods inside the empty view. Pages are requested from the host
 * MyOrdersActivity through getOrderList, and the answers come back through the public
 * onOrderListLoaded, stopRefresh and onGoodsLoaded. pageIndex and loadMode are shared by the
 * refresh listener, reload and these callbacks, and each request sets them before it is made.
 * setOrderType has to run before the view is created, because setupViews already sends the first
 * request with it. Tapping an order opens MyOrderDetailActivity for a result, and a result
 * carrying either refresh flag reloads this list and, for a non-zero orderType, asks the host to
 * reload all orders as well.
 */
package com.ixtetia.international.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.bean.Order;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.adapter.GoodListAdapter;
import com.ixtetia.international.ui.adapter.OrderAdapter;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyOrderDetailActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_orders)
public class OrdersFragment extends BaseNetFragment {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * Backing list for the RecyclerView adapter; it is never reassigned after setupViews, only
     * cleared and refilled.
     */
    private List<Order> orderList;

    /**
     * ListView found inside the empty view; it shows goodList under a header carrying a tip and a
     * button.
     */
    private ListView listView;
    private RelativeLayout emptyTipLayout;

    private MyOrdersActivity activity;

    /**
     * Defaults to 0 until setOrderType is called. It is sent with every list request, passed to
     * getCollectRecomend, and decides whether reloadAllOrders is called after a detail result.
     */
    private int orderType;
    private List<GoodItem> goodList;
    private GoodListAdapter goodAdapter;

    private List<Callback.Cancelable> requests;

    /**
     * pageIndex is the page last requested, starting at 1; loadMode is 0 when the answer replaces
     * the list and 1 when it is appended.
     */
    private int pageIndex = 1;
    private int loadMode = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast means this fragment only works inside MyOrdersActivity.
        activity = (MyOrdersActivity) getActivity();
        requests = new ArrayList<>();
        setupViews();
    }

    private void setupViews() {

        orderList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        adapter = new OrderAdapter(activity, this, orderList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setCustomLoadMoreView(new CustomFooterView(activity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, MyOrderDetailActivity.class);
                // The click position is used directly as an index into orderList, so adapter
                // positions must match list indices.
                intent.putExtra(ExtraKeys.orderNoExtraKey, orderList.get(position).getOrderNo());
                // Request code 2 is the one onActivityResult matches to decide whether to reload.
                startActivityForResult(intent, 2);
            }
        });

        refreshView.setPinnedTime(200);
        //必须设置为true才能加载更多
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);

        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(activity));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh waits 500 ms, then asks for page 1, whose response replaces the list.
                // Load-more waits 1000 ms and keeps the list.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pageIndex = 1;
                        loadMode = 0;
                        activity.getOrderList(pageIndex, orderType, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(final boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // pageIndex is raised only when the delayed task runs; stopRefresh lowers
                        // it again if the request fails.
                        pageIndex++;
                        loadMode = 1;
                        activity.getOrderList(pageIndex, orderType, false);
                    }
                }, 1000);
            }
        });

        // This empty view replaces the one set above, and its ListView is where the suggested
        // goods appear.
        refreshView.setEmptyView(R.layout.view_no_list);
        this.listView = (ListView) refreshView.getEmptyView().findViewById(R.id.list_view);
        setupHeader();

        // The first request uses page 1, loadMode 0 and whatever orderType was set before the view
        // was created.
        activity.getOrderList(pageIndex, orderType, false);
    }

    private void setupHeader() {
        goodList = new ArrayList<>();
        goodAdapter = new GoodListAdapter(activity, goodList);
        listView.setAdapter(goodAdapter);

        View headerview = LayoutInflater.from(activity).inflate(R.layout.header_no_collect, null);
        listView.addHeaderView(headerview);
        Button btn_gogo = (Button) headerview.findViewById(R.id.btn_gogo);
        btn_gogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static MainActivity.need2TabIndex is set to 1 before the host is asked to go
                // home.
                MainActivity.need2TabIndex=1;
                activity.goHome();
            }
        });
        emptyTipLayout = (RelativeLayout) headerview.findViewById(R.id.rl_tip_title);
        TextView tv_no_list_tip = (TextView) headerview.findViewById(R.id.tv_no_list_tip);
        tv_no_list_tip.setText(getString(R.string.no_order_yet_oh));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions include the header view
                position -= listView.getHeaderViewsCount();
                // Subtracting the header count makes a tap on the header negative, and the bounds
                // check drops it along with anything past goodList.
                if (position >= 0 && position < goodList.size()) {
                    Intent intent = new Intent(activity, GoodDetailActivity.class);
                    intent.putExtra("goodid", goodList.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    public void setOrderType(int orderType) {
        // Only stores the value; a request already sent keeps the old type, and the next request
        // made by this fragment uses the new one.
        this.orderType = orderType;
    }

    /**
     * Orders are appended; page 1 of a first load or refresh (loadMode 0) replaces them. The
     * response must carry page info. Loading is complete when pageIndex reaches the page
     * count, e.g. page 2 of 2.
     */
    public void onOrderListLoaded(String result) {
        RespData<List<Order>> respData = JSON.parseObject(result, new TypeReference<RespData<List<Order>>>() {
        });
        if (loadMode == 0) {
            orderList.clear();
        }
        if (respData.getList() != null && respData.getList().size() > 0) {
            orderList.addAll(respData.getList());
        }
        // In mode 0 the complete flag is set either way, so a refresh after the last page was
        // reached turns load-more back on, e.g. page 1 of 3 sets it false. In mode 1 it is only
        // ever set to true.
        if (loadMode == 0) {
            refreshView.stopRefresh();
            if (pageIndex >= respData.getPage().getPages()) {
                refreshView.setLoadComplete(true);
            } else {
                refreshView.setLoadComplete(false);
            }
        } else {
            refreshView.stopLoadMore();
            if (pageIndex >= respData.getPage().getPages()) {
                refreshView.setLoadComplete(true);
            }
        }
        // The check follows the merge, so suggestions are requested only when no orders are shown,
        // and they are asked for with this fragment's orderType.
        if (orderList.size() == 0) {
            activity.getCollectRecomend(orderType);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A failed load-more lowers pageIndex again, so the next one asks for the same page.
     */
    public void stopRefresh() {
        if (loadMode == 0) {
            refreshView.stopRefresh();
        } else {
            pageIndex--;
            refreshView.stopLoadMore();
        }
    }

    public void onGoodsLoaded(String result) {
        RespData<List<GoodItem>> respData = JSON.parseObject(result, new TypeReference<RespData<List<GoodItem>>>() {
        });
        // Suggestions are always replaced, never appended, and an empty answer clears them.
        goodList.clear();
        if (respData.getList() != null && respData.getList().size() > 0) {
            goodList.addAll(respData.getList());
        }
        goodAdapter.notifyDataSetChanged();
        // With no suggestions the tip title is hidden; otherwise it is shown above them.
        if (goodList.size() == 0) {
            emptyTipLayout.setVisibility(View.GONE);
        } else {
            emptyTipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // A null data intent, or one with both flags false, leaves the list untouched.
                    if (data != null && (data.getBooleanExtra(ExtraKeys.needRefreshLastActivityKey, false) || data.getBooleanExtra(ExtraKeys.needResultOkKey, false))) {
                        //刷新当前的订单列表
                        orderList.clear();
                        pageIndex = 1;
                        loadMode = 0;
                        activity.getOrderList(pageIndex, orderType, false);

                        // For orderType 0 only this list is reloaded; any other type also asks the
                        // host to reload all orders.
                        if (orderType != 0) {
                            //刷新全部订单列表
                            activity.reloadAllOrders();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This resets paging like pull-to-refresh but requests page 1 immediately, without the 500 ms
     * delay; page 1 replaces the list when it comes.
     */
    public void reload() {
        pageIndex = 1;
        loadMode = 0;
        activity.getOrderList(pageIndex, orderType, false);
    }
}
