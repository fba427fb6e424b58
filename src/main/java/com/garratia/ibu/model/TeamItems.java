/*
 * One team member's row: employee id, name and image URL, plus custExtends and custMaintain. All
 * are strings.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 团队成员的客户统计
 */
public class TeamItems implements Serializable {

	private String employeeID;
	private String employeeName;
	private String employeeImgUrl;
	/**
	 * The two cust figures are strings, so parse them before adding or comparing, and expect null
	 * when they are unset.
	 */
	private String custExtends;
	private String custMaintain;

	public String getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(String employeeID) {
		this.employeeID = employeeID;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployeeImgUrl() {
		return employeeImgUrl;
	}

	public void setEmployeeImgUrl(String employeeImgUrl) {
		this.employeeImgUrl = employeeImgUrl;
	}

	public String getCustExtends() {
		return custExtends;
	}

	public void setCustExtends(String custExtends) {
		this.custExtends = custExtends;
	}

	public String getCustMaintain() {
		return custMaintain;
	}

	public void setCustMaintain(String custMaintain) {
		this.custMaintain = custMaintain;
	}
}
