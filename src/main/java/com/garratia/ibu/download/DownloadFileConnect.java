/*
 * Downloads one task's URL over HTTP on a Connect worker and saves it to disk, reporting progress
 * and state to a DownLoadEventObserver and persisting positions through DownLoadLog. getConn opens
 * the connection and handles the reply. On a 302 reply or a WML page it replaces url and calls
 * restartThread. For a small or non-resumable file it streams everything through
 * clientInputStream. Otherwise HandleSliceFile splits the file into blocks, each given to a
 * DownLoadThread that receives this object, and DownLoadThreadEvent counts finished blocks against
 * threads.length. The isCancel and pause flags are checked between steps, so stopthread,
 * pauseDownLoad and cancleDownLoad can end the work early.
 */
package com.garratia.ibu.download;

import android.app.Activity;
import android.util.Log;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.MyTools;
import com.garratia.ibu.common.util.StrCharUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadFileConnect extends Connect {
	private DownLoadEventObserver downLoadObserver = null;
	/**
	 * Running byte total across all blocks; append clamps it to fileSize.
	 */
	private int downloadedSize = 0;
	private int fileSize = 0;
	private DownLoadThread[] threads = null;
	// 完成的线程数(值和threads的长度相等时算完成)
	private int finishNum = 0;
	/**
	 * Maps 1-based thread id to bytes already written in that block; it is seeded from the log on
	 * resume, and saveLogFile persists it.
	 */
	private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Maps 1-based thread id to that block's length; every block is MAX_BLOCK except the last,
	 * which takes the remainder.
	 */
	private Map<Integer, Integer> blockMap = new ConcurrentHashMap<Integer, Integer>();
	private DownLoadLog fileService;
	private File saveFile = null;
	private int MAX_BLOCK = 1024 * 1024;// 1M
	private Activity context;
	private DownLoadTask downLoadTask;
	private int threadNum;
	private String strHost;
	public boolean pause = false;

	public DownloadFileConnect(Activity context, DownLoadTask downLoadTask, DownLoadEventObserver observer) {
		super(null, downLoadTask.getDownLoadUrl(), 0, 0);
		this.context = context;
		this.downLoadTask = downLoadTask;
		this.downLoadObserver = observer;
		fileService = new DownLoadLog(this.context);
	}

	public String getUid() {
		return downLoadTask.getUid();
	}

	public void setUid(String uid) {
		downLoadTask.setUid(uid);
	}

	public DownLoadEventObserver getDownLoadObserver() {
		return downLoadObserver;
	}

	public void setDownLoadObserver(DownLoadEventObserver dl) {
		downLoadObserver = dl;
	}

	public int getDownLoadState() {
		return downLoadTask.getDownLoadState();
	}

	/**
	 * Unlike the direct downLoadTask.setDownLoadState calls elsewhere in the class, this also
	 * notifies the observer.
	 */
	public void setDownLoadState(int state) {
		downLoadTask.setDownLoadState(state);
		if (downLoadObserver != null) {
			downLoadObserver.onDownloadStateChanged(downLoadTask.getUid(), downLoadTask.getDownLoadState());
		}
	}

	/**
	 * Synchronized so concurrent additions are not lost. Example: fileSize 1000, downloadedSize
	 * 900, append(200) gives 1100, which is clamped to 1000 without notifying the observer.
	 */
	protected synchronized void append(int size) {
		downloadedSize += size;
		if (downloadedSize <= fileSize) {
			downLoadTask.setDownLoadedSize(downloadedSize);
			if (downLoadObserver != null) {
				downLoadObserver.onDownloadDataChanged(downLoadTask.getUid(), fileSize, downloadedSize);
			}
		} else {
			downloadedSize = fileSize;
		}
	}

	/**
	 * Uses a ConcurrentHashMap, so puts from several threads need no lock; nothing reaches the log
	 * until saveLogFile runs.
	 */
	protected void update(int threadId, int pos) {
		data.put(threadId, pos);
	}

	public synchronized void saveLogFile() {
		fileService.update(downLoadTask.getUid(), url, data);
	}

	/**
	 * Single-pass download that deletes any existing file, so nothing is resumed. It returns true
	 * only after the stream reaches end; a cancel or pause returns false and leaves the partial
	 * file. An exception reports failure through DownLoadThreadEvent.
	 */
	public boolean clientInputStream(InputStream is, String savefolder, String savepath, String cType) {
		boolean result = false;
		RandomAccessFile rfile = null;
		try {
			File Folder = new File(savefolder);
			if (!Folder.exists() || !Folder.isDirectory()) {
				Folder.mkdirs();
			}
			saveFile = new File(savepath);
			if (saveFile.exists()) {
				saveFile.delete();
			}
			saveFile.createNewFile();
			rfile = new RandomAccessFile(saveFile, "rwd");
			byte[] buffer = new byte[1024];
			int offset = 0;
			while ((offset = is.read(buffer, 0, 1024)) != -1) {
				// Checked once per 1024-byte chunk, so a stop takes effect within one read.
				if (isCancel || pause) {
					rfile.close();
					return result;
				}
				rfile.write(buffer, 0, offset);
				append(offset);
			}
			rfile.close();
			is.close();
			result = true;
			// Records the final file length and path only after a complete read.
			fileService.updateLog(downLoadTask.getUid(), String.valueOf(saveFile.length()), savepath);
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
			try {
				if (rfile != null) {
					rfile.close();
				}
			} catch (Exception ce) {
				ce.printStackTrace();
			}
			DownLoadThreadEvent(0, -1);
		}
		return result;
	}

	@Override
	protected void getConn() {
		Log.e("FileDownloadgetConn", "---------->>>url=" + url);
		HttpURLConnection httpConnGet = null;
		InputStream is = null;
		try {
			StringBuffer sb = new StringBuffer();
			String strUrl = url;
			if (Config.proxy) {
				int post = strUrl.indexOf("http://");
				if (post > -1) {
					int postl = strUrl.substring(post + 7).indexOf("/");
					if (postl > -1) {
						strHost = strUrl.substring(post + 7, post + 7 + 1 + postl - 1);
						strUrl = "http://10.0.0.172" + strUrl.substring(post + 7 + 1 + postl - 1);
					} else {
						strHost = strUrl.substring(post + 7);
						strUrl = "http://10.0.0.172";
					}
				}
			}
			strUrl = StrCharUtil.replaceString(strUrl, "&amp;", "&");
			// Repeated before each blocking step: a pause returns quietly, while a cancel also
			// unregisters this connect from HttpThreadFactory.
			if (isCancel || pause) {
				if (!pause)
					HttpThreadFactory.getInstance(context).cancelDownloadConnect(this);
				return;
			}
			Log.e("FileDownloadgetConn", "strUrl=" + strUrl);
			URL myurl = new URL(strUrl);
			httpConnGet = (HttpURLConnection) myurl.openConnection();

			if (Config.proxy) {
				httpConnGet.setRequestProperty("X-Online-Host", strHost);
			}
			if (isCancel || pause) {
				if (!pause)
					HttpThreadFactory.getInstance(context).cancelDownloadConnect(this);
				return;
			}
			if (httpConnGet == null) {
				return;
			}

			httpConnGet.setConnectTimeout(1000 * 5);
			httpConnGet.setRequestMethod("GET");
			httpConnGet.setRequestProperty("Accept", "*/*");
			httpConnGet.setRequestProperty("Accept-Language", "zh-CN");
			httpConnGet.setRequestProperty("Referer", strUrl);
			httpConnGet.setRequestProperty("Charset", "UTF-8");
			httpConnGet.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			httpConnGet.setRequestProperty("Connection", "Keep-Alive");
			if (Config.useCookie) {
				httpConnGet.setRequestProperty("Cookie", Config.cookie);
			}
			httpConnGet.connect();
			if (isCancel || pause) {
				if (!pause)
					HttpThreadFactory.getInstance(context).cancelDownloadConnect(this);
				return;
			}
			int responseCode = httpConnGet.getResponseCode();
			Log.e("FileDownloadgetConn", "responseCode=" + responseCode);
			String contentType = httpConnGet.getHeaderField("Content-Type");
			Log.e("FileDownloadgetConn", "contentType=" + contentType);
			if (responseCode == 200) {

				is = httpConnGet.getInputStream();
				// A WML page is not the file. Its bytes are kept one per char, recovered through
				// ISO8859_1 and decoded as UTF-8, and DownloadConnect.checkPushPage takes the next url
				// from it.
				if (contentType != null && (contentType.indexOf("text/vnd.wap.wml") > -1 || contentType.indexOf("application/vnd.wap.wmlc") > -1)) {
					int ch;
					while ((ch = is.read()) != -1) {
						if (isCancel || pause) {
							if (!pause)
								HttpThreadFactory.getInstance(context).cancelDownloadConnect(this);
							return;
						}
						sb.append((char) ch);

					}
					String data = new String(sb.toString().getBytes("ISO8859_1"), "UTF-8");

					String surl = DownloadConnect.checkPushPage(data, url);
					surl = StrCharUtil.replaceString(surl, "&amp;", "&");

					url = surl;
					isRetry = true;
					restartThread();
				} else {
					String savefolder = downLoadTask.getSavePath();
					String filetype = downLoadTask.getFileType();
					String savename = downLoadTask.getSaveName();
					// Empty task fields fall back to the app update folder and to a type derived
					// from Content-Type, and they are written back to the task.
					if (savefolder == null || savefolder.equals("")) {
						savefolder = Config.APP_UPDATE_DOWNLOADPATH;
						downLoadTask.setSavePath(savefolder);
					}

					if (filetype == null || filetype.equals("")) {
						filetype = FileUtil.getFileType(contentType);
						downLoadTask.setFileType(filetype);
					}
					String tempName;
					if (savename == null || savename.equals("")) {
						// baseFileName keeps only the last path element of the server-supplied
						// name, so savepath cannot point outside savefolder.
						tempName = baseFileName(FileUtil.getFileName(httpConnGet, filetype));
					} else {
						tempName = savename + "." + filetype;
					}

					// Joined with no separator, so savefolder must already end with one.
					String savepath = savefolder + tempName;

					// 获取文件大小
					fileSize = httpConnGet.getContentLength();
					// getContentLength returns -1 when the length is unknown, which falls below
					// the threshold below and takes the single-pass route.
					downLoadTask.setFileSize(fileSize);
					Log.e("FileDownload", "savefolder=" + savefolder + "tempName=" + tempName);
					final String strSize = String.valueOf(fileSize);
					fileService.updateLog(downLoadTask.getUid(), downLoadTask.getDownLoadState(), strSize);
					Log.e("FileDownloadgetConn", "getConn fileSize=" + fileSize);
					// The threshold is 1024 * 300 = 307200 bytes; a smaller file, or one whose
					// task does not support resume, is fetched in one stream.
					if (fileSize < 1024 * 300 || !downLoadTask.IsSupportBreakResume()) {
						downloadedSize = 0;
						downLoadTask.setDownLoadedSize(downloadedSize);
						boolean ret = clientInputStream(is, savefolder, savepath, contentType);
						if (ret) {
							downLoadTask.setDownLoadState(1);
							fileService.updateState(downLoadTask.getUid(), downLoadTask.getDownLoadState());

							if (null != downLoadObserver) {
								downLoadObserver.onDownloadEvent(downLoadTask.getUid(), 0);
							}
						}
					} else {
						if (!isCancel && !pause) {
							System.gc();
							HandleSliceFile(savefolder, savepath);
						}

					}

				}
			} else if (responseCode == 302) {
				// Every set-cookie value is joined with "; " into Config.cookie, which getConn
				// sends on the redirected request when useCookie is set.
				if (Config.useCookie) {
					Map<String, List<String>> rheaderlist = httpConnGet.getHeaderFields();
					List<String> rcookielist = rheaderlist.get("set-cookie");
					StringBuffer rsbcookie = new StringBuffer();
					if (rcookielist != null) {
						for (String str : rcookielist) {
							if (rsbcookie.length() > 0) {
								rsbcookie.append("; " + str);
							} else {
								rsbcookie.append(str);
							}
						}
					}
					Config.cookie = rsbcookie.toString();
				}
				String surl = httpConnGet.getHeaderField("location");
				surl = StrCharUtil.replaceString(surl, "&amp;", "&");
				url = surl;
				isRetry = true;
				restartThread();
			} else if (responseCode == 404) {
				DownLoadThreadEvent(0, -1);
			} else {
				System.err.println("未知异常！" + responseCode);
				DownLoadThreadEvent(0, -1);
			}
		} catch (Exception ex) {
			DownLoadThreadEvent(0, -1);
			ex.printStackTrace();
		} finally {
			try {
				// isCancel is reset so that a later start is not cancelled at once; ThreadFinish
				// then clears isRun.
				isCancel = false;
				if (is != null) {
					is.close();
				}
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				System.gc();
				ThreadFinish();
			} catch (Exception ce) {
				ce.getMessage();
			}
		}

	}

	/**
	 * Null passes through unchanged; an empty name, "." or ".." throws, and getConn reports that
	 * as a failure.
	 */
	private static String baseFileName(String name) throws java.io.IOException {
		if (name == null) {
			return name;
		}
		String base = new File(name).getName();
		if (base.length() == 0 || base.equals(".") || base.equals("..")) {
			throw new java.io.IOException("invalid file name: " + name);
		}
		return base;
	}

	/**
	 * Example: with fileSize 3,500,000 and MAX_BLOCK 1,048,576, threadNum is 3 (if maxSliceNums
	 * allows it), giving blocks of 1,048,576, 1,048,576 and 3,500,000 - 2,097,152 = 1,402,848. If
	 * threadNum is capped, the last block absorbs the rest.
	 */
	private void HandleSliceFile(String savefolder, String savepath) {
		try {
			int maxSliceNums = DownLoadEngine.getInstance().getMaxSliceNums();

			threadNum = fileSize / MAX_BLOCK;
			if (threadNum > maxSliceNums) {
				threadNum = maxSliceNums;
			} else if (threadNum < 1) {
				threadNum = 1;
			}
			Log.e("getConn", "threadNum=" + threadNum);
			for (int i = 0; i < threadNum; i++) {
				int iblock = MAX_BLOCK;
				if (i == threadNum - 1) {
					iblock = fileSize - MAX_BLOCK * i;
				}
				blockMap.put(i + 1, iblock);
				Log.e("getConn", "blockMap threadID=" + (i + 1) + " block=" + iblock);
			}
			threads = new DownLoadThread[threadNum];
			File Folder = new File(savefolder);
			if (!Folder.exists() || !Folder.isDirectory()) {
				Folder.mkdirs();
			}
			saveFile = new File(savepath);
			// Every block starts at zero, then any logged positions overwrite those entries for a
			// resume.
			data.clear();
			for (int i = 0; i < threads.length; i++) {
				data.put(i + 1, 0);
			}
			Map<Integer, Integer> logdata = fileService.getData(downLoadTask.getUid());
			if (logdata.size() > 0) {
				System.err.println("断点续传-----");
				for (Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
					data.put(entry.getKey(), entry.getValue());
					Log.e("logdata", "getConn fileService.getData key=" + String.valueOf(entry.getKey()) + " value=" + String.valueOf(entry.getValue()));
				}
			} else {
				System.err.println("第一次开始下载-----");
				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				// On a first run the zero positions are logged, so a later run finds them and
				// resumes.
				fileService.save(downLoadTask.getUid(), savefolder, data);
			}
			Log.e("", "*********getConn saveFile path=" + saveFile.getPath());
			// Preallocates the full length so each worker can write at its own offset.
			RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
			if (fileSize > 0)
				randOut.setLength(fileSize);
			randOut.close();

			downloadedSize = 0;// 设置已经下载的长度为0
			finishNum = 0;
			// Restores the byte total from the saved positions so append continues from the
			// resumed amount.
			if (data.size() == threads.length) {
				for (int i = 0; i < threads.length; i++) {
					downloadedSize += data.get(i + 1);
				}
				System.out.println("已经下载的长度" + downloadedSize);
			}
			URL myurl = new URL(url);
			// 每个线程的起始位置
			int iStartPos = 0;
			for (int i = 0; i < threads.length; i++) {
				int downLength = data.get(i + 1);
				if (downLength < blockMap.get(i + 1)) { // 该线程未完成下载时,继续下载
					// The worker covers bytes from iStartPos up to iStartPos plus its block
					// length, starting from its saved position.
					threads[i] = new DownLoadThread(this, myurl, strHost, saveFile, blockMap.get(i + 1), data.get(i + 1), iStartPos, iStartPos + blockMap.get(i + 1), i + 1, context);
					threads[i].setPriority(7);
					threads[i].start();
				} else {
					// Blocks already complete count as finished, so DownLoadThreadEvent still
					// reaches threads.length.
					finishNum++;
					threads[i] = null;
				}
				iStartPos += blockMap.get(i + 1);
			}
		} catch (Exception e) {
			e.getMessage();
			DownLoadThreadEvent(0, -1);
		}
	}

	/**
	 * Sets the flags and cancels each live worker; the task state is not changed here.
	 */
	@Override
	public void stopthread() {
		isCancel = true;
		isRun = false;
		if (threads != null) {
			for (int i = 0; i < threads.length; i++) {
				if (threads[i] != null) {
					threads[i].cancelDownLoad();
				}
			}
		}
	}

	/**
	 * Starts only when not already running and sets state 3, which DownLoadThreadEvent requires
	 * before handling a failure. A call while running sets state 2 instead.
	 */
	public void preareStartThread() {
		if (!isRun) {
			this.isCancel = false;
			this.pause = false;
			startThread();

			downLoadTask.setDownLoadState(3);
			fileService.updateState(downLoadTask.getUid(), downLoadTask.getDownLoadState());
		} else {
			downLoadTask.setDownLoadState(2);
		}
	}

	public void pauseDownLoad() {
		this.pause = true;
		downLoadTask.setDownLoadState(2);
		fileService.updateState(downLoadTask.getUid(), downLoadTask.getDownLoadState());
	}

	/**
	 * Runs at the end of every getConn. Only when paused with state 0 does it ask the factory to
	 * check for a connect to start.
	 */
	private void ThreadFinish() {
		isRun = false;
		Log.e("Pause", "Pause---------->");
		if (pause && downLoadTask.getDownLoadState() == 0) {
			HttpThreadFactory.getInstance(context).checkHasStartDownLoadConnect();
		}
	}

	/**
	 * Clears pause first, then stops the workers, deletes the partial file and removes both log
	 * records for the uid.
	 */
	public void cancleDownLoad() {
		pause = false;
		stopthread();
		if (saveFile != null && saveFile.exists()) {
			saveFile.delete();
		}
		fileService.deleteFromDownLoadLog(downLoadTask.getUid());
		fileService.delete(downLoadTask.getUid());
	}

	/**
	 * Event 0 counts one finished block; when the count reaches threads.length it sets state 1,
	 * deletes the position log, notifies the observer and removes this connect from the factory.
	 * Event -1 stops the download and sets state -1 only when the state is 3, and it always asks
	 * the factory to check for connects. Event 1 always notifies, then stops in the same way only
	 * when the state is 3.
	 */
	public synchronized void DownLoadThreadEvent(int threadId, int event) {
		switch (event) {
		case 0:
			finishNum++;
			Log.e("DOWNLOAD_SUCESS", "threadId" + threadId);
			if (finishNum >= threads.length) {
				Log.e("DOWNLOAD_finish", "DOWNLOAD_finish!!!!!!!!!!!!!!!");
				downLoadTask.setDownLoadState(1);
				isRun = false;
				fileService.updateState(downLoadTask.getUid(), downLoadTask.getDownLoadState());
				fileService.delete(downLoadTask.getUid());
				if (null != downLoadObserver) {
					downLoadObserver.onDownloadEvent(downLoadTask.getUid(), event);
				}
				HttpThreadFactory.getInstance(context).removeDownloadConnect(this);
			}
			break;
		case -1:
			if (downLoadTask.getDownLoadState() == 3) {
				if (null != downLoadObserver) {
					downLoadObserver.onDownloadEvent(downLoadTask.getUid(), event);
				}
				stopthread();
				downLoadTask.setDownLoadState(-1);
				fileService.updateState(downLoadTask.getUid(), downLoadTask.getDownLoadState());
			}
			HttpThreadFactory.getInstance(context).checkHasStartDownLoadConnect();
			break;
		case 1:
			if (null != downLoadObserver) {
				downLoadObserver.onDownloadEvent(downLoadTask.getUid(), event);
			}

			if (downLoadTask.getDownLoadState() == 3) {
				stopthread();
				downLoadTask.setDownLoadState(-1);
				fileService.updateState(downLoadTask.getUid(), downLoadTask.getDownLoadState());
			}

			break;
		}
	}
}
