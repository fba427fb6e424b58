/*
 * A serializable customer contact: id, name, sex, company, department, phone number, email, image
 * URL, an isedit string and sort letters, all held as strings.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 客户联系人
 */
public class ClienteleContact implements Serializable {

	private String id;
	private String name;
	private String sex;
	private String company;
	/**
	 * department has a getter but no setter here, so on a newly built object it reads as null
	 * until restored through deserialization.
	 */
	private String department;
	private String phonenum;
	private String email;
	private String imageUrl;
	/**
	 * isedit is a string, not a boolean, and its value is not checked here.
	 */
	private String isedit;
	private String sortLetters;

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIsedit() {
		return isedit;
	}

	public void setIsedit(String isedit) {
		this.isedit = isedit;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
