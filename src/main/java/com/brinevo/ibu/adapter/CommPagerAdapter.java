/*
 * Serves each fragment's existing view as a ViewPager page, adding it to the pager on demand and
 * removing it when the page is destroyed.
 */
package com.brinevo.ibu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages built from the views the BasePager pages make themselves (getView()); the pages are never
 * added to a FragmentManager.
 */
public class CommPagerAdapter extends PagerAdapter {
	private List<Fragment> pagers;

	public CommPagerAdapter(List<Fragment> pagers) {
		this.pagers = pagers;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pagers.get(position).getView();
		// A view can have only one parent and addView throws if it is still attached elsewhere, so
		// the view is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
