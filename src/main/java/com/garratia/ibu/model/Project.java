/*
 * A serializable project record: id, name, client, owner, amount, progress, state,
 * protection-period date, and the original owner as both id and name. Every field is a string,
 * including amount and progress.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 项目
 */
public class Project implements Serializable {

	private String projectid;
	private String projectname;
	private String client;
	private String owner;
	private String amount;
	private String progress;
	private String state;
	/**
	 * The date is kept as text, so format checks and comparisons are left to callers.
	 */
	private String protectionPeriodDate;
	/**
	 * The original owner's id and name are separate fields with separate setters, and both are
	 * separate from owner. Changing one does not update the others, so callers must set them
	 * together.
	 */
	private String orginOwnerId;
	private String orginOwnerName;

	public String getProjectid() {
		return projectid;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getProtectionPeriodDate() {
		return protectionPeriodDate;
	}

	public void setProtectionPeriodDate(String protectionPeriodDate) {
		this.protectionPeriodDate = protectionPeriodDate;
	}

	public String getOrginOwnerId() {
		return orginOwnerId;
	}

	public void setOrginOwnerId(String orginOwnerId) {
		this.orginOwnerId = orginOwnerId;
	}

	public String getOrginOwnerName() {
		return orginOwnerName;
	}

	public void setOrginOwnerName(String orginOwnerName) {
		this.orginOwnerName = orginOwnerName;
	}
}
