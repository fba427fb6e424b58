/*
 * Lists orders with their name, effect period, amount, a coloured state label and creation date.
 * Clicking the back button sends what 6, with the order number, to the handler the caller
 * supplied.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Order;

import java.util.ArrayList;

public class IBUOrderAdapter extends BaseAdapter {
	 private LayoutInflater mlayoutInflater;  
	    private Context mContext;
	    private Handler mHandler;
	    
	    /**
	     * The constructor replaces this with the caller's list, so the adapter reads that list
	     * directly.
	     */
	    private ArrayList<Order> orderList = new ArrayList<Order>();
	    
	    public IBUOrderAdapter(Context context, ArrayList<Order> orderList,Handler handle) {    
	        mlayoutInflater = LayoutInflater.from(context);  
	        this.orderList = orderList;
	        this.mHandler = handle;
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
	    	View v = convertView;
	        ViewHolder holder;  
	        if(convertView == null){  
	            v = mlayoutInflater.inflate(R.layout.ibu_order_list_item, null);  
	            holder = new ViewHolder();  
	            holder.orderName = (TextView) v.findViewById(R.id.tv_order_name);
	            holder.orderType = (TextView) v.findViewById(R.id.tv_order_type);
	            holder.orderCash = (TextView) v.findViewById(R.id.tv_order_cash);
	            holder.orderStatus = (TextView) v.findViewById(R.id.tv_order_status);
	            holder.orderDate = (TextView) v.findViewById(R.id.tv_order_date);
	            holder.orderBack = (Button) v.findViewById(R.id.btnback);
	            v.setTag(holder);  
	        }else{  
	            holder = (ViewHolder) v.getTag();
	        }   
	        final Order order = (Order) getItem(position);
	        // State 0 is red, 3 is green, and 1, 2, 4 and 5 are black; any other value keeps the
	        // colour the recycled row last had.
	        if (order.getState().equals("2")) {
	        	holder.orderStatus.setTextColor(Color.rgb(0, 0, 0));
			}else if(order.getState().equals("1")){
				holder.orderStatus.setTextColor(Color.rgb(0, 0, 0));
			}else if (order.getState().equals("0")) {
				holder.orderStatus.setTextColor(Color.rgb(255, 0, 0));
			}else if (order.getState().equals("3")) {
				holder.orderStatus.setTextColor(Color.rgb(67, 191, 12));
			}else if (order.getState().equals("4")) {
				holder.orderStatus.setTextColor(Color.rgb(0, 0, 0));
			}else if (order.getState().equals("5")) {
				holder.orderStatus.setTextColor(Color.rgb(0, 0, 0));
			}
	        holder.orderName.setText(order.getPrdName());
	        // An effType of 2 is shown as taking effect this month; every other value is shown as
	        // next month.
	        holder.orderType.setText("("+(order.getEffType().equals("2")?"当月生效":"下月生效")+")");
	        holder.orderCash.setText("￥"+order.getPrdAmount()+"元");
	        String status = "";
			// The state must parse as an int. Each case from 0 to 5 hides the back button, and
			// states 1, 2 and 4 share one processing label.
			switch (Integer.parseInt(order.getState())) {
			case 0:
				status = "未支付";
				holder.orderBack.setVisibility(View.GONE);
				break;
			case 1:
				status = "处理中";
				holder.orderBack.setVisibility(View.GONE);
				break;
			case 2:
				status = "处理中";
				holder.orderBack.setVisibility(View.GONE);
				break;
			case 3:
				status = "购买成功";
				holder.orderBack.setVisibility(View.GONE);
				break;
			case 4:
				status = "处理中";
				holder.orderBack.setVisibility(View.GONE);
				break;
			case 5:
				status = "已退款";
				holder.orderBack.setVisibility(View.GONE);
				break;
			}
	        holder.orderStatus.setText(status);
	        String createDate = order.getCreateDate();
	        // A non-empty date shows its first ten characters, so it must have at least ten; an
	        // empty date is shown as is.
	        holder.orderDate.setText(createDate.length()>0?createDate.substring(0,10):createDate);
	        holder.orderBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// obtainMessage ties the message to mHandler, so sendToTarget delivers what 6
					// with the order number there.
					Message msg = mHandler.obtainMessage();
					msg.what = 6;
					msg.obj = order.getOrderNo();
					msg.sendToTarget();
				}
			});
	        return v;
	    }
	    /**
	     * Child views of one row, cached in the row tag when the row is inflated.
	     */
	    private class ViewHolder {  
	        public TextView orderName;
	        public TextView orderType;
	        public TextView orderCash;
	        public TextView orderStatus;
	        public TextView orderDate;
	        public Button orderBack;
	    } 
}
