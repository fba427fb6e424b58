/*
 * Shows a paged list of sale plans in one of three scopes, chosen by the static categry value 1, 2
 * or 3, and lets the user switch scope, search, pull to refresh and open a plan's detail screen.
 * Each fetch runs on a new thread that posts form parameters to a configured URL and parses the
 * JSON reply into SalePlan rows. It posts those rows onto the main thread through myHandler, then
 * sends the same handler a status message, which closes the progress dialog and either refreshes
 * the adapter or opens the login screen. The fields salePlans, currentpage, totalpage, isSearch
 * and searchresult are shared by the fetches, the pull callbacks and the search results, so each
 * new query resets currentpage to 1. Scope changes come from a drop-down built in initPopWindow
 * and from a bottom menu built in initPopMenu, whose adapter is given myHandler; messages 6, 7 and
 * 8 dismiss that menu.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.SalePlanAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.SalePlan;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener;
import com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalePlanActivity extends BaseActivity implements OnClickListener, OnFooterRefreshListener, OnHeaderRefreshListener {
	private ImageView gohome;
	private ImageView search;
	/**
	 * The static arrow is shown while the drop-down is open, and the animated GifView arrow is
	 * shown otherwise; initPopWindow and the drop-down's dismiss listener swap them.
	 */
	private ImageView rightImage2_imageview = null;
	private GifView rightImage2 = null;
	private TextView topTextView = null;
	private PullToRefreshView mPullToRefreshView;

	private Button btnSearch;
	private Button btnBottom;
	/**
	 * Backdrop that the search icon shows with the bottom menu; the menu's dismiss listener hides
	 * it again.
	 */
	private RelativeLayout relativeLayout;

	/**
	 * Holds the last parameter string built by getSalePlanList; getSearchList builds its own local
	 * string instead.
	 */
	private String map;
	/**
	 * GET_SHORTMESSAGE_LIST is passed to NetUtil.HttpPost. The other constants are message.what
	 * values for myHandler, alongside -3, -2, -1 and 505, which are mapped from server reply
	 * codes.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	private RelativeLayout firstLayout;
	private RelativeLayout midLayout;
	private RelativeLayout endLayout;
	private TextView firstTextView;
	private TextView midTextView;
	private TextView endTextView;
	private GarratiaProgressDialog pbDialog;
	private IBUCustomerMenuAdapter menuAdapter;
	private ListView popListView;
	private ListView listView = null;
	private LinearLayout llSearch;
	private ImageView newsearch;
	private RelativeLayout newsearchlayout;
	private PopupWindow popupWindow;
	/**
	 * True only after a result for request 101. It decides whether pull-to-refresh calls
	 * getSearchList or getSalePlanList; scope choices and result 800 set it back to false.
	 */
	private boolean isSearch = false;
	private EditText choose;
	/**
	 * Last keyword returned by a search screen, reused by both pull callbacks. It stays null until
	 * a result arrives, and getData turns null into an empty keyword.
	 */
	String searchresult;
	private SalePlanAdapter salePlanAdapter = null;
	/**
	 * The adapter is built on this same list object, so changes show after notifyDataSetChanged.
	 * It is cleared and filled only on the main thread.
	 */
	private ArrayList<SalePlan> salePlans = null;
	/**
	 * Sent as the flag parameter and passed to the detail screen. Because it is static, it
	 * outlives an instance, which is why initData resets it to 1.
	 */
	static int categry = 1;
	/**
	 * Both page fields are overwritten from each successful reply on the fetch thread;
	 * onFooterRefresh compares them to decide whether another page exists.
	 */
	private int totalpage;
	private int currentpage = 1;
	/**
	 * Labels for the bottom menu, rebuilt by initPopMenu for each scope.
	 */
	private ArrayList<String> menu = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no username, no layout is set and nothing loads. initView must come before initData
		// because initData uses the views. initPopMenu assigns the popupWindow field that the
		// search icon's click handler uses.
		if (Config.USERNAME != null) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.ibu_sale_plan);
			initView();
			initData();
			initPopMenu(1);
		}
	}

	/**
	 * Only finds views and wires the title text and animated arrow to onClick; no data is touched
	 * here.
	 */
	private void initView() {
		gohome = (ImageView) this.findViewById(R.id.leftImage);
		search = (ImageView) this.findViewById(R.id.rightImage);
		topTextView = (TextView) this.findViewById(R.id.toptext);
		topTextView.setOnClickListener(this);
		rightImage2 = (GifView) this.findViewById(R.id.rightImage2);
		rightImage2_imageview = (ImageView) this.findViewById(R.id.rightImage2_imageview);
		rightImage2.setGifImage(R.drawable.topjt);
		rightImage2.setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		newsearchlayout = (RelativeLayout) this.findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) this.findViewById(R.id.newsearch);
		choose = (EditText) this.findViewById(R.id.choose);
		llSearch = (LinearLayout) this.findViewById(R.id.ll_public_search);
		btnSearch = (Button) findViewById(R.id.btn_top_public_search);
		btnBottom = (Button)findViewById(R.id.btn_bottom);
		relativeLayout = (RelativeLayout)findViewById(R.id.bk_rl);

	}

	private void initData() {
		// The animated arrow starts hidden; initPopWindow and its dismiss listener later make it
		// visible.
		rightImage2.setVisibility(View.INVISIBLE);
		llSearch.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		topTextView.setText(R.string.sale_plan_myself);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		gohome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search.setBackgroundResource(R.drawable.ibu_card_menu);
		// Opens the bottom scope menu over the backdrop, anchored to the bottom of btnBottom; the
		// isShowing check keeps a second tap from showing it again.
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout.setVisibility(View.VISIBLE);
				if (!popupWindow.isShowing()) {
					popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
				}

			}

		});

		salePlans = new ArrayList<SalePlan>();
		// 装在适配器，建立ListView
		salePlanAdapter = new SalePlanAdapter(this, R.layout.layout_list_item12, salePlans);
		listView.setAdapter(salePlanAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 进入详细页面
				 Intent intent = new Intent(getApplication(), SalePlanDetailActivity.class);
				 Bundle bundle = new Bundle();
				 // position indexes salePlans directly because the adapter shows this same list;
				 // the detail screen gets the plan id and the current scope.
				 bundle.putString("id", salePlans.get(position).getId());
				 bundle.putInt("categry",categry);
				 intent.putExtras(bundle);
				 startActivity(intent);
			}
		});
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_list));
		// Reset because the static field may still hold the scope chosen in an earlier instance.
		categry = 1;
		// The dialog opened here is closed by myHandler when the first fetch reports any status.
		this.showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

		getSalePlanList(currentpage, "", true);
		// ----------------------高级搜索----------------------
		// 点击高级搜索
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SalePlanActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 18);
				intent.putExtras(bundle);
				// Request code 800 matches the case in onActivityResult that reads searchContent
				// back; type 18 is passed to the search screen.
				startActivityForResult(intent, 800);
			}
		});
	}

	/**
	 * Only RESULT_OK is handled. 101 switches to search mode through getSearchList, 102 reloads
	 * page 1 when flag is "success", and 800 copies searchContent into the text field and reloads
	 * page 1 through getSalePlanList with that keyword.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 101:
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					// An empty keyword leaves the list, the page and the mode as they were.
					if (searchresult.length() > 0) {
						this.isSearch = true;
						// Old rows are cleared before the request, and the footer is turned back
						// on because an earlier short page may have hidden it.
						salePlans.clear();
						mPullToRefreshView.isFootViewShow(true);
						this.showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip)
								.toString());
						currentpage = 1;
						getSearchList(currentpage, searchresult, true);
					}
				}
				break;
			case 102:
				if (bundle != null) {
					String flag = bundle.getString("flag");
					if ("success".equals(flag)) {
						currentpage = 1;
						salePlans.clear();
						this.showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip)
								.toString());
						getSalePlanList(currentpage, "", true);
					}
				}
				break;
			case 800:
				if (bundle != null) {
					searchresult = bundle.getString("searchContent");
					choose.setText(searchresult);
					if (searchresult.length() > 0) {
						// Mode stays non-search, so later pulls use the list endpoint with the
						// searchresult keyword wrapped by getData.
						this.isSearch = false;
						salePlans.clear();
						mPullToRefreshView.isFootViewShow(true);
						this.showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip)
								.toString());
						currentpage = 1;
						// The keyword is read back trimmed from the field, so " abc " is sent as
						// "abc" here, while pull refreshes send searchresult unchanged.
						getSalePlanList(currentpage, choose.getText().toString().trim(), true);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Wraps the keyword as a one-field JSON object, with JSONObject.quote escaping it: keyword a"b
	 * gives {"q":"a\"b"}, and null gives {"q":""}.
	 */
	public String getData(String keyword) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// 关键字按 JSON 字符串转义
		sb.append("\"q\":" + JSONObject.quote(keyword == null ? "" : keyword));
		sb.append("}");
		return sb.toString();
	}

	/* 在 UI 线程放入一页数据，刷新时先清空 */
	private void showRows(final ArrayList<SalePlan> records, final boolean refresh) {
		// The fetch thread calls this before sending its status message, and both go to the same
		// main-thread queue, so the rows are in salePlans before reflushUI notifies the adapter.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// refresh true replaces the list (a first page); false appends (a footer page).
				if (refresh) {
					salePlans.clear();
				}
				salePlans.addAll(records);
				// 判断是否显示footerview
				if (salePlans.size() < 10) {
					// Hides the footer when the whole list has fewer than 10 rows, for example
					// when a first page returns 7. Only the search results in onActivityResult
					// turn it back on.
					mPullToRefreshView.isFootViewShow(false);
				}
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
			}
		});
	}

	/* 拿数据 */
	private void getSalePlanList(int currentpages, String keyword, boolean refresh) {
		// map is fully built here and copied to params before start(), so a later call cannot
		// change what this thread posts.
		map = "";
		// Builds flag, data, username and currentpage. For example, scope 3, page 2 and an empty
		// keyword give flag=3&data=<encoded {"q":""}>&username=...&currentpage=2.
		map += "flag=" + categry;
		map+="&data="+NetUtil.encode(getData(keyword));
		map += "&username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		final String params = map;
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// code stays "" if the reply isn't valid JSON, which lands in the
				// GET_SHORTMESSAGE_LIST_FAILED branch.
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_SALEPLAN_LIST_URL, params, GET_SHORTMESSAGE_LIST);
					Log.e("res", res);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							// All records are parsed into a local list before showRows. A missing
							// key part way through throws to the general catch as a failure, and
							// salePlans stays as it was.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							final ArrayList<SalePlan> records = new ArrayList<SalePlan>();
							JSONArray ja = jo.getJSONArray("records");
							for (int index = 0; index < ja.length(); index++) {
								JSONObject joo = (JSONObject) ja.get(index);
								SalePlan salePlan = new SalePlan();
								salePlan.setId(joo.getString("id"));
								salePlan.setContract(joo.getString("totalprice"));
								salePlan.setGathering(joo.getString("gathering"));
								salePlan.setDate(joo.getString("plancycle"));
								// The name key is chosen by searching the whole reply text, not
								// each record. If "departmentname" appears anywhere, every record
								// reads that key; otherwise saleman; otherwise no name is set.
								if (res.indexOf("departmentname") > -1) {
									salePlan.setName(joo.getString("departmentname"));
								} else if (res.indexOf("saleman") > -1) {
									salePlan.setName(joo.getString("saleman"));
								}
								records.add(salePlan);
							}
							showRows(records, refresh);
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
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
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException ce) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception ee) {
					Log.d("post", "err-->" + ee.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Each fetch sends exactly one status message, so the progress dialog is always
				// closed by one of the handler cases.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Parses and reports results the same way as getSalePlanList, but uses the search URL. It
	 * builds its parameters inside the thread from the captured arguments.
	 */
	public void getSearchList(int currentpages, String keyword, boolean refresh) {
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				String code = "";
				// This local map hides the field of the same name, which is left untouched.
				String map = "";
				map += "username=" + Config.USERNAME;
				map += "&currentpage=" + String.valueOf(currentpages);
				// Unlike getSalePlanList, the keyword goes into data as plain text (URL-encoded), not
				// wrapped in a JSON object.
				map += "&data=" + NetUtil.encode(keyword);
				map += "&flag=" + categry;
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_SALEPLAN_SEARCH_URL, map, GET_SHORTMESSAGE_LIST);
					Log.e("res", res);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							final ArrayList<SalePlan> records = new ArrayList<SalePlan>();
							JSONArray ja = jo.getJSONArray("records");
							for (int index = 0; index < ja.length(); index++) {
								JSONObject joo = (JSONObject) ja.get(index);
								SalePlan salePlan = new SalePlan();
								salePlan.setId(joo.getString("id"));
								salePlan.setContract(joo.getString("totalprice"));
								salePlan.setGathering(joo.getString("gathering"));
								salePlan.setDate(joo.getString("plancycle"));
								if (res.indexOf("departmentname") > -1) {
									salePlan.setName(joo.getString("departmentname"));
								} else if (res.indexOf("saleman") > -1) {
									salePlan.setName(joo.getString("saleman"));
								}
								records.add(salePlan);
							}
							showRows(records, refresh);
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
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
				} catch (ConnectException ce) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception ee) {
					System.out.println("" + ee.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Runs on the main thread from myHandler, after showRows has already changed the list.
	 */
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		// Always notifies the adapter; invalidates only when there is at least one item.
		salePlanAdapter.notifyDataSetChanged();
		if (salePlans.size() > 0) {
			this.listView.postInvalidate();
		}
	}

	@Override
	public void onPause() {
		// Closing here keeps the dialog from staying over the next screen. A reply that arrives
		// later calls closeProgressDialog again, which does nothing once pbDialog is null.
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so every case below may touch views.
	 */
	public Handler myHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			// A failure still refreshes the adapter, showing whatever rows the list already holds.
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// With a blank or missing username, goes to login and closes this screen; otherwise
			// shows a parameter-error toast.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			// Treated like success in the UI, without any toast.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Both -1 and 505 open LoginActivity and finish this screen, each with its own toast.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(SalePlanActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent entry = new Intent();
				entry.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(entry);
				finish();
				break;
			// Scope toggles 1 to 2, 2 to 1, and 3 to 1. The menu is rebuilt so it lists the scopes
			// other than the new one, and page 1 reloads without a progress dialog.
			case 6:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (categry == 1) {
					topTextView.setText(R.string.sale_plan_company);
					categry = 2;
					initPopMenu(2);
				} else if (categry == 2) {
					topTextView.setText(R.string.sale_plan_myself);
					categry = 1;
					initPopMenu(1);
				} else if (categry == 3) {
					topTextView.setText(R.string.sale_plan_myself);
					categry = 1;
					initPopMenu(1);
				}
				currentpage = 1;
				getSalePlanList(1, "", true);
				break;
			case 7:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			// Scope goes 1 to 3, 2 to 3, and 3 to 2, then the menu is rebuilt and page 1 reloads.
			case 8:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (categry == 1) {
					topTextView.setText(R.string.sale_plan_department);
					categry = 3;
					initPopMenu(3);
				} else if (categry == 2) {
					topTextView.setText(R.string.sale_plan_department);
					categry = 3;
					initPopMenu(3);
				} else if (categry == 3) {
					topTextView.setText(R.string.sale_plan_company);
					categry = 2;
					initPopMenu(2);

				}
				currentpage = 1;
				getSalePlanList(1, "", true);
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = false;
		// Back finishes the screen and reports the key as handled; other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			temp = true;
		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}

	/**
	 * 显示加载数据进度条.
	 */
	protected void showProgressDialog(String title, String message) {
		// Creates a new dialog on every call and replaces the pbDialog reference. It can be closed
		// with back but not by touching outside.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 为了保证并发过程中不重复创建和释放对话框造成的资源耗尽，在此先检测后关闭.
	 */
	protected void closeProgressDialog() {
		// Setting pbDialog to null after dismiss makes repeated calls, from onPause and from the
		// handler, harmless.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Both the title text and the animated arrow open the same drop-down.
		switch (v.getId()) {
		case R.id.toptext:
			initPopWindow();
			break;
		case R.id.rightImage2:
			initPopWindow();
			break;
		}
	}

	/**
	 * @Description 初始化popipwindow
	 */
	private void initPopWindow() {
		// Shows the static up arrow while the drop-down is open; onDismiss below restores the
		// animated arrow.
		rightImage2_imageview.setVisibility(View.VISIBLE);
		rightImage2_imageview.setBackgroundResource(R.drawable.filter_up);
		rightImage2.setVisibility(View.GONE);
		// 加载popupwindow的布局文件
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindows_threeline, null);
		// This local PopupWindow hides the field, so the bottom menu and handler cases 6 to 8
		// never see it. It is 230 by 300 pixels, gets the inflated layout through setContentView,
		// and drops 50 left and 10 down from the title.
		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.client_layout_list), 230, 300);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(topTextView, -50, 10);

		firstTextView = (TextView) contentView.findViewById(R.id.first_top_text);
		midTextView = (TextView) contentView.findViewById(R.id.mid_top_text);
		endTextView = (TextView) contentView.findViewById(R.id.end_top_text);
		firstTextView.setText(R.string.sale_plan_myself);
		RelativeLayout mRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_enditem);
		midTextView.setText(R.string.sale_plan_company);
		endTextView.setText(R.string.sale_plan_department);
		// 没有查看下级销售计划权限的 隐藏最后一个选项
		if (hasDetailAccess()) {
			// Hides the last item when hasDetailAccess returns true.
			mRelativeLayout.setVisibility(View.GONE);
		}
		// Each item clears search mode, restores the arrow, dismisses, sets title and scope (first
		// 1, middle 2, last 3), shows the dialog and loads page 1 with no keyword.
		firstLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_firstitem);
		firstLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSearch = false;
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.sale_plan_myself);
				categry = 1;
				showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
				currentpage = 1;
				getSalePlanList(currentpage, "", true);
			}
		});
		midLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_miditem);
		midLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSearch = false;
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.sale_plan_company);
				categry = 2;
				showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
				currentpage = 1;
				getSalePlanList(currentpage, "", true);
			}
		});
		endLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_enditem);
		endLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSearch = false;
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.sale_plan_department);
				categry = 3;
				showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
				currentpage = 1;
				getSalePlanList(currentpage, "", true);
			}
		});
		// 监听popupwindow的状态
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 业务员对自己有查看详情的权限,其他角色没有
	 */
	public static boolean hasDetailAccess() {
		// Scans the role names held by BaseApplication for an exact match with the role literal
		// and stops at the first match; an empty list gives false. Being static, it needs no
		// instance.
		boolean hasAccess = false;
		List<String> rolenames = BaseApplication.getInstance().getRolenames();
		for (int i = 0; i < rolenames.size(); i++) {
			String rolename = rolenames.get(i);
			if ("业务员".equals(rolename)) {
				hasAccess = true;
				break;
			}
		}
		return hasAccess;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page 1 in the current mode. onHeaderRefreshComplete runs as soon as the thread
		// starts, not when the reply arrives, and no progress dialog is shown.
		currentpage = 1;
		if (isSearch) {
			getSearchList(currentpage, searchresult, true);
		} else {
			getSalePlanList(currentpage, searchresult, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and" + totalpage);
		// With currentpage 2 and totalpage 3, page 3 is fetched and appended. currentpage advances
		// only when the reply sets it, and while totalpage is still 0 from no successful load, the
		// no-more toast shows.
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchList(currentpage + 1, searchresult, false);
			} else {
				getSalePlanList(currentpage + 1, searchresult, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Lists the two scopes other than cat, plus cancel; 1 or any other value takes the last
	 * branch. Each call builds a new PopupWindow and replaces the field, and the adapter gets
	 * myHandler.
	 */
	void initPopMenu(int cat) {
		menu.clear();
		if (cat == 2) {
			menu.add("我的销售目标");
			menu.add("部门销售目标");
			menu.add("取消");
		} else if (cat == 3) {
			menu.add("我的销售目标");
			menu.add("公司销售目标");
			menu.add("取消");
		} else {
			menu.add("公司销售目标");
			menu.add("部门销售目标");
			menu.add("取消");
		}
		View view = LayoutInflater.from(this).inflate(R.layout.ibu_order_pop_window, null);
		popListView = (ListView) view.findViewById(R.id.listView1);
		menuAdapter = new IBUCustomerMenuAdapter(this, menu, myHandler);
		popListView.setAdapter(menuAdapter);
		popListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		// Full-width, content-height sheet with the bottom slide animation style.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Hides the backdrop that the search icon showed with this menu.
				relativeLayout.setVisibility(View.GONE);
			}
		});
	}

}
