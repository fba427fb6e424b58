/*
 * Lets the user write a new schedule entry or, when started with an "idString" extra, edit an
 * existing one. The entry has a title and a description, a settings table (public switch,
 * collaborators, start and end time, work type and, for customer maintenance, customer and
 * project), and attached images, voice clips, files and one map location. onCreate wires the views
 * and starts the Baidu location client and reverse geocoder; in edit mode it also fetches the
 * report and then its attachments on worker threads. Every result returns as a message to
 * mHandler, which updates the form. Pickers and choosers report back through onActivityResult by
 * request code, and getData reads the shared fields when the report is sent.
 */
package com.belvolin.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.PaintDrawable;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.reflect.TypeToken;
import com.belvolin.AppData;
import com.belvolin.activity.IBUBaiDuNetCardActivity;
import com.belvolin.activity.IBUClienteleChooseActivity;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUSelectContactNewActivity;
import com.belvolin.adapter.IBUBCircleArticalAdapter;
import com.belvolin.adapter.IBUBCircleImageAdapter;
import com.belvolin.adapter.IBUBCircleVoiceAdapter;
import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.belvolin.schedule.adapter.IBUScheduleImgAdapter;
import com.iss.ua.common.utils.parser.JsonParser;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.ProjectChooseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.CommonUtils;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.entity.ThemeRequesEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.biz.ThemeDeatilBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.WorkReport;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.HorizontalListView;
import com.garratia.ibu.view.SlipButton;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;
import com.brinevo.ibu.activity.CustomGallery;
import com.brinevo.ibu.activity.CustomGalleryActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 编写日程
public class IBUScheduleActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Request code used by artClick for the file chooser; onActivityResult matches it to add an
     * ArticalEntity and send the download broadcast.
     */
    public static int RESULT_LOAD_FILE = 9;

    /**
     * Static, so it is shared by every instance of this screen; onDestroy forwards the map
     * lifecycle, then releaseObjects sets it to null, which TaskLocationListenner checks before
     * touching the map.
     */
    static MapView mMapView = null;
    static View mPopView = null;
    private ImageButton mImageButtonBack;
    private GridView mGridViewImage;// 图片GridView
    private ListView mListViewVoice;// 语音ListView
    private ListView mListViewArtical;
    private ImageButton mImageButtonPic;// 照片
    private ImageButton mImageButtonVoice;// 语音
    /**
     * The image, location and file buttons each have a twin Button (btnImg, btnMaps, btnAtt) wired
     * to the same action in initData; the two voice controls each get their own touch listener.
     */
    private ImageButton mImageButtonMaps;
    private ImageButton mImageButtonArtical;
    private TextView mTextViewAddress;
    private RelativeLayout mRelativeLayoutMaps;
    private Button mImageButtonSend;// 发送
    private EditText mEditTextTitle;// 标题
    private EditText mEditTextContent;// 描述
    private Button mButtonMap;

    private String mTitle;
    private String mContent;

    /**
     * Attachment lists shown by the three adapters and read after a successful send; entries whose
     * sync flag is "1" came from the server in edit mode and are not stored again. releaseObjects
     * sets these lists to null, so posted runnables test them before adding.
     */
    private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();// 照片
    private ArrayList<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();// 语音
    private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();
    /**
     * Holds the single location added by showDeatailMaps while the list is empty, or the items
     * loaded by getThemeDetail; location() clears it when the map panel is hidden.
     */
    private ArrayList<LocationEntity> locationEntities = new ArrayList<LocationEntity>();// 位置
    /**
     * Non-null only between a successful start in startRecordAudio and stopRecordAudio; ACTION_UP
     * and updateMicStatus both use that as their "recording" test.
     */
    private MediaRecorder mMediaRecord = null;

    private View record_send_view;
    private Dialog recordSendDialog;
    private ImageView ivRecord;
    private Dialog recordDialog;
    private View record_view;
    private IBUBCircleImageAdapter imgAdapter;
    private IBUBCircleVoiceAdapter vocAdapter;
    private IBUBCircleArticalAdapter artAdapter;
    private ThemeDeatilBiz biz;

    /**
     * Name of the photo the camera is writing; doTakePhoto sets it and the request-4 branch of
     * onActivityResult uses it to find the file under PHOTO_DIR and to name the reduced copy.
     */
    private static String fileImageName;
    private GarratiaProgressDialog pbDialog;
    int iZoom = 0;
    LocationListener mLocationListener = null;
    private Boolean isgetlocation = true;
    private String mLocationAddress = "";
    /**
     * Filled by the first fix or by the location picker result; showDeatailMaps treats a latitude
     * of zero or less as no fix yet, and the send handler converts both in place before posting.
     */
    private double longitude;// 经度
    private double dimensions;// 纬度
    private String isedit = "";
    private boolean isFirst = true;
    /**
     * Passed as the third argument of NetUtil.HttpPost by both report requests; the constants
     * after it are message codes that the worker threads send to mHandler.
     */
    private static final int ADD_DAYREPORT_LIST = 1002;
    private static final int OTHER_ERROE = 1003;
    private static final int NETWORK_CONNECTION_FAILS = 100103;
    private static final int HTTP_TIMEOUT = 100104;
    private static final int ADD_DAYREPORT_FAILED = 100202;
    private static final int ADD_DAYREPORT_SUCCESS = 100204;
    private static final int GET_DAYREPORT_SUCCESS = 100205;

    private static final int DAY_ADD_DAYREPORT_FAILED = 1007;
    private static final int GET_DAYREPORT_FAILED = 1008;

    private Button btnVoc;
    private Button btnAtt;
    private Button btnMaps;
    private Button btnImg;

    /**
     * The server's "tip" text, written by the worker threads and shown by several failure
     * messages.
     */
    private String resultString;
    private String tips;

    /**
     * Set from the add or detail reply; getThemeDetail requests the attachments by it, and the
     * send-success branch stores the local attachment records under it.
     */
    private String behFlowId;
    /**
     * Empty for a new entry and non-empty in edit mode; getData adds the report id only when it is
     * non-empty, and adddayWorkReport overwrites it with the returned reportId.
     */
    private String idString;
    /**
     * Full path of the camera output file, read after capture only to take the photo's size in
     * bytes.
     */
    private String mTakePhotoPath = "";
    /**
     * The contact chooser's last selection, passed back to it when the collaborator row is tapped
     * so it reopens with that selection.
     */
    private ArrayList<String> mMembers = new ArrayList<String>();
    private ArrayList<String> mGroups = new ArrayList<String>();
    /**
     * Set after the first valid tap on send, so only that tap posts the report.
     */
    private boolean isClick = false;

    private LocationClient locClient;
    private TaskLocationListenner myListener;
    private BaiduMap baiduMap;
    /**
     * False while initTableView builds rows, so applying the switch's initial state does not run
     * the change listener's clearing and rebuilding.
     */
    private boolean isSlipButtonCall = false;
    /**
     * Pi scaled by 3000/180, the angular factor used by the coordinate conversion in the send
     * handler.
     */
    private double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    private MediaPlayer mMediaPlayer;
    private String mType = "1";
    private SlipButton groupSlipButton;

    private ScrollView scrollView;

    private UITableView uITableView;

    private RelativeLayout relativeLayout;
    private Button btnBottom;
    private ImageButton btnFlag;// 紧急程度

    /**
     * tvStartTime, tvEndTime and tvPro are reassigned on every rebuild of the table; tvCusName and
     * tvProName only on rebuilds that include the customer and project rows.
     */
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvPro;// 工作性质
    private TextView tvCusName;// 客户名称
    private TextView tvProName;// 销售机会

    private TextView tvTitle;

    /**
     * One pattern used to fill, parse and compare the time rows; the substring offsets in
     * DateTimePicker rely on its exact layout.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The picker dialog keeps its two halves here: formateStr holds "yyyy-MM-dd" and timeStr holds
     * a leading space plus the time, and the OK button joins them.
     */
    private String timeStr;
    private String formateStr;

    private PopupWindow popupWindow;
    private ListView popListView;
    private IBUCustomerMenuAdapter menuAdapter;
    private ArrayList<String> menu = new ArrayList<String>();
    /**
     * One listener instance, attached again on every rebuild of the table.
     */
    private UITableViewClickListener listener = new UITableViewClickListener();

    // -----------------------工作汇报加载的数据和参数-------------------------------------------------------------------
    private String map;
    private String reportDailyCtype;// 工作汇报类型 客户维护，新客拜访，其他
    private String reportTitle;// 工作汇报主题
    /**
     * Both start as now and now plus two hours, change when the picker's OK is pressed, and are
     * read back from the time rows by getData before sending.
     */
    private String reportStartDate;// 开始时间
    private String reportEndDate;// 结束时间
    private String reportContent;// 工作内容
    private String toshare;// 分享对象
    private String returnRepayments;
    ArrayList<WorkReport> workReports = new ArrayList<WorkReport>();
    ArrayList<WorkReport> workReportsBu = new ArrayList<WorkReport>();

    private int level = 0;// 紧急程度 1表示重要
    private int openflag = 1;// 1表示公开，0表示不公开

    /**
     * sharedId and sharedName must stay index-aligned because getData pairs sharedName.get(i) with
     * sharedId.get(i); the contact result and the detail reply each fill them together.
     */
    private ArrayList<String> sharedId;// 分享人的ID
    private ArrayList<String> sharedName;// 分享人的姓名
    private ArrayList<String> sharedPhone;
    private ArrayList<String> sharedDeptId;
    private ArrayList<String> sharedDeptCode;
    private ArrayList<String> sharedDeptName;
    private ArrayList<String> sharedToshare;
    /**
     * Avatar URLs for the collaborator row, one per sharedId entry in the same order, rebuilt by
     * handleCoop and shown by the horizontal list's adapter.
     */
    private ArrayList<String> coop;
    private HorizontalListView horizontalListView;
    private IBUScheduleImgAdapter adapter;

    /**
     * Empty until a customer is chosen; the project row refuses to open while it is empty, and
     * getData sends it on every request.
     */
    private String customerId = "";// 选择的客户Id
    /**
     * Placeholder text shown in the customer row until a selection replaces it; the project name
     * below works the same way.
     */
    private String customerName = "点击选择客户";// 名称
    private String cusName;
    private String projectId = "";// 选择的项目Id
    private String projectName = "点击选择项目";// 名字
    /**
     * The server's report id, sent as "id" by getData in edit mode.
     */
    private String dayReportId;
    private String projectProgress;
    private String proName;

    /**
     * initView must run before iniMaps, which attaches a listener to mButtonMap, and before
     * initData, which wires the buttons it looks up; initData goes last because in edit mode it
     * starts the detail request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_schedule_new);
        initView();
        iniMaps();
        getAdress();
        initData();
    }

    void iniMaps() {
        mMapView = (MapView) findViewById(R.id.ibu_bcircle_bmapView);
        mMapView.showZoomControls(false);
        baiduMap = mMapView.getMap();
        // Shows the device position layer and buildings at zoom level 17 before any fix arrives.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setBuildingsEnabled(true);
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        // 定位初始化
        locClient = new LocationClient(this);

        // Fixes go to TaskLocationListenner about once every 1000 ms in bd09ll coordinates, with
        // the address requested; GPS is enabled as a source.
        myListener = new TaskLocationListenner();
        locClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);// 返回地址
        locClient.setLocOption(option);
        // From here fixes arrive until onDestroy unregisters the listener and stops the client.
        locClient.start();

        mButtonMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Used for one reverse lookup after the first fix; the listener below writes
        // mLocationAddress and message 601 pushes it into the address view.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null) {
                    // Only an error-free result that carries an address changes mLocationAddress;
                    // any other result leaves the earlier text.
                    if (result.error == SearchResult.ERRORNO.NO_ERROR && result != null && result.getAddress() != null) {
                        mLocationAddress = result.getAddress();
                        Message msg = mHandler.obtainMessage(601);
                        msg.sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * A latitude above zero counts as having a fix. The panel and address are then shown, and the
     * current coordinates are recorded as a LocationEntity with state "0" only while none is held,
     * so repeated calls keep the first location. Without a fix only a "locating" toast appears.
     */
    void showDeatailMaps() {
        if (dimensions > 0) {
            mRelativeLayoutMaps.setVisibility(View.VISIBLE);
            mTextViewAddress.setVisibility(View.VISIBLE);
            mTextViewAddress.setText(mLocationAddress);

            if (locationEntities.size() <= 0) {
                LocationEntity entity = new LocationEntity();
                entity.locationinfo = mLocationAddress;
                entity.dimensions = String.valueOf(dimensions);
                entity.longitude = String.valueOf(longitude);
                entity.state = "0";// "0"没上传1已上传
                long creatTime = System.currentTimeMillis();
                // Time the location was attached, later passed with the entity to the local record
                // store.
                entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", creatTime).toString();
                locationEntities.add(entity);
            }
        } else {
            Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up every view and builds the settings table; initTableData runs before initTableView
     * because the table reads the default dates and the collaborator adapter it creates, and
     * initPopWindow routes the work-type buttons back to onClick.
     */
    void initView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_sch_back);
        mGridViewImage = (GridView) findViewById(R.id.ibu_bcircle_image);
        mListViewVoice = (ListView) findViewById(R.id.ibu_bcircle_voice);
        mListViewArtical = (ListView) findViewById(R.id.ibu_bcircle_artical);
        mImageButtonPic = (ImageButton) findViewById(R.id.ibu_bcircle_img);
        mImageButtonVoice = (ImageButton) findViewById(R.id.ibu_bcircle_voc);
        mImageButtonMaps = (ImageButton) findViewById(R.id.ibu_bcircle_map);
        mImageButtonArtical = (ImageButton) findViewById(R.id.ibu_bcircle_art);
        mTextViewAddress = (TextView) findViewById(R.id.ibu_bcircle_address);
        mRelativeLayoutMaps = (RelativeLayout) findViewById(R.id.rl_ibu_bircle_maps);// 显示位置
        mImageButtonSend = (Button) findViewById(R.id.iv_ibu_sch_send);
        mEditTextTitle = (EditText) findViewById(R.id.ibu_bcircle_theme);// 标题
        mEditTextContent = (EditText) findViewById(R.id.ibu_bcircle_desc);// 描述
        mButtonMap = (Button) findViewById(R.id.ibu_bcircle_btnmap);
        uITableView = (UITableView) findViewById(R.id.sch_uitableview);
        relativeLayout = (RelativeLayout) findViewById(R.id.sch_new_bk_rl);
        btnBottom = (Button) findViewById(R.id.sch_new_btn_bottom);
        btnFlag = (ImageButton) findViewById(R.id.ibu_schedule_flag);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        scrollView = (ScrollView) findViewById(R.id.ibu_sl);
        btnImg = (Button) findViewById(R.id.ibu_schedue_btn_img);
        btnVoc = (Button) findViewById(R.id.ibu_schedue_btn_voc);
        btnAtt = (Button) findViewById(R.id.ibu_schedue_btn_art);
        btnMaps = (Button) findViewById(R.id.ibu_schedue_btn_map);
        initTableData();
        // The first table is the short one, without customer rows, with the work type "其他".
        initTableView(false, "其他");
        initPopWindow();
    }

    /**
     * Handles the four buttons of the work-type popup. Customer maintenance rebuilds the table
     * with the customer and project rows; the two other types rebuild it without them. The bottom
     * scroll is posted to the handler so it runs after this click has been handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    // relativeLayout is made visible together with the popup by
                    // UITableViewClickListener case 4 and is hidden again whenever the popup
                    // closes.
                    relativeLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_1:// 工作性质 客户维护
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                showCusAndPro("客户维护");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                break;

            case R.id.btn_2:// 新客拜访
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                hideCusAndPro("新客拜访");
                break;

            case R.id.btn_3:// 其他
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                hideCusAndPro("其他");
                break;
        }
    }

    /**
     * Builds the work-type chooser once and routes all four buttons to this activity's onClick.
     * With a background drawable and outside touches enabled, a touch outside closes the popup,
     * and the dismiss listener then hides relativeLayout.
     */
    void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.ibucardpopw, null);
        Button btn_1 = (Button) view.findViewById(R.id.btn_1);
        Button btn_2 = (Button) view.findViewById(R.id.btn_2);
        Button btn_3 = (Button) view.findViewById(R.id.btn_3);
        Button btn_4 = (Button) view.findViewById(R.id.btnCancel);
        btn_1.setText("客户维护");
        btn_2.setText("新客拜访");
        btn_3.setText("其他");

        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Defaults the time rows to now and now plus 2 × 60 × 60 × 1000 = 7,200,000 ms, so a screen
     * opened at 09:15:00 starts at 09:15:00 and ends at 11:15:00. It also creates coop and its
     * adapter once; every later rebuild of the table reuses both.
     */
    void initTableData() {
        Date date = new Date();
        reportStartDate = df.format(date);
        reportEndDate = df.format(new Date(date.getTime() + 2 * 60 * 60 * 1000));
        coop = new ArrayList<String>();
        adapter = new IBUScheduleImgAdapter(this, coop);
    }

    /**
     * Appends rows in a fixed order: public switch, collaborators, start, end, work type and, when
     * isAdd is true, customer and project. UITableViewClickListener switches on that same order, 1
     * for collaborators up to 6 for project, so the rows cannot be reordered without changing it.
     * It only appends, so callers clear the table first. proName is the work-type text that
     * getData later maps to a type code.
     */
    void initTableView(boolean isAdd, String proName) {
        // 是否公开
        isSlipButtonCall = false;

        uITableView.setClickListener(listener);
        // Row height is 50 passed through px2dip, for example 100 pixels at a density of 2.0.
        uITableView.setItemHeight(px2dip(this, 50));

        RelativeLayout groupView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item3, null);
        TextView groupTitleView = (TextView) groupView.findViewById(R.id.tv_title);
        groupTitleView.setText("是否公开");
        groupTitleView.setTextColor(Color.rgb(0, 0, 0));
        groupTitleView.setTextSize(16);
        groupSlipButton = (SlipButton) groupView.findViewById(R.id.sbtn_info);

        // Turning the switch on only sets openflag to 1. Turning it off sets openflag to 0, sends
        // message 300 to drop every collaborator, and rebuilds the short table with "其他", so the
        // customer and project rows and the chosen work type are reset too.
        groupSlipButton.SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {

                @Override
                public void OnChanged(boolean CheckState) {
                    if (isSlipButtonCall) {
                        if (CheckState) {
                            openflag = 1;
                        } else {
                            Message msg = mHandler.obtainMessage(300);
                            msg.sendToTarget();
                            openflag = 0;
                            uITableView.cleanIndex();
                            uITableView.clear();
                            uITableView.removeClickListener();
                            initTableView(false, "其他");
                        }
                    }
                }
            });
        // Applies the current openflag to the new switch; isSlipButtonCall is still false here, so
        // the listener above ignores this.
        groupSlipButton.SetHistoryChosen(openflag == 1);
        ViewItem viewItemOpen = new ViewItem(groupView);
        // The row itself takes no clicks, so only the switch inside it changes openflag.
        viewItemOpen.setClickable(false);// 设置不可点击
        uITableView.addViewItem(viewItemOpen);
        uITableView.commitStep();

        // 工作协同
        RelativeLayout workView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item4, null);
        TextView workTitleView = (TextView) workView.findViewById(R.id.tv_title);
        workTitleView.setText("工作协同");
        workTitleView.setTextColor(Color.rgb(0, 0, 0));
        workTitleView.setTextSize(16);

        horizontalListView = (HorizontalListView) workView.findViewById(R.id.tv_subtitle);
        // The avatar strip does not scroll; it only displays coop, and message 100 sets its width.
        horizontalListView.setEnabled(false);// 设置不能滑动
        horizontalListView.setBackgroundColor(0);
        // The same adapter survives every rebuild of the table, so the avatars shown stay as they
        // were.
        horizontalListView.setAdapter(adapter);
        ViewItem viewItemWork = new ViewItem(workView);
        uITableView.addViewItem(viewItemWork);
        uITableView.commitStep();

        // 开始时间

        RelativeLayout timeStartView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
        TextView timeStartTitleView = (TextView) timeStartView.findViewById(R.id.tv_title);
        timeStartTitleView.setText("开始时间");
        timeStartTitleView.setTextColor(Color.rgb(0, 0, 0));
        timeStartTitleView.setTextSize(16);

        tvStartTime = (TextView) timeStartView.findViewById(R.id.tv_subtitle);
        tvStartTime.setGravity(Gravity.RIGHT);
        // The rows show the stored dates, so a rebuild keeps whatever the picker last confirmed.
        tvStartTime.setText(reportStartDate);
        ViewItem viewItemStartTime = new ViewItem(timeStartView);
        uITableView.addViewItem(viewItemStartTime);
        uITableView.commitStep();

        // 结束时间
        RelativeLayout timeView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
        TextView timeTitleView = (TextView) timeView.findViewById(R.id.tv_title);
        timeTitleView.setText("结束时间");
        timeTitleView.setTextColor(Color.rgb(0, 0, 0));
        timeTitleView.setTextSize(16);

        tvEndTime = (TextView) timeView.findViewById(R.id.tv_subtitle);
        tvEndTime.setGravity(Gravity.RIGHT);
        tvEndTime.setText(reportEndDate);
        ViewItem viewItemTime = new ViewItem(timeView);
        uITableView.addViewItem(viewItemTime);
        uITableView.commitStep();
        // 工作性质
        RelativeLayout proView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
        TextView proTitleView = (TextView) proView.findViewById(R.id.tv_title);
        proTitleView.setText("工作性质");
        proTitleView.setTextColor(Color.rgb(0, 0, 0));
        proTitleView.setTextSize(16);

        tvPro = (TextView) proView.findViewById(R.id.tv_subtitle);
        tvPro.setGravity(Gravity.RIGHT);
        tvPro.setText(proName);
        ViewItem viewItemPro = new ViewItem(proView);
        uITableView.addViewItem(viewItemPro);
        uITableView.commitStep();

        // The customer and project rows exist only for customer maintenance; their text comes from
        // customerName and projectName, so a rebuild keeps a selection already made.
        if (isAdd) {
            // 客户名称
            RelativeLayout relativeLayoutCusName = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
            TextView cusNameTitleView = (TextView) relativeLayoutCusName.findViewById(R.id.tv_title);
            cusNameTitleView.setText("客户名称");
            cusNameTitleView.setTextColor(Color.rgb(0, 0, 0));
            cusNameTitleView.setTextSize(16);

            tvCusName = (TextView) relativeLayoutCusName.findViewById(R.id.tv_subtitle);
            tvCusName.setGravity(Gravity.RIGHT);
            tvCusName.setText(customerName);
            ViewItem viewItemCusName = new ViewItem(relativeLayoutCusName);
            uITableView.addViewItem(viewItemCusName);
            uITableView.commitStep();

            // 销售机会
            RelativeLayout relativeLayoutProName = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
            TextView proNameTitleView = (TextView) relativeLayoutProName.findViewById(R.id.tv_title);
            proNameTitleView.setText("销售机会");
            proNameTitleView.setTextColor(Color.rgb(0, 0, 0));
            proNameTitleView.setTextSize(16);

            tvProName = (TextView) relativeLayoutProName.findViewById(R.id.tv_subtitle);
            tvProName.setGravity(Gravity.RIGHT);
            tvProName.setText(projectName);
            ViewItem viewItemProName = new ViewItem(relativeLayoutProName);
            uITableView.addViewItem(viewItemProName);
            uITableView.commitStep();
        }
        // Reactivates the switch listener now that the initial state has been applied.
        isSlipButtonCall = true;
    }

    /**
     * Divisor for the recording level: getMaxAmplitude() / 600 gives the ratio that
     * updateMicStatus turns into decibels.
     */
    private int BASE = 600;
    private int SPACE = 300;// 间隔取样时间

    /**
     * Reads the optional "idString" extra, creates the share lists, and wires the send, back,
     * attachment and flag buttons. It builds the recording dialogs and the player used to measure
     * clip length, and in edit mode finally starts the detail request.
     */
    void initData() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each of the three grid columns is screenWidth / 3 wide, for example 360 pixels on a
        // 1080-pixel screen.
        int screenWidth = dm.widthPixels;

        sharedId = new ArrayList<String>();
        sharedName = new ArrayList<String>();
        sharedPhone = new ArrayList<String>();
        sharedDeptId = new ArrayList<String>();
        sharedDeptCode = new ArrayList<String>();
        sharedDeptName = new ArrayList<String>();

        biz = new ThemeDeatilBiz(this);

        Intent intent = getIntent();
        idString = intent.getStringExtra("idString");

        if (idString == null) {
            // A missing extra becomes "", so later length checks on idString need no null test.
            idString = "";
        }

        mImageButtonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text is read and trimmed on each tap, so valid() checks the current title.
                mContent = mEditTextContent.getText().toString().trim();
                mTitle = mEditTextTitle.getText().toString().trim();
                if (mRelativeLayoutMaps.getVisibility() > 0) {

                }
                if (valid()) {
                    // The button is disabled and isClick is set to block a double submit. Both are
                    // reset by failure messages 1003, 1007, 100103, 100104 and 100202.
                    mImageButtonSend.setEnabled(false);
                    if (!isClick) {

                        // Converts the fix from bd09ll to GCJ-02 with the widely used inverse
                        // formula. It removes fixed offsets of 0.0065 in longitude and 0.006 in
                        // latitude, shrinks the polar radius by 0.00002·sin(y·x_pi) and turns the
                        // angle by 0.000003·cos(x·x_pi), so the net change is close to those two
                        // offsets. The conversion runs only when both coordinates are positive.
                        if (longitude > 0 && dimensions > 0) {// 进行百度到谷歌坐标的转换
                            double bd_lon = longitude;
                            double bd_lat = dimensions;
                            double x = bd_lon - 0.00650, y = bd_lat - 0.00600;
                            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
                            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
                            longitude = z * Math.cos(theta);
                            dimensions = z * Math.sin(theta);
                        }
                        // adddayWorkReport reads the form itself through getData.
                        adddayWorkReport();// 添加日程
                    }
                    isClick = true;
                }
            }
        });
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消跳到上一个界面，不发布
                showBackTips();
            }
        });

        // 初始化图片gridview
        imgAdapter = new IBUBCircleImageAdapter(this, imageEntities, mHandler);
        // A new entry marks the image adapter as creating; both branches set the same grid width
        // and column width.
        if (idString.length() == 0) {
            imgAdapter.setCreate(true);
            imgAdapter.setGridWidth(screenWidth);
            mGridViewImage.setColumnWidth(screenWidth / 3);
        } else {
            imgAdapter.setGridWidth(screenWidth);
            mGridViewImage.setColumnWidth(screenWidth / 3);
        }
        mGridViewImage.setAdapter(imgAdapter);
        // 初始化语音listview
        vocAdapter = new IBUBCircleVoiceAdapter(this, voiceEntities);
        mListViewVoice.setAdapter(vocAdapter);

        // 初始化附件listVIew
        artAdapter = new IBUBCircleArticalAdapter(this, articalEntities);
        mListViewArtical.setAdapter(artAdapter);
        // 添加图片
        mImageButtonPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cap is nine images: with eight held the chooser still opens, with nine a tip
                // dialog appears instead.
                if (imageEntities.size() >= 9) {
                    showTips("每个日程最多发布9张图片");
                } else {
                    doPickPhotoAction();
                }
            }
        });

        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageEntities.size() >= 9) {
                    showTips("每个日程最多发布9张图片");
                } else {
                    doPickPhotoAction();
                }
            }
        });
        // 添加位置
        mImageButtonMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapsClick();
            }
        });
        btnMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapsClick();
            }
        });

        // 添加附件
        mImageButtonArtical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artClick();
            }
        });
        btnAtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artClick();
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        // recordDialog shows the level image while a voice button is held; recordSendDialog cannot
        // be cancelled and is dismissed by the saving thread if saving a clip fails.
        record_view = inflater.inflate(R.layout.record_dialog, null);
        ivRecord = (ImageView) record_view.findViewById(R.id.iv_record);
        record_send_view = inflater.inflate(R.layout.record_send_dialog, null);
        recordSendDialog = new Dialog(this, R.style.dialog);
        recordSendDialog.setContentView(record_send_view);
        recordSendDialog.setCancelable(false);
        // 添加语音
        mImageButtonVoice.setOnTouchListener(new MyRecordTouchListener());
        btnVoc.setOnTouchListener(new MyRecordTouchListener());

        recordDialog = new Dialog(this, R.style.dialog);
        recordDialog.setContentView(record_view);

        // initMediaPlayer prepares this player on each finished clip so its duration can be read.
        mMediaPlayer = new MediaPlayer();

        // Registers with ExitApplication; onDestroy removes it again.
        ExitApplication.getInstance().addActivity(this);

        myFriendUntil = new MyFriendUntil(this);

        // Toggles level between 0 and 1 and swaps the icon to match; getData sends the value and
        // message 200 restores the icon for a loaded report.
        btnFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {// 紧急程度
                if (level == 0) {
                    btnFlag.setBackgroundResource(R.drawable.ibu_icon_flag_a);
                    level = 1;
                } else {
                    btnFlag.setBackgroundResource(R.drawable.ibu_icon_flag_n);
                    level = 0;
                }
            }
        });

        // Edit mode: the report is fetched on a worker thread, and the form is filled later by
        // messages GET_DAYREPORT_SUCCESS and 200.
        if (idString != null && idString.length() > 0) {// 进入修改模式
            getDayWorkReportDeatil();
        }
    }

    private MyFriendUntil myFriendUntil;

    /**
     * The first use shows a notice about location access; after that the location panel is toggled
     * directly.
     */
    private void mapsClick() {
        showIsFirstDialog();// 第一次弹框提示
    }

    /**
     * Opens the file chooser with type "6"; the chosen file name returns under request code
     * RESULT_LOAD_FILE.
     */
    private void artClick() {
        Intent itemIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", "6");
        itemIntent.putExtras(bundle);
        itemIntent.setClass(IBUScheduleActivity.this, IBUBaiDuNetCardActivity.class);
        startActivityForResult(itemIntent, RESULT_LOAD_FILE);
    }

    /**
     * Both time rows are parsed with df: an end equal to the start passes, an end one second
     * before it fails, and text df cannot parse fails with the same message. The title must be
     * non-empty; mTitle was trimmed by the caller. The description is not checked.
     */
    private boolean valid() {
        try {
            if (!(df.parse(tvEndTime.getText().toString().trim()).getTime() >= df.parse(tvStartTime.getText().toString().trim()).getTime())) {
                showToast("结束日期必须大于开始日期");
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            showToast("结束日期必须大于开始日期");
            return false;
        }

        if (mTitle.trim().length() == 0) {
            showToast("请输入标题");
            return false;
        }
        return true;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the table's index, click listener and rows before rebuilding, since initTableView
     * only appends; hideCusAndPro does the same without the customer and project rows.
     */
    private void showCusAndPro(String proName) {
        uITableView.cleanIndex();
        uITableView.removeClickListener();
        uITableView.clear();
        initTableView(true, proName);
    }

    private void hideCusAndPro(String proName) {
        uITableView.cleanIndex();
        uITableView.removeClickListener();
        uITableView.clear();
        initTableView(false, proName);
    }

    /**
     * Created along with the activity on the UI thread, so every message and posted runnable runs
     * there, including results from the worker threads. Codes 1, 2, 61 and 100201 refresh lists, 3
     * and 4 serve recording, 100 resizes the avatar strip, 200 fills the form, 300 clears
     * collaborators and 601 updates the address. The negative and six-digit codes report request
     * outcomes. releaseObjects sets this field to null, so threads copy it to a local and test it
     * before sending.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 更新文件列表
                        refreshArtical();
                        break;
                    case 2:// 更新语音列表
                        refreshVoice();
                        break;
                    case 3:// 录音时间太短
                        Toast.makeText(IBUScheduleActivity.this, "时间太短", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:// 更新录音时的ui图片
                        updateMicStatus();
                        break;
                    case 7:// 取消菜单
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        break;

                    case 61:
                        refreshImage();
                        break;
                    case 100:
                        RelativeLayout.LayoutParams ll = null;
                        // Width follows the number of avatars: 45 for one, 90 for two, 135 for
                        // three or more, and also for none, each passed through px2dip with a
                        // height of 45. At a density of 3.0 two avatars give (int)(90 × 3 + 0.5) =
                        // 270 pixels, right-aligned in the row.
                        if (coop.size() == 1) {
                            ll = new RelativeLayout.LayoutParams(px2dip(IBUScheduleActivity.this, 45), px2dip(IBUScheduleActivity.this, 45));
                            // 设为水平右对齐
                            ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        } else if (coop.size() == 2) {
                            ll = new RelativeLayout.LayoutParams(px2dip(IBUScheduleActivity.this, 90), px2dip(IBUScheduleActivity.this, 45));
                            // 设为水平右对齐
                            ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        } else {
                            ll = new RelativeLayout.LayoutParams(px2dip(IBUScheduleActivity.this, 135), px2dip(IBUScheduleActivity.this, 45));
                            // 设为水平右对齐
                            ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        }
                        if (ll != null) {
                            horizontalListView.setLayoutParams(ll);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 300:
                        // Sent when the public switch is turned off: empties the avatars and every
                        // share list, so getData then sends an empty shareList.
                        coop.clear();
                        adapter.notifyDataSetChanged();
                        if (idString != null) {
                            sharedId.clear();
                            sharedName.clear();
                            sharedPhone.clear();
                            sharedDeptId.clear();
                            sharedDeptCode.clear();
                            sharedDeptName.clear();
                        }
                        break;
                    case 200:// 填充日程的内容
                        // Runs after the detail and attachment requests. It fills the title,
                        // content and flag icon, rebuilds the table for the loaded type, sets the
                        // switch from openflag and rebuilds the avatars from sharedId. Then it
                        // refreshes the three attachment lists and shows the first stored
                        // location.
                        tvTitle.setText("日程编辑");
                        mEditTextTitle.setText(reportTitle);
                        mEditTextContent.setText(reportContent);
                        if (level == 1) {// 选中重点标记
                            btnFlag.setBackgroundResource(R.drawable.ibu_icon_flag_a);

                        } else {
                            btnFlag.setBackgroundResource(R.drawable.ibu_icon_flag_n);
                        }
                        // The table is cleared before the type check, so a code other than "1",
                        // "2" or "3" leaves it empty; each known code is replaced by the label
                        // that getData maps back.
                        uITableView.clear();
                        if (reportDailyCtype.equals("1")) {
                            reportDailyCtype = "客户维护";
                            uITableView.cleanIndex();
                            uITableView.removeClickListener();
                            uITableView.clear();
                            initTableView(true, reportDailyCtype);
                        } else if (reportDailyCtype.equals("2")) {
                            reportDailyCtype = "新客拜访";
                            uITableView.removeClickListener();
                            uITableView.clear();
                            initTableView(false, reportDailyCtype);

                        } else if (reportDailyCtype.equals("3")) {
                            reportDailyCtype = "其他";
                            uITableView.cleanIndex();
                            uITableView.removeClickListener();
                            uITableView.clear();
                            initTableView(false, reportDailyCtype);
                        }

                        if (openflag == 1) {
                            groupSlipButton.SetHistoryChosen(true);
                        } else {
                            groupSlipButton.SetHistoryChosen(false);
                        }
                        handleCoop();

                        refreshImage();
                        refreshVoice();
                        refreshArtical();

                        // Stored coordinates are strings; parsing them into the fields lets
                        // showDeatailMaps see a fix and show the panel, and since the list is not
                        // empty no new entity is added.
                        if (locationEntities.size() > 0) {
                            dimensions = Double.parseDouble(locationEntities.get(0).dimensions);
                            longitude = Double.parseDouble(locationEntities.get(0).longitude);
                            showDeatailMaps();
                        }
                        break;
                    case OTHER_ERROE:
                        closeProgressDialog();
                        Toast.makeText(IBUScheduleActivity.this, tips, Toast.LENGTH_SHORT).show();
                        mImageButtonSend.setEnabled(true);
                        isClick = false;
                        break;
                    case HTTP_TIMEOUT:
                        closeProgressDialog();
                        Toast.makeText(IBUScheduleActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
                        mImageButtonSend.setEnabled(true);
                        isClick = false;
                        break;

                    // Closes the progress dialog and shows the no-connection text, leaving the
                    // send button and isClick as they are.
                    case 100105:
                        closeProgressDialog();
                        Toast.makeText(IBUScheduleActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
                        break;

                    case NETWORK_CONNECTION_FAILS:
                        closeProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                        isClick = false;
                        mImageButtonSend.setEnabled(true);
                        break;

                    // Server code 202: shows the session text, opens the login screen and finishes
                    // this one.
                    case -1:// session超时
                        closeProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
                        Intent toLogin = new Intent();
                        toLogin.setClass(IBUScheduleActivity.this, LoginActivity.class);
                        startActivity(toLogin);
                        IBUScheduleActivity.this.finish();
                        break;
                    // Server code 101: with no stored user name the user is sent to log in;
                    // otherwise a parameter error is shown and sending is allowed again.
                    case -3:
                        closeProgressDialog();
                        if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
                            closeProgressDialog();
                            Intent loadIntent = new Intent();
                            loadIntent.setClass(getApplicationContext(), LoginActivity.class);
                            startActivity(loadIntent);
                            finish();
                        } else {
                            Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
                            mImageButtonSend.setEnabled(true);
                            isClick = false;
                        }
                        break;
                    // Server code 505: shows the login-limitation text, opens the login screen and
                    // finishes.
                    case 505:// 用户被限制登录
                        closeProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
                        Intent toLogin2 = new Intent();
                        toLogin2.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(toLogin2);
                        IBUScheduleActivity.this.finish();
                        break;

                    case 601:// 更新地址
                        mTextViewAddress.setText(mLocationAddress);
                        break;

                    case DAY_ADD_DAYREPORT_FAILED:// 添加日报内容失败
                        closeProgressDialog();
                        Toast.makeText(IBUScheduleActivity.this, tips, Toast.LENGTH_SHORT).show();
                        mImageButtonSend.setEnabled(true);
                        isClick = false;
                        break;
                    // A failed detail load only closes the progress dialog; the form keeps its
                    // defaults.
                    case GET_DAYREPORT_FAILED:// 获取日报内容失败
                        closeProgressDialog();
                        break;

                    case 100201:// 更新图片列表
                        refreshImage();
                        break;

                    // Server code 106 is handled like a rejected add, showing the server's tip.
                    case -2:
                    case ADD_DAYREPORT_FAILED:
                        closeProgressDialog();
                        Toast.makeText(getApplication(), tips, Toast.LENGTH_SHORT).show();
                        mImageButtonSend.setEnabled(true);
                        isClick = false;
                        break;

                    // The detail request succeeded; the attachments are requested next, and
                    // message 200 fills the form after that.
                    case GET_DAYREPORT_SUCCESS:
                        getThemeDetail();
                        break;

                    case ADD_DAYREPORT_SUCCESS:
                        // After a successful send, each attachment not yet synced is stored
                        // locally under behFlowId with a type code: "1" voice with its length, "0"
                        // images, "2" files and "3" locations. Entries flagged "1" by
                        // getThemeDetail are skipped, while every file entry is stored. For a
                        // location, the latitude goes in the path argument and the longitude in
                        // the length argument.
                        if (voiceEntities.size() != 0 || imageEntities.size() != 0 || articalEntities.size() != 0 ||locationEntities.size()!=0) {
                            if (voiceEntities.size() > 0) {
                                for (RecordEntity v : voiceEntities) {
                                    if(v.Mediasynflag.equals("0")){
                                        ChatRecordDao.getInstance().addSchedule(IBUScheduleActivity.this, behFlowId, v.recordPath,"1", v.keeptime , v.createtime,  v.medianame);
                                    }
                                }
                            }
                            if (imageEntities.size() > 0) {
                                for (ImageEntity i : imageEntities) {
                                    if(i.imgsynflag.equals("0")){
                                        ChatRecordDao.getInstance().addSchedule(IBUScheduleActivity.this, behFlowId, i.imagePath, "0", "0", i.createtime, i.imgname);
                                    }
                                }
                            }
                            if (articalEntities.size() > 0) {
                                    for (ArticalEntity i : articalEntities) {
                                        ChatRecordDao.getInstance().addSchedule(IBUScheduleActivity.this, behFlowId, Config.FILE_DOWNLOADPATH+i.articalName, "2", "0", i.articalTime, i.articalName);
                                    }
                                }
                            if (locationEntities.size() > 0) {
                                    for (LocationEntity i : locationEntities) {
                                        if(i.state.equals("0")){
                                            ChatRecordDao.getInstance().addSchedule(IBUScheduleActivity.this, behFlowId, i.dimensions, "3", i.longitude, i.createtime, i.locationinfo);
                                        }
                                    }
                                }
                        }

                        isClick = false;
                        closeProgressDialog();
                        Toast.makeText(IBUScheduleActivity.this, "发布日程成功", Toast.LENGTH_SHORT).show();
                        // The "UPLOADSCHEDULE" broadcast goes out first, then RESULT_OK is set
                        // with an intent naming IBUMainActivity, and the screen finishes.
                        Intent shareIntent = new Intent("UPLOADSCHEDULE");
                        sendBroadcast(shareIntent);

                        Intent itemIntent = new Intent();
                        itemIntent.setClass(IBUScheduleActivity.this, IBUMainActivity.class);
                        IBUScheduleActivity.this.setResult(Activity.RESULT_OK, itemIntent);

                        IBUScheduleActivity.this.finish();
                        break;
                    default:
                        break;
                }
                // Returning false lets Handler.handleMessage run as well after this callback.
                return false;
            }
        });

    /** Adds a picked or taken image on the UI thread, unless the screen has released its objects. */
    private void showImage(final ImageEntity entity) {
        // The handler is copied to a local and imageEntities is tested again inside the runnable,
        // because releaseObjects may null either one between the post and the run.
        Handler handler = mHandler;
        if (imageEntities != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageEntities != null) {
                        imageEntities.add(entity);
                        refreshImage();
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread; the three refresh methods share the activity as their lock.
     */
    private void refreshImage() {
        synchronized (IBUScheduleActivity.this) {
            imgAdapter.notifyDataSetChanged();
        }
    }

    private void refreshVoice() {
        synchronized (IBUScheduleActivity.this) {
            vocAdapter.notifyDataSetChanged();
        }
    }

    private void refreshArtical() {
        synchronized (IBUScheduleActivity.this) {
            artAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Offers camera or gallery in a light-themed list dialog, closing it on either choice. The
     * camera is offered only when external storage is mounted; the gallery choice opens the
     * multi-select gallery, whose result returns as request 108.
     */
    private void doPickPhotoAction() {
        Context dialogContext = new ContextThemeWrapper(IBUScheduleActivity.this, android.R.style.Theme_Light);
        String[] choices;

        choices = new String[2];
        choices[0] = getString(R.string.take_photo);
        choices[1] = getString(R.string.pick_photo);

        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("");
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    switch (which) {
                        case 0: {
                            String status = Environment.getExternalStorageState();
                            if (status.equals(Environment.MEDIA_MOUNTED)) {
                                doTakePhoto();
                            } else {
                                Toast.makeText(getApplicationContext(), "无内存卡", Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        case 1:
                            Intent imageIntent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                            imageIntent.setClass(IBUScheduleActivity.this, CustomGalleryActivity.class);
                            imageIntent.putExtra("type", 7);
                            startActivityForResult(imageIntent, 108);
                            break;
                    }
                }
            });
        builder.create().show();
    }

    /**
     * Dispatches on requestCode: 2 is one gallery image, 4 a camera photo, 5 a picked location, 6
     * nothing, and RESULT_LOAD_FILE a file. 200 is contacts and groups, 106 a customer, 107 a
     * project and 108 several gallery images. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Decoding and writing the thumbnail run off the UI thread. The entity is
                    // added and the list refreshed on the UI thread, posted to mHandler.
                    new Thread() {
                        @Override
                        public void run() {

                            Message msg = new Message();
                            Uri selectedImage = data.getData();
                            // Resolves the content URI to a file path; if that fails the thread
                            // ends and nothing is added.
                            String picturePath = FileUtil.dataPath(getContentResolver(), selectedImage);
                            if (picturePath == null) {
                                return;
                            }
                            // The decoded image is fitted into 1280 × 752 by creatBitmap and
                            // compressed to about 350 KB before being written as the reduced copy.
                            Bitmap bitmap = BitmapUtil.getBitmap(picturePath, 200, 400);
                            Bitmap bx = creatBitmap(bitmap);
                            ByteArrayInputStream b = compressImage(bx);
                            long time = System.currentTimeMillis();
                            // File names are the current milliseconds plus a four-digit suffix:
                            // Math.random() in [0, 1) times 9 plus 1 lies in [1, 10), and times
                            // 1000, truncated, gives 1000 to 9999.
                            String fn = time + String.valueOf((int) ((Math.random() * 9 + 1) * 1000)) + ".jpg";
                            String iconPath = AppConstants.PHOTO_ICON_DIR + "/" + fn;
                            ImageEntity entity = new ImageEntity();
                            // imageIconPath keeps the original picture while imagePath names the
                            // reduced copy under PHOTO_ICON_DIR; size is the original file's
                            // length in bytes, cast to int.
                            entity.imageIconPath = picturePath;
                            entity.imagePath = iconPath;
                            entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
                            entity.imgname =  fn;
                            File file = new File(picturePath);
                            if (null != file) {
                                entity.size = (int) file.length();
                            }
                            BitmapUtil.creatLocalFile(b, iconPath);
                            showImage(entity);
                            if (!bitmap.isRecycled() && bitmap != null) {
                                bitmap.recycle();
                            }
                            if (!bx.isRecycled() && bx != null) {
                                bx.recycle();
                            }
                        }
                    }.start();
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {

                new Thread() {
                    @Override
                    public void run() {

                        Message msg = new Message();
                        // Reads the full photo that doTakePhoto asked the camera to write; if it
                        // cannot be decoded, nothing is added.
                        Bitmap bitmap = BitmapUtil.getBitmap(AppConstants.PHOTO_DIR + "/" + fileImageName);
                        if (bitmap != null) {
                            Bitmap bx = BitmapUtil.creatBitmap(bitmap);
                            // Uses BitmapUtil's own creatBitmap, not the static one in this class,
                            // then rotates and timestamps the result and writes it at quality 100
                            // under PHOTO_ICON_DIR with the same file name.
                            Bitmap newBitmap = addTimestampToBitmap(bx);
                            ByteArrayInputStream b = compressImage1(newBitmap);
                            long time = System.currentTimeMillis();
                            String iconPath = AppConstants.PHOTO_ICON_DIR + "/" + fileImageName;
                            ImageEntity entity = new ImageEntity();
                            entity.imageIconPath = AppConstants.PHOTO_DIR + "/" + fileImageName;
                            entity.imagePath = iconPath;
                            entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
                            entity.imgname = fileImageName;
                            File file = new File(mTakePhotoPath);
                            if (null != file) {
                                entity.size = (int) file.length();
                            }
                            BitmapUtil.creatLocalFile(b, iconPath);
                            showImage(entity);
                            if (!bitmap.isRecycled() && bitmap != null) {
                                bitmap.recycle();
                            }
                            if (!bx.isRecycled() && bx != null) {
                                bx.recycle();
                            }
                        }
                    }
                }.start();
            }
        }  else if (requestCode == 5 && resultCode == RESULT_OK) {
            // The extras carry the latitude, longitude and address; showDeatailMaps shows them but
            // adds an entity only if none is held yet.
            Bundle extras = data.getExtras();
            dimensions = extras.getDouble("dimensions");// 位置信息
            longitude = extras.getDouble("longitude");
            mLocationAddress = extras.getString("address");
            showDeatailMaps();
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
        } else if (requestCode == RESULT_LOAD_FILE && resultCode == RESULT_OK) {
            // The new ArticalEntity points at FILE_DOWNLOADPATH plus the chosen name, and the
            // "MYFILEDOWNLOAD" broadcast carries that name with fileID 0 and type 4; message 1
            // then refreshes the file list.
            Bundle extras = data.getExtras();
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(date);
            ArticalEntity entity = new ArticalEntity();
            entity.articalName = extras.getString("fileName");
            entity.articalPath = Config.FILE_DOWNLOADPATH + entity.articalName;
            entity.articalSize = "";
            entity.articalTime = time;
            articalEntities.add(entity);
            Bundle b = data.getExtras();
            String fileName = extras.getString("fileName");
            b.putString("fileName", fileName);
            b.putInt("fileID", 0);
            b.putInt("type", 4);
            Intent myFileDownLoad = new Intent("MYFILEDOWNLOAD");
            myFileDownLoad.putExtras(b);
            sendBroadcast(myFileDownLoad);
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);

        } else if (requestCode == 200 && resultCode == RESULT_OK) {// 返回选择的好友或群组
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // sharedId becomes the chosen members, followed by the members of each chosen
                // group found in Config.public_groups, minus the current user and any id already
                // present. For example, members [A] and a group holding the user and accounts
                // mapping to B and A give [A, B]. sharedName is rebuilt afterwards in the same
                // order, keeping both aligned for getData.
                mMembers.clear();
                mGroups.clear();

                // These lists replace mMembers and mGroups, so the next opening of the chooser
                // starts from this selection.
                mMembers = bundle.getStringArrayList("members");
                mGroups = bundle.getStringArrayList("groups");
                sharedId.clear();
                sharedName.clear();
                sharedId.addAll(mMembers);
                for (int i = 0; i < mGroups.size(); i++) {// 取出群成员
                    String mGroupId = mGroups.get(i);
                    for (Group p : Config.public_groups) {

                        if (mGroupId.equals(p.getId())) {
                            ArrayList<GroupMember> mGMList = p.getMemberList();
                            for (int j = 0; j < mGMList.size(); j++) {
                                String account = mGMList.get(j).getAccount();
                                if (!account.equals(Config.USERNAME)) {
                                    String id = MyFriendUntil.getIDByAccount(account);
                                    if (!sharedId.contains(id)) {
                                        sharedId.add(id);
                                    }
                                }
                            }
                        }
                    }
                }

                for (String s : sharedId) {
                    String name = MyFriendUntil.getNameByID(s);
                    sharedName.add(name);
                }
                handleCoop();

            }

        } else if (requestCode == 106 && resultCode == RESULT_OK) {// 返回选择的客户
            // Both customer fields are overwritten from the result; the row text changes only when
            // both are non-empty.
            if (data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                customerId = "";
                customerName = "";
                customerId = bundle.getString("customerId");
                customerName = bundle.getString("customerName");
                if (customerName != null && !"".equals(customerName) && customerId != null && !"".equals(customerId)) {
                    tvCusName.setText(customerName);
                }
            }

        } else if (requestCode == 107 && resultCode == RESULT_OK) {// 返回选择的项目
            // The project is stored with its progress; the row text changes only when the id and
            // name are non-empty.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                projectId = bundle.getString("projectid");
                projectName = bundle.getString("projectname");
                projectProgress = bundle.getString("projectProgress");
                if (!"".equals(projectId) && !"".equals(projectName)) {
                    tvProName.setText(projectName);
                }
            }
        } else if (requestCode == 108 && resultCode == RESULT_OK) {// 多图选择后
            // One ImageEntity per selected item keeps the thumbnail and sdcard paths as chosen,
            // with no reduced copy written; the message obtained here is sent once, after the
            // loop, to refresh the grid.
            Message msg = mHandler.obtainMessage(100201);
            Bundle bundle = data.getExtras();
            ArrayList<CustomGallery> customGallerys = new ArrayList<CustomGallery>();
            customGallerys = bundle.getParcelableArrayList("images");

            for (CustomGallery ig : customGallerys) {
                long time = System.currentTimeMillis();
                ImageEntity entity = new ImageEntity();
                entity.imageIconPath = ig.getThumbPath();
                entity.imagePath = ig.getSdCardPath();
                entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
                entity.imgname = new File(ig.getSdCardPath()).getName();
                entity.micimgurl = "file://" + ig.getThumbPath();
                imageEntities.add(entity);
            }
            msg.sendToTarget();
        }
    }

    /**
     * Maps each sharedId to its avatar URL in order, then message 100 resizes the strip and
     * refreshes it.
     */
    private void handleCoop() {
        coop.clear();
        for (String s : sharedId) {
            String url = myFriendUntil.getHeadUrlByID(s);
            coop.add(url);
        }
        Message msg = mHandler.obtainMessage(100);
        msg.sendToTarget();
    }

    /**
     * 从相册获取图片
     */
    protected void doPickPhotoFromGallery() {
        // Asks the system content picker for one image, whose result arrives as request 2; if no
        // app can handle it, the exception is caught and nothing happens.
        try {

            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, 2);
        } catch (final ActivityNotFoundException e) {

        }
    }

    /**
     * 打开相册Intent
     */
    public static Intent getPhotoPickIntent() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 从相机获取图片
     */
    protected void doTakePhoto() {
        // Creates PHOTO_DIR if needed (the mkdirs result is only logged) and picks a
        // milliseconds-plus-random name. It keeps the name in fileImageName and the path in
        // mTakePhotoPath, then asks the camera to write there; the result comes back as request 4.
        try {
            final File mCurrentPhotoFile;
            final File f = new File(AppConstants.PHOTO_DIR);
            if (!f.exists()) {
                Boolean mBoolean = f.mkdirs();
                Log.e("Schedule", mBoolean + "");
            }
            fileImageName = System.currentTimeMillis() + String.valueOf((int) ((Math.random() * 9 + 1) * 1000)) + ".jpg";
            mCurrentPhotoFile = new File(f, fileImageName);
            mTakePhotoPath = mCurrentPhotoFile.getPath();
            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, 4);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 用于拍照
     */
    public static Intent getTakePickIntent(final File f) {
        // EXTRA_OUTPUT makes the camera save the full image to the given file, which is why the
        // request-4 branch reads that file instead of the returned intent.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * 将图片压缩至不大于350K，并输出ByteArrayInputStream
     */
    private ByteArrayInputStream compressImage(Bitmap image) {
        // The first pass is at quality 100. While the output exceeds 350 KB by integer division,
        // quality goes to 80, then 70 and so on down to 10, stopping when the next step would
        // reach 0. Since 359,423 / 1024 = 350, anything under 351 × 1024 bytes passes. The last
        // pass is returned even if still over.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 350) {
            options -= 10;
            if (options <= 0)
                break;
            baos.reset();
            image.compress(CompressFormat.JPEG, options, baos);
        }
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Fits the image into 1280 × 752 keeping its shape: each side over its limit yields a ratio,
     * and the smaller ratio wins. For 2560 × 1440 the ratios are 0.5 and about 0.522, so s is 0.5
     * and the result is 1280 × 720. An image within both limits is still redrawn at s = 0.999999.
     */
    public static Bitmap creatBitmap(Bitmap bitmapImage) {
        double s = 0.999999;
        int w = bitmapImage.getWidth();
        int h = bitmapImage.getHeight();
        double widthRatio = 0;
        double heightRatio = 0;
        if (w > 1280) {
            widthRatio = (double) 1280 / w;
        }
        if (h > 752) {
            heightRatio = (double) 752 / h;
        }
        if (widthRatio > 0 && heightRatio > 0) {
            if (widthRatio > heightRatio) {
                s = heightRatio;
            } else {
                s = widthRatio;
            }
        } else if (widthRatio > 0 && heightRatio == 0) {
            s = widthRatio;
        } else if (heightRatio > 0 && widthRatio == 0) {
            s = heightRatio;
        }

        Log.v("ViewImage", "---------------->>>s = " + s);
        float sw = 1;
        float sh = 1;

        sw = (float) (sw * s);
        sh = (float) (sh * s);
        Matrix mx = new Matrix();
        mx.postScale(sw, sh);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx, true);
        return resizeBmp;
    }

    // 开始录音
    private void startRecordAudio(File audioFile) {
        // Uses the platform default source, format and encoder and writes to the given file. Any
        // failure during setup or start releases and nulls the recorder, which ACTION_UP then
        // reads as "never started"; updateMicStatus begins the level loop.
        try {
            mMediaRecord = new MediaRecorder();
            
            mMediaRecord.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecord.setOutputFile(audioFile.getAbsolutePath());
            mMediaRecord.prepare();
            mMediaRecord.start();
            updateMicStatus();// 更新录音时的ui图片
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaRecord != null) {
                mMediaRecord.release();
                mMediaRecord = null;
            }
        }

    }

    // 停止录音
    public void stopRecordAudio() {
        // Does nothing when no recorder is active; afterwards mMediaRecord is null, which ends the
        // updateMicStatus loop.
        if (mMediaRecord != null) {

            // stop() throws when nothing was recorded (a quick tap); the recorder is released all
            // the same.
            try {
                mMediaRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecord.release();
            mMediaRecord = null;
        }

    }

    // 更新录音时的ui图片
    private void updateMicStatus() {
        // Turns the peak amplitude since the last call into a level: ratio = amplitude / 600,
        // decibels = 20·log10(ratio) when ratio exceeds 1, level = decibels / 7. For 32767 the
        // ratio is 54, giving about 34.6, truncated to 34 dB, and level 4; anything below 1800
        // gives level 0. Message 4 repeats the call 300 ms later while recording.
        if (mMediaRecord != null) {

            int ratio = mMediaRecord.getMaxAmplitude() / BASE;
            int db = 0;// 分贝
            if (ratio > 1)
                db = (int) (20 * Math.log10(ratio));
            int volume = db / 7;
            LevelListDrawable levelDrawable = (LevelListDrawable) ivRecord.getDrawable();
            levelDrawable.setLevel(volume);
            Message message = new Message();
            message.what = 4;
            mHandler.sendMessageDelayed(message, SPACE);
        }

    }

    // 点击说话按钮
    private final class MyRecordTouchListener implements View.OnTouchListener {
        /**
         * startTime is set on each press; ifexit remembers whether storage was mounted at
         * ACTION_DOWN so ACTION_UP does nothing when no recording could begin.
         */
        private long startTime;
        private boolean ifexit = true;// 是否存在sd卡标志
        private File mRecordFile = null;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    // On press, with mounted external storage, it creates RECORD_DIR and an empty
                    // .amr file named by the time and waits 500 ms. Then it shows the level dialog
                    // and starts recording; startTime is taken after recording starts, so the wait
                    // does not count towards the one-second minimum.
                    case MotionEvent.ACTION_DOWN: {
                        String status = Environment.getExternalStorageState();
                        if (status.equals(Environment.MEDIA_MOUNTED)) {
                            ifexit = true;
                            mRecordFile = new File(AppConstants.RECORD_DIR + "/" + System.currentTimeMillis() + ".amr");
                            try {
                                File file = new File(AppConstants.RECORD_DIR);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                mRecordFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            recordDialog.show();
                            startRecordAudio(mRecordFile);
                            startTime = System.currentTimeMillis();
                        } else {
                            Toast.makeText(IBUScheduleActivity.this, R.string.sd_noexit, Toast.LENGTH_SHORT).show();
                            ifexit = false;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        recordDialog.dismiss();
                        if (ifexit) {
                            // Must be read before stopRecordAudio, which sets mMediaRecord to
                            // null.
                            boolean started = mMediaRecord != null;
                            stopRecordAudio();
                            long endTime = System.currentTimeMillis();
                            if (!started) {
                                mRecordFile.delete();
                                break;
                            }

                            // For example, a 700 ms hold sends message 3 for the toast and deletes
                            // the file, while a 1,200 ms hold goes on to be saved.
                            if (endTime - startTime < 1000) {
                                // 录音时间不足1秒，丢弃
                                mHandler.sendEmptyMessage(3);
                                mRecordFile.delete();
                                break;
                            }

                            // Saving runs on a new thread. It reads the file size, the creation
                            // time and the duration in whole seconds from mMediaPlayer, so 2,750
                            // ms gives "2", then posts the entity to mHandler so the list changes
                            // on the UI thread. On any exception the file is deleted.
                            new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            String path = mRecordFile.getAbsolutePath();
                                            String name = mRecordFile.getName();
                                            long recordLength = mRecordFile.length();
                                            long creatTime = System.currentTimeMillis();
                                            initMediaPlayer(mRecordFile.getPath());
                                            String timeLength = mMediaPlayer.getDuration() / 1000 + "";
                                            RecordEntity recordEntity = new RecordEntity();
                                            recordEntity.recordPath = path;
                                            recordEntity.medianame = name;
                                            recordEntity.size = (int) recordLength;
                                            recordEntity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", creatTime).toString();
                                            recordEntity.keeptime = timeLength;
                                            recordEntity.isdelete = 0;
                                            final RecordEntity addEntity = recordEntity;
                                            Handler handler = mHandler;
                                            if (handler != null) {
                                                handler.post(new Runnable() {
                                                    public void run() {
                                                        if (voiceEntities != null) {
                                                            voiceEntities.add(addEntity);
                                                            refreshVoice();
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (recordSendDialog.isShowing())
                                                recordSendDialog.dismiss();
                                            if (mRecordFile != null)
                                                mRecordFile.delete();
                                        }
                                    }
                                }).start();
                        }
                    }
                    break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Consuming every event makes this listener receive the ACTION_UP of the same press.
            return true;
        }
    }

    /**
     * reset lets the one player be reused for each new clip; setup errors are only printed.
     */
    public void initMediaPlayer(String path) {
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view needs the activity lifecycle forwarded; the null test covers a map already
        // released.
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // The scroll to the bottom is posted, so it runs after onResume returns.
        mHandler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
    }

    /**
     * Shuts down the map and geocoder, then releaseObjects nulls the handler, lists and views so
     * late callbacks from worker threads find nothing to update. The location listener is
     * unregistered and the client stopped last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        releaseObjects();

        locClient.unRegisterLocationListener(myListener);
        locClient.stop();

        ExitApplication.getInstance().removeActivity(this);
    }

    /**
     * The media player is released before its field is cleared.
     */
    private void releaseObjects() {
        mMapView = null;
        mPopView = null;
        recordSendDialog = null;
        record_send_view = null;
        record_view = null;
        ivRecord = null;
        recordDialog = null;
        imageEntities = null;
        imgAdapter = null;
        voiceEntities = null;
        articalEntities = null;
        vocAdapter = null;
        artAdapter = null;
        mGridViewImage = null;
        mListViewVoice = null;
        mListViewArtical = null;
        mHandler = null;
        mMembers = null;
        mGroups = null;
        mImageButtonBack = null;
        mImageButtonPic = null;
        mImageButtonVoice = null;
        mImageButtonMaps = null;
        mImageButtonArtical = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        mMediaRecord = null;
        pbDialog = null;
        mImageButtonSend = null;
        myFriendUntil = null;
    }

    /**
     * AppData.foregroundFlag counts this app's started screens; at 0 or less nothing of the app
     * was visible, so the friend and workmate download broadcasts are sent. For example, screen A
     * starts (0 to 1, broadcasts), B starts over it (1 to 2, none), and A stops (back to 1).
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AppData.foregroundFlag <= 0) {
            Intent my_firends = new Intent("DownLoadsMyFriends");
            sendBroadcast(my_firends);

            Intent my_workmates = new Intent("DownLoadWorkmates");
            sendBroadcast(my_workmates);
        }
        AppData.foregroundFlag++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop disconnects XMPP, and onRestart logs in again; a finishing screen hands the
        // shared connection back to the screen below it.
        if (!isFinishing()) {
            XMPPService.getInstance(this).disconnect();
        }
        // The counter is never decremented below 0.
        if (AppData.foregroundFlag > 0) {
            AppData.foregroundFlag--;
        }
    }

    public String getAdress() {
        return null;
    }

    /**
     * Multiplies by the display density and rounds half up: 45 at density 1.5 gives (int)(67.5 +
     * 0.5) = 68.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

    protected void showProgressDialog(String title, String message) {
    }

    protected void closeProgressDialog() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        XMPPService.getInstance(this).Login();
    }

    // 设置开始和结束时间
    public void DateTimePicker(final TextView tv, final int type) {
        // Seeds a date and time dialog from tv's text, or from now when empty, passed through df
        // so fixed offsets hold: year 0–4, month 5–7, day 8–10, hour 11–13, minute 14–16 and
        // second 17–19. If df cannot parse the text, the raw text is used and must still be at
        // least 19 characters in that layout. On OK, type 1 also sets reportStartDate and type 2
        // sets reportEndDate.
        String datestr = tv.getText().toString().trim();
        formateStr = datestr;

        try {
            datestr = df.format(datestr.length() == 0 ? new Date() : df.parse(datestr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.datatiem_dialog, null);
        DatePicker datePicker = (DatePicker) textEntryView.findViewById(R.id.adddaysheet_datapick);
        TimePicker timePicker = (TimePicker) textEntryView.findViewById(R.id.adddaysheet_timepick);

        int y = Integer.parseInt(datestr.substring(0, 4));
        int m = Integer.parseInt(datestr.substring(5, 7));
        int d = Integer.parseInt(datestr.substring(8, 10));

        int hour = Integer.parseInt(datestr.substring(11, 13));
        int minute = Integer.parseInt(datestr.substring(14, 16));
        final int second = Integer.parseInt(datestr.substring(17, 19));
        // For "yyyy-MM-dd 09:15:00" timeStr is " 09:15:00" with its leading space and formateStr
        // is "yyyy-MM-dd".
        timeStr = datestr.substring(10);
        formateStr = datestr.substring(0, 10);

        // DatePicker months start at 0: stored month 3 is passed as 2, and the listener adds 1
        // back and pads month and day to two digits.
        datePicker.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    int month = monthOfYear + 1;
                    formateStr = new StringBuilder().append(year).append("-").append((month >= 10) ? month : ("0" + month)).append("-").append((dayOfMonth >= 10) ? dayOfMonth : ("0" + dayOfMonth)).toString();
                }
            });

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // The time is rebuilt without padding and keeps the original second: 9:05 with
                    // second 0 gives " 9:5:0".
                    timeStr = " " + String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":" + String.valueOf(second);
                }
            });

        builder.setTitle("请选择日程日期");
        builder.setView(textEntryView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Only OK writes the row and the report date; cancelling leaves both as they
                    // were.
                    tv.setText(formateStr + timeStr);
                    if (type == 1) {
                        reportStartDate = formateStr + timeStr;
                    } else if (type == 2) {
                        reportEndDate = formateStr + timeStr;
                    }
                }
            });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        builder.create().show();
    }

    /**
     * Builds the JSON body by string concatenation. The work-type label becomes "1", "2" or "3";
     * "id" is added only in edit mode and "projectId" only for type "1" with a project chosen.
     * Title and content pass through MyTools.stringtoJson, other values are inserted as they are,
     * and the share entries' department fields are empty strings.
     */
    private String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        // The dates sent are whatever the time rows show now.
        reportStartDate = tvStartTime.getText().toString().trim();
        reportEndDate = tvEndTime.getText().toString().trim();

        String PDescription = mEditTextContent.getText().toString();
        String TReportTitle = mEditTextTitle.getText().toString();
        reportDailyCtype = tvPro.getText().toString().trim();
        if (reportDailyCtype.equals("客户维护")) {
            reportDailyCtype = "1";
        } else if (reportDailyCtype.equals("新客拜访")) {
            reportDailyCtype = "2";
        } else if (reportDailyCtype.equals("其他")) {
            reportDailyCtype = "3";
        }
        if (idString != null && idString.trim().length() > 0) {
            sb.append("\"id\":\"" + dayReportId + "\",");
        }

        sb.append("\"customerId\":\"" + customerId + "\",");
        sb.append("\"reportDailyCtype\":\"" + reportDailyCtype + "\",");
        if (reportDailyCtype.equals("1")) {
            if (!projectId.equals("")) {
                sb.append("\"projectId\":\"" + projectId + "\",");
            }
        }
        sb.append("\"reportTitle\":\"" + MyTools.stringtoJson(TReportTitle) + "\",");
        sb.append("\"strStartDate\":\"" + reportStartDate + "\",");
        sb.append("\"strEndDate\":\"" + reportEndDate + "\",");
        sb.append("\"openflag\":\"" + openflag + "\",");
        sb.append("\"level\":\"" + level + "\",");
        sb.append("\"reportContent\":\"" + MyTools.stringtoJson(PDescription) + "\",");
        sb.append("\"shareList\":[");

        if (sharedId != null) {
            for (int i = 0; i < sharedId.size(); i++) {
                String id = sharedId.get(i);

                // Blank ids are skipped, and a comma follows each entry except the one at the last
                // index. ["a", "", "b"] yields {a},{b}, while ["a", ""] yields {a}, with a
                // trailing comma removed below.
                if (id != null && id.trim().length() > 0) {

                    sb.append("{");
                    sb.append("\"employeeid\":\"" + id + "\",");
                    sb.append("\"employeename\":\"" + sharedName.get(i) + "\",");
                    sb.append("\"departmentid\":\"" + "" + "\",");
                    sb.append("\"departmentcode\":\"" + "" + "\",");
                    sb.append("\"departmentname\":\"" + "" + "\"");
                    sb.append("}");
                    if (i != sharedId.size() - 1) {
                        sb.append(",");
                    }
                }
            }
        }
        // Drops a comma left when the last id was blank; with no entries the last character is "["
        // and nothing changes.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();

    }

    /**
     * Posts the user name and the getData JSON passed through NetUtil.encode on a new thread, and
     * turns the outcome into one handler message. Server code 100 maps to success, 101 to -3, 106
     * to -2, 202 to -1, 505 to 505, 707 to OTHER_ERROE and any other to ADD_DAYREPORT_FAILED. An
     * empty reply or an unexpected exception gives DAY_ADD_DAYREPORT_FAILED.
     */
    public void adddayWorkReport() {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&data=" + NetUtil.encode(getData());
        Log.e("test", "========map=======" + map);

        new Thread(new Runnable() {
                @Override
                public void run() {

                    String tempStr = "";
                    String code = "";
                    Message message = new Message();

                    try {
                        tempStr = NetUtil.HttpPost(Config.GET_ADD_DAYREPORT_URL, map, ADD_DAYREPORT_LIST);
                        if (!"".equals(tempStr)) {
                            try {
                                // Keys are read in this order, so a missing later key keeps the
                                // earlier values: a reply with code "100" but no "behFlowId" still
                                // counts as success, and behFlowId keeps its previous value.
                                JSONObject jo = JsonUtils.getObject(tempStr);
                                code = jo.getString("code");
                                tips = jo.getString("tip");
                                behFlowId = jo.getString("behFlowId");
                                dayReportId = jo.getString("reportId");
                                idString = jo.getString("reportId");
                            } catch (JSONException e) {
                                System.out.println("" + e.getMessage());
                            }

                            if ("100".equals(code)) { // add dayworkreport成功
                                message.what = ADD_DAYREPORT_SUCCESS;
                            } else if ("101".equals(code)) {// 参数异常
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
                        } else {
                            message.what = DAY_ADD_DAYREPORT_FAILED;
                        }
                    } catch (SocketTimeoutException e) {
                        System.out.println("" + e.getMessage());
                        message.what = HTTP_TIMEOUT;
                    } catch (ConnectException e) {
                        message.what = NETWORK_CONNECTION_FAILS;
                    } catch (Exception e) {
                        System.out.println("" + e.getMessage());
                        message.what = DAY_ADD_DAYREPORT_FAILED;
                    }
                    // tips, behFlowId, dayReportId and idString are written on this thread and
                    // read on the UI thread once the message arrives; the message is dropped if
                    // releaseObjects has already run.
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }

            }).start();

    }

    // 获取日程详情
    public void getThemeDetail() {
        // Requests the attachments for behFlowId. On code 100 the location, image and voice items
        // join the lists and are marked as synced, so a later successful send does not store them
        // locally again. Message 200 follows whatever the code, as long as a response arrived and
        // the handler still exists.
        ThemeRequesEntity t = new ThemeRequesEntity();
        t.behid = behFlowId;
        biz.getDetailTheme(AppConstants.THEMELIST2, t, new UICallBack() {

                @Override
                public void callInMain(String resp) {
                    if (resp != null && mHandler != null) {
                        Type type = new TypeToken<ThemeDetailEntity>() {}.getType();
                        ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
                        closeProgressDialog();
                        if (responseEntity.code == 100) {
                            locationEntities.addAll(responseEntity.locationitems);
                            imageEntities.addAll(responseEntity.imgitems);
                            voiceEntities.addAll(responseEntity.mediaitems);
                            
                            for(RecordEntity v:voiceEntities){
                                v.Mediasynflag="1";
                            }
                            for(ImageEntity i:imageEntities){
                                i.imgsynflag="1";
                            }
                            for(LocationEntity i:locationEntities){
                                i.state="1";
                            }
                        }
                        Message message = mHandler.obtainMessage(200);
                        message.sendToTarget();
                    }
                }
            });
    }

    // 获取dayWorkReport的详情
    public void getDayWorkReportDeatil() {
        // Posts the user name and idString on a new thread and parses the reply into the report
        // fields and the six share lists; level and openflag read an empty string as 0. Codes map
        // as in adddayWorkReport, except that success is GET_DAYREPORT_SUCCESS and other failures
        // are GET_DAYREPORT_FAILED.
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
        map = "";
        map = "username=" + Config.USERNAME;
        map += "&id=" + idString;

        new Thread(new Runnable() {
                @Override
                public void run() {

                    String tempStr = "";
                    String code = "";
                    Message message = new Message();

                    try {
                        tempStr = NetUtil.HttpPost(Config.GET_DAYREPORT_INFO_URL, map, ADD_DAYREPORT_LIST);
                        if (!"".equals(tempStr)) {
                            try {
                                JSONObject jo = JsonUtils.getObject(tempStr);
                                code = jo.getString("code");
                                tips = jo.getString("tip");

                                behFlowId = jo.getString("behFlowId");
                                dayReportId = jo.getString("reportId");
                                reportTitle = jo.getString("reportTitle");
                                reportContent = jo.getString("reportContent");
                                toshare = jo.getString("toshare");

                                String lev = jo.getString("level");
                                level = Integer.parseInt(lev.length() == 0 ? "0" : lev);

                                String oFlag = jo.getString("openflag");
                                openflag = Integer.parseInt(oFlag.length() == 0 ? "0" : oFlag);

                                reportStartDate = jo.getString("reportStartDate");
                                reportEndDate = jo.getString("reportEndDate");
                                isedit = jo.getString("isedit");

                                projectId = jo.getString("projectId");
                                customerId = jo.getString("customerId");
                                projectName = jo.getString("projectName");
                                reportDailyCtype = jo.getString("reportDailyCtype");
                                customerName = jo.getString("customerName");

                                JSONArray ja = jo.getJSONArray("shareList");
                                // Each share entry adds one element to each of the six lists,
                                // which initData created empty, keeping them index-aligned.
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject joo = (JSONObject) ja.get(i);
                                    sharedId.add(joo.getString("employeeid"));
                                    sharedName.add(joo.getString("employeename"));
                                    sharedPhone.add(joo.getString("phone"));
                                    sharedDeptId.add(joo.getString("departmentid"));
                                    sharedDeptCode.add(joo.getString("departmentcode"));
                                    sharedDeptName.add(joo.getString("departmentname"));
                                }
                            } catch (JSONException e) {
                                System.out.println("" + e.getMessage());
                            }

                            if ("100".equals(code)) { // 获取成功

                                message.what = GET_DAYREPORT_SUCCESS;
                            } else if ("101".equals(code)) {// 参数异常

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

                                message.what = GET_DAYREPORT_FAILED;

                            }

                        } else {

                            message.what = GET_DAYREPORT_FAILED;
                        }
                    } catch (SocketTimeoutException e) {
                        System.out.println("" + e.getMessage());

                        message.what = HTTP_TIMEOUT;
                    } catch (ConnectException e) {

                        message.what = NETWORK_CONNECTION_FAILS;
                    } catch (Exception e) {
                        System.out.println("" + e.getMessage());

                        message.what = GET_DAYREPORT_FAILED;
                    }
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }

            }).start();

    }

    /**
     * 将位图按JPEG原质量压缩，并输出ByteArrayInputStream
     */
    private ByteArrayInputStream compressImage1(Bitmap image) {
        // A single pass at quality 100 with no size limit, used for camera photos after the
        // timestamp is drawn.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(CompressFormat.JPEG, 100, baos);

        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * 给位图添加日期
     */
    private Bitmap addTimestampToBitmap(Bitmap src) {
        // Rotates the photo by −90 degrees into a new bitmap, so width and height swap and a 1280
        // × 720 input becomes 720 × 1280. It then writes the current time as red outlined text at
        // (12 dp, 38 dp) with a 28 dp text size.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mstrTitle = df.format(c.getTime());
        Matrix matrix = new Matrix();
        matrix.setRotate(-90);
        Bitmap bp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        Canvas cv = new Canvas(bp);
        cv.drawBitmap(bp, matrix, null);
        Paint p = new Paint();
        p.setColor(0xFFFF0000);
        p.setTextSize(CommonUtils.dip2px(this, 28));
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setDither(true);
        cv.drawText(mstrTitle, CommonUtils.dip2px(this, 12), CommonUtils.dip2px(this, 38), p);

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return bp;
    }

    /**
     * The message box cannot be dismissed by back or an outside touch; its confirm button only
     * closes it.
     */
    private void showTips(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content).setCancelable(false)
            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {

                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * UserUtil keeps a first-use flag. The first time, a notice about location use appears and the
     * flag is cleared as soon as it is shown, so dismissing it without confirming still counts as
     * seen. location() runs on confirm, or at once on later calls.
     */
    private void showIsFirstDialog() {
        boolean isFirst = UserUtil.getIsFirstSchdule(this);
        if (isFirst && !isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("我不忧要使用您的手机位置信息，但不会记录您的运动轨迹和泄漏您的隐私");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    location();
                }
            });
            builder.show();
            UserUtil.setIsIsFirstSchdule(this, false);
        } else {
            location();
        }
    }

    /**
     * Toggles the location attachment: with the panel shown it hides it and clears
     * locationEntities, so no location is stored; otherwise showDeatailMaps shows the panel once a
     * fix exists.
     */
    private void location() {
        if (idString != null || (idString != null && idString.trim().length() == 0)) {
            // 位置
            if (mRelativeLayoutMaps.getVisibility() == View.VISIBLE) {
                mRelativeLayoutMaps.setVisibility(View.GONE);
                locationEntities.clear();
            } else {
                showDeatailMaps();
            }

        }
    }

    private void showBackTips() {
        new GoBackDialog(IBUScheduleActivity.this, this).showDialog();
    }

    /**
     * Created in iniMaps and destroyed in onDestroy.
     */
    private GeoCoder mSearch = null;
    /**
     * Only the first fix seeds longitude and dimensions, recentres the map and starts the reverse
     * lookup; later fixes only move the position marker.
     */
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * 定位SDK监听函数
     */
    private class TaskLocationListenner implements BDLocationListener {
        /**
         * Ignores fixes once the map has been released; every other fix updates the position
         * marker with its accuracy radius and coordinates.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();

            baiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                longitude = location.getLongitude();
                dimensions = location.getLatitude();
                isFirstLoc = false;
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
                baiduMap.animateMapStatus(u);
                // The answer arrives in the listener set in iniMaps, which updates the address row
                // through message 601.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
            }
        }

    }

    /**
     * Row positions follow initTableView's order. 1 opens the contact chooser only while openflag
     * is 1, passing the last selection; 2 and 3 open the picker for the start or end time. 4 shows
     * the work-type popup along with relativeLayout, 5 picks a customer, and 6 picks a project
     * once a customer is chosen. Choices return as requests 200, 106 and 107.
     */
    private class UITableViewClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            switch (index) {
                case 1:
                    if (openflag == 1) {
                        Intent intent = new Intent();
                        intent.setClass(IBUScheduleActivity.this, IBUSelectContactNewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 11);

                        bundle.putStringArrayList("members", mMembers);
                        bundle.putStringArrayList("groups", mGroups);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 200);
                    }
                    break;

                case 2:
                    DateTimePicker(tvStartTime,1);
                    break;
                case 3:
                    DateTimePicker(tvEndTime,2);
                    break;
                case 4:
                    relativeLayout.setVisibility(View.VISIBLE);
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case 5:
                    Intent itemIntent = new Intent();
                    itemIntent.setClass(IBUScheduleActivity.this, IBUClienteleChooseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "dayreport");
                    itemIntent.putExtras(bundle);
                    startActivityForResult(itemIntent, 106);
                    break;

                case 6:
                    if (customerId == null || customerId.equals("")) {
                        Toast.makeText(IBUScheduleActivity.this, "请先选择客户名称", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent3 = new Intent();
                        intent3.setClass(IBUScheduleActivity.this, ProjectChooseActivity.class);
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("customerId", customerId);
                        bundle3.putString("flag", "AddWorkReport");
                        intent3.putExtras(bundle3);
                        startActivityForResult(intent3, 107);
                    }
                    break;
            }
        }
    }
}
