/*
 * Owns the service's single XMPP connection. login() reads the account from the preferences,
 * connects and authenticates, then creates the chat manager that sendPresence, history and
 * reconnection depend on, so those calls need a successful login first. Login failures and Smack
 * connection events reach every registered IBeemConnectionListener. The constructor registers
 * parsers with Smack's process-wide ProviderManager so archive replies arrive as Archived objects
 * that carry a message and its time.
 */
package com.beem.project.beem.service;

import android.content.SharedPreferences;
import android.os.RemoteException;

import com.beem.project.beem.service.aidl.IBeemConnectionListener;
import com.beem.project.beem.service.aidl.IXmppConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The XMPP connection, set up from the default preferences XMPPService writes (server, port,
 * account_username as user@domain, account_password, connection_resource).
 */
public class XmppConnectionAdapter implements IXmppConnection {

    /**
     * Namespace of the server's message archive, used both to build the query and to register and
     * look up the result extension.
     */
    private static final String MAM = "urn:xmpp:mam:2";
    private final SharedPreferences mPrefs;
    /**
     * Copy-on-write, so notification loops can iterate while another thread adds a listener;
     * addConnectionListener keeps duplicates out.
     */
    private final List<IBeemConnectionListener> mListeners = new CopyOnWriteArrayList<IBeemConnectionListener>();
    /**
     * Null until the first login. After a disconnect it stays set but is no longer connected, so
     * the next login builds a fresh connection.
     */
    private XMPPConnection mConnection;
    /**
     * Replaced after each successful authentication and null until the first one.
     */
    private ChatManagerAdapter mChatManager;
    /**
     * Message of the last failed login; it stays until the next failure overwrites it.
     */
    private String mErrorMessage;

    public XmppConnectionAdapter(SharedPreferences prefs) {
        mPrefs = prefs;
        // Registered before any packet arrives, so archive results parse into Archived and delay
        // elements parse into Stamp.
        ProviderManager.getInstance().addExtensionProvider("result", MAM, new ArchivedProvider());
        ProviderManager.getInstance().addExtensionProvider("delay", "urn:xmpp:delay", new StampProvider());
    }

    @Override
    public synchronized boolean login() {
        String user = mPrefs.getString("account_username", "");
        String host = StringUtils.parseServer(user);
        if (mPrefs.getBoolean("settings_key_specific_server", false)
                && mPrefs.getString("settings_key_xmpp_server", "").length() > 0) {
            host = mPrefs.getString("settings_key_xmpp_server", "");
        }
        int port = Integer.parseInt(mPrefs.getString("settings_key_xmpp_port", "5222"));
        try {
            // A live connection is reused and a missing or dropped one is rebuilt; only a newly
            // built connection gets the event Listener, so each connection object has one.
            if (mConnection == null || !mConnection.isConnected()) {
                ConnectionConfiguration config = new ConnectionConfiguration(host, port, StringUtils.parseServer(user));
                // No initial presence is sent on login; presence goes out explicitly through
                // sendPresence.
                config.setSendPresence(false);
                mConnection = new XMPPConnection(config);
                mConnection.connect();
                mConnection.addConnectionListener(new Listener());
            }
            // When already authenticated, a repeat call returns true without logging in again or
            // replacing the chat manager.
            if (!mConnection.isAuthenticated()) {
                mConnection.login(StringUtils.parseName(user), mPrefs.getString("account_password", ""),
                        mPrefs.getString("connection_resource", "ibu"));
                mChatManager = new ChatManagerAdapter(mConnection, mPrefs);
            }
            return true;
        } catch (XMPPException e) {
            mErrorMessage = String.valueOf(e.getMessage());
            for (IBeemConnectionListener l : mListeners) {
                try {
                    l.connectionFailed(mErrorMessage);
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        // A socket that is open but not logged in counts as disconnected.
        return mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated();
    }

    @Override
    public void addConnectionListener(IBeemConnectionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public String getErrorMessage() {
        return mErrorMessage;
    }

    public ChatManagerAdapter getChatManager() {
        return mChatManager;
    }

    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    public void sendPresence(PresenceAdapter presence) {
        // When the chat manager's leave reports true for the recipient, this presence is not sent
        // here.
        if (!mChatManager.leave(presence.mPresence.getTo())) {
            mConnection.sendPacket(presence.mPresence);
        }
    }

    /** Fetches this account's server archive and hands it to the chats as history (type 100). */
    public void history() {
        if (mConnection == null || !mConnection.isConnected()) {
            return;
        }
        IQ query = new IQ() {
            @Override
            public String getChildElementXML() {
                // Caps the reply at 500 archived messages through result set management.
                return "<query xmlns='" + MAM + "'><set xmlns='http://jabber.org/protocol/rsm'><max>500</max></set></query>";
            }
        };
        query.setType(IQ.Type.SET);
        // Both collectors exist before the query is sent, so neither the result messages nor the
        // final reply can arrive unseen.
        PacketCollector results = mConnection.createPacketCollector(new PacketExtensionFilter("result", MAM));
        PacketCollector done = mConnection.createPacketCollector(new PacketIDFilter(query.getPacketID()));
        mConnection.sendPacket(query);
        // Waits up to 10 seconds for the reply that carries the query's packet id and ends the
        // result stream. Results queued by then are processed below either way.
        done.nextResult(10000);
        done.cancel();
        for (Packet p = results.pollResult(); p != null; p = results.pollResult()) {
            String from = p.getFrom();
            if (from != null && !from.equalsIgnoreCase(StringUtils.parseBareAddress(String.valueOf(mConnection.getUser())))) {
                continue;
            }
            Archived a = (Archived) p.getExtension("result", MAM);
            if (a.mMessage != null) {
                // Each message goes out with its archive time, or with the parse time if the
                // result had no delay stamp.
                mChatManager.dispatch(a.mMessage, a.mStamp, Message.MSG_TYPE_HISTORY);
            }
        }
        results.cancel();
    }

    /** The time of a delayed (offline or archived) message, XEP-0203. */
    static class Stamp implements PacketExtension {
        Date mDate = new Date();

        public String getElementName() {
            return "delay";
        }

        public String getNamespace() {
            return "urn:xmpp:delay";
        }

        public String toXML() {
            return "";
        }
    }

    private static class StampProvider implements PacketExtensionProvider {
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            Stamp stamp = new Stamp();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
            // Fractional seconds such as .123 are stripped because the pattern has no field for
            // them; X reads a Z or a numeric offset.
            stamp.mDate = format.parse(parser.getAttributeValue("", "stamp").replaceAll("\\.\\d+", ""));
            // Consumes events up to the closing delay tag so the caller's parser resumes just
            // after this element.
            while (parser.next() != XmlPullParser.END_TAG || !"delay".equals(parser.getName())) {
            }
            return stamp;
        }
    }

    private static class Archived implements PacketExtension {
        org.jivesoftware.smack.packet.Message mMessage;
        Date mStamp = new Date();

        public String getElementName() {
            return "result";
        }

        public String getNamespace() {
            return MAM;
        }

        public String toXML() {
            return "";
        }
    }

    private static class ArchivedProvider implements PacketExtensionProvider {
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            Archived a = new Archived();
            // Walks the result element up to its own end tag. The nested parsers stop on their
            // closing tags, so the loop resumes after each delay or message.
            while (!(parser.next() == XmlPullParser.END_TAG && "result".equals(parser.getName()))) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("delay".equals(parser.getName())) {
                    a.mStamp = ((Stamp) new StampProvider().parseExtension(parser)).mDate;
                } else if ("message".equals(parser.getName())) {
                    a.mMessage = (org.jivesoftware.smack.packet.Message) PacketParserUtils.parseMessage(parser);
                }
            }
            return a;
        }
    }

    /**
     * Relays Smack connection events to every remote listener without the exception details. A
     * RemoteException from one listener is printed, and the rest are still notified.
     */
    private class Listener implements ConnectionListener {
        public void connectionClosed() {
            for (IBeemConnectionListener l : mListeners) {
                try {
                    l.connectionClosed();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void connectionClosedOnError(Exception error) {
            for (IBeemConnectionListener l : mListeners) {
                try {
                    l.connectionClosedOnError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void reconnectingIn(int seconds) {
            for (IBeemConnectionListener l : mListeners) {
                try {
                    l.reconnectingIn(seconds);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void reconnectionSuccessful() {
            // Rooms are rejoined before listeners hear of the reconnection.
            mChatManager.rejoin();
            for (IBeemConnectionListener l : mListeners) {
                try {
                    l.reconnectionSuccessful();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void reconnectionFailed(Exception error) {
            for (IBeemConnectionListener l : mListeners) {
                try {
                    l.reconnectionFailed();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
