/*
 * Pages through a fixed list of ready-made views. Each page's key object is the view itself, so
 * isViewFromObject is an identity check. The list is kept by reference, and a null list counts as
 * zero pages.
 */
package com.ixtetia.international.ui.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewListPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view by position, so the list must still hold the same view at that index.
		container.removeView(views.get(position));
	}

}
