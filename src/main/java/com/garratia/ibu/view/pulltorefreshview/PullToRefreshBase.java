/*
 * Places a content view, built by the subclass, between two text bars whose heights start at zero
 * and grow while the user drags. Touch interception uses startPull and the subclass's readiness
 * checks to decide whether a vertical drag belongs to the header (dragging down at the top edge)
 * or to the footer (dragging up at the bottom edge). onTouchEvent then sizes that bar and tracks
 * mState. A release past mRefreshHeight moves to REFRESHING, holds the bar open and calls the
 * listener; the host must call onRefreshComplete to collapse both bars before any new pull is
 * accepted.
 */
package com.garratia.ibu.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可刷新视图的外壳：上方头部、中间由子类创建的视图、下方底部。中间视图在顶部时下拉、
 * 在底部时上拉，拉过一定高度松手即回调 OnRefreshListener.onRefresh(isDown)；
 * 加载完成后调用 onRefreshComplete() 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		/**
		 * @param isDown true 下拉刷新，false 上拉加载更多
		 */
		public void onRefresh(boolean isDown);
	}

	/**
	 * States of the current pull; REFRESHING blocks new pulls and bar resizing until
	 * onRefreshComplete resets it.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	protected T mRefreshableView;
	private TextView mHeader;
	private TextView mFooter;
	/**
	 * The bar being dragged, either mHeader or mFooter, or null while no pull is claimed; which
	 * bar it is decides the isDown flag passed to onRefresh.
	 */
	private TextView mPulling;
	private int mState = PULL_TO_REFRESH;
	private int mRefreshHeight;
	private float mDownY;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The threshold is 60dp in pixels; at density 2.0 a bar must reach 120px before release
		// triggers a refresh.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = createBar(context);
		mFooter = createBar(context);
		// This runs inside the base constructor, so subclass fields are not yet initialised when
		// createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);
		// Both bars start at height 0, so they are hidden; the content view takes all remaining
		// height through its weight of 1.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mState = PULL_TO_REFRESH;
		mPulling = null;
		setBarHeight(mHeader, 0);
		setBarHeight(mFooter, 0);
	}

	/**
	 * Lets children handle taps and short drags, and claims the gesture on the first MOVE that
	 * startPull accepts; after that the remaining events go to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// delta is measured from the DOWN position, so a positive value means the finger has
			// moved down.
			return startPull(event.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float delta = event.getY() - mDownY;
			// The gesture may reach this method without interception having claimed a pull, so the
			// current delta is tried again here.
			if (mPulling == null) {
				startPull(delta);
			}
			if (mPulling != null && mState != REFRESHING) {
				// 拉出的高度为手指自按下处移动距离的一半
				setBarHeight(mPulling, (int) (mPulling == mHeader ? delta : -delta) / 2);
				// Example at density 2: a finger 150px below DOWN gives a 75px header, under
				// 120px, so the state stays PULL_TO_REFRESH; at 240px the header reaches 120px and
				// becomes RELEASE_TO_REFRESH.
				mState = getBarHeight(mPulling) >= mRefreshHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (mPulling == mHeader) {
					mHeader.setText(mState == RELEASE_TO_REFRESH ? "松开后刷新" : "下拉刷新");
				} else {
					mFooter.setText(mState == RELEASE_TO_REFRESH ? "松开后加载" : "上拉加载更多");
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the threshold starts a refresh; the bar is then held at exactly
			// mRefreshHeight while the listener works.
			if (mPulling != null && mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				setBarHeight(mPulling, mRefreshHeight);
				mPulling.setText("正在加载...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(mPulling == mHeader);
				}
			} else if (mState != REFRESHING) {
				onRefreshComplete();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns true and records the bar when the drag direction matches an edge that is ready; a
	 * zero delta, an unready edge or an active refresh claims nothing.
	 */
	private boolean startPull(float delta) {
		if (mState == REFRESHING) {
			return false;
		}
		if (delta > 0 && isReadyForPullDown()) {
			mPulling = mHeader;
		} else if (delta < 0 && isReadyForPullUp()) {
			mPulling = mFooter;
		} else {
			return false;
		}
		return true;
	}

	private int getBarHeight(View bar) {
		return bar.getLayoutParams().height;
	}

	/**
	 * Dragging back past the DOWN point gives negative heights, which clamp to 0; requestLayout
	 * makes the new height take effect.
	 */
	private void setBarHeight(View bar, int height) {
		bar.getLayoutParams().height = Math.max(0, height);
		bar.requestLayout();
	}
}
