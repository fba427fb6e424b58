/*
 * One preview count: a type string paired with an int count, which is 0 until set.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 首页预览中的一类未读数
 */
public class PreviewVo implements Serializable {

	private String type;
	private int count;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
