/*
 * A serializable sales-opportunity record: id, title, customer name, owner name, projectamout,
 * schedule, state, two dates, isinfo, a sort letter and an int flag. It also has a public permiss
 * field. Every field except flag is a string.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 销售机会/项目报备
 */
public class ProjectChance implements Serializable {

	/**
	 * This field is public and has no accessors, so it is read and written directly on the object.
	 */
	public String permiss;

	private String id;
	private String title;
	private String clienteleName;
	private String ownerName;
	private String projectamout;
	private String schedule;
	private String state;
	/**
	 * date and createDate are distinct fields, each set through its own setter.
	 */
	private String date;
	private String createDate;
	/**
	 * isinfo is a string, and its content is not checked here.
	 */
	private String isinfo;
	private String sortLetter;
	/**
	 * This is a primitive int, so it is 0 until setFlag is called.
	 */
	private int flag;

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

	public String getClienteleName() {
		return clienteleName;
	}

	public void setClienteleName(String clienteleName) {
		this.clienteleName = clienteleName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getProjectamout() {
		return projectamout;
	}

	public void setProjectamout(String projectamout) {
		this.projectamout = projectamout;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIsinfo() {
		return isinfo;
	}

	public void setIsinfo(String isinfo) {
		this.isinfo = isinfo;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
