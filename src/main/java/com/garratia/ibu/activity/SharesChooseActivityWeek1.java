/*
 * Shows a paged list of employees fetched from the server, grouped by the first pinyin letter of
 * each name, lets the user pick one and hand it back to the caller, and lets the user toggle a
 * weekly care flag per employee. Each request builds `req`, runs on a new thread that fills the
 * shared `shareds` list and posts a result code to `myHandler`. On the UI thread the handler sorts
 * the list, refreshes `MyAdapter`, shows toasts or sends the user to LoginActivity. A tap on a
 * row's care icon posts message 100, which opens a bottom popup whose confirm button calls
 * sendIdData, and a successful reply flips that row's flag.
 */
package com.garratia.ibu.activity;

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

/**
 * Implements View.OnClickListener so that initPopWindow can route both popup buttons to onClick
 * below.
 */
public class SharesChooseActivityWeek1 extends BaseActivity implements
        View.OnClickListener {
    private ImageView goBack;// 返回
    private ImageView beSure = null;
    private TextView topTextView = null;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private SideBar sideBar2;
    private TextView dialog2;
    private ImageView newsearch;
    private EditText choose;
    private String partnerName;
    private RelativeLayout newsearchlayout;
    private ImageButton btnBack;
    private Button btnSearch;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    private ArrayList<Shared> shareds = new ArrayList<Shared>();
    private MyAdapter myAdapter = null;
    private GarratiaProgressDialog pbDialog;
    /**
     * Passed as the third argument of NetUtil.HttpPost by all three request methods.
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
    /**
     * Index of the row whose care icon was tapped; message 100 sets it and UPDATE_LIST_SUCCESS
     * flips the flag of that same row.
     */
    private int position;

    /**
     * Values placed in Message.what by the worker threads; the handler also switches on the raw
     * codes -3, -2, -1, 505, 100, 6 and 7.
     */
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;

    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;

    public static final int NETWORK_CONNECTION_FAILS = 100103;

    public static final int HTTP_TIMEOUT = 100104;
    public static final int UPDATE_LIST_SUCCESS = 100105;
    public static final int UPDATE_LIST_FAILED = 100106;

    /**
     * Both page counters are overwritten from the server reply; pull-up loads currentpage + 1 only
     * while currentpage < totalpage.
     */
    int totalpage;
    int currentpage = 1;
    /**
     * getTime writes zero-padded month, day and year strings here as a side effect.
     */
    String day;
    String month;
    String year;
    /**
     * Request body built on the UI thread by getList, getList1 or sendIdData and read later by the
     * worker thread, so each new request overwrites the previous body.
     */
    private String req = "";
    private String partnerid;
    /**
     * Search text returned by IBUSearchPublicActivity; getData1 sends it as "q". It starts as a
     * single space until a search result arrives.
     */
    private String searchContent = " ";
    /**
     * Read from the "tabcurrent" extra; 1, 2 and 3 choose the activity class of the result intent,
     * and 3 makes getTime return year-month only.
     */
    private int tabcurrent = 1;
    private RelativeLayout relativeLayout;// 半透明页面
    /**
     * Created by initPopWindow; message 100 shows it and the popup buttons dismiss it.
     */
    private static PopupWindow popupWindow;// show出来的popwindow
    /**
     * Employee id of the row whose care icon was tapped; sendIdData sends it as "creatorId".
     */
    private static String createId;// 被点击关注的员工ID
    private ArrayList<String> menu = new ArrayList<String>();
    private IBUCustomerMenuAdapter menuAdapter;
    private ListView popListView;
    private Button btnBottom;
    /**
     * Weekly care flag of the tapped row, copied when the popup opens; sendIdData calls the delete
     * URL when it is "1" and the add URL otherwise.
     */
    private static String wCare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no logged-in user nothing is inflated and no listeners or requests are set up.
        // initView must run before initData because initData uses the views it finds.
        if (Config.USERNAME != null) {

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_list_update);
            initView();
            initData();
        }

    }

    /**
     * Looks up every view used later; listView is the inner ListView of the pull-to-refresh
     * wrapper, so the adapter and dividers go on it.
     */
    public void initView() {

        goBack = (ImageView) findViewById(R.id.leftImage);
        beSure = (ImageView) findViewById(R.id.rightImage);
        // The right-hand title image is hidden, so this screen has no confirm action in its title
        // bar.
        beSure.setVisibility(View.INVISIBLE);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_sc_ptlv);
        topTextView = (TextView) findViewById(R.id.toptext);
        listView = pullToRefreshListView.getRefreshableView();
        newsearchlayout = (RelativeLayout) findViewById(R.id.newsearchlayout);
        newsearch = (ImageView) findViewById(R.id.newsearch);
        choose = (EditText) findViewById(R.id.choose);
        sideBar2 = (SideBar) findViewById(R.id.sidrbar2);
        dialog2 = (TextView) findViewById(R.id.dialog2);

        btnBack = (ImageButton) findViewById(R.id.ib_chose_add_back);
        btnSearch = (Button) findViewById(R.id.ibu_list_serach_et1);

        // 半透明框
        relativeLayout = (RelativeLayout) findViewById(R.id.sc_bk_rl);
        btnBottom = (Button) findViewById(R.id.sc_btn_bottom);
    }

    private void initData() {

        newsearchlayout.setVisibility(View.VISIBLE);
        choose.setHint("\u8bf7\u8f93\u5165\u5458\u5de5\u59d3\u540d");

        // The launching intent must carry extras; a missing "tabcurrent" key gives 0, which
        // matches none of the three result classes.
        tabcurrent = this.getIntent().getExtras().getInt("tabcurrent");

        // Hides the keyboard, then reloads with refresh = true so the list is replaced by matches
        // for the typed text, which getData reads. It requests currentpage rather than page 1, so
        // after paging to page 2 the new query asks for page 2.
        newsearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                getList(currentpage, true);
            }
        });

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        // Pull-down resets to page 1 and replaces the list. Pull-up appends the next page. For
        // example, with currentpage 2 and totalpage 3 it requests page 3 with refresh = false; at
        // page 3 of 3 it only shows a toast.
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    public void onRefresh(boolean isDown) {

                        if (isDown) {
                            currentpage = 1;
                            req = "";
                            getList(currentpage, true);

                        } else {
                            if (currentpage < totalpage) {
                                req = "";
                                getList(currentpage + 1, false);
                                // The refresh indicator is closed as soon as the request starts;
                                // the handler calls onRefreshComplete again when the reply
                                // arrives.
                                pullToRefreshListView.onRefreshComplete();

                            } else {

                                Toast.makeText(SharesChooseActivityWeek1.this,
                                        "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9875",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        // The adapter wraps the `shareds` list itself, so rows added or cleared by the worker
        // threads appear after notifyDataSetChanged. setHandler lets each row post message 100
        // when its care icon is tapped.
        myAdapter = new MyAdapter(this, R.layout.layout_list_item4_update,
                shareds);
        myAdapter.setHandler(myHandler);

        listView.setAdapter(myAdapter);
        // The popup must exist before any row can post message 100, because that case calls
        // popupWindow.isShowing.
        initPopWindow();

        // 设置分割线
        listView.setDivider(getResources().getDrawable(R.drawable.line_list));
        // Takes the id and name from the tapped row and chooses the target class from tabcurrent.
        // It puts the JSON from getItemData plus the name and id into the extras, then returns
        // them with RESULT_OK and finishes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {

                partnerid = shareds.get(position).getEmployeeId();
                partnerName = shareds.get(position).getEmployeeName();

                Intent intent = new Intent();
                if (tabcurrent == 1)
                {
                    intent.setClass(getApplicationContext(), DaysheetActivity.class);
                    System.out.println("----tabcurrent == 1--->");
                }

                else if (tabcurrent == 2)
                    intent.setClass(getApplicationContext(), WeeksheetActivity.class);
                else if (tabcurrent == 3)
                    intent.setClass(getApplicationContext(), MonthsheetActivity.class);

                Bundle bundle = new Bundle();
                // getItemData reads partnerid, so the two assignments above must come before this
                // call.
                bundle.putString("searchresult", getItemData());
                bundle.putString("partnerName", partnerName);
                bundle.putString("partnerID", partnerid);
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                SharesChooseActivityWeek1.this.finish();

            }
        });

        sideBar2.setTextView(dialog2);
        // The touched letter's char code is matched against each row's sort letter. -1 means no
        // row starts with that letter, and the list then stays where it is.
        sideBar2.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置  
                int position = myAdapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharesChooseActivityWeek1.this.finish();
            }
        });

        // Opens the shared search screen with type 3 under REQUESTCODE1; the chosen text comes
        // back through onActivityResult.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                
            	Intent intent = new Intent();
        		intent.setClass(SharesChooseActivityWeek1.this,
        				IBUSearchPublicActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putInt("type", 3);
        		intent.putExtras(bundle);
        		startActivityForResult(intent, REQUESTCODE1);
            }
        });
        // First load: page 1, replacing any rows.
        getList(currentpage, true);
    }

    static final private int REQUESTCODE1 = 201;

    /**
     * 为数据填充排序用的首字母
     */
    private void filledSortData(ArrayList<Shared> objlist) {
        // Each employee gets the uppercased first character of the name's pinyin if it is A–Z.
        // Anything else, including an empty pinyin string or one starting with a digit, gets "#".
        // For example, pinyin "zhang" gives "Z". The handler must call this before sorting,
        // because PinyinComparator and the section lookup read these letters.
        for (Shared item : objlist) {
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(item
                    .getEmployeeName());
            String sortString = "";
            if (pinyin.length() > 0) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            } else {
                sortString = "";
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
        }

    }

    /**
     * Builds the result JSON by plain concatenation: employeeId from partnerid, reportDate from
     * getTime(2) and an empty projectName. Values are not escaped.
     */
    public String getItemData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"employeeId\":\"" + partnerid + "\",");
        sb.append("\"reportDate\":\"" + getTime(2).toString().trim()
                + "\",");
        sb.append("\"projectName\":\"" + "" + "\"");
        sb.append("}");
        return sb.toString();

    }

    /**
     * Calendar.MONTH is zero-based, hence the + 1 throughout. An index of 1 forces the first day
     * of the month; any other index keeps today.
     */
    public String getTime(int index) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

        if (index == 1) {

            dayofmonth = 1;

        }
        // 月份加1 补0

        if (10 > month + 1) {
            this.month = "0" + (month + 1);
        } else {
            this.month = String.valueOf(month + 1);
        }

        if (10 > dayofmonth) {
            this.day = "0" + dayofmonth;
        } else {
            this.day = String.valueOf(dayofmonth);
        }
        this.year = String.valueOf(year);
        // For tabcurrent 3 only year and month are returned, in the form Y-M; otherwise the form
        // is Y-M-D.
        if (tabcurrent == 3)
            return year + "-" + (month + 1);
        else
            return year + "-" + (month + 1) + "-" + dayofmonth;

    }

    /* 接收activity返回结果 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful REQUESTCODE1 reply is handled. data.getExtras() must be non-null here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE1:
                    searchContent = data.getExtras().getString("searchContent");
                    currentpage = 1;
                    totalpage = 1;
                    // getList1 fetches on a background thread, so the notifyDataSetChanged that
                    // follows runs before the reply; the handler refreshes the list again when it
                    // arrives.
                    getList1(currentpage, true);
                    myAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Produces {"q":"<trimmed search box text>"} without escaping; getList URL-encodes the whole
     * string.
     */
    public String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"q\":\"" + choose.getText().toString().trim()
                + "\"");
        sb.append("}");
        return sb.toString();

    }

    /**
     * Posts data=<json>&username=<name>&currentpage=<currentpages>, with the data value URL-encoded.
     */
    public void getList(int currentpages, final boolean refresh) {
        // Every result code this request can post is handled by a case that calls
        // closeProgressDialog.
        showProgressDialog(getResources().getText(R.string.string_tip)
                        .toString(),
                getResources().getText(R.string.waiting_tip).toString());

        // req is a field shared with getList1 and sendIdData; the worker thread reads it only when
        // it starts the POST.
        req = "";
        req += "data=" + NetUtil.encode(getData());
        req += "&username=" + Config.USERNAME;
        req += "&currentpage=" + currentpages;

        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = new Message();
                try {

                    String res = NetUtil.HttpPost(
                            Config.GET_WORKREPORT_EMPLOYEE_URL, req,
                            GET_SHORTMESSAGE_LIST);
                    // An empty response is treated as a plain failure.
                    if (!"".equals(res)) {
                        JSONObject jo = null;
                        try {

                            // If parsing fails, code stays "" and falls through to
                            // GET_SHORTMESSAGE_LIST_FAILED below.
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Server codes map to handler codes: 100 is success, 202 becomes -1
                        // (session), 505 stays 505, 101 becomes -3, 106 becomes -2, and anything
                        // else is a failure.
                        if ("100".equals(code)) {

                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                            // A non-numeric page value throws NumberFormatException, which the
                            // generic catch turns into a failure. Because the parsing comes before
                            // the clear, the old rows then stay in place.
                            totalpage = Integer.parseInt((jo
                                    .getString("totalpage")));
                            currentpage = Integer.parseInt((jo
                                    .getString("currentpage")));

                            // Rows are cleared and appended here on the worker thread; sorting and
                            // adapter notification happen later in the handler.
                            if (refresh == true)
                                shareds.clear();

                            // Each entry must carry all six keys. A missing one throws
                            // JSONException into the generic catch, leaving the rows added so far
                            // in the list.
                            JSONArray ja = jo.getJSONArray("employeesList");
                            for (int i = 0; i < ja.length(); i++) {

                                JSONObject joo = (JSONObject) ja.get(i);

                                Shared shared = new Shared();

                                shared.setEmployeeId(joo.getString("employeeId"));
                                shared.setEmployeeName(joo.getString("employeeName"));
                                shared.setDepartmentName(joo.getString("employeeDepartmentName"));//部门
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

                // Hands the result to the UI thread, where the handler updates the views.
                myHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Code 101: if a non-blank username is set, only a parameter-error toast is shown;
                // otherwise the user is sent to LoginActivity and this screen finishes.
                case -3:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(getApplication(),
                                R.string.get_list_pramater_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    closeProgressDialog();
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    break;
                // Code 106: no message is shown; the list is only refreshed.
                case -2:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    reflushUI();
                    break;
                // Code 202: a session toast is shown, then LoginActivity is opened and this screen
                // finishes.
                case -1:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent sessionIntent = new Intent();
                    sessionIntent.setClass(SharesChooseActivityWeek1.this, LoginActivity.class);
                    startActivity(sessionIntent);
                    finish();
                    break;
                // Code 505: a login-limitation toast is shown, then LoginActivity is opened and
                // this screen finishes.
                case 505:

                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.login_limitation,
                            Toast.LENGTH_SHORT).show();
                    Intent xoel = new Intent();
                    xoel.setClass(getApplicationContext(), LoginActivity.class);

                    startActivity(xoel);
                    finish();
                    break;
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                    pullToRefreshListView.onRefreshComplete();
                    // Sort letters must be filled before sorting, and the list must be sorted
                    // before refreshing. The adapter shows a letter header only on the first row
                    // of each letter, which requires equal letters to be adjacent.
                    filledSortData(shareds);

                    // 根据a-z进行排序源数据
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
                    Toast.makeText(getApplicationContext(),
                            R.string.http_nocon, Toast.LENGTH_SHORT)
                            .show();

                    break;

                case HTTP_TIMEOUT:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(),
                            R.string.http_timeout, Toast.LENGTH_SHORT)
                            .show();

                    break;
                // Flips the tapped row's flag locally rather than reloading: "1" becomes "0", and
                // any other value becomes "1".
                case UPDATE_LIST_SUCCESS:
                    // 切换关注状态
                    if (shareds.get(position).getWeeklyCare().equals("1")) {
                        shareds.get(position).setWeeklyCare("0");
                    } else {
                        shareds.get(position).setWeeklyCare("1");
                    }
                    closeProgressDialog();
                    reflushUI();
                    break;
                case UPDATE_LIST_FAILED:
                    closeProgressDialog();
                    break;
                // msg.obj is the row index boxed by obtainMessage in MyAdapter.getView. The row's
                // id and current flag are saved for sendIdData, the dim overlay is shown, and the
                // popup opens at the bottom.
                case 100:// 点击关心弹出PopWindow
                    position = (Integer) msg.obj;
                    createId = shareds.get(position).getEmployeeId();
                    wCare =  shareds.get(position).getWeeklyCare();
                    relativeLayout.setVisibility(View.VISIBLE);
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0,
                                0);
                    }
                    break;
                // Same action as the popup's confirm button in onClick.
                case 6:// 确认关注
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
                    sendIdData(createId, "1");
                    break;
                // Same action as the popup's cancel button; dismissing it also hides the overlay
                // through the dismiss listener.
                case 7:// 点击取消按钮
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 更新界面
     */
    private synchronized void reflushUI() {

        // Only notifies the adapter; the data changes themselves are made by the callers and
        // worker threads.
        myAdapter.notifyDataSetChanged();

    }

    /**
     * Row view references stored as the row's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView headImg, callPhone;
        public TextView company, catalog;
        public TextView name;
        CheckBox chooseit;
    }

    /**
     * ArrayAdapter over the activity's `shareds` list. Its sections are the char codes of each
     * row's first sort letter, which both the sidebar and the row headers use.
     */
    public static class MyAdapter extends ArrayAdapter<Shared> implements
            SectionIndexer {
        private ArrayList<Shared> items;
        private int textViewId;
        private Context context;
        /**
         * item and viewHolder hold whichever row getView bound last; they are not per-row state.
         */
        private Shared item;
        public View callPhone;
        private ViewHolder viewHolder;
        public Handler mHandler;
        private DisplayImageOptions options;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

        public MyAdapter(Context context, int textViewResourceId,
                         ArrayList<Shared> objects) {
            super(context, textViewResourceId, objects);

            this.context = context;
            this.items = objects;
            textViewId = textViewResourceId;

            // Image options: default_head for the loading, empty-URL and failure cases, caching in
            // memory and on disk, RGB_565 bitmaps and corners rounded with radius 10.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.default_head)
                    .showImageForEmptyUri(R.drawable.default_head)
                    .showImageOnFail(R.drawable.default_head).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(10)).build();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View convertView1 = convertView;

            item = items.get(position);

            // A new row view is inflated only when there is no recycled one; otherwise the holder
            // is taken from its tag.
            if (convertView1 == null) {

                LayoutInflater inflateItem = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                convertView1 = inflateItem.inflate(textViewId, null);
                viewHolder.chooseit = (CheckBox) convertView1
                        .findViewById(R.id.chooseit);
                viewHolder.name = (TextView) convertView1.findViewById(R.id.name);
                viewHolder.headImg = (ImageView) convertView1
                        .findViewById(R.id.headImg);
                viewHolder.callPhone = (ImageView) convertView1
                        .findViewById(R.id.callPhone);
                viewHolder.company = (TextView) convertView1.findViewById(R.id.company);
                viewHolder.catalog = (TextView) convertView1.findViewById(R.id.catalog);
                convertView1.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView1.getTag();
            }

            if (item != null) {
                viewHolder.name.setText(item.getEmployeeName());
                // A non-empty URL is loaded asynchronously by the image loader; a null or empty
                // URL shows the local "man" drawable instead.
                if (item.getHeaderImg() != null && item.getHeaderImg().length() != 0) {
                    imageLoader.displayImage(item.getHeaderImg(), viewHolder.headImg,
                            options, animateFirstListener);
                } else {
                    viewHolder.headImg.setImageResource(R.drawable.man);
                }

                viewHolder.name.setText(item.getEmployeeName());
                viewHolder.company.setText(item.getDepartmentName());

                // The listener is set again on every bind so that it captures this call's
                // position; a recycled view therefore posts its current row index, not an old one.
                viewHolder.callPhone.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(100,
                                    position);

                            message.sendToTarget();
                        }

                    }
                });

                // "0" shows the add-care icon and any other value shows the cared icon. A null
                // flag would throw here.
                if (item.getWeeklyCare().equals("0")) {
                    viewHolder.callPhone.setBackgroundResource(R.drawable.icon_addcare);
                } else {
                    viewHolder.callPhone.setBackgroundResource(R.drawable.icon_cared);
                }
            }

            // A letter header is shown only on the first row with that letter. For example, with
            // letters A, A, B, rows 0 and 2 show headers and row 1 hides its header.
            int section = getSectionForPosition(position);

            if (position == getPositionForSection(section)) {
                viewHolder.catalog.setVisibility(View.VISIBLE);
                viewHolder.catalog.setText(item.getSortLetters());
            } else {
                viewHolder.catalog.setVisibility(View.GONE);
            }

            return convertView1;
        }

        /**
         * Linear scan for the first row whose sort letter equals the given char code; returns -1
         * if there is none. It relies on every sort letter being non-empty, which filledSortData
         * ensures.
         */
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
            // The first sort-letter char is widened to an int, so section numbers are char codes
            // such as 65 for "A".
            return items.get(position).getSortLetters().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        public void setHandler(Handler mHandler) {
            this.mHandler = mHandler;
        }
    }

    /**
     * Each call creates a new dialog and overwrites pbDialog. The dialog can be cancelled with
     * back but not by touching outside it.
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
        // Null-safe, and it clears the reference, so repeated calls do nothing.
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }

    }

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    public class PinyinComparator implements Comparator<Shared> {

        /**
         * Equal letters compare as 0, "@" goes before everything and "#" goes after everything,
         * and any other letters compare as strings. For example, o1 "#" against o2 "B" reaches the
         * second branch and returns 1, so "#" rows end up last.
         */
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

    @Override
    public void onPause() {
        // Dismisses any progress dialog so it does not outlive the paused window.
        closeProgressDialog();
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED with no
        // data.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds {"employeename":"","customerid":id,"customername":name} by concatenation, without
     * escaping.
     */
    public String getData(String id, String name) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"employeename\":\"" + "" + "\",");
        sb.append("\"customerid\":\"" + id + "\",");
        sb.append("\"customername\":\"" + name + "\"");

        sb.append("}");
        return sb.toString();

    }

    /** 按钮监听事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismissing the popup also hides the overlay through its dismiss listener. The "1"
            // flag is always sent; whether the care is added or removed depends on wCare inside
            // sendIdData.
            case R.id.btn:// 确认
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
                sendIdData(createId, "1");
                break;
            case R.id.btnCancel:// 取消
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }

    }

    /** popwindow属性设置 */
    void initPopWindow() {

        // Builds the bottom popup once: both buttons go to onClick, it spans the full width and is
        // as tall as its content, and its animation comes from AnimBottom.
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.ibu_customer_menu, null);
        Button btn = (Button) contentView.findViewById(R.id.btn);
        btn.setText("确定");
        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        // 设置按钮的点击事件
        btn.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        // 设置动画
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // A non-null background lets an outside-touchable PopupWindow dismiss itself on an outside
        // touch.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setFocusable(true);
        // 监听取消事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                relativeLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Same shape as getData, but it uses the text returned by the search screen instead of the
     * search box.
     */
    public String getData1() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"q\":\"" + searchContent + "\"");
        sb.append("}");
        return sb.toString();

    }

    /**
     * Same request and reply handling as getList; only the "q" value differs, coming from
     * searchContent through getData1.
     */
    public void getList1(int currentpages, final boolean refresh) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());

        req = "";
        req += "data=" + NetUtil.encode(getData1());
        req += "&username=" + Config.USERNAME;
        req += "&currentpage=" + currentpages;

        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = new Message();
                try {

                    String res = NetUtil.HttpPost(
                            Config.GET_WORKREPORT_EMPLOYEE_URL, req,
                            GET_SHORTMESSAGE_LIST);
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
                            totalpage = Integer.parseInt((jo
                                    .getString("totalpage")));
                            currentpage = Integer.parseInt((jo
                                    .getString("currentpage")));

                            if (refresh == true)
                                shareds.clear();

                            JSONArray ja = jo.getJSONArray("employeesList");
                            for (int i = 0; i < ja.length(); i++) {

                                JSONObject joo = (JSONObject) ja.get(i);

                                Shared shared = new Shared();

                                shared.setEmployeeId(joo.getString("employeeId"));
                                shared.setEmployeeName(joo.getString("employeeName"));
                                shared.setDepartmentName(joo.getString("employeeDepartmentName"));//部门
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
        }).start();

    }

    /**
     * Builds the care request JSON: the first argument becomes "creatorId" and the second
     * "attendFlag".
     */
    private String getCareData(String customerId, String propertyId) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"creatorId\":\"" + customerId + "\",");
        sb.append("\"attendFlag\":\"" + propertyId + "\"");

        sb.append("}");
        return sb.toString();

    }

    private void sendIdData(final String Id, String Flag) {
        req = "";
        req += "username=" + Config.USERNAME;
        // Unlike the list requests, the data value here is appended without NetUtil.encode.
        req += "&data=" + getCareData(Id, Flag);
        new Thread(new Runnable() {
            public void run() {
                String res = null;
                String code = "";
                // obtainMessage binds the message to myHandler, which sendToTarget below relies
                // on.
                Message message = myHandler.obtainMessage();
                try {
                    // 已关注则取消关注，否则添加关注
                    if(wCare.equals("1")){
                        res = NetUtil.HttpPost(Config.DELCARE_URL, req,
                                GET_SHORTMESSAGE_LIST);
                    }else{
                        res = NetUtil.HttpPost(Config.ADDCARE_URL, req,
                                GET_SHORTMESSAGE_LIST);
                    }
                    if (!"".equals(res)) {
                        try {

                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        // Unlike the list requests, there is no 505 branch here, so a 505 reply
                        // ends as UPDATE_LIST_FAILED, which only closes the progress dialog.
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
        }).start();
    }

}
