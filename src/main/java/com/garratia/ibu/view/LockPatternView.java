/*
 * Tracks a gesture over a 3x3 grid. Each touch point is tested against circles centred in equal
 * cells; a newly hit cell is appended to mPattern and marked in mPatternDrawLookup. The listener
 * hears the start, each added cell, the result on lift, and each clear. onDraw draws the rings,
 * lines joining the cells in order, and a trailing line to the finger while a pattern is in
 * progress.
 */
package com.garratia.ibu.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 九宫格手势图案：手指划过的格子依次连线，抬起时通过 onPatternDetected 报告所画图案
 */
public class LockPatternView extends View {

	/**
	 * 格子，行列均为0-2
	 */
	public static class Cell {
		int row;
		int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Built once. Cell's constructor is private, so these nine are the only Cell objects, and
	 * every pattern refers to them.
	 */
	private static final Cell[][] CELLS = new Cell[3][3];
	static {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				CELLS[i][j] = new Cell(i, j);
			}
		}
	}

	private OnPatternListener mOnPatternListener;
	/**
	 * Cells in the order they were entered; capacity 9, since each cell can be used only once.
	 */
	private ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Marks used cells, so detectCell skips them and onDraw colours them.
	 */
	private boolean[][] mPatternDrawLookup = new boolean[3][3];
	/**
	 * Last touch position, used as the end of the trailing line; -1 until the first touch.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;
	/**
	 * True from the first hit cell until lift or cancel.
	 */
	private boolean mPatternInProgress = false;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		mPatternDrawLookup = new boolean[3][3];
		// Resets the mode to Correct, so a Wrong colour lasts only until the next touch down.
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellWidth() {
		// Padding is excluded: in a 300px square with no padding, each cell is 100px wide and the
		// centres fall at 50, 150 and 250.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/**
	 * 触点落在某格的圆内（格宽的0.35倍）时返回该格，否则null
	 */
	private Cell detectCell(float x, float y) {
		// With 100px cells the hit radius is 35px. A touch at (80,50) is 30px from the first
		// centre and hits it; one at (100,50) is 50px from two centres and hits nothing.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j), dy = y - centerY(i);
				// A point only hits a cell it lies inside, and used cells are skipped, so crossing
				// a cell again does not repeat it.
				if (dx * dx + dy * dy <= radius * radius && !mPatternDrawLookup[i][j]) {
					return CELLS[i][j];
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			// Listeners get a copy, so later changes to mPattern do not alter lists they keep.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch discards the previous pattern and any Wrong display.
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			Cell hit = detectCell(x, y);
			if (hit != null) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
				addCell(hit);
			}
			// A down outside every cell still tracks the finger; the pattern starts at the first
			// cell reached during a move.
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			Cell cell = detectCell(x, y);
			if (cell != null) {
				if (!mPatternInProgress) {
					mPatternInProgress = true;
					if (mOnPatternListener != null) {
						mOnPatternListener.onPatternStart();
					}
				}
				addCell(cell);
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A lift that hit no cell reports nothing.
			if (!mPattern.isEmpty()) {
				// The drawn cells stay on screen until the next touch or clearPattern; only the
				// trailing line stops.
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel discards the pattern without reporting a result.
			mPatternInProgress = false;
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		// In Wrong mode the used rings and the lines turn red; unused rings stay grey in both
		// modes.
		int color = mPatternDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(51, 153, 255);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPaint.setColor(mPatternDrawLookup[i][j] ? color : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), radius, mPaint);
			}
		}
		mPaint.setColor(color);
		// Line width scales with cell size: a 35px radius gives 8.75px lines.
		mPaint.setStrokeWidth(radius / 4);
		for (int k = 1; k < mPattern.size(); k++) {
			Cell a = mPattern.get(k - 1), b = mPattern.get(k);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
		}
		// While drawing, the last cell is joined to the finger position.
		if (mPatternInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mPaint);
		}
	}
}
