/*
 * Carries one download's data as a serializable bean: uid, source url, target name and path, total
 * and downloaded sizes, a state code, and display values such as icon, percent and rate.
 * DownLoadLog builds these from database rows through the no-argument constructor and setters. The
 * copy constructor gives a caller an independent snapshot of every field.
 */
package com.garratia.ibu.download;

import java.io.Serializable;

/**
 * 下载任务类
 */
public class DownLoadTask implements Serializable {

	/**
	 * With an explicit serialVersionUID, Java serialization does not derive one from the class
	 * shape, so adding a field alone does not stop reading previously serialized tasks.
	 */
	private static final long serialVersionUID = 0L;
	//文件名称
	private String fileName = "";
	//存放路径
	private String savePath = "";
	//连接地址
	private String url="";
	//存储名称
	private String saveName = "";
	//文件大小
	private int fileSize = 0;
	//文件类型
	private String fileType = "";// .doc
	//ID
	private String uid = "";
	//下载状态
	private int downLoadState = 0;
	//已下载的大小
	private int downLoadedSize = 0;
	//下载的时间
	private String downloadTime = "";
	//下载的百分比
	private String downloadPercent = "";
	//是否支持断点续传
	private boolean supportBreakResume = true;
	//上次下载状态
	private int lastDownLoadState = 0;
	//图标
	private String icon = "";
	//是否升级
	private boolean isUpgrad = false;
	//下载速度
	private float downloadRate;

	/**
	 * Leaves strings empty, numbers at zero and supportBreakResume true until the setters run.
	 */
	public DownLoadTask() {
	}

	/**
	 * Field-by-field copy; every field is a String or a primitive, so a later setter call on
	 * either task does not affect the other.
	 */
	public DownLoadTask(DownLoadTask task) {
		this.fileName = task.fileName;
		this.savePath = task.savePath;
		this.url = task.url;
		this.saveName = task.saveName;
		this.uid = task.uid;
		this.downLoadState = task.downLoadState;
		this.fileSize = task.fileSize;
		this.downLoadedSize = task.downLoadedSize;
		this.downloadTime = task.downloadTime;
		this.fileType = task.fileType;
		this.downloadPercent = task.downloadPercent;
		this.downloadRate = task.downloadRate;
		this.supportBreakResume = task.supportBreakResume;
		this.lastDownLoadState = task.lastDownLoadState;
		this.icon = task.icon;
		this.isUpgrad = task.isUpgrad;
	}

	/**
	 * Sets the core fields; time, percent and icon stay empty, rate stays 0, resume support stays
	 * true, and the upgrade flag stays false.
	 */
	public DownLoadTask(String name, String path, String url, String saveName,
			String id, int state, int size, int downsize, String type) {
		this.fileName = name;
		this.savePath = path;
		this.url = url;
		this.saveName = saveName;
		this.uid = id;
		this.downLoadState = state;
		this.fileSize = size;
		this.downLoadedSize = downsize;
		this.fileType = type;
	}

	public boolean getIsUpgrad() {
		return isUpgrad;
	}

	public void setIsUpgrad(boolean isUpgrad) {
		this.isUpgrad = isUpgrad;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return this.fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDownLoadPercent() {
		return this.downloadPercent;
	}

	public void setDownLoadPercent(String downloadPercent) {
		this.downloadPercent = downloadPercent;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getDownLoadTime() {
		return this.downloadTime;
	}

	public void setDownLoadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getDownLoadUrl() {
		return url;
	}

	public void setDownLoadUrl(String DownLoadUrl) {
		this.url = DownLoadUrl;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String id) {
		this.uid = id;
	}
	
	/**
	 * In DownLoadLog, 1 marks the rows GetDownLoadList returns, and getDownLoadList reports a
	 * stored 3 as 2.
	 */
	public int getDownLoadState() {
		return downLoadState;
	}

	public void setDownLoadState(int downLoadState) {
		this.downLoadState = downLoadState;
	}

	public int getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * When built by getDownLoadList, this is the sum of the per-thread lengths for this uid.
	 */
	public int getDownLoadedSize() {
		return downLoadedSize;
	}

	public void setDownLoadedSize(int downLoadedSize) {
		this.downLoadedSize = downLoadedSize;
	}

	public float getDownLoadRate() {
		return downloadRate;
	}

	public void setDownLoadRate(float downloadRate) {
		this.downloadRate = downloadRate;
	}

	/**
	 * Stores its argument in lastDownLoadState, the same field that getLastDownLoadedSize returns.
	 */
	public void setLastDownLoadedSize(int lastSize) {
		this.lastDownLoadState = lastSize;
	}

	public int getLastDownLoadedSize() {
		return this.lastDownLoadState;
	}

	public boolean IsSupportBreakResume() {
		return this.supportBreakResume;
	}

	public void setSupportBreakResume(boolean supportBreakResume) {
		this.supportBreakResume = supportBreakResume;
	}

	/**
	 * Used in DownLoadLog's log output; it covers the name, path, save name, uid, state and both
	 * sizes, and writes the literal text url=url rather than the url field's value.
	 */
	@Override
	public String toString() {
		return "DownLoadTask [fileName=" + fileName + ", savePath=" + savePath
				+ ", url=url, saveName=" + saveName
				+ ", uid=" + uid + ", downLoadState=" + downLoadState
				+ ", fileSize=" + fileSize + ", downLoadedSize="
				+ downLoadedSize + "]";
	}

}
