/*
 * Builds and updates one row in a sticker list. The constructor inflates the row layout, caches
 * its child views, tags the root with this object and registers an observer with EventCenter for
 * download-progress events. bind then sets the sticker whose title, image and download state are
 * shown, and each later event whose id matches the bound sticker redraws that state from
 * StickerConfig.
 */
package com.norromex.show.sticker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerConfig;

import java.util.Observer;

public class StickerItemView {
    public View view;

    public TextView titleView;

    public ImageView imageView;

    public ImageView markImageView;

    public ProgressBar progressBar;

    public ImageButton downloadButton;

    StickerData sticker;

    private Observer observer = null;

    Activity activity;

    public StickerItemView(Activity activity) {
        this.activity = activity;

        view = LayoutInflater.from(this.activity).inflate(R.layout.sticker_more_item, null);
        titleView = (TextView)view.findViewById(R.id.item_title);
        imageView = (ImageView)view.findViewById(R.id.item_img);
        markImageView = (ImageView)view.findViewById(R.id.markImageView);
        progressBar = (ProgressBar)view.findViewById(R.id.downloadProgressView);
        downloadButton = (ImageButton) view.findViewById(R.id.settings_emotion_btn_download);

        // The tag lets code that only holds the root view get back to this row object.
        view.setTag(this);
        view.setOnClickListener(new StickerItemClickListener(this));

        observer = new StickerDownloadObserver(this);
        EventCenter.getInstance().addObserver("kDownloadProgressUpdated", observer);
    }

    /**
     * Constructs and binds in one step, so the row is never left without a sticker.
     */
    public static StickerItemView create(Activity activity, StickerData stickerData) {
        StickerItemView itemView = new StickerItemView(activity);
        itemView.bind(stickerData);
        return itemView;
    }

    /**
     * Redraws only when id equals the bound sticker's id, so bind must have run first; each branch
     * shows exactly one of the mark, the progress bar or the download button.
     */
    void updateState(String id) {
        if (id != null && id.compareTo(sticker.id) == 0) {
            if (StickerConfig.isDownloaded(activity, sticker.id)) {
                markImageView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
            else if (StickerConfig.downloadProgress(activity, sticker.id) != null) {
                markImageView.setVisibility(View.INVISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Progress is treated as a fraction and scaled to a percentage, e.g. 0.375 gives
                // 37 after the cast truncates.
                progressBar.setProgress((int)(StickerConfig.downloadProgress(activity, sticker.id)*100));
            }
            else {
                markImageView.setVisibility(View.INVISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void bind(final StickerData sticker) {
        this.sticker = sticker;
        titleView.setText(sticker.title);
        // Clears the bitmap from any earlier binding before the new image is requested.
        imageView.setImageBitmap(null);
        ImageLoader2.loadImage(this.sticker.image, imageView);
        // Sets the mark, progress bar and button for the new sticker right away instead of waiting
        // for the next event.
        updateState(this.sticker.id);
    }
}
