/*
 * Callbacks for a service-level listener: one for each incoming message kind (text, picture,
 * location, audio, GIF, file, card), each with sender, timestamp, name, nickname and avatar URL
 * plus an isGroup flag and groupid. There are also callbacks for login success or failure and for
 * a failed send.
 */
package com.velvilia.xmpp;

import java.util.Date;

public interface XMPPServiceListener {
	/**
	 * The text, file and card callbacks take no groupName, unlike the picture, location, audio and
	 * GIF ones.
	 */
	void onNewIncomingTextMessage(String from, String body, Date timestamp,
			String name, String nickname, String avatarURL, boolean isGroup,
			String groupid);
    void onNewIncomingPictureMessage(String from, String imageURL,
			String thumbURL, int width, int height, Date timestamp, String name,
			String nickname, String avatarURL, String groupName,
			boolean isGroup, String groupid);

	void onNewIncomingLocMessage(String from, String loc, Date timestamp,
			String name, String nickname, String avatarURL, String groupName,
			boolean isGroup, String groupid);
    
	void onNewIncomingAudioMessage(String from, String audioURL,
			Date timestamp, String name, String nickname, String avatarURL,
			String groupName, boolean isGroup, String groupid);
    
	void onNewIncomingGifMessage(String from, String gifName,
			String gifContent, Date timestamp, String name, String nickname,
			String avatarURL, String groupName, boolean isGroup, String groupid);

	void onNewIncomingFileMessage(String from, String url, Date timestamp,
			String name, String nickname, String avatarURL, boolean isGroup,
			String groupid);

	void onNewIncomingCardMessage(String from, String idNo, Date timestamp,
			String name, String nickname, String avatarURL, boolean isGroup,
			String groupid);


	void onLoginSucceeded();

	void onLoginFailed(String username);
    
    /**
     * A failure names only sender, recipient and time, with no message body.
     */
    void onMessageFailed(String from, String to, Date timestamp);
}
