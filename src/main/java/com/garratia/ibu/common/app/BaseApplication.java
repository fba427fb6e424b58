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
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import com.velvilia.xmpp.ChatRoom;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garratia.ibu.model.GroupMember;
import java.util.Collections;
import com.google.gson.reflect.TypeToken;
import com.iss.ua.common.utils.parser.JsonParser;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import java.lang.reflect.Type;
import com.belvolin.AppData;
import com.garratia.ibu.common.util.MyWallUntil;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import android.location.Location;
import android.support.multidex.MultiDex;
import com.baidu.mapapi.SDKInitializer;
import com.belvolin.location.LocationServiceListener;
import cn.ocrsdk.uploadSdk.OcrBackCards;
import cn.ocrsdk.uploadSdk.OcrCard;
import com.velvilia.xmpp.ChatRoomsManagerListener;
import java.util.HashMap;
import com.velvilia.xmpp.XMPPServiceListener;

/**
 * Owns the one reference kept in the static instance field, which onCreate sets first. Helpers
 * such as initImageLoader, the Sync methods and the receivers use instance rather than this, so
 * none of them may run before onCreate has begun.
 */
public class BaseApplication extends Application {

    /**
     * Last known position, written only by the listener installed in baiduMaps. Both values start
     * at 0.0 and stay there until a non-null fix arrives.
     */
    public static double latitude;
    public static double longitude;
    /**
     * Created and started in baiduMaps with the application as context; it is static, so it lives
     * as long as the process.
     */
    static LocationService mLocationService;
    private static BaseApplication instance = null;
    /**
     * Assigned at the end of onCreate and read by comparator, so groups can only be sorted once
     * onCreate has finished.
     */
    private CharacterParser characterParser;
    /**
     * When non-null, checkMessageList schedules message 16 to refresh its list, and notifiy and
     * parse route notifications and list refreshes through it.
     */
    public IBUMainActivity ibuMainActivity; //存储底部菜单Activity
    /**
     * Created in onCreate and shared by every upload and download helper except voiceDownLoad,
     * which builds its own instance for each message.
     */
    private UpLoadBiz mUpLoadBiz;
    /**
     * The day, week and month contents are plain holders for other screens; this class only stores
     * them and returns them through the getters and setters below.
     */
    private Day mDay = null;
    private Week mWeek = null;
    private Month mMonth = null;
    /**
     * OCR client obtained in onCreate; myDownLoadCard asks it for the recognition result of a
     * pending card by uuid.
     */
    private OcrServer server;
    private WebView webView;
    private Map<String, Integer> map = null;
    private List<String> rolenames = null;
    public String mStrKey = "YOUR_MAP_KEY";
    public BMapManager mBMapMan = null;

    /**
     * Both callbacks are empty, so the map SDK's network and permission state reports lead to no
     * action.
     */
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
        }

        @Override
        public void onGetPermissionState(int iError) {
        }
    }
    boolean m_bKeyRight = true;

    /**
     * Screen references that the message paths test for null before calling into them. A non-null
     * value means the screen can take updates, and the *Run methods also check that the screen is
     * the top activity.
     */
    public ChatRoomActivity mCurrentChatRoom = null;
    public SmallMeetingListActivity mCurrentMeetingList = null;
    /**
     * Set to true by MyXMPPServiceListener.onLoginSucceeded and handed to each screen through
     * setXmppServerLogin.
     */
    public boolean isXmppServerLogin = false;
    public NewMainActivity newMainActivity = null;
    public NewMainFragment newMainFragment = null;
    public SmallMeetingListFragment smallMeetingListFragment = null;

    /**
     * Values for Message.what read by myHandler. A worker thread picks one from the server reply
     * and sends the message, and the handler, which runs on the main thread, chooses the next
     * step.
     */
    private static final int GET_FRIENDS_LIST = 61001;

    private static final int GET_FRIENDS_LIST_SUCCESS = 6100101;
    private static final int ADD_CARD_SUCCESS = 6100111;
    private static final int DEL_CARD_SUCCESS = 6100112;
    private static final int GET_FRIENDS_LIST_FAILED = 6100102;
    /**
     * Set for server code "106" on the friends download. The handler drops one queue marker and
     * broadcasts DownLoadsMWOver without merging anything.
     */
    private static final int GET_FRIENDS_LIST_NODATA = 6100115;
    private static final int NETWORK_CONNECTION_FAILS = 6100103;
    private static final int HTTP_TIMEOUT = 6100104;

    private static final int GET_WORKMATES_LIST_SUCCESS = 6100105;
    /**
     * Same value that downLoadWorkmates writes as a literal for code "106". myHandler has no case
     * for it, so that reply leads to no further step.
     */
    private static final int GET_WORKMATES_LIST_SUCCESS_DATA = 6100110;
    private static final int GET_WORKMATES_LIST_FAILED = 7100102;
    private static final int GET_FAV_LIST = 6100109;

    /**
     * The group download reports failure with GET_GROUPS_LIST_FAILTURE and the member download
     * with GET_GROUPS_MEMBER_LIST_FAILTURE. All three member results lead back into
     * downLoadGroupMembers.
     */
    private static final int GET_GROUPS_LIST_SUCCESS = 6100106;
    private static final int GET_GROUPS_LIST_FAILTURE = 6100206;
    private static final int GET_GROUPS_MEMBER_LIST_SUCCESS = 6100107;
    private static final int GET_GROUPS_MEMBER_LIST_NODATA= 6100117;
    private static final int GET_GROUPS_MEMBER_LIST_FAILTURE= 6100116;
    private static final int GET_GROUP_CARD_SUCCESS = 6100114;
    private static final int GET_GROUP_LIST_NODATA = 6100108;

    /* 各项信息 */
    private static String userNameString = "";
    /**
     * Signed-in user details held statically for the whole process. Each starts as an empty string
     * and changes only through its static setter.
     */
    private static String userIdString = "";
    private static String channelidStr = "";
    private static String binder = "";
    private static String islogin = "";

    /**
     * Root folder on the cloud drive; baiduCloudDownload writes the same text inline when it
     * builds its source path.
     */
    private static final String mbRootPath = "/apps/pcstest_oauth";

    // 我的好友
    private static ArrayList<Partner> myFriends = new ArrayList<Partner>();
    // 我的同事
    private static ArrayList<Partner> myWorkmates = new ArrayList<Partner>();
    // 我的群组
    private static ArrayList<Group> myGroup = new ArrayList<Group>();

    /**
     * Paging state for each chain: m for friends, g for groups, w for workmates, f for favorites
     * and c for cards. Each current page starts at 1, and every successful reply overwrites the
     * total from its totalpage field. myHandler compares the two to decide between asking for the
     * next page and moving to the merge step.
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
    /**
     * Cursor into myGroup for downLoadGroupMembers; it is reset to 0 after a merge.
     */
    int gl = 0;
    int fri = 0;
    /**
     * Counter used by myGroupDownLoads and SyncGroups to choose which completion broadcast
     * SyncGroups sends.
     */
    int gro = 0;
    /**
     * True while no group download is running. myGroupDownLoads only starts a new download when it
     * is true, and a failure or a finished merge sets it back to true.
     */
    private boolean isGroupOver = true;
    /**
     * True while no member walk over Config.public_groups is running. The walk clears it, and
     * mGroupMemberHandler sets it again once the index passes the last group.
     */
    private boolean isGroupsMemberOver = true;
    /**
     * Guards UPLOADSADVOCATEOVER so that only the first OVER after each uploadAdvocate call moves
     * on to startSyncCard.
     */
    private boolean isAdvoateOver = false;
    /**
     * Access token for the cloud drive; while it is null, baiduCloudDownload does nothing.
     */
    public String mbOauth = null;
    /**
     * Queue markers for repeated download requests. A request that arrives while the list is empty
     * starts a download without adding anything, and a request that arrives while it holds exactly
     * one entry adds a second. The merge step removes one entry and, if any remain, broadcasts the
     * matching Over action so the download runs again.
     */
    private ArrayList<String> mFriendArr = new ArrayList<String>();
    private ArrayList<String> mWorkArr = new ArrayList<String>();
    /**
     * Static queue of pending card uploads. UPLOADSCARD appends to it instead of starting an
     * upload while it is not empty, and the last page of a card download removes one entry and
     * broadcasts UPLOADSCARDSTART.
     */
    private static ArrayList<Integer> mCardsSyncTime = new ArrayList<Integer>();

    /**
     * Runs once per process on the main thread, after attachBaseContext. The order of the steps
     * matters because later steps depend on instance already being set.
     */
    @Override
    public void onCreate() {
        Log.v("BMapApiDemoApp", "onCreate");
        super.onCreate();

        // Set before anything else because baiduMaps passes instance to LocationService and
        // initImageLoader reads getInstance().
        instance = this;

        baiduMaps();

        JPushInterface.init(this);

        // 启动 XMPP长连接服务
        XMPPService xmppservice = XMPPService.getInstance(this);
        // The listener is attached before startService, so login and message events raised once
        // the service runs reach MyXMPPServiceListener.
        xmppservice.setListener(new MyXMPPServiceListener());
        xmppservice.startService();
        // The service and ChatRoomsManager each get their own MyChatRoomsManagerListener. The
        // class holds no state of its own, so the two instances behave alike.
        xmppservice.setChatListener(new MyChatRoomsManagerListener());

        ChatRoomsManager.getInstance().setListener(new MyChatRoomsManagerListener());

        // Must come after the assignment of instance, because initImageLoader resolves its cache
        // folder through getInstance().
        initImageLoader(getApplicationContext());
        // 注册好友广播
        IntentFilter filter0 = new IntentFilter();
        // One filter carries both the friend actions and the workmate actions and is given to both
        // receivers. Each receiver compares the action itself, so it acts only on its own two
        // actions and ignores the others.
        filter0.addAction("DownLoadsMyFriends");
        filter0.addAction("DownLoadsMyFriendsOver");
        filter0.addAction("DownLoadWorkmates");
        filter0.addAction("DownLoadWorkmatesOver");
        registerAppReceiver(mDownLoadsMyFriends, filter0);
        registerAppReceiver(workmatesDownloader, filter0);
        // The group, profile and favorite receivers each listen to a single action.
        registerAppReceiver(mDownLoadsMyGroups, new IntentFilter("DownLoadsMyGroups"));
        registerAppReceiver(mDownLoadsMy, new IntentFilter("DownLoadsMy"));
        registerAppReceiver(mDownLoadsMyFav, new IntentFilter("DownLoadsMyFav"));

        // 注册发布事务广播
        IntentFilter filter = new IntentFilter();
        // Circle uploads: the start action and every per-item result come back to the same
        // receiver, so the upload chain keeps running one item at a time.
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
        // Card recognition polling: the start action, the poll step and the finished notice.
        filter1.addAction("DOWNLOADSCARD");
        filter1.addAction("DOWNLOADSCARDOK");
        filter1.addAction("DOWNLOADSCARDGO");
        registerAppReceiver(mDownLoadCard, filter1);

        IntentFilter filter2 = new IntentFilter();
        // Card upload chain: the results of card saves, deletes, image uploads and advocate
        // uploads all come back into myUpLoadCard.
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
        // File downloads from the cloud drive (MYFILEDOWNLOAD) and from chat links
        // (MYCHATFILEDOWNLOAD) use separate receivers.
        filter3.addAction("MYFILEDOWNLOAD");
        registerAppReceiver(mFileDownLoad, filter3);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("MYCHATFILEDOWNLOAD");
        registerAppReceiver(mChatFileDownLoad, filter4);

        // 注册发布日程广播
        IntentFilter filter5 = new IntentFilter();
        // Schedule uploads. UPLOADBUSIOVER is also in this filter, but myUpLoadsSchedule takes no
        // action for it.
        filter5.addAction("UPLOADSCHEDULE");
        filter5.addAction("UPLOADSCHEDULEIMGFAIL");
        filter5.addAction("UPLOADSCHEDULEIMGOVER");
        filter5.addAction("UPLOADSCHEDULEVOCFAIL");
        filter5.addAction("UPLOASCHEDULEVOCOVER");
        filter5.addAction("UPLOADSCHEDULEFILEOVER");
        filter5.addAction("UPLOADSCHEDULEFILEFAIL");
        filter5.addAction("UPLOADBUSIOVER");
        filter5.addAction("UPLOADSCHEDULELOCATIONOVER");
        filter5.addAction("UPLOADSCHEDULELOCATIONFAIL");
        registerAppReceiver(mUpLoadSchedule, filter5);

        // 注册群组成员下载广播
        IntentFilter filter6 = new IntentFilter();
        // Starts a walk that fills in member lists for the groups in Config.public_groups.
        filter6.addAction(myGroupMemberDownLoads.IBU_DOWNLOADS_GROUPS_MEMBER);
        registerAppReceiver(myGroupMemberDownLoads, filter6);

        // These are assigned after the receivers are registered. Receivers registered without a
        // handler get their broadcasts on the main thread, which stays inside onCreate until it
        // returns, so these fields are set before any onReceive runs.
        server = OcrServer.getServer(this);
        characterParser = CharacterParser.getInstance();
        mUpLoadBiz = new UpLoadBiz(this);
        super.onCreate();
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
     * apps are not delivered to it. That constant only exists from that API level, so older
     * versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts downLoadsMy, which refreshes the signed-in user's profile fields in Config.
     */
    public class myDownLoads extends BroadcastReceiver {

        public static final String IBU_DOWNLOADSMY = "DownLoadsMy";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals(IBU_DOWNLOADSMY)) {
                downLoadsMy();
            }
        }

    }

    /**
     * Rebuilds favorites from scratch. The local table is emptied and paging restarts at page 1
     * before the first request, so page results are only ever added to an empty table.
     */
    public class myDownLoadsFav extends BroadcastReceiver {

        public static final String IBU_DOWNLOADSMYFAV = "DownLoadsMyFav";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals(IBU_DOWNLOADSMYFAV)) {
                ChatRecordDao.getInstance().deleteFav(BaseApplication.this);
                fCurrentpage = 1;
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

    /**
     * Starts the member walk at index 0 through mGroupMemberHandler, but only when no walk is
     * running. The flag is cleared here and restored by the handler after the last group. With no
     * groups the flag stays true and nothing starts.
     */
    public class myGroupMemberDownLoads extends BroadcastReceiver {

        public static final String IBU_DOWNLOADS_GROUPS_MEMBER = "DownLoadsMyGroupsMember";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String intentAction = arg1.getAction();
            if (intentAction.equals(IBU_DOWNLOADS_GROUPS_MEMBER) && isGroupsMemberOver) {
                if (Config.public_groups.size() > 0) {
                    isGroupsMemberOver = false;
                    Message msg = mGroupMemberHandler.obtainMessage(100, 0);
                    msg.sendToTarget();
                } else {
                    isGroupsMemberOver = true;
                }
            }
        }
    }

    /**
     * Reads fileName, fileID and type from the extras and hands them to baiduCloudDownload. A
     * missing int extra reads as 0, and type 0 selects the MYFILEDOWNLOADOVER reply.
     */
    public class myFileDownLoad extends BroadcastReceiver {
        public static final String IBU_MYFILEDOWNLOAD = "MYFILEDOWNLOAD";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String intentAction = arg1.getAction();
            Bundle bundle = arg1.getExtras();
            if (intentAction.equals(IBU_MYFILEDOWNLOAD) && bundle != null) {
                String fileName = bundle.getString("fileName");
                int fileID = bundle.getInt("fileID");
                int type = bundle.getInt("type");
                baiduCloudDownload(fileName, fileID, type);
            }
        }
    }

    /**
     * Reads fileName, filePath (the remote address), id and type from the extras. downloadFile
     * checks fileName against the download folder before anything is fetched.
     */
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
     * Created in a field initializer of the application, so it is bound to the main looper. Every
     * network thread reports here, and each case either starts the next page, moves to the merge
     * step or ends the chain. Values with no case, such as -1, -3, 505 and 100101 to 100104, end
     * their chain with no further action.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No-data reply for friends: one queue marker is dropped and DownLoadsMWOver is
                // broadcast, but nothing is merged. SyncFriends does not run, so local friends
                // stay as they were.
                case GET_FRIENDS_LIST_NODATA:
                    if (mFriendArr.size() > 0) {
                        mFriendArr.remove(0);
                    }
                    Intent intent = new Intent("DownLoadsMWOver");
                    sendBroadcast(intent);
                    break;
                // Pages are fetched one after another. With mTotalpage 3 the handler asks for
                // pages 2 and 3; after page 3 it resets the counter to 1 and merges everything
                // staged in myFriends.
                case GET_FRIENDS_LIST_SUCCESS:
                    if (mCurrentpage < mTotalpage) {
                        mCurrentpage++;
                        downLoadFriends(mCurrentpage);
                    } else {
                        mCurrentpage = 1;
                        readSyncFriends();
                    }
                    break;
                // A failure drops one queue marker without merging. Partners already staged in
                // myFriends stay there and are merged by the next successful run.
                case GET_FRIENDS_LIST_FAILED:
                    if (mFriendArr.size() > 0) {
                        mFriendArr.remove(0);
                    }
                    break;
                // Shared by every chain that reports through this handler: the user sees a toast
                // and that chain stops.
                case NETWORK_CONNECTION_FAILS:
                    Toast.makeText(BaseApplication.this, "没有链接到网络", Toast.LENGTH_SHORT).show();
                    break;
                case HTTP_TIMEOUT:
                    Toast.makeText(BaseApplication.this, "网络超时", Toast.LENGTH_SHORT).show();
                    break;
                // Same paging rule as for friends: pages up to wTotalpage, then the counter is
                // reset and the merge runs through readySyncWorkers.
                case GET_WORKMATES_LIST_SUCCESS:
                    if (wCurrentpage < wTotalpage) {
                        wCurrentpage++;
                        downLoadWorkmates(wCurrentpage);
                    } else {
                        wCurrentpage = 1;
                        readySyncWorkers();
                    }
                    break;
                // A workmate failure empties the whole queue, while a friend failure drops only
                // one marker.
                case GET_WORKMATES_LIST_FAILED:
                    mWorkArr.clear();
                    break;
                // Compares with != rather than <. With gTotalpage 2 the handler asks for page 2;
                // after page 2 it resets to 1 and starts fetching members group by group before
                // the merge.
                case GET_GROUPS_LIST_SUCCESS:
                    if (gCurrentpage != gTotalpage) {
                        gCurrentpage++;
                        downLoadGroup(gCurrentpage);
                    } else {
                        gCurrentpage = 1;
                        downLoadGroupMembers();
                    }
                    break;
                // No groups on the server: the merge runs with whatever is in myGroup. When
                // myGroup is empty, SyncGroups clears every local group row and member row.
                case GET_GROUP_LIST_NODATA:
                    readySyncGroup();
                    break;
                // Marks the group download as finished so that the next DownLoadsMyGroups can
                // start one; nothing is merged.
                case GET_GROUPS_LIST_FAILTURE:
                    isGroupOver = true;
                    break;
                // Favorites are written to the database as each page arrives, so the last page
                // needs no merge step and the handler simply stops asking.
                case GET_FAV_LIST:
                    if (fCurrentpage != fTotalpage) {
                        fCurrentpage++;
                        downLoadsMyFav(fCurrentpage);
                    }
                    break;
                // Every member result, including no-data and failure, moves on to the next group,
                // so one bad group does not stop the walk. Timeouts and connection errors go to
                // the toast cases instead and end the walk.
                case GET_GROUPS_MEMBER_LIST_SUCCESS:
                    downLoadGroupMembers();
                    break;
                case GET_GROUPS_MEMBER_LIST_NODATA:
                    downLoadGroupMembers();
                    break;
                case GET_GROUPS_MEMBER_LIST_FAILTURE:
                    downLoadGroupMembers();
                    break;
                // Card list paging. While pages remain, the next one is requested and
                // DOWNLOADSCARDALLSYNC is broadcast after each page. After the last page the
                // counters are reset, and if a card upload was queued in mCardsSyncTime, one entry
                // is removed and UPLOADSCARDSTART restarts the upload chain.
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
                // Posted with a delay by myDownLoadCard to poll the OCR server again through
                // DOWNLOADSCARDGO.
                case 10:
                    Intent intent8 = new Intent("DOWNLOADSCARDGO");
                    sendBroadcast(intent8);
                    break;
                // Posted 30 s after a rejected circle file upload. The broadcast makes
                // myUpLoadsBusi call uploadFile, which retries the first pending file.
                case 11:
                    Intent _intent5 = new Intent("UPLOADBUSIFILEFAIL");
                    sendBroadcast(_intent5);
                    break;
                // Sent 90 s after uploadSchFile finds a pending file missing on disk, or 30 s
                // after a rejected schedule file upload.
                case 17:
                    Intent _intent12 = new Intent("UPLOADSCHEDULEFILEFAIL");
                    instance.sendBroadcast(_intent12);
                    // falls through: a failure also ends the schedule upload
                case 18:
                    // Case 18 comes from uploadSchLoc, 90 s after the last location is sent.
                    // UPLOADSCHEDULEFILEOVER makes myUpLoadsSchedule start on the pending files.
                    Intent _intent13 = new Intent("UPLOADSCHEDULEFILEOVER");
                    instance.sendBroadcast(_intent13);
                    break;
                // Sent 2 s after checkMessageList updates the conversation list. The screen
                // reference is checked again here because the screen may have gone in the
                // meantime.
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
     * Sorts groups by the spelling that characterParser.getSelling produces for their names,
     * compared as plain strings. SyncGroups applies it to Config.public_groups after every merge.
     */
    Comparator<Group> comparator = new Comparator<Group>() {

        @Override
        public int compare(Group lhs, Group rhs) {// 汉字转换成拼音
            String pinYinl = characterParser.getSelling(lhs.getName());
            String pinYinr = characterParser.getSelling(rhs.getName());
            return pinYinl.compareTo(pinYinr);
        }
    };

    /**
     * Handler on the main looper that baiduCloudDownload uses to hand results back from its worker
     * thread.
     */
    private Handler mbUiThreadHandler = new Handler();

    // Walks Config.public_groups one by one; msg.obj is the index of the group to handle next
    private Handler mGroupMemberHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Results from getGroupMemberV2 (200 success, 300 for code "101", -1 failure, 400
            // timeout, 500 connection error) all carry the next index in msg.obj. Each of them
            // simply re-posts 100, so the walk goes on.
            switch (msg.what) {
                case 200:
                case 300:
                case -1: {
                    int index1 = (Integer) msg.obj;
                    Message msg1 = mGroupMemberHandler.obtainMessage(100, index1);
                    msg1.sendToTarget();
                    break;
                }
                case 100: {
                    int index = (Integer) msg.obj;
                    // An index past the end ends the walk and lets the next
                    // DownLoadsMyGroupsMember start another one.
                    if (Config.public_groups.size() > index) {
                        String roomID = Config.public_groups.get(index).getId();
                        // Only groups whose member list exists and is empty are fetched; null
                        // lists and filled lists are skipped. For groups A (empty list), B (null)
                        // and C (two members), the walk fetches A, steps past B and C, and ends.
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
            // Returning false lets Handler.handleMessage run as well; this handler does not
            // override it, so that call does nothing.
            return false;
        }
    });

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static String getIslogin() {
		return islogin;
	}

	public static void setIslogin(String islogin) {
		BaseApplication.islogin = islogin;
	}

	public static String getBinder() {
		return binder;
	}

	public static void setBinder(String binder) {
		BaseApplication.binder = binder;
	}

	public static String getChannelidStr() {
		return channelidStr;
	}

	public static void setChannelidStr(String channelidStr) {
		BaseApplication.channelidStr = channelidStr;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getInstance() {
		return instance;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public Day getmDayContents() {
		return mDay;
	}

	public void setmDayContents(Day mDay) {
		this.mDay = mDay;
	}

	public Week getmWeekContents() {
		return mWeek;
	}

	public void setmWeekContents(Week mWeek) {
		this.mWeek = mWeek;
	}

	public Month getmMonthContents() {
		return mMonth;
	}

	public void setmMonthContents(Month mMonth) {
		this.mMonth = mMonth;
	}

	public Map<String, Integer> getMap() {
		return map;
	}

	public void setMap(Map<String, Integer> map) {
		this.map = map;
	}

	public List<String> getRolenames() {
		return rolenames;
	}

	public void setRolenames(List<String> rolenames) {
		this.rolenames = rolenames;
	}

	public static String getUserNameString() {
		return userNameString;
	}

	public static void setUserNameString(String userNameString) {
		BaseApplication.userNameString = userNameString;
	}

	public static String getUserIdString() {
		return userIdString;
	}

	public static void setUserIdString(String userIdString) {
		BaseApplication.userIdString = userIdString;
	}

	/**
	 * Sets up the shared image loader with a 2 MB memory cache, one cached size per image in
	 * memory, MD5-based disk file names, the newest requests served first (LIFO) and loader
	 * threads two steps below normal priority. It is called from onCreate after instance is set.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		StorageUtils.getOwnCacheDirectory(
				BaseApplication.getInstance(), "imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Raises a notification for a chat-room message unless the user has muted that room. The mute
	 * flag lives in a preferences file named USERNAME + roomID + "_roomreceivemessage" under the
	 * key roomID. It defaults to true, so a room notifies until that flag is stored as false.
	 */
	public void notification(String from, String content, ChatRoom chatRoom) {

		if (Config.ISNEWVERSION == 0 && newMainActivity != null) {

			// With ISNEWVERSION 0, nothing is done until newMainActivity is set; with 1, until
			// ibuMainActivity is.
			SharedPreferences sp = newMainActivity.getSharedPreferences(
					Config.USERNAME + chatRoom.getRoomID()
							+ "_roomreceivemessage", Context.MODE_PRIVATE);
			if (sp.getBoolean(chatRoom.getRoomID(), true)) {
				// 如果前台无启动，并满足条件才发送消息
				if (!newMainActivityRun() && !currentChatRoomRun()
						&& !currentMeetingListRun()) {
					// The three checks cover the main list, the open chat room and the meeting
					// list.
					newMainActivity.notification(from, content);
				}

			}
		} else if (Config.ISNEWVERSION == 1 && ibuMainActivity != null) {
			SharedPreferences sp = ibuMainActivity.getSharedPreferences(
					Config.USERNAME + chatRoom.getRoomID()
							+ "_roomreceivemessage", Context.MODE_PRIVATE);
			if (sp.getBoolean(chatRoom.getRoomID(), true)) {
				if (!currentChatRoomRun() && !currentMeetingListRun()) {
				}
			}
		}
	}

	/**
	 * Each of these four checks returns true only when its screen reference is set and that
	 * screen's class is the top activity. A null reference returns false without asking the
	 * activity manager.
	 */
	public Boolean IBUMainActivityRun() {
		Boolean blResult = false;
		if (ibuMainActivity != null) {
			blResult = isRunOnForeground("com.belvolin.activity.IBUMainActivity");
		}
		return blResult;
	}

	public Boolean newMainActivityRun() {
		Boolean blResult = false;
		if (newMainActivity != null) {
			blResult = isRunOnForeground("com.garratia.ibu.activity.NewMainActivity");
		}
		return blResult;
	}

	public Boolean currentChatRoomRun() {
		Boolean blResult = false;
		if (mCurrentChatRoom != null) {
			blResult = isRunOnForeground("com.garratia.ibu.activity.ChatRoomActivity");
		}
		return blResult;
	}

	public Boolean currentMeetingListRun() {
		Boolean blResult = false;
		if (mCurrentMeetingList != null) {
			blResult = isRunOnForeground("com.garratia.ibu.activity.SmallMeetingListActivity");
		}
		return blResult;
	}

	/**
	 * The argument is compared with the fully qualified class name of the top activity in the
	 * first task that getRunningTasks(1) reports, not with a package name. A missing
	 * ActivityManager gives false.
	 */
	public Boolean isRunOnForeground(String packageName) {
		Boolean blResult = false;
		String pName = "";
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (activityManager == null) {
			blResult = false;
		} else {
			pName = activityManager.getRunningTasks(1).get(0).topActivity
					.getClassName();
			if (pName.equals(packageName)) {
				blResult = true;
			}
		}

		return blResult;

	}

	/**
	 * Reports whether sendTime falls on today or later. Both times have their hours, minutes and
	 * seconds set to zero, the gap is taken in whole seconds and divided into days, and only a
	 * positive gap gives false. A message from 23:00 yesterday checked at 08:00 gives a gap of
	 * 86400 s, which is one day, so the result is false. Any time today gives 0 and a future time
	 * gives a negative value, and both return true.
	 */
	public Boolean isToday(Date sendTime) {

		Calendar calst = Calendar.getInstance();
		Calendar caled = Calendar.getInstance();

		calst.setTime(sendTime);
		caled.setTime(new Date());

		// 设置时间为0时

		calst.set(java.util.Calendar.HOUR_OF_DAY, 0);

		calst.set(java.util.Calendar.MINUTE, 0);

		calst.set(java.util.Calendar.SECOND, 0);

		caled.set(java.util.Calendar.HOUR_OF_DAY, 0);

		caled.set(java.util.Calendar.MINUTE, 0);

		caled.set(java.util.Calendar.SECOND, 0);

		// 得到两个日期相差的天数

		int days = ((int) (caled.getTime().getTime() / 1000) - (int) (calst
				.getTime().getTime() / 1000)) / 3600 / 24;

		if (days > 0)
			return false;
		else
			return true;
	}

	/**
	 * Turns an incoming voice message into a stored chat record of type 2. An ack of two or more
	 * characters is treated as a delivery confirmation: a record is built with recordTime 0, its
	 * status is set to 0 in the database, and the open chat room is told through packetConfirm,
	 * with no download. Any other ack downloads the audio into AppConstants.RECORD_DIR and reads
	 * its length with MediaPlayer; only then is the record built, stored and passed to the
	 * screens.
	 */
	private void voiceDownLoad(String rommID, String roomName, String audioUrl,
			Date timestamp, String from, String nickName, String msgID,
			String ack, boolean isHistoryMessage, String to) {
		if (ack.length() > 1) {
			// 正常的语音消息，将文件名、消息时间、消息id、语音文件url放入到聊天记录实例中
			ChatRecordEntity entity = new ChatRecordEntity();
			// rommID may be a group address. getUserName takes the part after the slash as the
			// speaker, and getGroupName takes the part before it as the room.
			String userName = getUserName(rommID);
			String cName = getGroupName(rommID);
			// 判断这个id是否等于自己，是的话，取聊天对象的id放入到实体中
			String _roomID = "";
			// A message whose room part is the user's own name is filed under the other party,
			// given in to.
			if (cName.equals(Config.USERNAME)) {
				_roomID = to;
			} else {
				_roomID = cName;
			}
			entity.roomId = _roomID;
			// 群名称
			entity.roomName = getNickName(cName, nickName);
			entity.type = 2;
			entity.content = audioUrl;
			entity.sendTime = timestamp;
			// 判断是不是自己发出去的消息
			entity.isSend = rommID.equals(Config.USERNAME) ? 1 : 0;
			entity.isRead = isHistoryMessage ? 1 : 0;
			entity.logoUrl = MyFriendUntil.getHeadUrl(userName);
			entity.sender = rommID.equals(Config.USERNAME) ? Config.USERNAME
					: userName;
			entity.recordTime = 0;
			entity.nickName = nickName;
			entity.msgID = msgID;
			entity.status = 0;
			// 如果是聊天室，把此消息显示出来
			if (mCurrentChatRoom != null && ack.equals("")) {
				if (mCurrentChatRoom.chatRecordReceive(entity)) {
					entity.isRead = 1;
				}
			}
			if (ack.length() > 1) {
				ChatRecordDao.getInstance().setStatus(instance, msgID, 0);
				if (mCurrentChatRoom != null) {
					mCurrentChatRoom.packetConfirm(entity);
				}
			}
		} else {
			// Download path for ordinary voice messages. The local file name is the remote name
			// with its folders and extension removed, as produced by localAudioAdd.
			final String voiceNetPath = audioUrl;
			File file = new File(AppConstants.RECORD_DIR + "/"
					+ localAudioAdd(voiceNetPath));
			final RecordEntity request = new RecordEntity();
			final UpLoadBiz upLoadBiz = new UpLoadBiz(this);
			// Any earlier copy is deleted first, so the exists check that follows passes and the
			// audio is always fetched again.
			file.delete();
			if (file != null && !file.exists()) {
				request.medianame = localAudioAdd(voiceNetPath);
				request.recordPath = AppConstants.RECORD_DIR;
				// The callback runs when downloadRecord finishes. The record is only built once
				// the player has prepared the file, because its length comes from getDuration.
				upLoadBiz.downloadRecord(voiceNetPath, request, new UICallBack() {
					@Override
					public void callInMain(String resp) {
						try {
							MediaPlayer mediaPlayer = new MediaPlayer();
							mediaPlayer.reset();
							mediaPlayer.setDataSource(AppConstants.RECORD_DIR
									+ "/" + localAudioAdd(voiceNetPath));
							mediaPlayer.prepare();
							mediaPlayer
									.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(
												MediaPlayer mediaPlayer) {
											// The duration arrives in milliseconds and is stored
											// in whole seconds: 4500 ms becomes recordTime 4.
											int voiceLong = mediaPlayer
													.getDuration();
											mediaPlayer.release();
											// 正常的语音消息，将文件名、消息时间、消息id、语音文件url放入到聊天记录实例中
											ChatRecordEntity entity = new ChatRecordEntity();
											String userName = getUserName(rommID);
											String cName = getGroupName(rommID);
											// 判断这个id是否等于自己，是的话，取聊天对象的id放入到实体中
											String _roomID = "";
											if (cName.equals(Config.USERNAME)) {
												_roomID = to;
											} else {
												_roomID = cName;
											}
											entity.roomId = _roomID;
											// 群名称
											entity.roomName = getNickName(cName,
													nickName);
											entity.type = 2;
											entity.content = audioUrl;
											entity.sendTime = timestamp;
											// 判断是不是自己发出去的消息
											entity.isSend = rommID
													.equals(Config.USERNAME) ? 1
													: 0;
											entity.isRead = isHistoryMessage ? 1
													: 0;
											// The confirmation path uses MyFriendUntil.getHeadUrl
											// directly, but this path first looks the avatar up
											// among friends and workmates through getLogo.
											entity.logoUrl = getLogo(userName);
											entity.sender = rommID
													.equals(Config.USERNAME) ? Config.USERNAME
													: userName;
											entity.recordTime = voiceLong / 1000;
											entity.nickName = nickName;
											entity.msgID = msgID;
											entity.status = 0;
											// 如果是聊天室，把此消息显示出来
											if (mCurrentChatRoom != null
													&& ack.equals("")) {
												// The open chat room gets the record first. If it
												// accepts the record, the record is marked read so
												// the list views below treat it as read.
												if (mCurrentChatRoom
														.chatRecordReceive(entity)) {
													entity.isRead = 1;
												}
											}
											// The meeting list activity receives every record,
											// while the new-version fragment only receives unread
											// ones.
											if (mCurrentMeetingList != null) {
												mCurrentMeetingList
														.chatRecordReceive(entity);
											}
											if (entity.isRead == 0
													&& (Config.ISNEWVERSION == 1)
													&& (smallMeetingListFragment != null)) {
												smallMeetingListFragment
														.chatRecordReceive(entity);
											}
											if (ack.length() > 1) {
												ChatRecordDao.getInstance()
														.setStatus(instance,
																msgID, 0);
												if (mCurrentChatRoom != null) {
													mCurrentChatRoom
															.packetConfirm(entity);
												}
											} else {
												// 消息实体存入数据库，并获得消息id
												entity.id = (int) ChatRecordDao
														.getInstance()
														.addChatRecord(
																BaseApplication.this,
																entity);
												// When addChatRecord returns an id of 0, a toast
												// shows the audio address.
												if (entity.id == 0) {
													Toast.makeText(instance,
															audioUrl,
															Toast.LENGTH_SHORT)
															.show();
												}
												// A to value of "0" skips the conversation-list
												// update. Callers from ChatRoomsManager pass an
												// empty string, which does not match, so their
												// messages do update the list.
												if (!to.equals("0")) {
													checkMessageList(
															BaseApplication.this,
															entity, _roomID,
															isHistoryMessage);
												}
											}
											// Refreshes whichever main screen this build uses: the
											// activity when ISNEWVERSION is 0, the fragment when
											// it is 1. When ChatRoomsManager does not know the
											// room, the login state is pushed to the screen again.
											if (Config.ISNEWVERSION == 0) {
												if (!ChatRoomsManager
														.getInstance()
														.chatRoomExist(
																getGroupName(rommID))) {
													if (mCurrentMeetingList != null) {
														mCurrentMeetingList
																.getSmallMeetingListEx();
													}
													if (newMainActivity != null) {
														newMainActivity
																.setXmppServerLogin(isXmppServerLogin);
													}

												}

												if (newMainActivity != null
														&& mCurrentChatRoom == null) {
													newMainActivity
															.newMessageRefresh(
																	getGroupName(rommID),
																	1);
												}
											} else if (Config.ISNEWVERSION == 1) {
												if (!ChatRoomsManager
														.getInstance()
														.chatRoomExist(
																getGroupName(rommID))) {
													if (newMainFragment != null) {
														newMainFragment
																.setXmppServerLogin(isXmppServerLogin);
													}
												}

												if (newMainFragment != null
														&& mCurrentChatRoom == null) {
													newMainFragment
															.newMessageRefresh(
																	getGroupName(rommID),
																	1);
												}
											}
										}
									});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							getGroupName(rommID);
						}
					}
				});
			}
		}
	}

	/**
	 * Returns the file name without its folders and without anything from its first dot on:
	 * a/b/voice12.amr gives voice12. A name with no dot is returned whole.
	 */
	public String localAudioAdd(String add) {
		String[] strSplit = add.split("\\/");
		String[] audiostrSplit = strSplit[strSplit.length - 1].split("\\.");
		return audiostrSplit[0];
	}

	/**
	 * Adds or updates the conversation-list row for contactName. An open chat room takes
	 * precedence over the history flag, so while mCurrentChatRoom is set the row is always written
	 * with state 1.
	 */
	public void checkMessageList(Context context, ChatRecordEntity entity,
			String contactName, boolean isHistoryMessage) {
		boolean isExists = ChatRecordDao.getInstance().isChatMessageExists(
				context, contactName);
		// 已存在则更新：0为收到未读消息，1为正在进行聊天，2为历史消息
		if (isExists) {
			if (mCurrentChatRoom != null) {
				ChatRecordDao.getInstance().updateChatMessage(context, entity,
						1);
			} else {
				if (isHistoryMessage) {
					ChatRecordDao.getInstance().updateChatMessage(context,
							entity, 2);
				} else {
					ChatRecordDao.getInstance().updateChatMessage(context,
							entity, 0);
				}
			}
		} else {
			if (mCurrentChatRoom != null) {
				ChatRecordDao.getInstance().addChatMessage(context, entity, 1);
			} else {
				if (isHistoryMessage) {
					ChatRecordDao.getInstance().addChatMessage(context, entity,
							2);
				} else {
					ChatRecordDao.getInstance().addChatMessage(context, entity,
							0);
				}
			}
		}
		// The main list refresh runs later, as case 16 of myHandler.
		if (ibuMainActivity != null) {
			Message msg = myHandler.obtainMessage();
			msg.what = 16;
			myHandler.sendMessageDelayed(msg, 2000); // 2s后执行
		}

	}

	public String getNickName(String userName, String nick) {
		String nickName = "";
		for (Partner p : Config.public_friends) {
			if (p.getId().equals(userName)) {
				nickName = p.getName();
				return nickName;
			}
		}
		for (Partner p : Config.public_workmates) {
			if (p.getId().equals(userName)) {
				nickName = p.getName();
				return nickName;
			}
		}
		if (userName.contains("muc.")) {
			userName = userName.split("\\/")[0];
		}
		for (Group p : Config.public_groups) {
			String pName = p.getId() + "@" + "muc."
					+ Config.OPENFIRE_DOAMIN;
			if (pName.equals(userName)) {
				nickName = p.getName();
				return nickName;
			}
		}
		if (nickName.equals("")) {
			nickName = nick;
		}
		return nickName;
	}

	/**
	 * Fetches one page of friends on a new thread and reports the result through myHandler. The
	 * body is the JSON built by getData, and the reply is expected to carry code, totalpage and an
	 * items array. On code "100" every item becomes a Partner appended to myFriends while holding
	 * its lock. Codes 202, 505, 101 and 102 map to values myHandler has no case for, so those
	 * replies end the chain.
	 */
	public void downLoadFriends(final int currentpages) {
		new Thread(new Runnable() {
			public void run() {

				String response = "", code = "";
				JSONObject jo = null;
				Message message = new Message();
				try {

					response = NetUtil
							.NewHttpPost(Config.IBU_GETFRIENDSLIST,
									getData(currentpages), Config.USERNAME,
									61001);
					// An empty reply counts as a failure.
					if (!"".equals(response)) {
						try {
							jo = JsonUtils.getObject(response);
							// If the reply is not JSON, code stays empty and the reply falls
							// through to GET_FRIENDS_LIST_FAILED.
							code = jo.getString("code");
						} catch (JSONException ex) {
							System.out.println(ex.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_FRIENDS_LIST_SUCCESS;
							// Every page overwrites the total, so the handler always compares
							// against the server's latest figure.
							mTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							synchronized (myFriends) {
								JSONArray ja = jo.getJSONArray("items");
								for (int i = 0; i < ja.length(); i++) {

									JSONObject joo = (JSONObject) ja.get(i);
									Partner partner = new Partner();
									partner.setIDS(joo.getString("id"));
									partner.setId(joo.getString("faccount"));
									partner.setName(joo.getString("fusername"));

									// Every friend gets the same fixed sex value, since the reply
									// has no field for it.
									partner.setSex("男");

									partner.setSignture(joo
											.getString("signature"));
									partner.setHeaderImg(joo
											.getString("headerImg"));
									myFriends.add(partner);
								}
							}
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("102".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = GET_FRIENDS_LIST_NODATA;
						} else {
							message.what = GET_FRIENDS_LIST_FAILED;
						}

					} else {
						message.what = GET_FRIENDS_LIST_FAILED;
					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException ce) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_FRIENDS_LIST_FAILED;
				}
				// Sent in every case, including after any caught exception, so the handler always
				// learns the outcome.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 下载所有人的工作人员列表
	 */
	public void downLoadWorkmates(final int currentpages) {
		// Same pattern as downLoadFriends, except that the body is form-encoded (username,
		// currentpage, flag=1) and each item also carries phone, sex and department, which are
		// kept on the staged Partner.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				JSONObject jo = null;
				JSONArray ja = null;
				try {
					String req = "";
					req += "username=" + Config.USERNAME;
					req += "&currentpage=" + currentpages;
					req += "&flag=1";
					String res = NetUtil.HttpPost(Config.GET_CHANGER_LIST,
							req, 61001);
					if ("".equals(res)) {
						message.what = GET_WORKMATES_LIST_FAILED;
					} else {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							message.what = GET_WORKMATES_LIST_SUCCESS;
							wTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							synchronized (myWorkmates) {
								ja = jo.getJSONArray("items");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									Partner partner = new Partner();
									partner.setIDS(joo.getString("id"));
									partner.setId(joo.getString("account"));
									partner.setName(joo.getString("name"));
									partner.setPhone(joo.getString("phone"));
									partner.setSex(joo.getString("sex"));
									partner.setHeaderImg(joo
											.getString("headerImg"));
									partner.setDept(joo
											.getString("departmentName"));
									myWorkmates.add(partner);
								}
							}
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("102".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = 6100110;
						} else {
							message.what = GET_WORKMATES_LIST_FAILED;
						}
					}

				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (java.net.ConnectException con) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					message.what = GET_WORKMATES_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 同步工作人员列表
	 */
	private void SyncWorkMates() {
		ArrayList<String> fList = new ArrayList<String>();
		ArrayList<Partner> yWorkmates = new ArrayList<Partner>();
		if (myWorkmates.size() > 0) {
			synchronized (myWorkmates) {
				for (Partner p : myWorkmates) {
					if (p != null) {
						boolean exists = false;
						fList.add(p.getId());
						exists = ChatRecordDao.getInstance().isFWExists(this,
								p.getId(), 2);
						if (exists) {
							ChatRecordDao.getInstance().updateContacts(this,
									p.getId(), p.getName(), p.getSignture(),
									p.getSex(), 2, p.getIDS(), p.getHeaderImg(),
									null);
							for (Partner pp : Config.public_workmates) {
								if (pp.getId().equals(p.getId())) {
									pp.setName(p.getName());
									pp.setSex(p.getSex());
									pp.setHeaderImg(p.getHeaderImg());
									pp.setSignture(p.getSignture());
									pp.setPhone(p.getPhone());
									pp.setDept(p.getDept());
									pp.setIDS(p.getIDS());
									break;
								}
							}
						} else {
							ChatRecordDao.getInstance().addContacts(this,
									p.getId(), p.getName(), p.getSignture(),
									p.getSex(), 2, p.getIDS(), p.getHeaderImg(),
									p.getWallPaperImage());
							yWorkmates.add(p);
						}
					}
				}
				// New entries are appended only after the loop, so the update search above never
				// reaches them.
				Config.public_workmates.addAll(yWorkmates);
				// Clearing the staging list stops the next run from merging the same pages twice.
				myWorkmates.clear();
			}
		}
		if (Config.public_workmates.size() > 0) {
			ArrayList<Partner> nWorkmates = new ArrayList<Partner>();
			for (Partner p : Config.public_workmates) {
				if (!fList.contains(p.getId())) {
					ChatRecordDao.getInstance().deleteContacts(this, p.getId(),
							2);
					nWorkmates.add(p);
				}
			}
			Config.public_workmates.removeAll(nWorkmates);
		}

		// One queue marker is used up per merge. If another remains, DownLoadWorkmatesOver starts
		// a fresh download from page 1; otherwise reDrawFriendsWorks is broadcast.
		if (mWorkArr.size() > 0) {
			mWorkArr.remove(0);
		}
		if (mWorkArr.size() > 0) {
			// 完成
			Intent intent13 = new Intent("DownLoadWorkmatesOver");
			instance.sendBroadcast(intent13);
		} else {
			// 没有同步工作人员数据
			Intent intent14 = new Intent("reDrawFriendsWorks");
			instance.sendBroadcast(intent14);
		}
		Log.e(BaseApplication.class.getName(), "workers_sync_over");

	}

	/**
	 * 同步群组成员
	 */
	private void downLoadGroupMembers() {
		if (myGroup.size() > gl) {
			if (myGroup.size() > 0) {
				String groupID = myGroup.get(gl).getId();
				// 下载所有的群详细资料
				getGroupMember(groupID);
			}
			gl++;

		} else {
			// 所有群同步完成
			readySyncGroup();
			gl = 0;
		}
	}

	/** 开始同步群 */
	private void readySyncGroup() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 交谈数据 和群 同步
				synchronized (Config.public_groups) {
					SyncGroups();
				}
			}
		}).start();
	}

	/** 开始同步设备工作人员 */
	private void readySyncWorkers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (Config.public_workmates) {
					SyncWorkMates();
				}
			}
		}).start();
	}

	/** 开始同步朋友 */
	private void readSyncFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (Config.public_friends) {
					SyncFriends();
				}
			}
		}).start();

	}

	/**
	 * Builds the paging body; for page 3 it is {"currentpage":"3"}.
	 */
	public String getData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\"");
		sb.append("}");
		return sb.toString();
	}

	/** 重建数据库的朋友 */
	private void SyncFriends() {
		ArrayList<String> fList = new ArrayList<String>();

		if (myFriends.size() > 0) {
			synchronized (myFriends) {
				ArrayList<Partner> yFriends = new ArrayList<Partner>();
				for (Partner p : myFriends) {
					fList.add(p.getId());
					if (p != null) {
						boolean exists = false;
						if (p.getId() != null) {
							exists = ChatRecordDao.getInstance().isFWExists(
									instance, p.getId(), 1);

						}

						if (exists) {
							ChatRecordDao.getInstance().updateContacts(instance,
									p.getId(), p.getName(), p.getSignture(),
									p.getSex(), 1, p.getIDS(), p.getHeaderImg(),
									null);
							for (Partner pp : Config.public_friends) {
								if (pp.getId().equals(p.getId())) {
									pp.setIDS(p.getIDS());
									pp.setName(p.getName());
									pp.setSex(p.getSex());
									pp.setHeaderImg(p.getHeaderImg());
									pp.setSignture(p.getSignture());
									break;
								}
							}
						} else {

							ChatRecordDao.getInstance().addContacts(this,
									p.getId(), p.getName(), p.getSignture(),
									p.getSex(), 1, p.getIDS(), p.getHeaderImg(),
									p.getWallPaperImage());
							yFriends.add(p);
						}
					}

				}
				Config.public_friends.addAll(yFriends);
				myFriends.clear();
			}

		}

		if (Config.public_friends.size() > 0) {
			ArrayList<Partner> nFriends = new ArrayList<Partner>();
			for (Partner p : Config.public_friends) {
				if (!fList.contains(p.getId())) {
					ChatRecordDao.getInstance().deleteContacts(instance,
							p.getId(), 1);
					nFriends.add(p);
				}
			}
			Config.public_friends.removeAll(nFriends);
		}
		if (mFriendArr.size() > 0) {
			mFriendArr.remove(0);
		}
		if (mFriendArr.size() > 0) {
			// 完成
			Intent intent13 = new Intent("DownLoadsMyFriendsOver");
			instance.sendBroadcast(intent13);
		} else {
			// 没有待同步的数据
			Intent intent14 = new Intent("reDrawFriendsWorks");
			instance.sendBroadcast(intent14);
		}
		Intent intent12 = new Intent("DownLoadsMWOver");
		instance.sendBroadcast(intent12);
		Log.e(BaseApplication.class.getName(), "frineds_sync_over");

	}

	/**
	 * Same body shape as getData, used for the group list.
	 */
	private String getGroupData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Body for a group detail request; for room 42 it is {"roomId":"42"}.
	 */
	private String getGroupDetailData(String roomID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"roomId\":\"" + roomID + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 下载群
	 */
	private void downLoadGroup(final int currentpage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				JSONObject jo = null;
				JSONArray ja = null;
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETMUCLIST,
							getGroupData(currentpage), Config.USERNAME, 61001);
					if ("".equals(res)) {
						message.what = GET_GROUPS_LIST_FAILTURE;
					} else {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());

						}
						if ("100".equals(code)) {
							message.what = GET_GROUPS_LIST_SUCCESS;
							gTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							ja = jo.getJSONArray("items");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Group group = new Group();
								group.setId(joo.getString("roomId"));
								group.setName(joo.getString("roomName").trim());
								group.setOwnerAccount(joo
										.getString("ownerAccount"));
								group.setCreateDate(joo.getString("createDate"));
								group.setIsGroup(joo.getString("isGroup"));
								myGroup.add(group);
							}

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = GET_GROUP_LIST_NODATA;
						} else {
							message.what = GET_GROUPS_LIST_FAILTURE;
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (java.net.ConnectException con) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					message.what = GET_GROUPS_LIST_FAILTURE;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/***
	 * 获取群列表成员
	 */
	private void getGroupMember(final String roomID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "", roomid = "";
				Message message = new Message();
				JSONObject jo = null;
				JSONArray ja = null;
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETMUCDETAIL,
							getGroupDetailData(roomID), Config.USERNAME, 61001);
					if ("".equals(res)) {
						message.what = GET_GROUPS_MEMBER_LIST_FAILTURE;
					} else {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							roomid = jo.getString("roomId");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());

						}
						if ("100".equals(code)) {
							message.what = GET_GROUPS_MEMBER_LIST_SUCCESS;
							ja = jo.getJSONArray("items");
							ArrayList<GroupMember> gList = new ArrayList<GroupMember>();
							String roomNameSet = "";
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								GroupMember groupMember = new GroupMember();
								groupMember.setGroupId(joo.getString("roomId"));
								groupMember.setAccount(joo.getString("account"));
								groupMember.setIsOwner(joo.getString("isOwner"));
								groupMember.setEmployeeName(joo
										.getString("employeeName"));
								groupMember.setIsRec(joo.getString("isRec"));
								groupMember.setState(joo.getString("state"));
								gList.add(groupMember);
								if (i < 3) {
									roomNameSet += ","
											+ groupMember.getEmployeeName();
								}
							}
							if (!roomNameSet.equals("")) {
								roomNameSet = roomNameSet.substring(1);
							}
							for (Group ll : myGroup) {
								if (ll.getId().equals(roomid)) {
									ll.setMemberList(gList);
								}
							}

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = GET_GROUPS_MEMBER_LIST_NODATA;
						} else {
							message.what = GET_GROUPS_MEMBER_LIST_FAILTURE;
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (java.net.ConnectException con) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					message.what = GET_GROUPS_MEMBER_LIST_FAILTURE;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 同步群数据
	 */
	private void SyncGroups() {
		ArrayList<String> mL = new ArrayList<String>();
		ArrayList<String> mN = new ArrayList<String>();
		// 本地或者内存中存在
		for (Group g1 : Config.public_groups) {

			mL.add(g1.getId());
		}
		// 将下载数据同步到内存
		if (myGroup.size() > 0) {

			for (Group g : myGroup) {

				mN.add(g.getId());
				if (mL.contains(g.getId())) {
					// 数据库存在这个群
					// 更新所有群成员资料
					if (g.getMemberList() != null) {

						for (int i = 0; i < g.getMemberList().size(); i++) {
							GroupMember mg = g.getMemberList().get(i);

							ChatRecordDao.getInstance().updateGroupMember(this,
									mg);
						}
					}
					// 更新群
					ChatRecordDao.getInstance().updateGroup(this, g.getId(),
							g.getName(), g.getOwnerAccount(),
							g.getCreateDate(), g.getIsGroup());
					// 更新列表信息
					for (Group gg : Config.public_groups) {
						if (gg.getId().equals(g.getId())) {
							gg.setName(g.getName());
							gg.setOwnerAccount(g.getOwnerAccount());
							gg.setMemberList(g.getMemberList());
							gg.setIsGroup(g.getIsGroup());
						}
					}

				} else {

					boolean isExists = ChatRecordDao.getInstance().isGroupExists(
							instance, g.getId());
					if (isExists) {
						ChatRecordDao.getInstance().deleteGroupMember(instance,
								g.getId());
						ChatRecordDao.getInstance().deleteGroup(instance,
								g.getId());
					}
					/**
					 * 新增
					 */
					ChatRecordDao.getInstance().addGroup(this, g.getId(),
							g.getName(), g.getOwnerAccount(),
							g.getCreateDate(), g.getIsGroup());
					if (g.getMemberList() != null) {

						for (int i = 0; i < g.getMemberList().size(); i++) {
							GroupMember mg = g.getMemberList().get(i);
							boolean isExtes = ChatRecordDao.getInstance()
									.isGroupMemberExists(instance,
											mg.getGroupId(), mg.getAccount());
							if (!isExtes) {
								ChatRecordDao.getInstance().addGroupMember(
										this, mg);
							}
						}
					}
					// 更新列表信息
					Config.public_groups.add(g);
					// Recording the new id means a group listed twice by the server is added only
					// once; the second copy takes the update branch.
					mL.add(g.getId());
				}
			}

			// Anything in memory that the server no longer lists is removed from both the database
			// and the list.
			ArrayList<Group> rGroups = new ArrayList<Group>();
			for (Group g2 : Config.public_groups) {

				if (!mN.contains(g2.getId())) {
					rGroups.add(g2);
					ChatRecordDao.getInstance().deleteGroup(instance, g2.getId());
				}
			}
			Config.public_groups.removeAll(rGroups);
			Collections.sort(Config.public_groups, comparator);
			gl = 0;
			isGroupOver = true;
			// myGroupDownLoads raises gro to 1 when it was 0, so after this decrement gro is
			// normally 0 and DownLoadsMyGROUPOver is sent. A positive value sends
			// DownLoadsMyGroupsOver instead.
			gro--;
			if (gro > 0) {

				// 完成
				Intent intent2 = new Intent("DownLoadsMyGroupsOver");
				sendBroadcast(intent2);

			} else {
				Intent intent2 = new Intent("DownLoadsMyGROUPOver");
				sendBroadcast(intent2);
			}

			myGroup.clear();
		} else {
			// 没有下载到群，清空本地群数据
			myGroup.clear();
			isGroupOver = true;
			Config.public_groups.clear();
			ChatRecordDao.getInstance().deleteGroupMember(this);
			ChatRecordDao.getInstance().deleteGroup(this);
		}

		Log.e(BaseApplication.class.getName(), "groups_sync_over");

	}

	/** 群聊地址取斜杠后的昵称 */
	private String getUserName(String username) {
		String nickName = username;
		if (username.contains("muc.")) {
			nickName = username.split("\\/")[1];
		}
		return nickName;
	}

	private String getGroupName(String username) {
		String nickName = username;
		if (username.contains("muc.")) {
			nickName = username.split("\\/")[0];
		}
		return nickName;
	}

    /**
     * Fetches the signed-in user's profile with the form body username=<USERNAME> and copies its
     * fields into the static Config.EMPLOYEE* values. Fields that were set before a JSONException
     * keep their new values. On code "100", DownLoadsMyOver is broadcast.
     */
    private void downLoadsMy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.QUERY_PREVIEW_LIST_URL;
                String param = "username="+Config.USERNAME;
                String code = "";
                Message message = new Message();
                try {
                    String strData = NetUtil.HttpPost(url, param, Integer.valueOf(1001));
                    if (!strData.equals("")) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(strData);
                            code = jo.getString("code");
                            if(jo.getString("headerImg") != null && !jo.getString("headerImg").equals("")){
                                Config.EMPLOYEESIGN = jo.getString("signature");
                                Config.EMPLOYEENAME = jo.getString("employeeName");
                                Config.EMPLOYEEDEPT = jo.getString("deptName");
                                Config.EMPLOYEESEX = jo.getString("sex");
                                Config.EMPLOYEEIMAGE = jo.getString("headerImg");
                                Config.EMPLOYEEQQ = jo.getString("qq");
                                Config.EMPLOYEEEMAIL = jo.getString("email");
                                Config.EMPLOYEEPHONE = jo.getString("phone");
                                Config.EMPLOYEEBIRTHDAY = jo.getString("birthday");
                            }else{
                                Config.EMPLOYEESIGN = jo.getString("signature");
                                Config.EMPLOYEENAME = jo.getString("employeeName");
                                Config.EMPLOYEEDEPT = jo.getString("deptName");
                                Config.EMPLOYEESEX = jo.getString("sex");
                                Config.EMPLOYEEIMAGE = jo.getString("headerImg");
                                Config.EMPLOYEEQQ = jo.getString("qq");
                                Config.EMPLOYEEEMAIL = jo.getString("email");
                                Config.EMPLOYEEPHONE = jo.getString("phone");
                                Config.EMPLOYEEBIRTHDAY = jo.getString("birthday");
                            }
                            // Any profile field left null becomes an empty string, so readers can
                            // call string methods on it.
                            if(Config.EMPLOYEESIGN == null){
                                Config.EMPLOYEESIGN = "";
                            }
                            if(Config.EMPLOYEENAME == null){
                                Config.EMPLOYEENAME = "";
                            }
                            if(Config.EMPLOYEEDEPT == null){
                                Config.EMPLOYEEDEPT = "";
                            }
                            if(Config.EMPLOYEESEX == null){
                                Config.EMPLOYEESEX = "";
                            }
                            if(Config.EMPLOYEEQQ == null){
                                Config.EMPLOYEEQQ = "";
                            }
                            if(Config.EMPLOYEEEMAIL == null){
                                Config.EMPLOYEEEMAIL = "";
                            }
                            if(Config.EMPLOYEEPHONE == null){
                                Config.EMPLOYEEPHONE = "";
                            }
                            if(Config.EMPLOYEEBIRTHDAY == null){
                                Config.EMPLOYEEBIRTHDAY = "";
                            }
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = 100101;
                            Intent intentPic = new Intent("DownLoadsMyOver");
                            sendBroadcast(intentPic);
                            Intent intentPicAgain = new Intent("DownLoadsMyOver");
                            sendBroadcast(intentPicAgain);
                        }
                    } else if ("101".equals(code)) {
                        message.what = -3;
                    } else if ("106".equals(code)) {
                        message.what = -2;
                    } else if ("202".equals(code)) {
                        message.what = -1;
                    } else if ("505".equals(code)) {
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
                // The what values set here (100101 to 100104, -1, -2, -3 and 505) have no case in
                // myHandler, so sending the message leads to no further step.
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Fetches one page of favorites and writes every item straight to the database through addFav;
     * myHandler then asks for the next page until fTotalpage is reached. Paging restarts only
     * through myDownLoadsFav, which also empties the table first.
     */
    private void downLoadsMyFav(int fcur) {
        final int fucurnew = fcur;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.IBU_GETFAVLIST;
                String param = getFavData(fucurnew);
                String code = "";
                Message message = new Message();
                try {
                    String strData = NetUtil.NewHttpPost(url, param, Config.USERNAME, 61001);
                    if (!strData.equals("")) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(strData);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_FAV_LIST;
                            fTotalpage = Integer.parseInt(jo.getString("totalpage"));
                            JSONArray ja = jo.getJSONArray("items");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = (JSONObject) ja.get(i);
                                String favoritesId = joo.getString("favoritesId");
                                joo.getString("account");
                                String favoritesType = joo.getString("favoritesType");
                                String favoritesValue = joo.getString("favoritesValue");
                                String state = joo.getString("state");
                                String createDate = joo.getString("createDate");
                                ChatRecordDao.getInstance().addFav(BaseApplication.this, "0", favoritesValue, favoritesType, createDate, favoritesId, state);
                            }
                        }
                    } else if ("101".equals(code)) {
                        message.what = -3;
                    } else if ("106".equals(code)) {
                        message.what = -2;
                    } else if ("202".equals(code)) {
                        message.what = -1;
                    } else if ("505".equals(code)) {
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
                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Same paging body as getData.
     */
    private String getFavData(int currentpage) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * First link of the circle upload chain. Pending images are sent first, then voice records
     * (uploadVoc), then files (uploadFile). Each upload result is broadcast back to myUpLoadsBusi,
     * which calls the same step again, so items leave the database one by one until every list is
     * empty.
     */
    private void uploadPic() {
        //从数据库中获取待上传的图片
        ArrayList<ImageEntity> imageEntities = ChatRecordDao.getInstance().getBusiList(this);
        if (imageEntities.size() > 0) {
            List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
            List<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
            // The whole pending image list is handed over under the first entry's themeId, but
            // after a success only that first entry is removed from the database.
            doUploadAll(imageEntities.get(0).themeId, locationEntities,
                    imageEntities, voiceEntities);
        } else if (imageEntities.size() == 0) {
            uploadVoc();
        }
    }

    private void uploadVoc() {
        ArrayList<RecordEntity> voiceEntities = ChatRecordDao.getInstance().getBusiListVoc(this);
        if (voiceEntities.size() > 0) {
            List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
            List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
            doUploadAll(voiceEntities.get(0).themeId, locationEntities, imageEntities, voiceEntities);
        } else if (voiceEntities.size() == 0) {
            uploadFile();
        }
    }

    /**
     * When no files remain, DownLoadsMyBUSI is broadcast with type 2.
     */
    private void uploadFile() {
        ArrayList<ArticalEntity> artEntities = ChatRecordDao.getInstance().getBusiListFile(instance);
        if (artEntities.size() > 0) {
            doUploadFile(artEntities.get(0).id, artEntities);
        } else {
            Intent intentBusi = new Intent(
                    "DownLoadsMyBUSI");
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            intentBusi.putExtras(bundle);
            instance.sendBroadcast(intentBusi);
        }
    }


    /**
     * 上传文件的方法
     */
    private void doUploadFile(final String mBusinessCircleId, final List<ArticalEntity> artEntities) {
        mUpLoadBiz.UploadFile(Config.IBU_BMEETINGFILE, mBusinessCircleId, artEntities, new UICallBack() {
            @Override
            public void callInMain(String resp) {
                if (resp != null) {
                    Type type = new TypeToken<ThemeDetailEntity>() {
                    }.getType();
                    ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
                    if (responseEntity.code == 100) {
                        //清除数据库中存储的数据
                        ChatRecordDao.getInstance().deleteBusi(instance, mBusinessCircleId, artEntities.get(0).articalPath, "2");
                        //删除本地文件
                        if (artEntities.size() > 0) {
                            File file = new File(artEntities.get(0).articalPath);
                            boolean isDelete = ChatRecordDao.getInstance().isDeleteFile(instance, artEntities.get(0).articalPath);
                            if (isDelete) {
                                file.delete();
                            }
                        }
                        Intent intentPic = new Intent(
                                "UPLOADBUSIFILEOVER");
                        sendBroadcast(intentPic);
                    } else {
                        Message msg = new Message();
                        msg.what = 11;
                        myHandler.sendMessageDelayed(msg, 30 * 1000);
                    }
                }
            }
        });
    }

    /**
     * 上传所有文件的方法
     */
    public void doUploadAll(final String mBusinessCircleId, final List<LocationEntity> locationEntities, final List<ImageEntity> imageEntities, final List<RecordEntity> voiceEntities) {
        mUpLoadBiz.UploadAllNew(Config.IBU_UPLOADBCIRCLE, mBusinessCircleId, locationEntities, imageEntities, voiceEntities, new UICallBack() {
            @Override
            public void callInMain(String resp) {
                if (resp != null) {
                    Type type = new TypeToken<ThemeDetailEntity>() {
                    }.getType();
                    ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
                    if (responseEntity.code == 100) {
                        //删除本地文件
                        if (imageEntities.size() > 0) {
                            String imgPath = imageEntities.get(0).imagePath;
                            //清除数据库中存储的数据
                            ChatRecordDao.getInstance().deleteBusi(instance, mBusinessCircleId, imageEntities.get(0).imagePath, "0");
                            File file = new File(imgPath);
                            boolean isDelete = ChatRecordDao.getInstance().isDeleteFile(instance, imgPath);
                            if (isDelete) {
                                file.delete();
                            }
                            Intent intentPic = new Intent(
                                    "UPLOADBUSIIMGOVER");
                            sendBroadcast(intentPic);
                        } else if (voiceEntities.size() > 0) {
                            String vocPath = voiceEntities.get(0).recordPath;
                            //清除数据库中存储的数据
                            ChatRecordDao.getInstance().deleteBusi(instance, mBusinessCircleId, voiceEntities.get(0).recordPath, "1");
                            boolean isDelete = ChatRecordDao.getInstance().isDeleteFile(instance, vocPath);
                            File file = new File(vocPath);
                            if (isDelete) {
                                file.delete();
                            }
                            Intent intentPic = new Intent(
                                    "UPLOADBUSIVOCOVER");
                            sendBroadcast(intentPic);
                        }
                    } else {
                        if (imageEntities.size() > 0) {
                            Intent intentPic = new Intent(
                                    "UPLOADBUSIIMGFAIL");
                            sendBroadcast(intentPic);
                        } else if (voiceEntities.size() > 0) {
                            Intent intentPic = new Intent(
                                    "UPLOADBUSIVOCFAIL");
                            sendBroadcast(intentPic);
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores recognised card fields for the local card with this uuid. The data is a one-element
     * JSON array with empty ids, no images or advocate links, isSelf and isEdit set to true and
     * the user as owner, saved together with type through ChatRecordDao.updateCard. myDownLoadCard
     * passes "2" when the OCR result's fields value is "100" and "1" otherwise.
     */
    private long updateCard(String uuid, String nickName, String phone,
                            String postalAddress, String cmpy, String cmpyPos, String mail,
                            String cmpyTel, String fax, String web, String type, String imgPath,
                            String secondPhone) {
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("cardsId", "");
            json.put("cardsGroupId", "");
            json.put("nickName", nickName);
            json.put("userPost", cmpyPos);
            json.put("companyName", cmpy);
            json.put("phone", phone);
            json.put("email", mail);
            json.put("companyTel", cmpyTel);
            json.put("companyFax", fax);
            json.put("homePage", web);
            json.put("locationx", "");
            json.put("locationy", "");
            json.put("locationName", postalAddress);
            json.put("imagePath", "");
            json.put("imagePathBig", "");
            json.put("phone2", secondPhone);
            json.put("businessProposition", "");
            json.put("cardsOther", "");
            json.put("advocateMiniUrl1", "");
            json.put("advocateUrl1", "");
            json.put("advocateMiniUrl2", "");
            json.put("advocateUrl2", "");
            json.put("advocateMiniUrl3", "");
            json.put("advocateUrl3", "");
            json.put("advocateMiniUrl4", "");
            json.put("advocateUrl4", "");
            json.put("advocateMiniUrl5", "");
            json.put("advocateUrl5", "");
            json.put("isSelf", true);
            json.put("isEdit", true);
            json.put("ownerAccount", Config.USERNAME);
            json.put("notes", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(json);
        String items = array.toString();
        return ChatRecordDao.getInstance()
                .updateCard(instance, uuid, items, type);
    }

    /**
     * Picks the next local card to send, trying sync status "2", then "4", "5" and "3". Status "5"
     * deletes the card on the server, through the exchange endpoint when another account owns it;
     * "3" uploads the card image; "2" and "4" save the card data. With no pending card, the server
     * list is pulled through syncLocalCard. Each step's result broadcast calls this method again,
     * so cards are sent one at a time.
     */
    private void startSyncCard() {
        Card card = null;
        card = ChatRecordDao.getInstance().getCardByStatus(instance, "2");
        if (card == null) {
            card = ChatRecordDao.getInstance().getCardByStatus(instance, "4");
        }
        if (card == null) {
            card = ChatRecordDao.getInstance().getCardByStatus(instance, "5");
        }
        if (card == null) {
            card = ChatRecordDao.getInstance().getCardByStatus(instance, "3");
        }
        if (card != null) {
            if (card.getIsSync().equals("5")) {
                card.getOwnerAccount();
                boolean eq = card.getOwnerAccount().equals(Config.USERNAME);
                if (eq) {
                    deleteCard(card.getCardsID());
                } else {
                    deleteExchangeCard(card.getCardsID());
                }
            } else if (card.getIsSync().equals("3")) {
                List<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
                List<LocationEntity> locationEntities = new ArrayList<>();
                List<ImageEntity> imageEntities = new ArrayList<>();
                String imgPath = "";
                if (card.getImagePath().startsWith("file:/")) {
                    imgPath = card.getImagePath().substring(6);
                }
                ImageEntity entity = new ImageEntity();
                entity.themeId = card.getCardsID();
                entity.imagePath = imgPath;
                entity.createtime = card.getCreateDate();
                File file = new File(card.getImagePath());
                entity.imgname = file.getName();
                imageEntities.add(entity);
                doUploadCardImg(card, locationEntities, imageEntities,
                        voiceEntities);
            } else {
                addOrUpdateCard(card, card.getIsSync());
            }
        } else {
            syncLocalCard();
        }
    }

    /**
     * Pulls the server card list at the current card page, but only when isCardNoUp reports false.
     */
    private void syncLocalCard() {
        boolean sync = ChatRecordDao.getInstance().isCardNoUp(instance);
        if (!sync) {
            getCardList("", cCurrentpage, "");
        }
    }

    /**
     * Sends one card to the server on a new thread. On code "100" the returned cardsId is saved on
     * the local row found by UUID; status "2" moves to "3" so the image is uploaded next, and "4"
     * moves to "0". UPLOADSCARDOK or UPLOADSCARDFAILER is then broadcast for myUpLoadCard, which
     * calls startSyncCard again only for OK.
     */
    public void addOrUpdateCard(final Card card, final String sync) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.IBU_ADDSAVECARD;
                String param = getCardData(card);
                String code = "";
                Message message = new Message();
                Intent intent = new Intent();
                try {
                    String strData = NetUtil.NewHttpPost(url, param, Config.USERNAME, 61001);
                    if (!strData.equals("")) {
                        JSONObject jo = null;
                        try {
                            jo = JsonUtils.getObject(strData);
                            code = jo.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }

                        if ("100".equals(code)) {
                            message.what = ADD_CARD_SUCCESS;
                            String cardid = jo.getString("cardsId");
                            ChatRecordDao.getInstance().updateCardCardID(instance, card.getUUID(), cardid);
                            if (sync.equals("2")) {
                                ChatRecordDao.getInstance().updateCardSync(instance, card.getUUID(), "3");
                            } else {
                                if (sync.equals("4")) {
                                    ChatRecordDao.getInstance().updateCardSync(instance, card.getUUID(), "0");
                                }
                            }
                            intent.setAction("UPLOADSCARDOK");
                        } else if ("101".equals(code)) {
                            message.what = -3;
                            intent.setAction("UPLOADSCARDFAILER");
                        } else if ("106".equals(code)) {
                            message.what = -2;
                            intent.setAction("UPLOADSCARDFAILER");
                        } else if ("202".equals(code)) {
                            message.what = -1;
                            intent.setAction("UPLOADSCARDFAILER");
                        } else if ("505".equals(code)) {
                            message.what = 505;
                            intent.setAction("UPLOADSCARDFAILER");
                        }
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100104;
                    intent.setAction("UPLOADSCARDFAILER");
                } catch (ConnectException e) {
                    message.what = 100103;
                    intent.setAction("UPLOADSCARDFAILER");
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = 100102;
                    intent.setAction("UPLOADSCARDFAILER");
                }
                myHandler.sendMessage(message);
                instance.sendBroadcast(intent);
            }
        }).start();
    }

	/**
	 * Escapes a value for use inside a JSON string. JSONObject.quote escapes quotes, backslashes
	 * and control characters and wraps the result in quotes, which are then cut off. a"b gives
	 * a\"b, and a null value gives the text null.
	 */
	private static String jsonText(String value) {
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * 获得上传名片参数
	 * @return 名片信息参数
	 */
	private String getCardData(Card card) {
		// Values are escaped as JSON string content before they are placed between the quotes.
		StringBuffer sb = new StringBuffer();
		// +86 is removed wherever it occurs in the three phone fields: "+86 10 1234" becomes " 10
		// 1234".
		String phone = card.getPhone();
		String companyTel = card.getCompanyTel();
		String companyFax = card.getCompanyFax();
		if(phone.contains("+86"))
			phone = phone.replace("+86", "");
		if(companyTel.contains("+86"))
			companyTel = companyTel.replace("+86", "");
		if(companyFax.contains("+86"))
			companyFax = companyFax.replace("+86", "");
		// The body is built by hand so that cardsOther can be inserted as raw JSON; a non-empty
		// cardsOther must already be valid JSON, or the body will not parse.
		sb.append("{");
		sb.append("\"cardsId\":\"" + jsonText(card.getCardsID()) + "\",");
		sb.append("\"cardsGroupId\":\"" + jsonText(card.getCardsGroupId()) + "\",");
		sb.append("\"nickName\":\"" + jsonText(card.getNickName()) + "\",");
		sb.append("\"userPost\":\"" + jsonText(card.getUserPost()) + "\",");
		sb.append("\"companyName\":\"" + jsonText(card.getCompanyName()) + "\",");
		sb.append("\"phone\":\"" + jsonText(phone) + "\",");
		sb.append("\"email\":\"" + jsonText(card.getEmail()) + "\",");
		sb.append("\"companyTel\":\"" + jsonText(companyTel) + "\",");
		sb.append("\"companyFax\":\"" + jsonText(companyFax) + "\",");
		sb.append("\"homePage\":\"" + jsonText(card.getHomePage()) + "\",");
		sb.append("\"locationx\":\"" + jsonText(card.getLocationx()) + "\",");
		sb.append("\"locationy\":\"" + jsonText(card.getLocationy()) + "\",");
		sb.append("\"locationName\":\"" + jsonText(card.getLocationName()) + "\",");
		sb.append("\"imagePath\":\"" + jsonText(card.getImagePath()) + "\",");
		sb.append("\"imagePathBig\":\"" + jsonText(card.getImagePathBig()) + "\",");
		sb.append("\"phone2\":\"" + jsonText(card.getPhone2()) + "\",");
		sb.append("\"businessProposition\":\"" + jsonText(card.getAdvocate()) + "\",");
		sb.append("\"businessMicImgUrl1\":\"" + jsonText(card.getAdvocateMiniUrl1()) + "\",");
		sb.append("\"businessImgUrl1\":\"" + jsonText(card.getAdvocateUrl1()) + "\",");
		sb.append("\"businessMicImgUrl2\":\"" + jsonText(card.getAdvocateMiniUrl2()) + "\",");
		sb.append("\"businessImgUrl2\":\"" + jsonText(card.getAdvocateUrl2()) + "\",");
		sb.append("\"businessMicImgUrl3\":\"" + jsonText(card.getAdvocateMiniUrl3()) + "\",");
		sb.append("\"businessImgUrl3\":\"" + jsonText(card.getAdvocateUrl3()) + "\",");
		sb.append("\"businessMicImgUrl4\":\"" + jsonText(card.getAdvocateMiniUrl4()) + "\",");
		sb.append("\"businessImgUrl4\":\"" + jsonText(card.getAdvocateUrl4()) + "\",");
		sb.append("\"businessMicImgUrl5\":\"" + jsonText(card.getAdvocateMiniUrl5()) + "\",");
		sb.append("\"businessImgUrl5\":\"" + jsonText(card.getAdvocateUrl5()) + "\",");

        //扩展字段为空时按字符串输出，否则按JSON原样输出
		if (card.getCardsOther().length()==0)
		sb.append("\"cardsOther\":\"" + card.getCardsOther() +  "\"");
		else
		sb.append("\"cardsOther\":" + card.getCardsOther() );  
		sb.append("}");

		return sb.toString();

	}

	/**
	 * 获得删除名片参数
	 * 
	 * @return 名片ID参数
	 */
	private String getDelCardData(String cardID) {
		// Body for a card delete; for card 7 it is {"cardsId":"7"}. Both deleteCard and
		// deleteExchangeCard use it.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"cardsId\":\"" + cardID + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Deletes one of the user's own cards on the server on a new thread. On code "100" the local
	 * row is removed, and UPLOADSCARDOK lets startSyncCard continue with the next card.
	 */
	private void deleteCard(final String cardID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				Intent intent = new Intent();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_DELETECARD,
							getDelCardData(cardID), Config.USERNAME, 61001);
					if (!res.equals("")) {
						try {
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = DEL_CARD_SUCCESS;
							intent.setAction("UPLOADSCARDOK");
							ChatRecordDao.getInstance().deleteCardByID(instance, cardID);
						}
					} else {
						// 接受回馈失败，此时response无内容。
						if ("101".equals(code)) {
							message.what = -3;
							intent.setAction("UPLOADSCARDFAILER");
						} else if ("106".equals(code)) {
							message.what = -2;
							intent.setAction("UPLOADSCARDFAILER");
						} else if ("202".equals(code)) {
							message.what = -1;
							intent.setAction("UPLOADSCARDFAILER");
						} else if ("505".equals(code)) {
							message.what = 505;
							intent.setAction("UPLOADSCARDFAILER");
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = 100104;
					intent.setAction("UPLOADSCARDFAILER");
				} catch (ConnectException e) {
					message.what = 100103;
					intent.setAction("UPLOADSCARDFAILER");
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = 100102;
					intent.setAction("UPLOADSCARDFAILER");
				}
				myHandler.sendMessage(message);
				instance.sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * 上传名片图片
	 */
	public void doUploadCardImg(final Card card,
			final List<LocationEntity> locationEntities,
            final List<ImageEntity> imageEntities,
            final List<RecordEntity> voiceEntities) {
		// Uploads the card image under the card's server id. On code 100 the local image file is
		// deleted, the card's status is set to "0" and UPLOADSCARDPICOK continues the sync. Any
		// other result sends no broadcast, so the card keeps status "3" and is picked again on the
		// next startSyncCard.
		mUpLoadBiz.UploadCard(Config.IBU_UPCARDPIC, card.getCardsID(), locationEntities, imageEntities, voiceEntities, new UICallBack() {
			@Override
			public void callInMain(String resp) {
				if (resp != null) {
					Type type = new TypeToken<ThemeDetailEntity>() {
					}.getType();
					ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
						.json2Object(resp, type);
					if (responseEntity.code == 100) {
						File file = new File(imageEntities.get(0).imagePath);
						file.delete();

						ChatRecordDao.getInstance().updateCardSync(instance,
								card.getUUID(), "0");
						Intent intent2 = new Intent("UPLOADSCARDPICOK");
						sendBroadcast(intent2);	
					}
				}
			}
		});
	}

	/**
	 * 获取名片列表
	 */
	private void getCardList(final String cardsGroupId, final int currentpage,final String isSelf) {
		// Pulls one page of cards on a new thread. The request carries reqTime, the requestTime
		// saved from the previous reply, and on codes "100" and "106" the new requestTime is saved
		// with every T replaced by a space. Each item is stored through ChatRecordDao. Own cards
		// (isSelf "1") also reset the advocate image rows and go to group "000". Cards listed
		// under invalidates are deleted, and the exchanges array is passed to cardEXchanges.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETCARDLIST,
							getCardListData(cardsGroupId, currentpage,isSelf), Config.USERNAME, 61001);
					if (!res.equals("")) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);

							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

                        try {
                            if ("100".equals(code) || "106".equals(code)) {
								String requestTime = jo.getString("requestTime");
								requestTime = requestTime.replace("T"," "); 
								
                                AppData.setCardListRequestTime(instance,
                                        requestTime);
                            }
                        } catch (Exception e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {// 接受回馈成功
							message.what = GET_GROUP_CARD_SUCCESS;
							// Both counters are taken from the reply, so the handler pages on
							// using the server's own numbering.
							cTotalpage = Integer.parseInt(jo.getString("totalpage"));
							cCurrentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							//更新名片列表
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								//名片来源
                                String isYouSelf = joo.getString("isSelf");

								String cardID = joo.getString("cardsId");
								String cardGroupID = joo.getString("cardsGroupId");
								String nickName = joo.getString("nickName");
								String userPost= joo.getString("userPost");
								String companyName = joo.getString("companyName");
								String phone = joo.getString("phone");
								String email = joo.getString("email");
								String companyTel = joo.getString("companyTel");
								String companyFax = joo.getString("companyFax");
								String homePage = joo.getString("homePage");
								joo.getString("locationx");
								joo.getString("locationy");
								String locationName = joo.getString("locationName");
								String imagePath = joo.getString("cardsMicImgUrl");
								joo.getString("cardsId");
								String createDate = joo.getString("createDate");
								String imagePathBig = joo.getString("cardsImgUrl");
								String define = joo.getString("cardsOther");
								String attentAccount = joo.getString("attentAccount"); 
								String attentEmployeeName = joo.getString("attentEmployeeName");
								String phone2 = joo.getString("phone2");
								String businessProposition = joo.getString("businessProposition");
								String businessMicImgUrl1 = joo.getString("businessMicImgUrl1");
								String businessImgUrl1 = joo.getString("businessImgUrl1");
								String businessMicImgUrl2 = joo.getString("businessMicImgUrl2");
								String businessImgUrl2 = joo.getString("businessImgUrl2");
								String businessMicImgUrl3 = joo.getString("businessMicImgUrl3");
								String businessImgUrl3 = joo.getString("businessImgUrl3");
								String businessMicImgUrl4 = joo.getString("businessMicImgUrl4");
								String businessImgUrl4 = joo.getString("businessImgUrl4");
								String businessMicImgUrl5 = joo.getString("businessMicImgUrl5");
								String businessImgUrl5 = joo.getString("businessImgUrl5");
								
								//区分名片的属主
								String ownerAccount = joo.getString("ownerAccount");
								
								//对于不是自己的名片，isSelf处理
								boolean isEdit = true;
								boolean isSelf = false;
								
								if (joo.getString("isSelf").equals("1")) {
									isSelf = true;
								}
								// For the user's own card the advocate table is rebuilt: all rows
								// are deleted, then one row is added for each of the five slots
								// that has a non-empty image URL.
								if(isYouSelf.equals("1")){
									//更新自己名片对应的宣传图片信息
									MyWallUntil.setUploadAdvocate(false);
									MyWallUntil.setCardID(cardID);
									
									ChatRecordDao.getInstance().deleteAdvocate(instance);
									
									if(businessImgUrl1.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "", businessImgUrl1, businessMicImgUrl1, "0");
									if(businessImgUrl2.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "", businessImgUrl2, businessMicImgUrl2, "0");
									if(businessImgUrl3.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "",businessImgUrl3, businessMicImgUrl3, "0");
									if(businessImgUrl4.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "", businessImgUrl4, businessMicImgUrl4, "0");
									if(businessImgUrl5.length() > 0)
										ChatRecordDao.getInstance().addAdvocate(instance, cardID, "", businessImgUrl5, businessMicImgUrl5, "0");

									}
								
								//无名字的名片使用默认名称
								if(nickName.equals(""))
									nickName = "无法识别";
								
								//自己的名片归入"000"分组
								if(isYouSelf.equals("1"))
									cardGroupID = "000";
								
								String cardJsonContent = cardJson(cardID, cardGroupID, nickName, phone, locationName, companyName, userPost, email, companyTel, companyFax, homePage, imagePath, imagePathBig, define, phone2, businessProposition, businessMicImgUrl1, businessImgUrl1, businessMicImgUrl2, businessImgUrl2, businessMicImgUrl3, businessImgUrl3, businessMicImgUrl4, businessImgUrl4, businessMicImgUrl5, businessImgUrl5, ownerAccount, isEdit, isSelf,"");
								// Insert or update is decided by the server card id, so a card
								// that appears on several pages or in several pulls keeps a single
								// row.
								boolean isExists = ChatRecordDao.getInstance().isCardExists(instance, cardID);
								
								if(isExists){//更新名片
									ChatRecordDao.getInstance().updateCardByCardID(
											instance, cardID, cardJsonContent,
											imagePath);
								}else{
									ChatRecordDao.getInstance().addCard(instance,
											cardID, cardJsonContent,
											imagePath, cardID, "0",createDate);
								}
								
								ChatRecordDao.getInstance().updateAttentCard(instance, cardID,attentAccount,attentEmployeeName);
							}
							
							//删除已失效的名片
							JSONArray deleteArrayJSON = jo.getJSONArray("invalidates");
							if(deleteArrayJSON != null){
								for (int i = 0; i < deleteArrayJSON.length(); i++) {
		                            JSONObject deleteCardJSON = (JSONObject) deleteArrayJSON
		                                    .get(i);
		                            ChatRecordDao.getInstance().deleteCard(
		                            		instance, deleteCardJSON.getString("cardsId"));
								}
							}
							
							
							JSONArray jaExchange = jo.getJSONArray("exchanges");
                            cardEXchanges(jaExchange);
							
						}
					} else {
						// 接受回馈失败，此时response无内容。
						if ("101".equals(code))
							message.what = -3;
						else if ("106".equals(code))
							message.what = -2;
						else if ("202".equals(code))
							message.what = -1;
						else if ("505".equals(code))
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
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Body for the card list. With an empty group and isSelf it asks for all cards:
	 * {"cardsGroupId":"","currentpage":"1","isSelf":"","reqTime":"<saved time>"}.
	 */
	private String getCardListData(String cardsGroupId, int currentpage,String isSelf) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"cardsGroupId\":\"" + cardsGroupId + "\",");
		sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\",");
		sb.append("\"isSelf\":\"" + isSelf + "\",");
		sb.append("\"reqTime\":\""
				+ AppData.getCardListRequestTime(instance) + "\"");
		sb.append("}");

		return sb.toString();
	}
	
	/**
	 * Serialises a card as a one-element JSON array in the layout passed to ChatRecordDao.addCard
	 * and updateCardByCardID. Server business* values are written under advocate* keys, locationx
	 * and locationy are always empty, and an empty ownerAccount falls back to the user's name.
	 */
	private String cardJson(String cardID, String cardGroupID, String nickName,
			String phone, String locationName, String companyName,
			String userPost, String email, String companyTel,
			String companyFax, String web, String imgPath, String imgPathBig,
			String cardsOther, String phone2,String businessProposition,
			String businessMicImgUrl1, String businessImgUrl1,
			String businessMicImgUrl2, String businessImgUrl2,
			String businessMicImgUrl3, String businessImgUrl3,
			String businessMicImgUrl4, String businessImgUrl4,
			String businessMicImgUrl5, String businessImgUrl5,
			String ownerAccount, boolean isEdit, boolean isSelf, String note) {
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("cardsId", cardID);
			json.put("cardsGroupId", cardGroupID);
			json.put("nickName", nickName);
			json.put("userPost", userPost);
			json.put("companyName", companyName);
			json.put("phone", phone);
			json.put("email", email);
			json.put("companyTel", companyTel);
			json.put("companyFax", companyFax);
			json.put("homePage", web);
			json.put("locationx", "");
			json.put("locationy", "");
			json.put("locationName", locationName);
			json.put("imagePath", imgPath);
			json.put("imagePathBig", imgPathBig);
			json.put("cardsOther", cardsOther);
			json.put("phone2", phone2);
			json.put("businessProposition", businessProposition);
			json.put("advocateMiniUrl1", businessMicImgUrl1);
			json.put("advocateUrl1", businessImgUrl1);
			json.put("advocateMiniUrl2", businessMicImgUrl2);
			json.put("advocateUrl2", businessImgUrl2);
			json.put("advocateMiniUrl3", businessMicImgUrl3);
			json.put("advocateUrl3", businessImgUrl3);
			json.put("advocateMiniUrl4", businessMicImgUrl4);
			json.put("advocateUrl4", businessImgUrl4);
			json.put("advocateMiniUrl5", businessMicImgUrl5);
			json.put("advocateUrl5", businessImgUrl5);
			json.put("ownerAccount", ownerAccount.length() == 0 ? Config.USERNAME : ownerAccount);// 如果服务器没有返回ownerAccount,则使用自已的Account
			json.put("isEdit", isEdit);
			json.put("isSelf", isSelf);
			json.put("notes", note);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(json);
		return array.toString();
	}
	/**
	 * Wraps text as [{"note":"..."}].
	 */
	private String getDefine(String content) {
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("note", content);			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		array.put(json);
		return array.toString(); 		
	}
	
	
	/**
	 * Accepts a file name only if its canonical path stays inside the download folder. The base is
	 * the parent of FILE_DOWNLOADPATH + "_", which is the folder itself when FILE_DOWNLOADPATH
	 * ends with a separator. With base /d/, sub/a.txt is accepted, while ../a.txt, which resolves
	 * outside /d/, is rejected. Null names and I/O errors give false.
	 */
	private static boolean isInDownloadPath(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			File base = new File(Config.FILE_DOWNLOADPATH + "_").getCanonicalFile().getParentFile();
			File target = new File(Config.FILE_DOWNLOADPATH + fileName).getCanonicalFile();
			if (base == null) {
				return false;
			}
			String basePath = base.getPath();
			// The trailing separator stops a sibling path such as /d2/a.txt from passing a prefix
			// test against /d.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Downloads fileName from the cloud drive into FILE_DOWNLOADPATH on a worker thread, then
	 * posts the result back to the main thread. Type 0 broadcasts MYFILEDOWNLOADOVER and type 3
	 * broadcasts MYBAIDUFILEDOWNLOADOK, both with fileName, fileID and the client's errorCode;
	 * other types send nothing.
	 */
	private void baiduCloudDownload(final String fileName,final int fileID ,final int type) {
		if(mbOauth != null){
			// The name is checked before any thread starts, so a name that would leave the
			// download folder is dropped without any reply.
			if (!isInDownloadPath(fileName)) {
				return;
			}
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					BaiduPCSClient api = new BaiduPCSClient();
					api.setAccessToken(mbOauth);
					String source = "/apps/pcstest_oauth/" + fileName;
					String target = Config.FILE_DOWNLOADPATH + fileName;
					
					final BaiduPCSActionInfo.PCSSimplefiedResponse ret = api.downloadFileFromStream(source, target, new BaiduPCSStatusListener() {

						@Override
						public void onProgress(final long bytes, final long total) {
							mbUiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
								}
							});
						}

						@Override
						public long progressInterval() {
							return 500;
						}
						
					});
					mbUiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							if(type == 0){
								Intent intent = new Intent("MYFILEDOWNLOADOVER");
								Bundle bundle = new Bundle();
								bundle.putString("fileName", fileName);
								bundle.putInt("fileID", fileID);
								bundle.putInt("errorCode", ret.errorCode);
								intent.putExtras(bundle);
								instance.sendBroadcast(intent);
							}else if(type == 3){
								Intent intent = new Intent("MYBAIDUFILEDOWNLOADOK");
								Bundle bundle = new Bundle();
								bundle.putString("fileName", fileName);
								bundle.putInt("fileID", fileID);
								bundle.putInt("errorCode", ret.errorCode);
								intent.putExtras(bundle);
								instance.sendBroadcast(intent);
							}else if(type == 4){
								
							}
						}
					});
				}
			});
			workThread.start();
		}
	}
	
	/**
	 * Fetches a chat attachment from filePath into FILE_DOWNLOADPATH under fileName through
	 * UpLoadBiz. For type 1 the local path is recorded on message id and MYFILEDOWNLOADOVER is
	 * sent with errorCode -1; every type then sends MYCHATFILEDOWNLOADOK. The callback does not
	 * look at resp, so these steps run whatever the download returned.
	 */
	private void downloadFile(final String fileName, String filePath,
			final int id, final int type) {
		if (!isInDownloadPath(fileName)) {
			return;
		}
		RecordEntity request = new RecordEntity();
		request.medianame = fileName;		
		request.recordPath = Config.FILE_DOWNLOADPATH;
		
		mUpLoadBiz.downloadRecord(filePath,request, new UICallBack() {
			@Override
			public void callInMain(String resp) {
				if (type == 1) {
					ChatRecordDao.getInstance().setFileDownLoad(instance, id,
							Config.FILE_DOWNLOADPATH + fileName);
					Intent _intent = new Intent("MYFILEDOWNLOADOVER");
					Bundle bundle = new Bundle();
					bundle.putString("fileName", fileName);
					bundle.putInt("fileID", id);
					bundle.putInt("errorCode", -1);
					_intent.putExtras(bundle);
					instance.sendBroadcast(_intent);
				}
				
				Intent intent = new Intent("MYCHATFILEDOWNLOADOK");
				instance.sendBroadcast(intent);
			}
		});
	}
	public void notifiy(String from, String content, String nickName) {

		// Only notify when no chat room is in the foreground
		if (!currentChatRoomRun()) {
			String s;
			if (content.startsWith("http://")) {
				s = "你收到一个转发";
			} else
				s = content;

			if (ibuMainActivity != null)
				ibuMainActivity.notification(from, s, nickName);
		}
	}
	
	/**
	 * For a group address, compares the part before the slash with each id in
	 * Config.public_groups. When none is equal, it broadcasts DownLoadsMyGroups, which starts a
	 * group download if none is running. Other addresses are ignored.
	 */
	private void isDownLoadGroup(String username) {
		if(username.contains("muc.")){
			String nickName = username.split("\\/")[0];
			boolean isExists = false;
			for(Group g:Config.public_groups){
				if(nickName.equals(g.getId())){
					isExists = true;
				}
			}
			if(!isExists){
				Intent intent = new Intent("DownLoadsMyGroups");
				instance.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Fetches the linked page on a new thread and builds a link preview. Links with one specific
	 * article host prefix go to parserXml, and all others go to parserHttp. Any exception is
	 * printed, and the message keeps its plain link.
	 */
	private void getWeixin(final String url,final ChatRecordEntity chatRecordEntity){
		new Thread(
                new Runnable() {
                    @Override
                    public void run() {
		         try {
		        	 String res = NetUtil.WeiXin(chatRecordEntity.content);
		        	 if(url.startsWith("http://mp.weixin.qq.com/")){
		        		 parserXml(chatRecordEntity.content,res,chatRecordEntity);
		        	 }else{
		        		 parserHttp(chatRecordEntity.content,res,chatRecordEntity);
		        	 }
				} catch (Exception e) {
					e.printStackTrace();
				}
                     }
  		        }).start();
	}
	
	/**
	 * Reads preview fields from inline scripts. Only script text that contains both msg_title and
	 * msg_desc is used. That text is split on =, and each piece naming msg_desc, msg_cdn_url or
	 * msg_link is stripped of var, spaces, quotes and semicolons and becomes wxTitle, wxDesc or
	 * wxImage respectively. The scan stops at the first script that fills wxImage.
	 */
	private void parserXml(String url,String content,ChatRecordEntity chatRecordEntity){
		String wxTitle = "";
		String wxDesc = "";
		String wxImage = "";
		Document doc = Jsoup.parse(content);	
		Elements scripts = doc.getElementsByTag("script");
		for(Element st:scripts){
			List<Node> childNodes = st.childNodes();
			String nodeContent = childNodes.toString();
			String strSplit0[] = nodeContent.split("\\=");
			if(nodeContent.contains("msg_title") && 
					nodeContent.contains("msg_desc")){
				for(int i=0;i<strSplit0.length;i++){
					String ddd = strSplit0[i];
					if(ddd.contains("msg_desc")){
						wxTitle = ddd.replaceAll("var", "");
						wxTitle = wxTitle.replaceAll("msg_desc","");
						wxTitle = wxTitle.replaceAll(" ", "");
						wxTitle = wxTitle.replaceAll("\"", "");
						wxTitle = wxTitle.replaceAll(";", "");
					}else if(ddd.contains("msg_cdn_url")){
						wxDesc = ddd.replaceAll("var", "");
						wxDesc = wxDesc.replaceAll("msg_cdn_url", "");
						wxDesc = wxDesc.replaceAll(" ", "");
						wxDesc = wxDesc.replaceAll("\"", "");
						wxDesc = wxDesc.replaceAll(";", "");
					}else if(ddd.contains("msg_link")){
						wxImage = ddd.replaceAll("var", "");
						wxImage = wxImage.replaceAll("msg_link", "");
						wxImage = wxImage.replaceAll(" ", "");
						wxImage = wxImage.replaceAll("\"", "");
						wxImage = wxImage.replaceAll(";", "");
						
					}
				}
			}
			
			if(!wxImage.equals("")){
				break;
			}
		}
		parse(url,wxTitle,wxDesc,wxImage,chatRecordEntity);
	}
	
	/**
	 * Generic preview built from the page title, the src of the first img (or the text http when
	 * there is none), and the text of all p elements followed by all strong elements. An empty
	 * description becomes a fixed placeholder.
	 */
	private void parserHttp(String url,String content,ChatRecordEntity chatRecordEntity){
		Document doc = Jsoup.parse(content);	
		 String wxTitle;
		 String wxImage;
		 String wxDesc = "";
		Elements imgs = doc.getElementsByTag("img");
		Elements ps = doc.getElementsByTag("p");
		Elements strongs = doc.getElementsByTag("strong");
		wxTitle = doc.title();
		if(imgs.size()>0){
			wxImage = imgs.get(0).attr("src");
		}else{
			wxImage = "http";
		}
		for(Element p:ps){
			wxDesc = wxDesc+p.text();
		}
		
		for(Element s:strongs){
			wxDesc = wxDesc+s.text();
		}
		if(wxDesc.length()==0){
			wxDesc = "暂无说明呦~";
		}
		parse(url,wxTitle,wxDesc,wxImage,chatRecordEntity);
	}
	// Stores the link preview as "url|title|image|description"
	private void parse(String url,String wxTitle,String wxDesc,String wxImage,ChatRecordEntity chatRecordEntity){
		// Null parts become one or three spaces so the value always has four fields. The result
		// replaces the message content and the conversation-list entry, and then the open chat
		// room and the main list are refreshed.
		String contentw = String.format("%s|%s|%s|%s",
				url==null?" ":url,
				wxTitle==null?" ":wxTitle,
				wxImage==null?"   ":wxImage,
				wxDesc==null?"   ":wxDesc);
		ChatRecordDao.getInstance().setContent(instance, chatRecordEntity.msgID,contentw);
		ChatRecordDao.getInstance().updateChatMessage(instance, chatRecordEntity,contentw);
		if(mCurrentChatRoom!=null){
			mCurrentChatRoom.wxRefreshUI(contentw,chatRecordEntity);
		}
		if(ibuMainActivity != null){
			ibuMainActivity.refreshMsg();
		}
	}
	
	/**
	 * Returns a friend's header image, otherwise a workmate's, otherwise MyFriendUntil.getHeadUrl.
	 * break only leaves the loop it is in, so a matching workmate with an image overrides a friend
	 * match; entries with an empty image are skipped.
	 */
	private String getLogo(String userName){
		String mLogo="";
		for(Partner p:Config.public_friends){
			if(p.getId().equals(userName)){
				if(!p.getHeaderImg().equals("")){
					mLogo = p.getHeaderImg();
					break;	
				}
			}
		}
		for(Partner p:Config.public_workmates){
			if(p.getId().equals(userName)){
				if(!p.getHeaderImg().equals("")){
					mLogo = p.getHeaderImg();	
					break;
				}
			}
		}
		if(mLogo.equals("")){
			mLogo = MyFriendUntil.getHeadUrl(userName);
		}
		return mLogo;
	}
	
	/**
	 * Schedule counterpart of doUploadAll, handling images, then voice, then locations. On code
	 * 100 the first image (kind "0"), voice record (kind "1") or location (kind "3", keyed by its
	 * dimensions) is removed from the database; image and voice files are also deleted when
	 * isSchDeleteFile allows it. A location success sends the voice OVER action, so the receiver
	 * runs uploadSchVoc, finds no voice left and continues with uploadSchLoc.
	 */
	public void doUploadSchAll(final String mBusinessCircleId,
			final List<LocationEntity> locationEntities,
			final List<ImageEntity> imageEntities,
			final List<RecordEntity> voiceEntities) {
		
		mUpLoadBiz.UploadAll(AppConstants.THEMELIST6, mBusinessCircleId, locationEntities,
				imageEntities, voiceEntities, new UICallBack() {
					@Override
					public void callInMain(String resp) {
						if (resp != null) {
							Type type = new TypeToken<ThemeDetailEntity>() {
							}.getType();
							ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
									.json2Object(resp, type);

							if (responseEntity.code == 100) {
								
								if(imageEntities.size()>0){
									String imgPath = imageEntities.get(0).imagePath;
									ChatRecordDao.getInstance().deleteSch(instance, mBusinessCircleId, imgPath,"0");
									File file = new File(imgPath);
									boolean isDelete = ChatRecordDao.getInstance().isSchDeleteFile(instance, imgPath);
									if(isDelete){
										file.delete();
									}
									
									Intent intent12 = new Intent("UPLOADSCHEDULEIMGOVER");
									instance.sendBroadcast(intent12);
									
								}else if(voiceEntities.size()>0){
									
									String vocPath = voiceEntities.get(0).recordPath;
									ChatRecordDao.getInstance().deleteSch(instance, mBusinessCircleId, vocPath,"1");
									boolean isDelete = ChatRecordDao.getInstance().isSchDeleteFile(instance, vocPath);
									File file = new File(vocPath);
									if(isDelete){
										file.delete();
									}
									Intent intent13 = new Intent("UPLOASCHEDULEVOCOVER");
									instance.sendBroadcast(intent13);
									
								}else if(locationEntities.size()>0){
									String locPath = locationEntities.get(0).dimensions;
									ChatRecordDao.getInstance().deleteSch(instance, mBusinessCircleId, locPath,"3");
									Intent intent13 = new Intent("UPLOASCHEDULEVOCOVER");
									instance.sendBroadcast(intent13);
								}
							} else {

								if(imageEntities.size()>0){
									Intent intent4 = new Intent("UPLOADSCHEDULEIMGFAIL");
									instance.sendBroadcast(intent4);
								}else if(voiceEntities.size()>0){
									Intent intent5 = new Intent("UPLOADSCHEDULEVOCFAIL");
									instance.sendBroadcast(intent5);
								}else if(locationEntities.size()>0){
									Intent intent6 = new Intent("UPLOADSCHEDULELOCATIONFAIL");
									instance.sendBroadcast(intent6);
								}
							}
						}
					}
				});
	}
	
	/**
	 * First link of the schedule upload chain: images, then voice, then locations, then files
	 * after a 90 s pause. Each step uploads the first pending item, and the result broadcast calls
	 * the same step again.
	 */
	private void uploadSchPic() {
		
		ArrayList<ImageEntity> imageEntities = ChatRecordDao.getInstance().getSchList(this);
		if(imageEntities.size()>0){
			List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
			List<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
			
			doUploadSchAll(imageEntities.get(0).themeId, locationEntities,
					imageEntities, voiceEntities);
		}else if(imageEntities.size()==0){
			uploadSchVoc();
		}
	}
	private void uploadSchVoc() {
		
		ArrayList<RecordEntity> voiceEntities = ChatRecordDao.getInstance().getSchListVoc(this);
		if(voiceEntities.size()>0){
			List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
			List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();

			doUploadSchAll(voiceEntities.get(0).themeId, locationEntities,
					imageEntities, voiceEntities);
		}else if(voiceEntities.size()==0){
			uploadSchLoc();
		}
	}
	private void uploadSchLoc() {
		
		ArrayList<LocationEntity> locationEntities = ChatRecordDao.getInstance().getSchListLoc(this);
		if(locationEntities.size()>0){
			List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
			List<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();

			doUploadSchAll(locationEntities.get(0).themeId, locationEntities,
					imageEntities, voiceEntities);
		}else if(locationEntities.size()==0){
			// Nothing is left to send, so message 18 after 90 s moves the chain on to files.
			Message msg = myHandler.obtainMessage(18);
			myHandler.sendMessageDelayed(msg, 90000);
		}
	}
	/**
	 * Uploads the first pending schedule file if it still exists on disk. A missing file schedules
	 * message 17, which 90 s later sends both FILEFAIL and FILEOVER, and each of those calls this
	 * method again. With no pending files, the chain ends.
	 */
	private void uploadSchFile() {
		
		ArrayList<ArticalEntity> artEntities = ChatRecordDao.getInstance().getSchListFile(instance);
		if(artEntities.size()>0){

			String artPath = artEntities.get(0).articalPath;
			File fileFile = new File(artPath);
			if(fileFile.exists()){
				doUploadSchFile(artEntities.get(0).id,artEntities);
			}else{
				Message msg = myHandler.obtainMessage(17);
				myHandler.sendMessageDelayed(msg, 90000);
			}
			
		}
	}
	
	/**
	 * On code 100 the file's database row is removed while the local file is kept, and FILEOVER
	 * moves on to the next file. Other codes retry through message 17 after 30 s. A null response
	 * ends the chain.
	 */
	private void doUploadSchFile(final String mBusinessCircleId,
			final List<ArticalEntity> artEntities) {
		

		mUpLoadBiz.UploadSchFile(AppConstants.THEMELIST6, mBusinessCircleId, artEntities, new UICallBack() {
					@Override
					public void callInMain(String resp) {
						if (resp != null) {
							Type type = new TypeToken<ThemeDetailEntity>() {
							}.getType();
							ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
									.json2Object(resp, type);

							if (responseEntity.code == 100) {
								
								ChatRecordDao.getInstance().deleteSch(instance, mBusinessCircleId, artEntities.get(0).articalPath,"2");
								Intent _intent12 = new Intent("UPLOADSCHEDULEFILEOVER");
								instance.sendBroadcast(_intent12);
							
							} else {
								Message msg = myHandler.obtainMessage(17);
								myHandler.sendMessageDelayed(msg, 30000);
							}
						}
					}
				});
	}
	/**
	 * Fetches one group's members on a new thread for the member walk. msg.obj is set to Index + 1
	 * before the request, so every outcome moves the walk on to the next group. On code "100" the
	 * list replaces the member list of each matching group in Config.public_groups, and each
	 * member's row is deleted and inserted again, so repeated walks leave one row per member.
	 */
	private void getGroupMemberV2(final String roomID,final int Index) {
		new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                    	String code = "";
                    	Message message = mGroupMemberHandler.obtainMessage();
                    	message.obj = Index + 1;
                        try {
							String res = NetUtil.NewHttpPost(Config.IBU_GETMUCDETAIL, getGroupDetailData(roomID), Config.USERNAME, 61001);
							if (!"".equals(res)) {
									JSONObject jo = null;
									try {
										jo = JsonUtils.getObject(res);
										code = jo.getString("code");
									} catch (JSONException e) {
										System.out.println("" + e.getMessage());
									}
									
									if ("100".equals(code)) {
										message.what = 200;
										JSONArray ja = jo.getJSONArray("items");
										ArrayList<GroupMember> groupMemberList = new ArrayList<GroupMember>();
										for (int i = 0; i < ja.length(); i++) {
											JSONObject joo = (JSONObject) ja.get(i);
											GroupMember groupMember = new GroupMember();
											groupMember.setGroupId(joo.getString("roomId"));
											groupMember.setAccount(joo.getString("account"));
											groupMember.setIsOwner(joo.getString("isOwner"));
											groupMember.setEmployeeName(joo.getString("employeeName"));
											groupMember.setIsRec(joo.getString("isRec"));
											groupMember.setState(joo.getString("state"));
											groupMemberList.add(groupMember);
										}
										
										for(Group ll :Config.public_groups){	
											if(ll.getId().equals(roomID)){
												ll.setMemberList(groupMemberList);}}
										for (int i = 0; i < groupMemberList.size(); i++) {
											GroupMember mg = groupMemberList.get(i);
											ChatRecordDao.getInstance().deleteGroupMember(instance, mg.getGroupId(),mg.getAccount());
											ChatRecordDao.getInstance().addGroupMember(instance, mg);
										}
									} else if("101".equals(code)){
										message.what = 300;
									}else{
										message.what = -1;
									}
							} else {
								message.what = -1;
							}
						} catch (SocketTimeoutException e) {
							System.out.println("" + e.getMessage());
							message.what = 400;
						} catch (ConnectException e){
							message.what = 500;
						}catch (Exception e){
							System.out.println("" + e.getMessage());
							message.what = -1;
						}
                        // sendToTarget delivers the message to mGroupMemberHandler, which created
                        // it through obtainMessage.
                        message.sendToTarget();
                    }
		        }).start();
	
	
    }

    /**
     * Drives the card upload chain. UPLOADSCARD and UPLOADSCARDSTART begin with the advocate
     * images. The OK results of card saves, deletes and image uploads, an advocate failure, and
     * the first advocate OVER all continue with startSyncCard, while an advocate OK calls
     * uploadAdvocate again. Card save failures and UPLOADSCARDGO take no action.
     */
    public class myUpLoadCard extends BroadcastReceiver {
        /**
         * 上传名片
         */
        public final static String IBU_UPLOADSCARD = "UPLOADSCARD";
        /**
         * 上传图片
         */
        public final static String IBU_UPLOADSCARDGO = "UPLOADSCARDGO";
        /**
         * 上传成功
         */
        public static final String IBU_UPLOADSCARDOK = "UPLOADSCARDOK";
        /**
         * 上传图片失败
         */
        public static final String IBU_UPLOADSCARDPICFAILER = "UPLOADSCARDPICFAILER";
        /**
         * 上传图片成功
         */
        public static final String IBU_UPLOADSCARDPICOK = "UPLOADSCARDPICOK";
        /**
         * 删除成功
         */
        public static final String IBU_UPLOADSCARDELOK = "UPLOADSCARDDELOK";
        /**
         * 上传建议成功
         */
        public static final String IBU_UPLOADSADVOCATEOK = "UPLOADSADVOCATEOK";
        /**
         * 上传失败
         */
        public static final String IBU_UPLOADSCARDFAILER = "UPLOADSCARDFAILER";
        /**
         * 上传建议失败
         */
        public static final String IBU_UPLOADSADVOCATEFAILER = "UPLOADSADVOCATEFAILER";
        /**
         * 上传建议完成
         */
        public static final String IBU_UPLOADSADVOCATEOVER = "UPLOADSADVOCATEOVER";

        /**
         * 开始上传
         */
        public final static String IBU_UPLOADSCARDSTART = "UPLOADSCARDSTART";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals(IBU_UPLOADSCARD)) {
                // While a card upload is queued in mCardsSyncTime, a new request only adds to the
                // queue; the last page of the card download picks it up later.
                if (mCardsSyncTime.size() > 0) {
                    mCardsSyncTime.add(1);
                } else {
                    uploadAdvocate();
                }

            } else if (intentAction.equals(IBU_UPLOADSCARDOK)) {
                startSyncCard();

            } else if (intentAction.equals(IBU_UPLOADSCARDFAILER)
                    || intentAction.equals(IBU_UPLOADSCARDGO)) {

            } else if (intentAction.equals(IBU_UPLOADSCARDPICFAILER)) {

            } else if (intentAction.equals(IBU_UPLOADSCARDPICOK)) {
                startSyncCard();

            } else if (intentAction.equals(IBU_UPLOADSCARDELOK)) {
                startSyncCard();

            } else if (intentAction.equals(IBU_UPLOADSADVOCATEOK)) {
                uploadAdvocate();

            } else if (intentAction.equals(IBU_UPLOADSADVOCATEFAILER)) {
                startSyncCard();

            } else if (intentAction.equals(IBU_UPLOADSADVOCATEOVER)) {
                // uploadAdvocate resets this flag, so exactly one OVER gets through per run.
                if (!isAdvoateOver) {
                    isAdvoateOver = true;
                    startSyncCard();
                }

            } else if (intentAction.equals(IBU_UPLOADSCARDSTART)) {
                uploadAdvocate();
            }
        }// end of onReceiver()
    }

    /**
     * Routes each schedule upload result to the step that handles the next item: image results to
     * uploadSchPic, voice results to uploadSchVoc, file results to uploadSchFile and location
     * results to uploadSchLoc.
     */
    public class myUpLoadsSchedule extends BroadcastReceiver {
        /**
         * 上传图片配音标记
         */
        public static final String IBU_UPLOADSCHEDULE = "UPLOADSCHEDULE";
        /**
         * 上传图片成功
         */
        public static final String IBU_UPLOADSCHEDULEIMGOVER = "UPLOADSCHEDULEIMGOVER";
        public static final String IBU_UPLOADSCHEDULELOCATIONOVER = "UPLOADSCHEDULELOCATIONOVER";
        public static final String IBU_UPLOADSCHEDULEFILEOVER = "UPLOADSCHEDULEFILEOVER";
        /**
         * 上传图片失败
         */
        public static final String IBU_UPLOADSCHEDULEIMGFAIL = "UPLOADSCHEDULEIMGFAIL";
        public static final String IBU_UPLOADSCHEDULELOCATIONFAIL = "UPLOADSCHEDULELOCATIONFAIL";
        public static final String IBU_UPLOADSCHEDULEFILEFAIL = "UPLOADSCHEDULEFILEFAIL";
        public static final String IBU_UPLOADSCHEDULEOVER = "UPLOADBUSIOVER";
        /**
         * 上传语音成功
         */
        public static final String IBU_UPLOADSCHEDULEVOCOVER = "UPLOASCHEDULEVOCOVER";
        /**
         * 上传语音失败
         */
        public static final String IBU_UPLOADSCHEDULEVOCFAIL = "UPLOADSCHEDULEVOCFAIL";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals(IBU_UPLOADSCHEDULE)) {
                uploadSchPic();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEIMGOVER)) {
                uploadSchPic();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEIMGFAIL)) {
                uploadSchPic();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEVOCOVER)) {
                uploadSchVoc();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEVOCFAIL)) {
                uploadSchVoc();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEOVER)) {

            } else if (intentAction.equals(IBU_UPLOADSCHEDULEFILEOVER)) {
                uploadSchFile();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULEFILEFAIL)) {
                uploadSchFile();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULELOCATIONOVER)) {
                uploadSchLoc();
            } else if (intentAction.equals(IBU_UPLOADSCHEDULELOCATIONFAIL)) {
                uploadSchLoc();
            }
        }
    }

    /**
     * Uploads the user's advocate images before the cards. If MyWallUntil reports no pending
     * changes, nothing is sent and OVER is broadcast. Otherwise, when advocate rows are pending,
     * every image must be found on disk: a local path as it is, and an http address as
     * PHOTO_ICON_DIR plus its file name. If all images are found they are uploaded; if any is
     * missing, the rows are dropped and OK is broadcast. With rows but no image entities, or with
     * no rows at all, an empty list is uploaded.
     */
    private void uploadAdvocate() {

        isAdvoateOver = false;
        List<String> biz_encryptList = ChatRecordDao.getInstance()
                .getAdvocateUploadList(instance);

        boolean isUpdate = MyWallUntil.getUploadAdvocate();
        if (isUpdate) {
            if (biz_encryptList.size() > 0) {

                String cardid = MyWallUntil.getCardID();
                List<ImageEntity> imgsList = ChatRecordDao.getInstance()
                        .getAdvocateImageEntity(instance, "");

                if (imgsList.size() > 0) {
                    boolean isExi = true;

                    for (int i = 0; i < imgsList.size(); i++) {
                        ImageEntity mAdvocate = imgsList.get(i);
                        String imgurl = mAdvocate.imagePath;
                        // A URL ending in /a.jpg is looked for at PHOTO_ICON_DIR/a.jpg, and
                        // imagePath is rewritten to that local path for the upload.
                        if (!imgurl.startsWith("http")) {
                            try {
                                File file = new File(imgurl);
                                String locurl = imgurl;
                                mAdvocate.imagePath = locurl;
                                mAdvocate.imgname = file.getName();

                                File isfile = new File(locurl);
                                if (!isfile.exists()) {
                                    Log.e("baseapp", locurl);
                                    isExi = false;
                                    break;
                                }
                            } catch (Exception e) {
                                isExi = false;
                                break;
                            }

                        } else {
                            try {
                                File file = new File(imgurl);
                                String locurl = AppConstants.PHOTO_ICON_DIR
                                        + "/" + file.getName();
                                mAdvocate.imagePath = locurl;
                                mAdvocate.imgname = file.getName();
                                boolean isfile = new File(locurl).exists();
                                if (!isfile) {
                                    isExi = false;
                                    break;
                                }
                            } catch (Exception e) {
                                isExi = false;
                                break;
                            }

                        }
                    }
                    if (isExi) {
                        doUploadAdvocateImg(imgsList, cardid);
                    } else {
                        ChatRecordDao.getInstance().deleteAdvocate(instance);
                        AdvocatesendBroadCastOk();
                    }
                } else {
                    ChatRecordDao.getInstance().deleteAdvocate(instance);
                    doUploadAdvocateImg(imgsList, cardid);
                }
            } else {// 无建议

                List<ImageEntity> imgList = new ArrayList<ImageEntity>();
                doUploadAdvocateImg(imgList, MyWallUntil.getCardID());

            }
        } else {
            AdvocatesendBroadCastOver();
        }

    }

    private void AdvocateSendBroadCastFailture() {
        Intent intent = new Intent("UPLOADSADVOCATEFAILER");
        instance.sendBroadcast(intent);
    }

    private void AdvocatesendBroadCastOk() {
        Intent intent = new Intent("UPLOADSADVOCATEOK");
        instance.sendBroadcast(intent);
    }

    private void AdvocatesendBroadCastOver() {
        Intent intent = new Intent("UPLOADSADVOCATEOVER");
        instance.sendBroadcast(intent);
    }

    /**
     * Sends the advocate images for cardid. Code 100 removes the rows, broadcasts OK and clears
     * the MyWallUntil flag, so the next uploadAdvocate only broadcasts OVER and the chain moves on
     * to startSyncCard. Any other result, or no response, broadcasts FAILER and keeps the flag set
     * for a later run.
     */
    public void doUploadAdvocateImg(List<ImageEntity> themeImgEntities,
                                    final String cardid) {

        mUpLoadBiz.UploadBusiAdvocate(Config.BUSI_ADVOCATE, cardid,
                themeImgEntities, new UICallBack() {

                    @Override
                    public void callInMain(String data) {
                        if (data != null) {
                            // 解析json数据
                            Type type = new TypeToken<ThemeDetailEntity>() {
                            }.getType();
                            ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
                                    .json2Object(data, type);
                            if (responseEntity.code == 100) {
                                // 删除数据，继续上传下一个，或者下一个上传
                                ChatRecordDao.getInstance().deleteAdvocate(
                                        instance);
                                AdvocatesendBroadCastOk();
                                MyWallUntil.setUploadAdvocate(false);
                            } else {
                                AdvocateSendBroadCastFailture();
                                MyWallUntil.setUploadAdvocate(true);
                            }
                        } else {
                            AdvocateSendBroadCastFailture();
                            MyWallUntil.setUploadAdvocate(true);
                        }
                    }
                });
    }

    /**
     * 删除交换名片
     */
    private void deleteExchangeCard(final String cardID) {
        // Same flow as deleteCard but against the exchange-card endpoint, used for cards owned by
        // another account.
        Thread T = new Thread(new Runnable() {

            public void run() {
                String result = "", code = "";
                Message m = new Message();
                Intent intent = new Intent();
                try {
                    result = NetUtil.NewHttpPost(Config.EXCHANGE_CARD_DELETE,
                            getDelCardData(cardID), Config.USERNAME, 61001);
                    if (!result.equals("")) {
                        try {
                            JSONObject resultObj = JsonUtils
                                    .getObject(result);

                            code = resultObj.getString("code");

                        } catch (JSONException e) {

                            System.out.println("" + e.getMessage());
                        }

                        if ("100".equals(code)) {
                            m.what = DEL_CARD_SUCCESS;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDOK);
                            ChatRecordDao.getInstance().deleteCardByID(
                                    instance, cardID);
                        } else if ("101".equals(code)) {
                            m.what = -3;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                        } else if ("106".equals(code)) {
                            m.what = -2;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                        } else if ("202".equals(code)) {
                            m.what = -1;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                        } else if ("505".equals(code)) {
                            m.what = 505;
                            intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    m.what = 100104;
                    intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                } catch (ConnectException e) {
                    m.what = 100103;
                    intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    m.what = 100102;
                    intent.setAction(myUpLoadCard.IBU_UPLOADSCARDFAILER);
                }
                myHandler.sendMessage(m);
                instance.sendBroadcast(intent);
            }
        });
        T.start();
    }

    /**
     * Stores the exchanged cards from a card list reply. Each card has its advocate rows removed
     * and is written through cardJson, with isEdit true only for "Yes", isSelf true only for "1"
     * and notes kept. It is inserted or updated by card id and has its follow details refreshed,
     * and a card whose isValidate is 0 is then deleted. All items share one try block, so a
     * malformed item stops the rest of the list.
     */
    private void cardEXchanges(JSONArray jsonArray) {

        try {

            JSONObject exObj;

            for (int i = 0; i < jsonArray.length(); i++) {
                exObj = (JSONObject) jsonArray.get(i);
                String cardID = exObj.getString("cardsId");
                String cardGroupID = exObj.getString("cardsGroupId");
                String nickname = exObj.getString("nickName");
                String userpost = exObj.getString("userPost");
                String companyName = exObj.getString("companyName");
                String phone = exObj.getString("phone");
                String email = exObj.getString("email");
                String companyTel = exObj.getString("companyTel");
                String companyFax = exObj.getString("companyFax");
                String homePage = exObj.getString("homePage");
                String locationx = exObj.getString("locationx");
                String locationy = exObj.getString("locationy");
                String locationName = exObj.getString("locationName");
                String imgpath = exObj.getString("cardsMicImgUrl");
                String cardsId = exObj.getString("cardsId");
                String createdate = exObj.getString("createDate");
                String imagePathBig = exObj.getString("cardsImgUrl");
                String define = exObj.getString("cardsOther");
                String attentAccount = exObj.getString("attentAccount");
                String attentEmployeeName = exObj.getString("attentEmployeeName");
                String phone2 = exObj.getString("phone2");
                String businessProposition = exObj.getString("businessProposition");
                String businessMicImgUrl1 = exObj.getString("businessMicImgUrl1");
                String businessImgUrl1 = exObj.getString("businessImgUrl1");
                String businessMicImgUrl2 = exObj.getString("businessMicImgUrl2");
                String businessImgUrl2 = exObj.getString("businessImgUrl2");
                String businessMicImgUrl3 = exObj.getString("businessMicImgUrl3");
                String businessImgUrl3 = exObj.getString("businessImgUrl3");
                String businessMicImgUrl4 = exObj.getString("businessMicImgUrl4");
                String businessImgUrl4 = exObj.getString("businessImgUrl4");
                String businessMicImgUrl5 = exObj.getString("businessMicImgUrl5");
                String businessImgUrl5 = exObj.getString("businessImgUrl5");
                String ownerAccount = exObj.getString("ownerAccount");
                boolean isSelf = false;
                if (exObj.getString("isSelf").equals("1")) {
                    isSelf = true;
                } else {
                    isSelf = false;
                }
                String isEdit = exObj.getString("isEdit");
                String notes = exObj.getString("notes");
                boolean editbl = false;
                if (isEdit.equals("Yes")) {
                    editbl = true;
                }

                int validate = exObj.getInt("isValidate");

                ChatRecordDao.getInstance().deleteAdvocateByCardId(instance, cardID);
                if (businessImgUrl1.length() > 0) {
                }
                if (businessImgUrl2.length() > 0) {
                }
                if (businessImgUrl3.length() > 0) {
                }
                if (businessImgUrl4.length() > 0) {
                }
                if (businessImgUrl5.length() > 0) {
                }

                String card_obj = cardJson(cardID, cardGroupID, nickname, phone,
                        locationName, companyName, userpost, email, companyTel,
                        companyFax, homePage, imgpath, imagePathBig, define,
                        phone2, businessProposition, businessMicImgUrl1,
                        businessImgUrl1, businessMicImgUrl2, businessImgUrl2,
                        businessMicImgUrl3, businessImgUrl3, businessMicImgUrl4,
                        businessImgUrl4, businessMicImgUrl5, businessImgUrl5,
                        ownerAccount, editbl, isSelf, notes);

                boolean isExi = ChatRecordDao.getInstance().isCardExists(instance,
                        cardID);
                if (isExi) {
                    ChatRecordDao.getInstance().updateCardByCardID(instance,
                            cardID, card_obj, imgpath);
                } else {

                    ChatRecordDao.getInstance().addCard(instance, cardID,
                            card_obj, imgpath, cardID, "0", createdate);
                }

                // 如果名片有关注，则更新关注人信息
                ChatRecordDao.getInstance().updateAttentCard(instance, cardID,
                        attentAccount, attentEmployeeName);

                if (validate == 0) {
                    ChatRecordDao.getInstance().deleteCard(instance, cardID);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Initialises the map SDK before creating LocationService, then starts the service. The
     * listener writes a non-null fix into the static latitude and longitude when both values
     * differ from the stored ones.
     */
    private void baiduMaps() {
        SDKInitializer.initialize(this);
        mLocationService = new LocationService(instance);
        mLocationService.setListener(new LocationServiceListener() {

            @Override
            public void onReceiveLocation(Location location) {
                if (location != null) {
                    if (latitude != location.getLatitude()
                            && longitude != location.getLongitude()) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }
        });
        mLocationService.startService();

    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files are available
     * once onCreate uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
	
	/***********************名片扫描部分**************************/
	/* 名片识别结果下载 */
	public class myDownLoadCard extends BroadcastReceiver {
		public static final String IBU_DOWNLOADSCARDGO = "DOWNLOADSCARDGO";
		public static final String IBU_DOWNLOADSCARDOK = "DOWNLOADSCARDOK";
		public static final String IBU_DOWNLOADSCARD = "DOWNLOADSCARD";
	

		public myDownLoadCard() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// DOWNLOADSCARD starts polling 7 s later through message 10, which broadcasts
			// DOWNLOADSCARDGO. GO takes a pending card uuid from ChatRecordDao and stops when
			// there is none, then asks the OCR server for its result. A result whose fields value
			// is "100" is stored as type "2", and polling continues after 5 s only while another
			// uuid is pending. Any other result is stored as type "1" and polled again after 5 s,
			// and an error or empty result also retries after 5 s. Each stored result broadcasts
			// DOWNLOADSCARDALL with uuid and status.
			String action = intent.getAction();
			if (action.equals(IBU_DOWNLOADSCARD)) {
				Message msg = new Message();
				msg.what = 10;
				myHandler.sendMessageDelayed(msg, 7000);
			} else if (action.equals(IBU_DOWNLOADSCARDOK)) {
			} else if (action.equals(IBU_DOWNLOADSCARDGO)) {
				final String uuid = ChatRecordDao.getInstance().getCardUUID(instance);
				if (uuid.equals("")) return;
				server.getDataWithUUID(new String[]{uuid}, new OcrBackCards(){
					@Override
					public void onBack(int errorCode, String info, OcrCard[] cardsInfo) {
						if (errorCode == 0 && cardsInfo.length>0){
							String nickName = cardsInfo[0].name;
							String phone = cardsInfo[0].mobile1;
							String phone2 = cardsInfo[0].mobile2;
							String locationName = cardsInfo[0].address;
							String companyName= cardsInfo[0].cname;
							String userPost = cardsInfo[0].duty;
							String email= cardsInfo[0].email;
							String companyFax= cardsInfo[0].fax;
							String companyTel = cardsInfo[0].tel1;
							String web= cardsInfo[0].website;
							String status = cardsInfo[0].fields;
							
							if (status.equals("100")){
								// A blank or single-space name is stored as a fixed placeholder
								// until recognition supplies one.
								if (nickName.equals("")||nickName.equals(" ")) nickName = "正在识别";
								updateCard(uuid, nickName, phone, locationName, companyName, userPost, email, companyTel, companyFax, web, "2", "", phone2);
								
								final String returnCardUUID = ChatRecordDao.getInstance().getCardUUID(instance);
								if (!returnCardUUID.equals("")) myHandler.sendMessageDelayed(myHandler.obtainMessage(10), 5000);
								
								//通知名片识别状态
								Intent intent =new Intent("DOWNLOADSCARDALL");
								Bundle bundle = new Bundle();
								bundle.putString("uuid", uuid);
								bundle.putString("status", status);
								intent.putExtras(bundle);
								sendBroadcast(intent);
								
								Map<String, String> params = new HashMap<String, String>();
								JSONObject jo = new JSONObject();
								try {
									jo.put("nickName", nickName);
									jo.put("phone", phone);
									jo.put("phone2", phone2);
									jo.put("locationName", locationName);
									jo.put("companyName", companyName);
									jo.put("userPost", userPost);
									jo.put("email", email);
									jo.put("fax", companyFax);
									jo.put("tel", companyTel);
									jo.put("web", web);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
							}else{
								if (nickName.equals("")||nickName.equals(" ")) nickName = "正在识别";
								updateCard(uuid, nickName, phone, locationName, companyName, userPost, email, companyTel, companyFax, web, "1", "", phone2);
								
								final String returnCardUUID = ChatRecordDao.getInstance().getCardUUID(instance);
								
								//通知名片识别状态
								Intent intent =new Intent("DOWNLOADSCARDALL");
								Bundle bundle = new Bundle();
								bundle.putString("uuid", uuid);
								bundle.putString("status", status);
								intent.putExtras(bundle);
								sendBroadcast(intent);
								
								myHandler.sendMessageDelayed(myHandler.obtainMessage(10), 5000);
							}
						}else{
							myHandler.sendMessageDelayed(myHandler.obtainMessage(10), 5000);
						}
						
					}
				});
			
			}
		}
	}
	

	/***********************图片文件上传部分**************************/

	/* 图聊上传 */
	public class myUpLoadsBusi extends BroadcastReceiver {
		public static final String IBU_UPLOADBUSI = "UPLOADBUSI";
		public static final String IBU_UPLOADBUSIIMGOVER = "UPLOADBUSIIMGOVER";
		public static final String IBU_UPLOADBUSIIMGFAIL = "UPLOADBUSIIMGFAIL";
		public static final String IBU_UPLOADBUSIVOCOVER = "UPLOADBUSIVOCOVER";
		public static final String IBU_UPLOADBUSIVOCFAIL = "UPLOADBUSIVOCFAIL";
		public static final String IBU_UPLOADBUSIOVER = "UPLOADBUSIOVER";
		public static final String IBU_UPLOADBUSIFILEOVER = "UPLOADBUSIFILEOVER";
		public static final String IBU_UPLOADBUSIFILEFAIL = "UPLOADBUSIFILEFAIL";

		public myUpLoadsBusi() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Image results call uploadPic again, voice results call uploadVoc and file results
			// call uploadFile. A failed item is therefore retried at once and a finished one makes
			// way for the next; UPLOADBUSIOVER takes no action.
			String action = intent.getAction();
			if (action.equals(IBU_UPLOADBUSI)) {
				uploadPic();
			}else if (action.equals(IBU_UPLOADBUSIIMGOVER)) {
				uploadPic();
			}else if (action.equals(IBU_UPLOADBUSIIMGFAIL)) {
				uploadPic();
			}else if (action.equals(IBU_UPLOADBUSIVOCOVER)) {
				uploadVoc();
			}else if (action.equals(IBU_UPLOADBUSIVOCFAIL)) {
				uploadVoc();
			}else if (action.equals(IBU_UPLOADBUSIOVER)) {
			}else if (action.equals(IBU_UPLOADBUSIFILEOVER)) {
				uploadFile();
			}else if (action.equals(IBU_UPLOADBUSIFILEFAIL)) {
				uploadFile();
			}
		}
	}

	/* 下载群组 */
	public class myGroupDownLoads extends BroadcastReceiver {
		public static final String IBU_DOWNLOADS_ALLGROUPSOVER = "DownLoadsMyAllGroupsOver";
		public static final String IBU_DOWNLOADS_GROUPS = "DownLoadsMyGroups";
		public static final String IBU_DOWNLOADS_GROUPSOVER = "DownLoadsMyGroupsOver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// DownLoadsMyGroups starts a download from page 1 only when none is running, and marks
			// a download as running either way.
			String action = intent.getAction();
			if (action.equals(IBU_DOWNLOADS_GROUPS)) {
				if (isGroupOver) {
					downLoadGroup(1);
				}
				// gro only moves from 0 to 1 here, so repeated requests do not raise it further.
				if (gro == 0) {
					gro = gro + 1;
				}
				isGroupOver = false;
			} else if (action.equals(IBU_DOWNLOADS_GROUPSOVER)) {
				downLoadGroup(1);
				isGroupOver = false;
			}
		}
	}

	/* 下载同事 */
	public class WorkmatesDownloader extends BroadcastReceiver {
		public static final String IBU_DOWNLOAD_WORKMATES = "DownLoadWorkmates";
		public static final String IBU_DOWNLOAD_WORKMATESOVER = "DownLoadWorkmatesOver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Mirror of myFriendsDownLoads for workmates: an empty queue starts page 1, a queue of
			// one gains a second marker, and DownLoadWorkmatesOver restarts from page 1.
			String action = intent.getAction();
			if (action.equals(IBU_DOWNLOAD_WORKMATES)) {
				if (mWorkArr.size() == 0) {
					wCurrentpage = 1;
					wTotalpage = 1;
					downLoadWorkmates(1);
				} else if (mWorkArr.size() == 1) {
					mWorkArr.add("1");
				}
			} else if (action.equals(IBU_DOWNLOAD_WORKMATESOVER)) {
				wCurrentpage = 1;
				wTotalpage = 1;
				downLoadWorkmates(1);
			}
		}
	}

	/* 下载好友 */
	public class myFriendsDownLoads extends BroadcastReceiver {
		public static final String IBU_DOWNLOADS_MYFRIENDS = "DownLoadsMyFriends";
		public static final String IBU_DOWNLOADS_MYFRIENDSOver = "DownLoadsMyFriendsOver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// DownLoadsMyFriends starts from page 1 only while the queue is empty.
			// DownLoadsMyFriendsOver, which SyncFriends sends while markers remain, always
			// restarts from page 1.
			String action = intent.getAction();
			if (action.equals(IBU_DOWNLOADS_MYFRIENDS)) {
				if (mFriendArr.size() == 0) {
					mCurrentpage = 1;
					mTotalpage = 1;
					downLoadFriends(1);
				} else if (mFriendArr.size() == 1) {
					mFriendArr.add("1");
				}
			} else if (action.equals(IBU_DOWNLOADS_MYFRIENDSOver)) {
				mCurrentpage = 1;
				mTotalpage = 1;
				downLoadFriends(1);
			}
		}
	}
	
	
	/**
	 * Handles messages from ChatRoomsManager rooms; send results are ignored. Text (type 1) and
	 * gif (type 5, stored as gifUrl|content) go through operatorChatMessage, pictures (type 3) are
	 * handled inline in the same way, and audio goes to voiceDownLoad with an empty ack, message
	 * id and to. The sender is the last /-separated part of friendId: room/alice gives alice.
	 */
	private class MyChatRoomsManagerListener implements ChatRoomsManagerListener{

		@Override
		public void onMessageSuccess(ChatRoom chatRoom, String msgId, Date msgTime,
				int msgType, int msgState, int fileRealSize, int fileViewSize) {}

		@Override
		public void onMessageFailed(ChatRoom chatRoom, String msgid, Date msgTime,
				int msgType, int msgState, int fileRealSize, int fileViewSize) {}

		@Override
		public void onNewIncomingTextMessage(ChatRoom chatRoom,String text, Date msgTime, String friendId) {
			String mUserId[] = friendId.split("\\/");
			
			operatorChatMessage(chatRoom.getRoomID(), chatRoom.roomName, 1, text, msgTime, mUserId[mUserId.length - 1]);
			
			notification(mUserId[mUserId.length - 1], text, chatRoom);
		}

		@Override
		public void onNewIncomingPictureMessage(ChatRoom chatRoom,String fileRealId, String fileViewId, int fileWidth, int fileHeight, 
				Date msgTime, String friendId) {
			String mUserId[] = friendId.split("\\/");

			ChatRecordEntity mChatRecordEntity = new ChatRecordEntity();
			
			mChatRecordEntity.roomId = chatRoom.getRoomID();
			mChatRecordEntity.roomName = chatRoom.roomName;
			mChatRecordEntity.type = 3;
			mChatRecordEntity.content = fileRealId;// 原图地址
			mChatRecordEntity.sendTime = msgTime;// 消息发送的时间
			mChatRecordEntity.isSend = 0;// 初始化为未发送
			mChatRecordEntity.isRead = 0;
			mChatRecordEntity.logoUrl = MyFriendUntil.getHeadUrl(mUserId[mUserId.length - 1]);// 头像
			mChatRecordEntity.thumbWidth = fileWidth;// 缩略图的宽度
			mChatRecordEntity.thumbHeight = fileHeight;// 缩略图的高度
			mChatRecordEntity.sender = mUserId[mUserId.length - 1];
			
			if(mCurrentChatRoom != null){
				/* 如果返回为true */
				if(mCurrentChatRoom.chatRecordReceive(mChatRecordEntity)){
					mChatRecordEntity.isRead = 1;
				}
			}

			// The list views only receive the record when the open chat room did not accept it.
			if(mChatRecordEntity.isRead == 0){
				if(mCurrentMeetingList != null){
					mCurrentMeetingList.chatRecordReceive(mChatRecordEntity);
				}
				if(Config.ISNEWVERSION == 1) {
					if (smallMeetingListFragment != null) {
						smallMeetingListFragment.chatRecordReceive(mChatRecordEntity);
					}
				}
			}

			/* 存储数据库 */
			mChatRecordEntity.id = (int) ChatRecordDao.getInstance().addChatRecord(BaseApplication.this, mChatRecordEntity);
			
			if(Config.ISNEWVERSION == 0) {
				if (!ChatRoomsManager.getInstance().chatRoomExist(chatRoom.getRoomID())) {
					if (mCurrentChatRoom != null) {
						if (mCurrentMeetingList != null) {
							mCurrentMeetingList.getSmallMeetingListEx();
						}
					}
					/* 如果资源库处于显示的时候 */
					if (newMainActivity != null) {
						newMainActivity.setXmppServerLogin(isXmppServerLogin);
					}
				}
				/* 如果会话列表处于显示状态 */
				if (newMainActivity != null) {
					if(mCurrentChatRoom == null) {
						newMainActivity.newMessageRefresh(chatRoom.getRoomID(), 1);
					}
				}
			} else if (Config.ISNEWVERSION == 1) {
				if (!ChatRoomsManager.getInstance().chatRoomExist(chatRoom.getRoomID())) {
					if (mCurrentChatRoom != null) {
						if (smallMeetingListFragment != null) {
							smallMeetingListFragment.getSmallMeetingListEx();
						}
						if (mCurrentMeetingList != null){
							mCurrentMeetingList.getSmallMeetingListEx();
						}
					}
					/* 如果资源库处于显示的时候 */
					if (newMainFragment != null) {
						newMainFragment.setXmppServerLogin(isXmppServerLogin);
					}
				}
				/* 如果会话列表处于显示状态 */
				if (newMainFragment != null) {
					if (mCurrentChatRoom == null) {
						newMainFragment.newMessageRefresh(chatRoom.getRoomID(), 1);
					}
				}
			}

			/* 消息通知栏 */
			notification(mUserId[mUserId.length-1], "[图片]", chatRoom);
		}

		@Override
		public void onNewIncomingAudioMessage(ChatRoom chatRoom,String fileId, Date msgTime, String friendId) {
			String mUserId[] = friendId.split("\\/");
			
			// With an empty ack the audio is always downloaded, and the empty to value still lets
			// checkMessageList run.
			voiceDownLoad(chatRoom.getRoomID(), chatRoom.roomName, fileId, msgTime, mUserId[mUserId.length - 1], "", "","", false,"");
			
			
			notification(mUserId[mUserId.length - 1], "[语音]", chatRoom);
		}

		@Override
		public void onNewIncomingGifMessage(ChatRoom chatRoom, String gifUrl,
				String content, Date msgTime, String friendId) {
			String mUserId[] = friendId.split("\\/");
			
			operatorChatMessage(chatRoom.getRoomID(), chatRoom.roomName, 5, gifUrl + "|" + content, msgTime, mUserId[mUserId.length - 1]);
				
			notification(mUserId[mUserId.length - 1], content, chatRoom);
		}
		
		/**
		 * Builds, shows and stores a room record. Unlike the XMPP paths there is no duplicate
		 * check by message id, so every callback adds a row.
		 */
		private void operatorChatMessage(String roomId, String roomName, 
				int type, String content, Date msgTime, String friendId){
			ChatRecordEntity mChatRecordEntity = new ChatRecordEntity();
			
			mChatRecordEntity.roomId = roomId;
			mChatRecordEntity.roomName = roomName;
			mChatRecordEntity.type = type;
			mChatRecordEntity.content = content;
			mChatRecordEntity.sendTime = msgTime;// 消息发送的时间
			mChatRecordEntity.isSend = 0;// 初始化为未发送
			mChatRecordEntity.isRead = 0;
			mChatRecordEntity.logoUrl = MyFriendUntil.getHeadUrl(friendId);// 默认头像
			mChatRecordEntity.sender = friendId;
			
			if(mCurrentChatRoom != null){
				/* 如果返回为true */
				if(mCurrentChatRoom.chatRecordReceive(mChatRecordEntity)){
					mChatRecordEntity.isRead = 1;
				}
			}

			if(mChatRecordEntity.isRead == 0){
				if(mCurrentMeetingList != null){
					mCurrentMeetingList.chatRecordReceive(mChatRecordEntity);
				}
				if(Config.ISNEWVERSION == 1){
					if(smallMeetingListFragment != null){
						smallMeetingListFragment.chatRecordReceive(mChatRecordEntity);
					}
				}
			}

			/* 存储数据库 */
			mChatRecordEntity.id = (int) ChatRecordDao.getInstance().addChatRecord(BaseApplication.this, mChatRecordEntity);
			
			if(Config.ISNEWVERSION == 0) {
				if (!ChatRoomsManager.getInstance().chatRoomExist(roomId)) {
					if (mCurrentChatRoom != null) {
						if (mCurrentMeetingList != null) {
							mCurrentMeetingList.getSmallMeetingListEx();
						}
					}
					/* 如果资源库处于显示的时候 */
					if (newMainActivity != null) {
						newMainActivity.setXmppServerLogin(isXmppServerLogin);
					}
				}
				/* 如果会话列表处于显示状态 */
				if (newMainActivity != null) {
					if (mCurrentChatRoom == null) {
						newMainActivity.newMessageRefresh(roomId, 1);
					}
				}
			} else if (Config.ISNEWVERSION == 1) {
				if (!ChatRoomsManager.getInstance().chatRoomExist(roomId)) {
					if (mCurrentChatRoom != null) {
						if (smallMeetingListFragment != null) {
							smallMeetingListFragment.getSmallMeetingListEx();
						}
						if (mCurrentMeetingList != null){
							mCurrentMeetingList.getSmallMeetingListEx();
						}
					}
					/* 如果资源库处于显示的时候 */
					if (newMainFragment != null) {
						newMainFragment.setXmppServerLogin(isXmppServerLogin);
					}
				}
				/* 如果会话列表处于显示状态 */
				if (newMainFragment != null) {
					if (mCurrentChatRoom == null) {
						newMainFragment.newMessageRefresh(roomId, 1);
					}
				}
			}
			
		}
	}

	/**
	 * XMPP 事件监听器：处理登录结果和各类收到的消息
	 * 
	 */
	private class MyXMPPServiceListener implements XMPPServiceListener {

		@Override
		public void onLoginSucceeded() {

			// A successful login is recorded and passed to the open chat room and to the list
			// screens of the current ISNEWVERSION.
			isXmppServerLogin = true;
			if (mCurrentChatRoom != null)
				mCurrentChatRoom.setXmppServerLogin(isXmppServerLogin);

			if(Config.ISNEWVERSION == 0 ){
				if (mCurrentMeetingList != null)
					mCurrentMeetingList.setXmppServerLogin(isXmppServerLogin);
				if (newMainActivity != null)
					newMainActivity.setXmppServerLogin(isXmppServerLogin);
			}else{
				if (newMainFragment != null)
					newMainFragment.setXmppServerLogin(isXmppServerLogin);
				if(smallMeetingListFragment != null)
					smallMeetingListFragment.setXmppServerLogin(isXmppServerLogin);
			}
		}

		@Override
		public void onLoginFailed(String failReason) {
		}

		@Override
		public void onNewIncomingTextMessage(String contactName,
				String content, Date timestamp, String from, String ack,
				String packetId, boolean offlineMessage, String uid) {

			// Requests a group download when the message comes from a group that is not yet known.
			isDownLoadGroup(contactName);
			String c_username = getUserName(contactName);
			String groupName = getGroupName(contactName);
			String room = groupName;
			// 发给自己的消息归入对方的房间
			if (groupName.equals(Config.USERNAME)) {
				// A message whose room part is the user's own name is filed under uid, the other
				// party.
				room = uid;
			}

			ChatRecordEntity chatRecordEntity = new ChatRecordEntity();

			chatRecordEntity.roomId = room;
			chatRecordEntity.roomName = getNickName(groupName, from);
			chatRecordEntity.type = 1;
			chatRecordEntity.content = content;
			chatRecordEntity.sendTime = timestamp;
			chatRecordEntity.isSend = contactName.equals(Config.USERNAME)?1:0;
			// Offline messages are stored as already read.
			chatRecordEntity.isRead = offlineMessage?1:0;
			chatRecordEntity.logoUrl = getLogo(c_username);
			chatRecordEntity.sender = contactName.equals(Config.USERNAME)?Config.USERNAME:c_username;
			chatRecordEntity.nickName = from;
			chatRecordEntity.msgID = packetId;
			chatRecordEntity.status = 0;

			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);
			// The open chat room only receives new, non-confirmation messages.
			if (mCurrentChatRoom != null && ack.equals("") && !isExists ) {
				if (mCurrentChatRoom.chatRecordReceive(chatRecordEntity)){
					chatRecordEntity.isRead = 1;
				}
			}
			if (ack.length() > 1) {
				chatRecordEntity.msgID = ack;
				ChatRecordDao.getInstance().setStatus(instance,chatRecordEntity.msgID, 0);
				if (mCurrentChatRoom != null)
					mCurrentChatRoom.packetConfirm(chatRecordEntity);

			} else {
				if (isExists == false) {

					chatRecordEntity.id = (int) ChatRecordDao.getInstance()
							.addChatRecord(BaseApplication.this,
									chatRecordEntity);
					if (chatRecordEntity.id == 0)
						Toast.makeText(instance, content,
								Toast.LENGTH_SHORT).show();

					if (!uid.equals("0")) {
						checkMessageList(BaseApplication.this,
								chatRecordEntity, room, offlineMessage);
					}
					if (!offlineMessage) {

						notifiy(getUserName(contactName), content, from);
					}
					if (content.startsWith("http://")) {
						getWeixin(content, chatRecordEntity);
					}

				}
			}

		}

		@Override
		public void onMessageFailed(String to, String packetId, Date timestamp) {
		}

		/**
		 * Same flow as text, applied to pictures (type 3), which also keep the thumbnail address
		 * and size; the notification shows a fixed picture label.
		 */
		@Override
		public void onNewIncomingPictureMessage(String contactName, String imageUrl, String thumbUrl,
				int thumbWidth, int thumbHeight, Date timestamp, String from, String nickName, String ack, String packetId,
				boolean offlineMessage, String uid) {

			isDownLoadGroup(contactName);
			from.split("\\/");
			String c_username = getUserName(contactName);
			String groupName = getGroupName(contactName);
			String room = groupName;
			if (groupName.equals(Config.USERNAME)) {
				room = uid;
			}
			ChatRecordEntity chatRecordEntity = new ChatRecordEntity();
			chatRecordEntity.roomId = room;
			chatRecordEntity.roomName = getNickName(groupName, nickName);
			chatRecordEntity.type = 3;
			chatRecordEntity.content = imageUrl;
			chatRecordEntity.sendTime = timestamp;
			chatRecordEntity.isSend = contactName.equals(Config.USERNAME)?1:0;
			chatRecordEntity.isRead = offlineMessage?1:0;
			chatRecordEntity.logoUrl = getLogo(c_username);
			chatRecordEntity.thumbHeight = thumbHeight;
			chatRecordEntity.thumbWidth = thumbWidth;
			chatRecordEntity.sender = contactName.equals(Config.USERNAME)?Config.USERNAME:c_username;
			chatRecordEntity.thumbUrl = thumbUrl;
			chatRecordEntity.nickName = nickName;
			chatRecordEntity.msgID = packetId;
			chatRecordEntity.status = 0;

			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);

			if (mCurrentChatRoom != null && ack.equals("") && !isExists) {
				if (mCurrentChatRoom.chatRecordReceive(chatRecordEntity)){
					chatRecordEntity.isRead = 1;
				}
			}

			if (ack.length() > 1) {
				ChatRecordDao.getInstance().setStatus(instance,packetId, 0);
				if (mCurrentChatRoom != null){
					mCurrentChatRoom.packetConfirm(chatRecordEntity);
					
				}

			} else {
				if (isExists == false) {
					chatRecordEntity.id = (int) ChatRecordDao.getInstance()
							.addChatRecord(BaseApplication.this,
									chatRecordEntity);
					if (chatRecordEntity.id == 0)
						Toast.makeText(instance, imageUrl,
								Toast.LENGTH_SHORT).show();

					if (!uid.equals("0")) {
						checkMessageList(BaseApplication.this,
								chatRecordEntity, room, offlineMessage);
					}
					if (!offlineMessage)
						notifiy(getUserName(contactName), "[图片]", nickName);
				}
			}
		}

		/* 
		 * 处理收到的语音消息
		 * @param roomID 群ID
		 * @param audioUrl 语音url
		 * @param timestamp 消息时间
		 * @param nickName 原昵称
		 * @param packetId 包ID
		 * @param offlineMessage 是否是离线消息
		 */
		@Override
		public void onNewIncomingAudioMessage(String roomID,
				String audioUrl, Date timestamp, String from,
				String nickName, String ack, String packetId, boolean offlineMessage,String uid) {
			
			// Duplicates are dropped before anything else, so a known packetId neither downloads
			// the audio nor raises a notification.
			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);
			if(!isExists){
			isDownLoadGroup(roomID);
			String room =getNickName(roomID, nickName);
			voiceDownLoad(roomID, room, audioUrl, timestamp, roomID,
					nickName, packetId, ack,offlineMessage,uid);
			// An ack of exactly "1" suppresses the notification, and so does an offline message.
			if(!ack.equals("1")){
				if(!offlineMessage){
			notifiy(getUserName(roomID),"[语音]", nickName);
				}
			}
			
			}
		}

		/**
		 * Gif messages are type 5. content holds |-separated parts, and the notification shows the
		 * last part in brackets: a|b|smile gives [smile].
		 */
		@Override
		public void onNewIncomingGifMessage(String contactName, String gifUrl, String content,
				Date timestamp, String from, String nickName, String ack,
				String packetId, boolean offlineMessage,String uid) {
			isDownLoadGroup(contactName);
			String[] nameCom = content.split("\\|");
			String c_username = getUserName(contactName);
			String groupName = getGroupName(contactName);
			String room = groupName;
			if (groupName.equals(Config.USERNAME)) {
				room = uid;
			}
			ChatRecordEntity chatRecordEntity = new ChatRecordEntity();

			chatRecordEntity.roomId = room;
			chatRecordEntity.roomName = getNickName(groupName, nickName);
			chatRecordEntity.type = 5;
			chatRecordEntity.content = content;
			chatRecordEntity.sendTime = timestamp;
			chatRecordEntity.isSend = contactName.equals(Config.USERNAME)?1:0;
			chatRecordEntity.isRead = offlineMessage?1:0;
			chatRecordEntity.logoUrl = getLogo(c_username);
			chatRecordEntity.sender = contactName.equals(Config.USERNAME)?Config.USERNAME:c_username;
			chatRecordEntity.nickName = nickName;
			chatRecordEntity.msgID = packetId;
			chatRecordEntity.status = 0;

			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);

			if (mCurrentChatRoom != null && ack.equals("") && !isExists) {
				if (mCurrentChatRoom.chatRecordReceive(chatRecordEntity)){
					chatRecordEntity.isRead = 1;
				}
			}
			if (ack.length() > 1) {

				ChatRecordDao.getInstance().setStatus(instance,packetId, 0);
				if (mCurrentChatRoom != null){
					mCurrentChatRoom.packetConfirm(chatRecordEntity);
				}
			} else {
				if (isExists == false) {
					chatRecordEntity.id = (int) ChatRecordDao.getInstance()
							.addChatRecord(BaseApplication.this,
									chatRecordEntity);
					if (chatRecordEntity.id == 0)
						Toast.makeText(instance, content,
								Toast.LENGTH_SHORT).show();

					if (!uid.equals("0")) {
						checkMessageList(BaseApplication.this,
								chatRecordEntity, room, offlineMessage);
					}
					// 通知内容取表情名（最后一段）
					if (!offlineMessage)
						notifiy(getUserName(contactName), "[" + nameCom[nameCom.length - 1]
								+ "]", nickName);
				}
			}

		}

		/**
		 * Location messages are type 6. Unlike the other handlers, roomName is looked up with room
		 * after the uid substitution rather than with the group part.
		 */
		@Override
		public void onNewIncomingLocMessage(String contactName, String content, Date timestamp,
				String from, String who, String ack, String packetId, boolean offlineMessage,String uid) {
			isDownLoadGroup(contactName);
			ChatRecordEntity chatRecordEntity = new ChatRecordEntity();
			String c_username = getUserName(contactName);
			String room = getGroupName(contactName);
			if (room.equals(Config.USERNAME)) {
				room = uid;
			}
			chatRecordEntity.roomId = room;
			chatRecordEntity.type = 6;
			chatRecordEntity.content = content;
			chatRecordEntity.sendTime = timestamp;
			chatRecordEntity.roomName = getNickName(room, who);
			chatRecordEntity.isSend = contactName.equals(Config.USERNAME)?1:0;
			chatRecordEntity.isRead = offlineMessage?1:0;
			chatRecordEntity.logoUrl = getLogo(c_username);
			chatRecordEntity.sender = contactName.equals(Config.USERNAME)?Config.USERNAME:c_username;
			chatRecordEntity.nickName = who;
			chatRecordEntity.msgID = packetId;
			chatRecordEntity.status = 0;

			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);

			if (mCurrentChatRoom != null && ack.equals("") && !isExists) {
				if (mCurrentChatRoom.chatRecordReceive(chatRecordEntity)){
					chatRecordEntity.isRead = 1;
				}
			}
			if (ack.length() > 1) {
				ChatRecordDao.getInstance().setStatus(instance,packetId, 0);
				if (mCurrentChatRoom != null){
					mCurrentChatRoom.packetConfirm(chatRecordEntity);
					
				}

			} else {
				if (isExists == false) {
					chatRecordEntity.id = (int) ChatRecordDao.getInstance()
							.addChatRecord(BaseApplication.this,
									chatRecordEntity);
					if (chatRecordEntity.id == 0)
						Toast.makeText(instance, content,
								Toast.LENGTH_SHORT).show();
					if (!uid.equals("0")) {
						checkMessageList(BaseApplication.this,
								chatRecordEntity, room, offlineMessage);
					}
					if (!offlineMessage) {
						notifiy(getUserName(contactName),
								"[位置]", who);
					}
				}
			}

		}

		/**
		 * File messages are type 7, with the file address as content.
		 */
		@Override
		public void onNewIncomingFileMessage(String contactName, String url, Date timestamp,
				String who, String ack, String packetId, boolean offlineMessage,String uid) {
			isDownLoadGroup(contactName);
			String c_username = getUserName(contactName);
			String groupName = getGroupName(contactName);
			String room = groupName;
			if (groupName.equals(Config.USERNAME)) {
				room = uid;
			}
			ChatRecordEntity chatRecordEntity = new ChatRecordEntity();
			chatRecordEntity.roomId = room;
			chatRecordEntity.roomName = getNickName(groupName, who);
			chatRecordEntity.type = 7;
			chatRecordEntity.content = url;
			chatRecordEntity.sendTime = timestamp;

			chatRecordEntity.isSend = contactName.equals(Config.USERNAME)?1:0;
			chatRecordEntity.isRead = offlineMessage?1:0;
			chatRecordEntity.logoUrl = getLogo(c_username);
			chatRecordEntity.sender = contactName.equals(Config.USERNAME)?Config.USERNAME:c_username;
			chatRecordEntity.status = 0;
			chatRecordEntity.nickName = who;
			chatRecordEntity.msgID = packetId;

			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);

			if (mCurrentChatRoom != null && ack.equals("") && !isExists) {
				if (mCurrentChatRoom.chatRecordReceive(chatRecordEntity)){
					chatRecordEntity.isRead = 1;
				}
			}

			if (ack.length() > 1) {
				ChatRecordDao.getInstance().setStatus(instance,packetId, 0);
				if (mCurrentChatRoom != null){
					mCurrentChatRoom.packetConfirm(chatRecordEntity);
				}

			} else {
				if (isExists == false) {
					chatRecordEntity.id = (int) ChatRecordDao.getInstance()
							.addChatRecord(BaseApplication.this,
									chatRecordEntity);
					if (chatRecordEntity.id == 0)
						Toast.makeText(instance, url,
								Toast.LENGTH_SHORT).show();

					if (!uid.equals("0")) {
						checkMessageList(BaseApplication.this,
								chatRecordEntity, room, offlineMessage);
					}
					if (!offlineMessage) {
						notifiy(getUserName(contactName),
								"[文件]", who);
					}
				}
			}

		}

		/**
		 * Card messages are type 8, with the card id as content; sender and isSend compare the
		 * whole roomID with the user's name.
		 */
		@Override
		public void onNewIncomingCardMessage(String roomID, String nameCardID,
				Date timestamp, String from, String ack, String packetId,
				boolean offlineMessage,String uid) {
			isDownLoadGroup(roomID);
			String c_username = getUserName(roomID);
			String groupName = getGroupName(roomID);
			String room = groupName;
			if (groupName.equals(Config.USERNAME)) {
				room = uid;
			}
			ChatRecordEntity chatRecordEntity = new ChatRecordEntity();
			chatRecordEntity.roomId = room;
			chatRecordEntity.roomName = getNickName(groupName, from);
			chatRecordEntity.type = 8;
			chatRecordEntity.content = nameCardID;
			chatRecordEntity.sendTime = timestamp;
			chatRecordEntity.status = 0;
			chatRecordEntity.sender = roomID.equals(Config.USERNAME)?Config.USERNAME:c_username;
			chatRecordEntity.isSend = roomID.equals(Config.USERNAME)?1:0;
			chatRecordEntity.isRead = offlineMessage?1:0;
			chatRecordEntity.logoUrl = getLogo(c_username);
			chatRecordEntity.nickName = from;
			chatRecordEntity.msgID = packetId;

			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);

			if (mCurrentChatRoom != null && ack.equals("") && !isExists) {
				if (mCurrentChatRoom.chatRecordReceive(chatRecordEntity)) {
					chatRecordEntity.isRead = 1;
				}
			}
			if (ack.length() > 1) {
				ChatRecordDao.getInstance().setStatus(instance,packetId, 0);
				if(mCurrentChatRoom != null){
					mCurrentChatRoom.packetConfirm(chatRecordEntity);
				}

			} else {
				if (isExists == false) {
					chatRecordEntity.id = (int) ChatRecordDao.getInstance()
							.addChatRecord(BaseApplication.this,
									chatRecordEntity);
					if (chatRecordEntity.id == 0)
						Toast.makeText(instance, nameCardID,
								Toast.LENGTH_SHORT).show();

					if (!uid.equals("0")) {
						checkMessageList(BaseApplication.this,
								chatRecordEntity, room, offlineMessage);
					}
					if (!offlineMessage) {
						notifiy(getUserName(roomID), "[名片]", from);
					}
				}
			}

		}

	}

}
