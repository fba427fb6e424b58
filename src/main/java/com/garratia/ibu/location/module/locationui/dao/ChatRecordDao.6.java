package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.db.DBChatUtil;
import com.garratia.ibu.location.db.DBConstants;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every method opens the database through DBChatUtil.getDB, works inside a transaction and closes
 * it in finally. Because the methods are synchronized, calls on the same instance never overlap.
 * Card, file and message-list rows are matched against Config.USERNAME as it is at call time. An
 * exception inside a try is printed or ignored, and the method returns its starting value: 0,
 * false, "" or whatever list it has built so far.
 */
public class ChatRecordDao
{
    /**
     * isSync is stored exactly as given. isCardNoUp counts only rows whose value is neither "0"
     * nor "1".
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
            // sqliteDB is still null when getDB throws, and then nothing is ended or closed.
            // Reaching endTransaction without setTransactionSuccessful rolls the changes back.
            if (null != sqliteDB)
            {
                sqliteDB.endTransaction();
                if (sqliteDB.isOpen())
                    sqliteDB.close();
            }
        }
        return value;
    }

    public synchronized int deleteCard(Context context)
    {
        SQLiteDatabase sqliteDB = null;
        int count = 0;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            // Removes every card belonging to the current user.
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

    public synchronized boolean isCardNoUp(Context context)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        boolean flag = false;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            // Counts rows whose issync is neither "0" nor "1". Rows with a NULL issync are not
            // counted, because a comparison with NULL is never true. One such row is enough to
            // return true.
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
            // The loop reads every matching row only to set flag. True means at least one card
            // with this cardID exists for the current user.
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

    public synchronized long updateCardByCardID(Context context, String cardID, String cardContent, String imgPath)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        // Drops the first and last character, so "[abc]" is stored as "abc" and "ab" as "". This
        // runs before the try, so a null, empty or one-character cardContent throws to the caller
        // instead of returning 0.
        String str=cardContent.substring(1);
        String cardContent1=str.substring(0,str.length()-1);
        initialValues.put("cardContent", cardContent1);
        // The uuid column is overwritten with the card ID. After this, calls that match on uuid
        // must pass the card ID for this row.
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
    public synchronized long updateCardContent(Context context, String uuid, String cardContent)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        ContentValues initialValues = new ContentValues();
        // Same trimming as in updateCardByCardID: "[abc]" becomes "abc". Fewer than two
        // characters, or null, throws to the caller before the database is opened.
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
            // insert returns -1 when SQLite rejects the row. An exception leaves value at 0, so
            // the caller can see either of these on failure.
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

    public synchronized ArrayList<ArticalEntity> getFileList(Context context)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        ArrayList<ArticalEntity> mList=new ArrayList<ArticalEntity>();

        DateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            cursor = sqliteDB.query("t_file", DBConstants.TableFILEOJEDT,
                    "userName=? ", new String[]{Config.USERNAME},
                    null, null, " _id desc");
            cursor.moveToFirst();
            // If a row fails partway through, the entries read so far are still returned, because
            // the exception is caught after the loop.
            while (!cursor.isAfterLast()) {
                long fileID=cursor.getLong(cursor.getColumnIndex("fileID"));
                String fileName=cursor.getString(cursor.getColumnIndex("fileName"));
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
            // An empty fileName deletes every t_file row of the current user. A null fileName
            // throws inside the try, so nothing is deleted and 0 is returned.
            if(fileName.equals(""))
            {
                // The argument list must keep one value per "?" in the where clause.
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
            // Matches by row _id only, with no user filter. The update result is discarded, so the
            // caller cannot tell whether the row existed.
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
            // The id parameter is compared with roomid, not with the row _id.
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

    public synchronized boolean isMsgIDExists(Context context, String msgID)
    {
        SQLiteDatabase sqliteDB = null;
        Cursor cursor = null;
        boolean flag = false;
        try
        {
            sqliteDB = DBChatUtil.getDB(context);
            sqliteDB.beginTransaction();
            // Unlike the card and file lookups, this query has no user filter, so a msgID stored
            // under any user counts as existing.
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

    public synchronized long updateChatMessage(Context context, ChatRecordEntity chatRecordEntity, String contentWeixin)
    {
        SQLiteDatabase sqliteDB = null;
        long value = 0;
        long unreadCount=0;


        // The pipe is escaped because split takes a regex, and a bare "|" would split between
        // every character. The second field becomes the preview, so "a|Title|b" gives the fixed
        // prefix followed by "Title". Input with no second field, such as "a" or "a|", makes
        // str[1] throw to the caller, since this runs before the try.
        String[] str=contentWeixin.split("\\|");
        String newContent="[链接]"+str[1];
        // group rooms prefix received messages with the sender's nickname
        if(chatRecordEntity.roomId.contains("@")&&chatRecordEntity.isSend==0)
            newContent=chatRecordEntity.nickName+":"+newContent;

        ContentValues initialValues = new ContentValues();
        initialValues.put("message", newContent);
        // The nickname column gets the room name, not the sender's nickName.
        initialValues.put("nickname", chatRecordEntity.roomName);
        initialValues.put("time", chatRecordEntity.sendTime.getTime());
        // Updating the preview also resets unread_count to 0. The time column stores the send time
        // in milliseconds.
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

}
