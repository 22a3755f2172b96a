/*
 * The work is split across two threads. The main-thread handler owns the state and asks the camera
 * for one preview frame at a time, addressed to a decode handler on its own thread. The decode
 * thread decodes the frame and posts decode_succeeded or decode_failed back to the main handler. A
 * failure asks for the next frame, so frames are decoded strictly one after another, while a focus
 * loop runs alongside as long as the state is PREVIEW. The state ensures that a restart only
 * follows a success and that nothing more happens after quitSynchronously.
 */
package com.ixtetia.international.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixtetia.international.R;
import com.ixtetia.international.ui.act.QrCodeScanActivity;
import com.ixtetia.international.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan on the main thread: keeps the camera focusing, feeds preview frames one at a time
 * to a decode thread and passes a decoded result to the activity. R.id.restart_preview starts
 * scanning again after a result.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * PREVIEW while frames are being decoded, SUCCESS after a result until a restart, DONE once
     * quit.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    private final QrCodeScanActivity activity;
    /**
     * Used only on the decode thread once the constructor has set its hints.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private State state;

    /**
     * decodeFormats and characterSet may be null: then every format the reader knows is tried and
     * the reader guesses the character set.
     */
    public CaptureActivityHandler(QrCodeScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // An empty vector is treated like null and leaves POSSIBLE_FORMATS unset.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // restartPreviewAndDecode only acts from SUCCESS, so this seeds the state to let the first
        // round start.
        state = State.SUCCESS;
        // The camera must already be open through openDriver, or startPreview does nothing.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Each focus result comes back here after the delay; asking again only in PREVIEW ends
            // the loop on a success or a quit.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            // No picture of the code is kept
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in that frame: try the next one
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread; no result reaches the activity afterwards.
     */
    public void quitSynchronously() {
        // DONE stops the focus loop and turns restart_preview into a no-op.
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for the decode thread to finish a frame it is working
            // on.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results that were already posted, so the activity receives none after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }

    /**
     * On the decode thread: looks for a code in the part of the frame under the scan frame.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(CameraManager.get().buildLuminanceSource(data, width, height)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears the state kept by decodeWithState between frames, whether or not decoding
            // succeeded.
            reader.reset();
        }
        if (result != null) {
            // Sent to this handler, so the reply is handled on the main thread.
            obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }
}
