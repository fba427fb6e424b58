/*
 * A serializable colleague entry: employee id, name and phone, department id, code and name,
 * header image, sort letters, monthCare, weeklyCare and a check flag. Entries sort themselves by
 * sortLetters: compareTo puts "@" first, "#" last, and orders every other value by plain String
 * comparison.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 可共享/关注的同事
 */
public class Shared implements java.io.Serializable, Comparable<Shared> {

	private String employeeId;
	private String employeeName;
	private String employeePhone;
	private String departmentId;
	private String departmentCode;
	private String departmentName;
	private String headerImg;
	private String sortLetters;
	private String monthCare;
	private String weeklyCare;
	/**
	 * This is a primitive boolean, so it is false until setIsCheck(true) is called.
	 */
	private boolean isCheck;

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getEmployeePhone() {
		return employeePhone;
	}

	public void setEmployeePhone(String employeePhone) {
		this.employeePhone = employeePhone;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getHeaderImg() {
		return headerImg;
	}

	public void setHeaderImg(String headerImg) {
		this.headerImg = headerImg;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getMonthCare() {
		return monthCare;
	}

	public void setMonthCare(String monthCare) {
		this.monthCare = monthCare;
	}

	public String getWeeklyCare() {
		return weeklyCare;
	}

	public void setWeeklyCare(String weeklyCare) {
		this.weeklyCare = weeklyCare;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/** Same order as the screens' PinyinComparator: "@" first, "#" last, letters A-Z between. */
	@Override
	public int compareTo(Shared another) {
		// Two "@" entries, or two "#" entries, compare equal here. Without this test, both would
		// fall into the next branch and return -1 in each direction, which would break the
		// ordering contract.
		if (("@".equals(sortLetters) || "#".equals(sortLetters)) && sortLetters.equals(another.sortLetters)) {
			return 0;
		}
		// This object sorts first when it is "@" or the other is "#". For example, "@" vs "B", "B"
		// vs "#" and "@" vs "#" all give -1.
		if ("@".equals(sortLetters) || "#".equals(another.sortLetters)) {
			return -1;
		} else if ("#".equals(sortLetters) || "@".equals(another.sortLetters)) {
			return 1;
		}
		// Neither side is a marker here, so String.compareTo decides by character code. "A" vs "B"
		// gives -1, and the comparison is case-sensitive, so "Z" sorts before "a". A null
		// sortLetters on either side throws NullPointerException at this line, so every entry
		// needs it set before sorting.
		return sortLetters.compareTo(another.sortLetters);
	}
}
