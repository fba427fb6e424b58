/*
 * Shows the list of opportunities awaiting approval and lets the user page through it, refresh it,
 * search it and open an item's details. getRequestList and getSearchList post a form to the server
 * on a worker thread and parse the JSON reply there. They hand the parsed page to the UI thread
 * through myHandler.post, then send a result Message that the same handler turns into a dialog
 * close, a list refresh, a toast or a return to login. The pull-to-refresh callbacks and the
 * results from the detail and search screens re-enter those two request methods. isSearch,
 * searchresult, currentpage and totalpage decide which request runs and which page it asks for.
 */
package com.garratia.ibu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ProjectCheckAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ProjectCheck;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.activity.OpportunityDetailsActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机会核准列表页面，请求项目核准列表
 */
public class ProjectCheckListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, 
																 PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * 获取列表值
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/**
	 * The request codes are multiplied by 100 to derive result codes, so list success is
	 * 1001*100+1 = 100101 and list failure is 100102.
	 */
	public static final int GET_SHORTMESSAGE_SEARCHLIST = 1002;
	
	/**
	 * 获取列表结果
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = GET_SHORTMESSAGE_LIST * 100 + 1;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = GET_SHORTMESSAGE_LIST * 100 + 2;
	
	public static final int GET_SHORTMESSAGE_SEARCHLIST_SUCCESS = GET_SHORTMESSAGE_SEARCHLIST * 100 + 1;
	public static final int GET_SHORTMESSAGE_SEARCHLIST_FAILED = GET_SHORTMESSAGE_SEARCHLIST * 100 +2;
	
	/**
	 * Timeout is 100104 and connection failure is 100103, so both stay distinct from the success
	 * and failure codes of either request.
	 */
	public static final int HTTP_TIMEOUT = GET_SHORTMESSAGE_LIST * 100 + 4;
	public static final int NETWORK_CONNECTION_FAILS = GET_SHORTMESSAGE_LIST * 100 + 3;
	
	/**
	 * Holds the query string of the latest request; each request method rebuilds it and copies it
	 * into a final local before starting its thread.
	 */
	private String map;   //发送的数据包
	/**********主页面 任务****************************/
	private ImageView gohome ;//回退按钮
	private ImageView search = null;  //查找图片
	private TextView topTextView = null; //标题
	/**
	 * Becomes true once a non-empty search result comes back from the search screen; no code here
	 * sets it back to false, so later refreshes keep using searchresult.
	 */
	private boolean isSearch = false;
	private int currentpage = 1; //当前页
	/**
	 * Stays 0 until the first successful reply sets it, so a footer pull before then takes the
	 * last-page branch.
	 */
	private int totalpage; //总页数
	private ArrayList<ProjectCheck> projectChecks; //ProjectCheck数据集
	private ListView mlistview = null; //ListView
	private ProjectCheckAdapter projectCheckAdapter; //自定义适配器
	private GarratiaProgressDialog pbDialog ; //加载动画
	private String searchresult; //搜索结果
	private PullToRefreshView mPullToRefreshView;  //刷新ListView的Header和Footer
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user the layout is never set and no request is made, so the activity
		// stays blank.
		if(Config.USERNAME != null)
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();
		}
	}
	
	public void initView()
	{
		gohome = (ImageView)findViewById(R.id.leftImage);
		search = (ImageView)findViewById(R.id.rightImage);
		topTextView = (TextView)findViewById(R.id.toptext);
		mlistview = (ListView)findViewById(R.id.listView);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	public void initData()
	{
		//返回
		topTextView.setText("机会核准");
		gohome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The list must exist before the request thread starts, because the thread posts adds to it
		// on myHandler (the UI thread) and the adapter wraps this same instance.
		projectChecks = new ArrayList<ProjectCheck>();
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		getRequestList(currentpage, true);
		
		// Assigning the adapter after the request thread starts still works, because runnables
		// posted to myHandler wait in the main looper until onCreate has returned.
		projectCheckAdapter = new ProjectCheckAdapter(this,R.layout.layout_list_item2,projectChecks);
		mlistview.setAdapter(projectCheckAdapter);
		mlistview.setDivider(getResources().getDrawable(R.drawable.line_list));
		
		//查看详细信息
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(ProjectCheckListActivity.this, OpportunityDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes projectChecks directly, which holds because the adapter is
				// built on this same list.
				bundle.putString("id", projectChecks.get(position).getId());
				bundle.putString("taskid", projectChecks.get(position).getTaskid());
				bundle.putString("state", projectChecks.get(position).getState());
				intent.putExtras(bundle);
				// Request code 100 is matched in onActivityResult, which reloads page 1 when the
				// details screen reports success.
				ProjectCheckListActivity.this.startActivityForResult(intent,100);
			}
		});
		
		//查找功能
		search.setBackgroundResource(R.xml.select);
		search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProjectCheckListActivity.this,ProjectChangeRequestSearchActivity.class);
				// Request code 101 brings back the search text that onActivityResult uses to
				// switch into search mode.
				ProjectCheckListActivity.this.startActivityForResult(intent,101);
			}
		});
	}
	
	//各个页面回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { 
			Bundle bundle = data.getExtras();
		    switch (requestCode) {
		    	case 100:
		    		//审核详细页面返回
		    		if(bundle != null)
		    		{
		    			String flag = bundle.getString("flag");
		    			// Any flag other than "success" leaves the current list unchanged.
		    			if("success".equals(flag)) {
		    				// Clearing before the reload keeps stale rows from showing while the
		    				// new first page loads.
		    				projectChecks.clear();
		    				projectCheckAdapter.notifyDataSetChanged();
		    				showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		    				getRequestList(1, true);
		    			}
		    		}
		    		break;
		        case 101:
		        	//查询返回
		        	if(bundle != null) {
		        		searchresult="";
		        		searchresult = bundle.getString("searchresult");
		        		// An empty search string leaves the current mode and list untouched.
		        		if(searchresult.length() > 0) {
		        			isSearch = true;
		        			projectChecks.clear();
		        			projectCheckAdapter.notifyDataSetChanged();
		        			// The footer is shown again because an earlier short page may have
		        			// hidden it.
		        			mPullToRefreshView.isFootViewShow(true);
		        			showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		        			getSearchList(searchresult, 1, true);
		        		}
		        	}
		        	break;
		        default:
		        	break;
		    }
		}
	}
	
	/**
	 *  请求列表，服务器返回JSON字符串
	 */
	public void getRequestList(final int currentpages, final boolean refresh){
		map = "";
		// For page 2 this yields "username=<name>&currentpage=2".
		map = "username="+Config.USERNAME;
		map += ("&" + "currentpage="+String.valueOf(currentpages));
		final String params = map;
		new Thread(new Runnable(){
			public void run(){
				String code = "";
				Message message = new Message();
				try{
					// The third argument passes the list request code to NetUtil.HttpPost.
					String res =  NetUtil.HttpPost(Config.GET_PROJECTCHECK_LIST_URL, params, GET_SHORTMESSAGE_LIST);
	                if(! "".equals(res)) {
	                	JSONObject jo = null;
		                try {
							// If parsing fails, code stays empty and the reply falls through to
							// GET_SHORTMESSAGE_LIST_FAILED.
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							 System.out.println("" + e.getMessage());
						}
		                // The clear is posted for any non-empty reply when refresh is true, even
		                // one with an error code, so a failed refresh can leave the list empty.
		                if(refresh)
			                myHandler.post(new Runnable() {
			                	public void run() {
			                		projectChecks.clear();
			                		projectCheckAdapter.notifyDataSetChanged();
			                	}
			                });
		                if("100".equals(code)) {
		                	message.what = GET_SHORTMESSAGE_LIST_SUCCESS; //100101;
		                	// totalpage and currentpage take the server's values and are written
		                	// from this worker thread, not the UI thread.
		                	totalpage = Integer.parseInt(jo.getString("totalpage"));
		                	currentpage = Integer.parseInt(jo.getString("currentpage"));
		                	// Items are collected into a local list so that projectChecks is only
		                	// changed on the UI thread.
		                	final ArrayList<ProjectCheck> page = new ArrayList<ProjectCheck>();
		    		        JSONArray ja = jo.getJSONArray("items");
		        			for(int i = 0; i<ja.length(); i++) {
		        				JSONObject item = (JSONObject) ja.get(i);
		        				ProjectCheck projectCheck = new ProjectCheck();
				                projectCheck.setId(item.getString("id"));
				                projectCheck.setTaskid(item.getString("taskid"));
				                projectCheck.setName(item.getString("name"));
				                projectCheck.setClientele(item.getString("clientele"));
				                projectCheck.setChecker(item.getString("checker"));
				                projectCheck.setState(item.getString("state"));
				                page.add(projectCheck);
		        			}
		        			// This runnable is queued after the clear posted above and before the
		        			// message sent at the end, so the handler sees the new rows when it
		        			// processes the result.
		        			myHandler.post(new Runnable() {
		        				public void run() {
		        					projectChecks.addAll(page);
		        					projectCheckAdapter.notifyDataSetChanged();
		        					// Fewer than 10 rows in total hides the footer, so a short
		        					// first page offers no load-more pull.
		        					if(projectChecks.size() < 10)
		        						mPullToRefreshView.isFootViewShow(false);
		        					
		        					mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
		        				}
		        			});
		                }else if("101".equals(code)) {
		                	// The server codes 101, 106 and 202 map to the negative codes -3, -2
		                	// and -1, and 505 keeps its own value; handleMessage interprets them.
		                	message.what = -3;
		                }
		                else if("106".equals(code)){
		                	message.what = -2;
		                }
		                else if("202".equals(code)){
		                	message.what = -1;
		                } else if ("505".equals(code)) {
		                	message.what = 505;
		                }else {
		                	 message.what = GET_SHORTMESSAGE_LIST_FAILED;   //100102;
		                }
	                }else{
	                	message.what = GET_SHORTMESSAGE_LIST_FAILED; //100102;
	                }
				} catch (SocketTimeoutException e)
				{
					message.what = HTTP_TIMEOUT;
				}
	            catch (ConnectException e)
				{
					message.what = NETWORK_CONNECTION_FAILS;
				}
	            catch (Exception e) {
	            	System.out.println("" + e.getMessage());
	            	message.what = GET_SHORTMESSAGE_LIST_FAILED; //100102;
				}
	            // Exactly one result message is sent per request, whichever branch or exception
	            // set its code.
	            myHandler.sendMessage(message);
			}
		}).start();
	}
    
	public void getSearchList(final String key, final int currentpages, final boolean refresh){
		map = "";
		map = "username="+Config.USERNAME;
		map += ("&" + "currentpage="+String.valueOf(currentpages));
		// The search key is passed through NetUtil.encode before it goes into the form body; the
		// other fields are sent as they are.
		map  += ("&" + "data=" + NetUtil.encode(key));
		final String params = map;
		new Thread(new Runnable(){
			public void run(){
				String code = "";
				Message message = new Message();
				try{
					// The search request reuses the list request code, and a successful search
					// reports GET_SHORTMESSAGE_LIST_SUCCESS.
					String res =  NetUtil.HttpPost(Config.GET_SEARCH_PROJECTCHECK_URL, params, GET_SHORTMESSAGE_LIST);
	                if(! "".equals(res)) {
	                	JSONObject jo = null;
		                try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							 System.out.println("" + e.getMessage());
						}
		                if("100".equals(code)) {
		                	message.what = GET_SHORTMESSAGE_LIST_SUCCESS;   //100101;
		                	totalpage = Integer.parseInt(jo.getString("totalpage"));
		                	currentpage = Integer.parseInt(jo.getString("currentpage"));
		                	final ArrayList<ProjectCheck> page = new ArrayList<ProjectCheck>();
		    		        JSONArray ja = jo.getJSONArray("items");
		        			for(int i = 0; i<ja.length(); i++) {
		        				JSONObject item = (JSONObject) ja.get(i);
		        				ProjectCheck projectCheck = new ProjectCheck();
				                projectCheck.setId(item.getString("id"));
				                projectCheck.setTaskid(item.getString("taskid"));
				                projectCheck.setName(item.getString("name"));
				                projectCheck.setClientele(item.getString("clientele"));
				                projectCheck.setChecker(item.getString("checker"));
				                projectCheck.setState(item.getString("state"));
				                page.add(projectCheck);
		        			}
		        			myHandler.post(new Runnable() {
		        				public void run() {
		        					// Unlike getRequestList, the search clears the list only
		        					// inside the success runnable, so an error reply keeps the
		        					// rows already shown.
		        					if(refresh) {
		        						projectChecks.clear();
		        					}
		        					projectChecks.addAll(page);
		        					projectCheckAdapter.notifyDataSetChanged();
		        					if(projectChecks.size() < 10)
		        						mPullToRefreshView.isFootViewShow(false);
		        					
		        					mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
		        				}
		        			});
		                }
		                else if("101".equals(code)) {
		                	message.what = -3;
		                }
		                else if("106".equals(code)){
		                	message.what = -2;
		                }
		                else if("202".equals(code)){
		                	message.what = -1;
		                } else if ("505".equals(code)) {
		                	message.what = 505;
		                } else{
		                	message.what = GET_SHORTMESSAGE_LIST_FAILED; //100102;
		                }
	                } else { //服务器可以访问，但并未返回数据
	                	message.what = GET_SHORTMESSAGE_LIST_FAILED; //100102;
	                }
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT ;
				}
	            catch (ConnectException e){ //未联网等情况
					message.what = NETWORK_CONNECTION_FAILS;
				}
	            catch (Exception e){
	            	System.out.println("" + e.getMessage());
	            	message.what = GET_SHORTMESSAGE_LIST_FAILED; //100102;
				}
	            myHandler.sendMessage(message);
			}
		}).start();
	}
	// 处理请求结果，刷新列表或提示
	public Handler myHandler = new Handler(){
		// This handler runs on the main thread because it is created with the activity, so every
		// branch may touch views. Every branch that matches a code closes the progress dialog
		// first.
		public void handleMessage(final Message msg) {
			switch(msg.what) {
				case -3:
					closeProgressDialog();
					// Code -3 is shown as a parameter error when a username is set; with a blank
					// or null username it sends the user back to login.
					if(Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
						Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
					}else {
						closeProgressDialog();
						Intent in = new Intent();
						in.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(in);
						finish();
					}
					break;
				case -2:
					closeProgressDialog();
					// Code -2, from server code 106, is treated like a normal completion and only
					// refreshes the list.
					reflushUI();
					break;
				case -1:
					closeProgressDialog();
					// Code -1, from server code 202, shows the session message and sends the user
					// back to login, ending this screen.
					Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent i = new Intent();
					i.setClass(ProjectCheckListActivity.this, LoginActivity.class);
					startActivity(i);
					finish();
					break;
				case 505:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case GET_SHORTMESSAGE_LIST_SUCCESS:
					closeProgressDialog();
					reflushUI();
					break;
				// A failed reply only refreshes what is already shown; no toast tells the user the
				// request failed.
				case GET_SHORTMESSAGE_LIST_FAILED:
					closeProgressDialog();
					reflushUI();
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	private synchronized void reflushUI(){
		// Logs at error level on every refresh.
		Log.e("reflushUI","reflushUI");
		mlistview.setVisibility(mlistview.VISIBLE);
		// An empty list is only made visible, with no adapter notification.
		if(projectChecks.size() > 0){
			projectCheckAdapter.notifyDataSetChanged();
			mlistview.postInvalidate();
		}
	}

	@Override
	public void onPause(){
		// The dialog is closed here so it does not outlive the activity window when the user
		// leaves mid-request.
		closeProgressDialog();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the activity directly and consumes the key; every other key goes to the
		// default handling.
		boolean b = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * 显示进度动画
	 * 
	 * @param title
	 * @param message
	 */
    protected void showProgressDialog(String title, String message) {
    	// A new dialog is built on every call and replaces the reference, so closeProgressDialog
    	// can only dismiss the latest one.
    	pbDialog = new GarratiaProgressDialog(this);
    	pbDialog.setTitle(title);
    	pbDialog.setMessage(message);
    	// Touching outside does not dismiss the dialog, but the back key can, since it is
    	// cancelable.
    	pbDialog.setCanceledOnTouchOutside(false);
    	pbDialog.show();
    	pbDialog.setCancelable(true);
    }
    
    /**
     * 关闭进度动画
     */
	protected void closeProgressDialog() {
    	// The null check makes repeated calls harmless, as each handler branch and onPause call
    	// this.
    	if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
    }


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always restarts from page 1 and replaces the list, in whichever mode is
		// active.
		currentpage = 1;
		if(isSearch) {
			getSearchList(searchresult, currentpage, true);
		} else {
			 getRequestList(currentpage, true);
		}
		
		// The header is marked complete at once, while the request is still running on its thread.
		mPullToRefreshView.onHeaderRefreshComplete();
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// For example, with currentpage 2 and totalpage 3, page 3 is requested and appended; with
		// both at 3, only the last-page toast appears.
		if(currentpage < totalpage){
			if(isSearch) {
				getSearchList(searchresult, currentpage+1, false);
			
			} else {
				getRequestList(currentpage+1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		}
		else{
			// The toast text says this is already the last page, and the footer is still marked
			// complete so the view resets.
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
}
