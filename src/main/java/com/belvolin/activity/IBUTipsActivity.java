/*
 * Shows the ibu_tips_menu image. Only a tap on the image sets RESULT_OK; leaving with back returns
 * RESULT_CANCELED, so the caller can tell the two apart.
 */
package com.belvolin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;

/**
 * 首次进入主界面的操作提示, 点击任意处关闭; 返回后主界面展开菜单
 */
public class IBUTipsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ibu_tips);
		ImageView tips = (ImageView) findViewById(R.id.iv_ibu_tips);
		tips.setImageResource(R.drawable.ibu_tips_menu);
		tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
