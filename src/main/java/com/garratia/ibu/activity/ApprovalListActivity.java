/*
 * Shows a paged list of approvals of one of four kinds, chosen by the "ident" extra, and opens the
 * matching detail activity when a row is tapped. getList and getSearchList build a form body and
 * post it on a new thread. They parse the reply's "items" array into Approval rows and hand them
 * to the main thread, which refills the shared approvals list that ApprovalAdapter displays. Each
 * request then posts a status to myHandler, which closes the progress dialog and either redraws,
 * shows a toast or sends the user to LoginActivity. Pull-down reloads page 1 and pull-up asks for
 * the next page, using the search path once isSearch is set.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ApprovalAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Approval;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalListActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Kind of list as 1 to 4 (cost, policy, projectchange, continue), set from ident in initData.
	 * getSearchList picks its URL from this value rather than from ident, and being static it is
	 * shared by every instance of the activity.
	 */
	static int flag = 1;
	static int categry = 1;
	/**
	 * Passed as the third argument of every NetUtil.HttpPost call in this class.
	 */
	public final static int GET_SHORTMESSAGE_LIST = 1001;
	/**
	 * Message.what values that the worker threads post to myHandler; the server codes 106, 101,
	 * 202 and 505 are posted as -2, -3, -1 and 505 instead.
	 */
	public final static int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public final static int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	// 网络连接失败
	public final static int NETWORK_CONNECTION_FAILS = 100103;
	public final static int HTTP_TIMEOUT = 100104;
	public final static int GET_SHORTMESSAGE_SEARCHLIST = 1002;
	public final static int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = 100201;
	public final static int GET_SHORTMESSAGE_SEARCHLIST_FAILED = 100202;
	private ImageView gohome;
	private ImageView searchright = null;
	private TextView topTextView = null;
	private PullToRefreshView mPullToRefreshView;
	private ListView listView = null;
	private ApprovalAdapter approvalAdapter;
	private ArrayList<Approval> approvals;
	private RelativeLayout newsearchlayout;
	private EditText choose;
	private ImageView newsearch;
	/**
	 * Set once a search returns non-empty text; from then on pull-down and pull-up repeat the
	 * search through getSearchList instead of calling getList.
	 */
	private boolean isSearch = false;

	private String searchresult = "";
	/**
	 * Last request body built by getList or getSearchList, rebuilt from an empty string on each
	 * call.
	 */
	private String map;
	/**
	 * The dialog currently shown, or null after closeProgressDialog dismissed it.
	 */
	private GarratiaProgressDialog pbDialog;

	/**
	 * Menu names read from the saved menu JSON by getMenu; every name present maps to true.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();

	/**
	 * Starts at 1 and is overwritten on the request thread with the server's "currentpage" after
	 * each successful reply; totalpage comes from the same reply and bounds onFooterRefresh.
	 */
	private int currentpage = 1;
	private int totalpage;
	/**
	 * One of "cost", "policy", "projectchange" or "continue"; it picks the title, the list URL in
	 * getList, the detail activity and which item fields are parsed.
	 */
	private String ident = null;

	private LinearLayout llSearch;
	private Button btnSearch;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout, views and listeners are set up only when a user name is stored in Config.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}

	public void initView() {
		gohome = (ImageView) this.findViewById(R.id.leftImage);
		searchright = (ImageView) this.findViewById(R.id.rightImage);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		topTextView = (TextView) this.findViewById(R.id.toptext);
		listView = (ListView) findViewById(R.id.listView);
		newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
		newsearch = (ImageView) findViewById(R.id.newsearch);
		choose = (EditText) findViewById(R.id.choose);
		llSearch = (LinearLayout) findViewById(R.id.ll_public_search);
		btnSearch = (Button) findViewById(R.id.btn_top_public_search);
	}

	public void initData() {
		gohome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		searchright.setBackgroundResource(R.xml.select);
		
		// Request code 101: the search screen's "searchresult" extra comes back in
		// onActivityResult and starts a search.
		searchright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ApprovalListActivity.this,
						PolicyRequestSearchActivity.class);
				startActivityForResult(intent, 101);
			}

		});

		// Without an "ident" extra, ident stays null and the static flag keeps its previous value,
		// so no title is set and getList posts nothing and reports failure.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ident = bundle.getString("ident");
		}
		if (ident != null && !"".equals(ident)) {
			if ("cost".equals(ident)) {
				flag = 1;
				topTextView
						.setText(R.string.approvalList_activity_approvaltextone);
			} else if ("policy".equals(ident)) {
				flag = 2;
				topTextView
						.setText(R.string.approvalList_activity_approvaltexttwo);
			} else if ("projectchange".equals(ident)) {
				flag = 3;
				topTextView
						.setText(R.string.approvalList_activity_approvaltextthree);
			} else if ("continue".equals(ident)) {
				flag = 4;
				topTextView
						.setText(R.string.approvalList_activity_approvaltextfour);
			}
		}
		categry = 1;
		// This dialog stays up until myHandler receives the status of the first request.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());

		approvals = new ArrayList<Approval>();
		// The adapter is created below, after this thread starts; the thread touches the adapter
		// only through runOnUiThread, and because initData itself runs on the main thread, those
		// blocks run after it returns.
		this.getList(currentpage, true);
		choose.setHint("请输入商品名称");
		newsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before reloading page 1; getList reads this box's text
				// through getData as the "q" filter.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				showProgressDialog(
						getResources().getText(R.string.string_tip).toString(),
						getResources().getText(R.string.waiting_tip)
								.toString());
				currentpage = 1;
				getList(currentpage, true);
			}
		});

		// The adapter holds the same approvals instance that later loads clear and refill, so it
		// keeps seeing the current rows.
		approvalAdapter = new ApprovalAdapter(ApprovalListActivity.this,
				R.layout.layout_list_itemprojectrequest, approvals);
		listView.setAdapter(approvalAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position in approvals; only the projectchange detail also
				// gets the row's state. Request code 100 brings the detail's "flag" extra back to
				// onActivityResult, which reloads page 1.
				if (ident != null && !"".equals(ident)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id", approvals.get(arg2).getId());
					bundle.putString("taskid", approvals.get(arg2).getTaskid());
					bundle.putString("activityname", approvals.get(arg2)
							.getActivityname());
					if ("cost".equals(ident)) {
						intent.setClass(ApprovalListActivity.this,
								CostApprovalDetailActivity.class);
					} else if ("policy".equals(ident)) {
						intent.setClass(ApprovalListActivity.this,
								PolicyApprovalDetailActivity.class);
					} else if ("projectchange".equals(ident)) {
						intent.setClass(ApprovalListActivity.this,
								ProjectChangeApprovalDetailActivity.class);
						bundle.putString("state", approvals.get(arg2)
								.getState());
					} else if ("continue".equals(ident)) {
						intent.setClass(ApprovalListActivity.this,
								ContinueApprovalDetailActivity.class);
					}
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				}
			}

		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		// 获取模块权限
		this.getMenu();
		
		// Opens the public search screen with a "type" extra chosen by ident, or with none if
		// ident matches no kind; its "searchContent" result returns under request code 600.
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApprovalListActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				if ("cost".equals(ident)) {
					bundle.putInt("type", 20);
				} else if ("policy".equals(ident)) {
					bundle.putInt("type", 21);
				} else if ("projectchange".equals(ident)) {
					bundle.putInt("type", 22);
				} else if ("continue".equals(ident)) {
					bundle.putInt("type", 23);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, 600);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a screen closed without a result, leaves the list as it
		// is.
		if (resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			switch (requestCode) {
								//全局搜索
			case 600://搜索页面的搜索件返回
				
				// totalpage is reset to 1, so pull-up shows no more pages until the search reply
				// sets the real count. The old rows stay until that reply arrives, since
				// getSearchList clears the list only on success.
				searchresult = bundle.getString("searchContent");
				currentpage = 1;
				totalpage = 1;
				if (searchresult.length() > 0) {
					isSearch = true;
					showProgressDialog(getResources().getText(R.string.string_tip)
							.toString(), getResources().getText(R.string.waiting_tip)
							.toString());
					getSearchList(currentpage, searchresult, true);
				}
				break;
			case 100:
				if (bundle != null) {
					// This local String shadows the static int flag. The detail screen's kind maps
					// back to ident, but isSearch and the static flag are left unchanged, so a
					// later pull-down repeats the last search if one was made.
					String flag = bundle.getString("flag");
					if ("cost".equals(flag)) {
						ident = "cost";
					} else if ("policy".equals(flag)) {
						ident = "policy";
					} else if ("projectchange".equals(flag)) {
						ident = "projectchange";
					} else if ("continue".equals(flag)) {
						ident = "continue";
					}
					currentpage = 1;
					showProgressDialog(getResources().getText(R.string.string_tip)
							.toString(), getResources().getText(R.string.waiting_tip)
							.toString());
					getList(currentpage, true);
				}
				break;

			case 101:
				if (bundle != null) {
					searchresult = "";
					// Unlike case 600, the rows are cleared and the footer shown again before the
					// request, so the list stays empty while the search runs.
					searchresult = bundle.getString("searchresult");
					if (searchresult.length() > 0) {
						isSearch = true;
						currentpage = 1;
						approvals.clear();
						approvalAdapter.notifyDataSetChanged();
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(getResources().getText(R.string.string_tip)
								.toString(), getResources().getText(R.string.waiting_tip).toString());
						this.getSearchList(currentpage, searchresult, true);
					}
				}
				break;
			}
		}

	}

	/**
	 * Wraps the trimmed search-box text as a one-field JSON object; JSONObject.quote adds the
	 * quotes and escapes, so the text ab"c gives {"q":"ab\"c"}.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Builds the form body, then posts to the list URL chosen by ident on a background thread. The
	 * thread sends its own copy of the map field. If ident matches none of the four values, no
	 * request is sent and failure is reported.
	 */
	public void getList(final int currentpages, final boolean refresh) {
		map = "";
		// The JSON goes through NetUtil.encode, while username and page number are appended as
		// they are.
		map += "data=" + NetUtil.encode(getData());
		// 添加参数
		map += "&username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		final String params = map;

		new Thread(new Runnable() {
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					if ("cost".equals(ident)) {
						res = NetUtil.HttpPost(Config.GET_COSTAPPROVAL_LIST_URL,
								params, GET_SHORTMESSAGE_LIST);
					} else if ("policy".equals(ident)) {
						res = NetUtil.HttpPost(Config.GET_POLICYRAPPROVAL_LIST_URL,
								params, GET_SHORTMESSAGE_LIST);
					} else if ("projectchange".equals(ident)) {
						res = NetUtil.HttpPost(Config.GET_CHANGEAPPROVAL_LIST_URL,
								params, GET_SHORTMESSAGE_LIST);
					} else if ("continue".equals(ident)) {
						res = NetUtil.HttpPost(Config.GET_CONTINUEAPPROVAL_LIST_URL,
								params, GET_SHORTMESSAGE_LIST);
					}

					// An empty res covers both an ident that matches no kind and an empty string
					// from NetUtil.HttpPost, and both end as GET_SHORTMESSAGE_LIST_FAILED.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// If parsing fails, code stays empty and the branches below fall
							// through to GET_SHORTMESSAGE_LIST_FAILED.
							code = jo.getString("code");
						} catch (JSONException e1) {
							System.out.println("" + e1.getMessage());
						}
						// The list is cleared as soon as any non-empty body arrives, even when the
						// code is not "100". getSearchList clears only on success, so a failed
						// search keeps the old rows. The list changes on the main thread, where the
						// adapter reads it.
						if (refresh) {
							runOnUiThread(new Runnable() {
								public void run() {
									approvals.removeAll(approvals);
									approvalAdapter.notifyDataSetChanged();
								}
							});
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// Both page counts arrive as strings, and a non-numeric value throws
							// into the outer catch as a plain failure. If an item below lacks a
							// field, failure is also reported, but the counts already set here
							// stay.
							totalpage = Integer.parseInt(jo
									.getString("totalpage"));
							currentpage = Integer.parseInt(jo
									.getString("currentpage"));
							// Rows are built into a local list on the worker thread, so approvals
							// is never changed off the main thread.
							final ArrayList<Approval> page = new ArrayList<Approval>();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Approval approval = new Approval();
								approval.setId(joo.getString("id"));
								approval.setTaskid(joo.getString("taskid"));
								approval.setState(joo.getString("state"));
								approval.setActivityname(joo.getString("activityname"));
								// continue items fill the same three Approval fields from
								// projectname, applyUser and todate, where the other kinds use
								// name, proposer and reqtime.
								if ("continue".equals(ident)) {
									approval.setName(joo.getString("projectname"));
									approval.setProposer(joo.getString("applyUser"));
									approval.setReqtime(joo.getString("todate"));
								} else {
									approval.setName(joo.getString("name"));
									approval.setProposer(joo.getString("proposer"));
									approval.setReqtime(joo.getString("reqtime"));
								}
								page.add(approval);
							}
							runOnUiThread(new Runnable() {
								public void run() {
									if (refresh) {
										approvals.removeAll(approvals);
									}
									approvals.addAll(page);
									approvalAdapter.notifyDataSetChanged();
									// The footer is hidden when fewer than 10 rows are held in
									// total; a first page of 7 rows hides it, while 10 rows leave
									// it as it was.
									if (approvals.size() < 10) {
										mPullToRefreshView.isFootViewShow(false);
									}
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
						}else if ("106".equals(code)) {
							// Code 106 becomes -2, which myHandler treats like success by closing
							// the dialog and redrawing.
							message.what = -2;
						}else if ("101".equals(code)) {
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

				} 
				catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				}
				catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				}
				 catch (Exception e) {
					 System.out.println(""+e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Sent on every path, including the exception paths, so myHandler closes the
				// progress dialog for each outcome.
				ApprovalListActivity.this.myHandler.sendMessage(message);
			}
		}).start();
	}

	// 次级访问
	public void getSearchList(final int currentpages, final String key, final boolean refresh) {

		// Same flow as getList, except that key itself is sent as data instead of the getData
		// JSON, the URL is chosen by the static flag, and rows are cleared only when the search
		// succeeds.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		map += "&data=" + NetUtil.encode(key);
		final String params = map;
		new Thread(new Runnable() {
			String res = "";
			public void run() {
					String code = "";
					Message message = new Message();
					try {
						if (flag == 1) {
							res = NetUtil.HttpPost(
									Config.GET_COSTAPPROVAL_SEARCH_URL, params, GET_SHORTMESSAGE_LIST);
						} else if (flag == 2) {
							res = NetUtil.HttpPost(
									Config.GET_POLICYRAPPROVAL_SEARCH_URL, params, GET_SHORTMESSAGE_LIST);

						} else if (flag == 3) {
							res = NetUtil.HttpPost(
									Config.GET_CHANGEAPPROVAL_SEARCH_URL, params, GET_SHORTMESSAGE_LIST);

						}else if (flag == 4) {
							res = NetUtil.HttpPost(
									Config.GET_CONTINUEAPPROVAL_SEARCH_URL, params, GET_SHORTMESSAGE_LIST);

						}
						if (!"".equals(res)) {
							JSONObject jo = null;
							try {
								jo = JsonUtils.getObject(res);
								code = jo.getString("code");
							} catch (JSONException e1) {
								System.out.println(""+e1.getMessage());
							}
							// Row parsing matches getList, including the ident check for continue
							// items.
							if ("100".equals(code)) {
								message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
								totalpage = Integer.parseInt(jo
										.getString("totalpage"));
								currentpage = Integer.parseInt(jo
										.getString("currentpage"));
								final ArrayList<Approval> page = new ArrayList<Approval>();
								JSONArray ja = jo.getJSONArray("items");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									Approval approval = new Approval();
									approval.setId(joo.getString("id"));
									approval.setTaskid(joo.getString("taskid"));
									approval.setState(joo.getString("state"));
									approval.setActivityname(joo.getString("activityname"));
									if ("continue".equals(ident)) {
										approval.setName(joo.getString("projectname"));
										approval.setProposer(joo.getString("applyUser"));
										approval.setReqtime(joo.getString("todate"));
									} else {
										approval.setName(joo.getString("name"));
										approval.setProposer(joo.getString("proposer"));
										approval.setReqtime(joo.getString("reqtime"));
									}
									page.add(approval);
								}
								// The page goes into the list on the main thread, where the adapter reads it.
								runOnUiThread(new Runnable() {
									public void run() {
										if (refresh) {
											approvals.clear();
										}
										approvals.addAll(page);
										approvalAdapter.notifyDataSetChanged();
										if (approvals.size() < 10) {
											mPullToRefreshView.isFootViewShow(false);
										}
										mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
									}
								});
							}else if ("106".equals(code)) {
								message.what = -2;
							}else if ("101".equals(code)) {
								message.what = -3;
							} else if ("505".equals(code)) {
								message.what = 505;
							} else if ("202".equals(code)) {
								message.what = -1;
							}else {
								message.what = GET_SHORTMESSAGE_LIST_FAILED;
							}
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}

					} 
					catch (SocketTimeoutException e) {
						System.out.println(""+e.getMessage());
						message.what = HTTP_TIMEOUT;
					}
					catch (ConnectException e) {
						message.what = NETWORK_CONNECTION_FAILS;
					}
					catch (Exception e) {
						 System.out.println(""+e.getMessage());
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
					ApprovalListActivity.this.myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs on the
	 * main thread's looper and can touch the views and the dialog.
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
				Toast.makeText(getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;

			// -1 (server code 202) and 505 both show a toast, open LoginActivity and finish this
			// screen.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(ApprovalListActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT)
						.show();
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;

			case -2:
				closeProgressDialog();
				reflushUI();
				break;
				// -3 (server code 101) only shows a toast while a user name is stored; with none,
				// it opens LoginActivity and finishes.
				case -3:
				closeProgressDialog();
				if(Config.USERNAME!=null && !Config.USERNAME.equals("")){
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				else{
					closeProgressDialog();
					Intent intents = new Intent();
					intents.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intents);
					finish();
				}
				break;
			}
		}
	};

	// 刷新UI界面
	synchronized private void reflushUI() {
		// Makes the list visible and tells the adapter to redraw; the rows were already changed in
		// the runOnUiThread blocks, so this only refreshes the view, and postInvalidate is skipped
		// when the list is empty.
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		approvalAdapter.notifyDataSetChanged();
		if (approvals.size() > 0) {
			listView.postInvalidate();
		}
	}

	@Override
	public void onPause() {
		// Closing here keeps the dialog from staying up after the user leaves mid-request; a reply
		// arriving later finds pbDialog null and closes nothing.
		closeProgressDialog();
		super.onPause();
	}

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Back does not just pop this screen: it opens SalesApprovalActivity, finishes this one
        // and returns true so the default handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK)  
        {
        Intent intent = new Intent(this, SalesApprovalActivity.class);
		startActivity(intent);
		finish();
            return true;  
        }  
        else  
        {  
            return super.onKeyDown(keyCode, event);  
        }  
    }  
    
    
	protected void showProgressDialog(String title, String message) {
		// A new dialog is created on every call; touching outside does not close it, but the back
		// key can.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The field is cleared only when the dialog was showing, so a second call does nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page 1 with refresh true, on the same path, search or plain, as the last load.
		currentpage = 1;
		if(isSearch){
			getSearchList(currentpage, searchresult, true);
		}else{
			getList(currentpage,true);
		}
		// The header indicator closes right away, while the request still runs on its own thread.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page=========" + currentpage + "and" + totalpage);
		// With currentpage 2 and totalpage 3, page 3 is loaded with refresh false, so its rows are
		// appended; at 3 of 3 only a toast is shown. currentpage moves on only when the server's
		// reply sets it.
		if (currentpage < totalpage) {
			if(isSearch){
				getSearchList(currentpage + 1, searchresult, false);
			}else{
				getList(currentpage + 1,false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	public void getMenu() {
    	// Reads the menu JSON saved under "menu" in the "ibu_shared" preferences; an empty value
    	// leaves menuMap empty.
    	SharedPreferences shared = getSharedPreferences(
				"ibu_shared", Context.MODE_PRIVATE);
    	String menu = shared.getString("menu", "");
    	//解析菜单列表parentmenuList
    	if(menu != null && !"".equals(menu)){
    		JSONObject jo = JsonUtils.getObject(menu);
    		try {
				JSONArray ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = ja.getJSONObject(i);
					// isList "0" adds only the parent name, "1" adds it plus each child in
					// childmenuname, and any other value adds nothing.
					if("0".equals(joo.getString("isList"))){
						menuMap.put(joo.getString("menuname"), true);
					}
					else if("1".equals(joo.getString("isList"))){
						menuMap.put(joo.getString("menuname"), true);
						//解析3级菜单(childmenuname)
						try {
							// A bad child array is logged and skipped so the remaining parents
							// still load; a JSONException in the parent loop stops the whole scan
							// and keeps the entries added so far.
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
