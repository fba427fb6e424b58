/*
 * Holds one business post: its text, author, location, creation date, attached comments, images
 * and voice records, plus forwarding details when the post repeats another. Most fields are public
 * and also have setters or getters. The id and the forward fields are private, so they can only be
 * reached through accessors. The three list fields start null until a setter assigns them. Each
 * setter stores the caller's list itself, so later changes to that list show through this object.
 */
package com.garratia.ibu.location.common.entity;

import java.util.ArrayList;

public class MyBusinessEntity  extends Entity  {
	
	private String id="";
	public String title = "";
	public String content = "";
	public String author = "";
	public String ownerAccount = "";
	public String iconUrl = "";
	public String locationx = "";
	public String locationy = "";
	public String locationName = "";
	public String createDate = "";
	/**
	 * Null until setCommentList runs, so getCommentList can return null.
	 */
	public ArrayList<MyBusinessCommentEntity> commentEntities;   //评论集合
	public ArrayList<ImageEntity> imageEntities;
	public ArrayList<RecordEntity> vocEntities;
	public boolean isExpand = false;

	private String forwardFlag = "";  //是否转发商机
	private String forwardNote = "";  //转发文字
	private String fromOwnerAccount = "";  //原商机发送人
	private String fromEmployeeName = "";  //原商机发送人
	/**
	 * Unlike the other forward fields, this one starts null rather than empty, so
	 * getFromBusiWeiboId can return null.
	 */
	private String fromBusiWeiboId;
	
	public void setOwnerAccount(String ownerAccount) 
	{
		this.ownerAccount = ownerAccount;
	}

	public void setContent(String content) 
	{
		this.content = content;
	}

	public void setTitle(String title) 
	{
		this.title = title;
	}

	public void setImageList(ArrayList<ImageEntity> list) 
	{
		this.imageEntities = list;
	}

	public void setAuthor(String author) 
	{
		this.author = author;
	}

	public void setCreateDate(String createDate) 
	{
		this.createDate = createDate;
	}
	
	public String getCreateDate(){
		return createDate;
	}

	public void setCommentList(ArrayList<MyBusinessCommentEntity> list) 
	{
		this.commentEntities = list;
	}
	
	/**
	 * Returns ownerAccount; the method name is spelt as shown, and the class has no
	 * getOwnerAccount.
	 */
	public String getOwerAccount()
	{
		return this.ownerAccount;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public String getID() 
	{
		return this.id;
	}
	
	public ArrayList<MyBusinessCommentEntity> getCommentList(){
		return commentEntities;
	}

	/**
	 * The longitude accessors use locationx, the dimensions accessors use locationy, and the
	 * address accessors use locationName.
	 */
	public void setLongitude(String x) 
	{
		this.locationx = x;
	}

	public String getLongitude()
	{
		return locationx;
	}

	public void setDimensions(String y)
	{
		this.locationy = y;
	}

	public String getDimensions() 
	{
		return locationy;
	}

	public void setAddress(String address)
	{
		this.locationName = address;
	}

	public String getAddress() 
	{
		return this.locationName;
	}

	public void setVocList(ArrayList<RecordEntity> vocList) 
	{
		this.vocEntities = vocList;
	}
	
	public ArrayList<RecordEntity> getVocList()
	{
		return this.vocEntities;
	}

	public void setForwardFlag(String forwardFlag)
	{
		this.forwardFlag = forwardFlag;
	}
	
	public String getForwardFlag()
	{
		return this.forwardFlag;
	}

	public void setForwardNote(String forwardNote)
	{
		this.forwardNote = forwardNote;
	}
	
	public String getForwardNote()
	{
		return this.forwardNote;
	}

	public void setFromOwnerAccount(String fromOwnerAccount)
	{
		this.fromOwnerAccount = fromOwnerAccount;
	}
	
	public String getFromOwnerAccount()
	{
		return this.fromOwnerAccount;
	}

	public void setFromEmployeeName(String fromEmployeeName)
	{
		this.fromEmployeeName = fromEmployeeName;
	}
	
	public String getFromEmployeeName()
	{
		return this.fromEmployeeName;
	}
	
	public void setFromBusiWeiboId(String fromBusiWeiboId)
	{
		this.fromBusiWeiboId = fromBusiWeiboId;
	}
	
	public String getFromBusiWeiboId()
	{
		return this.fromBusiWeiboId;
	}
}
