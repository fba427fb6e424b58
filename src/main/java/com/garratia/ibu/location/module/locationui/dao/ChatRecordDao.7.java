package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.db.DBChatUtil;
import com.garratia.ibu.location.db.DBConstants;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Data access for two tables. t_schedule rows are always read, written and deleted for the current
 * Config.USERNAME; t_advocate rows are matched without any user filter. Every method is
 * synchronized on this instance, opens the database through DBChatUtil.getDB, works inside one
 * transaction and closes the database before returning, so calls share no open handle.
 */
public class ChatRecordDao {

    /**
     * add schedule
     */
    public synchronized long addSchedule(Context ctx, String busiID,
                                         String filePath, String type, String extraStr, String createDate,
                                         String filename) {
        // Stays 0 if getDB or insert throws; SQLiteDatabase.insert itself returns -1 on a failed
        // insert, so callers see 0 or -1 for failure and the new row id otherwise.
        long rec = 0l;
        ContentValues cv = new ContentValues();
        cv.put("filePath", filePath);
        cv.put("busiID", busiID);
        // The row is tied to the user current at insert time; every t_schedule read and delete
        // filters on the same value, so rows of another user are never returned.
        cv.put("userName", Config.USERNAME);
        cv.put("extraStr", extraStr);
        // type selects which getSchList* method returns the row: 0 images, 1 voice records, 2
        // files, 3 locations.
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
            // db is null when getDB threw, so there is no transaction to end.
            if (db != null) {
                // Without setTransactionSuccessful having run, ending the transaction rolls the
                // insert back.
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return rec;
    }

    /**
     * Returns the newest image row (type 0) of the current user as a list of at most one entry,
     * and an empty list when there is none or the query fails.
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
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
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
     * Returns false only if at least one t_schedule row of the current user still has this exact
     * filePath; returns true when none does, and also when the query throws.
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
     * Deletes only rows where all four values match exactly; returns the number of rows deleted,
     * or 0 when nothing matched or the delete threw.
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
     * Returns the newest voice row (type 1) of the current user as a list of at most one entry.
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
                // For voice rows extraStr holds the keep time.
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
     * Returns the newest location row (type 3) of the current user as a list of at most one entry.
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
                // Location rows reuse the generic columns: filename carries locationinfo, filePath
                // carries dimensions and extraStr carries longitude.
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
     * Returns the newest file row (type 2) of the current user as a list of at most one entry.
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
        long result = 0l;
        SQLiteDatabase db = null;
        // The pattern always yields 19 characters, such as "yyyy-MM-dd HH:mm:ss" filled with
        // digits, in the default time zone.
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
            // Returns the new row id, -1 when insert reports failure, or 0 when an exception was
            // thrown.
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
        SQLiteDatabase db = null;
        Cursor cur = null;
        ArrayList<ImageEntity> mList = new ArrayList<ImageEntity>();
        try {
            // A null cardId makes length() throw inside the try, so the result is an empty list.
            db = DBChatUtil.getDB(context);
            db.beginTransaction();
            // An empty cardId returns every t_advocate row; any other value returns only the rows
            // with that exact cardid.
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
            // Rows arrive by descending _id, so the list starts with the most recently inserted
            // row.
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
                // keyId carries the row _id, which deleteAdvocate(Context, String) takes to remove
                // this single row.
                mImageEntity.keyId = id;
                // themeId and ownername both carry the card id.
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
        // Each card id appears once however many rows it has; the list is empty when the table is
        // empty or the query fails.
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
