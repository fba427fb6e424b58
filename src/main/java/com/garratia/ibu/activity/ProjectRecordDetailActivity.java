/*
 * Loads one project record from the server, shows it read-only, lets the user switch into an edit
 * mode to change the customer, contacts, goods, name and description and save them, and submits
 * the record onward with an optional next handler. Each of the three network calls shows a
 * progress dialog, posts form data on a new worker thread and sends a Message whose what code
 * myHandler turns into UI changes on the main thread. The click listeners, chooser results in
 * onActivityResult and the JSON builders share recordInfo, the index-parallel goods and contact
 * lists, and the temp mode flag. The record has to load first, since reflushUI decides from
 * resResult and isNeedApproveProject which controls appear.
 */
package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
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

public class ProjectRecordDetailActivity extends BaseActivity {

	/**
	 * All three requests map server replies 202, 106, 101 and 505 to the handler codes -1, -2, -3
	 * and 505.
	 */
	public static final int GET_PROJECTRECORDINFO = 1001;
	/**
	 * Codes the worker threads put in Message.what and myHandler switches on; HTTP_TIMEOUT and
	 * NETWORK_CONNECTION_FAILS are shared by all three requests.
	 */
	public static final int GET_PROJECTRECORDINFO_SUCCESS = 100101;
	public static final int GET_PROJECTRECORDINFO_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	/**
	 * Handed to NetUtil.HttpPost together with the update URL; the two codes after it are the
	 * update's handler results.
	 */
	public static final int UPDATE_PROJECTRECORDINFO = 1002;
	public static final int UPDATE_PROJECTRECORDINFO_SUCCESS = 100201;
	public static final int UPDATE_PROJECTRECORDINFO_FAILED = 100202;

	/**
	 * Handed to NetUtil.HttpPost together with the submit URL; the two codes after it are the
	 * submit's handler results.
	 */
	public static final int SUBMIT_REQUEST = 1003;
	public static final int SUBMIT_REQUEST_SUCCESS = 100301;
	public static final int SUBMIT_REQUEST_FAILED = 100302;

	/**
	 * Request codes for startActivityForResult: 101 is the customer chooser, 102 the goods chooser
	 * and 103 the contact chooser, and onActivityResult switches on them.
	 */
	private static final int REQUESTCODE1 = 101;
	private static final int REQUESTCODE2 = 102;
	private static final int REQUESTCODE3 = 103;
	/**
	 * A handler code despite its place here: the update thread sends it when the reply code is
	 * "105", and myHandler then shows like_projiect and restores the edit image.
	 */
	private static final int UPDATE_FAILED_LIKE = 100303;

	/**
	 * Most display TextViews have an EditText twin; edit mode shows the EditText and hides the
	 * TextView, and view mode does the reverse.
	 */
	private TextView topTextView;
	private TextView clientelename;
	private EditText cliname_EditText;
	private ImageView goBack;
	private Button button;
	private ImageView submit = null;
	private TextView projectname;
	private TextView owner;
	private TextView money;
	private TextView count;
	private TextView contacts;
	private EditText contacts_EditText;
	private TextView prodescribe;
	private RelativeLayout handlelayout;
	private Spinner nextHandle = null;
	/**
	 * Shows the approval records held in listItem through listItemAdapter.
	 */
	private MyListView listView;
	private TextView reqInput1 = null;
	private TextView reqInput2 = null;
	private TextView reqInput3 = null;
	private TextView reqInput4 = null;
	private TextView reqInput5 = null;
	private EditText projectname_EditText;
	private EditText money_EditText;
	private EditText count_EditText;
	private EditText addgoods;
	private EditText prodescribe_EditText;
	/**
	 * Read-only goods rows bound to goodsItem; change_goodslistView holds the editable rows bound
	 * to change_goodsItem, whose views the save, total and validation code read back by index.
	 */
	private MyListView goodslistView;
	private MyListView change_goodslistView = null;
	SimpleAdapter goodsAdapter;
	ArrayList<HashMap<String, String>> goodsItem;
	SimpleAdapter goodsAdapter2;
	SimpleAdapter change_goodsAdapter;
	ArrayList<HashMap<String, String>> change_goodsItem;
	SimpleAdapter listItemAdapter;
	ArrayList<HashMap<String, String>> listItem;
	private RelativeLayout approvalResults = null;

	/**
	 * Set from the intent extra "flag", default 1; 2 hides every action control and 3 makes the
	 * next-handler spinner unclickable.
	 */
	private int listFlag;
	private HashMap<String, String> product_id_num = new HashMap<String, String>();
	/**
	 * Record id from the intent extra "id"; it is sent as id when loading and submitting and as
	 * projectId when saving.
	 */
	private String requestId;

	/**
	 * Record fields from the load reply, keyed by their JSON names; the worker fills it before
	 * sending the success message, and reflushUI and getUpdateData read it later on the main
	 * thread.
	 */
	private HashMap<String, String> recordInfo = new HashMap<String, String>();
	/**
	 * Form body shared by the load and update requests; each resets it just before starting its
	 * thread, and the worker reads this field when it posts.
	 */
	private String map = "";

	/**
	 * Customer id from the load reply, replaced by the customer chooser; the contacts field opens
	 * its chooser only while this is non-empty.
	 */
	private String customerId;
	/**
	 * Contact names at the same index as contactIds; getUpdateData walks contactIds and reads the
	 * name at each index.
	 */
	private ArrayList<String> contactNames = new ArrayList<String>();
	private ArrayList<String> contactid = new ArrayList<String>();
	/**
	 * Products of the last load reply; addGoodsInfo turns each one into a row of both goods lists.
	 */
	private ArrayList<ProjectProduct> projectProjucts = new ArrayList<ProjectProduct>();

	/**
	 * Copy of recordInfo's resResult; reflushUI shows the edit and submit controls only when it is
	 * 待提交 or 驳回.
	 */
	private String resResult = "";
	private String customerName = "";

	private ArrayList<String> contactIds = new ArrayList<String>();
	/**
	 * The goods lists are index-parallel to each other and to the rows of change_goodslistView,
	 * since getUpdateData and getProjectMoney pair row i with goodsPrices.get(i). After a load,
	 * goodsCostPrices holds each product's number and goodsTitlePrices its total price.
	 */
	private ArrayList<String> goodsIds = new ArrayList<String>();
	private ArrayList<String> goodsPrices = new ArrayList<String>();
	private ArrayList<String> goodsNames = new ArrayList<String>();
	private ArrayList<String> goodsCostPrices = new ArrayList<String>();
	private ArrayList<String> goodsTitlePrices = new ArrayList<String>();
	private ArrayList<String> goodsStcok = new ArrayList<String>();
	private ArrayList<String> goodsCommissionratios = new ArrayList<String>();
	/**
	 * Count and total per product id from the last load or save; change_addGoodsInfo uses them to
	 * prefill rows for products that are picked again.
	 */
	private ArrayList<String> oldgoodsIds = new ArrayList<String>();
	private ArrayList<String> oldgoodsCostPrices = new ArrayList<String>();
	private ArrayList<String> oldgoodsTitlePrices = new ArrayList<String>();

	/**
	 * Spinner labels and ids built by reflushUI; index 0 is a placeholder with an empty id, so
	 * spinner positions line up with nextHandleIds.
	 */
	private String[] nextHandles = null;
	private String[] nextHandleIds = null;
	/**
	 * Id at the selected spinner position; it stays empty while the placeholder is selected, and
	 * the submit button then refuses to submit when approval is needed.
	 */
	private String nextHandleId = "";
	/**
	 * Filled by the load from the reply's nextHandles array; they are appended to, not cleared.
	 */
	private List<String> nextHandlesList = new ArrayList<String>();
	private List<String> nextHandlesIdList = new ArrayList<String>();
	private GarratiaProgressDialog pbDialog;
	/**
	 * Mode flag for the submit image and back arrow: 1 is view mode, 0 is edit mode, and it starts
	 * at 1.
	 */
	private int temp = 1;

	/**
	 * Builds the screen only when Config.USERNAME is set; otherwise the activity has no content
	 * view and starts no request.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null) {
			// Android requires window features to be requested before setContentView adds content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.project_record_detail);
			initView();
			initData();
		}

	}

	/**
	 * Looks up every view into its field; initData uses these fields, so this must run first.
	 */
	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		goBack = (ImageView) findViewById(R.id.leftImage);
		button = (Button) findViewById(R.id.button5);
		submit = (ImageView) findViewById(R.id.rightImage);
		projectname = (TextView) findViewById(R.id.projectname);
		owner = (TextView) findViewById(R.id.owner);
		money = (TextView) findViewById(R.id.money);
		count = (TextView) findViewById(R.id.count);
		money_EditText = (EditText) findViewById(R.id.money_EditText);
		addgoods = (EditText) findViewById(R.id.addgoods);
		clientelename = (TextView) findViewById(R.id.clientelename);
		cliname_EditText = (EditText) findViewById(R.id.cliname_EditText);
		contacts = (TextView) findViewById(R.id.contacts);
		contacts_EditText = (EditText) findViewById(R.id.contacts_EditText);
		projectname_EditText = (EditText) findViewById(R.id.projectname_EditText);
		count_EditText = (EditText) findViewById(R.id.count_EditText);
		goodslistView = (MyListView) findViewById(R.id.goodslistView);
		change_goodslistView = (MyListView) findViewById(R.id.change_goodslistView);
		handlelayout = (RelativeLayout) findViewById(R.id.handlelayout);
		nextHandle = (Spinner) findViewById(R.id.nextHandle);
		approvalResults = (RelativeLayout) findViewById(R.id.approval_results);
		listView = (MyListView) findViewById(R.id.listView);
		prodescribe = (TextView) findViewById(R.id.prodescribe);
		prodescribe_EditText = (EditText) findViewById(R.id.prodescribe_EditText);
		reqInput1 = (TextView) findViewById(R.id.reqInput1);
		reqInput2 = (TextView) findViewById(R.id.reqInput2);
		reqInput3 = (TextView) findViewById(R.id.reqInput3);
		reqInput4 = (TextView) findViewById(R.id.reqInput4);
		reqInput5 = (TextView) findViewById(R.id.reqInput5);
	}

	/**
	 * Wires the listeners, creates the three list adapters, reads the intent extras and starts the
	 * record load.
	 */
	public void initData() {
		topTextView.setText(R.string.preject_detail);
		// Only a 待提交 or 驳回 record in edit mode asks before leaving; in every other case the arrow
		// finishes at once.
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("待提交".equals(recordInfo.get("resResult")) || "驳回".equals(recordInfo.get("resResult"))) {
					if (temp == 0) {
						dialog();
					} else if (temp == 1) {
						finish();
					}
				} else {
					finish();
				}
			}
		});
		// The money field is never typed into; on focus it is replaced by the total
		// getProjectMoney computes from the goods rows.
		money_EditText.setEnabled(false);
		money_EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					money_EditText.setText(String.valueOf(getProjectMoney()));
				}
			}
		});
		// Hidden until reflushUI decides from the record's status whether editing and submitting
		// are allowed.
		submit.setVisibility(View.GONE);
		handlelayout.setVisibility(View.GONE);
		submit.setBackgroundResource(R.xml.edit_selector);
		// In view mode a tap swaps the display views for their editors and hides the spinner and
		// submit button; in edit mode a tap validates, starts the save and swaps back.
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (temp == 1) {
					Toast.makeText(ProjectRecordDetailActivity.this, "进入编辑界面", Toast.LENGTH_SHORT).show();
					submit.setBackgroundResource(R.xml.save_selector);
					handlelayout.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					cliname_EditText.setVisibility(View.VISIBLE);
					clientelename.setVisibility(View.GONE);
					contacts_EditText.setVisibility(View.VISIBLE);
					contacts.setVisibility(View.GONE);
					addgoods.setVisibility(View.VISIBLE);
					projectname_EditText.setVisibility(View.VISIBLE);
					projectname.setVisibility(View.GONE);
					money_EditText.setVisibility(View.VISIBLE);
					money.setVisibility(View.GONE);
					goodslistView.setVisibility(View.GONE);
					change_goodslistView.setVisibility(View.VISIBLE);
					prodescribe.setVisibility(View.GONE);
					prodescribe_EditText.setVisibility(View.VISIBLE);
					reqInput1.setVisibility(View.VISIBLE);
					reqInput2.setVisibility(View.VISIBLE);
					reqInput3.setVisibility(View.VISIBLE);
					reqInput4.setVisibility(View.VISIBLE);
					reqInput5.setVisibility(View.VISIBLE);
					// From here the next tap on this image saves instead of entering edit mode.
					temp = 0;
				} else if (temp == 0) {
					if (validateInputData()) {
						// The swap back to view mode below runs right after the request starts,
						// before any reply; on success myHandler copies the saved values into the
						// display views.
						updateClienteleInfoById(requestId);
						contacts_EditText.setVisibility(View.INVISIBLE);
						contacts.setVisibility(View.VISIBLE);
						temp = 1;
						submit.setBackgroundResource(R.xml.save_selector);
						handlelayout.setVisibility(View.VISIBLE);
						button.setVisibility(View.VISIBLE);
						cliname_EditText.setVisibility(View.GONE);
						clientelename.setVisibility(View.VISIBLE);
						addgoods.setVisibility(View.GONE);
						projectname_EditText.setVisibility(View.GONE);
						projectname.setVisibility(View.VISIBLE);
						money_EditText.setVisibility(View.GONE);
						money.setVisibility(View.VISIBLE);
						goodslistView.setVisibility(View.VISIBLE);
						change_goodslistView.setVisibility(View.GONE);
						prodescribe.setVisibility(View.VISIBLE);
						prodescribe_EditText.setVisibility(View.GONE);
						reqInput1.setVisibility(View.GONE);
						reqInput2.setVisibility(View.GONE);
						reqInput3.setVisibility(View.GONE);
						reqInput4.setVisibility(View.GONE);
						reqInput5.setVisibility(View.GONE);
						// The lists just saved become the baseline change_addGoodsInfo matches
						// against; these fields now refer to the same list objects as the current
						// goods lists.
						oldgoodsIds =goodsIds;
						oldgoodsCostPrices = goodsCostPrices;
						oldgoodsTitlePrices = goodsTitlePrices;
					}
				}
			}
		});
		// Submits on ACTION_DOWN and returns false so the touch still reaches the button's own
		// handling. When isNeedApproveProject is not "1" it submits with no handler; otherwise a
		// handler must be chosen first.
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					submit.setEnabled(true);
					if (!isNeedApproveProject.equals("1") && isNeedApproveProject != null) {
						submitRequest("");
					} else {
						if (!"".equals(nextHandleId)) {
							submitRequest(nextHandleId);
						} else {
							Toast.makeText(ProjectRecordDetailActivity.this, R.string.costrequestdetail_activity_costrequestdetailtoastone,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					submit.setEnabled(false);
				}
				return false;
			}
		});
		// TYPE_NULL keeps the soft keyboard away, so the field acts only as a tap target that
		// opens the customer chooser on ACTION_UP.
		cliname_EditText.setInputType(InputType.TYPE_NULL);
		cliname_EditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(ProjectRecordDetailActivity.this,ClienteleChooseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag","ProjectRecordAdd");
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE1);
				}
				return false;
			}
		});
		// Same tap-target pattern as the customer field, opening the contact chooser.
		contacts_EditText.setInputType(InputType.TYPE_NULL);
		contacts_EditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Contacts belong to a customer, so the chooser opens only once one is known
					// and is given the current contact ids and names.
					if (customerId != null && !"".equals(customerId)) {
						Intent intent = new Intent();
						intent.setClass(ProjectRecordDetailActivity.this,ContactChooseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "addProjectRecord");
						bundle.putString("customerId", customerId);
						bundle.putString("customerName", customerName);
						bundle.putStringArrayList("contactIds",contactIds);
						bundle.putStringArrayList("contactNames",contactNames);
						// getUpdateData sends recordInfo's clienteleid, so a customer picked in
						// the chooser reaches the save through this line.
						recordInfo.put("clienteleid", customerId);
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUESTCODE3);
					} else {
						Toast.makeText(ProjectRecordDetailActivity.this, "请先再客户", Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		// Same tap-target pattern, opening the goods chooser with the current goods lists.
		addgoods.setInputType(InputType.TYPE_NULL);
		addgoods.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent();
					intent.setClass(ProjectRecordDetailActivity.this,GoodsChooseActivity.class);
					Bundle bundle = new Bundle();
					// The stock list is cleared before it is put in the bundle, so the chooser
					// always receives it empty.
					goodsStcok.clear();
					bundle.putString("flag", "projectRecordAdd");
					bundle.putStringArrayList("goodsIds", goodsIds);
					bundle.putStringArrayList("goodsPrices", goodsPrices);
					bundle.putStringArrayList("goodsNames", goodsNames);
					bundle.putStringArrayList("goodsCostPrices",goodsCostPrices);
					bundle.putStringArrayList("goodsCommissionratios",goodsCommissionratios);
					bundle.putStringArrayList("goodsStcok", goodsStcok);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE2);
				}
				return false;
			}
		});

		// The read-only rows bind goodsname, price, count, totalprice and remark to the matching
		// views of layout_list_item16.
		goodsItem = new ArrayList<HashMap<String, String>>();
		goodsAdapter = new SimpleAdapter(
				this,
				goodsItem,
				R.layout.layout_list_item16,
				new String[] { "goodsname", "price", "count", "totalprice","remark" },
				new int[] { R.id.goodsname, R.id.price, R.id.count,
						R.id.totalprice, R.id.remark });
		goodslistView.setAdapter(goodsAdapter);
		goodslistView.setDivider(null);
		
		// The editable rows bind the key totalpricex, while addGoodsInfo and change_addGoodsInfo
		// fill rows under "totalprice". SimpleAdapter shows an absent value as empty text, so each
		// row's total starts empty until getProjectMoney or the update handler writes it.
		change_goodsItem = new ArrayList<HashMap<String, String>>();
		change_goodsAdapter = new SimpleAdapter(
				this,
				change_goodsItem,
				R.layout.layout_list_item27,
				new String[] { "goodsname", "price", "count", "totalpricex","remark" },
				new int[] { R.id.goodsname, R.id.price, R.id.count,
						R.id.totalpricex, R.id.remark });
		change_goodslistView.setAdapter(change_goodsAdapter);
		change_goodslistView.setDivider(null);

		listItem = new ArrayList<HashMap<String, String>>();
		// Without extras the record is never loaded and the screen stays in its initial hidden
		// state.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			requestId = bundle.getString("id");
			listFlag = bundle.getInt("flag", 1);
			// The load starts before listItemAdapter exists; this is fine because the worker hands
			// its list updates to runOnUiThread, which queues them behind this method on the main
			// thread.
			getProjectRecordInfo(requestId);
			switch (listFlag) {
				// A case 2 caller gets a view-only screen; reflushUI repeats this at its end,
				// since it sets these visibilities again.
				case 2:
					handlelayout.setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					submit.setVisibility(View.GONE);
					break;
				case 3:
					nextHandle.setClickable(false); // 下一处理人不可编辑
					break;
			}
		}
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.approvalresultlayout,
				new String[] { "approver", "resOpinion", "resTime" },
				new int[] { R.id.approver, R.id.resOpinion, R.id.resTime });
		listView.setAdapter(listItemAdapter);
		// Losing focus on the editable goods list refreshes each row's total and the money field.
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		
		// 失去焦点时重新计算总金额
		change_goodslistView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// getProjectMoney also rewrites each row's total, so both calls refresh the
					// rows and only the second result is shown.
					getProjectMoney();
					money_EditText.setText(String.valueOf(getProjectMoney()));
				}
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 获取项目记录详情数据
	public void getProjectRecordInfo(final String ProjectRecordId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// The body is plain "username=...&id=..." with neither value URL-encoded.
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + ProjectRecordId;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_PROJECTRECORD_INFO_URL, map, GET_PROJECTRECORDINFO);
					Log.i("data1",res);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// If the reply is not JSON, code stays empty and the record falls
							// through to GET_PROJECTRECORDINFO_FAILED.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							// getString throws JSONException for a missing key; the outer catch
							// turns that into GET_PROJECTRECORDINFO_FAILED, leaving the fields
							// read before it already stored.
							recordInfo.put("applicationState", jo.getString("applicationState"));
							recordInfo.put("projectname", jo.getString("projectname"));
							recordInfo.put("owner", jo.getString("owner"));
							recordInfo.put("money", jo.getString("money"));
							recordInfo.put("clientelename", jo.getString("clientelename"));
							recordInfo.put("clienteleid", jo.getString("clienteleid"));
							recordInfo.put("resResult", jo.getString("resResult"));
							recordInfo.put("createDate", jo.getString("createDate"));
							recordInfo.put("describe", jo.getString("describe"));
							recordInfo.put("projectcode", jo.getString("projectcode"));
							recordInfo.put("isNeedApproveProject", jo.getString("isNeedApproveProject"));

							resResult = recordInfo.get("resResult");
							customerId = jo.getString("clienteleid");
							customerName = jo.getString("clientelename");
							// The contacts are cleared so a reload replaces them; of the lists
							// filled below, only projectProjucts is cleared, and the goods and
							// old-goods lists are appended to.
							contactNames.clear();
							contactIds.clear();
							JSONArray ja = jo.getJSONArray("contact");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								contactNames.add(joo.getString("name"));
								contactIds.add(joo.getString("id"));
							}
							projectProjucts.clear();
							JSONArray ja2 = jo.getJSONArray("scale");
							for (int i = 0; i < ja2.length(); i++) {
								ProjectProduct projuct = new ProjectProduct();
								JSONObject joo2 = (JSONObject) ja2.get(i);
								projuct.setId(joo2.getString("productId"));
								projuct.setName(joo2.getString("productName"));
								projuct.setNum(joo2.getString("productNum"));
								projuct.setPrice(joo2.getString("unitPrice"));
								projuct.setRemark(joo2.getString("notes"));
								projuct.setTotalPrice(joo2.getString("totalPrice"));
								// The "old" lists get the product number as the count and the
								// total price per id, the baseline change_addGoodsInfo uses to
								// prefill rows.
								oldgoodsIds.add(projuct.getId());
								oldgoodsCostPrices.add(projuct.getNum());
								oldgoodsTitlePrices.add(projuct.getTotalPrice());
								goodsIds.add(projuct.getId());
								goodsNames.add(projuct.getName());
								goodsCostPrices.add(projuct.getNum());
								goodsPrices.add(projuct.getPrice());
								goodsTitlePrices.add(projuct.getTotalPrice());
								projectProjucts.add(projuct);
							}
							// 查看审批结果
							final ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
							// Approval records are optional: a missing or bad array is caught
							// here, records stays empty and the load still succeeds.
							try {
								JSONArray ja3 = jo.getJSONArray("approveRecord");
								for (int i = 0; i < ja3.length(); i++) {
									JSONObject joo3 = (JSONObject) ja3.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("approver", joo3.getString("approver"));
									map.put("resOpinion", joo3.getString("resOpinion"));
									map.put("resTime", joo3.getString("resTime"));
									records.add(map);
								}
							} catch (Exception e) {
								System.out.println("" + e.getMessage());
							}
							// The records go into listItem on the main thread, where the adapter reads it.
							runOnUiThread(new Runnable() {
								public void run() {
									listItem.addAll(records);
									listItemAdapter.notifyDataSetChanged();
								}
							});
							// 下一处理人
							try {
								JSONArray ja4 = jo.getJSONArray("nextHandles");
								for (int i = 0; i < ja4.length(); i++) {
									JSONObject joo4 = (JSONObject) ja4.get(i);
									nextHandlesIdList.add(joo4.getString("id"));
									nextHandlesList.add(joo4.getString("name"));
								}
							} catch (Exception e) {
								System.out.println("" + e.getMessage());
							}

							message.what = GET_PROJECTRECORDINFO_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_PROJECTRECORDINFO_FAILED;
						}
					} else {
						message.what = GET_PROJECTRECORDINFO_FAILED;
					}
				} catch (SocketTimeoutException e) { // 执行超时异常
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {// 执行网络无连接异常
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_PROJECTRECORDINFO_FAILED;
				}
				// myHandler was created on the main thread, so this hands the result from the
				// worker back to the main thread.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Saves the edited record: builds the JSON with getUpdateData, posts it on a worker thread and
	 * maps the reply code to a handler code.
	 */
	public void updateClienteleInfoById(final String ProjectRecordId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map="username=" + Config.USERNAME;
		// getUpdateData reads views, so it runs here on the UI thread; only the post runs on the
		// worker. The JSON is URL-encoded as the data value.
		map+= "&data=" + NetUtil.encode(getUpdateData(ProjectRecordId));
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_UPDATE_PROJECTRECORD_URL, map,
							UPDATE_PROJECTRECORDINFO);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = UPDATE_PROJECTRECORDINFO_SUCCESS;
						} else if ("105".equals(code)) {
							message.what = UPDATE_FAILED_LIKE;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = UPDATE_PROJECTRECORDINFO_FAILED;
						}
					} else {
						message.what = UPDATE_PROJECTRECORDINFO_FAILED;
					}
				} catch (SocketTimeoutException e) { // 执行超时异常
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {// 执行网络无连接异常
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_PROJECTRECORDINFO_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the submit JSON by plain concatenation with no quoting of the values. It reads the
	 * nextHandleId field, not submitRequest's parameter.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"nextHandleId\":" + "\""
				+ nextHandleId + "\",");
		sb.append("\"id\":" + "\"" + requestId + "\",");
		sb.append("\"isNeedApproveProject\":" + "\""
				+ isNeedApproveProject + "\"");
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Set by reflushUI from the load reply; the value "1" means a next handler has to be chosen
	 * before submitting.
	 */
	private String isNeedApproveProject = "";

	/**
	 * Posts the record for submission on a worker thread; the parameter is not used, because
	 * getData reads the nextHandleId field.
	 */
	public void submitRequest(final String nextHandleId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// Unlike the update body, the data value here is not passed through NetUtil.encode.
		final String req = "data=" + getData() + "&username="
				+ Config.USERNAME;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.SUBMIT_PROJECTREQUEST_URL, req,
							SUBMIT_REQUEST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = SUBMIT_REQUEST_SUCCESS;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = SUBMIT_REQUEST_FAILED;
						}
					} else {
						message.what = SUBMIT_REQUEST_FAILED;
					}
				} catch (SocketTimeoutException e) { // 执行超时异常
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

	/**
	 * Builds the save JSON from the editors, recordInfo, the contact lists and the editable goods
	 * rows; string values go through JSONObject.quote so quotes and backslashes are escaped.
	 */
	private String getUpdateData(String ProjectRecordId) {
		StringBuffer sb = new StringBuffer();
		String strclientelename =cliname_EditText.getText().toString();
		if(strclientelename==null){
			strclientelename = recordInfo.get("clientelename");
		}
		String strprojectname =projectname_EditText.getText().toString();
		if (strprojectname == null) {
			strprojectname = recordInfo.get("projectname");
		}
		sb.append("{");
		sb.append("\"describe\":" + JSONObject.quote(prodescribe_EditText.getText().toString()) + ",");
		// applicationState is sent with the record's resResult value.
		sb.append("\"applicationState\":" + JSONObject.quote(recordInfo.get("resResult")) + ",");
		sb.append("\"clientelename\":" + JSONObject.quote(strclientelename) + ",");
		sb.append("\"projectname\":" + JSONObject.quote(strprojectname) + ",");
		sb.append("\"protectionperiodDate\":\"" + "" + "\",");
		sb.append("\"projectId\":" + JSONObject.quote(ProjectRecordId) + ",");
		sb.append("\"projectcode\":" + JSONObject.quote(recordInfo.get("projectcode")) + ",");
		sb.append("\"projectState\":\"" + "" + "\",");
		sb.append("\"createDate\":" + JSONObject.quote(recordInfo.get("createDate")) + ",");
		sb.append("\"clienteleid\":" + JSONObject.quote(recordInfo.get("clienteleid")) + ",");
		sb.append("\"projectprocess\":\"" + "" + "\",");
		// getProjectMoney sums count times price over the editable rows and, as a side effect,
		// rewrites each row's total view.
		sb.append("\"money\":" + "\"" + String.valueOf(getProjectMoney()) + "\",");
		sb.append("\"contact\":[");
		// A comma follows each contact object except the last, so two contacts give [{...},{...}]
		// and none give [].
		for (int i = 0; i < contactIds.size(); i++) {
			sb.append("{");
			sb.append("\"id\":" + JSONObject.quote(contactIds.get(i)) + ",");
			sb.append("\"name\":" + JSONObject.quote(contactNames.get(i)));
			sb.append("}");
			if (i != contactIds.size() - 1) {
				sb.append(",");
			}
		}
		sb.append("],");

		sb.append("\"scale\":[");
		// With no goods rows it only warns, and the save still goes out with an empty scale array.
		if (change_goodslistView.getCount() < 1) {
			Toast.makeText(ProjectRecordDetailActivity.this, "请重新选择商品", Toast.LENGTH_SHORT).show();
		} else {
			// Row i is read from the list's i-th child view and paired with goodsIds.get(i) and
			// goodsPrices.get(i); children that are not LinearLayouts are skipped.
			for (int i = 0; i < change_goodslistView.getCount(); i++) {
				View view = change_goodslistView.getChildAt(i);
				if (view instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) view;
					String strcount = ((MyEditText) layout.findViewById(R.id.count)).getText().toString();
					String strtotalprice = ((TextView) layout.findViewById(R.id.totalpricex)).getText().toString();
					String remark = ((EditText) layout.findViewById(R.id.remark)).getText().toString();
					// A row's total view starts empty, so the total is recomputed as count times
					// price: count "3" and price "2.5" give "7.5".
					if (strtotalprice.equals("")){
						double count=Double.parseDouble(strcount);
						double price=Double.parseDouble(goodsPrices.get(i));
						double totalprice=count*price;
						strtotalprice =Double.toString(totalprice);
					}
					sb.append("{");
					sb.append("\"projectProductId\":" + JSONObject.quote(goodsIds.get(i)) + ",");
					sb.append("\"num\":" + JSONObject.quote(strcount) + ",");
					sb.append("\"price\":" + JSONObject.quote(goodsPrices.get(i)) + ",");
					sb.append("\"totalprice\":" + JSONObject.quote(strtotalprice) + ",");
					sb.append("\"notes\":" + JSONObject.quote(remark)); 
					sb.append("}");
					if (i != change_goodslistView.getCount() - 1) {
						sb.append(",");
					}
				}
			}
		}
		sb.append("]");
		sb.append("}");
		Log.e("----ProjectRecordDetail----", sb.toString());
		return sb.toString();
	}

	/**
	 * Applies a chooser's result to the shared lists and views, keyed by the request code used to
	 * open it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves everything unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bundle bundle = data.getExtras();
		switch (requestCode) {
			// A new customer clears the contacts, which belonged to the old customer. customerId
			// and customerName are replaced even when empty, but the fields show the name only
			// when both are non-empty.
			case REQUESTCODE1:
				if (null != bundle) {
					contactIds.clear();
					contactNames.clear();
					contacts_EditText.setText("");
					contacts.setText("");
					customerId = bundle.getString("customerId");
					customerName = bundle.getString("customerName");
					if (customerName != null && !"".equals(customerName)&& customerId != null && !"".equals(customerId)) {
						cliname_EditText.setText(customerName);
						clientelename.setText(customerName);
					}
				}
				break;
			// The chooser's lists replace the goods lists, and the editable rows are rebuilt from
			// them. If the chooser returns null or empty lists, the rows stay empty.
			case REQUESTCODE2:
				if (null != bundle) {
					goodsIds.clear();
					goodsNames.clear();
					goodsPrices.clear();
					goodsCostPrices.clear();
					goodsCommissionratios.clear();
					goodsStcok.clear();
					change_goodsItem.clear();
					change_goodsAdapter.notifyDataSetChanged();
					change_goodslistView.postInvalidate();
					goodsIds = bundle.getStringArrayList("goodsIds");
					goodsNames = bundle.getStringArrayList("goodsNames");
					goodsPrices = bundle.getStringArrayList("goodsPrices");
					goodsCostPrices = bundle.getStringArrayList("goodsCostPrices");
					goodsCommissionratios = bundle.getStringArrayList("goodsCommissionratios");
					goodsStcok = bundle.getStringArrayList("goodsStcok");
					if (goodsIds != null && goodsNames != null && goodsPrices != null && goodsIds.size() > 0 && goodsNames.size() > 0 && goodsPrices.size() > 0) {
						change_addGoodsInfo();
					}

				}
				break;
			// The chosen contacts replace the old ones, and their names are shown joined with ";",
			// so ["A", "B"] shows "A;B;".
			case REQUESTCODE3:
				if (null != bundle) {
					contactIds.clear();
					contactNames.clear();
					contactIds = bundle.getStringArrayList("contactIds");
					contactNames = bundle.getStringArrayList("contactNames");
					contacts.setText("");
					contacts_EditText.setText("");
					if (contactNames != null && contactIds != null && contactNames.size() > 0 && contactIds.size() > 0) {
						String contactsNames = "";
						for (int i = 0; i < contactNames.size(); i++) {
							contactsNames = contactsNames	+ contactNames.get(i) + ";";
						}
						contacts.setText(contactsNames);
						contacts_EditText.setText(contactsNames);
					}
				}
				break;
		}
	}

	// 加载框
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	// 关闭加载框
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs there and may touch
	 * views. Every case first closes the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The -1 and 505 codes show their message, open LoginActivity and finish this
				// screen.
				case -1:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(ProjectRecordDetailActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case -2:
					closeProgressDialog();
					Toast.makeText(getApplication(), R.string.get_list_no_data,
							Toast.LENGTH_SHORT).show();
					break;
				// Shows the parameter-error message while a user name is set; without one it opens
				// LoginActivity instead.
				case -3:
					closeProgressDialog();
					if (Config.USERNAME != null
							&& !Config.USERNAME.trim().equals("")) {
						Toast.makeText(getApplication(),
								R.string.get_list_pramater_error,
								Toast.LENGTH_SHORT).show();
					} else {
						closeProgressDialog();
						Intent intent1 = new Intent();
						intent1.setClass(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent1);
						finish();
					}
					break;
				case 505:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation,
							Toast.LENGTH_SHORT).show();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent2);
					finish();
					break;
				// Rows are built only when products arrived; reflushUI runs in either case.
				case GET_PROJECTRECORDINFO_SUCCESS:
					closeProgressDialog();
					if (projectProjucts != null && projectProjucts.size() > 0) {
						addGoodsInfo();
					}
					reflushUI();
					break;
				case GET_PROJECTRECORDINFO_FAILED:
					closeProgressDialog();
					Toast.makeText(ProjectRecordDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				// Copies the saved editor values into the display views and recomputes each row's
				// total as count times price. For example, count 4 and price 12.5 give "50.0",
				// which is written to both the editable row and the read-only row at the same
				// index.
				case UPDATE_PROJECTRECORDINFO_SUCCESS:
					closeProgressDialog();
					money.setText(String.valueOf(getProjectMoney()));
					projectname.setText(projectname_EditText.getText().toString());
					prodescribe.setText(prodescribe_EditText.getText().toString());
					submit.setBackgroundResource(R.xml.edit_selector);
					for(int i=0;i<change_goodslistView.getCount();i++){
						String strcount="";
						String strtotalprice="";
						String remark = "";
						View view = change_goodslistView.getChildAt(i);
						if (view instanceof LinearLayout) {
							LinearLayout layout = (LinearLayout) view;
							strcount = ((MyEditText) layout.findViewById(R.id.count)).getText().toString();
							double count=Double.parseDouble(strcount);
							double price=Double.parseDouble(goodsPrices.get(i));
							double totalprice=count*price;
							strtotalprice =Double.toString(totalprice);
							((TextView) layout.findViewById(R.id.totalpricex)).setText(strtotalprice);
							remark = ((EditText) layout.findViewById(R.id.remark)).getText().toString();
						}
						 // If editable row i was not a LinearLayout, the read-only row gets empty
						 // count, remark and total.
						 view = goodslistView.getChildAt(i);
						if (view instanceof LinearLayout) {
							LinearLayout layout = (LinearLayout) view;
							((TextView)layout.findViewById(R.id.count)).setText(strcount);
							((TextView)layout.findViewById(R.id.remark)).setText(remark);
							((TextView) layout.findViewById(R.id.totalprice)).setText(strtotalprice);
						}
					}
					Toast.makeText(ProjectRecordDetailActivity.this, "信息修改成功",
							Toast.LENGTH_SHORT).show();
					break;
				case UPDATE_PROJECTRECORDINFO_FAILED:
					closeProgressDialog();
					Toast.makeText(ProjectRecordDetailActivity.this, R.string.failure,
							Toast.LENGTH_SHORT).show();
					break;
				// After a successful submit it returns to ProjectRecordMainActivity and finishes.
				case SUBMIT_REQUEST_SUCCESS:
					closeProgressDialog();
					Toast.makeText(ProjectRecordDetailActivity.this, R.string.success,
							Toast.LENGTH_SHORT).show();
					Intent intent_1 = new Intent();
					intent_1.setClass(ProjectRecordDetailActivity.this,
							ProjectRecordMainActivity.class);
					startActivity(intent_1);
					finish();
					break;
				case SUBMIT_REQUEST_FAILED:
					closeProgressDialog();
					Toast.makeText(ProjectRecordDetailActivity.this, R.string.failure,
							Toast.LENGTH_SHORT).show();
					break;
				case UPDATE_FAILED_LIKE:
					closeProgressDialog();
					submit.setBackgroundResource(R.xml.edit_selector);
					Toast.makeText(getApplicationContext(),R.string.like_projiect,Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Copies recordInfo into the display views and editors, joins the contact names, then sets
	 * visibility in stages that override each other: record status, approval records, next handler
	 * and finally listFlag.
	 */
	public void reflushUI() {
		isNeedApproveProject = recordInfo.get("isNeedApproveProject");
		projectname.setText(recordInfo.get("projectname"));
		projectname_EditText.setText(recordInfo.get("projectname"));
		owner.setText(recordInfo.get("owner"));
		money.setText(recordInfo.get("money"));
		money_EditText.setText(recordInfo.get("money"));
		clientelename.setText(recordInfo.get("clientelename"));
		cliname_EditText.setText(recordInfo.get("clientelename"));
		prodescribe.setText(recordInfo.get("describe"));
		prodescribe_EditText.setText(recordInfo.get("describe"));

		if (contactNames != null && contactNames.size() > 0) {
			String contactsNames = "";
			for (int i = 0; i < contactNames.size(); i++) {
				contactsNames = contactsNames + contactNames.get(i) + ";";
			}
			contacts.setText(contactsNames);
			contacts_EditText.setText(contactsNames);
		}

		// 根据查询结果确定是否显示审批相关内容
		if ("待提交".equals(resResult) || "驳回".equals(resResult)) {
			submit.setVisibility(View.VISIBLE);
			handlelayout.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			if ("待提交".equals(resResult)) {
				approvalResults.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else if ("驳回".equals(resResult)) {
				approvalResults.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				if (listItem.size() > 0) {
					listItemAdapter.notifyDataSetChanged();
					listView.postInvalidate();
				}
			}
			// When no approval is needed the spinner is hidden; otherwise it is filled with the
			// placeholder first and then the handlers.
			if (!isNeedApproveProject.equals("1") && isNeedApproveProject != null) {
				handlelayout.setVisibility(View.GONE);
			} else {
				// With handlers A and B the labels are [placeholder, A, B] and the ids ["", idA,
				// idB], so picking B sets nextHandleId to idB.
				nextHandles = new String[nextHandlesList.size() + 1];
				nextHandleIds = new String[nextHandlesIdList.size() + 1];
				nextHandleIds[0] = "";
				nextHandles[0] = "请选择下一处理人";
				for (int i = 0; i < nextHandlesList.size(); i++) {
					nextHandles[i + 1] = nextHandlesList.get(i);
					nextHandleIds[i + 1] = nextHandlesIdList.get(i);
				}
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_item, nextHandles);
				arrayAdapter
						.setDropDownViewResource(R.layout.layout_list_spinner_item);
				nextHandle.setAdapter(arrayAdapter);
				nextHandle
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(
									AdapterView<?> parent, View view,
									int position, long id) {
								// The spinner reports its initial selection too, so nextHandleId
								// starts as the placeholder's empty id.
								nextHandleId = nextHandleIds[position];
							}
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						});
			}
		} else {
			submit.setVisibility(View.INVISIBLE);
			handlelayout.setVisibility(View.GONE);
			approvalResults.setVisibility(View.VISIBLE);
			// 查看审批结果
			listView.setVisibility(View.VISIBLE);
			if (listItem.size() > 0) {
				listItemAdapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
		}
		// The approval header shows exactly when listItem has records, overriding the status
		// branch above. The runOnUiThread task that fills listItem was queued before the success
		// message, so it has run by now.
		if (listItem != null && listItem.size() > 0) {
			listItemAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			approvalResults.setVisibility(View.VISIBLE);
		} else {
			approvalResults.setVisibility(View.GONE);
		}
		// 显示下一处理人
		if (nextHandlesList == null || nextHandlesList.size() <= 0|| (!isNeedApproveProject.equals("1") && isNeedApproveProject != null)) {
			// Without a next handler only the spinner goes; a 待提交 or 驳回 record keeps its edit image.
			submit.setVisibility("待提交".equals(resResult) || "驳回".equals(resResult) ? View.VISIBLE : View.INVISIBLE);
			handlelayout.setVisibility(View.GONE);
		} else {
			// With handlers and approval required, the spinner is rebuilt the same way as above
			// and the submit image is shown.
			submit.setVisibility(View.VISIBLE);
			handlelayout.setVisibility(View.VISIBLE);
			nextHandles = new String[nextHandlesList.size() + 1];
			nextHandleIds = new String[nextHandlesIdList.size() + 1];
			nextHandleIds[0] = "";
			nextHandles[0] = "请选择下一处理人";
			for (int i = 0; i < nextHandlesList.size(); i++) {
				nextHandles[i + 1] = nextHandlesList.get(i);
				nextHandleIds[i + 1] = nextHandlesIdList.get(i);
			}
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_spinner_item, nextHandles);
			arrayAdapter
					.setDropDownViewResource(R.layout.layout_list_spinner_item);
			nextHandle.setAdapter(arrayAdapter);
			nextHandle
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(
								AdapterView<?> parent, View view,
								int position, long id) {
							nextHandleId = nextHandleIds[position];
						}
						public void onNothingSelected(
								AdapterView<?> parent) {
						}
					});
		}
		// 显示商品
		if (goodsItem != null && goodsItem.size() > 0) {
			goodsAdapter.notifyDataSetChanged();
			goodslistView.postInvalidate();
		}
		if (change_goodsItem != null && change_goodsItem.size() > 0) {
			change_goodsAdapter.notifyDataSetChanged();
			change_goodslistView.postInvalidate();
		}
		// listFlag为2时隐藏操作按钮
		if (listFlag == 2) {
			handlelayout.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks before leaving edit mode: the positive button finishes without saving, and the negative
	 * one leaves the screen as it is.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出编辑，数据将不保存");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}			
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}			
		});
		builder.create().show();
	}
	
	/**
	 * Rebuilds the rows after a goods pick, prefilling count and total from the old lists by
	 * product id, where the last matching entry wins. With old ids [p1, p2] and counts [2, 5],
	 * picking [p2, p3] gives p2 a count of 5 and p3 an empty count. It then rebuilds the read-only
	 * rows with empty counts and copies over whatever count each editable child view shows.
	 */
	public void change_addGoodsInfo() {
		for (int i = 0; i < goodsNames.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			String strcount="";
			String strtotalprice="";
			map.put("goodsname", "" + goodsNames.get(i));
			if (oldgoodsIds.size() > 0) {
				for (int j = 0; j < oldgoodsIds.size(); j++) {
					if (oldgoodsIds.get(j).equals(goodsIds.get(i) ) ){
						strcount=oldgoodsCostPrices.get(j);
						strtotalprice = oldgoodsTitlePrices.get(j);
					}
				}
			}
			map.put("count", strcount);
			map.put("totalprice", strtotalprice);
			map.put("price", "" + goodsPrices.get(i));
			map.put("remark", "");
			change_goodsItem.add(map);
		}
		change_goodsAdapter.notifyDataSetChanged();
		change_goodslistView.postInvalidate();
		
		goodsItem.clear();
		for (int i = 0; i < change_goodsItem.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("goodsname", "" + goodsNames.get(i));
			map.put("count", "");
			map.put("price", "" + goodsPrices.get(i));
			map.put("totalprice", "");
			map.put("remark", "");
			String count="";
			View view = change_goodslistView.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				count = ((MyEditText) layout.findViewById(R.id.count)).getText().toString();
			}
			view = goodslistView.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				((TextView)layout.findViewById(R.id.count)).setText(count);
			}
			goodsItem.add(map);
		}
		goodsAdapter.notifyDataSetChanged();
		goodslistView.postInvalidate();
		
	}

	/**
	 * Turns each loaded product into a row. The same HashMap is added to both goodsItem and
	 * change_goodsItem, so a change to one row's map shows in both lists.
	 */
	public void addGoodsInfo() {
		for (int i = 0; i < projectProjucts.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", projectProjucts.get(i).getId());
			map.put("goodsname", projectProjucts.get(i).getName());
			// "####.00" always keeps two decimals but drops a leading zero: 1234.5 becomes
			// "1234.50" and 0.5 becomes ".50".
			java.text.DecimalFormat df = new java.text.DecimalFormat("####.00");
			map.put("count", projectProjucts.get(i).getNum());
			map.put("price", projectProjucts.get(i).getPrice());
			map.put("totalprice", String.valueOf(df.format(Double.valueOf(projectProjucts.get(i).getTotalPrice()))));
			map.put("remark", projectProjucts.get(i).getRemark());
			goodsItem.add(map);
			change_goodsItem.add(map);
		}
		goodsAdapter.notifyDataSetChanged();
		goodslistView.postInvalidate();
		
		change_goodsAdapter.notifyDataSetChanged();
		change_goodslistView.postInvalidate();
	}
	
	/**
	 * Sums count times price over the editable rows and writes each row's total with two decimals:
	 * count 3 at price 2.5 shows "7.50" and adds 7.5. The returned sum is not rounded.
	 */
	private double getProjectMoney(){
		double totalprice=0.00;  //初始化totalprice计算数据，default为0.00
		// 计算总价格
		if (change_goodslistView.getCount() > 0) {
			for (int i = 0; i < change_goodslistView.getCount(); i++) {
				View view = change_goodslistView.getChildAt(i);
				if (view instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) view;
					String countStr = ((MyEditText) layout.findViewById(R.id.count)).getText().toString();
					// A row with an empty count adds nothing and keeps its total view unchanged.
					if (countStr!=null&&!"".equals(countStr)){
						double count=Double.parseDouble(countStr);
						double price=Double.parseDouble(goodsPrices.get(i));
						DecimalFormat df = new DecimalFormat(".00");
						String strtotaprice=String.valueOf(df.format(count*price));
						((TextView) layout.findViewById(R.id.totalpricex)).setText(strtotaprice);
						double   toatalOne=count*price;
						totalprice =	totalprice+toatalOne;
					}
				}
			}
		}else{
			 // With no rows, it falls back to the money shown in the view-mode TextView.
			 String strtotalprice=money.getText().toString();
			 totalprice=Double.parseDouble(strtotalprice);
		}
		return totalprice;
	}
	
	/**
	 * Checks the name, description and contacts, then each row's count, in that order; the first
	 * failure shows its message and returns false, and an empty goods list passes.
	 */
	private boolean validateInputData(){
		boolean flag = true;
		if (projectname_EditText.getText().toString().equals("")) {
			Toast.makeText(this, "项目名称不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if (prodescribe_EditText.getText().toString().equals("")) {
			Toast.makeText(this, "项目描述不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if(contacts_EditText.getText().toString().equals("")){
			Toast.makeText(this, "联系人不能为空",Toast.LENGTH_SHORT).show();
			flag = false;
		}else if (change_goodslistView.getCount()>0) { //循环遍历获取商品的数量
			for (int i = 0; i < change_goodslistView.getCount(); i++) {
				View view = change_goodslistView.getChildAt(i);
				if (view instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) view;
					String count = ((MyEditText) layout.findViewById(R.id.count)).getText().toString();
					// A row fails when IsInvalidDecimals returns true for its count, and the first
					// such row ends the check.
					if(ValidateUtils.IsInvalidDecimals(count)){
						Toast.makeText(this, "商品数量不能为空", Toast.LENGTH_SHORT).show();
						flag = false;
						break;
					}
				}
			}
		}else{
			flag = true;
		}
		return flag;
	}
}
