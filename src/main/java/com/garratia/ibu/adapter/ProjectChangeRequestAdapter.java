/*
 * Shows project change request rows from CostRequest items, with approval state, applicant name
 * and request time. getView inflates the constructor's layout only when no view is offered for
 * reuse and caches the three TextViews in a ViewHolder tag, then fills them. The state text is
 * coloured by comparing it with localized string resources.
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
import com.garratia.ibu.model.CostRequest;

import java.util.ArrayList;

public class ProjectChangeRequestAdapter extends ArrayAdapter<CostRequest> {

	private int textViewId;
	private Context context;
	private ArrayList<CostRequest> items;
	/**
	 * Scratch fields: each getView call replaces item and viewHolder with those of the row being
	 * bound.
	 */
	private CostRequest item;
	private ViewHolder viewHolder;

	public ProjectChangeRequestAdapter(Context context, int textViewResourceId, ArrayList<CostRequest> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The position indexes the constructor's list, and a position past its end throws
		// IndexOutOfBoundsException.
		item = items.get(position);
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			view = vi.inflate(textViewId, null);
			viewHolder.appstate = (TextView) view.findViewById(R.id.state);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.reqtime = (TextView) view.findViewById(R.id.lefttext);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The row is coloured by localized state text: gray for pending, green for agree, red for
		// disagree. Other text keeps the current color, and a null or empty state clears the field.
		String state = item.getState();
		if (state != null && !"".equals(state)) {
			if (getContext().getResources().getString(R.string.pending_approval).equals(state)) {
				viewHolder.appstate.setTextColor(Color.rgb(80, 80, 80));
			} else if (getContext().getResources().getString(R.string.agree).equals(state)) {
				viewHolder.appstate.setTextColor(Color.rgb(8, 180, 0));
			} else if (getContext().getResources().getString(R.string.disagree).equals(state)) {
				viewHolder.appstate.setTextColor(Color.rgb(255, 0, 0));
			} else if (getContext().getResources().getString(R.string.pending_submit).equals(state)){
				viewHolder.appstate.setTextColor(Color.rgb(80, 80, 80));
			}
			viewHolder.appstate.setText(state);

		} else {
			viewHolder.appstate.setText("");
		}

		// Set without checks; a TextView shows null as empty text.
		viewHolder.name.setText(item.getName());
		viewHolder.reqtime.setText(item.getReqtime());

		return view;
	}

	class ViewHolder {
		TextView appstate;
		TextView name;
		TextView reqtime;
	}
}
