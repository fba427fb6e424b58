/*
 * A serializable monthly report: id, title, date, describe, contentNext, creator name and an edit
 * flag. Every field except edit is a string.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 月报
 */
public class Month implements Serializable {

	private String id;
	private String title;
	private String date;
	private String describe;
	private String contentNext;
	private String creatorName;
	/**
	 * This is a primitive boolean, so it is false until setEdit(true) is called. Its getter is
	 * isEdit, following the JavaBeans naming for booleans.
	 */
	private boolean edit;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
