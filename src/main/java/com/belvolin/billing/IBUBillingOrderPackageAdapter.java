/*
 * Adapts a list of OrderPackage items into rows that show the product name and an image that is
 * visible only when the item's order status is true. Rows are recycled by storing a ViewHolder as
 * each view's tag.
 */
package com.belvolin.billing;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.OrderPackage;

import java.util.ArrayList;

public class IBUBillingOrderPackageAdapter extends BaseAdapter {

	private LayoutInflater mlayoutInflater;

	private ArrayList<OrderPackage> orderList = new ArrayList<OrderPackage>();

	private Context mContext;

	private Handler mHandler;

	public IBUBillingOrderPackageAdapter(Context context, ArrayList<OrderPackage> orderList, Handler mHandler) {
		this.mlayoutInflater = LayoutInflater.from(context);
		// The list is kept by reference, so the caller's later changes show up after
		// notifyDataSetChanged.
		this.orderList = orderList;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so an id stops matching its item once the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		ViewHolder holder = null;

		if (view == null) {

			// Inflated without a parent, so the row layout's root layout parameters are not
			// applied.
			view = mlayoutInflater.inflate(R.layout.ibu_order_package_list_item, null);

			holder = new ViewHolder();
			
			holder.orderName = (TextView) view.findViewById(R.id.textView1);

			holder.orderSelect = (ImageView) view.findViewById(R.id.imageView1);
			
			view.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) view.getTag();

		}
		
		OrderPackage op = (OrderPackage) getItem(position);

		// Both branches set visibility because a recycled row keeps whatever state its previous
		// item left.
		if (op.getOrderStatus() == true) {
			holder.orderSelect.setVisibility(View.VISIBLE);
		} else {
			holder.orderSelect.setVisibility(View.GONE);
		}
		
		holder.orderName.setText(op.getPrdName());
		
		return view;
	}

	
	
	/**
	 * Caches the two child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		public TextView orderName;
		public ImageView orderSelect;
	}
}
