package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

import com.beem.project.beem.service.Contact;

import java.util.List;

public interface IChatManager {

    IChat getChat(Contact contact) throws RemoteException;

    IChat createChat(Contact contact, IMessageListener listener) throws RemoteException;

    void addChatCreationListener(IChatManagerListener listener) throws RemoteException;

    /** contact is "room/nick". */
    IChatMUC getMUCChat(Contact contact) throws RemoteException;

    IChatMUC createMUCChat(Contact contact, IMessageListener listener) throws RemoteException;

    /** The multi-user rooms this account belongs to, as "room/nick" contacts named after the room. */
    List<Contact> getChatRooms() throws RemoteException;
}
