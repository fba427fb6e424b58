/*
 * Shows a paged list of customers from the server, switchable between two categories through a
 * popup menu and filterable by the typed name or by a keyword returned from another screen. Each
 * fetch writes its form parameters into map, posts them on a new thread, parses the JSON reply
 * into the shared clienteles list and the five label/id lists, and sends a code to myHandler. On
 * the main thread, myHandler closes the progress dialog, then refreshes the list, shows a toast or
 * returns to login. Pull-down reloads page one, and pull-up appends the next page while the
 * server's current page is below its total.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Clientele;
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
 * 个人客户列表
 */
public class PersonClienteleListActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private ImageView goBack;
	private TextView topTextView = null;
	private ListView listView = null;
	private PersonClienteleAdapter personClienteleAdapter = null;
	/**
	 * Request tag passed to NetUtil.HttpPost by both list fetches.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_SEARCH_LIST = 1002;
	/**
	 * Codes carried in Message.what from the worker threads to myHandler; server reply codes 101,
	 * 106, 202 and 505 are mapped instead to -3, -2, -1 and 505.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int GET_SHORTMESSAGE_SEARCH_LIST_SUCCESS = 100201;
	public static final int GET_SHORTMESSAGE_SEARCH_LIST_FAILED = 100202;
	/**
	 * Form-encoded request body, written on the main thread just before each worker thread starts
	 * and read by that thread when it posts.
	 */
	public String map;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Backing list shared with the adapter; fetches clear it when refresh is true and append
	 * parsed items otherwise.
	 */
	private ArrayList<Clientele> clienteles = null;
	/**
	 * Set when a search result arrives through request 101, so pull refresh and paging call the
	 * keyword search instead of the plain list; either popup item resets it.
	 */
	private boolean isSearch = false;
	private ImageView addClientele, selectClientele;
	private ImageView rightImage2_imageview = null;
	/**
	 * Animated arrow beside the title, hidden while the filter popup is open and replaced
	 * meanwhile by the static rightImage2_imageview.
	 */
	private GifView rightImage2 = null;
	private RelativeLayout endLayout;
	private TextView endTextView;
	private RelativeLayout firstLayout;
	private TextView firstTextView;
	private PullToRefreshView mPullToRefreshView;
	private RelativeLayout newsearchlayout;
	private ImageView newsearch;
	private EditText choose;

	/**
	 * Five pairs of parallel lists with a display label and its id at the same index, rebuilt from
	 * each plain list reply by getSpinnerList and handed to the add and detail screens.
	 */
	private ArrayList<String> clienteleSourceList = new ArrayList<String>();
	private ArrayList<String> clienteleSourceIdList = new ArrayList<String>();
	private ArrayList<String> numberOfEmployeesList = new ArrayList<String>();
	private ArrayList<String> numberOfEmployeesIdList = new ArrayList<String>();
	private ArrayList<String> customerLevelList = new ArrayList<String>();
	private ArrayList<String> customerLevelIdList = new ArrayList<String>();
	private ArrayList<String> IndustryList = new ArrayList<String>();
	private ArrayList<String> IndustryIdList = new ArrayList<String>();
	private ArrayList<String> natureOfTheCompanyList = new ArrayList<String>();
	private ArrayList<String> natureOfTheCompanyIdList = new ArrayList<String>();

	/**
	 * Page to request next time as a base; overwritten from the reply's currentpage field on
	 * success.
	 */
	private int currentpage = 1;

	/**
	 * Page count from the last successful reply; it stays zero until one arrives, so paging is
	 * refused before then.
	 */
	private int totalpage;

	/**
	 * Keyword received through request 101, reused for every later search page.
	 */
	private String searchresult; // search result

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is built only when a user name is set; with a null Config.USERNAME the
		// activity stays blank and sends no request.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();
		}

	}

	/**
	 * Must run after setContentView and before initData, which uses every field set here.
	 */
	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		goBack = (ImageView) findViewById(R.id.leftImage);
		addClientele = (ImageView) findViewById(R.id.rightImage1);
		rightImage2 = (GifView) findViewById(R.id.rightImage2);
		rightImage2_imageview = (ImageView) findViewById(R.id.rightImage2_imageview);
		listView = (ListView) findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) findViewById(R.id.newsearch);
		choose = (EditText) findViewById(R.id.choose);
	}

	public void initData() {
		// The search button resets to page one and fetches the plain list; the typed name travels
		// inside the data parameter built by getData, not as a keyword.
		newsearchlayout.setVisibility(View.VISIBLE);
		choose.setHint("请输入客户名称");
		newsearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 得到InputMethodManager的实例
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制关闭输入法

				showProgressDialog(
						getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				currentpage = 1;
				getPersonClientele(currentpage, true);

			}
		});
		// Tapping the title or the arrow opens the same filter popup.
		topTextView.setText(R.string.personclientele);
		topTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addClientele.setBackgroundResource(R.xml.add_selector);
		// The add screen receives the current label/id lists; its result returns as request 102,
		// and onActivityResult reloads on success.
		addClientele.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonClienteleListActivity.this,
						AddPersonClienteleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("interType", "CustomerList");
				bundle.putStringArrayList("csList", clienteleSourceList);
				bundle.putStringArrayList("csIdList", clienteleSourceIdList);
				bundle.putStringArrayList("neList", numberOfEmployeesList);
				bundle.putStringArrayList("neIdList", numberOfEmployeesIdList);
				bundle.putStringArrayList("clList", customerLevelList);
				bundle.putStringArrayList("cllIdList", customerLevelIdList);
				bundle.putStringArrayList("IList", IndustryList);
				bundle.putStringArrayList("IIdList", IndustryIdList);
				bundle.putStringArrayList("ncList", natureOfTheCompanyList);
				bundle.putStringArrayList("ncIdList", natureOfTheCompanyIdList);
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// Must exist before the first fetch because the worker thread clears and fills it; the
		// adapter below wraps this same list object, so notifyDataSetChanged shows what the thread
		// added.
		clienteles = new ArrayList<Clientele>();

		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// Starts on the first category; categry is static, so this resets any value left by an
		// earlier instance.
		categry = 1;
		getPersonClientele(currentpage, true);

		personClienteleAdapter = new PersonClienteleAdapter(this,
				R.layout.layout_list_item5, clienteles);
		listView.setAdapter(personClienteleAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PersonClienteleListActivity.this,
						PersonClienteleDetailActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes clienteles directly, which matches the rows because the
				// adapter uses the same list.
				bundle.putString("id", clienteles.get(position).getId());
				bundle.putInt("categry", categry);
				bundle.putStringArrayList("csList", clienteleSourceList);
				bundle.putStringArrayList("csIdList", clienteleSourceIdList);
				bundle.putStringArrayList("neList", numberOfEmployeesList);
				bundle.putStringArrayList("neIdList", numberOfEmployeesIdList);
				bundle.putStringArrayList("clList", customerLevelList);
				bundle.putStringArrayList("cllIdList", customerLevelIdList);
				bundle.putStringArrayList("IList", IndustryList);
				bundle.putStringArrayList("IIdList", IndustryIdList);
				bundle.putStringArrayList("ncList", natureOfTheCompanyList);
				bundle.putStringArrayList("ncIdList", natureOfTheCompanyIdList);
				intent.putExtras(bundle);// 存放数据
				// Returns as request 100; a success flag there reloads the list.
				startActivityForResult(intent, 100);

			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		rightImage2.setGifImage(R.drawable.topjt);
		rightImage2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopWindow();

			}
		});
	}

	/**
	 * Category sent as flag in both requests and stored on each parsed plain-list item: 1 for the
	 * first popup item, 2 for the second. Static, so it is shared by every instance of this
	 * activity.
	 */
	static int categry = 1;

	/**
	 * Builds the data parameter from the trimmed search box text; an empty box gives {"q":""}, and
	 * typing a"b gives {"q":"a\"b"}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// 用户输入需转义后才能放入JSON
		sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Returns true as soon as any role of the logged-in user equals one of the two role names
	 * below; an empty role list gives false.
	 */
	public static boolean hasDetailAccess() {
		List<String> rolenames = BaseApplication.getInstance().getRolenames();
		boolean hasAccess = false;
		for (int i = 0; i < rolenames.size(); i++) {
			if ("总经理".equals(rolenames.get(i)) || "销售总监".equals(rolenames.get(i))) {
				hasAccess = true;
				break;
			}
		}

		return hasAccess;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are acted on; in each case a null bundle skips the case.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			// Detail screen: a success flag reloads the page held in currentpage with refresh set,
			// so the list is replaced by that one page.
			case 100:
				if (bundle != null) {
					String flag = bundle.getString("flag");
					if ("success".equals(flag))// 表示有插入操作，需要重新更新列表
					{
						showProgressDialog(
								getResources().getText(R.string.string_tip)
										.toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());
						getPersonClientele(currentpage, true);
					}
				}
				break;
			// Search result: switches to keyword mode, empties the list at once, shows the footer
			// and fetches page one of the search.
			case 101:
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					isSearch = true;
					clienteles.clear();
					mPullToRefreshView.isFootViewShow(true);
					showProgressDialog(
							getResources().getText(R.string.string_tip)
									.toString(),
							getResources().getText(R.string.waiting_tip)
									.toString());
					currentpage = 1;
					getSearchPersonClientele(searchresult, currentpage, true);
				}
				break;
			// Add screen: same reload as the detail case.
			case 102:
				if (bundle != null) {
					String flag = bundle.getString("flag");
					if ("success".equals(flag))// 添加客户成功的状况下重新刷新列表
					{
						showProgressDialog(
								getResources().getText(R.string.string_tip)
										.toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());
						getPersonClientele(currentpage, true);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取客户列表
	 */
	private void getPersonClientele(final int currentpages, final boolean refresh) {
		// The parameters go into the map field and are read by the worker thread when it posts.
		// For page 2 with an empty box on the company list the request starts
		// "flag=2&data={"q":""}" (the data value URL-encoded) and ends "&currentpage=2".
		map = "flag=" + categry + "&data=" + NetUtil.encode(getData());
		map = map + "&username=" + Config.USERNAME;
		map = map + "&currentpage=" + String.valueOf(currentpages);
		// The network call and parsing run off the main thread and report only through myHandler,
		// whose messages are handled on the main thread where it was created.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_PERSONCLIENTELE_LIST_URL, map,
							GET_SHORTMESSAGE_LIST);

					Log.i("data", "res->" + res);

					// An empty reply counts as a failure and is not parsed.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							// If parsing fails, jo stays null and code stays empty, so the failed
							// branch below is taken.
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// Refresh replaces the list; paging appends to it.
						if (refresh)
							clienteles.clear();

						// Runs for every non-empty reply, not just code 100; with a null jo each
						// block in getSpinnerList fails inside its own catch, leaving those lists
						// empty.
						getSpinnerList(jo);

						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;

							// A missing or non-numeric totalpage or currentpage throws into the
							// general catch and reports failure, after the list may already have
							// been cleared.
							totalpage = Integer.parseInt(jo
									.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Clientele clientele = new Clientele();
								clientele.setId(joo.getString("id"));
								clientele.setClienteleName(joo
										.getString("company"));
								clientele.setCategry(categry);
								clienteles.add(clientele);
							}
							// The footer for pull-up paging shows only when the whole accumulated
							// list holds 10 or more items; page one with 8 items hides it, while
							// 10 items show it.
							if (clienteles.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							} else {
								mPullToRefreshView.isFootViewShow(true);
							}
							mPullToRefreshView
									.setHeaderUpdateTextView(DateUtils
											.getCurrentTime());
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						} else {
							// Codes 101, 106, 202 and 505 each get their own handler case; any
							// other code is a plain failure.
							if ("101".equals(code)) {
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
				// Sent once per request, with whatever code the branches above set.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 处理下拉列表数据
	 * 
	 * @param jo
	 */
	private void getSpinnerList(JSONObject jo) {
		// Each section clears its pair and refills it in its own try, so a missing or malformed
		// array empties only that pair, and an item failing midway leaves the entries added before
		// it.
		natureOfTheCompanyIdList.clear();
		natureOfTheCompanyList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("companyPropertyList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				natureOfTheCompanyIdList.add(joo1.getString("propertyid"));
				natureOfTheCompanyList.add(joo1.getString("property"));
				System.out.println(joo1.getString("propertyid") + "-"
						+ joo1.getString("property"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
		clienteleSourceList.clear();
		clienteleSourceIdList.clear();

		try {

			JSONArray ja1 = jo.getJSONArray("sourceList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				clienteleSourceIdList.add(joo1.getString("sourceid"));
				clienteleSourceList.add(joo1.getString("source"));
				System.out.println(joo1.getString("sourceid") + "--"
						+ joo1.getString("source"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
		IndustryList.clear();
		IndustryIdList.clear();

		try {

			JSONArray ja1 = jo.getJSONArray("companyIndustryList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				// This pair adds the label before the id, the reverse of the others; both still
				// share an index.
				IndustryList.add(joo1.getString("industry"));
				IndustryIdList.add(joo1.getString("industryid"));
				System.out.println(joo1.getString("industryid") + "---"
						+ joo1.getString("industry"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}

		customerLevelIdList.clear();
		customerLevelList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("gradeList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);

				customerLevelIdList.add(joo1.getString("gradeid"));
				customerLevelList.add(joo1.getString("grade"));
				System.out.println(joo1.getString("gradeid") + "----"
						+ joo1.getString("grade"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}

		numberOfEmployeesIdList.clear();
		numberOfEmployeesList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("employeesList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);

				numberOfEmployeesIdList.add(joo1.getString("employeesid"));
				numberOfEmployeesList.add(joo1.getString("employees"));

				System.out.println(joo1.getString("employeesid") + "-----"
						+ joo1.getString("employees"));

			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
	}

	/**
	 * Same flow as getPersonClientele, but the keyword is sent as its own parameter and the
	 * reply's option lists are not read, so the label/id lists keep their last values. For
	 * example, keyword abc on page 2 of category 1 posts
	 * username=<user>&currentpage=2&flag=1&keyword=abc.
	 */
	private void getSearchPersonClientele(final String key,
			final int currentpages, final boolean refresh) {
		map = "";
		map = "username=" + Config.USERNAME;
		map = map + "&currentpage=" + String.valueOf(currentpages);
		map = map + "&flag=" + categry;
		map = map + "&keyword=" + NetUtil.encode(key);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String code = "";

				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_SEARCH_PERSONCLIENTELE_LIST_URL, map,
							GET_SHORTMESSAGE_LIST);

					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if (refresh)
							clienteles.clear();
						if ("100".equals(code)) {

							totalpage = Integer.parseInt(jo
									.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Clientele clientele = new Clientele();
								clientele.setId(joo.getString("id"));
								clientele.setClienteleName(joo
										.getString("company"));
								// Items parsed here get no category set.
								clienteles.add(clientele);
							}
							if (clienteles.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							} else {
								mPullToRefreshView.isFootViewShow(true);
							}
							mPullToRefreshView
									.setHeaderUpdateTextView(DateUtils
											.getCurrentTime());

							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						} else {
							if ("101".equals(code)) {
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
	 * 刷新列表
	 */
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		if (clienteles.size() > 0) {
			personClienteleAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}

	@Override
	public void onPause() {
		// Dismisses the progress dialog when the screen pauses; a reply arriving later still calls
		// closeProgressDialog, which then does nothing.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes the screen directly instead of using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Each call creates a new dialog and keeps only the newest in pbDialog, so closeProgressDialog
	 * can dismiss only the most recent one.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		// 点击界面不消失
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// 防止Dialog不主动消失
		pbDialog.setCancelable(true);
	}

	/**
	 * Clears pbDialog after dismissing, so a second call for the same reply does nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/* 上拉翻页 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page after the server-reported one only while it is below totalpage; page 2
		// of 3 appends page 3, while page 3 of 3 shows the last-page toast. The footer spinner
		// ends right away, not when the reply arrives.
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchPersonClientele(searchresult, currentpage + 1, false);
			} else {
				getPersonClientele(currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	/* 下拉刷新 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Pull-down always restarts at page one and replaces the list, staying in search mode if
		// it is on.
		currentpage = 1;
		if (isSearch) {
			getSearchPersonClientele(searchresult, currentpage, true);
		} else {
			getPersonClientele(currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();

	}

	/**
	 * 筛选菜单
	 */
	private void initPopWindow() {

		// While the popup is open, the animated arrow is swapped for a static up image; the
		// dismiss listener below swaps them back.
		rightImage2_imageview.setVisibility(View.VISIBLE);
		rightImage2_imageview.setBackgroundResource(R.drawable.filter_up);
		rightImage2.setVisibility(View.GONE);
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popwindows_twoline, null);
		// Fixed 230 by 300 pixel window; setting a background drawable lets outside touches
		// dismiss it.
		final PopupWindow popupWindow = new PopupWindow(
				findViewById(R.id.client_layout_list), 230, 300);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(topTextView, 0, 10);

		firstTextView = (TextView) contentView
				.findViewById(R.id.first_top_text);
		endTextView = (TextView) contentView.findViewById(R.id.end_top_text);
		firstTextView.setText(R.string.personclientele);
		endTextView.setText(R.string.personclientele_company);
		firstLayout = (RelativeLayout) contentView
				.findViewById(R.id.popwindows_firstitem);
		// Both items leave search mode, set the category and title, and reload page one with
		// refresh.
		firstLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				isSearch = false;
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.personclientele);
				categry = 1;
				showProgressDialog(
						getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				currentpage = 1;
				getPersonClientele(currentpage, true);

			}
		});
		endLayout = (RelativeLayout) contentView
				.findViewById(R.id.popwindows_enditem);
		endLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSearch = false;
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.personclientele_company);
				categry = 2;
				showProgressDialog(
						getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				currentpage = 1;
				getPersonClientele(currentpage, true);
			}
		});
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 个人客户列表适配器
	 */
	public class PersonClienteleAdapter extends ArrayAdapter<Clientele> {
		/**
		 * The holder and the current item are fields reused across getView calls.
		 */
		ViewHolder viewHolder;
		private ArrayList<Clientele> items;
		private Clientele item;
		private Context context;
		private int textViewId;

		public PersonClienteleAdapter(Context context, int textViewResourceId,
				ArrayList<Clientele> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
			this.textViewId = textViewResourceId;
		}

		/**
		 * Reuses convertView and its tagged holder when given, inflating the row layout only for
		 * new rows; the image listener is replaced on every bind, so a recycled row opens its
		 * current customer.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			item = items.get(position);
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				itemView = inflater.inflate(textViewId, null);
				viewHolder.content = (TextView) itemView
						.findViewById(R.id.name);
				viewHolder.imageView = (ImageView) itemView
						.findViewById(R.id.img);

				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}

			viewHolder.content.setText(item.getClienteleName());
			viewHolder.imageView.setOnClickListener(new ImgOnClickListener(item
					.getId(), item.getClienteleName()));
			return itemView;
		}

		/**
		 * Opens the contact list for one customer, passing a JSON filter as searchresult with
		 * interType 1.
		 */
		class ImgOnClickListener implements OnClickListener {
			String id;
			String name;

			ImgOnClickListener(String id, String name) {
				this.id = id;
				this.name = name;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonClienteleListActivity.this,
						ClienteleContactListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchresult", getData());
				bundle.putInt("interType", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			/**
			 * Inserts the id and name as they are; id 7 and name abc give
			 * {"employeename":"","customerid":"7","customername":"abc"}.
			 */
			public String getData() {
				StringBuffer sb = new StringBuffer();
				sb.append("{");
				sb.append("\"employeename\":\"\",");

				sb.append("\"customerid\":\"" + id + "\",");
				sb.append("\"customername\":\"" + name + "\"");

				sb.append("}");
				return sb.toString();
			}
		}

		class ViewHolder {
			TextView content;
			ImageView imageView;

		}
	}

	/**
	 * Runs on the main thread and turns each worker result into dialog, list and navigation
	 * changes.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Reply 202: shows the session toast, opens login and closes this screen.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(PersonClienteleListActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// Reply 106 only refreshes the view, like a failure.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Reply 101 returns to login when no user name is stored, and otherwise shows a
			// parameter error toast without refreshing the list.
			case -3:
				closeProgressDialog();
				if ((Config.USERNAME == null)
						|| (Config.USERNAME.trim().equals(""))) {
					closeProgressDialog();
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent1);
					finish();
				} else
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				break;
			// Reply 505 shows the login limitation toast, then opens login and closes this screen.
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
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
			// Network errors only show a toast; the list keeps whatever state the worker thread
			// left it in.
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case GET_SHORTMESSAGE_SEARCH_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_SEARCH_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			}
		};
	};
}
