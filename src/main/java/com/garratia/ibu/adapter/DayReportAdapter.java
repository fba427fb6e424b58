/*
 * Adapts a list of Day reports to a fixed row layout showing the title, description, creator,
 * report start date and two direction icons. getView inflates into the parent without attaching,
 * then builds a ViewItem once per row view and caches it in the tag. The importance level sets the
 * row's background and text colours, and the flag chooses which icon is visible.
 */
package com.garratia.ibu.adapter;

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

/**
 * 被汇报日报适配器
 * 
 */
public class DayReportAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private ArrayList<Day> mGameApplist;

	public DayReportAdapter(Context context, ArrayList<Day> list) {
		this.mlayoutInflater = LayoutInflater.from(context);
		this.mGameApplist = list;
	}

	/**
	 * Only swaps the backing list; the list view redraws with it after notifyDataSetChanged is
	 * called.
	 */
	public void getAllGameList(ArrayList<Day> list) {
		this.mGameApplist = list;
	}

	@Override
	public int getCount() {
		return this.mGameApplist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mGameApplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Day projectContent = mGameApplist.get(position);
		View view;
		ViewItem viewitem;
		view = convertView;
		if (view == null) {
			view = this.mlayoutInflater.inflate(R.layout.layout_list_item21,
					parent, false);
		}
		// The tag is checked rather than whether the view was just inflated, so a holder is built
		// for any view that arrives without one.
		viewitem = (ViewItem) view.getTag();
		if (viewitem == null) {
			viewitem = new ViewItem();
			viewitem.content = (TextView) view.findViewById(R.id.sch_content);
			viewitem.title = (TextView) view.findViewById(R.id.sch_title);
			viewitem.createName = (TextView) view.findViewById(R.id.sch_author);
			viewitem.schll = (LinearLayout) view.findViewById(R.id.schll);
			viewitem.date = (TextView) view.findViewById(R.id.sch_time);
			viewitem.ivFrom = (ImageView) view.findViewById(R.id.iv_sch_xt_from);
			viewitem.ivTo = (ImageView) view.findViewById(R.id.iv_sch_xt_to);
			view.setTag(viewitem);
		}
		if (projectContent != null) {
			viewitem.content.setText(projectContent.getDescribe());
			viewitem.createName.setText("由"+projectContent.getCreateName()+"创建");
			viewitem.title.setText(projectContent.gettitle());
			String strDate = projectContent.getReportstartdate();
			// Keeps only the text before the first space of the start date and drops anything
			// after it, such as a time part.
			strDate=strDate.substring(0, projectContent.getReportstartdate().indexOf(" "));
			viewitem.date.setText(strDate);
			
			// Level 1 gives a red background with white text. Any other level resets the row to a
			// white background with grey, black and light grey text, which also undoes a recycled
			// row's highlight.
			if (projectContent.getLevel() == 1)// 日程级别 1--重要
			{
				viewitem.schll
						.setBackgroundColor(Color.rgb(252, 42, 72));
				viewitem.content.setTextColor(Color.rgb(255, 255, 255));
				viewitem.title.setTextColor(Color.rgb(255, 255, 255));
				viewitem.createName.setTextColor(Color.rgb(255, 255, 255));
			} else {
				viewitem.schll.setBackgroundColor(Color.rgb(255, 255, 255));
				viewitem.content.setTextColor(Color.rgb(106, 106, 106));
				viewitem.title.setTextColor(Color.rgb(0, 0, 0));
				viewitem.createName.setTextColor(Color.rgb(172, 172, 172));
			}
			// Flag 0 hides both icons, 1 shows only the to icon, and 2 shows only the from icon;
			// other values change neither.
			switch (projectContent.getFlag()) {
			case 0:
				viewitem.ivFrom.setVisibility(View.GONE);
				viewitem.ivTo.setVisibility(View.GONE);
				break;
			case 1:
				viewitem.ivFrom.setVisibility(View.GONE);
				viewitem.ivTo.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewitem.ivFrom.setVisibility(View.VISIBLE);
				viewitem.ivTo.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		return view;
	}

	public class ViewItem {
		TextView date;
		TextView title;
		TextView content;
		TextView createName;
		LinearLayout schll;
		TextView state;
		ImageView ivFrom;
		ImageView ivTo;
	}
}
