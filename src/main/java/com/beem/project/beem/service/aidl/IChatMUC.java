/*
 * Operations a caller can perform on one multi-user room, identified by its room contact:
 * messaging and listening, membership management and room administration. Each operation may throw
 * RemoteException.
 */
package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

import com.beem.project.beem.service.Contact;
import com.beem.project.beem.service.Message;

import java.util.List;

public interface IChatMUC {

    Contact getRoom() throws RemoteException;

    void addMessageListener(IMessageListener listener) throws RemoteException;

    void sendMessage(Message message, String kind) throws RemoteException;

    void changeRoomName(String name) throws RemoteException;

    void inviteContact(Contact contact) throws RemoteException;

    void KickContact(Contact contact) throws RemoteException;

    List<Contact> getMembers() throws RemoteException;

    List<Contact> getOwners() throws RemoteException;

    void destoryRoom(String room) throws RemoteException;
}
