/*
 * Sends two kinds of location-stamped records to the server: addLog posts a daily report whose
 * JSON comes from getData, and addAttendance posts a clock-in whose place text is escaped by
 * escapeValue. Each builds a form-style body username=...&data={json} on the calling thread, then
 * starts a new thread that posts it through NetUtil.HttpPost and discards the reply. Callers get
 * no result or error back.
 */
package com.brinevo.ibu.login_Register;

import android.content.Context;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;

public class OtherDoSomethings {

	private static String addrres;
	private static String addrStr;
	private static LocationClient mLocationClient;

	/**
	 * 行政日志
	 * */
	public static void addLog(final Context context, final String username,
			final double jd, final double wd, final String time,final String address) {
		
			String map = "username=" + com.garratia.ibu.common.data.Config.USERNAME+"";
			map += "&data=" + getData(jd,wd,time,address);
			
			Log.e("test", "========map=======" + map);
			
			// The anonymous Thread can capture only final locals, and map was reassigned above, so
			// a final copy is made.
			final String finalMap = map;
			
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						
						NetUtil.HttpPost(Config.GET_ADD_DAYREPORT_URL,
								finalMap, 10086);

					} catch (Exception e1) {
						// Failures are only printed; the caller has already returned and is never
						// told.
						e1.printStackTrace();
					}

				}
			};
			thread.start();
			
		
	}

	
	/**
	 * 
	 * 上下班打卡(经度、纬度、详细地点)
	 * */
	public static void addAttendance(final Context context, final String username,
			final double jd, final double wd,String addres) {
		
		String maps = "username=" + username;
		// Example: username u1, addres a"b, jd 116.4, wd 39.9 give
		// username=u1&data={"locationInfo":"a\"b","longitude":"116.4","dimensions":"39.9"}.
		maps += "&data={\"locationInfo\":\"" + escapeValue(addres) + "\","
				+ "\"longitude\":\"" + jd + "\"," + "\"dimensions\":\"" + wd + "\"}";

		final String finalMap = maps;
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					NetUtil.HttpPost(Config.ADD_ATTENDANCE_URL,
							finalMap, 1002);

					Log.i("aa", "aa");

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

		};
		thread.start();
	}
	
	

	/**
	 * Escapes a value for a JSON string; the form body itself is sent unencoded.
	 * */
	private static String escapeValue(String s) {
		// A null input becomes the text null. Backslashes are doubled before quotes are escaped,
		// so a"b\ becomes a\"b\\; the other order would also double the backslash added for the
		// quote.
		return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * 发布日志的json数据
	 * */
	private static String getData(double jd,double wd,String time,String addres) {

		// Every value, including the coordinates, is written as a quoted string. The time fills
		// both dates and the location date, while id, customer, type, title and content are sent
		// empty.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":" + "\"" + "" + "\",");
		sb.append("\"customerId\":" + "\"" + "" + "\",");
		sb.append("\"reportDailyCtype\":" + "\"" + ""
				+ "\",");
		sb.append("\"reportTitle\":" + "\"" + "" + "\",");
		sb.append("\"strStartDate\":" + "\"" + time
				+ "\",");
		sb.append("\"strEndDate\":" + "\"" + time + "\",");
		sb.append("\"openflag\":" + "\"" + "1" + "\",");
		sb.append("\"level\":" + "\"" + "0" + "\",");
		sb.append("\"reportContent\":" + "\"" + ""
				+ "\",");
		sb.append("\"first\":" + "\"" + "1" + "\",");
		sb.append("\"longitude\":" + "\"" + jd + "\",");
		sb.append("\"dimensions\":" + "\"" + wd + "\",");
		sb.append("\"locationinfo\":" + "\"" + addres + "\",");
		// The last key has no trailing comma, which keeps the object valid JSON.
		sb.append("\"locationdate\":" + "\"" + time + "\"");
		sb.append("}");

		return sb.toString();
	}

}
