/*
 * String helpers: literal replacement with null guards, and form signing that joins map entries
 * and hashes them with CryptoUtil.SHA1.
 */
package com.garratia.ibu.common.util;

import java.util.Map;

import com.garratia.ibu.common.data.Config;

/**
 * 字符串工具
 */
public class StrCharUtil {

	/**
	 * 将src中所有的oldStr替换为newStr（按字面替换）
	 */
	public static String replaceString(String src, String oldStr, String newStr) {
		// An empty oldStr returns src unchanged, since String.replace with "" would insert newStr
		// between every character.
		if (src == null || oldStr == null || oldStr.length() == 0) {
			return src;
		}
		// A null newStr deletes the matches.
		return src.replace(oldStr, newStr == null ? "" : newStr);
	}

	/**
	 * 表单签名：按Map的遍历顺序拼成 k1=v1&k2=v2（跳过signiture本身），
	 * 与NetUtil一致取 SHA1(串 + "&key=" + Config.KEY)
	 */
	public static String getSign(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if ("signiture".equals(entry.getKey())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			// A null value is appended as the text null. For example, entries a=1 and b=x sign
			// "a=1&b=x&key=" followed by Config.KEY.
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return CryptoUtil.SHA1(sb.toString() + "&key=" + Config.KEY);
	}
}
