/*
 * Shows the registration-success screen; the back icon and the confirm button both close it and
 * open LoginActivity. It adds itself to the ExitApplication registry in initData and removes
 * itself in onDestroy, so the two calls stay paired.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.util.ExitApplication;

/**
 * Description：注册成功
 */
public class RegistSucActivity extends Activity {
	/**
	 * 返回
	 */
	private ImageView back;
	private Button knowbtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registsuc);
		initView();
		// initView must come first, because initData sets listeners on the views it binds.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(RegistSucActivity.this);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.leftImage);
		knowbtn = (Button) findViewById(R.id.knowbtn);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		ExitApplication.getInstance().addActivity(RegistSucActivity.this);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only schedules this screen to close, so the following startActivity still
				// runs and opens login.
				finish();
				Intent intent = new Intent(RegistSucActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
		knowbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(RegistSucActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
	}
}
