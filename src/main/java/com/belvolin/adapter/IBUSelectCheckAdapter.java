/*
 * Adapts a caller-supplied list of Partner objects and shows each one as a rounded head image
 * loaded by id through MyFriendUntil.getHeadUrl. The default_head drawable shows while loading,
 * for empty URLs and on failure, with caching in memory and on disk.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.model.Partner;

import java.util.ArrayList;

/**
 * 已选联系人头像条（GridView），每项一个头像。
 */
public class IBUSelectCheckAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private ArrayList<Partner> mList;
	private DisplayImageOptions options;

	public IBUSelectCheckAdapter(Context context, ArrayList<Partner> list) {
		mlayoutInflater = LayoutInflater.from(context);
		mList = list;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A given convertView is reused, but the ImageView is looked up again on every call
		// because no holder is kept.
		View v = convertView;
		if (v == null) {
			v = mlayoutInflater.inflate(R.layout.ibu_select_contact_check_item, null);
		}
		ImageView head = (ImageView) v.findViewById(R.id.iv_head_select);
		ImageLoader.getInstance().displayImage(
				MyFriendUntil.getHeadUrl(mList.get(position).getId()), head, options);
		return v;
	}
}
