/*
 * Shows a chart comparing each department's monthly figures on a WebView page loaded from the
 * app's assets. A query string can arrive in the launch extras or come back from the search
 * screen. getDeptsAmount posts it to the server on a worker thread, parses the department list and
 * sends one Message to myHandler. On the main thread the handler either stores the list and calls
 * reflushUI, or shows a toast, shows the no-data background, or goes to login. reflushUI turns the
 * list into the data and labels strings and reloads the page, whose script reads them back through
 * getData and getLabels.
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
import com.garratia.ibu.model.DeptData;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptsAmountAndGatheringComparisonActivity extends BaseActivity {
	private ImageView goBack = null;
	private ImageView chooseDepts = null;
	private TextView topTextView = null;
	private WebView web = null;
	private RelativeLayout weblayout = null;
	/**
	 * Holds the last query. It is passed to the search screen whenever that screen opens, and it
	 * is what getDeptsAmount posts.
	 */
	private String searchresult = "";
	private String request = "";
	/**
	 * Only changes the title text: 1 and 2 pick their own titles, and any other value, including
	 * the default 0, picks the general one.
	 */
	private int flag = 0;// 用于判断是销售额、回款额还是销售
	private List<DeptData> deptAmounts = new ArrayList<DeptData>();// 对比的数据源
	private List<ChartData> charts = new ArrayList<ChartData>();// 柱状图使用的数据源
	String[] colors = { "#3883bd", "#3F5C71", "#a6bfd2", "#4572a7", "#80699b",
			"#4b7bb5", "#4673a9", "#406b9d", "#39608e", "#32557d" };
	/**
	 * Filled by reflushUI and handed to the page unchanged. Both stay "" until the first
	 * successful load, so the page loaded in initView reads empty strings.
	 */
	private String data = "";
	private String labels = "";
	private WebSettings webSettings;

	/* 网络连接常量 */
	public static final int GET_KNOWLEDGE_LIST = 1001;
	/**
	 * These codes are local values for message.what. The handler also uses -1, -2, -3 and 505,
	 * mapped from the server codes 202, 106, 101 and 505.
	 */
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103; // 网络连接错误
	public static final int HTTP_TIMEOUT = 100104; // 网络连接超时
	private GarratiaProgressDialog pbDialog;

	public static final int REQUESTCODE = 100;// 跳转到部门对比查询页面的标识

	@JavascriptInterface
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Config.USERNAME is null, no layout, views or listeners are set up, so the activity
		// stays blank.
		if (Config.USERNAME != null) {
			// 无标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.webview);
			initView();
			initData();
		}
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		// 返回dataactivity页面
		goBack = (ImageView) findViewById(R.id.leftImage);
		// 部门下拉框所在图片
		chooseDepts = (ImageView) findViewById(R.id.rightImage);
		// 顶部文字
		topTextView = (TextView) findViewById(R.id.toptext);
		weblayout = (RelativeLayout) findViewById(R.id.weblayout);
		// 魔图
		web = (WebView) findViewById(R.id.web);
		// Made transparent so weblayout's background shows through; the no-data and success paths
		// switch that background.
		web.setBackgroundColor(0);// 设置魔图背景为透明
		// JavaScript is enabled and this activity is registered under the name
		// DeptsAmountComparisonActivity, which is how the page calls getData and getLabels. The
		// first load happens before any data exists.
		webSettings = web.getSettings();
		// 对JAVASCRIPT的支持
		webSettings.setJavaScriptEnabled(true);
		// 设置缩放工具
		webSettings.setBuiltInZoomControls(true);
		// 为JAVASCRIPT 定义java对象名称
		web.addJavascriptInterface(this, "DeptsAmountComparisonActivity");
		// 加载魔图
		web.loadUrl("file:///android_asset/DeptsAmountComparison.html");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 找到相应的activity
				intent.setClass(getApplicationContext(),
						DataStatisticsActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 选择部门
		chooseDepts.setBackgroundResource(R.xml.select);
		chooseDepts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到部门销售额对比查询页面
				Intent intent = new Intent();
				intent.setClass(DeptsAmountAndGatheringComparisonActivity.this,
						DeptsAmountAndGatheringComparisonSearchActivity.class);
				Bundle mybudle = new Bundle();
				// 传递参数
				mybudle.putString("searchresult", searchresult);
				// The search screen gets the current query and the fixed value 2 under
				// "interface". Its answer returns through onActivityResult with REQUESTCODE.
				mybudle.putInt("interface", 2);
				intent.putExtras(mybudle);
				startActivityForResult(intent, REQUESTCODE);

			}
		});
		// The request starts before flag is read. Because the call is asynchronous, the title is
		// already set before any result arrives.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchresult = "";
			searchresult = bundle.getString("searchresult");
			// 请求数据
			if (searchresult.length() > 0) {
				getDeptsAmount(searchresult);
			}
			// getInt returns 0 when "flag" is absent, which selects the general title.
			flag = bundle.getInt("flag");// 判断是销售额(1)、回款额(2)还是销售（其它）
		}
		if (flag == 1) {
			topTextView.setText("部门销售额对比");
		} else if (flag == 2) {
			topTextView.setText("部门回款额对比");
		} else {
			topTextView.setText("部门销售对比");
		}
	}

	/*
	 * Handle 界面按钮处理 http请求
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_SUCCESS:
				// 获取数据成功
				closeProgressDialog();
				// The worker puts a List<DeptData> in obj only together with
				// GET_KNOWLEDGE_SUCCESS, so this cast matches what it sends.
				deptAmounts = (List<DeptData>) msg.obj;
				reflushUI();
				break;
			case GET_KNOWLEDGE_FAILED:
				// 获取数据失败
				closeProgressDialog();
				web.setVisibility(View.GONE);
				weblayout.setBackgroundResource(R.drawable.nodata);
				break;
			case NETWORK_CONNECTION_FAILS:
				// 网络连接错误
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				// 网络连接超时
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			// -1 and 505 both close the dialog, show a toast, open LoginActivity and finish this
			// screen.
			case -1:
				// session过期
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				// 跳转到登陆页面
				Intent intent = new Intent();
				intent.setClass(DeptsAmountAndGatheringComparisonActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 505:
				// 手机端登录权限 限制（前台并发）
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				// 跳转到登陆页面
				Intent intent3 = new Intent();
				intent3.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
				break;
			case -2:
				// 没有查询到数据
				closeProgressDialog();
				web.setVisibility(View.GONE);
				weblayout.setBackgroundResource(R.drawable.nodata);
				break;
			// A parameter error only shows a toast while a username is set. With no username the
			// user is sent to login instead.
			case -3:
				closeProgressDialog();
				// 查询参数错误
				if (Config.USERNAME != null
						&& !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent logIntent = new Intent();
					logIntent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(logIntent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取部门对比数据
	 * 
	 * @param data
	 *            查询条件
	 */
	public void getDeptsAmount(String data) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// The request is rebuilt on every call, and the worker thread reads its own copy of it.
		request = "";
		// Only the query goes through NetUtil.encode; the username is appended as is, giving
		// "username=<name>&data=<encoded query>".
		request += "username=" + Config.USERNAME;
		request += "&data=" + NetUtil.encode(data);
		final String req = request;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				JSONObject jo = null;
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_DEPTMENTCOMPAR_URL, req,
							GET_KNOWLEDGE_LIST);
					// An empty response skips parsing and counts as a failed query.
					if (!("".equals(res))) {
						try {
							jo = JsonUtils.getObject(res);
							// When parsing fails, code stays "", so none of the known codes match
							// and the final else reports GET_KNOWLEDGE_FAILED.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							JSONArray ja = jo.getJSONArray("departmentList");
							// 设置部门对应的数据实体类
							List<DeptData> list = new ArrayList<DeptData>();
							// The list is attached before it is filled. If any item later throws,
							// the outer catch changes what to GET_KNOWLEDGE_FAILED, so the handler
							// ignores the partial list.
							message.obj = list;
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								DeptData daog = new DeptData();
								daog.setDeptName(joo.getString("deptmentName"));
								JSONArray jaa = joo.getJSONArray("items");
								BaseItem deptItem = new BaseItem();// 借助BaseItem实体类传递每月的数据
								// 每月的数据
								double[] money = new double[jaa.length()];
								String[] month = new String[jaa.length()];
								for (int j = 0; j < jaa.length(); j++) {
									JSONObject jooo = (JSONObject) jaa.get(j);
									money[j] = jooo.getDouble("value");
									// A month of "3" becomes the label "3月".
									month[j] = jooo.getString("month") + "月";
								}
								deptItem.setMoney(money);
								deptItem.setMonth(month);
								daog.setDeptItem(deptItem);
								list.add(daog);
							}
						} else if ("101".equals(code)) {
							// 参数错误
							message.what = -3;
						} else if ("106".equals(code)) {
							// 没有数据
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							// 前台并发登录
							message.what = 505;
						} else {
							message.what = GET_KNOWLEDGE_FAILED;// 查询失败
						}
					} else {
						message.what = GET_KNOWLEDGE_FAILED;// 查询失败
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					// The two specific catches must come before the general Exception catch; Java
					// would reject them if placed after it.
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;// 查询失败
				}
				// Exactly one message goes out per request. The parsed list travels in the message
				// and replaces deptAmounts on the main thread before reflushUI reads it.
				myHandler.sendMessage(message);
			}
		});
		thread.start();

	}

	/**
	 * 读取对应的数据，调用显示魔图方法，展示图表
	 */
	public void reflushUI() {
		Log.e("--------", "reflush");
		web.setVisibility(View.VISIBLE);
		weblayout.setBackgroundResource(R.drawable.background);
		// 页面显示魔图方法
		charts.clear();
		for (int i = 0; i < deptAmounts.size(); i++) {
			ChartData chart = new ChartData();
			chart.setName(deptAmounts.get(i).getDeptName());// 设置图表的名称
			chart.setValues(deptAmounts.get(i).getDeptItem().getMoney());// 设置每个月的数据
			// Each department takes the color at its own index, wrapping around after the ten
			// entries in colors.
			chart.setColor(colors[i % colors.length]);// 设置每个图表的颜色
			charts.add(chart);
		}
		// 调用packageDoubleData
		data = ChartDataUtils.packageDoubleData(charts);
		// 调用packageDataLabels
		labels = ChartDataUtils
				.packageDataLabels(deptAmounts.get(0).getDeptItem().getMonth());
		// Reloading makes the page's script run again and fetch the new data and labels strings.
		web.loadUrl("file:///android_asset/DeptsAmountComparison.html");
	}

	/**
	 * 获取getData值
	 */
	@JavascriptInterface
	public String getData() {
		Log.i("data-->", data);
		return data;
	}

	/**
	 * 获取getLabels值
	 */
	@JavascriptInterface
	public String getLabels() {
		Log.i("labels-->", labels);
		return labels;
	}

	/**
	 * 重写页面回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果请求成功
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE:
				if (bundle != null) {
					// 点击查询时刷新页面
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					// 请求数据
					if (searchresult.length() > 0) {
						getDeptsAmount(searchresult);
					}
					// Read after the request starts, like in initData, so the title reflects the
					// new query type.
					flag = bundle.getInt("flag");// 判断是销售额(1)、回款额(2)还是销售（其它）
					if (flag == 1) {
						topTextView.setText("部门销售额对比");
					} else if (flag == 2) {
						topTextView.setText("部门回款额对比");
					} else {
						topTextView.setText("部门销售对比");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens DataStatisticsActivity and finishes this screen, rather than returning
		// to whatever screen came before.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// 找到相应的activity
			intent.setClass(getApplicationContext(),
					DataStatisticsActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 提示框
	 * 
	 * @param title
	 *            -提示框的标题
	 * @param message
	 *            -提示框的内容
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and replaces the stored reference.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);// 设定点击屏幕Dialog不消失
		pbDialog.show();
		pbDialog.setCancelable(true);// 设定是否可以自动消失
	}

	protected void closeProgressDialog() {
		// The null and showing checks make extra calls harmless; the -3 branch, for example, can
		// call this twice.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
