/*
 * Runs one chat conversation. onCreate works out the record room id and the target address from
 * the type extra, loads stored history, and registers the screen with the application as the
 * current chat; incoming messages, delivery confirmations and connection changes then reach it
 * through its public methods. Every outgoing item goes through post, which stores, shows and then
 * sends it through send, which routes by room type and message type. Pictures, voice and files are
 * uploaded first and posted only when the response reports code 100. List rows use a Handler to
 * copy, resend or delete a message.
 */
package com.garratia.ibu.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUBaiDuNetCardActivity;
import com.belvolin.activity.IBUCardListActivity;
import com.belvolin.activity.IBUGroupInfoActivity;
import com.belvolin.activity.IBULocationActivity;
import com.garratia.ibu.R;
import com.garratia.ibu.adapter.ChatMsgAdapter;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ChatRoomUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.ExpressionSelect;
import com.beem.project.beem.service.Contact;
import com.beem.project.beem.service.aidl.IXmppFacade;
import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.velvilia.xmpp.ChatRoomsManagerListener;
import com.velvilia.xmpp.XMPPService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 聊天界面. Extras: chatRoomId, chatRoomName, type (0 meeting room, 1 one-to-one, 2 group).
 * Records are kept in t_chatrecord under the room id the receiving side uses: the other user's
 * name (1), "id@muc.domain" (2) or the room address (0).
 */
public class ChatRoomActivity extends BaseActivity {

	/**
	 * Maximum number of stored records loaded when the screen opens or reloads its history.
	 */
	public static final int history_message_show_count = 50;
	/**
	 * Request codes for the screens started from the more panel, matched in onActivityResult.
	 */
	private static final int REQUEST_PICTURE = 1, REQUEST_LOCATION = 2, REQUEST_FILE = 3,
			REQUEST_CARD = 4, REQUEST_SETTING = 5;

	private String chatRoomId;
	private String chatRoomName;
	/**
	 * Key under which records are stored, and against which incoming messages are matched.
	 */
	private String mRecordRoomId;
	/**
	 * Address for one-to-one and group chats; meeting rooms send through mChatRoom instead.
	 */
	private String mToJid;
	private int mType;
	private boolean isXmppServerLogin;
	/**
	 * Set only for meeting rooms (type 0), and null if the manager has no room with that id.
	 */
	private ChatRoom mChatRoom;
	private XMPPService xmppService;
	private UpLoadBiz upLoadBiz;
	/**
	 * Shared with the adapter, so every change must happen on the UI thread and be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ChatRecordEntity> mChatList = new ArrayList<ChatRecordEntity>();
	private ChatMsgAdapter myChatAdapter;
	private ListView mChatsListView;
	private TextView mTitleTextView;
	private EditText mInputEditText;
	private LinearLayout mMoreLayout;
	private FrameLayout mExpressionLayout;
	private MediaRecorder mRecorder;
	private String mRecordPath;
	/**
	 * Time in milliseconds when recording started, used by stopRecord to work out the duration.
	 */
	private long mRecordStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_room);
		chatRoomId = getIntent().getStringExtra("chatRoomId");
		chatRoomName = getIntent().getStringExtra("chatRoomName");
		// A missing type defaults to 0, which takes the meeting-room path below.
		mType = getIntent().getIntExtra("type", 0);
		xmppService = XMPPService.getInstance(this);
		upLoadBiz = new UpLoadBiz(this);
		if (mType == 1) {
			mRecordRoomId = chatRoomId;
			// One-to-one records are keyed by the bare user id, while messages go to id@domain.
			mToJid = chatRoomId + "@" + Config.OPENFIRE_DOAMIN;
		} else if (mType == 2) {
			// The record key and the target are the same MUC address, so id "dev" becomes dev@muc.
			// followed by the configured domain.
			mRecordRoomId = chatRoomId + "@muc." + Config.OPENFIRE_DOAMIN;
			mToJid = mRecordRoomId;
			joinGroup();
		} else {
			mRecordRoomId = chatRoomId;
			mChatRoom = ChatRoomsManager.getInstance().getChatRoomByID(chatRoomId);
			if (mChatRoom != null) {
				// Routes this room's send results to mRoomListener, which updates message status.
				mChatRoom.setChatListener(mRoomListener);
				if (chatRoomName == null) {
					chatRoomName = new ChatRoomUtil(mChatRoom, this).chatRoomName();
				}
			}
		}
		if (chatRoomName == null || chatRoomName.length() == 0) {
			// Falls back to the application's nickname lookup when no name was passed in and none
			// could be derived.
			chatRoomName = BaseApplication.getInstance().getNickName(mRecordRoomId, chatRoomId);
		}
		// onDestroy clears this pointer only while it still refers to this screen.
		BaseApplication.getInstance().mCurrentChatRoom = this;
		isXmppServerLogin = BaseApplication.getInstance().isXmppServerLogin;
		initView();
		refreshBehindDeleteMessage();
		// Clears this room's unread count on entry; onDestroy clears it again.
		ChatRecordDao.getInstance().setNoRead(this, mRecordRoomId, 0L);
	}

	/** 进入群聊天室，以便收到群消息 */
	private void joinGroup() {
		try {
			IXmppFacade facade = XMPPService.getXmppFacade();
			// With no facade or chat manager, nothing is joined and no message is shown.
			if (facade != null && facade.getChatManager() != null) {
				facade.getChatManager().createChat(new Contact(mToJid), null);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.toptext);
		mChatsListView = (ListView) findViewById(R.id.lv_chat);
		mInputEditText = (EditText) findViewById(R.id.et_chat_input);
		mMoreLayout = (LinearLayout) findViewById(R.id.ll_chat_more);
		mExpressionLayout = (FrameLayout) findViewById(R.id.fl_chat_expression);
		// Sets the title, adding the not-connected marker while the login flag is false.
		setXmppServerLogin(isXmppServerLogin);
		// The Handler lets rows ask for copy, resend and delete by record id.
		myChatAdapter = new ChatMsgAdapter(this, this, chatMessageHandle, mChatList);
		mChatsListView.setAdapter(myChatAdapter);

		ExpressionSelect expression = new ExpressionSelect(this);
		expression.SetItemSelect(new ExpressionSelect.OnItemClickInterface() {
			public void ItemSelected(boolean isDelete, String exp) {
				String text = mInputEditText.getText().toString();
				if (!isDelete) {
					// Appends the emoticon code at the end of the text, whatever the cursor
					// position.
					mInputEditText.setText(text + exp);
				} else if (text.length() > 0) {
					// Delete removes a whole trailing [code] token, or else one character.
					// "hi[smile]" becomes "hi", and "hello" becomes "hell".
					int start = text.endsWith("]") && text.lastIndexOf("[") >= 0 ? text.lastIndexOf("[") : text.length() - 1;
					mInputEditText.setText(text.substring(0, start));
				}
				// Moves the cursor back to the end after the text is replaced.
				mInputEditText.setSelection(mInputEditText.getText().length());
			}
		});
		expression.SetSendClick(mSendClick);
		mExpressionLayout.addView(expression);

		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_chat_send).setOnClickListener(mSendClick);
		findViewById(R.id.btn_chat_face).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMoreLayout.setVisibility(View.GONE);
				// The emoticon and more panels are exclusive: opening one hides the other.
				mExpressionLayout.setVisibility(mExpressionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.btn_chat_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mExpressionLayout.setVisibility(View.GONE);
				mMoreLayout.setVisibility(mMoreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// 会议室只能发文字、图片、语音
		if (mType == 0) {
			findViewById(R.id.btn_chat_location).setVisibility(View.GONE);
			findViewById(R.id.btn_chat_file).setVisibility(View.GONE);
			findViewById(R.id.btn_chat_card).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_chat_picture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
			}
		});
		findViewById(R.id.btn_chat_location).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ChatRoomActivity.this, IBULocationActivity.class);
				intent.putExtra("type", "1");
				startActivityForResult(intent, REQUEST_LOCATION);
			}
		});
		findViewById(R.id.btn_chat_file).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ChatRoomActivity.this, IBUBaiDuNetCardActivity.class);
				intent.putExtra("type", "1");
				startActivityForResult(intent, REQUEST_FILE);
			}
		});
		findViewById(R.id.btn_chat_card).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ChatRoomActivity.this, IBUCardListActivity.class);
				intent.putExtra("userName", "1");
				startActivityForResult(intent, REQUEST_CARD);
			}
		});
		findViewById(R.id.btn_chat_setting).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ChatRoomActivity.this, mType == 0 ? ChatRoomGroupActivity.class : IBUGroupInfoActivity.class);
				intent.putExtra("chatRoomId", chatRoomId);
				intent.putExtra("chatRoomName", chatRoomName);
				intent.putExtra("type", mType);
				startActivityForResult(intent, REQUEST_SETTING);
			}
		});
		// Pressing starts a fresh recording, releasing stops and uploads it, and a cancel discards
		// it.
		findViewById(R.id.btn_chat_voice).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecord();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					releaseRecorder();
				}
				// Returning false lets the button's own touch handling run, and as a clickable
				// view it keeps receiving the rest of the gesture.
				return false;
			}
		});
	}

	/**
	 * Shared by the send button and the emoticon panel's send action.
	 */
	private View.OnClickListener mSendClick = new View.OnClickListener() {
		public void onClick(View v) {
			String text = mInputEditText.getText().toString();
			// Blank text is refused, but non-blank text is sent untrimmed, keeping its spaces.
			if (text.trim().length() == 0) {
				Toast.makeText(ChatRoomActivity.this, "不能发送空消息", Toast.LENGTH_SHORT).show();
				return;
			}
			mInputEditText.setText("");
			// Type 1 is a text message.
			post(1, text, null, 0, 0, 0);
		}
	};

	/** 保存并显示自己发出的消息，然后发送 */
	private ChatRecordEntity post(int type, String content, String thumbUrl, int width, int height, long recordTime) {
		// Status 1 marks the message as sending until a confirmation sets 0 or a failure sets 2.
		ChatRecordEntity entity = new ChatRecordEntity();
		entity.roomId = mRecordRoomId;
		entity.roomName = chatRoomName;
		entity.type = type;
		entity.content = content;
		entity.thumbUrl = thumbUrl == null ? "" : thumbUrl;
		entity.thumbWidth = width;
		entity.thumbHeight = height;
		entity.recordTime = recordTime;
		entity.sendTime = new Date();
		entity.isSend = 1;
		entity.isRead = 1;
		entity.sender = Config.USERNAME;
		entity.logoUrl = MyFriendUntil.getHeadUrl(Config.USERNAME);
		entity.nickName = Config.EMPLOYEENAME;
		// The random msgID lets packetConfirm and wxRefreshUI find this record again.
		entity.msgID = UUID.randomUUID().toString();
		entity.status = 1;
		// The database id doubles as the meeting-room message id that onMessageSuccess and
		// onMessageFailed report back to confirm.
		entity.id = (int) ChatRecordDao.getInstance().addChatRecord(this, entity);
		// Lets the application update its conversation list with this latest message.
		BaseApplication.getInstance().checkMessageList(this, entity, mRecordRoomId, false);
		mChatList.add(entity);
		myChatAdapter.notifyDataSetChanged();
		mChatsListView.setSelection(mChatList.size() - 1);
		// The message is stored and shown before sending, so a failed send still leaves a record
		// that can be resent.
		send(entity);
		return entity;
	}

	/** 按消息类型发送（也用于重发） */
	private void send(ChatRecordEntity e) {
		// Meeting rooms send through the ChatRoom with the record id and handle only text (1),
		// audio (2) and picture (3); other types send nothing.
		if (mType == 0) {
			if (mChatRoom == null) {
				// Without a room object sending cannot start, so the message is marked failed (2)
				// at once.
				setStatus(e, 2);
			} else if (e.type == 1) {
				mChatRoom.sendTextMessage(e.content, e.id, e.type);
			} else if (e.type == 3) {
				mChatRoom.sendPictureMessage(e.content, e.thumbUrl, e.thumbWidth, e.thumbHeight, e.id, e.type);
			} else if (e.type == 2) {
				mChatRoom.sendAudioMessage(e.content, e.id, e.type);
			}
			return;
		}
		// Other chats use the XMPP service, passing the sender's display name and msgID.
		String nick = Config.EMPLOYEENAME;
		switch (e.type) {
			case 1:
				xmppService.sendTextMessage(mToJid, e.content, nick, e.msgID, "");
				break;
			case 2:
				// Duration in whole seconds, as set by stopRecord.
				xmppService.sendAudioMessage(mToJid, e.content, (int) e.recordTime, 0, nick, e.msgID, "");
				break;
			case 3:
				xmppService.sendPictureMessage(mToJid, e.content, e.thumbUrl, e.thumbWidth, e.thumbHeight, 0, 0, nick, e.msgID, "");
				break;
			case 6: {
				// Splits the four |-separated fields built in onActivityResult. The first two are
				// always sent, and the fourth only when present.
				String[] loc = e.content.split("\\|");
				xmppService.sendLocMessage(mToJid, loc[0], loc[1], loc.length > 3 ? loc[3] : "", 0, 0, nick, e.msgID, "");
				break;
			}
			case 7:
				xmppService.sendFileMessage(mToJid, e.content, nick, e.msgID, "");
				break;
			case 8:
				xmppService.sendCardMessage(mToJid, e.content, nick, e.msgID, "");
				break;
			default:
				break;
		}
	}

	/**
	 * Updates memory, the database and the list together, so the row always shows the stored
	 * state.
	 */
	private void setStatus(ChatRecordEntity e, int status) {
		e.status = status;
		ChatRecordDao.getInstance().setStatus(this, e.id, e.content, status, e.type, e.thumbWidth, e.thumbHeight);
		myChatAdapter.notifyDataSetChanged();
	}

	/** 会议室发送结果：msgID 为记录 id */
	private ChatRoomsManagerListener mRoomListener = new ChatRoomsManagerListener() {
		// Incoming meeting messages are ignored here; only send results change this screen.
		public void onNewIncomingTextMessage(ChatRoom chat, String message, Date timestamp, String from) {
		}

		public void onNewIncomingPictureMessage(ChatRoom chat, String imageURL, String thumbURL, int width, int height, Date timestamp, String from) {
		}

		public void onNewIncomingAudioMessage(ChatRoom chat, String audioURL, Date timestamp, String from) {
		}

		public void onNewIncomingGifMessage(ChatRoom chat, String gifName, String gifContent, Date timestamp, String from) {
		}

		public void onMessageSuccess(ChatRoom chat, String body, Date timestamp, int msgID, int type, int width, int height) {
			// Success sets status 0 and failure sets 2, both through the record id.
			confirm(msgID, 0);
		}

		public void onMessageFailed(ChatRoom chat, String body, Date timestamp, int msgID, int type, int width, int height) {
			confirm(msgID, 2);
		}
	};

	/**
	 * Posted to the UI thread because mChatList is shared with the adapter.
	 */
	private void confirm(final int id, final int status) {
		runOnUiThread(new Runnable() {
			public void run() {
				for (ChatRecordEntity e : mChatList) {
					if (e.id == id) {
						setStatus(e, status);
					}
				}
			}
		});
	}

	/** 收到消息：属于本聊天室则显示并返回 true（记为已读） */
	public boolean chatRecordReceive(final ChatRecordEntity entity) {
		// Matches by exact record room id, so a group message must carry the full MUC address.
		if (entity.roomId == null || !entity.roomId.equals(mRecordRoomId)) {
			return false;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				mChatList.add(entity);
				myChatAdapter.notifyDataSetChanged();
				mChatsListView.setSelection(mChatList.size() - 1);
			}
		});
		// Returns true before the row is added, because adding it is only posted to the UI thread.
		return true;
	}

	/** 对方已收到：消息状态置为成功 */
	public void packetConfirm(final ChatRecordEntity entity) {
		runOnUiThread(new Runnable() {
			public void run() {
				for (ChatRecordEntity e : mChatList) {
					// Every record with the same msgID is marked sent (0).
					if (e.msgID != null && e.msgID.equals(entity.msgID)) {
						e.status = 0;
					}
				}
				myChatAdapter.notifyDataSetChanged();
			}
		});
	}

	/** 链接消息取得标题、图片后刷新 */
	public void wxRefreshUI(final String content, final ChatRecordEntity entity) {
		runOnUiThread(new Runnable() {
			public void run() {
				for (ChatRecordEntity e : mChatList) {
					if (e.msgID != null && e.msgID.equals(entity.msgID)) {
						// Replaces the whole content of each record with that msgID.
						e.content = content;
					}
				}
				myChatAdapter.notifyDataSetChanged();
			}
		});
	}

	public void setXmppServerLogin(final boolean login) {
		isXmppServerLogin = login;
		// Posted to the UI thread so that this method can be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mTitleTextView.setText(login ? chatRoomName : chatRoomName + "(未连接)");
			}
		});
	}

	/** 重新读取本聊天室的记录 */
	public void refreshBehindDeleteMessage() {
		// Loads at most history_message_show_count stored records for this room.
		List<ChatRecordEntity> records = ChatRecordDao.getInstance().getHistoryChatRecords(this, mRecordRoomId,
				history_message_show_count, 1, "");
		mChatList.clear();
		mChatList.addAll(records);
		// Skips the redraw if called before initView has created the adapter.
		if (myChatAdapter != null) {
			myChatAdapter.notifyDataSetChanged();
			mChatsListView.setSelection(mChatList.size() - 1);
		}
	}

	private Handler chatMessageHandle = new Handler() {
		public void handleMessage(Message msg) {
			// Rows name the record by its database id in the message data.
			int id = msg.getData().getInt("id");
			ChatRecordEntity entity = null;
			// Scans the whole list; if ids repeat, the last match wins.
			for (ChatRecordEntity e : mChatList) {
				if (e.id == id) {
					entity = e;
				}
			}
			if (entity == null) {
				return;
			}
			// 6 copies the content to the clipboard, 7 marks the message as sending (1) and
			// resends it, and 8 deletes it from the database and the list.
			switch (msg.what) {
				case 6:
					((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(entity.content);
					break;
				case 7:
					setStatus(entity, 1);
					send(entity);
					break;
				case 8:
					ChatRecordDao.getInstance().deleteMessage(ChatRoomActivity.this, String.valueOf(id));
					mChatList.remove(entity);
					myChatAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	private void releaseRecorder() {
		if (mRecorder != null) {
			try {
				// stop throws if no audio was captured, for example after a very short press; the
				// recorder is released either way.
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void startRecord() {
		// Drops any recorder left over from a cancelled or interrupted press.
		releaseRecorder();
		new File(AppConstants.RECORD_DIR).mkdirs();
		// Each recording gets its own random .amr file in the record directory.
		mRecordPath = AppConstants.RECORD_DIR + "/" + UUID.randomUUID().toString() + ".amr";
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// The recorder needs its setup in this order before prepare: source, format, encoder,
			// output file.
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecordPath);
			mRecorder.prepare();
			mRecorder.start();
			// Timing starts only after start has succeeded.
			mRecordStart = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
			}
			// On failure mRecorder stays null, so the stopRecord that follows returns without
			// sending.
			mRecorder = null;
		}
	}

	private void stopRecord() {
		if (mRecorder == null) {
			return;
		}
		releaseRecorder();
		// Whole seconds, rounded down: 1.8s gives 1, and 0.9s gives 0, which is refused below.
		final long seconds = (System.currentTimeMillis() - mRecordStart) / 1000;
		if (seconds < 1) {
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		RecordEntity record = new RecordEntity();
		record.recordPath = mRecordPath;
		record.medianame = new File(mRecordPath).getName();
		record.keeptime = String.valueOf(seconds);
		record.createtime = String.valueOf(System.currentTimeMillis());
		List<RecordEntity> records = new ArrayList<RecordEntity>();
		records.add(record);
		// The voice file is uploaded first; only a successful upload posts a type 2 message with
		// the returned url and duration.
		upLoadBiz.UploadChatVoc(Config.IBU_BMEETING, records, new UICallBack() {
			public void callInMain(String resp) {
				String[] urls = uploaded(resp);
				if (urls != null) {
					post(2, urls[0], null, 0, 0, seconds);
				}
			}
		});
	}

	/** 上传结果 {"code":"100","url":..,"micUrl":..}，失败时提示并返回 null */
	private String[] uploaded(String resp) {
		try {
			JSONObject jo = JsonUtils.getObject(resp);
			// A missing code throws and, like any code other than 100, ends in the failure toast
			// and null.
			if (jo != null && "100".equals(jo.getString("code"))) {
				// The second url falls back to the main url when micUrl is missing.
				return new String[] { jo.getString("url"), jo.optString("micUrl", jo.getString("url")) };
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		return null;
	}

	private String imagePath(Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Content URIs are resolved through the media DATA column; the path stays null when no row
		// comes back.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and empty results are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		final Bundle bundle = data.getExtras();
		if (requestCode == REQUEST_PICTURE && data.getData() != null) {
			String path = imagePath(data.getData());
			if (path == null) {
				return;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode reads width and height without loading pixels; they become the
			// thumbnail size in the message.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			final int width = opts.outWidth, height = opts.outHeight;
			ImageEntity image = new ImageEntity();
			image.imagePath = path;
			image.imgname = new File(path).getName();
			image.createtime = String.valueOf(System.currentTimeMillis());
			List<ImageEntity> images = new ArrayList<ImageEntity>();
			images.add(image);
			upLoadBiz.UploadChatPic(Config.IBU_BMEETING, images, new UICallBack() {
				public void callInMain(String resp) {
					String[] urls = uploaded(resp);
					if (urls != null) {
						// Type 3 carries the full url as content and the second url as the
						// thumbnail.
						post(3, urls[0], urls[1], width, height, 0);
					}
				}
			});
		} else if (requestCode == REQUEST_LOCATION && bundle != null) {
			// Builds the four |-separated fields that send splits for type 6.
			post(6, String.format("%s|%s|%s|%s", bundle.getDouble("longitude"), bundle.getDouble("dimensions"), "[位置]",
					bundle.getString("address")), null, 0, 0, 0);
		} else if (requestCode == REQUEST_FILE && bundle != null && bundle.getString("fileName") != null) {
			// The chosen file is looked up by name in the download directory.
			final File file = new File(Config.FILE_DOWNLOADPATH + bundle.getString("fileName"));
			ArticalEntity artical = new ArticalEntity();
			artical.articalPath = file.getPath();
			artical.articalName = file.getName();
			List<ArticalEntity> files = new ArrayList<ArticalEntity>();
			files.add(artical);
			upLoadBiz.UploadChatFile(Config.IBU_UPLOADCHATFILE, files, new UICallBack() {
				public void callInMain(String resp) {
					String[] urls = uploaded(resp);
					if (urls != null) {
						// File content is url|size in bytes|file name.
						post(7, urls[0] + "|" + file.length() + "|" + file.getName(), null, 0, 0, 0);
					}
				}
			});
		} else if (requestCode == REQUEST_CARD && bundle != null) {
			// Copies every extra of the card screen's result into a JSON object as strings, then
			// sends it as type 8.
			JSONObject card = new JSONObject();
			try {
				for (String key : bundle.keySet()) {
					card.put(key, String.valueOf(bundle.get(key)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			post(8, card.toString(), null, 0, 0, 0);
		} else if (requestCode == REQUEST_SETTING && bundle != null) {
			// A quit flag from the settings screen closes this chat.
			if ("quitSmallMeeting".equals(bundle.getString("flag"))) {
				finish();
			} else if (bundle.getString("roomID") != null && bundle.getString("roomID").length() > 0) {
				// 单聊中新建了讨论组：转到该群
				Intent intent = new Intent(this, ChatRoomActivity.class);
				intent.putExtra("chatRoomId", bundle.getString("roomID"));
				intent.putExtra("chatRoomName", bundle.getString("roomName"));
				intent.putExtra("type", 2);
				startActivity(intent);
				// Finishing here leaves the new group chat in place of this one.
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Checked because a newer chat screen, such as the group opened above, may already have
		// taken the pointer in its onCreate.
		if (BaseApplication.getInstance().mCurrentChatRoom == this) {
			BaseApplication.getInstance().mCurrentChatRoom = null;
		}
		ChatRecordDao.getInstance().setNoRead(this, mRecordRoomId, 0L);
		// Releases the recorder if the screen closes during a recording.
		releaseRecorder();
		super.onDestroy();
	}
}
