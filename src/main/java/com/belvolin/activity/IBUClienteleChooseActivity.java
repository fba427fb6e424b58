/*
 * Shows a paged, letter-indexed list of customers fetched from a server, lets the user pick one,
 * and returns that customer's id and name to the calling screen as a result. getList builds a
 * form-encoded request on the UI thread and posts it on a worker thread. The worker parses the
 * items into clienteles_bk and the option lists, then sends a status code to myHandler. On the
 * main thread the handler calls reflushUI, which assigns sort letters, sorts, and copies the data
 * into the adapter's list. The radio group switches the static category and pull-to-refresh
 * reloads or advances the page; the search and add-customer screens report back through
 * onActivityResult, which re-fetches from page one when they succeed.
 */
package com.belvolin.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.customer.adapter.IBUCustomerAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddClienteleContactActivity;
import com.garratia.ibu.activity.AddPersonClienteleActivity;
import com.garratia.ibu.activity.AddWorkReportActivity;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ClienteleContactDetailActivity;
import com.garratia.ibu.activity.ClienteleContactSearchActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.ProjectRecordAddActivity;
import com.garratia.ibu.activity.SaleDataEntryActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Clientele;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for button clicks, radio-group changes and pull-to-refresh, so those
 * callbacks all run on the UI thread.
 */
public class IBUClienteleChooseActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * 获得客户列表
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/**
	 * Values of message.what that the worker thread sends to myHandler; the worker also uses -1,
	 * -2 and -3 for server codes 202, 106 and 101.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	/**
	 * Static, so the chosen category is shared by every instance of this screen and outlives a
	 * single activity; it is sent as the flag parameter and stamped on each parsed Clientele.
	 */
	private static int categry = 1;// 客户类别， 1： 个人客户；二： 公共客户；默认为1
	private ImageButton btnBack, btnAdd;
	private Button btnSearch;
	private RadioGroup radioGroup;
	private RadioButton rb1, rb2;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private GarratiaProgressDialog pbDialog;
	/**
	 * currentpage is overwritten with the server's value on each successful response; totalpage
	 * stays 0 until then, so a pull-up before the first success gives currentpage 2 > 0 and only
	 * shows the last-page toast.
	 */
	int currentpage = 1, totalpage;
	private TextView dialog;
	private SideBar sideBar;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * The worker thread fills this list under the activity's monitor; the adapter never sees it
	 * directly.
	 */
	private ArrayList<Clientele> clienteles_bk;
	/**
	 * Backing list of the adapter, changed only on the UI thread in reflushUI by copying
	 * clienteles_bk.
	 */
	private ArrayList<Clientele> clienteles = null;
	private IBUCustomerAdapter clientAdapter = null;
	private String req = "";
	/**
	 * Read from the launching intent's extras and used on item click to choose which screen class
	 * the result intent names.
	 */
	private String flag = "";// 标志

	// 客户来源
	private ArrayList<String> clienteleSourceList = new ArrayList<String>();
	/**
	 * Each name list is paired with an id list by index: entry i of one matches entry i of the
	 * other; both are refilled from every response.
	 */
	private ArrayList<String> clienteleSourceIdList = new ArrayList<String>();
	// 人员规模
	private ArrayList<String> numberOfEmployeesList = new ArrayList<String>();
	private ArrayList<String> numberOfEmployeesIdList = new ArrayList<String>();
	// 客户级别
	private ArrayList<String> customerLevelList = new ArrayList<String>();
	private ArrayList<String> customerLevelIdList = new ArrayList<String>();
	// 行业
	private ArrayList<String> IndustryList = new ArrayList<String>();
	private ArrayList<String> IndustryIdList = new ArrayList<String>();
	// 公司性质
	private ArrayList<String> natureOfTheCompanyList = new ArrayList<String>();
	private ArrayList<String> natureOfTheCompanyIdList = new ArrayList<String>();

	/**
	 * Sent as the "q" value of the data parameter; set by the search screen's result.
	 */
	private String searchTxt = "";// 查询的字符串

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no user name is stored, no layout is set and initView and initData never run.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
			setContentView(R.layout.ibu_client_public);
			initView();
			initData();
		}
	}

	public void initView() {
		btnBack = (ImageButton) findViewById(R.id.ibu_client_public_back);
		btnSearch = (Button) findViewById(R.id.client_public_btnSearch);
		radioGroup = (RadioGroup) findViewById(R.id.client_public_radioGroup1);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_client_public_ptlv);
		// Items, the divider and the click listener are set on the inner ListView, not on the
		// pull-to-refresh wrapper.
		listView = pullToRefreshListView.getRefreshableView();

		rb1 = (RadioButton) findViewById(R.id.client_public_my);
		rb2 = (RadioButton) findViewById(R.id.client_public_company);
		sideBar = (SideBar) findViewById(R.id.client_public_sidrbar);
		dialog = (TextView) findViewById(R.id.client_public_dialog);
		btnAdd = (ImageButton) findViewById(R.id.ibu_client_public_add);// 新建客户按钮
	}

	private void initData() {
		characterParser = CharacterParser.getInstance();// 实例化汉字转拼音类
		pinyinComparator = new PinyinComparator();

		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = clientAdapter.getPositionForSection(s.charAt(0));
				// Scrolls only when the adapter reports a position other than -1 for the touched
				// letter.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		btnBack.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		btnSearch.setOnClickListener(this);
		clienteles_bk = new ArrayList<Clientele>();// 创建一个空的模型集合
		clienteles = new ArrayList<Clientele>();
		clientAdapter = new IBUCustomerAdapter(this, clienteles);
		listView.setAdapter(clientAdapter);
		pullToRefreshListView.setOnRefreshListener(this);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// If flag matches none of these, the intent has no target class, which still works
				// because it is only handed to setResult as result data.
				if ("AddContact".equals(flag)) {// 从客户联系人添加界面进入
					intent.setClass(IBUClienteleChooseActivity.this, AddClienteleContactActivity.class);
				} else if ("UpdateContact".equals(flag)) {// 客户联系人更新
					intent.setClass(IBUClienteleChooseActivity.this, ClienteleContactDetailActivity.class);
				} else if ("ProjectRecordAdd".equals(flag)) {
					intent.setClass(IBUClienteleChooseActivity.this, ProjectRecordAddActivity.class);
				} else if ("SaleData".equals(flag)) {
					intent.setClass(IBUClienteleChooseActivity.this, SaleDataEntryActivity.class);
				} else if ("CustomerContactSearch".equals(flag)) {
					intent.setClass(IBUClienteleChooseActivity.this, ClienteleContactSearchActivity.class);
				} else if ("dayreport".equals(flag)) {
					intent.setClass(IBUClienteleChooseActivity.this, AddWorkReportActivity.class);
				}
				bundle.putString("customerId", clienteles.get(position).getId());
				bundle.putString("customerName", clienteles.get(position).getClienteleName());
				intent.putExtras(bundle);
				// The caller receives customerId and customerName in its onActivityResult once
				// this screen finishes.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// The first page is requested before flag is read, which is harmless because flag is
		// consulted only on item click.
		getList(currentpage, true);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
			if ("dayreport".equals(flag)) {

			} else {
				if ("SaleData".equals(flag)) {

				}
			}
		}
		btnAdd.setOnClickListener(this);
	}

	// ----------------------- 获得客户列表
	public String getData() {
		// Builds the JSON body, with JSONObject.quote escaping the text; a search for abc gives
		// {"q":"abc"}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"" + "q" + "\"" + ":" + JSONObject.quote(searchTxt));
		sb.append("}");
		return sb.toString();
	}

	public void getList(final int currentpages, final boolean refresh) {
		// A new dialog is created on each call; onPause, the handler and closeProgressDialog
		// dismiss it.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		req = "";
		// For category 1 and page 2 this yields flag=1&data=<encoded
		// JSON>&username=<user>&currentpage=2.
		req += "flag=" + categry;
		req += "&data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		final String request = req;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// The request string is built on the UI thread into the req field and copied
					// into a local before the worker starts, so a later getList does not change
					// what this worker sends.
					String res = NetUtil.HttpPost(Config.GET_PERSONCLIENTELE_LIST_URL, request, GET_SHORTMESSAGE_LIST);
					// An empty response counts as a failed load.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Runs whatever the code is; if parsing failed and jo is null, each block
						// inside catches its own exception and leaves its lists empty.
						getSpinnerList(jo);
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// 得到当前页
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							// Uses the same monitor as the synchronized reflushUI, so the UI never
							// copies a half-appended list.
							synchronized (IBUClienteleChooseActivity.this) {
							// A refresh replaces the list, while a page load (refresh false)
							// appends the next page after the rows already held.
							if (refresh) {
								clienteles_bk.clear();
							}
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Clientele clientele = new Clientele();
								clientele.setId(joo.getString("id"));
								clientele.setClienteleName(joo.getString("company"));
								clientele.setCategry(categry);
								clientele.setOwner(joo.getString("Owner"));
								// Keeps the first ten characters of updateTime, e.g. "2020-01-05
								// 10:00:00" becomes "2020-01-05"; a shorter value throws, the
								// outer catch reports a failure, and rows added before it remain
								// in the list.
								clientele.setDate(joo.getString("updateTime").substring(0, 10));
								clienteles_bk.add(clientele);
							}
							}
						} else if ("106".equals(code)) {// 暂无相关客户联系人
							// Negative codes let the handler tell "no data", "no such user" and
							// session expiry apart.
							message.what = -2;
						} else if ("101".equals(code)) {// 无此用户，获取客户列表无此用户处理
							message.what = -3;
						} else if ("202".equals(code)) {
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
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Exactly one message is sent per request, whatever the outcome, so the progress
				// dialog and the refresh spinner are always closed.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Fills the five pairs of option lists that are forwarded to the add-customer screen; each
	 * pair is cleared first and filled in its own try block, so a missing key leaves only that
	 * pair empty.
	 */
	private void getSpinnerList(JSONObject jo) {
		natureOfTheCompanyIdList.clear();
		natureOfTheCompanyList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("companyPropertyList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				natureOfTheCompanyIdList.add(joo1.getString("propertyid"));
				natureOfTheCompanyList.add(joo1.getString("property"));
				System.out.println(joo1.getString("propertyid") + "-" + joo1.getString("property"));
			}
		} catch (Exception e2) {
			System.out.println("" + e2.getMessage());
		}

		clienteleSourceList.clear();
		clienteleSourceIdList.clear();
		try {// 得到客户来源
			JSONArray ja1 = jo.getJSONArray("sourceList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				clienteleSourceIdList.add(joo1.getString("sourceid"));
				clienteleSourceList.add(joo1.getString("source"));
				System.out.println(joo1.getString("sourceid") + "--" + joo1.getString("source"));
			}
		} catch (Exception e2) {
			System.out.println("" + e2.getMessage());
		}

		IndustryList.clear();
		IndustryIdList.clear();
		try {// 得到行业
			JSONArray ja1 = jo.getJSONArray("companyIndustryList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				IndustryList.add(joo1.getString("industry"));
				IndustryIdList.add(joo1.getString("industryid"));
				System.out.println(joo1.getString("industryid") + "---" + joo1.getString("industry"));
			}
		} catch (Exception e2) {
			System.out.println("" + e2.getMessage());
		}

		customerLevelIdList.clear();
		customerLevelList.clear();
		try {// 得到客户级别
			JSONArray ja1 = jo.getJSONArray("gradeList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				customerLevelIdList.add(joo1.getString("gradeid"));
				customerLevelList.add(joo1.getString("grade"));
				System.out.println(joo1.getString("gradeid") + "----" + joo1.getString("grade"));
			}
		} catch (Exception e2) {
			System.out.println("" + e2.getMessage());
		}

		numberOfEmployeesIdList.clear();
		numberOfEmployeesList.clear();
		try {// 得到公司人数
			JSONArray ja1 = jo.getJSONArray("employeesList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				numberOfEmployeesIdList.add(joo1.getString("employeesid"));
				numberOfEmployeesList.add(joo1.getString("employees"));
				System.out.println(joo1.getString("employeesid") + "-----" + joo1.getString("employees"));
			}
		} catch (Exception e2) {
			System.out.println("" + e2.getMessage());
		}
	}

	/**
	 * Must run on the UI thread because it changes the adapter's list and calls
	 * notifyDataSetChanged.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		// Sort letters must be set before sorting, because the comparator compares nothing else.
		filledSortData(clienteles_bk);
		Collections.sort(clienteles_bk, pinyinComparator);
		clienteles.clear();
		clienteles.addAll(clienteles_bk);
		clientAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 100:// 按搜索内容查询
				// The search screen's text replaces searchTxt and the list reloads from page one
				// with it.
				searchTxt = data.getExtras().getString("searchContent");
				currentpage = 1;
				getList(currentpage, true);
				break;
			case 102:// 新建客户后刷新列表
				if (bundle != null) {
					String flag = bundle.getString("flag");
					// Reloads only when the add-customer screen reports "success".
					if ("success".equals(flag)) {
						currentpage = 1;
						getList(currentpage, true);
					}

				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		// Dismisses the dialog so it is not left attached to a screen that is no longer in front.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Progress Dialog
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgressDialog() {
		// The null and showing checks make repeated calls harmless, and clearing the reference
		// lets the next call skip the dismiss.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onRefresh(boolean isDown) {
		// Pulling down reloads page one. Pulling up asks for the next page: with totalpage 3 and
		// currentpage 3, the counter becomes 4 > 3, so only a toast shows and currentpage stays 4
		// until a later response overwrites it.
		if (isDown) {
			currentpage = 1;
			getList(currentpage, true);
		} else {
			currentpage++;
			if (currentpage > totalpage) {
				Toast.makeText(IBUClienteleChooseActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
			} else {
				getList(currentpage, false);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each change of category restarts at page one and replaces the list.
		switch (checkedId) {
		case R.id.client_public_my:// 个人客户列表
			categry = 1;
			currentpage = 1;
			getList(currentpage, true);
			break;
		case R.id.client_public_company:// 公共客户
			categry = 2;
			currentpage = 1;
			getList(currentpage, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibu_client_public_back:
			finish();
			break;
		case R.id.ibu_client_public_add:// 新建客户
			// Forwards the option lists from the last response; they stay empty if no response has
			// been parsed yet.
			Intent intent = new Intent(this, AddPersonClienteleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("interType", "ClientChoose");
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
			break;
		case R.id.client_public_btnSearch:// 搜索
			Intent intent1 = new Intent();
			intent1.setClass(this, IBUSearchPublicActivity.class);
			Bundle bundle1 = new Bundle();
			// Request code 100 routes the search text back through onActivityResult.
			bundle1.putInt("type", 11);
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 100);
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the first character of the name's pinyin in upper case; a name whose pinyin starts
	 * "zhang" gets "Z", and anything outside A–Z, including an empty pinyin, gets "#".
	 */
	private void filledSortData(ArrayList<Clientele> dataList) {
		for (Clientele item : dataList) {
			String pinyin = characterParser.getSelling(item.getClienteleName());
			String sortString;
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} else {
				sortString = "";
			}
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
		}
	}

	/**
	 * Orders rows by sort letter, putting "#" after every letter and "@" before; filledSortData
	 * only produces A–Z or "#". Rows with the same letter compare equal and keep their order,
	 * because Collections.sort is stable.
	 */
	public class PinyinComparator implements Comparator<Clientele> {
		@Override
		public int compare(Clientele o1, Clientele o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}

	/**
	 * Created as a field while the activity is being constructed on the main thread, so
	 * handleMessage runs on the UI thread, where view updates are allowed.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				// Success, generic failure and "no data" all call reflushUI; after a failure it
				// redisplays whatever clienteles_bk still holds, because only the success path
				// clears it.
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				reflushUI();
				break;
			case -2:// 目前还没有提供客户联系人
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				reflushUI();
				break;
			case -3:// 101错误码处理
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				// Moves to the login screen only when no user name is stored locally; otherwise it
				// just stops the progress indicators.
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
				} else {// 当本地纪录的用户为空，跳转到登陆界面
					closeProgressDialog();// 关闭进度条
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case -1:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				// Code 202 from the server always ends this screen and opens the login screen.
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				// 跳转到登陆界面
				Intent intent = new Intent();
				intent.setClass(IBUClienteleChooseActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 505:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent login_limitation_intent = new Intent();
				login_limitation_intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(login_limitation_intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
