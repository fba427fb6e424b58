/*
 * Keeps the process-wide set of group chat rooms, keyed by room JID, and routes incoming room
 * messages to one ChatRoomsManagerListener. Rooms enter the map in three ways: createChatRoom,
 * syncChatRooms against the server's room list, and the first incoming message from an unknown
 * room in processMUCMessage. The same MessageListener stub is attached to every chat this class
 * creates. chatManager and xmppService are not set here and must be assigned before createChatRoom
 * or syncChatRooms run. Send outcomes come from ChatRoom; this class reports incoming messages and
 * failure packets.
 */
package com.velvilia.xmpp;

import android.os.RemoteException;

import com.beem.project.beem.service.Contact;
import com.beem.project.beem.service.Message;
import com.beem.project.beem.service.aidl.IChat;
import com.beem.project.beem.service.aidl.IChatMUC;
import com.beem.project.beem.service.aidl.IChatManager;
import com.beem.project.beem.service.aidl.IMessageListener;
import com.beem.project.beem.service.aidl.IXmppFacade;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Singleton holding rooms keyed by full room JID. The map is a ConcurrentHashMap because it is
 * written both from processMUCMessage and from the public methods.
 */
public class ChatRoomsManager {

	/**
	 * Cleared by releaseInstance; the next getInstance then starts with an empty room map and no
	 * listener.
	 */
	private static ChatRoomsManager _chatRoomsManager = null;
	protected IChatManager chatManager;
	private Map<String, ChatRoom> _chatRoomMap = new ConcurrentHashMap<String, ChatRoom>();
	protected XMPPService xmppService;
	private ChatRoomsManagerListener _listener;
	/**
	 * One stub shared by all rooms, so messages from any room land in processMUCMessage.
	 */
	private final MessageListener _messageListener = new MessageListener();

	private ChatRoomsManager() {
	}

	public static synchronized ChatRoomsManager getInstance() {
		if (null == _chatRoomsManager) {
			_chatRoomsManager = new ChatRoomsManager();
		}
		return _chatRoomsManager;
	}

	public static synchronized void releaseInstance() {
		_chatRoomsManager = null;
	}

    // listener for messages
    private class MessageListener extends IMessageListener.Stub {

        /**
         * Only room messages are handled; the one-to-one and OTR callbacks are no-ops here.
         */
        @Override
        public void stateChanged(IChat ichat) throws RemoteException {
        }

        @Override
        public void processMessage(IChat ichat, Message msg)
                throws RemoteException {
        }

        @Override
        public void otrStateChanged(String otrState) throws RemoteException {
        }

        @Override
        public void processMUCMessage(IChatMUC ichat, Message msg)
                throws RemoteException {
            // Unknown rooms are registered on their first message with the server-side name, so
            // later lookups by JID find them even without createChatRoom.
            ChatRoom chatRoom = _chatRoomMap.get(ichat.getRoom().getJID());
            if (null == chatRoom) {
                chatRoom = new ChatRoom(ichat);
                chatRoom.roomName = ichat.getRoom().getName();
                _chatRoomMap.put(ichat.getRoom().getJID(), chatRoom);
            }
            // 400: message failed
            if (msg.getType() == 400) {
                // Failures are reported with msgID, type, width and height all 0.
                if (_listener != null) {
                    _listener.onMessageFailed(chatRoom, msg.getBody(),
                            msg.getTimestamp(), 0, 0, 0, 0);
                }
            } else if (msg.getBody() != null) {
                // A non-failure message with a null body is dropped; with no listener set, the
                // room is still registered but nothing is reported.
                if (_listener != null) {
                    // Any sub type other than the three below goes to the text callback.
                    int subType = msg.getSubType();
                    switch (subType) {
                        case 602: // audio
                            _listener.onNewIncomingAudioMessage(chatRoom,
                                    msg.getBody(), msg.getTimestamp(),
                                    msg.getFrom());
                            break;
                        case 603: { // gif
                            // e.g. "smile|:)" gives two parts; "smile|" gives one, because split
                            // drops trailing empty strings, and is ignored.
                            String[] strSplit = msg.getBody().split("\\|");
                            if (2 == strSplit.length) {
                                _listener.onNewIncomingGifMessage(chatRoom,
                                        strSplit[0], strSplit[1],
                                        msg.getTimestamp(), msg.getFrom());
                            }
                        }
                            break;
                        case 601: { // picture
                            String[] strSplit = msg.getBody().split("\\|");
                            // A picture body needs exactly four parts. A non-numeric width or
                            // height drops the message silently.
                            if (4 == strSplit.length) {
                                int width;
                                int height;
                                try {
                                    width = Integer.parseInt(strSplit[2]);
                                    height = Integer.parseInt(strSplit[3]);
                                } catch (NumberFormatException e) {
                                    // This break leaves the switch, so the picture callback is
                                    // skipped.
                                    break;
                                }
                                _listener.onNewIncomingPictureMessage(chatRoom,
                                        strSplit[0], strSplit[1],
                                        width,
                                        height,
                                        msg.getTimestamp(), msg.getFrom());
                            }
                        }
                            break;
                        default:
                            _listener.onNewIncomingTextMessage(chatRoom,
                                    msg.getBody(), msg.getTimestamp(),
                                    msg.getFrom());
                            break;
                    }

                }
            }
        }
    }

    public void setListener(ChatRoomsManagerListener listener) {
        _listener = listener;
    }

    /**
     * 创建聊天室
     * @param roomID
     * @param name
     * @return
     */
    public ChatRoom createChatRoom(String roomID, String name) {
        // Appends a fixed conference domain, so callers pass only the room's local name while map
        // keys are full JIDs.
        roomID = roomID + "@conference.chat.example";

        ChatRoom room = _chatRoomMap.get(roomID);
        if (room == null) {
            // The occupant address is roomJID/nick, with the nick being the local part of the
            // logged-in username via StringUtils.parseName, e.g. user1@host gives user1. This line
            // is outside the try, so a null xmppService throws to the caller.
            Contact contact = new Contact(roomID + "/"
                    + StringUtils.parseName(xmppService.getUsername()));
            try {
                // An existing chat is reused as is: it is not renamed and does not get
                // _messageListener here; only a newly created chat gets both.
                IChatMUC chat = chatManager.getMUCChat(contact);
                if (null == chat) {
                    // 给该聊天室添加监听
                    chat = chatManager.createMUCChat(contact, _messageListener);
                    // 修改聊天室名称
                    chat.changeRoomName(name);
                }
                // roomName is set to the requested name even for a reused chat.
                room = new ChatRoom(chat);
                room.roomName = name;
                // 根据聊天室id存入HashMap
                _chatRoomMap.put(chat.getRoom().getJID(), room);
            } catch (RemoteException e) {
                // On any failure room stays null, nothing is added to the map and null is
                // returned.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 返回当前新建聊天室
        return room;
    }

	public Collection<ChatRoom> getChatRooms() {
		// A live view of the map's values that reflects later additions and removals.
		return _chatRoomMap.values();
	}

    // 根据聊天室id,获取聊天室
	public ChatRoom getChatRoomByID(String roomID) {
		return _chatRoomMap.get(roomID);
	}

    // 同步聊天室的信息
	public boolean syncChatRooms() {
        boolean result = false;

        // Returns false without contacting the server while the facade is unavailable.
        IXmppFacade xmppFacade = XMPPService.getXmppFacade();
        if (xmppFacade == null) {
            return result;
        }
		try {
			List<Contact> list = chatManager.getChatRooms();
			Map<String, String> list2 = new HashMap<String, String>();
			for (int i = 0; i < list.size(); i++) {
				Contact contact = list.get(i);
				// Rooms already in the map only get their name refreshed; members are fetched only
				// for newly added rooms.
				ChatRoom roomX = _chatRoomMap.get(contact.getJID());
				if (null == roomX) {
					IChatMUC chat = chatManager.getMUCChat(contact);
					if (null == chat) {
						chat = chatManager.createMUCChat(contact,
								_messageListener);
					}
					roomX = new ChatRoom(chat);
					roomX.roomName = contact.getName();
					roomX._roomMembers = roomX.getMembers();
					_chatRoomMap.put(contact.getJID(), roomX);
				} else {
					roomX.roomName = contact.getName();
				}
				// Collects the room JIDs seen on the server this round, taken from each chat's own
				// JID, as the set of entries to keep.
				list2.put(roomX.getRoomID(), roomX.getRoomID());
			}
			// 移除服务器上已不存在的聊天室
			Iterator<String> iter = _chatRoomMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				// An empty server list removes nothing: map {A,B} with server {A} drops B, with
				// server {} keeps both.
				if (list2.size() <= 0 || list2.containsKey(key)) {
				} else {
					// Removal through the iterator is supported on a ConcurrentHashMap key set and
					// does not throw on concurrent change.
					iter.remove();
				}
			}
            result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}

    // 移除聊天室
	public void removeRoom(String roomID) {
        // Nothing is removed while the facade is unavailable.
        IXmppFacade xmppFacade = XMPPService.getXmppFacade();
        if (xmppFacade == null) {
            return;
        }
		// Only drops the local entry; no call goes to the server or the chat.
		_chatRoomMap.remove(roomID);
	}

    // 判断聊天室是否存在
	public Boolean chatRoomExist(String roomID) {
		if (_chatRoomMap.containsKey(roomID)) {
            return true;
        }
		return false;
	}

    // 获取聊天室映射表
	public Map<String, ChatRoom> getChatRoomMap() {
		// Returns the live map itself, so changes callers make alter the manager's state directly.
		return _chatRoomMap;
	}

}
