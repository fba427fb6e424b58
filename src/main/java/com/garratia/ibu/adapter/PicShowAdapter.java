/*
 * Feeds image resources to a Gallery as full-size ImageViews. The constructor copies the given ids
 * into a fixed three-slot array, so getCount is always 3 and any slot not filled stays 0. getView
 * builds an ImageView for a new cell, and for a reused cell only swaps its background.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 图片显示适配器
 */
public class PicShowAdapter extends BaseAdapter {

	private Context context = null;
	private int[] resid = new int[3];

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param resourceId
	 *            图片资源
	 */
	public PicShowAdapter(Context context, int[] resourceId) {
		this.context = context;
		// Needs at most three ids; a longer array throws ArrayIndexOutOfBoundsException at index
		// 3.
		for (int i = 0; i < resourceId.length; i++)
			this.resid[i] = resourceId[i];
	}

	/**
	 * 获取适配器中图片的个数
	 */
	@Override
	public int getCount() {
		return resid.length;
	}

	/**
	 * 获取指定ID元素
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item, not the resource id.
		return position;
	}

	/**
	 * 获取ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重载此方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(resid[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each image fills its gallery cell.
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			convertView = imageView;
			viewHolder.imageView = imageView;
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.imageView.setBackgroundResource(resid[position]);
		}
		return convertView;
	}

	static class ViewHolder {
		private ImageView imageView;
	}
}
