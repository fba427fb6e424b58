/*
 * Regex checks for mobile and landline numbers, email, postcode, URL and amounts. All go through
 * matches, which trims the input and treats null as no match, so every IsInvalid* method returns
 * true for null.
 */
package com.garratia.ibu.common.util;

import java.util.regex.Pattern;

/**
 * 输入校验。
 * IsInvalid* 在输入不合法（或为空）时返回true；IsValid* 在输入合法时返回true。
 */
public class ValidateUtils {

	/**
	 * A mobile number is 11 digits: a 1, then a digit from 3 to 9, then nine more.
	 */
	private static final String MOBILE = "^1[3-9]\\d{9}$";
	private static final String EMAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
	/**
	 * Optional 0 plus a 2–3 digit area code with an optional dash, then 7–8 digits and an optional
	 * extension, e.g. 010-12345678-123.
	 */
	private static final String PHONE = "^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$";
	private static final String POSTCODE = "^\\d{6}$";
	/**
	 * "12.5" and "3" pass; "12.345", ".5" and "-1" fail.
	 */
	private static final String DIGIT = "^\\d+(\\.\\d{1,2})?$";
	private static final String DECIMALS = "^\\d+(\\.\\d+)?$";
	private static final String URL = "^(https?://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?$";

	public static boolean IsInvalidMobileNo(String str) {
		return !matches(MOBILE, str);
	}

	public static boolean IsValidMobileNoNew(String str) {
		return matches(MOBILE, str);
	}

	public static boolean IsInvalidEmail(String str) {
		return !matches(EMAIL, str);
	}

	public static boolean IsValidEmailNew(String str) {
		return matches(EMAIL, str);
	}

	public static boolean IsInvalidPhoneNo(String str) {
		return !matches(PHONE, str);
	}

	public static boolean IsInvalidPostcode(String str) {
		return !matches(POSTCODE, str);
	}

	public static boolean IsValidURL(String str) {
		return matches(URL, str);
	}

	/**
	 * 金额：非负数，最多两位小数
	 */
	public static boolean IsInvalidDigit(String str) {
		return !matches(DIGIT, str);
	}

	/**
	 * 大于0的数
	 */
	public static boolean IsInvalidDecimals(String str) {
		// Because || short-circuits, parseDouble runs only on text the pattern accepted, so it
		// cannot throw. "0.00" matches the pattern but is still rejected as not above 0.
		return !matches(DECIMALS, str) || Double.parseDouble(str.trim()) <= 0;
	}

	private static boolean matches(String regex, String str) {
		// Pattern.matches must match the whole trimmed string.
		return str != null && Pattern.matches(regex, str.trim());
	}
}
