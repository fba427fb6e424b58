/*
 * Shows a user's attendance check-ins for one month as a paged, pull-to-refresh list, with a
 * collapsible calendar and a one-week strip above it, and lets the user add a check-in, attach a
 * camera photo to it and write a note on it. Each server call runs on a new Thread that POSTs a
 * form body built in the shared map field. The thread reports back through myHandler, either by
 * posting a Runnable that changes the attendances list or by sending a numeric message whose case
 * updates the UI. getAttendanceItems reads the month in fomatDate, the employee in idString and
 * nameString, and the paging fields, so callers set these before calling it. Activity results
 * drive the longer flows: choosing a colleague, picking a location for a new check-in, and
 * returning from the camera to upload a photo.
 */
package com.belvolin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUMyGroupChooseActivity;
import com.belvolin.calendar.BtCalendarView;
import com.belvolin.calendar.OnDateSelectedListener;
import com.belvolin.customer.IBULocationListActivity;
import com.iss.ua.common.utils.parser.JsonParser;
import com.velvilia.xmpp.ChatLog;
import com.lidroid.xutils.BitmapUtils;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.model.Attendance;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.activity.Display_Activity;
import com.brinevo.ibu.menuview.attendance.AttedanceLocation_Activity;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.utils.ActivityStartUtils;
import com.brinevo.ibu.utils.ToastUtils;
import com.brinevo.ibu.view.GeneralTipsView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the week buttons and the popup buttons. It is also the
 * pull-to-refresh listener, where the header reloads page 1 and the footer loads the next page.
 */
public class AttendanceManagerFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private UpLoadBiz mUpLoadBiz;
    private PullToRefreshView mPullToRefreshView;
    private TextView topTextView;
    private ImageButton search;
    private Button goBack;
    private View inflate;
    private ListView mListView;
    /**
     * Form body of the most recent request. Each caller rebuilds it from scratch and copies it
     * into a final local before starting its worker, so a later request that overwrites it does
     * not change a body already being sent.
     */
    private String map;
    /**
     * position and type are copied from the last message 1, which a row sends when one of its
     * images is tapped. position indexes attendances; type 0 means the camera image and type 1 the
     * photo thumbnail.
     */
    private int position;
    private PopupWindow popupWindow;
    private BtCalendarView cv;
    private Button btnSun;
    private Button btnMon;
    private Button btnTues;
    private Button btnWed;
    private Button btnThur;
    private Button btnFri;
    private Button btnSat;
    private LinearLayout week;
    /**
     * Month being queried, always in the form yyyy-MM-01. getData sends it as searchDate, and the
     * GET_ATTENDANCE_LIST_SUC case splits it back into numbers for the calendar.
     */
    String fomatDate;
    /**
     * Current month as yyyy-MM. initData sets it once and shows it as the first label of
     * countTimeView.
     */
    String today;
    private TextView person_name;
    private Button countTimeView;
    private Calendar c;
    private View inner;
    private CircularImageView mHeadImage;
    private int type;
    private LinearLayout ll_addAttendance;
    private ImageView addAttendance;
    // 用整型数据x、y纪录用户按下的坐标
    private int currentX;
    private int currentY;
    // 日历View 初始高度
    private int cvHeight;
    private RelativeLayout swipeRe;
    // 手势识别类
    private GestureDetector mGestureDetector;
    // 日历View 的原始位置
    private Rect normal = new Rect();
    private MyWallUntil mWallUntil;
    /**
     * Every successful response overwrites currentpage and totalpage with the server's values, and
     * onFooterRefresh asks for a further page only while currentpage < totalpage. Several cases
     * reset both to 1 before a fresh query.
     */
    private int currentpage = 1;
    private int totalpage;
    /**
     * This same list instance is handed to the adapter. The main thread fills and clears it under
     * synchronized(attendances), and reads it for display.
     */
    private List<Attendance> attendances = new ArrayList<Attendance>();
    private String personname;
    private List<Attendance> subattenitems;
    private Boolean isgetlocation = true;
    /**
     * Holds the photo waiting for upload. The camera-result worker clears it and adds one entry,
     * and uploadWallPapger passes it to UpLoadBiz.
     */
    private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
    /**
     * Parses times of the form yyyy-MM-dd HH:mm:ss on the main thread, in the message 1 and
     * message 4 cases.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * ID of the attendance row whose camera image was tapped last; uploadWallPapger attaches the
     * new photo to this ID.
     */
    private String attenceID;
    /**
     * Path and file name of the photo the camera is asked to write. doTakePhoto sets them and the
     * camera-result branch reads them. They are static, so every instance of this class shares
     * them.
     */
    private static String mTakePhotoPath;
    private static String mFileImageName;
    private static String mImgUrl;


    private String mHeadUrl;
    private GarratiaProgressDialog pbDialog;

    private AttendanceManagerAdapter attendanceManagerAdapter;
    private DatePickerDialog dialog;

    /**
     * Maps a two-digit day of the month, cut from createdatetime, to today's day of the month
     * minus that day, stored as text. It goes to the calendar view after each successful load and
     * is cleared whenever the list is replaced.
     */
    private HashMap<String, String> attenceData = new HashMap<String, String>();
    /**
     * Filled from fomatDate in the GET_ATTENDANCE_LIST_SUC case. months takes the first four
     * characters and years the two at index 5 and 6, and both go to cv.setAttendData in that
     * order.
     */
    private int months;
    private int years;
    private String bzres;
    /**
     * True while the list shows a colleague picked in the group chooser. The back button then
     * sends message 100 to return to the user's own records instead of leaving the screen.
     */
    private boolean isWorkMatesAcctendce = false;

    /**
     * Decides the back button's action when no colleague is shown: true goes to the main fragment,
     * false calls toggle on the host IBUMainActivity.
     */
    public boolean backToMainPage = false;
    /**
     * Employee ID and name sent by getData. Both stay empty until a colleague is chosen, and
     * message 100 empties them again.
     */
    String idString = "";
    String nameString = "";
    /**
     * Location chosen for a new check-in, which getdata sends. The REQUESTCODE2 result fills these
     * fields, storing longitude and dimensions as the String.valueOf text of doubles.
     */
    String locationInfo = "";
    String longitude = "";
    String dimensions = "";


    /**
     * GET_ATTENDANCE_LIST and ADD_ATTENDANCE are passed as the third argument of NetUtil.HttpPost.
     * The other values from here to NO_NETS are the message codes that the worker threads send to
     * myHandler.
     */
    public static final int GET_ATTENDANCE_LIST = 1001;
    /**
     * Request codes for startActivityForResult, which onActivityResult switches on: REQUESTCODE1
     * for the group chooser, REQUESTCODE2 for the location list and RESULT_LOAD_PICTURE for the
     * camera.
     */
    public static final int REQUESTCODE1 = 108;
    public static final int REQUESTCODE2 = 109;
    public static final int RESULT_LOAD_PICTURE = 4;
    public static final int GET_ATTENDANCE_LIST_SUC = 100101;
    public static final int GET_ATTENDANCE_LIST_FAIL = 100102;
    public static final int HTTP_TIMEOUT = 100104;
    public static final int NETWORK_CONNECTION_FAILS = 100103;

    public static final int ADD_ATTENDANCE = 100105;
    public static final int ADD_ATTENDANCE_SUC = 100106;
    public static final int ADD_ATTENDANCE_FAIL = 100107;
    public static final int NO_NETS = 100109;

    /**
     * Builds the camera capture intent with EXTRA_OUTPUT pointing at f. The picture is written to
     * that file, so the result handler reads it through mTakePhotoPath rather than from the
     * returned intent.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Handles the month picked in the DatePickerDialog opened by showPicker. The picked day is
     * ignored, and the query always starts at the first of the chosen month.
     */
    DatePickerDialog.OnDateSetListener sdate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months count from 0, so one is added, and months below 10 get a leading
            // zero: index 2 becomes 3 and then "03".
            monthOfYear++;
            String strMonth = String.valueOf(monthOfYear);
            if (10 > monthOfYear) {
                strMonth = "0" + strMonth;
            }
            countTimeView.setText(year + "-" + strMonth);
            fomatDate = year + "-" + strMonth + "-01";
            // Replaces the list with page 1 of the new month; the response then sets currentpage.
            getAttendanceItems(1, true);

        }
    };

    View.OnClickListener relativeOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            showPicker(v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.USERNAME == null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.attendance_layout_list, container, false);
        // A private preference file records whether the tips dialog has been shown. The default
        // true shows it on first use, then false is committed so it does not appear again.
        SharedPreferences sp = inflater.getContext().getSharedPreferences("AttendanceManagerFragment", Context.MODE_PRIVATE);
        if (sp.getBoolean("isshow", true)) {
            GeneralTipsView gpv = new GeneralTipsView(res, args);
            gpv.show(getActivity().getFragmentManager(), "gpv");
            sp.edit().putBoolean("isshow", false).commit();
        }
        // initView must run before initData. initData uses the views that initView looks up, and
        // through initCalendarData also the week buttons found in initCalendar.
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        goBack = (Button) v.findViewById(R.id.btn_back);
        topTextView = (TextView) v.findViewById(R.id.tv_title);
        search = (ImageButton) v.findViewById(R.id.ib_titleview_right);
        person_name = (TextView) v.findViewById(R.id.aten_person_name);
        countTimeView = (Button) v.findViewById(R.id.showdate);
        countTimeView.setOnClickListener(relativeOnClickListener);
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mListView = (ListView) v.findViewById(R.id.listView);
        ll_addAttendance = (LinearLayout) v.findViewById(R.id.addAttendance);
        addAttendance = (ImageView) v.findViewById(R.id.img_addAttendance);
        mHeadImage = (CircularImageView) v.findViewById(R.id.civ_ibu_main_avatar);
        //日历
        initCalendar(v);
    }

    /**
     * Wires the title-bar buttons, sets the first month, starts the first query, attaches the
     * adapter and fills the week strip for today.
     */
    private void initData() {
        myFriendUntil = new MyFriendUntil(getActivity());
        mWallUntil = new MyWallUntil(getActivity());
        topTextView.setText("移动考勤");
        person_name.setText(Config.EMPLOYEENAME);
        String mHeadUrl = mWallUntil.getHeadImage();
        if (mHeadUrl != null && !mHeadUrl.equals("")) {
            AccessBitmap.getBitmapUtils(getActivity()).display(mHeadImage,
                    mHeadUrl);
        }

        goBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // With a colleague on screen, message 100 clears the colleague and reloads the
                // user's own month. The flag is reset, so the next back press leaves the screen.
                if (isWorkMatesAcctendce) {
                    Message msg = myHandler.obtainMessage(100);
                    msg.sendToTarget();
                    isWorkMatesAcctendce = false;
                } else {
                    if (getActivity() instanceof IBUMainActivity){
                        IBUMainActivity fca = (IBUMainActivity) getActivity();
                        if(backToMainPage){
                            fca.gotoMainFragment();
                        } else {
                            fca.toggle();
                        }
                    }
                }
            }
        });
        search.setBackgroundResource(R.xml.search_selector);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initpopw();
            }
        });
        addAttendance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showIsFirstDialog();
            }
        });
        // Builds today's month as yyyy-MM, padding single-digit months: month 7 gives "07".
        c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int getMonth = c.get(Calendar.MONTH) + 1;
        String strgetMonth = String.valueOf(getMonth);
        if (10 > getMonth) {
            strgetMonth = "0" + strgetMonth;
        }
        today = year + "-" + strgetMonth;
        fomatDate = today + "-01";
        countTimeView.setText(today);
        // The query starts before the adapter exists. The worker touches the adapter only inside a
        // Runnable posted to myHandler, and that Runnable runs after this main-thread work has
        // finished.
        getAttendanceItems(currentpage, true);
        // The adapter gets the same attendances list, so the Runnables' changes appear after
        // notifyDataSetChanged. Its handler is myHandler, which receives row image taps as message
        // 1 and saved notes as message 10086.
        attendanceManagerAdapter = new AttendanceManagerAdapter(getActivity(), attendances, ll_addAttendance);
        attendanceManagerAdapter.setHandler(myHandler);
        mListView.setAdapter(attendanceManagerAdapter);
        mListView.setDivider(null);
        // Passing null makes the week strip use today.
        initCalendarData(null);
        mUpLoadBiz = new UpLoadBiz(getActivity());
        mGestureDetector = new GestureDetector(getActivity(), new MyOnGestureListener());
        // A row tap opens the location screen with the row's locationInfo. If that text is empty,
        // only a toast is shown.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String locationInfo = attendances.get(position).locationInfo;
                if (TextUtils.isEmpty(locationInfo)) {
                    ToastUtils.show(getActivity(), "当前地理位置为空", Toast.LENGTH_SHORT);
                } else {
                    ActivityStartUtils.jump(getActivity(), AttedanceLocation_Activity.class, "address", locationInfo);
                }
            }
        });
    }

    /**
     * Builds a bottom popup in which btn_1 opens the colleague chooser, btn_2 shows the tips again
     * and btn_3 is hidden. The buttons' clicks go to this fragment's onClick, which also dismisses
     * the popup.
     */
    private void initpopw() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ibucardpopw, null);
        Button btn_1 = (Button) view.findViewById(R.id.btn_1);
        Button btn_2 = (Button) view.findViewById(R.id.btn_2);
        Button btn_3 = (Button) view.findViewById(R.id.btn_3);
        Button btn_4 = (Button) view.findViewById(R.id.btnCancel);
        btn_1.setText("选择用户");
        btn_2.setText("帮助");
        btn_3.setVisibility(View.GONE);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_4.setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public String getAdress() {
        return null;
    }



    /**
     * Builds the data JSON for the list query from nameString, fomatDate and idString.
     * getAttendanceItems URL-encodes it with NetUtil.encode before adding it to the body.
     */
    public String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"employeeName\":\"" + nameString + "\",");
        sb.append("\"searchDate\":\"" + fomatDate + "\",");
        sb.append("\"employeeId\":\"" + idString + "\"");
        sb.append("}");
        Log.e("test", "===================" + sb.toString());
        return sb.toString();
    }

    /**
     * Builds the data JSON for a new check-in from the location fields filled by the REQUESTCODE2
     * result. addAttendanceItems appends it to the body as it is, without NetUtil.encode.
     */
    public String getdata() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"locationInfo\":\"" + locationInfo + "\",");
        sb.append("\"longitude\":\"" + longitude + "\",");
        sb.append("\"dimensions\":\"" + dimensions + "\"");
        sb.append("}");
        return sb.toString();
    }


    /**
     * The form body goes into the shared map field, and the worker posts a copy taken before it
     * starts. The worker always posts exactly one message.
     */
    private void addAttendanceItems() {
        map = "";
        map = map + "username=" + Config.USERNAME;
        map = map + "&data=" + getdata();
        final String body = map;
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    String res = NetUtil.HttpPost(Config.ADD_ATTENDANCE_URL,
                            body, ADD_ATTENDANCE);

                    // For an empty response parsing is skipped, so code stays "" and falls through
                    // to NO_NETS below.
                    if (!res.equals("")) {
                        try {
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // On code 100 the list is emptied on the main thread straight away. The
                        // ADD_ATTENDANCE_SUC message sent afterwards reloads page 1 to fill it
                        // again.
                        if ("100".equals(code)) {
                            myHandler.post(new Runnable() {
                                public void run() {
                                    synchronized (attendances) {
                                        attendances.clear();
                                    }
                                    attendanceManagerAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                        // Maps the server code to a message: 100 to ADD_ATTENDANCE_SUC; 101, 106
                        // and 202 to -3, -2 and -1; 505 to 505. Anything else, including a failed
                        // parse, becomes NO_NETS.
                        if ("100".equals(code)) {
                            message.what = ADD_ATTENDANCE_SUC;
                            ChatLog.i("AttendanceManager", "11");
                    } else if ("101".equals(code)) {
                        message.what = -3;
                        ChatLog.i("AttendanceManager", "12");
                    } else if ("106".equals(code)) {
                        message.what = -2;
                        ChatLog.i("AttendanceManager", "13");
                    } else if ("202".equals(code)) {
                        message.what = -1;
                        ChatLog.i("AttendanceManager", "14");
                    } else if ("505".equals(code)) {
                        message.what = 505;
                        ChatLog.i("AttendanceManager", "15");
                    } else {
                        message.what = NO_NETS;
                        ChatLog.i("AttendanceManager", "16");
                    }

                } catch (SocketTimeoutException e) {
                    // Timeouts and refused connections get their own codes; any other exception
                    // becomes ADD_ATTENDANCE_FAIL.
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                    ChatLog.i("AttendanceManager", "17");
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                    ChatLog.i("AttendanceManager", "18");
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = ADD_ATTENDANCE_FAIL;
                    ChatLog.i("AttendanceManager", "19");
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Fetches one page of attendance for fomatDate and the chosen employee. refresh true replaces
     * the list and the calendar day map, and false appends to them. The progress dialog is shown
     * first, and every result code the worker can send closes it.
     */
    private void getAttendanceItems(final int currentpages, final boolean refresh) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = map + "username=" + Config.USERNAME;
        // currentpages is the page being requested. The currentpage field can differ from it until
        // the response overwrites the field.
        map = map + "&data=" + NetUtil.encode(getData());
        map = map + "&currentpage=" + String.valueOf(currentpages);
        ChatLog.i("AttendanceManager", "20");
        final String body = map;
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String serverTime = "";
                Message message = new Message();
                try {
                    String res = NetUtil.HttpPost(Config.QUERY_ATTENDANCE_LIST_URL, body, GET_ATTENDANCE_LIST);
                    if (!res.equals("")) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            serverTime = jo.getString("servertime");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // items and days are built on the worker and handed over whole to the main
                        // thread. The shared list and map are therefore changed only inside the
                        // posted Runnable.
                        final List<Attendance> items = new ArrayList<Attendance>();
                        final HashMap<String, String> days = new HashMap<String, String>();
                            if ("100".equals(code)) {
                                // These fields are written on the worker thread. onFooterRefresh
                                // later reads totalpage and currentpage, and reflushUI reads
                                // personname and mHeadUrl.
                                totalpage = Integer.parseInt(jo.getString("totalpage"));
                                currentpage = Integer.parseInt(jo.getString("currentpage"));
                                personname = jo.getString("creatorName");
                                mHeadUrl = jo.getString("headimg");
                                JSONArray ja = jo.getJSONArray("attendanceitems");
                                for (int index = 0; index < ja.length(); index++) {
                                    JSONObject itemObject = (JSONObject) ja.get(index);
                                    Attendance newAttendance = new Attendance();
                                    newAttendance.createtime = itemObject.getString("createdatetime");
                                    newAttendance.dimensions = itemObject.getString("dimensions");
                                    newAttendance.note = itemObject.getString("note");
                                    newAttendance.longitude = itemObject.getString("longitude");
                                    newAttendance.locationInfo = itemObject.getString("locationInfo");
                                    newAttendance.employee_name =itemObject.getString("employee_name");
                                    newAttendance.setID(itemObject.getString("attendanceid"));
                                    newAttendance.setImgurl(itemObject.getString("img_url"));
                                    newAttendance.setMiCiImgurl(itemObject.getString("micimg_url"));
                                    newAttendance.setServerTime(serverTime);
                                    items.add(newAttendance);
                                    // Characters 8 and 9 of createdatetime (yyyy-MM-dd ...) are
                                    // the day of the month. With today being the 12th, a record on
                                    // day "05" stores "05" -> "7". A later record on the same day
                                    // overwrites the earlier entry.
                                    String day = itemObject.getString("createdatetime").substring(8, 10);
                                    int currentDay = Calendar.getInstance().get(Calendar.DATE);
                                    days.put(day, String.valueOf(currentDay - Integer.parseInt(day)));
                                }

                            }
                        // This Runnable is posted before the result message is sent below. Both
                        // pass through myHandler's queue in order, so the list is already updated
                        // when the SUC or FAIL case calls reflushUI. It is posted for any
                        // non-empty response, with empty items when the code is not 100, so a
                        // refresh still clears the list.
                        myHandler.post(new Runnable() {
                            public void run() {
                                synchronized (attendances) {
                                    if (refresh) {
                                        attendances.clear();
                                        attenceData.clear();
                                    }
                                    attendances.addAll(items);
                                    attenceData.putAll(days);
                                    // Hides the footer when the whole list, after merging, holds
                                    // fewer than 10 rows.
                                    if (attendances.size() < 10) {
                                        mPullToRefreshView.isFootViewShow(false);
                                    }
                                    mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
                                }
                                attendanceManagerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // Uses the same mapping as addAttendanceItems, except that unknown codes, a
                    // failed parse and an empty response become GET_ATTENDANCE_LIST_FAIL.
                    if ("100".equals(code)) {
                        message.what = GET_ATTENDANCE_LIST_SUC;
                    } else if ("101".equals(code)) {
                        message.what = -3;
                        ChatLog.i("AttendanceManager", "22");
                    } else if ("106".equals(code)) {
                        message.what = -2;
                        ChatLog.i("AttendanceManager", "23");
                    } else if ("202".equals(code)) {
                        message.what = -1;
                        ChatLog.i("AttendanceManager", "24");
                    } else if ("505".equals(code)) {
                        message.what = 505;
                        ChatLog.i("AttendanceManager", "25");
                    } else {
                        message.what = GET_ATTENDANCE_LIST_FAIL;
                        ChatLog.i("AttendanceManager", "26");
                    }

                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                    ChatLog.i("AttendanceManager", "27");
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                    ChatLog.i("AttendanceManager", "28");
                } catch (Exception e) {
                    // Other exceptions also become GET_ATTENDANCE_LIST_FAIL, for example a missing
                    // key or a non-numeric totalpage in a code-100 reply. In those cases no
                    // Runnable was posted, so the list stays as it was.
                    System.out.println("" + e.getMessage());
                    message.what = GET_ATTENDANCE_LIST_FAIL;
                    ChatLog.i("AttendanceManager", "29");
                    e.printStackTrace();
                }
                myHandler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Called on the main thread after a list result. It shows the list, the name and head image
     * from the last successful response, and redraws the adapter only when there are rows.
     */
    public void reflushUI() {

            Log.e("test", "======attendances.size()=======" + attendances.size());
            mListView.setVisibility(View.VISIBLE);
            person_name.setText(personname);

            if(mHeadUrl!=null&&!mHeadUrl.equals("")){
                AccessBitmap.getBitmapUtils(getActivity()).display(mHeadImage,mHeadUrl);
            }
            synchronized (attendances) {
                if (attendances.size() > 0) {
                    attendanceManagerAdapter.notifyDataSetChanged();
                    mListView.postInvalidate();
                }
            }

    }

    /**
     * When a dialog already exists it is shown again with its original title and message. Nothing
     * happens when the fragment has no activity.
     */
    protected void showProgressDialog(String title, String message) {
        if (null != pbDialog) {
            pbDialog.show();
            return;
        } else {
            if (null == getActivity()) {
                return;
            }
            pbDialog = new GarratiaProgressDialog(getActivity());
            pbDialog.setTitle(title);
            pbDialog.setMessage(message);
            pbDialog.setCanceledOnTouchOutside(false);
            pbDialog.show();
            pbDialog.setCancelable(true);
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is showing and the fragment is visible.
     * Otherwise the instance is kept, and the next showProgressDialog shows it again.
     */
    protected void closeProgressDialog() {
        if (null != pbDialog && pbDialog.isShowing() && isVisible()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Receives every worker result, adapter tap and calendar selection; a what code without a case
     * is ignored. It is bound to the looper of the thread that constructs the fragment.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both 505 and -1 open LoginActivity and finish the host activity, each with its
                // own toast.
                case 505:
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    getActivity().finish();
                    break;
                // NO_NETS and ADD_ATTENDANCE_FAIL are sent only by addAttendanceItems.
                case NO_NETS:
                    Toast.makeText(getActivity(), "打考勤失败", Toast.LENGTH_LONG).show();
                    closeProgressDialog();
                    break;
                // After a check-in is added, page 1 is reloaded with refresh true.
                case ADD_ATTENDANCE_SUC:
                    Toast.makeText(getActivity(), "打考勤成功", Toast.LENGTH_LONG).show();
                    closeProgressDialog();
                    getAttendanceItems(1, true);
                    break;
                case ADD_ATTENDANCE_FAIL:
                    Toast.makeText(getActivity(), "打考勤失败", Toast.LENGTH_LONG).show();
                    closeProgressDialog();
                    break;
                // -2 (server code 106) is treated like an empty result: the dialog closes and the
                // list is redrawn as it stands.
                case -2:
                    closeProgressDialog();
                    reflushUI();
                    break;
                case -1:
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                    Intent gologin = new Intent();
                    gologin.setClass(getActivity(), LoginActivity.class);
                    startActivity(gologin);
                    getActivity().finish();
                    break;

                // -3 (server code 101): with a non-blank username only a parameter-error toast
                // appears; with no username the user is sent to LoginActivity.
                case -3:
                    closeProgressDialog();
                    if (Config.USERNAME != null
                            && !Config.USERNAME.trim().equals("")) {
                        Toast.makeText(getActivity(),
                                R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        closeProgressDialog();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    break;
                // fomatDate is yyyy-MM-01, so its first four characters and the two at index 5 and
                // 6 give the numbers passed to the calendar together with the day map.
                case GET_ATTENDANCE_LIST_SUC: {
                    closeProgressDialog();
                    reflushUI();
                    months = Integer.parseInt(fomatDate.substring(0, 4));
                    years = Integer.parseInt(fomatDate.substring(5, 7));
                    cv.setAttendData(attenceData, months, years);
                    break;
                }
                case GET_ATTENDANCE_LIST_FAIL:
                    closeProgressDialog();
                    reflushUI();
                    break;
                case HTTP_TIMEOUT:
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_CONNECTION_FAILS:
                    closeProgressDialog();
                    Toast.makeText(getActivity(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                    break;
                // Message 1 comes from a row's image tap and carries position and type in its
                // Bundle. The bounds check skips taps on rows that a reload has since removed.
                case 1: {
                    Bundle bundle = msg.getData();
                    type = (bundle.getInt("type"));
                    position = (bundle.getInt("position"));
                    if (position < attendances.size()) {
                        attenceID = attendances.get(position).getID();

                        if (type == 0) {
                            try {
                                String dateTime = attendances.get(position).getCreatetime();
                                Date createDate = df.parse(dateTime);
                                Date nowDate = new Date();
                                long subTime = (nowDate.getTime() - createDate.getTime()) / 1000;
                                // A photo can be taken only within 600 seconds of createtime,
                                // measured against the device clock; a row created 11 minutes ago
                                // gives 660 and shows the timeout toast. The adapter uses the
                                // server's time instead to decide which image to show.
                                if (subTime > 10 * 60) {
                                    Toast.makeText(getActivity(), "已超时", Toast.LENGTH_SHORT).show();
                                } else {
                                    doTakePhoto();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else if (type == 1) {
                            Intent intent = new Intent(getActivity(), Display_Activity.class);
                            String string[] = new String[1];
                            string[0] = attendances.get(position).getImgurl();
                            intent.putExtra("iv_point", string);
                            intent.putExtra("tv_point", 0);
                            getActivity().startActivity(intent);
                        }
                    }
                    break;
                }
                // Sent after the camera result has filled imageEntities.
                case 2:
                    uploadWallPapger();
                    break;
                // Sent after a successful photo upload; reloads page 1.
                case 3:
                    currentpage = 1;
                    totalpage = 1;
                    getAttendanceItems(currentpage, true);
                    break;
                // Sent by the calendar's date listener.
                case 4:
                    Bundle dateBundle = msg.getData();
                    int year = dateBundle.getInt("year");
                    // The month received is increased by one before padding, so it is treated as
                    // counting from 0: month 2 and day 5 become "03" and "05".
                    int month = dateBundle.getInt("month") + 1;
                    int day = dateBundle.getInt("day");
                    String strYear = String.valueOf(year);
                    String strMonth;
                    if (month > 9) {
                        strMonth = String.valueOf(month);
                    } else {
                        strMonth = "0" + String.valueOf(month);
                    }
                    String strDay;
                    if (day > 9) {
                        strDay = String.valueOf(day);
                    } else {
                        strDay = "0" + String.valueOf(day);
                    }
                    String strDate = strYear + "-" + strMonth + "-" + strDay;
                    try {

                        // Redraws the week strip around the selected day. If parsing fails the
                        // strip stays unchanged, but the month below is still applied.
                        Date selectDate = df.parse(strDate + " 00:00:00");
                        initCalendarData(selectDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    currentpage = 1;
                    totalpage = 1;
                    // Only the month of the selection is queried. animation(1) collapses the
                    // calendar and reloads page 1 when the slide ends.
                    fomatDate = strYear + "-" + strMonth + "-" + "01";
                    animation(1);
                    break;

                // Sent by the back button while a colleague is shown. The employee filter is
                // cleared and the user's own month is reloaded; reflushUI then sets the name and
                // head image again.
                case 100:
                    idString = "";
                    nameString = "";
                    currentpage = 1;
                    totalpage = 1;
                    topTextView.setText("移动考勤");
                    getAttendanceItems(currentpage, true);
                    break;
                // Each 200 redraws the list and schedules another 200 five seconds later. Once one
                // arrives, the redraw repeats every 5000 ms while the handler keeps running.
                case 200: {
                    attendanceManagerAdapter.notifyDataSetChanged();
                    Message msgSend = myHandler.obtainMessage(200);
                    myHandler.sendMessageDelayed(msgSend, 5000);
                    break;
                }
                // Sent by the note popup after the server replies with code 100. arg2 is the row
                // index and obj the note text; the index check covers a list that was reloaded in
                // the meantime.
                case 10086: {
                    ToastUtils.show(getActivity(), "考勤备注成功", Toast.LENGTH_SHORT);
                    String notess = (String) msg.obj;
                    if (msg.arg2 < attendances.size()) {
                        attendances.get(msg.arg2).note = notess;
                    }
                    attendanceManagerAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    };
    private int[] res = new int[]{R.drawable.kq_1,R.drawable.kq_2};
    String[] args = new String[]{"1、手机考勤，只签到，不跟踪 ！","2、下滑查看记录！"};
    private MyFriendUntil myFriendUntil;

    /**
     * Opens a DatePickerDialog set to the month on countTimeView, day 1, and then hides one of the
     * picker's inner views. The picked date goes to sdate.
     */
    public void showPicker(View v) {

        String datestr = countTimeView.getText().toString().trim();
        // Re-formats the label as yyyy-MM. If it does not parse, the text is used as it is and
        // must still hold a year at index 0-3 and a month at index 5-6.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
        try {
            datestr = df.format(df.parse(datestr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = Integer.parseInt(datestr.substring(0, 4));
        int mon = Integer.parseInt(datestr.substring(5, 7));
        int day = Integer.parseInt("01");
        dialog = new DatePickerDialog(getActivity(), sdate, year,
                mon - 1, day);
        dialog.setTitle("请选择月份");
        dialog.show();
        // Searches the shown dialog's view tree for the DatePicker.
        DatePicker dp = findDatePicker((ViewGroup) dialog
                .getWindow().getDecorView());
        if (dp != null) {
            // Build.VERSION.SDK is the API level as a string. Below 11 the views compared sit
            // directly in the picker's first child, and from 11 one level deeper. Below 11 the
            // third view is hidden when the first is wider, else the first; from 11 the first is
            // hidden when it is wider, else the third.
            int sysVersion = Integer.parseInt(Build.VERSION.SDK);
            System.out.println("Product Model: " + android.os.Build.MODEL + ","
                    + android.os.Build.VERSION.SDK + ","
                    + android.os.Build.VERSION.RELEASE + "sysVersion====" + sysVersion);
            if (sysVersion < 11) {
                int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0)
                        .getLayoutParams().width;
                int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2)
                        .getLayoutParams().width;
                int width3 = ((ViewGroup) dp.getChildAt(0)).getChildAt(1)
                        .getLayoutParams().width;
                Log.w("test", "width1===" + width1 + "width2===" + width2
                        + "width3===" + width3);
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
     * Depth-first search that returns the first DatePicker in child order. It returns null for a
     * null group or when there is no picker.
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

    /**
     * Requests the next page and appends it, closing the footer at once rather than when the reply
     * arrives. When currentpage equals totalpage, for example both 1 after a reset, only a toast
     * is shown.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (currentpage < totalpage) {
            getAttendanceItems(currentpage + 1, false);
            mPullToRefreshView.onFooterRefreshComplete();
        } else {
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();

            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * Reloads page 1 and replaces the list. The header closes immediately, and its time text is
     * updated later by the Runnable in getAttendanceItems.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        currentpage = 1;
        getAttendanceItems(currentpage, true);
        mPullToRefreshView.onHeaderRefreshComplete();
    }


    /**
     * Each click routed here, popup buttons included, first resets all seven week buttons to the
     * unselected look. A week button then marks itself as selected.
     */
    @Override
    public void onClick(View v) {
        btnSun.setBackgroundColor(0x00000000);
        btnMon.setBackgroundColor(0x00000000);
        btnTues.setBackgroundColor(0x00000000);
        btnWed.setBackgroundColor(0x00000000);
        btnThur.setBackgroundColor(0x00000000);
        btnFri.setBackgroundColor(0x00000000);
        btnSat.setBackgroundColor(0x00000000);
        btnSun.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnMon.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnTues.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnWed.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnThur.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnFri.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnSat.setTextColor(Color.rgb(0x66, 0x66, 0x66));

        switch (v.getId()) {
            // Each week button's tag is the yyyy-MM-dd HH:mm:ss string set by initCalendarData.
            // showToast reloads that month from page 1, and sendToCalendar then marks the day in
            // the calendar grid.
            case R.id.rbSun:
                String content = (String) btnSun.getTag();
                btnSun.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                btnSun.setBackgroundResource(R.drawable.date_background);
                showToast(content);
                sendToCalendar(content);
                break;
            case R.id.rbMon:
                String content2 = (String) btnMon.getTag();
                btnMon.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                btnMon.setBackgroundResource(R.drawable.date_background);
                showToast(content2);
                sendToCalendar(content2);
                break;
            case R.id.rbTues:
                String content3 = (String) btnTues.getTag();
                btnTues.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                btnTues.setBackgroundResource(R.drawable.date_background);
                showToast(content3);
                sendToCalendar(content3);
                break;
            case R.id.rbWed:
                String content4 = (String) btnWed.getTag();
                btnWed.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                btnWed.setBackgroundResource(R.drawable.date_background);
                showToast(content4);
                sendToCalendar(content4);
                break;
            case R.id.rbThur:
                String content5 = (String) btnThur.getTag();
                btnThur.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                btnThur.setBackgroundResource(R.drawable.date_background);
                showToast(content5);
                sendToCalendar(content5);
                break;
            case R.id.rbFri:
                String content6 = (String) btnFri.getTag();
                btnFri.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                btnFri.setBackgroundResource(R.drawable.date_background);
                showToast(content6);
                sendToCalendar(content6);
                break;
            case R.id.rbSat:
                String content7 = (String) btnSat.getTag();
                btnSat.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                btnSat.setBackgroundResource(R.drawable.date_background);
                showToast(content7);
                sendToCalendar(content7);
                break;
            case R.id.btnCancel:
                popupWindow.dismiss();
                break;
            // Opens the colleague chooser with flag attendancesearch; its result arrives as
            // REQUESTCODE1.
            case R.id.btn_1:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("flag", "attendancesearch");
                intent.putExtras(bundle);
                intent.setClass(getActivity(), IBUMyGroupChooseActivity.class);
                startActivityForResult(intent, REQUESTCODE1);
                popupWindow.dismiss();
                break;
            case R.id.btn_2:
                GeneralTipsView gpv = new GeneralTipsView(res, args);
                gpv.show(getActivity().getFragmentManager(), "gpv");
                popupWindow.dismiss();
                break;
            default:
                break;
        }


    }

    /**
     * Cuts year, month and day out of a week-button tag, sets fomatDate to the first of that month
     * and highlights the day in the calendar grid adapter. A non-numeric part prints a stack
     * trace, and d keeps its initial 22.
     */
    private void sendToCalendar(String content) {
        String year = content.substring(0, 4);
        String month = content.substring(5, 7);
        String day = content.substring(8, 10);
        fomatDate = year + "-" + month + "-01";
        int y = 22;
        int m = 22;
        int d = 22;
        try {
            y = Integer.parseInt(year);
            m = Integer.parseInt(month);
            d = Integer.parseInt(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cv.getGridBtMonthViewProvider().getAdapter().setDay(d);
        cv.getGridBtMonthViewProvider().getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets fomatDate to the first of the tag's month, resets paging to 1 and reloads page 1 with
     * refresh true.
     */
    private void showToast(String content) {
        String year = content.substring(0, 4);
        String month = content.substring(5, 7);
        String day = "01";
        fomatDate = year + "-" + month + "-" + day;
        currentpage = 1;
        totalpage = 1;
        getAttendanceItems(currentpage, true);
    }

    /**
     * Only RESULT_OK results are handled; a cancelled chooser, location pick or camera leaves
     * everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE1: {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Switches the screen to the chosen colleague. idString and nameString
                        // feed getData, and the flag makes the back button send message 100.
                        isWorkMatesAcctendce = true;
                        idString = bundle.getString("partnerid");
                        String partnername = bundle.getString("partnername");

                            if (partnername != null) {
                                nameString = partnername;
                                person_name.setText(partnername);
                                topTextView.setText(partnername+"的考勤");
                            }
                        currentpage = 1;
                        getAttendanceItems(currentpage, true);
                        mHeadUrl = mWallUntil.getHeadImage();
                        // The head image is looked up by the colleague's ID; an empty result keeps
                        // the current image.
                        String heaurl = MyFriendUntil.getHeadUrl(idString);
                        if (!heaurl.equals("")) {
                            AccessBitmap.getBitmapUtils(getActivity()).display(mHeadImage,heaurl);
                        }
                    }
                    break;
                }
                case REQUESTCODE2:{
                    Bundle locationBundle = data.getExtras();
                    if(locationBundle!=null){
                        locationInfo=locationBundle.getString("address");
                        // The coordinates arrive as doubles and are stored as their String.valueOf
                        // text. The check-in is then sent at once.
                        longitude = String.valueOf(locationBundle.getDouble("longitude"));
                        dimensions = String.valueOf(locationBundle.getDouble("dimensions"));
                        addAttendanceItems();
                    }
                    break;
                } case 10086: {
                    String strings = data.getStringExtra("Strings");
                    ToastUtils.show(getActivity(), strings, Toast.LENGTH_SHORT);
                    break;
                } case RESULT_LOAD_PICTURE: {
                    new Thread() {
                        @Override
                        public void run() {
                            imageEntities.clear();
                            long time = System.currentTimeMillis();
                            String photo_path_copy = AppConstants.PHOTO_ICON_DIR
                                    + "/" + mFileImageName;
                            ImageEntity entity = new ImageEntity();
                            entity.imagePath = AppConstants.PHOTO_DIR + "/" + mFileImageName;
                            // kk is the 1-24 hour field, so midnight is written as 24.
                            entity.createtime = DateFormat.format(
                                    "yyyy-MM-dd kk:mm:ss", time).toString();
                            entity.imgname = (mFileImageName);
                            File file = new File(mTakePhotoPath);
                            if (file != null) {
                                // File.length gives 0 for a file that does not exist, so a missing
                                // photo gives size 0.
                                entity.size = (int) file.length();
                            }
                            if (imageEntities != null) {
                                imageEntities.add(entity);
                                myHandler.sendMessage(myHandler.obtainMessage(2));
                            }
                        }
                    }.start();
                    break;
                }
                default:
                    break;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Looks up the week strip, the calendar and its container, and wires their listeners. It must
     * run before initCalendarData, which styles and labels the week buttons.
     */
    private void initCalendar(View v) {
        btnSun = (Button) v.findViewById(R.id.rbSun);
        btnMon = (Button) v.findViewById(R.id.rbMon);
        btnTues = (Button) v.findViewById(R.id.rbTues);
        btnWed = (Button) v.findViewById(R.id.rbWed);
        btnThur = (Button) v.findViewById(R.id.rbThur);
        btnFri = (Button) v.findViewById(R.id.rbFri);
        btnSat = (Button) v.findViewById(R.id.rbSat);
        btnSun.setOnClickListener(this);
        btnMon.setOnClickListener(this);
        btnTues.setOnClickListener(this);
        btnWed.setOnClickListener(this);
        btnThur.setOnClickListener(this);
        btnFri.setOnClickListener(this);
        btnSat.setOnClickListener(this);

        cv = (BtCalendarView) v.findViewById(R.id.cv);
        cv.initializeAsGrid();
        // A calendar tap is forwarded as message 4 with year, month and day in a Bundle, so
        // myHandler handles the selection.
        cv.setOnDateSelectedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(int year, int month, int day) {
                Message msg = myHandler.obtainMessage();
                msg.what = 4;
                Bundle bundle = new Bundle();
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("day", day);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        });
        week = (LinearLayout) v.findViewById(R.id.week);
        swipeRe = (RelativeLayout) v.findViewById(R.id.swipesliding);

        // The calendar container consumes every touch. A press collapses the calendar through
        // animation(0), which does not reload.
        swipeRe.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL: {
                        Log.e("ACTION_CANCEL", "ACTION_CANCEL");
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        Log.e("ACTION_DOWN", "ACTION_DOWN");
                        currentX = (int) event.getRawX();
                        currentY = (int) event.getRawY();
                        inner.layout(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
                        animation(0);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        Log.e("ACTION_MOVE", "ACTION_MOVE" + event.getY());
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Log.e("ACTION_DOWN", "ACTION_DOWN");
                        break;
                    }
                }
                return true;
            }
        });

        // The week strip passes its touches to the gesture detector; a fling there reopens the
        // calendar.
        week.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        inner = v.findViewById(R.id.cv);
        normal.set(inner.getLeft(), inner.getTop(), inner.getRight(),
                inner.getBottom());
    }

    /**
     * Marks the given day, or today for null, in the week strip and labels the buttons Sunday to
     * Saturday with that week's day numbers. Each button's tag holds the full yyyy-MM-dd HH:mm:ss
     * string that the week-button clicks parse.
     */
    private void initCalendarData(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date == null) {
            cal.setTime(new Date());
        } else {
            cal.setTime(date);
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so w runs from 0 for Sunday to 6 for Saturday,
        // matching the button order.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        btnSun.setBackgroundColor(0x00000000);
        btnSun.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnMon.setBackgroundColor(0x00000000);
        btnMon.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnTues.setBackgroundColor(0x00000000);
        btnTues.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnWed.setBackgroundColor(0x00000000);
        btnWed.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnThur.setBackgroundColor(0x00000000);
        btnThur.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnFri.setBackgroundColor(0x00000000);
        btnFri.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        btnSat.setBackgroundColor(0x00000000);
        btnSat.setTextColor(Color.rgb(0x66, 0x66, 0x66));

        switch (w) {
            case 0:
                btnSun.setBackgroundResource(R.drawable.date_background);
                btnSun.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                break;
            case 1:
                btnMon.setBackgroundResource(R.drawable.date_background);
                btnMon.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                break;
            case 2:
                btnTues.setBackgroundResource(R.drawable.date_background);
                btnTues.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                break;
            case 3:
                btnWed.setBackgroundResource(R.drawable.date_background);
                btnWed.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                break;
            case 4:
                btnThur.setBackgroundResource(R.drawable.date_background);
                btnThur.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                break;
            case 5:
                btnFri.setBackgroundResource(R.drawable.date_background);
                btnFri.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                break;
            case 6:
                btnSat.setBackgroundResource(R.drawable.date_background);
                btnSat.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                break;
        }

        // Moves back w days to that week's Sunday. Each pass adds i, reads the date, then
        // subtracts i, so every pass starts from Sunday. For a Wednesday w is 3, and i = 2 labels
        // btnTues with Tuesday. Calendar handles month ends, so a week can read 30, 31, 1, 2.
        cal.add(Calendar.DAY_OF_MONTH, -w);
        for (int i = 0; i < 7; i++) {
            cal.add(Calendar.DAY_OF_MONTH, i);
            int day = cal.get(Calendar.DATE);
            Date date2 = cal.getTime();
            SimpleDateFormat newSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String dateString = newSimpleDateFormat.format(date2);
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
            }
            cal.add(Calendar.DAY_OF_MONTH, -i);
        }
    }

    /**
     * Creates the photo directory if needed, names the file and starts the camera for
     * RESULT_LOAD_PICTURE. The name is the current time in milliseconds plus a number from 1000 to
     * 9999: Math.random() * 9 + 1 lies in [1, 10), and multiplying by 1000 and casting to int
     * gives that range.
     */
    protected void doTakePhoto() {
        try {
            File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
            if (!mCurrentPhotoFile.exists()) {
                boolean iscreat = mCurrentPhotoFile.mkdirs();
                Log.e("YAO", iscreat + "");
            }

            mFileImageName = System.currentTimeMillis()
                    + String
                    .valueOf(((int) ((Math.random() * 9 + 1) * 1000)))
                    + ".jpg";
            File photoFile = new File(mCurrentPhotoFile, mFileImageName);
            mTakePhotoPath = photoFile.getPath();
            Intent intent = getTakePickIntent(photoFile);
            startActivityForResult(intent, RESULT_LOAD_PICTURE);
        } catch (ActivityNotFoundException e) {
            // With no camera app available, the only feedback is this toast.
            Toast.makeText(getActivity(), "photoPickerNotFoundText",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Encodes as JPEG at quality 100, then re-encodes at 80, 70 and so on down to 10 while the
     * result is over 350 KB. The first decrement happens before any re-encode, so quality 90 is
     * never used. If quality 10 is still too large, the next step reaches 0 and the loop stops
     * with the quality-10 bytes.
     */
    private ByteArrayInputStream compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 350) {
            options -= 10;
            if (options <= 0) {
                break;
            }
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        Log.e("test", "baos.toByteArray().length" + baos.toByteArray().length);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Uploads imageEntities against attenceID. In callInMain, code 100 sends message 3 to reload
     * page 1, any other code shows a failure toast, and a null response does nothing.
     */
    private synchronized void uploadWallPapger() {
        mUpLoadBiz.UploadKaoQin(attenceID, Config.IBU_KAOQINUPLOADIMG,imageEntities , new UICallBack() {
            @Override
            public void callInMain(String response) {

                if (response != null) {
                    Type responseType = new TypeToken<ThemeDetailEntity>() {
                    }.getType();
                    ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
                            .json2Object(response, responseType);
                    if (responseEntity.code == 100) {
                        myHandler.sendMessage(myHandler.obtainMessage(3));
                    } else {
                        Toast.makeText(getActivity(),
                                "上传考勤拍照失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    /**
     * 收起日历View，ref 大于 0 时收起后重新加载考勤列表
     */
    public void animation(int ref) {
        // Slides the calendar up by its own height over 400 ms. After the slide the view returns
        // to its place, and it is hiding swipeRe at the end that keeps it out of sight.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 0
                - inner.getHeight());
        ta.setDuration(400);
        cv.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                swipeRe.setVisibility(View.GONE);
                if (ref > 0) {
                    getAttendanceItems(currentpage, true);
                }
            }
        });
    }

    /**
     * 打开日历View
     */
    public void animationOpen() {
        // The container is made visible before the slide down starts, because a GONE view is not
        // drawn and the animation would not be seen.
        swipeRe.setVisibility(View.VISIBLE);
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0
                - inner.getHeight(), 0);
        ta.setDuration(400);
        cv.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                swipeRe.setVisibility(View.VISIBLE);
            }
        });
    }

    // 自定义类，继承SimpleOnGestureListener（手势识别的监听器）
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A fling on the week strip in any direction opens the calendar, and the superclass
            // result is returned.
            animationOpen();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * On the first check-in a location notice is shown, and the location list opens only if its
     * positive button is pressed. The first-time flag is cleared as soon as the dialog is shown,
     * so dismissing it without confirming still skips the notice next time.
     */
    private void showIsFirstDialog() {
        boolean isFirst = UserUtil.getIsFirstAttence(getActivity());
        if (isFirst && !getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("我不忧要使用您的手机位置信息，但不会记录您的运动轨迹和泄漏您的隐私");
            builder.setPositiveButton(
                    "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            attance();
                        }

                    });
            builder.show();
            UserUtil.setIsIsFirstAttence(getActivity(), false);
        } else {
            attance();
        }

    }

    /**
     * Opens the location list. Its REQUESTCODE2 result submits the check-in.
     */
    private void attance() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), IBULocationListActivity.class);
        startActivityForResult(intent, REQUESTCODE2);
    }

    /**
     * Back key: hides the note view, dismisses popupWindow if it is showing and consumes the key;
     * other keys return false. Both inflate and popupWindow must have been set by a popup before
     * this runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            inflate.setVisibility(View.GONE);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Holds references to one row's views; getView creates a new Holder on each call.
     */
    public static class Holder {
        TextView textDate;
        TextView textAddress;
        ImageView imgCamaro;
        TextView iv_bz;
        LinearLayout ly_attendanc_content;
        ImageView imgPhoto;
    }

    /**
     * Renders each attendance as a row and turns taps into myHandler messages: 1 for the camera
     * and photo images, 10086 after a note is saved. It reads the fragment's list directly, so it
     * shows whatever the fragment's Runnables put there last.
     */
    public class AttendanceManagerAdapter extends BaseAdapter {

        private Context context;
        private Handler handler;
        private List<Attendance> attendances;
        private Attendance attendance = null;
        private LayoutInflater mLayoutInflater = null;
        private SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        private Holder holder;
        private BitmapUtils bu;
        private LinearLayout iv;


        /**
         * Keeps the given list reference and the add-attendance container. setHandler must be
         * called before any row is tapped, because the click handlers call handler.obtainMessage.
         */
        public AttendanceManagerAdapter(Context context,
                                        List<Attendance> attendances,
                                        LinearLayout addAttendance
        ) {
            this.context = context;
            this.attendances = attendances;
            this.iv = addAttendance;
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bu = new BitmapUtils(context);
        }

        /**
         * Returns 0 rows for a null list.
         */
        @Override
        public int getCount() {
            int ret = 0;
            if (attendances != null) {
                ret = attendances.size();
            }
            return ret;
        }

        @Override
        public Object getItem(int index) {
            Object ret = null;
            if (attendances != null)
                ret = attendances.get(index);
            return ret;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Inflates a new row on every call and ignores convertView, so no state from an earlier
         * row carries over.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parentView) {
            final View layoutView = mLayoutInflater.inflate(R.layout.attendance_item_list, null);
            holder = new Holder();
            final LinearLayout layout = (LinearLayout) layoutView.findViewById(R.id.ly_attendanc_content);
            TextView textDate = (TextView) layoutView.findViewById(R.id.tv_attendanc_date);
            TextView textAddress = (TextView) layoutView.findViewById(R.id.tv_attendanc_address);
            ImageView imgCamaro = (ImageView) layoutView.findViewById(R.id.img_attendanc_camaro);
            TextView iv_bz = (TextView) layoutView.findViewById(R.id.iv_bz);
            ImageView imgPhoto = (ImageView) layoutView
                    .findViewById(R.id.img_attendanc_photo);

            Log.i("TAG", position + "");

            if (attendances.get(position) != null) {
                try {
                    textDate.setText(attendances.get(position).getCreatetime());
                    textAddress.setText(attendances.get(position).getLocationInfo());
                    Date dateCreate = df.parse(attendances.get(position).getCreatetime());
                    Date dateServer = df.parse(attendances.get(position).getServerTime());
                    // diff is the server time minus the creation time in seconds, both parsed from
                    // the response. Above 600, that is more than ten minutes, the row becomes
                    // read-only.
                    long diff = (dateServer.getTime() - dateCreate.getTime()) / 1000;
                    // After the window, a stored note is shown with an icon and disabled, and with
                    // no note the note view is hidden. Inside the window, a note is shown and left
                    // enabled for editing.
                    if (diff > 10 * 60) {
                        if (!TextUtils.isEmpty(attendances.get(position).note)) {
                            iv_bz.setText(attendances.get(position).note);
                            Drawable top = getResources().getDrawable(R.drawable.icon_attch_bz2);
                            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                            iv_bz.setCompoundDrawables(top, null, null, null);
                            iv_bz.setEnabled(false);
                        } else {
                            iv_bz.setVisibility(View.GONE);
                        }
                    } else {

                        if (!TextUtils.isEmpty(attendances.get(position).note)) {

                            iv_bz.setText(attendances.get(position).note);
                            iv_bz.setEnabled(true);
                        }
                    }
                    // With an uploaded image, the thumbnail (micimg_url) goes into the photo view
                    // after the window or into the camera view inside it.
                    if (attendances.get(position).getImgurl().length() > 0) {

                        String imgUrl = attendances.get(position).getMiCiImgurl();
                        if (diff > 10 * 60) {
                            imgCamaro.setVisibility(View.GONE);
                            imgPhoto.setVisibility(View.VISIBLE);
                            bu.display(imgPhoto, imgUrl);
                        } else {
                            imgCamaro.setVisibility(View.VISIBLE);
                            imgPhoto.setVisibility(View.GONE);
                            bu.display(imgCamaro, imgUrl);
                        }
                    } else {
                        // Without an image, the camera view is invisible after the window. Inside
                        // it the camera drawable is shown, so a photo can still be taken.
                        if (diff > 10 * 60) {
                            imgCamaro.setVisibility(View.INVISIBLE);
                            imgPhoto.setVisibility(View.GONE);
                        } else {
                            imgCamaro.setVisibility(View.VISIBLE);
                            imgPhoto.setVisibility(View.GONE);
                            imgCamaro.setBackgroundResource(R.drawable.attendance_camaro);
                        }

                    }
                } catch (Exception e) {
                    // Any failure while filling the row, such as an unparseable time or a null
                    // image URL, hides both images.
                    imgCamaro.setVisibility(View.INVISIBLE);
                    imgPhoto.setVisibility(View.GONE);
                }
            }

            // Both image taps send message 1 with the row position: type 0 for the camera view,
            // type 1 for the photo.
            imgCamaro.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("type", 0);
                    msg.setData(bundle);
                    msg.what = 1;
                    msg.sendToTarget();
                }
            });

            imgPhoto.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("type", 1);
                    msg.setData(bundle);
                    msg.what = 1;
                    msg.sendToTarget();
                }
            });

            // Opens a focused note-entry popup as wide as the list, at the bottom right. It is
            // stored in the fragment's inflate and popupWindow fields, which onKeyDown uses.
            iv_bz.setOnClickListener(new View.OnClickListener() {
                private EditText et_content;
                private InputMethodManager imm;

                public void onClick(View v) {
                    inflate = View.inflate(
                            getActivity(), R.layout.layout_zcy_reply, null);
                    Button bt_send = (Button) inflate.findViewById(R.id.bt_send);
                    et_content = (EditText) inflate.findViewById(R.id.et_content);
                    et_content.requestFocus();
                    et_content.setFocusable(true);
                    popupWindow = new PopupWindow(inflate, parentView.getWidth(),
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);

                    //设置显示在键盘之上
                    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    popupWindow.showAtLocation(layoutView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                    bt_send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The note body is built in the fragment's map field and copied into
                            // body before the worker starts. The note text is escaped with
                            // JSONObject.quote, and the whole data JSON is URL-encoded.
                            map = "";
                            map = map + "username=" + Config.USERNAME;
                            StringBuffer sb = new StringBuffer();
                            sb.append("{");
                            sb.append("\"id\":\"" + attendances.get(position).getID() + "\",");
                            sb.append("\"note\":" + JSONObject.quote(et_content.getText().toString()));
                            sb.append("}");
                            map = map + "&data=" + NetUtil.encode(sb.toString());
                            final String body = map;
                            // Only a code-100 reply sends message 10086; any failure, including a
                            // missing code, is only printed. The note text is read again from the
                            // EditText on this worker.
                            new Thread() {
                                public void run() {
                                    try {
                                        bzres = NetUtil.HttpPost(Config.addBZ, body, 10086);

                                        if ("100".equals(JsonUtils.getObject(bzres).getString("code"))) {
                                            Message msg = Message.obtain();
                                            msg.what = 10086;
                                            msg.arg2 = position;
                                            msg.obj = et_content.getText().toString();
                                            handler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }.start();
                            // The popup closes as soon as the request starts, without waiting for
                            // the reply.
                            popupWindow.dismiss();
                        }
                    });
                }
            });
            return layoutView;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }
    }
}
