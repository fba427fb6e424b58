/*
 * One chart series: a name, a colour string, a single value, an array of values and a money
 * figure, each set on its own.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 图表中的一个系列
 */
public class ChartData implements Serializable {

	private String name;
	private String color;
	private double value;
	/**
	 * The setter stores the caller's array itself, so later edits to that array show through here.
	 */
	private double[] values;
	private double money;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double[] getValues() {
		return values;
	}

	public void setValues(double[] values) {
		this.values = values;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
