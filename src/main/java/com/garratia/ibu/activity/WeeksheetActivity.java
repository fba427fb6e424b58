/*
 * Shows the signed-in user's weekly reports as a list and reloads it when the user picks a month,
 * runs an advanced search or saves a new report. getList and getSearchList build a query string in
 * the shared field map, then post it on a background thread, turn the JSON reply into Week rows
 * and send a single Message to myHandler. myHandler runs on the main thread: it swaps the rows
 * into mContents, closes the progress dialog and either redraws the list, shows a toast or opens
 * the login screen. The flags isSearch, fomatDate and currentpage decide what onResume and the
 * result callbacks request next. initView must run before initData, because initData attaches
 * listeners to the views found there.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.WeekReportAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Week;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的周报
 */

public class WeeksheetActivity extends BaseActivity implements
		View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ListView listView;

	// 添加周报 高级搜索
	private ImageView addNewReport, goBack, search;
	private TextView toptext;

	// 周报列表
	private WeekReportAdapter weeklist = null;

	// 存放周报数据
	private ArrayList<Week> mContents = null;

	// 是否进行搜索标志
	private boolean isSearch = false;

	// 高级搜索结果
	private String searchresult = "";
	/**
	 * Person name from the search result, shown before "的周报" in the title; it falls back to "我"
	 * when absent.
	 */
	private String topText = "";

	// 当前页数
	private int currentpage = 1;
	// 添加周报按钮显示或隐藏标志
	private int showOrHide = 1;
	// 添加周报按钮是否可点击标志
	private int temp = 0;

	// 日期时间选择
	private Calendar c;
	private Button weekTimeView;
	/**** 以下内容为日期选择框 ****/
	private String fomatDate;

	Week week;

	// 加载进度框
	private GarratiaProgressDialog pbDialog;

	/**
	 * map holds the query string of the latest request and is read by the worker thread when it
	 * posts; today is the start date in unpadded year-month-day form.
	 */
	private String map, today;

	private DatePickerDialog dialog;

	// 刷新
	private PullToRefreshView mPullToRefreshView;

	// 获取我的周报列表
	public final static int GET_WEEKRECORD_LIST = 1001;
	public final static int MY_WEEK_NO_DATA = 1002;
	/**
	 * Result codes are the request id times 100 plus a step, so success is 100101, failure 100102,
	 * no connection 100103 and timeout 100104. These stay clear of the raw server codes -1 to -3
	 * and 505 that myHandler also handles.
	 */
	public final static int GET_WEEKRECORD_LIST_SUCCESS = GET_WEEKRECORD_LIST * 100 + 1;
	public final static int GET_WEEKRECORD_LIST_FAILED = GET_WEEKRECORD_LIST * 100 + 2;
	public final static int NETWORK_CONNECTION_FAILS = GET_WEEKRECORD_LIST * 100 + 3;
	public final static int HTTP_TIMEOUT = GET_WEEKRECORD_LIST * 100 + 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and no views are bound, so listView stays null;
		// onResume checks for that case.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.workreportsheet_listview_update);
			initView();
			initData();
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void initView() {
		// 周报列表 id
		listView = (ListView) findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Both pull areas are hidden, and the header and footer refresh callbacks do nothing, so
		// paging by pulling is off.
		mPullToRefreshView.isFootViewShow(false);
		mPullToRefreshView.isHeaderViewShow(false);
		addNewReport = (ImageView) findViewById(R.id.rightImage1);
		goBack = (ImageView) findViewById(R.id.leftImage);
		search = (ImageView) findViewById(R.id.rightImage);
		toptext = (TextView) findViewById(R.id.toptext);
		weekTimeView = (Button) findViewById(R.id.showdate);
		weekTimeView.setOnClickListener(relativeOnClickListener);
	}

	public void initData() {
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeeksheetActivity.this,
						MyWorkbench.class);
				startActivity(intent);
				// Back navigation starts the workbench explicitly and ends this screen rather than
				// relying on the back stack.
				finish();
			}
		});
		toptext.setText("我的周报");
		addNewReport.setBackgroundResource(R.xml.add_selector);
		addNewReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeeksheetActivity.this,
						AddWorkReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 2);
				intent.putExtras(bundle);
				// Request code 102 lets onActivityResult reload the list after a report is saved.
				startActivityForResult(intent, 102);
			}
		});
		search.setBackgroundResource(R.xml.search_selector);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						WorkReportSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 2);
				intent.putExtras(bundle);
				// Request code 101 routes the returned search conditions to the search branch of
				// onActivityResult.
				startActivityForResult(intent, 101);
			}
		});
		// 初始化为当前时间
		c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and nothing is zero-padded, so the fifth day of the third
		// month gives the text "year-3-5".
		int month = 1 + c.get(Calendar.MONTH);
		today = year + "-" + month + "-" + c.get(Calendar.DATE);
		fomatDate = today;
		System.out.println("week=" + today);
		weekTimeView.setText(today);
		weekTimeView.setOnClickListener(relativeOnClickListener);
		mContents = new ArrayList<Week>();
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// The adapter is created after the request starts, but the reply is queued to the main
		// thread, which is still busy in this method, so weeklist exists before myHandler touches
		// it.
		getList(today, currentpage);
		weeklist = new WeekReportAdapter(this.getApplicationContext(),
				mContents);
		listView.setAdapter(weeklist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped Week is kept in the application object for the editor, and its id is
				// also passed. The screen is started without a result, so nothing reloads here
				// when it closes.
				BaseApplication.getInstance().setmWeekContents(
						mContents.get(arg2));
				Intent intent = new Intent(WeeksheetActivity.this,
						AddWorkReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 2);
				bundle.putString("id", mContents.get(arg2).getId());
				// temp is the add-button flag last set by the worker thread or by onRefresh.
				bundle.putInt("temp", temp);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_list));
	}

	public void showPicker(View v) {
		// 弹出日期输入框并取得用户点击的结果
		String datestr = weekTimeView.getText().toString().trim();
		// Parsing with the month pattern stops after the month, so a button text whose month is 5
		// and day 7 is reformatted as year-05, while year-05 stays as it is.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		try {
			datestr = df.format(df.parse(datestr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The text must start with a four-digit year and a dash, because the year and month are
		// cut from fixed positions 0 to 4 and 5 to 7.
		int year = Integer.parseInt(datestr.substring(0, 4));
		int mon = Integer.parseInt(datestr.substring(5, 7));
		// The day is always the first, since only the month matters to this picker.
		int day = Integer.parseInt(("01"));
		dialog = new DatePickerDialog(this, sdate, year, mon - 1, day);
		dialog.setTitle("请选择月份");
		
		dialog.show();
		// The search runs after show(), by which point the dialog has built its content view.
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if (dp != null) {
			// Build.VERSION.SDK is the API level as a string.
			int sysVersion = Integer.parseInt(Build.VERSION.SDK);
			System.out.println("Product Model: " + android.os.Build.MODEL + ","
					+ android.os.Build.VERSION.SDK + ","
					+ android.os.Build.VERSION.RELEASE + "sysVersion===="
					+ sysVersion);

			// 隐藏日期选择框中的日，只保留年和月
			if (sysVersion < 11) {
				// Below API 11 the three picker columns are the children of the DatePicker's first
				// child. The first and third widths are compared to choose the column to hide;
				// width3 is only logged.
				int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
				// In this branch the third column is hidden when the first is wider, otherwise the
				// first.
				if (width1 > width2) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				} else {
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				}
				System.out.println(1);
			} else {
				// From API 11 the columns sit one level deeper, under the first child's first
				// child.
				int width1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
			    // Here the first column is hidden when it is wider, otherwise the third, the
			    // reverse of the older branch.
			    if (width1 > width2) {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				}else{
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				}
				System.out.println(2);
			}
		}
	}

	// 递归查找布局中的 DatePicker
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found among the group's
		// descendants, or null when there is none or the group is null.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}

		return null;
	}

	/**
	 * 获取周报列表
	 * 
	 * @param time
	 *            周报的创建时间
	 * @param currentpages
	 *            当前页数
	 */
	private void getList(final String time, final int currentpages) {
		// Values are joined into a form-style body as given, with the date in whatever form the
		// caller passes: unpadded, year-MM-01 or the raw button text.
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&weekreporttime=" + time;
		map += "&currentpage=" + String.valueOf(currentpages);
		// The network call runs off the main thread. Each run ends by sending exactly one message,
		// because every exception is caught before the send.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res;
				String code = "";
				Message message = new Message();

				try {
					res = NetUtil.HttpPost(Config.GET_WEEKREPORT_LIST_URL, map,
							GET_WEEKRECORD_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						JSONArray ja;
						// Any non-empty reply sets temp to 1 from this thread, before the reply's
						// code is known.
						temp = 1;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// The list is replaced (by the handler) for any non-empty reply, whatever
						// the code, so error codes, a reply that fails to parse and a
						// successful empty page all leave the list empty.
						ArrayList<Week> rows = new ArrayList<Week>();
						message.obj = rows;
						// Server codes are mapped as follows: "100" parses the rows, "101" becomes
						// -3, "106" becomes -2, "202" (session expired) becomes -1 and anything
						// else counts as failure. If parsing throws midway, the rows added so far
						// remain in message.obj.
						if ("100".equals(code)) {
							boolean isedit = jo.getBoolean("isedit");
							ja = jo.getJSONArray("weeklyreports");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = ((JSONObject) ja.get(i));
								Week weeks = new Week();
								weeks.setId(joo.getString("id"));
								weeks.setStartTime(joo
										.getString("reportstartdate"));
								weeks.setEndTime(joo.getString("reportenddate"));
								weeks.setDescribe(joo.getString("describe"));
								// A JSON null for the next-week text is stored as an empty string.
								if (joo.isNull("contentNext")) {
									weeks.setContentNext("");
								} else {
									weeks.setContentNext(joo
											.getString("contentNext"));
								}
								// One isedit flag from the reply's top level is copied onto every
								// row.
								weeks.setEdit(isedit);
								rows.add(weeks);
							}
							message.what = GET_WEEKRECORD_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							// Negative codes reuse the same values as the search request, so
							// myHandler treats both requests alike.
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) // 会话到期
						{
							message.what = -1;
						} else {
							message.what = GET_WEEKRECORD_LIST_FAILED;
						}

					} else {
						message.what = GET_WEEKRECORD_LIST_FAILED;

					}

				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					// Timeout and refused connection leave message.obj null, so the handler keeps
					// the current rows.
					message.what = HTTP_TIMEOUT;

				} catch (ConnectException cex) {
					message.what = NETWORK_CONNECTION_FAILS;

				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_WEEKRECORD_LIST_FAILED;
				}
				// The message is handled on the main thread, where myHandler was created with the
				// activity.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * 高级搜索获取周报列表
	 * 
	 * @param key
	 *            搜索条件
	 * @param currentpages
	 *            当前页数
	 */
	private void getSearchList(final String key, final int currentpages) {
		// The search conditions are the JSON string returned by the search screen, sent in the
		// data field together with the page.
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(currentpages);
		map += "&data=" + key;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res;
				String code = "";
				Message message = new Message();

				try {
					res = NetUtil.HttpPost(Config.GET_SEARCH_WEEKREPORT_URL,
							map, GET_WEEKRECORD_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						JSONArray ja;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						ArrayList<Week> rows = new ArrayList<Week>();
						message.obj = rows;
						if ("100".equals(code)) {
							boolean isedit = jo.getBoolean("isedit");
							ja = jo.getJSONArray("weeklyreports");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = ((JSONObject) ja.get(i));
								Week weeks = new Week();
								weeks.setId(joo.getString("id"));
								weeks.setStartTime(joo
										.getString("reportstartdate"));
								weeks.setEndTime(joo.getString("reportenddate"));
								weeks.setDescribe(joo.getString("describe"));
								weeks.setEdit(isedit);
								// Search replies carry the next-week text under reportContentNext,
								// with no null fallback, unlike the date list.
								weeks.setContentNext(joo
										.getString("reportContentNext"));
								rows.add(weeks);
							}
							message.what = GET_WEEKRECORD_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) // 会话到期
						{
							message.what = -1;
						} else {
							message.what = GET_WEEKRECORD_LIST_FAILED;
						}
					} else {
						message.what = GET_WEEKRECORD_LIST_FAILED;
					}

				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;

				} catch (ConnectException cex) {
					message.what = NETWORK_CONNECTION_FAILS;

				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_WEEKRECORD_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();

	}

	@Override
	public void onPause() {
		// The dialog is closed before the activity stops being visible, so it is not left on
		// screen over another activity.
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * 返回键返回到工作台
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back always goes to the workbench and consumes the key. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MyWorkbench.class);
			startActivity(intent);
			this.finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 展示进度框
	 * 
	 * @param title
	 *            显示的标题
	 * @param message
	 *            显示的内容
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call makes a new dialog and overwrites pbDialog, so closeProgressDialog only
		// reaches the newest one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Outside touches do not dismiss the dialog, but the back key can.
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度框
	 */
	protected void closeProgressDialog() {
		// The reference is cleared only when a showing dialog was dismissed.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Shows the list with a normal background, or a no-data background when empty, then sets the
	 * add-button flag through onRefresh.
	 */
	public synchronized void reflushUI() {

		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		if (mContents.size() > 0) {
			listView.setBackgroundResource(R.drawable.background);
			weeklist.notifyDataSetChanged();
			listView.postInvalidate();
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}
		// Flag 2, which clears temp, is chosen only when MyTools.weekCompare returns 0 for today
		// and the selected date, no rows came back and a reply set temp to 1; otherwise flag 1
		// sets temp to 1.
		if (MyTools.weekCompare(today, fomatDate) == 0 && mContents.size() == 0
				&& temp == 1) {
			showOrHide = 2;
		} else {
			showOrHide = 1;
		}
		onRefresh(showOrHide);
	}

	/**
	 * 根据标志设置添加周报按钮的状态
	 * 
	 * @param flag
	 */
	public void onRefresh(int flag) {
		// Both flags leave the add button visible and differ only in the temp value. Any other
		// flag changes nothing.
		switch (flag) {
		case 1:
			addNewReport.setVisibility(View.VISIBLE);
			temp = 1;
			break;
		case 2:
			addNewReport.setVisibility(View.VISIBLE);
			temp = 0;
			break;
		}
	}

	// 选择周时使用日期框
	public void DateTimePicker(final TextView showTextView) {

		// 弹出日期输入框并取得用户点击的结果
		String datestr = showTextView.getText().toString();
		// Full-date variant: it needs a zero-padded year-MM-dd text, because the day is cut from
		// positions 8 to 10.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			datestr = df.format(df.parse(datestr));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);

		View textEntryView = inflater.inflate(R.layout.datatiem_dialog, null);

		DatePicker DatePicker1 = (DatePicker) textEntryView
				.findViewById(R.id.adddaysheet_datapick);

		TimePicker TimePicker1 = (TimePicker) textEntryView
				.findViewById(R.id.adddaysheet_timepick);
		// Only the date part of the shared dialog layout is used.
		TimePicker1.setVisibility(View.GONE);
		int y = Integer.parseInt(datestr.substring(0, 4));
		int m = Integer.parseInt(datestr.substring(5, 7));
		int d = Integer.parseInt(datestr.substring(8, 10));
		// fomatDate is rewritten unpadded before any change, so pressing OK without moving the
		// picker reloads the shown date.
		fomatDate = y + "-" + m + "-" + d;
		DatePicker1.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based.
				monthOfYear++;
				fomatDate = (year) + "-" + (monthOfYear) + "-" + dayOfMonth;

			}
		});

		builder.setTitle("请选择周报日期");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// 修改日期
			public void onClick(DialogInterface dialog, int whichButton) {

				showTextView.setText(fomatDate);
				showProgressDialog(getResources()
						.getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				// The reload uses the current page and the date held in fomatDate.
				getList(fomatDate, currentpage);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// 取消修改
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		// Cancel only closes the dialog, leaving fomatDate as set by init or by the last change.
		builder.create().show();
	}

	/**
	 * 日期点击事件
	 */
	View.OnClickListener relativeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Both the button's own listener and this one open the month picker, which hides the
			// day column.
			showPicker(v);
			Toast.makeText(WeeksheetActivity.this, "12333", Toast.LENGTH_LONG).show();
		}
	};
	
	DatePickerDialog.OnDateSetListener sdate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			monthOfYear += 1;
			String strMonth = String.valueOf(monthOfYear);
			// Months below 10 get a leading zero, so a month index of 4 is shown as year-05.
			if(10 > monthOfYear)
			{
				strMonth = "0"+strMonth;
				
			}
			weekTimeView.setText(year + "-"
					+  (strMonth));
			// The chosen month is loaded at once from fomatDate.
			fomatDate = year + "-"
					+ (strMonth) + "-01";;
			// Clearing isSearch sends onResume back to date queries.
			isSearch = false;
			showProgressDialog(getResources().getText(R.string.string_tip)
					.toString(), getResources().getText(R.string.waiting_tip)
					.toString());
			getList(fomatDate, currentpage);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// onActivityResult is delivered before onResume, so state set here already shapes the
		// reload in the following onResume.
		if (resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 101:
				if (bundle != null) {
					searchresult = "";
					// searchresult is a JSON object string that includes reportDate; an empty
					// string is ignored.
					searchresult = bundle.getString("searchresult");
					topText = bundle.getString("partnerName");

					if (searchresult.length() > 0) {
						// A new search starts again at page 1.
						currentpage = 1;
						isSearch = true;
						JSONObject object = JsonUtils.getObject(searchresult);
						try {
							String reportDate = object.getString("reportDate");
							weekTimeView.setText(reportDate);
							if (topText == null || topText.equals("")) {
								topText = "我";
							}
							toptext.setText(topText + "的周报");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Rows are cleared before the request, but the adapter is only told when
						// myHandler delivers the new rows.
						mContents.clear();
						showProgressDialog(
								getResources().getText(R.string.string_tip)
										.toString(),
								getResources()
										.getText(R.string.waiting_tip)
										.toString());
						getSearchList(searchresult, currentpage);
					}
				}
				break;
			case 102:

				if (bundle != null) {

					// Only an explicit "success" flag reloads the list.
					String flag = bundle.getString("flag");

					if ("success".equals(flag)) {
						showProgressDialog(
								getResources().getText(R.string.string_tip)
										.toString(),
								getResources()
										.getText(R.string.waiting_tip)
										.toString());
						// 日期重新加载
						String data2 = weekTimeView.getText().toString();
						// The button text is reused as the date, so after a month pick it is
						// year-MM, otherwise the full date.
						getList(data2, currentpage);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	/**
	 * This reload also runs on the first resume after onCreate, so the opening screen requests the
	 * list here as well as in initData. After a search it repeats the search instead of the date
	 * query. Nothing is requested when the screen was not set up.
	 */
	@Override
	public void onResume() {
		if (isSearch) {
			getSearchList(searchresult, currentpage);
		} else if (listView != null) {
			getList(fomatDate, currentpage);
		}
		super.onResume();
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Rows replace the list only when the worker attached a list. Timeout, connection
			// failure and an empty reply keep the old rows.
			if (msg.obj instanceof ArrayList) {
				mContents.clear();
				mContents.addAll((ArrayList<Week>) msg.obj);
				weeklist.notifyDataSetChanged();
			}
			switch (msg.what) {
			// Success and general failure both refresh the list view; an empty list then shows the
			// no-data background.
			case GET_WEEKRECORD_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_WEEKRECORD_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			// Network errors only show a toast; the list and add-button flag are left as they
			// were.
			case NETWORK_CONNECTION_FAILS:
				// 网络连接失败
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
			// For server code 101, a blank user name leads to the login screen, otherwise a
			// parameter-error toast is shown.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					// 跳转到登录界面
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent2);
					finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Server code 106 is shown like a failure, redrawing whatever rows the reply carried.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// An expired session shows a toast, then opens the login screen and finishes this
			// activity.
			case -1:
				// 会话到期
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				// 跳转到登录界面
				Intent intent = new Intent();
				intent.setClass(WeeksheetActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// Code 505 reports a login from another device and sends the user to log in again.
			case 505:
				// 用户在其他设备上登陆，提示用户重新登陆
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				// 跳转到登录界面
				Intent intent3 = new Intent();
				intent3.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
				break;
			default:
				break;
			}
		}
	};

}
