/*
 * Title-less screen showing one image file from the local picture cache.
 */
package com.garratia.ibu.location;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garratia.ibu.R;
import com.garratia.ibu.location.common.constants.AppConstants;

/**
 * 图片预览: shows the theme picture "name" kept in AppConstants.PHOTO_ICON_DIR; a tap closes it.
 */
public class PreviewImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview_img);
		ImageView imageView = (ImageView) findViewById(R.id.iv_preview_img);
		String name = getIntent().getStringExtra("name");
		// decodeFile gives null for a missing or unreadable file, which leaves the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(AppConstants.PHOTO_ICON_DIR + "/" + name));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
