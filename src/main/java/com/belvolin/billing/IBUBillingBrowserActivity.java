/*
 * Loads the page named by the launching intent's httpUrl extra into a WebView with JavaScript
 * enabled, and uses the desc extra as the screen title.
 */
package com.belvolin.billing;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;

/**
 * 广告页: shows the banner's "httpUrl" page, titled with its "desc".
 */
public class IBUBillingBrowserActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ibu_billing_browser);
		ImageButton back = (ImageButton) findViewById(R.id.ibu_billing_browser_btnback);
		TextView title = (TextView) findViewById(R.id.tv_billing_browser_title);
		WebView webView = (WebView) findViewById(R.id.wv_billing_browser);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// Without extras, nothing is loaded and the title stays unset, but the back button still
		// works.
		if (bundle != null) {
			title.setText(bundle.getString("desc"));
			webView.getSettings().setJavaScriptEnabled(true);
			// 链接在本页面内打开
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(bundle.getString("httpUrl"));
		}
	}
}
