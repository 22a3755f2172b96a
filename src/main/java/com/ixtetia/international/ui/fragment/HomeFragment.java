/*
 * Shows the home tab: a CategoryTabStrip bound to a ViewPager whose pages are a recommend page
 * followed by one page per root category. Data is not loaded here directly. onViewCreated, and
 * each return from hidden, call MainActivity.homeInfo, and the JSON comes back through
 * loadIndexData, which stores it, parses it and rebuilds the pager. The scan icon goes through a
 * camera permission check under request code 8. The scanner opens either at once or from
 * onRequestPermissionsResult.
 */
package com.ixtetia.international.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import baseenum.EnumPermission;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Category;
import com.ixtetia.international.bean.IndexData;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.pay.ToastUtil;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.QrCodeScanActivity;
import com.ixtetia.international.ui.act.SearchActivity;
import com.taldetor.basezkkj.adapter.TabPagerAdapter;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.view.CategoryTabStrip;
import com.taldetor.basezkkj.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_first)
public class HomeFragment extends BaseNetFragment {

	@ViewInject(R.id.category_strip)
	private CategoryTabStrip categoryTabStrip;
	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;

	private MainActivity activity;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Kept across rebuilds so the same recommend page receives each new IndexData, while category
	 * pages are created fresh each time.
	 */
	private IndexFragment recommendFragment;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (MainActivity) getActivity();
		activity.homeInfo();
	}


	@Event(R.id.tv_search)
	private void ontv_searchClick(View v) {
		startActivity(new Intent(activity, SearchActivity.class));
	}

	@Event(R.id.iv_scan)
	private void oniv_scanClick(View v) {
		checkCameraPermission();
	}

	/** 启动扫描二维码界面 */
	private void startQrCodeScan() {
		Intent intent = new Intent(activity, QrCodeScanActivity.class);
		startActivity(intent);
	}

	/** 检查相机权限 */
	private void checkCameraPermission() {
		HashMap<String, String> permissionsList = new HashMap<>();
		permissionsList.put(EnumPermission.CAMERA.getPermission(), EnumPermission.CAMERA.getDescription());
		// 8: 相机权限请求码
		if (PermissionHelper.checkPermissions(getActivity(), permissionsList, 8)) {
			startQrCodeScan();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 8 is handled here; any other code just falls through to the
		// superclass.
		switch (requestCode) {
			case 8:
				// An empty result (the request was cancelled) or a single entry that is not granted
				// counts as refused.
				boolean allPermissonsHasPassed = grantResults.length > 0;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allPermissonsHasPassed = false;
						break;
					}
				}
				if (allPermissonsHasPassed) {
					startQrCodeScan();
				} else {
					ToastUtil.showLongToast(getActivity(), getString(R.string.permission_refused_03));
				}
				break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showIndexData(String data) {
		// The raw JSON is stored under "index_data" before parsing, so it is saved even if the
		// parse step later throws.
		com.taldetor.basezkkj.utils.StorageUtil.getInstance(activity).save("index_data", data);

		RespData<IndexData> respData = JSON.parseObject(data, new TypeReference<RespData<IndexData>>() {
		});

		List<String> catalogs = new ArrayList<String>();
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The recommend page is always tab 0, so tab i for i > 0 matches category i-1 in the list.
		catalogs.add(getString(R.string.recommend));
		if (recommendFragment == null) {
			recommendFragment = new IndexFragment();
		}
		recommendFragment.setIndexData(respData.getObj());
		fragments.add(recommendFragment);

		List<Category> categories = respData.getObj().getRootCategorys();
		// With no categories the pager holds only the recommend page.
		if (categories != null && categories.size() > 0) {

			viewPager.setOffscreenPageLimit(1);

			for (Category category : categories) {
				catalogs.add(category.getName());
				CategoryGoodsFragment categoryGoodsFragment = new CategoryGoodsFragment();
				// List type 1 is set on every category page built here.
				categoryGoodsFragment.setListType(1);
				categoryGoodsFragment.setCategory(category);
				fragments.add(categoryGoodsFragment);
			}
		}

		// A new adapter is built on every call, replacing the previous set of category pages.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), catalogs, fragments);
		viewPager.removeAllViews();
		viewPager.setAdapter(pagerAdapter);
		categoryTabStrip.setViewPager(viewPager);
	}

	public void loadIndexData(String data) {
		showIndexData(data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			activity.homeInfo();
		}
	}
}
