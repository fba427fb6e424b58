/*
 * Runs the settings screen for one group chat room. It shows a four-column grid of members and a
 * four-row table of room actions: rename, a message-receipt switch, record search and record
 * deletion. A leave button sits below them. onCreate builds the views and then calls initData,
 * which resolves the room from the "chatRoomId" extra, loads its members and owners, builds the
 * table rows and lastly calls iniMemData to fill the grid. mChatMemberList is shared by the grid
 * adapter and every click handler, and for an owner its last two entries are the add tile and the
 * remove tile. Results from child screens return through onActivityResult, keyed by request code.
 */
package com.garratia.ibu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beem.project.beem.service.Contact;
import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.SlipButton;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChatRoomGroupActivity extends BaseActivity {
	/** 连接超时 **/
	public static final int HTTP_TIMEOUT = 100104;
	/** 网络连接失败 **/
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	/** 查询会议成功 **/
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	/** 查询会议 **/
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	/** 查询会议失败 **/
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	/** 添加参会人员成功 **/
	public static final int ADD_SMALLMEETING_SUCCESS = 100105;
	/** 添加参会人员失败 **/
	public static final int ADD_SMALLMEETING_FAILED = 100106;
	/** 查询员工 **/
	public static final int GET_EMPLOYEENAME_SUCCESS = 100107;
	private TextView topTextView = null;
	private ImageView mBackImageView;
	private TextView mMeetingTitleTextView;
	private GridView mMemberGridView;// 会员展示
	private UITableView mUITableView;// 功能展示
	private ChatMemberViewAdapter myChatMemberAdapter;// 成员适配器
	/**
	 * The same list instance is handed to the adapter, so every change here must be followed by
	 * notifyDataSetChanged for the grid to redraw.
	 */
	private ArrayList<ChatMembers> mChatMemberList = new ArrayList<ChatMembers>();// 成员集合
	private ChatRoom mCurrentChatRoom;
	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton
	// instance
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private AlertDialog.Builder builder;
	/**
	 * These three lists are sent as extras to the attendee chooser when the add tile is tapped.
	 */
	private ArrayList<String> participantIds = new ArrayList<String>();
	private ArrayList<String> participantNames = new ArrayList<String>();
	private ArrayList<String> participantPhones = new ArrayList<String>();
	/**
	 * Accounts currently shown as members. It is filled by iniMemData, grown when members are
	 * added and shrunk when members are kicked, and it is what duplicate checks compare against.
	 */
	private ArrayList<String> members_name= new ArrayList<String>();
	private Button btn_logout;
	/**
	 * Request codes for startActivityForResult. The record search screen uses the literal 108
	 * instead.
	 */
	private final static int request_chatRoom_name_modify = 0;
	private final static int request_select_participate = 1;
	private List<Contact> members;
	private List<Contact> owners;
	private GarratiaProgressDialog pbDialog;
	int totalpage;
	int currentpage = 1;
	/**
	 * Stays 1 until the switch's first OnChanged callback, so that first callback changes no
	 * server or preference state.
	 */
	private int isIni = 1;
	
	// 重写onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			// A rename result carries the new name under "chatRoomName". The title row and the
			// shared meeting list are updated only when the bundle is present.
			if(requestCode==request_chatRoom_name_modify){
				if (bundle != null) {
					// The local ChatRoom object and the name row get the new name; the current
					// meeting list is then told to refresh.
					mCurrentChatRoom.roomName=bundle.getString("chatRoomName");
					mMeetingTitleTextView.setText(mCurrentChatRoom.roomName);
					if (BaseApplication.getInstance().mCurrentMeetingList != null) {
						BaseApplication.getInstance().mCurrentMeetingList
								.refreshBehindModify();
					}
				}
			}else if(requestCode==request_select_participate){
				if (bundle != null) {
					// An empty selection leaves the grid untouched. Otherwise the two function
					// tiles are taken off the end, new members are appended, and the tiles are put
					// back last.
					if (bundle.getStringArrayList("participantIds").size() > 0) {

						// The add tile that opens the chooser exists only for owners, so the last
						// two entries here are always the add and remove tiles.
						mChatMemberList.remove(mChatMemberList.size() - 1);// 移除删除按钮
						mChatMemberList.remove(mChatMemberList.size() - 1);// 移除添加按钮
						// 添加好友信息
						for (int i = 0; i < bundle
								.getStringArrayList("participantIds").size(); i++) {
							// participantNames is read at the same index i, so the chooser must
							// return ids and names as parallel lists.
							String account=bundle.getStringArrayList("participantIds").get(i);
							// members_name holds the accounts loaded in iniMemData and those
							// added on this screen.
							if(!members_name.contains(account)){
								ChatMembers member = new ChatMembers();
								member.memberId = account;
								member.memberName = bundle
										.getStringArrayList("participantNames").get(i);
								member.memberLogo = MyFriendUntil
										.getHeadUrl(account);
								member.functionId = 0;
								mChatMemberList.add(member);
								// The invite goes to the bare account joined with "@" and the
								// configured domain.
								mCurrentChatRoom.inviteContact(account+"@"+Config.OPENFIRE_DOAMIN);
								members_name.add(account);
							}
							
						}
						// 重新添加添加、删除按钮
						ChatMembers member = new ChatMembers();
						member.functionId = 1;// 添加
						mChatMemberList.add(member);
						ChatMembers member2 = new ChatMembers();
						member2.functionId = 2;// 删除
						mChatMemberList.add(member2);
						myChatMemberAdapter.notifyDataSetChanged();
					}
				}
			}else if (requestCode == 108) {
				if(BaseApplication.getInstance().mCurrentChatRoom != null) {
					BaseApplication.getInstance().mCurrentChatRoom
							.refreshBehindDeleteMessage();
				}
			}
		}
	}
	
	// 集合成员类
	private class ChatMembers {
		public String memberId;// 好友id
		public String memberName;// 好友名字
		public String memberLogo;// 好友图标路径
		/**
		 * Tile entries leave memberId, memberName and memberLogo null and rely only on functionId.
		 */
		public int functionId;// 0 为成员，1 为添加按钮，2 为删除按钮
		/**
		 * The remove tile flips this flag on every entry; only member entries read it, to show
		 * their delete icon.
		 */
		public boolean isShowDelete = false;// 是否显示删除图标
	}

	// 展示好友适配器
	public class ChatMemberViewAdapter extends BaseAdapter {
		/**
		 * This is the activity's mChatMemberList itself, not a copy, so edits made by the click
		 * handlers show up here.
		 */
		private ArrayList<ChatMembers> mDataList;
		private Context mContent;

		private class ViewHolder {
			public ImageView memberLogoUrl;
			public TextView memberName;
			public ImageView memberDelete;
		}

		public ChatMemberViewAdapter(Context context,
				ArrayList<ChatMembers> dataList) {
			this.mContent = context;
			this.mDataList = dataList;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mDataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled through a ViewHolder stored as the view's tag. Because of
			// that, every field and listener is set again for each position.
			View v = convertView;
			ViewHolder holder;
			final ChatMembers chatMember = mDataList.get(position);
			if (v == null) {
				LayoutInflater inflater = getLayoutInflater();
				v = inflater.inflate(R.layout.member_cell, parent, false);
				holder = new ViewHolder();
				holder.memberLogoUrl = (ImageView) v
						.findViewById(R.id.iv_member);
				holder.memberDelete = (ImageView) v.findViewById(R.id.iv_delete);
				holder.memberName = (TextView) v.findViewById(R.id.tv_name);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.memberName.setText(chatMember.memberName);
			// The delete icon is reset before branching, because a recycled view may come from a
			// member row that was showing it.
			holder.memberDelete.setVisibility(View.GONE);
			if (chatMember.functionId == 1) {// 添加功能
				holder.memberLogoUrl.setImageResource(R.drawable.btn_add);
				holder.memberLogoUrl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(ChatRoomGroupActivity.this,
								MeetingAttendeeChooseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "smallmeetinggroup");// 修改,小会议室
						bundle.putStringArrayList("participantIds",
								participantIds);
						bundle.putStringArrayList("participantNames",
								participantNames);
						bundle.putStringArrayList("participantPhones",
								participantPhones);
						intent.putExtras(bundle);
						startActivityForResult(intent, request_select_participate);
					}
				});
			} else if (chatMember.functionId == 2) {// 删除功能
				holder.memberLogoUrl.setImageResource(R.drawable.btn_remove);
				holder.memberLogoUrl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The clicked tile's own flag decides the new state, and its inverse is
						// written to every entry. Example: all entries are false, one tap makes
						// all true, and every member shows its delete icon.
						boolean bFlag = chatMember.isShowDelete;
						for (ChatMembers cMember : mChatMemberList) {
							cMember.isShowDelete = !bFlag;
						}
						myChatMemberAdapter.notifyDataSetChanged();
					}
				});
			} else {// 正常图标
				// Member avatars load through the shared image loader with the rounded, cached
				// options built in onCreate.
				imageLoader.displayImage(chatMember.memberLogo,
						holder.memberLogoUrl, options, animateFirstListener);
				holder.memberDelete.setVisibility(chatMember.isShowDelete ? View.VISIBLE
						: View.GONE);
				holder.memberDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// builder is the single instance created in initData and shared with the
						// leave button. Title and buttons are set again on each tap, which
						// replaces whatever the last use left.
						builder.setTitle("是否删除会议成员？");						
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
						{  
							public void onClick(DialogInterface dialog, int whichButton)
							{ 		
								// The member is kicked from the room, dropped from members_name,
								// then its first matching grid entry is removed.
								String account = chatMember.memberId;
								mCurrentChatRoom.KickContact(account);
								members_name.remove(account);
								for(int i=0;i<mChatMemberList.size();i++){
									// Members come before the two tiles, so the match is found and
									// the loop breaks before any tile's null memberId is compared.
									if(mChatMemberList.get(i).memberId.equals(account)){
										mChatMemberList.remove(i);
										break;
									}
								}
								myChatMemberAdapter.notifyDataSetChanged();
							}  
						});  
				
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
						{  
							public void onClick(DialogInterface dialog, int whichButton){  
				
							}  
						});  
						builder.create().show();
				
					}
				});
				
			}
			return v;
		}
	}

	// 点击UI事件处理
	private class UITableViewClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			// The index follows the order rows are added in initData: 0 is the name, 1 the receipt
			// switch (not clickable), 2 search, 3 delete records.
			switch (index) {
				case 0:
					// Only owners can rename the room, which matches the chevron being hidden for
					// everyone else.
					if (isOwner()) {
						Intent intentName = new Intent(ChatRoomGroupActivity.this,
								ModifyInfoActivity.class);
						intentName.putExtra("value", mCurrentChatRoom.roomName);
						intentName.putExtra("chatRoomId", mCurrentChatRoom.getRoomID());
						intentName.putExtra("type", "0");
						startActivityForResult(intentName, request_chatRoom_name_modify);
					}
					break;
				case 1:
					break;
				case 2:
					Intent intent = new Intent(ChatRoomGroupActivity.this,
							ChatSearchActivity.class);
					intent.putExtra("chatRoomId", mCurrentChatRoom.getRoomID());
					startActivityForResult(intent, 108);
					break;
				case 3:
					// This local builder hides the shared field, so this dialog's settings never
					// carry over to the member and leave dialogs.
					AlertDialog.Builder builder = new AlertDialog.Builder(ChatRoomGroupActivity.this);
					
					builder.setMessage("确认删除该会议室聊天记录吗！！！");
					
						builder.setTitle("提示");
					
						builder.setPositiveButton("确定", 
							new android.content.DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int which) 
						{
							// Local records for this room are deleted first, and then the open
							// chat room, if any, is told to reload its messages.
							ChatRecordDao.getInstance().deleteRecord(ChatRoomGroupActivity.this, mCurrentChatRoom.getRoomID());
							if (BaseApplication.getInstance().mCurrentChatRoom != null) {
								BaseApplication.getInstance().mCurrentChatRoom
										.refreshBehindDeleteMessage();
							}
						}
					});
				
					builder.setNegativeButton("取消", 
							new android.content.DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int which) 
						{
						    dialog.cancel();
						}
					});
				
					builder.create().show();
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user name the layout is never set and initView and initData never
		// run.
		if (Config.USERNAME != null) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉 title bar
			setContentView(R.layout.char_roomgroup);
			// The default head image is used as stub, for an empty URI and on failure. Images are
			// cached in memory and on disk and drawn with a corner radius of 10.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_head)
					.showImageForEmptyUri(R.drawable.default_head)
					.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(10)).build();// 设置图片显示圆角
			initView();
			initData();
		}
	}

	// 初始化view
	public void initView() {
		mMemberGridView = (GridView) findViewById(R.id.gv_member);
		mUITableView = (UITableView) findViewById(R.id.utv_function);
		mBackImageView = (ImageView) findViewById(R.id.leftImage);
		topTextView = (TextView) findViewById(R.id.toptext);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.setTitle("你确定要退出该群吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) { 
                    	 // After leaving, the room ID and the "quitSmallMeeting" flag are returned
                    	 // to the caller as an OK result before this screen closes.
                    	 mCurrentChatRoom.LeaveRoom(Config.USERNAME);
                    	 Intent intent = new Intent(ChatRoomGroupActivity.this,ChatRoomActivity.class);
                    	 Bundle bundle = new Bundle();
							bundle.putString("flag",
									"quitSmallMeeting");// 修改退出会议
							bundle.putString("roomID",mCurrentChatRoom.getRoomID());// 修改退出会议
							intent.putExtras(bundle);
                    	 setResult(RESULT_OK, intent);  
                    	 finish();
                    }  

       
                });  
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  

                    }  
                });  
				builder.create().show();
			
			}
		});

	}

	// 初始化数据
	public void initData() {
		// The shared builder must exist before any member, tile or leave click, so it is created
		// first here.
		builder = new AlertDialog.Builder(this); 
		String chatRoomId = getIntent().getStringExtra("chatRoomId");
		mCurrentChatRoom = ChatRoomsManager.getInstance()
				.getChatRoomByID(chatRoomId);
		
		// A remote failure falls back to an empty list, so iniMemData and isOwner still iterate
		// without error and simply find nothing.
		try {
			members = mCurrentChatRoom.getMembers();
		} catch (RemoteException e1) {
			e1.printStackTrace();
			members = new ArrayList<Contact>();
		}
		try {
			owners = mCurrentChatRoom.getOwners();
		} catch (RemoteException e1) {
			e1.printStackTrace();
			owners = new ArrayList<Contact>();
		}
		// This clears the list before iniMemData refills it, so members_name ends up with only the
		// accounts loaded from the room.
		members_name.clear();
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// 设置点击事件
		UITableViewClickListener listener = new UITableViewClickListener();
		mUITableView.setClickListener(listener);
		// 设置item默认高度
		mUITableView.setItemHeight(70);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view1 = (RelativeLayout) mInflater.inflate(
				R.layout.chat_setting_item1, null);
		TextView tview1 = (TextView) view1.findViewById(R.id.tv_title);
		tview1.setText(getResources().getString(R.string.meeting_name));
		// 设置会议名称
		mMeetingTitleTextView = (TextView) view1.findViewById(R.id.tv_subtitle);
		mMeetingTitleTextView.setText(mCurrentChatRoom.roomName);
		ImageView arrow=(ImageView)view1.findViewById(R.id.chevron);
		// The chevron on the name row is hidden for non-owners, since table click 0 does nothing
		// for them.
		if(!isOwner()){
			arrow.setVisibility(View.INVISIBLE);
		}
		final ViewItem viewItem = new ViewItem(view1);
		mUITableView.addViewItem(viewItem);

		RelativeLayout view2 = (RelativeLayout) mInflater.inflate(
				R.layout.chat_setting_item2, null);
		TextView tview2 = (TextView) view2.findViewById(R.id.tv_title);
		tview2.setText(getResources().getString(R.string.info_notice));
		SlipButton infoSlipButton = (SlipButton) view2
				.findViewById(R.id.sbtn_info);
		infoSlipButton.SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					// Once the first callback is past, turning the switch on or off tells the room
					// to accept or reject messages for this user and stores the choice under the
					// room ID.
					if(isIni==0){
						mCurrentChatRoom.recRoomMessage(Config.USERNAME);
						setIsReceive(mCurrentChatRoom.getRoomID(),true);	
					}
									
				} else {
					if(isIni==0){
						mCurrentChatRoom.rejectRoomMessage(Config.USERNAME);
						setIsReceive(mCurrentChatRoom.getRoomID(),false);		
					}		
						
				}
				isIni = 0;// 首次回调只做初始化
			}
		});
		// The switch starts from the stored preference, which reads true when nothing has been
		// saved yet.
		if(getIsReceive(mCurrentChatRoom.getRoomID())){
			infoSlipButton.SetHistoryChosen(true);
		}else{
			infoSlipButton.SetHistoryChosen(false);
		}
		final ViewItem viewItem2 = new ViewItem(view2);
		viewItem2.setClickable(false);
		mUITableView.addViewItem(viewItem2);

		
		RelativeLayout view3 = (RelativeLayout) mInflater.inflate(
				R.layout.chat_setting_item1, null);
		TextView tview3 = (TextView) view3.findViewById(R.id.tv_title);
		tview3.setText(getResources().getString(R.string.see_record));
		final ViewItem viewItem3 = new ViewItem(view3);
		mUITableView.addViewItem(viewItem3);
		
		RelativeLayout view4 = (RelativeLayout) mInflater.inflate(
				R.layout.chat_setting_item1, null);
		TextView tview4 = (TextView) view4.findViewById(R.id.tv_title);
		tview4.setText(getResources().getString(R.string.delete_record));
		final ViewItem viewItem4 = new ViewItem(view4);
		mUITableView.addViewItem(viewItem4);
		// commit is called only after all four items are added, in the order the click indices
		// depend on.
		mUITableView.commit();
		topTextView.setText(R.string.smallmeetinginfo);		
		// This runs last because it needs members, owners and the shared builder already set.
		iniMemData();
	}
	
	// 关闭进度框
		protected void closeProgressDialog() {
			// Setting the field to null after dismiss makes repeated calls harmless, as several
			// handler cases may close the dialog.
			if(pbDialog!=null&&pbDialog.isShowing()){
				pbDialog.dismiss();
				pbDialog=null;
			}		
		}

		/**
		 * 显示加载进度框
		 */
		protected void showProgressDialog(String title, String message) {
			// Each call creates a new dialog and overwrites the field, so only the latest one can
			// be closed through closeProgressDialog.
			pbDialog = new GarratiaProgressDialog(this);
			pbDialog.setTitle(title);
			pbDialog.setMessage(message); 
			pbDialog.setCanceledOnTouchOutside(false);
			pbDialog.show();
			pbDialog.setCancelable(true);
		}
		
		public Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every handled code closes the progress dialog. Network failure and code 505 also
				// show a toast, and all other codes are ignored.
				switch (msg.what) {
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					break;
				case 505:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),R.string.login_limitation, Toast.LENGTH_SHORT).show();
					break;
				case GET_SHORTMESSAGE_LIST_FAILED:
					closeProgressDialog();
					break;
				case -2:
					closeProgressDialog();
					break;
				case -1:
					closeProgressDialog();
					break;
					
				case -3:
					closeProgressDialog();
					break;
				}
			}

		};
	// 初始化员工数据
	void iniMemData() {
		// Each room contact becomes a member entry keyed by its name. Its display name comes from
		// the last partner with an equal id, or from EMPLOYEENAME for the user's own account, and
		// stays null if neither matches.
		for (Contact mem : members) {
			ChatMembers member = new ChatMembers();
			member.memberId = mem.getName();
			for (Partner p : Config.public_partners) {
				if (p.getId().equals(mem.getName()))
					member.memberName = p.getName();
			}
			if (mem.getName().equals(Config.USERNAME)) {
				member.memberName = Config.EMPLOYEENAME;
			}
			member.memberLogo = MyFriendUntil.getHeadUrl(mem.getName());
			member.functionId = 0;
			mChatMemberList.add(member);
			members_name.add(mem.getName());
		}
		// 只有群主才显示添加、删除按钮
		if (isOwner()) {
			ChatMembers member = new ChatMembers();
			member.functionId = 1;// 添加
			mChatMemberList.add(member);
			ChatMembers member2 = new ChatMembers();
			member2.functionId = 2;// 删除
			mChatMemberList.add(member2);
		}

		myChatMemberAdapter = new ChatMemberViewAdapter(this, mChatMemberList);
		mMemberGridView.setAdapter(myChatMemberAdapter);
		// The grid uses four columns and a transparent selector, so taps don't highlight the cell.
		mMemberGridView.setNumColumns(4);
		mMemberGridView.setSelector(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
	}

	/**
	 * 是否是创始人
	 */
	public Boolean isOwner() {
		// A linear scan that compares each owner's name with the logged-in user name. An empty
		// owners list gives false.
		for (Contact mem : owners) {
			if (mem.getName().equals(Config.USERNAME))
				return true;
		}
		return false;
	}
	private static final String PACKAGE_NAME = "com.garratia.ibu";
	public static final String DB_NAME = "top.gif";
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;//在手机里的存放位置(/data/data/com.garratia.ibu)
	/**
	 * An instance of this class is passed to every avatar load; its completion callback is empty.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}
	
	/**
	 * 判断是否接收
	 */
	public Boolean getIsReceive(String roomID){
		// The preference file name joins the user name, the current room ID and a fixed suffix,
		// and the key is the given room ID. A room never toggled reads as receiving.
		SharedPreferences sp = getSharedPreferences(Config.USERNAME+mCurrentChatRoom.getRoomID()+"_roomreceivemessage", MODE_PRIVATE);
		return sp.getBoolean(roomID,true);
	}
	
	/**
	 * 消息接收
	 */
	public void setIsReceive(String roomID, Boolean isRev) {
		SharedPreferences sp = getSharedPreferences(Config.USERNAME+mCurrentChatRoom.getRoomID()+"_roomreceivemessage", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(roomID, isRev);
		// commit writes the change synchronously, so a read right after this sees the new value.
		editor.commit();//提交修改
	}
}
