/*
 * Scans QR codes from the live camera and passes the decoded text to a dispatcher. The camera
 * opens only once a preview surface exists: onResume either initializes it directly or waits for
 * surfaceCreated. onPause stops the CaptureActivityHandler and closes the driver, so the next
 * resume starts a fresh session. Camera results arrive at handleDecode, which beeps, vibrates and
 * calls handleResult; a gallery image is decoded on a worker thread whose outcome comes back
 * through decodeHandler to the same handleResult. handleResult hands non-empty text to
 * resultHandler, whose message codes either restart the preview or open a web page or a goods
 * detail screen.
 */
package com.ixtetia.international.ui.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixtetia.international.R;
import com.ixtetia.international.pay.HandlerUtils;
import com.ixtetia.international.pay.ToastUtil;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.zxing.camera.CameraManager;
import com.ixtetia.international.zxing.decoding.CaptureActivityHandler;
import com.ixtetia.international.zxing.decoding.InactivityTimer;
import com.ixtetia.international.zxing.decoding.BitmapLuminanceSource;
import com.ixtetia.international.zxing.view.ViewfinderView;
import com.taldetor.basezkkj.common.ActivityStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.xutils.common.util.LogUtil;

public class QrCodeScanActivity extends AppBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Null whenever the camera is not running; it is created in initCamera and cleared in onPause,
     * and messages such as restart_preview are sent to it.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it tells onResume whether the camera can
     * be opened right away.
     */
    private boolean hasSurface;
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * playBeep is recomputed in every onResume from the ringer mode, while vibrate is always set
     * to true there.
     */
    private boolean playBeep;
    private boolean vibrate;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // CameraManager must be initialized before CameraManager.get() is used in initCamera and
        // onPause.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        ImageView mButtonBack = (ImageView) findViewById(R.id.ib_back);
        mButtonBack.setOnClickListener(this);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        ImageView mImageButton = (ImageView) findViewById(R.id.ib_right);
        mImageButton.setOnClickListener(this);
        // The gallery picker button starts hidden; the ib_right case in onClick only matters once
        // the button is shown.
        mImageButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_right:
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, getString(R.string.toast_65));
                this.startActivityForResult(wrapperIntent, REQUEST_IMAGE);
                break;
            default:

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    ContentResolver resolver = getContentResolver();
                    Uri originalUri = data.getData();
                    // The picked content URI is resolved to a file path through its _data column;
                    // if the cursor has no row, imagePath keeps its earlier value.
                    Cursor cursor = resolver.query(originalUri, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(cursor.getColumnIndex("_data"));
                    }
                    cursor.close();
                    // The dialog cannot be cancelled, so it stays up until decodeHandler dismisses
                    // it for either outcome.
                    progressDialog = new ProgressDialog(QrCodeScanActivity.this);
                    progressDialog.setMessage(getString(R.string.scanning_now));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Decoding a full image is slow, so it runs on a new thread; the result comes
                    // back only through decodeHandler, which delivers it on the main thread where
                    // views and toasts may be touched.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Result result = QrCodeScanActivity.this.scanningImage(imagePath);
                            if (result != null) {
                                Message message = decodeHandler.obtainMessage();
                                // 300 signals decoded text and 303 a failure; decodeHandler
                                // switches on these same codes.
                                message.what = 300;
                                message.obj = result.getText();
                                decodeHandler.sendMessage(message);
                            } else {
                                Message message = decodeHandler.obtainMessage();
                                message.what = 303;
                                message.obj = "Scan failed!";
                                decodeHandler.sendMessage(message);
                            }
                        }
                    }).start();
                    break;
            }
        }
    }

    /**
     * Set on the main thread in onActivityResult and read on the decode thread; scanBitmap holds
     * the last decoded gallery bitmap and is passed along with a successful result.
     */
    private String imagePath;
    private static final int REQUEST_IMAGE = 100;
    private Bitmap scanBitmap;

    /**
     * Returns null for an empty path or when the reader finds no valid QR code; otherwise it
     * returns the zxing Result.
     */
    public Result scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the image height without allocating pixels, so the second
        // decode can be scaled down.
        options.inJustDecodeBounds = true;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The sample size is the height divided by 200, truncated: a 1000 px tall image gives 5
        // and decodes at about 200 px, while anything under 200 px gives 0, which is raised to 1
        // for full size.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        // Only QR codes are read here, with UTF8 as the character set hint.
        com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
        try {
            return reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Older platform versions need this surface type for a camera preview; later versions
            // ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Both are set to null on each resume; initCamera passes them to a new
        // CaptureActivityHandler.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off, and initBeepSound then creates no
        // player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Stopping and nulling the capture handler lets the next initCamera build a new one;
            // closing the driver releases the camera while the activity is paused.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // The inactivity timer is shut down and the beep player released before super.onDestroy.
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Handler scan result
     *
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Each decoded frame resets the inactivity timer before the result is announced with a
        // beep and a vibration.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        handleResult(resultString, barcode);
    }

    /**
     * Dispatches on what: 1 is a rejected code, 2 an activity link and 3 a goods id. Empty
     * payloads in 2 and 3 fall back to the same toast and preview restart as 1.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShortToast(QrCodeScanActivity.this, getString(R.string.toast_07));
                    // restart_preview is sent to the capture handler so that scanning resumes
                    // after the toast.
                    handler.sendEmptyMessage(R.id.restart_preview);
                    break;
                case 2:
                    String activityUrl = (String) msg.obj;
                    if (!TextUtils.isEmpty(activityUrl)) {
                        // The link opens in WebActivity with a marker parameter added: p?id=5
                        // becomes p?id=5&hbg=true.
                        activityUrl = activityUrl + "&hbg=true";
                        Intent intent = new Intent(QrCodeScanActivity.this, WebActivity.class);
                        LogUtil.d("activityUrl: " + activityUrl);
                        intent.putExtra("title", getString(R.string.activity));
                        intent.putExtra("link", activityUrl);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortToast(QrCodeScanActivity.this, getString(R.string.toast_07));
                        handler.sendEmptyMessage(R.id.restart_preview);
                    }
                    break;
                case 3:
                    String goodId = (String) msg.obj;
                    if (!TextUtils.isEmpty(goodId)) {
                        // The goods detail screen starts from whichever activity ActivityStack
                        // reports on top; the id string is parsed to a long for the goodid extra.
                        Intent intent = new Intent(ActivityStack.getInstance().getTopActivity(), GoodDetailActivity.class);
                        intent.putExtra("goodid", Long.parseLong(goodId));
                        ActivityStack.getInstance().getTopActivity().startActivity(intent);
                    } else {
                        ToastUtil.showShortToast(QrCodeScanActivity.this, getString(R.string.toast_07));
                        handler.sendEmptyMessage(R.id.restart_preview);
                    }
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    private Handler decodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog shown in onActivityResult is dismissed for every message.
            progressDialog.dismiss();
            switch (msg.what) {
                case 300:
                    // A successful gallery result takes the same handleResult path as a camera
                    // scan, together with the decoded bitmap.
                    handleResult((String) msg.obj, scanBitmap);
                    break;
                case 303:
                    Toast.makeText(QrCodeScanActivity.this, (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void handleResult(String resultStr, Bitmap bitmap) {
        // Empty text counts as a failed scan and restarts the preview through the capture handler.
        if (TextUtils.isEmpty(resultStr)) {
            Toast.makeText(QrCodeScanActivity.this,
                    "Scan failed!", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(R.id.restart_preview);
        } else {
            LogUtil.d("resultStr: " + resultStr);
            // Non-empty text goes to resultHandler through HandlerUtils, and resultHandler then
            // acts on the what code of the message.
            HandlerUtils.sendMessage(resultHandler, resultStr);
        }

    }

    /**
     * Splits a query string into a map: "a=1&b=2&c" gives {a=1, b=2}. Pairs without exactly one
     * '=', such as "c" or "x=1=2", are dropped, and a repeated key keeps its last value; empty
     * input returns an empty map.
     */
    public Map<String, String> getUrlParams(String param) {
        Map<String, String> map = new HashMap<String, String>(0);
        if (TextUtils.isEmpty(param)) {
            return map;
        }
        String[] params = param.split("&");
        for (int i = 0; i < params.length; i++) {
            String[] p = params[i].split("=");
            if (p.length == 2) {
                map.put(p[0], p[1]);
            }
        }
        return map;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If the driver cannot be opened, the method returns without creating a handler, so no
            // decoding starts.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The capture handler is created at most once per camera session; onPause nulls it so the
        // next session gets a fresh one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps the camera from being initialized twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for surfaceCreated instead of opening the camera
        // on a destroyed surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // The player is built at most once per activity and only while beeping is allowed; a later
        // resume with beeping allowed creates it if it was skipped earlier.
        if (playBeep && beepPlayer == null) {
            // The volume keys on this screen then control the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // The beep plays at 10 percent volume on both channels.
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // If loading the sound fails the player is dropped, so playBeepAndVibrate skips
                // the beep.
                beepPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds after a successful scan.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding lets the same prepared player be started again for the next scan.
            mediaPlayer.seekTo(0);
        }
    };

}
