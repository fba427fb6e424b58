/*
 * Shows a list of goods rows, each with a name, a unit price and a stock figure. getView takes the
 * Goods at the position from the list given to the constructor. It inflates the constructor's
 * layout only when no view is offered for reuse, and keeps the three TextViews in a ViewHolder
 * stored as the view's tag. A reused row just looks the holder up and rewrites the text.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Goods;

import java.util.ArrayList;

/**
 * 货品适配器
 */
public class GoodsAdapter extends ArrayAdapter<Goods> {

	private int textViewId;
	private Context context;
	private ArrayList<Goods> items;
	/**
	 * Scratch fields that each getView call overwrites with the row being bound, so they carry
	 * nothing from one call to the next.
	 */
	private Goods item;
	private ViewHolder viewHolder;

	/**
	 * 构造函数
	 * 
	 * @param context上下文
	 * @param textViewResourceId
	 *            布局文件ID
	 * @param items
	 *            数据源
	 */
	public GoodsAdapter(Context context, int textViewResourceId, ArrayList<Goods> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewId = textViewResourceId;
	}

	/**
	 * 重载父类方法，填充布局文件，用于列表显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		item = items.get(position);
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			view = vi.inflate(textViewId, null);
			viewHolder.name = (TextView) view.findViewById(R.id.name); // 货品名称
			viewHolder.price = (TextView) view.findViewById(R.id.lefttext); // 货品单价
			viewHolder.amount = (TextView) view.findViewById(R.id.righttext); // 货品库存
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.name.setText(item.getName()); // 设置货品名称
		// The labels prefix the raw values: for example, price 12.5 and amount 3 show as 单价:12.5
		// and 库存:3.
		viewHolder.price.setText("单价:" + item.getPrice()); // 设置货品单价
		viewHolder.amount.setText("库存:" + item.getAmount()); // 设置货品库存

		return view;
	}

	class ViewHolder {
		TextView name;
		TextView price;
		TextView amount;
	}
}
