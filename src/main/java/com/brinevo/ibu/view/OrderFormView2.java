/*
 * Custom layout that inflates a label above an editable field, taking the label from XML
 * attributes at creation. Callers set a hint or initial text, read back the entry trimmed of
 * surrounding whitespace, and can switch the field to numeric input.
 */
package com.brinevo.ibu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.ibu.R;

public class OrderFormView2 extends RelativeLayout {
	private EditText tv_content;
	
	public OrderFormView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.orderformview2, this);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_content = (EditText) view.findViewById(R.id.tv_content);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sqdview);
		CharSequence title = typedArray.getText(0);

		tv_title.setText(title);
		typedArray.recycle();
	}
	
	public void setHintContent(String hintText){
		tv_content.setHint(hintText);
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}
	
	/**
	 * Leading and trailing spaces are dropped, so input of only spaces comes back as an empty
	 * string.
	 */
	public String getContent() {
		return tv_content.getText().toString().trim();
	}
	
	public void setInputType() {
		// Number input that also accepts a decimal point, such as 12.5.
		tv_content.setInputType(InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
	
}
