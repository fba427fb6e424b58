/*
 * Runs the home screen shown after login. It fills a header with the user's profile, a gallery of
 * eight feature tiles, and an expandable list whose groups hold report days, pending item counts
 * and chat-room meetings. Work threads fetch the preview list, partner pages and meetings, then
 * post results to myHandler, so list, meetlist and the header views change on the main thread.
 * menuMap, loaded from stored menu JSON, decides which count items may be opened. onCreate does
 * nothing unless Config.USERNAME is set, and it stores the activity in BaseApplication so the
 * public refresh methods can be reached from there.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.MainAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ChatRoomUtil;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.model.PreviewVo;
import com.garratia.ibu.model.SmallMeeting;
import com.garratia.ibu.notification.NotificationExtend;
import com.garratia.ibu.service.MainService;
import com.garratia.ibu.view.CountTipView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends BaseActivity {

    /**
     * Request code passed to NetUtil.HttpPost by downLoadPartners. The codes below it are
     * message.what values that method sends to myHandler; getPreviewList uses its own literal
     * codes in the 1001xx range instead.
     */
    public static final int GET_SHORTMESSAGE_LIST = 21001;
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 2100101;// 获取短信列表成功
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 2100102;// 获取短信列表失败
    public static final int NETWORK_CONNECTION_FAILS = 2100103;//网络连接失败
    public static final int HTTP_TIMEOUT = 2100104;//连接超时
    public static final int ADD_SMALLMEETING_SUCCESS = 2100105;
    public static final int ADD_SMALLMEETING_FAILED = 2100106;
    public static final int GET_EMPLOYEENAME_SUCCESS = 2100107;

    private ExpandableListView expandableListView;
    private MainAdapter mainAdapter;
    /**
     * Groups of the expandable list, in the order report days, counts, meetings. onChildClick
     * casts children by group index, so this order must hold. Changes to it are made on the main
     * thread, and the same instance is given to MainAdapter, which is refreshed after each change.
     */
    private List<List<Object>> list = new ArrayList<List<Object>>();
    /**
     * Menu names found in the stored menu, each mapped to true. A name that is absent means no
     * access when the child click handler checks the myapply and myapproval strings.
     */
    private HashMap<String,Boolean> menuMap = new HashMap<String, Boolean>();

    private ImageButton homeBtn1;
    private ImageButton homeBtn2;
    private ImageView imghead;

    private ImageButton personInfoBtn,systemSetBtn;

    private MainService mainService = null;
    private Intent intent = null;
    int count = 0;
    /**
     * Meeting group. It is cleared and refilled rather than replaced, because this same object is
     * added to list as a group, and a new object would leave list showing the old one.
     */
    private List<Object> meetlist = new ArrayList<Object>();//微会议集合
    /**
     * Preview request body, rebuilt on each getPreviewList call and read by its work thread.
     */
    private String map;

    private TextView usernameview;
    private TextView deptnameview;
    private TextView signnameview;
    /**
     * The profile fields below are written by the preview thread and read by myHandler on the main
     * thread after message 100101.
     */
    private String employeeName;
    private String signature;//签名
    private String imagehead;
    private String deptName;
    private String sex;

    private BaseAdapter maingalleryAdapter = null;
    /**
     * Tile drawables. Their positions match the cases of the gallery item click handler, from 0 to
     * 7, so reordering one means reordering the other.
     */
    private int[] galleryItems = { R.drawable.gongzuotai,R.drawable.xiaoshoujihui,R.drawable.xiaoshoushuju,R.drawable.weihuiyi, R.drawable.shangpinxinxi,  R.drawable.xiaoshoushenpi,R.drawable.xiangmubeian,  R.drawable.xiangmuhezhun};

    /**
     * Partner request body, rebuilt by downLoadPartners before its thread starts.
     */
    private String req = "";
    /**
     * totalpage and currentpage are overwritten from each successful partner response and drive
     * the paging step in myHandler.
     */
    int totalpage = 1;
    int currentpage = 1;
    private Gallery maingallery;

    /**
     * Created at the end of initData. notification() needs it set before it is called.
     */
    public NotificationExtend notificationExtend;

    private final ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();
    /**
     * Set to true when a meeting reload has been applied on the main thread. newMessageRefresh
     * only starts a new reload while it is true, then clears it, so unknown rooms trigger at most
     * one pending reload.
     */
    private boolean isOK = false;

    public CountTipView countTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no user name the whole setup is skipped: no layout, no XMPP login, no receiver.
        // mainService then stays null, which onResume checks for.
        if(Config.USERNAME!=null){
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.new_main);

            initView();
            initData();

            // 启动xmpp连接
            XMPPService xmppservice = XMPPService.getInstance(this);
            // The XMPP singleton is configured with server, port, a user@domain name and the
            // password. All of these must be set before Login is called.
            xmppservice.setXMPPServer(Config.OPENFIRE_SERVER);
            xmppservice.setXMPPPort(Config.OPENFIRE_PORT);
            xmppservice.setUsername(Config.USERNAME + "@" + Config.OPENFIRE_DOAMIN);
            xmppservice.setPassword(Config.PASSWORD);
            // For this one fixed user name the login call is skipped, so no meetings are loaded
            // through setXmppServerLogin.
            if(!Config.USERNAME.equals("18888888888")) {
                xmppservice.Login();
            }

            //公用变量
            BaseApplication.getInstance().newMainActivity = this;

            //注册网络监听器
            registerReceiver(mConnectivityReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onResume() {

        // Refreshes the preview list every time the activity returns. On first start this runs in
        // addition to the call in initData. mainService is null when onCreate had no user name.
        if (mainService != null) {
            getPreviewList(true);
            mainService.getApprovalCount();
        }

        super.onResume();
    }

    /**
     * Looks up every view that initData uses, so it must run first.
     */
    private void initView(){
        expandableListView = (ExpandableListView) findViewById(R.id.expand_listView);
        maingallery = (Gallery) findViewById(R.id.maingallery);

        usernameview = (TextView) findViewById(R.id.username);
        deptnameview= (TextView) findViewById(R.id.deptname);
        signnameview= (TextView) findViewById(R.id.signname);

        personInfoBtn = (ImageButton) findViewById(R.id.personInfo);
        systemSetBtn = (ImageButton) findViewById(R.id.systemset);
        homeBtn1 = (ImageButton) findViewById(R.id.home_bottom1);
        homeBtn2 = (ImageButton) findViewById(R.id.home_bottom2);
        imghead=(ImageView)findViewById(R.id.imagehead);

    }

    private void initData(){
        // Shows the cached head icon from the download folder, named after the user, or the
        // contact drawable when none can be read.
        Bitmap bmpTemp = FileUtil.getIconBitmapFormSDCard(this, Config.HEAD_ICON_DOWNLOADPATH, Config.USERNAME + ".jpg", R.drawable.contact);
        imghead.setImageBitmap(bmpTemp);;

        // Created here, once the user name is known. onResume and the failure cases in myHandler
        // call into it.
        mainService = new MainService(this);
        mainService.downLoadIcon();

        personInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMainActivity.this,PersonInfoActivity.class);
                startActivity(intent);
            }
        });

        systemSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(NewMainActivity.this,SystemSettingActivity.class);
                startActivity(intent);
                // The home screen finishes after opening system settings, so this instance is gone
                // when that screen closes.
                finish();
            }
        });

        homeBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(NewMainActivity.this, R.string.business_alliance, Toast.LENGTH_SHORT).show();
            }
        });

        homeBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(NewMainActivity.this, R.string.business_navigation, Toast.LENGTH_SHORT).show();
            }
        });

        // Shifts the gallery left by half the screen width plus a fixed dp offset. For example, a
        // width of 480 px at density 1.5 gives 82 dp = 123 px, so the margin is -(240 + 123) =
        // -363. Widths of 600 and 720 use 103 dp, while 768 and any other width use 105 dp. The dp
        // value is truncated to int.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i("test", "dm的宽度============="+dm.widthPixels);
        ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)maingallery.getLayoutParams();
        if(dm.widthPixels==480){
            mlp.setMargins(-(dm.widthPixels/2+(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, dm))
                    , mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        }else if(dm.widthPixels==600){
            mlp.setMargins(-(dm.widthPixels/2+(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103, dm))
                    , mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        }else if(dm.widthPixels==720){
            mlp.setMargins(-(dm.widthPixels/2+(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103, dm))
                    , mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        }else if(dm.widthPixels==768){
            mlp.setMargins(-(dm.widthPixels/2+(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, dm))
                    , mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        }else{
            mlp.setMargins(-(dm.widthPixels/2+(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, dm))
                    , mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        }

        // The adapter gets the screen width in pixels and sizes each tile to a quarter of it.
        maingalleryAdapter = new com.garratia.ibu.activity.NewMainActivity.MaingalleryAdapter(this,dm.widthPixels);
        maingallery.setAdapter(maingalleryAdapter);

        // Each position opens one feature screen, in the galleryItems order. A position outside 0
        // to 7 does nothing.
        maingallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                switch (position) {
                    case 0:
                        intent = new Intent(NewMainActivity.this,MyWorkbench.class);
                        startActivity(intent);
                        break;

                    case 1:
                        intent = new Intent(NewMainActivity.this,SaleChanceMainActivity.class);
                        startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(NewMainActivity.this,SaleDataActivity.class);
                        startActivity(intent);
                        break;

                    case 3:
                        intent = new Intent(NewMainActivity.this,SmallMeetingListActivity.class);
                        startActivity(intent);
                        break;

                    case 4:
                        intent = new Intent(NewMainActivity.this,GoodsListActivity.class);
                        startActivity(intent);
                        break;

                    case 5:
                        intent=new Intent(NewMainActivity.this,SalesApprovalActivity.class);
                        startActivity(intent);
                        break;

                    case 6:
                        intent = new Intent(NewMainActivity.this,ProjectRecordMainActivity.class);
                        startActivity(intent);
                        break;

                    case 7:
                        intent = new Intent(NewMainActivity.this,ProjectCheckListActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        //初始化导航
        getMenu();

        //获取预览列表
        getPreviewList(true);
        mainAdapter = new MainAdapter(NewMainActivity.this, list);
        expandableListView.setAdapter(mainAdapter);
        expandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.expandablelistviewselector));
        // Lets child views inside the list take focus before the list itself.
        expandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);

        // Returning false keeps the default expand and collapse behavior for a group tap.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        // The group index picks the child type: 0 is a Day, 1 is a PreviewVo, 2 is a SmallMeeting.
        // Every path returns false.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Bundle bundle = new Bundle();
                Object obj = mainAdapter.getChild(groupPosition, childPosition);
                // The chosen Day is stored in BaseApplication and its id and end date are passed
                // to the report screen, with tabcurrent set to 1.
                if(groupPosition == 0){
                    Day day = (Day) obj;
                    BaseApplication.getInstance().setmDayContents(day);
                    Intent intent = new Intent(NewMainActivity.this,AddWorkReportActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("tabcurrent", 1);
                    bundle.putString("id", day.getId());
                    bundle.putString("reportenddate",day.getReportenddate());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }else if(groupPosition == 1){
                    Intent intent = null;
                    PreviewVo previewVo = (PreviewVo) obj;
                    String resultType = previewVo.getType();
                    // Types 1, 2, 3 and 7 need the myapply menu and open request lists. Types 4,
                    // 5, 6 and 8 need myapproval and open ApprovalListActivity with ident cost,
                    // policy, projectchange or continue. Any other type does nothing.
                    if(resultType.equals("1")){
                        // menuMap.get returns null for a missing name, and unboxing null would
                        // throw a NullPointerException. The null check therefore has to come
                        // first.
                        if(menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap.get(getResources().getString(R.string.myapply))){
                            intent = new Intent(NewMainActivity.this,CostRequestListActivity.class);
                            startActivity(intent);

                        }else
                            Toast.makeText(NewMainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }else if(resultType.equals("2")){
                        if(menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap.get(getResources().getString(R.string.myapply))){
                            intent = new Intent(NewMainActivity.this,PolicyRequestListActivity.class);
                            startActivity(intent);

                        }else
                            Toast.makeText(NewMainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }else if(resultType.equals("3")){
                        if(menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap.get(getResources().getString(R.string.myapply))){
                            intent = new Intent(NewMainActivity.this,ProjectChangeRequestListActivity.class);
                            startActivity(intent);

                        }else
                            Toast.makeText(NewMainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();

                    }else if(resultType.equals("4")){//审批-报销
                        if(menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap.get(getResources().getString(R.string.myapproval))){
                            intent = new Intent(NewMainActivity.this,ApprovalListActivity.class);
                            bundle.putString("ident", "cost");
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }else
                            Toast.makeText(NewMainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();

                    }else if(resultType.equals("5")){//审批-政策
                        if(menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap.get(getResources().getString(R.string.myapproval))){
                            intent = new Intent(NewMainActivity.this,ApprovalListActivity.class);
                            bundle.putString("ident", "policy");
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }else
                            Toast.makeText(NewMainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();

                    }else if(resultType.equals("6")){//审批-项目更改
                        if(menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap.get(getResources().getString(R.string.myapproval))){
                            intent = new Intent(NewMainActivity.this,ApprovalListActivity.class);
                            bundle.putString("ident", "projectchange");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else
                            Toast.makeText(NewMainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }else if(resultType.equals("7")){
                        if(menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap.get(getResources().getString(R.string.myapply))){
                            intent = new Intent(NewMainActivity.this,ContinueRequestListActivity.class);
                            startActivity(intent);
                        }else
                            Toast.makeText(NewMainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }else if(resultType.equals("8")){
                        if(menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap.get(getResources().getString(R.string.myapproval))){
                            intent = new Intent(NewMainActivity.this,ApprovalListActivity.class);
                            bundle.putString("ident", "continue");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else
                            Toast.makeText(NewMainActivity.this, R.string.no_access_permission, Toast.LENGTH_SHORT).show();
                    }
                }else if(groupPosition == 2){
                    // Opens the chat screen for the tapped room. It then zeroes the unread count
                    // of the meetlist entry with the same room ID and sends message 1 so that the
                    // list redraws. For example, a room showing 3 unread messages shows 0
                    // afterward.
                    SmallMeeting smallMeeting = (SmallMeeting) obj;
                    Intent intent_chat = new Intent(NewMainActivity.this,ChatRoomActivity.class);

                    if(smallMeeting != null){
                        ChatRoom chatRoom = smallMeeting.getChatRoom();
                        bundle.putString("chatRoomId", chatRoom.getRoomID());
                        intent_chat.putExtra("chatRoomId", chatRoom.getRoomID());
                        startActivity(intent_chat);
                        Iterator it = meetlist.iterator();
                        while(it.hasNext()){
                            Object mlist = it.next();
                            SmallMeeting sMeeting = (SmallMeeting)mlist;
                            if(sMeeting != null){
                                if(sMeeting.getChatRoom().getRoomID().equals(smallMeeting.getChatRoom().getRoomID())){
                                    sMeeting.setNoReadCount(0);
                                    Message message = new Message();
                                    message.what = 1;
                                    myHandler.sendMessage(message);
                                    break;
                                }
                            }

                        }

                    }
                }

                return false;
            }
        });

        //初始化合作伙伴信息
        downLoadPartners(currentpage);

        notificationExtend = new NotificationExtend(this);
    }

    /**
     * Posts the user name, copies the profile from the response, and on code 100 builds the report
     * and count groups. It then posts a rebuild of list and always sends one message whose what
     * tells myHandler the outcome.
     */
    private void getPreviewList(final Boolean refresh) {
        map = "";
        map += "username=" + Config.USERNAME;
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    // This blocking call runs off the main thread. Its timeout and connection
                    // exceptions are mapped to message codes in the catch blocks below.
                    res = NetUtil.HttpPost(Config.QUERY_PREVIEW_LIST_URL, map, 1001);
                    if (!res.equals("")) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            // Either branch copies the same five profile fields. A missing key
                            // throws JSONException, which is only printed, and code keeps any
                            // value already read.
                            if(jo.getString("headerImg") != null && !"".equals(jo.getString("headerImg"))){
                                signature=jo.getString("signature");
                                employeeName=jo.getString("employeeName");
                                deptName=jo.getString("deptName");
                                sex=jo.getString("sex");
                                imagehead=jo.getString("headerImg");

                            }else{
                                signature=jo.getString("signature");
                                employeeName=jo.getString("employeeName");
                                deptName=jo.getString("deptName");
                                sex=jo.getString("sex");
                                imagehead=jo.getString("headerImg");

                            }
                            // Also published through Config for use outside this screen.
                            Config.EMPLOYEENAME= employeeName;

                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Both callers pass true. A refresh without new groups only empties list.
                        if (refresh && !"100".equals(code)) {
                            myHandler.post(new Runnable() {
                                public void run() {
                                    list.clear();
                                }
                            });
                        }
                        // Code 100 means success. Both lists are built on this thread and handed
                        // to the main thread in one posted runnable.
                        if ("100".equals(code)) {//获取预览列表成功
                            final List<Object> countList = new ArrayList<Object>();
                            JSONArray countItems = jo.getJSONArray("countItem");
                            for (int i = 0; i < countItems.length(); i++) {
                                JSONObject joo = (JSONObject) countItems.get(i);
                                PreviewVo countVo = new PreviewVo();
                                countVo.setCount(joo.getInt("count"));
                                countVo.setType(joo.getString("type"));
                                // Only types with a count above 0 become children. For example, an
                                // entry with count 0 and type 4 is dropped, so group 1 lists
                                // pending items only.
                                if(joo.getInt("count") > 0)
                                    countList.add(countVo);
                            }
                            final List<Object> daiylyList = new ArrayList<Object>();
                            // The key is used exactly as the server spells it.
                            JSONArray daiylyIems = jo.getJSONArray("daiylyIems");

                            for (int i = 0; i < daiylyIems.length(); i++) {
                                JSONObject joo = (JSONObject) daiylyIems.get(i);
                                Day daiyly = new Day();
                                daiyly.setId(joo.getString("id"));
                                daiyly.setBehFlowId(joo.getString("behFlowId"));
                                daiyly.setTitle(joo.getString("reportTitle"));
                                // Only "1" marks a day as editable. Any other value leaves the Day
                                // default.
                                if(joo.getString("isedit").equals("1")){
                                    daiyly.setEdit(true);
                                }
                                daiyly.setReportenddate(joo.getString("reportenddate"));
                                daiyly.setDescribe(joo.getString("describe"));
                                daiyly.setProjectName(joo.getString("projectname"));
                                daiyly.setCreateName(joo.getString("createname"));
                                daiyly.setProjectId(joo.getString("projectId"));
                                daiyly.setReportstartdate(joo.getString("reportstartdate"));
                                daiylyList.add(daiyly);
                            }

                            // Groups are added as days, counts, meetlist, matching the indices
                            // that onChildClick expects.
                            myHandler.post(new Runnable() {
                                public void run() {
                                    // Without the clear, new groups would be appended after the old
                                    // ones and the group indices used by onChildClick would shift.
                                    if (refresh) {
                                        list.clear();
                                    }
                                    list.add(daiylyList);
                                    list.add(countList);
                                    list.add(meetlist);
                                    Log.e("test",""+list.size());
                                }
                            });
                            // The runnable above was queued on myHandler before this message. Both
                            // use the same queue, so list is filled before message 100101 calls
                            // reflushUI.
                            message.what = 100101;


                        }

                    }
                    // The codes 101, 106, 202 and 505 map to -3, -2, -1 and 505. Among these,
                    // myHandler has a case only for 505.
                    if ("101".equals(code)) {// 没有访问权限
                        message.what = -3;
                    } else if ("106".equals(code)) {// 参数为空
                        message.what = -2;
                    } else if ("202".equals(code)) {// 无返回值
                        message.what = -1;
                    } else if ("505".equals(code)) {// 账号在别处登录
                        message.what = 505;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100104;
                } catch (ConnectException e) {
                    message.what = 100103;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100102;
                }
                // Exactly one message is sent per call. When nothing matched, for example on an
                // empty response, what stays 0 and myHandler ignores it.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Shows the list and redraws it only once it has at least one group.
     */
    public void reflushUI(Object obj) {
        expandableListView.setVisibility(View.VISIBLE);
        if(list.size() > 0)
            mainAdapter.refresh();
    }
    /**
     * Reloads the head image from the download folder on the main thread. Any failure is printed
     * and the current image stays.
     */
    private synchronized void reflushHeadImage() {
        try{
            Log.e("reflushContentList", "reflushContentList");
            Bitmap bmpTemp = FileUtil.getBitmapForPath(NewMainActivity.this, Config.HEAD_ICON_DOWNLOADPATH + Config.USERNAME + ".jpg");
            imghead.setImageBitmap(bmpTemp);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so every case below runs there
     * and may touch views.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100101://获取预览列表成功
                    reflushUI(msg.obj);
                    //设置用户名
                    usernameview.setText(employeeName);

                    //设置部门名字
                    deptnameview.setText(deptName);
                    //设置签名
                    signnameview.setText(signature);
                    // When the server gave a head image, a new MainService replaces the field and
                    // downloads the icon. Otherwise sex "0" and "1" pick the woman and man
                    // drawables, and any other value leaves the current image.
                    if ((null!=imagehead)&&(!imagehead.equals(""))) {
                        mainService = new MainService(NewMainActivity.this);
                        mainService.downLoadIcon();

                    }else if("0".equals(sex)){
                        imghead.setImageResource(R.drawable.woman);
                    }else if("1".equals(sex)){
                        imghead.setImageResource(R.drawable.man);
                    }
                    break;
                // Each preview failure, whether a general error, a refused connection or a
                // timeout, triggers an approval count request.
                case 100102:
                    mainService.getApprovalCount();
                    break;
                case 100103:
                    mainService.getApprovalCount();
                    break;
                case 100104:
                    mainService.getApprovalCount();
                    break;
                // Paging continues while the page the server reported is below totalpage. A
                // failure or timeout stops paging, because those codes have no case here.
                case GET_SHORTMESSAGE_LIST_SUCCESS:
                    //继续下载下一页合作伙伴
                    if(currentpage < totalpage)
                        downLoadPartners(currentpage+1);
                    break;
                case 505:
                    Toast.makeText(NewMainActivity.this, getResources().getString(R.string.login_limitation), Toast.LENGTH_SHORT).show();
                    //提示后继续刷新列表
                case 1:
                    if(list.size() > 0)
                        mainAdapter.refresh();
                    break;
                // Starts a thread whose only task is to post back to reflushHeadImageHandler. The
                // reload therefore happens on the main thread after the current message.
                case 1000:
                    new Thread(new ReflushHeadImageRunnable()).start();
                    break;
            }
        }
    };

    /**
     * Sends one empty message to reflushHeadImageHandler.
     */
    private  class ReflushHeadImageRunnable implements Runnable{
        @Override
        public void run() {
            reflushHeadImageHandler.sendMessage(Message.obtain());
        }
    }

    /**
     * Bound to the main thread, so reflushHeadImage can set the image view.
     */
    private Handler reflushHeadImageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reflushHeadImage();
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the activity does not finish. The login flag is cleared as
        // soon as the dialog opens, before the user chooses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogShow(this);
            BaseApplication.setIslogin("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * OK stops the XMPP service and then exits the app through ExitApplication. Cancel only closes
     * the dialog.
     */
    public void dialogShow(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.exit);
        builder.setMessage(R.string.confirm_exit);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                XMPPService xmppservice = XMPPService.getInstance(NewMainActivity.this);
                xmppservice.stopService();
                ExitApplication.getInstance().exit();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reads the menu JSON saved under "menu" in ibu_shared and records each parent name. For
     * isList "1" it also records the names in childmenuname. Other isList values are ignored, and
     * a missing or empty menu leaves menuMap empty.
     */
    public void getMenu(){
        SharedPreferences shared=getSharedPreferences("ibu_shared",android.app.Activity.MODE_PRIVATE);
        String menu=shared.getString("menu","");
        if(menu==null||"".equals(menu))return;
        JSONObject jo=JsonUtils.getObject(menu);
        JSONArray ja;//父菜单
        try {
            ja=jo.getJSONArray("parentmenuList");
            for(int i=0;i<ja.length();i++){

                JSONObject joo=ja.getJSONObject(i);
                if("0".equals(joo.getString("isList"))){
                    menuMap.put( joo.getString("menuname"),true);
                }else if("1".equals(joo.getString("isList"))){
                    menuMap.put( joo.getString("menuname"),true);
                    // A bad child array only skips that parent's children. A JSONException outside
                    // it ends the loop, keeping the names added so far.
                    try{
                        JSONArray jaa=joo.getJSONArray("childmenuname");//子菜单
                        for(int j=0;j<jaa.length();j++){
                            JSONObject jao=jaa.getJSONObject(j);
                            menuMap.put( jao.getString("menuname"),true);
                        }
                    }catch(Exception e){
                        Log.d("debug-->", "三级菜单解析失败");
                    }
                }
            }

        } catch (JSONException e) {
            Log.d("debug-->", "二级菜单解析失败");
        }
    }

    //获取微会议列表
    public void getSmallMeetingListEx(){
        // With an XMPP facade, rooms are synced and read on a work thread. Without one, meetlist
        // is emptied on the calling thread and added to list if absent.
        if(XMPPService.getXmppFacade() !=null){
            new Thread(new Runnable() {
                public void run() {
                    final List<Object> rooms = new ArrayList<Object>();
                    // 0 同步chatRoom
                    ChatRoomsManager.getInstance().syncChatRooms();
                    // 1获取chatRoom
                    Collection<ChatRoom> chatRooms = ChatRoomsManager.getInstance()
                            .getChatRooms();
                    // 2 ,将chatRoom 加入到SmallMeeting 中
                    int count = 0;
                    for (ChatRoom chatRoom : chatRooms) {
                        if (chatRoom != null) {
                            SmallMeeting smallMeeting = new SmallMeeting();
                            smallMeeting.setId(chatRoom.getRoomID());
                            smallMeeting.setTitle(new ChatRoomUtil(chatRoom,NewMainActivity.this).chatRoomName());
                            smallMeeting.setNoReadCount(ChatRecordDao.getInstance().getNoReadChatRecordCount(NewMainActivity.this, chatRoom.getRoomID()));
                            smallMeeting.setChatRoom(chatRoom);
                            smallMeeting.setFlag("");
                            smallMeeting.setTime("");
                            // Element 2 of the last message is its send time. A room with no
                            // messages gets "0" plus its loop index, so the third room gives "02".
                            // The index also counts null rooms.
                            String sendTime = ChatRecordDao.getInstance().getLastMessageR(NewMainActivity.this, chatRoom.getRoomID())[2];
                            if(sendTime.equals(""))
                                sendTime = "0"+String.valueOf(count);
                            smallMeeting.setLastMessageTime(sendTime);
                            // Skips a meeting already in rooms, as judged by SmallMeeting.equals.
                            if (!rooms.contains(smallMeeting)) {
                                rooms.add(smallMeeting);
                            }
                        }
                        count ++;
                    }
                    // Puts later times first by comparing the time strings in reverse. The
                    // comparison is by string, so it follows time order only when the strings
                    // share one format.
                    Collections.sort(rooms, new Comparator<Object>() {
                        public int compare(Object o1, Object o2) {
                            return ((SmallMeeting) o2).getLastMessageTime().compareTo(((SmallMeeting) o1).getLastMessageTime()) ;
                        }
                    });

                    // meetlist and list are changed only on the main thread, the same thread that
                    // reads them for drawing.
                    myHandler.post(new Runnable() {
                        public void run() {
                            // 清空meetlist
                            meetlist.clear();
                            meetlist.addAll(rooms);
                            // The same meetlist instance is already group 2 after a preview load, so it is
                            // added only when absent, and not as group 0 of an empty list.
                            if(!list.contains(meetlist) && !list.isEmpty()){
                                list.add(meetlist);
                            }


                            mainAdapter.refresh();
                            // Marks the reload as applied, which allows newMessageRefresh to start
                            // another.
                            isOK = true;
                        }
                    });

                }
            }).start();


        }else{
            // This branch runs on the caller's thread and leaves isOK unchanged.
            meetlist.clear();
            if(!list.contains(meetlist)) list.add(meetlist);
            mainAdapter.refresh();
        }

    }

    /**
     * Loads meetings only when the flag is true. False does nothing.
     */
    public void setXmppServerLogin(boolean flag){
        if(flag)
            getSmallMeetingListEx();
    }

    /**
     * Supplies one square image tile per galleryItems entry.
     */
    public class MaingalleryAdapter extends BaseAdapter {

        private Context context;
        private ViewHolder viewHolder;
        private int width = 0;

        public MaingalleryAdapter(Context context,int w) {
            this.context = context;
            // The tile side is a quarter of the screen width. A width of 480 px gives 120 px.
            this.width = w/4;
            Log.e("test","===========kuan=========="+w);
        }

        @Override
        public int getCount() {
            return galleryItems.length;
        }

        @Override
        public Object getItem(int position) {
            return galleryItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;

            int id = galleryItems[position];
            // A new view is inflated and sized once, and its holder is kept in the tag. A recycled
            // view reuses that holder, and the background is set on every call because the view
            // may have shown another tile.
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();
                itemView = inflater.inflate(R.layout.maingrallery_item, null);
                viewHolder.imgbtn = (ImageView) itemView.findViewById(R.id.imgbtn);
                android.view.ViewGroup.LayoutParams layoutparams = viewHolder.imgbtn.getLayoutParams();

                layoutparams.width=width;
                layoutparams.height=width;

                viewHolder.imgbtn.setLayoutParams(layoutparams);

                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.imgbtn.setBackgroundResource(id);
            return itemView;
        }

        class ViewHolder {
            ImageView imgbtn;
        }
    }

    //新消息到达，刷新联系人列表中的消息提示
    public void newMessageRefresh(String roomID,int type){
        //是否有新的微会议
        List<String> roomList = new LinkedList<String>();
        for(Object rlist : meetlist){
            SmallMeeting sMeeting = (SmallMeeting)rlist;
            roomList.add(sMeeting.getId());
        }

        if(!roomList.contains(roomID)){
            if(isOK){
                getSmallMeetingListEx();
            }
            isOK = false;
        }

        Iterator it = meetlist.iterator();
        while(it.hasNext()){
            Object mlist = it.next();
            SmallMeeting sMeeting = (SmallMeeting)mlist;
            if(sMeeting.getChatRoom().getRoomID().equals(roomID)){
                if(type != 0){
                    int i = sMeeting.getNoReadCount();
                    sMeeting.setNoReadCount(i+type);
                }else{
                    sMeeting.setNoReadCount(0);
                }

                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
                break;
            }

        }
    }


    //下载合作伙伴信息
    public void downLoadPartners(final int currentpages){
        req = "";
        req +="username=" + Config.USERNAME;
        req +="&currentpage=" + currentpages;
        req +="&flag=1" ;
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.HttpPost(Config.GET_CHANGER_LIST, req, GET_SHORTMESSAGE_LIST);
                    if (!"".equals(res)) {

                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {//获取下载合作伙伴列表成功
                            message.what = GET_SHORTMESSAGE_LIST_SUCCESS;
                            // Example: with totalpage 3, page 1 reports currentpage 1 and
                            // myHandler asks for page 2, then page 3. Page 3 reports currentpage
                            // 3, which is not below 3, so paging stops.
                            totalpage = Integer.parseInt(jo.getString("totalpage"));
                            currentpage = Integer.parseInt(jo.getString("currentpage"));
                            JSONArray ja = jo.getJSONArray("items");
                            for(int i=0;i<ja.length();i++){
                                JSONObject joo = (JSONObject)ja.get(i);
                                Partner partner = new Partner();
                                partner.setId(joo.getString("account"));
                                partner.setName(joo.getString("name"));
                                partner.setPhone(joo.getString("phone"));
                                partner.setSex(joo.getString("sex"));
                                partner.setHeaderImg(joo.getString("headerImg"));
                                // Each partner is appended to the shared list that notification()
                                // searches by account.
                                Config.public_partners.add(partner);
                            }

                        } else if ("202".equals(code)) {// 无返回值
                            message.what = -1;
                        } else if ("505".equals(code)) {// 账号在别处登录
                            message.what = 505;
                        } else if ("101".equals(code)) {// 没有访问权限
                            message.what = -3;
                        } else if ("106".equals(code)) {// 参数为空
                            message.what = -2;
                        } else {//获取短信列表失败
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }
                    } else {
                        // An empty response counts as a failed page and ends paging.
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
     * Removes the first meeting with this room ID and redraws. The break right after remove keeps
     * the iterator from calling next() on a changed list, which would throw a
     * ConcurrentModificationException.
     */
    public void refreshBehindQuit(String roomID){
        Iterator it = meetlist.iterator();
        while(it.hasNext()){
            Object st = it.next();
            SmallMeeting smeeting = (SmallMeeting)st;
            if(smeeting.getChatRoom().getRoomID().equals(roomID)){
                meetlist.remove(st);
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
                break;
            }
        }
    }

    //通知
    public void notification(String from,String content){
        String from_name = from;
        for(Partner pa : Config.public_partners){
            if(pa.getId().equals(from)){
                from_name = pa.getName();
                break;
            }
        }
        notificationExtend.showNotification(from_name+":"+content);
    }

    /**
     * The global reference is cleared only if it still points to this instance, so a newer home
     * screen stays registered. Unregistering is wrapped because the receiver was not registered
     * when there was no user name.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(BaseApplication.getInstance().newMainActivity == this){
            BaseApplication.getInstance().newMainActivity = null;
        }
        if(mConnectivityReceiver != null){
            try{
                unregisterReceiver(mConnectivityReceiver);
            }catch( Exception e){
                e.printStackTrace();
            }

        }
    }

    //监听网络
    class ConnectivityReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                boolean netSataus = false;
                ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                cwjManager.getActiveNetworkInfo();
                if (cwjManager.getActiveNetworkInfo() != null) {
                    netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
                }
                if(netSataus){
                    if(BaseApplication.getInstance().mCurrentMeetingList!=null){
                        BaseApplication.getInstance().mCurrentMeetingList.topTextView.setText("微会议");
                    }
                }else{
                    if(BaseApplication.getInstance().mCurrentMeetingList!=null){
                        BaseApplication.getInstance().mCurrentMeetingList.topTextView.setText("微会议离线中");
                    }
                }
            }
        }
    }
}
