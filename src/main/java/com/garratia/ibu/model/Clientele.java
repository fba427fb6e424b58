/*
 * A serializable customer record: id, name, owner, date, sort letters and an int categry. It also
 * has a public permiss field with no accessors.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 客户
 */
public class Clientele implements Serializable {

	/**
	 * This field is public and has no getter or setter, so code holding the object reads or writes
	 * it directly.
	 */
	public String permiss;

	private String id;
	private String clienteleName;
	private String owner;
	private String date;
	private String sortLetters;
	/**
	 * This is a primitive int, so it is 0 until setCategry is called.
	 */
	private int categry;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClienteleName() {
		return clienteleName;
	}

	public void setClienteleName(String clienteleName) {
		this.clienteleName = clienteleName;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setCategry(int categry) {
		this.categry = categry;
	}
}
