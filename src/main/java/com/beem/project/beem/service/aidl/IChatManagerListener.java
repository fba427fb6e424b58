package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

import com.beem.project.beem.service.Message;

public interface IChatManagerListener {

    void chatCreated(IChat chat, boolean createdLocally) throws RemoteException;

    void chatMucCreated(IChatMUC chat, boolean createdLocally) throws RemoteException;

    void processMessage(IChat chat, Message msg) throws RemoteException;

    /** Messages of rooms joined on an invitation (rooms created here go to their own listener). */
    void processMUCMessage(IChatMUC chat, Message msg) throws RemoteException;

    abstract class Stub implements IChatManagerListener {
    }
}
