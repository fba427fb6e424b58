/*
 * Runs the second registration step as a chain of server calls. request posts on a new thread and
 * sends the result to mhandler, whose branches start the next call. A valid code (0x12) triggers
 * registration (0x13), which then logs in and moves on; resending the code (0x11) only shows a
 * toast. A failed step arrives as its code plus 0x100 and falls to the default branch, which shows
 * tip.
 */
package com.brinevo.ibu.login_Register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.service.LoginService;
import com.brinevo.ibu.utils.ActivityStartUtils;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.TitleBarView;

import org.json.JSONObject;

/**
 * Step two of registration: the SMS code and the password for the number from step one. The code
 * is checked, the account registered and logged in, then step four (my card) opens.
 */
public class Register_V3_2_Activity extends BaseActivity implements View.OnClickListener {

	private EditText et_code;
	private EditText et_password;
	private EditText et_password_confirm;
	private Button bt_resend;
	private Button bt_next;
	private String phoneNumber;
	private String password;
	/**
	 * The worker thread writes this before it posts its message, and the handler's default branch
	 * reads it to show the failure text.
	 */
	private String tip = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_v3_2);
		TitleBarView tvTitle = (TitleBarView) findViewById(R.id.tbv_title);
		tvTitle.setTitle("注册");
		phoneNumber = getIntent().getStringExtra("mobilenumber");
		((TextView) findViewById(R.id.tv_register_phone)).setText("已发送至手机号码  +86  " + phoneNumber);
		et_code = (EditText) findViewById(R.id.et_register_code);
		et_password = (EditText) findViewById(R.id.et_register_password);
		et_password_confirm = (EditText) findViewById(R.id.et_register_password_confirm);
		bt_resend = (Button) findViewById(R.id.bt_register_resend);
		bt_next = (Button) findViewById(R.id.bt_register_next);
		bt_resend.setText("重新获取验证码");
		bt_next.setText("下一步");
		bt_resend.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register_resend:
			request(Config.IBU_PHONE_VALIDCODE, "{\"account\":" + JSONObject.quote(phoneNumber) + "}", 0x11);
			break;
		case R.id.bt_register_next:
			// The password is kept in a field because registration and login use it after the
			// server has accepted the code.
			password = et_password.getText().toString().trim();
			// Checks run in order: code present, password present, both passwords equal. Only the
			// first failure is shown, and nothing is sent.
			if (et_code.getText().toString().trim().equals("")) {
				ToastUtils.show(this, "请输入验证码", Toast.LENGTH_SHORT);
			} else if (password.equals("")) {
				ToastUtils.show(this, "请输入密码", Toast.LENGTH_SHORT);
			} else if (!password.equals(et_password_confirm.getText().toString().trim())) {
				ToastUtils.show(this, "两次输入的密码不一致", Toast.LENGTH_SHORT);
			} else {
				request(Config.IBU_PHONE_VALID, getValidData(), 0x12);
			}
			break;
		default:
			break;
		}
	}

	private String getValidData() {
		// JSONObject.quote escapes and quotes each value, so the hand-built JSON stays valid
		// whatever the user typed.
		return "{\"account\":" + JSONObject.quote(phoneNumber) + ",\"validateCode\":"
				+ JSONObject.quote(et_code.getText().toString().trim()) + "}";
	}

	private String getRegisterData() {
		return "{\"account\":" + JSONObject.quote(phoneNumber) + ",\"passwd\":" + JSONObject.quote(password)
				+ ",\"validateCode\":" + JSONObject.quote(et_code.getText().toString().trim()) + "}";
	}

	/**
	 * Posts on a worker thread; the handler gets what on code "100", what + 0x100 otherwise.
	 */
	private void request(final String url, final String data, final int what) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				// This starts as the failure code and becomes what only on code "100", so any
				// exception or other code reports failure; e.g. 0x12 fails as 0x112.
				msg.what = what + 0x100;
				try {
					String res = what == 0x13 ? NetUtil.ImageHttpUpload(url, data, "", 10086, null, "")
							: NetUtil.NewHttpPost(url, data, "", 10086);
					JSONObject jo = JsonUtils.getObject(res);
					tip = jo.optString("tip");
					if ("100".equals(jo.getString("code"))) {
						msg.what = what;
					}
				} catch (java.net.ConnectException e) {
					// A lost connection sets tip to the no-connection text; other exceptions leave
					// tip unchanged.
					tip = getString(R.string.http_nocon);
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
				}
				mhandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread and may show toasts and start activities.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x11:
				ToastUtils.show(Register_V3_2_Activity.this, "验证码已发送", Toast.LENGTH_SHORT);
				break;
			case 0x12:
				// 验证码正确, 注册
				request(Config.IBU_REGISTER, getRegisterData(), 0x13);
				break;
			case 0x13:
				// 注册成功后登录, 再填写名片
				new LoginService(Register_V3_2_Activity.this, Register_V3_2_Activity.this).login(phoneNumber, password);
				ActivityStartUtils.jump(Register_V3_2_Activity.this, Register_V3_4_Activity.class);
				// Finishing removes this screen from the back stack, so pressing back from step
				// four does not return to the code form.
				finish();
				break;
			default:
				ToastUtils.show(Register_V3_2_Activity.this, tip, Toast.LENGTH_SHORT);
				break;
			}
		}
	};
}
