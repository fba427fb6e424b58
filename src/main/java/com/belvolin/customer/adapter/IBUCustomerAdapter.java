/*
 * Binds a list of Clientele records to list rows. Unless rows are ordered by date, it shows a
 * letter header only on the first row of each group that shares a sort letter. getView reuses row
 * views through a CustomerHolder stored as the view's tag. It calls getSectionForPosition and
 * getPositionForSection to decide whether a row starts its group, which assumes the list is
 * already grouped by sort letter and that every sort string is non-empty, since both read
 * charAt(0).
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Clientele;

import java.util.ArrayList;

public class IBUCustomerAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;

	private ArrayList<Clientele> dataList;
	
	/**
	 * When true, every letter header is hidden, since rows ordered by date are not grouped by
	 * letter; it affects only rows bound after setOrderByDate is called.
	 */
	private boolean orderByDate = false;



	public IBUCustomerAdapter(Context context, ArrayList<Clientele> dataList) {
		this.context = context;
		this.dataList = dataList;
	}



	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CustomerHolder viewHolder;
		final Clientele item = dataList.get(position);
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; otherwise the holder from the tag saves repeating
		// findViewById.
		if (convertView == null) {
			viewHolder = new CustomerHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ibu_customer_listitem, null);
			viewHolder.customerName = (TextView) convertView.findViewById(R.id.customer_name);
			viewHolder.letter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.owner = (TextView) convertView.findViewById(R.id.customer_owner);
			viewHolder.date = (TextView) convertView.findViewById(R.id.customer_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CustomerHolder) convertView.getTag();
		}
		//根据position获取分类的首字母的Char ascii值
		if(orderByDate){
			viewHolder.letter.setVisibility(View.GONE);
		} else {
			int section = getSectionForPosition(position);
			//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if(position == getPositionForSection(section)){
				viewHolder.letter.setVisibility(View.VISIBLE);
				viewHolder.letter.setText(item.getSortLetters());
			}else{
				viewHolder.letter.setVisibility(View.GONE);
			}
		}
		
		viewHolder.customerName.setText(item.getClienteleName());
		viewHolder.owner.setText("归属人:" + item.getOwner());
		viewHolder.date.setText(item.getDate());
		return convertView;
	}
	
	public class CustomerHolder {
		TextView customerName;
		TextView letter;
		TextView owner;
		TextView date;
	}
	
	
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top on every call, so each bound row costs a pass over the list; returns
		// -1 when no row's first character equals the section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = dataList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	public Object[] getSections() {
		// No section array is provided, so no section labels exist; only the two position lookups
		// are used.
		return null;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first letter of the upper-cased sort string, for
		// example "b..." or "B..." gives 66.
		return dataList.get(position).getSortLetters().toUpperCase().charAt(0);
	}



	/**
	 * @param orderByDate the orderByDate to set
	 */
	public void setOrderByDate(boolean orderByDate) {
		this.orderByDate = orderByDate;
	}



}
