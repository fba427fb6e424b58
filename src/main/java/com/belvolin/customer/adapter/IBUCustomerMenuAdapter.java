/*
 * Shows a list of menu labels as buttons and reports clicks to a Handler as messages. Each row has
 * two buttons, and only one is visible: the cancel button for the label "取消", the plain button for
 * every other label. Click listeners are set again on each bind, so a recycled row always reports
 * its current position.
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.garratia.ibu.R;

import java.util.ArrayList;

public class IBUCustomerMenuAdapter extends BaseAdapter{
	private ArrayList<String> dataList = new ArrayList<String>();
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	/**
	 * Receives every click message; it must be non-null, since both listeners call obtainMessage
	 * on it.
	 */
	private Handler mHandler;
	public IBUCustomerMenuAdapter(Context context, ArrayList<String > dataList,Handler mHandler){
		mlayoutInflater=LayoutInflater.from(context);
		this.dataList=dataList;
		this.mHandler=mHandler;
	}
	public int getCount() {
		return dataList.size();
	}
	public Object getItem(int position) {
		return dataList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder{
		public Button btn;
		public Button btnCancel;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v;
		if(convertView==null){
			v=mlayoutInflater.inflate(R.layout.ibu_customer_menu, null);
			holder=new ViewHolder();
			holder.btn=(Button)v.findViewById(R.id.btn);
			holder.btnCancel=(Button)v.findViewById(R.id.btnCancel);
			v.setTag(holder);
		}else{
			v=convertView;
			holder=(ViewHolder) v.getTag();
		}
		
		String title=(String) getItem(position);
		// An exact match on the label picks the visible button; both buttons get the text, so
		// whichever is shown carries the label.
		if(title.equals("取消")){
			holder.btn.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.VISIBLE);
		}else{
			holder.btn.setVisibility(View.VISIBLE);
			holder.btnCancel.setVisibility(View.GONE);
		}
		
		holder.btn.setText(title);
		holder.btnCancel.setText(title);
		holder.btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg1 = mHandler.obtainMessage();
				// The plain button's what code depends on position: 0 gives 6, 1 gives 8, 2 gives
				// 9 and 3 gives 10; positions from 4 upward send the obtained message's default
				// what, which is 0.
				if(position == 0){
					msg1.what = 6;
				}else if(position == 1){
					msg1.what = 8;
				}else if(position == 2){
					msg1.what = 9;
				}else if(position == 3){
					msg1.what = 10;
				}
				msg1.sendToTarget();
			}
		});
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				// The cancel button sends 7 whatever its position.
				msg.what = 7; //取消
				msg.sendToTarget();
			}
		});
		return v;
	}
}
