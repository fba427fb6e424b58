/*
 * Lists SMS templates with the message text in the name view and its group in lefttext. The
 * constructor's layout id is inflated once per new row and its two TextViews are cached in a
 * ViewHolder tag; recycled rows read the holder back and only swap the text.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.ShortMessage;

import java.util.ArrayList;

/**
 * 短信模板列表适配器：短信内容、所属分组
 */
public class ShortMessageAdapter extends ArrayAdapter<ShortMessage> {
	private ArrayList<ShortMessage> items;
	private int textViewId;

	public ShortMessageAdapter(Context context, int textViewResourceId, ArrayList<ShortMessage> objects) {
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
			viewHolder.content = (TextView) v.findViewById(R.id.name);
			viewHolder.group = (TextView) v.findViewById(R.id.lefttext);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// Both fields are rewritten on every bind, so a reused row shows nothing left over from
		// the item it displayed before.
		ShortMessage item = items.get(position);
		viewHolder.content.setText(item.getContent());
		viewHolder.group.setText(item.getGroup());
		return v;
	}

	class ViewHolder {
		TextView content;
		TextView group;
	}
}
