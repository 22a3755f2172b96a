/*
 * Shows one promotion activity with its goods. The id from the launching Intent drives a detail
 * request whose reply fills a header (banner, name, subtitle and an intro that can be folded) and
 * a two-column goods grid. Every request goes through doPost with a numeric id, and handleSuccess
 * routes by that id: 20 is the activity detail, 72 the cart count and 81 an add-to-cart. The
 * pull-to-refresh, the empty view and the first load all call getGoodList. After an add succeeds,
 * the cart count is fetched again and a copy of the goods picture flies along a curve from its
 * cell to the cart icon.
 */
package com.ixtetia.international.ui.act;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.pay.ShareUtil;
import com.ixtetia.international.bean.ActivityDO;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.ui.adapter.GoodAdapter;
import com.ixtetia.international.ui.widget.CustomFooterView;
import com.ixtetia.international.ui.widget.CustomGifHeader;
import com.ixtetia.international.ui.widget.GridSpacingItemDecoration;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.bean.RespOLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_special_act)
public class ActSpecialActivity extends AppBaseActivity {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private ImageView bannerView;
    private ImageView introIcon;
    private TextView actNameView;
    private TextView actTipView;
    private TextView actIntroView;
    private GoodAdapter goodsAdapter;
    private List<GoodItem> goodsList;
    /**
     * Stays null until the first detail reply that carries an activity; sharing and the intro
     * arrow read it.
     */
    private ActivityDO activity;
    private LinearLayout arrowView;

    /**
     * True while the full intro text is shown; the arrow listener set in handleSuccess flips it.
     */
    private boolean introExpanded =false;

    private int pageNum = 1;
    private int loadMoreFlag = 0;

    /**
     * -1 means no id was passed, and onCreate closes the screen on it.
     */
    private long activityId =-1;

    @ViewInject(R.id.container)
    private RelativeLayout container;

    @ViewInject(R.id.img_shopping_car)
    private ImageView shoppingCarIcon;

    @ViewInject(R.id.tv_shopping_car_count)
    private TextView shoppingCarCount;

    /**
     * Scratch buffer that PathMeasure.getPosTan fills with the x and y of the current curve point
     * on each animation frame.
     */
    private float[] posTan = new float[2];
    /**
     * Holds the image passed to the latest add2Cart call, so the flight after request 81 starts
     * from that view; a second call before the reply replaces it.
     */
    private ImageView cartFlyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("");
        activityId =getIntent().getLongExtra(ExtraKeys.actIdKey,-1);
        // With no id the screen finishes before initViews runs, so no request is sent.
        if (activityId == -1) {
            showToast(getString(R.string.toast_20));
            finish();
        } else {
            initViews();
            // The cart count is requested only when a login token exists.
            if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
                getShoppingCartNum();//获取购物车数量
            }
        }
    }

    private void initViews() {
        goodsList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        goodsAdapter = new GoodAdapter(this, goodsList);
        // The header layout is placed inside the adapter, so its views are looked up from the
        // returned view and scroll with the grid.
        View headview = goodsAdapter.setHeaderView(R.layout.view_act_top, recyclerView);
        bannerView = (ImageView) headview.findViewById(R.id.iv_banner);
        introIcon = (ImageView) headview.findViewById(R.id.iv_show_intro);
        actNameView = (TextView) headview.findViewById(R.id.tv_act_name);
        actTipView = (TextView) headview.findViewById(R.id.tv_act_tip);
        actIntroView = (TextView) headview.findViewById(R.id.tv_act_intro);
        arrowView = (LinearLayout) headview.findViewById(R.id.lin_arrow);
        // Two columns; the spacing decoration is given the same span count of 2 and an 8dp gap
        // converted to pixels.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(goodsAdapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, FormatUtils.dip2px(this, 8), true));
        goodsAdapter.setCustomLoadMoreView(new CustomFooterView(this));
        goodsAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ActSpecialActivity.this, GoodDetailActivity.class);
                intent.putExtra("goodid", goodsList.get(position).getId());
                startActivity(intent);
            }
        });
        // Both load more by pulling up and automatic load more are switched off here.
        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            // 下拉刷新
            @Override
            public void onRefresh() {
                // The reload is posted 500 ms after the pull; stopRefresh in handleSuccess or
                // handleError then closes the header.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Paging state goes back to the first page before the request is sent; the
                        // shown goods stay until handleSuccess replaces them.
                        pageNum = 1;
                        loadMoreFlag = 0;
                        getGoodList(pageNum, false);
                    }
                }, 500);
            }

            // 加载更多
            @Override
            public void onLoadMore(boolean isSilence) {
                // Load more waits 1000 ms, then moves pageNum on by one before asking again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        loadMoreFlag = 1;
                        getGoodList(pageNum, false);
                    }
                }, 1000);
            }
        });
        // Tapping the empty view clears the shown goods and reloads from page 1 with the progress
        // indicator on.
        View emptyView = refreshView.getEmptyView();
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsList.clear();
                    pageNum = 1;
                    loadMoreFlag = 0;
                    getGoodList(pageNum, true);
                }
            });
        }
        // First load, with the progress indicator shown.
        getGoodList(pageNum, true);
    }

    @Event(R.id.iv_shared)
    private void oniv_sharedClick(View view) {
        // The share text falls back to the activity name when shareDesc is empty. Until the
        // activity has come there is nothing to share.
        if (activity != null) {
            ShareUtil.showShare(this, activity.getName(), TextUtils.isEmpty(activity.getShareDesc()) ? activity.getName() : activity.getShareDesc(), activity.getImg(), ApiUrls.baseUrl + "htdocs/wap/activity/detail.html?id=" + activity.getId());
        }
    }

    @Event(R.id.rel_shopping_car)
    private void onrel_shopping_carView(View view) {
        MainActivity.need2TabIndex = 2;
        goHome();
    }

    /**
     * The body is keyed by the activity id, and isShowPd is handed to doPost; the reply comes back
     * to handleSuccess as request 20.
     */
    public void getGoodList(int pagenum, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.idKey, activityId);
        doPost(ApiUrls.activityDetailUrl, map, 20, isShowPd);
    }

    /**
     * 获取购物车中商品数量
     */
    public void getShoppingCartNum() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.cartCountUrl, map, 72, false);
    }

    /**
     * 加入购物车
     */
    public void add2Cart(long id, ImageView img) {
        cartFlyImage = img;
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.itemIdKey, id);
        doPost(ApiUrls.directSaveUrl, map, 81);
    }


    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        // Request 20 first ends the pull-to-refresh, then parses a reply whose obj is the activity
        // and whose list is its goods.
        if (requestId == 20) {
            refreshView.stopRefresh();
            RespOLData<List<GoodItem>, ActivityDO> respData = JSON.parseObject(result, new TypeReference<RespOLData<List<GoodItem>, ActivityDO>>() {
            });

            // The header is updated only when the activity object is present; otherwise the old
            // header stays.
            if (respData.getObj() != null) {
                activity = respData.getObj();
                setActTitle(activity.getName());
                actNameView.setText(activity.getName());
                actTipView.setText(activity.getSubtitle());
                ImageLoaderUtil.loadImageNoCircle(bannerView, activity.getImg());
                // Content longer than 48 characters is cut to its first 46 plus an ellipsis, and
                // the arrow is shown. For example, a 60-character text shows as 49 characters,
                // while a text of exactly 48 is shown whole with the arrow hidden.
                if (respData.getObj().getContent() != null && respData.getObj().getContent().length() > 48) {
                    actIntroView.setText(respData.getObj().getContent().substring(0, 46) + "...");
                    arrowView.setVisibility(View.VISIBLE);
                    arrowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap switches between the full text with the up arrow and the
                            // same 46-character cut with the down arrow.
                            if (introExpanded==false) {
                                introExpanded = true;
                                actIntroView.setText(activity.getContent());
                                introIcon.setImageResource(R.mipmap.arrow_up_zhuanti_02);
                                
                            }else{
                                introExpanded =false;
                                actIntroView.setText(activity.getContent().substring(0, 46)+"...");
                                introIcon.setImageResource(R.mipmap.arrow_dwon_zhuanti_02);
                            }
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the arrow's space in the header.
                    actIntroView.setText(activity.getContent());
                    arrowView.setVisibility(View.INVISIBLE);
                }

            }

            // Goods are replaced, not appended, and only when the reply has at least one item; an
            // empty list leaves the goods already shown.
            if (respData.getList() != null && respData.getList().size() > 0) {
                goodsList.clear();
                goodsList.addAll(respData.getList());
                goodsAdapter.notifyDataSetChanged();
            }

        } else if (requestId == 72) {
            RespData<Integer> respData = JSON.parseObject(result, new TypeReference<RespData<Integer>>() {
            });
            // A positive count is shown in the badge; zero or less hides it.
            if (respData.getObj() > 0) {
                shoppingCarCount.setText(String.valueOf(respData.getObj()));
                shoppingCarCount.setVisibility(View.VISIBLE);
            } else {
                shoppingCarCount.setVisibility(View.GONE);
            }

        } else if (requestId == 81) {
            //加入购物车成功
            getShoppingCartNum();
            // After an add succeeds, the badge count is fetched again as request 72 and the
            // picture flies to the cart.
            startFlyAnimation(cartFlyImage);
        }
    }

    @Override
    protected void handleError(int requestId, String errorMsg) {
        super.handleError(requestId, errorMsg);
        // Request 20 reaches refreshView.stopRefresh() on failure as well as on success.
        if (requestId == 20) {
            refreshView.stopRefresh();
        }
    }


    /**
     * Animates a 100x100 px copy of the picture inside container along a quadratic Bezier curve,
     * from the centre of iv to the top edge of the cart icon. The copy is removed when the flight
     * ends.
     */
    private void startFlyAnimation(ImageView iv) {
        ImageView goods = new ImageView(this);
        goods.setImageDrawable(iv.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        container.addView(goods, params);

        // Window positions of container, iv and the cart icon are read so that each point can be
        // made relative to container by subtraction.
        int[] parentLocation = new int[2];
        container.getLocationInWindow(parentLocation);

        int startLoc[] = new int[2];
        iv.getLocationInWindow(startLoc);

        int endLoc[] = new int[2];
        shoppingCarIcon.getLocationInWindow(endLoc);

        // The start is the centre of iv. For example, with iv at window (40, 600), container at
        // (0, 80) and iv 200 px square, the start is (140, 620).
        float startX = startLoc[0] - parentLocation[0] + iv.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + iv.getHeight() / 2;

        // The end lies a fifth of the way across the cart icon, on its top edge.
        float toX = endLoc[0] - parentLocation[0] + shoppingCarIcon.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        // 开始绘制贝塞尔曲线
        Path path = new Path();
        // 移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        // 使用二次萨贝尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // pathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        // 如果是true，path会形成一个闭环
        // Each flight keeps its own path, so a second one does not move the first.
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        // 属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        // One second at constant speed; the animated value is a distance along the curve, from 0
        // to its full length.
        valueAnimator.setDuration(1000);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                // 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标存入posTan
                pathMeasure.getPosTan(value, posTan, null);
                // The copy is added at the container's top left, so translating it by the point's
                // coordinates puts its top left corner on the curve.
                goods.setTranslationX(posTan[0]);
                goods.setTranslationY(posTan[1]);

            }
        });
        valueAnimator.start();
        // Adding the listener right after start() still catches the end, which comes after the
        // 1000 ms run.
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 将执行完成后的小球从父布局中移除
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
