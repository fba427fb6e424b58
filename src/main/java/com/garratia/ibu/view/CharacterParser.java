/*
 * Turns text into lowercase pinyin without tones, one character at a time, through pinyin4j. It
 * uses one shared instance that holds a fixed output format.
 */
package com.garratia.ibu.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（由pinyin4j完成），用于A-Z索引排序。如 "张三" 得 "zhangsan"，非汉字原样保留
 */
public class CharacterParser {

	/**
	 * Eagerly created singleton. The constructor is private, so every caller goes through
	 * getInstance and shares one format object.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter v, so 绿 becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 整个词组的拼音
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// A null argument throws NullPointerException here, and an empty string returns an empty
		// string.
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// pinyin4j gives null for characters that are not Chinese, so they drop to the
				// branch that appends the character unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A rejected format combination is only logged, and the character is kept as it
				// is.
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings yields several strings; only the first is
				// used, whatever the word's actual reading.
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
