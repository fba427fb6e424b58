/*
 * EditText subclass that adds nothing beyond the two standard constructors, so it behaves exactly
 * like EditText.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 表单中使用的输入框
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
