/*
 * A single start button drives the screen: it writes isSQSCTips as false in the ibu_shared
 * preferences and starts the scanner for a result. onActivityResult copies the scanner's result
 * extra into this screen's own OK result.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.zxing.client.android.CaptureActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;

/**
 * 扫一扫引导页, shown once: opens the scanner and hands its "result" back to the caller.
 */
public class IBUSQSCGuideActivity extends BaseActivity {

	private static final int REQUEST_CAPTURE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ibu_sqsc_guide);
		Button start = (Button) findViewById(R.id.btn_sqsc_start);
		start.setText("开始扫描");
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 引导只显示一次
				getSharedPreferences("ibu_shared", Context.MODE_PRIVATE).edit().putBoolean("isSQSCTips", false).commit();
				startActivityForResult(new Intent(IBUSQSCGuideActivity.this, CaptureActivity.class), REQUEST_CAPTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE) {
			// A cancelled scan or missing data leaves the result unset, so the caller sees
			// RESULT_CANCELED. The guide closes in both cases.
			if (resultCode == RESULT_OK && data != null) {
				Intent intent = new Intent();
				intent.putExtra("result", data.getStringExtra("result"));
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}
}
