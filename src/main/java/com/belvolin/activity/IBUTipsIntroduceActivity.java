/*
 * Runs a five-page picture introduction in a ViewPager built from one full-screen ImageView per
 * drawable in ids. Each page change keeps images only on the current page and its neighbours.
 * Reaching the last page makes the open button appear after a short delay, and pressing it returns
 * RESULT_OK.
 */
package com.belvolin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IBUTipsIntroduceActivity extends BaseActivity {
	
	private static final int TO_THE_END = 0;
	private static final int LEAVE_FROM_END = 1;
	private ViewPager pager;
	private Button open;
	private int[] ids = { R.drawable.introduce_1, R.drawable.introduce_2,R.drawable.introduce_3, R.drawable.introduce_4,R.drawable.introduce_5 };
	private List<View> guides = new ArrayList<View>();
	private int curPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidelayout_introduce);

		for (int i = 0; i < ids.length; i++) {
			ImageView iv = new ImageView(this);
			// Only the first two pages get images up front; the rest are filled in when the pager
			// comes within one page of them.
			if (i == 0 || 1 == i) {
				iv.setImageResource(ids[i]);
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			guides.add(iv);
		}

		GuidePagerAdapter adapter = new GuidePagerAdapter(guides);
		pager = (ViewPager) findViewById(R.id.contentPager_intro);
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reaching index 4, the last page, shows the open button after 500 ms; nothing in
				// this class hides it again.
				if (position == (ids.length - 1)) {
					mHandler.sendEmptyMessageDelayed(TO_THE_END, 500);
				} else if (curPos == ids.length - 1) {
					mHandler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}
				curPos = position;
				for (int index = 0; index < ids.length; index++) {
					ImageView iv = (ImageView) guides.get(index);
					// Example: at curPos 2, indices 1 to 3 keep their images while 0 and 4 are
					// cleared; at curPos 4 only 3 and 4 stay.
					if (index == curPos - 1 || index == curPos
							|| index == curPos + 1) {
						iv.setImageResource(ids[index]);
					} else {
						iv.setImageBitmap(null);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		open = (Button) findViewById(R.id.btn_introduce_open);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case TO_THE_END:
				open.setVisibility(View.VISIBLE);
				break;
			}
			return false;
		}
	});

}
