/*
 * Binds sales-target rows: department or salesperson name, plan period, contract target and
 * collection target. The layout supplied to the constructor must hold the name, date, contract and
 * gathering ids; the first inflation stores them in a ViewHolder tag and later calls reuse it.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.SalePlan;

import java.util.ArrayList;

/**
 * 销售目标列表适配器：部门或销售员、计划周期、合同额目标、回款目标
 */
public class SalePlanAdapter extends ArrayAdapter<SalePlan> {
	private ArrayList<SalePlan> items;
	private int textViewId;

	public SalePlanAdapter(Context context, int textViewResourceId, ArrayList<SalePlan> objects) {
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
			viewHolder.date = (TextView) v.findViewById(R.id.date);
			viewHolder.contract = (TextView) v.findViewById(R.id.contract);
			viewHolder.gathering = (TextView) v.findViewById(R.id.gathering);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		SalePlan item = items.get(position);
		viewHolder.name.setText(item.getName());
		viewHolder.date.setText(item.getDate());
		// The two amounts get fixed labels here, so a contract value of 50000 shows as 合同额:50000;
		// a null object value prints as the word null through string concatenation.
		viewHolder.contract.setText("合同额:" + item.getContract());
		viewHolder.gathering.setText("回款额:" + item.getGathering());
		return v;
	}

	class ViewHolder {
		TextView name;
		TextView date;
		TextView contract;
		TextView gathering;
	}
}
