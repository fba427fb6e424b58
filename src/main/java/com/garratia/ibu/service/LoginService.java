/*
 * Performs the login network exchanges for the login screen and for the post-registration screen.
 * requestAuthCode fetches a verification code and a session id, and login validates the
 * LoginActivity fields and posts AES-encrypted credentials. login(username, password) sends the
 * same post without a code after registration. Each request runs on a new thread; on the
 * LoginActivity paths the result code goes back through loginActivity.loginHandler, and on success
 * session, user type and role data are written into Config, UserUtil and BaseApplication. The
 * constructor chosen decides which methods can run, because the first two need loginActivity and
 * the last needs context.
 */
package com.garratia.ibu.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.brinevo.ibu.login_Register.Register_V3_2_Activity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {

	public static final int LOGIN_CODE = 1002;

	private boolean flag;

	private SharedPreferences loginInfo;

	public static final int GET_AUTH_CODE = 1001;

	/**
	 * These result codes reach the login screen's handler as Message.what.
	 */
	public static final int GET_AUTH_CODE_SUCCESS = 100101;

	public static final int GET_AUTH_CODE_FAIL = 100102;

	public static final int NETWORK_CONNECTION_FAILS = 100103;

	public static final int HTTP_TIMEOUT = 100104;

	public static final int LOGIN_FAILURE_CODE = 100202;

	public static final int LOGIN_SUCCESS_CODE = 100201;

	public static final int LOGIN_FAILURE_PASSWORD_CODE = 100206;

	public static final int LOGIN_FAILURE_ACCOUNT_CODE = 100207;

	public static final int LOGIN_FAILURE_NAME_CODE = 100208;

	public static final int LOGIN_OUT_TIMEOUT = 100209;

	/**
	 * Request bodies for login() and for the post-registration login; each is rebuilt before its
	 * thread starts and is read by that thread.
	 */
	private String map;

	private String maps;

	/**
	 * Holds the last verification code received and is kept across calls, so a reply whose code
	 * parses but which lacks authcode still reports the earlier value.
	 */
	private String authCode = "";

	private Context context;


	private LoginActivity loginActivity;
	
	private Register_V3_2_Activity register_V3_2_Activity;
	
	/**
	 * Use this constructor for requestAuthCode and login(); context stays null here.
	 */
	public LoginService(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}
	
	/**
	 * Use this constructor for login(username, password), which passes context to UserUtil;
	 * loginActivity stays null here.
	 */
	public LoginService(Context context,Register_V3_2_Activity register_V3_2_Activity) {
		this.context = context;
		this.register_V3_2_Activity = register_V3_2_Activity;
	}

	/**
	 * 请求验证码
	 */
	public void requestAuthCode() {

		// The verification-code request sends an empty body.
		map = "";
		new Thread(new Runnable() {
			public void run() {

				String code = "";
				Message message = new Message();

				try {
					String res = NetUtil.HttpPostAuthCode(Config.GETAUTHCODE_URL,
							map);
					Log.i("data", "auth code response received");

					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							authCode = jo.getString("authcode");
							// The session id is written to Config.SESSIONID even when code is not
							// "100", as long as all three keys parse.
							Config.SESSIONID = jo.getString("sessionId");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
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
					// Timeouts and unexpected errors both report GET_AUTH_CODE_FAIL; only a failed
					// connection reports NETWORK_CONNECTION_FAILS.
					System.out.println("" + e.getMessage());
					message.what = GET_AUTH_CODE_FAIL;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_AUTH_CODE_FAIL;
				}
				LoginService.this.loginActivity.loginHandler
						.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 验证登录
	 */
	public void login() {

		BaseApplication instance = BaseApplication.getInstance();
        // An empty account clears both the password and code fields, and an empty password clears
        // only the code field; either way a toast is shown and nothing is sent.
        if (loginActivity.nameTextEdit.getText().toString().trim().equals("")) {
            loginActivity.passwordTextEdit.setText("");
            loginActivity.authCodeTextEdit.setText("");
            loginActivity.showMyToast(loginActivity.getResources().getString(R.string.inputaccount));

        } else if (loginActivity.passwordTextEdit.getText().toString().trim().equals("")) {
            loginActivity.authCodeTextEdit.setText("");
            loginActivity.showMyToast(loginActivity.getResources().getString(R.string.inputpassword));
        } else {
        	
        	String nameStr = loginActivity.nameTextEdit.getText().toString().trim();
        	// Names whose first five characters are exactly "admin" get an informational toast and
        	// no request; the length check keeps substring from throwing on shorter names.
        	if(nameStr.length()>=5&&nameStr.substring(0,5).equals("admin")){
        		loginActivity.showMyToast("管理员账号请访问http://web.example，在后台进行相关配置后，再切换普通用户帐号身份，登录IBU微商务！感谢您对IBU的关注与支持！");
        	}else {
        		// 显示加载动画
                loginActivity.showLoadingView(R.string.login_tip);
                // The plain username and password are kept in Config as well as being encrypted
                // for the request; BindPushService later sends Config.USERNAME.
                Config.USERNAME = loginActivity.nameTextEdit.getText().toString().trim();
                String passwd = loginActivity.passwordTextEdit.getText().toString().trim();
                Config.PASSWORD = passwd;
                // 验证码
                String authCode = loginActivity.authCodeTextEdit.getText().toString().trim();
                map = "";
                // 加密帐号
                String encodeUn = CryptoUtil.AESencode(Config.USERNAME, Config.KEY);
                // 加密密码
                String encodePw = CryptoUtil.AESencode(passwd, Config.KEY);

                // The body has the shape authcode=<code>&password=<AES>&username=<AES>, with both
                // credentials encrypted by CryptoUtil using Config.KEY.
                map += "authcode=" + authCode;
                map += "&password=" + encodePw;
                map += "&username=" + encodeUn;
                new Thread() {
                    public void run() {
                        String code = "";
                        Message msg = new Message();
                        try {
                            String res = NetUtil.HttpPost(Config.LOGIN_URL, map,
                                    LOGIN_CODE);
                            Log.i("data", "login response received");
                            if (!"".equals(res)) {
                                JSONObject jo = null;
                                try {
                                    jo = JsonUtils.getObject(res);
                                    code = jo.getString("code");
                                } catch (JSONException e) {
                                    System.out.println(""
                                            + e.getMessage());
                                }

                                // Code "100" is the only success. Codes 301, 206, 207 and 208 map
                                // to their own constants, and 505 is passed through as the literal
                                // 505. Any other code, an empty reply or unparsable JSON gives
                                // LOGIN_FAILURE_CODE.
                                if ("100".equals(code)) {
                                	
                                	// If siUsrFlag, sessionId or rolenames is missing, the
                                	// JSONException reaches the outer catch and reports
                                	// LOGIN_FAILURE_CODE, though the fields set before it stay
                                	// changed.
                                	Config.ISENTERPRISE = jo.getString("siUsrFlag");
                                	// A siUsrFlag of "1" marks a personal account and is stored as
                                	// not enterprise; any other value is stored as enterprise.
                                	if(Config.ISENTERPRISE.equals("1")){
                                		//个人
                                		UserUtil.setIsIsEnterPrice(loginActivity, false);
                                	}else {
                                		//商户
                                		UserUtil.setIsIsEnterPrice(loginActivity, true);
									}

                                    Config.SESSIONID = jo
                                            .getString("sessionId");

                                    // Both session fields receive the same id from this reply.
                                    Config.NEWSESSIONID = jo.getString("sessionId");

                                    BaseApplication.getInstance().setRolenames(null);

                                    String rolenames;
                                    rolenames = jo.getString("rolenames");
                                    // Splitting on commas turns "a,b" into the list [a, b]; an
                                    // empty rolenames string gives a single empty entry.
                                    String[] roles = rolenames.split(",");
                                    List<String> rolenamesList = new ArrayList<String>();
                                    for (int i = 0; i < roles.length; i++) {
                                        rolenamesList.add(roles[i]);
                                    }
                                    BaseApplication.getInstance().setRolenames(rolenamesList);

                                    BaseApplication.getInstance();
                                    // Login flag "1" marks the user as logged in.
                                    BaseApplication.setIslogin("1");

                                    msg.what = LOGIN_SUCCESS_CODE;
                                    // The raw JSON reply travels with the success code as msg.obj.
                                    msg.obj = res;
                                } else if ("301".equals(code)) {
                                    msg.what = LOGIN_OUT_TIMEOUT;
                                } else if ("206".equals(code)) {
                                    msg.what = LOGIN_FAILURE_PASSWORD_CODE;
                                } else if ("207".equals(code)) {
                                    msg.what = LOGIN_FAILURE_ACCOUNT_CODE;
                                } else if ("208".equals(code)) {
                                    msg.what = LOGIN_FAILURE_NAME_CODE;
                                } else if ("505".equals(code)) {
                                    msg.what = 505;
                                } else {
                                    msg.what = LOGIN_FAILURE_CODE;
                                }
                            } else {
                                msg.what = LOGIN_FAILURE_CODE;
                            }
                        } catch (SocketTimeoutException e) {
                            System.out.println(""
                                    + e.getMessage());
                            msg.what = LOGIN_FAILURE_CODE;
                        } catch (Exception e1) {
                            System.out.println(""
                                    + e1.getMessage());
                            msg.what = LOGIN_FAILURE_CODE;
                        }
                        // Every outcome of the thread, including exceptions, ends in exactly one
                        // message to the login screen.
                        loginActivity.loginHandler.sendMessage(msg);
                    }
                }.start();
        	}
        }
	}
	/**
	 * 注册之后的登陆
	 */
	public void login(final String username,final String password) {
		// Runs the same encrypted login as login() for a newly registered user, with an empty
		// verification code and its own body field, maps.
		Config.USERNAME = username;
		Config.PASSWORD = password;
		
        // 验证码
        String authCode = "";
        maps = "";
        // 加密帐号
        String encodeUn = CryptoUtil.AESencode(Config.USERNAME, Config.KEY);
		// 加密密码
        String encodePw = CryptoUtil.AESencode(Config.PASSWORD, Config.KEY);
        
        maps += "authcode=" + authCode;
        maps += "&password=" + encodePw;
        maps += "&username=" + encodeUn;
        new Thread() {
            public void run() {
                String code = "";
                Message msg = new Message();
                try {
                    String res = NetUtil.HttpPost(Config.LOGIN_URL, maps,
                            LOGIN_CODE);
                    Log.i("data", "login response received");
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println(""
                                    + e.getMessage());
                        }

                        if ("100".equals(code)) {
                        	
                        	Config.ISENTERPRISE = jo.getString("siUsrFlag");
                        	// Uses context from the registration constructor, since loginActivity
                        	// is null on this path.
                        	if(Config.ISENTERPRISE.equals("1")){
                        		//个人
                        		UserUtil.setIsIsEnterPrice(context, false);
                        	}else {
                        		//商户
                        		UserUtil.setIsIsEnterPrice(context, true);
							}

                            Config.SESSIONID = jo
                                    .getString("sessionId");
                            Config.NEWSESSIONID = jo.getString("sessionId");

                            BaseApplication.getInstance().setRolenames(null);

                            String rolenames;
                            rolenames = jo.getString("rolenames");
                            String[] roles = rolenames.split(",");
                            List<String> rolenamesList = new ArrayList<String>();
                            for (int i = 0; i < roles.length; i++) {
                                rolenamesList.add(roles[i]);
                            }
                            BaseApplication.getInstance().setRolenames(rolenamesList);

                            BaseApplication.getInstance();
                            BaseApplication.setIslogin("1");

                            // Success marks the message with 500 and the raw reply; the side
                            // effects above on Config, UserUtil and BaseApplication match those of
                            // login().
                            msg.what = 500;
                            msg.obj = res;
                        } 
                    } 
                } catch (SocketTimeoutException e) {
                    System.out.println(""
                            + e.getMessage());
                    msg.what = LOGIN_FAILURE_CODE;
                } catch (Exception e1) {
                    System.out.println(""
                            + e1.getMessage());
                    msg.what = LOGIN_FAILURE_CODE;
                }
            }
        }.start();
	}
}
