/*
 * Shows one customer's record in four switchable tabs: editable details, a contact list indexed by
 * letter, a business table, and sales, fee and maintenance totals. It also offers actions to edit,
 * share and delete the customer and to add contacts or project records. Every server call runs on
 * a new thread that parses the JSON reply into fields, then posts a Message whose what code is
 * mapped from the server's code string. mHandler handles that Message on the main thread. Loading
 * is a chain driven by mHandler: details, then statistics, then the business list, then contacts,
 * and in one entry mode the spinner option lists last. Worker threads fill the _bk lists, and only
 * the handler copies them into the lists the adapters display.
 */
package com.belvolin.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUCardListActivity;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.customer.adapter.IBUCustomerBusiAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddClienteleContactActivity;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ClienteleChooseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.ProjectRecordAddActivity;
import com.garratia.ibu.activity.SecondClienteleContactDetailActivity;
import com.garratia.ibu.activity.SharesChooseActivity;
import com.garratia.ibu.adapter.ClienteleContactAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.model.ClienteleContact;
import com.garratia.ibu.view.CHScrollView;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on every tab, header button and statistic cell, and for pull-to-refresh on
 * the contact list. The startActivityForResult request codes are 100 for the share chooser, 102
 * for adding a contact, 104 for importing from the card list and 200 for a project record.
 */
public class IBUCustomerAddActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener {
	/**
	 * Message.what codes passed from worker threads to mHandler. The raw values -1, -2, -3 and 505
	 * are used beside them for the server codes 202, 106, 101 and 505. GET_KNOWLEDGE_LIST is
	 * passed as the last argument of every NetUtil post in this class rather than sent as a
	 * message.
	 */
	private static final int GET_CUSTOMER_TYPE = 1001;
	private static final int UPDATE_PERSONCLIENTELE = 1002;
	private static final int GET_CUSTOMER_TYPE_SUCCESS = 100101;
	private static final int GET_CUSTOMER_TYPE_FAILED = 100102;
	private static final int NETWORK_CONNECTION_FAILS = 100103;
	private static final int HTTP_TIMEOUT = 100104;
	private static final int GET_KNOWLEDGE_LIST = 100105;
	private static final int GET_KNOWLEDGE_SUCCESS = 100106;
	private static final int GET_KNOWLEDGE_FAILED = 100107;
	private static final int UPDATE_PERSONCLIENTELE_SUCCESS = 100201;
	private static final int UPDATE_PERSONCLIENTELE_FAILED = 100202;
	private static final int UPDATE_KNOWLEDGE_SUCCESS = 100203;
	private static final int UPDATE_KNOWLEDGE_FAILED = 100204;
	private static final int GET_KNOWLEDGE_LIST_SUCCESS = 100205;
	private static final int GET_KNOWLEDGE_LIST_FAILTURE = 100206;
	private static final int GET_STATICS_SUCCESS = 100207;
	private static final int GET_STATICS_FAILTURE = 100208;
	private static final int GET_BUSILIST_SUCCESS = 100209;
	private static final int GET_BUSILIST_FAILTURE = 100210;
	private static final int GET_BUSILIST_NODATA = 100211;
	private static final int GET_SHARE_SUCCESS = 100212;
	private static final int GET_SHARE_FAILTURE = 100214;
	private static final int GET_KNOWLEDGE_LIST_NODATA = 100213;
	private static final int GET_DELETE_SUCCESS = 100215;
	private static final int GET_DELETE_FAILTURE = 100216;
	private static final int GET_DELETE_RELATE = 100217;
	private static final int GET_DELETE_RELATE_CUSTOMER = 100218;
	private static final int GET_STATICS_NODATA = 1002012;
	private static final int GET_PROPERTY_LIST_SUCCESS = 100219;
	private static final int GET_PROPERTY_LIST_FAILED = 100220;
	private static final int CUSTOMER_HASHERE = 1003;

	/**
	 * The five option spinners. Each is backed by a display list and reads its chosen id from the
	 * parallel id list at the same index.
	 */
	private Spinner clienteleSource, numberOfEmployees, customerLevel,
			Industry, natureOfTheCompany;
	/**
	 * Ids of the selected spinner options, set by the selection listeners and written into the
	 * save payload by getUpdateData; natureOfTheCompanyId is declared further down.
	 */
	private String clienteleSourceId, numberOfEmployeesId, customerLevelId,
			IndustryId;
	private MyEditText company, areacode, mobilephone, address, url, fax,
			postcode, belong;
	private EditText remark = null;
	private ImageButton ibtnBack, ibtnMore, ibtnAdd, ibtnAddOther, ibtn1,
			ibtn2, ibtn3, ibtn4;
	private Button btnOk;
	private TextView tvTitle, tvEmptitle, tvlevelTitle, tvShipTitle, tv1, tv2,
			tv3, tv4;
	/**
	 * Customer record from the last successful detail load, keyed by JSON field name. It is null
	 * until then, which is why the add button ignores clicks before the load and why reflushUI may
	 * only run after it.
	 */
	private HashMap<String, String> clienteleInfo;
	private ArrayAdapter<String> adapter, adapter2, adapter3, adapter4, adapter5;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Each display list pairs with the id list below it by index: spinner position i shows
	 * list.get(i) and selects idList.get(i). initData1 replaces these lists with those from the
	 * intent extras, and getSpinnerList later clears and refills those same objects.
	 */
	private ArrayList<String> clienteleSourceList = new ArrayList<String>();
	private ArrayList<String> clienteleSourceIdList = new ArrayList<String>();
	private ArrayList<String> numberOfEmployeesList = new ArrayList<String>();
	private ArrayList<String> numberOfEmployeesIdList = new ArrayList<String>();
	private ArrayList<String> customerLevelList = new ArrayList<String>();
	private ArrayList<String> customerLevelIdList = new ArrayList<String>();
	private ArrayList<String> IndustryList = new ArrayList<String>();
	private ArrayList<String> IndustryIdList = new ArrayList<String>();
	private ArrayList<String> natureOfTheCompanyList = new ArrayList<String>();
	private ArrayList<String> natureOfTheCompanyIdList = new ArrayList<String>();
	private String natureOfTheCompanyId = "";
	/**
	 * Form-encoded body for the NetUtil.HttpPost calls. It is built on the main thread just before
	 * the worker thread that reads it is started.
	 */
	private String map;
	private String interType = "";
	/**
	 * Tip text from the most recent server reply that had one. Worker threads write it, the
	 * failure toasts in mHandler show it, and several of those cases then reset it to empty.
	 */
	private String result = "";
	/**
	 * Option ids saved on the customer record. reflushUI compares them with the id lists to
	 * restore each spinner's selection.
	 */
	private String source = "";
	private String employees = "";
	private String grade = "";
	private String industry = "";
	private String property = "";
	private ListView listView;
	private String clienteleId = "";
	/**
	 * Mode from the intent extra, default 1. Mode 2 makes the details read-only. The value is also
	 * handed to the business adapter and sent as the flag of the option-list request.
	 */
	int categry = 1;
	/**
	 * Page counters for the contact list (currentPage, totalPage) and for the business list
	 * (bcurrentPage, btotalPage).
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	private int bcurrentPage = 1;
	private int btotalPage = 1;
	private PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	/**
	 * dataList is what the contact adapter displays. dataList_bk is filled by the worker thread
	 * and copied into dataList on the main thread only after it has been sorted.
	 */
	private ArrayList<ClienteleContact> dataList = new ArrayList<ClienteleContact>();
	private ArrayList<ClienteleContact> dataList_bk = new ArrayList<ClienteleContact>();
	private ClienteleContactAdapter customerLinkAdapter;
	private IBUCustomerBusiAdapter busiAdapter;
	private TextView dialog2;
	private SideBar sideBar2;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * The horizontal row being dragged; onScrollChanged moves every other registered scroller but
	 * not this one.
	 */
	public HorizontalScrollView mTouchView;
	/**
	 * Holds the header scroller added in initView3 and then each row scroller registered through
	 * addHViews; all of them are kept at the same horizontal offset.
	 */
	protected List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
	/**
	 * Business table rows as maps keyed by the titles entries plus an id key. datas is shown by
	 * busiAdapter, and datas_bk is the copy filled by the worker.
	 */
	private ArrayList<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> datas_bk = new ArrayList<Map<String, String>>();
	/**
	 * Handed together to the business adapter as keys and target view ids. The keys match, in
	 * order, the map keys that getCustomerBusiList writes for each row.
	 */
	private String[] titles = { "title", "data_1", "data_2", "data_3", "data_4" };
	private int[] tos = { R.id.item_title, R.id.item_data1, R.id.item_data2,
			R.id.item_data3, R.id.item_data4 };
	private RelativeLayout rl1, rl2, rl3, rl4;
	private TextView tvMonth, tvYear, tvAll, tvMonth1, tvYear1, tvAll1,
			tvMonth2, tvYear2, tvAll2;
	/**
	 * Statistic strings from the statistics reply; setStatics shows an empty value as 0.
	 */
	private String salesMonth, salesYear, salesAll;
	private String feeMonth, feeYear, feeAll, wMonth, wYear, wAll;
	/**
	 * Becomes true once edit is chosen in the menu. add1Click then shows the save button instead
	 * of the menu button when the user returns to the details tab.
	 */
	private boolean isEdit = false;
	/**
	 * Parallel lists describing who the customer is shared with. They are sent to the share
	 * chooser, replaced by its result, and written out index by index by getShareData.
	 */
	private ArrayList<String> sharedId, sharedName, sharedPhone, sharedDeptId,
			sharedDeptCode, sharedDeptName;
	private IBUCustomerProperty ibuCustomerProperty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_customer_add);
		// initView must run before initData, because initData attaches listeners and adapters to
		// the views that initView looks up.
		initView();
		initData();
	}

	void initView() {
		// Created first because initView1 reads its field labels.
		ibuCustomerProperty = new IBUCustomerProperty(this);
		ibtn1 = (ImageButton) findViewById(R.id.ibu_cus_add1);
		ibtn2 = (ImageButton) findViewById(R.id.ibu_cus_add2);
		ibtn3 = (ImageButton) findViewById(R.id.ibu_cus_add3);
		ibtn4 = (ImageButton) findViewById(R.id.ibu_cus_add4);
		ibtnAdd = (ImageButton) findViewById(R.id.ib_cus_add_send);
		btnOk = (Button) findViewById(R.id.ib_cus_add);
		ibtnBack = (ImageButton) findViewById(R.id.ib_cus_add_back);
		ibtnMore = (ImageButton) findViewById(R.id.ibu_customer_add_more);
		ibtnAddOther = (ImageButton) findViewById(R.id.ibu_customer_add_add);
		tv1 = (TextView) findViewById(R.id.ibu_cus_add11);
		tv2 = (TextView) findViewById(R.id.ibu_cus_add22);
		tv3 = (TextView) findViewById(R.id.ibu_cus_add33);
		tv4 = (TextView) findViewById(R.id.ibu_cus_add44);
		tvTitle = (TextView) findViewById(R.id.textView1);
		rl1 = (RelativeLayout) findViewById(R.id.rl_add1);
		rl2 = (RelativeLayout) findViewById(R.id.rl_add2);
		rl3 = (RelativeLayout) findViewById(R.id.rl_add3);
		rl4 = (RelativeLayout) findViewById(R.id.rl_add4);
		initView1();
		initView2();
		initView3();
		initView4();
	}

	/**
	 * Creates the empty share lists and makes this activity the click listener of the tabs and
	 * header buttons, then fills each tab. The statistic cells get their listener later, in
	 * setStatics.
	 */
	void initData() {
		sharedId = new ArrayList<String>();
		sharedName = new ArrayList<String>();
		sharedPhone = new ArrayList<String>();
		sharedDeptId = new ArrayList<String>();
		sharedDeptCode = new ArrayList<String>();
		sharedDeptName = new ArrayList<String>();
		ibtn1.setOnClickListener(this);
		ibtn2.setOnClickListener(this);
		ibtn3.setOnClickListener(this);
		ibtn4.setOnClickListener(this);
		ibtnAdd.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		ibtnBack.setOnClickListener(this);
		ibtnMore.setOnClickListener(this);
		ibtnAddOther.setOnClickListener(this);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		// Order matters: initData1 reads categry from the extras before initData3 hands it to
		// busiAdapter.
		initData1();
		initData2();
		initData3();
		initData4();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ib_cus_add_back:
			finish();
			break;
		case R.id.ib_cus_add:
			// Saves only after validateInputData passes. The reply comes back to mHandler as
			// UPDATE_PERSONCLIENTELE_SUCCESS or as a failure code.
			if (validateInputData())
				updateClienteleInfoById(clienteleId);
			break;
		case R.id.ibu_customer_add_more:
			showEditDialog();
			break;
		case R.id.ibu_customer_add_add:
			// Ignored until the customer has loaded, since both targets below need the company
			// name from clienteleInfo.
			if (clienteleInfo == null)
				break;
			// The same button adds to whichever tab is showing. The contacts tab (rl2) gets the
			// add-contact menu, the business tab (rl3) opens a project record with request 200,
			// and any other tab does nothing.
			if (rl2.getVisibility() == View.VISIBLE) {
				showCusAddDialog();
			} else if (rl3.getVisibility() == View.VISIBLE) {
				Intent intent = new Intent();
				intent.setClass(this, ProjectRecordAddActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("clienteleId", clienteleId);
				intent.putExtra("clienteleName", clienteleInfo.get("company"));
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.month: // 月度利润
			Intent intent_3 = new Intent();
			intent_3.setClass(this, IBUCustomerProfitActivity.class);
			intent_3.putExtra("clienteleId", clienteleId);
			intent_3.putExtra("type", 2);
			intent_3.putExtra("key", "m");
			intent_3.putExtra("key2", "s");
			this.startActivity(intent_3);
			break;
		case R.id.year: // 年度利润
			Intent intent_4 = new Intent();
			intent_4.setClass(this, IBUCustomerProfitActivity.class);
			intent_4.putExtra("clienteleId", clienteleId);
			intent_4.putExtra("type", 3);
			intent_4.putExtra("key", "y");
			intent_4.putExtra("key2", "s");
			this.startActivity(intent_4);
			break;
		case R.id.all: // 总利润
			Intent intent_1 = new Intent();
			intent_1.setClass(this, IBUCustomerProfitActivity.class);
			intent_1.putExtra("clienteleId", clienteleId);
			intent_1.putExtra("type", 1);
			intent_1.putExtra("key", "all");
			intent_1.putExtra("key2", "s");
			this.startActivity(intent_1);
			break;
		case R.id.month1: // 月度手续费
			Intent intent_5 = new Intent();
			intent_5.setClass(this, IBUCustomerProfitActivity.class);
			intent_5.putExtra("clienteleId", clienteleId);
			intent_5.putExtra("type", 4);
			intent_5.putExtra("key", "m");
			intent_5.putExtra("key2", "f");
			this.startActivity(intent_5);
			break;
		case R.id.year1: // 年度手续费
			Intent intent_6 = new Intent();
			intent_6.setClass(this, IBUCustomerProfitActivity.class);
			intent_6.putExtra("clienteleId", clienteleId);
			intent_6.putExtra("type", 5);
			intent_6.putExtra("key", "y");
			intent_6.putExtra("key2", "f");
			this.startActivity(intent_6);
			break;
		case R.id.all1: // 总手续费
			Intent intent = new Intent();
			intent.setClass(this, IBUCustomerProfitActivity.class);
			intent.putExtra("clienteleId", clienteleId);
			intent.putExtra("type", 6);
			intent.putExtra("key", "all");
			intent.putExtra("key2", "f");
			this.startActivity(intent);
			break;
		// The maintenance cells open the schedule screen instead, with types 1 to 3 and key2 m.
		case R.id.month11: // 月度维护
			Intent intent_7 = new Intent();
			intent_7.setClass(this, IBUCustomerScheduleActivity.class);
			intent_7.putExtra("clienteleId", clienteleId);
			intent_7.putExtra("type", 1);
			intent_7.putExtra("key", "m");
			intent_7.putExtra("key2", "m");
			this.startActivity(intent_7);
			break;
		case R.id.year11: // 年度维护
			Intent intent_8 = new Intent();
			intent_8.setClass(this, IBUCustomerScheduleActivity.class);
			intent_8.putExtra("clienteleId", clienteleId);
			intent_8.putExtra("type", 2);
			intent_8.putExtra("key", "y");
			intent_8.putExtra("key2", "m");
			this.startActivity(intent_8);
			break;
		case R.id.all11: // 总维护
			Intent intent_2 = new Intent();
			intent_2.setClass(this, IBUCustomerScheduleActivity.class);
			intent_2.putExtra("clienteleId", clienteleId);
			intent_2.putExtra("type", 3);
			intent_2.putExtra("key", "all");
			intent_2.putExtra("key2", "m");
			this.startActivity(intent_2);
			break;
		// The icon and the label of each tab share one handler.
		case R.id.ibu_cus_add1:
		case R.id.ibu_cus_add11:
			add1Click();
			break;
		case R.id.ibu_cus_add2:
		case R.id.ibu_cus_add22:
			add2Click();
			break;
		case R.id.ibu_cus_add3:
		case R.id.ibu_cus_add33:
			add3Click();
			break;
		case R.id.ibu_cus_add4:
		case R.id.ibu_cus_add44:
			add4Click();
			break;
		default:
			break;
		}
	}

	/**
	 * Each tab method highlights its own icon and label, shows only its own panel, and sets the
	 * header title and buttons. The details tab shows either save or the menu button depending on
	 * isEdit.
	 */
	private void add1Click() {
		ibtn1.setImageResource(R.drawable.ibu_cus_add1_sel);
		ibtn2.setImageResource(R.drawable.ibu_cus_add2_nor);
		ibtn3.setImageResource(R.drawable.ibu_cus_add3_nor);
		ibtn4.setImageResource(R.drawable.ibu_cus_add4_nor);
		tv1.setTextColor(Color.rgb(25, 125, 255));
		tv2.setTextColor(Color.rgb(107, 107, 107));
		tv3.setTextColor(Color.rgb(107, 107, 107));
		tv4.setTextColor(Color.rgb(107, 107, 107));
		rl1.setVisibility(View.VISIBLE);
		rl2.setVisibility(View.GONE);
		rl3.setVisibility(View.GONE);
		rl4.setVisibility(View.GONE);
		tvTitle.setText("客户详情");
		ibtnAddOther.setVisibility(View.GONE);
		if (isEdit) {
			btnOk.setVisibility(View.VISIBLE);
			ibtnMore.setVisibility(View.GONE);
		} else {
			btnOk.setVisibility(View.GONE);
			ibtnMore.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The contacts tab shows the add button and hides save and the menu button. isEdit is left as
	 * it is, so returning to the details tab brings the save button back during editing.
	 */
	private void add2Click() {
		ibtn1.setImageResource(R.drawable.ibu_cus_add1_nor);
		ibtn2.setImageResource(R.drawable.ibu_cus_add2_sel);
		ibtn3.setImageResource(R.drawable.ibu_cus_add3_nor);
		ibtn4.setImageResource(R.drawable.ibu_cus_add4_nor);
		tv2.setTextColor(Color.rgb(25, 125, 255));
		tv1.setTextColor(Color.rgb(107, 107, 107));
		tv3.setTextColor(Color.rgb(107, 107, 107));
		tv4.setTextColor(Color.rgb(107, 107, 107));
		rl1.setVisibility(View.GONE);
		rl2.setVisibility(View.VISIBLE);
		rl3.setVisibility(View.GONE);
		rl4.setVisibility(View.GONE);
		tvTitle.setText("联系人列表");
		btnOk.setVisibility(View.GONE);
		ibtnAddOther.setVisibility(View.VISIBLE);
		ibtnMore.setVisibility(View.GONE);
	}

	private void add3Click() {
		ibtn1.setImageResource(R.drawable.ibu_cus_add1_nor);
		ibtn2.setImageResource(R.drawable.ibu_cus_add2_nor);
		ibtn3.setImageResource(R.drawable.ibu_cus_add3_sel);
		ibtn4.setImageResource(R.drawable.ibu_cus_add4_nor);
		tv3.setTextColor(Color.rgb(25, 125, 255));
		tv2.setTextColor(Color.rgb(107, 107, 107));
		tv1.setTextColor(Color.rgb(107, 107, 107));
		tv4.setTextColor(Color.rgb(107, 107, 107));
		rl1.setVisibility(View.GONE);
		rl2.setVisibility(View.GONE);
		rl4.setVisibility(View.GONE);
		rl3.setVisibility(View.VISIBLE);
		tvTitle.setText("业务列表");
		btnOk.setVisibility(View.GONE);
		ibtnAddOther.setVisibility(View.VISIBLE);
		ibtnMore.setVisibility(View.GONE);
	}

	/**
	 * The statistics tab shows none of the header action buttons.
	 */
	private void add4Click() {
		ibtn1.setImageResource(R.drawable.ibu_cus_add1_nor);
		ibtn2.setImageResource(R.drawable.ibu_cus_add2_nor);
		ibtn3.setImageResource(R.drawable.ibu_cus_add3_nor);
		ibtn4.setImageResource(R.drawable.ibu_cus_add4_sel);
		tv4.setTextColor(Color.rgb(25, 125, 255));
		tv2.setTextColor(Color.rgb(107, 107, 107));
		tv3.setTextColor(Color.rgb(107, 107, 107));
		tv1.setTextColor(Color.rgb(107, 107, 107));
		rl1.setVisibility(View.GONE);
		rl2.setVisibility(View.GONE);
		rl3.setVisibility(View.GONE);
		rl4.setVisibility(View.VISIBLE);
		tvTitle.setText("业务统计");
		btnOk.setVisibility(View.GONE);
		ibtnAddOther.setVisibility(View.GONE);
		ibtnMore.setVisibility(View.GONE);
	}

	/** 初始化客户详情内容 **/
	private void initView1() {
		company = (MyEditText) findViewById(R.id.company);
		areacode = (MyEditText) findViewById(R.id.areacode);
		mobilephone = (MyEditText) findViewById(R.id.mobilephone);
		address = (MyEditText) findViewById(R.id.address);
		url = (MyEditText) findViewById(R.id.url);
		remark = (EditText) findViewById(R.id.remark);
		fax = (MyEditText) findViewById(R.id.fax);
		postcode = (MyEditText) findViewById(R.id.postcode);
		belong = (MyEditText) findViewById(R.id.et_cus_belong);
		clienteleSource = (Spinner) findViewById(R.id.spinner_clientele_source);
		numberOfEmployees = (Spinner) findViewById(R.id.spinner_number_of_employees);
		customerLevel = (Spinner) findViewById(R.id.spinner_customer_level);
		Industry = (Spinner) findViewById(R.id.spinner_industry);
		natureOfTheCompany = (Spinner) findViewById(R.id.spinner_nature_of_the_company);
		tvEmptitle = (TextView) findViewById(R.id.number_of_employees);
		tvlevelTitle = (TextView) findViewById(R.id.customer_level);
		tvShipTitle = (TextView) findViewById(R.id.nature_of_the_company);
		// The labels for employees, level and company nature come from ibuCustomerProperty rather
		// than the layout, each with a colon appended.
		tvEmptitle.setText(ibuCustomerProperty.getWorkTitle() + ":");
		tvlevelTitle.setText(ibuCustomerProperty.getGradeTitle() + ":");
		tvShipTitle.setText(ibuCustomerProperty.getShipTitle() + ":");
		// The details start read-only; choosing edit in showEditDialog enables them.
		setEnable(false, "编辑");
	}

	/** 初始化客户详情的数据 **/
	private void initData1() {
		// The URL field starts with the bare scheme. validateInputData accepts exactly this text
		// as "no URL entered", and reflushUI overwrites it once the record loads.
		url.setText("http://");
		// Removes a special character typed at the end of the company name; see mTextWatcher.
		company.addTextChangedListener(mTextWatcher);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			interType = bundle.getString("interType");
			clienteleId = bundle.getString("id");
			categry = bundle.getInt("categry", 1);
			// The option lists from the caller replace the field defaults. Each display list must
			// be as long as its id list, because the selection listeners index the id list with
			// the spinner position.
			clienteleSourceList = bundle.getStringArrayList("csList");
			clienteleSourceIdList = bundle.getStringArrayList("csIdList");
			numberOfEmployeesList = bundle.getStringArrayList("neList");
			numberOfEmployeesIdList = bundle.getStringArrayList("neIdList");
			customerLevelList = bundle.getStringArrayList("clList");
			customerLevelIdList = bundle.getStringArrayList("cllIdList");
			IndustryList = bundle.getStringArrayList("IList");
			IndustryIdList = bundle.getStringArrayList("IIdList");
			natureOfTheCompanyList = bundle.getStringArrayList("ncList");
			natureOfTheCompanyIdList = bundle.getStringArrayList("ncIdList");
			// Mode 2 locks every field and hides the save button.
			if (categry == 2) {
				notEditable();
			}
		}
		adapter = new ArrayAdapter<String>(IBUCustomerAddActivity.this,
				android.R.layout.simple_spinner_item, clienteleSourceList);
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		clienteleSource.setAdapter(adapter);
		clienteleSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// A Spinner also reports its initial selection once it has items, so each id is
				// set as soon as its list is shown, not only when the user picks.
				clienteleSourceId = clienteleSourceIdList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
			}
		});
		adapter2 = new ArrayAdapter<String>(IBUCustomerAddActivity.this,
				android.R.layout.simple_spinner_item, numberOfEmployeesList);
		adapter2.setDropDownViewResource(R.layout.layout_list_spinner_item);
		numberOfEmployees.setAdapter(adapter2);
		numberOfEmployees
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						numberOfEmployeesId = numberOfEmployeesIdList
								.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> view) {
					}
				});

		adapter3 = new ArrayAdapter<String>(IBUCustomerAddActivity.this,
				android.R.layout.simple_spinner_item, customerLevelList);
		adapter3.setDropDownViewResource(R.layout.layout_list_spinner_item);
		customerLevel.setAdapter(adapter3);
		customerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				customerLevelId = customerLevelIdList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
			}
		});

		adapter4 = new ArrayAdapter<String>(IBUCustomerAddActivity.this,
				android.R.layout.simple_spinner_item, IndustryList);
		adapter4.setDropDownViewResource(R.layout.layout_list_spinner_item);
		Industry.setAdapter(adapter4);
		Industry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				IndustryId = IndustryIdList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> view) {
			}
		});

		adapter5 = new ArrayAdapter<String>(IBUCustomerAddActivity.this,
				android.R.layout.simple_spinner_item, natureOfTheCompanyList);
		adapter5.setDropDownViewResource(R.layout.layout_list_spinner_item);
		natureOfTheCompany.setAdapter(adapter5);
		natureOfTheCompany
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						natureOfTheCompanyId = natureOfTheCompanyIdList
								.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> view) {
					}
				});
		// The load chain starts only when an id was supplied; without one the form stays empty.
		if (clienteleId != null && !"".equals(clienteleId))
			getClienteleById(clienteleId);
	}

	/** 初始化联系人列表内容 **/
	private void initView2() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_cus_ptlv2);
		// The inner ListView of the pull-to-refresh wrapper. The adapter, item clicks and side-bar
		// jumps all act on it.
		listView = pullToRefreshListView.getRefreshableView();
		listView.setCacheColorHint(0);
		dialog2 = (TextView) findViewById(R.id.dialog2);
		sideBar2 = (SideBar) findViewById(R.id.sidrbar2);
	}

	/** 初始化联系人列表的数据 **/
	private void initData2() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		customerLinkAdapter = new ClienteleContactAdapter(IBUCustomerAddActivity.this,
				R.layout.layout_list_item4, dataList);
		listView.setAdapter(customerLinkAdapter);
		pullToRefreshListView.setOnRefreshListener(this);
		sideBar2.setTextView(dialog2);

		sideBar2.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				int position = customerLinkAdapter.getPositionForSection(s
						.charAt(0));
				// The adapter returns -1 when no contact has that sort letter, and the list then
				// stays where it is.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(IBUCustomerAddActivity.this,
						SecondClienteleContactDetailActivity.class);
				Bundle bundle = new Bundle();
				// Opens the tapped contact by id in view-only mode, with isedit set to false.
				bundle.putString("id", dataList.get(arg2).getId());
				bundle.putString("isedit", "false");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	protected void showProgressDialog(String title, String message) {
		// A new dialog is created on every call and kept in pbDialog, so closeProgressDialog
		// dismisses only the most recent one. It ignores taps outside but can be cancelled with
		// back.
		pbDialog = new GarratiaProgressDialog(IBUCustomerAddActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);

		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// Does nothing when no dialog is showing, so any handler case can call it whether or not
		// its request opened one. Clearing pbDialog makes a second call do nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Created during construction on the main thread, so its callback runs there; all worker
	 * results reach the views only through this callback. Returning false also lets the Handler's
	 * own handleMessage run, and that method does nothing here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// One Intent is prepared up front and used only by the cases that start or return to
			// another screen.
			Intent intent = new Intent();
			switch (msg.what) {
			case GET_CUSTOMER_TYPE_SUCCESS:
				closeProgressDialog();
				break;

			case GET_CUSTOMER_TYPE_FAILED:
				closeProgressDialog();
				break;
			// Timeouts and connection failures from any request end here, so the load chain stops
			// at the request that failed.
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this,
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this,
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// The details have loaded: the form is filled, then the statistics request starts and
			// carries the chain on to the business and contact lists.
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				reflushUI();
				getCustomerStatics(clienteleId);
				break;
			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this,
						R.string.get_listfailure, Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_PERSONCLIENTELE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, R.string.add_success,
						Toast.LENGTH_SHORT).show();
				// The result intent names the screen that opened this one, according to interType.
				// For any other interType it carries only the success flag.
				if ("CustomerChoose".equals(interType)) {
					intent.setClass(getApplicationContext(),
							ClienteleChooseActivity.class);
				} else if ("CustomerList".equals(interType)) {
					intent.setClass(getApplicationContext(),
							IBUMainActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("flag", "success");
				intent.putExtras(bundle);
				// The caller receives RESULT_OK with flag set to success, and this screen closes
				// at once.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case UPDATE_PERSONCLIENTELE_FAILED:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, R.string.add_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case -1: // 服务器提示session丢失或者已经在其它设备登录
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				intent.setClass(IBUCustomerAddActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// Contacts loaded, or none found. In the SchduleCustomerDetail entry mode the spinner
			// option lists are fetched next and the dialog stays open until they arrive; otherwise
			// the load chain ends here.
			case GET_KNOWLEDGE_LIST_NODATA:
			case GET_KNOWLEDGE_LIST_SUCCESS:
				if ((interType != null) && (interType.equals("SchduleCustomerDetail"))) {
					getPersonClientele();
				} else {
					closeProgressDialog();
				}
				// 停止刷新
				pullToRefreshListView.onRefreshComplete();
				// Each contact gets its sort letter first, because PinyinComparator orders by
				// those letters.
				filledSortData(dataList_bk);
				// 按照升序排列
				Collections.sort(dataList_bk, pinyinComparator);
				// Copying into dataList on the main thread means the adapter's list is never
				// touched while a worker fills dataList_bk.
				dataList.clear();
				dataList.addAll(dataList_bk);
				customerLinkAdapter.notifyDataSetChanged();
				break;
			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, R.string.failure,
						Toast.LENGTH_SHORT).show();
				break;
			case GET_KNOWLEDGE_LIST_FAILTURE:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, result,
						Toast.LENGTH_SHORT).show();
				// The tip is cleared after the toast so that a later toast does not show it again.
				result = "";
				break;
			case GET_BUSILIST_NODATA:
			case GET_BUSILIST_SUCCESS:
				// While bcurrentPage is below btotalPage the next page is requested. Otherwise the
				// rows are published and the contact list is loaded from currentPage, which
				// continues the chain.
				if (bcurrentPage < btotalPage) {
					bcurrentPage++;
					getCustomerBusiList(clienteleId, bcurrentPage, true);
				} else {
					datas.clear();
					datas.addAll(datas_bk);
					busiAdapter.notifyDataSetChanged();
					getCustomerLinkMan(clienteleId, currentPage, true);
				}
				break;
			// Statistics are shown before the business list is requested, so the totals stay
			// visible even if a later request fails. With no statistics data the chain still
			// continues.
			case GET_STATICS_SUCCESS:
				setStatics();
				getCustomerBusiList(clienteleId, bcurrentPage, true);
				break;
			case GET_STATICS_NODATA:
				getCustomerBusiList(clienteleId, bcurrentPage, true);
				break;
			// A statistics failure shows the tip and ends the chain, so neither the business list
			// nor the contacts are requested.
			case GET_STATICS_FAILTURE:
				Toast.makeText(IBUCustomerAddActivity.this, result,
						Toast.LENGTH_SHORT).show();
				result = "";
				break;
			case GET_BUSILIST_FAILTURE:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, result,
						Toast.LENGTH_SHORT).show();
				result = "";
				break;
			case CUSTOMER_HASHERE:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, "客户名称已经存在",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_SHARE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, "客户共享成功!",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_SHARE_FAILTURE:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, "客户共享失败!",
						Toast.LENGTH_SHORT).show();
				break;
			// A successful delete closes the screen without setting a result.
			case GET_DELETE_SUCCESS:
				closeProgressDialog();
				finish();
				break;
			case GET_DELETE_FAILTURE:
				closeProgressDialog();
				break;
			// Codes 508 and 509 from the delete request end here, and the server's tip text is
			// shown.
			case GET_DELETE_RELATE:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, result,
						Toast.LENGTH_SHORT).show();
				break;
			case GET_DELETE_RELATE_CUSTOMER:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this, result,
						Toast.LENGTH_SHORT).show();
				break;
			case 505:// 在另一处登陆
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this,
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				intent.setClass(IBUCustomerAddActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// -2 comes from code 106 on requests where no data is an error: details, update,
			// share, delete and option lists. The list requests map 106 to their own no-data codes
			// instead.
			case -2:
				closeProgressDialog();
				Toast.makeText(IBUCustomerAddActivity.this,
						R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			case -3:
				closeProgressDialog();
				// Parameter error. With a logged-in username only a toast is shown; without one
				// the user is sent to the login screen.
				if ((Config.USERNAME != null)
						&& (!Config.USERNAME.trim().equals(""))) {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent2);
					finish();
				}
				break;
			// getSpinnerList refills the same list objects these adapters wrap, so notifying them
			// is enough to show the new options. reflushUI then re-selects the customer's saved
			// ids against the new lists.
			case GET_PROPERTY_LIST_SUCCESS:
				getSpinnerList((JSONObject) msg.obj);
				adapter.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
				adapter3.notifyDataSetChanged();
				adapter4.notifyDataSetChanged();
				adapter5.notifyDataSetChanged();

				reflushUI();
				closeProgressDialog();
				break;
			case GET_PROPERTY_LIST_FAILED:
				closeProgressDialog();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Checks only the last character after each edit and deletes it if regEx contains it. regEx is
	 * used as a set of characters through contains, not as a regular expression. Deleting inside
	 * afterTextChanged makes the watcher run again, so a run of such characters at the end is
	 * removed one by one: pasting Acme!? leaves Acme, while Ac!me keeps its inner !.
	 */
	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！＠#￥%……&*（）——+|{}【】‘；：”“’。，、？]\"";
				int pos = s.length() - 1;
				char c = s.charAt(pos);
				String cString = String.valueOf(c);
				if (regEx.contains(cString)) {
					s.delete(s.length() - 1, s.length());
				}
			}

		}
	};

	private boolean validateInputData() {
		boolean flag = false;
		String comStr = company.getText().toString().trim();
		String areacodeStr = areacode.getText().toString().trim();
		String mobilephoneStr = mobilephone.getText().toString().trim();
		String urlStr = url.getText().toString().trim();
		String faxStr = fax.getText().toString().trim();
		String postcodeStr = postcode.getText().toString().trim();

		if (comStr.equals("")) {
			Toast.makeText(IBUCustomerAddActivity.this, "请输入客户名称",
					Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtils.IsValidURL(urlStr)
				&& (!urlStr.equals("http://"))) {
			Toast.makeText(IBUCustomerAddActivity.this, "请输入正确的客户网址",
					Toast.LENGTH_SHORT).show();
		} else
			flag = true;

		return flag;
	}

	/**
	 * Shows the wait dialog and posts the username and id from a worker thread. On code 100 it
	 * fills clienteleInfo and the five saved option ids before sending GET_KNOWLEDGE_SUCCESS;
	 * these writes happen before sendToTarget, so the handler sees them. An empty reply or
	 * unparseable JSON leaves code empty and ends as GET_KNOWLEDGE_FAILED.
	 */
	public void getClienteleById(String clienteleId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + clienteleId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_PERSONCLIENTELE_INFO_URL, map,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							// A field missing from a code 100 reply throws out of this branch to
							// the catch below. That changes the message to GET_KNOWLEDGE_FAILED
							// after clienteleInfo has already been replaced.
							clienteleInfo = new HashMap<String, String>();
							clienteleInfo.put("company",
									jo.getString("company"));
							clienteleInfo.put("areacode",
									jo.getString("areacode"));
							clienteleInfo.put("mobilephone",
									jo.getString("mobilephone"));
							clienteleInfo.put("address",
									jo.getString("address"));
							clienteleInfo.put("url", jo.getString("url"));
							clienteleInfo.put("fax", jo.getString("fax"));
							clienteleInfo
									.put("postcode", jo.getString("postcode"));
							clienteleInfo.put("remark", jo.getString("remark"));
							clienteleInfo.put("ownerName",
									jo.getString("ownerName"));
							source = jo.getString("source");
							employees = jo.getString("employees");
							grade = jo.getString("grade");
							industry = jo.getString("industry");
							property = jo.getString("property");
							System.out.println(jo.getString("source")
									+ jo.getString("employees")
									+ jo.getString("grade")
									+ jo.getString("industry")
									+ jo.getString("property"));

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
					} else
						message.what = GET_KNOWLEDGE_FAILED;
				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				}
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Builds the save payload by string concatenation. Company, address and remark go through
	 * MyTools.stringtoJson before they are inserted. The other text fields and the five selected
	 * option ids are appended directly, and the caller URL-encodes the whole result.
	 */
	private String getUpdateData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"company\":\""
				+ MyTools.stringtoJson(company.getText().toString().trim())
				+ "\",");
		sb.append("\"areacode\":\"" + areacode.getText().toString().trim()
				+ "\",");
		sb.append("\"mobilephone\":\""
				+ mobilephone.getText().toString().trim() + "\",");
		sb.append("\"address\":\""
				+ MyTools.stringtoJson(address.getText().toString().trim())
				+ "\",");
		sb.append("\"url\":\"" + url.getText().toString().trim() + "\",");
		sb.append("\"fax\":\"" + fax.getText().toString().trim() + "\",");
		sb.append("\"postcode\":\"" + postcode.getText().toString().trim()
				+ "\",");
		sb.append("\"sourceid\":\"" + clienteleSourceId + "\",");
		sb.append("\"employeesid\":\"" + numberOfEmployeesId + "\",");
		sb.append("\"gradeid\":\"" + customerLevelId + "\",");
		sb.append("\"industryid\":\"" + IndustryId + "\",");
		sb.append("\"propertyid\":\"" + natureOfTheCompanyId + "\",");
		sb.append("\"remark\":\""
				+ MyTools.stringtoJson(remark.getText().toString().trim())
				+ "\"");

		sb.append("}");

		return sb.toString();
	}

	/**
	 * Copies clienteleInfo into the form, so it may run only after a successful detail load. Each
	 * spinner moves to the index whose id equals the saved id; with no match its selection is
	 * unchanged, and with duplicate ids the last match wins. Example: saved source 7 and ids [3,
	 * 7, 9] select position 1.
	 */
	private void reflushUI() {
		company.setText(clienteleInfo.get("company"));
		areacode.setText(clienteleInfo.get("areacode"));
		mobilephone.setText(clienteleInfo.get("mobilephone"));
		address.setText(clienteleInfo.get("address"));
		url.setText(clienteleInfo.get("url"));
		remark.setText(clienteleInfo.get("remark"));
		fax.setText(clienteleInfo.get("fax"));
		postcode.setText(clienteleInfo.get("postcode"));
		belong.setText(clienteleInfo.get("ownerName"));
		for (int i = 0; i < clienteleSourceIdList.size(); i++) { // 客户来源
			if ((clienteleSourceIdList.get(i)).equals(source))
				clienteleSource.setSelection(i);
		}
		for (int i = 0; i < numberOfEmployeesIdList.size(); i++) {
			if ((numberOfEmployeesIdList.get(i)).equals(employees))
				numberOfEmployees.setSelection(i);
		}
		for (int i = 0; i < customerLevelIdList.size(); i++) {
			if ((customerLevelIdList.get(i)).equals(grade))
				customerLevel.setSelection(i);
		}
		for (int i = 0; i < IndustryIdList.size(); i++) { // 所属行业
			if ((IndustryIdList.get(i)).equals(industry))
				Industry.setSelection(i);
		}
		for (int i = 0; i < natureOfTheCompanyIdList.size(); i++) { // 客户性质
			if ((natureOfTheCompanyIdList.get(i)).equals(property))
				natureOfTheCompany.setSelection(i);
		}

	}

	/**
	 * Sends the username, the id and the URL-encoded JSON from getUpdateData. Code 100 becomes
	 * UPDATE_PERSONCLIENTELE_SUCCESS, which returns a result to the caller and closes this screen.
	 * An unknown code or an empty reply becomes UPDATE_KNOWLEDGE_FAILED.
	 */
	public void updateClienteleInfoById(String clienteleId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&id=" + clienteleId;
		map += "&data=" + NetUtil.encode(getUpdateData());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_UPDATE_PERSONCLIENTELE_URL, map,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = UPDATE_PERSONCLIENTELE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = UPDATE_KNOWLEDGE_FAILED;
						}
					} else
						message.what = UPDATE_KNOWLEDGE_FAILED;
				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_KNOWLEDGE_FAILED;
				}
				message.sendToTarget();
			}

		}).start();
	}

	/**
	 * Used for mode 2. It disables the same controls as setEnable(false) and hides the save button
	 * while keeping its space in the layout.
	 */
	private void notEditable() {
		btnOk.setVisibility(Button.INVISIBLE);
		company.setEnabled(false);
		areacode.setEnabled(false);
		mobilephone.setEnabled(false);
		address.setEnabled(false);
		url.setEnabled(false);
		remark.setEnabled(false);
		fax.setEnabled(false);
		postcode.setEnabled(false);
		clienteleSource.setEnabled(false);
		numberOfEmployees.setEnabled(false);
		customerLevel.setEnabled(false);
		Industry.setEnabled(false);
		natureOfTheCompany.setEnabled(false);
	}

	/**
	 * JSON body for the contact request, with both values written as strings. For example, id 42
	 * and page 1 give {"id":"42","currentPage":"1"}.
	 */
	private String getLinkData(String id, int currentpages) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + id + "\",");
		sb.append("\"currentPage\":\"" + String.valueOf(currentpages) + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Requests one page of contacts for the customer. With refresh true, dataList_bk is cleared
	 * before the page's contacts are appended; with false they are added after the earlier pages.
	 * Code 106 is treated as an empty list rather than an error.
	 */
	public void getCustomerLinkMan(final String id, final int currentpages,
			final boolean refresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_CUSTOMERLINKMAN,
							getLinkData(id, currentpages), Config.USERNAME,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							result = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_LIST_SUCCESS;
							totalPage = 1;
							totalPage = 1;
							if (refresh) {
								dataList_bk.clear();
							}
							// A code 100 reply with no linkmanItem array throws to the catch below
							// and is reported as GET_KNOWLEDGE_LIST_FAILTURE.
							JSONArray ja = jo.getJSONArray("linkmanItem");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								ClienteleContact clienteleContact = new ClienteleContact();
								clienteleContact.setName(joo
										.getString("linkname"));
								clienteleContact.setPhonenum(joo
										.getString("phone"));
								clienteleContact.setEmail(joo.getString("email"));
								clienteleContact.setSex(joo.getString("sex"));
								clienteleContact.setId(joo.getString("id"));
								// Reads clienteleInfo on this worker thread; the detail load wrote
								// it earlier in the chain, before this request was started.
								clienteleContact.setCompany(clienteleInfo
										.get("company"));
								dataList_bk.add(clienteleContact);
							}

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = GET_KNOWLEDGE_LIST_NODATA;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_KNOWLEDGE_LIST_FAILTURE;
						}
					} else
						message.what = GET_KNOWLEDGE_LIST_FAILTURE;
				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_LIST_FAILTURE;
				}
				message.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onRefresh(boolean isDown) {
		if (isDown) {
			showProgressDialog(getResources().getText(R.string.string_tip)
					.toString(), getResources().getText(R.string.waiting_tip)
					.toString());
			// Resetting to page 1 means a later pull-up counts from the first page again.
			currentPage = 1;
			getCustomerLinkMan(clienteleId, currentPage, true);
		} else {
			currentPage++;
			if (currentPage > totalPage) {
				Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
			} else {
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources().getText(R.string.waiting_tip)
						.toString());
				getCustomerLinkMan(clienteleId, currentPage, false);
			}
		}
	}

	/**
	 * The nine statistic cells, laid out under the month, year and all ids that onClick handles.
	 */
	private void initView4() {
		tvMonth = (TextView) findViewById(R.id.month);
		tvYear = (TextView) findViewById(R.id.year);
		tvAll = (TextView) findViewById(R.id.all);
		tvMonth1 = (TextView) findViewById(R.id.month1);
		tvYear1 = (TextView) findViewById(R.id.year1);
		tvAll1 = (TextView) findViewById(R.id.all1);
		tvMonth2 = (TextView) findViewById(R.id.month11);
		tvYear2 = (TextView) findViewById(R.id.year11);
		tvAll2 = (TextView) findViewById(R.id.all11);
	}

	/**
	 * The header scroller is registered first, so row scrollers added later through addHViews take
	 * their starting offset from the scrollers already present.
	 */
	private void initView3() {
		CHScrollView headerScroll = (CHScrollView) findViewById(R.id.item_scroll_title);

		mHScrollViews.add(headerScroll);
		mListView = (ListView) findViewById(R.id.scroll_list);
	}

	private void initData4() {
	}

	/**
	 * Binds datas, which stays empty until the business list loads. categry has already been read
	 * from the extras by initData1 at this point.
	 */
	private void initData3() {
		busiAdapter = new IBUCustomerBusiAdapter(IBUCustomerAddActivity.this,
				this, datas, R.layout.ibu_customer_add3_item, titles, tos);
		busiAdapter.setCategry(categry);
		mListView.setAdapter(busiAdapter);
	}

	/**
	 * An empty statistic shows as 0. A cell is black when its text is exactly 0 and blue
	 * otherwise, so 0.00 would show blue. Click listeners are attached only here, so the cells
	 * cannot be tapped before the first successful statistics load.
	 */
	private void setStatics() {
		tvMonth.setText(salesMonth.length() > 0 ? salesMonth : "0");
		tvYear.setText(salesYear.length() > 0 ? salesYear : "0");
		tvAll.setText(salesAll.length() > 0 ? salesAll : "0");
		tvMonth1.setText(feeMonth.length() > 0 ? feeMonth : "0");
		tvYear1.setText(feeYear.length() > 0 ? feeYear : "0");
		tvAll1.setText(feeAll.length() > 0 ? feeAll : "0");
		tvMonth2.setText(wMonth.length() > 0 ? wMonth : "0");
		tvYear2.setText(wYear.length() > 0 ? wYear : "0");
		tvAll2.setText(wAll.length() > 0 ? wAll : "0");
		tvMonth.setOnClickListener(this);
		tvYear.setOnClickListener(this);
		tvAll.setOnClickListener(this);
		tvMonth1.setOnClickListener(this);
		tvYear1.setOnClickListener(this);
		tvAll1.setOnClickListener(this);
		tvMonth2.setOnClickListener(this);
		tvYear2.setOnClickListener(this);
		tvAll2.setOnClickListener(this);
		if (tvMonth.getText().toString().trim().equals("0")) {
			tvMonth.setTextColor(Color.BLACK);
		} else {
			tvMonth.setTextColor(Color.BLUE);
		}
		if (tvYear.getText().toString().trim().equals("0")) {
			tvYear.setTextColor(Color.BLACK);
		} else {
			tvYear.setTextColor(Color.BLUE);
		}
		if (tvAll.getText().toString().trim().equals("0")) {
			tvAll.setTextColor(Color.BLACK);
		} else {
			tvAll.setTextColor(Color.BLUE);
		}
		if (tvMonth1.getText().toString().trim().equals("0")) {
			tvMonth1.setTextColor(Color.BLACK);
		} else {
			tvMonth1.setTextColor(Color.BLUE);
		}
		if (tvYear1.getText().toString().trim().equals("0")) {
			tvYear1.setTextColor(Color.BLACK);
		} else {
			tvYear1.setTextColor(Color.BLUE);
		}
		if (tvAll1.getText().toString().trim().equals("0")) {
			tvAll1.setTextColor(Color.BLACK);
		} else {
			tvAll1.setTextColor(Color.BLUE);
		}
		if (tvMonth2.getText().toString().trim().equals("0")) {
			tvMonth2.setTextColor(Color.BLACK);
		} else {
			tvMonth2.setTextColor(Color.BLUE);
		}
		if (tvYear2.getText().toString().trim().equals("0")) {
			tvYear2.setTextColor(Color.BLACK);
		} else {
			tvYear2.setTextColor(Color.BLUE);
		}
		if (tvAll2.getText().toString().trim().equals("0")) {
			tvAll2.setTextColor(Color.BLACK);
		} else {
			tvAll2.setTextColor(Color.BLUE);
		}
	}

	/**
	 * JSON body {"id":"..."} for the statistics request.
	 */
	private String getStaticsData(String clienteId) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + clienteId + "\"");
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Orders contacts by sort letter: @ before everything, # after everything, and letters
	 * alphabetically between. Example: Z against # gives -1, # against A gives 1, and equal
	 * letters give 0. Sort letters must be filled in first, as filledSortData does.
	 */
	public class PinyinComparator implements Comparator<ClienteleContact> {

		@Override
		public int compare(ClienteleContact o1, ClienteleContact o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			}
			if (o1.getSortLetters().equals("@")
					|| o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#")
					|| o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}

	/**
	 * On a code 100 reply, stores the nine statistic strings before sending GET_STATICS_SUCCESS.
	 * Code 106 means there are no statistics, and the handler continues the chain without them.
	 */
	public void getCustomerStatics(final String clndCardId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.NewHttpPost(
							Config.IBU_CUSTOMERSTATICS,
							getStaticsData(clndCardId), Config.USERNAME,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							result = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_STATICS_SUCCESS;
							salesMonth = jo.getString("sales_amount_m");
							salesYear = jo.getString("sales_amount_y");
							salesAll = jo.getString("sales_amount_all");
							feeMonth = jo.getString("fees_amount_m");
							feeYear = jo.getString("fees_amount_y");
							feeAll = jo.getString("fees_amount_all");
							wMonth = jo.getString("cust_maintain_m");
							wYear = jo.getString("cust_maintain_y");
							wAll = jo.getString("cust_maintain_all");
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = GET_STATICS_NODATA;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_STATICS_FAILTURE;
						}
					} else
						message.what = GET_STATICS_FAILTURE;
				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_STATICS_FAILTURE;
				}
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Same body shape as getLinkData, used for the business list.
	 */
	private String getBusilistData(String id, int currentpages) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + id + "\",");
		sb.append("\"currentPage\":\"" + String.valueOf(currentpages) + "\"");
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Loads business rows into datas_bk, clearing it first when refresh is true. Each row maps
	 * project name, amount, progress, employee and creation date to the title and data_1 to data_4
	 * keys, and the project id to id.
	 */
	public void getCustomerBusiList(final String id, final int currentpages,
			final boolean refresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.NewHttpPost(
							Config.IBU_CUSTOMERBUSILIST,
							getBusilistData(id, currentpages), Config.USERNAME,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							result = jo.getString("tip");
							bcurrentPage = 1;
							btotalPage = 1;
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_BUSILIST_SUCCESS;
							if (refresh) {
								datas_bk.clear();
							}
							JSONArray ja = jo.getJSONArray("custBusiItem");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Map<String, String> data = new HashMap<String, String>();
								data.put("title",
										joo.getString("project_name"));
								data.put("data_1",
										joo.getString("project_amount"));
								String process = joo
										.getString("project_process");
								// Progress gets a percent sign, or shows -- when it is empty; for
								// example 40 becomes 40%.
								data.put("data_2",
										process.length() > 0 ? process + "%"
												: "--");
								data.put("data_3",
										joo.getString("employee_name"));
								// Keeps the first ten characters of a non-empty creation date. A
								// non-empty value shorter than ten characters throws, and the
								// whole page then ends as GET_BUSILIST_FAILTURE.
								String date = joo.getString("create_date");
								if (date.length() > 0)
									date = date.substring(0, 10);
								data.put("data_4", date);
								data.put("id", joo.getString("project_id"));
								datas_bk.add(data);
							}

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = GET_BUSILIST_NODATA;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_BUSILIST_FAILTURE;
						}
					} else
						message.what = GET_BUSILIST_FAILTURE;
				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_BUSILIST_FAILTURE;
				}
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Receives one scroller's new offsets and smooth-scrolls every other registered scroller to
	 * the same position. mTouchView is skipped so the dragged row is not moved again.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (CHScrollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * Registers a row scroller. A new row copies the horizontal offset of the last registered
	 * scroller; the scroll is posted to the list so it runs later on the UI thread, and a zero
	 * offset needs no scroll.
	 */
	public void addHViews(final CHScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			CHScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			// 新加入的行滚动到与已有行相同的水平位置
			if (scrollX != 0) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	/**
	 * Sets each contact's sort letter from the first character that getSelling returns for its
	 * name, upper-cased. A result starting with zh gives Z; a result starting with a digit, or an
	 * empty result, gives #.
	 */
	private void filledSortData(ArrayList<ClienteleContact> dataList2) {
		for (ClienteleContact item : dataList2) {
			String pinyin = characterParser.getSelling(item.getName());
			String sortString = "";
			if (pinyin.length() > 0)
				sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
		}
	}

	// 设置控件可编辑
	private void setEnable(boolean enabled, String string) {
		// Switches all detail inputs together. The belong field is not in this list, so the owner
		// name is not editable here.
		company.setEnabled(enabled);
		areacode.setEnabled(enabled);
		mobilephone.setEnabled(enabled);
		address.setEnabled(enabled);
		url.setEnabled(enabled);
		remark.setEnabled(enabled);
		fax.setEnabled(enabled);
		postcode.setEnabled(enabled);
		clienteleSource.setEnabled(enabled);
		numberOfEmployees.setEnabled(enabled);
		customerLevel.setEnabled(enabled);
		Industry.setEnabled(enabled);
		natureOfTheCompany.setEnabled(enabled);
	}

	/**
	 * Menu offering edit, share, delete and cancel. Edit unlocks the fields and swaps the menu
	 * button for save. Share opens the chooser with the current share lists under request 100.
	 * Delete starts customerDelete at once, and cancel only dismisses the menu.
	 */
	private void showEditDialog() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices;
		choices = new String[4];
		choices[0] = "编辑";
		choices[1] = "共享";
		choices[2] = "删除";
		choices[3] = "取消";
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							setEnable(true, "");
							btnOk.setVisibility(View.VISIBLE);
							ibtnMore.setVisibility(View.GONE);
							isEdit = true;
							break;
						case 1:
							Intent intent = new Intent(IBUCustomerAddActivity.this,
									SharesChooseActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("flag", "customerDetail");
							bundle.putStringArrayList("sharedId", sharedId);
							bundle.putStringArrayList("sharedName", sharedName);
							bundle.putStringArrayList("sharedPhone",
									sharedPhone);
							bundle.putStringArrayList("sharedDeptId",
									sharedDeptId);
							bundle.putStringArrayList("sharedDeptCode",
									sharedDeptCode);
							bundle.putStringArrayList("sharedDeptName",
									sharedDeptName);
							intent.putExtras(bundle);
							startActivityForResult(intent, 100);
							break;
						case 2:
							customerDelete();
							break;
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK: {
			Bundle bundle = null;
			// data may be null for results with no extras; bundle then stays null and the share
			// case is skipped.
			if (data != null)
				bundle = data.getExtras();
			switch (requestCode) {
			case 100:
				if (bundle != null) {
					sharedId = bundle.getStringArrayList("sharedId");
					sharedName = bundle.getStringArrayList("sharedName");
					sharedPhone = bundle.getStringArrayList("sharedPhone");
					sharedDeptId = bundle.getStringArrayList("sharedDeptId");
					sharedDeptCode = bundle
							.getStringArrayList("sharedDeptCode");
					sharedDeptName = bundle
							.getStringArrayList("sharedDeptName");
					customerShare();
				}
				break;
			case 102:
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources().getText(
						R.string.waiting_tip).toString());
				currentPage = 1;
				getCustomerLinkMan(clienteleId, currentPage, true);
				break;
			case 104:
				Intent intent = new Intent();
				intent.setClass(this, AddClienteleContactActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("interType", "CustomerDetailAdd");
				bundle2.putString("customerName", "");
				bundle2.putString("customerId", "");
				// The card fields returned by the card list become the new contact's prefilled
				// values, sent along with this customer's id and name.
				bundle2.putString("cardsMicImgUrl",
						bundle.getString("cardsMicImgUrl"));
				bundle2.putString("name", bundle.getString("name"));
				bundle2.putString("title", bundle.getString("title"));
				bundle2.putString("phone", bundle.getString("phone"));
				bundle2.putString("email", bundle.getString("email"));
				bundle2.putString("tel", bundle.getString("tel"));
				bundle2.putString("addr", bundle.getString("addr"));
				bundle2.putString("clienteleId", clienteleId);
				bundle2.putString("clienteleName", clienteleInfo.get("company"));
				intent.putExtras(bundle2);
				startActivityForResult(intent, 102);
				break;
			case 200:
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources().getText(
						R.string.waiting_tip).toString());
				// Restarts business-list paging after a project record was added.
				bcurrentPage = 1;
				getCustomerBusiList(clienteleId, bcurrentPage, true);
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Writes the share lists out as {id, shareList:[...]} with one object per index. Name and
	 * department id, name and code are read at the same index as sharedId, so those lists must be
	 * at least as long; phones are not sent. With two entries there are two objects with one comma
	 * between them and none after the last.
	 */
	private String getShareData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + clienteleId + "\",");
		sb.append("\"shareList\":[");
		if (sharedId != null) {
			for (int i = 0; i < sharedId.size(); i++) {
				sb.append("{");
				sb.append("\"shareEmployeeId\":\"" + sharedId.get(i) + "\",");
				sb.append("\"shareEmployeeName\":\"" + sharedName.get(i) + "\",");
				sb.append("\"departmentid\":\"" + sharedDeptId.get(i) + "\",");
				sb.append("\"departmentname\":\"" + sharedDeptName.get(i)
						+ "\",");
				sb.append("\"departmentcode\":\"" + sharedDeptCode.get(i) + "\"");
				sb.append("}");
				if (i != sharedId.size() - 1)
					sb.append(",");
			}
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();

	}

	/**
	 * The delete payload carries only the company name as currently typed, escaped with
	 * MyTools.stringtoJson.
	 */
	private String getDeleteData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"company\":\"" + MyTools.stringtoJson(company.getText().toString().trim()) + "\"");
		sb.append("}");
		return sb.toString();

	}

	/**
	 * Posts the share list for this customer. Success or failure is reported only by a toast, and
	 * the share lists stay as chosen either way.
	 */
	public void customerShare() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&id=" + clienteleId;
		map += "&data=" + getShareData();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.HttpPost(
							Config.CUSTOMER_DETAIL_SHARE, map,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							result = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_SHARE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_SHARE_FAILTURE;
						}
					} else
						message.what = GET_SHARE_FAILTURE;
				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHARE_FAILTURE;
				}
				message.sendToTarget();
			}

		}).start();
	}

	/**
	 * Posts the delete. Code 100 closes the screen, and codes 508 and 509 show the server's tip
	 * text.
	 */
	public void customerDelete() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&id=" + clienteleId;
		map += "&data=" + NetUtil.encode(getDeleteData());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.HttpPost(
							Config.CUSTOMER_DETAIL_DELETE, map,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							result = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_DELETE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("508".equals(code)) {
							message.what = GET_DELETE_RELATE;
						} else if ("509".equals(code)) {
							message.what = GET_DELETE_RELATE_CUSTOMER;
						} else {
							message.what = GET_DELETE_FAILTURE;
						}
					} else
						message.what = GET_DELETE_FAILTURE;
				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_DELETE_FAILTURE;
				}
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Add menu for the contacts tab. New contact opens the add screen for this customer under
	 * request 102. Import opens the card list under request 104, and onActivityResult continues
	 * from the chosen card. Cancel only dismisses the menu.
	 */
	private void showCusAddDialog() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices = new String[3];
		choices[0] = "新增联系人";
		choices[1] = "从名片盒导入";
		choices[2] = "取消";
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent();
							intent.setClass(IBUCustomerAddActivity.this,
									AddClienteleContactActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("interType", "CustomerDetailAdd");
							bundle.putString("customerName", "");
							bundle.putString("customerId", "");
							bundle.putString("clienteleId", clienteleId);
							bundle.putString("clienteleName",
									clienteleInfo.get("company"));
							intent.putExtras(bundle);
							startActivityForResult(intent, 102);
							break;
						case 1:
							Intent intent2 = new Intent();
							intent2.setClass(IBUCustomerAddActivity.this,
									IBUCardListActivity.class);
							Bundle bundle2 = new Bundle();
							bundle2.putString("userName", "0");
							intent2.putExtras(bundle2);
							startActivityForResult(intent2, 104);
							break;
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Requests page 1 of the customer list with flag set to categry and the fixed query from
	 * getData. The whole reply object goes to the handler as msg.obj, and the handler reads the
	 * option arrays from it.
	 */
	private void getPersonClientele() {
		map = "flag=" + categry + "&data=" + getData();
		map += "&username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_PERSONCLIENTELE_LIST_URL, map,
							GET_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// The handler refills the option lists on the main thread. Each option list
						// is cleared and refilled in its own try block. A missing or malformed array
						// leaves only that list empty or partly filled, and the other lists still load.
						message.obj = jo;

						if ("100".equals(code)) {
							message.what = GET_PROPERTY_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_PROPERTY_LIST_FAILED;
						}

					} else {
						message.what = GET_PROPERTY_LIST_FAILED;
					}

				} catch (SocketTimeoutException e1) {
					System.out.println("" + e1.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_PROPERTY_LIST_FAILED;
				}
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Runs on the main thread from mHandler, with jo being the reply passed as msg.obj. Each pair
	 * of lists takes its display text and its id from the same array element, so an element with
	 * propertyid 3 and property X puts 3 and X at the same index.
	 */
	private void getSpinnerList(JSONObject jo) {
		natureOfTheCompanyIdList.clear();
		natureOfTheCompanyList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("companyPropertyList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				natureOfTheCompanyIdList.add(joo1
						.getString("propertyid"));
				natureOfTheCompanyList.add(joo1
						.getString("property"));
				System.out.println(joo1.getString("propertyid") + "-"
						+ joo1.getString("property"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}

		clienteleSourceList.clear();
		clienteleSourceIdList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("sourceList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				clienteleSourceIdList.add(joo1.getString("sourceid"));
				clienteleSourceList.add(joo1.getString("source"));
				System.out.println(joo1.getString("sourceid") + "--"
						+ joo1.getString("source"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}

		IndustryList.clear();
		IndustryIdList.clear();
		try {
			JSONArray ja1 = jo.getJSONArray("companyIndustryList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				IndustryList.add(joo1.getString("industry"));
				IndustryIdList.add(joo1.getString("industryid"));
				System.out.println(joo1.getString("industryid") + "---"
						+ joo1.getString("industry"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}

		customerLevelIdList.clear();
		customerLevelList.clear(); // 客户等级
		try {
			JSONArray ja1 = jo.getJSONArray("gradeList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				customerLevelIdList.add(joo1.getString("gradeid"));
				customerLevelList.add(joo1.getString("grade"));
				System.out.println(joo1.getString("gradeid") + "----"
						+ joo1.getString("grade"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}

		numberOfEmployeesIdList.clear();
		numberOfEmployeesList.clear(); // 企业人数
		try {
			JSONArray ja1 = jo.getJSONArray("employeesList");
			for (int i = 0; i < ja1.length(); i++) {
				JSONObject joo1 = (JSONObject) ja1.get(i);
				numberOfEmployeesIdList.add(joo1
						.getString("employeesid"));
				numberOfEmployeesList.add(joo1
						.getString("employees"));
				System.out.println(joo1.getString("employeesid") + "-----"
						+ joo1.getString("employees"));
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
	}

	/**
	 * Fixed query body {"q":""} used by getPersonClientele.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":\"\"");
		sb.append("}");
		return sb.toString();
	}

}
