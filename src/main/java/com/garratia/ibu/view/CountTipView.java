/*
 * Draws a short text, such as a count, in white on a red oval and shows the result in this
 * ImageView. The bitmap is always 50 by 28; it is created once and painted over on each
 * setDrawText call. Null or empty text leaves the view unchanged.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CountTipView extends ImageView{
	
	private Paint mPaint = new Paint();
	boolean update = false;
	
	public Bitmap b = null;
	
	private final int DEFAULT_ICON_WIDTH = 50;
	private final int DEFAULT_ICON_HEIGHT = 28;

	public CountTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
        Typeface typeFace = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);  
        mPaint.setTypeface(typeFace);
	}
	
	/**
	 * 图标绘制
	 * @param text
	 */
	public void setDrawText(String text){
		this.update = true;
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(3);
		if (null != text && !text.equals("") && this.update) {
			this.update = false;
			int iconHeigth = DEFAULT_ICON_HEIGHT;
			int iconWidth = DEFAULT_ICON_WIDTH; 
			if(b==null){
				b = Bitmap.createBitmap(iconWidth, iconHeigth, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(b);
			//画圈圈的部分
			mPaint.setColor(Color.RED);
			RectF oval=new RectF(60,100,200,240); //设置个新的长方形
			canvas.drawArc(oval,200,150,true,mPaint);  //画弧，第一个参数是RectF：该类是第二个参数是角度的开始，第三个参数是多少度，第四个参数是真的时候画扇形，是假的时候画弧线
			//铺满整个图标的椭圆
			oval.set(0, 0, iconWidth, iconHeigth);
			// The oval spans the whole 50 by 28 bitmap.
			canvas.drawOval(oval, mPaint);
			
			//数字
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(22);
			float word_width = mPaint.measureText(text);//获取字体的长度 
			// Text is centred horizontally: a "12" 20 pixels wide starts at x=15, and the baseline
			// at y=22 matches the text size of 22.
			canvas.drawText(text, (iconWidth-word_width)/2, 22, mPaint);
			setImageBitmap(b);
		}
	}

}
