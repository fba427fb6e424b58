/*
 * Shows a paged list of monthly work reports for one month, either the user's own or, in search
 * mode, one partner's. Loads run on a background thread that posts an HTTP form request and parses
 * the JSON reply, then hand the result to myHandler as a Message. The handler runs on the thread
 * that created the fragment, copies the loaded list into mContents in place and refreshes the
 * adapter that wraps it. fomatDate, currentpage, isSearch and partnerID are shared state that
 * refreshList reads to choose between getList and getSearchList. The month picker, the back button
 * and results from the add and search screens all change that state and then reload through these
 * same paths.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.garratia.ibu.activity.SharesChooseActivityMonth;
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

public class MonthsheetFragment extends Fragment {

    private String searchTxt;

    /**
     * Passed as the last argument to NetUtil.HttpPost by both loaders; the handler never sees it
     * as a message code.
     */
    public static final int GET_MONTHRECORD_LIST = 1001;
    /**
     * These values become message.what for myHandler. The server codes 101, 106 and 202 are sent
     * instead as -3, -2 and -1, and the handler also reacts to 200 and 505.
     */
    public static final int GET_MONTHRECORD_LIST_SUCCESS = 100101;
    public static final int GET_MONTHRECORD_LIST_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103;    //网络连接不可用
    public static final int HTTP_TIMEOUT = 100104;    //网络连接超时

    private ImageView goBack;
    private ImageView addNewReport;
    private ImageView search;
    private ListView listView;
    private Button weekTimeView;

    private MonthReportAdapter monthlist = null;
    private ArrayList<Month> mContents = null;
    /**
     * Holds the JSON string from getSearchData, which is sent as the data parameter of a search
     * request.
     */
    private String searchresult = "";
    private TextView toptext;

    private String topText = "";
    private boolean isSearch = false;

    private GarratiaProgressDialog pbDialog;
    private String map;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Sent as the currentpage request parameter. In this class it only ever holds 1: it starts
     * there and is reset to 1 when search mode is entered or left.
     */
    private int currentpage = 1;

    private String partnerID;

    private Calendar c;

    /**
     * today is fixed in yyyy-MM-dd form when the view is built. fomatDate is the selected month
     * and comes in two forms: sdate writes zero-padded yyyy-MM-dd, and DateTimePicker writes
     * year-month with no padding.
     */
    String today, fomatDate;//格式化后的时间
    private DatePickerDialog dialog;

    /**
     * Written by reflushUI and passed to onRefresh, where both 1 and 2 make addNewReport visible.
     */
    private int showOrHide = 1;

    Month month;

    private String partnerName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.workreportsheet_listview, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.USERNAME == null) {

        }
    }


    //初始化视图方法
    void initView(View v) {
        addNewReport = (ImageView) v.findViewById(R.id.rightImage1);// 顶部添加按钮
        search = (ImageView) v.findViewById(R.id.rightImage);
        toptext = (TextView) v.findViewById(R.id.toptext);
        toptext.setText("我的月报");
        weekTimeView = (Button) v.findViewById(R.id.showdate);
        weekTimeView.setOnClickListener(relativeOnClickListener);
        goBack = (ImageView) v.findViewById(R.id.leftImage);
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In search mode, back posts message 200 so the handler can leave search mode and
                // reload the own-month list. Otherwise it calls toggle on the host, but only when
                // the host is an IBUMainActivity.
                if (isSearch) {
                    Message msg = myHandler.obtainMessage(200);
                    msg.sendToTarget();
                } else {
                    if (getActivity() instanceof IBUMainActivity) {
                        IBUMainActivity fca = (IBUMainActivity) getActivity();
                        fca.toggle();
                    }
                }
            }
        });

        addNewReport.setBackgroundResource(R.xml.add_selector);
        addNewReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddWorkReportActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tabcurrent", 3);
                intent.putExtras(bundle);
                // Request code 0x66 sends the result to the first branch of onActivityResult,
                // which reloads the list after a successful add.
                startActivityForResult(intent, 0x66);
            }
        });

        search.setBackgroundResource(R.xml.search_selector);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SharesChooseActivityMonth.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tabcurrent", 3);
                intent.putExtras(bundle);
                // Request code 101 sends the chosen partner back to onActivityResult, which
                // switches the fragment into search mode.
                startActivityForResult(intent, 101);
            }
        });

        listView = (ListView) v.findViewById(R.id.listView);
        // A cache color hint of 0 (transparent) keeps the list from drawing a solid background
        // while it scrolls.
        listView.setCacheColorHint(0);
        //set Default date

        c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get the month number people use.
        int getMonth = c.get(Calendar.MONTH) + 1;
        int getDay = c.get(Calendar.DAY_OF_MONTH);

        String strgetMonth, strgetDay;

        strgetMonth = String.valueOf(getMonth);
        strgetDay = String.valueOf(getDay);
        // Months and days below 10 get a leading zero, so month 3 becomes "03" and day 7 becomes
        // "07". This keeps today in yyyy-MM-dd form, which the date parsing and substrings later
        // rely on.
        if (10 > getMonth) {
            strgetMonth = "0" + strgetMonth;
        }
        if (10 > getDay) {
            strgetDay = "0" + strgetDay;
        }
        today = year + "-" + strgetMonth + "-" + strgetDay;
        fomatDate = today;
        // The button shows only yyyy-MM. showPicker later parses this text back to get the month
        // it opens on.
        weekTimeView.setText(year + "-" + strgetMonth);

        // 初始化列表数据
        mContents = new ArrayList<Month>();
        // mContents must exist before this call because the handler clears and refills it.
        // The adapter below wraps the same list instance, so notifyDataSetChanged in reflushUI
        // shows what the thread loaded.
        getList(today, currentpage);
        // The adapter is created after getList has started its thread. myHandler handles the reply
        // only after initView returns, so monthlist is set by then; handleMessage calls it without
        // a null check.
        monthlist = new MonthReportAdapter(getActivity(), mContents);
        listView.setAdapter(monthlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//月报列表的点击事件

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // arg2 is the row position. No header views are added to this list, so the
                // position indexes mContents directly. The tapped Month is stored in the
                // application object, and its id is also passed to the add screen.
                BaseApplication.getInstance().setmMonthContents(mContents.get(arg2));
                Intent intent = new Intent(getActivity(), AddWorkReportActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tabcurrent", 3);
                bundle.putString("id", mContents.get(arg2).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
        //初始化PullToResh--begin
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);
        // Header and footer both start hidden. Entering search mode turns the footer on.
        mPullToRefreshView.isFootViewShow(false);
        mPullToRefreshView.isHeaderViewShow(false);
    }


    //获取列表数据
    private void getList(final String time, final int currentpages) {
        // Each call opens a new progress dialog and stores it in pbDialog. The handler closes it
        // when the reply arrives.
        showProgressDialog(getResources().getText(R.string.string_tip)
                        .toString(),
                getResources().getText(R.string.waiting_tip).toString());
        // map is a field that each request rebuilds from scratch; the worker thread uses a copy
        // taken before it starts.
        map = "";
        // For example: username=<name>&monthreporttime=<time>&currentpage=1.
        map = "username=" + Config.USERNAME;
        map += "&monthreporttime=" + time;
        map += "&currentpage=" + String.valueOf(currentpages);
        final String params = map;

        new Thread(new Runnable() {

            @Override
            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    // The network call runs on a worker thread because Android forbids network
                    // access on the main thread. A timeout or connect failure is caught below and
                    // becomes its own message code.
                    String res = NetUtil.HttpPost(
                            Config.GET_MONTHREPORT_LIST_URL, params,
                            GET_MONTHRECORD_LIST);
                    // An empty reply sends FAILED with no obj, so the handler keeps the list that
                    // is already shown.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {
                            // If the reply cannot be parsed, code stays "" and jo stays null. The
                            // else branch then sends FAILED along with an empty list, which clears
                            // what is displayed.
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        // Every non-empty response replaces the list with a fresh one, so even an
                        // error code discards the previously loaded reports.
                        ArrayList<Month> loaded = new ArrayList<Month>();
                        // obj is attached before the loop fills the list. If a later field read
                        // throws, the generic catch still sends the reports parsed up to that
                        // point.
                        message.obj = loaded;
                        if ("100".equals(code)) {
                            // A missing array or key throws JSONException. The generic Exception
                            // catch turns it into FAILED.
                            JSONArray ja = jo.getJSONArray("monthreports");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Month months = new Month();
                                months.setId(joo.getString("id"));
                                months.setTitle(joo.getString("reportTitle"));
                                months.setCreatorName(joo.getString("creatorName"));
                                months.setDate(joo.getString("reportmonth"));
                                months.setDescribe(joo.getString("describe"));
                                months.setEdit(joo.getBoolean("isedit"));
                                months.setContentNext(joo.getString("contentNext"));
                                loaded.add(months);
                            }
                            message.what = GET_MONTHRECORD_LIST_SUCCESS;
                        } else if ("101".equals(code)) { //参数异常
                            // Negative codes are handled in myHandler: -3 goes to login or shows a
                            // toast, -2 refreshes the UI, and -1 goes back to login.
                            message.what = -3;
                        } else if ("106".equals(code)) {//服务器内部错误
                            message.what = -2;
                        } else if ("202".equals(code)) {//Session过期
                            message.what = -1;
                        } else {
                            message.what = GET_MONTHRECORD_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_MONTHRECORD_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_MONTHRECORD_LIST_FAILED;
                }
                // The message is delivered on myHandler's thread, so every change to views and
                // mContents happens there and never on this worker.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    // 获取搜索条件数据
    private void getSearchList(final String key, final int currentpages) {
        showProgressDialog(getResources().getText(R.string.string_tip)
                        .toString(),
                getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&currentpage=" + String.valueOf(currentpages);
        map += "&data=" + key;
        final String params = map;

        new Thread(new Runnable() {

            @Override
            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.HttpPost(
                            Config.GET_SEARCH_MONTHREPORT_URL, params,
                            GET_MONTHRECORD_LIST);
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
                        if ("100".equals(code)) {
                            JSONArray ja = jo.getJSONArray("monthreports");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                Month months = new Month();
                                months.setId(joo.getString("id"));

                                months.setDate(joo.getString("reportmonth"));
                                months.setDescribe(joo.getString("describe"));
                                months.setTitle(joo.getString("reportTitle"));
                                months.setCreatorName(joo
                                        .getString("creatorName"));
                                months.setContentNext(joo
                                        .getString("reportContentNext"));
                                // Search results are never editable here, whatever the server
                                // sends.
                                months.setEdit(false);
                                loaded.add(months);
                            }
                            message.what = GET_MONTHRECORD_LIST_SUCCESS;
                        } else if ("101".equals(code)) { // 参数异常
                            message.what = -3;
                        } else if ("106".equals(code)) {// 服务器内部错误
                            message.what = -2;
                        } else if ("202".equals(code)) {// Session过期
                            message.what = -1;
                        } else {
                            message.what = GET_MONTHRECORD_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_MONTHRECORD_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_MONTHRECORD_LIST_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each call replaces pbDialog with a new dialog. Back can cancel it, but a touch outside
     * cannot.
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(getActivity());
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            // Clearing the field makes a second close call do nothing.
            pbDialog = null;
        }
    }


    /**
     * showOrHide becomes 2 only when MyTools.monthCompare returns 0 for today and fomatDate and
     * nothing was loaded; otherwise it is 1. The adapter is notified on every call.
     */
    public synchronized void reflushUI() {
        Log.e("reflushUI", "reflushUI");
        // Makes the list visible whatever the outcome. The success, failed and -2 handler cases
        // all come through here.
        listView.setVisibility(View.VISIBLE);

        if (monthlist != null) {
            monthlist.notifyDataSetChanged();
        }
        if (MyTools.monthCompare(today, fomatDate) == 0 && mContents.size() == 0) {
            showOrHide = 2;
        } else {
            showOrHide = 1;
        }

        onRefresh(showOrHide);
    }

    /**
     * Values other than 1 and 2 leave addNewReport as it is.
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
     * The month button opens showPicker, not DateTimePicker.
     */
    View.OnClickListener relativeOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            showPicker(v);
        }
    };

    // 日期控件
    public void DateTimePicker(TextView showTextView) {
        // The view text is parsed as yyyy-MM-dd and re-formatted with padding. On ParseException
        // the text is used unchanged, so the substrings below need at least ten characters.
        String datestr = showTextView.getText().toString();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        try {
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

        // These are fixed positions in yyyy-MM-dd: year at 0 to 4, month at 5 to 7, day at 8 to
        // 10.
        int y = Integer.parseInt(datestr.substring(0, 4));
        int m = Integer.parseInt(datestr.substring(5, 7));
        int d = Integer.parseInt(datestr.substring(8, 10));
        // This form has no padding, so month 3 is written as year + "-3". DatePicker months count
        // from 0, hence m - 1 in init.
        fomatDate = y + "-" + m;
        DatePicker1.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                int month = monthOfYear + 1;
                // The picker's current date is stored on every scroll, not only when the dialog is
                // confirmed.
                fomatDate = year + "-" + month;
            }
        });
        builder.setTitle("时间选择:");
        builder.setView(textEntryView);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The confirm button writes the chosen year-month to the view and loads that month
                // through getList, without checking isSearch.
                showTextView.setText(fomatDate);
                showProgressDialog(getResources().getText(R.string.string_tip)
                                .toString(),
                        getResources().getText(R.string.waiting_tip).toString());
                getList(fomatDate, currentpage);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            // Cancel closes the dialog only. fomatDate keeps the last value the change listener
            // wrote.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create().show();
    }

    /**
     * Handles the month picked in showPicker. dayOfMonth is ignored, and the day comes from the
     * calendar captured in initView.
     */
    final DatePickerDialog.OnDateSetListener sdate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // 拿到的是0~11,需要加1
            int month = monthOfYear + 1;
            String strMonth = String.valueOf(month);
            // For example, monthOfYear 2 gives month 3, which is padded to "03" so the button
            // keeps its yyyy-MM form.
            if (10 > month) {
                strMonth = "0" + strMonth;
            }
            // c was set in initView, so this is the day of the month when the view was created,
            // not the day picked.
            int getDay = c.get(Calendar.DAY_OF_MONTH);
            String strgetDay = String.valueOf(getDay);
            if (10 > getDay) {
                strgetDay = "0" + strgetDay;
            }
            weekTimeView.setText(year + "-" + strMonth);
            fomatDate = year + "-" + strMonth + "-" + strgetDay;
            // Reloads either the search or the own list, depending on isSearch, for the new
            // fomatDate.
            refreshList();
        }
    };

    /**
     * Parses the button's yyyy-MM text and opens a date dialog on day 1 of that month, then hides
     * one picker column so only two remain.
     */
    public void showPicker(View v) {
        String datestr = weekTimeView.getText().toString().trim();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");// 设置日期格式
        try {
            datestr = df.format(df.parse(datestr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = Integer.parseInt(datestr.substring(0, 4));
        int mon = Integer.parseInt(datestr.substring(5, 7));
        int day = 1;
        // The dialog expects a month counted from 0, so mon - 1 is passed.
        dialog = new DatePickerDialog(getActivity(), sdate, year, mon - 1, day);
        dialog.setTitle("请选择月份");
        dialog.show();

        // The search runs after show() so that the dialog's layout exists in the decor view.
        DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
                .getDecorView());

        // 隐藏DatePicker中的日选择框，只保留年和月
        if (dp != null) {
            // Below API level 11 the picker columns are direct children of the DatePicker's first
            // child. From 11 on they sit one level deeper. The two branches below walk those two
            // layouts.
            int sysVersion = Integer.parseInt(Build.VERSION.SDK);

            System.out.println("Product Model: " + android.os.Build.MODEL + ","
                    + Build.VERSION.SDK + "," + Build.VERSION.RELEASE
                    + "sysVersion====" + sysVersion);

            if (sysVersion < 11) {

                int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0)
                        .getLayoutParams().width;
                int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2)
                        .getLayoutParams().width;
                int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1)
                        .getLayoutParams().width;
                Log.w("test", "width1===" + width1 + "width2===" + width2
                        + "width3===" + width3);

                // Compares the layout widths of columns 0 and 2 and hides the one that is not
                // wider (column 2 when column 0 is wider). Column 1's width is only logged.
                if (width1 > width2) {
                    ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(
                            View.GONE);
                } else {
                    ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(
                            View.GONE);
                }
                System.out.println(1);
            } else {

                int width1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
                        .getChildAt(0)).getChildAt(0).getLayoutParams().width;
                int width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
                        .getChildAt(0)).getChildAt(2).getLayoutParams().width;
                int width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
                        .getChildAt(0)).getChildAt(1).getLayoutParams().width;

                Log.w("test", "width1===" + width1 + "width2===" + width2
                        + "width3===" + width3);

                // Here the wider of columns 0 and 2 is hidden: column 0 when it is wider,
                // otherwise column 2.
                if (width1 > width2) {
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
                            .getChildAt(0).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
                            .getChildAt(2).setVisibility(View.GONE);
                }
                System.out.println(2);

            }
        }
    }

    /**
     * Searches depth-first in child order and returns the first DatePicker found. It returns null
     * when group is null or holds no DatePicker.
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

    //处理查询返回的结果
    public Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has detached are dropped, because every case
            // below needs the host activity.
            if (getActivity() == null) {
                return;
            }
            // Only loader replies that reached the server and got a reply carry a list. Messages
            // 200 and network errors have none and keep the current rows. Changing the list in
            // place keeps it as the same list the adapter wraps.
            if (msg.obj instanceof ArrayList) {
                mContents.clear();
                mContents.addAll((ArrayList<Month>) msg.obj);
                monthlist.notifyDataSetChanged();
            }
            switch (msg.what) {
                case GET_MONTHRECORD_LIST_SUCCESS: // 获取数据成功
                    closeProgressDialog();
                    reflushUI();
                    break;

                case GET_MONTHRECORD_LIST_FAILED:// 获取数据失败
                    closeProgressDialog();
                    reflushUI();
                    break;

                case NETWORK_CONNECTION_FAILS:// 网络连接错误
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.http_nocon,
                            Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT://网络连接超时
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.http_timeout,
                            Toast.LENGTH_SHORT).show();
                    break;

                case 200: // 刷新列表
                    // Sent by the back button in search mode. It leaves search mode, restores the
                    // title and reloads fomatDate's month through getList.
                    isSearch = false;
                    toptext.setText("工作月报");
                    currentpage = 1;
                    refreshList();
                    break;

                case -3: // 参数异常
                    closeProgressDialog();
                    // With no stored username the parameter error is treated as a lost login: the
                    // app opens the login screen and finishes the host. Otherwise it only shows a
                    // toast.
                    if (null == Config.USERNAME
                            || "".equals(Config.USERNAME.trim())) {
                        closeProgressDialog();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.get_list_pramater_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -2: // 服务器内部错误
                    // A server error goes the same way as a failed load. The empty list from the
                    // reply has already been applied above.
                    closeProgressDialog();
                    reflushUI();
                    break;
                case -1://session过期时重新登录
                    // An expired session shows a toast, opens the login screen and finishes the
                    // host so the user cannot come back to this screen.
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.session_tip,
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                // Shows the login-limitation toast, then opens the login screen and finishes the
                // host the same way.
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.login_limitation,
                            Toast.LENGTH_SHORT).show();
                    Intent intent5 = new Intent();
                    intent5.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent5);
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. A cancelled add or search screen leaves the list and
        // the mode unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 0x66://把添加页面传回来的数据刷新到列表
                    if (null != bundle) {
                        String flag = bundle.getString("flag");
                        if ("success".equals(flag)) {
                            // Reloads the month shown on the button, in yyyy-MM form, through
                            // getList, even when in search mode.
                            String data2 = weekTimeView.getText().toString();
                            getList(data2, currentpage);
                        }
                    }
                    break;
                case 101:
                    if (null != bundle) {
                        searchresult = "";
                        // searchresult is overwritten by refreshList with JSON from getSearchData
                        // before the request is sent.
                        searchresult = bundle.getString("searchresult");
                        searchTxt = bundle.getString("searchTxt");
                        topText = bundle.getString("partnerName");
                        partnerID = bundle.getString("partnerID");
                        partnerName = bundle.getString("partnerName");
                        currentpage = 1;
                        // With isSearch set, refreshList and the back button now take the search
                        // path. The title uses the partner's name.
                        isSearch = true;
                        toptext.setText(partnerName + "的月报");

                        mPullToRefreshView.isFootViewShow(true);

                        refreshList();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both paths use fomatDate: getList sends it directly, and the search path sends it inside the
     * JSON from getSearchData.
     */
    private void refreshList() {
        if (isSearch) {
            searchresult = getSearchData(partnerID);
            getSearchList(searchresult, currentpage);
        } else {
            getList(fomatDate, currentpage);
        }
    }

    private String getSearchData(String pID) {
        // Builds JSON by joining strings, for example
        // {"reportDate":"<fomatDate>","employeeId":"<pID>"}. A null pID is written as the text
        // null, because Java string concatenation turns null into "null".
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"reportDate\":\"" + fomatDate + "\",");
        sb.append("\"employeeId\":\"" + pID + "\"");
        sb.append("}");
        return sb.toString();
    }
}
