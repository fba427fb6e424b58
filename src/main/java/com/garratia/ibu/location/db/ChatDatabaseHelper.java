/*
 * Creates and maintains the SQLite schema for chat history, contacts, groups, favourites, cards
 * and cached files. onCreate creates every table with IF NOT EXISTS, and onUpgrade runs it again
 * after its version step, so tables that already exist keep their rows. tabbleIsExist and
 * checkColumnExists look at the schema, and dbUpdate uses tabbleIsExist to add t_messagelist and
 * t_chatrecord to the ChatRoomHistory.db file when they are missing. dbUpdate opens that file on
 * its own handle through the stored context, while tabbleIsExist queries through the helper's own
 * readable database.
 */
package com.garratia.ibu.location.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 * @ClassName:ChatDatabaseHelper
 * @Description:创建数据库的类
 *
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Log tag used by checkColumnExists when its query throws.
	 */
	private static final String TAG = "ChatDatabaseHelper";
	
	/**
	 * Read only by dbUpdate, which needs a Context to open the database file directly instead of
	 * through the helper.
	 */
	private Context context;

	/**
	 * 当前数据库的版本号
	 */
	private static final int INIT_VERSION = 2;
	
	/**
	 * 数据库的名字
	 */
	private static final String DATABASE_NAME = "ChatRoomHistory.db";
	/**
	 * 
	 * @Title:ChatDatabaseHelper
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public ChatDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The name passed here may differ from ChatRoomHistory.db, but dbUpdate still opens that
		// fixed file name, so its checks and inserts can reach a different file from the one this
		// helper manages.
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * 
	 * @Title:ChatDatabaseHelper
	 * @param context
	 */
	public ChatDatabaseHelper(Context context) {
		// Version 2 is what SQLiteOpenHelper compares with the stored schema version on the first
		// getWritableDatabase or getReadableDatabase call: a new file runs onCreate, and a file at
		// version 1 runs onUpgrade(db, 1, 2).
		super(context, DATABASE_NAME, null, INIT_VERSION);
		this.context = context;
	}

	/**
	 * Every statement uses IF NOT EXISTS, so calling this on an existing database creates only the
	 * missing tables and leaves the others and their rows as they are.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 信息类的表存放，t_chatrecord:聊天记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_chatrecord ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "roomId VARCHAR(50)"
				+ ", logo TEXT"
				+ ", roomName VARCHAR(50)"
				+ ", sender VARCHAR(50)"
				+ ", type INTEGER" /*0:文本 1:语音2:图片*/
				+ ", content TEXT" /*内容*/
				+ ", sendTime INT64" /*发送时间*/
				+ ", isSend INTEGER" /*已发状态  0:收到的消息 1:自己发的消息*/
				+ ", isread INTEGER" /*是否已读  0:未读 1:已读*/
				+ ", isdelete INTEGER" /*是否删除 0:未删除 1:已经删除*/
				+ ", thumbWidth INTEGER" /*缩略图宽度*/
				+ ", recordTime INTEGER" /*录音时长 单位：s*/
				+ ", status INTEGER" /*状态 0:失败 1:成功 2:正在发送*/
				+ ", thumbUrl VARCHAR(100)" /*缩略图路径：下载失败用于重试下载*/
				+ ", nickName VARCHAR(50)" /*发送方昵称*/
				+ ", msgID VARCHAR(50)" /*信息ID*/
				+ ", thumbHeight INTEGER" /*缩略图高度*/
				+ ")");

		
		// 信息类的表存放，t_chatroom:群聊表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_chatroom ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "roomId VARCHAR(50)"
				+ ", roomName VARCHAR(50)"
				+ ", userName VARCHAR(50) "
				+ ")");

		
		// 信息类的表存放，t_roommember:群聊用户表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_roommember ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "roomId VARCHAR(50)"
				+ ", nickName VARCHAR(50)"
				+ ", uID VARCHAR(50)"
				+ ", userName VARCHAR(50) "
				+ ")");

		
		// 信息类的表存放，t_messagelist:消息总表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_messagelist ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "roomid VARCHAR(50)"
				+ ", nickname VARCHAR(50)"
				+ ", message TEXT "
				+ ", username VARCHAR(50)"
				+ ",time INTEGER"
				+ ", isUp INTEGER"
				+ ", sender VARCHAR(50)"
				+ ",unread_count INTEGER "
				+ ")");

		

		 // 信息类的表存放，t_friendworkmates:
		db.execSQL("CREATE TABLE IF NOT EXISTS t_friendworkmates ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
			+ "source INTEGER"
			+ ", nickname VARCHAR(50)"
			+ ", signature VARCHAR(50)"
			+ ",  username VARCHAR(50)"
			+ ",user VARCHAR(50)"
			+ ",contact_id VARCHAR(50)"
			+ ",avatar_url VARCHAR(250)"
			+ ",wallpaper_url VARCHAR(250)"
			+ ",sex VARCHAR(50) "
			+ ")");

		// 信息类的表存放，t_group:
		db.execSQL("CREATE TABLE IF NOT EXISTS t_group ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "roomID INTEGER"
				+ ", roomName VARCHAR(50)"
				+ ", userName VARCHAR(50)"
				+ ", createDate VARCHAR(50)"
				+ ", isGroup VARCHAR(50)"
				+ ", ownerAccount VARCHAR(50) "
				+ ")");

		// 信息类的表存放，t_groupsmember:
		db.execSQL("CREATE TABLE IF NOT EXISTS t_groupsmember ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "roomID INTEGER"
				+ ", account VARCHAR(50)"
				+ ", userName VARCHAR(50)"
				+ ", employeeName VARCHAR(50)"
				+ ", state VARCHAR(50)"
				+ ", isOwner VARCHAR(50)"
				+ ", isRec VARCHAR(50) "
				+ ")");

		// 信息类的表存放，t_fav:收藏类
		db.execSQL("CREATE TABLE IF NOT EXISTS t_fav ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "userName VARCHAR(50)"
				+ ", favType VARCHAR(50)"
				+ ", favID VARCHAR(50)"
				+ ", state VARCHAR(50)"
				+ ", createDate VARCHAR(50)"
				+ ", content text"
				+ ", busiID VARCHAR(50) "
				+ ")");

		// 信息类的表存放，t_busi:业务缓存类
		db.execSQL("CREATE TABLE IF NOT EXISTS t_busi ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "filePath VARCHAR(300)"
				+ ", type VARCHAR(10) "
				+ ", userName VARCHAR(50)"
				+ ", extraStr VARCHAR(50)"
				+ ", createDate VARCHAR(50)"
				+ ", filename VARCHAR(50)"
				+ ", busiID VARCHAR(50) "
				+ ")");
		// 信息类的表存放，t_cardGroup:名片夹类
		db.execSQL("CREATE TABLE IF NOT EXISTS t_cardGroup ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "groupName VARCHAR(300)"
				+ ", groupID VARCHAR(50)"
				+ ", userName VARCHAR(50) "
				+ " "
				+ ")");

		// 信息类的表存放，t_card:名片类
		db.execSQL("CREATE TABLE IF NOT EXISTS t_card ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "cardID VARCHAR(300)" + ", cardContent text "
				+ ", cardImage VARCHAR(100)" + ", uuid VARCHAR(100)"
				+ ", isSync VARCHAR(10)" + ", createDate INTEGER "
				+ ", attentAccount VARCHAR(100)"
				+ ", attentEmployeeName VARCHAR(100)"
				 + ", userName VARCHAR(50) "
				+ " " + ")");


		// 信息类的表存放，t_file:文件类
		db.execSQL("CREATE TABLE IF NOT EXISTS t_file ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "fileID VARCHAR(50)"
				+ ", blockList VARCHAR(50)"
				+ ", fileName text "
				+ ", createDate INTEGER "
				+ ",  userName VARCHAR(50) "
				+ " " + ")");
		// 信息类的表存放，t_schedule:
		db.execSQL("CREATE TABLE IF NOT EXISTS t_schedule ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
			+ "filePath VARCHAR(300)"
			+ ", type VARCHAR(10) "
			+ ", userName VARCHAR(50)"
			+ ", extraStr VARCHAR(50)"
			+ ", createDate VARCHAR(50)"
			+ ", filename VARCHAR(50)"
			+ ", busiID VARCHAR(50) "
			+ ")");
		// 信息类的表存放，t_advocate:
		db.execSQL("CREATE TABLE IF NOT EXISTS t_advocate ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
			+ "cardid VARCHAR(300)"
			+ ", imgUrl VARCHAR(300)"
			+ ", type VARCHAR(30)"
			+ ", imgMiNiUrl VARCHAR(300)"
			+ ", create_date VARCHAR(300)"
			+ ", busiID VARCHAR(50) "
			+ ")");
	}

	/**
	 * onUpgrade()数据库更新时调用
	 * @param db    SQLiteDatabase数据库
	 * @param oldVersion    旧版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 adds the column, for example oldVersion 1 and newVersion 2
		// runs the ALTER and then onCreate. Any other pair only runs onCreate. A fresh version 2
		// database gets wallpaper_url from onCreate instead.
		if (1 == oldVersion && 2 == newVersion){
			// 添加wallpaper字段
			db.execSQL("alter table t_friendworkmates add column wallpaper_url varchar(256)");
		}
		// Creates any table added since the old version. Existing tables are kept because of IF
		// NOT EXISTS.
		onCreate(db);
	}
	/**
	 * Returns true only when sqlite_master lists a table with the trimmed name. A null name, no
	 * row, or any exception gives false.
	 */
	public boolean tabbleIsExist(String tableName,SQLiteDatabase db){
		boolean result = false;
		if(tableName == null){
			return false;
		}

		try {
			// The handle passed in is replaced here, so the lookup always runs on this helper's
			// readable database, not on the one the caller gave.
			db=this.getReadableDatabase();

			// count(*) returns one row, so moveToNext is true whenever the query runs. The count
			// is 1 for an existing table and 0 otherwise.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";

			Cursor cursor=db.rawQuery(sql, new String[]{tableName.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);

				if(count>0){

					result = true;
				}

			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();

		}

		return result;
	}
	/**
	 * 判断某张表中是否存在某字段
	 *
	 * @param db
	 * @param tableName  表名
	 * @param columnName 列名
	 * @return
	 */
	public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		// Starts false, so a failed query or a missing column both return false.
		boolean result = false;
		Cursor cursor = null;

		try {
			// This reads the table's column names from an empty result, so only an exact column
			// name matches.
			cursor = db.query(tableName, null, null, null, null, null, null, "0");
			// getColumnIndex gives -1 for a name not in the result's columns. The comparison is
			// exact, so "_ID" does not match "_id".
			if (null != cursor && cursor.getColumnIndex(columnName) != -1) {
				result = true;
				// Returning here still runs the finally block, so the cursor is closed on this
				// path too.
				return true;
			}

			result = false;

		} catch (Exception e) {
			// A missing table makes the query throw, which lands here and leaves the result false.
			Log.e(TAG, "checkColumnExists2..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	// 确保ChatRoomHistory.db中存在t_messagelist、t_chatrecord表,不存在则创建
	public void dbUpdate(){
		// Opens or creates the file directly with private mode, bypassing the helper's version
		// check, so onCreate and onUpgrade are not triggered by this call.
		SQLiteDatabase db= this.context.openOrCreateDatabase("ChatRoomHistory.db", Context.MODE_PRIVATE, null);

		//如果t_messagelist表不存在则创建
		if(!tabbleIsExist("t_messagelist", db)){
			// 信息类的表存放，t_messagelist:消息总表

			db.execSQL("CREATE TABLE IF NOT EXISTS t_messagelist ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "roomid VARCHAR(50)"
					+ ", nickname VARCHAR(50)"
					+ ", message TEXT "
					+ ", username VARCHAR(50)"
					+ ",time INTEGER"
					+ ", isUp INTEGER"
					+ ", sender VARCHAR(50)"
					+ ",unread_count INTEGER "
					+ ")");
		}


		//如果t_chatrecord表不存在则创建
		if(!tabbleIsExist("t_chatrecord", db)){
			// 信息类的表存放，t_chatrecord:聊天记录表

			db.execSQL("CREATE TABLE IF NOT EXISTS t_chatrecord ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "roomId VARCHAR(50)"
					+ ", logo TEXT"
					+ ", roomName VARCHAR(50)"
					+ ", sender VARCHAR(50)"
					+ ", type INTEGER" /*0:文本 1:语音2:图片*/
					+ ", content TEXT" /*内容*/
					+ ", sendTime INT64" /*发送时间*/
					+ ", isSend INTEGER" /*已发状态  0:收到的消息 1:自己发的消息*/
					+ ", isread INTEGER" /*是否已读  0:未读 1:已读*/
					+ ", isdelete INTEGER" /*是否删除 0:未删除 1:已经删除*/
					+ ", thumbWidth INTEGER" /*缩略图宽度*/
					+ ", recordTime INTEGER" /*录音时长 单位：s*/
					+ ", status INTEGER" /*状态 0:失败 1:成功 2:正在发送*/
					+ ", thumbUrl VARCHAR(100)" /*缩略图路径：下载失败用于重试下载*/
					+ ", nickName VARCHAR(50)" /*发送方昵称*/
					+ ", msgID VARCHAR(50)" /*信息ID*/
					+ ", thumbHeight INTEGER" /*缩略图高度*/
					+ ")");
		}else{
			if(!checkColumnExists(db, "t_chatrecord", "_id")){
			}
		}
		// Closes only the handle opened above. The readable database that tabbleIsExist opened
		// through the helper stays open.
		db.close();


	}


}
