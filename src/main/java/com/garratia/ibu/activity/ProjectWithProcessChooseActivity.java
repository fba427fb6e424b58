/*
 * Lists projects fetched page by page from the server and returns the tapped one to the caller.
 * getList posts the request on a worker thread and parses the reply. It merges the page into
 * projects on the main thread and sends one status message to myHandler, which closes the progress
 * dialog and reacts. currentpage, totalpage, searchTxt and req are shared between these callbacks
 * and the worker thread. searchTxt is set by the inline search box or by the result of the search
 * screen, and each new search restarts at page 1 with refresh set; pull-down reloads page 1 and
 * pull-up appends the next page.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUProjectChooseAdapter;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Project;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：项目信息选择
 */
public class ProjectWithProcessChooseActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    /**
     * 返回键
     */
    private ImageView goBack = null;
    /**
     * 项目选择
     */
    private TextView topTextView = null;
    /**
     * 项目列表
     */
    private ArrayList<Project> projects = null;
    /**
     * Taken from the "ids" extra when one is passed; stays null otherwise.
     */
    private String[] ids;
    /**
     * 工程提示框
     */
    private GarratiaProgressDialog pbDialog;
    /**
     * 项目适配器
     */
    private IBUProjectChooseAdapter projectChooseAdapter = null;
    /**
     * Sent as the flag parameter of each list request.
     */
    private static final int FLAGSFOUR = 4;
    private EditText choose;
    private ImageView newsearch;
    private RelativeLayout newsearchlayout;
    private LinearLayout chooseLinaloyout;
    /**
     * 搜索按钮
     */
    private Button btnSearch;
    /**
     * 头部刷新
     */
    private PullToRefreshView mPullToRefreshView;
    /**
     * Page number last reported by the server; getList overwrites it from each successful reply,
     * and footer refresh asks for the page after it.
     */
    int currentpage = 1;
    /**
     * Total pages from the last successful reply; it is 0 until one arrives, which makes footer
     * refresh show the last-page toast.
     */
    int totalpage;
    private String req = "";
    /**
     * ListView
     */
    private ListView listView;
    /**
     * Read from the extras and 0 when absent. Values 0 and 1 set the 销售机会 title and make a tapped
     * row return a result; any other value shows R.string.selectitems, and rows then do nothing on
     * tap.
     */
    private int weekOrMonth = 0;
    /**
     * 搜索字符串
     */
    private String searchTxt = "";
    
    /**
     * Passed to NetUtil.HttpPost along with the URL and the body.
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
    /**
     * 消息查询完成Handler消息值
     */
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    /**
     * 消息查询失败Handler消息值
     */
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;

    /**
     * 网络不可用
     */
    public static final int NETWORK_CONNECTION_FAILS = 100103;

    /**
     * 网络连接超时
     */
    public static final int HTTP_TIMEOUT = 100104;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user name nothing is inflated or bound and no list request is made.
        if (Config.USERNAME != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_list);
            initView();
            // initView must run before initData, which uses every view it binds.
            initData();
        }
    }

    public void initView() {
        goBack = (ImageView) findViewById(R.id.leftImage);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        topTextView = (TextView) findViewById(R.id.toptext);
        listView = (ListView) findViewById(R.id.listView);
        newsearchlayout = (RelativeLayout)findViewById(R.id.newsearchlayout);
        newsearch = (ImageView)findViewById(R.id.newsearch);
        choose = (EditText)findViewById(R.id.choose);
        chooseLinaloyout = (LinearLayout)findViewById(R.id.ll_public_search);
        btnSearch = (Button) findViewById(R.id.btn_top_public_search);
    }

    private void initData() {
    	chooseLinaloyout.setVisibility(View.VISIBLE);
    	// Opens the shared search screen with type 13 under request code 100; its "searchContent"
    	// comes back through onActivityResult.
    	btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ProjectWithProcessChooseActivity.this, IBUSearchPublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type",13);
				intent.putExtras(bundle);
				ProjectWithProcessChooseActivity.this.startActivityForResult(intent, 100); 
			}
		});
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            ids = bundle.getStringArray("ids");
            weekOrMonth = bundle.getInt("weekOrMonth");
        }
        if (weekOrMonth == 0 || weekOrMonth == 1) {
            topTextView.setText("销售机会");
        } else {
            topTextView.setText(R.string.selectitems);
        }
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The top-left icon still returns RESULT_OK, but with empty project id, name and progress,
        // so the caller gets a result that names no project.
        goBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ProjectWithProcessChooseActivity.this, AddWorkReportActivity.class);
                bundle.putString("projectId", "");
                bundle.putString("projectName", "");
                bundle.putString("projectProgress", "");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        projects = new ArrayList<Project>();
        projectChooseAdapter = new IBUProjectChooseAdapter(this, projects);
        listView.setAdapter(projectChooseAdapter);
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Both branches return the tapped project's id, name and progress and differ only
                // in the "weekOrMonths" value sent back.
                if (weekOrMonth == 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(ProjectWithProcessChooseActivity.this, AddWorkReportActivity.class);
                    // arg2 is the row position, which indexes projects directly because the
                    // adapter was built over this same list.
                    bundle.putString("projectId", projects.get(arg2).getProjectid());
                    bundle.putString("projectName", projects.get(arg2).getProjectname());
                    bundle.putString("projectProgress", projects.get(arg2).getProgress());
                    bundle.putInt("weekOrMonths", 0);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (weekOrMonth == 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(ProjectWithProcessChooseActivity.this, AddWorkReportActivity.class);
                    bundle.putString("projectId", projects.get(arg2).getProjectid());
                    bundle.putString("projectName", projects.get(arg2).getProjectname());
                    bundle.putString("projectProgress", projects.get(arg2).getProgress());
                    bundle.putInt("weekOrMonths", 1);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // 搜索设置
       choose.setHint(R.string.hintusernameandpro);
        // 搜索
        newsearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				// Hides the keyboard, then reloads page 1 for the typed text with refresh set, so
				// the list is replaced rather than extended.
				searchTxt = choose.getText().toString().trim();
				currentpage = 1;
				getList(currentpage, true);
			}
		});
        // The first load requests page 1 while searchTxt is still empty, so the data parameter is
        // {"q":""}.
        getList(currentpage, true);
    }

    // 封装返回的查询数据
    public String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // JSONObject.quote escapes the text and wraps it in quotes, so ab"c becomes "ab\"c" and
        // the result is {"q":"ab\"c"}.
        sb.append("\"q\":" + JSONObject.quote(searchTxt));
        sb.append("}");
        return sb.toString();
    }

    /**
     * 网络消息查询
     * @param currentpages 当前页码
     * @param refresh 是否刷新，用来进行判断项目列表的添加和初始化
     */
    public void getList(final int currentpages, final boolean refresh) {
        // Builds a form-style body, e.g. flag=4&data=<{"q":""} URL-encoded>&username=<user>&currentpage=1.
        // req is a field, and the worker thread reads it when posting.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        req = "";
        req += "flag=" + FLAGSFOUR;
        req += "&data=" + NetUtil.encode(getData());
        req += "&username=" + Config.USERNAME;
        req += "&currentpage=" + currentpages;
        // The network call runs off the main thread; the UI is touched only through runOnUiThread
        // and myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // code stays empty if the reply cannot be parsed, which falls through every test
                // below to GET_SHORTMESSAGE_LIST_FAILED.
                String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.HttpPost(Config.GET_PROJECT_LIST_URL, req, GET_SHORTMESSAGE_LIST);
                    // An empty reply body is treated as a failure without parsing.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Code "100" means success: totalpage, currentpage and items are read, and
                        // a missing or non-numeric field throws and is caught below as a failure.
                        if ("100".equals(code)) {
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                        	totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));
                            // Rows are collected in a local list; each item's numeric id is stored
                            // as text, so 42 becomes "42".
                            final ArrayList<Project> page = new ArrayList<Project>();
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                            	JSONObject joo = (JSONObject) ja.get(i);
                                Project project = new Project();
                                project.setProjectid(joo.getInt("id")+"");
                                project.setProjectname(joo.getString("projectName"));
                                project.setProgress(joo.getString("projectProcess"));
                                page.add(project);
                            }
                            // The page goes into projects on the main thread, where the adapter reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (refresh) {
                                    	// removeAll(projects) removes every element, leaving the
                                    	// list empty before the new page is added; a footer load
                                    	// skips this and appends.
                                    	projects.removeAll(projects);
                                    }
                                    projects.addAll(page);
                                    projectChooseAdapter.notifyDataSetChanged();
                                    // With fewer than 10 projects in total the footer is hidden; with more it is shown again.
                                    mPullToRefreshView.isFootViewShow(projects.size() >= 10);
                                    // The header's last-update label gets the current time after
                                    // each successful load.
                                    mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
                                }
                            });
                        } else if ("101".equals(code)) {
                            // -3 leads myHandler to the login screen when the user name is blank,
                            // and to a parameter-error toast otherwise.
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            // No projects: a new search or header refresh empties the list (on the main thread).
                            if (refresh) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    	projects.removeAll(projects);
                                    	projectChooseAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // -2 only closes the dialog and redraws the list; for a footer load
                            // with no items the rows already shown stay.
                            message.what = -2;
                        } else if ("202".equals(code)) {
                            // 异地登录(session失效)
                            message.what = -1;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    // A timeout and a refused connection get their own messages, so the handler
                    // can show a specific toast.
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    // Any other failure, including a JSON or number parse error in the success
                    // branch, is reported as a generic failure.
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }
                // Exactly one message is sent on every path, and every case that can reach the
                // handler from here closes the progress dialog.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 刷新UI
     */
    private synchronized void reflushUI() {
        // Runs on the thread of myHandler. The adapter is notified even when projects is empty,
        // so an emptied list shows no rows.
        Log.e("reflushUI", "reflushUI");
        listView.setVisibility(View.VISIBLE);
        projectChooseAdapter.notifyDataSetChanged();
        listView.postInvalidate();
    }

    /**
     * 重载方法
     */
    @Override
    public void onPause() {
        // The dialog is dismissed when the screen leaves the foreground; a later message then
        // finds pbDialog null and skips the dismiss.
        this.closeProgressDialog();
        super.onPause();
    }

    /**
     * 系统键监听
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        // Back returns the same empty project result as the top-left icon before closing.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, AddWorkReportActivity.class);
        bundle.putString("projectId", "");
        bundle.putString("projectName", "");
        bundle.putString("projectProgress", "");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出进度条
     * @param title 进度条标题
     * @param message 进度条内容
     */
    protected void showProgressDialog(String title, String message) {
        // pbDialog always refers to the latest dialog, which is the one closeProgressDialog
        // dismisses.
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        // The back key dismisses the dialog, but a touch outside it does not.
        pbDialog.setCancelable(true);
    }

    /**
     * 关闭进度条
     */
    protected void closeProgressDialog() {
        // 当重复提交的时候，dialog还可能存在，怎取消
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            // Clearing the reference makes repeated close calls, as in case -3 below, do nothing.
            pbDialog = null;
        }
    }

    /**
     * Handler
     */
    public Handler myHandler = new Handler() {

        // handleMessage runs on the thread that created the handler, which is the main thread for
        // an activity field, so it can touch views.
        public void handleMessage(Message msg) {
            Intent intent = null;
            switch (msg.what) {
                case -3:
                    closeProgressDialog();
                    // With a blank or missing user name the login screen opens and this one
                    // closes; otherwise an error toast is shown and the list stays.
                    if (Config.USERNAME == null || "".equals(Config.USERNAME.trim())) {
                        closeProgressDialog();
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // No items: the list, already cleared on the main thread if this was a refresh, is
                // redrawn.
                case -2:
                    closeProgressDialog();
                    reflushUI();
                    break;
                // Session invalid (code 202): the session message is shown and the login screen
                // replaces this one.
                case -1:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                    intent = new Intent();
                    intent.setClass(ProjectWithProcessChooseActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                // On 505 the login-limit toast is shown and the login screen replaces this one.
                case 505:
                	closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
					
					intent = new Intent();
					intent.setClass(ProjectWithProcessChooseActivity.this.getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
					break;
					
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                    closeProgressDialog();
                    reflushUI();
                    break;
                // A failure still redraws the list, leaving rows from earlier pages in place.
                case GET_SHORTMESSAGE_LIST_FAILED:
                    closeProgressDialog();
                    reflushUI();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    // 网络不可用的状态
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
    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down always restarts at page 1 with refresh set, so the loaded page replaces the
        // list; the header is marked complete at once while the progress dialog covers the
        // request.
        currentpage = 1;
        req = "";
        getList(currentpage, true);
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    /**
     * 上拉刷新
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pull-up appends the next page only while pages remain: at currentpage 2 of 3 it loads
        // page 3. At 3 of 3, or before any success while totalpage is 0, the last-page toast
        // shows.
        if(currentpage < totalpage){
            req = "";
            getList(currentpage + 1, false);
            mPullToRefreshView.onFooterRefreshComplete();
        }else{
            Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; request code 100 is the search screen opened by btnSearch.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case 100:
					// The returned text replaces searchTxt, and the list restarts at page 1 and
					// replaces the rows.
					searchTxt = data.getExtras().getString("searchContent");
					currentpage = 1;
					getList(currentpage, true);
				default:
					break;
			}
		}
	}
}
