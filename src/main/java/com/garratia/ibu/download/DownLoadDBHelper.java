/*
 * Opens the SQLite database ibudownload.db at version 1 and creates two tables.
 * tb_content_filedownlog holds one row per downloaded file, and tb_content_filedownlogTemp holds a
 * downloaded length per thread id and save path.
 */
package com.garratia.ibu.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownLoadDBHelper extends SQLiteOpenHelper {
	public static final String AUTHORITY = "garratia";
	private static final String DATABASE_NAME = "ibudownload.db";
	private static final int DATABASE_VERSION = 1;

	public DownLoadDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {//下载文件表存储格式
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_filedownlog(id integer primary key autoincrement,"
				+ "filename varchar(300),savefilename varchar(300),downloadurl varchar(500),savepath varchar(100), "
				+ "filesize varchar(30),addtime datetime,state integer,uid varchar(50),filetype varchar(10),icon varchar(20))");
		//文件块表存储格式
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_content_filedownlogTemp"
				+ "(id integer primary key autoincrement, savepath varchar(100), threadid INTEGER, downlength INTEGER,uid varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both CREATE statements use IF NOT EXISTS, so an upgrade only adds missing tables and
		// leaves existing ones and their rows unchanged.
		onCreate(db);
	}
}
