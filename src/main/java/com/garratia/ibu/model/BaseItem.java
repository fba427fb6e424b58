/*
 * Pairs month labels with money amounts as two parallel arrays. Nothing here keeps their lengths
 * equal, so callers must line up index i in both.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 按月的金额序列
 */
public class BaseItem implements Serializable {

	private String[] month;
	private double[] money;

	public String[] getMonth() {
		return month;
	}

	public void setMonth(String[] month) {
		this.month = month;
	}

	public double[] getMoney() {
		return money;
	}

	public void setMoney(double[] money) {
		this.money = money;
	}
}
