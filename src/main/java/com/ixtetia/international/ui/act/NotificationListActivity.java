/*
 * Lists either event messages or member notification messages, chosen by the type extra, with
 * pull-to-refresh and auto load-more. onCreate fixes listType, the title and listUrl once.
 * initView builds only the adapter that matches listType and wires its click handler to
 * NotifyProcessActivity. Refresh and load-more set page and loadType before loadList posts request
 * 76 to listUrl, and handleSuccess and handleError read the same fields to replace or append rows
 * and stop the right indicator. Every later use of an adapter branches on listType because the
 * other adapter stays null.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.SystemMsg;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.adapter.MessageAdapter;
import com.ixtetia.international.ui.adapter.SystemMsgAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_notification_list)
public class NotificationListActivity extends AppBaseActivity {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private List<SystemMsg> messageList;
    private SystemMsgAdapter adapter;
    /**
     * Only one of adapter and eventAdapter is created, depending on listType; the other remains
     * null for the life of the screen.
     */
    private MessageAdapter eventAdapter;
    /**
     * Set once in onCreate, so refresh and load-more always query the same list.
     */
    private String listUrl;
    private int loadType = 0, page = 1, listType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 1, which selects the member-message list; any value other than 0
        // does the same.
        listType = getIntent().getIntExtra("type", 1);

        if (listType == 0) {
            setActTitle(getString(R.string.event_selection));
            listUrl = ApiUrls.appMessageQueryUrl;
        } else {
            setActTitle(getString(R.string.notification_message));
            listUrl = ApiUrls.memberMessageQueryUrl;
        }

        initView();
    }

    private void initView() {
        messageList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (listType == 0) {
            eventAdapter = new MessageAdapter(this, messageList);
            eventAdapter.setCustomLoadMoreView(new CustomFooterView(this));
            recyclerView.setAdapter(eventAdapter);
        } else {
            adapter = new SystemMsgAdapter(this, messageList);
            adapter.setCustomLoadMoreView(new CustomFooterView(this));
            recyclerView.setAdapter(adapter);
        }


        if (listType == 0) {
            eventAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SystemMsg message = messageList.get(position);

                    Intent intent = new Intent(NotificationListActivity.this, NotifyProcessActivity.class);
                    intent.putExtra("url", message.getUrl());
                    intent.putExtra("id", message.getId());
                    // The event list passes the stored read state and leaves the row unchanged, so
                    // NotifyProcessActivity decides from this value whether to send the mark-read
                    // request.
                    intent.putExtra("readed", message.getReaded());
                    startActivity(intent);

                }
            });
        } else {
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SystemMsg message = messageList.get(position);
                    // The read state is captured before the row is marked read, so the detail
                    // screen still gets 0 for an unread message and sends the mark-read request.
                    int readed = message.getReaded();
                    if (message.getReaded() == 0) {
                        // Marks the row read locally and redraws only that item, so the list looks
                        // read without waiting for a reload.
                        message.setReaded(1);
                        adapter.notifyItemChanged(position);
                    }

                    Intent intent = new Intent(NotificationListActivity.this, NotifyProcessActivity.class);
                    intent.putExtra("url", message.getUrl());
                    intent.putExtra("id", message.getId());
                    intent.putExtra("readed", readed);
                    startActivity(intent);

                }
            });
        }

        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the load-more path, the page reset happens inside refreshData,
                        // which also runs only after the 500 ms delay.
                        loadType = 0;
                        refreshData();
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
                        loadList(page, false);
                    }
                }, 1000);
            }
        });

        // The first request passes true for isShowPd, while refresh and load-more pass false; page
        // 1 and loadType 0 from the initialisers make it a refresh.
        loadList(page, true);
    }

    public void refreshData() {
        // The shown items stay until page 1 returns and replaces them.
        page = 1;
        loadList(page, false);
    }


    private void loadList(int pagenum, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.pageKey, pagenum);
        // Both list types share request id 76; their responses are told apart only by listType,
        // which cannot change after onCreate.
        doPost(listUrl, map, 76, isShowPd);
    }

    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        if (requestId == 76) {
            RespData<List<SystemMsg>> respData = JSON.parseObject(result, new TypeReference<RespData<List<SystemMsg>>>() {
            });
            // A refresh's page 1 replaces the shown items.
            if (loadType == 0) {
                messageList.clear();
            }
            if (respData.getList() != null && respData.getList().size() > 0) {
                messageList.addAll(respData.getList());
            }
            if (listType == 0) {
                eventAdapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }

            if (loadType == 0) {
                refreshView.stopRefresh();
                // Example: page 1 of 2 sets load-complete false so scrolling can fetch page 2;
                // when getPages() is 1 or less it is set true at once.
                if (page >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                } else {
                    refreshView.setLoadComplete(false);
                }
            } else {
                refreshView.stopLoadMore();
                // Load-more never clears completion; it only sets it once the last page arrives,
                // e.g. page 2 of 2.
                if (page >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                }
            }
        }
    }


    @Override
    protected void handleError(int requestId, String errorMsg) {
        super.handleError(requestId, errorMsg);
        if (requestId == 76) {
            if (loadType == 0) {
                refreshView.stopRefresh();
            } else {
                // A failed load-more for page 2 sets page back to 1, so the next load-more asks
                // for page 2 again; a failed refresh leaves rows and page as they are.
                page--;
                refreshView.stopLoadMore();
            }
        }
    }


}
