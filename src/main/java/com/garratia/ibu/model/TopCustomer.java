/*
 * One ranked customer, with a name plus percent and money as doubles. percent is stored as given,
 * with no check that it falls in a range or matches money.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 大客户排名
 */
public class TopCustomer implements Serializable {

	private String customer;
	private double percent;
	private double money;

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
