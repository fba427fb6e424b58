/*
 * A serializable request record with id, name, money, request time, state and failure state. The
 * money is kept as a string, so any arithmetic must parse it first and handle null or text that is
 * not a number.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 费用/政策/变更申请
 */
public class CostRequest implements Serializable {

	private String id;
	private String name;
	private String money;
	private String reqtime;
	private String state;
	/**
	 * failurestate is held apart from state and set on its own.
	 */
	private String failurestate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getReqtime() {
		return reqtime;
	}

	public void setReqtime(String reqtime) {
		this.reqtime = reqtime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFailurestate() {
		return failurestate;
	}

	public void setFailurestate(String failurestate) {
		this.failurestate = failurestate;
	}
}
