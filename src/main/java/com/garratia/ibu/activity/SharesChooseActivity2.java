/*
 * Lets the user pick employees from a paged, searchable list fetched from the server, and hands
 * the picks back to the calling screen as six parallel string lists. getList posts the search
 * text, user name and page number on a worker thread, parses the reply into Shared rows and sends
 * one Message to myHandler. On the main thread, myHandler replaces or appends the rows and calls
 * reflushUI. reflushUI rebuilds MyAdapter and marks a row checked when its employee id is already
 * in sharedId, storing the marks in the static isSelected map keyed by row position. Row clicks
 * keep the six lists in step by index, and the confirm button puts them into the result Intent.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both listeners of the pull-to-refresh view: a header pull reloads page one, and a footer
 * pull loads the next page.
 */
public class SharesChooseActivity2 extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	private ImageView goBack,beSure=null;
	private TextView topTextView=null;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Rows shown in the list; myHandler replaces them on a refresh and appends to them on a footer
	 * load, always on the main thread.
	 */
	private ArrayList<Shared> shareds=new ArrayList<Shared>();
	private ListView listView;
	private MyAdapter myAdapter=null;
	/**
	 * Both come from the last successful reply, and onFooterRefresh compares them to decide
	 * whether another page can be requested.
	 */
	int currentpage=1,totalpage;
	/**
	 * Form-encoded body built by getList and read by its worker thread.
	 */
	private String req="";
	/**
	 * The six shared lists are parallel: index i in each describes the same chosen employee, so
	 * every add and remove touches all six at the same index.
	 */
	private ArrayList<String> sharedId=null;
	private ArrayList<String> sharedName=null;
	private ArrayList<String> sharedPhone=null;
	private ArrayList<String> sharedDeptId=null;
	private ArrayList<String> sharedDeptCode=null;
	private ArrayList<String> sharedDeptName=null;
	/**
	 * Read from the incoming extras; "teamsearch" targets TeamManagerActivity in the result
	 * intent, and null targets AddWorkReportActivity.
	 */
	private String flag="";
	
	private GarratiaProgressDialog pbDialog;
	
	/* message type */
	public static final int GET_SHORTMESSAGE_LIST = 1001;

	/* handler receive code */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101; 
	/**
	 * These codes go in Message.what; myHandler also handles -1, -2, -3 and 505, which stand for
	 * server codes 202, 106, 101 and 505.
	 */
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
		
	//按钮搜索
	private RelativeLayout newsearchlayout;
	private EditText choose;
	private ImageView newsearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user name, nothing is inflated or loaded and the activity shows no content
		// view.
		if(Config.USERNAME!=null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}
	
	public void initView(){
		goBack=(ImageView)findViewById(R.id.leftImage);
		beSure=(ImageView)findViewById(R.id.rightImage);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		topTextView=(TextView)findViewById(R.id.toptext);
		listView=(ListView)findViewById(R.id.listView);
		
		//按钮搜索
		newsearchlayout=(RelativeLayout)findViewById(R.id.newsearchlayout);
		newsearch=(ImageView)findViewById(R.id.newsearch);
		choose=(EditText)findViewById(R.id.choose);
	}
	private void initData(){
		
		//按钮搜索
		newsearchlayout.setVisibility(View.VISIBLE);
		choose.setHint("请输入员工姓名");
		newsearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard attached to the tapped view's window.
				InputMethodManager imm = (InputMethodManager) getSystemService(SharesChooseActivity2.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// A search reloads with refresh set, replacing the rows with the matches for the
				// first page.
				getList(1,true);
			}
		});
		
		
		topTextView.setText("选择用户");
		sharedId = new ArrayList<String>();
		sharedName = new ArrayList<String>();
		sharedPhone = new ArrayList<String>();
		sharedDeptId = new ArrayList<String>();
		sharedDeptCode = new ArrayList<String>();
		sharedDeptName = new ArrayList<String>();
		
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		beSure.setBackgroundResource(R.xml.ok_selector);
		beSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// Null flag targets AddWorkReportActivity and "teamsearch" targets
				// TeamManagerActivity; for any other value no class is set, and the lists are
				// still returned through setResult.
				if(flag!=null){
					if(flag.equals("teamsearch")){
						intent.setClass(SharesChooseActivity2.this, TeamManagerActivity.class);
					}
				}else{
					intent.setClass(SharesChooseActivity2.this, AddWorkReportActivity.class);
				}
				// The keys match those initData reads from the incoming extras, so a caller can
				// pass a previous result back in to preselect it.
				bundle.putStringArrayList("sharedId", sharedId);
				bundle.putStringArrayList("sharedName", sharedName);
				bundle.putStringArrayList("sharedPhone", sharedPhone);
				bundle.putStringArrayList("sharedDeptId", sharedDeptId);
				bundle.putStringArrayList("sharedDeptCode", sharedDeptCode);
				bundle.putStringArrayList("sharedDeptName", sharedDeptName);
				intent.putExtras(bundle);
				// Returns the intent to the activity that started this screen for a result.
				setResult(RESULT_OK, intent);  
				finish();
			}
		});
		
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_list));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// MyAdapter.getView stores the row's ViewHolder as the view tag, so the click
				// toggles the CheckBox that is on screen.
				MyAdapter.ViewHolder holder=(MyAdapter.ViewHolder)view.getTag();  
		        holder.chooseit.toggle();
		        // Records the new state by position so that getView shows it when the row is
		        // redrawn.
		        MyAdapter.isSelected.put(position, holder.chooseit.isChecked());
		        String employeeId=shareds.get(position).getEmployeeId();
		        String employeeName=shareds.get(position).getEmployeeName();
		        String employeePhone=shareds.get(position).getEmployeePhone();
		        String departmentId=shareds.get(position).getDepartmentId();
		        String departmentCode=shareds.get(position).getDepartmentCode();
		        String departmentName=shareds.get(position).getDepartmentName();
		        if(holder.chooseit.isChecked()){
		        	// The lists can be null here when the incoming bundle lacked a key, because
		        	// getStringArrayList returns null for a missing key.
		        	if(sharedId==null){
		        		sharedId=new ArrayList<String>();
		        		sharedName=new ArrayList<String>();
		        		sharedPhone=new ArrayList<String>();
		        		sharedDeptId=new ArrayList<String>();
		        		sharedDeptCode=new ArrayList<String>();
		        		sharedDeptName=new ArrayList<String>();
		        		// All six values are added whenever the id is set, so the lists stay in step.
		        		if(employeeId!=null&&!"".equals(employeeId)){
		        			sharedId.add(employeeId);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedName.add(employeeName);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedPhone.add(employeePhone);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedDeptId.add(departmentId);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedDeptCode.add(departmentCode);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedDeptName.add(departmentName);
		        		}
		        	}
		        	// Once the null branch above has added the employee, the list is no longer
		        	// empty, and the else branch finds the id already present, so it is not added
		        	// twice.
		        	if(sharedId.size()==0){
		        		if(employeeId!=null&&!"".equals(employeeId)){
		        			sharedId.add(employeeId);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedName.add(employeeName);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedPhone.add(employeePhone);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedDeptId.add(departmentId);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedDeptCode.add(departmentCode);
		        		}
						if(employeeId!=null&&!"".equals(employeeId)){
							sharedDeptName.add(departmentName);
		        		}
		        	}else{
		        		// Every pass tests the same contains and the first add breaks out, so this
		        		// acts as one duplicate check. Example: with sharedId [a,b], clicking c
		        		// appends c at index 2 in all six lists, while clicking a adds nothing.
		        		for(int i=0;i<sharedId.size();i++){
		        			if(!sharedId.contains(shareds.get(position).getEmployeeId())){
		        				if(employeeId!=null&&!"".equals(employeeId)){
	    		        			sharedId.add(employeeId);
	    		        		}
	    						if(employeeId!=null&&!"".equals(employeeId)){
	    							sharedName.add(employeeName);
	    		        		}
	    						if(employeeId!=null&&!"".equals(employeeId)){
	    							sharedPhone.add(employeePhone);
	    		        		}
	    						if(employeeId!=null&&!"".equals(employeeId)){
	    							sharedDeptId.add(departmentId);
	    		        		}
	    						if(employeeId!=null&&!"".equals(employeeId)){
	    							sharedDeptCode.add(departmentCode);
	    		        		}
	    						if(employeeId!=null&&!"".equals(employeeId)){
	    							sharedDeptName.add(departmentName);
	    		        		}
	    						break;
		        			}
		        		}
		        	}
		        }else{
		        	// The entry at the id's index is removed from each list.
		        	int k = sharedId.indexOf(employeeId);
		        	if (k >= 0){
		        		sharedId.remove(k);
		        	}
		        	if (k >= 0 && sharedName.size() > k){
		        		sharedName.remove(k);
		        	}
		        	if (k >= 0 && sharedPhone.size() > k){
		        		sharedPhone.remove(k);
		        	}
		        	if (k >= 0 && sharedDeptId.size() > k){
		        		sharedDeptId.remove(k);
		        	}
		        	if (k >= 0 && sharedDeptCode.size() > k){
		        		sharedDeptCode.remove(k);
		        	}
		        	if (k >= 0 && sharedDeptName.size() > k){
		        		sharedDeptName.remove(k);
		        	}
		        }
			}
			
		});
		// The first page is requested before the incoming selection is read. The reply is handled
		// on the main thread only after initData returns, so reflushUI then sees the caller's
		// picks in sharedId.
		getList(currentpage, true);
		
		//传入值
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			sharedId=bundle.getStringArrayList("sharedId");
			sharedName=bundle.getStringArrayList("sharedName");
			sharedPhone=bundle.getStringArrayList("sharedPhone");
			sharedDeptId=bundle.getStringArrayList("sharedDeptId");
			sharedDeptCode=bundle.getStringArrayList("sharedDeptCode");
			sharedDeptName=bundle.getStringArrayList("sharedDeptName");
			// flag becomes null when the extras carry no "flag" key.
			flag=bundle.getString("flag");
		}
	}
	
	/**
	 * Builds the JSON body {"q": trimmed search text}; JSONObject.quote escapes quotes and
	 * backslashes, so any typed text keeps the body valid JSON.
	 */
	public String getData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":" + JSONObject.quote(choose.getText().toString().trim()));
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * currentpages is the page to request, and refresh tells the handler, through arg1, whether to
	 * replace or append the rows.
	 */
	public void getList(final int currentpages,final boolean refresh){
		// The dialog stays up until myHandler closes it for whatever outcome the reply has.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(
				R.string.waiting_tip).toString());
		
		req="";
		// The body has the form data=encoded JSON&username=...&currentpage=N; for example, the
		// first footer load after page one sends currentpage=2.
		req=req+"data="+NetUtil.encode(getData());
		req = req + "&username=" + Config.USERNAME;
		req = req + "&currentpage="+currentpages;	
		
		new Thread(new Runnable() {
			public void run() {
				String code = "";				
				Message message = new Message();				
				try{					
					// Runs on the worker thread because Android does not allow network calls on
					// the main thread.
					String res = NetUtil.HttpPost(Config.GET_WORKREPORT_EMPLOYEE_URL, req, GET_SHORTMESSAGE_LIST);
					// An empty reply counts as a failure, and the held rows are only redrawn.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// If parsing fails, code stays empty and the reply falls through to
							// GET_SHORTMESSAGE_LIST_FAILED.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if("100".equals(code)){
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// The server's paging values overwrite the fields from the worker
							// thread; a non-numeric value makes parseInt throw, which the generic
							// catch turns into a failure.
							totalpage=Integer.parseInt(jo.getString("totalpage"));
							currentpage=Integer.parseInt(jo.getString("currentpage"));
							
							// A refresh replaces the rows; a footer load appends the next page to
							// the rows already held. The rows are applied on the main thread.
							final ArrayList<Shared> rows=new ArrayList<Shared>();
							message.obj=rows;
							message.arg1=refresh?1:0;
							
							JSONArray ja=jo.getJSONArray("employeesList");
							for(int i=0;i<ja.length();i++){
								JSONObject joo=(JSONObject)ja.get(i);
								Shared shared=new Shared();
								// Only id and name are read from the reply; the phone and
								// department getters used on click return whatever Shared holds
								// otherwise.
								shared.setEmployeeId(joo.getString("employeeId"));
								shared.setEmployeeName(joo.getString("employeeName"));
								rows.add(shared);
							}
							
						}else if("202".equals(code)){
							// 202 and 505 both send the user to LoginActivity, 101 does so only
							// when no user name is set, and 106 just redraws.
							message.what=-1;
						}else if("505".equals(code)){
							//登陆超过限制次数
							message.what=505;
						}else if("101".equals(code)){
							message.what=-3;
						}else if("106".equals(code)){
							message.what=-2;
						}else{
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {				
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}	
				}catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = SharesChooseActivity2.HTTP_TIMEOUT;
				} catch (ConnectException e) {
						message.what = SharesChooseActivity2.NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}				
				// Every path sets message.what to a value myHandler handles, and every handler
				// case closes the progress dialog.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and shareds.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				// arg1 is 1 for a refresh, so the old rows are dropped before the new page is
				// added.
				if(msg.arg1==1)shareds.clear();
				shareds.addAll((ArrayList<Shared>)msg.obj);
				// Counts all rows held, not just this page; for example, a first page of 7 rows
				// hides the footer, and 10 rows show it.
				if(shareds.size()<10){
					mPullToRefreshView.isFootViewShow(false);
				}else{
					mPullToRefreshView.isFootViewShow(true);
				}
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
				closeProgressDialog();					
				reflushUI();// 更新UI				
				break;			
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();// 更新UI				
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT)
						.show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT)
						.show();
				break;
			// Code 202: the user is told the session ended and is sent to log in, and this screen
			// closes.
			case -1:// code "202"
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
			    intent.setClass(SharesChooseActivity2.this, LoginActivity.class);
			    startActivity(intent);
			    finish();
			    break;
			case -2:// code "106"
				closeProgressDialog();
				reflushUI();
				break;
			case -3:// code "101"
				closeProgressDialog();
				// With a user name set, 101 is shown as a parameter error; without one, the user
				// is sent to log in.
				if(Config.USERNAME!=null&&!Config.USERNAME.trim().equals("")){
					Toast.makeText(getApplication(), R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}else{
					closeProgressDialog();
					Intent intent3 = new Intent();
					intent3.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent3);
					finish();
				}
				break;	
			case 505:// code "505"，超过登陆次数
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent4 = new Intent();
				intent4.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent4);
				finish();
				break;	
			}
		}    	
    };
	
	/**
	 * Builds a fresh adapter over shareds each time, then rewrites isSelected for every row from
	 * sharedId. Example: with rows [a,b,c] and sharedId [c], the map becomes {0:false, 1:false,
	 * 2:true}.
	 */
	private synchronized void reflushUI() 
	{	
		Log.e("reflushUI","reflushUI");
		myAdapter=new MyAdapter(this, R.layout.layout_list_checkbox_item, shareds);
		listView.setAdapter(myAdapter);
		listView.setVisibility(View.VISIBLE);
		if(shareds.size()>0){
			for(int i=0;i<shareds.size();i++){
				boolean flag=false;
				if(sharedId!=null){
					for(int j=0;j<sharedId.size();j++){
						// Each row's employee id must be non-null, since equals is called on it.
						if(shareds.get(i).getEmployeeId().equals(sharedId.get(j))){
							flag=true;
							break;
						}else{
							flag=false;
						}
					}
				}
				if(flag){
					MyAdapter.isSelected.put(i, true);
				}else{
					MyAdapter.isSelected.put(i, false);
				}
				
			}
			myAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		}else{
			// An empty list shows the nodata background instead of rows.
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}
	@Override
	public void onPause() {		
		// Closes any showing dialog when the activity leaves the foreground.
		closeProgressDialog();			
		super.onPause();
	}
	
	/**
	 * Back finishes without calling setResult, so the caller receives RESULT_CANCELED; other keys
	 * go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		switch (keyCode) {		
		case KeyEvent.KEYCODE_BACK: 
			finish();
			break;
		default:
			returnValue = returnValue
					&& super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	/**
	 * Replaces pbDialog with a new dialog that back can cancel but a touch outside cannot.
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
	 * Does nothing when no dialog is held or showing, and clears the field after dismissing so
	 * that later calls do nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	//下拉刷新
	@Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Restarts at page one with refresh set, so the reply replaces the rows; the completion
        // call runs at once, before the reply arrives.
        currentpage=1;
        req="";
        getList(currentpage,true);
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests page currentpage+1 only while below totalpage; for example, currentpage 2 with
        // totalpage 3 loads and appends page 3, while currentpage 3 shows the last-page toast.
        if(currentpage<totalpage){
        	req="";
        	getList(currentpage+1,false);
        	mPullToRefreshView.onFooterRefreshComplete();
        }else{
        	Toast.makeText(this, "已经是最后一页",Toast.LENGTH_SHORT).show();
        	mPullToRefreshView.onFooterRefreshComplete();
        }
    }
    
    /**
     * Captures one employee's six values so that a CheckBox listener can update the parallel lists
     * without looking up the row.
     */
    class CheckedChanged implements CompoundButton.OnCheckedChangeListener { 
        
        private String id=null;
        private String name=null;
        private String phone=null;
        private String deptid=null;
        private String deptcode=null;
        private String deptname=null;
          
        public CheckedChanged(String id,String name,String phone,String deptid,String deptcode,String deptname){
			this.id=id;
			this.name=name;
			this.phone=phone;
			this.deptid=deptid;
			this.deptcode=deptcode;
			this.deptname=deptname;
		}

		/**
		 * Adds the row's values on check and removes the entry at the id's index on uncheck, the same
		 * rules as the item click listener.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
            // Unlike the item click path, checking appends without first looking for the id in
            // sharedId.
            if(isChecked){
            	if(id!=null&&!"".equals(id)){
            		sharedId.add(id);
            	}
				if(id!=null&&!"".equals(id)){
            		sharedName.add(name);
            	}
				if(id!=null&&!"".equals(id)){
					sharedPhone.add(phone);
            	}
				if(id!=null&&!"".equals(id)){
					sharedDeptId.add(deptid);
            	}
				if(id!=null&&!"".equals(id)){
					sharedDeptCode.add(deptcode);
            	}
				if(id!=null&&!"".equals(id)){
					sharedDeptName.add(deptname);
            	}
            }else{
            	int k = sharedId.indexOf(id);
            	if (k >= 0){
            		sharedId.remove(k);
            	}
            	if (k >= 0 && sharedName.size() > k){
            		sharedName.remove(k);
            	}
            	if (k >= 0 && sharedPhone.size() > k){
            		sharedPhone.remove(k);
            	}
            	if (k >= 0 && sharedDeptId.size() > k){
            		sharedDeptId.remove(k);
            	}
            	if (k >= 0 && sharedDeptCode.size() > k){
            		sharedDeptCode.remove(k);
            	}
            	if (k >= 0 && sharedDeptName.size() > k){
            		sharedDeptName.remove(k);
            	}
            }
        }

    } 
    
	/**
	 * Shows each Shared row's name beside a CheckBox whose state getView reads from isSelected by
	 * position.
	 */
	public static class MyAdapter extends ArrayAdapter {
		/**
		 * Static and keyed by list position, so all adapter instances share it; it needs an entry
		 * for every shown position, because getView unboxes the value and a missing key would
		 * throw.
		 */
		public static HashMap<Integer, Boolean> isSelected=new HashMap<Integer, Boolean>();
		/** The context. */
		private Context context;
		/** The array of items to display. */
		private ArrayList<Shared> items;
		/** The layout to use for each element in the ListView */
		private int textViewId;
		/** The item being handled. */
		private Shared item;
		/** The ViewHolder used to store the GUI widgets for each row. */
		private ViewHolder viewHolder;
		
		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<Shared> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
			this.textViewId = textViewResourceId;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// item and viewHolder are fields that each getView call overwrites.
			item = items.get(position);
			// A new view is inflated and its widgets cached in a ViewHolder set as the tag; a
			// recycled view reuses the holder from its tag.
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				itemView = inflater.inflate(textViewId, null);
				viewHolder.chooseit=(CheckBox)itemView.findViewById(R.id.chooseit);
				viewHolder.name = (TextView) itemView.findViewById(R.id.name);
				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}
			viewHolder.name.setText(item.getEmployeeName());
			viewHolder.chooseit.setChecked(isSelected.get(position));//显示时让CheckBox判断是否被选中  
			return itemView;
		}
		
		/**
		 * Holds a row's CheckBox and name label; the item click listener reads it from the view
		 * tag to toggle the box.
		 */
		class ViewHolder {
			CheckBox chooseit;
			TextView name;
		}
		
	}
    
}
