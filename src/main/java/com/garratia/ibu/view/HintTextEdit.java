/*
 * EditText subclass that adds nothing beyond the two standard constructors, so it behaves exactly
 * like EditText.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带提示文字的输入框
 */
public class HintTextEdit extends EditText {

	public HintTextEdit(Context context) {
		super(context);
	}

	public HintTextEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
