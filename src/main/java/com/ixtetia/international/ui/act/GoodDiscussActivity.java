/*
 * Shows a product's comments in a two-page pager for the item id passed in the intent: all
 * comments on page 0 and comments with pictures on page 1. Each page's fragment gets its type in
 * initPager and loads through the public getList, which posts under code 61 or 62. handleSuccess
 * hands the raw JSON to the matching fragment, and handleError stops that fragment's refresh. The
 * two tab controls move the pager, and the page listener restyles the tabs.
 */
package com.ixtetia.international.ui.act;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.fragment.GoodDiscussFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_discuss)
public class GoodDiscussActivity extends AppBaseActivity {
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.ivTag1)
    private ImageView ivTag1;
    @ViewInject(R.id.ivTag2)
    private ImageView ivTag2;
    @ViewInject(R.id.tvTag1)
    private TextView tvTag1;
    @ViewInject(R.id.tvTag2)
    private TextView tvTag2;

    private GoodDiscussFragment allFragment;
    private GoodDiscussFragment pictureFragment;
    private long itemId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.commodity_evaluation));
        // -1 marks a missing itemId extra; the screen then shows a toast and closes before the
        // pager is built.
        itemId = getIntent().getLongExtra("itemId", -1L);
        if (itemId == -1L) {
            showToast(getString(R.string.toast_46));
            finish();
        } else {
            initPager();
        }
    }

    private void initPager() {
        List<Fragment> fragments = new ArrayList<>();

        // After a recreation the pager shows the fragments the manager got back (FragmentPagerAdapter
        // tags them with the pager's id and the position): results go to those, with their type.
        FragmentManager manager = getSupportFragmentManager();
        allFragment = (GoodDiscussFragment) manager.findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        if (allFragment == null) {
            allFragment = new GoodDiscussFragment();
        }
        // Types 0 and 1 are the values getList handles; they are set again on restored fragments
        // as well as on new ones.
        allFragment.setType(0);
        pictureFragment = (GoodDiscussFragment) manager.findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        if (pictureFragment == null) {
            pictureFragment = new GoodDiscussFragment();
        }
        pictureFragment.setType(1);

        // List order fixes the positions: 0 holds all comments and 1 holds picture comments,
        // matching the tags looked up above, the tab handlers and the page listener's cases.
        fragments.add(allFragment);
        fragments.add(pictureFragment);

        viewPager.setAdapter(new DiscussPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Event(R.id.llTag1)
    private void onllTag1Click(View view) {
        viewPager.setCurrentItem(0);
    }

    @Event(R.id.llTag2)
    private void onllTag2Click(View view) {
        viewPager.setCurrentItem(1);
    }

    /**
     * 获取列表
     */
    public void getList(int pagenum, int type, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.pageKey, pagenum);
        if (type == 0) {//全部
            map.put(RequestKeys.itemIdKey, itemId);
            doPost(ApiUrls.itemCommentsUrl, map, 61, isShowPd);
        } else if (type == 1) {//有图
            map.put(RequestKeys.imgFlagKey, 2);
            map.put(RequestKeys.itemIdKey, itemId);
            doPost(ApiUrls.itemCommentsUrl, map, 62, isShowPd);
        }
    }

    @Override
    protected void handleSuccess(int requestCode, String json) {
        super.handleSuccess(requestCode, json);
        // The request code, not the current page, picks the fragment, so a reply reaches the page
        // that asked even after the user has switched tabs.
        if (requestCode == 61) {
            allFragment.handleResult(json);
        } else if (requestCode == 62) {
            pictureFragment.handleResult(json);
        }
    }

    @Override
    protected void handleError(int requestCode, String err) {
        super.handleError(requestCode, err);
        // A failed load only stops the refresh of the fragment that asked; the error itself is
        // left to the base class.
        if (requestCode == 61) {
            allFragment.stopRefresh();
        } else if (requestCode == 62) {
            pictureFragment.stopRefresh();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    ivTag1.setImageResource(R.mipmap.discuss_all_sel);
                    ivTag2.setImageResource(R.mipmap.discuss_tuwen_nor);
                    tvTag1.setTextColor(Color.parseColor("#cb1e2a"));
                    tvTag2.setTextColor(Color.parseColor("#333333"));
                    break;
                case 1:
                    ivTag1.setImageResource(R.mipmap.discuss_all_nor);
                    ivTag2.setImageResource(R.mipmap.discuss_tuwen_sel);
                    tvTag1.setTextColor(Color.parseColor("#333333"));
                    tvTag2.setTextColor(Color.parseColor("#cb1e2a"));
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    class DiscussPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public DiscussPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty; the tabs show their own icon and text views instead.
            return "";
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for the position. FragmentPagerAdapter asks for it
            // only when no fragment with that position's tag is already in the manager.
            return fragments.get(position);
        }

    }
}
