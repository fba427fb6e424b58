package com.velvilia.xmpp;

import android.util.Log;

/**
 * Debug log of the chat layer.
 */
public class ChatLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
