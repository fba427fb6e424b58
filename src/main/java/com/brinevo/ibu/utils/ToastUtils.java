/*
 * Shows a toast at once. duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.brinevo.ibu.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示
 */
public class ToastUtils {
	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
