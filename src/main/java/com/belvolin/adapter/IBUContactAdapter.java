/*
 * Backs a two-level contact list. Headers come from the fixed mGroupTypes array and children from
 * the nested list given to the constructor; group 0 shows colleagues with department and phone,
 * and group 1 shows friends with a signature. getGroupView and getChildView inflate a layout only
 * for new views and keep its children in a holder set as the plain tag. They also add a GroupType
 * under the R.id.ibu_main_elv_contact key, -1 for headers and 1 for members, so code holding a
 * view can tell the two kinds apart. Member avatars are resolved from the header image, a cached
 * file or an account URL, then loaded through the shared ImageLoader; refresh posts a message to a
 * Handler whose only effect is notifyDataSetChanged.
 */
package com.belvolin.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUContactAdapter extends BaseExpandableListAdapter implements
        HandleObserver {

    /**
     * Index order must match getChildView, which treats group 0 as colleagues and group 1 as
     * friends; the array's length alone sets getGroupCount.
     */
    private String[] mGroupTypes = {"我的同事", "我的好友"};

    /**
     * Both holders are reassigned on every view call and only describe the view being bound at
     * that moment.
     */
    private GroupHolder mGroupHolder;

    private MemberHolder mMemberHolder;

    private List<List<Partner>> mList;

    private FragmentActivity mContext;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Handler mHandler = null;
    
    private DisplayImageOptions options;

    public IBUContactAdapter(FragmentActivity context, List<List<Partner>> list) {

        LayoutInflater.from(context);

        mContext = context;

        mList = list;
        
        // Created without a Looper argument, so it binds to the constructing thread's Looper. The
        // adapter must therefore be built on a thread that has one, and notifyDataSetChanged then
        // runs there whichever thread calls refresh.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                IBUContactAdapter.this.notifyDataSetChanged();

                super.handleMessage(msg);
            }
        };
        
        // R.drawable.default_head shows for an empty URI and on failure; images are cached in
        // memory and on disk, with corners rounded by 10 pixels.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_head)
        .showImageOnFail(R.drawable.default_head)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
    }

    /**
     * Builds a standalone row: full width, 64 pixels high, black 18 sp text centred vertically,
     * with a 30 pixel left inset.
     */
    TextView getTextView() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 64);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Set the text starting position
        textView.setPadding(30, 0, 0, 0);
        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions outside either list make get throw IndexOutOfBoundsException.
        List<Partner> previewlist = mList.get(groupPosition);
        return previewlist.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so the first member of each group gets the same id, 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        View v = null;
        // A new view gets a fresh holder; in both branches the holder becomes the view's tag at
        // the end of the method.
        if (convertView == null) {
            v = (LinearLayout) LinearLayout.inflate(mContext, R.layout.ibu_main_contact_member,
                    null);
            mMemberHolder = new MemberHolder();
            mMemberHolder.mImageView = (ImageView) v.findViewById(R.id.ibu_main_contact_head);
            mMemberHolder.mUserName = (TextView) v.findViewById(R.id.ibu_main_contact_username);
            mMemberHolder.mSingture = (TextView) v.findViewById(R.id.ibu_main_contact_singture);
            mMemberHolder.mPhone = (TextView) v.findViewById(R.id.ibu_main_contact_phone);
            mMemberHolder.mImageViewCard = (ImageView) v.findViewById(R.id.ibu_main_contact_card);

        } else {
            v = convertView;
            mMemberHolder = (MemberHolder) convertView.getTag();
        }
        // Friends hide the phone with INVISIBLE, so its space stays reserved. The signature is set
        // only when it is not the literal string "null"; otherwise it is cleared.
        if (groupPosition == 1) {
            final Partner mMyFriend = mList.get(groupPosition).get(childPosition);
            mMemberHolder.mUserName.setText(mMyFriend.getName());
            mMemberHolder.mSingture.setVisibility(View.VISIBLE);
            mMemberHolder.mPhone.setVisibility(View.INVISIBLE);
            if (!"null".equals(mMyFriend.getSignture())) {
                mMemberHolder.mSingture.setText(mMyFriend.getSignture());
            } else {
                mMemberHolder.mSingture.setText("");
            }
            String mAccount = mMyFriend.getId();
            String mLogoUrl = mMyFriend.getHeaderImg();
            if (mLogoUrl.equals("")) {
                mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mAccount;
                File file = new File(mLogoUrl);
                if (!file.exists()) {
                    mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
                } else {
                    mLogoUrl = "file://" + mLogoUrl;
                }
            }

            // Positions are stored so code holding the view can read them back through getGPos and
            // getCPos.
            mMemberHolder.childPos = childPosition;
            mMemberHolder.groupPos = groupPosition;

            // The id "0" gets the bundled R.drawable.icon instead of a loaded image; setting it
            // here also replaces any image left on a recycled view.
            if(mMyFriend.getId().equals("0")){
                mMemberHolder.mImageView.setImageResource(R.drawable.icon);
            }else{
                imageLoader.displayImage(mLogoUrl,mMemberHolder.mImageView, options, animateFirstListener);
            }

            // 查看是否有名片，显示图标
            String cardID = ChatRecordDao.getInstance().getCardByAttent(mContext, mMyFriend.getId());
            // getCardByAttent must return non-null. A non-empty id means a card is stored for this
            // contact, so the card icon shows; otherwise the icon is removed from the layout with
            // GONE.
            if (cardID.length() > 0) {
                mMemberHolder.mImageViewCard.setVisibility(View.VISIBLE);
            } else {
                mMemberHolder.mImageViewCard.setVisibility(View.GONE);
            }

        } else if (groupPosition == 0) {
            final Partner mMyWorkmates = mList.get(groupPosition).get(childPosition);
            mMemberHolder.mUserName.setText(mMyWorkmates.getName());
            mMemberHolder.mSingture.setVisibility(View.VISIBLE);
            mMemberHolder.mPhone.setVisibility(View.VISIBLE);
            // The department is written only when non-empty, else cleared; the phone is always
            // visible for colleagues.
            if (!TextUtils.isEmpty(mMyWorkmates.getDept())) {
                mMemberHolder.mSingture.setText(mMyWorkmates.getDept());
            } else {
                mMemberHolder.mSingture.setText("");
            }
            // Phone text is set on each bind, so recycled rows do not keep another member's
            // number.
            mMemberHolder.mPhone.setText(mMyWorkmates.getPhone());
            // 头像
            String mAccount = mMyWorkmates.getId();
            String mLogoUrl = mMyWorkmates.getHeaderImg();
            if (mLogoUrl.equals("")) {
                mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mAccount;
                File file = new File(mLogoUrl);
                if (!file.exists()) {
                    mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
                } else {
                    mLogoUrl = "file://" + mLogoUrl;
                }
            }

            mMemberHolder.childPos = childPosition;
            mMemberHolder.groupPos = groupPosition;
            // Unlike friends, every colleague avatar, id "0" included, goes through the image
            // loader.
            imageLoader.displayImage(mLogoUrl,mMemberHolder.mImageView, options, animateFirstListener);

            // 查看是否有名片，显示图标
            String cardID = ChatRecordDao.getInstance().getCardByAttent(mContext, mMyWorkmates.getId());
            if (cardID.length() > 0) {
                mMemberHolder.mImageViewCard.setVisibility(View.VISIBLE);
            } else {
                mMemberHolder.mImageViewCard.setVisibility(View.GONE);
            }

        }
        // The keyed tag marks the view as a member row and is stored apart from the plain holder
        // tag set next.
        v.setTag(R.id.ibu_main_elv_contact, new GroupType(1));
        v.setTag(mMemberHolder);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // mList needs at least one inner list per group label, since both groups are always
        // queried.
        List<Partner> previewlist = mList.get(groupPosition);
        return previewlist.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupTypes[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return mGroupTypes.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            v = (LinearLayout) LinearLayout.inflate(mContext,
                    R.layout.ibu_main_contact_group, null);
            mGroupHolder = new GroupHolder();

            mGroupHolder.mGroupName = (TextView) v
                    .findViewById(R.id.ibu_main_contact_groupname);
            mGroupHolder.mGroupTips = (ImageView) v
                    .findViewById(R.id.ibu_main_group_iv);
            v.setTag(mGroupHolder);
        } else {
            v = convertView;
            mGroupHolder = (GroupHolder) convertView.getTag();
        }
        // The arrow icon follows the expanded state on every bind, so recycled headers never show
        // a stale arrow.
        if (isExpanded) {
            mGroupHolder.mGroupTips.setImageResource(R.drawable.ibu_icon_list_open);
        } else {
            mGroupHolder.mGroupTips.setImageResource(R.drawable.ibu_icon_list_normal);
        }
        mGroupHolder.mGroupName.setText(getGroup(groupPosition).toString());
        // Headers are marked with -1 under the same key that member rows mark with 1.
        v.setTag(R.id.ibu_main_elv_contact, new GroupType(-1));
        v.setTag(mGroupHolder);
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Can be called from any thread; the message carries no data, and the Handler only triggers
     * notifyDataSetChanged on its own thread.
     */
    public void refresh() {
        Message mMessage = new Message();
        mHandler.sendMessage(mMessage);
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

    /**
     * Marker stored under the R.id.ibu_main_elv_contact tag key; getGroup returns -1 for headers
     * and 1 for members.
     */
    public class GroupType {

        int group = -1;

        public GroupType(int group) {
            this.group = group;
        }

        public int getGroup() {
            return group;
        }
    }

    public class GroupHolder {

        TextView mGroupName;

        TextView mGroupDesc;

        ImageView mGroupTips;
    }

    /**
     * Per-view cache of a member row's child views, plus the group and child positions of the
     * contact it last showed.
     */
    public class MemberHolder {

        ImageView mImageView;

        TextView mUserName;

        TextView mSingture;

        TextView mPhone;

        ImageView mImageViewCard;

        int groupPos;

        int childPos;

        public int getGPos() {
            return groupPos;
        }

        public int getCPos() {
            return childPos;
        }
    }


    @Override
    public void handleEvent(int event, String str, int index) {
        
    }
}
