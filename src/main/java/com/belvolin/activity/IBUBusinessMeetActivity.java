/*
 * Lists chat conversations read from ChatRecordDao and opens ChatRoomActivity for the tapped one.
 * getMessageList reads the records on a new thread, marks each message as new and posts what=2 to
 * mHandler, which replaces mMeetingList on the UI thread and notifies the adapter. The list is
 * reloaded at start, on a pull in either direction, and after a tap once that room's unread count
 * is reset. The add button opens contact selection with type 8 and finishes this activity.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belvolin.adapter.IBUMeetingAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.ChatMessage;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.util.ArrayList;

public class IBUBusinessMeetActivity extends BaseActivity {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private IBUMeetingAdapter mMeetingAdapter;
    /**
     * Shared with mMeetingAdapter; it is only changed in the handler on the UI thread.
     */
    private ArrayList<ChatMessage> mMeetingList = new ArrayList<ChatMessage>();
    private ImageButton mImageButtonBack;
    private ImageButton mImageButtonAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_business_meeting);
        initView();
        initData();
    }

    void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ibu_bcircle_meeting_ptlv);
        mListView = mPullToRefreshListView.getRefreshableView();
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_bcircle_meeting_back);
        mImageButtonAdd = (ImageButton) findViewById(R.id.ibu_busi_meeting_add);
    }

    void initData() {

        mImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IBUBusinessMeetActivity.this.finish();
            }
        });
        mMeetingAdapter = new IBUMeetingAdapter(this, mMeetingList);
        mListView.setAdapter(mMeetingAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(IBUBusinessMeetActivity.this,
                        ChatRoomActivity.class);
                String roomID = mMeetingList.get(position).getRoomID();
                if (roomID.contains("muc.")) {
                    bundle.putString("chatRoomId",
                            roomID.substring(0, roomID.indexOf("@")));
                    bundle.putInt("type", 2);
                } else {
                    bundle.putString("chatRoomId", roomID);
                    bundle.putInt("type", 1);
                }
                intent.putExtras(bundle);
                startActivity(intent);

                // Resets the tapped room's unread count to 0, then reloads so the list shows the
                // new count.
                ChatRecordDao.getInstance().setNoRead(
                        IBUBusinessMeetActivity.this,
                        mMeetingList.get(position).getRoomID(), 0L);
                getMessageList();
            }
        });

        getMessageList();

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh(boolean isDown) {
                        // Pull-down and pull-up both reload the full list from ChatRecordDao.
                        getMessageList();
                    }
                });

        mImageButtonAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IBUBusinessMeetActivity.this,
                        IBUSelectContactNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 8);
                intent.putExtras(bundle);
                startActivity(intent);
                // This activity closes after starting contact selection, so it is not on the back
                // stack.
                IBUBusinessMeetActivity.this.finish();

            }
        });
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // Sent by getMessageList with the newly read list; mMeetingList is replaced here.
                case 2:
                    mMeetingList.clear();
                    mMeetingList.addAll((ArrayList<ChatMessage>) msg.obj);
                    mPullToRefreshListView.onRefreshComplete();
                    reflushUI();
                    break;
            }

            return false;
        }

    });

    public void getMessageList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The empty list is replaced by the DAO result on the next line.
                ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
                list = ChatRecordDao.getInstance().getMessageList(
                        IBUBusinessMeetActivity.this);
                for (ChatMessage message : list) {
                    // Every returned message is flagged new before it reaches the adapter.
                    message.setIsNew(true);
                }
                Message msg = new Message();
                msg.what = 2;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * The adapter is notified, also when the list is empty.
     */
    public synchronized void reflushUI() {

        mMeetingAdapter.notifyDataSetChanged();

    }

}
