/*
 * Binds follow-up records of a sale chance to list rows showing the previous progress, the new
 * progress, the update time and a description. The first call for a row inflates the layout given
 * to the constructor and caches its four TextViews in a ViewHolder set as the view's tag; recycled
 * rows read the holder back and only have their text replaced.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.ProjectProgress;

import java.util.ArrayList;

/**
 * 销售机会跟进记录适配器：原进度、新进度、更新时间、说明
 */
public class ProjectProgressAdapter extends ArrayAdapter<ProjectProgress> {
	private ArrayList<ProjectProgress> items;
	private int textViewId;

	public ProjectProgressAdapter(Context context, int textViewResourceId, ArrayList<ProjectProgress> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.textViewId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(textViewId, null);
			viewHolder = new ViewHolder();
			// Each lookup expects its id to exist in the row layout; an id the layout lacks leaves
			// a null holder field, and the setText call on it then fails.
			viewHolder.oldProgress = (TextView) v.findViewById(R.id.oldprogress);
			viewHolder.newProgress = (TextView) v.findViewById(R.id.newprogress);
			viewHolder.updateTime = (TextView) v.findViewById(R.id.updatetime);
			viewHolder.describe = (TextView) v.findViewById(R.id.describe);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		ProjectProgress item = items.get(position);
		viewHolder.oldProgress.setText(item.getOldProgress());
		viewHolder.newProgress.setText(item.getNewProgress());
		viewHolder.updateTime.setText(item.getUpdateTime());
		viewHolder.describe.setText(item.getDescribe());
		return v;
	}

	class ViewHolder {
		TextView oldProgress;
		TextView newProgress;
		TextView updateTime;
		TextView describe;
	}
}
