/*
 * Shows one cost request awaiting approval and lets the user approve or reject it with a written
 * opinion. onCreate binds the widgets in initView, then initData wires the listeners, reads the
 * request id, task id and activity name from the launching intent and, when both ids are present,
 * calls getCostRequestById. Each network call runs on its own thread and reports back only through
 * a Message code sent to myHandler, which runs on the main thread and either fills the screen
 * through reflushUI, shows a toast, or sends the user to the login screen. The agree and disagree
 * buttons set flag and call approvalRequest, which posts the JSON built by getData. On success the
 * activity returns RESULT_OK to its caller and finishes.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CostApprovalDetailActivity extends BaseActivity {

	/**
	 * Passed as the last argument of NetUtil.HttpPost: GET_KNOWLEDGE_LIST by the detail fetch and
	 * SET_KNOWLEDGE_LIST by the submit.
	 */
	public static final int GET_KNOWLEDGE_LIST = 1001;
	public static final int SET_KNOWLEDGE_LIST = 1002;

	/**
	 * Message.what codes handled by myHandler, which also receives -1, -2, -3 and 505, mapped from
	 * the server codes 202, 106, 101 and 505.
	 */
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	/**
	 * Only approvalRequest sends this code; a timeout during the detail fetch is reported as
	 * GET_KNOWLEDGE_FAILED instead.
	 */
	public static final int HTTP_TIMEOUT = 100104;

	public static final int SET_KNOWLEDGE_SUCCESS = 100301;
	public static final int SET_KNOWLEDGE_FAILED = 100302;

	private TextView proname;
	private TextView reqmoney;
	private TextView purpose;
	private TextView proposer;
	private TextView category = null;
	private ImageView goBack;
	private ImageView selected = null;
	private RelativeLayout request;
	private RelativeLayout approval = null;
	private EditText opinion = null;
	private MyEditText circularize = null;
	private Button agree;
	private Button disagree = null;
	private MyListView listView = null;

	private TextView topTextView;

	private LinearLayout titleLayout;
	private View requestLayout;
	private LinearLayout approvalLayout = null;
	private Spinner nextHandle = null;
	private RelativeLayout handlelayout = null;

	private String requestId = "";
	private String taskid = "";
	private String activityname = "";
	/**
	 * The button handlers set this before validating the input, and getData sends it as
	 * approveFlag.
	 */
	private int flag = 3;// 3:审批通过,4:审批不通过
	private String proposerid = "";
	private String billcode = "";
	private String money = "";
	/**
	 * Parallel lists in which index i of each describes the same person. They go to
	 * PartnersChooseActivity, are replaced by its result, and getData reads ids and names at the
	 * same index.
	 */
	private ArrayList<String> participantIds = new ArrayList<String>();
	private ArrayList<String> participantNames = new ArrayList<String>();
	private ArrayList<String> participantPhones = new ArrayList<String>();
	/**
	 * Rebuilt by reflushUI with a prompt in slot 0, so a spinner position indexes nextHandleIds
	 * directly.
	 */
	private String[] nextHandles = null;
	private String[] nextHandleIds = null;
	/**
	 * Stays empty until the spinner selects an entry other than the prompt; agree refuses to
	 * submit while hasNextHandle is true and this is empty.
	 */
	private String nextHandleId = "";
	/**
	 * Set on the fetch thread, and true only when the nextHandles array parsed fully and
	 * activityname matched the fixed name checked there.
	 */
	private boolean hasNextHandle = false;
	/**
	 * Filled on the fetch thread in step with nextHandlesIdList, so both lists have the same
	 * length.
	 */
	private List<String> nextHandlesList = new ArrayList<String>();
	private List<String> nextHandlesIdList = new ArrayList<String>();

	/**
	 * The form body is built here on the main thread and read by the worker thread; each request
	 * overwrites it before its thread starts.
	 */
	private String map;

	/**
	 * listItem backs the adapter, so rows appear only after the handler adds them and calls
	 * notifyDataSetChanged.
	 */
	SimpleAdapter listItemAdapter;
	ArrayList<HashMap<String, String>> listItem;

	/**
	 * Written by the fetch thread and read by reflushUI once the success message arrives.
	 */
	private HashMap<String, String> requestInfo;

	private GarratiaProgressDialog pbDialog;

	/**
	 * When Config.USERNAME is null, no layout is set and no views are bound, so no listener is
	 * wired and no fetch starts. requestWindowFeature must come before setContentView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.costapprovaldetail);

			initView();
			initData();
		}
	}

	/**
	 * Must run before initData, which dereferences every field bound here.
	 */
	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		selected = (ImageView) findViewById(R.id.selected);
		topTextView = (TextView) findViewById(R.id.toptext);
		proname = (TextView) findViewById(R.id.proname);
		reqmoney = (TextView) findViewById(R.id.reqmoney);
		purpose = (TextView) findViewById(R.id.purpose);
		proposer = (TextView) findViewById(R.id.proposer);
		category = (TextView) findViewById(R.id.category);
		listView = (MyListView) findViewById(R.id.listView);
		request = (RelativeLayout) findViewById(R.id.request);
		approval = (RelativeLayout) findViewById(R.id.approval);
		titleLayout = (LinearLayout) findViewById(R.id.midlayout);
		requestLayout = findViewById(R.id.requestlayout);
		approvalLayout = (LinearLayout) findViewById(R.id.approvallayout);
		opinion = (EditText) findViewById(R.id.opinion);
		circularize = (MyEditText) findViewById(R.id.circularize);
		handlelayout = (RelativeLayout) findViewById(R.id.handlelayout);
		nextHandle = (Spinner) findViewById(R.id.nextHandle);
		agree = (Button) findViewById(R.id.agree);
		disagree = (Button) findViewById(R.id.disagree);
	}

	public void initData() {

		topTextView
				.setText(R.string.costapprovaldetail_activity_costapprovaldetailtextone);
		goBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Tapping the view bound as request hides requestLayout, shows approvalLayout and swaps
		// the image in selected; the approval view does the reverse.
		request.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				requestLayout.setVisibility(View.GONE);
				approvalLayout.setVisibility(View.VISIBLE);
				selected.setBackgroundResource(R.drawable.approval1);
			}
		});

		approval.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				requestLayout.setVisibility(View.VISIBLE);
				approvalLayout.setVisibility(View.GONE);
				selected.setBackgroundResource(R.drawable.approval2);
			}
		});

		// Needs a non-blank opinion. When a next handler is required, it also needs a spinner
		// choice other than the prompt.
		agree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				flag = 3;
				if (!"".equals(opinion.getText().toString().trim())) {
					if (hasNextHandle && "".equals(nextHandleId)) {
						Toast.makeText(
								CostApprovalDetailActivity.this,
								R.string.costrequestdetail_activity_costrequestdetailtoastone,
								Toast.LENGTH_SHORT).show();
					} else {

						approvalRequest();
					}
				} else {
					Toast.makeText(CostApprovalDetailActivity.this,
							R.string.inputOpinion, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Needs only a non-blank opinion. nextHandleId is still sent with whatever value the
		// spinner last set.
		disagree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				flag = 4;
				if (!"".equals(opinion.getText().toString().trim())) {
					approvalRequest();
				} else {
					Toast.makeText(CostApprovalDetailActivity.this,
							R.string.inputOpinion, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// TYPE_NULL keeps the soft keyboard from opening, so the field is filled only from the
		// chooser result.
		circularize.setInputType(InputType.TYPE_NULL);
		circularize.setOnTouchListener(new OnTouchListener() {

			// Returning false lets the view handle the touch as usual. On ACTION_UP the chooser
			// opens with the current selections under request code 102, which onActivityResult
			// matches.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(CostApprovalDetailActivity.this,
							PartnersChooseActivity.class);
					Bundle b = new Bundle();
					b.putString("flag", "costapproval");
					b.putStringArrayList("participantIds", participantIds);// 添加参与人员列表
					b.putStringArrayList("participantNames", participantNames);
					b.putStringArrayList("participantPhones", participantPhones);
					intent.putExtras(b);
					startActivityForResult(intent, 102);
				}
				return false;
			}
		});

		// A missing key gives null. The ids are checked for null before the fetch. A null
		// activityname matches neither "" nor "0", so the title layout stays visible.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			requestId = b.getString("id");
			taskid = b.getString("taskid");
			activityname = b.getString("activityname");
		}

		// The adapter is built after the fetch thread starts. This still works because rows reach
		// listItem only through myHandler, which runs on the main thread after initData returns.
		listItem = new ArrayList<HashMap<String, String>>();
		if (requestId != null && !"".equals(requestId) && taskid != null
				&& !"".equals(taskid)) {
			getCostRequestById(taskid, requestId);
		}

		// 绑定审批记录数据
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.approvalresultlayout, new String[] { "approver",
						"resOpinion", "resTime" }, new int[] { R.id.approver,
						R.id.resOpinion, R.id.resTime });
		listView.setAdapter(listItemAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		if ("".equals(activityname) || "0".equals(activityname)) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The parameters have the same names as the fields and receive the same values from initData.
	 */
	public void getCostRequestById(final String taskid, final String requestId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// For user u, id 7 and task 9 the body is username=u&id=7&taskid=9. These values are not
		// passed through NetUtil.encode, unlike the data parameter in approvalRequest.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + requestId;
		map += "&taskid=" + taskid;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_COSTAPPROVAL_DETAIL_URL,
							map, GET_KNOWLEDGE_LIST);
					// An empty response skips parsing and reports GET_KNOWLEDGE_FAILED.
					if (!"".equals(res)) {
						JSONObject jo = null;
						// If parsing fails, code stays "", so the final else branch runs and the
						// null jo is never dereferenced.
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// what is set before the fields are read. A missing key throws to the
						// outer catch, which overwrites what with GET_KNOWLEDGE_FAILED, though
						// fields already assigned keep their new values.
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							proposerid = jo.getString("proposerid");
							billcode = jo.getString("billcode");
							money = jo.getString("money");

							requestInfo = new HashMap<String, String>();
							requestInfo.put("name", jo.getString("name"));
							requestInfo.put("reqmoney",
									jo.getString("reqmoney"));
							requestInfo
									.put("proposer", jo.getString("proposer"));
							requestInfo.put("purpose", jo.getString("purpose"));
							requestInfo.put("category",
									jo.getString("category"));

							// records is attached to the message before the loop, so a failure
							// partway through still delivers the rows parsed so far. A missing
							// approveRecord array leaves obj null, which the handler checks.
							try {
								JSONArray ja = jo.getJSONArray("approveRecord");
								ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
								message.obj = records;
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);

									HashMap<String, String> map = new HashMap<String, String>();
									map.put("approver",
											joo.getString("approver"));
									map.put("resOpinion",
											joo.getString("resOpinion"));
									map.put("resTime", joo.getString("resTime"));
									// Rows are collected here and added to the bound list by the
									// handler when GET_KNOWLEDGE_SUCCESS reaches it.
									records.add(map);
								}
							} catch (Exception e) {
								System.out.println("" + e.getMessage());
							}

							// A failure resets hasNextHandle to false, but any entries already
							// added stay in the two lists.
							try {
								JSONArray ja = jo.getJSONArray("nextHandles");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									nextHandlesIdList.add(joo.getString("id"));
									nextHandlesList.add(joo.getString("name"));
								}
								if ("部门经理".equals(activityname)) {
									hasNextHandle = true;
								}
							} catch (Exception e) {
								hasNextHandle = false;
								System.out.println("" + e.getMessage());
							}
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							// 数据获取失败：参数错误
							message.what = -3;
						} else if ("202".equals(code)) {
							// session 过期了，需要重新登陆
							message.what = -1;
						} else if ("505".equals(code)) {
							// 登录受限，需要重新登陆
							message.what = 505;
						} else {
							message.what = GET_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = GET_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				} catch (ConnectException e) {
					// 无网络连接
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				}

				// Every exception is caught above, so the handler receives exactly one message per
				// fetch.
				CostApprovalDetailActivity.this.myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * getData runs here on the main thread, reading the opinion field before the thread starts.
	 * The result is encoded and sent as the data parameter next to the user name.
	 */
	public void approvalRequest() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&data=" + NetUtil.encode(getData());

		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.COSTAPPROVAL_URL, map,
							SET_KNOWLEDGE_LIST);
					// Server codes map to the same handler codes as in the fetch, except that a
					// socket timeout becomes HTTP_TIMEOUT.
					if (!"".equals(res)) {

						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							message.what = SET_KNOWLEDGE_SUCCESS;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							// 数据更新失败：参数错误
							message.what = -3;
						} else if ("202".equals(code)) {
							// session 过期了，需要重新登陆
							message.what = -1;
						} else if ("505".equals(code)) {
							// 登录受限，需要重新登陆
							message.what = 505;
						} else {

							message.what = SET_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = SET_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					// 无网络连接
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = SET_KNOWLEDGE_FAILED;
				}

				CostApprovalDetailActivity.this.myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Called only from myHandler on GET_KNOWLEDGE_SUCCESS, so it runs on the main thread after the
	 * fetch thread has set requestInfo and the next-handler lists.
	 */
	private void reflushUI() {

		proname.setText(requestInfo.get("name"));
		reqmoney.setText(requestInfo.get("reqmoney"));
		purpose.setText(requestInfo.get("purpose"));
		proposer.setText(requestInfo.get("proposer"));
		category.setText(requestInfo.get("category"));
		if (hasNextHandle) {
			handlelayout.setVisibility(View.VISIBLE);

			// With two handlers A and B, nextHandles becomes [prompt, A, B] and nextHandleIds
			// becomes ["", idA, idB]. Selecting position 2 sets nextHandleId to idB, and selecting
			// 0 sets it to "", which agree rejects.
			nextHandles = new String[nextHandlesList.size() + 1];
			nextHandleIds = new String[nextHandlesIdList.size() + 1];
			// 第一项为提示项，不对应处理人
			nextHandleIds[0] = "";
			nextHandles[0] = "请选择下一处理人";

			for (int i = 0; i < nextHandlesList.size(); i++) {
				nextHandles[i + 1] = nextHandlesList.get(i);
				nextHandleIds[i + 1] = nextHandlesIdList.get(i);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, nextHandles);
			adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
			nextHandle.setAdapter(adapter);
			nextHandle
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> adapterView,
								View view, int position, long id) {
							nextHandleId = nextHandleIds[position];
						}

						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});

		} else
			handlelayout.setVisibility(View.GONE);
		// The list is refreshed only when the fetch delivered at least one approval record.
		if (listItem.size() > 0) {
			listItemAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	}

	/**
	 * Builds the request JSON by hand. The opinion and participant values pass through
	 * MyTools.stringtoJson; every other value is inserted as it stands. With no participants the
	 * output ends in
	 * "nextHandles":[]. With two it gives [{"id":"a","name":"x"},{"id":"b","name":"y"}].
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + requestId + "\",");
		sb.append("\"taskid\":\"" + taskid + "\",");
		sb.append("\"proposerid\":\"" + proposerid + "\",");
		sb.append("\"money\":\"" + money + "\",");
		sb.append("\"billcode\":\"" + billcode + "\",");
		// flag is written as a quoted number, for example "approveFlag":"4" after disagree.
		sb.append("\"approveFlag\":\"" + flag + "\",");
		sb.append("\"nextHandleId\":\"" + nextHandleId + "\",");
		sb.append("\"apprOpinion\":\"" + MyTools.stringtoJson(opinion.getText().toString().trim()) + "\",");
		sb.append("\"nextHandles\":");
		sb.append("[");
		// participantNames is read at the same indexes, so it must be at least as long as
		// participantIds.
		if (participantIds != null && participantIds.size() > 0) {
			for (int i = 0; i < participantIds.size(); i++) {
				sb.append("{\"id\":\"" + MyTools.stringtoJson(participantIds.get(i)) + "\",");
				sb.append("\"name\":\"" + MyTools.stringtoJson(participantNames.get(i)) + "\"}");
				if (i != participantIds.size() - 1) {
					sb.append(",");
				}
			}
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Only results for request code 102 with RESULT_OK are used. The fields are then replaced by
	 * the returned lists, which are null if the chooser left a key out; the null checks here and
	 * in getData cover that case.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 102) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				participantIds.clear();
				participantNames.clear();
				participantPhones.clear();
				participantIds = bundle.getStringArrayList("participantIds");
				participantNames = bundle
						.getStringArrayList("participantNames");
				participantPhones = bundle
						.getStringArrayList("participantPhones");

				// Names are joined with a trailing separator, so ["A","B"] shows "A;B;". An empty
				// or missing list clears the field.
				String circularizers = "";
				if (participantNames != null && participantNames.size() > 0) {
					for (int i = 0; i < participantNames.size(); i++) {
						circularizers += participantNames.get(i) + ";";
					}
				}
				circularize.setText("");
				if (circularizers != null && !"".equals(circularizers)) {
					circularize.setText(circularizers);
				}
			}
		}
	}

	/**
	 * Dismisses the dialog so it does not outlive the window. A response that arrives later still
	 * reaches myHandler.
	 */
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * Back finishes without setResult, so the caller gets the default RESULT_CANCELED.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Created during field initialization on the main thread, so it handles messages on the main
	 * looper. Each branch closes the progress dialog before acting.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				if (msg.obj != null) {
					listItem.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				reflushUI();
				break;
			// The intent is not started. It only carries flag "cost" back to the caller together
			// with RESULT_OK.
			case SET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(CostApprovalDetailActivity.this, R.string.success,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(CostApprovalDetailActivity.this,
						ApprovalListActivity.class);
				bundle.putString("flag", "cost");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				CostApprovalDetailActivity.this.finish();
				break;
			// Server code 202 lands here. Like 505 below, it opens the login screen and closes
			// this one.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				intent = new Intent();
				intent.setClass(CostApprovalDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data,
						Toast.LENGTH_SHORT).show();
				break;
			// Server code 101. With no user name it goes to the login screen; otherwise it shows
			// the parameter-error toast. The second closeProgressDialog does nothing because the
			// first one already cleared pbDialog.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(CostApprovalDetailActivity.this,
						R.string.get_listfailure, Toast.LENGTH_SHORT).show();
				break;
			case SET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(CostApprovalDetailActivity.this, R.string.failure,
						Toast.LENGTH_SHORT).show();
				break;
			// 无网络连接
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
			default:
				break;
			}
		}
	};

	/**
	 * Each call creates a new dialog and overwrites pbDialog. Being cancelable lets the back key
	 * dismiss it, but the worker thread keeps running.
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
	 * Dismisses and clears pbDialog only while it is showing, so repeated calls do nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

}
