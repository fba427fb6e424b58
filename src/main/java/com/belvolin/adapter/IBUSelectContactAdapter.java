/*
 * Drives an expandable contact picker with two fixed groups, colleagues at index 0 and friends at
 * index 1, whose children come from the matching inner list of the list passed in. Group rows show
 * the group name with an open or closed arrow. Child rows show a partner's name, a head image that
 * prefers a locally downloaded file, and a check box reflecting the partner's selection marker.
 * refresh lets other code ask for a redraw by posting a message to a handler owned by the adapter,
 * which then calls notifyDataSetChanged.
 */
package com.belvolin.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolin.activity.IBUSelectContactActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.model.Partner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IBUSelectContactAdapter extends BaseExpandableListAdapter implements HandleObserver{
	private LayoutInflater mlayoutInflater;
	private IBUSelectContactActivity mContext;

	/**
	 * Group titles in display order; their count is the group count, so the outer list must hold
	 * at least this many inner lists in the same order.
	 */
	private ArrayList<String> mGroupTypes = new ArrayList<String>();

	private _GroupHolder mGroupHolder;
	private _MemberHolder mMemberHolder;
	private Handler mHandler;
	private Handler myHandler;

	private List<List<Partner>> mList;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public IBUSelectContactAdapter(IBUSelectContactActivity context,
			List<List<Partner>> list,Handler myHandler) {
		this.mlayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		// Created without a Looper, so this handler runs on the thread that constructs the
		// adapter; refresh goes through it so notifyDataSetChanged runs there even when refresh is
		// called elsewhere.
		mHandler = new Handler() {
			/**
			 * 重写方法处理发送信息
			 */
			@Override
			public void handleMessage(Message msg) {
				IBUSelectContactAdapter.this.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		};
		//加载图片缓存
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
				.build();
		this.myHandler = myHandler;
		mGroupTypes.add("我的同事");
		mGroupTypes.add("我的好友");
	}

	/**
	 * Builds a plain row label 64 pixels high, vertically centred, with 30 pixels of left padding
	 * and black 18sp text.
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
		// 得到子项数据
		
		List<Partner> previewlist = mList.get(groupPosition);
		return previewlist.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// 得到子项 iD
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A fresh row gets its holder here, but the tag is only set after binding, so a recycled
		// row always returns the holder it was last bound with.
		View v;
		if (convertView == null) {
			v = mlayoutInflater.inflate(R.layout.ibu_select_contact_list_item,
					null);
			mMemberHolder = new _MemberHolder();
			mMemberHolder.mImageView = (ImageView) v.findViewById(R.id.iv_head);
			mMemberHolder.mUserName = (TextView) v
					.findViewById(R.id.ibu_main_contact_name);
			mMemberHolder.mCheckBox = (CheckBox) v
					.findViewById(R.id.ibu_select_conatct_listcb);
			mMemberHolder.mLinearLayout = (LinearLayout) v
					.findViewById(R.id.ibu_select_contact_Ll);
		} else {
			v = convertView;
			mMemberHolder = (_MemberHolder) convertView.getTag();
		}

		// 设置信息
		if (groupPosition == 1) {
			Partner mMyFriend = mList.get(groupPosition).get(childPosition);
			mMemberHolder.mUserName.setText(mMyFriend.getName());
			String mAccount = mMyFriend.getId();
			String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mAccount;
			File file=new File(mLogoUrl);
			if(!file.exists()){
				mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
			}else{
				mLogoUrl = "file://" + mLogoUrl;
			}
			imageLoader.displayImage(mLogoUrl, mMemberHolder.mImageView,
					options, animateFirstListener);

		} else if (groupPosition == 0) {
			Partner mMyWorkmates = mList.get(groupPosition).get(childPosition);
			mMemberHolder.mUserName.setText(mMyWorkmates.getName());
			String mAccount = mMyWorkmates.getId();
			String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mAccount;
			File file=new File(mLogoUrl);
			if(!file.exists()){
				mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
			}else{
				mLogoUrl = "file://" + mLogoUrl;
			}
			imageLoader.displayImage(mLogoUrl, mMemberHolder.mImageView,
					options, animateFirstListener);
		}
		
		// The check box state is carried in the partner's sort letters: null, empty or "0" mean
		// unchecked, and any other value, such as "1", means checked. It is set on every bind, so
		// a recycled row never keeps the previous partner's check.
		Partner partner = mList.get(groupPosition).get(childPosition);
		String mCheckString = partner.getSortLetters();
		boolean mCheck = false;
		if(mCheckString == null || mCheckString.equals("0") || mCheckString.equals("")){
			mCheck = false;
		}else{
			mCheck = true;
		}
		mMemberHolder.mCheckBox.setChecked(mCheck);
		v.setTag(mMemberHolder);
		return v;
	}
	
	//构造成员信息的holder容器
	public class _MemberHolder {
		public ImageView mImageView;
		public TextView mUserName;
		public TextView mSingture;
		public CheckBox mCheckBox;
		public LinearLayout mLinearLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Indexes the outer list by group position, so every group needs a matching inner list.
		List<Partner> previewlist = mList.get(groupPosition);
		return previewlist.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupTypes.get(groupPosition);

	}

	@Override
	public int getGroupCount() {
		return mGroupTypes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;

		if (convertView == null) {
			v = mlayoutInflater.inflate(R.layout.ibu_main_contact_group, null);
			mGroupHolder = new _GroupHolder();
			mGroupHolder.mGroupName = (TextView) v
					.findViewById(R.id.ibu_main_contact_groupname);
			mGroupHolder.mGroupTips = (ImageView) v
					.findViewById(R.id.ibu_main_group_iv);
			v.setTag(mGroupHolder);
		} else {
			v = convertView;
			mGroupHolder = (_GroupHolder) convertView.getTag();
		}

		// The arrow image follows the expanded state on every bind, since a recycled group row may
		// come from a group in the other state.
		if (isExpanded)
			mGroupHolder.mGroupTips
					.setImageResource(R.drawable.ibu_icon_list_open);
		else
			mGroupHolder.mGroupTips
					.setImageResource(R.drawable.ibu_icon_list_normal);

		mGroupHolder.mGroupName.setText(getGroup(groupPosition).toString());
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

	class _GroupHolder {
		TextView mGroupName;
		TextView mGroupDesc;
		ImageView mGroupTips;
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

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
     * Can be called from a background thread: it only posts an empty message, and the redraw
     * happens when the adapter's handler processes it.
     */
    public void refresh(){
    	mHandler.sendMessage(new Message());
    }
	@Override
	public void handleEvent(int event, String obj, int expired) {
	}
}
