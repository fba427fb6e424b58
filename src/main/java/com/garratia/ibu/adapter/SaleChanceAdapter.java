/*
 * Shows sale chances with title, client, progress percentage and state, plus amount and owner when
 * the row layout has views for them. The categry field, set at construction and changeable through
 * setCategry, decides whether the owner column is blanked. One class serves two row layouts: the
 * holder records null for views a layout lacks, and the bind step skips those.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.ProjectChance;

import java.util.ArrayList;

/**
 * 销售机会列表适配器：名称、客户、进度、阶段、金额；categry 为 1 我的、2 公司、3 下属，
 * 非“我的”时显示负责人
 */
public class SaleChanceAdapter extends ArrayAdapter<ProjectChance> {
	private ArrayList<ProjectChance> items;
	private int textViewId;
	private int categry;

	public SaleChanceAdapter(Context context, int textViewResourceId, ArrayList<ProjectChance> objects, int categry) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.textViewId = textViewResourceId;
		this.categry = categry;
	}

	/**
	 * The new value applies only to rows bound afterwards; rows already on screen keep their owner
	 * text until the list binds them again, for example after notifyDataSetChanged.
	 */
	public void setCategry(int categry) {
		this.categry = categry;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(textViewId, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.clientele = (TextView) v.findViewById(R.id.lefttext);
			viewHolder.schedule = (TextView) v.findViewById(R.id.righttext);
			viewHolder.state = (TextView) v.findViewById(R.id.state);
			viewHolder.cash = (TextView) v.findViewById(R.id.cash_text);
			viewHolder.owner = (TextView) v.findViewById(R.id.owner_name);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		ProjectChance item = items.get(position);
		viewHolder.name.setText(item.getTitle());
		viewHolder.clientele.setText(item.getClienteleName());
		// Progress is printed with a percent sign, so a schedule of 40 shows as 40%.
		viewHolder.schedule.setText(item.getSchedule() + "%");
		String state = item.getState();
		// State colours are keyed on the literal text: 关闭 is red, 完成 is green, and any other text,
		// including null, is blue.
		if ("关闭".equals(state)) {
			viewHolder.state.setTextColor(Color.rgb(255, 0, 0));
		} else if ("完成".equals(state)) {
			viewHolder.state.setTextColor(Color.rgb(8, 180, 0));
		} else {
			viewHolder.state.setTextColor(Color.rgb(13, 114, 186));
		}
		viewHolder.state.setText(state);
		// 两种行布局中只有一种带金额和负责人
		if (viewHolder.cash != null) {
			viewHolder.cash.setText(item.getProjectamout() == null ? "" : item.getProjectamout());
		}
		if (viewHolder.owner != null) {
			// With categry 1 the owner view is emptied; 2, 3 or any other value shows
			// getOwnerName.
			viewHolder.owner.setText(categry == 1 ? "" : item.getOwnerName());
		}
		return v;
	}

	class ViewHolder {
		TextView name;
		TextView clientele;
		TextView schedule;
		TextView state;
		TextView cash;
		TextView owner;
	}
}
