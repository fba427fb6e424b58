/*
 * Wraps one lazily created Gson for conversions to and from objects and List<Map>. Its org.json
 * helpers return null for malformed input after printing the stack trace. jsonDoubleValues turns a
 * server reply into three chart series from the "data" array: each element's iPmValue rounded to
 * two places is the left series, the day of its date is X, and the percent change from the
 * previous element is the right series. div and divScale do the BigDecimal rounding for that
 * change.
 */
package com.garratia.ibu.common.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类
 */

public class JsonUtils {
	/**
	 * Created on the first getGson call and reused by every static helper afterwards.
	 */
	private static Gson gson = null;

	public JsonUtils jsonUtiles;
	public Activity con;

	/**
	 * @param context
	 */
	public JsonUtils(Activity context) {
		super();
		this.con = context;
	}

	// =================================== Gson
	// Method===========================================

	public static String objectToJson(Object o) {
		return getGson().toJson(o);
	}

	/**
	 * Return bean from Json
	 * 
	 * @param json
	 * @return
	 */
	public static Object jsonToObject(String json, Class c) {
		return getGson().fromJson(json, c);
	}

	// =================================== Json Method===========================================
	public static JSONArray getArray(String json) {
		JSONArray array = null;

		try {
			array = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	public static JSONObject getObject(String json) {
		JSONObject object = null;

		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	public static String listMapToJson(List<Map> list) {
		// The anonymous TypeToken subclass keeps the generic List<Map> type so Gson knows what to
		// build or write.
		Type type = new TypeToken<List<Map>>() {
		}.getType();
		return getGson().toJson(list, type);
	}

	public static List<Map> jsonToListMap(String json) {
		Type type = new TypeToken<List<Map>>() {
		}.getType();
		return getGson().fromJson(json, type);
	}

	/**
	 * Return gson
	 * 
	 * @return
	 */
	private static Gson getGson() {
		if (gson == null)
			gson = new Gson();
		return gson;
	}

	/**
	 * 
	 * 获取到Xdouble数组，YLeftdouble数组，YRightdouble数组
	 * 
	 * @param json
	 * 
	 * @return
	 */

	public List<double[]> jsonDoubleValues(String json) {
		List<double[]> doubleValues = new ArrayList<double[]>();

		try {
			JSONObject object = new JSONObject(json);
			String doubleData = object.getString("data");

			// An empty data array makes the method return null rather than an empty list.
			if ("[]".equals(doubleData)) {
				doubleValues = null;
			} else {
				JSONArray arrayList = new JSONArray(doubleData);
				// Element 0 only seeds the baseline, so each series has one entry fewer than the
				// array.
				int size = arrayList.length() - 1;

				double[] Xdouble = new double[size];
				double[] YLeftdouble = new double[size];
				double[] YRightdouble = new double[size];

				JSONObject jsonInfoFirst = (JSONObject) arrayList.opt(0);
				double YAxesValueFirst = getDataValue(jsonInfoFirst.getString("iPmValue"));

				for (int i = 0, ilength = size, j = 1; i < ilength; i++, j++) {

					JSONObject jsonInfo = (JSONObject) arrayList.opt(j);

					String iPmvalue = jsonInfo.getString("iPmValue");

					double YleftAxesValue = getDataValue(iPmvalue);
					// Change relative to the previous element: previous 2.00 and current 2.50 give
					// 0.50/2.00 = 0.250, then divScale by 0.01 gives 25.0. A zero baseline gives
					// 0.
					double YrightAxesValue = YAxesValueFirst == 0 ? 0 : div(YleftAxesValue, YAxesValueFirst, 3);

					// The current value becomes the baseline for the next element.
					YAxesValueFirst = getDataValue(iPmvalue);

					YLeftdouble[i] = YleftAxesValue;
					double XaxesValue = getDateTime(jsonInfo.getString("dMpTypeValue"));
					Xdouble[i] = XaxesValue;

					YrightAxesValue = divScale(YrightAxesValue, 0.01, 1);
					YRightdouble[i] = YrightAxesValue;
				}

				for (int i = 0, ilength = size; i < ilength; i++) {
					System.out.println("YRightdouble" + i + "----" + YRightdouble[i]);
				}
				doubleValues.add(Xdouble);
				doubleValues.add(YLeftdouble);
				doubleValues.add(YRightdouble);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return doubleValues;
	}

	/**
	 * 
	 * 计算(v1 - v2) / v2，保留scale位小数
	 * 
	 * @param v1
	 * 
	 * @param v2
	 * 
	 * @param scale
	 * 
	 * @return
	 */

	public static double div(double v1, double v2, int scale) {

		if (scale < 0) {

			throw new IllegalArgumentException("The scale must be a positive integer or zero");

		}

		// The difference is rounded half-up to two places, then divided by v2 at scale places; a
		// zero v2 makes BigDecimal.divide throw ArithmeticException.
		double temp = v1 - v2;

		BigDecimal b1 = new BigDecimal(Double.toString(v1));

		BigDecimal b2 = new BigDecimal(Double.toString(v2));

		BigDecimal b3 = new BigDecimal(temp).setScale(2, BigDecimal.ROUND_HALF_UP);

		double res = b3.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

		System.out.println("res---------" + res);

		return res;

	}

	/**
	 * 
	 * 除法，保留scale位小数
	 * 
	 * @param v1
	 * 
	 * @param v2
	 * 
	 * @param scale
	 * 
	 * @return
	 */

	public static double divScale(double v1, double v2, int scale) {

		if (scale < 0) {

			throw new IllegalArgumentException("The scale must be a positive integer or zero");

		}

		// Going through Double.toString keeps the decimal form, so 0.25 / 0.01 at scale 1 gives
		// exactly 25.0.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));

		BigDecimal b2 = new BigDecimal(Double.toString(v2));

		double res = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

		System.out.println("res  %%---------" + res);

		return res;

	}

	private static double getDataValue(String data) {
		// Throws NumberFormatException for non-numeric text, and jsonDoubleValues does not catch
		// it.
		double result = Double.parseDouble(data);

		// 四舍五入,保留结果中小数点后两位
		BigDecimal bd1 = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP);
		result = bd1.doubleValue();
		System.out.println("data value--------" + result);
		return result;
	}

	// 获取到日期的值
	private static double getDateTime(String date) {

		// Expects a string starting yyyy-MM-dd. Characters 5 to 9 are "MM-dd", and only the day
		// after the dash is returned, e.g. "...-03-07" gives 7.0.
		String dateTime = date.substring(5, 10);
		String[] dateTimeValues = dateTime.split("-");

		double result = Double.parseDouble(dateTimeValues[1]);

		System.out.println("date time----" + result);

		return result;

	}

}
