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

/**
 * Slider without description that shows a loading bar until its image is loaded
 */
public class BannerSliderView extends BaseSliderView{

    ImageView imageView;

    /**
     * Hidden only by the load callbacks. The file and resource branches leave it as inflated.
     */
    private ProgressBar progressBar;

    public BannerSliderView(Context context) {
        super(context);
        Bundle bundle = new Bundle();
        a(bundle);
    }

    /**
     * Inflates the slider layout, which includes @+id/daimajia_slider_image
     */
    @Override
    public View f() {
        View v = LayoutInflater.from(e()).inflate(R.layout.my_render_type_default_no_desc,null);
        imageView = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        // Must be assigned before a(v, imageView), whose load callbacks hide it.
        progressBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        a(v,imageView);
        return v;
    }

    @Override
    protected void a(View v, final ImageView targetImageView) {
        final BaseSliderView sliderView = this;
        // Clicks are wired before the null check, so they work even without an image view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(e!=null){
                    e.a(sliderView);
                }
            }
        });

        if(targetImageView==null)
            return;
        // FIT_XY stretches the image to the view without keeping the aspect ratio.
        targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if(f!=null){
            f.c(this);
        }

        if(b_3!=null){
            ImageLoaderUtil.loadImageWithCallback(targetImageView, a(),
                    new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable result) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            progressBar.setVisibility(View.GONE);
                            if (f != null) {
                                f.a(false, sliderView);
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }else if(c!=null){
            // Decodes the file synchronously on the calling thread.
            targetImageView.setImageBitmap(BitmapFactory.decodeFile(c.getPath()));
        }else if(d!=0){
            targetImageView.setImageResource(d);
        }
    }

    /**
     * Detaches the drawable's callback so it no longer refers to this view, then clears the image
     * and background.
     */
    public void clearImage() {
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
     * Null until f() has inflated the layout.
     */
    public ImageView getImageView() {
        return imageView;
    }

}
