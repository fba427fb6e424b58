/*
 * Small stateless helpers: escaping text for a JSON string literal, removing whitespace, comparing
 * date strings by day, month or Monday-based week, and rounding a bitmap's corners. The three
 * compare methods share parse, which yields null on bad input, and sign, which turns compareTo
 * into -1, 0 or 1.
 */
package com.garratia.ibu.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 字符串、日期比较与图片处理的小工具
 */
public class MyTools {

	/**
	 * 转义后可直接放入JSON字符串的双引号之间
	 */
	public static String stringtoJson(String s) {
		StringBuilder sb = new StringBuilder();
		// s must not be null. Only the eight characters below are escaped; every other character
		// is copied unchanged.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '/':
				sb.append("\\/");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 去掉空格、制表符和回车换行
	 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		// \s* also matches empty runs, and replacing those with "" changes nothing. The net effect
		// removes every Java \s character (space, tab, newline, carriage return, form feed,
		// vertical tab), so "a b\n" becomes "ab".
		return Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("");
	}

	/**
	 * 比较两个日期(yyyy-MM-dd)：前者早返回-1，相同返回0，前者晚返回1
	 */
	public static int dayCompare(String date1, String date2) {
		Date d1 = parse(date1, "yyyy-MM-dd");
		Date d2 = parse(date2, "yyyy-MM-dd");
		if (d1 == null || d2 == null) {
			// Null or unparseable input returns 0, the same as equal dates.
			return 0;
		}
		return sign(d1.compareTo(d2));
	}

	/**
	 * 按年月比较(yyyy-MM或yyyy-MM-dd)，返回-1、0、1
	 */
	public static int monthCompare(String date1, String date2) {
		// SimpleDateFormat.parse reads only the leading yyyy-MM, so a full yyyy-MM-dd string is
		// compared by its month.
		Date d1 = parse(date1, "yyyy-MM");
		Date d2 = parse(date2, "yyyy-MM");
		if (d1 == null || d2 == null) {
			return 0;
		}
		return sign(d1.compareTo(d2));
	}

	/**
	 * 按周(周一为一周的开始)比较两个日期，同一周返回0，前者所在周早返回-1，晚返回1
	 */
	public static int weekCompare(String date1, String date2) {
		Date d1 = parse(date1, "yyyy-MM-dd");
		Date d2 = parse(date2, "yyyy-MM-dd");
		if (d1 == null || d2 == null) {
			return 0;
		}
		// Each date is moved back to its Monday and the Mondays are compared, so a Sunday and the
		// Monday six days before it give 0.
		return sign(weekStart(d1).compareTo(weekStart(d2)));
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final float roundPx = 10;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the 10 px round rectangle was drawn, so the
		// corners outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private static Date parse(String date, String pattern) {
		if (date == null) {
			return null;
		}
		try {
			// Surrounding spaces are trimmed. Parsed values carry no time of day, so days and week
			// starts compare cleanly.
			return new SimpleDateFormat(pattern).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static Date weekStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setTime(date);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 counts the days since Monday:
		// Monday 2 gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
		int diff = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -diff);
		return c.getTime();
	}

	private static int sign(int value) {
		return value < 0 ? -1 : (value > 0 ? 1 : 0);
	}
}
