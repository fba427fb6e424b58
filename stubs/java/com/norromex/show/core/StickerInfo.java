package com.norromex.show.core;

import android.app.Activity;

/**
 * Stand-in for the sticker SDK's sticker record: only the id the chat row shows; no sticker art.
 */
public class StickerInfo {

    public final String id;

    private StickerInfo(String id) {
        this.id = id;
    }

    public static StickerInfo stickerWithID(Activity activity, String id) {
        return new StickerInfo(id);
    }
}
