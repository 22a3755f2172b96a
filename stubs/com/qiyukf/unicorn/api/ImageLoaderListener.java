/*
 * Stand-in for the Qiyu customer-service SDK, which no registry serves: told when an image that
 * UnicornImageLoader.loadImage was asked for has loaded or failed.
 */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {

    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
