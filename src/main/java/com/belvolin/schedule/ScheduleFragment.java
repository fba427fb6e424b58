/*
 * Shows the signed-in user's schedule entries for one date: a strip of seven weekday buttons, a
 * month calendar that slides in and out, and a pull-to-refresh list filled from the server.
 * Picking a date in the week strip or the calendar sets the shared `today` field and resets
 * paging. refreshList then chooses one of three requests: the plain date list, a sale-chance
 * search or a user search, depending on isWorkMatesSch and isSaleSch. Each request runs on its own
 * worker thread and sends one result code to mHandler, which closes the progress dialog, parses
 * the JSON into dataList_bk, copies it into dataList and notifies the adapter. A bottom popup menu
 * and onActivityResult start the create, sale-chance and user-chooser screens, and their results
 * switch the search mode.
 */
package com.belvolin.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUSaleChanceChooseActivity;
import com.belvolin.calendar.BtCalendarView;
import com.belvolin.calendar.OnDateSelectedListener;
import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.UserChooseActivity;
import com.garratia.ibu.adapter.DayReportAdapter;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;
import com.brinevo.ibu.view.GeneralTipsView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for the back and more buttons and for every popup menu
 * button, so onClick tells them apart by view id.
 */
public class ScheduleFragment extends Fragment implements OnClickListener {
    /**
     * These are the `what` codes that worker threads send to mHandler. The handler's switch also
     * uses -1, -2, -3, 505, 6 to 9, 100 and 200, so a new code must not reuse any of those values.
     */
    private static final int DELETE_DAYRECORD_FAILTURE = 100105;
    private static final int DELETE_DAYRECORD_SUCCESS = 100106;
    /**
     * This value is not a handler code. Every list and search request passes it as the last
     * argument of NetUtil.HttpPost.
     */
    private static final int GET_DAYRECORD_LIST = 1001;
    private static final int GET_DAYRECORD_LIST_FAILED = 100102;
    private static final int GET_DAYRECORD_LIST_SUCCESS = 100101;
    private static final int GET_DAYRECORD_LIST_SUCCESS_SEARCH = 100109;
    private static final int HTTP_TIMEOUT = 100104;
    private static final int NETWORK_CONNECTION_FAILS = 100103;

    /**
     * The back button reads this only when no search result is showing. When true it calls
     * gotoMainFragment on the host activity; when false it calls toggle.
     */
    public boolean backToMainPage = false;

    // 引导页的提示信息
    String[] args = {"1、 工作上的事，随手记 ！", "2、分享给同事和好友！", "3、更多功能请猛戳右上角！", "4、大家都来说说！"};
    /**
     * These drawables pair with the tip strings in args by index, so both arrays must keep the
     * same length and order for GeneralTipsView.
     */
    private int res[] = {R.drawable.rc_1, R.drawable.rc_2, R.drawable.rc_3, R.drawable.rc_4};

    private TextView tvTitle;
    private Button btnSun, btnMon, btnTues, btnWed, btnThur, btnFri, btnSat;
    private Button btnBottom;
    private ImageButton btnBack, btnMore;
    private BtCalendarView cv;
    private RelativeLayout swipeRe;
    private RelativeLayout relativeLayout;
    private weekClickListener clickListener;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private GestureDetector mGestureDetector;
    private ListView popListView;
    private IBUCustomerMenuAdapter menuAdapter;
    private PopupWindow popupWindow;
    private ArrayList<String> menu = new ArrayList<String>();
    private Rect normal = new Rect();
    private GarratiaProgressDialog pbDialog;
    private DayReportAdapter adapter;
    /**
     * This is the list the adapter was built with, so it must be changed in place with clear and
     * addAll rather than replaced. Item click and long-click handlers index it by list position.
     */
    private ArrayList<Day> dataList = null;
    /**
     * Rows collected across pages. A refresh of page 1 clears it and later pages append to it, and
     * after each parse its whole content is copied into dataList.
     */
    private ArrayList<Day> dataList_bk = null;
    /**
     * The 1-based page to request next. handleData and handleDataSearch overwrite it with the page
     * number the server reports.
     */
    private int currentpage = 1;
    /**
     * The page count from the last successful response. Pull-up loading stops once currentpage
     * passes it.
     */
    private int totalpage;
    /**
     * The selected date as year-month-day with no zero padding, so month 3 and day 5 end in
     * "-3-5". getList sends it as the keyword, and both search filters send it as reportDate.
     */
    private String today;
    /**
     * The body of the most recent request. It is built on the calling thread and read by the
     * worker thread that the same call starts.
     */
    private String map;
    /**
     * The JSON filter built for the latest search request.
     */
    private String searchresult;

    /**
     * The weekday strip. Its touch listener feeds the gesture detector, so a fling on it slides
     * the calendar back in.
     */
    private LinearLayout week;
    /**
     * Employee ids returned by the user chooser. They are sent back to the chooser as the current
     * selection, and the filter is rebuilt from them for every page of a user search.
     */
    private ArrayList<String> partnerId;
    private ArrayList<String> partnerName;
    /**
     * Project name returned by the sale-chance chooser. The filter is rebuilt from it for every
     * page of a sale-chance search.
     */
    private String proName;
    private boolean isSearch = false;
    private boolean isWorkMatesSch = false; // 当控制是否是点击的工作伙伴查询出的日程信息列表.
    /**
     * True while sale-chance results are shown. onActivityResult sets at most one of this flag and
     * isWorkMatesSch, and the back button clears both.
     */
    private boolean isSaleSch = false;
    /**
     * Parses the zero-padded yyyy-MM-dd string that handler case 100 builds from a calendar pick.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initView must run before initData, because initData attaches listeners to the views that
     * initView looks up and also starts the first fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ibu_schedule, container, false);

        initView(v);
        initData();


        // The guide dialog appears only while the "isshow" flag is true. The flag is stored as
        // false right after the first display, so later visits skip it until the help menu item
        // opens it again.
        SharedPreferences sp = inflater.getContext().getSharedPreferences("ScheduleFragmnet", Context.MODE_PRIVATE);
        boolean isShow = sp.getBoolean("isshow", true);
        if (isShow) {
            //启动引导页开始
            GeneralTipsView gpv = new GeneralTipsView(res, args);
            gpv.show(getActivity().getFragmentManager(), "gpv");

            //启动引导页结束
            sp.edit().putBoolean("isshow", false).commit();
        }
        return v;
    }

    /**
     * Looks up every child view that the rest of the fragment uses. The later methods do not check
     * these fields for null.
     */
    private void initView(View v) {
        btnSun = (Button) v.findViewById(R.id.rbSun);
        btnMon = (Button) v.findViewById(R.id.rbMon);
        btnTues = (Button) v.findViewById(R.id.rbTues);
        btnWed = (Button) v.findViewById(R.id.rbWed);
        btnThur = (Button) v.findViewById(R.id.rbThur);
        btnFri = (Button) v.findViewById(R.id.rbFri);
        btnSat = (Button) v.findViewById(R.id.rbSat);

        btnBack = (ImageButton) v.findViewById(R.id.sch_btn_back);
        btnMore = (ImageButton) v.findViewById(R.id.ibu_schedule_more);
        btnBottom = (Button) v.findViewById(R.id.sch_btn_bottom);

        relativeLayout = (RelativeLayout) v.findViewById(R.id.sch_bk_rl);
        pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.ibu_schedule_ptlv);
        // The adapter and the click listeners go on this inner ListView, not on the
        // pull-to-refresh wrapper.
        listView = pullToRefreshListView.getRefreshableView();

        cv = (BtCalendarView) v.findViewById(R.id.sch_cv);
        swipeRe = (RelativeLayout) v.findViewById(R.id.sch_swipesliding);
        week = (LinearLayout) v.findViewById(R.id.sch_week);
        tvTitle = (TextView) v.findViewById(R.id.tv_sch_title);
    }


    /**
     * Wires the week buttons, list, calendar and refresh listeners, shows the current week,
     * creates the adapter, starts loading page 1 for today and finally builds the popup menu.
     */
    private void initData() {
        listView.setBackgroundColor(Color.TRANSPARENT);
        pullToRefreshListView.setBackgroundColor(Color.TRANSPARENT);

        clickListener = new weekClickListener();
        btnSun.setOnClickListener(clickListener);
        btnMon.setOnClickListener(clickListener);
        btnTues.setOnClickListener(clickListener);
        btnWed.setOnClickListener(clickListener);
        btnThur.setOnClickListener(clickListener);
        btnFri.setOnClickListener(clickListener);
        btnSat.setOnClickListener(clickListener);

        btnBack.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        // A tap opens the detail screen for the schedule entry at the tapped position, passing its
        // id under "id".
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), IBUScheduleDetailActivity.class);
                intent.putExtra("id", dataList.get(arg2).getId());
                startActivity(intent);
            }
        });

        // A long press opens a confirm dialog. Its text says whether the entry can be deleted,
        // which depends on its isEdit flag. Returning true consumes the long press so no normal
        // click follows it.
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int id, long arg3) {
                String msg = "确认删除日程吗!!!";
                if (!dataList.get(id).isEdit()) {
                    msg = "不可以删除日程!!!";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(msg);
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isEdit is checked again here, so for an entry that cannot be edited the
                        // OK button only closes the dialog and sends no delete request.
                        if (dataList.get(id).isEdit())
                            deleteSch(dataList.get(id).getId());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                return true;
            }
        });

        // This detector is fed only by the week strip's touch listener. MyOnGestureListener opens
        // the calendar on any fling.
        mGestureDetector = new GestureDetector(getActivity(), new MyOnGestureListener());

        cv.initializeAsGrid();
        // A picked date is posted to mHandler as message 100 with year, month and day in a Bundle.
        // Case 100 adds 1 to the month, so the calendar reports months counted from zero.
        cv.setOnDateSelectedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(int year, int month, int day) {
                Message msg = mHandler.obtainMessage(100);
                Bundle bundle = new Bundle();
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("day", day);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        });

        // Passing null labels the week strip with the week that contains the current date.
        initCalendarData(null);

        // A touch-down on the calendar overlay starts the slide-up animation with ref 0, which
        // hides the overlay without reloading the list. Returning true claims the whole gesture,
        // so the MOVE and UP events are also delivered here and only logged.
        swipeRe.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("ACTION_DOWN", "ACTION_DOWN");
                        animation(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("ACTION_MOVE", "ACTION_MOVE" + arg1.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("ACTION_DOWN", "ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.e("ACTION_CANCEL", "ACTION_CANCEL");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Returning true for every event lets the detector receive the rest of the gesture after
        // the DOWN event, which it needs before it can report a fling.
        week.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                mGestureDetector.onTouchEvent(arg1);
                return true;
            }
        });

        // Pulling down reloads page 1. Pulling up asks for the next page unless that page would
        // exceed totalpage. For example, with totalpage 3 and currentpage 3 the counter becomes 4,
        // so the toast is shown and the refresh indicator is closed without a request.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isDown) {
                if (isDown) {
                    currentpage = 1;
                    refreshList();
                } else {
                    currentpage += 1;
                    if (currentpage > totalpage) {
                        Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                        pullToRefreshListView.onRefreshComplete();
                    } else {
                        refreshList();
                    }
                }
            }
        });

        // Both lists are created here and handed to the adapter by reference. From now on they are
        // only cleared and refilled, never reassigned.
        dataList = new ArrayList<Day>();
        dataList_bk = new ArrayList<Day>();
        adapter = new DayReportAdapter(getActivity(), dataList);
        listView.setAdapter(adapter);

        normal.set(cv.getLeft(), cv.getTop(), cv.getRight(), cv.getBottom());
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        // Builds today's key with Calendar's zero-based month plus 1 and no padding, matching the
        // format that handler case 100 and the week buttons produce.
        today = c.get(Calendar.YEAR) + "-" + (month) + "-" + c.get(Calendar.DAY_OF_MONTH);
        deleteDay = today;
        // The first load asks for page 1 with refresh true, so any earlier rows in dataList_bk are
        // cleared.
        getList(today, currentpage, true);
        // The popup is built last. onClick for the more button assumes popupWindow already exists.
        initPopWindow();
    }

    private String deleteDay;

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btnCancel:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sch_btn_back:

                // While search results are shown, back posts message 200. That restores the "my
                // schedule" title and reloads the plain list for the current date. The flags are
                // cleared here so the next back press leaves the screen.
                if (isWorkMatesSch || isSaleSch) { //  如果是点击了工作伙伴的查询,需恢复当天的日程列表界面.
                    Message msg = mHandler.obtainMessage(200);
                    msg.sendToTarget();
                    isWorkMatesSch = false;
                    isSaleSch = false;
                    return;
                } else if (getActivity() instanceof IBUMainActivity) {
                    IBUMainActivity fca = (IBUMainActivity) getActivity();
                    if (backToMainPage) {
                        fca.gotoMainFragment();
                    } else
                        fca.toggle();
                }
                break;
            case R.id.ibu_schedule_more:
                // relativeLayout is a backdrop shown together with the popup. The popup's dismiss
                // listener hides it again.
                relativeLayout.setVisibility(View.VISIBLE);
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.btn_1:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), IBUScheduleActivity.class);
                // Request code 100 makes onActivityResult reload page 1 for the current date when
                // the create screen returns RESULT_OK.
                startActivityForResult(intent1, 100);

                break;
            case R.id.btn_2:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent5 = new Intent(getActivity(), IBUSaleChanceChooseActivity.class);
                Bundle bundle5 = new Bundle();
                // The chooser is opened with type 1 and request code 200. On RESULT_OK its
                // "searchresult" extra becomes proName.
                bundle5.putInt("type", 1);
                intent5.putExtras(bundle5);
                startActivityForResult(intent5, 200);

                break;
            case R.id.btn_3:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent6 = new Intent(getActivity(), UserChooseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("flag", "schsearch");
                // The current user selection is passed back so the chooser can show it. The phone
                // and department lists are always sent empty, and request code 300 routes the
                // result to the user search.
                bundle.putStringArrayList("sharedId", partnerId != null ? partnerId : new ArrayList<String>());
                bundle.putStringArrayList("sharedName", partnerName != null ? partnerName : new ArrayList<String>());
                bundle.putStringArrayList("sharedPhone", new ArrayList<String>());
                bundle.putStringArrayList("sharedDeptId", new ArrayList<String>());
                bundle.putStringArrayList("sharedDeptCode", new ArrayList<String>());
                bundle.putStringArrayList("sharedDeptName", new ArrayList<String>());
                intent6.putExtras(bundle);
                startActivityForResult(intent6, 300);
                break;
            case R.id.btn_4:
                // The help item shows the same guide dialog as the first visit, whatever the
                // stored flag says.
                GeneralTipsView gpv = new GeneralTipsView(res, args);
                gpv.show(getActivity().getFragmentManager(), "gpv");
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the bottom menu, labels its four action buttons, routes all five buttons to onClick
     * and configures the popup that the more button shows.
     */
    void initPopWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.schedulefragmentpopw, null);
        Button btn_1 = (Button) view.findViewById(R.id.btn_1);
        Button btn_2 = (Button) view.findViewById(R.id.btn_2);
        Button btn_3 = (Button) view.findViewById(R.id.btn_3);
        Button btn_4 = (Button) view.findViewById(R.id.btn_4);
        Button btn_5 = (Button) view.findViewById(R.id.btnCancel);

        btn_1.setText("新建日程");
        btn_2.setText("销售机会查询");
        btn_3.setText("按用户查询");
        btn_4.setText("帮助");

        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);

        // The menu spans the full screen width and is only as tall as its content.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // On older Android releases a popup without a background does not close on an outside
        // touch, so a plain PaintDrawable is set.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // The backdrop is hidden however the popup closes: cancel, an action button, an outside
        // touch or back.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Highlights the weekday of the given date, or of the current date for null. It labels the
     * seven buttons Sunday to Saturday with the day numbers of that week and tags each button with
     * its full date and time string.
     */
    private void initCalendarData(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date == null ? new Date() : date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so w is 0 for Sunday up to 6 for
        // Saturday, the same order as the buttons.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // All seven buttons are reset first, so only the button chosen by the switch below ends up
        // highlighted.
        btnSun.setBackgroundColor(Color.TRANSPARENT);
        btnSun.setTextColor(Color.rgb(102, 102, 102));
        btnMon.setBackgroundColor(Color.TRANSPARENT);
        btnMon.setTextColor(Color.rgb(102, 102, 102));
        btnTues.setBackgroundColor(Color.TRANSPARENT);
        btnTues.setTextColor(Color.rgb(102, 102, 102));
        btnWed.setBackgroundColor(Color.TRANSPARENT);
        btnWed.setTextColor(Color.rgb(102, 102, 102));
        btnThur.setBackgroundColor(Color.TRANSPARENT);
        btnThur.setTextColor(Color.rgb(102, 102, 102));
        btnFri.setBackgroundColor(Color.TRANSPARENT);
        btnFri.setTextColor(Color.rgb(102, 102, 102));
        btnSat.setBackgroundColor(Color.TRANSPARENT);
        btnSat.setTextColor(Color.rgb(102, 102, 102));

        switch (w) {
            case 0:
                btnSun.setBackgroundResource(R.drawable.date_background);
                btnSun.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 1:

                btnMon.setBackgroundResource(R.drawable.date_background);
                btnMon.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 2:

                btnTues.setBackgroundResource(R.drawable.date_background);
                btnTues.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 3:

                btnWed.setBackgroundResource(R.drawable.date_background);
                btnWed.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 4:
                btnThur.setBackgroundResource(R.drawable.date_background);
                btnThur.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 5:
                btnFri.setBackgroundResource(R.drawable.date_background);
                btnFri.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 6:
                btnSat.setBackgroundResource(R.drawable.date_background);
                btnSat.setTextColor(Color.rgb(255, 255, 255));
                break;
            default:
                break;
        }
        // Moves cal back to the Sunday of that week. For a Wednesday w is 3, so cal goes back
        // three days.
        cal.add(Calendar.DAY_OF_MONTH, -w);
        for (int i = 0; i < 7; i++) {
            // Adding i here and subtracting it again at the end of the loop brings cal back to
            // Sunday each time, so button i shows Sunday plus i days. Calendar.add handles month
            // and year rollover, so a week that spans two months gets the right day numbers.
            cal.add(Calendar.DAY_OF_MONTH, i);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            Date ss = cal.getTime();
            // The tag is zero-padded as "yyyy-MM-dd HH:mm:ss". showToast and sendToCalendar slice
            // it at fixed positions 0-4, 5-7 and 8-10, so this pattern and those offsets must
            // change together.
            SimpleDateFormat newSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String dateString = newSimpleDateFormat.format(ss);

            switch (i) {
                case 0:
                    btnSun.setTag(dateString);
                    btnSun.setText(String.valueOf(day));
                    break;
                case 1:
                    btnMon.setTag(dateString);
                    btnMon.setText(String.valueOf(day));
                    break;
                case 2:
                    btnTues.setTag(dateString);
                    btnTues.setText(String.valueOf(day));
                    break;
                case 3:
                    btnWed.setTag(dateString);
                    btnWed.setText(String.valueOf(day));
                    break;
                case 4:
                    btnThur.setTag(dateString);
                    btnThur.setText(String.valueOf(day));
                    break;
                case 5:
                    btnFri.setTag(dateString);
                    btnFri.setText(String.valueOf(day));
                    break;
                case 6:
                    btnSat.setTag(dateString);
                    btnSat.setText(String.valueOf(day));
                    break;
                default:
                    break;
            }
            cal.add(Calendar.DAY_OF_MONTH, -i);
        }
    }

    /**
     * Tells the adapter that dataList changed. mHandler calls it after each parse and when a
     * no-data result clears the list.
     */
    public synchronized void reflushUI() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 等待对话框
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(getActivity());
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }

    /**
     * 关闭等待对话框
     */
    protected void closeProgressDialog() {
        // Does nothing when no dialog is showing. Clearing the field also makes a second call do
        // nothing, which matters because several handler cases call this more than once.
        if (pbDialog != null && pbDialog.isShowing()) {

            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Slides the calendar up by its own height over 400 ms and hides the overlay when the
     * animation ends. With ref above 0 it also resets to page 1 and calls refreshList, which keeps
     * the active search mode. The touch handler passes 0 and handler case 100 passes 1.
     */
    public void animation(final int ref) {
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 0 - cv.getHeight());
        ta.setDuration(400);
        cv.startAnimation(ta);
        ta.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                swipeRe.setVisibility(View.GONE);
                if (ref > 0) {
                    currentpage = 1;
                    refreshList();
                }
            }
        });
    }

    /**
     * The overlay is made visible before the animation starts, so the calendar can be seen while
     * it slides down from minus its height to its resting place.
     */
    public void animationOpen() {
        swipeRe.setVisibility(View.VISIBLE);
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0 - cv.getHeight(), 0);
        ta.setDuration(400);
        cv.startAnimation(ta);
        ta.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                swipeRe.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Handles a tap on one weekday button: resets all seven, highlights the tapped one and reads
     * its date tag. It then reloads the list for that date and marks the day in the month grid.
     */
    class weekClickListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {

            btnSun.setBackgroundColor(Color.TRANSPARENT);
            btnMon.setBackgroundColor(Color.TRANSPARENT);
            btnTues.setBackgroundColor(Color.TRANSPARENT);
            btnWed.setBackgroundColor(Color.TRANSPARENT);
            btnThur.setBackgroundColor(Color.TRANSPARENT);
            btnFri.setBackgroundColor(Color.TRANSPARENT);
            btnSat.setBackgroundColor(Color.TRANSPARENT);

            btnSun.setTextColor(Color.rgb(102, 102, 102));
            btnMon.setTextColor(Color.rgb(102, 102, 102));
            btnTues.setTextColor(Color.rgb(102, 102, 102));
            btnWed.setTextColor(Color.rgb(102, 102, 102));
            btnThur.setTextColor(Color.rgb(102, 102, 102));
            btnFri.setTextColor(Color.rgb(102, 102, 102));
            btnSat.setTextColor(Color.rgb(102, 102, 102));

            String content = "";
            switch (arg0.getId()) {
                case R.id.rbSun:
                    content = (String) btnSun.getTag();
                    btnSun.setTextColor(Color.rgb(255, 255, 255));
                    btnSun.setBackgroundResource(R.drawable.date_background);
                    break;
                case R.id.rbMon:
                    content = (String) btnMon.getTag();
                    btnMon.setTextColor(Color.rgb(255, 255, 255));
                    btnMon.setBackgroundResource(R.drawable.date_background);
                    break;
                case R.id.rbTues:
                    content = (String) btnTues.getTag();
                    btnTues.setTextColor(Color.rgb(255, 255, 255));
                    btnTues.setBackgroundResource(R.drawable.date_background);

                    break;
                case R.id.rbWed:
                    content = (String) btnWed.getTag();
                    btnWed.setTextColor(Color.rgb(255, 255, 255));
                    btnWed.setBackgroundResource(R.drawable.date_background);

                    break;
                case R.id.rbThur:
                    content = (String) btnThur.getTag();
                    btnThur.setTextColor(Color.rgb(255, 255, 255));
                    btnThur.setBackgroundResource(R.drawable.date_background);
                    break;
                case R.id.rbFri:
                    content = (String) btnFri.getTag();
                    btnFri.setTextColor(Color.rgb(255, 255, 255));
                    btnFri.setBackgroundResource(R.drawable.date_background);
                    break;
                case R.id.rbSat:
                    content = (String) btnSat.getTag();
                    btnSat.setTextColor(Color.rgb(255, 255, 255));
                    btnSat.setBackgroundResource(R.drawable.date_background);
                    break;
                default:
                    break;
            }
            // showToast sets today and starts the reload. sendToCalendar then sets the same today
            // again and only updates the month grid.
            showToast(content);
            sendToCalendar(content);
        }
    }

    /**
     * Shows no toast. It takes year, month and day from the tag by fixed positions, stores them in
     * today without padding and reloads page 1. For example, month "03" and day "05" parse to 3
     * and 5, so today ends in "-3-5", the same form as the other date builders.
     */
    private void showToast(String content) {
        String yearString = content.substring(0, 4);
        String monthString = content.substring(5, 7);
        String dayString = content.substring(8, 10);
        // These fallback values are kept for any part whose parse fails, because the exception is
        // only printed.
        int month = 8;
        int year = 2014;
        int day = 22;
        try {
            year = Integer.parseInt(yearString);
            month = Integer.parseInt(monthString);
            day = Integer.parseInt(dayString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        today = year + "-" + (month) + "-" + day;
        currentpage = 1;
        refreshList();
    }

    /**
     * Parses the tag the same way as showToast and stores today again. Only the day number goes to
     * the month grid adapter, which is then redrawn; the grid's month is not changed here.
     */
    private void sendToCalendar(String dateString) {
        String yearString = dateString.substring(0, 4);
        String monthString = dateString.substring(5, 7);
        String dayString = dateString.substring(8, 10);
        int month = 8;
        int year = 2014;
        int day = 22;
        try {
            year = Integer.parseInt(yearString);
            month = Integer.parseInt(monthString);
            day = Integer.parseInt(dayString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        today = year + "-" + (month) + "-" + day;
        cv.getGridBtMonthViewProvider().getAdapter().setDay(day);
        cv.getGridBtMonthViewProvider().getAdapter().notifyDataSetChanged();
    }

    /**
     * The handler runs on the looper of the thread that created the fragment. Every worker thread
     * sends its single result message here, and the UI work and list changes happen only in this
     * callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A date-list success closes the pull indicator and the dialog. It then parses the
                // response, with arg1 1 meaning replace and 0 meaning append, and redraws.
                case GET_DAYRECORD_LIST_SUCCESS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    handleData(msg.arg1, (String) msg.obj);
                    reflushUI();
                    break;
                case GET_DAYRECORD_LIST_SUCCESS_SEARCH:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    handleDataSearch(msg.arg1, (String) msg.obj);
                    reflushUI();
                    break;
                // A general failure shows no message and leaves the list as it was.
                case GET_DAYRECORD_LIST_FAILED:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    break;
                case HTTP_TIMEOUT:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case DELETE_DAYRECORD_FAILTURE:
                    closeProgressDialog();
                    break;
                // After a delete, page 1 of the plain date list is reloaded through getList,
                // whatever search mode is active.
                case DELETE_DAYRECORD_SUCCESS:
                    closeProgressDialog();
                    currentpage = 1;
                    getList(today, currentpage, true);
                    break;
                // An expired session shows a notice, opens the login screen and finishes the host
                // activity.
                case -1: // 会话过期
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.session_tip, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                // A no-data reply empties the visible list. dataList_bk is left as it is.
                case -2: // 没有数据
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    dataList.clear();
                    reflushUI();
                    break;
                // A not-logged-in reply sends the user to login only when Config.USERNAME is null
                // or blank. Otherwise the pull indicator and dialog are simply closed.
                case -3: // 未登录
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
                        closeProgressDialog();
                        Intent intent2 = new Intent();
                        intent2.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent2);
                        getActivity().finish();
                    }
                    break;
                // Codes 6 to 9 repeat the popup menu actions: 6 opens the create screen, 7 only
                // closes the menu, 8 opens the sale-chance chooser and 9 opens the user chooser.
                // Each uses the same request codes as onClick.
                case 6:  //新建日程
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    Intent intent1 = new Intent();
                    intent1.setClass(getActivity(), IBUScheduleActivity.class);
                    startActivityForResult(intent1, 100);
                    break;
                case 7:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case 8:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    Intent intent5 = new Intent(getActivity(), IBUSaleChanceChooseActivity.class);
                    Bundle bundle5 = new Bundle();
                    bundle5.putInt("type", 1);
                    intent5.putExtras(bundle5);
                    startActivityForResult(intent5, 200);
                    break;
                case 9:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    Intent intent6 = new Intent(getActivity(), UserChooseActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "schsearch");
                    bundle.putStringArrayList("sharedId", partnerId != null ? partnerId : new ArrayList<String>());
                    bundle.putStringArrayList("sharedName", partnerName != null ? partnerName : new ArrayList<String>());
                    bundle.putStringArrayList("sharedPhone", new ArrayList<String>());
                    bundle.putStringArrayList("sharedDeptId", new ArrayList<String>());
                    bundle.putStringArrayList("sharedDeptCode", new ArrayList<String>());
                    bundle.putStringArrayList("sharedDeptName", new ArrayList<String>());
                    intent6.putExtras(bundle);
                    startActivityForResult(intent6, 300);

                    break;
                // Case 100 handles a date picked on the month calendar. It rebuilds today, resets
                // paging, relabels the week strip for the picked date and slides the calendar
                // away, which reloads the list.
                case 100:
                    Bundle bundle2 = msg.getData();
                    int year = bundle2.getInt("year");
                    // The calendar sends a zero-based month, so 1 is added before the month is
                    // used in today and in the padded string.
                    int month = bundle2.getInt("month") + 1;
                    int day = bundle2.getInt("day");
                    today = year + "-" + month + "-" + day;
                    currentpage = 1;
                    // totalpage is set to 1 until the next response sets the real count.
                    totalpage = 1;

                    String yearString = String.valueOf(year);
                    String monthStirng = "";
                    if (month > 9) {
                        monthStirng = String.valueOf(month);
                    } else {
                        monthStirng = "0" + String.valueOf(month);
                    }
                    // Month and day are padded to two digits so df can parse the string. For
                    // example, month 3 and day 5 become "-03-05".
                    String dateString = yearString + "-" + monthStirng + "-" + (day > 9 ? String.valueOf(day) : "0" + String.valueOf(day));
                    try {
                        Date dateCreate = df.parse(dateString);
                        initCalendarData(dateCreate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ref 1 makes the end of the animation reset to page 1 and call refreshList
                    // for the new date.
                    animation(1);
                    break;
                // Case 200 comes from the back button during a search. The title returns to "my
                // schedule" and page 1 of the plain date list is loaded for the current date.
                case 200:
                    tvTitle.setText("我的日程");  // 将标题名称改回为我的日程.
                    currentpage = 1;
                    getList(today, currentpage, true);
                    break;
                // A login-limit reply shows its notice, opens the login screen and finishes the
                // host activity.
                case 505:  // 登录受限
                    pullToRefreshListView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intent3 = new Intent();
                    intent3.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent3);
                    getActivity().finish();
                    break;
            }
            return false;
        }
    });

    /**
     * Sends username, page and the date keyword as a form body on a worker thread. Server code
     * "100" becomes a success message carrying the response, "106" becomes -2 (no data), "101"
     * becomes -3, "202" becomes -1 and any other code becomes a failure. A timeout and a refused
     * connection each map to their own code.
     */
    private void getList(final String time, final int currentpages, final boolean refresh) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&currentpage=" + String.valueOf(currentpages);
        map += "&keyword=" + time;
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                // obtainMessage sets mHandler as the target, and the message is sent once after
                // every branch has set `what`.
                Message message = mHandler.obtainMessage();
                try {
                    String res = NetUtil.HttpPost(Config.GET_DAYREPORT_LIST_URL, map, GET_DAYRECORD_LIST);
                    if (!"".equals(res)) {
                        try {
                            // If the body is not valid JSON, code stays empty and the reply counts
                            // as a failure.
                            code = JsonUtils.getObject(res).getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            // arg1 carries the refresh flag to handleData, where 1 clears the
                            // earlier rows and 0 appends to them.
                            message.arg1 = refresh ? 1 : 0;
                            message.obj = res;
                            message.what = GET_DAYRECORD_LIST_SUCCESS;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1; //会话过期
                        } else {
                            message.what = GET_DAYRECORD_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_DAYRECORD_LIST_FAILED;

                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(e.getMessage() + "123");
                    message.what = GET_DAYRECORD_LIST_FAILED;

                }
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Only RESULT_OK results are handled. The request code tells which screen returned: 100 is
     * create, 200 is the sale-chance chooser and 300 is the user chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // After a new entry is saved, page 1 of the current date is reloaded with refresh
                // true.
                case 100:
                    currentpage = 1;
                    getList(today, currentpage, true);
                    break;
                case 200:
                    // Only a non-empty project name starts a sale-chance search. It sets
                    // isSaleSch, clears isWorkMatesSch and builds the filter from the current
                    // today.
                    if (data.getExtras() != null) {
                        proName = data.getStringExtra("searchresult");
                        if (proName != null && proName.length() > 0) {
                            tvTitle.setText("按销售机会查询结果");  // 设置标题名称
                            currentpage = 1;
                            isWorkMatesSch = false;
                            isSaleSch = true;
                            searchresult = getDataSaleChance(proName);
                            getSearchList(searchresult, currentpage, true);
                        }
                    }
                    break;
                case 300:
                    // The chosen ids are stored and turned into the filter before the names are
                    // read. With exactly one chosen user the title shows that user's name;
                    // otherwise a generic results title is used.
                    if (data.getExtras() != null) {
                        partnerId = data.getStringArrayListExtra("sharedId");
                        searchresult = getDataSalePartener(partnerId);
                        partnerName = data.getStringArrayListExtra("sharedName");
                        if (partnerName != null && partnerName.size() == 1) {
                            tvTitle.setText(partnerName.get(0) + "的工作日程");   // 设置标题名称.
                        } else {
                            tvTitle.setText("按用户查询结果");  // 设置标题名称.
                        }
                        // From now on refreshList and the back button treat the screen as showing
                        // user-search results.
                        isWorkMatesSch = true;  // 判断设置成工作伙伴.
                        isSaleSch = false;
                        currentpage = 1;
                        getSearchList(searchresult, currentpage, true);
                    }
                    break;

            }
        }
    }


    /**
     * Builds the delete body as a one-field JSON object holding the report id.
     */
    private String getData(String ID) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"reportId\":\"" + ID + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Sends the delete request on a worker thread through NetUtil.NewHttpPost, with the username
     * passed as a separate argument. Code "100" reloads the list through DELETE_DAYRECORD_SUCCESS,
     * "101" becomes -3, "202" becomes -1, "505" shows the login limit, and anything else, an empty
     * body or an exception gives the delete failure code.
     */
    private void deleteSch(String ID) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = this.getData(ID);

        new Thread(new Runnable()
        {
            public void run() {
                String code = "";
                // A plain Message is used here, and mHandler.sendMessage sets the handler as its
                // target.
                Message message = new Message();
                try
                {
                    String res = NetUtil.NewHttpPost(Config.IBU_DELETEDAY, map, Config.USERNAME, 1002);
                    if (!"".equals(res))
                    {
                        try
                        {
                            code = JsonUtils.getObject(res).getString("code");
                        }
                        catch (JSONException e)
                        {
                            System.out.println("" + e.getMessage());
                        }
                        if("100".equals(code))
                        {
                            //删除成功
                            message.what = DELETE_DAYRECORD_SUCCESS;
                        }
                        else if ("101".equals(code))
                        {
                            message.what = -3;
                        }
                        else if("202".equals(code))
                        {
                            //会话过期
                            message.what = -1;
                        }
                        else if("505".equals(code))
                        {
                            message.what =505;
                        }
                        else
                        {
                            message.what = DELETE_DAYRECORD_FAILTURE;
                        }
                    }
                    else
                    {
                        message.what = DELETE_DAYRECORD_FAILTURE;
                    }
                }
                catch(SocketTimeoutException e)
                {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                }
                catch(ConnectException e)
                {
                    message.what = NETWORK_CONNECTION_FAILS;
                }
                catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = DELETE_DAYRECORD_FAILTURE;
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Works like getList, but the JSON filter is URL-encoded into the data field and sent to the
     * search endpoint. A success comes back as GET_DAYRECORD_LIST_SUCCESS_SEARCH, so
     * handleDataSearch parses it. Code "505" has no case of its own here and counts as a failure.
     */
    public void getSearchList(String data, int currentpages, final boolean refresh) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&currentpage=" + String.valueOf(currentpages);
        map += "&data=" + NetUtil.encode(data);
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = mHandler.obtainMessage();
                try {
                    String res = NetUtil.HttpPost(Config.GET_SEARCH_REPORT_URL, map, GET_DAYRECORD_LIST);
                    if (!"".equals(res)) {
                        try {
                            code = JsonUtils.getObject(res).getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.arg1 = refresh ? 1 : 0;
                            message.obj = res;
                            message.what = GET_DAYRECORD_LIST_SUCCESS_SEARCH;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("202".equals(code)) {
                            message.what = -1; //会话过期
                        } else {
                            message.what = GET_DAYRECORD_LIST_FAILED;
                        }
                    } else {
                        message.what = GET_DAYRECORD_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println(e.getMessage() + "123");
                    message.what = GET_DAYRECORD_LIST_FAILED;
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Builds the sale-chance filter: the current date, searchFlag "0" and the project name.
     * JSONObject.quote escapes the name, so a name such as a"b is sent as "a\"b".
     */
    private String getDataSaleChance(String proName) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"reportDate\":\"" + today + "\",");
        sb.append("\"searchFlag\":\"0\",");
        sb.append("\"projectName\":" + JSONObject.quote(proName));
        sb.append("}");

        return sb.toString();
    }

    /**
     * Builds the user filter: the current date and one employeeId object per chosen id, with
     * commas only between entries. Ids 7 and 9 give [{"employeeId":"7"},{"employeeId":"9"}], and
     * an empty selection gives [].
     */
    private String getDataSalePartener(ArrayList<String> pIDs) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"reportDate\":\"" + today + "\",");
        StringBuffer strIDs = new StringBuffer();
        for (int i = 0; i < pIDs.size(); i++) {
            strIDs.append("{\"employeeId\":\"" + pIDs.get(i) + "\"}");
            if (i < pIDs.size() - 1) {
                strIDs.append(",");
            }
        }
        sb.append("\"employeeIdList\":[" + strIDs + "]");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Chooses the request for the current page from the search flags, checking the user search
     * first. The filter is rebuilt from the current today each time. The refresh flag is true only
     * for page 1, so later pages append to the rows already loaded.
     */
    private void refreshList() {
        if (isWorkMatesSch) {
            searchresult = getDataSalePartener(partnerId);
            getSearchList(searchresult, currentpage, currentpage == 1);
        } else if (isSaleSch) {
            searchresult = getDataSaleChance(proName);
            getSearchList(searchresult, currentpage, currentpage == 1);
        } else {
            getList(today, currentpage, currentpage == 1);
        }
    }

    /**
     * Reads the page counts, then turns each entry of "dailyreports" into a Day and copies the
     * collected rows into dataList.
     */
    private void handleData(int ref, String json) {
        try {
            JSONObject jo = JsonUtils.getObject(json);
            totalpage = Integer.parseInt(jo.getString("totalpage"));
            currentpage = Integer.parseInt(jo.getString("currentpage"));
            // With ref 1 the new page replaces the earlier rows. With any other value the rows are
            // appended; refreshList passes refresh only for page 1.
            synchronized (dataList_bk) {
                if (ref == 1) {
                    dataList_bk.clear();
                }
                JSONArray ja = jo.getJSONArray("dailyreports");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joo = (JSONObject) ja.get(i);
                    Day days = new Day();
                    days.setId(joo.getString("id"));
                    days.setProjectName(joo.getString("projectname"));
                    days.setDescribe(joo.getString("describe"));
                    days.setReportstartdate(joo.getString("reportstartdate"));
                    days.setReportenddate(joo.getString("reportenddate"));
                    days.setProjectId(joo.getString("projectId"));
                    String isEdit = joo.getString("isedit");
                    // Only the exact text "false" marks an entry as not editable. Any other value,
                    // including a missing-looking empty string, leaves it editable.
                    boolean iseditFlag = true;
                    if (isEdit != null && isEdit.equals("false")) {
                        iseditFlag = false;
                    }
                    days.setEdit(iseditFlag);
                    days.settitle(joo.getString("reportTitle"));
                    days.setCreateName(joo.getString("createname"));
                    days.setIsCreator(joo.getInt("isCreator"));
                    String shareemployee = joo.getString("shareemployee");
                    // Flag 1 marks an entry the user created and has shared with anyone. Flag 2
                    // marks someone else's entry whose share text contains the user's name, found
                    // by a substring match.
                    if (days.getIsCreator() == 1) { // 如果是创建人
                        if (shareemployee.length() > 0) // 已分享过
                            days.setFlag(1);
                    } else { // 不是创建人，但在分享人中
                        if (shareemployee.contains(UserUtil.getUserName(getActivity())))
                            days.setFlag(2);
                    }
                    days.setToshare(shareemployee);
                    String level = joo.getString("level");
                    // An empty level is treated as 0 before it is parsed as an integer.
                    if (level.length() == 0)
                        level = "0";
                    days.setLevel(Integer.parseInt(level));
                    dataList_bk.add(days);
                }
            }
        } catch (JSONException e) {
            // On a JSON error, the rows parsed before it stay in dataList_bk and are still copied
            // to the visible list below.
            System.out.println("" + e.getMessage());
        }
        // The copy is done in place so the adapter, which holds this list, sees the new rows after
        // reflushUI.
        dataList.clear();
        dataList.addAll(dataList_bk);
    }

    /**
     * Parses search results like handleData, with three differences: isedit is read as a JSON
     * boolean, an empty level gets no default, and the shareemployee text is not stored on the
     * Day.
     */
    private void handleDataSearch(int ref, String json) {
        try {
            JSONObject jo = JsonUtils.getObject(json);
            totalpage = Integer.parseInt(jo.getString("totalpage"));
            currentpage = Integer.parseInt(jo.getString("currentpage"));
            synchronized (dataList_bk) {
                if (ref == 1) {
                    dataList_bk.clear();
                }
                JSONArray ja = jo.getJSONArray("dailyreports");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joo = (JSONObject) ja.get(i);
                    Day days = new Day();
                    days.setId(joo.getString("id"));
                    days.setProjectName(joo.getString("projectname"));
                    days.setDescribe(joo.getString("describe"));
                    days.setReportstartdate(joo.getString("reportstartdate"));
                    days.setReportenddate(joo.getString("reportenddate"));
                    days.setProjectId(joo.getString("projectId"));
                    days.setEdit(joo.getBoolean("isedit"));
                    days.settitle(joo.getString("reportTitle"));
                    days.setCreateName(joo.getString("createname"));
                    days.setIsCreator(joo.getInt("isCreator"));
                    String shareemployee = joo.getString("shareemployee");
                    if (days.getIsCreator() == 1) { // 如果是创建人
                        if (shareemployee.length() > 0) // 已分享过
                            days.setFlag(1);
                    } else { // 不是创建人，但在分享人中
                        if (shareemployee.contains(UserUtil.getUserName(getActivity())))
                            days.setFlag(2);
                    }
                    days.setLevel(Integer.parseInt(joo.getString("level")));
                    dataList_bk.add(days);
                }
            }
        } catch (JSONException e) {
            System.out.println("" + e.getMessage());
        }
        dataList.clear();
        dataList.addAll(dataList_bk);
    }

    /**
     * Watches the week strip's gestures. A fling in any direction slides the calendar back in, and
     * scrolls are passed to the default behavior.
     */
    private class MyOnGestureListener extends SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            animationOpen();
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
