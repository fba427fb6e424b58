/*
 * Routes the chats of one logged-in XMPP connection. A packet listener sends every incoming
 * message stanza to dispatch. dispatch filters the stanza, then hands it to a room adapter in
 * mRooms or to a one-to-one or group chat in mChats, which it creates on first contact.
 * Chat-manager listeners are told about new chats and rooms. Rooms and groups are also stored as
 * server bookmarks, and rejoin reads those back once the first listener arrives. bookmarks(),
 * bookmark() and joinRoom share the object lock, while chat creation locks mChats, so two threads
 * never build two adapters for one address.
 */
package com.beem.project.beem.service;

import android.content.SharedPreferences;
import android.os.RemoteException;

import com.beem.project.beem.service.aidl.IChat;
import com.beem.project.beem.service.aidl.IChatMUC;
import com.beem.project.beem.service.aidl.IChatManager;
import com.beem.project.beem.service.aidl.IChatManagerListener;
import com.beem.project.beem.service.aidl.IMessageListener;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.bookmark.BookmarkManager;
import org.jivesoftware.smackx.bookmark.BookmarkedConference;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.MUCAdmin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chats of one connection. One-to-one chats are keyed by bare address; an address on a "muc."
 * domain is a group whose room is joined and whose messages come through the one-to-one listeners.
 * Multi-user rooms (meetings) are kept as bookmarks on the server so getChatRooms finds them again.
 */
public class ChatManagerAdapter implements IChatManager {

    private final Connection mConnection;
    private final SharedPreferences mPrefs;
    private final String mNick;
    /**
     * Keyed by bare address, e.g. a peer or a "muc." group; entries are only added, in dispatch
     * and createChat.
     */
    private final Map<String, ChatAdapter> mChats = new ConcurrentHashMap<String, ChatAdapter>();
    /**
     * Keyed by room bare address; filled only by joinRoom and emptied by leave and destoryRoom.
     */
    private final Map<String, ChatMUCAdapter> mRooms = new ConcurrentHashMap<String, ChatMUCAdapter>();
    /**
     * Copy-on-write, so dispatch can iterate on the packet thread while a client adds a listener.
     */
    private final List<IChatManagerListener> mListeners = new CopyOnWriteArrayList<IChatManagerListener>();

    ChatManagerAdapter(Connection connection, SharedPreferences prefs) {
        mConnection = connection;
        mPrefs = prefs;
        // Taken from the logged-in user, e.g. "alice" from alice@host/res; it is the nick used in
        // rooms and the key that drops echoes of our own room messages.
        mNick = StringUtils.parseName(connection.getUser());
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // Live messages pass no stamp, so each keeps the type taken from its own packet.
                dispatch((org.jivesoftware.smack.packet.Message) packet, null, Message.MSG_TYPE_CHAT);
            }
        }, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
        MultiUserChat.addInvitationListener(connection, new InvitationListener() {
            @Override
            public void invitationReceived(Connection conn, String room, String inviter, String reason,
                    String password, org.jivesoftware.smack.packet.Message message) {
                try {
                    // Invited rooms are joined with local false: a room that no longer exists
                    // throws here and its bookmark is dropped, and an existing one is bookmarked
                    // and reported to the manager listeners. Any failure is only logged.
                    ChatMUCAdapter muc = joinRoom(room, mNick, null, false);
                    for (IChatManagerListener l : mListeners) {
                        l.chatMucCreated(muc, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Goes online (the server then hands over offline messages) and joins the groups and rooms kept
     * as bookmarks; runs once the first chat listener is there, so that their messages have
     * somewhere to go, and after each reconnection.
     */
    void rejoin() {
        // Without a connection there is nothing to announce or join; a later reconnection calls
        // this again.
        if (!mConnection.isConnected()) {
            return;
        }
        mConnection.sendPacket(new Presence(Presence.Type.available));
        Collection<BookmarkedConference> bookmarks;
        try {
            // If the bookmarks can't be read, nothing is joined.
            bookmarks = bookmarks();
        } catch (XMPPException e) {
            e.printStackTrace();
            return;
        }
        for (BookmarkedConference b : bookmarks) {
            try {
                // A group without an adapter goes through createChat, which creates, announces,
                // joins and bookmarks it. An existing group is joined again only if it has left
                // the room.
                if (isGroup(b.getJid())) {
                    ChatAdapter chat = mChats.get(b.getJid());
                    if (chat == null) {
                        createChat(new Contact(b.getJid()), null);
                    } else {
                        chat.join();
                    }
                } else if (mRooms.containsKey(b.getJid())) {
                    // A known room rejoins the same MultiUserChat without history and keeps its
                    // adapter and listeners; other rooms are joined fresh under their bookmarked
                    // name.
                    mRooms.get(b.getJid()).mMuc.join(mNick, null, noHistory(), 5000);
                } else {
                    joinRoom(b.getJid(), mNick, b.getName(), false);
                }
            } catch (XMPPException e) {
                // A failure on one bookmark is logged and the loop goes on with the rest.
                e.printStackTrace();
            }
        }
    }

    private static boolean isGroup(String jid) {
        return StringUtils.parseServer(jid).startsWith("muc.");
    }

    private static DiscussionHistory noHistory() {
        DiscussionHistory history = new DiscussionHistory();
        // Zero stanzas, so joining a room does not replay its backlog, which dispatch would take
        // for new messages.
        history.setMaxStanzas(0);
        return history;
    }

    /** A copy of the bookmarked rooms; bookmarks are read and changed under one lock, as their packets share one list. */
    private synchronized List<BookmarkedConference> bookmarks() throws XMPPException {
        return new ArrayList<BookmarkedConference>(BookmarkManager.getBookmarkManager(mConnection).getBookmarkedConferences());
    }

    private synchronized void bookmark(String room, String name, boolean add) {
        try {
            BookmarkManager manager = BookmarkManager.getBookmarkManager(mConnection);
            if (add) {
                // Added with autojoin set and our nick; removal is by room address. Errors are
                // logged, not thrown, so callers carry on either way.
                manager.addBookmarkedConference(name, room, true, mNick, null);
            } else {
                manager.removeBookmarkedConference(room);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean muted(String room) {
        // Rooms are unmuted until setReceive stores true for their bare address.
        return mPrefs.getBoolean("beem_mute_" + room, false);
    }

    public void setReceive(String occupant, int flag) {
        // The bare address is stored, so "room/nick" and "room" share one flag; commit writes
        // synchronously.
        mPrefs.edit().putBoolean("beem_mute_" + StringUtils.parseBareAddress(occupant), flag == 0).commit();
    }

    /** Hands an incoming (or archived, stamp given) message to the chat or room it belongs to. */
    void dispatch(org.jivesoftware.smack.packet.Message packet, Date stamp, int type) {
        String from = packet.getFrom();
        // A stanza without a sender can't be routed and is dropped.
        if (from == null) {
            return;
        }
        String bare = StringUtils.parseBareAddress(from);
        boolean fromRoom = packet.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat;
        // The && binds tighter than the ||. A stanza is dropped when it has neither a body nor our
        // x element, or when it is not a groupchat message but carries a muc#user element, such as
        // an invitation, which the invitation listener handles.
        if (packet.getBody() == null && packet.getExtension("x", Message.NAMESPACE) == null
                || !fromRoom && packet.getExtension("x", "http://jabber.org/protocol/muc#user") != null) {
            return;
        }
        // Archived messages with an empty body are dropped.
        if (stamp != null && (packet.getBody() == null || packet.getBody().length() == 0)) {
            return;
        }
        // Our own room messages echoed back and groupchat from a muted address are dropped; muting
        // affects only groupchat.
        if (fromRoom && (mNick.equals(StringUtils.parseResource(from)) || muted(bare))) {
            return;
        }
        Message msg = new Message(packet, stamp);
        // Archived messages take the caller's type, e.g. MSG_TYPE_HISTORY, and live ones keep
        // their packet's type.
        if (stamp != null) {
            msg.setType(type);
        }
        try {
            ChatMUCAdapter room = mRooms.get(bare);
            if (room != null) {
                // Only groupchat reaches the room; private messages from its occupants stop at the
                // return below. Manager listeners see it only when no client took the room through
                // createMUCChat.
                if (fromRoom) {
                    for (IMessageListener l : room.mListeners) {
                        l.processMUCMessage(room, msg);
                    }
                    if (!room.mLocal) {
                        for (IChatManagerListener l : mListeners) {
                            l.processMUCMessage(room, msg);
                        }
                    }
                }
                return;
            }
            // An archived message that we sent is filed under its recipient, e.g. from me@h/res to
            // bob@h gives bob@h, so our own messages show in the right chat.
            String peer = stamp != null && bare.equals(StringUtils.parseBareAddress(mConnection.getUser()))
                    ? StringUtils.parseBareAddress(packet.getTo()) : bare;
            ChatAdapter chat;
            boolean created = false;
            // Get-or-create under the map lock, with listeners told outside it. Unlike createChat,
            // a chat made here is neither joined nor bookmarked.
            synchronized (mChats) {
                chat = mChats.get(peer);
                if (chat == null) {
                    chat = new ChatAdapter(peer);
                    mChats.put(peer, chat);
                    created = true;
                }
            }
            if (created) {
                for (IChatManagerListener l : mListeners) {
                    l.chatCreated(chat, false);
                }
            }
            for (IMessageListener l : chat.mListeners) {
                l.processMessage(chat, msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IChat getChat(Contact contact) {
        // Null until dispatch or createChat has made the chat.
        return mChats.get(contact.getJID());
    }

    @Override
    public IChat createChat(Contact contact, IMessageListener listener) {
        ChatAdapter chat;
        boolean created = false;
        synchronized (mChats) {
            chat = mChats.get(contact.getJID());
            if (chat == null) {
                chat = new ChatAdapter(contact.getJID());
                mChats.put(contact.getJID(), chat);
                created = true;
            }
        }
        if (created) {
            // A new group is announced, joined with 20 stanzas of history and bookmarked; a new
            // one-to-one chat is not announced here.
            if (chat.mMuc != null) {
                for (IChatManagerListener l : mListeners) {
                    try {
                        l.chatCreated(chat, false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                chat.join();
                bookmark(contact.getJID(), contact.getName(), true);
            }
        }
        if (listener != null) {
            // The listener is added on every call; duplicates are ignored.
            chat.addMessageListener(listener);
        }
        return chat;
    }

    @Override
    public void addChatCreationListener(IChatManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        // Checked after the add, so rejoin starts on a new thread, off the caller's thread, once
        // the first listener is registered and again if that sole listener is added again.
        if (mListeners.size() == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    rejoin();
                }
            }).start();
        }
    }

    @Override
    public IChatMUC getMUCChat(Contact contact) {
        ChatMUCAdapter room = mRooms.get(contact.getJID());
        // Rooms joined only on an invitation or at login are hidden, until createMUCChat marks
        // them local.
        return room != null && room.mLocal ? room : null;
    }

    @Override
    public IChatMUC createMUCChat(Contact contact, IMessageListener listener) throws RemoteException {
        // The contact's resource is the nick, e.g. room@conf/ann joins as ann; with no resource
        // our own nick is used. An adapter already in mRooms is returned as is, so the nick is
        // then ignored.
        String nick = contact.getRes().length() > 0 ? contact.getRes() : mNick;
        try {
            ChatMUCAdapter muc = joinRoom(contact.getJID(), nick, contact.getName(), true);
            // Set after the join, so from then on the room hands its messages only to its own
            // listeners.
            muc.mLocal = true;
            muc.addMessageListener(listener);
            return muc;
        } catch (XMPPException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Synchronized so that an invitation, rejoin and createMUCChat can't join one room twice; an
     * existing adapter is returned without changing its local flag or name.
     */
    private synchronized ChatMUCAdapter joinRoom(String room, String nick, String name, boolean local) throws XMPPException {
        ChatMUCAdapter adapter = mRooms.get(room);
        if (adapter != null) {
            return adapter;
        }
        MultiUserChat muc = new MultiUserChat(mConnection, room);
        boolean exists = true;
        try {
            // A disco#info answer means the room exists; any error is taken as absent.
            ServiceDiscoveryManager.getInstanceFor(mConnection).discoverInfo(room);
        } catch (XMPPException e) {
            exists = false;
        }
        // Only a local request may create a room; a vanished room from an invitation or a bookmark
        // loses its bookmark instead.
        if (!exists && !local) {
            bookmark(room, null, false);
            throw new XMPPException("no room " + room);
        }
        muc.join(nick, null, noHistory(), 5000);
        if (!exists) {
            // Submitting an empty form accepts the default configuration (XEP-0045 instant room),
            // which unlocks the room just created.
            muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        }
        adapter = new ChatMUCAdapter(muc, local);
        // A given name is kept unless it is null or just the room's user part. For example, name
        // "Team" stays, while name "r1" for r1@conf triggers a disco lookup.
        adapter.mName = name != null && !name.equals(StringUtils.parseName(room)) ? name : roomName(room);
        mRooms.put(room, adapter);
        // The bookmark is rewritten on every new join, carrying the resolved name.
        bookmark(room, adapter.mName, true);
        return adapter;
    }

    private String roomName(String room) {
        try {
            DiscoverInfo info = ServiceDiscoveryManager.getInstanceFor(mConnection).discoverInfo(room);
            Iterator<DiscoverInfo.Identity> it = info.getIdentities();
            // The first identity's name is used if it is non-empty; otherwise, or on error, the
            // result falls back to the room's user part.
            String name = it.hasNext() ? it.next().getName() : null;
            if (name != null && name.length() > 0) {
                return name;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return StringUtils.parseName(room);
    }

    @Override
    public List<Contact> getChatRooms() throws RemoteException {
        List<Contact> rooms = new ArrayList<Contact>();
        try {
            // bookmarks() returns a copy, so removing stale bookmarks inside the loop doesn't
            // disturb the iteration.
            for (BookmarkedConference b : bookmarks()) {
                if (isGroup(b.getJid())) {
                    continue;
                }
                try {
                    ServiceDiscoveryManager.getInstanceFor(mConnection).discoverInfo(b.getJid());
                    // The "/nick" resource makes createMUCChat join with our own nick; each room
                    // costs two disco queries.
                    rooms.add(new Contact(b.getJid() + "/" + mNick, roomName(b.getJid())));
                } catch (XMPPException gone) {
                    // A room that no longer answers disco loses its bookmark and is left out.
                    bookmark(b.getJid(), null, false);
                }
            }
        } catch (XMPPException e) {
            throw new RemoteException(e.getMessage());
        }
        return rooms;
    }

    /** Leaves the room addressed by a presence to "room/nick"; false if it is no room of ours. */
    boolean leave(String to) {
        // For example, a presence to room@conf/me removes room@conf. The adapter is removed before
        // leaving, so dispatch stops routing to it.
        ChatMUCAdapter room = mRooms.remove(StringUtils.parseBareAddress(to));
        if (room == null) {
            return false;
        }
        room.mMuc.leave();
        bookmark(room.mMuc.getRoom(), null, false);
        return true;
    }

    /** A one-to-one chat, or a group on a "muc." domain. */
    class ChatAdapter implements IChat {

        final String mJID;
        /**
         * Non-null only for "muc." groups; every call to join in this class is guarded by that
         * check.
         */
        final MultiUserChat mMuc;
        final List<IMessageListener> mListeners = new CopyOnWriteArrayList<IMessageListener>();

        ChatAdapter(String jid) {
            mJID = jid;
            mMuc = isGroup(jid) ? new MultiUserChat(mConnection, jid) : null;
        }

        void join() {
            try {
                if (!mMuc.isJoined()) {
                    DiscussionHistory history = new DiscussionHistory();
                    // Groups fetch their last 20 stanzas on join, and dispatch delivers them as
                    // live messages. Errors are only logged.
                    history.setMaxStanzas(20);
                    mMuc.join(mNick, null, history, 5000);
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void sendMessage(Message message, String kind) throws RemoteException {
            String to = message.getTo() == null ? mJID : message.getTo();
            org.jivesoftware.smack.packet.Message.Type type = org.jivesoftware.smack.packet.Message.Type.chat;
            if (mMuc != null && StringUtils.parseResource(to).length() == 0) {
                join();
                to = mJID;
                type = org.jivesoftware.smack.packet.Message.Type.groupchat;
            }
            mConnection.sendPacket(message.toSmack(to, type, kind));
        }

        @Override
        public void addMessageListener(IMessageListener listener) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * A multi-user room (meeting). A room taken through createMUCChat (mLocal) hands its messages
     * to its own listeners; one joined on an invitation or at login, to the chat manager listeners.
     */
    class ChatMUCAdapter implements IChatMUC {

        final MultiUserChat mMuc;
        /**
         * Set false at creation and turned true by createMUCChat; read by dispatch and getMUCChat.
         */
        boolean mLocal;
        String mName;
        final List<IMessageListener> mListeners = new CopyOnWriteArrayList<IMessageListener>();

        ChatMUCAdapter(MultiUserChat muc, boolean local) {
            mMuc = muc;
            mLocal = local;
        }

        @Override
        public Contact getRoom() {
            return new Contact(mMuc.getRoom(), mName);
        }

        @Override
        public void addMessageListener(IMessageListener listener) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        @Override
        public void sendMessage(Message message, String kind) {
            // Always groupchat to the room's bare address, whatever the message's own recipient.
            mConnection.sendPacket(message.toSmack(mMuc.getRoom(),
                    org.jivesoftware.smack.packet.Message.Type.groupchat, kind));
        }

        @Override
        public void changeRoomName(String name) throws RemoteException {
            try {
                Form form = mMuc.getConfigurationForm();
                Form answer = form.createAnswerForm();
                // Every field other than hidden, fixed or unnamed ones is answered with its
                // current value, so only the room name changes.
                for (Iterator<FormField> it = form.getFields(); it.hasNext();) {
                    FormField f = it.next();
                    if (f.getVariable() != null && !FormField.TYPE_HIDDEN.equals(f.getType())
                            && !FormField.TYPE_FIXED.equals(f.getType())) {
                        answer.setDefaultAnswer(f.getVariable());
                    }
                }
                answer.setAnswer("muc#roomconfig_roomname", name);
                mMuc.sendConfigurationForm(answer);
                // The local name and the bookmark change only after the server accepts the form.
                mName = name;
                bookmark(mMuc.getRoom(), name, true);
            } catch (XMPPException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        private String jid(Contact contact) {
            // For example, "ann" becomes "ann@" plus the service name, while an address that has
            // '@' after its first character is kept.
            return contact.getJID().indexOf('@') > 0 ? contact.getJID()
                    : contact.getJID() + "@" + mConnection.getServiceName();
        }

        @Override
        public void inviteContact(Contact contact) throws RemoteException {
            try {
                // Membership is granted first for members-only rooms; if that fails it is logged
                // and the invitation is still sent.
                mMuc.grantMembership(jid(contact));
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            mMuc.invite(jid(contact), "");
        }

        @Override
        public void KickContact(Contact contact) throws RemoteException {
            try {
                mMuc.revokeMembership(jid(contact));
                // The occupant is looked up under a nick equal to their user part; only if present
                // is that nick kicked.
                if (mMuc.getOccupant(mMuc.getRoom() + "/" + StringUtils.parseName(jid(contact))) != null) {
                    mMuc.kickParticipant(StringUtils.parseName(jid(contact)), "");
                }
            } catch (XMPPException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        /** The room's users with the given affiliations (muc#admin list query). */
        private List<Contact> affiliates(String... affiliations) throws XMPPException {
            List<Contact> list = new ArrayList<Contact>();
            for (String affiliation : affiliations) {
                MUCAdmin iq = new MUCAdmin();
                iq.setTo(mMuc.getRoom());
                iq.addItem(new MUCAdmin.Item(affiliation, null));
                // The collector is registered before sending so the reply can't be missed. Each
                // affiliation waits up to 5000 ms, and the first failed query throws and ends the
                // whole list.
                PacketCollector collector = mConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                mConnection.sendPacket(iq);
                Packet answer = collector.nextResult(5000);
                collector.cancel();
                if (!(answer instanceof MUCAdmin) || ((IQ) answer).getType() == IQ.Type.ERROR) {
                    throw new XMPPException(answer == null ? "no reply" : String.valueOf(answer.getError()));
                }
                for (Iterator<MUCAdmin.Item> it = ((MUCAdmin) answer).getItems(); it.hasNext();) {
                    list.add(new Contact(it.next().getJid()));
                }
            }
            return list;
        }

        @Override
        public List<Contact> getMembers() throws RemoteException {
            try {
                return affiliates("owner", "admin", "member");
            } catch (XMPPException e) {
                List<Contact> members = new ArrayList<Contact>();
                for (Iterator<String> it = mMuc.getOccupants(); it.hasNext();) {
                    // The fallback lists present occupants, rebuilding each address from the nick,
                    // e.g. room@conf/ann gives ann plus "@" plus the service name.
                    members.add(new Contact(StringUtils.parseResource(it.next()) + "@" + mConnection.getServiceName()));
                }
                return members;
            }
        }

        @Override
        public List<Contact> getOwners() throws RemoteException {
            try {
                return affiliates("owner");
            } catch (XMPPException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void destoryRoom(String room) throws RemoteException {
            try {
                mMuc.destroy("", null);
            } catch (XMPPException e) {
                // If destroy fails the method throws before cleanup, so the room stays in mRooms
                // and stays bookmarked.
                throw new RemoteException(e.getMessage());
            }
            mRooms.remove(mMuc.getRoom());
            bookmark(mMuc.getRoom(), null, false);
        }
    }
}
