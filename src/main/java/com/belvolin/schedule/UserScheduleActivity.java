/*
 * Shows a paged list of another user's schedule entries for one month, loaded from the server on a
 * background thread. The activity's intent supplies the "day", "partnerId" and "partnerName"
 * extras; initData sets the title and asks for page 1 through refreshList. getSearchList posts the
 * request, parses the reply into dataList_bk under its lock, and sends a result code to mHandler.
 * On the handler's thread, the handler copies dataList_bk into dataList, which the adapter shows,
 * or shows a toast, or sends the user to LoginActivity. Pulling down reloads page 1, and pulling
 * up asks for the next page while one remains.
 */
package com.belvolin.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.adapter.DayReportAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定用户的日程列表
 */
public class UserScheduleActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set by each showProgressDialog call and cleared to null by closeProgressDialog.
	 */
	private GarratiaProgressDialog pbDialog;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * The adapter holds this exact instance, so it is only cleared and refilled in the handler,
	 * never reassigned.
	 */
	private ArrayList<Day> dataList = null;

	/**
	 * Filled by the worker thread and copied into dataList by the handler; both sides lock this
	 * object so the handler never copies a half-built page.
	 */
	private ArrayList<Day> dataList_bk = null;
	private DayReportAdapter adapter;
	/**
	 * Overwritten from the server's "currentpage" and "totalpage" values after each successful
	 * load, so after page 3 arrives currentpage is 3.
	 */
	private int currentpage = 1;
	private int totalpage;
	/**
	 * Form body built on the calling thread before the worker starts, then read by the worker when
	 * it posts.
	 */
	private String map;

	/**
	 * 日常日志list列表
	 */
	private static final int GET_DAYRECORD_LIST = 1001;
	// 成功
	private static final int GET_DAYRECORD_LIST_SUCCESS = 100101;
	// 失败
	private static final int GET_DAYRECORD_LIST_FAILED = 100102;
	// 没有网络
	private static final int NETWORK_CONNECTION_FAILS = 100103;
	// 服务器未响应
	private static final int HTTP_TIMEOUT = 100104;

	/**
	 * 删除日常日志
	 */
	// 失败
	private static final int DELETE_DAYRECORD_FAILTURE = 100105;
	// 成功
	private static final int DELETE_DAYRECORD_SUCCESS = 100106;

	private String searchresult;

	private ImageButton btnBack;

	private TextView tvTitle;

	private String today;

	private String partnerName;
	private String partnerId;

	/**
	 * 接收服务器返回的handler
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		// The Handler(Callback) constructor binds to the looper of the thread that builds the
		// activity, so these cases update views on that thread.
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 200:
				tvTitle.setText("我的日程");
				break;

			// 返回成功
			case GET_DAYRECORD_LIST_SUCCESS:

				// Ends the pull animation and then replaces the shown rows with every row gathered
				// so far, including earlier pages on a pull-up.
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				synchronized (dataList_bk) {
					dataList.clear();
					dataList.addAll(dataList_bk);
				}
				reflushUI();
				break;
			// 返回页面失败
			case GET_DAYRECORD_LIST_FAILED:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				break;
			// 没有数据
			case -2:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				// A "106" reply empties the shown list instead of keeping stale rows.
				dataList.clear();
				reflushUI();
				break;
			case -3:// 参数错误
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				// Parameter errors with no stored user name go to login; otherwise only a toast is
				// shown.
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(UserScheduleActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(UserScheduleActivity.this,
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:// session失效
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(UserScheduleActivity.this,
						R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(UserScheduleActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// 账号已在别处登录
			case 505:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(UserScheduleActivity.this,
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intentl = new Intent();
				intentl.setClass(UserScheduleActivity.this, LoginActivity.class);
				startActivity(intentl);
				finish();
				break;

			case DELETE_DAYRECORD_FAILTURE:
				closeProgressDialog();
				break;
			case DELETE_DAYRECORD_SUCCESS:
				closeProgressDialog();
				break;
			case NETWORK_CONNECTION_FAILS:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(UserScheduleActivity.this, R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(UserScheduleActivity.this,
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after these cases.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_user_schedule);
		initView();
		initData();
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_sch_useredule_ptlv);
		listView = pullToRefreshListView.getRefreshableView();

		btnBack = (ImageButton) findViewById(R.id.sch_user_btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_sch_user_title);

	}

	private void initData() {

		btnBack.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(UserScheduleActivity.this,
						UserScheduleDetailActivity.class);
				// The tapped row's position indexes dataList directly, and its id goes to the
				// detail screen as the "id" extra.
				intent.putExtra("id", dataList.get(position).getId());
				startActivity(intent);
			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(boolean isDown) {

						if (isDown) {
							// Resetting to 1 makes refreshList pass refresh true, so the old rows
							// are dropped.
							currentpage = 1;
							refreshList();
						} else {
							// The next page is checked before loading. With totalpage 5 and
							// currentpage 4, the next value is 5, which is still loaded.
							if (currentpage + 1 <= totalpage) {
								// The request data is rebuilt each time, so it uses the current
								// partnerId and today values.
								searchresult = getDataSalePartener();
								getSearchList(searchresult, currentpage + 1, false);
							} else {
								Toast.makeText(UserScheduleActivity.this,
										"已经是最后一页了", Toast.LENGTH_SHORT).show();
								pullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});

		// The lists must exist before the adapter is built and before the first load at the end of
		// this method.
		dataList = new ArrayList<Day>();
		dataList_bk = new ArrayList<Day>();
		adapter = new DayReportAdapter(UserScheduleActivity.this, dataList);
		listView.setAdapter(adapter);

		today = getIntent().getStringExtra("day");
		partnerId = getIntent().getStringExtra("partnerId");
		partnerName = getIntent().getStringExtra("partnerName");
		tvTitle.setText(partnerName + "的日程");

		refreshList();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sch_user_btn_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Called from the handler after dataList changes, so the list view redraws with the new rows.
	 */
	public synchronized void reflushUI() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示进度条
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(UserScheduleActivity.this);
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
		// The null and showing checks make repeated calls harmless, as in the handler's "-3" case,
		// which closes twice.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss(); // 关闭ProgressDialog
			pbDialog = null;
		}
	}

	public void getSearchList(final String data, int currentpages,
			final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		this.map = "";
		// Gives a body such as "username=" + Config.USERNAME + "&currentpage=2&data=" + the JSON
		// from getDataSalePartener.
		this.map = "username=" + Config.USERNAME;
		this.map += "&currentpage=" + String.valueOf(currentpages);
		this.map += "&data=" + data;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// code stays empty if parsing fails, so that reply falls through to
				// GET_DAYRECORD_LIST_FAILED.
				String code = "";
				// One message is taken before the try, so every path below sets only its what and
				// sends it at the end.
				Message m = mHandler.obtainMessage();
				try {
					String remsg = NetUtil.HttpPost(
							Config.GET_DAYREPORT_LIST_SEARCH_URL, UserScheduleActivity.this.map, GET_DAYRECORD_LIST);
					if (!"".equals(remsg)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(remsg);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						/** 返回成功 **/
						if ("100".equals(code)) {

							// A non-numeric page value throws NumberFormatException, which the
							// generic catch turns into GET_DAYRECORD_LIST_FAILED.
							UserScheduleActivity.this.totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							UserScheduleActivity.this.currentpage = Integer
									.parseInt(jo.getString("currentpage"));
							// Page 1 passes true, so dataList_bk restarts; a pull-up passes false, so
							// the next page is appended after the rows already held.
							synchronized (dataList_bk) {
							if (refresh) {
								dataList_bk.clear();
							}
							JSONArray ja = jo.getJSONArray("dailyreports");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Day days = new Day();
								days.setId(joo.getString("id"));
								days.setProjectName(joo
										.getString("projectname"));
								days.setDescribe(joo.getString("describe"));
								days.setReportstartdate(joo
										.getString("reportstartdate"));

								days.setReportenddate(joo
										.getString("reportenddate"));

								days.setProjectId(joo.getString("projectId"));
								// Any missing key in a report throws JSONException from getString
								// or getBoolean, and the generic catch reports the whole load as
								// failed.
								days.setEdit(joo.getBoolean("isedit"));
								days.settitle(joo.getString("reportTitle"));

								days.setCreateName(joo.getString("createname"));
								String shareemployee = joo
										.getString("shareemployee");
								days.setToshare(shareemployee);

								// level arrives as a string and is parsed to an int here.
								days.setLevel(Integer.parseInt(joo.getString("level")));

								dataList_bk.add(days);
							}
							}
							m.what = GET_DAYRECORD_LIST_SUCCESS;

						} else if ("106".equals(code)) {// 没有数据
							m.what = -2;
						} else if ("101".equals(code)) {// 参数错误
							m.what = -3;
						} else if ("202".equals(code)) {// session失效
							m.what = -1;
						} else {
							m.what = GET_DAYRECORD_LIST_FAILED;
						}
					} else {
						// 返回空
						m.what = GET_DAYRECORD_LIST_FAILED;

					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					m.what = HTTP_TIMEOUT;
				} catch (ConnectException e1) {
					m.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e2) {
					System.out.println(e2.getMessage() + "123");
					m.what = GET_DAYRECORD_LIST_FAILED;
				}
				// Runs after every branch, so the handler always gets one result per request.
				mHandler.sendMessage(m); /** 将消息发送给主线程 **/

			}
		}).start();/** 启动新线程 **/
	}

	/**
	 * Builds the data JSON text {"reportDailyCtype":"1","userId":partnerId,"month":today}, with
	 * both values put in as quoted strings.
	 */
	private String getDataSalePartener() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"reportDailyCtype\":\"1\",");
		sb.append("\"userId\":" + "\"" + partnerId + "\",");
		sb.append("\"month\":\"" + today + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 刷新
	 * */
	private void refreshList() {
		searchresult = getDataSalePartener();
		// currentpage is 1 on both shown paths here, the first load and a pull-down, so the flag
		// is true and dataList_bk starts empty.
		getSearchList(searchresult, currentpage, currentpage == 1);
	}

}
