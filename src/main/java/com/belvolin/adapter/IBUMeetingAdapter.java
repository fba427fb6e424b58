package com.belvolin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.ChatMessage;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.view.CountTipView;
import com.garratia.ibu.view.ImageGroupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Conversation list: one row per chat, showing the name, last message, unread badge, time and
 * avatar.
 */
public class IBUMeetingAdapter extends BaseAdapter {

    private Context mContext;

    private ViewHolder viewHolder;

    private MyFriendUntil myFriendUntil;
    
    private ArrayList<ChatMessage> mDataList;
    
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    private DisplayImageOptions options;
    
    /**
     * Holds the message for the row currently being bound; it is overwritten on every getView
     * call.
     */
    private ChatMessage item;

    public IBUMeetingAdapter(Context paramContext,
            ArrayList<ChatMessage> paramArrayList) {
        mContext = paramContext;
        mDataList = paramArrayList;
        options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_head)
            .showImageForEmptyUri(R.drawable.default_head)
            .showImageOnFail(R.drawable.default_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();
        myFriendUntil = new MyFriendUntil(mContext);
    }

    @Override
    public int getCount() {
        return this.mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        item = mDataList.get(position);
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            itemView = inflater.inflate(R.layout.ibu_main_msg_list_item,null);
            viewHolder.title = (TextView) itemView.findViewById(R.id.name);
            viewHolder.lefttext = (TextView) itemView.findViewById(R.id.lefttext);
            viewHolder.time = (TextView) itemView.findViewById(R.id.lastime);
            viewHolder.count = (CountTipView) itemView.findViewById(R.id.ctv_count);
            viewHolder.imageView = (ImageGroupView) itemView.findViewById(R.id.imghead);
            viewHolder.ivAndroid = (ImageView) itemView.findViewById(R.id.ibu_msg_head_and);

            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        String msg = item.getMsg();
        viewHolder.title.setText(item.getNickName());
        viewHolder.lefttext.setText(msg);
        // The badge is hidden first and shown only for a positive unread count, so a recycled row
        // never keeps an old badge.
        viewHolder.count.setVisibility(View.GONE);
        if (item.getNoRead() > 0) {
            viewHolder.count.setVisibility(View.VISIBLE);
            viewHolder.count.setDrawText(String.valueOf((item.getNoRead())));
        }
        // The time shows the time of day for today, the date for another day this year, or the
        // date and year for an older year.
        viewHolder.time.setText(
                formatTimeStampString(mContext, item.getTime(), false));

        // The avatar list is rebuilt only when getIsNew is true; otherwise the collage keeps the
        // images it already had.
        if (item.getIsNew()) {
            // 判断是不是群
            if (item.getRoomID().contains("muc.")) {
                LinkedList<String> iList = new LinkedList<String>();

                String roomID = item.getRoomID().substring(0,
                        item.getRoomID().indexOf("@"));
                // 获取群的列表
                ArrayList<GroupMember> gList = ChatRecordDao.getInstance()
                        .getGroupMemberList(mContext, roomID);
                for (GroupMember g : gList) {

                    String account = g.getAccount();
                    String logo = MyFriendUntil.getHeadUrl(account);
                    iList.add(logo);
                }

                // An empty member list falls back to the sender's avatar alone. The DAO result
                // must not be null.
                if (gList.size() == 0) {
                    iList.add(MyFriendUntil.getHeadUrl(item.getSender()));
                }
                viewHolder.imageView.setImageList(iList);

            } else {
                LinkedList<String> imgList = new LinkedList<String>();
                // For a one-to-one chat, the room id is used as the peer account for the avatar.
                String logo = MyFriendUntil.getHeadUrl(item.getRoomID());
                imgList.add(logo);
                viewHolder.imageView.setImageList(imgList);
            }
        }
        // 如果是小助手
        if (item.getRoomID().equals("0")) {

            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.ivAndroid.setVisibility(View.VISIBLE);

        } else {
            viewHolder.ivAndroid.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    class ViewHolder {

        CountTipView count;

        TextView title;

        TextView lefttext;

        TextView time;

        ImageGroupView imageView;

        ImageView ivAndroid;
    }
    
    /**
     * 获取消息列表的时间
     */
    public static String formatTimeStampString(Context context, long when,boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for all cases.
        int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;

        // If the message is from a different year, show the date and year.
        if (then.year != now.year) {
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            // If it is from a different day than today, show only the date.
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Otherwise, if the message is from today, show the time.
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // If the caller has asked for full details, make sure to show the date and time no matter what we've determined above (but still make showing the year only happen if it is a different year from today).
        if (fullFormat) {
            format_flags |= (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }
        
        // Format the string.
        return DateUtils.formatDateTime(context, when, format_flags);
    }
    
    
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {

        }
    }


}
