/*
 * Binds colleague models to item_sort_listview rows showing name, phone, department, head image
 * and a check box for each model's isChecked. A letter header appears only on the row that
 * getPositionForSection finds first for that letter, so the list is expected to be ordered by sort
 * letter. Each row keeps its views in a ViewHolder stored as the view's tag.
 */
package com.brinevo.ibu.menuview.announcement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevo.ibu.utils.AccessBitmap;
import com.garratia.ibu.R;

import java.util.List;

/**
 * 按字母分组的同事列表（item_sort_listview）：每组第一行显示字母，勾选框显示 isChecked。
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<SortModel> list;
	/**
	 * select ("radio", "check" or "notice") is the picker's mode; every mode shows the same rows.
	 */
	public SortAdapter(Context context, List<SortModel> list, String select) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_sort_listview, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.zw = (TextView) convertView.findViewById(R.id.zw);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// sortLetters must be non-null and non-empty for charAt(0).
		int section = model.getSortLetters().charAt(0);
		// E.g. with letters A, A, B only rows 0 and 2 show a header. Both branches set visibility
		// because a recycled row keeps its last setting.
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(model.getName());
		holder.phone.setText(model.phoneNumber);
		holder.zw.setText(model.dept);
		// This is set on every bind so a recycled row does not keep another model's tick.
		holder.cBox.setChecked(model.isChecked);
		AccessBitmap.getBitmapUtils(context).display(holder.head, model.headerImg);
		return convertView;
	}

	/**
	 * First position whose sort letter is the given character, or -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// Compares the upper-cased first letter with section; -1 means no row starts with it.
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView phone;
		TextView zw;
		ImageView head;
		public CheckBox cBox;
	}
}
