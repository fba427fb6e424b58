/*
 * Backs a three-group expandable list: work schedule, project approval and micro-meeting. Group
 * titles come from the fixed generalsTypes array. Each group's children come from the inner list
 * at the same index of list, so list needs at least three inner lists in that order. Children are
 * cast by group to Day, PreviewVo or SmallMeeting, and every row view is built fresh rather than
 * reused from convertView. refresh posts a message to the handler, which redraws the list on the
 * thread that built the adapter.
 */
package com.garratia.ibu.adapter;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.model.PreviewVo;
import com.garratia.ibu.model.SmallMeeting;
import com.garratia.ibu.view.CountTipView;

import java.util.List;

public class MainAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mlayoutInflater;
	private List<List<Object>> list;
	private Context context;
	private Handler handler;
	/**
	 * 工作类型
	 */
	private String[] generalsTypes = { "工作日程", "项目审批", "微会议" };

	public MainAdapter(Context context, List<List<Object>> list) {
		mlayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		// A Handler built with no Looper binds to the constructing thread's looper, so refresh may
		// come from another thread while notifyDataSetChanged still runs on this one.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MainAdapter.this.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 获取TextView
	 */
	TextView getTextView() {
		// Shared row text: full width, 64 px high, 30 px left padding and text size 18 sp
		// (setTextSize defaults to sp).
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 64);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(30, 0, 0, 0);
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	@Override
	public int getGroupCount() {
		return generalsTypes.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return generalsTypes[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 获得某个父项的子项个数
	@Override
	public int getChildrenCount(int groupPosition) {
		List<Object> previewlist = list.get(groupPosition);
		return previewlist.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<Object> previewlist = list.get(groupPosition);
		return previewlist.get(childPosition);
	}

	// 获得某个子项的id
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 获得父项显示的view
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ImageView logo = new ImageView(context);
		logo.setPadding(20, 0, 0, 0);
		ll.addView(logo);
		TextView textView = getTextView();
		textView.setTextColor(Color.BLACK);
		textView.setText(getGroup(groupPosition).toString());

		// 非微会议时添加
		if (groupPosition != 2) {
			ll.addView(textView);
		}

		ImageView logo2 = new ImageView(context);
		logo2.setPadding(100, 0, 0, 0);
		if (groupPosition != 2) {
			ll.addView(logo2);
		}

		// 微会议添加红色数量标
		if (groupPosition == 2) {
			// Total unread chat records across all chats. The badge is added only when this is
			// above zero, so with 0 the group row shows its title alone.
			int noRead = ChatRecordDao.getInstance().getNoReadChatRecordCountAll(context);

			AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 64);
			CountTipView _countTipViewG = new CountTipView(context, null);
			textView.setLayoutParams(mParams);
			_countTipViewG.setLayoutParams(mParams);

			_countTipViewG.setDrawText(String.valueOf(noRead));
			ll.addView(textView);

			if (noRead > 0) {
				ll.addView(_countTipViewG);
			}
		}
		return ll;
	}

	// 获得子项显示的view
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView textView = getTextView();
		Object obj = getChild(groupPosition, childPosition);
		if (groupPosition == 0) {// 设置工作日程子项字段信息
			Day day = (Day) obj;
			textView.setText(day.gettitle());
		} else if (groupPosition == 1) {// 设置项目管理子项字段信息
			PreviewVo previewVo = (PreviewVo) obj;
			String projectType = previewVo.getType();
			int projectCount = previewVo.getCount();
			// For a non-empty type with a count of at least 1, types "1" to "8" map to fixed
			// labels; for example, type "3" with count 2 shows 变更申请 (2个), and any other type
			// leaves the text empty. With a count below 1 the raw type is shown, for example 3
			// (0个). A null or empty type leaves the text empty.
			if (projectType != null && !"".equals(projectType)) {
				if (projectCount >= 1) {
					if (projectType.equals("1")) {
						textView.setText("费用申请 (" + projectCount + "个)");
					} else if (projectType.equals("2")) {
						textView.setText("政策申请 (" + projectCount + "个)");
					} else if (projectType.equals("3")) {
						textView.setText("变更申请 (" + projectCount + "个)");
					} else if (projectType.equals("4")) {
						textView.setText("续案申请 (" + projectCount + "个)");
					} else if (projectType.equals("5")) {
						textView.setText("费用审批 (" + projectCount + "个)");
					} else if (projectType.equals("6")) {
						textView.setText("政策审批 (" + projectCount + "个)");
					} else if (projectType.equals("7")) {
						textView.setText("变更审批 (" + projectCount + "个)");
					} else if (projectType.equals("8")) {
						textView.setText("续案审批 (" + projectCount + "个)");
					}
				} else {
					textView.setText(projectType + " (" + projectCount + "个)");
				}
			}
		}else if (groupPosition == 2) // 设置微会议子项字段信息
			if (XMPPService.getXmppFacade() != null) {
				SmallMeeting samallMeeting = (SmallMeeting) obj;
				AbsListView.LayoutParams lpp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 64);
				CountTipView _countTipView = new CountTipView(context, null);
				_countTipView.setLayoutParams(lpp);
				textView.setLayoutParams(lpp);
				textView.setText(samallMeeting.getTitle());
				textView.setSingleLine();

				if (samallMeeting.getNoReadCount() > 0)
					_countTipView.setDrawText(String.valueOf(samallMeeting
							.getNoReadCount()));
				
				ll.addView(textView);
				ll.addView(_countTipView);
			}
		
		//项目管理和工作日程添加
		if (groupPosition != 2) {
			ll.addView(textView);
		}

		return ll;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void refresh() {
		// The message carries nothing: the handler reacts to any message by calling
		// notifyDataSetChanged.
		handler.sendMessage(new Message());
	}
}
