/*
 * A sales target: id, name, date, and two amounts named contract and gathering. All are stored as
 * strings, each with a getter and setter.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 销售目标
 */
public class SalePlan implements Serializable {

	private String id;
	private String name;
	private String date;
	/**
	 * The amounts are text, so callers must parse them before summing or comparing.
	 */
	private String contract;
	private String gathering;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getGathering() {
		return gathering;
	}

	public void setGathering(String gathering) {
		this.gathering = gathering;
	}
}
