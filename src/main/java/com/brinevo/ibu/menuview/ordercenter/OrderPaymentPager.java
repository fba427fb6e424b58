/*
 * Shows an order's payment records in a list, for an order id read from the fragment's "c"
 * argument in onCreate. onCreateView inflates the layout, finds the list and calls getDetailsData,
 * which posts the username and a small JSON body on a worker thread. The worker stores the raw
 * reply in detailsDataResult and sends message 200 to the handler. The handler parses the reply
 * with Gson and, when the code is 100, binds pcDetailList through MyAdapter.
 */
package com.brinevo.ibu.menuview.ordercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.base.BaseFragment;
import com.brinevo.ibu.model.OrderDetailsRequestModel;
import com.brinevo.ibu.view.OrderFormView;

import java.util.List;

/**
 * @Desc:订单详情-付款记录
 */
@SuppressLint("ValidFragment")
public class OrderPaymentPager extends BaseFragment{
	private OrderDetailsRequestModel.Items items;
	private ListView lv_content;
	private MyAdapter adapter;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				Gson gson = new Gson();
				OrderDetailsRequestModel details = gson.fromJson(
						detailsDataResult, OrderDetailsRequestModel.class);
				// Only a reply whose code is 100 fills the list; a null parse or any other code
				// leaves the list as it was.
				if (details != null && details.code == 100) {
					items =details.items;
					adapter = new MyAdapter(items.pcDetailList);
					lv_content.setAdapter(adapter);
					
				}
				break;

			}
		}
	};
	/**
	 * Written by the worker thread in getDetailsData and read by the handler once message 200
	 * arrives.
	 */
	private String detailsDataResult;
	/**
	 * Holds the order id from the "c" argument; it is later passed to getDetailsData.
	 */
	private  String result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取传入的参数
		result = getArguments().getString("c");
		Log.i("OrderPaymentPager", "AA");
	}
	
	 
	
	
	//获取提交数据的json
		public String getJson200(String orderId) {

			// For orderId A1 this builds {"orderId":"A1"}.
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"orderId\":\"" + orderId + "\"");
			sb.append("}");
			Log.e("test", "===================" + sb.toString());

			return sb.toString();
		}


		/**
		 * 请求订单详情
		 */
		public void getDetailsData(String orderId) {
			String detailsDatamap = "";
			detailsDatamap += "username=" + Config.USERNAME;
			// The body reads username=<Config.USERNAME>&data={"orderId":"..."}.
			detailsDatamap += "&data=" + getJson200(orderId);
			final String finalDetailsDatamap = detailsDatamap;
			new Thread() {
				@Override
				public void run() {
					try {
						detailsDataResult = NetUtil.HttpPost(
								Config.GETORDERDETAILS ,
								finalDetailsDatamap, 10012);
						Log.i("OrderDetails_Activity", detailsDataResult + "##"
								+ finalDetailsDatamap);
						Message message = Message.obtain();
						message.what = 200;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();

		}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		 View view = View.inflate(inflater.getContext(), R.layout.orderpaymentpager, null);
		 lv_content = (ListView) view.findViewById(R.id.lv_content);
		 // Runs after lv_content is assigned, so the handler has a list to bind when the reply
		 // comes back.
		 getDetailsData(result);
		 Log.i("OrderPaymentPager", "BB");
		return view;
	} 

    public void data() {
    	
		
	}
	
	
	
	public class MyAdapter extends BaseAdapter {
		
		 public List<OrderDetailsRequestModel.PcDetailList> lists;
		 
		public MyAdapter(List<OrderDetailsRequestModel.PcDetailList> lists) {
			this.lists = lists;
		}
		
		@Override
		public int getCount() {
			// Reads lists directly, so the adapter needs a non-null list.
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and never reuses convertView; the T between date and
			// time in createDate becomes a space.
			View view = View.inflate(getActivity(), R.layout.item_orderpaymentpager, null);
			OrderFormView hksj = (OrderFormView) view.findViewById(R.id.hksj);
			OrderFormView hkje = (OrderFormView) view.findViewById(R.id.hkje);
			TextView tv_bz = (TextView) view.findViewById(R.id.tv_bz);
			hksj.setContent(lists.get(position).createDate.replace("T", " "));
			hkje.setContent(lists.get(position).contractAmount);
			tv_bz.setText(lists.get(position).notes);
			return view;
		}
		
	}
	
	
}
