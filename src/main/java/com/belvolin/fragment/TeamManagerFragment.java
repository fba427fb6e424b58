/*
 * Shows a paged list of team members for one month, fetched from a server, with pull-down reload,
 * pull-up loading of the next page, a month picker and an employee filter chosen in another
 * activity. Every request goes through getTeamItems, which builds a form body from the user name,
 * a JSON filter from getData and a page number, and posts it on a worker thread. The worker parses
 * the reply and posts a runnable that replaces or extends teamItems on the main thread. It then
 * sends a status message to myHandler, which closes the progress dialog and either refreshes the
 * list, shows an error or returns to login. fomatDate, currentpage, totalpage, isSearch and the
 * selected employee lists are shared state that later requests read.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.UserChooseActivity;
import com.garratia.ibu.adapter.TeamManagerAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.TeamItems;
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
 * Registered in initView as the pull-to-refresh header and footer listener; the
 * View.OnClickListener method is empty.
 */
public class TeamManagerFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView; // 显示列表

	private TeamManagerAdapter teamManagerAdapter = null; // listview adapter

	private TextView topTextView; // 头部标题

	private ImageView search; // 查询按钮

	private ImageView goback; // 左按钮

	/**
	 * The same list instance the adapter displays; it is only cleared or appended in place, so
	 * notifyDataSetChanged is enough to show changes.
	 */
	private ArrayList<TeamItems> teamItems = null; // 列表集合

	private LinearLayout descTip; // 说明布局

	private GarratiaProgressDialog pbDialog;
	/**
	 * Set true once the chooser returns a non-empty selection and never reset, so later month
	 * changes and pulls keep filtering by those employees.
	 */
	private boolean isSearch = false;
	/**
	 * Overwritten by the page number the server reports on each successful reply, and
	 * onFooterRefresh requests the page after it.
	 */
	private int currentpage = 1;
	/**
	 * Stays 0 until the first successful reply, so a pull-up before then takes the "no more"
	 * branch.
	 */
	private int totalpage;

	/**
	 * Passed to NetUtil.HttpPost as the request tag; the other four constants are Message.what
	 * values handled in myHandler alongside -3, -2, -1 and 505.
	 */
	public static final int GET_TEAMMANAGER_LIST = 1001;
	public static final int GET_TEAMMANAGER_LIST_SUC = 100101;
	public static final int GET_TEAMMANAGER_LIST_FAIL = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	private String map;

	/**
	 * Filled from the chooser result and read index by index together in getData.
	 */
	private ArrayList<String> sharedId = null;
	private ArrayList<String> sharedName = null;

	private Button countTimeView;// 时间段
	/**
	 * Holds the first day of the chosen month as "yyyy-MM-01"; it is sent as searchMonth and given
	 * to the adapter.
	 */
	String fomatDate;
	private Calendar c;

	private DatePickerDialog dialog;

	String today;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.teammanager_layout_list, container,
				false);

		// initView must run first because initData sets text and listeners on the views it finds.
		initView(v);
		initData();
		return v;
	}

	/**
	 * 页面控件的初始化
	 */
	private void initView(View v) {
		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.main_pull_refresh_view);
		mListView = (ListView) v.findViewById(R.id.listView);
		topTextView = (TextView) v.findViewById(R.id.toptext);
		search = (ImageView) v.findViewById(R.id.rightImage);
		goback = (ImageView) v.findViewById(R.id.leftImage);

		descTip = (LinearLayout) v.findViewById(R.id.descTip);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		countTimeView = (Button) v.findViewById(R.id.showdate);
		countTimeView.setOnClickListener(relativeOnClickListener);

	}

	/**
	 * 点击时间段的监听
	 */
	View.OnClickListener relativeOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showPicker(v);
		}
	};
	/**
	 * Handles the picker result by reloading page 1 for the chosen month, replacing the current
	 * rows.
	 */
	DatePickerDialog.OnDateSetListener sdate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// monthOfYear is zero-based and padded to two digits: 8 gives "09" and 10 gives "11".
			String strMonth = String.valueOf(monthOfYear + 1);
			if (10 > monthOfYear + 1) {
				strMonth = "0" + strMonth;
			}
			countTimeView.setText(year + "-" + strMonth);
			fomatDate = year + "-" + strMonth + "-01";
			// The adapter gets the new month before the reload, so rows drawn after the reply use
			// it.
			teamManagerAdapter.setDay(fomatDate);
			// A new month reloads from page 1.
			currentpage = 1;
			getTeamItems(currentpage,true);

		}
	};

	/**
	 * 页面数据的初始化
	 */
	private void initData() {
		topTextView.setText(R.string.teammanager);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left button only acts when the host is IBUMainActivity; any other host
				// ignores the click.
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}

			}
		});

		search.setBackgroundResource(R.xml.select);
		search.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the chooser with empty selection lists; request code 101 is the one
				// onActivityResult handles.
				Intent intent = new Intent(getActivity(),
						UserChooseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "teamsearch");

				bundle.putStringArrayList("sharedId",
						new ArrayList<String>());
				bundle.putStringArrayList("sharedName",
						new ArrayList<String>());
				bundle.putStringArrayList("sharedPhone",
						new ArrayList<String>());
				bundle.putStringArrayList("sharedDeptId",
						new ArrayList<String>());
				bundle.putStringArrayList("sharedDeptCode",
						new ArrayList<String>());
				bundle.putStringArrayList("sharedDeptName",
						new ArrayList<String>());

				intent.putExtras(bundle);

				startActivityForResult(intent, 101);

			}
		});
		c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added before padding, matching the picker
		// listener's format.
		int getMonth = c.get(Calendar.MONTH) + 1;

		String strgetMonth = String.valueOf(getMonth);
		if (10 > getMonth) {
			strgetMonth = "0" + strgetMonth;
		}
		today = year + "-" + strgetMonth;
		fomatDate = today + "-01";
		countTimeView.setText(today);
		teamItems = new ArrayList<TeamItems>();
		// The request starts before the adapter exists; its reply runs on the main thread only
		// after initData returns, by which time the adapter is set.
		getTeamItems(currentpage,true);
		teamManagerAdapter = new TeamManagerAdapter(getActivity(), teamItems);
		teamManagerAdapter.setDay(fomatDate);
		mListView.setAdapter(teamManagerAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_list));
	}

	/**
	 * 显示时间段的dialog
	 */
	public void showPicker(View v) {
		// Parsing and re-formatting normalises the button text to "yyyy-MM" so the fixed
		// substrings below read year and month.
		String datestr = countTimeView.getText().toString().trim();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		try {
			datestr = df.format(df.parse(datestr));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// For "yyyy-MM", characters 0 to 3 are the year and 5 to 6 the month; a ParseException
		// above leaves the raw text in use.
		int year = Integer.parseInt(datestr.substring(0, 4));
		int mon = Integer.parseInt(datestr.substring(5, 7));
		int day = 1;

		// The day is fixed at 1 because only year and month are used.
		dialog = new DatePickerDialog(getActivity(), sdate, year, mon - 1, day); // 月份是从0开始的，使用时要注意
		dialog.setTitle("请选择月份");

		dialog.show();
		// 隐藏日控件
		DatePicker dp = findDatePicker((ViewGroup) (dialog.getWindow()
				.getDecorView()));

		// If no DatePicker is found in the dialog, the dialog stays unchanged.
		if (dp != null) {
			int sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
			System.out.println("Product Model: " + android.os.Build.MODEL + ","
					+ Build.VERSION.SDK + "," + Build.VERSION.RELEASE
					+ "sysVersion====" + sysVersion);
			// Below SDK 11 the fields are children of the picker's first child; otherwise they sit
			// one level deeper, so the two branches walk different paths.
			if (sysVersion < 11) {
				int width1 = ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0).getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0))
						.getChildAt(2).getLayoutParams().width;
				int width3 = ((ViewGroup) dp.getChildAt(0))
						.getChildAt(1).getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
				// Compares the layout widths of the first and third fields to choose which one to
				// hide.
				if (width1 > width2) {
					((ViewGroup) dp.getChildAt(0)).getChildAt(2)
							.setVisibility(View.GONE);
				} else {
					((ViewGroup) dp.getChildAt(0)).getChildAt(0)
							.setVisibility(View.GONE);
				}
				System.out.println(1);

			} else {
				int width1 = ((ViewGroup) ((ViewGroup) dp
						.getChildAt(0)).getChildAt(0)).getChildAt(0)
						.getLayoutParams().width;
				int width2 = ((ViewGroup) ((ViewGroup) dp
						.getChildAt(0)).getChildAt(0)).getChildAt(2)
						.getLayoutParams().width;
				int width3 = ((ViewGroup) ((ViewGroup) dp
						.getChildAt(0)).getChildAt(0)).getChildAt(1)
						.getLayoutParams().width;
				Log.w("test", "width1===" + width1 + "width2===" + width2
						+ "width3===" + width3);
				if (width1 > width2) {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0))
							.getChildAt(0)).getChildAt(0)
							.setVisibility(View.GONE);
				} else {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0))
							.getChildAt(0)).getChildAt(2)
							.setVisibility(View.GONE);
				}
				System.out.println(2);
			}

		}

	}

	/**
	 * 从当前Dialog中查找日期控件
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			// Depth-first search that returns the first DatePicker found, or null if the tree
			// holds none.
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

	private void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		mListView.setVisibility(View.VISIBLE);
		// 判断返回数据不为空
		teamManagerAdapter.notifyDataSetChanged();
		// The description layout is shown only when there are rows to describe.
		if (teamItems.size() > 0) {
			descTip.setVisibility(View.VISIBLE);
			mListView.postInvalidate();
		} else {
			descTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取团队成员列表
	 */
	private void getTeamItems(final int currentpages, final boolean refresh) {
		// Each request opens a new dialog; every message value the worker can send reaches a
		// handler case that closes it.
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());

		// map is a field rebuilt for every request, and the worker thread sends a copy taken before
		// it starts. For example, page 2 gives "username=...&data=%7B...%7D&currentpage=2" (the
		// data JSON URL-encoded).
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&data=" + NetUtil.encode(getData());
		map += "&currentpage=" + String.valueOf(currentpages);
		final String body = map;

		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res;
					res = NetUtil.HttpPost(Config.QUERY_TEAMMANAGER_LIST_URL,
							body, GET_TEAMMANAGER_LIST);
					// An empty reply leaves the list unchanged and is reported as a failure.
					if (!res.equals("")) {
						JSONObject jo = null;
						try {
							// If the reply is not valid JSON, code stays "" and the chain below
							// falls through to GET_TEAMMANAGER_LIST_FAIL.
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");

						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Rows are collected off the main thread and only handed to teamItems in
						// the posted runnable, so the adapter's list is changed on the main thread
						// alone.
						final ArrayList<TeamItems> items = new ArrayList<TeamItems>();
						// Reply codes map to handler values: "100" success, "101" to -3, "106" to
						// -2, "202" to -1, "505" to 505, anything else to failure.
						if ("100".equals(code)) {
							totalpage = Integer.parseInt(jo
									.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("teamitems");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								TeamItems teamItem = new TeamItems();
								teamItem.setCustMaintain(joo
										.getString("custMaintain"));
								teamItem.setCustExtends(joo
										.getString("custExtends"));
								teamItem.setEmployeeName(joo
										.getString("employeeName"));
								teamItem.setEmployeeID(joo.getString("employeeId"));
								teamItem.setEmployeeImgUrl(joo.getString("imgUrl"));
								items.add(teamItem);// 添加到Lists中
							}
							message.what = GET_TEAMMANAGER_LIST_SUC;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_TEAMMANAGER_LIST_FAIL;
						}
						// The runnable is posted before the status message below goes to the same
						// handler, so the list is updated before reflushUI runs; for codes other
						// than "100", items is empty and a refresh still clears the list.
						final boolean loaded = "100".equals(code);
						myHandler.post(new Runnable() {
							public void run() {
								if (refresh) {
									teamItems.clear();
								}
								teamItems.addAll(items);
								if (loaded) {
									// The size checked is the whole list after appending, so a
									// first page of 7 rows hides the load-more footer.
									if (teamItems.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils
											.getCurrentTime());
								}
								teamManagerAdapter.notifyDataSetChanged();
							}
						});
					} else {
						message.what = GET_TEAMMANAGER_LIST_FAIL;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException ce) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_TEAMMANAGER_LIST_FAIL;
				}
				myHandler.sendMessage(message);
			}

		}).start();
	}

	/**
	 * 获取请求参数
	 */
	public String getData() {
		// With two selected employees, ids "7" and "9" and names "A" and "B", this gives
		// {"employeeName":"A,B","searchMonth":"<fomatDate>","employeeId":"7,9"}. sharedName must
		// hold at least as many entries as sharedId.
		StringBuffer sb;
		if (isSearch) {
			String idString = "";
			String nameString = "";
			for (int i = 0; i < sharedId.size(); i++) {
				if (i == sharedId.size() - 1) {
					idString += sharedId.get(i);
					nameString += sharedName.get(i);
				} else {
					idString += sharedId.get(i) + ",";
					nameString += sharedName.get(i) + ",";
				}
			}

			sb = new StringBuffer();
			sb.append("{");
			sb.append("\"employeeName\":\"" + nameString + "\",");
			sb.append("\"searchMonth\":\"" + fomatDate + "\",");
			sb.append("\"employeeId\":\"" + idString + "\"");
			sb.append("}");
			Log.e("test", "===================" + sb.toString());
		} else {
			sb = new StringBuffer();
			sb.append("{");
			sb.append("\"employeeName\":\"" + "" + "\",");
			sb.append("\"searchMonth\":\"" + fomatDate + "\",");
			sb.append("\"employeeId\":\"" + "" + "\"");
			sb.append("}");
		}
		return sb.toString();
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 *            标签名
	 * @param message
	 *            内容
	 */
	protected void showProgressDialog(String title, String message) {
		// The dialog can be dismissed with back but not by touching outside it.
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭对话框
	 */
	protected void closeProgressDialog() {
		// The field is cleared after dismissing, so a second call does nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always restarts at page 1 and replaces the rows; the header is completed at
		// once rather than when the reply arrives.
		currentpage = 1;
		getTeamItems(currentpage,true);
		mPullToRefreshView.onHeaderRefreshComplete();
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and"
				+ totalpage);
		// With currentpage 2 and totalpage 3, page 3 is requested and appended; the next pull
		// finds 3 < 3 false and shows the "no more" toast.
		if (currentpage < totalpage) {
			getTeamItems(currentpage + 1,false);
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(getActivity(), "没有更多了",
					Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
			
		}
		
	}

	// 描述：接收返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled, and of those only request code 101.
		switch (resultCode) { // resultCode为回传的标记
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 101:

				if (null != bundle) {
					// The footer is shown again because an earlier short page may have hidden it.
					mPullToRefreshView.isFootViewShow(true);
					sharedId = new ArrayList<String>();
					sharedName = new ArrayList<String>();
					/**
					 * 返回选中用户ID列表
					 */
					sharedId = bundle.getStringArrayList("sharedId");
					/**
					 * 返回选中用户姓名列表
					 */
					sharedName = bundle.getStringArrayList("sharedName");

					// A missing or empty selection leaves the previous filter and list untouched;
					// otherwise the list is emptied and page 1 reloaded with the filter.
					if (sharedId != null) {
						if (sharedId.size() > 0) {
							isSearch = true;
							teamItems.clear();
							teamManagerAdapter.notifyDataSetChanged();
							getTeamItems(1,true);
						}
					}

				}
				break;

			}
			break;
		}

	}

	/**
	 * Created when the fragment is constructed, so messages and posted runnables run on that
	 * thread's looper in the order they were queued.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For -3, a missing or blank user name sends the user to login; otherwise only a
			// parameter error toast is shown.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {

					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// -2 refreshes the list without any toast.
			case -2:
				closeProgressDialog();

				reflushUI();
				break;
			// -1 and 505 each show their own toast, then open login and finish the host activity.
			case -1:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent gologin = new Intent();
				gologin.setClass(getActivity(), LoginActivity.class);
				startActivity(gologin);
				getActivity().finish();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			case GET_TEAMMANAGER_LIST_SUC:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_TEAMMANAGER_LIST_FAIL:
				closeProgressDialog();
				reflushUI();
				break;

			// Network and timeout failures only show a toast and leave the list as it was.
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
