// Stands in for zxing's scanner screen com.google.zxing.client.android.CaptureActivity: there is no camera here,
// so it returns the "result" text it was started with (RESULT_OK), or RESULT_CANCELED when it got none.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("result");
        if (result != null) setResult(RESULT_OK, new Intent().putExtra("result", result));
        else setResult(RESULT_CANCELED);
        finish();
    }
}
