package com.beem.project.beem.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.beem.project.beem.service.PresenceAdapter;

/**
 * Entry point of the XMPP service, handed out by BeemService.onBind (in-process binder).
 */
public interface IXmppFacade {

    IXmppConnection createConnection() throws RemoteException;

    IChatManager getChatManager() throws RemoteException;

    /** Replays the server archive of this account to the chat listeners as type-100 messages. */
    void getHistoryMessage(String username) throws RemoteException;

    void sendPresencePacket(PresenceAdapter presence) throws RemoteException;

    /** flag 0 mutes the room of "room/nick", 1 lets its messages through again. */
    void isRecieveMessage(String occupant, int flag) throws RemoteException;

    boolean isConnect() throws RemoteException;

    abstract class Stub extends Binder implements IXmppFacade {
        public static IXmppFacade asInterface(IBinder binder) {
            return binder instanceof IXmppFacade ? (IXmppFacade) binder : null;
        }
    }
}
