/*
 * Builds one TextView tab per page of a ViewPager inside a LinearLayout held by this horizontal
 * scroll view, and keeps tabs and pager in step both ways. A tab tap sets the pager's item; the
 * pager's page-selected callback calls select, which recolours the tabs, scrolls the chosen one
 * toward the centre and requests a redraw. The index in current is shared with dispatchDraw, which
 * paints the underline beneath that tab after the children are drawn. setViewPager must be called
 * once the pager has an adapter, before any tab exists.
 */
package com.taldetor.basezkkj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager. Tapping a tab shows its page; the current
 * page's tab is red and underlined and is scrolled into view. Few tabs share the width; many
 * scroll.
 */
public class CategoryTabStrip extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.parseColor("#E4393C");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    /**
     * The scroll view's only child; tabs are added in adapter order, so child index equals page
     * position.
     */
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Index of the selected tab, read by dispatchDraw; 0 until the first select.
     */
    private int current;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the tab row to at least the strip's width, so with few tabs the
        // weight on each tab shares out the spare width, while a row of many tabs is wider than
        // the strip and scrolls.
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
        // Underline thickness: 2dp converted to pixels once, for this display's density.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /** Builds the tabs from the pager's adapter; call again after giving the pager a new adapter. */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops its page changes from still moving this strip's
        // selection.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        // Old tabs are dropped so a repeated call rebuilds from the current adapter instead of
        // appending to the old row.
        tabs.removeAllViews();
        // The adapter must already be set; a null adapter throws at getCount.
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // WRAP_CONTENT width with weight 1 gives each tab its text width plus an equal share
            // of any space left over.
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Selecting the pager's current page here gives the new tabs their colours and underline
        // at once, without waiting for a page change.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // getChildAt returns null for a position outside the tabs; then every tab is recoloured
        // normal and the scroll is skipped.
        final View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll runs after layout, when the tab's left and width are known.
            post(new Runnable() {
                @Override
                public void run() {
                    // Scroll x that centres the tab: a tab at left 400, width 100, in a strip 300
                    // wide gives 400 - (300 - 100) / 2 = 300; a negative result for the first tabs
                    // is clamped to 0 by the scroll view.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        // Forces dispatchDraw to repaint the underline under the new current tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (tab != null) {
            // Drawn after super so the bar lies over the tabs, along the bottom indicatorHeight
            // pixels between the tab's left and right edges.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
