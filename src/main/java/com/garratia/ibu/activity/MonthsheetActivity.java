/*
 * Lists the signed-in user's month reports for one chosen month, or for a search, and lets the
 * user open, add or search reports. Each request runs on its own background thread, which posts
 * one Message to myHandler. On the main thread, myHandler replaces mContents (the adapter's
 * backing list) and then redraws the screen through reflushUI. The month comes from the date
 * button through showPicker and sdate, a search comes back from WorkReportSearchActivity (request
 * 101), and an added report comes back from AddWorkReportActivity (request 102). fomatDate,
 * isSearch and searchresult decide what onResume requests again each time the screen returns.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.adapter.MonthReportAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Month;
import com.garratia.ibu.view.PullToRefreshView;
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
 * 历史月报
 */
public class MonthsheetActivity extends BaseActivity {
    /**
     * Passed as the third argument of NetUtil.HttpPost. The four constants below it, together with
     * -3, -2, -1 and 505, are the message.what values that myHandler switches on.
     */
    public static final int GET_MONTHRECORD_LIST = 1001;//获取月报列表
    public static final int GET_MONTHRECORD_LIST_SUCCESS = 100101;// 获取月报列表成功
    public static final int GET_MONTHRECORD_LIST_FAILED = 100102;//获取月报列表失败
    public static final int NETWORK_CONNECTION_FAILS = 100103;//http未连接
    public static final int HTTP_TIMEOUT = 100104;//http连接超时
    private ListView listView;
    private MonthReportAdapter monthlist = null;
    /**
     * Backing list handed to MonthReportAdapter at creation, so it is cleared and refilled in
     * place, never reassigned. Only myHandler and onActivityResult change it, both on the main
     * thread.
     */
    private ArrayList<Month> mContents = null;
    private Button weekTimeView;
    private ImageView addNewReport, goBack, search;
    /**
     * Query string rebuilt by each getList or getSearchList call before the worker thread starts.
     */
    private String map;
    /**
     * JSON text returned by the search screen; onResume sends it again while isSearch is true.
     */
    private String searchresult = "";
    private String topText = "";
    private boolean isSearch = false;
    private TextView toptext;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Page number sent with every request; it starts at 1 and is set back to 1 when a new search
     * begins.
     */
    private int currentpage = 1;
    private Calendar calendar;
    private GarratiaProgressDialog pbDialog;
    private DatePickerDialog dialog;
    /**
     * Month currently listed, as "year-month"; onResume reloads it and reflushUI compares it with
     * today. sdate pads the month to two digits, DateTimePicker does not.
     */
    String fomatDate;
    /**
     * Month in effect when the screen was created, zero-padded like the date button text.
     */
    String today;
    Month month;
    /**
     * 2 when the current month is shown with no rows, otherwise 1; passed to onRefresh.
     */
    private int showOrHide = 1;
    /**
     * Shared click listener for the month button, which opens the year-month picker.
     */
    View.OnClickListener relativeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPicker(v);
        }
    };

    /**
     * Sets up views and listeners, then starts the first request for the current month.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup is skipped when no user name is set, so the views and fields stay null;
        // onResume checks listView for this case.
        if (Config.USERNAME != null) {
            // Android requires window features to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.workreportsheet_listview);
            //月报标题
            addNewReport = (ImageView) findViewById(R.id.rightImage1);
            search = (ImageView) findViewById(R.id.rightImage);
            toptext = (TextView) findViewById(R.id.toptext);
            toptext.setText("我的月报");
            weekTimeView = (Button) findViewById(R.id.showdate);
            weekTimeView.setOnClickListener(relativeOnClickListener);
            //返回工作台
            goBack = (ImageView) findViewById(R.id.leftImage);
            // Opens the workbench and closes this screen, the same thing the back key does in
            // onKeyDown.
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MonthsheetActivity.this, MyWorkbench.class);
                    startActivity(intent);
                    MonthsheetActivity.this.finish();
                }
            });
            // 增加月报
            addNewReport.setBackgroundResource(R.xml.add_selector);
            // Starts the add screen on tab 3 with request code 102; onActivityResult reloads the
            // list when it reports "success".
            addNewReport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MonthsheetActivity.this, AddWorkReportActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabcurrent", 3);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 102);
                }
            });
            search.setBackgroundResource(R.xml.search_selector);
            // Opens the search screen with request code 101; its result switches this screen into
            // search mode in onActivityResult.
            search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MonthsheetActivity.this.getApplicationContext(), WorkReportSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabcurrent", 3);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 101);
                }
            });
            listView = (ListView) findViewById(R.id.listView);
            // 日历
            calendar = Calendar.getInstance();
            // Builds today as "year-month". Calendar.MONTH is zero-based, so September's index 8
            // becomes 9 and is padded to "09", while 11 stays "11".
            int year = calendar.get(Calendar.YEAR);

            int getMonth = 1 + calendar.get(Calendar.MONTH);
            String strgetMonth = String.valueOf(getMonth);
            if (10 > getMonth) {
                strgetMonth = "0" + strgetMonth;
            }
            today = year + "-" + strgetMonth;
            fomatDate = today;

            weekTimeView.setText(today);
            mContents = new ArrayList<Month>();
            // The dialog opened here is closed by whichever myHandler case handles the reply.
            showProgressDialog(getResources()
                            .getText(R.string.string_tip).toString(),
                    getResources().getText(R.string.waiting_tip).toString());
            // The request is started before the adapter exists. This is still fine because the
            // reply is handled on the main thread only after onCreate returns, and by then
            // monthlist has been created. onResume then runs and requests the same month again.
            getList(today, currentpage);
            monthlist = new MonthReportAdapter(getApplicationContext(), mContents);
            listView.setAdapter(monthlist);
            // The clicked position indexes mContents directly. The chosen Month is stored in
            // BaseApplication and its id is passed along. No result is requested, so the list is
            // refreshed by onResume on return.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    BaseApplication.getInstance().setmMonthContents(mContents.get(arg2));
                    Intent intent = new Intent(MonthsheetActivity.this, AddWorkReportActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabcurrent", 3);
                    bundle.putString("id", mContents.get(arg2).getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            listView.setDivider(getResources().getDrawable(R.drawable.line_list));
            // Both pull areas start hidden; a search result shows the footer again.
            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
            mPullToRefreshView.isFootViewShow(false);//设置隐藏底部
            mPullToRefreshView.isHeaderViewShow(false);//设置隐藏头部
        }
    }

    /**
     * 获取月报列表
     *
     * @param time
     * @param currentpages
     */
    private void getList(String time, int currentpages) {
        // Builds a form-style body such as "username=U&monthreporttime=<month>&currentpage=1",
        // with each value appended as it is.
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&monthreporttime=" + time;
        map += "&currentpage=" + String.valueOf(currentpages);// 第几页
        // Final copy so the worker thread uses this call's parameters even if a later call
        // rebuilds map.
        final String params = map;
        // Nothing cancels an earlier thread, so when calls overlap each reply reaches myHandler in
        // arrival order and the last one decides the list.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Stays "" when the reply cannot be parsed, which sends the flow to the
                // GET_MONTHRECORD_LIST_FAILED branch.
                String code = "";
                Message message = new Message();
                try {
                    // An empty string counts as a failed reply. A timeout or refused connection
                    // arrives as an exception and is sorted by the catch blocks below.
                    String res = NetUtil.HttpPost(Config.GET_MONTHREPORT_LIST_URL,
                            params, GET_MONTHRECORD_LIST);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // The list is replaced (by the handler) before the code is checked, so any
                        // parsed reply that is not "100" leaves the screen empty. An empty reply, or
                        // an exception thrown before this line, keeps the previous contents.
                        ArrayList<Month> loaded = new ArrayList<Month>();
                        message.obj = loaded;
                        // On code "100", "isedit" is read once from the top level and copied into
                        // every Month, together with the id, month, description and next-month
                        // content of each entry.
                        if ("100".equals(code)) {
                            boolean isedit = jo.getBoolean("isedit");
                            JSONArray ja = jo.getJSONArray("monthreports");
                            // An exception inside this loop leaves message.obj holding the rows
                            // added so far, and the catch marks the message as failed, so those
                            // partial rows are shown.
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Month months = new Month();
                                months.setId(joo.getString("id"));
                                months.setDate(joo.getString("reportmonth"));
                                months.setDescribe(joo.getString("describe"));
                                months.setEdit(isedit);
                                months.setContentNext(joo.getString("contentNext"));
                                loaded.add(months);
                            }
                            message.what = GET_MONTHRECORD_LIST_SUCCESS;
                        } else if ("101".equals(code)) {
                            // Negative values are handled by myHandler: -3 for a parameter error,
                            // -2 for a session about to expire, -1 for an expired session.
                            message.what = -3;//参数错误
                        } else if ("106".equals(code)) {
                            message.what = -2;//session快失效
                        } else if ("202".equals(code)) {
                            message.what = -1;//session失效
                        } else {
                            message.what = GET_MONTHRECORD_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_MONTHRECORD_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;//超时固定代码
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;//网络连接失败固定代码
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_MONTHRECORD_LIST_FAILED;
                }
                // Exactly one message is sent per request, whatever the outcome, so the progress
                // dialog is always closed by some handler case.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 获取搜索月报列表
     *
     * @param key
     * @param currentpages
     */
    private void getSearchList(String key, int currentpages) {
        // Same request as getList, except that the whole search JSON string is sent as "data" and
        // no month parameter is included.
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&currentpage=" + String.valueOf(currentpages);// 第几页
        map += "&data=" + key;
        final String params = map;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.HttpPost(Config.GET_SEARCH_MONTHREPORT_URL,
                            params, GET_MONTHRECORD_LIST);
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        ArrayList<Month> loaded = new ArrayList<Month>();
                        message.obj = loaded;
                        // Parsing matches getList, except that contentNext is not read, so rows
                        // from a search keep the Month default for it.
                        if ("100".equals(code)) {
                            boolean isedit = jo.getBoolean("isedit");
                            JSONArray ja = jo.getJSONArray("monthreports");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Month months = new Month();
                                months.setId(joo.getString("id"));
                                months.setDate(joo.getString("reportmonth"));
                                months.setDescribe(joo.getString("describe"));
                                months.setEdit(isedit);
                                loaded.add(months);
                            }
                            message.what = GET_MONTHRECORD_LIST_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;//参数错误
                        } else if ("106".equals(code)) {
                            message.what = -2;//session快失效
                        } else if ("202".equals(code)) {
                            message.what = -1;//session失效
                        } else {
                            message.what = GET_MONTHRECORD_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_MONTHRECORD_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;//超时固定代码
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;//网络连接失败固定代码
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_MONTHRECORD_LIST_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 页面处理
     */
    public Handler myHandler = new Handler() {
        // Runs on the main thread; replacing the rows and notifying the adapter here keeps the
        // list and mContents in step.
        @Override
        public void handleMessage(Message msg) {
            // obj is set only after a non-empty reply. A timeout or connection failure therefore
            // reaches its case with no list, and the rows already shown stay.
            if (msg.obj instanceof ArrayList) {
                mContents.clear();
                // The cast holds because both worker threads only ever put an ArrayList<Month> in
                // obj.
                mContents.addAll((ArrayList<Month>) msg.obj);
                monthlist.notifyDataSetChanged();
            }
            switch (msg.what) {
                // With a non-blank user name a parameter error only shows a toast; with a blank
                // one the user is sent to login and this screen closes.
                case -3://参数错误
                    closeProgressDialog();
                    if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                // A session about to expire is handled like a success: the rows are already
                // replaced, so the screen is just redrawn.
                case -2://session快过期
                    closeProgressDialog();
                    reflushUI();
                    break;
                // An expired session shows a toast, opens login and closes this screen.
                case -1://session过期
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(MonthsheetActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 505://登录受限
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent2 = new Intent();
                    intent2.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                case GET_MONTHRECORD_LIST_SUCCESS:
                    closeProgressDialog();
                    reflushUI();
                    break;
                // Failure also redraws, so a cleared list shows the "nodata" background.
                case GET_MONTHRECORD_LIST_FAILED:
                    closeProgressDialog();
                    reflushUI();
                    break;
                // Network errors only show a toast and close the dialog; the list is not touched.
                case NETWORK_CONNECTION_FAILS://网络连接失败
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT://网络超时
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        // Dismisses the dialog before the screen goes to the background; a later reply then finds
        // pbDialog null and skips it.
        closeProgressDialog();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true is returned) and replaced by opening the workbench; every
        // other key goes to the default handling.
        boolean isDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(MonthsheetActivity.this, MyWorkbench.class);
            startActivity(intent);
            finish();
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    /**
     * 功能:加载框
     */
    protected void showProgressDialog(String title, String message) {

        // Each call creates a new dialog and keeps it in pbDialog, which is the one
        // closeProgressDialog dismisses.
        pbDialog = new GarratiaProgressDialog(MonthsheetActivity.this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        // Touching outside cannot dismiss the dialog, but the back key can, since it is made
        // cancelable after show.
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * 功能:关闭加载框
     */
    protected void closeProgressDialog() {
        // The null and showing checks let this run more than once per request, for example from
        // onPause and then from myHandler.
        if (pbDialog != null) {
            if (pbDialog.isShowing()) {
                pbDialog.dismiss();
                pbDialog = null;
            }
        }
    }

    //刷新UI
    public synchronized void reflushUI() {
        // Called from myHandler on the main thread after mContents has been replaced.
        Log.e("reflushUI", "reflushUI");
        listView.setVisibility(View.VISIBLE);
        // With no rows, the "nodata" background is shown. The adapter is notified either way.
        monthlist.notifyDataSetChanged();
        if (mContents.size() > 0) {
            listView.setBackgroundResource(R.drawable.background);
            listView.postInvalidate();
        } else {
            listView.setBackgroundResource(R.drawable.nodata);
        }
        // When monthCompare yields 0 for today and fomatDate and no rows came back, showOrHide
        // becomes 2; in every other case it is 1.
        if (MyTools.monthCompare(today, fomatDate) == 0 && mContents.size() == 0) {
            showOrHide = 2;
        } else {
            showOrHide = 1;
        }
        onRefresh(showOrHide);
    }

    /**
     * @param showOrHide 是否显示增加按钮
     */
    public void onRefresh(int showOrHide) {
        switch (showOrHide) {
            case 1:
                addNewReport.setVisibility(View.VISIBLE);
                break;
            case 2:
                addNewReport.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 日期选择
     *
     * @param showTextView
     */
    public void DateTimePicker(final TextView showTextView) {
        // The text must read as year-month-day. Formatting the parsed date writes the month and
        // day with two digits, so the fixed offsets 5–7 and 8–10 below find them. If parsing
        // fails, the text is kept unchanged.
        String datestr = showTextView.getText().toString();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            datestr = df.format(df.parse(datestr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.datatiem_dialog, null);
        DatePicker DatePicker1 = (DatePicker) textEntryView.findViewById(R.id.adddaysheet_datapick);
        TimePicker TimePicker1 = (TimePicker) textEntryView.findViewById(R.id.adddaysheet_timepick);
        TimePicker1.setVisibility(View.GONE);
        int y = Integer.parseInt(datestr.substring(0, 4));
        int m = Integer.parseInt(datestr.substring(5, 7));
        int d = Integer.parseInt(datestr.substring(8, 10));
        // fomatDate gets an unpadded month here and in the listener below; for example, month 3
        // gives "year-3".
        fomatDate = y + "-" + m;
        // DatePicker months are zero-based, so month m is passed as m - 1 and turned back with + 1
        // in the listener.
        DatePicker1.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int month = monthOfYear + 1;
                fomatDate = year + "-" + month;
            }
        });
        builder.setTitle("时间选择:");
        builder.setView(textEntryView);
        // Confirming writes the chosen month to the given view and reloads that month with a
        // progress dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showTextView.setText(fomatDate);
                showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                        getResources().getText(R.string.waiting_tip).toString());
                getList(fomatDate, currentpage);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do cancle
            }
        });
        builder.create().show();
    }

    /**
     * 年、月选择
     */
    public void showPicker(View v) {
        // The button holds "yyyy-MM". Formatting the parsed value pads a month such as "3" to "03"
        // before the substrings at 0–4 and 5–7 are read.
        String datestr = weekTimeView.getText().toString().trim();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
        try {
            datestr = df.format(df.parse(datestr));
        } catch (ParseException e) {

            e.printStackTrace();
        }
        int year = Integer.parseInt(datestr.substring(0, 4));
        int mon = Integer.parseInt(datestr.substring(5, 7));
        // The day is fixed to 1 because only the year and month matter here.
        int day = 1;
        dialog = new DatePickerDialog(
                this,
                sdate,
                // 绑定监听器
                year, mon - 1, day);

        dialog.setTitle("请选择月份");
        dialog.show();
        // The picker is looked up after show(), once the dialog's view tree exists.
        DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
        if (dp != null) {
            // Build.VERSION.SDK is a string, so it is parsed to compare with API level 11.
            int sysVersion = Integer.parseInt(Build.VERSION.SDK);
            System.out.println("Product Model: " + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + "sysVersion====" + sysVersion);
            int width1;
            int width2;
            int width3;
            // 隐藏日期选择器中较窄的“日”一栏
            if (sysVersion < 11) {
                // Below API 11 the year, month and day spinners are direct children of the
                // picker's first child; their widths come from their layout params.
                width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0).getLayoutParams().width;
                width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2).getLayoutParams().width;
                width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1).getLayoutParams().width;
                Log.w("test", "width1===" + width1 + "width2===" + width2 + "width3===" + width3);
                if (width1 > width2) {
                    ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                }
                System.out.println(1);
            } else {
                // From API 11 the same three spinners sit one level deeper, inside the first
                // child's first child.
                width1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).getLayoutParams().width;
                width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).getLayoutParams().width;
                width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).getLayoutParams().width;
                Log.w("test", "width1===" + width1 + "width2===" + width2 + "width3===" + width3);
                if (width1 > width2) {
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                }
                System.out.println(2);
            }
        }
    }

    /**
     * Runs when a month is confirmed in the picker: it pads the month (index 2 becomes "03"),
     * updates the button and fomatDate, leaves search mode and reloads that month.
     */
    DatePickerDialog.OnDateSetListener sdate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            int month = monthOfYear + 1;
            String strMonth = String.valueOf(month);
            if (10 > month) {
                strMonth = "0" + strMonth;
            }
            weekTimeView.setText(year + "-" + strMonth);

            fomatDate = year + "-" + strMonth;
            // Clearing isSearch makes onResume reload the month list instead of the last search.
            isSearch = false;
            showProgressDialog(getResources().getText(R.string.string_tip).toString(),
                    getResources().getText(R.string.waiting_tip).toString());
            getList(fomatDate, currentpage);
        }
    };

    /**
     * Depth-first search that returns the first DatePicker in the tree, or null when there is none
     * or the group is null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only results returned with RESULT_OK are handled; for a search the extras carry the
        // search JSON and the partner name.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 101:
                    if (bundle != null) {
                        searchresult = "";
                        searchresult = bundle.getString("searchresult");
                        topText = bundle.getString("partnerName");
                        // An empty search string leaves the screen as it was.
                        if (searchresult.length() > 0) {
                            currentpage = 1;
                            // The old rows are cleared right away, so they are gone before the
                            // search reply arrives.
                            mContents.clear();
                            monthlist.notifyDataSetChanged();
                            isSearch = true;
                            JSONObject object = JsonUtils.getObject(searchresult);
                            try {
                                String reportDate = object.getString("reportDate");
                                // The last three characters of reportDate are dropped, so a value
                                // ending in "-05" is shown without that day part.
                                weekTimeView.setText(reportDate.substring(0, reportDate.length() - 3));
                                // With no partner name, the title falls back to "我", giving
                                // "我的月报".
                                if (topText == null || "".equals(topText)) {
                                    topText = "我";
                                }
                                toptext.setText(topText + "的月报");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mPullToRefreshView.isFootViewShow(true);
                            showProgressDialog(getResources()
                                            .getText(R.string.string_tip).toString(),
                                    getResources().getText(R.string.waiting_tip).toString());
                            getSearchList(searchresult, currentpage);
                        }
                    }
                    break;
                // After a successful add, the month shown on the button is reloaded; onResume then
                // requests the list once more.
                case 102:
                    if (bundle != null) {
                        String flag = bundle.getString("flag");
                        if ("success".equals(flag)) {//增加月报
                            showProgressDialog(getResources()
                                            .getText(R.string.string_tip).toString(),
                                    getResources().getText(
                                            R.string.waiting_tip).toString());
                            String data2 = weekTimeView.getText().toString();
                            getList(data2, currentpage);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate and whenever this screen returns to the front,
        // so the list is requested again each time once the screen has been set up. No progress
        // dialog is opened for this reload.
        if (isSearch) {
            // In search mode, the stored search string is sent again, without a progress dialog.
            getSearchList(searchresult, currentpage);
        } else if (listView != null) {
            // listView is null only when onCreate skipped setup, so no request is made in that
            // case.
            getList(fomatDate, currentpage);
        }
        super.onResume();
    }
}
