/*
 * Shows a limited-time sale screen: a banner, a countdown, four date tabs starting today, and a
 * two-column grid of goods. Tapping a tab sets selectedTab and posts request 58 with that tab's
 * yyyy-MM-dd tag. The reply fills activityInfo, the banner, the countdown and the shared goodList.
 * Request 72 fills the cart badge; request 81 adds a good, then refreshes the badge and flies a
 * copy of its image along a curve to the cart icon. Every reply is routed by request code through
 * handleSuccess, and bindViews must run before getGoodList because the date tags it sends are set
 * there.
 */
package com.ixtetia.international.ui.act;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.ActivityDO;
import com.ixtetia.international.bean.GoodItem;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.listener.OnItemClickListener;
import com.ixtetia.international.pay.ShareUtil;
import com.ixtetia.international.ui.adapter.GoodAdapter;
import com.ixtetia.international.ui.widget.GridSpacingItemDecoration;
import com.ixtetia.international.ui.widget.WrapGridLayoutManager;
import com.taldetor.basezkkj.utils.FormatUtils;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.bean.RespOLData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_limited_act)
public class ActLimitedActivity extends AppBaseActivity {
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    /**
     * Found with findViewById in bindViews rather than injected, so they are null until
     * setupRecyclerView has run.
     */
    private ImageView bannerImage;
    private CountdownView countdownView;
    private TextView day1Text, day2Text, day3Text, day4Text;
    private TextView timeTipText;

    /**
     * The adapter keeps this same list instance; handleSuccess clears and refills it in place and
     * then notifies, so goodList must not be reassigned once the adapter exists.
     */
    private GoodAdapter adapter;
    private List<GoodItem> goodList;

    /**
     * Set only from a non-null obj in a request 58 reply; it is null before the first reply and
     * keeps the previous tab's value if a later reply carries no obj.
     */
    private ActivityDO activityInfo;

    @ViewInject(R.id.container)
    private RelativeLayout container;
    @ViewInject(R.id.img_shopping_car)
    private ImageView shoppingCarImage;
    @ViewInject(R.id.tv_shopping_car_count)
    private TextView shoppingCarCountText;

    /**
     * Holds the image passed to add2Cart until reply 81 arrives and starts the flight; a second
     * add before that reply replaces it.
     */
    private ImageView flyingImage;

    private int page = 1;
    private int offset = 0;
    /**
     * Ranges 1 to 4, matching day1Text to day4Text. It picks the date that getGoodList sends and
     * the timing rule used in handleSuccess and in the item click.
     */
    private int selectedTab = 1; // 选中的天数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.limited_flash_purchase));
        // The default title is set first and then replaced only when the launching intent carries
        // a non-empty "title" extra.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setActTitle(getIntent().getStringExtra("title"));
        }

        // Also binds the views and sends the first goods request.
        setupRecyclerView();
        // The cart count is asked for only when a token is present; without one the badge keeps
        // its layout state.
        if(!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            getShoppingCartNum();
        }
    }

    private void setupRecyclerView() {
        bindViews();
        goodList = new ArrayList<>();

        adapter = new GoodAdapter(ActLimitedActivity.this, goodList);
        // Two columns, with the same 8dp passed to the layout manager and to the spacing
        // decoration below.
        WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(ActLimitedActivity.this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setItemDecorationHeight(FormatUtils.dip2px(ActLimitedActivity.this, 8.0F));
        // With nested scrolling off, the list does not dispatch nested scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, FormatUtils.dip2px(ActLimitedActivity.this, 8.0F), false));

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Today's tab passes the time left until the end. Later tabs pass the time until
                // the start, which is negative once the activity has begun. Both depend on
                // activityInfo from the request 58 response; without it the good opens with no times.
                long restTime = 0, endTime = 0;
                // Example on a later tab: startTime two hours ahead gives restTime = 7,200,000 ms,
                // while endTime is always the activity's end.
                if (activityInfo != null) {
                    if(selectedTab == 1) {
                        restTime =  activityInfo.getEndTime() - System.currentTimeMillis();
                    } else {
                        restTime = activityInfo.getStartTime() - System.currentTimeMillis();
                    }
                    endTime = activityInfo.getEndTime();
                }
                // Sell price is held in hundredths and divided by 100, so 1999 becomes 19.99
                // before FormatUtils formats it.
                final String price = FormatUtils.formatPrice(goodList.get(position).getSellPrice() / 100d);


                Intent intent = new Intent(ActLimitedActivity.this, GoodDetailActivity.class);
                intent.putExtra("goodid", goodList.get(position).getId());
                intent.putExtra(ExtraKeys.restTimeKey, restTime);
                intent.putExtra(ExtraKeys.endTimeKey, endTime);
                intent.putExtra(ExtraKeys.priceDetailKey, price);

                startActivity(intent);
            }
        });

        // The first load passes true for isShowPd; later tab switches do the same.
        getGoodList(true);
    }

    /**
     * Looks up the header views, sizes the banner, wires the four date tabs and stamps each tab
     * with its date.
     */
    private void bindViews() {
        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Banner height is half the screen width, e.g. 1080 px wide gives 540 px; the cast needs
        // the banner's parent to be a LinearLayout.
        int width = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
        lp.height = (width / 2);

        countdownView = (CountdownView) findViewById(R.id.cv_countdownViewTest);
        day1Text = (TextView) findViewById(R.id.tv_day_1);
        day2Text = (TextView) findViewById(R.id.tv_day_2);
        day3Text = (TextView) findViewById(R.id.tv_day_3);
        day4Text = (TextView) findViewById(R.id.tv_day_4);
        timeTipText = (TextView) findViewById(R.id.tv_time_tip);

        // Before any reply, tab 1 is current and the tip reads "distance to end".
        selectedTab = 1;
        timeTipText.setText(getString(R.string.distance_end));


        day1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current tab does nothing, so it never sends a duplicate request;
                // otherwise this tab turns text_money, the rest turn black, and the list reloads.
                if (selectedTab != 1 ) {
                    selectedTab = 1;
                    day1Text.setTextColor(getResources().getColor(R.color.text_money));
                    day2Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day3Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day4Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    getGoodList(true);
                }
            }
        });

        day2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 2) {
                    selectedTab = 2;
                    day1Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day2Text.setTextColor(getResources().getColor(R.color.text_money));
                    day3Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day4Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    getGoodList(true);
                }
            }
        });

        day3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 3) {
                    selectedTab = 3;
                    day1Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day2Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day3Text.setTextColor(getResources().getColor(R.color.text_money));
                    day4Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    getGoodList(true);
                }
            }
        });

        day4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 4 ) {
                    selectedTab = 4;
                    day1Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day2Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day3Text.setTextColor(getResources().getColor(R.color.my_text_black));
                    day4Text.setTextColor(getResources().getColor(R.color.text_money));
                    getGoodList(true);
                }
            }
        });

        // Text shows month and day; the tag holds the full yyyy-MM-dd that getGoodList sends.
        // Calendar.add carries month and year over, so the four tags stay consecutive across a
        // month end.
        Calendar tempCal = Calendar.getInstance();
        day1Text.setText(FormatUtils.formatDate(tempCal.getTimeInMillis(), "MM月dd日"));
        day1Text.setTag(FormatUtils.formatDate(tempCal.getTimeInMillis(), "yyyy-MM-dd"));
        tempCal.add(Calendar.DATE, 1);
        day2Text.setText(FormatUtils.formatDate(tempCal.getTimeInMillis(), "MM月dd日"));
        day2Text.setTag(FormatUtils.formatDate(tempCal.getTimeInMillis(), "yyyy-MM-dd"));
        tempCal.add(Calendar.DATE, 1);
        day3Text.setText(FormatUtils.formatDate(tempCal.getTimeInMillis(), "MM月dd日"));
        day3Text.setTag(FormatUtils.formatDate(tempCal.getTimeInMillis(), "yyyy-MM-dd"));
        tempCal.add(Calendar.DATE, 1);
        day4Text.setText(FormatUtils.formatDate(tempCal.getTimeInMillis(), "MM月dd日"));
        day4Text.setTag(FormatUtils.formatDate(tempCal.getTimeInMillis(), "yyyy-MM-dd"));
    }

    @Event(value = R.id.iv_shared)
    private void oniv_sharedClick(View view) {
        // Sharing works only after a request 58 reply has set activityInfo; the description falls
        // back to the name, and the link appends the activity id to baseUrl.
        if (activityInfo != null) {
            ShareUtil.showShare(ActLimitedActivity.this,
                    activityInfo.getName(),
                    TextUtils.isEmpty(activityInfo.getShareDesc()) ? activityInfo.getName() : activityInfo.getShareDesc(),
                    activityInfo.getImg(),
                    ApiUrls.baseUrl + "htdocs/wap/activity/detail.html?id=" + activityInfo.getId());
        }
    }

    @Event(value = R.id.rel_shopping_car)
    private void onrel_shopping_carView(View view) {
        // The static tab index is written before goHome is called.
        MainActivity.need2TabIndex = 2;
        goHome();
    }



    /**
     * Sends only the current tab's date tag; a selectedTab outside 1 to 4 would send no date. Code
     * 58 routes the reply to handleSuccess, and isShowPd is passed straight to doPost.
     */
    public void getGoodList(boolean isShowPd) {
        Map<String, Object> parameters = new HashMap<>();
        if (selectedTab == 1)
            parameters.put(RequestKeys.dateKey, day1Text.getTag());
        else if (selectedTab == 2)
            parameters.put(RequestKeys.dateKey, day2Text.getTag());
        else if (selectedTab == 3)
            parameters.put(RequestKeys.dateKey, day3Text.getTag());
        else if (selectedTab == 4)
            parameters.put(RequestKeys.dateKey, day4Text.getTag());

        doPost(ApiUrls.activityLimitTimeDetailUrl, parameters, 58, isShowPd);
    }

    // 获取购物车商品数量
    public void getShoppingCartNum() {
        // No parameters and no progress display; the reply comes back as code 72.
        Map<String, Object> parameters = new HashMap<>();
        doPost(ApiUrls.cartCountUrl, parameters, 72, false);
    }

    /**
     * Keeps imageView for the flight, then posts the item id with code 81 using the three-argument
     * doPost.
     */
    public void add2Cart(long id, ImageView imageView) {
        flyingImage = imageView;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(RequestKeys.itemIdKey, id);

        doPost(ApiUrls.directSaveUrl,
                parameters,
                81);
    }

    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        if(requestCode == 58) {
            // The reply carries a list of goods plus one ActivityDO object.
            RespOLData<List<GoodItem>, ActivityDO> respData = JSON.parseObject(result, new TypeReference<RespOLData<List<GoodItem>, ActivityDO>>(){});
            // When obj is null, the banner, countdown and activityInfo stay as they were, but the
            // goods list below is still replaced.
            if (respData.getObj() != null) {
                activityInfo = respData.getObj();
                ImageLoaderUtil.loadImageNoCircle(bannerImage, activityInfo.getImg());

                countdownView.setTag("test2");
                long countdown = 0;
                // Today's tab counts down to the end. Example: endTime 90,000 ms ahead shows 90 s
                // with "distance to end"; a past end is clamped to 0 and shows "is over".
                if (selectedTab == 1) {
                    long now = System.currentTimeMillis();
                    countdown = activityInfo.getEndTime() - now;
                    if (countdown < 0) {
                        countdown = 0;
                        timeTipText.setText(getString(R.string.is_over));
                    } else
                        timeTipText.setText(getString(R.string.distance_end));
                } else if (selectedTab == 2) {
                    // Later tabs count to the start; once it has passed they count to the end, and
                    // after that 0. Example: start 600,000 ms ago and end 3,000,000 ms ahead gives
                    // -600,000, so the countdown switches to 3,000,000 with "distance to end".
                    long now = System.currentTimeMillis();
                    countdown = activityInfo.getStartTime() - now;
                    timeTipText.setText(getString(R.string.distance_begins));
                    if (countdown < 0) {
                        countdown = activityInfo.getEndTime() - now;
                        if (countdown < 0) {
                            countdown = 0;
                            timeTipText.setText(getString(R.string.is_over));
                        } else
                            timeTipText.setText(getString(R.string.distance_end));
                    } else
                        timeTipText.setText(getString(R.string.distance_begins));
                } else if (selectedTab == 3) {
                    long now = System.currentTimeMillis();
                    countdown = activityInfo.getStartTime() - now;
                    if (countdown < 0) {
                        countdown = activityInfo.getEndTime() - now;
                        if (countdown < 0) {
                            countdown = 0;
                            timeTipText.setText(getString(R.string.is_over));
                        } else
                            timeTipText.setText(getString(R.string.distance_end));
                    } else
                        timeTipText.setText(getString(R.string.distance_begins));
                } else if (selectedTab == 4) {
                    long now = System.currentTimeMillis();
                    countdown = activityInfo.getStartTime() - now;
                    if (countdown < 0) {
                        countdown = activityInfo.getEndTime() - now;
                        if (countdown < 0) {
                            countdown = 0;
                            timeTipText.setText(getString(R.string.is_over));
                        } else
                            timeTipText.setText(getString(R.string.distance_end));
                    } else
                        timeTipText.setText(getString(R.string.distance_begins));
                }
                // start(0) does nothing in CountdownView 2.1.6: an ended day stops the last day's
                // countdown and shows 0.
                if (countdown > 0) {
                    countdownView.start(countdown);
                } else {
                    countdownView.stop();
                    countdownView.updateShow(0);
                }
            }

            // Runs whether or not obj was present; an empty or missing list leaves the grid empty.
            goodList.clear();
            if (respData.getList() != null && respData.getList().size() > 0)
                goodList.addAll(respData.getList());
            adapter.notifyDataSetChanged();
        } else if (requestCode == 72) {
            RespData<Integer> respData = JSON.parseObject(result, new TypeReference<RespData<Integer>>() {});
            // A count of zero or less hides the badge instead of showing 0.
            if(respData.getObj() > 0) {
                shoppingCarCountText.setText(String.valueOf(respData.getObj()));
                shoppingCarCountText.setVisibility(View.VISIBLE);
            } else {
                shoppingCarCountText.setVisibility(View.GONE);
            }

        } else if (requestCode == 81) {
            // A successful add refreshes the badge count and starts the flight from the image kept
            // by add2Cart.
            getShoppingCartNum();
            flyToCart(flyingImage);
        }

    }

    @Override
    protected void handleError(int requestCode, String errorMsg) {
        // Errors for all three request codes are left entirely to the base class.
        super.handleError(requestCode, errorMsg);
    }

    // 功能详解:根据计算出的路径移动View动画到指定位置
    private float[] posTan = new float[2];

    /**
     * Adds a 100×100 px copy of the image's drawable to container, converts window positions into
     * container coordinates by subtracting the container's own location, and removes the copy when
     * the animation ends.
     */
    private void flyToCart(final ImageView imageView) {
        final ImageView goods = new ImageView(this);
        goods.setImageDrawable(imageView.getDrawable());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        container.addView(goods, params);

        //获取父级视图的位置
        int[] parentLocation = new int[2];
        container.getLocationInWindow(parentLocation);

        //获取开始点的坐标 (商品图片)
        int[] startLoc = new int[2];
        imageView.getLocationInWindow(startLoc);
        //获取结束点的坐标(购物车图片)
        int[] endLoc = new int[2];
        shoppingCarImage.getLocationInWindow(endLoc);

        //开始绘制贝塞尔曲线
        float startX = startLoc[0] - parentLocation[0] + imageView.getWidth() / 2; //动画开始点X坐标
        // The flight starts at the centre of the tapped image and ends one fifth of the way across
        // the cart icon, at its top edge.
        float startY = startLoc[1] - parentLocation[1] + imageView.getHeight() / 2; //动画开始点Y坐标
        float toX = endLoc[0] - parentLocation[0] + shoppingCarImage.getWidth() / 5;//动画结束点X坐标
        float toY = endLoc[1] - parentLocation[1]; //动画结束点Y坐标
        //使用二阶贝塞尔曲线
        Path path = new Path();
        //移动到起始点（贝塞尔曲线的起点）
        path.moveTo(startX, startY);
        //使用二阶贝塞尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        //pathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
        // 如果是true，path会形成一个闭环
        // Each flight keeps its own path, so a second one does not move the first.
        final PathMeasure pathMeasure = new PathMeasure(path, false);


        // Animates the travelled distance from 0 to the path length over 1000 ms; with a linear
        // interpolator the copy moves at a steady speed along the curve.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(1000);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                // 这里这个值是中间过程中的曲线长度
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到posTan
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距
                // 离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                // posTan此时就是中间距离点的坐标值
                pathMeasure.getPosTan(value, posTan, null);
                // 移动的商品图片（动画图片）的坐标设置为该中间值
                goods.setTranslationX(posTan[0]);
                // The copy has no layout rules, so it sits at the container's top-left and its
                // translation equals the path point; its top-left corner, not its centre, follows
                // the curve.
                goods.setTranslationY(posTan[1]);
            }
        });
        valueAnimator.start();
        // 动画结束后的处理
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 在当前activity的根视图里面将这个商品图片清除掉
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
