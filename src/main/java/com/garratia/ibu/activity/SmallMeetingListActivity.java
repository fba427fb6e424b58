package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beem.project.beem.service.Contact;
import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.SmallMeetingAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ChatRoomUtil;
import com.garratia.ibu.common.util.DateUtils;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.SmallMeeting;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.PullToRefreshView;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallMeetingListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener
{
	public static final int GET_SAMLLMEETING_LIST = 1001;
	public static final int GET_SAMLLMEETING_SEARCHLIST = 1002;
	public static final int DELETE_SMALLMEETINGCOMMENT = 1003;
	public static final int GET_SAMLLMEETING_LIST_SUCCESS = 100101;
	public static final int GET_SAMLLMEETING_LIST_FAILED = 100102;
	public static final int GET_SAMLLMEETING_LIST_SUCCESS_LOCAL = 1001011;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int ADD_NO_READ_MESSAGE_COUNT = 100105;
	
	public static final int GET_SAMLLMEETING_SEARCHLIST_SUCCESS = 100201;
	public static final int GET_SAMLLMEETING_SEARCHLIST_FAILED = 100202;
	public static final int UPDATE_SMALLMEETINGCOMMENT_FAILED = 100202;
	public static final int DELETE_SMALLMEETINGCOMMENT_SUCCESS = 100301;
	
	private ImageView newmeeting;
	private ImageView selectmeeting = null;
	public TextView topTextView = null;
	private ListView listView = null;//召开中微会议集合
	private SmallMeetingAdapter smallMeetingAdapter = null;
	private ImageView gohome;
	private ArrayList<SmallMeeting> smallMeetings = null;
	private String ID = null;
	private String Flag = null;
	private GarratiaProgressDialog pbDialog;
    private PullToRefreshView mPullToRefreshView;
    private boolean isSearch = false;
    public String map = "";
    private String searchresult;//查询结果
    private int currentpage = 1;
    private int totalpage;
    View mFooterView = null;
    int lastListItem = 0;
    boolean isScroll = true;
    private int currentLongClickId = 0;
    private 	List<Contact> owners;
    private ArrayList<SmallMeeting> listSmallMeeting = new ArrayList<SmallMeeting>();
	private ArrayList<SmallMeeting> sortMeetings;// 用于排序的会议列表
    HashMap<String,SmallMeeting> hMap = new HashMap<String,SmallMeeting>();
    private CharacterParser characterParser;// 汉字转换成拼音
    private TextView mConnectXmppTextView;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//判断当前是否是登录状态
		if(Config.USERNAME != null){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_list);
			initView();
			initData();
			BaseApplication.getInstance().mCurrentMeetingList = this;
		}
	}
	
	@Override
	public void onDestroy()
	{
		
		super.onDestroy();
		BaseApplication.getInstance().mCurrentMeetingList = null;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	public void chatRecordReceive(ChatRecordEntity chatRecordEntity)
	{
		// 判断群,列表加1
		List<String> roomList = new LinkedList<String>();
		for (SmallMeeting sMeeting : smallMeetings)
		{
			roomList.add(sMeeting.getId());
		}
		if (!roomList.contains(chatRecordEntity.roomId)){
			getSmallMeetingListEx();
		}
		for (SmallMeeting smallMeeting : smallMeetings)
		{
			if (!smallMeeting.getId().equals(chatRecordEntity.roomId))
				continue;
			smallMeeting.setNoReadCount(smallMeeting.getNoReadCount() + 1);
			Message message = new Message();
			message.what = ADD_NO_READ_MESSAGE_COUNT;
			myHandler.sendMessage(message);
			
			break;
		}
	}
	
	public void setXmppServerLogin(boolean flag)
	{
		if (flag)
		{
			mConnectXmppTextView.setVisibility(View.GONE);
		}
	}
	
	public void initView()
	{
		mConnectXmppTextView = (TextView) findViewById(R.id.tv_connect_xmpp);
		gohome = (ImageView)findViewById(R.id.leftImage);
		newmeeting = (ImageView)findViewById(R.id.rightImage);
		selectmeeting = (ImageView)findViewById(R.id.rightImage1);
		topTextView = (TextView)findViewById(R.id.toptext);
		listView = (ListView)findViewById(R.id.listView);
		selectmeeting.setVisibility(View.INVISIBLE);
		if(Config.USERNAME.equals("18888888888"))
		{
			newmeeting.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void initData()
	{
	    if(BaseApplication.getInstance().isXmppServerLogin){
	        mConnectXmppTextView.setVisibility(View.GONE);
	    }
		newmeeting.setBackgroundResource(R.xml.add_selector);
		newmeeting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(SmallMeetingListActivity.this, MeetingAttendeeChooseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "smallmeeting");
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			}
		});
		
		selectmeeting.setBackgroundResource(R.xml.search_selector);
		selectmeeting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SmallMeetingListActivity.this, SelectSmallMeetingActivit.class);
		        startActivityForResult(intent, 101);
			}
		});
		topTextView.setText(R.string.smallmeeting);
		
		gohome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.isFootViewShow(false);
		
		smallMeetings = new ArrayList<SmallMeeting>();
		if (!Config.USERNAME.equals("18888888888"))
			getLocalChatRoom();
		smallMeetingAdapter = new SmallMeetingAdapter(this, R.layout.layout_list_item30, smallMeetings);
		listView.setAdapter(smallMeetingAdapter);
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				SmallMeeting smallMeeting = smallMeetings.get(position);
		 		boolean b = false;
		 		try
                {
                    owners = smallMeeting.getChatRoom().getOwners();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    return true;
                }
		 		
		 		for (Contact mem : owners) {
					if (mem.getName().equals(Config.USERNAME)) {
						b = true;
						break;// 如果已经存在
					}
				}
				if (b) {
					dialog(smallMeeting);
				}else {
					AlertDialog.Builder builder=new AlertDialog.Builder(SmallMeetingListActivity.this);
					builder.setMessage("你不是创建者，你无法删除会议室!!!");
					builder.setTitle("提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//跳转到指定聊天室界面
				Intent intent = new Intent(SmallMeetingListActivity.this,ChatRoomActivity.class);
				Bundle bundle = new Bundle();
				ChatRoom chatRoom = smallMeetings.get(position).getChatRoom();
				bundle.putString("chatRoomId", chatRoom.getRoomID());
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 103);
				for (SmallMeeting smallMeeting : smallMeetings)
				// 清除未读消息
				{
					if (!smallMeeting.getId().equals(chatRoom.getRoomID()))
						continue;
					if (smallMeeting.getNoReadCount() > 0)// 从主界面跳转进来时数目大于0，把主界面未读数目减了
					{
						if( BaseApplication.getInstance().newMainActivity != null)
						BaseApplication.getInstance().newMainActivity.newMessageRefresh(chatRoom.getRoomID(), 0);
					}
					smallMeeting.setNoReadCount(0);
					Message message = new Message();
					message.what = ADD_NO_READ_MESSAGE_COUNT;
					myHandler.sendMessage(message);

					break;
				}
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.line_list));
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
	}
	
	public void getSmallMeetingListEx()//获取小会议列表，从集合中取
	{
		isScroll = false;
		//召开中微会议列表
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<SmallMeeting> meetings = new ArrayList<SmallMeeting>();
				ChatRoomsManager.getInstance().syncChatRooms();
				 Collection<ChatRoom> chatRooms = ChatRoomsManager.getInstance().getChatRooms();
				 HashMap<String, String> pMap = new HashMap<String, String>();
				 HashMap<String, ChatRoom> rMap = new HashMap<String, ChatRoom>();
				 for (ChatRoom chatRoom : chatRooms)
                {
				    if(chatRoom != null) {
                    ChatRoomUtil chatRoomUtil = new ChatRoomUtil(chatRoom, SmallMeetingListActivity.this);
                    String roomID = chatRoom.getRoomID();
                    String roomName = chatRoomUtil.chatRoomName();

                    SmallMeeting smallMeeting = new SmallMeeting();
                    smallMeeting.setId(roomID);
                    smallMeeting.setTitle(roomName);
                    smallMeeting.setNoReadCount(ChatRecordDao.getInstance().getNoReadChatRecordCount(
                            SmallMeetingListActivity.this, chatRoom.getRoomID()));
                    smallMeeting.setChatRoom(chatRoom);
                    smallMeeting.setRoomMembersURL(chatRoomUtil.getRoomMembers());
                    String sendTime = ChatRecordDao.getInstance().getLastMessageR(
                            SmallMeetingListActivity.this, roomID)[2];
                    smallMeeting.setLastMessageTime(sendTime);
                    meetings.add(smallMeeting);
                    pMap.put(roomID, roomName);
                    rMap.put(roomID, chatRoom);
					}
                }
				 Set<String> localRoomID = hMap.keySet();
				 Collection<String> netRoomID = pMap.keySet();
				 if (chatRooms.size()> 0) {
					  for (String roomID : localRoomID) {
						 if (!netRoomID.contains(roomID)) {
							 ChatRecordDao.getInstance().deleteLocalChatRooms(SmallMeetingListActivity.this, roomID);
							 ChatRecordDao.getInstance().deleteLocalRoomMember(SmallMeetingListActivity.this, roomID, "");
						}
					}
					  for (String roomID : netRoomID) {
						  if (!localRoomID.contains(roomID)) {
							  ChatRecordDao.getInstance().addLocalChatRooms(SmallMeetingListActivity.this, roomID, pMap.get(roomID));
							  List<Contact>  roomMembers = rMap.get(roomID)._roomMembers;
								if (roomMembers.size() == 0 ){
									try
					                {
										roomMembers = rMap.get(roomID).getMembers();
										
					                } catch (RemoteException e) {
					                    e.printStackTrace();
					                }
								}
								for (int i = 0; i < roomMembers.size(); i++) {
									String memID = roomMembers.get(i).getName();
									ChatRecordDao.getInstance().addLocalRoomMember(SmallMeetingListActivity.this, roomID, memID, "");
								}
						}
					}
					  
				}
				Message message = new Message();
				message.what = GET_SAMLLMEETING_LIST_SUCCESS;
				message.obj = meetings;
				myHandler.sendMessage(message);
			}
		}).start();
	}
	public void getSmallMeetingList(int currentpages,final boolean refresh)
	{
		isScroll = false;
		//召开中微会议列表
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&currentpage=" + currentpages;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String code = "";
				Message message = new Message();
				try
				{
					String res = NetUtil.HttpPost(Config.GET_SMALLMEETING_LIST_URL, map, GET_SAMLLMEETING_LIST);
					if (!"".equals(res))
					{
						JSONObject jo = null;
						try
						{
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e)
						{
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code))
						{
							message.what = GET_SAMLLMEETING_LIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							
							if (refresh) {
								smallMeetings.clear();
							}
							
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++)
							{
								JSONObject joo = (JSONObject) ja.get(i);
								SmallMeeting smallMeeting = new SmallMeeting();
								smallMeeting.setId(joo.getString("id"));
								smallMeeting.setTitle(joo.getString("title"));
								smallMeeting.setFlag(joo.getString("flag"));
								smallMeeting.setContent(joo.getString("content"));
								smallMeeting.setTime(joo.getString("time"));
								listSmallMeeting.add(smallMeeting);
								ID = smallMeeting.getId();
								Flag = smallMeeting.getFlag();
								smallMeetings.add(smallMeeting);
							}
							
							if (smallMeetings.size() < 10) {
								mPullToRefreshView.isFootViewShow(false);
							}
                            mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
							
						} else if ("101".equals(code))
						{
							message.what = -3;
						} else if ("106".equals(code))
						{// 前端ajax请求的json排列出错
							message.what = -2;
						} else if ("202".equals(code))
						{
							message.what = -1;
						} else if ("505".equals(code))
						{
							message.what = 505;
						} else
						{
							message.what = GET_SAMLLMEETING_LIST_FAILED;
						}
					} else
					{
						message.what = GET_SAMLLMEETING_LIST_FAILED;
					}
				} catch (SocketTimeoutException e)
				{
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e)
				{
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e)
				{
					System.out.println("" + e.getMessage());
					message.what = GET_SAMLLMEETING_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	protected void dialog(final SmallMeeting smallMeeting) {
		AlertDialog.Builder builder=new AlertDialog.Builder(SmallMeetingListActivity.this);
		builder.setMessage("是否删除该微会议？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSmallMeeting(smallMeeting.getChatRoom());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void getSearchSmallMeetingList(String key,int currentpages,final boolean refresh)
	{
		isScroll = false;
		//召开中微会议列表
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&currentpage=" + String.valueOf(currentpages);
		map += "&data=" + NetUtil.encode(key);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String code = "";
				Message message = new Message();
				try
				{
					String res = NetUtil.HttpPost(Config.GET_SMALLMEETING_SEARCH_URL, map, GET_SAMLLMEETING_SEARCHLIST);
					if (!"".equals(res))
					{
						JSONObject jo = null;
						try
						{
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e)
						{
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code))
						{
							message.what = GET_SAMLLMEETING_SEARCHLIST_SUCCESS;
							totalpage = Integer.parseInt(jo.getString("totalpage"));
							currentpage = Integer.parseInt(jo.getString("currentpage"));
							
							ArrayList<SmallMeeting> found = new ArrayList<SmallMeeting>();
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++)
							{
								JSONObject joo = (JSONObject) ja.get(i);
								SmallMeeting smallMeeting = new SmallMeeting();
								smallMeeting.setId(joo.getString("id"));
								smallMeeting.setTitle(joo.getString("title"));
								smallMeeting.setTime(joo.getString("time"));
								found.add(smallMeeting);
							}
							message.obj = found;
							message.arg1 = refresh ? 1 : 0;
							
						} else if ("101".equals(code))
						{
							message.what = -3;
						} else if ("106".equals(code))
						{// 前端ajax请求的json排列出错
							message.what = -2;
						} else if ("202".equals(code))
						{
							message.what = -1;
						} else if ("505".equals(code))
						{
							message.what = 505;
						} else
						{
							message.what = GET_SAMLLMEETING_SEARCHLIST_FAILED;
						}
					} else
					{
						message.what = GET_SAMLLMEETING_SEARCHLIST_FAILED;
					}
				} catch (SocketTimeoutException e)
				{
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e)
				{
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e)
				{
					System.out.println("" + e.getMessage());
					message.what = GET_SAMLLMEETING_SEARCHLIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	private synchronized void reflushUI()
	{
	    listView.setVisibility(View.VISIBLE);
		if (smallMeetings.size() > 0)
		{
			smallMeetingAdapter.notifyDataSetChanged();
			listView.postInvalidate();
			isScroll = true;
			listView.setBackgroundResource(R.drawable.background);
		}else
		{
			listView.setBackgroundResource(R.drawable.nodata);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler(){
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case GET_SAMLLMEETING_LIST_SUCCESS:
					smallMeetings.clear();
					ArrayList<SmallMeeting> meeting = (ArrayList<SmallMeeting>) msg.obj;
					if (sortMeetings != null) {
						sortMeetings.clear();
					}
					sortMeetings = meeting;
					Map<String, SmallMeeting> meetingSort = sortMeeting(meeting);
					Set<String> keySet = meetingSort.keySet();
					Iterator<String> iter = keySet.iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						smallMeetings.add(meetingSort.get(key));
					}
					
					closeProgressDialog();
					reflushUI();
                    if(BaseApplication.getInstance().newMainActivity != null){
                        BaseApplication.getInstance().newMainActivity.setXmppServerLogin(true);
                    }
					break;
				case GET_SAMLLMEETING_LIST_FAILED:
					closeProgressDialog();
					reflushUI();
					break;
				case NETWORK_CONNECTION_FAILS://网络连接失败
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				case ADD_NO_READ_MESSAGE_COUNT:
					if (sortMeetings != null) {
						smallMeetings.clear();
						Map<String, SmallMeeting> meetingSort1 = sortMeeting(sortMeetings);
						Set<String> keySet1 = meetingSort1.keySet();
						Iterator<String> iter1 = keySet1.iterator();
						while (iter1.hasNext()) {
							String key1 = iter1.next();
							smallMeetings.add(meetingSort1.get(key1));
						}
					}
					reflushUI();
					break;

				case -3:
					closeProgressDialog();
					
					if(Config.USERNAME != null &&!Config.USERNAME.trim().equals("")){
						Toast.makeText(getApplication(),R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
					}else{
						closeProgressDialog();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
						finish();
					}
					
					break;
				case -2:
					closeProgressDialog();
					reflushUI();
					break;
				case -1://登录失败，跳转到登录界面
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(SmallMeetingListActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case GET_SAMLLMEETING_SEARCHLIST_SUCCESS:
					if (msg.arg1 == 1) {
						smallMeetings.clear();
					}
					smallMeetings.addAll((ArrayList<SmallMeeting>) msg.obj);
					if (smallMeetings.size() < 10) {
						mPullToRefreshView.isFootViewShow(false);
					}
					mPullToRefreshView.setHeaderUpdateTextView(DateUtils.getCurrentTime());
					closeProgressDialog();
					reflushUI();
					break;
				case GET_SAMLLMEETING_SEARCHLIST_FAILED:
					closeProgressDialog();
					break;
				case 505://被踢
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent2);
					finish();
					break;
				case DELETE_SMALLMEETINGCOMMENT_SUCCESS:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.delete_su, Toast.LENGTH_SHORT).show();
					initData();
					break;
				case GET_SAMLLMEETING_LIST_SUCCESS_LOCAL:
				    ArrayList<SmallMeeting> meetings = new ArrayList<SmallMeeting>();
					meetings = (ArrayList<SmallMeeting>) msg.obj;
					smallMeetings.addAll(meetings);
					reflushUI();
					getSmallMeetingListEx();
					break;
			}
		}
	};
	
	@Override
	public void onPause()
	{
		closeProgressDialog();
		
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	
	protected void showProgressDialog(String title, String message)
	{
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	
	protected void closeProgressDialog()
	{
		if (pbDialog != null && pbDialog.isShowing())
		{
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		if (currentpage < totalpage) {
			if (isSearch) {
				getSearchSmallMeetingList(searchresult, currentpage + 1, false);
			}else {
				getSmallMeetingList(currentpage + 1, false);
			}
			mPullToRefreshView.onFooterRefreshComplete();
		}else {
			Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		currentpage = 1;
		if (isSearch) {
			getSearchSmallMeetingList(searchresult, currentpage, true);
		}else {
			getSmallMeetingListEx();
		}
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 101:
				Bundle bundle= data.getExtras();
				 if( bundle!= null ) {  
					searchresult = "";
					searchresult = bundle.getString("searchresult");
					isSearch = true;
					currentpage = 1;
					mPullToRefreshView.isFootViewShow(true);
					smallMeetings.clear();
					showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
					getSearchSmallMeetingList(searchresult, currentpage, true);
				 }
				break;
			case 102:
				Bundle bundle1= data.getExtras();
				 if( bundle1!= null )
				 {  
					String flag = bundle1.getString("flag");
					if ("success".equals(flag))
					{
						currentpage = 1;
						smallMeetings.clear();
						showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
						getSmallMeetingListEx();
					}
				 }
				break;
			case 103:
				smallMeetingAdapter.notifyDataSetChanged();;
				break;
			default:
				break;
			}
		}
		
	}
	
	public void deleteSmallMeeting(final String requestId,String flag)
	{
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map += "username=" + Config.USERNAME;
		map += "&id=" + requestId;
		map += "&flag=" + flag;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String code = "";
				Message message = new Message();
				try
				{
					String res = NetUtil.HttpPost(Config.DEL_SMALL_MEETING, map, DELETE_SMALLMEETINGCOMMENT);
					if (!"".equals(res))
					{
						JSONObject jo = null;
						try
						{
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e)
						{
							System.out.println("" + e.getMessage());
						}
					}
					if (!"".equals(res))
					{
						if ("100".equals(code))
						{
							message.what = DELETE_SMALLMEETINGCOMMENT_SUCCESS;
						} else if ("101".equals(code))
						{
							message.what = -3;
						} else if ("106".equals(code))
						{// 前端ajax请求的json排列出错
							message.what = -2;
						} else if ("202".equals(code))
						{
							message.what = -1;
						} else
						{
							message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
						}
					} else
					{
						message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
					}
				} catch (SocketTimeoutException e)
				{
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e)
				{
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e)
				{
					System.out.println("" + e.getMessage());
					message.what = UPDATE_SMALLMEETINGCOMMENT_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}	
	
	public void refreshBehindQuit(String roomID){
		for (SmallMeeting st: smallMeetings) {
			if (!st.getChatRoom().getRoomID().equals(roomID)) {
				continue;
			}
        	smallMeetings.remove(st);
			Message message = new Message();
			message.what = -2;
			myHandler.sendMessage(message);
			break;
        }

		ChatRoomsManager.getInstance().removeRoom(roomID);
	}
	
	public void deleteSmallMeeting(ChatRoom chatRoom)
	{
		try
        {
            chatRoom.destoryRoom();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "删除会议室失败", Toast.LENGTH_SHORT).show();
            return;
        }
		ChatRecordDao.getInstance().deleteRecord(this, chatRoom.getRoomID());
		ChatRoomsManager.getInstance().removeRoom(chatRoom.getRoomID());

		refreshBehindQuit(chatRoom.getRoomID());
		
		if(BaseApplication.getInstance().newMainActivity != null) {
		    BaseApplication.getInstance().newMainActivity.refreshBehindQuit(chatRoom.getRoomID());
        }
	}


	public void refreshBehindModify() {
		getSmallMeetingListEx();
		Message message = new Message();
		message.what = -2;
		myHandler.sendMessage(message);
	}
	
	// 对会议列表按照时间进行排序
		Map<String, SmallMeeting> sortMeeting(ArrayList<SmallMeeting> meeting) {
			Map<String, SmallMeeting> map = new TreeMap<String, SmallMeeting>(
					new Comparator<String>() {
						@Override
						public int compare(String obj1, String obj2) {
							// 降序排序
							String f1 = obj1.substring(0, 1);
							String f2 = obj2.substring(0, 1);
							if (f1.equals("0") && f2.equals("0")) {
								return obj1.compareTo(obj2);// 按拼音排序
							}
							return obj2.compareTo(obj1);
						}
					});
			for (int i = 0; i < meeting.size(); i++) {
				String sendTime = meeting.get(i).getLastMessageTime();
				if (meeting.get(i).getNoReadCount() > 0) {
					sendTime = "z" + sendTime;
				}
				if (sendTime.equals("")) {// 没有获取最后消息时间的 只按拼音排序
					sendTime = "0"
							+ characterParser
									.getSelling(meeting.get(i).getTitle())
							+ String.valueOf(i);

				}
				map.put(sendTime + "\u0000" + String.valueOf(i), meeting.get(i));
			}
			return map;
		}
		
		
		// 获取本地群数据
		private void getLocalChatRoom() {
			ChatRoomsManager.getInstance().syncChatRooms();
			hMap = ChatRecordDao.getInstance().getChatRoom(this);
			ArrayList<SmallMeeting> meetings = null;
			meetings = new ArrayList<SmallMeeting>();
			SmallMeeting smallMeeting = null;
			for ( String key : hMap.keySet() ) {
				smallMeeting = new SmallMeeting();
				smallMeeting.setId(key);
				smallMeeting.setNoReadCount(ChatRecordDao.getInstance().getNoReadChatRecordCount(
                        SmallMeetingListActivity.this, key));
				ChatRoom chatRoom = ChatRoomsManager.getInstance().getChatRoomByID(key);
				if (chatRoom != null) {
				    smallMeeting.setChatRoom(chatRoom);
                    ChatRoomUtil chatRoomUtil = new ChatRoomUtil(chatRoom, SmallMeetingListActivity.this);
                    smallMeeting.setTitle(chatRoomUtil.chatRoomName());
                    smallMeeting.setRoomMembersURL(chatRoomUtil.getLocalRoomMembers(key));
                    String sendTime = ChatRecordDao.getInstance().getLastMessageR(
                            SmallMeetingListActivity.this, key)[2];
                    smallMeeting.setLastMessageTime(sendTime);
                    meetings.add(smallMeeting);
				}
			}
            Message message = new Message();
            message.what = GET_SAMLLMEETING_LIST_SUCCESS_LOCAL;
            message.obj = meetings;
            myHandler.sendMessage(message);

		}
		
}
