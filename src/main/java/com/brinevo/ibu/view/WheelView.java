/*
 * Draws strings from a WheelAdapter centred on currentItem, with neighbouring items above and
 * below and two lines around the selected row. Vertical drags add up to a pixel offset. Crossing
 * half a row calls setCurrentItem, which ignores or wraps the index, notifies listeners and
 * redraws. The measured size follows the longest item and the number of visible rows.
 */
package com.brinevo.ibu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直拖动换项，中间一项为当前项；循环时首尾相接。
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	/**
	 * Number of rows that onMeasure reserves height for; it also sets how many neighbours onDraw
	 * paints.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	private float lastY;
	/**
	 * Pixel shift of the rows during a drag. onTouchEvent keeps it within about half a row and
	 * resets it to 0 on release.
	 */
	private float offset;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		// 18sp converted to pixels with the user's font scale; at scale 3 this gives 54px text.
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Out of range, a cyclic wheel wraps the index (count 3: 8 gives 2); a plain wheel ignores it.
	 * Changing listeners hear every change.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// The double modulo also maps negative values: with count 3, index -1 gives ((-1 % 3)
			// + 3) % 3 = 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		// A row is twice the text height, so 54px text gives 108px rows.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least two characters wide, so an empty or very short list still gets some width.
		int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		// Allows one text-size of width per character, plus horizontal padding.
		int width = (int) (maxLength * paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		int height = visibleItems * itemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// Paints one extra row beyond the visible ones on each side, so rows sliding in during a
		// drag are already drawn. With 5 visible rows, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of descent plus ascent centres the glyphs vertically on each row's
			// centre line.
			float y = centerY + i * h + offset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItem(index), x, y, paint);
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parents such as scroll containers from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半项就换到上一项或下一项
			while (offset > h / 2f) {
				int before = currentItem;
				setCurrentItem(currentItem - 1);
				// An unchanged index means the end of a wheel that does not cycle, so the offset
				// is dropped and the wheel does not drift past its ends.
				if (before == currentItem) {
					offset = 0;
					break;
				}
				// Shifts the offset by a full row so the new current row stays under the finger.
				// With 108px rows, an offset of 60 becomes -48.
				offset -= h;
			}
			while (offset < -h / 2f) {
				int before = currentItem;
				setCurrentItem(currentItem + 1);
				if (before == currentItem) {
					offset = 0;
					break;
				}
				offset += h;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps the rows back onto the current item, because there is no fling or
			// settle animation.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
