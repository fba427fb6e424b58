/*
 * Binds a list of image path strings to the rows of a list view, one image per row. getView reuses
 * recycled rows through a holder kept in each row's tag and hands each path to the shared
 * Universal Image Loader instance. The loader fills the row's ImageView using the display options
 * built once in the constructor.
 */
package com.belvolin.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.AnimateFirstDisplayListener;

import java.util.ArrayList;

public class IBUScheduleImgAdapter extends BaseAdapter {
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mlayoutInflater;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private CheckHolder mCheckHolder;
	private ArrayList<String> mList;
	private Context mContext;

	/**
	 * The list is stored by reference, so the adapter sees later changes to it. The options show
	 * the same default drawable while loading, for an empty path and on failure, cache in memory
	 * and on disk, and round corners with a radius of 10.
	 */
	public IBUScheduleImgAdapter(Context context, ArrayList<String> list) {
		mlayoutInflater = LayoutInflater.from(context);
		mContext=context;
		this.mList=list;
		// 网络图片
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ibu_default_image)
				.showImageForEmptyUri(R.drawable.ibu_default_image).showImageOnFail(R.drawable.ibu_default_image)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	class CheckHolder {
		ImageView mImageView;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View holder = null;
		// A new row is inflated only when no recycled view is given; otherwise its holder comes
		// back from the tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = mlayoutInflater.inflate(R.layout.ibu_schedule_img_list_item, null);
			mCheckHolder = new CheckHolder();
			mCheckHolder.mImageView = (ImageView) holder.findViewById(R.id.iv_sch_img);

			holder.setTag(mCheckHolder);
		} else {
			holder = convertView;
			mCheckHolder = (CheckHolder) holder.getTag();
		}
		String path="";
		path=(String)getItem(position);
		imageLoader.displayImage(path, mCheckHolder.mImageView, options, animateFirstListener);
		return holder;
	}
}
