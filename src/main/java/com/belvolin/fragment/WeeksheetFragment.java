/*
 * Shows the weekly and monthly work reports for Config.USERNAME in two switchable lists. Each list
 * is loaded one page at a time on a worker thread, and the result reaches the views through that
 * side's own Handler. The week side has a seven-button week strip and a month grid that slides
 * over it. Picking a day on either updates the today and fomatDate strings, and refreshList then
 * fetches either the plain list or, after a search chooser returns, a search keyed by employee id.
 * The month side keys its requests by fomatDateMonth, which is set through a year-month picker,
 * and pages with a pull footer. Both sides map the response code field the same way (100 success,
 * 101 parameter or login check, 106 no data, 202 login screen) and reload after onActivityResult.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.calendar.BtCalendarView;
import com.belvolin.calendar.OnDateSelectedListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddWorkReportActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.SharesChooseActivityMonth;
import com.garratia.ibu.activity.SharesChooseActivityWeek1;
import com.garratia.ibu.adapter.MonthReportAdapter;
import com.garratia.ibu.adapter.WeekReportAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Month;
import com.garratia.ibu.model.Week;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.menuview.weelyandmonth.WeeklyDetailsActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 *                                                                              
 *   Module             : 工作日志模块                      
 * 
*******************************************************************************/

public class WeeksheetFragment extends Fragment implements OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	// 请求Code
	public static final int GET_WEEKRECORD_LIST = 1001;
	/**
	 * Passed to NetUtil.HttpPost as its third argument by the month requests, and equal to the
	 * week request code. Several week and month message codes below also share values (success
	 * 100101, failure 100102). This works because week results only go to myHandler and month
	 * results only to myHandlerMonth, so a code never reaches the other side's switch.
	 */
	public static final int GET_MONTHRECORD_LIST = 1001;
	// 获取周报列表成功
	public static final int GET_WEEKRECORD_LIST_SUCCESS = 100101;
	// 获取周报列表失败
	public static final int GET_WEEKRECORD_LIST_FAILED = 100102;
	// 获取周报列表无数据
	public static final int MY_WEEK_NO_DATA = 1002;
	// 获取月报列表成功
	public static final int GET_MONTHRECORD_LIST_SUCCESS = 100101;
	// 搜索月报列表成功
	public static final int GET_MONTHRECORD_LIST_SUCCESS_SEARCH = 100108;
	// 获取月报列表失败
	public static final int GET_MONTHRECORD_LIST_FAILED = 100102;
	// 网络不可用
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	// http链接请求超时
	public static final int HTTP_TIMEOUT = 100104;
	/**
	 * The toolbar images act on whichever of week or month is checked. goBack leaves search mode
	 * or toggles the side menu, addNewReport opens the editor, and search opens a chooser.
	 */
	private ImageView goBack, addNewReport, search;
	private WeekReportAdapter weeklist = null;
	/**
	 * Backing list of WeekReportAdapter. myHandler replaces its whole content on the UI thread
	 * with each page a worker thread delivers, so it holds one page at a time.
	 */
	private ArrayList<Week> mContents = null;
	/**
	 * pbDialog is replaced on every week request. pbDialogMonth is kept if it already exists, so
	 * overlapping month requests share one dialog, and the first result to arrive closes it.
	 */
	private GarratiaProgressDialog pbDialog, pbDialogMonth;
	/**
	 * Last form-encoded parameter string built for a week request (mapMonth below is the same for
	 * month). Each request copies it into a final local before its thread starts.
	 */
	private String map;
	private String mapMonth;
	/**
	 * True after a week search returns from the chooser. refreshList then calls getSearchList with
	 * partnerID instead of getList. The back button clears it through message 200.
	 */
	private boolean isSearch = false;
	private String searchresult = "";
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page sent with week requests. It is reset to 1 before reloads, and nothing in the week flow
	 * increments it.
	 */
	private int currentpage = 1;
	/**
	 * Same view as cv, since both are looked up from R.id.cv. Its height is the slide distance for
	 * the open and close animations.
	 */
	private View inner;
	/**
	 * Container of the month calendar. animation hides it after the slide up, animationOpen shows
	 * it, and pressing it closes the calendar.
	 */
	private RelativeLayout swipeRe;
	/**
	 * today is the selected day without zero padding and is sent as weekreporttime; for example,
	 * month 3 and day 7 end in '-3-7'. Date picks on the grid or the strip set fomatDate to the
	 * first of that month ('-01'). reflushUI compares today and fomatDate. partnerID is the
	 * employee id returned by the week search chooser.
	 */
	private String partnerID, today, fomatDate;
	/**
	 * todayMonth is the zero-padded current date, fixed at creation. fomatDateMonth is the
	 * year-month-day string sent as monthreporttime and reportDate, and the month picker changes
	 * it.
	 */
	private String partnerName, todayMonth, fomatDateMonth;
	private String partnerNameMonth, partnerIDMonth, searchResultMonth;
	private LinearLayout week1;
	private TextView toptext;
	private BtCalendarView cv;
	/**
	 * Raw screen coordinates recorded when swipeRe is pressed.
	 */
	private int currentX;
	private int currentY;
	/**
	 * Set to 1 by getList's worker thread on any non-empty response, then set to 1 or 0 again by
	 * onRefresh. reflushUI reads it, and week item clicks pass it to WeeklyDetailsActivity as the
	 * 'temp' extra.
	 */
	private int temp = 0;
	/**
	 * Week-strip buttons from Sunday to Saturday. initCalendarData stores each day's 'yyyy-MM-dd
	 * HH:mm:ss' text as the button's tag, and onClick parses that tag back.
	 */
	private Button btnSun, btnMon, btnTues, btnWed, btnThur, btnFri, btnSat;

	private ListView listView, listViewMonth;
	/**
	 * Receives touches on the week strip so that MyOnGestureListener can open the month calendar
	 * on a fling.
	 */
	private GestureDetector mGestureDetector;
	// 向下拖动的矩形区域
	private Rect normal = new Rect();
	Week week;
	/**
	 * DateFormat.parse reads only the leading 'yyyy-MM-dd' part of its input, so the ' 00:00:00'
	 * appended in message 4 is ignored.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private RadioGroup radioGroup;
	private RadioButton radioButtonWeek, radioButtonMonth;
	private RelativeLayout relativeLayoutWeek;
	private View linearLayoutMonth;
	/**
	 * Which side is visible. Only the radio group listener flips it. The toolbar buttons,
	 * onActivityResult and message -2 read it to pick the list they act on.
	 */
	private boolean isWeekChecked = true;
	private MonthReportAdapter monthlist = null;
	/**
	 * Backing list of MonthReportAdapter. handleData and handleDataSearch clear and refill it on
	 * the UI thread with one page.
	 */
	private ArrayList<Month> mContentsMonth = null;;
	private PullToRefreshView mPullToRefreshViewMonth;
	/**
	 * Month paging state. Each successful load overwrites it from the server's currentpage and
	 * totalpage fields, and the footer only moves forward while currentpageMonth is below
	 * totalpageMonth.
	 */
	private int currentpageMonth = 1;
	private int totalpageMonth = 1;
	/**
	 * Shows the selected month as 'yyyy-MM'. showPicker parses this text, and a successful month
	 * edit reloads using it.
	 */
	private Button weekTimeView;
	/**
	 * Set to the current time in initData and again in initViewMonth. The month picker's callback
	 * reads its day of month.
	 */
	private Calendar c;
	private DatePickerDialog dialog;
	/**
	 * Style value for onRefresh and onRefreshMonth: 2 when the selected period compares equal to
	 * the current one and came back empty, 1 otherwise.
	 */
	private int showOrHide = 1;
	private int showOrHideMonth = 1;
	private boolean isSearchMonth = false;

	/**
	 * Only the superclass call has an effect here; the view and data are set up in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both sides live in this one layout. initView must run before initData because initData,
		// through initCalendarData, uses the buttons initView looks up; initViewMonth must
		// likewise precede initDataMonth. Each data setup starts a network load at once, so the
		// first week and month requests run in parallel.
		View v = inflater.inflate(R.layout.workreportsheet_listview_update,
				container, false);
		initView(v);
		initData();
		initViewMonth(v);
		initDataMonth();
		return v;
	}

	/**
	 * initView 初始化控件.
	 */
	public void initView(View v) {
		// A cache color hint of 0 makes the scrolling cache transparent, so the background shows
		// while the list scrolls.
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.main_pull_refresh_view);
		// The week pull view starts with both header and footer hidden.
		mPullToRefreshView.isFootViewShow(false);
		mPullToRefreshView.isHeaderViewShow(false);
		addNewReport = (ImageView) v.findViewById(R.id.tp_rightImage_1);
		goBack = (ImageView) v.findViewById(R.id.tp_leftImage);
		search = (ImageView) v.findViewById(R.id.tp_rightImage);
		search.setBackgroundResource(R.xml.select);
		radioGroup = (RadioGroup) v.findViewById(R.id.tp_rg);
		radioButtonWeek = (RadioButton) v.findViewById(R.id.tp_rb_left);
		radioButtonMonth = (RadioButton) v.findViewById(R.id.tp_rb_right);
		relativeLayoutWeek = (RelativeLayout) v.findViewById(R.id.rl_week);
		linearLayoutMonth = v.findViewById(R.id.month_report_layout);
		// Looks up the week strip and month calendar and wires their touch handlers. initData
		// fills the strip afterwards.
		initCalendar(v);
	}

	/**
	 * The adapter is attached after getListMonth starts. This is fine because the request runs on
	 * a thread and its result only reaches mContentsMonth later, through myHandlerMonth on the UI
	 * thread.
	 */
	private void initViewMonth(View v) {
		listViewMonth = (ListView) v.findViewById(R.id.listView_month);
		weekTimeView = (Button) v.findViewById(R.id.showdate_month);
		listViewMonth.setCacheColorHint(0);
		c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int getMonth = c.get(Calendar.MONTH) + 1;
		int getDay = c.get(Calendar.DAY_OF_MONTH);
		String strgetMonth = String.valueOf(getMonth);
		String strgetDay = String.valueOf(getDay);
		// Pads month and day to two digits, so 3 and 7 become '03' and '07'. weekTimeView must
		// read 'yyyy-MM' because showPicker reads the month with substring(5, 7).
		if (10 > getMonth) {
			strgetMonth = "0" + strgetMonth;
		}
		if (10 > getDay) {
			strgetDay = "0" + strgetDay;
		}
		todayMonth = year + "-" + strgetMonth + "-" + strgetDay;
		fomatDateMonth = todayMonth;
		weekTimeView.setText(year + "-" + strgetMonth);
		mContentsMonth = new ArrayList<Month>();
		// mContentsMonth already exists when the first request starts, so the handler has a list
		// to fill.
		getListMonth(todayMonth, currentpageMonth);
		monthlist = new MonthReportAdapter(getActivity(), mContentsMonth);
		listViewMonth.setAdapter(monthlist);
		// 月报修改进入该月报的编辑界面中
		listViewMonth.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				BaseApplication baseApplication = BaseApplication.getInstance();
				baseApplication.setmMonthContents(mContentsMonth.get(arg2));
				Intent intent = new Intent(getActivity(),
						AddWorkReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 3);
				bundle.putString("id", mContentsMonth.get(arg2).getId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		});
		listViewMonth.setDivider(getResources().getDrawable(
				R.drawable.line_list));
		mPullToRefreshViewMonth = (PullToRefreshView) v
				.findViewById(R.id.main_pull_refresh_view_month);
		// 月报更多
		mPullToRefreshViewMonth.isFootViewShow(false);
		mPullToRefreshViewMonth.isHeaderViewShow(false);
	}

	private void initDataMonth() {
		// Tapping the month button opens the year-month picker.
		weekTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPicker(arg0);
			}
		});
		mPullToRefreshViewMonth
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Pulling the header always reloads from page 1.
						currentpageMonth = 1;
						refreshListMonth();
						mPullToRefreshViewMonth.onHeaderRefreshComplete();
					}

				});
		mPullToRefreshViewMonth
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The next page is requested only while currentpageMonth is below
						// totalpageMonth. It replaces the list, because handleData clears
						// mContentsMonth. For example, with totalpage 3 and currentpage 1 a pull
						// requests page 2; at page 3 a toast is shown instead. Both branches close
						// the footer at once, before the request finishes.
						if (currentpageMonth < totalpageMonth) {
							currentpageMonth++;
							refreshListMonth();
							mPullToRefreshViewMonth.onFooterRefreshComplete();
						} else {
							Toast.makeText(getActivity(), "没有更多了",
									Toast.LENGTH_SHORT).show();
							mPullToRefreshViewMonth.onFooterRefreshComplete();
						}
					}
				});
	}

	/**
	 * animation 下方日历移动的动画
	 */
	public void animation(int ref) {
		// Slides the calendar up by its own height over 400 ms. When the slide ends, swipeRe is
		// hidden so the calendar stays out of view, and a positive ref reloads the week list for
		// the new today. Pressing swipeRe passes 0, and a date picked on the grid passes 1.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
				0 - inner.getHeight());
		ta.setDuration(400);
		cv.startAnimation(ta);
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				swipeRe.setVisibility(View.GONE);
				if (ref > 0) {
					refreshList();
				}
			}
		});
	}

	/**
	 * animation 下方日历开启的动画
	 */
	public void animationOpen() {
		// swipeRe must be visible before the slide starts, or the calendar would move in while
		// hidden. The slide starts one calendar height above its laid-out place and ends at it.
		swipeRe.setVisibility(View.VISIBLE);
		TranslateAnimation ta = new TranslateAnimation(0, 0,
				0 - inner.getHeight(), 0);
		ta.setDuration(400);
		cv.startAnimation(ta);
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				swipeRe.setVisibility(View.VISIBLE);
			}
		});
	}

	public void initData() {
		// In search mode, sends message 200 to the visible side's handler to leave the search and
		// reload. Otherwise it toggles the side menu, but only when the host is IBUMainActivity.
		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWeekChecked) {
					if (isSearch) {
						Message msg = myHandler.obtainMessage(200);
						msg.sendToTarget();
					} else {
						if (getActivity() instanceof IBUMainActivity) {
							IBUMainActivity fca = (IBUMainActivity) getActivity();
							fca.toggle();
						}
					}
				} else {
					if (isSearchMonth) {
						Message msg = myHandlerMonth.obtainMessage(200);
						msg.sendToTarget();
					} else {
						if (getActivity() instanceof IBUMainActivity) {
							IBUMainActivity fca = (IBUMainActivity) getActivity();
							fca.toggle();
						}
					}
				}

			}
		});
		// Opens the editor for a new report: tab 2 for a week report, tab 3 for a month report.
		// Request code 102 makes a returned 'success' reload the visible list.
		addNewReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWeekChecked) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AddWorkReportActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tabcurrent", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 102);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AddWorkReportActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tabcurrent", 3);
					intent.putExtras(bundle);
					startActivityForResult(intent, 102);
				}

			}
		});
		// 点击查询.
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the week or month search chooser with request code 101. onActivityResult
				// then stores the partner fields and turns on search mode.
				if (isWeekChecked) {
					Intent intent = new Intent(getActivity(),
							SharesChooseActivityWeek1.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tabcurrent", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 101);
				} else {
					Intent intent = new Intent(getActivity(),
							SharesChooseActivityMonth.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tabcurrent", 3);
					intent.putExtras(bundle);
					startActivityForResult(intent, 101);
				}
			}
		});
		// Unlike the month side, today is built without zero padding: month 3 day 7 gives
		// 'year-3-7'. fomatDate starts equal to it, so the first reflushUI compares identical
		// strings.
		c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		today = year + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH);
		fomatDate = today;
		mContents = new ArrayList<Week>();
		// Starts the first week load, then marks the current weekday on the strip.
		getList(today, currentpage);
		initCalendarData(null);
		weeklist = new WeekReportAdapter(getActivity(), mContents);
		listView.setAdapter(weeklist);
		// A tapped week report is stored in BaseApplication and opened in WeeklyDetailsActivity
		// with its id and the current temp. Request code 102 makes a 'success' result reload the
		// list.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				BaseApplication baseApplication = BaseApplication.getInstance();
				baseApplication.setmWeekContents(mContents.get(arg2));
				Intent intent = new Intent(getActivity(),
						WeeklyDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 2);
				bundle.putString("id", mContents.get(arg2).getId());
				bundle.putInt("temp", temp);
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		mGestureDetector = new GestureDetector(getActivity(),
				new MyOnGestureListener());
		// Switching tabs only swaps visibility and isWeekChecked. No request is sent; the month
		// adapter just redraws what it already holds.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						switch (arg1) {
						case R.id.tp_rb_left:
							relativeLayoutWeek.setVisibility(View.VISIBLE);
							linearLayoutMonth.setVisibility(View.GONE);
							isWeekChecked = true;
							break;
						case R.id.tp_rb_right:
							relativeLayoutWeek.setVisibility(View.GONE);
							linearLayoutMonth.setVisibility(View.VISIBLE);
							isWeekChecked = false;
							monthlist.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * getList 获取工作周报列表。
	 */
	private void getList(String time, final int currentpages) {
		// Shows the progress dialog, then posts username, date and page as a form-encoded string
		// from a worker thread. The response's code field becomes the message code: 100 gives
		// success with the parsed list as obj, 101 gives -3, 106 gives -2, 202 gives -1. Any other
		// code or an empty body gives GET_WEEKRECORD_LIST_FAILED. Timeouts and refused connections
		// get their own codes.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&weekreporttime=" + time;
		map += "&currentpage=" + String.valueOf(currentpages);
		// Copied into a final local so the thread sends these parameters even if a later request
		// rebuilds map.
		final String params = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_WEEKREPORT_LIST_URL,
							params, GET_WEEKRECORD_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						// Set from the worker thread on any non-empty body, before the code is
						// checked.
						temp = 1;
						try {
							jo = JsonUtils.getObject(res);
							// If the body is not valid JSON, code stays empty and falls through to
							// the FAILED branch, so jo is never read while null.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							// Entries are replaced, not appended, so each request shows exactly
							// one page; the handler swaps them in.
							ArrayList<Week> loaded = new ArrayList<Week>();
							// obj is set before the loop fills the list. If a field is missing
							// partway, the outer catch reports FAILED, but the handler still
							// receives and shows the entries read so far.
							message.obj = loaded;
							{
								JSONArray ja = jo.getJSONArray("weeklyreports");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									Week weeks = new Week();
									weeks.setId(joo.getString("id"));
									weeks.setStartTime(joo
											.getString("reportstartdate"));
									weeks.setEndTime(joo
											.getString("reportenddate"));
									weeks.setDescribe(joo
											.getString("describe"));
									weeks.setTitle(joo.getString("reportTitle"));
									weeks.setCreatorName(joo
											.getString("creatorName"));
									// contentNext may be JSON null and is then stored as an empty
									// string. Every other field must be present, or getString
									// throws and the response counts as failed.
									if (joo.isNull("contentNext")) {
										weeks.setContentNext("");
									} else {
										weeks.setContentNext(joo
												.getString("contentNext"));
									}
									weeks.setEdit(joo.getBoolean("isedit"));
									loaded.add(weeks);
								}
							}
							message.what = GET_WEEKRECORD_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = GET_WEEKRECORD_LIST_FAILED;
						}
					} else {
						message.what = GET_WEEKRECORD_LIST_FAILED;
					}
				} catch (SocketTimeoutException c) {
					System.out.println("" + c.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_WEEKRECORD_LIST_FAILED;
				}
				// One message is sent per request whichever branch ran, so the handler can close
				// the dialog in every case.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Uses the same request and code mapping as getList, but against the search URL, with
	 * getSearchData's JSON as the data parameter. The next-period text comes from
	 * reportContentNext, which must be present, and every result is marked not editable. temp is
	 * left unchanged.
	 */
	private void getSearchList(String key, final int currentpages) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(currentpages);
		map += "&data=" + key;
		final String params = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_SEARCH_WEEKREPORT_URL,
							params, GET_WEEKRECORD_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							ArrayList<Week> loaded = new ArrayList<Week>();
							message.obj = loaded;
							{
								JSONArray ja = jo.getJSONArray("weeklyreports");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									Week weeks = new Week();
									weeks.setId(joo.getString("id"));
									weeks.setStartTime(joo
											.getString("reportstartdate"));
									weeks.setEndTime(joo
											.getString("reportenddate"));
									weeks.setDescribe(joo
											.getString("describe"));
									weeks.setEdit(false);
									weeks.setContentNext(joo
											.getString("reportContentNext"));
									weeks.setCreatorName(joo
											.getString("creatorName"));
									weeks.setTitle(joo.getString("reportTitle"));
									loaded.add(weeks);
								}
							}
							message.what = GET_WEEKRECORD_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = GET_WEEKRECORD_LIST_FAILED;
						}
					} else {
						message.what = GET_WEEKRECORD_LIST_FAILED;
					}
				} catch (SocketTimeoutException c) {
					System.out.println("" + c.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_WEEKRECORD_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 暂停时关闭对话框
	 */
	@Override
	public void onPause() {
		// Closes only the week dialog. The month dialog is closed when its result arrives or in
		// onDestroy.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Only the month dialog is closed here; onPause already closed the week one.
		closeProgressDialogMonth();
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread and receives every week message: list results from getList and
	 * getSearchList, calendar picks (4) and the back button's leave-search request (200). A
	 * message whose obj is a list first replaces mContents, whatever its code, before the switch
	 * handles dialogs, toasts and navigation. Messages that arrive once getActivity() is null are
	 * dropped.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			if (msg.obj instanceof ArrayList) {
				synchronized (mContents) {
					mContents.clear();
					mContents.addAll((ArrayList<Week>) msg.obj);
				}
				weeklist.notifyDataSetChanged();
			}
			switch (msg.what) {
			// -1 comes from response code 202 and opens LoginActivity.
			case -1:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent4 = new Intent();
				intent4.setClass(getActivity(), LoginActivity.class);
				startActivity(intent4);
				break;
			// 请求列表成功
			case GET_WEEKRECORD_LIST_SUCCESS:
				// 关闭进度loadingDialog
				closeProgressDialog();
				reflushUI();
				break;
			// 请求列表失败
			case GET_WEEKRECORD_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			// -2 comes from response code 106. The week list is emptied, while on the month side
			// the adapter only redraws.
			case -2:
				closeProgressDialog();
				if (isWeekChecked) {
					synchronized (mContents) {
						mContents.clear();
					}
					weeklist.notifyDataSetChanged();

				} else {
					monthlist.notifyDataSetChanged();
				}
				break;
			// -3 comes from response code 101. With no username the login screen opens; otherwise
			// a parameter-error toast is shown. Each branch has its own break.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent3 = new Intent();
					intent3.setClass(getActivity(), LoginActivity.class);
					startActivity(intent3);
					break;
				} else {
					Toast.makeText(getActivity(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
			// 网络不可用
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			// 请求时间过长
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			// Handles a date picked on the month grid. The bundle's month is increased by one, and
			// month and day are zero-padded for parsing; month 2 and day 7 become '-03-07'. The
			// strip is rebuilt around that date, today gets the unpadded form, fomatDate gets the
			// first of the month, and animation(1) reloads page 1 when the slide ends.
			case 4:
				Bundle datas = msg.getData();
				int year = datas.getInt("year");
				int month = (datas.getInt("month")) + 1;
				int day = datas.getInt("day");
				String yearString = String.valueOf(year);
				String monthStirng;
				String dayString;
				if (month > 9) {
					monthStirng = String.valueOf(month);
				} else {
					monthStirng = "0" + String.valueOf(month);
				}
				if (day > 9) {
					dayString = String.valueOf(day);
				} else {
					dayString = "0" + String.valueOf(day);
				}
				String dateString = yearString + "-" + monthStirng + "-"
						+ dayString;
				Date dateCreate = null;
				try {
					dateCreate = df.parse(dateString + " 00:00:00");
					initCalendarData(dateCreate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				currentpage = 1;
				today = year + "-" + month + "-" + day;
				fomatDate = yearString + "-" + monthStirng + "-" + "01";
				animation(1);
				break;
			// Leaves week search mode and reloads the plain list for today at the current page.
			case 200:
				isSearch = false;
				if (toptext != null) {
					toptext.setText("工作周报");
				}
				refreshList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示ProgressDialog对话框
	 */
	protected void showProgressDialog(String title, String message) {
		// Any earlier week dialog is closed first, so pbDialog refers to at most one dialog.
		closeProgressDialog();
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The dialog can be closed with the back key but not by touching outside it.
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭ProgressDialog对话框
	 */
	protected void closeProgressDialog() {
		// The reference is cleared only when the dialog was showing; one already dismissed stays
		// referenced until the next show replaces it.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Makes the list visible, redraws it and picks a style. Style 2 applies when
	 * MyTools.weekCompare returns 0 for today and fomatDate, the page is empty and temp is 1.
	 * Otherwise style 1 applies.
	 */
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");

		listView.setVisibility(View.VISIBLE);
		weeklist.notifyDataSetChanged();
		if (mContents.size() > 0) {
			listView.postInvalidate();
		}
		if (MyTools.weekCompare(today, fomatDate) == 0 && mContents.size() == 0
				&& temp == 1) {
			showOrHide = 2;
		} else {
			showOrHide = 1;
		}

		onRefresh(showOrHide);
	}

	/**
	 * onRefresh 刷新的时候进行样式处理
	 */
	public void onRefresh(int showOrHide) {
		// Both cases keep addNewReport visible. They differ only in temp, which is later passed to
		// WeeklyDetailsActivity: 1 for style 1, 0 for style 2.
		switch (showOrHide) {
		case 1:
			addNewReport.setVisibility(View.VISIBLE);
			temp = 1;
			break;
		case 2:
			addNewReport.setVisibility(View.VISIBLE);
			temp = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * 日期控件
	 * @param showTextView
	 */
	public void DateTimePicker(final TextView showTextView) {
		// Reads the date from the TextView and normalizes it through df. If the text does not
		// parse, it is used as is, so it must still hold digits at positions 0-3, 5-6 and 8-9, or
		// parseInt throws.
		String datestr = showTextView.getText().toString();
		try {
			datestr = df.format(df.parse(datestr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Builder builder = new AlertDialog.Builder(getActivity());
		View textEntryView = LayoutInflater.from(getActivity()).inflate(
				R.layout.datatiem_dialog, null);
		DatePicker DatePicker1 = (DatePicker) textEntryView
				.findViewById(R.id.adddaysheet_datapick);
		TimePicker TimePicker1 = (TimePicker) textEntryView
				.findViewById(R.id.adddaysheet_timepick);
		// Only the date part of the shared dialog layout is used.
		TimePicker1.setVisibility(View.GONE);

		int y = Integer.parseInt(datestr.substring(0, 4));
		int m = Integer.parseInt(datestr.substring(5, 7));
		int d = Integer.parseInt(datestr.substring(8, 10));

		// fomatDate is set unpadded here and follows every change in the picker. The confirm
		// button writes it into the TextView and loads the week list for it.
		fomatDate = y + "-" + m + "-" + d;

		// DatePicker months are zero-based, hence m - 1 going in and monthOfYear + 1 coming out.
		DatePicker1
				.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						int month = monthOfYear + 1;
						fomatDate = year + "-" + month + "-" + dayOfMonth;
					}
				});
		builder.setTitle("请选择周报日期");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showTextView.setText(fomatDate);
				getList(fomatDate, currentpage);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}

	/**
	 * Request 101 comes from the search choosers, 102 from the editor and details screens. Only
	 * RESULT_OK is handled, and each result applies to whichever side isWeekChecked selects when
	 * it returns.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 筛选条件:101, 编辑器:102
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 101:
				if (bundle != null) {
					if(isWeekChecked) {
						// A week search stores the chosen partner, restarts at page 1 and turns on
						// search mode before reloading, so refreshList takes the search path.
						partnerID = bundle.getString("partnerID");
						partnerName = bundle.getString("partnerName");
						currentpage = 1;
						isSearch = true;
						refreshList();
					} else {
						// refreshListMonth overwrites searchResultMonth with the JSON from
						// getSearchDataMonth, so the chooser's 'searchresult' value is not what
						// gets sent.
						searchResultMonth = "";
						searchResultMonth = bundle.getString("searchresult");
						partnerIDMonth = bundle.getString("partnerID");
						partnerNameMonth = bundle.getString("partnerName");
						currentpageMonth = 1;
						isSearchMonth = true;
						// 月报搜索后显示更多
						mPullToRefreshViewMonth.isFootViewShow(true);
						refreshListMonth();
					}
				}
				break;
			case 102:
				if (bundle != null) {
					String flag = bundle.getString("flag");
					if(isWeekChecked) {
						if ("success".equals(flag)) {
							isSearch = false;
							currentpage = 1;
							refreshList();
						}
					} else {
						if ("success".equals(flag)) {
							// Reloads from page 1 using the button's 'yyyy-MM' text rather than
							// fomatDateMonth.
							String data2 = weekTimeView.getText().toString();
							isSearchMonth = false;
							currentpageMonth = 1;
							getListMonth(data2, currentpageMonth);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 自定义的一个手势监听类，滑动时打开日历
	 */
	private class MyOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Any fling on the week strip opens the month calendar, whatever its direction or
			// speed.
			WeeksheetFragment.this.animationOpen();
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Required by the pull-to-refresh interfaces this fragment implements; both do nothing.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	/**
	 * Handles taps on the seven week-strip buttons, the only views given this fragment as their
	 * click listener. All seven are reset to the grey style, the tapped one is highlighted, and
	 * its tag is read.
	 */
	@Override
	public void onClick(View v) {
		btnSun.setBackgroundColor(0);
		btnMon.setBackgroundColor(0);
		btnTues.setBackgroundColor(0);
		btnWed.setBackgroundColor(0);
		btnThur.setBackgroundColor(0);
		btnFri.setBackgroundColor(0);
		btnSat.setBackgroundColor(0);
		btnSun.setTextColor(Color.rgb(102, 102, 102));
		btnMon.setTextColor(Color.rgb(102, 102, 102));
		btnTues.setTextColor(Color.rgb(102, 102, 102));
		btnWed.setTextColor(Color.rgb(102, 102, 102));
		btnThur.setTextColor(Color.rgb(102, 102, 102));
		btnFri.setTextColor(Color.rgb(102, 102, 102));
		btnSat.setTextColor(Color.rgb(102, 102, 102));
		String content = "";
		switch (v.getId()) {
		case R.id.rbSun:
			content = (String) btnSun.getTag();
			btnSun.setTextColor(Color.rgb(255, 255, 255));
			btnSun.setBackgroundResource(R.drawable.date_background);
			break;
		case R.id.rbMon:
			content = (String) btnMon.getTag();
			btnMon.setTextColor(Color.rgb(255, 255, 255));
			btnMon.setBackgroundResource(R.drawable.date_background);
			break;
		case R.id.rbTues:
			content = (String) btnTues.getTag();
			btnTues.setTextColor(Color.rgb(255, 255, 255));
			btnTues.setBackgroundResource(R.drawable.date_background);
			break;
		case R.id.rbWed:
			content = (String) btnWed.getTag();
			btnWed.setTextColor(Color.rgb(255, 255, 255));
			btnWed.setBackgroundResource(R.drawable.date_background);
			break;
		case R.id.rbThur:
			content = (String) btnThur.getTag();
			btnThur.setTextColor(Color.rgb(255, 255, 255));
			btnThur.setBackgroundResource(R.drawable.date_background);
			break;
		case R.id.rbFri:
			content = (String) btnFri.getTag();
			btnFri.setTextColor(Color.rgb(255, 255, 255));
			btnFri.setBackgroundResource(R.drawable.date_background);
			break;
		case R.id.rbSat:
			content = (String) btnSat.getTag();
			btnSat.setTextColor(Color.rgb(255, 255, 255));
			btnSat.setBackgroundResource(R.drawable.date_background);
			break;
		default:
			break;
		}
		// showToast reloads page 1 of the week list for the tapped day. sendToCalendar then sets
		// fomatDate to the first of that month and marks the day on the grid. Both write the same
		// unpadded today.
		showToast(content);
		sendToCalendar(content);
	}

	/**
	 * Splits a 'yyyy-MM-dd' prefix by position; the preset numbers remain only if parsing fails.
	 * fomatDate keeps the padded year and month with day '01', while today drops the padding, so
	 * '-03-07' gives today ending '-3-7'.
	 */
	private void sendToCalendar(String dateString) {
		String yearString = dateString.substring(0, 4);
		String monthString = dateString.substring(5, 7);
		String dayString = dateString.substring(8, 10);
		int year = 2014;
		int month = 8;
		int day = 22;
		fomatDate = yearString + "-" + monthString + "-" + "01";
		try {
			year = Integer.parseInt(yearString);
			month = Integer.parseInt(monthString);
			day = Integer.parseInt(dayString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		today = year + "-" + month + "-" + day;
		// Only the day is passed to the grid adapter; the grid's month is not changed here.
		cv.getGridBtMonthViewProvider().getAdapter().setDay(day);
		cv.getGridBtMonthViewProvider().getAdapter().notifyDataSetChanged();
	}

	/**
	 * Parses the tag the same way as sendToCalendar, sets today and reloads the week list from
	 * page 1. No toast is shown.
	 */
	private void showToast(String content) {
		String yearString = content.substring(0, 4);
		String monthString = content.substring(5, 7);
		String dayString = content.substring(8, 10);
		int year = 2014;
		int month = 8;
		int day = 22;
		try {
			year = Integer.parseInt(yearString);
			month = Integer.parseInt(monthString);
			day = Integer.parseInt(dayString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		today = year + "-" + month + "-" + day;
		currentpage = 1;
		refreshList();
	}

	/**
	 * initCalendar() 初始化日历.
	 */
	private void initCalendar(View v) {
		// 获取日历按钮.
		btnSun = (Button) v.findViewById(R.id.rbSun);
		btnMon = (Button) v.findViewById(R.id.rbMon);
		btnTues = (Button) v.findViewById(R.id.rbTues);
		btnWed = (Button) v.findViewById(R.id.rbWed);
		btnThur = (Button) v.findViewById(R.id.rbThur);
		btnFri = (Button) v.findViewById(R.id.rbFri);
		btnSat = (Button) v.findViewById(R.id.rbSat);
		// 绑定事件.
		btnSun.setOnClickListener(this);
		btnMon.setOnClickListener(this);
		btnTues.setOnClickListener(this);
		btnWed.setOnClickListener(this);
		btnThur.setOnClickListener(this);
		btnFri.setOnClickListener(this);
		btnSat.setOnClickListener(this);
		// Every date picked on the grid is posted to myHandler as message 4, with year, month and
		// day in a Bundle, so all grid picks go through that one handler case.
		cv = (BtCalendarView) v.findViewById(R.id.cv);
		cv.initializeAsGrid();
		cv.setOnDateSelectedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(int year, int month, int day) {
				Message msg = myHandler.obtainMessage();
				msg.what = 4;
				Bundle bundle = new Bundle();
				bundle.putInt("year", year);
				bundle.putInt("month", month);
				bundle.putInt("day", day);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		});
		week1 = (LinearLayout) v.findViewById(R.id.week);
		swipeRe = (RelativeLayout) v.findViewById(R.id.swipesliding);
		// Pressing swipeRe starts a close animation without a reload. inner is first laid out at
		// its own current bounds so it starts the slide from where it is. Returning true consumes
		// every touch, so nothing underneath receives them.
		swipeRe.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.e("ACTION_DOWN", "ACTION_DOWN");
					currentX = (int) arg1.getRawX();
					currentY = (int) arg1.getRawY();
					inner.layout(inner.getLeft(), inner.getTop(),
							inner.getRight(), inner.getBottom());
					animation(0);
					break;
				case MotionEvent.ACTION_UP:
					Log.e("ACTION_DOWN", "ACTION_DOWN");
					break;
				case MotionEvent.ACTION_CANCEL:
					Log.e("ACTION_CANCEL", "ACTION_CANCEL");
					break;
				case MotionEvent.ACTION_MOVE:
					Log.e("ACTION_MOVE", "ACTION_MOVE" + arg1.getY());
					break;
				}
				return true;
			}
		});
		// Touches on the week strip go only to the gesture detector. Returning true keeps the
		// event stream coming, so a fling can be recognized.
		week1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mGestureDetector.onTouchEvent(arg1);
				return true;
			}
		});
		// 移动日历.
		inner = v.findViewById(R.id.cv);
		// 获取正常日历的矩形区域：用于回归
		normal.set(inner.getLeft(), inner.getTop(), inner.getRight(),
				inner.getBottom());
	}

	/**
	 * Calendar 初始化日历中的数据 initCalendarData() void
	 */
	private void initCalendarData(Date date) {
		// Fills the week strip for the week containing date, or now when date is null. DAY_OF_WEEK
		// is 1 for Sunday, so w runs from 0 (Sunday) to 6, and the matching button is highlighted
		// after all seven are reset.
		Calendar cal = Calendar.getInstance();
		Date datetime = date == null ? new Date() : date;
		cal.setTime(datetime);
		// 获取当前日期属于星期几.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// 还原日历效果.
		btnSun.setBackgroundColor(0);
		btnSun.setTextColor(Color.rgb(102, 102, 102));
		btnMon.setBackgroundColor(0);
		btnMon.setTextColor(Color.rgb(102, 102, 102));
		btnTues.setBackgroundColor(0);
		btnTues.setTextColor(Color.rgb(102, 102, 102));
		btnWed.setBackgroundColor(0);
		btnWed.setTextColor(Color.rgb(102, 102, 102));
		btnThur.setBackgroundColor(0);
		btnThur.setTextColor(Color.rgb(102, 102, 102));
		btnFri.setBackgroundColor(0);
		btnFri.setTextColor(Color.rgb(102, 102, 102));
		btnSat.setBackgroundColor(0);
		btnSat.setTextColor(Color.rgb(102, 102, 102));
		switch (w) {
		case 0:
			btnSun.setBackgroundResource(R.drawable.date_background);
			btnSun.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 1:
			btnMon.setBackgroundResource(R.drawable.date_background);
			btnMon.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 2:
			btnTues.setBackgroundResource(R.drawable.date_background);
			btnTues.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 3:
			btnWed.setBackgroundResource(R.drawable.date_background);
			btnWed.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 4:
			btnThur.setBackgroundResource(R.drawable.date_background);
			btnThur.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 5:
			btnFri.setBackgroundResource(R.drawable.date_background);
			btnFri.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 6:
			btnSat.setBackgroundResource(R.drawable.date_background);
			btnSat.setTextColor(Color.rgb(255, 255, 255));
			break;
		default:
			break;
		}
		// Moves cal back to that week's Sunday. Each loop pass adds i days and removes them again,
		// so cal stays on Sunday and button i gets Sunday plus i days. For a Wednesday, w is 3,
		// cal goes back 3 days, and the buttons span that Sunday to Saturday, even across a month
		// end.
		cal.add(Calendar.DATE, -w);
		for (int i = 0; i < 7; i++) {
			cal.add(Calendar.DATE, i);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			Date ss = cal.getTime();
			// The tag keeps the full 'yyyy-MM-dd HH:mm:ss' text; the tap parsers read only the
			// first ten characters.
			SimpleDateFormat newSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String dateString = newSimpleDateFormat.format(ss);
			switch (i) {
			case 0:
				btnSun.setTag(dateString);
				btnSun.setText(String.valueOf(day));
				break;
			case 1:
				btnMon.setTag(dateString);
				btnMon.setText(String.valueOf(day));
				break;
			case 2:
				btnTues.setTag(dateString);
				btnTues.setText(String.valueOf(day));
				break;
			case 3:
				btnWed.setTag(dateString);
				btnWed.setText(String.valueOf(day));
				break;
			case 4:
				btnThur.setTag(dateString);
				btnThur.setText(String.valueOf(day));
				break;
			case 5:
				btnFri.setTag(dateString);
				btnFri.setText(String.valueOf(day));
				break;
			case 6:
				btnSat.setTag(dateString);
				btnSat.setText(String.valueOf(day));
				break;
			default:
				break;
			}
			cal.add(Calendar.DATE, -i);
		}
	}

	/**
	 * refreshList
	 */
	private void refreshList() {
		// In search mode the request sends the JSON from getSearchData, with partnerID and the
		// current today. Otherwise it loads the plain list for today. Both send currentpage.
		if (isSearch) {
			searchresult = getSearchData(partnerID);
			getSearchList(searchresult, currentpage);
		} else {
			getList(today, currentpage);
		}
	}

	/**
	 * Builds the search key as a small JSON object by concatenation. reportDate holds today and
	 * employeeId holds pID as text, both inserted as they are.
	 */
	private String getSearchData(String pID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"reportDate\":\"" + today + "\",");
		sb.append("\"employeeId\":\"" + pID + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Month counterpart of getList, with the same code mapping. On success the raw response text
	 * is sent as obj, and handleData parses it on the UI thread. The Message comes from
	 * myHandlerMonth.obtainMessage, so it is already targeted at that handler.
	 */
	private void getListMonth(String time, final int currentpages) {
		showProgressDialogMonth(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		mapMonth = "";
		mapMonth = "username=" + Config.USERNAME;
		mapMonth += "&monthreporttime=" + time;
		mapMonth += "&currentpage=" + String.valueOf(currentpages);
		final String params = mapMonth;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = myHandlerMonth.obtainMessage();
				try {
					res = NetUtil.HttpPost(Config.GET_MONTHREPORT_LIST_URL,
							params, GET_MONTHRECORD_LIST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.obj = res;
							message.what = GET_MONTHRECORD_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = GET_MONTHRECORD_LIST_FAILED;
						}
					} else {
						message.what = GET_MONTHRECORD_LIST_FAILED;
					}
				} catch (SocketTimeoutException c) {
					System.out.println("" + c.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_MONTHRECORD_LIST_FAILED;
				}
				myHandlerMonth.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Opens a DatePickerDialog on day 1 of the month shown on weekTimeView. The text is normalized
	 * with a local 'yyyy-MM' format; if it does not parse, the raw text is used and must still
	 * hold digits at positions 0-3 and 5-6.
	 */
	public void showPicker(View v) {
		String datestr = weekTimeView.getText().toString().trim();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		try {
			datestr = df.format(df.parse(datestr));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		int year = Integer.parseInt(datestr.substring(0, 4));
		int mon = Integer.parseInt(datestr.substring(5, 7));
		int day = 1;
		dialog = new DatePickerDialog(getActivity(), sdate, year, mon - 1, day);
		dialog.setTitle("请选择月份");
		dialog.show();
		// After show() the dialog's view tree exists, so the DatePicker can be found by searching
		// the window's views.
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if (dp != null) {
			// Build.VERSION.SDK is the API level as text. Below 11 the three picker columns are
			// children of its first child; from 11 they sit one level deeper. The layout widths of
			// the first and third columns are compared. Below 11 the third is hidden when the
			// first is wider; from 11 the first is hidden when it is wider; otherwise the other of
			// the two is hidden.
			int sysVersion = Integer.parseInt(Build.VERSION.SDK);
			System.out.println("Product Model: " + Build.MODEL + ","
					+ Build.VERSION.SDK + "," + Build.VERSION.RELEASE
					+ "sysVersion====" + sysVersion);
			// 隐藏日期选择器中的日字段，只保留年和月
			if (sysVersion < 11) {
				int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0)
						.getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2)
						.getLayoutParams().width;
				int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1)
						.getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
				if (width1 > width2) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(
							View.GONE);
				} else {
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(
							View.GONE);
				}
				System.out.println(1);
			} else {
				int width1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
				if (width1 > width2) {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
							.getChildAt(0).setVisibility(View.GONE);
				} else {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
							.getChildAt(2).setVisibility(View.GONE);
				}
				System.out.println(2);
			}

		}
	}

	/**
	 * Runs when the month picker is confirmed. The month is padded, but the day comes from c, not
	 * from the picker, so picking month 3 while c is on day 7 gives '-03-07'. The page is not
	 * reset, so refreshListMonth sends the current currentpageMonth.
	 */
	DatePickerDialog.OnDateSetListener sdate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(android.widget.DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			int month = (monthOfYear + 1);
			String strMonth = String.valueOf(month);
			if (10 > month) {
				strMonth = "0" + strMonth;
			}
			int getDay = c.get(Calendar.DAY_OF_MONTH);
			String strgetDay = String.valueOf(getDay);
			if (10 > getDay) {
				strgetDay = "0" + strgetDay;
			}
			weekTimeView.setText(year + "-" + strMonth);
			fomatDateMonth = year + "-" + strMonth + "-" + strgetDay;
			refreshListMonth();
		}
	};

	/**
	 * Depth-first search that returns the first DatePicker among the group's descendants, or null
	 * when there is none or the group is null.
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
	 * Month search request. It posts getSearchDataMonth's JSON to the month search URL and, on
	 * code 100, sends the raw text as GET_MONTHRECORD_LIST_SUCCESS_SEARCH so handleDataSearch
	 * parses it with the search field names.
	 */
	private void getSearchListMonth(String key, final int currentpages) {
		showProgressDialogMonth(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		mapMonth = "";
		mapMonth = "username=" + Config.USERNAME;
		mapMonth += "&currentpage=" + String.valueOf(currentpages);
		mapMonth += "&data=" + key;
		final String params = mapMonth;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = myHandlerMonth.obtainMessage();
				try {
					res = NetUtil.HttpPost(Config.GET_SEARCH_MONTHREPORT_URL,
							params, GET_MONTHRECORD_LIST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.obj = res;
							// 月报中调用
							message.what = GET_MONTHRECORD_LIST_SUCCESS_SEARCH;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							// 月报中调用
							message.what = GET_MONTHRECORD_LIST_FAILED;
						}
					} else {
						// 月报中调用
						message.what = GET_MONTHRECORD_LIST_FAILED;
					}
				} catch (SocketTimeoutException c) {
					System.out.println("" + c.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					// 月报中调用
					message.what = GET_MONTHRECORD_LIST_FAILED;
				}
				myHandlerMonth.sendMessage(message);
			}
		}).start();
	}

	/**
	 * UI-thread receiver for month results. Unlike myHandler, it reads msg.obj only for the two
	 * success codes. Its login paths (-1, 505, and -3 with no username) also finish the host
	 * activity.
	 */
	public Handler myHandlerMonth = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1:
				closeProgressDialogMonth();
				Toast.makeText(getActivity(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			case 505:
				closeProgressDialogMonth();
				Toast.makeText(getActivity(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent4 = new Intent();
				intent4.setClass(getActivity(), LoginActivity.class);
				startActivity(intent4);
				getActivity().finish();
				break;
			// 请求列表成功
			case GET_MONTHRECORD_LIST_SUCCESS:
				// 关闭进度loadingDialog
				closeProgressDialogMonth();
				handleData((String) msg.obj);
				reflushUIMonth();
				break;
			case GET_MONTHRECORD_LIST_SUCCESS_SEARCH:
				// 关闭进度loadingDialog
				closeProgressDialogMonth();
				handleDataSearch((String) msg.obj);
				reflushUIMonth();
				break;
			// 请求列表失败
			case GET_MONTHRECORD_LIST_FAILED:
				closeProgressDialogMonth();
				reflushUIMonth();
				break;
			// -2 (response code 106) leaves mContentsMonth unchanged and only redraws.
			case -2:
				closeProgressDialogMonth();
				reflushUIMonth();
				break;
			case -3:
				closeProgressDialogMonth();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent3 = new Intent();
					intent3.setClass(getActivity(), LoginActivity.class);
					startActivity(intent3);
					getActivity().finish();
					break;
				} else {
					Toast.makeText(getActivity(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
			// 网络不可用
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialogMonth();
				Toast.makeText(getActivity(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			// 请求时间过长
			case HTTP_TIMEOUT:
				closeProgressDialogMonth();
				Toast.makeText(getActivity(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			// Leaves month search mode and reloads page 1 of the plain month list.
			case 200:
				isSearchMonth = false;
				currentpageMonth = 1;
				refreshListMonth();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Makes the month list visible and redraws it. Style 2 applies when MyTools.monthCompare
	 * returns 0 for todayMonth and fomatDateMonth and the list is empty; otherwise style 1
	 * applies.
	 */
	public synchronized void reflushUIMonth() {
		Log.e("reflushUI", "reflushUI");
		listViewMonth.setVisibility(View.VISIBLE);
		if (mContentsMonth.size() > 0) {
			monthlist.notifyDataSetChanged();
		} else {
			synchronized (mContentsMonth) {
				mContentsMonth.clear();
			}
			monthlist.notifyDataSetChanged();
		}
		if (MyTools.monthCompare(todayMonth, fomatDateMonth) == 0
				&& mContentsMonth.size() == 0) {
			showOrHideMonth = 2;
		} else {
			showOrHideMonth = 1;
		}
		onRefreshMonth(showOrHideMonth);
	}

	/**
	 * onRefreshMonth 刷新的时候进行样式处理
	 */
	public void onRefreshMonth(int showOrHide) {
		// Both styles keep addNewReport visible; unlike onRefresh, nothing else changes.
		switch (showOrHide) {
		case 1:
			addNewReport.setVisibility(View.VISIBLE);
			break;
		case 2:
			addNewReport.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * refreshListMonth
	 */
	private void refreshListMonth() {
		// Searches send partnerIDMonth together with fomatDateMonth; plain loads send
		// fomatDateMonth. Both send currentpageMonth.
		if (isSearchMonth) {
			searchResultMonth = getSearchDataMonth(partnerIDMonth);
			getSearchListMonth(searchResultMonth, currentpageMonth);
		} else {
			getListMonth(fomatDateMonth, currentpageMonth);
		}
	}

	/**
	 * Same JSON shape as getSearchData, with fomatDateMonth as reportDate.
	 */
	private String getSearchDataMonth(String pID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"reportDate\":\"" + fomatDateMonth + "\",");
		sb.append("\"employeeId\":\"" + pID + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * showProgressDialogMonth
	 */
	protected void showProgressDialogMonth(String title, String message) {
		// A dialog is created only when none is held. A second request while one is pending shows
		// nothing new, and the first month result closes the shared dialog.
		if (pbDialogMonth == null) {
			pbDialogMonth = new GarratiaProgressDialog(getActivity());
			pbDialogMonth.setTitle(title);
			pbDialogMonth.setMessage(message);
			pbDialogMonth.setCanceledOnTouchOutside(false);
			pbDialogMonth.show();
			pbDialogMonth.setCancelable(true);
		}
	}

	/**
	 * 关闭ProgressDialog对话框
	 */
	protected void closeProgressDialogMonth() {
		// Unlike closeProgressDialog, the reference is always cleared, so the next month request
		// creates a new dialog.
		if (pbDialogMonth != null && pbDialogMonth.isShowing()) {
			pbDialogMonth.dismiss();
		}
		pbDialogMonth = null;
	}

	/**
	 * Parses a month list response on the UI thread. totalpage and currentpage are stored for the
	 * footer, then the list is cleared and refilled with this page. Every field is required: a
	 * missing one throws JSONException, leaving the page numbers already stored and the entries
	 * added so far. reflushUIMonth redraws afterwards.
	 */
	private void handleData(String json) {
		try {
			JSONObject jo = JsonUtils.getObject(json);
			totalpageMonth = Integer.parseInt(jo.getString("totalpage"));
			currentpageMonth = Integer.parseInt(jo.getString("currentpage"));
			synchronized (mContentsMonth) {
				mContentsMonth.clear();
				JSONArray ja = jo.getJSONArray("monthreports");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = (JSONObject) ja.get(i);
					Month months = new Month();
					months.setId(joo.getString("id"));
					months.setTitle(joo.getString("reportTitle"));
					months.setCreatorName(joo.getString("creatorName"));
					months.setDate(joo.getString("reportmonth"));
					months.setDescribe(joo.getString("describe"));
					months.setEdit(joo.getBoolean("isedit"));
					months.setContentNext(joo.getString("contentNext"));
					mContentsMonth.add(months);
				}
			}
		} catch (JSONException e) {
			System.out.println("" + e.getMessage());
		}
	}

	/**
	 * Same as handleData for search responses, except that contentNext comes from
	 * reportContentNext and every result is marked not editable.
	 */
	private void handleDataSearch(String json) {
		try {
			JSONObject jo = JsonUtils.getObject(json);
			totalpageMonth = Integer.parseInt(jo.getString("totalpage"));
			currentpageMonth = Integer.parseInt(jo.getString("currentpage"));
			synchronized (mContentsMonth) {
				mContentsMonth.clear();
				JSONArray ja = jo.getJSONArray("monthreports");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = (JSONObject) ja.get(i);
					Month months = new Month();
					months.setId(joo.getString("id"));
					months.setDate(joo.getString("reportmonth"));
					months.setDescribe(joo.getString("describe"));
					months.setTitle(joo.getString("reportTitle"));
					months.setCreatorName(joo.getString("creatorName"));
					months.setContentNext(joo.getString("reportContentNext"));
					months.setEdit(false);
					mContentsMonth.add(months);
				}
			}
		} catch (JSONException e) {
			System.out.println("" + e.getMessage());
		}
	}
}
