/*
 * Receives one-to-one and room messages together with the chat they arrived on, plus chat state
 * changes and otrState text.
 */
package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

import com.beem.project.beem.service.Message;

public interface IMessageListener {

    void processMessage(IChat chat, Message msg) throws RemoteException;

    void processMUCMessage(IChatMUC chat, Message msg) throws RemoteException;

    void stateChanged(IChat chat) throws RemoteException;

    void otrStateChanged(String otrState) throws RemoteException;

    abstract class Stub implements IMessageListener {
    }
}
