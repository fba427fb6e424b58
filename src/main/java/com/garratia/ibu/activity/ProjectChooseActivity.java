/*
 * Shows a paged, pull-to-refresh list of projects fetched from the server and returns the tapped
 * project to the calling screen as an activity result. The caller's "flag" extra decides the query
 * parameters, the endpoint, which JSON fields are read and which extras go into the result.
 * getList builds a form query and posts it on a worker thread. Parsed rows are merged into the
 * shared projects list on the UI thread, and an outcome code is sent to myHandler, which closes
 * the progress dialog and shows toasts or opens the login screen. Header pulls, search results and
 * popup category picks reload page 1; footer pulls append the next page.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.belvolin.adapter.IBUProjectChooseAdapter;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.schedule.IBUScheduleActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Project;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener;
import com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectChooseActivity extends BaseActivity implements OnFooterRefreshListener, OnHeaderRefreshListener {
	/**
	 * Passed as the third argument of every NetUtil.HttpPost call below; it is never a handler
	 * code.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * These four values, along with -3, -2 and -1, are the message.what codes the worker thread
	 * sends to myHandler.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	private ImageView goBack = null;
	private TextView topTextView = null;
	private ListView listView;
	/**
	 * Stays 0 until a popup category is picked. For AddChangeRequest, 1, 2 or 3 is sent as the
	 * query's flag, and 0 is sent as 1.
	 */
	private int projectcategry = 0;

	private IBUProjectChooseAdapter projectChooseAdapter = null;
	/**
	 * The same list object is handed to the adapter, so rows are changed only on the UI thread,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<Project> projects;
	/**
	 * One-based page number. After a successful reply it is overwritten with the server's own
	 * currentpage.
	 */
	int currentpage = 1;
	/**
	 * Read from the launching intent and echoed back unchanged in the result bundle.
	 */
	int position;
	/**
	 * Set only by a successful reply. Until then it is 0, so a footer pull shows the last-page
	 * toast.
	 */
	int totalpage;
	private String req = "";
	private RelativeLayout firstLayout;
	private RelativeLayout midLayout;
	private RelativeLayout endLayout;
	private TextView firstTextView;
	private TextView midTextView;
	private TextView endTextView;
	/**
	 * Null when the extras carry no "flag" key. Every comparison below puts the literal first or
	 * checks for null before calling equals.
	 */
	private String flag = "";
	private GarratiaProgressDialog pbDialog;
	private EditText choose;
	private Button btnSearch;
	private ImageView newsearch;
	private PopupWindow popupWindow;

	private RelativeLayout newsearchlayout;

	private GifView rightImage2;
	private ImageView rightImage2_imageview;
	private String customerId = "";
	private LinearLayout chooseLinaloyout;
	/**
	 * Filled from the search screen's result and sent as "q" by getData and getData1.
	 */
	private String searchTxt = ""; // 搜索内容

	// 处理加载线程发回的结果
	public Handler myHandler = new Handler() {
		// Runs on the main thread. Every branch except the default closes the progress dialog
		// before acting on the code.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent for server code "101". When a user name is set, this only shows a parameter
			// error toast and stays on the screen; with a blank name it opens the login screen and
			// finishes.
			case -3: {
				closeProgressDialog();
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
					break;
				}
				closeProgressDialog();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			}
			// Sent for server code "106" (no data). When the request was a refresh, the worker has
			// already posted a clear of the list.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Sent for server code "202". Shows the session tip, then replaces this screen with
			// the login screen.
			case -1: {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ProjectChooseActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			case 505: {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent();
				intent3.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
				break;
			}
			// The page's rows were already posted by the worker, and that post comes before this
			// message on the main looper, so reflushUI sees them.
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
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a user name, no layout is set and no views are bound, so the activity stays
		// blank.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list_projectchoose);

			initView();
			initData();
		}
	}

	/**
	 * Must run after setContentView and before initData, which uses all of these views.
	 */
	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		topTextView = (TextView) findViewById(R.id.toptext);
		listView = (ListView) findViewById(R.id.listView);

		newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) findViewById(R.id.newsearch);
		choose = (EditText) findViewById(R.id.choose);

		rightImage2 = (GifView) findViewById(R.id.rightImage2);
		rightImage2_imageview = (ImageView) findViewById(R.id.rightImage2_imageview);

		chooseLinaloyout = (LinearLayout) findViewById(R.id.ll_public_search);
		btnSearch = (Button) findViewById(R.id.btn_top_public_search);
	}

	/**
	 * The list is created before the adapter so both share one instance. With no extras, no first
	 * request is sent, and the list stays empty until a pull.
	 */
	private void initData() {
		projects = new ArrayList<Project>();
		Bundle bundle = getIntent().getExtras();

		if (null != bundle) {

			choose.setHint(R.string.hintusernameandpro);
			// Hides the soft keyboard, then reloads page 1 using whatever searchTxt currently
			// holds.
			newsearch.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					currentpage = 1;
					getList(currentpage, true);
				}
			});

			flag = bundle.getString("flag");

			customerId = bundle.getString("customerId");// flag为AddWorkReport或AddWorkReportRequest的时候需要该参数

			Log.e("test", "=======customerId=======" + customerId + ",flag:" + flag);

			// Only this flag gets the category arrow and the clickable title, both of which open
			// the popup.
			if ("AddChangeRequest".equals(flag)) {
				getList(currentpage, true);
				rightImage2.setGifImage(R.drawable.topjt);
				topTextView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						initPopWindow();
					}
				});

				rightImage2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						initPopWindow();
					}
				});

			} else {
				getList(currentpage, true);
			}

		}
		// Defaults to 0 when the "position" extra is absent.
		try {
			position = getIntent().getIntExtra("position", 0);
		} catch (Exception e) {
		}

		// Runs after the branch above, so the title text is always this one until a popup category
		// replaces it.
		topTextView.setText("我的销售机会");

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		projectChooseAdapter = new IBUProjectChooseAdapter(this, projects);
		listView.setAdapter(projectChooseAdapter);

		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// With no flag, tapping a row does nothing, and the screen acts as a plain list.
				if (flag == null || "".equals(flag)) {
					return;
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The class set here only labels the intent that goes back through setResult; it
				// is not started. A flag not listed here, such as WorkReportDetailRequest, returns
				// an intent with no class.
				if ("AddCostRequest".equals(flag)) {
					intent.setClass(ProjectChooseActivity.this, AddCostRequestActivity.class);
				} else if ("AddChangeRequest".equals(flag)) {
					intent.setClass(ProjectChooseActivity.this, AddProjectChangeRequestActivity.class);
				} else if ("AddContinueRequest".equals(flag)) {
					intent.setClass(ProjectChooseActivity.this, AddContinueRequestActivity.class);
				} else if ("AddPolicyRequest".equals(flag)) {
					intent.setClass(ProjectChooseActivity.this, AddPolicyRequestActivity.class);
				} else if ("AddWorkReportRequest".equals(flag)) {
					intent.setClass(ProjectChooseActivity.this, AddWorkReportActivity.class);
				} else if ("AddWorkReport".equals(flag)) {
					intent.setClass(ProjectChooseActivity.this, AddWorkReportActivity.class);
				} else if ("AddSchReport".equals(flag)) {
					intent.setClass(ProjectChooseActivity.this, IBUScheduleActivity.class);
				}

				// The two request types that need the previous owner get owner name and id instead
				// of progress. Every flag gets projectid, projectname and protectionPeriodDate.
				if (!"AddChangeRequest".equals(flag) && !"AddContinueRequest".equals(flag)) {
					System.out.println("aaaaaaaaaa--------------");
					bundle.putString("projectid", projects.get(arg2).getProjectid());
					bundle.putString("projectname", projects.get(arg2).getProjectname());
					bundle.putString("projectProgress", projects.get(arg2).getProgress());
					bundle.putString("protectionPeriodDate", projects.get(arg2).getProtectionPeriodDate());
				} else {
					bundle.putString("projectid", projects.get(arg2).getProjectid());
					bundle.putString("projectname", projects.get(arg2).getProjectname());
					bundle.putString("protectionPeriodDate", projects.get(arg2).getProtectionPeriodDate());
					bundle.putString("orginOwnerName", projects.get(arg2).getOrginOwnerName());
					bundle.putString("orginOwnerId", projects.get(arg2).getOrginOwnerId());
				}
				bundle.putInt("position", position);
				intent.putExtras(bundle);

				setResult(RESULT_OK, intent);
				ProjectChooseActivity.this.finish();
			}

		});

		// 变为搜索页面
		chooseLinaloyout.setVisibility(View.VISIBLE);
		// Opens the search screen with type 12 under request code 100. Its answer arrives in
		// onActivityResult.
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ProjectChooseActivity.this, IBUSearchPublicActivity.class);

				Bundle buddle = new Bundle();
				buddle.putInt("type", 12);
				intent.putExtras(buddle);
				startActivityForResult(intent, 100);
			}
		});
	}

	/**
	 * 添加成本参数
	 * 
	 * @return
	 */
	public String getData() {
		// Escapes quotes and backslashes in searchTxt through JSONObject.quote. For example,
		// searchTxt ab"c gives {"q":"ab\"c"}, and an empty search gives {"q":""}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(searchTxt));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 工作报告参数
	 * 
	 * @return
	 */
	public String getData1() {
		// Used only for the work report flags. For example, customerId 42 and searchTxt ab give
		// {"customerId":"42","q":"ab"}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"customerId\":\"" + customerId + "\",");
		
		sb.append("\"q\":" + JSONObject.quote(searchTxt));
		sb.append("}");
		return sb.toString();
	}

	private void initPopWindow() {
		// Swaps the animated arrow for the "up" image while the popup is open. The dismiss
		// listener below swaps them back.
		rightImage2_imageview.setVisibility(View.VISIBLE);
		rightImage2_imageview.setBackgroundResource(R.drawable.filter_up);
		rightImage2.setVisibility(View.GONE);

		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		View contentView = layoutInflater.inflate(R.layout.popwindows_threeline, null);
		// The popup is 230 by 300 pixels.
		final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.client_layout_list), 230, 300);
		popupWindow.setContentView(contentView);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The background drawable lets outside touches close the popup; the popup is anchored 30
		// pixels left of and 10 below the title.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(topTextView, -30, 10);
		firstTextView = (TextView) contentView.findViewById(R.id.first_top_text);
		midTextView = (TextView) contentView.findViewById(R.id.mid_top_text);
		endTextView = (TextView) contentView.findViewById(R.id.end_top_text);

		firstTextView.setText(R.string.toptext_preject_record_myself);
		midTextView.setText(R.string.toptext_preject_record_company);
		endTextView.setText(R.string.toptext_preject_record_share);

		firstLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_firstitem);
		// The current rows are cleared as soon as the popup opens, before any category is picked;
		// the list is told at once.
		projects.clear();
		projectChooseAdapter.notifyDataSetChanged();
		// Each of the three items sets projectcategry to 1, 2 or 3, shows that category as the
		// title, and reloads from page 1.
		firstLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.toptext_preject_record_myself);
				projectcategry = 1;
				currentpage = 1;
				getList(currentpage, true);
			}
		});

		midLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_miditem);
		midLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.toptext_preject_record_company);
				projectcategry = 2;
				currentpage = 1;
				getList(currentpage, true);
			}
		});

		endLayout = (RelativeLayout) contentView.findViewById(R.id.popwindows_enditem);
		endLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rightImage2.setVisibility(View.VISIBLE);
				rightImage2_imageview.setVisibility(View.GONE);
				popupWindow.dismiss();
				topTextView.setText(R.string.toptext_preject_record_share);
				projectcategry = 3;
				currentpage = 1;
				getList(currentpage, true);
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

	public void getList(final int currentpages, final boolean refresh) {
		// A new dialog is shown on every call. Whichever branch myHandler takes, it closes the
		// dialog.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
				R.string.waiting_tip).toString());

		// The default query, with only username and currentpage, serves a missing flag and any
		// flag not listed below, such as AddSchReport.
		req = "";

		req += "username=" + Config.USERNAME;

		req += "&currentpage=" + currentpages;

		// Each request type is sent as a numeric flag: cost 2, policy 1, change is the category
		// (or 1), continue 3, and work reports 4. For example, AddCostRequest on page 2 gives
		// flag=2&data=<encoded {"q":""}>&username=…&currentpage=2.
		if ("AddCostRequest".equals(flag)) {
			req = "";
			req += "flag=" + 2 + "&data=" + NetUtil.encode(getData());
			req += "&username=" + Config.USERNAME;
			req += "&currentpage=" + currentpages;
		} else if ("AddPolicyRequest".equals(flag)) {
			req = "";
			req += "flag=" + 1 + "&data=" + NetUtil.encode(getData());
			req += "&username=" + Config.USERNAME;
			req += "&currentpage=" + currentpages;
		} else if ("AddChangeRequest".equals(flag)) {
			req = "";
			if (projectcategry != 0) {
				req += "flag=" + projectcategry;
			} else {
				req += "flag=" + 1;
			}
			req += "&data=" + NetUtil.encode(getData());
			req += "&username=" + Config.USERNAME;
			req += "&currentpage=" + currentpages;
		} else if ("AddContinueRequest".equals(flag)) {
			req = "";
			req += "flag=" + 3 + "&data=" + NetUtil.encode(getData());
			req += "&username=" + Config.USERNAME;
			req += "&currentpage=" + currentpages;
		} else if ("AddWorkReport".equals(flag) || ("AddWorkReportRequest".equals(flag))) {
			req = "";
			req += "flag=4";// 该参数代表工作报告
			req += "&data=" + NetUtil.encode(getData1());
			req += "&username=" + Config.USERNAME;
			req += "&currentpage=" + currentpages;
		}

		Log.e("test", "req==============参数=====" + req);
		// The request runs on a worker thread; its rows go back through runOnUiThread and its outcome
		// through myHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String code = "";
				String res = "";

				Message message = new Message();

				try {

					// Only AddChangeRequest uses the change-request endpoint. Every other flag,
					// including none, posts to the project list URL.
					if (flag == null || "".equals(flag)) {// 获取所有项目名称
						res = NetUtil.HttpPost(Config.GET_PROJECT_LIST_URL, req, GET_SHORTMESSAGE_LIST);
					} else if (flag.equals("AddCostRequest") || flag.equals("AddPolicyRequest")
							|| flag.equals("AddContinueRequest")) {
						res = NetUtil.HttpPost(Config.GET_PROJECT_LIST_URL, req, GET_SHORTMESSAGE_LIST);
					} else if (flag.equals("AddChangeRequest")) {
						res = NetUtil.HttpPost(Config.CHANGEREQUEST_CHOOSEPROJECT_URL, req, GET_SHORTMESSAGE_LIST);
					} else {
						res = NetUtil.HttpPost(Config.GET_PROJECT_LIST_URL, req, GET_SHORTMESSAGE_LIST);
					}

					// An empty response body is reported as a failure without parsing.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							Log.e("resp project", res);
							jo = JsonUtils.getObject(res);

							// If parsing throws JSONException, code stays "", and the reply falls
							// to the generic failure branch.
							code = jo.getString("code");
						} catch (JSONException jex) {
							System.out.println("" + jex.getMessage());
						}

						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// Both numbers come back as strings. A non-numeric value throws into
							// the outer catch, which reports a failure and adds no rows.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));

							// The page is collected off-thread, and the shared list is touched
							// only inside runOnUiThread.
							final ArrayList<Project> page = new ArrayList<Project>();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Project project = new Project();

								// A missing key in any item throws JSONException, which drops the
								// whole page as a failure. The one exception is
								// protectionPeriodDate for AddChangeRequest, which is optional.
								if (flag == null || "".equals(flag) || flag.equals("AddCostRequest") || flag.equals("AddPolicyRequest")
										|| flag.equals("AddContinueRequest") || flag.equals("AddWorkReport")
										|| flag.equals("AddWorkReportRequest") || flag.equals("WorkReportDetailRequest")
										|| flag.equals("AddSchReport")) {
									project.setProjectid(joo.getString("id"));
									project.setProjectname(joo.getString("projectName"));
									project.setProgress(joo.getString("projectProcess"));
									project.setProtectionPeriodDate(joo.getString("protectionPeriodDate"));
									project.setOwner(joo.getString("ownername"));
									project.setAmount(joo.getString("projectamount"));
									project.setProgress(joo.getString("projectProcess"));
									project.setState(joo.getString("schedule"));
									project.setClient(joo.getString("clientele"));

								} else if (flag.equals("AddChangeRequest")) {
									// The change-request endpoint returns projectid as a number,
									// and it is stored as text.
									project.setProjectid("" + joo.getInt("projectid"));
									project.setProjectname(joo.getString("projectname"));

									project.setOrginOwnerName(joo.getString("orginOwnerName"));
									project.setOrginOwnerId(joo.getString("orginOwnerId"));

									try {
										project.setProtectionPeriodDate(joo.getString("protectionPeriodDate"));
									} catch (Exception e) {
									}

								}

								// The text test covers the whole response, so once any item has
								// projectProcess, every item in the page is read for it.
								if (res.indexOf("projectProcess") != -1) {
									project.setProgress(joo.getString("projectProcess"));
								}

								page.add(project);
							}

							// The page goes into projects on the main thread, where the adapter reads it.
							runOnUiThread(new Runnable() {
								public void run() {
									// A refresh replaces the list, and a footer load appends to
									// it. For example, a 7-row first page leaves 7 rows and hides
									// the footer, because the total is below 10.
									if (refresh) {
										projects.clear();
									}
									projects.addAll(page);
									projectChooseAdapter.notifyDataSetChanged();
									if (projects.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
						} else if ("101".equals(code)) {
							// "101", "106" and "202" map to the handler's -3, -2 and -1 branches.
							// Any other code becomes a generic failure.
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
							// "106" is the server's "no data": a refresh (a search, a category) that
							// finds nothing shows no rows, not the rows of the list before it.
							if (refresh) {
								runOnUiThread(new Runnable() {
									public void run() {
										projects.clear();
										projectChooseAdapter.notifyDataSetChanged();
									}
								});
							}
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException ste) {
					System.out.println("" + ste.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException cex) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception ex) {
					System.out.println("" + ex.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}

				// Exactly one message is sent per request, whatever the outcome, so the progress
				// dialog is always closed.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Makes the list visible every time, but notifies the adapter only when rows exist.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);

		if (projects.size() > 0) {
			projectChooseAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	}

	@Override
	public void onPause() {
		// Closes the dialog so it is not left over the screen while the activity is paused; a
		// request still running will report to myHandler later.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen without setting a result, and the key is then still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Cancelable, so the back key can dismiss the dialog while the request keeps running.
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		if (pbDialog != null) {
			// The reference is cleared only when the dialog was showing.
			if (pbDialog.isShowing()) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to page 1 and replaces the list. The pull animation ends at once instead of
		// waiting for the reply.
		currentpage = 1;
		req = "";
		getList(currentpage, true);
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// currentpage moves only when a reply arrives. For example, with currentpage 2 and
		// totalpage 3 this asks for page 3; at 3 of 3 it shows the last-page toast.
		if (currentpage < totalpage) {
			req = "";
			getList(currentpage + 1, false);
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK answer is expected to carry extras. Request code 100 comes from the search
		// button.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 100:
				// The new search text replaces the old one and the list restarts at page 1, so the
				// search also applies to later page loads.
				searchTxt = data.getExtras().getString("searchContent"); //搜索内容
				currentpage = 1;
				getList(currentpage, true);
				break;
			}
		}
	}
}
