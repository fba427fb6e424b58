/*
 * Shows a web page in a WebView under a title bar, with a back button that closes the screen.
 */
package com.belvolin.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;

public class IBUWeiXinBrowserActivity extends BaseActivity {
	private TextView mTextView;
	private String mUrl;
	private String mTitle;
	private Bundle mBundle;
	private ImageButton mImageButtonBack;
	private WebView mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.ibuweixinbrowser);
		initView();
		initData();
	}
	
	void initView(){
		mTextView = (TextView) findViewById(R.id.ibu_weixin_tv);
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_weixin_btnback);
		mWebView = (WebView) findViewById(R.id.webView1);
	}
	
	void initData(){

		// The launching intent must carry extras with the keys "url" and "title". The title is
		// shown as given, and the URL is loaded only after the back button is wired.
		mBundle = getIntent().getExtras();
		mUrl = mBundle.getString("url");
		mTitle = mBundle.getString("title");
		mTextView.setText(mTitle);
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		mWebView.loadUrl(mUrl);
		
	}
}
