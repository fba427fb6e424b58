/*
 * Presents a choice between enterprise and personal registration; tapping either image starts the
 * matching registration screen. Both handlers finish this chooser after starting the next screen,
 * so back from the registration screen does not return here.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.garratia.ibu.R;

public class RegisterMainActivity extends Activity {
	
	private ImageView imgEnterPrise;
	private ImageView imgPerson;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.register_main);
		
		initView();
		initData();
		
	}

	private void initView() {
		imgEnterPrise = (ImageView) findViewById(R.id.imageView_enterprise);
		imgPerson = (ImageView) findViewById(R.id.imageView_person);
		
	}

	private void initData() {
		imgEnterPrise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent is stored in a field, but each click builds a new one before using
				// it.
				intent = new Intent(RegisterMainActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		imgPerson.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(RegisterMainActivity.this,
						com.belvolin.activity.IBURegisterAcitvity.class);
				startActivity(intent);
				finish();
			}
		});
		
	}
}
