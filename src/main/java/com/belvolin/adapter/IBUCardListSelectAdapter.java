/*
 * Adapts the caller's own card list, with no copy, so changes to that list show after
 * notifyDataSetChanged. Each row reuses its views through a Holder and shows a letter header above
 * the first card of each letter run. The check box mirrors Card.getStatus, and a rounded head
 * image is loaded per row.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.Card;

import java.util.ArrayList;

/**
 * 名片选择列表：字母分组，勾选框显示名片的选中状态（Card.getStatus）。
 */
public class IBUCardListSelectAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Card> mDataList;
	private DisplayImageOptions options;

	public IBUCardListSelectAdapter(Context context, ArrayList<Card> list) {
		mContext = context;
		mDataList = list;
		// Head images show the man drawable while loading, for empty URLs and on failure, and are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.man)
				.showImageForEmptyUri(R.drawable.man).showImageOnFail(R.drawable.man)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Card card = mDataList.get(position);
		Holder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ibu_card_select_listitem, null);
			h = new Holder();
			h.head = (ImageView) convertView.findViewById(R.id.ibu_card_head);
			h.name = (TextView) convertView.findViewById(R.id.ibu_card_username);
			h.company = (TextView) convertView.findViewById(R.id.ibu_card_singture);
			h.letter = (TextView) convertView.findViewById(R.id.catalog);
			h.check = (CheckBox) convertView.findViewById(R.id.ibu_card_select_cb);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// 同一字母的第一行显示分组字母，"###" 不显示
		String letters = card.getSortLetters();
		// Headers are right only when the list is sorted by letters: for A, A, B the header shows
		// on rows 0 and 2.
		boolean first = position == 0
				|| !letters.equals(mDataList.get(position - 1).getSortLetters());
		h.letter.setVisibility(first && !letters.equals("###") ? View.VISIBLE : View.GONE);
		h.letter.setText(letters);
		h.name.setText(card.getNickName());
		h.company.setText(card.getCompanyName());
		// The check box only reflects the status; no change listener is set here.
		h.check.setChecked(card.getStatus());
		String attComAcc = card.getAttentAccount();
		// Cards with an attention account use that account's head URL; others use their own image
		// path.
		String url = attComAcc != null && attComAcc.length() > 0 ? MyFriendUntil.getHeadUrl(attComAcc)
				: card.getImagePath();
		ImageLoader.getInstance().displayImage(url, h.head, options);
		return convertView;
	}

	class Holder {
		ImageView head;
		TextView name;
		TextView company;
		TextView letter;
		CheckBox check;
	}
}
