package com.garratia.ibu.location.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * @ClassName:AppDatabaseHelper
 * @Description:创建数据库的类
 *
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "AppDatabaseHelper";
	
	private Context context;

	/**
	 * 当前数据库的版本号
	 */
	private static final int INIT_VERSION = 1;
	
	/**
	 * 数据库的名字
	 */
	private static final String DATABASE_NAME = "app.db";
	
	/**
	 * 
	 * @Title:AppDatabaseHelper
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public AppDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Kept for later use by the helper.
		this.context = context;
	}

	/**
	 * 
	 * @Title:AppDatabaseHelper
	 * @param context
	 */
	public AppDatabaseHelper(Context context) {
		// Raising INIT_VERSION makes the framework call onUpgrade on files still at the older
		// version.
		super(context, DATABASE_NAME, null, INIT_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 信息类的表存放，t_loaction:定位表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_loaction ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "loaction TEXT , " +  
				"id TEXT ," +
				"theme_id TEXT , " +
				"issync TEXT ," +
				"time TEXT )");
		
		// 信息类的表存放，t_picture:图片文件表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_picture ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "path TEXT , " +
				"theme_id TEXT , " +
				"id TEXT, "+
				"iconurl TEXT ,"+
				"imgurl TEXT ,"+
				"size INTEGER , " +
				"issync TEXT , " +
				"isdelete INTEGER , " +
				"name TEXT , " +
				"time TEXT , " +
				"iconpath TEXT )");

		// 信息类的表存放，t_record:录音表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_record ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "size INTEGER , " +
				"mediaurl TEXT, "+
				"id TEXT, "+
				"ownername TEXT, "+
				"issync TEXT , " +
				"isdelete INTEGER , " +
				"path TEXT , " +
				"time TEXT , " +
				" timeLength TEXT ," +
				"theme_id TEXT ," +
				"name TEXT )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the tables on this handle, so the open database is the one rebuilt whatever
		// name the helper was built with.
		db.execSQL("DROP TABLE IF EXISTS t_loaction");
		db.execSQL("DROP TABLE IF EXISTS t_picture");
		db.execSQL("DROP TABLE IF EXISTS t_record");
		// Every statement in onCreate uses IF NOT EXISTS, so calling it again here creates
		// the tables on this handle.
		onCreate(db);
	}

}
