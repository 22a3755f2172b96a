/*
 * Keeps RadioGroup's single checked button but swaps its linear layout for FluidLayout's wrapping
 * rows, through the shared static measureRows and layoutRows.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons wrap into rows like FluidLayout (the sku choices).
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // RadioGroup's layout params extend MarginLayoutParams, which measureRows casts every
        // child to.
        int[] size = FluidLayout.measureRows(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows here always start at the leading edge.
        FluidLayout.layoutRows(this, r - l, Gravity.START);
    }
}
