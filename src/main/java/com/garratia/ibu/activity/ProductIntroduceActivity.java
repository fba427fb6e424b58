/*
 * Shows a fixed product-introduction screen with its header title set in code; the left image
 * finishes the activity. Views are built only when Config.USERNAME is non-null.
 */
package com.garratia.ibu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;

public class ProductIntroduceActivity extends BaseActivity implements View.OnClickListener{

	private ImageView gohome;
	private TextView topTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(Config.USERNAME!=null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.productintroduce);
			initView();
			initData();
		}
	}

	private void initView(){
		gohome = (ImageView)findViewById(R.id.leftImage);  
		topTextView = (TextView)findViewById(R.id.toptext);
	}
	private void initData(){
		topTextView.setText("产品介绍");
		gohome.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the left image is registered with this listener, so any other id falls through to
		// the empty default.
		switch (v.getId()) {
		case R.id.leftImage:
			finish();
			break;

		default:
			break;
		}
	}
}
