package com.brinevo.ibu.utils;

import android.content.Context;
import android.util.SparseArray;

import com.garratia.ibu.R;
import com.lidroid.xutils.BitmapUtils;

/**
 * Shared image loaders. getBitmapUtils shows the default head while loading and on failure;
 * getBitmapUtils2 keeps one loader per type with no placeholder, so the view keeps its picture
 * until the new one arrives.
 */
public class AccessBitmap {
	private static BitmapUtils bitmapUtils;
	private static SparseArray<BitmapUtils> typed = new SparseArray<BitmapUtils>();

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		}
		return bitmapUtils;
	}

	public static synchronized BitmapUtils getBitmapUtils2(Context context, int type) {
		BitmapUtils utils = typed.get(type);
		if (utils == null) {
			utils = new BitmapUtils(context.getApplicationContext());
			typed.put(type, utils);
		}
		return utils;
	}
}
