/*
 * Footer for the refresh library's IFooterCallBack. The library calls onStateReady,
 * onStateRefreshing and onStateComplete as loading goes on, and each sets the single centred
 * label. show hides or restores the whole footer.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

/**
 * Load-more footer of the app's lists, the last item of the list: one line of text telling whether
 * more is being loaded or everything is already there.
 */
public class CustomFooterView extends FrameLayout implements IFooterCallBack {

    private final TextView statusText;

    public CustomFooterView(Context context) {
        super(context);
        // RecyclerView layout params are set because the footer is added as a list item, full
        // width with its height taken from its content.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        statusText = new TextView(context);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(Color.DKGRAY);
        // The label is 44dp tall, converted with the screen density, for example 132 pixels at
        // density 3.
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
        // Called here so the label has text before any callback arrives.
        onStateReady();
    }

    @Override
    public void onStateReady() {
        statusText.setText("上拉加载更多");
    }

    @Override
    public void onStateRefreshing() {
        statusText.setText("正在加载…");
    }

    @Override
    public void onStateComplete() {
        statusText.setText("没有更多了");
    }

    @Override
    public void show(boolean show) {
        // GONE rather than INVISIBLE, so the hidden footer takes no space in the list.
        setVisibility(show ? VISIBLE : GONE);
    }
}
