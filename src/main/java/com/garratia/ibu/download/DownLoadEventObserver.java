/*
 * Callback contract for download progress, keyed by task uid: events (success 0, fail -1, session
 * timeout 1, data update 2), size progress and state changes. DownLoadEngine implements it.
 */
package com.garratia.ibu.download;

/**
 * 下载状态监听器
 */
public interface DownLoadEventObserver {

	public final static int DOWNLOAD_SUCESS = 0;// 下载成功
	public final static int DOWNLOAD_FAIL = -1;// 下载失败
	public final static int DOWNLOAD_SESSION_TIMEOUT = 1;// 下载会话超时
	public final static int DOWNLOAD_DATA_UPDATE = 2; // 下载有更新
	public void onDownloadEvent(String uuid, int event);

	public void onDownloadDataChanged(String uuid, int totalsize, int size);

	public void onDownloadStateChanged(String uuid, int state);
}
