/*
 * Shows the user's own Discuss items as a paged RecyclerView inside an XRefreshView, with requests
 * going through the hosting MyDiscussActivity. Each request is made by calling
 * activity.getList(page, discussType, false); the reply JSON is passed back into handleResult, and
 * a failure is reported through stopRefresh. The page and refreshMode fields link the two halves:
 * the refresh and load-more callbacks set them before requesting, and handleResult uses them to
 * choose between clearing and appending and to mark the end of paging.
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
import com.ixtetia.international.ui.act.MyDiscussActivity;
import com.ixtetia.international.ui.adapter.DiscussAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_discuss)
public class MyDiscussFragment extends BaseNetFragment {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    /**
     * Obtained by casting getActivity() in onViewCreated, so any other host type fails with
     * ClassCastException.
     */
    private MyDiscussActivity activity;
    private DiscussAdapter adapter;
    /**
     * Owned jointly with the adapter, which received this exact instance; it must be changed in
     * place, never reassigned.
     */
    private List<Discuss> discusses;
    /**
     * Starts at 1 and is compared with the server's total page count to detect the end.
     */
    private int page = 1;
    /**
     * Whichever mode was set last decides how the next response or failure is handled.
     */
    private int refreshMode = 0;//0刷新模式 1加载更多模式
    private int discussType;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MyDiscussActivity) getActivity();
        initViews();
    }

    private void initViews() {
        discusses = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        adapter = new DiscussAdapter(activity, discusses);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Footer shown while a load-more request is pending.
        adapter.setCustomLoadMoreView(new CustomFooterView(activity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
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
                // The refresh request is posted after 500 ms on the main thread's Handler;
                // load-more waits 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The shown items stay until the first page arrives: handleResult clears
                        // the list then.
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
                        // Raised before the request so it asks for the next page. stopRefresh
                        // lowers it again if the request fails.
                        page++;
                        refreshMode = 1;
                        activity.getList(page, discussType, false);
                    }
                }, 1000);
            }
        });

        // First request, in refresh mode with page 1, so its reply replaces the empty list.
        activity.getList(page, discussType, false);
    }

    /**
     * discussType is read at each request, so a change applies from the next getList call on.
     */
    public void setType(int type) {
        this.discussType = type;
    }

    public void handleResult(String result) {
        RespData<List<Discuss>> respData = JSON.parseObject(result, new TypeReference<RespData<List<Discuss>>>() {
        });
        // Replace on refresh, append on load-more.
        if (refreshMode == 0) {
            discusses.clear();
        }
        // A null or empty reply adds no items; in refresh mode the list then stays empty.
        if (respData.getList() != null && respData.getList().size() > 0) {
            discusses.addAll(respData.getList());
        }
        if (refreshMode == 0) {
            refreshView.stopRefresh();
            // For example, page 2 of 2 ends paging with setLoadComplete(true), while page 1 of 2
            // clears the end flag so load-more works again.
            if (page >= respData.getPage().getPages()) {
                refreshView.setLoadComplete(true);
            } else {
                refreshView.setLoadComplete(false);
            }
        } else {
            refreshView.stopLoadMore();
            // Load-more only ever marks completion here; the flag is cleared again by the next
            // refresh.
            if (page >= respData.getPage().getPages()) {
                refreshView.setLoadComplete(true);
            }
        }

        // Notifies the whole data set, since a refresh both clears and refills the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends whichever mode is active without touching the list. A failed load-more lowers the page
     * number again, so the next one asks for the same page.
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
