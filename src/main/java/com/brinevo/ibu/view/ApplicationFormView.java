/*
 * Custom layout that inflates a label-and-value row into itself, takes the label text from XML
 * attributes when created, and lets callers fill in the value text through setContent.
 */
package com.brinevo.ibu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.ibu.R;

public class ApplicationFormView extends RelativeLayout {
	private TextView tv_content;
	
	public ApplicationFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.item_application, this);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		
		// Index 0 is the first attribute in the sqdview styleable, and its text becomes the label.
		// The array is recycled only after the text has been read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sqdview);
		CharSequence title = typedArray.getText(0);

		tv_title.setText(title);
		typedArray.recycle();
	}

	
	public void setContent(String content) {
		tv_content.setText(content);
	}
	
	
}
