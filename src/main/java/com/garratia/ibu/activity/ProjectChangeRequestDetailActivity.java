/*
 * Shows one project change request loaded from the server by id, and lets the user edit, save or
 * submit it to a chosen next handler while it is in an editable state. onCreate builds and wires
 * the views only when a user name is set; initData reads the "id" extra and calls getDataById,
 * whose worker thread posts a result code to myHandler. On success the handler appends the
 * approval records and calls reflushUI, which picks the visible panels from the state and fills
 * the next-handler spinner. The submit icon toggles temp between view mode (1) and edit mode (0);
 * leaving edit mode saves through getdata and setdata, and button_to sends the chosen handler
 * through submitRequest. Picker screens return project and owner choices through onActivityResult,
 * and setdata prefers these over the loaded values.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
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

public class ProjectChangeRequestDetailActivity extends BaseActivity {
	private ImageView goBack;
	private ImageView submit = null;
	private Button button_to;
	private TextView state = null;
	private EditText source_Attribution_EditText = null;
	private TextView source_Attribution_TextView;
	private MyListView listView = null;
	/**
	 * The three values below come from the project picker result (REQUESTCODE1) and stay null
	 * until it returns; while null, setdata keeps the values loaded from the server.
	 */
	private String Strprojectid;
	private String StrorginOwnerId;
	private String StrorginOwnerName;
	/**
	 * Both ids are loaded in getDataById; setdata overwrites them with any picker choice, so a
	 * later save keeps that choice.
	 */
	private String orginownerId;
	private String ownerId;
	private Spinner nextHandle = null;
	private RelativeLayout approvalResults = null;
	private RelativeLayout handlelayout;
	private TextView changer;
	private TextView reqreason_TextView;
	private EditText reqreason_EditText;
	private TextView proname_TextView;
	private EditText proname_EditText;

	private EditText target_Attribution_EditText;
	private TextView target_Attribution_TextView;

	private TextView topTextView;
	/**
	 * Null until a load succeeds; the back icon checks for null, but setdata and reflushUI
	 * dereference it, so they need a prior successful load.
	 */
	private HashMap<String, String> requestInfo;
	/**
	 * Backing list for the approval-history adapter; this class only appends to it, through addAll
	 * in the handler.
	 */
	ArrayList<HashMap<String, String>> listItem;
	SimpleAdapter listItemAdapter;
	/**
	 * Form body for getDataById; maps below holds the body for the save request.
	 */
	private String map;
	private String maps = "";
	/**
	 * Id picked in the partner picker (REQUESTCODE3); empty until that picker returns.
	 */
	private String Strownerid = "";
	private String tips = "";
	/**
	 * Parallel arrays built by reflushUI: position i in the spinner shows nextHandles[i] and
	 * selects nextHandleIds[i], with position 0 a placeholder.
	 */
	private String[] nextHandles = null;
	private String[] nextHandleIds = null;
	/**
	 * Empty means no handler is chosen, and button_to refuses to submit in that case.
	 */
	private String nextHandleId = "";
	/**
	 * Filled from the "nextHandles" JSON array in id/name pairs, so the same index in both lists
	 * describes one handler.
	 */
	private List<String> nextHandlesList = new ArrayList<String>();
	private List<String> nextHandlesIdList = new ArrayList<String>();
	private String requestId;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Values for Message.what posted by the worker threads; the handler also uses the literals -1,
	 * -2, -3 and 505 for server codes 202, 106, 101 and 505.
	 */
	public static final int HTTP_TIMEOUT = 100104;
	public static final int GET_KNOWLEDGE_LIST = 1001;
	public static final int SUBMIT_REQUEST = 1002;
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int SUBMIT_REQUEST_SUCCESS = 100201;
	public static final int SUBMIT_REQUEST_FAILED = 100202;
	public static final int UPDATE_KNOWLEDGE_FALED = 100105;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	/**
	 * Request codes that tell onActivityResult which picker answered: 101 for the project picker,
	 * 103 for the partner picker.
	 */
	private static final int REQUESTCODE1 = 101;
	private static final int REQUESTCODE3 = 103;
	/**
	 * Mode flag shared by the back icon and the submit icon: 1 is view mode, 0 is edit mode.
	 */
	int temp = 1;
	int num = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user name set, nothing is inflated or wired, so every method that touches views
		// relies on this branch having run.
		if (Config.USERNAME != null) {
			// The window feature has to be requested before setContentView, or the framework
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.projectchangerequestdetail);
			initView();
			initData();
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		submit = (ImageView) findViewById(R.id.rightImage);
		button_to = (Button) findViewById(R.id.button_to);
		topTextView = (TextView) findViewById(R.id.toptext);
		proname_TextView = (TextView) findViewById(R.id.proname_TextView);
		proname_EditText =(EditText) findViewById(R.id.proname_EditText);
		changer = (TextView) findViewById(R.id.changer);
		reqreason_TextView = (TextView) findViewById(R.id.reqreason_TextView);
		reqreason_EditText = (EditText) findViewById(R.id.reqreason_EditText);
		source_Attribution_TextView = (TextView) findViewById(R.id.source_Attribution_TextView);
		source_Attribution_EditText = (EditText) findViewById(R.id.source_Attribution_EditText);
		target_Attribution_TextView = (TextView) findViewById(R.id.target_Attribution_TextView);
		target_Attribution_EditText = (EditText) findViewById(R.id.target_Attribution_EditText);
		state = (TextView) findViewById(R.id.state);
		listView = (MyListView) findViewById(R.id.listView);
		approvalResults = (RelativeLayout) findViewById(R.id.approval_results);
		handlelayout = (RelativeLayout) findViewById(R.id.handlelayout);
		nextHandle = (Spinner) findViewById(R.id.nextHandle);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		topTextView.setText(R.string.projectchangerequestdetail);
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only in the "待提交" or "驳回" state does the back icon look at the mode; any other
				// state, or no loaded data yet, just closes without setting a result.
				if (requestInfo != null
						&& ("待提交".equals(requestInfo.get("state")) || "驳回".equals(requestInfo.get("state")))) {

					// In edit mode the user must confirm losing unsaved edits; in view mode the
					// caller gets RESULT_OK with flag "success".
					if (temp == 0) {
						dialog();
					} else if (temp == 1) {
						Intent mIntent = new Intent();
						Bundle mBundle = new Bundle();
						mIntent.setClass(ProjectChangeRequestDetailActivity.this,
								ProjectChangeRequestListActivity.class);
						mBundle.putString("flag", "success");
						mIntent.putExtras(mBundle);
						setResult(RESULT_OK, mIntent);
						finish();
					}

				} else {
					finish();
				}
			}

		});

		// Prefilled with the current user's name; TYPE_NULL keeps the soft keyboard away, so a
		// finger lifted on the field opens the partner picker instead of typing.
		target_Attribution_EditText.setText(BaseApplication.getUserNameString());
		target_Attribution_EditText.setInputType(InputType.TYPE_NULL);
		target_Attribution_EditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent mIntent = new Intent();
					mIntent.setClass(ProjectChangeRequestDetailActivity.this, PartnerChooseActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("flag", "ProjectChangeRequestDetail");
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent, REQUESTCODE3);

				}
				// Returning false lets the EditText also handle the touch as usual.
				return false;
			}

		});

		// The edit icon and the handler panel stay hidden until reflushUI finds an editable state.
		submit.setVisibility(View.GONE);
		handlelayout.setVisibility(View.GONE);
		submit.setBackgroundResource(R.xml.edit_selector);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering edit mode swaps the text views for edit fields for the reason, project
				// and target; the source owner stays a text view in both modes and changes only
				// through the project picker.
				if (temp == 1) {
					num = 1;
					Toast.makeText(ProjectChangeRequestDetailActivity.this, "进入编辑界面", Toast.LENGTH_SHORT).show();
					submit.setBackgroundResource(R.xml.save_selector);
					button_to.setVisibility(View.GONE);
					reqreason_TextView.setVisibility(View.GONE);
					reqreason_EditText.setVisibility(View.VISIBLE);
					proname_TextView.setVisibility(View.GONE);
					proname_EditText.setVisibility(View.VISIBLE);
					target_Attribution_TextView.setVisibility(View.GONE);
					target_Attribution_EditText.setVisibility(View.VISIBLE);
					source_Attribution_EditText.setVisibility(View.GONE);
					source_Attribution_TextView.setVisibility(View.VISIBLE);
					handlelayout.setVisibility(View.GONE);
					temp = 0;
				} else if (temp == 0) {
					num = 0;
					getdata(requestId);
					button_to.setVisibility(View.VISIBLE);
					reqreason_TextView.setVisibility(View.VISIBLE);
					reqreason_EditText.setVisibility(View.GONE);
					proname_TextView.setVisibility(View.VISIBLE);
					proname_EditText.setVisibility(View.GONE);
					target_Attribution_TextView.setVisibility(View.VISIBLE);
					target_Attribution_EditText.setVisibility(View.GONE);
					source_Attribution_EditText.setVisibility(View.GONE);
					source_Attribution_TextView.setVisibility(View.VISIBLE);
					handlelayout.setVisibility(View.VISIBLE);
					temp = 1;
				}
			}

		});
		button_to.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// nextHandleId is empty when the spinner is on the placeholder at position 0 or
				// the spinner was never filled, so a toast is shown instead of a request.
				if (!"".equals(nextHandleId)) {
					submitRequest(nextHandleId);
				} else {
					Toast.makeText(ProjectChangeRequestDetailActivity.this,
							R.string.costrequestdetail_activity_costrequestdetailtoastone, Toast.LENGTH_SHORT).show();
				}
			}

		});
		// The adapter binds the keys approver, resOpinion and resTime of each record to the row
		// views; getDataById must build records with these same keys.
		listItem = new ArrayList<HashMap<String, String>>();
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.approvalresultlayout,
				new String[] { "approver", "resOpinion", "resTime" },
				new int[] { R.id.approver, R.id.resOpinion, R.id.resTime });
		listView.setAdapter(listItemAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));

		// With no "id" extra, or an empty one, nothing is loaded and the screen keeps its defaults
		// with the edit icon hidden.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			requestId = bundle.getString("id");
		}
		if (requestId != null && !"".equals(requestId)) {
			getDataById(requestId);
		}
		// Same touch pattern as the target field, but it opens the project picker with
		// REQUESTCODE1.
		proname_EditText.setInputType(InputType.TYPE_NULL);
		proname_EditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent mIntent = new Intent();
					mIntent.setClass(ProjectChangeRequestDetailActivity.this, ProjectChooseActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("flag", "AddChangeRequest");
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent, REQUESTCODE1);

				}
				return false;
			}

		});
	}

	/**
	 * Shows the progress dialog, then posts the username and id on a worker thread and maps the
	 * reply to one message: code 100 to GET_KNOWLEDGE_SUCCESS, 101 to -3, 106 to -2, 202 to -1,
	 * 505 to 505, anything else or an empty reply to GET_KNOWLEDGE_FAILED. A timeout gives
	 * HTTP_TIMEOUT, a refused connection NETWORK_CONNECTION_FAILS, any other exception
	 * GET_KNOWLEDGE_FAILED.
	 */
	public void getDataById(final String requestId) {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// For request id 42 and user u1 the body becomes "username=u1&id=42".
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + requestId;
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				String res = null;
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_CHANGEREQUEST_DETAIL_URL, map, GET_KNOWLEDGE_LIST);
					// If the reply is not valid JSON, code stays empty and the request ends in the
					// failure branch, which never touches the null jo.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
						}
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							// requestInfo and the handler lists are filled here on the worker
							// thread. Approval records travel in the message and join listItem on
							// the main thread. The UI reads them only after GET_KNOWLEDGE_SUCCESS
							// arrives on the main thread.
							requestInfo = new HashMap<String, String>();
							// If any of these keys is missing, getString throws and the outer
							// catch replaces the success code with GET_KNOWLEDGE_FAILED, leaving
							// requestInfo partly filled.
							requestInfo.put("name", jo.getString("name"));
							requestInfo.put("changer", jo.getString("changer"));
							
							ownerId= jo.getString("ownerid");
							requestInfo.put("target", jo.getString("ownername"));
							
							orginownerId= jo.getString("orginownerid");
							requestInfo.put("source", jo.getString("orginownername"));
							requestInfo.put("reqreason", jo.getString("changeReason"));
							requestInfo.put("state", jo.getString("resResult"));
							requestInfo.put("purpose", jo.getString("changeReason"));
							requestInfo.put("projectid", jo.getString("projectid"));
							// The list is attached before it is filled; a missing or malformed
							// "approveRecord" array is caught here, so the load still succeeds
							// with whatever records were read.
							ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
							message.obj = records;
							try {
								JSONArray ja = jo.getJSONArray("approveRecord");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("approver", joo.getString("approver"));
									map.put("resOpinion", joo.getString("resOpinion"));
									map.put("resTime", joo.getString("resTime"));
									records.add(map);

								}
							} catch (Exception e) {
								System.out.println(e.getMessage() + "");
							}
							try {
								// A missing "nextHandles" array is caught as well, and the spinner
								// then shows only its placeholder.
								JSONArray ja = jo.getJSONArray("nextHandles");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									nextHandlesIdList.add(joo.getString("id"));
									nextHandlesList.add(joo.getString("name"));
								}
							} catch (Exception e) {
								System.out.println(e.getMessage() + "");
							}
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						}else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = GET_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException ste) {
					System.out.println(ste.getMessage() + "");
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException ce) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					message.what = GET_KNOWLEDGE_FAILED;
				}
				// The single message built above is sent after the try, whatever branch set its
				// code.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 提交请求
	 * 
	 * @param nextHandleId
	 */
	public void submitRequest(String nextHandleId) {
		// Same pattern as getDataById, but every exception other than a timeout, including a
		// refused connection, is reported as NETWORK_CONNECTION_FAILS; on success the handler
		// returns RESULT_OK to the caller and closes the screen.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// For handler 9, user u1 and request 42: "username=u1&nextHandleId=9&id=42".
		final String req = "username=" + Config.USERNAME + "&nextHandleId=" + nextHandleId + "&id=" + requestId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				String res = null;
				String code = "";
				try {
					res = NetUtil.HttpPost(Config.SUBMIT_CHANGEREQUEST_URL, req, SUBMIT_REQUEST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
						}
						if ("100".equals(code)) {
							message.what = SUBMIT_REQUEST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						}else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = SUBMIT_REQUEST_FAILED;
						}
					} else {
						message.what = SUBMIT_REQUEST_FAILED;
					}
				} catch (SocketTimeoutException ste) {
					System.out.println(ste.getMessage() + "");
					message.what = HTTP_TIMEOUT;
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					message.what = NETWORK_CONNECTION_FAILS;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Saves the edits: the body is the username plus the URL-encoded JSON from setdata. setdata
	 * dereferences requestInfo, so calling this before a successful load throws here on the
	 * calling thread.
	 */
	public void getdata(String requestId) {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		maps = "";
		maps = "username=" + Config.USERNAME;
		// setdata runs before the worker starts, so the EditText contents are read on the UI
		// thread.
		maps += "&data=" + NetUtil.encode(setdata(requestId));
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Message message = new Message();
				String res = null;
				String code = "";
				try {
					res = NetUtil.HttpPost(Config.SAVE_OR_UPDATE_PROJECTCHANGE, maps, GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							// "tips" is read after "code"; if it is missing, the exception is
							// caught with code already set, so code alone decides the result.
							tips = jo.getString("tips");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
						}
						if ("100".equals(code)) {
							// Code 100 means the save worked; the handler treats
							// UPDATE_KNOWLEDGE_FALED as success. Unlike the other requests, 505 is
							// not singled out here and falls to SUBMIT_REQUEST_FAILED.
							message.what = UPDATE_KNOWLEDGE_FALED;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = SUBMIT_REQUEST_FAILED;
						}
					} else {
						message.what = SUBMIT_REQUEST_FAILED;
					}
				} catch (SocketTimeoutException ste) {
					System.out.println(ste.getMessage() + "");
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException ce) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					message.what = SUBMIT_REQUEST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the save payload by hand: loaded values from requestInfo and the owner id fields,
	 * each replaced by its picker choice when one exists. It writes picker choices into
	 * orginownerId and ownerId, so the choice outlives this call.
	 */
	public String setdata(String requestId) {
		StringBuffer sb = new StringBuffer();

		String id = requestId;
		String projectid = requestInfo.get("projectid");
		String orginOwnerName = requestInfo.get("source");

		if (Strprojectid != null) {
			projectid = Strprojectid;
		}
		if (StrorginOwnerId != null) {
			orginownerId = StrorginOwnerId;
		}
		if (StrorginOwnerName != null) {
			orginOwnerName = StrorginOwnerName;
		}
		if (Strownerid != "") {
			ownerId = Strownerid;
		}
		// Ids go between quotes as they are; the owner name and the free-text reason go through
		// JSONObject.quote, which escapes quotes and backslashes. Example output:
		// {"changeid":"42","projectid":"p1",...,"purpose":"text"}.
		sb.append("{");
		sb.append("\"changeid\":\"" + id + "\",");
		sb.append("\"projectid\":\"" + projectid + "\",");
		sb.append("\"orginOwnerId\":\"" + orginownerId + "\",");
		sb.append("\"orginOwnerName\":" + JSONObject.quote(orginOwnerName) + ",");
		sb.append("\"ownerid\":\"" + ownerId + "\",");
		// free text typed by the user, escaped so it stays a valid JSON string
		sb.append("\"purpose\":" + JSONObject.quote(reqreason_EditText.getText().toString()));
		sb.append("}");
		return sb.toString();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled picker changes nothing; on RESULT_OK the
		// picker is expected to return a non-null Intent.
		if (resultCode == RESULT_OK) {
			// The project picker returns the project id and name plus its current owner id and
			// name. Both the text view and the edit field are set so either mode shows the choice.
			// An empty name leaves the display unchanged, though Strprojectid is still
			// overwritten.
			if (requestCode == REQUESTCODE1) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Strprojectid = bundle.getString("projectid");
					String projectName = bundle.getString("projectname");		
					StrorginOwnerName = bundle.getString("orginOwnerName");
					StrorginOwnerId = bundle.getString("orginOwnerId");
				
					if (projectName != null && !"".equals(projectName)) {
						proname_EditText.setText(projectName);
						proname_TextView.setText(projectName);
					}
					if (StrorginOwnerName != null && !"".equals(StrorginOwnerName)) {
						source_Attribution_EditText.setText(StrorginOwnerName);
						source_Attribution_TextView.setText(StrorginOwnerName);
					}
				}
			} else if (requestCode == REQUESTCODE3) {
				// Only the target edit field is updated here; the target text view catches up when
				// the save-success message arrives.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Strownerid = "";
					Strownerid = bundle.getString("partnerid");
					String partnername = bundle.getString("partnername");
					if (partnername != null && !"".equals(partnername)) {
						target_Attribution_EditText.setText(partnername);
					}
				}
			}
		}
	}

	/**
	 * Confirms leaving edit mode: confirming returns RESULT_OK with flag "success" and closes, the
	 * same as the back icon in view mode; cancelling keeps the user in edit mode.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出编辑，数据将不保存");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mIntent.setClass(ProjectChangeRequestDetailActivity.this, ProjectChangeRequestListActivity.class);
				mBundle.putString("flag", "success");
				mIntent.putExtras(mBundle);
				setResult(RESULT_OK, mIntent);
				finish();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();

	}

	/**
	 * 控制界面刷新
	 */
	private void reflushUI() {
		// Runs on the UI thread after a successful load and copies each value into both its text
		// view and its edit field, so switching modes shows the same data.
		proname_TextView.setText(requestInfo.get("name"));
		proname_EditText.setText(requestInfo.get("name"));
		changer.setText(requestInfo.get("changer"));
		source_Attribution_TextView.setText(requestInfo.get("source"));
		source_Attribution_EditText.setText(requestInfo.get("source"));
		target_Attribution_EditText.setText(requestInfo.get("target"));
		target_Attribution_TextView.setText(requestInfo.get("target"));
		reqreason_TextView.setText(requestInfo.get("reqreason"));
		reqreason_EditText.setText(requestInfo.get("reqreason"));
		state.setText(requestInfo.get("state"));
		// Only these two states can be edited and submitted; "待提交" hides the approval history and
		// "驳回" shows it.
		if ("待提交".equals(requestInfo.get("state")) || "驳回".equals(requestInfo.get("state"))) {
			handlelayout.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
			button_to.setVisibility(View.VISIBLE);

			if ("待提交".equals(requestInfo.get("state"))) {
				approvalResults.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else if ("驳回".equals(requestInfo.get("state"))) {
				approvalResults.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				if (listItem.size() > 0) {
					listItemAdapter.notifyDataSetChanged();
					listView.postInvalidate();
				}
			}
			// Each array is one longer than its list so index 0 holds the placeholder with an
			// empty id. With handlers A (id 5) and B (id 9), names become [placeholder, A, B] and
			// ids ["", 5, 9], and choosing position 2 sets nextHandleId to 9.
			nextHandles = new String[nextHandlesList.size() + 1];
			nextHandleIds = new String[nextHandlesIdList.size() + 1];
			nextHandleIds[0] = "";
			nextHandles[0] = "请选择下一处理人";
			for (int i = 0; i < nextHandlesList.size(); i++) {
				nextHandles[i + 1] = nextHandlesList.get(i);
				nextHandleIds[i + 1] = nextHandlesIdList.get(i);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					nextHandles);
			adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
			nextHandle.setAdapter(adapter);
			nextHandle.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					nextHandleId = nextHandleIds[position];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
		} else {
			// Any other state is read-only: the edit icon and the handler panel are hidden and
			// only the approval history is shown.
			submit.setVisibility(View.GONE);
			handlelayout.setVisibility(View.GONE);
			approvalResults.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			if (listItem.size() > 0) {
				listItemAdapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
		}

	}

	/**
	 * 创建handler对象
	 */
	public Handler myHandler = new Handler() {
		// Created with the no-argument Handler constructor while the activity is built, so it runs
		// on the main thread's Looper and may touch views. Each named case first closes the
		// progress dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(ProjectChangeRequestDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT)
						.show();
				break;
			case SUBMIT_REQUEST_FAILED:
				closeProgressDialog();
				Toast.makeText(ProjectChangeRequestDetailActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Server code 202 sends the user to the login screen and closes this one; 505 does the
			// same with a different toast.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(ProjectChangeRequestDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
				finish();
				break;

			// Server code 101 counts as a lost login when no user name is set, and as a parameter
			// error otherwise.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent myIntent = new Intent();
					myIntent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(myIntent);
					finish();
				} else {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				if (msg.obj != null) {
					// Records are appended before reflushUI, which notifies the adapter again in
					// the states that show the history.
					listItem.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
				}
				reflushUI();
				break;
			case UPDATE_KNOWLEDGE_FALED:
				closeProgressDialog();
				Toast.makeText(ProjectChangeRequestDetailActivity.this, "数据更新成功", Toast.LENGTH_SHORT).show();
				// After a save the icon goes back to edit, and the target and reason text views
				// take the edited values; the project and source text views were already set by
				// the picker.
				submit.setBackgroundResource(R.xml.edit_selector);
				target_Attribution_TextView.setText(target_Attribution_EditText.getText().toString());
				reqreason_TextView.setText(reqreason_EditText.getText().toString());
				break;
			case SUBMIT_REQUEST_SUCCESS:
				closeProgressDialog();
				Toast.makeText(ProjectChangeRequestDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mIntent.setClass(ProjectChangeRequestDetailActivity.this, ProjectChangeRequestListActivity.class);
				mBundle.putString("flag", "success");
				mIntent.putExtras(mBundle);
				// The caller gets RESULT_OK with flag "success", the same result the back icon and
				// the discard dialog send.
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		// A request still running when the screen is left has its dialog closed here; when its
		// message arrives later, closeProgressDialog finds pbDialog null and does nothing.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always closes without a result and skips the discard confirmation
		// that the back icon shows in edit mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void showProgressDialog(String title, String message) {
		// Every call makes a new dialog and stores it in pbDialog. Back can cancel it but a touch
		// outside cannot, and cancelling it does not stop the worker thread.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// Closing more than once is harmless, because the reference is cleared after the first
		// dismiss; the -3 case relies on this when it closes twice.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
