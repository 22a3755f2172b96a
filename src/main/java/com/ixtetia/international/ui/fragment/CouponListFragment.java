/*
 * Shows coupons of one type in a paged list with pull-to-refresh and load-more, and while none are
 * held shows an empty view listing recommended goods. Requests go out through the hosting
 * YouhqActivity via getCoupons and getCollectRecomend; replies are parsed from JSON text passed to
 * handleCouponResponse and handleRecommendResponse, and finishRefresh closes a request that ended
 * without one. These share pageNum and loadType with the refresh and load-more handlers, which set
 * both before each request. setType must be called before the view is created, since the adapter
 * and the first request read type then.
 */
package com.ixtetia.international.ui.fragment;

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
import com.ixtetia.international.bean.Coupon;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.ui.act.GoodDetailActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.YouhqActivity;
import com.ixtetia.international.ui.adapter.CouponAdapter;
import com.ixtetia.international.ui.adapter.GoodListAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_youhq)
public class CouponListFragment extends BaseNetFragment {
    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    private CouponAdapter couponAdapter;
    private List<Coupon> coupons;
    private ListView listView;
    private RelativeLayout emptyTipLayout;
    /**
     * Coupon type set through setType; sent with every coupon and recommendation request and given
     * to the adapter.
     */
    private int type;
    /**
     * Host activity, cast in onViewCreated; every request goes through it, and the cast throws if
     * the fragment sits in any other activity.
     */
    private YouhqActivity activity;
    //page start with 1
    private int pageNum = 1;
    //loadtype 0=refresh,1=load
    private int loadType = 0;

    private GoodListAdapter goodAdapter;
    private List<GoodItem> recommendGoods;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (YouhqActivity) getActivity();
        initView();
        // First page, with the progress dialog; loadType is still 0, so its reply replaces the
        // list like a refresh.
        activity.getCoupons(type, pageNum, true);
    }

    private void initView() {
        coupons = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        couponAdapter = new CouponAdapter(activity, coupons);
        couponAdapter.setCouponType(type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(couponAdapter);
        couponAdapter.setCustomLoadMoreView(new CustomFooterView(activity));

        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        //设置空白页
        refreshView.setEmptyView(R.layout.layout_emptyview);
        //设置刷新头
        refreshView.setCustomHeaderView(new CustomGifHeader(activity));

        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // handleCouponResponse clears coupons in place (couponAdapter holds the
                        // same list) once page 1 has come, so a failed refresh keeps them.
                        pageNum = 1;
                        loadType = 0;
                        activity.getCoupons(type, pageNum, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The page rises before the request and finishRefresh lowers it on
                        // failure; e.g. after page 2 a load-more asks for 3, and a failure returns
                        // it to 2.
                        pageNum++;
                        loadType = 1;
                        activity.getCoupons(type, pageNum, false);
                    }
                }, 1000);
            }
        });
        // Set again with another layout; listView below is looked up in the empty view set here,
        // which holds the recommendation list.
        refreshView.setEmptyView(R.layout.view_no_list);
        //添加下方的推荐好物
        listView = (ListView) refreshView.getEmptyView().findViewById(R.id.list_view);
        initHeaderView();

    }

    private void initHeaderView() {
        // The recommendation list gets one header holding the go-home button and the empty-tip
        // row.
        recommendGoods = new ArrayList<>();
        goodAdapter = new GoodListAdapter(activity, recommendGoods);
        listView.setAdapter(goodAdapter);

        View headerview = LayoutInflater.from(activity).inflate(R.layout.header_no_collect, null);
        listView.addHeaderView(headerview);
        Button btn_gogo = (Button) headerview.findViewById(R.id.btn_gogo);
        btn_gogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.need2TabIndex = 1;
                ((YouhqActivity) getActivity()).goHome();
            }
        });
        // Tip row of the header; handleRecommendResponse shows it only while there are
        // recommendations.
        emptyTipLayout = (RelativeLayout) headerview.findViewById(R.id.rl_tip_title);
        TextView tv_no_list_tip = (TextView) headerview.findViewById(R.id.tv_no_list_tip);
        tv_no_list_tip.setText(getString(R.string.there_is_no_coupon_yet));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions include the header view
                position -= listView.getHeaderViewsCount();
                // With one header, tapping the first good gives position 1 and so index 0; the
                // header itself gives -1 and is ignored, as is any position past the list.
                if (position < 0 || position >= recommendGoods.size()) {
                    return;
                }
                Intent intent = new Intent(activity, GoodDetailActivity.class);
                intent.putExtra("goodid", recommendGoods.get(position).getId());
                startActivity(intent);
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Results are appended; page 1 of a first load or refresh (loadType 0) replaces them.
     */
    public void handleCouponResponse(String result) {
        // No result code is checked here; any parsed reply is taken as coupon data.
        RespData<List<Coupon>> respData = JSON.parseObject(result, new TypeReference<RespData<List<Coupon>>>() {
        });
        if (loadType == 0) {
            coupons.clear();
        }

        if (respData.getList() != null && respData.getList().size() > 0) {
            coupons.addAll(respData.getList());
        }

        if (loadType == 0) {
            refreshView.stopRefresh();
            // With 4 pages, replies for pages 1 to 3 keep load-more on and page 4 ends it; a
            // refresh turns it back on after an earlier end.
            if (pageNum >= respData.getPage().getPages()) {
                refreshView.setLoadComplete(true);
            } else {
                refreshView.setLoadComplete(false);
            }
        } else {
            refreshView.stopLoadMore();
            if (pageNum >= respData.getPage().getPages()) {
                refreshView.setLoadComplete(true);
            }
        }

        // Recommendations are requested only while no coupons are held, e.g. after a page 1 with
        // none; an empty load-more reply keeps earlier coupons and requests nothing.
        if (coupons.size() == 0) {
            activity.getCollectRecomend(type);
        }
        couponAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the refresh or load-more that loadType says is running, for requests that end without
     * a response to parse. A failed load-more lowers pageNum again, so the next one asks for the
     * same page.
     */
    public void finishRefresh() {
        if (loadType == 0) {
            refreshView.stopRefresh();
        } else {
            pageNum--;
            refreshView.stopLoadMore();
        }
    }

    public void handleRecommendResponse(String result) {
        RespData<List<GoodItem>> respData = JSON.parseObject(result, new TypeReference<RespData<List<GoodItem>>>() {
        });

        // Each reply replaces the recommendations rather than adding to them.
        recommendGoods.clear();
        if (respData.getList() != null && respData.getList().size() > 0) {
            recommendGoods.addAll(respData.getList());
        }
        goodAdapter.notifyDataSetChanged();
        if (recommendGoods.size() == 0) {
            emptyTipLayout.setVisibility(View.GONE);
        } else {
            emptyTipLayout.setVisibility(View.VISIBLE);
        }
    }

}
