/*
 * One product line in a project: id, name, model, quantity, price, discount, total price and
 * remark, all kept as strings.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 项目中的商品
 */
public class ProjectProduct implements Serializable {

	private String id;
	private String name;
	private String model;
	private String num;
	private String price;
	private String discount;
	/**
	 * totalPrice is stored as given and is not computed from num, price and discount here. After
	 * changing any of those, the caller must set it again to keep them consistent.
	 */
	private String totalPrice;
	private String remark;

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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
