// Stands in for the OCR SDK's cn.ocrsdk.uploadSdk.OcrServer (card recognition server): no such server is
// reachable, so authorisation and recognition answer through the callbacks with an error, and no card image exists.
package cn.ocrsdk.uploadSdk;

import android.content.Context;

public class OcrServer {
    private static final int ERROR = -1;
    private static final String MSG = "识别服务不可用";
    private static OcrServer server;

    public static synchronized OcrServer getServer(Context context) {
        if (server == null) server = new OcrServer();
        return server;
    }

    public void auth(String key, String sign, String account, OcrBackAuth back) {
        back.onBack(ERROR, MSG);
    }

    public boolean isAuth() {
        return false;
    }

    public void setSdcardPath(String path) {
    }

    public void setUploadListener(OcrBackUpload listener) {
    }

    public void getDataWithUUID(String[] uuids, OcrBackCards back) {
        back.onBack(ERROR, MSG, new OcrCard[0]);
    }

    public void getCardImage(String uuid, OcrBackPicture back) {
        back.onBack(null);
    }
}
