package com.garratia.ibu.common.app;

import android.app.Application;
import android.widget.Toast;
import com.belvolin.fragment.NewMainFragment;
import com.belvolin.fragment.SmallMeetingListFragment;
import com.velvilia.xmpp.XMPPServiceListener;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.NewMainActivity;
import com.garratia.ibu.activity.SmallMeetingListActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import java.util.Date;

/**
 * Application subclass that holds the screens currently showing chat state. Its listener stores
 * each incoming XMPP message, forwards it to those screens and raises notifications.
 */
public class BaseApplication extends Application {

	/**
	 * XMPP 事件监听器：处理登录结果和各类收到的消息
	 * 
	 */
	private class MyXMPPServiceListener implements XMPPServiceListener {

		@Override
		public void onLoginSucceeded() {

			// The flag is kept on the application so that screens can read it later. The screens
			// registered right now are pushed the new state.
			isXmppServerLogin = true;
			if (mCurrentChatRoom != null)
				mCurrentChatRoom.setXmppServerLogin(isXmppServerLogin);

			// Config.ISNEWVERSION 0 selects the activity screens, and any other value selects the
			// fragment screens. The chat room is updated in both cases.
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

		/**
		 * A failed login is ignored, and isXmppServerLogin keeps its previous value.
		 */
		@Override
		public void onLoginFailed(String failReason) {
		}

		@Override
		public void onNewIncomingTextMessage(String contactName,
				String content, Date timestamp, String from, String ack,
				String packetId, boolean offlineMessage, String uid) {

			isDownLoadGroup(contactName);
			String c_username = getUserName(contactName);
			String groupName = getGroupName(contactName);
			String room = groupName;
			// 发给自己的消息归入对方的房间
			if (groupName.equals(Config.USERNAME)) {
				room = uid;
			}

			ChatRecordEntity chatRecordEntity = new ChatRecordEntity();

			chatRecordEntity.roomId = room;
			chatRecordEntity.roomName = getNickName(groupName, from);
			// Record type codes used by these handlers: 1 text, 3 picture, 5 gif, 6 location, 7
			// file, 8 card.
			chatRecordEntity.type = 1;
			chatRecordEntity.content = content;
			chatRecordEntity.sendTime = timestamp;
			chatRecordEntity.isSend = contactName.equals(Config.USERNAME)?1:0;
			// Offline messages are stored already read. Online ones start unread unless the open
			// chat room accepts them.
			chatRecordEntity.isRead = offlineMessage?1:0;
			chatRecordEntity.logoUrl = getLogo(c_username);
			chatRecordEntity.sender = contactName.equals(Config.USERNAME)?Config.USERNAME:c_username;
			chatRecordEntity.nickName = from;
			chatRecordEntity.msgID = packetId;
			chatRecordEntity.status = 0;

			// The lookup runs before any write. A packetId that is already stored is never
			// inserted, notified or handed to the chat room again.
			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);
			// Only a message with an empty ack that is not already stored goes to the open chat
			// room. If the room accepts it, the record is marked read before the insert below, so
			// the stored row is read.
			if (mCurrentChatRoom != null && ack.equals("") && !isExists ) {
				if (mCurrentChatRoom.chatRecordReceive(chatRecordEntity)){
					chatRecordEntity.isRead = 1;
				}
			}
			// An ack longer than one character confirms an earlier packet: its status is set to 0
			// and nothing new is stored. An ack of exactly one character fails both this test and
			// the empty-ack test above, so it is stored as new but never handed to the chat room.
			if (ack.length() > 1) {
				// The text handler keys the status update and packetConfirm by the ack. The other
				// handlers update by packetId.
				chatRecordEntity.msgID = ack;
				ChatRecordDao.getInstance().setStatus(instance,chatRecordEntity.msgID, 0);
				if (mCurrentChatRoom != null)
					mCurrentChatRoom.packetConfirm(chatRecordEntity);

			} else {
				if (isExists == false) {

					// The row id returned by the DAO is cast to int.
					chatRecordEntity.id = (int) ChatRecordDao.getInstance()
							.addChatRecord(BaseApplication.this,
									chatRecordEntity);
					// An insert result of 0 shows the raw content as a toast.
					if (chatRecordEntity.id == 0)
						Toast.makeText(instance, content,
								Toast.LENGTH_SHORT).show();

					// A uid of "0" skips the message-list update, but the record is still stored
					// and notified.
					if (!uid.equals("0")) {
						checkMessageList(BaseApplication.this,
								chatRecordEntity, room, offlineMessage);
					}
					// Offline messages are stored without raising a notification.
					if (!offlineMessage) {

						notifiy(getUserName(contactName), content, from);
					}
					// This runs after the insert, so the entity passed on already carries its row
					// id.
					if (content.startsWith("http://")) {
						getWeixin(content, chatRecordEntity);
					}

				}
			}

		}

		/**
		 * A failed send is ignored here, so no stored status changes.
		 */
		@Override
		public void onMessageFailed(String to, String packetId, Date timestamp) {
		}

		@Override
		public void onNewIncomingPictureMessage(String contactName, String imageUrl, String thumbUrl,
				int thumbWidth, int thumbHeight, Date timestamp, String from, String nickName, String ack, String packetId,
				boolean offlineMessage, String uid) {

			isDownLoadGroup(contactName);
			from.split("\\/");
			String c_username = getUserName(contactName);
			String groupName = getGroupName(contactName);
			String room = groupName;
			// As with text, a group name equal to our own username is replaced by uid as the room.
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
			
			boolean isExists = ChatRecordDao.getInstance().isMsgIDExists(
					instance, packetId);
			if(!isExists){
			isDownLoadGroup(roomID);
			String room =getNickName(roomID, nickName);
			voiceDownLoad(roomID, room, audioUrl, timestamp, roomID,
					nickName, packetId, ack,offlineMessage,uid);
			// Audio is deduplicated up front and stored by voiceDownLoad. A notification is raised
			// only when ack is not "1" and the message is not offline.
			if(!ack.equals("1")){
				if(!offlineMessage){
			notifiy(getUserName(roomID),"[语音]", nickName);
				}
			}
			
			}
		}

		@Override
		public void onNewIncomingGifMessage(String contactName, String gifUrl, String content,
				Date timestamp, String from, String nickName, String ack,
				String packetId, boolean offlineMessage,String uid) {
			isDownLoadGroup(contactName);
			// Split on "|". The last segment becomes the notification label.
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

		@Override
		public void onNewIncomingLocMessage(String contactName, String content, Date timestamp,
				String from, String who, String ack, String packetId, boolean offlineMessage,String uid) {
			isDownLoadGroup(contactName);
			ChatRecordEntity chatRecordEntity = new ChatRecordEntity();
			String c_username = getUserName(contactName);
			String room = getGroupName(contactName);
			// Unlike the other handlers, the room name below is built from the room after the uid
			// swap.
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
			// Sender and direction are decided by comparing roomID with our own username.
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

	/**
	 * Stays null until it is assigned. Every use in the listener checks for null first.
	 */
	public ChatRoomActivity mCurrentChatRoom = null;
	
	public SmallMeetingListActivity mCurrentMeetingList = null;

	/**
	 * Serves as the Context for DAO lookups and toasts in the listener.
	 */
	private static BaseApplication instance = null;

	/**
	 * False until onLoginSucceeded. Nothing here sets it back to false.
	 */
	public boolean isXmppServerLogin = false;

	public NewMainActivity newMainActivity = null;
	public NewMainFragment newMainFragment = null;
	public SmallMeetingListFragment smallMeetingListFragment = null;

}
