/* Stand-in for the Baidu sign-in service: sign-in completes at once, on the main thread, with a local token. */
package com.baidu.oauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaiduOAuth {
    public interface OAuthListener {
        void onComplete(BaiduOAuthResponse response);

        void onException(String msg);

        void onCancel();
    }

    public static class BaiduOAuthResponse {
        private final String accessToken;

        BaiduOAuthResponse(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    /**
     * The key and scopes are ignored and no sign-in page opens, so onException and onCancel never
     * fire.
     */
    public void startOAuth(Context context, String apiKey, String[] scopes, final OAuthListener listener) {
        final BaiduOAuthResponse response = new BaiduOAuthResponse("local-" + Long.toHexString(System.currentTimeMillis()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
