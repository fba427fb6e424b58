/*
 * Pairs an employee's name with a sales amount held as a double and a BaseItem reference. All
 * three are plain fields with accessors, and money is 0.0 until set.
 */
package com.garratia.ibu.model;

/**
 * 个人销售实体类
 */
public class EmployeeData {
	/**
	 * 员工姓名
	 */
	private String employeeName;
	/**
	 * 员工销售额
	 */
	private double money;
	
	private BaseItem  baseItem;
    	
	public String getEmployeeName() {
		return employeeName;
	}
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}

	public BaseItem getBaseItem() {
		return baseItem;
	}

	public void setBaseItem(BaseItem baseItem) {
		this.baseItem = baseItem;
	}
 
}
