/*
 * Supplies image thumbnails for a Gallery from a list of ImageEntity records. getView reuses a
 * bare ImageView through a ViewHolder tag and hands all loading to the image loader singleton. It
 * prefers a local icon under AppConstants.PHOTO_ICON_DIR named by imgname and falls back to the
 * entity's imgurl, and both paths share one set of display options and the first-display listener.
 */
package com.garratia.ibu.location.module.locationui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.AnimateFirstDisplayListener;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter{
	private Context context;
	private List<ImageEntity> list;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * A process-wide singleton, so the caches it fills are shared, not owned by this adapter.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	public GalleryAdapter(Context context,List<ImageEntity> list){
		this.list = list;
		this.context = context;

		// default_head shows while loading, for an empty URI and on failure; RGB_565 stores 2
		// bytes per pixel instead of 4, which halves each cached bitmap's memory and drops the
		// alpha channel.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();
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
		ImageEntity entity = list.get(position);
		// For a null entity convertView is returned as given, which is null when nothing is being
		// recycled.
		if(entity != null){
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				holder.imageView = new ImageView(context);
				convertView = holder.imageView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			File file = new File(AppConstants.PHOTO_ICON_DIR + "/"+ entity.imgname);
			if(file != null && file.exists()){
				// Size and scale are set only on the local-file path; a row bound to a remote URL
				// keeps whatever layout params its view already had.
				holder.imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageLoader.displayImage("file://"+AppConstants.PHOTO_ICON_DIR + "/"+  entity.imgname, holder.imageView,
						options, animateFirstListener);
			}else if(entity.imgurl != null && !"".equals(entity.imgurl)){
				imageLoader.displayImage(entity.imgurl,holder.imageView,options,animateFirstListener);
			}
		}
		return convertView;
	}
	private class ViewHolder {
		public ImageView imageView;
	}
}
