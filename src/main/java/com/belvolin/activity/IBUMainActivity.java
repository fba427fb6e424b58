/*
 * Runs the app's main screen: a sliding menu beside a content fragment, plus a startup chain that
 * syncs contacts, groups and location with the server. Worker threads make each HTTP call and post
 * a result code to one of three main-thread handlers, and that handler picks the next step. With
 * the saved sync flag on, the chain goes login, menu cache, version check, friends pages, workmate
 * pages, group pages, members of each group, reconciliation, XMPP login, reverse geocoding, area
 * upload, then two broadcasts. Results build up in the page counters, the
 * myFriends/myWorkmates/myGroup lists, the shared Config lists and static flags. The activity also
 * downloads and installs updates and routes push extras to detail screens.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belvolin.fragment.AttendanceManagerFragment;
import com.belvolin.fragment.IBUNewMainFragment;
import com.belvolin.fragment.NewMainFragment;
import com.belvolin.schedule.IBUScheduleDetailActivity;
import com.belvolin.schedule.ScheduleFragment;
import com.belvolin.service.NewLoginService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddWorkReportActivity;
import com.garratia.ibu.activity.ApprovalListActivity;
import com.garratia.ibu.activity.ContinueRequestListActivity;
import com.garratia.ibu.activity.CostApprovalDetailActivity;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.notification.NotificationExtend;
import com.garratia.ibu.push.PushMessageReceiver;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.TextProgressDialog;
import com.brinevo.ibu.activity.OpportunityDetailsActivity;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.utils.ActivityStartUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUMainActivity extends IBUMainBaseActivity{

	/**
	 * Fragment currently placed in content_frame. Back-key handling, notifications, activity
	 * results and the login handler all branch on its exact class.
	 */
	private Fragment mContent;
	private SlidingMenu mMenu;
	private IBUMenuFragment mMenuFragment;
	private ToCompanyBroadCast toCompanyBroadCast;
	/**
	 * Page cursors for the friends (m), workmates (w) and groups (g) downloads. Each total is
	 * overwritten from the response's "totalpage", and myHandler requests the next page while
	 * current < total. With totalpage 3, pages 1, 2 and 3 are fetched before the sync step runs.
	 */
	int mTotalpage = 1;
	int mCurrentpage = 1;
	int wTotalpage = 1;
	int wCurrentpage = 1;
	int gTotalpage = 1;
	int gCurrentpage = 1;
	public int requestCode1 = 101;
	/**
	 * Static holder for the launching intent's extras. It is kept until the menu data has loaded,
	 * then passed to handlePush and set to null so the same push is routed once.
	 */
	private static Bundle bundle;
	/**
	 * Server results collected across all pages. SyncFriends, SyncWorkMates and SyncGroups compare
	 * them with the shared Config lists.
	 */
	private ArrayList<Partner> myFriends = new ArrayList<Partner>();
	private ArrayList<Partner> myWorkmates = new ArrayList<Partner>();
	private ArrayList<Group> myGroup = new ArrayList<Group>();
	/**
	 * Static flags, so their values outlive this instance. mIsUpdateArea stops the location and
	 * area step from starting twice, mIsSyncGroup tells onResume that a group sync has run, and
	 * areaUpload makes a successful reverse geocode upload the area only once.
	 */
	private static Boolean mIsUpdateArea = false;
	private static Boolean mIsSyncGroup = false;
	private static Boolean areaUpload = false;
	/**
	 * Index into myGroup of the next group whose members are fetched. It is advanced after every
	 * call to downLoadGroupMembers, including the call that finishes the walk.
	 */
	private int groupSyncIndex = 0;
	private GeoCoder mSearch = null;
	private GarratiaProgressDialog pbDialog;
	private CharacterParser characterParser;
	
	/**
	 * Result codes that worker threads post to myHandler. Its switch decides the next step of the
	 * sync chain.
	 */
	public static final int GET_FRIENDS_LIST = 21001;
	public static final int GET_FRIENDS_LIST_SUCCESS = 2100101;
	public static final int GET_FRIENDS_LIST_FAILED = 2100102;
	public static final int NETWORK_CONNECTION_FAILS = 2100103;//网络不稳定错误
	public static final int HTTP_TIMEOUT = 2100104;//超时错误
	public static final int GET_WORKMATES_LIST_SUCCESS = 2100105;
	public static final int GET_GROUPS_LIST_SUCCESS = 2100106;
	public static final int GET_GROUPS_MEMBER_LIST_SUCCESS = 2100107;
	public static final int GET_FRIENDS_LIST_NODATA = 2100108;
	public static final int GET_FRIENDS_LIST_SUCCESS_NODATA = 2100109;
	public static final int GET_WORKMATES_LIST_SUCCESS_DATA = 2100110;
	public static final int GET_EMPAREA_LIST_SUCCESS = 2100111;
	public static final int GET_EMPAREA_LIST_FAILS = 2100112;//位置上报失败
	public static final int GET_WALL_LIST_SUCCESS = 2100113;
	public static final int GET_WALl_LIST_FAILS = 2100114;
	public static final int GET_EMPAREA_LIST_SUCCESS_NODATA = 2100115;
	public static final int GET_WORKS_LIST_FAILED = 2100116;
	public static final int GET_GROUPS_LIST_FAILED = 2100117;
	public static final int GET_GROUPS_LIST_NODATA = 2100118;
	public static final int GET_GROUPS_MEMBER_LIST_FAILED = 2100119;
	public static final int GET_GROUPS_MEMBER_LIST_NODATA = 2100120;
	public static final int GET_ADDRESS_READY = 2100121;
	public static final int GET_FRIENDS_SYNC_SUCCESS = 2100122;
	public static final int GET_GROUPS_LIST_SYNC = 2100123;
	public static final int GET_WORKMATES_SYNC_SUCCESS = 2100124;
	/**
	 * "count" preferences file. count holds its stored value and is incremented and saved each
	 * time handleCheck runs.
	 */
	private	SharedPreferences preferences;
	private int count;
	/**
	 * Update package URL. Only a version response with code "105" sets it, with backslashes
	 * replaced by forward slashes.
	 */
	private String url = "";
	private String map;
	/**
	 * Request bodies are stored in fields before each worker thread starts, and the thread reads
	 * them from there.
	 */
	private String req;
	private String req1;
	private String req2;
	private String req3;
    /**
     * "tip" text from the latest friends or workmates response. The timeout and connection-failure
     * cases of myHandler show it as a toast.
     */
    private String mResultString;
    public NotificationExtend notificationExtend;
    
	public IBUMainActivity() {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_main_content_frame);
        // The content and menu fragments are created and committed here, before initData starts
        // any sync. The extras are saved after initData, but the login message initData posts is
        // handled on this same thread only after onCreate returns, so the bundle is in place when
        // handlePush reads it.
        initSlidingMenu(savedInstanceState);
        initData();
        if (getIntent().getExtras() != null){
        	bundle = getIntent().getExtras();
		}
    }
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current content fragment in the instance state under the key "mContent".
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	    case android.R.id.home:
	        toggle();
	        break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始侧滑菜单
     * @param savedInstanceState
     */
    public void initSlidingMenu(Bundle savedInstanceState) {
    	// Sets offsets, shadow, scroll scale and fade on the sliding menu, then opens it so the
    	// app starts with the menu visible.
    	mMenu = getSlidingMenu();
        mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        mMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        mMenu.setBehindScrollScale(0.25f);
        mMenu.setFadeDegree(0.25f);
		mMenu.showMenu();
        // Without a menu_frame in the content layout, the menu layout is placed behind the content
        // and sliding is enabled. Otherwise the layout already holds the menu, so an empty view is
        // placed behind and sliding is turned off.
        if (findViewById(R.id.menu_frame) == null) {
        	setBehindContentView(R.layout.ibu_main_menu_frame);
        	getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
        	View v = new View(this);
        	setBehindContentView(v);
        	getSlidingMenu().setSlidingEnabled(false);
        	getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        }
    	
    	// A new main fragment is always created here. The menu fragment is created only if this
    	// instance has none yet.
    	mContent = new IBUNewMainFragment();
    	if (mMenuFragment == null) {
    		mMenuFragment = new IBUMenuFragment();
    	}
    	
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content_frame, mContent)
        .commit();
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.menu_frame, mMenuFragment)
        .commit();
    }
    
    /**
     * Sets mContent first, because other methods read it, then swaps the fragment. The menu is
     * closed 50 ms later through a posted runnable rather than in the same call.
     */
    public void switchContent(final Fragment fragment) {
        mContent = fragment;
        
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content_frame, fragment)
        .commit();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);
    }
    
    /**
     * Same as switchContent, but the delayed runnable also calls settingClick. The argument must
     * be an IBUNewMainFragment, or the cast in the runnable throws ClassCastException.
     */
    public void switchContent2(final Fragment fragment) {
        mContent = fragment;
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content_frame, fragment)
        .commit();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                ((IBUNewMainFragment) fragment).settingClick();
                getSlidingMenu().showContent();
            }
        }, 50);
    }
    
    @Override
    public void toggle() {
    	mMenu.toggle();
    }
    
    /**
     * Fills the menu's name, department and signature views. The head image comes from the
     * Config.EMPLOYEEIMAGE URL when set. Otherwise Config.EMPLOYEESEX "0" or "1" picks a built-in
     * picture, and any other value leaves the image as it is.
     */
    public void setPersonInfo(String userName,String dept,String signName,String sex){
    	mMenuFragment.mTextViewName.setText(userName);
    	mMenuFragment.mTextViewDept.setText(dept);
    	mMenuFragment.mTextViewSign.setText(signName);
    	if (!Config.EMPLOYEEIMAGE.equals("")) {
    		AccessBitmap.getBitmapUtils(this).display(mMenuFragment.mImageViewHead, Config.EMPLOYEEIMAGE);
		}else {
			if (Config.EMPLOYEESEX.equals("0")) {
				mMenuFragment.mImageViewHead.setImageResource(R.drawable.woman);
			}else if (Config.EMPLOYEESEX.equals("1")) {
				mMenuFragment.mImageViewHead.setImageResource(R.drawable.man);
			}
		}
    }
    
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the back key in every case. On the work page of the main fragment it sends the
		// app to the home screen instead of finishing. On another page of the main fragment it
		// switches to the work page. On any other fragment it toggles the menu.
		boolean bFlag = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (mContent.getClass() == IBUNewMainFragment.class) {
    			if (	((IBUNewMainFragment)mContent).isWorkPage()	) {
    				backFront();
				}else {
					((IBUNewMainFragment)mContent).switchToWorkPage();
				}
			}else {
				toggle();
			}
    		bFlag = true;
		}else {
			bFlag = super.onKeyUp(keyCode, event);
		}
    	return bFlag;
	}
	
	/**
	 * Exit confirmation. OK stops the XMPP service, drops the main fragment's static instance and
	 * closes every activity registered with ExitApplication. Cancel only dismisses the dialog.
	 */
	public void dialogShow(Context context){
        new AlertDialog.Builder(context)
		.setTitle(R.string.exit)
		.setMessage(R.string.confirm_exit)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						XMPPService xmppservice = XMPPService.getInstance(IBUMainActivity.this);
						xmppservice.stopService();
						IBUNewMainFragment.destroyInstance();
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
	 * Builds a JSON body with the page number as a string. Page 2 gives {"currentpage":"2"}.
	 */
	public String getData(int currentpage){
		final StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage\":" + "\""+ String.valueOf(currentpage)+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Runs SyncFriends on a new thread while holding the monitor of the list object that
	 * Config.public_friends refers to at that moment. readySyncWorkers and handleGroup follow the
	 * same pattern for their lists.
	 */
	private void readySyncFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized(Config.public_friends) {
					SyncFriends();
				}
			}
		}).start();
	}
	
	private void readySyncWorkers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized(Config.public_workmates) {
					SyncWorkMates();
				}
			}
		}).start();
	}
	
	/**
	 * Fetches group members one group per call. The handler calls back after each member response,
	 * so the calls run in sequence. With two groups, calls at index 0 and 1 fetch members and the
	 * call at index 2 starts handleGroup. If myGroup is empty, the first call goes straight to
	 * handleGroup.
	 */
	private void downLoadGroupMembers() {
		if (myGroup.size() > groupSyncIndex) {
			if (myGroup.size() > 0) {
				String groupID = myGroup.get(groupSyncIndex).getId();
				getGroupMember(groupID);
			}
		}else {
			handleGroup();
		}
		groupSyncIndex++;
	}
	
	private void handleGroup() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized(Config.public_groups) {
					SyncGroups();
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 6009 is the request code used by showFirstTips, so returning from the tips screen
		// toggles the menu. Every other result goes to the current content fragment before the
		// superclass handles it.
		if (6009 == requestCode)
		{
			toggle();
		}else {
			mContent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void initData(){
		// Creates loginService before any login message is posted, and registers this activity
		// with BaseApplication and ExitApplication. onDestroy undoes both registrations.
		loginService = new NewLoginService(this);
		BaseApplication.getInstance().ibuMainActivity = this;
		ExitApplication.getInstance().addActivity(this);
		notificationExtend = new NotificationExtend(this);
		characterParser = CharacterParser.getInstance();
		preferences = getSharedPreferences("count", MODE_PRIVATE);
		count = preferences.getInt("count", 0);
		// The "isSync" preference defaults to true. When set, the local database fills the shared
		// lists, the username is taken from the remembered accounts, and message 100 starts the
		// login path. When not set, login and version check are skipped and the chain starts at
		// the group download.
		if (getIsMainSync()) {
			Config.USERNAME = getRemeberUserName();
			localGroupsAndFriends();
			Message msg = loginHandler.obtainMessage();
	    	msg.what = 100;
	    	loginHandler.sendMessage(msg);
		}else {
			handleData();
		}
		// The receiver registered here is unregistered in onDestroy.
		toCompanyBroadCast = new ToCompanyBroadCast();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ToCompanyBroadCast.IBU_TO_COMAPNY);
        registerReceiver(toCompanyBroadCast, intentFilter);
	}
	
	private void handleData() {
		downLoadGroup(1);
	}
	
	/**
	 * Final step of the sync chain. Any area-upload outcome that reaches myHandler (success, no
	 * data or failure) ends here with two broadcasts.
	 */
	private void sendSyncBroadCast() {
		Intent intent2 = new Intent("UPLOADBUSI");
		sendBroadcast(intent2);

		Intent intent3 = new Intent("DownLoadsMyFav");
		sendBroadcast(intent3);
	}
	
	/**
	 * Looks up the sender's display name in Config.public_partners by id, falling back to
	 * nickName. A notification is shown when the content is not a NewMainFragment and is visible,
	 * or when it is a NewMainFragment and is not visible.
	 */
	public void notification(String from,String content,String nickName) {
		String from_name = "";
		for (Partner pa : Config.public_partners) {
			if (pa.getId().equals(from)) {
				from_name = pa.getName();
				break;
			}
		}
		// If the matched partner's own name is empty, nickName is used as well.
		if (from_name.equals(""))
		from_name = nickName;
		if (mContent.getClass() != NewMainFragment.class  && 
				mContent.isVisible() ) {
			notificationExtend.showNotification(from_name+":"+content);
		}
		if (mContent.getClass() == NewMainFragment.class  && 
				!mContent.isVisible()) {
			notificationExtend.showNotification(from_name+":"+content);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the application's reference to this activity and stores an XMPP login state of 0.
		BaseApplication.getInstance().ibuMainActivity = null;
		ExitApplication.getInstance().removeActivity(this);
		UserUtil.setOpenfireLoginState(this, 0);
		if (toCompanyBroadCast != null)
			unregisterReceiver(toCompanyBroadCast);
	}
	
	public void reFreshMsgList() {
		if(mContent.getClass() == IBUNewMainFragment.class){
			((IBUNewMainFragment)mContent).getMessageList();
		}
	}
	
	/**
	 * Requests one page of the group list. Code "100" reads totalpage and appends each item to
	 * myGroup, "106" means no data, and any other code or an empty response counts as failure. A
	 * timeout or connection error gets its own code, and any other exception (bad JSON, missing
	 * field, non-numeric totalpage) counts as failure. One message is always posted to myHandler
	 * at the end.
	 */
	private void downLoadGroup(final int currentpage) {
		req2 = "";
		req2 = getGroupData(currentpage);
	    new Thread(new Runnable(){
	    	@Override
			public void run() {
	    		String code = "";
	    		Message message = new Message();
	    		try {
	    			String res = NetUtil.NewHttpPost(Config.IBU_GETMUCLIST,req2,Config.USERNAME,GET_FRIENDS_LIST);	
		    		if(!"".equals(res)){
		    			
		    			JSONObject jo = null;
		    			try {
		    				// If parsing or reading "code" fails, code stays empty, so the
		    				// response is treated as a failure.
		    				jo = JsonUtils.getObject(res);
		    				code = jo.getString("code");
		    			} catch (JSONException e) {
		    				System.out.println(""+e.getMessage());
		    			}
		    			
		    			if("100".equals(code)){
		    				message.what = GET_GROUPS_LIST_SUCCESS;
		    				// totalpage is parsed before the items. A non-numeric value throws
		    				// into the outer catch, so that page adds no groups.
		    				gTotalpage = Integer.parseInt(jo.getString("totalpage"));
		    				synchronized (this) {
								JSONArray ja = jo.getJSONArray("items");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									Group group = new Group();
									group.setId(joo.getString("roomId"));
									group.setName(joo.getString("roomName").trim());
									group.setOwnerAccount(joo.getString("ownerAccount"));
									group.setCreateDate(joo.getString("createDate"));
									group.setIsGroup(joo.getString("isGroup"));
									myGroup.add(group);
								}
							}
		    			}else if("106".equals(code)) {
		    				message.what = GET_GROUPS_LIST_NODATA;
		    			}
		    			else{
		    				message.what = GET_GROUPS_LIST_FAILED;
		    			}
		    		}else{
		    			message.what = GET_GROUPS_LIST_FAILED;
		    		}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				}catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e1) {
					System.out.println(""+e1.getMessage());
					message.what = GET_GROUPS_LIST_FAILED;
				}
				
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	private String getGroupData(int currentpage){
		final StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage\":" + "\""+ String.valueOf(currentpage)+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Builds the member-list request body, for example {"roomId":"42"} for room id 42.
	 */
	private String getGroupDetailData(String roomID){
		final StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"roomId\":" + "\""+ roomID+"\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Reconciles the server groups in myGroup with Config.public_groups and the local database. mL
	 * holds the locally known ids and mN the server ids. Known groups get their row, members and
	 * shared object updated. New groups replace any stale row and are added. Local groups missing
	 * from the server are deleted. With local {A,B} and server {B,C}: B is updated, C is added and
	 * A is removed. Afterwards the XMPP login starts and GET_GROUPS_LIST_SYNC is posted.
	 */
	private void SyncGroups() {
		// Set before any work, so onResume broadcasts a member refresh once a sync has started.
		mIsSyncGroup = true;
		ArrayList<String> mL = new ArrayList<String>();
		ArrayList<String> mN = new ArrayList<String>();
		for (Group g1 : Config.public_groups) {
			mL.add(g1.getId());
		}
		if (myGroup.size()>0) {
			for (int j = 0;j<myGroup.size();j++) {
				Group g = myGroup.get(j);
				mN.add(g.getId());
				if (mL.contains(g.getId())) {
					if (g.getMemberList() != null) {
						for (int i = 0;i<g.getMemberList().size();i++) {
							GroupMember mg = g.getMemberList().get(i);
							if (mg != null) {
								ChatRecordDao.getInstance().updateGroupMember(this, mg);	
							}
						}
					}
					// Updates only the group row. Members were updated one by one just above,
					// skipping null entries.
					ChatRecordDao.getInstance().updateGroup(this, g.getId(), g.getName(), g.getOwnerAccount(), g.getCreateDate(),g.getIsGroup());
					for (Group gg : Config.public_groups) {
						if(gg.getId().equals(g.getId())) {
							gg.setOwnerAccount(g.getOwnerAccount());
							gg.setName(g.getName());
							gg.setMemberList(g.getMemberList());
							gg.setIsGroup(g.getIsGroup());
						}
					}
				}else {
					if (g != null) {
						// A group missing from the shared list can still have a database row. Its
						// members and row are deleted first so the add below does not duplicate
						// it.
						if (ChatRecordDao.getInstance().isGroupExists(this, g.getId())) {
							ChatRecordDao.getInstance().deleteGroupMember(this, g.getId());
							ChatRecordDao.getInstance().deleteGroup(this, g.getId());
						}
						ChatRecordDao.getInstance().addGroup(this, g.getId(), g.getName(), g.getOwnerAccount(), g.getCreateDate(),g.getIsGroup());
						if (g.getMemberList() != null) {
							for (int i = 0;i<g.getMemberList().size();i++) {
								GroupMember mg = g.getMemberList().get(i);
								ChatRecordDao.getInstance().addGroupMember(this, mg);
							}
						}
						Config.public_groups.add(g);
						// Recording the new id makes a repeated id later in myGroup take the
						// update branch.
						mL.add(g.getId());
					}
				}
			}
			// Removals are collected first and applied with removeAll after the loop, so the list
			// is not changed while it is being iterated.
			ArrayList<Group> rGroups = new ArrayList<Group>();
			
			for (Group g2 : Config.public_groups) {
				if (!mN.contains(g2.getId())) {
					rGroups.add(g2);
					ChatRecordDao.getInstance().deleteGroup(this, g2.getId());
				}
			}
			Config.public_groups.removeAll(rGroups);
			// Sorts the shared groups by the pinyin of their names, using the comparator defined
			// at the end of this class.
			Collections.sort(Config.public_groups, comparator);
		}else {
			// The server returned no groups, so the shared list and every group and member row are
			// cleared.
			Config.public_groups.clear();
			ChatRecordDao.getInstance().deleteGroupMember(this);
			ChatRecordDao.getInstance().deleteGroup(this);
		}
		loadOpenfire();
		Message msg = myHandler.obtainMessage(GET_GROUPS_LIST_SYNC);
		msg.sendToTarget();
		Log.e(IBUMainActivity.class.getName(), "groups_sync_over");
	}
	
	/**
	 * Configures the XMPP service with server, port, "username@domain" and password from Config.
	 * For the username equal to the literal below, no actions are registered and no login is
	 * attempted.
	 */
	private void loadOpenfire() {
		XMPPService xmppservice = XMPPService.getInstance(this);
		xmppservice.setXMPPServer(Config.OPENFIRE_SERVER);
		xmppservice.setXMPPPort(Config.OPENFIRE_PORT);
		xmppservice.setUsername(Config.USERNAME + "@" + Config.OPENFIRE_DOAMIN);
		xmppservice.setPassword(Config.PASSWORD);
		if (!Config.USERNAME.equals("18888888888")) {
			// Registers action names with XMPPService for connection failure, login success and
			// login failure.
			XMPPService.registerFailConnectAction("ibuListenNetState");
			XMPPService.registerLoginSuccessAction("ibuListenNetStateOpenfireLoginSuccess");
			XMPPService.registerLoginFaitureAction("ibuListenNetStateOpenfireLoginFaiture");
			xmppservice.Login();
		}
	}
	
	/**
	 * Fetches the members of one room. The resulting list is attached to every group in myGroup
	 * whose id equals the "roomId" from the response, not the requested id. Success, no data and
	 * failure all lead myHandler to the next group. A timeout or connection error only shows a
	 * toast, so the member walk and the rest of the chain stop there.
	 */
	private void getGroupMember(final String roomID) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				String code = "";
				String roomid = "";
				Message message = new Message();
				try {
	    			String res = NetUtil.NewHttpPost(Config.IBU_GETMUCDETAIL,getGroupDetailData(roomID),Config.USERNAME,GET_FRIENDS_LIST);
		    		if(!"".equals(res)){
		    			JSONObject jo = null;
		    			try {
		    				jo = JsonUtils.getObject(res);
		    				code = jo.getString("code");
		    				roomid = jo.getString("roomId");
		    			} catch (JSONException e) {
		    				System.out.println(""+e.getMessage());
		    			}
		    			
		    			if("100".equals(code)){
		    				message.what = GET_GROUPS_MEMBER_LIST_SUCCESS;
		    				JSONArray ja = jo.getJSONArray("items");
		    				ArrayList<GroupMember> gList = new ArrayList<GroupMember>();
		    				String roomNameSet = "";
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								GroupMember groupMember = new GroupMember();
								groupMember.setGroupId(joo.getString("roomId"));
								groupMember.setAccount(joo.getString("account"));
								groupMember.setIsOwner(joo.getString("isOwner"));
								groupMember.setEmployeeName(joo.getString("employeeName"));
								groupMember.setIsRec(joo.getString("isRec"));
								groupMember.setState(joo.getString("state"));
								gList.add(groupMember);
								// Collects the names of the first three members, each with a
								// leading comma. Members A, B, C, D give ",A,B,C".
								if (i < 3) {
									roomNameSet = roomNameSet + "," + groupMember.getEmployeeName();
								}
							}
							if (!roomNameSet.equals("")) {
								roomNameSet.substring(1);
							}
		    				synchronized (this) {
		    					for (Group ll : myGroup) {
		    						if (ll.getId().equals(roomid)) {
		    							ll.setMemberList(gList);
		    						}
		    					}
							}
		    			}else if("106".equals(code)) {
		    				message.what = GET_GROUPS_MEMBER_LIST_NODATA;
		    			}
		    			else{
		    				message.what = GET_GROUPS_MEMBER_LIST_FAILED;
		    			}
		    		}else{
		    			message.what = GET_GROUPS_MEMBER_LIST_FAILED;
		    		}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				}catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e1) {
					System.out.println(""+e1.getMessage());
					message.what = GET_GROUPS_MEMBER_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
    @Override  
    protected void onPause() {  
        super.onPause();
    }

    /**
     * Creates the reverse geocoder once. When a search fails, any pending retry is replaced by a
     * new one 5 s later. When it succeeds, "中国  province  city" is uploaded, but only the first
     * time.
     */
    private void getAdress() {
		if (mSearch == null) {
			// 初始化搜索模块，注册事件监听
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
						
						@Override
						public void onGetGeoCodeResult(GeoCodeResult arg0) {}
						
						@Override
						public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
							if (result == null
									|| result.error != SearchResult.ERRORNO.NO_ERROR) {
								myHandler.removeMessages(GET_ADDRESS_READY);
								Message msg = myHandler.obtainMessage(GET_ADDRESS_READY);
								myHandler.sendMessageDelayed(msg, 5000);
								areaUpload = false;
							} 
							else {
								String city = result.getAddressDetail().city;
								String province = result.getAddressDetail().province;
								String area = "中国"+"  "+province +  "  "+city;
								if (!areaUpload){
									updateArea(area);
								}
								areaUpload = true;
							}
						}
					});
		}
		
		// A request is made only when both coordinates are non-zero and no area has been uploaded
		// yet. Each request also schedules GET_ADDRESS_READY, which calls this method again after
		// 5 s. At 0.0/0.0 nothing is requested and nothing is scheduled, so the chain ends.
		if (BaseApplication.latitude!=0.0 && BaseApplication.longitude!=0.0 && !areaUpload) {
			LatLng ptCenter = new LatLng(BaseApplication.latitude, BaseApplication.longitude);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
			Message msg = myHandler.obtainMessage(GET_ADDRESS_READY);
			myHandler.sendMessageDelayed(msg, 5000);
		}
	}
    
    /**
     * Builds the area request body, {"empArea":"<area>"}, with the area text inserted as given.
     */
    public String getAreaData(String area){
		final StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"empArea\":" + "\""+area+"\"");
		sb.append("}");
		return sb.toString();
	}
    
    /**
     * Uploads the area string. Code "100" marks the area as updated. "202" and "505" post -1 and
     * 505, which myHandler has no case for, so the chain ends there. "106" and all failures go on
     * to the sync broadcasts.
     */
    private void updateArea(final String area) {
		req3 = "";
		req3 = getAreaData(area);
	    new Thread(new Runnable(){
	    	@Override
			public void run() {
	    		String code = "";
	    		Message message = new Message();
	    		try {
	    			String res = NetUtil.NewHttpPost(Config.IBU_EDITEMPAREA,req3,Config.USERNAME,GET_FRIENDS_LIST);
		    		if(!"".equals(res)){
		    			
		    			JSONObject jo = null;
		    			try {
		    				jo = JsonUtils.getObject(res);
		    				code = jo.getString("code");
		    			} catch (JSONException e) {
		    				System.out.println(""+e.getMessage());
		    			}
		    			
		    			if("100".equals(code)){
		    				message.what = GET_EMPAREA_LIST_SUCCESS;
		    				mIsUpdateArea = true;
		    			}else if("202".equals(code)) {
		    				message.what = -1;
		    			}else if("505".equals(code)) {
		    				message.what = 505;
		    			}else if("106".equals(code)) {
		    				message.what = GET_EMPAREA_LIST_SUCCESS_NODATA;
		    			}
		    			else{
		    				message.what = GET_EMPAREA_LIST_FAILS;
		    			}
		    		}else{
		    			message.what = GET_EMPAREA_LIST_FAILS;
		    		}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				}catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e1) {
					System.out.println(""+e1.getMessage());
					message.what = GET_EMPAREA_LIST_FAILS;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Shows the tips screen once, with type 1. The flag is saved as false right after the screen
	 * starts, so a later call does nothing even if the screen did not finish. The screen's result
	 * (request code 6009) toggles the menu.
	 */
	void showFirstTips() {
		if (getIsShowTips()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			intent.setClass(this, IBUTipsActivity.class);
			startActivityForResult(intent,6009);
			setIsShowTips(false);
		}
	}
	
	private boolean getIsShowTips() {
		SharedPreferences sp = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		return sp.getBoolean("isShowTips", true);
	}
	
	private void setIsShowTips(boolean isFirst) {
		SharedPreferences sp = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isShowTips", isFirst);
		editor.commit();
	}
	
	/**
	 * Reads the sync flag, which defaults to true. This class reads it but does not write it.
	 */
	private boolean getIsMainSync() {
		SharedPreferences sp = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		return sp.getBoolean("isSync", true);
	}
	
	/**
	 * Starts the version check and increments the stored launch counter, for example from 0 to 1.
	 */
	private void handleCheck() {
		checkVersion();   //检查版本
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("count", ++count);
		editor.commit();
	}
	 
	public void showMyToast(String message) {
		if (message != null && !"".equals(message)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The object must be a String, or the cast throws. It is stored under "menu" in "ibu_shared",
	 * and the commit result tells the login handler whether caching worked.
	 */
	public boolean cacheMenu(Object obj){
		SharedPreferences share = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.remove("menu");
		edit.putString("menu", (String) obj);
		Log.d("post", "菜单数据:" + (String)obj);
		return edit.commit();
	}
	/**
	 * Set by the version-check thread before it posts its message, and read by mHandler to choose
	 * between the update dialog and the friends sync.
	 */
	private boolean canUpdate = false;
	/**
	 * Posts an empty body to the version URL. Code "100" means no update, and "105" means an
	 * update is available at "url". Every outcome, including timeout and connection failure,
	 * reaches mHandler, which shows the update dialog or moves on to gotoNext.
	 */
	public void checkVersion(){
		map = "";
	    new Thread(new Runnable(){
	    	@Override
			public void run() {
	    		String code = "";
	    		Message message = new Message();
	    		try {
	    			String res = NetUtil.HttpPost(Config.CHECK_VERSION_URL,map,GET_SYSTEM_UPDATE_INFO);	
		    		if(!"".equals(res)){
		    			
		    			JSONObject jo = null;
		    			try {
		    				jo = JsonUtils.getObject(res);
		    				code = jo.getString("code");
		    			} catch (JSONException e) {
		    				System.out.println(""+e.getMessage());
		    			}
		    			
		    			if("100".equals(code)){
		    				message.what = GET_SYSTEM_UPDATE_INFO_SUCCESS;
		    				canUpdate = false;
		    			}else if("105".equals(code)){
		    				message.what = GET_SYSTEM_UPDATE_INFO_SUCCESS;
		    				canUpdate = true;
		    				url = jo.getString("url").replace("\\", "/");
		    			}else{
		    				message.what = GET_SYSTEM_UPDATE_INFO_FAILED;
		    			}
		    		}else{
		    			message.what = GET_SYSTEM_UPDATE_INFO_FAILED;
		    		}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				}catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				}catch (Exception e1) {
					System.out.println(""+e1.getMessage());
					message.what = GET_SYSTEM_UPDATE_INFO_FAILED;
				}
				
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Replaces the shared lists with database contents: type 1 is friends, type 2 is workmates.
	 * Each group's member list is attached from its own query.
	 */
	void localGroupsAndFriends() {
		Config.public_friends = ChatRecordDao.getInstance().getFriendWorkMatesList(this,1);
		Config.public_workmates = ChatRecordDao.getInstance().getFriendWorkMatesList(this,2);
		Config.public_groups = ChatRecordDao.getInstance().getGroupList(this);
		for (Group g : Config.public_groups) {
			g.setMemberList(ChatRecordDao.getInstance().getGroupMemberList(this, g.getId()));
		}
	}
	
	/**
	 * Starts the contact part of the chain at friends page 1.
	 */
	void gotoNext() {
		downLoadFriends(1);
	}
	
	/**
	 * Main-thread state machine for the sync chain. Friends pages lead to friend sync, then
	 * workmate pages, workmate sync, group pages, one request per group's members, group sync,
	 * then location and area. Friend failure skips to workmates, and workmate failure skips to
	 * groups. Timeouts and connection failures only show a toast and stop the chain.
	 */
	public Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case GET_FRIENDS_LIST_SUCCESS:
				// Requests the next page while any remain. With totalpage 2, the success for page
				// 1 requests page 2, and the success for page 2 starts the sync.
				if (mCurrentpage < mTotalpage) {
					mCurrentpage = mCurrentpage+1;
					downLoadFriends(mCurrentpage);
				}else {
					readySyncFriends();
				}
				break;
			case GET_FRIENDS_LIST_NODATA:
				readySyncFriends();
				break;
			// A failed friends download skips friend reconciliation and moves on to workmates.
			case GET_FRIENDS_LIST_FAILED:
				downLoadWorks(1);
				break;
			// mResultString holds the tip from the latest friends or workmates response, or its
			// earlier value if this response had none.
			case HTTP_TIMEOUT:
				Toast.makeText(IBUMainActivity.this, mResultString, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				Toast.makeText(IBUMainActivity.this, mResultString, Toast.LENGTH_SHORT).show();
				break;
			case GET_WORKMATES_LIST_SUCCESS:
				if (wCurrentpage < wTotalpage) {
					wCurrentpage = wCurrentpage+1;
					downLoadWorks(wCurrentpage);
				}else {
					readySyncWorkers();
				}
				break; 
			case GET_GROUPS_LIST_SUCCESS:
				if (gCurrentpage < gTotalpage) {
					gCurrentpage = gCurrentpage+1;
					downLoadGroup(gCurrentpage);
				}else {
					downLoadGroupMembers();
				}
				
				break;
			// With no group data, or a failed group download, member and group sync are skipped
			// and the location step starts. The static flag keeps it to one start per process.
			case GET_GROUPS_LIST_NODATA:
				if (!mIsUpdateArea){
					getAdress();
					mIsUpdateArea = true;
				}
				break;
			case GET_GROUPS_LIST_FAILED:
				if (!mIsUpdateArea){
					getAdress();
					mIsUpdateArea = true;
				}
				break;
			// Every member outcome moves the walk to the next group, so one bad group does not
			// stall the rest.
			case GET_GROUPS_MEMBER_LIST_SUCCESS:
				downLoadGroupMembers();
				break;
			case GET_GROUPS_MEMBER_LIST_NODATA:
				downLoadGroupMembers();
				break;
			case GET_GROUPS_MEMBER_LIST_FAILED:
				downLoadGroupMembers();
				break;
			case GET_EMPAREA_LIST_SUCCESS:
				sendSyncBroadCast();
				break;
			case GET_EMPAREA_LIST_FAILS:
				sendSyncBroadCast();
				break;
			// Retry scheduled by getAdress. It does nothing once the area has been uploaded or the
			// location is zero.
			case GET_ADDRESS_READY:
				getAdress();
				break;
			case GET_EMPAREA_LIST_SUCCESS_NODATA:
				sendSyncBroadCast();
				break;
			// Code "106" on a workmates page still reconciles whatever earlier pages collected.
			// With nothing collected, every local workmate is removed.
			case GET_WORKMATES_LIST_SUCCESS_DATA:
				readySyncWorkers();
				break;
			case GET_WORKS_LIST_FAILED:
				handleData();
				break;
			case GET_FRIENDS_SYNC_SUCCESS:
				downLoadWorks(1);
				break;
			// After group sync, starts the location step unless it has already started.
			case GET_GROUPS_LIST_SYNC:
				if (!mIsUpdateArea) {
					getAdress();	
				}
				break; 
			case GET_WORKMATES_SYNC_SUCCESS:
				handleData();
				break;     
			default:
				break;
			}
		}
	};
		
	/**
	 * Reconciles myFriends with Config.public_friends and type-1 database rows. Known ids are
	 * updated in place, new ones are added, and ids the server did not return are deleted. With
	 * local {A,B} and server {B,C}: B is updated, C is added and A is removed. An empty myFriends
	 * leaves fList empty, so every local friend is removed. The workmates download starts
	 * afterwards.
	 */
	private void SyncFriends() {
		ArrayList<String> fList = new ArrayList<String>();
		if (myFriends.size() > 0) {
			ArrayList<Partner> yFriends = new ArrayList<Partner>();
			for (int j = 0;j<myFriends.size();j++) {
				Partner p = myFriends.get(j);
				fList.add(p.getId());boolean exists = ChatRecordDao.getInstance().isFWExists(this,p.getId(),1);
				if (exists) {
					// The update passes null as the last argument, while the add below passes the
					// wallpaper image.
					ChatRecordDao.getInstance().updateContacts(this,p.getId(), p.getName(), p.getSignture(), p.getSex(), 1,p.getIDS(),p.getHeaderImg(),null);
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
					ChatRecordDao.getInstance().addContacts(this,p.getId(), p.getName(), p.getSignture(), p.getSex(), 1,p.getIDS(),p.getHeaderImg(),p.getWallPaperImage());
					yFriends.add(p);
				}
			}
			// New friends are appended after the loop so the shared list is not changed while it
			// is searched.
			Config.public_friends.addAll(yFriends);
		}
		if (Config.public_friends.size() > 0) {
			ArrayList<Partner> nFriends = new ArrayList<Partner>();
			for (Partner p : Config.public_friends) {
				if (!fList.contains(p.getId())) {
					ChatRecordDao.getInstance().deleteContacts(this,p.getId(), 1);
					nFriends.add(p);
				}
			}
			// Removed after iteration to avoid changing the list inside the for-each loop.
			Config.public_friends.removeAll(nFriends);
		}
		Message msg = myHandler.obtainMessage(GET_FRIENDS_SYNC_SUCCESS);
		msg.sendToTarget();
		Log.e(IBUMainActivity.class.getName(), "friends_sync_over");
	}
	
	/**
	 * Same reconciliation as SyncFriends for type-2 rows. It also copies phone and department, and
	 * refreshes the contact view when the main fragment is visible. GET_WORKMATES_SYNC_SUCCESS
	 * then starts the group download.
	 */
	private void SyncWorkMates() {
		ArrayList<String> fList = new ArrayList<String>();
		ArrayList<Partner> yWorkmates = new ArrayList<Partner>();
		if (myWorkmates.size() > 0) {
			for (int j = 0;j<myWorkmates.size();j++) {
				Partner p = myWorkmates.get(j);
				fList.add(p.getId());boolean exists = ChatRecordDao.getInstance().isFWExists(this,p.getId(),2);
				if (exists) {
					ChatRecordDao.getInstance().updateContacts(this,p.getId(), p.getName(), p.getSignture(), p.getSex(), 2,p.getIDS(),p.getHeaderImg(),null);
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
					ChatRecordDao.getInstance().addContacts(this,p.getId(), p.getName(), p.getSignture(), p.getSex(), 2,p.getIDS(),p.getHeaderImg(),p.getWallPaperImage());
					yWorkmates.add(p);
				}
			}
			Config.public_workmates.addAll(yWorkmates);	
		}
		if (Config.public_workmates.size() > 0) {
			ArrayList<Partner> nWorkmates = new ArrayList<Partner>();
			for (Partner p : Config.public_workmates) {
				if (!fList.contains(p.getId())) {
					ChatRecordDao.getInstance().deleteContacts(this,p.getId(), 2);
					nWorkmates.add(p);
				}
			}
			Config.public_workmates.removeAll(nWorkmates);
		}
		if(mContent.getClass() == IBUNewMainFragment.class && mContent.isVisible()){
			((IBUNewMainFragment)mContent).updateContacts();
		}
		Message msg = myHandler.obtainMessage(GET_WORKMATES_SYNC_SUCCESS);
		msg.sendToTarget();
		
		Log.e(IBUMainActivity.class.getName(), "workers_sync_over");
	}
	
	/**
	 * Requests one page of friends as a JSON body. Code "100" reads totalpage and adds each item
	 * to myFriends and Config.public_partners. "106" goes to sync with no new data, "202" and
	 * "505" post codes myHandler does not handle, and anything else counts as failure.
	 */
	public void downLoadFriends(final int currentpages) {
		req1 = "";
		req1 = getData(currentpages);
	    new Thread(new Runnable(){
	    	@Override
			public void run() {
	    		String code = "";
	    		Message message = new Message();
	    		try {
	    			String res = NetUtil.NewHttpPost(Config.IBU_GETFRIENDSLIST,req1,Config.USERNAME,GET_FRIENDS_LIST);
		    		if(!"".equals(res)){
		    			JSONObject jo = null;
		    			try {
		    				jo = JsonUtils.getObject(res);
		    				code = jo.getString("code");
		    				// Read after "code". If "tip" is missing, the JSONException is caught
		    				// but code keeps its value.
		    				mResultString = jo.getString("tip");
		    			} catch (JSONException e) {
		    				System.out.println(""+e.getMessage());
		    			}
		    			
		    			if("100".equals(code)){
		    				message.what = GET_FRIENDS_LIST_SUCCESS;
		    				mTotalpage = Integer.parseInt(jo.getString("totalpage"));
		    				JSONArray ja = jo.getJSONArray("items");
		    				for (int i = 0; i < ja.length(); i++) {
		    					JSONObject joo = (JSONObject) ja.get(i);
		    					Partner partner = new Partner();
		    					partner.setIDS(joo.getString("id"));
		    					partner.setId(joo.getString("faccount"));
		    					partner.setName(joo.getString("fusername"));
		    					// Sex is set to a fixed value, not read from the response.
		    					partner.setSex("男");
		    					partner.setSignture(joo.getString("signature"));
		    					partner.setHeaderImg(joo.getString("headerImg"));
		    					myFriends.add(partner);
		    					// Also added to the partner list that notification() searches for
		    					// sender names.
		    					Config.public_partners.add(partner);
							}
		    			}else if("202".equals(code)) {
		    				message.what = -1;
		    			}else if("505".equals(code)) {
		    				message.what = 505;
		    			}else if("106".equals(code)) {
		    				message.what = GET_FRIENDS_LIST_NODATA;
		    			}
		    			else{
		    				message.what = GET_FRIENDS_LIST_FAILED;
		    			}
		    		}else{
		    			message.what = GET_FRIENDS_LIST_FAILED;
		    		}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e1) {
					System.out.println(""+e1.getMessage());
					message.what = GET_FRIENDS_LIST_FAILED;
				}
				
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Unlike the JSON requests, this one is form-encoded. Page 2 gives
	 * "username=<user>&currentpage=2&flag=1". Code "106" posts GET_WORKMATES_LIST_SUCCESS_DATA,
	 * which still runs the workmate sync.
	 */
	public void downLoadWorks(final int currentpages) {
		req = "";
		req += "username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		req += "&flag=1";
	    new Thread(new Runnable(){
	    	@Override
			public void run() {
	    		String code = "";
	    		Message message = new Message();
	    		try {
	    			String res = NetUtil.HttpPost(Config.GET_CHANGER_LIST,req,GET_FRIENDS_LIST);
		    		if(!"".equals(res)){
		    			JSONObject jo = null;
		    			try {
		    				jo = JsonUtils.getObject(res);
		    				code = jo.getString("code");
		    				mResultString = jo.getString("tip");
		    			} catch (JSONException e) {
		    				System.out.println(""+e.getMessage());
		    			}
		    			if("100".equals(code)){
		    				message.what = GET_WORKMATES_LIST_SUCCESS;
		    				wTotalpage = Integer.parseInt(jo.getString("totalpage"));
		    				JSONArray ja = jo.getJSONArray("items");
		    				for (int i = 0; i < ja.length(); i++) {
		    					JSONObject joo = (JSONObject) ja.get(i);
		    					Partner partner = new Partner();
		    					partner.setIDS(joo.getString("id"));
		    					partner.setId(joo.getString("account"));
		    					partner.setName(joo.getString("name"));
		    					partner.setPhone(joo.getString("phone"));
		    					partner.setSex(joo.getString("sex"));
		    					partner.setHeaderImg(joo.getString("headerImg"));
		    					partner.setDept(joo.getString("departmentName"));
		    					myWorkmates.add(partner);
		    					Config.public_partners.add(partner);
							}
		    			}else if("202".equals(code)) {
		    				message.what = -1;
		    			}else if("505".equals(code)) {
		    				message.what = 505;
		    			}else if("106".equals(code)) {
		    				message.what = GET_WORKMATES_LIST_SUCCESS_DATA;
		    			}
		    			else{
		    				message.what = GET_WORKS_LIST_FAILED;
		    			}
		    		}else{
		    			message.what = GET_WORKS_LIST_FAILED;
		    		}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e2) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e1) {
					System.out.println(""+e1.getMessage());
					message.what = GET_WORKS_LIST_FAILED;
				}
				
				myHandler.sendMessage(message);
			}
		}).start();
	}
    
	private ArrayList<String> users = new ArrayList<String>();
	private ArrayList<String> usersPwd = new ArrayList<String>();
	public NewLoginService loginService;
	/**
	 * Handles login-flow codes. 100 logs in unless this is the first run. 200 runs the version
	 * check. 100201 caches the menu and continues. 100202 retries the login 3 s later, and keeps
	 * retrying while the menu request fails. The other codes only show a toast.
	 */
	public Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				// "isFirst" defaults to true, so no login is attempted until that preference is
				// set to false.
				if (!getIsFirst()) 
					loginService.login();
				break;
			case 200:
				handleCheck();
				break;
			case 100101://获取验证码
				String authcode = (String) msg.obj;
				if(authcode==null||"".equals(authcode)){	
					showMyToast(getResources().getString(R.string.failed_to_get_verification_code));
				}
				break;
			case 100102://获取验证码失败
				showMyToast(getResources().getString(R.string.failed_to_get_verification_code));
				break;
			case 100103://网络不稳定
				showMyToast(getResources().getString(R.string.http_nocon));
				break;
			case 100104:// 超时
				showMyToast(getResources().getString(R.string.http_timeout));
				break;
			case 100201://菜单请求成功
				new Thread(new Runnable() {
					@Override
					public void run() {
					} }).start();
				
				// Continues only when the menu was cached and the main fragment is visible. Then
				// the pending push is routed and cleared, the fragment reloads its data, and the
				// version check runs 3 s later. If the fragment is not visible, neither the push
				// nor the version check happens on this path.
				boolean isTrue = cacheMenu(msg.obj);
				if (isTrue)
				{ 
					if(mContent.getClass() == IBUNewMainFragment.class && mContent.isVisible()){
						handlePush(bundle);
						bundle = null;
						((IBUNewMainFragment)mContent).onResume();//更新数据
						Message msg1 = loginHandler.obtainMessage();
					    msg1.what = 200;
					    loginHandler.sendMessageDelayed(msg1, 3000);
					}
				}
				else
					Toast.makeText( IBUMainActivity.this, "获取登录数据失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case 100202://菜单请求失败
				Message msg2 = loginHandler.obtainMessage();
				msg2.what = 100;
				loginHandler.sendMessageDelayed(msg2, 3000);
				break;
			case 100206:// 密码错误
				showMyToast(getResources().getString(R.string.login_remind_password));
				break;
				
			case 100207: //对不起，帐号已被冻结，请联系管理员。
				showMyToast(getResources().getString(R.string.login_remind_account));
				break;
				
			case 100208:// 登陆的用户帐号不存在
				showMyToast(getResources().getString(R.string.login_remind_name));
				break;
			case 100209:
				showMyToast(getResources().getString(R.string.login_out));
				break;
			case 505:
				showMyToast(getResources().getString(R.string.login_limitation));
				break;
			}
		}
	};
	
	/**
	 * Parses the stored account list and returns its last entry, or "" when the list is null or
	 * empty.
	 */
	public String getRemeberUserName(){
    	String username = "";
	   	String xml = FileUtil.getXml("UserAccount.xml");
    	users = UserUtil.analysisUserData(xml);
		if(users!=null && users.size()>0){
			username = users.get(users.size()-1);
		}
		return username;
	}
	/**
	 * Same rule as the user name, applied to the password list stored under "UserPwd" in
	 * "ibu_shared".
	 */
	public String getRemeberUserPwd(){
		String userpwd = "";
		String xml = getSharedPreferences("ibu_shared", MODE_PRIVATE).getString("UserPwd", "");
		usersPwd = UserUtil.analysisUserData(xml);
		if(usersPwd!=null && usersPwd.size()>0){
			userpwd = usersPwd.get(usersPwd.size()-1);
		}
		return userpwd;
	}
	private boolean getIsFirst() {
		SharedPreferences sp = getSharedPreferences("ibu_shared", MODE_PRIVATE);
		return sp.getBoolean("isFirst", true);
	}
	
	/**
	 * Codes for mHandler, which handles the version check and the update download.
	 */
	private static final int GET_SYSTEM_UPDATE_INFO = 1000;
    private static final int GET_SYSTEM_UPDATE_INFO_SUCCESS = 1001;
    private static final int GET_SYSTEM_UPDATE_INFO_FAILED = 1002;
    private static final int GET_SYSTEM_HELP_SUCCESS = 1003;
    private static final int GET_SYSTEM_HELP_FAIL = 1004;
    private static final int GET_SYSTEM_HELP = 1005;
    private static final int DOWNLOAD_FAIL = 2010;
    private static final int NOT_FIND_FILE = 1010;
    private static final int NOT_FIND_SDCARD = 1011;
    private static final int SDCARD_NOT_FREE = 1012;
    public static final int DONE_DOWNLOAD = 2012;


	
	/**
	 * OK opens the progress dialog and starts a new download task, but executes it only when url
	 * is non-empty. Cancel continues the sync with gotoNext.
	 */
	public Dialog createUpdateDialog() {
		return new AlertDialog.Builder(this)
		.setTitle("升级提示")
		.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
		.setMessage("系统检测到新版本，是否立即更新？\n升级后可获得更好的体验！")
		.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						createProgressDialog();
						mDownloadTask = new DownloadTask();
						if(url != null && !"".equals(url)){
							isCancel = false;
							mDownloadTask.execute(url);
						}
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						gotoNext();
					}
		}).create();
	}

	private TextProgressDialog progressDialog;
	/**
	 * The update is saved as IBU.apk under ibu/download/ on external storage. The install dialog
	 * reads it from the same path.
	 */
	private final String VERSION_DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ibu/download/";
	private final String VERSION_DOWNLOAD_FILE_NAME = "IBU.apk";
	private final int SHOW_DOWNLOAD_DONE_DIALOG = 103;
	private final int SHOW_DOWNLOAD_FAIL_DIALOG = 104;
	private final int SHOW_UPDATE_DIALOG = 102;
	private DownloadTask mDownloadTask;
	private Handler mHandler  = new Handler(){
		public void handleMessage (Message msg) {
			switch (msg.what){
			// Shows the update dialog only when code "105" set canUpdate. Every other version
			// outcome continues with the friends sync.
			case GET_SYSTEM_UPDATE_INFO_SUCCESS:
				if (canUpdate) {
					showDialog(SHOW_UPDATE_DIALOG);
				}else {
					gotoNext();
				}
				break;
			case GET_SYSTEM_UPDATE_INFO_FAILED:
				gotoNext();
				break;
			case NETWORK_CONNECTION_FAILS://网络不稳定错误
				gotoNext();
				break;
			case HTTP_TIMEOUT:
				gotoNext();
				break;
			case GET_SYSTEM_HELP_SUCCESS:
				Toast.makeText(getApplicationContext(), "请耐心等待，我方售前支持工程师会尽快与您联系！", Toast.LENGTH_SHORT).show();
				break;
			case GET_SYSTEM_HELP_FAIL:
				Toast.makeText(getApplicationContext(), "抱歉，请重新获取支持！", Toast.LENGTH_SHORT).show();
				break;
			// Closes the progress dialog, offers installation, and marks the download as finished.
			case DONE_DOWNLOAD:
				progressDialog.cancel();
				showDialog(SHOW_DOWNLOAD_DONE_DIALOG);
				isCancel = true;
				break;
			case DOWNLOAD_FAIL:
				// The progress dialog may already be closed by the user, so it is dismissed only
				// while showing.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				showDialog(SHOW_DOWNLOAD_FAIL_DIALOG);
				break;
			case NOT_FIND_FILE:
				Toast.makeText(getApplicationContext(), "安装文件不存在", Toast.LENGTH_SHORT).show();
				break;
			case NOT_FIND_SDCARD:
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "未检测到内存卡，无法下载新版本", Toast.LENGTH_SHORT).show();
				break;
			case  SDCARD_NOT_FREE:
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "存储卡已满，请整理存储空间", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Creates a new progress dialog for each download. Its cancel button cancels the task and sets
	 * isCancel, which the copy loop checks before each write. setCancelable(false) means only that
	 * button closes it.
	 */
	private void createProgressDialog(){
		progressDialog = new TextProgressDialog(this);
		progressDialog.setTitle("正在下载软件中...");
		progressDialog.setProgress(0);
		progressDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (mDownloadTask!=null) {
					mDownloadTask.cancel(true);
				}
				isCancel = true;
			}
		});
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id){
		case SHOW_UPDATE_DIALOG:
			dialog = createUpdateDialog();
			break;
		case SHOW_DOWNLOAD_DONE_DIALOG:
			dialog = createDownloadDoneDialog();
			break;
		case SHOW_DOWNLOAD_FAIL_DIALOG:
			dialog = createDownloadFailDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Install checks the downloaded file first. If it is missing, a toast is shown. If
	 * FileUtil.isSignedLikeThisApp rejects it, the file is deleted and the failure dialog opens.
	 * Only a file that passes both checks is opened. Cancel continues the sync.
	 */
	private Dialog createDownloadDoneDialog(){
		return new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("安装文件已经下载完成,是否现在进行安装?")
			.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					File file = new File(VERSION_DOWNLOAD_FILE_PATH + VERSION_DOWNLOAD_FILE_NAME);
					if (!file.exists()) {
						mHandler.obtainMessage(NOT_FIND_FILE).sendToTarget();
					}
					else if (!FileUtil.isSignedLikeThisApp(IBUMainActivity.this, file.getPath())) {
						file.delete();
						mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
					}
					else {
						FileUtil.openFile(IBUMainActivity.this, VERSION_DOWNLOAD_FILE_PATH
								+ VERSION_DOWNLOAD_FILE_NAME);
					}
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					gotoNext();
				}
			}).create();
	}
	
	/**
	 * Retry repeats the update dialog's start sequence with a new task and progress dialog. Cancel
	 * continues the sync.
	 */
	private Dialog createDownloadFailDialog(){
		return new AlertDialog.Builder(this)
			.setTitle("失败提示")
			.setMessage("升级包下载失败，请尝试重新下载！")
			.setPositiveButton("重试", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					createProgressDialog();
					mDownloadTask = new DownloadTask();
					if(url != null && !"".equals(url)){
						isCancel = false;
						mDownloadTask.execute(url);
					}
				}
			})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					gotoNext();
				}
			}).create();
	}
	
	/**
	 * Written on the main thread and read by the download loop on a background thread, hence
	 * volatile.
	 */
	private volatile boolean isCancel = false;
	/**
	 * Streams the update URL into the package file in 1024-byte chunks and reports progress in
	 * KiB. Success or failure is reported to mHandler.
	 */
	class DownloadTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection httpConnGet = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			boolean complete = false;
			int count = 0;
			int fileSize = 0;
			try {
				URL url = new URL(params[0]);
				httpConnGet = (HttpURLConnection) url.openConnection();
				httpConnGet.setRequestMethod("GET");
				httpConnGet.setConnectTimeout(40000);
				httpConnGet.setReadTimeout(40000);
				httpConnGet.setRequestProperty("Accept", "*/*");
				// 获取文件大小
				inputStream = httpConnGet.getInputStream();
				// getContentLength returns -1 when the size is unknown. The progress maximum is in
				// KiB, so 5,242,880 bytes gives 5120.
				fileSize = httpConnGet.getContentLength();
				//设置进度条
				progressDialog.setMax(fileSize>>10);
				
				//判断SD卡是否存在
				if(!FileUtil.isHasSdcard()){
					mHandler.obtainMessage(NOT_FIND_SDCARD).sendToTarget();	
					return null;
				}
				else{
					//判断剩余空间是否足够
					if(FileUtil.isAvaiableSpace(httpConnGet.getContentLength()/1024/1024+1) == false){
						mHandler.obtainMessage(SDCARD_NOT_FREE).sendToTarget();
						return null;
					}
					else {
						// Checks Config.APP_UPDATE_DOWNLOADPATH and creates the ibu/download
						// folder through FileUtil when that path is missing.
						if(!new File(Config.APP_UPDATE_DOWNLOADPATH).exists()){
							FileUtil.createSDDir("ibu/download");
						}	
						
						File file = new File(VERSION_DOWNLOAD_FILE_PATH,VERSION_DOWNLOAD_FILE_NAME);
						if(!file.exists()){
							file.createNewFile();	
						}
						outputStream = new FileOutputStream(file);
						byte[] b = new byte[1024];//bufferSize
						int readedLength;
						// Stops on cancel, or posts code 11 and stops if the file disappears after
						// data was written. Otherwise each chunk is written and the running total
						// is published.
						while ((readedLength = inputStream.read(b)) != -1) {
							if(isCancel)
								break;
							if(count > 0 && !file.exists()){
								mHandler.obtainMessage(11).sendToTarget();
								break;
							}
							else{
								outputStream.write(b, 0, readedLength);
								count += readedLength;
								// Progress in whole KiB: after 3,000 bytes it publishes 2.
								publishProgress(count>>10);
							}
						}
						// True only when the stream reached its end, not after a break.
						complete = readedLength == -1;
						inputStream.close();
						outputStream.close();
						return null;
					}			
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
				return null;
			} finally{
				// Runs after every path. Done is reported when the byte count reaches a known
				// size, or when the size is unknown and the stream ended. A cancel at 2 MB of 5 MB
				// reports nothing.
				if ((fileSize > 0 && count >= fileSize) || (fileSize <= 0 && complete)) {
					mHandler.obtainMessage(DONE_DOWNLOAD).sendToTarget();
				}
				FileUtil.closeDownload(inputStream, outputStream, httpConnGet);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread, so the progress dialog is updated there.
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Once a group sync has started in this process, every resume broadcasts a group-member
		// refresh.
		if (mIsSyncGroup) {
			Intent intentGroupMem = new Intent("DownLoadsMyGroupsMember");
			sendBroadcast(intentGroupMem);
		}
		// The "isloadmenu" block runs once, since the flag is saved as false right after the
		// thread starts. The thread toggles the menu once per second while the stored "ios"
		// counter is at most 1, saving each new value. From 0 it toggles twice, so the menu opens
		// and closes, and a later run starting at 2 does nothing.
		if (preferences.getBoolean("isloadmenu", true)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i = preferences.getInt("ios",0);
					while (i<=1) {
						i++;
						preferences.edit().putInt("ios", i).commit();
						SystemClock.sleep(1000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toggle();
							}
						});
					}
				}
			}).start();
			preferences.edit().putBoolean("isloadmenu", false).commit();
		}
	}
	
	/**
	 * Switches to the main fragment's shared instance and highlights menu item 0. schedule and
	 * attendance do the same with new fragments, items 4 and 3, and backToMainPage set to true.
	 */
	public void gotoMainFragment(){
		mContent = IBUNewMainFragment.getInstance();
		switchContent(mContent);
		mMenuFragment.changeMenu(0);
	}
	
	public void schedule(){
		mContent = new ScheduleFragment();
		((ScheduleFragment)mContent).backToMainPage = true;
		switchContent(mContent);
		mMenuFragment.changeMenu(4);
	}
	
	public void attendance(){
		mContent = new AttendanceManagerFragment();
		((AttendanceManagerFragment)mContent).backToMainPage = true;
		switchContent(mContent);
		mMenuFragment.changeMenu(3);
	}
	
	/**
	 * Routes a push to its detail screen. It needs extras and a non-empty session id. pushFlag
	 * picks the target, and a missing flag reads as 0 and falls to default. Each case needs its id
	 * extra to be non-null. Flags 15 and 16 open the business screen without an id.
	 */
	private void handlePush(Bundle bdl){
		if (bdl==null) {
			return;
		}
		if (Config.SESSIONID==null || Config.SESSIONID.length()<=0) {
			return;
		}
		int pushFlag = bdl.getInt("pushFlag");
		switch (pushFlag) {
		case 1:
			String schID = bdl.getString("schID");
			if (schID!=null) {
				ActivityStartUtils.jump(this, IBUScheduleDetailActivity.class, "id", schID);
			}
			break;
		case 3:
			String FYSP = bdl.getString("FYSP");
			if (FYSP!=null) {
				ActivityStartUtils.jump(this, CostApprovalDetailActivity.class, "id", FYSP);
			}
			break;
		case 4:
			String SJTS = bdl.getString("SJTS");
			if (SJTS!=null) {
				ActivityStartUtils.jump(this, CostApprovalDetailActivity.class, "id", SJTS);
			}
			break;
		case 5:
			String weekID = bdl.getString("weekID");
			if (weekID!=null) {
				Intent intent_2 = new Intent(this,AddWorkReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 2);
				bundle.putString("id", weekID);
				intent_2.putExtras(bundle);
				startActivity(intent_2);
			}
			break;
		case 6:
			String monthID = bdl.getString("monthID");
			if (monthID!=null) {
				Intent intent_3 = new Intent(this,AddWorkReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tabcurrent", 3);
				bundle.putString("id", monthID);
				intent_3.putExtras(bundle);
				startActivity(intent_3);
			}
			break;
		case 7:
			String JHY = bdl.getString("JHY");
			if (JHY!=null) {
				ActivityStartUtils.jump(this, IBUMainNewFriendActivity.class, "id", JHY);
			}
			break;
		case 8:
			String ZCSP = bdl.getString("ZCSP");
			if (ZCSP!=null) {
				ActivityStartUtils.jump(this, ApprovalListActivity.class, "id", ZCSP);
			}
			break;
		case 9:
			String XMSP = bdl.getString("XMSP");
			String isotherflag = bdl.getString("isotherflag");
			String taskid = bdl.getString("taskid");
			if (XMSP!=null) {
				// Both branches start OpportunityDetailsActivity with the same id, taskid and
				// state extras.
				if(isotherflag.equals("1")){
					Intent intent = new Intent(this, OpportunityDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", XMSP);
					bundle.putString("taskid", taskid);
					bundle.putString("state", "待审批");
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent intent2 = new Intent(this, OpportunityDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", XMSP);
					bundle.putString("taskid", taskid);
					bundle.putString("state", "待审批");
					intent2.putExtras(bundle);
					startActivity(intent2);
				}
			}
			break;
		case 10:
			String XMBGSQ = bdl.getString("XMBGSQ");
			if (XMBGSQ!=null) {
				ActivityStartUtils.jump(this, ApprovalListActivity.class, "id", XMBGSQ);
			}
			break;
		case 11:
			String XASQ = bdl.getString("XASQ");
			if (XASQ!=null) {
				ActivityStartUtils.jump(this, ContinueRequestListActivity.class, "id", XASQ);
			}
			break;
		case 13:
			String JHMP = bdl.getString("JHMP");
			if (JHMP!=null) {
				ActivityStartUtils.jump(this, ContinueRequestListActivity.class, "id", JHMP);
			}
			break;
		case 14:
			String LRJGS = bdl.getString("LRJGS");
			if (LRJGS!=null) {
				ActivityStartUtils.jump(this, ContinueRequestListActivity.class, "id", LRJGS);
			}
			break;
		case 15:
			String RCPL = bdl.getString("RCPL");
			if (RCPL!=null) {
				ActivityStartUtils.jump(this, IBUMyBusinessActivity.class);
			}
			break;
		case 16:
			String SQPL = bdl.getString("SQPL");
			if (SQPL!=null) {
				ActivityStartUtils.jump(this, IBUMyBusinessActivity.class);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Bundle bdl = intent.getExtras();
		// Routes the push at once, unlike the launch extras, which wait until the menu data has
		// loaded.
		handlePush(bdl);
	}
	
	void backFront() {
		// Opens the home screen instead of finishing, so the activity stays in the background.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
	
	/**
	 * Handles the "IBUToCompany" broadcast with a "msg" extra by showing a confirm dialog. OK
	 * sends the current username to Config.AGREE_TO_COMPANY on a background thread and logs the
	 * response. Errors are only printed.
	 */
	public class ToCompanyBroadCast extends BroadcastReceiver {

		public static final String IBU_TO_COMAPNY = "IBUToCompany";

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(IBU_TO_COMAPNY)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String content = bundle.getString("msg");
					agreeDialog(context, content);
				}
			}
		}
		
		private void agreeDialog(Context ctx,String content) {
			  AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			  builder.setTitle("提示");
			  builder.setMessage(content);
			  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int whichButton) {
			    agreeToCompany();
			   }
			  });
			  builder.setNegativeButton("取消",
			    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
			  });
			  builder.show();
		  }
		private void agreeToCompany(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try { 
						String map = ""; 
						map += "username=" + Config.USERNAME;
						// The "data" field is sent empty. Only the username identifies the
						// request.
						map += "&data=" ; 
						String res = NetUtil.HttpPost(Config.AGREE_TO_COMPANY, map, 6001);
						Log.i(PushMessageReceiver.class.getName(), "agreeToCompany->"+res);
					} catch (SocketTimeoutException e) {
						System.out.println(e.getMessage());
					} catch (ConnectException e2) {
						System.out.println(e2.getMessage());
					} catch (Exception e1) {
						System.out.println(e1.getMessage());
					}
				}
			}).start();
		}
	}
	
	public class PinyinComparator implements Comparator<Partner> {
		/**
		 * Orders partners by sort letter, with "@" first and "#" last. For example "@" before "B"
		 * gives -1, and "#" against "B" gives 1. Other letters compare as plain strings.
		 */
		public int compare(Partner o1, Partner o2) {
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
	
	//按群组名称拼音排序
	Comparator<Group> comparator = new Comparator<Group>() {
		// Compares groups by the pinyin that CharacterParser.getSelling returns for their names.
		// SyncGroups uses it to sort Config.public_groups.
		public int compare(Group lhs, Group rhs) {
				String pinYinl = characterParser.getSelling(lhs.getName());
				String pinYinr = characterParser.getSelling(rhs.getName());
				return pinYinl.compareTo(pinYinr);
		}
	};
	
	public void refreshMsg() {
		// Uses instanceof, so subclasses of IBUNewMainFragment match as well. reFreshMsgList
		// matches only the exact class.
		if (mContent instanceof IBUNewMainFragment) {
			((IBUNewMainFragment)mContent).getMessageList();
		}
	}
}
