/*
 * Binds Shared records to selectable person rows with a checkbox, rounded avatar, name, department
 * id, phone and an action icon. Tapping the icon shows a popup and passes the row's employee id to
 * the hosting context. The constructor casts the context to CallBackData, so only a context
 * implementing that interface can build this adapter. getView reuses rows through a ViewHolder in
 * the tag and restores the icon's inflated background on each bind. Each bind also creates an
 * ImgOnClickListener that captures that row's id, name and weekly-care value.
 */
package com.belvolin.customer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.AnimateFirstDisplayListener;
import com.garratia.ibu.model.Shared;

import java.util.ArrayList;
import java.util.HashMap;

public class IBUPersonSearchAdapter_chenhu extends ArrayAdapter<Shared> implements SectionIndexer {

    /**
     * Static, so a single map is shared by every instance and outlives any one adapter.
     */
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * Set by each icon click to the view found in the clicked view, which is then given a new
     * background.
     */
    public View callPhone;
    private Context context;
    private ArrayList<Shared> items;
    private int textViewId;
    private Shared item;
    private ViewHolder viewHolder;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private CallBackData callBackData = null;
    private DisplayImageOptions options;
    private PopupWindow popupWindow;

    public IBUPersonSearchAdapter_chenhu(Context context, int textViewResourceId, ArrayList<Shared> items, PopupWindow popupWindow) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.textViewId = textViewResourceId;
        this.popupWindow = popupWindow;

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ibu_default_image)
                .showImageForEmptyUri(R.drawable.ibu_default_image)
                .showImageOnFail(R.drawable.ibu_default_image)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        // The cast runs once at construction and throws ClassCastException if the context does not
        // implement CallBackData; clicks then call sendData on it directly.
        callBackData = (CallBackData) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        item = items.get(position);
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            view = vi.inflate(textViewId, null);
            viewHolder.chooseit = (CheckBox) view.findViewById(R.id.chooseit);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
            viewHolder.callPhone = (ImageView) view
                    .findViewById(R.id.callPhone);
            // Captures the icon's background as inflated, before any click changes it, so later
            // binds can restore it.
            viewHolder.callPhoneBg = viewHolder.callPhone.getBackground();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.company = (TextView) view.findViewById(R.id.company);
            viewHolder.phonenum = (TextView) view
                    .findViewById(R.id.phonenum);
            viewHolder.letter = (TextView) view
                    .findViewById(R.id.catalog);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (item != null) {
            imageLoader.displayImage(item.getHeaderImg(), viewHolder.headImg,
                    options, animateFirstListener);
            viewHolder.name.setText(item.getEmployeeName());
            viewHolder.company.setText(item.getDepartmentId());
            viewHolder.phonenum.setText(item.getEmployeePhone());
            // Resets the icon to its inflated background on every bind, so a background set by a
            // click lasts only until the row is bound again.
            viewHolder.callPhone.setBackgroundDrawable(viewHolder.callPhoneBg);

            // The id, name and weekly-care values are read at bind time and kept in a new
            // listener, so a click reports what the row showed when it was bound.
            viewHolder.callPhone.setOnClickListener(new ImgOnClickListener(items.get(position).getEmployeeId(),items.get(position).getEmployeeName(),items.get(position).getWeeklyCare()));


        }

        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.letter.setVisibility(View.GONE);
            viewHolder.letter.setText(item.getSortLetters());
        } else {
            viewHolder.letter.setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public int getPositionForSection(int section) {
        // Scans from the top on each call and returns the first index whose upper-cased first
        // letter equals section, or -1.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character's code as stored, without upper-casing.
        return items.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    class ViewHolder {
        ImageView headImg;
        ImageView callPhone;
        Drawable callPhoneBg;
        TextView name;
        TextView company;
        TextView phonenum;
        TextView letter;
        CheckBox chooseit;
    }

    /**
     * Per-row click handler that keeps the id, name and weekly-care string of the row it was
     * created for.
     */
    class ImgOnClickListener implements View.OnClickListener {
        String id;
        String name;
        String weeklyCare;

        ImgOnClickListener(String id, String name, String weeklyCare) {
            this.id = id;
            this.name = name;
            this.weeklyCare = weeklyCare;
        }

        @Override
        public void onClick(View v) {
            // Shows the popup at the bottom of the clicked view's window with zero offsets before
            // the host callback runs.
            popupWindow
                    .showAtLocation(
                            v,
                            Gravity.BOTTOM, 0, 0);

            // Hands the employee id and the type "1" to the hosting context.
            callBackData.sendData(id,"1");

            // The listener is attached to the callPhone view itself, and findViewById checks the
            // view it is called on first, so this finds the clicked view.
            callPhone = v
                    .findViewById(R.id.callPhone);
            // A weeklyCare of "0" selects the add-care icon and any other value the cared icon; a
            // null weeklyCare throws here.
            if (weeklyCare.equals("0"))
                callPhone.setBackgroundResource(R.drawable.icon_addcare);
            else
                callPhone.setBackgroundResource(R.drawable.icon_cared);

        }

        /**
         * 返回点击的请求参数
         */
        public String getData() {
            // Builds a JSON object by string concatenation; id "12" with name "Li" gives
            // {"employeename":"","customerid":"12","customername":"Li"}, with values inserted as
            // they are.
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"employeename\":\"\",");
            sb.append("\"customerid\":"
                    + "\"" + id + "\",");
            sb.append("\"customername\":"
                    + "\"" + name + "\"");
            sb.append("}");

            return sb.toString();
        }


    }

    /**
     * Must be implemented by the context passed to the constructor; sendData receives the clicked
     * row's employee id and a type string.
     */
    public  interface CallBackData{
        public void sendData(String data,String type);
    }
}
