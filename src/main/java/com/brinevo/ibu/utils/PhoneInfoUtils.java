/*
 * Reads this app's own package information to report its version name.
 */
package com.brinevo.ibu.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 手机及应用信息
 */
public class PhoneInfoUtils {
	/**
	 * 当前应用的版本名，取不到时为 ""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Only a missing package is caught, and the empty string then signals failure.
			return "";
		}
	}
}
