package com.garratia.ibu.common.app;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import cn.ocrsdk.uploadSdk.OcrBackCards;
import cn.ocrsdk.uploadSdk.OcrCard;
import cn.ocrsdk.uploadSdk.OcrServer;
import com.belvolin.fragment.NewMainFragment;
import com.belvolin.fragment.SmallMeetingListFragment;
import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.velvilia.xmpp.ChatRoomsManagerListener;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.NewMainActivity;
import com.garratia.ibu.activity.SmallMeetingListActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

// Declares the application's shared state fields and its broadcast receivers for card
// recognition, uploads, and downloads of friends, workmates, groups and favourites, plus
// the XMPP chat listener. The class's other members are declared in its other parts.
public class BaseApplication extends Application {

	private static BaseApplication instance = null;//实例对象

	/*名片识别服务*/
	private OcrServer server;

	/*前台，当前的房间*/
	public ChatRoomActivity mCurrentChatRoom = null;
	/**
	 * Set while the meeting list is showing, and otherwise null; incoming records go to it only
	 * when unread.
	 */
	public SmallMeetingListActivity mCurrentMeetingList = null;

	/**
	 * Passed to the main screen when a message arrives for an unknown room.
	 */
	public boolean isXmppServerLogin = false;

	public NewMainActivity newMainActivity = null;
	public NewMainFragment newMainFragment = null;
	public SmallMeetingListFragment smallMeetingListFragment = null;

	/**
	 * Friend paging uses m*, workmate paging uses w*; both reset to 1 before a fresh download.
	 */
	int mTotalpage = 1;
	int mCurrentpage = 1;
	int wTotalpage = 1;
	int wCurrentpage = 1;
	
	int gro = 0;
	private boolean isGroupOver = true;

	/* 好友下载请求标记 */
	private ArrayList<String> mFriendArr = new ArrayList<String>();
	/* 同事下载请求标记 */
	private ArrayList<String> mWorkArr = new ArrayList<String>();
	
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
			String action = intent.getAction();
			if (action.equals(IBU_DOWNLOADSCARD)) {
				Message msg = new Message();
				msg.what = 10;
				// Delays the first poll by 7000 ms; later polls in this class wait 5000 ms.
				myHandler.sendMessageDelayed(msg, 7000);
			} else if (action.equals(IBU_DOWNLOADSCARDOK)) {
			} else if (action.equals(IBU_DOWNLOADSCARDGO)) {
				final String uuid = ChatRecordDao.getInstance().getCardUUID(instance);
				// An empty UUID ends this round without querying the OCR server.
				if (uuid.equals("")) return;
				server.getDataWithUUID(new String[]{uuid}, new OcrBackCards(){
					@Override
					public void onBack(int errorCode, String info, OcrCard[] cardsInfo) {
						// The length check guards every cardsInfo[0] read below.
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
								// A blank or single-space name is replaced by a placeholder before
								// the card is stored.
								if (nickName.equals("")||nickName.equals(" ")) nickName = "正在识别";
								// A status of "100" stores the card with state "2"; any other
								// status stores it with state "1".
								updateCard(uuid, nickName, phone, locationName, companyName, userPost, email, companyTel, companyFax, web, "2", "", phone2);
								
								// Read after updateCard. Polling repeats only when this returns a
								// non-empty UUID; otherwise the chain of message 10 stops.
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
								
								// This status keeps polling after 5000 ms unconditionally, unlike
								// the "100" branch.
								myHandler.sendMessageDelayed(myHandler.obtainMessage(10), 5000);
							}
						}else{
							// A non-zero error code or an empty result retries after 5000 ms.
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
			String action = intent.getAction();
			if (action.equals(IBU_UPLOADBUSI)) {
				// Success and failure of one upload both call the same upload method again, so
				// each result triggers the next call for that kind. UPLOADBUSIOVER makes no
				// further call.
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

	/* 下载收藏 */
	public class myDownLoadsFav extends BroadcastReceiver {
		public static final String IBU_DOWNLOADSMYFAV = "DownLoadsMyFav";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(IBU_DOWNLOADSMYFAV)) {
				// Stored favourites are cleared first, so page 1 onward repopulates rather than
				// appends.
				ChatRecordDao.getInstance().deleteFav(BaseApplication.this);
				downLoadsMyFav(1);
			}
		}
	}

	public class myDownLoads extends BroadcastReceiver {
		public static final String IBU_DOWNLOADSMY = "DownLoadsMy";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(IBU_DOWNLOADSMY)) {
				downLoadsMy();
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
			String action = intent.getAction();
			if (action.equals(IBU_DOWNLOADS_GROUPS)) {
				// A new download starts only while isGroupOver is true. This receiver only ever
				// sets it to false, so repeated requests do not start overlapping downloads.
				if (isGroupOver) {
					downLoadGroup(1);
				}
				// gro goes from 0 to 1 on the first request and stays at 1 here.
				if (gro == 0) {
					gro = gro + 1;
				}
				isGroupOver = false;
			} else if (action.equals(IBU_DOWNLOADS_GROUPSOVER)) {
				// An "over" signal restarts from page 1 even when isGroupOver is false.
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
			String action = intent.getAction();
			if (action.equals(IBU_DOWNLOAD_WORKMATES)) {
				// Only an empty list starts a download and resets paging to page 1. With one entry
				// a second marker is added so the request is remembered; with two or more, further
				// requests are dropped.
				if (mWorkArr.size() == 0) {
					wCurrentpage = 1;
					wTotalpage = 1;
					downLoadWorkmates(1);
				} else if (mWorkArr.size() == 1) {
					mWorkArr.add("1");
				}
			} else if (action.equals(IBU_DOWNLOAD_WORKMATESOVER)) {
				// Restarts from page 1 whatever the marker list holds.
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
			String action = intent.getAction();
			if (action.equals(IBU_DOWNLOADS_MYFRIENDS)) {
				// Same marker rule as the workmates receiver: an empty list starts a download from
				// page 1, one entry gains a second marker, and two or more drop the request.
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
	 * Routes incoming XMPP messages to the open screens, the database and the notification bar.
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
			// The sender id is the last "/" segment, e.g. "x/y/z" gives "z"; with no "/" the whole
			// string is used.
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
			// Pictures are type 3, text is type 1 and GIFs are type 5.
			mChatRecordEntity.type = 3;
			mChatRecordEntity.content = fileRealId;// 原图地址
			mChatRecordEntity.sendTime = msgTime;// 消息发送的时间
			mChatRecordEntity.isSend = 0;// 初始化为未发送
			mChatRecordEntity.isRead = 0;
			mChatRecordEntity.logoUrl = MyFriendUntil.getHeadUrl(mUserId[mUserId.length - 1]);// 头像
			mChatRecordEntity.thumbWidth = fileWidth;// 缩略图的宽度
			mChatRecordEntity.thumbHeight = fileHeight;// 缩略图的高度
			mChatRecordEntity.sender = mUserId[mUserId.length - 1];
			
			// A record is marked read only when the open chat room accepts it; only unread records
			// go on to the meeting lists.
			if(mCurrentChatRoom != null){
				/* 如果返回为true */
				if(mCurrentChatRoom.chatRecordReceive(mChatRecordEntity)){
					mChatRecordEntity.isRead = 1;
				}
			}

			// Computed before the insert, so the stored isRead already reflects the open room.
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
			
			// ISNEWVERSION 0 refreshes the activity screens, 1 refreshes the fragment screens.
			if(Config.ISNEWVERSION == 0) {
				if (!ChatRoomsManager.getInstance().chatRoomExist(chatRoom.getRoomID())) {
					if (mCurrentChatRoom != null) {
						if (mCurrentMeetingList != null) {
							mCurrentMeetingList.getSmallMeetingListEx();
						}
					}
					/* 如果资源库处于显示的时候 */
					if (newMainFragment != null) {
						newMainFragment.setXmppServerLogin(isXmppServerLogin);
					}
				}
				/* 如果会话列表处于显示状态 */
				if (newMainActivity != null) {
					// The session list is refreshed only while no chat room is in front.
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
			
			// Audio goes through voiceDownLoad instead of operatorChatMessage, with empty extra
			// fields and false.
			voiceDownLoad(chatRoom.getRoomID(), chatRoom.roomName, fileId, msgTime, mUserId[mUserId.length - 1], "", "","", false,"");
			
			
			notification(mUserId[mUserId.length - 1], "[语音]", chatRoom);
		}

		@Override
		public void onNewIncomingGifMessage(ChatRoom chatRoom, String gifUrl,
				String content, Date msgTime, String friendId) {
			String mUserId[] = friendId.split("\\/");
			
			// GIF messages are stored as type 5 with content "gifUrl|content", e.g. "u.gif|hi".
			operatorChatMessage(chatRoom.getRoomID(), chatRoom.roomName, 5, gifUrl + "|" + content, msgTime, mUserId[mUserId.length - 1]);
				
			notification(mUserId[mUserId.length - 1], content, chatRoom);
		}
		
		/**
		 * Builds, routes and stores one incoming record; used for text and GIF messages.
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
}
