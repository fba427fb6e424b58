/*
 * Shows two fragments in a ViewPager, an application form on page 0 and an approval process on
 * page 1, with two buttons acting as tabs. Tapping a button moves the pager.
 * MyOnPageChangeListener recolours the buttons on every page change, so swiping and tapping keep
 * the highlight in sync: the active tab is blue, the other dark grey.
 */
package com.brinevo.ibu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.garratia.ibu.R;
import com.brinevo.ibu.adapter.MyFragmentPagerAdapter;
import com.brinevo.ibu.fragment.ApplicationFormFragment;
import com.brinevo.ibu.fragment.ApprovalProcessFragmnent;
import com.brinevo.ibu.view.TitleBarView;

import java.util.ArrayList;

public class OpportunityDetailsActivity extends FragmentActivity implements
		View.OnClickListener {

	private Button request, response;
	private ViewPager viewpager;
	public String state;
	public String taskid;
	public String projectcode;
	public String requestId;
	public String proposerid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oppoetunitydetail);
		// List order fixes the page indexes: onClick and onPageSelected assume 0 is the form and 1
		// the approval process.
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new ApplicationFormFragment());
		fragmentList.add(new ApprovalProcessFragmnent());
		request = (Button) findViewById(R.id.request);
		// Colours for page 0 are set by hand because the listener is registered after
		// setCurrentItem(0) and so does not run for the starting page.
		request.setBackgroundColor(Color.BLUE);
		response = (Button) findViewById(R.id.response);
		response.setBackgroundColor(Color.DKGRAY);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		TitleBarView title = (TitleBarView) findViewById(R.id.tbv_title);
		title.setTitle("机会核准");
		request.setOnClickListener(this);
		response.setOnClickListener(this);
		viewpager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.request:
			viewpager.setCurrentItem(0);
			break;
		case R.id.response:
			viewpager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 counts as the second tab; with two pages, that can only be
			// 1.
			if (position == 0) {
				request.setBackgroundColor(Color.BLUE);
				response.setBackgroundColor(Color.DKGRAY);
			} else {
				response.setBackgroundColor(Color.BLUE);
				request.setBackgroundColor(Color.DKGRAY);
			}

		}

	}
}
