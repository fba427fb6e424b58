package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

public interface IXmppConnection {

    /** Connects if needed and logs in with the saved account. */
    boolean login() throws RemoteException;

    boolean isConnected() throws RemoteException;

    void addConnectionListener(IBeemConnectionListener listener) throws RemoteException;

    String getErrorMessage() throws RemoteException;
}
