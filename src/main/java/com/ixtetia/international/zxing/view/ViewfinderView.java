/*
 * Draws in onDraw from the scan frame held by CameraManager, so CameraManager.init must have run
 * before the view is first drawn. drawViewfinder only schedules a redraw.
 */
package com.ixtetia.international.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixtetia.international.zxing.camera.CameraManager;

/**
 * Lies over the camera preview: darkens everything outside the scan frame and outlines the frame.
 */
public final class ViewfinderView extends View {
    /**
     * ARGB colour whose alpha of 0x99 darkens the preview while letting it show through.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xffcb1e2a;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int border;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels: a density of 2.0 gives 6, and 1.5 gives 4.5, which rounds to 5.
        border = Math.round(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Four bands that do not overlap: full-width strips above and below the frame, and side
        // strips between its top and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // The four bars lie inside the frame edges, each border pixels thick; the corners are
        // drawn twice with the same opaque colour.
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + border, paint);
        canvas.drawRect(frame.left, frame.bottom - border, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + border, frame.bottom, paint);
        canvas.drawRect(frame.right - border, frame.top, frame.right, frame.bottom, paint);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
