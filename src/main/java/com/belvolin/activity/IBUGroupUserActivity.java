/*
 * Shows the members of one group chat room in a four-column grid and lets the room's owner add or
 * remove members through a server. The room id arrives as the "chatRoomId" intent extra, and
 * members are read from the groups cached in Config. mChatMemberList backs the grid adapter, and
 * when the current user owns the room two control cells (add, remove) sit at its end. Server calls
 * run on worker threads that post a result code to myHandler, which updates the list, groupMembers
 * and the adapter on the main thread and broadcasts "DownLoadsMyGroups" after a change. Adding
 * runs in order: picker result, onActivityResult filling nMembers, addGroupMember, then the
 * GET_ADD_SUCCESS case.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beem.project.beem.service.Contact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUGroupUserActivity extends BaseActivity {

	private static final String PACKAGE_NAME = "com.garratia.ibu";
	public static final String DB_NAME = "top.gif";
	/**
	 * With the usual data directory "/data", this gives "/data/data/com.garratia.ibu".
	 */
	public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"+ PACKAGE_NAME;
	public static final int GET_SHORTMESSAGE_LIST = 1001;
	public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
	public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	public static final int ADD_SMALLMEETING_SUCCESS = 100105;
	public static final int ADD_SMALLMEETING_FAILED = 100106;
	public static final int GET_EMPLOYEENAME_SUCCESS = 100107;
	public static final int GET_EDIT_SUCCESS = 100108;
	public static final int GET_ISREC_SUCCESS = 100109;
	public static final int GET_QUIT_SUCCESS = 100110;
	public static final int GET_DELETE_SUCCESS = 100111;
	public static final int GET_ADDSELCT_SUCCESS = 100112;
	public static final int GET_ADD_SUCCESS = 100113;


	/*群聊页面*/
	private ArrayList<ChatMembers> mChatMemberList = new ArrayList<ChatMembers>();
	private ChatMemberViewAdapter myChatMemberAdapter;
	private GridView mMemberGridView;
	private ImageView mBackImageView;
	private Button mButtonChat;
	private String chatRoomId;
	private List<Contact> members;
	private List<Contact> owners;
	private MyFriendUntil myFriendUntil;
	private GarratiaProgressDialog pbDialog;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ArrayList<String> participantIds = new ArrayList<String>();
	private ArrayList<String> participantNames = new ArrayList<String>();
	private ArrayList<String> participantPhones = new ArrayList<String>();
	private ArrayList<String> members_name = new ArrayList<String>();
	/**
	 * Accounts of the room's current members, sent to the contact picker as the existing members
	 * and kept in step with adds and deletes.
	 */
	private ArrayList<String> groupMembers = new ArrayList<String>();
	/**
	 * One builder shared by every delete badge; each badge click overwrites the title and buttons,
	 * so the positive button always acts on the member whose badge was tapped last.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Request code for the contact picker; onActivityResult only processes results that carry it.
	 */
	private final static int request_select_participate2 = 5;
	int totalpage;
	int currentpage = 1;
	/**
	 * Account whose removal was confirmed; the GET_DELETE_SUCCESS case reads it to know which grid
	 * entry and which groupMembers entry to drop.
	 */
	private String deleteMember = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user the activity sets no content view and builds nothing.
		if (Config.USERNAME != null) {
			// requestWindowFeature must run before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ibu_group_chat);
			// Avatar options: default_head as placeholder, empty-URI and failure image, memory and
			// disk caching, and corners rounded with radius 10.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
			.build();
			// initView must come first because initData calls iniMemData, which needs
			// mMemberGridView.
			initView();
			initData();
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (requestCode == request_select_participate2 && bundle != null) {
				ArrayList<String> mc = bundle.getStringArrayList("members");
				// nMembers is rebuilt from each picker result, so it only ever holds the accounts
				// of the current add request.
				nMembers.clear();
				// Keeps only picked accounts that are not already a member cell; for example, if
				// the picker returns a and b and a is already shown, only b goes into nMembers.
				for(String m : mc) {
					boolean exits = false;
					for(ChatMembers cm : mChatMemberList)
					{
						if(cm.memberId.equals(m) && cm.functionId == 0)
						{
							exits = true;
							break;
						}
					}
					if(!exits)
					{
						ChatMembers cmm = new ChatMembers();
						cmm.memberId = m;
						cmm.memberName = getNickName(m);
						// Name comes from the friend or workmate caches through getNickName, so it
						// is "" for an account in neither.
						cmm.memberLogo = imageUrl(m);
						cmm.isShowDelete = false;
						cmm.isOwner = false;
						cmm.functionId = 0;
						nMembers.add(cmm);
					}
				}
				// When every picked account is already a member, nothing is sent to the server.
				if(nMembers.size() > 0)
				{
					Message msg = new Message();
					msg.what = GET_ADDSELCT_SUCCESS;
					myHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Members chosen in the picker but not yet confirmed by the server; getAddItems reads it on a
	 * worker thread, and the GET_ADD_SUCCESS case appends it to the grid.
	 */
	ArrayList<ChatMembers> nMembers = new ArrayList<ChatMembers>();

	/**
	 * 页面组件初始化
	 */
	public void initView() {
		mMemberGridView = (GridView) findViewById(R.id.gv_member);
		mBackImageView = (ImageView) findViewById(R.id.iv_gchat_back);
		mButtonChat = (Button) findViewById(R.id.btn_chat);
	}

	/**
	 * 数据初始化
	 */

	public void initData() {
		myFriendUntil = new MyFriendUntil(this);
		builder = new AlertDialog.Builder(IBUGroupUserActivity.this); 
		// chatRoomId must be set before iniMemData and isGroupOwner run, since both match groups
		// against it.
		chatRoomId = this.getIntent().getStringExtra("chatRoomId");
		/*组织组员信息*/
		members_name.clear();

		mBackImageView.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				IBUGroupUserActivity.this.finish();
			}
		});
		iniMemData();
		// Fills groupMembers from the first cached group whose id matches the room id.
		for (Group g : Config.public_groups) {
			if (g.getId().equals(chatRoomId)) {
				ArrayList<GroupMember> aList = g.getMemberList();
				for (GroupMember gm : aList) {
					groupMembers.add(gm.getAccount());					
				}
				break;
			}
		}
		mButtonChat.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(IBUGroupUserActivity.this, ChatRoomActivity.class);
				bundle.putString("chatRoomId", chatRoomId);
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				IBUGroupUserActivity.this.startActivity(intent);
				// Resets the unread count of the room's multi-user chat address (room id + "@muc."
				// + domain) to 0 before leaving for the chat screen.
				ChatRecordDao.getInstance().setNoRead(IBUGroupUserActivity.this, chatRoomId + "@muc." + Config.OPENFIRE_DOAMIN, 0L);
				IBUGroupUserActivity.this.finish();
			}
		});
	}

	/**
	 * 关闭载入框
	 */
	protected void closeProgressDialog() {
		// Clears the reference after dismissing so a later call does nothing until
		// showProgressDialog creates a new dialog.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * 显示载入框
	 */
	protected void showProgressDialog(String titleInfo, String msgInfo) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(titleInfo);
		pbDialog.setMessage(msgInfo);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		// Touching outside does not close the dialog, but the back key does.
		pbDialog.setCancelable(true);
	}

	/**
	 * chatMember数据初始化
	 */
	void iniMemData()  {
		// Builds one member cell per member of the first cached group whose id equals chatRoomId;
		// null members are skipped and null account or name become "".
		for (Group g : Config.public_groups) {
			if (g.getId().equals(chatRoomId)) {
				//初始化房间成员列表
				ArrayList<GroupMember> gMembers = g.getMemberList();
				//加入成员信息
				if(g!=null){
					for(GroupMember gm : gMembers) {
						ChatMembers member = new ChatMembers();
						if (gm != null) {
							String account = gm.getAccount() == null ? "" : gm.getAccount();
							String empName = gm.getEmployeeName() == null ? "" : gm.getEmployeeName();
							member.functionId = 0;
							member.memberId = account;
							member.memberName = empName;
							member.memberLogo = imageUrl(account);
							member.isShowDelete = false;
							// Owner cells get red names in the grid.
							if(isGroupOwner(member.memberId)) {
								member.isOwner = true;
							} else {
								member.isOwner = false;
							}
							mChatMemberList.add(member);
						}
					}
				}
				break;
			}
		}
		//加入可管理选项
		if (isGroupOwner(Config.USERNAME)) {
			ChatMembers member = new ChatMembers();
			member.functionId = 1;
			member.memberId = "";
			mChatMemberList.add(member);
			ChatMembers member2 = new ChatMembers();
			member2.functionId = 2;
			member2.memberId = "";
			mChatMemberList.add(member2);

		}
		myChatMemberAdapter = new ChatMemberViewAdapter(this, mChatMemberList);
		mMemberGridView.setAdapter(myChatMemberAdapter);
		mMemberGridView.setNumColumns(4);
		mMemberGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 判断是否是群主
	 * @param userName
	 * @return
	 */
	public Boolean isGroupOwner(String userName) {
		// True when any cached group with this room id has userName as its owner account; with no
		// matching group it returns false.
		for (Group g: Config.public_groups) {
			if (g.getId().equals(chatRoomId) && g.getOwnerAccount().equals(userName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * chatMember的数据结构
	 */
	private class ChatMembers {
		public String memberId;
		public String memberName;
		public String memberLogo;
		/**
		 * Set on every cell at once by the remove cell, and only member cells show a badge for it.
		 */
		public boolean isShowDelete = false;
		public boolean isOwner = false;
		public int functionId;
	}

	/**
	 * 通过userName取得图片链接
	 * @param account
	 * @return
	 */
	private String imageUrl(String account){
		// Delegates to MyFriendUntil.getHeadUrl, so the avatar address is derived from the account
		// alone.
		return MyFriendUntil.getHeadUrl(account);

	}

	/**
	 * chatMember 的GridView视图  创建View
	 */
	public class ChatMemberViewAdapter extends BaseAdapter {
		private Context mContent;
		private ArrayList<ChatMembers> mDataList;
		public ChatMemberViewAdapter(Context context, ArrayList<ChatMembers> dataList) {
			mContent = context;
			mDataList = dataList;
		}
		@Override
		public int getCount() {
			return mDataList.size();
		}
		public Object getItem(int position) {
			return mDataList.get(position);
		}
		public long getItemId(int position) {
			// Uses the position as the id, so ids shift when entries are removed.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ChatMembers chatMember = mDataList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				view = IBUGroupUserActivity.this.getLayoutInflater().inflate(R.layout.member_cell, parent, false);
				holder = new ViewHolder();
				holder.memberLogoUrl = (ImageView) view.findViewById(R.id.iv_member);
				holder.memberDelete = (ImageView) view.findViewById(R.id.iv_delete);
				holder.memberName = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.memberName.setText(chatMember.memberName);
			// A recycled view may have been a member cell with a visible badge, so the badge is
			// hidden first and shown again only for member cells below.
			holder.memberDelete.setVisibility(View.GONE);
			//设置群主颜色
			if(chatMember.isOwner) holder.memberName.setTextColor(Color.RED);
			else holder.memberName.setTextColor(Color.WHITE);
			if(chatMember.functionId == 1) {
				//设置添加按钮
				holder.memberLogoUrl.setImageResource(R.drawable.btn_add);
				// Click listeners are set again on every call because a recycled view may have
				// held a different kind of cell.
				holder.memberLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						Intent intent = new Intent();
						intent.setClass(IBUGroupUserActivity.this, IBUSelectContactActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 2);
						// Passes the current members and waits for the result under
						// request_select_participate2, handled in onActivityResult.
						bundle.putStringArrayList("members", groupMembers);
						intent.putExtras(bundle);
						IBUGroupUserActivity.this.startActivityForResult(intent, request_select_participate2);
					}
				});
			} else if (chatMember.functionId == 2) {
				//设置删除按钮
				holder.memberLogoUrl.setImageResource(R.drawable.btn_remove);
				holder.memberLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips every cell's flag based on the clicked cell's own flag, so all
						// flags stay equal: all false, one click, all true and badges appear on
						// every member.
						boolean bFlag = chatMember.isShowDelete;
						for(ChatMembers cMember : mChatMemberList) {
							cMember.isShowDelete = !bFlag;
						}
						myChatMemberAdapter.notifyDataSetChanged();
					}
				});
			}else {
				//修改图片
				imageLoader.displayImage(chatMember.memberLogo, holder.memberLogoUrl, options,animateFirstListener);
				holder.memberLogoUrl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {	
						Intent intent = new Intent();
						intent.setClass(IBUGroupUserActivity.this, IBUUserDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("username", chatMember.memberId);
						bundle.putString("emparea", "");
						bundle.putString("nickname", chatMember.memberName);
						bundle.putString("signature", "");				
						// type 1 is added only when the member is a buddy or workmate; otherwise
						// the detail screen gets no type.
						if (MyFriendUntil.isMyBuddyOrWorkmate(chatMember.memberId)) {
							bundle.putInt("type", 1);
						}
						intent.putExtras(bundle);
						IBUGroupUserActivity.this.startActivity(intent);
						// Opening a member's details also closes this screen.
						IBUGroupUserActivity.this.finish();
					}
				});
				// Badge visibility follows the shared flag toggled by the remove cell.
				holder.memberDelete.setVisibility(chatMember.isShowDelete ? View.VISIBLE : View.GONE);
				holder.memberDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.setTitle("是否删除成员？");
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								String account = chatMember.memberId; 
								kickGroupMember(chatRoomId, account);
								// Set after kickGroupMember starts the worker, which is still in
								// time: the result message is handled on the main thread only
								// after this click handler returns.
								deleteMember = account;
							}
						});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {							
							}
						});

						builder.create().show();
					}
				});
			}
			return view;
		}
		private class ViewHolder {
			public ImageView memberLogoUrl;
			public ImageView memberDelete;
			public TextView memberName;
		}
	}

	/**
	 * 界面显示图片初始化
	 */
	private static class AnimateFirstDisplayListener extends	SimpleImageLoadingListener {
		/**
		 * Passed to every avatar load; its onLoadingComplete does nothing, and this list is not
		 * read in the shown code.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {

		}
	}

	/**
	 * Handle中做何种处理
	 */
	@SuppressWarnings("deprecation")
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ISREC_SUCCESS:
				IBUGroupUserActivity.this.closeProgressDialog();
				Intent intent2 = new Intent("DownLoadsMyGroups");
				IBUGroupUserActivity.this.sendBroadcast(intent2);
				break;
			case GET_DELETE_SUCCESS:
				IBUGroupUserActivity.this.closeProgressDialog();
				// Removes the first cell whose account matches and stops right away, so the list
				// is not changed while being iterated further.
				for(ChatMembers cm : mChatMemberList)
				{
					if(cm.memberId.equals(deleteMember))
					{
						mChatMemberList.remove(cm);
						break;
					}
				}
				//从成员列表删除
				groupMembers.remove(deleteMember);
				myChatMemberAdapter.notifyDataSetChanged();
				Intent _intent= new Intent("DownLoadsMyGroups");
				IBUGroupUserActivity.this.sendBroadcast(_intent);
				break;
			case NETWORK_CONNECTION_FAILS:
				IBUGroupUserActivity.this.closeProgressDialog();
				Toast.makeText(IBUGroupUserActivity.this.getApplicationContext(),
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				IBUGroupUserActivity.this.closeProgressDialog();
				break;
			case -1:
				IBUGroupUserActivity.this.closeProgressDialog();
				break;
			// Result code the add request sends when the server answers "505"; the user sees the
			// login limitation message.
			case 505:
				IBUGroupUserActivity.this.closeProgressDialog();
				Toast.makeText(IBUGroupUserActivity.this.getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				IBUGroupUserActivity.this.closeProgressDialog();
				break;
			case -3:
				IBUGroupUserActivity.this.closeProgressDialog();
				break;
			case GET_SHORTMESSAGE_LIST_FAILED:
				IBUGroupUserActivity.this.closeProgressDialog();
				break;
			case GET_ADD_SUCCESS://添加
				IBUGroupUserActivity.this.closeProgressDialog();
				// Drops the two control cells, which are last because only the owner can reach the
				// add cell, then appends the new members and re-adds the control cells so they
				// stay at the end.
				mChatMemberList.remove(mChatMemberList.size() - 1);
				mChatMemberList.remove(mChatMemberList.size() - 1);
				mChatMemberList.addAll(nMembers);
				for (ChatMembers cm : nMembers) {
					groupMembers.add(cm.memberId);
				}
				ChatMembers member = new ChatMembers();
				member.functionId = 1;
				member.memberId = "";
				mChatMemberList.add(member);
				ChatMembers member2 = new ChatMembers();
				member2.functionId = 2;
				member2.memberId = "";
				mChatMemberList.add(member2);
				myChatMemberAdapter.notifyDataSetChanged();
				Intent intent = new Intent("DownLoadsMyGroups");
				IBUGroupUserActivity.this.sendBroadcast(intent);
				break;
			case GET_ADDSELCT_SUCCESS:
				IBUGroupUserActivity.this.closeProgressDialog();
				// Sends the add request to the server; the grid changes only once the
				// GET_ADD_SUCCESS message arrives.
				addGroupMember(chatRoomId);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 删除一个组员
	 * @param roomID
	 * @param account
	 */
	private void kickGroupMember(final String roomID, final String account) {	
		// Shows a cancelable waiting dialog that the handler closes for every result code it
		// posts.
		showProgressDialog(this.getResources().getText(R.string.string_tip).toString(),this.getResources().getText(R.string.waiting_tip).toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				String code = "";
				try {
					// Blocking network call, so it runs on its own thread and hands the outcome to
					// myHandler as message.what.
					String res = NetUtil.NewHttpPost(Config.IBU_DELETEMUCMEMBER,getDeleteData(roomID, account),Config.USERNAME, GET_SHORTMESSAGE_LIST);
					if(!"".equals(res)) {
						try{
							// If the body is not valid JSON, code stays "" and the request counts
							// as failed.
							code = JsonUtils.getObject(res).getString("code");
						}
						catch(JSONException ex){
							System.out.println("" + ex.getMessage());
						}
						// Server code "100" means success, "101" maps to -3, and any other code to
						// GET_SHORTMESSAGE_LIST_FAILED; an empty body also counts as failed.
						if("100".equals(code)) //成功
							message.what = GET_DELETE_SUCCESS;
						else if("101".equals(code))
							message.what = -3;
						else
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
					else
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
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
	 * 删除组员传入数据
	 * @param roomID
	 * @param account
	 * @return
	 */
	private String getDeleteData(String roomID,String account){
		// For room "r1" and account "u1" this yields {"roomId":"r1","items":[{"account":"u1"}]}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"roomId\":\"" + roomID + "\",");		
		sb.append("\"items\":");
		sb.append(getItems(account));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 删除成员json数据
	 * @param account
	 * @return
	 */
	private String getItems(String account){
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
		} catch (JSONException e) {		
			e.printStackTrace();
		}
		array.put(json);
		return array.toString();
	}

	/**
	 * 通过userName取得nickName
	 * @param userName
	 * @return
	 */
	public String getNickName(String userName) {
		String nickName = "";
		// Friends are searched before workmates, so a name from the friend list wins; an unknown
		// account gives "".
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
		return nickName;
	}

	/**
	 * 添加组员传入数据
	 * @param roomID
	 * @return
	 */

	private String getAddData(String roomID){
		// Same shape as getDeleteData but the items list covers all of nMembers.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"roomId\":\"" + roomID + "\",");		
		sb.append("\"items\":");
		sb.append(getAddItems());
		sb.append("}");

		return sb.toString();
	}
	/**
	 * 添加成员json数据
	 * @return
	 */
	private String getAddItems(){
		JSONArray array = new JSONArray();
		JSONObject json;
		// One object per pending member, e.g. accounts a and b give
		// [{"account":"a","employeeName":...},{"account":"b","employeeName":...}].
		for (ChatMembers p : nMembers) {
			json = new JSONObject();
			try {
				json.put("account", p.memberId);
				json.put("employeeName", p.memberName);
			} catch (JSONException e) {		
				e.printStackTrace();
			}
			array.put(json);
		}
		return array.toString();

	}

	/**
	 * 添加组员后提交保存
	 * @param roomID
	 */
	private void addGroupMember(final String roomID) {
		showProgressDialog(this.getResources().getText(R.string.string_tip).toString(),this.getResources().getText(R.string.waiting_tip).toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				String code = "";
				try {
					// Reads nMembers from this worker thread, so nMembers must not change until
					// the result message is handled.
					String res = NetUtil.NewHttpPost(Config.IBU_ADDMUCMEMBER, getAddData(roomID),Config.USERNAME, GET_SHORTMESSAGE_LIST);
					if(!"".equals(res)) {
						try {
							code = JsonUtils.getObject(res).getString("code");
						}
						catch(JSONException ex){
							System.out.println("" + ex.getMessage());
						}
						// "100" means success; "202", "505", "101"/"102" and "106" map to -1, 505,
						// -3 and -2, each of which only closes the dialog, with 505 also showing a
						// message; anything else is a failure.
						if("100".equals(code)) {
							message.what = GET_ADD_SUCCESS;
						}
						else if("202".equals(code))
							message.what = -1;

						else if("505".equals(code))
							message.what = 505;

						else if("101".equals(code))
							message.what = -3;
						else if("102".equals(code))
							message.what = -3;
						else if("106".equals(code))
							message.what = -2;
						else
							message.what = GET_SHORTMESSAGE_LIST_FAILED;
					}
					else
						message.what = GET_SHORTMESSAGE_LIST_FAILED;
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

	@Override
	public void onResume() {
		super.onResume();
	}
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

}
