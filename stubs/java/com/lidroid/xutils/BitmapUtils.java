// Stands in for xUtils 2's com.lidroid.xutils.BitmapUtils: hands image loading on to Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
    private final Context context;
    private int loadingImage;
    private int failedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
    }

    public <T extends View> void display(final T container, String uri) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(context));
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
                .showImageOnFail(failedImage).showImageForEmptyUri(failedImage)
                .cacheInMemory(true).cacheOnDisk(true).build();
        if (container instanceof ImageView) {
            loader.displayImage(uri != null && uri.startsWith("/") ? "file://" + uri : uri, (ImageView) container, options);
        } else {
            // A view that is not an ImageView only gets the bitmap as its background once it has
            // loaded; the loading and failed images are never put on it here, whereas xUtils sets
            // those as the background too.
            loader.loadImage(uri, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
                }
            });
        }
    }
}
