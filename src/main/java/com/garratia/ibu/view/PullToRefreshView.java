/*
 * Header and footer are plain TextViews, and their layout height is the visible pull state. A move
 * sets the bar to half the drag distance, and passing mRefreshHeight switches it to release. A
 * lift either collapses the bar or holds it at mRefreshHeight and calls the listener.
 * onInterceptTouchEvent takes over a gesture only after isRefreshViewScroll finds the content at
 * an edge; that check also records the direction in mPullState. While either bar is refreshing, no
 * new pull starts until the matching complete method resets it.
 */
package com.garratia.ibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。布局中放一个列表(AdapterView)或ScrollView作为子视图，
 * 本控件在其上方加入头部、下方加入底部。列表在顶部时下拉超过头部高度松手，回调
 * OnHeaderRefreshListener；在底部时上拉超过底部高度松手，回调OnFooterRefreshListener。
 * 加载结束后调用 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContentView;
	/**
	 * 60dp in pixels. It is both the pull needed to trigger a refresh and the height at which a
	 * refreshing bar is held, e.g. 180px at density 3.
	 */
	private int mRefreshHeight;
	/**
	 * Raw screen Y of the down event, which stays unchanged while a growing bar shifts this view's
	 * contents.
	 */
	private int mDownY;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/** 1 下拉，0 上拉，-1 未拖动 */
	private int mPullState = -1;
	private boolean mFootViewShow = true;
	private boolean mHeaderViewShow = true;
	private String mUpdateTime = "";
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = createBar();
		mFooterView = createBar();
		// The header goes in at index 0 with zero height, so it sits above the children added from
		// XML.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createBar() {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is appended after inflation, so it lands below the XML children.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// If several children qualify, the last one becomes mContentView.
			if (child instanceof AdapterView<?> || child instanceof ScrollView) {
				mContentView = child;
				// 内容占据头部和底部之外的全部高度，拉出的头部、底部才能显示
				child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only records the start point; the down is not intercepted, so the content still
			// receives it.
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true, the rest of the gesture goes to onTouchEvent without a fresh
			// down, so the mDownY set here is the one used.
			if (isRefreshViewScroll(y - mDownY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// 拉出的高度为手指自按下处移动距离的一半
			int deltaY = y - mDownY;
			// If no child took the down, no intercept ran, so the direction is decided here on the
			// first move.
			if (mPullState == -1) {
				isRefreshViewScroll(deltaY);
			}
			if (mPullState == 1) {
				// A 150px drag gives a 75px header; with mRefreshHeight at 180, it reads "pull to
				// refresh" until the finger has moved 360px.
				setBarHeight(mHeaderView, deltaY / 2);
				mHeaderState = barHeight(mHeaderView) >= mRefreshHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mHeaderView.setText(mHeaderState == RELEASE_TO_REFRESH ? "松开后刷新" : "下拉刷新\n" + updateText());
			} else if (mPullState == 0) {
				// Pulling up gives a negative deltaY, so it is negated. Dragging back past the
				// start is clamped to 0 in setBarHeight.
				setBarHeight(mFooterView, -deltaY / 2);
				mFooterState = barHeight(mFooterView) >= mRefreshHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mFooterView.setText(mFooterState == RELEASE_TO_REFRESH ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing short of the threshold collapses the bar. Past it, the bar stays at
			// mRefreshHeight while the listener works.
			if (mPullState == 1) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					setBarHeight(mHeaderView, 0);
				}
			} else if (mPullState == 0) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					setBarHeight(mFooterView, 0);
				}
			}
			// Cleared on every lift or cancel, so the next gesture decides its direction again.
			mPullState = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 判断这次拖动是否交给本控件处理（列表已到顶下拉，或已到底上拉）
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No pull starts while either bar is refreshing, or before a content view was found.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContentView == null) {
			return false;
		}
		if (deltaY > 0 && mHeaderViewShow && isAtTop()) {
			mPullState = 1;
			return true;
		}
		if (deltaY < 0 && mFootViewShow && isAtBottom()) {
			mPullState = 0;
			return true;
		}
		return false;
	}

	private boolean isAtTop() {
		if (mContentView instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			// An empty list counts as at top. Otherwise the first item must be position 0, with
			// its top not above the padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		return mContentView.getScrollY() == 0;
	}

	private boolean isAtBottom() {
		if (mContentView instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			// The last item must be the final position, and its bottom must lie within the list's
			// height; an empty list counts as at bottom.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight());
		}
		View child = ((ScrollView) mContentView).getChildAt(0);
		// A ScrollView is at bottom when its child's height fits within scroll offset plus
		// viewport, e.g. 1000 <= 600 + 400.
		return child == null || child.getMeasuredHeight() <= mContentView.getScrollY() + mContentView.getHeight();
	}

	private int barHeight(View bar) {
		return bar.getLayoutParams().height;
	}

	private void setBarHeight(View bar, int height) {
		// Negative heights become 0. requestLayout lets the weighted content shrink or grow to
		// match.
		bar.getLayoutParams().height = Math.max(0, height);
		bar.requestLayout();
	}

	private String updateText() {
		// Returns an empty string when no time is stored, so no time line appears under the header
		// text.
		return mUpdateTime.length() > 0 ? "最近更新: " + mUpdateTime : "";
	}

	private void headerRefreshing() {
		// State and height are set before the listener runs, so a listener that calls
		// onHeaderRefreshComplete straight away still leaves the bar collapsed.
		mHeaderState = REFRESHING;
		setBarHeight(mHeaderView, mRefreshHeight);
		mHeaderView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		setBarHeight(mFooterView, mRefreshHeight);
		mFooterView.setText("正在加载...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		// Must be called after each header refresh; until then, isRefreshViewScroll refuses every
		// pull.
		mHeaderState = PULL_TO_REFRESH;
		setBarHeight(mHeaderView, 0);
	}

	public void onFooterRefreshComplete() {
		mFooterState = PULL_TO_REFRESH;
		setBarHeight(mFooterView, 0);
	}

	/**
	 * 是否允许上拉加载更多（可在非UI线程调用）
	 */
	public void isFootViewShow(boolean show) {
		mFootViewShow = show;
	}

	/**
	 * 是否允许下拉刷新（可在非UI线程调用）
	 */
	public void isHeaderViewShow(boolean show) {
		mHeaderViewShow = show;
	}

	/**
	 * 记录最近更新时间，下拉时显示（可在非UI线程调用）
	 */
	public void setHeaderUpdateTextView(String time) {
		// A null time is stored as an empty string, so updateText shows no time line.
		mUpdateTime = time == null ? "" : time;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
