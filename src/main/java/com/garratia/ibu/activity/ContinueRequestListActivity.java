/*
 * Shows a paged list of continue requests fetched from a server, with pull-down to reload, pull-up
 * to load the next page and a keyword search mode. Each fetch runs on a new thread that posts form
 * parameters, parses the JSON reply into ContinueRequest items, posts the list change to myHandler
 * and then sends a message whose code decides whether to close the dialog, show a toast or jump to
 * LoginActivity. The fields currentpage, totalpage, searchresult and isSearch are shared by the UI
 * callbacks and the worker threads, and they decide which page and which request the next refresh
 * repeats. Screens opened for a result (detail, add, search) cause page 1 to be loaded again when
 * they report success or return keywords.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ContinueRequestAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ContinueRequest;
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
 * Implements both pull-to-refresh listeners itself, so mPullToRefreshView calls back into
 * onHeaderRefresh and onFooterRefresh.
 */
public class ContinueRequestListActivity extends BaseActivity implements com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener,
		com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener {

	
	private ListView listView = null;
	private Button btnSearch;
	/**
	 * Chooses between the plain list request and the keyword search for pull-to-refresh and
	 * onResume; a non-empty search result sets it to true.
	 */
	private boolean isSearch=false;
	/**
	 * Page the server last reported as loaded, overwritten from worker threads on each successful
	 * reply; it starts at 1, so the first load asks for page 1.
	 */
	private int currentpage = 1;
	/**
	 * Page count from the last successful reply; it stays 0 until one arrives, so an early pull-up
	 * shows the no-more toast.
	 */
	private int totalpage;
	private com.garratia.ibu.view.PullToRefreshView mPullToRefreshView;
	
	private ImageView gohome, request,search;
	private TextView topTextView = null;
	/**
	 * Backing list shared with the adapter; it is changed only on the main thread, either in
	 * onActivityResult or in runnables posted to myHandler.
	 */
	private ArrayList<ContinueRequest> continueRequests;
	private GarratiaProgressDialog pbDialog;
	private ContinueRequestAdapter continueRequestAdapter;
	static int categry = 1;
	/**
	 * Message codes for myHandler; GET_SHORTMESSAGE_LIST is also passed as the third argument of
	 * NetUtil.HttpPost by both fetch methods.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int GET_SHORTMESSAGE_SEARCHLIST = 1002;
	public static final int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = 100201;
	public static final int GET_SHORTMESSAGE_SEARCHLIST_FAILED = 100202;
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	private final static int RESULT_OK = -1;
	/**
	 * Keywords from the last search result; getData reads this field to build the search payload.
	 */
	private String searchresult;
	private String map;
	private LinearLayout llSearch; // 公用搜索
	/**
	 * Menu names filled by getMenu; every stored value is true.
	 */
	private HashMap<String,Boolean> menuMap = new HashMap<String,Boolean>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and no views are bound, which leaves
		// continueRequests and listView null; the null checks in the posted update and in
		// reflushUI then return early.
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
		topTextView = (TextView) findViewById(R.id.toptext);
		search = (ImageView) findViewById(R.id.rightImage);
		mPullToRefreshView = (com.garratia.ibu.view.PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		btnSearch = (Button) findViewById(R.id.btn_top_public_search); // 公用搜索
		llSearch = (LinearLayout) findViewById(R.id.ll_public_search);
	}

	public void initData() {
		// The add button is hidden; the search icon set up below opens the same add screen with
		// the same request code, 102.
		request.setVisibility(View.GONE);
		llSearch.setVisibility(View.VISIBLE);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		topTextView.setText(R.string.continuerequestlist);
		gohome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		request.setBackgroundResource(R.xml.add_selector);
		request.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContinueRequestListActivity.this,
						AddContinueRequestActivity.class);
				startActivityForResult(intent, 102);
			}
		});
		// The dialog is closed by whichever handler case receives the result of this first fetch.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		categry = 0;
		continueRequests = new ArrayList<ContinueRequest>();
		// The fetch starts before the adapter exists. The list update is posted to the main thread
		// and cannot run until onCreate returns, and by then the adapter below has been set.
		getContinueRequestList(currentpage, true);
		continueRequestAdapter = new ContinueRequestAdapter(this,
				R.layout.layout_list_item2, continueRequests);
		listView.setAdapter(continueRequestAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(ContinueRequestListActivity.this,
						ContinueRequestDetailActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes continueRequests because the adapter is built on that same
				// list.
				bundle.putString("id", continueRequests.get(arg2).getId());
				intent.putExtras(bundle);
				// Request code 100: the detail screen can ask for a reload by returning flag
				// "success".
				startActivityForResult(intent, 100);
			}
		});

		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		search.setBackgroundResource(R.xml.add_selector);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContinueRequestListActivity.this,
						AddContinueRequestActivity.class);
				startActivityForResult(intent, 102);
			}
		});
		/****************公用搜索****************/
		getMenu();
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ContinueRequestListActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				// The search screen replies under request code 500, with the keywords in
				// "searchContent".
				bundle.putInt("type", 27);
				intent.putExtras(bundle);
				startActivityForResult(intent, 500);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String flag = "";
		// Any other result code, such as RESULT_CANCELED from a back press, is ignored.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 100:
				if (bundle != null) {
					flag = bundle.getString("flag");
					if ("success".equals(flag)) {
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						// Reloads from page 1 with refresh set, so the posted update clears the
						// list before adding the new page.
						currentpage = 1;
						getContinueRequestList(currentpage, true);
					}
				}
				break;
			case 101:
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					// An empty keyword string leaves the current list and mode unchanged.
					if (searchresult.length() > 0) {
						isSearch = true;
						currentpage = 1;
						// The list is cleared at once so old entries disappear while the search
						// runs, and the footer is shown again because an earlier short list may
						// have hidden it.
						continueRequests.clear();
						continueRequestAdapter.notifyDataSetChanged();
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getSearchContinueRequestList(currentpage, searchresult, true);
					}
				}
				break;
			case 102:
				if (bundle != null) {
					flag = bundle.getString("flag");
					if ("success".equals(flag)) {
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						currentpage = 1;
						getContinueRequestList(currentpage, true);
					}
				}
				break;
			// As in case 101, a new search starts from the first page.
			case 500:
				if (bundle != null) {
					// This screen returns its keywords under "searchContent", not "searchresult"
					// as in case 101.
					searchresult = bundle.getString("searchContent");
					if (searchresult.length() > 0) {
						currentpage = 1;
						isSearch = true;
						continueRequests.clear();
						continueRequestAdapter.notifyDataSetChanged();
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getSearchContinueRequestList(currentpage, searchresult, true);
					}
				}
				break;
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage and the posted runnables run there. Server
	 * codes map as follows: 100 gives SUCCESS, 101 gives -3, 106 gives -2, 202 gives -1 and 505
	 * passes through as 505; any other code, an empty reply or a parse error gives FAILED.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				// Success and failure both just redraw the list. After a refresh whose reply had
				// an unknown code such as "999", the posted update has already cleared the list,
				// so the view shows it empty.
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			// Server code 101: with no user name the screen switches to LoginActivity; otherwise
			// it shows a parameter-error toast.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME == null || Config.USERNAME.trim().equals("")){
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				Toast.makeText(getApplication(),
						R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			// Server code 106 is handled like success: the views are only redrawn.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Server code 202: shows the session message and opens LoginActivity, finishing this
			// screen so back does not return to it.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ContinueRequestListActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			default:
				break;
			}
		}
	};

	public void getContinueRequestList(final int currentpages, final boolean refresh) {
		// map is a field, so the worker thread sends its own copy: a second call before the first
		// thread reads it would replace the parameters.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		final String params = map;
		new Thread(new Runnable() {
			public void run() {
				// Stays "" if the reply is not JSON, which falls through to FAILED.
				String code = "";
				String resp = "";
				Message message = new Message();
				// Final locals, so the posted runnable can read them: state[0] means clear before
				// adding, and state[1] means a successful page.
				final ArrayList<ContinueRequest> items = new ArrayList<ContinueRequest>();
				final boolean[] state = new boolean[2];
				try {
					resp = NetUtil.HttpPost(
							Config.GET_CONTINUEREQUEST_LIST_URL, params,
							Integer.valueOf(GET_SHORTMESSAGE_LIST));
					Log.e("resp", resp);
					// On an empty reply state[0] stays false, so the list is kept as it was.
					if ("".equals(resp)) {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					} else {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(resp);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Set before the code check, so any non-empty reply to a refresh clears
						// the list, even one carrying an error code.
						if (refresh) {
							state[0] = true;
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// Paging fields are written here on the worker thread; onFooterRefresh
							// reads them on the main thread.
							totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ContinueRequest costRequest = new ContinueRequest();
								costRequest.setId(joo.getString("id"));
								costRequest.setName(joo.getString("name"));
								costRequest.setReason(joo.getString("reason"));
								costRequest.setToDate(joo.getString("toDate"));
								costRequest.setCreateDate(joo
										.getString("createDate"));
								costRequest.setApplicationState(joo
										.getString("applicationState"));
								items.add(costRequest);
							}
							state[1] = true;
						} else if("101".equals(code)){
							message.what = -3;
						} else if("106".equals(code)){
							message.what = -2;
						} else if("202".equals(code)){
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// The list and views are updated on the handler's thread before the message is
				// handled.
				myHandler.post(new Runnable() {
					public void run() {
						if (continueRequests == null) {
							return;
						}
						if (state[0]) {
							continueRequests.clear();
						}
						continueRequests.addAll(items);
						continueRequestAdapter.notifyDataSetChanged();
						if (state[1]) {
							// Tests the whole list, not the page: a refresh returning 7 items
							// hides the footer, while appending to 10 existing items keeps it.
							if (continueRequests.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
						}
					}
				});
				myHandler.sendMessage(message);
			}
		}).start();
	}
	// Builds the JSON search payload with the current keywords
	private String getData() {
		// Backslashes are escaped before quotes. In the other order, the backslash added in front
		// of each quote would itself be doubled: a"b becomes a\"b here, but a\\"b the other way
		// round.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"keyWords"+"\":\""+(searchresult!=null?searchresult.replace("\\", "\\\\").replace("\"", "\\\""):"")+"\"");
		sb.append("}");
		return sb.toString();
	}
	public void getSearchContinueRequestList(final int currentpages,
			final String key, final boolean refresh) {
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		// The payload comes from getData, so it is built from the searchresult field and passed
		// through NetUtil.encode.
		map += "&data=" + NetUtil.encode(getData());
		final String params = map;
		new Thread(new Runnable() {
			public void run() {
				// Unlike the plain fetch, a reply that is not a success never touches the list,
				// and the footer and the header time are not updated.
				String code = "";
				String resp = "";
				Message message = new Message();
				try {
					resp = NetUtil.HttpPost(Config.CONTINUE_SEARCH_URL, params,
							Integer.valueOf(GET_SHORTMESSAGE_LIST));
					if ("".equals(resp)) {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					} else {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(resp);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// Same paging writes as the plain fetch, read later by
							// onFooterRefresh.
							totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							final ArrayList<ContinueRequest> page = new ArrayList<ContinueRequest>();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ContinueRequest costRequest = new ContinueRequest();
								costRequest.setId(joo.getString("id"));
								costRequest.setName(joo.getString("name"));
								costRequest.setReason(joo.getString("reason"));
								costRequest.setToDate(joo.getString("toDate"));
								costRequest.setCreateDate(joo
										.getString("createDate"));
								costRequest.setApplicationState(joo
										.getString("applicationState"));
								page.add(costRequest);
							}
							// The page goes into the list on the main thread, where the adapter reads it.
							myHandler.post(new Runnable() {
								public void run() {
									if (refresh) {
										continueRequests.clear();
									}
									continueRequests.addAll(page);
									continueRequestAdapter.notifyDataSetChanged();
								}
							});
						} else if("101".equals(code)){
							message.what = -3;
						} else if("106".equals(code)){
							message.what = -2;
						} else if("202".equals(code)){
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					}

				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Called from myHandler after the posted list update has run.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		if (listView == null) {
			return;
		}
		listView.setVisibility(View.VISIBLE);
		continueRequestAdapter.notifyDataSetChanged();
		// The list is only invalidated when there is content to draw.
		if (continueRequests.size() > 0) {
			listView.postInvalidate();
		}
	}

	public void onPause() {
		// Closes the dialog so it is not left over the next screen.
		closeProgressDialog();
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens SalesApprovalActivity and finishes this screen instead of returning to the
		// previous one; returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			Intent intent=new Intent(this, SalesApprovalActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showProgressDialog(String title, String message) {
		// Builds a new dialog on each call; it can be cancelled with back but not by touching
		// outside it.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// A second call does nothing; the reference is cleared only when a showing dialog is
		// dismissed.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always restarts at page 1 in the current mode, replacing the list.
		currentpage = 1;
		if(isSearch){
			getSearchContinueRequestList(currentpage, searchresult, true);
		}else{
			getContinueRequestList(currentpage, true);				
		}
		// Completion is signalled at once, not when the worker thread finishes, so the header
		// closes while the request may still be running.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and" + totalpage);
		// Example: with currentpage 2 and totalpage 3, page 3 is requested with refresh false and
		// appended; the reply sets currentpage to 3, so the next pull-up shows the toast.
		if (currentpage < totalpage) {
			if(isSearch){
				getSearchContinueRequestList(currentpage + 1, searchresult, false);
			}else{
				getContinueRequestList(currentpage + 1, false);	
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	/*****************2级菜单******************/
	public void getMenu(){  
    	// The menu JSON is stored under "menu" in the "ibu_shared" preferences; an empty value
    	// adds nothing.
    	SharedPreferences shared = getSharedPreferences("ibu_shared", MODE_PRIVATE);
    	String menu = shared.getString("menu", "");
    	if(menu != null && !"".equals(menu)){
    		JSONObject jo = JsonUtils.getObject(menu);
    		try {
				JSONArray ja = jo.getJSONArray("parentmenuList");
				for(int i=0;i<ja.length();i++){
					JSONObject joo = ja.getJSONObject(i);
					// isList "0" adds only the parent; "1" adds the parent and each child under
					// childmenuname; any other value is skipped.
					if("0".equals(joo.getString("isList"))){
						menuMap.put(joo.getString("menuname"), true);
					}else if("1".equals(joo.getString("isList"))){
						menuMap.put(joo.getString("menuname"), true);
						// A bad child list loses only that parent's children and the loop goes on;
						// a failure in the outer loop stops at that parent but keeps the entries
						// already added.
						try {
							JSONArray jaa = joo.getJSONArray("childmenuname");
							for(int j=0;j<jaa.length();j++){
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
		// Runs on every return to the screen. On first start it repeats the page-1 fetch begun in
		// initData; both use refresh, so the list ends with one copy. After onActivityResult,
		// which runs first, the same request is sent again.
		if (isSearch) {
			getSearchContinueRequestList(1, searchresult, true);
		} else {
			getContinueRequestList(1, true);
		}
	}
}
