/*
 * Builds the home screen shown after login: a header with the user's name, department, signature
 * and avatar, a gallery of eight shortcuts to feature screens, and a three-group expandable list
 * of daily reports, pending request and approval counts, and chat-room meetings. Network loads run
 * on plain threads and hand their results back through myHandler. The handler updates the header,
 * redraws MainAdapter or starts follow-up calls, and the list groups are filled in runnables
 * posted to it so they change on the main thread. The fragment also logs in to the XMPP service
 * and fills meetlist from the chat rooms. Other code keeps unread counts current through
 * newMessageRefresh and refreshBehindQuit, reaching the fragment through the reference it
 * registers in BaseApplication. Partner pages are loaded one after another into
 * Config.public_partners, which notification uses to name senders.
 */
package com.belvolin.fragment;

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
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.service.NewMainService;
import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.AddWorkReportActivity;
import com.garratia.ibu.activity.ApprovalListActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.ContinueRequestListActivity;
import com.garratia.ibu.activity.CostRequestListActivity;
import com.garratia.ibu.activity.GoodsListActivity;
import com.garratia.ibu.activity.MyWorkbench;
import com.garratia.ibu.activity.PersonInfoActivity;
import com.garratia.ibu.activity.PolicyRequestListActivity;
import com.garratia.ibu.activity.ProjectChangeRequestListActivity;
import com.garratia.ibu.activity.ProjectCheckListActivity;
import com.garratia.ibu.activity.ProjectRecordMainActivity;
import com.garratia.ibu.activity.SaleChanceMainActivity;
import com.garratia.ibu.activity.SaleDataActivity;
import com.garratia.ibu.activity.SalesApprovalActivity;
import com.garratia.ibu.activity.SmallMeetingListActivity;
import com.garratia.ibu.activity.SystemSettingActivity;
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
import com.garratia.ibu.view.CountTipView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainFragment extends Fragment{
	
	private ExpandableListView expandableListView;
	/**
	 * Group data for the expandable list, indexed as onChildClick expects: 0 holds Day reports, 1
	 * holds PreviewVo counts, and 2 is the meetlist object itself, so later in-place changes to
	 * meetlist show without adding it again.
	 */
	private List<List<Object>> list = new ArrayList<List<Object>>();
	/**
	 * Menu names from the stored login menu, each mapped to true; a name missing from the map
	 * means no access, which onChildClick uses to gate the request and approval screens.
	 */
	private HashMap<String,Boolean> menuMap = new HashMap<String,Boolean>();
	
	private MainAdapter mainAdapter;
	private ImageButton personInfoBtn;
	private ImageButton systemSetBtn;
	private ImageButton homeBtn1;
	private ImageButton homeBtn2;
	/**
	 * Created in onCreate with this fragment, so it exists before initData calls downLoadIcon and
	 * before onResume asks for the approval count.
	 */
	private NewMainService mainService = null;
	private Intent intent = null;
	private TextView usernameview;
	private TextView deptnameview;
	private TextView signnameview;
	//存放图片的集合
	private Gallery maingallery;
	private BaseAdapter  maingalleryAdapter;
	private ImageView imghead;
	public CountTipView countTipView;
	/**
	 * Form body for the preview request, rebuilt on each getPreviewList call before its thread
	 * starts and read by that thread.
	 */
	private String map;
	int count = 0;
	/**
	 * SmallMeeting rows for group 2; getSmallMeetingListEx clears and refills this same list in
	 * place, and the unread-count methods edit its rows.
	 */
	private List<Object> meetlist = new ArrayList<Object>();
	/**
	 * Shortcut icons in gallery order; index i here must match case i of the gallery click switch,
	 * e.g. index 3 opens SmallMeetingListActivity.
	 */
	private int[] galleryItems = new int[]{R.drawable.gongzuotai,R.drawable.xiaoshoujihui,
			R.drawable.xiaoshoushuju,R.drawable.weihuiyi,R.drawable.shangpinxinxi,
			R.drawable.xiaoshoushenpi,R.drawable.xiangmubeian,R.drawable.xiangmuhezhun};
	/**
	 * Form body for the partner-page request, rebuilt by each downLoadPartners call.
	 */
	private String req = "";
	/**
	 * Paging state set from each partner response; handler case 2100101 keeps asking for the next
	 * page until currentpage equals totalpage.
	 */
	int totalpage = 1;
	int currentpage =1;
	
	/**
	 * Registered in onCreateView for connectivity changes and unregistered in onDestroy.
	 */
	private final ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();
	/**
	 * Set to true when a posted meeting reload finishes; newMessageRefresh starts a reload for an
	 * unknown room only while this is true and then clears it, so repeated messages from unknown
	 * rooms do not each start a reload until the pending one completes.
	 */
	private boolean isOK = false;
	
	public static final int GET_SHORTMESSAGE_LIST=21001;
	/**
	 * Message codes from downLoadPartners for a failed connection and a timeout.
	 */
	public static final int NETWORK_CONNECTION_FAILS=2100103;			//网络连接失败
	public static final int HTTP_TIMEOUT=2100104;		
	private String deptName;
	//头像地址
	private String imagehead;
	private String employeeName;
	private String signature;
	private String sex;
	
	public static final int ADD_SMALLMEETING_SUCCESS=2100105;				//添加小会议成功
	public static final int ADD_SMALLMEETING_FAILED=2100106;				//添加小会议失败 
	public static final int GET_EMPLOYEENAME_SUCCESS=2100107;
	/**
	 * Sent by downLoadPartners after a page has been stored; myHandler then requests the next
	 * page.
	 */
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS=2100101;		//查询短信记录列表成功
	/**
	 * Sent by downLoadPartners for an empty reply, an unknown code or a parse error.
	 */
	public static final int GET_SHORTMESSAGE_LIST_FAILED=2100102;			//查询短信记录列表失败			
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Publishes this fragment on the application object only for a logged-in user so other
		// code can reach it; onDestroy clears the reference.
		if (Config.USERNAME != null) {
			BaseApplication.getInstance().newMainFragment = this;
		}
		mainService = new NewMainService(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.new_main, container,false);
		// initView has to run first because initData reads the views it looks up.
		initView(v);
		initData();
		//初始化xmpp工具类
		XMPPService xmppservice = XMPPService.getInstance(getActivity());
		xmppservice.setXMPPServer(Config.OPENFIRE_SERVER);
		xmppservice.setXMPPPort(Config.OPENFIRE_PORT);
		xmppservice.setUsername(Config.USERNAME +"@"+Config.OPENFIRE_DOAMIN);
		xmppservice.setPassword(Config.PASSWORD);
		//开始登入xmpp服务器
		if(!Config.USERNAME.equals("18888888888")){
			xmppservice.Login();
		}
		// Watches connectivity changes so the receiver can retitle the open meeting list.
		getActivity().registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		return v;
	}
	
	
	
	@Override
	public void onResume() {
		// Each time the fragment returns to the foreground, the preview groups are reloaded from
		// scratch and the approval count is requested again.
		getPreviewList(true);
		mainService.getApprovalCount();
		super.onResume();
	}

	//初始化控件
	private void initView(View v)
	{
		// Looks up every view the fragment writes to; the ids come from R.layout.new_main,
		// inflated in onCreateView.
		expandableListView = (ExpandableListView)v.findViewById(R.id.expand_listView);
		maingallery = (Gallery)v.findViewById(R.id.maingallery);
		usernameview = (TextView)v.findViewById(R.id.username);
		deptnameview = (TextView)v.findViewById(R.id.deptname);
		signnameview = (TextView)v.findViewById(R.id.signname);
		personInfoBtn = (ImageButton)v.findViewById(R.id.personInfo);
		systemSetBtn = (ImageButton)v.findViewById(R.id.systemset);
		homeBtn1 = (ImageButton)v.findViewById(R.id.home_bottom1);
		homeBtn2 = (ImageButton)v.findViewById(R.id.home_bottom2);
		imghead = (ImageView)v.findViewById(R.id.imagehead);
	}
	
	//初始化数据
	private void initData()
	{
	    //得到联系人的头像信息
    	Bitmap bmpTemp=FileUtil.getIconBitmapFormSDCard(getActivity(), Config.HEAD_ICON_DOWNLOADPATH, Config.USERNAME+".jpg", R.drawable.contact);
    	// Shows the locally stored avatar at once, then asks the service to download a fresh copy.
    	imghead.setImageBitmap(bmpTemp);
		mainService.downLoadIcon();

	    personInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),PersonInfoActivity.class);			
				startActivity(intent);
			}
		});
	    //系统设置
	    systemSetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SystemSettingActivity.class);
				startActivity(intent);
			}
		});
	    // Both bottom buttons only show a toast.
	    homeBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.business_alliance, Toast.LENGTH_SHORT).show();
			}
		});
	    homeBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.business_navigation, Toast.LENGTH_SHORT).show();
			}
		});
	   
		//初始化外边显示框
	    DisplayMetrics dm = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    Log.i("test", "dm的宽度============="+dm.widthPixels);
	    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) maingallery.getLayoutParams();
	    // The gallery's left margin is pulled negative by half the screen width plus a
	    // width-dependent dp offset, converted to pixels at the display density. Example: on a 480
	    // px screen with density 1.5, 82 dp is 123 px, so the margin is -(240 + 123) = -363 px.
	    int setdpoff = 0;
	    if(dm.widthPixels == 480){
	    	setdpoff = 82;
	    	mlp.setMargins(-(dm.widthPixels/2+ (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,setdpoff , dm)), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	    }else if(dm.widthPixels == 600){
	    	setdpoff = 103;
	    	mlp.setMargins(-(dm.widthPixels/2+ (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,setdpoff , dm)), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	    }else if(dm.widthPixels == 720){
	    	setdpoff = 103;
	    	mlp.setMargins(-(dm.widthPixels/2+ (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,setdpoff , dm)), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	    }else if(dm.widthPixels == 768){
	    	setdpoff = 105;
	    	mlp.setMargins(-(dm.widthPixels/2+ (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,setdpoff , dm)), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	    }else{
	    	// Every width not listed above uses the 105 dp offset of the 768 px case.
	    	setdpoff = 105;
	    	mlp.setMargins(-(dm.widthPixels/2+ (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,setdpoff , dm)), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	    }
	    // The adapter sizes each item to a quarter of the screen width.
	    maingalleryAdapter = new MaingalleryAdapter(getActivity(),dm.widthPixels);
	    maingallery.setAdapter(maingalleryAdapter);
	    
	    
	    maingallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, which follows the order of galleryItems.
				switch (arg2) {
				//工作台
				case 0:
					intent = new Intent(getActivity(),MyWorkbench.class);
					startActivity(intent);
					break;
				//销售机会
				case 1:
					intent = new Intent(getActivity(),SaleChanceMainActivity.class);
					startActivity(intent);
					break;
				//销售数据
				case 2:
					intent = new Intent(getActivity(),SaleDataActivity.class);
					startActivity(intent);
					break;
				//微会议
				case 3:
					intent = new Intent(getActivity(),SmallMeetingListActivity.class);
					startActivity(intent);
					break;
				//商品信息
				case 4:
					intent = new Intent(getActivity(),GoodsListActivity.class);
					startActivity(intent);
					break;
				//销售审批
				case 5:
					intent = new Intent(getActivity(),SalesApprovalActivity.class);
					startActivity(intent);
					break;
				//项目备案
				case 6:
					intent = new Intent(getActivity(),ProjectRecordMainActivity.class);
					startActivity(intent);
					break;
				//项目核准
				case 7:
					intent = new Intent(getActivity(),ProjectCheckListActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	    
	   
		
		// Menu permissions have to be loaded before child clicks read menuMap.
		getMenu();
		// Starts filling list on a worker thread; the adapter below is created over the same list
		// object, so the groups appear once the handler redraws it.
		getPreviewList(true);
		mainAdapter = new MainAdapter(getActivity(), list);
		expandableListView.setAdapter(mainAdapter);
		expandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.expandablelistviewselector));
		expandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		// Returning false keeps the default expand and collapse behavior.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				
				Bundle bundle = new Bundle();

				// The child's type depends on its group: a Day in group 0, a PreviewVo in group 1,
				// a SmallMeeting in group 2.
				Object obj = mainAdapter.getChild(groupPosition, childPosition);
				//日报
				if(groupPosition == 0){	
					Day day = (Day)obj;
					// Stores the report on the application object, then opens the editor on tab 1
					// with the report id and end date.
					BaseApplication.getInstance().setmDayContents(day);
					Intent intent = new Intent(getActivity(),AddWorkReportActivity.class);
					bundle = new Bundle();
					bundle.putInt("tabcurrent", 1);
					bundle.putString("id", day.getId());
					bundle.putString("reportenddate", day.getReportenddate());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				//待处理的申请与审批
				else if(groupPosition == 1){
					PreviewVo previewVo2 = (PreviewVo)obj;
					// Type codes choose the screen. Codes 1, 2, 3 and 7 open the user's own
					// request lists and need the myapply menu. Codes 4, 5, 6 and 8 open
					// ApprovalListActivity with ident cost, policy, projectchange or continue and
					// need the myapproval menu. Any other code does nothing.
					String resultType = previewVo2.getType();
					if(resultType.equals("1")){
						//费用申请
						if(menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap.get(getResources().getString(R.string.myapply))){
							Intent intent = new Intent(getActivity(),CostRequestListActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), R.string.no_access_permission, Toast.LENGTH_SHORT).show();
						}
					}else if(resultType.equals("2")){
						//政策申请
						if(menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap.get(getResources().getString(R.string.myapply))){
							Intent intent = new Intent(getActivity(),PolicyRequestListActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), R.string.no_access_permission, Toast.LENGTH_SHORT).show();
						}
						
					}else if(resultType.equals("3")){
						//项目变更
						if(menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap.get(getResources().getString(R.string.myapply))){
							Intent intent = new Intent(getActivity(), ProjectChangeRequestListActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), R.string.no_access_permission, Toast.LENGTH_SHORT).show();
						}
						
					}else if(resultType.equals("4")){
						//费用申请审批 cost
						if(menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap.get(getResources().getString(R.string.myapproval))){
							Intent intent = new Intent(getActivity(), ApprovalListActivity.class);
							bundle.putString("ident", "cost");
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), R.string.no_access_permission, Toast.LENGTH_SHORT).show();
						}
						
					}else if(resultType.equals("5")){
						//政策申请审批 policy
						if(menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap.get(getResources().getString(R.string.myapproval))){
							Intent intent = new Intent(getActivity(), ApprovalListActivity.class);
							bundle.putString("ident", "policy");
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), R.string.no_access_permission, Toast.LENGTH_SHORT).show();
						}
						
					}else if(resultType.equals("6")){
						//项目变更审批 projectchange
						if(menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap.get(getResources().getString(R.string.myapproval))){
							Intent intent = new Intent(getActivity(), ApprovalListActivity.class);
							bundle.putString("ident", "projectchange");
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), R.string.no_access_permission, Toast.LENGTH_SHORT).show();
						}
					}else if(resultType.equals("7")){
						//项目继续
						if(menuMap.get(getResources().getString(R.string.myapply)) != null && menuMap.get(getResources().getString(R.string.myapply))){
							Intent intent = new Intent(getActivity(), ContinueRequestListActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), R.string.no_access_permission, Toast.LENGTH_SHORT).show();
						}
					}else if(resultType.equals("8")){
						if(menuMap.get(getResources().getString(R.string.myapproval)) != null && menuMap.get(getResources().getString(R.string.myapproval))){
							Intent intent = new Intent(getActivity(), ApprovalListActivity.class);
							bundle.putString("ident", "continue");
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), R.string.no_access_permission, Toast.LENGTH_SHORT).show();
						}
					}
				}
				//微会议
				else if(groupPosition == 2){
					
					
					// Opens the chat room, then zeros the local unread count of the meeting with
					// the same room id and asks the handler to redraw the list.
					SmallMeeting smallMeeting = (SmallMeeting)obj;
					
					Intent intent_chat = new Intent(getActivity(),ChatRoomActivity.class);
					if(smallMeeting!=null){
					ChatRoom chatRoom = smallMeeting.getChatRoom();
					bundle.putString("chatRoomId", chatRoom.getRoomID());
					intent_chat.putExtra("chatRoomId", chatRoom.getRoomID());
					startActivity(intent_chat);
					
					// Null rows are skipped, and the break stops the search at the first room id
					// match.
					for (Object mlist : meetlist) {
						SmallMeeting sMeeting = (SmallMeeting) mlist;
						
						if(sMeeting==null)
							continue;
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
				// Returning false leaves the default child click handling in place.
				return false;
			}
		});
		
		//常用联系人
		downLoadPartners(currentpage);
		
		//通知栏
		notificationExtend = new NotificationExtend(this.getActivity());
	}
	
	
	
	/**
	 * 初始化预览列表
	 * @param refresh
	 */
	private void getPreviewList(final Boolean refresh){

		// map is a field, rebuilt here as username=<Config.USERNAME> and read by the thread below.
		map = "";
		map += "username=" + Config.USERNAME;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String code = "";
				String res = "";
				Message message = new Message();
				
					try {
						// Blocking POST on this worker thread. An empty reply skips all parsing
						// and leaves code empty, so no code branch matches and the message keeps
						// what 0, which myHandler has no case for.
						res = NetUtil.HttpPost(Config.QUERY_PREVIEW_LIST_URL,map,Integer.valueOf(1001));
						if(!res.equals("")){
							
							JSONObject jo = null;
							try {
								jo = JsonUtils.getObject(res);
								code = jo.getString("code");
								// Both branches read the same profile fields; only a non-empty
								// headerImg replaces imagehead, so an earlier avatar path stays
								// when the reply has none.
								if(jo.getString("headerImg")==null||jo.getString("headerImg").equals("")){
									signature = jo.getString("signature");
									employeeName = jo.getString("employeeName");
									deptName = jo.getString("deptName");
									sex = jo.getString("sex");
								}else{
									signature = jo.getString("signature");
									employeeName = jo.getString("employeeName");
									deptName = jo.getString("deptName");
									sex = jo.getString("sex");
									imagehead = jo.getString("headerImg");
									

								}
								Config.EMPLOYEENAME=employeeName;
								
							} catch (JSONException e) {
								System.out.println(""+e.getMessage());;
							}
							
							if(refresh && !"100".equals(code)){
								
								// A refresh without new groups only empties list.
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										list.clear();
									}
								});
							}
							
							if("100".equals(code)){
								
								// Only types with a positive count become rows of group 1; e.g.
								// counts 0, 3 and 1 yield two rows.
								final List<Object> countList = new ArrayList<Object>();
								JSONArray countItems = jo.getJSONArray("countItem");
								for (int i = 0; i < countItems.length(); i++) {

									JSONObject joo = (JSONObject)countItems.get(i);
									PreviewVo countVo = new PreviewVo();
									countVo.setCount(joo.getInt("count"));
									countVo.setType(joo.getString("type"));
									if(joo.getInt("count") > 0){
										countList.add(countVo);
									}
								}
								
								final List<Object> daiylyList = new ArrayList<Object>();
								JSONArray daiylyIems = jo.getJSONArray("daiylyIems");
								for (int i = 0; i < daiylyIems.length(); i++) {

									JSONObject joo = (JSONObject)daiylyIems.get(i);
									Day daiyly = new Day();
									daiyly.setId(joo.getString("id"));
									daiyly.setBehFlowId(joo.getString("behFlowId"));
									daiyly.setTitle(joo.getString("reportTitle"));
									// isedit "1" marks the report editable; any other value leaves
									// the Day at its default.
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

								// Posted before the 100101 message below, from the same thread to
								// the same handler, so the groups are in list before case 100101
								// redraws the adapter. With refresh true the list is cleared first
								// and ends as exactly the three groups in the order onChildClick
								// expects.
								myHandler.post(new Runnable() {
									@Override
									public void run() {
										if(refresh){
											list.clear();
										}
										list.add(daiylyList);
										list.add(countList);
										list.add(meetlist);
										Log.e("test", ""+list.size());
									}
								});
								
								message.what = 100101;
								
							}
						}
						// Server codes map to what values: 101 to -3, 106 to -2, 202 to -1 and 505
						// to 505; of these, myHandler acts only on 505.
						if("101".equals(code)) {
							
							message.what = -3;
						}
						else if("106".equals(code)) {
							
							message.what = -2;
						}
						else if("202".equals(code)) {
							message.what = -1;
						}
						else if("505".equals(code)) {
							message.what = 505;
						}
					} catch (SocketTimeoutException e) {
						System.out.println(""+e.getMessage());;
						message.what = 100104; 
					}catch(ConnectException e){
						message.what = 100103;
					}
					catch (Exception e) {
						System.out.println(""+e.getMessage());;
						message.what = 100102; 
					}
				
				// Sent after any runnables posted above, so the handler's work sees the updated
				// list.
				myHandler.sendMessage(message);
			}
		}).start();
		
	}
	
	/**
	 * 定义handler
	 */
	public NotificationExtend notificationExtend;
	/**
	 * Bound to the looper of the thread that constructs the fragment. It receives the results of
	 * the worker threads here, plus redraw requests sent with what 1.
	 */
	public Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Server code 505 from either request shows a login-limit toast.
			case 505:
				
				Toast.makeText(getActivity(), getResources().getString(R.string.login_limitation), Toast.LENGTH_SHORT).show();
			// A redraw request is skipped while list is still empty.
			case 1:
				if(list.size()>0)
				{
					mainAdapter.refresh();
				}
				break;
			//本地得到图片资源显示
			case 1000:
				
				new Thread(new ReflushHeadImageRunnable()).start();
				break;	
				
			//成功初始化消息列表
			case 100101:
				 
				// The preview load succeeded, so the list is shown and the header filled. If the
				// reply named an avatar it is downloaded; otherwise a gender drawable is shown
				// ("0" woman, "1" man) and the profile is passed to IBUMainActivity.
				reflushUI(msg.obj);
				usernameview.setText(employeeName);
				signnameview.setText(signature);
				deptnameview.setText(deptName);
				if(imagehead!=null&&!imagehead.equals("")){
					mainService.downLoadIcon();
				}else{
					if("0".equals(sex)){
						imghead.setImageResource(R.drawable.woman);
					}else if("1".equals(sex)){
						imghead.setImageResource(R.drawable.man);
					}
					if(getActivity() instanceof IBUMainActivity){
						 IBUMainActivity fca=(IBUMainActivity) getActivity();
						 fca.setPersonInfo(employeeName, deptName, signature, sex);
					 }
					
				}
				
				break;	
				
			// A partner page was stored, so the next one is requested until currentpage reaches
			// totalpage. Example: with totalpage 3, page 1 returns currentpage 1 and requests 2,
			// page 2 requests 3, and page 3 stops.
			case 2100101:
				if(currentpage!=totalpage){
					downLoadPartners(currentpage+1);
				}
				break;
				
			// When the preview load fails, the handler falls back to fetching the approval count
			// through the service.
			case 100102:
				mainService.getApprovalCount();
				break;	
			//网络连接失败
			case 100103:
				
				mainService.getApprovalCount();
				break;	
			//超时
			case 100104:
				mainService.getApprovalCount();
				break;
			}
			
		};
	};
	
	/**
	 * 预览消息更新
	 * @param obj
	 */
	
	public void reflushUI(Object obj){

		// Makes the list visible and redraws it when groups exist.
		expandableListView.setVisibility(View.VISIBLE);
		
		if(list.size()>0)
		{
			mainAdapter.refresh();
		}
	}
	
	/**
	 * Runs reflushHeadImage on the thread that built the fragment, so the ImageView is touched
	 * from the main thread.
	 */
	private Handler reflushHeadImageHandler=new Handler() {
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		reflushHeadImage();
		
		};
	};
	/**
	 * Reloads the downloaded avatar from HEAD_ICON_DOWNLOADPATH + username + ".jpg" and passes the
	 * profile to IBUMainActivity with sex "2". Any exception is printed and the remaining steps
	 * are skipped.
	 */
	private synchronized void reflushHeadImage() {
		
		try {
			Log.e("reflushContentList", "reflushContentList");
			Bitmap bmpTemp=FileUtil.getBitmapForPath(getActivity(), Config.HEAD_ICON_DOWNLOADPATH+Config.USERNAME+".jpg");
			imghead.setImageBitmap(bmpTemp);
			 if(getActivity() instanceof IBUMainActivity){
				 IBUMainActivity fca=(IBUMainActivity) getActivity();
				 fca.setPersonInfo(employeeName, deptName, signature, "2");
			 }

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Asks the user to confirm exit. On OK it stops XMPP, releases IBUNewMainFragment's instance
	 * and exits the app through ExitApplication; cancel only closes the dialog.
	 */
	public void dialogShow(Context context){
		
		new AlertDialog.Builder(context)
		.setTitle(R.string.exit)
		.setMessage(R.string.confirm_exit)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				XMPPService xmppservice = XMPPService.getInstance(getActivity());
				xmppservice.stopService();
				IBUNewMainFragment.destroyInstance();
				ExitApplication.getInstance().exit();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		})
		.create().show();
		
	}
	
	/**
	 * Gallery adapter over galleryItems; each item is a square ImageView a quarter of the screen
	 * width wide, e.g. 180 px on a 720 px screen.
	 */
	public class MaingalleryAdapter extends BaseAdapter{
		private int width = 0;

		private Context context;
		
		public MaingalleryAdapter(Context context,int w){
			this.context = context;
			this.width = w/4;
			Log.e("test", "===========kuan=========="+w);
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reuses convertView and its ViewHolder when one is given; only a newly inflated view
			// gets its size set, since a recycled view keeps the size it already has.
			View itemView = convertView;
			final int id = galleryItems[position];
			ViewHolder viewHolder = null;
			if(itemView == null){
				
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new ViewHolder();
				
				itemView = inflater.inflate(R.layout.maingrallery_item, null);
				viewHolder.imgbtn = (ImageView)itemView.findViewById(R.id.imgbtn);
				ViewGroup.LayoutParams layoutparams = viewHolder.imgbtn.getLayoutParams();
				layoutparams.width = width;
				layoutparams.height = width;
				viewHolder.imgbtn.setLayoutParams(layoutparams);

				itemView.setTag(viewHolder);
			}else{
				
				viewHolder = (ViewHolder)itemView.getTag();
			}
			// The icon is set on every call because a recycled view may still show another
			// position's icon.
			viewHolder.imgbtn.setBackgroundResource(id);
			return itemView;
		}

		class ViewHolder {

			private ImageView imgbtn;
		}
	}

	/**
	 * Rebuilds menuMap from the menu JSON saved under "menu" in ibu_shared. With nothing saved,
	 * menuMap stays empty and every request or approval row shows the no-access toast.
	 */
	public void getMenu(){
		
    	SharedPreferences prefs = getActivity().getSharedPreferences("ibu_shared", Context.MODE_PRIVATE);
		String menu = prefs.getString("menu", "");
		if(menu != null && !"".equals(menu)){
			JSONObject jo = JsonUtils.getObject(menu);
			JSONArray ja = null;
			try {
				ja = jo.getJSONArray("parentmenuList");
				for (int i = 0; i < ja.length(); i++) {

					JSONObject joo = ja.getJSONObject(i);
					//第一种情况，没有三级菜单
					if("0".equals(joo.getString("isList"))){
						
						menuMap.put(joo.getString("menuname"), true);
					}
					//第二种情况，有三级菜单
					else if("1".equals(joo.getString("isList"))){
						
						menuMap.put(joo.getString("menuname"), true);
						//尝试解析三级菜单
						try {
							
							// A failure in one parent's child list is logged and the loop moves on
							// to the next parent. A JSON error in the outer array stops the whole
							// parse but keeps the names added so far.
							JSONArray jaa = joo.getJSONArray("childmenuname");
							for (int j = 0; j < jaa.length(); j++) {
								
								JSONObject jao = jaa.getJSONObject(j);
								menuMap.put(jao.getString("menuname"), true);
							}
							
						} catch (Exception e) {
							Log.d("debug-->", "三级菜单解析失败");
						}
					}
				}
			} catch (JSONException e) {
				Log.d("debug-->", "二级菜单解析失败");
			}
		}
	}

	
	/**
	 * Reads the chat rooms on a worker thread and rebuilds meetlist from them on the main thread
	 * when an XMPP connection exists; otherwise leaves an empty meeting group.
	 */
	public void getSmallMeetingListEx(){

		
		// With a connection, the rooms are synced and read off the main thread.
		if(XMPPService.getXmppFacade()!=null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Object> rooms = new ArrayList<Object>();
					ChatRoomsManager.getInstance().syncChatRooms();
					Collection<ChatRoom> chatRooms = ChatRoomsManager.getInstance().getChatRooms();
				 // count is the position in the room collection, counting null rooms too. A room
				 // without a last message gets "0" plus this count as its sort key, e.g. "02" for
				 // the third room.
				 int count = 0;
				for (ChatRoom chatRoom : chatRooms) {
					
					if(chatRoom == null){
						count++;
						continue;
					}
					SmallMeeting smallMeeting = new SmallMeeting();
					smallMeeting.setId(chatRoom.getRoomID());
					ChatRoomUtil chatRoomUtil = new ChatRoomUtil(chatRoom,getActivity());
					smallMeeting.setTitle(chatRoomUtil.chatRoomName());
					smallMeeting.setNoReadCount(ChatRecordDao.getInstance().getNoReadChatRecordCount(getActivity(),chatRoom.getRoomID()));
					smallMeeting.setChatRoom(chatRoom);
					smallMeeting.setFlag("");
					smallMeeting.setTime("");
					// Index 2 of getLastMessageR is used as the last send time; an empty value
					// means the room has no message.
					String sendTime = ChatRecordDao.getInstance().getLastMessageR(getActivity(),chatRoom.getRoomID())[2];
					if(sendTime.equals("")){
						sendTime = "0" + String.valueOf(count);
					}
					smallMeeting.setLastMessageTime(sendTime);
					if(!rooms.contains(smallMeeting)){
						
						rooms.add(smallMeeting);
					}
					count++;
				}
				
				// Sorts the time strings in descending order, so for keys of equal length the
				// latest comes first; the comparison is on text, not on numbers.
				Collections.sort(rooms, new Comparator<Object>() {

					@Override
					public int compare(Object arg0, Object arg1) {
						return ((SmallMeeting)arg1).getLastMessageTime().compareTo(((SmallMeeting)arg0).getLastMessageTime());
					}
				});
				// meetlist is refilled in place on the main thread, so the reference held in list
				// stays valid. It is added as a group only when other groups already exist, and
				// setting isOK lets newMessageRefresh start a reload again.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						meetlist.clear();
						meetlist.addAll(rooms);
						if(!list.contains(meetlist) && !list.isEmpty()) list.add(meetlist);
						mainAdapter.refresh();
						isOK = true;
					}
				});
				}
			}).start();
		}else{
			// With no XMPP connection, the meeting group is shown empty and is added to list if it
			// is missing.
			meetlist.clear();
			if(!list.contains(meetlist)) list.add(meetlist);
			mainAdapter.refresh();
		}
	}
	
	/**
	 * Entry point for login results: a successful login loads the meeting group.
	 */
	public void setXmppServerLogin(boolean flag){
		
		if(flag){
			getSmallMeetingListEx();
		}
	}
	
	/**
	 * Updates room roomID after chat activity: type 0 zeros its unread count and other values add
	 * to it, e.g. 2 unread and type 1 gives 3. A room not yet in meetlist triggers a reload
	 * instead, while isOK is true.
	 */
	public void newMessageRefresh(String roomID, int type){
		
		List<String> roomList = new LinkedList<String>();
		for (Object rlist: meetlist) {
			SmallMeeting sMeeting = (SmallMeeting) rlist;
			roomList.add(sMeeting.getId());
		}

		if(!roomList.contains(roomID)){
			if(isOK){
				getSmallMeetingListEx();
			}
			isOK = false;
		}
		for (Object mlist : meetlist) {
			SmallMeeting sMeeting = (SmallMeeting) mlist;
			
			if(sMeeting.getChatRoom().getRoomID().equals(roomID)){
				
				sMeeting.setNoReadCount(type == 0 ? 0:(sMeeting.getNoReadCount() + type));
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
				break;
			}
		}
	}
	
	/**
	 * Requests one page of partners; each item becomes a Partner appended to
	 * Config.public_partners, which notification() searches by account id.
	 */
	public void downLoadPartners(final  int currentpages){
		
		req = "";
		req += "username="+Config.USERNAME;
        req += "&currentpage="+currentpages;
        req += "&flag="+1;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					res = NetUtil.HttpPost(Config.GET_CHANGER_LIST, req, Integer.valueOf(21001));
					if(!"".equals(res)){
						
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());;
						}
						
						if("100".equals(code)){
							
							message.what = 2100101;
							// Paging state is written from this worker thread before the 2100101
							// message reaches the handler.
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {

								JSONObject joo = (JSONObject)ja.get(i);
								Partner partner = new Partner();
								partner.setId(joo.getString("account"));
								partner.setName(joo.getString("name"));
								partner.setPhone(joo.getString("phone"));
								partner.setSex(joo.getString("sex"));
								partner.setHeaderImg(joo.getString("headerImg"));
								Config.public_partners.add(partner);
							}
							
						}else if("202".equals(code)){
							
							message.what = -1;
						}else if("505".equals(code)){
							
							message.what = 505;
						}else if("101".equals(code)) {
							
							message.what = -3;
						}
						else if("106".equals(code)) {
							
							message.what = -2;
						}else{
							
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
						}
					}else{
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());;
					message.what = HTTP_TIMEOUT; 
				}catch(ConnectException e){
					message.what = NETWORK_CONNECTION_FAILS;
				}
				catch (Exception e) {
					System.out.println(""+e.getMessage());;
					message.what = GET_SHORTMESSAGE_LIST_FAILED; 
				}
				myHandler.sendMessage(message);
			}
		}).start();
		
	}
	
	
	/**
	 * Drops the meeting for roomID and asks for a redraw. The break right after remove ends the
	 * for-each, which could otherwise throw ConcurrentModificationException on its next step.
	 */
	public void refreshBehindQuit(String roomID) {
		for (Object st:meetlist) {
			SmallMeeting smeeting=(SmallMeeting) st;
			if (smeeting.getChatRoom().getRoomID().equals(roomID)) {
				meetlist.remove(st);
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
				break;
			}
			
		}
		
	}
	
	
	/**
	 * 发出通知
	 * @param from
	 * @param content
	 */
	public void notification(String from, String content){
		
		// Falls back to the raw sender id when no loaded partner has that account id.
		String from_name = from;
		for (Partner pa : Config.public_partners) {
			if(pa.getId().equals(from)){
				from_name = pa.getName();
				break;
			}
		}
		notificationExtend.showNotification(from_name+":"+content);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The unregister call is wrapped so that a receiver which is no longer registered does not
		// crash teardown.
		if(mConnectivityReceiver != null){
			try {
				getActivity().unregisterReceiver(mConnectivityReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		BaseApplication.getInstance().newMainFragment = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the meeting group every time the fragment becomes visible.
		getSmallMeetingListEx();
	}
	
	//网络监听接收器
	class ConnectivityReceiver extends BroadcastReceiver {  
	     public ConnectivityReceiver() {  
	     }

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The network counts as up only when an active network exists and reports itself
			// available. The receiver then retitles the open meeting list, if there is one, with
			// the plain or the offline label.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){

				boolean netSataus = false;
				ConnectivityManager cwjManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				cwjManager.getActiveNetworkInfo();
				if(cwjManager.getActiveNetworkInfo()!=null){
				
					netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
				}
				if (netSataus) {  
					if (BaseApplication.getInstance().mCurrentMeetingList!=null) {
						BaseApplication.getInstance().mCurrentMeetingList.topTextView.setText("微会议");
					}
				} else {  
					if (BaseApplication.getInstance().mCurrentMeetingList!=null) {
						BaseApplication.getInstance().mCurrentMeetingList.topTextView.setText("微会议离线中");
					}
				} 
			}
		} 
	}
	
	
	/**
	 * Only forwards to reflushHeadImageHandler; handler case 1000 starts it.
	 */
	private class ReflushHeadImageRunnable implements Runnable {

		@Override
		public void run() {
			
			Log.i("ReflushHeadImageRunnable", "-----------ReflushHeadImageRunnable---------");
			reflushHeadImageHandler.sendMessage(Message.obtain());
		}
		
	}

}
