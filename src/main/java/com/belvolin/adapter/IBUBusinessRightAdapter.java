/*
 * Binds a list of ContactSelect entries, each holding either a partner or a group, into rows that
 * show a name and either one avatar or a group image collage. getView reuses row views through a
 * CheckHolder tag and then branches on the entry's type. Type 0 shows the partner's header image
 * in mImageView; type 1 hides that view and hands ImageGroupView the head urls of every group
 * member. The adapter only reads the list given to the constructor and never changes it.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.garratia.ibu.model.ContactSelect;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.ImageGroupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUBusinessRightAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mlayoutInflater;
    private ArrayList<ContactSelect> mList;
    /**
     * Refers to the holder of the row currently being bound. It is overwritten on every getView
     * call.
     */
    private CheckHolder mCheckHolder;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public IBUBusinessRightAdapter(Context context, ArrayList<ContactSelect> list) {
        mlayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        // Avatar options with the default_head placeholder and corner radius 10, built once and
        // shared by all partner rows.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_head)        // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_head)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_head)        // 设置图片加载或解码过程中发生错误显示的图片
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
        ContactSelect cs = (ContactSelect) getItem(position);
        // A fresh row is inflated and its three child views are looked up. A recycled row returns
        // its holder from the tag.
        if (convertView == null) {
            v = mlayoutInflater.inflate(R.layout.ibu_business_right_list_item, null);
            mCheckHolder = new CheckHolder();
            mCheckHolder.mImageView = (ImageView) v.findViewById(R.id.iv_head);
            mCheckHolder.mGroupImag = (ImageGroupView) v.findViewById(R.id.ibu_group_imggroupview);
            mCheckHolder.mTextView = (TextView) v.findViewById(R.id.ibu_contact_name);
        } else {
            v = convertView;
            mCheckHolder = (CheckHolder) v.getTag();
        }
        // Tags the row on both paths. For a freshly inflated row this attaches the holder for the
        // first time; for a recycled row it sets the holder the row already carries.
        v.setTag(mCheckHolder);
        // Only types 0 and 1 are handled. A row whose entry has any other type keeps the
        // visibility, text and images from its previous binding.
        if (cs.getType() == 0) {
            Partner p = cs.getPartner();
            // Visibility is set on every bind because a recycled row may last have shown a group.
            mCheckHolder.mImageView.setVisibility(View.VISIBLE);
            mCheckHolder.mGroupImag.setVisibility(View.GONE);
            if (p != null) {
                String mLogoUrl = p.getHeaderImg();
                String mAccount = p.getId();
                // An empty header url falls back to the url that MyFriendUntil.getHeadUrl builds
                // from the partner id, so partners without a stored header still load an avatar.
                // getHeaderImg must return a non-null string here because length() is called on
                // it.
                if (mLogoUrl.length() == 0) {
                    mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
                }
                imageLoader.displayImage(mLogoUrl, mCheckHolder.mImageView, options, animateFirstListener);
                mCheckHolder.mTextView.setText(p.getName());
            }
        } else if (cs.getType() == 1) {
            mCheckHolder.mImageView.setVisibility(View.GONE);
            // The mirror of the partner branch: the single avatar is hidden and the collage is
            // shown, whatever the recycled row showed before.
            mCheckHolder.mGroupImag.setVisibility(View.VISIBLE);
            Group g = cs.getGroup();
            if (g != null) {
                mCheckHolder.mTextView.setText(g.getName());
                // Holds one url per member, in member-list order, each built from the member's
                // account. A group with no members passes an empty list.
                LinkedList<String> mImages = new LinkedList<String>();
                ArrayList<GroupMember> mGroupMembers = g.getMemberList();
                for (GroupMember kk : mGroupMembers) {
                    mImages.add(MyFriendUntil.getHeadUrl(kk.getAccount()));
                }
                mCheckHolder.mGroupImag.setImageList(mImages);
            }
        }

        return v;
    }

    class CheckHolder {
        ImageView mImageView;
        TextView mTextView;
        ImageGroupView mGroupImag;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }
}
