package com.garratia.ibu.common.app;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.ocrsdk.uploadSdk.OcrServer;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.fragment.NewMainFragment;
import com.belvolin.fragment.SmallMeetingListFragment;
import com.belvolin.location.LocationService;
import com.velvilia.xmpp.ChatRoomsManager;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.NewMainActivity;
import com.garratia.ibu.activity.SmallMeetingListActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.Month;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.model.Week;
import com.garratia.ibu.view.CharacterParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {

    public static double latitude;
    public static double longitude;
    static LocationService mLocationService;
    private static BaseApplication instance = null;
    private CharacterParser characterParser;
    public IBUMainActivity ibuMainActivity; //存储底部菜单Activity
    private UpLoadBiz mUpLoadBiz;
    private Day mDay = null;
    private Week mWeek = null;
    private Month mMonth = null;
    private OcrServer server;
    private WebView webView;
    private Map<String, Integer> map = null;
    private List<String> rolenames = null;
    public String mStrKey = "YOUR_MAP_KEY";
    boolean m_bKeyRight = true;

    public ChatRoomActivity mCurrentChatRoom = null;
    public SmallMeetingListActivity mCurrentMeetingList = null;
    public boolean isXmppServerLogin = false;
    public NewMainActivity newMainActivity = null;
    public NewMainFragment newMainFragment = null;
    public SmallMeetingListFragment smallMeetingListFragment = null;

    private static final int GET_FRIENDS_LIST = 61001;

    private static final int GET_FRIENDS_LIST_SUCCESS = 6100101;
    private static final int ADD_CARD_SUCCESS = 6100111;
    private static final int DEL_CARD_SUCCESS = 6100112;
    private static final int GET_FRIENDS_LIST_FAILED = 6100102;
    private static final int GET_FRIENDS_LIST_NODATA = 6100115;
    private static final int NETWORK_CONNECTION_FAILS = 6100103;
    private static final int HTTP_TIMEOUT = 6100104;

    private static final int GET_WORKMATES_LIST_SUCCESS = 6100105;
    private static final int GET_WORKMATES_LIST_SUCCESS_DATA = 6100110;
    private static final int GET_WORKMATES_LIST_FAILED = 7100102;
    private static final int GET_FAV_LIST = 6100109;

    private static final int GET_GROUPS_LIST_SUCCESS = 6100106;
    private static final int GET_GROUPS_LIST_FAILTURE = 6100206;
    private static final int GET_GROUPS_MEMBER_LIST_SUCCESS = 6100107;
    private static final int GET_GROUPS_MEMBER_LIST_NODATA= 6100117;
    private static final int GET_GROUPS_MEMBER_LIST_FAILTURE= 6100116;
    private static final int GET_GROUP_CARD_SUCCESS = 6100114;
    private static final int GET_GROUP_LIST_NODATA = 6100108;

    /* 各项信息 */
    private static String userNameString = "";
    private static String userIdString = "";
    private static String channelidStr = "";
    private static String binder = "";
    private static String islogin = "";

    private static final String mbRootPath = "/apps/pcstest_oauth";

    // 我的好友
    private static ArrayList<Partner> myFriends = new ArrayList<Partner>();
    // 我的同事
    private static ArrayList<Partner> myWorkmates = new ArrayList<Partner>();
    // 我的群组
    private static ArrayList<Group> myGroup = new ArrayList<Group>();

    /**
     * Page counters are 1-based. The value 1 is both the start and what a finished run restores.
     */
    int mTotalpage = 1, mCurrentpage = 1;
    int gTotalpage = 1;
    int gCurrentpage = 1;
    int wTotalpage = 1;
    int wCurrentpage = 1;
    int fTotalpage = 1;
    int fCurrentpage = 1;
    int cTotalpage = 1;
    int cCurrentpage = 1;
    int gl = 0;
    int fri = 0;
    int gro = 0;
    private boolean isGroupOver = true;
    private boolean isGroupsMemberOver = true;
    private boolean isAdvoateOver = false;
    public String mbOauth = null;
    private ArrayList<String> mFriendArr = new ArrayList<String>();
    private ArrayList<String> mWorkArr = new ArrayList<String>();
    /**
     * Each entry stands for one pending card sync, and a finished card download removes one.
     */
    private static ArrayList<Integer> mCardsSyncTime = new ArrayList<Integer>();

    @Override
    public void onCreate() {
        Log.v("BMapApiDemoApp", "onCreate");
        super.onCreate();

        // Set first, because myHandler's cases 17 and 18 send broadcasts through instance.
        instance = this;

        baiduMaps();

        JPushInterface.init(this);

        // 启动 XMPP长连接服务
        XMPPService xmppservice = XMPPService.getInstance(this);
        xmppservice.setListener(new MyXMPPServiceListener());
        xmppservice.startService();
        xmppservice.setChatListener(new MyChatRoomsManagerListener());

        ChatRoomsManager.getInstance().setListener(new MyChatRoomsManagerListener());

        initImageLoader(getApplicationContext());
        // 注册好友广播
        IntentFilter filter0 = new IntentFilter();
        filter0.addAction("DownLoadsMyFriends");
        filter0.addAction("DownLoadsMyFriendsOver");
        filter0.addAction("DownLoadWorkmates");
        filter0.addAction("DownLoadWorkmatesOver");
        // Both receivers get all four actions of filter0, so each must check which action arrived.
        registerAppReceiver(mDownLoadsMyFriends, filter0);
        registerAppReceiver(workmatesDownloader, filter0);
        registerAppReceiver(mDownLoadsMyGroups, new IntentFilter("DownLoadsMyGroups"));
        registerAppReceiver(mDownLoadsMy, new IntentFilter("DownLoadsMy"));
        registerAppReceiver(mDownLoadsMyFav, new IntentFilter("DownLoadsMyFav"));

        // 注册发布事务广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPLOADBUSI");
        filter.addAction("UPLOADBUSIIMGFAIL");
        filter.addAction("UPLOADBUSIIMGOVER");
        filter.addAction("UPLOADBUSIVOCFAIL");
        filter.addAction("UPLOADBUSIVOCOVER");
        filter.addAction("UPLOADBUSIFILEOVER");
        filter.addAction("UPLOADBUSIFILEFAIL");
        filter.addAction("UPLOADBUSIOVER");
        registerAppReceiver(mUpLoadBusi, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("DOWNLOADSCARD");
        filter1.addAction("DOWNLOADSCARDOK");
        filter1.addAction("DOWNLOADSCARDGO");
        registerAppReceiver(mDownLoadCard, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("UPLOADSCARD");
        filter2.addAction("UPLOADSCARDOK");
        filter2.addAction("UPLOADSCARDFAILER");
        filter2.addAction("UPLOADSCARDGO");
        filter2.addAction("UPLOADSCARDPICFAILER");
        filter2.addAction("UPLOADSCARDPICOK");
        filter2.addAction("UPLOADSCARDDELOK");
        filter2.addAction("UPLOADSADVOCATEFAILER");
        filter2.addAction("UPLOADSADVOCATEOK");
        filter2.addAction("UPLOADSADVOCATEOVER");
        filter2.addAction("UPLOADSCARDSTART");
        registerAppReceiver(mUpLoadCard, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("MYFILEDOWNLOAD");
        registerAppReceiver(mFileDownLoad, filter3);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("MYCHATFILEDOWNLOAD");
        registerAppReceiver(mChatFileDownLoad, filter4);

        // 注册发布日程广播
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("UPLOADSCHEDULE");
        filter5.addAction("UPLOADSCHEDULEIMGFAIL");
        filter5.addAction("UPLOADSCHEDULEIMGOVER");
        filter5.addAction("UPLOADSCHEDULEVOCFAIL");
        filter5.addAction("UPLOASCHEDULEVOCOVER");
        filter5.addAction("UPLOADSCHEDULEFILEOVER");
        filter5.addAction("UPLOADSCHEDULEFILEFAIL");
        // UPLOADBUSIOVER is in both filter and filter5, so that broadcast reaches mUpLoadBusi and
        // mUpLoadSchedule.
        filter5.addAction("UPLOADBUSIOVER");
        filter5.addAction("UPLOADSCHEDULELOCATIONOVER");
        filter5.addAction("UPLOADSCHEDULELOCATIONFAIL");
        registerAppReceiver(mUpLoadSchedule, filter5);

        // 注册群组成员下载广播
        IntentFilter filter6 = new IntentFilter();
        filter6.addAction(myGroupMemberDownLoads.IBU_DOWNLOADS_GROUPS_MEMBER);
        registerAppReceiver(myGroupMemberDownLoads, filter6);

        server = OcrServer.getServer(this);
        characterParser = CharacterParser.getInstance();
        mUpLoadBiz = new UpLoadBiz(this);
        super.onCreate();
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33 and keeps broadcasts sent by other apps
        // from reaching these receivers. Apps targeting API 34 or later must pass an export flag
        // for non-system broadcasts, or registration throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public class myDownLoads extends BroadcastReceiver {

        public static final String IBU_DOWNLOADSMY = "DownLoadsMy";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals(IBU_DOWNLOADSMY)) {
                downLoadsMy();
            }
        }

    }

    public class myDownLoadsFav extends BroadcastReceiver {

        public static final String IBU_DOWNLOADSMYFAV = "DownLoadsMyFav";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals(IBU_DOWNLOADSMYFAV)) {
                // Stored favorites are deleted before the download restarts at page 1.
                ChatRecordDao.getInstance().deleteFav(BaseApplication.this);
                downLoadsMyFav(1);
            }
        }

    }

    private final myFriendsDownLoads mDownLoadsMyFriends = new myFriendsDownLoads();
    private final WorkmatesDownloader workmatesDownloader = new WorkmatesDownloader();
    private final myGroupDownLoads mDownLoadsMyGroups = new myGroupDownLoads();
    private final myDownLoads mDownLoadsMy = new myDownLoads();
    private final myDownLoadsFav mDownLoadsMyFav = new myDownLoadsFav();
    private final myUpLoadsBusi mUpLoadBusi = new myUpLoadsBusi();
    private final myDownLoadCard mDownLoadCard = new myDownLoadCard();
    private final myUpLoadCard mUpLoadCard = new myUpLoadCard();
    private final myFileDownLoad mFileDownLoad = new myFileDownLoad();
    private final myChatFileDownLoad mChatFileDownLoad = new myChatFileDownLoad();
    private final myUpLoadsSchedule mUpLoadSchedule = new myUpLoadsSchedule();
    private final myGroupMemberDownLoads myGroupMemberDownLoads = new myGroupMemberDownLoads();

    public class myGroupMemberDownLoads extends BroadcastReceiver {

        public static final String IBU_DOWNLOADS_GROUPS_MEMBER = "DownLoadsMyGroupsMember";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String intentAction = arg1.getAction();
            // isGroupsMemberOver is the re-entry guard, so this broadcast is ignored while a walk
            // is running. It is cleared just before index 0 is posted and set again only when the
            // walk passes the last group. With no groups it stays true.
            if (intentAction.equals(IBU_DOWNLOADS_GROUPS_MEMBER) && isGroupsMemberOver) {
                if (Config.public_groups.size() > 0) {
                    isGroupsMemberOver = false;
                    // obj carries the boxed index of the group to handle, starting at the first
                    // one.
                    Message msg = mGroupMemberHandler.obtainMessage(100, 0);
                    msg.sendToTarget();
                } else {
                    isGroupsMemberOver = true;
                }
            }
        }
    }

    public class myFileDownLoad extends BroadcastReceiver {
        public static final String IBU_MYFILEDOWNLOAD = "MYFILEDOWNLOAD";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String intentAction = arg1.getAction();
            Bundle bundle = arg1.getExtras();
            // A missing extra yields null for the strings and 0 for the ints, and these are passed
            // on unchanged.
            if (intentAction.equals(IBU_MYFILEDOWNLOAD) && bundle != null) {
                String fileName = bundle.getString("fileName");
                int fileID = bundle.getInt("fileID");
                int type = bundle.getInt("type");
                baiduCloudDownload(fileName, fileID, type);
            }
        }
    }

    public class myChatFileDownLoad extends BroadcastReceiver {
        public static final String IBU_MYCHATFILEDOWNLOAD = "MYCHATFILEDOWNLOAD";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String intentAction = arg1.getAction();
            Bundle bundle = arg1.getExtras();
            if (intentAction.equals(IBU_MYCHATFILEDOWNLOAD) && bundle != null) {
                String fileName = bundle.getString("fileName");
                String filePath = bundle.getString("filePath");
                int id = bundle.getInt("id");
                int type = bundle.getInt("type");
                downloadFile(fileName, filePath, id, type);
            }
        }
    }

    /**
     * Created while the Application is constructed on the main thread, so this Handler and the two
     * below are bound to the main looper. Their messages run one at a time there, which serializes
     * access to the page counters and queues they touch.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_FRIENDS_LIST_NODATA:
                    // mFriendArr works as a queue, and a request that ends with no data or fails
                    // drops its head. The size check keeps an empty list from throwing.
                    if (mFriendArr.size() > 0) {
                        mFriendArr.remove(0);
                    }
                    Intent intent = new Intent("DownLoadsMWOver");
                    sendBroadcast(intent);
                    break;
                case GET_FRIENDS_LIST_SUCCESS:
                    // The counter goes back to 1 after the last page, so the next sync starts at
                    // page 1.
                    if (mCurrentpage <= mTotalpage) {
                        mCurrentpage++;
                        downLoadFriends(mCurrentpage);
                    } else {
                        mCurrentpage = 1;
                        readSyncFriends();
                    }
                    break;
                case GET_FRIENDS_LIST_FAILED:
                    if (mFriendArr.size() > 0) {
                        mFriendArr.remove(0);
                    }
                    break;
                case NETWORK_CONNECTION_FAILS:
                    Toast.makeText(BaseApplication.this, "没有链接到网络", Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    Toast.makeText(BaseApplication.this, "网络超时", Toast.LENGTH_SHORT).show();
                    break;
                case GET_WORKMATES_LIST_SUCCESS:
                    if (wCurrentpage <= wTotalpage) {
                        wCurrentpage++;
                        downLoadWorkmates(wCurrentpage);
                    } else {
                        wCurrentpage = 1;
                        readySyncWorkers();
                    }
                    break;
                case GET_WORKMATES_LIST_FAILED:
                    // Unlike friends, a failure drops every pending workmates request, not just
                    // the head.
                    mWorkArr.clear();
                    break;
                // With gTotalpage 3, success on pages 1 and 2 requests pages 2 and 3. Success on
                // page 3 resets the counter to 1 and moves on to group members.
                case GET_GROUPS_LIST_SUCCESS:
                    if (gCurrentpage != gTotalpage) {
                        gCurrentpage++;
                        downLoadGroup(gCurrentpage);
                    } else {
                        gCurrentpage = 1;
                        downLoadGroupMembers();
                    }
                    break;
                case GET_GROUP_LIST_NODATA:
                    readySyncGroup();
                    break;
                case GET_FAV_LIST:
                    if (fCurrentpage != fTotalpage) {
                        fCurrentpage++;
                        downLoadsMyFav(fCurrentpage);
                    }
                    break;
                case GET_GROUPS_MEMBER_LIST_SUCCESS:
                    downLoadGroupMembers();
                    break;
                case GET_GROUPS_MEMBER_LIST_NODATA:
                    downLoadGroupMembers();
                    break;
                case GET_GROUPS_MEMBER_LIST_FAILTURE:
                    downLoadGroupMembers();
                    break;
                // DOWNLOADSCARDALLSYNC goes out after every page. Once all pages are in, one
                // pending entry of mCardsSyncTime is consumed and UPLOADSCARDSTART starts the next
                // card sync. An empty list ends the chain.
                case GET_GROUP_CARD_SUCCESS:
                    if (cTotalpage > cCurrentpage) {
                        cCurrentpage += 1;
                        getCardList("", cCurrentpage, "");
                        Intent intent1 = new Intent("DOWNLOADSCARDALLSYNC");
                        sendBroadcast(intent1);
                    } else {
                        cTotalpage = 1;
                        cCurrentpage = 1;
                        Intent intent1 = new Intent("DOWNLOADSCARDALLSYNC");
                        sendBroadcast(intent1);
                        if (mCardsSyncTime.size() > 0) {
                            mCardsSyncTime.remove(0);
                            Intent _intent9 = new Intent("UPLOADSCARDSTART");
                            sendBroadcast(_intent9);
                        }
                    }
                    break;
                case 10:
                    Intent intent8 = new Intent("DOWNLOADSCARDGO");
                    sendBroadcast(intent8);
                    break;
                case 11:
                    Intent _intent5 = new Intent("UPLOADBUSIFILEFAIL");
                    sendBroadcast(_intent5);
                    break;
                case 17:
                    Intent _intent12 = new Intent("UPLOADSCHEDULEFILEFAIL");
                    instance.sendBroadcast(_intent12);
                    // falls through: a failure also ends the schedule upload
                case 18:
                    Intent _intent13 = new Intent("UPLOADSCHEDULEFILEOVER");
                    instance.sendBroadcast(_intent13);
                    break;
                // ibuMainActivity is assigned from outside this class and may be null.
                case 16:
                    if (ibuMainActivity != null)
                        ibuMainActivity.reFreshMsgList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * characterParser is assigned only in onCreate, so sorting with this comparator before then
     * throws NullPointerException.
     */
    Comparator<Group> comparator = new Comparator<Group>() {

        @Override
        public int compare(Group lhs, Group rhs) {// 汉字转换成拼音
            String pinYinl = characterParser.getSelling(lhs.getName());
            String pinYinr = characterParser.getSelling(rhs.getName());
            return pinYinl.compareTo(pinYinr);
        }
    };

    private Handler mbUiThreadHandler = new Handler();

    // Walks Config.public_groups one by one; msg.obj is the index of the group to handle next
    private Handler mGroupMemberHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Cases -1, 400 and 500 all re-post 100 with the same index, so that group is
                // checked again instead of advancing.
                case -1: {
                    int index1 = (Integer) msg.obj;
                    Message msg1 = mGroupMemberHandler.obtainMessage(100, index1);
                    msg1.sendToTarget();
                    break;
                }
                // Only groups whose member list exists but is empty are fetched; a null or already
                // filled list is skipped by posting index + 1. When index reaches the list size
                // the walk ends and isGroupsMemberOver lets the next broadcast start a new one.
                // Example: with three groups where only index 1 is empty, indices 0 and 2 are
                // skipped and the walk ends at index 3.
                case 100: {
                    int index = (Integer) msg.obj;
                    if (Config.public_groups.size() > index) {
                        String roomID = Config.public_groups.get(index).getId();
                        if (Config.public_groups.get(index).getMemberList() != null
                                && Config.public_groups.get(index).getMemberList().size() <= 0) {
                            getGroupMemberV2(roomID, index);
                        } else {
                            Message msg4 = mGroupMemberHandler.obtainMessage(100, index + 1);
                            msg4.sendToTarget();
                        }
                    } else {
                        isGroupsMemberOver = true;
                    }
                    break;
                }
                case 400: {
                    int index2 = (Integer) msg.obj;
                    Message msg2 = mGroupMemberHandler.obtainMessage(100, index2);
                    msg2.sendToTarget();
                    break;
                }
                case 500: {
                    int index3 = (Integer) msg.obj;
                    Message msg3 = mGroupMemberHandler.obtainMessage(100, index3);
                    msg3.sendToTarget();
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
