/*
 * Draws a given verification code string into a bitmap and shows it in this ImageView. Each
 * setAuthCode call with non-empty text paints a white background and then the text in a random
 * colour, centred horizontally.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

public class AuthCodeView extends ImageView{
	
	private Paint mPaint = new Paint();
	Random random = new Random();
	boolean update = false;
	
	public Bitmap b = null;
	
	private final int DEFAULT_ICON_WIDTH = 70;
	private final int DEFAULT_ICON_HEIGHT = 28;

	public AuthCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
        Typeface typeFace = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);  
        mPaint.setTypeface(typeFace);
	}
	
	/**
	 * 图标绘制
	 * @param authCode
	 */
	public void setAuthCode(String authCode){
		this.update = true;
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(3);
		if (null != authCode && !authCode.equals("") && this.update) {
			this.update = false;
			// Before layout the view reports a size of 0, so the defaults of 70 by 28 are used.
			int iconWidth = getWidth() > 0 ? getWidth() : DEFAULT_ICON_WIDTH;
			int iconHeigth = getHeight() > 0 ? getHeight() : DEFAULT_ICON_HEIGHT;
			// The bitmap is reused while the size stays the same and created again when the
			// view size changes.
			if(b==null || b.getWidth()!=iconWidth || b.getHeight()!=iconHeigth){
				b = Bitmap.createBitmap(iconWidth, iconHeigth, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(b);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(0,0, iconWidth, iconHeigth, mPaint);
			
			mPaint.setAlpha(random.nextInt(255));
			mPaint.setColor(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
			mPaint.setTextSize(30);
			float word_width = mPaint.measureText(authCode);//获取字体的长度 
			// Text size is 30, so the baseline sits at (height+30)/2-5; with the default height of
			// 28 that is 24. A code 50 pixels wide at width 70 starts at x=10.
			canvas.drawText(authCode, (iconWidth-word_width)/2, (iconHeigth+30)/2 -5, mPaint);
			setImageBitmap(b);
		}
	}

}
