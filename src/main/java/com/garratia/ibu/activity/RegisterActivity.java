/*
 * Collects an enterprise registration form, checks it on the UI thread, posts it as a URL-encoded
 * JSON payload from a background thread, and reports the outcome through myHandler. initView must
 * run before initData, because initData attaches listeners to the views that initView looks up.
 * The worker thread only fills in a Message and the shared resultString. The dialog, toasts and
 * navigation are all handled in handleMessage, on the thread that built the handler. pbDialog is
 * created by showProgressDialog and cleared by closeProgressDialog, which both the handler and
 * onPause call.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.service.RandCodeService;
import com.garratia.ibu.view.MyEditText;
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

public class RegisterActivity extends Activity {
	private ImageView goBack, submit = null;
	private MyEditText comName, comShortName, emailAdd, telNum, password, rePass;
	private TextView topTextView, chooseText;
	private TextView registerProvision = null;
	private MyEditText authCodeEdit = null;
	private CheckBox chooseit = null;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Server tip text from the last response; the worker thread writes it, and the
	 * UPDATE_KNOWLEDGE_FAILED branch shows it and then resets it to empty.
	 */
	private String resultString = "";
	/**
	 * Request body rebuilt by each register() call and read by its worker thread.
	 */
	private String map;

	public static final int UPDATE_KNOWLEDGE_LIST = 1002;

	/**
	 * These codes are the Message.what values that register() posts; they must stay distinct from
	 * each other and from -3, 100101 and 100102, which myHandler also switches on.
	 */
	public static final int NETWORK_CONNECTION_FAILS = 100103;

	public static final int HTTP_TIMEOUT = 100104;
	
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;

	public RandCodeService randCodeService = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initView();
		initData();
	}

	/**
	 * Undoes the addActivity registration made in initData.
	 */
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(RegisterActivity.this);
	}

	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		submit = (ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		chooseText = (TextView) findViewById(R.id.chooseText);
		registerProvision = (TextView) findViewById(R.id.registerProvision);

		chooseit = (CheckBox) findViewById(R.id.chooseit);
		comName = (MyEditText) findViewById(R.id.comName);
		comShortName = (MyEditText) findViewById(R.id.comShortName);
		emailAdd = (MyEditText) findViewById(R.id.emailAdd);
		telNum = (MyEditText) findViewById(R.id.telNum);
		password = (MyEditText) findViewById(R.id.password);
		// Combining the text class with the password variation masks the typed characters.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		rePass = (MyEditText) findViewById(R.id.rePass);
		rePass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

	}

	public void initData() {
		ExitApplication.getInstance().addActivity(RegisterActivity.this);
		topTextView.setText("企业用户注册");

		randCodeService = new RandCodeService(RegisterActivity.this);
		// Requested once per onCreate; myHandler's 100101 and 100102 cases toast when no
		// verification code is available.
		randCodeService.requestAuthCode();

		goBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		submit.setBackgroundResource(R.xml.save_selector);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// On failure, validateInputData has already shown its own toast, so nothing more
				// is needed here.
				if (validateInputData()) {
					register();
				}

			}
		});

		registerProvision.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, ServiceProvisionActivity.class);
				startActivity(intent);
			}
		});
	}

	public void register() {

		// The dialog opens before the thread starts; each network result that myHandler handles
		// closes it again.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

		// Reset first so that a second submit does not append to the previous body.
		map = "";
		map += "data=" + NetUtil.encode(getData());
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Stays empty if JSON parsing throws before "code" is read, which falls through to
				// UPDATE_KNOWLEDGE_FAILED; if only "tip" is missing, code is already set, so
				// {"code":"100"} still counts as success.
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.REGISTER_URL, map, UPDATE_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// Maps "100" to success and "101" to the parameter-error case -3; any
						// other code, including empty, becomes UPDATE_KNOWLEDGE_FAILED.
						if ("100".equals(code)) {
							message.what = UPDATE_KNOWLEDGE_SUCCESS;
						} else if ("101".equals(code)) {
							// parameter error
							message.what = -3;
						} else {
							message.what = UPDATE_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = UPDATE_KNOWLEDGE_FAILED;
					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_KNOWLEDGE_FAILED;
				}
				// Exactly one message is sent per attempt, whichever branch ran.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * JSON is assembled by hand. JSONObject.quote wraps each value in quotes and escapes it, so
	 * a"b becomes "a\"b". Values are trimmed, the same way validateInputData reads them.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"companyname\":" + JSONObject.quote(comName.getText().toString().trim()) + ",");
		sb.append("\"companyshortername\":" + JSONObject.quote(comShortName.getText().toString().trim()) + ",");
		sb.append("\"email\":" + JSONObject.quote(emailAdd.getText().toString().trim()) + ",");
		sb.append("\"telephone\":" + JSONObject.quote(telNum.getText().toString().trim()) + ",");
		sb.append("\"userpwd\":" + JSONObject.quote(password.getText().toString().trim()) + ",");
		sb.append("\"ip\":\"" + getLocalIpAddress() + "\"");
		sb.append("}");
		return sb.toString();
	}

	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ipaddress = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipaddress)) {
							return ipaddress;
						}

					}
				}
			}
		} catch (SocketException ex) {
			Log.e("test", ex.toString());
		}
		return null;
	}

	/**
	 * Checks run in a fixed order and only the first failure is toasted; if both the short name
	 * and the email are empty, only the short-name prompt appears. The result is true only when
	 * every check passes, including the terms checkbox.
	 */
	private boolean validateInputData() {
		boolean valid = false;
		String comNameStr = comName.getText().toString().trim();
		String comShortNameStr = comShortName.getText().toString().trim();
		String emailAddStr = emailAdd.getText().toString().trim();
		String telNumStr = telNum.getText().toString().trim();
		String passwordStr = password.getText().toString().trim();
		String rePassStr = rePass.getText().toString().trim();
		if ("".equals(comNameStr)) {
			Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
		} else if ("".equals(comShortNameStr)) {
			Toast.makeText(this, "请输入公司简称", Toast.LENGTH_SHORT).show();
		} else if ("".equals(emailAddStr)) {
			Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtils.IsInvalidEmail(emailAddStr)) {
			Toast.makeText(this, "请输入真实的Email地址", Toast.LENGTH_SHORT).show();
		} else if ("".equals(telNumStr)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtils.IsInvalidMobileNo(telNumStr)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if ("".equals(passwordStr)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if ("".equals(rePassStr)) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else if (!passwordStr.equals(rePassStr)) {
			Toast.makeText(this, "确认密码请与密码保持一致", Toast.LENGTH_SHORT).show();
		} else if (!chooseit.isChecked()) {
			Toast.makeText(this, "请先阅读注册条款", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Null or empty messages are ignored, so callers can pass lookups that may yield nothing.
	 */
	public void showMyToast(String message) {
		if (message != null && !"".equals(message)) {
			Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs there rather than on the worker.
	 */
	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// parameter error
			case -3:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(RegisterActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(RegisterActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// auth code received
			case 100101:
				// obj is cast to String, so senders of 100101 must put a String (or null) there.
				String authcode = (String) msg.obj;
				if (authcode == null || "".equals(authcode)) {
					showMyToast(RegisterActivity.this.getResources().getString(R.string.failed_to_get_verification_code));
				}
				break;

			// auth code request failed
			case 100102:
				showMyToast(RegisterActivity.this.getResources().getString(R.string.failed_to_get_verification_code));
				break;
			case UPDATE_KNOWLEDGE_SUCCESS:

				closeProgressDialog();
				Toast.makeText(getApplication(), "注册提交成功！请查看您的邮箱，并激活帐号！", Toast.LENGTH_SHORT).show();
				// This screen finishes before the success screen starts, so back navigation skips
				// the form.
				RegisterActivity.this.finish();
				Intent intent = new Intent(RegisterActivity.this, RegistSucActivity.class);
				RegisterActivity.this.startActivity(intent);
				break;

			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
				// Cleared so that a later failure without a tip does not repeat this text.
				resultString = "";
				break;

			}
		}

	};

	protected void onPause() {
		// Closing here keeps the dialog from outliving the visible activity; later handler calls
		// to closeProgressDialog then do nothing because pbDialog is null.
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * Back is consumed (true) after finishing, so the default back handling does not also run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void showProgressDialog(String title, String message) {
		// Each call builds a new dialog and overwrites pbDialog.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The null and isShowing checks make repeated calls harmless no-ops.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

}
