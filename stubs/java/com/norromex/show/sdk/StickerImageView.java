package com.norromex.show.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norromex.show.core.StickerInfo;

/**
 * Stand-in for the sticker SDK's image view: a plain ImageView that keeps the sticker it was given.
 */
public class StickerImageView extends ImageView {

    public StickerImageView(Context context) {
        super(context);
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSticker(StickerInfo sticker) {
        setContentDescription(sticker == null ? null : sticker.id);
    }
}
