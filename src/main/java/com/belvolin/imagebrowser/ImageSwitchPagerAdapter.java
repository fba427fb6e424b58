/*
 * Pages through a list of CustomGallery items, with one ImageView per page that loads the item's
 * file path scaled to fit.
 */
package com.belvolin.imagebrowser;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinevo.ibu.activity.CustomGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per selected image, showing the original file.
 */
public class ImageSwitchPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<CustomGallery> images;

	public ImageSwitchPagerAdapter(Context context, ArrayList<CustomGallery> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		// A null list means no pages, so instantiateItem is never reached with it.
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage("file://" + images.get(position).getSdCardPath(), iv);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
