package com.garratia.ibu.location.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * @ClassName:DBChatUtil
 *
 */
public class DBChatUtil {

	private static final String TAG = "DBChatUtil";

	/**
	 * 根据默认参数创建数据库对象
	 * 
	 * @param ctx
	 *            当前环境上下文对象
	 * @return 返回创建的数据库对象
	 */
	public static SQLiteDatabase getDB(Context ctx) {
		// Callers that do not choose get a writable handle.
		return getDB(ctx, true);
	}

	/**
	 * 创建数据库对象
	 * 
	 * @param ctx
	 *            当前环境上下文对象
	 * @param writeAbled
	 *            用于标记是否以可写的方式打开数据库
	 * @return 返回创建的数据库对象
	 */
	public static SQLiteDatabase getDB(Context ctx, boolean writeAbled) {
		// Each call builds a new helper, so callers get a separate connection and should release
		// it with closeDB.
		ChatDatabaseHelper helper = new ChatDatabaseHelper(ctx);
		SQLiteDatabase db;
		if (writeAbled) {
			db = helper.getWritableDatabase();
		} else {
			db = helper.getReadableDatabase();
		}
		return db;
	}

	/**
	 * 关闭数据库对象
	 * 
	 * @param db
	 *            待关闭的数据库对象
	 */
	public static void closeDB(SQLiteDatabase db) {
		// Null or already closed handles are ignored, so calling this twice is harmless.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

}
