/*
 * Shows a paged list of change requests fetched from a server, with pull-down to reload page 1,
 * pull-up for the next page, and a search mode fed by the search screens. Each fetch builds a form
 * body, then posts it on a worker thread and parses the JSON rows. It hands them to showRows on
 * the UI thread and sends one status Message to myHandler, which closes the progress dialog,
 * refreshes the list, or shows a toast or the login screen. The isSearch field picks which fetch
 * runs on refresh, paging and resume, and currentpage and totalpage, overwritten by each
 * successful response, bound the paging.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.garratia.ibu.adapter.ProjectChangeRequestAdapter;
import com.garratia.ibu.common.app.BaseApplication;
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

public class ProjectChangeRequestListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Passed as the last argument of NetUtil.HttpPost by both the list and the search fetch.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;// 列表查询
	public static final int GET_SHORTMESSAGE_SEARCHLIST = 1002;// 搜索条件查询
	/**
	 * These codes are Message.what values the worker threads send to myHandler, which also
	 * receives -1, -2, -3 and 505 mapped from server codes.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;// 列表查询
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;// 列表查询
	public static final int NETWORK_CONNECTION_FAILS = 100103;// 网络连接异常
	public static final int HTTP_TIMEOUT = 100104;// HTTP_TIMEOUT异常
	public static final int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = 100201;// 列表查询
	public static final int GET_SHORTMESSAGE_SEARCHLIST_FAILED = 100202;// 列表查询
	
	private ImageView request;
	private TextView topTextView = null;
	private ImageView gohome;
	private ListView listView = null;
	private ProjectChangeRequestAdapter pcRequestAdapter;
	/**
	 * Backing list shared with the adapter, changed only on the UI thread or in Runnables posted
	 * to myHandler; it stays null until initData runs, which onResume checks.
	 */
	private ArrayList<CostRequest> costRequests;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Form body rebuilt by each fetch; it is copied into a final local before the thread starts,
	 * so a later call that rewrites this field cannot alter a request already sent.
	 */
	private String map;
	private PullToRefreshView mPullToRefreshView;
	private ImageView search;
	/**
	 * Keyword text from a search screen; getData wraps it as JSON for the search request.
	 */
	private String searchresult;
	/**
	 * Once true, header refresh, footer paging and onResume all use the search request; nothing
	 * here sets it back to false.
	 */
	private boolean isSearch = false;
	// 当前页
	private int currentpage = 1;
	//总页数
	private int totalpage;
	private Button btnSearch;
	private LinearLayout llSearch;
	/**
	 * 存储菜单权限信息
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();
	/**
	 * Static, so one value is shared by every instance of this screen; initData sets it to 0.
	 */
	static int categry = 1;

	/**
	 * The screen is built only when Config.USERNAME is set; otherwise no layout is inflated,
	 * costRequests stays null and onResume returns early.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null) {
			// Must come before setContentView, or the window feature cannot be applied.
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无title栏
			setContentView(R.layout.layout_list);
			// initView has to run first, because initData dereferences every view it looks up.
			initView();
			initData();
		}
	}

	/**
	 * Looks up the views from layout_list that initData and the fetch code later use.
	 */
	public void initView() {
		gohome = (ImageView) findViewById(R.id.leftImage);
		
		request = (ImageView) findViewById(R.id.rightImage1);
		
		topTextView = (TextView) findViewById(R.id.toptext);
		
		search = (ImageView) findViewById(R.id.rightImage);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		
		listView = (ListView) findViewById(R.id.listView);
		
		btnSearch = (Button) findViewById(R.id.btn_top_public_search);
		
		llSearch = (LinearLayout) findViewById(R.id.ll_public_search);
		
		
	}

	/**
	 * Wires the click listeners, attaches the adapter to an empty list, and starts the first load
	 * of page 1.
	 */
	public void initData() {
		// The add button is hidden, though its click listener is still registered below.
		request.setVisibility(View.GONE);
		llSearch.setVisibility(View.VISIBLE); 
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		topTextView.setText(R.string.projectchangerequestlist);
		// 点击返回按钮事件处理
		gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		request.setBackgroundResource(R.xml.add_selector);
		request.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到增加页面
				Intent intent = new Intent(ProjectChangeRequestListActivity.this, AddProjectChangeRequestActivity.class);
				startActivityForResult(intent, 102);
			}
		});
		
		// The dialog is shown before the request starts, so whichever handler branch the result
		// reaches can close it.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
				R.string.waiting_tip).toString());
		categry = 0;
		costRequests = new ArrayList<CostRequest>();
		pcRequestAdapter = new ProjectChangeRequestAdapter(this, R.layout.layout_list_itemprojectrequests, costRequests);
		// The adapter holds this same list, so later changes to costRequests need
		// notifyDataSetChanged to show.
		listView.setAdapter(pcRequestAdapter);
		// onResume runs after onCreate and requests page 1 again with refresh true.
		getProjectChangeRequestList(currentpage,true);

		// 详细信息监听处理器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ProjectChangeRequestListActivity.this, ProjectChangeRequestDetailActivity.class);
				Bundle bundle = new Bundle();
				// The row id is the only extra the detail screen gets; its result returns under
				// request code 100.
				bundle.putString("id",costRequests.get(position).getId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_list));// 设置分隔线,如果只要分割线可以直接设置
		
		// Like the add button, this opens the add screen under request code 102.
		search.setBackgroundResource(R.xml.add_selector);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转到增加页面
				Intent intent = new Intent(ProjectChangeRequestListActivity.this, AddProjectChangeRequestActivity.class);
				startActivityForResult(intent, 102);
			}
		});
		// Fills menuMap from the menu stored in SharedPreferences.
		getMenu();
		// 添加快速筛选事件处理
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 搜索页面进行查询带参数
				Intent intent = new Intent();
				intent.setClass(ProjectChangeRequestListActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 26);
				intent.putExtras(bundle);
				// The filter screen's result returns under request code 500, with its text in the
				// searchContent extra.
				startActivityForResult(intent, 500);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 100: {
				// 详细信息编辑、删除、审批处理返回
				if (bundle != null) {
					String flag = bundle.getString("flag");
					if ("success".equals(flag)) {
						// 设置当前页为第一页
						currentpage = 1;
						// 标准查询情况
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
								.getText(R.string.waiting_tip).toString());
						getProjectChangeRequestList(currentpage,true);
					}
				}
				break;
			}
			// 搜索界面查询返回
			case 101: {
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					// 查询结果不为空时，保存查询结果
					if (searchresult.length() > 0) {
						isSearch = true;
						costRequests.clear();
						// The footer is shown again because showRows may have hidden it after a
						// short page.
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
								.getText(R.string.waiting_tip).toString());
						getSearchChangeRequestList(currentpage,searchresult,true);
					}
				}
				break;
			}
			// 增加界面返回
			case 102: {
				if (bundle != null) {
					String flag = bundle.getString("flag");
					if ("success".equals(flag)) {
						// 设置当前页为第一页
						currentpage = 1;
						// 标准查询情况
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
								.getText(R.string.waiting_tip).toString());
						getProjectChangeRequestList(currentpage,true);
					}
				}
				break;
			}
			// 快速筛选界面查询
			case 500: {
				if (bundle != null) {
					// 查询结果不为空时，保存查询结果
					searchresult = bundle.getString("searchContent");
					if (searchresult.length() > 0) {
						// The page resets to 1 so the filtered results start from their first
						// page.
						currentpage = 1;
						isSearch = true;
						costRequests.removeAll(costRequests);
						mPullToRefreshView.isFootViewShow(true);
						// 快速筛选情况
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getSearchChangeRequestList(currentpage, searchresult, true);
					}
				}
				break;
			}
			default:
				break;
			}
		}

	}

	/**
	 * Puts a page of rows into the list on the UI thread, after clearing it on refresh. With
	 * footer, it hides the footer when the accumulated list holds fewer than 10 rows and
	 * updates the header time.
	 */
	private void showRows(final ArrayList<CostRequest> rows, final boolean refresh, final boolean footer) {
		// The fetches call this from worker threads, so the list and adapter changes are posted to
		// run on the UI thread.
		myHandler.post(new Runnable() {
			public void run() {
				if (refresh) {
					costRequests.clear();
				}
				costRequests.addAll(rows);
				pcRequestAdapter.notifyDataSetChanged();
				if (footer) {
					// Counts the whole accumulated list: a first page of 7 rows hides the footer,
					// while 10 rows leave it shown.
					if(costRequests.size()<10){
						mPullToRefreshView.isFootViewShow(false);
					}
					mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
				}
			}
		});
	}

	/**
	 * Body example: user u1 and page 2 give "username=u1&currentpage=2". Server code 100 maps to
	 * success, 101 to -3, 106 to -2, 202 to -1, 505 to 505, and anything else to failure. refresh
	 * true replaces the rows, false appends the next page.
	 */
	public void getProjectChangeRequestList(final int currentpages,final boolean refresh) {
		// map is a field, so both fetch methods reset and rebuild it before each request.
		map = "";
		// 用户名
		map = map + "username=" + Config.USERNAME;
		//当前页码
		map = map + "&" + "currentpage=" + currentpages;
		final String body = map;
		new Thread(new Runnable() {
			public void run() {
				// If parsing throws before code is read, code stays empty and the chain below ends
				// in GET_SHORTMESSAGE_LIST_FAILED.
				String code = "";
				Message message = new Message();
				try {
					final ArrayList<CostRequest> rows = new ArrayList<CostRequest>();
					String res = NetUtil.HttpPost(Config.GET_CHANGEREQUEST_LIST_URL, body, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							// A missing username or userid throws after code is already set, so
							// the code branch still runs.
							BaseApplication.setUserNameString(jo.getString("username"));
							BaseApplication.setUserIdString(jo.getString("userid"));
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Clearing here empties the list even when the server returns an error
						// code; on success showRows clears again before adding.
						if (refresh) {
							myHandler.post(new Runnable() {
								public void run() {
									costRequests.removeAll(costRequests);
									pcRequestAdapter.notifyDataSetChanged();
								}
							});
						}
						//成功
						if ("100".equals(code)) {
							message.what = ProjectChangeRequestListActivity.GET_SHORTMESSAGE_LIST_SUCCESS;
							//获取总页数
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							//获取当前页面
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							// A missing field in any item throws, and the outer catch reports
							// failure before showRows runs, so none of this page's rows are shown.
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								CostRequest costRequest = null;
								costRequest = new CostRequest();
								costRequest.setId(joo.getString("id"));// ID
								costRequest.setName(joo.getString("name"));// 名称
								costRequest.setReqtime(joo.getString("reqtime"));// 申请日期
								costRequest.setState(joo.getString("state"));// 状态
								rows.add(costRequest);
							}
							showRows(rows, refresh, true);
						} else if ("101".equals(code)) {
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
				// Exactly one message is sent per call; because showRows posted to the same
				// handler first, the rows are in the list before the status is handled.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Builds the search JSON, so searchresult ab"c gives {"keyWords":"ab\"c"} and a null
	 * searchresult gives an empty keyword.
	 */
	private String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"keyWords\":" + JSONObject.quote(searchresult != null ? searchresult : ""));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Same flow as getProjectChangeRequestList, but it posts to the search URL and leaves the
	 * stored username and userid unchanged. It calls showRows with footer false, so the footer and
	 * header time stay as they are.
	 */
	public void getSearchChangeRequestList(final int currentpages,final String key,final boolean refresh) {
		map = "";
		//用户名
		map = map + "username=" + Config.USERNAME;
		//当前页码
		map = map + "&" + "currentpage=" + currentpages;
		//查询条件
		map = map + "&" + "data=" + NetUtil.encode(getData());
		final String body = map;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					final ArrayList<CostRequest> rows = new ArrayList<CostRequest>();
					String res = NetUtil.HttpPost(Config.ADD_CHANGEREQUEST_SEARCH_URL, body, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						//表示成功
						if ("100".equals(code)) {
							// Success reuses the list-success code, so the handler treats both
							// requests the same way.
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							//设置总页数
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							//设置当前页码
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								CostRequest costRequest = null;
								costRequest = new CostRequest();
								costRequest.setId(joo.getString("id"));// ID
								costRequest.setName(joo.getString("name"));// 名称
								costRequest.setReqtime(joo.getString("reqtime"));// 申请日期
								costRequest.setState(joo.getString("state"));// 状态
								rows.add(costRequest);
							}
							showRows(rows, refresh, false);
						} else if ("101".equals(code)) {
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
	 * Built while the activity is created, so it runs on the UI thread. -1 and 505 open
	 * LoginActivity and finish, and -3 shows a parameter toast or goes to login when USERNAME is
	 * blank. -2, success and failure only refresh the list, and network and timeout errors show
	 * toasts.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 会话异常
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent5 = new Intent();
				intent5.setClass(ProjectChangeRequestListActivity.this, LoginActivity.class);
				startActivity(intent5);
				finish();
				break;
			// 参数错误
			case -3:
				closeProgressDialog();
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent6 = new Intent();
					intent6.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent6);
					finish();
				}
				break;
			// Server code 106 gets the same handling as success or failure: close the dialog and
			// refresh.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			// 列表查询失败
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			// 登录限制
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// 网络连接异常处理
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			// HTTP超时处理
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The adapter is always notified; the list is invalidated only when at least one row exists.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		pcRequestAdapter.notifyDataSetChanged();
		if (costRequests.size() > 0) {
			listView.postInvalidate();
		}
	}

	/**
	 * Dismissing here keeps the dialog from outliving the screen; a later handler close does
	 * nothing, since pbDialog is then null.
	 */
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		// Back opens SalesApprovalActivity instead of returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 跳转回销售审批页面
			Intent intent = new Intent(ProjectChangeRequestListActivity.this, SalesApprovalActivity.class);
			startActivity(intent);
			// 销毁本页面
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Each call creates a new dialog and stores it in pbDialog, which closeProgressDialog then
	 * acts on.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// The Back key can cancel the dialog, but a touch outside it cannot.
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The null and showing checks make repeated closes harmless, for example onPause followed
		// by a late handler message.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always restarts from page 1 and replaces the rows; the indicator is closed
		// at once while the request runs in the background.
		currentpage = 1;
		if(isSearch){
			getSearchChangeRequestList(currentpage,searchresult,true);
		}else{
			getProjectChangeRequestList(currentpage,true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and"+totalpage );
		// Example: currentpage 1 and totalpage 3 request page 2, while currentpage 3 shows the
		// no-more toast; totalpage is 0 until a load succeeds, so paging before that only shows
		// the toast.
		if (currentpage < totalpage) {
			if(isSearch){
				getSearchChangeRequestList(currentpage+1,searchresult,false);
			}else{
				getProjectChangeRequestList(currentpage+1,false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	/**
	 * 获取当前用户权限菜单存储在SharedPreferences
	 */
	public void getMenu() {
		// An absent key yields an empty string, which skips parsing entirely.
		String menu = getSharedPreferences("ibu_shared", MODE_PRIVATE).getString("menu", "");
		if (menu != null && !"".equals(menu)) {
			JSONObject jo = JsonUtils.getObject(menu);
			try {
				JSONArray ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = ja.getJSONObject(i);
					// isList "0" stores only the parent name, "1" stores the parent and its child
					// names, and any other value stores nothing; every stored value is true.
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
			} catch (JSONException e) {
				Log.d("debug-->", "二级菜单解析失败");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null list means onCreate skipped the build, so there are no views to load into.
		if (costRequests == null) {
			return;
		}
		// Each return to the screen reloads page 1 in the current mode and replaces the rows.
		if(isSearch){
			getSearchChangeRequestList(1,searchresult,true);
		}else{
			getProjectChangeRequestList(1,true);
		}
	}
}
