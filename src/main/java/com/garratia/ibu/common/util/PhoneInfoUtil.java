/*
 * Returns a device identifier that is cached in a static field after the first call. It is the
 * telephony device ID, or a random UUID saved to preferences when that is null. Saving the UUID
 * keeps the fallback the same across restarts.
 */
package com.garratia.ibu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class PhoneInfoUtil {

	/** IMEI */
	public static String imei;

	public static String getIMEI(Context context) {

		if (imei == null) {
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telMgr.getDeviceId();
		}

		// 取不到IMEI时用保存的UUID代替
		if (imei == null) {
			SharedPreferences share = context.getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);
			String imeiUUID = share.getString("imei_UUID", null);
			if (imeiUUID == null) {
				SharedPreferences.Editor edit = share.edit();
				imeiUUID = UUID.randomUUID().toString();
				edit.putString("imei_UUID", imeiUUID);
				edit.commit();
			}
			imei = imeiUUID;
		}

		return imei;
	}

}
