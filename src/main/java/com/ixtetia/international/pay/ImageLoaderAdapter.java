/*
 * Lets the Unicorn customer-service SDK load images through the app's shared ImageLoader
 * singleton, which InternationalApp initializes before Unicorn. Both methods cache decoded bitmaps
 * in memory only, never on disk. They decode as RGB_565, which uses 2 bytes per pixel instead of 4
 * and has no alpha.
 */
package com.ixtetia.international.pay;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 给七鱼 提供的ImageLoader。
 */

public class ImageLoaderAdapter implements UnicornImageLoader {

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The synchronous path only serves images that are already cached. It checks the memory
        // cache and the disk cache for the uri, and on a miss it returns null instead of fetching,
        // so a call never waits on the network.
        boolean isCache = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).size() > 0
                || DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache()) != null;
        if (isCache) {
            //从本地缓存获取Bitmap
            return ImageLoader.getInstance().loadImageSync(uri, new ImageSize(width, height), options);
        }
        return null;
    }


    @Override
    public void  loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Asynchronous load; results arrive on the loader's callbacks and are forwarded to
        // listener, which may be null.
        ImageLoader.getInstance().loadImage(uri, new ImageSize(width, height), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                super.onLoadingComplete(s, view, bitmap);
                if (listener != null) {
                    //加载完成
                    listener.onLoadComplete(bitmap);
                }

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only the cause inside FailReason is passed on; the failure type is not
                // forwarded.
                super.onLoadingFailed(imageUri, view, failReason);
                if (listener != null) {
                    //加载失败
                    listener.onLoadFailed(failReason.getCause());
                }
            }
        });
    }
}
