/*
 * Turns chart series into JSON array text, one object per series with name, value and color. value
 * is a single number in packageData and a number array in packageDoubleData; axis labels become a
 * plain string array.
 */
package com.garratia.ibu.common.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garratia.ibu.model.ChartData;

/**
 * 把图表数据拼成JSON文本，供assets中的图表页面通过getData()/getLabels()读取
 */
public class ChartDataUtils {

	/**
	 * 饼图/单值：[{"name":..,"value":..,"color":..},...]
	 */
	public static String packageData(List<ChartData> charts) {
		JSONArray array = new JSONArray();
		try {
			// charts must not be null; an empty list yields "[]".
			for (ChartData chart : charts) {
				JSONObject jo = new JSONObject();
				jo.put("name", chart.getName());
				jo.put("value", chart.getValue());
				jo.put("color", chart.getColor());
				array.put(jo);
			}
		} catch (JSONException e) {
			// On a JSONException the objects added before it are kept, and the partial array is
			// still returned.
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * 多值（每月一个值）：[{"name":..,"value":[..],"color":..},...]
	 */
	public static String packageDoubleData(List<ChartData> charts) {
		JSONArray array = new JSONArray();
		try {
			for (ChartData chart : charts) {
				JSONObject jo = new JSONObject();
				jo.put("name", chart.getName());
				JSONArray values = new JSONArray();
				// A series with null values gets an empty value array rather than being dropped.
				if (chart.getValues() != null) {
					for (double v : chart.getValues()) {
						values.put(v);
					}
				}
				jo.put("value", values);
				jo.put("color", chart.getColor());
				array.put(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * 横轴标签：["..",".."]
	 */
	public static String packageDataLabels(String[] labels) {
		JSONArray array = new JSONArray();
		// A null labels array gives "[]".
		if (labels != null) {
			for (String label : labels) {
				array.put(label);
			}
		}
		return array.toString();
	}
}
