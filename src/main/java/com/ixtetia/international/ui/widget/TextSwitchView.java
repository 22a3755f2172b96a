/*
 * Cycles through an array of strings on the main thread. The next runnable shows the following
 * text and posts itself again after stillTime. The factory builds the single-line TextViews the
 * switcher alternates between, and the two 300ms animations slide text in from below and out
 * above. setResources only stores the texts. The cycle starts with setTextStillTime and stops when
 * the view leaves the window.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * A news ticker: shows its texts one after another, each for the still time, sliding up.
 */
public class TextSwitchView extends TextSwitcher implements TextSwitcher.ViewFactory {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String[] resources = new String[0];
    /**
     * Starts at -1 so the first run shows index 0.
     */
    private int index = -1;
    private long stillTime = 3000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (resources.length > 0) {
                // Wraps around: with three texts the order is 0, 1, 2, 0.
                index = (index + 1) % resources.length;
                setText(resources[index]);
                // A single text is shown once and not reposted, since there is nothing to switch
                // to.
                if (resources.length > 1) {
                    handler.postDelayed(this, stillTime);
                }
            }
        }
    };

    public TextSwitchView(Context context) {
        this(context, null);
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // Moves 60 pixels, in from below and out upward.
        TranslateAnimation in = new TranslateAnimation(0, 0, 60, 0);
        in.setDuration(300);
        TranslateAnimation out = new TranslateAnimation(0, 0, 0, -60);
        out.setDuration(300);
        setInAnimation(in);
        setOutAnimation(out);
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.parseColor("#333333"));
        return tv;
    }

    public void setResources(String[] resources) {
        this.resources = resources;
        // Reset so the next run starts at the first text; a running cycle keeps its timing and
        // goes on with the new array.
        index = -1;
    }

    /** Starts the ticker: each text stays this many milliseconds. */
    public void setTextStillTime(long time) {
        stillTime = time;
        // Removing the pending run first keeps repeated calls from running two cycles at once.
        handler.removeCallbacks(next);
        next.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the reposting, so the handler no longer calls this view once it is detached.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
