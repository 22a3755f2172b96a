/*
 * Shows one image, whose URL comes in through newInstance, in a zoomable PhotoView sized to the
 * screen width. A progress bar stays until the load succeeds, fails or is cancelled, and a tap on
 * the photo finishes the host activity. onDestroy lets go of the drawable held by the view.
 */
package com.ixtetia.international.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixtetia.international.R;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.common.ImageLoaderUtil;

import org.xutils.common.Callback;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图查看
 */
public class ImageDetailFragment extends BaseNetFragment {

    private String imageUrl;

    private ProgressBar loadingBar;
    private PhotoView photoView;

    private PhotoViewAttacher photoAttacher;

    /**
     * The URL goes into the arguments bundle under "url" because Android keeps arguments when it
     * re-creates a fragment; onCreate reads it back from there.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments imageUrl stays null, and that null is what the loader is given.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        photoView = (PhotoView) v.findViewById(R.id.image);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, used both as the view's width and as the base for its size
        // limits.
        int width = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams lp = photoView.getLayoutParams();
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        photoView.setLayoutParams(lp);

        photoView.setMaxWidth(width);
        // The height limit is five screen widths, e.g. 1080 wide allows up to 5400 tall, which
        // leaves room for long images.
        photoView.setMaxHeight(width * 5);
        photoAttacher = new PhotoViewAttacher(photoView);
        photoAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 使用PhotoView的时候，如果想设置点击退出,或者点击或者长按事件的监听器,请使用下面的代码设置
        photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
        {
            @Override
            public void onPhotoTap(View view, float x, float y)
            {
                // A tap closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        loadingBar = (ProgressBar) v.findViewById(R.id.loading);
        ImageLoaderUtil.loadImageWithCallback(photoView, imageUrl, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                loadingBar.setVisibility(View.GONE);
                // update() makes the attacher recompute its zoom and position for the size of the
                // image that has just arrived.
                photoAttacher.update();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error or cancel only the bar is hidden; nothing else is shown in the image's
                // place.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingBar.setVisibility(View.GONE);

            }

            @Override
            public void onFinished() {

            }
        });

        return v;
    }


    @Override
    public void onDestroy() {
        // The drawable's callback is cleared and both image and background are set to null, so the
        // view stops holding the drawable after the fragment is destroyed.
        if (photoView != null) {
            Drawable drawable = photoView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            photoView.setImageDrawable(null);
            photoView.setBackgroundDrawable(null);
        }
        super.onDestroy();
    }
}
