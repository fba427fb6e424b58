/*
 * Gets an SQLite database from a new AppDatabaseHelper on every call, writable unless false is
 * passed, and closes a handle only when it is non-null and still open.
 */
package com.garratia.ibu.location.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBUtil {

	private static final String TAG = "DBUtil";

	public static SQLiteDatabase getDB(Context context) {
		return getDB(context, true);
	}

	public static SQLiteDatabase getDB(Context context, boolean writeable) {
		AppDatabaseHelper dbHelper = new AppDatabaseHelper(context);
		return writeable ? dbHelper.getWritableDatabase() : dbHelper
				.getReadableDatabase();
	}

	public static void closeDB(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

}
