/*
 * Network-state checks built on the active NetworkInfo, a dp-to-pixel conversion, and a
 * great-circle distance between two coordinates.
 */
package com.garratia.ibu.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与尺寸相关的通用方法
 */
public class CommonUtils {

	/**
	 * 当前是否为WAP接入点（cmwap、uniwap、3gwap、ctwap）
	 */
	public static boolean IsWapNet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only a mobile connection can count as WAP; having no active network means false.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		String extra = info.getExtraInfo();
		// The extra info, which holds the access point name, is lower-cased first, so CMWAP and
		// ctwap both match.
		return extra != null && extra.toLowerCase().contains("wap");
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 两个经纬度之间的距离（米），球面公式
	 */
	public static double GetLongDistance(double lon1, double lat1, double lon2, double lat2) {
		// Earth radius in meters, so the result is in meters. Longitude comes before latitude in
		// the arguments.
		double r = 6370693.5;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		// Haversine form with a and b as the latitude and longitude differences in radians. Two
		// points one degree of latitude apart give about 0.017453 × 6370693.5 ≈ 111,190 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * r;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
