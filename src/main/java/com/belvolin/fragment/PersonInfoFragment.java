/*
 * Shows and edits the signed-in user's profile and changes their password over HTTP POST.
 * getPersonInfo, updatePersonInfo and updatePass each build a form string in the shared map field
 * and post it on a new background thread. Each turns the JSON "code" reply into a Message.what
 * value and sends it to myHandler, which closes the progress dialog and then refreshes the views,
 * shows a toast or returns to the login screen. personMap holds the loaded profile, and its id and
 * deptId are echoed back in both updates, so the load must succeed before either update is sent.
 * The password dialog is an inner class that calls back into updatePass.
 */
package com.belvolin.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoFragment extends Fragment {
	private ImageView gohome;
	private ImageView updateinfo = null;
	private TextView topTextView = null;
	// 个人信息
	private TextView username;
	private EditText mobilephone;
	private EditText email = null;
	private TextView post;
	private TextView company = null;
	// 修改密码
	private Button updatepwd = null;
	private GarratiaProgressDialog pbDialog;
	// 更新密码界面
	private PersonInfoFragment.UpdatePasswordDialogs upd = null;
	// 接收后台发送过来的消息值
	public static final int GET_GOODS_DETAIL_SUCCESS = 100101;
	public static final int GET_GOODS_DETAIL_FAILED = 100102;
	
	/**
	 * All three requests share these: a socket timeout becomes HTTP_TIMEOUT and a refused
	 * connection becomes NETWORK_CONNECTION_FAILS, each caught before the general Exception
	 * handler.
	 */
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	// 修改密码成功返回值
	public static final int RESET_PASSWORD_SUCCESS = 100201;
	public static final int RESET_PASSWORD_FAILED = 100202;
	
	public static final int SET_PERSONINFO_SUCCESS = 100301;
	public static final int SET_PERSONINFO_FAILED = 100302;
	
	// 请求标识
	public static final int GET_GOODS_DETAIL = 1001;
	public static final int RESET_PASSWORD = 1002;
	public static final int SET_PERSONINFO = 1003;
	// 原始密码错误
	public static final int OLDPASS_ERROE = 1004;

	/**
	 * Replaced by a new map on a background thread whenever the profile load gets code "100"; read
	 * on the UI thread by reflushUI, getUpdatePersonInfo and updatePass.
	 */
	private HashMap<String, String> personMap = null;
	/**
	 * Form-encoded request body, rebuilt from scratch on the UI thread before each request and
	 * then read by the worker thread that posts it.
	 */
	private String map = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {
		}
	}
	
	/**
	 * initView must run before initData, because initData uses every view field that initView
	 * sets.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personinfo, container, false);
		initView(v);
		initData();
		return v;
	}

	public void initView(View v) {
		gohome = (ImageView) v.findViewById(R.id.leftImage);
		updateinfo = (ImageView) v.findViewById(R.id.rightImage);
		topTextView = (TextView) v.findViewById(R.id.toptext);
		username = (TextView) v.findViewById(R.id.username);
		mobilephone = (EditText) v.findViewById(R.id.mobilephone);
		email = (EditText) v.findViewById(R.id.email);
		post = (TextView) v.findViewById(R.id.post);
		company = (TextView) v.findViewById(R.id.company);
		updatepwd = (Button) v.findViewById(R.id.updatepersonpwd);
	}

	/**
	 * The save button sends only after validateInputData passes, and the password button builds a
	 * fresh dialog on each click.
	 */
	public void initData() {
		// 设置标题
		topTextView.setText(R.string.personinfo_activity_personinfotextone);
		// 设置左侧按钮，切换主界面菜单
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu toggles only when the host is IBUMainActivity; under any other host the
				// click does nothing.
				if(getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}
				
			}
		});
		updateinfo.setBackgroundResource(R.xml.ok_selector);
		// 设置保存按钮
		updateinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateInputData()) {
					updatePersonInfo();
				}
				
			}
		});
		updatepwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upd = new UpdatePasswordDialogs(getActivity());
				upd.setDisplay();
			}
		});
		// The progress dialog opened by this load is closed by myHandler when the result message
		// arrives, since every handled case closes it.
		getPersonInfo();
	}

	// 获取个人信息数据
	public void getPersonInfo() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// The body holds only the user name; it is finished before the thread starts, so the
		// worker reads the complete string.
		map = "";
		map += "username=" + Config.USERNAME;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = "", code = "";
				JSONObject jo = null;
				Message message = new Message();
				try {
					response = NetUtil.HttpPost(Config.GET_PERSONINFO_URL, map, PersonInfoFragment.GET_GOODS_DETAIL);
					// An empty body, a reply that fails to parse (code stays ""), and any unlisted
					// code all give GET_GOODS_DETAIL_FAILED. Codes 101, 106, 202 and 505 map to
					// -3, -2, -1 and 505, which myHandler handles the same way for all three
					// requests.
					if (!"".equals(response)) {
						jo = null;
						try {
							jo = JsonUtils.getObject(response);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_GOODS_DETAIL_SUCCESS;
							// A missing field makes getString throw JSONException, which the outer
							// catch turns into GET_GOODS_DETAIL_FAILED after personMap has already
							// been replaced by this partial map.
							personMap = new HashMap<String, String>();
							personMap.put("personId", jo.getString("id"));
							personMap.put("username", jo.getString("username"));
							personMap.put("phone", jo.getString("phone"));
							personMap.put("email", jo.getString("email"));
							personMap.put("dept", jo.getString("dept"));
							personMap.put("company", jo.getString("company"));
							personMap.put("deptId", jo.getString("deptId"));
						} else if("101".equals(code)) {
							message.what = -3;
						} else if("106".equals(code)) {
							message.what = -2;
						} else if("202".equals(code)) {
							message.what = -1;
						}else if("505".equals(code)) {
							message.what = 505;
						}
						else {
							message.what = GET_GOODS_DETAIL_FAILED;
						}
					} else {
						message.what = GET_GOODS_DETAIL_FAILED;
					}

				} catch (SocketTimeoutException e3) {
					System.out.println("" + e3.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_GOODS_DETAIL_FAILED;
				}
				// Sent from the background thread; myHandler runs handleMessage on the thread
				// whose Looper it was bound to when the fragment was built, so the views are only
				// touched there.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	// 修改个人信息
	public void updatePersonInfo() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		// The data parameter is the URL-encoded JSON from getUpdatePersonInfo, built here on the
		// UI thread because it reads the EditText fields.
		map += "username=" + Config.USERNAME;
		map += "&data=" + NetUtil.encode(getUpdatePersonInfo());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = "", code = "";
				JSONObject jo = null;
				Message message = new Message();
				try {
					response = NetUtil.HttpPost(Config.UPDATE_PERSONINFO_URL, map, PersonInfoFragment.SET_PERSONINFO);
					// Code "100" is success. Any other unlisted code, and an empty body, gives
					// SET_PERSONINFO_FAILED.
					if (!"".equals(response)) {
						jo = null;
						try {
							jo = JsonUtils.getObject(response);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = SET_PERSONINFO_SUCCESS;
						}else if("101".equals(code)) {
							message.what = -3;
						} else if("106".equals(code)) {
							message.what = -2;
						} else if("202".equals(code)) {
							message.what = -1;
						}else if("505".equals(code)) {
							message.what = 505;
						}
						else {
							message.what = SET_PERSONINFO_FAILED;
						}
					} else {
						message.what = SET_PERSONINFO_FAILED;
					}

				} catch (SocketTimeoutException e3) {
					System.out.println("" + e3.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = SET_PERSONINFO_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	public String getUpdatePersonInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + personMap.get("personId") + "\",");
		sb.append("\"phone\":\"" + mobilephone.getText().toString().trim() + "\",");
		sb.append("\"email\":\"" + email.getText().toString().trim() + "\",");
		sb.append("\"deptId\":\"" + personMap.get("deptId") + "\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Checks run in order and stop at the first failure, so at most one toast shows: empty phone,
	 * empty email, phone format, then email format via ValidateUtils. Returns true only when all
	 * four pass.
	 */
	private boolean validateInputData() {
		boolean flag = true;
		String phoneStr = mobilephone.getText().toString().trim();
		String emailStr = email.getText().toString().trim();
		if("".equals(phoneStr)) {
			Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if("".equals(emailStr)) {
			Toast.makeText(getActivity(), "请输入邮箱地址", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if(!ValidateUtils.IsValidMobileNoNew(phoneStr)) {
			Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if(!ValidateUtils.IsValidEmailNew(emailStr)) {
			Toast.makeText(getActivity(), "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		
		return flag;
	}

	// 更新密码
	public void updatePass(final String oldpwd, final String newpwd) {
		// Apart from the body and URL, the reply handling matches updatePersonInfo, with the extra
		// code "105" mapped to OLDPASS_ERROE.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map += "username=" + Config.USERNAME;
		String data = "{";
		// The id comes from personMap, so the profile must have loaded before a password change is
		// sent. The passwords are escaped with JSONObject.quote and the data value URL-encoded.
		data += "\"id\":\"" + personMap.get("personId") + "\",";
		// For an old password ab"c, quote gives "ab\"c", so the built JSON stays valid before it
		// is encoded.
		data += "\"employeepassword\":" + JSONObject.quote(oldpwd) + ",";
		data += "\"newpassword\":" + JSONObject.quote(newpwd);
		data += "}";
		map += "&data=" + NetUtil.encode(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String response = NetUtil.HttpPost(Config.SET_PERSONPASSWORD_URL, map,
							PersonInfoFragment.RESET_PASSWORD);
					if (!"".equals(response)) {
						try {
							JSONObject jo = JsonUtils.getObject(response);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = RESET_PASSWORD_SUCCESS;
						}  else if("101".equals(code)) {
							message.what = -3;
						} else if("105".equals(code)) {// 原始密码错误
							message.what = OLDPASS_ERROE;
						} else if("106".equals(code)) {
							message.what = -2;
						} else if("202".equals(code)) {
							message.what = -1;
						}else if("505".equals(code)) {
							message.what = 505;
						}
						else {
							message.what = RESET_PASSWORD_FAILED;
						}
					} else {
						message.what = RESET_PASSWORD_FAILED;
					}

				} catch (SocketTimeoutException e3) {
					System.out.println("" + e3.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = RESET_PASSWORD_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	// 刷新UI
	public void reflushUI() {
		// Called only from myHandler after a successful load, so personMap is filled; id and
		// deptId stay in the map for the update requests instead of being shown.
		username.setText(personMap.get("username"));
		mobilephone.setText(personMap.get("phone"));
		email.setText(personMap.get("email"));
		post.setText(personMap.get("dept"));
		company.setText(personMap.get("company"));
	}

	// UI、数据处理
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GOODS_DETAIL_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_GOODS_DETAIL_FAILED:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.get_listfailure, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;

			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case RESET_PASSWORD_SUCCESS:
				closeProgressDialog();
				Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
				// On success the password dialog is closed if it is still showing; on failure it
				// stays open so the user can try again.
				if(upd.isShowing()) {
					upd.cancel();
				}
				break;
			case RESET_PASSWORD_FAILED:
				closeProgressDialog();
				Toast.makeText(getActivity(), "密码修改失败", Toast.LENGTH_SHORT).show();
				break;
			case OLDPASS_ERROE:
				closeProgressDialog();
				Toast.makeText(getActivity(), "原始密码错误", Toast.LENGTH_SHORT).show();
				break;
			case SET_PERSONINFO_SUCCESS:
				closeProgressDialog();
				Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
				break;
			case SET_PERSONINFO_FAILED:
				closeProgressDialog();
				Toast.makeText(getActivity(), "修改失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			// Server code "101". With a non-empty Config.USERNAME it is shown as a parameter
			// error; with none the user is sent to LoginActivity and the host activity is
			// finished.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME != null && !Config.USERNAME.equals("")) {
					Toast.makeText(getActivity(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					// 未登录，返回登录界面
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), LoginActivity.class);
					startActivity(intent2);
					getActivity().finish();
				}
				break;
				
			case -2:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			// Server code "202" shows the session tip and, like 505 below, replaces the host
			// activity with LoginActivity.
			case -1:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent4 = new Intent();
				intent4.setClass(getActivity(), LoginActivity.class);
				startActivity(intent4);
				getActivity().finish();
				break;
			}
		}
	};

	// 修改密码选项框
	class UpdatePasswordDialogs extends Dialog {
		private Window window = null;
		// 更新
		private Button  update;
		// 原始密码
		private EditText oldpwd;
		// 新密码
		private EditText newpwd;
		// 确认密码
		private EditText affirmpwd = null;
		// 取消
		private Button cancel = null;

		public UpdatePasswordDialogs(Context context) {
			super(context);
		}

		/**
		 * Call once, right after construction: requestWindowFeature only takes effect before
		 * setContentView, and the fields can be found only after the layout is set. The method
		 * ends by sizing and showing the dialog.
		 */
		public void setDisplay() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_updatepassword_dialog);
			// 获得原始密码
			oldpwd = (EditText) findViewById(R.id.oldpwd);
			// 获得新密码
			newpwd = (EditText) findViewById(R.id.newpwd);
			// 获得确认密码
			affirmpwd = (EditText) findViewById(R.id.affirmpwd);
			update = (Button) findViewById(R.id.update);
			cancel = (Button) findViewById(R.id.cancel);

			// 修改密码
			update.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// Only the release of a touch submits. Checks stop at the first empty field or
					// mismatch, so updatePass runs only with all three filled and the new password
					// equal to the confirmation; the dialog stays open while the request runs.
					case MotionEvent.ACTION_UP:
						String oldpwdStr = oldpwd.getText().toString().trim();
						String newpwdStr = newpwd.getText().toString().trim();
						String affirmpwdStr = affirmpwd.getText().toString().trim();
						// 判断条件不能为空
						if("".equals(oldpwdStr)) {
							Toast.makeText(getActivity(), "请输入原始密码", Toast.LENGTH_SHORT).show();
						} else if("".equals(newpwdStr)) {
							Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
						} else if("".equals(affirmpwdStr)) {
							Toast.makeText(getActivity(), "请输入确认密码", Toast.LENGTH_SHORT).show();
						} else if(!newpwdStr.equals(affirmpwdStr)) {
							Toast.makeText(getActivity(), "确认密码必须与新密码保持一致", Toast.LENGTH_SHORT).show();
						} else {
							updatePass(oldpwdStr, newpwdStr);
						}
						break;
					}
					// Returning false leaves the event unconsumed, so the button's own
					// pressed-state handling still runs.
					return false;
				}
			});

			// 取消
			cancel.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// This runs on every touch event, so the first down event already closes the
					// dialog.
					cancel();
					return false;
				}
			});
			setProperty();
			this.show();

		}

		//选项框属性
		public void setProperty() {
			// The dialog spans the full screen width and is bottom-aligned. On a 1920-pixel-high
			// screen the height is 1920 / 3 + 70 = 710 and y is (1920 - 710) / 2 = 605, which with
			// BOTTOM gravity is the offset up from the bottom edge.
			window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// 窗口位置
			wl.x = 0;
			// 窗口对齐方式
			wl.gravity = Gravity.BOTTOM;
			// 窗口宽度
			wl.width = getDisplayWidth();
			// 窗口高度
			wl.height = getDisplayHeight() / 3 + 70;
			// 窗口相对屏幕的y
			wl.y = (getDisplayHeight() - wl.height) / 2;
			window.setAttributes(wl);

		}
	}
	
	@Override
	public void onPause() {
		// Closing here keeps the progress dialog from outliving the visible fragment; a result
		// that arrives later reaches closeProgressDialog with a null pbDialog, which its null
		// check allows.
		closeProgressDialog();
		super.onPause();
	}
	
	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and keeps only the latest in pbDialog. Touching outside
		// does not dismiss it, but Back can cancel it.
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// Does nothing when no dialog exists or it is no longer showing; in that second case
		// pbDialog keeps its old reference.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	/**
	 * 获得屏幕高度
	 * @return
	 */
	public int getDisplayHeight() {
		// Reads the default display's metrics through the host activity, so the fragment must be
		// attached; the value is also logged at error level. getDisplayWidth below works the same
		// way.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e("--getDisplayHeight--", "" + dm.heightPixels);
		return dm.heightPixels;
	}
	/**
	 * 获得屏幕宽度
	 * @return
	 */
	public int getDisplayWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e("--getDisplayWidth--", "" + dm.widthPixels);
		return dm.widthPixels;
	}
}
