/*
 * Shows a paged list of sales opportunities for one of three categories, loaded from the server by
 * form-encoded POSTs on background threads. getList and getSearchList build the request body, post
 * it on a new thread and parse the JSON reply. Parsed rows go into projectChances on the main
 * thread, and a result code goes to myHandler, which closes the progress dialog and then redraws
 * the list through reflushUI, shows a toast or returns to the login screen. Pull-to-refresh, the
 * footer load and onResume all repeat one of the two requests, chosen by the shared fields
 * categry, currentpage, totalpage, isSearch and searchresult. Views are bound and loading starts
 * only when Config.USERNAME is set at creation.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.SaleChanceAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectChance;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both pull listeners: a header pull reloads page 1 and a footer pull fetches the next
 * page.
 */
public class SaleChanceMainActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private TextView topTextView = null;
	private ImageView rightImage2_imageview = null;
	private GifView rightImage2 = null;
	private ListView listView = null;
	/**
	 * Holds the last request body built. The worker thread reads a final local copy, so rebuilding
	 * it for a later request does not change a request already in flight.
	 */
	private String map = "";
	private ImageView addClientele;
	private SaleChanceAdapter mSaleChanceAdapter = null;
	/**
	 * The adapter is built over this same list object, so every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ProjectChance> projectChances = new ArrayList<ProjectChance>();
	/**
	 * Selects which request header refresh, footer load and onResume repeat. A result from the
	 * search screen sets it, and picking a category clears it.
	 */
	private boolean isSearch = false;
	private ImageView goBack;
	private ImageView newsearch;
	private ImageView search;
	private EditText choose;
	private PullToRefreshView mPullToRefreshView = null;
	private GarratiaProgressDialog pbDialog;
	private TextView firstTextView, midTextView, endTextView;
	/**
	 * Set from the tapped row in category 2; an empty value blocks opening the detail screen.
	 */
	private String projectamount = "1";
	private RelativeLayout firstLayout, midLayout, endLayout,newsearchlayout;
	// 1我的商机，2公司商机，3共享商机
	static int categry = 1;
	/**
	 * Page number last reported by the server; a footer load asks for currentpage + 1.
	 */
	private int currentpage = 1;
	/**
	 * Total page count from the last successful reply. It stays 0 until the first reply arrives,
	 * so a footer pull before then only shows the no-more toast.
	 */
	private int totalpage;
	String searchresult;
	String strprojectamount="";
	private boolean isUpdate = false;
	/**
	 * Passed to NetUtil.HttpPost with each request; the other constants are message.what values
	 * for myHandler.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	/**
	 * Created when the activity is constructed on the main thread, so its cases run there and may
	 * touch views. Every case closes the progress dialog first.
	 */
	public Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 101 from the server: with a non-blank user name a parameter-error toast is
			// shown, otherwise the screen is replaced by login.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME != null
						&& !Config.USERNAME.trim().equals("")) {
					// 请求参数错误
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				} else {
					// 跳转到登录
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			// Code 106, no data: the list has already been emptied, so reflushUI shows the nodata
			// background.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Code 202, session expired: shows a toast, opens login and finishes this screen.
			case -1:
				closeProgressDialog();
				Toast.makeText(SaleChanceMainActivity.this.getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:// 网络不通
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT)
						.show();
				break;
			// Treated like an expired session but with the login-limitation message.
			case 505:
				closeProgressDialog();
				Toast toast = Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT);
				toast.show();
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user name nothing is bound and no content view is set; onResume then finds
		// listView null and skips loading.
		if(Config.USERNAME!=null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();

		}
	}

	/**
	 * Must run before initData, which uses every view found here.
	 */
	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		rightImage2 = (GifView) findViewById(R.id.rightImage2);
		rightImage2_imageview = (ImageView) findViewById(R.id.rightImage2_imageview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		goBack = (ImageView) findViewById(R.id.leftImage);
		search = (ImageView) findViewById(R.id.rightImage);
		listView = (ListView) findViewById(R.id.listView);
		//添加新的搜索框控件
		newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
		addClientele = (ImageView) findViewById(R.id.rightImage1);
		newsearch = (ImageView) findViewById(R.id.newsearch);
		choose = (EditText) findViewById(R.id.choose);
	}

	public void initData() {
		// Wires every listener and starts the first load of category 1.
		newsearchlayout.setVisibility(View.VISIBLE);
		choose.setHint("请输入名称");
		addClientele.setBackgroundResource(R.xml.add_selector);
		addClientele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SaleChanceMainActivity.this.getApplicationContext(),
						ProjectRecordAddActivity.class);
				// Request code 102 has no case in onActivityResult; the list reloads on return
				// through onResume.
				SaleChanceMainActivity.this.startActivityForResult(intent, 102);
			}
		});
		//搜索按钮
		newsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击搜索时隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				showProgressDialog(getResources().getText(R.string.string_tip)
								.toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				// Restarts at page 1 with refresh set, sending the typed text through getData.
				// isSearch is left as it is.
				currentpage = 1;
				getList(currentpage, true);
			}
		});
		topTextView.setText(R.string.saleschance);
		topTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    initPopWindow();
			}
		});
		rightImage2.setGifImage(R.drawable.topjt);
		rightImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// categry is static and would otherwise keep the category of an earlier instance.
		// onResume, which runs after onCreate, issues a second page-1 load.
		categry = 1;
		getList(currentpage, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Categories 1 and 3 open details directly. Request code 100 lets the detail
				// screen ask for a reload through isUpdate.
				if(categry == 1||categry==3){
					Intent intent = new Intent(SaleChanceMainActivity.this,
							SaleChanceDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id",
							projectChances.get(position).getId());
					bundle.putInt("categry", categry);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				}
				else if(categry == 2){ //公司商机，无项目金额时不可查看
					// Only category 2 rows get a project amount when parsed, so this check applies
					// only there.
					projectamount = projectChances.get(position).getProjectamout();
					if(projectamount.equals("")){
						Toast.makeText(SaleChanceMainActivity.this, "无权限查看", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(SaleChanceMainActivity.this,
								SaleChanceDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id",
								projectChances.get(position).getId());
						bundle.putInt("categry", categry);
						intent.putExtras(bundle);
						startActivityForResult(intent, 100);

					}
				}
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		search.setBackgroundResource(R.xml.search_selector);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaleChanceMainActivity.this,
						SaleChanceSearchActivity.class);
				startActivityForResult(intent, 101);
			}
		});
	}

	/**
	 * 判断当前登陆人是否有进入详情的权限
	 */
	public static boolean hasDetailAccess() {
		// Scans the current user's role names and returns true at the first match with any of four
		// fixed role names; an empty list gives false.
		boolean hasAccess = false;
		List<String> rolenames = BaseApplication.getInstance().getRolenames();
		for (int i = 0; i < rolenames.size(); i++) {
			if ("总经理".equals(rolenames.get(i)) || "销售总监".equals(rolenames.get(i))
					|| "部门经理".equals(rolenames.get(i)) || "市场部".equals(rolenames.get(i))) {
				hasAccess = true;
				break;
			}
		}

		return hasAccess;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled screen, are ignored.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
				case 100: // 判断是否刷新商机列表
					if (bundle != null) {
						isUpdate = false;
						// Bundle.getBoolean returns false when the key is absent, so a detail
						// screen that sets nothing causes no reload.
						isUpdate = bundle.getBoolean("isUpdate");
						if (isUpdate) {
							currentpage = 1;
							showProgressDialog(getResources()
											.getText(R.string.string_tip).toString(),
									getResources().getText(R.string.waiting_tip)
											.toString());
							getList(currentpage, true);
						}
					}
					break;
				case 101:
					if (bundle != null) {
						searchresult = "";
						searchresult = bundle.getString("searchresult");
						// A non-empty search result switches to search mode, empties the list at
						// once and fetches page 1 of the search for the current category.
						if (searchresult.length() > 0) {
							isSearch = true;
							currentpage = 1;
							projectChances.clear();
							if (mSaleChanceAdapter != null) {
								mSaleChanceAdapter.notifyDataSetChanged();
							}
							// The footer is shown again because an earlier short result may have
							// hidden it.
							mPullToRefreshView.isFootViewShow(true);
							showProgressDialog(getResources()
											.getText(R.string.string_tip).toString(),
									getResources().getText(R.string.waiting_tip)
											.toString());
							getSearchList(currentpage, categry, searchresult,
									true);
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 加载前参数
	 */
	public String getData(){
		// Builds the JSON that getList sends URL-encoded as the data field.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// The search box text is trimmed and quoted as a JSON string. Typing " a"b " gives
		// {"q":"a\"b"}.
		sb.append("\"q\":"+JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Builds the form body in the map field, a copy of which the worker thread sends, for example
	 * flag=1&data=<{"q":"abc"} URL-encoded>&username=...&currentpage=1.
	 */
	private void getList(final int currentpages, final boolean refresh) {
		map = "";
		map = "flag=" + categry;
		map = map + "&data=" + NetUtil.encode(getData());
		map = map + "&username=" + Config.USERNAME;
		map = map + "&currentpage=" + currentpages;
		// Strings are immutable, so the thread keeps exactly this body even if map is rebuilt
		// before it runs.
		final String params = map;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// code stays "" when the reply cannot be parsed, which falls through to
				// GET_SHORTMESSAGE_LIST_FAILED.
				String code = "";
				Message message = new Message();
				try {

					// Blocks until the reply comes, which is why it runs on its own thread. A
					// timeout and a refused connection each map to their own message; any other
					// exception counts as a failed load.
					String res = NetUtil.HttpPost(Config.GET_SALESCHANGE_LIST_URL, params,
							GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// When refresh is set, getList empties the list for any non-empty
						// response, before the code is checked. getSearchList clears only on code
						// "100". The list changes on the main thread, where the adapter reads it.
						if (refresh) {
							runOnUiThread(new Runnable() {
								public void run() {
									projectChances.clear();
									if (mSaleChanceAdapter != null) {
										mSaleChanceAdapter.notifyDataSetChanged();
									}
								}
							});
						}
						if ("100".equals(code)) { // 获取成功
							// Page counters are updated from the reply, for example totalpage "5"
							// and currentpage "2", so the next footer load asks for page 3.
							totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							// Rows are collected in a separate list so the shared list is touched
							// only on the main thread.
							final ArrayList<ProjectChance> page = new ArrayList<ProjectChance>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ProjectChance pChance = new ProjectChance();
								pChance.setId(joo.getString("id"));
								pChance.setTitle(joo.getString("name"));
								pChance.setClienteleName(joo
										.getString("clientele")); // 客户姓名
								pChance.setSchedule(joo.getString("process"));
								pChance.setState(joo.getString("schedule"));
								pChance.setDate(joo.getString("time"));
								pChance.setOwnerName(joo.getString("ownername"));
								// The project amount is read only for company opportunities; other
								// categories leave it unset.
								if(2 == categry){
									pChance.setProjectamout(joo
											.getString("projectamount"));
								}
								page.add(pChance);
							}
							// The page goes into the list on the main thread, where the adapter reads it.
							runOnUiThread(new Runnable() {
								public void run() {
									if (refresh) {
										projectChances.clear();
									}
									projectChances.addAll(page);
									if (mSaleChanceAdapter != null) {
										mSaleChanceAdapter.notifyDataSetChanged();
									}
									// The footer is hidden while the whole list holds fewer than 10 rows
									// and shown again once it holds 10 or more.
									mPullToRefreshView.isFootViewShow(projectChances.size() >= 10);
									
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils
											.getCurrentTime());
								}
							});
							// The row runnable and this message both go to the main thread's queue
							// in that order, so reflushUI runs after the new rows are added.
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						} else if ("101".equals(code)) {// 请求参数错误
							message.what = -3;
						} else if ("106".equals(code)) {
							// Code 106 empties the list so that reflushUI, reached through -2,
							// shows the nodata background.
							runOnUiThread(new Runnable() {
								public void run() {
									projectChances.clear();
									if (mSaleChanceAdapter != null) {
										mSaleChanceAdapter.notifyDataSetChanged();
									}
								}
							});
							message.what = -2;
						} else if ("202".equals(code)) {// 会话失效
							message.what = -1;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				}  catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e1) {
					Log.i("data", "" + e1.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Exactly one message is sent per request, whatever the outcome, so the dialog is
				// always closed.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Follows the same reply handling as getList, with these differences: the list is cleared only
	 * on code 100, code 106 leaves the rows in place, and the footer is only ever hidden here.
	 */
	private void getSearchList(final int currentpages, final int flag, final String keyword, final boolean refresh) {
		map = "";
		map = "username=" + Config.USERNAME;
		map = map + "&currentpage=" + currentpages;
		map = map + "&flag=" + flag;
		// Unlike getList, the keyword (the search screen's JSON) is sent as data URL-encoded, not
		// wrapped in {"q":...}.
		map = map + "&data=" + NetUtil.encode(keyword);
		final String params = map;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {

					String res = NetUtil.HttpPost(
							Config.GET_SEARCH_SALESCHANGE_URL, params,
							GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) { // 获取成功
							totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							final ArrayList<ProjectChance> page = new ArrayList<ProjectChance>();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ProjectChance content = new ProjectChance();
								content.setId(joo.getString("id"));
								content.setTitle(joo.getString("name"));
								content.setClienteleName(joo.getString("clientele"));
								content.setSchedule(joo.getString("process"));
								content.setState(joo.getString("schedule"));
								content.setDate(joo.getString("time"));
								content.setOwnerName(joo.getString("ownername"));
								if(2 == categry){
									content.setProjectamout(joo
											.getString("projectamount"));
									// Keeps the amount of the last parsed row, overwritten on each
									// row of a category 2 page.
									strprojectamount = joo
											.getString("projectamount");
								}

								page.add(content);
							}
							// The page goes into the list on the main thread, where the adapter reads it.
							runOnUiThread(new Runnable() {
								public void run() {
									if (refresh) {
										projectChances.clear();
									}
									projectChances.addAll(page);
									if (mSaleChanceAdapter != null) {
										mSaleChanceAdapter.notifyDataSetChanged();
									}
									// Unlike getList, the footer is only hidden here, never shown
									// again; the search-result path in onActivityResult shows it
									// before the request.
									if (projectChances.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils
											.getCurrentTime());
								}
							});
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						} else if ("101".equals(code)) {// 请求参数错误
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {// 会话失效
							message.what = -1;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				}  catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e1) {
					Log.i("data", "" + e1.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	// 界面刷新
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		// Each non-empty load builds a new adapter over the same list. An empty list keeps the
		// current adapter, tells it the list was emptied and swaps in the nodata background.
		if (projectChances.size() > 0) {
			// The new adapter receives the current category, so rows are drawn for the category
			// that was loaded.
			mSaleChanceAdapter = new SaleChanceAdapter(getApplicationContext(),
					R.layout.layout_list_item2, projectChances, categry);
			listView.setAdapter(mSaleChanceAdapter);
			listView.setBackgroundResource(R.drawable.background);
		} else {
			if (mSaleChanceAdapter != null) {
				mSaleChanceAdapter.notifyDataSetChanged();
			}
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}

	@Override
	public void onPause() {
		// Closed here so the dialog does not outlive the visible window; a later close from
		// myHandler finds pbDialog null and does nothing.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen directly, with no result set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and replaces the reference, so only the most recent one
		// can be closed through closeProgressDialog.
		pbDialog = new GarratiaProgressDialog(SaleChanceMainActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		// Outside touches cannot cancel the dialog, but the back key can.
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The reference is cleared only when the dialog is still showing; one already dismissed
		// stays referenced.
		if (pbDialog != null) {
			if (pbDialog.isShowing()) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Completion is signalled right after the thread starts, so the header hides while the
		// load is still running.
		currentpage = 1;
		if(isSearch){
			getSearchList(currentpage, categry, searchresult, true);
		}else{
			getList(currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and" + totalpage);
		// For example, with currentpage 2 and totalpage 3, page 3 is requested without refresh and
		// appended. When the two are equal only the toast appears.
		if (currentpage < totalpage) {
			if(isSearch){
				getSearchList(currentpage + 1, categry, searchresult, false);
			}else{
				getList(currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	private void initPopWindow(){
		// The animated arrow is swapped for a static up-arrow while the menu is open; the dismiss
		// listener swaps them back.
		rightImage2_imageview.setVisibility(View.VISIBLE);
		rightImage2_imageview.setBackgroundResource(R.drawable.filter_up);
		rightImage2.setVisibility(View.GONE);
		// 填充布局
		 View contentView = LayoutInflater.from(
		 getApplicationContext()).inflate(R.layout.popwindows_threeline, null);
		// The view given here is replaced by setContentView; the window measures 230 by 300
		// pixels.
		PopupWindow popupWindow = new PopupWindow(findViewById(R.id.client_layout_list), 230, 300);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the window dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(topTextView, -30, 10);

		firstTextView = (TextView) contentView
				.findViewById(R.id.first_top_text);
		midTextView = (TextView) contentView.findViewById(R.id.mid_top_text);
		endTextView = (TextView) contentView.findViewById(R.id.end_top_text);

		firstTextView.setText(R.string.saleschance_myself);
		midTextView.setText(R.string.saleschance_company);
		endTextView.setText(R.string.saleschance_share);

		firstLayout = (RelativeLayout) contentView
				.findViewById(R.id.popwindows_firstitem);
		// Picking a category leaves search mode and reloads page 1 with refresh set, replacing the
		// list.
		firstLayout.setOnClickListener(new View.OnClickListener() { //我的商机

					@Override
					public void onClick(View v) {
						// Picking a category leaves search mode and reloads
						// page 1 with refresh set, replacing the list.
						isSearch = false;
						rightImage2.setVisibility(View.VISIBLE);
						rightImage2_imageview.setVisibility(View.GONE);
						popupWindow.dismiss();
						topTextView
								.setText(R.string.saleschance_myself);
						categry = 1;  //我的商机
						showProgressDialog(getResources()
								.getText(R.string.string_tip).toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());
						currentpage = 1;
						getList(currentpage, true);
					}
				});

		midLayout = (RelativeLayout) contentView
				.findViewById(R.id.popwindows_miditem);
		midLayout.setOnClickListener(new View.OnClickListener() {  //公司商机

					@Override
					public void onClick(View v) {
						isSearch = false;
						rightImage2.setVisibility(View.VISIBLE);
						rightImage2_imageview.setVisibility(View.GONE);
						popupWindow.dismiss();
						topTextView
								.setText(R.string.saleschance_company);
						// Category 2 also makes the parsers read each row's project amount.
						categry = 2;
						showProgressDialog(getResources()
								.getText(R.string.string_tip).toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());
						currentpage = 1;
						getList(currentpage, true);

					}
				});
		
		endLayout = (RelativeLayout) contentView
				.findViewById(R.id.popwindows_enditem);
		endLayout.setOnClickListener(new View.OnClickListener() {  //共享商机

					@Override
					public void onClick(View v) {
						isSearch = false;
						rightImage2.setVisibility(View.VISIBLE);
						rightImage2_imageview.setVisibility(View.GONE);
						popupWindow.dismiss();
						topTextView
								.setText(R.string.saleschance_share);
						categry = 3;
						showProgressDialog(getResources()
								.getText(R.string.string_tip).toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());
						currentpage = 1;
						getList(currentpage, true);

					}
				});
		// Restores the animated arrow however the menu closes, including outside touches and the
		// back key.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
			}
		});
	}
	
	//Resume刷新
	@Override
	public void onResume() {
		super.onResume();
		// Without a user name no views were bound, so there is nothing to load into.
		if (listView == null) {
			return;
		}
		// Every return to this screen reloads page 1 with refresh set, repeating the search when
		// search mode is on.
		currentpage = 1;
		if(isSearch){
			getSearchList(currentpage, categry, searchresult, true);
		}else{
			getList(currentpage, true);
		}
	}
}
