/*
 * A serializable colleague or friend record: two id fields, name, sex, phone, dept, signture text,
 * header and wallpaper image strings, sort letters, and monthCare and weeklyCare values. All are
 * strings.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 同事/好友
 */
public class Partner implements Serializable {

	private String id;
	/**
	 * IDS is a second identifier kept alongside id. The two are set and read independently, so
	 * changing one leaves the other as it was.
	 */
	private String IDS;
	private String name;
	private String sex;
	private String phone;
	private String dept;
	private String signture;
	private String headerImg;
	/**
	 * This starts as an empty string rather than null, so a fresh object returns it from
	 * getWallPaperImage until a value is set. Passing null to the setter does store null.
	 */
	private String wallPaperImage = "";
	private String sortLetters;
	/**
	 * monthCare has only a setter here, while weeklyCare has both a getter and a setter.
	 */
	private String monthCare;
	private String weeklyCare;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIDS() {
		return IDS;
	}

	public void setIDS(String IDS) {
		this.IDS = IDS;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getSignture() {
		return signture;
	}

	public void setSignture(String signture) {
		this.signture = signture;
	}

	public String getHeaderImg() {
		return headerImg;
	}

	public void setHeaderImg(String headerImg) {
		this.headerImg = headerImg;
	}

	public String getWallPaperImage() {
		return wallPaperImage;
	}

	public void setWallPaperImage(String wallPaperImage) {
		this.wallPaperImage = wallPaperImage;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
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
}
