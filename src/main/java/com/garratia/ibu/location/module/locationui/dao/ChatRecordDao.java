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

/**
 * Eager singleton. Every public method is synchronized on this one instance, so calls from
 * different threads run one at a time, and each call closes its handle in finally rather than
 * keeping it between calls.
 */
public class ChatRecordDao {
    private static ChatRecordDao chatRecordDao = new ChatRecordDao();

    public static ChatRecordDao getInstance() {
        return chatRecordDao;
    }

    /**
     * 插入消息记录
     */
    public synchronized long addChatRecord(Context ctx, ChatRecordEntity chatRecordEntity) {
        // A null entity returns -1 without touching the database. If an exception occurs, the
        // method returns 0 (the initial value of result). If insert itself fails, the method
        // returns insert's -1.
        if (chatRecordEntity == null) {
            return -1;
        }
        SQLiteDatabase db = null;
        long result = 0;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            result = db.insert("t_chatrecord", null, getVaule(chatRecordEntity));
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                // Ending the transaction without setTransactionSuccessful rolls it back. So an
                // exception after beginTransaction leaves nothing written.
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
        SQLiteDatabase db = null;
        List<ChatRecordEntity> chatRecordEntity = new ArrayList<ChatRecordEntity>();
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // pageIndex is 1-based. For example, showCount 20 and pageIndex 3 give "limit 20
            // offset 40", which is rows 41 to 60 counted from the newest. The limit is appended to
            // the orderBy argument because query() is not given a separate limit here.
            String slimit = String.format("limit %d offset %d", showCount, (pageIndex - 1) * showCount);

            // A null searchValue throws here. The exception is only logged and an empty list is
            // returned. An empty or blank value becomes "%%", which matches every row whose
            // content is not null.
            searchValue = searchValue.trim();

            cur = db.query("t_chatrecord", DBConstants.TableCHATRECORDOJEDT, "roomId=? AND isdelete=0 AND content LIKE ?", new String[]{roomId, "%" + searchValue + "%"}, null,
                    null, "_id desc " + slimit);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                // Rows arrive newest first, and inserting each at index 0 reverses them. The page
                // is therefore returned oldest first, ready for display in reading order.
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
        SQLiteDatabase db = null;
        List<ChatRecordEntity> chatRecordEntity = new ArrayList<ChatRecordEntity>();
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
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
        SQLiteDatabase db = null;
        Cursor cur = null;
        int recordCount = 0;

        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // Unlike getNoReadChatRecords, this counts only rows with isSend = 0 and does not
            // filter on isdelete. The two results can therefore differ for the same room.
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
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("isread", 1);
            db.update("t_chatrecord", values, "_id=? ", new String[]{String.valueOf(dataId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are swallowed silently; a dataId that matches no row simply updates
            // nothing.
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
     * Builds an entity from the cursor's current row. Every column read here must be present in
     * DBConstants.TableCHATRECORDOJEDT, or in the select * result. A null cursor yields an empty
     * entity.
     */
    private synchronized ChatRecordEntity getBean(Cursor c) {
        ChatRecordEntity chatRecordEntity = new ChatRecordEntity();
        if (c != null) {
            chatRecordEntity.id = c.getInt(c.getColumnIndex("_id"));
            chatRecordEntity.roomId = c.getString(c.getColumnIndex("roomId"));

            String temp = c.getString(c.getColumnIndex("roomName"));
            // roomName, logo, sender and content are turned from null into "". thumbUrl, nickName
            // and msgID are copied as they are and may stay null.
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

            // sendTime is stored as epoch milliseconds; a null column reads as 0.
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
     * Maps entity fields to column names. Note that logoUrl is stored as "logo" and isRead as
     * "isread".
     */
    public synchronized ContentValues getVaule(ChatRecordEntity chatRecordEntity) {
        ContentValues values = new ContentValues();
        values.put("roomId", chatRecordEntity.roomId);
        values.put("roomName", chatRecordEntity.roomName);
        values.put("logo", chatRecordEntity.logoUrl);
        values.put("sender", chatRecordEntity.sender);
        values.put("type", chatRecordEntity.type);
        values.put("content", chatRecordEntity.content);
        // sendTime must not be null. The NullPointerException thrown here reaches addChatRecord's
        // catch, which then returns 0.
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
        SQLiteDatabase db = null;
        Cursor cur = null;
        int recordCount = 0;

        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();

            // Counts unread, unsent rows across every room. Rows are not limited by user or by
            // isdelete.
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
        SQLiteDatabase db = null;
        Cursor cur = null;

        int type;
        String content, sendTime;
        String[] msg = new String[3];
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // Takes the row with the highest _id whatever its isdelete value. sendTime is read as
            // text, so the stored millisecond long comes back as its decimal string.
            String sql = "select  * from t_chatrecord where roomId = ? " + " order by _id  desc  ";
            cur = db.rawQuery(sql, new String[]{roomId});
            if (cur.moveToFirst()) {
                type = cur.getInt(cur.getColumnIndex("type"));
                content = cur.getString(cur.getColumnIndex("content"));
                sendTime = cur.getString(cur.getColumnIndex("sendTime"));
            } else {
                // A room with no rows yields {"1", "", ""}. If an exception occurs, the array is
                // returned with null entries.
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
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            rec = db.delete("t_chatrecord", "roomId=?", new String[]{roomID});
            db.setTransactionSuccessful();
            // The finally block still runs after this return. If an exception occurs, the method
            // falls through and returns 0.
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
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // An empty where clause makes SQLiteDatabase.delete remove every row of t_chatrecord.
            // The return value is the number of rows deleted.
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
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // The clause has a single placeholder, so roomID must hold exactly one element. A
            // longer array makes delete throw, and the exception is only logged.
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
        SQLiteDatabase db = null;
        ChatRecordEntity chatRecordEntity = null;
        Cursor cur = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            String sql = "select  * from t_chatrecord where _id = ? ";
            cur = db.rawQuery(sql, new String[]{id});
            // Returns null when no row has this _id, and also when the query throws.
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
        SQLiteDatabase db = null;
        Cursor cur = null;

        int type;
        String content, sendTime;
        String[] msg = new String[3];
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // Same query and defaults as getLastMessage.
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
        // Only rooms owned by Config.USERNAME, as it reads at call time, are returned, keyed by
        // roomId.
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
                // Rows come newest first, so when a roomId appears twice, the later put from the
                // older row overwrites the earlier one. The entry with the lowest _id wins.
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
        SQLiteDatabase db = null;
        try {
            db = DBChatUtil.getDB(ctx);
            db.beginTransaction();
            // Removes only the room row for the current user. Its t_chatrecord rows are left in
            // place.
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
        // Returns 0 if an exception occurs, and -1 if insert fails. Otherwise it returns the new
        // row id.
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
}
