/*
 * Draws five rows of an ArrayWheelAdapter around currentItem and changes the item as the user
 * drags. setCurrentItem is the only place the index changes and listeners are told. Touch handling
 * turns vertical travel into whole-row steps through it and keeps the leftover in dragged, so the
 * text follows the finger between steps. setAdapter resets the index to 0 without telling
 * listeners.
 */
package com.ixtetia.international.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle between two lines, a drag
 * moves it by whole rows, and each change is told to the changing listeners.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic;
    /**
     * Index into the adapter; in non-cyclic mode, setCurrentItem keeps it within 0..count-1.
     */
    private int currentItem;
    private final List<WheelChangeListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height of 36dp, for example 108 pixels at density 3, which makes the default wheel 540
     * tall.
     */
    private final int itemHeight;
    private float lastY;
    /**
     * Drag distance not yet turned into whole rows; it is positive when the finger moved down.
     */
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (36 * density);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Negative and large indexes wrap: with 5 items, -1 becomes 4 and 7 becomes 2.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            // An out-of-range index in non-cyclic mode is ignored, so a drag stops at the first or
            // last item.
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterating a copy lets a listener add listeners without breaking the loop.
            for (WheelChangeListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to five rows unless the spec sets it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        // Offsets run from -2 to 2, so two rows show above and two below the current item.
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currentItem + offset;
            // The count > 0 test avoids taking a modulo by zero.
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            textPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting the average of ascent and descent centres the text on its row; dragged
            // shifts every row with the finger.
            float y = centerY + offset * itemHeight + dragged - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                // Each full row of travel moves one item. Dragging 250 pixels down with 108 pixel
                // rows moves back two items and leaves 34 in dragged.
                int rows = (int) (dragged / itemHeight);
                if (rows != 0) {
                    dragged -= rows * itemHeight;
                    setCurrentItem(currentItem - rows);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(dragged) > itemHeight / 2f) {
                    // A leftover of more than half a row rounds to one more step in its direction;
                    // the offset is then cleared so the rows settle back.
                    setCurrentItem(currentItem - (int) Math.signum(dragged));
                }
                dragged = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
