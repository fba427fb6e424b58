/*
 * Provides one shared TextWatcher that deletes every whitespace character typed or pasted into an
 * input.
 */
package com.garratia.ibu.common.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 姓名输入框共用的监听：去掉输入中的空白字符
 */
public class TextWatcherUtil {

	public static TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Walks backwards so deleting a character does not shift the ones still to be checked.
			for (int i = s.length() - 1; i >= 0; i--) {
				// Each delete calls this watcher again and may shorten the text, so i is checked
				// against the current length.
				if (i < s.length() && Character.isWhitespace(s.charAt(i))) {
					s.delete(i, i + 1);
				}
			}
		}
	};
}
