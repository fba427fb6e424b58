/*
 * Callbacks that ChatRoomsManager fires for each decoded incoming room message and that ChatRoom
 * fires for the result of each send.
 */
package com.velvilia.xmpp;

import java.util.Date;

public interface ChatRoomsManagerListener {
    
	void onNewIncomingTextMessage(ChatRoom chat, String message,
			Date timestamp, String from);

	void onNewIncomingPictureMessage(ChatRoom chat, String imageURL,
			String thumbURL, int width, int height, Date timestamp, String from);

	void onNewIncomingAudioMessage(ChatRoom chat, String audioURL,
			Date timestamp, String from);

	void onNewIncomingGifMessage(ChatRoom chat, String gifName,
			String gifContent, Date timestamp, String from);

	/**
	 * type holds userType for text sends and cellIndex for media sends; width and height are 0
	 * except for pictures.
	 */
	void onMessageSuccess(ChatRoom chat, String body, Date timestamp,
			int msgID, int type, int width, int height);

	void onMessageFailed(ChatRoom chat, String body, Date timestamp,
			int msgID, int type, int width, int height);
    
}
