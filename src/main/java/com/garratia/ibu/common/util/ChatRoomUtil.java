/*
 * Turns a chat room's membership into display data: a room title and a list of avatar locations.
 * Members come from the room's cached _roomMembers when it is non-empty, else from getMembers, and
 * finally from IDs stored through ChatRecordDao. An avatar already saved under
 * Config.HEAD_ICON_DOWNLOADPATH yields a file URI. Otherwise the server URL is returned and a
 * background download is started, so later calls find the file.
 */
package com.garratia.ibu.common.util;

import android.app.Activity;
import android.os.RemoteException;

import com.beem.project.beem.service.Contact;
import com.velvilia.xmpp.ChatRoom;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.download.HttpThreadFactory;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 聊天室辅助工具类
 */

public class ChatRoomUtil implements HandleObserver {

	/**
	 * Request code passed with each icon download started here.
	 */
	private int DOWNLOAD_ICON = 1000;

	private List<Contact> members;
	private ChatRoom chatRoom;
	private Activity mActivity;

	/**
	 * Server avatar URL prefix; the member ID is appended.
	 */
	private String netPath = Config.GET_PERSON_HEADIMAGE_URL + "?username=";

	public ChatRoomUtil(ChatRoom chatRoom, Activity mActivity) {
		this.chatRoom = chatRoom;
		this.mActivity = mActivity;
	}

	/**
	 * 两人聊天室时，用对方的名字作为房间名
	 */
	public String chatRoomName() {

		String roomName = "";

		try {
			roomName = chatRoom.roomName;
			// Cached members are used first; getMembers may throw RemoteException, which leaves
			// the room's own name as the result.
			if (chatRoom._roomMembers.size() > 0) {
				members = chatRoom._roomMembers;
			} else {
				members = chatRoom.getMembers();
			}

			// Only a two-person room is renamed. With any other count, or when the other member's
			// name matches no ID in Config.public_partners, the room's own name is returned.
			if (members.size() == 2) {
				for (Contact m : members) {
					// The other member is the one whose JID user part is not the logged-in
					// Config.USERNAME.
					if (!m.getJID().split("@")[0].equals(Config.USERNAME)) {
						for (Partner p : Config.public_partners) {
							if (p.getId().equals(m.getName())) {
								roomName = p.getName();
								return roomName;
							}
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return roomName;
	}
	
	public LinkedList<String> getRoomMembers() {
		LinkedList<String> roomMembers = new LinkedList<String>();
		List<Contact> roomMembersContact = new LinkedList<Contact>();
		// If getMembers throws, the list stays empty and the stored-member fallback below takes
		// over.
		roomMembersContact = chatRoom._roomMembers;
		if (roomMembersContact.size() == 0) {
			try {
				roomMembersContact = chatRoom.getMembers();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < roomMembersContact.size(); i++) {
			String memID = roomMembersContact.get(i).getName();

			String headPath = Config.HEAD_ICON_DOWNLOADPATH + memID + ".jpg";
			File file = new File(headPath);
			if (!file.exists()) {
				downLoadIcon(memID);
				roomMembers.add(netPath + memID);
			} else {
				roomMembers.add("file:/" + headPath);
			}

		}

		// With no live members the loop above added nothing, so the list is replaced wholesale by
		// the members recorded locally for this room ID.
		if (roomMembersContact.size() == 0) {
			roomMembers = getLocalRoomMembers(chatRoom.getRoomID());
		}
		return roomMembers;
	}

	/**
	 * Applies the same file-or-URL rule as getRoomMembers to the member IDs that ChatRecordDao
	 * returns for roomID.
	 */
	public LinkedList<String> getLocalRoomMembers(String roomID) {
		LinkedList<String> roomMembers = new LinkedList<String>();
		ArrayList<String> localRoomMember = new ArrayList<String>();

		localRoomMember = ChatRecordDao.getInstance().getRoomMember(mActivity, roomID);
		for (int i = 0; i < localRoomMember.size(); i++) {
			String memID = localRoomMember.get(i);

			String headPath = Config.HEAD_ICON_DOWNLOADPATH + memID + ".jpg";
			File file = new File(headPath);
			if (!file.exists()) {
				downLoadIcon(memID);
				roomMembers.add(netPath + memID);
			} else {
				roomMembers.add("file:/" + headPath);
			}
		}
		return roomMembers;

	}

	public void downLoadIcon(String username) {

		// A download starts only when nothing exists yet at HEAD_ICON_DOWNLOADPATH plus the
		// username and the ".jpg" the download adds.
		String fileUrl = MyFriendUntil.getHeadUrl(username);
		String fileName = username;
		String savePath = Config.HEAD_ICON_DOWNLOADPATH + fileName + ".jpg";
		File file = new File(savePath);
		if (!file.exists()) {
			HttpThreadFactory.getInstance(mActivity).downloadSmallFile(mActivity, fileUrl, Config.HEAD_ICON_DOWNLOADPATH, fileName, "jpg", this, DOWNLOAD_ICON);
		}

	}

	@Override
	public void handleEvent(int event, String str, int position) {

	}

}
