/*
 * Links a department name to its BaseItem of month labels and amounts. The item is held by
 * reference, not copied.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 部门及其按月数据
 */
public class DeptData implements Serializable {

	private String deptName;
	private BaseItem deptItem;

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public BaseItem getDeptItem() {
		return deptItem;
	}

	public void setDeptItem(BaseItem deptItem) {
		this.deptItem = deptItem;
	}
}
