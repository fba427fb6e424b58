package com.garratia.ibu.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garratia.ibu.activity.NewMainActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.download.HttpThreadFactory;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does network work for NewMainActivity or MainActivity and reports back only as Messages posted
 * to the handler it was given, with one of the constants below in the what field.
 */
public class MainService implements HandleObserver{

	public static final int DOWNLOAD_ICON =1000;
	
	public static final int GET_AUTH_CODE = 1001;
	
	public static final int GET_AUTH_CODE_SUCCESS = 100101;
	
	public static final int GET_AUTH_CODE_FAIL = 100102;
	
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	
	public static final int HTTP_TIMEOUT = 100104;
	
	public static final int APPROVAL_BACK = 100105;
	
	private HashMap<String, Integer> countMap = new HashMap<String, Integer>();
	
	private Activity activity;

	private Handler handler;

	private String map = "";
	
	public MainService(NewMainActivity newMainActivity){
		this(newMainActivity, newMainActivity.myHandler);
	}

	public MainService(Activity activity, Handler handler){
		this.activity = activity;
		this.handler = handler;
	}
	
	/**
	 * Fetches the user's head icon only if no file named after Config.USERNAME plus ".jpg" exists
	 * in Config.HEAD_ICON_DOWNLOADPATH, so a stored icon is not downloaded again.
	 */
	public void downLoadIcon(){
		String url = MyFriendUntil.getHeadUrl(Config.USERNAME);
		String fileName = Config.USERNAME;
		String downloadUrl = Config.HEAD_ICON_DOWNLOADPATH+fileName+".jpg";
		File file = new File(downloadUrl);
		if(!file.exists()){
			Log.e("RequestIcon-->", url);
			HttpThreadFactory.getInstance(activity).downloadSmallFile(activity, url, Config.HEAD_ICON_DOWNLOADPATH, fileName, "jpg", this, DOWNLOAD_ICON);
		}
	}
	
	/**
	 * Only a finished download (mark 2) tagged DOWNLOAD_ICON notifies the activity; other marks
	 * and ids are ignored.
	 */
	@Override
	public void handleEvent(int mark, String url, int id) {
		// mark 2: download finished
		if(mark == 2 && id == DOWNLOAD_ICON){
			Message message = new Message();
			message.what = DOWNLOAD_ICON;
			handler.sendMessage(message);
		}
	}

	public void getApprovalCount(){
		this.map = "";
        this.map= "username=" + Config.USERNAME;
        // The post runs on a new thread. Every outcome, including exceptions, ends in exactly one
        // message to myHandler.
        new Thread(new Runnable(){
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try{
					String res = NetUtil.HttpPost(Config.GET_SALECOUNT_URL, map, GET_AUTH_CODE);
					Log.i("data", "res->" + res);
					if(!"".equals(res)){
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// code stays "" when the reply cannot be parsed, so such replies fall
						// through to GET_AUTH_CODE_FAIL.
						if("100".equals(code)){
							message.what = GET_AUTH_CODE_SUCCESS;
							JSONArray ja = jo.getJSONArray("countArray");
							int size = ja.length();
							HashMap<String, Integer> counts = new HashMap<String, Integer>();
							for (int i = 0; i < size; i++) {
								JSONObject joo = ja.getJSONObject(i);
								// Each call fills a fresh map, so only this reply's types are
								// present. That map object goes out in message.obj.
								counts.put(joo.getString("type"), joo.getInt("count"));
							}
							message.obj = counts;
							
						}else if("505".equals(code)){	
							// 505 is sent as the raw what value, so the handler must test for 505
							// itself.
							message.what = 505;
						}else{
							message.what = GET_AUTH_CODE_FAIL;
						}
					}else{
						message.what = GET_AUTH_CODE_FAIL;
					}
				}catch(SocketTimeoutException e){
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				}catch(ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_AUTH_CODE_FAIL;
				}
				handler.sendMessage(message);
			}
        }).start();
	}
	
}
