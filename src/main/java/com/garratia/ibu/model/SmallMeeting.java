/*
 * A serializable group-chat meeting record: id, title, content, time, flag, last message time,
 * unread count, a ChatRoom reference and a linked list of member URL strings. Only some of the
 * text fields have getters.
 */
package com.garratia.ibu.model;

import java.io.Serializable;
import java.util.LinkedList;
import com.velvilia.xmpp.ChatRoom;

/**
 * 微会议（群聊）
 */
public class SmallMeeting implements Serializable {

	private String id;
	private String title;
	private String content;
	private String time;
	private String flag;
	private String lastMessageTime;
	/**
	 * This is a primitive int, so it is 0 until setNoReadCount is called. Nothing here stops it
	 * from going negative.
	 */
	private int noReadCount;
	/**
	 * Java serialization of this object also serializes this reference. It throws
	 * NotSerializableException unless ChatRoom is serializable or the field is null.
	 */
	private ChatRoom chatRoom;
	/**
	 * The setter stores the caller's list itself, so later changes through either reference show
	 * in both places.
	 */
	private LinkedList<String> roomMembersURL;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(String lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public ChatRoom getChatRoom() {
		return chatRoom;
	}

	public void setChatRoom(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}

	public LinkedList<String> getRoomMembersURL() {
		return roomMembersURL;
	}

	public void setRoomMembersURL(LinkedList<String> roomMembersURL) {
		this.roomMembersURL = roomMembersURL;
	}
}
