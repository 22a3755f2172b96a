/*
 * Shows a paged list of news items with pull-to-refresh and auto load-more, and routes a tapped
 * item's URL and title through UrlRouter. The refresh and load-more callbacks set page and
 * loadType and then call loadNews, which posts request 54. handleSuccess and handleError read
 * those same fields to replace or append items, stop the matching indicator and mark when no pages
 * remain. The first load runs from initView with page 1 and loadType 0, so it is treated like a
 * refresh.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.News;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.pay.UrlRouter;
import com.ixtetia.international.ui.adapter.NewsAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news)
public class NewsActivity extends AppBaseActivity {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    /**
     * Handed to the adapter once and afterwards only cleared and appended to, never reassigned;
     * item clicks read from it by adapter position.
     */
    private List<News> newsList;
    private NewsAdapter adapter;
    /**
     * page is the page number of the latest request; loadType 0 marks a refresh whose page 1
     * replaces the list, 1 a load-more that appends.
     */
    private int page = 1, loadType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.consultation_list));

        initView();
    }

    private void initView() {
        newsList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        adapter = new NewsAdapter(this, newsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setCustomLoadMoreView(new CustomFooterView(this));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                News news = newsList.get(position);
                // The tapped item's url and title are passed as they are; UrlRouter decides what
                // to open.
                UrlRouter.handleUrl(news.getUrl(), news.getTitle());
            }
        });
        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms the runnable resets to page 1 and switches to refresh mode before
                // the request, so the response clears the old items.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadType = 0;
                        loadNews(page, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is raised before the request and lowered again if it fails.
                        page++;
                        loadType = 1;
                        loadNews(page, false);
                    }
                }, 1000);
            }
        });
        refreshView.setEmptyView(R.layout.layout_emptyview);

        loadNews(page, false);
    }

    private void loadNews(int pagenum, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.pageKey, pagenum);
        // Request id 54 is how handleSuccess and handleError pick out this response.
        doPost(ApiUrls.newsQueryUrl, map, 54, isShowPd);
    }


    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        if (requestId == 54) {
            RespData<List<News>> respData = JSON.parseObject(result, new TypeReference<RespData<List<News>>>() {
            });
            // A refresh's page 1 replaces the shown items, so old ones are not mixed into it.
            if (loadType == 0) {
                newsList.clear();
            }
            // A null or empty list adds nothing, but adapter.notifyDataSetChanged() and the page checks still run.
            if (respData.getList() != null && respData.getList().size() > 0) {
                newsList.addAll(respData.getList());

            }

            adapter.notifyDataSetChanged();
            if (loadType == 0) {
                refreshView.stopRefresh();
                // Example: a refresh to page 1 with 4 pages sets load-complete false so load-more
                // works again; with 1 page it is set true at once.
                if (page >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                } else {
                    refreshView.setLoadComplete(false);
                }
            } else {
                refreshView.stopLoadMore();
                // A load-more only sets completion, e.g. on page 4 of 4; it never clears it.
                if (page >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                }
            }
        }
    }

    @Override
    protected void handleError(int requestId, String errorMsg) {
        super.handleError(requestId, errorMsg);

        if (requestId == 54) {
            if (loadType == 0) {
                refreshView.stopRefresh();
            } else {
                // A failed load-more for page 3 sets page back to 2, so the next attempt asks for
                // page 3 again; a failed refresh keeps the old items.
                page--;
                refreshView.stopLoadMore();
            }
        }


    }




}
