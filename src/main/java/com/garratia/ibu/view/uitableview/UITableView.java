/*
 * Keeps registered items in mItemList and shows them as rows, each wrapping the item's view in a
 * FrameLayout, with a 1px grey divider placed before every row except the first shown. mIndexStep
 * counts how many items have already become rows, which is what lets commitStep append only the
 * newer ones. removeViewItem updates the list, the marker and the shown rows together, and clicks
 * report the item's current position in mItemList.
 */
package com.garratia.ibu.view.uitableview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 仿iOS分组表格：一列行视图，行间以细线分隔。addViewItem只登记行，commit()按全部行重建，
 * commitStep()只追加上次之后登记的行。点击可点击的行时回调 ClickListener.onClick(行序号)。
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private List<IListItem> mItemList = new ArrayList<IListItem>();
	private ClickListener mClickListener;
	private int mItemHeight = 0;
	/** commitStep 下次从这一行开始追加 */
	private int mIndexStep = 0;

	public UITableView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void removeClickListener() {
		mClickListener = null;
	}

	/**
	 * 行高（像素），行自己设置了高度时以行为准
	 */
	public void setItemHeight(int height) {
		mItemHeight = height;
	}

	public void addViewItem(ViewItem item) {
		mItemList.add(item);
	}

	/**
	 * Returns the same list the table uses, so items added or removed through it do not adjust
	 * mIndexStep.
	 */
	public List<IListItem> getChildList() {
		return mItemList;
	}

	public void commit() {
		removeAllViews();
		for (IListItem item : mItemList) {
			addRow(item);
		}
		mIndexStep = mItemList.size();
	}

	public void commitStep() {
		for (int i = mIndexStep; i < mItemList.size(); i++) {
			addRow(mItemList.get(i));
		}
		mIndexStep = mItemList.size();
	}

	/**
	 * Resets only the append marker; the next commitStep builds rows again for every registered
	 * item.
	 */
	public void cleanIndex() {
		mIndexStep = 0;
	}

	public void clear() {
		mItemList.clear();
		removeAllViews();
		mIndexStep = 0;
	}

	public void removeViewItem(ViewItem item) {
		int index = mItemList.indexOf(item);
		if (index < 0) {
			return;
		}
		mItemList.remove(index);
		// The list shifts down by one, so the marker is moved back to keep pointing at the same
		// next item.
		if (index < mIndexStep) {
			mIndexStep--;
		}
		// The item's view sits inside its row FrameLayout, so the row is found through the view's
		// parent.
		int rowIndex = indexOfChild((View) item.getView().getParent());
		if (rowIndex < 0) {
			return;
		}
		removeViewAt(rowIndex);
		// 去掉与该行相邻的分隔线
		if (rowIndex > 0) {
			// The divider for a row sits just before it; for the first row the divider after it
			// moves to index 0, e.g. [row0, line, row1] becomes [line, row1] and then [row1].
			removeViewAt(rowIndex - 1);
		} else if (getChildCount() > 0) {
			removeViewAt(0);
		}
	}

	private void addRow(final IListItem item) {
		View view = ((ViewItem) item).getView();
		// A view can have only one parent, so it is detached before being placed in a new row.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (getChildCount() > 0) {
			View line = new View(getContext());
			line.setBackgroundColor(Color.rgb(221, 221, 221));
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
		FrameLayout row = new FrameLayout(getContext());
		row.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The item's height wins when positive, then the table's, then WRAP_CONTENT; e.g. an item
		// height of 0 with a table height of 120 gives 120px.
		int height = item.getItemHeight() > 0 ? item.getItemHeight() : mItemHeight;
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height > 0 ? height : LayoutParams.WRAP_CONTENT));
		if (item.isClickable()) {
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						// The index is looked up at click time, so it stays correct after earlier
						// items are removed.
						mClickListener.onClick(mItemList.indexOf(item));
					}
				}
			});
		}
	}
}
