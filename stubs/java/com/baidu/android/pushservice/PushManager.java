/*
 * Stand-in for the Baidu push service, which cannot be reached here. startWork binds at once with
 * local ids and delivers the bind result as the RECEIVE broadcast the app's receivers declare.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        String pkg = context.getPackageName();
        JSONObject params = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            params.put("appid", String.valueOf(String.valueOf(apiKey).hashCode() & 0x7fffffff));
            params.put("channel_id", String.valueOf((pkg + "/channel").hashCode() & 0x7fffffff));
            params.put("user_id", String.valueOf((pkg + "/user").hashCode() & 0x7fffffff));
            content.put("request_id", String.valueOf(System.currentTimeMillis()));
            content.put("response_params", params);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(pkg);
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_CONTENT, content.toString().getBytes());
        context.sendBroadcast(intent);
    }
}
