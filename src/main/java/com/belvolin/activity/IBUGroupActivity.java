/*
 * Shows the user's chat groups in a pull-to-refresh list and keeps them in step with the server.
 * The list first comes from the shared Config.public_groups. A pull-down, a finished delete or a
 * returned result fetches the listing page by page into cList on worker threads, then asks for
 * each group's members in parallel. Worker threads report through myHandler on the main thread,
 * and checkMember counts member replies so the shown list is rebuilt once per round; while a round
 * runs, memberRound holds back new listings and pendingReload keeps one waiting reload. After a
 * round, SyncGroups merges the result into Config.public_groups and the local database while
 * holding that list's monitor.
 */
package com.belvolin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.belvolin.adapter.IBUGroupAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.view.CharacterParser;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUGroupActivity extends BaseActivity{

	/**
	 * Values of Message.what that the worker threads post to myHandler; the literal -3 is also
	 * posted when the server answers code 101.
	 */
	private final static int GROUP_DELETE_SUCCESS = 100106;
	private final static int GROUP_MEMBER_SUCCESS = 100107;
	private final static int GROUP_KNOWLEDGE_NODATA = 100108;
	private final static int GROUP_MEMBER_KNOWLEDGE_FAILED = 100109;
	private final static int HTTP_TIMEOUT = 100104;
	private final static int NETWORK_CONNECTION_FAILS = 100105;
	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply for it triggers a reload.
	 */
	private static final int GROUPREQUESTCODE1 = 301;
	/**
	 * Passed as the last argument of every NetUtil.NewHttpPost call in this class.
	 */
	private final static int GROUP_KNOWLEDGE_LIST = 1002;
	private final static int GROUP_KNOWLEDGE_SUCCESS = 100201;
	private final static int GROUP_KNOWLEDGE_FAILED = 100202;
	private CharacterParser characterParser;
	private ImageButton mImageButtonBack,mImageButtonAdd;
	private ListView mListView;
	private IBUGroupAdapter mAdapter;
	/**
	 * Holds the server's "tip" text from the latest listing or delete reply; the
	 * GROUP_KNOWLEDGE_FAILED toast shows it and then resets it to empty.
	 */
	private String resultString = "";
	private GarratiaProgressDialog pbDialog;
	/**
	 * Id of the group whose delete was confirmed; read when GROUP_DELETE_SUCCESS arrives to remove
	 * its chat messages.
	 */
	private String mDeleteGroup = "";
	/**
	 * Backing list of mAdapter; it holds only groups whose isGroup is "1", sorted with comparator.
	 */
	private ArrayList<Group> mList = new ArrayList<Group>();
	/**
	 * Collects every group, whatever its isGroup, from all listing pages of the current load;
	 * member lists are attached to its entries.
	 */
	private ArrayList<Group> cList = new ArrayList<Group>();
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Both are overwritten on the worker thread from each listing reply's currentpage and
	 * totalpage; myHandler compares them to decide whether another page is needed.
	 */
	private int mCurrentpage = 1;
	private int mTotalpage = 1;
	/**
	 * Body of the latest listing or delete request.
	 */
	private String map;
	/**
	 * Number of member requests in the current round that have reported back, whatever their
	 * outcome.
	 */
	private int fetchedGroupCount = 0;
	/**
	 * True from the last listing page until every member reply has arrived; while true, reload
	 * requests only set pendingReload.
	 */
	private boolean memberRound = false;
	/**
	 * Set when a reload is asked for during a member round; checkMember starts one reload when the
	 * round ends, so several requests collapse into one.
	 */
	private boolean pendingReload = false;
	/**
	 * Copy of cList taken when a round ends; SyncGroups reads this copy, so clearing cList for the
	 * next reload does not change the data being merged.
	 */
	private volatile ArrayList<Group> syncList = new ArrayList<Group>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_group);
		initView();
		initData();
	}

	/**
	 * 初始化组件
	 */
	void initView() {
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.ibu_group_ptlv);
		mListView = mPullToRefreshListView.getRefreshableView();
		mImageButtonBack=(ImageButton) findViewById(R.id.iv_ibu_group_back);
		mImageButtonAdd=(ImageButton) findViewById(R.id.iv_ibu_group_add);
	}
	/**
	 * 初始化数据
	 */
	void initData() {
		// Besides wiring the listeners, this fills mList from the cached Config.public_groups, so
		// the screen shows data before any server request; no request is made here.
		characterParser = CharacterParser.getInstance();
		mListView.setDividerHeight(1);
		mListView.setCacheColorHint(0);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh(boolean isDown) {
				// Only the pull-down direction reloads. cList is cleared and the page reset before
				// the fetch because each page appends to cList.
				if(isDown){
					if(memberRound){
						pendingReload = true;
					}else{
						cList.clear();
						mCurrentpage = 1;
						getGroupList(mCurrentpage);
					}
				}
			}
		});
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		mImageButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(IBUGroupActivity.this,IBUSelectContactGroupActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 8);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mAdapter= new IBUGroupAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				final int id = arg2;
				final Group group = mList.get(arg2);
				String msg = "确认删除群组吗!!!";
				// Only the owner, matched against Config.USERNAME, gets the delete prompt; others
				// see a refusal message in the same dialog.
				if(!mList.get(arg2).getOwnerAccount().equals(Config.USERNAME)){
					msg = "你不是管理员,不可以删除群组!!!";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(IBUGroupActivity.this);
				builder.setMessage(msg);
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						String userName = group.getOwnerAccount();
						// Ownership is checked again here, so for a non-owner the positive button
						// only closes the dialog.
						if(userName.equals(Config.USERNAME)){
							deleteGroup(group.getId());
							// Although set after the request thread starts, mDeleteGroup is in
							// place before GROUP_DELETE_SUCCESS is handled, because myHandler runs
							// on this same main thread only after this click handler returns.
							mDeleteGroup = group.getId();
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
				builder.create().show();
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(IBUGroupActivity.this,IBUGroupUserActivity.class);
				bundle.putString("chatRoomId", mList.get(arg2).getId());
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				IBUGroupActivity.this.startActivity(intent);

			}
		});
		// Entries whose isGroup is not "1" stay in the cache but are left out of the shown list.
		for (Group g:Config.public_groups){
			if(g.getIsGroup().equals("1")){
				mList.add(g);
			}
		}
		Collections.sort(mList, comparator);
		// The redraw goes through mHandler as message 1, which calls refreshUI after this method
		// has returned.
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	/**
	 * Orders groups by the ordinal String.compareTo of the strings getSelling returns for their
	 * names; used for both mList and Config.public_groups.
	 */
	Comparator<Group> comparator = new Comparator<Group>() {
		public int compare(Group lhs, Group rhs) {
			// 汉字转换成拼音
			String pinYinl = characterParser.getSelling(lhs.getName());
			String pinYinr = characterParser.getSelling(rhs.getName());
			return pinYinl.compareTo(pinYinr);
		}
	};

	/**
	 * Each call creates a fresh dialog and replaces pbDialog; the back key can cancel it, but a
	 * touch outside cannot.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	protected void closeProgressDialog() {
		// Clearing the reference makes a second call do nothing, since several handler cases close
		// the dialog for the same operation.
		if (pbDialog != null&& pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	/**
	 * Handles messages this activity posts to itself: 1 for a list redraw and 9 for a reload after
	 * onActivityResult.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshUI();
				break;
			// Same wait as in myHandler: a new listing starts only once the member round has
			// ended, so a reload never mixes with a running member round.
			case 9:
				if(!memberRound){
					getGroupList(1);
				}else{
					pendingReload = true;
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private Handler myHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Pages are fetched one after another: with totalpage 3, the replies for pages 1 and 2
			// each request the next page, and only page 3 starts the member round.
			case GROUP_KNOWLEDGE_SUCCESS:
				if(mCurrentpage < mTotalpage){
					getGroupList(mCurrentpage+1);
				}else{
					// One member request per group, all running at once; the round ends when
					// checkMember has counted cList.size() replies. memberRound stays false when
					// cList is empty.
					memberRound = !cList.isEmpty();
					for(Group g : cList){
						getGroupMember(g.getId());
					}
				}
				break;
			case GROUP_KNOWLEDGE_NODATA:
				// Code 106 means the server listed no groups, so the cache, the shown list and the
				// stored groups and members are all emptied.
				closeProgressDialog();
				mList.clear();
				// Locks the same monitor as the SyncGroups thread, so the two never change the
				// list at the same time.
				synchronized(Config.public_groups){
					Config.public_groups.clear();
				}
				ChatRecordDao.getInstance().deleteGroupMember(IBUGroupActivity.this);
				ChatRecordDao.getInstance().deleteGroup(IBUGroupActivity.this);
				mPullToRefreshListView.onRefreshComplete();
				refreshUI();
				break;
			case GROUP_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
				resultString = "";
				mPullToRefreshListView.onRefreshComplete();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(IBUGroupActivity.this, R.string.http_nocon,Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
				// arg1 is 1 only on replies from getGroupMember; counting failed member replies
				// too lets the round end even when some requests fail.
				if(msg.arg1 == 1){
					checkMember();
				}
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(IBUGroupActivity.this, R.string.http_timeout,Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
				if(msg.arg1 == 1){
					checkMember();
				}
				break;
			// Both member outcomes count toward the round; a successful reply has already attached
			// its members to cList on the worker thread.
			case GROUP_MEMBER_KNOWLEDGE_FAILED:
				checkMember();
				break;
			case GROUP_MEMBER_SUCCESS:
				checkMember();
				break;
			case GROUP_DELETE_SUCCESS:
				// The chat address is the room id plus "@muc." plus the configured domain, the
				// same form deleteGroup uses on its worker thread.
				ChatRecordDao.getInstance().deleteChatMessage(IBUGroupActivity.this, mDeleteGroup+"@muc."+Config.OPENFIRE_DOAMIN);
				
				// Reloads from page 1 so the deleted group disappears; during a round the reload
				// waits in pendingReload.
				if(!memberRound){
					cList.clear();
					getGroupList(1);
				}else{
					pendingReload = true;
				}
				break;
			// Posted when the server answers code 101 to a listing, delete or member request.
			case -3:
				closeProgressDialog();
				Toast.makeText(IBUGroupActivity.this.getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
				if(msg.arg1 == 1){
					checkMember();
				}
				break;
			// Reloads only when no member round is in progress; otherwise the reload is marked
			// pending and checkMember starts it when the round ends.
			case 9:
				if(!memberRound){
					getGroupList(1);
				}else{
					pendingReload = true;
				}
				break;
			}
			return false;
		}
	});

	/**
	 * notifyDataSetChanged makes the adapter reread mList; every caller here runs on the main
	 * thread, as adapter updates require.
	 */
	private synchronized void refreshUI() {
		mAdapter.notifyDataSetChanged();
		mListView.postInvalidate();
	}

	/**
	 * Posts one listing page on a new thread and appends its groups to cList; the outcome reaches
	 * myHandler as one message, and GROUP_KNOWLEDGE_SUCCESS goes on to the next page or to the
	 * member round.
	 */
	private void getGroupList(final int currentpage) {
		map = "";
		map = getData(currentpage);
		final String body = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETMUCLIST, body, Config.USERNAME,GROUP_KNOWLEDGE_LIST);
					// An empty reply counts as a failure. If the body is not JSON, code stays
					// empty and the final else reports GROUP_KNOWLEDGE_FAILED.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						if ("100".equals(code)){
							 message.what = GROUP_KNOWLEDGE_SUCCESS;
							 // The server's page numbers replace the local ones, so the paging
							 // check in myHandler uses what the server reports.
							 mTotalpage = Integer.parseInt(jo.getString("totalpage"));
							 mCurrentpage = Integer.parseInt(jo.getString("currentpage"));
							 JSONArray ja = jo.getJSONArray("items");
							 for (int i2 = 0; i2 < ja.length(); i2++) {
								JSONObject joo = (JSONObject) ja.get(i2);
								Group group = new Group();
								group.setId(joo.getString("roomId"));
								group.setName(joo.getString("roomName").trim());
								group.setOwnerAccount(joo.getString("ownerAccount"));
								group.setCreateDate(joo.getString("createDate"));
								//1表示群组   0表示群讨论
								group.setIsGroup(joo.getString("isGroup"));
								cList.add(group);
							}
						}else if("101".equals(code)){
							message.what = -3;
						}else if("106".equals(code)){
							message.what = GROUP_KNOWLEDGE_NODATA;
						}else{
							message.what = GROUP_KNOWLEDGE_FAILED;
						}
					}else {
						message.what = GROUP_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what = GROUP_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the listing body; getData(2) returns {"currentpage":"2"}, with the page number sent
	 * as a JSON string.
	 */
	public String getData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage\":\"" + (String.valueOf(currentpage)) + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request code 301 reloads. cList is cleared here only when no round
		// is running, since checkMember still compares against its size during a round.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GROUPREQUESTCODE1:
				if(!memberRound){
					cList.clear();
				}
				Message mss = new Message();
				mss.what = 9;
				mHandler.sendMessage(mss);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the delete body; for roomID r1 it returns {"roomId":"r1"}.
	 */
	public String getDeletData(String roomID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"roomId\":\"" + roomID+ "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Shows a progress dialog, then posts the delete on a new thread; on code 100 the room's
	 * stored record and chat messages are removed on that thread before GROUP_DELETE_SUCCESS is
	 * sent.
	 */
	private void deleteGroup(final String roomID){
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map = getDeletData(roomID);
		final String body = map;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_ADMINDELETEMUC, body, Config.USERNAME,GROUP_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						if ("100".equals(code)) {
							 message.what = GROUP_DELETE_SUCCESS;
							 ChatRecordDao.getInstance()
							 .deleteRecord(IBUGroupActivity.this, roomID +"@"+"muc." + Config.OPENFIRE_DOAMIN);
							 ChatRecordDao.getInstance().deleteChatMessage(IBUGroupActivity.this, roomID +"@"+"muc." + Config.OPENFIRE_DOAMIN);	
						}else if("101".equals(code)){
							message.what = -3;
						} else {
							message.what = GROUP_KNOWLEDGE_FAILED;
						}
					}else {
						message.what = GROUP_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what = GROUP_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
		
	}
	/**
	 * Fetches one group's members on a new thread; arg1 = 1 marks every message it sends, so
	 * myHandler also counts error replies toward the round.
	 */
	private void getGroupMember(final String roomID){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				String roomid = "";
				Message message = new Message();
				message.arg1 = 1;
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETMUCDETAIL, getGroupDetailData(roomID), Config.USERNAME,GROUP_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
							JSONObject jo = null;
							try {
								jo = JsonUtils.getObject(res);
								code = jo.getString("code");
								// The room id is taken from the reply, not from roomID, and is the
								// key used to find the matching group in cList.
								roomid = jo.getString("roomId");
							} catch (JSONException e) {
								System.out.println(""+e.getMessage());
							}
							if ("100".equals(code)) {
								 message.what = GROUP_MEMBER_SUCCESS;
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
									if (i < 3){
										roomNameSet += "," + groupMember.getEmployeeName();
									}
								}
								 if(!roomNameSet.equals("")){
									 roomNameSet = roomNameSet.substring(1);
								 }
								 // Every cList entry whose id matches the reply's roomId gets this
								 // member list.
								 for(Group ll : cList){
										if(ll.getId().equals(roomid)){
											ll.setMemberList(gList);
										}
								}
							} else if("101".equals(code)){
								message.what = -3;
							}else {
								 message.what = GROUP_MEMBER_KNOWLEDGE_FAILED;
							}
					}else {
						 message.what = GROUP_MEMBER_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what = GROUP_MEMBER_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Same body shape as getDeletData, for example {"roomId":"r1"}.
	 */
	private String getGroupDetailData(String roomID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"roomId\":\"" + roomID+ "\"");
		sb.append("}");
		return sb.toString();
	}
	//同步服务器端和客户端的groups
	private void SyncGroups(){
		// mL holds the cached ids before the merge and mN the ids from the server. Ids already in
		// mL are updated in place, others are added, and cached groups whose id is not in mN are
		// removed. Runs with the Config.public_groups monitor held, as checkMember arranges.
		ArrayList<String> mL = new ArrayList<String>();
		ArrayList<String> mN = new ArrayList<String>();
		for(Group g1 : Config.public_groups){
			mL.add(g1.getId());
		}
		for(Group g : syncList){
			mN.add(g.getId());
			if(mL.contains(g.getId())){
				// For a known group, the stored row and the cached fields are updated; members are
				// written to the database only in the branch for new groups.
				ChatRecordDao.getInstance().updateGroup(IBUGroupActivity.this, g.getId(), 
						g.getName(), g.getOwnerAccount(), g.getCreateDate(), g.getIsGroup());
				for(Group gg : Config.public_groups){
					if(gg.getId().equals(g.getId())){
						gg.setOwnerAccount(g.getOwnerAccount());
						gg.setName(g.getName());
						gg.setMemberList(g.getMemberList());
						gg.setIsGroup(g.getIsGroup());
					}
				}
			}else{
				ChatRecordDao.getInstance().addGroup(IBUGroupActivity.this, g.getId(), g.getName(),
						g.getOwnerAccount(), g.getCreateDate(),g.getIsGroup());
				if(g.getMemberList() != null){
					for(int i=0;i<g.getMemberList().size();i++){
						GroupMember mg = g.getMemberList().get(i);
						ChatRecordDao.getInstance().addGroupMember(IBUGroupActivity.this, mg);
					}
				}
				// The Group object from syncList itself goes into the cache.
				Config.public_groups.add(g);
			}
		}
		// Groups that are no longer listed are collected first and removed afterwards, because
		// removing while iterating Config.public_groups would throw
		// ConcurrentModificationException.
		ArrayList<Group> rGroups = new ArrayList<Group>();
		for(Group g2 : Config.public_groups){
			if(!mN.contains(g2.getId())){
				rGroups.add(g2);
			}
		}
		Config.public_groups.removeAll(rGroups);
		Collections.sort(Config.public_groups, comparator);
	}
	void resetNames(){
		
	}
	
	/**
	 * Called once per member request, whatever its outcome. When the count equals
	 * cList.size(), the round is complete: the shown list is rebuilt from cList, the counter
	 * goes back to 0 and a waiting reload starts.
	 */
	private void checkMember() {
		// Example: with 4 groups in cList, the fourth reply, successful or not, triggers the
		// rebuild below.
		fetchedGroupCount ++;
		if(fetchedGroupCount == cList.size()){
			closeProgressDialog();
			resetNames();
			mList.clear();
			for (Group g:cList){
				if(g.getIsGroup().equals("1")){
					mList.add(g);
				}
			}
			Collections.sort(mList, comparator);
			refreshUI();	
			fetchedGroupCount = 0;
			memberRound = false;
			// The copy is taken before the pending reload clears cList, so SyncGroups still sees
			// this round's groups.
			syncList = new ArrayList<Group>(cList);
			if(pendingReload){
				pendingReload = false;
				cList.clear();
				// Starts again from page 1 with the now empty cList.
				getGroupList(1);
			}
			mPullToRefreshListView.onRefreshComplete();			
			// The merge runs off the main thread and holds the Config.public_groups monitor, which
			// the GROUP_KNOWLEDGE_NODATA case in myHandler also takes.
			new Thread(new Runnable(){
				@Override
				public void run() {
					synchronized(Config.public_groups){
						SyncGroups();
					}
					
				}	
			}).start();
					
		}		
	}
}
