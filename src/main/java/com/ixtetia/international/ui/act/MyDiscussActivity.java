/*
 * Hosts two MyDiscussFragment pages in a ViewPager, type 0 for all comments and type 1 for
 * comments with pictures, with two tab headers that switch page on click and are restyled whenever
 * the page changes. getList posts a comment query for a given type with its own request code. The
 * reply goes back to the matching fragment: handleResult on success, stopRefresh on error.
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
import com.ixtetia.international.ui.fragment.MyDiscussFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的评论页面
 */
@ContentView(R.layout.activity_my_discuss)
public class MyDiscussActivity extends AppBaseActivity{
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @ViewInject(R.id.ivTag1)
    private ImageView tag1Image;
    @ViewInject(R.id.ivTag2)
    private ImageView tag2Image;
    @ViewInject(R.id.tvTag1)
    private TextView tag1Text;
    @ViewInject(R.id.tvTag2)
    private TextView tag2Text;

    private MyDiscussFragment allFragment;
    private MyDiscussFragment pictureFragment;
    private long listId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.my_assessment));

        initView();
    }

    private void initView(){
        // The order of this list sets the page indices that the tab clicks and onPageSelected use:
        // 0 for all, 1 for pictures.
        List<Fragment> fragments = new ArrayList<Fragment>();
        allFragment = new MyDiscussFragment();
        allFragment.setType(0);
        pictureFragment = new MyDiscussFragment();
        pictureFragment.setType(1);
        fragments.add(allFragment);
        fragments.add(pictureFragment);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new TagPageChangeListener());
    }

    @Event(R.id.llTag1)
    private void onllTag1Click(View view){
        viewPager.setCurrentItem(0);
    }
    @Event(R.id.llTag2)
    private void onllTag2Click(View view){
        viewPager.setCurrentItem(1);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs are drawn by the activity's own views, so the pager has no titles.
            return "";
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    private class TagPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected tab gets the sel icon and the #cb1e2a text color, and the other gets
            // the nor icon and #333333; positions other than 0 and 1 change nothing.
            switch (position) {
                case 0:
                    tag1Image.setImageResource(R.mipmap.discuss_all_sel);
                    tag2Image.setImageResource(R.mipmap.discuss_tuwen_nor);
                    tag1Text.setTextColor(Color.parseColor("#cb1e2a"));
                    tag2Text.setTextColor(Color.parseColor("#333333"));
                    break;
                case 1:
                    tag1Image.setImageResource(R.mipmap.discuss_all_nor);
                    tag2Image.setImageResource(R.mipmap.discuss_tuwen_sel);
                    tag1Text.setTextColor(Color.parseColor("#333333"));
                    tag2Text.setTextColor(Color.parseColor("#cb1e2a"));
                    break;
            }
        }

    }

    /**
     * Type 0 sends only the page and uses request code 61; type 1 also sends imgFlagKey 2 and uses
     * 62; any other type sends no request.
     */
    public void getList(int pagenum, int type, boolean isShowPd) {
        Map<String, Object> map = new HashMap<>();
        map.put(RequestKeys.pageKey, pagenum);
        if (type == 0){
            doPost(ApiUrls.commentQueryUrl, map, 61, isShowPd);
        } else if (type == 1){
            map.put(RequestKeys.imgFlagKey, 2);
            doPost(ApiUrls.commentQueryUrl, map, 62, isShowPd);
        }
    }

    @Override
    protected void handleSuccess(int requestCode, String result) {
        super.handleSuccess(requestCode, result);
        // The request code alone decides which fragment gets the raw JSON, so the codes in getList
        // and here must stay in step.
        if (requestCode == 61) {
            allFragment.handleResult(result);
        } else if (requestCode == 62) {
            pictureFragment.handleResult(result);
        }
    }

    @Override
    protected void handleError(int requestCode, String errorMsg) {
        super.handleError(requestCode, errorMsg);
        // On failure only the fragment that asked stops its refresh; the other page is not
        // touched.
        if (requestCode == 61) {
            allFragment.stopRefresh();
        } else if (requestCode == 62){
            pictureFragment.stopRefresh();
        }
    }
}
