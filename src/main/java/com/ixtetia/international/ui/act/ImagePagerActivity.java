package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.ui.fragment.ImageDetailFragment;
import com.ixtetia.international.ui.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * require: 显示图片浏览界面
 */
public class ImagePagerActivity extends AppBaseActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private HackyViewPager pager;
	private int currentPosition;
	private TextView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// The starting page comes from the intent, but a saved state below overrides it after
		// rotation or process restore.
		currentPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		String images = null;
		if (getIntent().getExtras() != null) {
			images = getIntent().getExtras().getString(EXTRA_IMAGE_URLS);
		}

		List<String> urls = new ArrayList<>();
		if (!TextUtils.isEmpty(images)) {
			// All image URLs arrive as one string separated by ";". A missing or empty extra
			// leaves the list empty, and the pager has no pages.
			Collections.addAll(urls, images.split(";"));
		}

		pager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), urls);
		pager.setAdapter(mAdapter);

		ImageView header_bar_photo_back = (ImageView) findViewById(R.id.header_bar_photo_back);
		header_bar_photo_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		indicator = (TextView) findViewById(R.id.indicator);
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager
				.getAdapter().getCount());
		indicator.setText(text);

		// 更新下标
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Pages are zero-based, while the indicator text counts from 1.
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, pager.getAdapter().getCount());
				indicator.setText(text);
			}
		});
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState
					.getInt("STATE_POSITION");
		}

		pager.setCurrentItem(currentPosition);
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list is treated as zero pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return ImageDetailFragment.newInstance(url);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current page is saved under the same key that onCreate reads back.
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

}
