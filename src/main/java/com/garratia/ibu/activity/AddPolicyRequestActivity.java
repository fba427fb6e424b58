/*
 * Builds a new policy request form: the user picks a project, the project's product rows are
 * loaded, and the edited rows are posted back to the server. Picking a project starts getData on a
 * worker thread, which fills listItem and clienteleName and then posts a code to myHandler. The
 * Save button runs validateInputData and then addRequest, which reads each visible row view,
 * builds a JSON string in getRequestData and posts it on another worker thread. Both requests
 * share the map field and the progress dialog. myHandler closes the dialog for each code it
 * handles, shows the result, and for session or device codes returns to login.
 */
package com.garratia.ibu.activity;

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
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.SimpleUserAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GoBackDialog;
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

/**
 * 新建申请单
 */
public class AddPolicyRequestActivity extends BaseActivity {
	private ImageView goBack;
	private ImageView save = null;
	private TextView topTextView = null;
	private MyEditText proname = null;// 项目
	private MyEditText cliname = null;// 客户
	private MyListView listView = null;
	/**
	 * Form-encoded body of the latest request, such as username=...&data=... or
	 * username=...&projectid=.... It is built on the UI thread and then read by the worker thread
	 * started right after, so addRequest and getData each overwrite it.
	 */
	private String map = null;
	/**
	 * Empty until a project is chosen; validateInputData refuses to save while it is still "".
	 */
	private String projectid = "";// 项目id
	private String projectname = "";// 项目名称
	private String clienteleName = "";// 客户名称
	/**
	 * Holds only the most recent dialog; closeProgressDialog sets it back to null once it has been
	 * dismissed.
	 */
	private GarratiaProgressDialog pbDialog;

	/**
	 * Footer row below the product list that holds the notes box act_content, whose text
	 * getRequestData sends as notes.
	 */
	private View footerView;
	private AutoCompleteTextView act_content;

	/**
	 * 项目
	 */
	private static final int REQUESTCODE1 = 100;
	/** 申请单解析 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/**
	 * Message codes that addRequest's worker thread sends to myHandler; 1001 itself is only passed
	 * through to NetUtil.HttpPost.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;

	/**
	 * One map per product row with keys productid, goodsname, standard, costprice,
	 * commissionratio, count, price, rebate, totalprice and remark. Only the first six keys are
	 * bound to row views.
	 */
	ArrayList<HashMap<String, String>> listItem;// 商品清单

	SimpleUserAdapter listItemAdapter;

	/**
	 * 获取项目清单信息
	 */
	/** 项目信息解析 */
	public static final int GET_PROJECT_INFO = 1002;
	/**
	 * Message codes from getData's worker thread. HTTP_TIMEOUT is also used by addRequest.
	 */
	public static final int GET_PROJECT_INFO_SUCCESS = 100201;
	public static final int GET_PROJECT_INFO_FAILED = 100202;
	public static final int HTTP_TIMEOUT = 100104;

	/**
	 * 处理接口返回结果
	 */
	public Handler myHandler = new Handler() {
		// Runs on the main thread and receives the single message each worker thread sends. Every
		// case closes the progress dialog first. Negative codes and 505/801 are the server codes
		// translated in addRequest and getData.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 获取项目清单 */
			case GET_PROJECT_INFO_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_PROJECT_INFO_FAILED:
				closeProgressDialog();
				Toast.makeText(AddPolicyRequestActivity.this, "获取项目信息失败，请重新选择项目", Toast.LENGTH_SHORT).show();
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				Toast.makeText(AddPolicyRequestActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				Toast.makeText(AddPolicyRequestActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
				break;

			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(AddPolicyRequestActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			/** 网络连接异常 */
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(AddPolicyRequestActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case -2:// 无记录
				closeProgressDialog();
				Toast.makeText(AddPolicyRequestActivity.this, R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			case -3:// 参数错误
				closeProgressDialog();
				// A parameter error with no logged-in user is treated as a lost session, so the
				// user is sent to login; otherwise only a toast is shown.
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					AddPolicyRequestActivity.this.finish();
				} else {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			// Session taken over elsewhere: the user is always sent to login and this screen is
			// closed.
			case -1:// 已经在其他客户端操作过
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(AddPolicyRequestActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 505:// 特殊设备限制
				closeProgressDialog();
				Toast.makeText(AddPolicyRequestActivity.this, R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.setClass(AddPolicyRequestActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
				break;
			case 801:// 折扣过大
				closeProgressDialog();
				Toast.makeText(AddPolicyRequestActivity.this, R.string.discount_out, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * With no user name the activity sets no layout and wires no listeners, so the view fields
	 * stay null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME == null) {
			return;
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题
			setContentView(R.layout.policyrequestnew);
			initView();
			initData();
		}
	}

	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		save = (ImageView) findViewById(R.id.rightImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		proname = (MyEditText) findViewById(R.id.proname);
		cliname = (MyEditText) findViewById(R.id.cliname);
		// Inflated separately with no parent so it can be added as the list footer in initData.
		footerView = View.inflate(this, R.layout.layout_list_item101, null);
		act_content = (AutoCompleteTextView) footerView.findViewById(R.id.act_content);
		listView = (MyListView) findViewById(R.id.listView);
	}

	public void initData() {
		topTextView.setText(R.string.addpolicyrequest_activity_addpolicy);

		/**
		 * 返回监听
		 */
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GoBackDialog(AddPolicyRequestActivity.this, AddPolicyRequestActivity.this).showDialog();
			}
		});
		/**
		 * 保存按钮点击事件
		 */
		save.setBackgroundResource(R.xml.save_selector);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validateInputData()) {
					addRequest();// 调接口
				}
			}
		});
		/**
		 * 项目名称点击事件
		 */
		proname.setInputType(InputType.TYPE_NULL); // 禁止编辑
		// The field cannot be typed into; a tap release opens the project chooser, and its result
		// arrives in onActivityResult with REQUESTCODE1.
		proname.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(AddPolicyRequestActivity.this, ProjectChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "AddPolicyRequest");
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE1);
				}
				// Returning false leaves the touch unconsumed, so the view still gets its normal
				// touch handling.
				return false;
			}
		});
		/**
		 * 列表
		 */
		listItem = new ArrayList<HashMap<String, String>>();
		// The adapter reads listItem directly, so the items getData adds show after
		// notifyDataSetChanged in reflushUI.
		listItemAdapter = new SimpleUserAdapter(this, listItem, R.layout.layout_list_item100, new String[] { "productid",
				"goodsname", "count", "price", "rebate", "totalprice" }, new int[] { R.id.goodsid, R.id.goodsname,
				R.id.count, R.id.price, R.id.rebate, R.id.totalprice });
		// Added before setAdapter; the footer then sits after the listItem.size() product rows.
		listView.addFooterView(footerView);
		listView.setAdapter(listItemAdapter);
		listView.setDivider(null);// 清除掉下划线
	}

	/**
	 * 新建申请单
	 */
	public void addRequest() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
				R.string.waiting_tip).toString());
		map = "";
		map = map + "username=" + Config.USERNAME;
		// The JSON is read from the row views here on the UI thread, before the worker thread
		// starts.
		map = map + "&data=" + NetUtil.encode(getRequestData());
		new Thread(new Runnable() {
			public void run() {
				String str = "";
				String code = "";
				Message msg = new Message();
				try {
					str = NetUtil.HttpPost(Config.ADD_POLICYREQUEST_URL, map, GET_SHORTMESSAGE_LIST);
					// An empty reply counts as failure. If the reply cannot be parsed or has no
					// code, code stays "" and falls through to GET_SHORTMESSAGE_LIST_FAILED.
					if ("".equals(str)) {
						msg.what = GET_SHORTMESSAGE_LIST_FAILED;
					} else {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(str);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server codes map to handler codes: 100 success, 101 to -3, 106 to -2,
						// 202 to -1, and 505 and 801 are passed on unchanged.
						if ("100".equals(code)) {// 成功
							msg.what = GET_SHORTMESSAGE_LIST_SUCCESS;
						} else if ("101".equals(code)) {// 参数错误
							msg.what = -3;
						} else if ("106".equals(code)) {
							msg.what = -2;// 无记录
						} else if ("202".equals(code)) {
							msg.what = -1;// 已经在其他客户端操作过
						} else if ("505".equals(code)) {
							msg.what = 505;// 特殊设备限制
						} else if ("801".equals(code)) {
							msg.what = 801;// 折扣过大
						} else {
							msg.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					msg.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					msg.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					msg.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Exactly one message is sent per request, so the dialog opened in
				// showProgressDialog is closed by whichever case handles it.
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取项目清单信息
	 */
	public void getData() {
		map = "";
		map = map + "username=" + Config.USERNAME;
		map = map + "&projectid=" + projectid;
		new Thread(new Runnable() {
			public void run() {
				String str = "";
				String code = "";
				Message msg = new Message();
				try {
					// Unlike addRequest, any exception other than a timeout, including a bad
					// number in an item, is reported as NETWORK_CONNECTION_FAILS.
					str = NetUtil.HttpPost(Config.GET_POLICY_PROJECTINFO_URL, map, GET_PROJECT_INFO);
					if ("".equals(str)) {
						msg.what = GET_PROJECT_INFO_FAILED;
					} else {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(str);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// The success code is set before the items are read. If an item then
						// throws, the catch below replaces it, and listItem may be left partly
						// filled.
						if ("100".equals(code)) {
							msg.what = GET_PROJECT_INFO_SUCCESS;

							// Written on this worker thread and shown by reflushUI once myHandler
							// gets GET_PROJECT_INFO_SUCCESS.
							clienteleName = jo.getString("custoomername");// 客户名称

							// Cleared so that choosing another project replaces the rows instead
							// of appending to them.
							listItem.clear();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);

								String price = joo.getString("productprice");
								String count = joo.getString("productnum");
								// Example: price 12.5 and count 4 give 50.0, formatted as "50.00".
								// Because the integer part uses only #, 0.5 becomes ".50".
								DecimalFormat df = new DecimalFormat("####.00");
								String totalprice = df.format(Double.parseDouble(price) * Double.parseDouble(count));

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("productid", joo.getString("productid"));// 商品清单ID
								map.put("goodsname", joo.getString("productname"));
								map.put("standard", joo.getString("specificationmodel"));
								map.put("costprice", joo.getString("costprice"));
								map.put("commissionratio", joo.getString("commissionratio"));
								map.put("count", count);
								map.put("price", price);
								// Every row starts at a discount of 100, meaning full price;
								// getRequestData divides the discount by 100.
								map.put("rebate", "100");
								map.put("totalprice", totalprice);// 总计价格
								map.put("remark", joo.getString("productnotes"));
								listItem.add(map);
							}
						} else if ("106".equals(code)) {
							msg.what = -2;// 无记录
						} else if ("101".equals(code)) {
							msg.what = -3;// 参数错误
						} else if ("202".equals(code)) {
							msg.what = -1;// 已经在其他客户端操作过
						} else if ("505".equals(code)) {
							msg.what = 505;// 特殊设备限制
						} else {
							msg.what = GET_PROJECT_INFO_FAILED;
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					msg.what = HTTP_TIMEOUT;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					msg.what = NETWORK_CONNECTION_FAILS;
				}
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 刷新UI
	 */
	public void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		// Must run on the main thread, which is why it is called only from myHandler.
		cliname.setText(clienteleName);// 客户

		listItemAdapter.notifyDataSetChanged();
		listView.postInvalidate();// 刷新
	}

	/**
	 * 获取请求数据
	 */
	public String getRequestData() {
		// The JSON is built by hand. Only the customer name goes through MyTools.stringtoJson; the
		// other values are inserted as typed.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"notes\":\"" + act_content.getText().toString() + "\",");// 备注
		sb.append("\"projectid\":\"" + projectid + "\",");// 项目id
		sb.append("\"customername\":\"" + MyTools.stringtoJson(cliname.getText().toString()) + "\",");// 客户
		sb.append("\"projectProduct\":[");// start-商品清单
		// Only the product rows are read, not the footer. Row i is paired with listItem entry i
		// for the cost price and commission ratio.
		for (int i = 0; i < listItem.size(); i++) {
			View view = listView.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				String productid = ((TextView) layout.findViewById(R.id.goodsid)).getText().toString();// 商品清单ID
				String productname = ((MyEditText) layout.findViewById(R.id.goodsname)).getText().toString();// 商品名称
				String productnum = ((MyEditText) layout.findViewById(R.id.count)).getText().toString();// 商品数量
				String productprice = ((MyEditText) layout.findViewById(R.id.price)).getText().toString();// 商品价格
				String productdiscount = ((MyEditText) layout.findViewById(R.id.rebate)).getText().toString();// 商品折扣
				DecimalFormat df = new DecimalFormat("####.00");
				// The discount is a percentage. Example: price 20, discount 90 and count 3 give
				// 20*90*3/100 = 54, sent as "54.00".
				String totalprice = String.valueOf(df.format(Double.parseDouble(productprice)
						* Double.parseDouble(productdiscount) * Double.parseDouble(productnum) / 100)); // 商品总计价格

				sb.append("{");
				sb.append("\"productid\":\"" + productid + "\",");
				sb.append("\"productname\":\"" + productname + "\",");// 名称
				sb.append("\"productnum\":\"" + productnum + "\",");// 数量
				sb.append("\"productprice\":\"" + productprice + "\",");// 价格
				sb.append("\"discount\":\"" + productdiscount + "\",");// 折扣
				sb.append("\"totalprice\":\"" + totalprice + "\",");// 总计价格
				// Cost price and commission ratio are not shown in the row, so they come from the
				// listItem entry at the same index.
				sb.append("\"costprice\":\"" + listItem.get(i).get("costprice") + "\",");// 成本单价
				sb.append("\"commissionratio\":\"" + listItem.get(i).get("commissionratio") + "\",");// 成本提成比例
				sb.append("\"productnotes\":\"" + "" + "\"");// 备注
				sb.append("}");
				// No comma after the last row. A row that is skipped because it is not a
				// LinearLayout still leaves out its object, but the commas are decided only by the
				// index.
				if (i != listItem.size() - 1) {
					sb.append(",");// 分隔符
				}
			}
		}
		sb.append("]");// end-商品清单
		sb.append("}");
		Log.e("----RequestData----", sb.toString());
		return sb.toString();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from the project chooser is handled; cancelling leaves the current
		// project and rows as they are.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			// 根据上面发送过去的请求码来区别
			switch (requestCode) {
			/**
			 * 项目
			 */
			case REQUESTCODE1:
				if (bundle != null) {
					// 项目ID
					projectid = bundle.getString("projectid");
					// The project name is shown only when it is non-empty, but projectid is always
					// taken from the bundle.
					projectname = bundle.getString("projectname");
					if (projectname != null && !"".equals(projectname)) {
						proname.setText(projectname);// 项目
					}
					// Opened here and closed by myHandler when getData's message arrives.
					showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
							R.string.waiting_tip).toString());
					getData();// 项目信息
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// Closes the dialog so it does not outlive the visible screen when a request is still
		// running.
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * 监听手机自带的返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean means = false;
		// The hardware back key finishes at once, while the on-screen back image shows
		// GoBackDialog first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			means = true;
		} else {
			means = super.onKeyDown(keyCode, event);
		}
		return means;
	}

	/**
	 * 启动进度条
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 */
	protected void showProgressDialog(String title, String message) {
		// A new dialog is created on each call; an older one still showing is not dismissed here
		// and is no longer referenced.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Back can dismiss the dialog, but a tap outside it cannot.
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgressDialog() {
		// Safe to call repeatedly: a second call finds pbDialog null and does nothing.
		if (null != pbDialog && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * 校验数据
	 * 
	 * @return
	 */
	private boolean validateInputData() {
		boolean flag = true;

		// Rows are checked only after a project is chosen, since before that the list holds just
		// the footer.
		if ("".equals(projectid)) {
			Toast.makeText(AddPolicyRequestActivity.this, R.string.addpolicyrequest_activity_toastone,
					Toast.LENGTH_SHORT).show();
			flag = false;
		} else {

			/** 商品清单校验 */
			if (listView.getCount() > 0) {
				String rebate;// 折扣
				for (int i = 0; i < listItem.size(); i++) {
					// Rows are checked in order, and the first bad row stops the loop with one
					// toast. Count and price only need to parse as numbers.
					View view = listView.getChildAt(i);
					if (view instanceof LinearLayout) {
						LinearLayout layout = (LinearLayout) view;
						rebate = ((MyEditText) layout.findViewById(R.id.rebate)).getText().toString();// 商品折扣
						try {
							Double.parseDouble(((MyEditText) layout.findViewById(R.id.count)).getText().toString());
							Double.parseDouble(((MyEditText) layout.findViewById(R.id.price)).getText().toString());
						} catch (NumberFormatException e) {
							Toast.makeText(AddPolicyRequestActivity.this, "数量和单价必须为数字", Toast.LENGTH_SHORT).show();
							flag = false;
							break;
						}
						if (ValidateUtils.IsInvalidDecimals(rebate)) {
							Toast.makeText(AddPolicyRequestActivity.this, "折扣不能为空", Toast.LENGTH_SHORT).show();
							flag = false;
							break;
						} else if (Integer.valueOf(rebate) > 100) {
							// The discount is compared as an integer, so for example "120" is
							// rejected and "100" is allowed.
							Toast.makeText(AddPolicyRequestActivity.this, "折扣不能超过100%", Toast.LENGTH_SHORT).show();
							flag = false;
							break;
						}
					}
				}
			}

		}

		return flag;
	}
}
