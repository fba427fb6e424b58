/*
 * One follow-up entry recording a progress change from an old value to a new value, with an update
 * time and a description. All are strings.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 销售机会跟进记录
 */
public class ProjectProgress implements Serializable {

	private String oldProgress;
	/**
	 * Old and new progress are separate fields, and nothing checks that they differ or that they
	 * are in order.
	 */
	private String newProgress;
	private String updateTime;
	private String describe;

	public String getOldProgress() {
		return oldProgress;
	}

	public void setOldProgress(String oldProgress) {
		this.oldProgress = oldProgress;
	}

	public String getNewProgress() {
		return newProgress;
	}

	public void setNewProgress(String newProgress) {
		this.newProgress = newProgress;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
