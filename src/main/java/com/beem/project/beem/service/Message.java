/*
 * Carries an app message between Smack packets and clients. The package constructor builds one
 * from an incoming packet: it maps the packet type and reads the custom x element and the
 * timestamp. toSmack goes the other way for outgoing messages, writing the body and x element.
 * Client-built messages start as type chat, sub-type 600, with an empty body.
 */
package com.beem.project.beem.service;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Date;

/**
 * A chat message of the app. Type: 100 history, 200 chat, 300 room, 400 error. Sub-type 600..606:
 * text, picture, audio, gif, location, file, card. Sub-type, message id, ack, ref and nick name
 * travel in an &lt;x xmlns="ibu:msg"/&gt; element.
 */
public class Message {

    public static final int MSG_TYPE_HISTORY = 100;
    public static final int MSG_TYPE_CHAT = 200;
    public static final int MSG_TYPE_GROUP_CHAT = 300;
    public static final int MSG_TYPE_ERROR = 400;
    static final String NAMESPACE = "ibu:msg";

    private final String mTo;
    private String mFrom;
    private String mBody = "";
    private String mNickName;
    private String mMsgID;
    private String mAck;
    private String mRef;
    private int mType = MSG_TYPE_CHAT;
    private int mSubType = 600;
    private Date mTimestamp = new Date();

    public Message(String to) {
        mTo = to;
    }

    /**
     * Only error and groupchat packets change the type; chat, normal and headline packets stay
     * MSG_TYPE_CHAT.
     */
    Message(org.jivesoftware.smack.packet.Message smack, Date stamp) {
        mTo = smack.getTo();
        mFrom = smack.getFrom();
        // A missing body becomes "", so getBody gives null only after setBody(null).
        mBody = smack.getBody() == null ? "" : smack.getBody();
        if (smack.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
            mType = MSG_TYPE_ERROR;
        } else if (smack.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
            mType = MSG_TYPE_GROUP_CHAT;
        }
        PacketExtension x = smack.getExtension("x", NAMESPACE);
        // The values are read only when Smack parsed the element as a DefaultPacketExtension.
        if (x instanceof DefaultPacketExtension) {
            DefaultPacketExtension e = (DefaultPacketExtension) x;
            if (e.getValue("subtype") != null) {
                try {
                    // A non-numeric sub-type, e.g. "abc", leaves 600 in place.
                    mSubType = Integer.parseInt(e.getValue("subtype"));
                } catch (NumberFormatException ignored) {
                    // keep the default sub-type
                }
            }
            mMsgID = e.getValue("msgid");
            mAck = e.getValue("ack");
            mRef = e.getValue("ref");
            mNickName = e.getValue("nick");
        }
        PacketExtension delay = smack.getExtension("delay", "urn:xmpp:delay");
        // A caller's stamp beats the delay element; without either, the time the object was built
        // is kept.
        if (stamp != null) {
            mTimestamp = stamp;
        } else if (delay instanceof XmppConnectionAdapter.Stamp) {
            mTimestamp = ((XmppConnectionAdapter.Stamp) delay).mDate;
        }
    }

    org.jivesoftware.smack.packet.Message toSmack(String to, org.jivesoftware.smack.packet.Message.Type type, String kind) {
        org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(to, type);
        m.setBody(mBody);
        DefaultPacketExtension x = new DefaultPacketExtension("x", NAMESPACE);
        x.setValue("subtype", String.valueOf(mSubType));
        // A null kind is sent as "", and msgid, ack and nick are sent only when set. ref, the
        // sender and the timestamp are not sent.
        x.setValue("kind", kind == null ? "" : kind);
        put(x, "msgid", mMsgID);
        put(x, "ack", mAck);
        put(x, "nick", mNickName);
        m.addExtension(x);
        return m;
    }

    private static void put(DefaultPacketExtension x, String name, String value) {
        if (value != null) {
            // Only these optional values are XML-escaped.
            x.setValue(name, StringUtils.escapeForXML(value));
        }
    }

    public String getTo() {
        return mTo;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getMsgID() {
        return mMsgID;
    }

    public void setMsgID(String msgID) {
        mMsgID = msgID;
    }

    public String getAck() {
        return mAck;
    }

    public void setAck(String ack) {
        mAck = ack;
    }

    public String getRef() {
        return mRef;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int subType) {
        mSubType = subType;
    }

    public Date getTimestamp() {
        return mTimestamp;
    }
}
