/*
 * Lets a logged-in user type feedback of up to 255 characters and post it to Config.FEED_BACK_URL.
 * Tapping the save button escapes the text, then feedBack shows a progress dialog, builds a form
 * body and posts it on a new thread. That thread turns the server's "code" field, or the exception
 * caught, into a message number and sends it to myHandler. myHandler runs on the main thread,
 * closes the dialog and shows a toast, then either re-enables the button or opens LoginActivity
 * and finishes.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	private ImageView goBack;

	private ImageView feedBack = null;

	private TextView topTextView = null;

	private EditText adviseedittext = null;

	private String adviseedit = "";

	public static final int HTTP_TIMEOUT = 100104;

	public static final int NETWORK_CONNECTION_FAILS = 100103;

	public static final int GET_SHORTMESSAGE_LIST = 1001;

	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;

	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;

	private String map;

	private GarratiaProgressDialog pbDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Config.USERNAME is null, no layout is set and no views or listeners are created, so
		// the screen stays empty.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.feedback);
			initView();
			initData();
		}
	}

	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) this.findViewById(R.id.toptext);
		feedBack = (ImageView) this.findViewById(R.id.rightImage);
		adviseedittext = (EditText) this.findViewById(R.id.adviseedittext);
		// Typing stops at 255 characters; text is trimmed and escaped only when the user submits.
		adviseedittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				255) });
	}

	public void initData() {
		topTextView.setText("意见反馈");
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		feedBack.setImageResource(R.xml.save_selector);
		feedBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The escaped text is later placed between quotes in getData, so escaping must
				// happen before the body is built; empty input only shows a prompt toast.
				adviseedit = adviseedittext.getText().toString().trim();
				adviseedit = MyTools.stringtoJson(adviseedit == null ? ""
						: adviseedit);
				if (adviseedit != null && !"".equals(adviseedit)) {
					feedBack();
					// feedBack() has already re-enabled the button, so this runs last and keeps it
					// disabled until a failure case in myHandler enables it again.
					feedBack.setEnabled(false);
				} else {
					Toast.makeText(FeedBackActivity.this,
							"请输入您在使用过程中遇到的问题或对本产品的一些建议，谢谢",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Wraps adviseedit in a one-field JSON object by string concatenation, e.g. slow gives
	 * {"comment":"slow"}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"comment\":\"" + adviseedit + "\"");
		sb.append("}");
		return sb.toString();

	}

	public void feedBack() {
		progressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		feedBack.setEnabled(true);
		// Reset so that a second submission does not append to the previous body.
		map = "";
		// Body example: username=u1&data={"comment":"slow"}. The data value is URL-encoded.
		map = map + "username=" + Config.USERNAME;
		map = map + "&data=" + NetUtil.encode(getData());
		new Thread(new Runnable() {
			public void run() {
				// Stays "" if the JSON cannot be parsed, which falls through to the failed branch.
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.FEED_BACK_URL, map,
							GET_SHORTMESSAGE_LIST);
					// An empty response is counted as a failure without parsing.
					if (!"".equals(res)) {
						JSONObject jsonObject;
						try {
							jsonObject = JsonUtils.getObject(res);
							code = jsonObject.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server codes map to messages: 100 to success, 101 to -3, 202 to -1, 505
						// to 505, anything else to failed.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						}
						// 获取sessionid失败，重新登录
						else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Handing the result to myHandler moves UI work back to the main thread, since the
				// dialog, toasts and button cannot be touched from this worker thread.
				FeedBackActivity.this.myHandler.sendMessage(message);
			}
		}).start();
	}

	// 处理handler
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An expired session shows a toast, opens LoginActivity and closes this screen.
			case -1:
				closeProgress();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(FeedBackActivity.this.getApplication(),
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -3:
				closeProgress();
				// With a username present only an error toast is shown and the button stays
				// disabled; otherwise the user is sent to log in.
				if (Config.USERNAME != null && !Config.USERNAME.equals("")) {
					Toast.makeText(FeedBackActivity.this.getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				} else {
					closeProgress();
					Intent intent2 = new Intent();
					intent2.setClass(FeedBackActivity.this
							.getApplicationContext(), LoginActivity.class);
					startActivity(intent2);
					finish();
				}
				break;
			case 505:
				closeProgress();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent();
				intent3.setClass(FeedBackActivity.this.getApplicationContext(),
						LoginActivity.class);
				startActivity(intent3);
				finish();
				break;
			// On success the button is not re-enabled, so the same text cannot be posted twice.
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgress();
				Toast.makeText(FeedBackActivity.this.getApplication(), "感谢您宝贵的意见，我们会努力做的更好",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgress();
				Toast.makeText(FeedBackActivity.this.getApplication(), "提交不成功，请重试",
						Toast.LENGTH_SHORT).show();
				feedBack.setEnabled(true);
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgress();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				feedBack.setEnabled(true);
				break;
			case HTTP_TIMEOUT:
				closeProgress();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				feedBack.setEnabled(true);
				break;
			}
		}
	};

	protected void progressDialog(String title, String message) {

		// Each call builds a new dialog and replaces the field, so closeProgress only dismisses
		// the latest one.
		pbDialog = new GarratiaProgressDialog(FeedBackActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgress() {
		// The null check and reset make repeated calls harmless, as in case -3, which can call
		// this twice.
		if (pbDialog != null) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
