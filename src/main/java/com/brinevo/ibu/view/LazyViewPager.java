/*
 * Drives a standard PagerAdapter through a cycle that holds one page at a time. Each switch runs
 * startUpdate, destroys the old object, instantiates the new one, marks it primary, then runs
 * finishUpdate. onInterceptTouchEvent decides whether a gesture is a horizontal swipe.
 * onTouchEvent then turns the finished swipe into a one-page step through setCurrentItem, which
 * also notifies the listener.
 */
package com.brinevo.ibu.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pager that keeps only the current page: a page is made when it is shown and destroyed when
 * another is shown, so a page shown again is built (and loads its data) afresh. A horizontal
 * swipe moves to the next or previous page. Needs an id, as fragment pages are added to it.
 */
public class LazyViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter mAdapter;
	private OnPageChangeListener mListener;
	/**
	 * -1 means no page has been shown yet; getCurrentItem reports that state as 0.
	 */
	private int mCurItem = -1;
	private Object mCurObject;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private int mTouchSlop;

	public LazyViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old page is destroyed through the old adapter before the switch, because only that
		// adapter knows the object.
		if (mAdapter != null && mCurObject != null) {
			mAdapter.startUpdate(this);
			mAdapter.destroyItem(this, mCurItem, mCurObject);
			mAdapter.finishUpdate(this);
		}
		mAdapter = adapter;
		// Reset before show(0) so that show does not try to destroy a page the new adapter never
		// created.
		mCurItem = -1;
		mCurObject = null;
		if (adapter != null && adapter.getCount() > 0) {
			show(0);
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem < 0 ? 0 : mCurItem;
	}

	public void setCurrentItem(int item) {
		// An index out of range, or one that is already current, does nothing. For example, a left
		// swipe on the last page asks for index count and is ignored.
		if (mAdapter == null || item < 0 || item >= mAdapter.getCount() || item == mCurItem) {
			return;
		}
		show(item);
		if (mListener != null) {
			mListener.onPageSelected(item);
			// The listener hears the selection first and then a zero-offset scroll, because there
			// is no animated scroll.
			mListener.onPageScrolled(item, 0, 0);
		}
	}

	private void show(int item) {
		// All adapter changes happen between startUpdate and finishUpdate, so adapters that batch
		// work, such as fragment adapters, commit them together.
		mAdapter.startUpdate(this);
		if (mCurObject != null) {
			mAdapter.destroyItem(this, mCurItem, mCurObject);
		}
		mCurItem = item;
		mCurObject = mAdapter.instantiateItem(this, item);
		mAdapter.setPrimaryItem(this, item, mCurObject);
		mAdapter.finishUpdate(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Intercepts only when horizontal travel is more than twice the touch slop and more
			// than twice the vertical travel. With slop 8: dx 20 and dy 9 intercepts, but dx 20
			// and dy 11 does not.
			if (dx > mTouchSlop * 2 && dx > Math.abs(ev.getY() - mDownY) * 2) {
				mSwiping = true;
			}
			break;
		}
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Claiming DOWN keeps the rest of the gesture coming here when no child has taken it.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop * 2) {
				// A finger moving left (dx negative) goes to the next page, and moving right goes
				// back one page.
				setCurrentItem(getCurrentItem() + (dx < 0 ? 1 : -1));
			}
			mSwiping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			break;
		}
		return true;
	}
}
