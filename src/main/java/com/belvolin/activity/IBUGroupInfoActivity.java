/*
 * Shows and edits the settings of one chat: its member grid, name, notice, pinning and saved-group
 * switches, and its chat-history actions. The "type" extra sets mType and picks the mode. In mode
 * 0 a room comes from ChatRoomsManager and is changed directly through that room object. In mode 1
 * chatRoomId is a single account, and adding members can turn it into a server-side group whose id
 * is kept in mCreateRoomID. In mode 2 the group comes from Config.public_groups. Server changes
 * run on worker threads that POST JSON through NetUtil, map the reply's "code" to a message code
 * and post it to myHandler, which updates the grid; switch states are kept per user in
 * SharedPreferences.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beem.project.beem.service.Contact;
import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.ChatSearchActivity;
import com.garratia.ibu.activity.MeetingAttendeeChooseActivity;
import com.garratia.ibu.activity.ModifyInfoActivity;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.SlipButton;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a "chatRoomId" extra and, optionally, "type" (default 0) and "chatRoomName". In mode 1
 * it returns RESULT_OK with "roomID" and "roomName" when the user leaves through back press or the
 * back image. Those values are empty strings unless a group was created on this screen.
 */
public class IBUGroupInfoActivity extends BaseActivity {

    private MyFriendUntil myFriendUntil;
    /**
     * One dialog builder shared by the leave prompt and the remove-member prompt. Each prompt sets
     * its title and both buttons again before create(), so the listeners from the previous prompt
     * are replaced rather than stacked. It is made in initData, after the click listeners that use
     * it are attached in initView, which is fine because clicks can only arrive after onCreate
     * returns.
     */
    private AlertDialog.Builder builder;

    /**
     * Message codes that the request threads post to myHandler. They start at 100101, so they stay
     * apart from the small codes -3, -2, -1, 1 and 505 that the same handler also switches on.
     */
    public static final int GET_SHORTMESSAGE_LIST_SUCCESS = 100101;
    public static final int GET_SHORTMESSAGE_LIST_FAILED = 100102;
    public static final int NETWORK_CONNECTION_FAILS = 100103;
    public static final int HTTP_TIMEOUT = 100104;
    public static final int ADD_SMALLMEETING_SUCCESS = 100105;
    public static final int ADD_SMALLMEETING_FAILED = 100106;
    public static final int GET_EMPLOYEENAME_SUCCESS = 100107;
    public static final int GET_EDIT_SUCCESS = 100108;
    public static final int GET_ISREC_SUCCESS = 100109;
    public static final int GET_QUIT_SUCCESS = 100110;
    public static final int GET_DELETE_SUCCESS = 100111;
    public static final int GET_ADDSELCT_SUCCESS = 100112;
    public static final int GET_ADD_SUCCESS = 100113;
    public static final int CREATE_GROUP_LIST_SUCCESS = 100114;
    public static final int SAVE_GROUP_LIST_SUCCESS = 100115;
    public static final int SAVE_GROUP_LIST_FAILED = 100116;
    public static final int GET_GROUP_LIST_SUCCESS = 100117;
    public static final int GET_GROUP_LIST_FAILED = 100118;
    

    /**
     * Request codes for startActivityForResult. onActivityResult acts only on
     * request_chatRoom_name_modify, request_select_participate, request_select_participate2 and
     * the literal 108. Results for the other codes, and for 109 and 110 from the history screens,
     * reach only the superclass.
     */
    private final static int request_chatRoom_name_modify = 0;
    private final static int request_select_participate = 1;
    private final static int request_chatRoom_name_modify2 = 2;
    private final static int request_chatRoom_name_modify1 = 3;
    private final static int request_select_participate1 = 4;
    private final static int request_select_participate2 = 5;
    /**
     * Passed as the last argument of every NetUtil.NewHttpPost call here, either by this name or
     * as the literal 1001, which has the same value.
     */
    public static final int GET_SHORTMESSAGE_LIST = 1001;
    public static final String DB_NAME = "top.gif";
    public static final String DB_PATH = "/data"+ Environment.getDataDirectory().getAbsolutePath() + "/"+ "com.garratia.ibu";
    private static final String PACKAGE_NAME = "com.garratia.ibu";
    private TextView topTextView = null;

    private ImageView mBackImageView, mImageView;
    /**
     * 
     * - Fields
     */
    private GridView   mMemberGridView;
    private ChatRoom   mCurrentChatRoom;
    private UITableView mUITableView;
    private UITableView mUITableView1;
    private TextView   mMeetingTitleTextView;
    /**
     * Backing list of the member grid, held by reference in the adapter. Real members (functionId
     * 0) come first. When the user may add members, the add cell (1) and the remove cell (2)
     * follow as the last two entries. Every path that adds members takes those two off, appends
     * the new members, and puts them back at the end.
     */
    private ArrayList<ChatMembers> mChatMemberList = new ArrayList<ChatMembers>();
    private Button btn_logout;
    private ChatMemberViewAdapter myChatMemberAdapter;
    /**
     * Filled only in mode 0, from mCurrentChatRoom; owners feeds isOwner.
     */
    private List<Contact> members;
    private List<Contact> owners;
    private DisplayImageOptions options;
    /**
     * Shared Universal Image Loader instance. It must have been initialised with a configuration
     * before getView calls displayImage on it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    // 选择成员参数
    private ArrayList<String> participantIds = new ArrayList<String>();
    /**
     * These three lists go to MeetingAttendeeChooseActivity as the current selection when a mode 0
     * owner taps the add cell.
     */
    private ArrayList<String> participantNames = new ArrayList<String>();
    private ArrayList<String> participantPhones = new ArrayList<String>();
    private ArrayList<String> members_name = new ArrayList<String>();
    /**
     * Accounts handed to IBUSelectContactActivity as "members" in modes 1 and 2. initData seeds
     * it: mode 2 from the local group, mode 1 with the other account and the current user.
     * getGroupDetail fills it from the server only when it is still empty. Successful add, create
     * and kick messages keep it in step with the grid.
     */
    private ArrayList<String> groupMembers = new ArrayList<String>();
    /**
     * Taken from the "chatRoomId" extra. It is the room id in mode 0, the other account in mode 1
     * and the group id in mode 2. Several ids below are derived from it.
     */
    private String chatRoomId;
    int totalpage;
    int currentpage = 1;
    /**
     * Stays 1 until the notice switch reports its first change. That first report only clears it
     * to 0 and sends nothing, so only later changes reach the room, the server or the preferences.
     */
    private int isIni = 1;
    private String mRoomName = "";
    /**
     * Kept as a field so that GET_GROUP_LIST_SUCCESS can set it from the server's isGroup value
     * once getGroupDetail has answered.
     */
    private SlipButton groupSlipButton;
    /**
     * Account named in the latest server kick request; GET_DELETE_SUCCESS removes it from the grid
     * and from groupMembers. It is assigned just after kickGroupMember starts its thread, but it
     * still lands before the reply is handled. myHandler runs on the main thread, so it can only
     * handle the message after the current click callback returns.
     */
    private String deleteMember = "";
    private int mType;
    /**
     * Body for createGroup. It is built on the main thread before the worker starts, so the thread
     * reads a finished string.
     */
    private String req = "";
    /**
     * Empty until createGroup succeeds in mode 1. While it is empty, adding members creates a
     * group, and both kicking and the saved-group switch do nothing. Once it is set, further adds
     * go to addGroupMember with this id.
     */
    private String mCreateRoomID = "";
    /**
     * Built by createGroup from the first three member names in the reply, and returned to the
     * caller in mode 1.
     */
    private String mCreateRoomName = "";
    private GarratiaProgressDialog pbDialog;
    /**
     * Holds the "tip" text of the latest create, add, save or detail reply.
     */
    private String mResultString;
    /**
     * "1" or "0" from the detail reply's isGroup. It stays "0" until getGroupDetail succeeds, so
     * the saved-group switch shows off by default.
     */
    private String mIsGroup = "0";

    /**
     * All setup is skipped when Config.USERNAME is null, which leaves the activity without a
     * content view. The image options use default_head for the stub, empty-URI and failure cases,
     * cache in memory and on disk, and round the corners with a 10-pixel radius.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Config.USERNAME!=null){
           
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.ibu_group_info);
            options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_head) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.default_head) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.default_head) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(10)).build(); // 设置成圆角图片
            // initView must run first: initData and iniMemData use the back image, the title, the
            // right image and the grid that it looks up.
            initView();
            initData();
        }
    }

    /**
     * Only RESULT_OK results are handled. Each branch reads the extras bundle that the called
     * screen returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (requestCode == request_chatRoom_name_modify) {
                if (bundle != null) {
                    // The new name changes only the local room object; the open meeting list, if
                    // any, is then asked to refresh.
                    mCurrentChatRoom.roomName = bundle.getString("chatRoomName");
                    if (BaseApplication.getInstance().mCurrentMeetingList != null) {
                        BaseApplication.getInstance().mCurrentMeetingList.refreshBehindModify();
                    }
                }
            } else if (requestCode == request_select_participate) {
                // This request starts only from the add cell in mode 0, so the last two entries
                // are the add and remove cells. They are taken off, new accounts are appended as
                // member cells, and both cells are put back at the end. Unlike modes 1 and 2,
                // invitations go straight through the room object, with no server round trip or
                // progress dialog.
                if (bundle != null && bundle.getStringArrayList("participantIds").size() > 0) {
                    // 删除 加号减号图片， 添加成员，重置图片
                    mChatMemberList.remove(mChatMemberList.size() - 1);
                    mChatMemberList.remove(mChatMemberList.size() - 1);
                    for (int i = 0; i < bundle.getStringArrayList("participantIds").size(); i++) {
                        String account = bundle.getStringArrayList("participantIds").get(i);
                        // members_name holds the accounts loaded when the screen opened, less any
                        // kicked since, so those accounts are not invited again. Each new account
                        // is invited with the JID form account@domain.
                        if (!members_name.contains(account)) {
                            ChatMembers member = new ChatMembers();
                            member.memberId = account;
                            member.memberName = bundle.getStringArrayList("participantNames").get(i);
                            member.memberLogo = MyFriendUntil.getHeadUrl(account);
                            member.functionId = 0;
                            mChatMemberList.add(member);
                            mCurrentChatRoom.inviteContact(account+"@"+ Config.OPENFIRE_DOAMIN);
                        }
                    }
                    ChatMembers member = new ChatMembers();
                    member.functionId = 1; // 添加图
                    mChatMemberList.add(member);
                    ChatMembers member1 = new ChatMembers();
                    member1.functionId = 2; // 减号图
                    mChatMemberList.add(member1);

                    myChatMemberAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 108) {
                if (BaseApplication.getInstance().mCurrentChatRoom != null) {
                    BaseApplication.getInstance().mCurrentChatRoom.refreshBehindDeleteMessage();
                }
            } else if(requestCode ==request_select_participate2){
                if(bundle!=null){
                    ArrayList<String> mc = bundle.getStringArrayList("members");
                    nMembers.clear();
                    for(String m:mc){
                        boolean exits =false;
                        for(ChatMembers cm:mChatMemberList){
                            // Function cells in modes 1 and 2 carry memberId "", so this equals
                            // call never runs on a null id. The functionId check keeps them from
                            // matching.
                            if(cm.memberId.equals(m)&&cm.functionId==0){
                                exits =true;
                                break;
                            }
                        }
                        if(!exits){
                            ChatMembers cmm = new ChatMembers();
                            cmm.memberId =m;
                            cmm.memberName = getNickName(m);
                            cmm.memberLogo = imageUrl(m);
                            cmm.isShowDelete = false;
                            cmm.isOwner = false;
                            cmm.functionId =0;
                            nMembers.add(cmm);
                        }
                    }
                    if(nMembers.size()>0){
                        Message msg = new Message();
                        msg.what = GET_ADDSELCT_SUCCESS;
                        myHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * 
     * @Title: initView
     * @Description:初始化Layout
     */
    public void initView() {

        mMemberGridView = (GridView) findViewById(R.id.gv_member);
        mUITableView = (UITableView) findViewById(R.id.utv_function);
        mUITableView1 = (UITableView) findViewById(R.id.utv_function1);
        mBackImageView = (ImageView) findViewById(R.id.leftImage);
        topTextView = (TextView) findViewById(R.id.toptext);

        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The leave prompt acts by mode. Mode 0 leaves the room, returns flag
                // "quitSmallMeeting" with the room id and finishes. Mode 2 posts the quit to the
                // server and stays open, with GET_QUIT_SUCCESS showing the outcome. Mode 1 does
                // nothing on confirm.
                builder.setTitle("你确定要退出该群吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mType == 0) {
                            mCurrentChatRoom.LeaveRoom(Config.USERNAME);
                            Intent intent = new Intent(IBUGroupInfoActivity.this, ChatRoomActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "quitSmallMeeting");
                            bundle.putString("roomID", mCurrentChatRoom.getRoomID());
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (mType == 2) {
                            quitGroup(chatRoomId);
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.create().show();

            }
        });
        mImageView = (ImageView) findViewById(R.id.rightImage);
    }

    /**
     * 
     * @Title: initData
     * @Description: 初始化数据
     */
    public void initData() {
        builder = new AlertDialog.Builder(this);
        UITableViewClickListener listener;

        chatRoomId = getIntent().getStringExtra("chatRoomId");

        // A missing "type" extra defaults to 0, the room mode.
        mType = getIntent().getIntExtra("type", 0);
        mRoomName = getIntent().getStringExtra("chatRoomName");
        if (mType == 0) {
            // Members and owners are read through the room's service calls. A RemoteException is
            // printed; failing owners count as none.
            mCurrentChatRoom = ChatRoomsManager.getInstance().getChatRoomByID(chatRoomId);
            try {
                members = mCurrentChatRoom.getMembers();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            try {
                owners = mCurrentChatRoom.getOwners();
            } catch (RemoteException e1) {
                e1.printStackTrace();
                owners = new ArrayList<Contact>();
            }
        }
        members_name.clear();
        // In mode 1 the back image returns the created group's id and name before finishing, the
        // same as onBackPressed. Both are empty if no group was made.
        mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mType==1){
                    Intent intent = new Intent(IBUGroupInfoActivity.this, ChatRoomActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("roomID", mCreateRoomID);
                    bundle.putString("roomName", mCreateRoomName);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        listener = new UITableViewClickListener();
        UITableViewClickListener1 listener1 = new UITableViewClickListener1();
        // Mode 1 has no name row, so its rows sit one place earlier and need
        // UITableViewClickListener1. Modes 0 and 2 use indexes 0 name, 1 saved-group, 2 notice, 3
        // view history and 4 delete history. Mode 1 uses 0 saved-group, 1 notice, 2 view history
        // and 3 delete history.
        if (mType == 1) {
            mUITableView.setClickListener(listener1);
        } else {
            mUITableView.setClickListener(listener);
        }
        // px2dip scales 50 by the screen density. At density 2.0 a row is 100 pixels high.
        mUITableView.setItemHeight(px2dip(this, 50));
        // 添加功能与相关业务
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // 会议名称
        RelativeLayout meetingView = (RelativeLayout) mInflater.inflate(R.layout.chat_setting_item1, null);
        TextView meetingTitleView = (TextView) meetingView.findViewById(R.id.tv_title);
        meetingTitleView.setTextColor(Color.rgb(0, 0, 0));
        meetingTitleView.setTextSize(16);

        if (mType == 0) {
            meetingTitleView.setText(getResources().getString(R.string.meeting_name));
        } else if (mType == 1) {
            meetingTitleView.setText("商议名称");
        } else if (mType == 2) {
            meetingTitleView.setText("商议名称");
        }
        mMeetingTitleTextView = (TextView) meetingView.findViewById(R.id.tv_subtitle);
        ImageView imageView = (ImageView) meetingView.findViewById(R.id.chevron);
        // The chevron is hidden for non-owners, in step with the click listener, which opens the
        // rename screen only for owners. Mode 1 adds no name row at all.
        if (mType == 0) {
            if (!isOwner()) {
                imageView.setVisibility(View.INVISIBLE);
            }
            ViewItem viewItem = new ViewItem(meetingView);
            mUITableView.addViewItem(viewItem);
        } else if (mType == 2) {
            if (!isGroupOwner(Config.USERNAME)) {
                imageView.setVisibility(View.INVISIBLE);
            }
            ViewItem viewItem = new ViewItem(meetingView);
            mUITableView.addViewItem(viewItem);
            mMeetingTitleTextView.setText(mRoomName);
        }
        RelativeLayout groupView = (RelativeLayout) mInflater.inflate(R.layout.chat_setting_item2, null);
        TextView groupTitleView = (TextView) groupView.findViewById(R.id.tv_title);
        groupTitleView.setText("保存分组");
        groupTitleView.setTextColor(Color.rgb(0, 0, 0));
        groupTitleView.setTextSize(16);
        groupSlipButton = (SlipButton) groupView.findViewById(R.id.sbtn_info);
        groupSlipButton.SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {

            @Override
            public void OnChanged(boolean CheckState) {
                // Mode 2 always sends the new state. Mode 1 sends it only after a group has been
                // created, using mCreateRoomID. Mode 0 ignores the switch.
                if (mType == 2) {
                    if (CheckState) {
                        saveToGroup(chatRoomId, "1");
                    } else {
                        saveToGroup(chatRoomId, "0");
                    }
                } else if (mType == 1) {
                    if (!mCreateRoomID.equals("")) {
                        if (CheckState) {
                            saveToGroup(mCreateRoomID, "1");
                        } else {
                            saveToGroup(mCreateRoomID, "0");
                        }
                    }
                }

            }
        });// 绑定监听器
        ViewItem viewItem = new ViewItem(groupView);
        // Switch rows are not clickable as rows; only their switches react, and their indexes
        // still count in the listeners.
        viewItem.setClickable(false);
        mUITableView.addViewItem(viewItem);

        RelativeLayout noticeView = (RelativeLayout) mInflater.inflate(R.layout.chat_setting_item2, null);
        TextView noticeTitleView = (TextView) noticeView.findViewById(R.id.tv_title);
        noticeTitleView.setText(getResources().getString(R.string.info_notice));
        noticeTitleView.setTextColor(Color.rgb(0, 0, 0));
        noticeTitleView.setTextSize(16);

        SlipButton infoSlipButton = (SlipButton) noticeView.findViewById(R.id.sbtn_info);
        infoSlipButton.SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                // Mode 0 changes delivery through the room object and stores the choice at once.
                // Mode 2 stores the choice at once and sends it through editIsRec without waiting
                // for the reply. Mode 1 changes nothing. isIni is cleared at the end in every
                // mode.
                if (mType == 0) {
                    if (CheckState) {
                        if (isIni == 0) {
                            mCurrentChatRoom.recRoomMessage(Config.USERNAME);
                            setIsReceive(mCurrentChatRoom.getRoomID(), true);
                        }
                    } else {
                        if (isIni == 0) {
                            mCurrentChatRoom.rejectRoomMessage(Config.USERNAME);
                            setIsReceive(mCurrentChatRoom.getRoomID(), false);
                        }
                    }
                } else if (mType == 2) {
                    if (CheckState) {
                        if (isIni == 0) {
                            editIsRec(chatRoomId, "1");
                            setIsReceive(chatRoomId, true);
                        }
                    } else {
                        if (isIni == 0) {
                            editIsRec(chatRoomId, "0");
                            setIsReceive(chatRoomId, false);
                        }
                    }
                }
                isIni = 0;
            }
        });// 绑定监听器
        // The starting state comes from getIsReceive, which defaults to true when nothing is
        // stored. Mode 0 keys it by the room object's id, modes 1 and 2 by chatRoomId.
        if (mType == 0) {
            if (getIsReceive(mCurrentChatRoom.getRoomID())) {
                infoSlipButton.SetHistoryChosen(true);
            } else {
                infoSlipButton.SetHistoryChosen(false);
            }
        } else if (mType == 1) {
            if (getIsReceive(chatRoomId)) {
                infoSlipButton.SetHistoryChosen(true);
            } else {
                infoSlipButton.SetHistoryChosen(false);
            }
        } else if (mType == 2) {
            if (getIsReceive(chatRoomId)) {
                infoSlipButton.SetHistoryChosen(true);
            } else {
                infoSlipButton.SetHistoryChosen(false);
            }
        }
        ViewItem viewItem1 = new ViewItem(noticeView);
        viewItem1.setClickable(false);
        mUITableView.addViewItem(viewItem1);

        // 查看聊天记录
        RelativeLayout seeRecordView = (RelativeLayout) mInflater.inflate(R.layout.chat_setting_item1, null);
        TextView recordTitleView = (TextView) seeRecordView.findViewById(R.id.tv_title);
        recordTitleView.setText(getResources().getString(R.string.see_record));
        recordTitleView.setTextColor(Color.rgb(0, 0, 0));
        recordTitleView.setTextSize(16);
        ViewItem viewItem2 = new ViewItem(seeRecordView);
        mUITableView.addViewItem(viewItem2);

        // 删除聊天记录
        RelativeLayout deleteRecord = (RelativeLayout) mInflater.inflate(R.layout.chat_setting_item1, null);
        TextView deleteRecordTextView = (TextView) deleteRecord.findViewById(R.id.tv_title);
        deleteRecordTextView.setText(getResources().getString(R.string.delete_record));
        deleteRecordTextView.setTextColor(Color.rgb(0, 0, 0));
        deleteRecordTextView.setTextSize(16);
        ViewItem viewItem3 = new ViewItem(deleteRecord);
        mUITableView.addViewItem(viewItem3);

        mUITableView.commit();
        if (mType == 0) {

            topTextView.setText(R.string.smallmeetinginfo);
        } else if (mType == 1) {
            topTextView.setText("聊天信息");
            topTextView.setSingleLine();
        } else if (mType == 2) {
            topTextView.setText("聊天信息");
            topTextView.setSingleLine();
        }
        mUITableView1.setItemHeight(px2dip(this, 50));
        // 添加功能与相关业务
        RelativeLayout topShow = (RelativeLayout) mInflater.inflate(R.layout.chat_setting_item2, null);
        TextView topShowTextView = (TextView) topShow.findViewById(R.id.tv_title);
        topShowTextView.setText("置顶显示");
        topShowTextView.setTextColor(Color.rgb(0, 0, 0));
        topShowTextView.setTextSize(16);

        SlipButton upSlipButton = (SlipButton) topShow.findViewById(R.id.sbtn_info);
        upSlipButton.SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {

            @Override
            public void OnChanged(boolean CheckState) {
                String mID = "";
                if (mType == 1) {
                    mID = chatRoomId;
                } else if (mType == 2) {
                    mID = chatRoomId+"@muc."+ Config.OPENFIRE_DOAMIN;
                }
                setIsUp(chatRoomId, CheckState);
                if (CheckState) {
                    boolean isExists = ChatRecordDao.getInstance().isChatMessageExists(IBUGroupInfoActivity.this,
                            mID);
                    // When no record exists yet, an empty type 1 record with the current time and
                    // the user's address is inserted first, so updateChatMessageUp has a row to
                    // mark.
                    if (!isExists) {
                        ChatRecordEntity entity = new ChatRecordEntity();
                        entity.type = 1;
                        entity.content = "";
                        entity.roomId = mID;
                        entity.roomName = mRoomName;
                        entity.sendTime = new Date();
                        entity.sender = Config.USERNAME+"@"+ Config.OPENFIRE_DOAMIN;
                        ChatRecordDao.getInstance().addChatMessage(IBUGroupInfoActivity.this, entity, 1);
                    }
                    if (mType == 1) {
                        ChatRecordDao.getInstance().updateChatMessageUp(IBUGroupInfoActivity.this, mID, 1);
                    } else if (mType == 2) {
                        ChatRecordDao.getInstance().updateChatMessageUp(IBUGroupInfoActivity.this, mID, 1);
                    }
                } else {
                    if (mType == 1) {
                        ChatRecordDao.getInstance().updateChatMessageUp(IBUGroupInfoActivity.this, mID, 0);
                    } else if (mType == 2) {
                        ChatRecordDao.getInstance().updateChatMessageUp(IBUGroupInfoActivity.this, mID, 0);
                    }

                }

            }
        });// 绑定监听器

        // The starting state comes from getIsUp, which defaults to false.
        if (getIsUp(chatRoomId)) {
            upSlipButton.SetHistoryChosen(true);
        } else {
            upSlipButton.SetHistoryChosen(false);
        }
        ViewItem viewItem4 = new ViewItem(topShow);
        mUITableView1.addViewItem(viewItem4);
        mUITableView1.commit();

        mImageView.setBackgroundResource(R.xml.chat_group_selector);
        mImageView.setVisibility(View.INVISIBLE);
        // iniMemData builds the grid from local data first. groupMembers is seeded next, before
        // getGroupDetail, because the worker there fills groupMembers from the reply only while it
        // is still empty.
        iniMemData();
        if(mType==2){
            for(Group g:Config.public_groups){
                if(g.getId().equals(chatRoomId)){
                    for(GroupMember gm:g.getMemberList()){
                        groupMembers.add(gm.getAccount());
                    }
                    break;
                }
            }
        }else if(mType ==1){
            // In mode 1 the picker receives the other account and the current user as existing
            // members.
            groupMembers.add(chatRoomId);
            groupMembers.add(Config.USERNAME);
        }
        if (mType == 2) {
            getGroupDetail(chatRoomId);
        }
        myFriendUntil = new MyFriendUntil(IBUGroupInfoActivity.this);
    }

    // 消息中间池
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // -1, -2 and -3 come from reply codes 202, 106 and 101 or 102, and only close the
            // dialog.
            case -1:
                closeProgressDialog();
                break;
            case NETWORK_CONNECTION_FAILS:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.http_nocon, Toast.LENGTH_SHORT).show();
                break;
            case HTTP_TIMEOUT:
                closeProgressDialog();
                break;
            // After each successful group change a broadcast with action "DownLoadsMyGroups" is
            // sent.
            case GET_ISREC_SUCCESS:
                closeProgressDialog();
                Intent intent = new Intent("DownLoadsMyGroups");
                sendBroadcast(intent);
                break;
            case GET_QUIT_SUCCESS:
                closeProgressDialog();
                Toast.makeText(IBUGroupInfoActivity.this, "已退出群", Toast.LENGTH_SHORT).show();
                intent = new Intent("DownLoadsMyGroups");
                sendBroadcast(intent);
                break;
            // Removes the first cell whose id matches deleteMember. The break straight after
            // remove stops the for-each before it could throw ConcurrentModificationException.
            case GET_DELETE_SUCCESS:
                // 删除
                closeProgressDialog();
                for (ChatMembers cm : mChatMemberList) {
                    if (cm.memberId.equals(deleteMember)) {
                        mChatMemberList.remove(cm);
                        break;
                    }
                }
                groupMembers.remove(deleteMember);
                myChatMemberAdapter.notifyDataSetChanged();
                intent = new Intent("DownLoadsMyGroups");
                sendBroadcast(intent);
                break;
            // Posted by onActivityResult after a mode 1 or 2 pick. In mode 1 the first pick
            // creates a group that holds the picks plus the other account, and later picks add to
            // that group. closeProgressDialog does nothing here when no dialog is showing.
            case GET_ADDSELCT_SUCCESS:
                closeProgressDialog();
                if (mType == 2) {
                    addGroupMember(chatRoomId);
                } else if (mType == 1) {// 添加讨论组成员
                    if (mCreateRoomID.equals("")) {// 说明未创建过讨论组，调用创建讨论组接口
                        createGroup();
                    } else {
                        addGroupMember(mCreateRoomID);
                    }
                }
                break;
            // Rebuilds the tail of the grid. With [a1, a2, add, remove] and nMembers [a3], the
            // result is [a1, a2, a3, add, remove]. It relies on the last two entries being
            // function cells, and adding is only reachable through the add cell.
            case GET_ADD_SUCCESS: {
                closeProgressDialog();
                for(ChatMembers m:nMembers){
                    if(!groupMembers.contains(m.memberId)){
                        groupMembers.add(m.memberId);
                    }
                }
                mChatMemberList.remove(mChatMemberList.size()-1);
                mChatMemberList.remove(mChatMemberList.size()-1);
                mChatMemberList.addAll(nMembers);
                ChatMembers means =new ChatMembers();
                means.functionId = 1; // 添加图
                means.memberId = "";
                mChatMemberList.add(means);
                means =new ChatMembers();
                means.functionId = 2; // 减号图
                means.memberId = "";
                mChatMemberList.add(means);
                myChatMemberAdapter.notifyDataSetChanged();
                intent = new Intent("DownLoadsMyGroups");
                sendBroadcast(intent);
                break;
            }
            // The list is replaced, so a new adapter is bound: the old adapter still holds the old
            // list. The other account is appended to nMembers, so it comes after the picks. With
            // other account p and picks a3 and a4, the grid becomes [a3, a4, p, add, remove]. An
            // empty chat record is then written under the new room address.
            case CREATE_GROUP_LIST_SUCCESS: {
                closeProgressDialog();
                for(ChatMembers m:nMembers){
                    if(!groupMembers.contains(m.memberId)){
                        groupMembers.add(m.memberId);
                    }
                }
                mChatMemberList =new ArrayList<ChatMembers>();
                myChatMemberAdapter = new ChatMemberViewAdapter(IBUGroupInfoActivity.this, mChatMemberList);
                mMemberGridView.setAdapter(myChatMemberAdapter);
                mMemberGridView.setNumColumns(4);
                mMemberGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                ChatMembers member = new ChatMembers();
                member.memberId = chatRoomId;
                member.memberName = mRoomName;
                member.memberLogo = imageUrl(chatRoomId);
                member.functionId = 0;
                member.isShowDelete = false;
                member.isOwner = false;
                nMembers.add(member);
                mChatMemberList.addAll(nMembers);
                ChatMembers means =new ChatMembers();
                means.functionId = 1; // 添加图
                means.memberId = "";
                mChatMemberList.add(means);
                means =new ChatMembers();
                means.functionId = 2; // 减号图
                means.memberId = "";
                mChatMemberList.add(means);
                myChatMemberAdapter.notifyDataSetChanged();
                intent = new Intent("DownLoadsMyGroups");
                sendBroadcast(intent);
                ChatRecordEntity entity = new ChatRecordEntity();
                entity.type = 1;
                entity.content = "";
                entity.roomId =  mCreateRoomID +"@muc."+ Config.OPENFIRE_DOAMIN;
                entity.roomName = mCreateRoomName;
                entity.sendTime = new Date();
                entity.sender =  Config.USERNAME+"@"+ Config.OPENFIRE_DOAMIN;
                ChatRecordDao.getInstance().addChatMessage(IBUGroupInfoActivity.this, entity, 1);
                break;
            }
            case SAVE_GROUP_LIST_SUCCESS:
                closeProgressDialog();
                intent = new Intent("DownLoadsMyGroups");
                sendBroadcast(intent);
                break;
            case SAVE_GROUP_LIST_FAILED:
                closeProgressDialog();
                break;
            // Shows the saved-group switch as on only when the reply's isGroup was "1".
            case GET_GROUP_LIST_SUCCESS:
                closeProgressDialog();
                if (mIsGroup.equals("1")) {
                    groupSlipButton.SetHistoryChosen(true);
                } else {
                    groupSlipButton.SetHistoryChosen(false);
                }
                break;
            case -2:
                closeProgressDialog();
                break;
            case -3:
                closeProgressDialog();
                break;
            // Only refreshes the grid.
            case 1:
                myChatMemberAdapter.notifyDataSetChanged();
                break;
            // A 505 reply shows the login_limitation message.
            case 505:
                closeProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();

                break;
            case GET_SHORTMESSAGE_LIST_FAILED:
                closeProgressDialog();

                break;
            default:
                break;

            }
        }
    };

    /**
     * Builds the starting grid from local data by mode. In mode 0 the partner loop does not break,
     * so the last match wins. The current user always gets EMPLOYEENAME, and an account with no
     * match gets a null name. In mode 2 null group members are skipped, and the group owner is
     * flagged so its name shows in red.
     */
    void iniMemData() {
        if (mType == 0) {
            for (Contact mem : members) {
                ChatMembers member = new ChatMembers();
                member.memberId = mem.getName();
                for(Partner p:Config.public_partners){
                    if(p.getId().equals(mem.getName())){
                        member.memberName = p.getName();
                    }
                }
                if(mem.getName().equals(Config.USERNAME)){
                    member.memberName = Config.EMPLOYEENAME;
                }
                member.memberLogo = MyFriendUntil.getHeadUrl(mem.getName());
                member.functionId = 0;
                mChatMemberList.add(member);
                members_name.add(mem.getName());
            }
        } else if (mType == 1) {
            ChatMembers member = new ChatMembers();
            member.memberId = chatRoomId;
            member.memberName = mRoomName;
            member.memberLogo = imageUrl(chatRoomId);
            member.functionId = 0;
            member.isShowDelete = false;
            member.isOwner = false;
            mChatMemberList.add(member);
        } else if (mType == 2) {
            //获得本地群数据
            for (Group g : Config.public_groups) {
                if (g.getId().equals(chatRoomId)) {
                    ArrayList<GroupMember> gMembers = g.getMemberList();
                    for (GroupMember gm : gMembers) {
                        if(gm==null){
                            continue;
                        }
                        ChatMembers member = new ChatMembers();
                        member.functionId = 0;
                        member.memberId = gm.getAccount();
                        member.memberName = gm.getEmployeeName();
                        member.memberLogo = imageUrl(gm.getAccount());

                        member.isShowDelete = false;
                        if (isGroupOwner(member.memberId)) {
                            member.isOwner = true;
                        } else {
                            member.isOwner = false;
                        }
                        mChatMemberList.add(member);
                    }
                    break;
                }
            }
        }
        // The add and remove cells appear only for a room owner in mode 0, the group owner in mode
        // 2, or any user in mode 1. Their memberId is "" so that equals loops over the list skip
        // them without touching null.
        if (isOwner() || isGroupOwner(Config.USERNAME) || mType == 1) {
            ChatMembers member2 = new ChatMembers();
            member2.functionId = 1; // 添加图
            member2.memberId = "";
            mChatMemberList.add(member2);

            ChatMembers member3 = new ChatMembers();
            member3.functionId = 2; // 减号图
            member3.memberId = "";
            mChatMemberList.add(member3);
        }
        // The adapter keeps this list by reference. Later edits need only notifyDataSetChanged,
        // but replacing the list needs a new adapter.
        myChatMemberAdapter = new ChatMemberViewAdapter(IBUGroupInfoActivity.this, mChatMemberList);
        mMemberGridView.setAdapter(myChatMemberAdapter);
        mMemberGridView.setNumColumns(4);
        mMemberGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * True only in mode 0, when the current user's account is among the room's owners. Other modes
     * use isGroupOwner instead.
     */
    public Boolean isOwner() {
        if (mType == 0) {
            for (Contact mem : owners) {
                if (mem.getName().equals(Config.USERNAME)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Finds the group in Config.public_groups whose id equals chatRoomId and compares its owner
     * account with userName. It returns false when no group matches.
     */
    public Boolean isGroupOwner(String userName) {
        Boolean b = false;
        for (Group g : Config.public_groups) {
            if (g.getId().equals(chatRoomId) && g.getOwnerAccount().equals(userName)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * The preference file name joins the user, chatRoomId and a suffix. User u1 and room r9 give
     * "u1r9_group" in mode 1 or "u1r9muc_group" in mode 2. The value is keyed by roomID and
     * defaults to true.
     */
    public Boolean getSaveGroup(String roomID) {
        SharedPreferences sp = null;
        if (mType == 1) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "_group", Context.MODE_PRIVATE);
        } else if (mType == 2) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "muc_group", Context.MODE_PRIVATE);
        }
        return sp.getBoolean(roomID, true);
    }

    /**
     * Files end in "_roomreceivemessage", or "muc_roomreceivemessage" in mode 2; mode 0 uses the
     * room object's id in the name. Unset values default to true, so notices count as on until
     * switched off.
     */
    public Boolean getIsReceive(String roomID) {
        SharedPreferences sp = null;
        if (mType == 0) {
            sp = this.getSharedPreferences(Config.USERNAME + mCurrentChatRoom.getRoomID() + "_roomreceivemessage",
                    Context.MODE_PRIVATE);
        } else if (mType == 1) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "_roomreceivemessage", Context.MODE_PRIVATE);

        } else if (mType == 2) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "muc_roomreceivemessage",
                    Context.MODE_PRIVATE);

        }
        return sp.getBoolean(roomID, true);
    }

    /**
     * Mode 0 has no pin file, so the null check returns false. In the other modes unset values
     * also give false.
     */
    public Boolean getIsUp(String roomID) {
        SharedPreferences sp = null;
        if (mType == 1) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "_isup", Context.MODE_PRIVATE);
        } else if (mType == 2) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "muc_isup", Context.MODE_PRIVATE);
        }
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(roomID, false);
    }

    /**
     * commit writes synchronously, so the stored value is on disk before the switch callback
     * returns. This must use the same file and key as getIsReceive, or the switch would not show
     * the saved state next time.
     */
    public void setIsReceive(String roomID, Boolean isRev) {
        SharedPreferences sp = null;
        if (mType == 0) {
            sp = this.getSharedPreferences(Config.USERNAME + mCurrentChatRoom.getRoomID() + "_roomreceivemessage",
                    Context.MODE_PRIVATE);
        } else if (mType == 1) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "_roomreceivemessage", Context.MODE_PRIVATE);

        } else if (mType == 2) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "muc_roomreceivemessage",
                    Context.MODE_PRIVATE);

        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(roomID, isRev); // value to store
        editor.commit();
    }

    /**
     * Writes the pin flag to the same file and key that getIsUp reads.
     */
    public void setIsUp(String roomID, Boolean isRev) {
        SharedPreferences sp = null;
        if (mType == 1) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "_isup", Context.MODE_PRIVATE);
        } else if (mType == 2) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "muc_isup", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(roomID, isRev); // value to store
        editor.commit();
    }

    /**
     * Pairs with getSaveGroup: same file names, keyed by roomID.
     */
    public void setSaveGroup(String roomID, Boolean isRev) {
        SharedPreferences sp = null;
        if (mType == 1) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "_group", Context.MODE_PRIVATE);
        } else if (mType == 2) {
            sp = this.getSharedPreferences(Config.USERNAME + chatRoomId + "muc_group", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(roomID, isRev); // value to store
        editor.commit();
    }

    /**
     * Caches the three views of a grid cell in its tag, so recycled cells skip findViewById.
     */
    private class ViewHolder {
        public ImageView memberLogoUrl, memberDelete;
        public TextView  memberName;
    }

    /**
     * Renders each grid entry by functionId: 0 is a member, 1 the add cell and 2 the remove cell.
     */
    public class ChatMemberViewAdapter extends BaseAdapter {
        private ArrayList<ChatMembers> mDataList;
        private Context                mContent;

        public ChatMemberViewAdapter(Context context, ArrayList<ChatMembers> dataList) {
            mContent = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever cells are added or removed.
            return position;
        }

        /**
         * Views are recycled, so every call sets the name, its color, the badge visibility, the
         * image and the click listeners again. Without that, a cell would keep the last state of
         * another entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ChatMembers chatMember = mDataList.get(position);

            ViewHolder holder;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.member_cell, parent, false);

                holder = new ViewHolder();

                holder.memberLogoUrl = (ImageView) view.findViewById(R.id.iv_member);
                holder.memberDelete = (ImageView) view.findViewById(R.id.iv_delete);
                holder.memberName = (TextView) view.findViewById(R.id.tv_name);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.memberName.setText(chatMember.memberName);
            // The delete badge is hidden first, so function cells never show it; member cells set
            // it again from isShowDelete below.
            holder.memberDelete.setVisibility(View.GONE);
            if (chatMember.isOwner) {
                holder.memberName.setTextColor(Color.RED);
            } else {
                holder.memberName.setTextColor(Color.WHITE);
            }
            if (chatMember.functionId == 1) {
                holder.memberLogoUrl.setImageResource(R.drawable.btn_add);
                holder.memberLogoUrl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 0 opens MeetingAttendeeChooseActivity, whose result adds members
                        // through the room. Modes 1 and 2 open IBUSelectContactActivity with type
                        // 2 and the current groupMembers, and their result goes through the
                        // server.
                        if (mType == 0) {
                            Intent intent = new Intent();
                            intent.setClass(IBUGroupInfoActivity.this, MeetingAttendeeChooseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "smallmeetinggroup");
                            bundle.putStringArrayList("participantIds", participantIds);
                            bundle.putStringArrayList("participantNames", participantNames);
                            bundle.putStringArrayList("participantPhones", participantPhones);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, request_select_participate);// 讨论组群主添加成员
                        } else if (mType == 1) {
                            Intent intent = new Intent();
                            intent.setClass(IBUGroupInfoActivity.this, IBUSelectContactActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 2);
                            bundle.putStringArrayList("members", groupMembers);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, request_select_participate2);// 讨论组群主添加成员

                        } else if (mType == 2) {
                            Intent intent = new Intent();
                            intent.setClass(IBUGroupInfoActivity.this, IBUSelectContactActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 2);
                            bundle.putStringArrayList("members", groupMembers);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, request_select_participate2);// 讨论组群主添加成员
                        }

                    }
                });
            } else if (chatMember.functionId == 2) {
                holder.memberLogoUrl.setImageResource(R.drawable.btn_remove);
                holder.memberLogoUrl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The remove cell's own flag decides the new state for every cell. If it
                        // was false, all cells become true and every member shows its badge; a
                        // second tap hides them all again.
                        boolean bFlag = chatMember.isShowDelete;
                        for (ChatMembers cMember : mChatMemberList) {
                            cMember.isShowDelete = !bFlag;
                        }
                        myChatMemberAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Member id "0" shows the app icon instead of loading a head image.
                if (chatMember.memberId.equals("0")) {
                    holder.memberLogoUrl.setImageResource(R.drawable.icon);
                } else {
                    imageLoader.displayImage(chatMember.memberLogo, holder.memberLogoUrl, options, animateFirstListener);
                }

                holder.memberDelete.setVisibility(chatMember.isShowDelete ? View.VISIBLE : View.GONE);
                holder.memberDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.setTitle("是否删除会议成员？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Mode 0 kicks through the room object and updates the grid at
                                // once. Modes 1 and 2 send a server request, and the grid changes
                                // only on GET_DELETE_SUCCESS. Mode 1 does nothing until a group
                                // exists.
                                if (mType == 0) {
                                    // 删除成员
                                    String account = chatMember.memberId;
                                    mCurrentChatRoom.KickContact(account);
                                    members_name.remove(account);

                                    for (int i = 0; i < mChatMemberList.size(); i++) {
                                        if (mChatMemberList.get(i).memberId.equals(account)) {
                                            mChatMemberList.remove(i);
                                            break;
                                        }
                                    }
                                    myChatMemberAdapter.notifyDataSetChanged();
                                } else if (mType == 1) {
                                    if (!mCreateRoomID.equals("")) {
                                        String account = chatMember.memberId;
                                        kickGroupMember(mCreateRoomID, account);
                                        deleteMember = account;
                                    }
                                } else if (mType == 2) {
                                    String account = chatMember.memberId;
                                    kickGroupMember(chatRoomId, account);
                                    deleteMember = account;
                                }
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.create().show();

                    }
                });
                // Opens the member's detail screen with empty area and signature, then finishes
                // this screen, so back from the detail screen does not return here.
                holder.memberLogoUrl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(IBUGroupInfoActivity.this, IBUUserDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("username", chatMember.memberId);
                        bundle.putString("emparea", "");
                        bundle.putString("nickname", chatMember.memberName);
                        bundle.putString("signature", "");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                });

            }
            return view;
        }
    }

    /**
     * Row actions for mode 1. Row 2 opens the history search with type "1" and request 109. Row 3
     * deletes the history after confirmation. Rows 0 and 1 hold switches and do nothing on click.
     */
    private class UITableViewClickListener1 implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            switch (index) {
            case 2:
                Intent intent = new Intent(IBUGroupInfoActivity.this, ChatSearchActivity.class);
                intent.putExtra("chatRoomId", chatRoomId);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 109);
                break;
            case 3:
                AlertDialog.Builder builder = new AlertDialog.Builder(IBUGroupInfoActivity.this);
                builder.setMessage("确认删除聊天记录吗！！！");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both tables are cleared under plain chatRoomId. A "clearChatRecord"
                        // broadcast follows.
                        ChatRecordDao.getInstance().deleteRecord(IBUGroupInfoActivity.this, chatRoomId);
                        ChatRecordDao.getInstance().deleteChatMessage(IBUGroupInfoActivity.this, chatRoomId);
                        Intent intent = new Intent("clearChatRecord");
                        sendBroadcast(intent);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Row actions for modes 0 and 2 (see the row layout in initData). Row 0 renames, row 3 views
     * history and row 4 deletes it; rows 1 and 2 hold switches.
     */
    private class UITableViewClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {
            switch (index) {
            case 0:
                // Renaming is offered only to owners. Mode 0 uses request_chatRoom_name_modify,
                // which onActivityResult applies to the room. Mode 2 uses
                // request_chatRoom_name_modify2, and onResume later picks the new name up from
                // Config.public_groups.
                if (mType == 0) {
                    if (isOwner()) {
                        Intent intentName = new Intent(IBUGroupInfoActivity.this, ModifyInfoActivity.class);
                        intentName.putExtra("value", mCurrentChatRoom.roomName);
                        intentName.putExtra("chatRoomId", mCurrentChatRoom.getRoomID());
                        intentName.putExtra("type", "0");
                        startActivityForResult(intentName, request_chatRoom_name_modify);
                    }
                } else if (mType == 2) {
                    if (isGroupOwner(Config.USERNAME)) {
                        Intent intentName = new Intent(IBUGroupInfoActivity.this, ModifyInfoActivity.class);
                        intentName.putExtra("value", mRoomName);
                        intentName.putExtra("chatRoomId", chatRoomId);
                        intentName.putExtra("type", "2");
                        startActivityForResult(intentName, request_chatRoom_name_modify2);
                    }

                }
                break;
            case 3:
                // Each mode passes its own id: the room object's id, plain chatRoomId, or the room
                // address in mode 2. Each also passes its own type string and request code: 108,
                // 109 or 110.
                if (mType == 0) {
                    Intent intent = new Intent(IBUGroupInfoActivity.this, ChatSearchActivity.class);
                    intent.putExtra("chatRoomId", mCurrentChatRoom.getRoomID());
                    intent.putExtra("type", "0");
                    startActivityForResult(intent, 108);
                } else if (mType == 1) {
                    Intent intent = new Intent(IBUGroupInfoActivity.this, ChatSearchActivity.class);
                    intent.putExtra("chatRoomId", chatRoomId);
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 109);
                } else if (mType == 2) {
                    Intent intent = new Intent(IBUGroupInfoActivity.this, ChatSearchActivity.class);
                    intent.putExtra("chatRoomId", chatRoomId+"@muc."+ Config.OPENFIRE_DOAMIN);
                    intent.putExtra("type", "2");
                    startActivityForResult(intent, 110);
                }

                break;
            case 4:
                AlertDialog.Builder builder = new AlertDialog.Builder(IBUGroupInfoActivity.this);
                builder.setMessage("确认删除该会议室聊天记录吗！！！");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 0 deletes only the records and asks the open chat screen to reload.
                        // Mode 2 deletes both record tables under the room address.
                        if (mType == 0) {
                            ChatRecordDao.getInstance().deleteRecord(IBUGroupInfoActivity.this,
                                    mCurrentChatRoom.getRoomID());
                            if (BaseApplication.getInstance().mCurrentChatRoom != null) {
                                BaseApplication.getInstance().mCurrentChatRoom.refreshBehindDeleteMessage();
                            }
                        } else if (mType == 1) {
                            ChatRecordDao.getInstance().deleteRecord(IBUGroupInfoActivity.this, chatRoomId);
                            ChatRecordDao.getInstance().deleteChatMessage(IBUGroupInfoActivity.this, chatRoomId);
                        } else if (mType == 2) {
                            ChatRecordDao.getInstance().deleteRecord(IBUGroupInfoActivity.this, chatRoomId+"@muc."+ Config.OPENFIRE_DOAMIN);
                            ChatRecordDao.getInstance().deleteChatMessage(IBUGroupInfoActivity.this, chatRoomId+"@muc."+ Config.OPENFIRE_DOAMIN);

                        }

                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
            }
        }

    }

    /**
     * Passed to every displayImage call. Its completion callback adds nothing, so images appear as
     * the rounded displayer draws them.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }

    /**
     * Multiplies the value by the display density and adds 0.5 before truncating, which rounds
     * positive results. For example, 50 at density 1.5 gives 75.5, which becomes 75.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

    private String imageUrl(String account) {
        String mLogoUrl =  Config.HEAD_ICON_DOWNLOADPATH + account;
        File file = new File(mLogoUrl); 
        if (!file.exists()) {
            mLogoUrl = MyFriendUntil.getHeadUrl(account);
        } else {
            mLogoUrl = "file://" + mLogoUrl;
        }
        return mLogoUrl;
    }

    /**
     * Friends are searched before workmates, and the first match returns. The current user gets
     * EMPLOYEENAME unless the account is also in one of those lists. Any other account with no
     * match gets "".
     */
    public String getNickName(String userName) {
        String nickName = "";
        if (userName.equals(Config.USERNAME)) {
            nickName = Config.EMPLOYEENAME;
        }
        for (Partner p : Config.public_friends) {
            if (p.getId().equals(userName)) {
                nickName = p.getName();
                return nickName;
            }
        }
        for (Partner p : Config.public_workmates) {
            if (p.getId().equals(userName)) {
                nickName = p.getName();
                return nickName;
            }
        }

        return nickName;
    }
    /**
     * Builds the body by hand. Room "g7" with isRec "1" gives {"roomId":"g7","isRec":"1"}.
     */
    private String getIsRecData(String roomID, String isRec) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomId\":" + "\"" + roomID + "\",");
        sb.append("\"isRec\":" + "\"" + isRec + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Shows the progress dialog, then posts the body on a new thread. Each reply or caught
     * exception ends in one message to myHandler, and myHandler closes the dialog.
     */
    private void editIsRec(final String roomID, final String isRec) {

        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
                .getText(R.string.waiting_tip).toString());

        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_EDITRECSTATE, getIsRecData(roomID, isRec), Config.USERNAME,
                            GET_SHORTMESSAGE_LIST);

                    // An empty reply counts as a failure, without parsing.
                    if (!"".equals(res)) {
                        JSONObject object = null;
                        try {
                            object = JsonUtils.getObject(res);
                            code = object.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // When parsing fails, code stays "" and falls through to the failure code.
                        if ("100".equals(code)) {
                            message.what = GET_ISREC_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }

                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                myHandler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Room "g7" gives {"roomId":"g7"}; the server request carries the user through the NewHttpPost
     * user argument.
     */
    private String getIsQuitData(String roomID) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomId\":" + "\"" + roomID + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Same request pattern as editIsRec, with GET_QUIT_SUCCESS on reply code 100.
     */
    private void quitGroup(final String roomID) {

        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
                .getText(R.string.waiting_tip).toString());

        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_QUITMEMBER, getIsQuitData(roomID), Config.USERNAME,
                            GET_SHORTMESSAGE_LIST);

                    if (!"".equals(res)) {
                        JSONObject object = null;
                        try {
                            object = JsonUtils.getObject(res);
                            code = object.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_QUIT_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }

                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                myHandler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Kicking a3 from g7 gives {"roomId":"g7","items":[{"account":"a3"}]}.
     */
    private String getDeleteData(String roomID, String account) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomId\":" + "\"" + roomID + "\",");
        sb.append("\"items\":");
        sb.append(getItems(account));

        sb.append("}");
        return sb.toString();
    }

    /**
     * Wraps one account in a one-element JSON array; JSONArray.toString gives compact text.
     */
    private String getItems(String account) {
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();

        try {
            json.put("account", account);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(json);
        return array.toString();
    }
    /**
     * Same request pattern as editIsRec. Reply code 100 gives GET_DELETE_SUCCESS, which removes
     * deleteMember locally.
     */
    private void kickGroupMember(final String roomID, final String account) {

        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
                .getText(R.string.waiting_tip).toString());

        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_DELETEMUCMEMBER,
                            getDeleteData(roomID, account), Config.USERNAME,
                            GET_SHORTMESSAGE_LIST);

                    if (!"".equals(res)) {
                        JSONObject object = null;
                        try {
                            object = JsonUtils.getObject(res);
                            code = object.getString("code");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_DELETE_SUCCESS;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }

                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Does nothing when no dialog is showing. The field is cleared after dismissing, so a second
     * close also does nothing.
     */
    protected void closeProgressDialog() {
        if (pbDialog != null && pbDialog.isShowing()) {
            pbDialog.dismiss();
            pbDialog = null;
        }
    }

    /**
     * Each call makes a new dialog and replaces the field. The dialog can be cancelled with back,
     * but not by touching outside it.
     */
    protected void showProgressDialog(String title, String message) {
        pbDialog = new GarratiaProgressDialog(this);
        pbDialog.setTitle(title);
        pbDialog.setMessage(message);
        pbDialog.setCanceledOnTouchOutside(false);
        pbDialog.show();
        pbDialog.setCancelable(true);
    }
    /**
     * In mode 2 the group name is reread from Config.public_groups on every resume, so a rename
     * made on the edit screen reaches mRoomName.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mType==2){
            for(Group g:Config.public_groups){
                if(g.getId().equals(chatRoomId)){
                    mRoomName = g.getName();
                    break;
                }
            }
        }
    }
    /**
     * The room name is sent empty. Items come from getGroupItems, for example
     * {"roomName":"","items":[...]}.
     */
    public String getGroupData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomName\":" + "\"" + "" + "\",");
        sb.append("\"items\":");
        sb.append(getGroupItems());
        sb.append("}");

        return sb.toString();

    }

    /**
     * Lists the new picks, then the other account with mRoomName as its name. With pick a3 named
     * n3, other account p and mRoomName P, the result is
     * [{"account":"a3","employeeName":"n3"},{"account":"p","employeeName":"P"}].
     */
    private String getGroupItems() {
        JSONArray array = new JSONArray();
        for (ChatMembers s : nMembers) {
            JSONObject json = new JSONObject();

            try {
                json.put("account", s.memberId);
                json.put("employeeName", s.memberName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(json);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("account", chatRoomId);
            json.put("employeeName", mRoomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(json);
        return array.toString();

    }

    /**
     * Used only in mode 1 while no group exists. On success it stores the new group's id, name and
     * members.
     */
    private void createGroup() {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
                .getText(R.string.waiting_tip).toString());
        req = "";
        req = getGroupData();

        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_ADDMUC, req, Config.USERNAME,
                            GET_SHORTMESSAGE_LIST);

                    if (!"".equals(res)) {
                        JSONObject object = null;
                        try {
                            object = JsonUtils.getObject(res);
                            code = object.getString("code");
                            // code is read before tip, so a reply without "tip" still keeps its
                            // code.
                            mResultString = object.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // message.what is set before roomId and items are read. If either field is
                        // missing, the JSONException reaches the outer catch and the message
                        // becomes GET_SHORTMESSAGE_LIST_FAILED.
                        if ("100".equals(code)) {
                            message.what = CREATE_GROUP_LIST_SUCCESS;
                            mCreateRoomID = object.getString("roomId");

                            JSONArray ja = object.getJSONArray("items");

                            for (int i = 0; i < ja.length(); i++) {
                                object = (JSONObject) ja.get(i);

                                // 讨论组名称取前三个成员的名字
                                if (i < 3) {

                                    // With returned names A, B, C and D, the name grows to
                                    // ",A,B,C"; the leading comma is stripped below, giving
                                    // "A,B,C".
                                    mCreateRoomName = mCreateRoomName + "," + object.getString("employeeName");
                                }
                                // Each returned member is saved locally with its account, name,
                                // group id, receive flag, owner flag and state.
                                GroupMember gm = new GroupMember();
                                gm.setAccount(object.getString("account"));
                                gm.setEmployeeName(object.getString("employeeName"));
                                gm.setGroupId(object.getString("roomId"));
                                gm.setIsRec(object.getString("isRec"));
                                gm.setIsOwner(object.getString("isOwner"));
                                gm.setState(object.getString("state"));
                                ChatRecordDao.getInstance().addGroupMember(IBUGroupInfoActivity.this, gm);
                            }
                            if (mCreateRoomName.length() > 0) {
                                mCreateRoomName = mCreateRoomName.substring(1);
                            }

                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }

                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Room g7 with one pick gives {"roomId":"g7","items":[{"account":...,"employeeName":...}]}.
     */
    private String getAddData(String roomID) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomId\":" + "\"" + roomID + "\",");
        sb.append("\"items\":");
        sb.append(getAddItems());

        sb.append("}");
        return sb.toString();
    }

    /**
     * Only the new picks in nMembers are sent, not the members already in the group.
     */
    private String getAddItems() {
        JSONArray array = new JSONArray();
        for (ChatMembers p : nMembers) {
            JSONObject json = new JSONObject();
            try {
                json.put("account", p.memberId);
                json.put("employeeName", p.memberName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(json);
        }
        return array.toString();
    }

    /**
     * Same reply handling as createGroup. Reply code 100 gives GET_ADD_SUCCESS, which adds
     * nMembers to the grid.
     */
    private void addGroupMember(final String roomID) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
                .getText(R.string.waiting_tip).toString());
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_ADDMUCMEMBER, getAddData(roomID), Config.USERNAME,
                            1001);

                    if (!"".equals(res)) {
                        JSONObject object = null;
                        try {
                            object = JsonUtils.getObject(res);
                            code = object.getString("code");
                            mResultString = object.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_ADD_SUCCESS;

                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = GET_SHORTMESSAGE_LIST_FAILED;
                        }

                    } else {
                        message.what = GET_SHORTMESSAGE_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_SHORTMESSAGE_LIST_FAILED;
                }

                myHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Room g7 saved gives {"roomId":"g7","isGroup":"1"}.
     */
    public String getSaveGroupData(String roomID, String isGroup) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomId\":" + "\"" + roomID + "\",");
        sb.append("\"isGroup\":" + "\"" + isGroup + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * The requested state also rides in message.obj. Failures and unexpected codes end as
     * SAVE_GROUP_LIST_FAILED instead of the shared failure code.
     */
    private void saveToGroup(final String roomID, final String isGroup) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
                .getText(R.string.waiting_tip).toString());
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                message.obj = isGroup;
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_SAVETOGROUP, getSaveGroupData(roomID, isGroup),
                            Config.USERNAME, 1001);

                    if (!"".equals(res)) {
                        JSONObject object = null;
                        try {
                            object = JsonUtils.getObject(res);
                            code = object.getString("code");
                            mResultString = object.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = SAVE_GROUP_LIST_SUCCESS;

                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = SAVE_GROUP_LIST_FAILED;
                        }

                    } else {
                        message.what = SAVE_GROUP_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = SAVE_GROUP_LIST_FAILED;
                }

                myHandler.sendMessage(message);
            }
        }).start();
    }

    public String getDetailGroupData(String roomID) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"roomId\":" + "\"" + roomID + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Started once from initData in mode 2. mIsGroup is written on the worker before the message
     * is posted, so the handler reads the new value.
     */
    private void getGroupDetail(final String roomID) {
        showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources()
                .getText(R.string.waiting_tip).toString());
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                String res = "";
                Message message = new Message();
                try {
                    res = NetUtil.NewHttpPost(Config.IBU_GETMUCDETAIL, getDetailGroupData(roomID),
                            Config.USERNAME, 1001);
                    if (!"".equals(res)) {
                        JSONObject object = null;
                        try {
                            object = JsonUtils.getObject(res);
                            code = object.getString("code");
                            mResultString = object.getString("tip");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        if ("100".equals(code)) {
                            message.what = GET_GROUP_LIST_SUCCESS;
                            mIsGroup = object.getString("isGroup");
                            // The server's member list is used only when no local group members
                            // were found, and it is followed by a "DownLoadsMyGroups" broadcast.
                            if (groupMembers.size() == 0) {
                                JSONArray ja = object.getJSONArray("items");

                                for (int i = 0; i < ja.length(); i++) {
                                    object = (JSONObject) ja.get(i);
                                    String account = object.getString("account");
                                    groupMembers.add(account);
                                }
                                Intent intent = new Intent("DownLoadsMyGroups");
                                sendBroadcast(intent);
                            }

                        } else if ("202".equals(code)) {
                            message.what = -1;
                        } else if ("505".equals(code)) {
                            message.what = 505;
                        } else if ("101".equals(code)) {
                            message.what = -3;
                        } else if ("102".equals(code)) {
                            message.what = -3;
                        } else if ("106".equals(code)) {
                            message.what = -2;
                        } else {
                            message.what = GET_GROUP_LIST_FAILED;
                        }

                    } else {
                        message.what = GET_GROUP_LIST_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    message.what = GET_GROUP_LIST_FAILED;
                }

                myHandler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Picks from the latest selection that are not yet in the grid. Each pick clears it,
     * getAddItems and getGroupItems read it for the request body, and it is appended to the grid
     * on success. CREATE_GROUP_LIST_SUCCESS also appends the other account to it.
     */
    ArrayList<ChatMembers> nMembers= new ArrayList<IBUGroupInfoActivity.ChatMembers>();

    /**
     * One grid entry. functionId is 0 for a member, 1 for the add cell and 2 for the remove cell.
     * isShowDelete controls the delete badge, and isOwner turns the name red.
     */
    private class ChatMembers {
        public String memberId;

        public String memberLogo;

        public String memberName;

        public int    functionId;

        public boolean isShowDelete =false;
        public boolean isOwner =false;

    }

    /**
     * In mode 1 the created group's id and name are set as the result before the default back
     * handling runs; both are empty if no group was created.
     */
    @Override
    public void onBackPressed() {
        if(mType==1){
            Intent intent = new Intent(IBUGroupInfoActivity.this, ChatRoomActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("roomID", mCreateRoomID);
            bundle.putString("roomName", mCreateRoomName);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
        finish();
    }
}
