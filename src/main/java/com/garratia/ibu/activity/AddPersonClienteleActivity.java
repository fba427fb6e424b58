/*
 * Collects a new customer's details in a form, checks them, and posts them as a JSON string to the
 * server on a background thread; the reply code comes back to the main thread through myHandler.
 * The option lists for the five spinners and their matching id lists arrive in the launching
 * intent's extras, and each spinner's selection listener copies the id at the chosen position into
 * a field that getClienteleData later reads. Setup runs onCreate, then initView, then initData,
 * and only when Config.USERNAME is set. Saving runs validateInputData, then addClientele, then the
 * worker thread, then handleMessage, which either shows a toast or finishes the activity.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUClienteleChooseActivity;
import com.belvolin.customer.IBUCustomerProperty;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;

public class AddPersonClienteleActivity extends BaseActivity {

	private MyEditText company;
	private MyEditText areacode;
	private MyEditText mobilephone;
	private MyEditText address;
	private MyEditText url;
	private ImageView save = null;
	private ImageView goBack;
	private TextView topTextView = null;
	private MyEditText fax = null;
	private MyEditText postcode;
	private Spinner clienteleSource;
	private EditText remark = null;
	private String clienteleSourceId;
	/**
	 * Each label list is paired with an id list of the same order and length: spinner position i
	 * shows label i and selects id i, so the two lists from the extras must line up or the id
	 * lookup reads the wrong entry or goes out of range.
	 */
	private ArrayList<String> clienteleSourceList = new ArrayList<String>();
	private ArrayList<String> clienteleSourceIdList = new ArrayList<String>();
	private Spinner numberOfEmployees;
	private String numberOfEmployeesId;
	private ArrayList<String> numberOfEmployeesList = new ArrayList<String>();
	private ArrayList<String> numberOfEmployeesIdList = new ArrayList<String>();
	private Spinner customerLevel;
	private String customerLevelId;
	private ArrayList<String> customerLevelList = new ArrayList<String>();
	private ArrayList<String> customerLevelIdList = new ArrayList<String>();
	private Spinner Industry;
	private String IndustryId;
	private ArrayList<String> IndustryList = new ArrayList<String>();
	private ArrayList<String> IndustryIdList = new ArrayList<String>();
	private Spinner natureOfTheCompany;
	private ArrayList<String> natureOfTheCompanyList = new ArrayList<String>();
	private ArrayList<String> natureOfTheCompanyIdList = new ArrayList<String>();
	/**
	 * Starts as an empty string, while the other four id fields start null; string concatenation
	 * turns a null id into the text null in the JSON body.
	 */
	private String natureOfTheCompanyId ="";
	// 设置进度框
	private GarratiaProgressDialog pbDialog;
	// 供http提交时的参数
	private String map;
	/**
	 * Set from the "interType" extra; on success it decides which chooser class the result intent
	 * names.
	 */
	private String interType="";
	/**
	 * Supplies the captions for the employee-count, level and company-nature labels, so those
	 * captions come from this object rather than the layout.
	 */
	private IBUCustomerProperty ibuCustomerProperty;
	private TextView tvEmptitle;
	private TextView tvlevelTitle;
	private TextView tvShipTitle;
	/**
	 * Values of this group are used as Message.what codes between the worker thread and myHandler;
	 * the handler also switches on the raw values -1, -2, -3 and 505.
	 */
	public static final int GET_CUSTOMER_TYPE = 1001;// 查询服务器客户来源及公司性质接口线程标识
	// 查询服务器客户来源及公司性质接口返回成功
	public static final int GET_CUSTOMER_TYPE_SUCCESS = 100101;
	// 查询服务器客户来源及公司性质接口返回失败
	public static final int GET_CUSTOMER_TYPE_FAILED = 100102;
	// 网络连接失败
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	// Http请求超时
	public static final int HTTP_TIMEOUT = 100104;
	// 保存客户接口类线程标识
	public static final int UPDATE_PERSONCLIENTELE = 1002;

	// 保存客户接口类线程完成code=100
	public static final int UPDATE_PERSONCLIENTELE_SUCCESS = 100201;
	// 保存客户接口类线程失败
	public static final int UPDATE_PERSONCLIENTELE_FAILED = 100202;
	public static final int CUSTOMER_HASHERE = 1003;//客户名称已经存在
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and listeners are set up only when a username is held; otherwise the activity
		// stays without a content view.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.clienteleinfo);
			initView();
			initData();
		}

	}

	/**
	 * Must run before initData, which sets text and listeners on the views bound here.
	 */
	public void initView() {
		topTextView = (TextView) findViewById(R.id.toptext);
		goBack = (ImageView) findViewById(R.id.leftImage);
		save = (ImageView) findViewById(R.id.rightImage);
		company = (MyEditText) findViewById(R.id.company);
		areacode = (MyEditText) findViewById(R.id.areacode);// 区号
		mobilephone = (MyEditText) findViewById(R.id.mobilephone);// 手机
		address = (MyEditText) findViewById(R.id.address);// 地址
		url = (MyEditText) findViewById(R.id.url);// 网址
		remark = (EditText) findViewById(R.id.remark);// 备注
		fax = (MyEditText) findViewById(R.id.fax);// 传真
		postcode = (MyEditText) findViewById(R.id.postcode);// 邮编
		clienteleSource = (Spinner) findViewById(R.id.spinner_clientele_source);// 客户来源
		numberOfEmployees = (Spinner) findViewById(R.id.spinner_number_of_employees);// 员工人数
		customerLevel = (Spinner) findViewById(R.id.spinner_customer_level);// 客户等级
		Industry = (Spinner) findViewById(R.id.spinner_industry);// 行业
		natureOfTheCompany = (Spinner) findViewById(R.id.spinner_nature_of_the_company);// 公司性质
		ibuCustomerProperty = new IBUCustomerProperty(this);
		tvEmptitle = (TextView) findViewById(R.id.number_of_employees);
		tvlevelTitle = (TextView) findViewById(R.id.customer_level);
		tvShipTitle = (TextView) findViewById(R.id.nature_of_the_company);
		// A colon is appended to each caption read from ibuCustomerProperty, for example a title
		// of Staff shows as Staff:.
		tvEmptitle.setText(ibuCustomerProperty.getWorkTitle()+":");
		tvlevelTitle.setText(ibuCustomerProperty.getGradeTitle()+":");
		tvShipTitle.setText(ibuCustomerProperty.getShipTitle()+":");
	}

	public void initData() {
		topTextView.setText(R.string.addpersonclientele_activity_addperson);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving asks for confirmation through GoBackDialog instead of finishing at once;
				// onKeyDown does the same for the back key.
				new GoBackDialog(AddPersonClienteleActivity.this,
						AddPersonClienteleActivity.this).showDialog();

			}
		});
		save.setBackgroundResource(R.xml.save_selector);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless validation passes; validateInputData shows its own toast
				// on failure.
				if (validateInputData()) {
					addClientele();
				}

			}
		});
		// Prefills the URL field; validateInputData accepts this exact prefix as a field left
		// blank.
		url.setText("http://");
		company.addTextChangedListener(mTextWatcher);
		Bundle bundle = getIntent().getExtras();
		// Without extras the spinners keep the empty lists from the field initialisers, so no
		// selection fires and the id fields keep their starting values.
		if (bundle != null) {
			interType = bundle.getString("interType");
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
		}
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.zcy_spinner_item, clienteleSourceList);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);

		// 将adapter 添加到spinner中
		clienteleSource.setAdapter(adapter);

		// 添加spinner中被选择响应事件
		clienteleSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// When an adapter with items is set, the spinner reports its initial selection at
				// position 0, so each id field gets the first entry's id even if the user never
				// opens the list.
				clienteleSourceId = clienteleSourceIdList.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.zcy_spinner_item, numberOfEmployeesList);
		// 设置下拉列表的风格
		adapter2.setDropDownViewResource(R.layout.layout_list_spinner_item);
		// 将adapter 添加到spinner中
		numberOfEmployees.setAdapter(adapter2);
		// 添加spinner中被选择响应事件
		numberOfEmployees.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				numberOfEmployeesId = numberOfEmployeesIdList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
				R.layout.zcy_spinner_item, customerLevelList);
		// 设置下拉列表的风格
		adapter3.setDropDownViewResource(R.layout.layout_list_spinner_item);
		// 将adapter 添加到spinner中
		customerLevel.setAdapter(adapter3);
		// 添加spinner中被选择响应事件
		customerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				customerLevelId = customerLevelIdList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
				R.layout.zcy_spinner_item, IndustryList);
		// 设置下拉列表的风格
		adapter4.setDropDownViewResource(R.layout.layout_list_spinner_item);
		// 将adapter 添加到spinner中
		Industry.setAdapter(adapter4);
		// 添加spinner中被选择响应事件
		Industry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				IndustryId = IndustryIdList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this,
				R.layout.zcy_spinner_item, natureOfTheCompanyList);
		// 设置下拉列表的风格
		adapter5.setDropDownViewResource(R.layout.layout_list_spinner_item);
		// 将adapter 添加到spinner中
		natureOfTheCompany.setAdapter(adapter5);
		// 添加spinner中被选择响应事件
		natureOfTheCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				natureOfTheCompanyId = natureOfTheCompanyIdList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	/**
	 * Shows the progress dialog, builds the form body on the main thread, then starts a worker
	 * thread that reads it from the map field.
	 */
	public void addClientele() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		// The form body looks like
		// data={"company":"A",...,"remark":""}&username=<Config.USERNAME>, the data value
		// URL-encoded.
		map += "data=" + NetUtil.encode(getClienteleData());
		// Only the data value goes through NetUtil.encode; the username is appended as it is.
		map += "&username" + "=" + Config.USERNAME;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// code stays empty if the reply is not valid JSON or has no "code" key, which
				// falls through to the generic failure branch.
				String code = "";
				Message message = new Message();
				String res = "";
				try {
					res = NetUtil.HttpPost(Config.GET_ADD_PERSONCLIENTELE_URL,
							map, UPDATE_PERSONCLIENTELE);
					if (!"".equals(res)) {
						try {
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
						}
						// Maps the server's code to a handler code: 100 success, 101 to -3, 106 to
						// -2, 202 to -1, 505 to 505, 506 to CUSTOMER_HASHERE, and any other value
						// to the failure code.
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

						} else if ("506".equals(code)) {
							message.what = CUSTOMER_HASHERE;

						} else {
							message.what = UPDATE_PERSONCLIENTELE_FAILED;
						}
					} else {
						message.what = UPDATE_PERSONCLIENTELE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage() + "");
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					message.what = UPDATE_PERSONCLIENTELE_FAILED;
				}
				// The result is posted to myHandler rather than handled here, because the toasts,
				// dialog and finish calls must run on the thread that owns the views.
				myHandler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * Builds the JSON by hand with a fixed key order; text fields are trimmed and passed through
	 * MyTools.stringtoJson, while the five spinner ids are inserted as they stand, for example a
	 * source id of 3 gives "sourceid":"3".
	 */
	private String getClienteleData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"company\":"
				+ "\""
				+ MyTools.stringtoJson(company.getText().toString().trim())
				+ "\",");
		sb.append("\"areacode\":" + "\""
				+ MyTools.stringtoJson(areacode.getText().toString().trim()) + "\",");
		sb.append("\"mobilephone\":" + "\""
				+ MyTools.stringtoJson(mobilephone.getText().toString().trim()) + "\",");
		sb.append("\"address\":"
				+ "\""
				+ MyTools.stringtoJson(address.getText().toString().trim())
				+ "\",");
		sb.append("\"url\":" + "\"" + MyTools.stringtoJson(url.getText().toString().trim()) + "\",");
		sb.append("\"fax\":" + "\"" + MyTools.stringtoJson(fax.getText().toString().trim()) + "\",");
		sb.append("\"postcode\":" + "\""
				+ MyTools.stringtoJson(postcode.getText().toString().trim()) + "\",");
		sb.append("\"sourceid\":" + "\"" + clienteleSourceId + "\",");
		sb.append("\"employeesid\":" + "\"" + numberOfEmployeesId + "\",");
		sb.append("\"gradeid\":" + "\"" + customerLevelId + "\",");
		sb.append("\"industryid\":" + "\"" + IndustryId + "\",");
		sb.append("\"propertyid\":" + "\"" + natureOfTheCompanyId + "\",");
		// The last pair has no trailing comma, so the object closes cleanly.
		sb.append("\"remark\":" + "\"" + MyTools.stringtoJson(remark.getText().toString().trim()) + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Checks only two things and stops at the first failure, so one toast is shown: an empty
	 * company name after trimming, then the URL.
	 */
	private boolean validateInputData() {
		boolean result = false;
		String comStr = company.getText().toString().trim();
		areacode.getText().toString().trim();
		mobilephone.getText().toString().trim();
		String urlStr = url.getText().toString().trim();
		fax.getText().toString().trim();
		postcode.getText().toString().trim();
		if ("".equals(comStr)) {
			Toast.makeText(AddPersonClienteleActivity.this, "请输入客户名称",
					Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtils.IsValidURL(urlStr)&&!urlStr.equals("http://")) {
			Toast.makeText(AddPersonClienteleActivity.this, "请输入正确的客户网址",
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	// 客户名称输入时过滤特殊字符
	private final TextWatcher mTextWatcher = new TextWatcher() {
		// 编辑框的内容发生改变之前的回调方法
		public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

		}

		// 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
		public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

		}

		// 编辑框的内容改变以后,用户没有持续输入时的回调方法
		@Override
		public void afterTextChanged(Editable s) {
			// Guards charAt below; clearing the field would otherwise read index -1.
			if (s.length() <= 0)
				return;

			// The string is searched as a plain list of characters with contains, not compiled as
			// a pattern, so every character in it, including the brackets and the backslash,
			// counts as forbidden.
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！＠#￥%……&*（）——+|{}【】‘；：”“’。，、？]\"";
			// Only the last character is checked: typing AB# deletes # and leaves AB, and the
			// delete calls this method again, which stops because B is allowed; a pasted A#B keeps
			// its # since B is last.
			int pos = s.length() - 1;
			char c = s.charAt(pos);
			String cString = String.valueOf(c);
			if (regEx.contains(cString)) {
				s.delete(s.length() - 1, s.length());
			}

		}
	};

	/**
	 * Runs on the main thread, where the activity creates it; every branch that ends a request
	 * closes the progress dialog first.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			Bundle bundle;
			switch (msg.what) {
			case GET_CUSTOMER_TYPE_SUCCESS:
				closeProgressDialog();
				break;
			case GET_CUSTOMER_TYPE_FAILED:
				closeProgressDialog();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(AddPersonClienteleActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(AddPersonClienteleActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_PERSONCLIENTELE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(AddPersonClienteleActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
				// A success returns RESULT_OK with flag "success" to the caller; interType
				// "CustomerChoose" or "ClientChoose" sets the matching chooser class on the
				// intent, and any other value leaves the intent without a class.
				if("CustomerChoose".equals(interType)){
					intent.setClass(AddPersonClienteleActivity.this
							.getApplicationContext(),
							ClienteleChooseActivity.class);
				}else if(!"CustomerList".equals(interType) && "ClientChoose".equals(interType)){
					intent.setClass(AddPersonClienteleActivity.this
							.getApplicationContext(),
							IBUClienteleChooseActivity.class);
				}
				bundle = new Bundle();
				bundle.putString("flag", "success");
				intent.putExtras(bundle);
				AddPersonClienteleActivity.this.setResult(RESULT_OK, intent);
				AddPersonClienteleActivity.this.finish();
				break;
			case UPDATE_PERSONCLIENTELE_FAILED:
				closeProgressDialog();
				Toast.makeText(AddPersonClienteleActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
				break;
			// Code 202 from the server: shows the session message, opens LoginActivity and closes
			// this screen.
			case -1:
				closeProgressDialog();
				Toast.makeText(AddPersonClienteleActivity.this.getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				intent.setClass(AddPersonClienteleActivity.this, LoginActivity.class);
				AddPersonClienteleActivity.this.startActivity(intent);
				AddPersonClienteleActivity.this.finish();
				break;
			case -2:
				closeProgressDialog();
				Toast.makeText(AddPersonClienteleActivity.this, R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			// Code 101: with a non-blank username held it only reports a parameter error; with
			// none it sends the user to LoginActivity.
			case -3:
				closeProgressDialog();
				if (!(Config.USERNAME == null || Config.USERNAME.trim()
						.equals(""))) {
					Toast.makeText(AddPersonClienteleActivity.this.getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent intent1 = new Intent();
					intent1.setClass(AddPersonClienteleActivity.this.getApplicationContext(),
							LoginActivity.class);
					AddPersonClienteleActivity.this.startActivity(intent1);
					AddPersonClienteleActivity.this.finish();
				}
				break;
			// Code 505: shows the login limitation message and returns to LoginActivity.
			case 505:
				closeProgressDialog();
				Toast.makeText(AddPersonClienteleActivity.this, R.string.login_limitation, Toast.LENGTH_SHORT).show();
				intent.setClass(AddPersonClienteleActivity.this, LoginActivity.class);
				AddPersonClienteleActivity.this.startActivity(intent);
				AddPersonClienteleActivity.this.finish();
				break;
			// Code 506: the form stays open so the name can be changed and saved again.
			case CUSTOMER_HASHERE:
				closeProgressDialog();
				Toast.makeText(AddPersonClienteleActivity.this,"客户名称已经存在",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Creates a new dialog on each call and keeps it in pbDialog; a touch outside does not dismiss
	 * it, but the back key can cancel it, and a cancelled request still runs and still reaches the
	 * handler.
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
	 * Clears pbDialog only when it was showing, so a later call does nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default finish does not run; GoBackDialog
		// decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new GoBackDialog(this, this).showDialog();
			return true;
		} else {
			return  super.onKeyDown(keyCode, event);
		}
	}

}
