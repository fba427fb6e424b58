/*
 * Downloads one byte range of a remote file into a shared local file using an HTTP Range request,
 * resuming from startPos plus the bytes this thread already holds. Each chunk read is written at
 * its own offset with RandomAccessFile and reported to the downloader through update and append.
 * The progress log is saved at most once every countTime ms. A pause on the downloader or a cancel
 * on this thread stops the loop and saves the log. A completed block sets finish and reports event
 * 0; failed attempts re-enter run, and after three failures event -1 is reported.
 */
package com.garratia.ibu.download;

import android.content.Context;
import android.util.Log;

import com.garratia.ibu.common.data.Config;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread extends Thread {
	/**
	 * Owns the shared progress; its pause flag is read before connecting and before each chunk is
	 * written.
	 */
	private DownloadFileConnect downloader; 
	private URL downLoadUrl; 
	private File saveFile; 
	/**
	 * blockSize is the number of bytes this thread must fetch; downLoadedSize starts from the
	 * value passed in, so a resumed thread skips bytes it already saved.
	 */
	private int blockSize, downLoadedSize; 
	private int threadId = -1; 
	private int retry = 0; 
	private int startPos = 0; 
	private int endPos = 0; 
	private boolean finish = false; 
	/**
	 * Starting at 0 makes the first chunk trigger a log save, because the current time minus 0 is
	 * far above 5000.
	 */
	private long lastTime = 0; 
	private long countTime = 5000; 
	/**
	 * Set through cancelDownLoad and checked before connecting, after the stream opens and before
	 * each chunk.
	 */
	private boolean cancel = false; 
	private String urlHost;

	public DownLoadThread(DownloadFileConnect downloader, URL downLoadUrl,
			String urlHost, File saveFile, int blockSize, int downLoadSize,
			int startPos, int endPos, int threadId, Context context) {
		this.downloader = downloader;
		this.downLoadUrl = downLoadUrl;
		this.urlHost = urlHost;
		this.saveFile = saveFile;
		this.blockSize = blockSize;
		this.downLoadedSize = downLoadSize;
		this.startPos = startPos;
		this.endPos = endPos;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		// Snapshot taken on each entry to run, so a recursive retry sees the bytes written by
		// earlier attempts.
		int downLoadedSize = this.downLoadedSize; 
		int blockSize = this.blockSize; 
		HttpURLConnection http = null;
		InputStream inStream = null;
		RandomAccessFile threadfile = null;
		try {
			if (downLoadedSize < blockSize) {
				if (!downloader.pause && !cancel) {
					http = (HttpURLConnection) downLoadUrl
							.openConnection();
					http.setConnectTimeout(5 * 1000);
					http.setRequestMethod("GET");
					http.setRequestProperty(
							"Accept",
							"*/*");
					http.setRequestProperty("Accept-Language", "zh-CN");
					http.setRequestProperty("Referer", downLoadUrl.toString());
					http.setRequestProperty("Charset", "UTF-8");
					if(Config.useCookie){
						http.setRequestProperty("Cookie", Config.cookie);
					}
					http.setAllowUserInteraction(true);
					// 设置断点续传的开始位置
					int pointerStartPos = startPos + this.downLoadedSize;

					if (pointerStartPos < 0) {
						pointerStartPos = 0;
					}
					int pointerEndPos = endPos;
					Log.e("Range=", pointerStartPos + "-" + pointerEndPos);
					// The HTTP byte range is inclusive, so endPos itself is requested, e.g.
					// "bytes=1200-1999".
					http.setRequestProperty("range", "bytes="+pointerStartPos + "-" + pointerEndPos);
					if(Config.proxy){
						http.setRequestProperty("X-Online-Host", urlHost);
					}
					http.connect();
					int responseCode = http.getResponseCode();
					Log.e("responseCode", "responseCode=" + responseCode);
					// A plain 200 carries the whole body, which lines up with the file offset only
					// when writing starts at 0.
					if (responseCode == 206 || (responseCode == 200 && pointerStartPos == 0)) {
						inStream = http.getInputStream();
						Log.e("InputStream", "InputStream");
						if (!downloader.pause && !cancel) {
							byte[] buffer = new byte[1024];
							int offset = 0;

							// Mode "rwd" makes every write to the file content reach storage
							// synchronously.
							threadfile = new RandomAccessFile(
									this.saveFile, "rwd");
							// 设置从那个位置开始写文件
							threadfile.seek(pointerStartPos);
							// getContentLength gives -1 when the length is unknown, so only a
							// declared empty body skips the read loop.
							if (http.getContentLength() != 0) {
								while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
									// Checked before each write, so a pause takes effect within
									// one 1024-byte buffer.
									if (downloader.pause || cancel) {
										try {
											http.disconnect();
											inStream.close();
											threadfile.close();
											System.gc();
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											System.err.println("pause!!!");
											downloader.saveLogFile();
										}
										return;
									} else {
										threadfile.write(buffer, 0, offset);
										this.downLoadedSize = this.downLoadedSize
												+ offset;

										downloader.update(this.threadId,
												this.downLoadedSize);

										downloader.append(offset);// 把数据保存在DownloadedSize变量中,便于统一计算
										// Throttles log saves to one per countTime ms, with
										// lastTime recording the last save.
										if (isSaveLogFile()) {
											downloader.saveLogFile();
											lastTime = System
													.currentTimeMillis();
										}
										// Stops as soon as the block is full, even if the stream
										// still has data.
										if (this.downLoadedSize >= this.blockSize) {
											break;
										}
									}
								}
								threadfile.close();
								inStream.close();
								if (this.downLoadedSize >= this.blockSize) {
									Log.e("downloadFinish", "Thread="
											+ this.threadId + "----->>"
											+ "finished");

									this.finish = true;
									downloader.saveLogFile();// 保存位置到临时文件
									Log.e("downLoadedSizeEnd",
											"downLoadedSize="
													+ this.downLoadedSize
													+ "--->this.threadId"
													+ this.threadId);
									// 通知该线程已经下载完成
									downloader
											.DownLoadThreadEvent(threadId, 0);
									if (http != null) {
										http.disconnect();
									}
									return;
								} else {
									// The stream ended short of the block, so another attempt
									// resumes from the updated downLoadedSize.
									retry++;
									if (retry < 3) {
										run();
									}
								}
							} else {
								try {
									http.disconnect();
									inStream.close();
									threadfile.close();
									System.gc();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							try {
								System.err.println("---------Cancel Thread-----------");
								http.disconnect();
								inStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								System.err.println("pause!!");
								downloader.saveLogFile();
							}
							return;
						}
					} else {
						// Any other status falls into the catch below and counts as a failed
						// attempt.
						throw new RuntimeException(
								"ResponseCode != 206&&responseCode!=200");
					}
				} else {
					// Paused or cancelled before connecting, so only the current progress is
					// persisted.
					downloader.saveLogFile();
				}
			}

		} catch (Exception e) {
			if (http != null) {
				http.disconnect();
			}
			closeQuietly(inStream);
			closeQuietly(threadfile);
			// retry is a field shared by the recursive calls, so the third failure ends the
			// retries: 1 and 2 re-run, 3 reports -1.
			retry++;
			if (retry < 3) {
				run();
			} else {
				downloader.DownLoadThreadEvent(this.threadId, -1);
				Log.e("err", "DownloadThread download tailed...");
				System.err.println("线程异常");
				downloader.saveLogFile();
			}
			e.printStackTrace();
		}
	}

	/**
	 * True once countTime ms or more have passed since the last save.
	 */
	private boolean isSaveLogFile() {
		long TimeInterval = System.currentTimeMillis() - lastTime;
		return TimeInterval >= countTime ? true : false;
	}

	/**
	 * Ignores null and only logs an IOException from close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isFinish() {
		return this.finish;
	}

	public void cancelDownLoad() {
		this.cancel = true;
	}

	public long getDownLoadedSize() {
		return this.downLoadedSize;
	}
}
