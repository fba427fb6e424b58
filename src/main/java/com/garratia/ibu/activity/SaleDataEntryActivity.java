/*
 * Android screen for entering one sales record: client, project name, contract number, chosen
 * products with a count per row, receipt amount, reduction amount and remark. Client and products
 * are picked in other activities started for a result, and onActivityResult stores what they
 * return in fields and in parallel product lists, then rebuilds the product list view. Typing a
 * row count recomputes that row's subtotal and the sum over the visible rows. Saving validates the
 * input, builds a JSON string from the views and lists, and posts it on a worker thread. The
 * server code is turned into a message that myHandler handles on the main thread by showing a
 * toast, and it may open login or finish.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUClienteleChooseActivity;
import com.garratia.ibu.R;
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
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售明细数据录入
 *
 */
public class SaleDataEntryActivity extends BaseActivity {

	private ImageView goHome;
	private ImageView submitdata = null;
	/**
	 * Non-editable field whose touch opens the product chooser; after a choice it shows the
	 * product names joined by ";".
	 */
	private MyEditText addgoods = null;

	private TextView titleText = null;

	private MyListView listView;

	/**
	 * Scratch reference reused by the total loop in the row TextWatcher; it holds no lasting
	 * state.
	 */
	private MyEditText rowTotalPriceEdit;
	/**
	 * Shows the sum of the row subtotals, recomputed whenever a row count changes.
	 */
	private TextView contractAmountEdit = null;

	private MyEditText proname; // 项目名称
	private MyEditText contactNo; // 合同编号
	private MyEditText clientNameEdit; // 客户名称
	private MyEditText receiptdetail;// 当月回款
	private MyEditText extramoney;// 减免金额
	private EditText remark;

	/**
	 * Request code for the product chooser; REQUESTCODE2 is for the client chooser, and
	 * onActivityResult branches on them.
	 */
	private static final int REQUESTCODE1 = 101;
	private static final int REQUESTCODE2 = 102;

	/**
	 * Null whenever no dialog is showing: showProgressDialog sets it and closeProgressDialog
	 * clears it after dismissing.
	 */
	private GarratiaProgressDialog pbDialog = null;

	/**
	 * Server "tip" text, written on the worker thread in submitData and read by the OTHER_ERROE
	 * branch of myHandler.
	 */
	String tips = null;
	/**
	 * Form body rebuilt on each submit and read by the worker thread that posts it.
	 */
	private String map = "";
	/**
	 * Set from the client chooser result and written into the JSON as is, without passing through
	 * MyTools.stringtoJson.
	 */
	private String customerId = "";

	/** handler消息 */
	public static final int UPDATE_DATAENTRY = 1002;
	/**
	 * Message codes sent by the submit thread to myHandler; UPDATE_DATAENTRY itself is passed to
	 * NetUtil.HttpPost.
	 */
	public static final int HTTP_TIMEOUT = 100104;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int OTHER_ERROE = 1003;
	public static final int UPDATE_DATAENTRY_SUCCESS = 100201;
	public static final int UPDATE_DATAENTRY_FAILED = 100202;

	/**
	 * Parallel lists: index i in each list describes the same product. They are sent to the
	 * product chooser on every open and replaced by the lists it returns.
	 */
	private ArrayList<String> goodsIds = new ArrayList<String>();
	private ArrayList<String> goodsPrices = new ArrayList<String>();
	private ArrayList<String> goodsNames = new ArrayList<String>();
	private ArrayList<String> goodsCostPrices = new ArrayList<String>();
	private ArrayList<String> goodsStcok = new ArrayList<String>();
	private ArrayList<String> goodsCommissionratios = new ArrayList<String>();

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, the
	 * main thread. The worker thread in submitData reaches the UI only through this handler.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Server code 202: a toast, then login, then this screen closes.
			case -1:// session失效
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// Server code 106: the dialog closes and a no-data toast is shown.
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data,
						Toast.LENGTH_SHORT).show();
				break;
			// Server code 101: it goes to login only when Config.USERNAME is null or blank;
			// otherwise only the dialog closes.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent1);
					finish();
				}
				break;
			// Server code 707: shows the server's tip text.
			case OTHER_ERROE:
				closeProgressDialog();
				Toast.makeText(SaleDataEntryActivity.this, tips,
						Toast.LENGTH_SHORT).show();
				break;
			// Server code 100: returns RESULT_OK with flag "success" to the caller. The intent is
			// only result data, so its target class is not started.
			case UPDATE_DATAENTRY_SUCCESS:
				closeProgressDialog();
				Toast.makeText(SaleDataEntryActivity.this, R.string.success,
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(),
						SaleDataListActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("flag", "success");
				intent1.putExtras(bundle1);
				SaleDataEntryActivity.this.setResult(RESULT_OK, intent1);
				finish();
				break;
			case UPDATE_DATAENTRY_FAILED:
				closeProgressDialog();
				Toast.makeText(SaleDataEntryActivity.this, R.string.failure,
						Toast.LENGTH_SHORT).show();
				break;

			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
				
				// Server code 505: a login-limitation toast, then login, then this screen closes.
				case 505:// 为505异地登陆的情形
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user nothing is inflated, so the view fields stay null and no listener
		// is set.
		if (Config.USERNAME != null) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.saledataentry);
			initView(); // 初始化控件
			initData(); // 初始化数据
		}
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		goHome = (ImageView) findViewById(R.id.leftImage);
		submitdata = (ImageView) findViewById(R.id.rightImage);
		addgoods = (MyEditText) findViewById(R.id.addgoods);
		titleText = (TextView) findViewById(R.id.toptext);
		proname = (MyEditText) findViewById(R.id.proname);
		contactNo = (MyEditText) findViewById(R.id.contactNo);
		clientNameEdit = (MyEditText) findViewById(R.id.clientNameEdit);
		contractAmountEdit = (TextView) findViewById(R.id.contractAmountEdit);
		receiptdetail = (MyEditText) findViewById(R.id.receiptdetail);
		extramoney = (MyEditText) findViewById(R.id.extramoney);
		remark = (EditText) findViewById(R.id.remark);
		listView = (MyListView) findViewById(R.id.listView);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		titleText.setText(R.string.addsklr);
		// The project name defaults to today's date as year年month月day日 followed by 销售明细.
		proname.setText(getDate()+"销售明细");
		goHome.setOnClickListener(new View.OnClickListener() { // 返回主菜单

					@Override
					public void onClick(View v) {
						new GoBackDialog(SaleDataEntryActivity.this,
								SaleDataEntryActivity.this).showDialog();
					}
				});
		submitdata.setBackgroundResource(R.xml.save_selector);
		submitdata.setOnClickListener(new View.OnClickListener() {// 保存销售明细
					@Override
					public void onClick(View v) {
						if (inputFormatCheck()) {
							submitData();
						}
					}
				});
		// TYPE_NULL keeps the keyboard away, so the field acts as a button. Returning false from
		// onTouch lets the view still handle the event.
		clientNameEdit.setInputType(InputType.TYPE_NULL); 
		clientNameEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					Intent intent = new Intent(SaleDataEntryActivity.this,
							IBUClienteleChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "SaleData");
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE2); // 跳转至客户列表页面
					break;
				}
				}
				return false;
			}
		});

		addgoods.setInputType(InputType.TYPE_NULL); 
		addgoods.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					Intent intent = new Intent();
					intent.setClass(SaleDataEntryActivity.this,
							GoodsChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "saleDataEntry");
					// The current selection goes to the chooser so the choice can start from it.
					bundle.putStringArrayList("goodsIds", goodsIds);
					bundle.putStringArrayList("goodsPrices", goodsPrices);
					bundle.putStringArrayList("goodsNames", goodsNames);
					bundle.putStringArrayList("goodsCostPrices", goodsCostPrices);
					bundle.putStringArrayList("goodsCommissionratios", goodsCommissionratios);
					bundle.putStringArrayList("goodsStcok", goodsStcok);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE1);
					break;
				}
				}
				return false;
			}
		});
	}

	/**
	 * Builds an unpadded year-month-day string. One is added to the month because Calendar.MONTH
	 * counts from zero.
	 */
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String currentTime = year + "-" + month + "-" + day;
		return currentTime;
	}
	
	/**
	 * Reads the same calendar fields as getCurrentTime, but joins them with 年, 月 and 日.
	 */
	public String getDate(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String currentTime = year + "年" + month + "月" + day+"日";
		return currentTime;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (requestCode == REQUESTCODE1) {
				if (bundle != null) {
					// The old lists are emptied and then replaced by the returned ones. A list
					// whose key is missing becomes null, and the view is rebuilt only when ids,
					// names and prices are all non-empty.
					goodsIds.clear();
					goodsNames.clear();
					goodsPrices.clear();
					goodsCostPrices.clear();
					goodsCommissionratios.clear();
					goodsStcok.clear();
					goodsIds = bundle.getStringArrayList("goodsIds");
					goodsNames = bundle.getStringArrayList("goodsNames");
					goodsPrices = bundle.getStringArrayList("goodsPrices");
					goodsCostPrices = bundle.getStringArrayList("goodsCostPrices");
					goodsCommissionratios = bundle.getStringArrayList("goodsCommissionratios");
					goodsStcok = bundle.getStringArrayList("goodsStcok");
					String addGoodsStr = "";
					if (goodsIds != null && goodsNames != null
							&& goodsPrices != null && goodsIds.size() > 0
							&& goodsNames.size() > 0 && goodsPrices.size() > 0) {
						// Each name gets a trailing ";", so names A and B give "A;B;".
						for (int i = 0; i < goodsNames.size(); i++) {
							addGoodsStr += goodsNames.get(i) + ";";
						}
						addgoods.setText(addGoodsStr);
						// A new adapter makes fresh rows, so counts entered earlier are lost and
						// each subtotal starts at "0.00".
						MyAdapter adapter = new MyAdapter();
						listView.setAdapter(adapter);
					}
				}
			} else if (requestCode == REQUESTCODE2) {
				if (bundle != null) {
					// customerId is stored even when the name is empty, but the name is shown only
					// when both values are non-empty.
					customerId = bundle.getString("customerId");
					String customerName = bundle.getString("customerName");
					if (customerName != null && !"".equals(customerName)) {
						if (customerId != null && !"".equals(customerId)) {
							clientNameEdit.setText(customerName); // 客户名称
						}
					}
				}
			}
		}
	}

	/**
	 * The back key finishes at once, without the GoBackDialog that the home button shows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交数据
	 */
	public void submitData() {
		// The dialog opens before the thread starts; every handler branch except -3 with a
		// logged-in user closes it.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// 提交数据
		map = "";
		// The request body is form-style key=value pairs joined by &. data carries the JSON text
		// from getClienteleData, URL-encoded.
		map += "username=" + Config.USERNAME;
		map += "&data=" + NetUtil.encode(getClienteleData());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// code stays "" when the reply is not JSON or has no "code", and then falls
				// through to UPDATE_DATAENTRY_FAILED. A missing "tip" leaves the previous tips
				// text in place.
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.ADD_SALEDATA_URL, map,
							UPDATE_DATAENTRY);
					// An empty response counts as a failure without any parsing.
					if (!"".equals(res)) {
						try {
							// 创建JSONObject对象，此对象中存储了json对象的数据
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							tips = jo.getString("tip");

						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Mapping: 100 success, 101 to -3, 106 to -2, 202 to -1, 505 to 505, 707
						// to OTHER_ERROE, anything else failure.
						if ("100".equals(code)) {
							message.what = UPDATE_DATAENTRY_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("707".equals(code)) {
							message.what = OTHER_ERROE;
						} else {
							message.what = UPDATE_DATAENTRY_FAILED;
						}
					} else {
						message.what = UPDATE_DATAENTRY_FAILED;
					}
				} catch (SocketTimeoutException socketTimeoutException) {
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_DATAENTRY_FAILED;
				}
				// Exactly one message is sent per submit, so the dialog is always handed to the
				// main thread to close.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the JSON by hand, with every value a quoted string. Texts from the views and the
	 * product names pass through MyTools.stringtoJson; ids, prices, cost prices, ratios and counts
	 * go in raw.
	 */
	private String getClienteleData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"projectname\":\"" + MyTools.stringtoJson(proname.getText().toString())
				+ "\",");
		sb.append("\"contractnode\":\""
				+ MyTools.stringtoJson(contactNo.getText()
						.toString()) + "\",");
		sb.append("\"customerid\":\"" + customerId + "\",");
		sb.append("\"customername\":\""
				+ MyTools.stringtoJson(clientNameEdit.getText().toString()) + "\",");
		sb.append("\"projectProductList\":[");
		// Loops over the adapter count, but getChildAt works on the child views now present. Child
		// i is paired with entry i of the parallel lists, and a null child fails instanceof and is
		// skipped.
		for (int i = 0; i < listView.getCount(); i++) {
			View view = listView.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout item = (LinearLayout) view;
				MyEditText countEdit = (MyEditText) item
						.findViewById(R.id.count);
				String goodsCountStr = countEdit.getText().toString();
				EditText goodsRemarkEdit = (EditText) item
						.findViewById(R.id.remark);
				String goodsRemarkStr = goodsRemarkEdit.getText().toString();

				sb.append("{");
				// Example element:
				// {"productid":"7","costprice":"8","commissionratio":"0.1","productname":"A","productnum":"3","productprice":"12.5","productnotes":""}.
				sb.append("\"productid\":\"" + goodsIds.get(i) + "\",");
				sb.append("\"costprice\":\"" + goodsCostPrices.get(i)
						+ "\",");
				sb.append("\"commissionratio\":\"" + goodsCommissionratios.get(i)
						+ "\",");
				sb.append("\"productname\":\""
						+ MyTools.stringtoJson(goodsNames.get(i)) + "\",");
				sb.append("\"productnum\":\"" + goodsCountStr
						+ "\",");
				sb.append("\"productprice\":\"" + goodsPrices.get(i)
						+ "\",");
				sb.append("\"productnotes\":\"" + MyTools.stringtoJson(goodsRemarkStr)
						+ "\"");

				sb.append("}");
				if (i != listView.getCount() - 1) {
					sb.append(",");
				}
			}
		}
		sb.append("],");
		sb.append("\"receiptdetail\":\""
				+ MyTools.stringtoJson(receiptdetail.getText().toString()) + "\",");
		sb.append("\"offamount\":\""
				+ MyTools.stringtoJson(extramoney.getText().toString()) + "\",");
		sb.append("\"remark\":\""
				+ MyTools.stringtoJson(remark.getText().toString().trim()) + "\"");
		sb.append("}");
		Log.i("data", sb.toString());
		return sb.toString();
	}

	/**
	 * 判断字段是否为空
	 * @return
	 */
	public boolean inputFormatCheck() {
		// Stops at the first failure with a single toast. The order is client name, then at least
		// one product, then each row count, then the receipt amount.
		boolean flag = true;
		// The checks run in order: client name, then at least one product, then each row's count,
		// then the receipt amount.
		if ("".equals(clientNameEdit.getText().toString().trim())) {
			Toast.makeText(SaleDataEntryActivity.this, "请输入客户名称",
					Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (listView.getCount() == 0) {
			Toast.makeText(SaleDataEntryActivity.this, "请选择商品",
					Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (listView.getCount() > 0) {
			for (int i = 0; i < listView.getCount(); i++) {
				View view = listView.getChildAt(i);
				if (view instanceof LinearLayout) {
					LinearLayout item = (LinearLayout) view;
					MyEditText countEdit = (MyEditText) item
							.findViewById(R.id.count);
					String goodsCountStr = countEdit.getText().toString();
					// A row whose count ValidateUtils rejects returns false at once, skipping the
					// receipt check.
					if (ValidateUtils.IsInvalidDecimals(goodsCountStr)) {
						Toast.makeText(SaleDataEntryActivity.this, "请输入商品数量",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		// The receipt amount is checked only after all earlier checks pass, so just one toast is
		// shown.
		if (flag && "".equals(receiptdetail.getText().toString().trim())) {
			Toast.makeText(SaleDataEntryActivity.this, "请输入回款金额",
					Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	/**
	 * Reads the outer parallel lists live, so the row count follows goodsNames even after the
	 * fields are reassigned.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsNames.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so a count typed
			// into a row lives only in that view.
			final View view = View.inflate(SaleDataEntryActivity.this, R.layout.layout_list_item13, null);
			MyEditText goodsname = (MyEditText) view
					.findViewById(R.id.goodsname);
			final MyEditText price = (MyEditText) view.findViewById(R.id.price);
			final MyEditText stock = (MyEditText) view.findViewById(R.id.stock);
			final MyEditText count = (MyEditText) view.findViewById(R.id.count);
			final MyEditText totleprice = (MyEditText) view.findViewById(R.id.totleprice);
			goodsname.setText(goodsNames.get(position));
			price.setText(goodsPrices.get(position));
			
			stock.setText(goodsStcok.get(position));
			// The subtotal starts at "0.00" so the total loop can always parse it.
			totleprice.setText("0.00");

			count.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					// 行小计 = 数量 * 单价
					if (!TextUtils.isEmpty(s.toString())) {
						try {
							// Subtotal = count × this row's price. For example, count "3" and
							// price "12.5" give "37.5". A non-numeric count or price gives "0.00".
							totleprice.setText((Double.parseDouble(s+ "") * Double.parseDouble(price.getText().toString())) + "");
						} catch (NumberFormatException e) {
							totleprice.setText("0.00");
						}
					} else {
						totleprice.setText("0.00");
					}

					// 合计所有行的小计
					double totalmoneystring = 0.0;
					// The sum covers only the visible child rows, parsing each subtotal. For
					// example, 37.5 and 0.00 give "37.5", shown in Double's default text form.
					for (int i = 0; i < listView.getChildCount(); i++) {
						rowTotalPriceEdit = (MyEditText) listView.getChildAt(i).findViewById(R.id.totleprice);
						String rowTotalPriceStr = rowTotalPriceEdit.getText().toString().trim();
						totalmoneystring += Double.parseDouble(rowTotalPriceStr);
					}
					contractAmountEdit.setText(totalmoneystring + "");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			return view;
		}
	}
	
	/**
	 * 展示对话框
	 *
	 * @param title
	 *            标题
	 * @param messages
	 *            内容
	 */
	protected void showProgressDialog(String title, String messages) {
		// Each call makes a new dialog and overwrites pbDialog. A touch outside does not cancel
		// it, but the back key can, because it is cancelable.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(messages);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭对话框
	 */
	protected void closeProgressDialog() {
		// The null and isShowing guard makes repeated calls harmless, such as the double call in
		// the -3 branch.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
