/*
 * Grid that never scrolls on its own: it measures its height from all of its rows, so an enclosing
 * scroll container does the scrolling.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按内容撑开的GridView（放在ScrollView中使用）
 */
public class myGridView extends GridView {

	public myGridView(Context context) {
		super(context);
	}

	public myGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size out of MeasureSpec's top two mode bits, and AT_MOST
		// lets the grid take as much height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
