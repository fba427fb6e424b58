/*
 * Compound view that inflates zcy_register_item into itself and exposes the one EditText inside it
 * for reading, writing and a left-side icon. The two-argument constructor lets it be declared in
 * XML layouts.
 */
package com.brinevo.ibu.login_Register;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garratia.ibu.R;

public class Register_ItemView extends RelativeLayout{

	private EditText et_item;


	public Register_ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intView(context);
	}

	private void intView(Context context) {
		// Passing this as root attaches the inflated children to this view, so the lookup below
		// searches them.
		View reg_view = View.inflate(context, R.layout.zcy_register_item, this);
		et_item=(EditText) reg_view.findViewById(R.id.tv_address);//获取到这个改变
		
	}
	
	/**
	 * 设置内容
	 * 
	 * @param title
	 */
	public void setTitle(String title) {

		 et_item.setText(title); //显示设置的内容
	}
	

	/**
	 * 获取文本内容
	 */
	public String getTitle() {


		// Surrounding spaces are dropped, so " abc " returns "abc".
		return et_item.getText().toString().trim();
	
	}
	/**
	 * 设置图片
	 * **/
	public void setImage(int imageres) {
		
		
		Drawable drawable = getResources().getDrawable(imageres);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		// The icon goes in the left slot, and the top, right and bottom slots are cleared.
		et_item.setCompoundDrawables(drawable, null, null, null);
		
	}
	
}
