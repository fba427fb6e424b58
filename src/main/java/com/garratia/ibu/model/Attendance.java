/*
 * Holds one attendance record: times, coordinates, location text, employee name, image addresses,
 * a note and a server time. subattenitems holds further Attendance records, so records can nest.
 * Public fields share storage with their accessors, while id, serverTime and micimg_url are
 * private and reached only through their accessors.
 */
package com.garratia.ibu.model;

import java.util.List;

/**
 * 考勤信息类
 */
public class Attendance {

	private String id;
	/**
	 * These public fields can be written directly or through the setters below; both paths change
	 * the same value. note has no accessor at all.
	 */
	public String createtime;
	public String create_ampm;
	public String dimensions;
	public String longitude;
	public String locationInfo;
	public String employee_name;
	public String imgurl;
	public String createday;
	public String  note;
	private String serverTime;//服务器当前时间
	
	public List<Attendance> getSubattenitems() {
		return subattenitems;
	}

	public void setSubattenitems(List<Attendance> subattenitems) {
		this.subattenitems = subattenitems;
	}

	public String getCreateday() {
		return createday;
	}

	public void setCreateday(String createday) {
		this.createday = createday;
	}

	/**
	 * Null until set. Each element is another Attendance, which may itself hold subattenitems.
	 */
	public List<Attendance> subattenitems;

	private String micimg_url;
	
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
	public String getCreate_ampm() {
		return create_ampm;
	}

	public void setCreate_ampm(String create_ampm) {
		this.create_ampm = create_ampm;
	}

	public String getDimensions() {
		return dimensions;
	}

	public void setDimensions(String dimensions) {
		this.dimensions = dimensions;
	}
	
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(String locationInfo) {
		this.locationInfo = locationInfo;
	}
	
	public String getEmployee_name() {
		return employee_name;
	}

	public void setEmployee_name(String employee_name) {
		this.employee_name = employee_name;
	}
	
	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	public String  getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
	
	/**
	 * Accessor names differ from the fields: getMiCiImgurl and setMiCiImgurl use micimg_url, just
	 * as getID and setID use id.
	 */
	public String getMiCiImgurl() {
		return micimg_url;
	}

	public void setMiCiImgurl(String micimg_url) {
		this.micimg_url = micimg_url;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
}
