/*
 * Lists employees fetched page by page from the work-report employee endpoint, groups them under
 * the first letter of their names' pinyin spelling, and lets the user either pick one to return to
 * the calling screen or toggle that employee's monthly-care flag. getList and getList1 build a
 * form body into req and post it on a worker thread. The worker fills shareds directly and posts a
 * result code to myHandler. The handler runs on the main thread, where it sorts, refreshes the
 * adapter, shows toasts or redirects to login. The care toggle starts at a row icon and passes
 * through message 100, the bottom popup and sendIdData. The static fields createId and wCare and
 * the field position carry the chosen row between these steps.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.AnimateFirstDisplayListener;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharesChooseActivityMonth extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so one popup is shared by every instance of this activity; it is built in
	 * initPopWindow and is needed by the handler's cases 6, 7 and 100.
	 */
	private static PopupWindow popupWindow;
	private static final int REQUESTCODE1 = 201;
	private ImageView beSure=null;
	private TextView topTextView=null;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private ArrayList<Shared> shareds=new ArrayList<Shared>();
	private MyAdapter myAdapter =null;
	private RelativeLayout newsearchlayout;
	private ImageView newsearch;
	private EditText choose;
	/**
	 * Both page fields are overwritten from the server's totalpage and currentpage on each
	 * successful load. Pull-up loads another page only while currentpage is below totalpage.
	 */
	int currentpage = 1;
	int totalpage;
	private Button btnSearch,btnBottom;
	private ImageView goBack;
	/**
	 * These are set as a side effect of getTime and hold zero-padded month and day strings
	 * alongside the year.
	 */
	String year,month,day;
	private ImageButton btnBack;
	private String partnerid;
	private String partnerName;
	/**
	 * Holds the form body of the latest request. Each worker thread reads this field, not a copy
	 * of it, when it posts.
	 */
	private String req = "";
	/**
	 * createId and wCare hold the employee id and monthCare value of the row whose care icon was
	 * last tapped. sendIdData reads both of them.
	 */
	private static String createId;
	private static String wCare;
	/**
	 * The row index remembered by message 100; UPDATE_LIST_SUCCESS flips the monthCare of this
	 * same row.
	 */
	private int position;
	/**=====================侧边栏="================================*/
    private SideBar sideBar2;
    
    private TextView dialog2;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**==============end======================*================*/
    private GarratiaProgressDialog pbDialog;
    /**
     * The query text returned by the search screen and sent by getList1.
     */
    private String searchContent=" ";
    private RelativeLayout relativeLayout;
    /*-------标识tab栏-------*/
    private int tabcurrent = 1;
    private ArrayList<String> menu = new ArrayList<String>();
    private ListView popListView;
    private IBUCustomerMenuAdapter menuAdapter;
    /**
     * GET_SHORTMESSAGE_LIST is passed as the third argument to NetUtil.HttpPost; the other
     * constants are message.what values posted by the worker threads.
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int UPDATE_LIST_SUCCESS = 100105;
	public static final int UPDATE_LIST_FAILED = 100106;
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity,
     * the main thread; every UI change requested by a worker thread goes through here.
     */
    public Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Server code 101 arrives here. With no logged-in username it opens login and closes
			// this screen; otherwise it only shows a toast.
			case -3://参数异常
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					SharesChooseActivityMonth.this.finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
				
			// Server code 202 maps to -1. A toast is shown, then login opens and this screen
			// finishes.
			case -1://会话过期
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(SharesChooseActivityMonth.this, LoginActivity.class);
				startActivity(intent);
				SharesChooseActivityMonth.this.finish();
				break;
			case 505://登录受限
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent1);
				SharesChooseActivityMonth.this.finish();
				break;	
				
			// Server code 106 maps to -2, which only ends the refresh and redraws whatever is
			// already in shareds.
			case -2:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				reflushUI();
				break;		
				
			// Sort letters must be filled before sorting, because PinyinComparator compares them.
			// Example: rows named with pinyin "wang" and "li" get "W" and "L" and end up ordered
			// L, W.
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				pullToRefreshListView.onRefreshComplete();
				filledSortData(shareds);
				Collections.sort(shareds, pinyinComparator);
				closeProgressDialog();
				reflushUI();
				break;
				
			case GET_SHORTMESSAGE_LIST_FAILED:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				reflushUI();
				break;
				
			case NETWORK_CONNECTION_FAILS:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				pullToRefreshListView.onRefreshComplete();
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;	
				
			// msg.obj is the boxed row position from obtainMessage(100, position) in MyAdapter.
			// The popup is anchored to the bottom of the window above the dimming layout.
			case 100:
				position = (Integer)msg.obj;
				createId = shareds.get(position).getEmployeeId();
				wCare = shareds.get(position).getMonthCare();
				relativeLayout.setVisibility(View.VISIBLE);
				
				if (!popupWindow.isShowing()) {
					popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
					}
				break;	
			// Flips only the local copy without refetching: "1" becomes "0", and any other value
			// becomes "1". The adapter then swaps the icon.
			case UPDATE_LIST_SUCCESS:
				if(shareds.get(position).getMonthCare().equals("1")){
					shareds.get(position).setMonthCare("0");
				}else{
					shareds.get(position).setMonthCare("1");
				}
				closeProgressDialog();
				reflushUI();
				break;
			case UPDATE_LIST_FAILED:
				closeProgressDialog();
				break;
			// Closes the popup and sends the care toggle for createId with flag "2".
			case 6:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				showProgressDialog(getResources().getText(R.string.string_tip)
						.toString(), getResources().getText(R.string.waiting_tip)
						.toString());
				sendIdData(createId,"2");
				break;
			case 7:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view and all listeners are set up only when a username is present. Otherwise
		// the activity stays with no content view.
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list_update);
		
			initView();
			initData();
		}
	}
	/**
	 * Only looks views up; initData relies on every field set here being non-null.
	 */
	public void initView(){
		goBack = (ImageView)findViewById(R.id.leftImage);
		beSure= (ImageView)findViewById(R.id.rightImage);
		beSure.setVisibility(View.INVISIBLE);
		pullToRefreshListView=(PullToRefreshListView)findViewById(R.id.ibu_sc_ptlv);
		topTextView=(TextView)findViewById(R.id.toptext);
		listView=pullToRefreshListView.getRefreshableView();
		newsearchlayout=(RelativeLayout)findViewById(R.id.newsearchlayout);
		newsearch=(ImageView)findViewById(R.id.newsearch);
		choose=(EditText)findViewById(R.id.choose);
		sideBar2 = (SideBar) findViewById(R.id.sidrbar2);
	    dialog2 = (TextView) findViewById(R.id.dialog2);
	    btnBack = (ImageButton) findViewById(R.id.ib_chose_add_back);
	    btnSearch = (Button) findViewById(R.id.ibu_list_serach_et1);
	    relativeLayout = (RelativeLayout)findViewById(R.id.sc_bk_rl);
	    btnBottom = (Button)findViewById(R.id.sc_btn_bottom);
	}
	/**
	 * Wires the listeners, adapter and popup, then starts loading page 1. The order matters: the
	 * adapter and popup must exist before any list row can post message 100.
	 */
	private void initData(){
		newsearchlayout.setVisibility(View.VISIBLE);
		choose.setHint("请输入员工姓名");
		// getExtras returns null when the caller passed no extras, so callers must supply a
		// Bundle. A missing tabcurrent key reads as 0, which sets no target class on item click.
		Bundle b = getIntent().getExtras();
		tabcurrent = b.getInt("tabcurrent");
		newsearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Restarts at page 1 with refresh true, so the new results replace the list
				// instead of being appended.
				currentpage = 1;
				getList(currentpage, true);
			}
		});
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
				
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(boolean isDown) {
				// Pull-down reloads page 1 and replaces the list. Pull-up requests currentpage + 1
				// and appends.
				if (isDown) {

					currentpage = 1;
					req = "";
					getList(currentpage, true);

				} else {
					if (currentpage < totalpage) {
						req = "";
						getList(currentpage + 1, false);
						// The pull-up spinner is stopped right after the load starts; the handler
						// calls onRefreshComplete again when the result arrives.
						pullToRefreshListView.onRefreshComplete();
					} else {
						Toast.makeText(SharesChooseActivityMonth.this,
								"已经是最后一页", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		// The adapter wraps the same shareds instance that the workers fill, so new rows appear
		// once notifyDataSetChanged runs.
		myAdapter = new MyAdapter(SharesChooseActivityMonth.this, R.layout.layout_list_item4_update, shareds);
		myAdapter.setHandler(myHandler);
		listView.setAdapter(myAdapter);
		initPopWindow();
		listView.setDivider(this.getResources().getDrawable(R.drawable.line_list));
/*-------选择完成回传一个json串-------*/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// partnerid must be set before getItemData runs, because that method reads the
				// field.
				partnerid = shareds.get(position).getEmployeeId();
				partnerName = shareds.get(position).getEmployeeName();
				Intent intent = new Intent();
				if (tabcurrent == 1) {
					intent.setClass(getApplicationContext(),DaysheetActivity.class);
					System.out.println("----tabcurrent == 1--->");
				}else if(tabcurrent == 2){
					intent.setClass(getApplicationContext(),WeeksheetActivity.class);
				}else if(tabcurrent == 3){
					intent.setClass(getApplicationContext(),MonthsheetActivity.class);
				}
				Bundle b = new Bundle();
				b.putString("searchresult", getItemData());
				b.putString("partnerID",partnerid);
				b.putString("partnerName", partnerName);
				b.putString("searchTxt", "");
				intent.putExtras(b);
				// The selected employee goes back to the caller through setResult. The class set
				// on the Intent by tab travels with it but is not started here.
				setResult(Activity.RESULT_OK, intent);
				SharesChooseActivityMonth.this.finish();

			}
		});
		
		sideBar2.setTextView(dialog2);
		
		//设置右侧触摸监听
	    sideBar2.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	        
	        @Override
	        public void onTouchingLetterChanged(String s) {
	            //该字母首次出现的位置
	            int position = myAdapter.getPositionForSection(s.charAt(0));
	            if(position != -1){
	                listView.setSelection(position);
	            }
	        
	        }
	    });
		btnBack.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		// Opens the shared search screen with type 3; its query comes back through
		// onActivityResult under REQUESTCODE1.
		btnSearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
			            intent.setClass(SharesChooseActivityMonth.this, IBUSearchPublicActivity.class);
			            Bundle bundle = new Bundle();
				        bundle.putInt("type",3);
				        intent.putExtras(bundle);
						startActivityForResult(intent,REQUESTCODE1);
					}
				});
		getList(currentpage, true);
	}
	/**
	 * Takes the first character of the pinyin spelling and uppercases it. A letter A to Z becomes
	 * the sort letter, and anything else, including an empty spelling, becomes "#". Example:
	 * "zhang" gives "Z", and "3abc" gives "#".
	 */
	private void filledSortData (ArrayList<Shared> mData){
		for (Shared sortModel : mData){
	    	 String pinyin = characterParser.getSelling(sortModel.getEmployeeName());
	         String sortString = "";
			 if (pinyin.length()>0) {
				 sortString = pinyin.substring(0, 1).toUpperCase();
			 }
				
			 if(sortString.matches("[A-Z]")) {
				 sortModel.setSortLetters(sortString.toUpperCase());
			 }else{
					sortModel.setSortLetters("#");
			}
		}
		
	 }
	
	/**
	 * Builds the result JSON by string concatenation. reportDate comes from getTime(2), which is
	 * today's date, or only year-month when tabcurrent is 3.
	 */
	public String getItemData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
        sb.append("\"employeeId\":\""+partnerid+"\",");        
        sb.append("\"reportDate\":\""+getTime(2).toString().trim()+"\",");       
        sb.append("\"projectName\":\"\"");
        sb.append("}");
        return sb.toString();
	} 
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1. An argument of 1 forces day 1 of the month. The
	 * returned string is not padded: month index 2 and day 5 give "<year>-3-5", or "<year>-3" on
	 * tab 3. The padded forms go only to the month and day fields.
	 */
	public String getTime(int i){
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH);// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		 if(i==1){
			mDay = 1;
		}
		 if(10 > mMonth){ 
			 month  = "0"+(mMonth + 1);
		    }else{
		    	month = String.valueOf(mMonth);
		    }
		 if(10 > mDay){
				day = "0"+mDay;
			}else{
				day = String.valueOf(mDay);
			}			
			year = String.valueOf(mYear);
		 if(tabcurrent == 3){
			 return mYear+"-"+(mMonth + 1) ;
		 }
		return mYear+"-"+(mMonth + 1)+"-"+mDay;
	}
	
	/**
	 * Reacts only to RESULT_OK for REQUESTCODE1, and data must then carry a searchContent extra.
	 * The notifyDataSetChanged here runs before the worker finishes; the handler redraws again
	 * when the result arrives.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    if (resultCode == Activity.RESULT_OK) {  
	    
	           switch (requestCode) {
	           case REQUESTCODE1:
					searchContent = data.getExtras().getString("searchContent");
	                currentpage = 1;
	                totalpage =1;
	                getList1(currentpage, true);
	                myAdapter.notifyDataSetChanged();
	            	break;
	            default:
	            	 break;
	           }
	    } 
	}
	
	/**
	 * Wraps the trimmed search-box text as {"q":"..."}; getList URL-encodes it before sending.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":\"" + choose.getText().toString().trim() + "\"");
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Shows the progress dialog, builds req, then posts on a new thread. Server code "100" fills
	 * the list. Codes 202, 505, 101 and 106 map to -1, 505, -3 and -2, and everything else counts
	 * as failed.
	 */
	public void getList(final int currentpages, final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		req = "";
		req += "data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_WORKREPORT_EMPLOYEE_URL,req, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							// If the body is not valid JSON, code stays empty, so the request
							// falls through to GET_SHORTMESSAGE_LIST_FAILED.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// A missing or non-numeric field here or in the loop throws, and the
							// outer catch reports failure. By then shareds may already be cleared
							// or partly filled.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							if (refresh)
								shareds.clear();
							JSONArray ja = jo.getJSONArray("employeesList");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Shared shared = new Shared();
								shared.setEmployeeId(joo.getString("employeeId"));
								shared.setEmployeeName(joo.getString("employeeName"));
								shared.setDepartmentName(joo.getString("employeeDepartmentName"));
								shared.setHeaderImg(joo.getString("employeeImgUrl"));
								shared.setMonthCare(joo.getString("monthCare"));
								shared.setWeeklyCare(joo.getString("weeklyCare"));
								shareds.add(shared);
						    }
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Runs on the worker thread; the handler then processes the message on the main
				// thread.
				myHandler.sendMessage(message);
			}
		});
		thread.start();
	}
	private synchronized void reflushUI() {
		myAdapter.notifyDataSetChanged();
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
		// data.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onPause() {
		// Closes the dialog so it is not left attached while the activity is paused.
		closeProgressDialog();
		super.onPause();
	}
	/***
	 * 显示进度框
	 * @param title
	 * @param message
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call makes a new dialog and replaces pbDialog, so closeProgressDialog reaches only
		// the most recent one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	/***
	 * 关闭进度框
	 */
	protected void closeProgressDialog() {
		// Dismisses only while the dialog is showing, and nulls the field so repeated calls do
		// nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog=null;
		}
	}
	
	public String getData(String id,String name){
		// Produces {"employeename":"","customerid":id,"customername":name}, with values inserted
		// as they are, without escaping.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"employeename\":"+"\"\",");
		sb.append("\"customerid\":\"" + id + "\""+",");
		sb.append("\"customername\":\"" + name + "\"");
		sb.append("}");
		return sb.toString();
    }
/***************************************************pop********************************************/
	@Override
	public void onClick(View v) {
		// These are the popup buttons. R.id.btn closes the popup and sends the toggle with flag
		// "1"; btnCancel only closes it. Any dismissal also hides the dimming layout through the
		// dismiss listener.
		switch (v.getId()) {
		case R.id.btn:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showProgressDialog(getResources().getText(R.string.string_tip)
					.toString(), getResources().getText(R.string.waiting_tip)
					.toString());
			sendIdData(createId,"1");
			break;
		case R.id.btnCancel:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
	void initPopWindow() {
		// This activity is registered as the click listener for both buttons, and onClick tells
		// them apart by view id.
		View popView = LayoutInflater.from(this).inflate(
				R.layout.ibu_customer_menu, null);
		Button btn = (Button) popView.findViewById(R.id.btn);
		btn.setText("确定");
		Button btnCancel = (Button) popView.findViewById(R.id.btnCancel);
		btn.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// or the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Hides the dimming layout that message 100 showed, whichever way the popup was
				// closed.
				relativeLayout.setVisibility(View.GONE);
			}
		});
	}

	public String getData1(){
		// Same shape as getData, but the query comes from the search screen's result instead of
		// the search box.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":\"" + searchContent + "\"");
		sb.append("}");
		return sb.toString();
    }
	/**
	 * Same flow and code mapping as getList; only the query source differs.
	 */
	public void getList1(final int currentpages, final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		req = "";
		req += "data=" + NetUtil.encode(getData1());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_WORKREPORT_EMPLOYEE_URL,req, GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							if (refresh)
								shareds.clear();
							JSONArray ja = jo.getJSONArray("employeesList");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Shared shared = new Shared();
								shared.setEmployeeId(joo.getString("employeeId"));
								shared.setEmployeeName(joo.getString("employeeName"));
								shared.setDepartmentName(joo.getString("employeeDepartmentName"));
								shared.setHeaderImg(joo.getString("employeeImgUrl"));
								shared.setMonthCare(joo.getString("monthCare"));
								shared.setWeeklyCare(joo.getString("weeklyCare"));
								shareds.add(shared);
						    }
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		});
		thread.start();
	}

/*****************************发送ID********************************************/
	private String getCareData(String creatorId,String attendFlag) {
		// creatorId comes from createId, the row picked in the popup; attendFlag is always written
		// as "2".
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"creatorId\":\"" + creatorId + "\",");
		sb.append("\"attendFlag\":\"2\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * wCare picks the endpoint: "1" posts to DELCARE_URL, and anything else posts to ADDCARE_URL.
	 * Here the data part is appended without NetUtil.encode. Server code 505 has no case of its
	 * own and becomes UPDATE_LIST_FAILED.
	 */
	private void sendIdData(final String Id,final String Flag) {
		req = "";
		req += "username=" + Config.USERNAME;
		req += "&data=" + getCareData(Id,Flag);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String res = "";
				String code = "";
				// obtainMessage sets myHandler as the target, so sendToTarget delivers the result
				// to it.
				Message message = myHandler.obtainMessage();
				try {
					if(wCare.equals("1")){
						res = NetUtil.HttpPost(Config.DELCARE_URL, req,GET_SHORTMESSAGE_LIST);
					}else{
						res = NetUtil.HttpPost(Config.ADDCARE_URL, req,	GET_SHORTMESSAGE_LIST);
					}
					if (!"".equals(res)) {
						JSONObject obj = null;
						try {
							obj = JsonUtils.getObject(res);
							code = obj.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = UPDATE_LIST_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else {
							message.what = UPDATE_LIST_FAILED;
						}
					} else {
						message.what = UPDATE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_LIST_FAILED;
				}
				message.sendToTarget();
			}
		});
		thread.start();
	}
	/*****************************MyAdapter***************************************/
	public static class MyAdapter extends ArrayAdapter<Shared> implements SectionIndexer{
		
		private Context context;
		private int textViewId;
		private ArrayList<Shared> items;
		private Shared item;
		private ViewHolder viewHolder;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		public static HashMap<Integer,Boolean> isSelected = new HashMap<Integer,Boolean>();
		public View callPhone;
		/**
		 * Set through setHandler. While it is null, tapping a care icon does nothing.
		 */
		public Handler mHandler;
		
		public MyAdapter(Context context, int textViewResourceId, ArrayList<Shared> objects) {
				super(context, textViewResourceId, objects);
				this.context = context;
				this.items = objects;
				this.textViewId = textViewResourceId;
				// The default head image is shown while loading, for an empty URI and on failure.
				// Results are cached in memory and on disk as RGB_565, with corners rounded at
				// radius 10.
				options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head)
						.showImageForEmptyUri(R.drawable.default_head)
						.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
						.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(10))
						.build();
		}
		/**
		 * Recycles convertView through the ViewHolder stored in its tag. item and viewHolder are
		 * fields that each call overwrites, so they hold only the row being bound.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

				View row = convertView;
				item = items.get(position);

				if (null == row) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					viewHolder = new ViewHolder();
					row = inflater.inflate(textViewId, null);
					viewHolder.chooseit=(CheckBox)row.findViewById(R.id.chooseit);
					viewHolder.name = (TextView) row.findViewById(R.id.name);
					viewHolder.headImg = (ImageView) row.findViewById(R.id.headImg);
					viewHolder.callPhone = (ImageView) row.findViewById(R.id.callPhone);
					viewHolder.company = (TextView) row.findViewById(R.id.company);
					viewHolder.catalog = (TextView) row.findViewById(R.id.catalog);
					
					row.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) row.getTag();				
				}
				if(null!=item){
					viewHolder.name.setText(item.getEmployeeName());
					  // A null or empty URL skips the loader and shows the man drawable instead.
					  if(item.getHeaderImg()!=null&&item.getHeaderImg().length()!=0){
							imageLoader.displayImage(item.getHeaderImg(), viewHolder.headImg, options, animateFirstListener);
						}else{
							viewHolder.headImg.setImageResource(R.drawable.man);
						}
					viewHolder.name.setText(item.getEmployeeName());
					viewHolder.company.setText(item.getDepartmentName());
						 // The listener is rebound on every bind, because recycled rows would
						 // otherwise post an old position.
						 viewHolder.callPhone.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								if (MyAdapter.this.mHandler != null) {
									Message message = MyAdapter.this.mHandler.obtainMessage(100, position);
									message.sendToTarget();
								}
							}
						});
						 // "0" shows the add-care icon, and any other value shows the cared icon.
						 if(item.getMonthCare().equals("0")){
							viewHolder.callPhone.setBackgroundResource(R.drawable.icon_addcare);
						 }else{
							 viewHolder.callPhone.setBackgroundResource(R.drawable.icon_cared);
						 }
					}
				
				// Only the first row of each letter shows the header. Example: with sorted letters
				// A, A, B, rows 0 and 2 show "A" and "B", and row 1 hides its header.
				int section = getSectionForPosition(position);
				if(position == getPositionForSection(section)){
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText(item.getSortLetters());
				}else{
					viewHolder.catalog.setVisibility(View.GONE);
				}

				return row;
			}
		
		@Override
		public int getPositionForSection(int section) {
				// A linear scan that compares the first character's code with section. Each row
				// needs a non-empty sort letter, which filledSortData always sets.
				for (int i = 0; i < getCount(); i++) {
					String sortStr = items.get(i).getSortLetters();
					char firstChar = sortStr.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
				
				return -1;
			}

		@Override
		public int getSectionForPosition(int position) {
			
			// Returns the letter as its char code; for example, "B" gives 66.
			return items.get(position).getSortLetters().charAt(0);
		}

		@Override
			public Object[] getSections() {
				// Returns null; the side bar passes letters straight to getPositionForSection
				// instead of using a section array.
				return null;
			}
		public void setHandler(Handler mHandler) {
				this.mHandler = mHandler;
			}

			class ViewHolder {
				CheckBox chooseit;
				TextView name;
				ImageView headImg;
				ImageView callPhone;
				TextView company;
				TextView catalog;
			}
	}
	/**
	 * "@" sorts before everything and "#" after everything, while other letters compare as
	 * strings. Example: "#" against "A" returns 1, so "#" rows go last. Equal letters return 0,
	 * and because Collections.sort is stable, the server order is kept within a letter.
	 */
	public class PinyinComparator implements Comparator<Shared> {
		 
	    public int compare(Shared o1, Shared o2) {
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
}
