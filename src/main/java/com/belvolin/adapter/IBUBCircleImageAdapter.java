/*
 * Shows the images attached to a business-circle item in a grid. Each cell is sized from a grid
 * width that the caller supplies, and each image is loaded through Universal Image Loader. Callers
 * tune the adapter through setters: setGridWidth, setLayout, setCreate and setDelete change how
 * later getView calls size cells, choose URLs and handle long presses. In create mode, local picks
 * are shown from their file path. Otherwise thumbnails come from micimgurl and the cell size
 * depends on how many images there are. Tapping an image opens Display_Activity with the full list
 * of image URLs and the tapped index.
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

/**
 * bcircle adpter
 */

public class IBUBCircleImageAdapter extends BaseAdapter {

    private LayoutInflater mlayoutInflater;
    private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
    private Handler myHandler;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Starts at 0, which makes every cell 0 by 0 until setGridWidth supplies the real width, so it
     * must be called before the grid is bound.
     */
    private int gridWidth = 0;
    /**
     * Enables the larger one-image and two-image layouts; while it is false, every count uses the
     * three-per-row size.
     */
    private boolean isSetlayout = false;
    /**
     * True by default, so a long press deletes an image unless setDelete(false) has been called.
     */
    private boolean isDelete;
    /**
     * Rebuilt from the current list on each image tap.
     */
    private String[] urls;
    /**
     * In create mode, each cell keeps the local-file URL and the three-per-row size whatever the
     * image count.
     */
    private boolean isCreate;
    private DisplayImageOptions options;
    private Context mContext;

    public IBUBCircleImageAdapter(Context mContext, ArrayList<ImageEntity> imageEntities, Handler mHandler) {
        super();
        this.isDelete = true;
        this.isCreate = false;
        this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ibu_default_image)
                .showImageForEmptyUri(R.drawable.ibu_default_image) // 图片地址为空时的图片以resId形式指定
                .showImageOnFail(R.drawable.ibu_default_image) // 加载图片有异常的时候的图片以resId形式指定
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build(); // 设置图片以圆角显示
        mlayoutInflater = LayoutInflater.from(mContext);
        this.imageEntities = imageEntities;
        this.myHandler = mHandler;
        this.mContext = mContext;
    }

    // 得到item的总数
    @Override
    public int getCount() {
        return imageEntities.size();
    }// 返回ListView Item条目的总数

    // 得到item代表的对象
    @Override
    public Object getItem(int position) {
        return imageEntities.get(position);

    }// 返回ListView Item条目代表的对象

    // 得到item的id
    @Override
    public long getItemId(int position) {

        return position;
    }// 返回ListView Item的id

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        // An inflated row stores its holder in its tag and a recycled row reads it back, so view
        // lookups happen once per row view.
        if (convertView == null) {
            v = mlayoutInflater.inflate(R.layout.ibu_business_circle_image_listitem, null);
            holder = new ViewHolder();
            holder.imageUrl = (ImageView) v.findViewById(R.id.ibu_bcircle_image);
            holder.imageButtonDelete = (ImageButton) v.findViewById(R.id.ibu_bcircle_image_delete);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        ImageEntity entity = (ImageEntity) getItem(position);
        String imgUrl = entity.imagePath;
        // An empty local path falls back to the thumbnail URL, and a local path gets the "file://"
        // scheme. Only the isCreate branch below keeps this result; the others switch to
        // micimgurl.
        if (imgUrl.length() == 0) {
            imgUrl = entity.micimgurl;
        } else {
            imgUrl = "file://" + imgUrl;
        }
        // With gridWidth 300, create mode or three or more images give 100 by 100 cells. A single
        // image gets 200 by 200 with a left margin of 50, which centres it because 50 + 200 + 50 =
        // 300. Two images get 150 by 150. Integer division drops remainders, so a width of 301
        // still gives 100.
        if (isCreate) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(gridWidth / 3, gridWidth / 3);
            holder.imageUrl.setLayoutParams(rl);
        } else {
            if (getCount() == 1 && gridWidth > 0 && isSetlayout) {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(gridWidth * 2 / 3, gridWidth * 2 / 3);
                rl.leftMargin = gridWidth / 6;
                holder.imageUrl.setLayoutParams(rl);
                imgUrl = entity.micimgurl;
            } else if (getCount() == 2 && gridWidth > 0 && isSetlayout) {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(gridWidth / 2, gridWidth / 2);
                holder.imageUrl.setLayoutParams(rl);
                imgUrl = entity.micimgurl;
            } else {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(gridWidth / 3, gridWidth / 3);
                holder.imageUrl.setLayoutParams(rl);
                imgUrl = entity.micimgurl;
            }
        }

        holder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
        holder.imageUrl.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // With deletion on, the image is removed from the caller's list, the grid is
                // rebuilt and returning true consumes the press. With deletion off, returning
                // false leaves the press unconsumed, so the view's click handling still runs on
                // release and opens the viewer.
                if (isDelete) {
                    imageEntities.remove(position);
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
        holder.imageUrl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The viewer gets full images, not thumbnails. Entries with an empty imagePath use
                // imgurl, and the others use imageIconPath with the file scheme. Index i of urls
                // matches list index i, so the tapped position sent as "tv_point" points at the
                // right entry.
                urls = new String[imageEntities.size()];
                for (int i = 0; i < imageEntities.size(); i++) {
                    ImageEntity entity = (ImageEntity) getItem(i);
                    String imgUrl = entity.imagePath;
                    if (imgUrl.length() == 0) {
                        imgUrl = entity.imgurl;
                    } else {
                        imgUrl = "file://" + entity.imageIconPath;
                    }
                    urls[i] = imgUrl;
                }
                Intent intent = new Intent(mContext, Display_Activity.class);
                intent.putExtra("iv_point", urls);
                intent.putExtra("tv_point", position);
                mContext.startActivity(intent);
            }
        });

        // imgUrl is the URL chosen above by mode and count, and the stub, empty-URI and failure
        // images come from options.
        imageLoader.displayImage(imgUrl, holder.imageUrl, options, animateFirstListener);

        return v;
    }// 返回要显示的Item View对象

    private class ViewHolder {
        public ImageView imageUrl;
        public ImageButton imageButtonDelete;
    }

    /**
     * These setters only change fields, and the change takes effect when views are next bound, so
     * a grid already on screen needs notifyDataSetChanged after them.
     */
    public void setGridWidth(int width) {
        gridWidth = width;
    }

    public void setLayout(boolean isSetlayout) {
        this.isSetlayout = isSetlayout;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    /**
     * Passed to every displayImage call here; its completion callback has an empty body, so it
     * adds nothing to the base listener's defaults.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }
    }

}
