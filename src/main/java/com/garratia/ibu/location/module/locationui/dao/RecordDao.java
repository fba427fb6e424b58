/*
 * Stores and queries audio record rows in the t_record SQLite table. Every public method that
 * touches the database gets it from DBUtil, does its work inside a transaction, and in a finally
 * block ends that transaction and closes the database, so no call leaves it open for the next.
 * getVaule turns a RecordEntity into column values for inserts, and getBean turns a cursor row
 * back into an entity. addRecord stores rows as not synced and not deleted, the update methods
 * mark rows synced, and isRecordExit inserts entries not yet in the table, marked with issync 1
 * and isdelete 1.
 */
package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.db.DBConstants;
import com.garratia.ibu.location.db.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordDao {

    /**
     * One eagerly created instance is shared through getInstance; it holds no other state, since
     * each call opens and closes its own database.
     */
    private static RecordDao locationDao = new RecordDao();

    public static RecordDao getInstance () {
        return locationDao;
    }

    /**
     * 新增音频
     *
     * @param mContext
     * @param record
     * @return
     */
    public long addRecord (Context mContext, RecordEntity record) {

        // A null record returns -1 at once. Otherwise the result is the row id from
        // SQLiteDatabase.insert, which is -1 when the insert fails, or it stays 0 if any step
        // throws, because the exception is caught without being reported.
        if (null == record)
            return -1;

        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = DBUtil.getDB(mContext);
            db.beginTransaction();
            // The caller's entity is changed in place to mark it not deleted and not synced, so
            // rows added here are what getAllNotSyncRecord later returns for the same theme.
            record.isdelete = 0;
            record.Mediasynflag = "0";
            result = db.insert("t_record", null, getVaule(record));
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // The transaction is ended before closing; if setTransactionSuccessful did not run,
            // ending it rolls back the insert.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }


    /**
     * 根据key_id修改记录为已同步
     *
     * @param mContext
     * @param record
     */
    public void updateRecordIdAndStateByThemeIdAndRowID (Context mContext, RecordEntity record) {
        SQLiteDatabase db = null;
        try {
            db = DBUtil.getDB(mContext);
            ContentValues values = new ContentValues();
            // Matches the one row whose _id equals key_id and writes id and mediaurl along with
            // issync 1; the id column is separate from _id. An exception is rethrown after the
            // finally block has ended the transaction and closed the database, so a failure leaves
            // the row unchanged.
            values.put("id", record.id);
            values.put("issync", 1);
            values.put("mediaurl", record.mediaurl);
            db.beginTransaction();
            db.update("t_record", values, "_id=? ", new String[]{String.valueOf(record.key_id)});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            throw e;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

    }


    /**
     * 根据theme_id和创建时间修改记录为已同步
     *
     * @param mContext
     * @param reclist
     * @param themeid
     */
    public void updateRecordIdAndStateByTime (Context mContext, List<RecordEntity> reclist, String themeid) {
        SQLiteDatabase db = null;
        try {
            db = DBUtil.getDB(mContext);

            // All rows are updated in one transaction, so an exception on any record rolls back
            // the updates already made for earlier ones before it is rethrown. Each record is
            // matched by its createtime against the time column within themeid, so several rows
            // with the same time and theme all get that record's id, and a record matching nothing
            // changes no row.
            db.beginTransaction();
            for (int i = 0; i < reclist.size(); i++) {
                RecordEntity record = reclist.get(i);
                ContentValues values = new ContentValues();
                values.put("id", record.id);
                values.put("issync", "1");
                db.update("t_record", values, "time=? AND "
                        + "theme_id=?", new String[]{record.createtime, themeid});
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            throw e;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

    }


    /**
     * 删除音频
     *
     * @param mContext
     * @param record
     * @param position
     */
    public void deleteRecord (Context mContext, RecordEntity record, int position) {

        // The database is fetched outside the try, so a failure there goes straight to the caller;
        // only SQLException is caught below, and other exceptions pass through after the finally
        // block.
        SQLiteDatabase db = DBUtil.getDB(mContext);

        try {
            // The file is deleted after the row, so a failed SQL delete keeps both. The row is
            // matched by name, so every row with that media name is removed.
            db.beginTransaction();
            db.execSQL("delete from t_record where "
                    + "name = ?", new String[]{record.medianame});
            File file = new File(record.recordPath);
            if (file.exists()) {
                file.delete();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }


    /**
     * 判断某条音频或播放音频是否存在
     *
     * @param mContext
     * @param record
     * @param themeid
     * @return
     */
    public boolean isRecordExit (Context mContext, List<RecordEntity> record, String themeid) {

        SQLiteDatabase db = null;
        boolean iseixt = false;
        Cursor cur = null;

        // Each entry is looked up by medianame. Existing rows whose issync is 0 are flagged
        // isdelete 1 and issync 1, and an entry with no row is inserted for themeid. The flag is
        // overwritten for every entry, so the result tells only whether the last entry already
        // existed: for entries a and b with only a present, b is inserted and false is returned.
        // An empty list returns false.
        List<RecordEntity> recordEntity = new ArrayList<>();
        try {
            db = DBUtil.getDB(mContext);

            db.beginTransaction();

            //先从数据库中查找
            for (int j = 0; j < record.size(); j++) {
                RecordEntity record2 = record.get(j);
                recordEntity.clear();
                cur = db.query("t_record", DBConstants.TableRECORDPROJEDT,
                        "name=? ",
                        new String[]{record2.medianame}, null, null, null);

                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    recordEntity.add(getBean(cur));

                    // The value read here comes from the issync column; the update matches by
                    // name, so it changes every row sharing that name, not just the current one.
                    int isdelete = cur.getInt(cur.getColumnIndex("issync"));
                    if (isdelete == 0) {
                        String medianame = cur.getString(cur.getColumnIndex("name"));
                        ContentValues values = new ContentValues();
                        values.put("isdelete", "1");
                        values.put("issync", "1");
                        db.update("t_record", values, "name"
                                + "= ?", new String[]{medianame});
                    }
                    cur.moveToNext();
                }

                if (recordEntity.size() > 0) {
                    Log.i("test", "recordEntity.size()===========" + recordEntity.size());
                    iseixt = true;
                } else {
                    iseixt = false;
                }
                if (!iseixt) {                 //如果不存在插入新增的数据
                    record2.Mediasynflag = "1";
                    record2.isdelete = 1;
                    record2.themeId = themeid;
                    // The stored path is built from the record directory constant and the media
                    // name, replacing whatever recordPath the entry carried.
                    record2.recordPath = AppConstants.RECORD_DIR + "/" + record2.medianame;

                    db.insert("t_record", null, getVaule(record2));
                }


                // The cursor is closed per entry because the next iteration reassigns cur; the
                // finally block closes whichever cursor cur last held.
                if (cur != null) {
                    cur.close();
                }
            }
            // One transaction spans every entry, so if any query, update or insert throws, all
            // changes for the list roll back and the exception is only printed; the returned flag
            // then holds the last value set before the failure.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return iseixt;
    }


    /**
     * 查询所有音频
     */
    public List<RecordEntity> getAllRecord (Context mContext, String themeid, List<RecordEntity> recordEntity) {

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBUtil.getDB(mContext);

            db.beginTransaction();

            // Rows for themeid, whatever their flags, are appended to the caller's list in
            // descending time order, and that same list is returned, so anything already in it
            // stays ahead of them. On an exception the list keeps the rows added before the
            // failure.
            cur = db.query("t_record", DBConstants.TableRECORDPROJEDT,
                    "theme_id=?",
                    new String[]{themeid}, null, null, "time desc");

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                recordEntity.add(getBean(cur));
                cur.moveToNext();
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return recordEntity;
    }

    /**
     * 查询没同步的音频
     */
    public List<RecordEntity> getAllNotSyncRecord (Context mContext, String themeid) {

        List<RecordEntity> recordEntity = new ArrayList<RecordEntity>();

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBUtil.getDB(mContext);

            db.beginTransaction();

            // Only rows of this theme that are flagged neither deleted nor synced are returned, in
            // descending time order, in a new list; an exception leaves it with whatever was read
            // before.
            cur = db.query("t_record", DBConstants.TableRECORDPROJEDT,
                    "theme_id=? AND isdelete=0 AND issync=0",
                    new String[]{themeid}, null, null, "time desc");

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                recordEntity.add(getBean(cur));
                cur.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return recordEntity;
    }


    private RecordEntity getBean (Cursor c) {
        RecordEntity recordEntity = new RecordEntity();
        // A null cursor yields an entity with default fields. Each column must be in the
        // projection DBConstants.TableRECORDPROJEDT; getColumnIndex returns -1 for a missing
        // column and the read then fails. The issync value is read as a string into Mediasynflag.
        if (c != null) {
            recordEntity.key_id = c.getInt(c.getColumnIndex("_id"));
            recordEntity.id = c.getString(c.getColumnIndex("id"));
            recordEntity.createtime = c.getString(c.getColumnIndex("time"));
            recordEntity.themeId = c.getString(c.getColumnIndex("theme_id"));
            recordEntity.recordPath = c.getString(c.getColumnIndex("path"));
            recordEntity.keeptime = c.getString(c.getColumnIndex("timeLength"));
            recordEntity.size = c.getInt(c.getColumnIndex("size"));
            recordEntity.medianame = c.getString(c.getColumnIndex("name"));
            recordEntity.isdelete = c.getInt(c.getColumnIndex("isdelete"));
            recordEntity.Mediasynflag = c.getString(c.getColumnIndex("issync"));
            recordEntity.mediaurl = c.getString(c.getColumnIndex("mediaurl"));
            recordEntity.ownername = c.getString(c.getColumnIndex("ownername"));

        }
        return recordEntity;
    }

    public ContentValues getVaule (RecordEntity recordEntity) {
        // Builds the column set used by both inserts; _id is left out, so key_id on the entity is
        // never written.
        ContentValues values = new ContentValues();
        values.put("size", recordEntity.size);
        values.put("timeLength", recordEntity.keeptime);
        values.put("path", recordEntity.recordPath);
        values.put("name", recordEntity.medianame);
        values.put("time", recordEntity.createtime);
        values.put("theme_id", recordEntity.themeId);
        values.put("isdelete", recordEntity.isdelete);
        values.put("issync", recordEntity.Mediasynflag);
        values.put("id", recordEntity.id);
        values.put("mediaurl", recordEntity.mediaurl);
        values.put("ownername", recordEntity.ownername);
        return values;
    }


}
