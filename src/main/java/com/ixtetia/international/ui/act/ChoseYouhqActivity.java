/*
 * Lets the user pick a coupon. Coupons passed in the "coupons" extra fill a recycler list, and
 * tapping one returns it to the caller as the "coupon" extra with RESULT_OK. When the extra is
 * missing or empty, request 43 loads recommended goods into a list inside the refresh view's empty
 * layout. That list sits under a header whose button simply closes the screen. Pull-to-refresh and
 * load-more are both switched off, so each list is filled once.
 */
package com.ixtetia.international.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.adapter.CouponAdapter;
import com.ixtetia.international.ui.adapter.GoodListAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 优惠券选择
 */
@ContentView(R.layout.activity_chose_youhq)
public class ChoseYouhqActivity extends AppBaseActivity {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView; //下拉刷新view
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private CouponAdapter couponAdapter;

    /**
     * Backing list of couponAdapter. The local variable of the same name in onCreate hides it,
     * which is why that code writes this.coupons.
     */
    private List<Coupon> coupons;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.choose_coupons));
        initRecyclerView();
        ArrayList<Coupon> coupons = (ArrayList<Coupon>) getIntent().getSerializableExtra("coupons");
        // Without coupons, recommendations are requested instead of showing the chooser list.
        if (coupons == null || coupons.size() == 0) {
            getCollectRecomend();
        } else {
            this.coupons.addAll(coupons);
            couponAdapter.notifyDataSetChanged();
        }
    }


    private void initRecyclerView() {
        coupons = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        couponAdapter = new CouponAdapter(this, coupons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(couponAdapter);
        couponAdapter.setCustomLoadMoreView(new CustomFooterView(this));

        couponAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent data = new Intent();
                // Returns the tapped coupon to the caller, which reads it under request code 202.
                data.putExtra("coupon", coupons.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(false);
        refreshView.setPullRefreshEnable(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        CustomGifHeader customGifHeader = new CustomGifHeader(this);
        refreshView.setCustomHeaderView(customGifHeader);
        // list_view is looked up in the empty view set here, so this layout must contain it.
        refreshView.setEmptyView(R.layout.view_no_list);
        listView = (ListView) refreshView.getEmptyView().findViewById(R.id.list_view);
        // Must run after listView is assigned, because it sets the adapter and header on it.
        initHeaderList();
    }

    private RelativeLayout tipLayout;
    private ListView listView;

    private GoodListAdapter goodAdapter;
    private List<GoodItem> goodItems;


    private void initHeaderList() {
        goodItems = new ArrayList<>();
        goodAdapter = new GoodListAdapter(this, goodItems);
        listView.setAdapter(goodAdapter);

        View headView = LayoutInflater.from(this).inflate(R.layout.header_no_collect, null);
        listView.addHeaderView(headView);

        tipLayout = (RelativeLayout) headView.findViewById(R.id.rl_tip_title);
        TextView tv_no_list_tip = (TextView) headView.findViewById(R.id.tv_no_list_tip);
        tv_no_list_tip.setText(getString(R.string.there_is_no_coupon_yet));
        Button btn_gogo = (Button) headView.findViewById(R.id.btn_gogo);
        btn_gogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 包含列表头部，需减去头部数量
                int index = position - listView.getHeaderViewsCount();
                if (index < 0)
                    return;
                Intent intent = new Intent(ChoseYouhqActivity.this, GoodDetailActivity.class);
                intent.putExtra("goodid", goodItems.get(index).getId());
                startActivity(intent);
            }
        });
    }

    public void getCollectRecomend() {
        Map<String, Object> map = new HashMap<>();
        // The "my_coupon_empty" code selects which recommendation set the server returns.
        map.put(RequestKeys.codeKey, "my_coupon_empty");
        doPost(ApiUrls.recommendQueryUrl, map, 43, false);
    }


    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        if (requestId == 43) {
            RespData<List<GoodItem>> respData = JSON.parseObject(result, new TypeReference<RespData<List<GoodItem>>>() {
            });
            // Clearing before adding keeps a repeated reply from duplicating items.
            goodItems.clear();
            if (respData.getList() != null && respData.getList().size() > 0)
                goodItems.addAll(respData.getList());
            goodAdapter.notifyDataSetChanged();
            // The tip row in the header is shown only when there are recommendations to sit under
            // it.
            if (goodItems.size() == 0) {
                tipLayout.setVisibility(View.GONE);
            } else
                tipLayout.setVisibility(View.VISIBLE);
        }
    }
}
