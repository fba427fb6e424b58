/*
 * Shows one customer care record read-only. onCreate builds the screen only when Config.USERNAME
 * is set. initView then looks up the header and three text views, and initData fills them from the
 * "receivers", "sendTime" and "content" string extras. The top-left image and the back key both
 * close the screen.
 */
package com.garratia.ibu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;

public class CustomerCareDetailActivity extends BaseActivity {
	private ImageView gohome = null;

	private TextView topTextView = null;

	private TextView receivers = null;
	private TextView sendTime = null;
	private TextView content = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// With no username, no layout is set and neither init method runs, so the window stays
		// blank.
		if (Config.USERNAME != null) {

			// This must come before setContentView, because Android rejects feature requests once
			// content has been added.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.customercaredetail);
			initView();
			initData();
		}
	}

	public void initView() {

		gohome = (ImageView) findViewById(R.id.leftImage);

		topTextView = (TextView) findViewById(R.id.toptext);

		receivers = (TextView) findViewById(R.id.receivers);
		content = (TextView) findViewById(R.id.content);
		sendTime = (TextView) findViewById(R.id.sendTime);
	}

	/**
	 * Needs initView to have run first, since it uses the view fields that initView assigns.
	 */
	public void initData() {
		topTextView.setText("客户关怀详情");
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle extra = this.getIntent().getExtras();
		if (extra != null) {
			// Each extra is applied only if present, so a missing key leaves the layout's default
			// text.
			if (extra.getString("receivers") != null) {
				receivers.setText(extra.getString("receivers"));
			}
			if (extra.getString("sendTime") != null) {
				sendTime.setText(extra.getString("sendTime"));
			}
			if (extra.getString("content") != null) {
				content.setText(extra.getString("content"));
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by returning true, and other keys get the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
