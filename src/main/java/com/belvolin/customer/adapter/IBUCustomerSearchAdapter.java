/*
 * Shows a list of strings, one per row, in the search item layout, reusing the rows the list hands
 * back.
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;

import java.util.ArrayList;

/**
 * 搜索历史列表，每行一个搜索词。
 */
public class IBUCustomerSearchAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private ArrayList<String> dataList;

	public IBUCustomerSearchAdapter(Context context, ArrayList<String> dataList) {
		mlayoutInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	/**
	 * The count follows dataList directly, so notifyDataSetChanged must be called after that list
	 * changes.
	 */
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// With a null parent the layout root's params are not applied; the list adds the row
			// itself.
			v = mlayoutInflater.inflate(R.layout.ibu_customer_search_item, null);
		}
		((TextView) v.findViewById(R.id.tv_search_content)).setText(dataList.get(position));
		return v;
	}
}
