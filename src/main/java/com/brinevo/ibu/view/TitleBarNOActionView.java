/*
 * Custom title bar that inflates the shared title layout into itself, hides its back button, and
 * lets callers set the title text. It also acts as a click listener that finishes the hosting
 * activity.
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
 * 标题栏：隐藏返回按钮
 */
public class TitleBarNOActionView extends RelativeLayout implements View.OnClickListener{
	private TextView tv_title; 
	private Button btn_back;
	private View view;
	public Context context;
	
	public TitleBarNOActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		intView(context);
	}
	
	private void intView(Context context) {
		view = View.inflate(context, R.layout.layout_titlebarview, this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		btn_back = (Button) view.findViewById(R.id.btn_back);
		// Hidden with GONE, so the button takes no space in the layout.
		btn_back.setVisibility(View.GONE);
	}

	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		tv_title.setText(title);
		
	}

	/**
	 * Casts the stored Context to Activity and finishes it, so the view must be created with an
	 * Activity context or the cast throws.
	 */
	@Override
	public void onClick(View v) {
		((Activity) context).finish();
	}
}
