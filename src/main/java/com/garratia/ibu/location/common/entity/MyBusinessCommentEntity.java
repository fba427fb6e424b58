/*
 * Plain data holder for one comment, with string fields for ids, author and commenter names,
 * content and date, each read and written through its getter and setter.
 */
package com.garratia.ibu.location.common.entity;

/**
 * 商机评论
 */
public class MyBusinessCommentEntity extends Entity {

	/**
	 * Every field starts as an empty string, so getters return "" rather than null unless a setter
	 * stores null.
	 */
	private String ID = "";
	private String busiID = "";
	private String author = "";
	private String authorUsername = "";
	private String commenter = "";
	private String commenterUsername = "";
	private String content = "";
	private String date = "";

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getBusiID() {
		return busiID;
	}

	public void setBusiID(String busiID) {
		this.busiID = busiID;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorUsername() {
		return authorUsername;
	}

	public void setAuthorUsername(String authorUsername) {
		this.authorUsername = authorUsername;
	}

	public String getCommenter() {
		return commenter;
	}

	public void setCommenter(String commenter) {
		this.commenter = commenter;
	}

	public String getCommenterUsername() {
		return commenterUsername;
	}

	public void setCommenterUsername(String commenterUsername) {
		this.commenterUsername = commenterUsername;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
