/*
 * Builds a full-width popup sized to its content around the given view, shows it anchored to the
 * bottom of the screen and returns it so the caller can dismiss it.
 */
package com.brinevo.ibu.utils;

import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.garratia.ibu.R;

public class PopUtils {
	
	public static PopupWindow getInstance(View view){
		PopupWindow mPopWnd = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopWnd.setOutsideTouchable(true);
		mPopWnd.setAnimationStyle(R.style.AnimBottom);
		// Setting a background drawable lets touches outside the popup dismiss it.
		mPopWnd.setBackgroundDrawable(new PaintDrawable());
		mPopWnd.update();
		mPopWnd.setTouchable(true);
		mPopWnd.setFocusable(true);
		mPopWnd.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		return mPopWnd;
	}
	
}
