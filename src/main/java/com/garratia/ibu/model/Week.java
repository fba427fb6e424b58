/*
 * Serializable data holder for one weekly report: an id, a title, start and end times kept as
 * strings, two free-text fields, the creator's name and an edit flag, each read and written
 * through a plain getter/setter pair.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 周报
 */
public class Week implements Serializable {

	private String id;
	private String title;
	private String startTime;
	private String endTime;
	private String describe;
	private String contentNext;
	private String creatorName;
	/**
	 * Defaults to false, is read through getisEdit() and is written through setEdit().
	 */
	private boolean isEdit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getContentNext() {
		return contentNext;
	}

	public void setContentNext(String contentNext) {
		this.contentNext = contentNext;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public boolean getisEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
}
