package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.db.DBChatUtil;
import com.garratia.ibu.location.db.DBConstants;
import com.garratia.ibu.model.ChatMessage;

import java.io.File;
import java.util.ArrayList;

public class ChatRecordDao {

	// 删除本地对照关系数据库保存的群成员
	public synchronized void deleteLocalRoomMember(Context _context,
			String roomID, String userName) {
		SQLiteDatabase db = null;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			if (userName.equals("")) {
				db.delete("t_roommember", "roomId=? and uID=?",
						new String[] { roomID, Config.USERNAME });
			} else {
				db.delete("t_roommember", "roomId=? and userName=? and uID=?",
						new String[] { roomID, userName, Config.USERNAME });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}

		}

	}

	// 添加本地群成员
	public synchronized long addLocalRoomMember(Context _context,
			String roomID, String uId, String nickname) {
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		cv.put("roomId", roomID);
		cv.put("userName", uId);
		cv.put("uID", Config.USERNAME);
		cv.put("nickName", nickname);
		long s = 0;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			s = db.insert("t_roommember", null, cv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return s;

	}

	// 获取本地群成员所有信息
	public synchronized ArrayList<String> getRoomMember(Context _context,
			String roomID) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<String> userName = new ArrayList<String>();
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			String sql = "select *  from t_roommember where roomId = ? and uID=?";
			cur = db.rawQuery(sql, new String[] { roomID, Config.USERNAME });
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String uId = cur.getString(cur.getColumnIndex("userName"));
				userName.add(uId);
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}

		}
		return userName;

	}

	// update status
	public synchronized void setStatus(Context _context, int dataId,
			String content, int status, int type, int width, int height) {
		SQLiteDatabase db = null;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("status", status);
			cv.put("content", content);
			if (type == 3) {
				cv.put("thumbHeight", height);
				cv.put("thumbWidth", width);
			}
			db.update("t_chatrecord", cv, "_id=? ",
					new String[] { String.valueOf(dataId) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}

		}

	}

	public synchronized void setStatus(Context context, String msgid, int state) {
		SQLiteDatabase db = null;
		try {
			db = DBChatUtil.getDB(context);
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("status", state);

			db.update("t_chatrecord", cv, "msgID=? ", new String[] { msgid });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}

		}

	}

	public synchronized void setContent(Context _context, String msgId,
			String content) {
		SQLiteDatabase db = null;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("content", content);
			db.update("t_chatrecord", cv, "msgID=? ", new String[] { msgId });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}

		}

	}

	public synchronized void setImgStatus(Context _context, int dataId,
			String content, int status, int type, int width, int height,
			String filename) {
		SQLiteDatabase db = null;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("status", status);
			cv.put("content", content);
			cv.put("thumbHeight", height);
			cv.put("thumbWidth", width);
			cv.put("thumbUrl", filename);

			db.update("t_chatrecord", cv, "_id=? ",
					new String[] { String.valueOf(dataId) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}

		}

	}

	// add msg to DB
	public synchronized long addChatMessage(Context _context,
			ChatRecordEntity chatEntity, int recentType) {
		SQLiteDatabase db = null;
		long aff = 0l;
		String content = "";
		if (chatEntity.type == 3) {
			content = "[图片]";
		} else if (chatEntity.type == 2) {
			content = "[声音]";
		} else if (chatEntity.type == 5) {
			String line[] = chatEntity.content.split("\\|");
			content = line[line.length - 1];
		} else if (chatEntity.type == 6) {
			content = "[位置]";
		} else if (chatEntity.type == 7) {
			content = "[文件]";
		} else if (chatEntity.type == 8) {
			content = "[名片]";
		} else {
			content = chatEntity.content;
		}
		if (chatEntity.roomId.contains("@") && chatEntity.isSend == 0) {
			content = chatEntity.nickName + ":" + content;
		}
		long noun = 0l;
		if (recentType == 0) {
			noun = 1l;
		} else if (recentType == 1) {
			noun = 0l;
		}

		ContentValues cv = new ContentValues();
		cv.put("roomid", chatEntity.roomId);
		cv.put("message", content);
		cv.put("nickname", chatEntity.roomName);
		cv.put("username", Config.USERNAME);
		cv.put("time", chatEntity.sendTime.getTime());
		cv.put("unread_count", noun);
		cv.put("sender", chatEntity.sender);
		cv.put("isUp", 0);// 默认标记消息
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			aff = db.insert("t_messagelist", null, cv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return aff;
	}

	// delete msg to DB
	public synchronized int deleteChatMessage(Context _context,
			String swithRoomId) {
		SQLiteDatabase db = null;
		int aff = 0;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			aff = db.delete("t_messagelist", "roomid=? and username=?",
					new String[] { swithRoomId, Config.USERNAME });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return aff;
	}

	// delete msg to DB
	public synchronized int deleteChatMessageAll(Context _context) {
		SQLiteDatabase db = null;
		int aff = 0;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			aff = db.delete("t_messagelist", "username=?",
					new String[] { Config.USERNAME });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return aff;
	}

	// Query message is exists
	public synchronized boolean isChatMessageExists(Context _context,
			String swithRoomId) {
		SQLiteDatabase db = null;
		Cursor c = null;
		boolean exstis = false;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			String sql = "select count(*) from t_messagelist where roomid = ? and username = ?";

			c = db.rawQuery(sql, new String[] { swithRoomId, Config.USERNAME });
			c.moveToFirst();
			if (c.getInt(0) > 0) {
				exstis = true;
			} else {
				exstis = false;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}

		}

		return exstis;
	}

	// update message to DB
	public synchronized long updateChatMessage(Context _context,
			ChatRecordEntity chatRecordEntity, int recentType) {
		SQLiteDatabase db = null;
		long aff = 0l;
		String content = "";
		if (chatRecordEntity.type == 5) {
			String line[] = chatRecordEntity.content.split("\\|");
			content = "[" + line[line.length - 1] + "]";
		} else if (chatRecordEntity.type == 3) {
			content = "[图片]";
		} else if (chatRecordEntity.type == 2) {
			content = "[声音]";
		} else if (chatRecordEntity.type == 6) {
			content = "[位置]";
		} else if (chatRecordEntity.type == 7) {
			content = "[文件]";
		} else if (chatRecordEntity.type == 8) {
			content = "[名片]";
		} else {
			content = chatRecordEntity.content;
		}
		if (chatRecordEntity.roomId.contains("@") && chatRecordEntity.isSend == 0) {
			content = chatRecordEntity.nickName + ":" + content;
		}

		long noun = 0l;
		if (recentType == 0) {
			noun = getMessageNoRead(_context, chatRecordEntity.roomId) + 1;
		} else if (recentType == 1) {
			noun = 0;
		} else if (recentType == 2) {
			noun = getMessageNoRead(_context, chatRecordEntity.roomId);
		}

		ContentValues cv = new ContentValues();
		cv.put("message", content);
		cv.put("nickname", chatRecordEntity.roomName);
		cv.put("time", chatRecordEntity.sendTime.getTime());
		cv.put("unread_count", noun);
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			aff = db
					.update("t_messagelist", cv, "roomid=?  and username=?",
							new String[] { chatRecordEntity.roomId,
									Config.USERNAME });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return aff;
	}

	// query unread message count
	public synchronized long getMessageNoRead(Context _context,
			String swithRoomId) {
		long noredCoun = 0;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			cur = db.query("t_messagelist", DBConstants.TableMESSAGELISTOJEDT,
					"roomid=? and username=?", new String[] {
							swithRoomId, Config.USERNAME }, null, null,
					"_id desc");
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				noredCoun = cur.getLong(cur.getColumnIndex("unread_count"));
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return noredCoun;
	}

	// query list from DB
	public synchronized ArrayList<ChatMessage> getMessageList(Context _context) {
		SQLiteDatabase db = null;

		Cursor cur = null;
		ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();
		if (_context != null) {
			try {
				db = DBChatUtil.getDB(_context);
			} catch (Exception e) {
				e.printStackTrace();
				return msgList;
			}
			if (db == null) {
				return msgList;
			}
			try {
				db.beginTransaction();
				cur = db.query("t_messagelist", DBConstants.TableMESSAGELISTOJEDT,
						"username=?", new String[] { Config.USERNAME }, null,
						null, "isUp desc , time desc");
				if (cur != null) {
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						String swithRoomId = cur.getString(cur
								.getColumnIndex("roomid"));
						String content = cur.getString(cur
								.getColumnIndex("message"));
						String nickname = cur.getString(cur
								.getColumnIndex("nickname"));
						String uId = cur.getString(cur.getColumnIndex("username"));
						long time = cur.getLong(cur.getColumnIndex("time"));
						long unreadcout = cur.getLong(cur
								.getColumnIndex("unread_count"));
						long id = cur.getLong(cur.getColumnIndex("_id"));
						String sender = cur.getString(cur
								.getColumnIndex("sender"));
						cur.getInt(cur.getColumnIndex("isUp"));
						ChatMessage chatMessage = new ChatMessage(swithRoomId,
								nickname, content, uId, time, unreadcout, id,
								sender);
						msgList.add(chatMessage);
						cur.moveToNext();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
				if (db != null) {
					db.endTransaction();
					if (db.isOpen()) {
						db.close();
					}
				}

			}

			return msgList;
		}
		return msgList;

	}

	public synchronized long setNoRead(Context _context, String roomId,
			long unreadcout) {
		long aff = 0l;
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		cv.put("unread_count", unreadcout);
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();

			aff = db.update("t_messagelist", cv, "roomid=?  and username=?",
					new String[] { roomId, Config.USERNAME });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return aff;

	}

	public synchronized long addContacts(Context _context, String phone_id,
			String username, String signature, String sex, int source,
			String contact_id, String avatar_url, String wallpaper_url) {
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		if (avatar_url == null || avatar_url.equals("")) {
			String path = Config.HEAD_ICON_DOWNLOADPATH + phone_id;
			File file = new File(path);
			if (!file.exists()) {
				avatar_url = MyFriendUntil.getHeadUrl(phone_id);
			} else {
				avatar_url=path;
			}
			if (signature == null) {
				signature = "";
			}
		}
		if (signature == null) {
			signature = "";
		}
		cv.put("nickname", username);
		cv.put("username", phone_id);
		cv.put("source", source);

		cv.put("signature", signature);
		cv.put("sex", sex);
		cv.put("user", Config.USERNAME);
		cv.put("avatar_url", avatar_url);
		cv.put("contact_id", contact_id);
		cv.put("wallpaper_url", wallpaper_url);

		long r = 0l;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			r = db.insert("t_friendworkmates", null, cv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return r;

	}

	public synchronized int deleteContacts(Context _context, String user_id,
			int source) {
		SQLiteDatabase db = null;
		int aff = 0;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			aff = db.delete("t_friendworkmates",
					"username=?  and user=? and source=?", new String[] {
							user_id, Config.USERNAME, String.valueOf(source) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return aff;
	}

}
