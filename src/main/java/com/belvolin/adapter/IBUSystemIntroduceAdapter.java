/*
 * Shows a fixed FAQ as an expandable list, with six question titles as groups and one answer
 * paragraph under each. The constructor fills the question list, and that list is never changed
 * afterwards, so group positions stay stable. getGroupView shows a title from getGroup, and
 * getChildView picks its answer text by group index. Callers can use refresh from any thread: it
 * posts a message to a Handler that then calls notifyDataSetChanged on the thread that built the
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.download.HandleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Holder objects are cached in view tags, so recycled rows skip findViewById. The shared holder
 * fields only hold the row handled by the latest call.
 */
public class IBUSystemIntroduceAdapter extends BaseExpandableListAdapter implements HandleObserver {
	private Context mContext;
	private LayoutInflater mlayoutInflater;
	private ArrayList<String> mList = new ArrayList<String>();
	private ArrayList<String> mGroupTypes = new ArrayList<String>();
	private Handler mHandler;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Handler myHandler;

	public IBUSystemIntroduceAdapter(Context context, Handler myHandler) {

		mlayoutInflater = LayoutInflater.from(context);
		mContext = context;
		// Handler() with no Looper binds to the constructing thread's looper, so the adapter must
		// be built on a thread that has one, usually the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				IBUSystemIntroduceAdapter.this.notifyDataSetChanged();
				super.handleMessage(msg);
			}

		};
		// Image settings use a default head drawable for the stub, empty-URI and failure cases,
		// cache in memory and on disk, and round corners with radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head) /* 加载内容uri为空图片 */
				.showImageOnFail(R.drawable.default_head) /* 加载失败图片 */
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)) /* 图片圆角显示 */
				.build();
		
		this.myHandler = myHandler;
		// Insertion order sets the group index, and getChildView's answer branches rely on it:
		// index 0 gets the first answer, up to index 5.
		mGroupTypes.add("我不忧能做什么？");
		mGroupTypes.add("名片盒怎么用？");
		mGroupTypes.add("网盘怎么用？");
		mGroupTypes.add("商圈是干什么的？");
		mGroupTypes.add("我不忧企业版怎样开通和受理？");
		mGroupTypes.add("我不忧企业版不会用？");
	}

	/**
	 * Builds a plain row 64 pixels high, with 30 pixels of left padding and 18sp black text,
	 * vertically centered.
	 */
	TextView getTextView() {

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(30, 0, 0, 0);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		return textView;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Passing a null convertView inflates a new row on each call just to read back the answer
		// text, so this costs one layout inflation per lookup.
		View v = getChildView(groupPosition, childPosition, true, null, null);
		return ((_MemberHolder) v.getTag()).mIntro.getText().toString();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions. Since every group has one child, this is always 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = null;
		// A null convertView means a new row, so the layout is inflated and its holder attached.
		// Otherwise the tag from an earlier inflation is reused.
		if (convertView == null) {
			v = mlayoutInflater.inflate(R.layout.ibu_system_introduce_list_item,
					null);
			mMemberHolder = new _MemberHolder();
			mMemberHolder.mIntro = (TextView) v.findViewById(R.id.textView1);
			v.setTag(mMemberHolder);
		} else {
			v = convertView;
			mMemberHolder = (_MemberHolder) v.getTag();
		}
		// Groups 0 through 5 each get a hard-coded answer. Any other index leaves the text a
		// recycled row already had.
		if (groupPosition == 0) {
			mMemberHolder.mIntro.setText("    我不忧是个人商务社交和企业商务社交APP软件，可在Appstore及各大开放平台上免费下载。"
					+ "我不忧标准版是当前市面上唯一将电子名片、网盘和社交IM集成起来的实名制社交APP，给您带来不同的体验和各种意想不到的商务增值功能，标准版永久免费使用。\n"
					+ "   我不忧企业版是为集团客户的营销组织或中小企业实现实时在线的销售管理自动化、营销行为分析、销售数据采集分析及CRM功能服务的SaaS应用移动微商务管理系统。\n" + "   我不忧直接提升了企业经营管理的信息化水平，平均直接有效促进和提升企业销售管理工作的效率10%以上！从繁杂的销售管理事务工作中解脱出来，您就可以拥有更多的时间来思考和决策！"
					+ "我不忧企业版付费使用，详情请联系我方及服务代表。");
		} else if (groupPosition == 1) {
			mMemberHolder.mIntro.setText("    名片盒的操作是个高难度动作，首先要找出一张纸质名片，然后拍一张，等大约20秒，就自动识别到名片盒里了，您大概一个字也不用改！好难吧？高级功能：在默认“自己”的分组中，添加自己的名片，这就是您的我不忧身份证啦！");
		} else if (groupPosition == 2) {
			mMemberHolder.mIntro.setText("    百度是我们的战略合作伙伴，百度网盘也是免费开放的。还没有帐号的话，赶紧在线注册一个，直接用手机号码就可以哟，免费空间高达5000G呢，我想你怎么也该够用了。"
					+ "百度网盘还有个PC端的电脑程序（什么？哪里下载？问百度呀），安装后，就跟平常管理文件夹一样操作，重点是可以将电脑上的文件，拖到默认目录：我的网盘/我的应用数据/pcstest_oauth 下，我不忧才能访问这个文件夹内的文档，并且可以通过“商议”和“商圈”功能发送和共享给好友哟！");
		} else if (groupPosition == 3) {
			mMemberHolder.mIntro.setText("    您可以通过商圈功能，发布文字、图片、录音、位置信息和文档，这么多元素集中起来，分享和开放给您的好友用户，表达您的主张或者商务活动。比如，您想广播发布一次渠道会议？那么会议的主题，内容、会场的照片甚至是会场的精确地址和会议议程文档，一次性都可以在商圈功能中搞定了。");
		} else if (groupPosition == 4) {
			mMemberHolder.mIntro.setText("    请通过访问我司网站 http://www.company.example 、联系在线客服QQ：10000000或者直接拨打400-000-0000 联系我方及服务代表。你，你还有不会的么？一起来吧！");
		} else if (groupPosition == 5) {
			mMemberHolder.mIntro.setText("   我不忧企业版在线注册后可以免费体验试用一个自然月，注册后系统要求用邮件激活，并且反馈给您一个管理员帐号。通过管理员帐号登录我不忧后台系统，需要对您公司相关信息进行配置，比如您的公司成员用户信息，权限等。配置好了，才能将企业的各种信息化管理起来，各种数据分析起来。还有不明白的？来吧，欢迎持续骚扰我们。");
		}
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each question has exactly one answer row, so childPosition is always 0.
		return 1;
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
		View v = null;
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
			mGroupHolder = (_GroupHolder) v.getTag();
		}
		// The arrow icon tracks expansion state, so it must be reset on each bind. A recycled view
		// may still show the state of another group.
		if (isExpanded) {
			mGroupHolder.mGroupTips.setImageResource(R.drawable.ibu_icon_list_open);
		} else {
			mGroupHolder.mGroupTips.setImageResource(R.drawable.ibu_icon_list_normal);
		}
		// For example, group 2 shows the third title added in the constructor.
		mGroupHolder.mGroupName.setText(this.getGroup(groupPosition)
				.toString());
		v.setTag(mGroupHolder);
		return v;
	}

	@Override
	public boolean hasStableIds() {
		// Safe to report true because group and child ids are positions in a list that never
		// changes after construction.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
	public void refresh() {
		// Can be called off the UI thread. The refresh runs later, when mHandler's looper handles
		// the message.
		mHandler.sendMessage(new Message());
	}

	class _GroupHolder {
		TextView mGroupName;
		TextView mGroupDesc;
		ImageView mGroupTips;
	}

	public class _MemberHolder {
		public TextView mIntro;
	}

	private _MemberHolder mMemberHolder;

	private _GroupHolder mGroupHolder;

	@Override
	public void handleEvent(int handleState, String message, int result) {
		
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so every listener instance shares it. The synchronized wrapper
		 * allows access from image-loading threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}

}
