/*
 * Holds one boolean and draws it as a rounded track, with a white knob at the left when off and at
 * the right when on. Each finger lift flips the state while the view is enabled. Both a tap and
 * SetHistoryChosen notify the listener, even when the state did not change.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击切换开/关并回调 OnChanged
 */
public class SlipButton extends View {

	private boolean nowChoose = false;
	private SlipButtonChangeListener changeListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置开关的状态，并回调 OnChanged
	 */
	public void SetHistoryChosen(boolean chosen) {
		nowChoose = chosen;
		invalidate();
		if (changeListener != null) {
			changeListener.OnChanged(nowChoose);
		}
	}

	public void SetOnChangedListener(SlipButtonChangeListener listener) {
		changeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Default size is 52x30dp (156x90px at density 3), with resolveSize applying the parent's
		// constraints.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the height is both the corner radius and the knob radius, so the ends are round;
		// the knob's 2px smaller radius leaves a coloured rim.
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(nowChoose ? Color.rgb(76, 217, 100) : Color.rgb(204, 204, 204));
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(nowChoose ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Any lift toggles the state, even after the finger drags off the view. Returning true for
		// the down is what lets the up event arrive.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			nowChoose = !nowChoose;
			invalidate();
			if (changeListener != null) {
				changeListener.OnChanged(nowChoose);
			}
		}
		return true;
	}

	public interface SlipButtonChangeListener {
		void OnChanged(boolean CheckState);
	}
}
