/*
 * A serializable image entry with an int type and an int status, plus two URL strings: one for the
 * full image and one for the mini image.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 名片的公开图片
 */
public class PublicImg implements Serializable {

	private int type;
	/**
	 * status has a setter but no getter here, and it is 0 until set.
	 */
	private int status;
	private String imgUrl;
	private String miniImgUrl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getMiniImgUrl() {
		return miniImgUrl;
	}

	public void setMiniImgUrl(String miniImgUrl) {
		this.miniImgUrl = miniImgUrl;
	}
}
