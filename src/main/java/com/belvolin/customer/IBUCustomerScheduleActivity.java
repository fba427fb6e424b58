/*
 * Shows a list of schedule day reports for one customer, or for one sales project when the type
 * extra is 4, and opens a row's detail screen when it is tapped. Setup reads the intent extras,
 * binds dataList to the adapter and starts the first load. getSearchList then shows a progress
 * dialog, builds the form body in the map field and posts it from a worker thread. The worker
 * turns the reply into Day rows or a status code and sends a Message to mHandler. mHandler runs on
 * the main thread, closes the dialog, and then updates dataList and the adapter, shows a toast, or
 * sends the user to the login screen.
 */
package com.belvolin.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.customer.adapter.IBUCustomerDetailDayReportAdapter;
import com.belvolin.schedule.UserScheduleDetailActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUCustomerScheduleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Customer key from the intent; getDataSalePartener writes it into the customer request body.
     */
    private String key;
    private String key2;
    /**
     * Customer id from the clienteleId extra, sent as customerId in the non-project request body.
     */
    private String clienteleId;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    /**
     * Rows shown in the list. The adapter is built on this same list object, so the list is
     * changed only inside mHandler on the main thread, and each change is followed by reflushUI.
     */
    private ArrayList<Day> dataList = null;
    /**
     * Form body of the pending request. It is written on the main thread before the worker thread
     * starts, and Thread.start makes that write visible to the worker, which reads it in its
     * HttpPost call.
     */
    private String map;
    /**
     * Picks the title, endpoint, request body and reply array. The value 4 uses the project
     * request; any other value, including the default 0, uses the customer request. Values outside
     * 1 to 4 leave the layout's title unchanged.
     */
    private int type;
    private TextView tvTitle;
    /**
     * Project id from the projectID extra, used only for type 4. When the extra is absent it stays
     * null, and the body becomes {"projectId":null}.
     */
    private String requestId;
    /**
     * Customer request body from the last refreshList call; it is never assigned on the type 4
     * path.
     */
    private String searchresult;
    /***********************
     * 网络请求状态定义
     *************************/
    /** 网络访问异常 */
    private static final int NETWORK_CONNECTION_FAILS = 100103;
    /**
     * Values of Message.what that the request thread sends to mHandler for each outcome.
     */
    private static final int GET_DAYRECORD_LIST_SUCCESS = 100101;
    private static final int GET_DAYRECORD_LIST_FAILED = 100102;
    private static final int DELETE_DAYRECORD_SUCCESS = 100106;
    private static final int DELETE_DAYRECORD_FAILTURE = 100105;
    /** 网络访问超时 */
    private static final int HTTP_TIMEOUT = 100104;

    /**
     * 请求信息标识
     */
    private static final int GET_DAYRECORD_LIST = 1001;

    /**
     * Dialog that is currently open, or null after closeProgressDialog has dismissed it.
     */
    private GarratiaProgressDialog pbDialog;

    private IBUCustomerDetailDayReportAdapter adapter;
    private ImageButton btnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView, because findViewById finds nothing until the
        // layout is set.
        setContentView(R.layout.ibu_user_schedule);
        initView();
        // initData starts the network load, so it has to run after initView has bound the views.
        initData();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_sch_useredule_ptlv);
        // The inner ListView of the pull-to-refresh wrapper. The adapter and the item clicks
        // attach here, while onRefreshComplete is called on the wrapper.
        listView = pullToRefreshListView.getRefreshableView();
        btnBack = (ImageButton) findViewById(R.id.sch_user_btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_sch_user_title);
    }

    private void initData() {
        // Defaults to 0 when the extra is missing, which selects the customer request.
        type = getIntent().getIntExtra("type", 0);
        clienteleId = getIntent().getStringExtra("clienteleId");
        key = getIntent().getStringExtra("key");
        key2 = getIntent().getStringExtra("key2");
        btnBack.setOnClickListener(this);
        dataList = new ArrayList<Day>();
        adapter = new IBUCustomerDetailDayReportAdapter(this, dataList);
        listView.setAdapter(adapter);
        if (type == 1) {
            tvTitle.setText("当月维护");
        } else if (type == 2) {
            tvTitle.setText("当年维护");
        } else if (type == 3) {
            tvTitle.setText("维护总计");
        } else if (type == 4) {
            tvTitle.setText("按销售机会查询关联日程");
        }
        if (getIntent().hasExtra("projectID")) {
            requestId = getIntent().getStringExtra("projectID");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(IBUCustomerScheduleActivity.this,
                        UserScheduleDetailActivity.class);
                // Passes the Day id of the tapped row to the detail screen as the id extra.
                intent.putExtra("id", dataList.get(position).getId());
                startActivity(intent);
            }
        });
        // First load. refreshList asks for a full replace, so the reply clears dataList before
        // rows are added.
        refreshList();
    }

    /**
     * 处理网络请求信息
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Runs on the main thread because the Handler is created in a field initializer while the
        // activity is built on the main thread, so it may touch views and dataList. Each case that
        // ends a load stops the pull-to-refresh animation and closes the dialog before doing its
        // own work.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DAYRECORD_LIST_SUCCESS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    // arg1 is 1 when the request asked for a refresh, so new rows replace the old
                    // ones. With 0 they are appended: 10 rows shown plus 5 received gives 15.
                    if (msg.arg1 == 1) {
                        dataList.clear();
                    }
                    // Only the success branch in getSearchList sends this code, and it always puts
                    // an ArrayList<Day> in obj, so the unchecked cast holds.
                    dataList.addAll((ArrayList<Day>) msg.obj);
                    reflushUI();
                    break;
                case GET_DAYRECORD_LIST_FAILED:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    break;
                case DELETE_DAYRECORD_SUCCESS:
                    closeProgressDialog();
                    break;
                case DELETE_DAYRECORD_FAILTURE:
                    closeProgressDialog();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(IBUCustomerScheduleActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT)
                        .show();
                    break;
                case HTTP_TIMEOUT:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(IBUCustomerScheduleActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT)
                        .show();
                    break;
                // -1 comes from server code 202: the session tip is shown and the login screen
                // replaces this one.
                case -1:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(IBUCustomerScheduleActivity.this, R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(IBUCustomerScheduleActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // -3 comes from server code 101. If a non-blank user name is stored, it is shown
                // as a parameter error; otherwise the user is sent to log in.
                case -3:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(IBUCustomerScheduleActivity.this, R.string.get_list_pramater_error,
                            Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        Intent intent2 = new Intent();
                        intent2.setClass(IBUCustomerScheduleActivity.this, LoginActivity.class);
                        startActivity(intent2);
                        finish();
                    }
                    break;
                // -2 comes from server code 106 and empties the list rather than keeping the old
                // rows.
                case -2:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    dataList.clear();
                    reflushUI();
                    break;
                case 200:
                    tvTitle.setText("我的日程");
                    break;
                // Shows the login-limitation text, then the login screen replaces this one.
                case 505:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(IBUCustomerScheduleActivity.this, R.string.login_limitation, Toast.LENGTH_SHORT)
                        .show();
                    Intent intent3 = new Intent();
                    intent3.setClass(IBUCustomerScheduleActivity.this, LoginActivity.class);
                    startActivity(intent3);
                    finish();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; this Handler is built from a
            // Callback and does not override it.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sch_user_btn_back:
                finish();
                break;
        }
    }

    /**
     * Tells the adapter that dataList has changed, so the ListView redraws from the same list.
     */
    public synchronized void reflushUI() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call builds a new dialog and stores it in pbDialog. It can be cancelled with the back
     * key but not by touching outside it.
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
     * 关闭提示
     */
    protected void closeProgressDialog() {
        // The isShowing check makes this a no-op when the dialog is already closed or was
        // cancelled by the user, so a handler case may call it more than once.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }


    /**
     * requestId is inserted without quotes, so numeric text reaches the server as a JSON number.
     */
    private String getProjectSaleData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"projectId\":" + requestId);
        sb.append("}");
        return sb.toString();
    }


    /**
     * Returns at once; the result arrives later as a Message to mHandler. The refresh flag travels
     * in arg1 and decides between replacing and appending.
     */
    public void getSearchList(final String data, final boolean refresh) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),
            getResources().getText(R.string.waiting_tip).toString());

        // For type 4 the data argument is ignored, and the project body is sent with currentpage
        // fixed at 1. For example, user "u" with requestId "42" gives
        // username=u&currentpage=1&data={"projectId":42}.
        if (type == 4) {
            map = "";
            map = "username=" + Config.USERNAME;
            map += "&currentpage=" + "1";
            map += "&data=" + getProjectSaleData();
        } else {
            map = "";
            map = "username=" + Config.USERNAME;
            map += "&data=" + data;
        }
        // Network I/O runs off the main thread. The Runnable captures the final refresh flag and
        // reads type and map from the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Message is taken from mHandler's pool first, so every branch below only has
                // to set what, arg1 and obj.
                Message message = mHandler.obtainMessage();
                try {
                    String code = "";
                    String postRequestResult = "";
                    if (type == 4) {
                        postRequestResult = NetUtil.HttpPost(Config.SALECHANCE_REPORT, map, GET_DAYRECORD_LIST);
                    } else {
                        postRequestResult = NetUtil.HttpPost(Config.CUSTOMER_DETAIL_MAINTAIN, map, GET_DAYRECORD_LIST);
                    }

                    // An empty reply from HttpPost is reported as a plain failure, with no toast.
                    if ("".equals(postRequestResult)) {
                        message.what = GET_DAYRECORD_LIST_FAILED;
                    } else {
                        JSONObject jo = null;
                        // If parsing fails, code stays empty and falls through to the final else,
                        // which reports a failure.
                        try {
                            jo = JsonUtils.getObject(postRequestResult);
                            code = jo.getString("code");

                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.arg1 = refresh ? 1 : 0;
                            ArrayList<Day> rows = new ArrayList<Day>();
                            JSONArray ja = null;
                            // Project replies hold their rows under dailyreports and customer
                            // replies under itemList; both use the same row fields.
                            if (type == 4) {
                                ja = jo.getJSONArray("dailyreports");
                            } else {
                                ja = jo.getJSONArray("itemList");
                            }
                            // getString throws when a field is absent. The outer catch then
                            // reports failure, and no rows reach dataList.
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Day days = new Day();
                                days.setId(joo.getString("id"));
                                days.settitle(joo.getString("reportTitle"));
                                days.setProjectName(joo.getString("projectname"));
                                days.setDescribe(joo.getString("describe"));
                                days.setReportstartdate(joo.getString("reportstartdate"));
                                days.setCreateName(joo.getString("createname"));
                                rows.add(days);
                            }
                            message.obj = rows;
                            message.what = GET_DAYRECORD_LIST_SUCCESS;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else {
                            message.what = GET_DAYRECORD_LIST_FAILED;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    // Timeouts and refused connections are caught before the general Exception, so
                    // each gets its own code and toast.
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println(e.getMessage() + "123");
                    // Any other failure, including JSON errors from the row loop, ends the refresh
                    // and closes the dialog without a toast.
                    message.what = GET_DAYRECORD_LIST_FAILED;
                }
                // Every outcome the worker can set maps to a handler case that closes the dialog
                // opened in getSearchList.
                mHandler.sendMessage(message);
            }

        }).start();
    }

    /**
     * Builds the customer query body, and null values become the quoted text "null". For example,
     * id "7" and key "k" give {"customerId":"7","key":"k"}.
     */
    private String getDataSalePartener() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"customerId\":" +"\"" + clienteleId + "\",");
        sb.append("\"key\":" +"\""+ key + "\"");
        sb.append("}");
        return sb.toString();
    }
    /**
     * The customer body is rebuilt on each call so the current clienteleId and key are sent; type
     * 4 builds its body inside getSearchList instead.
     */
    private void refreshList() {
        if (type == 4) {
            getSearchList(searchresult, true);
        } else {
            searchresult=getDataSalePartener();
            getSearchList(searchresult, true);
        }
    }
}
