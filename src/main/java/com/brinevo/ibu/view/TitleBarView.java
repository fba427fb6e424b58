/*
 * Inflates a title bar into itself and registers this view as the back button's click listener.
 * setTitle can change the text at any time afterwards.
 */
package com.brinevo.ibu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.ibu.R;

/**
 * 标题栏：返回按钮关闭所在的 Activity
 */
public class TitleBarView extends RelativeLayout implements View.OnClickListener {
	private TextView tv_title;
	public Context context;

	public TitleBarView(Context context) {
		super(context);
		intView(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intView(context);
	}

	private void intView(Context context) {
		// Kept so that onClick can finish the screen that hosts this view.
		this.context = context;
		View view = View.inflate(context, R.layout.layout_titlebarview, this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * Casts the construction Context to Activity. The view must therefore be created with an
	 * Activity context, or a click throws ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		((Activity) context).finish();
	}
}
