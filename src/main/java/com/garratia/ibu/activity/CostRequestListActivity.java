/*
 * Shows the signed-in user's cost requests as a paged list. The list can be reloaded by pulling
 * down, extended by pulling up, searched by keyword, opened into a detail screen, added to, and
 * trimmed by deleting rows. Each network call runs on a new worker thread, maps the server's reply
 * code to a message code and sends it to myHandler. The handler closes the progress dialog and
 * then redraws, shows a toast, or moves to the login screen on the main thread. The adapter shows
 * the costRequests list object itself, so loads and deletes change that list in place. The fields
 * currentpage, totalpage, isSearch and searchresult decide which URL and page the refresh
 * callbacks and onResume request next.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.CostRequestAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.CostRequest;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用预申请
 */
public class CostRequestListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Built once in initData over costRequests, so it displays whatever that list holds after each
	 * notifyDataSetChanged.
	 */
	private CostRequestAdapter costRequestAdapter;

	/**
	 * The same list object the adapter displays, so it is cleared with removeAll and refilled,
	 * never replaced by a new list.
	 */
	private ArrayList<CostRequest> costRequests;
	/**
	 * Holds only the most recently shown dialog, because showProgressDialog makes a new one on
	 * every call.
	 */
	private GarratiaProgressDialog pbDialog;

	/**
	 * Passed as the last argument of every NetUtil post in this class, including the search and
	 * delete calls.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;

	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;

	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;

	public static final int NETWORK_CONNECTION_FAILS = 100103;

	public static final int HTTP_TIMEOUT = 100104;
	
	/**
	 * 删除费用
	 */
	public static final int DELETE_COST_SUCCESS = 100105;
	public static final int DELETE_COST_FAILTURE = 100106;

	public static final int GET_SHORTMESSAGE_SEARCHLIST = 1002;

	public static final int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = 100201;

	public static final int GET_SHORTMESSAGE_SEARCHLIST_FAILED = 100202;

	private LinearLayout llSearch;
	private Button btnSearch;
	/**
	 * Rebuilt at the start of getList and getSearchCostRequestList and read by the worker thread
	 * when it posts.
	 */
	private String req = "";
	/**
	 * The last keyword, kept so header refresh and onResume can repeat the same search and getData
	 * can put it in the request body.
	 */
	private String searchresult;

	private PullToRefreshView mPullToRefreshView;
	private ImageView gohome;
	private ImageView request;
	private ImageView search=null;
	private TextView topTextView = null;
	private ListView listView = null;
	/**
	 * Stays 0 until a reply with code "100" arrives, so a footer pull before that compares
	 * currentpage 1 < 0, which is false, and shows the no-more toast.
	 */
	private int totalpage;

	/**
	 * Set true by a non-empty search result, and no shown code sets it back, so later refreshes
	 * keep using the search URL.
	 */
	private boolean isSearch = false;

	/**
	 * Overwritten from the server's "currentpage" field on each successful load, so paging follows
	 * the page the server reports, not the one asked for.
	 */
	private int currentpage = 1;

	/**
	 * Static, so it is shared by every instance of this screen; initData resets it to 1.
	 */
	static int categry = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and no views are bound, which onResume detects
		// through a null listView.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.layout_list);

			initView();

			initData();
		}

	}

	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		request = (ImageView) findViewById(R.id.rightImage1);
		search =(ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		btnSearch = (Button) findViewById(R.id.btn_top_public_search);
		llSearch = (LinearLayout) findViewById(R.id.ll_public_search);

	}

	public void initData() {
		// The add button is hidden here, but the right-hand search image set up below opens the
		// same add screen with the same request code 102.
		request.setVisibility(View.GONE);
		llSearch.setVisibility(View.VISIBLE);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		topTextView.setText(R.string.costrequestlist_activity_costrequestlisttextone);

		gohome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CostRequestListActivity.this.finish();
			}
		});

		request.setBackgroundResource(R.xml.add_selector);
		request.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CostRequestListActivity.this, AddCostRequestActivity.class);
				startActivityForResult(intent, 102);
			}
		});
		// The dialog is shown before the first load, and myHandler closes it when the reply's
		// message arrives.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		categry = 1;
		costRequests = new ArrayList<CostRequest>();
		// costRequests must exist before this call, because the worker thread's posted update adds
		// to it.
		getList(currentpage, true);

		costRequestAdapter = new CostRequestAdapter(CostRequestListActivity.this, R.layout.layout_list_item2, costRequests);
		listView.setAdapter(costRequestAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

				Intent intent = new Intent(CostRequestListActivity.this, CostRequestDetailActivity.class);
				Bundle bundle = new Bundle();
				// Only the row's id is handed to the detail screen, which returns "flag" under
				// request code 100.
				bundle.putString("id", costRequests.get(position).getId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}

		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		
		search.setBackgroundResource(R.xml.add_selector);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CostRequestListActivity.this, AddCostRequestActivity.class);
				startActivityForResult(intent, 102);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
				String id=costRequests.get(position).getId();
				String costName=costRequests.get(position).getName();
				// Only rows whose state equals "待提交" can be deleted, and other rows ignore the
				// long press.
				if (costRequests.get(position).getState().equals("待提交")) {
					deleteDialog(id,costName);
				}
				// Returning true consumes the long press for every row, so it is not also handled
				// as a normal item click.
				return true;
			}
		});
		getMenu();
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(CostRequestListActivity.this, IBUSearchPublicActivity.class);
				Bundle data = new Bundle();
				// Type 24 tells the shared search screen which kind of search to run, and its
				// keyword comes back under "searchContent" with request code 500.
				data.putInt("type", 24);
				intent.putExtras(data);
				startActivityForResult(intent, 500);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, and for RESULT_OK the extras bundle is checked for null
		// before use.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
				case 100:
					if (bundle != null) {
						String flag = bundle.getString("flag");
						if ("success".equals(flag)) {
							// Code 100 comes from the detail screen. A "success" flag reloads page
							// 1 and replaces the list.
							currentpage = 1;
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
									R.string.waiting_tip).toString());
							getList(currentpage, true);
	
						}
					}
	
					break;
				case 101:
					if (bundle != null) {
						// Code 101 does not reset currentpage, so if page 3 was last loaded the
						// search starts at page 3.
						searchresult = "";
						searchresult = bundle.getString("searchresult");
						if (searchresult.length() > 0) {
							isSearch = true;
							costRequests.removeAll(costRequests);
							// Shows the footer again in case an earlier short first page had
							// hidden it.
							mPullToRefreshView.isFootViewShow(true);
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
									R.string.waiting_tip).toString());
							getSearchCostRequestList(currentpage, searchresult, true);
	
						}
					}
					break;
				// Code 102 comes from the add screen, and a "success" flag reloads page 1 the same
				// way as case 100.
				case 102:
					if (bundle != null) {
						String flag = bundle.getString("flag");
						if ("success".equals(flag)) {
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
									R.string.waiting_tip).toString());
							currentpage = 1;
							getList(currentpage, true);
	
						}
					}
					break;
				case 500:
					if (null != bundle) {
						searchresult = bundle.getString("searchContent");
						if (searchresult.length() > 0) {
							// Unlike case 101, a new keyword from the shared search screen always
							// starts again at page 1.
							currentpage = 1;
							isSearch = true;
							costRequests.removeAll(costRequests);
	
							mPullToRefreshView.isFootViewShow(true);
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
									R.string.waiting_tip).toString());
							getSearchCostRequestList(currentpage, searchresult, true);
						}
					}
					break;
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages and posted
	 * Runnables run there and may touch views.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Negative codes map server replies: -1 is 202 (session
			// ended), -2 is 106 (redraw as on success), and -3 is 101.
			switch (msg.what) {
			// Success and a plain failure both redraw: on failure the list still shows whatever
			// getList's posted update left in it.
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CostRequestListActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent1);
					finish();
				} else {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
	
				break;
			// 505 is used directly as a message code and mirrors the server's "505" reply: it
			// shows the login-limit toast and moves to the login screen.
			case 505:
								closeProgressDialog();
								Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
								Intent m = new Intent();
								m.setClass(getApplicationContext(), LoginActivity.class);
								startActivity(m);
								finish();
								break;
				// Removes the first row whose id matches the deleted id. If the row has already
				// gone, for example after a reload, only the redraw happens.
				case DELETE_COST_SUCCESS:
					String id = (String) msg.obj;
					CostRequest costRequest = null;
					for (CostRequest cr : costRequests) {
						if (cr.getId().equals(id)) {
							costRequest = cr;
							break;
						}
					}
					if (costRequest != null) {
						costRequests.remove(costRequest);
					}
					costRequestAdapter.notifyDataSetChanged();
					break;
				case DELETE_COST_FAILTURE:
					Toast.makeText(CostRequestListActivity.this, "删除失败?", Toast.LENGTH_SHORT).show();
			
					break;
				default:
						break;
				}
		}

	};

	/**
	 * Sends a form body such as "username=u&currentpage=2". With refresh true, the list is
	 * replaced instead of appended to.
	 */
	public void getList(final int currentpages, final boolean refresh) {
		// The body is a form string, so the user name and page are not URL-encoded here.
		req = "";

		req += "username=" + Config.USERNAME;

		req += "&currentpage=" + currentpages;
		new Thread(new Runnable() {

			@Override
			public void run() {

				String code = "";
				Message message = new Message();
				// Filled here and applied to costRequests on the main thread in one step, so
				// overlapping loads never change the list the adapter is showing.
				ArrayList<CostRequest> loaded = null;
				try {
					String res = NetUtil.HttpPost(Config.GET_COSTREQUEST_LIST_URL, req, GET_SHORTMESSAGE_LIST);
					// An empty reply skips parsing: loaded stays null, nothing is posted, and the
					// list keeps its rows while the handler redraws for the failure.
					if (!"".equals(res)) {
						JSONObject jo = null;

						try {
							// If parsing throws, code stays "" and the reply falls through to the
							// plain failure branch below.
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {

							System.out.println("" + e.getMessage());
						}

						// Created for any non-empty reply, so even a failure code posts an empty
						// list, and with refresh true that clears the rows shown.
						loaded = new ArrayList<CostRequest>();

						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;

							// Stored straight away from this worker thread, before the list itself
							// is updated on the main thread.
							totalpage = Integer.parseInt(jo.getString("totalpage"));

							currentpage = Integer.parseInt(jo.getString("currentpage"));

							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								CostRequest costRequest = new CostRequest();
								costRequest.setId(joo.getString("id"));
								costRequest.setName(joo.getString("name"));

								costRequest.setReqtime(joo.getString("reqtime"));
								costRequest.setMoney(joo.getString("money"));
								costRequest.setState(joo.getString("state"));
								loaded.add(costRequest);
							}

							mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						}else {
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
				if (loaded != null) {
					final ArrayList<CostRequest> items = loaded;
					final boolean success = message.what == GET_SHORTMESSAGE_LIST_SUCCESS;
					// The Runnable is queued on myHandler before the message is sent below, so the
					// list is updated before reflushUI redraws it.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							if (refresh) {
								costRequests.removeAll(costRequests);
							}
							costRequests.addAll(items);
							// A successful reply that leaves fewer than 10 rows hides the footer.
							// For example, a first page of 7 items gives size 7, so the footer is
							// hidden.
							if (success && costRequests.size() < 10)
								mPullToRefreshView.isFootViewShow(false);
						}
					});
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the search body, for example keyword ab"c gives {"keyWords":"ab\"c"}, which the
	 * request then passes through NetUtil.encode.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// quote() escapes the keyword so quotes or backslashes in it keep the JSON valid
		sb.append("\"keyWords\":" + JSONObject.quote(searchresult != null ? searchresult : ""));
		sb.append("}");
		return sb.toString();
	}

	public void getSearchCostRequestList(final int currentpages, final String key, final boolean refresh) {
		req = "";
		req = "username=" + Config.USERNAME;

		req += "&currentpage=" + String.valueOf(currentpages);

		req += "&data=" + NetUtil.encode(getData());
		new Thread(new Runnable() {

			@Override
			public void run() {

				String code = "";
				Message message = new Message();
				try {
					// Uses the search URL but the same reply codes and item fields as getList.
					String res = NetUtil.HttpPost(Config.GET_COSTREQUEST_SEARCH_URL, req, GET_SHORTMESSAGE_LIST);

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

							// Unlike getList, the rows are cleared and added on this worker
							// thread, and the redraw comes later through the success message.
							if (refresh) {
								costRequests.removeAll(costRequests);
							}
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								CostRequest costRequest = new CostRequest();
								costRequest.setId(joo.getString("id"));
								costRequest.setName(joo.getString("name"));

								costRequest.setReqtime(joo.getString("reqtime"));
								costRequest.setMoney(joo.getString("money"));
								costRequest.setState(joo.getString("state"));
								costRequests.add(costRequest);
							}
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)){
							message.what = 505;
						}else {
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
	 * Every redraw is requested through myHandler, so it runs on the main thread.
	 */
	protected synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		costRequestAdapter.notifyDataSetChanged();
		if (costRequests.size() > 0) {
			listView.postInvalidate();
		}
	}

	@Override
	public void onPause() {
		// Closing here stops the dialog from outliving the screen when the user leaves before a
		// reply arrives.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to the previous screen: it always opens the sales approval screen
		// and closes this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, SalesApprovalActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Each call makes a new dialog and drops the old reference, so closeProgressDialog can only
	 * dismiss the latest one.
	 */
	protected void showProgressDialog(String title, String message) {

		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Set after show, so the user can cancel with the back key but not by touching outside.
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The reference is cleared only when the dialog was showing, so a second close does
		// nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Page 1 with refresh true replaces the list, using the search URL if a search is active.
		currentpage = 1;
		
		if (isSearch) {
			getSearchCostRequestList(currentpage, searchresult, true);
		} else
			getList(currentpage, true);
		
		// Marked complete as soon as the worker thread starts, not when its reply arrives.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and" + totalpage);

		// Pages forward only while the server's last page is ahead. For example, currentpage 2 and
		// totalpage 3 fetch page 3 and append it.
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchCostRequestList(currentpage + 1, searchresult, false);
			} else
				getList(currentpage + 1, false);
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Filled by getMenu with each menu name from the saved menu, every entry set to true.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();

	/**
	 * 解析当前用户保存的菜单，记入 menuMap
	 */
	public void getMenu() {
		// Reads the menu JSON stored under "menu" in the "ibu_shared" preferences, and an empty
		// value leaves menuMap empty.
		SharedPreferences sp = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		String menu = sp.getString("menu", "");
		if (menu != null && !"".equals(menu)) {
			JSONObject jo = JsonUtils.getObject(menu);
			JSONArray ja;
			try {
				ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = ja.getJSONObject(i);
					if ("0".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
					} else if ("1".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
						try {
							JSONArray jaa = joo.getJSONArray("childmenuname");
							for (int j = 0; j < jaa.length(); j++) {
								JSONObject jao = jaa.getJSONObject(j);
								menuMap.put(jao.getString("menuname"), true);
							}
						} catch (Exception e) {
							Log.d("debug-->", "三级菜单解析失败");
						}
					}
				}
			}catch (JSONException e) {
				Log.d("debug-->", "二级菜单解析失败");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a user name no views were bound, so there is nothing to load into.
		if (listView == null) {
			return;
		}
		// Also runs right after onCreate and after every return from another screen. It reloads
		// the first page with refresh on.
		if (isSearch) {
			getSearchCostRequestList(1, searchresult, true);
		} else
			getList(1, true);
		
	}
	/**
	 * 删除费用
	 * @param id 该费用的ID
	 * @param costName 该费用的名称
	 */
	private void deleteDialog(final String id, String costName) {
		// Skips the dialog while the activity is finishing, because a dialog cannot be shown for a
		// window that is going away.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(String.format("确定删除费用:%s 吗？", costName));
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The dialog only starts the request, and the row is removed later when
					// DELETE_COST_SUCCESS reaches myHandler.
					deleteCost(id);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}
	}

	/**
	 * No progress dialog is shown for a delete. The reply comes back as DELETE_COST_SUCCESS with
	 * the id in msg.obj, or as one of the shared error codes.
	 */
	public void deleteCost(final String id){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				
				try {
					// Unlike the list calls, the user name is sent as its own argument and the
					// body is the JSON from getData(id).
					String res = NetUtil.NewHttpPost(Config.COST_DELTE, getData(id),Config.USERNAME, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							
							System.out.println("" + e.getMessage());
						}
						
						if ("100".equals(code)) {
							message.what = DELETE_COST_SUCCESS;
							// Carries the id so the handler can find and remove the matching row.
							message.obj=id;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						}else if("505".equals(code)){
							message.what=505;
						}else {
							message.what = DELETE_COST_FAILTURE;
						}
					} else {
						message.what = DELETE_COST_FAILTURE;
					}
					
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = DELETE_COST_FAILTURE;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the delete body by plain concatenation, for example id 42 gives {"id":"42"}. It
	 * overloads getData(), which builds the search body instead.
	 */
	private String getData(String id){
		String s="\"id\":\"" + id + "\"";
		
		return "{"+s+"}";
	}
}
