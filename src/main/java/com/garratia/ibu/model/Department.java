/*
 * A department's id and name, held as a serializable pair of strings with a getter and setter
 * each.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 部门
 */
public class Department implements Serializable {

	private String deptId;
	private String deptName;

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
