/*
 * Shows the user's coupons in three tabs, unused, used and expired, each a CouponListFragment
 * paged by a ViewPager under a tab strip. The pages ask the activity for data through getCoupons
 * and getCollectRecomend, which turn the tab status into a request type. handleSuccess and
 * handleError route each reply back by that request type to the matching fragment field, so those
 * fields must be the very pages on screen. The "type" extra picks the tab shown first.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.fragment.CouponListFragment;
import com.taldetor.basezkkj.adapter.TabPagerAdapter;
import com.taldetor.basezkkj.view.CategoryTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_youhq)
public class YouhqActivity extends AppBaseActivity{
    @ViewInject(R.id.category_strip)
    private CategoryTabStrip categoryStrip;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Targets for reply routing: the unused page handles request types 55 and 43, the used page 56
     * and 44, the expired page 57 and 45.
     */
    private CouponListFragment usedFragment, unusedFragment, expiredFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew below, so no page the system kept is restored: replies go to
        // the fields, which must be the pages shown.
        super.onCreate(null);
        setActTitle(getString(R.string.my_coupon));

        // Tab index 0 to 2 in the order unused, used, expired; 0 when the extra is absent.
        tabType = getIntent().getIntExtra("type", 0);
        initTabs();
    }

    private int tabType = 0;
    private void initTabs() {
        List<String> tabNames = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();

        tabNames.add(getString(R.string.not_used));
        tabNames.add(getString(R.string.already_in_use));
        tabNames.add(getString(R.string.expired));

        unusedFragment = new CouponListFragment();
        unusedFragment.setType(0);
        usedFragment = new CouponListFragment();
        usedFragment.setType(1);
        expiredFragment = new CouponListFragment();
        expiredFragment.setType(2);

        fragments.add(unusedFragment);
        fragments.add(usedFragment);
        fragments.add(expiredFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabNames, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Nor does the pager keep its pages' state for a new instance of this screen.
        viewPager.setSaveEnabled(false);
        // Allows up to three pages off screen, more than the two that three tabs need, so every
        // page stays alive to receive its replies.
        viewPager.setOffscreenPageLimit(3);
        categoryStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(tabType);
    }

    /**
     * Maps tab status to server status and request type: 0 to 1 and 55, 1 to 2 and 56, 2 to 3 and
     * 57. Any other status sends nothing.
     */
    public void getCoupons(int status, int pageNum, boolean isShowPd) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(RequestKeys.pageKey, pageNum);
        if (status == 0) {
            //未消费
            map.put(RequestKeys.statusKey, 1);
            doPost(ApiUrls.couponQueryUrl, map, 55, isShowPd);
        } else if (status == 1) {
            //已消费
            map.put(RequestKeys.statusKey, 2);
            doPost(ApiUrls.couponQueryUrl, map, 56, isShowPd);
        } else if (status == 2) {
            //已过期
            map.put(RequestKeys.statusKey, 3);
            doPost(ApiUrls.couponQueryUrl, map, 57, isShowPd);
        }
    }

    /**
     * Every tab asks for the same "my_coupon_empty" recommendations and differs only in request
     * type (43, 44, 45), which decides the page the reply reaches.
     */
    public void getCollectRecomend(int status) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(RequestKeys.codeKey, "my_coupon_empty");
        if (status == 0) {
            //未使用
            doPost(ApiUrls.recommendQueryUrl, map, 43, false);
        } else if (status == 1) {
            //已使用
            doPost(ApiUrls.recommendQueryUrl, map, 44, false);
        } else if (status == 2) {
            //已过期
            doPost(ApiUrls.recommendQueryUrl, map, 45, false);
        }
    }

    @Override
    protected void handleSuccess(int requestType, String result) {
        super.handleSuccess(requestType, result);
        if (requestType == 55) {
            unusedFragment.handleCouponResponse(result);
        } else if (requestType == 56) {
            usedFragment.handleCouponResponse(result);
        } else if (requestType == 57) {
            expiredFragment.handleCouponResponse(result);
        } else if (requestType == 43) {
            unusedFragment.handleRecommendResponse(result);
        } else if (requestType == 44) {
            usedFragment.handleRecommendResponse(result);
        } else if (requestType == 45) {
            expiredFragment.handleRecommendResponse(result);
        }
    }

    /**
     * Only coupon list failures end the page's refresh; recommendation failures (43 to 45) get no
     * per-page handling here.
     */
    @Override
    protected void handleError(int requestType, String result) {
        super.handleError(requestType, result);
        if (requestType == 55) {
            unusedFragment.finishRefresh();
        } else if (requestType == 56) {
            usedFragment.finishRefresh();
        } else if (requestType == 57) {
            expiredFragment.finishRefresh();
        }
    }
}
