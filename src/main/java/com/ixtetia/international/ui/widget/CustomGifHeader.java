/*
 * Header for IHeaderCallBack. The pulling, release-ready, refreshing and finished states each swap
 * the text of one centred label. getHeaderHeight gives the library the 50dp height the header
 * takes.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Pull-to-refresh header of the app's lists: one line of text telling the state of the pull. It
 * sits at the bottom of the header, so it shows first while the list is being pulled down.
 */
public class CustomGifHeader extends FrameLayout implements IHeaderCallBack {

    private final TextView statusText;

    public CustomGifHeader(Context context) {
        super(context);
        statusText = new TextView(context);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(Color.DKGRAY);
        // The label gets the full header height and is pinned to the bottom, so the part a pull
        // reveals first holds the text.
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, getHeaderHeight(), Gravity.BOTTOM));
        // Sets the starting text before any state callback.
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        statusText.setText("下拉刷新");
    }

    @Override
    public void onStateReady() {
        statusText.setText("松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        statusText.setText("正在刷新…");
    }

    @Override
    public void onStateFinish() {
        statusText.setText("刷新完成");
    }

    @Override
    public int getHeaderHeight() {
        // 50dp in pixels, for example 150 at density 3; the label height above uses it too.
        return (int) (50 * getResources().getDisplayMetrics().density);
    }
}
