/*
 * Shows the signed-in user's schedule entries as a paged pull-to-refresh list, either for one date
 * or for a search, and can copy an entry into the device calendar. Requests run on background
 * threads. Each thread POSTs a form body, parses the JSON reply into Day objects and reports back
 * to myHandler with a message code. The list contents are changed only inside runnables posted to
 * that handler. mContents is shared by the adapter, the click handlers and both loaders.
 * currentpage, totalpage, isSearch, searchresult and fomatDate decide what the next header or
 * footer refresh asks for. initView must run before initData, and onCreate calls both only when a
 * user name is set.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.DayReportAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程界面
 * 
 */
public class DaysheetActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Message codes for myHandler. GET_DAYRECORD_LIST is instead passed to NetUtil.HttpPost with
	 * each list request.
	 */
	public static final int GET_DAYRECORD_LIST = 1001;
	public static final int GET_DAYRECORD_LIST_SUCCESS = 100101;
	public static final int GET_DAYRECORD_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	/**
	 * Set to the current instance in initData. onDestroy clears it only if it still points to this
	 * instance, so getInstance returns null before setup and after teardown.
	 */
	private static DaysheetActivity daysheetActivity;
	/**
	 * When true, resume and pull refreshes rerun the stored search in searchresult instead of the
	 * date list. A search result sets it, and picking a date clears it.
	 */
	private boolean isSearch = false;
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	/**
	 * The date button. Pull refreshes read its text as the date to request.
	 */
	private Button textView;
	private ImageView addNewReport;
	private ImageView search;
	private String map;
	private Calendar c;
	/**
	 * The date last chosen, built as year-month-day without zero padding. It is compared with
	 * today to decide whether the add button is shown.
	 */
	private String fomatDate;
	private String today;
	private GarratiaProgressDialog pbDialog;
	private DayReportAdapter daylist = null;
	private ArrayList<Day> mContents = null;
	private String searchresult = "";
	private TextView toptext;
	/**
	 * Both page counters are written from the background reply and read by onFooterRefresh to
	 * decide whether another page exists.
	 */
	private int totalpage;
	private int currentpage = 1;
	private String topText = "";

	private ImageView goBack;

	/**
	 * Opens the date picker dialog for the date button.
	 */
	View.OnClickListener relativeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DateTimePicker(textView);
		}
	};

	/**
	 * 消息处理
	 */
	public Handler myHandler = new Handler() {
		// Runs on the UI thread. Each case closes the progress dialog first, so whichever message
		// ends a request also ends the waiting indicator.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SYN_SUCCESS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.sync_ok,
						Toast.LENGTH_LONG).show();
				break;
			case SYN_FAILED:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.sync_no,
						Toast.LENGTH_LONG).show();
				break;
			case GET_DAYRECORD_LIST_SUCCESS: {
				closeProgressDialog();

				// The list was already filled by a runnable posted before this message, so the
				// refresh sees the new rows.
				reflushUI();

			}
				break;
			case GET_DAYRECORD_LIST_FAILED: {
				closeProgressDialog();
				reflushUI();
			}
				break;
			case NETWORK_CONNECTION_FAILS: {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
			}
				break;
			// Sent when the server code is "202". The user sees the session tip and is sent to
			// login, and this screen finishes.
			case -1: {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(DaysheetActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
				break;
			// Sent for server code "101". With no user name the user goes to login; otherwise only
			// a parameter error toast is shown.
			case -3: {

				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();

				}
			}
				break;
			// Sent for server code "106", after a posted runnable has emptied the list, so
			// reflushUI shows the no-data background.
			case -2: {
				closeProgressDialog();
				reflushUI();

			}
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			// Neither loader in this class sets this code. It shows the login limitation notice
			// and moves to login.
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}

	};

	private static String calanderURL = "";
	private static String calanderEventURL = "";
	private static String calanderRemiderURL = "";
	private static final int SYN_SUCCESS = 104;
	private static final int SYN_FAILED = 105;

	static {
		// The calendar provider authority depends on the platform level. Level 8 and up uses
		// com.android.calendar, and older levels use the bare calendar authority. synToMobile
		// builds its URIs from these fields.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";

		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";

		}
	}

	@Override
	public void onResume() {
		// Reloads page 1 each time the screen returns to the front. Because onResume also follows
		// onCreate, the first page is requested both here and in initData.
		super.onResume();

		if (isSearch) {
			getSearchList(searchresult, 1, true);
		} else {
			getList(fomatDate, 1, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// Without a user name no layout, views or listeners are set up.
		if (Config.USERNAME != null) {

			setContentView(R.layout.workreportsheet_listview);
			initView();
			initData();
		}
	}

	public void initView() {

		textView = (Button) findViewById(R.id.showdate);
		listView = (ListView) findViewById(R.id.listView);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		addNewReport = (ImageView) findViewById(R.id.rightImage1);
		goBack = (ImageView) findViewById(R.id.leftImage);

		search = (ImageView) findViewById(R.id.rightImage);
		toptext = (TextView) findViewById(R.id.toptext);

	}

	public void initData() {
		// A search result can later replace this title with a name plus the same suffix.
		toptext.setText("我的日程");

		// ListView 下拉刷新事件
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// Published for getInstance only after the listeners are in place.
		daysheetActivity = this;

		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DaysheetActivity.this,
						MyWorkbench.class);
				startActivity(intent);
				finish();
			}
		});

		addNewReport.setBackgroundResource(R.xml.add_selector);
		addNewReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DaysheetActivity.this,
						AddWorkReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 1);
				intent.putExtras(bundle);
				// Request code 102 is handled in onActivityResult. A "success" flag there reloads
				// page 1 for the date shown on the button.
				startActivityForResult(intent, 102);
			}
		});

		search.setBackgroundResource(R.xml.search_selector);

		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						WorkReportSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 1);
				intent.putExtras(bundle);
				// Request code 101 returns a searchresult JSON string and an optional partner
				// name, which switch this screen into search mode.
				startActivityForResult(intent, 101);
			}
		});

		// 日历

		c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1.
		int month = c.get(Calendar.MONTH) + 1;

		// Month and day are not zero padded. For example, month 3 and day 5 end in "-3-5", the
		// same shape DateTimePicker builds.
		today = c.get(Calendar.YEAR) + "-" + month + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
		fomatDate = today;
		textView.setText(today);
		textView.setOnClickListener(relativeOnClickListener);

		mContents = new ArrayList<Day>();

		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// The progress dialog shown just above is closed by whichever handler message this request
		// sends.
		getList(today, currentpage, true);

		// The adapter is created after the loader starts. This still works because the loader
		// touches mContents and daylist only in runnables posted to the UI thread, and those run
		// after initData returns.
		daylist = new DayReportAdapter(getApplicationContext(), mContents);

		listView.setAdapter(daylist);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped Day is handed to the edit screen through the application object;
				// onDestroy clears it. This screen finishes after opening the editor.
				BaseApplication.getInstance().setmDayContents(
						mContents.get(arg2));
				Intent intent = new Intent(DaysheetActivity.this,
						AddWorkReportActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 1);
				bundle.putString("id", mContents.get(arg2).getId());
				bundle.putString("reportenddate", mContents.get(arg2).getReportenddate());

				intent.putExtras(bundle);

				startActivity(intent);

				finish();
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Captured as final so the dialog's OK handler syncs the row that was
				// long-pressed.
				final Day day = mContents.get(arg2);
				new AlertDialog.Builder(DaysheetActivity.this)
						.setTitle("同步到手机")
						.setMessage("确定同步到手机吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showProgressDialog(
												getResources()
														.getText(
																R.string.string_tip)
														.toString(),
												getResources()
														.getText(
																R.string.waiting_tip)
														.toString());
									  // Runs on the UI thread. The progress dialog is closed by
									  // the SYN_SUCCESS or SYN_FAILED message that synToMobile
									  // sends.
									  synToMobile(day);

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;

			}

		});

	}

	protected void onDestroy() {
		super.onDestroy();
		// Drops the Day handed over on item click so the application object does not keep it after
		// this screen is gone.
		BaseApplication.getInstance().setmDayContents(null);
		if (daysheetActivity == this) {
			daysheetActivity = null;
		}
	};

	/**
	 * Copies one entry into the device calendar. It uses the first calendar's _id, or "1" when the
	 * query returns no rows. It inserts the event with an alarm flag and then a reminder 10
	 * minutes before the start. Any exception along the way, including a failed query, insert or
	 * id parse, makes the result SYN_FAILED.
	 */
	public void synToMobile(Day day) {
		String title = day.gettitle();
		String description = day.getDescribe();
		String dayReportStartTime = day.getReportstartdate();
        String endTime = day.getReportenddate();
		boolean synsuccess;
		try {

			synsuccess = true;
			Cursor userCursor = getContentResolver().query(
					Uri.parse(calanderURL), null, null, null, null);

			String calId = "";
			if (userCursor.getCount() > 0) {
				userCursor.moveToFirst();
				calId = userCursor.getString(userCursor.getColumnIndex("_id")); // 获取用户所使用的日历ID
			} else {

				calId = "1";
			}
			userCursor.close();

			ContentValues event = new ContentValues(); // 事件的具体信息
			event.put("title", title);
			event.put("description", description);
			event.put("calendar_id", calId);
			event.put("eventTimezone", TimeZone.getDefault().getID());
			// Start and end are milliseconds from getTime. An unparseable date string becomes 0.
			event.put("dtstart", getTime(dayReportStartTime));
			event.put("dtend", getTime(endTime));
			event.put("hasAlarm", 1); // 设置有提醒

			Uri newEvent = getContentResolver().insert(
					Uri.parse(calanderEventURL), event); // 插入事件信息
			// The provider returns the new event's URI, and its last path segment is the event id
			// that the reminder row must reference.
			long id = Long.parseLong(newEvent.getLastPathSegment()); // 获取事件ID
			ContentValues values = new ContentValues();
			values.put("event_id", id);
			values.put("minutes", 10); // 提前 minutes 分钟发提醒
			getContentResolver().insert(Uri.parse(calanderRemiderURL), values); // 插入提醒信息

		} catch (Exception e) {
			e.printStackTrace();
			synsuccess = false;
		}

		// The outcome is sent to myHandler from a new thread. The handler closes the dialog and
		// shows the success or failure toast.
		if (synsuccess) {
			new Thread(new Runnable() {
				public void run() {
					Message message = new Message();
					message.what = SYN_SUCCESS;
					myHandler.sendMessage(message);
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				public void run() {
					Message message = new Message();
					message.what = SYN_FAILED;
					myHandler.sendMessage(message);
				}
			}).start();

		}

	}

	/**
	 * Returns milliseconds since the epoch. SimpleDateFormat uses the device's default time zone,
	 * so a date-only value gives local midnight of that day.
	 */
	public static long getTime(String timeStr) {
		long time = 0;
		System.out.println("timeStr" + timeStr);
		StringBuffer sb = new StringBuffer(timeStr);
		// A value containing ':' is read as "yyyy-MM-dd HH:mm:ss". A value with neither '-' nor
		// ':', or one that fails to parse, yields 0 rather than an exception.
		if (timeStr.trim() == null && "".equals(timeStr.trim())) {
			return 0;
		}
		if (timeStr.trim().indexOf("-") == -1
				&& timeStr.trim().indexOf(":") == -1) {
			return 0;
		}

		SimpleDateFormat sdf = null;
		// A colon selects the full date-time pattern; otherwise only the date part is parsed.
		if (timeStr.trim().indexOf(":") != -1) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		try {
			Date date = sdf.parse(sb.toString().trim());
			time = date.getTime();

		} catch (ParseException e) {

			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Returns the instance registered in initData, or null.
	 */
	public static DaysheetActivity getInstance() {

		return daysheetActivity;
	}

	/**
	 * Loads one page of entries for a date. The body is username, currentpage and keyword, and the
	 * date goes in unencoded. On code "100" the page is parsed and handed to showPage with the
	 * refresh flag. Every path ends by sending exactly one message to myHandler.
	 */
	private void getList(final String time, final int currentpages,
			final boolean refresh) {
		map = "";
		map = "username=" + Config.USERNAME; // 保存用户名
		map += "&currentpage=" + String.valueOf(currentpages);
		map += "&keyword=" + time; // 当前时间
		final String body = map;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = "";
				String code = "";

				Message message = new Message();
				try {
					result = NetUtil.HttpPost(Config.GET_DAYREPORT_LIST_URL,
							body, GET_DAYRECORD_LIST);

					// An empty reply is reported as a failure without touching the list.
					if (!"".equals(result)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(result);
							// If the reply has no readable code, code stays empty and the final
							// else reports failure.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// A missing or non-numeric totalpage, currentpage or entry field throws
						// here. The outer catch reports that as GET_DAYRECORD_LIST_FAILED, and the
						// list is left unchanged.
						if ("100".equals(code)) {
							totalpage = Integer
									.parseInt(jo.getString("totalpage")); // 总页数

							currentpage = Integer.parseInt(jo
									.getString("currentpage")); // 当前页
							// With refresh the page replaces the list, which is used for the first
							// page and for reloads. Without it the page is appended, which is used
							// for footer paging.
							// The page is parsed here; mContents is changed on the UI thread, and
							// the adapter is told there.
							final ArrayList<Day> page = new ArrayList<Day>();
							JSONArray ja = jo.getJSONArray("dailyreports");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Day days = new Day();
								days.setId(joo.getString("id"));
								days.setProjectName(joo.getString("projectname"));
								days.setDescribe(joo.getString("describe"));
								days.setReportstartdate(joo
										.getString("reportstartdate"));
								days.setReportenddate(joo
										.getString("reportenddate"));
								days.setProjectId(joo.getString("projectId"));
								String isEdit = joo.getString("isedit");
								Boolean iseditFlag = true;
								
								// Only the exact string "false" turns editing off. Any other
								// value, such as "true" or "0", leaves the entry editable.
								if (isEdit != null && isEdit.equals("false")) {
									iseditFlag = false;
								}
								
								days.setEdit(iseditFlag);
								
								
								days.settitle(joo.getString("reportTitle"));

								days.setCreateName(joo.getString("createname"));

								page.add(days);

							}

							// When fewer than 10 items are held in total, the footer loader is
							// hidden, and otherwise it is shown.
							showPage(page, refresh);

							message.what = GET_DAYRECORD_LIST_SUCCESS;

						} else if ("106".equals(code)) {
							// The list is emptied in a posted runnable. That runnable runs before
							// the -2 message, because both go to the same handler in order.
							message.what = -2;

							myHandler.post(new Runnable() {
								public void run() {
									mContents.clear();
									daylist.notifyDataSetChanged();
								}
							});

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;

						} else {
							message.what = GET_DAYRECORD_LIST_FAILED;
						}

					} else {
						message.what = GET_DAYRECORD_LIST_FAILED;
					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.getMessage() + "123");
					message.what = GET_DAYRECORD_LIST_FAILED;

				}
				// Sent on every path, so the progress dialog is always closed once the request
				// ends.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/** On the UI thread: the page replaces (refresh) or extends the list; under 10 rows in all hide the footer, 10 or more show it. */
	private void showPage(final ArrayList<Day> page, final boolean refresh) {
		myHandler.post(new Runnable() {
			public void run() {
				if (refresh) {
					mContents.clear();
				}
				mContents.addAll(page);
				daylist.notifyDataSetChanged();
				// For example, a refreshed first page of 8 rows hides the footer, while appending
				// 5 rows to 10 shown rows keeps it visible.
				mPullToRefreshView.isFootViewShow(mContents.size() >= 10);
				// The header's last-updated text changes only when a page actually arrives.
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
			}
		});
	}

	/**
	 * Loads one page for the stored search. The form parameter "data" carries the URL-encoded
	 * search JSON. It parses like getList, but isedit is read with getBoolean, so a non-boolean
	 * value throws and the whole page is reported as failed. An empty reply here also clears the
	 * list.
	 */
	public void getSearchList(final String data, final int currentpages,
			final boolean refresh) {

		map = "";
		map = "username=" + Config.USERNAME; // 保存用户名
		map += "&currentpage=" + String.valueOf(currentpages);
		map += "&data=" + NetUtil.encode(data); // 搜索条件
		final String body = map;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = "";
				String code = "";
				Message message = new Message();
				try {
					result = NetUtil.HttpPost(Config.GET_SEARCH_REPORT_URL,
							body, GET_DAYRECORD_LIST);

					if (!"".equals(result)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(result);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							totalpage = Integer
									.parseInt(jo.getString("totalpage")); // 总页数

							currentpage = Integer.parseInt(jo
									.getString("currentpage")); // 当前页
							final ArrayList<Day> page = new ArrayList<Day>();
							JSONArray ja = jo.getJSONArray("dailyreports");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Day days = new Day();
								days.setId(joo.getString("id"));
								days.setProjectName(joo.getString("projectname"));
								days.setDescribe(joo.getString("describe"));
								days.setReportstartdate(joo
										.getString("reportstartdate"));
								days.setReportenddate(joo
										.getString("reportenddate"));
								days.setProjectId(joo.getString("projectId"));
								days.setEdit(joo.getBoolean("isedit"));
								days.settitle(joo.getString("reportTitle"));

								days.setCreateName(joo.getString("createname"));

								page.add(days);

							}

							showPage(page, refresh);

							message.what = GET_DAYRECORD_LIST_SUCCESS;

						} else if ("106".equals(code)) {
							message.what = -2;

							myHandler.post(new Runnable() {
								public void run() {
									mContents.clear();
									daylist.notifyDataSetChanged();
								}
							});

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;

						} else {
							message.what = GET_DAYRECORD_LIST_FAILED;
						}

					} else {
						message.what = GET_DAYRECORD_LIST_FAILED;
						myHandler.post(new Runnable() {
							public void run() {
								mContents.clear();
								daylist.notifyDataSetChanged();
							}
						});
					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				}
				catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage() + "123");
					message.what = GET_DAYRECORD_LIST_FAILED;

				}
				myHandler.sendMessage(message);

			}
		}).start();
	}

	@Override
	public void onPause() {

		// Closes any waiting dialog as the screen leaves the foreground. A later handler message
		// then finds pbDialog null and does nothing extra.
		closeProgressDialog();
		super.onPause();
	}

	/*
	 * 当按下物理返回按钮是 调用此方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not pop the stack. It opens the workbench screen and finishes this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MyWorkbench.class);
			startActivity(intent);
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and replaces pbDialog. The dialog can be cancelled with
		// the back key but not by touching outside it.
		pbDialog = new GarratiaProgressDialog(this);

		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {

		// Calling this when nothing is shown has no effect, which is why every handler case can
		// call it unconditionally.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();

			pbDialog = null;
		}
	}

	/**
	 * Re-evaluates the add button, then redraws the list. The list gets the normal background when
	 * it has rows and the no-data background when it is empty.
	 */
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);

		addBtnIsShow();

		daylist.notifyDataSetChanged();
		if (mContents.size() > 0) {
			listView.setBackgroundResource(R.drawable.background);

			listView.postInvalidate();

		}else {  
			listView.setBackgroundResource(R.drawable.nodata);
		}

	}

	private int showOrHide = 1;

	private void addBtnIsShow() {
		// When dayCompare returns 1 for today and the chosen date, the add button is hidden; any
		// other result shows it.
		if (MyTools.dayCompare(today, fomatDate) == 1) {
			showOrHide = 1;
		} else {
			showOrHide = 2;
		}
		onRefresh(showOrHide);
	}

	/**
	 * Values other than 1 and 2 leave the button's visibility unchanged.
	 */
	public void onRefresh(int showOrHide) {
		switch (showOrHide) {
		case 1:
			addNewReport.setVisibility(View.INVISIBLE);

			break;
		case 2:
			addNewReport.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Normalises the button text through yyyy-MM-dd, so fixed substrings can be read. For example,
	 * a one-digit month 3 and day 5 become "03" and "05", so substring(5, 7) gives 3 and
	 * substring(8, 10) gives 5.
	 */
	public void DateTimePicker(final TextView showTextView) {
		String datestr = showTextView.getText().toString();// 初始化要显示日期

		// 把日期转换成标准格式的字符串
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			datestr = df.format(df.parse(datestr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.datatiem_dialog, null);
		DatePicker datePicker = (DatePicker) textEntryView
				.findViewById(R.id.adddaysheet_datapick);
		TimePicker timePicker = (TimePicker) textEntryView
				.findViewById(R.id.adddaysheet_timepick);
		timePicker.setVisibility(View.GONE);
		int y = Integer.parseInt(datestr.substring(0, 4));
		int m = Integer.parseInt(datestr.substring(5, 7));
		int d = Integer.parseInt(datestr.substring(8, 10));

		// Set before the dialog opens, so pressing OK without touching the picker keeps the date
		// already shown.
		fomatDate = y + "-" + m + "-" + d;
		datePicker
				.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						monthOfYear = monthOfYear + 1;
						fomatDate = year + "-" + monthOfYear + "-"
								+ dayOfMonth;
					}
				});
		builder.setTitle("请选择日程日期");

		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface. OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				showTextView.setText(fomatDate);
				
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources().getText(R.string.waiting_tip)
						.toString());
				// The list is emptied before the request, so a failed load leaves it blank rather
				// than stale. A picked date ends search mode and loads from page 1.
				mContents.clear();
				daylist.notifyDataSetChanged();
				isSearch = false;
				getList(fomatDate, 1, true);
				// Updates the add button for the new date right away instead of waiting for the
				// reply.
				addBtnIsShow();

			}
		});

		builder.setNegativeButton("取消",new DialogInterface. OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always restarts from page 1 and replaces the list.
		currentpage = 1;
		String requestTime = textView.getText().toString();
		if (isSearch) {
			getSearchList(searchresult, currentpage, true);
		} else {

			getList(requestTime, currentpage, true);
		}
		// Marked complete as soon as the background request starts, not when its reply arrives.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		String requestTime = textView.getText().toString();
		// For example, on page 2 of 3 this requests page 3 and appends it. On page 3 of 3 only the
		// last-page toast appears.
		if (currentpage < totalpage) {

			if (isSearch) {
				getSearchList(searchresult, currentpage + 1, false);
			} else {
				getList(requestTime, currentpage + 1, false);
			}

			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. The request code selects the search branch (101) or
		// the add branch (102).
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 101:

				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");

					topText = bundle.getString("partnerName");
					System.out.println("--->:searchresult" + searchresult);
					// An empty search string leaves the current mode and list unchanged.
					if (searchresult.length() > 0) {
						currentpage = 1;
						isSearch = true;
						mContents.clear();

						JSONObject jo1 = null;
						jo1 = JsonUtils.getObject(searchresult);

						// A reportDate in the search JSON sets fomatDate and the date button. When
						// it is empty, the button shows today while fomatDate stays empty.
						if (searchresult.indexOf("reportDate") > -1) {
							try {

								String reportDate = jo1
										.getString("reportDate");
								fomatDate = reportDate;
								if (reportDate.equals("")) {
									reportDate = today;
								}

								textView.setText(reportDate);

								// A missing partner name falls back to the first-person prefix, so
								// the title reads as the user's own schedule.
								if (topText == null || "".equals(topText)) {
									topText = "我";
								}

								toptext.setText(topText + "的日程");

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// The footer is shown before results arrive; showPage sets it again from
						// the row count once the page lands.
						mPullToRefreshView.isFootViewShow(true);

						showProgressDialog(getResources().getText(
								R.string.string_tip).toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());

						getSearchList(searchresult, currentpage, true);
						// Runs at once with the cleared list, so the no-data background shows
						// until the search reply refreshes it.
						reflushUI();

					}
				}
				break;

			case 102:

				if (bundle != null) {
					String flag = bundle.getString("flag");

					// Only a "success" flag from the add screen triggers a reload of page 1 for
					// the date on the button.
					if ("success".equals(flag)) {

						showProgressDialog(getResources().getText(
								R.string.string_tip).toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());

						String data2 = textView.getText().toString();

						getList(data2, 1, true);

					}

				}
				break;

			}
		}
	}

}
