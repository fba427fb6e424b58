/*
 * A serializable approval sheet: id, task id, name, activity name, proposer, request time and
 * state. All are strings, each with its own getter and setter.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 审批单
 */
public class Approval implements Serializable {

	private String id;
	/**
	 * The task id is kept apart from id. Each has its own setter, so filling one does not fill the
	 * other.
	 */
	private String taskid;
	private String name;
	private String activityname;
	private String proposer;
	/**
	 * The request time is kept as text, and nothing here parses or formats it.
	 */
	private String reqtime;
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public String getProposer() {
		return proposer;
	}

	public void setProposer(String proposer) {
		this.proposer = proposer;
	}

	public String getReqtime() {
		return reqtime;
	}

	public void setReqtime(String reqtime) {
		this.reqtime = reqtime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
