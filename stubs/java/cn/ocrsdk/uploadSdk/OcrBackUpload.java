// Stands in for the OCR SDK's cn.ocrsdk.uploadSdk.OcrBackUpload callback.
package cn.ocrsdk.uploadSdk;

public interface OcrBackUpload {
    void onBack(int code, String msg, String uuid, int imageStatus);
}
