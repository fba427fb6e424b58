/*
 * Lays out every adapter item side by side and scrolls them by shifting their left edges. Gestures
 * and the Scroller update mCurrentX and request a layout; onLayout then clamps the offset and
 * places the children again. A data-set change sets mDataChanged, so the next layout rebuilds
 * every child view. Flings and scrollTo keep going by posting further layouts until the Scroller
 * finishes.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：按适配器顺序从左到右排列各项，可拖动、惯性滑动，点击项回调OnItemClickListener。
 * setEnabled(false)时不能滑动。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Horizontal scroll offset in pixels, which onLayout keeps within 0..mMaxX.
	 */
	private int mCurrentX;
	/**
	 * Largest allowed offset: total child width minus view width, or 0 when the items fit.
	 */
	private int mMaxX;
	/**
	 * Starts true so the first layout creates the children.
	 */
	private boolean mDataChanged = true;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A left swipe has negative velocity, so negating it raises the offset. The Scroller
			// bounds the fling to 0..mMaxX.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous position minus the current one, so moving the finger left
			// raises the offset. Clamping is left to onLayout.
			mCurrentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The child index equals the adapter position, because onLayout adds one child per
			// item in order from 0.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					if (getOnItemClickListener() != null) {
						getOnItemClickListener().onItemClick(HorizontalListView.this, child, i, mAdapter.getItemId(i));
					}
					break;
				}
			}
			return true;
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter always starts scrolled to the beginning.
		mCurrentX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selection: nothing is returned here, and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 滚动到横向位置x（像素）
	 */
	public synchronized void scrollTo(int x) {
		// Animates from the current offset. onLayout clamps any target outside 0..mMaxX and then
		// stops the animation.
		mScroller.startScroll(mCurrentX, 0, x - mCurrentX, 0);
		requestLayout();
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		int height = bottom - top;
		if (mDataChanged) {
			removeAllViewsInLayout();
			// Builds one view per item without a convertView, and keeps all of them as children.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				// AT_MOST lets each item choose its own width and height, up to the view's size.
				child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			}
			mDataChanged = false;
		}
		// Moves any running scroll or fling to its current position before the children are
		// placed.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Three 120px items in a 300px view give a total of 360, so mMaxX is 60.
		mMaxX = Math.max(0, total - getWidth());
		// Stopping the Scroller at an edge keeps it from pushing further past the bound on the
		// next pass.
		if (mCurrentX < 0) {
			mCurrentX = 0;
			mScroller.forceFinished(true);
		} else if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
		}
		int childLeft = -mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Children are laid out from -mCurrentX; with mCurrentX at 60, the first item spans
			// -60..60.
			child.layout(childLeft, 0, childLeft + w, child.getMeasuredHeight());
			childLeft += w;
		}
		if (!mScroller.isFinished()) {
			// Posting the call, instead of calling it directly, schedules another layout pass,
			// which moves the animation forward one step at a time.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get every event first. Gestures are only read while the view is enabled, which
		// is how setEnabled(false) stops scrolling.
		boolean handled = super.dispatchTouchEvent(ev);
		if (isEnabled()) {
			handled |= mGesture.onTouchEvent(ev);
		}
		return handled;
	}
}
