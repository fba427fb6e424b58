/*
 * Lets the user pick an employee from a paged, letter-sorted list and returns the pick to the
 * calling activity through setResult. onCreate builds a confirmation popup first, then runs
 * initView1 and initData1, which attach the adapter and listeners and fire the first getList1
 * request. Each network call rebuilds the shared req string, posts it on a worker thread, parses
 * the JSON reply there and sends a result code to a Handler, which updates the UI on the main
 * thread. Parsed rows collect in partners_bk, get a sort letter and are sorted, then copied into
 * partners, the list the adapter shows. Paging state lives in currentpage and totalpage, and every
 * successful reply overwrites both from the server's values.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.customer.adapter.IBUPersonSearchAdapter_update;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.PartnerChooseAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.PullToRefreshView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 选择员工，并把所选员工的信息返回给调用的页面
 */
public class MyGroupChooseActivity extends BaseActivity implements IBUPersonSearchAdapter_update.CallBackData, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView goBack = null;
	private TextView topTextView = null;
	
	/**
	 * initView1 reassigns this to the inner list of pullToRefreshListView, so on the letter-list
	 * path every listView call reaches that inner list.
	 */
	private ListView listView = null;
	/**
	 * Search field. getData reads its text into q, while getList1 sends searchContent from the
	 * search screen instead.
	 */
	private EditText choose = null;
	private ImageView newsearch = null;
	private RelativeLayout newsearchlayout = null;
	
	/**
	 * Chooses the report activity class put on the result intent: 1 day, 2 week, 3 month. When it
	 * is 3, getTime also drops the day. Nothing in this class changes it from 1.
	 */
	private int tabcurrent = 1;
	
	/**
	 * List the adapter displays. On the letter-list path, myHandler1 replaces its contents on the
	 * main thread with the sorted partners_bk.
	 */
	private ArrayList<Partner> partners = null;	
	private PartnerChooseAdapter partnerChooseAdapter = null;
	
	/**
	 * Latest progress dialog. showProgressDialog replaces it on every call, and
	 * closeProgressDialog sets it to null after dismissing.
	 */
	private GarratiaProgressDialog pbDialog;
	/**
	 * Form-encoded body shared by every request. Each method empties and rebuilds it, then starts
	 * a worker thread that reads the field when it runs.
	 */
	private String req = "";
	
	/**
	 * Passed as the third argument of every NetUtil.HttpPost call in this class.
	 */
	public static final int GET_SHORTMESSAGE_LIST = 1001;	
	
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Id of the tapped employee. getItemData reads it, so the click handlers set it before
	 * building the result.
	 */
	private String partnerid;
	
	/**
	 * Filled from the "flag" extra by initData. Bundle.getString returns null when the key is
	 * absent.
	 */
	private String flag = "";
	
	/**
	 * Static, so the last chosen name can still be read from other classes after this activity has
	 * finished.
	 */
	public static String partnerName = null;
	
	/**
	 * Page count from the last successful reply. It starts at 0, so before any reply arrives
	 * currentpage 1 is already >= totalpage and both pull-up handlers report the last page.
	 */
	private int totalpage ;// 总页数
	/**
	 * Last page loaded. The pull-up branch increments it before requesting, and each successful
	 * reply resets it from the server's "currentpage".
	 */
	private int currentpage = 1;// 当前页
	
	// 获取数据成功
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	// 获取数据失败
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	// 网络连接失败
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	// 网页操作超时
	public static final int HTTP_TIMEOUT = 100104;
	
	/** 筛选后的数据 **/
	private ArrayList<Partner> partners_bk = new ArrayList<Partner>();
	
	/**
	 * year, month and day are written as side effects of getTime. The string getTime returns is
	 * built from its local values, not from these fields.
	 */
	String year = null;
	
	String month = null;
	
	String day = null;
	
	/** 字母对话框 **/
	private TextView dialog2;
	/** 字母列表 **/
	private SideBar sideBar2;
	/** 搜索输入框 **/
	private EditText etSearch;

	/** 返回按钮 **/
	private ImageButton btnBack;
	
	/** 汉字转换成拼音的类 **/
	private CharacterParser characterParser;
	/** 根据拼音来排列ListView里面的数据类 **/
	private PinyinComparator pinyinComparator;

	/** 正常显示、加载数据 **/
	private PullToRefreshListView pullToRefreshListView;
	
	/**
	 * Created in initData1 with this activity as its context.
	 */
	private MyFriendUntil myFriendUntil;
	
	/**
	 * Request code for the search screen. onActivityResult acts only on a RESULT_OK carrying this
	 * code.
	 */
	private static final int GET_IBUSEARCH_BACK_VALUE = 201;
	/**
	 * Adapter for the letter-sorted list. It receives this activity, which implements its
	 * CallBackData interface, together with popupWindow.
	 */
	private IBUPersonSearchAdapter_update customerLinkAdapter;

	/** 搜索关键字 **/
	private String searchContent = "";
	
	/**
	 * Yes/no confirmation popup. It is built once in getPopupWindow, before the adapter that holds
	 * it is created.
	 */
	private PopupWindow popupWindow;
	/** popup显示的“否”与“是” **/
	private TextView textView_popup_no,textView_popup_yes;
	
	private View popup_view;
	
	/**
	 * cFlag and creatorId are set by sendData and read by the popup's yes button. Both stay null
	 * until sendData has run.
	 */
	private String cFlag;
	
	private String creatorId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no user name, nothing is set up at all: no layout, no listeners and no request.
		if (Config.USERNAME	!= null ) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.ibu_list_public);
			// Must run before initData1, which passes popupWindow to the adapter. In the reverse
			// order the adapter would receive null.
			getPopupWindow();
			initView1();
			initData1();
		}
	}
	
	@Override
	public void sendData(String cId, String flag) {
		creatorId = cId;
		cFlag = flag;
	}

//-----------------------新增员工select-------------------------------------------------		
	public void initView() {
		goBack = (ImageView)findViewById(R.id.leftImage);
		topTextView = (TextView)findViewById(R.id.toptext);
		listView = (ListView)findViewById(R.id.listView);
		
		newsearchlayout = (RelativeLayout)findViewById(R.id.newsearchlayout);
		newsearch = (ImageView)findViewById(R.id.newsearch);
		choose = (EditText)findViewById(R.id.choose);
		
	}

	/**
	 * Sets up the single-choice list: back button, pull-to-refresh listeners, the item click that
	 * returns the pick, and the search button. It then loads currentpage through getList.
	 */
	private void initData() {
		topTextView.setText("选择员工");
		
		goBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);  
		mPullToRefreshView.setOnHeaderRefreshListener(this);  
		mPullToRefreshView.setOnFooterRefreshListener(this);


		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			flag = bundle.getString("flag");
		}		
		// getList clears and fills this same instance, and the adapter holds it. Replacing it
		// later without a new adapter would leave the adapter showing the old list.
		partners	= new ArrayList<Partner>();
		partnerChooseAdapter = new PartnerChooseAdapter(this, R.layout.layout_list_singlechoose_item, partners);
		listView.setAdapter(partnerChooseAdapter);
		
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the tapped row's position and is used directly as an index into
				// partners.
				partnerid = partners.get(arg2).getId();
				partnerName = partners.get(arg2).getName();
				
				Intent intent = new Intent();
				// Because tabcurrent stays 1, the Daysheet class goes on the intent. The caller
				// receives this intent, extras included, in onActivityResult.
				if(tabcurrent == 1){
					intent.setClass(getApplicationContext(), DaysheetActivity.class);
					System.out.println("----tabcurrent == 1--->");
				}else if(tabcurrent == 2){
					intent.setClass(getApplicationContext(), WeeksheetActivity.class);
				}else if(tabcurrent == 3){
					intent.setClass(getApplicationContext(), MonthsheetActivity.class);
				}
				//传递得到的数据和参数
				Bundle bundle = new Bundle();
				// getItemData reads partnerid, so this line must follow the assignment above.
				bundle.putString("searchresult", getItemData());
				bundle.putString("partnerid", partnerid);
				bundle.putString("partnername", partnerName);
		
				intent.putExtras(bundle);
						
				//setResult返回之前设置的activity
			    setResult(Activity.RESULT_OK, intent);
			    // Finishing right after setResult delivers the intent to the caller's
			    // onActivityResult.
			    finish();				
			}
		});
		
        newsearchlayout.setVisibility(View.VISIBLE);
        choose.setHint(R.string.hintusername);         
        newsearch.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{ 
				// Hides the soft keyboard first, so it does not cover the list that is about to
				// refresh.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				   imm.hideSoftInputFromWindow(v.getWindowToken(),0);   
			       
				// Reloads currentpage with clearing. After paging forward, this asks for the later
				// page, not page 1.
				getList(currentpage,true);
			}
        });
			getList(currentpage,true);
	}
	
	/**
	 * Builds the JSON by concatenation: employeeId from partnerid, reportDate from getTime(2) with
	 * "-01" appended, and an empty projectName. With tabcurrent 3, getTime gives "year-month", so
	 * the appended "-01" names that month's first day. With tabcurrent 1, the day is already there
	 * and "-01" follows it.
	 */
	public String getItemData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"employeeId\":"+"\""+partnerid+"\",");
		sb.append("\"reportDate\":"+"\""+getTime(2).toString().trim() + "-01"+"\",");
		sb.append("\"projectName\":"+"\""+""+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * @param at 为1时日取当月第一天，否则取当天
	 * @return 当前日期字符串，tabcurrent为3时只到月份
	 */
	public String getTime(int at) {
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = 0;
        if (at == 1) {
            d = 1;
        } else {
        	d = calendar.get(Calendar.DAY_OF_MONTH);
        }
        if (10 > m) {
            month = "0"+ (m+1);
        } else {
            month = String.valueOf(m);
        }
        
        if(10 > d) {
            day = "0" + d;
        } else {
            day = String.valueOf(d);
        }
        year = String.valueOf(y);
        
        // Month-only form, used when tabcurrent is 3.
        if(tabcurrent == 3){
        	return y + "-" + (m + 1);
        }
        
		return y + "-" + (m + 1) + "-" + d;
	}

	/**
	 * Wraps the trimmed text of choose as the single q field of a JSON object.
	 */
	public String getData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"q\":\""+choose.getText().toString().trim()+"\"");		
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * @param currentpages 要加载的页码
	 * @param isfrist 是否先清空已有数据
	 */
	public void getList(int currentpages, boolean isfrist) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		req = "";
		String data = "";
		data = getData();
		// The JSON body is passed through NetUtil.encode before it goes into the form field.
		req += "data=" + NetUtil.encode(data);
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(
							Config.ADDCARE_URL, req,
							GET_SHORTMESSAGE_LIST);
					// An empty response body is counted as a failure without any parsing.
					if (!"".equals(res)) {
						JSONObject jo = null;
						// If parsing fails, jo stays null and code stays "". The chain below then
						// ends in the failure branch, which is the only branch that does not use
						// jo.
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());

						}
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// A missing or non-numeric page field throws here. The outer catch
							// turns that into GET_SHORTMESSAGE_LIST_FAILED.
							totalpage =(Integer.parseInt(jo.getString("totalpage")));
							currentpage =(Integer.parseInt(jo.getString("currentpage")));
							// true replaces the list, as on first load and search. false appends
							// the next page.
							if(isfrist){
								partners.clear();
							}
							JSONArray ja = jo.getJSONArray("employeesList");
							JSONObject joo;
							for(int i = 0;i<ja.length();i++){
								joo=(JSONObject)ja.get(i);
								Partner partner = new Partner();
								partner.setId(joo.getString("employeeId"));
								partner.setName(joo.getString("employeeName"));
								partners.add(partner);
							}
							// The footer is hidden when fewer than 10 rows are loaded in total,
							// not when fewer than 10 arrived on this page.
							if(partners.size() < 10){
								mPullToRefreshView.isFootViewShow(false);
							}else{
								mPullToRefreshView.isFootViewShow(true);
							}
							mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
						} else if ("101".equals(code)) {
							// 前台传递参数为空，或者数据异常
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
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
				// Exactly one message is sent per request, whichever branch or catch set its what.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so its messages are
	 * handled there. It turns getList's result codes into UI actions.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取数据失败
			case GET_SHORTMESSAGE_LIST_FAILED:
				// Failure and success both redraw from partners. On failure that is whatever the
				// list held before.
				closeProgressDialog();
				reflushUI();
				break;
			// 获取数据成功
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				closeProgressDialog();
				reflushUI();
				break;
			case NETWORK_CONNECTION_FAILS:
				// 网络连接失败请重试
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// 参数错误
			case -3:

				// A 101 reply with no stored user name is treated as logged out and goes to login.
				// Otherwise the reply is shown as a parameter error.
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
				closeProgressDialog();
				break;
			// A 106 reply only redraws the list, with no message to the user.
			case -2:
				closeProgressDialog();
				reflushUI();
				break;
			// 会话过期
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(MyGroupChooseActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// 登录受限
			case 505:
				
				// Same exit to login as case -1, but with the login-limitation message.
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT)
						.show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			}
		}
	};

// 更新列表
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		listView.setVisibility(View.VISIBLE);
		if (partners.size() > 0) {
			partnerChooseAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setBackgroundResource(R.drawable.background);
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}
	
	/**
	 * Letter-list counterpart of reflushUI. The adapter is notified only when partners is
	 * non-empty.
	 */
	private synchronized void reflushUI1() {
		Log.e("reflushUI", "reflushUI");
		if (partners.size() > 0) {
			customerLinkAdapter.notifyDataSetChanged();
		} else {
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}
	// 屏幕变灰时候
	@Override
	public void onPause() {
		// Closing here keeps a request's dialog from staying up once the activity is no longer in
		// front. A reply that arrives later calls closeProgressDialog, which then does nothing.
		closeProgressDialog();
		super.onPause();
	}

	// 屏幕物理点击事件回调处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key after finishing, so the default handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 进度条
	 * @param title
	 * @param message
	 */
	protected void showProgressDialog(String title, String message) {

		// A new dialog is created on each call and overwrites pbDialog, so closeProgressDialog can
		// only close the most recent one.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// 可按返回键取消进度条
		pbDialog.setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	protected void closeProgressDialog() {

		// The null and isShowing checks make repeated calls do nothing once the dialog is gone.
		if (null != pbDialog && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
				if(currentpage < totalpage)
				{
					getList1(currentpage+1,false);
					mPullToRefreshView.onFooterRefreshComplete();
				}else{
					Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
					mPullToRefreshView.onFooterRefreshComplete();
				}
	}
	
	
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
				currentpage = 1;
				
				getList1(currentpage,true);
				mPullToRefreshView.onHeaderRefreshComplete();
	}
  
	
/**
 * 选择员工内容end
 * **/
	
	//---------------企业通讯录----------------------------------------------------------------------------------
	  
	 void initView1() {  
		  
		    pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_public_ptlv2);  
		    listView = pullToRefreshListView.getRefreshableView();   
		    listView.setCacheColorHint(0); 
		    dialog2 = (TextView) findViewById(R.id.dialog2);  
		  
		    sideBar2 = (SideBar) findViewById(R.id.sidrbar2);  
		    btnBack = (ImageButton) findViewById(R.id.ib_chose_add_back);  
		    etSearch = (EditText) findViewById(R.id.ibu_list_serach_et); 
		    choose = (EditText) findViewById(R.id.choose);
		    	  
		}

	    /**
	     * Sets up the letter-sorted list: adapter, row click returning the pick, pull-down and
	     * pull-up paging, side letter bar, back button and search field. It ends with the first
	     * getList1 request.
	     */
	    void initData1() {  
		    	  
	        partners = new ArrayList<Partner>();  
	      
		    myFriendUntil = new MyFriendUntil(this);  
		    characterParser = CharacterParser.getInstance();  
		      
		    pinyinComparator = new PinyinComparator();  
		      
	        // The adapter is given the same partners instance that myHandler1 later clears and
	        // refills, so notifyDataSetChanged is enough to redraw it.
	        customerLinkAdapter = new IBUPersonSearchAdapter_update(this,R.layout.layout_list_item4_update,partners,popupWindow);  
	        listView.setAdapter(customerLinkAdapter);  
		  
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					// Same result-building path as the single-choice list: partnerid and
					// partnerName go into the extras with getItemData's JSON.
					partnerid = partners.get(arg2).getId();
					partnerName = partners.get(arg2).getName();

					Intent intent = new Intent();
					if(tabcurrent == 1){
						intent.setClass(getApplicationContext(), DaysheetActivity.class);
						System.out.println("----tabcurrent == 1--->");
					}else if(tabcurrent == 2){
						intent.setClass(getApplicationContext(), WeeksheetActivity.class);
					}else if(tabcurrent == 3){
						intent.setClass(getApplicationContext(), MonthsheetActivity.class);
					}
					//传递得到的数据和参数
					Bundle bundle = new Bundle();
					bundle.putString("searchresult", getItemData());
					bundle.putString("partnerid", partnerid);
					bundle.putString("partnername", partnerName);
			
					intent.putExtras(bundle);
							
					//setResult返回之前设置的activity
				    setResult(Activity.RESULT_OK, intent);
				    finish();
				}
			});
		  
		    pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {  
		  
		        @Override  
		        public void onRefresh(boolean isDown) {  
		            // Pull-down clears searchContent before reloading page 1, so a search is
		            // dropped and the next request sends an empty q.
		            if(isDown){  
		                searchContent = "";  
		                currentpage = 1;  
		                getList1(currentpage, true);  
		            }else{  
		                // Example: with totalpage 3 and currentpage 1, a pull-up requests page 2
		                // with isfrist false, so partners_bk grows and the whole list is sorted
		                // again. At currentpage 3 it only shows the last-page toast.
		                if (currentpage >= totalpage) {  
		                    Toast.makeText(MyGroupChooseActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();  
		                    pullToRefreshListView.onRefreshComplete();  
		                } else {  
		                    currentpage ++;  
		                    getList1(currentpage, false);  
		                }  
		            }  
		        }  
		    });  
		          
		    // The side bar shows the touched letter in dialog2. Touches go to
		    // LetterListViewListener.
		    sideBar2.setTextView(dialog2);  
		    sideBar2.setOnTouchingLetterChangedListener(new LetterListViewListener());  
		  
		    btnBack.setOnClickListener(new View.OnClickListener() {  
		  
		        @Override  
		        public void onClick(View v) {  
		            MyGroupChooseActivity.this.finish();  
		        }  
		    });  
		  
		    // Tapping the search field opens the search screen with type 2. Its result comes back
		    // through onActivityResult under GET_IBUSEARCH_BACK_VALUE.
		    etSearch.setOnClickListener(new View.OnClickListener() {  
	  
		        @Override  
		        public void onClick(View v) {  
		            Intent intent = new Intent();  
		            intent.setClass(MyGroupChooseActivity.this, IBUSearchPublicActivity.class);  
		            Bundle bundle = new Bundle();  
		            bundle.putInt("type", 2);  
		            intent.putExtras(bundle);  
		            startActivityForResult(intent, GET_IBUSEARCH_BACK_VALUE);  
		        }  
		    });  
		  
			// currentpage is still its initial 1 here, so the first load asks for page 1 and
			// clears partners_bk.
			getList1(currentpage, true);
			 
		    }  

		// 点击字母时跳到对应分组的位置
		private class LetterListViewListener implements SideBar.OnTouchingLetterChangedListener  
	    {  
		    @Override  
		    public void onTouchingLetterChanged(String s)  
		    {  
		        // Only the letter's first character is used. A position of -1 means no row has
		        // that section, and the list then stays where it is.
		        int position = customerLinkAdapter.getPositionForSection(s.charAt(0));  
		        if (position != -1)  
		        {  
		        	MyGroupChooseActivity.this.listView.setSelection(position);  
		        }  
		    }  
	    }  
		  
		/** 
		 * 为数据填充排序用的首字母 
		 *  
		 * @param dataList 
		 */  
		private void filledSortData(ArrayList<Partner> dataList)  
		{  
		    for (Partner item : dataList)  
		    {  
		        String pinyin = characterParser.getSelling(item.getName());  
		        String sortString;  
		        if (pinyin.length() > 0)
		        {  
		            sortString = pinyin.substring(0, 1).toUpperCase();  
		        }  
		        else  
		        {  
		            sortString = "";  
		        }  
		  
		        // 正则表达式，判断首字母是否是英文字母  
		        if (sortString.matches("[A-Z]"))  
		        {  
		            item.setSortLetters(sortString.toUpperCase());  
		        }
		        else  
		        {  
		            item.setSortLetters("#");  
		        }  
		  
		    }  
		    
		}  
		  
		/**
		 * Orders items by sort letter. "@" goes first and "#" goes last, and any other letters
		 * compare as strings, so "B" comes before "Z". Equal letters return 0, so Collections.sort
		 * keeps their incoming order.
		 */
		public class PinyinComparator implements Comparator<Partner>  
		{  
		  
		    @Override  
		    public int compare(Partner o1, Partner o2)  
		    {  
		  
		        if (o1.getSortLetters().equals(o2.getSortLetters()))
		        {
		            return 0;
		        }
		        // The equality check above must come first. Without it, two "#" items would return
		        // -1 both ways, which breaks the comparator contract.
		        if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#"))  
		        {  
		            return -1;  
		        }
		        else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@"))  
		        {  
		            return 1;  
		        }  
		        else  
		        {  
		            return o1.getSortLetters().compareTo(o2.getSortLetters());  
		        }  
		    }  
		}  		  
		  
		@Override   
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	    {  
			super.onActivityResult(requestCode, resultCode, data);  
		    if(resultCode == RESULT_OK)  
		    {  
		        switch(requestCode)  
		        {
		        	case GET_IBUSEARCH_BACK_VALUE:  
		        	{     
		        		// Stores the keyword for getData1. currentpage and totalpage are both set
		        		// to 1, so until the reply arrives a pull-up reports the last page.
		        		searchContent = data.getExtras().getString("searchContent");  
		        		currentpage = 1;
		    			totalpage = 1;
		    					    			
		    			showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		        		getList1(currentpage, true);  
		        		break;
		        	}
		        }
		  
		    }
		}  
		
		/**
		 * Wraps searchContent as q. An empty searchContent, as after pull-down, sends q as an
		 * empty string.
		 */
		public String getData1() {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"q\":" + "\"" + searchContent + "\"");
			sb.append("}");
			return sb.toString();
		}
		
		/**
		 * Same shape as getData1, but q is always a single space, whatever searchContent holds.
		 */
		public String getData2() {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"q\":" + "\"" + " " + "\"");
			sb.append("}");
			return sb.toString();
		}
		
		/**
		 * @param currentpages 要加载的页码
		 * @param isfrist 是否先清空已有数据
		 */
		public void getList2(int currentpages, boolean isfrist) 
		{
			req = "";
			String data = "";
			data = getData1();
			req += "data=" + NetUtil.encode(data);
			req += "&username=" + Config.USERNAME;
			req += "&currentpage=" + currentpages;
			new Thread(new Runnable() {
				@Override
				public void run() 
				{
					String res = "";
					String code = "";
					Message message = new Message();
					try {
						res = NetUtil.HttpPost(
								Config.GET_WORKREPORT_EMPLOYEE_URL, req,
								GET_SHORTMESSAGE_LIST);
						if (!"".equals(res))
						{
							JSONObject jo = null;
							try {
								jo = JsonUtils.getObject(res);
								code = jo.getString("code");
							} catch (JSONException e) {
								System.out.println("" + e.getMessage());

							}
							if ("100".equals(code))
							{
								message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
								// As in getList1, the server's page values replace the local ones
								// on success.
								totalpage =(Integer.parseInt(jo.getString("totalpage")));
								currentpage =(Integer.parseInt(jo.getString("currentpage")));
								if(isfrist)
								{
									// isfrist clears only partners_bk. partners is replaced later
									// on the main thread when myHandler1 handles success.
									partners_bk.clear();
								}
								JSONArray ja = jo.getJSONArray("employeesList");
								JSONObject joo;
								for(int i = 0;i<ja.length();i++){
									joo=(JSONObject)ja.get(i);
									Partner partner = new Partner();
									String id = joo.getString("employeeId");
									partner.setId(id);
									partner.setName(joo.getString("employeeName"));
									partner.setDept(joo.getString("employeeDepartName"));
									partner.setHeaderImg(joo.getString("employeeImgUrl"));
									partner.setPhone(joo.getString("employeeTelephoneNo"));
		
									// These two fields are set only on this path. getList1 leaves
									// them unset on the Partner objects it builds.
									partner.setMonthCare(joo.getString("monthCare"));
									partner.setWeeklyCare(joo.getString("weeklyCare"));
									partners_bk.add(partner);
								}
							}
							else if ("101".equals(code))
							{
								// 前台传递参数为空，或者数据异常
								message.what = -3;
							} else if ("106".equals(code))
							{
								message.what = -2;
							} else if ("202".equals(code))
							{
								message.what = -1;
							} else
							{
								message.what = GET_SHORTMESSAGE_LIST_FAILED;
							}
						} else 
						{
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} catch (SocketTimeoutException e)
					{
						System.out.println("" + e.getMessage());
						message.what = HTTP_TIMEOUT;
					} catch (ConnectException e)
					{					
						message.what = NETWORK_CONNECTION_FAILS;
					} catch (Exception e)
					{
						System.out.println("" + e.getMessage());
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
					// Sharing myHandler1 means a getList2 reply is sorted and shown exactly like a
					// getList1 reply.
					myHandler1.sendMessage(message);
				}
			}).start();
		}
			
		/**
		 * Handles replies from getList1 and getList2. Every branch ends the pull-to-refresh
		 * spinner so the list can be pulled again.
		 */
		public Handler myHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
				// 获取数据失败
				case GET_SHORTMESSAGE_LIST_FAILED:
					closeProgressDialog();
					pullToRefreshListView.onRefreshComplete();
					break;
				// 获取数据成功
				case GET_SHORTMESSAGE_LIST_SUCCESS:
					// Sorting runs on the accumulated partners_bk, so appended pages merge into
					// one letter order rather than staying in page order.
					filledSortData(partners_bk);
		          
				    // 根据a-z进行排序源数据  
				    Collections.sort(partners_bk, pinyinComparator);  
				    // partners is only changed here, on the main thread, so the adapter never sees
				    // rows that the worker thread is still adding to partners_bk.
				    partners.clear();
				    partners.addAll(partners_bk); 
				    
				    pullToRefreshListView.onRefreshComplete();
				    closeProgressDialog(); 
					reflushUI1();
					break;
				case NETWORK_CONNECTION_FAILS:
					// 网络连接失败请重试
					closeProgressDialog();
					pullToRefreshListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(),
							R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					pullToRefreshListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(),
							R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				// 参数错误
				case -3:
					// The dialog and spinner are closed before the login check, so both are gone
					// whichever way this case goes.
					closeProgressDialog();
					pullToRefreshListView.onRefreshComplete();

					if (Config.USERNAME == null
							|| Config.USERNAME.trim().equals("")) {
						closeProgressDialog();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(getApplication(),
								R.string.get_list_pramater_error,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case -2:
					closeProgressDialog();
					pullToRefreshListView.onRefreshComplete();
					break;
				// 会话过期
				case -1:
					closeProgressDialog();
					pullToRefreshListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(),R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(MyGroupChooseActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				// 登录受限
				case 505:
					
					closeProgressDialog();
					pullToRefreshListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(),
							R.string.login_limitation, Toast.LENGTH_SHORT)
							.show();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent2);
					finish();
					break;
				}
			}
		};
	
	/**
	 * Inflates the confirmation popup. No only dismisses it. Yes sends the stored creatorId and
	 * cFlag, then dismisses and redraws.
	 */
	private void getPopupWindow(){
		popup_view = getLayoutInflater().inflate(R.layout.popupwindow_update, null);
		popupWindow = new PopupWindow(popup_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		textView_popup_no = (TextView) popup_view.findViewById(R.id.textView_popup_no);
		textView_popup_yes = (TextView) popup_view.findViewById(R.id.textView_popup_yes);
		
		
		textView_popup_no.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
			
		});
		
		textView_popup_yes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Uses the values sendData last stored. If sendData has not run, both are null and
				// their text "null" goes into the request.
				sendIdData(creatorId, cFlag);
				popupWindow.dismiss();
				customerLinkAdapter.notifyDataSetChanged();
			}
			
		});
		
	}
	
	/**
	 * Builds the JSON body with creatorId and attendFlag as string fields.
	 */
	private String getCareData(String creatorId,String attendFlag){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"creatorId\":" + "\"" + creatorId + "\",");
		sb.append("\"attendFlag\":" + "\"" +attendFlag + "\"");
		sb.append("}");
		return sb.toString();
	}
	
	
	
	/**
	 * Posts the creator id and flag to ADDCARE_URL on a worker thread, with username first and
	 * data second. The reply's code is mapped the same way as for the list requests and sent to
	 * myHandler2.
	 */
	private void sendIdData(String Id,String Flag){
		req = "";
		req += "username=" + Config.USERNAME;
		req += "&data=" + getCareData(Id,Flag);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(
							Config.ADDCARE_URL, req,
							GET_SHORTMESSAGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());

						}
						// A success reply carries no list data, so only the code is checked.
						if ("100".equals(code)) {
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							
						} else if ("101".equals(code)) {
							// 前台传递参数为空，或者数据异常
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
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
				myHandler2.sendMessage(message);
			}
		}).start();		
	}
	
	/**
	 * Handles sendIdData replies. On success it reloads the list. All other codes are handled as
	 * in myHandler1.
	 */
	public Handler myHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
				
				// The reload clears partners_bk and asks again for currentpage. Its reply reaches
				// myHandler1, which sorts and redraws the list.
				getList2(currentpage, true);
				
				// The toast appears at once, before the reload's reply has arrived.
				Toast.makeText(MyGroupChooseActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
				break;

			// 获取数据失败
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				break;
			case NETWORK_CONNECTION_FAILS:
					// 网络连接失败请重试
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(),
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// 参数错误
			case -3:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();

				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -2:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				break;
			// 会话过期
			case -1:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(),R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(MyGroupChooseActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// 登录受限
			case 505:
						
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();
						
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT)
						.show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			}
		}
	};
	
	/** 
	 * 加载考勤员工列表
	 * @param currentpages 要加载的页码
	 * @param isfrist 是否先清空已有数据
	 */
	public void getList1(int currentpages, boolean isfrist) 
	{
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		req = "";
		String data = "";
		data = getData1();
		req += "data=" + NetUtil.encode(data);
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					// If this throws, no rows are added, partners_bk keeps its previous contents
					// and the handler gets a timeout, connection or failure code.
					res = NetUtil.HttpPost(
							Config.GET_ATTENDENCE_EMPLOYEE_URL, req,
							GET_SHORTMESSAGE_LIST);
					if (!"".equals(res))
					{
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());

						}
						if ("100".equals(code))
						{
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							totalpage =(Integer.parseInt(jo.getString("totalpage")));
							currentpage =(Integer.parseInt(jo.getString("currentpage")));
							if(isfrist)
							{
								partners_bk.clear();
							}
							JSONArray ja = jo.getJSONArray("employeesList");
							JSONObject joo;
							for(int i = 0;i<ja.length();i++){
								joo=(JSONObject)ja.get(i);
								Partner partner = new Partner();
								String id = joo.getString("employeeId");
								partner.setId(id);
								partner.setName(joo.getString("employeeName"));
								partner.setDept(joo.getString("employeeDepartName"));
								partner.setHeaderImg(joo.getString("employeeImgUrl"));
								partner.setPhone(joo.getString("employeeTelephoneNo"));
								
								// Rows are added to partners_bk in server order. The sort letter
								// and the final order are applied later on the main thread.
								partners_bk.add(partner);
							}
						}
						else if ("101".equals(code))
						{
							// 前台传递参数为空，或者数据异常
							message.what = -3;
						} else if ("106".equals(code))
						{
							message.what = -2;
						} else if ("202".equals(code))
						{
							message.what = -1;
						} else
						{
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					} else 
					{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e)
				{
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e)
				{					
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e)
				{
					System.out.println("" + e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// Exactly one message is sent per call. myHandler1 always ends the refresh spinner
				// and closes the dialog, whatever the outcome.
				myHandler1.sendMessage(message);
			}
		}).start();
	}

}
