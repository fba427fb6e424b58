package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

import com.beem.project.beem.service.Message;

public interface IChat {

    /** kind: "", picture, audio, gif, loc, file or card. */
    void sendMessage(Message message, String kind) throws RemoteException;

    void addMessageListener(IMessageListener listener) throws RemoteException;
}
