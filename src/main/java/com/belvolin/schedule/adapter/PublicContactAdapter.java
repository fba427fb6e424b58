/*
 * Shows contacts with a head image, name, department, an optional checkbox, and SMS and dial
 * buttons that start the matching activities for the contact's phone number. Rows are grouped by
 * the first character of each contact's sort letters. getView fills a recycled row through its
 * ViewHolder and calls getSectionForPosition and getPositionForSection so that the letter header
 * appears only on the first row of each group. The list therefore has to be ordered by sort
 * letters for every group to sit in one run.
 */
package com.belvolin.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.model.Shared;

import java.util.ArrayList;

public class PublicContactAdapter extends BaseAdapter implements SectionIndexer {
    /** 内容列表 */
    private ArrayList<Shared> items;
    private Context context;
    /**
     * Set anew at the start of each getView call and read again later in that same call for the
     * header text.
     */
    private Shared item;
    private ViewHolder viewHolder;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    /**
     * Read on each getView call, so a change through setIsShowCheck shows on rows bound after it.
     */
    private boolean isShowCheck = true;// 复选框是否显示


    /**
     * Head images use the man drawable as the stub, for an empty URI and on failure, with memory
     * and disk caching and corners rounded with a radius of 8.
     */
    public PublicContactAdapter(Context con, ArrayList<Shared> al) {
        context = con;
        items = al;
        // 网络图片
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.man).showImageForEmptyUri(R.drawable.man)
                .showImageOnFail(R.drawable.man).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(8)).build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View holder = convertView;
        item = items.get(position);

        if (holder == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            holder = inflater.inflate(R.layout.layout_list_item31, null);
            viewHolder.headImg = (ImageView) holder.findViewById(R.id.public_headImg);
            viewHolder.sendSMS = (ImageView) holder.findViewById(R.id.public_sendSMS);
            viewHolder.callPhone = (ImageView) holder.findViewById(R.id.public_callPhone);
            viewHolder.name = (TextView) holder.findViewById(R.id.public_name);
            viewHolder.company = (TextView) holder.findViewById(R.id.public_company);
            viewHolder.phonenum = (TextView) holder.findViewById(R.id.public_phonenum);
            viewHolder.letter = (TextView) holder.findViewById(R.id.public_catalog);
            // 复选框
            viewHolder.cb = (CheckBox) holder.findViewById(R.id.cb_public);
            holder.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) holder.getTag();
        }
        if (item != null) {
            String headUrl = item.getHeaderImg();
            // A null or empty URL sets the default drawable directly instead of going through the
            // loader.
            if (headUrl != null && headUrl.length() != 0) {
                imageLoader.displayImage(headUrl, viewHolder.headImg, options, null);
            } else {
                viewHolder.headImg.setImageResource(R.drawable.man);
            }
            // Each branch sets visibility explicitly because a recycled row may still carry the
            // state of the row it showed before.
            if (isShowCheck) {
                viewHolder.cb.setVisibility(View.VISIBLE);
                viewHolder.cb.setChecked(item.getIsCheck());
            } else {
                viewHolder.cb.setVisibility(View.GONE);
            }

            viewHolder.name.setText(item.getEmployeeName());
            viewHolder.company.setText(item.getDepartmentName());
            // Without a phone number both action buttons are hidden; with one they become visible
            // and get new listeners bound to this position.
            if (item.getEmployeePhone() == null || item.getEmployeePhone().length() <= 0) {
                viewHolder.sendSMS.setVisibility(View.GONE);
                viewHolder.callPhone.setVisibility(View.GONE);
            } else {
                viewHolder.sendSMS.setVisibility(View.VISIBLE);
                viewHolder.callPhone.setVisibility(View.VISIBLE);
                viewHolder.sendSMS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is read from the list at click time, not when the row was
                        // bound, so it reflects the list's contents at that moment.
                        Uri uri = Uri.parse("smsto:" + items.get(position).getEmployeePhone());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        context.startActivity(intent);
                    }
                });
                viewHolder.callPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + items.get(position).getEmployeePhone());
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        context.startActivity(intent);
                    }
                });

            }
        }

        // 仅在每个首字母分组的第一项显示字母标题
        int section = getSectionForPosition(position);
        // Example with sort letters A, A, B: position 1 gives section 'A', whose first position is
        // 0, so its header is hidden; position 2 gives 'B', first found at 2, so its header shows.
        if (position == getPositionForSection(section)) {
            viewHolder.letter.setVisibility(View.VISIBLE);
            viewHolder.letter.setText(item.getSortLetters());
        } else {
            viewHolder.letter.setVisibility(View.GONE);
        }

        return holder;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first index whose upper-cased first sort char equals
        // the upper-cased section, or -1 if none does. Every item needs non-empty sort letters, since charAt(0)
        // throws on an empty string.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == Character.toUpperCase(section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character as its char code, without changing its case; an empty sort
        // string throws.
        return items.get(position).getSortLetters().charAt(0);
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their checkbox
     * visibility until they are bound again.
     */
    public void setIsShowCheck(boolean isShowCheck) {
        this.isShowCheck = isShowCheck;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    class ViewHolder {
        TextView name;
        ImageView headImg;
        ImageView sendSMS;
        ImageView callPhone;
        TextView company;
        TextView phonenum;
        TextView letter;
        CheckBox cb;
    }

}
