/*
 * Favourite record holding a favourite id and its content text, both private and starting empty,
 * reached through getters and setters.
 */
package com.garratia.ibu.location.common.entity;

public class CollectEntity extends Entity {
	// 收藏ID
	private String	favID       = "";
	// 收藏内容
	private String content = "";

	/**
	 * 获取favID
	 * @return favID
	 */
	public String getFavID() {
		return favID;
	}
	
	public void setFavID(String favID) {
		this.favID=favID;
	}

	/**
	 * 获取Content
	 * @return content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Stored as given; a null argument replaces the empty default.
	 */
	public void setContent(String content) {
		this.content=content;
	}
	
}
