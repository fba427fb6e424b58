/*
 * Shows a two-page ViewPager whose adapter supplies a list page and a grid page. The starting page
 * is read from the saved-state bundle under STATE_POSITION, and page 0 is used on a fresh start.
 */
package com.belvolin.imagebrowser;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.garratia.ibu.R;

public class ImageBrowserActivity extends FragmentActivity {
    private static final String STATE_POSITION = "STATE_POSITION";

    private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_image_browser);
		initView(savedInstanceState);
	}

    void initView(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for an absent key, so a bundle without STATE_POSITION also opens
        // page 0.
        int pagerPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_POSITION);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), this));

        pager.setCurrentItem(pagerPosition);
    }

    void initData() {
    	
    }

}
