/*
 * Asks its ancestors to stop intercepting from touch down until up or cancel, so an outer scroll
 * container cannot take the gesture while the finger is on this field.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 放在ScrollView中的多行输入框：触摸时由自己处理滚动，不让外层ScrollView拦截
 */
public class ScrollEditText extends EditText {

	public ScrollEditText(Context context) {
		super(context);
	}

	public ScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The request passes up through every ancestor ViewGroup, so an outer ScrollView
			// receives it even when it is not the direct parent.
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.onTouchEvent(event);
	}
}
