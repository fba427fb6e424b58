/*
 * Stores and reads location rows in the t_loaction table, converting between LocationEntity and
 * the table's columns with getBean and getVaule. Each method opens a handle through DBUtil.getDB,
 * wraps its work in a transaction committed only after every step, and closes the handle in
 * finally. Except in addLocation, which returns -1, failures are rethrown as RuntimeException so
 * callers see them. The entity's state is stored in issync. Rows still at 0 are returned by
 * getAllNotSyncLocation, and updateLocationIdByTime sets the column to 1 together with the new id.
 */
package com.garratia.ibu.location.module.locationui.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.db.DBConstants;
import com.garratia.ibu.location.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {
	/**
	 * This is the single shared instance; the class holds no other state.
	 */
	private static LocationDao locationDao = new LocationDao();
	
	public static LocationDao getInstance(){
		return LocationDao.locationDao;
	}
	/**
	 * 添加位置
	 */
	public long addLocation(Context context, LocationEntity locationEntity){
		// The starting 0 is replaced by insert's row id, or by -1 on null input or on an
		// exception.
		long rowId = 0; 
		SQLiteDatabase db = null;
		if(locationEntity == null){
			return -1;
		}
		try{
			db = DBUtil.getDB(context);
			db.beginTransaction();
			ContentValues values = getVaule(locationEntity);
			rowId = db.insert("t_loaction", null, values);
			db.setTransactionSuccessful();
		}catch(Exception e){
			rowId = -1;
		}finally{
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
		return rowId;
	}

	public void deleteLocation(){
		
	}
	/**
	 * 更改位置id（根据行主键）
	 */
	public void updateLocationIdByThemeIdAndRowID(Context context, LocationEntity location){
		SQLiteDatabase db = null;
		try{
			db = DBUtil.getDB(context);
			ContentValues values = new ContentValues();
			values.put("id", location.id);
			db.beginTransaction();
			// Only the id column changes here, and issync keeps its value, unlike in
			// updateLocationIdByTime. The row is matched by keyId against _id.
			db.update("t_loaction", values, "_id=? ", new String[]{String.valueOf(location.keyId)});
			db.setTransactionSuccessful();
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
	}
	/**
	 * 根据时间和主题id      update位置id和同步状态
	 */
	public void updateLocationIdByTime(Context context, List<LocationEntity> locationEntities, String themeId){
		SQLiteDatabase db = null;
		try{
			db = DBUtil.getDB(context);
			db.beginTransaction();
			LocationEntity locationEntity;
			// One transaction covers the whole batch, so a rethrown failure rolls back all earlier
			// updates. Matching uses time and theme only, so several locations that share a
			// timestamp all take the same id.
			for(int i=0;i<locationEntities.size();i++){
				locationEntity = locationEntities.get(i);
				ContentValues values = new ContentValues();
				values.put("id", locationEntity.id);
				values.put("issync", "1");
				db.update("t_loaction", values, "time=? AND theme_id=?",
						new String[]{locationEntity.createtime, themeId});
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
	}
	/**
	 * 查询此主题下所有位置数据
	 */
	public List<LocationEntity> getAllLocation(Context context, String themeId){
		SQLiteDatabase db = null;
		List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
		Cursor cur = null;
		try {
			db = DBUtil.getDB(context);
			db.beginTransaction();
			LocationEntity locationEntity;
			cur = db.query("t_loaction", DBConstants.TableLOCATIONPROJEDT, "theme_id=? ", new String[]{themeId}, null, null, "time desc");
			// On an empty result, moveToFirst leaves isAfterLast true, so the loop is skipped and
			// an empty list is returned.
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				locationEntity = getBean(cur);
				locationEntities.add(locationEntity);
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			if(cur != null)cur.close();
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
		return locationEntities;
	}
	/**
	 * 查询此主题下所有的未同步数据
	 */
	public List<LocationEntity> getAllNotSyncLocation(Context context, String themeId){
		SQLiteDatabase db = null;
		List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
		Cursor cur = null;
		try {
			db = DBUtil.getDB(context);
			db.beginTransaction();
			LocationEntity locationEntity;
			// Only unsynced rows are read, newest first. Unlike the picture query, this one has no
			// isdelete filter.
			cur = db.query("t_loaction", DBConstants.TableLOCATIONPROJEDT , "theme_id=? AND issync=0", new String[]{themeId}, null, null, "time desc");
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				locationEntity = getBean(cur);
				locationEntities.add(locationEntity);
				cur.moveToNext();
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			if(cur != null)cur.close();
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
		return locationEntities;
	}
	/**
	 * 根据位置id查询位置是否存在，不存在则插入
	 */
	public boolean isLocationExit(Context context, List<LocationEntity> list, String themeid){
		SQLiteDatabase db = null;
		List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
		boolean iseixt = false;
		Cursor cur = null;
		try {
			db = DBUtil.getDB(context);
			db.beginTransaction();
			LocationEntity locationBean;
			LocationEntity dbLocation;
			// Existence is checked by id alone, not by theme. Each missing location is inserted
			// with state 1 and the given theme, which changes the caller's object.
			for(int j=0;j<list.size();j++){
				dbLocation = list.get(j);
				// 每个位置单独判断是否存在
				locationEntities.clear();
				cur = db.query("t_loaction", DBConstants.TableLOCATIONPROJEDT, "id=? ", new String[]{dbLocation.id},
								null, null, null);
				cur.moveToFirst();
				while(!cur.isAfterLast()){
					locationBean = getBean(cur);
					locationEntities.add(locationBean);
					cur.moveToNext();
				}
				// The flag is overwritten for each element, so the return value describes only the
				// last location. An empty list returns false.
				if(locationEntities.size()>0){
					iseixt = true;
				}else{
					iseixt = false;
				}
				if(!iseixt){
					LocationEntity locationEntity = dbLocation;
					locationEntity.state="1";
					locationEntity.themeId=themeid;
					db.insert("t_loaction", null, getVaule(locationEntity));
				}
				if(cur != null){
					cur.close();
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			// The transaction was never marked successful, so endTransaction in finally discards
			// every insert made so far before the exception propagates.
			throw new RuntimeException(e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null && db.inTransaction())
				db.endTransaction();
			if(db != null && db.isOpen())
				db.close();
		}
		return iseixt;
	}
	/**
	 * 通过cursor获得bean
	 */
	private LocationEntity getBean(Cursor c){
		LocationEntity locationEntity = new LocationEntity();
		if(c != null){
			// Reads one row at the cursor's current position. Every column named here must be in
			// DBConstants.TableLOCATIONPROJEDT, or getColumnIndex yields -1.
			locationEntity.locationinfo = c.getString(c.getColumnIndex("loaction"));
			locationEntity.themeId = c.getString(c.getColumnIndex("theme_id"));
			locationEntity.createtime = c.getString(c.getColumnIndex("time"));
			locationEntity.id = c.getString(c.getColumnIndex("id"));
			locationEntity.state = c.getString(c.getColumnIndex("issync"));
		}
		return locationEntity;
	}
	public ContentValues getVaule(LocationEntity location){
		// These are the column values for an insert. state is written to issync, and _id is not
		// included.
		ContentValues values = new ContentValues();
		values.put("loaction", location.locationinfo);
		values.put("time", location.createtime);
		values.put("theme_id", location.themeId);
		values.put("id", location.id);
		values.put("issync", location.state);
		return values;
	}
	
}
