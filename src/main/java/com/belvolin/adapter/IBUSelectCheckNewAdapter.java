/*
 * Shows selectable contacts and groups as head images only. Each row holds either a single rounded
 * avatar or a composite group image, chosen by the item's type. The constructor builds one set of
 * image loader options shared by every row. getView fills the row's holder and stores it as the
 * view tag, so recycled rows can reuse their child views.
 */
package com.belvolin.adapter;

import android.content.Context;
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

/**
 * 选择联系人新适配器
 *
 */
public class IBUSelectCheckNewAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	private ArrayList<ContactSelect> mList;
	/**
	 * Holder of the row being bound; it is reassigned in each getView call, so it only refers to
	 * the current row during that call.
	 */
	private CheckHolder mCheckHolder;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The options use the default head drawable while loading, for an empty URI and on failure.
	 * They cache in memory and on disk and round corners with a radius of 10.
	 */
	private DisplayImageOptions options;

	public IBUSelectCheckNewAdapter(Context context,
			ArrayList<ContactSelect> list) {
		this.mlayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		// 加载图片缓存
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactSelect mContactSelect = (ContactSelect) getItem(position);
		View v;
		if (convertView == null) {
			v = mlayoutInflater.inflate(
					R.layout.ibu_select_contact_list_item2, null);
			mCheckHolder = new CheckHolder();
			mCheckHolder.mImageView = (ImageView) v
					.findViewById(R.id.iv_head_select);
			mCheckHolder.mGroupImag = (ImageGroupView) v
					.findViewById(R.id.iv_grouphead_select);
		} else {
			v = convertView;
			mCheckHolder = (CheckHolder) v.getTag();
		}

		// 设置信息：0 为联系人，1 为群组
		if(mContactSelect.getType() == 0){
			Partner p = mContactSelect.getPartner();
			mCheckHolder.mImageView.setVisibility(View.VISIBLE);
			mCheckHolder.mGroupImag.setVisibility(View.GONE);
			if(p != null){
				String mAccount = p.getId();
				String mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
				imageLoader.displayImage(mLogoUrl, mCheckHolder.mImageView,
						options, animateFirstListener);
			}
		}else if(mContactSelect.getType() == 1){
			mCheckHolder.mImageView.setVisibility(View.GONE);
			mCheckHolder.mGroupImag.setVisibility(View.VISIBLE);
			// Type 1 is a group: one head URL is collected per member, in member-list order, and
			// the whole list is handed to the group image view. Any other type changes neither
			// view.
			Group g = mContactSelect.getGroup();
			if(g != null){
				LinkedList<String> mImages = new LinkedList<String>();
				ArrayList<GroupMember> mGroupMembers = g.getMemberList();
				for (GroupMember kk : mGroupMembers) {
					mImages.add(MyFriendUntil.getHeadUrl(kk.getAccount()));
				}
				mCheckHolder.mGroupImag.setImageList(mImages);
			}
		}
		// The tag is set after binding for both fresh and recycled rows, which is what lets the
		// getTag call above find the holder the next time the view is reused.
		v.setTag(mCheckHolder);
		return v;
	}

	class CheckHolder {
		ImageView mImageView;
		ImageGroupView mGroupImag;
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
