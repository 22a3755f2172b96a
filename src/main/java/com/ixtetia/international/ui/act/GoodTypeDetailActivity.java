package com.ixtetia.international.ui.act;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.ui.adapter.GoodAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.ixtetia.international.ui.widget.GridSpacingItemDecoration;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Product list for one category, shown in a two-column grid. Sorting, paging and the add-to-cart
 * fly animation all live here. Request codes 26 (list), 72 (cart count) and 81 (add to cart) must
 * match between doPost and handleSuccess.
 */
@ContentView(R.layout.activity_good_type_detail)
public class GoodTypeDetailActivity extends AppBaseActivity {
    @ViewInject(R.id.tv_renqi)
    private TextView popularityText;
    @ViewInject(R.id.tv_sel_num)
    private TextView selNumText;
    @ViewInject(R.id.tv_new_cp)
    private TextView newestText;
    @ViewInject(R.id.tv_price)
    private TextView priceText;

    @ViewInject(R.id.vw_renqi)
    private View popularityView;
    @ViewInject(R.id.vw_sel_num)
    private View selNumView;
    @ViewInject(R.id.vw_new_cp)
    private View newestView;
    @ViewInject(R.id.vw_price)
    private View priceView;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    private GoodAdapter adapter;
    private List<GoodItem> goodList;

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    private long cateId;

    @ViewInject(R.id.container)
    private RelativeLayout container;
    @ViewInject(R.id.img_shopping_car)
    private ImageView shoppingCarImage;
    @ViewInject(R.id.tv_shopping_car_count)
    private TextView shoppingCarCount;
    private ImageView cartImage;
    private float[] posTan = new float[2];

    private int pageNum = 1;

    // 0:刷新，1:加载更多
    private int loadMode = 0;
    // 1:人气，2:销量，3:最新产品，4:价格
    private int sortType = 1;
    private String sortOrder = "desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.list_name));
        setRightImg(R.mipmap.search_icon);
        setRightImgVisible();
        // -1 is the "no extra" marker; without a category id the page cannot load, so it closes at
        // once.
        cateId = getIntent().getLongExtra("cateid", -1);
        if (cateId == -1) {
            showToast(getString(R.string.toast_47));
            finish();
        } else {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("catname")))
                setActTitle(getIntent().getStringExtra("catname"));
            initView();
            // The cart count is only fetched for a logged-in user; otherwise the badge keeps its
            // layout state.
            if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken()))
                getShoppingCartNum();
        }
    }

    private void initView() {
        // After this point goodList is only changed in place (clear, addAll), never reassigned.
        // Item clicks index into this same list.
        goodList = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        adapter = new GoodAdapter(GoodTypeDetailActivity.this, goodList);
        GridLayoutManager layoutManager = new GridLayoutManager(GoodTypeDetailActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, FormatUtils.dip2px(GoodTypeDetailActivity.this,
                8), false));
        adapter.setCustomLoadMoreView(new CustomFooterView(GoodTypeDetailActivity.this));
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(GoodTypeDetailActivity.this,
                        GoodDetailActivity.class);
                intent.putExtra("goodid", goodList.get(position).getId());
                startActivity(intent);
            }
        });


        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setEmptyView(R.layout.layout_emptyview);

        refreshView.setCustomHeaderView(new CustomGifHeader(GoodTypeDetailActivity.this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reload path: loadMode 0 tells handleSuccess (which then replaces the old
                        // items with page 1) and handleError which branch to take.
                        pageNum = 1;
                        loadMode = 0;
                        getGoodList(pageNum, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageNum is advanced before the request is sent, so handleSuccess
                        // compares the page just fetched against the page count; handleError
                        // takes it back.
                        pageNum++;
                        loadMode = 1;
                        getGoodList(pageNum, false);
                    }
                }, 500);
            }
        });

        //默认人气
        sortType = 1;
        sortOrder = "desc";
        getGoodList(pageNum, false);
    }

    /**
     * 搜索
     */
    @Event(R.id.tv_search)
    private void ontv_searchClick(View view) {
        startActivity(new Intent(GoodTypeDetailActivity.this,
                SearchActivity.class));
    }

    /**
     * 人气
     */
    @Event(R.id.ll_renqi)
    private void onll_renqiClick(View view) {
        popularityText.setTextColor(Color.parseColor("#c91521"));
        selNumText.setTextColor(Color.parseColor("#333333"));
        newestText.setTextColor(Color.parseColor("#333333"));
        priceText.setTextColor(Color.parseColor("#333333"));
        popularityView.setVisibility(View.VISIBLE);
        selNumView.setVisibility(View.INVISIBLE);
        newestView.setVisibility(View.INVISIBLE);
        priceView.setVisibility(View.INVISIBLE);
        sortType = 1;
        sortOrder = "desc";
        refreshView.startRefresh();
    }

    /**
     * 销量
     */
    @Event(R.id.ll_sel_num)
    private void onll_sel_numClick(View view) {
        popularityText.setTextColor(Color.parseColor("#333333"));
        selNumText.setTextColor(Color.parseColor("#c91521"));
        newestText.setTextColor(Color.parseColor("#333333"));
        priceText.setTextColor(Color.parseColor("#333333"));
        popularityView.setVisibility(View.INVISIBLE);
        selNumView.setVisibility(View.VISIBLE);
        newestView.setVisibility(View.INVISIBLE);
        priceView.setVisibility(View.INVISIBLE);
        sortType = 2;
        sortOrder = "desc";
        refreshView.startRefresh();
    }

    /**
     * 最新商品
     */
    @Event(R.id.ll_new_cp)
    private void onll_new_cpClick(View view) {
        popularityText.setTextColor(Color.parseColor("#333333"));
        selNumText.setTextColor(Color.parseColor("#333333"));
        newestText.setTextColor(Color.parseColor("#c91521"));
        priceText.setTextColor(Color.parseColor("#333333"));
        popularityView.setVisibility(View.INVISIBLE);
        selNumView.setVisibility(View.INVISIBLE);
        newestView.setVisibility(View.VISIBLE);
        priceView.setVisibility(View.INVISIBLE);
        sortType = 3;
        sortOrder = "desc";
        refreshView.startRefresh();
    }

    /**
     * 价格
     */
    @Event(R.id.ll_price)
    private void onll_priceClick(View view) {
        popularityText.setTextColor(Color.parseColor("#333333"));
        selNumText.setTextColor(Color.parseColor("#333333"));
        newestText.setTextColor(Color.parseColor("#333333"));
        priceText.setTextColor(Color.parseColor("#c91521"));
        popularityView.setVisibility(View.INVISIBLE);
        selNumView.setVisibility(View.INVISIBLE);
        newestView.setVisibility(View.INVISIBLE);
        priceView.setVisibility(View.VISIBLE);
        // A second tap on price flips the direction between desc and asc. The first tap from
        // another tab always starts at desc with the down arrow.
        if (sortType == 4) {
            if (sortOrder.equals("desc")) {
                sortOrder = "asc";
                priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap
                        .sort_up, 0);
            } else {
                sortOrder = "desc";
                priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap
                        .sort_down, 0);
            }
        } else {
            sortType = 4;
            sortOrder = "desc";
            priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sort_down, 0);
        }

        refreshView.startRefresh();
    }

    @Event(R.id.rel_shopping_car)
    private void onrel_shopping_carView(View view) {
        MainActivity.need2TabIndex = 2;
        goHome();
    }

    /**
     * 获取商品列表
     * 排序字段按 sortType：1:favoriteNum，2:sellNum，3:createTime，4:sellPrice
     */
    public void getGoodList(int pagenum, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        // A sortType outside 1–4 sends no order field at all, only the order direction, category
        // and page.
        if (sortType == 1)
            map.put(RequestKeys.orderKey, "favoriteNum");
        else if (sortType == 2)
            map.put(RequestKeys.orderKey, "sellNum");
        else if (sortType == 3)
            map.put(RequestKeys.orderKey, "createTime");
        else if (sortType == 4)
            map.put(RequestKeys.orderKey, "sellPrice");

        map.put(RequestKeys.orderTypeKey, sortOrder);
        map.put(RequestKeys.catIdKey, cateId);
        map.put(RequestKeys.pageKey, pagenum);
        doPost(ApiUrls.itemsByOrderUrl, map, 26, isShowPd);
    }

    /**
     * 获取购物车数量
     */
    public void getShoppingCartNum() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.cartCountUrl, map, 72, false);
    }

    /**
     * require: 加入购物车
     */
    public void add2Cart(long id, ImageView img) {
        // Only the latest image is kept. When a response with code 81 arrives, it animates
        // whichever image was stored last.
        cartImage = img;
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.itemIdKey, id);
        doPost(ApiUrls.directSaveUrl, map, 81);
    }


    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        if (requestCode == 26) {
            RespData<List<GoodItem>> respData = JSON.parseObject(result, new
                    TypeReference<RespData<List<GoodItem>>>() {
                    });
            // A reload replaces the shown items; until it has come they stay.
            if (loadMode == 0)
                goodList.clear();
            if (respData.getList() != null && respData.getList().size() > 0)
                goodList.addAll(respData.getList());
            adapter.notifyDataSetChanged();

            if (loadMode == 0) {
                refreshView.stopRefresh();

                // Paging stops once the requested page reaches the server's page count. For
                // example, with pages = 3, loading page 3 marks loading complete. An empty result
                // with pages = 0 also stops paging at page 1.
                if (pageNum >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                } else {
                    // Only a reload clears the complete flag, so switching sort after reaching the
                    // last page allows paging again.
                    refreshView.setLoadComplete(false);
                }
            } else {
                // Load-more never resets the complete flag; once the last page is reached it stays
                // set until a reload.
                refreshView.stopLoadMore();

                if (pageNum >= respData.getPage().getPages()) {
                    refreshView.setLoadComplete(true);
                }
            }
        } else if (requestCode == 72) {
            RespData<Integer> respData = JSON.parseObject(result, new TypeReference<RespData<Integer>>() {
            });
            // A count of zero or less hides the badge instead of showing "0".
            if (respData.getObj() > 0) {
                shoppingCarCount.setText(String.valueOf(respData.getObj()));
                shoppingCarCount.setVisibility(View.VISIBLE);
            } else {
                shoppingCarCount.setVisibility(View.GONE);
            }
        } else if (requestCode == 81) {
            getShoppingCartNum();
            addToCartAnimation(cartImage);
        }
    }

    @Override
    protected void handleError(int requestCode, String errorMsg) {
        super.handleError(requestCode, errorMsg);
        if (requestCode == 26) {
            if (loadMode == 0)
                refreshView.stopRefresh();
            else {
                // The failed page is asked for again at the next load-more.
                pageNum--;
                refreshView.stopLoadMore();
            }
        }
    }

    /**
     * require:添加加入购物车动画
     */
    private void addToCartAnimation(ImageView iv) {
        final ImageView goods = new ImageView(this);
        goods.setImageDrawable(iv.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        // With no position rules in the RelativeLayout params, the 100×100 copy sits at the
        // container's top-left. The translations below therefore act as container coordinates.
        container.addView(goods, params);

        // 二、计算动画开始/结束点的坐标的准备工作
        // 得到父布局的起始点坐标（用于辅助计算动画开始/结束时的点的坐标）
        int[] parentLocation = new int[2];
        // Subtracting the container's window position turns window coordinates into container
        // coordinates. For example, an item at x = 300 with the container at x = 0 and a width of
        // 200 gives startX = 300 − 0 + 100 = 400.
        container.getLocationInWindow(parentLocation);

        // 得到商品图片的坐标（用于计算动画开始的坐标）
        int[] startLoc = new int[2];
        iv.getLocationInWindow(startLoc);

        // 得到购物车图片的坐标(用于计算动画结束后的坐标)
        int[] endLoc = new int[2];
        shoppingCarImage.getLocationInWindow(endLoc);

        // 三、计算动画开始/结束的坐标
        // 开始掉落的商品的起始点：商品起始点- 父布局起始点+该商品图片的一半
        float startX = startLoc[0] - parentLocation[0] + iv.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + iv.getHeight() / 2;

        // 商品掉落后的终点坐标：购物车起始点-父布局起始点+购物车图片的1/5
        float toX = endLoc[0] - parentLocation[0] + shoppingCarImage.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        // 四、计算中间动画的插值坐标（贝塞尔曲线）
        // 开始绘制贝塞尔曲线
        Path path = new Path();
        // 移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        // 使用二阶贝塞尔曲线，控制点取起终点横坐标的中点
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // pathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        // 如果是true，path会形成一个闭环
        // Each flight keeps its own path, so a second one does not move the first.
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        // 五、将商品从起始点移动到购物车
        // 动画值为沿曲线移动的距离
        ValueAnimator valueAnimator =
                ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(1000);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        // posTan is reused for every frame; only the position is read, so tangents are not
        // requested.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                // 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到posTan
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距
                // 离的坐标点和切线，pos会自动填充上坐标
                pathMeasure.getPosTan(value, posTan, null);
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                goods.setTranslationX(posTan[0]);
                goods.setTranslationY(posTan[1]);
            }
        });
        valueAnimator.start();

        // 六、动画结束后移除商品图片
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The temporary copy is removed when the animation ends, so repeated adds do not
                // leave views behind.
                container.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
