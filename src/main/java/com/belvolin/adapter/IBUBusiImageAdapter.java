/*
 * Feeds a grid of business-circle image thumbnails, with one row view for each ImageEntity in the
 * list handed to the constructor. getView inflates a row or reuses one through ViewHolder, sizes
 * the thumbnail from gridWidth and the item count, and loads the entity's micimgurl through the
 * shared ImageLoader with options. A tap on any thumbnail collects the full-size imgurl of every
 * entity and opens Display_Activity at the tapped index. getView reads gridWidth and isSetlayout
 * on every bind, so setGridWidth and setIsSetlayout should be called before the grid lays out its
 * rows.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.brinevo.ibu.activity.Display_Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUBusiImageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mlayoutInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * The constructor replaces this empty list with the caller's list, so getCount and getItem
     * read the caller's list directly.
     */
    private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
    private boolean isSetlayout = false;
    private boolean isCreate = false;
    private String[] urls;
    private Handler myHandler;
    /**
     * Full width of the grid in pixels. While it stays 0, getView takes the last branch and builds
     * 0 by 0 layout params.
     */
    private int gridWidth = 0;

    public IBUBusiImageAdapter(Context mContext, ArrayList<ImageEntity> imagelists,
                               Handler myhandler) {
        mlayoutInflater = LayoutInflater.from(mContext);
        this.imageEntities = imagelists;
        this.myHandler = myhandler;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return imageEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return imageEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Only a fresh row is inflated and has its child views looked up. A recycled row brings
        // its ViewHolder back through the tag.
        if (convertView == null) {
            view = mlayoutInflater.inflate(
                    R.layout.ibu_business_circle_image_listitem, null);
            holder = new ViewHolder();
            holder.imageUrl = (ImageView) view.findViewById(R.id.ibu_bcircle_image);
            holder.imageButtonDelete = (ImageButton) view.findViewById(R.id.ibu_bcircle_image_delete);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        ImageEntity imageEntity = (ImageEntity) getItem(position);
        String imgUrl = imageEntity.micimgurl;
        // A single image is two thirds of the grid wide and is pushed right by one sixth, which
        // centres it (1/6 + 2/3 + 1/6 = 1). With gridWidth 600 that is a 400 by 400 image at left
        // margin 100. Two images get half the width each (300). Any other count, or a layout that
        // is not yet enabled, gets a third (200).
        if (getCount() == 1 && gridWidth > 0 && isSetlayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(gridWidth * 2 / 3, gridWidth * 2 / 3);
            rl.leftMargin = gridWidth / 6;
            holder.imageUrl.setLayoutParams(rl);
        } else if (getCount() == 2 && gridWidth > 0 && isSetlayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(gridWidth / 2, gridWidth / 2);
            holder.imageUrl.setLayoutParams(rl);
        } else {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(gridWidth / 3, gridWidth / 3);
            holder.imageUrl.setLayoutParams(rl);
        }

        holder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        holder.imageUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array is rebuilt from the whole list on every tap, so it reflects the list
                // as it is now. Null full-size urls become empty strings, so every slot holds a
                // String.
                urls = new String[imageEntities.size()];
                for (int i = 0; i < imageEntities.size(); i++) {
                    String imgUrl = imageEntities.get(i).imgurl;
                    urls[i] = imgUrl == null ? "" : imgUrl;
                }
                Intent intent = new Intent(mContext, Display_Activity.class);
                intent.putExtra("iv_point", urls);
                // position is the index captured when this row was last bound, and it indexes the
                // same list the urls array was built from.
                intent.putExtra("tv_point", position);
                mContext.startActivity(intent);
            }
        });
        // The thumbnail comes from micimgurl, while the tap handler passes imgurl, the full-size
        // address.
        imageLoader.displayImage(imgUrl,holder.imageUrl,options,animateFirstListener);
        return view;
    }


    private class ViewHolder {
        public ImageView imageUrl;
        public ImageButton imageButtonDelete;
    }

    /**
     * Must be true for the one-image and two-image sizes to apply. Otherwise every item gets the
     * one-third size.
     */
    public void setIsSetlayout(boolean is) {
        isSetlayout = is;
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public void setIsCreate(boolean iscreate) {
        isCreate = iscreate;
    }

    /**
     * Field initializers run before the constructor body, so options is built before the first
     * getView even though it is declared below it.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ibu_default_image)        // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.ibu_default_image)    // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.ibu_default_image)        // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)                            // 设置下载的图片是否缓存在SD卡中
            .build();

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }
    }
}
