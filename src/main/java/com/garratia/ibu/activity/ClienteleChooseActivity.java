/*
 * Shows a paged list of customers of one of two types, lets the user pick one, and hands the
 * chosen id and name back to the launching screen as the activity result. getList builds a form
 * request from the current type, search text, user name and page, then posts it on a worker
 * thread. The worker parses the JSON reply and refills five option lists with getSpinnerList. It
 * posts the new rows to the main thread and then sends an outcome code to myHandler, which closes
 * the progress dialog and redraws, shows a toast, or sends the user to login. Pull-to-refresh, the
 * search button, the type popup and a successful add all reload through getList.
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
import com.garratia.ibu.adapter.ClienteleChooseAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener: pulling the header reloads page one, and pulling the
 * footer appends the next page.
 */
public class ClienteleChooseActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/** 获得短信模板列表 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/** 获得短信模板列表成功 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	/** 获得短信模板列表失败 */
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	/** 网络连接失败 */
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	/** 短信模板列表请求超时 */
	public static final int HTTP_TIMEOUT = 100104;// 请求连接超时
	
	private ImageView goBack, addCustomer;
	private ImageView rightImage2_imageview = null;
	private GifView rightImage2 = null;
	private TextView topTextView = null;
	private ListView listView = null;
	/**
	 * currentpage starts at 1 and is then overwritten with the page number each successful reply
	 * reports; totalpage is set from the same reply, and onFooterRefresh compares the two.
	 */
	int currentpage = 1;
	int totalpage;
	/**
	 * Static, so the chosen type outlives this instance and a new instance opens on the last type
	 * picked; getList sends it as the flag parameter.
	 */
	private static int categry = 1;// 1：个人客户2：企业客户
	/**
	 * The same list object is given to the adapter, so it is changed in place and only on the main
	 * thread, through the task getList posts.
	 */
	private ArrayList<Clientele> clienteles = null;// 客户数据
	private PullToRefreshView mPullToRefreshView;
	private ClienteleChooseAdapter clientAdapter = null;// 客户联想数据adapter
	/**
	 * Rebuilt by getList on the calling thread and read by the worker thread it starts.
	 */
	private String req = "";
	/**
	 * Set from the launch extras in initData; it stays empty or becomes null when the extras lack
	 * a flag.
	 */
	private String flag = "";//判断是在哪个模块调用
	/**
	 * The option lists come in name/id pairs where index i of one matches index i of the other;
	 * getSpinnerList refills them from each reply, and the add button passes them on.
	 */
	private ArrayList<String> clienteleSourceList = new ArrayList<String>();// 客户来源：
	private ArrayList<String> clienteleSourceIdList = new ArrayList<String>();// 客户来源
	private ArrayList<String> numberOfEmployeesList = new ArrayList<String>();// 员工人数：
	private ArrayList<String> numberOfEmployeesIdList = new ArrayList<String>();// 员工人数：
	private ArrayList<String> customerLevelList = new ArrayList<String>();// 客户级别：
	private ArrayList<String> customerLevelIdList = new ArrayList<String>();// 客户级别：
	private ArrayList<String> IndustryList = new ArrayList<String>();// 行业:
	private ArrayList<String> IndustryIdList = new ArrayList<String>();// 行业:
	private ArrayList<String> natureOfTheCompanyList = new ArrayList<String>();// 公司性质
	private ArrayList<String> natureOfTheCompanyIdList = new ArrayList<String>();// 公司性质
	private RelativeLayout newsearchlayout;
	private ImageView newsearch;
	private EditText choose;
	private GarratiaProgressDialog pbDialog;
	// 消息处理
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success and failure both redraw; after a failure the list keeps its earlier rows, or
			// shows the nodata background if it is empty.
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;

			case GET_SHORTMESSAGE_LIST_FAILED:// 连接失败
				closeProgressDialog();
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case -2:// 返回码106
				closeProgressDialog();
				reflushUI();
				break;
			case -1:// 返回码202：会话失效
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT)
						.show();
				// The session has expired: open login and finish this screen so Back does not
				// return to a dead list.
				Intent intent = new Intent();
				intent.setClass(ClienteleChooseActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -3:// 返回码101
				// Code 101 is treated as a missing login when the user name is blank, and
				// otherwise as a bad request parameter.
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent2);
					finish();
				} else {
					closeProgressDialog();
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 505:// 登录受限
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent();
				intent3.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and no request is made, so the activity stays
		// blank.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}

	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		addCustomer = (ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		rightImage2 = (GifView) findViewById(R.id.rightImage2);
		rightImage2_imageview = (ImageView) findViewById(R.id.rightImage2_imageview);
		listView = (ListView) findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) findViewById(R.id.newsearch);
		choose = (EditText) findViewById(R.id.choose);
	}

	private void initData() {

		// The animated arrow and the title both open the type popup.
		rightImage2.setGifImage(R.drawable.topjt);
		rightImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});

		topTextView.setText(R.string.personclientele);
		topTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initPopWindow();
			}
		});
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ClienteleChooseActivity.this.finish();

			}
		});
		addCustomer.setBackgroundResource(R.xml.add_selector);
		addCustomer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the current option lists, which stay empty until the first reply arrives;
				// request code 102 is checked in onActivityResult.
				Intent intent = new Intent(getApplication(), AddPersonClienteleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("interType", "CustomerChoose");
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

		clienteles = new ArrayList<Clientele>();
		clientAdapter = new ClienteleChooseAdapter(this, R.layout.layout_list_singlechoose_item, clienteles);
		listView.setAdapter(clientAdapter);
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The class set here is never started; the intent only carries the result back
				// through setResult. If flag matches none of the cases, the intent has no
				// component but still carries both extras. arg2 is the tapped position in
				// clienteles.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if ("AddContact".equals(flag)) {
					intent.setClass(ClienteleChooseActivity.this, AddClienteleContactActivity.class);
				}else if ("UpdateContact".equals(flag)){
					intent.setClass(ClienteleChooseActivity.this, ClienteleContactDetailActivity.class);
				}else if ("ProjectRecordAdd".equals(flag)) {
					intent.setClass(ClienteleChooseActivity.this, ProjectRecordAddActivity.class);
				}else if ("SaleData".equals(flag)) {
					intent.setClass(ClienteleChooseActivity.this, SaleDataEntryActivity.class);
				}else if ("CustomerContactSearch".equals(flag)){
					intent.setClass(ClienteleChooseActivity.this, ClienteleContactSearchActivity.class);
				}else if ("dayreport".equals(flag)){
					intent.setClass(ClienteleChooseActivity.this, AddWorkReportActivity.class);
				}
				bundle.putString("customerId", clienteles.get(arg2).getId());
				bundle.putString("customerName", clienteles.get(arg2).getClienteleName());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				ClienteleChooseActivity.this.finish();
			}
			
		});
		// The first load uses currentpage, which is 1 in a new instance, and refresh true. flag is
		// read only after this request starts, because the request does not depend on it.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), 
				getResources().getText(R.string.waiting_tip).toString());
		if (categry == 1) {
			topTextView.setText(R.string.personclientele);
		} else {
			topTextView.setText(R.string.personclientele_company);
		}
		getList(currentpage,true);
		//判断初始化的标识
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
			// Only these two flags show the search bar; each search hides the keyboard and reloads
			// from page one with the text now in the box.
			if ("ProjectRecordAdd".equals(flag)) {
				newsearchlayout.setVisibility(View.VISIBLE);
				choose.setHint("请输入客户姓名");
				newsearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) ClienteleChooseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), 
								getResources().getText(R.string.waiting_tip).toString());
						getList(1,true);
					}
				});
			}else if ("SaleData".equals(flag)) {
				newsearchlayout.setVisibility(View.VISIBLE);
				choose.setHint("请输入客户名称");
				newsearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) ClienteleChooseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), 
								getResources().getText(R.string.waiting_tip).toString());
						getList(1,true);
					}
				});
			}
		}
	}
	
	
	/**
	 * 搜索内容
	 */
	public String getData(){
		// Builds a one-key JSON object, and JSONObject.quote escapes the text: a typed " Li "
		// becomes {"q":"Li"}, and an empty box gives {"q":""}.
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		
		return sb.toString();
	}

	/**
	 * refresh true replaces the list, and false appends the page to it. Only the data value is
	 * URL-encoded, giving for example flag=1&data=...&username=...&currentpage=2.
	 */
	public void getList(int currentpages,final boolean refresh) {
		req = "";
		req += "flag=" + categry;
		req += "&data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = Config.GET_PERSONCLIENTELE_LIST_URL;
				String code = "";
				JSONObject jo = null;
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(url,
							req,
							GET_SHORTMESSAGE_LIST);
					// An empty reply counts as a failure, and the option lists are left as they
					// were.
					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// The option lists are refilled from every non-empty reply, whatever its
						// code.
						getSpinnerList(jo);
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// A missing or non-numeric page field throws here, and the generic
							// catch below turns it into a failure before any rows are posted.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							final ArrayList<Clientele> items = new ArrayList<Clientele>();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Clientele clientele = new Clientele();
								clientele.setId(joo.getString("id"));
								// The display name is read from "company" for both customer types.
								clientele.setClienteleName(joo.getString("company"));
								items.add(clientele);
							}
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									if (refresh) {
										clienteles.clear();
									}
									clienteles.addAll(items);
									// The footer is hidden when the whole list holds fewer than 10
									// rows; for example, a first page of 7 rows hides it.
									if (clienteles.size()<10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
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
				// The list is changed on the main thread by the posted task, which runs before the
				// handler gets this message and notifies the adapter.
				myHandler.sendMessage(message);
			}

		}).start();

	}

	/**
	 * Each of the five blocks clears one name/id pair and refills it from its own array. The
	 * blocks have separate try blocks, so a missing key empties only that pair: without
	 * "sourceList", only the source lists end up empty.
	 */
	private void getSpinnerList(JSONObject jo) {
		natureOfTheCompanyIdList.clear();
		natureOfTheCompanyList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("companyPropertyList");
			for (int i = 0;i<ja1.length();i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				natureOfTheCompanyIdList.add(joo1.getString("propertyid"));
				natureOfTheCompanyList.add(joo1.getString("property"));
				System.out.println(joo1.getString("propertyid") +"-"+joo1.getString("property"));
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
				System.out.println(joo1.getString("sourceid") +"--"+joo1.getString("source"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());

		}
		IndustryList.clear();
		IndustryIdList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("companyIndustryList");
			for (int i = 0;i<ja1.length();i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				IndustryList.add(joo1.getString("industry"));
				IndustryIdList.add(joo1.getString("industryid"));
				System.out.println(joo1.getString("industryid") +"---"+joo1.getString("industry"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
		customerLevelIdList.clear();
		customerLevelList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("gradeList");
			for (int i = 0;i<ja1.length();i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				customerLevelIdList.add(joo1.getString("gradeid"));
				customerLevelList.add(joo1.getString("grade"));
				System.out.println(joo1.getString("gradeid") +"----"+joo1.getString("grade"));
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
				System.out.println(joo1.getString("employeesid") +"-----"+joo1.getString("employees"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}

	}	
	
	/**
	 * Makes the list visible, then notifies the adapter and uses the normal background when rows
	 * exist, or shows the nodata background when there are none.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		if (clienteles.size() > 0) {
			clientAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
				case 102:
					if (bundle != null) {
						String flag = bundle.getString("flag");
						if ("success".equals(flag)) {
							showProgressDialog(getResources().getText(R.string.string_tip).toString(),
									getResources().getText(R.string.waiting_tip)
											.toString());
							getList(1,true);
						}
					}
					break;
			}
		}
	}

	@Override
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ClienteleChooseActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Each call builds a new dialog and stores it in pbDialog, the one closeProgressDialog acts
	 * on. The dialog can be cancelled with Back but not by touching outside it.
	 */
	protected void showProgressDialog(String title,String message) {

		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Dismisses and forgets the dialog only while it is showing; otherwise the call does nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		if (currentpage < totalpage) {
			req = "";
			getList(currentpage + 1,false);
			mPullToRefreshView.onFooterRefreshComplete();
		}else {
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
		
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		currentpage = 1;
		req = "";
		getList(currentpage,true);
		mPullToRefreshView.onHeaderRefreshComplete();
		
	}
	
	private void initPopWindow() {
		// While the popup is open, the animated arrow is swapped for the static up arrow.
		rightImage2_imageview.setVisibility(View.VISIBLE);
		rightImage2_imageview.setBackgroundResource(R.drawable.filter_up);
		rightImage2.setVisibility(View.GONE);
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popwindows_twoline, null);
		// The popup is 230 by 300 pixels and hangs 10 pixels below the title.
		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.client_layout_list),230, 300);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable lets outside touches dismiss the popup together with
		// setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(topTextView, 0, 10);
		
		TextView firstTextView = (TextView) contentView.findViewById(R.id.first_top_text);
		TextView endTextView = (TextView) contentView.findViewById(R.id.end_top_text);
		firstTextView.setText(R.string.personclientele);
		endTextView.setText(R.string.personclientele_company);

		RelativeLayout firstLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_firstitem);
		firstLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.personclientele);
				// categry is set before getList, so the request sends the new type; currentpage
				// follows the page number in the reply.
				categry = 1;
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources().getText(
						R.string.waiting_tip).toString());
				// Reloads from page 1.
				getList(1,true);
			}
		});

		RelativeLayout endLayout = (RelativeLayout) contentView
				.findViewById(R.id.popwindows_enditem);
		endLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.personclientele_company);
				categry = 2;
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources().getText(
						R.string.waiting_tip).toString());
				getList(1,true);
			}
		});
		
		//popwindows消失后控件恢复初始状态
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
			}
		});

	}
	
}
