/*
 * Keeps one process-wide camera holder, created by init and fetched by get, so the scan screen,
 * its handler and the viewfinder overlay all see the same camera and the same scan frame.
 * openDriver opens and configures the camera on a surface, and startPreview and stopPreview switch
 * the preview on and off. requestPreviewFrame and requestAutoFocus only act while previewing, and
 * each answers once through a Handler. buildLuminanceSource maps the screen-space frame onto a
 * preview frame for decoding. Calls must go init, then openDriver, then startPreview; closeDriver
 * releases the camera and resets the preview flag.
 */
package com.ixtetia.international.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on the scan screen's surface and hands single preview
 * frames and auto-focus results to the decoding handlers.
 */
public final class CameraManager {
    /**
     * Delay before the focus result is delivered, which sets how often the scanning handler asks
     * for focus again.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * The only instance; it stays null until init, so get before init returns null.
     */
    private static CameraManager cameraManager;

    /**
     * Display size in pixels as it stood at init; a later rotation does not change it.
     */
    private final Point screen;
    /**
     * The scan frame in screen coordinates: a centred square of 5/8 of the short screen side.
     */
    private final Rect framingRect;
    private Camera camera;
    /**
     * Preview frame size as the camera delivers it (long side first).
     */
    private Point preview;
    /**
     * Set by startPreview and cleared by stopPreview and closeDriver; the frame and focus requests
     * check it.
     */
    private boolean previewing;

    /**
     * Later calls keep the first instance, so the screen size and frame always come from the first
     * context.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen = new Point(metrics.widthPixels, metrics.heightPixels);
        // Example for a 1080 x 1920 screen: side 675, left (1080 - 675) / 2 = 202, top (1920 -
        // 675) / 2 = 622, giving the rect 202,622 to 877,1297.
        int side = Math.min(screen.x, screen.y) * 5 / 8;
        int left = (screen.x - side) / 2;
        int top = (screen.y - side) / 2;
        framingRect = new Rect(left, top, left + side, top + side);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, and does not attach the new holder
        // either.
        if (camera == null) {
            // Camera.open without an id opens the first back-facing camera and returns null when
            // there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            // The supported preview size nearest to the screen, both taken long side first
            int longSide = Math.max(screen.x, screen.y);
            int shortSide = Math.min(screen.x, screen.y);
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // The distance is the sum of both side differences, and strict less-than keeps
                    // the earliest size on a tie. For a 1920 x 1080 screen, 1920x1080 scores 0 and
                    // 1280x720 scores 640 + 360 = 1000.
                    if (best == null || Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
                            < Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
                        best = size;
                    }
                }
            }
            // When no sizes are listed, the camera keeps its default preview size.
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // The size is read back from the camera so that preview holds the size actually in
            // force, which may differ from the one asked for.
            Camera.Size size = camera.getParameters().getPreviewSize();
            preview = new Point(size.width, size.height);
            // The sensor lies on its side, so an upright screen turns the preview a quarter
            if (screen.x < screen.y) {
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // A released camera cannot preview, so the flag must drop with it; otherwise
            // startPreview would skip the next preview.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops a pending one-shot callback so that no frame arrives after the preview has
            // stopped.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message, with the frame size in arg1/arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // The callback is one-shot, so each call yields at most one frame and the caller must
            // ask again for the next.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // arg1 and arg2 carry the preview width and height, which the decoder passes
                    // on as the frame size.
                    handler.obtainMessage(message, preview.x, preview.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Focuses once, then sends message to handler a little later so that it can focus again.
     */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // success is carried in obj as a Boolean.
                    handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL_MS);
                }
            });
        }
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * The grey levels of the part of a preview frame that lies under the scan frame. The frame is
     * centred, so the quarter turn of an upright screen only swaps its axes.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        boolean upright = screen.x < screen.y;
        int screenLong = upright ? screen.y : screen.x;
        int screenShort = upright ? screen.x : screen.y;
        Rect r = framingRect;
        // Example with an upright 1080 x 1920 screen, a 1280x720 preview and the frame at 202,622
        // with side 675: left is 622*1280/1920 = 414, top is 202*720/1080 = 134, and width and
        // height are 675*1280/1920 = 450 and 675*720/1080 = 450. Multiplying before dividing keeps
        // precision, and the results are truncated.
        int left = (upright ? r.top : r.left) * width / screenLong;
        int top = (upright ? r.left : r.top) * height / screenShort;
        int w = (upright ? r.height() : r.width()) * width / screenLong;
        int h = (upright ? r.width() : r.height()) * height / screenShort;
        // false means the region is not mirrored horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
    }
}
