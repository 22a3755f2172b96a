/*
 * Loads images into ImageView widgets through the xUtils image loader, completing relative paths
 * with ApiUrls.baseUrl. All three methods build the same options: default_img on failure, GIFs
 * kept, and the container's own scale type for placeholder and image. loadImage alone also crops
 * to a circle, and loadImageWithCallback forwards the caller's callback.
 */
package com.ixtetia.international.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixtetia.international.R;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLoaderUtil {

    /**
     *
     * @param container 容器View
     * @param uri 相对地址 or 网络图片地址
     */
    public static <T extends View> void loadImage(ImageView container, String uri){
        // container must be non-null, since its scale type is read before anything else.
        ImageOptions imageOptions=new ImageOptions.Builder().setFailureDrawableId(R.mipmap.default_img)
                .setPlaceholderScaleType(container.getScaleType()).setIgnoreGif(false).setCircular(true).setImageScaleType(container.getScaleType()).build();
        if(!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")){
            uri = ApiUrls.baseUrl + uri;
        }
        x.image().bind(container,uri,imageOptions);
    }
    public static <T extends View> void loadImageNoCircle(ImageView container, String uri){
        ImageOptions imageOptions=new ImageOptions.Builder().setFailureDrawableId(R.mipmap.default_img)
                .setPlaceholderScaleType(container.getScaleType()).setIgnoreGif(false).setImageScaleType(container.getScaleType()).build();
        if(!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")){
            uri = ApiUrls.baseUrl + uri;
        }
        x.image().bind(container,uri,imageOptions);
    }
    public static <T extends View> void loadImageWithCallback(ImageView container,String uri,Callback.CommonCallback callback){
        ImageOptions imageOptions=new ImageOptions.Builder().setFailureDrawableId(R.mipmap.default_img)
                .setPlaceholderScaleType(container.getScaleType()).setIgnoreGif(false).setImageScaleType(container.getScaleType()).build();
        if(!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")){
            uri = ApiUrls.baseUrl + uri;
        }
        x.image().bind(container,uri,imageOptions,callback);
    }

}
