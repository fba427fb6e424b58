/*
 * Lets the user set a new password in the find-password flow. The typed password and the validCode
 * extra from the launching Intent go to Config.FIND_PASSWORD_RESET on a background thread. That
 * thread turns the reply into a Message for myHandler, which runs on the main thread because it is
 * built when the activity is. There the handler closes the progress dialog and shows a toast, or a
 * dialog that leads to LoginActivity. A progress dialog covers the request, and resultString
 * carries the server's tip text from the thread to the handler.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 模块:安驾
 * 名称:安驾--登录-找回密码 2.1输入新密码
 */
public class IBUFindPasswordResetActivity extends BaseActivity {
	public final static int GET_IMAGE_LIST_SUC = 100201;
	public final static int GET_LOCATION_LIST_SUC = 100202;
	public final static int GET_RECORD_LIST_SUC = 100203;
	public final static int GET_IS_UPLOAD_SUC = 1002010;
	public final static int RECORD_SUC = 1002011;
	public final static int RECORD_TIME = 1002012;
	public final static int RECORD_FAIL = 1002013;
	/**
	 * Shares its value with GET_IMAGE_LIST_SUC, so a message with either constant lands in this
	 * case of myHandler.
	 */
	public final static int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	/**
	 * Shares its value with GET_LOCATION_LIST_SUC, so either constant reaches the failure case.
	 */
	public final static int UPDATE_KNOWLEDGE_FAILED = 100202;
	/**
	 * Passed as the last argument of NetUtil.NewHttpPost in resetPassword; myHandler has no case
	 * for it.
	 */
	public final static int UPDATE_KNOWLEDGE_LIST = 1002;
	public final static int NETWORK_CONNECTION_FAILS = 100103; // 网络连接错误
	public final static int HTTP_TIMEOUT = 100104; // 连接超时
	/**
	 * Holds the tip text from the last reply; the handler shows it on failure and then resets it.
	 */
	private String resultString = "";
	
	private Button mButtonBack;
	private Button mButtonSubmit;
	private EditText mEditTextPassword,mEditTextPasswordConfirm;
	
	/**
	 * The JSON body that resetPassword builds on the main thread before the worker thread reads
	 * it.
	 */
	private String map;
	private Bundle bundle;
	private float _density;
	private GarratiaProgressDialog pbDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_find_password_reset);
		// 初始化布局
		this.initView();
		// Must run after initView, because it sets listeners on the buttons that initView finds.
		initData();
	}

	// 初始化布局
	void initView() {
		mButtonBack = (Button) findViewById(R.id.btn_back);
		mButtonSubmit = (Button) findViewById(R.id.btn_ibu_find_password_submit);
		
		mEditTextPassword = (EditText) findViewById(R.id.et_ibu_find_password_password);
		mEditTextPasswordConfirm = (EditText) findViewById(R.id.et_ibu_find_password_password_confirm);
	}

	void initData() {
		mButtonBack
		.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateInputData()){
					// Only input that passes validation starts a request.
					resetPassword();
				}
			}
		});

		
		// Holds the phoneNumber and validCode extras used in the request and the login hand-off.
		bundle = this.getIntent().getExtras();
		this._density = getResources().getDisplayMetrics().density;

	}

	/**
	 * 获取json格式的变量字符串
	 */
	public String getData() {

		StringBuffer sb = new StringBuffer();
		sb.append("{");
		
		// JSONObject.quote escapes the password, so a password such as ab"c12 still yields valid
		// JSON; trimming means spaces at either end are dropped.
		sb.append("\"password\":" + JSONObject.quote(mEditTextPassword.getText().toString().trim()) + ",");
		// The validCode extra is placed inside the quotes as it is, with no escaping.
		sb.append("\"randcode\":\"" + bundle.getString("validCode") + "\"");
		sb.append("}");
		return sb.toString();

	}

	// 获取本地ip地址
	public String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address found across all interfaces, or null if
			// there is none or listing them throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String hostAddress = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(hostAddress)) {
							return hostAddress;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("test", ex.toString());
		}

		return null;
	}

	public void resetPassword() {

		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());

		map = "";
		// Built here, on the main thread, so the EditText is read before the worker thread starts.
		map = this.getData();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// A blank reply is treated as a failure without parsing.
					String res = NetUtil.NewHttpPost(
							Config.FIND_PASSWORD_RESET, map,
							bundle.getString("phoneNumber"), UPDATE_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo;
						try {
							jo = JsonUtils.getObject(res);
							// If parsing throws, code stays "", so the reply falls to the failure
							// case.
							code = jo.getString("code");
							resultString = jo.getString("tip");

						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// Reply codes map to messages: "100" means success, "101" goes to the -3
						// case, and any other code means failure.
						if ("100".equals(code)) {
							message.what = UPDATE_KNOWLEDGE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;

						} else {
							message.what = UPDATE_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = UPDATE_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;

				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;

				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_KNOWLEDGE_FAILED;

				}

				// Posting hands the result back to the main thread, where views and dialogs may be
				// touched.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	public void showMyToast(String message) {
		// Null or empty text shows no toast.
		if (message != null && !"".equals(message)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	// 隐藏进度对话框
	protected void closeProgressDialog() {
		// Dismisses only a showing dialog; if the user has already cancelled it, the call does
		// nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	// 显示进度对话框
	protected void showProgressDialog(String title, String message) {

		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// A cancelable dialog lets the back key close it while the request keeps running.
		pbDialog.setCancelable(true);
	}

	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_pramater_error,
						Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(IBUFindPasswordResetActivity.this, R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;

			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(IBUFindPasswordResetActivity.this, R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				// The user may have cancelled the progress dialog and left the screen meanwhile.
				if (isFinishing()) {
					break;
				}
				new AlertDialog.Builder(IBUFindPasswordResetActivity.this)
				.setTitle("注册成功!").setMessage("请返回登录页面，用您的手机号码登录")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle _bundle = new Bundle();
						// Passes the phone number as userName with type 2 so the login screen can
						// use it.
						_bundle.putString("userName", bundle.getString("phoneNumber"));
						_bundle.putInt("type", 2);
						Intent intent = new Intent(IBUFindPasswordResetActivity.this, LoginActivity.class);
						intent.putExtras(_bundle);
						startActivity(intent);
						// Finishing keeps this screen off the back stack after moving to login.
						IBUFindPasswordResetActivity.this.finish();
					}
				}).create().show();
				break;
			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT)
				.show();
				// Cleared so that a later failure without a tip does not show this old text.
				resultString = "";

				break;
			}

		}
	};
	
	/**
	 * 输入数据验证
	 */
	private boolean validateInputData() {
		boolean result = false;
		String passwordStr = mEditTextPassword.getText().toString().trim();
		String rePassStr = mEditTextPasswordConfirm.getText().toString().trim();
		// The checks run in order and only the first one that fails shows a toast. For example,
		// "abc" gets the length message, and "abcdef" with "abcdeg" gets the mismatch message.
		if (passwordStr.length() < 6) {
			Toast.makeText(this, "密码长度必须大于6", Toast.LENGTH_SHORT).show();
		} else if ("".equals(passwordStr)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if ("".equals(rePassStr)) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else if (!passwordStr.equals(rePassStr)) {
			Toast.makeText(this, "确认密码请与密码保持一致", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}

}
