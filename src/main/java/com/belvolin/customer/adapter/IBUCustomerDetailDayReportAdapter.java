/*
 * Binds Day records to schedule-style rows. Level-1 entries get a red background with white text,
 * and the others get a white background with dark text. getView reuses a ViewItem holder cached in
 * the row's tag and builds one the first time a view lacks it. The Day flag decides which of two
 * icons shows. getAllGameList swaps in a new list, which BaseAdapter reflects only after
 * notifyDataSetChanged is called.
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Day;

import java.util.ArrayList;

public class IBUCustomerDetailDayReportAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private ArrayList<Day> mGameApplist;

	public IBUCustomerDetailDayReportAdapter(Context mContext,
			ArrayList<Day> mGameApplist2) {
		this.mlayoutInflater = LayoutInflater.from(mContext);
		this.mGameApplist = mGameApplist2;

	}

	/**
	 * Replaces only the list reference and does not notify, so the caller must call
	 * notifyDataSetChanged for visible rows to refresh.
	 */
	public void getAllGameList(ArrayList<Day> tempList) {
		mGameApplist = tempList;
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

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public class ViewItem {

		TextView title;
		ImageView ivFrom;
		ImageView ivTo;
		TextView content;
		TextView createName;
		TextView date;
		TextView state;
		LinearLayout schll;

	}

	public View getView(final int postion, View convertView, ViewGroup parent) {

		View itemView = null;
		Day projectContent = mGameApplist.get(postion);

		if (convertView != null) {
			itemView = convertView;
		} else {
			// Passing the parent with attachToRoot false applies the layout's root parameters
			// without adding the view to the parent here.
			itemView = mlayoutInflater.inflate(R.layout.layout_list_item21,
					parent, false);
		}
		// The holder is read from the tag rather than tied to the convertView branch, so any view
		// without a tag gets one built here.
		ViewItem viewitem = (ViewItem) itemView.getTag();
		if (viewitem == null) {
			viewitem = new ViewItem();
			viewitem.content = (TextView) itemView
					.findViewById(R.id.sch_content);
			viewitem.title = (TextView) itemView.findViewById(R.id.sch_title);
			viewitem.createName = (TextView) itemView
					.findViewById(R.id.sch_author);
			viewitem.schll=(LinearLayout)itemView.findViewById(R.id.schll);
			viewitem.date = (TextView) itemView.findViewById(R.id.sch_time);
			viewitem.ivFrom = (ImageView) itemView
					.findViewById(R.id.iv_sch_xt_from);
			viewitem.ivTo = (ImageView) itemView
					.findViewById(R.id.iv_sch_xt_to);
			itemView.setTag(viewitem);
		}
		// A null Day leaves the row's views untouched, so a recycled row keeps the previous item's
		// contents.
		if (projectContent != null) {
			viewitem.content.setText(projectContent.getDescribe());
			viewitem.createName.setText("由" + projectContent.getCreateName()
					+ "创建");
			viewitem.title.setText(projectContent.gettitle());
			// 设置发布时间
			projectContent.getReportstartdate();
			String strDate = projectContent.getReportstartdate();	
			viewitem.date.setText(strDate);
			
			// Both branches set the same four properties, so a recycled row never keeps the other
			// level's colours; the date text colour is set in neither branch.
			if(projectContent.getLevel()==1){
				viewitem.schll.setBackgroundColor(Color.rgb(252, 42, 72));
				viewitem.content.setTextColor(Color.rgb(255, 255, 255));
				viewitem.title.setTextColor(Color.rgb(255, 255, 255));
				viewitem.createName.setTextColor(Color.rgb(255, 255, 255));
				
			}else{
				viewitem.schll.setBackgroundColor(Color.rgb(255, 255, 255));
				viewitem.content.setTextColor(Color.rgb(106, 106, 106));
				viewitem.title.setTextColor(Color.rgb(0, 0, 0));
				viewitem.createName.setTextColor(Color.rgb(172, 172, 172));
			}
			// 设置是否可以被添加到日程表和取消添加
			switch (projectContent.getFlag()) {
			case 0:
				// 不可以添加到日程表和取消添加
				viewitem.ivFrom.setVisibility(View.GONE);
				viewitem.ivTo.setVisibility(View.GONE);
				break;
			case 1:
				// 可以添加到日程表
				viewitem.ivFrom.setVisibility(View.GONE);
				viewitem.ivTo.setVisibility(View.VISIBLE);
				break;
			case 2:
				// 可以取消添加到日程表
				viewitem.ivFrom.setVisibility(View.VISIBLE);
				viewitem.ivTo.setVisibility(View.GONE);
				break;

			}

		}

		return itemView;
	}

}
