/*
 * One approval entry for a sales opportunity: id, task id, name, clientele, checker and state. All
 * are strings, each with a getter and setter.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 销售机会审批
 */
public class ProjectCheck implements Serializable {

	private String id;
	/**
	 * taskid is held alongside id. Each has its own setter, so filling one leaves the other null.
	 */
	private String taskid;
	private String name;
	private String clientele;
	private String checker;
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

	public String getClientele() {
		return clientele;
	}

	public void setClientele(String clientele) {
		this.clientele = clientele;
	}

	public String getChecker() {
		return checker;
	}

	public void setChecker(String checker) {
		this.checker = checker;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
