/*
 * Handles every touch itself. onInterceptTouchEvent records where a gesture starts and which item
 * is under it. onTouchEvent turns a mostly horizontal drag into horizontal scrolling of that item,
 * and a short tap goes to click. The fields hold one gesture plus the single item left open, so at
 * most one delete button shows. Items slide by scrolling their own content, so a positive scroll
 * reveals whatever lies past their right edge.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixtetia.international.listener.OnItemActionListener;

/**
 * A RecyclerView of SwipeDeleteViewHolder items: swiping an item left opens its delete button,
 * a tap on that button reports onSelected, a tap on a closed item reports onItemClick.
 */
public class ItemRemoveRecyclerView extends RecyclerView {

    private OnItemActionListener listener;
    private final int touchSlop;
    private float downX, downY;
    /**
     * Set once a drag passes the slop horizontally, and kept for the rest of the gesture.
     */
    private boolean swiping;
    private View touchedItem;
    /**
     * The item left open, or null; any tap closes it before anything else happens.
     */
    private View openItem;

    public ItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ItemRemoveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemRemoveClickListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private int deleteWidth(View item) {
        ViewHolder holder = getChildViewHolder(item);
        // An item whose holder is not a SwipeDeleteViewHolder, or has no delete view, gets width 0
        // and so cannot slide.
        if (holder instanceof SwipeDeleteViewHolder && ((SwipeDeleteViewHolder) holder).deleteView != null) {
            return ((SwipeDeleteViewHolder) holder).deleteView.getWidth();
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            swiping = false;
            touchedItem = findChildViewUnder(e.getX(), e.getY());
        }
        // Intercepting everything routes all events here, so item children never see touches; taps
        // reach the app only through the listener.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                // Horizontal travel must beat both the slop and the vertical travel, so vertical
                // list scrolls are not taken for swipes.
                if (!swiping && touchedItem != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                    swiping = true;
                }
                if (swiping) {
                    int base = touchedItem == openItem ? deleteWidth(touchedItem) : 0;
                    // The scroll is the start offset minus the finger's travel, clamped to
                    // 0..delete width. With a 200 wide delete view, a closed item dragged 150 left
                    // scrolls to 150, and an open item dragged 50 right also scrolls to 150.
                    touchedItem.scrollTo(Math.max(0, Math.min(deleteWidth(touchedItem), (int) (base - dx))), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    int width = deleteWidth(touchedItem);
                    // Snaps at the halfway point: at 150 of 200 the item opens fully, at 80 it
                    // closes.
                    boolean open = touchedItem.getScrollX() > width / 2;
                    touchedItem.scrollTo(open ? width : 0, 0);
                    // Opening or closing one item also closes the one open before.
                    if (openItem != null && openItem != touchedItem) {
                        openItem.scrollTo(0, 0);
                    }
                    openItem = open ? touchedItem : null;
                    return true;
                }
                // Only vertical travel is checked for a tap, so a level drag that never became a
                // swipe still counts.
                if (Math.abs(e.getY() - downY) <= touchSlop) {
                    click(e);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private void click(MotionEvent e) {
        if (openItem != null) {
            View item = openItem;
            ViewHolder holder = getChildViewHolder(item);
            View delete = holder instanceof SwipeDeleteViewHolder ? ((SwipeDeleteViewHolder) holder).deleteView : null;
            Rect rect = new Rect();
            // The delete hit counts only when the tapped item is the open one and the raw screen
            // point lies inside the delete view's visible rectangle.
            boolean onDelete = item == touchedItem && delete != null && delete.getGlobalVisibleRect(rect)
                    && rect.contains((int) e.getRawX(), (int) e.getRawY());
            // The open item closes whether or not the delete button was hit, and no item click is
            // reported for this tap.
            item.scrollTo(0, 0);
            openItem = null;
            if (onDelete && listener != null) {
                listener.onSelected(holder.getAdapterPosition());
            }
            return;
        }
        if (touchedItem != null && listener != null) {
            listener.onItemClick(touchedItem, getChildViewHolder(touchedItem).getAdapterPosition());
        }
    }
}
