package com.beem.project.beem.service;

import org.jivesoftware.smack.packet.Presence;

/**
 * Carries a presence packet to the service.
 */
public class PresenceAdapter {

    final Presence mPresence;

    public PresenceAdapter(Presence presence) {
        mPresence = presence;
    }
}
