/*
 * Shows a form for creating a project record, or for loading and editing a sale chance, and sends
 * it to the server. The customer, contact and goods fields are not typed into. Each one opens a
 * chooser activity for a result, and onActivityResult copies the returned lists into parallel
 * fields. Save first runs validateInputData. It then builds a JSON string from the views and those
 * lists, and posts it on a worker thread to the add endpoint, or to the edit endpoint when type is
 * 6. The worker turns the server's code into a Message.what value, and myHandler handles it on the
 * main thread by showing toasts, closing the dialog or finishing. In edit mode getSaleData loads
 * the record first, and reflushUI fills the form once the success message arrives.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the UI thread and the worker threads: the chosen customer,
 * the contact lists, the goods lists and the request body in map.
 */
public class ProjectRecordAddActivity extends BaseActivity {
	private ImageView goBack;
	private ImageView save = null;
	private TextView topTextView = null;
	/**
	 * cliname, contacts and addgoods get TYPE_NULL input in initData, so they act as tap targets
	 * that open chooser screens instead of taking text.
	 */
	private MyEditText proname, cliname, contacts, money, addgoods;
	private EditText prodescribe;
	private MyListView goodslistView;
	private GarratiaProgressDialog pbDialog;
	private TextView proDescTitle;
	/**
	 * Read from the "type" intent extra, with 0 as the default. Value 1 pre-fills the customer
	 * from the intent. Value 6 loads an existing sale chance and saves through updateSaleChance.
	 * Value 7 only changes the titles and saves through the add path like every value other than
	 * 6.
	 */
	private int type;
	
	/**
	 * Stays null until a customer is chosen, passed in with type 1, or loaded in edit mode. The
	 * contacts chooser will not open while it is null or empty.
	 */
	private String customerId;
	private String customerName = "";
	/**
	 * contactIds and contactNames are parallel: entry i of one belongs with entry i of the other.
	 * getData and getUpdateData loop over contactIds.size() and read contactNames at the same
	 * index.
	 */
	private ArrayList<String> contactIds = new ArrayList<String> ();
	private ArrayList<String> contactNames = new ArrayList<String>();
	/**
	 * The goods lists are parallel by index and also line up with the goods rows, because row i's
	 * price, id, cost price and commission ratio are read with get(i). goodsCount is only filled
	 * by getSaleData.
	 */
	private ArrayList<String> goodsIds = new ArrayList<String>();
	private ArrayList<String> goodsPrices = new ArrayList<String>();
	private ArrayList<String> goodsNames = new ArrayList<String>();
	private ArrayList<String> goodsCostPrices = new ArrayList<String>();
	private ArrayList<String> goodsStcok = new ArrayList<String>();
	private ArrayList<String> goodsCommissionratios = new ArrayList<String>();
	private ArrayList<String> goodsCount = new ArrayList<String>();
	/**
	 * Id of the sale chance being edited. It is sent as the "id" parameter both when loading and
	 * when updating.
	 */
	private String requestId;
	/**
	 * Fields of the loaded sale chance. reflushUI reads them into the views, and getUpdateData
	 * sends periodDate back unchanged.
	 */
	private HashMap<String, String> salechanceMap = new HashMap<String, String>();
	SimpleAdapter goodsAdapter;
	/**
	 * Backing list of goodsAdapter. Each row is a map keyed by the names in the adapter's
	 * from-array.
	 */
	ArrayList<HashMap<String, String>> goodsItem;

	/**
	 * Tell the chooser results apart in onActivityResult: 101 for the customer, 102 for the goods
	 * and 103 for the contacts.
	 */
	private static final int REQUESTCODE1 = 101;
	private static final int REQUESTCODE2 = 102;
	private static final int REQUESTCODE3 = 103;
	
	/**
	 * NEW_PROJECTRECORDINFO is passed as the third HttpPost argument by all three requests. The
	 * other values are Message.what codes that myHandler switches on, together with the literal
	 * -1, -2, -3 and 505.
	 */
	public static final int NEW_PROJECTRECORDINFO = 1002;
	public static final int NEW_PROJECTRECORDINFO_SUCCESS = 100201;
	public static final int NEW_PROJECTRECORDINFO_FAILED = 100202;
	public static final int GET_SHORTMESSAGE_INFO_SUCCESS = 100109;
	public static final int GET_SHORTMESSAGE_INFO_FAILED = 100108;
	public static final int UPDATE_SHORTMESSAGE_INFO_SUCCESS = 100110;
	public static final int UPDATE_SHORTMESSAGE_INFO_FAILED = 100111;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	/**
	 * Request body built on the UI thread and read by the worker thread started right after. Each
	 * request method resets it before it starts its thread.
	 */
	private String map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Config.USERNAME is null, no layout is set and no views are bound, so the activity
		// shows nothing.
		if (Config.USERNAME != null) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.project_record_add);
			initView();
			initData();
		}
	}

	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		goBack = (ImageView) findViewById(R.id.leftImage);
		save = (ImageView) findViewById(R.id.rightImage);
		proname = (MyEditText) findViewById(R.id.proname);
		cliname = (MyEditText) findViewById(R.id.cliname);
		contacts = (MyEditText) findViewById(R.id.contacts);
		prodescribe = (EditText) findViewById(R.id.prodescribe);
		money = (MyEditText) findViewById(R.id.money);
		addgoods = (MyEditText) findViewById(R.id.addgoods);
		money.setEnabled(true);
		goodslistView = (MyListView) findViewById(R.id.goodslistView);
		proDescTitle = (TextView) findViewById(R.id.pra_pro_desc);
	}

	public void initData() {
		// With no "type" extra this is 0, which takes the default title below.
		type = getIntent().getIntExtra("type", 0);
		if (type == 6) {//销售机会编辑
			topTextView.setText("销售机会编辑");
			proDescTitle.setText("销售机会描述");
		}else if (type == 7) {
			topTextView.setText("销售机会添加");
			proDescTitle.setText("销售机会描述");
		} else {
			topTextView.setText(R.string.preject_add);
		}
		//返回按钮
		goBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new GoBackDialog(ProjectRecordAddActivity.this, ProjectRecordAddActivity.this).showDialog();
			}
		});
		//保存按钮
		save.setBackgroundResource(R.xml.save_selector);
		save.setOnTouchListener(new OnTouchListener() {
			// ACTION_DOWN triggers the save. Returning false leaves the event to the view's normal
			// handling.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The save image stays enabled. Each ACTION_DOWN that passes validation starts
					// a new request.
					save.setEnabled(true);
					if (validateInputData()) {
						if (type == 6)
							updateSaleChance();
						else
							newClienteleInfoById();
					}
				}
				return false;
			}
		});
		// TYPE_NULL keeps the soft keyboard from opening. The field's text only changes through
		// the REQUESTCODE1 result.
		cliname.setInputType(InputType.TYPE_NULL);  
		// The chooser opens on ACTION_UP. Returning false lets the view handle the touch as usual.
		cliname.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(ProjectRecordAddActivity.this,IBUClienteleChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "ProjectRecordAdd");
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE1);
				}
				return false;
			}
		});
		contacts.setInputType(InputType.TYPE_NULL);  
		contacts.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Contacts belong to a customer, so the chooser needs customerId. Without it
					// only a toast asks for a customer first.
					if (customerId != null && !"".equals(customerId)) {
						Intent intent = new Intent();
						intent.setClass(ProjectRecordAddActivity.this,ContactChooseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "addProjectRecord");
						bundle.putString("customerId", customerId);
						bundle.putString("customerName", customerName);
						// The current contact selection is passed along with the customer.
						bundle.putStringArrayList("contactIds", contactIds);
						bundle.putStringArrayList("contactNames", contactNames);
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUESTCODE3);
					} else {
						Toast.makeText(ProjectRecordAddActivity.this, "请先选择客户", Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		
		addgoods.setInputType(InputType.TYPE_NULL);  
		addgoods.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(ProjectRecordAddActivity.this,GoodsChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "projectRecordAdd");
					// The current goods lists go to the chooser. Its REQUESTCODE2 result replaces
					// all of them at once.
					bundle.putStringArrayList("goodsIds", goodsIds);
					bundle.putStringArrayList("goodsPrices", goodsPrices);
					bundle.putStringArrayList("goodsNames", goodsNames);
					bundle.putStringArrayList("goodsCostPrices", goodsCostPrices);
					bundle.putStringArrayList("goodsCommissionratios", goodsCommissionratios);
					bundle.putStringArrayList("goodsStcok", goodsStcok);

					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE2);
				}
				return false;
			}
		});
		// On focus, the amount field is overwritten with the sum of count × price over the visible
		// rows. For example, rows with count 2 at price 15.5 and count 1 at price 10 give 41.0,
		// shown as "41.0".
		money.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					money.setText(String.valueOf(getProjectMoney()));
				}
				
			}
		});

		goodsItem = new ArrayList<HashMap<String, String>>();
		// Binds each row map to the row layout's views: name, price, stock, count, total and
		// remark.
		goodsAdapter = new SimpleAdapter(this, goodsItem,R.layout.layout_list_item13_v2, new String[] { "goodsname",
				"price", "stock", "count", "totleprice", "remark" },
				new int[] { R.id.goodsname, R.id.price, R.id.stock, R.id.count,
						R.id.totleprice, R.id.remark });
		goodslistView.setAdapter(goodsAdapter);
		goodslistView.setDivider(null);
		// Selection changes only recompute the totals. getProjectMoney writes each row's total
		// text as a side effect, and the returned sum is discarded.
		goodslistView.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				getProjectMoney();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				getProjectMoney();
			}

		});
		
		// Type 1 arrives with the customer already known, so the customer chooser is not needed.
		if (type == 1) {
			customerId = getIntent().getStringExtra("clienteleId");
			customerName = getIntent().getStringExtra("clienteleName");
		}
		if (customerId != null && customerId.length() > 0) {
			cliname.setText(customerName);
		}
		// In edit mode the record is fetched in the background. The form is filled only when
		// GET_SHORTMESSAGE_INFO_SUCCESS reaches myHandler.
		if (type == 6) {
			requestId = getIntent().getStringExtra("requestId");
			getSaleData(requestId);
		}
	}

	/**
	 * The hardware back key finishes at once, while the on-screen back image shows a GoBackDialog
	 * first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕获返回键按下的事件
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or other result codes are ignored, and the returned intent is read only for
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			switch (requestCode) {
			case REQUESTCODE1:
			{
				if (bundle != null) {
					customerId = bundle.getString("customerId");
					customerName = bundle.getString("customerName");
					// The customer text is updated only when both name and id came back non-empty.
					// The two fields are still assigned even if they did not.
					if (customerName != null && !"".equals(customerName)
							&& customerId != null && !"".equals(customerId)) {
						cliname.setText(customerName);
					}
				}
				break;
			}
			case REQUESTCODE2: {
				if (bundle != null) {
					// The old selection is cleared before the lists are replaced by the bundle's
					// lists.
					goodsIds.clear();
					goodsNames.clear();
					goodsPrices.clear();
					goodsCostPrices.clear();
					goodsCommissionratios.clear();
					goodsStcok.clear();

					// Rows from the previous pick are dropped, so counts and remarks typed there
					// are lost. The new rows start empty.
					goodsItem.clear();
					goodsAdapter.notifyDataSetChanged();
					goodslistView.postInvalidate();

					goodsIds = bundle.getStringArrayList("goodsIds");
					goodsNames = bundle.getStringArrayList("goodsNames");
					goodsPrices = bundle.getStringArrayList("goodsPrices");
					goodsCostPrices = bundle.getStringArrayList("goodsCostPrices");
					goodsCommissionratios = bundle.getStringArrayList("goodsCommissionratios");
					goodsStcok = bundle.getStringArrayList("goodsStcok");
					// Rows are rebuilt only when ids, names and prices are all non-null and
					// non-empty. Otherwise the goods list stays empty.
					if (goodsIds != null && goodsNames != null
							&& goodsPrices != null && goodsIds.size() > 0
							&& goodsNames.size() > 0 && goodsPrices.size() > 0) {
						addGoodsInfo();
					}
				}
				break;
			}
			case REQUESTCODE3:
				if (bundle != null) {
					contactIds.clear();
					contactNames.clear();
					contactIds = bundle.getStringArrayList("contactIds");
					contactNames = bundle.getStringArrayList("contactNames");
					// The text is cleared first, so an empty selection leaves the field blank, and
					// validateInputData then rejects it.
					contacts.setText("");

					if (contactNames != null && contactIds != null
							&& contactNames.size() > 0 && contactIds.size() > 0) {
						// Names are joined with a trailing separator. For example, "A" and "B"
						// give "A;B;".
						String contactsNames = "";
						for (int i = 0; i < contactNames.size(); i++) {
							contactsNames += contactNames.get(i) + ";";
						}
						contacts.setText(contactsNames);
					}				
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts a new record built by getData. getData runs here on the UI thread because it reads
	 * views, and only the HTTP call runs on the worker thread.
	 */
	public void newClienteleInfoById() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map += "username=" + Config.USERNAME;
		// The body has the form "username=<name>&data=<encoded JSON>". The JSON goes through
		// NetUtil.encode before it is appended.
		map += "&data=" + NetUtil.encode(getData());
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {					
					String res = NetUtil.HttpPost(
							Config.GET_ADD_PROJECTRECORD_URL, map, NEW_PROJECTRECORDINFO);
					// An empty response counts as failure without any parsing.
					if (!"".equals(res)) {
						try {
							// If parsing fails, code stays "" and falls through to
							// NEW_PROJECTRECORDINFO_FAILED.
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server codes map as follows: 100 is success, 101 becomes -3, 106 becomes
						// -2, 202 becomes -1, 505 stays 505, and anything else is failure.
						if ("100".equals(code)) {
							message.what = NEW_PROJECTRECORDINFO_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = NEW_PROJECTRECORDINFO_FAILED;
						}
					} else {
						message.what = NEW_PROJECTRECORDINFO_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = NEW_PROJECTRECORDINFO_FAILED;
				}
				// myHandler is created as a field while the activity is constructed on the main
				// thread, so handleMessage runs there and may touch views.
				myHandler.sendMessage(message);
			}

		}).start();
	}
	/**
	 * Appends one row per goodsNames entry and does not clear goodsItem first. goodsStcok and
	 * goodsPrices are read at the same index, so they must be at least as long as goodsNames.
	 * Count and remark start empty.
	 */
	public void addGoodsInfo() {
		for (int i = 0; i < goodsNames.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("goodsname", "" + goodsNames.get(i));
			map.put("count", "");
			map.put("stock", ""+goodsStcok.get(i));
			map.put("price", "" + goodsPrices.get(i));
			map.put("remark", "");
			goodsItem.add(map);
		}
		goodsAdapter.notifyDataSetChanged();
		goodslistView.postInvalidate();
	}
	/**
	 * Walks the list's children, and for each row with a count it writes count × price into that
	 * row's total view. For example, 3 × 12.5 gives "37.50", and 1 × 0.5 gives ".50", because the
	 * ".00" pattern has no integer digit. Rows with an empty count add nothing.
	 */
	private double getProjectMoney() {
		//获取商品总价
		double totalprice = 0.0;
		for (int i = 0; i < goodslistView.getCount(); i++) {
			// getChildAt(i) is matched to goodsPrices.get(i) by the same index.
			View view = goodslistView.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				String countStr = ((EditText) layout.findViewById(R.id.count)).getText().toString();
				if (countStr != null && !"".equals(countStr)) {
					// parseInt accepts only whole numbers. Text such as "1.5" throws
					// NumberFormatException here.
					int count = Integer.parseInt(countStr);
					double price = Double.parseDouble(goodsPrices.get(i));
					DecimalFormat df=new DecimalFormat(".00");  
	                String strtotaprice = String.valueOf(df.format(count*price));
                   	((TextView) layout.findViewById(R.id.totleprice)).setText(strtotaprice);
                   	totalprice = totalprice + count * price;
				}
			}
		}
		return totalprice;		
	}
	/**
	 * Builds the add request's JSON by hand. Project name, customer name, description and remarks
	 * are escaped with MyTools.stringtoJson, while ids, contact names, counts and prices are
	 * inserted as they are.
	 */
	private String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"projectname\":" + "\""
				+ MyTools.stringtoJson(proname.getText().toString().trim())
				+ "\",");
		sb.append("\"clienteleid\":" + "\"" + customerId + "\",");
		sb.append("\"clientelename\":" + "\""
				+ MyTools.stringtoJson(cliname.getText().toString().trim())
				+ "\",");
		sb.append("\"describe\":" + "\""
				+ MyTools.stringtoJson(prodescribe.getText().toString().trim())
				+ "\",");
		// The amount is recomputed from the rows rather than read from the money field.
		sb.append("\"money\":" + "\"" + String.valueOf(getProjectMoney()) + "\",");
		sb.append("\"contact\":[");
		for (int i = 0; i < contactIds.size(); i++) {
			sb.append("{");
			sb.append("\"id\":" + "\"" + contactIds.get(i) + "\",");
			sb.append("\"name\":" + "\"" + contactNames.get(i) + "\"");
			sb.append("}");
			// A comma is written between elements only, so n contacts give n-1 commas.
			if (i != contactIds.size() - 1) {
				sb.append(",");
			}
		}		
		sb.append("],");
		sb.append("\"scale\":[");
		// One "scale" object is written per LinearLayout child. The comma test compares with
		// getCount(), not with the number of objects written.
		for (int i = 0; i < goodslistView.getCount(); i++) {
			View view = goodslistView.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				String count = ((EditText) layout.findViewById(R.id.count)).getText().toString();
				String remark = ((EditText) layout.findViewById(R.id.remark)).getText().toString();
				sb.append("{");
				sb.append("\"projectProductId\":" + "\"" + goodsIds.get(i) + "\",");
				sb.append("\"costprice\":" + "\"" + goodsCostPrices.get(i) + "\",");
				sb.append("\"commissionratio\":" + "\"" + goodsCommissionratios.get(i) + "\",");
				sb.append("\"num\":" + "\"" + count + "\",");
				sb.append("\"price\":" + "\"" + goodsPrices.get(i) + "\",");
				sb.append("\"notes\":" + "\"" + MyTools.stringtoJson(remark)+ "\"");
				sb.append("}");
				if (i != (goodslistView.getCount() - 1)) {
					sb.append(",");
				}				
			}
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Checks the fields in a fixed order and stops at the first failure, which shows one toast.
	 * The goods counts are checked only after every earlier check passes.
	 */
	private boolean validateInputData() {
		boolean flag = true;;
		String comStr = proname.getText().toString().trim();
		String mobStr = prodescribe.getText().toString().trim();
		String moneyStr = money.getText().toString().trim();
		String urlStr = cliname.getText().toString().trim();
		String contStr = contacts.getText().toString().trim();
		if ("".equals(comStr)) {
			Toast.makeText(this, "请输入项目名称", Toast.LENGTH_SHORT).show();
			flag = false;
			
		} else if ("".equals(mobStr)) {
			Toast.makeText(this, "请输入项目描述", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if ("".equals(urlStr)) {
			Toast.makeText(this, "请输入选择客户", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if ("".equals(contStr)) {
			Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if(goodslistView.getCount() < 1) {
			Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		else if ("".equals(moneyStr)) {
			Toast.makeText(this, "请输入项目规模", Toast.LENGTH_SHORT).show();
			flag = false;
		} 
		else {
			// The money text, and then each row's count, are rejected whenever
			// ValidateUtils.IsInvalidDecimals returns true for them.
			if (ValidateUtils.IsInvalidDecimals(moneyStr)) {
				Toast.makeText(this, "项目规模不能为0", Toast.LENGTH_SHORT).show();
				flag = false;
			}
			else if (goodslistView.getCount() > 0) {
				// The loop breaks at the first rejected count, so only one toast is shown.
				for (int i = 0; i < goodslistView.getCount(); i++) {
					View view = goodslistView.getChildAt(i);
					if (view instanceof LinearLayout) {
						String count = ((EditText) ((LinearLayout) view).findViewById(R.id.count)).getText().toString();
						if (ValidateUtils.IsInvalidDecimals(count)) {
							Toast.makeText(this, "请输入商品数量", Toast.LENGTH_SHORT).show();
							flag =false;
							break;
						}
					}
				}
			}			
		}
		return flag;
	}

	/**
	 * Runs on the main thread and turns each worker result code into UI feedback. Every branch
	 * closes the progress dialog first.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message message) {
			Intent intent = new Intent();
			switch (message.what) {
			case NEW_PROJECTRECORDINFO_SUCCESS:
				closeProgressDialog();
				Toast.makeText(ProjectRecordAddActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				// RESULT_OK with flag "success" tells the caller that a record was saved.
				intent.putExtra("flag", "success");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case NEW_PROJECTRECORDINFO_FAILED:
				closeProgressDialog();
				Toast.makeText(ProjectRecordAddActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			case GET_SHORTMESSAGE_INFO_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_INFO_FAILED:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SHORTMESSAGE_INFO_SUCCESS:
				closeProgressDialog();
				// A successful edit returns RESULT_OK without the "flag" extra that a successful
				// add sets.
				setResult(RESULT_OK);
				finish();
				break;
			case UPDATE_SHORTMESSAGE_INFO_FAILED:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			case -1:// 会话失效，重新登录
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				intent.setClass(ProjectRecordAddActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -3:// 参数错误
				closeProgressDialog();
				// Code -3 shows a parameter error only while a username is set. With no username,
				// the user is sent to LoginActivity instead.
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent2);
					finish();
				}
				break;
			case 505:// 登录限制
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent();
				intent3.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
				break;
			case -2:// 没有数据的情况
				closeProgressDialog();
				Toast.makeText(getApplication(),
						R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:// 超时
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:// 网络连接异常
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Creates a new dialog on every call and replaces the old reference. Back can cancel it, but
	 * touching outside cannot.
	 */
	protected void showProgressDialog(String title, String dialogMessage) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(dialogMessage);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * pbDialog is set to null after dismissing, so repeated calls do nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	/**
	 * Fetches one sale chance by id. On code 100 the worker thread fills salechanceMap and the
	 * shared lists, and reflushUI copies them into the views after the success message.
	 */
	public void getSaleData(final String requestId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&id=" + requestId;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_SALESCHANGE_INFO_URL, map,
							NEW_PROJECTRECORDINFO);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// The goods lists are appended to here, not cleared, while the contact
						// lists are reset before they are refilled.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_INFO_SUCCESS;
							salechanceMap = new HashMap<String, String>();
							// A missing key makes getString throw JSONException. The outer catch
							// then overwrites the success code with GET_SHORTMESSAGE_INFO_FAILED.
							salechanceMap.put("name", jo.getString("projectname"));
							salechanceMap.put("projectid", jo.getString("projectcode"));
							customerName = jo.getString("clientelename");
							salechanceMap.put("clientele", customerName);
							salechanceMap.put("contacts", jo.getString("clientelename"));
							customerId = jo.getString("customerId");
							salechanceMap.put("customerId", customerId);
							salechanceMap.put("money", jo.getString("projectAmount"));
							salechanceMap.put("process", jo.getString("process"));
							salechanceMap.put("state", jo.getString("schedule"));
							salechanceMap.put("periodDate", jo.getString("periodDate"));
							salechanceMap.put("projectdesc", jo.getString("projectdesc"));
							salechanceMap.put("owner", jo.getString("owner"));
							
							JSONObject joo2 = null;
							JSONArray ja2 = jo.getJSONArray("scale");
							for(int i=0;i<ja2.length();i++)
							{
								joo2 = (JSONObject) ja2.get(i);
								goodsIds.add(joo2.getString("productId"));
								goodsPrices.add(joo2.getString("unitPrice"));
								goodsNames.add(joo2.getString("productName"));
								// The response has no cost price or commission ratio, so empty
								// strings keep those lists aligned by index with goodsIds.
								goodsCostPrices.add("");
								goodsCommissionratios.add("");
								goodsCount.add(joo2.getString("productNum"));
								goodsStcok.add(joo2.getString("stock"));
							}
							contactNames.clear();
							contactIds.clear();
							JSONObject joo1 = null;
							JSONArray ja1 = jo.getJSONArray("contact");
							for(int i=0;i<ja1.length();i++)
							{
								joo1 = (JSONObject) ja1.get(i);
								contactIds.add(joo1.getString("id"));
								contactNames.add(joo1.getString("name"));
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
				} catch (SocketTimeoutException e) {
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_INFO_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Copies the loaded record into the views and rebuilds the goods rows. It relies on
	 * getSaleData having filled salechanceMap and the lists first.
	 */
	public void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		proname.setText(salechanceMap.get("name"));
		cliname.setText(salechanceMap.get("clientele"));
		money.setText(salechanceMap.get("money"));
		prodescribe.setText(salechanceMap.get("projectdesc"));
		
		// Contact names are joined with a trailing ";", in the same way as the REQUESTCODE3
		// result.
		if (contactNames != null && contactNames.size() > 0) {
			String contactsNames = "";
			for (int i = 0; i < contactNames.size(); i++) {
				contactsNames += contactNames.get(i) + ";";
			}
			contacts.setText(contactsNames);
		}	
		// Goods rows get the loaded quantities from goodsCount.
		addGoodsInfo();
		// Counts are assigned by position, so row i gets goodsCount.get(i). This lines up only
		// when goodsItem held no earlier rows.
		for (int i = 0; i < goodsItem.size(); i++)
			goodsItem.get(i).put("count", goodsCount.get(i));
		goodsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Posts the edited sale chance with requestId and the JSON from getUpdateData. The result
	 * codes are mapped in the same way as in newClienteleInfoById.
	 */
	public void updateSaleChance() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&id=" + requestId;
		map += "&data=" + NetUtil.encode(getUpdateData());
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.SALECHANCE_EDIT, map,NEW_PROJECTRECORDINFO);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = UPDATE_SHORTMESSAGE_INFO_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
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
				} catch (SocketTimeoutException e) {
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					// A general exception here is reported with the load-failure code, whose
					// handler branch shows the same failure toast as a failed update.
					message.what = GET_SHORTMESSAGE_INFO_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Builds the edit request's JSON. It uses different key names from getData and sends the
	 * loaded periodDate back unchanged.
	 */
	String getUpdateData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"clientelename\":" + "\"" + MyTools.stringtoJson(cliname.getText().toString().trim()) + "\",");
		sb.append("\"projectAmount\":" + "\"" + String.valueOf(getProjectMoney()) + "\",");
		sb.append("\"projectname\":" + "\""+ MyTools.stringtoJson(proname.getText().toString().trim()) + "\",");
		sb.append("\"clienteleid\":" + "\"" + customerId + "\",");
		sb.append("\"projectdesc\":" + "\""	+ MyTools.stringtoJson(prodescribe.getText().toString().trim()) + "\",");
		sb.append("\"periodDate\":" + "\"" + salechanceMap.get("periodDate") + "\",");
		sb.append("\"contact\":[");
		for (int i = 0; i < contactIds.size(); i++) {
			sb.append("{");
			sb.append("\"id\":" + "\"" + contactIds.get(i) + "\",");
			sb.append("\"name\":" + "\"" + contactNames.get(i) + "\"");
			sb.append("}");
			if (i != contactIds.size() - 1) {
				sb.append(",");
			}
		}		
		sb.append("],");
		sb.append("\"projectProductList\":[");
		for (int i = 0; i < goodslistView.getCount(); i++) {
			View view = goodslistView.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				String count = ((EditText) layout.findViewById(R.id.count)).getText().toString();
				String remark = ((EditText) layout.findViewById(R.id.remark)).getText().toString();
				sb.append("{");
				// Each row's total is count × price computed as a double, so "3" and "12.5" give
				// "37.5". An empty or fractional count makes parseInt throw.
				sb.append("\"total\":" + "\"" + Integer.parseInt(count)*Double.parseDouble(goodsPrices.get(i)) + "\",");
				sb.append("\"productname\":" + "\"" + goodsNames.get(i) + "\",");
				sb.append("\"productid\":" + "\"" + goodsIds.get(i) + "\",");
				sb.append("\"costprice\":" + "\"" + goodsCostPrices.get(i) + "\",");
				sb.append("\"commissionratio\":" + "\"" + goodsCommissionratios.get(i) + "\",");
				sb.append("\"productnum\":" + "\"" + count + "\",");
				sb.append("\"productprice\":" + "\"" + goodsPrices.get(i) + "\",");
				sb.append("\"productnotes\":" + "\"" + MyTools.stringtoJson(remark) + "\"");
				sb.append("}");
				if (i != goodslistView.getCount() - 1) {
					sb.append(",");
				}				
			}
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
}
