/*
 * Shows a paged list of Discuss items in a RecyclerView wrapped by an XRefreshView, hosted by
 * GoodDiscussActivity. The fragment does not fetch anything itself. It calls activity.getList with
 * the current page and discussType, and the result comes back through handleResult, or through
 * stopRefresh when a request fails. The page and refreshMode fields are shared state: the pull and
 * load-more callbacks set them before each request, and handleResult reads them to decide between
 * replacing and appending items and to tell when the last page has been reached.
 */
package com.ixtetia.international.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Discuss;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.act.GoodDiscussActivity;
import com.ixtetia.international.ui.adapter.GoodDiscussAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Same paging flow as MyDiscussFragment, but hosted by GoodDiscussActivity and drawn with
 * GoodDiscussAdapter.
 */
@ContentView(R.layout.fragment_discuss)
public class GoodDiscussFragment extends BaseNetFragment {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    /**
     * Set by casting getActivity() in onViewCreated, so hosting this fragment in any other
     * activity type throws ClassCastException there.
     */
    private GoodDiscussActivity activity;
    private GoodDiscussAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is only ever changed in place with
     * clear and addAll; assigning a new list would leave the adapter drawing the old one.
     */
    private List<Discuss> discusses;
    /**
     * One-based page number, compared against the total page count the server reports.
     */
    private int page = 1;
    private int refreshMode = 0;//0刷新模式 1加载更多模式
    private int discussType;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (GoodDiscussActivity) getActivity();
        initViews();
    }

    private void initViews() {
        discusses = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        adapter = new GoodDiscussAdapter(activity, discusses);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setCustomLoadMoreView(new CustomFooterView(activity));
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(activity));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // page is reset to 1 before the request, so results start again from the
                        // first page; handleResult empties the list once that page has come.
                        page = 1;
                        refreshMode = 0;
                        activity.getList(page, discussType, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Incremented before the request so it asks for the next page, for example
                        // 2 becomes 3. If the request fails, stopRefresh lowers it back to 2.
                        page++;
                        refreshMode = 1;
                        activity.getList(page, discussType, false);
                    }
                }, 1000);
            }
        });

        // Initial load with page 1 and refreshMode 0, so handleResult treats the first response
        // like a pull-to-refresh. discussType is whatever setType stored before the view was
        // created.
        activity.getList(page, discussType, false);
    }

    /**
     * Only affects requests made after the call, including the first one in initViews if called
     * before the view exists.
     */
    public void setType(int type) {
        this.discussType = type;
    }

    public void handleResult(String result) {
        RespData<List<Discuss>> respData = JSON.parseObject(result, new TypeReference<RespData<List<Discuss>>>() {
        });
        // Only refresh mode discards the old items; load-more appends to them.
        if (refreshMode == 0) {
            discusses.clear();
        }
        // A null or empty page adds nothing. After a refresh that leaves the list empty, which
        // lets the configured empty view show.
        if (respData.getList() != null && respData.getList().size() > 0) {
            discusses.addAll(respData.getList());
        }
        if (refreshMode == 0) {
            refreshView.stopRefresh();
            // Example: page 1 of 3 calls setLoadComplete(false) and re-enables load-more after an
            // earlier end was reached; page 3 of 3 calls setLoadComplete(true).
            if (page >= respData.getPage().getPages()) {
                refreshView.setLoadComplete(true);
            } else {
                refreshView.setLoadComplete(false);
            }
        } else {
            refreshView.stopLoadMore();
            // In load-more mode the flag is only ever set to true. A later refresh is what clears
            // it again.
            if (page >= respData.getPage().getPages()) {
                refreshView.setLoadComplete(true);
            }
        }

        // Full rebind, because items may have been both cleared and added in the same call.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops the active mode's indicator and leaves the list untouched. A failed load-more lowers
     * page again, so the next one asks for the same page.
     */
    public void stopRefresh() {
        if (refreshMode == 0) {
            refreshView.stopRefresh();
        } else {
            page--;
            refreshView.stopLoadMore();
        }
    }

}
