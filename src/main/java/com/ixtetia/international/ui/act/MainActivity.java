/*
 * Hosts four tab fragments (home, category, cart, mine) that are swapped by hiding and showing
 * them in one container, with currentIndex keeping the bottom buttons in step. The activity also
 * serves as the network hub for those fragments. Their requests go through the public methods
 * here, each calling doPost with its own request code, and handleSuccess and handleError route
 * each code's result back to the matching fragment. need2TabIndex, when set to 0–3 before this
 * activity resumes, makes onResume switch to that tab once and then reset it to -1. addCart flies
 * a copy of an image along a quadratic curve to the cart tab button.
 */
package com.ixtetia.international.ui.act;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.pay.PrefsUtil;
import com.ixtetia.international.ui.fragment.GoodTypeFragment;
import com.ixtetia.international.ui.fragment.HomeFragment;
import com.ixtetia.international.ui.fragment.MineFragment;
import com.ixtetia.international.ui.fragment.ShopCartFragment;
import com.ixtetia.international.ui.widget.listener.RegisterCouponListener;
import com.ixtetia.international.ui.widget.dialog.RegisterCouponDialog;
import com.taldetor.basezkkj.bean.RespData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppBaseActivity implements RegisterCouponListener {

    /**
     * -1 means no pending tab switch; the value is cleared in onCreate and again right after
     * onResume uses it.
     */
    public static int need2TabIndex = -1;

    /**
     * The array has five slots, but only indices 0 to 3 are filled, one per tab.
     */
    private Button[] tabButtons;//存放四个按钮
    private HomeFragment homeFragment;//首页
    private GoodTypeFragment categoryFragment;//分类
    private ShopCartFragment cartFragment;//购物车
    private MineFragment mineFragment;//我的
    private Fragment[] fragments;//存放四个fragment
    /**
     * Indexes both fragments and tabButtons, so both arrays must keep the same tab order.
     */
    private int currentIndex;//当前Fragment的index
    /**
     * Time in milliseconds of the back press that last showed the exit toast; it starts at 0.
     */
    private long lastBackTime;

    private RegisterCouponDialog dialog;

    /**
     * Cart badge: filled by the request-code-72 response and hidden when no token is stored.
     */
    public TextView tv_shoppingcart_num;

    private RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The field is static and outlives any one instance, so it is cleared here to keep a
        // leftover value from switching tabs.
        need2TabIndex = -1;
        initViews();
        //四个fragment的实例对象
        homeFragment = new HomeFragment();
        categoryFragment = new GoodTypeFragment();
        cartFragment = new ShopCartFragment();
        mineFragment = new MineFragment();
        // Array order fixes the positions used by onTabClicked and setCurrentFragment: 0 home, 1
        // category, 2 cart, 3 mine.
        fragments = new Fragment[]{homeFragment, categoryFragment, cartFragment, mineFragment};
        // Only home is added at start; the other fragments are added on their first visit in
        // setCurrentFragment.
        this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment)
                .show(homeFragment)
                .commit();

        currentIndex = 0;

        // When PrefsUtil.getBoolean returns true, the coupon dialog is shown with this activity as
        // its listener, so its register action calls goToRegister. An existing dialog is reused.
        if (PrefsUtil.getBoolean(this, true)) {
            if (dialog == null) {
                dialog = new RegisterCouponDialog(this);
            }
            dialog.setRegisterListener(this);
            dialog.show();
        }
    }

    /**
     * 初始化所有view
     */
    private void initViews() {
        tabButtons = new Button[5];
        tabButtons[0] = (Button) findViewById(R.id.btn_first);
        tabButtons[1] = (Button) findViewById(R.id.btn_second);
        tabButtons[2] = (Button) findViewById(R.id.btn_third);
        tabButtons[3] = (Button) findViewById(R.id.btn_four);

        tabButtons[0].setSelected(true);

        tv_shoppingcart_num = (TextView) findViewById(R.id.tv_shoppingcart_num);
        container = (RelativeLayout) findViewById(R.id.container);

    }



    /**
     * 底部标签点击事件
     */
    public void onTabClicked(View v) {
        // An unmatched view id leaves position at 0, which selects home.
        int position = 0;
        switch (v.getId()) {
            case R.id.btn_first:
                position = 0;
                break;
            case R.id.btn_second:
                position = 1;
                break;
            case R.id.btn_third:
                // The cart tab needs login: when isLogin() is false the method returns and the
                // current tab stays selected.
                if (!isLogin())
                    return;
                position = 2;
                break;
            case R.id.btn_four:
                position = 3;
                break;
        }
        setCurrentFragment(position);
    }

    /**
     * Hides the current fragment, adds the target if it has not been added yet, and shows it in
     * one transaction. For example, going from 0 to 2 the first time hides home, adds and shows
     * the cart, then deselects button 0 and selects button 2. The same index skips the transaction
     * but still resets the selection. Position must be 0 to 3.
     */
    public void setCurrentFragment(int position) {
        if (currentIndex != position) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragments[currentIndex]);
            if (!fragments[position].isAdded()) {
                ft.add(R.id.fragment_container, fragments[position]);
            }
            ft.show(fragments[position]).commit();

        }
        tabButtons[currentIndex].setSelected(false);
        // 把当前tab设为选中状态
        tabButtons[position].setSelected(true);
        currentIndex = position;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only values 0 to 3 are acted on; anything else stays as it is.
        if (need2TabIndex >= 0 && need2TabIndex <= 3) {
            if (currentIndex != need2TabIndex) {
                setCurrentFragment(need2TabIndex);
            }
            need2TabIndex = -1;
        }
        // A non-empty token fetches the cart count (code 72); otherwise the badge is hidden
        // without a request.
        if (!TextUtils.isEmpty(InternationalApp.getInstance().getToken())) {
            getShoppingCartNum();
        } else {
            tv_shoppingcart_num.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a non-home tab returns to home. On home, the first press shows a toast and
        // records the time, and a second press within 2000 ms finishes. For example, presses at 0
        // ms and 1500 ms exit, while a second press at 2500 ms only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentIndex != 0) {
                setCurrentFragment(0);
            } else {
                if (System.currentTimeMillis() - lastBackTime > 2000L) {
                    lastBackTime = System.currentTimeMillis();
                    Toast.makeText(this, getString(R.string.toast_52), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each request method pairs a URL with a request code that handleSuccess uses to pick the
     * receiving fragment.
     */
    public void getHomeTabs() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.categoryListUrl, map, 10);
    }

    public void homeInfo() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.homeUrl, map, 5, false);
    }

    public void getShoppingCartNum() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.cartCountUrl, map, 72, false);
    }

    public void getGoodTypeList() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.categoryQueryAllUrl, map, 19, false);
    }

    public void getShopCartInfo() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.cartQueryUrl, map, 21, false);
    }

    public void deleteShopCart(List<Long> ids) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.idsKey, ids);
        doPost(ApiUrls.cartRemoveUrl, map, 22);
    }

    public void changeShopCartNum(long shopcart_cartid, int changeamount) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.idKey, shopcart_cartid);
        map.put(RequestKeys.valueKey, changeamount);
        // Both directions post to the same URL; a positive change uses code 23 and zero or
        // negative uses 24. For example, -1 posts with code 24, and on success handleSuccess calls
        // cartFragment.changeAmount(false).
        if (changeamount > 0) {
            doPost(ApiUrls.cartIncreaseUrl, map, 23);
        } else {
            doPost(ApiUrls.cartIncreaseUrl, map, 24);
        }

    }

    public void getShopCartRecomend(String code) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.codeKey, code);
        doPost(ApiUrls.recommendQueryUrl, map, 25, false);
    }

    public void getOrderNums() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.orderStatusNumUrl, map, 70, false);
    }

    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        if (requestCode == 5) {
            homeFragment.loadIndexData(result);
        } else if (requestCode == 19) {
            categoryFragment.onGoodTypesLoaded(result);
        } else if (requestCode == 21) {
            cartFragment.loadCart(result);
        } else if (requestCode == 22) {
            cartFragment.removeSelectedItems();
        } else if (requestCode == 23) {
            cartFragment.changeAmount(true);
        } else if (requestCode == 24) {
            cartFragment.changeAmount(false);
        } else if (requestCode == 25) {
            cartFragment.loadRecommend(result);
        } else if (requestCode == 70) {
            mineFragment.handleOrderNums(result);
        } else if (requestCode == 72) {
            // The body is read as a RespData of Integer. A count above 0, such as 3, shows "3" on
            // the badge; 0 or less hides it.
            RespData<Integer> respData = JSON.parseObject(result, new TypeReference<RespData<Integer>>() {
            });
            if (respData.getObj() > 0) {
                tv_shoppingcart_num.setText("" + String.valueOf(respData.getObj()));
                tv_shoppingcart_num.setVisibility(View.VISIBLE);
            } else {
                tv_shoppingcart_num.setVisibility(View.GONE);
            }
        } else if (requestCode == 77) {
            mineFragment.handleAgreement(result);
        } else if (requestCode == 78) {
            mineFragment.handleReadFlag(result);
        }
    }

    @Override
    protected void handleError(int requestCode, String errorMsg) {
        super.handleError(requestCode, errorMsg);
        // Only the cart load (code 21) has error handling here: it stops the cart's refresh
        // indicator.
        if (requestCode == 21) {
            cartFragment.stopRefresh();
        }
    }

    @Override
    public void goToRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void getAgreement(int pageTag) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.typeKey, pageTag);
        doPost(ApiUrls.htmlPageUrl, map, 77);
    }

    public void getReadFlag() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.readFlagUrl, map, 78, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //这里requestcode必须一致才有效
        switch (requestCode) {
            // Permission results with code 8 are forwarded to the home fragment before the
            // activity's own handling runs.
            case 8:
                if(homeFragment!=null) {
                    homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shared buffer that getPosTan writes into on every animation frame; each value is copied to
     * the view at once.
     */
    private float[] pos = new float[2];

    /**
     * Adds a 100×100 pixel copy of the image to container and moves it from the centre of iv to
     * the cart button over 1000 ms. Both ends are measured in window coordinates and then made
     * relative to container by subtracting its location.
     */
    public void addCart(ImageView iv) {
        final ImageView goods = new ImageView(this);
        goods.setImageDrawable(iv.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        container.addView(goods, params);
        // 获取起点终点坐标
        int[] parentLoc = new int[2];
        container.getLocationInWindow(parentLoc);
        int startLoc[] = new int[2];
        iv.getLocationInWindow(startLoc);
        int endLoc[] = new int[2];
        tabButtons[2].getLocationInWindow(endLoc);
        // 开始绘制贝塞尔曲线
        float startX = startLoc[0] - parentLoc[0] + iv.getWidth() / 2; // 动画开始时的X坐标
        float startY = startLoc[1] - parentLoc[1] + iv.getHeight() / 2; // 动画开始时的Y坐标

        // The end point lies on the cart button's top edge, one fifth of its width in from the
        // left.
        float toX = endLoc[0] - parentLoc[0] + tabButtons[2].getWidth() / 5; // 动画结束时的X坐标
        float toY = endLoc[1] - parentLoc[1]; // 动画结束时的Y坐标
        // 使用绘制贝塞尔曲线
        Path path = new Path();
        path.moveTo(startX, startY);// 移到指定位置
        // 使用二次萨贝尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        // pathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标
        // 如果是true，path会形成一个闭环，这里我不需要闭环，所以path传了个false
        // Each flight keeps its own path, so a second one does not move the first.
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        // 属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator()); // 匀速插值器
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 每当值改变的时候这个方法就会回调
                float value = (Float) animation.getAnimatedValue(); // 获取当前沿曲线的距离值
                // getPosTan根据距离获取曲线上当前点的坐标，存入pos
                pathMeasure.getPosTan(value, pos, null);
                // The path is in container coordinates and the copy sits at the container's
                // top-left with no margins, so a translation equal to the point places it on the
                // curve.
                goods.setTranslationX(pos[0]);
                goods.setTranslationY(pos[1]);
            }
        });
        valueAnimator.start(); // 启动动画
        // The listener is attached after start, but the end callback still arrives because the
        // animation finishes on later frames.
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the temporary copy once its flight ends, so each call leaves no extra
                // view behind.
                container.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

    }
}
