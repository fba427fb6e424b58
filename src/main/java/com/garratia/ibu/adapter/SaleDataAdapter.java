/*
 * Binds sales-data rows: project name in name, contract total in lefttext and amount already
 * collected in righttext, each shown exactly as its getter returns it. The first inflation caches
 * the three TextViews in a ViewHolder tag; recycled rows reuse that holder and only replace the
 * text.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.SaleData;

import java.util.ArrayList;

/**
 * 销售数据列表适配器：项目名、合同额、已回款额（文字已由调用方拼好）
 */
public class SaleDataAdapter extends ArrayAdapter<SaleData> {
	private ArrayList<SaleData> items;
	private int textViewId;

	public SaleDataAdapter(Context context, int textViewResourceId, ArrayList<SaleData> objects) {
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
			viewHolder.name = (TextView) v.findViewById(R.id.name);
			viewHolder.totalprice = (TextView) v.findViewById(R.id.lefttext);
			viewHolder.hasgathering = (TextView) v.findViewById(R.id.righttext);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// Every field is set on each bind, because a recycled row still shows the text of the item
		// it displayed before.
		SaleData item = items.get(position);
		viewHolder.name.setText(item.getName());
		viewHolder.totalprice.setText(item.getTotalprice());
		viewHolder.hasgathering.setText(item.getHasgathering());
		return v;
	}

	class ViewHolder {
		TextView name;
		TextView totalprice;
		TextView hasgathering;
	}
}
