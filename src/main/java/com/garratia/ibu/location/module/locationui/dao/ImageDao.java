/*
 * Reads and writes picture rows in the t_picture table of the app's SQLite database, and converts
 * them to and from ImageEntity through getBean and getVaule. Each public method opens its own
 * handle via DBUtil.getDB and works inside a transaction that is marked successful only after
 * every step has finished. The handle is closed in finally, so no connection or cursor is shared
 * between calls. Rows with issync 0 are the ones getAllNotSyncImage and getIsUpload look for, and
 * the update methods set issync to 1 when they store an id. Removal is a soft flag in the isdelete
 * column. getIsUpload also reads unsynced rows of t_record into RecordEntity.
 */
package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.db.DBConstants;
import com.garratia.ibu.location.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageDao {
	/**
	 * This is the single shared instance. The class keeps no other state, so callers can use the
	 * object from getInstance without any setup.
	 */
	private static ImageDao locationDao = new ImageDao();
	
	public static ImageDao getInstance(){
		return ImageDao.locationDao;
	}
	/**
	 * 添加图片
	 */
	public long addImage(Context context, ImageEntity imageEntity){
		SQLiteDatabase db = null;
		// rowId stays 0 if an exception is swallowed below. A null entity returns -1, and
		// SQLiteDatabase.insert itself returns -1 when the row cannot be written.
		long rowId = 0; 
		if(imageEntity == null){
			return -1;
		}
		// Any exception is caught and dropped, so a failure shows only in the returned row id.
		try{
			db = DBUtil.getDB(context);
			db.beginTransaction();
			ContentValues values = getVaule(imageEntity);
			rowId = db.insert("t_picture", null, values);
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			// endTransaction rolls the insert back unless setTransactionSuccessful was reached,
			// and it has to run before close.
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
		return rowId;
	}
	/**
	 * 根据图片主题Id和行(数据库主键)      update图片id和同步状态
	 */
	public void updateImageIdAndStateByThemeIdAndRowID(Context context, ImageEntity imageEntity){
		SQLiteDatabase db = null;
		try{
			db = DBUtil.getDB(context);
			ContentValues values = new ContentValues();
			values.put("id", imageEntity.id);
			values.put("issync", "1");
			db.beginTransaction();
			// The row is matched by keyId against the _id primary key, and it gets the given id
			// with issync set to 1. A null imageEntity throws inside the try and is ignored.
			db.update("t_picture", values, "_id=? ", new String[]{String.valueOf(imageEntity.keyId)});
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
	}
	/**
	 * 根据图片时间、主题Id和图片名      update图片id和同步状态
	 */
	public void updateImageIdAndStateByTime(Context context, List<ImageEntity> imageEntities, String themeId){
		SQLiteDatabase db = null;
		try{
			db = DBUtil.getDB(context);
			db.beginTransaction();
			ImageEntity imageEntity;
			// All updates share one transaction, so one failure rolls back every row of the batch.
			// A row matches only if time, theme and name all agree, and an entity with no match
			// changes nothing.
			for(int i=0;i<imageEntities.size();i++){
				imageEntity = imageEntities.get(i);
				ContentValues values = new ContentValues();
				values.put("id", imageEntity.id);
				values.put("issync", "1");
				db.update("t_picture", values, "time=? AND theme_id=? AND name=? ",
						new String[]{imageEntity.createtime, themeId, imageEntity.imgname});
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
	}
	/**
	 * 删除图片数据(更改状态)
	 */
	public void deleteImage(Context context, ImageEntity imageEntity, int isdelete){
    	// The handle is obtained outside the try, so a failure in getDB reaches the caller. Rows
    	// are only flagged through isdelete, not removed, and no transaction is used.
    	SQLiteDatabase db = DBUtil.getDB(context);
    	long verson = -1;
    	try{
    		ContentValues values = new ContentValues();
    		values.put("isdelete", isdelete);
    		// This matches every row with this theme and icon path, so duplicate rows are all
    		// flagged.
    		verson = db.update("t_picture", values, "theme_id=? AND iconpath=? ",
    				new String[]{imageEntity.themeId, imageEntity.imageIconPath});
    	}catch(SQLException sqle){
    	}finally{
    		if(db != null && db.isOpen())
    			db.close();
    	}
    }
	/**
	 *取出此主题所有的上传状态
	 */
	public boolean getIsUpload(Context context,String themeId){
		SQLiteDatabase db = null;
		Cursor cur = null;
		Cursor cur1 = null;
		List<ImageEntity> imageEntity = new ArrayList<ImageEntity>();
		List<RecordEntity> recordEntity = new ArrayList<RecordEntity>();
        boolean imageUpload;
		try {
			db = DBUtil.getDB(context);
			db.beginTransaction();
			ImageEntity imageBean;
			cur = db.query("t_picture", DBConstants.TablePICTUREPROJEDT, "theme_id=? AND issync=0", new String[]{themeId},
							null, null, null);
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				imageBean = getBean(cur);
				imageEntity.add(imageBean);
				cur.moveToNext();
			}
			cur1 = db.query("t_record",DBConstants.TableRECORDPROJEDT, "theme_id=? AND issync=0", new String[]{themeId},
					null, null, null);
			cur1.moveToFirst();
			while(!cur1.isAfterLast()){
				recordEntity.add(getBean1(cur1));
				cur1.moveToNext();
			}
			db.setTransactionSuccessful();
			// The result is true when the theme has at least one picture or record row with issync
			// 0. Soft-deleted rows count too, because isdelete is not filtered.
			if(imageEntity.size()>0 || recordEntity.size()>0){
				imageUpload=true;
			}else{
				imageUpload=false;
			}

		}catch(Exception e){
			e.printStackTrace();
			// Any failure reports false, the same answer as having nothing to upload.
			return false;
		}finally{
			if(cur != null){
				cur.close();
			}
			if(cur1 != null){
				cur1.close();
			}
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
		return imageUpload;
	}
	/**
	 * 通过cursor获得bean
	 */
	private RecordEntity getBean1(Cursor c) {
		// Copies one t_record row at the cursor's current position, which the caller must already
		// have set. A null cursor yields an empty entity.
		RecordEntity recordEntity = new RecordEntity();
		if(c != null){
			recordEntity.key_id = c.getInt(c.getColumnIndex("_id"));
            recordEntity.id= c.getString(c.getColumnIndex("id"));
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
	/**
	 * 查询此主题下所有的图片数据
	 */
	public List<ImageEntity> getAllImage(Context context, String themeId, List<ImageEntity> imageEntity){
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = DBUtil.getDB(context);
			db.beginTransaction();
			ImageEntity imageBean;
			// Rows are appended to the caller's own list, and that same list is returned, so
			// earlier entries are kept and rows read before a failure stay in it. The time column
			// sorts newest first, compared as stored.
			cur = db.query("t_picture", DBConstants.TablePICTUREPROJEDT, "theme_id=? ", new String[]{themeId}, null, null, "time desc");
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				imageBean = getBean(cur);
				imageEntity.add(imageBean);
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null)cur.close();
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
		return imageEntity;
	}
	/**
	 * 查询此主题下所有的未同步数据
	 */
	public List<ImageEntity> getAllNotSyncImage(Context context, String themeId){
		SQLiteDatabase db = null;
		List<ImageEntity> imageEntity = new ArrayList<ImageEntity>();
		Cursor cur = null;
		try {
			db = DBUtil.getDB(context);
			db.beginTransaction();
			ImageEntity imageBean;
			// Only rows that are neither soft-deleted nor synced are read, newest first. On
			// failure an empty or partial list is returned.
			cur = db.query("t_picture", DBConstants.TablePICTUREPROJEDT, "theme_id=? AND isdelete=0 AND issync=0", new String[]{themeId},
							null, null, "time desc");
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				imageBean = getBean(cur);
				imageEntity.add(imageBean);
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null)cur.close();
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
		return imageEntity;
	}
	/**
	 * 根据图片名查询图片是否存在
	 */
	public boolean isImageExit(Context context, List<ImageEntity> list, String themeid){
		SQLiteDatabase db = null;
		List<ImageEntity> imageEntity = new ArrayList<ImageEntity>();
		boolean iseixt = false;
		Cursor cur = null;
		try {
			db = DBUtil.getDB(context);
			db.beginTransaction();
			ImageEntity imageBean;
			ImageEntity dbImage;
			// Each picture is checked on its own by name alone, across all themes. The themeid
			// argument is used only for new rows.
			for(int j=0;j<list.size();j++){
				dbImage = list.get(j);
				// 每张图片单独判断是否存在
				imageEntity.clear();
				cur = db.query("t_picture", DBConstants.TablePICTUREPROJEDT, "name=?", new String[]{dbImage.imgname}, null, null, null);
				cur.moveToFirst();
				while(!cur.isAfterLast()){
					imageBean = getBean(cur);
					imageEntity.add(imageBean);
					// An existing row that is still unsynced is flagged deleted and synced. The
					// update hits every row with that name, not just the current one.
					if(cur.getInt(cur.getColumnIndex("issync"))==0){
						String imagename=cur.getString(cur.getColumnIndex("name"));
						ContentValues values = new ContentValues();
			    		values.put("isdelete", "1");
			    		values.put("issync", "1");
			    		db.update("t_picture", values, "name= ?", new String[]{imagename});
					}
					cur.moveToNext();
				}
				// iseixt is overwritten for each picture, so the method returns the result for the
				// last entry of list. An empty list returns false.
				if(imageEntity.size()>0){
					iseixt = true;
				}else{
					iseixt = false;
				}
				// A name with no row is inserted with issync 1 and the given theme. These fields
				// are set on the caller's own entity object.
				if(!iseixt){
					ImageEntity imageEntities = dbImage;
					imageEntities.imgsynflag="1";
					imageEntities.themeId=themeid;
					Log.e("test", "图片路径==================="+imageEntities.micimgurl);
					db.insert("t_picture", null, getVaule(imageEntities));
				}
				if(cur != null){
					cur.close();
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			// On failure the result so far is returned, and endTransaction in finally rolls back
			// every insert and update of this call.
			return iseixt;
		}finally{
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(cur != null){
				cur.close();
			}
			if(db != null && db.isOpen())
				db.close();
		}
		return iseixt;
	}
	/**
	 * 通过cursor获得bean
	 */
	private ImageEntity getBean(Cursor c) {
		ImageEntity imageEntity = new ImageEntity();
		if(c != null){
			// getColumnIndex returns -1 for a column missing from the query projection, so every
			// name read here must be in DBConstants.TablePICTUREPROJEDT.
			imageEntity.id= c.getString(c.getColumnIndex("id"));
			imageEntity.createtime = c.getString(c.getColumnIndex("time"));
			imageEntity.themeId = c.getString(c.getColumnIndex("theme_id"));
			imageEntity.imageIconPath = c.getString(c.getColumnIndex("iconpath"));
			imageEntity.imagePath = c.getString(c.getColumnIndex("path"));
			imageEntity.size = c.getInt(c.getColumnIndex("size"));
            imageEntity.imgname = c.getString(c.getColumnIndex("name"));
            imageEntity.isdelete = c.getInt(c.getColumnIndex("isdelete"));
            imageEntity.imgsynflag = c.getString(c.getColumnIndex("issync"));
            imageEntity.imgurl = c.getString(c.getColumnIndex("imgurl"));
            imageEntity.micimgurl = c.getString(c.getColumnIndex("iconurl"));
		}
		return imageEntity;
	}
	
	public ContentValues getVaule(ImageEntity imageEntity){
		// Builds insert values for every picture column except _id. Both addImage and isImageExit
		// use it.
		ContentValues values = new ContentValues();
		values.put("size", imageEntity.size);
		values.put("iconpath", imageEntity.imageIconPath);
		values.put("path", imageEntity.imagePath);
		values.put("name", imageEntity.imgname);
		values.put("time", imageEntity.createtime);
		values.put("theme_id", imageEntity.themeId);
		values.put("isdelete", imageEntity.isdelete);
		values.put("issync", imageEntity.imgsynflag);
		values.put("imgurl", imageEntity.imgurl);
		values.put("iconurl", imageEntity.micimgurl);
		values.put("id", imageEntity.id);
		return values;
	}
}
