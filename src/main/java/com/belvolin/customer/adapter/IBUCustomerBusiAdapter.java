/*
 * Binds customer business rows through SimpleAdapter and adds two things to each row. Each newly
 * inflated row hands its horizontal scroll view to the page so it can scroll in step with the
 * header. Every bound field opens the row's sale chance, with the current category, when tapped.
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.belvolin.customer.IBUCustomerAddActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.SaleChanceDetailActivity;
import com.garratia.ibu.view.CHScrollView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 客户业务列表：每行的横向滚动区登记到页面，与表头同步滚动；点击一行打开该销售机会。
 */
public class IBUCustomerBusiAdapter extends SimpleAdapter {
	private Context mContext;
	private IBUCustomerAddActivity mActivity;
	private ArrayList<Map<String, String>> mDatas;
	private int[] mTo;
	private int categry = 1;

	public IBUCustomerBusiAdapter(Context context, IBUCustomerAddActivity activity,
			ArrayList<Map<String, String>> datas, int resource, String[] from, int[] to) {
		super(context, datas, resource, from, to);
		mContext = context;
		mActivity = activity;
		mDatas = datas;
		mTo = to;
	}

	public void setCategry(int categry) {
		this.categry = categry;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This is checked before super.getView, which inflates when convertView is null. Only new
		// rows register, so a recycled row's scroll view is not added a second time.
		boolean isNew = convertView == null;
		View v = super.getView(position, convertView, parent);
		if (isNew) {
			mActivity.addHViews((CHScrollView) v.findViewById(R.id.item_scroll));
		}
		View.OnClickListener open = new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(mContext, SaleChanceDetailActivity.class);
				intent.putExtra("id", mDatas.get(position).get("id"));
				intent.putExtra("categry", categry);
				mContext.startActivity(intent);
			}
		};
		for (int id : mTo) {
			v.findViewById(id).setOnClickListener(open);
		}
		return v;
	}
}
