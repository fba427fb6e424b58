/*
 * Lists colleagues by name for choosing one. getView takes the Partner at the position from the
 * constructor's list. It inflates the constructor's layout only when no view is offered for reuse,
 * and stores the name TextView in a ViewHolder tag, so reused rows skip the lookup.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.Partner;

import java.util.ArrayList;

/**
 * 同事选择适配器
 */
public class PartnerChooseAdapter extends ArrayAdapter<Partner> {

	private int textViewId;
	private Context context;
	private ArrayList<Partner> items;
	/**
	 * Scratch fields that every getView call overwrites; they carry nothing between calls.
	 */
	private Partner item;
	private ViewHolder viewHolder;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param textViewResourceId
	 *            布局文件ID
	 * @param items
	 *            数据源
	 */
	public PartnerChooseAdapter(Context context, int textViewResourceId, ArrayList<Partner> items) {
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
		// The position indexes the constructor's list, and a position past its end throws
		// IndexOutOfBoundsException.
		item = items.get(position);

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			view = vi.inflate(textViewId, null);
			viewHolder.name = (TextView) view.findViewById(R.id.name); // 填充同事名称
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.name.setText(item.getName());
		return view;
	}

	class ViewHolder {
		TextView name;
	}
}
