/*
 * Screen for filing a deferral request on a project. The user picks a project in
 * ProjectChooseActivity, picks an end date in a date dialog, types a reason and saves. Saving runs
 * validateInputData, then addContinueRequest builds a form body from getRequestData and posts it
 * on a worker thread. That thread turns the server's code field into a message number and passes
 * it to myHandler, which on the UI thread closes the progress dialog and then shows a toast,
 * finishes, or opens LoginActivity. The date field is shared by initData and the picker dialog,
 * and map is written before the thread starts and read inside it.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建延期申请记录类
 */
public class AddContinueRequestActivity extends BaseActivity {
	/**
	 * Message numbers sent from the request thread to myHandler; the thread also uses -1, -2, -3
	 * and 505 for specific server codes.
	 */
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int UPDATE_KNOWLEDGE_LIST = 1002;
	/**
	 * Request code for the project chooser; onActivityResult reads a result only under this code.
	 */
	private static final int REQUESTCODE1 = 101;

	private TextView topTextView = null; // 标题
	private MyEditText proname;// 项目名称
	private MyEditText continuereason;// 延期原因
	private Button protectdate; // 保护期
	private Button dateto; // 结束日期
	/**
	 * Filled from the chooser result; it stays empty until a project is picked and is written into
	 * the request JSON as it is.
	 */
	private String projectid = "";// 续期项目ID
	String fomatDate;
	/**
	 * Date text in year-month-day form without zero padding; initData sets it to today, the picker
	 * dialog overwrites it, and the dialog's positive button copies it onto the end date button.
	 */
	String date;

	private GarratiaProgressDialog pbDialog;
	/**
	 * Form body for the add request, rebuilt on each save before the worker thread reads it.
	 */
	private String map;// 请求参数
	private ImageView goBack, save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 是否登录，若没登录则跳转之登录
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.continuerequestnew);
			initView();
			// initView must run first, because initData uses the views it looks up.
			initData();
		}
	}

	/**
	 * 注册界面UI
	 */
	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		goBack = (ImageView) findViewById(R.id.leftImage);
		save = (ImageView) findViewById(R.id.rightImage);
		proname = (MyEditText) findViewById(R.id.proname);
		protectdate = (Button) findViewById(R.id.protectdate);
		dateto = (Button) findViewById(R.id.dateto);
		continuereason = (MyEditText) findViewById(R.id.continuereason);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 设置标题
		topTextView.setText(R.string.addcontinuerequest_activity_addcontinue);
		// 返回
		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoBackDialog goBackDialog = new GoBackDialog(AddContinueRequestActivity.this,AddContinueRequestActivity.this);
				goBackDialog.showDialog();
			}
		});
		save.setBackgroundResource(R.xml.save_selector);
		// 保存
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInputData()) {
					// 提交对话框
					addContinueRequest(); // 保存对话框
				}
			}
		});

		// 添加时间选择器
		Calendar c = Calendar.getInstance();
		int getYear = c.get(Calendar.YEAR);
		// Calendar months are zero-based, so index 2 becomes 3 here; no zero padding is added to
		// month or day.
		int getMonth = c.get(Calendar.MONTH) + 1;
		int getDay = c.get(Calendar.DAY_OF_MONTH);
		date = getYear + "-" + getMonth + "-" + getDay;

		dateto.setText(date);
		dateto.setOnClickListener(relativeOnClickListener);
		// TYPE_NULL keeps the soft keyboard away, so the project name can only be set through the
		// chooser opened on touch.
		proname.setInputType(InputType.TYPE_NULL);
		proname.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift opens the chooser, so one tap starts one activity;
				// returning false lets the view still handle the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent cantinueintent = new Intent();
					cantinueintent.setClass(AddContinueRequestActivity.this,ProjectChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "AddContinueRequest");
					cantinueintent.putExtras(bundle);
					// The chosen project comes back through onActivityResult under REQUESTCODE1.
					startActivityForResult(cantinueintent, REQUESTCODE1);
				}
				return false;
			}
		});
	}

	/**
	 * 获取增加延期申请记录的信息
	 * 
	 */
	public String getRequestData() {
		// Builds the JSON by string concatenation; only the project name and reason go through
		// MyTools.stringtoJson, while the id and both dates are inserted as their raw text.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"projectid\":\"" + projectid + "\",");
		sb.append("\"projectname\":\"" + MyTools.stringtoJson(proname.getText().toString())+ "\",");
		sb.append("\"protectionPeriodDate\":\""+ protectdate.getText().toString() + "\",");
		sb.append("\"toDate\":\"" + dateto.getText().toString() + "\","); 
		sb.append("\"reason\":\"" + MyTools.stringtoJson(continuereason.getText().toString().trim()) + "\"");
		sb.append("}");
		return sb.toString();

	}

	/**
	 * 时间处理方法
	 */
	View.OnClickListener relativeOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DateTimePicker(dateto);
		}
	};

	public void DateTimePicker(final TextView showTextView) {
		int year, month, day;
		// The starting date is read from dateto, not from the showTextView argument.
		String datestr = dateto.getText().toString().trim();
		Calendar c = Calendar.getInstance();
		if (datestr != null && !datestr.equals("")) {
			// Parsing with yyyy-MM and formatting back turns a text like year-7-day into year-07,
			// so substring(5, 7) gets two month digits; the day part of the text is not used.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");

			try {
				datestr = df.format(df.parse(datestr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(5, 7));
			// The day is always today's day of month, not the day shown on the button.
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			// 获取系统当前的日期
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		}

		Builder builder = new AlertDialog.Builder(AddContinueRequestActivity.this);
		LayoutInflater inflater = LayoutInflater.from(AddContinueRequestActivity.this);
		View textEntryView = inflater.inflate(R.layout.datatiem_dialog, null);
		DatePicker DatePicker1 = (DatePicker) textEntryView.findViewById(R.id.adddaysheet_datapick);

		TimePicker TimePicker1 = (TimePicker) textEntryView.findViewById(R.id.adddaysheet_timepick);
		// Only a date is chosen; the time picker in the dialog layout is hidden.
		TimePicker1.setVisibility(View.GONE);
		date = year + "-" + month + "-" + day;
		// month is one-based here, so one is subtracted for DatePicker's zero-based month.
		DatePicker1.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker reports a zero-based month, so 0 becomes 1 before the text is built.
				monthOfYear = monthOfYear + 1;
				// date is shared with initData; confirming without touching the picker writes
				// the date the picker opened with.
				date = year + "-" + monthOfYear + "-" + dayOfMonth;
				fomatDate = year + "-" + monthOfYear + "-" + dayOfMonth;
			}
		});
		TimePicker1.setIs24HourView(true);

		builder.setTitle("时间选择:");
		builder.setView(textEntryView);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Writes the shared date field, which the change listener keeps current.
				showTextView.setText(date);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 点击“取消”后不做任何操作
			}
		});
		builder.create().show();
	}

	/**
	 * 请求服务器，增加延期申请信息
	 */
	public void addContinueRequest() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		// Reset so a second save does not append to the previous body.
		map = "";
		// The body is form style, username=...&data=..., with the JSON URL-encoded.
		map += "username=" + Config.USERNAME;
		map += "&data=" + NetUtil.encode(getRequestData());

		// The post runs off the UI thread; its result reaches the screen only as a Message to
		// myHandler, because views may be touched only from the UI thread.
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.ADD_CONTINUEREQUEST_URL, map, UPDATE_KNOWLEDGE_LIST);
					// An empty response counts as failure; a response whose code cannot be parsed
					// leaves code empty, which also ends in the failure branch.
					if (!"".equals(res)) {
						try {
							JSONObject json = JsonUtils.getObject(res);
							code = json.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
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
				// One message is sent per request on every path, so the progress dialog is always
				// handled.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 结果处理方法
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			// Every case closes the progress dialog opened in addContinueRequest before its toast
			// or navigation.
			switch (msg.what) {
			case UPDATE_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(AddContinueRequestActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(AddContinueRequestActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
				break;
			case -1: // 请重新登录(缓存无此人)
				closeProgressDialog();
				Toast.makeText(AddContinueRequestActivity.this.getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				intent.setClass(AddContinueRequestActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 505:// 登录受限，跳转到登录页面
				closeProgressDialog();
				Toast.makeText(AddContinueRequestActivity.this.getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent ia = new Intent();
				ia.setClass(AddContinueRequestActivity.this.getApplicationContext(),LoginActivity.class);
				startActivity(ia);
				finish();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(AddContinueRequestActivity.this, R.string.http_nocon,Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(AddContinueRequestActivity.this, R.string.http_timeout,Toast.LENGTH_SHORT).show();
				break;
			case -3: // 请重新登录(缓存无此人)
				closeProgressDialog();
				// With a non-empty user name this case only closes the dialog and stays on the
				// screen; otherwise it opens LoginActivity without a toast.
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {

				} else {
					closeProgressDialog();
					Intent widLoginIntent = new Intent();
					widLoginIntent.setClass(AddContinueRequestActivity.this .getApplicationContext(),
							LoginActivity.class);
					startActivity(widLoginIntent);
					finish();
				}
				break;
			case -2: // 暂无数据
				closeProgressDialog();
				Toast.makeText(AddContinueRequestActivity.this, R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 结果处理方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = null;
			// 从上个页面返回页面
			// requestCode传递值确定页面
			switch (requestCode) {
			case REQUESTCODE1:
				// data is read only when resultCode is RESULT_OK.
				bundle = data.getExtras();
				if (bundle != null) {
					// projectid takes whatever the bundle holds, while the name and protection
					// date replace the shown text only when non-empty.
					projectid = bundle.getString("projectid");
					String projectName = bundle.getString("projectname");
					if (null != projectName && !"".equals(projectName)) {
						proname.setText(projectName);
					}
					String protectionPeriodDate = bundle.getString("protectionPeriodDate");
					if (null != protectionPeriodDate
							&& !"".equals(protectionPeriodDate)) {
						protectdate.setText(protectionPeriodDate);
					}

				}
				break;

			}
		}
	}

	/**
	 * 数据合法性校验
	 * 
	 * @return 校验结果
	 */
	private boolean validateInputData() {
		boolean result = false;
		String proname1 = proname.getText().toString().trim();
		String protectdate1 = protectdate.getText().toString().trim();
		String to = dateto.getText().toString().trim();
		String reason = continuereason.getText().toString().trim();
		int dayDiff = -1;
		// Checks run in order and stop at the first failure: project name, then reason, then the
		// date comparison; the protection date is not checked for emptiness.
		if ("".equals(proname1)) {
			Toast.makeText(this,"请选择要续案的项目", Toast.LENGTH_SHORT).show();
		} else if ("".equals(reason)) {
			Toast.makeText(this,"请填写变更原因" , Toast.LENGTH_SHORT).show();
		} else {
			dayDiff = MyTools.dayCompare(protectdate1, to);
			// Only a negative result from MyTools.dayCompare passes; zero or any positive value
			// shows the toast and keeps result false.
			if (dayDiff > -1) {
				Toast.makeText(this,"延长期必须大于保护期" , Toast.LENGTH_SHORT).show();
			} else
				result = true;
		}
		return result;
	}

	/**
	 * 界面暂停时关闭等待对话框
	 */
	@Override
	public void onPause() {
		// Closing here keeps the dialog from outliving the visible screen; a later handler message
		// then finds pbDialog null and skips it.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键处理事件
			// Back finishes at once, without the GoBackDialog that the top-left image shows.
			this.finish();
			result = true; // 拦截事件
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 打开等待对话框
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(AddContinueRequestActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		// Outside touches do not dismiss the dialog but the back key can, and the request thread
		// keeps running if it does.
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭等待对话框
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			// Clearing the reference makes repeated calls harmless, and showProgressDialog creates
			// a fresh dialog each time.
			pbDialog = null;
		}
	}
}
