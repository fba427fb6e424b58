// Stands in for the OCR SDK's camera screen cn.ocrsdk.uploadSdk.OcrActivityCamera: there is no camera here,
// so it returns at once, cancelled, and uploads nothing.
package cn.ocrsdk.uploadSdk;

import android.app.Activity;
import android.os.Bundle;

public class OcrActivityCamera extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
