/*
 * Wraps one multi-user chat handle for the UI layer. Each send method builds a Message addressed
 * to the room JID, packs its payload into the body and hands it to the handle with a type tag. It
 * then reports the outcome at once to the listener given to setChatListener, which must be set
 * before any send. Membership and room-level calls forward to the handle, while leaving and the
 * receive toggles go through the shared XMPP facade, addressed to roomJID/username. Remote
 * failures are printed and swallowed, except in getMembers, getOwners and destoryRoom, which throw
 * RemoteException.
 */
package com.velvilia.xmpp;

import android.os.RemoteException;

import com.beem.project.beem.service.Contact;
import com.beem.project.beem.service.Message;
import com.beem.project.beem.service.PresenceAdapter;
import com.beem.project.beem.service.aidl.IChatMUC;
import com.beem.project.beem.service.aidl.IXmppFacade;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class ChatRoom implements Serializable {

	/**
	 * Room handle given at construction; sends, membership changes and the room JID all come from
	 * it.
	 */
	private IChatMUC _chatMuc;
	/**
	 * Filled by ChatRoomsManager.syncChatRooms for rooms it newly adds; nothing in this class
	 * updates it.
	 */
	public List<Contact> _roomMembers = new LinkedList<Contact>();
	public String roomName;
	/**
	 * Taken from XMPPService.getXmppFacade() on first use by LeaveRoom and the receive toggles,
	 * then kept.
	 */
	public IXmppFacade _xmppFacade;
	public ChatRoomsManagerListener _listener;

	public ChatRoom(IChatMUC chatMuc) {
		_chatMuc = chatMuc;
	}

	/**
	 * Reads the JID from the handle on each call and returns null if the remote call or anything
	 * on the way throws.
	 */
	public String getRoomID() {
        String roomID = null;
        try {
            roomID = _chatMuc.getRoom().getJID();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return roomID;
	}

    /**
     * 添加成员
     * @param username
     */
	public void inviteContact(String username) {
		// Wraps the bare username in a Contact; a failure is only printed, so the caller gets no
		// signal.
		Contact c = new Contact(username);// 邀请用户
		try {
			_chatMuc.inviteContact(c);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
    /**
     * 发送文本消息
     *
     * @param content   消息内容
     * @param messageID
     * @param userType  群或者讨论组消息
     */
	public void sendTextMessage(String content, int messageID, int userType) {
		try {
			// The listener is called inside the try, so success is reported only after sendMessage
			// returns without throwing; the empty second argument is the tag used for plain text.
			Message msg = new Message(_chatMuc.getRoom().getJID());
			// 消息内容
			msg.setBody(content);
			_chatMuc.sendMessage(msg, "");
            // 发送成功回调
			_listener.onMessageSuccess(this, content, new Date(), messageID, userType, 0, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
			_listener.onMessageFailed(this, content, new Date(), messageID, userType, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
            // 发送失败回调
			_listener.onMessageFailed(this, content, new Date(), messageID, userType, 0, 0);
		}
	}
    /**
     * 发送图片消息
     *
     * @param imageUrl  图片url地址
     * @param thumbUrl  图片缩略图地址
     * @param cellIndex 消息行号
     * @param messageID 消息ID
     */
	public void sendPictureMessage(String imageUrl, String thumbUrl,
			int width, int height, int messageID, int cellIndex) {
		try {
			Message msg = new Message(_chatMuc.getRoom().getJID());
			// Packs four fields into one body, e.g. "a.jpg|t.jpg|640|480"; the receiving side in
			// ChatRoomsManager splits on '|' and needs exactly four parts.
			msg.setBody(String.format("%s|%s|%d|%d", imageUrl, thumbUrl, width,
					height));
			_chatMuc.sendMessage(msg, "picture");
			// cellIndex goes into the listener's type slot here, where sendTextMessage puts
			// userType; the image URL is reported, not the packed body.
			_listener.onMessageSuccess(this, imageUrl, new Date(), messageID,
					cellIndex, width, height);
		} catch (RemoteException e) {
			e.printStackTrace();
			_listener.onMessageFailed(this, imageUrl, new Date(), messageID,
					cellIndex, width, height);
		} catch (Exception e) {
			e.printStackTrace();
			_listener.onMessageFailed(this, imageUrl, new Date(), messageID,
					cellIndex, width, height);
		}
	}
    /**
     * 发送语音消息
     *
     * @param path      语音地址
     * @param cellIndex 消息行号
     * @param messageID 消息ID
     */
	public void sendAudioMessage(String path, int messageID, int cellIndex) {
		try {
			Message msg = new Message(_chatMuc.getRoom().getJID());
			// The body is the path exactly as given, sent with the "audio" tag.
			msg.setBody(path);
			_chatMuc.sendMessage(msg, "audio");
			_listener.onMessageSuccess(this, path, new Date(), messageID,
					cellIndex, 0, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
			_listener.onMessageFailed(this, path, new Date(), messageID,
					cellIndex, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			_listener.onMessageFailed(this, path, new Date(), messageID,
					cellIndex, 0, 0);
		}
	}
    /**
     * 发送GIF消息
     *
     * @param gifName    表情标识
     * @param gifContent 表情的文本内容
     * @param messageID
     * @param cellIndex
     */
	public void sendGifMessage(String gifName, String gifContent,
			int messageID, int cellIndex) {
		try {
			Message msg = new Message(_chatMuc.getRoom().getJID());
			// Body is "name|content"; the receiver needs exactly two parts after splitting, so an
			// empty gifContent (String.split drops the trailing empty part) or a '|' inside either
			// field makes the message ignored on arrival.
			msg.setBody(String.format("%s|%s", gifName, gifContent));
			_chatMuc.sendMessage(msg, "gif");
			_listener.onMessageSuccess(this, gifName + "|" + gifContent,
					new Date(), messageID, cellIndex, 0, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
			_listener.onMessageFailed(this, gifName + "|" + gifContent,
					new Date(), messageID, cellIndex, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			_listener.onMessageFailed(this, gifName + "|" + gifContent,
					new Date(), messageID, cellIndex, 0, 0);
		}
	}

    /**
     *  修改聊天室名称
     * @param name
     */
	public void changeRoomName(String name) {
		try {
			_chatMuc.changeRoomName(name);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    /**
     * 获取所有聊天室成员
     * @return
     * @throws RemoteException
     */
	public List<Contact> getMembers() throws RemoteException {
		// Returns the handle's list as is; RemoteException reaches the caller, unlike the mutating
		// calls above.
		return _chatMuc.getMembers();
	}

    /**
     * 剔除成员
     * @param username
     */
	public void KickContact(String username) {
		Contact c = new Contact(username);
		try {
			_chatMuc.KickContact(c);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

    /**
     * 主动退出聊天室
     * @param username
     */
	public void LeaveRoom(String username) {
		if (null == _xmppFacade) {
			_xmppFacade = XMPPService.getXmppFacade();
		}
		// Leaving sends an unavailable presence to the occupant address roomJID/username.
		Presence unsub = new Presence(Presence.Type.unavailable);
		unsub.setTo(getRoomID() + "/" + username);
		try {
			_xmppFacade.sendPresencePacket(new PresenceAdapter(unsub));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 获取房间管理员
     * @return
     * @throws RemoteException
     */
	public List<Contact> getOwners() throws RemoteException {
		return _chatMuc.getOwners();
	}

    /**
     * 销毁聊天室
     * @throws RemoteException
     */
	public void destoryRoom() throws RemoteException {
		// Passes this room's JID, which is null if getRoomID failed.
		_chatMuc.destoryRoom(getRoomID());
	}

    /**
     * 接受聊天室消息
     *
     * @param username
     *
     */
	public void recRoomMessage(String username) {
		if (null == _xmppFacade) {
			_xmppFacade = XMPPService.getXmppFacade();
		}
		try {
			// Flag 1 for this occupant address; rejectRoomMessage sends 0 to the same address, so
			// both need the nickname used on entering the room.
			_xmppFacade.isRecieveMessage(getRoomID() + "/" + username, 1);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 不接受聊天如消息
     * @param username 进入聊天室时的用户名称
     */
	public void rejectRoomMessage(String username) {
		if (null == _xmppFacade) {
			_xmppFacade = XMPPService.getXmppFacade();
		}
		try {
			_xmppFacade.isRecieveMessage(getRoomID() + "/" + username, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 设置监听
     * @param listener
     */
	public void setChatListener(ChatRoomsManagerListener listener) {
		// Needed before any send, because every send method calls the listener without a null
		// check.
		_listener = listener;
	}

}
