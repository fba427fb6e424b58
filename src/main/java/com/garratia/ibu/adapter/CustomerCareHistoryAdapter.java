/*
 * Lists CustomerCare history entries as rows showing the recipients and the send time, reusing
 * recycled rows through a ViewHolder kept in the view tag.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.CustomerCare;

import java.util.ArrayList;

/**
 * 关怀历史消息记录框
 * 
 */
public class CustomerCareHistoryAdapter extends ArrayAdapter<CustomerCare> {
	private Context context;
	private ArrayList<CustomerCare> items;
	private CustomerCare item;
	private ViewHolder viewHolder;
	private  int textViewId; // XML文件
	
	public CustomerCareHistoryAdapter(Context context, int textViewResourceId,
			ArrayList<CustomerCare> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.textViewId=textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Read before the view is prepared; position must be below items.size(), or get throws
		// IndexOutOfBoundsException.
		item = items.get(position);

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			v = vi.inflate(textViewId, null);
			// Recipients fill the name slot and the send time fills the lefttext slot of the row
			// layout passed to the constructor.
			viewHolder.receivers = (TextView) v.findViewById(R.id.name);
			viewHolder.sendTime = (TextView) v.findViewById(R.id.lefttext);
			
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// Both fields are set on every call, so a recycled row never shows the previous entry's
		// values.
		viewHolder.receivers.setText(item.getReceivers());
		viewHolder.sendTime.setText(item.getSendTime());
		return v;
	}

	class ViewHolder {
		TextView receivers;
		TextView sendTime;
	}
}
