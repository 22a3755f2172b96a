/*
 * Part of the small working replacement for XRefreshView (see XRefreshView): what a load-more footer
 * is told. The footer is a View, the last item of a BaseRecyclerAdapter.
 */
package com.andview.refreshview.callback;

/**
 * The real interface also declares getFooterHeight and isShowing.
 */
public interface IFooterCallBack {

    /** Waiting: reaching the end of the list loads more. */
    void onStateReady();

    void onStateRefreshing();

    /** Everything is loaded. */
    void onStateComplete();

    /** Shown only while loading more is enabled. */
    void show(boolean show);
}
