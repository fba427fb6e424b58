package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.db.DBChatUtil;
import com.garratia.ibu.location.db.DBConstants;
import com.garratia.ibu.model.SmallMeeting;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.model.ChatMessage;
import java.io.File;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.CardsGroup;
import com.garratia.ibu.location.common.entity.CollectEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.location.common.entity.Card;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;
import com.garratia.ibu.location.common.entity.LocationEntity;

/**
 * Keeps no state besides the shared instance, so each method works only from its arguments,
 * Config.USERNAME and the database, and every list or entity it returns is freshly built on that
 * call.
 */
public class ChatRecordDao {
    /**
     * Created eagerly when the class loads; callers that use getInstance share this object, so its
     * synchronized methods run one at a time across all of them.
     */
    private static ChatRecordDao chatRecordDao = new ChatRecordDao();

    /**
     * No lazy creation or locking is needed here, because the field is already set during class
     * initialization.
     */
    public static ChatRecordDao getInstance() {
        return chatRecordDao;
    }

    /**
     * 插入消息记录
     */
    public synchronized long addChatRecord(Context ctx, ChatRecordEntity chatRecordEntity) {
        // A null entity gives -1, the same value SQLiteDatabase.insert returns when SQLite rejects
        // a row, so both cases can be tested the same way.
        if (chatRecordEntity == null) {
            return -1;
        }
        SQLiteDatabase db = null;
        // Stays 0 only when an exception is thrown before insert returns, for example from
        // getVaule when sendTime is null; otherwise it becomes the new row id, or -1 if SQLite
        // rejected the row.
        long result = 0;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // getVaule maps every entity field except id, so SQLite assigns _id and the returned
            // row id is that new key.
            result = db.insert("t_chatrecord", null, getVaule(chatRecordEntity));
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                // endTransaction commits only if setTransactionSuccessful was reached; after an
                // exception it rolls back. The handle is then closed, so no connection outlives
                // the call; every method below repeats this same ending.
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * 获取聊天室历史记录
     */
    public synchronized List<ChatRecordEntity> getHistoryChatRecords(Context ctx, String roomId, int showCount, int pageIndex, String searchValue) {
        // Loads one page of a room's non-deleted messages whose content contains searchValue,
        // returned oldest first. pageIndex counts from 1. A null searchValue throws at trim, which
        // the catch prints, and the empty list is returned.
        SQLiteDatabase db = null;
        List<ChatRecordEntity> chatRecordEntity = new ArrayList<ChatRecordEntity>();
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // The offset skips earlier pages counted from the newest row: showCount 20 and
            // pageIndex 3 give "limit 20 offset 40", i.e. the 41st to 60th newest rows.
            String slimit = String.format("limit %d offset %d", showCount, (pageIndex - 1) * showCount);

            // Trimming makes " hi " search for "hi"; an empty or all-blank value becomes the
            // pattern "%%", which matches every row whose content is not NULL.
            searchValue = searchValue.trim();

            // Only the outer % signs are added here, so % or _ typed into searchValue still act as
            // LIKE wildcards. The limit text rides in the order argument because this query
            // overload has no separate limit parameter.
            cur = db.query("t_chatrecord", DBConstants.TableCHATRECORDOJEDT, "roomId=? AND isdelete=0 AND content LIKE ?", new String[]{roomId, "%" + searchValue + "%"}, null,
                    null, "_id desc " + slimit);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                // The query returns newest first; inserting each row at index 0 reverses that, so
                // rows read as _id 60, 59, 58 end up in the list as 58, 59, 60.
                chatRecordEntity.add(0, getBean(cur));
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
        return chatRecordEntity;
    }

    /**
     * 获取聊天室未读消息记录
     */
    public synchronized List<ChatRecordEntity> getNoReadChatRecords(Context ctx, String roomId) {
        // Returns every unread, non-deleted message of the room, oldest first through the same
        // reverse insertion as the history page. No paging is applied, so the list holds the whole
        // unread backlog of that room.
        SQLiteDatabase db = null;
        List<ChatRecordEntity> chatRecordEntity = new ArrayList<ChatRecordEntity>();
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // This filter requires isdelete=0 but does not test isSend, whereas the unread counts
            // below test isSend and not isdelete, so the list length and the count can differ for
            // the same room.
            cur = db.query("t_chatrecord", DBConstants.TableCHATRECORDOJEDT, "roomId=? AND isread=0 AND isdelete=0", new String[]{roomId}, null, null,
                    "_id desc");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                chatRecordEntity.add(0, getBean(cur));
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
        return chatRecordEntity;
    }

    /**
     * 获取未读取消息个数
     */
    public synchronized int getNoReadChatRecordCount(Context ctx, String roomId) {
        // Counts rows of one room with isSend 0 and isread 0. count(*) always yields exactly one
        // row, so moving to the first row and reading column 0 is enough; a failed query leaves
        // the count at 0.
        SQLiteDatabase db = null;
        Cursor cur = null;
        int recordCount = 0;

        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // isdelete is not part of this condition, so rows marked deleted still add to the
            // count.
            String sql = "select count(*) from t_chatrecord where " + "roomId = ?" + " and isSend = 0 and  isread = 0 ";
            cur = db.rawQuery(sql, new String[]{roomId});

            cur.moveToFirst();
            recordCount = cur.getInt(0);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return recordCount;
    }

    /**
     * 修改记录为已读
     */
    public synchronized void setReaded(Context ctx, int dataId) {
        // Sets isread to 1 on the row with this _id, bound as its decimal text. No match changes
        // nothing and raises no error; the affected-row count is not returned, and errors are
        // swallowed.
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("isread", 1);
            db.update("t_chatrecord", values, "_id=? ", new String[]{String.valueOf(dataId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ;
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }

        }
    }

    /**
     * Builds an entity from the row the cursor currently points at, so callers must position it on
     * a valid row first. roomName, logo, sender and content become "" when NULL, while thumbUrl,
     * nickName and msgID may stay null; a null cursor returns an entity with default field values.
     */
    private synchronized ChatRecordEntity getBean(Cursor c) {
        ChatRecordEntity chatRecordEntity = new ChatRecordEntity();
        if (c != null) {
            // Every value is looked up by column name, so the projection passed to query, or the
            // select * used by getMessage, must contain every name read in this method.
            chatRecordEntity.id = c.getInt(c.getColumnIndex("_id"));
            chatRecordEntity.roomId = c.getString(c.getColumnIndex("roomId"));

            String temp = c.getString(c.getColumnIndex("roomName"));
            temp = temp == null ? "" : temp;
            chatRecordEntity.roomName = temp;

            temp = c.getString(c.getColumnIndex("logo"));
            temp = temp == null ? "" : temp;
            chatRecordEntity.logoUrl = temp;

            temp = c.getString(c.getColumnIndex("sender"));
            temp = temp == null ? "" : temp;
            chatRecordEntity.sender = temp;

            chatRecordEntity.type = c.getInt(c.getColumnIndex("type"));

            temp = c.getString(c.getColumnIndex("content"));
            temp = temp == null ? "" : temp;
            chatRecordEntity.content = temp;

            // sendTime is written by getVaule as epoch milliseconds, so the long is turned
            // straight back into a Date.
            long t = c.getLong(c.getColumnIndex("sendTime"));
            chatRecordEntity.sendTime = new Date(t);

            chatRecordEntity.isSend = c.getInt(c.getColumnIndex("isSend"));
            chatRecordEntity.isRead = c.getInt(c.getColumnIndex("isread"));
            chatRecordEntity.isDelete = c.getInt(c.getColumnIndex("isdelete"));

            chatRecordEntity.thumbWidth = c.getInt(c.getColumnIndex("thumbWidth"));
            chatRecordEntity.thumbHeight = c.getInt(c.getColumnIndex("thumbHeight"));
            chatRecordEntity.recordTime = c.getInt(c.getColumnIndex("recordTime"));
            chatRecordEntity.thumbUrl = c.getString(c.getColumnIndex("thumbUrl"));
            chatRecordEntity.status = c.getInt(c.getColumnIndex("status"));
            chatRecordEntity.nickName = c.getString(c.getColumnIndex("nickName"));
            chatRecordEntity.msgID = c.getString(c.getColumnIndex("msgID"));
        }
        return chatRecordEntity;
    }

    /**
     * Converts an entity into column values for insert; id is left out so SQLite assigns _id.
     * sendTime must not be null because it is read as milliseconds, while null strings are stored
     * as SQL NULL.
     */
    public synchronized ContentValues getVaule(ChatRecordEntity chatRecordEntity) {
        ContentValues values = new ContentValues();
        values.put("roomId", chatRecordEntity.roomId);
        values.put("roomName", chatRecordEntity.roomName);
        values.put("logo", chatRecordEntity.logoUrl);
        values.put("sender", chatRecordEntity.sender);
        values.put("type", chatRecordEntity.type);
        values.put("content", chatRecordEntity.content);
        values.put("sendTime", chatRecordEntity.sendTime.getTime());
        values.put("isSend", chatRecordEntity.isSend);
        values.put("isread", chatRecordEntity.isRead);
        values.put("isdelete", chatRecordEntity.isDelete);
        values.put("thumbWidth", chatRecordEntity.thumbWidth);
        values.put("thumbHeight", chatRecordEntity.thumbHeight);
        values.put("recordTime", Long.valueOf(chatRecordEntity.recordTime));
        values.put("thumbUrl", chatRecordEntity.thumbUrl);
        values.put("status", chatRecordEntity.status);
        values.put("nickName", chatRecordEntity.nickName);
        values.put("msgID", chatRecordEntity.msgID);
        return values;
    }

    /**
     * 获取所有聊天室未读消息个数
     */
    public synchronized int getNoReadChatRecordCountAll(Context ctx) {
        // Same condition as getNoReadChatRecordCount without the room filter. t_chatrecord has no
        // account filter in any of these queries, so rows of every room present in the table are
        // counted.
        SQLiteDatabase db = null;
        Cursor cur = null;
        int recordCount = 0;

        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();

            String sql = "select count(*) from t_chatrecord where isSend = 0 and  isread = 0 ";
            cur = db.rawQuery(sql, null);

            cur.moveToFirst();
            recordCount = cur.getInt(0);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return recordCount;
    }

    /**
     * 获取ChatRecord最后信息
     *
     * @return type、msgContent、sendTime
     */
    public synchronized String[] getLastMessage(Context ctx, String roomId) {
        // Reads the room's row with the highest _id and returns {type, content, sendTime} as
        // strings, where sendTime is the stored millisecond value as decimal text, e.g.
        // "1500000000000". An empty room gives {"1", "", ""}; if the query fails the array keeps
        // its null entries.
        SQLiteDatabase db = null;
        Cursor cur = null;

        int type;
        String content, sendTime;
        String[] msg = new String[3];
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // All matching rows are selected, but only the first, newest one is read before the
            // cursor is closed in finally.
            String sql = "select  * from t_chatrecord where roomId = ? " + " order by _id  desc  ";
            cur = db.rawQuery(sql, new String[]{roomId});
            if (cur.moveToFirst()) {
                type = cur.getInt(cur.getColumnIndex("type"));
                content = cur.getString(cur.getColumnIndex("content"));
                sendTime = cur.getString(cur.getColumnIndex("sendTime"));
            } else {
                type = 1;
                content = "";
                sendTime = "";
            }
            msg[0] = String.valueOf(type);
            msg[1] = content;
            msg[2] = sendTime;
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
        return msg;
    }

    /**
     * 删除聊天记录
     */
    public synchronized int deleteRecord(Context ctx, String roomID) {
        // Removes every message of the room, deleted or not, and returns the count. The return
        // inside try completes only after finally has committed and closed; if delete throws, rec
        // keeps 0 and the last return gives it.
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            rec = db.delete("t_chatrecord", "roomId=?", new String[]{roomID});
            db.setTransactionSuccessful();
            return rec;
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
        return rec;
    }


    /**
     * 删除所有聊天记录
     */
    public synchronized int deleteRecordAll(Context ctx) {
        // Android's delete adds no WHERE for an empty clause, so every row of t_chatrecord goes,
        // for all rooms; the number removed is returned, or 0 on failure.
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            rec = db.delete("t_chatrecord", "", new String[]{});
            db.setTransactionSuccessful();
            return rec;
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
        return rec;
    }

    /**
     * 删除指定聊天室的聊天记录
     */
    public synchronized void syncDatabase(Context ctx, final String[] roomID) {
        // Deletes the messages of one room. The whole roomID array is bound as the argument list
        // for the single placeholder, so it must hold exactly one id.
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            db.delete("t_chatrecord", "roomId=?", roomID);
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

    /**
     * 根据消息ID,即ID删除聊天记录
     */

    public synchronized void deleteMessage(Context ctx, String id) {
        // Deletes the single message whose _id equals the given text; a missing id simply removes
        // nothing, and the count is not returned.
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            db.delete("t_chatrecord", "_id=?", new String[]{id});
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

    /**
     * 根据消息ID,即ID 获取消息内容
     */
    public synchronized ChatRecordEntity getMessage(Context ctx, String id) {
        // Returns the row with this _id as an entity built by getBean, or null when no row matches
        // or the query fails.
        SQLiteDatabase db = null;
        ChatRecordEntity chatRecordEntity = null;
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            String sql = "select  * from t_chatrecord where _id = ? ";
            cur = db.rawQuery(sql, new String[]{id});
            if (cur.moveToFirst()) {
                chatRecordEntity = getBean(cur);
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
        return chatRecordEntity;
    }

    /**
     * 获取ChatRecord最后信息  type、msgContent、sendTime
     */
    public synchronized String[] getLastMessageR(Context ctx, String roomId) {
        // Same query and result shape as getLastMessage: the room's highest-_id row as {type,
        // content, sendTime}, {"1", "", ""} for an empty room, and null entries after a failure.
        SQLiteDatabase db = null;
        Cursor cur = null;

        int type;
        String content, sendTime;
        String[] msg = new String[3];
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            String sql = "select  * from t_chatrecord where roomId = ?" + " order by _id  desc  ";
            cur = db.rawQuery(sql, new String[]{roomId});
            if (cur.moveToFirst()) {
                type = cur.getInt(cur.getColumnIndex("type"));
                content = cur.getString(cur.getColumnIndex("content"));
                sendTime = cur.getString(cur.getColumnIndex("sendTime"));
            } else {
                type = 1;
                content = "";
                sendTime = "";
            }
            msg[0] = String.valueOf(type);
            msg[1] = content;
            msg[2] = sendTime;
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
        return msg;
    }

    /**
     * 获取当前用户的本地所有聊天室
     */
    public synchronized HashMap<String, SmallMeeting> getChatRoom(Context ctx) {
        // Maps roomId to a SmallMeeting holding only id and title, for room rows of the current
        // account. Rows arrive newest first, so when two rows share a roomId the later put, from
        // the older row, wins: _id 5 titled "A" and _id 2 titled "B" leave "B". The capacity 3 is
        // only the starting size; the map grows as needed.
        HashMap<String, SmallMeeting> hMap = new HashMap<String, SmallMeeting>(3);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            cur = db.query("t_chatroom", DBConstants.TableCHATROOMOJEDT, "userName=?", new String[]{Config.USERNAME}, null, null,
                    "_id desc");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String roomID = cur.getString(cur.getColumnIndex("roomId"));
                String roomName = cur.getString(cur.getColumnIndex("roomName"));
                SmallMeeting smallMeeting = new SmallMeeting();
                smallMeeting.setId(roomID);
                smallMeeting.setTitle(roomName);
                hMap.put(roomID, smallMeeting);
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
        return hMap;
    }

    /**
     * 删除当前用户的本地聊天室
     */
    public synchronized void deleteLocalChatRooms(Context ctx, String roomID) {
        // Removes the room row only for the current account, so another account's row for the same
        // roomId remains; messages in t_chatrecord are not touched.
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            db.delete("t_chatroom", "roomId=? and userName=?", new String[]{roomID, Config.USERNAME});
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

    /**
     * 为当前用户新建一个本地聊天室
     */
    public synchronized long addLocalChatRooms(Context ctx, String roomID, String roomName) {
        // Inserts a room row tagged with the current account and returns the new row id, -1 if
        // SQLite rejects it, or 0 if an exception comes first. No existence check is made here,
        // and getChatRoom collapses repeated roomIds into one map entry.
        long i = 0L;
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("roomId", roomID);
        values.put("roomName", roomName);
        values.put("userName", Config.USERNAME);
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            i =db.insert("t_chatroom", null, values);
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
        return i;
    }

	// 删除本地对照关系数据库保存的群成员
	public synchronized void deleteLocalRoomMember(Context _context,
			String roomID, String userName) {
		// Deletes room-member rows recorded under the current account, with uID holding that
		// account.
		SQLiteDatabase db = null;
		try {
			db = DBChatUtil.getDB(_context);
			db.beginTransaction();
			// An empty userName removes every member of the room; otherwise only that member's row
			// goes. A null userName throws here, the catch prints it, and nothing is deleted.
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
		// The member's id is stored in the userName column and the current account in uID, the
		// same mapping that deleteLocalRoomMember and getRoomMember filter on. Returns the row id,
		// -1 on a rejected insert, or 0 if an exception comes first.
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
		// Returns the userName column, i.e. the member ids, of the room's rows under the current
		// account; with no ORDER BY the order is whatever SQLite returns.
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
		// Updates status and content of one message by _id. Only for type 3 are thumbHeight and
		// thumbWidth written as well, so for other types any stored dimensions stay as they were.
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

	/**
	 * Sets status on every row whose msgID matches, by msgID rather than _id, so repeated msgIDs
	 * are all updated together; failures are silent.
	 */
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

	/**
	 * Replaces only the content of rows whose msgID matches; other columns keep their values and
	 * errors are swallowed.
	 */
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

	/**
	 * Like the _id-based setStatus, but thumbnail height, width and thumbUrl are always written,
	 * with filename becoming thumbUrl; errors are swallowed.
	 */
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
		// Inserts a conversation-list row for the current account holding a preview text derived
		// from the message, the room name as nickname, the send time in milliseconds, an unread
		// count and the sender, with isUp starting at 0. Returns the row id, -1 on rejection, or 0
		// after an exception.
		SQLiteDatabase db = null;
		long aff = 0l;
		String content = "";
		// Types 3, 2, 6, 7 and 8 replace the preview with a fixed bracketed label; type 5 is
		// handled below and every other type keeps the raw content.
		if (chatEntity.type == 3) {
			content = "[图片]";
		} else if (chatEntity.type == 2) {
			content = "[声音]";
		} else if (chatEntity.type == 5) {
			// Keeps the text after the last "|": "a|b|c" gives "c", and content without "|" is
			// kept whole. split drops trailing empty pieces, so "a|b|" gives "b"; content made
			// only of "|" yields an empty array, the index becomes -1, and the exception reaches
			// the caller because this runs before the try.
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
		// For a roomId containing "@" and isSend 0 the preview gets the entity's nickName and a
		// colon in front: nickName "nick" with content "hello" stores "nick:hello".
		if (chatEntity.roomId.contains("@") && chatEntity.isSend == 0) {
			content = chatEntity.nickName + ":" + content;
		}
		long noun = 0l;
		// recentType 0 starts the unread count at 1; 1 and every other value store 0.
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
		// Removes the conversation-list entry of one room for the current account and returns the
		// deleted count; the room's messages in t_chatrecord stay.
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
		// Removes every conversation-list entry of the current account and returns how many were
		// deleted, or 0 on failure.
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
		// Answers whether updateChatMessage would find a row to change, since both filter
		// t_messagelist on roomid and the current username. A failed query returns false.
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
		// Rewrites the room's existing list entry for the current account with a new preview, room
		// name, time and unread count, returning the number of rows changed; 0 means no entry
		// existed, and nothing is inserted in that case.
		SQLiteDatabase db = null;
		long aff = 0l;
		String content = "";
		// Type 5 wraps the last "|" piece in brackets here, so "x|y" becomes "[y]", whereas
		// addChatMessage stores "y" bare; the fixed labels for the other types match. The same
		// empty-array case as in addChatMessage applies and throws before the try.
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
		// Same group prefix rule as addChatMessage: a roomId containing "@" with isSend 0 puts
		// nickName and ":" before the preview.
		if (chatRecordEntity.roomId.contains("@") && chatRecordEntity.isSend == 0) {
			content = chatRecordEntity.nickName + ":" + content;
		}

		// recentType 0 adds one to the stored count (4 becomes 5), 1 clears it, 2 keeps it, and
		// any other value stores 0.
		long noun = 0l;
		if (recentType == 0) {
			// getMessageNoRead runs its own open, work, close cycle before this method opens a
			// handle, so the two cycles do not overlap; the monitor is re-entrant, so calling it
			// from here does not block.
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
		// Returns unread_count of the room's list entry for the current account, or 0 when there
		// is none or the query fails.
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
			// The loop overwrites the value for every matching row, so with several entries the
			// result comes from the last row in _id desc order, the oldest entry.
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
		// Builds the conversation list for the current account as ChatMessage objects; a null
		// context, a failing getDB or a null handle each return the empty list before any
		// transaction starts.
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

	/**
	 * Overwrites unread_count of the room's list entry for the current account with the given
	 * value and returns the number of rows changed, 0 when no entry exists or an error occurs.
	 */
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

	/**
	 * Inserts one contact row under the current account. phone_id is stored in the username column
	 * and the username argument in nickname; source is stored as given and filters every later
	 * lookup.
	 */
	public synchronized long addContacts(Context _context, String phone_id,
			String username, String signature, String sex, int source,
			String contact_id, String avatar_url, String wallpaper_url) {
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		// Without an avatar_url, a file at Config.HEAD_ICON_DOWNLOADPATH plus phone_id is used
		// when it exists, otherwise the value from MyFriendUntil.getHeadUrl(phone_id).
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
		// This check covers the case where avatar_url was supplied, since the earlier one sits
		// inside the fallback branch only.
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

	/**
	 * Deletes the contact with that id and source for the current account; source is bound as
	 * decimal text, and the deleted count is returned.
	 */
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
    
    /**
     * 修改对方 头像、昵称、性别、签名、
     */
    public synchronized long updateContacts(Context context,String userName,String nickname,String signature,String sex,int source,String contactid, String headImage, String wallPaper) {
        // Updates nickname, signature, sex, avatar and contact_id of a contact of the current
        // account and returns the number of rows changed, 0 when none match or the update fails.
        long rec = 0;
        SQLiteDatabase db = null;
        String  headimgurl = "";
        
        // With no headImage the avatar resolves as in addContacts: the local file path if that
        // file exists, else MyFriendUntil.getHeadUrl. A null signature is replaced by "" only in
        // this branch, so when a head image is given a null signature is stored as NULL.
        if(headImage==null||headImage.equals("")){
            headimgurl =Config.HEAD_ICON_DOWNLOADPATH+userName;
            File file = new File(headimgurl);
            if(!file.exists())
            {
                headimgurl = MyFriendUntil.getHeadUrl(userName);
            }
            if(signature==null)//签名为空的时候
            {
                signature = "";
            }
        }else{
            headimgurl = headImage;
        }      
        ContentValues values = new ContentValues();
        values.put("nickname", nickname);
        values.put("signature", signature);
        values.put("sex", sex);
        values.put("avatar_url", headimgurl);
        values.put("contact_id", contactid);
        // A null wallPaper leaves the stored wallpaper_url unchanged rather than clearing it.
        if(wallPaper != null)
        	values.put("wallpaper_url", wallPaper);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // A source of -1 updates the contact across all sources; any other value limits the
            // update to that source.
            if(-1!=source){
                rec =  db.update("t_friendworkmates", values, "username=?  and user=? and source=?", new String[] {userName,Config.USERNAME,String.valueOf(source)});
            }else{
                rec =  db.update("t_friendworkmates", values, "username=?  and user=?", new String[] {userName,Config.USERNAME});
            }            
            db.setTransactionSuccessful();            
         
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(db!=null){
                db.endTransaction();
                if(db.isOpen()){
                    db.close();
                }    
            }
        }
        
        return rec;
    }
    
    
    /**
     * 获取 到  好友    或者同事   
     */
    public synchronized ArrayList<Partner> getFriendWorkMatesList(Context context, int source) {
        // Returns Partner objects for the current account's contacts of one source; with no ORDER
        // BY the order is whatever SQLite returns. A null context, a failing getDB or a null
        // handle give the empty list.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Partner> msgList = new ArrayList<Partner>();
        DBChatUtil.getDB(context);
        if (context != null) {
            try {
                db = DBChatUtil.getDB(context);
                if (db == null) {
                    return msgList;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return msgList;
            }
            try {
                db.beginTransaction();
                cursor = db.query("t_friendworkmates", DBConstants.TableFRIENDWORKMATESOJEDT, "user=? and source=?", new String[] { Config.USERNAME,String.valueOf(source) }, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String signture = cursor.getString(cursor.getColumnIndex("signature"));
                    String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
                    String userName = cursor.getString(cursor.getColumnIndex("username"));
                    String avatar_url = cursor.getString(cursor.getColumnIndex("avatar_url"));
                    String sex = cursor.getString(cursor.getColumnIndex("sex"));
                    String wallPaper_url = cursor.getString(cursor.getColumnIndex("wallpaper_url"));
                    String ids  = cursor.getString(cursor.getColumnIndex("contact_id"));
                    // The username column becomes the Partner's id and contact_id its IDS;
                    // nickname becomes the name.
                    Partner pa = new Partner();
                    pa.setIDS(ids);
                    pa.setId(userName);
                    pa.setName(nickName);
                    pa.setSignture(signture);
                    pa.setSex(sex);
                    pa.setHeaderImg(avatar_url);
                    pa.setWallPaperImage(wallPaper_url);
                    msgList.add(pa);
                    cursor.moveToNext();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (db != null) {
                    db.endTransaction();
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
        return msgList;

    }


    
    

    /**
     * 判断 好友或同事是否存在
     */
    public synchronized boolean isFWExists(Context context, String friendWorkMatesID,int source) {
        // Returns true when at least one contact row matches the id, the source and the current
        // account; false otherwise, including when the query fails.
        boolean isExist = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cursor = db.rawQuery("select count(*) from t_friendworkmates where username = ? and source = ? and user = ?", new String[] { friendWorkMatesID,String.valueOf(source),Config.USERNAME });
            cursor.moveToFirst();
            int isHave = cursor.getInt(0);
            if (isHave > 0) {
                isExist = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return isExist;
    }


    /**
     * 插入群组时
     */
    public synchronized long addGroup(Context context, String roomID, String roomName, String owerAccount, String createDate, String isGroup) {
        // Inserts a group row under the current account without checking for an existing one;
        // isGroupExists and updateGroup are the separate check and update. Returns the row id, -1
        // on rejection, or 0 after an exception.
        long rec = 0;
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("roomID", roomID);
        values.put("userName", Config.USERNAME);
        values.put("roomName", roomName);
        values.put("ownerAccount", owerAccount);
        values.put("createDate", createDate);
        values.put("isGroup", isGroup);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.insert("t_group", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // insert failures are ignored silently
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return rec;
    }

    /**
     * 删除 群聊室
     */
    public synchronized int deleteGroup(Context context, String roomID) {
        // Removes the current account's rows for that room and returns how many went; its members
        // in t_groupsmember are not removed here.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_group", "userName=?  and roomID=?", new String[] { Config.USERNAME, roomID });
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
        return rec;
    }
    
    
    /**
     * 删除 全部存在的  群聊室
     */
    public synchronized int deleteGroup(Context context) {
        // Removes every group row of the current account and returns the count; member rows are
        // handled by the deleteGroupMember overloads.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_group", "userName=? ", new String[] { Config.USERNAME });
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
        return rec;
    }

    /**
     * 更改 群聊室信息
     */
    public synchronized long updateGroup(Context context, String roomID, String roomName, String owerAccount, String createDate, String isGroup) {
        // Overwrites name, owner, creation date and isGroup on the current account's rows for the
        // room and returns the number changed, 0 when the room is absent.
        long rec = 0;
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("roomName", roomName);
        values.put("ownerAccount", owerAccount);
        values.put("createDate", createDate);
        values.put("isGroup", isGroup);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.update("t_group", values, "userName=?  and roomID=?", new String[] { Config.USERNAME, roomID });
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
        return rec;
    }



    /**
     * 判断 有没有 群聊 房间
     */
    public synchronized boolean isGroupExists(Context context, String roomID) {
        // Returns true when the current account has at least one row for the roomID; false
        // otherwise or on failure.
        boolean isExist = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cursor = db.rawQuery("select count(*) from t_group where roomID = ?  and userName = ?", new String[] { roomID, Config.USERNAME });
            cursor.moveToFirst();
            int isHave = cursor.getInt(0);
            if (isHave > 0) {
                isExist = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return isExist;
    }
    



    /**
     * 返回 房间群聊 列表
     */
    public synchronized ArrayList<Group> getGroupList(Context context) {
        // Returns one Group per distinct roomID of the current account; when rows share a roomID
        // only the first one the cursor returns is used. Each row scans the list built so far, so
        // the work grows with the square of the row count.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<Group> msgList = new ArrayList<Group>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cursor = db.query("t_group", DBConstants.TableGROUPOJEDT, "userName=?", new String[] { Config.USERNAME }, null, null, null);
            cursor.moveToFirst();
            boolean ispresence = false;
            while (!cursor.isAfterLast()) {
                String raoomId = cursor.getString(cursor.getColumnIndex("roomID"));
                String roomName = cursor.getString(cursor.getColumnIndex("roomName"));
                String ownerAccount = cursor.getString(cursor.getColumnIndex("ownerAccount"));
                String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
                String isGroup = cursor.getString(cursor.getColumnIndex("isGroup"));
                for(Group gro : msgList){
                    if(gro.getId().equals(raoomId))
                        ispresence = true ;
                }
                if(!ispresence){
                    Group gr = new Group();
                    gr.setId(raoomId);
                    gr.setName(roomName);
                    gr.setOwnerAccount(ownerAccount);
                    gr.setCreateDate(createDate);
                    gr.setIsGroup(isGroup);
                    msgList.add(gr);
                }
                // Resetting the flag for every row is required; left true, one duplicate would
                // hide every following row as well.
                ispresence = false;
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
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



    /**
     * 插入 群聊室 成员
     */
    public synchronized long addGroupMember(Context context, GroupMember member) {
        // Upserts a member keyed by current account, group id and account: an existing row is
        // updated and its changed-row count returned, otherwise a new row is inserted and its id
        // returned. The check and the write use separate transactions, but this method holds the
        // instance lock across both, so other synchronized calls cannot run in between.
        if (isGroupMemberExists(context, member.getGroupId(), member.getAccount())) {
            return updateGroupMember(context, member);
        }else {
            long rec = 0;
            SQLiteDatabase db = null;
            ContentValues values = new ContentValues();
            values.put("roomID", member.getGroupId());
            values.put("userName", Config.USERNAME);
            values.put("account", member.getAccount());
            values.put("employeeName", member.getEmployeeName());
            values.put("isRec", member.getIsRec());
            values.put("state", member.getState());
            values.put("isOwner", member.getIsOwner());
            try {
                db = DBChatUtil.getDB(context);
                db.beginTransaction();
                rec = db.insert("t_groupsmember", null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // insert failures are ignored silently
            } finally {
                if (db != null) {
                    db.endTransaction();
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
            return rec;
        }
        
    }



    /**
     * 修改 群聊室 成员
     */
    public synchronized long updateGroupMember(Context context, GroupMember member) {
        // Changes only name, isRec, state and isOwner; the key columns userName, roomID and
        // account are used to find the row and stay unchanged. Returns rows changed, 0 when none
        // match.
        long rec = 0;
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("employeeName", member.getEmployeeName());
        values.put("isRec", member.getIsRec());
        values.put("state", member.getState());
        values.put("isOwner", member.getIsOwner());
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.update("t_groupsmember", values, "userName=?  and roomID=? and account=?", new String[] { Config.USERNAME, member.getGroupId(), member.getAccount() });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // update failures are ignored silently
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return rec;
    }

    /**
     * 删除 房间群聊 成员
     */
    public synchronized int deleteGroupMember(Context context, String groupID, String account ) {
        // Deletes one member, matched by current account, group id and member account, and returns
        // the count.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_groupsmember", "userName=?  and roomID=? and account=?", new String[] { Config.USERNAME, groupID ,account});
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
        return rec;
    }
    
    /**
     * 删除房间下  所有成员
     */
    public synchronized int deleteGroupMember(Context context, String groupID ) {
        // Deletes every member of one group stored under the current account and returns the
        // count.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_groupsmember", "userName=?  and roomID=?", new String[] { Config.USERNAME, groupID });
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
        return rec;
    }
    
    /**
     * 删除所有  所有成员
     */
    public synchronized int deleteGroupMember(Context context ) {
        // Deletes every group-member row of the current account, across all groups, and returns
        // the count.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_groupsmember", "userName=? ", new String[] { Config.USERNAME });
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
        return rec;
    }
    

    


    /**
     * 返回 成员群聊 列表
     */
    public synchronized ArrayList<GroupMember> getGroupMemberList(Context context, String groupID) {
        // Returns the members of one group stored under the current account, in whatever order
        // SQLite gives. isRec, isOwner and state are read as text whatever type was stored.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<GroupMember> msgList = new ArrayList<GroupMember>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cursor = db.query("t_groupsmember", DBConstants.TableGROUPMEMBEROJEDT, "userName=? and roomID=?", new String[] { Config.USERNAME, groupID }, null, null, null);
            cursor.moveToFirst();
            
            while (!cursor.isAfterLast()) {
                String roomID = cursor.getString(cursor.getColumnIndex("roomID"));
                String employeeName = cursor.getString(cursor.getColumnIndex("employeeName"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String isRec = cursor.getString(cursor.getColumnIndex("isRec"));
                String isOwner = cursor.getString(cursor.getColumnIndex("isOwner"));
                String state = cursor.getString(cursor.getColumnIndex("state"));
                GroupMember member = new GroupMember();
                member.setGroupId(roomID);
                member.setAccount(account);
                member.setIsOwner(isOwner);
                member.setEmployeeName(employeeName);
                member.setIsRec(isRec);
                member.setState(state);
                msgList.add(member);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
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


    /**
     * 判断 群聊成员是否存在
     */
    public synchronized boolean isGroupMemberExists(Context context, String roomID, String account) {
        // Returns true when a member row matches room, current account and member account;
        // addGroupMember uses it to pick update or insert.
        boolean isExist = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cursor = db.rawQuery("select count(*) from t_groupsmember where roomID = ?  and userName = ?   and account = ?  ", new String[] { roomID, Config.USERNAME,account });
            cursor.moveToFirst();
            int isHave = cursor.getInt(0);
            if (isHave > 0) {
                isExist = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return isExist;
    }

    /** t_fav*****************************************************************************************************************************************/

    public synchronized long addFav(Context context, String busiID, String content, String type, String createTime, String favID, String state) {
        // Inserts a favourite for the current account; type goes into favType and createTime into
        // createDate. No duplicate check is made here; isFavExists checks by busiID.
        long rowId = 0;
        SQLiteDatabase db = null;

        ContentValues values = new ContentValues();
        values.put("busiID", busiID);
        values.put("userName", Config.USERNAME);
        values.put("content", content);
        values.put("favID", favID);
        values.put("createDate", createTime);
        values.put("favType", type);
        values.put("state", state);

        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rowId = db.insert("t_fav", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rowId;
    }

    /**
     * Returns the current account's favourites newest first, with only content and favID filled in
     * each CollectEntity.
     */
    public synchronized ArrayList<CollectEntity> getFavList(Context context) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<CollectEntity> mList = new ArrayList<CollectEntity>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.query("t_fav", DBConstants.TableFAVOJEDT,
                    "userName=?", new String[]{Config.USERNAME}, null, null, " _id desc");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String content = cur.getString(cur.getColumnIndex("content"));
                String favID = cur.getString(cur.getColumnIndex("favID"));
                CollectEntity collectEntity = new CollectEntity();
                collectEntity.setContent(content);
                collectEntity.setFavID(favID);
                mList.add(collectEntity);
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return mList;
    }

    /**
     * The argument is matched against the favID column, together with the current account;
     * isFavExists matches the busiID column instead. Returns the deleted count.
     */
    public synchronized int deleteFav(Context context, String busiID) {
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_fav", "userName=? " +
                    " and favID=?", new String[]{Config.USERNAME,  busiID});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rec;
    }

    /**
     * Deletes every favourite of the current account and returns the count.
     */
    public synchronized int deleteFav(Context context) {
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            //删除数据
            rec = db.delete("t_fav", "userName=? ", new String[]{Config.USERNAME});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rec;
    }

    /**
     *  判断收藏是否存在
     */
    public synchronized boolean isFavExists(Context context, String busiID) {
        // Returns true when the current account has a favourite with this busiID; false otherwise
        // or on failure.
        SQLiteDatabase db = null;
        Cursor cur = null;
        boolean isExists = false;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.rawQuery("select count(*) from t_fav where busiID = ? " +
                    " and userName = ? ", new String[]{busiID ,  Config.USERNAME});
            cur.moveToFirst();
            int result = cur.getInt(0);
            if (result > 0) {
                isExists = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return isExists;
    }

    /** t_busi*****************************************************************************************************************************************/

    public synchronized long addBusi(Context context, String busiID, String filePath, String type, String extraStr, String createDate , String fileName) {
        // Inserts an attachment row for the current account into t_busi; the type value decides
        // which of getBusiList (type 0), getBusiListVoc (type 1) and getBusiListFile (type 2) can
        // return it.
        long rowId = 0;
        SQLiteDatabase db = null;

        ContentValues values = new ContentValues();
        values.put("busiID", busiID);
        values.put("userName", Config.USERNAME);
        values.put("filePath", filePath);
        values.put("extraStr", extraStr);// 录音时常
        values.put("type", type);
        values.put("createDate", createDate);
        values.put("filename", fileName);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rowId = db.insert("t_busi", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rowId;
    }


    /**
     * Deletes only rows where busiID, filePath and type all match exactly for the current account,
     * and returns the count.
     */
    public synchronized int deleteBusi(Context context, String busiID, String filePath, String type) {
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_busi", "userName=? "  + "and busiID=? " + " and filePath=? " + "and type=? ",
                    new String[]{Config.USERNAME, busiID, filePath, type});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rec;
    }

    /**
     *  每次取一条数据做对比
     */
    public synchronized boolean isDeleteFile(Context context, String fileName) {
        // Returns true when no t_busi row of the current account has this filePath and false when
        // one does; the limit 1 means at most one row is examined. If the query fails the result
        // stays true.
        SQLiteDatabase db = null;
        Cursor cur = null;
        boolean isExists = true;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.query("t_busi", DBConstants.TableBUSIOJEDT,
                    "userName=?" + " and  filePath  = ?", new String[]{Config.USERNAME ,   fileName}, null, null, " _id desc limit 1");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                isExists = false;
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return isExists;
    }

    /**
     * Because the order argument ends in "limit 1", the list holds at most the newest type 0 row
     * of the current account, or nothing.
     */
    public synchronized ArrayList<ImageEntity> getBusiList(Context context) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<ImageEntity> mList = new ArrayList<ImageEntity>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.query("t_busi", DBConstants.TableBUSIOJEDT,
                    "userName=?"  + " and  type  = 0", new String[]{Config.USERNAME }, null, null, " _id desc limit 1");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String busiID = cur.getString(cur.getColumnIndex("busiID"));
                cur.getString(cur.getColumnIndex("type"));
                String imgPath = cur.getString(cur.getColumnIndex("filePath"));//文件全路径
                String createDate = cur.getString(cur.getColumnIndex("createDate"));
                ImageEntity ImageEntity = new ImageEntity();
                ImageEntity.themeId = busiID;
                ImageEntity.imagePath = imgPath;
                ImageEntity.createtime = createDate;
                mList.add(ImageEntity);
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return mList;
    }

    /**
     * Holds at most the newest type 1 row; extraStr becomes keeptime and filename becomes
     * medianame.
     */
    public synchronized ArrayList<RecordEntity> getBusiListVoc(Context context) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<RecordEntity> mList = new ArrayList<RecordEntity>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.query("t_busi", DBConstants.TableBUSIOJEDT,
                    "userName=?" + " and  type  = 1", new String[]{Config.USERNAME}, null, null, " _id desc limit 1");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String busiID = cur.getString(cur.getColumnIndex("busiID"));
                cur.getString(cur.getColumnIndex("type"));
                String imgPath = cur.getString(cur.getColumnIndex("filePath"));//文件全路径
                String createDate = cur.getString(cur.getColumnIndex("createDate"));
                String timel = cur.getString(cur.getColumnIndex("extraStr"));
                String mediaName = cur.getString(cur.getColumnIndex("filename"));
                RecordEntity RecordEntity = new RecordEntity();
                RecordEntity.themeId = busiID;
                RecordEntity.medianame = mediaName;
                RecordEntity.recordPath = imgPath;
                RecordEntity.keeptime = timel;
                RecordEntity.createtime = createDate;
                mList.add(RecordEntity);
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return mList;
    }


    /**
     * Holds at most the newest type 2 row; filename becomes articalName, createDate articalTime
     * and filePath articalPath.
     */
    public synchronized ArrayList<ArticalEntity> getBusiListFile(Context context) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<ArticalEntity> mList = new ArrayList<ArticalEntity>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.query("t_busi", DBConstants.TableBUSIOJEDT,
                    "userName=?"  + " and  type  = 2", new String[]{Config.USERNAME }, null, null, " _id desc limit 1");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String busiID = cur.getString(cur.getColumnIndex("busiID"));
                cur.getString(cur.getColumnIndex("type"));
                String imgPath = cur.getString(cur.getColumnIndex("filePath"));//文件全路径
                String createDate = cur.getString(cur.getColumnIndex("createDate"));
                cur.getString(cur.getColumnIndex("extraStr"));
                String mediaName = cur.getString(cur.getColumnIndex("filename"));//文件名
                ArticalEntity articalEntity = new ArticalEntity();
                articalEntity.id = busiID;
                articalEntity.articalName = mediaName;
                articalEntity.articalTime = createDate;
                articalEntity.articalPath = imgPath;
                mList.add(articalEntity);
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return mList;
    }

    /**t_cardGroup*****************************************************************************************************/
    public synchronized long addCardGroup(Context context, String groupName, String groupID ) {
        // Inserts a card group for the current account; isCardGroupExists checks by name
        // separately. Returns the row id, -1, or 0.
        long rowId = 0;
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("groupName", groupName);
        values.put("userName", Config.USERNAME);
        values.put("groupID", groupID);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rowId = db.insert("t_cardGroup", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rowId;
    }

    /**t_cardGroup*****************************************************************************************************/
    public synchronized ArrayList<CardsGroup> getCardGroupList(Context context) {
        // Returns the current account's card groups in ascending _id order, which is the order
        // they were inserted.
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<CardsGroup> mList = new ArrayList<CardsGroup>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.query("t_cardGroup", DBConstants.TableCARDGROUPOJEDT,
                    "userName=? ", new String[]{Config.USERNAME}, null, null, " _id ");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String groupName = cur.getString(cur.getColumnIndex("groupName"));
                String groupId = cur.getString(cur.getColumnIndex("groupID"));
                CardsGroup cardsGroup = new CardsGroup();
                cardsGroup.setGroupId(groupId);
                cardsGroup.setGroupName(groupName);
                mList.add(cardsGroup);
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return mList;
    }

    /**
     * Matches by groupName, while updateCardGroup matches by groupID; returns the deleted count.
     */
    public synchronized int deleteCardGroup(Context context, String groupName) {
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_cardGroup", "userName=? " + "and groupName=? ",
                    new String[]{Config.USERNAME , groupName});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rec;
    }

    /**
     *  判断t_cardGroup是否存在
     */
    public synchronized boolean isCardGroupExists(Context context, String groupName) {
        // Returns true when the current account has a card group with this name; false otherwise
        // or on failure.
        SQLiteDatabase db = null;
        Cursor cur = null;
        boolean isExists = false;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.rawQuery("select count(*) from t_cardGroup where groupName = ? " +
                    " and userName = ?  ", new String[]{groupName , Config.USERNAME  });
            cur.moveToFirst();
            int result = cur.getInt(0);
            if (result > 0) {
                isExists = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return isExists;
    }

    /**t_cardGroup*****************************************************************************************************/
    public synchronized long updateCardGroup(Context context, String cardID, String cardName) {
        // Renames the group whose groupID equals cardID for the current account and returns the
        // number of rows changed.
        SQLiteDatabase db = null;
        long rows = 0;
        ContentValues values = new ContentValues();
        values.put("groupName", cardName);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // 更新数据
            rows = db.update("t_cardGroup", values, "userName=? "
                            + " and groupID=?", new String[]{Config.USERNAME  , cardID});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rows;
    }

    /**
     * 保存名片
     *
     */
    public synchronized long addCard(Context context,String cardId,String cardContent,String cardImage,String uuid,String isSync,String date) {

        // Stores a card for the current account unless a row with the same cardId and uuid exists,
        // in which case 1 is returned and nothing is written; both steps run under this method's
        // lock.
        long rst =0l;
        boolean flag=isCardExists(context,cardId,uuid);
        if (flag){
            rst=1;
            return rst;
        }
        SQLiteDatabase db = null;
        String   newobj="";
        ContentValues cv = new ContentValues();
        // 去掉首尾各一个字符
        String str = cardContent.substring(1);
        // For "[x]" str becomes "x]" and newobj "x". cardContent must be at least two characters:
        // a single character leaves str empty and substring(0, -1) throws before the try.
        newobj =str.substring(0,str.length()-1);
        cv.put("cardID", cardId);
        cv.put("userName", Config.USERNAME);
        cv.put("cardContent", newobj);
        cv.put("cardImage", cardImage);
        cv.put("uuid", uuid);
        cv.put("isSync", isSync);
        // A null date stores the current time as epoch milliseconds, the same unit used for a
        // parsed date.
        if(date==null){
            cv.put("createDate", new Date().getTime());
        }else{
            Date createDate=null;
            // The date text is read with the 24-hour pattern shown; text that does not match gets
            // the current time, as a null date does. createDate holds milliseconds since the epoch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                createDate = formatter.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                createDate = new Date();
            }
            cv.put("createDate", createDate.getTime());
        }

        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rst = db.insert("t_card", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 插入失败时返回当前结果
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return rst;
    }

    /**
     * Returns true when a row matches the current account, cardId and uuid. It is not synchronized
     * itself, but its only caller, addCard, already holds the lock.
     */
    private boolean isCardExists(Context context,String cardId,String uuid) {
        boolean isCardExists = false;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            String condition = "userName =? and cardID =?  AND uuid =? ";
            cur = db.query("t_card", DBConstants.TableCARDOJEDT, condition,
                    new String[] { Config.USERNAME, cardId, uuid }, null, null,
                    " _id desc ");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                isCardExists = true;
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return isCardExists;
    }

    /**
     * 取得本地名片列表
     *
     */
    public synchronized ArrayList<Card> getCardList(Context context,String groupID) {
        // An empty groupID lists every card of the account whose isSync is not "5"; any other
        // value lists cards whose uuid equals it, including ones marked "5". Newest first. A null
        // groupID throws at equals, which the outer catch prints, returning the empty list.
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<Card> mList = new ArrayList<Card>();
        // createDate is stored in milliseconds and formatted back as "yyyy-MM-dd HH:mm:ss" in the
        // default time zone.
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            if(groupID.equals("")){
                String condition = "userName =? and  isSync <>?  ";
                cur = db.query("t_card", DBConstants.TableCARDOJEDT, condition,
                        new String[] { Config.USERNAME,"5" }, null, null, " _id  desc");

            }else{
                String condition = "userName =? and uuid =?  ";
                cur = db.query("t_card", DBConstants.TableCARDOJEDT, condition,
                        new String[] { Config.USERNAME,groupID }, null, null, " _id  desc");
            }

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String cardsID = cur.getString(cur.getColumnIndex("cardID"));
                String cardsCO_jsonObject = cur.getString(cur.getColumnIndex("cardContent"));
                String imagePath = cur.getString(cur.getColumnIndex("cardImage"));
                String obtainedFrom = cur.getString(cur.getColumnIndex("uuid"));
                long  dateTimes = cur.getLong(cur.getColumnIndex("createDate"));
                String attentAccount = cur.getString(cur.getColumnIndex("attentAccount"));
                String attentEmployeeName = cur.getString(cur.getColumnIndex("attentEmployeeName"));
                Card card=new Card();
                Date date1=new Date(dateTimes);
                card.setCardsID(cardsID);
                card.setImagePath(imagePath);
                card.setUUID(obtainedFrom);
                card.setCreateDate(format1.format(date1));
                card.setAttentAccount(attentAccount);
                card.setAttentEmployeeName(attentEmployeeName);
                // 取得json对象
                JSONObject jo = JsonUtils.getObject(cardsCO_jsonObject);
                if (jo != null) {
                    try {
                        card.setCardsGroupId(jo.getString("cardsGroupId"));
                        card.setNickName(jo.getString("nickName"));
                        card.setUserPost(jo.getString("userPost"));
                        card.setCompanyName(jo.getString("companyName"));
                        card.setPhone(jo.getString("phone"));
                        card.setEmail(jo.getString("email"));
                        card.setCompanyTel(jo.getString("companyTel"));
                        card.setCompanyFax(jo.getString("companyFax"));
                        card.setHomePage(jo.getString("homePage"));
                        card.setLocationx(jo.getString("locationx"));
                        card.setLocationy(jo.getString("locationy"));
                        card.setLocationName(jo.getString("locationName"));
                        card.setImagePathBig(jo.getString("imagePathBig"));
                        String cardsOther = jo.getString("cardsOther");
                        card.setCardsOther(cardsOther);
                        card.setPhone2(jo.getString("phone2"));//给手机2个字段赋值
                        card.setNote(jo.getString("notes"));//给备注字段赋值
                        card.setOwnerAccount(jo.getString("ownerAccount"));//给拥有者账号赋值
                        card.setEdit(jo.getBoolean("isEdit"));//给可否编辑字段赋值
                        card.setSelf(jo.getBoolean("isSelf"));
                        card.setAdvocate(jo.getString("businessProposition"));          //商务主张
                        card.setAdvocateMiniUrl1(jo.getString("advocateMiniUrl1"));
                        card.setAdvocateUrl1(jo.getString("advocateUrl1"));
                        card.setAdvocateMiniUrl2(jo.getString("advocateMiniUrl2"));
                        card.setAdvocateUrl2(jo.getString("advocateUrl2"));
                        card.setAdvocateMiniUrl3(jo.getString("advocateMiniUrl3"));
                        card.setAdvocateUrl3(jo.getString("advocateUrl3"));
                        card.setAdvocateMiniUrl4(jo.getString("advocateMiniUrl4"));
                        card.setAdvocateUrl4(jo.getString("advocateUrl4"));
                        card.setAdvocateMiniUrl5(jo.getString("advocateMiniUrl5"));
                        card.setAdvocateUrl5(jo.getString("advocateUrl5"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 判断是否为识别中，如果是，不加入列表
                if (!card.getNickName().equals("识别中...")) {
                    mList.add(card);
                }
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }

            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return mList;
    }

    /**
     * 取得最近一张同步状态为1的名片的UUID
     *
     */
    public synchronized String getCardUUID(Context context) {
        // Returns the uuid of the current account's newest card, by _id, whose isSync is "1", or
        // "" when there is none.
        String uuid = "";
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            String condition = "userName =? and isSync =?  ";
            cur = db.query("t_card",
                    DBConstants.TableCARDOJEDT, condition,
                    new String[]{Config.USERNAME, "1"}, null,
                    null, " _id desc limit 1");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                uuid = cur.getString(cur
                        .getColumnIndex("uuid"));
                cur.moveToNext();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }

            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return uuid;
    }

    /**
     * 更新名片
     *
     */
    public synchronized long updateCard(Context context, String uuid,
                                 String cardContent,String isSync) {
        // Replaces cardContent and isSync of the card with this uuid. The content loses its first
        // and last character as in addCard, so it needs at least two characters or substring
        // throws before the try.
        SQLiteDatabase db = null;
        long rst = 0;
        String   newobj="";
        String str = cardContent.substring(1);
        newobj =str.substring(0,str.length()-1);
        ContentValues cv = new ContentValues();
        cv.put("cardContent", newobj);
        cv.put("isSync", isSync);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            rst = db.update("t_card", cv,
                    "userName=?  and uuid=?",
                    new String[]{Config.USERNAME, uuid});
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
        return rst;
    }

    /**
     * 根据创建时间点取得名片列表
     *
     */
    public synchronized ArrayList<Card> getCardRecentlyList(Context context) {
        // Lists the current account's cards that either have isSync "1" or were created in the
        // last seven days without being marked "5", newest createDate first. Unlike getCardList,
        // cards with the placeholder nickname are kept.
        SQLiteDatabase db = null;
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor cur = null;
        // 取得七天前的时间
        Calendar c =Calendar.getInstance();
        c.setTime(new Date());
        // Subtracting days through Calendar crosses month boundaries correctly; t is that instant
        // in milliseconds, e.g. now 1,000,604,800,000 gives 1,000,000,000,000.
        c.add(Calendar.DAY_OF_MONTH, -7);
        long t= c.getTime().getTime();
        ArrayList<Card> mList = new ArrayList<Card>();

        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            // AND binds tighter than OR, so this reads (isSync <> '5' AND createDate > t) OR
            // isSync = '1': a card marked "1" is included however old it is.
            String condition = "userName =? and (isSync <>? and  createDate >?  or isSync =?) ";

            cur = db.query("t_card", DBConstants.TableCARDOJEDT, condition,
                    new String[] { Config.USERNAME,"5",""+t,"1" }, null, null,"createDate   desc");

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String cardsID = cur.getString(cur.getColumnIndex("cardID"));
                String cardsCO_jsonObject = cur.getString(cur.getColumnIndex("cardContent"));
                String imagePath = cur.getString(cur.getColumnIndex("cardImage"));
                String obtainedFrom = cur.getString(cur.getColumnIndex("uuid"));
                long  dateTimes = cur.getLong(cur.getColumnIndex("createDate"));
                String attentAccount = cur.getString(cur.getColumnIndex("attentAccount"));
                String attentEmployeeName = cur.getString(cur.getColumnIndex("attentEmployeeName"));
                Date date1=new Date(dateTimes);
                Card card=new Card();
                card.setCardsID(cardsID);
                card.setImagePath(imagePath);
                card.setUUID(obtainedFrom);
                card.setCreateDate(format1.format(date1));
                card.setAttentAccount(attentAccount);
                card.setAttentEmployeeName(attentEmployeeName);
                // 取得json对象
                JSONObject jo = JsonUtils.getObject(cardsCO_jsonObject);
                if (jo != null) {
                    try {
                        card.setCardsGroupId(jo.getString("cardsGroupId"));
                        card.setNickName(jo.getString("nickName"));
                        card.setUserPost(jo.getString("userPost"));
                        card.setCompanyName(jo.getString("companyName"));
                        card.setPhone(jo.getString("phone"));
                        card.setEmail(jo.getString("email"));
                        card.setCompanyTel(jo.getString("companyTel"));
                        card.setCompanyFax(jo.getString("companyFax"));
                        card.setHomePage(jo.getString("homePage"));
                        card.setLocationx(jo.getString("locationx"));
                        card.setLocationy(jo.getString("locationy"));
                        card.setLocationName(jo.getString("locationName"));
                        card.setImagePathBig(jo.getString("imagePathBig"));
                        card.setCardsOther(jo.getString("cardsOther"));
                        card.setPhone2(jo.getString("phone2"));//给手机2个字段赋值
                        card.setAdvocate(jo.getString("businessProposition"));          //商务主张
                        card.setAdvocateMiniUrl1(jo.getString("advocateMiniUrl1"));
                        card.setAdvocateUrl1(jo.getString("advocateUrl1"));
                        card.setAdvocateMiniUrl2(jo.getString("advocateMiniUrl2"));
                        card.setAdvocateUrl2(jo.getString("advocateUrl2"));
                        card.setAdvocateMiniUrl3(jo.getString("advocateMiniUrl3"));
                        card.setAdvocateUrl3(jo.getString("advocateUrl3"));
                        card.setAdvocateMiniUrl4(jo.getString("advocateMiniUrl4"));
                        card.setAdvocateUrl4(jo.getString("advocateUrl4"));
                        card.setAdvocateMiniUrl5(jo.getString("advocateMiniUrl5"));
                        card.setAdvocateUrl5(jo.getString("advocateUrl5"));
                        card.setNote(jo.getString("notes"));//给备注字段赋值
                        card.setOwnerAccount(jo.getString("ownerAccount"));//给拥有者账号赋值
                        card.setEdit(jo.getBoolean("isEdit"));//给可否编辑字段赋值
                        card.setSelf(jo.getBoolean("isSelf"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mList.add(card);
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cur) {
                cur.close();
            }

            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return mList;
    }

    /**
     * 删除名片
     *
     * @param context
     * @param cardID 名片的uuid
     * @return
     */
    public synchronized int deleteCard(Context context, String cardID) {// 删名片
        // Removes the card row itself, unlike falseDeleteCard which keeps it marked "5"; returns
        // the number deleted.
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();

            rec = db.delete("t_card",
                    "userName=? and uuid=? ",
                    new String[]{Config.USERNAME, cardID});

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

        return rec;
    }

    /**
     * 删除名片
     * 将名片的同步状态设为5
     *
     */
    public long falseDeleteCard(Context context,String uuid) {// 删名片
        // The row stays in the table: getCardList with an empty groupID and the date branch of
        // getCardRecentlyList skip it, while lookups by uuid or cardID still find it. Returns rows
        // changed.
        SQLiteDatabase db = null;
        long rst = 0;
        ContentValues cv = new ContentValues();
        cv.put("isSync", "5");
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rst = db.update("t_card", cv,
                    "userName=?  and uuid=?", new String[] {
                            Config.USERNAME, uuid });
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
        return rst;
    }

    /**
     * 根据同步状态取得最近一张名片
     *
     */
    public synchronized Card getCardByStatus(Context context, String sync) {
        // Returns the current account's newest card, by _id, whose isSync equals sync, or null
        // when none exists or the query fails; the card's isSync is set from the argument.
        try {
            Card ccard = null;
            SQLiteDatabase db = null;
            DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Cursor cur = null;

            try {
                db = DBChatUtil.getDB(context);
                db.beginTransaction();
                String condition = "userName =? and isSync =? ";

                cur = db.query("t_card",
                        DBConstants.TableCARDOJEDT, condition, new String[]{Config.USERNAME, sync}, null,
                        null, " _id desc limit 1");
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String cardsID = cur.getString(cur.getColumnIndex("cardID"));
                    String cardsCO_jsonObject = cur.getString(cur.getColumnIndex("cardContent"));
                    String imagePath = cur.getString(cur.getColumnIndex("cardImage"));
                    String obtainedFrom = cur.getString(cur.getColumnIndex("uuid"));
                    long dateTimes = cur.getLong(cur.getColumnIndex("createDate"));
                    cur.getString(cur.getColumnIndex("attentAccount"));
                    cur.getString(cur.getColumnIndex("attentEmployeeName"));
                    Date date1 = new Date(dateTimes);
                    ccard = new Card();
                    ccard.setCardsID(cardsID);
                    ccard.setImagePath(imagePath);
                    ccard.setIsSync(sync);
                    ccard.setUUID(obtainedFrom);
                    ccard.setCreateDate(format1.format(date1));
                    // 取得json对象
                    JSONObject jo = JsonUtils.getObject(cardsCO_jsonObject);
                    if (jo != null) {
                        try {
                            ccard.setCardsGroupId(jo.getString("cardsGroupId"));
                            ccard.setNickName(jo.getString("nickName"));
                            ccard.setUserPost(jo.getString("userPost"));
                            ccard.setCompanyName(jo.getString("companyName"));
                            ccard.setPhone(jo.getString("phone"));
                            ccard.setEmail(jo.getString("email"));
                            ccard.setCompanyTel(jo.getString("companyTel"));
                            ccard.setCompanyFax(jo.getString("companyFax"));
                            ccard.setHomePage(jo.getString("homePage"));
                            ccard.setLocationx(jo.getString("locationx"));
                            ccard.setLocationy(jo.getString("locationy"));
                            ccard.setLocationName(jo.getString("locationName"));
                            ccard.setImagePathBig(jo.getString("imagePathBig"));
                            String cardsOther = jo.getString("cardsOther");
                            ccard.setCardsOther(cardsOther);
                            String phone2 = jo.getString("phone2");
                            ccard.setPhone2(phone2);
                            ccard.setAdvocate(jo.getString("businessProposition"));          //商务主张
                            ccard.setAdvocateMiniUrl1(jo.getString("advocateMiniUrl1"));
                            ccard.setAdvocateUrl1(jo.getString("advocateUrl1"));
                            ccard.setAdvocateMiniUrl2(jo.getString("advocateMiniUrl2"));
                            ccard.setAdvocateUrl2(jo.getString("advocateUrl2"));
                            ccard.setAdvocateMiniUrl3(jo.getString("advocateMiniUrl3"));
                            ccard.setAdvocateUrl3(jo.getString("advocateUrl3"));
                            ccard.setAdvocateMiniUrl4(jo.getString("advocateMiniUrl4"));
                            ccard.setAdvocateUrl4(jo.getString("advocateUrl4"));
                            ccard.setAdvocateMiniUrl5(jo.getString("advocateMiniUrl5"));
                            ccard.setAdvocateUrl5(jo.getString("advocateUrl5"));
                            ccard.setNote(jo.getString("notes"));//给备注字段赋值
                            ccard.setOwnerAccount(jo.getString("ownerAccount"));//给拥有者账号赋值
                            ccard.setEdit(jo.getBoolean("isEdit"));//给可否编辑字段赋值
                            ccard.setSelf(jo.getBoolean("isSelf"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    cur.moveToNext();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cur) {
                    cur.close();
                }

                if (db != null) {
                    db.endTransaction();
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }

            return ccard;
        } catch (Throwable undeclared$) {
            throw new RuntimeException(undeclared$);
        }
    }
    /**
     * Sets isSync on the current account's card with this uuid and returns the number of rows
     * changed.
     */
    public synchronized long updateCardSync(Context context, String uuid, String isSync)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put("isSync", isSync);
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.update("t_card", initialValues,
                    "userName=?  and uuid=?",
                    new String[]{Config.USERNAME,uuid});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    /**
     * Deletes every card of the current account and returns the count, 0 on failure.
     */
    public synchronized int deleteCard(Context context)
    {
        SQLiteDatabase sqliteDB = null;
        int count = 0;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            count = sqliteDB.delete("t_card", "userName=? ",new String[]{Config.USERNAME});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return count;
    }

    /**
     * Replaces cardID on the current account's card found by uuid and returns the number of rows
     * changed.
     */
    public synchronized long updateCardCardID(Context context, String uuid, String cardID)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put("cardID", cardID);
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.update("t_card", initialValues,
                    "userName=?  and uuid=?",
                    new String[]{Config.USERNAME,uuid});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    /**
     * Returns true when the current account has any card whose isSync is neither "0" nor "1", such
     * as "5". SQLite column names ignore case, so issync matches isSync; rows with NULL isSync do
     * not count, since NULL <> '0' is not true.
     */
    public synchronized boolean isCardNoUp(Context context)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        boolean flag = false;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            cursor = sqliteDB.rawQuery("select count(*) from t_card"
                    + " where issync <> ? "
                    + " and userName = ? "
                    + " and issync <> ?",new String[]{"0", Config.USERNAME, "1"});
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                flag = true;
            }
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
                cursor.close();
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return flag;
    }

    /**
     * Matches on cardID only, so a card with that cardID under any uuid makes this true, unlike
     * the private overload that also needs the uuid.
     */
    public synchronized boolean isCardExists(Context context, String cardID)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        boolean flag = false;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            cursor = sqliteDB
                    .query("t_card",
                            DBConstants.TableCARDOJEDT,
                            "userName =? and cardID =?  ",
                            new String[]{Config.USERNAME, cardID}, null,
                            null, " _id  desc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                flag = true;
                cursor.moveToNext();
            }
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
                cursor.close();
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return flag;
    }

    /**
     * Rows of the current account with this cardID get the new content, trimmed of its first and
     * last character as in addCard, the image path, and a uuid set equal to the same cardID.
     */
    public synchronized long updateCardByCardID(Context context, String cardID, String cardContent, String imgPath)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        String str=cardContent.substring(1);
        String cardContent1=str.substring(0,str.length()-1);
        initialValues.put("cardContent", cardContent1);
        initialValues.put("uuid", cardID);
        initialValues.put("cardImage", imgPath);
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.update("t_card", initialValues,
                    "userName=?  and cardID=?",
                    new String[]{Config.USERNAME,cardID});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }
    /**
     * Deletes by the cardID column, whereas deleteCard(Context, String) matches the uuid column;
     * returns the count.
     */
    public synchronized int deleteCardByID(Context context, String cardID)
    {
        SQLiteDatabase sqliteDB = null;
        int count = 0;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            count = sqliteDB.delete("t_card", "userName=? and cardID=? ",
                    new String[]{Config.USERNAME, cardID});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return count;
    }
    /**
     * Replaces cardContent of the card with this uuid, trimmed of its first and last character; it
     * must be at least two characters.
     */
    public synchronized long updateCardContent(Context context, String uuid, String cardContent)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        String str=cardContent.substring(1);
        String cardContent1=str.substring(0,str.length()-1);
        initialValues.put("cardContent", cardContent1);
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.update("t_card", initialValues,
                    "userName=?  and uuid=?",
                    new String[] {Config.USERNAME, uuid});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    /**
     * Inserts a file row for the current account; createDate is stored as given, and getFileList
     * reads it as seconds. Returns the row id, -1, or 0.
     */
    public synchronized long addFile(Context context, String fileID, String fileName,long createDate,String blockList)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put("fileID", fileID);
        initialValues.put("userName", Config.USERNAME);
        initialValues.put("fileName", fileName);
        initialValues.put("createDate", createDate);
        initialValues.put("blockList", blockList);

        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.insert("t_file",null, initialValues);
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // failure is silently ignored; the transaction is rolled back below
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    /**
     * Returns the current account's files newest first; fileID is read as a number and turned back
     * into text for the entity id.
     */
    public synchronized ArrayList<ArticalEntity> getFileList(Context context)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        ArrayList<ArticalEntity> mList=new ArrayList<ArticalEntity>();

        DateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            cursor = sqliteDB.query("t_file", DBConstants.TableFILEOJEDT,
                    "userName=? ", new String[]{Config.USERNAME},
                    null, null, " _id desc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long fileID=cursor.getLong(cursor.getColumnIndex("fileID"));
                String fileName=cursor.getString(cursor.getColumnIndex("fileName"));
                // This value is multiplied by 1000 below, so a stored 1,500,000,000 becomes the
                // date at 1,500,000,000,000 ms.
                long createDate=cursor.getLong(cursor.getColumnIndex("createDate"));
                ArticalEntity articalEntity=new ArticalEntity();
                articalEntity.id=String.valueOf(fileID);
                articalEntity.articalName=fileName;
                // createDate is stored in seconds
                articalEntity.articalTime=simpleDateFormat.format(new Date(createDate*1000));
                mList.add(articalEntity);
                cursor.moveToNext();
            }
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
                cursor.close();
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return mList;
    }
    /**
     * Returns true when the current account has a file row whose fileName equals bl; false
     * otherwise or on failure.
     */
    public synchronized boolean isFileExists(Context context, String bl)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        boolean flag = false;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            cursor = sqliteDB
                    .query("t_file",
                            DBConstants.TableFILEOJEDT,
                            "userName =? and fileName =?  ",
                            new String[]{Config.USERNAME, bl}, null,
                            null, " _id  desc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                flag = true;
                cursor.moveToNext();
            }
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
                cursor.close();
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return flag;
    }
    public synchronized int deleteFile(Context context, String fileName)
    {
        SQLiteDatabase sqliteDB = null;
        int count = 0;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            // An empty fileName deletes every file row of the current account; a null one throws
            // here, is printed, and 0 is returned.
            if(fileName.equals(""))
            {
                count = sqliteDB.delete("t_file", "userName=? ",new String[]{Config.USERNAME});
            }
            else
            {
                count = sqliteDB.delete("t_file", "userName=? and fileName=?  ",
                        new String[]{Config.USERNAME, fileName});
            }
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return count;
    }

    /**
     * Sets cardImage on the current account's card found by uuid and returns the number of rows
     * changed.
     */
    public synchronized long updateCardImg(Context context, String uuid, String path)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put("cardImage", path);
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.update("t_card", initialValues,
                    "userName=?  and uuid=?",
                    new String[] {Config.USERNAME, uuid});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    /**
     * Marks one chat record, found by _id, with status 1 and stores localUrl as its thumbUrl;
     * errors are swallowed.
     */
    public synchronized void setFileDownLoad(Context context, int dataId,String localUrl)
    {
        SQLiteDatabase sqliteDB = null;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            ContentValues initialValues = new ContentValues();
            initialValues.put("status", 1);
            initialValues.put("thumbUrl", localUrl);
            sqliteDB.update("t_chatrecord", initialValues,
                    "_id=? ",
                    new String[] {String.valueOf(dataId)});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // failure is silently ignored; the transaction is rolled back below
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
    }
    /**
     * Stores the attention account and employee name on the card found by uuid; getCardByAttent
     * later searches by that account.
     */
    public synchronized long updateAttentCard(Context context, String uuid, String attentAccount,String attentEmployeeName)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put("attentAccount", attentAccount);
        initialValues.put("attentEmployeeName", attentEmployeeName);
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.update("t_card", initialValues,
                    "userName=?  and uuid=?",
                    new String[] {Config.USERNAME, uuid});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    /**
     * Sets isUp on the room's list entry for the current account; getMessageList sorts by isUp
     * descending, so a larger value moves the entry ahead of the others.
     */
    public synchronized long updateChatMessageUp(Context context, String id, int isUp)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;

        ContentValues initialValues = new ContentValues();
        initialValues.put("isUp", isUp);
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.update("t_messagelist", initialValues,
                    "roomid=?  and username=?",
                    new String[] {id, Config.USERNAME});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // failure is silently ignored; the transaction is rolled back below
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    /**
     * Returns the cardID of the current account's newest card whose attentAccount matches, or ""
     * when none does.
     */
    public synchronized String getCardByAttent(Context context, String attent)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        String cardID = "";
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            cursor = sqliteDB.query("t_card",
                    DBConstants.TableCARDOJEDT, "userName =? and attentAccount =? ",
                    new String[] {Config.USERNAME, attent}, null, null,
                    " _id desc limit 1");
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                cardID = cursor.getString(cursor.getColumnIndex("cardID"));
                cursor.moveToNext();
            }
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
                cursor.close();
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return cardID;
    }

    /**
     * Searches all of t_chatrecord for the msgID, regardless of room or account; true when any row
     * has it.
     */
    public synchronized boolean isMsgIDExists(Context context, String msgID)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        boolean flag = false;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            cursor = sqliteDB.query("t_chatrecord", DBConstants.TableCHATRECORDOJEDT,
                    "msgID =? ",
                    new String[] { msgID }, null, null,
                    " _id  desc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                flag = true;
                cursor.moveToNext();
            }
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
                cursor.close();
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return flag;
    }

    /**
     * Rewrites the room's list entry for the current account with a fixed bracketed label followed
     * by the second "|" piece of contentWeixin, e.g. "a|b|c" gives the label plus "b", and resets
     * unread_count to 0. contentWeixin needs at least two pieces: "a" alone makes str[1] throw
     * before the try.
     */
    public synchronized long updateChatMessage(Context context, ChatRecordEntity chatRecordEntity, String contentWeixin)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        long unreadCount=0;


        String[] str=contentWeixin.split("\\|");
        String newContent="[链接]"+str[1];
        // group rooms prefix received messages with the sender's nickname
        if(chatRecordEntity.roomId.contains("@")&&chatRecordEntity.isSend==0)
            newContent=chatRecordEntity.nickName+":"+newContent;

        ContentValues initialValues = new ContentValues();
        initialValues.put("message", newContent);
        initialValues.put("nickname", chatRecordEntity.roomName);
        initialValues.put("time", chatRecordEntity.sendTime.getTime());
        initialValues.put("unread_count", unreadCount);
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            value = sqliteDB.update("t_messagelist", initialValues,
                    "roomid=?  and username=?",
                    new String[] {chatRecordEntity.roomId, Config.USERNAME});
            sqliteDB.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // failure is silently ignored; the transaction is rolled back below
        }
        finally
        {
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    /**
     * add schedule
     */
    public synchronized long addSchedule(Context ctx, String busiID,
                                         String filePath, String type, String extraStr, String createDate,
                                         String filename) {
        // Same columns as addBusi, written to t_schedule; type decides which of getSchList,
        // getSchListVoc, getSchListLoc and getSchListFile can return the row.
        long rec = 0l;
        ContentValues cv = new ContentValues();
        cv.put("filePath", filePath);
        cv.put("busiID", busiID);
        cv.put("userName", Config.USERNAME);
        cv.put("extraStr", extraStr);
        cv.put("type", type);
        cv.put("createDate", createDate);
        cv.put("filename", filename);
        // 开启事务
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            rec = db.insert("t_schedule", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 插入失败时返回已有结果
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return rec;
    }

    /**
     * The "limit 1" in the order argument keeps at most the newest type 0 schedule row of the
     * current account.
     */
    public synchronized ArrayList<ImageEntity> getSchList(Context ctx) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<ImageEntity> mList = new ArrayList<ImageEntity>();
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            cur = db.query(
                    "t_schedule", // 表名
                    DBConstants.TableSCHEDULEOJEDT, // 字段
                    "userName=? and  type  = 0", // where子句
                    new String[]{Config.USERNAME}, // where参数
                    null, // group by
                    null, // having
                    " _id desc limit 1"); // order by
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String busiID = cur.getString(cur
                        .getColumnIndex("busiID"));
                cur.getString(cur
                        .getColumnIndex("type"));
                String imgPath = cur
                        .getString(cur
                                .getColumnIndex("filePath"));
                String createDate = cur
                        .getString(cur
                                .getColumnIndex("createDate"));
                ImageEntity mImageEntity = new ImageEntity();
                mImageEntity.themeId = busiID;
                mImageEntity.imagePath = imgPath;
                mImageEntity.createtime = createDate;
                mList.add(mImageEntity);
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
        return mList;
    }

    /**
     * Returns true when no t_schedule row of the current account has this filePath and false when
     * one does; a failed query also returns true.
     */
    public synchronized boolean isSchDeleteFile(Context ctx, String fileName) {
        SQLiteDatabase db = null;
        Cursor cur = null;

        boolean isDelete = true;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            cur = db.query(
                    "t_schedule", // 表名
                    DBConstants.TableSCHEDULEOJEDT, // 字段
                    "userName=? and  filePath  = ?", // where子句
                    new String[]{Config.USERNAME, fileName}, // where参数
                    null, // group by
                    null, // having
                    " _id desc limit 1"); // order by
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                isDelete = false;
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
        return isDelete;
    }

    /**
     * Deletes only rows where busiID, filePath and type all match for the current account, and
     * returns the count.
     */
    public synchronized int deleteSch(Context ctx, String busiID,
                                      String recordPath, String type) {
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            rec = db
                    .delete("t_schedule",
                            "userName=? and busiID=?  and filePath=? and type=? ",
                            new String[]{Config.USERNAME, busiID, recordPath, type});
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
        return rec;
    }

    /**
     * Holds at most the newest type 1 schedule row; extraStr becomes keeptime and filename becomes
     * medianame.
     */
    public synchronized ArrayList<RecordEntity> getSchListVoc(
            Context ctx) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<RecordEntity> mList = new ArrayList<RecordEntity>();
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            cur = db.query(
                    "t_schedule", // 表名
                    DBConstants.TableSCHEDULEOJEDT, // 字段
                    "userName=? and  type  = 1", // where子句
                    new String[]{Config.USERNAME}, // where参数
                    null, // group by
                    null, // having
                    " _id desc limit 1"); // order by
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String busiID = cur.getString(cur
                        .getColumnIndex("busiID"));
                cur.getString(cur
                        .getColumnIndex("type"));
                String recordPath = cur
                        .getString(cur
                                .getColumnIndex("filePath"));
                String createDate = cur
                        .getString(cur
                                .getColumnIndex("createDate"));
                String keepTime = cur
                        .getString(cur
                                .getColumnIndex("extraStr"));
                String medianame = cur
                        .getString(cur
                                .getColumnIndex("filename"));
                RecordEntity mRecordEntity = new RecordEntity();
                mRecordEntity.themeId = busiID;
                mRecordEntity.medianame = medianame;
                mRecordEntity.recordPath = recordPath;
                mRecordEntity.keeptime = keepTime;
                mRecordEntity.createtime = createDate;
                mList.add(mRecordEntity);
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
        return mList;
    }

    /**
     * Holds at most the newest type 3 schedule row; filename fills locationinfo, filePath fills
     * dimensions and extraStr fills longitude.
     */
    public synchronized ArrayList<LocationEntity> getSchListLoc(
            Context ctx) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<LocationEntity> mList = new ArrayList<LocationEntity>();
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            cur = db.query(
                    "t_schedule", // 表名
                    DBConstants.TableSCHEDULEOJEDT, // 字段
                    "userName=? and  type  = 3", // where子句
                    new String[]{Config.USERNAME}, // where参数
                    null, // group by
                    null, // having
                    " _id desc limit 1"); // order by
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String busiID = cur.getString(cur
                        .getColumnIndex("busiID"));
                cur.getString(cur
                        .getColumnIndex("type"));
                String path = cur
                        .getString(cur
                                .getColumnIndex("filePath"));
                String createDate = cur
                        .getString(cur
                                .getColumnIndex("createDate"));
                String extraStr = cur
                        .getString(cur
                                .getColumnIndex("extraStr"));
                String filename = cur
                        .getString(cur
                                .getColumnIndex("filename"));
                LocationEntity mEntity = new LocationEntity();
                mEntity.themeId = busiID;
                mEntity.locationinfo = filename;
                mEntity.dimensions = path;
                mEntity.longitude = extraStr;
                mEntity.createtime = createDate;
                mList.add(mEntity);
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
                    db
                            .close();
                }
            }
        }
        return mList;
    }

    /**
     * Holds at most the newest type 2 schedule row; filename becomes articalName and createDate
     * articalTime.
     */
    public synchronized ArrayList<ArticalEntity> getSchListFile(
            Context ctx) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<ArticalEntity> mList = new ArrayList<ArticalEntity>();
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            cur = db.query(
                    "t_schedule", // 表名
                    DBConstants.TableSCHEDULEOJEDT, // 字段
                    "userName=? and  type  = 2", // where子句
                    new String[]{Config.USERNAME}, // where参数
                    null, // group by
                    null, // having
                    " _id desc limit 1"); // order by
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String busiID = cur.getString(cur
                        .getColumnIndex("busiID"));
                cur.getString(cur
                        .getColumnIndex("type"));
                String path = cur
                        .getString(cur
                                .getColumnIndex("filePath"));
                String createDate = cur
                        .getString(cur
                                .getColumnIndex("createDate"));
                cur.getString(cur
                        .getColumnIndex("extraStr"));
                String filename = cur
                        .getString(cur
                                .getColumnIndex("filename"));
                ArticalEntity mEntity = new ArticalEntity();
                mEntity.id = busiID;
                mEntity.articalName = filename;
                mEntity.articalTime = createDate;
                mEntity.articalPath = path;
                mList.add(mEntity);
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
        return mList;
    }

    /**
     * 添加advocate记录
     */
    public synchronized long addAdvocate(Context context, String cardid, String busiID,
                                         String imgUrl, String imgMiniUrl, String type) {
        // Stamps create_date with the current local time as "yyyy-MM-dd HH:mm:ss". t_advocate has
        // no account column, so these rows are shared by every account on the device.
        long result = 0l;
        SQLiteDatabase db = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date());
        ContentValues values = new ContentValues();
        values.put(
                "busiID",
                busiID);
        values.put("cardid", cardid);
        values.put("imgUrl", imgUrl);
        values.put(
                "imgMiNiUrl",
                imgMiniUrl);
        values.put("type", type);
        values.put("create_date", date);
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            result = db.insert(
                    "t_advocate", null,
                    values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 插入失败时返回已有结果
        } finally {
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * get advocate images, all of them when cardId is empty
     */
    public synchronized ArrayList<ImageEntity> getAdvocateImageEntity(
            Context context, String cardId) {
        // Returns advocate rows newest first; _id becomes keyId, type becomes tip, and cardid
        // fills both themeId and ownername. A null cardId throws at length, which is printed, and
        // the empty list is returned.
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<ImageEntity> mList = new ArrayList<ImageEntity>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            if (cardId.length() == 0) {
                cur = db.query(
                        "t_advocate", // 表名
                        DBConstants.TableADVOCATEOJEDT, // 字段
                        null, // where子句
                        null, // where参数
                        null, // group by
                        null, // having
                        "  _id desc "); // order by
            } else {
                cur = db.query(
                        "t_advocate", // 表名
                        DBConstants.TableADVOCATEOJEDT, // 字段
                        "cardid=? ", // where子句
                        new String[]{cardId}, // where参数
                        null, // group by
                        null, // having
                        "  _id desc "); // order by
            }
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                int id = cur.getInt(cur
                        .getColumnIndex("_id"));
                cur.getString(cur
                        .getColumnIndex("busiID"));
                String tip = cur.getString(cur
                        .getColumnIndex("type"));
                String cardid = cur.getString(cur
                        .getColumnIndex("cardid"));
                String imgPath = cur
                        .getString(cur
                                .getColumnIndex("imgUrl"));
                String create_date = cur
                        .getString(cur
                                .getColumnIndex("create_date"));
                ImageEntity mImageEntity = new ImageEntity();
                mImageEntity.keyId = id;
                mImageEntity.themeId = cardid;
                mImageEntity.imagePath = imgPath;
                mImageEntity.createtime = create_date;
                mImageEntity.ownername = cardid;
                mImageEntity.tip = tip;
                mList.add(mImageEntity);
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
        return mList;
    }

    /**
     * 删除advocate根据id
     */
    public synchronized int deleteAdvocate(Context context, String id) {
        // Deletes the row whose _id equals the given text and returns the count, 0 when no row
        // matches.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_advocate", // 表名
                    "_id=? ", // where子句
                    new String[]{id}); // where参数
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
        return rec;
    }

    /**
     * 删除advocate根据缩略图地址
     */
    public synchronized int deleteAdvocateImg(Context context, String img) {
        // Deletes rows whose imgMiNiUrl equals the given text exactly and returns the count.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_advocate", // 表名
                    "imgMiNiUrl=? ", // where子句
                    new String[]{img}); // where参数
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
        return rec;
    }

    /**
     * 删除所有advocate
     */
    public synchronized int deleteAdvocate(Context context) {
        // A null where clause deletes every row in t_advocate, for all cards and accounts, and
        // returns the count.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_advocate", // 表名
                    null, // where子句
                    null); // where参数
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
        return rec;
    }

    /**
     * get the distinct card ids of all advocate records
     */
    public synchronized ArrayList<String> getAdvocateUploadList(
            Context context) {
        // With no ORDER BY the ids come in whatever order SQLite gives; a NULL cardid, if stored,
        // appears once as a null entry.
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<String> list = new ArrayList<String>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            String sql = "select distinct cardid " + " from t_advocate";
            cur = db.rawQuery(sql, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String cardid = cur.getString(cur
                        .getColumnIndex("cardid"));
                list.add(cardid);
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
        return list;
    }

    /**
     * 删除advocate根据cardId
     */
    public synchronized int deleteAdvocateByCardId(Context context, String cardId) {
        // Deletes every advocate row of one card and returns the count; other cards' rows are
        // untouched.
        int rec = 0;
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            rec = db.delete("t_advocate", // 表名
                    "cardid=? ", // where子句
                    new String[]{cardId}); // where参数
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
        return rec;
    }
}
