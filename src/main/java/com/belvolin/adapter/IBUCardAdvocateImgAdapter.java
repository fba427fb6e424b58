/*
 * Shows a grid of promotional image tiles from PublicImg entries. A type 0 entry is drawn as an
 * add button; every other entry loads its url, with bare paths treated as local files. Taps go to
 * the constructor's handler as messages: what 100 from the add tile, what 200 with the row
 * position from an image tile. When long-click is enabled, a long press removes that entry from
 * the list, its database record and its cached copy. AnimateFirstDisplayListener writes each
 * remote image it loads into PHOTO_ICON_DIR, and the long-press delete later looks for that same
 * file.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.PublicImg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUCardAdvocateImgAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mlayoutInflater;
    private CheckHolder mCheckHolder;
    private ArrayList<PublicImg> mList;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Off by default. Rows bound after setLongClickEnable(true) get the long-press delete handler.
     */
    private boolean longClickEnable = false;
    /**
     * Receives tap events: what 100 with obj 0 from the add tile, and what 200 with the row
     * position as obj from an image tile.
     */
    private Handler handler;


    public IBUCardAdvocateImgAdapter(Context context, ArrayList<PublicImg> list, Handler handler) {
        mlayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        this.handler = handler;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ibu_default_image)        // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ibu_default_image)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ibu_default_image)        // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                            // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(10))  // 设置成圆角图片
                .build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;

        // Only a fresh row is inflated; a recycled row returns its CheckHolder from the tag.
        if (convertView == null) {
            v = mlayoutInflater.inflate(R.layout.ibu_advocate_img_list_item, null);
            mCheckHolder = new CheckHolder();
            mCheckHolder.mImageView = (ImageView) v.findViewById(R.id.iv_advocate_img);
            v.setTag(mCheckHolder);
        } else {
            v = convertView;
            mCheckHolder = (CheckHolder) v.getTag();
        }

        final PublicImg p = (PublicImg) getItem(position);
        //添加图片
        if (p.getType() == 0) {
            mCheckHolder.mImageView.setImageResource(R.drawable.btn_add);
            mCheckHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // obtainMessage(100, 0) boxes 0 as the message obj and targets handler, so the
                    // handler's thread receives what 100.
                    Message msg = handler.obtainMessage(100, 0);
                    msg.sendToTarget();
                }
            });
        } else {
            String url = p.getImgUrl();
            // Paths that don't start with "http" are loaded as local files through a "file://"
            // prefix.
            url = url.startsWith("http") ? url : "file://" + url;
            imageLoader.displayImage(url, mCheckHolder.mImageView, options, animateFirstListener);
            mCheckHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured at bind time. After a long-press removal,
                    // notifyDataSetChanged rebinds the rows, so each listener is rebuilt with
                    // current indexes.
                    Message msg = handler.obtainMessage(200, position);
                    msg.sendToTarget();
                }
            });
        }

        //长按删除
        if (longClickEnable) {
            mCheckHolder.mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The last position is never removed. A long press there returns false, so the
                    // event is not consumed. With three entries, a long press on index 2 does
                    // nothing, while one on index 0 removes the first entry.
                    if (position != getCount() - 1) {
                        // The entry is removed and the grid rebound before the storage cleanup, so
                        // the tile disappears even when no cached file exists.
                        mList.remove(position);
                        notifyDataSetChanged();
                        // The stored record is looked up by the entry's mini image url, not by its
                        // full url.
                        ChatRecordDao.getInstance().deleteAdvocateImg(mContext, p.getMiniImgUrl());
                        File file = new File(p.getImgUrl());
                        String fileName = file.getName();
                        // The cached copy sits in PHOTO_ICON_DIR under the last path segment of
                        // the image url, the same name AnimateFirstDisplayListener derives when
                        // saving it. For a url ending in "/b.jpg" this is PHOTO_ICON_DIR +
                        // "/b.jpg".
                        file = new File(AppConstants.PHOTO_ICON_DIR + "/" + fileName);
                        if (file.exists()) {
                            file.delete();
                            // The upload flag is set only when a cached file existed and its
                            // delete was attempted.
                            MyWallUntil.setUploadAdvocate(true);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        return v;
    }

    class CheckHolder {
        ImageView mImageView;
    }

    /**
     * Writes each remote image, once loaded, into PHOTO_ICON_DIR so a local copy exists under the
     * url's file name.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the recorded uris are shared by every instance of this adapter for the life
         * of the process. Collections.synchronizedList synchronizes each single call on the list.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap or a uri already recorded is skipped, so a uri seen before is not
            // encoded or written again.
            if (loadedImage != null) {
                if (!displayedImages.contains(imageUri)) {
                    displayedImages.add(imageUri);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The file holds the decoded bitmap re-encoded as JPEG at quality 100, not the
                    // bytes originally downloaded.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                    File file = new File(imageUri);
                    if (imageUri.startsWith("http")) {
                        BitmapUtil.creatLocalFile(isBm, AppConstants.PHOTO_ICON_DIR + "/" + file.getName());
                    }
                }
            }
        }
    }

    public void setLongClickEnable(boolean isEnable) {
        longClickEnable = isEnable;
    }

}
