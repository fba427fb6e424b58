package com.garratia.ibu.common.app;
import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds downloaded contacts and groups in static buffers, merges them into the Config.public_*
 * lists and the local database through ChatRecordDao, and reports each network result to myHandler
 * as a single Message.
 */
public class BaseApplication extends Application {

	// 公共变量
	private static BaseApplication instance = null;

	// collection 同步块读取数据
	private static ArrayList<Partner> myFriends = new ArrayList<Partner>();
	private static ArrayList<Partner> myWorkmates = new ArrayList<Partner>();
	private static ArrayList<Group> myGroup = new ArrayList<Group>();

	/**
	 * 群分页
	 */
	int gTotalpage = 1;
	/**
	 * 工作分页
	 */
	int wTotalpage = 1;

	/**
	 * Index of the next group in myGroup whose members downLoadGroupMembers will fetch. It is
	 * reset to 0 once every group has been visited.
	 */
	int gl = 0;
	/**
	 * Decremented once per group sync that downloaded at least one group. Its value after the
	 * decrement decides which completion broadcast is sent.
	 */
	int gro = 0;
	private boolean isGroupOver = true;

	// 下载数据
	private ArrayList<String> mFriendArr = new ArrayList<String>();
	private ArrayList<String> mWorkArr = new ArrayList<String>();

	/**
	 * 按群名拼音排序
	 */
	Comparator<Group> comparator = new Comparator<Group>() {
		@Override
		public int compare(Group lhs, Group rhs) {
			// Groups are ordered by the strings getSelling returns for their names.
			// String.compareTo makes the order case-sensitive and based on UTF-16 code units.
			String pinYinl = characterParser.getSelling(lhs.getName());
			String pinYinr = characterParser.getSelling(rhs.getName());
			return pinYinl.compareTo(pinYinr);
		}
	};

	/**
	 * 下载所有人的工作人员列表
	 */
	public void downLoadWorkmates(final int currentpages) {
		// The request runs on its own thread, so each call sends exactly one message to myHandler
		// whether it succeeds or fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				JSONObject jo = null;
				JSONArray ja = null;
				try {
					String req = "";
					req += "username=" + Config.USERNAME;
					req += "&currentpage=" + currentpages;
					req += "&flag=1";
					String res = NetUtil.HttpPost(Config.GET_CHANGER_LIST,
							req, 61001);
					if ("".equals(res)) {
						message.what = 7100102;
					} else {
						try {
							jo = JsonUtils.getObject(res);
							// If the reply cannot be parsed, code stays "" and the reply falls
							// through to 7100102, the same as an empty or unknown reply.
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							message.what = 6100105;
							// A non-numeric totalpage throws before any item is read. The generic
							// catch then replaces 6100105 with 7100102.
							wTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							// The lock is shared with SyncWorkMates. Pages are appended here and
							// accumulate until a sync clears the buffer. If a later item lacks a
							// key, the earlier items of that page stay added and the result
							// becomes 7100102.
							synchronized (myWorkmates) {
								ja = jo.getJSONArray("items");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									Partner partner = new Partner();
									partner.setIDS(joo.getString("id"));
									partner.setId(joo.getString("account"));
									partner.setName(joo.getString("name"));
									partner.setPhone(joo.getString("phone"));
									partner.setSex(joo.getString("sex"));
									partner.setHeaderImg(joo
											.getString("headerImg"));
									partner.setDept(joo
											.getString("departmentName"));
									myWorkmates.add(partner);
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
							message.what = 6100110;
						} else {
							message.what = 7100102;
						}
					}

				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage());
					message.what = 6100104;
				} catch (java.net.ConnectException con) {
					message.what = 6100103;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					message.what = 7100102;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 同步工作人员列表
	 */
	private void SyncWorkMates() {
		// Collects the id of every downloaded workmate. Any workmate in public_workmates whose id
		// is not in this list is deleted below. When nothing was downloaded, the list is empty and
		// every workmate is removed.
		ArrayList<String> fList = new ArrayList<String>();
		ArrayList<Partner> yWorkmates = new ArrayList<Partner>();
		if (myWorkmates.size() > 0) {
			synchronized (myWorkmates) {
				for (Partner p : myWorkmates) {
					if (p != null) {
						boolean exists = false;
						fList.add(p.getId());
						exists = ChatRecordDao.getInstance().isFWExists(this,
								p.getId(), 2);
						if (exists) {
							ChatRecordDao.getInstance().updateContacts(this,
									p.getId(), p.getName(), p.getSignture(),
									p.getSex(), 2, p.getIDS(), p.getHeaderImg(),
									null);
							// Only the first in-memory entry with the same id is refreshed.
							for (Partner pp : Config.public_workmates) {
								if (pp.getId().equals(p.getId())) {
									pp.setName(p.getName());
									pp.setSex(p.getSex());
									pp.setHeaderImg(p.getHeaderImg());
									pp.setSignture(p.getSignture());
									pp.setPhone(p.getPhone());
									pp.setDept(p.getDept());
									pp.setIDS(p.getIDS());
									break;
								}
							}
						} else {
							ChatRecordDao.getInstance().addContacts(this,
									p.getId(), p.getName(), p.getSignture(),
									p.getSex(), 2, p.getIDS(), p.getHeaderImg(),
									p.getWallPaperImage());
							yWorkmates.add(p);
						}
					}
				}
				Config.public_workmates.addAll(yWorkmates);
				// Empties the download buffer so the next pages start from nothing.
				myWorkmates.clear();
			}
		}
		if (Config.public_workmates.size() > 0) {
			ArrayList<Partner> nWorkmates = new ArrayList<Partner>();
			for (Partner p : Config.public_workmates) {
				if (!fList.contains(p.getId())) {
					ChatRecordDao.getInstance().deleteContacts(this, p.getId(),
							2);
					nWorkmates.add(p);
				}
			}
			// Removal happens after the loop, because removing inside the for-each would throw
			// ConcurrentModificationException.
			Config.public_workmates.removeAll(nWorkmates);
		}

		// One pending entry is consumed per sync. If entries remain, DownLoadWorkmatesOver is
		// sent; otherwise reDrawFriendsWorks is sent.
		if (mWorkArr.size() > 0) {
			mWorkArr.remove(0);
		}
		if (mWorkArr.size() > 0) {
			// 完成
			Intent intent13 = new Intent("DownLoadWorkmatesOver");
			instance.sendBroadcast(intent13);
		} else {
			// 没有同步工作人员数据
			Intent intent14 = new Intent("reDrawFriendsWorks");
			instance.sendBroadcast(intent14);
		}
		Log.e(BaseApplication.class.getName(), "workers_sync_over");

	}

	/**
	 * 同步群组成员
	 */
	private void downLoadGroupMembers() {
		// Each call starts the member download for one group and advances gl. When a call finds gl
		// past the end, the group sync starts instead and gl is reset.
		if (myGroup.size() > gl) {
			if (myGroup.size() > 0) {
				String groupID = myGroup.get(gl).getId();
				// 下载所有的群详细资料
				getGroupMember(groupID);
			}
			gl++;

		} else {
			// 所有群同步完成
			readySyncGroup();
			gl = 0;
		}
	}

	/** 开始同步群 */
	private void readySyncGroup() {
		// SyncGroups runs off the calling thread while holding the Config.public_groups lock.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 交谈数据 和群 同步
				synchronized (Config.public_groups) {
					SyncGroups();
				}
			}
		}).start();
	}

	/** 开始同步设备工作人员 */
	private void readySyncWorkers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (Config.public_workmates) {
					SyncWorkMates();
				}
			}
		}).start();
	}

	/** 开始同步朋友 */
	private void readSyncFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (Config.public_friends) {
					SyncFriends();
				}
			}
		}).start();

	}

	public String getData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage \":\"" + String.valueOf(currentpage) + "\"");
		sb.append("}");
		return sb.toString();
	}

	/** 重建数据库的朋友 */
	private void SyncFriends() {
		ArrayList<String> fList = new ArrayList<String>();

		if (myFriends.size() > 0) {
			synchronized (myFriends) {
				ArrayList<Partner> yFriends = new ArrayList<Partner>();
				for (Partner p : myFriends) {
					fList.add(p.getId());
					if (p != null) {
						boolean exists = false;
						// A partner with a null id is not looked up and takes the add path.
						if (p.getId() != null) {
							exists = ChatRecordDao.getInstance().isFWExists(
									instance, p.getId(), 1);

						}

						if (exists) {
							ChatRecordDao.getInstance().updateContacts(instance,
									p.getId(), p.getName(), p.getSignture(),
									p.getSex(), 1, p.getIDS(), p.getHeaderImg(),
									null);
							for (Partner pp : Config.public_friends) {
								if (pp.getId().equals(p.getId())) {
									pp.setIDS(p.getIDS());
									pp.setName(p.getName());
									pp.setSex(p.getSex());
									pp.setHeaderImg(p.getHeaderImg());
									pp.setSignture(p.getSignture());
									break;
								}
							}
						} else {

							ChatRecordDao.getInstance().addContacts(this,
									p.getId(), p.getName(), p.getSignture(),
									p.getSex(), 1, p.getIDS(), p.getHeaderImg(),
									p.getWallPaperImage());
							yFriends.add(p);
						}
					}

				}
				Config.public_friends.addAll(yFriends);
				myFriends.clear();
			}

		}

		if (Config.public_friends.size() > 0) {
			ArrayList<Partner> nFriends = new ArrayList<Partner>();
			for (Partner p : Config.public_friends) {
				if (!fList.contains(p.getId())) {
					ChatRecordDao.getInstance().deleteContacts(instance,
							p.getId(), 1);
					nFriends.add(p);
				}
			}
			Config.public_friends.removeAll(nFriends);
		}
		if (mFriendArr.size() > 0) {
			mFriendArr.remove(0);
		}
		if (mFriendArr.size() > 0) {
			// 完成
			Intent intent13 = new Intent("DownLoadsMyFriendsOver");
			instance.sendBroadcast(intent13);
		} else {
			// 没有待同步的数据
			Intent intent14 = new Intent("reDrawFriendsWorks");
			instance.sendBroadcast(intent14);
		}
		// This broadcast is sent after every friend sync, whichever of the two broadcasts above
		// was sent.
		Intent intent12 = new Intent("DownLoadsMWOver");
		instance.sendBroadcast(intent12);
		Log.e(BaseApplication.class.getName(), "frineds_sync_over");

	}

	private String getGroupData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Example: currentpage 2 gives {"currentpage":"2"}.
		sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\"");
		sb.append("}");
		return sb.toString();
	}

	private String getGroupDetailData(String roomID) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"roomId\":\"" + roomID + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 下载群
	 */
	private void downLoadGroup(final int currentpage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				JSONObject jo = null;
				JSONArray ja = null;
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETMUCLIST,
							getGroupData(currentpage), Config.USERNAME, 61001);
					if ("".equals(res)) {
						message.what = 6100206;
					} else {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());

						}
						if ("100".equals(code)) {
							message.what = 6100106;
							gTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							ja = jo.getJSONArray("items");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Group group = new Group();
								group.setId(joo.getString("roomId"));
								group.setName(joo.getString("roomName").trim());
								group.setOwnerAccount(joo
										.getString("ownerAccount"));
								group.setCreateDate(joo.getString("createDate"));
								group.setIsGroup(joo.getString("isGroup"));
								myGroup.add(group);
							}

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = 6100108;
						} else {
							message.what = 6100206;
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage());
					message.what = 6100104;
				} catch (java.net.ConnectException con) {
					message.what = 6100103;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					message.what = 6100206;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/***
	 * 获取群列表成员
	 */
	private void getGroupMember(final String roomID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "", roomid = "";
				Message message = new Message();
				JSONObject jo = null;
				JSONArray ja = null;
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETMUCDETAIL,
							getGroupDetailData(roomID), Config.USERNAME, 61001);
					if ("".equals(res)) {
						message.what = 6100116;
					} else {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							// code is read before roomId. A reply lacking roomId therefore still
							// counts as success, but its members match no group, because roomid
							// stays "".
							roomid = jo.getString("roomId");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());

						}
						if ("100".equals(code)) {
							message.what = 6100107;
							ja = jo.getJSONArray("items");
							ArrayList<GroupMember> gList = new ArrayList<GroupMember>();
							String roomNameSet = "";
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								GroupMember groupMember = new GroupMember();
								groupMember.setGroupId(joo.getString("roomId"));
								groupMember.setAccount(joo.getString("account"));
								groupMember.setIsOwner(joo.getString("isOwner"));
								groupMember.setEmployeeName(joo
										.getString("employeeName"));
								groupMember.setIsRec(joo.getString("isRec"));
								groupMember.setState(joo.getString("state"));
								gList.add(groupMember);
								// Keeps the names of the first three members only. For example,
								// members Li, Wang, Zhao and Chen give ",Li,Wang,Zhao", and the
								// leading comma is stripped below to give "Li,Wang,Zhao".
								if (i < 3) {
									roomNameSet += ","
											+ groupMember.getEmployeeName();
								}
							}
							if (!roomNameSet.equals("")) {
								roomNameSet = roomNameSet.substring(1);
							}
							// Every group in myGroup with this id receives the same member list.
							for (Group ll : myGroup) {
								if (ll.getId().equals(roomid)) {
									ll.setMemberList(gList);
								}
							}

						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = 6100117;
						} else {
							message.what = 6100116;
						}
					}
				} catch (SocketTimeoutException e) {
					System.out.println(e.getMessage());
					message.what = 6100104;
				} catch (java.net.ConnectException con) {
					message.what = 6100103;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					message.what = 6100116;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 同步群数据
	 */
	private void SyncGroups() {
		// mL holds the ids currently in memory; mN holds the downloaded ids. Their difference
		// decides what is updated, added or removed.
		ArrayList<String> mL = new ArrayList<String>();
		ArrayList<String> mN = new ArrayList<String>();
		// 本地或者内存中存在
		for (Group g1 : Config.public_groups) {

			mL.add(g1.getId());
		}
		// 将下载数据同步到内存
		if (myGroup.size() > 0) {

			for (Group g : myGroup) {

				mN.add(g.getId());
				if (mL.contains(g.getId())) {
					// 数据库存在这个群
					// 更新所有群成员资料
					if (g.getMemberList() != null) {

						for (int i = 0; i < g.getMemberList().size(); i++) {
							GroupMember mg = (GroupMember) g.getMemberList().get(i);

							ChatRecordDao.getInstance().updateGroupMember(this,
									mg);
						}
					}
					// 更新群
					ChatRecordDao.getInstance().updateGroup(this, g.getId(),
							g.getName(), g.getOwnerAccount(),
							g.getCreateDate(), g.getIsGroup());
					// 更新列表信息
					for (Group gg : Config.public_groups) {
						if (gg.getId().equals(g.getId())) {
							gg.setOwnerAccount(g.getOwnerAccount());
							gg.setMemberList(g.getMemberList());
							gg.setIsGroup(g.getIsGroup());
						}
					}

				} else {

					// The group is not in memory but may still have rows in the database. Those
					// rows are deleted first so the add below starts clean.
					boolean isExists = ChatRecordDao.getInstance().isGroupExists(
							instance, g.getId());
					if (isExists) {
						ChatRecordDao.getInstance().deleteGroupMember(instance,
								g.getId());
						ChatRecordDao.getInstance().deleteGroup(instance,
								g.getId());
					}
					/**
					 * 新增
					 */
					ChatRecordDao.getInstance().addGroup(this, g.getId(),
							g.getName(), g.getOwnerAccount(),
							g.getCreateDate(), g.getIsGroup());
					if (g.getMemberList() != null) {

						for (int i = 0; i < g.getMemberList().size(); i++) {
							GroupMember mg = (GroupMember) g.getMemberList().get(i);
							boolean isExtes = ChatRecordDao.getInstance()
									.isGroupMemberExists(instance,
											mg.getGroupId(), mg.getAccount());
							if (!isExtes) {
								ChatRecordDao.getInstance().addGroupMember(
										this, mg);
							}
						}
					}
					// 更新列表信息
					Config.public_groups.add(g);
					// A second downloaded group with the same id then takes the update path
					// instead of being added twice.
					mL.add(g.getId());
				}
			}

			ArrayList<Group> rGroups = new ArrayList<Group>();
			for (Group g2 : Config.public_groups) {

				// Groups no longer returned by the server are dropped from memory, and their group
				// row is deleted from the database.
				if (!mN.contains(g2.getId())) {
					rGroups.add(g2);
					ChatRecordDao.getInstance().deleteGroup(instance, g2.getId());
				}
			}
			Config.public_groups.removeAll(rGroups);
			// Sorting happens after all adds and removals, so the list stays in pinyin order.
			Collections.sort(Config.public_groups, comparator);
			gl = 0;
			isGroupOver = true;
			// While gro is still positive after this decrement, DownLoadsMyGroupsOver is sent;
			// otherwise DownLoadsMyGROUPOver is sent.
			gro--;
			if (gro > 0) {

				// 完成
				Intent intent2 = new Intent("DownLoadsMyGroupsOver");
				sendBroadcast(intent2);

			} else {
				Intent intent2 = new Intent("DownLoadsMyGROUPOver");
				sendBroadcast(intent2);
			}

			myGroup.clear();
		} else {
			// 没有下载到群，清空本地群数据
			myGroup.clear();
			Config.public_groups.clear();
			ChatRecordDao.getInstance().deleteGroupMember(this);
			ChatRecordDao.getInstance().deleteGroup(this);
		}

		Log.e(BaseApplication.class.getName(), "groups_sync_over");

	}

	/** 群聊地址取斜杠后的昵称 */
	private String getUserName(String username) {
		String nickName = username;
		if (username.contains("muc.")) {
			// For an address of the form A/B that contains "muc.", the text after the first slash
			// is returned. If the address contains "muc." but has no slash, this line throws
			// ArrayIndexOutOfBoundsException.
			nickName = username.split("\\/")[1];
		}
		return nickName;
	}

	private String getGroupName(String username) {
		String nickName = username;
		// Returns the text before the first slash. An address without "muc." is returned
		// unchanged.
		if (username.contains("muc.")) {
			nickName = username.split("\\/")[0];
		}
		return nickName;
	}

}
