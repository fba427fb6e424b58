/*
 * Lists article files, showing each one's name, its time and a type icon chosen by file extension.
 * It keeps the caller's list object itself, so a long press that deletes a row also removes the
 * entry from the caller's list. Tapping a row opens IBUChatFilePreviewActivity with the file's
 * name, path and size and a type value of 2.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolin.activity.IBUChatFilePreviewActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.location.common.entity.ArticalEntity;

import java.util.ArrayList;

/**
 * bcircle adpter
 */

public class IBUBCircleArticalAdapter extends BaseAdapter {

    private LayoutInflater mlayoutInflater;
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, and row deletions change
     * that list in place.
     */
    private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();

    public IBUBCircleArticalAdapter(Context mContext, ArrayList<ArticalEntity> feedEntities) {

        this.mContext = mContext;
        mlayoutInflater = LayoutInflater.from(mContext);
        this.articalEntities = feedEntities;

    }

    // 得到item的总数
    @Override
    public int getCount() {
        return articalEntities.size();
    }// 返回ListView Item条目的总数

    // 得到item代表的对象
    @Override
    public Object getItem(int position) {
        return articalEntities.get(position);

    }// 返回ListView Item条目代表的对象

    // 得到item的id
    @Override
    public long getItemId(int position) {

        return position;
    }// 返回ListView Item的id

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        // An inflated row gets a holder stored in its tag and a recycled row reads it back, so
        // findViewById runs once per row view rather than once per bind.
        if (convertView == null) {
            v = mlayoutInflater.inflate(R.layout.ibu_business_circle_artical_listitem, null);
            holder = new ViewHolder();
            holder.mTextViewTitle = (TextView) v.findViewById(R.id.ibu_bcircle_artical_title);
            holder.mTextViewTime = (TextView) v.findViewById(R.id.ibu_bcircle_artical_time);
            holder.mLinearLayout = (LinearLayout) v.findViewById(R.id.ibu_bcircle_artical_ll);
            holder.mImageView = (ImageView) v.findViewById(R.id.ibu_bcircle_artical_iv);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        ArticalEntity ae = (ArticalEntity) getItem(position);
        holder.mTextViewTitle.setText(ae.articalName);
        holder.mTextViewTime.setText(ae.articalTime);
        // position is captured when the row is bound. notifyDataSetChanged rebinds the visible
        // rows, so after a removal their listeners hold the current indexes.
        holder.mLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                articalEntities.remove(position);
                notifyDataSetChanged();
                // Returning true consumes the long press, so the click listener does not also open
                // the preview.
                return true;
            }
        });
        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Fields are read from the list at click time, using the index captured at bind
                // time.
                String fileName = articalEntities.get(position).articalName;
                String fileSize = articalEntities.get(position).articalSize;
                String filePath = articalEntities.get(position).articalPath;
                Intent intent = new Intent();
                intent.setClass(mContext, IBUChatFilePreviewActivity.class);
                Bundle bundle = new Bundle();
                // The keys and the type value 2 must match what IBUChatFilePreviewActivity reads
                // from the bundle.
                bundle.putInt("type", 2);
                bundle.putString("fileName", fileName);
                bundle.putString("filePath", filePath);
                bundle.putString("fileSize", fileSize);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        String articalName = ae.articalName;
        int dotIndex = articalName.lastIndexOf(".");
        // 没有扩展名时按其他类型显示
        String subFrex = dotIndex >= 0 ? articalName.substring(dotIndex) : "";
        // The suffix keeps its dot and is compared case-sensitively. For example, "report.docx"
        // gives ".docx" and the Word icon, and "a.tar.pdf" gives ".pdf" because only the last dot
        // counts. "scan.JPG" and "slides.pptx" both fall through to the other icon.
        if (subFrex.equals(".jpg")) {
            holder.mImageView.setImageResource(R.drawable.ibu_icon_jpg);
        } else if (subFrex.equals(".doc") || subFrex.equals(".docx")) {
            holder.mImageView.setImageResource(R.drawable.ibu_icon_word);
        } else if (subFrex.equals(".xls") || subFrex.equals(".xlsx")) {
            holder.mImageView.setImageResource(R.drawable.ibu_icon_excel);
        } else if (subFrex.equals(".ppt")) {
            holder.mImageView.setImageResource(R.drawable.ibu_icon_ppt);
        } else if (subFrex.equals(".txt")) {
            holder.mImageView.setImageResource(R.drawable.ibu_icon_txt);
        } else if (subFrex.equals(".pdf")) {
            holder.mImageView.setImageResource(R.drawable.ibu_icon_pdf);
        } else {
            holder.mImageView.setImageResource(R.drawable.ibu_icon_other);
        }
        return v;
    }// 返回要显示的Item View对象

    private class ViewHolder {
        public TextView mTextViewTitle;
        public TextView mTextViewTime;
        public LinearLayout mLinearLayout;
        public ImageView mImageView;
    }

}
