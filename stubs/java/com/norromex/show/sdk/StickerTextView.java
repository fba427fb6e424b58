package com.norromex.show.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the sticker SDK's text view: a plain TextView showing the "[name]" codes as text.
 */
public class StickerTextView extends TextView {

    public StickerTextView(Context context) {
        super(context);
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
