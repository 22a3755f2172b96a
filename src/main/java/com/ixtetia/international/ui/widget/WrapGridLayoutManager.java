/*
 * Measures a RecyclerView so that it wraps all its items rather than only those that fit.
 * onMeasure fetches each adapter item from the recycler through measureChild and sums the size of
 * the first item in each row (vertical) or column (horizontal), taking the other dimension from
 * item 0. The vertical sum also adds the decoration height given to setItemDecorationHeight. An
 * EXACTLY spec still overrides the computed size.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 解决RecyclerView填充GridLayoutManager的问题
 */
public class WrapGridLayoutManager extends GridLayoutManager {
    private Context mContext;
    private int mItemDecorationHeight = 0;
    /**
     * Scratch buffer reused for every item; if measuring an item fails, it keeps the previous
     * item's width and height.
     */
    private int[] mMeasuredSize = new int[2];

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        mContext = context;
    }

    /**
     * Off, so RecyclerView keeps the size onMeasure sums for all rows; support library 28's
     * auto-measure would keep only the rows that fit the height left on screen.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int count = getItemCount();
        int span = getSpanCount();
        for (int i = 0; i < count; i++) {
            //measurechild
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredSize);
            if (getOrientation() == HORIZONTAL) { // 水平方向
                // Only the first item of each group of span items adds to the sum, so a larger
                // item later in the same group does not change the result.
                if(i%span == 0){
                    width = width + mMeasuredSize[0];
                }
                if(i == 0){
                    height = mMeasuredSize[1];
                }
            } else {
                if(i%span == 0){
                    height = height + mMeasuredSize[1] + mItemDecorationHeight;
                }
                if(i == 0){
                    width = mMeasuredSize[0];
                }
                // Adds one more decoration height, on the item at count - span. Example: vertical,
                // span 2, five items 100 tall, decoration 10. Rows start at items 0, 2 and 4,
                // giving 3 × 110 = 330, and item 3 adds 10 for 340. When count is below span this
                // never matches.
                if(i == count - span){
                    height = height + mItemDecorationHeight;
                }
            }
        }

        // AT_MOST and UNSPECIFIED keep the summed size, even when it exceeds the AT_MOST limit.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            default:
                break;
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        if(position < getItemCount()){
            try {
                // getViewForPosition may create and bind a view; recycleView hands it back so the
                // real layout pass can reuse it.
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // Padding is passed to getChildMeasureSpec and margins are added afterwards,
                    // so each stored size covers the item's whole footprint.
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    recycler.recycleView(view);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置分割线高度，垂直方向测量时计入每行高度
     */
    public void setItemDecorationHeight(int height){
        mItemDecorationHeight = height;
    }
}
