/*
 * Android screen that composes a day, week or month work report, or reloads a stored one by id,
 * and submits it to an HTTP backend. initData reads the intent extras and seeds the form from the
 * Day, Week or Month cached in BaseApplication. When an id is given, it also starts a detail
 * request whose reply fills weekAndmonthDetail and the two WorkReport lists before reflushUI
 * redraws. Project rows live in WeekMonthReportDetailAdapter over workReports; adding one passes
 * through a chooser activity, onActivityResult and getRepayments before myHandler appends the row.
 * Saving validates the attached rows, serialises the form with getData and maps the server code to
 * a handler case.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvolin.manager.CopyManager;
import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.model.Month;
import com.garratia.ibu.model.Week;
import com.garratia.ibu.model.WorkReport;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.ScrollEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating a day (tabcurrent 1), week (2) or month report (3), or for loading
 * an existing one to view and edit when an "id" extra is passed. All network calls run on plain
 * threads and report back through myHandler.
 */
public class AddWorkReportActivity extends BaseActivity {

    /**
     * Section holders for the work summary and plan; initData makes week_monthg_gzms_layout
     * visible only for week and month reports, so a day report keeps just the single content
     * field.
     */
    private RelativeLayout week_monthg_gzms_layout = null;
    private RelativeLayout week_monthg_ngzms_layout = null;
    private RadioButton linkProject_false = null;
    private RadioButton linkProject_true;
    private EditText description, nextdescription;
    private Button starttimeButton = null;
    private Button endtimeButton = null;
    private ImageView goBack = null;
    private TextView topTextView = null;
    private ImageView addReport = null;
    private Week mWeek = null;
    private Month mMonth = null;
    /**
     * Starts true and is overwritten from the cached Day, Week or Month when an existing report is
     * opened. When false, initData hides the save button and blocks focus on the text fields,
     * reflushUI applies the same lock again after the detail arrives, and the adapter disables row
     * texts and hides delete buttons.
     */
    private boolean isEdit = true;
    private TextView data_choose_type = null;
    /**
     * Request body for the receivables call in getRepayments, built on the UI thread before the
     * worker thread that reads it starts.
     */
    private String req = "";
    private Calendar calendar;
    private MyListView sharelistView;
    private Button data_choose_button;
    private TextView contentText, ncontentText;
    private ScrollEditText contentEditText_ofday, contentEditText;

    private ScrollEditText ncontentEditText;
    private EditText themeEditText;
    private EditText shareEditText;

    private RelativeLayout customerlayout;
    private RelativeLayout projectlayout;
    private RelativeLayout day_gzms_layout;
    private LinearLayout day_layout;
    private LinearLayout shareLayout;
    private TextView themeTextView;
    private TextView contentTextView;
    private Button addProjectButton;
    private MyListView week_or_month_listView;
    private MyEditText customerNameEditText;
    private MyEditText projectNameEditText;
    /**
     * Filled on the worker thread in getWorkReportRequest only when the detail reply has code
     * "100". reflushUI reads it after myHandler receives GET_REPORTDETAIL_SUCCESS, so the message
     * hand-off orders the write before the read.
     */
    private HashMap<String, String> weekAndmonthDetail = null;
    private WeekMonthReportDetailAdapter adapter;

    private GarratiaProgressDialog pbDialog;
    private ArrayList<String> sharedId = null;
    private ArrayList<String> sharedName = null;
    private ArrayList<String> sharedPhone = null;
    private ArrayList<String> sharedDeptId = null;
    private ArrayList<String> sharedDeptCode = null;
    private ArrayList<String> sharedDeptName = null;
    private ArrayList<String> sharedToshare = null;

    private ScrollView scrollView;

    private String tips = ""; // 出错提示信息

    /**
     * Body of the add and detail requests: "username=..." followed by either "&data=" or "&id=".
     * Each request method rebuilds it from scratch on the UI thread and then starts the thread
     * that posts it.
     */
    private String map;
    /**
     * behFlowId and dayReportId are written from the add-day reply in adddayWorkReport. idString
     * starts as the report id from the intent and is overwritten by that same reply, after which
     * getData sends it as the report's id.
     */
    private String behFlowId;
    private String fomatDate;
    private String time;
    private String dayReportId;
    private String dayReportStartTime;
    private String idString;

    /**
     * Request codes for startActivityForResult. REQUESTCODE1 is the week project chooser and
     * REQUESTCODE2 the month one, and both are answered through getRepayments. REQUESTCODE5 only
     * stores the returned project fields, and REQUESTCODE6 closes this screen with RESULT_OK. Row
     * choosers use the adapter's own code 10011.
     */
    private static final int REQUESTCODE1 = 101;
    private static final int REQUESTCODE2 = 102;
    private static final int REQUESTCODE3 = 103;
    private static final int REQUESTCODE4 = 106;
    private static final int REQUESTCODE5 = 107;
    private static final int REQUESTCODE6 = 108;

    /**
     * Mode flags. In view mode (edit 1) the next tap on addReport only switches to editing; while
     * editing (edit 0) the next tap validates and submits. tempedit becomes 2 once the user
     * switches to editing, which makes the back key ask through GoBackDialog instead of closing;
     * the day-report failure case in myHandler puts both back to 1.
     */
    private int tempedit = 1;
    private int edit = 1;

    private int issrcroll = 0;
    /**
     * Report kind: 1 day, 2 week, 3 month. It picks the URLs, layouts and JSON shape, and
     * getReceiptAmountData sends it as reportType.
     */
    private int tabcurrent = 1;
    private DatePickerDialog dialog;

    private String currentTime = "";
    private String isCreator;
    private String projectProgress;

    private String returnRepayments;
    private String projectName;
    private String projectId = "";
    private String Reportenddate = "";

    private String protectionPeriodDate;

    private String customerId = "";
    private String customerName = "";

    /**
     * reportDailyCtype and customerId go into the day-report JSON built by getData unchanged.
     */
    private String reportDailyCtype = "1";

    private int weekOrMonth = 0;

    /**
     * Both lists receive the same WorkReport objects when a report loads or a project is added,
     * and a row delete removes index i from both, so index i names the same project in each. The
     * adapter displays workReports while getData takes project ids from workReportsBu. saveData
     * replaces workReports entries with fresh objects but leaves workReportsBu holding the earlier
     * ones.
     */
    ArrayList<WorkReport> workReports = new ArrayList<WorkReport>(); // 存放报告的项目信息
    ArrayList<WorkReport> workReportsBu = new ArrayList<WorkReport>(); // 存放报告的项目信息（备份）

    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

    SimpleAdapter listItemAdapter, shareAdapter;
    ArrayList<HashMap<String, String>> shareItem;

    /**
     * Set to this in initData and handed out by getInstance; it points at the screen that most
     * recently ran initData.
     */
    private static AddWorkReportActivity activityAddWorkReportActivity = null;
    /**
     * Message.what codes passed from the worker threads to myHandler. The threads also post the
     * bare values -3, -2, -1 and 505. ADD_DAYREPORT_LIST, GET_REPORTDETAIL and
     * GET_WEEKRECEIPTAMOUNT_LIST are passed as the third argument of NetUtil.HttpPost rather than
     * sent as messages.
     */
    public final static int GET_REPORTDETAIL = 1001;
    public final static int GET_REPORTDETAIL_SUCCESS = 100101;
    public final static int GET_REPORTDETAIL_FAILED = 100102;
    public final static int NETWORK_CONNECTION_FAILS = 100103;
    public final static int HTTP_TIMEOUT = 100104;
    public final static int ADD_DAYREPORT_LIST = 1002;
    public final static int OTHER_ERROE = 1003;
    public final static int ADD_DAYREPORT_SUCCESS = 100201;
    public final static int ADD_DAYREPORT_FAILED = 100202;
    public final static int GET_WEEKRECEIPTAMOUNT_SUCCESS = 100301;
    public final static int GET_WEEKRECEIPTAMOUNT_FAILED = 100302;
    public final static int GET_WEEKRECEIPTAMOUNT_LIST = 100303;

    public final static int DAY_ADD_DAYREPORT_FAILED = 1007;

    private static final int SYN_SUCCESS = 104;
    private static final int SYN_FAILED = 105;

    /**
     * Calendar provider URIs used by synToMobile. The static block below reassigns all three from
     * the platform level, so these initial values are replaced during class initialisation.
     */
    private static String calanderURL = "content://com.android.calendar/calendars";
    private static String calanderEventURL = "content://com.android.calendar/events";
    private static String calanderRemiderURL = "content://com.android.calendar/reminders";
    private boolean isAddable = true;

    static {
        // Build.VERSION.SDK is the API level as a string and is parsed here. Level 8 and above use
        // the com.android.calendar authority, older levels the bare calendar authority.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            calanderURL = "content://com.android.calendar/calendars";
            calanderEventURL = "content://com.android.calendar/events";
            calanderRemiderURL = "content://com.android.calendar/reminders";
        } else {
            calanderURL = "content://calendar/calendars";
            calanderEventURL = "content://calendar/events";
            calanderRemiderURL = "content://calendar/reminders";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, which is why it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // With no logged-in user name the layout is never set and neither initView nor initData
        // runs, so the activity shows an empty window and none of the listeners exist.
        if (Config.USERNAME != null) {
            setContentView(R.layout.addworkreport);
            initView();
            initData();

        }

    }

    /**
     * Binds the views that initData and the request handlers use; it must run first, since
     * initData dereferences these fields straight away.
     */
    public void initView() {
        goBack = (ImageView) findViewById(R.id.leftImage);
        topTextView = (TextView) findViewById(R.id.toptext);
        addReport = (ImageView) findViewById(R.id.rightImage);
        data_choose_type = (TextView) findViewById(R.id.data_choose_type);
        contentEditText = (ScrollEditText) findViewById(R.id.contentEditText);
        ncontentEditText = (ScrollEditText) findViewById(R.id.ncontentEditText);

        week_monthg_gzms_layout = (RelativeLayout) findViewById(R.id.week_monthg_gzms_layout);
        week_monthg_ngzms_layout = (RelativeLayout) findViewById(R.id.week_monthg_ngzms_layout);

        themeEditText = (EditText) findViewById(R.id.themeEditText);

        week_or_month_listView = (MyListView) findViewById(R.id.week_or_month_listView);
        week_or_month_layout = (LinearLayout) findViewById(R.id.week_or_month_layout);

        addProjectButton = (Button) findViewById(R.id.addProjectButton);

        projectlayout = (RelativeLayout) findViewById(R.id.projectlayout);
        customerlayout = (RelativeLayout) findViewById(R.id.customerlayout);

        contentText = (TextView) findViewById(R.id.weekcontentText);
        ncontentText = (TextView) findViewById(R.id.nweekcontentText);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        starttimeButton = (Button) findViewById(R.id.starttime);
        endtimeButton = (Button) findViewById(R.id.endtime);
    }

    /**
     * Returns the screen last registered in initData, or null before any initData has run.
     */
    public static AddWorkReportActivity getInstance() {
        return activityAddWorkReportActivity;
    }

    public void initData() {
        activityAddWorkReportActivity = this;

        // The back arrow closes the screen directly, unlike the hardware back key in onKeyDown,
        // which asks for confirmation once editing has begun.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tempedit == 2) {
                }
                finish();
            }
        });

        // When extras are present, a missing "tabcurrent" defaults to 2 (week). With no extras the
        // field keeps 1 (day). A non-empty "id" loads an existing report instead of creating one.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            tabcurrent = bundle.getInt("tabcurrent", 2);
            idString = bundle.getString("id");
            Reportenddate = bundle.getString("reportenddate");
        }

        // The detail request starts before the switch below and runs concurrently. The switch
        // fills the form from the cached model at once, and when the reply arrives reflushUI
        // overwrites title, content and the project list.
        if (idString != null && !idString.equals("")) {
            getWorkReportRequest();
        }

        // Current time captured once; DateTimePicker falls back to it when a button has no text.
        calendar = Calendar.getInstance();

        // Week reports get year-month-day and other tabs year-month, both without zero padding.
        currentTime = getCurrentTime(tabcurrent);

        switch (tabcurrent) {
            case 1:
                topTextView.setText("新增日报");
                ncontentEditText.setVisibility(View.GONE);
                // For day reports the adapter is built but never attached to a list; it gives the
                // edit switch in the addReport listener an object to call notifyDataSetChanged on.
                adapter = new WeekMonthReportDetailAdapter(1, workReports, this);
                View.OnClickListener timeClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 3 shows both the date and the time picker and writes "date time"
                        // back into whichever button was pressed.
                        DateTimePicker((Button) v, 3);
                    }
                };
                starttimeButton.setOnClickListener(timeClick);
                endtimeButton.setOnClickListener(timeClick);
                Day mDay = BaseApplication.getInstance().getmDayContents();
                // The cached Day is used only for an existing report. A new report, or an id
                // without a cached Day, falls to the else branch, starts with both times set to
                // now and edit 0, so the first tap on addReport submits.
                if (idString != null && !"".equals(idString) && mDay != null) {
                    isEdit = mDay.isEdit();
                    projectId = mDay.getProjectId();
                    themeEditText.setText(mDay.getTitle());
                    contentEditText.setText(mDay.getDescribe());
                    starttimeButton.setText(mDay.getReportstartdate());
                    endtimeButton.setText(mDay.getReportenddate());
                    addReport.setBackgroundResource(R.xml.edit_selector);
                } else {
                    starttimeButton.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
                    endtimeButton.setText(starttimeButton.getText());
                    addReport.setBackgroundResource(R.xml.save_selector);
                    edit = 0;
                }
                // For a non-editable day report the save button is hidden and the title and
                // content cannot take focus, so nothing can be submitted.
                if (!isEdit) {
                    addReport.setVisibility(View.INVISIBLE);
                    themeEditText.setFocusable(false);
                    contentEditText.setFocusable(false);
                }
                break;

            case 2:
                topTextView.setText("新增周报");
                week_monthg_gzms_layout.setVisibility(View.VISIBLE);
                week_or_month_layout.setVisibility(View.VISIBLE);
                data_choose_type.setText(currentTime);
                if (idString != null && !"".equals(idString)) {

                    if (BaseApplication.getInstance().getmWeekContents() != null) {
                        mWeek = BaseApplication.getInstance().getmWeekContents();
                        isEdit = mWeek.getisEdit();

                        Date mStartDate = null;
                        Date mEndDate = null;
                        Date mDate = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            mStartDate = formatter.parse(mWeek.getStartTime());
                            mEndDate = formatter.parse(mWeek.getEndTime());
                            data_choose_type.setText(mWeek.getStartTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Edit is offered only while the current moment lies strictly between the
                        // parsed start and end dates. The end date parses to midnight at the start
                        // of that day, so on the end day itself the button is already hidden. A
                        // week that ended earlier shows no button and stays read-only.
                        if (mEndDate.after(mDate) && mStartDate.before(mDate))
                            addReport.setBackgroundResource(R.xml.edit_selector);
                        else
                            addReport.setVisibility(View.INVISIBLE);
                        // The add-project button and the project list stay inactive in view mode;
                        // the edit switch in the addReport listener turns them back on.
                        addProjectButton.setVisibility(View.INVISIBLE);

                        contentEditText.setText(mWeek.getDescribe());
                        ncontentEditText.setText(mWeek.getContentNext());
                        week_or_month_listView.setEnabled(false);
                        themeEditText.setText(mWeek.getTitle());
                        themeEditText.setEnabled(true);
                    } else {
                        // A week id without a cached Week goes straight to save mode; the detail
                        // reply still fills the form later.
                        addReport.setBackgroundResource(R.xml.save_selector);
                        edit = 0;
                    }

                } else {
                    addReport.setBackgroundResource(R.xml.save_selector);
                    topTextView.setText("新增周报");
                    edit = 0;
                }

                if (!isEdit) {
                    addReport.setVisibility(View.INVISIBLE);
                    addProjectButton.setVisibility(View.GONE);
                }
                break;

            case 3:
                topTextView.setText("新增月报");

                week_monthg_gzms_layout.setVisibility(View.VISIBLE);
                week_or_month_layout.setVisibility(View.VISIBLE);

                // Month reports reuse the week layout and only relabel the summary and plan
                // headings.
                contentText.setText("本月工作总结");
                ncontentText.setText("下月工作计划");

                data_choose_type.setText(currentTime);
                if (idString != null && !"".equals(idString)) {

                    if (BaseApplication.getInstance().getmMonthContents() != null) {
                        mMonth = BaseApplication.getInstance().getmMonthContents();
                        contentEditText.setText(mMonth.getDescribe());
                        ncontentEditText.setText(mMonth.getContentNext());
                        week_or_month_listView.setEnabled(false);
                        isEdit = mMonth.isEdit();
                        themeEditText.setText(mMonth.getTitle());
                        // A loaded month shows its own date label instead of the current
                        // year-month set just above.
                        data_choose_type.setText(mMonth.getDate());
                        addReport.setBackgroundResource(R.xml.edit_selector);

                    }
                } else {
                    addReport.setBackgroundResource(R.xml.save_selector);
                    edit = 0;
                }

                // Unlike the week branch, a read-only month also blocks focus on all three text
                // fields.
                if (!isEdit) {
                    addReport.setVisibility(View.INVISIBLE);
                    addProjectButton.setVisibility(View.GONE);
                    themeEditText.setFocusable(false);
                    contentEditText.setFocusable(false);
                    ncontentEditText.setFocusable(false);
                }
                break;
        }

        addReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This branch only switches to editing and sends nothing. notifyDataSetChanged
                // rebuilds the rows on the next layout pass, which runs after edit is set to 0
                // below, so getView then shows the delete buttons.
                if (edit == 1) {
                    addReport.setBackgroundResource(R.xml.save_selector);
                    Toast.makeText(AddWorkReportActivity.this, "进入编辑界面", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    themeEditText.setEnabled(true);
                    themeEditText.setEnabled(true);
                    contentEditText.setEnabled(true);
                    ncontentEditText.setEnabled(true);
                    week_or_month_listView.setEnabled(true);
                    addProjectButton.setVisibility(View.VISIBLE);

                    tempedit = 2;
                    edit = 0;

                } else if (edit == 0) {
                    // This branch validates and submits. getChildAt returns null for any index
                    // without an attached child and the instanceof test skips it, so only rows
                    // currently laid out are checked. The first empty progress or plan field stops
                    // with a toast and nothing is sent.
                    addProjectButton.setEnabled(true);
                    week_or_month_listView.setEnabled(true);
                    for (int i = 0; i < week_or_month_listView.getCount(); i++) {
                        View view = week_or_month_listView.getChildAt(i);
                        if (view instanceof RelativeLayout) {
                            RelativeLayout relativeLayout_item = (RelativeLayout) view;
                            EditText projectDoingEditText = (EditText) relativeLayout_item
                                    .findViewById(R.id.projectDoing);
                            String projectDoingString = projectDoingEditText.getText().toString();
                            if (projectDoingString.equals("")) {

                                Toast.makeText(getApplicationContext(), "本周事宜推进不能为空！",
                                        Toast.LENGTH_SHORT).show();

                                return;
                            }
                            EditText projectPlanEditText = (EditText) relativeLayout_item
                                    .findViewById(R.id.projectPlan);
                            String projectPlanString = projectPlanEditText.getText().toString();
                            if (projectPlanString.equals("")) {
                                Toast.makeText(getApplicationContext(), "下周事宜推进不能为空！！",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }

                    // The summary must be non-empty for every report kind.
                    if (contentEditText.getText().toString().equals("")
                            || contentEditText.getText().toString() == null) {
                        Toast.makeText(getApplicationContext(), "工作总结不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // && binds tighter than ||, so this reads (tabcurrent != 1 && plan empty) ||
                    // plan == null. A day report with an empty plan field therefore passes, while
                    // a week or month with an empty plan stops here.
                    if (tabcurrent != 1 && ncontentEditText.getText().toString().equals("")
                            || ncontentEditText.getText().toString() == null) {
                        Toast.makeText(getApplicationContext(), "工作计划不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // isAddable blocks a second submission while one is running. myHandler sets it
                    // back to true when any message arrives, including replies to other requests.
                    if (isAddable) {
                        isAddable = false;
                        // All three report kinds are submitted through addWorkReport, which
                        // chooses the URL by tabcurrent.
                        addWorkReport(tabcurrent);
                    }

                }
            }
        });

        addProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the rows before leaving for the chooser. Only rows whose root is a
                // RelativeLayout are read. Each replaces the entry at index i of workReports.
                saveData();
                // Day reports have no project chooser, so the button does nothing for tabcurrent
                // 1. Week and month differ only in the weekOrMonth flag (0 or 1) and the request
                // code, which onActivityResult uses to route the reply.
                if (tabcurrent == 2) // 表示为周报

                {
                    Intent intent = new Intent();
                    intent.setClass(AddWorkReportActivity.this, ProjectWithProcessChooseActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the ids already in the report to the chooser.
                    String[] ids = new String[workReportsBu.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = workReportsBu.get(i).getProjectId();
                    }
                    bundle.putStringArray("ids", ids);
                    bundle.putInt("weekOrMonth", 0);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUESTCODE1); // 返回数据，
                } else if (tabcurrent == 3) // 表示为月报
                {
                    Intent intent = new Intent();
                    intent.setClass(AddWorkReportActivity.this, ProjectWithProcessChooseActivity.class);
                    Bundle bundle = new Bundle();
                    String[] ids = new String[workReportsBu.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = workReportsBu.get(i).getProjectId();
                    }
                    bundle.putStringArray("ids", ids);
                    bundle.putInt("weekOrMonth", 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUESTCODE2); // 返回数据，

                }
            }
        });

        // A long press copies the whole summary through CopyManager under a label: the week label
        // for tab 2, the month label for every other tab, day included. Returning false leaves the
        // long press to the field's own handling as well.
        contentEditText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                String label = "";
                if (tabcurrent == 2)
                    label = "周报";
                else
                    label = "月报";
                CopyManager.copyContent(AddWorkReportActivity.this, label, contentEditText.getText().toString());

                return false;
            }
        });

        // Same copy behaviour as the summary field, applied to the plan text.
        ncontentEditText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                String label = "";
                if (tabcurrent == 2)
                    label = "周报";
                else
                    label = "月报";

                CopyManager.copyContent(AddWorkReportActivity.this, label, ncontentEditText.getText().toString());

                return false;
            }
        });

    }

    /**
     * 获取当前日期时间
     */
    public String getCurrentTime(int tab) {
        // Builds the date from the device clock without zero padding. Tab 2 gives "<year>-3-5" for
        // the fifth of March; any other tab gives "<year>-3".
        int year = 0;
        int month = 0;
        int day = 0;
        Calendar c = null;
        c = Calendar.getInstance();
        if (c != null) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        String currentDate = null;
        if (tab == 2)
            currentDate = year + "-" + month + "-" + day;
        else
            currentDate = year + "-" + month;
        return currentDate;
    }

    /**
     * Copies the current text of each attached row into a new WorkReport at the same index of
     * workReports, trimming the two free-text fields. Rows without an attached view keep their old
     * entry, and workReportsBu still holds the previous objects, whose project ids getData sends.
     */
    public void saveData() {
        for (int i = 0; i < week_or_month_listView.getCount(); i++) {
            View view = week_or_month_listView.getChildAt(i);
            if (view instanceof RelativeLayout) {
                RelativeLayout linearLayout_item = (RelativeLayout) view;

                MyEditText projectIdEditText = (MyEditText) linearLayout_item.findViewById(R.id.projectId);
                String projectId = projectIdEditText.getText().toString();

                MyEditText projectNameEditText = (MyEditText) linearLayout_item.findViewById(R.id.projectName);
                String projectName = projectNameEditText.getText().toString();

                MyEditText projectProgressEditText = (MyEditText) linearLayout_item.findViewById(R.id.projectProgress);
                String projectProgress = projectProgressEditText.getText().toString();

                MyEditText returnRepaymentsEditText = (MyEditText) linearLayout_item
                        .findViewById(R.id.returnRepayments);
                String returnRepayments = returnRepaymentsEditText.getText().toString();

                EditText projectDoingEditText = (EditText) linearLayout_item.findViewById(R.id.projectDoing);
                String projectDoing = projectDoingEditText.getText().toString().trim();

                EditText projectPlanEditText = (EditText) linearLayout_item.findViewById(R.id.projectPlan);
                String projectPlan = projectPlanEditText.getText().toString().trim();

                WorkReport workreport = new WorkReport();
                workreport.setProjectId(projectId);
                workreport.setProjectName(projectName);
                workreport.setProjectProgress(projectProgress);
                workreport.setReturnRepayments(returnRepayments);
                workreport.setProjectDoing(projectDoing);
                workreport.setProjectPlan(projectPlan);

                workReports.set(i, workreport);
            }
        }
    }

    /**
     * Day-only submission path. Besides the code and tip, it copies behFlowId and the new report
     * id from the reply into fields, so a later getData includes "id" for that report.
     */
    public void adddayWorkReport(final int tabcurrent) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
                R.string.waiting_tip).toString());

        // The request body is kept in a field that the worker thread reads, and it is complete
        // before the thread starts. The form is username=<name>&data=<JSON from getData>, the
        // JSON URL-encoded.
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&data=" + NetUtil.encode(getData(tabcurrent));

        Log.e("test", "========map=======" + map);

        // The worker thread performs the blocking HTTP POST off the UI thread. res and code are
        // fields of the Runnable, so each request starts with empty values.
        new Thread(new Runnable() {
            String res = "";
            String code = "";

            @Override
            public void run() {
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.GET_ADD_DAYREPORT_URL, map, ADD_DAYREPORT_LIST);
                    if ("".equals(res)) {
                        message.what = DAY_ADD_DAYREPORT_FAILED;
                    } else {
                        try {
                            // Keys are read in order. If a later key such as behFlowId is absent,
                            // the JSONException is caught after code and tip are already set, so
                            // the code still decides the message while the ids keep their earlier
                            // values. If parsing itself throws, code stays empty and the reply
                            // lands in the final else branch.
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            tips = jo.getString("tip");

                            behFlowId = jo.getString("behFlowId");
                            dayReportId = jo.getString("reportId");
                            idString = jo.getString("reportId");

                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        // In this method the success code "100" maps to DAY_ADD_DAYREPORT_FAILED.
                        // That handler case toasts tips and returns the screen to view mode. "101"
                        // maps to -3, which closes the progress dialog and shows a failure toast.
                        if ("100".equals(code)) {
                            message.what = DAY_ADD_DAYREPORT_FAILED;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("707".equals(code)) {
                            message.what = OTHER_ERROE;
                        } else {
                            message.what = ADD_DAYREPORT_FAILED;
                        }

                    }
                } catch (SocketTimeoutException e1) {
                    // The two specific network exceptions are caught before the general one. Any
                    // other failure, including runtime errors while reading the reply, becomes a
                    // generic add failure.
                    System.out.println("" + e1.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = ADD_DAYREPORT_FAILED;
                }
                // myHandler was created on the UI thread, so handleMessage and every view change
                // it makes run there, not on this worker.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * General submission for every report kind. The parameter shadows the field of the same name,
     * and the URL follows it: 1 day, 2 week, 3 month. For any other value res stays empty and the
     * reply counts as a failed add. Code "100" leads to ADD_DAYREPORT_SUCCESS, which returns
     * RESULT_OK and closes the screen.
     */
    public void addWorkReport(final int tabcurrent) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
                R.string.waiting_tip).toString());

        map = "";
        map = "username=" + Config.USERNAME;
        map += "&data=" + NetUtil.encode(getData(tabcurrent));
        new Thread(new Runnable() {
            String res = "";
            String code = "";

            @Override
            public void run() {
                Message message = new Message();
                try {

                    if (tabcurrent == 1) {

                        res = NetUtil.HttpPost(Config.GET_ADD_DAYREPORT_URL, map, ADD_DAYREPORT_LIST);
                    } else if (tabcurrent == 2) {
                        res = NetUtil.HttpPost(Config.GET_ADD_WEEKREPORT_URL, map, ADD_DAYREPORT_LIST);
                    } else if (tabcurrent == 3) {
                        res = NetUtil.HttpPost(Config.GET_ADD_MONTHREPORT_URL, map, ADD_DAYREPORT_LIST);
                    }

                    if ("".equals(res)) {
                        message.what = ADD_DAYREPORT_FAILED;
                    } else {
                        try {
                            // Unlike adddayWorkReport, only code and tip are read here; success
                            // closes the screen, so the report id is not kept.
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            tips = jo.getString("tip");

                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        if ("100".equals(code)) {
                            message.what = ADD_DAYREPORT_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("707".equals(code)) {
                            message.what = OTHER_ERROE;
                        } else {
                            message.what = ADD_DAYREPORT_FAILED;
                        }

                    }
                } catch (SocketTimeoutException e1) {
                    System.out.println("" + e1.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = ADD_DAYREPORT_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * JSON for the receivables lookup, built by string concatenation from the project id, the date
     * label in data_choose_type and the report kind. For example, project 12 on a week report
     * yields {"projectId":"12","strStartDate":"<label>","reportType":"2"}.
     */
    private String getReceiptAmountData(final String projectId) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"projectId\":" + "\"" + projectId + "\",");
        sb.append("\"strStartDate\":" + "\"" + data_choose_type.getText().toString().trim() + "\",");
        sb.append("\"reportType\":" + "\"" + tabcurrent + "\"");
        sb.append("}");
        return sb.toString();
    }

    public void getRepayments(final String projectid) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
                R.string.waiting_tip).toString());

        req = "";
        req = "username=" + Config.USERNAME;
        // Unlike the add and detail requests, this JSON is appended without NetUtil.encode.
        req += "&data=" + getReceiptAmountData(projectid);
        new Thread(new Runnable() {
            String res = "";
            String code = "";

            @Override
            public void run() {
                Message message = new Message();
                try {

                    res = NetUtil.HttpPost(Config.GET_WEEKRECEIPTAMOUNT_URL, req, GET_WEEKRECEIPTAMOUNT_LIST);
                    if ("".equals(res)) {
                        message.what = GET_WEEKRECEIPTAMOUNT_FAILED;
                    } else {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        if ("100".equals(code)) {
                            // jo cannot be null here, because code only becomes "100" after
                            // getObject returned. The receivables string is stored in a field that
                            // the success case of myHandler combines with the project fields left
                            // by onActivityResult.
                            returnRepayments = jo.getString("receivables");
                            message.what = GET_WEEKRECEIPTAMOUNT_SUCCESS;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else {
                            message.what = GET_WEEKRECEIPTAMOUNT_FAILED;
                        }

                    }
                } catch (SocketTimeoutException e1) {
                    System.out.println("" + e1.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_WEEKRECEIPTAMOUNT_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    private LinearLayout week_or_month_layout;

    /**
     * Copies the fetched detail into the form for week and month reports; day reports only get the
     * read-only lock at the end. A new adapter is built over workReports, with layout type 1 for
     * weeks and 2 for months, and attached without dividers.
     */
    private void reflushUI() {

        String startString = "";
        String stopString = "";
        // Drops a midnight time part: "<date> 00:00:00" is cut one character before "00:00:00",
        // removing the space too and leaving "<date>". Any other time of day is kept.
        startString = weekAndmonthDetail.get("reportStartDate");
        if (startString.indexOf("00:00:00") != -1)
            startString = startString.substring(0, startString.indexOf("00:00:00") - 1).trim();
        stopString = weekAndmonthDetail.get("reportEndDate");
        if (stopString.indexOf("00:00:00") != -1)
            stopString = stopString.substring(0, stopString.indexOf("00:00:00") - 1).trim();

        switch (tabcurrent) {
            case 2:
                topTextView.setText("周报详情");
                themeEditText.setText(weekAndmonthDetail.get("reportTitle"));
                contentEditText.setText(weekAndmonthDetail.get("reportContent"));
                ncontentEditText.setText(weekAndmonthDetail.get("reportContentNext"));
                if (workReports != null) {
                    adapter = new WeekMonthReportDetailAdapter(1, workReports, this);
                    week_or_month_listView.setDivider(null);
                    week_or_month_listView.setAdapter(adapter);
                }
                week_or_month_listView.postInvalidate();
                break;
            case 3:
                topTextView.setText("月报详情");
                themeEditText.setText(weekAndmonthDetail.get("reportTitle"));
                contentEditText.setText(weekAndmonthDetail.get("reportContent"));
                ncontentEditText.setText(weekAndmonthDetail.get("reportContentNext"));
                if (workReports != null) {
                    adapter = new WeekMonthReportDetailAdapter(2, workReports, this);
                    week_or_month_listView.setDivider(null);
                    week_or_month_listView.setAdapter(adapter);

                }
                week_or_month_listView.postInvalidate();
                break;
        }

        // Applies the read-only lock again after the reply, because the text fields have just been
        // refilled.
        if (!isEdit) {
            addProjectButton.setEnabled(false);
            contentEditText.setFocusable(false);
            ncontentEditText.setFocusable(false);
            themeEditText.setFocusable(false);
        }
    }

    /**
     * Fetches one stored report by idString, choosing the URL by tabcurrent. On code "100" it
     * records the header fields in weekAndmonthDetail and appends every listed project to both
     * workReports and workReportsBu before posting success.
     */
    public void getWorkReportRequest() {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(
                R.string.waiting_tip).toString());
        map = "";
        map = "username=" + Config.USERNAME;

        map += "&id=" + idString;
        new Thread(new Runnable() {

            String res = "";
            String code = "";

            @Override
            public void run() {
                Message message = new Message();
                try {
                    switch (tabcurrent) {
                        case 1:
                            res = NetUtil.HttpPost(Config.GET_DAYREPORT_INFO_URL, map, GET_REPORTDETAIL);

                            break;
                        case 2:
                            res = NetUtil.HttpPost(Config.GET_WEEKREPORT_INFO_URL, map, GET_REPORTDETAIL);
                            break;
                        case 3:
                            res = NetUtil.HttpPost(Config.GET_MONTHREPORT_INFO_URL, map, GET_REPORTDETAIL);

                            break;
                    }
                    if ("".equals(res)) {
                        message.what = GET_REPORTDETAIL_FAILED;
                    } else {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        if ("100".equals(code)) {
                            weekAndmonthDetail = new HashMap<String, String>();
                            // getString throws for a missing key. That exception escapes the inner
                            // try, is caught by the general catch below and turns the reply into
                            // GET_REPORTDETAIL_FAILED. Only reportContentNext uses optString, so
                            // its absence gives "".
                            weekAndmonthDetail.put("reportStartDate", jo.getString("reportStartDate"));
                            weekAndmonthDetail.put("reportEndDate", jo.getString("reportEndDate"));
                            weekAndmonthDetail.put("reportContent", jo.getString("reportContent"));
                            weekAndmonthDetail.put("reportContentNext", jo.optString("reportContentNext"));
                            weekAndmonthDetail.put("reportTitle", jo.getString("reportTitle"));
                            // A missing or malformed project list stops the loop but keeps the
                            // rows already added, and the reply still counts as a success.
                            try {
                                JSONArray projectArray = jo.getJSONArray("reportProjectList");
                                if (projectArray.length() > 0) {
                                    for (int i = 0; i < projectArray.length(); i++) {
                                        JSONObject projectJson = (JSONObject) projectArray.get(i);
                                        WorkReport workReport = new WorkReport();

                                        workReport.setProjectId(projectJson.getString("projectId"));
                                        workReport.setProjectName(projectJson.getString("projectName"));
                                        workReport.setProjectProgress(projectJson.getString("projectProcess"));
                                        // Receivables come from weekReceivables or
                                        // monthReceivables depending on the tab; a day report
                                        // leaves the field unset.
                                        if (tabcurrent == 2) {
                                            workReport
                                                    .setReturnRepayments(projectJson.getString("weekReceivables"));
                                        } else if (tabcurrent == 3) {
                                            workReport
                                                    .setReturnRepayments(projectJson.getString("monthReceivables"));
                                        }
                                        workReport.setProjectDoing(projectJson.getString("description"));
                                        workReport.setProjectPlan(projectJson.getString("nextDescription"));

                                        // The same object goes into both lists, so edits through
                                        // the adapter show in both until saveData replaces the
                                        // workReports entry.
                                        workReportsBu.add(workReport);
                                        workReports.add(workReport);
                                    }
                                }
                            } catch (JSONException e) {
                                System.out.println("" + e.getMessage());
                            }

                            message.what = GET_REPORTDETAIL_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else {
                            message.what = GET_REPORTDETAIL_FAILED;
                        }

                    }
                } catch (SocketTimeoutException e1) {
                    System.out.println("" + e1.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_REPORTDETAIL_FAILED;
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Serialises the form to JSON by concatenation. Free text passes through MyTools.stringtoJson
     * before quoting; ids, dates, progress and amounts go in as they stand. Week and month share
     * one shape, with a projectList built from the attached rows. The day report is flat and takes
     * its start and end times from the two buttons.
     */
    private String getData(final int tabcurrent) {
        StringBuffer sb = new StringBuffer();
        if (tabcurrent == 2) {
            String datestr = data_choose_type.getText().toString().trim();
            // A range label such as "A至B" is reduced to "A"; a label without that character is
            // sent whole.
            if (datestr.indexOf("至") != -1)
                datestr = datestr.substring(0, datestr.indexOf("至"));
            sb.append("{");
            // "id" is included only when idString holds a report id, taken from the intent or from
            // an earlier add-day reply.
            if (idString != null && !"".equals(idString))
                sb.append("\"id\":" + "\"" + idString + "\",");
            sb.append("\"reportDate\":" + "\"" + datestr + "\",");
            sb.append("\"reportTitle\":" + "\"" + MyTools.stringtoJson(themeEditText.getText().toString()) + "\",");
            sb.append("\"reportContentNext\":" + "\""
                    + MyTools.stringtoJson(ncontentEditText.getText().toString()) + "\",");
            sb.append("\"reportContent\":" + "\"" + MyTools.stringtoJson(contentEditText.getText().toString())
                    + "\",");
            sb.append("\"projectList\":[");
            for (int i = 0; i < week_or_month_listView.getCount(); i++) {
                View view = week_or_month_listView.getChildAt(i);
                if (view instanceof RelativeLayout) {
                    RelativeLayout linearLayout_item = (RelativeLayout) view;

                    TextView projectProgressEditText = (TextView) linearLayout_item
                            .findViewById(R.id.projectProgress);
                    String projectProgress = projectProgressEditText.getText().toString();
                    // Progress shown with a percent sign is sent as the number alone, so "45%"
                    // becomes "45".
                    if (projectProgress.indexOf("%") != -1)
                        projectProgress = projectProgress.substring(0, projectProgress.indexOf("%"));
                    TextView returnRepaymentsEditText = (TextView) linearLayout_item
                            .findViewById(R.id.returnRepayments);
                    String returnRepayments = returnRepaymentsEditText.getText().toString();
                    EditText projectDoingEditText = (EditText) linearLayout_item.findViewById(R.id.projectDoing);
                    String projectDoing = projectDoingEditText.getText().toString();
                    EditText projectPlanEditText = (EditText) linearLayout_item.findViewById(R.id.projectPlan);
                    String projectPlan = projectPlanEditText.getText().toString();
                    sb.append("{");
                    // The project id comes from workReportsBu at the row's index, not from the
                    // row's views, so the two lists must stay index-aligned.
                    sb.append("\"projectId\":" + "\"" + workReportsBu.get(i).getProjectId() + "\",");
                    sb.append("\"projectProcess\":" + "\"" + projectProgress + "\",");
                    sb.append("\"weekReceivable\":" + "\"" + returnRepayments + "\",");
                    sb.append("\"description\":" + "\"" + MyTools.stringtoJson(projectDoing) + "\",");
                    sb.append("\"nextDescription\":" + "\"" + MyTools.stringtoJson(projectPlan) + "\"");
                    sb.append("}");
                    // A separator follows every row except the one at the last adapter index;
                    // three rows produce {..},{..},{..}.
                    if (i != week_or_month_listView.getCount() - 1)
                        sb.append(",");
                }
            }
            sb.append("]");
            sb.append("}");
        } else if (tabcurrent == 3) {
            String datestr = data_choose_type.getText().toString().trim();
            if (datestr.indexOf("至") != -1)
                datestr = datestr.substring(0, datestr.indexOf("至"));
            sb.append("{");
            if (idString != null && !"".equals(idString))
                sb.append("\"id\":" + "\"" + idString + "\",");
            sb.append("\"reportTitle\":" + "\"" + MyTools.stringtoJson(themeEditText.getText().toString()) + "\",");
            sb.append("\"reportDate\":" + "\"" + datestr + "\",");
            sb.append("\"reportContentNext\":" + "\""
                    + MyTools.stringtoJson(ncontentEditText.getText().toString()) + "\",");
            sb.append("\"reportContent\":" + "\"" + MyTools.stringtoJson(contentEditText.getText().toString())
                    + "\",");
            sb.append("\"projectList\":[");
            for (int i = 0; i < week_or_month_listView.getCount(); i++) {
                View view = week_or_month_listView.getChildAt(i);
                if (view instanceof RelativeLayout) {
                    RelativeLayout linearLayout_item = (RelativeLayout) view;

                    TextView projectProgressEditText = (TextView) linearLayout_item
                            .findViewById(R.id.projectProgress);
                    String projectProgress = projectProgressEditText.getText().toString();
                    if (projectProgress.indexOf("%") != -1)
                        projectProgress = projectProgress.substring(0, projectProgress.indexOf("%"));
                    TextView returnRepaymentsEditText = (TextView) linearLayout_item
                            .findViewById(R.id.returnRepayments);
                    String returnRepayments = returnRepaymentsEditText.getText().toString();
                    EditText projectDoingEditText = (EditText) linearLayout_item.findViewById(R.id.projectDoing);
                    String projectDoing = projectDoingEditText.getText().toString();
                    EditText projectPlanEditText = (EditText) linearLayout_item.findViewById(R.id.projectPlan);
                    String projectPlan = projectPlanEditText.getText().toString();
                    sb.append("{");
                    sb.append("\"projectId\":" + "\"" + workReportsBu.get(i).getProjectId() + "\",");
                    sb.append("\"projectProcess\":" + "\"" + projectProgress + "\",");
                    // Same row shape as the week branch except for the receivables key, which is
                    // monthReceivable here.
                    sb.append("\"monthReceivable\":" + "\"" + returnRepayments + "\",");
                    sb.append("\"description\":" + "\"" + MyTools.stringtoJson(projectDoing) + "\",");
                    sb.append("\"nextDescription\":" + "\"" + MyTools.stringtoJson(projectPlan) + "\"");
                    sb.append("}");
                    if (i != week_or_month_listView.getCount() - 1)
                        sb.append(",");
                }
            }
            sb.append("]");
            sb.append("}");
        } else if (tabcurrent == 1) {
            // The day JSON has no project list, and level is always "0".
            sb.append("{");
            if (idString != null && !"".equals(idString))
                sb.append("\"id\":" + "\"" + idString + "\",");
            sb.append("\"customerId\":" + "\"" + customerId + "\",");
            sb.append("\"reportDailyCtype\":" + "\"" + reportDailyCtype + "\",");
            sb.append("\"projectId\":" + "\"" + projectId + "\",");
            sb.append("\"reportTitle\":" + "\"" + MyTools.stringtoJson(themeEditText.getText().toString()) + "\",");
            sb.append("\"strStartDate\":" + "\"" + starttimeButton.getText().toString().trim() + "\",");
            sb.append("\"strEndDate\":" + "\"" + endtimeButton.getText().toString().trim() + "\",");
            sb.append("\"level\":" + "\"" + "0" + "\",");
            sb.append("\"reportContent\":" + "\"" + MyTools.stringtoJson(contentEditText.getText().toString())
                    + "\"");
            sb.append("}");
        }
        System.out.println("data===" + sb.toString());
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data must be non-null whenever the result is OK.
        if (resultCode == RESULT_OK) {
            System.out.println("aaaaaaa==::" + requestCode);
            Bundle bundle = data.getExtras();

            if (requestCode == REQUESTCODE1) {
                if (bundle != null) {
                    // The four project fields are cleared before copying. Bundle.getString returns
                    // null for an absent key, so a missing key yields null rather than the
                    // previous project's value.
                    projectId = "";
                    projectName = "";
                    projectProgress = "";
                    returnRepayments = "";
                    projectId = bundle.getString("projectId");
                    projectName = bundle.getString("projectName");
                    projectProgress = bundle.getString("projectProgress");
                    // The key read is "weekOrMonths", not the "weekOrMonth" put into the outgoing
                    // bundle; getInt gives 0 when the key is absent.
                    weekOrMonth = bundle.getInt("weekOrMonths");
                    System.out.println("okokokokokok==sssss====>" + weekOrMonth);
                    // The receivables lookup runs only when both id and name are non-empty; its
                    // reply makes myHandler append the new row.
                    if (!"".equals(projectId) && !"".equals(projectName)) {
                        getRepayments(projectId);
                    }
                }

            } else if (requestCode == REQUESTCODE2) {
                if (bundle != null) {

                    projectId = bundle.getString("projectId");
                    projectName = bundle.getString("projectName");
                    projectProgress = bundle.getString("projectProgress");

                    weekOrMonth = bundle.getInt("weekOrMonths");
                    System.out.println("進來者了.........................");
                    if (!"".equals(projectId) && !"".equals(projectName)) {
                        getRepayments(projectId);
                    }
                }
            } else if (requestCode == REQUESTCODE5) {
                // This branch reads lower-case keys and stores the values, but starts no request.
                if (bundle != null) {
                    projectId = bundle.getString("projectid");
                    projectName = bundle.getString("projectname");
                    projectProgress = bundle.getString("projectProgress");
                    weekOrMonth = bundle.getInt("weekOrMonths");
                    if (!"".equals(projectId) && !"".equals(projectName)) {
                    }
                }
            } else if (requestCode == WeekMonthReportDetailAdapter.REQUESTCODE2) {
                // Row replacement from the adapter's chooser (10011). The new id goes into
                // workReportsBu, which getData reads, while name and progress go into workReports,
                // which the adapter shows. The row's receivables and texts are kept, and
                // notifyDataSetChanged redraws every row.
                int position = bundle.getInt("position");
                workReportsBu.get(position).setProjectId(bundle.getString("projectid"));
                workReports.get(position).setProjectName(bundle.getString("projectname"));
                workReports.get(position).setProjectProgress(bundle.getString("projectProgress"));
                adapter.notifyDataSetChanged();
            } else if (requestCode == REQUESTCODE6) {
                // Passes RESULT_OK back to the activity that started this screen, then closes it.
                Intent intent = new Intent(this, DaysheetActivity.class);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    // 绑定数据
    public void addShareInfo() {
        // Turns the parallel shared-person lists into rows for shareAdapter, using "" for null
        // names, departments or phones. Every list read here must be non-null and at least as long
        // as sharedId.
        for (int i = 0; i < sharedId.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sharedName", sharedName.get(i) == null ? "" : sharedName.get(i));
            map.put("sharedDeptName", sharedDeptName.get(i) == null ? "" : sharedDeptName.get(i));
            map.put("sharedPhone", sharedPhone.get(i) == null ? "" : sharedPhone.get(i));
            shareItem.add(map);
        }
        shareAdapter.notifyDataSetChanged();
        sharelistView.postInvalidate();
    }

    // 绑定数据
    public void addWandMListView(int type) {

        // For a loaded report, the adapter from reflushUI already wraps workReports, so redrawing
        // is enough. A new report gets a fresh adapter: layout 1 for weeks (type 2) and layout 2
        // for months (type 3). The progress dialog started by getRepayments is closed here,
        // because its success case in myHandler does not close it.
        if (idString != null && !idString.equals("")) {
            adapter.notifyDataSetChanged();
            week_or_month_listView.postInvalidate();
        } else {
            switch (type) {
                case 2:
                    adapter = new WeekMonthReportDetailAdapter(1, workReports, this);
                    break;

                case 3:
                    adapter = new WeekMonthReportDetailAdapter(2, workReports, this);
                    break;

            }

            week_or_month_listView.setDivider(null);
            week_or_month_listView.setAdapter(adapter);
        }

        closeProgressDialog();
    }

    // 我的周报月报信息
    public class WeekMonthReportDetailAdapter extends BaseAdapter {
        public Map<String, String> editorValue = new HashMap<String, String>();
        /**
         * The adapter keeps the list it is given, so changes the activity makes to workReports
         * appear after notifyDataSetChanged. As an inner class it also reads the activity's
         * isEdit, edit, workReportsBu and adapter fields. type 1 selects the week row layout and
         * type 2 the month one.
         */
        private ArrayList<WorkReport> workReport;

        private int type;
        private int positionNum;
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * Inside the adapter this name means 10011, not the activity's REQUESTCODE2 of 102. Rows
         * launch the chooser with 10011 to replace their project.
         */
        private final static int REQUESTCODE2 = 10011;
        /**
         * Position of the row whose description or plan was last released by touch, or -1. When
         * getView rebuilds that row, it requests focus on the row's project name.
         */
        private Integer index = -1;

        public WeekMonthReportDetailAdapter(int type, ArrayList<WorkReport> workReport, Context context) {
            this.type = type;
            this.workReport = workReport;
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            init();
        }

        private void init() {
            editorValue.clear();
        }

        @Override
        public int getCount() {
            return workReport.size();
        }

        @Override
        public Object getItem(int position) {
            return position < workReport.size() ? workReport.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the project id parsed as an integer, or 0 when the id is empty or the
            // position is out of range. "12" gives 12, so a non-empty id must be numeric or
            // Integer.valueOf throws.
            return position < workReport.size() ? (workReport.get(position).getProjectId().length() < 1 ? 0
                    : Integer.valueOf(workReport.get(position).getProjectId())) : 0;
        }

        class MyTextWatcher implements TextWatcher {
            private ViewHolder mHolder;

            public MyTextWatcher(ViewHolder holder) {
                mHolder = holder;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !"".equals(s.toString())) {
                    ((Integer) mHolder.projectName.getTag()).intValue();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            // positionNum holds the position of the most recent getView call. The touch listeners
            // below record the position their own row was built for in index.
            this.positionNum = position;

            ViewHolder holder = null;
            // Every call inflates a fresh row and ignores the recycled view passed in, so
            // listeners never pile up on a reused view and each closure captures its own final
            // position. Type 1 rows also carry the week progress labels.
            if (type == 1) {

                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.layout_list_item14_update, null);
                holder.projectName = (MyEditText) view.findViewById(R.id.projectName);

                holder.deleteButton = (ImageButton) view.findViewById(R.id.delete_ibtn);
                holder.projectProgress = (MyEditText) view.findViewById(R.id.projectProgress);
                holder.chargeAmount = (MyEditText) view.findViewById(R.id.returnRepayments);
                holder.description = (EditText) view.findViewById(R.id.projectDoing);
                holder.nextPlayDescription = (EditText) view.findViewById(R.id.projectPlan);
                holder.weekUpTextView = (TextView) view.findViewById(R.id.weekProgressUp);
                holder.weekDownTextView = (TextView) view.findViewById(R.id.weekProgressDown);

                holder.projectName.setTag(position);

                // Tapping the name opens ProjectChooseActivity for this row. The context must be
                // the hosting Activity because of the cast. The reply arrives in the activity's
                // onActivityResult under 10011, with the position echoed back.
                holder.projectName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, ProjectChooseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", "WorkReportDetailRequest");
                        bundle.putString("starttiem", workReport.get(position).getStartTime());
                        System.out.println("positon=" + position + "positionnum=" + positionNum);
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        ((Activity) context).startActivityForResult(intent, REQUESTCODE2);
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the captured position from both lists and rebuilds every row, so
                        // the rows behind it get new positions. For example, deleting row 1 of
                        // rows 0, 1 and 2 turns the old row 2 into position 1.
                        workReport.remove(position);
                        workReportsBu.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });

                holder.projectName.addTextChangedListener(new MyTextWatcher(holder));
                view.setTag(holder);

                // Three cases. A read-only report disables both texts and hides delete; an
                // editable report in view mode (edit 1) enables the texts but still hides delete;
                // editing mode (edit 0) shows delete as well.
                if (!isEdit) {
                    holder.description.setEnabled(false);
                    holder.nextPlayDescription.setEnabled(false);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    if (edit == 1) {
                        holder.description.setEnabled(true);
                        holder.nextPlayDescription.setEnabled(true);
                        holder.deleteButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.description.setEnabled(true);
                        holder.nextPlayDescription.setEnabled(true);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (type == 2) {
                holder = new ViewHolder();
                // Month rows use their own layout with the same wiring, except that the project
                // name reacts to touch instead of click.
                view = layoutInflater.inflate(R.layout.layout_list_item23, null);
                holder.projectName = (MyEditText) view.findViewById(R.id.projectName);

                holder.deleteButton = (ImageButton) view.findViewById(R.id.delete_ibtn);
                holder.projectProgress = (MyEditText) view.findViewById(R.id.projectProgress);
                holder.chargeAmount = (MyEditText) view.findViewById(R.id.returnRepayments);
                holder.description = (EditText) view.findViewById(R.id.projectDoing);
                holder.nextPlayDescription = (EditText) view.findViewById(R.id.projectPlan);

                holder.projectName.setTag(position);
                // onTouch fires for each event of a gesture (down, move, up); only the up event
                // starts ProjectChooseActivity. Returning false leaves the event to the view's own
                // handling.
                holder.projectName.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        if (arg1.getAction() == MotionEvent.ACTION_UP) {
                            Intent intent = new Intent();
                            intent.setClass(context, ProjectChooseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "WorkReportDetailRequest");
                            bundle.putString("starttiem", workReport.get(position).getStartTime());
                            System.out.println();
                            System.out.println("positon=" + position + "positionnum=" + positionNum);
                            bundle.putInt("position", position);
                            intent.putExtras(bundle);
                            ((Activity) context).startActivityForResult(intent, REQUESTCODE2);
                        }
                        return false;
                    }
                });
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        workReport.remove(position);
                        workReportsBu.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
                holder.projectName.addTextChangedListener(new MyTextWatcher(holder));
                view.setTag(holder);

                if (!isEdit) {
                    holder.description.setEnabled(false);
                    holder.nextPlayDescription.setEnabled(false);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    if (edit == 1) {
                        holder.description.setEnabled(true);
                        holder.nextPlayDescription.setEnabled(true);
                        holder.deleteButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.description.setEnabled(true);
                        holder.nextPlayDescription.setEnabled(true);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            // These touch listeners only record which row was last touched in its description or
            // plan. Returning false keeps the normal focus and cursor handling.
            holder.description.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                    }
                    return false;
                }
            });
            holder.nextPlayDescription.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                    }
                    return false;
                }
            });

            // Every keystroke writes straight into the WorkReport at this position, so text typed
            // into a row survives the rebuilds caused by notifyDataSetChanged. The watcher is
            // added before the setText calls below, so filling the row writes the same value back.
            holder.description.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    workReport.get(position).setProjectDoing(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            holder.nextPlayDescription.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    workReport.get(position).setProjectPlan(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Each field shows "" for an empty value; progress loses its "%" suffix first, so
            // "45%" becomes "45".
            if (workReport.get(position).getProjectName().toString() != null
                    && !"".equals(workReport.get(position).getProjectName().toString())) {

                holder.projectName.setText(workReport.get(position).getProjectName().toString());
            } else {
                holder.projectName.setText("");
            }

            if (workReport.get(position).getProjectProgress().toString() != null
                    && !"".equals(workReport.get(position).getProjectProgress().toString())) {
                String project = workReport.get(position).getProjectProgress().toString();
                if (project.indexOf("%") != -1)
                    project = project.substring(0, project.indexOf("%"));
                holder.projectProgress.setText(project);
            } else {
                holder.projectProgress.setText("");
            }

            if (workReport.get(position).getReturnRepayments().toString() != null
                    && !"".equals(workReport.get(position).getReturnRepayments().toString())) {
                holder.chargeAmount.setText(workReport.get(position).getReturnRepayments().toString());
            } else {
                holder.chargeAmount.setText("");
            }

            if (workReport.get(position).getProjectDoing().toString() != null
                    && !"".equals(workReport.get(position).getProjectDoing().toString())) {
                holder.description.setText(workReport.get(position).getProjectDoing().toString());
            } else {
                holder.description.setText("");
            }
            if (workReport.get(position).getProjectPlan().toString() != null
                    && !"".equals(workReport.get(position).getProjectPlan().toString())) {
                holder.nextPlayDescription.setText(workReport.get(position).getProjectPlan().toString());
            } else {
                holder.nextPlayDescription.setText("");
            }

            // Focus goes to the project name only in the row last touched, which restores a focus
            // target after the rows are rebuilt.
            holder.projectName.clearFocus();
            if (index != -1) {
                if (index == position) {
                    holder.projectName.requestFocus();
                }
            }
            return view;
        }

        /**
         * weekUpTextView and weekDownTextView are bound only for type 1 rows and stay null for
         * type 2.
         */
        public class ViewHolder {
            public MyEditText projectName; // 项目名称
            public MyEditText projectProgress; // 推进进度
            public MyEditText chargeAmount; // 回款金额
            public EditText description;
            public EditText nextPlayDescription;
            public ImageButton deleteButton;
            public TextView weekUpTextView;
            public TextView weekDownTextView;
        }
    }

    /**
     * Created during construction on the UI thread, so the handler is bound to the main looper and
     * every case may touch views. Most cases close the progress dialog first;
     * GET_WEEKRECEIPTAMOUNT_SUCCESS leaves that to addWandMListView.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any message re-enables submission, whichever request produced it.
            isAddable = true;
            switch (msg.what) {
                case -3:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, R.string.get_list_no_data, Toast.LENGTH_SHORT)
                            .show();

                    break;
                // Code 202 path: shows the session message, then the login screen replaces this
                // one.
                case -1:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent intents = new Intent();
                    intents.setClass(AddWorkReportActivity.this, LoginActivity.class);
                    startActivity(intents);
                    finish();
                    break;
                // Code 505 takes the same route to the login screen, with the login-limitation
                // message.
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent intents1 = new Intent();
                    intents1.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intents1);

                    finish();
                    break;
                case SYN_SUCCESS:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, R.string.sync_ok, Toast.LENGTH_LONG).show();
                    break;
                case SYN_FAILED:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, R.string.sync_no, Toast.LENGTH_LONG).show();
                    break;
                // Code 707 shows the server's own tip text and leaves the form in its current
                // mode.
                case OTHER_ERROE:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, tips, Toast.LENGTH_SHORT).show();
                    break;
                case GET_REPORTDETAIL_SUCCESS:
                    closeProgressDialog();
                    reflushUI();
                    break;
                case GET_REPORTDETAIL_FAILED:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                // Reached by code "100" and by an empty reply in adddayWorkReport. It shows the
                // tip and locks the day fields back into view mode. edit 1 makes the next tap on
                // addReport a switch to editing, and tempedit 1 lets back close directly. The
                // scroll is posted so it runs after layout.
                case DAY_ADD_DAYREPORT_FAILED:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, tips, Toast.LENGTH_SHORT).show();
                    starttimeButton.setEnabled(false);
                    endtimeButton.setEnabled(false);
                    themeEditText.setEnabled(false);
                    contentEditText.setEnabled(false);
                    tempedit = 1;
                    edit = 1;
                    addReport.setBackgroundResource(R.xml.edit_selector);
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                    break;
                case ADD_DAYREPORT_FAILED:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, R.string.add_failure, Toast.LENGTH_SHORT).show();
                    break;
                // Success hands RESULT_OK with flag "success" to the activity that started this
                // screen, then closes. setResult delivers to that caller whatever class the intent
                // names.
                case ADD_DAYREPORT_SUCCESS:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, tips, Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(AddWorkReportActivity.this, WorkReportAcitivity.class);
                    bundle.putString("flag", "success");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case GET_WEEKRECEIPTAMOUNT_FAILED:
                    closeProgressDialog();
                    Toast.makeText(AddWorkReportActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
                    break;
                case GET_WEEKRECEIPTAMOUNT_SUCCESS:
                    // Builds the new row from the fields that onActivityResult and getRepayments
                    // filled, with empty texts, and adds it to both lists. addWandMListView then
                    // redraws and closes the dialog.
                    if (workReports != null) {
                        WorkReport workReport = new WorkReport();
                        workReport.setProjectId(projectId);
                        workReport.setProjectName(projectName);
                        workReport.setProjectProgress(projectProgress);
                        workReport.setReturnRepayments(returnRepayments);
                        workReport.setProjectDoing("");
                        workReport.setProjectPlan("");
                        workReports.add(workReport);
                        workReportsBu.add(workReport);
                        addWandMListView(tabcurrent);
                    } else {
                        closeProgressDialog();
                    }
                    break;
            }

        };
    };

    /**
     * Month picker callback for showPicker. It writes "year-month" with the 0-based month turned
     * 1-based and unpadded, for example "<year>-3" for March.
     */
    DatePickerDialog.OnDateSetListener sdate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            int month = monthOfYear + 1;
            data_choose_type.setText(year + "-" + month);
        }
    };

    /**
     * Writes the day report into the device calendar. It takes the first calendar's _id, or "1"
     * when there is none, and inserts an event with title, description, the default time zone and
     * start and end times from getTime. It then adds a reminder tied to the new event id. Any
     * exception marks the sync as failed. The outcome is posted to myHandler from a short thread,
     * which shows the toast.
     */
    public void synToMobile() {
        boolean synsuccess = true;

        try {
            String calId = "";

            Cursor userCursor = getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);
            if (userCursor.getCount() > 0) {
                userCursor.moveToFirst();
                calId = userCursor.getString(userCursor.getColumnIndex("_id"));
            } else {
                calId = "1";
            }
            userCursor.close();
            ContentValues event = new ContentValues();
            event.put("title", themeEditText.getText().toString().trim());
            event.put("description", contentEditText.getText().toString().trim());
            event.put("calendar_id", calId);

            event.put("eventTimezone", TimeZone.getDefault().getID());
            event.put("dtstart", getTime(starttimeButton.getText().toString().trim()));
            event.put("dtend", getTime(endtimeButton.getText().toString().trim()));
            event.put("hasAlarm", 1);
            Uri newEvent = getContentResolver().insert(Uri.parse(calanderEventURL), event);
            // The insert returns the new event's URI, and its last segment is the event's row id.
            long id = Long.parseLong(newEvent.getLastPathSegment());
            ContentValues values = new ContentValues();
            values.put("event_id", id);
            values.put("minutes", 10); // 提前10分钟有提醒

            getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
        } catch (Exception e) {
            e.printStackTrace();
            synsuccess = false;
        }

        if (synsuccess)
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = SYN_SUCCESS;
                    myHandler.sendMessage(message);
                }
            }).start();
        else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = SYN_FAILED;
                    myHandler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Returns epoch milliseconds. It returns 0 when the text holds neither "-" nor ":" or does not
     * parse. With a ":" the 24-hour pattern "yyyy-MM-ddHH:mm:ss" is used, which has no separator
     * between day and hour.
     */
    public static long getTime(String dateStr) {
        long time = 0;
        System.out.println("timeStr" + dateStr);
        StringBuffer sb = new StringBuffer(dateStr);
        if ((dateStr.trim() != null || !"".equals(dateStr.trim()))
                && (dateStr.trim().indexOf("-") != -1 || dateStr.trim().indexOf(":") != -1)) {
            SimpleDateFormat sdf = null;
            if (dateStr.trim().indexOf(":") != -1) {

                sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
            }
            Date date;
            try {
                date = sdf.parse(sb.toString().trim());
                time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    @Override
    public void onPause() {
        // Closes any progress dialog before the screen leaves the foreground; a reply that arrives
        // later finds pbDialog null, so its closeProgressDialog call does nothing.
        closeProgressDialog();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the cached Day so the next day-report screen does not pick it up. After the
        // user has entered edit mode, GoBackDialog asks first; otherwise the screen closes.
        // Returning true consumes the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            BaseApplication.getInstance().setmDayContents(null);
            if (tempedit == 2) {

                new GoBackDialog(this, this).showDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Creates a new dialog on each call and keeps it in pbDialog. Outside touches do not dismiss
     * it, but the back key can cancel it.
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        // 点击外边不消失
        pbDialog.setCanceledOnTouchOutside(false);
        // 显示
        pbDialog.show();
        // 返回键可取消
        pbDialog.setCancelable(true);
    }

    /**
     * Dismisses the dialog only when it is showing and then clears the field, so repeated calls
     * after the first do nothing.
     */
    protected void closeProgressDialog() {
        if ((pbDialog != null) && (pbDialog.isShowing() == true)) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Shows a date picker, plus a time picker for type 3, seeded from the button's text or from
     * the captured calendar when that text is empty. On OK it writes "y-m-d" for type 1, "y-m" for
     * type 2 and "y-m-d h:m:00" for type 3, all unpadded, into showText; Cancel leaves the button
     * unchanged.
     */
    public void DateTimePicker(final Button showText, final int type) {
        // 时间初始化
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;

         String datestr = showText.getText().toString().trim();
         if (datestr == null || datestr.equals("")) {
             year = calendar.get(Calendar.YEAR);
             month = calendar.get(Calendar.MONTH) + 1;
             day = calendar.get(Calendar.DAY_OF_MONTH);
             hour = calendar.get(Calendar.HOUR_OF_DAY);
             minute = calendar.get(Calendar.MINUTE);
         } else {
             SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
             try {
                 // A parse-and-format round trip pads the fields so the fixed offsets below fit:
                 // "<year>-3-7 9:5:00" becomes "<year>-03-07 09:05:00". If parsing fails, the text
                 // is used as it is.
                 datestr = df.format(df.parse(datestr));
             } catch (ParseException e2) {
                 e2.printStackTrace();
             }

             // Fixed offsets of "yyyy-MM-dd HH:mm:ss": year 0-4, month 5-7, day 8-10, hour 11-13,
             // minute 14-16. For "<year>-03-07 09:05:00" they give month 3, day 7, hour 9 and
             // minute 5.
             year = Integer.parseInt(datestr.substring(0, 4));
             month = Integer.parseInt(datestr.substring(5, 7));
             day = Integer.parseInt(datestr.substring(8, 10));
             hour = Integer.parseInt(datestr.substring(11, 13));
             minute = Integer.parseInt(datestr.substring(14, 16));
         }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.datatiem_dialog, null);

        DatePicker datePicker = (DatePicker) textEntryView.findViewById(R.id.adddaysheet_datapick);
        final TimePicker timePicker = (TimePicker) textEntryView.findViewById(R.id.adddaysheet_timepick);

        timePicker.setVisibility(View.GONE);
        // 根据类型取不同值
        if (type == 1) {
            // fomatDate and time are preset so that pressing OK without touching the pickers still
            // writes the initial values.
            fomatDate = year + "-" + month + "-" + day;
        } else if (type == 2) {
            fomatDate = year + "-" + month;
        } else if (type == 3) {
            fomatDate = year + "-" + month + "-" + day;
            time = hour + ":" + minute + ":00";
            timePicker.setVisibility(View.VISIBLE);
        }

        // DatePicker months are 0-based, hence month - 1 here; the listener turns them back with +
        // 1.
        datePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                int month = monthOfYear + 1;
                if (type == 1) {
                    fomatDate = year + "-" + month + "-" + dayOfMonth;
                } else if (type == 2) {
                    fomatDate = year + "-" + month;
                } else {
                    fomatDate = year + "-" + month + "-" + dayOfMonth;

                }

            }
        });
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                // Reads both values back from the picker without padding, so hour 9 and minute 5
                // give "9:5:00".
                time = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute() + ":00";

            }
        });
        builder.setTitle("时间选择:");
        builder.setView(textEntryView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // 根据类型显示不同的时间
                if (type == 3) {
                    // Type 3 output begins with six spaces; DateTimePicker trims them on the next
                    // open, and getData trims before sending.
                    showText.setText("      " + fomatDate + " " + time);
                } else {
                    showText.setText(fomatDate);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.create().show();
    }

    // 显示年月选择框，并隐藏日期列
    public void showPicker(View view) {

        // Opens a DatePickerDialog set to today and then hides one spinner column so only year and
        // month remain; the chosen value is written by sdate.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int mon = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        dialog = new DatePickerDialog(AddWorkReportActivity.this, sdate, year, mon, day);
        dialog.show();
        // The picker is located by searching the decor view of the dialog that was just shown.
        DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
        if (dp != null) {
            int sysVersion = Integer.parseInt(Build.VERSION.SDK);
            String model = Build.MODEL;

            System.out.println("Product Model: " + model + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE
                    + "sysVersion====" + sysVersion);

            // Below API 11 the spinners are direct children of the picker's first child; from API
            // 11 on they sit one level deeper. The widths of columns 0 and 2 are compared and one
            // column is hidden. Below API 11, column 2 is hidden when the first is wider,
            // otherwise column 0; from API 11 on, the choice is reversed.
            if (sysVersion < 11) {
                int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0).getLayoutParams().width;
                int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2).getLayoutParams().width;
                int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1).getLayoutParams().width;
                Log.w("test", "width1===" + width1 + "width2===" + width2 + "width3===" + width3);
                if (width1 > width2) {
                    ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                }
                System.out.println(1);
            } else {
                int width1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0)
                        .getLayoutParams().width;
                int width2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2)
                        .getLayoutParams().width;
                int width3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1)
                        .getLayoutParams().width;
                Log.w("test", "width1===" + width1 + "width2===" + width2 + "width3===" + width3);
                if (width1 > width2) {
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(0)
                            .setVisibility(View.GONE);
                } else {
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2)
                            .setVisibility(View.GONE);
                }
                System.out.println(2);
            }
        }
    }

    /**
     * Depth-first search that returns the first DatePicker below group, or null when group is null
     * or contains none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            DatePicker result;
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    result = (DatePicker) child;
                    return result;
                } else if (child instanceof ViewGroup) {
                    result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

}
