// Stands in for the OCR SDK's cn.ocrsdk.uploadSdk.OcrBackAuth callback.
package cn.ocrsdk.uploadSdk;

public interface OcrBackAuth {
    void onBack(int code, String msg);
}
