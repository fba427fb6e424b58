/*
 * Static helpers that build an explicit Intent for a target Activity class, attach zero, one or
 * two string extras, and start it from the given Context.
 */
package com.brinevo.ibu.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 启动页面。jump1 用于广播接收器等非 Activity 的 Context，会加 FLAG_ACTIVITY_NEW_TASK。
 */
public class ActivityStartUtils {
	public static void jump(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void jump(Context context, Class<?> cls, String key, String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	public static void jump1(Context context, Class<?> cls, String key, String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		// Starting an Activity from a Context that is not an Activity throws at runtime unless
		// this flag is set.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void jump1(Context context, Class<?> cls, String key, String value, String key2, String value2) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		// If key2 equals key, the second value replaces the first.
		intent.putExtra(key2, value2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
