/*
 * Keeps two queues of download connections and limits how many of each run at once. Small-file
 * downloads (DownloadConnect) start when added, as long as the queue size is within
 * maxDrawableThread. When one is removed, removeDownload starts any entries that are not running
 * among the first maxDrawableThread. Background file downloads (DownloadFileConnect) go into a
 * second queue. Every add, pause, cancel or remove on that queue ends in
 * checkHasStartDownLoadConnect, which counts entries in state 3 and starts entries in state 0
 * until maxDownLoadThread are running. The limits are static, so all instances share them;
 * getInstance hands out one lazily created factory.
 */
package com.garratia.ibu.download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CommonUtils;

import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <b>HTTP连接线程工厂类</b>
 * 
 */
public class HttpThreadFactory {

	/**
	 * Background download queue, created on first add, so every method that reads it checks it for
	 * null first.
	 */
	private Vector<DownloadFileConnect> downloadV;
	/**
	 * Small-file queue in arrival order; only its first maxDrawableThread entries are ever started
	 * by this class.
	 */
	private Vector<DownloadConnect> iconv;
	// 请求服务线程最大数目
	public static int maxHttpConnectThread = 3;
	// 加载ICON线程最大数目
	public static int maxDrawableThread = 3;

	/**
	 * Shared factory built by the first getInstance call; the constructor does not use the context
	 * it is given.
	 */
	private static HttpThreadFactory threadFactory;
	// 后台下载线程最大数目
	public static int maxDownLoadThread = 1;
	/**
	 * Serialises passes of checkHasStartDownLoadConnect so that two passes do not count and start
	 * entries at the same time.
	 */
	private Lock mLock = null;

	public HttpThreadFactory(Context context) {
		mLock = new ReentrantLock();
	}

	public static HttpThreadFactory getInstance(Context context) {
		if (threadFactory == null) {
			threadFactory = new HttpThreadFactory(context);
		}
		return threadFactory;
	}

	/**
	 * 设置最大服务连接线程数
	 * @param max
	 *            :不小于1才有效
	 */
	public void setMaxHttpConnectThread(int max) {
		// Values below 1 are ignored and the old limit stays; because the field is static, the
		// change applies to every instance.
		if (max >= 1) {
			maxHttpConnectThread = max;
		}
	}

	/**
	 * 获得最大服务连接线程数
	 */
	public int getMaxHttpConnectThread() {
		return maxHttpConnectThread;
	}

	/**
	 * 设置最大头像下载线程数
	 * @param max
	 *            :不小于1才有效
	 */
	public void setMaxDrawableThread(int max) {
		if (max >= 1) {
			maxDrawableThread = max;
		}
	}

	/**
	 * 获得最大头像下载线程数
	 */
	public int getMaxDrawableThread() {
		return maxDrawableThread;
	}

	/**
	 * 设置最大后台下载线程数
	 * @param max
	 *            :不小于1才有效
	 */
	public void setMaxDownLoadThread(int max) {
		if (max >= 1) {
			maxDownLoadThread = max;
		}
	}

	/**
	 * 获得最大后台下载线程数
	 */
	public int getMaxDownLoadThread() {
		return maxDownLoadThread;
	}

	/**
	 * 往线程工厂中添加新的下载线程，未超过最大数目时立即启动
	 * @param c
	 *            :下载连接
	 */
	public void AddDownloadThreads(DownloadConnect c) {
		if (iconv == null) {
			iconv = new Vector<DownloadConnect>();
		}
		iconv.add(c);
		// The new entry starts only if it lands within the limit: with a limit of 3, the fourth
		// add makes the size 4, so that entry waits until removeDownload starts it.
		if (iconv.size() <= maxDrawableThread) {
			c.startThread();
		}
	}

	/**
	 * 下载结束后调用，移除由线程工厂托管的线程引用
	 */
	public void removeDownload(DownloadConnect connect) {
		// Nothing to remove or restart when the queue was never created or is already empty.
		if (iconv == null || iconv.size() <= 0) {
			return;
		}
		if (iconv.contains(connect)) {
			iconv.remove(connect);
		}

		// 自动开启新线程
		int n = iconv.size();
		// 最多检测maxDrawableThread条
		n = n > maxDrawableThread ? maxDrawableThread : n;
		try {
			for (int i = 0; i < n; i++) {
				// Stops early if the vector has become shorter than n while the loop runs.
				if (i >= iconv.size()) {
					break;
				}
				DownloadConnect v = iconv.elementAt(i);
				// Entries whose isRun is already true are skipped, so a running download is not
				// started a second time.
				if (!v.isRun) {
					v.startThread();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 往线程工厂中添加新的后台下载线程
	 * @param c
	 *            :后台下载连接
	 */
	public void AddDownloadThreads(DownloadFileConnect c) {

		if (downloadV == null) {
			downloadV = new Vector<DownloadFileConnect>();
		}
		// Whether this entry may start is left to the shared pass, which applies
		// maxDownLoadThread.
		downloadV.add(c);
		// 如果当前下载线程数小于指定数
		checkHasStartDownLoadConnect();

	}

	/**
	 * 暂停某个下载线程
	 * @param index
	 */
	public void pauseDownLoadConnect(int index) {
		if (downloadV == null) {
			return;
		}
		// An index out of range is ignored, but the start pass below still runs.
		if (index >= 0 && index < downloadV.size()) {
			DownloadFileConnect c = downloadV.elementAt(index);
			c.pauseDownLoad();
		}
		checkHasStartDownLoadConnect();
	}

	public void startDownLoadConnect(int index) {

	}

	public void checkHasStartDownLoadConnect() {

		mLock.lock();
		try {
		// A return inside the try still reaches the finally block, so the lock is always released.
		if (downloadV == null) {
			return;
		}
		int runThreadNum = 0;
		int size;
		size = downloadV.size();

		// 统计正在下载(状态3)的线程数
		for (int i = 0; i < size; i++) {
			DownloadFileConnect connect = downloadV.get(i);
			if (connect.getDownLoadState() == 3) {
				runThreadNum++;
			}
		}

		int curRunNum = runThreadNum;
		// With a limit of 1 and one entry in state 3, nothing starts; with none in state 3, the
		// first state-0 entry in queue order starts, curRunNum becomes 1, and later waiting
		// entries stay idle.
		if (curRunNum < HttpThreadFactory.maxDownLoadThread) {
			// 启动等待中(状态0)的线程，直到达到最大数目
			for (int i = 0, size1 = downloadV.size(); i < size1; i++) {
				DownloadFileConnect connect = downloadV.get(i);
				if (connect.getDownLoadState() == 0 && curRunNum < HttpThreadFactory.maxDownLoadThread) {
					curRunNum++;
					Log.e("checkHasStartDownLoad", "checkHasStartDownLoad--------->>>start");
					connect.preareStartThread();
				}
			}
		}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * 取消某个下载线程 因为取消后,downloadV的下个位置将提前,因此不能通过该索引循环删除
	 * 
	 * @param index
	 */
	public void cancelDownloadConnect(int index) {
		if (downloadV == null) {
			return;
		}
		// The entry is cancelled before it leaves the vector; the check below can then hand its
		// slot to a waiting entry.
		if (index >= 0 && index < downloadV.size()) {
			downloadV.elementAt(index).cancleDownLoad();
			downloadV.remove(index);
		}
		checkHasStartDownLoadConnect();
	}

	/**
	 * 取消某个下载线程
	 * 
	 * @param c
	 */
	public void cancelDownloadConnect(DownloadFileConnect c) {
		if (downloadV == null || downloadV.size() <= 0) {
			return;
		}
		if (downloadV.contains(c)) {
			c.cancleDownLoad();
			downloadV.remove(c);
		}
		checkHasStartDownLoadConnect();
	}

	/**
	 * 移除某个下载线程,但不取消该线程
	 */
	public void removeDownloadConnect(DownloadFileConnect c) {
		if (downloadV == null || downloadV.size() <= 0) {
			return;
		}
		if (downloadV.contains(c)) {
			// Unlike cancelDownloadConnect, this calls stopthread instead of cancleDownLoad before
			// dropping the entry.
			c.stopthread();
			downloadV.remove(c);
		}
		checkHasStartDownLoadConnect();
	}

	/**
	 * 下载少量文件(可以指定下载路径和下载文件的路径)
	 * 
	 * @param context :Activity
	 * @param url :下载地址
	 * @param savefolder :下载目录
	 * @param savename :文件名称
	 * @param filetype :文件类型 xml, txt, gif, jpg, png , mp3
	 * @param ho :回调接口
	 * @param requestid :回调消息ID
	 * void
	 */
	public void downloadSmallFile(Activity context, String url, String savefolder, String savename, String filetype, HandleObserver ho, int requestid) {
		DownloadConnect d = null;
		if (url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0) {
			// Config.proxy is a static value, set here from this context's network type before the
			// connection is built.
			Config.proxy = CommonUtils.IsWapNet(context);
			d = new DownloadConnect(context, savefolder, savename, filetype, url, 0, requestid, ho);
		}
		if (d != null) {
			AddDownloadThreads(d);
		}
	}

}
