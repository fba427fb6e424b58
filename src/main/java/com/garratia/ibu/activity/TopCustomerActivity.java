/*
 * Shows a ranking of customers for one year as a pie chart drawn by a local HTML page in a
 * WebView. onCreate builds the screen only when Config.USERNAME is set. getTopCustomers posts the
 * user and year on a worker thread, refills topCustomers on the main thread and reports a result
 * code to myHandler. On success, reflushUI packs the list into chart data and reloads the page,
 * which can read that data through the getData bridge method. The search button opens a date
 * dialog, and the year chosen there starts a new request.
 */
package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ChartDataUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ChartData;
import com.garratia.ibu.model.TopCustomer;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopCustomerActivity extends BaseActivity {
	private WebSettings webSettings;
    public static final int GET_KNOWLEDGE_LIST = 1001;           //获取知识集列表命令
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;		//获取数据成功

	public static final int GET_KNOWLEDGE_FAILED = 100102; //获取知识集列表失败
	public static final int NETWORK_CONNECTION_FAILS = 100103;	//网络无连接
	public static final int HTTP_TIMEOUT = 100104;				//http提交超时
	private ImageView goBack=null;
	private TextView topTextView=null;
	private WebView web=null;
	private RelativeLayout weblayout=null;
	private ImageView search =null;
	private List<TopCustomer> topCustomers=new ArrayList<TopCustomer>();
	private List<ChartData> charts = new ArrayList<ChartData>();
	private String data="";
	/**
	 * initPieChart gives the i-th customer in the ranking colour i.
	 */
	String colors[]={"#3883bd","#3F5C71","#a6bfd2","#4572a7","#80699b","#4b7bb5","#4673a9","#406b9d","#39608e","#32557d"};
	/**
	 * Rebuilt at the start of each getTopCustomers call and read by that call's worker thread.
	 */
	String request="";



	private GarratiaProgressDialog pbDialog;

	/**
	 * Starts as the current year, so confirming the picker without touching it requests this year;
	 * onDateChanged overwrites it with the picked year.
	 */
	private String fDate=getYear();
	@Override
	@JavascriptInterface
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a user name, no layout is set and no request is sent.
		if(Config.USERNAME!=null){
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.webview);
			initView();
			initData();

		}
	}
	@SuppressLint("JavascriptInterface")
	private void initView() {

		goBack=(ImageView)this.findViewById(R.id.leftImage);
		topTextView=(TextView)this.findViewById(R.id.toptext);
		weblayout=(RelativeLayout)this.findViewById(R.id.weblayout);
		search = (ImageView)this.findViewById(R.id.rightImage); //获取搜索按钮
		web=(WebView)this.findViewById(R.id.web);
		web.setBackgroundColor(Color.TRANSPARENT);
		this.webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);


		// Exposes this activity to the page script under the name TopCustomerActivity, which is
		// how the page reaches getData.
		web.addJavascriptInterface(this, "TopCustomerActivity");
		web.loadUrl("file:///android_asset/TopCustomer.html");

	}

	private void initData() {
		topTextView.setText("优质客户排名");

		goBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		search.setBackgroundResource(R.xml.select);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DateTimePicker();
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});
		// The first load always asks for the current year.
		getTopCustomers(getYear());
	}

	public String getYear(){
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		return year+"";
	}

	/**
	 * Shows the wait dialog and posts a body of the form username=<name>&year=<year> on a worker
	 * thread. The parsed list replaces the old one on the main thread, and the result comes back
	 * to myHandler as a Message code.
	 */
	public void getTopCustomers(String year){
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		request="";
		request+="username="+Config.USERNAME;
		request+="&year="+year;
		new Thread(new Runnable() {
			public void run() {
				String message = "";
				Message m = new Message();
				try {
					message = NetUtil.HttpPost(Config.GET_TOPCUSTOMER_URL, request,GET_KNOWLEDGE_LIST);
					// An empty response body is treated as a failed request.
					if (!"".equals(message)) {
						JSONObject jo = null;
						String code = "";
						// If parsing fails, code stays empty and the request falls through to
						// GET_KNOWLEDGE_FAILED.
						try {
							jo = JsonUtils.getObject(message);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server codes are mapped to handler codes: 100 to success, 101 to -3, 106
						// to -2, 202 to -1, 505 to 505, and anything else to GET_KNOWLEDGE_FAILED.
						if ("100".equals(code)) {
							m.what = GET_KNOWLEDGE_SUCCESS;
							// Built as a local list so the shared topCustomers list is never
							// changed from this worker thread.
							final ArrayList<TopCustomer> page = new ArrayList<TopCustomer>();
							JSONArray ja=jo.getJSONArray("percentages");
							for(int i=0;i<ja.length();i++)	{
								JSONObject jo0 = (JSONObject) ja.get(i);
								TopCustomer topCustomer=new TopCustomer();
								topCustomer.setCustomer(jo0.getString("customer"));
								// percent and money arrive as strings. A value that does not parse
								// throws to the outer catch, which turns the result into
								// GET_KNOWLEDGE_FAILED even though what was already set to
								// success.
								topCustomer.setPercent(Double.parseDouble(jo0.getString("percent")));
								topCustomer.setMoney(Double.parseDouble(jo0.getString("money")));

								page.add(topCustomer);
							}
							// The list changes on the main thread, where reflushUI reads it.
							runOnUiThread(new Runnable() {
								public void run() {
									topCustomers.clear();
									topCustomers.addAll(page);
								}
							});

						} else if("101".equals(code)){				//请求参数错误
							m.what = -3;
						}else if("106".equals(code)){
							m.what = -2;
						}else if("202".equals(code)){
							m.what = -1;
						}else if("505".equals(code)){
							m.what = 505;
						}else{
							m.what=TopCustomerActivity.this.GET_KNOWLEDGE_FAILED;

						}
					}else {
						m.what=TopCustomerActivity.this.GET_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					m.what = HTTP_TIMEOUT;
				}catch (ConnectException e) {
					m.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e) {
					System.out.println(""+e.getMessage());
					m.what=TopCustomerActivity.this.GET_KNOWLEDGE_FAILED;
				}
				// Both the refill Runnable and this message go to the main thread's queue in that
				// order, so topCustomers is already replaced when reflushUI runs.
				myHandler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs on the main thread and may
	 * touch views.
	 */
	public Handler myHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch(msg.what){
				// Server code 202: closes the dialog, shows the session tip and sends the user
				// back to login.
				case -1:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent() ;
					intent.setClass(TopCustomerActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				// The dialog stays open here; reflushUI closes it later.
				case GET_KNOWLEDGE_SUCCESS:
					reflushUI();
					break;

				case GET_KNOWLEDGE_FAILED:
					closeProgressDialog();
					web.setVisibility(View.GONE);
					weblayout.setBackgroundResource(R.drawable.background_icon);
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();;
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();;
					break;
				case 505:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent1);
					finish();
					break;
				// Server code 101: with a non-blank user name, only a parameter-error toast is
				// shown; otherwise the user is sent to login.
				case -3:		/*请求参数错误*/
					closeProgressDialog();
					if(Config.USERNAME !=null && !Config.USERNAME .trim().equals("")){
						Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();

					}else{
						closeProgressDialog();
						Intent intent2 = new Intent();
						intent2.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(intent2);
						finish();
					}
					break;
				// Server code 106 is handled like a general failure: the chart is hidden and the
				// background image is shown.
				case -2:
					closeProgressDialog();
					web.setVisibility(View.GONE);
					weblayout.setBackgroundResource(R.drawable.background_icon);
					break;
			}
		}
	};
	/**
	 * Shows the chart again after a failure may have hidden it, and rebuilds data before reloading
	 * the page so the page reads the new list.
	 */
	public void reflushUI(){
		web.setVisibility(View.VISIBLE);
		weblayout.setBackgroundResource(R.drawable.background_icon);
		initPieChart();
		web.loadUrl("file:///android_asset/TopCustomer.html");

		// Keeps the wait dialog up for a fixed three seconds after the reload starts, then closes
		// it from this worker thread.
		new Thread(){
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				closeProgressDialog();
				super.run();
			};
		}.start();
	}

	/**
	 * Rebuilds the chart list from scratch on each call, so slices from an earlier year never
	 * remain.
	 */
	public void initPieChart(){
		charts.clear();

		for(int i=0;i<topCustomers.size();i++){
			ChartData chart=new ChartData();
			// The label joins the name and the money as a double. For example, customer A with
			// money 1200 gives "A(1200.0)", while the slice size comes from percent.
			chart.setName(topCustomers.get(i).getCustomer()+"("+topCustomers.get(i).getMoney()+")");
			chart.setValue(topCustomers.get(i).getPercent());
			chart.setMoney(topCustomers.get(i).getMoney());
			chart.setColor(colors[i]);
			charts.add(chart);
		}


		data=ChartDataUtils.packageData(charts);
	}

	@JavascriptInterface
	public String getData() {
		Log.i("data-->", data);
		return data;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Each call creates a new dialog and stores it in pbDialog, which closeProgressDialog later
	 * dismisses.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);	//是否允许触摸外部关闭对话框
		pbDialog.show();
		// Back can cancel the dialog, but touching outside it cannot.
		pbDialog.setCancelable(true);
	}
	/**
	 * The null and isShowing checks make repeated calls harmless, such as the second call in the
	 * -3 branch.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}




	/**
	 * Seeds the picker with today's date, lets the user pick a date and, on confirm, reloads the
	 * ranking for the picked year only.
	 */
	public void DateTimePicker() throws ParseException{
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String datestr = df.format(curDate);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.datatiem_dialog, null);
		final DatePicker datePicker = (DatePicker)textEntryView.findViewById(R.id.adddaysheet_datapick);
		final TimePicker timePicker =(TimePicker) textEntryView.findViewById(R.id.adddaysheet_timepick);
		// Only a date is needed, so the time picker is hidden.
		timePicker.setVisibility(View.GONE);
		// Slices the "yyyy-MM-dd" string: characters 0 to 4 are the year, 5 to 7 the month and 8
		// to 10 the day.
		int selectedYear=Integer.parseInt(datestr.substring(0, 4));
		int selectedMonth=Integer.parseInt(datestr.substring(5, 7));
		int selectedDay=Integer.parseInt(datestr.substring(8,10));
		// The month is reduced by one because DatePicker counts months from zero, so March, read
		// as 3, is passed as 2.
		datePicker.init(selectedYear,
				selectedMonth-1, selectedDay, new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view,
											  int year, int monthOfYear,
											  int dayOfMonth) {
						fDate = String.valueOf(year);
					}
				});
		builder.setTitle("请选择年份");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int whichButton) {
						getTopCustomers(fDate);
					}
				});
		// Cancel only closes the dialog; fDate keeps any year already picked.
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int whichButton) {

					}

				});
		builder.create().show();
	}

}
