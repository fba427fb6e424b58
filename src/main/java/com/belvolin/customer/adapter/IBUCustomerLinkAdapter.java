/*
 * Binds ClienteleContact records to contact rows showing name, company, department, phone, email
 * and a gender-based avatar. getView inflates a row only when no recycled view is passed in and
 * caches its views in a LinkHolder set as the tag. It then fills every field from the item at that
 * position, so no stale data survives recycling.
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.ClienteleContact;

import java.util.ArrayList;

public class IBUCustomerLinkAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<ClienteleContact> dataList;



	public IBUCustomerLinkAdapter(Context context, ArrayList<ClienteleContact> dataList) {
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
		LinkHolder viewHolder;
		final ClienteleContact item = dataList.get(position);
		if (convertView == null) {
			viewHolder = new LinkHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ibu_customer_add2_listitem, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.companyName = (TextView) convertView.findViewById(R.id.companyName);
			viewHolder.department = (TextView) convertView.findViewById(R.id.department);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
			viewHolder.email = (TextView) convertView.findViewById(R.id.email);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LinkHolder) convertView.getTag();
		}

			viewHolder.name.setText(item.getName());
			// Only the exact string "1" selects the male image; any other value, including an
			// empty string, gets the female image, and a null sex throws because equals is called
			// on it.
			if(item.getSex().equals("1")) {
				viewHolder.head.setImageResource(R.drawable.ibu_cus_man);
			} else {
				viewHolder.head.setImageResource(R.drawable.ibu_cus_woman);
			}
			viewHolder.companyName.setText(item.getCompany());
			viewHolder.phone.setText(item.getPhonenum());
			viewHolder.email.setText(item.getEmail());
			viewHolder.department.setText(item.getDepartment());
		
		return convertView;
	}
	
	/**
	 * Holds the row's looked-up views so that recycled rows skip findViewById.
	 */
	public class LinkHolder {
		TextView name;
		ImageView head;
		TextView companyName;
		TextView department;
		TextView phone;
		TextView email;
	}
}
