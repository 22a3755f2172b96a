/*
 * Shows the user's collected goods as a paged pull-to-refresh list, where a row can be opened in
 * the goods detail screen or swiped away to uncollect it. Every request goes through doPost with a
 * request code, and handleSuccess and handleError branch on that code: 29 for a page of collects,
 * 30 for removing one, and 25 for recommended goods shown in the empty view. pageNum and loadMode
 * are written by the refresh listener and read again when the reply arrives, so each reply is
 * handled by whatever mode was last set. removePosition links a remove request to its reply in the
 * same way.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.CollectItem;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemActionListener;
import com.ixtetia.international.ui.adapter.CollectAdapter;
import com.ixtetia.international.ui.adapter.GoodListAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.ixtetia.international.ui.widget.ItemRemoveRecyclerView;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的收藏页面
 */
@ContentView(R.layout.activity_my_collect)
public class MyCollectActivity extends AppBaseActivity{

    @ViewInject(R.id.xrefreshview)
    private XRefreshView xRefreshView;
    @ViewInject(R.id.recycler_view)
    private ItemRemoveRecyclerView recyclerView;
    private CollectAdapter adapter;
    /**
     * The adapter is built on this exact list and later changes are made in place and followed by
     * notifyDataSetChanged, so the reference must not be replaced.
     */
    private List<CollectItem> collectItems;

    private ListView emptyListView;
    private List<GoodItem> goodItems;
    private GoodListAdapter goodAdapter;
    private RelativeLayout tipLayout;

    /**
     * Index of the row whose removal is waiting for the server; set in onSelected and consumed
     * when request code 30 succeeds.
     */
    private int removePosition;
    /**
     * One-based page last requested; load more increments it before sending and an error rolls it
     * back.
     */
    private int pageNum = 1;
    /**
     * 0 means first load or pull-to-refresh, where results replace the list, and 1 means load
     * more, where results are appended.
     */
    private int loadMode = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.my_collection));

        initView();
    }

    private void initView(){
        collectItems = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        adapter = new CollectAdapter(this, collectItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setCustomLoadMoreView(new CustomFooterView(this));

        xRefreshView.setPinnedTime(200);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setEmptyView(R.layout.layout_emptyview);
        xRefreshView.setCustomHeaderView(new CustomGifHeader(this));
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then asks for page 1 again.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pageNum = 1;
                        loadMode = 0;
                        requestCollects(pageNum, false);
                    }
                }, 500);
            }
            @Override
            public void onLoadMore(boolean isSilence) {
                // Waits 1000 ms, then asks for the next page in append mode.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pageNum++;
                        loadMode = 1;
                        requestCollects(pageNum, false);
                    }
                }, 1000);
            }
        });

        xRefreshView.setEmptyView(R.layout.view_no_list);
        // The list is looked up after the second setEmptyView, so it comes from view_no_list;
        // initHeader needs it non-null, which is why this line runs first.
        emptyListView = (ListView) xRefreshView.getEmptyView().findViewById(R.id.list_view);

        initHeader();

        recyclerView.setOnItemRemoveClickListener(new OnItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MyCollectActivity.this, GoodDetailActivity.class);
                // The row position is used directly as an index into collectItems, and the detail
                // screen gets the goods id from getItemId, not the collect record id.
                intent.putExtra("goodid", collectItems.get(position).getItemId());
                startActivity(intent);
            }

            @Override
            public void onSelected(int position) {
                removePosition = position;
                // The server call takes the collect record's own id; the row is removed locally
                // only when request code 30 succeeds.
                cancelCollect(collectItems.get(position).getId());
            }
        });
        // The first load runs with loadMode 0 and page 1, and is the only collects request that
        // shows the progress dialog.
        requestCollects(pageNum, true);
    }

    private void initHeader(){
        goodItems = new ArrayList<>();
        goodAdapter = new GoodListAdapter(MyCollectActivity.this, goodItems);
        emptyListView.setAdapter(goodAdapter);

        View headView = LayoutInflater.from(this).inflate(R.layout.header_no_collect, null);
        tipLayout = (RelativeLayout)headView.findViewById(R.id.rl_tip_title);
        emptyListView.addHeaderView(headView);
        Button btn_gogo = (Button)headView.findViewById(R.id.btn_gogo);
        btn_gogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this screen with RESULT_OK for whichever activity started it for a result.
                setResult(RESULT_OK);
                finish();
            }
        });

        emptyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions include the header view
                int index = position - emptyListView.getHeaderViewsCount();
                // Taps on the header, or past the end of the list, give an index outside goodItems
                // and are ignored.
                if (index < 0 || index >= goodItems.size()) {
                    return;
                }
                Intent intent = new Intent(MyCollectActivity.this, GoodDetailActivity.class);
                intent.putExtra("goodid", goodItems.get(index).getId());
                startActivity(intent);
            }
        });
    }

    private void requestCollects(int pageNo, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.pageKey, pageNo);
        // Reply comes back to handleSuccess or handleError under request code 29.
        doPost(ApiUrls.collectQueryUrl, map, 29, isShowPd);
    }

    private void requestRecommendGoods() {
        Map<String, Object> map = new HashMap<>();
        // Recommendations are always asked for with the fixed value "buy_success" and no page, and
        // without a progress dialog.
        map.put(RequestKeys.codeKey, "buy_success");
        doPost(ApiUrls.recommendQueryUrl, map, 25, false);
    }

    private void cancelCollect(long id) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.idKey, id);
        doPost(ApiUrls.collectDelUrl, map, 30);
    }


    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        if (requestCode == 29){
            RespData<List<CollectItem>> respData = JSON.parseObject(result, new TypeReference<RespData<List<CollectItem>>>(){});
            // Results are appended, so a refresh's page 1 first replaces the shown rows.
            if (loadMode == 0) {
                collectItems.clear();
            }
            // A null or empty page adds nothing, so a refresh that returns no rows leaves the list
            // empty.
            if (respData.getList() != null && respData.getList().size() > 0) {
                collectItems.addAll(respData.getList());
            }

            adapter.notifyDataSetChanged();
            // Nothing collected: recommendations fill the empty view.
            if (collectItems.size() == 0) {
                requestRecommendGoods();
            }

            if (loadMode == 0) {
                xRefreshView.stopRefresh();
                // After a refresh, load more is re-enabled unless page 1 is already the last; for
                // example, with getPages 3, pageNum 1 gives false and pageNum 3 gives true.
                if (pageNum >= respData.getPage().getPages()) {
                    xRefreshView.setLoadComplete(true);
                } else {
                    xRefreshView.setLoadComplete(false);
                }
            } else {
                xRefreshView.stopLoadMore();
                // In load more mode the flag is only ever set to true here, so the last page
                // closes loading until the next refresh resets it.
                if (pageNum >= respData.getPage().getPages()) {
                    xRefreshView.setLoadComplete(true);
                }
            }
        } else if (requestCode == 25) {
            RespData<List<GoodItem>> respData = JSON.parseObject(result,
                    new TypeReference<RespData<List<GoodItem>>>(){});
            // Each recommendation reply replaces the previous set instead of appending.
            goodItems.clear();
            if (respData.getList() != null && respData.getList().size()>0){
                goodItems.addAll(respData.getList());
            }
            goodAdapter.notifyDataSetChanged();
            // The header's tip title shows only when there is at least one recommendation.
            if (goodItems.size() == 0) {
                tipLayout.setVisibility(View.GONE);
            } else {
                tipLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 30) {
            RespData<Object> respData = JSON.parseObject(result, new TypeReference<RespData<Object>>(){});
            showToast(respData.getMsg());
            // The server's message is shown first, then the row stored in onSelected is dropped;
            // removing the last row brings in recommendations as on an empty load.
            collectItems.remove(removePosition);
            adapter.notifyDataSetChanged();
            if (collectItems.size() == 0) {
                requestRecommendGoods();
            }
        }
    }

    @Override
    protected void handleError(int requestCode, String errorMsg) {
        super.handleError(requestCode, errorMsg);
        // Only collects-page failures need extra handling here; failures of codes 25 and 30 go to
        // the base class alone.
        if (requestCode == 29) {
            if (loadMode == 0) {
                xRefreshView.stopRefresh();
            } else {
                // Undoes the increment from onLoadMore; for example, page 2 fails, pageNum goes
                // back to 1, and the next load more asks for page 2 again.
                pageNum--;
                xRefreshView.stopLoadMore();
            }
        }
    }
}
