/*
 * A serializable extension request: id, name, target date, creation date, reason and application
 * state, all strings. The creation date and reason can be set but have no getters here.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 延期申请
 */
public class ContinueRequest implements Serializable {

	private String id;
	private String name;
	private String toDate;
	private String createDate;
	private String reason;
	/**
	 * The state is free text, and no allowed values are enforced.
	 */
	private String applicationState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getApplicationState() {
		return applicationState;
	}

	public void setApplicationState(String applicationState) {
		this.applicationState = applicationState;
	}
}
