/*
 * Shows one slider page for the image-slider library. getView inflates a layout that holds an
 * image view and a progress bar, and bindEventAndShow wires the click listener and fills the
 * image. The image comes from the URL, file or resource recorded through the overridden image(...)
 * setters, preferred in that order. The bar is hidden once a file or resource image is set or the
 * URL load reports back. imageView and progressBar stay null until getView runs.
 */
package com.ixtetia.international.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.ixtetia.international.R;
import com.ixtetia.international.common.ImageLoaderUtil;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Slider without description that shows a loading bar until its image is loaded
 */
public class BannerSliderView extends BaseSliderView{

    /**
     * Replaced on every getView call, so clearImage and getImageView act on the page inflated most
     * recently.
     */
    ImageView imageView;

    /**
     * Hidden by the load callbacks, or once a file or resource image is set.
     */
    private ProgressBar progressBar;

    // The library keeps the file, resource and load listener private, so the slider keeps its own copies
    private File file;
    private int res;
    private ImageLoadListener loadListener;

    public BannerSliderView(Context context) {
        super(context);
        Bundle bundle = new Bundle();
        bundle(bundle);
    }

    /**
     * Inflates the slider layout, which includes @+id/daimajia_slider_image
     */
    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.my_render_type_default_no_desc,null);
        imageView = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        // Must be assigned before bindEventAndShow(v, imageView), whose load callbacks hide it.
        progressBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        bindEventAndShow(v,imageView);
        return v;
    }

    @Override
    protected void bindEventAndShow(View v, final ImageView targetImageView) {
        // Captured so the click listener and the load callbacks report this slider rather than the
        // anonymous inner object.
        final BaseSliderView sliderView = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSliderClickListener!=null){
                    mOnSliderClickListener.onSliderClick(sliderView);
                }
            }
        });

        // Without an image view only the click listener is set, and the load listener's onStart is
        // not called.
        if(targetImageView==null)
            return;
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // onStart fires before a source is chosen, so it is called even when no URL, file or
        // resource has been set.
        if(loadListener!=null){
            loadListener.onStart(this);
        }

        if(getUrl()!=null){
            ImageLoaderUtil.loadImageWithCallback(targetImageView, getUrl(),
                    new Callback.CommonCallback<Drawable>() {
                        // A successful URL load only hides the bar; onEnd reaches the load
                        // listener only from onError, with false.
                        @Override
                        public void onSuccess(Drawable result) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            progressBar.setVisibility(View.GONE);
                            if (loadListener != null) {
                                loadListener.onEnd(false, sliderView);
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }else if(file!=null){
            // BitmapFactory.decodeFile reads and decodes on the calling thread and returns null
            // for a file it cannot decode, which leaves the view empty.
            targetImageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            progressBar.setVisibility(View.GONE);
        }else if(res!=0){
            targetImageView.setImageResource(res);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseSliderView image(File file) {
        this.file = file;
        return super.image(file);
    }

    @Override
    public BaseSliderView image(int res) {
        this.res = res;
        return super.image(res);
    }

    @Override
    public void setOnImageLoadListener(ImageLoadListener l) {
        loadListener = l;
        super.setOnImageLoadListener(l);
    }

    public void clearImage() {
        // Does nothing before getView. Afterwards it clears the drawable's callback so the
        // drawable no longer points back to the view, then removes both the image and the
        // background.
        if (imageView != null) {
            Drawable d = imageView.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }
    }

    /**
     * Null until getView() has inflated the layout.
     */
    public ImageView getImageView() {
        return imageView;
    }

}
