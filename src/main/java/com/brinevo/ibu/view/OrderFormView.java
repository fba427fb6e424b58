/*
 * Inflates its layout into itself and sets the title once from the sqdview attributes. After that,
 * callers can only set and read the content text.
 */
package com.brinevo.ibu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.ibu.R;

/**
 * Title from XML (sqdview index 0) and a read-only content line, as OrderFormView2 but not
 * editable.
 */
public class OrderFormView extends RelativeLayout {
	private TextView tv_content;

	public OrderFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.orderformview, this);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		// Recycled right after the read, because TypedArray instances are pooled.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sqdview);
		tv_title.setText(typedArray.getText(0));
		typedArray.recycle();
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	public String getContent() {
		// Returns trimmed text, so content of "  " reads back as an empty string.
		return tv_content.getText().toString().trim();
	}
}
