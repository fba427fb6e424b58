/*
 * Shows the details and approval history of one approval request and lets the user agree or
 * disagree with a written opinion and a chosen list of members to notify. Loading and submitting
 * each follow the same path: build the form body in reqStr on the main thread, open a progress
 * dialog, post on a new thread, and send a Message whose what code myHandler turns into a toast, a
 * screen refresh, a return to the caller or a jump to login. The worker thread fills requestInfo
 * and the approval rows, and reflushUI moves them into the views. The member lists are filled from
 * the picker's result and read back when the decision is serialized. initView must run before
 * initData, because initData wires listeners onto the views it found.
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
import android.view.Window;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two clickable rows act as tabs over two layouts, and the selected image's background marks which
 * one is active.
 */
public class ContinueApprovalDetailActivity extends BaseActivity {

	private ImageView goBack; // 返回

	private TextView topTextView; // 头部文本

	private TextView proname;

	private TextView applyer;

	private TextView conreason;

	private TextView protectdate;

	private TextView dateto;

	private RelativeLayout request;

	private RelativeLayout approval;

	private LinearLayout titLayout;

	private View requestLayout; // 延期需求

	private LinearLayout approvalLayout; // 审批结果

	private MyListView listView; // 审批结果集合

	private Button agree; // 同意

	private Button disagree; // 不同意

	private EditText opinion;

	private MyEditText circularize; // 知会成员

	private RelativeLayout handlelayout;

	private Spinner nextHandle;

	/**
	 * Its background is swapped between two drawables to show the active tab.
	 */
	private ImageView selected = null;

	/**
	 * Rebuilt on the main thread before each post and read by the worker thread started right
	 * after.
	 */
	private String reqStr = null; // 请求参数

	/**
	 * Written by the detail thread and read on the main thread by reflushUI once myHandler reports
	 * success.
	 */
	private HashMap<String, String> requestInfo = new HashMap<String, String>();

	/**
	 * Both requestId and taskid come from the intent extras, and both must be non-empty before the
	 * details are loaded.
	 */
	private String requestId = "";

	private String taskid = "";

	/**
	 * An empty value or "0" hides titLayout; a null value leaves it visible.
	 */
	private String activityname = ""; // 当前节点名称

	private GarratiaProgressDialog pbDialog;

	/**
	 * Sent as approveFlag: 3 when agree was pressed last, 4 for disagree.
	 */
	private int flag = 3;

	/**
	 * Empty until reflushUI copies it from a loaded response, and sent back unchanged in the
	 * decision.
	 */
	private String proposerid = "";

	private String billcode = "";

	/**
	 * These three lists run in parallel, so index i in each refers to the same member; getData
	 * reads ids and names at the same index.
	 */
	private ArrayList<String> participantNames = new ArrayList<String>();

	private ArrayList<String> participantIds = new ArrayList<String>();

	private ArrayList<String> participantPhones = new ArrayList<String>();

	/**
	 * Passed as the third argument of NetUtil.HttpPost by both the load and the submit requests.
	 */
	public static final int GET_KNOWLEDGE_LIST = 1001;

	public static final int SET_KNOWLEDGE_LIST = 1002;

	/**
	 * These what codes sit beside the -3, -2, -1 and 505 codes that the threads also send, so the
	 * values must stay distinct.
	 */
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;

	public static final int SET_KNOWLEDGE_SUCCESS = 100201;

	public static final int GET_KNOWLEDGE_FAILED = 100102;

	public static final int SET_KNOWLEDGE_FAILED = 100202;

	public static final int NETWORK_CONNECTION_FAILS = 100103;

	public static final int HTTP_TIMEOUT = 100104;

	/**
	 * Backs the adapter; each row is a map keyed by approver, resOpinion and resTime.
	 */
	ArrayList<HashMap<String, String>> listItem;
	SimpleAdapter listItemAdapter;

	/**
	 * With Config.USERNAME null no layout is set and no listener is wired, so the screen stays
	 * empty and nothing is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null) {
			// The no-title feature has to be requested before setContentView, and the layout has
			// to be inflated before initView can find its views.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.continueapprovaldetail);
			initView();
			initData();
		}
	}

	/**
	 * Only looks up widgets and hides the handler row; all behaviour is wired later in initData.
	 */
	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		proname = (TextView) findViewById(R.id.proname);
		applyer = (TextView) findViewById(R.id.applyer);
		conreason = (TextView) findViewById(R.id.conreason);
		protectdate = (TextView) findViewById(R.id.protectdate);
		dateto = (TextView) findViewById(R.id.dateto);
		listView = (MyListView) findViewById(R.id.listView);
		request = (RelativeLayout) findViewById(R.id.request);
		approval = (RelativeLayout) findViewById(R.id.approval);
		titLayout = (LinearLayout) findViewById(R.id.midlayout);
		requestLayout = findViewById(R.id.requestlayout);
		approvalLayout = (LinearLayout) findViewById(R.id.approvallayout);

		opinion = (EditText) findViewById(R.id.opinion);
		circularize = (MyEditText) findViewById(R.id.circularize);
		selected = (ImageView) findViewById(R.id.selected);

		handlelayout = (RelativeLayout) findViewById(R.id.handlelayout);
		// Nothing in this class makes handlelayout or nextHandle visible again.
		handlelayout.setVisibility(android.view.View.GONE);
		nextHandle = (Spinner) findViewById(R.id.nextHandle);
		nextHandle.setVisibility(android.view.View.GONE);

		agree = (Button) findViewById(R.id.agree);
		disagree = (Button) findViewById(R.id.disagree);
	}

	public void initData() {
		topTextView.setText(R.string.continueapprovaldetail);

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each tab hides one layout, shows the other and swaps the marker drawable, so the two
		// listeners are mirror images.
		request.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLayout.setVisibility(View.GONE);
				approvalLayout.setVisibility(View.VISIBLE);
				selected.setBackgroundResource(R.drawable.approval1);
			}
		});

		approval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLayout.setVisibility(View.VISIBLE);
				approvalLayout.setVisibility(View.GONE);
				selected.setBackgroundResource(R.drawable.approval2);
			}
		});

		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flag is set before validation. An empty or whitespace-only opinion shows a toast
				// and sends nothing.
				flag = 3;
				if ("".equals(opinion.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), R.string.inputOpinion, Toast.LENGTH_SHORT).show();
				} else {
					approvalRequest();
				}
			}
		});

		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 4;
				if ("".equals(opinion.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), R.string.inputOpinion, Toast.LENGTH_SHORT).show();
				} else {
					approvalRequest();
				}
			}
		});

		// TYPE_NULL keeps the soft keyboard closed, so the field changes only through the picker
		// result.
		circularize.setInputType(InputType.TYPE_NULL);
		circularize.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacting only to ACTION_UP opens the picker once per tap. Returning false lets
				// the view keep handling the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(ContinueApprovalDetailActivity.this, PartnersChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "continueapproval");
					bundle.putStringArrayList("participantIds", participantIds);
					bundle.putStringArrayList("participantNames", participantNames);
					bundle.putStringArrayList("participantPhones", participantPhones);
					intent.putExtras(bundle);
					// Request code 102 is the one onActivityResult checks; the current selection
					// is handed to the picker in the bundle.
					startActivityForResult(intent, 102);
				}
				return false;
			}
		});

		listItem = new ArrayList<HashMap<String, String>>();

		// The from-keys map by position to the row views, so "approver" fills R.id.approver, and
		// so on.
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.approvalresultlayout, new String[] { "approver", "resOpinion", "resTime" }, new int[] { R.id.approver, R.id.resOpinion, R.id.resTime });
		listView.setAdapter(listItemAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.vline2));

		// getString returns null for an absent key, which is why the checks below test for null as
		// well as "".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			requestId = bundle.getString("id");
			taskid = bundle.getString("taskid");
			activityname = bundle.getString("activityname");
		}

		// If either id is missing, no request is sent and no progress dialog appears.
		if ((requestId != null) && (!"".equals(requestId)) && (taskid != null) && (!"".equals(taskid))) {
			getRequestDetailById(taskid, requestId);
		}

		if ("".equals(activityname) || "0".equals(activityname)) {
			titLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The parameters carry the same values as the fields of the same names. The result reaches the
	 * UI only through myHandler.
	 */
	public void getRequestDetailById(final String taskid, final String requestId) {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		reqStr = "";
		reqStr = reqStr + "username=" + Config.USERNAME;
		reqStr = reqStr + "&id=" + requestId;
		reqStr = reqStr + "&taskid=" + taskid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resultStr;
				String code = "";
				// Every branch below assigns message.what before the single sendMessage, so
				// exactly one message is sent per request.
				Message message = new Message();
				try {
					resultStr = NetUtil.HttpPost(Config.GET_CONTINUEAPPROVAL_DETAIL_URL, reqStr, GET_KNOWLEDGE_LIST);
					// An empty response body is treated as a failed load.
					if (!"".equals(resultStr)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(resultStr);
							// If parsing throws, code stays "" and falls through to
							// GET_KNOWLEDGE_FAILED, so a null jo is never read.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server codes map to handler cases: 100 → success, 101 → -3, 106 → -2,
						// 202 → -1, 505 → 505, anything else → failed.
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							// A missing field throws here. The outer catch then replaces the
							// success code with GET_KNOWLEDGE_FAILED, though requestInfo may already be
							// partly filled.
							requestInfo.put("reason", jo.getString("reason"));
							requestInfo.put("taskid", "" + jo.getInt("taskid"));
							requestInfo.put("applyer", jo.getString("proposer"));
							requestInfo.put("proposerid", jo.getString("proposerid"));
							requestInfo.put("projectcode", jo.getString("projectcode"));
							requestInfo.put("toDate", jo.getString("toDate"));
							requestInfo.put("applyDate", jo.getString("applyDate"));
							requestInfo.put("projectname", jo.getString("name"));
							requestInfo.put("projectid", jo.getString("projectid"));
							requestInfo.put("protectionPeriodDate", jo.getString("protectionPeriodDate"));
							// A malformed approveRecord entry stops the loop but keeps the rows
							// read so far, and the message still reports success.
							ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
							try {
								JSONArray ja = jo.getJSONArray("approveRecord");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("approver", joo.getString("approver"));
									map.put("resOpinion", joo.getString("resOpinion"));
									map.put("resTime", joo.getString("resTime"));
									// Rows are collected off the main thread and added to
									// listItem by myHandler. The adapter is told about them in
									// reflushUI.
									records.add(map);
								}
							} catch (Exception e) {
								System.out.println("" + e.getMessage());
							}
							message.obj = records;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = GET_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				}
				// myHandler was created on the main thread, so handleMessage runs there and may
				// touch views.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * getData runs here on the main thread, so the EditText is read before the worker starts; the
	 * JSON text is sent as the data parameter after NetUtil.encode.
	 */
	public void approvalRequest() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		reqStr = "";
		reqStr = reqStr + "username=" + Config.USERNAME;
		reqStr = reqStr + "&data=" + NetUtil.encode(getData());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resultStr;
				String code = "";
				Message message = new Message();
				try {
					resultStr = NetUtil.HttpPost(Config.CONTINUEAPPROVAL_URL, reqStr, GET_KNOWLEDGE_LIST);
					if (!"".equals(resultStr)) {
						try {
							code = JsonUtils.getObject(resultStr).getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Same code mapping as the load, but with SET_KNOWLEDGE_* results, so
						// success ends the screen instead of refreshing it.
						if ("100".equals(code)) {
							message.what = SET_KNOWLEDGE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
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
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = SET_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the JSON text by hand. Only the opinion and member names are passed through
	 * MyTools.stringtoJson; the other values are inserted as they are. With two members it yields
	 * "nextHandles":[{"id":"a","name":"x"},{"id":"b","name":"y"}], and with none "nextHandles":[].
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"billcode\":\"" + billcode + "\",");
		sb.append("\"id\":\"" + requestId + "\",");
		sb.append("\"taskid\":\"" + taskid + "\",");
		sb.append("\"proposerid\":\"" + proposerid + "\",");
		sb.append("\"approveFlag\":\"" + flag + "\",");
		sb.append("\"apprOpinion\":\"" + MyTools.stringtoJson(this.opinion.getText().toString().trim()) + "\",");
		sb.append("\"nextHandles\":");
		sb.append("[");
		// The null check matters because onActivityResult can replace participantIds with null
		// from the picker's bundle.
		if ((participantIds != null) && (participantIds.size() > 0)) {
			for (int i = 0; i < participantIds.size(); i++) {
				sb.append("{\"id\":\"" + participantIds.get(i) + "\",");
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
	 * Called only from the success case of myHandler, after the new rows have been appended to
	 * listItem.
	 */
	private void reflushUI() {
		applyer.setText(requestInfo.get("applyer"));
		conreason.setText(requestInfo.get("reason"));
		proname.setText(requestInfo.get("projectname"));
		dateto.setText(requestInfo.get("toDate"));
		protectdate.setText(requestInfo.get("protectionPeriodDate"));
		// proposerid is therefore empty in getData until a load has succeeded.
		proposerid = requestInfo.get("proposerid");
		// The adapter is notified only when rows exist; an empty history leaves the list as it
		// was.
		if (listItem.size() > 0) {
			listItemAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	}

	/**
	 * Each case below first closes the progress dialog, so every outcome of either request clears
	 * it.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				if (msg.obj != null) {
					// The detail thread stores only an ArrayList of row maps in obj, which makes
					// this cast hold.
					listItem.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				}
				reflushUI();
				break;
			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(ContinueApprovalDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// The result intent carries flag "continue" and RESULT_OK back to the caller before
			// this screen closes.
			case SET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(ContinueApprovalDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(ContinueApprovalDetailActivity.this, ApprovalListActivity.class);
				bundle.putString("flag", "continue");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case SET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(ContinueApprovalDetailActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			// With a non-blank username, code 101 shows a parameter-error toast; otherwise the
			// user is sent to the login screen and this activity finishes.
			case -3:
				closeProgressDialog();
				// 未登录时回到登录页
				if ((Config.USERNAME != null) && (!Config.USERNAME.trim().equals(""))) {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent2);
					finish();
				}
				break;
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			// Code 202 shows the session toast, opens login and closes this screen.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(ContinueApprovalDetailActivity.this, LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			// Code 505 shows the login-limitation toast and then goes to login like the -1 case.
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent();
				intent3.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
				break;
			}
		}
	};

	/**
	 * Only a RESULT_OK answer to request code 102 is handled; other results leave the selection as
	 * it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == RESULT_OK) && (requestCode == 102)) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The old lists are emptied and then replaced by the ones from the bundle, any of
				// which may be null.
				participantIds.clear();
				participantNames.clear();
				participantPhones.clear();
				participantIds = bundle.getStringArrayList("participantIds");
				participantNames = bundle.getStringArrayList("participantNames");
				participantPhones = bundle.getStringArrayList("participantPhones");
				// Names are joined with a trailing separator, for example ["A","B"] gives "A;B;".
				String circularizers = "";
				if ((participantNames != null) && (participantNames.size() > 0)) {
					for (int i = 0; i < participantNames.size(); i++) {
						circularizers = circularizers + participantNames.get(i) + ";";
					}
				}
				// Clearing first means that an empty selection leaves the field blank instead of
				// showing the previous names.
				circularize.setText("");
				if ((circularizers != null) && (!"".equals(circularizers))) {
					circularize.setText(circularizers);
				}
			}
		}
	}

	/**
	 * Dismissing here keeps the dialog from staying up after the activity leaves the foreground.
	 */
	@Override
	public void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * Back finishes the activity directly and consumes the key; any other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag2 = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag2 = true;
		} else {
			flag2 = super.onKeyDown(keyCode, event);
		}
		return flag2;
	}

	/**
	 * Each call builds a new dialog and stores it in pbDialog. It can be cancelled with the back
	 * key but not by touching outside it.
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
	 * Setting pbDialog to null after dismissing makes a second call a no-op, as in the -3 case,
	 * which closes the dialog twice.
	 */
	protected void closeProgressDialog() {
		if ((pbDialog != null) && (pbDialog.isShowing())) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

}
