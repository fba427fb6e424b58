/*
 * Shows employee plan-achievement figures as a chart in a WebView that loads a bundled HTML page
 * and exposes getData and getLabels to its scripts under a bridge name. A search key, taken from
 * the launching intent or returned by the search screen, is posted with Config.USERNAME on a
 * worker thread. The JSON reply is turned into EmployeeData and ChartData lists and packed into
 * the data and labels strings. A status code then goes to myHandler, which shows errors, redirects
 * to login, or reloads the page after data and labels are filled.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.garratia.ibu.model.BaseItem;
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

/**
 * 员工计划达成率
 *
 */
public class EmployeesFactAndPlanAmountComparisonActivity extends BaseActivity{

	private ImageView goBack;		// 返回按钮
	private ImageView chooseEmployee = null; // 选择按钮
	private TextView topTextView =null;
	private WebView web= null;
	private RelativeLayout weblayout = null;
	public static final int GET_KNOWLEDGE_LIST= 1001;
	public static final int GET_KNOWLEDGE_SUCCESS = 100101; // 成功
	public static final int GET_KNOWLEDGE_FAILED = 100102; // 返回数据异常
	public static final int NETWORK_CONNECTION_FAILS = 100103; // 数据链接异常
	public static final int HTTP_TIMEOUT = 100104; // 连接超时
	public static final int REQUESTCODE = 100; // 搜索
	/**
	 * Form-style body built on the UI thread in getDeptFactAndPlanAmounts and read by the worker
	 * thread it starts.
	 */
	private String request ="";//网络访问参数
	private WebSettings webSettings;

	private List<EmployeeData> employeeDatas =new ArrayList<EmployeeData>();
	private List<ChartData> charts = new ArrayList<ChartData>();

	private GarratiaProgressDialog pbDialog;
	/**
	 * Last query, sent back to the search screen so it can show the previous selection.
	 */
	private String searchresult="";
	/**
	 * Series colours, assigned by employee index modulo the array length: with ten entries, the
	 * eleventh employee (i = 10) reuses colors[0].
	 */
	String[] colors={"#3883bd", "#3F5C71","#a6bfd2", "#4572a7", "#80699b", "#4b7bb5","#4673a9", "#406b9d", "#39608e", "#32557d"};

	/**
	 * Packed chart values and month labels served to the page; both stay empty until a successful
	 * reply.
	 */
	private String data = "";
	private String labels = "";

	@Override
	@JavascriptInterface
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are only built when a user name is set, so without one the activity shows nothing.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.webview);
			initView();
			initData();
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		chooseEmployee = (ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		weblayout = (RelativeLayout) findViewById(R.id.weblayout);
		web = (WebView) findViewById(R.id.web);
		web.setBackgroundColor(0);
		webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Registers this activity as the bridge object the page's scripts use to reach getData and
		// getLabels.
		web.addJavascriptInterface(this,"EmployeeFactAndPlanAmountComparisonActivity");
		web.loadUrl("file:///android_asset/EmployeeFactAndPlanAmountComparison.html");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		topTextView.setText("员工计划达成率");
 		/**
 		 * 返回
 		 */
 		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DataStatisticsActivity.class);
				startActivity(intent);
				finish();
			}
 		});
 		/**
  		 * 选择
  		 */
		chooseEmployee.setBackgroundResource(R.xml.select);
		chooseEmployee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EmployeesFactAndPlanAmountComparisonActivity.this, EmployeesFactAndPlanAmountComparisonSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult",searchresult );
				bundle.putInt("interface",2);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUESTCODE);
			}
		});
	    // When started with a non-empty "searchresult" extra, the chart is fetched immediately
	    // instead of waiting for the search screen.
	    Bundle bundle2 = getIntent().getExtras();
		if (bundle2 != null) {
			searchresult="";
			searchresult = bundle2.getString("searchresult");
			if (searchresult.length() > 0) {
				getDeptFactAndPlanAmounts(searchresult);
			}
		}
	}

	/**
	 * 员工计划达成率
	 */
	public void getDeptFactAndPlanAmounts(String key) {
		// Each call opens a new dialog, which the handler closes whatever the outcome.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		request = "";
		request += "username="+Config.USERNAME;
		request += "&data=" +NetUtil.encode(key);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				String str = "";
				Message message = new Message();
				JSONObject result = null;
				try {
					// The request runs off the UI thread; every outcome becomes a message.what
					// value handled by myHandler.
					str = NetUtil.HttpPost(Config.GET_EMPLOYEE_DONE_URL, request, GET_KNOWLEDGE_LIST);
					if (!"".equals(str)) {
						result = null;
						try {
							result = JsonUtils.getObject(str);
							// A missing or unparsable code leaves code empty, so the reply falls
							// through to GET_KNOWLEDGE_FAILED.
							code = result.getString("code");//"code":"100"

						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							JSONArray employeeJSONArray = result.getJSONArray("employeeList");
							// Lists are rebuilt under the employeeDatas lock so a new reply
							// replaces the previous one.
							synchronized (employeeDatas) {
							employeeDatas.clear();
							for (int i = 0; i < employeeJSONArray.length(); i++) {
								JSONObject employeeObject = (JSONObject) employeeJSONArray.get(i);
								EmployeeData employeeData = new EmployeeData();
								employeeData.setEmployeeName(employeeObject.getString("employeeName"));
								JSONArray itemArray = employeeObject.getJSONArray("items");
								BaseItem baseItem = new BaseItem();
								double[] money = new double[itemArray.length()];
								String[] month = new String[itemArray.length()];
								for (int j = 0; j < itemArray.length(); j++) {
									JSONObject object = (JSONObject) itemArray.get(j);
									money[j] = object.getDouble("value");
									// Months become labels with the 月 suffix: a month of "3"
									// becomes "3月".
									month[j] = object.getString("month")+"月";
								}
								baseItem.setMoney(money);
								baseItem.setMonth(month);
								employeeData.setBaseItem(baseItem);
								employeeDatas.add(employeeData);
							}
							charts.clear();
							for (int i = 0; i < employeeDatas.size(); i++) {
								ChartData chart = new ChartData();
								chart.setName(employeeDatas.get(i).getEmployeeName());
								chart.setValues(employeeDatas.get(i).getBaseItem().getMoney());
								// Series i takes the employee's name, that employee's values array
								// and a colour from the palette.
								chart.setColor(colors[i % colors.length]);
								charts.add(chart);
							}
							data = ChartDataUtils.packageDoubleData(charts);
							// Axis labels come only from the first employee's months, so every
							// series is drawn against that month sequence.
							labels = ChartDataUtils.packageDataLabels(employeeDatas.get(0).getBaseItem().getMonth());
							}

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
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Created as a field, so it runs on the thread that constructs the activity, where view and
	 * dialog calls belong.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Code 202: shows the session tip and sends the user to login.
				case -1:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent intent01 = new Intent();
					intent01.setClass(EmployeesFactAndPlanAmountComparisonActivity.this,LoginActivity.class);
					startActivity(intent01);
					finish();
					break;
				// Code 106: hides the chart and shows the no-data background.
				case -2:
					closeProgressDialog();
					web.setVisibility(View.GONE);
					weblayout.setBackgroundResource(R.drawable.nodata);
					break;
				case -3:
					closeProgressDialog();
					// Code 101 leads to login only when the stored user name is null or blank;
					// otherwise a parameter-error toast is shown.
					if ((Config.USERNAME == null) || (Config.USERNAME.trim().equals(""))){
						closeProgressDialog();
						Intent intent03 = new Intent();
						intent03.setClass(getApplicationContext(),LoginActivity.class);
						startActivity(intent03);
						finish();
					} else {
						Toast.makeText(getApplication(),R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
					}
					break;
				// Code 505: shows the login-limitation tip and returns to login.
				case 505:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							R.string.login_limitation,
							Toast.LENGTH_SHORT).show();
					Intent intent06 = new Intent();
					intent06.setClass(getApplicationContext(),LoginActivity.class);
					startActivity(intent06);
					finish();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							R.string.http_timeout,
							Toast.LENGTH_SHORT).show();
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							R.string.http_nocon,
							Toast.LENGTH_SHORT).show();
					break;
				case GET_KNOWLEDGE_FAILED:
					closeProgressDialog();
					web.setVisibility(View.GONE);
					weblayout.setBackgroundResource(R.drawable.nodata);
					break;
				case GET_KNOWLEDGE_SUCCESS:
					closeProgressDialog();
			    	// data and labels were set before this message was sent, so the reloaded page
			    	// reads the new values.
			    	reflushUI();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 刷新视图
	 */
	public void reflushUI() {
		// Undoes the GONE and no-data background set after an earlier failure.
		web.setVisibility(View.VISIBLE);
    	weblayout.setBackgroundResource(R.drawable.background);
    	// Reloading the asset page reruns its scripts, which read the current data and labels
    	// through the bridge.
    	web.loadUrl("file:///android_asset/EmployeeFactAndPlanAmountComparison.html");

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// Only a successful return from the search screen with a non-empty query triggers a new
		// fetch; other request codes are ignored.
		if (resultCode == RESULT_OK) {
			bundle = data.getExtras();
			switch (requestCode) {
				case REQUESTCODE:
					if (bundle != null) {
						searchresult="";
						searchresult = bundle.getString("searchresult");
						if (searchresult.length() > 0) {
							getDeptFactAndPlanAmounts(searchresult);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Called from the page's scripts; returns the string built by
	 * ChartDataUtils.packageDoubleData, or "" before any successful load.
	 */
	@JavascriptInterface
	public String getData(){
		Log.i("data-->", data);
		return data;
	}
	/**
	 * Returns the month labels packed from the first employee, or "" before any successful load.
	 */
	@JavascriptInterface
	public String getLabels(){
		Log.i("labels-->", labels);
		return labels;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens DataStatisticsActivity and finishes this one, as the back image does;
		// returning true stops default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),DataStatisticsActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * Replaces any earlier pbDialog reference; tapping outside does not dismiss it, but the back
	 * key can.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	protected void closeProgressDialog() {
		// Clearing the reference after dismissing makes a second call do nothing.
		if ((pbDialog != null) && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
