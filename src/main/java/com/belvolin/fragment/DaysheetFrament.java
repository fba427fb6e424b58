/*
 * Shows one user's schedule reports for a single date as a paged list. Each page is fetched from
 * the server on a new thread by posting the username, a page number and either the date (getList)
 * or an encoded search string (getSearchList). Each worker thread parses the JSON reply and posts
 * a Runnable to myHandler that changes mContents, which the adapter wraps. It then sends myHandler
 * a Message whose what code decides whether to close the dialog, redraw, show a toast or go to
 * LoginActivity. Pull-down reloads page 1 and pull-up appends page currentpage+1. The date button,
 * the search screen (request 101) and the add screen (request 102) each trigger a reload.
 * Long-press copies a report into the device calendar with a reminder.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddWorkReportActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.WorkReportSearchActivity;
import com.garratia.ibu.adapter.DayReportAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list mode is kept in isSearch and searchresult, and the date in fomatDate and the button
 * text. Page state is in currentpage and totalpage, which the worker threads overwrite from each
 * successful reply.
 */
public class DaysheetFrament extends Fragment implements com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener, com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener   {
	
	/**
	 * Holds the instance most recently passed through initData, so getInstance returns null until
	 * a view has been created.
	 */
	private static DaysheetFrament daysheetActivity = null;
	/**
	 * Set to true in onActivityResult after a non-empty search result; while true, onResume and
	 * both pull gestures call getSearchList instead of getList.
	 */
	private boolean isSearch=false;
	private Button textView;
	private TextView toptext;
	private ListView listView;
	private DayReportAdapter daylist = null;
	private ArrayList<Day> mContents = null;
	//进度对话框
	private GarratiaProgressDialog pbDialog;
	//滚动条
	private PullToRefreshView mPullToRefreshView;
	private ImageView addNewReport,goBack,search;
	/**
	 * map is rebuilt as a form-encoded request body on every fetch; searchresult is the raw JSON
	 * string returned by the search screen and is sent again as the data parameter.
	 */
	private String map,searchresult="";
	/**
	 * Holds a year-month-day string with a 1-based month and no zero padding, and it is the value
	 * addBtnIsShow compares against today.
	 */
	private String fomatDate;
	private String topText = "";
	private int currentpage = 1;
	/**
	 * Starts at 0, so until a successful reply arrives onFooterRefresh treats the list as being on
	 * its last page.
	 */
	private int totalpage;
	/**
	 * GET_DAYRECORD_LIST is passed to NetUtil.HttpPost as its third argument, and the other
	 * constants are Message.what values dispatched in myHandler alongside -1, -2, -3 and 505.
	 */
	public static final int GET_DAYRECORD_LIST = 1001;
	public static final int GET_DAYRECORD_LIST_SUCCESS = 100101;
	public static final int GET_DAYRECORD_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	private static final int SYN_SUCCESS = 104 ;
	private static final int SYN_FAILED = 105 ;
	private Calendar calendar;
  
	/**
	 * 1 hides the add button and 2 shows it, as read by onRefresh.
	 */
	private int showOrHide = 1;
	private String today;
    
	@Override
	public void onResume() {
		
		super.onResume();
		// Coming back to the fragment reloads from page 1 and replaces the list, using
		// search mode when a search is active.
		if(isSearch)
		{
			getSearchList(searchresult, 1, true);
		}else
		{
			getList(fomatDate, 1, true);
		}
		
	}
	
	/**
	 * Nothing is loaded here, because the views and the first request are set up in onCreateView.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(Config.USERNAME==null)
		{
			
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.workreportsheet_listview, container,
				false);
		// initView must run first, since initData uses every view it looks up.
		initView(v);
		initData();
		return v;
	}

	public void initView(View v) {
		textView =  (Button)v.findViewById(R.id.showdate);
		listView = (ListView) v.findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);
		addNewReport=(ImageView)v.findViewById(R.id.rightImage1);
		goBack = (ImageView)v.findViewById(R.id.leftImage);
		search=(ImageView)v.findViewById(R.id.rightImage);
		toptext=(TextView)v.findViewById(R.id.toptext);
	}
	
	public void initData() {
		toptext.setText("我的日程");
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		daysheetActivity=this;
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() instanceof IBUMainActivity){
					IBUMainActivity mainActivity=(IBUMainActivity)getActivity();
					mainActivity.toggle();
				}
			}
		});
		// The request codes 102 here and 101 below are the cases onActivityResult switches on.
		addNewReport.setBackgroundResource(R.xml.add_selector);
		addNewReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),AddWorkReportActivity.class);
				Bundle bundle =new Bundle();
				bundle.putInt("tabcurrent", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		});
		search.setBackgroundResource(R.xml.search_selector);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WorkReportSearchActivity.class);
				Bundle bundle =new Bundle();
				bundle.putInt("tabcurrent", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			}
		});
		calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1; the parts are not zero-padded, so month 3
		// day 5 is written as "-3-5".
		int month=calendar.get(Calendar.MONTH)+1;
		today =  calendar.get(Calendar.YEAR) + "-"
				+ month+ "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		fomatDate=today;
		textView.setText(today);
		textView.setOnClickListener(relativeOnClickListener);
		mContents = new ArrayList<Day>();
		// This dialog is closed by myHandler when the result message for the request below
		// arrives.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		// The request starts before the adapter exists. Rows are shown once the posted update
		// that adds them notifies it.
		getList(today, currentpage, true);
		// The adapter wraps the same mContents list, so the worker threads' posted updates only
		// need to call notifyDataSetChanged to appear.
		daylist = new DayReportAdapter(getActivity(), mContents);
		listView.setAdapter(daylist);
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Publishes the tapped Day app-wide for the editor screen; onDestroy clears it.
				// The editor is started without a result code, so the list is refreshed only by
				// onResume on return.
				BaseApplication.getInstance().setmDayContents(mContents.get(position));
				Intent intent = new Intent(getActivity(), AddWorkReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 1);
				bundle.putString("id",mContents.get(position).getId());
				bundle.putString("reportenddate",mContents.get(position).getReportenddate());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position,long id) {
				// Captured as final so the dialog's button listener can use the row after
				// onItemLongClick returns.
				final Day day =mContents.get(position);
				new AlertDialog.Builder(getActivity())    
					.setTitle("同步到手机")
	                .setMessage("确定同步到手机吗？")
	                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
	                		// Runs on the main thread from the dialog click; synToMobile reports
	                		// back through myHandler, which closes this dialog.
	                		synToMobile(day);
	                    }
	                })
	                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    }
	                }).create().show();
	                return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    // Clears the Day that the item-click handler stored in BaseApplication.
    BaseApplication.getInstance().setmDayContents(null);

	}
	
	
	/**
	 * 同步到手机
	 */
	public void synToMobile(Day day)
	{
	   
		//标题
		String title=day.gettitle();
		//描述
		String  description=day.getDescribe();
		String dayReportStartTime =day.getReportstartdate();
		String endTime = day.getReportenddate();
        
        // Starts true and becomes false on any exception from the cursor query, the inserts or the
        // id parsing. A null cursor or a null insert Uri therefore ends as SYN_FAILED rather than
        // a crash.
        boolean synsuccess;
        try{
        	 synsuccess=true;
        
 			final String CALANDER_URL = calanderURL;
			final String CALANDER_EVENT_URL = calanderEventURL;
			final String CALANDER_REMIDER_URL = calanderRemiderURL;
        	// 获取日历账户
       		Cursor userCursor = getActivity().getContentResolver().query(Uri.parse(CALANDER_URL), null, null, null, null);
       		String calId="";
       		// The first calendar row's _id becomes the event owner, and when there are no rows the
       		// id "1" is used.
       		if (userCursor.getCount() > 0) {
       	        userCursor.moveToFirst();
       	        calId = userCursor.getString(userCursor.getColumnIndex("_id"));
       	    }
       		else
       		{
       			calId="1";
       		}
       		userCursor.close();
     		ContentValues event = new ContentValues();
     	    event.put("title", title);
     	    event.put("description", description);
     	    // 插入账户
     	    event.put("calendar_id", calId); 
     	    //设置开始时间
     	    event.put("eventTimezone", TimeZone.getDefault().getID());
     	    // getTime parses in the default time zone, the same zone written to eventTimezone
     	    // above, so the local times of the start and end stay as entered.
     	    event.put("dtstart", getTime(dayReportStartTime));
     	    //设置结束时间
     	    event.put("dtend", getTime(endTime));
     	    //设置有闹铃提示
     	    event.put("hasAlarm", 1); 
     	    //添加日历项
     	    Uri newEvent = getActivity().getContentResolver().insert(Uri.parse(CALANDER_EVENT_URL), event); 
     	    //获取事件ID
     	    long id = Long.parseLong(newEvent.getLastPathSegment());
     	    ContentValues values = new ContentValues();
     	    values.put("event_id", id);
     	    //提前10分钟有提醒
     	    values.put("minutes", 10); 
     	    getActivity().getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL), values); 
         }catch(Exception e)
         {
        	 synsuccess=false;
        	 e.printStackTrace();
         }
      
        if(synsuccess)
        {
        	// The result is sent from a short-lived thread, but it is handled on myHandler's
        	// thread, where the dialog is closed and a toast shows.
        	new Thread (new Runnable() {
				public void run() {
					Message message = new Message();
	          		message.what = SYN_SUCCESS;
	          		myHandler.sendMessage(message);
				}
        	}).start();
        }
        else
        {
        	new Thread (new Runnable() {
				public void run() {
					Message message = new Message();
	          		message.what = SYN_FAILED;
	          		myHandler.sendMessage(message);
				}
        	}).start();
        }
	}
	/**
	 * These provider Uris are chosen once per process by the static block below, based on the
	 * platform API level.
	 */
	private static String calanderURL = "";
	private static String calanderEventURL = "";
	private static String calanderRemiderURL = "";
	static {
	     // Build.VERSION.SDK is a string and is parsed here; from level 8 the com.android.calendar
	     // authority is used, and below it the older calendar authority.
	     if(Integer.parseInt(Build.VERSION.SDK) >= 8){
	          calanderURL = "content://com.android.calendar/calendars";
	          calanderEventURL = "content://com.android.calendar/events";
	          calanderRemiderURL = "content://com.android.calendar/reminders";
	       }
	       else
	       {
	            calanderURL = "content://calendar/calendars";
	          calanderEventURL = "content://calendar/events";
	          calanderRemiderURL = "content://calendar/reminders";
	        }
	}
	/** 
	 * 将string转换为long
	 * @param timeStr
	 * @return
	 */
	public static long getTime(String timeStr){
		System.out.println("timeStr"+timeStr);
		long time=0;
		StringBuffer sb = new StringBuffer(timeStr);
		if((timeStr.trim()!=null || !"".equals(timeStr.trim())) && (timeStr.trim().indexOf("-")!=-1 || timeStr.trim().indexOf(":") !=-1)){
			SimpleDateFormat  sdf=null;
			if (timeStr.trim().indexOf(":") !=-1) {
				sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");    
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			}
			Date  date;
			try {
				date = sdf.parse(sb.toString().trim());
				time=	date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	/**
	 * Returns the static reference set in initData, not a new fragment.
	 */
	public static DaysheetFrament getInstance()
	{
		return daysheetActivity;
	}
	
	/**
	 * 获取日报告列表
	 * @param time
	 * @param currentpages
	 * @param refresh
	 */
	private void getList(String time, int currentpages, final boolean refresh) {
		// The request body is built in the field map and copied before the thread starts, and
		// the thread sends that copy.
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(currentpages);
		map += "&keyword=" + time;
		final String body = map;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// An empty reply counts as a failure. If the reply is not valid JSON, code
					// stays empty and falls through to GET_DAYRECORD_LIST_FAILED.
					String res = NetUtil.HttpPost(Config.GET_DAYREPORT_LIST_URL, body, GET_DAYRECORD_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server codes map to handler messages as follows: 100 to success, 106 to
						// -2 with the list cleared, 101 to -3, 202 to -1 (session expired), and
						// anything else to failure.
						if ("100".equals(code)) {
							// Both page counters come from the reply, so currentpage advances only
							// when a page actually arrives.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							final ArrayList<Day> page = new ArrayList<Day>();
							JSONArray ja = jo.getJSONArray("dailyreports");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Day days = new Day();
								days.setId(joo.getString("id"));
								days.setProjectName(joo.getString("projectname"));
								days.setDescribe(joo.getString("describe"));
								days.setReportstartdate(joo.getString("reportstartdate"));
								days.setReportenddate(joo.getString("reportenddate"));
								days.setProjectId(joo.getString("projectId"));
								String isEdit=joo.getString("isedit");
								boolean iseditFlag;
								// Only the exact string "false" makes a row read-only, and any
								// other value, including "False", leaves it editable.
								if(isEdit!=null && isEdit.equals("false")){
									iseditFlag=false;
								}else{
									iseditFlag=true;
								}
								days.setEdit(iseditFlag);
								days.settitle(joo.getString("reportTitle"));
								days.setCreateName(joo.getString("createname"));
								page.add(days);
							}
							// Once fewer than 10 rows are held in total, the load-more footer is
							// hidden; otherwise it is shown.
							myHandler.post(new Runnable() {
								public void run() {
									if(refresh)
										mContents.clear();
									mContents.addAll(page);
									daylist.notifyDataSetChanged();
									if(mContents.size()<10)
										mPullToRefreshView.isFootViewShow(false);
									else
										mPullToRefreshView.isFootViewShow(true);
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});
							message.what = GET_DAYRECORD_LIST_SUCCESS;
						} else if("106".equals(code))
						{
							message.what = -2;
							myHandler.post(new Runnable() {
								public void run() {
									mContents.clear();
									daylist.notifyDataSetChanged();
								}
							});
						}else if("101".equals(code)){
							message.what=-3;
						}
						else if("202".equals(code))
						{
							message.what=-1;
						}
						else {
							message.what = GET_DAYRECORD_LIST_FAILED;
						}
					} else {
						message.what = GET_DAYRECORD_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.getMessage() + "123");
					message.what = GET_DAYRECORD_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();

	}
	
	
	/**
	 * 获取搜索后日报告列表
	 * @param data
	 * @param currentpages
	 * @param refresh
	 */
	public void getSearchList(String data,int currentpages,final boolean refresh) {
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(currentpages);
		map += "&data=" + NetUtil.encode(data);
		final String body = map;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_SEARCH_REPORT_URL, body, GET_DAYRECORD_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							final ArrayList<Day> page = new ArrayList<Day>();
							JSONArray ja = jo.getJSONArray("dailyreports");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Day days = new Day();
								days.setId(joo.getString("id"));
								days.setProjectName(joo.getString("projectname"));
								days.setDescribe(joo.getString("describe"));
								days.setReportstartdate(joo.getString("reportstartdate"));
								days.setReportenddate(joo.getString("reportenddate"));
								days.setProjectId(joo.getString("projectId"));
								// getBoolean accepts a JSON boolean or the strings "true" or
								// "false" in any letter case, and it throws for anything else,
								// which makes the whole page fail.
								days.setEdit(joo.getBoolean("isedit"));
								days.settitle(joo.getString("reportTitle"));
								days.setCreateName(joo.getString("createname"));
								page.add(days);
							}
							myHandler.post(new Runnable() {
								public void run() {
									if(refresh)
										mContents.clear();
									mContents.addAll(page);
									daylist.notifyDataSetChanged();
									// Unlike getList this never shows the footer again, so
									// onActivityResult shows it before starting a search.
									if(mContents.size()<10)
										mPullToRefreshView.isFootViewShow(false);
									mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
								}
							});

							message.what = GET_DAYRECORD_LIST_SUCCESS;
						} else if("106".equals(code))
						{
							message.what = -2;
							myHandler.post(new Runnable() {
								public void run() {
									mContents.clear();
									daylist.notifyDataSetChanged();
								}
							});
						}
						else if("101".equals(code)){
							message.what=-3;
						}
						else if("202".equals(code))
						{
							message.what=-1;
						}else {
							message.what = GET_DAYRECORD_LIST_FAILED;
						}
					} else {
						message.what = GET_DAYRECORD_LIST_FAILED;
						myHandler.post(new Runnable() {
							public void run() {
								mContents.clear();
								daylist.notifyDataSetChanged();
							}
						});
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				} 
				catch (Exception e) {
					System.out.println(e.getMessage() + "123");
					message.what = GET_DAYRECORD_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();

	}
	@Override
	public void onPause() {
		// Closing here means a dialog whose result message arrives after the fragment has paused
		// has already been dismissed.
		closeProgressDialog();
		super.onPause();
	}
	/**
	 * A new dialog is created on every call and the field points only at the latest one. It cannot
	 * be dismissed by touching outside it, but the back key cancels it.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(getActivity());
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * The field is nulled after dismissal, so later calls do nothing until showProgressDialog runs
	 * again.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	/**
	 * 刷新列表
	 */
	public synchronized void reflushUI(){
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		addBtnIsShow();
		daylist.notifyDataSetChanged();
		if(mContents.size()>0)
		{
			listView.setBackgroundResource(R.drawable.background);
			listView.postInvalidate();
		}
		else
		{
			listView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}
	}
	
	/**
	 * 添加按钮显示与隐藏
	 */
	private void addBtnIsShow(){
		// When MyTools.dayCompare returns 1 for today and fomatDate the add button is hidden, and
		// for any other result it is shown.
		if(MyTools.dayCompare(today,fomatDate )==1){
			showOrHide=1;
		}else{
			showOrHide=2;
		}
		onRefresh(showOrHide);
	}
	/**
	 * 根据不同值显示或隐藏加号
	 * @param showOrHide 1 不显示 2 显示
	 */
	public void onRefresh(int showOrHide){
		// Values other than 1 and 2 leave visibility unchanged.
		switch (showOrHide) {
		case 1:
			addNewReport.setVisibility(View.INVISIBLE);
			break;
		case 2:
			addNewReport.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 弹出时间选择对话框
	 */
	public void DateTimePicker(final TextView showTextView) {
		String datestr = showTextView.getText().toString();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting the parsed text back pads it, so a month 3 and day 5 written without
			// padding become 03 and 05. That is what the fixed substring positions below rely on;
			// if parsing fails, the raw text is cut as-is.
			datestr = df.format(df.parse(datestr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View textEntryView = LayoutInflater.from(getActivity()).inflate(
				R.layout.datatiem_dialog, null);
		DatePicker DatePicker1 = (DatePicker) textEntryView
				.findViewById(R.id.adddaysheet_datapick);
		TimePicker TimePicker1 = (TimePicker) textEntryView
				.findViewById(R.id.adddaysheet_timepick);
		TimePicker1.setVisibility(View.GONE);
		int y = Integer.parseInt(datestr.substring(0, 4));
		int m = Integer.parseInt(datestr.substring(5, 7));
		int d = Integer.parseInt(datestr.substring(8, 10));
		fomatDate = y + "-" + m + "-" + d;
		// DatePicker months run from 0, so one is subtracted here and added back in the change
		// listener.
		DatePicker1.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				int month=monthOfYear+1;
				fomatDate = year + "-" + month + "-" + dayOfMonth;
			}
		});
		builder.setTitle("请选择日程日期");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The list is cleared and currentpage is reset to 1 before the request.
						showTextView.setText(fomatDate);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						mContents.clear();
						daylist.notifyDataSetChanged();
						currentpage = 1;
						getList(fomatDate, currentpage, true);
						// This runs as soon as OK is pressed, using the new fomatDate, before the
						// reply arrives.
						addBtnIsShow();
					}
				});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();
	}

	/**
	 * 点击日期按钮弹出日期选择框
	 */
	View.OnClickListener relativeOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DateTimePicker(textView);
		}
	};
	
	/**
	 * 监听消息接收
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped, while
			// posted Runnables never pass through this method.
			if (getActivity() == null)
				return;
			switch (msg.what) {	
			// -1 (server code 202) shows the session toast, opens LoginActivity and finishes the
			// host activity.
			case -1:
				closeProgressDialog();
				Toast.makeText(getActivity(),
						R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), LoginActivity.class);
				startActivity(intent1);
				getActivity().finish();
				break;
			// -2 (server code 106): the list was already cleared by the posted Runnable, and
			// reflushUI shows the empty background.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// -3 (server code 101) goes to login when no username is set, and otherwise only shows
			// a parameter-error toast.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME ==null || Config.USERNAME.trim().equals("")){
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}else{
					Toast.makeText(getActivity(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
					
				}
				break;
			case GET_DAYRECORD_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case GET_DAYRECORD_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
				case SYN_SUCCESS:
					closeProgressDialog();
					Toast.makeText(getActivity(), R.string.sync_ok, Toast.LENGTH_LONG).show();
					break;
				case SYN_FAILED:
					closeProgressDialog();
					Toast.makeText(getActivity(), R.string.sync_no, Toast.LENGTH_LONG).show();
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getActivity(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getActivity(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				// Shows the login-limitation toast, then opens LoginActivity and finishes the host
				// activity.
				case 505:
					closeProgressDialog();
		             Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
		             Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
					break;
			}
		};
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Page 1 is requested with refresh=true, so the rows are replaced when the reply arrives.
		// The header is marked complete right away rather than when the reply arrives.
		currentpage = 1;
		String requestTime = textView.getText().toString();
		if(isSearch)
		{
			getSearchList(searchresult, currentpage, true);
		}else
		{
			getList(requestTime, currentpage, true);
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * 上拉加载下一页
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view){
		// The date comes from the button's text, not fomatDate. The next page is currentpage+1,
		// and currentpage itself changes only when the reply arrives.
		String requestTime = textView.getText().toString();
		if (currentpage < totalpage) {
			if(isSearch)
				getSearchList(searchresult, currentpage + 1, false);
			else
				getList(requestTime, currentpage + 1, false);
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; data and its extras are then read without a null check on
		// data.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			//搜索后返回数据
			case 101:
				if (bundle != null) {
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					topText = bundle.getString("partnerName");
					System.out.println("--->:searchresult" + searchresult);
					// A non-empty result switches to search mode, resets to page 1 and clears the
					// rows. If the JSON has a reportDate, it updates the date shown and the title,
					// and an empty name falls back to "我".
					if (searchresult.length() > 0) {
						currentpage = 1;
						isSearch=true;
						mContents.clear();
						JSONObject jo1 = JsonUtils.getObject(searchresult);
						if (searchresult.indexOf("reportDate") > -1) {
							try {
								String reportDate = jo1.getString("reportDate");
								fomatDate=reportDate;
								if (reportDate.equals("")) {
									reportDate = today;
								}
								textView.setText(reportDate);
								if (topText == null || "".equals(topText)) {
									topText = "我";
								}
								toptext.setText(topText+"的日程");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mPullToRefreshView.isFootViewShow(true);
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getSearchList(searchresult, currentpage, true);
						// Redraws at once with the cleared list, and the reply later calls
						// reflushUI again with the found rows.
						reflushUI();
					}
				}
				break;
				//添加成功后返回数据
			case 102:
				if(bundle!=null)
				{
					String flag=bundle.getString("flag");
					// The list is reloaded only when the add screen reports the flag "success".
					if("success".equals(flag))
					{
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						String data2 = textView.getText().toString();
						// After a successful add, the date on the button is reloaded from page
						// 1 and replaces the list.
						getList(data2, 1, true);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
}
