package com.garratia.ibu.common.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.fragment.NewMainFragment;
import com.belvolin.fragment.SmallMeetingListFragment;
import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.activity.NewMainActivity;
import com.garratia.ibu.activity.SmallMeetingListActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Day;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.Month;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.model.Week;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {

	public IBUMainActivity ibuMainActivity;

	/**
	 * Read through getInstance(); calls made before it is assigned get null.
	 */
	private static BaseApplication instance = null;
	private static String userNameString = "";
	private static String userIdString = "";
	private static String channelidStr = "";
	private static String binder = "";
	private static String islogin = "";
	private WebView webView;

	private Day mDay = null;
	private Week mWeek = null;
	private Month mMonth = null;

	private Map<String, Integer> map = null;
	private List<String> rolenames = null;

	private static ArrayList<Partner> myFriends = new ArrayList<Partner>();

	public ChatRoomActivity mCurrentChatRoom = null;
	public SmallMeetingListActivity mCurrentMeetingList = null;
	public boolean isXmppServerLogin = false;
	public NewMainActivity newMainActivity = null;
	public NewMainFragment newMainFragment = null;
	public SmallMeetingListFragment smallMeetingListFragment = null;
	int mTotalpage = 1;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static String getIslogin() {
		return islogin;
	}

	public static void setIslogin(String islogin) {
		BaseApplication.islogin = islogin;
	}

	public static String getBinder() {
		return binder;
	}

	public static void setBinder(String binder) {
		BaseApplication.binder = binder;
	}

	public static String getChannelidStr() {
		return channelidStr;
	}

	public static void setChannelidStr(String channelidStr) {
		BaseApplication.channelidStr = channelidStr;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public Day getmDayContents() {
		return mDay;
	}

	public void setmDayContents(Day mDay) {
		this.mDay = mDay;
	}

	public Week getmWeekContents() {
		return mWeek;
	}

	public void setmWeekContents(Week mWeek) {
		this.mWeek = mWeek;
	}

	public Month getmMonthContents() {
		return mMonth;
	}

	public void setmMonthContents(Month mMonth) {
		this.mMonth = mMonth;
	}

	public Map<String, Integer> getMap() {
		return map;
	}

	public void setMap(Map<String, Integer> map) {
		this.map = map;
	}

	public List<String> getRolenames() {
		return rolenames;
	}

	public void setRolenames(List<String> rolenames) {
		this.rolenames = rolenames;
	}

	public static String getUserNameString() {
		return userNameString;
	}

	public static void setUserNameString(String userNameString) {
		BaseApplication.userNameString = userNameString;
	}

	public static String getUserIdString() {
		return userIdString;
	}

	public static void setUserIdString(String userIdString) {
		BaseApplication.userIdString = userIdString;
	}

	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		StorageUtils.getOwnCacheDirectory(
				BaseApplication.getInstance(), "imageloader/Cache");
		// LIFO makes the most recently requested images load first. The memory cache is 2 * 1024 *
		// 1024 = 2097152 bytes, and only one decoded size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public void notification(String from, String content, ChatRoom chatRoom) {

		if (Config.ISNEWVERSION == 0) {

			// With ISNEWVERSION 0, newMainActivity must already be set; with 1, ibuMainActivity
			// must be.
			SharedPreferences sp = newMainActivity.getSharedPreferences(
					Config.USERNAME + chatRoom.getRoomID()
							+ "_roomreceivemessage", Context.MODE_PRIVATE);
			// Notifications are per room. The flag lives in a preferences file named after the
			// user and the room, under the room id as key. It defaults to true, so a room notifies
			// until it is turned off.
			if (sp.getBoolean(chatRoom.getRoomID(), true)) {
				// 如果前台无启动，并满足条件才发送消息
				if (!newMainActivityRun() && !currentChatRoomRun()
						&& !currentMeetingListRun()) {
					newMainActivity.notification(from, content);
				}

			}
		} else if (Config.ISNEWVERSION == 1) {
			SharedPreferences sp = ibuMainActivity.getSharedPreferences(
					Config.USERNAME + chatRoom.getRoomID()
							+ "_roomreceivemessage", Context.MODE_PRIVATE);
			if (sp.getBoolean(chatRoom.getRoomID(), true)) {
				if (!currentChatRoomRun() && !currentMeetingListRun()) {
				}
			}
		}
	}

	/**
	 * Each of these checks returns false without asking ActivityManager while its reference is
	 * null. A screen counts as shown only when that reference is set and its class is on top.
	 */
	public Boolean IBUMainActivityRun() {
		Boolean blResult = false;
		if (ibuMainActivity != null) {
			blResult = isRunOnForeground("com.belvolin.activity.IBUMainActivity");
		}
		return blResult;
	}

	public Boolean newMainActivityRun() {
		Boolean blResult = false;
		if (newMainActivity != null) {
			blResult = isRunOnForeground("com.garratia.ibu.activity.NewMainActivity");
		}
		return blResult;
	}

	public Boolean currentChatRoomRun() {
		Boolean blResult = false;
		if (mCurrentChatRoom != null) {
			blResult = isRunOnForeground("com.garratia.ibu.activity.ChatRoomActivity");
		}
		return blResult;
	}

	public Boolean currentMeetingListRun() {
		Boolean blResult = false;
		if (mCurrentMeetingList != null) {
			blResult = isRunOnForeground("com.garratia.ibu.activity.SmallMeetingListActivity");
		}
		return blResult;
	}

	public Boolean isRunOnForeground(String packageName) {
		Boolean blResult = false;
		String pName = "";
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (activityManager == null) {
			blResult = false;
		} else {
			// The argument is compared with the fully qualified class name of the top activity of
			// the most recent task, not with a package name.
			pName = activityManager.getRunningTasks(1).get(0).topActivity
					.getClassName();
			if (pName.equals(packageName)) {
				blResult = true;
			}
		}

		return blResult;

	}

	public Boolean isToday(Date sendTime) {

		Calendar calst = Calendar.getInstance();
		Calendar caled = Calendar.getInstance();

		calst.setTime(sendTime);
		caled.setTime(new Date());

		// 设置时间为0时

		calst.set(java.util.Calendar.HOUR_OF_DAY, 0);

		calst.set(java.util.Calendar.MINUTE, 0);

		calst.set(java.util.Calendar.SECOND, 0);

		caled.set(java.util.Calendar.HOUR_OF_DAY, 0);

		caled.set(java.util.Calendar.MINUTE, 0);

		caled.set(java.util.Calendar.SECOND, 0);

		// 得到两个日期相差的天数

		int days = ((int) (caled.getTime().getTime() / 1000) - (int) (calst
				.getTime().getTime() / 1000)) / 3600 / 24;

		// Both dates are moved to 00:00:00 of their day before subtracting. A send time of 23:00
		// yesterday gives 86400 s / 3600 / 24 = 1 day, so false. Any time today, or a later day,
		// gives 0 or less, so true.
		if (days > 0)
			return false;
		else
			return true;
	}

	private void voiceDownLoad(String rommID, String roomName, String audioUrl,
			Date timestamp, String from, String nickName, String msgID,
			String ack, boolean isHistoryMessage, String to) {
		// An ack longer than one character takes the confirmation path: the entity is rebuilt from
		// the arguments with recordTime 0, and nothing is downloaded. Any other ack downloads the
		// audio first and builds the entity once the player has measured its length.
		if (ack.length() > 1) {
			// 正常的语音消息，将文件名、消息时间、消息id、语音文件url放入到聊天记录实例中
			ChatRecordEntity entity = new ChatRecordEntity();
			String userName = getUserName(rommID);
			String cName = getGroupName(rommID);
			// 判断这个id是否等于自己，是的话，取聊天对象的id放入到实体中
			String _roomID = "";
			// When the group name is the user's own name, the message belongs to a one-to-one
			// chat, and the room is keyed by the other party in "to".
			if (cName.equals(Config.USERNAME)) {
				_roomID = to;
			} else {
				_roomID = cName;
			}
			entity.roomId = _roomID;
			// 群名称
			entity.roomName = getNickName(cName, nickName);
			entity.type = 2;
			entity.content = audioUrl;
			entity.sendTime = timestamp;
			// 判断是不是自己发出去的消息
			entity.isSend = rommID.equals(Config.USERNAME) ? 1 : 0;
			// History messages are stored as already read. Live ones start unread until an open
			// chat room accepts them.
			entity.isRead = isHistoryMessage ? 1 : 0;
			entity.logoUrl = MyFriendUntil.getHeadUrl(userName);
			entity.sender = rommID.equals(Config.USERNAME) ? Config.USERNAME
					: userName;
			entity.recordTime = 0;
			entity.nickName = nickName;
			entity.msgID = msgID;
			entity.status = 0;
			// 如果是聊天室，把此消息显示出来
			if (mCurrentChatRoom != null && ack.equals("")) {
				if (mCurrentChatRoom.chatRecordReceive(entity)) {
					entity.isRead = 1;
				}
			}
			if (ack.length() > 1) {
				ChatRecordDao.getInstance().setStatus(instance, msgID, 0);
				if (mCurrentChatRoom != null) {
					mCurrentChatRoom.packetConfirm(entity);
				}
			}
		} else {
			final String voiceNetPath = audioUrl;
			File file = new File(AppConstants.RECORD_DIR + "/"
					+ localAudioAdd(voiceNetPath));
			final RecordEntity request = new RecordEntity();
			final UpLoadBiz upLoadBiz = new UpLoadBiz(this);
			// Deleting first makes the exists check pass, so the voice file is always downloaded
			// again, even when a copy is already on disk.
			file.delete();
			if (file != null && !file.exists()) {
				request.medianame = localAudioAdd(voiceNetPath);
				request.recordPath = AppConstants.RECORD_DIR;
				upLoadBiz.downloadRecord(voiceNetPath, request, new UICallBack() {
					@Override
					public void callInMain(String resp) {
						try {
							MediaPlayer mediaPlayer = new MediaPlayer();
							mediaPlayer.reset();
							mediaPlayer.setDataSource(AppConstants.RECORD_DIR
									+ "/" + localAudioAdd(voiceNetPath));
							mediaPlayer.prepare();
							mediaPlayer
									.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(
												MediaPlayer mediaPlayer) {
											int voiceLong = mediaPlayer
													.getDuration();
											// 正常的语音消息，将文件名、消息时间、消息id、语音文件url放入到聊天记录实例中
											ChatRecordEntity entity = new ChatRecordEntity();
											String userName = getUserName(rommID);
											String cName = getGroupName(rommID);
											// 判断这个id是否等于自己，是的话，取聊天对象的id放入到实体中
											String _roomID = "";
											if (cName.equals(Config.USERNAME)) {
												_roomID = to;
											} else {
												_roomID = cName;
											}
											entity.roomId = _roomID;
											// 群名称
											entity.roomName = getNickName(cName,
													nickName);
											entity.type = 2;
											entity.content = audioUrl;
											entity.sendTime = timestamp;
											// 判断是不是自己发出去的消息
											entity.isSend = rommID
													.equals(Config.USERNAME) ? 1
													: 0;
											entity.isRead = isHistoryMessage ? 1
													: 0;
											entity.logoUrl = getLogo(userName);
											entity.sender = rommID
													.equals(Config.USERNAME) ? Config.USERNAME
													: userName;
											// The player reports milliseconds and the record
											// stores whole seconds, truncated, so 4500 ms becomes
											// 4.
											entity.recordTime = voiceLong / 1000;
											entity.nickName = nickName;
											entity.msgID = msgID;
											entity.status = 0;
											// 如果是聊天室，把此消息显示出来
											if (mCurrentChatRoom != null
													&& ack.equals("")) {
												if (mCurrentChatRoom
														.chatRecordReceive(entity)) {
													entity.isRead = 1;
												}
											}
											if (mCurrentMeetingList != null) {
												mCurrentMeetingList
														.chatRecordReceive(entity);
											}
											// The fragment list only learns about messages that no
											// open chat room has already marked read.
											if (entity.isRead == 0
													&& (Config.ISNEWVERSION == 1)
													&& (smallMeetingListFragment != null)) {
												smallMeetingListFragment
														.chatRecordReceive(entity);
											}
											if (ack.length() > 1) {
												ChatRecordDao.getInstance()
														.setStatus(instance,
																msgID, 0);
												if (mCurrentChatRoom != null) {
													mCurrentChatRoom
															.packetConfirm(entity);
												}
											} else {
												// 消息实体存入数据库，并获得消息id
												entity.id = (int) ChatRecordDao
														.getInstance()
														.addChatRecord(
																BaseApplication.this,
																entity);
												// An id of 0 means the record was not stored; the
												// audio URL is then shown as a toast.
												if (entity.id == 0) {
													Toast.makeText(instance,
															audioUrl,
															Toast.LENGTH_SHORT)
															.show();
												}
												// A "to" of "0" stores the record but leaves the
												// message list untouched.
												if (!to.equals("0")) {
													checkMessageList(
															BaseApplication.this,
															entity, _roomID,
															isHistoryMessage);
												}
											}
											// Version 0 refreshes the activities; version 1
											// refreshes the fragments instead.
											if (Config.ISNEWVERSION == 0) {
												if (!ChatRoomsManager
														.getInstance()
														.chatRoomExist(
																getGroupName(rommID))) {
													if (mCurrentMeetingList != null) {
														mCurrentMeetingList
																.getSmallMeetingListEx();
													}
													if (newMainActivity != null) {
														newMainActivity
																.setXmppServerLogin(isXmppServerLogin);
													}

												}

												if (newMainActivity != null
														&& mCurrentChatRoom == null) {
													newMainActivity
															.newMessageRefresh(
																	getGroupName(rommID),
																	1);
												}
											} else if (Config.ISNEWVERSION == 1) {
												if (!ChatRoomsManager
														.getInstance()
														.chatRoomExist(
																getGroupName(rommID))) {
													if (newMainFragment != null) {
														newMainFragment
																.setXmppServerLogin(isXmppServerLogin);
													}
												}

												if (newMainFragment != null
														&& mCurrentChatRoom == null) {
													newMainFragment
															.newMessageRefresh(
																	getGroupName(rommID),
																	1);
												}
											}
										}
									});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							getGroupName(rommID);
						}
					}
				});
			}
		}
	}

	public String localAudioAdd(String add) {
		String[] strSplit = add.split("\\/");
		String[] audiostrSplit = strSplit[strSplit.length - 1].split("\\.");
		return audiostrSplit[0];
	}

	public void checkMessageList(Context context, ChatRecordEntity entity,
			String contactName, boolean isHistoryMessage) {
		boolean isExists = ChatRecordDao.getInstance().isChatMessageExists(
				context, contactName);
		// 已存在则更新：0为收到未读消息，1为正在进行聊天，2为历史消息
		if (isExists) {
			if (mCurrentChatRoom != null) {
				ChatRecordDao.getInstance().updateChatMessage(context, entity,
						1);
			} else {
				if (isHistoryMessage) {
					ChatRecordDao.getInstance().updateChatMessage(context,
							entity, 2);
				} else {
					ChatRecordDao.getInstance().updateChatMessage(context,
							entity, 0);
				}
			}
		} else {
			if (mCurrentChatRoom != null) {
				ChatRecordDao.getInstance().addChatMessage(context, entity, 1);
			} else {
				if (isHistoryMessage) {
					ChatRecordDao.getInstance().addChatMessage(context, entity,
							1);
				} else {
					ChatRecordDao.getInstance().addChatMessage(context, entity,
							0);
				}
			}
		}
		// The handler message goes out only when ibuMainActivity is set, and runs 2000 ms later.
		if (ibuMainActivity != null) {
			Message msg = myHandler.obtainMessage();
			msg.what = 16;
			myHandler.sendMessageDelayed(msg, 2000); // 2s后执行
		}

	}

	public String getNickName(String userName, String nick) {
		String nickName = "";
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
		if (userName.contains("muc.")) {
			userName = userName.split("\\/")[0];
		}
		for (Group p : Config.public_groups) {
			String pName = p.getId() + "@" + "muc."
					+ Config.OPENFIRE_DOAMIN;
			if (pName.equals(userName)) {
				nickName = p.getName();
				return nickName;
			}
		}
		if (nickName.equals("")) {
			nickName = nick;
		}
		return nickName;
	}

	/**
	 * Runs on its own thread and always posts exactly one Message to myHandler. Its what is taken
	 * from the server code, or from the failure kind: timeout, refused connection or anything
	 * else.
	 */
	public void downLoadFriends(final int currentpages) {
		new Thread(new Runnable() {
			public void run() {

				String response = "", code = "";
				JSONObject jo = null;
				Message message = new Message();
				try {

					response = NetUtil
							.NewHttpPost(Config.IBU_GETFRIENDSLIST,
									getData(currentpages), Config.USERNAME,
									61001);
					// An empty response, or a body whose JSON cannot be read, leaves code empty
					// and ends in the generic 6100102 result.
					if (!"".equals(response)) {
						try {
							jo = JsonUtils.getObject(response);
							code = jo.getString("code");
						} catch (JSONException ex) {
							System.out.println(ex.getMessage());
						}
						if ("100".equals(code)) {
							message.what = 6100101;
							// A totalpage that is missing or not a number throws. The outer catch
							// turns that into 6100102 after mTotalpage has kept its old value.
							mTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							// myFriends is static and shared, so it is filled under its own lock.
							// Each page adds to the list and none of its entries are replaced
							// here.
							synchronized (myFriends) {
								JSONArray ja = jo.getJSONArray("items");
								for (int i = 0; i < ja.length(); i++) {

									JSONObject joo = (JSONObject) ja.get(i);
									Partner partner = new Partner();
									partner.setIDS(joo.getString("id"));
									partner.setId(joo.getString("faccount"));
									partner.setName(joo.getString("fusername"));

									// Every downloaded partner gets the same fixed sex value; the
									// response does not supply one.
									partner.setSex("男");

									partner.setSignture(joo
											.getString("signature"));
									partner.setHeaderImg(joo
											.getString("headerImg"));
									myFriends.add(partner);
								}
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
							message.what = 6100115;
						} else {
							message.what = 6100102;
						}

					} else {
						message.what = 6100102;
					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = 6100104;
				} catch (ConnectException ce) {
					message.what = 6100103;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = 6100102;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
}
