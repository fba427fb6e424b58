/*
 * Shows one month of attendance records in a paged pull-to-refresh list, for the signed-in user or
 * a colleague picked in another screen, and lets the user record a new attendance at the device's
 * current location. Each query runs on its own worker thread and reports back through myHandler.
 * The worker first posts a runnable that changes the attendances list, then sends a message whose
 * what code drives the dialogs, toasts and redirects to login. Adding an entry goes from a click
 * to getAdress, then a location fix, then a reverse geocode, then
 * MySearchListener.onGetAddrResult, then addAttendanceItems. A success clears the list and reloads
 * page 1. The fields fomatDate, idString and nameString feed every query, and currentpage and
 * totalpage drive paging.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.AttendanceManagerAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Attendance;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener;
import com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceManagerActivity extends Activity implements OnClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private TextView topTextView;
	private ImageView goBack;
	private ImageView search;
	/**
	 * One-based page last loaded. Each successful query overwrites it with the server's
	 * "currentpage", and footer refresh asks for currentpage + 1.
	 */
	private int currentpage = 1;
	/**
	 * Stays 0 until a query succeeds, so a footer pull before then fails the currentpage <
	 * totalpage test and shows the no-more toast.
	 */
	private int totalpage;
	/**
	 * One Attendance per day, each holding its own subattenitems. The adapter wraps this same list
	 * instance, so it is only changed on the handler's thread and followed by
	 * notifyDataSetChanged.
	 */
	private List<Attendance> attendances = new ArrayList<Attendance>();
	/**
	 * Rebuilt for each day while parsing, and each day object keeps the reference it was given.
	 */
	private List<Attendance> subattenitems;
	private AttendanceManagerAdapter attendanceManagerAdapter;
	/**
	 * Scratch form-encoded request body. It is rebuilt at the start of every request and copied to
	 * a final local before the worker thread starts.
	 */
	private String map;
	/**
	 * The two request ids (GET_ATTENDANCE_LIST, ADD_ATTENDANCE) go to NetUtil.HttpPost as its
	 * third argument. The other codes are message what values handled in myHandler, together with
	 * -3, -2, -1 and 505, which are mapped from server codes.
	 */
	public final static int GET_ATTENDANCE_LIST = 1001;
	public final static int GET_ATTENDANCE_LIST_SUC = 100101;
	public final static int GET_ATTENDANCE_LIST_FAIL = 100102;
	public final static int NETWORK_CONNECTION_FAILS = 100103;
	public final static int HTTP_TIMEOUT = 100104;
	private GarratiaProgressDialog pbDialog;
	public final static int ADD_ATTENDANCE = 100105;
	public final static int ADD_ATTENDANCE_SUC = 100106;
	public final static int ADD_ATTENDANCE_FAIL = 100107;
	/**
	 * Request code for the colleague chooser, checked in onActivityResult.
	 */
	public final static int REQUESTCODE1 = 100108;
	private View addAttendance;
	private Calendar c;
	private Button countTimeView;
	/**
	 * First day of the shown month as "yyyy-MM-01", sent as searchDate by getData.
	 */
	String fomatDate;
	String today;
	/**
	 * The colleague id and name stay empty until the chooser returns one, and both are sent in
	 * every query.
	 */
	String idString = "";
	String nameString = "";
	/**
	 * Filled by the location fix and the reverse geocode, then sent by getdata. dimensions holds
	 * the latitude.
	 */
	String locationInfo = "";
	String longitude = "";
	String dimensions = "";
	/**
	 * Lets only the first address result after a click submit an attendance. A click sets it true,
	 * and every address result sets it false.
	 */
	private Boolean isgetlocation = true;
	private MySearchListener mySearchListener = null;
	private com.baidu.mapapi.LocationListener mLocationListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.attendance_layout_list);
		// initView must run first because initData uses the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		search = (ImageView) findViewById(R.id.rightImage);
		countTimeView = (Button) findViewById(R.id.showdate);
		countTimeView.setOnClickListener(relativeOnClickListener);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		addAttendance = findViewById(R.id.addAttendance);
	}

	private void initData() {
		topTextView.setText("我的考勤");
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search.setBackgroundResource(R.xml.search_selector);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("flag", "attendancesearch");
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), MyGroupChooseActivity.class);
				startActivityForResult(intent, REQUESTCODE1);
			}
		});
		addAttendance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isgetlocation = true;
				showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
				getAdress();
			}
		});
		c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence + 1. Months below 10 get a leading zero, so month 3
		// becomes "03" and the button shows "yyyy-03".
		int getMonth = c.get(Calendar.MONTH) + 1;
		String strgetMonth = String.valueOf(getMonth);
		if (10 > getMonth) {
			strgetMonth = "0" + strgetMonth;
		}
		today = year + "-" + strgetMonth;
		fomatDate = today + "-01";
		countTimeView.setText(today);
		// The query starts before the adapter exists. Its list update is posted to myHandler,
		// which runs on this main thread only after onCreate returns, and by then the adapter is
		// set.
		getAttendanceItems(currentpage, true);
		// The adapter gets the attendances list itself, so later clear and addAll calls show up
		// after notifyDataSetChanged.
		attendanceManagerAdapter = new AttendanceManagerAdapter(getApplicationContext(), attendances);
		mListView.setAdapter(attendanceManagerAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_list));
	}

	/**
	 * Creates the application-wide map manager on first use and binds a new MKSearch to a fresh
	 * MySearchListener. It then starts the manager and registers a location listener. It always
	 * returns null, and the address arrives later through MySearchListener.
	 */
	public String getAdress() {
		BaseApplication app = (BaseApplication) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BaseApplication.MyGeneralListener());
		}
		final MKSearch mMKSearch = new MKSearch();
		mySearchListener = new MySearchListener();
		mMKSearch.init(app.mBMapMan, mySearchListener);
		app.mBMapMan.start();
		// Drops the listener from an earlier click so repeated clicks never leave two listeners
		// both starting geocodes.
		if (mLocationListener != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		mLocationListener = new com.baidu.mapapi.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					longitude = location.getLongitude() + "";
					dimensions = location.getLatitude() + "";
					// GeoPoint takes integer microdegrees: a latitude of 31.2304 becomes 31230400,
					// and the cast truncates any finer digits.
					GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
					mMKSearch.reverseGeocode(pt);
				}
			}
		};
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		return null;
	}

	/**
	 * Builds the query filter JSON by string concatenation. With no colleague chosen, employeeName
	 * and employeeId are sent empty.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"employeeName\":\"" + nameString + "\",");
		sb.append("\"searchDate\":\"" + fomatDate + "\",");
		sb.append("\"employeeId\":\"" + idString + "\"");
		sb.append("}");
		Log.e("test", "===================" + sb.toString());
		return sb.toString();
	}

	/**
	 * Location payload built from whatever the last fix and geocode stored. Unlike getData's
	 * result, it is appended to the body without NetUtil.encode.
	 */
	public String getdata() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"locationInfo\":\"" + locationInfo + "\",");
		sb.append("\"longitude\":\"" + longitude + "\",");
		sb.append("\"dimensions\":\"" + dimensions + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Posts the new attendance on a worker thread. It shows no dialog itself because the add
	 * button's listener already opened one before calling getAdress.
	 */
	private void addAttendanceItems() {
		map = "";
		map += ("username=" + Config.USERNAME);
		map += ("&data=" + getdata());
		final String params = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.ADD_ATTENDANCE_URL, params, ADD_ATTENDANCE);
					// An empty response leaves message.what at 0, which matches no case in
					// myHandler.
					if (!res.equals("")) {
						try {
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
							message.what = ADD_ATTENDANCE_FAIL;
						}
						// Server code 100 means success, 101 maps to -3, 106 to -2, 202 to -1 and
						// 505 to 505. Any other code leaves what as already set.
						if ("100".equals(code)) {
							message.what = ADD_ATTENDANCE_SUC;
						} else if ("101".equals(code)) {
							message.what = -3; // 读取请求参数失败
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1; // 用户异常或超时
						} else if ("505".equals(code)) {
							message.what = 505; // 用户登陆限制
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage() + "");
					message.what = HTTP_TIMEOUT;// 请求超时
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;// 网络连接失败
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					message.what = ADD_ATTENDANCE_FAIL;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Shows the progress dialog and sends the URL-encoded filter and page number. The response is
	 * parsed into a local list on a worker thread. refresh true replaces the shown list and false
	 * appends to it for paging.
	 */
	private void getAttendanceItems(final int currentpages, final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map += ("username=" + Config.USERNAME);
		map += ("&data=" + NetUtil.encode(getData()));
		map += ("&currentpage=" + String.valueOf(currentpages));
		final String params = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				final List<Attendance> loaded = new ArrayList<Attendance>();
				boolean replace = false;
				try {
					String res = NetUtil.HttpPost(Config.QUERY_ATTENDANCE_LIST_URL, params, GET_ATTENDANCE_LIST);
					if (!res.equals("")) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							jo.getString("creatorName");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
							message.what = GET_ATTENDANCE_LIST_FAIL;
						}
						// Only true for header refresh, a month change, a colleague choice or a
						// reload after an add. Footer paging appends instead.
						if (refresh) {
							replace = true;
						}
						if ("100".equals(code)) {
							// The server's page values are trusted over the requested page, so
							// paging follows what the server reports.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("attendanceitems");
							// Two-level parse: each attendanceitems element is a day with
							// createDay and a subattenitems array. Each sub element becomes an
							// entry, and the day object holds createday plus those entries.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								String createDay = joo.getString("createDay");
								JSONArray jaa = joo.getJSONArray("subattenitems");
								subattenitems = new ArrayList<Attendance>();
								for (int j = 0; j < jaa.length(); j++) {
									JSONObject jooo = (JSONObject) jaa.get(j);
									Attendance entry = new Attendance();
									entry.createtime = jooo.getString("createtime");
									entry.create_ampm = jooo.getString("create_ampm");
									entry.dimensions = jooo.getString("dimensions");
									entry.longitude = jooo.getString("longitude");
									entry.locationInfo = jooo.getString("locationInfo");
									entry.employee_name = jooo.getString("employee_name");
									subattenitems.add(entry);
								}
								Attendance day = new Attendance();
								day.createday = createDay;
								day.subattenitems = subattenitems;
								loaded.add(day);
							}
							message.what = GET_ATTENDANCE_LIST_SUC;
						} else if ("101".equals(code)) {
							message.what = -3; // 读取请求参数失败
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1; // 用户异常或超时
						} else if ("505".equals(code)) {
							message.what = 505; // 用户登陆限制
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage() + "");
					message.what = HTTP_TIMEOUT;// 请求超时
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;// 网络连接失败
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					message.what = GET_ATTENDANCE_LIST_FAIL;
				}
				// Copied into a final local so the posted runnable can read it.
				final boolean clearList = replace;
				// The list backing the adapter is changed only on the handler's thread, before the
				// result message is handled.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						if (clearList) {
							attendances.clear();
						}
						attendances.addAll(loaded);
						attendanceManagerAdapter.notifyDataSetChanged();
					}
				});
				// Sent after the post above. Both go through one handler queue in order, so
				// reflushUI sees the updated list size.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Built by the no-argument Handler constructor while the activity is created on the main
	 * thread. It binds to that thread's looper, so every case runs on the UI thread.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_ATTENDANCE_LIST_SUC:
				closeProgressDialog();
				// Fewer than 10 rows in total after the merge hides the footer, since the list
				// then fits within one page.
				if (attendances.size() < 10) {
					mPullToRefreshView.isFootViewShow(false);
				}
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
				reflushUI();
				break;
			case GET_ATTENDANCE_LIST_FAIL:// 异常
				closeProgressDialog();
				reflushUI();
				break;
			case ADD_ATTENDANCE_SUC:
				Toast.makeText(AttendanceManagerActivity.this, "打考勤成功", Toast.LENGTH_LONG).show();
				closeProgressDialog();
				// The list is cleared only after a successful add. It then reloads from page 1 so
				// the new entry shows.
				attendances.clear();
				attendanceManagerAdapter.notifyDataSetChanged();
				getAttendanceItems(1, true);
				break;
			case ADD_ATTENDANCE_FAIL:
				Toast.makeText(AttendanceManagerActivity.this, "打考勤失败", Toast.LENGTH_LONG).show();
				closeProgressDialog();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Codes 505 and -1 both send the user to LoginActivity and close this screen,
			// differing only in the toast.
			case 505: // 用户登陆限制
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -1: // 用户session过期
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent gologin1 = new Intent();
				gologin1.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(gologin1);
				finish();
				break;
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			case -3:// 读取请求参数失败
				closeProgressDialog();
				// A failed parameter read with no stored username means the user is not signed in,
				// so it goes back to login. Otherwise it just shows a toast.
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent backlogin = new Intent();
					backlogin.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(backlogin);
					finish();
				} else {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	/**
	 * Switches the list background between the normal and the empty-state drawable by list size.
	 * An empty list still stays visible so the nodata background shows.
	 */
	public void reflushUI() {
		Log.e("test", "======attendances.size()=======" + attendances.size());
		mListView.setVisibility(View.VISIBLE);
		if (attendances.size() > 0) {
			attendanceManagerAdapter.notifyDataSetChanged();
			mListView.postInvalidate();
			mListView.setBackgroundResource(R.drawable.background);
		} else {
			mListView.setBackgroundResource(R.drawable.nodata);
		}
	}

	/**
	 * Each call creates a new dialog and overwrites pbDialog, so closeProgressDialog reaches only
	 * the most recent one.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);// 设置标题
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Clearing the reference makes a second close a no-op, since several handler cases call it
	 * twice.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	OnClickListener relativeOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showPicker(v);
		}
	};

	/**
	 * Reads the button's "yyyy-MM" text and takes the year from characters 0–3 and the month from
	 * 5–6. It passes month − 1 because DatePickerDialog months are zero-based. If parsing fails,
	 * the raw text is used as is.
	 */
	public void showPicker(View v) {
		String datestr = countTimeView.getText().toString().trim();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		try {
			datestr = df.format(df.parse(datestr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int year = Integer.parseInt(datestr.substring(0, 4));
		int mon = Integer.parseInt(datestr.substring(5, 7));
		// The day is fixed at the first because only the month is chosen.
		int day = 01;
		dialog = new DatePickerDialog(this, sdate, year, mon - 1, day);
		dialog.setTitle("请选择月份");
		dialog.show();
		// Searched after show() so the dialog's view tree is built.
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
		if (dp != null) {
			// Build.VERSION.SDK is the API level as a string, and level 11 is Android 3.0.
			int sysVersion = Integer.parseInt((Build.VERSION.SDK));
			System.out.println("Product Model: " + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + "sysVersion====" + sysVersion);
			// hide the day column, which sits at a different depth before and after Android 3.0
			if (sysVersion < 11) {// android 3.0前
				int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2 + "width3===" + width3);
				// Compares the widths of the first and third picker columns and hides one of them.
				// Which child is used depends on which layout depth applies.
				if (width1 > width2) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				} else {
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				}
				System.out.println(1);
			} else {// android 3.0后
				int width1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2 + "width3===" + width3);
				if (width1 > width2) {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
				} else {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				}
				System.out.println(2);
			}
		}
	}

	private DatePickerDialog dialog;

	/**
	 * Depth-first search that returns the first DatePicker found. It returns null when the group
	 * is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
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
	 * Ignores the chosen day, stores the zero-padded month in the button and in fomatDate, then
	 * reloads page 1 in replace mode.
	 */
	DatePickerDialog.OnDateSetListener sdate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			int month = monthOfYear + 1;
			String strMonth = String.valueOf(month);
			if (10 > month) {
				strMonth = "0" + strMonth;
			}
			countTimeView.setText(year + "-" + strMonth);
			fomatDate = year + "-" + strMonth + "-01";
			getAttendanceItems(1, true);
		}
	};

	/**
	 * Left empty because each view registers its own listener, and this interface method is only
	 * here to satisfy the class declaration.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With currentpage 2 and totalpage 3, page 3 is requested and appended. When they are
		// equal, only the toast shows. Either way the footer is marked complete at once, before
		// the request finishes.
		if (currentpage < totalpage) {
			getAttendanceItems(currentpage + 1, false);
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(AttendanceManagerActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to page 1 before a replacing reload.
		currentpage = 1;
		getAttendanceItems(currentpage, true);
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// getExtras is only reached when the result is RESULT_OK.
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE1: // 考勤人名单
				if (bundle != null) {
					// The id is overwritten even when the bundle lacks it, but the name and title
					// change only when a name is present.
					idString = bundle.getString("partnerid");
					String partnername = bundle.getString("partnername");
					if (partnername != null) {
						nameString = partnername;
						topTextView.setText(partnername + "的考勤");
					}
					// Reloads page 1 for the chosen colleague, replacing the list.
					getAttendanceItems(1, true);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// Stops the map manager while the screen is hidden. The next add click calls start again
		// through getAdress.
		BaseApplication app = (BaseApplication) this.getApplication();
		if (app.mBMapMan != null)
			app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BaseApplication app = (BaseApplication) this.getApplication();
		// Unregisters the location listener only if both it and the manager exist.
		if (app.mBMapMan != null && mLocationListener != null)
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		super.onDestroy();
	}

	/**
	 * Only the address result is used. The other callbacks are required by MKSearchListener and do
	 * nothing.
	 */
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			// Stored on every result, even when no submission follows.
			locationInfo = arg0.strAddr;
			if (isgetlocation) {
				BaseApplication app = (BaseApplication) AttendanceManagerActivity.this.getApplication();
				if (app.mBMapMan == null) {
					app.mBMapMan = new BMapManager(getApplication());
					app.mBMapMan.init(app.mStrKey, new BaseApplication.MyGeneralListener());
				}
				// Stops updates before submitting so later fixes start no further geocodes or
				// submissions.
				app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
				addAttendanceItems();
			}
			isgetlocation = false;
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	}
}
