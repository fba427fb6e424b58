/*
 * Fades an image in over 500 ms the first time a given uri finishes loading into an ImageView;
 * later loads of the same uri appear without the animation.
 */
package com.garratia.ibu.common.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片首次显示时淡入，之后再显示同一地址的图片不再动画
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Shared by every instance for the life of the process, so once a uri has faded in it never
	 * fades again anywhere.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Failed loads and targets that are not ImageViews are neither animated nor recorded.
		if (loadedImage != null && view instanceof ImageView) {
			if (!displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
