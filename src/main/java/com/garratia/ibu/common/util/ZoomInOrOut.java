/*
 * Decodes an image file at about the target size, then center-crops and scales it to exactly that
 * size. decodeFile picks a sample size from the image bounds, so that the side that limits the
 * crop stays at least as large as the target. createScaledBitmap takes the centered region with
 * the target's aspect ratio and draws it into a new dstWidth×dstHeight bitmap.
 */
package com.garratia.ibu.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片缩放：先按采样率解码，再裁剪缩放到目标尺寸
 */
public class ZoomInOrOut {

	/**
	 * CROP：保持比例并居中裁掉多出的部分，填满目标尺寸
	 */
	public enum ScalingLogic {
		CROP
	}

	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels with that sample size.
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight);
		Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		// The filter flag smooths the image while the cropped region is scaled into the target.
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		if (srcWidth <= 0 || srcHeight <= 0) {
			// Non-positive sizes mean the bounds pass failed, so no subsampling is requested.
			// dstWidth and dstHeight must be positive.
			return 1;
		}
		final float srcAspect = (float) srcWidth / (float) srcHeight;
		final float dstAspect = (float) dstWidth / (float) dstHeight;
		// The sample size follows the side that will not be cropped. For 4000×3000 to 400×400,
		// aspect 1.33 > 1, so the size is 3000/400 = 7.
		int size = srcAspect > dstAspect ? srcHeight / dstHeight : srcWidth / dstWidth;
		return Math.max(1, size);
	}

	private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		final float srcAspect = (float) srcWidth / (float) srcHeight;
		final float dstAspect = (float) dstWidth / (float) dstHeight;
		if (srcAspect > dstAspect) {
			// A wider source keeps its full height and a centered width of srcHeight×dstAspect;
			// 800×600 to 200×200 gives Rect(100, 0, 700, 600).
			final int srcRectWidth = (int) (srcHeight * dstAspect);
			final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
			return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
		} else {
			// A taller or equally shaped source keeps its full width and a centered band of height
			// srcWidth/dstAspect.
			final int srcRectHeight = (int) (srcWidth / dstAspect);
			final int scrRectTop = (srcHeight - srcRectHeight) / 2;
			return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
		}
	}
}
