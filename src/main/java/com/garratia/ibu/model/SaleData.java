/*
 * A serializable sales record: id, name, totalprice and hasgathering, all strings. Comparing the
 * two amounts therefore needs parsing first, with a check for null.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 销售数据
 */
public class SaleData implements Serializable {

	private String id;
	private String name;
	private String totalprice;
	private String hasgathering;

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

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getHasgathering() {
		return hasgathering;
	}

	public void setHasgathering(String hasgathering) {
		this.hasgathering = hasgathering;
	}
}
