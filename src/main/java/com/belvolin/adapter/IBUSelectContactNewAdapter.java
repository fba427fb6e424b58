/*
 * Adapts a three-section selection list for an ExpandableListView, where section 0 holds Group
 * objects and sections 1 and 2 hold Partner objects. Each outer index of the supplied list must
 * line up with one of the three fixed header labels. getGroupView recycles header rows through
 * their tag holder. getChildView inflates a new row on every call, loads an avatar through the
 * shared ImageLoader and sets the checkbox from a string flag. refresh can be called from another
 * thread because it routes notifyDataSetChanged through a Handler on the thread that built the
 * adapter.
 */
package com.belvolin.adapter;

import android.content.Context;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.ImageGroupView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择联系人数据集合适配器
 * 
 */
public class IBUSelectContactNewAdapter extends BaseExpandableListAdapter implements HandleObserver {
	private LayoutInflater mlayoutInflater;
	/**
	 * Outer list is indexed by section (0, 1, 2) and inner lists hold that section's children;
	 * getChildrenCount and getChild index into it directly, so it needs at least three inner
	 * lists.
	 */
	private List<List<Object>> mList;
	private Context mContext;
	private ImageLoader imageLoader;
	/**
	 * Scratch holder overwritten by every getChildView call; the lasting copy for each row is the
	 * one stored in that row's tag.
	 */
	private MemberNHolder mMemberHolder;
	private GroupNHolder mGroupHolder;
	private DisplayImageOptions options; // DisplayImageOptions选项用于指定图像加载
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Header labels in section order; getGroupCount returns its size, so the list always shows
	 * exactly three sections.
	 */
	private ArrayList<String> mGroupTypes = new ArrayList<String>();
	private Handler mHandler;
	private Handler myHandler;
	
	/**
	 * Must be constructed on a thread with a Looper, because the no-argument Handler below binds
	 * to the current thread's looper.
	 */
	public IBUSelectContactNewAdapter(Context context, List<List<Object>> list, Handler handler) {
		this.mlayoutInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.mContext = context;
		this.mList = list;
		// Any message sent here triggers notifyDataSetChanged on the constructing thread, which
		// refresh relies on.
		this.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				IBUSelectContactNewAdapter.this.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		};

		// Every avatar load shows the default head while loading, for an empty URI and on failure,
		// is cached in memory and on disk, and is drawn with corners rounded at radius 10.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head)
		// 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.default_head)// image连接地址为空时
				.showImageOnFail(R.drawable.default_head)// image加载失败
				.cacheInMemory(true)// 加载图片时会在内存中加载缓存
				.cacheOnDisk(true)// 加载图片时会在磁盘中加载缓存
				.displayer(new RoundedBitmapDisplayer(10)).build();
		myHandler = handler;
		
		// The order matters: index 0 must be the Group section and indices 1 and 2 the Partner
		// sections, to match the casts in getChildView.
		mGroupTypes.add("我的分组");
		mGroupTypes.add("我的同事");
		mGroupTypes.add("我的好友");
	}
	
	/**
	 * 图片加载第一次显示监听器
	 * 
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		/**
		 * Passed to every avatar load; the completion callback does nothing, so a finished load
		 * only shows the bitmap.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}
	
	/**
	 * Builds a plain row 64 pixels high, vertically centred, with 30 pixels of left padding and
	 * black 18sp text.
	 */
	TextView getTextView(){
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(30, 0, 0, 0);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		return  textView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<Object> previewlist = mList.get(groupPosition);
		return previewlist.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh row and holder; a groupPosition
		// outside 0..2 leaves v unset.
		View v = null;
		// Sections 1 and 2 share the member layout, including the department text view; section 0
		// uses the group layout with an ImageGroupView instead of a department view.
		if(groupPosition==1){
			v = mlayoutInflater.inflate(R.layout.ibu_select_contact_list_item , null);
            mMemberHolder = new MemberNHolder();
            mMemberHolder.mImageView = (ImageView) v.findViewById(R.id.iv_head);
            mMemberHolder.mUserName = (TextView) v.findViewById(R.id.ibu_main_contact_name);
            mMemberHolder.mCheckBox = (CheckBox) v.findViewById(R.id.ibu_select_conatct_listcb);
            mMemberHolder.mLinearLayout = (LinearLayout) v.findViewById(R.id.ibu_select_contact_Ll);
            mMemberHolder.mDept = (TextView) v.findViewById(R.id.ibu_main_contact_dept);
		}else if(groupPosition==2){
			v = mlayoutInflater.inflate(R.layout.ibu_select_contact_list_item , null);
            mMemberHolder = new MemberNHolder();
            mMemberHolder.mImageView = (ImageView) v.findViewById(R.id.iv_head);
            mMemberHolder.mUserName = (TextView) v.findViewById(R.id.ibu_main_contact_name);
            mMemberHolder.mCheckBox = (CheckBox) v.findViewById(R.id.ibu_select_conatct_listcb);
            mMemberHolder.mLinearLayout = (LinearLayout) v.findViewById(R.id.ibu_select_contact_Ll);
            mMemberHolder.mDept = (TextView) v.findViewById(R.id.ibu_main_contact_dept);
		}else if(groupPosition==0){
		    v = mlayoutInflater.inflate(R.layout.ibu_select_contact_listgroup_item , null);
            mMemberHolder = new MemberNHolder();
            mMemberHolder.mImageView = (ImageView) v.findViewById(R.id.iv_head);
            mMemberHolder.mUserName = (TextView) v.findViewById(R.id.ibu_main_contact_name);
            mMemberHolder.mCheckBox = (CheckBox) v.findViewById(R.id.ibu_select_conatct_listcb);
            mMemberHolder.mLinearLayout = (LinearLayout) v.findViewById(R.id.ibu_select_contact_Ll);
		    mMemberHolder.mGroupView = (ImageGroupView) v.findViewById(R.id.imggrouphead); 
		}
		// Section 2 rows show name, avatar and check state but leave the department text as
		// inflated.
		if(groupPosition==2){
			Partner mMyFriend = (Partner) mList.get(groupPosition).get(childPosition);
			mMemberHolder.mUserName.setText(mMyFriend.getName());
			String mAccount = mMyFriend.getId();
			// A cached avatar file is looked up under the download directory by account id; for id
			// "u42" the path is the download path followed by "u42".
			String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mAccount;
			File file = new File(mLogoUrl);
			if (!file.exists()) {
				mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
			} else {
				mLogoUrl = "file://" + mLogoUrl;
			}
			imageLoader.displayImage(mLogoUrl, mMemberHolder.mImageView, options, animateFirstListener);
			String mCheckString = mMyFriend.getSortLetters();
			boolean mCheck;
			// A flag counts as checked unless it is null, "0" or empty, so "1" or any other text
			// checks the box.
			if(mCheckString!=null && !mCheckString.equals("0") && !mCheckString.equals("")){ 
				mCheck = true;
			}else{
				mCheck = false;
			}
			mMemberHolder.mCheckBox.setChecked(mCheck);
		}else if(groupPosition==1){
			Partner mMyWorkmates = (Partner) mList.get(groupPosition).get(childPosition);
			mMemberHolder.mUserName.setText(mMyWorkmates.getName());
			// Only section 1 binds the department field.
			mMemberHolder.mDept.setText(mMyWorkmates.getDept());
			String mAccount = mMyWorkmates.getId();
			String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mAccount;
			File file = new File(mLogoUrl);
			if (!file.exists()) {
				mLogoUrl = MyFriendUntil.getHeadUrl(mAccount);
			} else {
				mLogoUrl = "file://" + mLogoUrl;
			}
			imageLoader.displayImage(mLogoUrl, mMemberHolder.mImageView, options, animateFirstListener);
			String mCheckString = mMyWorkmates.getSortLetters();
			boolean mCheck;
			if(mCheckString!=null && !mCheckString.equals("0") && !mCheckString.equals("")){ 
				mCheck = true;
			}else{
				mCheck = false;
			}
			mMemberHolder.mCheckBox.setChecked(mCheck);
		}else if(groupPosition==0){
			Group mMyGroup = (Group) mList.get(groupPosition).get(childPosition);
			mMemberHolder.mUserName.setText(mMyGroup.getName());
			// Group avatars are always built from remote head URLs of each member, without
			// checking for a cached local file; a null member list gives an empty image list.
			LinkedList<String> mImages = new LinkedList<String>();
			ArrayList<GroupMember> mGroupMembers = mMyGroup.getMemberList();
			if(mGroupMembers!=null)
			for (GroupMember memb : mGroupMembers) {
				mImages.add(MyFriendUntil.getHeadUrl(memb.getAccount()));
			}
			mMemberHolder.mGroupView.setImageList(mImages);
			// Groups take their check state from getIsCheck, while partners use getSortLetters,
			// under the same null/"0"/empty rule.
			String mCheckString = mMyGroup.getIsCheck();
			boolean mCheck;
			if(mCheckString!=null && !mCheckString.equals("0") && !mCheckString.equals("")){ 
				mCheck = true;
			}else{
				mCheck = false;
			}
			mMemberHolder.mCheckBox.setChecked(mCheck);
		}
		// Stores the holder on the row so callers can reach the checkbox and other views later.
		v.setTag(mMemberHolder);
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count comes straight from the inner list, so an empty inner list gives a header
		// with no rows.
		List<Object> previewlist = mList.get(groupPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		 View v = null;
	        // A recycled header already carries its holder in its tag, so only new headers are
	        // inflated and wired.
	        if (convertView != null) {
	            v = convertView;
	            mGroupHolder = (GroupNHolder) v.getTag();
	        } else {
	            v = mlayoutInflater.inflate(R.layout.ibu_main_contact_group, null);
	            mGroupHolder = new GroupNHolder();
	            mGroupHolder.mGroupName = (TextView) v.findViewById(R.id.ibu_main_contact_groupname);
	            mGroupHolder.mGroupTips = (ImageView) v.findViewById(R.id.ibu_main_group_iv);
	            v.setTag(mGroupHolder);
	        }
	        // The arrow icon reflects the current expansion state and is reset on every bind
	        // because header views are reused.
	        if(isExpanded){
	        	mGroupHolder.mGroupTips.setImageResource(R.drawable.ibu_icon_list_open);
	        }else{
	        	mGroupHolder.mGroupTips.setImageResource(R.drawable.ibu_icon_list_normal);
	        }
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
	
	/**
	 * Posts an empty message so the data-set change is announced on the handler's thread, whatever
	 * thread calls refresh.
	 */
	public void refresh(){
		mHandler.sendMessage(new Message());
	}

	/**
	 * Caches the header's label and arrow views so recycled headers skip findViewById.
	 */
	class GroupNHolder {
		TextView mGroupName;
		ImageView mGroupTips;
		TextView mGroupDesc;
	}
	
	/**
	 * Public so code holding a row can reach its checkbox and other views through the row's tag;
	 * mGroupView is set only for section 0 rows and mDept only for sections 1 and 2.
	 */
	public class MemberNHolder {
        public ImageView mImageView;
        public TextView mUserName;
        public CheckBox mCheckBox;
        public LinearLayout mLinearLayout;
        public TextView mSingture;
        public ImageGroupView mGroupView;
        public TextView mDept;
    }

	@Override
	public void handleEvent(int event, String examId, int result) {
		
	}
}
