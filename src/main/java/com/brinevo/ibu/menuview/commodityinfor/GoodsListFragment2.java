/*
 * Shows a two-page ViewPager, company first and factory second, under a title bar whose radio
 * group mirrors the current page. Choosing a radio button moves the pager, and swiping the pager
 * checks the matching button, so the two stay in step. The left image button opens or closes the
 * side menu when the host is IBUMainActivity. Search results that come back through
 * onActivityResult are passed by request code to the company or the factory page.
 */
package com.brinevo.ibu.menuview.commodityinfor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.brinevo.ibu.adapter.CommPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *    商品（公司）
 *
 */
public class GoodsListFragment2 extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private View view;
	private ImageButton tp_leftImage, tp_rightImage, tp_rightImage_1;
	private ViewPager vp_display;
	private RadioButton tp_rb_left, tp_rb_right;
	private RadioGroup tp_rg;
	/**
	 * Order matters: index 0 is the company page and index 1 is the factory page, and both
	 * listeners map their choices to these indexes.
	 */
	private List<Fragment> lists;
	private FactoryPager factoryPager;
	private CompanyPager companyPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initView must run first, because initData and initAction use the views it finds; the
		// inflated view is what gets returned.
		initView(inflater);
		initData(inflater);
		initAction();
		return view;
	}

	private void initAction() {
		tp_rightImage.setVisibility(View.GONE);
		tp_rightImage_1.setVisibility(View.GONE);
		tp_rb_left.setText("公司");
		tp_rb_right.setText("厂家");
		tp_leftImage.setOnClickListener(this);
		tp_rg.setOnCheckedChangeListener(this);

	}

	private void initData(LayoutInflater inflater) {
		lists = new ArrayList<Fragment>();
		// Both pages are also kept in fields so that onActivityResult can pass search text to them
		// directly.
		companyPager = new CompanyPager(inflater.getContext(),getActivity());
		factoryPager = new FactoryPager(inflater.getContext(),getActivity());
		lists.add(companyPager);
		lists.add(factoryPager);
		CommPagerAdapter myPagerAdapter = new CommPagerAdapter(lists);
		vp_display.setAdapter(myPagerAdapter);
		vp_display.setOnPageChangeListener(new MyOnPageChangeListener());
		// Starts on page 0, the company page labelled 公司.
		vp_display.setCurrentItem(0);

	}

	private void initView(LayoutInflater inflater) {
		view = View.inflate(inflater.getContext(), R.layout.goodslistfragment2,
				null);
		tp_leftImage = (ImageButton) view.findViewById(R.id.tp_leftImage);
		tp_rightImage = (ImageButton) view.findViewById(R.id.tp_rightImage);
		tp_rightImage_1 = (ImageButton) view.findViewById(R.id.tp_rightImage_1);

		vp_display = (ViewPager) view.findViewById(R.id.vp_display);
		tp_rb_left = (RadioButton) view.findViewById(R.id.tp_rb_left);
		tp_rb_right = (RadioButton) view.findViewById(R.id.tp_rb_right);
		tp_rg = (RadioGroup) view.findViewById(R.id.tp_rg);

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Index 0 checks the left button and any other index checks the right one. Checking a
			// button also calls onCheckedChanged, which asks for the same page again.
			if (arg0 == 0) {

				vp_display.setCurrentItem(0);

				tp_rb_left.setChecked(true);

			} else {

				vp_display.setCurrentItem(1);
				tp_rb_right.setChecked(true);

			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tp_leftImage:
			// The cast is guarded, so with any other host activity the click does nothing.
			if (getActivity() instanceof IBUMainActivity) {

				IBUMainActivity fca = (IBUMainActivity) getActivity();
				fca.toggle();// 打开/关闭左边菜单
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The button ids map to the page indexes in lists; any other id leaves the pager
		// unchanged.
		switch (checkedId) {
		case R.id.tp_rb_left:
			vp_display.setCurrentItem(0);
			break;
		case R.id.tp_rb_right:
			vp_display.setCurrentItem(1);
			break;
		}

	}

	/**
	 * 获取到搜索结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are read; cancelled ones are ignored.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {

			// Code 10085 sends the searchContent extra to the company page, and 10086 sends it to
			// the factory page; other codes are ignored.
			case 10085:

				String searchresult = bundle.getString("searchContent");
				Log.i("GoodsListFragment2", searchresult);
				companyPager.again(searchresult);
				break;
					
			case 10086:
				String searchresult10086 = bundle.getString("searchContent");
				Log.i("GoodsListFragment2", searchresult10086);
				factoryPager.again(searchresult10086);
				break;

			
			}
		}
	}

}
