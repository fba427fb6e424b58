/*
 * Stores one unlock pattern as text in private SharedPreferences and checks a drawn pattern by
 * comparing it with that text. Saving and checking both go through patternToString, so a pattern
 * matches only when it has the same cells in the same order.
 */
package com.garratia.ibu.common.util;

import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

import com.garratia.ibu.view.LockPatternView;

/**
 * 手势密码的保存与校验。图案按格子序号(行*3+列)保存为字符串，如 "[0, 4, 8]"
 */
public class LockPatternUtils {

	private static final String PREFS_NAME = "ibu_lock_pattern";
	private static final String KEY_PATTERN = "lock_pattern";

	private SharedPreferences preferences;

	public LockPatternUtils(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			// A null pattern becomes "", which checkPattern reads as not set, so saving null works
			// like clearing the lock.
			return "";
		}
		byte[] res = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Cells map to 0–8 on a 3×3 grid; row 1, column 2 becomes 1*3+2 = 5.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return java.util.Arrays.toString(res);
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit writes at once, so a check made right afterwards sees the new value.
		preferences.edit().putString(KEY_PATTERN, patternToString(pattern)).commit();
	}

	/**
	 * 已保存的图案，未设置时为空串
	 */
	public String getLockPaternString() {
		return preferences.getString(KEY_PATTERN, "");
	}

	/**
	 * 1：与保存的图案一致；0：不一致；-1：尚未设置
	 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = getLockPaternString();
		if (saved.length() == 0) {
			return -1;
		}
		return saved.equals(patternToString(pattern)) ? 1 : 0;
	}

	public void clearLock() {
		preferences.edit().remove(KEY_PATTERN).commit();
	}
}
