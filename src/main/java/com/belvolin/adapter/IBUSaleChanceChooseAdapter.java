/*
 * Lists sale chances by title and groups them under letter headers through SectionIndexer. A
 * section is the upper-cased first character of each item's sort letter, taken as a char code.
 * getView asks for the section of its row and shows the header only when that row is the first
 * item carrying that section. Row views are recycled through a holder kept in the tag.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.model.ProjectChance;

import java.util.ArrayList;

/**
 * 商机选择列表
 *
 */
public class IBUSaleChanceChooseAdapter extends BaseAdapter implements
		SectionIndexer {


	class ViewHolder {
		TextView name;
		TextView catalog;
	}

	private Context context;
	private ArrayList<ProjectChance> items;
	private ViewHolder viewHolder;

	public IBUSaleChanceChooseAdapter(Context context,
			ArrayList<ProjectChance> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ProjectChance item = items.get(position);
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			itemView = inflater.inflate(
					R.layout.ibu_salechance_choose_listitem, null);

			viewHolder.name = (TextView) itemView
					.findViewById(R.id.ibu_salechance_name);
			viewHolder.catalog = (TextView) itemView
					.findViewById(R.id.catalog);

			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		// A null title clears the name view.
		if (item.getTitle() != null) {
			viewHolder.name.setText(item.getTitle());
		} else {
			viewHolder.name.setText("");
		}

		// Example: with sort letters a, A, B the rows map to sections 65, 65, 66. Rows 0 and 2 are
		// first in their sections and show headers, while row 1 hides its header. The header text
		// is the item's full sort letter, not the upper-cased character.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(item.getSortLetter());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		return itemView;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ProjectChance getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first matching index, or -1 if no item has that
		// section.
		int pos = -1;
		for (int i = 0; i < getCount(); i++) {
            ProjectChance projectChance = items.get(i);
			String sortStr = projectChance.getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	@Override
	public int getSectionForPosition(int position) {
		ProjectChance mContent = items.get(position);
		// Each item needs a non-empty sort letter, since charAt(0) on an empty string throws.
		return mContent.getSortLetter().toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
