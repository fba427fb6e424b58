/*
 * Lists project filing records with title, client name, protection-period date and application
 * status. The row layout is fixed to layout_list_item2, both for the superclass and for inflation.
 * The first inflation caches the four TextViews in a ViewHolder set as the tag, so reused rows
 * only rebind their text.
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
 * 项目报备列表适配器：项目名、客户、保护期、申请状态
 */
public class ProjectRecordAdapter extends ArrayAdapter<ProjectChance> {
	private ArrayList<ProjectChance> items;

	public ProjectRecordAdapter(Context context, ArrayList<ProjectChance> objects) {
		super(context, R.layout.layout_list_item2, objects);
		this.items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_item2, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.clientele = (TextView) v.findViewById(R.id.lefttext);
			viewHolder.date = (TextView) v.findViewById(R.id.righttext);
			viewHolder.state = (TextView) v.findViewById(R.id.state);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		ProjectChance item = items.get(position);
		viewHolder.name.setText(item.getTitle());
		viewHolder.clientele.setText(item.getClienteleName());
		viewHolder.date.setText(item.getDate());
		String state = item.getState();
		// Text equal to the agree string is green (8, 180, 0), text equal to disagree is red, and
		// any other value, including null, is grey (80, 80, 80). Setting the colour on every bind
		// keeps a recycled row from carrying the previous item's colour.
		if (getContext().getResources().getString(R.string.agree).equals(state)) {
			viewHolder.state.setTextColor(Color.rgb(8, 180, 0));
		} else if (getContext().getResources().getString(R.string.disagree).equals(state)) {
			viewHolder.state.setTextColor(Color.rgb(255, 0, 0));
		} else {
			viewHolder.state.setTextColor(Color.rgb(80, 80, 80));
		}
		viewHolder.state.setText(state);
		return v;
	}

	class ViewHolder {
		TextView name;
		TextView clientele;
		TextView date;
		TextView state;
	}
}
