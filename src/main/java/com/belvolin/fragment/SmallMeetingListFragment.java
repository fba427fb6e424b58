package com.belvolin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.adapter.SmallMeetingAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.util.ChatRoomUtil;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.SmallMeeting;

import java.util.ArrayList;

/**
 * 微会议列表 (new UI): the group chats of ChatRoomsManager with their unread counts. BaseApplication
 * updates it while it is shown.
 */
public class SmallMeetingListFragment extends Fragment {

	private static final int GET_SAMLLMEETING_LIST_SUCCESS = 100101;
	private static final int ADD_NO_READ_MESSAGE_COUNT = 100105;
	private ArrayList<SmallMeeting> smallMeetings = new ArrayList<SmallMeeting>();
	private SmallMeetingAdapter smallMeetingAdapter;
	private TextView mConnectXmppTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_small_meeting_list, container, false);
		mConnectXmppTextView = (TextView) view.findViewById(R.id.tv_connect_xmpp);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		smallMeetingAdapter = new SmallMeetingAdapter(getActivity(), R.layout.layout_list_item30, smallMeetings);
		listView.setAdapter(smallMeetingAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SmallMeeting smallMeeting = smallMeetings.get(position);
				Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
				intent.putExtra("chatRoomId", smallMeeting.getChatRoom().getRoomID());
				intent.putExtra("type", 0);
				startActivity(intent);
				// 清除未读消息
				smallMeeting.setNoReadCount(0);
				smallMeetingAdapter.notifyDataSetChanged();
			}
		});
		setXmppServerLogin(BaseApplication.getInstance().isXmppServerLogin);
		BaseApplication.getInstance().smallMeetingListFragment = this;
		getSmallMeetingListEx();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BaseApplication.getInstance().smallMeetingListFragment = null;
	}

	public void chatRecordReceive(ChatRecordEntity chatRecordEntity) {
		for (SmallMeeting smallMeeting : smallMeetings) {
			if (smallMeeting.getId().equals(chatRecordEntity.roomId)) {
				smallMeeting.setNoReadCount(smallMeeting.getNoReadCount() + 1);
				myHandler.sendEmptyMessage(ADD_NO_READ_MESSAGE_COUNT);
				return;
			}
		}
		// 新的会议室, 重新读取列表
		getSmallMeetingListEx();
	}

	public void setXmppServerLogin(boolean flag) {
		if (mConnectXmppTextView != null) {
			mConnectXmppTextView.setVisibility(flag ? View.GONE : View.VISIBLE);
		}
	}

	public void getSmallMeetingListEx() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<SmallMeeting> meetings = new ArrayList<SmallMeeting>();
				ChatRoomsManager.getInstance().syncChatRooms();
				for (ChatRoom chatRoom : ChatRoomsManager.getInstance().getChatRooms()) {
					if (chatRoom == null || getActivity() == null) {
						continue;
					}
					ChatRoomUtil chatRoomUtil = new ChatRoomUtil(chatRoom, getActivity());
					SmallMeeting smallMeeting = new SmallMeeting();
					smallMeeting.setId(chatRoom.getRoomID());
					smallMeeting.setTitle(chatRoomUtil.chatRoomName());
					smallMeeting.setNoReadCount(ChatRecordDao.getInstance().getNoReadChatRecordCount(getActivity(),
							chatRoom.getRoomID()));
					smallMeeting.setChatRoom(chatRoom);
					smallMeeting.setRoomMembersURL(chatRoomUtil.getRoomMembers());
					smallMeeting.setLastMessageTime(ChatRecordDao.getInstance().getLastMessageR(getActivity(),
							chatRoom.getRoomID())[2]);
					meetings.add(smallMeeting);
				}
				myHandler.sendMessage(myHandler.obtainMessage(GET_SAMLLMEETING_LIST_SUCCESS, meetings));
			}
		}).start();
	}

	private Handler myHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == GET_SAMLLMEETING_LIST_SUCCESS) {
				smallMeetings.clear();
				smallMeetings.addAll((ArrayList<SmallMeeting>) msg.obj);
			}
			if (smallMeetingAdapter != null) {
				smallMeetingAdapter.notifyDataSetChanged();
			}
		}
	};
}
