/*
 * Lets several horizontal rows scroll together. The row that was last touched registers itself on
 * the host activity, and only that row forwards its scroll offsets there.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.belvolin.customer.IBUCustomerAddActivity;

/**
 * 表格中联动的横向滚动行：被拖动的一行把滚动位置交给IBUCustomerAddActivity，由它同步其余各行
 */
public class CHScrollView extends HorizontalScrollView {

	private IBUCustomerAddActivity activity;

	public CHScrollView(Context context) {
		this(context, null);
	}

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Outside IBUCustomerAddActivity the activity field stays null, and the view behaves as a
		// plain HorizontalScrollView.
		if (context instanceof IBUCustomerAddActivity) {
			activity = (IBUCustomerAddActivity) context;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (activity != null) {
			activity.mTouchView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Only the dragged row reports its offsets. Rows repositioned from elsewhere are not
		// mTouchView, so they take the normal path and do not report back.
		if (activity != null && activity.mTouchView == this) {
			activity.onScrollChanged(l, t, oldl, oldt);
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
