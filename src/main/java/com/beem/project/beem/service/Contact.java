package com.beem.project.beem.service;

import org.jivesoftware.smack.util.StringUtils;

/**
 * An XMPP address: getJID is the bare address, getName the user part (a room's name for rooms).
 * A value without "@" is taken as a user name.
 */
public class Contact {

    private final String mJID;
    private final String mRes;
    private String mName;

    public Contact(String jid) {
        mJID = StringUtils.parseBareAddress(jid);
        mRes = StringUtils.parseResource(jid);
        mName = jid.indexOf('@') > 0 ? StringUtils.parseName(jid) : mJID;
    }

    Contact(String jid, String name) {
        this(jid);
        mName = name;
    }

    public String getJID() {
        return mJID;
    }

    public String getName() {
        return mName;
    }

    String getRes() {
        return mRes;
    }
}
