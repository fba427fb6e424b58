/*
 * Shows one client contact's details fetched from a server and lets the user edit them and post
 * the changes back. onCreate runs initView, which makes the fields read-only, and then initData,
 * which wires the listeners, reads the intent extras and starts getClienteleContactById. Each
 * request runs on its own thread, builds the shared map body, and sends exactly one Message to
 * myHandler, which updates the UI on the main thread. The first save click only unlocks the form;
 * later clicks validate and call updateClienteleContactInfoById with the JSON from getUpdateData.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.TextWatcherUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MessageDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClienteleContactDetailActivity extends BaseActivity {

	private ImageView goBack;
	private Button save;
	/**
	 * Unlike the other fields, company is never disabled; in edit mode touching it opens a chooser
	 * instead of taking typed text.
	 */
	private MyEditText company = null;
	private MyEditText name = null;
	private MyEditText englishname = null;
	private RadioButton manButton = null;
	private RadioButton womanButton = null;
	private RadioGroup sexRadioGroup;
	private RadioButton radiobtn_birthday_yes;
	private RadioButton radiobtn_birthday_no;
	private ImageView headimg = null;
	private TextView topTextView = null;
	private Button birthday;// 生日
	private MyEditText dept;// 部门
	private MyEditText duty = null;
	private MyEditText mobilephone;// 个人电话
	private MyEditText telephone;// 固定电话
	private MyEditText email;// 电子邮件
	private MyEditText address;// 联系地址
	private EditText remark = null;
	private MyEditText areacode;

	/**
	 * date and fomatDate always get the same unpadded "year-month-day" text from DateTimePicker,
	 * and only date is written to the button.
	 */
	String date;
	String fomatDate;
	/**
	 * Request body for the latest network call, rebuilt by each request method and read by its
	 * worker thread.
	 */
	private String map;
	/**
	 * Filled by the fetch thread only when the server answers code "100", and read by reflushUI
	 * afterwards; it stays null if no fetch succeeds.
	 */
	private HashMap<String, String> clienteleInfo;

	/**
	 * Stays false until the first save click and gates the date picker, the company chooser, the
	 * back confirmation and submitting.
	 */
	private boolean isEdit = false;

	/**
	 * contactId comes from the "id" extra; customerId comes from the fetch reply or the chooser
	 * result; isedit set to "false" hides the save button.
	 */
	private String contactId = "";
	private String customerId = "";
	private String isedit = "";

	private GarratiaProgressDialog pbDialog;

	/**
	 * Message.what codes for myHandler, which also handles -3, -2, -1 and 505, mapped from server
	 * codes.
	 */
	public static final int GET_KNOWLEDGE_LIST = 1001;
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	public static final int UPDATE_KNOWLEDGE_LIST = 1002;
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a username no layout is set and no listeners are wired, so the screen stays
		// empty.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.clientelecontactinfo);

			// initView must run first because initData uses the views it looks up.
			initView();
			initData();

		}
	}

	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		topTextView.setSingleLine(true);
		goBack = (ImageView) findViewById(R.id.leftImage);
		save = (Button) findViewById(R.id.rightImage);
		headimg = (ImageView) findViewById(R.id.headImg);

		company = (MyEditText) findViewById(R.id.company);
		name = (MyEditText) findViewById(R.id.name);
		englishname = (MyEditText) findViewById(R.id.englishname);
		sexRadioGroup = (RadioGroup) findViewById(R.id.clientinfo_radiogroup_sex);
		manButton = (RadioButton) findViewById(R.id.clientinfo_radiobtn_man);
		womanButton = (RadioButton) findViewById(R.id.clientinfo_radiobtn_woman);
		radiobtn_birthday_yes = (RadioButton) findViewById(R.id.radiobtn_birthday_yes);
		radiobtn_birthday_no = (RadioButton) findViewById(R.id.radiobtn_birthday_no);
		dept = (MyEditText) findViewById(R.id.dept);
		areacode = (MyEditText) findViewById(R.id.areacode);
		telephone = (MyEditText) findViewById(R.id.telephone);
		mobilephone = (MyEditText) findViewById(R.id.mobilephone);
		email = (MyEditText) findViewById(R.id.email);
		address = (MyEditText) findViewById(R.id.address);

		duty = (MyEditText) findViewById(R.id.duty);
		remark = (EditText) findViewById(R.id.remark);

		birthday = (Button) findViewById(R.id.birthday);

		// The form starts read-only; birthday stays enabled but its listener only acts in edit
		// mode.
		englishname.setEnabled(false);
		manButton.setClickable(false);
		womanButton.setClickable(false);
		name.setEnabled(false);
		dept.setEnabled(false);
		areacode.setEnabled(false);
		telephone.setEnabled(false);
		mobilephone.setEnabled(false);
		email.setEnabled(false);
		address.setEnabled(false);

		duty.setEnabled(false);
		remark.setEnabled(false);
	}

	public void initData() {
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In edit mode leaving goes through GoBackDialog; otherwise the screen closes at
				// once.
				if (isEdit) {
					new GoBackDialog(ClienteleContactDetailActivity.this,
							ClienteleContactDetailActivity.this).showDialog();
				} else {
					finish();
				}
			}
		});

		// edit_selector marks the button as "edit" until the first click switches it to
		// save_selector.
		save.setBackgroundResource(R.xml.edit_selector);

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save.setBackgroundResource(R.xml.save_selector);

				englishname.setEnabled(true);
				name.setEnabled(true);
				dept.setEnabled(true);
				areacode.setEnabled(true);
				telephone.setEnabled(true);
				mobilephone.setEnabled(true);
				email.setEnabled(true);
				address.setEnabled(true);
				duty.setEnabled(true);
				remark.setEnabled(true);

				manButton.setClickable(true);
				womanButton.setClickable(true);

				// 第一次点击进入编辑状态，之后的点击才提交修改
				if (validateInputData() && isEdit) {
					updateClienteleContactInfoById(contactId);
				}

				// Set after the check, so the click that enters edit mode never submits.
				isEdit = true;
			}
		});

		birthday.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isEdit) {
					DateTimePicker(birthday);
				}
			}
		});

		headimg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		company.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN && isEdit) {
					Intent intent = new Intent(ClienteleContactDetailActivity.this,
							ClienteleChooseActivity.class);
					Bundle bundle = new Bundle();
					// The chooser's pick comes back through onActivityResult, launched here with
					// request code 0.
					bundle.putString("flag", "UpdateContact");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);

				}
				// Returning false lets the touch still reach the field.
				return false;
			}
		});

		// Without extras contactId stays "", no fetch happens, and clienteleInfo stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			contactId = bundle.getString("id");
			isedit = bundle.getString("isedit");
		}

		// Only the exact text "false" hides saving; null or any other value keeps the button.
		if (isedit != null && isedit.equals("false")) {
			save.setVisibility(View.INVISIBLE);
		}

		if (contactId != null && !"".equals(contactId)) {
			getClienteleContactById(contactId);
		}
		name.addTextChangedListener(TextWatcherUtil.mTextWatcher);
	}

	/**
	 * Created as a field, so it is built on the main thread and handleMessage runs there, while
	 * the worker threads only send to it.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) { // handle message

			switch (msg.what) {

			// Sent for server code "101": with no username the user is sent to LoginActivity,
			// otherwise a parameter-error toast is shown.
			case -3: {
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Sent for server code "106".
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data,
						Toast.LENGTH_SHORT).show();
				break;
			// Sent for server code "202": a session_tip dialog is shown, then LoginActivity is
			// started and this screen closes.
			case -1: {
				closeProgressDialog();
				MessageDialog dialog = new MessageDialog(
						ClienteleContactDetailActivity.this,
						ClienteleContactDetailActivity.this);
				dialog.showDialog(ClienteleContactDetailActivity.this
						.getResources().getString(R.string.session_tip), false);
				Intent intent = new Intent();
				intent.setClass(ClienteleContactDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}

			// Sent for server code "505": shows login_limitation, then goes to LoginActivity.
			case 505: {
				closeProgressDialog();

				MessageDialog dialog = new MessageDialog(
						ClienteleContactDetailActivity.this,
						ClienteleContactDetailActivity.this);
				dialog.showDialog(ClienteleContactDetailActivity.this
						.getResources().getString(R.string.login_limitation),
						false);

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}

			// Only sent after clienteleInfo and customerId were filled, so reflushUI can read
			// them.
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;

			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				MessageDialog dialog = new MessageDialog(
						ClienteleContactDetailActivity.this,
						ClienteleContactDetailActivity.this);
				dialog.showDialog(getResources().getString(R.string.failure),
						true);
				break;

			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;

			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;

			case UPDATE_KNOWLEDGE_SUCCESS: {
				closeProgressDialog();

				MessageDialog updateDialog = new MessageDialog(
						ClienteleContactDetailActivity.this,
						ClienteleContactDetailActivity.this);
				updateDialog.showDialog("修改联系人信息成功", false);

				Intent intent = new Intent();
				intent.setClass(ClienteleContactDetailActivity.this,
						ClienteleContactListActivity.class);
				// RESULT_OK tells the starting screen that the contact changed before this one
				// closes.
				ClienteleContactDetailActivity.this.setResult(RESULT_OK, intent);
				finish();
				break;
			}

			// The screen stays open and in edit mode, so the user can correct the data and press
			// save again.
			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();

				MessageDialog updateDialog = new MessageDialog(
						ClienteleContactDetailActivity.this,
						ClienteleContactDetailActivity.this);
				updateDialog.showDialog("修改联系人信息失败，请重试", false);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Posts username and id to GET_CONTACT_INFO_URL on a new thread and copies the reply's fields
	 * into clienteleInfo for reflushUI.
	 */
	public void getClienteleContactById(final String id) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());

		this.map = "";
		this.map = "username=" + Config.USERNAME;
		// The body reads like "username=U&id=7", without URL encoding here.
		this.map = map + "&id=" + id;

		Thread loginThread = new Thread(new Runnable() {

			public void run() {
				String messagestr = "";
				Message message = new Message();
				try {
					messagestr = NetUtil.HttpPost(Config.GET_CONTACT_INFO_URL,
							ClienteleContactDetailActivity.this.map,
							GET_KNOWLEDGE_SUCCESS);

					JSONObject jo = null;

					// An empty reply is treated as a failed fetch.
					if (!"".equals(messagestr)) {

						String code = "";

						// If parsing fails, code stays "" and the chain below ends in
						// GET_KNOWLEDGE_FAILED.
						try {
							jo = JsonUtils.getObject(messagestr);
							code = jo.getString("code");
						} catch (JSONException js) {
							System.out.println("" + js.getMessage());
						}

						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;

							// Any missing key throws JSONException, which the outer catch turns
							// into GET_KNOWLEDGE_FAILED, overwriting the success code set just
							// above; customerId may already hold the new value by then.
							customerId = jo.getString("customerid");

							clienteleInfo = new HashMap<String, String>();
							clienteleInfo.put("name", jo.getString("name"));
							clienteleInfo.put("englishname",
									jo.getString("englishname"));
							clienteleInfo.put("birthday",
									jo.getString("birthday"));
							clienteleInfo.put("sex", jo.getString("sex"));
							clienteleInfo.put("isBirthdayReminder",
									jo.getString("isBirthdayReminder"));
							// The server's "customername" is stored under "company", the key
							// reflushUI reads.
							clienteleInfo.put("company",
									jo.getString("customername"));

							clienteleInfo.put("dept", jo.getString("dept"));
							clienteleInfo.put("areacode",
									jo.getString("areacode"));
							clienteleInfo.put("telephone",
									jo.getString("telephone"));
							clienteleInfo.put("mobilephone",
									jo.getString("mobilephone"));
							clienteleInfo.put("email", jo.getString("email"));
							clienteleInfo.put("address",
									jo.getString("address"));

							clienteleInfo.put("duty", jo.getString("duty"));
							clienteleInfo
									.put("remark", jo.getString("remark"));

						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = GET_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				}
				// Every path reaches this send, so each fetch yields one handler message that
				// closes the progress dialog.
				myHandler.sendMessage(message);
			}
		});

		// 启动线程获取联系人资料
		loginThread.start();

	}

	/**
	 * Posts the edited form to GET_UPDATE_CONTACT_URL on a new thread; clienteleId is not read,
	 * and the JSON carries contactId instead.
	 */
	public void updateClienteleContactInfoById(final String clienteleId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());

		// The body is username=... followed by &data= and the URL-encoded JSON text from
		// getUpdateData.
		this.map = "";
		this.map = "username=" + Config.USERNAME;
		this.map = map + "&data=" + NetUtil.encode(getUpdateData());

		Thread loginThread = new Thread(new Runnable() {

			public void run() {
				String messagestr = "";
				Message message = new Message();
				try {
					messagestr = NetUtil.HttpPost(
							Config.GET_UPDATE_CONTACT_URL, map,
							UPDATE_KNOWLEDGE_SUCCESS);

					JSONObject jo = null;

					// Server codes map to the same handler cases as in the fetch, with
					// UPDATE_KNOWLEDGE_FAILED as the fallback.
					if (!"".equals(messagestr)) {

						String code = "";

						try {
							jo = JsonUtils.getObject(messagestr);
							code = jo.getString("code");
						} catch (JSONException js) {
							System.out.println("" + js.getMessage());
						}

						if ("100".equals(code)) {
							message.what = UPDATE_KNOWLEDGE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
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
				myHandler.sendMessage(message);
			}
		});

		// 启动线程更新联系人资料
		loginThread.start();

	}

	/**
	 * Builds the update JSON by hand; free-text values pass through escapeJson, while sex and
	 * isBirthdayReminder come from the radio buttons and need no escaping. Note the key is
	 * "customerId" here but "customerid" in the fetch reply.
	 */
	private String getUpdateData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + escapeJson(contactId) + "\",");
		sb.append("\"name\":\"" + escapeJson(name.getText()) + "\",");
		sb.append("\"englishname\":\"" + escapeJson(englishname.getText()) + "\",");
		sb.append("\"birthday\":\"" + escapeJson(birthday.getText()) + "\",");
		sb.append("\"sex\":\"" + sexResult() + "\",");
		sb.append("\"isBirthdayReminder\":\"" + getBirthday() + "\",");
		sb.append("\"customerId\":\"" + escapeJson(customerId) + "\",");
		sb.append("\"dept\":\"" + escapeJson(dept.getText()) + "\",");
		sb.append("\"duty\":\"" + escapeJson(duty.getText()) + "\",");
		sb.append("\"areacode\":\"" + escapeJson(areacode.getText()) + "\",");
		sb.append("\"telephone\":\"" + escapeJson(telephone.getText()) + "\",");
		sb.append("\"mobilephone\":\"" + escapeJson(mobilephone.getText()) + "\",");
		sb.append("\"email\":\"" + escapeJson(email.getText()) + "\",");
		sb.append("\"address\":\"" + escapeJson(address.getText()) + "\",");
		sb.append("\"remark\":\"" + escapeJson(remark.getText()) + "\"");
		sb.append("}");
		return sb.toString();

	}

	// 转义输入内容，避免破坏JSON结构
	private static String escapeJson(Object value) {
		// JSONObject.quote wraps and escapes the text; cutting the first and last character drops
		// the added quotes, so input a"b becomes a\"b, ready to place inside quotes.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Returns 0 for woman, and 1 for man or when neither button is checked.
	 */
	private int sexResult() {

		int i = 1;
		if (womanButton.isChecked()) {
			i = 0;
		} else if (manButton.isChecked()) {
			i = 1;
		}
		return i;
	}

	/**
	 * Returns "1" only when the "yes" button is checked, and "0" otherwise.
	 */
	private String getBirthday() {

		String i = "0";
		if (radiobtn_birthday_no.isChecked()) {
			i = "0";
		} else if (radiobtn_birthday_yes.isChecked()) {
			i = "1";
		}
		return i;
	}

	/**
	 * Copies clienteleInfo into the views after a successful fetch; it must not run before
	 * clienteleInfo is filled.
	 */
	private void reflushUI() {

		Bitmap bmpTemp;
		// The avatar file name joins username and contact id, e.g. user "u" and contact "7" give
		// "u_7.jpg"; the avatar_man resource id is passed along with it.
		bmpTemp = FileUtil.getIconBitmapFormSDCard(
				ClienteleContactDetailActivity.this,
				Config.LINKMAN_ICON_DOWNLOADPATH, Config.USERNAME + "_"
						+ contactId + ".jpg", R.drawable.avatar_man);
		headimg.setImageBitmap(bmpTemp);
		// Values other than "1" or "0", such as an empty one, leave both buttons unchanged.
		if ("1".equals(clienteleInfo.get("sex"))) {
			manButton.setChecked(true);
		} else if ("0".equals(clienteleInfo.get("sex"))) {
			womanButton.setChecked(true);
		}

		// A missing or empty value selects "no", 1 selects "yes", 0 selects "no", and any other
		// number leaves both buttons as they are.
		if (clienteleInfo.get("isBirthdayReminder") != null
				&& !clienteleInfo.get("isBirthdayReminder").equals("")) {
			if (Integer.parseInt(clienteleInfo.get("isBirthdayReminder")) == 1) {
				radiobtn_birthday_yes.setChecked(true);
			} else if (Integer.parseInt(clienteleInfo
					.get("isBirthdayReminder")) == 0) {
				radiobtn_birthday_no.setChecked(true);
			}
		} else {
			radiobtn_birthday_no.setChecked(true);
		}

		// The header shows the contact's name as well as the name field.
		topTextView.setText(clienteleInfo.get("name"));
		name.setText(clienteleInfo.get("name"));
		englishname.setText(clienteleInfo.get("englishname"));
		birthday.setText(clienteleInfo.get("birthday"));
		company.setText(clienteleInfo.get("company"));
		duty.setText(clienteleInfo.get("duty"));
		dept.setText(clienteleInfo.get("dept"));
		areacode.setText(clienteleInfo.get("areacode"));
		telephone.setText(clienteleInfo.get("telephone"));
		mobilephone.setText(clienteleInfo.get("mobilephone"));
		email.setText(clienteleInfo.get("email"));
		remark.setText(clienteleInfo.get("remark"));
		address.setText(clienteleInfo.get("address"));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; the company chooser is the only screen started for a
		// result here. customerId takes the returned value even when it is absent, while the
		// company text only changes when a name comes back.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			customerId = bundle.getString("customerId");
			String customerName = bundle.getString("customerName");
			if (customerName != null)
				company.setText(customerName);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows one toast; true only when all
	 * pass.
	 */
	private boolean validateInputData() {

		boolean isSuccess = false;
		String nameStr = name.getText().toString().trim();
		String comStr = company.getText().toString().trim();
		String areacodeStr = areacode.getText().toString().trim();
		String telStr = telephone.getText().toString().trim();
		String mobStr = mobilephone.getText().toString().trim();
		String emailStr = email.getText().toString().trim();

		if ("".equals(nameStr)) {
			Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
		} else if ("".equals(comStr)) {
			Toast.makeText(this, "请选择联系人公司", Toast.LENGTH_SHORT).show();
		} else if ("".equals(mobStr)) {
			Toast.makeText(this, "请输入联系人手机号码", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtils.IsInvalidMobileNo(mobStr)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (!"".equals(telStr)
				&& ValidateUtils.IsInvalidPhoneNo(areacodeStr + "-" + telStr)) {
			Toast.makeText(this, "请输入正确的固定电话", Toast.LENGTH_SHORT).show();
		} else if (!"".equals(emailStr) && ValidateUtils.IsInvalidEmail(emailStr)) {
			Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
		} else {
			isSuccess = true;
		}

		return isSuccess;
	}

	@Override
	public void onPause() {
		// Dismisses any open progress dialog when the screen leaves the foreground; a later reply
		// still reaches the handler, where closing again does nothing.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes at once, without GoBackDialog, even in edit mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Each call creates a new dialog and replaces the stored reference; it can be cancelled with
	 * back but not by touching outside.
	 */
	protected void showProgressDialog(String titleString, String message) {
		pbDialog = new GarratiaProgressDialog(ClienteleContactDetailActivity.this);

		pbDialog.setTitle(titleString);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The reference is cleared only if the dialog was still showing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Shows a date-only picker dialog that starts at today and, on confirm, writes the picked date
	 * to showTextView.
	 */
	public void DateTimePicker(TextView showTextView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);

		View textEntryView = inflater.inflate(R.layout.datatiem_dialog, null);

		final DatePicker datePicker = (DatePicker) textEntryView
				.findViewById(R.id.adddaysheet_datapick);
		final TimePicker timePicker = (TimePicker) textEntryView
				.findViewById(R.id.adddaysheet_timepick);

		// Only the date is picked; the time picker in the layout stays hidden.
		timePicker.setVisibility(View.GONE);
		Calendar c = Calendar.getInstance();
		int getYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added for display.
		int getMonth = c.get(Calendar.MONTH) + 1;
		int getDay = c.get(Calendar.DAY_OF_MONTH);

		// 获取到的当前日期
		date = getYear + "-" + getMonth + "-" + getDay;
		// 格式化之后的日期
		fomatDate = getYear + "-" + getMonth + "-" + getDay;

		// DatePicker also uses zero-based months, so the raw Calendar values are passed unchanged.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						int month = monthOfYear + 1;
						// E.g. month index 0 and day 5 give "year-1-5", with no zero padding.
						date = year + "-" + month + "-" + dayOfMonth;
						fomatDate = year + "-" + month + "-" + dayOfMonth;
					}
				});
		timePicker.setIs24HourView(true);

		builder.setTitle("时间选择:");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming without moving the picker writes today's date; cancelling leaves the
				// text unchanged.
				showTextView.setText(date);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
}
