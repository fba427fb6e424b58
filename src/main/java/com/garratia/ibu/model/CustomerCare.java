/*
 * One customer-care message record: id, content, receivers and send time, all strings. receivers
 * is a single string whatever the number of recipients.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 客户关怀短信记录
 */
public class CustomerCare implements Serializable {

	private String id;
	private String content;
	private String receivers;
	private String sendTime;

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
