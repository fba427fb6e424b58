/*
 * Lists month report entries from mGameApplist, one row each with a title, a creator name and a
 * date. getView reuses the offered view or inflates the row layout against the parent without
 * attaching it. It finds the TextViews once and caches them in a ViewItem set as the tag.
 * getAllGameList swaps the backing list, and the list shows the new data only once something
 * triggers a redraw.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Month;

import java.util.ArrayList;

public class MonthReportAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private ArrayList<Month> mGameApplist;

	public MonthReportAdapter(Context context, ArrayList<Month> list) {
		mlayoutInflater = LayoutInflater.from(context);
		mGameApplist = list;
	}

	public void getAllGameList(ArrayList<Month> list) {
		mGameApplist = list;
	}

	@Override
	public int getCount() {
		return mGameApplist.size();
	}

	@Override
	public Object getItem(int postion) {
		return mGameApplist.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return 0;
	}

	@Override
	public View getView(int postion, View currentView, ViewGroup parentView) {
		Month projectContent = mGameApplist.get(postion);

		View view = null;
		if (currentView != null) {
			view = currentView;
		} else {
			view = mlayoutInflater.inflate(
					R.layout.layout_list_itemweekmonth_update, parentView,
					false);
		}

		ViewItem viewitem = (ViewItem) view.getTag();

		if (viewitem == null) {
			viewitem = new ViewItem();
			viewitem.content = (TextView) view.findViewById(R.id.name);
			viewitem.client = (TextView) view.findViewById(R.id.datetext);
			viewitem.creatorName = (TextView) view
					.findViewById(R.id.creatorName);

			view.setTag(viewitem);
		}

		if (projectContent != null) {
			// A non-empty title is shown; an empty or null title falls back to the description. A
			// null entry leaves the row's earlier text in place.
			if (!"".equals(projectContent.getTitle())
					&& projectContent.getTitle() != null) {
				viewitem.content.setText(projectContent.getTitle());
			} else {
				viewitem.content.setText(projectContent.getDescribe());
			}
			viewitem.creatorName.setText(projectContent.getCreatorName());
			viewitem.client.setText(projectContent.getDate());
		}

		return view;
	}

	public class ViewItem {

		TextView content;
		TextView contentNext;
		TextView client;
		TextView date;
		TextView state;
		TextView creatorName;
	}

}
