/*
 * Part of the small working replacement for XRefreshView (see XRefreshView): what a pull-to-refresh
 * header is told. The header is a View; XRefreshView sets its height while it is pulled.
 */
package com.andview.refreshview.callback;

/**
 * The real onStateFinish takes a success flag; this one doesn't.
 */
public interface IHeaderCallBack {

    /** Pulled less than getHeaderHeight(), or hidden again. */
    void onStateNormal();

    /** Pulled far enough that letting go refreshes. */
    void onStateReady();

    void onStateRefreshing();

    /** The refresh has ended; the header stays for the pinned time, then hides. */
    void onStateFinish();

    /** The height, in pixels, that the header takes while refreshing. */
    int getHeaderHeight();
}
