// Stands in for the OCR SDK's cn.ocrsdk.uploadSdk.OcrBackCards callback.
package cn.ocrsdk.uploadSdk;

public interface OcrBackCards {
    void onBack(int code, String msg, OcrCard[] cards);
}
