/*
 * Shows the static secretprotection layout without a title bar; onTabActivityResult is an empty
 * implementation of WorkReportAcitivity's listener, so results passed to it are ignored.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.garratia.ibu.R;

/**
 * 保密协议
 */
public class SecretProtectionActivity extends Activity implements
		WorkReportAcitivity.OnTabActivityResultListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.secretprotection);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
