/*
 * Shows a list of picture URLs as a vertical stack of full-width images, each loaded through
 * ImageLoaderUtil; setPics rebuilds the stack from scratch and release empties it.
 */
package com.ixtetia.international.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtetia.international.common.ImageLoaderUtil;

import java.util.List;

/**
 * The goods detail article: its pictures one under another, at the full width.
 */
public class ArticleView extends LinearLayout {

    public ArticleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setPics(List<String> pics) {
        // Clearing first makes each call replace the old pictures instead of adding to them.
        removeAllViews();
        for (String pic : pics) {
            ImageView image = new ImageView(getContext());
            // With the WRAP_CONTENT height below, adjusting bounds lets each image take the height
            // its picture's aspect ratio needs at full width.
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ImageLoaderUtil.loadImageNoCircle(image, pic);
        }
    }

    /** Drops the pictures when the screen closes. */
    public void release() {
        removeAllViews();
    }
}
