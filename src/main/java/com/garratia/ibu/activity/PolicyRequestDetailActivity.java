/*
 * Loads one policy request by id, shows its header, product rows, approval history and possible
 * next handlers, and lets the user edit and save the project, notes and rows, or submit the
 * request to a chosen handler. Each network call runs on a worker thread and posts a Message with
 * a result code to myHandler, which updates the views on the main thread. The temp field holds the
 * mode, 1 for viewing and 0 for editing. The edit image switches modes, and leaving edit mode
 * first validates the rows and then saves them through setdata. listItem and listItem1 hold the
 * same row maps: the first feeds a read-only list and the second feeds an editable list, whose row
 * views getRequestData reads back when saving.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.garratia.ibu.adapter.SimpleUserAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.model.ProjectProduct;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyRequestDetailActivity extends BaseActivity {
	private ImageView goBack = null;
	private ImageView submit = null;
	private Button button = null;
	private TextView topTextView = null;
	private TextView proname;
	private TextView proname_TextView;
	private EditText proname_EditText;
	private TextView cliname = null;
	private TextView reqTime = null;
	private TextView state = null;
	private TextView failurestate = null;

	private MyListView listView = null;
	private MyListView listViewupdate = null;
	private View footerView = null;
	private MyListView approvalResult = null;
	private Spinner nextHandle = null;

	private RelativeLayout approvalResults = null;
	private RelativeLayout handlelayout = null;

	/**
	 * listItem backs the read-only listView and listItem1 backs the editable listViewupdate. Both
	 * loaders add the same HashMap instance to each list, so a row map changed through one list is
	 * seen by the other.
	 */
	ArrayList<HashMap<String, String>> listItem = null;
	ArrayList<HashMap<String, String>> listItem1 = null;
	/**
	 * Product ids in row order from the detail load. getRequestData uses the id at position i when
	 * row i's goodsid view is empty. The list is cleared before each reload after a save, so
	 * positions stay aligned with the rows.
	 */
	ArrayList<String> productids = new ArrayList<String>();
	/**
	 * Approval records from the detail load, shown by approvalResultAdapter.
	 */
	ArrayList<HashMap<String, String>> arListItem = null;
	SimpleAdapter listItemAdapter = null;
	SimpleUserAdapter listItemAdapter1 = null;
	SimpleAdapter approvalResultAdapter = null;
	/**
	 * Parallel arrays rebuilt by reflushUI. Index 0 is a prompt entry whose id is "", and index
	 * i+1 holds handler i from nextHandlesList and nextHandlesIdList.
	 */
	private String[] nextHandles = null;
	private String[] nextHandleIds = null;
	/**
	 * The id picked in the spinner. "" means the prompt entry or no choice, and the submit button
	 * refuses to send in that case.
	 */
	private String nextHandleId = "";
	/**
	 * Filled in the same loop from the "nextHandles" JSON array, so a name and its id share an
	 * index.
	 */
	private List<String> nextHandlesList = new ArrayList<String>();
	private List<String> nextHandlesIdList = new ArrayList<String>();
	private AutoCompleteTextView act_content;
	private TextView reqInput1;
	private String requestId = "";
	/**
	 * Set when a project is picked in ProjectChooseActivity. While it is "", getRequestData falls
	 * back to the projectid of the loaded request.
	 */
	private String projectid = "";
	/**
	 * Customer name of a newly picked project. When it is non-empty, reflushUI shows it instead of
	 * the loaded customer.
	 */
	private String clienteleName = "";
	private String projectname = "";
	private String productid = "";
	private String Boolenfailurestate = "";
	/**
	 * Header fields of the loaded request, plus the costprice and commissionratio of its last
	 * product row. It stays null until a detail load reaches code "100", and the back arrow treats
	 * null as a plain finish.
	 */
	private HashMap<String, String> requestInfo = null;

	private GarratiaProgressDialog pbDialog = null;
	/**
	 * The codes ending in 01, 02, 03 or 04 are the what values that myHandler switches on.
	 * GET_KNOWLEDGE_LIST, SUBMIT_REQUEST, GET_PROJECT_INFO and GET_SHORTMESSAGE_LIST are passed as
	 * the third argument of NetUtil.HttpPost. Server codes 202, 106 and 101 are mapped to -1, -2
	 * and -3.
	 */
	public static final int GET_KNOWLEDGE_LIST = 1001;
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int SUBMIT_REQUEST = 1002;
	public static final int SUBMIT_REQUEST_SUCCESS = 100201;
	public static final int SUBMIT_REQUEST_FAILED = 100202;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	/**
	 * Form body of the next request. getRequestDetailById, setdata and getaData each rebuild it
	 * just before starting a worker thread, and that thread reads the field when it runs.
	 */
	private String map;
	public static final int GET_PROJECT_INFO = 2002;
	public static final int GET_PROJECT_INFO_SUCCESS = 200201;
	public static final int GET_PROJECT_INFO_FAILED = 200202;
	// 修改操作字段
	public static final int GET_SHORTMESSAGE_LIST = 2001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 200101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 200102;
	/**
	 * Mode flag: 1 is view mode (the starting value) and 0 is edit mode. The back arrow, the edit
	 * image and reflushUI all branch on it.
	 */
	private int temp = 1;
	/**
	 * Written into act_content by initData and when a detail load succeeds. reflushUI then sets
	 * the same field from requestInfo's "notes".
	 */
	private String notess;
	/**
	 * Request code for ProjectChooseActivity. onActivityResult matches on it.
	 */
	public static final int REQUESTCODE1 = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The content view and listeners are set only when a user name is present. Without one,
		// the activity stays blank.
		if (Config.USERNAME != null) {
			// The title feature must be requested before setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.policyrequestdetail);
			// initData uses the views that initView looks up, so initView has to run first.
			initView();
			initData();
		}
	}

	public void initView() {
		goBack = (ImageView) this.findViewById(R.id.leftImage);
		submit = (ImageView) this.findViewById(R.id.rightImage);
		button = (Button) this.findViewById(R.id.button3);
		topTextView = (TextView) this.findViewById(R.id.toptext);
		proname_TextView = (TextView) this.findViewById(R.id.proname_TextView);
		proname_EditText = (EditText) this.findViewById(R.id.proname_EditText);
		cliname = (TextView) this.findViewById(R.id.cliname);
		reqTime = (TextView) this.findViewById(R.id.reqTime);
		state = (TextView) this.findViewById(R.id.state);
		failurestate = (TextView) this.findViewById(R.id.failurestate);
		approvalResult = (MyListView) this.findViewById(R.id.approvalResult);

		listView = (MyListView) this.findViewById(R.id.listView);
		listViewupdate = (MyListView) this.findViewById(R.id.listViewupdate);
		// The notes field is built as a footer of the editable list, so it scrolls below the
		// product rows. Its text is sent as "notes" by getRequestData.
		footerView = View.inflate(this, R.layout.layout_list_item101, null);
		act_content = (AutoCompleteTextView) footerView.findViewById(R.id.act_content);

		listViewupdate.addFooterView(footerView);
		approvalResults = (RelativeLayout) this.findViewById(R.id.approval_results);
		handlelayout = (RelativeLayout) this.findViewById(R.id.handlelayout);
		nextHandle = (Spinner) this.findViewById(R.id.nextHandle);
		reqInput1 = (TextView) this.findViewById(R.id.reqInput1);
	}

	public void initData() {
		topTextView.setText(R.string.policyrequestdetail);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back arrow. For the "待提交" and "驳回" states, edit mode asks through dialog()
				// before leaving, and view mode returns RESULT_OK with flag "success". Any other
				// state, or no loaded request yet, just finishes without setting a result.
				if (requestInfo != null
						&& ("待提交".equals(requestInfo.get("state"))
						|| "驳回".equals(requestInfo.get("state")))) {
					if (temp == 0) {
						// 修改提示界面
						dialog();

					} else if (temp == 1) {
						// 跳转至列表
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(PolicyRequestDetailActivity.this,
								PolicyRequestListActivity.class);
						bundle.putString("flag", "success");
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						PolicyRequestDetailActivity.this.finish();
					}
				} else {
					PolicyRequestDetailActivity.this.finish();
				}
			}
		});
		// The edit image stays hidden until reflushUI shows it for an editable request whose
		// failurestate is not "无效".
		submit.setVisibility(View.INVISIBLE);
		handlelayout.setVisibility(View.GONE);
		submit.setBackgroundResource(R.xml.edit_selector);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Entering edit mode swaps each read-only view for its editable twin and hides the
				// submit button and the handler row.
				if (temp == 1) {
					temp = 0;
					// 进入修改页面
					Toast.makeText(PolicyRequestDetailActivity.this,
							"进入编辑界面", Toast.LENGTH_SHORT).show();
					submit.setBackgroundResource(R.xml.save_selector);
					button.setVisibility(View.GONE);
					handlelayout.setVisibility(View.GONE);
					proname_EditText.setVisibility(View.VISIBLE);
					proname_TextView.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					listViewupdate.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					reqInput1.setVisibility(View.VISIBLE);

				} else if (temp == 0) {
					// Edit mode is left only when every row passes validation. Otherwise temp
					// stays 0 and the toast from validateInputData explains the problem.
					if (validateInputData()) {
						// temp goes back to 1 before the save, so when reflushUI runs after the
						// reload it treats the screen as view mode.
						temp = 1;
						// 退出修改页面
						handlelayout.setVisibility(View.VISIBLE);
						button.setVisibility(View.VISIBLE);
						// Serialises the rows currently shown in listViewupdate and posts them. On
						// success, myHandler clears every list and reloads the request.
						setdata(requestId);
						proname_EditText.setVisibility(View.GONE);
						proname_TextView.setVisibility(View.VISIBLE);
						button.setVisibility(View.VISIBLE);
						listViewupdate.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						reqInput1.setVisibility(View.GONE);
					}

				}

			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prompt entry maps to "", so a real handler must be picked before anything is
				// sent.
				if (!"".equals(nextHandleId)) {
					submitRequest(nextHandleId);
				} else {
					Toast.makeText(
							PolicyRequestDetailActivity.this,
							R.string.costrequestdetail_activity_costrequestdetailtoastone,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Read-only product list: each row map's keys are bound to the text views of
		// layout_list_item9.
		listItem = new ArrayList<HashMap<String, String>>();
		listItemAdapter = new SimpleAdapter(
				this,
				listItem,
				R.layout.layout_list_item9,
				new String[] { "goodsname", "count", "price", "rebate",
						"totalprice" },
				new int[] { R.id.goodsname, R.id.count, R.id.price, R.id.rebate,
						R.id.totalprice });
		listView.setAdapter(listItemAdapter);
		listView.setDivider(null);

		listItem1 = new ArrayList<HashMap<String, String>>();
		// The editable rows also bind "productid" to the goodsid view, which getRequestData reads
		// back, and "notes" to the remark view.
		listItemAdapter1 = new SimpleUserAdapter(this, listItem1,
				R.layout.layout_list_item100, new String[] { "productid",
						"goodsname", "count", "price", "rebate", "totalprice",
						"notes" }, new int[] { R.id.goodsid, R.id.goodsname,
						R.id.count, R.id.price, R.id.rebate, R.id.totalprice,
						R.id.remark });

		act_content.setText(notess);

		listViewupdate.setAdapter(listItemAdapter1);
		listViewupdate.setDivider(null);

		arListItem = new ArrayList<HashMap<String, String>>();
		// Approval history: binds approver, opinion and time from each record map.
		approvalResultAdapter = new SimpleAdapter(this, arListItem,
				R.layout.approvalresultlayout, new String[] { "approver",
						"resOpinion", "resTime" }, new int[] { R.id.approver,
						R.id.resOpinion, R.id.resTime });
		approvalResult.setAdapter(approvalResultAdapter);
		approvalResult.setDivider(getResources().getDrawable(
				R.drawable.line_list));

		// TYPE_NULL keeps the soft keyboard away. A finger lift opens the project chooser for a
		// result instead, and returning false lets the touch continue to the view.
		proname_EditText.setInputType(InputType.TYPE_NULL);
		proname_EditText
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent byProjectIntent = new Intent();
							byProjectIntent
									.setClass(
											PolicyRequestDetailActivity.this,
											ProjectChooseActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("flag", "AddPolicyRequest");
							byProjectIntent.putExtras(bundle);
							startActivityForResult(byProjectIntent,
									REQUESTCODE1);
						}
						return false;
					}
				});

		// The request id comes from the "id" extra, and a load starts only when it is non-empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			requestId = bundle.getString("id");
		}
		if (requestId != null && !"".equals(requestId)) {
			getRequestDetailById(requestId);
		}

	}

	/**
	 * 设置详细内容
	 * 
	 * @param requestId
	 *            政策id
	 */
	public void getRequestDetailById(String requestId) {
		// The dialog opened here is closed by whichever handler case the worker's message reaches.
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());

		// Form body such as "username=u&id=42", sent without encoding either value.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + requestId;

		new Thread(new Runnable() {
			private String notess;

			@Override
			public void run() {
				// If parsing fails, code stays "" and the request is reported as
				// GET_KNOWLEDGE_FAILED.
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_POLICYREQUEST_DETAIL_URL, map,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Code "100" parses the payload. Codes "101", "106" and "202" become -3,
						// -2 and -1, and anything else is a failure.
						if ("100".equals(code)) {
							// 取数据成功
							message.what = GET_KNOWLEDGE_SUCCESS;
							// A missing header key throws a JSONException here. The outer catch
							// then replaces the success code with GET_KNOWLEDGE_FAILED, even if
							// requestInfo is already partly filled.
							notess = jo.getString("notes");
							HashMap<String, String> map = null;
							requestInfo = new HashMap<String, String>();
							requestInfo.put("name", jo.getString("name"));
							requestInfo.put("clientele",
									jo.getString("customername"));
							requestInfo.put("proposer",
									jo.getString("proposer"));
							requestInfo.put("reqTime",
									jo.getString("applyDate"));
							requestInfo.put("failurestate",
									jo.getString("failurestate"));
							requestInfo.put("notes", jo.getString("notes"));
							requestInfo.put("state", jo.getString("resResult"));
							requestInfo.put("projectid",
									jo.getString("projectid"));
							// The products, approval records and next handlers are each parsed in
							// their own try. A missing array leaves only that part empty, and the
							// load still reports success.
							try {
								JSONArray ja = jo.getJSONArray("policyDetail");

								// These lists are appended on the worker thread. The adapters are
								// notified later, on the main thread, when reflushUI runs from
								// GET_KNOWLEDGE_SUCCESS.
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									map = new HashMap<String, String>();
									map.put("goodsname",
											joo.getString("productname"));
									map.put("count", joo.getString("productnum"));
									map.put("price",
											joo.getString("productprice"));
									map.put("rebate", joo.getString("discount"));
									map.put("productid",
											joo.getString("productid"));
									map.put("totalprice",
											joo.getString("totalprice"));
									map.put("notes", joo.getString("notes"));
									// Each row keeps its own costprice and commissionratio. requestInfo
									// also holds the last row's values, and getRequestData falls back to
									// them when a row has no costprice or commissionratio of its own.
									map.put("costprice", joo.getString("costprice"));
									map.put("commissionratio", joo.getString("commissionratio"));
									// Each row overwrites these keys, so requestInfo ends with the
									// last row's values. getRequestData uses them as a fallback.
									requestInfo.put("costprice", joo.getString("costprice"));
									requestInfo.put("commissionratio", joo.getString("commissionratio"));
									// The ProjectProduct only carries the id into productids.
									ProjectProduct projuct = new ProjectProduct();

									projuct.setId(joo.getString("productid"));
									productids.add(projuct.getId());
									listItem.add(map);
									listItem1.add(map);
								}

							} catch (Exception e) {
								System.out.println("" + e.getMessage());
							}
							/* 获取审批记录 */
							try {
								// Records fill arListItem. reflushUI shows them for the "驳回" state
								// and for every non-editable state.
								JSONArray ja = jo.getJSONArray("approveRecord");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									HashMap<String, String> maps = new HashMap<String, String>();
									maps.put("approver",
											joo.getString("approver"));
									maps.put("resOpinion",
											joo.getString("resOpinion"));
									maps.put("resTime", joo.getString("resTime"));
									arListItem.add(maps);
								}
								requestInfo.put("resResult", jo.getString("resResult"));
							} catch (Exception e) {
								System.out.println("" + e.getMessage());
							}

							/* 获取下一步处理人 */
							try {
								// Names and ids are appended in the same order, so reflushUI can
								// pair them by index.
								JSONArray jaa = jo.getJSONArray("nextHandles");
								for (int i = 0; i < jaa.length(); i++) {
									JSONObject joo = (JSONObject) jaa.get(i);
									nextHandlesIdList.add(joo.getString("id"));
									nextHandlesList.add(joo.getString("name"));
								}
							} catch (Exception e) {
								System.out.println("" + e.getMessage());
							}
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else { // 取数据失败
							message.what = GET_KNOWLEDGE_FAILED;
						}
					} else { // 取数据失败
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
				// myHandler is created with the activity on the main thread, so each result is
				// handled there.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Sends the request to the chosen handler. On code "100", myHandler returns RESULT_OK with
	 * flag "success" and finishes the activity.
	 */
	public void submitRequest(final String nextHandleId) {
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());

		// The body is built once into a final local, unlike the shared map field. Example:
		// "username=u&nextHandleId=7&id=42".
		final String req = "username=" + Config.USERNAME + "&nextHandleId="
				+ nextHandleId + "&id=" + requestId;

		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.SUBMIT_POLICYREQUEST_URL, req,
							SUBMIT_REQUEST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) { // 提交成功
							message.what = SUBMIT_REQUEST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else { // 提交失败
							message.what = SUBMIT_REQUEST_FAILED;
						}
					} else { // 提交失败
						message.what = SUBMIT_REQUEST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = SUBMIT_REQUEST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * 提交修改操作
	 * 
	 * @param requestId
	 *            政策id
	 */
	public void setdata(String requestId) {
		// Saves the edited request. The JSON is built on the calling thread because getRequestData
		// reads views, and only the HTTP call runs on the worker.
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());

		map = "";
		map += "username=" + Config.USERNAME;
		// Only the JSON payload is passed through NetUtil.encode. The user name is concatenated as
		// is.
		map += "&data=" + NetUtil.encode(getRequestData(requestId));
		new Thread(new Runnable() {

			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.SAVE_OR_UPDATE_POLICYAPPLY_URL, map,
							GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						Log.i("code", "==============" + code);
						if ("100".equals(code)) {
							// 取数据成功
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							// Codes "505" and "801" pass through as what values: 505 sends the
							// user to login, and 801 shows the discount-range toast.
							message.what = 505;
						} else if ("801".equals(code)) {
							message.what = 801;
						} else { // 取数据失败
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else { // 取数据失败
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
	 * 组映射数据
	 * 
	 * @return 编辑的数据
	 */
	public String getRequestData(String requestId) {
		// Builds the save payload by string concatenation. Only customername goes through
		// MyTools.stringtoJson, and the other values are written between quotes as they are.
		StringBuffer sb = new StringBuffer();
		String policyid = requestId;
		sb.append("{");
		sb.append("\"policyid\":" + "\"" + policyid + "\",");
		// With no project picked in this screen, the loaded request's projectid is sent.
		if(projectid == "") {
				projectid = requestInfo.get("projectid");
		}
		sb.append("\"notes\":" + "\"" + act_content.getText().toString()
				+ "\",");
		sb.append("\"projectid\":" + "\"" + projectid + "\",");
		sb.append("\"customername\":" + "\"" + MyTools.stringtoJson(cliname.getText().toString()) + "\",");
		sb.append("\"projectProduct\":[");

		// Row i of listItem1 is matched with child i of listViewupdate, and only children that are
		// LinearLayouts are written.
		for (int i = 0; i < listItem1.size(); i++) {
			View view = listViewupdate.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				String productid = ((TextView) layout
						.findViewById(R.id.goodsid)).getText().toString();
				String productname = ((MyEditText) layout
						.findViewById(R.id.goodsname)).getText().toString();
				String productnum = ((MyEditText) layout.findViewById(R.id.count))
						.getText().toString();
				String productprice = ((MyEditText) layout
						.findViewById(R.id.price)).getText().toString();
				String productdiscount = ((MyEditText) layout
						.findViewById(R.id.rebate)).getText().toString();
				// Total is price × discount × count / 100 with two decimals. For example, 50 × 90
				// × 2 / 100 = 90 gives "90.00". The "####.00" pattern has no required integer
				// digit, so 0.5 gives ".50".
				DecimalFormat df = new DecimalFormat("####.00");
				// parseDouble throws on text that is not a number. validateInputData checks count,
				// price and rebate before a save reaches this point.
				String totalprice = String.valueOf(df.format(Double
						.parseDouble(productprice)
						* Double.parseDouble(productdiscount)
						* Double.parseDouble(productnum) / 100));

				// Per-row cost and commission come from the row map. When a key is absent, the
				// fallback is the value requestInfo kept from the last loaded row.
				String costprice = listItem1.get(i).get("costprice");

				String commissionratio = listItem1.get(i)
						.get("commissionratio");

				if (costprice == null) {
					costprice = requestInfo.get("costprice");
				}

				// An empty goodsid view falls back to the id from the detail load at the same
				// position.
				if ("".equals(productid)) {
					productid = productids.get(i);
				}

				if (commissionratio == null) {
					commissionratio = requestInfo.get("commissionratio");
				}

				sb.append("{");
				sb.append("\"productid\":" + "\"" + productid + "\",");
				sb.append("\"productname\":" + "\"" + productname + "\",");
				sb.append("\"productnum\":" + "\"" + productnum + "\",");
				sb.append("\"productprice\":" + "\"" + productprice + "\",");
				sb.append("\"discount\":" + "\"" + productdiscount + "\",");
				sb.append("\"totalprice\":" + "\"" + totalprice + "\",");

				sb.append("\"costprice\":" + "\"" + costprice + "\",");

				sb.append("\"commissionratio\":" + "\"" + commissionratio
						+ "\",");
				// Product notes are always sent as an empty string.
				sb.append("\"productnotes\":" + "\"" + "" + "\"");
				sb.append("}");
				// A comma follows every row except the one at listItem1's last index.
				if (i != listItem1.size() - 1) {
					sb.append(",");
				}
			}
		}
		sb.append("]");
		sb.append("}");
		Log.e("----RequestData----", sb.toString());
		return sb.toString();
	}

	/**
	 * 项目切换，获取新项目的剩余数据
	 */
	public void getaData() {
		// Loads the product rows of a newly picked project. onActivityResult opens the progress
		// dialog before calling this.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&projectid=" + projectid;

		new Thread(new Runnable() {

			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_POLICY_PROJECTINFO_URL, map,
							GET_PROJECT_INFO);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							// 取数据成功
							message.what = GET_PROJECT_INFO_SUCCESS;
							// "custoomername" is the key this response uses for the customer name.
							clienteleName = jo.getString("custoomername");
							// Switching project replaces all rows on the main thread. Each new map
							// is shared by both lists, as in the detail load.
							ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
							JSONArray ja = jo.getJSONArray("items");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								String price = joo.getString("productprice");
								String count = joo.getString("productnum");
								// Project rows start with no discount: rebate is "100" and total
								// is price × count. For example, 12.5 × 4 gives "50.0" through
								// String.valueOf.
								String totalprice = String.valueOf(Double
										.parseDouble(price)
										* Double.parseDouble(count));
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("productid", joo.getString("productid"));
								map.put("goodsname",
										joo.getString("productname"));
								map.put("standard",
										joo.getString("specificationmodel"));
								map.put("costprice", joo.getString("costprice"));
								map.put("commissionratio",
										joo.getString("commissionratio"));
								map.put("count", count);
								map.put("price", price);
								map.put("rebate", "100");
								map.put("totalprice",
										totalprice);

								map.put("notes",
										joo.getString("productnotes"));
								items.add(map);
							}
							message.obj = items;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else { // 取数据失败
							message.what = GET_PROJECT_INFO_FAILED;
						}
					} else { // 取数据失败
						message.what = GET_PROJECT_INFO_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = NETWORK_CONNECTION_FAILS;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}



	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case first closes the progress dialog opened by the call that posted the
			// message.
			switch (msg.what) {
			case GET_PROJECT_INFO_FAILED:// 获取项目信息失败
				closeProgressDialog();
				Toast.makeText(PolicyRequestDetailActivity.this, "获取项目信息失败,请重新选择项目",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_PROJECT_INFO_SUCCESS:// 获取项目信息成功
				closeProgressDialog();
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> items = (ArrayList<HashMap<String, String>>) msg.obj;
				// Both lists are cleared and refilled with the same row maps. reflushUI then shows
				// the picked project's name and customer, because projectname and clienteleName
				// are now set.
				listItem1.clear();
				listItem.clear();
				listItem1.addAll(items);
				listItem.addAll(items);
				listItemAdapter.notifyDataSetChanged();
				listItemAdapter1.notifyDataSetChanged();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS:// 修改成功
				closeProgressDialog();
				// After a save, every collection that the detail load appends to is emptied first.
				// Otherwise the reload would add its rows, records and handlers after the old
				// ones.
				listItem.clear();
				listItem1.clear();
				arListItem.clear();
				productids.clear();
				nextHandlesIdList.clear();
				nextHandlesList.clear();
				getRequestDetailById(requestId);
				Toast.makeText(PolicyRequestDetailActivity.this,
						R.string.update_succes, Toast.LENGTH_SHORT).show();

				submit.setBackgroundResource(R.xml.edit_selector);
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:// 提交修改失败
				closeProgressDialog();
				Toast.makeText(PolicyRequestDetailActivity.this,
						R.string.add_failure, Toast.LENGTH_SHORT).show();
				break;
			case GET_KNOWLEDGE_SUCCESS: // 数据获取成功，更新界面
				closeProgressDialog();
				// reflushUI, called next, sets act_content again from requestInfo's "notes".
				act_content.setText(notess);
				reflushUI();
				break;
			case GET_KNOWLEDGE_FAILED: // 数据获取失败，弹出提示信息
				closeProgressDialog();
				Toast.makeText(PolicyRequestDetailActivity.this,
						R.string.get_listfailure, Toast.LENGTH_SHORT).show();
				break;

			// Comes from server code "202". The user is sent to LoginActivity and this screen
			// closes.
			case -1:// session失效
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT).show();
				// 跳转到登录界面
				Intent intent = new Intent();
				intent.setClass(PolicyRequestDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				PolicyRequestDetailActivity.this.finish();
				break;
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(),
						R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			case 505:
				// 跳转到登录界面
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				intent = new Intent();
				intent.setClass(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				PolicyRequestDetailActivity.this.finish();
				break;
			// Comes from server code "101". With no user name, the user is sent to login;
			// otherwise a parameter-error toast is shown.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					PolicyRequestDetailActivity.this.finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case 801: // 折扣应该填写为0-100的值
				closeProgressDialog();
				Toast.makeText(PolicyRequestDetailActivity.this,
						R.string.discount_out, Toast.LENGTH_SHORT).show();
				break;

			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT_REQUEST_SUCCESS:
				closeProgressDialog();
				Toast.makeText(PolicyRequestDetailActivity.this,
						R.string.success, Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				Bundle bundle1 = new Bundle();
				intent1.setClass(PolicyRequestDetailActivity.this,
						PolicyRequestListActivity.class);
				bundle1.putString("flag", "success");
				intent1.putExtras(bundle1);
				// Same result as the back arrow in view mode: RESULT_OK with flag "success", then
				// finish.
				setResult(Activity.RESULT_OK, intent1);
				PolicyRequestDetailActivity.this.finish();
				break;
			case SUBMIT_REQUEST_FAILED:
				closeProgressDialog();
				Toast.makeText(PolicyRequestDetailActivity.this,
						R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 跳转页面回调
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an RESULT_OK result is handled, and its extras are read from data.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE1:
				if (bundle != null) {
					// The picked id is kept for getRequestData. The name, when non-empty, goes
					// into both the read-only and the editable project views.
					projectid = bundle.getString("projectid");
					projectname = bundle.getString("projectname");
					if(projectname!=null&&!"".equals(projectname)){
						proname_TextView.setText(projectname);
						proname_EditText.setText(projectname);
					}
					showProgressDialog(getResources().getText(R.string.string_tip).toString(),
							getResources().getText(R.string.waiting_tip).toString());
					getaData();
				}
				break;
			}

		}

	}

	private void reflushUI() {
		// requestInfo is read without a null check, so a detail load must have reached code "100"
		// before this runs.
		failurestate.setText(requestInfo.get("failurestate"));
		act_content.setText(requestInfo.get("notes"));
		// A project picked during this session takes precedence over the loaded name. The customer
		// below follows the same rule.
		if (projectname != "") {
			proname_TextView.setText(projectname);
		} else {
			proname_TextView.setText(requestInfo.get("name"));
		}
		// The editable project field is refreshed only in view mode, so a name picked while
		// editing is kept.
		if (temp == 1) {
			proname_EditText.setText(requestInfo.get("name"));
		}
		if (clienteleName != "") {
			cliname.setText(clienteleName);
		} else {
			cliname.setText(requestInfo.get("clientele"));
		}
		reqTime.setText(requestInfo.get("reqTime"));
		state.setText(requestInfo.get("state"));
		// Only "待提交" and "驳回" requests can be edited or submitted.
		if ("待提交".equals(requestInfo.get("state"))
				|| "驳回".equals(requestInfo.get("state"))) {
			// The submit button and handler row appear only in view mode, and only when
			// failurestate is not "无效".
			if (temp == 1) {
				if (!"无效".equals(requestInfo.get("failurestate"))) {
					button.setVisibility(View.VISIBLE);
					handlelayout.setVisibility(View.VISIBLE);
				} else {
					button.setVisibility(View.GONE);
					handlelayout.setVisibility(View.GONE);
				}
			}
			// The edit image is shown in both modes unless failurestate is "无效".
			if (!"无效".equals(requestInfo.get("failurestate"))) {
				submit.setVisibility(View.VISIBLE);
			} else {
				submit.setVisibility(View.INVISIBLE);
			}
			if ("待提交".equals(requestInfo.get("state"))) {
				approvalResults.setVisibility(View.GONE);
				approvalResult.setVisibility(View.GONE);
			} else if ("驳回".equals(requestInfo.get("state"))) {
				approvalResults.setVisibility(View.VISIBLE);
				approvalResult.setVisibility(View.VISIBLE);
				if (arListItem.size() > 0) {
					approvalResultAdapter.notifyDataSetChanged();
					approvalResult.postInvalidate();
				}
			}
			// Example: with handlers A and B, the labels are [prompt, A, B] and the ids are ["",
			// idA, idB]. Picking position 2 sets nextHandleId to idB.
			nextHandles = new String[nextHandlesList.size() + 1];
			nextHandleIds = new String[nextHandlesIdList.size() + 1];
			nextHandleIds[0] = "";
			nextHandles[0] = "请选择下一处理人";
			for (int i = 0; i < nextHandlesList.size(); i++) {
				nextHandles[i + 1] = nextHandlesList.get(i);
				nextHandleIds[i + 1] = nextHandlesIdList.get(i);
			}
			// The spinner adapter and listener are rebuilt on every refresh from the current
			// handler lists.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.zcy_spinner_item, nextHandles);
			adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
			nextHandle.setAdapter(adapter);
			nextHandle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int position, long id) {
					nextHandleId = nextHandleIds[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
		} else {
			// Any other state is read-only: no edit image, no handler row, and the approval
			// history is shown.
			submit.setVisibility(View.INVISIBLE);
			handlelayout.setVisibility(View.GONE);
			approvalResults.setVisibility(View.VISIBLE);
			approvalResult.setVisibility(View.VISIBLE);
			if (arListItem.size() > 0) {
				approvalResultAdapter.notifyDataSetChanged();
				approvalResult.postInvalidate();
			}
		}
		// The adapters are notified only when their list has rows.
		if (listItem.size() > 0) {
			listItemAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
		if (listItem1.size() > 0) {
			listItemAdapter1.notifyDataSetChanged();
			listViewupdate.postInvalidate();
		}
	}

	/**
	 * 创建请求JSON数据
	 * 
	 */

	public String getData() {
		// Builds a small JSON with the request id, the text of proname and the customer name
		// passed through MyTools.stringtoJson.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":" + "\"" + requestId + "\",");
		sb.append("\"name\":" + "\"" + proname.getText() + "\",");
		sb.append("\"customername\":" + "\"" + MyTools.stringtoJson(cliname.getText().toString()) + "\"");
		sb.append("}");
		Log.e("----CostRequestData----", sb.toString());
		return sb.toString();
	}

	@Override
	public void onPause() {
		// Dismisses any showing progress dialog when the activity leaves the foreground.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The hardware back key finishes at once. Unlike the back arrow, it shows no edit-mode
		// prompt and sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 弹出加载框
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and stores it in pbDialog. closeProgressDialog dismisses
		// only the dialog currently stored there.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 取消加载框
	 */
	protected void closeProgressDialog() {
		// Does nothing when no dialog is showing, so handler cases can call it more than once, as
		// case -3 does.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * 提示框
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出编辑，数据将不保存");
		builder.setTitle("提示");
		// Confirming discards the edits and returns RESULT_OK with flag "success". Cancelling only
		// closes the prompt, and the screen stays in edit mode.
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转至列表
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(PolicyRequestDetailActivity.this,
								PolicyRequestListActivity.class);
						bundle.putString("flag", "success");
						intent.putExtras(bundle);
						setResult(Activity.RESULT_OK, intent);
						PolicyRequestDetailActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * Checks the count, price and rebate of each product row that is a LinearLayout. The first failing row shows a
	 * toast and stops the loop. Returns true when no row fails.
	 */
	private boolean validateInputData() {
		boolean flag = true;
		String rebate = "";
		// getCount includes the notes footer, so this check passes whenever the footer is
		// attached.
		if (listViewupdate.getCount() > 0) {
			for (int i = 0; i < listItem1.size(); i++) {
				View view = listViewupdate.getChildAt(i);
				if (view instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) view;
					rebate = ((MyEditText) layout.findViewById(R.id.rebate))
							.getText().toString();
					String count = ((MyEditText) layout.findViewById(R.id.count))
							.getText().toString();
					String price = ((MyEditText) layout.findViewById(R.id.price))
							.getText().toString();
					try {
						// Both values are parsed only to test that they are numbers. The parsed
						// results are discarded.
						Double.parseDouble(count);
						Double.parseDouble(price);
					} catch (NumberFormatException e) {
						flag = false;
						Toast.makeText(
								PolicyRequestDetailActivity.this,
								"数量和单价必须为数字",
								Toast.LENGTH_SHORT).show();
						break;
					}
					// ValidateUtils.IsInvalidDecimals decides whether the rebate text is
					// acceptable. Only a rebate that passes reaches the upper-bound check.
					if (ValidateUtils.IsInvalidDecimals(rebate)) {
						flag = false;
						Toast.makeText(
								PolicyRequestDetailActivity.this,
								"\u6298\u6263\u4e0d\u80fd\u4e3a\u7a7a",
								Toast.LENGTH_SHORT).show();
						break;
					} else if (Float.valueOf(rebate) > 100) {
						flag = false;
						Toast.makeText(
								PolicyRequestDetailActivity.this,
								"\u6298\u6263\u4e0d\u80fd\u8d85\u8fc7100%",
								Toast.LENGTH_SHORT).show();
						break;
					}

				}

			}
		}
		return flag;
	}

}
