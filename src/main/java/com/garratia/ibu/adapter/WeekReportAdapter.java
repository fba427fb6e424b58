/*
 * Shows a list of Week reports, with either the title or the description, the creator name and a
 * start–end date range. The list can be replaced through getAllGameList; a null list gives zero
 * rows. Each getView call also writes the bound index into a static field shared by every instance
 * of the adapter.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Week;

import java.util.ArrayList;

public class WeekReportAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private ArrayList<Week> mGameApplist = new ArrayList<Week>();
	/**
	 * Static, so it holds the position of the most recent getView call across all instances, not a
	 * selected row.
	 */
	public static int position;

	public WeekReportAdapter(Context context, ArrayList<Week> list) {
		mlayoutInflater = LayoutInflater.from(context);
		mGameApplist = list;
	}

	/**
	 * Only swaps the reference; the list view redraws with the new data once it next calls
	 * getView.
	 */
	public void getAllGameList(ArrayList<Week> list) {
		this.mGameApplist = list;
	}

	public int getCount() {
		return mGameApplist == null ? 0 : mGameApplist.size();
	}

	public Object getItem(int postion) {
		return mGameApplist.get(postion);
	}

	public long getItemId(int postion) {
		return 0;
	}

	public class ViewItem {
		TextView content;
		TextView contentNext;
		TextView date;
		TextView state;
		TextView client;
		TextView creatorName;
		public ImageButton deleteButton;
	}

	@Override
	public View getView(int postion, View currentView, final ViewGroup paret) {
		Week projectContent = mGameApplist.get(postion);
		ViewItem viewitem = null;
		this.position = postion;
		if (currentView != null) {
			viewitem = (ViewItem) currentView.getTag();
		} else {
			viewitem = new ViewItem();
			currentView = mlayoutInflater.inflate(
					R.layout.layout_list_itemweekmonth_update, paret, false);
			viewitem.content = (TextView) currentView.findViewById(R.id.name);
			viewitem.client = (TextView) currentView
					.findViewById(R.id.datetext);
			viewitem.creatorName = (TextView) currentView
					.findViewById(R.id.creatorName);
			currentView.setTag(viewitem);
		}

		if (projectContent != null) {
			// A null or empty title falls back to the description.
			if(projectContent.getTitle()==null||"".equals(projectContent.getTitle())){
				viewitem.content.setText(projectContent.getDescribe());
			}else{
				viewitem.content.setText(projectContent.getTitle());
			}
			viewitem.creatorName.setText(projectContent.getCreatorName());
			String startDate = projectContent.getStartTime();
			// A time containing "00:00:00" is cut before that marker and trimmed, so only the date
			// part remains. A non-midnight time is shown in full.
			if(startDate.indexOf("00:00:00")!=-1){
				startDate = startDate.substring(0, startDate.indexOf("00:00:00")).trim();
			}
			String endDate = projectContent.getEndTime();
			if(endDate.indexOf("00:00:00")!=-1){
				endDate = endDate.substring(0, endDate.indexOf("00:00:00")).trim();
			}
			// Start and end are joined with the "至" separator, so each part appears as produced
			// above.
			viewitem.client.setText(startDate+"至"+endDate);
		}
		return currentView;
	}
}
