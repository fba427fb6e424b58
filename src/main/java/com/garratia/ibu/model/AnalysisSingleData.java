/*
 * A serializable record of one item's sales amount and stock for a named month. The amount and
 * stock are doubles and the other fields are strings.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 单品分析（按月的销售额与库存）
 */
public class AnalysisSingleData implements Serializable {

	private String ID;
	private String name;
	private String monthName;
	private double amount;
	private double stock;

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMonthName() {
		return monthName;
	}

	public void setMonthName(String monthName) {
		this.monthName = monthName;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setStock(double stock) {
		this.stock = stock;
	}
}
