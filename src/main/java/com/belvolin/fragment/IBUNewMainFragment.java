/*
 * Runs the app's four-page main screen inside one support Fragment. A tab bar switches between the
 * work, contact, found and my containers, and each page is filled from local database reads or
 * from HTTP posts made on worker threads. Worker threads do not set views themselves; they post
 * Runnables or send Message codes to myHandler, whose switch applies UI updates, paging counters
 * and request flags on the main thread. Broadcast receivers registered in initData and removed in
 * onDestroy turn outside events (profile, wallpaper and share-circle downloads, connectivity,
 * chat-server login) into the same handler messages. onCreate starts the chat login, onCreateView
 * runs initView before initData, and onResume refreshes the profile and the conversation list.
 */
package com.belvolin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.belvolin.AppData;
import com.belvolin.activity.IBUBaiDuNetCardActivity;
import com.belvolin.activity.IBUBusinessCircleActivity;
import com.belvolin.activity.IBUBusinessListActivity;
import com.belvolin.activity.IBUBusinessMeetActivity;
import com.belvolin.activity.IBUCardActivity;
import com.belvolin.activity.IBUCardDetailActivity;
import com.belvolin.activity.IBUCollectActivity;
import com.belvolin.activity.IBUGroupActivity;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUMainContactAddActivity;
import com.belvolin.activity.IBUMainContactSearchActivity;
import com.belvolin.activity.IBUMainNewFriendActivity;
import com.belvolin.activity.IBUMyBusinessActivity;
import com.belvolin.activity.IBUMyDetailActivity;
import com.belvolin.activity.IBUSQSCGuideActivity;
import com.belvolin.activity.IBUSelectContactGroupActivity;
import com.belvolin.activity.IBUUserDetailActivity;
import com.belvolin.activity.IBUWallpaperActivity;
import com.belvolin.activity.IBUWeiXinBrowserActivity;
import com.belvolin.adapter.IBUBUsinessAdapter;
import com.belvolin.adapter.IBUContactAdapter;
import com.belvolin.adapter.IBUMeetingAdapter;
import com.belvolin.adapter.IBUMyCollectAdapter;
import com.belvolin.billing.IBUBillingHomeActivity;
import com.iss.ua.common.utils.parser.JsonParser;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.SystemSettingActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.BusinessEntity;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.common.entity.CollectBusinessEntity;
import com.garratia.ibu.location.common.entity.CollectEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.ChatMessage;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.notification.NotificationExtend;
import com.garratia.ibu.view.CountTipView;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;
import com.umeng.analytics.MobclickAgent;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.utils.ActivityStartUtils;
import com.brinevo.ibu.view.CircelImageView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page state lives in instance fields shared by the UI thread and the worker threads started
 * below. Fields that workers write, such as paging counters, profile strings and the new-friend
 * count, are read back in myHandler or in later UI callbacks, after the worker's message or
 * Runnable has been queued.
 */
@SuppressLint("NewApi")
public class IBUNewMainFragment extends Fragment{
	/**
	 * Created eagerly when the class loads and handed out by getInstance; destroyInstance, called
	 * during logout, sets it to null, so getInstance returns null after that.
	 */
	private static IBUNewMainFragment instance = new IBUNewMainFragment();
	private LayoutInflater mlayoutInflater;
	private LinearLayout mLinearLayoutWorkD;
	private LinearLayout mLinearLayoutConatctD;
	private LinearLayout mLinearLayoutMyD;
	private LinearLayout mLinearLayoutFoundD;
	private ImageView mImageButtonContact;
	private ImageView mImageButtonWork;
	private ImageButton mImageButtonAdd;
	private ImageView mImageButtonFound;
	private ImageView mImageButtonSetting;
	private TextView mTextViewWork;
	private TextView mTextViewContact;
	private TextView mTextViewFound;
	private TextView mTextViewSetting;
	private LinearLayout mLinearLayoutWork;
	private LinearLayout mLinearLayoutConatct;
	private LinearLayout mLinearLayoutFound;
	private LinearLayout mLinearLayoutSetting;
	private LinearLayout mLinearLayoutNetStatus;
	private ImageView mImageViewCur;
	private ImageView mImageViewBackGround;
	private ImageButton mImageButtonRefresh;
	private RelativeLayout mLinearLayoutBack;
	
	/**
	 * Window x position of the last button the cursor image slid to. It is the start point of the
	 * next TranslateAnimation and begins at 0.
	 */
	private int mCur = 0;
	/**
	 * Backing data of the contact ExpandableListView: index 0 is the workmates list and index 1 is
	 * the friends copy plus the built-in robot, both added by addFriends. Group positions in the
	 * contact listeners index into this list, so group 1 is the friends group.
	 */
	private List<List<Partner>> list = new ArrayList<List<Partner>>();
    private CircelImageView mHeadImage;
    private ListView mListViewMeeting;
    private ListView mListViewCollect;
    private ListView mListViewCircle;
    private ArrayList<ChatMessage> mMeetingList = new ArrayList<ChatMessage>();
    private ArrayList<BusinessEntity> mBusinessList = new ArrayList<BusinessEntity>();
    private IBUMeetingAdapter mMeetingAdapter;
    private IBUBUsinessAdapter mCircleAdapter;
    private Button mButtonBCircle;
    private Button mButtonBMeeting;
    private Button mButtonCollect;
    private PullToRefreshListView mBCirclePTLV;
    private IBUContactAdapter mContactAdapter;
    private RelativeLayout mRelativeLayoutContactTitle;
    private EditText mEditTextSearch;
    private ExpandableListView mExpandableListViewConact;
    private CountTipView mCountTipView;
    /**
     * Codes 101 to 103 go to the host activity's startActivityForResult for contact search,
     * share-circle posting and card setup; onActivityResult compares incoming codes against them.
     */
    private static int requestCode1 = 101;
    private static int requestCode2 = 102;
    private static int requestCode3 = 103;
    /**
     * Codes used with this fragment's own startActivityForResult: 1 for the QR scan or its guide,
     * 2 for the gallery pick and 4 for the camera shot.
     */
    private static final int REQUEST_GR_CODE = 1;
    private static int RESULT_LOAD_IMAGE = 2;
    private static int RESULT_LOAD_PICTURE = 4;
    /**
     * Camera output file name, made in doTakePhoto and read again in the RESULT_LOAD_PICTURE
     * branch of onActivityResult to find the captured photo.
     */
    private static String mFileImageName;
    /**
     * Where the compressed wallpaper copy is written: PHOTO_ICON_DIR + "/" + USERNAME +
     * "_zhanghao.jpg". It is rebuilt in initData and before each write.
     */
    private static String mBackGroupImagePath = "";
    
	/**
	 * Share-circle paging. mCurrentpage is the last page loaded and mTotalpage is the server's
	 * page count; getBusinessList overwrites both from each successful response.
	 */
	private int mCurrentpage = 1;
	private int mTotalpage = 1;
    private myDownLoadsOver myOver = new myDownLoadsOver();
	private ArrayList<CollectBusinessEntity> mCollectList = new ArrayList<CollectBusinessEntity>();
    private myDownLoadsBusi myDLBusi = new myDownLoadsBusi();
    /**
     * True while no share-circle request is running. getBusinessList clears it, and myHandler sets
     * it again when BUSINESS_KNOWLEDGE_SUCCESS or BUSINESS_KNOWLEDGE_FAILED arrives.
     * refreshBusinessList drops calls made while it is false.
     */
    private boolean getBusiOk = true;
    private int mScreenWidth;
    private int mScreenHeight;
	public UpLoadBiz mUpLoadBiz;
    /**
     * Set by myDownLoadsBusi when the broadcast's type is 0. After the following share-circle
     * refresh finishes, myHandler sends one "UPLOADBUSI" broadcast and clears the flag.
     */
    private boolean startUpload = false;
    /**
     * Wallpaper images queued by the onActivityResult workers and passed to UpLoadBiz in
     * uploadWallPapger.
     */
    private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	private ImageButton mButtonContactAdd;
	private ImageButton mButtonContactNf;
	private ImageButton mButtonContactGroup;
	/**
	 * New-friend paging. getNewFriendList overwrites cCurrentpage and cTotalpage from the server,
	 * and mNewFriend adds up items with state "2" across all pages until the last page has been
	 * shown.
	 */
	private int cCurrentpage = 1;
	private int cTotalpage = 1;
	private int mNewFriend = 0;
	private ImageButton mButtonContactService;
	private ImageButton mButtonContactRegister;
	private Button mButtonContactOut;
	private UITableView mUITableViewMy1;
	private UITableView mUITableViewMy2;
	private UITableView mUITableViewMy3;
	private View mContactHeader;
	private myWallModify mWallModify = new myWallModify();
	private ImageButton mButtonConatcBack;
	private ImageButton mButtonWorkBack;
	private ImageButton mButtonFoundBack;
	private ImageButton mButtonMeBack;
	private myDownloadMWOver mDownloadMWOver = new myDownloadMWOver();
	private reDrawFriendsWorks mDrawFriendsWorks = new reDrawFriendsWorks();
	private ImageView myImgIcon;
	private TextView nameTitleView;
	private TextView signTitleView;
	private ListenNetState listenNetState = new ListenNetState();
    private String weiboAmountlastDate = null;		// 朋友圈微博数量更新时间
	/**
	 * Last scanned string. It is kept so the browser dialog can open it, and so the requestCode3
	 * result can process it again once a card has been set up.
	 */
	private String qrResult;
	private SharedPreferences ssp;
	private ImageView mImageViewTips;
	private CountTipView mCircleCountTipView;
	private ImageView ivNewFriendTips;
    /**
     * Last known chat-server state. ListenNetState sets it, and handler cases 300 and 400 read it
     * to show or hide the network status bar.
     */
    private boolean isServerConnected = true;	
	private ImageView bizWindowNew;
	
	/**
	 * Handler codes that worker threads send to myHandler. HTTP_TIMEOUT, NETWORK_CONNECTION_FAILS
	 * and the plain -1, -3 and 505 codes have no case and fall to default. BUSINESS_KNOWLEDGE_LIST
	 * and BUSINESS_KNOWLEDGE_LIST_COUNT are not handler codes; they are passed as the last
	 * argument of NetUtil.NewHttpPost.
	 */
	private static final int GET_WALL_LIST_SUCCESS_NODATA = 100110;
	private static final int GET_NEWFIEND_LIST_SUCCESS_NODATA = 100111;
	private static final int NEWFRIEND_KNOWLEDGE_SUCCESS = 100107;
	private static final int GET_WALL_LIST_SUCCESS = 100108;
	private static final int BUSINESS_KNOWLEDGE_SUCCESS = 100206;
	private static final int HTTP_TIMEOUT = 100104;
	private static final int NETWORK_CONNECTION_FAILS = 100105;
	private static final int BUSINESS_KNOWLEDGE_FAILED = 100202;
	private static final int BUSINESS_KNOWLEDGE_LIST = 1002;
	private static final int BUSINESS_KNOWLEDGE_LIST_COUNT = 1003;
	private static final int GET_WALl_LIST_FAILS  = 100109;
	/**
	 * mWallPaper holds the last server wallpaper URL, compared in GET_WALL_LIST_SUCCESS so an
	 * unchanged image is not loaded again. mHeadUrl holds the avatar URL shown by handler case 5,
	 * and reflushHeadImage compares against it before reloading.
	 */
	private static String mWallPaper = "";
	private static String mHeadUrl="";

	public static IBUNewMainFragment getInstance(){
		return instance;
	}
	public static void destroyInstance(){
		instance = null;
	}
	 
	 /**
	  * Returns a scaled copy that fits within 1280 by 752 and keeps the aspect ratio, using the
	  * smaller of the two shrink ratios. For example, 2560x1504 gives 0.5 and 0.5, so the result
	  * is 1280x752; 1600x1504 gives 0.8 and 0.5, so 0.5 is chosen and the result is 800x752. A
	  * null input returns null.
	  */
	 public static Bitmap creatBitmap(Bitmap bitmapImage){
		    Bitmap b = null;
		    if (bitmapImage == null) {
		    	return null;
		    }
		    
		    // When neither side is over its limit, both ratios stay 0, none of the branches below
		    // runs, and s keeps this value, so the copy is effectively the original size.
		    double s = 0.999999;
		    float sw = 1.0f;
		    float sh = 1.0f;
		    final int WIDTH = 1280;
		    final int HEIGTH = 752;
			int w = bitmapImage.getWidth();
			int h = bitmapImage.getHeight();
			double widthRatio = 0, heightRatio = 0;
			if(w>WIDTH){
				widthRatio = WIDTH/(double)w;
			}
			if (h>HEIGTH) {
				heightRatio = HEIGTH/(double)h;
			}
			if(widthRatio>0 && heightRatio>0){
				if(widthRatio>heightRatio){
					s = heightRatio;
				}else{
					s = widthRatio;
				}
			}else if(widthRatio>0 && heightRatio ==0){
				s = widthRatio;
			}else if(heightRatio>0 && widthRatio ==0){
		    	s = heightRatio;
			}
		    
			Log.v("ViewImage", "---------------->>>s = " + s);
		    sw= (float) (sw*s);
		    sh= (float) (sh*s);
		    Matrix mx = new Matrix();
		    mx.postScale(sw, sh);
		    // The filter flag smooths the scaled pixels. The input bitmap is left as it was; the
		    // onActivityResult workers recycle both the input and this copy themselves.
		    b = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx, true);
		    return b;
	}
	 
	/**
	 * EXTRA_OUTPUT makes the camera app write the full photo into f rather than return a small
	 * thumbnail in the result extras; onActivityResult then decodes it from that path.
	 */
	public static Intent getTakePickIntent(File f)
	{
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	    return intent;
	}

	private String employeeName,deptName,sex,signature,imagehead,qq,email,birthday,phone,companyName,wallPaper;
	private String map,map1;
    private MyWallUntil mWallUntil;
    
	/**
	 * Sets the XMPP server, port, account (last remembered user + "@" + domain) and password only
	 * when a user name is set; ssp is assigned only on that path as well. For every account except
	 * the one fixed number, it registers three action strings equal to the constants
	 * ListenNetState filters on, so disconnect, login success and login failure reach that
	 * receiver, and then starts the login.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.USERNAME != null) {
			ssp = ((IBUMainActivity)getActivity()).getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);
			XMPPService xmppservice = XMPPService.getInstance(getActivity());
			// xmpp 参数列表
			xmppservice.setXMPPServer(Config.OPENFIRE_SERVER);
			xmppservice.setXMPPPort(Config.OPENFIRE_PORT);
			xmppservice.setUsername(getRemeberUserName() + "@" + Config.OPENFIRE_DOAMIN);
			xmppservice.setPassword(getRemeberUserPwd());
			if (!Config.USERNAME.equals("18888888888")) {
				// 添加监控断开后的Action
				String action = "ibuListenNetState";
				XMPPService.registerFailConnectAction(action);
				
				// 添加登陆成功后的Action
				String loginSuccessAction = "ibuListenNetStateOpenfireLoginSuccess";
				XMPPService.registerLoginSuccessAction(loginSuccessAction);
				
				// 添加登陆失败后的Action
				String loginFaitureAction = "ibuListenNetStateOpenfireLoginFaiture";
				XMPPService.registerLoginFaitureAction(loginFaitureAction);
				// 启动xmpp服务
				xmppservice.Login();
			}
		}
	}
	/**
	 * Parses UserAccount.xml into a list and returns its last entry. For example, a list of
	 * ["a","b"] returns "b"; a null or empty list returns "".
	 */
	public String getRemeberUserName(){
		String username = "";
		ArrayList<String> users = new ArrayList<String>();
		String xml = FileUtil.getXml("UserAccount.xml");
		users = UserUtil.analysisUserData(xml);
		if (users != null && users.size() > 0) {
			username = users.get(users.size() - 1);
		}
		return username;
	}
	
	/**
	 * Reads the password list stored under "UserPwd" in the "ibu_shared" preferences, parsed the
	 * same way as the account file, and returns its last entry, or "" when there is none.
	 */
	public String getRemeberUserPwd(){
		String userpwd = "";
		ArrayList<String> usersPwd = new ArrayList<String>();
		String xml = getActivity().getSharedPreferences("ibu_shared", Context.MODE_PRIVATE).getString("UserPwd", "");
		usersPwd = UserUtil.analysisUserData(xml);
		if (usersPwd != null && usersPwd.size() > 0) {
			userpwd = usersPwd.get(usersPwd.size() - 1);
		}
		return userpwd;
	}
	private Context context;
	/**
	 * Inflates the main layout and keeps the inflater's context, which handler case 5 later uses
	 * for the wallpaper loader. initView must run before initData, because initData attaches
	 * listeners and adapters to the fields initView assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View v = inflater.inflate(R.layout.ibu_main, container, false);
		context = inflater.getContext();
		initView(v);
		initData();
		return v;
	}
	
	/**
	 * 初始化组件
	 * @param v
	 */
	void initView(View v){
		mlayoutInflater = LayoutInflater.from(getActivity());
		mLinearLayoutWorkD = (LinearLayout) v.findViewById(R.id.ibu_main_includework);
		mLinearLayoutConatctD = (LinearLayout) v.findViewById(R.id.ibu_main_includecontact);
		mLinearLayoutMyD = (LinearLayout) v.findViewById(R.id.ibu_main_includemy);
		mLinearLayoutFoundD = (LinearLayout) v.findViewById(R.id.ibu_main_includefound);
		mImageButtonWork = (ImageView) v.findViewById(R.id.ibu_main_work);
		mImageButtonContact = (ImageView) v.findViewById(R.id.ibu_main_contact);
		mImageButtonAdd = (ImageButton) v.findViewById(R.id.ibu_main_add);
		mImageButtonFound = (ImageView) v.findViewById(R.id.ibu_main_found);
		mImageButtonSetting = (ImageView) v.findViewById(R.id.ibu_main_setting);
		mImageViewTips = (ImageView) v.findViewById(R.id.iv_tips);
		mTextViewWork = (TextView) v.findViewById(R.id.tv_ibu_main_work);
		mTextViewContact = (TextView) v.findViewById(R.id.tv_ibu_main_contact);
		mTextViewFound = (TextView) v.findViewById(R.id.tv_ibu_main_found);
		mTextViewSetting = (TextView) v.findViewById(R.id.tv_ibu_main_setting);
		mLinearLayoutWork = (LinearLayout) v.findViewById(R.id.ll_ibu_main_work);
		mLinearLayoutConatct = (LinearLayout) v.findViewById(R.id.ll_ibu_main_contact);
		mLinearLayoutFound = (LinearLayout) v.findViewById(R.id.ll_ibu_main_found);
		mLinearLayoutSetting = (LinearLayout) v.findViewById(R.id.ll_ibu_main_setting);
		mLinearLayoutNetStatus = (LinearLayout) v.findViewById(R.id.ll_net_status);
		mImageViewBackGround = (ImageView) v.findViewById(R.id.ibu_main_work_background);
		mLinearLayoutBack = (RelativeLayout) v.findViewById(R.id.ibu_main_work_back_ll);// 编辑背景行
		mButtonBCircle = (Button) v.findViewById(R.id.btn_ibu_main_bcircle);
		mCircleCountTipView = (CountTipView) v.findViewById(R.id.ctv_count_circle);
		mButtonBMeeting = (Button) v.findViewById(R.id.btn_ibu_main_bmeeting);
		mButtonCollect = (Button) v.findViewById(R.id.btn_ibu_main_collect);
		mImageViewCur = (ImageView) v.findViewById(R.id.iv_ibu_main_cur);
		// Brings the sliding cursor to the front so it is drawn above its siblings in the same
		// parent.
		mImageViewCur.bringToFront();
		mHeadImage = (CircelImageView) v.findViewById(R.id.civ_ibu_main_avatar1);
		mButtonWorkBack = (ImageButton) v.findViewById(R.id.ibu_main_work_btnback);			
		mListViewMeeting = (ListView)v.findViewById(R.id.lv_ibu_main_business_meeting);
		mListViewCollect = (ListView)v.findViewById(R.id.lv_ibu_main_collect);
		mImageButtonRefresh = (ImageButton)v.findViewById(R.id.ibu_main_work_refresh);	
		mBCirclePTLV = (PullToRefreshListView) v.findViewById(R.id.ptlv_ibu_main_business_circle);
		// Adapters go on this inner ListView, while the refresh listener and visibility checks use
		// the wrapper mBCirclePTLV.
		mListViewCircle = mBCirclePTLV.getRefreshableView();
		
		mButtonContactAdd = (ImageButton) v.findViewById(R.id.ibu_main_contact_add);
		mExpandableListViewConact = (ExpandableListView) v.findViewById(R.id.ibu_main_elv_contact);
		// The contact header is inflated on its own with no parent, so its buttons and search box
		// are looked up in mContactHeader, not in v. initData attaches it with addHeaderView.
		mContactHeader = mlayoutInflater.inflate(R.layout.ibu_main_contact_header, null);
		mEditTextSearch = (EditText)mContactHeader.findViewById(R.id.et_ibu_main_contact_search);
		mRelativeLayoutContactTitle = (RelativeLayout) v.findViewById(R.id.ibu_main_contact_title);
		mButtonContactNf = (ImageButton) mContactHeader.findViewById(R.id.ibu_main_contact_nf);
		ivNewFriendTips = (ImageView) mContactHeader.findViewById(R.id.iv_tips_newfriend);
		mButtonContactGroup = (ImageButton) mContactHeader.findViewById(R.id.ibu_main_contact_group);
		mButtonContactService = (ImageButton) mContactHeader.findViewById(R.id.ibu_main_contact_service);
		mButtonContactRegister = (ImageButton) mContactHeader.findViewById(R.id.ibu_main_contact_register);
		mButtonConatcBack = (ImageButton) v.findViewById(R.id.ibu_main_contact_btnback);
		mCountTipView = (CountTipView)mContactHeader.findViewById(R.id.ctv_count_newfriend);

		// The found and my tables are looked up inside their include containers, so those
		// containers must be found first.
		mUITableViewFound  = (UITableView) mLinearLayoutFoundD.findViewById(R.id.utv_function_bcircle);
		mUITableViewFound1 = (UITableView) mLinearLayoutFoundD.findViewById(R.id.utv_function_bcircle1);
		mUITableViewFound2 = (UITableView) mLinearLayoutFoundD.findViewById(R.id.utv_function_bcircle2);
		mButtonFoundBack = (ImageButton) v.findViewById(R.id.ibu_main_found_btnback);				//返回按钮

		mUITableViewMy1 = (UITableView) mLinearLayoutMyD.findViewById(R.id.utv_my_function1);
		mUITableViewMy2 = (UITableView) mLinearLayoutMyD.findViewById(R.id.utv_my_function2);
		mUITableViewMy3 = (UITableView) mLinearLayoutMyD.findViewById(R.id.utv_my_function3);
		
		mButtonContactOut	= (Button) mLinearLayoutMyD.findViewById(R.id.ibu_main_my_out);
		mButtonMeBack      = (ImageButton) mLinearLayoutMyD.findViewById(R.id.ibu_main_my_btnback);	
	}
	
	/**
	 * 关联数据和事件
	 */
	void initData(){
		// mWallUntil and mUpLoadBiz must exist before message 5, sent at the end of this method,
		// and before any wallpaper upload, because both paths use them.
		mWallUntil = new MyWallUntil(getActivity());
		mUpLoadBiz = new UpLoadBiz(getActivity());
		mImageButtonWork.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				workClick();
			}
		});
		mTextViewWork.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				workClick();
			}
		});
		// The add button first gives all four tabs their normal icon and grey text, whatever page
		// is open. It then acts on the visible page: on the work page it opens the post screen
		// when the share-circle list is showing, or the contact-group picker with type 8 when the
		// meeting list is showing; on the contact page it opens the add-contact screen; on other
		// pages it only resets the tab look.
		mImageButtonAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mImageButtonWork.setImageResource(R.drawable.ibu_work_img_normal);
				mImageButtonContact.setImageResource(R.drawable.ibu_contact_img_normal);
				mImageButtonFound.setImageResource(R.drawable.ibu_found_img_normal);
				mImageButtonSetting.setImageResource(R.drawable.ibu_setting_img_normal);
				mTextViewWork.setTextColor(Color.rgb(105, 105, 105));
				mTextViewContact.setTextColor(Color.rgb(105, 105, 105));
				mTextViewFound.setTextColor(Color.rgb(105, 105, 105));
				mTextViewSetting.setTextColor(Color.rgb(105, 105, 105));
				
				if(mLinearLayoutWorkD.getVisibility() == View.VISIBLE){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					if (mBCirclePTLV.getVisibility() == View.VISIBLE) {
						intent.setClass(getActivity(),IBUBusinessCircleActivity.class);
						// Started on the host activity with requestCode2; a RESULT_OK for that
						// code reloads the share circle from page 1 in onActivityResult.
						getActivity().startActivityForResult(intent, requestCode2);
					}else if (mListViewMeeting.getVisibility() == View.VISIBLE) {
						intent.setClass(getActivity(),IBUSelectContactGroupActivity.class);
						bundle.putInt("type", 8);
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					}
				}else if(mLinearLayoutConatctD.getVisibility() == View.VISIBLE){
					ActivityStartUtils.jump(getActivity(),IBUMainContactAddActivity.class);
				}
				}
		});
		mImageButtonFound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				foundClick();
			}
		});
		mTextViewFound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				foundClick();
			}
		});
		mImageButtonContact.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				contactClick();
			}});
		mTextViewContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactClick();
			}
		});
		mImageButtonSetting.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				settingClick();
			}});
		mTextViewSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settingClick();
			}
		});
		// These empty listeners make the tab containers clickable, so a tap on a container is
		// consumed and does nothing; only the icon and label inside it switch pages.
		mLinearLayoutWork.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mLinearLayoutConatct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mLinearLayoutFound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mLinearLayoutSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//先初始化屏幕宽度信息
		DisplayMetrics dm = new DisplayMetrics(); 
		// Screen size is stored once. The width sets the cursor width below, and both values bound
		// the decode size of a picked wallpaper (full width, 40% of the height).
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		mScreenWidth = dm.widthPixels; 
		mScreenHeight = dm.heightPixels;
		
	    // Opens the user's own share-circle page with type "1" and the current user name, the same
	    // extras the my-page table item 1 sends.
	    mHeadImage.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		Intent intent = new Intent();
	    		Bundle bundle = new Bundle();
	    		bundle.putString("type", "1");
	    		bundle.putString("username",Config.USERNAME);
	    		intent.putExtras(bundle);
	    		intent.setClass(getActivity(),IBUMyBusinessActivity.class);
	    		getActivity().startActivity(intent);
	    	}
	    });
		
		
		// 编辑背景
		mLinearLayoutBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editBackGround();
			}
		});
		
		//工作界面返回按钮
		mButtonWorkBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host is checked with instanceof, so a different host activity makes the back
				// button do nothing.
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}
			}
		});
		
		mButtonBCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The circle button hands off to the host's schedule() and the collect button to
				// attendance(); neither changes the lists inside this fragment.
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.schedule();
				}
			}
			
		});
		
		mButtonBMeeting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slides the cursor from its last x to this button's window x. For example, if the
				// button sits at x=360, the animation runs from 0 to 360 on the first tap and mCur
				// becomes 360. fillAfter keeps the cursor at the end point, because the animation
				// does not move the view's real layout position.
				int[] location = new int[2];
				mButtonBMeeting.getLocationInWindow(location);
				TranslateAnimation animation = new TranslateAnimation(mCur, location[0], 0,0); 
		        animation.setInterpolator(new LinearInterpolator());
		        animation.setFillEnabled(true);
		        animation.setDuration(200);
		        animation.setFillAfter(true);
		        mImageViewCur.startAnimation(animation);
		        mCur = location[0];
		        
		        // Only the meeting list is left visible. The add and refresh buttons choose their
		        // action from which list is visible, so these flags must stay in step with the
		        // selected sub-tab.
		        mBCirclePTLV.setVisibility(View.GONE);
		        mListViewCircle.setVisibility(View.GONE);
		        mListViewCollect.setVisibility(View.GONE);
				mListViewMeeting.setVisibility(View.VISIBLE);
			}
			
		});
		
		mButtonCollect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.attendance();
				}
			}
		});
		
		// Cursor size is one third of the screen width by px2dip(5). For example, a
		// 1080-pixel-wide screen at density 3 gives 360 by (int)(15.5) = 15 pixels.
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(mScreenWidth/3,px2dip(getActivity(),5));
		mImageViewCur.setLayoutParams(ll);
		
		//注册消息接受监听器
		mListViewMeeting.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Opening a conversation clears the chat notification and picks the chat type from
				// the room id. Afterwards the room is marked with unread count 0 in the database
				// and the list is reloaded, so the shown unread state follows the database.
				mNotification.cancelNotification();
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
			    intent.setClass(getActivity(), ChatRoomActivity.class);
			    String roomID = mMeetingList.get(position).getRoomID();
				String roomName = mMeetingList.get(position).getNickName();
			    if(roomID.contains("muc.")){
			    	bundle.putString("chatRoomId",roomID.substring(0,roomID.indexOf("@")));
			    	bundle.putInt("type",2);
			    }else{
			    	bundle.putString("chatRoomId",roomID);
			    	bundle.putInt("type",1);
			    }
			    bundle.putString("chatRoomName", roomName);
			    intent.putExtras(bundle);
			    startActivity(intent);
			    ChatRecordDao.getInstance().setNoRead(getActivity(), mMeetingList.get(position).getRoomID(), 0L);
		        getMessageList();
			}
		});
		mListViewMeeting.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		        // A long press shows a one-item chooser. Choosing item 0 deletes the room's
		        // records in the database, removes the row from the backing list, and sends
		        // message 2 so the meeting adapter is notified.
		        String[] choices = {"删除"};
		        Context dialogContext = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Light);
		        ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1,choices);
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle("");
		        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                switch (which) {
		                case 0:
		                	ChatMessage cm = mMeetingList.get(position);
		                	ChatRecordDao.getInstance().deleteChatMessage(getActivity(),cm.getRoomID());
		                	mMeetingList.remove(position);
		                	Message msg = new Message();
		                	msg.what = 2;
		                	myHandler.sendMessage(msg);
		                    break;
		                default:
		                    break;
		                }
		            }
		        });
		        builder.create().show();
				return true;
			}
		});
		
		// All three adapters are built on the fragment's own list objects. Later updates clear and
		// refill those same lists and then notify, so these fields must never be replaced with new
		// list instances.
		mMeetingAdapter = new IBUMeetingAdapter(getActivity(), mMeetingList);
		mListViewMeeting.setAdapter(mMeetingAdapter);
		
		mCircleAdapter = new IBUBUsinessAdapter(getActivity(), mBusinessList);
		mListViewCircle.setAdapter(mCircleAdapter);
		
		// The collect adapter is given myHandler, so it can send messages into the same switch as
		// the workers.
		mCollectAdapter = new IBUMyCollectAdapter(getActivity(), mCollectList,myHandler);
		mListViewCollect.setAdapter(mCollectAdapter);
		
		mImageButtonRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh acts on the visible list: meetings reload at once, favourites reload
				// through message 6 after a one-second delay, and the share circle reloads from
				// page 1 through message 3.
				if (mListViewMeeting.getVisibility() == View.VISIBLE) {
					getMessageList();
				}else if (mListViewCollect.getVisibility() == View.VISIBLE) {
		        	Message msg = new Message();
		        	msg.what = 6;
		        	myHandler.sendMessageDelayed(msg,1000);
				}else if(mBCirclePTLV.getVisibility() == View.VISIBLE){
		        	Message msg = new Message();
		        	msg.what = 3;
		        	myHandler.sendMessage(msg);
				}
			}
		});
		
		// Pulling down reloads page 1 and replaces the list. Pulling up loads the next page while
		// one remains; for example, with mTotalpage 3 and mCurrentpage 2 it loads page 3, and at
		// page 3 it ends the refresh and shows a last-page toast.
		mBCirclePTLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(boolean isDown) {
				if (isDown) {
		        	mCurrentpage = 1;
		        	refreshBusinessList(mCurrentpage,true);
				} else { 
					if (mTotalpage > mCurrentpage) {
						refreshBusinessList(mCurrentpage+1,false);
					}else{
						mBCirclePTLV.onRefreshComplete();
						Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			
		});
		mBackGroupImagePath = AppConstants.PHOTO_ICON_DIR + "/" + Config.USERNAME + "_zhanghao.jpg";
		mButtonContactAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出添加界面
				Intent intent = new Intent();
				intent.setClass(getActivity(), IBUMainContactAddActivity.class);
				startActivity(intent);
			}
		});
		
		mButtonContactGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 群聊
				Intent intent = new Intent();
				intent.setClass(getActivity(), IBUGroupActivity.class);
				startActivity(intent);
			}
		});
		
		mButtonContactService.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "企业服务敬请期待", Toast.LENGTH_SHORT).show();
			}
		});
		
		mButtonContactRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "企业订阅敬请期待", Toast.LENGTH_SHORT).show();
			}
		});
		
		mButtonConatcBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}
			}
		});
		
		// The groups are filled before the adapter is built, and the header is added before
		// setAdapter, as older ListView versions require for header views.
		addFriends();
		mContactAdapter = new IBUContactAdapter(getActivity(), list);
		mExpandableListViewConact.addHeaderView(mContactHeader);
		mExpandableListViewConact.setAdapter(mContactAdapter);
		mExpandableListViewConact.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		// 分组点击事件
		mExpandableListViewConact.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Toggles the group itself and returns true, so the list's default expand handling
				// does not run a second time.
				if (mExpandableListViewConact.isGroupExpanded(groupPosition)) {
					mExpandableListViewConact.collapseGroup(groupPosition);
				} else {
					mExpandableListViewConact.expandGroup(groupPosition);
				}
				return true;
			}
		});

		// 通讯录跳转
		mExpandableListViewConact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// If a cached card exists for this contact, the card detail screen opens, keyed by
				// that card id. Otherwise the user detail screen opens with the contact's id, name
				// and signature.
				Partner partner = list.get(groupPosition).get(childPosition);
				String cardID = ChatRecordDao.getInstance().getCardByAttent(getActivity(),partner.getId());
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				if (!cardID.equals("")) {
					intent.setClass(getActivity(),IBUCardDetailActivity.class);
					bundle.putString("userName", cardID);
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
				}else{
					intent.setClass(getActivity(),IBUUserDetailActivity.class);
					bundle.putString("username", partner.getId());
					bundle.putString("nickname", partner.getName());
					bundle.putString("signature", partner.getSignture());
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
				}
				startActivity(intent);
				return false;
			}
		});
		
		mExpandableListViewConact.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});

		mExpandableListViewConact.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without a GroupType tag, or whose group is -1, are ignored. For member
				// rows, the positions come from the row's holder and are stored in gPos and cPos,
				// because the confirm button below runs later and reads those fields. Only group
				// 1, the friends group, offers deletion, and true is returned so the long press is
				// not also treated as a click.
				IBUContactAdapter.GroupType groupType = (IBUContactAdapter.GroupType) view.getTag(R.id.ibu_main_elv_contact);
				if (groupType != null && groupType.getGroup() != -1){
					IBUContactAdapter.MemberHolder holder = (IBUContactAdapter.MemberHolder) view.getTag();
					cPos = holder.getCPos();
					gPos = holder.getGPos();
					if (gPos == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("确认要删除好友吗");  
						builder.setTitle("提示");  
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Partner p = list.get(gPos).get(cPos);
								deleteFriend(p.getId());
							}
						});  
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.create().show();
					}
				}
				
				return true;
			}
		});
		
		// 展开好友分组
		mExpandableListViewConact.expandGroup(1);
		mEditTextSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Hides the contact title bar, slides the list up from 45 pixels below its place,
				// and opens the search screen with requestCode1; a RESULT_OK for that code shows
				// the title bar again.
				mRelativeLayoutContactTitle.setVisibility(View.GONE);
				int[] location = new int[2];
				mExpandableListViewConact.getLocationInWindow(location);
				TranslateAnimation animation = new TranslateAnimation(0, 0, 45,0); 
		        animation.setInterpolator(new LinearInterpolator());
		        animation.setDuration(200);
		        animation.setFillEnabled(true);
		        animation.setFillAfter(true);
		        mExpandableListViewConact.startAnimation(animation);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), IBUMainContactSearchActivity.class);
				getActivity().startActivityForResult(intent,requestCode1);
			}
			
		});
		
		mButtonContactNf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityStartUtils.jump(getActivity(),IBUMainNewFriendActivity.class);
			}
		});
		
		
		//配置Table
		UITableViewClickListener listener = new UITableViewClickListener();
		mUITableViewFound.setClickListener(listener);
		mUITableViewFound.setItemHeight(px2dip(getActivity(),50));
		
		UITableViewClickListener4 listener_1 = new UITableViewClickListener4();
		mUITableViewFound1.setClickListener(listener_1);
		mUITableViewFound1.setItemHeight(px2dip(getActivity(),50));
		
		UITableViewClickListener5 listener_2 = new UITableViewClickListener5();
		mUITableViewFound2.setClickListener(listener_2);
		mUITableViewFound2.setItemHeight(px2dip(getActivity(),50));

      	RelativeLayout meetingView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);

		final TextView meetingViewTitleView = (TextView) meetingView.findViewById(R.id.tv_title);
		meetingViewTitleView.setText("我的消息");
		meetingViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView meetingimgIcon = (ImageView) meetingView.findViewById(R.id.iv_icon);
		meetingimgIcon.setImageResource(R.drawable.ibu_icon_sy);
		ViewItem meetingViewItem = new ViewItem(meetingView);
		mUITableViewFound1.addViewItem(meetingViewItem);
		
		RelativeLayout bizWindowLayout = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item17,null);
		final TextView bizWindowTitleView = (TextView) bizWindowLayout.findViewById(R.id.tv_title);
		bizWindowTitleView.setText("商企视窗 扫一扫");
		bizWindowTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView bizWindowIcon = (ImageView) bizWindowLayout.findViewById(R.id.iv_icon);
		bizWindowIcon.setImageResource(R.drawable.icon_window);
		bizWindowNew = (ImageView) bizWindowLayout.findViewById(R.id.iv_icon_new);
		// 未看过扫码引导时才显示 新图标
		if (!getIsSQSCTips()) {
			bizWindowNew.setVisibility(View.INVISIBLE);
		}
		ViewItem bizWindowViewItem = new ViewItem(bizWindowLayout);
		mUITableViewFound1.addViewItem(bizWindowViewItem);
		
		mUITableViewFound1.commit();
		
		RelativeLayout circleView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);

		final TextView circleViewTitleView = (TextView) circleView.findViewById(R.id.tv_title);
		circleViewTitleView.setText("分享圈");
		circleViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView circleimgIcon = (ImageView) circleView.findViewById(R.id.iv_icon);
		circleimgIcon.setImageResource(R.drawable.ibu_icon_q);
		ViewItem circleViewItem = new ViewItem(circleView);
		mUITableViewFound.addViewItem(circleViewItem);
		
		mUITableViewFound.commit();
		
		
		RelativeLayout allianceView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item1,null);

		final TextView allianceTitleView = (TextView) allianceView.findViewById(R.id.tv_title);
		allianceTitleView.setText("商业联盟");
		allianceTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView imgIcon = (ImageView) allianceView.findViewById(R.id.iv_icon);
		imgIcon.setImageResource(R.drawable.ibu_icon_lm);
		ViewItem viewItem = new ViewItem(allianceView);
		mUITableViewFound2.addViewItem(viewItem);
		
		RelativeLayout navigationView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);

		final TextView navigationViewTitleView = (TextView) navigationView.findViewById(R.id.tv_title);
		navigationViewTitleView.setText("商务导航");
		navigationViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView navigationimgIcon = (ImageView) navigationView.findViewById(R.id.iv_icon);
		navigationimgIcon.setImageResource(R.drawable.ibu_icon_nav);
		ViewItem navigationViewItem = new ViewItem(navigationView);
		mUITableViewFound2.addViewItem(navigationViewItem);
		
		
		mUITableViewFound2.commit();
		
		mButtonFoundBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}
			}
		});
		
		UITableViewClickListener1 listener1 = new UITableViewClickListener1();
		mUITableViewMy1.setClickListener(listener1);
		mUITableViewMy1.setItemHeight(px2dip(getActivity(),100));
		
		// The person row's avatar, name and signature views are kept in fields, because handler
		// cases 5 and 100101, the receivers and settingClick update them later.
		RelativeLayout personView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item3,null);

	    nameTitleView = (TextView) personView.findViewById(R.id.tv_name);
	    myImgIcon = (ImageView) personView.findViewById(R.id.iv_icon);
	    signTitleView =  (TextView) personView.findViewById(R.id.tv_signature);

	    nameTitleView.setTextColor(Color.rgb(0, 0, 0));
	    signTitleView.setTextColor(Color.rgb(0, 0, 0));

		
		ViewItem personViewItem = new ViewItem(personView);
		mUITableViewMy1.addViewItem(personViewItem);
		
		RelativeLayout myBusi = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);

		final TextView myBusiTitleView = (TextView) myBusi.findViewById(R.id.tv_title);
		myBusiTitleView.setText("我的分享圈");
		myBusiTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView myBusiimgIcon = (ImageView) myBusi.findViewById(R.id.iv_icon);
		myBusiimgIcon.setImageResource(R.drawable.ibu_icon_q);
		ViewItem myBusiItem = new ViewItem(myBusi);
		// This row sets its own height of 50, overriding the table's item height of 100, which
		// applies to the person row.
		myBusiItem.setItemHeight(px2dip(getActivity(),50));
		mUITableViewMy1.addViewItem(myBusiItem);
		
		mUITableViewMy1.commit();
		
		UITableViewClickListener2 listener2 = new UITableViewClickListener2();
		mUITableViewMy2.setClickListener(listener2);
		mUITableViewMy2.setItemHeight(px2dip(getActivity(),50));
		
		RelativeLayout cardView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);

		final TextView cardViewTitleView = (TextView) cardView.findViewById(R.id.tv_title);
		cardViewTitleView.setText("电子名片");
		cardViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView cardimgIcon = (ImageView) cardView.findViewById(R.id.iv_icon);
		cardimgIcon.setImageResource(R.drawable.ibu_icon_card);
		ViewItem cardViewItem = new ViewItem(cardView);
		mUITableViewMy2.addViewItem(cardViewItem);
		
		
		RelativeLayout netView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);

		final TextView netViewTitleView = (TextView) netView.findViewById(R.id.tv_title);
		netViewTitleView.setText("网盘");
		netViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView netimgIcon = (ImageView) netView.findViewById(R.id.iv_icon);
		netimgIcon.setImageResource(R.drawable.ibu_icon_js);
		ViewItem netViewItem = new ViewItem(netView);
		mUITableViewMy2.addViewItem(netViewItem);
		
		/////////优惠流量视图////////////////////
		
		RelativeLayout ibuOrder = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);
		final TextView ibuOrderTitleView = (TextView) ibuOrder.findViewById(R.id.tv_title);
		
		final TextView ibuOrderAmount = (TextView) ibuOrder.findViewById(R.id.tv_subtitle);
		ibuOrderAmount.setText("运营商收取资费");
		ibuOrderAmount.setGravity(Gravity.RIGHT);
		ibuOrderAmount.setTextSize(16.0f);
		
		ibuOrderTitleView.setText("优惠流量");
		ibuOrderTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView orderIcon = (ImageView) ibuOrder.findViewById(R.id.iv_icon);
		orderIcon.setImageResource(R.drawable.ibu_icon_package);
		ViewItem ibuOrderItem = new ViewItem(ibuOrder);
		mUITableViewMy2.addViewItem(ibuOrderItem);
		
		
		mUITableViewMy2.commit();
		
		UITableViewClickListener3 listener3 = new UITableViewClickListener3();
		mUITableViewMy3.setClickListener(listener3);
		mUITableViewMy3.setItemHeight(px2dip(getActivity(),50));
		
		RelativeLayout settingView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);
		
		final TextView settingViewTitleView = (TextView) settingView.findViewById(R.id.tv_title);
		settingViewTitleView.setText("设置");
		settingViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView settingimgIcon = (ImageView) settingView.findViewById(R.id.iv_icon);
		settingimgIcon.setImageResource(R.drawable.ibu_icon_setting);
		ViewItem settingViewItem = new ViewItem(settingView);
		mUITableViewMy3.addViewItem(settingViewItem);
		
		
		RelativeLayout collingView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item2,null);
		final TextView collViewTitleView = (TextView) collingView.findViewById(R.id.tv_title);
		collViewTitleView.setText("收藏");
		collViewTitleView.setTextColor(Color.rgb(0, 0, 0));
		final ImageView collimgIcon = (ImageView) collingView.findViewById(R.id.iv_icon);
		collimgIcon.setImageResource(R.drawable.ibu_icon_fav);
		ViewItem collViewItem = new ViewItem(collingView);
		mUITableViewMy3.addViewItem(collViewItem);
		
		
		mUITableViewMy3.commit();
		
		mButtonContactOut.setOnClickListener(new OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		logoutDialog();
	    	}});
	    	
	    mButtonMeBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.toggle();
				}
			}
		});
	    
	    // Message 5 is sent only after the views, mWallUntil and the person row exist, so the
	    // first avatar and wallpaper load can find all of them.
	    Message msg = new Message();
	    
	    msg.what = 5;
		myHandler.sendMessage(msg);
			
		// All receivers are registered on the host activity, not on the fragment; onDestroy
		// unregisters each of them from the same activity.
		getActivity().registerReceiver(myOver, new IntentFilter(myDownLoadsOver.IBU_DOWNLOADSMYOver)); 
		getActivity().registerReceiver(myDLBusi, new IntentFilter(myDownLoadsBusi.IBU_DOWNLOADSMYBUSI)); 
		
		mNotification = new NotificationExtend(getActivity());
		getActivity().registerReceiver(mWallModify, new IntentFilter(myWallModify.IBU_DOWNLOADSMYWALLMODIFY)); 
		getActivity().registerReceiver(mDownloadMWOver, new IntentFilter(myDownloadMWOver.IBU_DOWNLOADSMYMWOVER)); 
		getActivity().registerReceiver(mDrawFriendsWorks, new IntentFilter(reDrawFriendsWorks.IBU_REDRAWFRIENDSWORKS)); 
		
		// One filter covers system connectivity changes and the three chat-login actions that
		// onCreate registered, so all four reach ListenNetState.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(ListenNetState.IBU_LISTENNETSTATE);
		mFilter.addAction(ListenNetState.IBU_LISTENNETLOGINSUCCESSSTATE);
		mFilter.addAction(ListenNetState.IBU_LISTENNETLOGINFAITURESTATE);
		getActivity().registerReceiver(listenNetState, mFilter); 
	}
	private int gPos;
	private int cPos;
	private NotificationExtend mNotification;
	private IBUMyCollectAdapter mCollectAdapter;
	private UITableView mUITableViewFound2;
	private UITableView mUITableViewFound1;
	private UITableView mUITableViewFound;
	
	/**
	 * Type 0 refreshes the contact adapter and type 1 notifies the meeting adapter; any other
	 * value is ignored.
	 */
	public void reflushUI(int type){
		switch (type) {
		case 0:
			mContactAdapter.refresh();
			break;
		case 1:
			mMeetingAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the thread that created the fragment, the main thread, so every case may touch
	 * views. It is the single merge point for worker results: their Message codes select the case,
	 * and Runnables posted to it run in the order they were queued.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	reflushUI(0);
            	break;
            case 2:
            	reflushUI(1);
            	break;
            case 3:
            	// Reloads the share circle from page 1, replacing the current rows.
            	mCurrentpage = 1;
    	    	refreshBusinessList(mCurrentpage,true);
            	break;
            // Code 4 arrives after deleteFriend succeeds. The contacts are redrawn and
            // "DownLoadsMyFriends" is broadcast before the avatar and wallpaper work of case 5.
            case 4:
            	reflushUI(0);			// 刷新联系人
    			Intent intent10 = new Intent("DownLoadsMyFriends");
    			getActivity().sendBroadcast(intent10);
    			// 不 break，继续执行 case 5
            case 5:
            	// Avatar source: the URL stored in mWallUntil when it is not empty; otherwise a
            	// default picture, the woman image for sex "0" and the man image for any other
            	// value.
            	mHeadUrl = mWallUntil.getHeadImage().trim();
        		if (!mHeadUrl.equals("")) {
        			AccessBitmap.getBitmapUtils(getActivity()).display(mHeadImage, mHeadUrl);
        			AccessBitmap.getBitmapUtils(getActivity()).display(myImgIcon, mHeadUrl);
				}else{
					if (Config.EMPLOYEESEX.equals("0")) {
						mHeadImage.setImageResource(R.drawable.woman);
						myImgIcon.setImageResource(R.drawable.woman);
					}else{
						mHeadImage.setImageResource(R.drawable.man);
						myImgIcon.setImageResource(R.drawable.man);
					}
				}
        		if (getIsShowTips()) {
        			mImageViewTips.setVisibility(View.VISIBLE);
        		}
            	// Wall type 1 means a server wallpaper: the cached URL is shown at once and
            	// getWall asks the server for the current one. Any other type shows the local
            	// drawable resource id stored in mWallUntil.
            	if(mWallUntil.getWallType() == 1){	
            		getWall();
        			AccessBitmap.getBitmapUtils2(context, 1).display(mImageViewBackGround, mWallUntil.getWallUrl());
            	}else{	
            		int resID = mWallUntil.getWallID();
            		if (getActivity() != null) {
            			mImageViewBackGround.setImageDrawable(getActivity().getResources().getDrawable(resID));
					}
            	}
            	if (getActivity() != null) {
            		nameTitleView.setText(UserUtil.getUserName(getActivity()));
            		signTitleView.setText(UserUtil.getSign(getActivity()));
				}
            	break;
            case 6:
            	getFavList();
            	break;
            case 7:
            case 8:
            	refreshCollectUI();
            	break;
            case 9:
        		uploadWallPapger();
            	break;
            case 100:
            	// addFriends appends, so the list is cleared first; without it the two groups
            	// would be added again as groups 2 and 3.
            	list.clear();
            	addFriends();
            	mContactAdapter.notifyDataSetChanged();
            	break;
            case 200:
            	cCurrentpage = 1;
				// Starts new-friend counting again from page 1.
				getNewFriendList(cCurrentpage);
				break;
        	case 300:
        	case 400:
        		// When disconnected, the status bar is shown and IBU_LISTENNETSTATE is broadcast,
        		// which makes ListenNetState check again and, if still disconnected, send 300
        		// after one second. This repeats about once a second until the server is reachable
        		// or, with the network up, the stored login state is 0.
        		if(isServerConnected){					
        			mLinearLayoutNetStatus.setVisibility(View.GONE);
        		}else {									
        			mLinearLayoutNetStatus.setVisibility(View.VISIBLE);
						try {
							if (getActivity() != null) {
								// 通知网络状态接收者重新检查
								Intent _intent = new Intent(ListenNetState.IBU_LISTENNETSTATE);
								getActivity().sendBroadcast(_intent);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
        		}
        		break;
        	// Code 100101 comes from getPreviewList after it has filled the profile fields. The
        	// avatar uses the server image when one is set, otherwise the sex default; the profile
        	// is passed to the host activity, and new-friend counting restarts.
        	case 100101:		// 个人信息获取成功
        		if (imagehead != null && !imagehead.equals("")) {
        			AccessBitmap.getBitmapUtils2(getActivity(), 1).display(mHeadImage, Config.EMPLOYEEIMAGE);
        		}else if (sex.equals("0")) {
        			mHeadImage.setImageResource(R.drawable.woman);
        		}else{
        			mHeadImage.setImageResource(R.drawable.man);
        		}
        		if (getActivity() instanceof IBUMainActivity) {
        			IBUMainActivity fca = (IBUMainActivity) getActivity();
        			fca.setPersonInfo(employeeName, deptName, signature, sex);
        		}
        		if (getActivity() != null) {
        			nameTitleView.setText(UserUtil.getUserName(getActivity()));
        			signTitleView.setText(UserUtil.getSign(getActivity()));
        		}
        		cCurrentpage = 1;
        		getNewFriendList(cCurrentpage);
        		break;
        	// A non-"100" code from the new-friend request hides the count. The first-login marker
        	// shows only while UserUtil still reports a first login for this user.
        	case GET_NEWFIEND_LIST_SUCCESS_NODATA:
        		mCountTipView.setVisibility(View.GONE);
        		if (getActivity() != null && UserUtil.getIsNewFriendFirstLogin(getActivity(),Config.USERNAME)) {
					ivNewFriendTips.setVisibility(View.VISIBLE);
				}else{
					ivNewFriendTips.setVisibility(View.GONE);
				}
            	break;
        	case NEWFRIEND_KNOWLEDGE_SUCCESS:
            	// Pages are fetched one after another. For example, with 2 pages, 3 pending on
            	// page 1 and 1 on page 2: page 1 arrives, 1 < 2, so page 2 is requested; page 2
            	// arrives, the badge shows "4" and the sum returns to 0 for the next round.
            	if (cCurrentpage < cTotalpage) {
            		cCurrentpage++;
            		getNewFriendList(cCurrentpage);
				}else{
					if (mNewFriend>0) {
						mCountTipView.setVisibility(View.VISIBLE);
						mCountTipView.setDrawText(String.valueOf(mNewFriend));
					}else{
						mCountTipView.setVisibility(View.GONE);
						if (getActivity() != null && UserUtil.getIsNewFriendFirstLogin(getActivity(),Config.USERNAME)) {
	        				ivNewFriendTips.setVisibility(View.VISIBLE);
	        			}else{
	        				ivNewFriendTips.setVisibility(View.GONE);
	    				}
					}
					mNewFriend = 0;
            	}
            	break;
        	case GET_WALL_LIST_SUCCESS:
        		// An empty server wallpaper falls back to the local resource. Otherwise the new
        		// URL is stored in mWallUntil and the image is reloaded only when it differs from
        		// the URL shown before.
        		if (Config.EMPLOYEEWALLPAPER.equals("")) {
            		int resID = mWallUntil.getWallID();
            		if (getActivity() != null) {
            			mImageViewBackGround.setImageDrawable(getActivity().getResources().getDrawable(resID));
					}
				}else{
					mWallPaper = mWallUntil.getWallUrl();
					mWallUntil.setWallUrl(Config.EMPLOYEEWALLPAPER);		
					if(!mWallPaper.equals(Config.EMPLOYEEWALLPAPER)){
						AccessBitmap.getBitmapUtils2(getActivity(), 1).display(mImageViewBackGround, Config.EMPLOYEEWALLPAPER);
					}
				}
        		break;
    		case GET_WALl_LIST_FAILS:		// 获取背景失败
    			int resID2 = mWallUntil.getWallID();
    			if (getActivity() != null) {
    				mImageViewBackGround.setImageDrawable(getResources().getDrawable(resID2));
				}
    			break;
    		case GET_WALL_LIST_SUCCESS_NODATA:		// 成功无数据
    			int resID1 = mWallUntil.getWallID();
    			if (getActivity() != null) {
    				mImageViewBackGround.setImageDrawable(getResources().getDrawable(resID1));
				}
    			break;
            case BUSINESS_KNOWLEDGE_FAILED:
            // Failure and success end the same way: the pull-to-refresh is closed, the list is
            // redrawn, a pending "UPLOADBUSI" broadcast goes out once, and getBusiOk is set again
            // so the next share-circle request can run.
            case BUSINESS_KNOWLEDGE_SUCCESS:
            	mBCirclePTLV.onRefreshComplete();
    			refreshCircleUI();
    			if (getActivity() != null && startUpload){
    				Intent intent9 = new Intent("UPLOADBUSI");
    				getActivity().sendBroadcast(intent9);
    			}
    			startUpload = false;
    			getBusiOk = true;
            	break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Turns connectivity and chat-login broadcasts into isServerConnected and a message 300. With
	 * the network up, login success or failure decides at once; for other actions, the XMPP facade
	 * is asked whether it is connected, but only when a login state has been recorded. With no
	 * usable network the state is set to disconnected. In each case the stored login state is kept
	 * in step through UserUtil.
	 */
	public class ListenNetState extends BroadcastReceiver{
		public static final String IBU_LISTENNETSTATE = "ibuListenNetState";
		public static final String IBU_LISTENNETLOGINSUCCESSSTATE = "ibuListenNetStateOpenfireLoginSuccess";
		public static final String IBU_LISTENNETLOGINFAITURESTATE = "ibuListenNetStateOpenfireLoginFaiture";
        
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| intentAction.equals(ListenNetState.IBU_LISTENNETSTATE)
					|| intentAction.equals(ListenNetState.IBU_LISTENNETLOGINSUCCESSSTATE)
					|| intentAction.equals(ListenNetState.IBU_LISTENNETLOGINFAITURESTATE)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable() && info.isConnected()) {
					if (intentAction.equals(ListenNetState.IBU_LISTENNETLOGINSUCCESSSTATE)) {
						// 登陆成功
						UserUtil.setOpenfireLoginState(context, 1);
						isServerConnected = true;
						Message msgl = myHandler.obtainMessage(300);
						msgl.sendToTarget();
					} else if (intentAction.equals(ListenNetState.IBU_LISTENNETLOGINFAITURESTATE)) {
						// 登陆失败
						UserUtil.setOpenfireLoginState(context, 2);
						isServerConnected = false;
						Message msgf = myHandler.obtainMessage(300);
						msgf.sendToTarget();
					}  else {
						// State 0 means no login outcome has been recorded yet, so nothing is
						// checked and no message is sent.
						if(UserUtil.getOpenfireLoginState(context)>0){
							try{
								boolean con = XMPPService.getXmppFacade().isConnect();
								if (con) {
									UserUtil.setOpenfireLoginState(context, 1);
									isServerConnected = true;
									Message msgg = myHandler.obtainMessage(300);
									myHandler.sendMessageDelayed(msgg,1000);
								} else {
									UserUtil.setOpenfireLoginState(context, 2);
									isServerConnected = false;
									Message msgg = myHandler.obtainMessage(300);
									myHandler.sendMessageDelayed(msgg,1000);
								}
							}catch(RemoteException e){
								e.printStackTrace();
							}
						}
					}
				} else {
					// No active connected network: the server is marked unreachable and the status
					// bar update waits one second.
					isServerConnected = false;
	        		Message msgg = myHandler.obtainMessage(300);
	        		myHandler.sendMessageDelayed(msgg,1000);
				}
			}
        }	
	}
	
	/**
	 * On "reDrawFriendsWorks", sends messages 1 and 2, refreshing first the contacts and then the
	 * conversation list.
	 */
	public class reDrawFriendsWorks extends BroadcastReceiver{
			
			public static final String IBU_REDRAWFRIENDSWORKS = "reDrawFriendsWorks";
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(reDrawFriendsWorks.IBU_REDRAWFRIENDSWORKS)) {
					Message msg = myHandler.obtainMessage(1);
					msg.sendToTarget();

					Message msgg = myHandler.obtainMessage(2);
					msgg.sendToTarget();
				}
			}
		}
	
	/**
	 * On "DownLoadsMWOver", sends 200 to restart new-friend counting and then 100 to rebuild the
	 * contact groups from Config.
	 */
	public class myDownloadMWOver extends BroadcastReceiver{
		
		public static final String IBU_DOWNLOADSMYMWOVER = "DownLoadsMWOver";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(myDownloadMWOver.IBU_DOWNLOADSMYMWOVER)) {
				Message msg = myHandler.obtainMessage(200);
				msg.sendToTarget();
				
				Message msgg = myHandler.obtainMessage(100);
				msgg.sendToTarget();
			}
		}
	}
	
	/**
	 * On "DownLoadsMyModfiy", sends message 5 to reload the avatar, wallpaper and name rows.
	 */
	public class myWallModify extends BroadcastReceiver{
		
		public static final String IBU_DOWNLOADSMYWALLMODIFY = "DownLoadsMyModfiy";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(myWallModify.IBU_DOWNLOADSMYWALLMODIFY)) {
				Message msg = new Message();
				msg.what = 5;
				myHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * On "DownLoadsMyBUSI", reloads the share circle from page 1. Bundle.getInt returns 0 for a
	 * missing "type" key, so a broadcast without it also marks a pending upload broadcast.
	 */
	public class myDownLoadsBusi extends BroadcastReceiver{
		
		public static final String IBU_DOWNLOADSMYBUSI = "DownLoadsMyBUSI";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			Bundle bundle = intent.getExtras();
			
			if (intentAction.equals(myDownLoadsBusi.IBU_DOWNLOADSMYBUSI)) {
				mCurrentpage = 1;
				int type = bundle.getInt("type");
				if (type == 0) {
					startUpload = true;
				}
				refreshBusinessList(mCurrentpage,true);
			} 
		}
	}
	
	/**
	 * On "DownLoadsMyOver", shows the profile from Config: the avatar image, or the woman or man
	 * default for sex "0" or "1" (any other value leaves the avatars unchanged), the signature,
	 * and the host's person info with sex passed as "2".
	 */
	public class myDownLoadsOver extends BroadcastReceiver{
		
		public static final String IBU_DOWNLOADSMYOver = "DownLoadsMyOver";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(myDownLoadsOver.IBU_DOWNLOADSMYOver)) {
				if (!Config.EMPLOYEEIMAGE.equals("")) {
					AccessBitmap.getBitmapUtils(getActivity()).display(mHeadImage, Config.EMPLOYEEIMAGE);
					AccessBitmap.getBitmapUtils(getActivity()).display(myImgIcon, Config.EMPLOYEEIMAGE);
				}else{
					if (Config.EMPLOYEESEX.equals("0")) {
						myImgIcon.setImageResource(R.drawable.woman);
						mHeadImage.setImageResource(R.drawable.woman);
					}else if(Config.EMPLOYEESEX.equals("1")){
						myImgIcon.setImageResource(R.drawable.man);
						mHeadImage.setImageResource(R.drawable.man);
					}
				}
				signTitleView.setText(Config.EMPLOYEESIGN);
				if (getActivity() instanceof IBUMainActivity) {
					IBUMainActivity fca = (IBUMainActivity) getActivity();
					fca.setPersonInfo(Config.EMPLOYEENAME, Config.EMPLOYEEDEPT, Config.EMPLOYEESIGN, "2");
				}
			}
		}
	}
	
	
	/**
	 * Row 0 (alliance) and row 1 (navigation) only show a toast from string resources.
	 */
	private class UITableViewClickListener5 implements UITableView.ClickListener {

		@Override
        public void onClick(int index) {
			switch(index){
			case 0:
				Toast.makeText(getActivity(), R.string.business_alliance, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getActivity(), R.string.business_navigation, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
        }

    }
	
	/**
	 * Row 0 opens the meeting screen. Row 1 records an analytics event and starts scanning: the
	 * guide screen while "isSQSCTips" is still true, otherwise the capture screen directly. Both
	 * return under REQUEST_GR_CODE, and onActivityResult reads the "result" extra.
	 */
	private class UITableViewClickListener4 implements UITableView.ClickListener {

		@Override
        public void onClick(int index) {
			switch(index){
			case 0:
				Intent intent = new Intent();
				intent.setClass(getActivity(), IBUBusinessMeetActivity.class);
				startActivity(intent);
				break;
			case 1:
				MobclickAgent.onEvent(getActivity(), "main0003");
				// 进入扫码界面
				if (getIsSQSCTips()) {
					Intent iSQSC = new Intent(getActivity(), IBUSQSCGuideActivity.class);
					startActivityForResult(iSQSC, REQUEST_GR_CODE);
				}else {
					Intent iCap = new Intent(getActivity(), CaptureActivity.class);
					startActivityForResult(iCap, REQUEST_GR_CODE);
				}
				break;
			default:
				break;
			}
        }

    }

	/**
	 * Row 0 opens system settings and row 1 opens the collection screen.
	 */
	private class UITableViewClickListener3 implements UITableView.ClickListener {

		@Override
        public void onClick(int index) {
			switch(index){
			case 0:
				// 系统设置
				Intent i2 = new Intent();
				i2.setClass(getActivity(), SystemSettingActivity.class);
				startActivity(i2);
				break;
			case 1:
				
				Intent _intent = new Intent();
				_intent.setClass(getActivity(), IBUCollectActivity.class);
				startActivity(_intent);
				break;
			default:
				break;
			}
        }

    }
	
	/**
	 * Rows 0 to 2 open the card, net disk and traffic package screens, each after its own
	 * analytics event; they are started on the host activity, so their results do not come back to
	 * this fragment.
	 */
	private class UITableViewClickListener2 implements UITableView.ClickListener {
		
		@Override
        public void onClick(int index) {
			switch(index){
			case 0:
				// 电子名片
				MobclickAgent.onEvent(getActivity(), "main0004");
				Intent i2 = new Intent();
				i2.setClass(getActivity(), IBUCardActivity.class);
				getActivity().startActivity(i2);
				break;
			case 1:
				MobclickAgent.onEvent(getActivity(), "main0007");
				Intent _intent = new Intent();
				_intent.setClass(getActivity(), IBUBaiDuNetCardActivity.class);
				getActivity().startActivity(_intent);
				break;
			case 2:
				MobclickAgent.onEvent(getActivity(), "main0005");
				Intent _intent1 = new Intent();
				_intent1.setClass(getActivity(), IBUBillingHomeActivity.class);
				getActivity().startActivity(_intent1);
				break;
			default:
				break;
			}
        }

    }
	
	/**
	 * Row 0 is the person row and opens the profile detail screen. Row 1 opens the user's own
	 * share circle with type "1" and the current user name.
	 */
	private class UITableViewClickListener1 implements UITableView.ClickListener {

		@Override
        public void onClick(int index) {
			switch(index){
			case 0:
				// 个人资料
				Intent i = new Intent();
				i.setClass(getActivity(), IBUMyDetailActivity.class);
				startActivity(i);
				break;
			case 1:
				MobclickAgent.onEvent(getActivity(), "main0006");
				Intent _intent = new Intent();
				Bundle bundle = new Bundle();
	    		bundle.putString("type", "1");
	    		bundle.putString("username",Config.USERNAME);
	    		_intent.putExtras(bundle);
	    		_intent.setClass(getActivity(),IBUMyBusinessActivity.class);
				getActivity().startActivity(_intent);
				break;
			default:
				break;
			}
        }

    }
	
	/**
	 * Row 0 records an analytics event and opens the share-circle list.
	 */
	private class UITableViewClickListener implements UITableView.ClickListener {
		
		@Override
		public void onClick(int index) {
			switch (index) {
			
			case 0:
				// 分享圈
				MobclickAgent.onEvent(getActivity(), "main0001");
				Intent intent = new Intent();
				intent.setClass(getActivity(), IBUBusinessListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
   	public void onActivityCreated(Bundle savedInstanceState) {
   		
   		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof IBUMainActivity) {
			IBUMainActivity activity = (IBUMainActivity) getActivity();
		}
	}
	
	/**
	 * Only RESULT_OK results are handled; a cancelled pick, shot or scan does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCode1) {
				mRelativeLayoutContactTitle.setVisibility(View.VISIBLE);
			} else if (requestCode == requestCode2) {
				mCurrentpage = 1;
				refreshBusinessList(mCurrentpage, true);
			} else if (requestCode == RESULT_LOAD_IMAGE) {
				// 从相册选择的背景图片
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						Uri selectedImage = data.getData();
						String picturePath = FileUtil.dataPath(getActivity().getContentResolver(), selectedImage);
						// The content resolver could not give a file path for the picked Uri, so
						// the pick is dropped without a message.
						if (picturePath == null) {
							return;
						}
						// Decodes within the full screen width and 40% of the screen height, then
						// creatBitmap caps the size at 1280x752 before JPEG compression.
						Bitmap bitmap = BitmapUtil.getBitmap(picturePath, mScreenWidth, (int) (mScreenHeight * 0.4));
						if (bitmap != null) {
							Bitmap bx = creatBitmap(bitmap);
							ByteArrayInputStream b = compressImage(bx);
							mBackGroupImagePath = AppConstants.PHOTO_ICON_DIR + "/" + Config.USERNAME + "_zhanghao.jpg";
							BitmapUtil.creatLocalFile(b, mBackGroupImagePath);
							long time = System.currentTimeMillis();
							ImageEntity entity = new ImageEntity();
							entity.imageIconPath = picturePath;
							entity.imagePath = mBackGroupImagePath;
							entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
							entity.imgname = Config.USERNAME + "_zhanghao.jpg";
							File file = new File(picturePath);
							if (file != null) {
								entity.size = (int) file.length();
							}
							imageEntities.add(entity);
							msg.what = 9;
							myHandler.sendMessage(msg);
							Config.isPic = false;
							if (!bitmap.isRecycled() && bitmap != null) {
								bitmap.recycle();
							}
							if (!bx.isRecycled() && bx != null) {
								bx.recycle();
							}
							System.gc();
						}
					}
				}.start();
			} else if (requestCode == RESULT_LOAD_PICTURE) {
				// 拍照得到的背景图片
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						// The camera wrote the photo into PHOTO_DIR under mFileImageName, as set
						// in doTakePhoto; the same decode, scale, compress and queue steps follow.
						Bitmap bitmap = BitmapUtil.getBitmap(AppConstants.PHOTO_DIR + "/" + mFileImageName, mScreenWidth, (int) (mScreenHeight * 0.4));
						if (bitmap != null) {
							Bitmap bx = creatBitmap(bitmap);
							ByteArrayInputStream b = compressImage(bx);
							mBackGroupImagePath = AppConstants.PHOTO_ICON_DIR + "/" + Config.USERNAME + "_zhanghao.jpg";
							BitmapUtil.creatLocalFile(b, mBackGroupImagePath);
							long time = System.currentTimeMillis();
							ImageEntity entity = new ImageEntity();
							entity.imageIconPath = AppConstants.PHOTO_DIR + "/" + mFileImageName;
							entity.imagePath = mBackGroupImagePath;
							entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
							entity.imgname = mFileImageName;
							File file = new File(mBackGroupImagePath);
							if (file != null) {
								entity.size = (int) file.length();
							}
							imageEntities.add(entity);
							msg.what = 9;
							myHandler.sendMessage(msg);
							Config.isPic = false;
							if (!bitmap.isRecycled() && bitmap != null) {
								bitmap.recycle();
							}
							if (!bx.isRecycled() && bx != null) {
								bx.recycle();
							}
							System.gc();
						}
					}
				}.start();
			} else if (requestCode == REQUEST_GR_CODE) {
				// The scan and guide screens return the decoded text in the "result" extra.
				processQrCodeString(data.getStringExtra("result"));
			} else if (requestCode == requestCode3) {
				// Back from card setup: the string saved in qrResult is processed again, so the
				// original scan goes on without a new scan.
				processQrCodeString(qrResult);
			}
		}
	}
	
	/**
	 * Empty strings are ignored. Short links on the short-link host are first expanded through
	 * shortNet; anything else goes straight to innerProcessQrCodeString.
	 */
	private void processQrCodeString(String result) {
		if (result.length() > 0) {
			// 短网址先还原成长网址
			if (result.startsWith("http://dwz.cn")) {
				shortNet(result);
			} else {
				innerProcessQrCodeString(result);
			}
		}
	}
	
	/**
	 * POSTs the URL-encoded short link as the form field "tinyurl" on a worker thread and joins
	 * the response lines when the status is 200. Any exception or other status leaves the text
	 * empty. The result is parsed on the UI thread, where an empty long URL shows a parse-failure
	 * toast.
	 */
	private void shortNet(final String result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				final StringBuilder dataInput = new StringBuilder();
				try {
					StringBuffer dataOutput = new StringBuffer();
					dataOutput.append("tinyurl=").append(URLEncoder.encode(result, "UTF-8"));
					connection = (HttpURLConnection) new URL("http://dwz.cn/query.php").openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.connect();
					DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
					dataOutputStream.write(dataOutput.toString().getBytes("UTF-8"));
					dataOutputStream.flush();
					dataOutputStream.close();
					if (connection.getResponseCode() == 200) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						String temp;
						while ((temp = reader.readLine()) != null) {
							dataInput.append(temp);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String longUrl = urlJson(dataInput.toString());
						if (longUrl.length() > 0) {
							innerProcessQrCodeString(longUrl);
						} else {
							Toast.makeText(getActivity(), "网址解析失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Returns the "longurl" field when the JSON "status" is "0". A non-zero status, a parse error
	 * or an empty input all give "".
	 */
	private String urlJson(String url) {
		String result = "";
		if (url.length() > 0 && !url.equals("")) {
			try {
				JSONObject jo = JsonUtils.getObject(url);
				String code = jo.getString("status");
				if ("0".equals(code)) {
					result = jo.getString("longurl");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Strings that do not start with the server's activity address are offered to the in-app
	 * browser after a confirm dialog. Matching strings need a cached own card: with one, the query
	 * is sent to the server; without one, the user is asked to set up a card, and that result
	 * replays the scan through requestCode3.
	 */
	private void innerProcessQrCodeString(String result) {
		final String strPrefix = Config.IBU_INTERNET_IP + "/activity-Comact-adt.do";
		qrResult = result;
		if (!result.startsWith(strPrefix)) {
			// 其他网址，询问后在内置浏览器打开
			new AlertDialog.Builder(getActivity()).setTitle("是否打开").setMessage(result)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), IBUWeiXinBrowserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", qrResult);
					bundle.putString("title", qrResult);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} else {
			boolean isFoundMyCard = myselfCard();
			if (isFoundMyCard) {
				// 把网址参数转成 JSON 提交
				String[] paramArray = result.substring(strPrefix.length() + 1).split("\\&");
				JSONObject paramJson = new JSONObject();
				for (String s1 : paramArray) {
					String[] pairArray = s1.split("\\=");
					if (pairArray.length == 2) {
						try {
							paramJson.put(pairArray[0], pairArray[1]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				final String parmCard = paramJson.toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String code = "";
							// The server's reply shows a dialog with "actdesc" only when the code
							// is "100" and "actflag" is "1"; any other reply, and any exception,
							// ends silently.
							String res = NetUtil.NewHttpPost(strPrefix, parmCard, Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
							if (!"".equals(res)) {
								JSONObject jo = null;
								try {
									jo = JsonUtils.getObject(res);
									code = jo.getString("code");
								} catch (JSONException e) {
									System.out.println("" + e.getMessage());
								}
								if ("100".equals(code)) {
									String actflag = jo.getString("actflag");
									final String actdesc = jo.getString("actdesc");
									if (actflag.equalsIgnoreCase("1")) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(actdesc)
												.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).create().show();
											}
										});
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("您还没有设置自己的名片，是否现在设置？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), IBUCardActivity.class);
						intent.putExtra("type", 1);
						getActivity().startActivityForResult(intent, requestCode3);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		}
	}
	
	/**
	 * 切换到工作界面中
	 */
	public void switchToWorkPage(){
		// Same as tapping the work tab, including the conversation reload.
		workClick();
	}
	
	/**
	 * 是否在工作界面中
	 */
	public boolean isWorkPage(){
		return mLinearLayoutWorkD.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Each tab method gives its own tab the selected icon and blue text, resets the others to
	 * grey, and shows only its own container. The work tab also reloads conversations from the
	 * database.
	 */
	void workClick(){
		mImageButtonWork.setImageResource(R.drawable.ibu_work_img_cur);
		mImageButtonContact.setImageResource(R.drawable.ibu_contact_img_normal);
		mImageButtonAdd.setImageResource(R.drawable.ibu_add_normal);
		mImageButtonFound.setImageResource(R.drawable.ibu_found_img_normal);
		mImageButtonSetting.setImageResource(R.drawable.ibu_setting_img_normal);
		mTextViewWork.setTextColor(Color.rgb(21,123,252));
		mTextViewContact.setTextColor(Color.rgb(105, 105, 105));
		mTextViewFound.setTextColor(Color.rgb(105, 105, 105));
		mTextViewSetting.setTextColor(Color.rgb(105, 105, 105));
		mLinearLayoutWorkD.setVisibility(View.VISIBLE);
		mLinearLayoutConatctD.setVisibility(View.GONE);
		mLinearLayoutMyD.setVisibility(View.GONE);
		mLinearLayoutFoundD.setVisibility(View.GONE);
		getMessageList();
	}
	
	void foundClick(){
		mImageButtonWork.setImageResource(R.drawable.ibu_work_img_normal);
		mImageButtonContact.setImageResource(R.drawable.ibu_contact_img_normal);
		mImageButtonAdd.setImageResource(R.drawable.ibu_add_normal);
		mImageButtonFound.setImageResource(R.drawable.ibu_found_img_cur);
		mImageButtonSetting.setImageResource(R.drawable.ibu_setting_img_normal);
		mTextViewWork.setTextColor(Color.rgb(105, 105, 105));
		mTextViewContact.setTextColor(Color.rgb(105, 105, 105));
		mTextViewFound.setTextColor(Color.rgb(21,123,252));
		mTextViewSetting.setTextColor(Color.rgb(105, 105, 105));
		mLinearLayoutMyD.setVisibility(View.GONE);
		mLinearLayoutWorkD.setVisibility(View.GONE);
		mLinearLayoutConatctD.setVisibility(View.GONE);
		mLinearLayoutFoundD.setVisibility(View.VISIBLE);
	}
	
	void contactClick(){
		mImageButtonWork.setImageResource(R.drawable.ibu_work_img_normal);
		mImageButtonContact.setImageResource(R.drawable.ibu_contact_img_cur);
		mImageButtonAdd.setImageResource(R.drawable.ibu_add_normal);
		mImageButtonFound.setImageResource(R.drawable.ibu_found_img_normal);
		mImageButtonSetting.setImageResource(R.drawable.ibu_setting_img_normal);
		mTextViewWork.setTextColor(Color.rgb(105, 105, 105));
		mTextViewContact.setTextColor(Color.rgb(21,123,252));
		mTextViewFound.setTextColor(Color.rgb(105, 105, 105));
		mTextViewSetting.setTextColor(Color.rgb(105, 105, 105));
		mLinearLayoutWorkD.setVisibility(View.GONE);
		mLinearLayoutConatctD.setVisibility(View.VISIBLE);
		mLinearLayoutMyD.setVisibility(View.GONE);
		mLinearLayoutFoundD.setVisibility(View.GONE);
		// Message 1 redraws the contacts; case 1 does not read msg.obj.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = list;
		myHandler.sendMessage(msg); 
	}
	
	/**
	 * Besides switching pages, reloads the my-page avatar from Config: the image URL when set,
	 * otherwise the woman or man default for sex "0" or "1". The card tips dialog shows while
	 * "isCardTips" is true, and showDialogTips itself stores false. ssp is set only in onCreate
	 * when USERNAME was not null.
	 */
	public void settingClick(){
		mImageButtonWork.setImageResource(R.drawable.ibu_work_img_normal);		
		mImageButtonContact.setImageResource(R.drawable.ibu_contact_img_normal);
		mImageButtonAdd.setImageResource(R.drawable.ibu_add_normal);
		mImageButtonFound.setImageResource(R.drawable.ibu_found_img_normal);
		mImageButtonSetting.setImageResource(R.drawable.ibu_setting_img_cur);
		mTextViewWork.setTextColor(Color.rgb(105, 105, 105));
		mTextViewContact.setTextColor(Color.rgb(105, 105, 105));
		mTextViewFound.setTextColor(Color.rgb(105, 105, 105));
		mTextViewSetting.setTextColor(Color.rgb(21,123,252));
		mLinearLayoutMyD.setVisibility(View.VISIBLE);
		mLinearLayoutWorkD.setVisibility(View.GONE);
		mLinearLayoutConatctD.setVisibility(View.GONE);
		mLinearLayoutFoundD.setVisibility(View.GONE);
		if (!Config.EMPLOYEEIMAGE.equals("")) {
			AccessBitmap.getBitmapUtils(getActivity()).display(myImgIcon, Config.EMPLOYEEIMAGE);
		}else{
			if (Config.EMPLOYEESEX.equals("0")) {
				myImgIcon.setImageResource(R.drawable.woman);
			} else if (Config.EMPLOYEESEX.equals("1")) {
				myImgIcon.setImageResource(R.drawable.man);
			}
		}
		if (ssp.getBoolean("isCardTips", true)) {
			showDialogTips();
			ssp.edit().putBoolean("isCardTips", false);
		}
	}
	
	/**
	 * Calls reflushHeadImage for each message it receives; ReflushHeadImageRunnable sends it empty
	 * messages.
	 */
	private Handler reflushHeadImageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			reflushHeadImage();
			return false;
		}
	});
    
    /**
     * The header avatar is reloaded only when the Config URL differs from mHeadUrl, while the
     * my-page icon is always redrawn. Without an image URL, both take the default for sex "0" or
     * "1". Exceptions are logged, and new-friend counting restarts from page 1 in every case.
     */
    private synchronized void reflushHeadImage(){
    	try {		
    		if (!Config.EMPLOYEEIMAGE.equals("")) {

    			if (!Config.EMPLOYEEIMAGE.equals(mHeadUrl)) {
    				AccessBitmap.getBitmapUtils(getActivity()).display(mHeadImage, Config.EMPLOYEEIMAGE);	
				}
				AccessBitmap.getBitmapUtils(getActivity()).display(myImgIcon, Config.EMPLOYEEIMAGE);	
			}else{
				if (Config.EMPLOYEESEX.equals("0")) {
					myImgIcon.setImageResource(R.drawable.woman);
					mHeadImage.setImageResource(R.drawable.woman);
				} else if(Config.EMPLOYEESEX.equals("1")){
					myImgIcon.setImageResource(R.drawable.man);	
					mHeadImage.setImageResource(R.drawable.man);
				} 
			
			}
			if (getActivity() instanceof IBUMainActivity) {
				IBUMainActivity fca = (IBUMainActivity) getActivity();
				fca.setPersonInfo(employeeName, deptName, signature,"2");
			}
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    	cCurrentpage = 1;
		getNewFriendList(cCurrentpage);
    }
    
	/**
	 * Fetches the user's profile on a worker thread. It stores each field in the instance fields
	 * and in Config (null becomes ""), saves the head image and user details through mWallUntil
	 * and UserUtil, and sends 100101 when the code is "100". Any other outcome sends a code with
	 * no case in myHandler, leaving what at 0 for other codes.
	 */
	private void getPreviewList(Boolean refresh) {
		
		map1 = "";
		map1 = map1  + "username=" + Config.USERNAME;
		
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.HttpPost(Config.QUERY_PREVIEW_LIST_URL, map1, 1001);
					if (!res.equals("")) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = (jo.getString("code"));
							if (jo.getString("headerImg") != null && !jo.getString("headerImg").equals("")) {
								signature = (jo.getString("signature"));
								employeeName = (jo.getString("employeeName"));
								deptName = (jo.getString("deptName"));
								sex = (jo.getString("sex"));
								imagehead = (jo.getString("headerImg"));
								qq = (jo.getString("qq"));
								phone = (jo.getString("phone"));
								email = (jo.getString("email"));
								birthday = (jo.getString("birthday"));
								companyName = (jo.getString("companyName"));
							} else {
								signature = (jo.getString("signature"));
								employeeName = (jo.getString("employeeName"));
								deptName = (jo.getString("deptName"));
								sex = (jo.getString("sex"));
								imagehead = (jo.getString("headerImg"));
								qq = (jo.getString("qq"));
								phone = (jo.getString("phone"));
								email = (jo.getString("email"));
								birthday = (jo.getString("birthday"));
								companyName = (jo.getString("companyName"));
							}
							
							// 把个人名片存入本地
							Config.EMPLOYEENAME = employeeName == null ? "" : employeeName;
							Config.EMPLOYEEDEPT = deptName == null ? "" : deptName;
							Config.EMPLOYEESEX = sex == null ? "" : sex;
							Config.EMPLOYEESIGN = signature == null ? "" : signature;
							Config.EMPLOYEEIMAGE = imagehead == null ? "":imagehead;
							Config.EMPLOYEEQQ = qq == null ? "" : qq;
							Config.EMPLOYEEEMAIL = email == null ? "" : email;
							Config.EMPLOYEEPHONE = phone == null ? "" : phone;
							Config.EMPLOYEEBIRTHDAY = birthday == null ? "" : birthday;
							Config.EMPLOYEECOMPANYNAME = companyName == null ? "" : companyName;
							// Saving here is what lets handler case 5, which reads mWallUntil and
							// UserUtil, show the new avatar, name and signature.
							mWallUntil.setHeadImage(Config.EMPLOYEEIMAGE);
							UserUtil.setUserName(getActivity(), Config.EMPLOYEENAME);
				    		UserUtil.setDept(getActivity(), Config.EMPLOYEEDEPT);
				    		UserUtil.setUser(getActivity(), Config.USERNAME);
				    		UserUtil.setSign(getActivity(), Config.EMPLOYEESIGN);
				    		UserUtil.setHead(getActivity(), Config.EMPLOYEEIMAGE);
							
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = 100101;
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
					message.what = HTTP_TIMEOUT;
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
	 * With a session id, the profile is fetched again each time the fragment resumes. On the work
	 * page, the one-time robot greeting is requested while UserUtil still reports the first time,
	 * and the conversation list is reloaded.
	 */
	@Override
	public void onResume() {
		if (Config.SESSIONID!=null&&Config.SESSIONID.length()>0) {
			getPreviewList(true);
		}
		
		if(getIsSQSCTips()==false&&bizWindowNew!=null){
			bizWindowNew.setVisibility(View.INVISIBLE);
		}		
		
		if (mLinearLayoutWorkD.getVisibility() == View.VISIBLE) {
			if (UserUtil.getIsFirstForAndroid(getActivity()) && (Config.SESSIONID!=null&&Config.SESSIONID.length()>0)) {
				androidRequest("-99");
			}
			getMessageList();
		}
		
		super.onResume();
	}
	
	/**
	 * Wraps the key as JSON; for example, "-99" gives {"userkey":"-99"}. The key is not escaped.
	 */
	private String getAndroidData(String key) {
		
		String s = "\"userkey\":\"" + key + "\"";
		return "{"+s+"}";
	}
	
	/**
	 * 请求机器人消息并存入本地聊天记录
	 * @param key
	 */
	private void androidRequest(final String key) {
			
		// On a worker thread, asks the robot service for content and saves it as an unread local
		// message in room "0". The first-time flag is checked again before inserting, because
		// resumes can start more than one request, and it is cleared whenever a reply arrives.
		// Network and other exceptions are swallowed.
		new Thread( new Runnable() {

			public void run() {
				try {
					
					String map = "";
					map = map + "username=" + Config.USERNAME;
					map = map + "&data=" + getAndroidData(key);
					
					String res = NetUtil.HttpPost(Config.ANDROID_REQUEST, map, 6001);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							String content = jo.getString("content");
							ChatRecordEntity chatRecordEntity = new ChatRecordEntity();
							chatRecordEntity.content = content;
							chatRecordEntity.isRead = 0;
							chatRecordEntity.nickName = "我不忧机器人";
							chatRecordEntity.isSend = 0;
							chatRecordEntity.roomId = "0";
							chatRecordEntity.roomName = "我不忧机器人";
							chatRecordEntity.sendTime = new Date();
							chatRecordEntity.type = 1;
							chatRecordEntity.sender = "0";
							chatRecordEntity.logoUrl = "";
							chatRecordEntity.isDelete = 0;
							chatRecordEntity.thumbHeight = 0;
							chatRecordEntity.thumbWidth = 0;
							chatRecordEntity.recordTime = 0;
							chatRecordEntity.thumbUrl = "";
							chatRecordEntity.status = 0;
							chatRecordEntity.msgID = "0";
							// 添加数据库
							if (UserUtil.getIsFirstForAndroid(getActivity())) {
								ChatRecordDao.getInstance().addChatRecord(getActivity(), chatRecordEntity);
								ChatRecordDao.getInstance().addChatMessage(getActivity(), chatRecordEntity,0);
							}
							UserUtil.setIsIsFirstForAndroid(getActivity(), false);
						} catch (JSONException e) {
							System.out.println(e.getMessage());
						}
					}
				} catch (SocketTimeoutException e) {
				
				} catch (ConnectException e) {
		
				} catch (Exception e) {
					
				}
			}
		}
			
		).start();
			
	}

	/**
	 * Reads the conversation list from the database on a worker thread, then posts a Runnable that
	 * replaces mMeetingList's contents and notifies the adapter on the UI thread. Because of this,
	 * the adapter's list is never changed off the UI thread.
	 */
	public void getMessageList(){
		// 从本地数据库读取会话列表
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 读取
		    	ArrayList<ChatMessage> mList = new ArrayList<ChatMessage>();
		    	mList = ChatRecordDao.getInstance().getMessageList(getActivity());
		    	synchronized (mMeetingList) {	
		    		if (mList.size() > 0) {
			    		ArrayList<ChatMessage> temp = new ArrayList<ChatMessage>();
			    		for (ChatMessage cml : mList) {
			    			cml.setIsNew(true);
			    			temp.add(cml);
			    		}
		    		}
			    	final ArrayList<ChatMessage> newList = mList;
			    	myHandler.post(new Runnable() {
			    		@Override
			    		public void run() {
			    			mMeetingList.clear();
			    			mMeetingList.addAll(newList);
			    			reflushUI(1);
			    		}
			    	});
				}
			}
		}).start();
	}
	
	/**
	 * Builds favourite entries from the JSON saved with each database row, on a worker thread.
	 * Rows whose JSON is null or lacks a needed field are skipped. Message 7 is sent, or 8 after
	 * any skipped row; both cases only redraw the favourites list.
	 */
	void getFavList(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<CollectBusinessEntity> favList = new ArrayList<CollectBusinessEntity>();
		    	ArrayList<CollectEntity> mColList = new ArrayList<CollectEntity>();
		    	mColList = ChatRecordDao.getInstance().getFavList(getActivity());
		    	Message msg = new Message();
		    	msg.what = 7;
		    	for (CollectEntity s : mColList) {
		    		if (s.equals("")) {
						continue;
					}
		    		JSONObject jo = JsonUtils.getObject(s.getContent());
		    		if(jo == null ){
		    			continue;
		    		}else{
		    			CollectBusinessEntity entity = new CollectBusinessEntity();
		    			try {
						
							String createDate = jo.getString("createDate");
							entity.setTitle(jo.getString("title"));
							entity.setAuthor(jo.getString("employeeName"));
							entity.setContent(jo.getString("contents"));
							entity.setLongitude(jo.getString("locationx"));
							entity.setDimensions(jo.getString("locationy"));
							entity.setAddress(jo.getString("locationName"));
							entity.setOwnerAccount(jo.getString("ownerAccount"));
							// createDate is read by position in the form YYYY-MM-DD...: characters
							// 8 to 9 give the day, 5 to 6 the month and 0 to 3 the year. A shorter
							// string throws, and the exception is not caught here.
							entity.setDay(createDate.substring(8, 10));
							entity.setMonth(createDate.substring(5, 7));
							entity.setYear(createDate.substring(0, 4));
							entity.setID(jo.getString("busiweiboId"));
							entity.setFavID(s.getFavID());
							
							JSONArray jimg = jo.getJSONArray("imageList");
							ArrayList<ImageEntity> imglist = new ArrayList<ImageEntity>();
							for (int j = 0; j < jimg.length(); j++) {
								JSONObject joo1 = (JSONObject)jimg.get(j);
								ImageEntity iEntity = new ImageEntity();
								iEntity.imageIconPath = joo1.getString("micImgUrl");
								iEntity.imagePath =  joo1.getString("imgUrl");
								iEntity.id = joo1.getString("imguId");
								iEntity.imgname =  joo1.getString("imgName");
								iEntity.size =  Integer.parseInt(joo1.getString("imgSize"));
								imglist.add(iEntity);
							}
							entity.setImageList(imglist);
							
		    			} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 8;
							continue;
						}
		    			favList.add(entity);
		    		}
				}
		    	// The list swap is posted before the message is sent, and both go through the same
		    	// queue, so the swap runs before the redraw.
		    	myHandler.post(new Runnable() {
		    		@Override
		    		public void run() {
		    			mCollectList.clear();
		    			mCollectList.addAll(favList);
		    		}
		    	});
		    	myHandler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Removes every receiver registered in initData from the host activity. Each removal has its
	 * own try, so one failure does not stop the rest.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDownloadMWOver != null) {
			try {
				getActivity().unregisterReceiver(mDownloadMWOver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		if (myDLBusi != null) {
			try {
				getActivity().unregisterReceiver(myDLBusi);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (myOver != null) {
			try {
				getActivity().unregisterReceiver(myOver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mWallModify != null) {
			try {
				getActivity().unregisterReceiver(mWallModify);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mDrawFriendsWorks != null) {
			try {
				getActivity().unregisterReceiver(mDrawFriendsWorks);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (listenNetState != null) {
			try {
				getActivity().unregisterReceiver(listenNetState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds {"type":"1", "lastDate":"..."} with the saved "weiboAmountlastDate" preference, or
	 * its fixed default when none is saved.
	 */
	public String getBusinessListCountData(){
		weiboAmountlastDate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("weiboAmountlastDate", "1970-12-01 00:00:00");
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"type\":\"1\", \"lastDate\":\"");
		sb.append(weiboAmountlastDate);
		sb.append("\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Asks the server how many new share-circle items exist since lastDate and updates the badge
	 * on the UI thread. For example, 0 hides it, 5 shows "5" and 120 shows "99+". Failures are
	 * swallowed and leave the badge as it was.
	 */
	public void getBusinessListCount(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
		    	String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_FRIENDBCIRCLECOUNT, getBusinessListCountData(), Config.USERNAME, BUSINESS_KNOWLEDGE_LIST_COUNT);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = (jo.getString("code"));
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						
						if ("100".equals(code)) {
							final int amount = Integer.valueOf(jo.getString("amount"));
							weiboAmountlastDate = jo.getString("lastDate");

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 在主线程内更新LAYOUT
			            			if (amount > 0) {
			    	        			mCircleCountTipView.setVisibility(View.VISIBLE);
			    	        			if (amount > 99) {

			    	        				mCircleCountTipView.setDrawText("99+");
			    	        			}else{
			    	        				mCircleCountTipView.setDrawText(String.valueOf(amount));
										}
				        			}else{
				        				mCircleCountTipView.setVisibility(View.INVISIBLE);
				        			}
								}
							});
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * Loads one page on a worker thread while getBusiOk is false. When refresh is set, the clear
	 * is posted before the page's items are added, and both Runnables run before the final message
	 * is handled, so the list first empties and then fills for that page, and refreshCircleUI sees
	 * the new rows.
	 */
	public void getBusinessList(int currentPage, final boolean refresh){
		
		getBusiOk = false;
		map = "";
		map = getData(currentPage);
		
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				final ArrayList<BusinessEntity> pageList = new ArrayList<BusinessEntity>();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_FRIENDBCIRCLE, map, Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = (jo.getString("code"));
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if (refresh) {
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									mBusinessList.clear();
									mCircleAdapter.notifyDataSetChanged();
								}
							});
						}
						if ("100".equals(code)) {
							message.what = BUSINESS_KNOWLEDGE_SUCCESS;
							// The server's totalpage and currentpage replace the local counters;
							// the pull-up handler compares them to decide whether another page
							// exists.
							mTotalpage = Integer.parseInt(jo.getString("totalpage"));	
							mCurrentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject)ja.get(i);
								BusinessEntity businessEntity = new BusinessEntity();
								String createDate = joo.getString("createDate");
								businessEntity.setOwnerAccount(joo.getString("ownerAccount"));
								businessEntity.setContent(joo.getString("contents"));
								businessEntity.setTitle(joo.getString("title"));
								businessEntity.setAuthor(joo.getString("employeeName"));
								// createDate is read by position in the form YYYY-MM-DD..., as in
								// getFavList.
								businessEntity.setDay(createDate.substring(8, 10));
								businessEntity.setMonth(createDate.substring(5, 7));
								businessEntity.setYear(createDate.substring(0, 4));
								businessEntity.setID(joo.getString("busiweiboId"));
								businessEntity.setForwardFlag(joo.getString("forwardFlag"));
								businessEntity.setForwardNote(joo.getString("forwardNote"));
								businessEntity.setFromOwnerAccount(joo.getString("fromOwnerAccount"));
								businessEntity.setFromEmployeeName(joo.getString("fromEmployeeName"));
								businessEntity.setFromBusiWeiboId(joo.getString("fromBusiWeiboId"));
								JSONArray jimg = joo.getJSONArray("imageList");
								
								ArrayList<ImageEntity> imglist = new ArrayList<ImageEntity>();
								for (int j = 0; j < jimg.length(); j++) {
									JSONObject joo1 = (JSONObject)jimg.get(j);
									ImageEntity iEntity = new ImageEntity();
									iEntity.imageIconPath = joo1.getString("micImgUrl");
									iEntity.imagePath =  joo1.getString("imgUrl");
									iEntity.id = joo1.getString("imguId");
									iEntity.imgname =  joo1.getString("imgName");
									iEntity.size =  Integer.parseInt(joo1.getString("imgSize"));
									imglist.add(iEntity);
								}
								businessEntity.setImageList(imglist);
								pageList.add(businessEntity);
							}
							// Rows are added on the UI thread because mBusinessList is the
							// adapter's data.
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									mBusinessList.addAll(pageList);
								}
							});
						} else if ("101".equals(code)) {
							message.what = -3;	
						} else {
							message.what = BUSINESS_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = BUSINESS_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what =  BUSINESS_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}

		}).start();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	
	}
	
	
	/**
	 * Starts a request only when none is running. Calls made during a request are dropped, not
	 * queued, so a later refresh must be started again.
	 */
	private synchronized void refreshBusinessList(int currentPage,boolean refresh){
		if (getBusiOk == true) {
        	getBusinessList(currentPage,refresh);
		}
	}
	
	/**
	 * An empty list is not redrawn here; a refresh that cleared the list has already notified the
	 * adapter in getBusinessList.
	 */
	private synchronized void refreshCircleUI(){
		if (mBusinessList.size() > 0) {
			mCircleAdapter.notifyDataSetChanged();
    		mListViewCircle.invalidate();
		} 	
	}
	
	/**
	 * Redraws the favourites list after getFavList has swapped its contents.
	 */
	private synchronized void refreshCollectUI(){
			mCollectAdapter.notifyDataSetChanged();
    		mListViewCollect.invalidate();
	}
	
	/**
	 * After confirmation, resets the card-list request time, clears USERNAME, opens the login
	 * screen with "logout" set to true, stops the XMPP service, clears the singleton and exits the
	 * application.
	 */
	public void logoutDialog() {

		new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("是否注销当前登录?")

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppData.setCardListRequestTime(getActivity(), "1970-01-01 00:00:00");
				Config.USERNAME = "";
				Intent iM = new Intent();
				iM.setClass(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("logout", true);
				iM.putExtras(bundle);
				startActivity(iM);
				XMPPService.getInstance(getActivity()).stopService();
				destroyInstance();
				ExitApplication.getInstance().exit();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
    /**
     * Returns (int)(pxValue * density + 0.5). For example, 50 at density 2.0 gives 100, and 5 at
     * density 1.5 gives 8.
     */
    public int px2dip(Context context, float pxValue){    
        final float scale = context.getResources().getDisplayMetrics().density;    
        return (int) (pxValue * scale + 0.5f);    
    }
    
    /**
     * Builds {"currentpage":"N"}, with the page number as a string.
     */
    private String getData(int currentpage){
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("{");
    	sb.append("\"currentpage\":\"" + currentpage + "\"");
    	sb.append("}");
    	return sb.toString();  	
    }
    
    /**
     * Builds {"faccount":"..."}, and the account is not escaped.
     */
    private String getDeleteData(String account){
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("{");
    	sb.append("\"faccount\":\"" + account + "\"");
    	sb.append("}");
    	return sb.toString();  	
    }
    
    /**
     * Asks the server to remove the friend on a worker thread. On code "100" it removes the
     * partner from Config.public_friends and deletes the contact row, then sends 4, which redraws
     * the contacts and broadcasts "DownLoadsMyFriends". Other codes and exceptions send codes
     * whose cases only end a share-circle refresh, or that have no case at all.
     */
    private void deleteFriend(final String account){
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_FRIENDDELETE, getDeleteData(account), Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = (jo.getString("code"));
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = 4;
							String deleteFriendNumber = "";
							// The loop stops right after removing, because continuing an enhanced
							// for over an ArrayList after remove would throw
							// ConcurrentModificationException.
							for (Partner p : Config.public_friends) {
								if (p.getId().equals(account)) {
									Config.public_friends.remove(p);
									deleteFriendNumber = p.getId();
									break;
								}
							}
							
							// 删除数据库里的好友
							ChatRecordDao.getInstance().deleteContacts(getActivity(), deleteFriendNumber, 1);
							
						} else if ("101".equals(code)) {
							message.what = -3;
						}  else {
							message.what = BUSINESS_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = BUSINESS_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what =  BUSINESS_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}

		}).start();
    }
	
	/**
	 * Offers gallery, camera and the wallpaper library. The first two set Config.isPic and return
	 * through onActivityResult; the camera choice needs mounted external storage.
	 */
	void editBackGround() {

		String[] choices = {"选择照片","拍照","从默认壁纸库选择","取消"};               //要显示的字符串序列
        Context dialogContext = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Light);
        ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1,choices);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {         //-1为不加checkbox
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();      //当我们点击后，就可以取消该对话框
                switch (which) {
                case 0:
                	Config.isPic = true;
                	 doPickPhotoFromGallery(); 
                    break;
                case 1:
                	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                		Config.isPic = true;
                		doTakePhoto();
    				}else{
    					Toast.makeText(getActivity(), "无内存卡", Toast.LENGTH_LONG).show();
    				}
                    break;
                case 2:
                	Intent intent = new Intent();
            		intent.setClass(getActivity(),IBUWallpaperActivity.class);
            		getActivity().startActivity(intent);
                    break;
                default:
                    break;
                }
            }
        });
        builder.create().show();
	}
	
    /**
     * Opens any image picker. Its result returns as RESULT_LOAD_IMAGE, and with no picker
     * installed nothing happens.
     */
    protected void doPickPhotoFromGallery() {
		try {
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(i, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException e) {
			
		}
	}
	
	/**
	 * Compresses to JPEG at quality 100 first. While the result is over 350 KB (whole kilobytes,
	 * so 358,400 bytes count as 350 and stop the loop), it tries again at 80, 70 and so on down to
	 * 10; when quality would reach 0 the last output is kept. The stream is returned for writing
	 * to disk.
	 */
	private ByteArrayInputStream compressImage(Bitmap image) {
       
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
       
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
       
		int options = 90;
		while (baos.toByteArray().length / 1024 > 350) {
			options -= 10;
			if (options <= 0)
				break;
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		Log.e("test", "baos.toByteArray().length" + baos.toByteArray().length);
		return new ByteArrayInputStream(baos.toByteArray());

	}
	
	/**
	 * Makes PHOTO_DIR if needed and names the shot with the current milliseconds followed by a
	 * random number from 1000 to 9999 and ".jpg", so two quick shots are unlikely to overwrite
	 * each other. The name goes into the static mFileImageName for onActivityResult.
	 */
	protected void doTakePhoto() {
		try {
			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
			if (!mCurrentPhotoFile.exists()){
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("PhotoDir",iscreat + "");
			}
			mFileImageName = System.currentTimeMillis()+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000)) + ".jpg";
			
			File mCurrentPhotoFile1 = new File(mCurrentPhotoFile, mFileImageName);
			
			Intent intent = getTakePickIntent(mCurrentPhotoFile1);

			startActivityForResult(intent, RESULT_LOAD_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(),"photoPickerNotFoundText", Toast.LENGTH_LONG).show(); 
		}
	}
	
	/**
	 * Uploads the queued wallpaper images. A reply with code 100 sets the wall type to 1 and sends
	 * message 5, which then fetches and shows the server wallpaper; other codes show a failure
	 * toast, and a null reply does nothing.
	 */
	private synchronized void uploadWallPapger(){
		mUpLoadBiz.UploadWallPaper(Config.IBU_UPWALLPAPER, imageEntities, new UICallBack() {

			@Override
			public void callInMain(String resp) {
				if (resp != null) {
					Type type = new TypeToken<ThemeDetailEntity>(){}.getType();
					ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
					if(responseEntity.code == 100){
						// 上传成功
						mWallUntil.setWallType(1);
						Message msg = new Message();
			        	msg.what = 5;
			        	myHandler.sendMessage(msg);
					}else{
						Toast.makeText(getActivity(), "上传壁纸失败", Toast.LENGTH_SHORT).show();	
					}
				}
			}
			
		});
	}
    
    /**
     * Builds {"currentpage":"N"} for the new-friend request.
     */
    public String getNewFriendData(int currentpage){
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("{");
    	sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\"");
    	sb.append("}");
    	return sb.toString();  
    }
    
    /**
     * Fetches one new-friend page on a worker thread and adds items with state "2" to mNewFriend
     * before sending NEWFRIEND_KNOWLEDGE_SUCCESS, which decides whether to fetch the next page.
     * Codes "505" and "506" both map to 505, and unknown codes map to the no-data case. An empty
     * response or an uncaught exception sends what 0, which has no case.
     */
    public void getNewFriendList(int currentpage){
    	final int mcurrentpage = currentpage;
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETFRIENDSREQUEST, getNewFriendData(mcurrentpage), Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = (jo.getString("code"));
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							message.what = NEWFRIEND_KNOWLEDGE_SUCCESS;
							cTotalpage = Integer.parseInt(jo.getString("totalpage"));
							cCurrentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject)ja.get(i);
								String state = joo.getString("state");
								if (state.equals("2")) {
									mNewFriend++;
								}
							}
							
						}  else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("506".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_NEWFIEND_LIST_SUCCESS_NODATA;
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
				}
				myHandler.sendMessage(message);
			}

		}).start();
    }
    
    /**
     * Lets code running off the UI thread ask for an avatar refresh: each run sends one empty
     * message to reflushHeadImageHandler.
     */
    private class ReflushHeadImageRunnable implements Runnable{
		@Override
		public void run() {
			reflushHeadImageHandler.sendMessage(Message.obtain());
		}
    }
    
    /**
     * The wallpaper request sends an empty JSON object, "{}".
     */
    public String getWallData(){
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("{");
    	sb.append("}");
    	return sb.toString();  
    }
    
    /**
     * Fetches the current wallpaper URL on a worker thread and stores it in mWallPaper and
     * Config.EMPLOYEEWALLPAPER when present. Code "106" means no data and falls back to the local
     * resource, other unknown codes and exceptions fall back in the same way, and "101", "102",
     * "202" and "505" send codes with no case.
     */
    private void getWall() {
    	
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETWALLPAPER, getWallData(), Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = (jo.getString("code"));
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_WALL_LIST_SUCCESS;
							mWallPaper = jo.getString("walkpaperUrl");
							if (mWallPaper != null) {
								Config.EMPLOYEEWALLPAPER = mWallPaper;
							}
						} else if ("202".equals(code)) {
							message.what = -1;
						}  else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("102".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							// 无数据
							message.what = GET_WALL_LIST_SUCCESS_NODATA;
						} else {
							message.what = GET_WALl_LIST_FAILS;
						}
					} else {
						message.what = GET_WALl_LIST_FAILS;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what =  GET_WALl_LIST_FAILS;
				}
				myHandler.sendMessage(message);
			}

		}).start();
	
	}
    
    /**
     * The size and content view are set after show(), so the AlertDialog's own layout, built when
     * it first shows, does not replace them. Width and height come from the full display metrics,
     * and a tap on the content closes the dialog. The tip flag is then stored as false and the
     * tips dot is hidden, so the dialog shows only once.
     */
    private void showDialogTips() {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		// 取得窗口属性
		Window window = dlg.getWindow();
		// 取得窗口属性的LayoutParams对象
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置窗口宽度为充满全屏
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		window.setContentView(R.layout.ibu_main_my_dialog);
		LinearLayout lll = (LinearLayout) window.findViewById(R.id.ll_my_dia);
		lll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// 之后不再显示提示
		setIsShowTips(false);
		mImageViewTips.setVisibility(View.GONE);
	}
	
	/**
	 * Reads "isCardTips" from the "ibu_shared" preferences, defaulting to true. With no host
	 * activity it also returns true.
	 */
	private boolean getIsShowTips(){
		boolean showTips = true;
		SharedPreferences sp = null;
		if (getActivity() != null) {
			 sp = getActivity().getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);
		}
		return sp != null ? sp.getBoolean("isCardTips", true) : showTips;
	}
	/**
	 * commit writes the flag synchronously, so the next getIsShowTips call already sees it.
	 */
	private void setIsShowTips(boolean isFirst){
		SharedPreferences sp = getActivity().getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);    
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isCardTips", isFirst);
		
		editor.commit();
	}
	
	/**
	 * Lets other code ask for the contact groups to be rebuilt through message 100, on the
	 * handler's thread.
	 */
	public void updateContacts(){
		Message msg = myHandler.obtainMessage(100);
		msg.sendToTarget();
	}
    
    /**
     * Returns true as soon as one cached card has group id "000". With no such card,
     * innerProcessQrCodeString asks the user to set up a card.
     */
    private boolean myselfCard() {
    	boolean found = false;
    	// 获取缓存的电子名片列表
    	ArrayList<Card> mCList = new ArrayList<Card>();
    	mCList = ChatRecordDao.getInstance().getCardList(getActivity(),"");
    	for (Card item : mCList) {
			if (item.getCardsGroupId().equals("000")) {
				found = true;
				return found;
			}
		}
    	return found;
	}
    
    /**
     * Defaults to true, so the scan guide and the "new" marker show until something stores false
     * under "isSQSCTips".
     */
    private boolean getIsSQSCTips(){
		return getActivity().getSharedPreferences("ibu_shared", Context.MODE_PRIVATE).getBoolean("isSQSCTips", true);
	}
    
    /**
     * Appends exactly two groups: the shared workmates list itself, and a copy of the friends list
     * with the built-in robot (id "0") added. Because the robot goes into the copy,
     * Config.public_friends is left unchanged. Callers must clear list first, as case 100 does, or
     * the groups are added again.
     */
    private void addFriends(){
    	list.add(Config.public_workmates);
    	List<Partner> friList = new ArrayList<Partner>();
    	friList.addAll(Config.public_friends);
    	// 内置机器人
    	Partner partner = new Partner();
		partner.setDept("");
		partner.setHeaderImg("");
		partner.setId("0");
		partner.setIDS("0");
		partner.setPhone("");
		partner.setSex("");
		partner.setSignture("");
		partner.setName("我不忧机器人");
		// 把内置机器人添加到联系人列表
		friList.add(partner);
    	list.add(friList);
    }
}
