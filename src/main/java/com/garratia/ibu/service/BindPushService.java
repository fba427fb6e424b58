/*
 * Runs one registration of the push channel with the app's server and then stops itself.
 * PushMessageReceiver starts it after a successful bind. onCreate then posts the username and the
 * channel JSON held in BaseApplication on a worker thread and turns the reply into BIND_SUCCESS or
 * BIND_FAIL. A Handler receives that result and stops the service in either case.
 */
package com.garratia.ibu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPushService extends Service {

	BaseApplication instance = BaseApplication.getInstance();
	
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
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null because the service is only started, never bound.
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		new Thread(new Runnable() {
			public void run() {
				String map = "";
				map += "username=" + Config.USERNAME;
				// Produces a body such as username=u1&data={"userid":...}, built from
				// Config.USERNAME and the string the receiver stored before starting this service.
				map += "&data=" + BaseApplication.getChannelidStr();
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.BINDPUSH_URL, map,
							BIND_CODE);
					Log.i("data", "res:" + res);
					String code = "";
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
					}

					// Only code "100" counts as success; an empty reply, unparsable JSON or any
					// exception gives BIND_FAIL.
					if ("100".equals(code)) {
						message.what = BIND_SUCCESS;
					} else {
						message.what = BIND_FAIL;
						
					}
				} catch (Exception e1) {
					message.what = BIND_FAIL;
					e1.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Created on the thread that constructs the service, so stopService runs on that thread rather
	 * than on the worker.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BIND_FAIL:
			case BIND_SUCCESS:
				Intent serviceintent = new Intent();  
				serviceintent.setAction("com.garratia.ibu.service.BindPushService");   
				serviceintent.setPackage("com.garratia.ibu");   
				stopService(serviceintent);
				break;
			default:
				break;
			}
		}
	};
	
}
