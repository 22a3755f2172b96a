/*
 * Shows a paged list of OrderItemSku entries in a RecyclerView inside an XRefreshView, with a list
 * of suggested goods inside the empty view. Pages are requested from the host MyOrdersActivity
 * through getNeedDiscussList, and the answers come back through the public onDiscussListLoaded,
 * stopRefresh and onGoodsLoaded. pageIndex and loadMode are shared by the refresh listener and
 * these callbacks: each request sets them first, and the callback reads them to decide whether to
 * replace or append and which indicator to stop. When the list ends up empty, suggestions are
 * requested with getCollectRecomend(4) and onGoodsLoaded fills the empty view's list. A successful
 * result for request code 501 reloads page 1 and opens MyDiscussActivity.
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
import com.ixtetia.international.bean.OrderItemSku;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.adapter.GoodListAdapter;
import com.ixtetia.international.ui.adapter.OrderDiscussAdapter;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.MyDiscussActivity;
import com.ixtetia.international.ui.act.MyOrdersActivity;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 待评论
 */
@ContentView(R.layout.fragment_need_descuss)
public class NeedDiscussFragment extends BaseNetFragment {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    private OrderDiscussAdapter adapter;
    /**
     * Backing list for the RecyclerView adapter; it is never reassigned after setupViews, only
     * cleared and refilled.
     */
    private List<OrderItemSku> discussList;

    /**
     * ListView found inside the empty view; it shows goodList under a header carrying a tip and a
     * button.
     */
    private ListView listView;
    private RelativeLayout emptyTipLayout;
    private List<GoodItem> goodList;
    private GoodListAdapter goodAdapter;

    private MyOrdersActivity activity;

    private List<Callback.Cancelable> requests;

    /**
     * pageIndex is the page last requested, starting at 1; loadMode is 0 for a first load or
     * refresh and 1 for a load-more.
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
        discussList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        adapter = new OrderDiscussAdapter(activity, this, discussList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setCustomLoadMoreView(new CustomFooterView(activity));
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, GoodDetailActivity.class);
                // The click position is used directly as an index into discussList, so adapter
                // positions must match list indices.
                intent.putExtra("goodid", discussList.get(position).getItemId());
                startActivity(intent);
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
                // Refresh waits 500 ms, then asks for page 1. The shown items stay until the
                // response replaces them.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pageIndex = 1;
                        loadMode = 0;
                        activity.getNeedDiscussList(pageIndex, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(final boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // pageIndex is raised only when the delayed task runs; e.g. with page 1
                        // shown, this asks for page 2 with loadMode 1, so the answer is appended.
                        pageIndex++;
                        loadMode = 1;
                        activity.getNeedDiscussList(pageIndex, false);
                    }
                }, 1000);
            }
        });

        // This empty view replaces the one set above, and its ListView is where the suggested
        // goods appear.
        refreshView.setEmptyView(R.layout.view_no_list);
        this.listView = (ListView) refreshView.getEmptyView().findViewById(R.id.list_view);
        setupHeader();

        // The first request uses the field defaults, page 1 and loadMode 0, so its answer replaces
        // the list.
        activity.getNeedDiscussList(pageIndex, false);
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


    /**
     * Parsed items are appended; page 1 of a first load or refresh (loadMode 0) replaces them.
     * The response must carry page info.
     */
    public void onDiscussListLoaded(String result) {
        RespData<List<OrderItemSku>> respData = JSON.parseObject(result, new TypeReference<RespData<List<OrderItemSku>>>() {
        });
        if (loadMode == 0) {
            discussList.clear();
        }
        if (respData.getList() != null && respData.getList().size() > 0) {
            discussList.addAll(respData.getList());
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

        // The check follows the merge, so it is true only when no items are shown at all; the
        // suggestions then fill the empty view.
        if (discussList.size() == 0) {
            activity.getCollectRecomend(4);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * This stops whichever indicator loadMode says is running, without touching the list. A
     * failed load-more lowers pageIndex again, so the next one asks for the same page.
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
                case 501:
                    // The reload resets paging to page 1 in mode 0 before requesting, then opens
                    // MyDiscussActivity on top.
                    discussList.clear();
                    pageIndex = 1;
                    loadMode = 0;
                    activity.getNeedDiscussList(pageIndex, false);
                    Intent intent = new Intent(getContext(), MyDiscussActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
