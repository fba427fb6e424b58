/*
 * Shows a paged list of supply records fetched from a server, with a popup that switches between
 * the own list (categry 1) and the company list (categry 2), and opens the add, detail, search and
 * public-search screens. Each load builds a form-encoded parameter string, posts it on a new
 * background thread, parses the JSON reply into ProjectChance rows and sends one Message to
 * myHandler, which on the main thread clears and/or extends mContents and notifies the adapter.
 * Paging state lives in currentpage and totalpage, which each successful reply overwrites.
 * isSearch decides whether header pulls, footer pulls and onResume repeat the plain list request
 * or the search request built from searchresult. onResume reloads page 1 on every resume, and OK
 * results from the add, detail and search screens trigger reloads as well.
 */
package com.belvolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.ProjectRecordAddActivity;
import com.garratia.ibu.activity.ProjectRecordDetailActivity;
import com.garratia.ibu.activity.ProjectRecordSearchActivity;
import com.garratia.ibu.adapter.ProjectRecordAdapter;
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
 * 供应记录列表
 * 
 */
public class ProjectRecordMainFragment extends Fragment implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/** 顶部向下小图标 */
	private ImageView rightImage2_imageview = null;
	/**
	 * Animated arrow set to the topjt image; it is kept invisible or gone, yet it is registered
	 * for clicks that open the popup.
	 */
	private GifView rightImage2 = null;
	/** 顶部 title 布局 */
	private RelativeLayout topTouchLayout = null;
	/** 公司和我的点击事件的布局 */
	LinearLayout layList;
	/**
	 * Page count from the last successful reply; footer pulls load more only while currentpage is
	 * below it. It starts at 0, so a footer pull before any successful reply shows the no-more
	 * toast.
	 */
	private int totalpage;
	private String strisinfo = "";
	// 弹出框的文字
	private TextView firstTextView;
	private TextView midTextView;
	private TextView endTextView;
	// 弹出框的布局
	private RelativeLayout firstLayout;
	private RelativeLayout midLayout;
	private RelativeLayout endLayout;

	// 定义popupwindow
	PopupWindow popupWindow;

	private ImageView goBack;
	private ImageView addClientele;
	private ImageView searchbtn;
	/**
	 * Static, so one value is shared by every instance of this fragment and outlives each of them.
	 * It is sent as the flag parameter and passed to the search and detail screens; within this
	 * class it is only set to 1 or 2.
	 */
	static int categry = 1;// 值为1、2、3时点击事件有详情
	/**
	 * Inflated once and reused as the popup content; initPopWindow looks up its rows again on each
	 * open.
	 */
	View contentView;
	/** 滑动刷新 */
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView = null;
	/**
	 * Set true by either search result and false when a popup row is chosen; it decides which
	 * request header pulls, footer pulls and onResume repeat.
	 */
	private boolean isSearch = false;
	/** 列表适配器 */
	private ProjectRecordAdapter mProjectRecordAdapter = null;
	/** 内容 */
	private ArrayList<ProjectChance> mContents = null;
	private ImageView mImageViewArrow;

	/** 获取数据 */
	private String map;
	/**
	 * Page number of the last reply, parsed from its currentpage field. onResume, header pulls,
	 * popup choices and the public search reset it to 1, and footer pulls ask for the page after
	 * it: after a reply for page 2 of 5, the next footer pull requests page 3.
	 */
	private int currentpage = 1;

	private EditText choose;
	private Button btnSearch;
	private ImageView newsearch;
	private RelativeLayout newsearchlayout;
	/**
	 * Search text returned by either search screen; it is sent URL-encoded as the data parameter
	 * of the search request.
	 */
	private String searchresult;
	/** 获取列表 */
	public static final int GET_PROJECTRECORD_LIST = 1001;
	/** 获取列表成功 */
	public static final int GET_PROJECTRECORD_LIST_SUCCESS = 100101;
	/** 获取列表失败 */
	public static final int GET_PROJECTRECORD_LIST_FAILED = 100102;
	/** 网络连接失败 */
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	/**
	 * Outcome code used when the post throws SocketTimeoutException; the handler answers it with
	 * the timeout toast.
	 */
	public static final int HTTP_TIMEOUT = 100104;
	/**
	 * Holds only the most recently shown dialog; closeProgressDialog dismisses that one and clears
	 * the field.
	 */
	private GarratiaProgressDialog pbDialog;
	/** 公共搜索页的请求码 */
	private static final int REQUESTCODE1 = 604;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.layout_list, container, false);
		// initView must run first because initData dereferences every view it assigns. Together
		// with onResume, which also loads page 1, a newly created view sends two list requests.
		initView(v);
		initData();
		return v;
	}

	/**
	 * 控件初始化
	 */
	public void initView(View v) {
		newsearchlayout = (RelativeLayout) v.findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) v.findViewById(R.id.newsearch);
		choose = (EditText) v.findViewById(R.id.choose);
		goBack = (ImageView) v.findViewById(R.id.leftImage);
		topTouchLayout = (RelativeLayout) v.findViewById(R.id.topTouchLayout);
		rightImage2 = (GifView) v.findViewById(R.id.rightImage2);
		rightImage2_imageview = (ImageView) v
				.findViewById(R.id.rightImage2_imageview);
		topTextView = (TextView) v.findViewById(R.id.toptext);

		addClientele = (ImageView) v.findViewById(R.id.rightImage1);
		searchbtn = (ImageView) v.findViewById(R.id.rightImage);
		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.main_pull_refresh_view);
		// The fragment registers itself for both pulls, so they arrive in onHeaderRefresh and
		// onFooterRefresh.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		mListView = (ListView) v.findViewById(R.id.listView);

		// 实例化popwindow
		contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindows_threeline_totwo, null);
		View vv = LayoutInflater.from(getActivity()).inflate(
				R.layout.attendance_layout_list, null);
		// The window is built around vv with a fixed 230 by 300 pixel size, then its content is
		// replaced by contentView, so vv only serves the constructor.
		popupWindow = new PopupWindow(vv, 230, 300);
		popupWindow.setContentView(contentView);
		mImageViewArrow = (ImageView) v.findViewById(R.id.ibu_down_arrow);
		
		// llSearch is declared at the end of the class; field order does not matter in Java.
		llSearch = (LinearLayout) v.findViewById(R.id.ll_public_search);
		btnSearch = (Button) v.findViewById(R.id.btn_top_public_search);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		llSearch.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		mImageViewArrow.setVisibility(View.VISIBLE);
		rightImage2.setVisibility(View.INVISIBLE);
		newsearchlayout.setVisibility(View.GONE);
		choose.setHint(R.string.hintusernameandpro);
		// The typed text in choose becomes the q field through getData, so this button reloads the
		// plain list filtered by that text.
		newsearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// 直接搜素隐藏键盘
				showProgressDialog(
						getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				// Requests currentpage as it stands rather than page 1; with refresh set, the list
				// is replaced by that single page.
				getPersonClientele(currentpage, true);
			}
		});
		topTextView.setText(R.string.toptext_preject_record_myself);
		
		topTextView.setOnClickListener(this);
		rightImage2.setGifImage(R.drawable.topjt);
		rightImage2.setOnClickListener(this);
		topTouchLayout.setOnClickListener(this);
		// 打开侧滑菜单
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The side menu toggle exists only on IBUMainActivity; in any other host this icon
				// does nothing.
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}
			}
		});
		// 新增
		addClientele.setBackgroundResource(R.xml.add_selector);
		addClientele.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ProjectRecordAddActivity.class);
				// Request code 102 is matched in onActivityResult, which reloads the list after a
				// successful add.
				startActivityForResult(intent, 102);
			}
		});

		searchbtn.setBackgroundResource(R.xml.search_selector);
		searchbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ProjectRecordSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("categry", categry);
				intent.putExtras(bundle);
				// Request code 101 returns the query under the searchresult extra.
				startActivityForResult(intent, 101);
			}
		});

		// Must exist before the first load because the handler appends the loaded rows to it. The adapter wraps
		// this same list, so later notifyDataSetChanged calls show the new rows.
		mContents = new ArrayList<ProjectChance>();
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// Reset before the request because the static value may still be 2 from an earlier
		// instance; the parameter string reads it synchronously inside the call.
		categry = 1;
		// The reply reaches the handler through the main looper only after initData returns, so
		// the adapter created below already exists when rows arrive.
		getPersonClientele(currentpage, true);
		mProjectRecordAdapter = new ProjectRecordAdapter(this.getActivity(),
				mContents);
		mListView.setAdapter(mProjectRecordAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (categry == 2 || categry == 1 || categry == 3) {
					// Only the string "false" blocks the detail screen; a null isinfo, as on rows
					// from the own list or from a search, opens it.
					if ("false".equals(mContents.get(position).getIsinfo())) {
						Toast.makeText(
								ProjectRecordMainFragment.this.getActivity(),
								"无权限查看", Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(getActivity(),
								ProjectRecordDetailActivity.class);

						Bundle bundle = new Bundle();
						bundle.putInt("flag", categry);
						bundle.putString("id", mContents.get(position).getId());
						intent.putExtras(bundle);
						// Request code 100 reloads the list when the detail screen reports
						// success.
						startActivityForResult(intent, 100);
					}

				}
			}
		});
		mListView.setDivider(getResources().getDrawable(R.drawable.line_list));
		//搜索
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ProjectRecordMainFragment.this.getActivity(),
						IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 7);
				intent.putExtras(bundle);
				// The result comes back under REQUESTCODE1 with the query in the searchContent
				// extra.
				startActivityForResult(intent, REQUESTCODE1);
			}
		});
		
	}

	/**
	 * @category 判断是否有总经理以及销售总监的角色
	 * @return 总经理和销售总监的时候，返回true，否则返回false
	 */
	public static boolean hasDetailAccess() {

		// Walks the role names held by BaseApplication and stops at the first that equals either
		// of the two role strings; an empty list yields false.
		boolean hasAccess = false;
		List<String> rolenames = BaseApplication.getInstance().getRolenames();
		for (int i = 0; i < rolenames.size(); i++) {
			if ("总经理".equals(rolenames.get(i))
					|| "销售总监".equals(rolenames.get(i))) {
				hasAccess = true;
				break;
			}
		}
		return hasAccess;
	}

	/** 顶部 title */
	private TextView topTextView = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results are handled; a cancelled screen leaves the list as it is.
		if (resultCode == this.getActivity().RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 102:
				if (bundle != null) {
					String flag = bundle.getString("flag");
					// Only the flag extra "success" reloads; any other value or a missing extra
					// changes nothing.
					if ("success".equals(flag)) {
						showProgressDialog(
								getResources().getText(R.string.string_tip)
										.toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());
						mContents.clear();
						// Reloads from currentpage, the last page the server reported, which is 1
						// unless the footer loaded later pages since the last resume.
						getPersonClientele(currentpage, true);
					}
				}
				break;
			// Same reload as for the add screen, triggered by the detail screen.
			case 100:
				if (bundle != null) {
					String flag = bundle.getString("flag");
					if ("success".equals(flag)) {
						showProgressDialog(
								getResources().getText(R.string.string_tip)
										.toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());
						mContents.clear();
						getPersonClientele(currentpage, true);
					}
				}
				break;
			case 101:
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					// Empty search text does nothing, so the previous list and mode stay in place.
					// Unlike the public search, this branch keeps currentpage as it is.
					if (searchresult.length() > 0) {
						isSearch = true;
						mContents.clear();
						showProgressDialog(
								getResources().getText(R.string.string_tip)
										.toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());

						// Shows the footer again, because the handler hides it once the list holds
						// fewer than 10 rows.
						mPullToRefreshView.isFootViewShow(true);
						getPersonClienteleSearch(currentpage, categry, true);
					}
				}
				break;
				
			// Resets paging for the public search and, like request 101, sets isSearch, so later
			// pulls and onResume repeat the search.
			case REQUESTCODE1:
				if (bundle != null) {
					searchresult = bundle.getString("searchContent");
					currentpage = 1;
					// totalpage 1 makes footer pulls report no more until the reply sets the real
					// count.
					totalpage = 1;
					if (searchresult.length() > 0) {
						isSearch = true;
						showProgressDialog(
								getResources().getText(R.string.string_tip)
										.toString(),
								getResources().getText(R.string.waiting_tip)
										.toString());
						getPersonClienteleSearch(currentpage, categry, true);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a one-field JSON object; JSONObject.quote adds the quotes and escapes, so the text
	 * ab"c becomes {"q":"ab\"c"}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}

	/** 获取数据 */
	private void getPersonClientele(final int currentpages,
			final boolean refresh) {
		// The parameters go out as flag, data, username and currentpage. For categry 1 and page 2
		// the string is flag=1&data=<encoded JSON>&username=<name>&currentpage=2; the username is
		// not encoded, and a null one is appended as the text null.
		map = "";
		map = "flag=" + categry;
		map = map + "&data=" + NetUtil.encode(getData());
		map = map + "&username=" + Config.USERNAME;
		map = map + "&currentpage=" + String.valueOf(currentpages);
		final String params = map;
		// The worker thread sends the copy params taken here and writes totalpage, currentpage
		// and strisinfo directly; rows and outcomes reach the screen only through myHandler.
		new Thread(new Runnable() {

			public void run() {
				String code = "";
				// One Message per request: arg1 equal to 1 means clear the list first, obj carries
				// the parsed rows, and what carries the outcome.
				Message message = new Message();
				ArrayList<ProjectChance> rows = new ArrayList<ProjectChance>();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_PROJECTRECORD_LIST_URL, params,
							GET_PROJECTRECORD_LIST);
					// An empty reply counts as a failure without any parsing.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// If parsing fails, code stays empty and the chain below falls to the
							// failed branch, which never touches the null jo.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// With refresh set, any non-empty reply marks the list to be emptied, before
						// the code is checked, so a refresh answered with an error code leaves
						// mContents empty.
						if (refresh) {
							message.arg1 = 1;
						}
						if ("100".equals(code)) {
							// For a reply with totalpage "5" and currentpage "2", the footer can
							// still load three more pages.
							totalpage = Integer
									.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							if (refresh) {
								message.arg1 = 1;
							}
							// Rows go into a local list, not into mContents, so the list the
							// adapter reads is changed only on the main thread.
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ProjectChance content = new ProjectChance();
								content.setId(joo.getString("id"));
								content.setClienteleName(joo
										.getString("clientele"));
								content.setTitle(joo.getString("name"));
								content.setDate(joo.getString("expiredate"));
								content.setState(joo
										.getString("applicationState"));
								// Any missing key or non-numeric page field throws out of this
								// block into the generic catch, so the whole page is reported as
								// failed and no rows are sent.
								if (categry == 2) {
									content.setIsinfo(joo.getString("isinfo"));
									strisinfo = joo.getString("isinfo");
								}
								rows.add(content);
							}

							// obj is set only on success, so for every other outcome the handler
							// adds nothing.
							message.obj = rows;
							message.what = GET_PROJECTRECORD_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							// 输入参数错误
							message.what = -3;
						} else if ("106".equals(code)) {
							// 没有或信息
							message.what = -2;
						} else if ("202".equals(code)) {
							// sessioon过期
							message.what = -1;
						} else if ("505".equals(code)) {
							// token过期
							message.what = 505;
						} else {
							message.what = GET_PROJECTRECORD_LIST_FAILED;
						}
					} else {
						message.what = GET_PROJECTRECORD_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_PROJECTRECORD_LIST_FAILED;
				}
				// Every path through the try ends here, so each request posts exactly one message.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/** 获取数据 */
	private void getPersonClienteleSearch(final int currentpages, final int flag,
			final boolean refresh) {
		map = "";
		map = "username=" + Config.USERNAME;
		map = map + "&currentpage=" + String.valueOf(currentpages);
		map = map + "&flag=" + flag;
		// The search text is sent as it is, not wrapped in a q object as in getData, and it goes
		// to a different URL.
		map = map + "&data=" + NetUtil.encode(searchresult);
		final String params = map;
		new Thread(new Runnable() {

			public void run() {
				String code = "";
				Message message = new Message();
				ArrayList<ProjectChance> rows = new ArrayList<ProjectChance>();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_SEARCH_PROJECTRECORD_URL, params,
							GET_PROJECTRECORD_LIST);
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
							// Unlike the plain list request, the list is marked for clearing only
							// once the code is "100", so a failed search keeps the rows already shown.
							if (refresh) {
								message.arg1 = 1;
							}

							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);

								ProjectChance content = new ProjectChance();
								// Flags 1, 2 and 3 fill the same five fields; any other flag still
								// adds a row with no fields set. isinfo is never filled here.
								switch (flag) {
								case 1:
									// 我的供应
									content.setId(joo.getString("id"));
									content.setClienteleName(joo
											.getString("clientele"));
									content.setTitle(joo.getString("name"));
									content.setDate(joo
											.getString("expiredate"));
									content.setState(joo
											.getString("applicationState"));
									break;
								case 2:
									// 公司供应
									content.setId(joo.getString("id"));
									content.setClienteleName(joo
											.getString("clientele"));
									content.setTitle(joo.getString("name"));
									content.setDate(joo
											.getString("expiredate"));
									content.setState(joo
											.getString("applicationState"));
									break;
								case 3:
									// 好友供应
									content.setId(joo.getString("id"));
									content.setClienteleName(joo
											.getString("clientele"));
									content.setTitle(joo.getString("name"));
									content.setDate(joo
											.getString("expiredate"));
									content.setState(joo
											.getString("applicationState"));
									break;

								default:
									break;
								}

								rows.add(content);
							}

							message.obj = rows;
							message.what = GET_PROJECTRECORD_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							// 输入参数错误
							message.what = -3;
						} else if ("106".equals(code)) {
							// 没有或信息
							message.what = -2;
						} else if ("202".equals(code)) {
							// sessioon过期
							message.what = -1;
						} else if ("505".equals(code)) {
							// token过期
							message.what = 505;
						} else {
							message.what = GET_PROJECTRECORD_LIST_FAILED;
						}
					} else {
						message.what = GET_PROJECTRECORD_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_PROJECTRECORD_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * A Handler built without a looper binds to the thread that constructs the fragment, which
	 * makes handleMessage the single place where replies touch the list and the views.
	 */
	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Replies arriving after the fragment has left its activity are dropped, since every
			// branch below needs getActivity.
			if (getActivity() == null) {
				return;
			}
			// Clears and notifies before any rows are added, so on a refresh the old rows
			// disappear even when the reply carries none.
			if (msg.arg1 == 1) {
				mContents.clear();
				reflushUI();
			}
			if (msg.obj != null) {
				mContents.addAll((ArrayList<ProjectChance>) msg.obj);
				// Checks the total list size, not the page size: a first page of 7 rows hides the
				// footer, one of 10 keeps it.
				if (mContents.size() < 10) {
					mPullToRefreshView.isFootViewShow(false);
				}
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils
						.getCurrentTime());
			}
			switch (msg.what) {
			case GET_PROJECTRECORD_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_PROJECTRECORD_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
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
			// An expired session sends the user to the login screen and finishes the host
			// activity.
			case -1:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent gologin = new Intent();
				gologin.setClass(getActivity(), LoginActivity.class);
				startActivity(gologin);
				getActivity().finish();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getActivity(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Parameter errors with no username count as a missing login; otherwise only a toast
			// is shown.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent1 = new Intent();
					intent1.setClass(getActivity(), LoginActivity.class);
					startActivity(intent1);
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * All four ids open the popup; initData registers the title text, the animated arrow and the
	 * title layout.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toptext:
			initPopWindow();
			break;
		case R.id.ibu_down_arrow:
			initPopWindow();
			break;
		case R.id.topTouchLayout:
			initPopWindow();
			break;
		case R.id.rightImage2:
			initPopWindow();
			break;

		default:
			break;
		}
	}

	public void onPause() {
		// A reply that arrives later calls closeProgressDialog again, which then finds the field
		// null and does nothing.
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * Creates a new dialog on each call; touches outside do not dismiss it, but the back key does,
	 * since it is made cancelable after show.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this.getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// Both checks let the several close calls on one path, and the call from onPause, run
		// without effect once the dialog is gone.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/** 刷新界面 */
	public synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		// Does nothing until initData has created the adapter.
		if (mProjectRecordAdapter != null) {
			mProjectRecordAdapter.notifyDataSetChanged();
			mListView.postInvalidate();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Page 1 with refresh set replaces the whole list, in search or plain mode.
		currentpage = 1;
		if (isSearch) {
			getPersonClienteleSearch(currentpage, categry, true);
		} else {
			getPersonClientele(currentpage, true);
		}

		// Completes at once rather than when the reply arrives, so the header indicator hides
		// while the request is still running.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and" + totalpage);
		// With currentpage 2 and totalpage 5, page 3 is requested with refresh off, so its rows
		// are appended and the reply moves currentpage to 3.
		if (currentpage < totalpage) {
			if (isSearch) {
				getPersonClienteleSearch(currentpage + 1, categry, false);
			} else {
				getPersonClientele(currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	private void initPopWindow() {
		rightImage2_imageview.setVisibility(View.INVISIBLE);
		rightImage2_imageview.setBackgroundResource(R.drawable.filter_up);
		rightImage2.setVisibility(View.GONE);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside and the back key can dismiss the
		// window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示的位置为: 在控件底部的左侧,并且有偏移量

		popupWindow.showAsDropDown(topTextView, 0, 10);

		firstTextView = (TextView) contentView
				.findViewById(R.id.first_top_text);
		midTextView = (TextView) contentView.findViewById(R.id.mid_top_text);
		endTextView = (TextView) contentView.findViewById(R.id.end_top_text);
		firstTextView.setText(getResources().getString(
				R.string.toptext_preject_record_myself));
		midTextView.setText(getResources().getString(
				R.string.toptext_preject_record_company));
		// 我的供应
		firstLayout = (RelativeLayout) contentView
				.findViewById(R.id.popwindows_firstitem);
		// Listeners are set again on each open, replacing those from earlier opens rather than
		// stacking.
		firstLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button is shown only for the own list.
				addClientele.setVisibility(View.VISIBLE);
				isSearch = false;
				rightImage2.setVisibility(View.INVISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.toptext_preject_record_myself);
				// categry and currentpage must be set before the call, because the parameter
				// string is built inside it.
				categry = 1;
				currentpage = 1;
				showProgressDialog(
						getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				getPersonClientele(currentpage, true);
			}
		});
		// 公司供应
		midLayout = (RelativeLayout) contentView
				.findViewById(R.id.popwindows_miditem);
		midLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button is hidden for the company list.
				addClientele.setVisibility(View.INVISIBLE);
				isSearch = false;
				rightImage2.setVisibility(View.INVISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.toptext_preject_record_company);
				categry = 2;
				currentpage = 1;
				showProgressDialog(
						getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				getPersonClientele(currentpage, true);
			}
		});

		// Runs on any dismissal, whether by a row click, an outside touch or the back key.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				rightImage2.setVisibility(View.INVISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a screen whose OK result has just
		// started its own reload in onActivityResult.
		currentpage = 1;
		if (isSearch) {
			getPersonClienteleSearch(currentpage, categry, true);
		} else {
			getPersonClientele(currentpage, true);
		}
	}

	/**
	 * Container of the public search button, made visible in initData.
	 */
	private LinearLayout llSearch;
}
