/*
 * Shows a paged list of policy requests fetched from a server, with pull-down refresh, pull-up
 * paging and a keyword search mode. Each fetch starts a new thread that posts a form body and
 * parses the JSON reply into CostRequest rows. The rows go to the UI thread through showRows, and
 * then a result code is sent to myHandler. That handler closes the progress dialog and then
 * refreshes the list, shows a toast or opens LoginActivity. The fields currentpage, totalpage,
 * isSearch and searchresult link these steps: activity results switch on search mode, and the pull
 * listeners and onResume read it to choose which fetch to repeat.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.PolicyRequestAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.CostRequest;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyRequestListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener ,PullToRefreshView.OnHeaderRefreshListener {
	private ImageView gohome,search,request;
	private TextView topTextView;
	private ListView listView;
	private PolicyRequestAdapter policyRequestAdapter;
	private String map;
	private  ArrayList<CostRequest> costRequests;
	private Button btnSearch;
	/**
	 * Set to true when a search screen returns a non-empty keyword; from then on header refresh,
	 * footer paging and onResume all call the search endpoint.
	 */
	private  boolean isSearch = false;
	private LinearLayout llSearch;
	/**
	 * Both values are overwritten from each successful reply. totalpage starts at 0, so a footer
	 * pull before any success shows the "no more" toast.
	 */
	private int totalpage,currentpage=1;
	private  PullToRefreshView mPullToRefreshView;
	private GarratiaProgressDialog pbDialog;  
	
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_SEARCHLIST = 1002;
	/**
	 * Values for Message.what sent by the fetch threads and switched on in myHandler. Server reply
	 * codes are mapped to these or to -1, -2, -3 and 505.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = 100201;
	public static final int GET_SHORTMESSAGE_SEARCHLIST_FAILED = 100202;
	
	/**
	 * Filled by getMenu with each menu name read from shared preferences, mapped to true.
	 */
	private HashMap<String, Boolean> menuMap = new HashMap<String, Boolean>();
	static int  categry=1;
    /**
     * The current search keyword. getData reads this field, not a parameter, so it must be set
     * before getSearchPolicyRequestList runs.
     */
    String searchresult;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a user name no layout is set and the view fields stay null, which is why
		// onResume returns early when listView is null.
		if(Config.USERNAME!=null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}

	/**
	 * Must run before initData, which sets listeners and text on every view found here.
	 */
	public void initView(){
		 gohome = (ImageView)findViewById(R.id.leftImage);  
		 search = (ImageView)findViewById(R.id.rightImage);
		 request = (ImageView)findViewById(R.id.rightImage1);
		 topTextView = (TextView)findViewById(R.id.toptext);
		 mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		 listView = (ListView)findViewById(R.id.listView);
		 listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		 btnSearch = (Button) findViewById(R.id.btn_top_public_search);
		 llSearch = (LinearLayout) findViewById(R.id.ll_public_search);
	}

	public void initData(){
		// The request image is hidden. The search image below opens the same add screen, under the
		// same request code 102.
		request.setVisibility(View.GONE);
		llSearch.setVisibility(View.VISIBLE);
		topTextView.setText(R.string.policyapplication);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		gohome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();  
			}
		});
		
		request.setBackgroundResource(R.xml.add_selector);
		request.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PolicyRequestListActivity.this,AddPolicyRequestActivity.class); 
				startActivityForResult(intent, 102);
			}
		});
		
		// This dialog stays up until myHandler handles the fetch result, or until onPause closes
		// it.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		categry = 0;
		costRequests = new ArrayList<CostRequest>();
		// The adapter holds the same list object that costRequests points to, so the fetches
		// change it in place and only call notifyDataSetChanged.
		policyRequestAdapter = new PolicyRequestAdapter(this,R.layout.layout_list_item28,costRequests);
		listView.setAdapter(policyRequestAdapter);
		getPolicyRequestList(currentpage,true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) 
			{ 
				Intent intent = new Intent(PolicyRequestListActivity.this,PolicyRequestDetailActivity.class);
				Bundle bundle = new Bundle();
				// The tapped row's id goes under "id". Request code 100 means a returned "success"
				// flag reloads page 1.
				bundle.putString("id", costRequests.get(position).getId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});
		
		search.setBackgroundResource(R.xml.add_selector);
		search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				Intent intent = new Intent(PolicyRequestListActivity.this,AddPolicyRequestActivity.class); 
				startActivityForResult(intent, 102);
			}
		});
		
		getMenu();
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(PolicyRequestListActivity.this, IBUSearchPublicActivity.class);
				Bundle b=new Bundle();
				// The result comes back under request code 500, with the keyword under
				// "searchContent".
				b.putInt("type", 25);
				intent.putExtras(b);
				startActivityForResult(intent, 500);
			}
		});
}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Codes 100 and 102 reload page 1 of the plain list
		// when the returned flag equals "success"; codes 101 and 500 switch to search mode with
		// the returned keyword.
		if(resultCode==RESULT_OK){
			Bundle extras = data.getExtras();
			switch (requestCode) {
			case 100:
				if(extras!=null){
					String flag = extras.getString("flag");//需要传递确定标识
					if("success".equals(flag)){
						currentpage = 1;
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getPolicyRequestList(currentpage,true);
					}
				}	
				break;
			case 101:// 搜索
				if(extras!=null){
					 searchresult= "";
					  searchresult = extras.getString("searchresult");
					// An empty keyword leaves the mode and the list as they were. Unlike case 500,
					// this branch does not set currentpage back to 1.
					if(searchresult.length()>0){
						isSearch = true;
						costRequests.clear();
						// The footer is shown again because showRows hides it whenever fewer than
						// 10 rows are held.
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getSearchPolicyRequestList(currentpage,searchresult,true);
					}
				}	
				break;
			case 102:
				if(extras!=null){
					String flag = extras.getString("flag");//需要传递确定标识
					if("success".equals(flag)){
						currentpage = 1;
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getPolicyRequestList(currentpage,true);
					}
				}
				break;
				
			case 500:
				if (extras!=null) {
					 searchresult=extras.getString("searchContent");
					 if (searchresult.length()>0) {
						currentpage = 1;
						isSearch = true;
						// Removing a list from itself empties it, the same as clear().
						costRequests.removeAll(costRequests);
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getSearchPolicyRequestList(currentpage,searchresult,true);
					}
				}
				break;
			}
		}
		
	}
	/**
	 * Builds the search body as one JSON field. JSONObject.quote adds the surrounding quotes and
	 * escapes quotes and backslashes, so the keyword ab"c gives {"keyWords":"ab\"c"}. A null
	 * keyword gives an empty string.
	 */
	private String getData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
    	sb.append("\"keyWords\":"+JSONObject.quote(searchresult !=null ? searchresult : ""));
		sb.append("}");
		return sb.toString();
		
	}

	/**
	 * Puts a page of rows into the list on the UI thread, after clearing it on refresh.
	 * This checks the total rows held, not the page size. For example, 7 rows after a refresh
	 * hides the footer, while 12 rows leaves it as it was.
	 */
	private void showRows(final ArrayList<CostRequest> items, final boolean refresh){
		// items is filled on the worker thread and read only inside this posted task, so
		// costRequests is changed only on the thread that runs myHandler.
		myHandler.post(new Runnable(){
			public void run(){
				if(refresh){
					costRequests.clear();
				}
				costRequests.addAll(items);
				policyRequestAdapter.notifyDataSetChanged();
				if(costRequests.size()<10){
					mPullToRefreshView.isFootViewShow(false);
				}
				mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
			}
		});
	}

	public void getPolicyRequestList(final int currentpages,final boolean refresh){
		
		// Form-encoded body, for example username=u&currentpage=2. It is rebuilt on every call, so
		// one request's parameters never leak into the next.
		map = "";
		map += "username=" + Config.USERNAME;
		map +="&currentpage=" + currentpages;
		final String params = map;
		// The network call runs off the UI thread. Every path, including exceptions, ends in the
		// sendMessage call at the bottom, so the dialog is always closed.
		new Thread(new Runnable(){
			public void run()
			{
				String code = "";
				Message message = new Message();
				try
				{
					final ArrayList<CostRequest> items = new ArrayList<CostRequest>();
					String res = NetUtil.HttpPost(Config.GET_POLICYREQUEST_LIST_URL,params,GET_SHORTMESSAGE_LIST);
					// An empty reply counts as a failure.
					if(!"".equals(res)){
						JSONObject jo = null;
						// If parsing fails, code stays empty and the reply falls to the failure
						// branch, so the null jo is not used.
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						// Posted before showRows, so the handler queue runs the clear before any
						// rows are added.
						if(refresh){
							myHandler.post(new Runnable(){
								public void run(){
									costRequests.removeAll(costRequests);//清空显示数据集合
									policyRequestAdapter.notifyDataSetChanged();
								}
							});
						}
						
						if("100".equals(code)){
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// currentpage takes the page number the server reports, not the one
							// requested. Footer paging then continues from that value.
							totalpage=Integer.parseInt(jo.getString("totalpage"));
							currentpage=Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							// A missing field in any item throws; the outer catch then reports a
							// failure. showRows runs only after the loop, so a partly parsed page
							// adds no rows.
							for(int i=0;i<ja.length();i++){
								JSONObject joo = (JSONObject) ja.get(i);
								CostRequest costRequest = new CostRequest();
								costRequest.setId(joo.getString("id"));
								costRequest.setName(joo.getString("name"));
								costRequest.setReqtime(joo.getString("reqtime"));
								costRequest.setState(joo.getString("state"));
								costRequest.setFailurestate(joo.getString("failurestate"));
								items.add(costRequest);
							}
							// Rows are posted before the result message, so they are in the list
							// before reflushUI runs.
							showRows(items, refresh);
						}else if("101".equals(code)){
							message.what = -3;
						}else if("106".equals(code)){
							message.what = -2;
						}else if("202".equals(code)){
							message.what = -1;
						}else if("505".equals(code)){
							message.what = 505;
						}else{
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					}else{
						 message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				}catch(SocketTimeoutException e){
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				}catch(ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				}catch(Exception e1){
					System.out.println(""+ e1.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Works like getPolicyRequestList but posts to the search URL, with the keyword taken from the
	 * searchresult field through getData.
	 */
	public void getSearchPolicyRequestList(final int currentpages,String key,final boolean refresh){
		
		map = "";
		map += "username=" + Config.USERNAME;
		map +="&currentpage=" + currentpages;
		// With user u, page 1 and the keyword x, the body is username=u&currentpage=1&data=
		// followed by the encoded {"keyWords":"x"}.
		map += "&data="+NetUtil.encode(getData());
		final String params = map;
		
		new Thread(new Runnable(){
			public void run()
			{
				
				String code = "";
				Message message = new Message();
				try
				{
					final ArrayList<CostRequest> items = new ArrayList<CostRequest>();
					String res = NetUtil.HttpPost(Config.GET_POLICYREQUEST_SEARCH_LIST_URL,params,GET_SHORTMESSAGE_LIST);
					if(!"".equals(res)){
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						// Unlike the plain list, there is no separate clear post here; on refresh,
						// showRows alone empties the list first.
						if("100".equals(code)){
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							totalpage=Integer.parseInt(jo.getString("totalpage"));
							currentpage=Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for(int i=0;i<ja.length();i++){
								JSONObject joo = (JSONObject) ja.get(i);
								CostRequest costRequest = new CostRequest();
								costRequest.setId(joo.getString("id"));
								costRequest.setName(joo.getString("name"));
								costRequest.setReqtime(joo.getString("reqtime"));
								costRequest.setState(joo.getString("state"));
								costRequest.setFailurestate(joo.getString("failurestate"));
								items.add(costRequest);
							}
							showRows(items, refresh);
						}else if("101".equals(code)){
							message.what = -3;
						}else if("106".equals(code)){
							message.what = -2;
						}else if("202".equals(code)){
							message.what = -1;
						}else if("505".equals(code)){
							message.what = 505;
						}else{
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					}else{
						 message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				}catch(SocketTimeoutException e){
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				}catch(ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				}catch(Exception e1){
					System.out.println(""+ e1.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Makes the list visible and redraws it after a result, whether it succeeded or failed.
	 */
	private synchronized void reflushUI()
	{
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		policyRequestAdapter.notifyDataSetChanged();
		if(costRequests.size()>0){
			listView.postInvalidate();  
		}
	}

	@Override
	public void onPause()
	{
		// Closes the dialog so it is not left showing while the activity is in the background.
		closeProgressDialog();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens SalesApprovalActivity and finishes this screen, so the default back handling
		// is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK){
				Intent intent = new Intent(this, SalesApprovalActivity.class); 
				startActivity(intent);  
				this.finish();
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	// 根据请求结果更新UI
	public Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,Toast.LENGTH_SHORT).show();
				break;
			//session过期
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(PolicyRequestListActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			case -3:
				closeProgressDialog();
				// With a non-blank user name, -3 shows a parameter error; with a missing or blank
				// name, it sends the user to login.
				if(Config.USERNAME != null && !Config.USERNAME.trim().equals("")){
				Toast.makeText(getApplication(), R.string.get_list_pramater_error,Toast.LENGTH_SHORT).show();
				}else{
				closeProgressDialog();
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent1);
				finish();
				}
				break;
			// A login limit from the server also ends here on the login screen.
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation,Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent();
				intent3.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
			}
		}
	};
	
	/**
	 * 弹出对话框，用于展示正在执行的操作
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 */
	protected void showProgressDialog(String title, String message)
	{
		// A new dialog is built on each call. closeProgressDialog dismisses only the one held in
		// pbDialog.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭对话框
	 */
	protected void closeProgressDialog()
	{
		// Clearing the field after dismissal makes repeated calls harmless, since both onPause and
		// myHandler call this.
		if (pbDialog != null && pbDialog.isShowing())
		{
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Restarts at page 1 in the active mode. The header is marked complete right after the thread
	 * starts, not when the data arrives.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		currentpage = 1;
		if (isSearch) {
			getSearchPolicyRequestList(currentpage, searchresult, true);
		}else{
			getPolicyRequestList(currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		System.out.println("page========="+currentpage+"and"+totalpage);
		// With currentpage 2 and totalpage 3, page 3 is requested with refresh false and appended.
		// When that reply sets currentpage to 3, the next pull shows the toast.
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchPolicyRequestList(currentpage+1, searchresult, false);
			}else{
				getPolicyRequestList(currentpage+1, false);	
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else{
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		} 
	}
	/**
	 * Reads the "menu" JSON saved in shared preferences. Each parent whose isList is "0" or "1" is
	 * marked, and for "1" its childmenuname entries are marked too. A child parse failure skips
	 * the rest of that parent's children; a top-level failure stops the whole loop.
	 */
	public void getMenu(){
		SharedPreferences shareds = getSharedPreferences("ibu_shared", MODE_PRIVATE);
    	String menu = shareds.getString("menu", "");
    	if (menu != null && !"".equals(menu)) {
    		JSONObject jo = JsonUtils.getObject(menu);
    		try {
				JSONArray ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject joo = ja.getJSONObject(i);
					if ("0".equals(joo.getString("isList"))) {
						menuMap.put(joo.getString("menuname"), true);
					}else if ("1".equals(joo.getString("isList"))) {
						 menuMap.put(joo.getString("menuname"), true);
						 try {
							JSONArray jaa = joo.getJSONArray("childmenuname");
							for (int j = 0; j < jaa.length(); j++) {
								JSONObject jao = jaa.getJSONObject(j);
								menuMap.put(jao.getString("menuname"), true);
							}
						} catch (Exception e) {
							Log.d("debug-->", "三级菜单解析失败");
						} 
					}
				}
			} catch (JSONException e) {
				Log.d("debug-->", "二级菜单解析失败");
			}
    	}
	}
	@Override
	public void onResume() {
		super.onResume();
		// listView is null when onCreate skipped building views.
		if (listView == null) {
			return;
		}
		// Refetches the first page in the active mode, with refresh set, each time the activity
		// resumes with its views built.
		if (isSearch) {
			getSearchPolicyRequestList(1, searchresult, true);
		}else{
			getPolicyRequestList(1, true);
		}
	}
}
