/*
 * Wraps the list in a header that starts at zero height and a footer whose text starts hidden. Raw
 * touch moves stretch the header or arm a load. On release, a header taller than the trigger
 * starts a refresh and stays open until stopRefresh. An armed pull-up, a footer tap, or an idle
 * scroll with auto-load calls startLoadMore, which allows only one load until stopLoadMore. The
 * listener is only told when a phase starts, and callers must end each phase with the matching
 * stop method.
 */
package com.brinevo.ibu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and pull-up / footer-click / auto load-more. The header is
 * always row 0, so data rows start at position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;
	private boolean mFooterAdded;
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mAutoLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mPulledUp;
	private float mLastY = -1;
	/**
	 * Pull distance of 60dp, in pixels, that the header must exceed to refresh. It is also the
	 * header height held while the refresh runs.
	 */
	private int mTrigger;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeader.addView(mHeaderHint);
		mHeader.addView(mHeaderTime);
		// The header starts at zero height, so it stays invisible until pulled.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The header is added in the constructor, ahead of any adapter, and cannot be selected.
		addHeaderView(mHeader, null, false);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setPadding(0, mTrigger / 4, 0, mTrigger / 4);
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registered on super so the list reports its own scroll state here. Calling
		// setOnScrollListener later replaces this.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added the first time an adapter is set, and only once however often
		// setAdapter is called.
		if (!mFooterAdded) {
			mFooterAdded = true;
			LinearLayout footer = new LinearLayout(getContext());
			footer.addView(mFooterHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/**
	 * Shows or hides the "查看更多" footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads more by itself when the list is scrolled to its end.
	 */
	public void setAutoLoadEnable(boolean enable) {
		mAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText("查看更多");
	}

	private int headerHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
		// Clamped at zero, because dragging back up can make the sum negative.
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Prevents duplicate loads: while mLoading is true, further taps, pulls and idle scrolls
		// do nothing until stopLoadMore.
		if (mPullLoad && !mLoading) {
			mLoading = true;
			mFooterHint.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that arrives after the reset in the default branch has no start point, so
			// this move becomes the new one.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				// Only part of the finger travel is applied: a 90px pull adds 90 / 1.8 = 50px.
				setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
				mHeaderHint.setText(headerHeight() > mTrigger ? "松开刷新数据" : "下拉刷新");
				// Keeps the header row in view while it is resized. Returning true stops the list
				// from scrolling with this move.
				setSelection(0);
				return true;
			}
			// A pull-up arms loading only when the finger moves up and the last row, the footer,
			// is visible.
			if (mPullLoad && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				mPulledUp = true;
				if (!mLoading) {
					mFooterHint.setText("松开载入更多");
				}
			}
			break;
		default:
			// UP, CANCEL and every other action end the pull and clear the start point.
			mLastY = -1;
			if (!mRefreshing && headerHeight() > 0) {
				// Released above the trigger, the header is pinned at trigger height and a refresh
				// starts. Released below it, the header collapses.
				if (mPullRefresh && headerHeight() > mTrigger) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mTrigger);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPulledUp) {
				mPulledUp = false;
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto-load fires when scrolling stops with the footer row visible. startLoadMore still
		// requires pull-load to be enabled.
		if (scrollState == SCROLL_STATE_IDLE && mAutoLoad && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
