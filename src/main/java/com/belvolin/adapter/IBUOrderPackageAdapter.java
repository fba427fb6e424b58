/*
 * Feeds a list of order packages to a list view, one row per package, showing its product name and
 * a selection mark that appears only when the package's order status is true. Rows are recycled
 * through a holder stored as the view's tag, so each call after the first only rebinds the text
 * and the mark's visibility.
 */
package com.belvolin.adapter;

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

/**
 * 选择订单包适配器
 *
 */
public class IBUOrderPackageAdapter extends BaseAdapter {
	
	
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	private Handler mHandler;
	private ArrayList<OrderPackage> orderList = new ArrayList<OrderPackage>();

	public IBUOrderPackageAdapter(Context context,
			ArrayList<OrderPackage> orderList, Handler mHandler) {
		this.mlayoutInflater = LayoutInflater.from(context);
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
		// The row id is simply the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			v = mlayoutInflater.inflate(R.layout.ibu_order_package_list_item,
					null);
			holder = new ViewHolder();
			holder.orderName = (TextView) v.findViewById(R.id.textView1);
			holder.orderSelect = (ImageView) v.findViewById(R.id.imageView1);
			v.setTag(holder);
		} else {
            holder = (ViewHolder) v.getTag();
		}
		// The mark's visibility is set in both branches because a recycled row may still show the
		// previous package's state.
		OrderPackage op = (OrderPackage) getItem(position);
		if (op.getOrderStatus()) {
			holder.orderSelect.setVisibility(View.VISIBLE);
		} else {
			holder.orderSelect.setVisibility(View.GONE);
		}
		holder.orderName.setText(op.getPrdName());
		return v;
	}

	private class ViewHolder {
		public TextView orderName;
		public ImageView orderSelect;
	}
}
