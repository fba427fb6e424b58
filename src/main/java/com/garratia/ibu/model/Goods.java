/*
 * A serializable goods record. Price, cost price, stock, amount and commission ratio are all
 * strings, so any numeric use needs parsing and a check for null or malformed text.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 商品
 */
public class Goods implements Serializable {

	private String id;
	private String name;
	private String price;
	private String costPrice;
	private String stock;
	private String amount;
	/**
	 * The value is stored as given, and no range or format is enforced here.
	 */
	private String commissionratio;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCommissionratio() {
		return commissionratio;
	}

	public void setCommissionratio(String commissionratio) {
		this.commissionratio = commissionratio;
	}
}
