/*
 * Adds no behaviour of its own; both constructors pass straight through, so layouts can name it in
 * place of CircularImageView.
 */
package com.brinevo.ibu.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garratia.ibu.view.CircularImageView;

/**
 * Round image view, the same as CircularImageView.
 */
public class CircelImageView extends CircularImageView {
	public CircelImageView(Context context) {
		super(context);
	}

	public CircelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
