/*
 * Shows a paged, searchable list of company goods fetched over HTTP. getData posts a form body
 * from a new thread, keeps the reply in the shared field res and sends message 200 to the
 * main-thread handler, which hides the spinner and passes res to processFinalData. On code "100",
 * processFinalData appends the page to allLists, the list the adapter wraps, and advances
 * firstPage, the next page to ask for. onRefresh and again restart from page 1, and again also
 * takes a new keyword. The search button opens the search screen, and a tapped row opens the goods
 * detail for that item's id.
 */
package com.brinevo.ibu.menuview.commodityinfor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.GoodsDetailActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.base.BasePager;
import com.brinevo.ibu.model.CommodityInfoModel;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司商品列表
 * 
 */
@SuppressLint("ValidFragment")
public class CompanyPager extends BasePager implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener, View.OnClickListener {
	private Button bt_search;
	private XListView xlv_listview;
	private MyAdapter adapter;
	private ProgressBar loading;
	/**
	 * Despite the name, this is the next page to request: processFinalData raises it after each
	 * code "100" reply, and onRefresh and again reset it to 1.
	 */
	private int firstPage = 1;// 默认第一页
	/**
	 * Stays 0 until the first code "100" reply, so a load-more before that finds 1 > 0 false and
	 * shows the last-page toast.
	 */
	private int totalpage;
	/**
	 * Written by the request thread and read by the handler on the main thread.
	 */
	String res = "";
	/** 解析json **/
	private Gson gson;
	/** 全部 **/
	private List<CommodityInfoModel.ItemsEntity> allLists = new ArrayList<CommodityInfoModel.ItemsEntity>();
	/** 本次请求的结果集 **/
	private List<CommodityInfoModel.ItemsEntity> partLists = new ArrayList<CommodityInfoModel.ItemsEntity>();

	/**
	 * Tells processFinalData whether to clear allLists before appending; onRefresh sets it,
	 * onLoadMore clears it, and again leaves it as it was.
	 */
	private boolean onRefresh = true;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Only 200 is ever sent, and only for a non-empty reply containing "code"; any other
			// reply or an exception leaves the spinner showing and the list unchanged.
			case 200:
				loading.setVisibility(View.GONE);
				processFinalData(res, onRefresh);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * 搜索关键字
	 */
	public String realValue = "";

	public CompanyPager(Context context, Activity activity) {
		super(context, activity);

	}

	@Override
	public View intView() {
		gson = new Gson();

		View view = View.inflate(context, R.layout.factorypager, null);
		bt_search = (Button) view.findViewById(R.id.btn_top_public_search);
		xlv_listview = (XListView) view.findViewById(R.id.xlv_listview);
		loading = (ProgressBar) view.findViewById(R.id.loading);

		// The first page is asked for once construction is over: intView runs inside the superclass
		// constructor, before this class's handler exists for the reply.
		new Handler().post(new Runnable() {
			public void run() {
				getData(1, realValue);
			}
		});
		intAction();

		return view;
	}

	@Override
	protected void processFinalData(String result) {

	}

	/**
	 * Puts the keyword, inserted as is, into the "q" member of a one-member JSON object, and logs
	 * the result.
	 */
	public String toJson(String goodsname) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":\"" + goodsname + "\"");
		sb.append("}");
		Log.e("test", "===================" + sb.toString());
		return sb.toString();
	}

	/**
	 * Example body: data={"q":"tea"}&username=U&currentpage=2, the data value URL-encoded. The
	 * data part is left out when the keyword is empty.
	 */
	private void getData(final int pager, String keyword) {
		String map = "";
		if (!TextUtils.isEmpty(keyword))
			map += "data=" + NetUtil.encode(toJson(keyword)) + "&";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(pager);

		final String finalMap = map;

		// The post runs off the main thread; views are touched only later, in the handler.
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				try {
					res = NetUtil.HttpPost(Config.COMMODITYINFOR_COMPANY,
							finalMap, 10012);
					if (!TextUtils.isEmpty(res) && res.contains("code")) {
						message.what = 200;
						handler.sendMessage(message);

					}
					Log.i("TAG", res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳转到详情页面
		if ((position > 0) && (position < allLists.size() + 1)) {
			Intent intent = new Intent(context, GoodsDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", allLists.get(position - 1).id);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		onRefresh = true;
		firstPage = 1;
		getData(firstPage, realValue);
		xlv_listview.setRefreshTime("刚刚");
		// Refresh is stopped at once, before the reply has come back.
		xlv_listview.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		onRefresh = false;
		// Further pages are requested only while firstPage <= totalpage. Otherwise load-more is
		// switched off.
		if (firstPage <= totalpage) {
			// With totalpage 3, a successful reply for page 3 leaves firstPage at 4, so the next
			// load-more shows the toast instead.
			getData(firstPage, realValue);
		} else {
			ToastUtils.show(context, "已经加载到最后一页", Toast.LENGTH_SHORT);
			xlv_listview.setPullLoadEnable(false);
		}
		xlv_listview.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_public_search:
			Intent intent = new Intent();
			intent.setClass(context, IBUSearchPublicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 6);
			intent.putExtras(bundle);
			// Request code 10085; FactoryPager uses 10086.
			activity.startActivityForResult(intent, 10085);
			break;

		}

	};

	private void intAction() {
		bt_search.setOnClickListener(this);
		xlv_listview.setXListViewListener(this);
		xlv_listview.setOnItemClickListener(this);

	}

	private void processFinalData(String res, boolean onRefresh) {

		CommodityInfoModel commodityInfoModel = gson.fromJson(res,
				CommodityInfoModel.class);
		// Code "100" appends a page, "106" empties the list, and any other code empties it and
		// turns off both pull gestures.
		if (commodityInfoModel.code.equals("100")) {

			totalpage = commodityInfoModel.totalpage;
			firstPage++;
			List<CommodityInfoModel.ItemsEntity> items = commodityInfoModel.items;
			xlv_listview.setPullLoadEnable(true);
			xlv_listview.setPullRefreshEnable(true);
			xlv_listview.setAutoLoadEnable(true);
			if (onRefresh) {
				allLists.clear();
			}

			partLists.addAll(items);

			items.clear();

			// A page of fewer than 10 items turns load-more off again after it was switched on
			// above; for example, a page of 7 leaves no pull-up.
			if (partLists.size() < 10) {
				xlv_listview.setPullLoadEnable(false);
			}

			allLists.addAll(partLists);

			partLists.clear();
			if (adapter == null) {
				// The adapter holds allLists itself, so later changes need only
				// notifyDataSetChanged.
				adapter = new MyAdapter(allLists);
				xlv_listview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		} else if (commodityInfoModel.code.equals("106")) {
			allLists.clear();
			// The empty view is attached only when the adapter is first created; later "106"
			// replies just refresh the now empty list.
			if (adapter == null) {
				adapter = new MyAdapter(allLists);
				xlv_listview.setAdapter(adapter);
				TextView tv = new TextView(context);
				tv.setText("12212");
				xlv_listview.setEmptyView(tv);

			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			xlv_listview.setPullLoadEnable(false);
			xlv_listview.setPullRefreshEnable(false);
			allLists.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new MyAdapter(allLists);
				xlv_listview.setAdapter(adapter);
			}

		}
	}

	/*
	 * 接受外部的值
	 */
	public void again(String value) {
		realValue = value;
		firstPage = 1;
		// The list is emptied here because onRefresh keeps its last value; after a load-more it is
		// false, and the reply would otherwise be appended to the old keyword's items.
		allLists.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getData(1, realValue);
	}

	public class MyAdapter extends BaseAdapter {
		public List<CommodityInfoModel.ItemsEntity> lists;

		public MyAdapter(List<CommodityInfoModel.ItemsEntity> lists) {
			this.lists = lists;
		}

		@Override
		public int getCount() {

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
			// Each row shows the item's product name, unit price and stock.
			View view = View.inflate(context,
					R.layout.layout_goodslist_item, null);
			ImageView detailIcon = (ImageView) view.findViewById(R.id.toDetail);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView lefttext = (TextView) view.findViewById(R.id.lefttext);
			TextView righttext = (TextView) view.findViewById(R.id.righttext);
			name.setText(lists.get(position).productName);
			lefttext.setText("单价:" + lists.get(position).price);
			righttext.setText("库存" + lists.get(position).stock);

			return view;
		}

	}

}
