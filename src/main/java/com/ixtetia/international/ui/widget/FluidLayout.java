/*
 * Wraps children into rows in two passes that share one wrap rule. measureRows measures each child
 * and sums the row heights to size the parent. layoutRows walks the already-measured children
 * again, splits rows where the same width test fails and shifts each row by gravity. Both are
 * static so FlowRadioGroup can reuse them, and both need every child to carry MarginLayoutParams.
 * Layout must follow a measure pass, since it reads only measured sizes.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row where the next child no longer
 * fits; each row is placed by the horizontal part of the gravity (search history words).
 */
public class FluidLayout extends ViewGroup {

    private int gravity = Gravity.START;

    public FluidLayout(Context context) {
        super(context);
    }

    public FluidLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Requests layout rather than a redraw, because the rows must be placed again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measureRows(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows(this, r - l, gravity);
    }

    /** Measures the children of parent (MarginLayoutParams) and gives the size of their rows. */
    static int[] measureRows(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        // An UNSPECIFIED width never wraps, so every child goes on a single row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int rowWidth = 0, rowHeight = 0, width = 0, height = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Each child is measured against the parent's spec minus padding and its own margins,
            // so a MATCH_PARENT child fills a whole row.
            child.measure(getChildMeasureSpec(widthMeasureSpec, parent.getPaddingLeft() + parent.getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, parent.getPaddingTop() + parent.getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The rowWidth > 0 test keeps at least one child on every row, so a child wider than
            // maxWidth gets a row of its own. Example: maxWidth 300 and three children 120 wide
            // give rows of 240 and 120.
            if (bounded && rowWidth > 0 && rowWidth + w > maxWidth) {
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
            // The widest row, not maxWidth, sets the wanted width, so a WRAP_CONTENT layout
            // shrinks to its content.
            width = Math.max(width, rowWidth);
        }
        // The last row is added after the loop, since only a wrap adds a finished row.
        height += rowHeight + parent.getPaddingTop() + parent.getPaddingBottom();
        width += parent.getPaddingLeft() + parent.getPaddingRight();
        // resolveSize lets an EXACTLY spec override the content size and an AT_MOST spec cap it.
        return new int[]{resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec)};
    }

    /** Places the measured children of parent in rows within width. */
    static void layoutRows(ViewGroup parent, int width, int gravity) {
        int maxWidth = width - parent.getPaddingLeft() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        int start = 0;
        // Each outer pass gathers one row from start to end, places it, and then moves start to
        // end.
        while (start < parent.getChildCount()) {
            int rowWidth = 0, rowHeight = 0, end = start;
            // GONE children fall inside the start..end range, but they add no width and are
            // skipped again when placed.
            for (; end < parent.getChildCount(); end++) {
                View child = parent.getChildAt(end);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // Same wrap test as measureRows, so the rows here match the height it measured.
                if (rowWidth > 0 && rowWidth + w > maxWidth) {
                    break;
                }
                rowWidth += w;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // Resolving against layout direction turns START into LEFT or RIGHT, so START puts
            // rows at the right edge in right-to-left layouts.
            int horizontal = Gravity.getAbsoluteGravity(gravity, parent.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int left = parent.getPaddingLeft();
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                // A centred row of width 240 within maxWidth 300 moves right by 30.
                left += (maxWidth - rowWidth) / 2;
            } else if (horizontal == Gravity.RIGHT) {
                left += maxWidth - rowWidth;
            }
            for (int i = start; i < end; i++) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                left += lp.leftMargin;
                // Each child sits at the top of its row plus its top margin; shorter children are
                // not centred vertically.
                child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.rightMargin;
            }
            // The next row starts below the tallest child of this one.
            top += rowHeight;
            start = end;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Accepting only this class's LayoutParams makes addView convert other params through
        // generateLayoutParams, so the MarginLayoutParams cast in both passes holds.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies width and height only; margins of the given params are not carried over.
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }
}
