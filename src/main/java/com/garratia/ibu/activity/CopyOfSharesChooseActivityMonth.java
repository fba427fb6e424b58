/*
 * Shows a pick list of employees loaded page by page from the work-report employee endpoint,
 * sorted by the pinyin initial of each name, and hands the chosen employee back to the calling
 * activity as a small JSON query plus the name. Each load builds the shared req string, runs the
 * HTTP POST on a new thread and posts a message code to a Handler on the main thread; that Handler
 * sorts, refreshes or redirects to login. The backing list shareds is filled by those threads and
 * drawn by MyAdapter, and a side bar of letters jumps to the first row of a group. Each row's icon
 * opens one shared popup that confirms adding or removing a weekly follow; the row listener leaves
 * the target id and new state in static fields, which the popup and sendIdData then read. A
 * separate search activity can supply a query that reloads the list through getList1 and handler2.
 */
package com.garratia.ibu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.AnimateFirstDisplayListener;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.PullToRefreshView.OnFooterRefreshListener;
import com.garratia.ibu.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garratia.ibu.view.SideBar;
import com.garratia.ibu.view.SideBar.OnTouchingLetterChangedListener;
import com.garratia.ibu.view.GarratiaProgressDialog;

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

public class CopyOfSharesChooseActivityMonth extends BaseActivity  implements OnFooterRefreshListener, OnHeaderRefreshListener {
	/**
	 * Message codes posted by the worker threads. handleMessage also switches on raw values: -1
	 * for server code 202, -2 for 106, -3 for 101 and 505 for 505.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
    /**
     * Request code for the search activity; onActivityResult acts only on this code, and only with
     * RESULT_OK.
     */
    private final static int REQUESTCODE1 = 201;
	
	private ImageView goBack = null;
	private ImageView beSure = null;
	private PullToRefreshView mPullToRefreshView;
	private TextView topTextView=null;
	private ListView listView;
	private ArrayList<Shared> shareds = new ArrayList<Shared>();
	private MyAdapter myAdapter = null;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Both page counters are overwritten from the server's reply on each successful load;
	 * onFooterRefresh compares them to decide if another page exists.
	 */
	int currentpage=1;
	int totalpage;
	/**
	 * Set only as a side effect of getTime: zero-padded month and day strings and the year.
	 */
	String day;
	String month;
	String year ;   
	
	/**
	 * Request body shared by getList, getList1 and sendIdData; each builds it on the main thread
	 * and its worker thread reads it once the thread starts.
	 */
	private String req = "";
	/**
	 * When non-null, reflushUI marks the rows whose employee id appears here as selected in
	 * MyAdapter.isSelected.
	 */
	private ArrayList<String> sharedId;
	private ArrayList<String> sharedName ;
	private ArrayList<String> sharedPhone;
	private ArrayList<String> sharedDeptId ;
	private ArrayList<String> sharedDeptCode;
	private ArrayList<String> sharedDeptName;
	private String flag = "";
	private EditText choose;
	private SideBar sideBar2;
	private TextView dialog2;
	private RelativeLayout newsearchlayout;
	private ImageView newsearch;
	/**
	 * Query returned by the search activity and sent as q by getData1; it starts as a single
	 * space, not as an empty string.
	 */
	private String searchContent = " ";
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	
	/**
	 * Chooses the target class in the item click handler and the date format in getTime: 1 gives
	 * the day sheet and a full date, 3 gives the month sheet and year-month.
	 */
	private int tabcurrent = 1;
	
	private ImageButton btnBack;
	private Button etSearch;
	private String partnerName;
	private String partnerid;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		// With no logged-in user the activity sets no layout and starts no request.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.layout_list_update);	
			initView();
			initData();	
		}
	}
	public void  initView(){
		goBack = (ImageView)findViewById(R.id.leftImage);
		beSure = (ImageView)findViewById(R.id.rightImage);
		// The right-hand title image is hidden because this screen has no confirm action.
		beSure.setVisibility(View.INVISIBLE);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		topTextView =(TextView)findViewById(R.id.toptext);	
		listView = (ListView)findViewById(R.id.listView);
		newsearchlayout =  (RelativeLayout)findViewById(R.id.newsearchlayout);
		newsearch = (ImageView)findViewById( R.id.newsearch);
		choose = (EditText) findViewById( R.id.choose);
		sideBar2 = (SideBar) findViewById(R.id.sidrbar2);
		dialog2 = (TextView) findViewById(R.id.dialog2);
		btnBack = (ImageButton) findViewById(R.id.ib_chose_add_back);
	    etSearch = (Button) findViewById( R.id.ibu_list_serach_et1);  
	}
	//初始化数据
	private void initData() {
		newsearchlayout.setVisibility(View.VISIBLE);
		choose.setHint("请输入员工姓名");
		// The search icon reloads the list using the text typed into choose.
		newsearch.setOnClickListener( newOnClickListener());
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);			
		myAdapter = new MyAdapter(CopyOfSharesChooseActivityMonth.this,R.layout.layout_list_item4_update,shareds);
		listView.setAdapter(myAdapter);
		// The popup must exist before any row's follow icon is clicked, because ImgOnClickListener
		// reads the static popup_view.
		getPopupWindow();
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		listView.setOnItemClickListener( listOnItemClickListener);
		sideBar2.setTextView(dialog2);
		//设置右侧触摸监听
		sideBar2.setOnTouchingLetterChangedListener(sideBarOnTouchingLetterChangedListener2);
		btnBack.setOnClickListener( newbtnBackOnClickListener);
		etSearch.setOnClickListener( neweditTextOnClickListener);
		// 预先加载网络数据
		getList(currentpage, true);	
	}
	private OnClickListener newbtnBackOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
			
		}
	};
	/**
	 * Picking a row ends this activity with RESULT_OK. The caller receives the bundle:
	 * searchresult holds the JSON from getItemData, partnerName holds the employee's name, and
	 * partnerid is set first because getItemData reads it.
	 */
	private OnItemClickListener listOnItemClickListener   =   new   OnItemClickListener()   {
	     @Override
	     public   void   onItemClick(AdapterView<?>   parent,   View   view,   int   position,   long   id)   {
	     //由数据就可以获得某一条项目数据，然后获得想要的内容
	          partnerid = shareds.get(position).getEmployeeId();
			  partnerName = shareds.get(position).getEmployeeName();
			  Intent intent = new Intent();
			 
			  if(tabcurrent ==1){
				  intent.setClass(getApplicationContext(), DaysheetActivity.class);
				  System.out.println("----tabcurrent == 1--->");
			  }else if(tabcurrent ==2){
				  intent.setClass(getApplicationContext(), WeeksheetActivity.class);
			  }else if(tabcurrent ==3){
				  intent.setClass(getApplicationContext(), MonthsheetActivity.class);
			  }
			  Bundle bundle = new Bundle();
			  bundle.putString("searchresult", getItemData());
			  bundle.putString("partnerName", partnerName);
			  intent.putExtras(bundle);
			  // setResult does not start the class set on the intent; the intent only carries the
			  // bundle back to the caller.
			  setResult(RESULT_OK, intent);
			  finish();
		  }
	};
	/**
	 * Gives each row a one-character group key taken from the pinyin of its name: an initial from
	 * A to Z is kept, and anything else becomes "#". For example, pinyin "zhang" gives "Z", a name
	 * starting with a digit gives "#", and empty pinyin leaves "" which fails the pattern and also
	 * becomes "#".
	 */
	private void filledSortData(ArrayList<Shared> dataList){
		for (Shared item : dataList) {
			String pinyin = characterParser.getSelling(item.getEmployeeName());
			String sortString = "";
			if(pinyin.length()>0){
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			//首字母为英文字母时作为分组字母，否则归入#
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
		}
	}
	/**
	 * Builds the JSON handed back to the caller: the chosen employee id, a report date from
	 * getTime(1) and an empty project name. Values are concatenated into the text as they are.
	 */
	public String getItemData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"employeeId\":"+"\""+partnerid+"\"").append(",");
		sb.append("\"reportDate\":"+"\""+getTime(1).toString().trim()+"\"").append(",");
		sb.append("\"projectName\":\"\"");
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Reads the current date from Calendar; type 1 forces the day to 1. Calendar.MONTH counts from
	 * 0, so the returned string adds 1 and is not zero-padded. For month index 2, day 15 and type
	 * 1, it returns year-3-1 while day becomes "01". With tabcurrent 3 it returns only year-3.
	 */
	public String getTime(int type) {			 
		Calendar calendar = Calendar.getInstance();	
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		
		int dayofmonth = calendar.get(Calendar.DATE);
		
		
		if (type == 1) {
			 dayofmonth =1;
		}
		// Zero-padding applies only to the month and day fields; the returned string uses the raw
		// numbers.
		if (10 > month) {
			this.month = "0"+(month+1);
		} else {
			this.month =String.valueOf(month);
		}	
		if (10 > dayofmonth) {		
			this.day ="0"+dayofmonth;
		} else {
			this.day = String.valueOf(dayofmonth);
		}
		this.year =  String.valueOf(year);
		if(tabcurrent ==3){
			return year + "-" +(month+1);			 
		}else{
			return year + "-" +(month+1)+ "-" + dayofmonth;
		}
		 
		 
	}
	 
	 //搜索结果返回
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(resultCode == RESULT_OK){
	    	switch (requestCode) {
	    	case REQUESTCODE1:
	    		Bundle searchContentstr = data.getExtras();
	            searchContent = searchContentstr.getString("searchContent");
	            currentpage = 1 ;
				totalpage = 1 ;
	    		getList1(currentpage, true);
	            myAdapter.notifyDataSetChanged();
	            
	    		break;
	    	
	    	default:
	    		break;
	    	}
	    }
	     
	}
	
	/**
	 * Search body for getList: the trimmed text of the choose field as q. An empty field sends an
	 * empty q.
	 */
	public String getData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":\""+choose.getText().toString().trim()+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	// 获取员工数据
	public  void getList(final int currentpages, final boolean refresh) {
		showProgressDialog(getResources().getText(
				R.string.string_tip).toString(), getResources().getText(
						R.string.waiting_tip).toString());
		// Request body is form style: data=<URL-encoded json>&username=...&currentpage=n. req is
		// a field that the worker thread reads after this method returns.
		req = "";
		req += "data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_WORKREPORT_EMPLOYEE_URL, req,
							GET_SHORTMESSAGE_LIST);
				 
					// An empty reply counts as a failed load.
					if (!"".equals(res)) {
						JSONObject jo = null;
						// If parsing fails, code stays "" and falls through to
						// GET_SHORTMESSAGE_LIST_FAILED, so the null jo is never read.
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Only code 100 carries data. The other known codes map to the negative or
						// 505 what values that handleMessage treats as session, parameter or
						// login-limit cases.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// A non-numeric page count throws NumberFormatException. The outer
							// catch turns it into a failed load with shareds left untouched.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage")); 
							// A refresh replaces the list. A footer load passes false so the next
							// page is appended to the rows already shown.
							if(refresh){
								shareds.clear();		
							}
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
							// Fewer than 10 rows in total hides the pull-up footer, because no
							// further page is expected.
							if (shareds.size()<10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
 
						} else if ("202".equals(code)) {
							message.what = -1;
						}else if("505".equals(code)){
							message.what = 505;
						}else if("101".equals(code)){
							message.what = -3;
						}else if("106".equals(code)){
							message.what = -2;
						}
						else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception ex) {
					System.out.println(""+ex.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity, the
	 * main thread, where touching the views is allowed.
	 */
	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Server code 202: the session has ended, so it shows a tip, opens the login screen
			// and closes this one.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CopyOfSharesChooseActivityMonth.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case GET_SHORTMESSAGE_LIST_SUCCESS:
 
				// Sort keys must be filled before sorting because PinyinComparator compares
				// getSortLetters; reflushUI then rebuilds the selection map for the new order.
				filledSortData(shareds);										
				// 根据A-Z进行排序源数据
				Collections.sort(shareds, pinyinComparator);		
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
				
			// A failed load still calls reflushUI, which shows the no-data background if the list
			// is empty.
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				reflushUI();
				break;
			// Server code 505: login is limited, so it sends the user back to the login screen.
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();	
				Intent i = new Intent();
				i.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(i);
				finish();
				break;
			// Server code 106 only redraws the current list.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// Server code 101 goes to login when no user name is held; otherwise it reports a
			// parameter error.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME == null || Config.USERNAME.trim().equals("")){
				  closeProgressDialog();
				  Intent i2 = new Intent();
					i2.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(i2);
					finish();
				 }else{
				     Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();					
				 }   
				
				break;
			// Expects msg.obj to be an Integer string resource id; any other object makes the cast
			// throw.
			case 1234:
				int cId = (Integer) msg.obj;
				Toast.makeText(getApplicationContext(), cId, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Rebuilds MyAdapter.isSelected keyed by list position, so it has to run after sorting for the
	 * keys to match the rows. It switches the list background between the normal and no-data
	 * drawables.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		if (shareds.size() > 0) {	
			for (int i = 0; i < shareds.size(); i++) {					
				boolean flag = false;					 
				if (sharedId != null) {
					// Stops at the first matching id. A list with no match leaves flag false, and
					// so does a null or empty sharedId.
					for (int j = 0; j < sharedId.size(); j++) {
						if (shareds.get(i).getEmployeeId().equals(
								sharedId.get(j))) {
							flag = true;
							break;
						}
						flag = false;
					}
				}									
				if (flag) {
					MyAdapter.isSelected.put(i, true);
				} else {
					MyAdapter.isSelected.put(i, false);
				}
			}
			myAdapter.notifyDataSetChanged();

			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}
	/**
	 * Binds Shared rows to layout_list_item4_update. It also acts as a SectionIndexer whose
	 * section numbers are the character codes of the sort letters, which is what the side bar
	 * passes in.
	 */
	public static class MyAdapter extends ArrayAdapter<Shared> implements SectionIndexer{		
		private ViewHolder viewHolder;
		/**
		 * Static, so every adapter instance shares this position-to-selected map, and it outlives
		 * the activity.
		 */
		public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
		private ImageLoader imageLoader = ImageLoader.getInstance(); 
	    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	    public View callPhone;
	    public Handler handler = new Handler(); 
		private Context context;
		/**
		 * Scratch fields overwritten on every getView call; they hold only the row currently being
		 * bound.
		 */
		private Shared item;
		private int textViewId;
		private ArrayList<Shared> items;
		private DisplayImageOptions options;
		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<Shared> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
			this.textViewId = textViewResourceId;
			// The default image covers loading, an empty URL and a failed load. Images are cached
			// in memory and on disk, decoded as RGB_565 and drawn with corners rounded by 10
			// pixels.
			options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ibu_default_image)
				.showImageForEmptyUri(R.drawable.ibu_default_image)
				.showImageOnFail(R.drawable.ibu_default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// Recycled rows reuse the ViewHolder stored in their tag; only new rows are inflated
			// and looked up.
			item = items.get(position);		 
			if (itemView == null) { 
				LayoutInflater vi = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				itemView = vi.inflate(textViewId, null);
				viewHolder.chooseit  = (CheckBox) itemView.findViewById(R.id.chooseit);
				viewHolder.name  = (TextView) itemView.findViewById(R.id.name);
				viewHolder.headImg = (ImageView) itemView.findViewById(R.id.headImg);
				viewHolder.callPhone = (ImageView) itemView.findViewById(R.id.callPhone);
				viewHolder.company = (TextView) itemView.findViewById(R.id.company);
				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}
			if (item != null) {
				viewHolder.name.setText(item.getEmployeeName());
				imageLoader.displayImage(item.getHeaderImg(), viewHolder.headImg, options, animateFirstListener);
				viewHolder.name.setText(item.getEmployeeName()); 
				viewHolder.company.setText(item.getDepartmentName());
				// A new listener on each bind captures this row's id, name and weekly state, so a
				// recycled view never acts on the row it showed before.
				viewHolder.callPhone.setOnClickListener(new ImgOnClickListener(item.getEmployeeId() , item.getEmployeeName(),item.getWeeklyCare()));
				// weeklyCare "0" means not followed and shows the add icon. Any other value shows
				// the followed icon.
				if(item.getWeeklyCare().equals("0")){
				  viewHolder.callPhone.setBackgroundResource(R.drawable.icon_addcare);
				}else{
				  viewHolder.callPhone.setBackgroundResource(R.drawable.icon_cared);
				}			 
			}
			return itemView;
		}
		@Override
		public int getPositionForSection(int section) {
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
			// Returns the character code of the row's letter, so a "#" row gives 35.
			return items.get(position).getSortLetters().charAt(0);
		}
		@Override
		public Object[] getSections() {
			return null;
		}
		
		/**
		 * Toggles the icon and its own copy of the weekly state at once, before the server
		 * confirms. It writes the row id to createId and the new state to wCare; the popup's
		 * confirm button and sendIdData read both.
		 */
		class ImgOnClickListener implements OnClickListener{
			String id;
			 
			String name;
			String weeklyCare;
			
			ImgOnClickListener(String id ,  String name, String weeklyCare){
				this.id = id;
				this.name = name;
				this.weeklyCare = weeklyCare;
			}
			//弹出 关注/取消关注确定框
			@Override
			public void onClick(View v) { 
				createId = id;
				// The listener is set on the callPhone view itself, so looking up that id on v
				// returns v.
				callPhone = v.findViewById( R.id.callPhone);
				 
				textView_popup_or = (TextView)popup_view.findViewById( R.id.textView_popup_or);	 	
				if(weeklyCare.equals("0")){
				  callPhone.setBackgroundResource(R.drawable.icon_cared);
				  weeklyCare = "1";
				  wCare = weeklyCare;
				  textView_popup_or.setText( "确定增加关注" );	
				}else{
				  callPhone.setBackgroundResource(R.drawable.icon_addcare);
				  weeklyCare = "0";
				  wCare = weeklyCare;
				  textView_popup_or.setText( "确定取消关注" );	
				}	
				// Shows the shared popup across the bottom of the window that holds the clicked
				// icon.
				popupWindow.showAtLocation( v, Gravity.BOTTOM , 0, 0 );
				
			} 	  
			
			/**
			 * JSON with this row's id and name as customer fields and an empty employee name.
			 */
			public String getData(){
				StringBuffer sb = new StringBuffer();
				sb.append("{");
				sb.append("\"employeename\":\"\",");
				sb.append("\"customerid\":\""+id+"\",");
				sb.append("\"customername\":\""+name+"\"");
				sb.append("}");
				return sb.toString();
			}
		}
		
		class ViewHolder {
			CheckBox chooseit ;
			TextView name ;
			ImageView headImg;
			ImageView callPhone;
			TextView company;
		}
	}
	
	@Override
	public void onPause() {
		// Dismisses the dialog so it does not outlive the visible activity.
		closeProgressDialog();
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Each call creates a new dialog and replaces pbDialog, so closeProgressDialog can dismiss
	 * only the latest one.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The checks let handlers call this more than once, as the -3 case does, with no effect
		// after the first call.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	/**
	 * 按拼音首字母排序
	 */
	public class PinyinComparator implements Comparator<Shared> {
		/**
		 * Equal letters compare as equal. "@" sorts before everything and "#" after everything;
		 * other letters sort alphabetically. For example, with o1 "#" and o2 "A", neither of the
		 * first tests holds, so it returns 1 and "#" ends up after "A".
		 */
		public int compare(Shared o1, Shared o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			}
			if (o1.getSortLetters().equals("@")|| o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#")|| o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}
	/**
	 * Jumps the list to the first row of the touched letter's group. Letters with no rows return
	 * -1 and leave the list where it is.
	 */
	private OnTouchingLetterChangedListener sideBarOnTouchingLetterChangedListener2 = new OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String string) {
			// 该字母首次出现的位置
			int position = myAdapter.getPositionForSection(string.charAt(0));
			if (position != -1) {
				listView.setSelection(position);
			}
		}
	};
	/**
	 * Opens the search activity with type 3 and waits for its result under REQUESTCODE1.
	 */
	private OnClickListener neweditTextOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CopyOfSharesChooseActivityMonth.this, IBUSearchPublicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			intent.putExtras(bundle);		
			startActivityForResult(intent, REQUESTCODE1);
			
		}
	};
	/**
	 * Hides the soft keyboard, then requests the page held in currentpage with refresh set, so the
	 * rows shown are replaced by matches for the typed name.
	 */
	private OnClickListener newOnClickListener() {
		return  new OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
				getList(currentpage, true);	
			}
		};		
	}
	/**-----------------取消/关注弹出框----------------*/
	private static PopupWindow popupWindow;
	/**
	 * Static, so the static nested adapter's listener can reach them without an activity
	 * reference; each call to getPopupWindow replaces them.
	 */
	private static View popup_view;
	private static TextView textView_popup_or;
	private TextView textView_popup_no;
	private TextView textView_popup_yes;
	/**
	 * Last row id clicked and the follow state it is switching to ("1" to follow, "0" to stop
	 * following), both set by ImgOnClickListener.
	 */
	private static String wCare;
	private static String createId;
	/**
	 * Inflates the follow confirmation popup. The cancel button only dismisses it, which leaves
	 * the icon already toggled by the row listener. The confirm button dismisses it and sends the
	 * request for createId with attendFlag "1".
	 */
	private void getPopupWindow(){
		popup_view =this.getLayoutInflater().inflate(R.layout.popupwindow_update, null);
		popupWindow = new PopupWindow(popup_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		textView_popup_no =(TextView)popup_view.findViewById(R.id.textView_popup_no);
		textView_popup_yes = (TextView)popup_view.findViewById(R.id.textView_popup_yes);
		textView_popup_no.setOnClickListener(  new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		} );
		textView_popup_yes.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				sendIdData(createId,"1");
			}
		});
	}
	/**
	 * Search body for getList1: the query returned from the search activity, as q.
	 */
	public String getData1(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":\""+searchContent+"\"");
		sb.append("}");
		return sb.toString();
	}
	// 获取员工数据
	public  void getList1(final int currentpages, final boolean refresh) {
		req = "";
		req += "data=" + NetUtil.encode(getData1());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.GET_WORKREPORT_EMPLOYEE_URL, req, GET_SHORTMESSAGE_LIST);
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
							if(refresh){
								shareds.clear();		
							}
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
							if (shareds.size()<10) {
								mPullToRefreshView.isFootViewShow(false);
							}
							mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
 
						} else if ("202".equals(code)) {
							message.what = -1;
						}else if("505".equals(code)){
							message.what = 505;
						}else if("101".equals(code)){
							message.what = -3;
						}else if("106".equals(code)){
							message.what = -2;
						}
						else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception ex) {
					System.out.println(""+ex.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				handler2.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Reacts only to the two follow results: each reloads the list through getList1 and shows a
	 * toast. Every other code is ignored here.
	 */
	private Handler handler2 = new Handler(){
	public void handleMessage(Message msg){
		switch(msg.what){
		case 12345 ://取消关注成功
			getList1(currentpage, true);
			Toast.makeText(CopyOfSharesChooseActivityMonth.this, "取消关注成功", Toast.LENGTH_SHORT).show();
			break;
		case 54321://添加关注成功
			getList1(currentpage, true);
			Toast.makeText(CopyOfSharesChooseActivityMonth.this, "关注成功", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	};
	/**
	 * JSON naming the employee being followed and the attend flag.
	 */
	private String getCareData(String creatorId, String  attendFlag){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"creatorId\":\"" + creatorId + "\",");
		sb.append("\"attendFlag\":\"" + attendFlag + "\"");
		sb.append("}");
		return sb.toString();
	}
	/** ---------发送关注或取消关注的请求---------- */
	private void sendIdData( final String Id,final String Flag) {
		req = "";
		req += "username=" + Config.USERNAME;
		req += "&data=" + getCareData(Id,Flag);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res;
					if(wCare == "0"){
						//取消关注
						res = NetUtil.HttpPost(Config.DELCARE_URL, req, GET_SHORTMESSAGE_LIST);
					}
					else{
						//关注
						res = NetUtil.HttpPost(Config.ADDCARE_URL, req, GET_SHORTMESSAGE_LIST);
					}
					// The response codes map the same way as in getList, but only the success
					// codes are handled by handler2.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							if(wCare == "1"){
								message.what = 54321;
							}else{
								message.what = 12345;
							}
						} else if("101".equals(code)){
							message.what = -3;
						}else if("106".equals(code)){
							message.what = -2;
						}else if ("202".equals(code)) {
							message.what = -1;
						}else {
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else {
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception ex) {
					System.out.println(""+ex.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				handler2.sendMessage(message);
			}
		}).start();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		currentpage = 1;
		req ="";
		getList(currentpage, true);
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(currentpage<totalpage){
			req ="";
			getList(currentpage+1, false);
			mPullToRefreshView.onFooterRefreshComplete();
			 
		}else{
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

}
