/*
 * Adds even gaps around every cell of a grid with spanCount columns, and can skip a leading header
 * item, which gets no offsets. Left and right offsets are split by column so that each cell loses
 * the same width. With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right offsets of
 * 30/10, 20/20 and 10/30, which gives 30 between neighbours and at both edges. Only the first row
 * gets top spacing; every row gets bottom spacing.
 */
package com.ixtetia.international.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean hasHeadView;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean hasHeadView) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.hasHeadView = hasHeadView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        //因为可能存在headView的情况 所以需要对位置进行重新判定
        if(hasHeadView){
            if(position == 0){
                return;
            }else{
                position = position -1;
            }
        }
        int column = position % spanCount; // item column

        // Integer division truncates, so when spacing is not a multiple of spanCount the gaps can
        // differ by a pixel.
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

        if (position < spanCount) { // top edge
            outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom
    }
}
