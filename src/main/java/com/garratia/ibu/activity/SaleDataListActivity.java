/*
 * Shows a paged list of sales records for the left or right tab (categry 1 or 2), loaded by HTTP
 * POST on worker threads. getSalesDataList and getSearchCostRequestList build the shared map
 * request string, parse the JSON reply into saleDatas and post a result code to myHandler.
 * myHandler closes the progress dialog on the main thread, then redraws the list, shows a toast or
 * sends the user to LoginActivity. Pulling down reloads page 1, and pulling up asks for the next
 * page while currentpage is below totalpage. Results from the entry, detail, search and
 * enterprise-select screens come back through onActivityResult, which resets paging and reloads.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.SaleDataAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.SaleData;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.menuview.salesdata.AdvancedEnterpriseSelect_Activity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售数据列表
 * 
 */
public class SaleDataListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private LinearLayout llSearch;
	private Button btnSearch;
	private ListView listView = null;
	private SaleDataAdapter saleDataAdapter;
	/**
	 * Request body shared by both fetch methods; each call overwrites it before starting its
	 * thread, and that thread reads the field itself when it posts.
	 */
	private String map;
	/**
	 * Backing list handed to the adapter; the fetch threads clear and fill it, and reflushUI only
	 * tells the adapter that it changed.
	 */
	private ArrayList<SaleData> saleDatas;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Passed as the third argument to NetUtil.HttpPost; the SUCCESS and FAILED values below are
	 * handler codes, not reply codes.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	private ImageButton addClientele;
	private ImageButton search;
	private ImageView goBack;
	/**
	 * Set to true only by a result from the search screen (request 101); while true, both pulls
	 * page through the search URL instead of the list URL.
	 */
	private boolean isSearch = false;
	/**
	 * For request 101 this holds a JSON string; for 800 and 301 it holds plain text that getData
	 * wraps into the q field.
	 */
	String searchresult;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Both paging values are overwritten from each successful reply, and onFooterRefresh compares
	 * them to decide whether another page exists.
	 */
	private int totalpage;
	private int currentpage = 1;
	/**
	 * Filled by getMenu with menu names from stored preferences, each mapped to true.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();
	private RadioButton rbMy;
	private RadioButton rbGroup;
	/**
	 * Static, so the chosen tab outlives the instance and is shared by every SaleDataListActivity;
	 * it is sent as flag and decides which screen the top-right button opens.
	 */
	static int categry = 1;
	private RadioGroup rg;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	
	public static final int HTTP_TIMEOUT = 100104;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name the layout is never set and no views or listeners are wired up.
		if (Config.USERNAME != null) {
			setContentView(R.layout.ibu_sale_data);
			initView();
			initData();
		}
	}

	/*
	 * 初始化视图
	 */
	public void initView() {
		goBack = (ImageView) findViewById(R.id.tp_leftImage);
		addClientele = (ImageButton) findViewById(R.id.tp_rightImage_1);
		search = (ImageButton) findViewById(R.id.tp_rightImage);
		listView = (ListView) findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.sd_main_pull_refresh_view);
		llSearch = (LinearLayout) findViewById(R.id.top_ll_public_search);
		btnSearch = (Button) findViewById(R.id.top_btn_top_public_search);
		rg = (RadioGroup) findViewById(R.id.tp_rg);
		rbMy = (RadioButton)findViewById(R.id.tp_rb_left);
		rbGroup =(RadioButton)findViewById(R.id.tp_rb_right);
	}

	/*
	 * 初始化数据
	 */
	public void initData() {
		llSearch.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The right slot is hidden and the other button shows the add icon because the screen
		// starts on tab 1.
		addClientele.setVisibility(View.INVISIBLE);
		search.setImageResource(R.xml.add_selector);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Tab 1 opens data entry (result 102); tab 2 opens the enterprise picker (result
				// 301), whose first chosen name becomes the search text.
				if(categry==1){
					Intent i = new Intent(SaleDataListActivity.this, SaleDataEntryActivity.class);
					startActivityForResult(i, 102);
				}else{
					Intent i = new Intent(SaleDataListActivity.this , AdvancedEnterpriseSelect_Activity.class);
					startActivityForResult(i, 301);
				}
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		// Reset here because the static value may still hold 2 from an earlier visit to this
		// screen.
		categry =1;
		saleDatas = new ArrayList<SaleData>();
		// The fetch starts before the adapter exists; this works because the worker's message
		// reaches myHandler on the main thread only after onCreate returns, by which time
		// saleDataAdapter is set.
		getSalesDataList(currentpage, true);
		saleDataAdapter = new SaleDataAdapter(this, R.layout.layout_list_item1_1, saleDatas);
		listView.setAdapter(saleDataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SaleDataListActivity.this, SaleDataDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position indexes saleDatas directly, since the adapter was built on
				// that same list.
				bundle.putString("id", saleDatas.get(arg2).getId());
				bundle.putInt("categry", categry);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		getMenu();
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SaleDataListActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				// The public search screen answers under request code 800 with the text in
				// searchContent.
				bundle.putInt("type", 17);
				intent.putExtras(bundle);
				startActivityForResult(intent, 800);
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tab restarts at page 1 with the new flag; searchresult is kept and is
				// still sent in q, so an earlier filter carries over.
				switch (checkedId) {
					case R.id.tp_rb_left:
						categry=1;
						search.setImageResource(R.xml.add_selector);
						currentpage = 1;
						getSalesDataList(currentpage, true);
						break;
					case R.id.tp_rb_right:
						categry=2;
						search.setImageResource(R.drawable.select);
						currentpage = 1;
						getSalesDataList(currentpage, true);
						break;

					default:
						break;
				}
			}
		});

		rbMy.setText("自己");
		rbGroup.setText("公司");

	}

	/**
	 * Wraps searchresult as the q field, JSONObject.quote adding the quotes and escapes;
	 * searchresult abc gives {"q":"abc"}, and null gives {"q":""}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(searchresult==null?"":searchresult));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Every branch acts only on RESULT_OK; each reload resets currentpage to 1 and shows the
	 * waiting dialog before fetching.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String flag;
			switch (requestCode) {
				// 100 comes back from the detail screen and 102 from the entry screen; both reload
				// page 1 only when flag is success.
				case 100:
					if (bundle != null) {
						flag = bundle.getString("flag");
						if ("success".equals(flag)) {
							currentpage = 1;
							saleDatas.clear();
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
							getSalesDataList(currentpage, true);
						}
					}
					break;

				// 800 and 301 set isSearch to false, so their text filters the normal list through
				// the q field; 101 sets it true and sends the JSON from SaleDataListSearchActivity
				// to the search URL.
				case 800:
					if (bundle != null) {
						searchresult = bundle.getString("searchContent");
						if (searchresult.length() > 0) {
							isSearch = false;
							saleDatas.clear();
							// The footer is turned back on because an earlier short list may have
							// hidden it.
							mPullToRefreshView.isFootViewShow(true);
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
							  currentpage = 1;
							  getSalesDataList(currentpage, true);
						}
					}
					break;

				case 101:
					if (bundle != null) {
						searchresult = "";
						searchresult = bundle.getString("searchresult");
						if (searchresult.length() > 0) {
							isSearch = true;
							saleDatas.clear();
							mPullToRefreshView.isFootViewShow(true);
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
							currentpage = 1;
							getSearchCostRequestList(currentpage, searchresult, true);
						}
					}
					break;

				case 102:
					if (bundle != null) {
						flag = bundle.getString("flag");
						if ("success".equals(flag)) {
							currentpage = 1;
							saleDatas.clear();
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
							getSalesDataList(currentpage, true);
						}
					}
					break;

				case 301 :
					//取得企业选择返回的结果
					ArrayList<String> resultArr = data.getStringArrayListExtra("username");
					// Only the first selected name is used as the search text.
					if(resultArr.size()>0){
						searchresult = resultArr.get(0);
						if (searchresult.length() > 0) {
							isSearch = false;
							saleDatas.clear();
							mPullToRefreshView.isFootViewShow(true);
							showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
							currentpage = 1;
							getSalesDataList(currentpage, true);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	// 分页获取销售数据信息list
	private void getSalesDataList(final int currentpages, final boolean refresh) {
		map = "";
		// Shared request field, rebuilt on every call. Example: tab 1, no search, page 1 gives
		// flag=1&data={"q":""}&username=…&currentpage=1, the data value URL-encoded.
		map = "flag=" + categry + "&data=" + NetUtil.encode(getData());
		map += "&username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(currentpages);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If the reply is not valid JSON, code stays empty and the chain below ends in the
				// failed code.
				String code = "";
				Message message = new Message();

				try {
					// HttpPost may throw; timeouts and refused connections get their own handler
					// codes, and any other exception counts as a plain failure.
					String res = NetUtil.HttpPost(Config.GET_SALEDATA_LIST_URL, map, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						JSONArray ja = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e1) {
							System.out.println("" + e1.getMessage());
						}
						// On refresh the old rows are dropped as soon as any non-empty reply
						// arrives, before its code is checked.
						if (refresh) {
							saleDatas.removeAll(saleDatas);
						}
						// Reply codes map to handler codes: 100 to success, 101 to -3, 106 to -2,
						// 202 to -1, 505 to 505, and anything else to failed.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// The server's paging replaces the local values, so a reply for page 3
							// of 3 sets currentpage to 3 and onFooterRefresh then stops asking.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								jo = (JSONObject) ja.get(i);
								String projectName = jo.getString("projectname");
								if (projectName == null) {
									projectName = "";
								}
								// A JSON null read with getString arrives as the text null; it is
								// shown as an empty name.
								if ((projectName).equals("null")) {
									projectName = "";
								}
								SaleData saleData = new SaleData();
								saleData.setId(jo.getString("id"));
								saleData.setName(projectName);
								// The amounts are stored with their display labels already in
								// front.
								saleData.setTotalprice("合同额:" + jo.getString("projectAmount"));
								saleData.setHasgathering("已回款额:" + jo.getString("contractDetail"));
								saleDatas.add(saleData);
							}
							// The footer is hidden when the whole list holds fewer than 10 rows;
							// the count is of all rows gathered so far, not of this page alone.
							if (saleDatas.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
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

				} catch (SocketTimeoutException  e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				}catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Every path above sets message.what, so the handler always gets one message and
				// closes the dialog.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	// 分页获取搜索到的销售数据list
	private void getSearchCostRequestList(final int currentpages, String keyword, final boolean refresh) {
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		// The keyword goes out URL-encoded. For request 101 it is already the JSON built by
		// SaleDataListSearchActivity.
		map += "&data=" + NetUtil.encode(keyword);
		map += "&flag=" + categry;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_SALEDATA_SEARCH_URL, map, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						JSONArray ja = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e1) {
							System.out.println("" + e1.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							if (refresh) {
								saleDatas.clear();
							}
							ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								jo = (JSONObject) ja.get(i);
								SaleData saleData = new SaleData();
								saleData.setId(jo.getString("id"));
								saleData.setName(jo.getString("projectname"));
								saleData.setTotalprice("合同额:" + jo.getString("projectAmount"));
								saleData.setHasgathering("已回款额:" + jo.getString("contractDetail"));
								saleDatas.add(saleData);
							}
							if (saleDatas.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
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
			  } catch (SocketTimeoutException  e1) {
					message.what = HTTP_TIMEOUT;
			  }catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there. Success, failure and -2 just
	 * redraw; -1 and 505 show a message, open LoginActivity and end this screen; -3 does the same
	 * only when no user name is set, otherwise it shows a parameter error.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_SHORTMESSAGE_LIST_SUCCESS:
					closeProgressDialog();
					reflushUI();
					break;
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
				case -1:
					closeProgressDialog();
					Toast.makeText(SaleDataListActivity.this, R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					it.setClass(SaleDataListActivity.this, LoginActivity.class);
					startActivity(it);
					finish();
					break;
				case -2:
					closeProgressDialog();
					reflushUI();
					break;
				case -3:
					closeProgressDialog();
					if (Config.USERNAME == null || "".equals(Config.USERNAME)) {
						closeProgressDialog();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case 505:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Does nothing while saleDatas is empty; otherwise tells the adapter that the shared list
	 * changed and asks the list to redraw.
	 */
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		if (saleDatas.size()>0){
			saleDataAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	}

	/**
	 * Dismisses any open dialog before the screen leaves the foreground.
	 */
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * Back finishes without setting a result, so a caller sees RESULT_CANCELED.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Each call builds a new dialog and replaces pbDialog, so only the latest one can be closed
	 * through closeProgressDialog; back can cancel it, but a touch outside cannot.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// After dismissal pbDialog is null, so a second call does nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Reloads page 1 through whichever endpoint the last search chose; the request runs on its own
	 * thread, so the header is marked complete at once, before any data arrives.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		currentpage = 1;
		if (isSearch) {
			getSearchCostRequestList(currentpage, searchresult, true);
		} else {
			getSalesDataList(currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and" + totalpage);
		// Example: currentpage 2 with totalpage 3 requests page 3; once that reply sets
		// currentpage to 3, the next pull only shows the no-more toast. Before any successful
		// reply totalpage is 0, so nothing is requested.
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchCostRequestList(currentpage + 1, searchresult, false);
			} else {
				getSalesDataList(currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Reads the menu JSON saved under menu in the ibu_shared preferences and maps to true each
	 * parent name whose isList is 0 or 1, plus the child names under parents with isList 1. A bad
	 * child array stops only that parent's children; a parse error in the parent list stops the
	 * rest.
	 */
	public void getMenu() {
		SharedPreferences saveActivto = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		String menu = saveActivto.getString("menu", "");
		if (menu != null && !"".equals(menu)) {
			JSONObject jo = JsonUtils.getObject(menu);
			try {
				JSONArray ja = jo.getJSONArray("parentmenuList");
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
			} catch (JSONException e) {
				Log.d("debug-->", "二级菜单解析失败");
			}
		}
	}
}
