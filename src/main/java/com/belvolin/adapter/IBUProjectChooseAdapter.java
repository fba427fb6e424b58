/*
 * Binds a list of projects to list rows showing name, client, owner, state, progress percentage
 * and amount. getView inflates a row only when no recycled view is passed in, caching its child
 * views in a holder stored as the tag; every later call just rebinds the current project's fields.
 * The state label's colour is chosen from the state text and, for projects in the 进行中 state, from
 * the numeric progress.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Project;

import java.util.ArrayList;

/**
 * 选择项目适配器
 *
 */
public class IBUProjectChooseAdapter extends BaseAdapter {
	class ViewHolder {
		ImageView toDetail;
		TextView state;
		TextView name;
		TextView clientele;
		TextView progress;
		TextView cash;
		TextView owner;
	}

	private Context context;
	private ArrayList<Project> items;
	/**
	 * Holds the project bound by the most recent getView call; it is overwritten on each call.
	 */
	private Project item;

	public IBUProjectChooseAdapter(Context context, ArrayList<Project> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Project getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared holder for the row currently being bound; it only refers to that row during one
	 * getView call.
	 */
	private ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		item = items.get(position);
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();

			itemView = inflater.inflate(R.layout.layout_list_item33, null);

			viewHolder.toDetail = (ImageView) itemView
					.findViewById(R.id.toDetail);
			viewHolder.name = (TextView) itemView.findViewById(R.id.name);
			viewHolder.clientele = (TextView) itemView
					.findViewById(R.id.lefttext);
			viewHolder.progress = (TextView) itemView
					.findViewById(R.id.righttext);
			viewHolder.state = (TextView) itemView.findViewById(R.id.state);
			viewHolder.cash = (TextView) itemView.findViewById(R.id.cash_text);
			viewHolder.owner = (TextView) itemView
					.findViewById(R.id.owner_name);

			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		viewHolder.name.setText(item.getProjectname());
		viewHolder.clientele.setText(item.getClient());
		viewHolder.owner.setText(item.getOwner());
		String state = item.getState();
		String process = item.getProgress();
		// A null or empty state clears the state view's text.
		if (state == null || "".equals(state)) {
			viewHolder.state.setText("");
		} else {

			// For the 进行中 state, progress at or above 80 turns the label red and anything lower
			// uses the other colour; a null or empty progress counts as 0. For example "85" gives
			// red, while "" becomes 0 and gives the other colour.
			if ("进行中".equals(state)) {
				int pcess;
				if (process == null || process.length() == 0) {
					pcess = 0;
				} else {
					pcess = Integer.parseInt(process);
				}
				if (pcess >= 80) {
					viewHolder.state.setTextColor(Color.rgb(255, 0, 0));
				} else {
					viewHolder.state.setTextColor(Color.rgb(13, 114, 186));
				}

			} else if ("关闭".equals(state)) {
				viewHolder.state.setTextColor(Color.rgb(255, 0, 0));
			} else if ("完成".equals(state)) {
				viewHolder.state.setTextColor(Color.rgb(3, 253, 132));
			}

			viewHolder.state.setText(state);
		}

		// Progress is shown with a percent sign appended, so "45" appears as 45%.
		viewHolder.progress.setText(item.getProgress() + "%");
		viewHolder.cash.setText(item.getAmount());
		return itemView;

	}

}
