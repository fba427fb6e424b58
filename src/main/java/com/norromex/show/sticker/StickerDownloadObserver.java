/*
 * Relays download-progress events to one sticker row: the "id" entry of a Map payload is passed to
 * that row's updateState.
 */
package com.norromex.show.sticker;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

class StickerDownloadObserver implements Observer {
    final StickerItemView itemView;

    StickerDownloadObserver(StickerItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Other payload types are ignored.
        if (data instanceof Map) {
            String id = (String) ((Map) data).get("id");
            itemView.updateState(id);
        }
    }
}
