/*
 * Lets the user pick one employee from a paged list held on the server, and returns that
 * employee's id and name to the caller as the activity result. onCreate builds the screen only
 * when Config.USERNAME is set. It wires up the pull-to-refresh list, the letter side bar and the
 * search field, then asks for page one. getList posts the query on a background thread, parses the
 * JSON into the shared partners_bk buffer and reports the outcome to myHandler as a message code.
 * On the main thread the handler sorts the buffer by pinyin initial, copies it into the adapter's
 * partners list and refreshes the view. Paging state lives in currentpage and totalpage, which
 * both the refresh callbacks and the worker thread update.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.customer.adapter.IBUPersonSearchAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.WorkReportSearchActivity;
import com.garratia.ibu.adapter.PartnerChooseAdapter;
import com.garratia.ibu.common.data.Config;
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
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 选择员工页面
 */
public class IBUMyGroupChooseActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * GET_SHORTMESSAGE_LIST is passed as the third argument of NetUtil.HttpPost. The other four
     * constants are Message.what values that the getList worker sends to myHandler, alongside the
     * literal codes -1, -2 and -3.
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103; //网络连接失败
    public static final int HTTP_TIMEOUT = 100104; //请求超时
    private ImageView goBack = null;
    private TextView topTextView = null;
    private ListView listView = null;
    /**
     * The list the adapter displays. Only myHandler rewrites it, on the main thread, while the
     * worker thread fills partners_bk instead.
     */
    private ArrayList<Partner> partners = null;
    private PartnerChooseAdapter partnerChooseAdapter = null;
    /**
     * Rebuilt on each getList call and read later by the worker thread that posts it.
     */
    private String req = "";
    private GarratiaProgressDialog pbDialog;
    private PullToRefreshView mPullToRefreshView;

	private RelativeLayout newsearchlayout;
	private ImageView newsearch;
	private EditText choose;
	/**
	 * Set from the server's "totalpage" field and compared with currentpage to decide whether a
	 * further page may be requested.
	 */
	private int totalpage;//总页数
	
	/**
	 * Chooses the target class of the result intent; initData reads it from the "flag" intent
	 * extra.
	 */
	private String flag = "";
	
	/**
	 * One-based page number. It is reset to 1 on refresh or search and overwritten with the
	 * server's "currentpage" after each successful response.
	 */
	private int currentpage = 1;
	
	/**
	 * Holds every page loaded so far. A refresh clears it and a load-more appends to it; the
	 * handler copies it into partners after sorting.
	 */
	private ArrayList<Partner> partners_bk = new ArrayList<Partner>();
	
	/**
	 * Sent as the "q" value in the request JSON. It is set from the search screen's result and
	 * cleared on pull-down.
	 */
	private String searchContent="";
	   private PullToRefreshListView pullToRefreshListView;
	    private ImageButton btnBack;//返回btn
	    private EditText etSearch;//搜索框
	    private MyFriendUntil myFriendUntil;
	    private IBUPersonSearchAdapter customerLinkAdapter;
	    
	    /** 拼音排序**/
	    private CharacterParser characterParser;
	    private PinyinComparator pinyinComparator;
	    /**
	     * Identifies the search screen's result in onActivityResult.
	     */
	    private static final int REQUESTCODE1 = 201;
	    /**
	     * 右侧字母导航条
	     */
	    private SideBar sideBar2;
	    private TextView dialog2;
	    /**
	     * Binds the views of the ibu_list_public layout; this must run before initData1, which
	     * uses listView, sideBar2, btnBack and etSearch.
	     */
	    void initView1(){
	        pullToRefreshListView=(PullToRefreshListView)this.findViewById(R.id.ibu_public_ptlv2);
	        listView = pullToRefreshListView.getRefreshableView();
	        listView.setCacheColorHint(0);//修改刷新拖动时，颜色为黑色
	        dialog2 = (TextView) this.findViewById(R.id.dialog2);
	        sideBar2 = (SideBar)this.findViewById(R.id.sidrbar2);
	        btnBack=(ImageButton)this.findViewById(R.id.ib_chose_add_back);
	        etSearch=(EditText)this.findViewById(R.id.ibu_list_serach_et);
	    }
	    /**
	     * 初始化数据
	     */
	    void initData1(){
	                // The adapter receives this same list instance, so the handler updates it in
	                // place with clear and addAll rather than replacing it.
	                partners = new ArrayList<Partner>();
	                myFriendUntil = new MyFriendUntil(this);
	                //排序
	                characterParser = CharacterParser.getInstance();
	                pinyinComparator = new PinyinComparator();
	                //添加监听
	        customerLinkAdapter = new IBUPersonSearchAdapter(this, R.layout.layout_list_item4, partners);
	        listView.setAdapter(customerLinkAdapter );

	        // Pulling down clears the search and reloads page 1, replacing the list. Pulling up
	        // loads the next page unless the last one is reached. Example: currentpage 2 with
	        // totalpage 3 requests page 3 and appends it; with currentpage 3 a toast shows and the
	        // refresh simply ends.
	        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
	            @Override
	            public void onRefresh(boolean down) {
	            	if (down) {
	    				searchContent="";
	                    currentpage=1;
	                    getList(currentpage, true);
	    			} else {
	    				if (currentpage >= totalpage) {
	    	                Toast.makeText(IBUMyGroupChooseActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
	    	                pullToRefreshListView.onRefreshComplete();
	    	            } else {
	    	            	// currentpage is advanced before the request, and the worker then
	    	            	// overwrites it with the page number the server reports.
	    	            	currentpage=currentpage+1;
	    	            	getList(currentpage, false);
	    	            }
	    			}
	            }
	        });
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	                Intent intent = new Intent();
	    			Bundle bundle = new Bundle();
	    			if(!"".equals(flag)){
	    				//工作报告查询
	    				if("workreportsearch".equals(flag)){
	    					intent.setClass(IBUMyGroupChooseActivity.this, WorkReportSearchActivity.class);
	    				}
	    				//考勤单查询
	    				else if("attendancesearch".equals(flag)){
	    					intent.setClass(IBUMyGroupChooseActivity.this, IBUMainActivity.class);
	    				}
	    			}
	    			// The result carries partnerid and partnername. When flag matches neither
	    			// value the intent has no component and serves only as result data for the
	    			// caller.
	    			bundle.putString("partnerid", partners.get(i).getId());
	    			bundle.putString("partnername", partners.get(i).getName());
	                intent.putExtras(bundle);
	    			setResult(RESULT_OK, intent);
	    			finish();
	            }
	        });
	        sideBar2.setTextView(dialog2);
	        sideBar2.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	            @Override
	            public void onTouchingLetterChanged(String s) {
	                // Looks up the first list position for the touched letter; -1 means no item
	                // has that letter, so the list stays where it is.
	                int position =customerLinkAdapter.getPositionForSection(s.charAt(0));
	                if (position != -1) {
	                    listView.setSelection(position);
	                }
	            }
	        });
	        //btn事件
	        btnBack.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                finish();
	            }
	        });
	        //点击跳转到搜索页面
	        etSearch.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                Intent intent = new Intent();
	                // Opens the search screen with type 2; its OK result returns "searchContent",
	                // which onActivityResult uses to reload.
	                intent.setClass(IBUMyGroupChooseActivity.this, IBUSearchPublicActivity.class);
	                Bundle bundle = new Bundle();
	                bundle.putInt("type",2);
	                intent.putExtras(bundle);
	                startActivityForResult(intent, REQUESTCODE1);
	            }
	        });
	        // Initial load of page 1 as a refresh, so the buffer starts empty.
	        getList(currentpage, true);
	    }

	    /**
	     * Orders partners by sort letter, with "@" first, "#" last and the rest alphabetical.
	     * Example: "B" against "#" returns -1 because o2 is "#", so B sorts before #.
	     */
	    public class PinyinComparator implements Comparator<Partner> {
	        @Override
	        public int compare(Partner o1, Partner o2) {
	            if (o1.getSortLetters().equals(o2.getSortLetters())) {
	                return 0;
	            }
	            // These checks come before compareTo because '#' (35) and '@' (64) both sort below
	            // 'A' in plain string order, which would put "#" at the top.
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
	    /**
	     * 为数据填充排序字母
	     * @param dataList
	     */
	    private void filledSortData(ArrayList<Partner> dataList){
	        // Each item's letter is the first character of the pinyin of its name, upper-cased.
	        // For example, pinyin "zhang" gives "Z". An empty pinyin, or one that starts with
	        // anything other than a letter, gives "#".
	        for (Partner item:dataList) {
	            //汉字转换成拼音
	            String pinyin = characterParser.getSelling( item.getName());
	            String sortString = "";
	            // Guards substring against an empty pinyin; sortString then stays empty, fails the
	            // [A-Z] match and becomes "#".
	            if(pinyin.length()>0){
	                sortString=pinyin.substring(0, 1).toUpperCase();
	            }
	            // 正则表达式，判断首字母是否是英文字母
	            if(sortString.matches("[A-Z]")){
	                item.setSortLetters(sortString.toUpperCase());
	            }else{
	                item.setSortLetters("#");
	            }
	        }
	    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       // With no user name set, no content view is set and no request is made.
       if(Config.USERNAME != null){
            //隐藏标题栏
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置布局文件
            setContentView(R.layout.ibu_list_public);
            initView1();
            initData1();
        }
	}
    /**
     * Looks up the title bar, list and search box views that initData uses, by id in the current
     * layout.
     */
    public void initView() {
    	goBack = (ImageView) findViewById(R.id.leftImage);
    	topTextView = (TextView) findViewById(R.id.toptext);
    	listView = (ListView) findViewById(R.id.listView);
    	newsearchlayout=(RelativeLayout)findViewById(R.id.newsearchlayout);
    	newsearch=(ImageView)findViewById(R.id.newsearch);
    	choose=(EditText)findViewById(R.id.choose);
	}
	/**
	 * Sets the title and back button, registers this activity for header and footer refresh, reads
	 * the flag extra and attaches a single-choice adapter. It then loads page 1.
	 */
	private void initData() {
        topTextView.setText("选择员工");
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            finish();
            }
        });
        //下拉刷新的View,注意不是PullToRefreshListView
        mPullToRefreshView=(PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        Bundle bundle=getIntent().getExtras();
        if(bundle != null){
        	flag = bundle.getString("flag");
        }
        partners = new ArrayList<Partner>();
        partnerChooseAdapter = new PartnerChooseAdapter(this, R.layout.layout_list_singlechoose_item, partners);
        listView.setAdapter(partnerChooseAdapter);
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent();
    			Bundle bundle = new Bundle();
    			if(!"".equals(flag)){
    				//工作报告查询
    				if("workreportsearch".equals(flag)){
    					intent.setClass(IBUMyGroupChooseActivity.this, WorkReportSearchActivity.class);
    				}
    				//考勤单查询
    				else if("attendancesearch".equals(flag)){
    					intent.setClass(IBUMyGroupChooseActivity.this, IBUMainActivity.class);
    				}
    				//调度查询中个人信息返回
    				else if("schsearch".equals(flag)){
    					intent.setClass(IBUMyGroupChooseActivity.this, IBUMainActivity.class);
    					bundle.putString("searchresult", "");
    				}
    			}
    			bundle.putString("partnerid", partners.get(position).getId());
    			bundle.putString("partnername", partners.get(position).getName());
                intent.putExtras(bundle);
    			setResult(RESULT_OK, intent);
    			finish();
			}
		});
        newsearchlayout.setVisibility(View.VISIBLE);
        choose.setHint(R.string.hintusername);
        newsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the soft keyboard using the clicked view's window token before reloading
				// from page 1.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				currentpage=1;
				getList(currentpage,true);	
			}
		});
        getList(currentpage,true);	
	}
	/*
	 * 获得参数
	 */
	public String getData(){
		// Builds the request JSON by string concatenation. Example: searchContent "li" yields
		// {"q":"li"}; an empty search yields {"q":""}.
		StringBuffer buf=new StringBuffer();
		buf.append("{");
		buf.append("\"q\":"+"\""+searchContent+"\"");
		buf.append("}");
		return buf.toString();
	}
	/**
	 * 获得列表信息
	 */
	public void getList(final int currentpages,final boolean refresh) {
		// The dialog is shown on the main thread before the worker starts; the handler closes it
		// whatever the outcome.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		// Reset so that parameters from an earlier call do not accumulate.
		req = "";
		// The body is form-encoded, for example data=<{"q":""} URL-encoded>&username=...&currentpage=1.
		req += "data=" + NetUtil.encode(getData());
		req += "&username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		new Thread(new Runnable() {
			//网络请求
			@Override
			public void run() {
				// code stays "" if the response cannot be parsed, which falls through to the final
				// else branch and reports GET_SHORTMESSAGE_LIST_FAILED.
				String code = "";
				Message message = new Message();
				try {
					//请求服务器
					String res = NetUtil.HttpPost(Config.GET_ATTENDENCE_EMPLOYEE_URL, req,GET_SHORTMESSAGE_LIST);
					// An empty response string is treated as a failure without attempting to parse
					// it.
					if(!"".equals(res)){
						JSONObject jo = null;
						JSONObject joo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" +e.getMessage());
						}
						if ("100".equals(code)){//100代表成功
							message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
							// These fields are written here on the worker thread and read by the
							// refresh callbacks on the main thread. A non-numeric value throws
							// NumberFormatException, which the general catch turns into
							// GET_SHORTMESSAGE_LIST_FAILED.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							// A refresh replaces the buffer, while a load-more appends to it.
							// Example: page 1 with 10 items, then page 2 with 10 items, leaves 20
							// items, which the handler re-sorts together.
							if (refresh) {
								partners_bk.clear();
							}
							JSONArray ja = jo.getJSONArray("employeesList");
				            // Each array element becomes a Partner. A missing key throws
				            // JSONException, which the outer general catch reports as a failure.
				            for (int i = 0; i < ja.length(); i++) {
				                joo = (JSONObject) ja.get(i);
				                Partner partner = new Partner();
				                String id = joo.getString("employeeId");
				                partner.setId(id);
				                partner.setName(joo.getString("employeeName"));
				                partner.setDept(joo.getString("employeeDepartName"));
				                partner.setHeaderImg(joo.getString("employeeImgUrl"));
				                partner.setPhone(joo.getString("employeeTelephoneNo"));
				                partners_bk.add(partner);
				            }
						}else if("101".equals(code)){
							message.what = -3;
						}else if("106".equals(code)){
							message.what = -2;
						}else if("202".equals(code)){
							//已被踢下线
							message.what = -1;
						}else{
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
						
					}else{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				}catch(SocketTimeoutException e){
					System.out.println("" +e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e) {
					System.out.println("" +e.getMessage());
					message.what = GET_SHORTMESSAGE_LIST_FAILED;
				}
				// The message carries only the what code. The parsed rows travel through the
				// shared partners_bk field.
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	public Handler myHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_SHORTMESSAGE_LIST_SUCCESS:
                // The whole buffer is sorted, so appended pages merge into alphabetical order
                // rather than keeping the server's order.
                filledSortData(partners_bk);
                Collections.sort(partners_bk, pinyinComparator);
                // Cleared and refilled rather than reassigned, because the adapter holds this
                // instance.
                partners.clear();
                partners.addAll(partners_bk);
				pullToRefreshListView.onRefreshComplete();//刷新结束
				closeProgressDialog();
				reflushUI();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();//刷新结束
				break;
			case NETWORK_CONNECTION_FAILS://无网络连接
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();//刷新结束
				Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT://请求超时
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();//刷新结束
				Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			// Code 202: after a session toast, opens the login screen and closes this one.
			case -1:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();//刷新结束
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(IBUMyGroupChooseActivity.this, LoginActivity.class);
				startActivity(intent);
				IBUMyGroupChooseActivity.this.finish();
				break;
			case -2:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();//刷新结束
				break;
			// Code 101: if a user name is present, only a parameter-error toast is shown;
			// otherwise the login screen opens.
			case -3:
               closeProgressDialog();
               pullToRefreshListView.onRefreshComplete();//刷新结束
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {
					closeProgressDialog();
					Intent it = new Intent();
					it.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(it);
					finish();
				}
				break;
			// Shows a login-limitation toast, then opens the login screen and finishes.
			case 505:
				closeProgressDialog();
				pullToRefreshListView.onRefreshComplete();//刷新结束
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(it);
				finish();
				break;
			default:
				break;
			}
		};
	}; 
	/**
	 * Notifies the adapter when there is data; an empty result instead sets the "nodata"
	 * background on the list.
	 */
	private synchronized void reflushUI() {
		Log.e("reflushUI", "reflushUI");
		if (partners.size() > 0) {
			customerLinkAdapter.notifyDataSetChanged();
		}else{
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}

	@Override
	public void onPause() {
		// Closes the dialog so it does not stay attached once the activity is no longer in front.
		closeProgressDialog();
		super.onPause();
	}

	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            // Back finishes without calling setResult, so the caller receives the Activity default
            // of RESULT_CANCELED.
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

	/**
	 * Each call creates a new dialog and stores it in pbDialog for closeProgressDialog. The dialog
	 * can be cancelled with the back key but not by touching outside it.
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
	 * 隐藏进度条
	 */
	protected void closeProgressDialog() {
		// The null and isShowing checks let both the handler and onPause call this without failing
		// when no dialog is open.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to page 1. The header completion is signalled as soon as the request starts, not
		// when its response arrives.
		currentpage=1;
		getList(currentpage,true);
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests currentpage+1 without changing currentpage; the worker sets it from the
		// response. Example: currentpage 1 and totalpage 4 requests page 2.
		if(currentpage<totalpage){
			getList(currentpage+1,false);
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled, so a cancelled search leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE1:
                    // totalpage is set to 1 until the new response arrives, so a pull-up in the
                    // meantime reports the last page instead of loading more.
                    searchContent = data.getExtras().getString("searchContent");
                    currentpage = 1;
                    totalpage=1;
                    showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
                    getList(currentpage, true);
                    break;
                default:
                    break;
            }
        }
    }



}
