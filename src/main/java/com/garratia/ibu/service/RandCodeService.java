/*
 * Requests a verification code for RegisterActivity on a background thread and reports the result
 * only as a Message sent to registerActivity.myHandler. A reply counts as success only when its
 * "code" field is "100"; the message then carries the "authcode" string in obj. Reading the reply
 * also stores its "sessionId" in Config.SESSIONID. Timeouts and refused connections get their own
 * constants, and every other failure, including an empty reply, gets GET_AUTH_CODE_FAIL.
 */
package com.garratia.ibu.service;

import android.os.Message;
import android.util.Log;

import com.garratia.ibu.activity.RegisterActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class RandCodeService {
	
	public static final int GET_AUTH_CODE = 1001;
	
	public static final int GET_AUTH_CODE_SUCCESS = 100101;
	
	public static final int GET_AUTH_CODE_FAIL = 100102;
	
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	
	public static final int HTTP_TIMEOUT = 100104;
	
	private RegisterActivity registerActivity;

	private String map;
	
	private String authCode = "";
	
	public RandCodeService(RegisterActivity registerActivity){
		this.registerActivity = registerActivity;
	}
	
	public void requestAuthCode(){
		// map is the POST body; it is reset to empty before each request, so no parameters are
		// sent.
		this.map = "";
        new Thread(new Runnable(){
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try{
					String res = NetUtil.HttpPost(Config.GETAUTHCODE_URL, map, GET_AUTH_CODE);
					Log.i("data", "res->" + res);
					if(!"".equals(res)){
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							// Fields are read in order, so a missing "authcode" stops before
							// Config.SESSIONID is updated, while code keeps the value already
							// read.
							authCode = jo.getString("authcode");
							Config.SESSIONID = jo.getString("sessionId");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if("100".equals(code)){
							message.what = GET_AUTH_CODE_SUCCESS;
							message.obj = authCode;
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
				registerActivity.myHandler.sendMessage(message);
			}
        }).start();
	}
}
