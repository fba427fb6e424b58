/*
 * Supplies a list view with one row per string, showing the string as text. Only the row whose
 * index equals the selected position shows the check image; every other row hides it. The selected
 * index starts at 0 and changes through setSelectPosition, and rows update only when the list
 * redraws.
 */
package com.belvolin.customer;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;

import java.util.ArrayList;

public class IBUAttendMapListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Index of the row whose image is visible. A value outside 0 to count-1 leaves every row's
	 * image hidden.
	 */
	private int selectPosition = 0;
	private LayoutInflater mlayoutInflater;
	private ArrayList<String> orderList = new ArrayList<String>();
	private Handler mHandler;
	
	public IBUAttendMapListAdapter(Context context, ArrayList<String> list,Handler mHandler){
		mlayoutInflater = LayoutInflater.from(context);
		// The caller's list reference is kept rather than copied, so later changes to that list
		// appear once the list redraws.
		this.orderList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered. The holder stored as the tag
		// avoids repeating findViewById when a view is reused.
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.ibu_order_package_list_item, null);
			holder = new ViewHolder();
			holder.orderName = (TextView) convertView.findViewById(R.id.textView1);
			holder.orderSelect = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches because a recycled row still carries the state of the
		// row it showed last.
		if (position == selectPosition) {
			holder.orderSelect.setVisibility(View.VISIBLE);
		} else {
			holder.orderSelect.setVisibility(View.GONE);
		}
		holder.orderName.setText(getItem(position).toString());
		
		return convertView;
	}
	
	
	public int getSelectPosition() {
		return selectPosition;
	}
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	private class ViewHolder {
		public TextView orderName;
		public ImageView orderSelect;
	}
}
