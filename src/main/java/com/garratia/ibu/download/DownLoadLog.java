/*
 * Stores download records in two SQLite tables reached through one helper. tb_content_filedownlog
 * has one row per file with its url, size, save path and a numeric state, and
 * tb_content_filedownlogTemp has per-thread downloaded lengths keyed by uid and thread id. Every
 * query and update takes the shared ReentrantLock, opens a database handle, runs its SQL and
 * closes the handle before unlocking, so calls from different threads run one at a time. save
 * inserts the thread rows and update only changes rows that already exist. Reads rebuild
 * DownLoadTask objects: state 1 rows form the finished list, and all other rows form the
 * unfinished list.
 */
package com.garratia.ibu.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 保存下载数据，包括下载列表、下载状态、下载线程日志信息
 * 
 */
public class DownLoadLog {
	/**
	 * Source of every SQLiteDatabase handle; each method opens its own handle and closes it before
	 * the lock is released.
	 */
	private DownLoadDBHelper openHelper;
	/**
	 * 锁
	 */
	private Lock mLock = null;

	/**
	 * One lock per instance, so two DownLoadLog objects do not serialize against each other even
	 * when they use the same database.
	 */
	public DownLoadLog(Context context) {
		this.openHelper = new DownLoadDBHelper(context);
		mLock = new ReentrantLock();
	}

	/*********************
	 * 创建文件下载列表
	 *************/

	public void saveFile(String uid, String filename, String savefilename,
			String downloadurl, String filesize, String downLoadState,
			String savepath, String fileType, String icon) {

		mLock.lock();

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();

			// addtime is the Date.toString text of the current time, and state is stored exactly
			// as the caller passes it.
			String sql = "insert into tb_content_filedownlog(uid,filename,savefilename,downloadurl,filesize,addtime,state,savepath,filetype,icon)"
					+ "values(?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { uid, filename, savefilename,
					downloadurl, filesize, String.valueOf(new Date()),
					downLoadState, savepath, fileType, icon });
		} catch (Exception ex) {
			// Failures are only printed; the caller is not told that the row was not inserted.
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}

		mLock.unlock();
	}


	/**
	 * 从下载列表中获取下载信息
	 * 
	 * @param list
	 */
	public void getDownLoadList(ArrayList<DownLoadTask> list) {
		// Appends to the caller's list without clearing it first, so calling twice with the same
		// list gives every task twice.
		mLock.lock();
		Log.e("getDownLoadList", "**********getDownLoadList***********");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Cursor recordCursor = null;
		try {
			db = openHelper.getWritableDatabase();

			DownLoadTask fileInfo = null;

			String sql = "select uid,filename,savefilename,downloadurl,filesize,addtime,state,savepath,filetype,icon from tb_content_filedownlog where state!=1";

			cursor = db.rawQuery(sql, null);
			// filesize is stored as text and parsed with Integer.parseInt; a non-numeric value
			// throws, the catch below ends the whole loop, and only the tasks added before that
			// row stay in the list.
			while (cursor.moveToNext()) {
				fileInfo = new DownLoadTask();

				// 文件ID
				fileInfo.setUid(cursor.getString(0));
				// 文件名称
				fileInfo.setFileName(cursor.getString(1));
				// 存储文件名称
				fileInfo.setSaveName(cursor.getString(2));
				// 文件Url
				fileInfo.setDownLoadUrl(cursor.getString(3));
				// 文件大小
				int i = Integer.parseInt(cursor.getString(4));
				fileInfo.setFileSize(i);
				// 下载状态
				fileInfo.setDownLoadState(cursor.getInt(6));
				// 存储路径
				fileInfo.setSavePath(cursor.getString(7));

				fileInfo.setFileType(cursor.getString(8));
				fileInfo.setIcon(cursor.getString(9));

				// 获取已下载大小
				String subsql = "select threadid, downlength from  tb_content_filedownlogTemp  where uid=?";

				// One sub-query per file sums the downlength of all its threads; for example,
				// threads with 1000 and 2500 give 3500, and a file with no thread rows gets 0.
				recordCursor = db.rawQuery(subsql,
						new String[] { String.valueOf(fileInfo.getUid()) });
				int sumSize = 0;
				while (recordCursor.moveToNext()) {
					sumSize += recordCursor.getInt(1);
				}
				// Closed and nulled at once so that the next row opens a fresh cursor and the
				// finally block does not close this one again.
				recordCursor.close();
				recordCursor = null;
				Log.e("aaa", "sumSize:" + sumSize);
				fileInfo.setDownLoadedSize(sumSize);

				// A stored state of 3 is reported as 2 to the caller; the database row itself is
				// not changed.
				if (fileInfo.getDownLoadState() == 3) {
					fileInfo.setDownLoadState(2);
				}

				// The SQL already excludes state 1, so this check repeats that filter on the int
				// value read from the row.
				if (fileInfo.getDownLoadState() != 1)// 不是已下载状态
				{
					list.add(fileInfo);
				}
				Log.e("DownloadList", fileInfo.toString());
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (recordCursor != null) {
				recordCursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		Log.e("getDownLoadList===================", "downloadingList size="
				+ list.size());
		mLock.unlock();
	}


	/**
	 * 获取每条线程已经下载的文件长度
	 */
	public Map<Integer, Integer> getData(String uid) {
		// Builds a map from thread id to downloaded length. No rows gives an empty map, and a
		// failure before the map is created returns null. If a thread id appears twice, the last
		// row read wins.
		mLock.lock();
		Log.e("getData", "*********uid=" + uid);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Map<Integer, Integer> data = null;
		try {

			db = openHelper.getReadableDatabase();

			cursor = db
					.rawQuery(
							"select threadid, downlength from  tb_content_filedownlogTemp  where uid=?",
							new String[] { String.valueOf(uid) });
			data = new HashMap<Integer, Integer>();
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		mLock.unlock();
		return data;
	}

	/**
	 * 保存每条线程已经下载的文件长度
	 * 
	 * @param savepath
	 * @param map
	 */
	public void save(String uid, String savepath, Map<Integer, Integer> map) {
		// All entries are inserted in one transaction, so either all of them are stored or none
		// are. With no catch here, exceptions reach the caller, while the nested finally still
		// ends the transaction, closes the handle and unlocks.
		mLock.lock();
		SQLiteDatabase db = null;
		try {

			db = openHelper.getWritableDatabase();

			db.beginTransaction();
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(

				"insert into  tb_content_filedownlogTemp(savepath, threadid, downlength,uid) values(?,?,?,?)",
						new Object[] { savepath, entry.getKey(),
								entry.getValue(), uid });
			}
			// Without this mark, endTransaction rolls back every insert above.
			db.setTransactionSuccessful();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			} finally {
				mLock.unlock();
			}
		}

	}

	/**
	 * 实时更新每条线程已经下载的文件长度
	 * 
	 * @param savepath
	 * @param map
	 */
	public void update(String uid, String savepath, Map<Integer, Integer> map) {
		// Overwrites downlength only for rows that save created; an entry with no matching uid and
		// thread id changes nothing. All the updates commit together.
		mLock.lock();

		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.beginTransaction();
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(

				"update tb_content_filedownlogTemp set downlength=? where uid=? and threadid=?",
						new Object[] { entry.getValue(), uid, entry.getKey() });
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		mLock.unlock();
	}

	/**
	 * 当文件下载完成后，删除对应的线程信息
	 * 
	 * @param uid
	 */
	public void delete(String uid) {
		// Removes only the per-thread progress rows; the file row in tb_content_filedownlog stays.
		mLock.lock();
		SQLiteDatabase db = null;
		try {

			String sql = "delete from tb_content_filedownlogTemp where  uid=?";

			Log.e("", "*********delete sql=" + sql);

			db = openHelper.getWritableDatabase();

			db.execSQL(sql, new Object[] { uid });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		mLock.unlock();
		System.out.println("=======delete==============");
	}

	/**
	 * 删除一条文件
	 * 
	 * @param uid
	 */
	public void deleteFromDownLoadLog(String uid) {
		// Removes only the file row; its thread rows stay unless delete is also called.
		mLock.lock();

		SQLiteDatabase db = null;
		try {
			String sql = "delete from tb_content_filedownlog where  uid=?";
			Log.e("", "*********delete sql=" + sql);
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, new Object[] { uid });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		mLock.unlock();
	}

	/**
	 * Returns the savepath of the last matching row the cursor yields, or an empty string when
	 * nothing matches or the query fails.
	 */
	public String getSavepath(String uid) {
		mLock.lock();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String savepath = "";
		try {

			db = openHelper.getWritableDatabase();

			String sql = "select savepath from tb_content_filedownlog where uid=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
			while (cursor.moveToNext()) {
				savepath = cursor.getString(0);
			}
			// Closed and nulled here so that the finally block skips it.
			cursor.close();
			cursor = null;


		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		mLock.unlock();
		return savepath;

	}

	// ///////////////////////////已下载列表start////////////////////////////////////////////

	/**
	 * 获取已下载列表，没有记录时返回null
	 * 
	 **********************/
	public List<DownLoadTask> GetDownLoadList() {
		// Finished list: rows with state 1, each task forced to state 1, with filesize read as an
		// int. Returns null when there are no such rows or the query itself throws. An exception
		// inside the loop returns the tasks built up to that point.
		mLock.lock();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<DownLoadTask> downList = null;

		try {
			db = openHelper.getReadableDatabase();
			cursor = db.query("tb_content_filedownlog", null, "state=1", null,
					null, null, null);
			downList = new ArrayList<DownLoadTask>();
			if (cursor != null && cursor.getCount() != 0) {

				int columnIndex_uid = cursor.getColumnIndex("uid");
				int columnIndex_filename = cursor.getColumnIndex("filename");
				// Despite its name, this is the index of the downloadurl column, which feeds
				// setDownLoadUrl.
				int columnIndex_savepath = cursor.getColumnIndex("downloadurl");
				int columnIndex_totalsize = cursor.getColumnIndex("filesize");

				int filesavename = cursor.getColumnIndex("savefilename");
				int savePath = cursor.getColumnIndex("savepath");
				int fileType = cursor.getColumnIndex("filetype");
				int iconindex = cursor.getColumnIndex("icon");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					DownLoadTask task = new DownLoadTask();

					task.setUid(cursor.getString(columnIndex_uid));// 编号
					task.setFileName(cursor.getString(columnIndex_filename));// 名称
					task.setDownLoadUrl(cursor.getString(columnIndex_savepath));// 下载地址
					task.setFileSize(cursor.getInt(columnIndex_totalsize));// 总大小
					task.setSaveName(cursor.getString(filesavename));// 存储名称
					task.setSavePath(cursor.getString(savePath));
					task.setFileType(cursor.getString(fileType));// 类型
					task.setIcon(cursor.getString(iconindex));

					task.setDownLoadState(1);

					downList.add(task);
					cursor.moveToNext();
				}

			} else {
				// The unlock after the finally block is skipped by this return, so the lock is
				// released here; the finally still closes the cursor and the handle.
				mLock.unlock();
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				System.out.println("======cursor!=null=======");
				cursor.close();
			}
			if (db != null) {
				System.out.println("======db!=null=======");
				db.close();
			}
		}

		mLock.unlock();

		return downList;
	}

	/**
	 * 将所有未下载完成的任务状态修改为2
	 ********************/
	public void PassAllTask() {
		// One statement moves every row whose state is not 1 to 2; for example, rows in states 0,
		// 2 and 3 all become 2.
		String sql = "update tb_content_filedownlog set state=2 where state!=1";
		updateBySQL(sql);
	}

	/***********************
	 * 修改下载状态
	 **********************/
	public void updateState(String uuid, int state) {
		String sql = "update tb_content_filedownlog set state=?"
				+ " where  uid=?";
		updateBySQL(sql, state, uuid);
	}

	/***********************
	 * 修改下载状态，文件大小
	 **********************/
	public void updateLog(String uuid, int state, String fileSize) {
		String sql = "update tb_content_filedownlog set filesize=?"
				+ ",state=?" + " where  uid=?";
		// The bind order follows the placeholders: filesize, then state, then uid.
		updateBySQL(sql, fileSize, state, uuid);
	}

	/***********************
	 * 修改下载状态，文件大小，存储路径
	 **********************/
	public void updateLog(String uuid, String fileSize, String savePath) {
		// Marks the file as finished (state '1') and records its final size and path in a single
		// update.
		String sql = "update tb_content_filedownlog set state='1'" + ", "

		+ "filesize=?" + ", " + "savepath=?"
				+ " where uid=?";
		updateBySQL(sql, fileSize, savePath, uuid);

	}

	/**
	 * Shared executor for the update methods. The bind arguments fill the ? placeholders in order,
	 * and exceptions are printed rather than thrown.
	 */
	private void updateBySQL(String sql, Object... bindArgs) {
		mLock.lock();
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		mLock.unlock();
	}



}
