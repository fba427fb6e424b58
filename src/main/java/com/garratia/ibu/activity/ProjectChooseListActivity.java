/*
 * Lists projects page by page and hands the one the user taps back to the calling screen through
 * setResult. getList builds a form request from the category, a JSON search value, the user name
 * and the page, posts it on a worker thread and parses the items into Project objects. It merges
 * them into the shared projects list on the main thread, then sends a status to myHandler, which
 * closes the progress dialog and shows an error or goes to login. Pulling down or changing tab or
 * search reloads page 1, and pulling up appends the next page. The "flag" extra decides which
 * project fields go into the result.
 */
package com.garratia.ibu.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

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
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 调整申请、继续申请、历史变更申请项目选择
 */
public class ProjectChooseListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Passed as the third argument of NetUtil.HttpPost with every list request.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/**
	 * These four codes, and the negative ones set in getList, are the message.what values
	 * myHandler switches on.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	private GarratiaProgressDialog pbDialog;
	private ImageView goBack = null;
	private LinearLayout chooseLinaloyout;
	private Button btnSearch;
	private RadioGroup rg;
	private RadioButton rbMy, rbGroup;
	private ImageButton ibtnAdd, ibtnSearch; // 搜索与添加按钮
	/**
	 * Stays 0 until a tab is checked; getList sends 0 as flag=1, so the first load matches the
	 * "自己" tab (1), while the "公司" tab sends 3.
	 */
	private int projectcategry = 0;
	private IBUProjectChooseAdapter projectChooseAdapter = null;
	private ListView listView;
	/**
	 * currentpage and totalpage are overwritten from the server's reply on the worker thread and
	 * are read by onFooterRefresh to decide whether another page exists.
	 */
	int currentpage = 1;
	int totalpage;
	/**
	 * Row index taken from the launching intent and sent back unchanged in the result.
	 */
	int position;
	/**
	 * Rebuilt from scratch by each getList call; the worker thread reads this field when it posts.
	 */
	private String req = "";
	private PullToRefreshView mPullToRefreshView;
	private ArrayList<Project> projects;
	/**
	 * Compared against fixed strings on item click to pick the result class and the extras; an
	 * empty or null flag makes taps do nothing.
	 */
	private String flag = "";// 申请类型
	private String customerId = "";
	private String searchTxt = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user name no layout is set and no views are looked up, so the screen
		// stays blank.
		if (Config.USERNAME != null) {
			// requestWindowFeature must run before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list_projectchoose_list);
			initView();
			initData();
		}
	}

	public void initView() {
		goBack = (ImageView) findViewById(R.id.tp_leftImage);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		chooseLinaloyout = (LinearLayout) this.findViewById(R.id.top_ll_public_search);
		btnSearch = (Button) this.findViewById(R.id.top_btn_top_public_search);
		rg = (RadioGroup) this.findViewById(R.id.tp_rg);
		rbMy = (RadioButton) this.findViewById(R.id.tp_rb_left);
		rbGroup = (RadioButton) this.findViewById(R.id.tp_rb_right);
		ibtnAdd = (ImageButton) this.findViewById(R.id.tp_rightImage_1);
		ibtnSearch = (ImageButton) this.findViewById(R.id.tp_rightImage);
	}

	private void initData() {

		chooseLinaloyout.setVisibility(View.VISIBLE);

		projects = new ArrayList<Project>();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Both outcomes of the check below start the first load of page 1 with refresh set.
			flag = bundle.getString("flag");
			customerId = bundle.getString("customerId");

			Log.e("test", "=======customerId=======" + customerId + ",flag:" + flag);
			if ("AddChangeRequest".equals(flag)) {
				// The worker posts its list update with runOnUiThread, which cannot run until this
				// method returns on the main thread, so the adapter set up further down already
				// exists when the rows arrive.
				getList(currentpage, true);
			} else {
				getList(currentpage, true);
			}
		}

		try {
			position = this.getIntent().getIntExtra("position", 0);
		} catch (Exception e) {

		}
		// 全局按钮设置
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter holds the same projects list that getList fills, so notifyDataSetChanged is
		// enough to show new rows.
		projectChooseAdapter = new IBUProjectChooseAdapter(this, projects);
		listView.setAdapter(projectChooseAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {

				// The chosen class is set on the result intent, not started. An unlisted flag
				// still returns RESULT_OK with the extras but no class.
				if (flag != null && !"".equals(flag)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					if ("AddCostRequest".equals(flag)) {
						intent.setClass(ProjectChooseListActivity.this, AddCostRequestActivity.class);
					} else if ("AddChangeRequest".equals(flag)) {
						intent.setClass(ProjectChooseListActivity.this, AddProjectChangeRequestActivity.class);
					} else if ("AddContinueRequest".equals(flag)) {
						intent.setClass(ProjectChooseListActivity.this, AddContinueRequestActivity.class);
					} else if ("AddPolicyRequest".equals(flag)) {
						intent.setClass(ProjectChooseListActivity.this, AddPolicyRequestActivity.class);
					} else if ("AddWorkReportRequest".equals(flag)) {
						intent.setClass(ProjectChooseListActivity.this, AddWorkReportActivity.class);
					} else if ("AddWorkReport".equals(flag)) {
						intent.setClass(ProjectChooseListActivity.this, AddWorkReportActivity.class);
					} else if ("AddSchReport".equals(flag)) {
						intent.setClass(ProjectChooseListActivity.this, IBUScheduleActivity.class);
					}
					// Change and continue requests also get the original owner's name and id;
					// every other flag gets the project's progress instead.
					if ("AddChangeRequest".equals(flag) || "AddContinueRequest".equals(flag)) {
						bundle.putString("projectid", projects.get(arg2).getProjectid());
						bundle.putString("projectname", projects.get(arg2).getProjectname());
						bundle.putString("protectionPeriodDate", projects.get(arg2).getProtectionPeriodDate());
						bundle.putString("orginOwnerName", projects.get(arg2).getOrginOwnerName());
						bundle.putString("orginOwnerId", projects.get(arg2).getOrginOwnerId());
					} else {
						System.out.println("aaaaaaaaaa--------------");
						bundle.putString("projectid", projects.get(arg2).getProjectid());
						bundle.putString("projectname", projects.get(arg2).getProjectname());
						bundle.putString("projectProgress", projects.get(arg2).getProgress());
						bundle.putString("protectionPeriodDate", projects.get(arg2).getProtectionPeriodDate());
					}
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProjectChooseListActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				// Type 29 and request code 100 pair with the case in onActivityResult that takes
				// the search text back.
				bundle.putInt("type", 29);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tab stores the category and reloads from page 1, replacing the rows.
				switch (checkedId) {
				case R.id.tp_rb_left:
					projectcategry = 1;
					getList(1, true);
					break;
				case R.id.tp_rb_right:
					projectcategry = 3;
					getList(1, true);
					break;

				}
			}
		});

		rbMy.setText("自己");
		rbGroup.setText("公司");
		ibtnAdd.setVisibility(View.GONE);
		ibtnSearch.setVisibility(View.GONE);

	}

	/**
	 * 获取查询关键字
	 * 
	 * @return
	 */
	public String getData() {
		// 拼接data参数
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// JSONObject.quote adds the quotes and escapes the text, so a search for abc gives
		// {"q":"abc"}.
		sb.append("\"q\":" + JSONObject.quote(this.searchTxt));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取按客户查询项目的参数
	 * 
	 * @return
	 */
	public String getData1() {
		// 拼接data参数
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Same shape as getData with the customer id added, e.g. {"customerId":"7","q":""}.
		sb.append("\"customerId\":" + JSONObject.quote(this.customerId) + ",");
		sb.append("\"q\":" + JSONObject.quote(this.searchTxt));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取可选项目列表
	 */
	public void getList(final int currentpages, final boolean refresh) {
		// A new dialog is opened for every load; each result path in myHandler closes it.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		req = "";
		// Category 1 or 3 is sent as set by the tabs, and 0 falls back to 1.
		if (projectcategry != 0) {
			req += "flag=" + projectcategry;
		} else {
			req += "flag=1";
		}
		// Example: flag=1&data={"q":""}&username=...&currentpage=1, with the data value URL-encoded.
		req += "&data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		new Thread(new Runnable() {
			public void run() {
				// 获取返回数据的code值
				String code = "";
				Message message = new Message();
				try {
					// 调用post方法,设置req为post的请求参数
					String res = NetUtil.HttpPost(Config.CHANGEREQUEST_CHOOSEPROJECT_URL, req, GET_SHORTMESSAGE_LIST);

					// An empty reply counts as a failure. If the reply cannot be parsed, code
					// stays empty and also ends in GET_SHORTMESSAGE_LIST_FAILED.
					if (!"".equals(res)) {
						// 创建json对象
						JSONObject jo = null;
						try {
							Log.e("resp project", res);
							jo = JsonUtils.getObject(res);// 将请求返回到的结果res封装成json的格式
							code = jo.getString("code");

						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							// 通知Handler刷新UI
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// The server's own page numbers replace the local ones, so a later
							// footer pull continues from what the server reported.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							final ArrayList<Project> page = new ArrayList<Project>();
							// 从json对象中拿到项目的数据值
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Project project = new Project();
								project.setProjectid(joo.getInt("projectid") + "");
								project.setProjectname(joo.getString("projectname"));
								project.setOwner(joo.getString("ownername"));
								project.setAmount(joo.getString("projectamount"));
								project.setClient(joo.getString("clientele"));
								project.setState(joo.getString("schedule"));
								if (joo.has("orginOwnerName"))
									project.setOrginOwnerName(joo.getString("orginOwnerName"));
								else
									project.setOrginOwnerName("");
								// orginOwnerId is required, unlike orginOwnerName. A missing key
								// throws into the outer catch and yields
								// GET_SHORTMESSAGE_LIST_FAILED, and the list stays as it was.
								project.setOrginOwnerId(joo.getString("orginOwnerId"));
								// A missing protection date is ignored and leaves the field unset
								// on that project.
								try {
									project.setProtectionPeriodDate(joo.getString("protectionPeriodDate"));

								} catch (Exception e) {
								}
								// 项目进度只在返回结果中包含projectProcess时设置
								if (res.indexOf("projectProcess") != -1) {
									// The check looks at the whole reply, not this item, so if any
									// item carries projectProcess, an item without it throws and
									// the whole page fails.
									project.setProgress(joo.getString("projectProcess"));
								}

								page.add(project);
							}
							// The page goes into projects on the main thread, where the adapter reads it.
							runOnUiThread(new Runnable() {
								public void run() {
									// Refresh clears before adding, and a footer load appends.
									// Example: 10 rows plus a page of 10 gives 20.
									if (refresh)
										projects.clear();
									projects.addAll(page);
									projectChooseAdapter.notifyDataSetChanged();
									// Counts all rows held, not just this page. With 7 rows the
									// footer is hidden, and nothing in this class shows it again.
									if (projects.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}

									// 存储刷新时间
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});

						} else if ("101".equals(code)) {
							// 获取数据参数有问题
							message.what = -3;
						} else if ("106".equals(code)) {
							// -2 is handled in myHandler the same way as a failure: the dialog
							// closes and the list is redrawn.
							message.what = -2;
							// "106" is the server's "no data": a refresh (a search, a tab) that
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
							// Server code 202 becomes -1, which myHandler treats as an expired
							// session.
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
				// Sent on every path, including success, so the progress dialog is always closed.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Created on the main thread, so handleMessage runs there even though getList's worker sends
	 * the messages.
	 */
	public Handler myHandler = new Handler() {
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
				Toast.makeText(ProjectChooseListActivity.this.getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();

				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(ProjectChooseListActivity.this.getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();

				break;

			case -1:
				// 用户session已过期
				closeProgressDialog();

				// Shows the expired-session notice, opens the login screen and closes this one.
				Toast.makeText(ProjectChooseListActivity.this.getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.setClass(ProjectChooseListActivity.this, LoginActivity.class);
				startActivity(it);
				finish();
				break;
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			case -3:
				closeProgressDialog();
				// A parameter error with no user name is treated as logged out and sends the user
				// to login; otherwise only a notice is shown.
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent itt = new Intent();
					itt.setClass(ProjectChooseListActivity.this.getApplicationContext(), LoginActivity.class);
					startActivity(itt);
					finish();
				} else {
					Toast.makeText(ProjectChooseListActivity.this.getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;

			// Login is restricted because the account signed in elsewhere, so the user is sent
			// back to login.
			case 505:
				closeProgressDialog();
				// 登录被限制(代表账号在其他地方登录了）
				Toast.makeText(ProjectChooseListActivity.this.getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				// 跳转到登录页面
				Intent intent = new Intent();
				intent.setClass(ProjectChooseListActivity.this.getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;

			}
		}
	};

	/**
	 * 刷新UI
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		// Makes the list visible even when empty, but only redraws when there is at least one row.
		listView.setVisibility(View.VISIBLE);
		if (projects.size() > 0) {
			projectChooseAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	}

	@Override
	public void onPause() {
		// Closes any open dialog before the activity leaves the foreground, so none stays on
		// screen.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with no result set, so the caller receives
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	/* 显示进度对话框 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Back can dismiss the dialog, but a touch outside cannot. The load keeps running either
		// way.
		pbDialog.setCancelable(true);
	}

	/* 关闭进度对话框 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			// Clearing the field lets a later close call see that there is nothing to dismiss.
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		currentpage = 1;
		req = "";
		getList(currentpage, true);
		// Ends the pull gesture at once; the progress dialog covers the time until the reply
		// arrives.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: with totalpage 3 and currentpage 1 this asks for page 2, and the reply sets
		// currentpage to 2. Before the first reply totalpage is 0, so a pull only shows the
		// last-page toast.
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
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {

			case 100:
				// The new search text replaces the old one, and the list restarts at page 1 in the
				// current category.
				searchTxt = data.getExtras().getString("searchContent");
				currentpage = 1;
				getList(currentpage, true);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}

	}
}
