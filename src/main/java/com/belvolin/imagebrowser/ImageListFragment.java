/*
 * Shows the browser's image urls as a single-column list of 300-pixel-high pictures. It also
 * supplies the package-private adapter that the grid page uses. Each row is one ImageView whose
 * picture Universal Image Loader fetches.
 */
package com.belvolin.imagebrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevo.ibu.base.BaseFragment;

/**
 * 列表页: the browser's images (ImagesConstants.IMAGES) one per row.
 */
public class ImageListFragment extends BaseFragment {

	String[] imageUrls = ImagesConstants.IMAGES;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ImageAdapter(imageUrls, 300));
		return listView;
	}

	/** One ImageView per url, height in pixels; also used by the grid page. */
	static class ImageAdapter extends BaseAdapter {
		private String[] urls;
		private int height;

		ImageAdapter(String[] urls, int height) {
			this.urls = urls;
			this.height = height;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object getItem(int position) {
			return urls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(parent.getContext());
				// These are AbsListView params because the parent is a ListView or GridView. Size
				// and scale are set only when the view is created, since they are the same for
				// every url of this adapter.
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// This runs on every bind, so a recycled view is pointed at its new url.
			ImageLoader.getInstance().displayImage(urls[position], imageView);
			return imageView;
		}
	}
}
