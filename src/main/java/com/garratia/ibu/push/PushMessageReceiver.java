/*
 * Receives broadcasts from the Baidu push service and acts according to the intent action. For
 * message broadcasts it parses a JSON payload and packs the push type and its business id into a
 * Bundle under a key specific to that type. It then hands the Bundle to NotificationExtend, so
 * tapping the notification opens IBUMainActivity with those extras. For bind results it stores the
 * returned user and channel ids as a JSON string in BaseApplication, records the binding state and
 * starts BindPushService, which reads that string to register the device with the app's server.
 * Notification-click broadcasts are accepted but do nothing.
 */
package com.garratia.ibu.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.notification.NotificationExtend;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	
    /**
     * TAG to Log
     */
    public final static String TAG = PushMessageReceiver.class.getSimpleName();
    
    AlertDialog.Builder builder;
    
    private String appid = "";

	/**
	 * 绑定成功
	 */
	public final static int BIND_SUCCESS = 1003;

	/**
	 * 绑定的code
	 */
	public final static int BIND_CODE = 1002;
	
	/**
	 * 绑定失败
	 */
	public final static int BIND_FAIL = 1004;
	
	/**
	 * Filled from the bind response's response_params and read by getData within the same
	 * onReceive call; these fields stay empty if parsing fails.
	 */
	private String channelid = "";
	
	private String userid = "";
	
    /**
     * @param context
     *            Context
     * @param intent
     *            接收的intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, ">>> Receive intent: \r\n" + intent);
        
        if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			Bundle bundle = intent.getExtras();
			// The JSON must contain description, title, msgtype, isotherflag, taskid and
			// businessid; a missing key throws JSONException, which the catch below only logs, so
			// no notification is posted.
			String str = bundle.getString("message_string");
			Log.i("TAG", str);
			try {
				JSONObject o = new JSONObject(str);
				// The notification text shown to the user comes from the payload's description
				// field, while the payload's title field goes into content.
				String title = o.getString("description");// 内容
				String content = o.getString("title");// 标题
				String msgtype = o.getString("msgtype");
				String isotherflag = o.getString("isotherflag");
				String taskid = o.getString("taskid");

				// 消息推送
				// 获取一个Notification构造器
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon; // 通知图标
				long when = System.currentTimeMillis();
				Notification mNotification = new Notification(icon, content,
						when);
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
				mNotification.defaults |= Notification.DEFAULT_SOUND;// 设置默认声音
				// 使用ActivityManager获取任务
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);

				am.getRunningTasks(1);

				Intent it = new Intent();
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle myBundle = new Bundle();
				String httpFlow = o.getString("businessid");
				// Each branch stores businessid under a key specific to its type and sets pushFlag
				// to the type number; for example, msgtype "5" with businessid "42" yields
				// weekID="42" and pushFlag=5. Type 2 sets only pushFlag, type 9 also adds
				// isotherflag and taskid, and an unlisted type leaves the bundle empty.
				if (msgtype.equals("1")) {
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("schID", httpFlow);
					myBundle.putInt("pushFlag", 1);
				} else if (msgtype.equals("2")) {
					
					it.setClass(context, IBUMainActivity.class);
					myBundle.putInt("pushFlag", 2);

				} else if (msgtype.equals("3")) {
					
					if (httpFlow == null) {
						httpFlow = "";
					}
					String FYSP = httpFlow;
					myBundle.putString("FYSP", FYSP);
					myBundle.putInt("pushFlag", 3);

				} else if (msgtype.equals("4")) {
					
					if (httpFlow == null) {
						httpFlow = "";
					}
	
					myBundle.putString("SJTS", httpFlow);
					myBundle.putInt("pushFlag", 4);

				
				} else if (msgtype.equals("5")) {//周报
					
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("weekID", httpFlow);
					myBundle.putInt("pushFlag", 5);

				} else if (msgtype.equals("6")) {//月报
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("monthID", httpFlow);
					myBundle.putInt("pushFlag", 6);
				} else if (msgtype.equals("7")) {
					if (httpFlow == null) {
						httpFlow = "";
					}
					
					myBundle.putString("JHY", httpFlow);
					myBundle.putInt("pushFlag", 7);
				} else if (msgtype.equals("8")) {
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("ZCSP", httpFlow);
					myBundle.putInt("pushFlag", 8);
				} else if (msgtype.equals("9")) {//项目
					myBundle.putString("isotherflag", isotherflag);
					myBundle.putString("taskid", taskid);
	
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("XMSP", httpFlow);
						myBundle.putInt("pushFlag", 9);
				} else if (msgtype.equals("10")) {//项目变更申请
					if (httpFlow == null) {
						httpFlow = "";
					}
										myBundle.putString("XMBGSQ", httpFlow);
						myBundle.putInt("pushFlag", 10);

				} else if (msgtype.equals("11")) {
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("XASQ", httpFlow);
						myBundle.putInt("pushFlag", 11);
				} else if (msgtype.equals("12")) {//通知重新获取所有好友

					// Type 12 only broadcasts a request to reload the friend list and adds nothing
					// to the bundle, yet the notification below is still shown.
					Intent intent2 = new Intent("DownLoadsMyFriends");
					context.sendBroadcast(intent2);
					
				} else if (msgtype.equals("13")) {//交换名片
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("JHMP", httpFlow);
					myBundle.putInt("pushFlag", 13);
				} else if (msgtype.equals("14")) {
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("LRJGS", httpFlow);
					myBundle.putInt("pushFlag", 14);
				} else if (msgtype.equals("15")) {
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("RCPL", httpFlow);
					myBundle.putInt("pushFlag", 15);
				} else if (msgtype.equals("16")) {
					if (httpFlow == null) {
						httpFlow = "";
					}
					myBundle.putString("SQPL", httpFlow);
					myBundle.putInt("pushFlag", 16);
				}

				it.setClass(context, IBUMainActivity.class);
				
				// Reached for every parsed msgtype, including 12 and unlisted ones, so each push
				// message produces a notification with id 0 that replaces the previous one.
				NotificationExtend noti=new NotificationExtend(context);//通知栏
				noti.showNotification(title, myBundle);//推送

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			// 处理绑定等方法的返回数据
			String method = intent
					.getStringExtra("method");
			// 方法返回错误码
			int errorCode = intent.getIntExtra("error_msg",
					0);
			// The raw content bytes are decoded with the platform default charset before JSON
			// parsing.
			String content = new String(intent
					.getByteArrayExtra("content"));
			
			Log.e("test", "method : " + method);
			Log.e("test", "result : " + errorCode);
			Log.e("test", "content : " + content);
			
			if ("method_bind".equals(method)) {
				
				BaseApplication application = BaseApplication.getInstance();
				
				// A missing error_msg extra reads as 0, so it is handled as a successful bind
				// here.
				if (errorCode == 0) {
					
					try {
						JSONObject jsonContent = new JSONObject(content);
						JSONObject params = jsonContent
								.getJSONObject("response_params");
						appid = params.getString("appid");
						channelid = params.getString("channel_id");
						userid = params.getString("user_id");
						
					} catch (JSONException e) {
						Log.e("PushDemoActivity", "Parse bind json infos error: "
								+ e);
					}
					// This must run before the service starts, because BindPushService reads this
					// string through BaseApplication.getChannelidStr when it is created. It runs
					// even if parsing failed, in which case both ids are empty.
					application.setChannelidStr(getData());
					
					// Binder state "1" marks a successful bind and "2" a failed one.
					application.setBinder("1");
					
					Intent serviceintent = new Intent();  
					serviceintent.setAction("com.garratia.ibu.service.BindPushService");   
					serviceintent.setPackage("com.garratia.ibu");   
					// Starts BindPushService by action and package; the service stops itself after
					// one registration attempt.
					context.startService(serviceintent);
				} else {
					application.setBinder("2");
					String logText = "绑定失败, Error Code: " + errorCode;
					if (errorCode == 30607) {
						Log.d("Bind Fail",
								"update channel token-----!");
					}
				}
				
			}

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			
		}
    }
    
    /**
	 * 拼接绑定信息的JSON字符串
	 */
	private String getData() {
		// Builds the registration payload by plain concatenation with a fixed devicetype; for user
		// u1 and channel c9 it returns {"userid":"u1","channelid":"c9","devicetype":"3"}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"userid\":" + "\"" + userid + "\",");
		sb.append("\"channelid\":" + "\"" + channelid + "\",");
		sb.append("\"devicetype\":" + "\"" + "3" + "\"");
		sb.append("}");
		return sb.toString();
	}
}
