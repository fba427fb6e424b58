/*
 * Binds each SmallMeetingComment to a row showing the speaker, the text and the time, all taken as
 * strings from the model. The row layout is inflated only when no recycled view is supplied, and
 * its three TextViews are cached in a ViewHolder kept as the view's tag.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.SmallMeetingComment;

import java.util.ArrayList;

public class SmallMeetingCommentAdapter extends ArrayAdapter<SmallMeetingComment> {
	private Context context;
	private ArrayList<SmallMeetingComment> items;
	private SmallMeetingComment item;
	private int textViewId;
	private ViewHolder viewHolder;

	public SmallMeetingCommentAdapter(Context context, int textViewResourceId,
			ArrayList<SmallMeetingComment> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		textViewId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		item = items.get(position);

		if (itemView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The holder is created only for newly inflated rows; recycled rows reuse the one
			// saved in their tag.
			viewHolder = new ViewHolder();
			itemView = vi.inflate(textViewId, null);
			viewHolder.spokeman = (TextView) itemView
					.findViewById(R.id.spokeman);
			viewHolder.spoke = (TextView) itemView.findViewById(R.id.spoke);
			viewHolder.spoketime = (TextView) itemView
					.findViewById(R.id.spoketime);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		// All three fields are set on every call, so a recycled row never keeps text from the item
		// it showed before.
		viewHolder.spokeman.setText(item.getSpokeman());
		viewHolder.spoke.setText(item.getSpoke());
		viewHolder.spoketime.setText(item.getSpoketime());

		return itemView;
	}

	class ViewHolder {
		TextView spokeman;
		TextView spoke;
		TextView spoketime;
	}
}
