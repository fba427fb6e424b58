/*
 * Lets the user pick contacts from a paged list loaded from the server and returns the chosen ids
 * and names to the calling screen, with phone numbers added when the caller is the SMS screen.
 * Each load builds a form body on the UI thread and posts it from a worker thread. The parsed rows
 * are posted back to the UI thread through myHandler, followed by a status message. myHandler
 * closes the wait dialog and, when the load succeeds, rebuilds the adapter, checking the rows
 * whose ids are already in contactIds. Taps keep three selection lists in step with the check
 * boxes, and the OK button hands them back through setResult.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ClienteleContact;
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
 * 类描述：选择联系人
 */
public class ContactChooseActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView goBack = null;
	private ImageView beSure = null;
	private ImageView addContact = null;
	private TextView topTextView = null;
	private ListView listView;
	/**
	 * Rows on screen; reflushUI gives this same list to the adapter, so it is changed only on the
	 * UI thread, in showRows.
	 */
	private ArrayList<ClienteleContact> clienteleContacts = new ArrayList<ClienteleContact>();
	private ContactChooseAdapter contactChooseAdapter = null;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page of the last getList response; it is reset to 1 before a refresh or a search reload.
	 */
	private int currentpage = 1;
	/**
	 * Written only from a getList response and compared in onFooterRefresh; it stays 0 until
	 * getList has succeeded once.
	 */
	private int totalpage;// 总页数
	/**
	 * Passed to NetUtil.HttpPost as its third argument; the other constants are message codes for
	 * myHandler, which also receives -1, -2, -3 and 505 mapped from server codes.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	private RelativeLayout newsearchlayout;
	private ImageView newsearch;
	private EditText choose;

	private GarratiaProgressDialog pbDialog;
	/**
	 * Built on the UI thread and then read by the worker thread the same call starts, so each load
	 * overwrites it.
	 */
	private String req = "";// 请求参数
	private String flag = "";// 标识传递过来的类型（如果为空，则说明是从首页跳到该页面）
	private String customerName = "";
	private String customerId;

	/**
	 * Selection lists, kept by value: ids and names get an entry for every checked contact, while
	 * contactNums only gets one when the phone is non-null, so its indexes need not match the
	 * other two.
	 */
	private ArrayList<String> contactIds = new ArrayList<String>();
	private ArrayList<String> contactNums = new ArrayList<String>();
	private ArrayList<String> contactNames = new ArrayList<String>();
	private LinearLayout llSearch;
	private Button btnSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user name, nothing is laid out or loaded.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			// initView must run first, since initData uses every view it looks up.
			initView();
			initData();
		}
	}

	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		beSure = (ImageView) findViewById(R.id.rightImage);
		addContact = (ImageView) findViewById(R.id.rightImage1);
		topTextView = (TextView) findViewById(R.id.toptext);
		listView = (ListView) findViewById(R.id.listView);
		newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) findViewById(R.id.newsearch);
		choose = (EditText) findViewById(R.id.choose);
		llSearch = (LinearLayout) findViewById(R.id.ll_public_search);
		btnSearch = (Button) findViewById(R.id.btn_top_public_search);
	}

	private void initData() {
		listView.setVisibility(View.VISIBLE);
		llSearch.setVisibility(View.VISIBLE);
		topTextView.setText("选择联系人");
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		beSure.setBackgroundResource(R.xml.ok_selector);
		// Builds the result for the caller; the class set on the intent is not started here. Phone
		// numbers go back only for SendSMS.
		beSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (!(flag == null || "".equals(flag))) {
					if ("addProjectRecord".equals(flag)) {
						intent.setClass(ContactChooseActivity.this,
								ProjectRecordAddActivity.class);
					} else if ("SendSMS".equals(flag)) {
						intent.setClass(ContactChooseActivity.this,
								ShortMessageSendActivity.class);
						bundle.putStringArrayList("phonenums", contactNums);
					}
				}
				bundle.putStringArrayList("contactIds", contactIds);
				bundle.putStringArrayList("contactNames", contactNames);

				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		addContact.setBackgroundResource(R.xml.add_selector);
		// Request code 102; onActivityResult reloads the list from page 1 when the add screen
		// reports "success".
		addContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AddClienteleContactActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("interType", "ContactChoose");
				bundle.putString("customerName", customerName);
				bundle.putString("customerId", customerId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		});

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		listView.setDivider(getResources().getDrawable(R.drawable.line_list)); // 分隔线
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					final int position, long arg3) {

				// toggle() also fires the listener set in getView, which already runs
				// checkBoxChanged; the contains checks below keep the lists from getting a second
				// add or remove.
				ContactChooseAdapter.ViewHolder holder = (ContactChooseAdapter.ViewHolder) view.getTag();

				holder.chooseit.toggle();// 改变CheckBox的状态
				contactChooseAdapter.getIsSelected().put(position,
						holder.chooseit.isChecked()); // 将CheckBox的选中状态记录下来

				final String id = clienteleContacts.get(position).getId();
				final String phone = clienteleContacts.get(position)
						.getPhonenum();
				final String name = clienteleContacts.get(position).getName();

				if (holder.chooseit.isChecked()) { // 判断是否选中
					// 尚未选中过的联系人才加入
					if (!contactIds.contains(id)) {
						if (phone != null) {
							contactNums.add(phone);
						}
						contactIds.add(id);
						contactNames.add(name);
					}
				} else if (contactIds.contains(id)) {
					// The first branch also drops the phone; when contactNums is empty, only the
					// name and id are removed.
					if (contactNums.size() > 0 && contactNames.size() > 0) {
						contactNums.remove(phone);
						contactNames.remove(name);
						contactIds.remove(id);
					} else if (contactIds.size() > 0 && contactNames.size() > 0) {
						contactNames.remove(name);
						contactIds.remove(id);
					}

				}

			}
		});

		// ----------------------- 判断跳过来的页面类型,用来初始化列表数据 ----------------------------//
		Bundle bundle = this.getIntent().getExtras();
		// Preloads the caller's earlier selection, so reflushUI can check those rows once the list
		// arrives.
		if (bundle != null) {
			flag = bundle.getString("flag");
			// 标记列表是否已选中
			contactNames = bundle.getStringArrayList("contactNames");
			contactIds = bundle.getStringArrayList("contactIds");
		}
		// myHandler closes it when a request started below reports back.
		showDialog();// 加载等待框。数据加载完后应及时关闭该等待框，防止出现异常
		if (!(flag == null || "".equals(flag))) {
			if ("addProjectRecord".equals(flag)) {// [跳过来为客户详情，加载客户联系人列表]
				// bundle is non-null here, because flag is only ever read from it.
				customerId = bundle.getString("customerId");
				customerName = bundle.getString("customerName");
				if (customerId != null && !"".equals(customerId)) {
					getListByCustomer(customerId, currentpage, true);
				}
			} else if ("SendSMS".equals(flag)) {// 短信发送，加载联系人列表
				// Only the SMS path takes the caller's numbers; other paths keep the empty list.
				contactNums = bundle.getStringArrayList("phonenums");
				getList(currentpage, true);
			}
		} else {
			// 加载全部联系人
			getList(currentpage, true);
		}
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ContactChooseActivity.this,
						IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				// Request code 600; the search screen's text comes back in onActivityResult.
				bundle.putInt("type", 14);
				intent.putExtras(bundle);
				startActivityForResult(intent, 600);// 请求码为600，搜索
			}
		});
	}

	//搜索按钮添加请求参数
	public String getData() {
		// JSONObject.quote escapes the text, so a field holding ab"c gives {"q":"ab\"c"}, and an
		// empty field gives {"q":""}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}
	
	public void showDialog() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
	}

	/**
	 * 获取联系人列表(无客户ID)
	 * 
	 * @param currentpages
	 * @param refresh
	 */
	public void getList(int currentpages, final boolean refresh) {
		// The form body is rebuilt for each call, for example
		// username=...&currentpage=2&data={"q":""}, the data value URL-encoded; the search field
		// narrows the list.
		req = "";
		req += "username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		req += "&data=" + NetUtil.encode(getData());

		// Network I/O runs off the UI thread. showRows posts the rows to myHandler before the
		// status message is sent to the same queue, so reflushUI runs after the rows are in place.
		new Thread(new Runnable() {
			// Stays "" when the body is not valid JSON, which falls through to the failure code
			// below.
			String code = "";// CODE码，100成功

			@Override
			public void run() {
				try {
					String res = NetUtil.HttpPost(Config.GET_CONTACT_LIST_URL,
							req, GET_SHORTMESSAGE_LIST);
					Message message = new Message();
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
							// A missing or non-numeric page field, or a missing id, phone or name
							// on an item, throws. The catch-all below then reports a failure and
							// no rows are shown.
							totalpage = Integer.parseInt(jo
									.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							final ArrayList<ClienteleContact> rows = new ArrayList<ClienteleContact>();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ClienteleContact clienteleContact = new ClienteleContact();
								clienteleContact.setId(joo.getString("id"));
								clienteleContact.setPhonenum(joo
										.getString("phone"));
								clienteleContact.setName(joo.getString("name"));
								rows.add(clienteleContact);
							}
							// Passes stampHeader false, so the plain list never updates the header
							// time.
							showRows(rows, refresh, false);
						} else if ("106".equals(code)) {
							// Server codes map to message codes: 106 to -2, 101 to -3, 202 to -1,
							// and 505 stays 505.
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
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
					myHandler.sendMessage(message);
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					myHandler.sendEmptyMessage(HTTP_TIMEOUT);
				} catch (ConnectException e) {
					myHandler.sendEmptyMessage(NETWORK_CONNECTION_FAILS);
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					myHandler.sendEmptyMessage(GET_SHORTMESSAGE_LIST_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Puts a loaded page into the list on the UI thread: a refresh replaces the rows, otherwise
	 * the page is appended. With fewer than 10 rows loaded in total, the footer is hidden.
	 */
	private void showRows(final ArrayList<ClienteleContact> rows, final boolean refresh,
			final boolean stampHeader) {
		// Views and clienteleContacts are touched only on the main thread, so the worker hands the
		// rows over by posting here.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				if (refresh) {
					clienteleContacts.clear();
				}
				clienteleContacts.addAll(rows);
				if (contactChooseAdapter != null) {
					contactChooseAdapter.notifyDataSetChanged();
				}
				// For example, a first page of 7 rows hides the footer; only a search reload in
				// onActivityResult turns it back on.
				if (clienteleContacts.size() < 10) {
					mPullToRefreshView.isFootViewShow(false);
				}
				if (stampHeader) {
					mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
				}
			}
		});
	}

	/**
	 * 获取联系人列表(依据客户ID)
	 * 
	 * @param customerId
	 * @param currentpages
	 * @param refresh
	 */
	public void getListByCustomer(String customerId, int currentpages,
			final boolean refresh) {
		// Unlike getList, this does not read the response's page fields, so totalpage keeps
		// whatever getList last stored.
		req = "";
		req += "data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&customerId=" + customerId;

		new Thread(new Runnable() {
			String code = "";

			@Override
			public void run() {
				try {
					String res = NetUtil.HttpPost(
							Config.GET_CONTACTLIST_BYCUSTOMER_URL, req,
							GET_SHORTMESSAGE_LIST);
					Message message = new Message();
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

							final ArrayList<ClienteleContact> rows = new ArrayList<ClienteleContact>();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ClienteleContact clienteleContact = new ClienteleContact();
								clienteleContact.setId(joo.getString("id"));
								clienteleContact.setName(joo.getString("name"));
								clienteleContact.setPhonenum(joo
										.getString("phone"));
								// This list also needs imageUrl on each item; without it the item
								// throws and the load is reported as failed.
								clienteleContact.setImageUrl(joo
										.getString("imageUrl"));
								rows.add(clienteleContact);
							}
							showRows(rows, refresh, true);
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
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

					myHandler.sendMessage(message);
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					myHandler.sendEmptyMessage(HTTP_TIMEOUT);
				} catch (ConnectException e) {
					myHandler.sendEmptyMessage(NETWORK_CONNECTION_FAILS);
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					myHandler.sendEmptyMessage(GET_SHORTMESSAGE_LIST_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Created as a field of the activity, so it runs on the main thread. Every status case closes
	 * the wait dialog first.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			// Code 101 with no user name sends the user to login; with a name, it is shown as a
			// bad-parameter error.
			case -3:// 101参数错误
				if (Config.USERNAME == null || "".equals(Config.USERNAME.trim())) {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
				else{
					closeProgressDialog();
					Toast.makeText(getApplication(), R.string.get_list_pramater_error,
					Toast.LENGTH_SHORT).show();
				}
				break;
			// Code 106 redraws the list as it stands, like a success, without adding rows.
			case -2:// 106
				closeProgressDialog();
				reflushUI();
				break;
			// A lost session (202) and a forced logout (505) both end this screen and open the
			// login screen.
			case -1:// 202建立session失效
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.session_tip),
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(ContactChooseActivity.this,
						LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			case 505://505注销
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.login_limitation),
						Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(),LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				Toast.makeText(ContactChooseActivity.this, R.string.add_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.http_nocon),
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.http_timeout),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new adapter on every successful load and marks rows by id. For example, with row
	 * ids [a, b, c] and contactIds [c], isSelected becomes {0:false, 1:false, 2:true}, so every
	 * index up to size-1 has an entry for getView.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		contactChooseAdapter = new ContactChooseAdapter(this,R.layout.layout_list_item31,
				clienteleContacts);
		listView.setAdapter(contactChooseAdapter);
		if (clienteleContacts.size() > 0) {
			for (int i = 0; i < clienteleContacts.size(); i++) {
				boolean flag = false;
				for (int j = 0; j < contactIds.size(); j++) {
					if ((clienteleContacts.get(i).getId())
							.equals(contactIds.get(j))) {
						flag = true;
						break;
					} else {
						flag = false;
					}
				}
				if (flag) {
					contactChooseAdapter.getIsSelected().put(i, true);
				} else {
					contactChooseAdapter.getIsSelected().put(i, false);
				}

			}
			contactChooseAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled add or search changes nothing.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 102:
				if (bundle != null) {
					String backflag = bundle.getString("flag");
					if ("success".equals(backflag)) {
						// When opened from the home page (empty flag), a newly added contact does
						// not trigger a reload.
						if (!(flag == null || "".equals(flag))) {
							currentpage = 1;
							showDialog();
							if ("addProjectRecord".equals(flag)) {
								getListByCustomer(customerId, currentpage, true);
							} else if ("SendSMS".equals(flag)) {
								getList(currentpage, true);
							}
						}
					}
				}
				break;
			// A non-empty search result is put into the search field, which getData reads, before
			// the list reloads from page 1: the customer's contacts for addProjectRecord, else all
			// contacts.
			case 600:
				if (bundle != null) {
					String searchresult = bundle.getString("searchContent");
					if (searchresult.length() > 0) {
						choose.setText(searchresult);
						currentpage = 1;
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(getResources().getText(
								R.string.string_tip).toString(), getResources()
								.getText(R.string.waiting_tip).toString());
						if ("addProjectRecord".equals(flag)) {
							getListByCustomer(customerId, currentpage, true);
						} else {
							getList(currentpage, true);
						}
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
		// Closes the wait dialog so it does not outlive the visible screen.
		closeProgressDialog();
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller receives RESULT_CANCELED and no
		// selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void showProgressDialog(String title, String message) {
		// Each call makes a new dialog and replaces the reference, so closeProgressDialog can only
		// dismiss the latest one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		if (pbDialog != null) {
			// A dialog that is no longer showing keeps its reference until the next
			// showProgressDialog.
			if (pbDialog.isShowing()) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// No wait dialog is shown here, and the pull header is released at once rather than when
		// the response arrives.
		currentpage = 1;
		if ("addProjectRecord".equals(flag)) {
			getListByCustomer(customerId, currentpage, true);
		} else {
			getList(currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// For example, with currentpage 2 and totalpage 5, page 3 is requested; getList then
		// stores the page number the server reports.
		if (currentpage < totalpage) {
			if ("addProjectRecord".equals(flag)) {
				getListByCustomer(customerId, currentpage + 1, true);
			} else {
				getList(currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Shares the activity's row list. isSelected maps each row position to its check state and is
	 * replaced along with the adapter on every reload.
	 */
	public class ContactChooseAdapter extends ArrayAdapter {
		private Context context;
		private ArrayList<ClienteleContact> items;
		private int textViewId;
		// 用来控制CheckBox的选中状态
		private HashMap<Integer, Boolean> isSelected;
		/**
		 * viewHolder and item are overwritten on each getView call, so they only hold the row
		 * being bound.
		 */
		private ViewHolder viewHolder;
		private ClienteleContact item;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		public ContactChooseAdapter(Context context, int textViewResourceId,
				ArrayList<ClienteleContact> items) {
			super(context, textViewResourceId, items);
			isSelected = new HashMap<Integer, Boolean>();
			this.context = context;
			this.items = items;
			this.textViewId = textViewResourceId;
			// An empty URL or a failed load shows the default head image; images are cached on
			// disk, not in memory, and drawn with rounded corners of radius 8.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.man)
					.showImageOnFail(R.drawable.man).cacheInMemory(false)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(8)).build();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View itemView = convertView;
			item = items.get(position);
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				itemView = inflater.inflate(textViewId, null);
				viewHolder.name = (TextView) itemView
						.findViewById(R.id.public_name);
				viewHolder.chooseit = (CheckBox) itemView
						.findViewById(R.id.cb_public);
				viewHolder.headImg = (ImageView) itemView
						.findViewById(R.id.public_headImg);
				viewHolder.sendSMS = (ImageView) itemView
						.findViewById(R.id.public_sendSMS);
				viewHolder.callPhone = (ImageView) itemView
						.findViewById(R.id.public_callPhone);
				viewHolder.company = (TextView) itemView
						.findViewById(R.id.public_company);
				viewHolder.phonenum = (TextView) itemView
						.findViewById(R.id.public_phonenum);
				viewHolder.letter = (TextView) itemView
						.findViewById(R.id.public_catalog);

				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}

			viewHolder.name.setText(item.getName());
			boolean isCheck = false;
			// Positions with no entry show unchecked; reflushUI fills keys 0 to size-1, so the get
			// below does not return null for those positions.
			if (position < isSelected.size()) {
				isCheck = isSelected.get(position).booleanValue();
			}
			// Removing the listener first stops a recycled row from calling checkBoxChanged for
			// its old position while it is rebound.
			viewHolder.chooseit.setOnCheckedChangeListener(null);
			viewHolder.chooseit.setChecked(isCheck);
			viewHolder.chooseit
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							checkBoxChanged(position, arg1);
						}
					});

			// 头像
			String headUrl = item.getImageUrl();
			if (headUrl == null || headUrl.length() == 0) {
				viewHolder.headImg.setImageResource(R.drawable.man);
			} else {
				imageLoader.displayImage(headUrl, viewHolder.headImg, options,
						null);
			}

			// sendSMS
			if (item.getPhonenum() != null && item.getPhonenum().length() > 0) {
				viewHolder.sendSMS.setVisibility(View.VISIBLE);
				viewHolder.callPhone.setVisibility(View.VISIBLE);
				viewHolder.sendSMS.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The number is read from the list when the icon is tapped, not when the
						// row is bound.
						Uri uri = Uri.parse("smsto:"
								+ items.get(position).getPhonenum());
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						// 发送信息这里发出一个意图,这里应该用系统就存在的的发送信息页面
						context.startActivity(intent);
					}
				});
				// 拨打电话
				viewHolder.callPhone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("tel:"
								+ items.get(position).getPhonenum());
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						context.startActivity(intent);
					}
				});
			} else {
				viewHolder.sendSMS.setVisibility(View.GONE);
				viewHolder.callPhone.setVisibility(View.GONE);
			}
			// The catalog letter is hidden for every row.
			viewHolder.letter.setVisibility(View.GONE);
			return itemView;
		}

		class ViewHolder {
			TextView name;
			ImageView headImg;
			ImageView sendSMS;
			ImageView callPhone;
			TextView company;
			TextView phonenum;
			TextView letter;
			CheckBox chooseit;
		}

		/**
		 * Returns the live map, so writes by callers change what getView shows.
		 */
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

	}

	/**
	 * Keeps the three selection lists in step with one check box. For example, checking a contact
	 * with a null phone adds its id and name only; unchecking it while contactNums is empty takes
	 * the second branch, which removes just the name and id.
	 */
	private void checkBoxChanged(int position, boolean checkStatus) {
		contactChooseAdapter.getIsSelected().put(position, checkStatus);
		final String id = clienteleContacts.get(position).getId();
		final String phone = clienteleContacts.get(position).getPhonenum();
		final String name = clienteleContacts.get(position).getName();
		if (checkStatus) { // 判断是否选中
			// 尚未选中过的联系人才加入
			if (!contactIds.contains(id)) {
				if (phone != null) {
					contactNums.add(phone);
				}
				contactIds.add(id);
				contactNames.add(name);
			}
		} else {
			if (contactNums.size() > 0 && contactNames.size() > 0) {
				contactNums.remove(phone);
				contactNames.remove(name);
				contactIds.remove(id);
			} else if (contactIds.size() > 0 && contactNames.size() > 0) {
				contactNames.remove(name);
				contactIds.remove(id);
			}
		}
	}
}
