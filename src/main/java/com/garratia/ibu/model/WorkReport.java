/*
 * Serializable holder for one project's entry in a work report: the project id and name, plus its
 * progress, current work, plan, repayment and start-time text, all stored as strings. The values
 * are passed through getters and setters with no checks or conversion.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 工作报告中的项目进展
 */
public class WorkReport implements Serializable {

	private String projectId;
	private String projectName;
	private String projectProgress;
	private String projectDoing;
	private String projectPlan;
	/**
	 * Kept as free text like the other fields; no number or date parsing happens in this class.
	 */
	private String returnRepayments;
	private String startTime;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectProgress() {
		return projectProgress;
	}

	public void setProjectProgress(String projectProgress) {
		this.projectProgress = projectProgress;
	}

	public String getProjectDoing() {
		return projectDoing;
	}

	public void setProjectDoing(String projectDoing) {
		this.projectDoing = projectDoing;
	}

	public String getProjectPlan() {
		return projectPlan;
	}

	public void setProjectPlan(String projectPlan) {
		this.projectPlan = projectPlan;
	}

	public String getReturnRepayments() {
		return returnRepayments;
	}

	public void setReturnRepayments(String returnRepayments) {
		this.returnRepayments = returnRepayments;
	}

	public String getStartTime() {
		return startTime;
	}
}
