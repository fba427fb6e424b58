/*
 * Shows one client record from the server and, in editable mode, lets the user change it and send
 * it back. onCreate builds the views, and initData reads the launch extras: the record id, the
 * mode, and five pairs of label and id lists. It then binds one spinner to each pair and fetches
 * the record on a worker thread. Each worker turns the server's reply into a Message whose what
 * code myHandler acts on from the main thread, either filling the form through reflushUI or
 * showing a toast or opening the login screen. The save button validates the input, serializes it
 * with getUpdateData and posts it the same way. A successful save finishes with RESULT_OK.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request body in map, the fetched fields in clienteleInfo and the five selected id strings
 * are shared between the UI thread, the spinner listeners and the worker threads.
 */
public class PersonClienteleDetailActivity extends BaseActivity {
	
	/**
	 * Each spinner is paired with a label list and a parallel id list, so the same index gives
	 * both the text shown and the id sent to the server.
	 */
	private Spinner 			clienteleSource;
	private Spinner 			numberOfEmployees;
	private Spinner 			customerLevel;
	private Spinner 			Industry;
	private Spinner				natureOfTheCompany;
	private ImageView			goBack;
	/**
	 * The save image acts as the submit button; notEditable hides it in view-only mode.
	 */
	private ImageView			save		    =	null;
	private TextView			topTextView		=	null;
	private MyEditText			company;
	private MyEditText			areacode;
	private MyEditText			mobilephone;
	private MyEditText			address;
	private MyEditText			url;
	private EditText			remark;
	private MyEditText			fax;
	private MyEditText			postcode		=	null;
	
	private GarratiaProgressDialog		pbDialog;
	/**
	 * Filled by the fetch worker with the eight text fields and read by reflushUI only after a
	 * GET_KNOWLEDGE_SUCCESS message arrives; it stays null until a fetch succeeds.
	 */
	private HashMap<String,String>		clienteleInfo;
	
	/**
	 * These initial empty lists are replaced by the launch extras in initData whenever an extras
	 * bundle is present.
	 */
	private ArrayList<String>			clienteleSourceList		=	new ArrayList<String>();
	private ArrayList<String>			clienteleSourceIdList	=	new ArrayList<String>();
	private ArrayList<String>			numberOfEmployeesList	=	new ArrayList<String>();
	private ArrayList<String>			numberOfEmployeesIdList	=	new ArrayList<String>();
	private ArrayList<String>			customerLevelList		=	new ArrayList<String>();
	private ArrayList<String>			customerLevelIdList		=	new ArrayList<String>();
	private ArrayList<String>			IndustryList			=	new ArrayList<String>();
	private ArrayList<String>			IndustryIdList			=	new ArrayList<String>();
	private ArrayList<String>			natureOfTheCompanyList	=	new ArrayList<String>();
	private ArrayList<String>			natureOfTheCompanyIdList=	new ArrayList<String>();
	
	/**
	 * Ids of the current spinner selections, written by the item-selected listeners and read by
	 * getUpdateData; each stays an empty string until its spinner reports a selection.
	 */
	private	String						clienteleSourceId		=	"";
	private	String						numberOfEmployeesId		=	"";
	private	String						customerLevelId			=	"";
	private	String						IndustryId				=	"";
	private	String						natureOfTheCompanyId	=	"";
	
	/**
	 * Ids stored on the fetched record, set by the fetch worker and matched against the id lists
	 * in reflushUI to pick the spinner positions.
	 */
	private  String			source				= "";
	private  String			employees			= "";
	private  String			grade				= "";
	private  String			industry 			= "";
	private  String			property			= "";
	
	/**
	 * Comes from the "id" extra; when empty, initData skips the fetch and the form starts blank.
	 */
	private String				clienteleId			=	"";
    
    /**
     * The what codes below route worker results through myHandler, alongside the literal codes -1,
     * -2, -3 and 505.
     */
    public static final int	    GET_KNOWLEDGE_FAILED 	  = 100102;
	
	/**
	 * Form-encoded request body, rebuilt on the UI thread just before each worker starts and read
	 * by that worker.
	 */
	private String 				map;
	
	// 1: editable, 2: view only
	int categry = 1;
	
	/**
	 * Passed as the third argument of NetUtil.HttpPost by both the fetch and the update request.
	 */
	public static final int	GET_KNOWLEDGE_LIST	= 1001;
	
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	
	public static final int UPDATE_KNOWLEDGE = 1002;

	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;

	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;
	
	public static final int NETWORK_CONNECTION_FAILS		=100103;
	
	public static final int	HTTP_TIMEOUT					=100104;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built only when a username is set; otherwise every view field stays null
		// and the activity shows no content.
		if(Config.USERNAME != null){
			 // The window feature has to be requested before setContentView, or the platform
			 // throws.
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
		     setContentView(R.layout.clienteleinfo);
		     initView();
		     initData();
		}
	}
	
	/**
	 * Must run before initData, which uses every view found here.
	 */
	public void initView(){
		topTextView	= 	(TextView)findViewById(R.id.toptext);
		goBack		= 	(ImageView)findViewById(R.id.leftImage); 
		save		= 	(ImageView)findViewById(R.id.rightImage);
		company		=	(MyEditText)findViewById(R.id.company);
		areacode	=	(MyEditText)findViewById(R.id.areacode);
		mobilephone	=	(MyEditText)findViewById(R.id.mobilephone);
		address		=	(MyEditText)findViewById(R.id.address);
		url			=	(MyEditText)findViewById(R.id.url);
		remark		=	(EditText)findViewById(R.id.remark);
		fax			=	(MyEditText)findViewById(R.id.fax);
		postcode	= 	(MyEditText)findViewById(R.id.postcode);
		clienteleSource		=	(Spinner)findViewById(R.id.spinner_clientele_source);
		numberOfEmployees	=	(Spinner)findViewById(R.id.spinner_number_of_employees);
		customerLevel		=	(Spinner)findViewById(R.id.spinner_customer_level);
		Industry			=	(Spinner)findViewById(R.id.spinner_industry);
		natureOfTheCompany	=	(Spinner)findViewById(R.id.spinner_nature_of_the_company);
	}

	public void initData(){
		topTextView.setText(R.string.clienteleinfo);
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // In view-only mode back closes at once; in editable mode GoBackDialog is shown
				 // instead of leaving directly.
				 if(2==categry){
				 finish();
			 } else {
				 GoBackDialog goBackDialog = new GoBackDialog(PersonClienteleDetailActivity.this,PersonClienteleDetailActivity.this);
				 goBackDialog.showDialog();
			 }
				
			}
		});
		save.setBackgroundResource(R.xml.save_selector);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证数据
				if (validateInputData()) {
					// 验证通过后提交信息
					updateClienteleInfoById(clienteleId);
				}
			}
		});
		// The expected extras are "id", "categry" (default 1) and ten list keys; the
		// customer-level ids use the key "cllIdList".
		Bundle bundle = PersonClienteleDetailActivity.this.getIntent().getExtras();
		if(null!=bundle){
			clienteleId = bundle.getString("id");
			categry = bundle.getInt("categry", 1);
			clienteleSourceList 		=bundle.getStringArrayList("csList");
			clienteleSourceIdList 		=bundle.getStringArrayList("csIdList");
			numberOfEmployeesList 		=bundle.getStringArrayList("neList");
			numberOfEmployeesIdList 	=bundle.getStringArrayList("neIdList");
			customerLevelList 			=bundle.getStringArrayList("clList");
			customerLevelIdList 		=bundle.getStringArrayList("cllIdList");
			IndustryList 				=bundle.getStringArrayList("IList");
			IndustryIdList 				=bundle.getStringArrayList("IIdList");
			natureOfTheCompanyList 		=bundle.getStringArrayList("ncList");
			natureOfTheCompanyIdList 	=bundle.getStringArrayList("ncIdList");
			// Disabling runs before the adapters are attached; reflushUI can still set the
			// selection on a disabled spinner.
			if(categry==2){
				notEditable();
			}
		}
		// A Spinner normally reports its initial position once laid out, so each selected id
		// usually starts as the first entry's id.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, clienteleSourceList);
		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
		clienteleSource.setAdapter(adapter);
		clienteleSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The label position is used directly as the index into the id list, which depends
				// on both lists having the same order and length.
				clienteleSourceId		=	clienteleSourceIdList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, numberOfEmployeesList);
		adapter1.setDropDownViewResource(R.layout.layout_list_spinner_item);
		numberOfEmployees.setAdapter(adapter1);
		numberOfEmployees.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				numberOfEmployeesId		=	numberOfEmployeesIdList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customerLevelList);
		adapter2.setDropDownViewResource(R.layout.layout_list_spinner_item);
		customerLevel.setAdapter(adapter2);
		customerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				customerLevelId		=	customerLevelIdList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, IndustryList);
		adapter3.setDropDownViewResource(R.layout.layout_list_spinner_item);
		Industry.setAdapter(adapter3);
		Industry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				IndustryId		=	IndustryIdList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, natureOfTheCompanyList);
		adapter4.setDropDownViewResource(R.layout.layout_list_spinner_item);
		natureOfTheCompany.setAdapter(adapter4);
		natureOfTheCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				natureOfTheCompanyId		=	natureOfTheCompanyIdList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		// The fetch runs only when a non-null, non-empty id was passed.
		if(!(clienteleId==null||"".equals(clienteleId))){
			getClienteleById(clienteleId);
		}
	}
	
	/**
	 * Shows the wait dialog, then a worker posts the request, reads "code" from the JSON reply and
	 * maps it to a what value. For example, "100" gives GET_KNOWLEDGE_SUCCESS after copying the
	 * fields, and "202" gives -1, which sends the user to login.
	 */
	public void getClienteleById(final String clienteleId) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// For id 42 the body becomes "username=<name>&id=42".
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + clienteleId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				// Built on the worker thread but handled on the main thread, because myHandler is
				// created along with the activity.
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(
							Config.GET_PERSONCLIENTELE_INFO_URL, map,
							GET_KNOWLEDGE_LIST);
					// An empty reply is reported as GET_KNOWLEDGE_FAILED without parsing.
					if (!"".equals(res)) {
						JSONObject jo = null;
						// If parsing fails, code stays "" and the else branch reports failure, so
						// jo is read only when code is "100".
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							clienteleInfo = new HashMap<String, String>();
							// getString throws JSONException for a missing key; the outer catch
							// then replaces the success code already set with
							// GET_KNOWLEDGE_FAILED.
							clienteleInfo.put("company",jo.getString("company"));
							clienteleInfo.put("areacode",jo.getString("areacode"));
							clienteleInfo.put("mobilephone",jo.getString("mobilephone"));
							clienteleInfo.put("address",jo.getString("address"));
							clienteleInfo.put("url",jo.getString("url"));
							clienteleInfo.put("fax",jo.getString("fax"));
							clienteleInfo.put("postcode",jo.getString("postcode"));
							clienteleInfo.put("remark",jo.getString("remark"));
							
							// The selection ids are kept apart from clienteleInfo because
							// reflushUI maps them to spinner positions rather than to text.
							source = jo.getString("source");
							employees = jo.getString("employees");
							grade = jo.getString("grade");
							industry =jo.getString("industry");
							property = jo.getString("property");
							System.out.println(jo.getString("source")+jo.getString("employees")+
									           jo.getString("grade")+jo.getString("industry")+jo.getString("property"));
						} else if("101".equals(code)){
							//参数缺少
							message.what = -3;
						}else if("106".equals(code)){
							//无数据
							message.what = -2;
						}else if("202".equals(code)) {
							//Session失效
							message.what = -1;
						}else if("505".equals(code)){
							//登录次数用完
							message.what = 505;
						}else {
							message.what = GET_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = GET_KNOWLEDGE_FAILED;
					}
				}catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				}
				// Every caught path reaches this send, so the handler gets one message per request
				// and can close the dialog.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 更新客户信息
	 */
	public void updateClienteleInfoById(final String clienteleId) {
		// Follows the same thread-and-handler pattern as getClienteleById, but sends the edited
		// form instead of reading a record.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), 
			getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&id=" + clienteleId;
		// The JSON from getUpdateData goes through NetUtil.encode before it is added as the data
		// parameter.
		map += "&data=" + NetUtil.encode(getUpdateData());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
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
						// Only the reply code is checked; a "100" reply makes the handler return a
						// result to the caller and close the screen.
						if ("100".equals(code)) {
							message.what = UPDATE_KNOWLEDGE_SUCCESS;
						} else if("101".equals(code)){
							//参数缺少
							message.what = -3;
						}else if("106".equals(code)){
							//无数据
							message.what = -2;
						}else if("202".equals(code)) {
							//Session失效
							message.what = -1;
						}else if("505".equals(code)){
							//登录次数用完
							message.what = 505;
						}else {
							message.what = UPDATE_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = UPDATE_KNOWLEDGE_FAILED;
					}
				}catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
				    message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_KNOWLEDGE_FAILED;
				}
				
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Runs on the main thread, and every handled case closes the progress dialog first. Codes 505
	 * and -1 open LoginActivity and finish; -3 does the same only when no username is set.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				// The form is filled here rather than in the worker because views may only be
				// changed from the main thread.
				reflushUI();
				break;
			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(PersonClienteleDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show();;
				break;
			case UPDATE_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(PersonClienteleDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				// The caller receives "flag" = "success" with RESULT_OK in its activity result.
				Intent intent=new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(PersonClienteleDetailActivity.this,PersonClienteleListActivity.class);
				bundle.putString("flag","success");
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
				break;
			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(PersonClienteleDetailActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();;
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent_005 = new Intent();
				intent_005.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent_005);
				finish();
				break;
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent_006 = new Intent();
				intent_006.setClass(PersonClienteleDetailActivity.this, LoginActivity.class);
				startActivity(intent_006);
				finish();
				break;
			case -3:
				closeProgressDialog();
				// With a blank username the missing-parameter reply leads to login; otherwise it
				// is only reported with a toast.
				if (Config.USERNAME == null||Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intentLogin = new Intent();
					intentLogin.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intentLogin);
					finish();
				} else {
					Toast.makeText(getApplication(),R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(),R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Builds the JSON by string concatenation. Only company, address and remark go through
	 * MyTools.stringtoJson; the other values are inserted as typed, after trimming. For company
	 * "A" and every other field empty, the output begins {"company":"A","areacode":"", and ends
	 * "remark":""}.
	 */
	private String getUpdateData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"company\":\"" + MyTools.stringtoJson(company.getText().toString().trim()) + "\",");
		sb.append("\"areacode\":\"" + areacode.getText().toString().trim() + "\",");
		sb.append("\"mobilephone\":\"" + mobilephone.getText().toString().trim() + "\",");
		sb.append("\"address\":\"" + MyTools.stringtoJson(address.getText().toString().trim()) + "\",");
		sb.append("\"url\":\"" + url.getText().toString().trim() + "\",");
		sb.append("\"fax\":\"" + fax.getText().toString().trim() + "\",");
		sb.append("\"postcode\":\"" + postcode.getText().toString().trim() + "\",");
		// The five ids come from the spinner listeners, not from the record fetched, so they
		// reflect the user's current choices.
		sb.append("\"sourceid\":\"" + clienteleSourceId + "\",");
		sb.append("\"employeesid\":\"" + numberOfEmployeesId + "\",");
		sb.append("\"gradeid\":\"" + customerLevelId + "\",");
		sb.append("\"industryid\":\"" + IndustryId + "\",");
		sb.append("\"propertyid\":\"" + natureOfTheCompanyId + "\",");
		sb.append("\"remark\":\"" + MyTools.stringtoJson(remark.getText().toString().trim()) + "\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Fills the text fields from clienteleInfo, then scans each id list for the record's id and
	 * selects that index. With no match the spinner keeps its position; with duplicate ids the
	 * last match wins, since the loops never break. Each setSelection that changes the position
	 * also makes the listener update the matching selected id.
	 */
	private void reflushUI(){
		company.setText(clienteleInfo.get("company"));
		areacode.setText(clienteleInfo.get("areacode"));
		mobilephone.setText(clienteleInfo.get("mobilephone"));
		address.setText(clienteleInfo.get("address"));
		url.setText(clienteleInfo.get("url"));
		remark.setText(clienteleInfo.get("remark"));
		fax.setText(clienteleInfo.get("fax"));
		postcode.setText(clienteleInfo.get("postcode"));
		
		for(int i = 0;i<clienteleSourceIdList.size();i++){
			if(clienteleSourceIdList.get(i).equals(source)){
				clienteleSource.setSelection(i);
			}
		}
		for(int i = 0;i<numberOfEmployeesIdList.size();i++){
			if(numberOfEmployeesIdList.get(i).equals(employees)){
				numberOfEmployees.setSelection(i);
			}
		}
		for(int i = 0;i<customerLevelIdList.size();i++){
			if(customerLevelIdList.get(i).equals(grade)){
				customerLevel.setSelection(i);
			}
		}
		for(int i = 0;i<IndustryIdList.size();i++){
			if(IndustryIdList.get(i).equals(industry)){
				Industry.setSelection(i);
			}
		}
		for(int i = 0;i<natureOfTheCompanyIdList.size();i++){
			if(natureOfTheCompanyIdList.get(i).equals(property)){
				natureOfTheCompany.setSelection(i);
			}
		}
		
		
	}
	
	/**
	 * 验证用户输入数据的规范性
	 */
	private boolean validateInputData() {
		// Every check runs even after one fails, so several toasts can queue; the result is false
		// if any check failed. Company name is required, while the other fields are checked only
		// when filled.
		boolean flag = true;
		
		String comStr = company.getText().toString().trim();
		String areacodeStr = areacode.getText().toString().trim();
		String mobStr = mobilephone.getText().toString().trim();
		String urlStr = url.getText().toString().trim();
		String faxStr = fax.getText().toString().trim();
		String postcodeStr = postcode.getText().toString().trim();
		
		if("".equals(comStr)){
			Toast.makeText(this, "请输入客户名称", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		// Area code and number are validated together, e.g. "010" and "12345678" are checked as
		// "01012345678"; an empty number skips the check even if an area code is present.
		if(!"".equals(mobStr)&&ValidateUtils.IsInvalidPhoneNo(areacodeStr+mobStr)){
			Toast.makeText(this, "请输入正确的固定电话", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		if(!"".equals(faxStr)&&ValidateUtils.IsInvalidPhoneNo(faxStr)){
			Toast.makeText(this, "请输入正确的传真地址", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		if(!"".equals(urlStr)&&!"http://".equals(urlStr)&&!"https://".equals(urlStr)){
			if (!ValidateUtils.IsValidURL(urlStr)) {
				Toast.makeText(this, "请输入正确的客户网址", Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}
		if(!"".equals(postcodeStr)&&ValidateUtils.IsInvalidPostcode(postcodeStr)){
			Toast.makeText(this, "请输入正确的邮政编码", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * 显示进度条对话框
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call creates a new dialog and stores it in pbDialog, so closeProgressDialog
		// dismisses only the latest one.
		pbDialog = new GarratiaProgressDialog(PersonClienteleDetailActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		// Touching outside does not close the dialog, but it can still be cancelled with back.
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	
	/**
	 * 设置控件不可编辑
	 */
	private void notEditable(){
		// INVISIBLE keeps the button's space in the layout, so the header does not shift.
		save.setVisibility(View.INVISIBLE);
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
	 * 关闭进度对话框
	 */
	protected void closeProgressDialog() {
		// The dialog is cleared after dismissing, so later calls do nothing; this lets a branch
		// such as -3 call it twice without error.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

}
