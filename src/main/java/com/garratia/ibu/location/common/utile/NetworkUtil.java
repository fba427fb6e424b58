/*
 * Reports whether the device has a network connection, by asking the platform connectivity service
 * for its active network.
 */
package com.garratia.ibu.location.common.utile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public boolean isOnNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, just like a network that exists
		// but is not connected.
		return info != null && info.isConnected();
	}
}
