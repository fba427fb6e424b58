/*
 * Shows a list of rounded thumbnails, one per ImageEntity, and opens Display_Activity with the
 * full-size image when a thumbnail is tapped. The constructor builds the display options once.
 * getView then binds each row by reusing a CheckHolder stored in the row's tag and loading
 * imageIconPath through the shared ImageLoader. Each tap passes only that item's imagePath, so the
 * viewer receives one image rather than the whole list.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.brinevo.ibu.activity.Display_Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUBusinessImgAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mlayoutInflater;
    /**
     * Refers to the holder of the row being bound only during the current getView call. Each call
     * overwrites it, so nothing outside getView should read it.
     */
    private CheckHolder mCheckHolder;
    private ArrayList<ImageEntity> mList;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();


    public IBUBusinessImgAdapter(Context context, ArrayList<ImageEntity> list) {
        mlayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        // Built once per adapter and shared by every row. The rounded displayer uses corner radius
        // 8, and the placeholder is shown while loading, for an empty uri and on failure.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ibu_default_image)        // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ibu_default_image)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ibu_default_image)        // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                            // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(8))  // 设置成圆角图片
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

        // A recycled row already carries its CheckHolder as its tag, so only fresh rows are
        // inflated and searched for the image view.
        if (convertView == null) {
            v = mlayoutInflater.inflate(R.layout.ibu_select_contact_list_item1, null);
            mCheckHolder = new CheckHolder();
            mCheckHolder.mImageView = (ImageView) v.findViewById(R.id.iv_head_select);
            v.setTag(mCheckHolder);
        }else {
            v = convertView;
            mCheckHolder =(CheckHolder) v.getTag();
        }

        // Declared final so the click listener opens the item this row showed when it was bound.
        // Rebinding a recycled row replaces the listener with one for the new item.
        final ImageEntity p = (ImageEntity) getItem(position);
        imageLoader.displayImage(p.imageIconPath, mCheckHolder.mImageView, options, animateFirstListener);
        mCheckHolder.mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,Display_Activity.class);
                // A one-element array with start index 0 makes the viewer open on this single
                // full-size image.
                String[] imgs = new String[]{p.imagePath};
                intent.putExtra("iv_point", imgs);
                intent.putExtra("tv_point", 0);
                mContext.startActivity(intent);
            }
        });
        return v;
    }

    class CheckHolder {
        ImageView mImageView;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }
    }


}
