/*
 * Loads one continuation request from the server, using the id passed in the launching intent, and
 * shows it. While its state is 待提交 or 驳回 the user can edit it, save it and submit it to a chosen
 * next handler. getContinueRequestById, getdata and submitRequest each show a progress dialog and
 * post to a Config URL on a new thread. Each maps the reply's JSON "code" to a what value and
 * sends it to myHandler, which closes the dialog and updates the views on the main thread. The
 * loader thread fills requestInfo and the next-handler lists before posting, and reflushUI reads
 * them only from the GET_KNOWLEDGE_SUCCESS branch.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContinueRequestDetailActivity extends BaseActivity{
	private ImageView goBack;
	private TextView topTextView;
	private ImageView submit = null;
	private Button dateto_Button = null;
	private TextView protectdate_TextView = null;
	private EditText proname_EditText = null; 
	private Spinner nextHandle = null; 
	private Button button;
	private MyListView listView = null;
    private RelativeLayout handlelayout = null;
    private RelativeLayout approvalResults = null;
	/**
	 * Protection date taken from the project chooser in onActivityResult; an empty or null value
	 * means the server's protectionPeriodDate from requestInfo is kept.
	 */
	private String protectionPeriodDate = "";
	/**
	 * Passed as the third argument of NetUtil.HttpPost by the loader and also by getdata;
	 * SUBMIT_REQUEST is passed by submitRequest.
	 */
	public static final int GET_KNOWLEDGE_LIST = 1001;
	public static final int SUBMIT_REQUEST = 1002;
	private TextView applyer;
	private TextView conreason_TextView;
	private EditText conreason_EditText;
	private Button protectdate_Button;
	private TextView dateto_TextView;
	private TextView state;
	private TextView proname_TextView;
	/**
	 * Request code for ProjectChooseActivity, matched in onActivityResult.
	 */
	private static final int REQUESTCODE1 = 101;
	/**
	 * Both stay null until a project is chosen; setdata then prefers them over the values in
	 * requestInfo.
	 */
	private String projectid;
	private String projectName;
	SimpleAdapter listItemAdapter;
	//ListItem数据
	ArrayList<HashMap<String, String>> listItem;
	public HashMap<String, String> map;
	/**
	 * Form body built on the main thread in getdata and read by its worker thread.
	 */
	private String maps = "";
	/**
	 * Server text from the save reply, shown by the OTHER_ERROE branch of myHandler.
	 */
	private String tips = "";
	/**
	 * Dates held as year-month-day without zero padding, so a single-digit month or day has one
	 * digit; shared by initData, the picker listener and the picker's OK button.
	 */
	String date;
	String fomatDate;
	private GarratiaProgressDialog pbDialog;
	//申请记录列表
    public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	//更新申请
	private static final int UPDATE_REQUEST_FALED_2 = 100106;
	//提交申请
	public static final int SUBMIT_REQUEST_SUCCESS = 100201;
	public static final int SUBMIT_REQUEST_FAILED = 100202;
	//其他错误
	private static final int OTHER_ERROE = 1003; 
	/**
	 * Read from the intent extra "id" and sent with all three requests.
	 */
	private String requestId;
	/**
	 * Null until a successful load; "state" and "resResult" both hold the reply's resResult.
	 */
	private HashMap<String, String> requestInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
    	if(Config.USERNAME != null){
    		// 去除title bar
    		requestWindowFeature(Window.FEATURE_NO_TITLE); 
    		this.setContentView(R.layout.continuerequestdetail);
    		initView();
    		initData();
    	}
	}
    
    //初始化
	public void initView() {
		goBack = (ImageView) findViewById(R.id.leftImage);
		submit = (ImageView) findViewById(R.id.rightImage);
		button = (Button) findViewById(R.id.button2);
        topTextView = (TextView) findViewById(R.id.toptext);
        proname_TextView = (TextView) findViewById(R.id.proname_TextView);
        proname_EditText = (EditText) findViewById(R.id.proname_EditText);
        applyer = (TextView) findViewById(R.id.applyer);
        conreason_TextView = (TextView) findViewById(R.id.conreason_TextView);
        conreason_EditText = (EditText) findViewById(R.id.conreason_EditText);
        protectdate_TextView = (TextView) findViewById(R.id.protectdate_TextView);				
	    protectdate_Button = (Button) findViewById(R.id.protectdate_Button);	
        dateto_TextView = (TextView) findViewById(R.id.dateto_TextView);				
        dateto_Button = (Button) findViewById(R.id.dateto_Button);	
        state = (TextView) findViewById(R.id.state);
        approvalResults = (RelativeLayout) findViewById(R.id.approval_results);
        listView = (MyListView) findViewById(R.id.listView);
        handlelayout = (RelativeLayout) findViewById(R.id.handlelayout);
        nextHandle = (Spinner) findViewById(R.id.nextHandle);
	}
	
	/**
	 * Index 0 of both arrays is a placeholder whose id is "", so nextHandleId stays empty until a
	 * real handler is picked, and the submit button checks for that.
	 */
	private String[] nextHandles = null;		//下一处理人
	private String[] nextHandleIds = null;		//下一处理人Id
    private String nextHandleId = "";			//下一处理人Id
	private List<String> nextHandlesList = new ArrayList<String>();		//下一处理人列表
	private List<String> nextHandlesIdList = new ArrayList<String>();	//下一处理人Id列表
	/**
	 * 1 means view mode and 0 means edit mode; each tap on the top-right image flips it.
	 */
	int temp=1;
	//初始化数据
	public void initData() {
		topTextView.setText(R.string.continuerequestdetail);
        goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In an editable state, edit mode asks for confirmation through dialog(), while
				// view mode returns RESULT_OK with flag "success" to the caller; any other state
				// finishes without setting a result.
				if(requestInfo != null && ("待提交".equals(requestInfo.get("state")) || "驳回".equals(requestInfo.get("state")))){
					if(temp==0){
						    dialog();
					 }else if(temp==1){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.setClass(ContinueRequestDetailActivity.this, ContinueRequestListActivity.class);
							
							bundle.putString("flag", "success");
							intent.putExtras(bundle);
							
							setResult(RESULT_OK, intent);
							finish();
					}
				}else{
					 finish();
				}
			}
		});
        
        submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// First tap enters edit mode: labels are swapped for editors, the handler row
					// and submit button are hidden, and the image becomes the save icon.
					if(temp==1){
						Toast.makeText(ContinueRequestDetailActivity.this, "进入编辑界面", Toast.LENGTH_SHORT).show();
						submit.setBackgroundResource(R.xml.save_selector);
						handlelayout.setVisibility(View.GONE);
						button.setVisibility(View.GONE);
						proname_TextView.setVisibility(View.GONE);
						proname_EditText.setVisibility(View.VISIBLE);
						conreason_TextView.setVisibility(View.GONE);
						conreason_EditText.setVisibility(View.VISIBLE);
						protectdate_TextView.setVisibility(View.VISIBLE);
						dateto_TextView.setVisibility(View.GONE);
						dateto_Button.setVisibility(View.VISIBLE);
						temp=0;
					}else if(temp==0){
						 // Second tap validates. The protection date comes from the chosen project
						 // if there is one, otherwise from the server. Only a MyTools.dayCompare
						 // result of -1 or less lets the save go on; per the toast, the extension
						 // date must be later than the protection date.
						 String protectdateStr = (protectionPeriodDate != null && !"".equals(protectionPeriodDate)) ? protectionPeriodDate : requestInfo.get("protectionPeriodDate");
					     String datetoStr = dateto_Button.getText().toString().trim();
					     if(MyTools.dayCompare(protectdateStr, datetoStr)>-1){
					    	 Toast.makeText(ContinueRequestDetailActivity.this, "延长期必须大于保护期", Toast.LENGTH_SHORT).show();
					     }else{
					        // The save runs in the background; the view-mode labels get the new
					        // values only when UPDATE_REQUEST_FALED_2 arrives, while temp returns
					        // to 1 at once, whatever the reply.
					        getdata(requestId);
					        
							handlelayout.setVisibility(View.VISIBLE);
							button.setVisibility(View.VISIBLE);
							proname_TextView.setVisibility(View.VISIBLE);
							proname_EditText.setVisibility(View.GONE);
							conreason_TextView.setVisibility(View.VISIBLE);
							conreason_EditText.setVisibility(View.GONE);
							protectdate_TextView.setVisibility(View.VISIBLE);
							protectdate_Button.setVisibility(View.GONE);				
							dateto_TextView.setVisibility(View.VISIBLE);
							dateto_Button.setVisibility(View.GONE);	
							temp=1;
					     }
					}
			}
		});
        // Edit and submit controls start hidden; reflushUI shows them only for the editable
        // states.
        submit.setVisibility(View.GONE);
        handlelayout.setVisibility(View.GONE);
        submit.setBackgroundResource(R.xml.edit_selector);
		
        button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty id means the spinner still shows the placeholder.
				if(!"".equals(nextHandleId)){
					submitRequest(nextHandleId);
				}else{
					Toast.makeText(ContinueRequestDetailActivity.this, R.string.costrequestdetail_activity_costrequestdetailtoastone, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
        
		//生成动态数组，加入数据
		listItem = new ArrayList<HashMap<String, String>>();
		//生成适配器的Item和动态数组对应的元素
		listItemAdapter = new SimpleAdapter(this,listItem,
				R.layout.approvalresultlayout,
				//动态数组中对应的键
				new String[] {"approver","resOpinion","resTime"},
				//列表项布局中对应的控件
				new int[] {R.id.approver,R.id.resOpinion,R.id.resTime});
        //添加并显示 
		listView.setAdapter(listItemAdapter);
	    //添加分隔条  
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		
		// Without an "id" extra no load starts, so requestInfo stays null and the edit controls
		// stay hidden.
		Bundle bundle = getIntent().getExtras();
	    if (bundle != null) {
	    	//id
	    	requestId = bundle.getString("id"); 
	    }

	    if(requestId!=null && !"".equals(requestId)){ 
	    	getContinueRequestById(requestId);
	    }
		
	    // Defaults the extension date to today in the unpadded format; a successful load replaces
	    // it with the server's toDate.
	    Calendar c = Calendar.getInstance();
        int getYear = c.get(Calendar.YEAR);
        int getMonth = c.get(Calendar.MONTH) + 1;
        int getDay = c.get(Calendar.DAY_OF_MONTH);
        date=getYear+"-"+getMonth+"-"+getDay;	    	
	    dateto_Button.setText(date);
	    dateto_Button.setOnClickListener(relativeOnClickListener);
	    
	    // TYPE_NULL keeps the keyboard away. A touch-up opens ProjectChooseActivity with flag
	    // "AddContinueRequest", and returning false lets the EditText still receive the event.
	    proname_EditText.setInputType(InputType.TYPE_NULL);
	    proname_EditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Intent intent = new Intent();
					intent.setClass(ContinueRequestDetailActivity.this, ProjectChooseActivity.class);
					 Bundle bundle = new Bundle();
					    bundle.putString("flag", "AddContinueRequest");
					    intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE1);
				}
				return false;
			}
		});
	}
	
	/**
	 * Opens the date picker, which writes the chosen date into dateto_Button.
	 */
	View.OnClickListener relativeOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			DateTimePicker(dateto_Button);
		}
	};
	
	/**
	 * 根据申请id获取继续申请的详细信息
	 */
	public void getContinueRequestById(final String requestId){ 
		// 展示进程条
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		//请求参数
		final String req = "username=" + Config.USERNAME+"&id="+requestId;
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				// 消息对象 
				Message message = new Message(); 
				String res=""; 
				String code="";
				try {  
					res = NetUtil.HttpPost (Config.GET_CONTINUEREQUEST_DETAIL_URL, req, GET_KNOWLEDGE_LIST);
					// An empty reply counts as a failed load.
					if(!("".equals(res))){  
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code=jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						} 
						// Code 100 maps to success, 106 to -2, 101 to -3 and 202 to -1; anything
						// else is a failure. If the reply did not parse, code stays "" and the
						// load fails.
						if("100".equals(code)){ 
        					message.what = GET_KNOWLEDGE_SUCCESS;
        					ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        					// The records list is attached before it is filled; the handler copies
        					// its rows into listItem after reflushUI runs.
        					message.obj = records;
        					// A missing field here throws JSONException, which the outer catch
        					// turns into GET_KNOWLEDGE_FAILED, overwriting the success value
        					// already set.
        					requestInfo = new HashMap<String, String>();       					
        					requestInfo.put("projectid", jo.getString("projectid"));
        					requestInfo.put("state", jo.getString("resResult"));       					
        					requestInfo.put("applyer", jo.getString("applyer"));    
        					requestInfo.put("reason", jo.getString("reason"));    
        					requestInfo.put("projectname", jo.getString("projectname"));  
        					requestInfo.put("toDate", jo.getString("toDate")); 
        					requestInfo.put("protectionPeriodDate", jo.getString("protectionPeriodDate")); 
        					// Own try block, so a missing or malformed approveRecord keeps any
        					// rows added so far and the load still succeeds.
        					try{
        						requestInfo.put("resResult", jo.getString("resResult")); 
        						/**
        						 * 处理申请记录
        	    		         * JsonArray转换
        	    		         */
        	    		        JSONArray ja = jo.getJSONArray("approveRecord");  
        	    		        for(int i=0;i<ja.length();i++){
        	    		        	  JSONObject joo = (JSONObject) ja.get(i);  
        	    		        	  HashMap<String, String> map = new HashMap<String, String>();
        	    		        	  map.put("approver", joo.getString("approver"));
        	    		        	  map.put("resOpinion", joo.getString("resOpinion"));
        	    		        	  map.put("resTime", joo.getString("resTime"));
        	    		        	  records.add(map);
        	    		        }
        					}catch(Exception e){
        						System.out.println("" + e.getMessage());
        					}
        					/**
	    					 * 处理下一处理人列表
	    					 */
        					try{
							    JSONArray ja = jo.getJSONArray("nextHandles"); 
							    for(int i=0;i<ja.length();i++){
						    		JSONObject joo = (JSONObject)ja.get(i);   
						    		nextHandlesIdList.add(joo.getString("id"));
						    		nextHandlesList.add(joo.getString("name"));
							    }
        					}catch(Exception e){
        						System.out.println("" + e.getMessage());
        					}
        				}else if("106".equals(code)){
        					message.what = -2;//没有数据
        				}else if("101".equals(code)){
        					message.what = -3;//参数错误
        				}else if("202".equals(code)){
        					message.what = -1;//Session时效
        				}else{
        					message.what = GET_KNOWLEDGE_FAILED;
        				}
					}else{
						message.what = GET_KNOWLEDGE_FAILED;
					}
				}catch(SocketTimeoutException e){  
					 System.out.println(""+e.getMessage());
					 message.what = HTTP_TIMEOUT; 
				}catch(ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e1) {   
					 System.out.println(""+e1.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				} 
				myHandler.sendMessage(message);/*发送消息*/
			} 
		}).start(); 
	}
 

	
	/**
	 * 时间选择器
	 */
	public void DateTimePicker(final TextView showTextView){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		 LayoutInflater inflater = LayoutInflater.from(this); 
	     final View textEntryView = inflater.inflate(R.layout.datatiem_dialog, null);  	       
	     DatePicker DatePicker1 = (DatePicker)textEntryView.findViewById(R.id.adddaysheet_datapick);
	     TimePicker TimePicker1 = (TimePicker)textEntryView.findViewById(R.id.adddaysheet_timepick);
	     TimePicker1.setVisibility(View.GONE);
        Calendar c = Calendar.getInstance();
        int getYear = c.get(Calendar.YEAR);
        int getMonth = c.get(Calendar.MONTH) + 1;
        int getDay = c.get(Calendar.DAY_OF_MONTH);
        
        date=getYear+"-"+getMonth+"-"+getDay;
        fomatDate=getYear+"-"+getMonth+"-"+getDay;
        DatePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),
        		new OnDateChangedListener() {         
                  public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so index 0 is written as month 1.
                    date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                    fomatDate=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                  }		 
              }	
        );
        TimePicker1.setIs24HourView(true);
		builder.setTitle("时间选择:");
		builder.setView(textEntryView);
		// Only OK copies date into showTextView; cancel leaves the field as it was.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {
			   	//显示选中的日期
			   	showTextView.setText(date);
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
	 * 提交申请
	 */
	public void submitRequest(final String nextHandleId){ 
		// 展示进程条
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		//请求参数
		final String req = "username=" + Config.USERNAME+"&nextHandleId="+nextHandleId+"&id="+requestId;
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				// 消息对象 
				Message message = new Message(); 
				String res=""; 
				String code="";
				try {  
					res = NetUtil.HttpPost (Config.GET_CONTINUEREQUEST_DETAIL_SUBMIT_URL, req, SUBMIT_REQUEST);
					if(!("".equals(res))){  
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code=jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						} 
						if("100".equals(code)){ 
        					message.what = SUBMIT_REQUEST_SUCCESS;
        				}else if("106".equals(code)){
        					message.what = -2;//没有数据
        				}else if("101".equals(code)){
        					message.what = -3;//参数错误
        				}else if("202".equals(code)){
        					message.what = -1;//Session时效
        				}else{
        					message.what = SUBMIT_REQUEST_FAILED;
        				}
					}else{
						message.what = SUBMIT_REQUEST_FAILED;
					}
				}catch(SocketTimeoutException e){  
					 System.out.println(""+e.getMessage());
					 message.what = HTTP_TIMEOUT; 
				}catch(ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e1) {   
					 System.out.println(""+e1.getMessage());
					message.what = SUBMIT_REQUEST_FAILED;
				} 
				myHandler.sendMessage(message);/*发送消息*/
			} 
		}).start(); 
	}
	
	/**
	 * 保存或更新继续申请
	 */
	public void getdata(final String requestId){
		// 展示进程条
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		
		 maps="";
		 maps="username="+Config.USERNAME;				
	     maps +="&data="+NetUtil.encode(setdata(requestId));
		
		new Thread(new Runnable() {
			@Override
			public void run() {  
				// 消息对象
				Message message = new Message();
				String res =null;
				String code = "";
				try {
					//发送请求
					res = NetUtil.HttpPost(Config.SAVE_OR_UPDATE_PROJECTCOTINUE, maps,GET_KNOWLEDGE_LIST);
					if (!("".equals(res))) { 
						JSONObject jo = null;
						try{
							jo = JsonUtils.getObject(res);
							// code is read before tips, so a reply without tips keeps its code and
							// still maps normally.
							code=jo.getString("code");
							tips=jo.getString("tips");
						}catch (JSONException e) { 
							System.out.println(""+e.getMessage());
						}
						// 100 means saved, 707 means an error whose text is in tips, and anything
						// unlisted becomes SUBMIT_REQUEST_FAILED.
						if ("100".equals(code)) { 
							message.what = UPDATE_REQUEST_FALED_2;
						}else if("106".equals(code)){
        					message.what = -2;//没有数据
        				}else if("101".equals(code)){
        					message.what = -3;//参数错误
        				}else if("202".equals(code)){
        					message.what = -1;//Session时效
        				}else if("707".equals(code)){
        					message.what = OTHER_ERROE;//其他错误
        				}else{ 
							message.what = SUBMIT_REQUEST_FAILED;
						} 
					}else{  
						message.what = SUBMIT_REQUEST_FAILED;
					}
				}catch(SocketTimeoutException e){	
					System.out.println(""+e.getMessage());
					 message.what = HTTP_TIMEOUT; 
				}catch(ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e) {
					 System.out.println(""+e.getMessage());
					message.what = SUBMIT_REQUEST_FAILED; 
				} 
				myHandler.sendMessage(message);
			}
		}).start();
	}
	 
	/**
	 * Builds the save JSON. Each field starts from requestInfo and is overridden by a chosen
	 * project id or name, a chosen protection date and a non-empty dateto_Button text. The reason
	 * always comes from the editor. Needs requestInfo to be set, which holds because the edit
	 * button only appears after a successful load.
	 */
	public String setdata(String requestId){
		StringBuffer sb = new StringBuffer();
		String id = requestId;
		String xprojectname = requestInfo.get("projectname");
		String xprojectid = requestInfo.get("projectid");
		String xprotectionPeriodDate = requestInfo.get("protectionPeriodDate");
		String toDate = requestInfo.get("toDate");		
		String reason = requestInfo.get("reason");
		
		if(projectid != null){
			xprojectid = projectid;
		}
		
		if(projectName != null){
			xprojectname = projectName;
		}
	
		if(protectionPeriodDate != null && !"".equals(protectionPeriodDate)){
			xprotectionPeriodDate = protectionPeriodDate;
		}
		
		if(!"".equals(dateto_Button.getText().toString())){
			toDate = dateto_Button.getText().toString();
		}

		sb.append("{");
		// Only projectname and reason pass through JSONObject.quote; the other values are placed
		// raw between quotes, giving a shape like {"continueid":"7","projectid":"3",...}.
		sb.append("\"continueid\":\"" + id + "\",");			
		sb.append("\"projectid\":\"" + xprojectid + "\",");
		sb.append("\"projectname\":" + JSONObject.quote(xprojectname) + ",");
		sb.append("\"protectionPeriodDate\":\""+xprotectionPeriodDate+"\",");
		sb.append("\"toDate\":\"" + toDate + "\",");			
		// 用户输入需转义，避免破坏JSON结构
		sb.append("\"reason\":"+JSONObject.quote(conreason_EditText.getText().toString()));
		sb.append("}");
				
		return sb.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the project chooser is handled; the id and name are stored even
		// when empty, but the labels change only for non-empty values.
		if(resultCode == RESULT_OK && requestCode == REQUESTCODE1)
		{
			Bundle bundle = data.getExtras();
			if(bundle!=null)
			{
				projectid = bundle.getString("projectid");			
				projectName = bundle.getString("projectname");
				if(projectName!=null&&!"".equals(projectName)){
				    proname_EditText.setText(projectName);
				    proname_TextView.setText(projectName);
				}
				
				// May become null, which setdata and the save check treat as no chosen date.
				protectionPeriodDate = bundle.getString("protectionPeriodDate");
				if(protectionPeriodDate!=null&&!"".equals(protectionPeriodDate)){					
				    protectdate_Button.setText(protectionPeriodDate);
				    protectdate_TextView.setText(protectionPeriodDate);
				}	
			}
		}
	}
	
	/**
	 * Confirms leaving edit mode. OK returns RESULT_OK with flag "success" without saving; cancel
	 * keeps the user in the editor.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出编辑，数据将不保存");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(ContinueRequestDetailActivity.this, ContinueRequestListActivity.class);
				bundle.putString("flag", "success");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 关闭不作处理
			}
		});
		builder.create().show();
	}
	 
	 /**
	     * 加载填充数据数据
	     */
	 private void reflushUI(){
		    // Must run on the main thread, after requestInfo and the next-handler lists have been
		    // filled by the loader thread.
		    applyer.setText(requestInfo.get("applyer"));
	    	conreason_TextView.setText(requestInfo.get("reason"));
	    	conreason_EditText.setText(requestInfo.get("reason"));
	    	proname_TextView.setText(requestInfo.get("projectname"));
	    	proname_EditText.setText(requestInfo.get("projectname"));
	    	dateto_TextView.setText(requestInfo.get("toDate"));
	    	protectdate_TextView.setText(requestInfo.get("protectionPeriodDate"));
	    	state.setText(requestInfo.get("state"));
	    	if("待提交".equals(requestInfo.get("state")) || "驳回".equals(requestInfo.get("state"))){
	    		handlelayout.setVisibility(View.VISIBLE);
	    		submit.setVisibility(View.VISIBLE);
	    	    button.setVisibility(View.VISIBLE);
	    	    if("待提交".equals(requestInfo.get("state"))){
	    			approvalResults.setVisibility(View.GONE);
	    			listView.setVisibility(View.GONE);
	    	    }else if("驳回".equals(requestInfo.get("state"))){
	    	    	approvalResults.setVisibility(View.VISIBLE);
	    			listView.setVisibility(View.VISIBLE);
		    	    // Runs before the handler adds this load's records, so it sees only rows that
		    	    // were already in listItem.
		    	    if(listItem.size() > 0){  
		    	        listItemAdapter.notifyDataSetChanged();   
		    	        listView.postInvalidate();
		    	    }
	    	    }
	    	    
	    		// With handlers A and B and ids x and y, the entries become the placeholder, A and
	    		// B with ids "", x and y; picking index 2 sets nextHandleId to y.
	    		nextHandles = new String[nextHandlesList.size()+1];
	    	  	   nextHandleIds = new String[nextHandlesIdList.size()+1];
	    	  	   nextHandleIds[0] = "";
	    	  	   nextHandles[0] = "请选择下一处理人";
	    		for(int i=0;i<nextHandlesList.size();i++){
	    			nextHandles[i+1] = nextHandlesList.get(i);
	    			nextHandleIds[i+1] = nextHandlesIdList.get(i);
	    		}
	    		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,nextHandles);
	    		adapter.setDropDownViewResource(R.layout.layout_list_spinner_item);
	    		nextHandle.setAdapter(adapter);
	    		nextHandle.setOnItemSelectedListener(new OnItemSelectedListener() {
	    			@Override
	    			public void onItemSelected(final AdapterView<?> adapterView,View view, int index, long id) {
	    					nextHandleId = nextHandleIds[index];
	    			}
	    			@Override
	    			public void onNothingSelected(AdapterView<?> parent) {
	    			}
	    		});
	    	} else {
	    		handlelayout.setVisibility(View.GONE);
	    		submit.setVisibility(View.GONE);
	    		approvalResults.setVisibility(View.VISIBLE);
	    		listView.setVisibility(View.VISIBLE);
	    	    if(listItem.size() > 0){  
	    	        listItemAdapter.notifyDataSetChanged();   
	    	        listView.postInvalidate();
	    	    }
	    	}
	    }
	 
	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak") public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_SUCCESS: 
				// 关闭进程框
				closeProgressDialog();   
				reflushUI();   
				listItem.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				listItemAdapter.notifyDataSetChanged();
				// Takes the digits at fixed positions of toDate. Month text 03 becomes 3 and day
				// 07 becomes 7, which matches the unpadded format of the picker and of the
				// validation on save.
				String date = requestInfo.get("toDate");
			    int year = Integer.parseInt(date.substring(0, 4));
		        int month = Integer.parseInt(date.substring(5, 7));
		        int day = Integer.parseInt(date.substring(8, 10));
		        date = year+"-"+month+"-"+day;
		        dateto_Button.setText(date);
				break;
			case GET_KNOWLEDGE_FAILED:   
				// 关闭进程框
				closeProgressDialog();
				Toast.makeText(ContinueRequestDetailActivity.this, R.string.get_listfailure, Toast.LENGTH_SHORT).show(); 
				break;
			// Save succeeded: the edited reason and date are copied into the view-mode labels and
			// the edit icon comes back.
			case UPDATE_REQUEST_FALED_2:
				//关闭进程框  
				closeProgressDialog();  
				Toast.makeText(ContinueRequestDetailActivity.this, "数据修改成功", Toast.LENGTH_SHORT).show();
				//更新数据
				conreason_TextView.setText(conreason_EditText.getText().toString());
				dateto_TextView.setText(dateto_Button.getText().toString().trim());
				submit.setBackgroundResource(R.xml.edit_selector);
				break;
			case NETWORK_CONNECTION_FAILS:   // 网络连接失败
				// 关闭进程框
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT: 	//请求超时
				// 关闭进程框
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Submitted: returns RESULT_OK with flag "success" and closes the screen.
			case SUBMIT_REQUEST_SUCCESS:
				//关闭进程框  
				closeProgressDialog();  
				Toast.makeText(ContinueRequestDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(ContinueRequestDetailActivity.this, ContinueRequestListActivity.class);
				bundle.putString("flag", "success");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case SUBMIT_REQUEST_FAILED:
				//关闭进程框  
				closeProgressDialog();  
				Toast.makeText(ContinueRequestDetailActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			// Session expired: opens LoginActivity and closes this screen.
			case -1:	//Session时效
				//关闭进程框  
				closeProgressDialog();  
    			Toast.makeText(getApplicationContext(), R.string.session_tip,Toast.LENGTH_SHORT).show();
    			Intent intent1 = new Intent();
    			intent1.setClass(ContinueRequestDetailActivity.this ,LoginActivity.class);
    			startActivity(intent1);
    			finish();
				break;
			case -2:	//没有数据
				//关闭进程框  
				closeProgressDialog(); 
    			Toast.makeText(getApplication(), R.string.get_list_no_data,Toast.LENGTH_SHORT).show();
				break;
			// With no username it goes to login; otherwise it reports a parameter error.
			case -3:	//参数错误
				//关闭进程框  
				closeProgressDialog(); 
				if(Config.USERNAME==null ||Config.USERNAME.trim().equals("")){
					//关闭进程框  
					closeProgressDialog();  
	    			Intent intent2 = new Intent();
	    			intent2.setClass(getApplicationContext() ,LoginActivity.class);
	    			startActivity(intent2);
	    			ContinueRequestDetailActivity.this.finish();
				}else{
	    			Toast.makeText(getApplication(), R.string.get_list_pramater_error,Toast.LENGTH_SHORT).show();
				}
				break;
			// Shows the login-limitation message, then opens LoginActivity and closes this screen.
			case 505:
     			closeProgressDialog();
     			Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
  				Intent intent2 = new Intent();
  				intent2.setClass(ContinueRequestDetailActivity.this.getApplicationContext() ,LoginActivity.class);
  				ContinueRequestDetailActivity.this.startActivity(intent2);
				ContinueRequestDetailActivity.this.finish();
				break;
			// Shows the server's tips from the save reply.
			case OTHER_ERROE:
				//关闭进程框  
				closeProgressDialog(); 
				Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	 
	 /**
	 * 暂停
	 */
	@Override
	public void onPause(){ 
		//关闭进程框
		closeProgressDialog();
		super.onPause();
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回上一个页面
			finish();
			status = true;
		} else {
			status = super.onKeyDown(keyCode, event);
		}

		return status;
	}

	/**
	 * 显示进程框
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
	 * 关闭进程框
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
}
