/*
 * Shows one project-approval request and lets the user approve or reject it with a written
 * opinion. The request id, task id and status come from the launching intent, and getDataById
 * posts them to the server on a worker thread. The JSON reply fills requestInfo and two row lists,
 * and the code in the message sent to myHandler decides whether reflushUI shows the data or a
 * toast or the login screen follows. The approve and reject buttons set flag and call
 * approvalRequest, which posts the JSON built by getData; on success the screen returns RESULT_OK
 * to its caller and closes. Participants for the nextHandles array come back from
 * PartnersChooseActivity through onActivityResult, and both requests share the map field and the
 * single progress dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCheckDetailActivity extends BaseActivity {
	
	/**
	 * Message codes for loading the detail; GET_KNOWLEDGE_LIST is not a handler case but is passed
	 * as the third argument of NetUtil.HttpPost.
	 */
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int GET_KNOWLEDGE_LIST = 1001;
	/**
	 * These two codes are set by both requests, so the same handler cases serve the load and the
	 * submission.
	 */
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	/**
	 * Message codes for submitting the decision; SET_KNOWLEDGE_LIST is only passed to
	 * NetUtil.HttpPost, like GET_KNOWLEDGE_LIST above.
	 */
	public static final int SET_KNOWLEDGE_SUCCESS = 100301;
	public static final int SET_KNOWLEDGE_FAILED = 100302;
	public static final int SET_KNOWLEDGE_LIST = 1002;
	
	private TextView topTextView = null;
	private ImageView goBack = null;
	private TextView proname = null;
	private TextView clientele = null;
	private TextView money = null;
	private TextView discrib = null;
	private TextView contact = null;
	private TextView proposer = null;
	private TextView reqtime = null;
	
	/**
	 * Must hold non-blank text before either button sends a decision; its text becomes apprOpinion
	 * in getData.
	 */
	private EditText opinion = null;
	/**
	 * Read-only display of the chosen participant names, joined with semicolons by
	 * onActivityResult.
	 */
	private MyEditText circularize = null;
	private Button disagree = null;
	private Button agree = null;
	
	/**
	 * request and approval act as two tabs: each click shows one of the two linear layouts, hides
	 * the other and swaps the selected image.
	 */
	private RelativeLayout request = null;
	private RelativeLayout approval = null;
	private RelativeLayout handlelayout = null;
	private LinearLayout requestLayout = null;
	private LinearLayout approvalLayout = null;
	private ImageView selected = null;
	
	private MyListView arListView = null;
	private MyListView goodsListView = null;

	//http请求参数
	private String map = null;
	private GarratiaProgressDialog pbDialog = null;
	/**
	 * Filled on the worker thread in getDataById and read by reflushUI only after
	 * GET_KNOWLEDGE_SUCCESS reaches the handler.
	 */
	private HashMap<String, String> requestInfo = null;
	/**
	 * requestId and taskid come from the intent; projectcode and proposerid come from the server
	 * reply, and all four are echoed back by getData.
	 */
	private String requestId = null;
	private String taskid = null;
	private String projectcode = "";
	private String proposerid = null;
	/**
	 * Sent as approveFlag: the agree button sets 3 and the disagree button sets 4, always just
	 * before approvalRequest.
	 */
	private int flag = 3;
	/**
	 * Parallel lists in which index i describes one chosen participant; getData reads ids and
	 * names by the same index.
	 */
	private ArrayList<String> participantIds = new ArrayList<String>();
	private ArrayList<String> participantNames = new ArrayList<String>();
	private ArrayList<String> participantPhones = new ArrayList<String>();
	/**
	 * Status text from the intent; it decides whether the approval tab opens or a hasapprovaled
	 * toast appears.
	 */
	private String state = "";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With no logged-in user nothing is inflated, so the screen stays empty.
		super.onCreate(savedInstanceState);
		// 未登录时不初始化界面
		if (Config.USERNAME != null) {
			// requestWindowFeature has to run before setContentView, and initView before initData,
			// because initData uses the views it finds.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.projectcheckdetail);
			initView();
			initData();
		}
	}
	
	/**
	 * UI控件初始化
	 */
	private void initView(){
		goBack = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView)findViewById(R.id.toptext);
		proname = (TextView)findViewById(R.id.proname);
		clientele = (TextView)findViewById(R.id.clientele);
		money = (TextView)findViewById(R.id.money);
		discrib = (TextView)findViewById(R.id.discrib);
		contact = (TextView)findViewById(R.id.contact);
		proposer = (TextView)findViewById(R.id.proposer);
		reqtime = (TextView)findViewById(R.id.reqtime);
		arListView = (MyListView)findViewById(R.id.ar_listView);
		goodsListView = (MyListView)findViewById(R.id.goods_listView);

		request = (RelativeLayout)findViewById(R.id.request);
		approval = (RelativeLayout)findViewById(R.id.approval);
		selected = (ImageView)findViewById(R.id.selected);
		requestLayout = (LinearLayout)findViewById(R.id.requestlayout);
		approvalLayout = (LinearLayout)findViewById(R.id.approvallayout);
		opinion = (EditText)findViewById(R.id.opinion);
		circularize = (MyEditText)findViewById(R.id.circularize);
		
		handlelayout = (RelativeLayout)findViewById(R.id.handlelayout);
		// Hidden from the start; nothing below shows it again.
		handlelayout.setVisibility(View.GONE);
		agree = (Button)findViewById(R.id.agree);
		disagree = (Button)findViewById(R.id.disagree);
	}
	
	/**
	 * Backing lists of the two adapters; rows are added only in the runnable posted to myHandler,
	 * so they change on the handler's thread.
	 */
	private ArrayList<HashMap<String, String>> goodsListItem = null;
	SimpleAdapter goodsListItemAdapter = null;

	ArrayList<HashMap<String, String>> arListItem = null;
	SimpleAdapter arListItemAdapter = null;
	
	/**
	 * 初始化数据
	 */
	private void initData(){	
		topTextView.setText(R.string.projectapproval);
		//返回
		goBack.setOnClickListener(new OnClickListener() {
			public void onClick(View pView) {
				finish();
			}
		});
		
		//查看申请
		request.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg) {
				requestLayout.setVisibility(View.GONE);
				approvalLayout.setVisibility(View.VISIBLE);
				selected.setBackgroundResource(R.drawable.approval1);
			}
		});
		
		//审批
		approval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg) {
				// equals is called on the constant, so a null state from the bundle falls to the
				// toast branch instead of throwing.
				if ("\u5f85\u5ba1\u6279".equals(state)) {
					requestLayout.setVisibility(View.VISIBLE);
					approvalLayout.setVisibility(View.GONE);
					selected.setBackgroundResource(R.drawable.approval2);					
				} else {
					Toast.makeText(ProjectCheckDetailActivity.this, R.string.hasapprovaled,
							Toast.LENGTH_SHORT).show();	
				}
			}
		});
		
		//同意
		agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag is set before the opinion check, so a refused click still leaves the
				// chosen value in place.
				flag = 3;
				if (!"".equals(opinion.getText().toString().trim())) {
					approvalRequest();					
				} else {
					Toast.makeText(ProjectCheckDetailActivity.this, R.string.inputOpinion,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//拒绝
		disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				flag = 4;
				if (!"".equals(opinion.getText().toString().trim())) {
					approvalRequest();					
				} else {
					Toast.makeText(ProjectCheckDetailActivity.this, R.string.inputOpinion,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// TYPE_NULL keeps the soft keyboard away; the field can be changed only through the
		// chooser opened below.
		circularize.setInputType(InputType.TYPE_NULL);
		circularize.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Acting only on ACTION_UP opens the chooser once per tap instead of once for each
				// touch event.
				if (arg1.getAction() == MotionEvent.ACTION_UP) { 
					Intent intent = new Intent();
					intent.setClass(ProjectCheckDetailActivity.this, PartnersChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "projectcheck");
					// The current selection is sent along, presumably so the chooser can start
					// from it.
					bundle.putStringArrayList("participantIds", participantIds);
					bundle.putStringArrayList("participantNames", participantNames);
					bundle.putStringArrayList("participantPhones", participantPhones);
					intent.putExtras(bundle);
					// Request code 102 is the one onActivityResult checks for.
					startActivityForResult(intent, 102);
				}
				// Returning false lets the view go on with its own touch handling.
				return false;
			}
		});

		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			requestId = bundle.getString("id");
			taskid = bundle.getString("taskid");
			state = bundle.getString("state");
		}
		
		goodsListItem = new ArrayList<HashMap<String, String>>();
		goodsListItemAdapter = new SimpleAdapter(this,goodsListItem,
				R.layout.layout_list_item16, new String[] { "productname",
						"productnum", "productprice", "totalprice", "notes" }, new int[] {
						R.id.goodsname, R.id.count, R.id.price,
						R.id.totalprice, R.id.remark });
		goodsListView.setAdapter(goodsListItemAdapter);
		goodsListView.setDivider(getResources().getDrawable(R.drawable.line_list));

		arListItem = new ArrayList<HashMap<String, String>>();
		arListItemAdapter = new SimpleAdapter(this,arListItem,
				R.layout.approvalresultlayout, new String[] { "approver",
						"resOpinion", "resTime" }, new int[] { R.id.approver,
						R.id.resOpinion, R.id.resTime });
		arListView.setAdapter(arListItemAdapter);
		arListView.setDivider(getResources().getDrawable(R.drawable.line_list));
		// The detail is fetched only when both ids are present and non-empty; otherwise the screen
		// keeps its empty fields.
		if (requestId != null && !"".equals(requestId) && taskid != null && !"".equals(taskid)) {
			getDataById(taskid, requestId);
		}
	}

	//网络交互
	public void getDataById(final String taskid, final String requestId) {
		// Builds a form-encoded body and runs the POST on a new thread; the result reaches the UI
		// only through myHandler.
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// map is a shared field; approvalRequest rebuilds it the same way, and the thread reads it
		// when it starts.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + requestId;
		map += "&taskid=" + taskid;
		new Thread(new Runnable() {
			public void run() {
				String retString = "";
				String code = "";
				Message message = new Message();
				// Rows are gathered in local lists first so the adapters' lists are never touched
				// off the handler's thread.
				final ArrayList<HashMap<String, String>> goodsRows = new ArrayList<HashMap<String, String>>();
				final ArrayList<HashMap<String, String>> arRows = new ArrayList<HashMap<String, String>>();
				try {
					retString = NetUtil.HttpPost(
							Config.GET_PROJECTCHECK_INFO_URL, map,
							GET_KNOWLEDGE_LIST);
					// An empty reply counts as a plain failure without any JSON parsing.
					if (!"".equals(retString)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(retString);
							code = jo.getString("code");
						} catch (JSONException e1) {
							System.out.println("" + e1.getMessage());
						}
						// Server codes map to handler cases: 101 to -3, 106 to -2, 202 to -1, 505
						// to 505, and any other code to GET_KNOWLEDGE_FAILED.
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							requestInfo = new HashMap<String, String>();
							requestInfo.put("name", jo.getString("name"));
							requestInfo.put("clientele",jo.getString("customername"));
							requestInfo.put("money", jo.getString("money"));
							requestInfo.put("discrib", jo.getString("describe"));

							String strcontact = "";
							// A JSONException in this block stops the contact, product and record
							// parsing but keeps the success code, so the rows parsed before it are
							// still shown.
							try {
								JSONArray joo = jo.getJSONArray("contact");
								// With an empty contact array no "contact" key is stored, and
								// reflushUI then sets the field from a null lookup.
								if (joo.length() > 0) {
									for (int i = 0; i < joo.length(); i++) {
										JSONObject jooo = (JSONObject) joo.get(i);
										// Each name is prefixed with a comma and the first
										// character is removed: names A and B give ",A,B", then
										// "A,B".
										strcontact += ","
												+ jooo.getString("contactname");
									}
									strcontact = strcontact.substring(1, strcontact.length());
									requestInfo.put("contact", strcontact);
								}
								JSONArray ja0 = jo.getJSONArray("productList");
								for (int i = 0; i < ja0.length(); i++) {
									JSONObject joo0 = (JSONObject) ja0.get(i);
									HashMap<String, String> map0 = new HashMap<String, String>();
									map0.put("productname", joo0.getString("productname"));
									map0.put("productnum", joo0.getString("productnum"));
									map0.put("productprice", joo0.getString("productprice"));

									// Quantity times price, shown with two decimals: productnum
									// "3" and productprice "2.5" give 7.5, formatted as "7.50"; a
									// product below one, such as 0.5, prints as ".50" because the
									// pattern asks for no integer digit.
									DecimalFormat df = new DecimalFormat("####.00");
									String totalprice = String.valueOf(df.format(Double
											.valueOf(joo0.getString("productnum"))
											* Double.valueOf(joo0
													.getString("productprice"))));
									map0.put("totalprice", totalprice);
									
									map0.put("notes", joo0.getString("notes"));
									// Rows are collected here and moved into the adapters' lists
									// on the handler's thread.
									goodsRows.add(map0);
								}

								JSONArray ja = jo.getJSONArray("approveRecord");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo1 = (JSONObject) ja.get(i);
									HashMap<String, String> map1 = new HashMap<String, String>();
									map1.put("approver", joo1.getString("approver"));
									map1.put("resOpinion", joo1.getString("resOpinion"));
									map1.put("resTime", joo1.getString("resTime"));
									arRows.add(map1);
								}
							} catch (JSONException e) {
								System.out.println("" + e.getMessage());
							}
							// These reads sit outside the inner try, so a missing key here jumps
							// to the outer catch and turns the whole load into
							// GET_KNOWLEDGE_FAILED.
							projectcode = jo.getString("projectcode");
							proposerid = jo.getString("proposerid");
							requestInfo.put("proposer", jo.getString("proposer"));

							requestInfo.put("reqtime", jo.getString("applyDate"));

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
				// The row runnable is posted before the message is sent to the same handler, so
				// the rows are already in the lists when reflushUI runs.
				if (message.what == GET_KNOWLEDGE_SUCCESS) {
					myHandler.post(new Runnable() {
						public void run() {
							goodsListItem.addAll(goodsRows);
							arListItem.addAll(arRows);
							goodsListItemAdapter.notifyDataSetChanged();
							arListItemAdapter.notifyDataSetChanged();
						}
					});
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Sends the decision for the loaded request; it relies on getDataById having set proposerid
	 * and projectcode, as getData writes them unchecked.
	 */
	public void approvalRequest() {
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map = "username=" + Config.USERNAME;
		// The JSON built by getData goes in, URL-encoded, as the data parameter.
		map += "&data=" + NetUtil.encode(getData());

		new Thread(new Runnable() {
			public void run() {
				String retString = "";
				String code = "";
				Message message = new Message();
				try {
					retString = NetUtil.HttpPost(
							Config.GET_UPDATE_PROJECTCHECK_URL, map,
							SET_KNOWLEDGE_LIST);
					// The reply is read only for its code, using the same mapping as the load
					// except that unknown codes become SET_KNOWLEDGE_FAILED.
					if (!"".equals(retString)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(retString);
							code = jo.getString("code");
						} catch (JSONException e1) {
							System.out.println("" + e1.getMessage());
						}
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

	//Handler回调函数
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
				
			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(ProjectCheckDetailActivity.this,
						R.string.get_listfailure, Toast.LENGTH_SHORT).show();
				break;
				
			// On success the caller gets RESULT_OK with flag "success" in the extras, and the
			// screen closes.
			case SET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(ProjectCheckDetailActivity.this,
						R.string.success, Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				Bundle boundle1 = new Bundle();
				intent1.setClass(ProjectCheckDetailActivity.this,
						ProjectCheckListActivity.class);
				boundle1.putString("flag", "success");
				intent1.putExtras(boundle1);
				ProjectCheckDetailActivity.this.setResult(RESULT_OK, intent1);
				ProjectCheckDetailActivity.this.finish();
				break;

			case SET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(ProjectCheckDetailActivity.this,
						R.string.failure, Toast.LENGTH_SHORT).show();
				break;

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
				
			// For -3 the login screen opens only when no user name is set; otherwise the reply is
			// shown as a parameter error.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent = new Intent();		
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
				break;

			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data,
						Toast.LENGTH_SHORT).show();
				break;
				
			// -1 and 505 both send the user to the login screen and close this one, with different
			// toasts.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent in = new Intent();
				in.setClass(ProjectCheckDetailActivity.this, LoginActivity.class);
				startActivity(in);
				finish();
				break;	
				
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(i);
				finish();
				break;	
			}
		}
	};

	/**
	 * Copies requestInfo into the text views and refreshes only the lists that hold rows.
	 */
	private void reflushUI() {
		proname.setText(requestInfo.get("name"));;
		clientele.setText(requestInfo.get("clientele"));
		contact.setText(requestInfo.get("contact"));
		money.setText(requestInfo.get("money"));
		discrib.setText(requestInfo.get("discrib"));
		contact.setText(requestInfo.get("contact"));
		proposer.setText(requestInfo.get("proposer"));
		reqtime.setText(requestInfo.get("reqtime"));
		if (goodsListItem.size() > 0) {
			goodsListItemAdapter.notifyDataSetChanged();
			goodsListView.postInvalidate();
		}
		if (arListItem.size() > 0) {
			arListItemAdapter.notifyDataSetChanged();
			arListView.postInvalidate();
		}
	}
	
	/**
	 * 组装json请求参数
	 * @return String
	 */
	public String getData() {
		// Builds the request JSON by hand as one object with the request fields and a nextHandles
		// array.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Only the opinion and the participant names pass through MyTools. Other values go in as they are, and a null one
		// appears as the text "null".
		sb.append("\"id\":\"" + requestId + "\",");
		sb.append("\"taskid\":\"" + taskid + "\",");
		sb.append("\"proposerid\":\"" + proposerid + "\",");
		sb.append("\"projectcode\":\"" + projectcode + "\",");
		sb.append("\"approveFlag\":\"" + flag + "\",");
		sb.append("\"apprOpinion\":\"" + MyTools.stringtoJson(MyTools.replaceBlank(opinion.getText().toString())) + "\",");
		sb.append("\"nextHandles\":");
		sb.append("[");
		// Each participant becomes {"id":...,"name":...} with a comma after all but the last: two
		// chosen people give [{...},{...}], and none give [].
		if (participantIds != null && participantIds .size() > 0) {
			for (int i = 0; i < participantIds.size(); i++) {	
				sb.append("{\"id\":\"" + participantIds.get(i) + "\",");
				// participantNames is read by the index from participantIds, so both lists must
				// hold the same number of entries.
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
	 * 添加传阅人回传参数
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only answers from the chooser started with request code 102 that returned RESULT_OK are
    	// used; a cancelled choice keeps the old selection.
    	if(RESULT_OK == resultCode && requestCode == 102) { 
    		Bundle bundleParticipant = data.getExtras(); 
    		if (bundleParticipant != null) {
    			participantIds.clear();
    			participantNames.clear();
    			participantPhones.clear();
        		// The old lists are cleared and then replaced by the ones the chooser returned.
        		participantIds = bundleParticipant.getStringArrayList("participantIds");
        		participantNames = bundleParticipant.getStringArrayList("participantNames");
        		participantPhones = bundleParticipant.getStringArrayList("participantPhones");
        		String circularizers = "";
        		if (participantNames != null && participantNames.size() > 0) {
					for (int i = 0; i < participantNames.size(); i++) {
						// Each name is followed by a semicolon: Li and Wang give "Li;Wang;".
						circularizers += participantNames.get(i) + ";";
					}
        		}
        		// The field is cleared first so an empty selection leaves it blank instead of
        		// showing the previous names.
        		circularize.setText("");
        		if (circularizers != null && !"".equals(circularizers)) {
        			circularize.setText(circularizers);
        		}
        	}
    	}
    }
	
	@Override
	public void onPause() {
		// The dialog is closed before leaving the screen so it does not stay attached to a paused
		// activity.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and returns true so the key is treated as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 添加提示框
	 * @param title String
	 * @param message String
	 */
	protected void showProgressDialog(String title, String message) {
		// A new dialog is made for each call; closeProgressDialog then dismisses whichever one
		// pbDialog holds.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Back can cancel the dialog, but a touch outside it cannot, as set two lines above.
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭提示框
	 */
	protected void closeProgressDialog() {
		// Safe to call more than once: after the first dismiss pbDialog is null and later calls do
		// nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
