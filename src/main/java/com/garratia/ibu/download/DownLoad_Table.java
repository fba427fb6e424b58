/*
 * Holds the SQLite table names, column names and CREATE TABLE statements for download records.
 * tb_content_filedownlog describes each downloaded file with its name, save name, URL, save path,
 * size, state, owning user, type and icon. tb_content_filedownlogTemp pairs a save path and user
 * with a thread number and its downloaded length. Both statements use IF NOT EXISTS, so running
 * them against a database that already has the tables leaves them unchanged.
 */
package com.garratia.ibu.download;

public final class DownLoad_Table {
	/**
	 * Not referenced by either CREATE statement.
	 */
	public static final String tableName = "DownLoad_Table_UserInfo";
	/******文件下载记录表******/
	public static final String table_filedownlog = "tb_content_filedownlog";
	/******文件下载记录表(多线程数据备份表)******/
	public static final String table_filedownlogTemp = "tb_content_filedownlogTemp";
	/******文件下载存储列名******/
	public static final String SOFT_COLUMN_FILENAME = "filename";//文件名称
	public static final String SOFT_COLUMN_SAVEFILENAME = "savefilename";//存储文件名称
	public static final String SOFT_COLUMN_SAVEPATH = "savepath";//文件存储路径
	public static final String SOFT_COLUMN_DOWNLOADURL = "downloadurl";//下载路径
	public static final String SOFT_COLUMN_FILESIZE = "filesize";//文件大小
	public static final String SOFT_COLUMN_UID = "uid";//文件所属用户
	public static final String SOFT_COLUMN_STATE = "state";//文件状态(安装状态)
	public static final String SOFT_COLUMN_FILETYPE = "filetype";//文件类型
	public static final String SOFT_COLUMN_ICON = "icon";//文件图标
	/******多线程备份表存储列名******/
	public static final String SOFT_COLUMN_DOWNLENGHT = "downlength";//已下载
	public static final String SOFT_COLUMN_THREADID = "threadid";//线程编号
	
	/**
	 * The column list is built from the constants above, so renaming a constant changes the
	 * schema; filesize is stored as text and addtime has no constant of its own.
	 */
	public static final String createTable_filedownlog = "CREATE TABLE IF NOT EXISTS tb_content_filedownlog" + 
	"(" + 
	"id integer primary key autoincrement," + 					//自动编号
	SOFT_COLUMN_FILENAME 	+" varchar(300)"+ ","+ 				//文件名称
	SOFT_COLUMN_SAVEFILENAME 	+" varchar(300)"+ ","+ 			//存储文件名称
	SOFT_COLUMN_DOWNLOADURL	+" varchar(500)"+ ","+ 				//下载路径
	SOFT_COLUMN_SAVEPATH 	+" varchar(100)"+ ", " + 			//文件存储路径
	SOFT_COLUMN_FILESIZE 	+" varchar(30)"+ "," + 				//文件大小
	"addtime datetime"+ "," + 									//添加时间
	SOFT_COLUMN_STATE	+" integer" + "," + 					//文件状态(安装状态)
	SOFT_COLUMN_UID	+" varchar(50)" + "," + 					//文件所属用户
	SOFT_COLUMN_FILETYPE	+" varchar(10)" + "," + 					//文件类型
	SOFT_COLUMN_ICON	+" varchar(20)" + 					//文件图标
	")";
	
	/**
	 * Each row links a thread number to the byte count it has downloaded for one save path and
	 * user.
	 */
	public static final String createTable_filedownlogtemp = "CREATE TABLE IF NOT EXISTS tb_content_filedownlogTemp" + 
	"(" + 
	"id integer primary key autoincrement, " + 					//自动编号
	SOFT_COLUMN_SAVEPATH 	+" varchar(100)"+ ", " + 			//文件存储路径
	SOFT_COLUMN_THREADID + " INTEGER" + ", " + 				//线程编号
	SOFT_COLUMN_DOWNLENGHT + " INTEGER" + "," + 				//已下载
	SOFT_COLUMN_UID	+" varchar(50)" + 					//文件所属用户
	")";
}
