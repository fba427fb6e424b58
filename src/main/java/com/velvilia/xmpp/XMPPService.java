/*
 * Keeps one process-wide client for an XMPP service that runs in BeemService and is reached
 * through an AIDL facade. Callers first call getInstance and startService, which binds the service
 * and sets the static facade once the binding completes. Login then runs a LoginTask on that
 * facade. On success the task registers chat listeners, creates the connection, sends any queued
 * outgoing messages and broadcasts the registered success actions. Each send method tags a Message
 * with a subtype from 600 to 606 and sends it on that contact's chat, or queues it while there is
 * no live connection. Incoming private and group messages are acknowledged, parsed by subtype and
 * passed to the matching listener. Account and server settings are kept in the default
 * SharedPreferences.
 */
package com.velvilia.xmpp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.beem.project.beem.BeemService;
import com.beem.project.beem.service.Contact;
import com.beem.project.beem.service.LoginAsyncTask;
import com.beem.project.beem.service.Message;
import com.beem.project.beem.service.aidl.IBeemConnectionListener;
import com.beem.project.beem.service.aidl.IChat;
import com.beem.project.beem.service.aidl.IChatMUC;
import com.beem.project.beem.service.aidl.IChatManager;
import com.beem.project.beem.service.aidl.IChatManagerListener;
import com.beem.project.beem.service.aidl.IMessageListener;
import com.beem.project.beem.service.aidl.IXmppConnection;
import com.beem.project.beem.service.aidl.IXmppFacade;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Singleton with a private constructor, so every instance is made by getInstance; the facade, the
 * service intent and the broadcast action lists are static and outlive releaseInstance.
 */
public class XMPPService {

    /**
     * Application Context
     */
    private Context _context;
    /**
     * True if the service is already bound, false otherwise
     */
    private boolean _running;
    /**
     * The XMPP Facade interface used to interact with the remote service
     */
    private static IXmppFacade _xmppFacade;
    /**
     * Internal use. The service connection { @link XMPPServiceConnection}
     */
    private final XMPPServiceConnection _servConn = new XMPPServiceConnection();
    /**
     * Internal use. The login task { @link LoginAsyncTask}
     */
    private AsyncTask<IXmppFacade, Integer, Boolean> _task = null;
    /**
     * The service intent
     */
    private static Intent SERVICE_INTENT;
    /**
     * The XMPP Service listener {@link XMPPServiceListener}
     */
    private XMPPServiceListener _listener;
    /**
     * The XMPP Service Definition
     */
    private static XMPPService _xmppService = null;
    /**
     * The chat manager listener
     */
    private final IChatManagerListener _chatManagerListener = new ChatManagerListener();
    /**
     * The message listener
     */
    private final IMessageListener _messageListener = new MessageListener();

    /**
     * Null until a login succeeds; each send method checks it and isConnected() to choose between
     * sending now and queuing.
     */
    private IXmppConnection _xmppConnection;
    /**
     * Receives group chat events from ChatManagerListener; while it is null, incoming group
     * messages are not delivered anywhere.
     */
    private ChatRoomsManagerListener _chatListener;

    /**
     * Attached to the connection in LoginTask.onPostExecute; closing on error, a failed reconnect
     * and a failed connect each broadcast every registered fail-connect action, while a normal
     * close and the reconnect countdown are ignored.
     */
    IBeemConnectionListener _connectionListener = new IBeemConnectionListener.Stub() {
        @Override
        public void connectionClosedOnError() throws RemoteException {
            sendFailConnectBroadCast();
        }

        @Override
        public void connectionClosed() throws RemoteException {
        }

        @Override
        public void reconnectionFailed() throws RemoteException {
            sendFailConnectBroadCast();
        }

        @Override
        public void reconnectingIn(int seconds) throws RemoteException {
        }

        @Override
        public void reconnectionSuccessful() throws RemoteException {
            // Works on its own thread so the one-second wait and the resend stay off the thread
            // that calls back. The thread holds the queue's monitor the whole time, so a send that
            // needs to queue waits until the flush has finished.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (_sendMessageQueue) {
                        try {
                            // Waits about one second before resending; an interrupt is only logged
                            // and the flush still goes ahead.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Copies the queue and clears it before resending, because sendMessage
                        // adds a message back to this same list when the connection is still down.
                        // Iterating over the live list would then change it during the loop; the
                        // copy sends each message once and leaves any that are re-queued for the
                        // next flush.
                        ArrayList<Message> tmp = new ArrayList<Message>(_sendMessageQueue);
                        _sendMessageQueue.clear();
                        for (Message message : tmp) {
                            sendMessage(message);
                        }
                        // Reconnect reports the same success broadcast as the first login, so
                        // receivers cannot tell the two apart.
                        sendLoginSuccesstBroadCast();
                    }
                }
            }).start();
        }

        @Override
        public void connectionFailed(String error) throws RemoteException {
            sendFailConnectBroadCast();
        }
    };
    /**
     * Set on a successful login and shared with ChatRoomsManager; group-message handling reads its
     * room map.
     */
    private ChatRoomsManager _chatRoomsManager;
    /**
     * Outgoing messages created while not connected; every access is synchronized on the list
     * itself. It is drained after login and after reconnect, and cleared by stopService.
     */
    private ArrayList<Message> _sendMessageQueue = new ArrayList<Message>();
    /**
     * The three static lists hold intent action strings; the register methods skip duplicates, and
     * each broadcast method sends one Intent per stored action.
     */
    private static List<String> failConnectAction = new ArrayList<String>();
    private static List<String> loginSuccessAction = new ArrayList<String>();
    private static List<String> loginFaitureAction = new ArrayList<String>();

    private XMPPService() {}

    /**
     * Only the first call initialises Smack, keeps the given context and builds the service
     * intent; later calls return the same instance and ignore their context argument.
     */
    public static synchronized XMPPService getInstance(Context context) {
        if (_xmppService == null) {
            SmackAndroid.init(context);
            _xmppService = new XMPPService();
            _xmppService._context = context;
            SERVICE_INTENT = new Intent(context, BeemService.class);
        }
        return _xmppService;
    }

    /**
     * Clears only the singleton reference. The facade, service intent and action lists stay, and
     * the next getInstance builds a new instance and runs SmackAndroid.init again.
     */
    public static synchronized void releaseInstance() {
        _xmppService = null;
    }

    public void setListener(XMPPServiceListener listener) {
        _listener = listener;
    }

    /**
     * A non-empty value turns the specific-server flag on and stores the host; null or "" turns
     * the flag off and stores "".
     */
    public void setXMPPServer(String value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final SharedPreferences.Editor edit = settings.edit();

        if (value != null && value.length() > 0) {
            edit.putBoolean("settings_key_specific_server", true);
            edit.putString("settings_key_xmpp_server", value);
        } else {
            edit.putBoolean("settings_key_specific_server", false);
            edit.putString("settings_key_xmpp_server", "");
        }
        edit.commit();
    }

    /**
     * Returns "" when no server was ever stored or it was cleared.
     */
    public String getXMPPServer() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        return settings.getString("settings_key_xmpp_server", "");
    }

    /**
     * Always sets the specific-server flag too, and stores the port as text, e.g. 5223 becomes
     * "5223".
     */
    public void setXMPPPort(int value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final SharedPreferences.Editor edit = settings.edit();

        edit.putBoolean("settings_key_specific_server", true);
        edit.putString("settings_key_xmpp_port", String.valueOf(value));
        edit.commit();
    }

    /**
     * Reads the stored text back as an int, with 5222 when nothing was stored; text that is not an
     * integer makes parseInt throw NumberFormatException.
     */
    public int getXMPPPort() {
       return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(_context).getString("settings_key_xmpp_port", "5222"));
    }

    /**
     * A non-empty name also writes a fixed connection resource; clearing the name leaves the
     * stored resource as it was.
     */
    public void setUsername(String value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final SharedPreferences.Editor edit = settings.edit();

        if (value != null && value.length() > 0) {
            edit.putString("account_username", value);
            edit.putString("connection_resource", "ibu");
        } else {
            edit.putString("account_username", "");
        }
        edit.commit();
    }

    public String getUsername() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        return settings.getString("account_username", "");
    }

    /**
     * Stores null and "" alike as "".
     */
    public void setPassword(String value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final SharedPreferences.Editor edit = settings.edit();

        if (value != null && value.length() > 0) {
            edit.putString("account_password", value);
        } else {
            edit.putString("account_password", "");
        }
        edit.commit();
    }

    String getPassword() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        return settings.getString("account_password", "");
    }

    /**
     * bindService returns before the binding completes. _xmppFacade is set later in
     * onServiceConnected, so Login must run after that callback, since LoginTask gets whatever the
     * facade is when execute is called.
     */
    public synchronized boolean startService() {
        if (!_running)
            _running = _context.bindService(SERVICE_INTENT, _servConn, Context.BIND_AUTO_CREATE);
        return _running;
    }

    /**
     * Pending unsent messages are dropped first. _running goes back to false only when
     * Context.stopService reports that it stopped a service.
     */
    public synchronized void stopService() {
        synchronized (_sendMessageQueue) {
            _sendMessageQueue.clear();
        }
        if (_running)
            if (_context.stopService(SERVICE_INTENT))
                _running = false;
    }

    /**
     * Null until the first successful login has run LoginTask.onPostExecute.
     */
    public ChatRoomsManager getChatRoomsManager(){
        return _chatRoomsManager;
    }


    /**
     * Starts a task only when none exists. _task is reset to null only after a failed login, so
     * once a login succeeds, further calls do nothing.
     */
    public void Login() {
        if (_task == null) {
            _task = new LoginTask();
            _task.execute(_xmppFacade);
        }
    }

    /**
     * Resends an already built Message, mainly when the queue is flushed. The subtype chooses the
     * type string, e.g. 604 gives "loc", and a subtype outside 600–606 is neither sent nor queued.
     * While there is no live connection, every message is queued whatever its subtype.
     */
    public void sendMessage(Message message) {
        IChat chat;
        try {
            if (_xmppConnection != null && _xmppConnection.isConnected()) {
                final Contact signame = new Contact(message.getTo());
                IChatManager chatManager = _xmppFacade.getChatManager();
                chat = chatManager.getChat(signame);
                if (chat == null) {
                    // Only a chat created here gets _messageListener at creation; chats opened by
                    // the other side get it in ChatManagerListener.chatCreated.
                    chat = chatManager.createChat(signame, _messageListener);
                }
                switch (message.getSubType()) {
                    case 600:
                        // Plain text travels with an empty type string, the same one the text and
                        // ack sends use.
                        chat.sendMessage(message, "");
                        break;
                    case 601:
                        chat.sendMessage(message, "picture");
                        break;
                    case 602:
                        chat.sendMessage(message, "audio");
                        break;
                    case 603:
                        chat.sendMessage(message, "gif");
                        break;
                    case 605:
                        chat.sendMessage(message, "file");
                        break;
                    case 604:
                        chat.sendMessage(message, "loc");
                        break;
                    case 606:
                        chat.sendMessage(message, "card");
                        break;
                    default:
                        break;
                }
            } else {
                // Queued messages keep their subtype so sendMessage can choose the type string
                // again later.
                synchronized (_sendMessageQueue) {
                    _sendMessageQueue.add(message);
                }
            }

        } catch (RemoteException e) {
            // If the remote call fails, the message is logged and dropped, neither sent nor
            // queued.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the service for the history of the stored username; LoginTask calls it only on the
     * first login for that name.
     */
    public void sendHistoryMessage() {
        try {
            _xmppFacade.getHistoryMessage(getUsername());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an acknowledgement back to the sender of an incoming message, and does nothing when
     * the message has no ID. The ack value is the incoming ref when it has one, or else the
     * message ID. For example, ID "a1" with ref "" acks "a1", and ID "a1" with ref "r9" acks "r9".
     * The ack is sent at once and is never queued.
     */
    private void replyAckMessage(Message message) {

        if (message.getMsgID() == null ||
                message.getMsgID().length() <= 0) {
            return;
        }

        // The reply goes to the original sender and copies the incoming type, so a history message
        // (type 100) is acked with type 100.
        Message replyMessage = new Message(message.getFrom());
        replyMessage.setType(message.getType());
        if (message.getRef() != null &&
                message.getRef().length() > 0) {

            replyMessage.setAck(message.getRef());
        } else {
            replyMessage.setAck(message.getMsgID());
        }

        final Contact signame = new Contact(message.getFrom());
        try {
            IChatManager chatManager = _xmppFacade.getChatManager();
            IChat chat = chatManager.getChat(signame);
            if (chat == null) {
                chat = chatManager.createChat(signame, _messageListener);
            }
            chat.sendMessage(replyMessage,"");

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * The ref argument is stored in the ack field. A queued text message is later sent again by
     * sendMessage, which maps subtype 600 back to the empty type string.
     */
    public void sendTextMessage(String tousername, String text ,String nickname,String msgid,String ref){
        IChat chat;
        try {
            Message message = new Message(tousername);
            message.setBody(text);
            message.setNickName(nickname);
            message.setMsgID(msgid);
            message.setAck(ref);
            message.setSubType(600);
            if (_xmppConnection != null && _xmppConnection.isConnected()) {
                final Contact signame = new Contact(tousername);
                IChatManager chatManager = _xmppFacade.getChatManager();
                chat = chatManager.getChat(signame);
                if (chat == null) {
                    chat = chatManager.createChat(signame, _messageListener);
                }
                chat.sendMessage(message, "");

            }
           else {
                synchronized (_sendMessageQueue) {
                    _sendMessageQueue.add(message);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body packs four '|'-separated fields, e.g. ("a.jpg", "t.jpg", 640, 480) gives
     * "a.jpg|t.jpg|640|480". Receivers split on '|' and need exactly four fields, so the URLs must
     * not contain '|'.
     */
    public void sendPictureMessage(String toUsername, String srcUrl, String thumbUrl,
                                   int width, int height, int duration, int length,String nickname,String msgid,String ref){
        IChat chat;
        try {
            Message message = new Message(toUsername);
            message.setBody(String.format("%s|%s|%d|%d",srcUrl,thumbUrl,width,height));
            message.setNickName(nickname);
            message.setMsgID(msgid);
            message.setAck(ref);
            message.setSubType(601);
            if (_xmppConnection != null && _xmppConnection.isConnected()) {
                final Contact signame = new Contact(toUsername);
                IChatManager chatManager = _xmppFacade.getChatManager();
                chat = chatManager.getChat(signame);
                if (chat == null) {
                    chat = chatManager.createChat(signame, _messageListener);
                }
                chat.sendMessage(message, "picture");

            }
            else {
                synchronized (_sendMessageQueue) {
                    _sendMessageQueue.add(message);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is the link alone; receivers pass it through without parsing.
     */
    public void sendAudioMessage(String toUsername, String audioLink, int duration, int length,String nickname,String msgid,String ref){
        IChat chat;
        try {
            Message message = new Message(toUsername);
            message.setBody(audioLink);
            message.setNickName(nickname);
            message.setMsgID(msgid);
            message.setAck(ref);
            message.setSubType(602);
            if (_xmppConnection != null && _xmppConnection.isConnected()) {
                final Contact signame = new Contact(toUsername);
                IChatManager chatManager = _xmppFacade.getChatManager();
                chat = chatManager.getChat(signame);
                if (chat == null) {
                    chat = chatManager.createChat(signame, _messageListener);
                }
                chat.sendMessage(message,"audio");

            }
            else {
                synchronized (_sendMessageQueue) {
                    _sendMessageQueue.add(message);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The body is "src|thumb", e.g. "s.gif|t.gif"; the group receiver needs exactly two fields
     * after splitting on '|'.
     */
    public void sendGifMessage(String toUsername, String srcUrl, String thumbUrl,
                               int duration, int length,String nickname,String msgid,String ref){
        IChat chat;
        try {
            Message message = new Message(toUsername);
            message.setBody(String.format("%s|%s", srcUrl, thumbUrl));

            message.setNickName(nickname);
            message.setMsgID(msgid);
            message.setAck(ref);
            message.setSubType(603);
            if (_xmppConnection != null && _xmppConnection.isConnected()) {
                final Contact signame = new Contact(toUsername);
                IChatManager chatManager = _xmppFacade.getChatManager();
                chat = chatManager.getChat(signame);
                if (chat == null) {
                    chat = chatManager.createChat(signame, _messageListener);
                }
                chat.sendMessage(message,"gif");

            }
            else {
                synchronized (_sendMessageQueue) {
                    _sendMessageQueue.add(message);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The body has four '|'-separated fields: the first two arguments, a fixed literal tag, then
     * body. For example ("116.4", "39.9", ..., "Main St") gives "116.4|39.9|<tag>|Main St".
     * Receivers pass it through unparsed.
     */
    public void sendLocMessage(String toUsername, String longtitude, String dimension, String body,
                               int duration, int length,String nickname,String msgid,String ref){
        IChat chat;
        try {
            Message message = new Message(toUsername);
            message.setBody(String.format("%s|%s|%s|%s",longtitude,dimension,"[位置]",body));
            message.setNickName(nickname);
            message.setMsgID(msgid);
            message.setAck(ref);
            message.setSubType(604);
            if (_xmppConnection != null && _xmppConnection.isConnected()) {
                final Contact signame = new Contact(toUsername);
                IChatManager chatManager = _xmppFacade.getChatManager();
                chat = chatManager.getChat(signame);
                if (chat == null) {
                    chat = chatManager.createChat(signame, _messageListener);
                }
                chat.sendMessage(message,"loc");

            }
            else {
                synchronized (_sendMessageQueue) {
                    _sendMessageQueue.add(message);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The body is the link alone, sent with type "file".
     */
    public void sendFileMessage(String toUsername, String httpLink, String nickname,String msgid,String ref){
        IChat chat;
        try {
            Message message = new Message(toUsername);
            message.setBody(httpLink);
            message.setNickName(nickname);
            message.setMsgID(msgid);
            message.setAck(ref);
            message.setSubType(605);
            if (_xmppConnection != null && _xmppConnection.isConnected()) {
                final Contact signame = new Contact(toUsername);
                IChatManager chatManager = _xmppFacade.getChatManager();
                chat = chatManager.getChat(signame);
                if (chat == null) {
                    chat = chatManager.createChat(signame, _messageListener);
                }
                chat.sendMessage(message,"file");

            }
            else {
                synchronized (_sendMessageQueue) {
                    _sendMessageQueue.add(message);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The body is the title alone, sent with type "card".
     */
    public void sendCardMessage(String toUsername, String title, String nickname,String msgid,String ref){
        IChat chat;
        try {
            Message message = new Message(toUsername);
            message.setBody(title);
            message.setNickName(nickname);
            message.setMsgID(msgid);
            message.setAck(ref);
            message.setSubType(606);
            if (_xmppConnection != null && _xmppConnection.isConnected()) {
                final Contact signame = new Contact(toUsername);
                IChatManager chatManager = _xmppFacade.getChatManager();
                chat = chatManager.getChat(signame);
                if (chat == null) {
                    chat = chatManager.createChat(signame, _messageListener);
                }
                chat.sendMessage(message,"card");

            }
            else {
                synchronized (_sendMessageQueue) {
                    _sendMessageQueue.add(message);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null before onServiceConnected and again after onServiceDisconnected.
     */
    public static IXmppFacade getXmppFacade(){
        return _xmppFacade;
    }
    /**
     * A XMPPServiceConnection is used to tell when the remote service is
     * connected or disconnected.
     *
     */
    private class XMPPServiceConnection implements ServiceConnection {

        /**
         * Turns the binder into the facade proxy; the field is static, so getXmppFacade sees it
         * too.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            _xmppFacade = IXmppFacade.Stub.asInterface(service);

        }

        /**
         * Only the facade is cleared; _xmppConnection and the ChatRoomsManager's chat manager keep
         * their old references.
         */
        public void onServiceDisconnected(ComponentName name) {
            _xmppFacade = null;
        }
    }

    /**
     * Login on a background task; onPostExecute runs on the main thread once the inherited work
     * has finished.
     */
    private class LoginTask extends LoginAsyncTask {
        LoginTask() {}
        @Override
        protected void onPostExecute(final Boolean result) {
            if(result != null && result){
                try {
                    IChatManager chatManager = _xmppFacade.getChatManager();
                    chatManager.addChatCreationListener(_chatManagerListener);
                    _chatRoomsManager = ChatRoomsManager.getInstance();
                    _chatRoomsManager.chatManager = chatManager;
                    _chatRoomsManager.xmppService = XMPPService.this;
                    // The connection listener must be attached here, or a later reconnect would
                    // neither flush the queue nor broadcast.
                    _xmppConnection = _xmppFacade.createConnection();
                    _xmppConnection.addConnectionListener(_connectionListener);

                    // Now that _xmppConnection is set, queued messages are resent. Any that still
                    // find no live connection go back into the queue through sendMessage.
                    synchronized (_sendMessageQueue) {
                        ArrayList<Message> tmp = new ArrayList<Message>(_sendMessageQueue);
                        _sendMessageQueue.clear();
                        for (Message message : tmp) {
                            sendMessage(message);
                        }
                    }

                    // The flag is kept per username, so each account requests history once.
                    if (getIsFirstLogin()) {
                        sendHistoryMessage();
                        setIsFirstLogin();
                    }
                    sendLoginSuccesstBroadCast();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Runs even when a setup step above threw, because those exceptions are caught and
                // only logged.
                if (_listener != null) {
                    _listener.onLoginSucceeded();
                }
            } else if (!result) {
                if (_listener != null) {
                    _listener.onLoginFailed(getErrorMessage());
                }
                // Clearing the task lets the next Login call start a new attempt.
                _task = null;
                sendLoginFaitureBroadCast();
            }
            // Context.startService makes the service a started service, so it does not depend only
            // on the binding.
            _context.startService(SERVICE_INTENT);
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
        }

        /**
         * Cancelling also clears the send queue through stopService; _task is not reset here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            stopService();
        }
    }

    private class ChatManagerListener extends IChatManagerListener.Stub {

        public ChatManagerListener() {
        }

        @Override
        public void chatCreated(final IChat chat, final boolean createdLocally) {
            if (!createdLocally) {
                try {
                    chat.addMessageListener(_messageListener);
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void chatMucCreated(IChatMUC chatMuc, final boolean createdLocally) throws RemoteException {
            if (!createdLocally) {
                try {
                    chatMuc.addMessageListener(_messageListener);
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Private messages are handled by MessageListener on each chat, so this callback does
         * nothing.
         */
        @Override
        public void processMessage(final IChat c, final Message msg) throws RemoteException {
        }

        @Override
        public void processMUCMessage(final IChatMUC muc, final Message msg) throws RemoteException {
            // Looks up the room by its JID and creates and caches a ChatRoom on the first message,
            // so later messages reuse it. This needs _chatRoomsManager, which is set only by a
            // successful login.
            ChatRoom chatRoom = _chatRoomsManager.getChatRoomMap().get(muc.getRoom().getJID());
            if (chatRoom == null) {
                chatRoom = new ChatRoom(muc);
                chatRoom.roomName = muc.getRoom().getName();
               _chatRoomsManager.getChatRoomMap().put(muc.getRoom().getJID(), chatRoom);
            }

            // 400: error message
            if (msg.getType() == 400){
                if (_chatListener != null){
                    // A failed group message carries only room, body and timestamp; the four
                    // trailing numbers are always zero.
                    _chatListener.onMessageFailed(chatRoom,msg.getBody(), msg.getTimestamp(),0,0,0,0);
                }
            }
            else if (msg.getBody() != null && _chatListener != null){

                // Picture bodies need four fields with integer sizes, and GIF bodies need exactly
                // two fields, e.g. "s.gif|t.gif" gives src "s.gif" and thumb "t.gif". Any other
                // field count is dropped silently. Subtype 602 passes the body as the audio link,
                // and every other subtype reaches the text callback.
                switch (msg.getSubType()) {
                    case 601:
                        String[] splitImage = msg.getBody().split("\\|");
                        // Here the width and height fields go through Integer.parseInt, so "640.0"
                        // drops the message. The private chat path accepts that form.
                        if (4 == splitImage.length) {
                            int width;
                            int height;
                            try {
                                width = Integer.parseInt(splitImage[2]);
                                height = Integer.parseInt(splitImage[3]);
                            } catch (NumberFormatException e) {
                                break;
                            }
                            _chatListener.onNewIncomingPictureMessage(chatRoom,splitImage[0],
                                    splitImage[1],width,height,
                                    msg.getTimestamp(),msg.getFrom());
                        }

                        break;
                    case 602:
                        _chatListener.onNewIncomingAudioMessage(chatRoom,msg.getBody(),msg.getTimestamp(),msg.getFrom());
                        break;
                    case 603:
                         String[] splitGif = msg.getBody().split("\\|");
                        if (2 == splitGif.length) {
                            _chatListener.onNewIncomingGifMessage(chatRoom,splitGif[0],
                                    splitGif[1],msg.getTimestamp(),msg.getFrom());
                        }

                        break;
                    default:
                        // any other subtype is delivered as text
                        _chatListener.onNewIncomingTextMessage(chatRoom,msg.getBody(),msg.getTimestamp(),msg.getFrom());
                        break;
                }


            }
        }

    }

    /**
     * Handles private chat messages for every chat that has _messageListener attached.
     */
    private class MessageListener extends IMessageListener.Stub {

        public MessageListener() {
        }


        @Override
        public void processMessage(final IChat chat, final Message msg) throws RemoteException {
            // The ack goes out before any parsing, so the sender is acknowledged even when the
            // message is then dropped or no listener is set.
            replyAckMessage(msg);

            // A null nickname, ref or message ID becomes "" before any listener call, so listeners
            // never receive null for these.
            String fromName = msg.getFrom(),nickname = msg.getNickName(),ref = msg.getAck(),
                    msgid = msg.getMsgID();
            if (nickname == null){
                nickname ="";
            }
            if (ref == null){
                ref ="";
            }
            if (msgid == null){
                msgid ="";
            }
            // group chat addresses are kept whole
            if (!fromName.contains("muc.")){
                // StringUtils.parseName keeps the part before '@', e.g. "alice@host/res" becomes
                // "alice".
                fromName = StringUtils.parseName(msg.getFrom());
            }
            // The recipient address follows the same rule, so listeners get a bare name or a whole
            // group address.
            String toName = msg.getTo();
            if (!toName.contains("muc.")){
                toName = StringUtils.parseName(msg.getTo());
            }

            // 400: error message
            if (msg.getType() == 400){
                if (_listener != null){
                     _listener.onMessageFailed(fromName, msg.getBody(), msg.getTimestamp());
                }
            }
            else if (msg.getBody() != null && _listener != null){
                boolean isHistoryMessage = false;
                // 100: history message
                if(msg.getType() == 100){
                    isHistoryMessage = true;
                }

                switch (msg.getSubType()) {
                    case 600:
                        _listener.onNewIncomingTextMessage(fromName,msg.getBody(),
                                msg.getTimestamp(),nickname,ref,msgid,isHistoryMessage,toName);
                        break;
                    case 601:

                        // An empty picture body is still delivered, with empty URLs and zero width
                        // and height.
                        if (msg.getBody().equals("")) {
                            _listener.onNewIncomingPictureMessage(fromName,"",
                                    "",0,0,msg.getTimestamp(),msg.getFrom(),
                                    nickname,ref,msgid,isHistoryMessage,toName);
                        }
                        else {
                            String[] splitImage = msg.getBody().split("\\|");
                            // Any field count other than four drops the message silently, e.g.
                            // "a|b|640.5|480" is delivered with 640 and 480, but "a|b|640" is not
                            // delivered.
                            if (4 == splitImage.length) {
                                // Width and height are parsed as floats and truncated, so "640.0"
                                // and "640.7" both become 640. A non-numeric field drops the
                                // message.
                                float orig_width;
                                float orig_height;
                                try {
                                    orig_width = Float.parseFloat(splitImage[2]);
                                    orig_height = Float.parseFloat(splitImage[3]);
                                } catch (NumberFormatException e) {
                                    break;
                                }
                                int width = (int) orig_width;
                                int height = (int) orig_height;

                                _listener.onNewIncomingPictureMessage(fromName,splitImage[0],
                                        splitImage[1],width,height,msg.getTimestamp(),msg.getFrom(),
                                        nickname,ref,msgid,isHistoryMessage,toName);
                            }
                        }
                        break;
                    case 602:
                        _listener.onNewIncomingAudioMessage(fromName,msg.getBody(),
                                msg.getTimestamp(),msg.getFrom(),nickname,ref,msgid,isHistoryMessage,toName);
                        break;
                    case 603:
                        // An empty GIF body is still delivered, with "" in both URL arguments.
                        if (msg.getBody().equals("")){
                            _listener.onNewIncomingGifMessage(fromName,"",msg.getBody(),
                                    msg.getTimestamp(),msg.getFrom(),nickname,ref,msgid,isHistoryMessage,toName);
                        }
                        else {
                            // The third argument gets the whole body, not the second field, e.g.
                            // "s.gif|t.gif" gives src "s.gif" and third argument "s.gif|t.gif".
                            String[] splitGif = msg.getBody().split("\\|");
                            if (2 == splitGif.length) {
                                _listener.onNewIncomingGifMessage(fromName,splitGif[0],
                                        msg.getBody(),msg.getTimestamp(),msg.getFrom(),nickname,ref,msgid,isHistoryMessage,toName);
                            }
                        }
                        break;
                    case 605:
                        _listener.onNewIncomingFileMessage(fromName,msg.getBody(),
                                msg.getTimestamp(),nickname,ref,msgid,isHistoryMessage,toName);
                        break;
                    case 604:
                        _listener.onNewIncomingLocMessage(fromName,msg.getBody(),
                                msg.getTimestamp(),msg.getFrom(),nickname,ref,msgid,isHistoryMessage,toName);
                        break;
                    case 606:
                        _listener.onNewIncomingCardMessage(fromName,msg.getBody(),
                                msg.getTimestamp(),nickname,ref,msgid,isHistoryMessage,toName);
                        break;
                    // Subtypes outside 600–606 are acknowledged but not delivered.
                    default:
                        break;
                }
            }
        }

        /**
         * Group messages are handled by ChatManagerListener.processMUCMessage instead.
         */
        @Override
        public void processMUCMessage(IChatMUC chatGroup, Message msg) throws RemoteException {

        }

        @Override
        public void stateChanged(final IChat chat) throws RemoteException {}

        @Override
        public void otrStateChanged(String otrState) throws RemoteException {}

    }
    /**
     * Needed before group messages can be delivered; until it is set they are parsed and then
     * dropped.
     */
    public void setChatListener(ChatRoomsManagerListener chatListener){
        this._chatListener = chatListener;
    }

    public void disconnect(){

    }

    /**
     * Adds an action only once, so each broadcast sends a given action at most once.
     */
    public static void registerFailConnectAction(String action) {
        if (!failConnectAction.contains(action)) {
            failConnectAction.add(action);
        }
    }

    public static void unRegisterFailConnectAction(String action) {
        if (failConnectAction.contains(action)) {
            failConnectAction.remove(action);
        }
    }

    /**
     * Sends one Intent per registered action, in the order they were registered; an empty list
     * sends nothing.
     */
    private void sendFailConnectBroadCast() {
        if (failConnectAction != null) {
            for (int i = 0; i < failConnectAction.size(); i++) {
                _context.sendBroadcast(new Intent(failConnectAction.get(i)));
            }
        }
    }

    /**
     * The key is built from the stored username, e.g. "bob" gives "settings_key_xmpp_bob", and it
     * reads true until setIsFirstLogin has run for that name.
     */
    private boolean getIsFirstLogin() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        return settings.getBoolean("settings_key_xmpp_" + getUsername(), true);
    }

    /**
     * Marks the current username as having fetched its history, so getIsFirstLogin returns false
     * for that name from then on.
     */
    private void setIsFirstLogin() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final SharedPreferences.Editor edit = settings.edit();

        edit.putBoolean("settings_key_xmpp_" + getUsername(), false);
        edit.commit();
    }
    /**
     * Actions added here are broadcast after the first login and after each successful reconnect.
     */
    public static void registerLoginSuccessAction(String action) {
        if (!loginSuccessAction.contains(action)) {
            loginSuccessAction.add(action);
        }
    }

    public static void unRegisterLoginSuccessAction(String action) {
        if (loginSuccessAction.contains(action)) {
            loginSuccessAction.remove(action);
        }
    }

    /**
     * One Intent per action, sent from the login task and from the reconnect thread.
     */
    private void sendLoginSuccesstBroadCast() {
        if (loginSuccessAction != null) {
            for (int i = 0; i < loginSuccessAction.size(); i++) {
                _context.sendBroadcast(new Intent(loginSuccessAction.get(i)));
            }
        }
    }

    /**
     * Actions added here are broadcast only when a login returns false.
     */
    public static void registerLoginFaitureAction(String action) {
        if (!loginFaitureAction.contains(action)) {
            loginFaitureAction.add(action);
        }
    }

    /**
     * Removes the action from the login-failure list.
     */
    public static void unRegisterFaitureSuccessAction(String action) {
        if (loginFaitureAction.contains(action)) {
            loginFaitureAction.remove(action);
        }
    }

    /**
     * Called after _task is reset, so a receiver may call Login again.
     */
    private void sendLoginFaitureBroadCast() {
        if (loginFaitureAction != null) {
            for (int i = 0; i < loginFaitureAction.size(); i++) {
                _context.sendBroadcast(new Intent(loginFaitureAction.get(i)));
            }
        }
    }
}
