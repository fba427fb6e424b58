package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.CardsGroup;
import com.garratia.ibu.location.common.entity.CollectEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.db.DBChatUtil;
import com.garratia.ibu.location.db.DBConstants;
import java.util.ArrayList;

/**
 * Every method opens its own database through DBChatUtil, runs one statement inside a transaction,
 * and closes the database again, so no handle outlives a call. The methods are synchronized on
 * this instance, so calls through the same object never overlap; calls through separate instances
 * are not serialized against each other. All rows are scoped to Config.USERNAME as it stands at
 * the moment of the call, both when written and when read.
 */
public class ChatRecordDao {

    /** t_fav*****************************************************************************************************************************************/

    public synchronized long addFav(Context context, String busiID, String content, String type, String createTime, String favID, String state) {
        // Returns the rowid of the new row, or -1 when SQLite rejects the insert. Returns 0 when
        // an exception is thrown before the insert completes, and such exceptions are swallowed
        // without logging.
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
            // The transaction is committed only if setTransactionSuccessful is reached. On any
            // exception, endTransaction in the finally block rolls it back.
            db.beginTransaction();
            rowId = db.insert("t_fav", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // A null db means getDB failed and nothing was opened. Otherwise the transaction is
            // ended before the handle is closed.
            if (db != null) {
                db.endTransaction();
                if (db.isOpen())
                    db.close();
            }
        }
        return rowId;
    }

    public synchronized ArrayList<CollectEntity> getFavList(Context context) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        // Newest favourites come first (_id desc). An empty table gives an empty list, and so does
        // any failure, because the exception is only printed.
        ArrayList<CollectEntity> mList = new ArrayList<CollectEntity>();
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            cur = db.query("t_fav", DBConstants.TableFAVOJEDT,
                    "userName=?", new String[]{Config.USERNAME}, null, null, " _id desc");
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body does
            // not run.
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

    public synchronized int deleteFav(Context context, String busiID) {
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // The argument is matched against the favID column, not busiID, whereas isFavExists
            // looks up by busiID.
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
     * Removes every favourite of the current user. Returns the number of rows deleted, or 0 on
     * failure.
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
        SQLiteDatabase db = null;
        Cursor cur = null;
        boolean isExists = false;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // count(*) always yields exactly one row, so reading column 0 after moveToFirst needs
            // no empty check. Any exception makes the method report false.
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
        // Returns the new rowid, -1 if SQLite rejects the insert, or 0 if an exception escapes
        // earlier; failures are not logged. The file name goes into the lower-case filename
        // column, which getBusiListVoc and getBusiListFile read back.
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


    public synchronized int deleteBusi(Context context, String busiID, String filePath, String type) {
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // A row is removed only when user, busiID, filePath and type all match. Returns the
            // count deleted.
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
        // Returns true when no t_busi row of this user has the given value in filePath, and false
        // as soon as one does. It also returns true if the query throws, so a failure reads the
        // same as "no row".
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

    public synchronized ArrayList<ImageEntity> getBusiList(Context context) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        // Type 0 rows become ImageEntity here. Type 1 rows become RecordEntity in getBusiListVoc,
        // and type 2 rows become ArticalEntity in getBusiListFile.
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
                // extraStr is returned as keeptime and filename as medianame.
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
                // The stored file name becomes the article name, and createDate becomes its time.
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
        // No duplicate check happens here; isCardGroupExists is the lookup by groupName. Returns
        // the rowid, -1 on a rejected insert, or 0 if an exception escapes earlier.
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

    public synchronized int deleteCardGroup(Context context, String groupName) {
        SQLiteDatabase db = null;
        int rec = 0;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // Deletes by name, so every group of this user with that name is removed, whatever its
            // groupID.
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
        SQLiteDatabase db = null;
        Cursor cur = null;
        boolean isExists = false;
        try {
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // count(*) always returns one row. False is returned when no group of this user has
            // that name, or when the query fails.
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
        // Renames the group whose groupID equals cardID to cardName; only groupName changes.
        // Returns the number of rows updated, or 0 when none match or on failure.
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
}
