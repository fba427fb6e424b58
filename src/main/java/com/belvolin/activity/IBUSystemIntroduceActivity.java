/*
 * Shows the system introduction as an expandable list filled by IBUSystemIntroduceAdapter, with a
 * back button that closes the screen. initView must run before initData, since initData wires
 * listeners and the adapter onto the views it looks up.
 */
package com.belvolin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.belvolin.adapter.IBUSystemIntroduceAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;

/**
 * 系统介绍
 */
public class IBUSystemIntroduceActivity extends BaseActivity {
	
	private ExpandableListView mExpandableListView;
		
	private IBUSystemIntroduceAdapter mAdapter;
	
	private ImageButton mImageButonBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_system_introduce);
		initView();
		initData();
	}
	
	void initView(){
		mImageButonBack = (ImageButton) findViewById(R.id.ibu_sys_intro_btnback);
		mExpandableListView = (ExpandableListView) findViewById(R.id.ibu_sys_intro_el);
	}
	
	void initData(){
		
		mImageButonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter receives mHandler, whose callback returns false for every message, so
		// nothing the adapter sends triggers any action in this screen.
		mAdapter = new IBUSystemIntroduceAdapter(this, mHandler);
		mExpandableListView.setAdapter(mAdapter);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
}
