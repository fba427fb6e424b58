/*
 * Lets the user pick a colleague from the company contact list and returns the choice to the
 * caller as an activity result. initData copies Config.public_workmates into two lists: shareds,
 * which is shown through PublicContactAdapter, and shareds_bk, the unfiltered set that searches
 * filter from. A search opens IBUSearchPublicActivity to get a keyword, and onActivityResult then
 * rebuilds shareds in place from shareds_bk. A separate paged fetch, getList, posts on a worker
 * thread and reports back through myHandler. myHandler closes the progress dialog, then updates
 * the partners list view or sends the user to the login screen.
 */
package com.garratia.ibu.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.schedule.adapter.PublicContactAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.PartnerChooseAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerChooseActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
    /**
     * 获取伙伴列表的请求标识。
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
    /**
     * These result constants travel as Message.what values to myHandler alongside -1, -2, -3 and
     * 505, so a new code must not reuse any of those values.
     */
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    /**
     * 获取私有数据失败。
     */
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
    /**
     * 网络连接失败，提示用户检查网络。
     */
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    /**
     * 服务器连接超时。
     */
    public static final int HTTP_TIMEOUT = 100104;

    private ImageView goBack = null;
    private TextView topTextView = null;
    private ListView listView = null;
    /**
     * Starts empty in initData; only getList adds to it, on its worker thread, appending page
     * after page unless a refresh clears it first. reflushUI reads it.
     */
    private ArrayList<Partner> partners = null;
    private PartnerChooseAdapter partnerChooseAdapter = null;
    /**
     * Overwritten from the totalpage and currentpage fields of each successful response;
     * onHeaderRefresh resets currentpage to 1.
     */
    int totalpage;
    int currentpage=1;
    /**
     * Request body for getList, rebuilt on the UI thread before the worker thread that posts it
     * starts.
     */
    private String req = "";
    private EditText choose;

    private GarratiaProgressDialog pbDialog;
    private ImageView newsearch;
    /**
     * The caller's purpose, taken from the "flag" extra. It stays empty when there are no extras,
     * and list taps do nothing while it is null or empty.
     */
    private String flag = "";
    private RelativeLayout newsearchlayout;
    /* ----------- 公司通讯录 ------------ */
    /** 搜索框 */
    private LinearLayout llSearch;
    /** 搜索按钮 */
    private Button btnSearch;
    /** 上拉下拉控件 */
    private PullToRefreshView mPullToRefreshView;
    /**
     * The displayed list. The adapter was built on this object, so a search clears and refills it
     * in place rather than replacing it. shareds_bk keeps every workmate and holds the same Shared
     * instances, so sort letters set through either list apply to both.
     */
    private ArrayList<Shared> shareds = new ArrayList<Shared>();
    private ArrayList<Shared> shareds_bk = new ArrayList<Shared>();
    
    /** 公司通讯录适配器 */
    private PublicContactAdapter publicContactAdapter;
    /** 用来对汉字进行拼音转换 */
    private CharacterParser characterParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user name, nothing is inflated or wired up.
        if (Config.USERNAME != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_list);
            initView();
            initData();
        }
    }

    public void initView() {
        goBack = (ImageView) findViewById(R.id.leftImage);
        topTextView = (TextView) findViewById(R.id.toptext);
        listView = (ListView) findViewById(R.id.listView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
        newsearch = (ImageView) findViewById(R.id.newsearch);
        choose = (EditText) findViewById(R.id.choose);
        llSearch = (LinearLayout) findViewById(R.id.ll_public_search);
        // 获取搜索按钮
        btnSearch = (Button) findViewById(R.id.btn_top_public_search);
        
        // Hides the in-page search row and shows the search bar whose button opens the separate
        // search screen.
        newsearchlayout.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
    }

    private void initData() {
        topTextView.setText("选择用户");
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartnerChooseActivity.this.finish();
            }
        });
        partners = new ArrayList<Partner>();
    	characterParser = CharacterParser.getInstance();
        
        // Department fields start empty and no entry starts checked; each new Shared object goes
        // into both lists.
        for (Partner p : Config.public_workmates) {
        	Shared shared = new Shared();
        	shared.setEmployeeId(p.getIDS());
        	shared.setEmployeeName(p.getName());
        	shared.setEmployeePhone(p.getPhone());
        	shared.setDepartmentId("");
        	shared.setDepartmentCode("");
        	shared.setDepartmentName("");
        	shared.setHeaderImg(p.getHeaderImg());
        	shared.setIsCheck(false);

        	shareds.add(shared);
        	shareds_bk.add(shared);
		}
        
        // Sort letters are assigned first, then the list is sorted by Shared's natural ordering
        // before the adapter is built on it.
        filledSortData(shareds);
        Collections.sort(shareds);
        publicContactAdapter = new PublicContactAdapter(this, shareds);
        
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(publicContactAdapter);
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // The position indexes the current, possibly filtered and re-sorted, shareds list,
                // so the returned id and name belong to the row shown. A non-empty flag other than
                // the two known ones still returns RESULT_OK, with an intent that names no target
                // class.
                if(flag!=null && !("").equals(flag)){
                    Intent intent = new Intent();
                    if("AddChangeRequest".equals(flag)){
                        intent.setClass(PartnerChooseActivity.this, AddProjectChangeRequestActivity.class);
                    }else if("amountComparison".equals(flag)){
                        intent.setClass(PartnerChooseActivity.this,EmployeesFactAndPlanAmountComparisonActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("partnerid", shareds.get(arg2).getEmployeeId());
                    bundle.putString("partnername", shareds.get(arg2).getEmployeeName());
                    intent.putExtras(bundle);
                    PartnerChooseActivity.this.setResult(RESULT_OK, intent);
                    PartnerChooseActivity.this.finish();
                }
            }
        });
        // Read after the click listener is installed; the listener checks flag only when a row is
        // tapped, so it still sees this value. A bundle without "flag" makes flag null.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            flag = bundle.getString("flag");
            if("AddChangeRequest".equals(flag)){
                choose.setHint(R.string.hintusername);
                newsearch.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                    /** 强制隐藏软键盘 */
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                 }

                                             }
                );
            }
        }
        
        mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		// 搜索事件
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();
				intent.setClass(PartnerChooseActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				// Request code 500 is the one onActivityResult matches to apply the returned
				// keyword.
				bundle.putInt("type", 28);
				intent.putExtras(bundle); 
				startActivityForResult(intent, 500);
			}
		});
    }

    /**
     * Wraps the trimmed text of the choose field as the q value, so input " Li " gives {"q":"Li"}.
     * The text is inserted as typed.
     */
    public String getData() {
        // 现在目前只有以人来查询一种方式
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"q\":\"" + choose.getText().toString().trim() + "\"");
        sb.append("}");
        return sb.toString();
    }
    /**
     * The request body looks like flag=2&data={"q":"Li"}&username=<Config.USERNAME>&currentpage=2,
     * the data value URL-encoded.
     * The post runs on a new thread, and the outcome always reaches myHandler as Message.what.
     * Server code 100 means success, 101 gives -3, 106 gives -2, and 202 gives -1. Any other code,
     * an empty response or a parse error gives GET_SHORTMESSAGE_LIST_FAILED. A timeout gives
     * HTTP_TIMEOUT and a connect error gives NETWORK_CONNECTION_FAILS.
     */
    public void getList(final int currentpages,final boolean refresh) {
        // The dialog is shown before the request is built, and each result case in myHandler
        // closes it again.
        showProgressDialog(getResources().getText(R.string.string_tip)
                .toString(), getResources().getText(R.string.waiting_tip)
                .toString());
        req = "";
        req += "flag=2&" + "data=" + NetUtil.encode(getData());
        req += "&username=" + Config.USERNAME;
        req += "&currentpage=" + currentpages;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = "";
                String code = "";
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.GET_CHANGER_LIST, req,
                            GET_SHORTMESSAGE_LIST);
                    // An empty response skips parsing and reports failure.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        // A parse failure leaves code empty, which falls through to the failure
                        // branch below without touching jo.
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {//获取数据成功。
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                            // If totalpage, currentpage or items is missing, the JSONException
                            // reaches the outer catch and replaces the success value with
                            // GET_SHORTMESSAGE_LIST_FAILED; items appended before that stay in
                            // partners.
                            totalpage=Integer.parseInt(jo.getString("totalpage"));
                            currentpage=Integer.parseInt(jo.getString("currentpage"));
                            // A refresh clears the accumulated list first; otherwise this page's
                            // items are appended after earlier pages.
                            if(refresh){
                                partners.clear();
                            }
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Partner partner = new Partner();
                                partner.setId(joo.getString("id"));
                                partner.setName(joo.getString("name"));
                                partners.add(partner);
                            }

                            // The check counts all accumulated partners, not just this page. A
                            // first page of 7 items hides the footer, while a second page of 3
                            // after a full first page of 10 leaves 13 and keeps it.
                            if (partners.size() < 10) {//每次获取10条数据
                                mPullToRefreshView.isFootViewShow(false);
                            }
                            mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
                        } else if ("101".equals(code)) {//缺少参数
                            message.what = -3;
                        } else if ("106".equals(code)) {//数据为空
                            message.what = -2;
                        } else if ("202".equals(code)) {//sessionid失效
                            message.what = -1;
                        } else {//数据解析异常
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
                // Every value set above has a case in myHandler that closes the progress dialog.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created as a field while the activity is constructed on the UI thread, so handleMessage runs
     * there and may touch views.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取伙伴列表成功。
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                    closeProgressDialog();
                    reflushUI();
                    break;
                case -1:// sessionid 过期，重新登录。
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip,
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(PartnerChooseActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // An empty result (106) is handled like success: the list is refreshed with
                // whatever partners already holds.
                case -2:
                    closeProgressDialog();
                    reflushUI();
                    break;
                case -3:// 程序员犯型错误，传参错误
                    closeProgressDialog();
                    // With a blank user name, the parameter error is treated as a lost login and
                    // the user goes to the login screen; otherwise only a message is shown.
                    if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(getApplication(),
                                R.string.get_list_pramater_error,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        Intent intent3 = new Intent();
                        intent3.setClass(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intent3);
                        finish();
                    }
                    break;
                case GET_SHORTMESSAGE_LIST_FAILED:
                    closeProgressDialog();
                    reflushUI();
                    break;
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
                // 505 closes the dialog, shows the login-limitation message and returns to the
                // login screen.
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.login_limitation,
                            Toast.LENGTH_SHORT).show();
                    Intent intent5 = new Intent();
                    intent5.setClass(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent5);
                    finish();
                    break;
            }
        }
    };

    /**
     * Always makes the list visible. Only when partners has entries does it notify
     * partnerChooseAdapter and schedule a redraw.
     */
    private synchronized void reflushUI() {
        Log.e("reflushUI", "reflushUI");
        listView.setVisibility(View.VISIBLE);
        if (partners.size() > 0) {
            partnerChooseAdapter.notifyDataSetChanged();
            listView.postInvalidate();
        }
    }

    @Override
    public void onPause() {
        // Closing here keeps the dialog from outliving the screen when another activity comes to
        // the front.
        closeProgressDialog();
        super.onPause();
    }

    /**
     * Back is consumed here: the activity finishes and true is returned without calling
     * super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean return1 = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return1 = true;
        } else {
            return1 = super.onKeyDown(keyCode, event);
        }
        return return1;
    }
    /**
     * 弹出请等待对话框。
     */
    protected void showProgressDialog(String title, String message) {
        // A new dialog is created on each call. It is cancelable, so the back key dismisses it,
        // but touches outside it do not.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * 关闭请等待对话框。
     */
    protected void closeProgressDialog() {
        // The reference is cleared only after a dismissal, so a dialog that is no longer showing
        // keeps its reference until the next show.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
        // Resets paging and ends the refresh indicator at once; no request is issued from this
        // listener.
        currentpage=1;
        mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        // Ends the load-more indicator at once without fetching a further page.
        mPullToRefreshView.onFooterRefreshComplete();
	}

    /**
     * 为列表数据填充排序字母
	 * @param clienteleContacts
	 */
	private void filledSortData(ArrayList<Shared> clienteleContacts) {
		// Each item gets the uppercased first letter of its pinyin when that letter is A to Z,
		// otherwise "#". A name whose pinyin starts with "w" gets "W"; one whose pinyin is empty
		// or starts with a non-letter gets "#".
		for (Shared item : clienteleContacts) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(item.getEmployeeName());
			String sortString;
			if(pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} else {
				sortString = "";
			}
			
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
		}
	}
	
	@Override     
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
        super.onActivityResult(requestCode, resultCode, data);     
        // 判断结果是RESULT_OK 还是RESULT_CANCEL     
        if(RESULT_OK == resultCode) {     
            // Reached only on RESULT_OK, so a cancelled search leaves the current list unchanged
            // and data is not read.
            switch (requestCode) {
				case 500:
					// 获取搜索关键字
					String searchresult = data.getStringExtra("searchContent");
					
					shareds.clear();
					
					// 显示搜索结果
					for (Shared s : shareds_bk) {
						// Matching is a case-sensitive substring test on name or phone against the
						// full backup, so each search starts from all workmates and an empty
						// keyword restores every entry. Example: keyword "Li" keeps an entry named
						// "Li Wei".
						if (s.getEmployeeName().contains(searchresult) 
								|| s.getEmployeePhone().contains(searchresult)) {
							shareds.add(s);
						}
					}
					filledSortData(shareds);
					Collections.sort(shareds);
					// The adapter was constructed with shareds, which has been refilled and
					// re-sorted in place, so notifying it redraws the filtered rows.
					publicContactAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
           
        }     
    }
}
