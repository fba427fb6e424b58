/*
 * Post record holding date parts, title, content, author, coordinates, address, forward details
 * and an image list. The date, text and location fields are public, so code can read them directly
 * or through the setters. The forward fields are private and reached only through their accessors.
 * Every string starts empty except fromBusiWeiboId, which is null until set; imageEntities is also
 * null until setImageList is called.
 */
package com.garratia.ibu.location.common.entity;

import java.util.ArrayList;

/**
 * <b>地点信息实体类</b>
 * 
 */
public class BusinessEntity extends  Entity{
	public String	id          = "";
	// 日期
	public String	day         = "";
	/**
	 * The date is kept as three separate strings, one each for day, month and year.
	 */
	public String	month       = "";
	public String	year        = "";

	// 标题
	public String	title       = "";
	// 内容
	public String	content     = "";
	public String	author      = "";
	/**
	 * Public field, also written by setOwnerAccount.
	 */
	public String ownerAccount = "";
	/**
	 * 经度
	 */
	public String locationx = "";
	/**
	 * 纬度
	 */
	public String locationy= "";
	/**
	 * 地址
	 */
	public String locationName = "";
	/**
	 * 详细信息界面展开
	 */
	public boolean	isExpand;
	/**
	 * 转发标志 0-不是转发的 1-转发
	 */
	private String forwardFlag = "";
	
	/**
	 * 转发评论内容
	 */
	private String forwardNote = "";
	
	/**
	 * 转发来自谁
	 */
	private String fromOwnerAccount = "";
	
	/**
	 * 转发来自谁名称
	 */
	private String fromEmployeeName = "";
	
	/**
	 * 转发原始部件微博账号
	 */
	private String fromBusiWeiboId;

	// 缩略图
	public ArrayList<ImageEntity> imageEntities;

	// 所有者微博账号
	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}
	
	// 微博内容
	public void setContent(String content) {
		this.content = content;
	}

	// 微博标题
	public void setTitle(String title) {
		this.title = title;
	}
	// 微博插入的大图
	public void setImageList(ArrayList<ImageEntity> imglist) {
		// Keeps the caller's list object itself, so later changes to that list show up here.
		imageEntities = imglist;
	}
	// 微博作者，所有上传者
	public void setAuthor(String authorname) {
		this.author = authorname;
	}
	// 微博锁在日期
	public void setDay(String day) {
		this.day = day;
	}
	// 微博锁在月份
	public void setMonth(String month) {
		this.month = month;
	}
	// 微博上传的年
	public void setYear(String year) {
		this.year = year;
	}
	// 微博的ID
	public void setID(String rid) {
		this.id = rid;
	}

	// 获得微博的ID
	public String getID() {
		return id;
	}

	// 设置微博的经度
	public void setLongitude(String locationx) {
		// The longitude accessors read and write locationx, so they and the public field always
		// hold the same value.
		this.locationx = locationx;
	}

	// 获得微博的经度
	public String getLongitude() {
		return this.locationx;
	}

	// 设置微博的纬度
	public void setDimensions(String locationy) {
		// The latitude is kept in locationy under the name Dimensions.
		this.locationy=locationy;
	}

	// 获得微博的纬度
	public String getDimensions() {
		return this.locationy;
	}

	// 设置微博的周边地址
	public void setAddress(String LocationName) {
		// The address accessors map to locationName.
		this.locationName=LocationName;
	}

	// 获得微博的周边地址
	public String getAddress() {
		return this.locationName;
	}

	/**
	 * 转发标志 0-不是转发的 1-转发
	 * @param forwardFlag
	 */
	public void setForwardFlag(String forwardFlag) {
		// The text is stored as given; nothing checks that it is 0 or 1.
		this.forwardFlag = forwardFlag;
	}

	/**
	 * 转发标志 0-不是转发的 1-转发
	 */
	public String getForwardFlag() {
		return forwardFlag;
	}
	
	// 设置微博转发时评论内容
	public void setForwardNote(String forwardNote) {
		this.forwardNote = forwardNote;
	}

	// 获得微博转发时评论内容
	public String getForwardNote() {
		return forwardNote;
	}
	
	/**
	 * 设置转发来自谁
	 * @param fromOwnerAccount
	 */
	public void setFromOwnerAccount(String fromOwnerAccount){
		// Stored as given, with no link checked against ownerAccount.
		this.fromOwnerAccount = fromOwnerAccount;
	}
	
	/**
	 * 获取转发来自谁
	 * @return
	 */
	public String getFromOwnerAccount(){
		return fromOwnerAccount;
	}
	
	/**
	 * 设置转发来自谁名称
	 * @param fromEmployeeName
	 */
	public void setFromEmployeeName(String fromEmployeeName){
		this.fromEmployeeName = fromEmployeeName;
	}
	
	/**
	 * 获取转发来自谁名称
	 * @return
	 */
	public String getFromEmployeeName(){
		return fromEmployeeName;
	}
	
	/**
	 * 设置转发原始部件微博账号
	 * @param fromBusiWeiboId
	 */
	public void setFromBusiWeiboId(String fromBusiWeiboId){
		// fromBusiWeiboId has no default, so its getter returns null until this is called, unlike
		// the other forward fields.
		this.fromBusiWeiboId = fromBusiWeiboId;
	}
	
	/**
	 * 获取转发原始部件微博账号
	 * @return
	 */
	public String getFromBusiWeiboId(){
		return fromBusiWeiboId;
	}
	
	
}
