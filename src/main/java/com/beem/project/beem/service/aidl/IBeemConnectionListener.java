/*
 * Callbacks the XMPP connection invokes for a login failure, a closed connection and automatic
 * reconnection attempts. Each callback may throw RemoteException, which the connection catches per
 * listener.
 */
package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

public interface IBeemConnectionListener {

    void connectionClosed() throws RemoteException;

    void connectionClosedOnError() throws RemoteException;

    void connectionFailed(String error) throws RemoteException;

    void reconnectingIn(int seconds) throws RemoteException;

    void reconnectionFailed() throws RemoteException;

    void reconnectionSuccessful() throws RemoteException;

    abstract class Stub implements IBeemConnectionListener {
    }
}
