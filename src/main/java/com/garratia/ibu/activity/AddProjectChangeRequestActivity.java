/*
 * Screen that files a request to move a project from its current owner to a target owner. Tapping
 * the project field opens a project picker and tapping the target field opens a partner picker;
 * onActivityResult copies the returned ids and names into fields and text boxes. Save checks that
 * all four boxes are filled, then getRequestData builds the JSON, and addProjectChangeRequest
 * posts it on a worker thread. The worker turns the server's code into a message.what value, and
 * myHandler handles it on the main thread by closing the progress dialog and showing a toast,
 * finishing, or returning to login.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProjectChangeRequestActivity extends BaseActivity {
	/*
	 * http请求分类动态值
	 */
	public static final int UPDATE_KNOWLEDGE_LIST = 1002;

	/** 添加成功 */
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	/** 添加失败 */
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;

	/** HTTP请求超时 */
	public static final int HTTP_TIMEOUT = 100104;
	/** 没有网络连接 */
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	/** 提交服务器的请求参数 */
	private String map;
	/** 进度条 */
	private GarratiaProgressDialog pbDialog;
	/** 返回按钮 */
	private ImageView goBack;
	/** 保存变更申请 */
	private ImageView save = null;
	/** topText */
	private TextView topTextView = null;

	/** 变更的项目 */
	private MyEditText proname;
	/** 源归属人 */
	private MyEditText source_Attribution;
	/** 目标归属人 */
	private MyEditText target_Attribution;
	/** 变更原因 */
	private MyEditText reason = null;
	/** 项目ID */
	private String Strprojectid;
	/** 源归属人ID */
	private String StrorginOwnerId;
	/** 源归属人姓名 */
	private String StrorginOwnerName;
	/** 目标归属人ID */
	private String Strownerid = "";

	/**
	 * These codes tell onActivityResult which picker a result came from: the project picker or the
	 * partner picker.
	 */
	private static final int REQUESTCODE1 = 0x0065;// 选择项目的请求code
	private static final int REQUESTCODE3 = 0x0067;// 选择合作伙伴责任人的请求code

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Config.USERNAME is null, no layout is set and initView and initData are skipped, so
		// every view field stays null.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.projectchangerequestnew);
			initView();
			initData();
		}
	}

	/** 初始化 */
	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		goBack = (ImageView) findViewById(R.id.leftImage);
		save = (ImageView) findViewById(R.id.rightImage);
		proname = (MyEditText) findViewById(R.id.proname);
		source_Attribution = (MyEditText) findViewById(R.id.source_Attribution);
		target_Attribution = (MyEditText) findViewById(R.id.target_Attribution);
		reason = (MyEditText) findViewById(R.id.changereason);
	}

	/** 数据处理 */
	public void initData() {
		topTextView.setText(R.string.addprojectchangerequest_activity_addprojectchange);
		// 返回按钮
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GoBackDialog(AddProjectChangeRequestActivity.this,
						AddProjectChangeRequestActivity.this).showDialog();
			}
		});
		// 保存更改
		save.setBackgroundResource(R.xml.save_selector);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInputData()) {
					addProjectChangeRequest();
				}
			}
		});
		// The source owner is not typed in. It is filled only from the project picker's result.
		source_Attribution.setEnabled(false);
		// 跳转选择项目页面
		proname.setInputType(InputType.TYPE_NULL);
		proname.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果是抬起
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(AddProjectChangeRequestActivity.this,
							ProjectChooseListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "AddChangeRequest");
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE1);
				}
				return false;
			}
		});
		// 目标合作伙伴指定责任人
		target_Attribution.setText(BaseApplication.getUserNameString());
		// The target defaults to the logged-in user. Strownerid and the target box stay paired
		// unless the partner picker returns a partner.
		Strownerid = BaseApplication.getUserIdString();
		target_Attribution.setInputType(InputType.TYPE_NULL);
		target_Attribution.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果是抬起
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(AddProjectChangeRequestActivity.this,
							PartnerChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "AddChangeRequest");
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE3);
				}
				return false;
			}
		});
	}

	/** 组装变更内容信息 */
	public String getRequestData() {
		// Builds the JSON by hand. The reason and the owner name go through MyTools.stringtoJson,
		// and the ids are inserted as they stand. A null id becomes the text null, e.g.
		// "projectid":"null".
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"projectid\":\"" + Strprojectid + "\",");
		sb.append("\"orginOwnerId\":\"" + StrorginOwnerId + "\",");
		// The ternary gives null when no name was returned, and string concatenation turns that
		// null into the text null.
		sb.append("\"orginOwnerName\":\""
				+ (StrorginOwnerName == null ? null : MyTools
						.stringtoJson(StrorginOwnerName)) + "\",");
		sb.append("\"ownerid\":\"" + Strownerid + "\",");
		sb.append("\"purpose\":\""
				+ MyTools.stringtoJson(reason.getText().toString().trim())
				+ "\"");
		sb.append("}");
		return sb.toString();
	}

	/** 提交变更申请 */
	public void addProjectChangeRequest() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// map is rebuilt on every submit, before the thread starts, and the worker thread only
		// reads it.
		map = "";
		map += "username=" + Config.USERNAME;
		// Only the JSON payload goes through NetUtil.encode. The username is appended as it
		// stands.
		map += "&data=" + NetUtil.encode(getRequestData());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// code starts empty, so a body that fails to parse falls through to
				// UPDATE_KNOWLEDGE_FAILED.
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.ADD_CHANGEREQUEST_URL,
							map, UPDATE_KNOWLEDGE_LIST);
					if (!("".equals(res))) {
						// 获取响应结果
						try {
							JSONObject jobject = JsonUtils.getObject(res);
							code = jobject.getString("code");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
						}
						// Server codes become handler cases. For example, "106" becomes -2, which
						// shows the no-data toast, and any unlisted code becomes
						// UPDATE_KNOWLEDGE_FAILED.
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
					System.out.println(e.getMessage() + "");
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					message.what = UPDATE_KNOWLEDGE_FAILED;
				}
				// Every path, including the exception paths, sends exactly one message, so the
				// handler always gets a chance to close the progress dialog.
				myHandler.sendMessage(message);
			}
		});
		thread.start();
	}

	/**
	 * 处理 选择项目列表 和 选择合作伙伴 返回的结果
	 * 
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择的项目及来源责任人结果
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE1) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Strprojectid = bundle.getString("projectid");
				String projectName = bundle.getString("projectname");
				// The id and name fields take whatever the bundle holds, null included. The text
				// boxes change only when the value is non-empty.
				StrorginOwnerName = bundle.getString("orginOwnerName");
				StrorginOwnerId = bundle.getString("orginOwnerId");
				// 项目
				if (projectName != null && !"".equals(projectName)) {
					proname.setText(projectName);
				}
				// 源责任人
				if (StrorginOwnerName != null && !"".equals(StrorginOwnerName)) {
					source_Attribution.setText(StrorginOwnerName);
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == REQUESTCODE3) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Strownerid = "";
				// The blank assignment above is overwritten at once. Strownerid ends up holding
				// the bundle's partnerid, which may be null.
				Strownerid = bundle.getString("partnerid");
				String partnername = bundle.getString("partnername");
				// 目标合作伙伴
				if (partnername != null && !"".equals(partnername)) {
					target_Attribution.setText(partnername);
				}
			}
		}
	}

	/**
	 * 保存验证
	 */
	private boolean validateInputData() {
		// The checks run in form order, so only the first empty box gets a toast. For example, an
		// empty project and an empty reason show only the project prompt.
		boolean ret = false;
		String pronameStr = proname.getText().toString().trim();
		String source_AttributionStr = source_Attribution.getText().toString()
				.trim();
		String target_AttributionStr = target_Attribution.getText().toString()
				.trim();
		String reasonStr = reason.getText().toString().trim();
		if ("".equals(pronameStr)) {
			Toast.makeText(this, "请选择要变更的项目", Toast.LENGTH_SHORT).show();
		} else if ("".equals(source_AttributionStr)) {
			Toast.makeText(this, "请选择源归属人", Toast.LENGTH_SHORT).show();
		} else if ("".equals(target_AttributionStr)) {
			Toast.makeText(this, "请选择目标归属人", Toast.LENGTH_SHORT).show();
		} else if ("".equals(reasonStr)) {
			Toast.makeText(this, "请填写变更原因", Toast.LENGTH_SHORT).show();
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * 处理由Thread发来的消息
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			// 505 comes from server code "505". The handler shows the limitation toast, opens
			// LoginActivity and closes this screen.
			case 505:// 另一处登陆
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -1:// 过期登录
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				intent.setClass(AddProjectChangeRequestActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -2:// 空列表
				closeProgressDialog();
				Toast.makeText(AddProjectChangeRequestActivity.this,
						R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			case -3:// 列表参数错误
				closeProgressDialog();
				// For -3, when no username is stored the user is sent to login. Otherwise only a
				// parameter-error toast appears and the form stays open for another try.
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case NETWORK_CONNECTION_FAILS:// 连接不上网络
				closeProgressDialog();
				Toast.makeText(AddProjectChangeRequestActivity.this,
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:// HTTP链接超时
				closeProgressDialog();
				Toast.makeText(AddProjectChangeRequestActivity.this,
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(AddProjectChangeRequestActivity.this,
						R.string.add_success, Toast.LENGTH_SHORT).show();
				AddProjectChangeRequestActivity.this.finish();
				break;
			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(AddProjectChangeRequestActivity.this,
						R.string.add_failure, Toast.LENGTH_SHORT).show();
				break;
			// The worker sends only the values handled above, so nothing it produces reaches this
			// case.
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		// Closing the dialog here means it does not outlive the paused screen. The worker keeps
		// running, and its later closeProgressDialog call does nothing because pbDialog is then
		// null.
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * 监听键盘上的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes at once, without the GoBackDialog confirmation that the
		// top-left button shows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示进度条
	 */
	protected void showProgressDialog(String title, String message) {
		// A fresh dialog is made on each submit, and pbDialog keeps it so that closeProgressDialog
		// can find it.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The back key can cancel the dialog, but touches outside it cannot.
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度提示
	 */
	protected void closeProgressDialog() {
		// Because of the null and isShowing checks, repeated calls do no harm. The -3 case, for
		// instance, calls this twice in a row.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
