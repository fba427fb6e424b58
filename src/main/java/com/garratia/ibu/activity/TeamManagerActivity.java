/*
 * Shows a month's team list, fetched from a server one page at a time, with pull-to-refresh to
 * reload and to load more. The month comes from a date dialog whose day column is hidden. An
 * optional employee filter comes back from a chooser activity. Both feed getData, which builds the
 * JSON sent with each request. getTeamItems posts on a worker thread, changes teamItems on the
 * main thread through runOnUiThread, then sends one result code to myHandler, which closes the
 * progress dialog and either updates the view or moves to login.
 */
package com.garratia.ibu.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.TeamManagerAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.TeamItems;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener;
import com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队管理主界面
 * 
 */
public class TeamManagerActivity extends BaseActivity implements
		OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener{
	/**
	 * Request id passed to NetUtil.HttpPost. The 1001xx constants below, together with -3, -2, -1
	 * and 505, are the what values that myHandler switches on.
	 */
	public static final int GET_TEAMMANAGER_LIST = 1001;
	private GarratiaProgressDialog pbDialog;
	public static final int GET_TEAMMANAGER_LIST_SUC = 100101;
	public static final int GET_TEAMMANAGER_LIST_FAIL = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	/**
	 * Form-encoded body for the next POST. Each getTeamItems call rebuilds it before starting the
	 * worker thread that sends it.
	 */
	private String map;
	private ListView mListView;
	private TeamManagerAdapter teamManagerAdapter =null;
	private ArrayList<TeamItems> teamItems = null;
	private TextView topTextView;
	/**
	 * Set only from a "100" response. It stays 0 until then, so a footer pull before the first
	 * success shows the no-more toast.
	 */
	private int totalpage;
	private boolean isSearch =false;
	private ImageView search;
	private ImageView goback;
	/**
	 * Reset to 1 by a header refresh, a date change and a new search. After that it takes the
	 * "currentpage" value of each successful response, not the page that was asked for.
	 */
	private  int currentpage=1;
	 private PullToRefreshView mPullToRefreshView;
	 private LinearLayout  descTip;
	/**
	 * Parallel lists from the chooser. getData reads sharedName at each index of sharedId, so it
	 * treats them as the same length.
	 */
	private ArrayList<String> sharedId=null;
    private ArrayList<String> sharedName=null;
    private Button countTimeView;
    private Calendar c;
    /**
     * today is the "yyyy-MM" label text. fomatDate is the same month with "-01" added; it is sent
     * as searchMonth and given to the adapter.
     */
    String today;
    String fomatDate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no Config.USERNAME, no layout is set and no views are looked up, so no request is
		// made.
		if (Config.USERNAME != null){
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.teammanager_layout_list);
			initView();
			initData();//初始化数据
		}
	}

	private void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mListView = (ListView) findViewById(R.id.listView);
		topTextView = (TextView) findViewById(R.id.toptext);
		search =(ImageView) findViewById(R.id.rightImage);
		goback =(ImageView) findViewById(R.id.leftImage);
		descTip=(LinearLayout) findViewById(R.id.descTip);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        countTimeView = (Button) findViewById(R.id.showdate);
        countTimeView.setOnClickListener(relativeOnClickListener);
		
	}

	private void initData() {
		topTextView.setText(R.string.teammanager);
		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The search icon opens the chooser with request code 101, the code that onActivityResult
		// handles.
		search.setBackgroundResource(R.xml.search_selector);
		search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SharesChooseActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag","teamsearch");
				intent.putExtras(bundle);
			    startActivityForResult(intent, 101);
			}
		});
		 c= Calendar.getInstance();
		 int year = c.get(Calendar.YEAR); //获取年份
		 // Calendar.MONTH is zero-based, so 1 is added and single-digit months get a leading zero.
		 // For example, index 2 becomes 3, then "03", and fomatDate ends in "-03-01".
		 int getMonth=c.get(Calendar.MONTH)+1;//获取月份
		 String  strgetMonth =String.valueOf(getMonth);
		 if(10>getMonth){
			 strgetMonth ="0"+strgetMonth;
		 }
		 today=year+"-"+strgetMonth;
		 fomatDate =today+"-01";
		 countTimeView.setText(today);
		teamItems = new ArrayList<TeamItems>();
		// The request starts before the adapter exists. The worker's runOnUiThread blocks are
		// queued on the main thread, which is still inside onCreate until the adapter below is
		// assigned.
		getTeamItems(currentpage,true);
		teamManagerAdapter = new TeamManagerAdapter(
				this, teamItems);
		teamManagerAdapter.setDay(fomatDate);
		mListView.setAdapter(teamManagerAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_list));
	}
	OnClickListener relativeOnClickListener= new OnClickListener() {
        @Override
        public void onClick(View v) {
              showPicker(v); 
        }

  };
  private DatePickerDialog dialog;
  DatePickerDialog.OnDateSetListener  sdate =new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			 // Same zero-based month conversion and padding as in initData. The list is reloaded
			 // for the new month from page 1.
			 monthOfYear=monthOfYear+1;
			 String  strMonth =String.valueOf(monthOfYear);
			 if(10>(monthOfYear)){
				 strMonth ="0"+strMonth;
			 }
			 countTimeView.setText(year+"-"+strMonth);
			 fomatDate=year+"-"+strMonth+"-"+"01";
			 teamManagerAdapter.setDay(fomatDate);
			 currentpage=1;
			 getTeamItems(currentpage,true);		
		}
};
      
/**
 * Opens the month picker at the month shown in the label. Parsing and then formatting with
 * "yyyy-MM" pads a one-digit month, so substring(5, 7) gets two digits. If parsing fails, the
 * trace is printed and the unchanged text is sliced instead.
 */
public void  showPicker(View v){
			String datestr=countTimeView.getText().toString().trim();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
			try {
				datestr=df.format(df.parse(datestr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int dYear = Integer.parseInt(datestr.substring(0, 4));
			int dMonth = Integer.parseInt(datestr.substring(5, 7));
			int dDay =1;
			  	// DatePickerDialog takes a zero-based month, hence dMonth-1. The day is fixed at 1
			  	// because only year and month are used.
			  	dialog = new DatePickerDialog(TeamManagerActivity.this,sdate,dYear,dMonth-1,dDay);
				// 设置title根据实际情况
				dialog.setTitle("请选择月份");
			dialog.show();
			// 隐藏日期选择器中的日期列，只保留年和月
			DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());  
			if (dp != null) {  
				String phoneModel = Build.MODEL;		
			      // VERSION.SDK is parsed as an int. The two branches read the field columns at
			      // different depths: below 11 as children of the picker's first child, otherwise
			      // one level deeper.
			      int sysVersion = Integer.parseInt(VERSION.SDK);
			      System.out.println("Product Model: "+phoneModel+","+VERSION.SDK+","+VERSION.RELEASE+"sysVersion===="+sysVersion);
			    
				if (sysVersion <11) {
					int width1 =  ((ViewGroup)dp.getChildAt(0)).getChildAt(0).getLayoutParams().width;
						int width2 =  ((ViewGroup)dp.getChildAt(0)).getChildAt(2).getLayoutParams().width;
						int width3 =  ((ViewGroup)dp.getChildAt(0)).getChildAt(1).getLayoutParams().width;
					 Log.w("test", "width1==="+width1+"width2==="+width2+"width3==="+width3);
					// Of outer columns 0 and 2, this branch hides the narrower one, and index 0
					// when the widths are equal.
					if(width1>width2){
							((ViewGroup)dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
					}else{
							((ViewGroup)dp.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
					}	
				    System.out.println(1);
					} else {
						int width1 =  ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(0).getLayoutParams().width;
						int width2 =  ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).getLayoutParams().width;
						int width3 =  ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(1).getLayoutParams().width;
						Log.w("test", "width1==="+width1+"width2==="+width2+"width3==="+width3);
						// This branch makes the opposite choice: it hides the wider outer column,
						// and index 2 when the widths are equal.
						if(width1>width2){
							((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
						}else{
							((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
						}
						System.out.println(2);
					}
				    
		    }  
	}		  
	     
	/**
	 * Depth-first search in child order. It returns the first DatePicker found, or null for a null
	 * group or when there is none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {  
	    if (group != null) {  
	        for (int i = 0, j = group.getChildCount(); i < j; i++) {  
	            View child = group.getChildAt(i);  
	            if (child instanceof DatePicker) {  
	                return (DatePicker) child;  
	            } else if (child instanceof ViewGroup) {  
	                DatePicker result = findDatePicker((ViewGroup) child); 	
	                if (result != null) {  
	                return result;  
			   }  
		}  	   
	          }  	   
	       }  	    
	         return null;  
	}   
		 
	/**
	 * Called for success, failure and code -2. A non-empty list shows the column header tip and
	 * the normal background. An empty list hides the tip and shows the no-data background.
	 */
	private void reflushUI() {
			Log.e("reflushUI", "reflushUI");
			mListView.setVisibility(View.VISIBLE);
			if (teamItems.size() >0){
				 descTip.setVisibility(View.VISIBLE);
				teamManagerAdapter.notifyDataSetChanged();
				mListView.postInvalidate();
					mListView.setBackgroundResource(R.drawable.background);
				
			}else{
				descTip.setVisibility(View.GONE);
				mListView.setBackgroundResource(R.drawable.nodata);
			}		
	}
	/**
	 * refresh=true replaces the list and refresh=false appends to it. The progress dialog shown
	 * here is closed by myHandler, since every path in the worker thread sets a what value and
	 * sends exactly one message.
	 */
	private void getTeamItems(final  int currentpages,final  boolean refresh) {
			showProgressDialog(getResources().getText(R.string.string_tip).toString(),
					getResources().getText(R.string.waiting_tip).toString());
			map = "";
			map += "username=" + Config.USERNAME;
			map += "&data=" + NetUtil.encode(getData());
			map += "&currentpage=" +String.valueOf(currentpages);
			new Thread(new Runnable() {
				public void run() {
					String code = "";
					Message message_info = new Message();
					try {
						String res = NetUtil.HttpPost(
								Config.QUERY_TEAMMANAGER_LIST_URL,
								map, GET_TEAMMANAGER_LIST);
						// An empty response goes straight to failure without clearing the list.
						if (!res.equals("")) {
							JSONObject jo = null;
							try {
								jo = JsonUtils.getObject(res);
								// If parsing throws, code stays "" and the response falls through
								// to the failure branch below.
								code = jo.getString("code");
							} catch (JSONException e) {
								System.out.println("" + e.getMessage());
							}
							// A refresh clears the list before rows are added; a footer load
							// appends. The clear happens before the code check, so any non-empty
							// response empties the list, error codes included. The list changes on
							// the main thread, where the adapter reads it, before myHandler's message.
							if(refresh){
								runOnUiThread(new Runnable() {
									public void run() {
										teamItems.clear();
										teamManagerAdapter.notifyDataSetChanged();
									}
								});
							}
							// Only "100" fills the list. 101, 106, 202 and 505 become what codes
							// -3, -2, -1 and 505 for the handler. Any other code is a failure.
							if ("100".equals(code)) {
								 // A non-numeric totalpage or currentpage, or a missing key,
								 // throws. The catch at the end turns that into
								 // GET_TEAMMANAGER_LIST_FAIL, possibly after the list was already
								 // cleared.
								 totalpage = Integer.parseInt(jo.getString("totalpage"));
					              currentpage=Integer.parseInt(jo.getString("currentpage"));
								JSONArray ja = jo.getJSONArray("teamitems");					
								// Rows are first collected into a local list, so a parse error
								// partway through adds none of them.
								final ArrayList<TeamItems> page = new ArrayList<TeamItems>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									TeamItems teamItem = new TeamItems();
									teamItem.setCustMaintain(joo.getString("custMaintain"));									
									teamItem.setCustExtends(joo.getString("custExtends"));
									teamItem.setEmployeeName(joo.getString("employeeName"));								
									page.add(teamItem);	
								}
								runOnUiThread(new Runnable() {
									public void run() {
										teamItems.addAll(page);
										teamManagerAdapter.notifyDataSetChanged();
										// Hides the footer when the whole list holds fewer than 10
										// rows. Only a new search in onActivityResult shows it
										// again.
										if(teamItems.size()<10){
											mPullToRefreshView.isFootViewShow(false);
									       }
										mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
									}
								});
								message_info.what = GET_TEAMMANAGER_LIST_SUC;
							} else if ("101".equals(code)) {
								//参数错误
								message_info.what = -3;
							} else if ("106".equals(code)) {
								message_info.what = -2;
							}else if ("202".equals(code)) {
								//session验证失败
								message_info.what = -1;
							} else if ("505".equals(code)) {
									// 服务器处理异常（登录受时间段限制跳转login）
									message_info.what = 505;
							} else {
								message_info.what = GET_TEAMMANAGER_LIST_FAIL;
							}
						} else {
							message_info.what = GET_TEAMMANAGER_LIST_FAIL;
						}
					} catch (SocketTimeoutException e) {
						System.out.println("" + e.getMessage());
						message_info.what = HTTP_TIMEOUT;
					} catch (ConnectException e) {
						message_info.what = NETWORK_CONNECTION_FAILS;
					} catch (Exception e1) {
						System.out.println("" + e1.getMessage());
						message_info.what = GET_TEAMMANAGER_LIST_FAIL;
					}
					myHandler.sendMessage(message_info);
				}
			}).start();
      }
	/**
	 * Builds the request JSON by string concatenation. In search mode, ids and names are joined
	 * with commas: ids [a, b] and names [x, y] give employeeId "a,b" and employeeName "x,y".
	 * Otherwise both fields are empty, and searchMonth is always fomatDate.
	 */
	public String getData(){
		String s;
		if(isSearch){
			  String idString="";
			  String nameString="";
		for(int i=0;i<this.sharedId.size();i++){
			if(i==this.sharedId.size()-1){
				idString+=this.sharedId.get(i);
				nameString+=this.sharedName.get(i);
				}else{
				idString+=this.sharedId.get(i)+",";
				nameString+=this.sharedName.get(i)+",";
				}
			}
			StringBuffer sb =new StringBuffer();
			sb.append("{");
			sb.append("\"employeeName\":\""+nameString+"\",");
			sb.append("\"searchMonth\":\""+fomatDate+"\",");
			sb.append("\"employeeId\":\""+idString+"\"");
			sb.append("}");
			Log.e("test","==================="+sb.toString());
			 s=sb.toString();
		}else{
			StringBuffer sb1 =new StringBuffer();
			sb1.append("{");
			sb1.append("\"employeeName\":\"\",");
			sb1.append("\"searchMonth\":\""+fomatDate+"\",");
			sb1.append("\"employeeId\":\"\"");
			sb1.append("}");
			s=sb1.toString();
		}
			return s;
	}
	/**
	 * Creates a new dialog on each call and stores it in pbDialog, where closeProgressDialog finds
	 * it. Back can cancel it, but a touch outside cannot.
	 */
	protected void showProgressDialog(String title, 
			String message) {
		pbDialog = new GarratiaProgressDialog(TeamManagerActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * The checks let every handler case call this even after the user has cancelled the dialog or
	 * a dismiss has already cleared it.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	/**
	 * Created on the main thread, so messages from the worker run there after the runOnUiThread
	 * blocks posted before them. Codes -1 and 505 always go to LoginActivity and finish; -3 does
	 * so only when the username is blank.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TEAMMANAGER_LIST_SUC:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_TEAMMANAGER_LIST_FAIL:
				closeProgressDialog();
				//获取数据失败
				reflushUI();
				break;
            //session已失效，要求重新登录
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.session_tip,Toast.LENGTH_SHORT).show();
				//登录失效，转到登录页面
				Intent gologin = new Intent();
				gologin.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(gologin);
				finish();
				break;
				
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.login_limitation,Toast.LENGTH_SHORT).show();
				Intent intent3 = new Intent();
				intent3.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent3);
				finish();
				break;	
				
			case -2:
				closeProgressDialog();
				reflushUI();
			break;
			
			case -3://参数错误，提示；未登录时跳转login
				closeProgressDialog();
				if(Config.USERNAME==null||Config.USERNAME.trim().equals("")){
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
			break;	
			// Network errors only show a toast. reflushUI is not called, so the list view keeps
			// its current state.
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * onHeaderRefreshComplete runs right after the request starts, not when it ends; the progress
	 * dialog covers the wait.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		currentpage=1;
		getTeamItems(currentpage,true);
		  mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		 System.out.println("page========="+currentpage+"and"+totalpage);
	        // Asks for the page after currentpage; currentpage itself moves only when that
	        // response arrives. For example, with page 2 of 3 it requests page 3 and appends it,
	        // and at 3 of 3 it shows the toast.
	        if(currentpage<totalpage)
			{
				getTeamItems(currentpage+1,false);
				mPullToRefreshView.onFooterRefreshComplete();
			 }
			else
			{
				Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
				mPullToRefreshView.onFooterRefreshComplete();
			}
	}

	/**
	 * Left empty; every clickable view here has its own listener.
	 */
	@Override
	public void onClick(View v) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and only for request 101 from the search icon.
		if(resultCode == RESULT_OK){ 
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 101:
				if(bundle!=null){
					// Shows the footer again, since earlier small results may have hidden it.
					mPullToRefreshView.isFootViewShow(true);
					sharedId =new ArrayList<String>();
					sharedName =new ArrayList<String>();
					sharedId =bundle.getStringArrayList("sharedId");
					sharedName =bundle.getStringArrayList("sharedName");  
					 // An empty selection leaves isSearch and the current list unchanged. Once
					 // set, isSearch stays true; a new search starts from page 1.
					 if(sharedId.size()>0){
						 isSearch=true;
						 teamItems.clear();
						 teamManagerAdapter.notifyDataSetChanged();
						 currentpage=1;
						 getTeamItems(currentpage,true);
					 }
				}
				break;
			}
		}
	}

}
