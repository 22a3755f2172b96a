/*
 * Shows one image full screen with pinch zoom. The image comes from a local file path in the
 * "respath" extra or, when that is empty, from the "url" extra; with neither, the screen closes at
 * once. A local file is decoded and shown immediately. A URL is loaded through ImageLoaderUtil
 * with a spinner that is hidden when loading succeeds, fails or is cancelled. Tapping the photo
 * closes the screen.
 */
package com.ixtetia.international.ui.act;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixtetia.international.R;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ImageLoaderUtil;

import org.xutils.common.Callback;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 单张图片预览
 */
public class SingleImagePreviewActivity extends AppBaseActivity {
	private PhotoView photoView;
	private PhotoViewAttacher photoViewAttacher;
	private ProgressBar progressBar;
	private String url,resPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_image_preview);

		setActTitle(getString(R.string.picture_preview));

		resPath = getIntent().getStringExtra("respath");
		if (TextUtils.isEmpty(resPath)) {
			url = getIntent().getStringExtra("url");
			if (TextUtils.isEmpty(url)) {
				finish();
				return;
			}
		}

		photoView = (PhotoView) findViewById(R.id.image);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The view is sized to the screen width and may grow to five times that in height; on a
		// 1080-pixel-wide screen the height limit is 5400.
		int width = wm.getDefaultDisplay().getWidth();

		ViewGroup.LayoutParams lp = photoView.getLayoutParams();
		lp.width = width;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		photoView.setLayoutParams(lp);

		photoView.setMaxWidth(width);
		photoView.setMaxHeight(width * 5);

		// The attacher adds zoom and tap handling on top of the view.
		photoViewAttacher = new PhotoViewAttacher(photoView);
		photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 点击图片关闭预览
		photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.loading);
		if (!TextUtils.isEmpty(resPath)) {
			// A local file is decoded in one step inside onCreate, so the spinner is hidden right
			// away.
			Bitmap bitmap = BitmapFactory.decodeFile(resPath);
			photoView.setImageBitmap(bitmap);
			progressBar.setVisibility(View.GONE);
		} else {
			ImageLoaderUtil.loadImageWithCallback(photoView, url, new Callback.CommonCallback<Drawable>() {

				@Override
				public void onSuccess(Drawable result) {
					progressBar.setVisibility(View.GONE);
					// The attacher recomputes its layout for the newly loaded drawable.
					photoViewAttacher.update();
				}

				@Override
				public void onError(Throwable ex,boolean isOnCallback) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	@Override
	public void onDestroy() {
		if (photoView != null) {
			// Release the drawable so the view is not leaked
			Drawable drawable = photoView.getDrawable();
			if(drawable != null) {
				drawable.setCallback(null);
			}
			photoView.setImageDrawable(null);
			photoView.setBackgroundDrawable(null);
		}
		super.onDestroy();
	}
}
