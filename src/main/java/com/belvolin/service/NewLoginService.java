/*
 * Runs a two-step login against the server on background threads and reports each outcome as a
 * Message to the activity's loginHandler. requestAuthCode fetches an auth code and a session id
 * and stores the code in a field. login then AES-encrypts the remembered user name and password
 * and sends them with that stored code. On success it records the session, role names and
 * enterprise flag in Config and BaseApplication and starts the XMPP login on the UI thread. login
 * relies on requestAuthCode having finished first, since authCode otherwise still holds its empty
 * initial value.
 */
package com.belvolin.service;

import android.content.SharedPreferences;
import android.os.Message;

import com.belvolin.activity.IBUMainActivity;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginService {
	public static final int GET_AUTH_CODE = 1001;
	public static final int LOGIN_CODE = 1002;

	public static final int GET_AUTH_CODE_SUCCESS = 100101;
	public static final int LOGIN_SUCCESS_CODE = 100201;

	public static final int GET_AUTH_CODE_FAIL = 100102;
	public static final int LOGIN_FAILURE_CODE = 100202;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int LOGIN_FAILURE_PASSWORD_CODE = 100206;// 密码错误
	public static final int LOGIN_FAILURE_ACCOUNT_CODE = 100207;// 账号不存在
	public static final int LOGIN_FAILURE_NAME_CODE = 100208;// 账号不存在
	public static final int LOGIN_OUT_TIMEOUT = 100209; // 登陆超时处理

	private SharedPreferences loginInfo;

	private IBUMainActivity loginActivity;
	/**
	 * Written by the requestAuthCode thread and read by login when it builds the request body; it
	 * starts empty.
	 */
	private String authCode = "";
	/**
	 * Shared by both methods as the POST body; each method resets it before its thread reads it.
	 */
	private String map;// 由用户名密码等拼接的字符串

	public NewLoginService(IBUMainActivity mloginactivity) {
		this.loginActivity = mloginactivity;
	}

	public void requestAuthCode() {// 请求随机数
		map = "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPostAuthCode(Config.GETAUTHCODE_URL, map);
					// An empty response counts as failure and is not parsed.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {

							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							// 记录随机数
							authCode = jo.getString("authcode");

							// 得到服务器生成的sssionID
							Config.SESSIONID = jo.getString("sessionId");
							BaseApplication.setIslogin("1");

						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Only code "100" counts as success; a JSON parse error before the code is
						// read leaves code empty, which falls to the failure branch.
						if ("100".equals(code)) {

							message.what = GET_AUTH_CODE_SUCCESS;
							message.obj = authCode;
						} else {

							message.what = GET_AUTH_CODE_FAIL;

						}
					} else {
						message.what = GET_AUTH_CODE_FAIL;

					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = GET_AUTH_CODE_FAIL;

				} catch (ConnectException e) {
					// Only a refused connection is reported as a network failure; a timeout and
					// every other exception report GET_AUTH_CODE_FAIL.
					message.what = NETWORK_CONNECTION_FAILS;

				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_AUTH_CODE_FAIL;

				}
				loginActivity.loginHandler.sendMessage(message);

			}
		}).start();

	}

	/**
	 * 登录操作
	 * 
	 */
	public void login() {
		BaseApplication.getInstance();
		Config.USERNAME =loginActivity.getRemeberUserName();
		Config.PASSWORD =loginActivity.getRemeberUserPwd();
		map = "";
		String encodeUn = CryptoUtil.AESencode(Config.USERNAME, Config.KEY);
		String encodePw = CryptoUtil.AESencode(Config.PASSWORD, Config.KEY);
		map += "authcode=" + authCode;
		map += "&password=" + encodePw;
		map += "&username=" + encodeUn;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message msg = new Message();
				try {
					res = NetUtil.HttpPost(Config.LOGIN_URL, map, LOGIN_CODE);
					if (!"".equals(res)) {

						JSONObject jo = null;
						try {

							jo = JsonUtils.getObject(res);// 获取
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							// A missing key from here on throws JSONException, which the outer
							// catch turns into LOGIN_FAILURE_CODE even though the server returned
							// "100".
							Config.ISENTERPRISE = jo.getString("siUsrFlag");
							// A flag of "1" stores false as the enterprise setting, and any other
							// value stores true.
							if (Config.ISENTERPRISE.equals("1")) {
								UserUtil.setIsIsEnterPrice(loginActivity, false);

							} else {
								UserUtil.setIsIsEnterPrice(loginActivity, true);
							}
							Config.SESSIONID = jo.getString("sessionId");
							Config.NEWSESSIONID = jo.getString("sessionId");
							BaseApplication.getInstance().setRolenames(null);
							// Role names arrive comma-separated, e.g. "a,b" becomes the list [a,
							// b]; the stored list is cleared first.
							String[] roles = jo.getString("rolenames").split(",");
							List<String> rolenames = new ArrayList<String>();
							for (int i = 0; i < roles.length; i++)
								rolenames.add(roles[i]);
							BaseApplication.getInstance().setRolenames(rolenames);

							BaseApplication.getInstance().setIslogin("1");
							msg.what = LOGIN_SUCCESS_CODE;
							msg.obj = res;
							
							// The XMPP login is posted to the UI thread before the success message
							// below is sent to the handler.
							loginActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//登陆openfire服务器
									XMPPService xmppservice = XMPPService.getInstance(loginActivity);					
									xmppservice.setXMPPServer(Config.OPENFIRE_SERVER);
									xmppservice.setXMPPPort(Config.OPENFIRE_PORT);
									xmppservice.setUsername(loginActivity.getRemeberUserName()+"@"+Config.OPENFIRE_DOAMIN);
									xmppservice.setPassword(loginActivity.getRemeberUserPwd());
									if (!Config.USERNAME.equals("10000000000")) {
										xmppservice.Login();
									}
								}

							});


						} else if ("301".equals(code)) {
							msg.what = LOGIN_OUT_TIMEOUT;
						} else if ("206".equals(code)) {
							msg.what = LOGIN_FAILURE_PASSWORD_CODE;
						} else if ("207".equals(code)) {
							msg.what = LOGIN_FAILURE_PASSWORD_CODE;
						} else if ("208".equals(code)) {
							msg.what = LOGIN_FAILURE_NAME_CODE;
						} else if ("505".equals(code)) {
							// Code 505 is passed on as the raw value 505 rather than as a named
							// constant.
							msg.what = 505;
						} else {
							msg.what = LOGIN_FAILURE_CODE;
						}
					} else {
						msg.what = LOGIN_FAILURE_CODE;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					msg.what = LOGIN_FAILURE_CODE;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					msg.what = LOGIN_FAILURE_CODE;
				}

				loginActivity.loginHandler.sendMessage(msg);
			}
		}).start();
	}
}
