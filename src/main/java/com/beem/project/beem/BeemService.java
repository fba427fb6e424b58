/*
 * A service holds one XMPP connection adapter for the app, built in onCreate from the default
 * shared preferences. Every bind returns the same Facade, whose methods pass straight to that
 * connection or to its chat manager. Because the service is sticky, the system restarts it after
 * it is killed. onDestroy disconnects the connection.
 */
package com.beem.project.beem;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.beem.project.beem.service.PresenceAdapter;
import com.beem.project.beem.service.XmppConnectionAdapter;
import com.beem.project.beem.service.aidl.IChatManager;
import com.beem.project.beem.service.aidl.IXmppConnection;
import com.beem.project.beem.service.aidl.IXmppFacade;

/**
 * The app's XMPP service: XMPPService binds it (explicit intent) and talks to its facade in-process.
 */
public class BeemService extends Service {

    private XmppConnectionAdapter mConnection;
    /**
     * Created once in onCreate, so the same binder and connection serve every client.
     */
    private Facade mFacade;

    @Override
    public void onCreate() {
        super.onCreate();
        mConnection = new XmppConnectionAdapter(PreferenceManager.getDefaultSharedPreferences(this));
        mFacade = new Facade();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mFacade;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mConnection.disconnect();
        super.onDestroy();
    }

    private class Facade extends IXmppFacade.Stub {

        @Override
        public IXmppConnection createConnection() {
            return mConnection;
        }

        @Override
        public IChatManager getChatManager() {
            return mConnection.getChatManager();
        }

        @Override
        public void getHistoryMessage(String username) {
            // history() runs on a new thread so the binder call returns at once; the username
            // argument is not passed on.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mConnection.history();
                }
            }).start();
        }

        @Override
        public void sendPresencePacket(PresenceAdapter presence) {
            mConnection.sendPresence(presence);
        }

        @Override
        public void isRecieveMessage(String occupant, int flag) {
            // setReceive stores a mute flag per bare address: flag 0 mutes the occupant's room,
            // and any other value unmutes it.
            mConnection.getChatManager().setReceive(occupant, flag);
        }

        @Override
        public boolean isConnect() {
            return mConnection.isConnected();
        }
    }
}
