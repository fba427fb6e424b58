/*
 * Shows the signed-in user's client contacts in a pull-to-refresh list with a letter side bar, and
 * opens screens to add, import, search and view contacts. Each load builds a form string in the
 * shared map field, then a worker thread posts it, fills clienteleContacts from the JSON reply and
 * sends a result code to myHandler, which closes the progress dialog and refreshes the list or
 * shows a toast or the login screen. The fields currentpage, totalpage, isSearch and searchresult
 * decide which request the pull-down and pull-up gestures repeat. After each successful load,
 * missing contact icons are downloaded, and each finished download triggers another adapter
 * refresh.
 */
package com.belvolin.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUCardListActivity;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddClienteleContactActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.SecondClienteleContactDetailActivity;
import com.garratia.ibu.adapter.ClienteleContactAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.download.HttpThreadFactory;
import com.garratia.ibu.model.ClienteleContact;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener;
import com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.SideBar.OnTouchingLetterChangedListener;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both ends of the pull-to-refresh view and as the HandleObserver that
 * receives icon download events.
 */
public class ClienteleContactListFragment extends Fragment implements
		OnFooterRefreshListener, OnHeaderRefreshListener, HandleObserver {

	/**
	 * Sent as text ("0" or "1") with every contact-list request: 0 while the R.id.my radio button
	 * is checked, 1 for any other choice.
	 */
	private int flag = 0;
	private ImageView selectContact = null;
	private RadioButton myRadioButton, companyRadioButton;
	private ImageView goHome;// 返回按钮
	private ImageView addContact;// 添加按钮
	private PullToRefreshView mPullToRefreshView;
	private RadioGroup radioGroup1;
	private GarratiaProgressDialog pbDialog;
	private EditText choose;// 选择输入框
	private Button btnSearch;

	private ListView listView = null;// 联系人列表
	private RelativeLayout newsearchlayout;// 新的查询键线性布局
	private SideBar sideBar;// 右侧字母列表控件
	private TextView dialog;

	/**
	 * When true, pull-to-refresh gestures repeat the search request with searchresult instead of
	 * the plain list request.
	 */
	private boolean isSearch = false;// 是否查询
	/**
	 * Search text reused by header and footer refresh in search mode, and by secondgetData.
	 */
	private String searchresult;
	private ClienteleContactAdapter clienteleContactAdapter = null;// 列表适配器
	// 联系人列表
	private ArrayList<ClienteleContact> clienteleContacts = null;
	private CharacterParser characterParser;
	private InputMethodManager imm;// 获取键盘使用类

	/**
	 * Request id given to each icon download; handleEvent reacts only to events carrying this id.
	 */
	public static final int DOWNLOAD_ICON = 1000; // 图片下载请求
	/**
	 * Request code for the search page opened by tapping the input box; its result is handled in
	 * onActivityResult.
	 */
	private static final int REQUESTCODE1 = 201;
	// 获取列表
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/**
	 * Passed as the last argument to NetUtil.SecondHttpPost and also used as the success code sent
	 * to myHandler.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	/**
	 * Form body of the latest request; each load method rebuilds it before starting its worker
	 * thread, which reads this field.
	 */
	private String map;

	// 1:return from search page
	private int interType = 0;

	// 当前页和总页数
	private int currentpage = 1;
	/**
	 * Set only from a server reply, so it stays 0 until the first successful load and footer
	 * refresh then shows the last-page toast.
	 */
	private int totalpage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData attaches listeners to the views
		// initView looks up.
		View v = inflater.inflate(R.layout.layout_list_contacts, container,
				false);
		initView(v);
		initData(v);
		return v;
	}

	public void initView(View v) {
		goHome = (ImageView) v.findViewById(R.id.leftImage);// 返回按钮
		addContact = (ImageView) v.findViewById(R.id.rightImage1);// 添加按钮
		listView = (ListView) v.findViewById(R.id.listView);
		newsearchlayout = (RelativeLayout) v
				.findViewById(R.id.newsearchlayout);
		sideBar = (SideBar) v.findViewById(R.id.sidrbar);
		dialog = (TextView) v.findViewById(R.id.dialog);
		myRadioButton = ((RadioButton) v.findViewById(R.id.my));// 我
		companyRadioButton = ((RadioButton) v.findViewById(R.id.company));// 公司
		radioGroup1 = (RadioGroup) v.findViewById(R.id.radioGroup1);
		choose = (EditText) v.findViewById(R.id.ibu_card_serach_et);
		btnSearch = (Button) v.findViewById(R.id.btnSearch);
	}

	@SuppressWarnings("deprecation")
	public void initData(View v) {
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Switching owner resets to page 1 and reloads with refresh; the add button is shown only
		// for R.id.my.
		radioGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.my) {
					flag = 0;
					clienteleContacts.clear();
					currentpage = 1;
					showProgressDialog(getResources().getText(
							R.string.string_tip).toString(), getResources()
							.getText(R.string.waiting_tip).toString());
					getList(currentpage, true);
					// Called right after the thread starts, so the list shows empty at once while
					// the reply is pending.
					clienteleContactAdapter.notifyDataSetChanged();// 刷新列表
					addContact.setVisibility(View.VISIBLE);

				} else {
					flag = 1;
					clienteleContacts.clear();
					currentpage = 1;
					showProgressDialog(getResources().getText(
							R.string.string_tip).toString(), getResources()
							.getText(R.string.waiting_tip).toString());
					getList(currentpage, true);
					clienteleContactAdapter.notifyDataSetChanged();
					addContact.setVisibility(View.INVISIBLE);
				}
			}
		});
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter returns -1 when no contact has the touched letter, and the list then
				// keeps its position.
				int position = clienteleContactAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});
		characterParser = CharacterParser.getInstance();
		/* 返回按钮切换侧边菜单 */
		goHome.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}
			}
		});

		addContact.setBackgroundResource(R.xml.add_selector);
		addContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建一个Builder建造一个dialog
				Context dialogContext = new ContextThemeWrapper(
						getActivity(), android.R.style.Theme_Light);
				String[] choices;
				// Three entries; tapping the third only dismisses the dialog, because the switch
				// below has no case for index 2.
				choices = new String[3];

				choices[0] = "新增联系人";
				choices[1] = "从名片盒导入";
				choices[2] = "取消";

				ListAdapter adapter = new ArrayAdapter<String>(
						dialogContext, android.R.layout.simple_list_item_1,
						choices);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						dialogContext);
				builder.setTitle("");
				builder.setSingleChoiceItems(adapter, -1, // 将单选按钮初始化为-1，默认情况下一个都不会被选中
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								switch (which) {
								// 新增联系人
								case 0:
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											AddClienteleContactActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("interType",
											"ContactList");
									bundle.putString("customerName", "");
									bundle.putString("customerId", "");
									intent.putExtras(bundle);
									// Request code 102: on success, onActivityResult reloads page
									// 1.
									startActivityForResult(intent, 102);
									break;
								// 从名片盒导入

								case 1:
									Intent intent1 = new Intent();
									intent1.setClass(getActivity(),
											IBUCardListActivity.class);
									Bundle bundle1 = new Bundle();
									bundle1.putString("userName", "0");
									intent1.putExtras(bundle1);
									// Request code 104: onActivityResult copies the chosen card's
									// fields into a new add-contact screen.
									startActivityForResult(intent1, 104);
									break;
								}
							}
						});
				builder.create().show();
			}
		});
		newsearchlayout.setVisibility(View.VISIBLE);

		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.main_pull_refresh_view);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		clienteleContacts = new ArrayList<ClienteleContact>();
		clienteleContactAdapter = new ClienteleContactAdapter(getActivity(),
				R.layout.layout_list_item4, clienteleContacts);

		listView.setAdapter(clienteleContactAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						SecondClienteleContactDetailActivity.class);
				Bundle bundle = new Bundle();
				// arg2 is the tapped row's position, which indexes clienteleContacts directly
				// because the adapter is built on this same list.
				bundle.putString("id", clienteleContacts.get(arg2)
						.getId());
				bundle.putString("isedit", clienteleContacts.get(arg2).getIsedit());
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});

		// 点击editText跳转到查询界面
		choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 4);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUESTCODE1);
			}
		});

		// 点击后输入的值存在searchresult中
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources()
						.getText(R.string.waiting_tip).toString());
				// An empty, trimmed input falls back to the full list; any other text uses the
				// search request.
				searchresult = choose.getText().toString().trim();
				currentpage = 1;
				if (searchresult.length() == 0) {
					getList(currentpage, true);
				} else {
					getSearchList(searchresult, currentpage, true);
				}
				// 收起键盘
				imm.hideSoftInputFromWindow(choose.getWindowToken(), 0);
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		// Extras come from the host activity's intent. getInt returns 0 when "interType" is
		// absent, so extras without interType 1 start no initial load.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			interType = bundle.getInt("interType");
			if (interType == 1) { // 返回的还是从查询界面
				searchresult = "";
				searchresult = bundle.getString("searchresult");
				isSearch = true;
				clienteleContacts.clear();// 清空已有列表
				mPullToRefreshView.isFootViewShow(true);
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources()
						.getText(R.string.waiting_tip).toString());
				getSearchList(searchresult, currentpage, true);
			}
		} else {
			showProgressDialog(
					getResources().getText(R.string.string_tip).toString(),
					getResources().getText(R.string.waiting_tip).toString());
			getList(currentpage, true);
		}
	}

	/**
	 * Wraps the trimmed input text as {"q":"..."}; for input "  Li " the result is {"q":"Li"}.
	 * getList sends this through NetUtil.encode.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + "\"" + choose.getText().toString().trim() + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled screen leaves the list unchanged.
		if (resultCode == getActivity().RESULT_OK) {
			Bundle bundle = data.getExtras();

			switch (requestCode) {
			case 102:
				if (bundle != null) {
					String flag = bundle.getString("flag");
					if ("success".equals(flag)) {
						showProgressDialog(getResources().getText(
								R.string.string_tip).toString(), getResources()
								.getText(R.string.waiting_tip).toString());
						// Reloads page 1 with refresh, however far the list was paged.
						getList(1, true);
					}
				}
				break;
			// Request code 100 comes back from the contact detail screen and always reloads page
			// 1, whatever the extras hold.
			case 100:
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources()
						.getText(R.string.waiting_tip).toString());
				getList(1, true);
				break;
			// Enters search mode and clears the list before the reply arrives, so footer refresh
			// later pages the search results.
			case 101:
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					isSearch = true;
					clienteleContacts.clear();// 清空已有列表
					clienteleContactAdapter.notifyDataSetChanged();
					mPullToRefreshView.isFootViewShow(true);
					showProgressDialog(getResources().getText(
							R.string.string_tip).toString(), getResources()
							.getText(R.string.waiting_tip).toString());
					getSearchList(searchresult, 1, true);
				}
				break;

			case 104:

				// 用名片信息打开新增联系人界面
				Intent intent = new Intent();
				intent.setClass(getActivity(), AddClienteleContactActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("interType", "ContactList");
				bundle1.putString("customerName", "");
				bundle1.putString("customerId", "");
				bundle1.putString("cardsMicImgUrl", bundle.getString("cardsMicImgUrl"));
				bundle1.putString("name", bundle.getString("name"));
				bundle1.putString("title", bundle.getString("title"));
				bundle1.putString("phone", bundle.getString("phone"));
				bundle1.putString("email", bundle.getString("email"));
				bundle1.putString("tel", bundle.getString("tel"));
				bundle1.putString("addr", bundle.getString("addr"));
				intent.putExtras(bundle1);
				startActivityForResult(intent, 102);

				break;
			case REQUESTCODE1:
				// The search page's text is kept in searchresult, which secondgetData turns into
				// the query. Both counters are reset so footer refresh stays off until the reply
				// sets real page counts.
				searchresult = data.getExtras().getString("searchContent");
				currentpage = 1;
				totalpage = 1;
				showProgressDialog(
						getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				secondgetList(currentpage, true);
				break;
			}

		}
	}

	/**
	 * Builds the form from the input box text, the user name and the requested page, then posts it
	 * on a new thread. With refresh true the list is cleared before the items are added; with
	 * false the page is appended, as footer refresh does.
	 */
	private void getList(final int currentpages, final boolean refresh) {
		map = "data=" + NetUtil.encode(getData());
		map = map + "&username=" + Config.USERNAME;
		map = map + "&currentpage=" + currentpages;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res;
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.SecondHttpPost(
							Config.GET_CONTACT_LIST_URL, map, String.valueOf(flag), GET_SHORTMESSAGE_LIST_SUCCESS);
					// Any reply to this request leaves search mode, so later pull gestures send
					// this plain request.
					isSearch = false;
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// The clear happens before the code is checked, so a refresh whose reply
						// is not "100" still empties the list.
						if (refresh) {
							clienteleContacts.clear();
						}
						if ("100".equals(code)) {
							// Page counters come from the reply, not from the requested page;
							// footer refresh compares them later.
							totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);

								ClienteleContact clienteleContact = new ClienteleContact();
								clienteleContact.setId(joo.getString("id"));
								clienteleContact.setName(joo.getString("name"));
								clienteleContact.setCompany(joo
										.getString("company"));
								clienteleContact.setPhonenum(joo
										.getString("phone"));

								clienteleContact.setIsedit(joo
										.getString("isedit"));
								clienteleContact.setSex(joo
										.getString("sex"));
								clienteleContact.setImageUrl(joo
										.getString("imgurl"));

								clienteleContacts.add(clienteleContact);
							}

							// A total below 10 after adding hides the footer; for example 7
							// contacts hide it, while 12 keep it shown.
							if (clienteleContacts.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView
									.setHeaderUpdateTextView(DateUtils
											.getCurrentTime());

							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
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
	 * Same flow as getList against the search URL, but the list is cleared only once the reply
	 * code is "100", and no isedit or sex field is read from the items.
	 */
	private void getSearchList(final String data, final int currentpages,
			final boolean refresh) {
		// The search sends data as the typed text (URL-encoded), not wrapped in JSON as getList does.
		map = "";
		map = "username=" + Config.USERNAME;
		map = map + "&currentpage=" + String.valueOf(currentpages);
		map = map + "&data=" + NetUtil.encode(data);

		new Thread(new Runnable() {

			@Override
			public void run() {
				String res;
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_SEARCH_CONTACT_URL,
							map, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							if (refresh) {
								clienteleContacts
										.removeAll(clienteleContacts);
							}
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);

								ClienteleContact clienteleContact = new ClienteleContact();
								clienteleContact.setId(joo.getString("id"));
								clienteleContact.setName(joo.getString("name"));
								clienteleContact.setCompany(joo
										.getString("company"));
								clienteleContact.setPhonenum(joo
										.getString("phone"));

								clienteleContact.setImageUrl(joo
										.getString("imgurl"));
								clienteleContacts.add(clienteleContact);
							}

							if (clienteleContacts.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView
									.setHeaderUpdateTextView(DateUtils
											.getCurrentTime());

							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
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
	 * Created on the fragment's own thread, so each message from the worker threads is handled
	 * there and may touch views.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This server code still refreshes the list like a success.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			case -1:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), LoginActivity.class);
				startActivity(intent1);
				break;
			// Opens the login screen only when no user name is stored; otherwise it only closes
			// the dialog.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), LoginActivity.class);
					startActivity(intent2);
				}
				break;
			// 获取列表成功
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				// Only this branch checks that the fragment is still attached before showing its
				// toast.
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.failure,
							Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Assigns sort letters before notifying the adapter. Icons are requested only when the list
	 * has at least one contact.
	 */
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		filledSortData(clienteleContacts);
		listView.setVisibility(View.VISIBLE);
		if (clienteleContacts.size() > 0) {
			clienteleContactAdapter.notifyDataSetChanged();
			downLoadIcon();
		}
	}

	private void filledSortData(ArrayList<ClienteleContact> clienteleContacts) {
		for (ClienteleContact contact : clienteleContacts) {
		}
		// The sort letter is the uppercased first character of characterParser.getSelling for the
		// name. A result starting with "z" gives "Z", while an empty result or one starting with a
		// digit gives "#".
		for (ClienteleContact item : clienteleContacts) {
			// 汉字转换成拼音，取首字母作为分组字母
			String pinyin = characterParser.getSelling(item.getName());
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

	// 暂停时关闭进度框
	@Override
	public void onPause() {
		// Closing here means a reply that arrives after the fragment is paused has no dialog left
		// to dismiss.
		closeProgressDialog();
		super.onPause();
	}

	protected void showProgressDialog(String title, String message) {
		// Each call builds a new dialog and stores it in pbDialog, which closeProgressDialog later
		// dismisses.
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// It can be dismissed with the back key, but touching outside it does nothing.
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The field is cleared after dismissal, so further close calls from other handler branches
		// do nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The pull-down gesture reloads page 1 with the request that matches the current mode.
		// Completion is reported as soon as the thread starts, before the reply is handled.
		currentpage = 1;
		if (isSearch) {
			getSearchList(searchresult, currentpage, true);
		} else {
			getList(currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// For example, currentpage 2 and totalpage 3 load page 3 and append it; currentpage 3
		// shows the last-page toast.
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchList(searchresult, currentpage + 1, false);
			} else {
				getList(currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * For each contact the file name is the user name plus "_" plus the id; user "u1" with contact
	 * id "42" gives "u1_42". A download is started only when no file with that path already
	 * exists.
	 */
	public void downLoadIcon() {
		String fileUrl;
		String fileName;
		String savePath;
		for (int i = 0; i < clienteleContacts.size(); i++) {
			fileUrl = Config.GET_CONTACT_ICON_URL + "?username="
					+ Config.USERNAME + "&id="
					+ clienteleContacts.get(i).getId();

			fileName = Config.USERNAME + "_" + clienteleContacts.get(i).getId();
			savePath = Config.LINKMAN_ICON_DOWNLOADPATH + fileName;
			File file = new File(savePath);
			if (!file.exists()) {
				Log.e("RequestIcon-->", fileUrl);
				HttpThreadFactory
						.getInstance(getActivity())
						.downloadSmallFile(getActivity(), fileUrl,
								Config.LINKMAN_ICON_DOWNLOADPATH, fileName,
								"jpg", this, DOWNLOAD_ICON);
			}
		}
	}

	@Override
	public void handleEvent(int event, String message, int requestId) {
		// Only event value 2 for an icon request causes a refresh; other events are ignored.
		if (event == 2) {
			if (requestId == DOWNLOAD_ICON) {
				new Thread(new ReflushContentRunnable()).start();
			}
		}

	}

	/**
	 * Bound to the thread that built the fragment, so reflushContentList runs there even though
	 * ReflushContentRunnable posts from a worker thread.
	 */
	private Handler reflushContentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			reflushContentList();
		}
	};

	private class ReflushContentRunnable implements Runnable {
		@Override
		public void run() {
			reflushContentHandler.sendMessage(Message.obtain());
		}
	}

	/**
	 * Redraws the rows so newly saved icon files can appear; any exception is printed and ignored.
	 */
	private synchronized void reflushContentList() {
		try {
			Log.e("reflushContentList", "reflushContentList");
			clienteleContactAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		// Empties the shared list and lets the adapter release what it holds before the fragment
		// goes.
		if (clienteleContacts != null && clienteleContacts.size() > 0) {
			clienteleContacts.clear();
		}
		if (clienteleContactAdapter != null) {
			clienteleContactAdapter.recycleHeap();
		}
		super.onDestroy();
	}

	/**
	 * Same request and parsing as getList, but the query comes from searchresult through
	 * secondgetData. The reply sets isSearch to false, so later pull gestures send getList, which
	 * reads the input box instead.
	 */
	private void secondgetList(final int currentpages, final boolean refresh) {
		map = "data=" + NetUtil.encode(secondgetData());
		map = map + "&username=" + Config.USERNAME;
		map = map + "&currentpage=" + currentpages;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res;
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.SecondHttpPost(
							Config.GET_CONTACT_LIST_URL, map, String.valueOf(flag), GET_SHORTMESSAGE_LIST_SUCCESS);
					isSearch = false;
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if (refresh) {
							clienteleContacts.clear();
						}
						if ("100".equals(code)) {
							totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);

								ClienteleContact clienteleContact = new ClienteleContact();
								clienteleContact.setId(joo.getString("id"));
								clienteleContact.setName(joo.getString("name"));
								clienteleContact.setCompany(joo
										.getString("company"));
								clienteleContact.setPhonenum(joo
										.getString("phone"));

								clienteleContact.setIsedit(joo
										.getString("isedit"));
								clienteleContact.setSex(joo
										.getString("sex"));
								clienteleContact.setImageUrl(joo
										.getString("imgurl"));

								clienteleContacts.add(clienteleContact);
							}

							if (clienteleContacts.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView
									.setHeaderUpdateTextView(DateUtils
											.getCurrentTime());

							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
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
	 * Wraps searchresult as {"q":"..."} without trimming it; a search text of "Li" gives
	 * {"q":"Li"}.
	 */
	public String secondgetData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + "\"" + searchresult + "\"");
		sb.append("}");
		return sb.toString();
	}
}
