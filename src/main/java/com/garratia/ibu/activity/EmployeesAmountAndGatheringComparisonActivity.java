/*
 * Shows a chart comparing employees' sales or collection amounts inside a WebView page bundled
 * with the app. A search key arrives either in the starting intent or from the search screen's
 * result, and getEmployeesAmount posts it to the server on a worker thread. The worker turns the
 * reply into a Message for myHandler on the main thread. On success, reflushUI turns the employee
 * list into coloured chart entries, packs them into the data string and reloads the page. Page
 * script can read that string through getData, which is exposed under the name
 * EmployeesAmountComparisonActivity.
 */
package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ChartDataUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ChartData;
import com.garratia.ibu.model.EmployeeData;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeesAmountAndGatheringComparisonActivity extends BaseActivity {

	private ImageView goBack;
	private ImageView chooseEmployees = null;
	private TextView topTextView = null;
	private WebView web = null;
	private RelativeLayout weblayout = null;
	/**
	 * Chosen by the caller's bundle and only used to pick the title text; any value other than 1
	 * or 2 gives the general title.
	 */
	private int flag = 0; // 1：员工销售额对比 ， 2 员工回款对比

	private WebSettings webSettings;
	private GarratiaProgressDialog pbDialog;

	/**
	 * Built on the main thread just before the worker thread starts and read by that thread, so
	 * each search overwrites it.
	 */
	private String request = "";
	/**
	 * Last search key; it is handed back to the search screen so that screen can start from the
	 * current selection.
	 */
	private String searchresult = "";
	private List<EmployeeData> employeeAmounts = new ArrayList<EmployeeData>();
	private List<ChartData> charts = new ArrayList<ChartData>();
	/**
	 * Twenty colours assigned by position; with more employees they repeat, e.g. the 21st employee
	 * (i = 20) gets colors[0].
	 */
	String colors[] = { "#3883bd", "#3F5C71", "#a6bfd2", "#4572a7", "#80699b", "#4b7bb5", "#4673a9", "#406b9d",
			"#39608e", "#32557d", "#9d4a4a", "#5d7f97", "#97b3bc", "#a5aaaa", "#778088", "#6f83a5", "#ff0022",
			"#1f7e92", "#2b7f39", "#de9972" };
	/**
	 * Output of ChartDataUtils.packageData, returned to page script by getData; it stays empty
	 * until the first successful response.
	 */
	private String data = "";

	/**
	 * Request code for the search screen; the message codes below are switched on in myHandler,
	 * alongside the literals -3, -2, -1 and 505.
	 */
	public static final int REQUESTCODE = 100;
	public static final int GET_KNOWLEDGE_LIST = 1001;
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	/** Called when the activity is first created. */
	@SuppressLint("JavascriptInterface")
	@Override
	@JavascriptInterface
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is only built when a user name is set; otherwise the activity stays blank.
		if (Config.USERNAME != null) {
			// The no-title feature has to be requested before setContentView or the framework
			// rejects it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.webview);
			initView();
			initData();
		}
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		chooseEmployees = (ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		weblayout = (RelativeLayout) findViewById(R.id.weblayout);
		web = (WebView) findViewById(R.id.web);
		web.setBackgroundColor(0);
		webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		web.addJavascriptInterface(this, "EmployeesAmountComparisonActivity");
		// The first load happens while data is still empty; reflushUI loads the page again once
		// data is filled.
		web.loadUrl("file:///android_asset/EmployeesAmountComparison.html");
	}

	private void initData() {
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
				startActivity(intent);
				finish();
			}
		});
		chooseEmployees.setBackgroundResource(R.xml.select);
		chooseEmployees.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EmployeesAmountAndGatheringComparisonActivity.this,
						EmployeesAmountAndGatheringComparisonSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult", searchresult);
				// Extra read by the search screen together with the previous key.
				bundle.putInt("interface", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUESTCODE);
			}
		});
		// 接收事件
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			searchresult = "";
			searchresult = bundle.getString("searchresult");
			// A fetch starts only for a non-empty key; the flag and title below are set whether or
			// not a request was sent.
			if (searchresult.length() > 0) {
				getEmployeesAmount(searchresult);
			}
			flag = bundle.getInt("flag");
		}
		if (flag == 1) {
			topTextView.setText("员工销售额对比");
		} else if (flag == 2) {
			topTextView.setText("员工回款额对比");
		} else {
			topTextView.setText("员工销售对比");
		}
	}

	/**
	 * 获取员工对比数据
	 */
	public void getEmployeesAmount(final String key) {
		// The dialog opens before the thread starts, and every case in myHandler closes it.
		EmployeesAmountAndGatheringComparisonActivity.this.showProgressDialog(getResources()
				.getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		request = "";
		request += "username=" + Config.USERNAME;
		// The body is form-style text, username=<name>&data=<key, URL-encoded>. It is kept in a
		// field that the worker thread reads.
		request = request + "&data=" + NetUtil.encode(key);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_EMPLOYEE_COMPAR_URL, request, GET_KNOWLEDGE_LIST);
					// An empty reply counts as a failure without any parsing.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server codes map to message codes: "100" success, "101" to -3, "106" to
						// -2 (no data), "202" to -1, "505" to 505, anything else to
						// GET_KNOWLEDGE_FAILED.
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							// Each entry needs "employeeName" and "value"; a missing key throws
							// JSONException, which the final catch turns into
							// GET_KNOWLEDGE_FAILED.
							JSONArray ja = jo.getJSONArray("employeeList");
							// A new list is built for each response so repeated searches replace the
							// previous employees instead of adding to them.
							List<EmployeeData> list = new ArrayList<EmployeeData>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								EmployeeData employeeAmount = new EmployeeData();
								employeeAmount.setEmployeeName(joo.getString("employeeName"));
								employeeAmount.setMoney(joo.getDouble("value"));
								list.add(employeeAmount);
							}
							message.obj = list;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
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
				// myHandler was created with the activity on the main thread, so handleMessage
				// runs there. The list built on this worker thread is handed over in the message
				// and assigned to employeeAmounts on the main thread.
				EmployeesAmountAndGatheringComparisonActivity.this.myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Every case closes the progress dialog first. The no-data and failure cases hide the WebView
	 * behind the nodata background, and reflushUI makes it visible again.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_SUCCESS:
				EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
				employeeAmounts = (List<EmployeeData>) msg.obj;
				reflushUI();
				break;
			case -2:
				EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
				web.setVisibility(View.GONE);
				weblayout.setBackgroundResource(R.drawable.nodata);
				break;
			case -3:
				EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
				// With no stored user name the code goes to the login screen; otherwise it only
				// shows a parameter-error toast.
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case GET_KNOWLEDGE_FAILED:
				EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
				web.setVisibility(View.GONE);
				weblayout.setBackgroundResource(R.drawable.nodata);
				break;
			case NETWORK_CONNECTION_FAILS:
				EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// A session error (-1) and the login-limit code 505 both send the user to the login
			// screen and close this screen.
			case -1:
				EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent itt = new Intent();
				itt.setClass(EmployeesAmountAndGatheringComparisonActivity.this, LoginActivity.class);
				startActivity(itt);
				finish();
				break;
			case 505:
				EmployeesAmountAndGatheringComparisonActivity.this.closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Clearing charts first keeps entries from an earlier search out of the new chart. The page
	 * reload then lets its script fetch the new data string.
	 */
	public void reflushUI() {
		web.setVisibility(View.VISIBLE);
		weblayout.setBackgroundResource(R.drawable.background);
		charts.clear();
		for (int i = 0; i < employeeAmounts.size(); i++) {
			ChartData chart = new ChartData();
			chart.setName(employeeAmounts.get(i).getEmployeeName());
			chart.setValue(employeeAmounts.get(i).getMoney());
			// reuse the palette when there are more employees than colors
			chart.setColor(colors[i % colors.length]);
			charts.add(chart);
		}
		data = ChartDataUtils.packageData(charts);
		web.loadUrl("file:///android_asset/EmployeesAmountComparison.html");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE:
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					if (searchresult.length() > 0) {
						getEmployeesAmount(searchresult);
					}
					flag = bundle.getInt("flag");
					if (flag == 1) {
						topTextView.setText("员工销售额对比");
					} else if (flag == 2) {
						topTextView.setText("员工回款额对比");
					} else {
						topTextView.setText("员工销售对比");
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public String getData() {
		Log.i("data-->", data);
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and goes to DataStatisticsActivity, the same as the top-left
		// button; other keys keep their default handling.
		boolean i = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			i = true;
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
			startActivity(intent);
			finish();
		} else {
			i = super.onKeyDown(keyCode, event);
		}
		return i;
	}

	/**
	 * 显示进度条
	 * 
	 * @param title
	 * @param message
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call makes a new dialog and replaces the pbDialog reference, so closeProgressDialog
		// only closes the latest one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The dialog can be dismissed with the back key but not by touching outside it.
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgressDialog() {
		// The check makes repeat calls do nothing; the -3 case calls this twice, and the second
		// call finds pbDialog null.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
