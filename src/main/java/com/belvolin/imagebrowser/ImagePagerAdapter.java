/*
 * Feeds the browser's ViewPager exactly two pages: position 0 is a list fragment and position 1 is
 * a grid fragment. Each fragment is created once with the adapter and returned on every getItem
 * call. Page titles come from string resources through the context passed to the constructor.
 */
package com.belvolin.imagebrowser;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garratia.ibu.R;

public class ImagePagerAdapter extends FragmentPagerAdapter {
	private Fragment listFragment = new ImageListFragment();
	private Fragment gridFragment = new ImageGridFragment();
    private Context context;

    ImagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
    	Fragment fragment = null;
    	switch (position) {
		case 0:
			fragment = listFragment;
			break;
		case 1:
			fragment = gridFragment;
			break;
		}
        // Any position other than 0 or 1 returns null; getCount keeps the pager to these two
        // positions.
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	String title = null;
    	switch (position) {
		case 0:
			title = context.getString(R.string.title_list);
			break;
		case 1:
			title = context.getString(R.string.title_grid);
			break;
		}
        // Null for positions outside 0 and 1, just like getItem.
        return title;
    }
}
