package com.belvolin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvolin.activity.IBUGroupActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.view.CountTipView;
import com.garratia.ibu.view.ImageGroupView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class IBUGroupAdapter extends BaseAdapter {

    private LayoutInflater mlayoutInflater;

    /**
     * Reassigned on every getView call; it only refers to the row being bound.
     */
    private GroupHolder mCheckHolder;

    private IBUGroupActivity mContext;

    private ArrayList<Group> mList;

    public IBUGroupAdapter(IBUGroupActivity context, ArrayList<Group> list) {
        mlayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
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

        // A new row is inflated and its views looked up once; the holder is stored as the tag
        // after binding, for both new and recycled rows.
        if (convertView == null) {
            convertView = mlayoutInflater.inflate(R.layout.ibu_group_list_item,
                    null);
            mCheckHolder = new GroupHolder();
            mCheckHolder.title = (TextView) convertView.findViewById(R.id.ibu_group_name);
            mCheckHolder.lefttext = (TextView) convertView.findViewById(R.id.ibu_group_lefttext);
            mCheckHolder.time = (TextView) convertView.findViewById(R.id.ibu_group_lastime);
            mCheckHolder.count = (CountTipView) convertView.findViewById(R.id.ibu_group_ctv_count);
            mCheckHolder.imageGroupView = (ImageGroupView) convertView.findViewById(R.id.ibu_group_imggroupview);

        } else {

            mCheckHolder = (GroupHolder) convertView.getTag();
        }
        final Group group = (Group) getItem(position);

        LinkedList<String> mImageUrl = new LinkedList<String>();
        if (group.getMemberList() != null) {
            for (GroupMember mp : group.getMemberList()) {

                String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mp.getAccount();
                // The disk check runs for each member every time the row is bound.
                File file = new File(mLogoUrl);
                if (!file.exists()) {
                    mLogoUrl = MyFriendUntil.getHeadUrl(mp.getAccount());
                } else {
                    mLogoUrl = "file://" + mLogoUrl;
                }

                mImageUrl.add(mLogoUrl);
            }
        }

        mCheckHolder.imageGroupView.setImageList(mImageUrl);
        mCheckHolder.title.setText(group.getName());

        convertView.setTag(mCheckHolder);
        return convertView;
    }

    class GroupHolder {

        CountTipView count;

        TextView title;

        TextView lefttext;

        TextView time;

        ImageGroupView imageGroupView;

    }

}
