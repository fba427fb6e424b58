/*
 * Shows the browser's image urls in a three-column grid, reusing the list page's adapter with rows
 * 200 pixels high.
 */
package com.belvolin.imagebrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brinevo.ibu.base.BaseFragment;

/**
 * 网格页: the browser's images (ImagesConstants.IMAGES) three to a row.
 */
public class ImageGridFragment extends BaseFragment {

	String[] imageUrls = ImagesConstants.IMAGES;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(3);
		// The height is in pixels, not density units, so cells look smaller on denser screens.
		gridView.setAdapter(new ImageListFragment.ImageAdapter(imageUrls, 200));
		return gridView;
	}
}
