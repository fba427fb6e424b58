/*
 * Shows the service terms: after hiding the title bar and setting the layout, it loads the bundled
 * serviceprovision.html asset into a WebView. onTabActivityResult does nothing, so results
 * delivered through WorkReportAcitivity's listener are dropped.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.garratia.ibu.R;

/**
 * 服务条款
 */
public class ServiceProvisionActivity extends Activity implements
        WorkReportAcitivity.OnTabActivityResultListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.serviceprovision);
        WebView wvServiceProvision = (WebView) findViewById(R.id.wv_service_provision);
        wvServiceProvision.loadUrl("file:///android_asset/serviceprovision.html");
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
