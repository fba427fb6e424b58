/*
 * Shows a paged list of customer care records from the server, where pull-down reloads page 1 and
 * pull-up appends the next page. It can run either a plain list request or a keyword search
 * request. getList and getSearchList each build a form body in the shared map field and post it on
 * a background thread. They parse the JSON into CustomerCare rows, apply the rows to customerCares
 * on the main thread, and send one status message to myHandler. myHandler closes the progress
 * dialog and then shows a toast, updates the list background, or returns to LoginActivity.
 * isSearch and searchresult decide which request the refresh callbacks repeat, while currentpage
 * and totalpage bound the paging.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.CustomerCareHistoryAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.CustomerCare;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCareHistoryListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * getList and getSearchList both pass this as the request code to NetUtil.HttpPost.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;// 获取短信列表

	public static final int GET_SHORTMESSAGE_SEARCHLIST = 1002;// 查询短信列表

	/**
	 * The what values below are sent to myHandler. The server's error codes are instead mapped to
	 * -3, -2, -1 and 505.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;// 获取列表成功

	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;// 获取列表失败

	public static final int NETWORK_CONNECTION_FAILS = 100103;// 网络异常

	public static final int HTTP_TIMEOUT = 100104;// 超时异常

	public static final int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = 100201;// 查询列表成功

	public static final int GET_SHORTMESSAGE_SEARCHLIST_FAILED = 100202;// 查询列表失败

	private GarratiaProgressDialog pbDialog = null;

	private ImageView gohome;// 返回

	private ImageView sendSMS = null;

	private TextView topTextView = null;

	private ListView listView = null;

	private String map = null;

	private ImageView search;// 查询

	/**
	 * Set when the search screen returns a non-empty search string, and cleared by request 102 in
	 * onActivityResult. While it is true, header and footer refresh repeat the search with
	 * searchresult instead of loading the plain list.
	 */
	private boolean isSearch = false;

	private CustomerCareHistoryAdapter customerCareHistoryAdapter = null;

	private ArrayList<CustomerCare> customerCares = null;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Both are overwritten from the server's totalpage and currentpage on each code-100 response,
	 * on the worker thread. onFooterRefresh compares them to decide whether another page exists.
	 */
	private int totalpage;// 总页数

	private int currentpage = 1;// 当前页

	/**
	 * Search text returned by the search screen, kept so that later refreshes can repeat the same
	 * query.
	 */
	String searchresult;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (Config.USERNAME != null) {

			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}

	public void initView() {

		gohome = (ImageView) findViewById(R.id.leftImage);
		sendSMS = (ImageView) findViewById(R.id.rightImage1);
		search = (ImageView) findViewById(R.id.rightImage);

		topTextView = (TextView) findViewById(R.id.toptext);
		listView = (ListView) findViewById(R.id.listView);
	}

	public void initData() {
		topTextView.setText(R.string.customercare);

		gohome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomerCareHistoryListActivity.this.finish();
			}
		});

		sendSMS.setBackgroundResource(R.xml.add_selector);

		sendSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 102 makes onActivityResult reload page 1 of the plain list when
				// this screen returns RESULT_OK.
				Intent intent = new Intent(CustomerCareHistoryListActivity.this, ShortMessageSendActivity.class);
				startActivityForResult(intent, 102);

			}
		});

		search.setBackgroundResource(R.xml.search_selector);

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerCareHistoryListActivity.this, CustomerCareHistorySearchActivity.class);
				// Request code 101 means a RESULT_OK with a non-empty searchresult switches the
				// list into search mode.
				startActivityForResult(intent, 101);

			}
		});

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		customerCares = new ArrayList<CustomerCare>();
		// Every status value the request threads send is handled in myHandler by a case that
		// closes this dialog.
		showProgressDialog(this.getResources().getText(R.string.string_tip).toString(), this.getResources().getText(R.string.waiting_tip).toString());
		// The request starts before the adapter exists. This works because the adapter is given
		// this same customerCares list, and the list only changes once the result reaches the
		// main thread.
		getList(currentpage, true);
		customerCareHistoryAdapter = new CustomerCareHistoryAdapter(this, R.layout.layout_list_item2, customerCares);
		listView.setAdapter(customerCareHistoryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(CustomerCareHistoryListActivity.this, CustomerCareDetailActivity.class);
				Bundle b = new Bundle();
				// arg2 is the row position, used directly as the index into customerCares, the
				// same list the adapter shows.
				b.putString("content", customerCares.get(arg2).getContent());
				b.putString("sendTime", customerCares.get(arg2).getSendTime());
				b.putString("receivers", customerCares.get(arg2).getReceivers());
				intent.putExtras(b);
				startActivity(intent);
			}

		});
		this.listView.setDivider(this.getResources().getDrawable(R.drawable.line_list));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are read only for RESULT_OK, so a cancelled child screen leaves the list
		// unchanged.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 101:
				if (bundle != null) {
					mPullToRefreshView.isFootViewShow(true);
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					// An empty search string does nothing, and the screen stays in its current
					// mode.
					if (searchresult.length() > 0) {

						isSearch = true;
						// Old rows are cleared at once so the previous list is not shown while the
						// search runs. currentpage is reset so paging restarts at page 1 of the
						// results.
						customerCares.clear();
						customerCareHistoryAdapter.notifyDataSetChanged();
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(this.getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

						currentpage = 1;
						getSearchList(currentpage, searchresult, true);
					}
				}
				break;
			case 102:
				isSearch = false;
				// Passes page 1 without resetting currentpage, and shows no progress dialog. A
				// code-100 response then overwrites currentpage.
				getList(1, true);
				break;
			}
		}
	}

	/**
	 * Fetches page currentpages of the plain list. With refresh true the list is emptied before
	 * the page is added, which is how a reload works. With false the page is appended, which is
	 * how pull-up paging works.
	 */
	public void getList(final int currentpages, final boolean refresh) {

		// map is a shared field used as the form body, for example "username=u&currentpage=2".
		// Each call overwrites it before its thread reads it.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;

		new Thread(new Runnable() {
			@SuppressWarnings({ "static-access" })
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_CUSTOMERCAREHISTORY_LIST_URL, map, GET_SHORTMESSAGE_LIST);
					// An empty response string is reported as a failure without parsing.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							// If parsing fails, code stays empty, so the response falls through to
							// GET_SHORTMESSAGE_LIST_FAILED below.
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// The list is cleared for any non-empty response, whatever the code, so a
						// failed refresh still empties it. The search request clears only on code
						// 100. List and views change on the main thread, before myHandler's message.
						if (refresh) {
							runOnUiThread(new Runnable() {
								public void run() {
									customerCares.clear();
									customerCareHistoryAdapter.notifyDataSetChanged();
								}
							});
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// A missing or non-numeric totalpage or currentpage, or a missing
							// items array, throws here. The catch below then reports
							// GET_SHORTMESSAGE_LIST_FAILED and the parsed rows are never added.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							// Rows are collected in this local list on the worker thread and
							// handed to customerCares only inside runOnUiThread.
							final ArrayList<CustomerCare> page = new ArrayList<CustomerCare>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								CustomerCare customerCare = new CustomerCare();
								customerCare.setId(joo.getString("id"));
								customerCare.setSendTime(joo.getString("sendTime"));
								customerCare.setContent(joo.getString("content"));
								JSONArray jaa = joo.getJSONArray("receiverList");
								String receivers = "";

								for (int j = 0; j < jaa.length(); j++) {
									// Each receiver is followed by ';', so ["a","b"] gives "a;b;"
									// and an empty receiverList gives "".
									receivers += jaa.getString(j) + ";";
								}

								customerCare.setReceivers(receivers);
								page.add(customerCare);
							}
							runOnUiThread(new Runnable() {
								public void run() {
									customerCares.addAll(page);
									customerCareHistoryAdapter.notifyDataSetChanged();
									// The check uses the total list size, not the page size. After
									// a first page of 7 rows the footer is hidden, but after pages
									// of 10 and 3 rows (13 in total) it stays shown.
									if (customerCares.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
						} else if ("101".equals(code)) {// 获取列表失败
							// Server code 101 maps to -3, 106 to -2, 202 to -1 and 505 to 505. Any
							// other code, including an empty one from a parse failure, becomes
							// GET_SHORTMESSAGE_LIST_FAILED.
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					// Any other exception, including a JSON or number error thrown in the code-100
					// branch, reports a plain failure. Timeouts and refused connections get their
					// own toasts in myHandler.
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}

				// Exactly one message is sent per request. All list and UI changes happen on the
				// main thread.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Uses the same parsing and code mapping as getList, but posts to the search URL with the
	 * search text as data. Unlike getList, it clears the list only on a code-100 response, in the
	 * same main-thread task that adds the rows, so a failed search keeps the current rows.
	 */
	public void getSearchList(final int currentpages, final String data, final boolean refresh) {

		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		map += "&data=" + NetUtil.encode(data);
		new Thread(new Runnable() {
			@SuppressWarnings({ "static-access" })
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// Passes GET_SHORTMESSAGE_LIST as the request code, the same as the plain
					// list.
					String res = NetUtil.HttpPost(Config.GET_CUSTOMERCAREHISTORY_LIST_SEARCH_URL, map, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							final ArrayList<CustomerCare> page = new ArrayList<CustomerCare>();

							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								CustomerCare customerCare = new CustomerCare();
								customerCare.setId(joo.getString("id"));
								customerCare.setSendTime(joo.getString("sendTime"));
								customerCare.setContent(joo.getString("content"));
								JSONArray jaa = joo.getJSONArray("receiverList");
								String receivers = "";

								for (int j = 0; j < jaa.length(); j++) {
									receivers += jaa.getString(j) + ";";
								}

								customerCare.setReceivers(receivers);
								page.add(customerCare);
							}
							// List and views change on the main thread, before myHandler's message.
							runOnUiThread(new Runnable() {
								public void run() {
									if (refresh) {
										customerCares.clear();
									}
									customerCares.addAll(page);
									customerCareHistoryAdapter.notifyDataSetChanged();
									if (customerCares.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
						} else if ("101".equals(code)) {// 获取列表失败
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}

				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Called from myHandler for a success, a plain failure or code -2. It shows the list with its
	 * normal background when rows exist. Otherwise it shows the nodata image, for example after a
	 * failed refresh emptied the list.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		this.listView.setVisibility(View.VISIBLE);
		this.customerCareHistoryAdapter.notifyDataSetChanged();
		if (customerCares.size() > 0) {
			this.listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}

	}

	/**
	 * Created during construction with no Looper argument, so it handles messages on the main
	 * thread. Each request thread sends exactly one message here.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// -1 (server code 202) and 505 both open LoginActivity and finish this screen, but
			// with different toasts.
			case -1:
				closeProgressDialog();// 隐藏进度条
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CustomerCareHistoryListActivity.this, LoginActivity.class);
				CustomerCareHistoryListActivity.this.startActivity(intent);
				CustomerCareHistoryListActivity.this.finish();
				break;

			case 505:
				closeProgressDialog();// 隐藏进度条
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.setClass(getApplicationContext(), LoginActivity.class);
				CustomerCareHistoryListActivity.this.startActivity(i);
				CustomerCareHistoryListActivity.this.finish();
				break;
			// -2 (server code 106) updates the list background without a toast.
			case -2:
				closeProgressDialog();
				reflushUI();// 改变界面状态
				break;
			// -3 (server code 101) only shows a toast while a non-blank username is set. Otherwise
			// it opens LoginActivity.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					// 未登录时返回登录界面
					closeProgressDialog();
					Intent intentLogin = new Intent();
					intentLogin.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intentLogin);
					finish();
				}
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS:// 获取列表成功
				closeProgressDialog();
				reflushUI();// 改变界面状态
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:// 获取列表失败
				closeProgressDialog();
				reflushUI();// 改变界面状态
				break;
			// Network errors leave the list and its background untouched and only show a toast.
			case NETWORK_CONNECTION_FAILS:// 网络异常
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:// 网络超时
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onPause() {
		// A response that arrives after the pause finds pbDialog null, so closing it again does
		// nothing.
		closeProgressDialog();

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示进度条
	 * 
	 * @param title
	 * @param message
	 */
	@SuppressWarnings("deprecation")
	protected void showProgressDialog(String title, String message) {

		// Each call creates a new dialog and points pbDialog at it.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The back key can cancel the dialog even though a touch outside cannot. Cancelling does
		// not stop the request thread.
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgressDialog() {
		// The isShowing check lets onPause and every handler case call this when no dialog is
		// open.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down restarts from page 1 of whichever mode is active.
		currentpage = 1;
		if (isSearch) {
			getSearchList(currentpage, searchresult, true);
		} else {

			getList(currentpage, true);
		}
		// The pull animation ends right after the request starts, not when the response arrives.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up fetches currentpage + 1 only while pages remain. With currentpage 2 and
		// totalpage 3, page 3 is fetched. With both at 3, the last-page toast shows. totalpage
		// starts at 0, so no next page is requested before a successful response.
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchList(currentpage + 1, searchresult, false);
			} else {

				getList(currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
}
