// Stands in for the OCR SDK's cn.ocrsdk.uploadSdk.OcrBackPicture callback.
package cn.ocrsdk.uploadSdk;

import java.io.File;

public interface OcrBackPicture {
    void onBack(File imageFile);
}
