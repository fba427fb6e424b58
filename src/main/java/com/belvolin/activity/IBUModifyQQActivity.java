/*
 * Lets the signed-in user edit one profile value in a single text field and save it to the server.
 * The save button trims and length-checks the input, then editGroupName shows a progress dialog
 * and posts the JSON body from getGroupEditData on a worker thread. That thread turns the reply's
 * "code" field, or a caught exception, into a message number for myHandler, which closes the
 * dialog on the main thread and, on success, broadcasts "DownLoadsMy" and finishes. A successful
 * save also stores the value in Config.EMPLOYEEQQ.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.xmpp.ChatRoom;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class IBUModifyQQActivity extends BaseActivity {

	/**
	 * Message numbers the worker thread puts in Message.what; myHandler switches on these and also
	 * on -3 and 505.
	 */
	private static final int GET_SHORTMESSAGE_LIST_SUCCESS = 800101;
	private static final int GET_SHORTMESSAGE_LIST_FAILED = 800102;
	private static final int NETWORK_CONNECTION_FAILS = 800103;
	private static final int HTTP_TIMEOUT = 800104;
	private static final int ADD_SMALLMEETING_SUCCESS = 800105;
	private static final int ADD_SMALLMEETING_FAILED = 800106;
	private static final int GET_EMPLOYEENAME_SUCCESS = 800107;
	private static final int GET_EDIT_SUCCESS = 800108;

	private static final int GET_SHORTMESSAGE_LIST = 8001;

	private ImageView mBackButton, mImageView;
	private Button mBackSave;
	private TextView mModifyTitleTextView;
	private EditText mModifyHintTextEdit;
	private String mType, mValue, mQQ;

	private ChatRoom mCurrentChatRoom;

	private String chatRoomId;

	private GarratiaProgressDialog pbDialog;

	private UITableView mModifyUITableView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and InitData is skipped, so the screen stays blank.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ibu_modify_qq);
			InitData();
		}
	}

	private void InitData() {
		mImageView = (ImageView) findViewById(R.id.rightImage);
		mImageView.setBackgroundResource(R.xml.chat_group_selector);
		mImageView.setVisibility(View.INVISIBLE);

		mModifyTitleTextView = (TextView) findViewById(R.id.toptext);
		mModifyTitleTextView.setText("修改QQ");
		mModifyHintTextEdit = (EditText) findViewById(R.id.et_content);
		// Prefilled from Config.EMPLOYEEQQ, which the success path of editGroupName keeps current;
		// an empty string is used when it is null.
		mModifyHintTextEdit
				.setText(Config.EMPLOYEEQQ != null ? Config.EMPLOYEEQQ : "");
		mBackButton = (ImageView) findViewById(R.id.leftImage);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mBackSave = (Button) findViewById(R.id.btn_save);
		mBackSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQQ = mModifyHintTextEdit.getText().toString().trim();
				// The trimmed length must be 1 to 11: "12345" passes, while an empty field or a
				// 12-character entry only shows the toast and sends nothing.
				if (mQQ.length() > 0 && mQQ.length() < 12) {
					editGroupName(mQQ);
				} else {
					Toast.makeText(IBUModifyQQActivity.this, "QQ号长度需在0到12之间",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds a body with one "qq" key; JSONObject.quote adds the quotes and escapes, so "123"
	 * becomes {"qq":"123"}.
	 */
	private String getGroupEditData(String roomID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"qq\":" + JSONObject.quote(roomID));
		sb.append("}");
		return sb.toString();
	}

	private void editGroupName(final String roomID) {

		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// The POST runs off the main thread, and the result comes back only through myHandler,
		// because views and the dialog must be touched on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_EDITQQ,
							getGroupEditData(roomID), Config.USERNAME,
							GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						try {
							// If the reply is not valid JSON or has no code, the exception is
							// printed and code stays "", which falls through to the failure
							// branch.
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_EDIT_SUCCESS;
							// Set on the worker thread before the message is sent, so the cache is
							// updated before the handler broadcasts.
							Config.EMPLOYEEQQ = roomID;
						} else if ("101".equals(code)) {
							message.what = -3;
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
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created while the activity is built, so the no-argument Handler is tied to the main thread's
	 * Looper and handleMessage runs there.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				break;
			// The failure, timeout and negative cases only close the dialog and leave the screen
			// open for another try.
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				break;
			case ADD_SMALLMEETING_SUCCESS:
				break;
			case -1:
				closeProgressDialog();
				break;
			case -2:
				closeProgressDialog();
				break;
			case -3:
				closeProgressDialog();
				break;
			case GET_EDIT_SUCCESS:
				closeProgressDialog();
				Intent intent = new Intent("DownLoadsMy");
				sendBroadcast(intent);
				finish();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Does nothing if there is no dialog or it is no longer showing, for example after the user
	 * dismissed it with back while the request was still running.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Each call replaces pbDialog with a new dialog; a touch outside does not cancel it, but the
	 * back key does.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Multiplies by the screen density and rounds half up: 10 px at density 2.0 gives (int) 20.5 =
	 * 20.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
}
