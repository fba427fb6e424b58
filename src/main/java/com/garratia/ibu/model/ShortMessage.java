/*
 * A message template with id, group and content strings. group is a String here, not the Group
 * type used by ContactSelect.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 短信模板
 */
public class ShortMessage implements Serializable {

	private String id;
	private String group;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
