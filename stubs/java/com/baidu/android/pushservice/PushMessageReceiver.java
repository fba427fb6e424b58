/* Stand-in for the Baidu push receiver base: turns the push broadcasts into the callbacks below. */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);
    public abstract void onUnbind(Context context, int errorCode, String requestId);
    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);
    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);
    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
    public abstract void onMessage(Context context, String message, String customContent);
    public abstract void onNotificationClicked(Context context, String title, String description, String customContent);
    public abstract void onNotificationArrived(Context context, String title, String description, String customContent);

    /**
     * Only message, notification-click and bind broadcasts are dispatched, so onUnbind, the tag
     * callbacks and onNotificationArrived are never called. The Baidu push receiver reports those
     * events too.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String custom = intent.getStringExtra(PushConstants.EXTRA_EXTRA);
        if (PushConstants.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING), custom);
        } else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT), custom);
        } else if (PushConstants.ACTION_RECEIVE.equals(action)
                && PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
            byte[] bytes = intent.getByteArrayExtra(PushConstants.EXTRA_CONTENT);
            JSONObject content = new JSONObject();
            try {
                content = new JSONObject(new String(bytes != null ? bytes : "{}".getBytes()));
            } catch (Exception e) {
                // unreadable content: bind is reported with empty ids
            }
            JSONObject p = content.optJSONObject("response_params");
            if (p == null) p = new JSONObject();
            onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0), p.optString("appid"),
                    p.optString("user_id"), p.optString("channel_id"), content.optString("request_id"));
        }
    }
}
