/*
 * Shows one sales opportunity's details and lets the user submit it, optionally naming a next
 * handler. onCreate builds the screen only when a user name is set; initData reads the id from the
 * intent extras, and getData posts it on a worker thread. The worker parses the JSON reply into
 * the shared fields salechanceMap, contactNames, projectProjucts and the next-handler lists, then
 * sends a what code to myHandler. On the main thread, myHandler closes the dialog and then calls
 * reflushUI, shows a toast or opens the login screen. The submit button runs saleChanceSubmit,
 * which posts getSubmitData's JSON; back and success both finish with isUpdate as the result.
 */
package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectProduct;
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

/**
 * 商机明細
 */
public class SaleChanceSubmitActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView topTextView;
	private ImageView goBack;
	private TextView proname;
	private TextView clientelename;
	private TextView contacts;
	private TextView money;
	private TextView owner;
	private TextView projectdesc = null;
	private MyListView goodslistView = null;
	private Button submit;
	
	/**
	 * Filled by getData on the worker thread and read by reflushUI on the main thread only after
	 * GET_SHORTMESSAGE_INFO_SUCCESS arrives.
	 */
	private HashMap<String, String> salechanceMap = null;
	/**
	 * Products of the opportunity; addGoodsInfo turns them into adapter rows.
	 */
	private ArrayList<ProjectProduct> projectProjucts = null;
	
	/**
	 * Names from the reply's contact array; getData clears it before each fill so a reload does
	 * not repeat names.
	 */
	private ArrayList<String> contactNames = new ArrayList<String>();;
	
	/**
	 * Passed as the third argument to NetUtil.HttpPost for the detail and submit requests.
	 */
	public static final int GET_SHORTMESSAGE_INFO = 1001;// 取得信息消息
	public static final int UPDATE_SHORTMESSAGE_INFO = 1002;// 更新信息消息
	public static final int SUSPEND_SALECHANCE = 1003;// 终止商机

	/**
	 * The 1001xx to 1003xx values are message.what codes for myHandler; server codes 101, 106 and
	 * 202 map instead to -3, -2 and -1, and 505 passes through as the number itself.
	 */
	public static final int GET_SHORTMESSAGE_INFO_SUCCESS = 100101;// 取得信息已提成功
	public static final int GET_SHORTMESSAGE_INFO_FAILED = 100102;// 取得信息已提失败
	public static final int NETWORK_CONNECTION_FAILS = 100103;// 网络状态不佳
	public static final int HTTP_TIMEOUT = 100104;// HTTP连接超时;
	public static final int UPDATE_SHORTMESSAGE_INFO_SUCCESS = 100201;// 更新信息成功
	public static final int UPDATE_SHORTMESSAGE_INFO_FAILED = 100202;// 更新信息失败
	public static final int UPDATE_ERROR = 100203;// 更新信息失败
	public static final int SUSPEND_SALECHANCE_SUCCESS = 100301;// 终止商机成功
	public static final int SUSPEND_SALECHANCE_FAILED = 100302;// 终止商机失败

	/**
	 * Set from the submit reply's "tip" field on the worker thread and shown as the toast text for
	 * UPDATE_ERROR.
	 */
	public String tips = "";
	private GarratiaProgressDialog pbDialog;
	private GarratiaProgressDialog stopDialog;
	/**
	 * Becomes true after a successful submit and goes back to the caller in the result extras.
	 */
	private boolean isUpdate = false;
	/**
	 * Opportunity id from the intent extras, used by the detail request and by getSubmitData.
	 */
	String id;
	String requestId = "";
	private String process = "";
	/**
	 * Form body, reassigned by getData and saleChanceSubmit just before each worker thread starts;
	 * the thread reads it when it calls HttpPost.
	 */
	private String map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and no view is looked up, so nothing else in the
		// screen runs.
		if (Config.USERNAME != null) {
			// requestWindowFeature must come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.salechancesubmit);
			initView();
			initData();
		}
	}

	/**
	 * 画面的初始化处理
	 */
	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		goBack = (ImageView) findViewById(R.id.leftImage);
		proname = (TextView) findViewById(R.id.proname);
		clientelename = (TextView) findViewById(R.id.clientelename);
		contacts = (TextView) findViewById(R.id.contacts);
		money = (TextView) findViewById(R.id.money);
		owner = (TextView) findViewById(R.id.owner);
		projectdesc = (TextView) findViewById(R.id.projectdesc);
		goodslistView = (MyListView) findViewById(R.id.goodslistView);
		submit = (Button) findViewById(R.id.updateprogress);
		nextHandle = (Spinner) findViewById(R.id.handle_nxt);
	}

	private String state;

	/**
	 * 初始化数据
	 */
	public void initData() {
		state = getIntent().getStringExtra("state");
		// In the state 待审核 the button keeps its layout space but is hidden.
		if (state.equals("待审核")) {
			submit.setVisibility(Button.INVISIBLE);
		}
		topTextView.setText(R.string.saleschancedetail);
		goBack.setOnClickListener(this);
		submit.setOnClickListener(this);
		goodsItem = new ArrayList<HashMap<String, String>>();
		// Each row map's keys goodsname, price, count, totalprice and remark bind to the TextViews
		// in that order; the extra "id" key put by addGoodsInfo has no view.
		goodsAdapter = new SimpleAdapter(this, goodsItem,
				R.layout.layout_list_item16, new String[] { "goodsname",
						"price", "count", "totalprice", "remark" }, new int[] {
						R.id.goodsname, R.id.price, R.id.count, R.id.totalprice, R.id.remark });
		goodslistView.setAdapter(goodsAdapter);
		goodslistView.setDivider(null);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
			// categry defaults to 1 when absent; any other value removes the button entirely
			// (GONE) rather than hiding it.
			int categry = bundle.getInt("categry", 1);
			if (categry != 1) {
				submit.setVisibility(Button.GONE);
			}
			// Flag 1 makes getData show the progress dialog while loading.
			getData(1, id);
		}
	}

	SimpleAdapter goodsAdapter;
	ArrayList<HashMap<String, String>> goodsItem;

	/**
	 * 取得所有数据
	 */
	public void getData(int flag, final String requestId) {
		// Other flags load without a dialog; the handler's closeProgressDialog call then does
		// nothing.
		if (flag == 1) {
			showProgressDialog(
					getResources().getText(R.string.string_tip).toString(),
					getResources().getText(R.string.waiting_tip).toString());
		}
		map = "";
		map = "username=" + Config.USERNAME;
		// Example body: "username=u1&id=42".
		map = map + "&id=" + requestId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = null;
				String code = "";
				// Exactly one branch below sets what, and the message is sent after the try, so
				// the handler hears of every outcome.
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.SALECHANCE_SUBMIT_DETAIL, map, GET_SHORTMESSAGE_INFO);
					// An empty reply is reported like an unknown code, as
					// GET_SHORTMESSAGE_INFO_FAILED.
					if (!"".equals(res)) {
						// 取得返回码
						// 返回码：100:正常;101:传送数据有误;106:无数据;202:session过期;505:登录受限
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// If parsing fails, code stays "" and the last else branch reports
							// failure; jo is only dereferenced in the "100" branch.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Example: the reply {"code":"106"} sets what to -2, and the handler
						// toasts get_list_no_data.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_INFO_SUCCESS;
							salechanceMap = new HashMap<String, String>();
									
							salechanceMap.put("name", jo.getString("projectname"));//商机名称
							salechanceMap.put("projectid", jo.getString("projectcode"));//商机编号
							salechanceMap.put("clientele", jo.getString("clientelename"));//客户名称
							salechanceMap.put("contacts", jo.getString("clientelename"));//联系人
							salechanceMap.put("money", jo.getString("money"));//需求金额
							salechanceMap.put("projectdesc",
									jo.getString("describe"));//明细
							salechanceMap.put("owner", jo.getString("owner"));//所有者
							contactNames.clear();
							// A missing "contact" array throws here; the outer catch then
							// overwrites the success code with GET_SHORTMESSAGE_INFO_FAILED.
							JSONArray contactArray = jo.getJSONArray("contact");
							for (int i = 0; i < contactArray.length(); i++) {
								JSONObject contactObject = (JSONObject) contactArray.get(i);
								contactNames.add(contactObject.getString("name"));
							}
							projectProjucts = new ArrayList<ProjectProduct>();
							// Each product needs all five fields; a missing one throws and, like
							// the contact array, turns the whole load into a failure.
							JSONArray scaleArray = jo.getJSONArray("scale");// 产品列表
							for (int i = 0; i < scaleArray.length(); i++) {
								JSONObject scaleObject = (JSONObject) scaleArray.get(i);
								ProjectProduct projectProduct = new ProjectProduct();
								projectProduct.setName(scaleObject.getString("productName")); // 產品名称
								projectProduct.setNum(scaleObject.getString("productNum")); // 产品数量
								projectProduct.setPrice(scaleObject.getString("unitPrice")); // 单价
								projectProduct.setTotalPrice(scaleObject.getString("totalPrice")); // 金额
								projectProduct.setRemark(scaleObject.getString("notes")); // 备注
								projectProjucts.add(projectProduct);
							}
							
							// Next handlers are optional: a missing array or field is only logged
							// and the success code stays. Entries are appended to the two
							// index-aligned lists.
							try{
								JSONArray nextHandleArray = jo.getJSONArray("nextHandles");// 下一处理人
								for (int i = 0; i < nextHandleArray.length(); i++) {
									JSONObject nextHandleObject = (JSONObject) nextHandleArray.get(i);
									nextHandlesIdList.add(nextHandleObject.getString("id"));
									nextHandlesList.add(nextHandleObject.getString("name"));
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
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {					
							message.what = GET_SHORTMESSAGE_INFO_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_INFO_FAILED;
					}
				} catch (SocketTimeoutException e1) {
					// Timeouts and refused connections get their own codes for distinct toasts;
					// any other exception, including JSON errors in the success branch, becomes a
					// plain failure.
					message.what = HTTP_TIMEOUT;

				} catch (ConnectException e1) {
					message.what = NETWORK_CONNECTION_FAILS;

				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_INFO_FAILED;
				}
				// myHandler was created on the main thread, so handleMessage runs there and may
				// touch views.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 刷新页面数据
	 */
	public void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		// Must run on the main thread after a successful load, since it reads the fields the
		// worker filled.
		proname.setText(salechanceMap.get("name"));
		clientelename.setText(salechanceMap.get("clientele"));
		money.setText(salechanceMap.get("money"));
		projectdesc.setText(salechanceMap.get("projectdesc"));
		owner.setText(salechanceMap.get("owner"));

		// Names are joined with a trailing semicolon each; ["A","B"] gives "A;B;".
		if (contactNames != null && contactNames.size() > 0) {
			String contactsNames = "";
			for (int i = 0; i < contactNames.size(); i++) {
				contactsNames += contactNames.get(i) + ";";
			}
			contacts.setText(contactsNames);
		}

		// Rows are rebuilt only when there is at least one product.
		if (projectProjucts != null && projectProjucts.size() > 0) {
			addGoodsInfo();
		}
		// The adapter holds goodsItem itself, so this redraws the list with the rows addGoodsInfo
		// just wrote.
		goodsAdapter.notifyDataSetChanged();
		goodslistView.postInvalidate();
		
		// 下一处理人
		nextHandles = new String[nextHandlesList.size() + 1];
		// Index 0 is a prompt with an empty id, so handler i sits at index i+1. With two handlers
		// both arrays have length 3, and picking position 2 selects nextHandlesIdList.get(1).
		nextHandleIds = new String[nextHandlesIdList.size() + 1];
		nextHandleIds[0] = "";
		nextHandles[0] = "请选择下一处理人";
		for (int i = 0; i < nextHandlesList.size(); i++) {
			nextHandles[i+1] = nextHandlesList.get(i);
			nextHandleIds[i+1] = nextHandlesIdList.get(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, nextHandles);
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		nextHandle.setAdapter(adapter);
		nextHandle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> view, View selectedView,
					int position, long id) {

				// getSubmitData reads this later; the prompt's "" leads to isNeedApproveProject 0.
				nextHandleId = nextHandleIds[position];

			}

			public void onNothingSelected(AdapterView<?> view) {

			}

		});
	}

	/**
	 * 事件处理：订单明细信息
	 */
	public void addGoodsInfo() {
		HashMap<String, String> map;
		// The list is refilled in place because the adapter holds this same object; clearing first
		// stops a reload from doubling the rows.
		goodsItem.clear();
		for (int i = 0; i < projectProjucts.size(); i++) {
			map = new HashMap<String, String>();
			map.put("id", projectProjucts.get(i).getId());
			map.put("goodsname", projectProjucts.get(i).getName());
			map.put("count", projectProjucts.get(i).getNum());
			map.put("price", projectProjucts.get(i).getPrice());
			map.put("totalprice", projectProjucts.get(i).getTotalPrice());
			map.put("remark", projectProjucts.get(i).getRemark());
			goodsItem.add(map);
		}
	}

	@Override
	public void onClick(View v) {
		// The back image and the submit button share this listener.
		switch (v.getId()) {
		case R.id.leftImage:
			// Gives the same result as the back key in onKeyDown: RESULT_OK with isUpdate in the
			// extras.
			Intent intent = new Intent(SaleChanceSubmitActivity.this,
					SaleChanceMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isUpdate", isUpdate);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.updateprogress:
			saleChanceSubmit(id);
			break;
		default:
			break;
		}

	}

	/**
	 * 提交商机
	 */
	public void saleChanceSubmit(final String ProjectId) {

		// The id sent is the field id, read inside getSubmitData; the ProjectId parameter is not
		// read.
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		// Example body: data={"id":"42","isNeedApproveProject":"0"}&username=u1.
		map = map + "data=" + getSubmitData();
		map = map + "&username=" + Config.USERNAME;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = null;
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.SALECHANCE_SUBMIT, map, UPDATE_SHORTMESSAGE_INFO);
					if (!"".equals(res)) {
						// 取得返回码
						// 返回码：100:正常;101:传送数据有误;105:提交错误;106:无数据;202:session过期;505:登录受限
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							// If "tip" is absent, the exception comes after code is already set,
							// so the code branches below still apply and tips keeps its old value.
							tips = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = UPDATE_SHORTMESSAGE_INFO_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("105".equals(code)) {
							// 105 is the only code whose toast shows the server's own text, via
							// tips.
							message.what = UPDATE_ERROR;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = UPDATE_SHORTMESSAGE_INFO_FAILED;
						}
					} else {
						message.what = UPDATE_SHORTMESSAGE_INFO_FAILED;
					}
				} catch (SocketTimeoutException e1) {
					message.what = HTTP_TIMEOUT;

				} catch (ConnectException e1) {
					message.what = NETWORK_CONNECTION_FAILS;

				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_SHORTMESSAGE_INFO_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();

	}
	/**
	 * Id of the handler picked in the spinner; null until the first selection.
	 */
	private String nextHandleId;
	
	/**
	 * 提交的信息
	 * 
	 * @return
	 */
	private String getSubmitData() {
		// Builds the JSON by hand. With nextHandleId "7" and id "42" the result is
		// {"id":"42","nextHandleId":"7","isNeedApproveProject":"1"}; with null, "" or "0" it is
		// {"id":"42","isNeedApproveProject":"0"}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + id + "\",");
		if (nextHandleId != null && nextHandleId.length() > 0 && !nextHandleId.equals("0")) {
			sb.append("\"nextHandleId\":\"" + nextHandleId + "\",");
			// isNeedApproveProject is always the last member and carries no comma, so the object
			// stays well formed in both branches.
			sb.append("\"isNeedApproveProject\":\"1\"");
		} else {
			sb.append("\"isNeedApproveProject\":\"0\"");
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Handler处理器
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			// Each branch first closes a progress dialog, then reports the outcome.
			switch (msg.what) {
			case GET_SHORTMESSAGE_INFO_SUCCESS: {
				closeProgressDialog();
				reflushUI();
			}
				break;
			case GET_SHORTMESSAGE_INFO_FAILED: {
				closeProgressDialog();
				Toast.makeText(SaleChanceSubmitActivity.this,
						R.string.get_listfailure, Toast.LENGTH_SHORT).show();
			}
				break;

			case UPDATE_SHORTMESSAGE_INFO_SUCCESS: {
				closeProgressDialog();
				Toast.makeText(SaleChanceSubmitActivity.this, R.string.success,
						Toast.LENGTH_SHORT).show();
				// Set before finish so the result intent carries true.
				isUpdate = true;
				Intent updateIntent = new Intent();
				updateIntent.setClass(SaleChanceSubmitActivity.this,
						IBUMainActivity.class);
				updateIntent.putExtra("isUpdate", isUpdate);
				setResult(RESULT_OK, updateIntent);
				finish();

			}
				break;

			case UPDATE_SHORTMESSAGE_INFO_FAILED: {
				closeProgressDialog();
				Toast.makeText(SaleChanceSubmitActivity.this,
						R.string.failure, Toast.LENGTH_SHORT).show();
			}
				break;
			/* 更新信息失败 */
			case UPDATE_ERROR: {
				closeProgressDialog();
				// tips was written by the worker before it sent this message.
				Toast.makeText(getApplicationContext(), tips,
						Toast.LENGTH_SHORT).show();
			}
				break;

			case -1: {
				// Session expired: opens LoginActivity and finishes this screen.
				closeProgressDialog();
				Toast.makeText(SaleChanceSubmitActivity.this.getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(SaleChanceSubmitActivity.this, LoginActivity.class);
				startActivity(intent1);
				finish();

			}
				break;

			case 505: {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
				finish();
			}
				break;
			case -2: {
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case -3: {
				closeProgressDialog();
				// For code 101, a non-blank user name means bad parameters and only a toast;
				// without one the user is sent to log in.
				if (Config.USERNAME != null
						&& !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
				break;

			case NETWORK_CONNECTION_FAILS:
			{
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case HTTP_TIMEOUT: {
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case SUSPEND_SALECHANCE_SUCCESS: {
				// Closes stopDialog rather than pbDialog and redraws the views from the current
				// fields.
				closeStopProgressDialog();
				Toast.makeText(SaleChanceSubmitActivity.this, R.string.Turn_off_the_success_of_the_project,
						Toast.LENGTH_SHORT).show();
				reflushUI();
				isUpdate = true;
			}
				break;
			case SUSPEND_SALECHANCE_FAILED: {
				closeProgressDialog();
				Toast.makeText(SaleChanceSubmitActivity.this, R.string.Turn_off_the_failed_of_the_project,
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
		}
	};

	/* 画面暂停时调用的方法 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 方法：按键控制，返回键或X处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnValue = false;

		switch (keyCode) {
		// Returning true after finishing stops the default back handling from running too; other
		// keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(SaleChanceSubmitActivity.this,
					SaleChanceMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isUpdate", isUpdate);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}

		return returnValue;
	}

	/**
	 * 展示进度条
	 */
	protected void showProgressDialog(String title, String msg) {
		// Each call creates a new dialog and keeps only the newest in pbDialog.
		pbDialog = new GarratiaProgressDialog(SaleChanceSubmitActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(msg);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Back can dismiss the dialog, but a touch outside it cannot.
		pbDialog.setCancelable(true);
	}

	/**
	 * 展示进度条
	 */
	protected void showStopProgressDialog(String title, String msg) {
		// Unlike showProgressDialog, does not create a second stop dialog while one is still
		// showing.
		if (stopDialog == null || !stopDialog.isShowing()) {
			stopDialog = new GarratiaProgressDialog(SaleChanceSubmitActivity.this);
			stopDialog.setTitle(title);
			stopDialog.setMessage(msg);
			stopDialog.setCanceledOnTouchOutside(false);
			stopDialog.show();
			stopDialog.setCancelable(true);
		}
	}

	/**
	 * 方法：销毁进度条
	 */
	protected void closeProgressDialog() {
		// Does nothing when no dialog is showing, so handler branches can call it unconditionally;
		// the null lets the next show start fresh.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * 方法：销毁进度条
	 */
	protected void closeStopProgressDialog() {
		if (stopDialog != null && stopDialog.isShowing()) {
			stopDialog.dismiss();
			stopDialog = null;
		}
	}

	private Spinner nextHandle = null;
	/**
	 * Built by reflushUI with the prompt at index 0; aligned index for index with nextHandleIds.
	 */
	private String[] nextHandles = null;
	private String[] nextHandleIds = null;
	/**
	 * Filled by getData from the nextHandles array, index-aligned with nextHandlesIdList.
	 */
	private List<String> nextHandlesList = new ArrayList<String>();
	private List<String> nextHandlesIdList = new ArrayList<String>();
}
