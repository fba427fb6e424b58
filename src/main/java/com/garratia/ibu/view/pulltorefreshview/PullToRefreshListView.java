/*
 * Pull-to-refresh shell around a ListView: an edge counts as ready when the list has no rows, or
 * when its first or last item is visible and fully inside the list's bounds at that end.
 */
package com.garratia.ibu.view.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.garratia.ibu.view.pulltorefreshview.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的ListView，getRefreshableView()取得内部的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// InternalListView receives the outer attrs, so attributes set on the outer view also
		// style the inner list.
		ListView lv = new InternalListView(context, attrs);
		// attrs 中的 id 属于外层控件，内部列表改用 android.R.id.list
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// getChildAt(0) is the first visible row, and it is null when nothing is shown, so an
		// empty list always allows a pull down.
		View first = mRefreshableView.getChildAt(0);
		return first == null || (mRefreshableView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mRefreshableView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		// With no children the index is -1 and getChildAt returns null, so an empty list also
		// allows a pull up.
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return last == null || (mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
				&& last.getBottom() <= mRefreshableView.getHeight());
	}

	/**
	 * Exposes ListView's own setEmptyView through the EmptyViewMethodAccessor interface.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
