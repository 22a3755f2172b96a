/*
 * Small working replacement for the XRefreshView pull-to-refresh library, which no registry serves.
 * It wraps the one list given to it in the layout. Pulling down at the top of the list (or
 * startRefresh) shows the custom header and calls onRefresh; stopRefresh ends it. When the list is
 * a RecyclerView whose adapter is a BaseRecyclerAdapter with items, reaching its end calls
 * onLoadMore and drives the adapter's load-more footer; stopLoadMore and setLoadComplete end it. An
 * empty view, when set, stands in for the list while that adapter holds no items.
 */
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends LinearLayout {

    /** Told when a refresh or a load-more starts; both do nothing unless overridden. */
    public static class SimpleXRefreshListener {

        /**
         * XRefreshView's listener is also told of header moves and releases; this stub calls only
         * these two methods.
         */
        public void onRefresh() {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    private View content;
    private View header;
    private View emptyView;
    private SimpleXRefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;
    private int pinnedTime;
    // Item count when load-more last started (-1 after a refresh): without a scroll, a layout starts
    // it again only once the count differs.
    private int loadMoreCount = -1;
    private float downX;
    private float downY;
    private boolean ready;
    private View syncedFooter;
    private int syncedFooterState = -1;
    private final int touchSlop;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            syncEmptyView();
            syncFooter();
        }
    };

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            setHeaderHeight(0);
            ((IHeaderCallBack) header).onStateNormal();
        }
    };

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    maybeLoadMore(dy);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        removeCallbacks(hideHeader);
        super.onDetachedFromWindow();
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        syncFooter();
    }

    /**
     * With false, load-more never starts here; in XRefreshView, the user then pulls up past the
     * end of the list to load more.
     */
    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    /** Horizontal moves always stay with the children here, so there is nothing to switch. */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
    }

    /** How long, in milliseconds, the header stays after a refresh has ended. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setCustomHeaderView(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Inflates the layout as the empty view, replacing any earlier one. */
    public void setEmptyView(int layoutId) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        emptyView.setVisibility(GONE);
        content.setVisibility(VISIBLE);
        addView(emptyView);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        loadMoreCount = -1;
        if (header != null) {
            removeCallbacks(hideHeader);
            setHeaderHeight(((IHeaderCallBack) header).getHeaderHeight());
            ((IHeaderCallBack) header).onStateRefreshing();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (header != null) {
            ((IHeaderCallBack) header).onStateFinish();
            postDelayed(hideHeader, pinnedTime);
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        syncFooter();
    }

    /** True once everything is loaded: no more load-more until it is set false again. */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        syncFooter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only a mostly vertical move down, with the list at its top, starts a pull.
            float dy = ev.getY() - downY;
            return canPull() && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                    && !shownList().canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!canPull()) {
                    return false;
                }
                int height = (int) Math.max(0, (ev.getY() - downY) / 2);
                setHeaderHeight(height);
                boolean nowReady = height >= ((IHeaderCallBack) header).getHeaderHeight();
                if (nowReady != ready) {
                    ready = nowReady;
                    if (ready) {
                        ((IHeaderCallBack) header).onStateReady();
                    } else {
                        ((IHeaderCallBack) header).onStateNormal();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!canPull()) {
                    return false;
                }
                if (ready && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    hideHeader.run();
                }
                ready = false;
                return true;
        }
        return false;
    }

    private boolean canPull() {
        return pullRefreshEnable && !refreshing && header != null;
    }

    private View shownList() {
        return emptyView != null && emptyView.getVisibility() == VISIBLE ? emptyView : content;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    private BaseRecyclerAdapter<?> adapter() {
        if (content instanceof RecyclerView && ((RecyclerView) content).getAdapter() instanceof BaseRecyclerAdapter) {
            return (BaseRecyclerAdapter<?>) ((RecyclerView) content).getAdapter();
        }
        return null;
    }

    private void maybeLoadMore(int dy) {
        BaseRecyclerAdapter<?> adapter = adapter();
        if (listener == null || adapter == null || !pullLoadEnable || !autoLoadMore || refreshing || loadingMore
                || loadComplete || adapter.getAdapterItemCount() == 0 || content.canScrollVertically(1)
                || (dy <= 0 && adapter.getAdapterItemCount() == loadMoreCount)) {
            return;
        }
        loadingMore = true;
        loadMoreCount = adapter.getAdapterItemCount();
        syncFooter();
        listener.onLoadMore(false);
    }

    private void syncEmptyView() {
        BaseRecyclerAdapter<?> adapter = adapter();
        if (emptyView == null || adapter == null) {
            return;
        }
        boolean empty = adapter.getAdapterItemCount() == 0;
        int contentVisibility = empty ? GONE : VISIBLE;
        int emptyVisibility = empty ? VISIBLE : GONE;
        if (content.getVisibility() != contentVisibility || emptyView.getVisibility() != emptyVisibility) {
            content.setVisibility(contentVisibility);
            emptyView.setVisibility(emptyVisibility);
        }
    }

    // Tells the adapter's footer the load-more state, only when it or the footer changed.
    private void syncFooter() {
        BaseRecyclerAdapter<?> adapter = adapter();
        View footer = adapter == null ? null : adapter.getCustomLoadMoreView();
        if (!(footer instanceof IFooterCallBack)) {
            return;
        }
        int state = !pullLoadEnable ? 0 : loadComplete ? 3 : loadingMore ? 2 : 1;
        if (footer == syncedFooter && state == syncedFooterState) {
            return;
        }
        syncedFooter = footer;
        syncedFooterState = state;
        IFooterCallBack callBack = (IFooterCallBack) footer;
        callBack.show(state != 0);
        if (state == 1) {
            callBack.onStateReady();
        } else if (state == 2) {
            callBack.onStateRefreshing();
        } else if (state == 3) {
            callBack.onStateComplete();
        }
    }
}
