/*
 * Describes one product package as a mutable bean: product name, code, id, description and price,
 * the province, city and mobile bureau codes, and an order status flag. Each field has a plain
 * getter and setter that stores or returns the value as given.
 */
package com.garratia.ibu.model;

public class OrderPackage {
	/**
	 * Unlike the other strings, prdName has no initializer, so getPrdName returns null until it is
	 * set.
	 */
	private String prdName ;
	/**
	 * Stays false until setOrderStatus changes it.
	 */
	private boolean orderStatus =false;
	/**
	 * The remaining strings start empty, so their getters return an empty string rather than null
	 * before any set.
	 */
	private String provinceCode ="";
	private String cityCode ="";
	private String mobileBureau ="";
	private String prdDesc ="";
	private String prdCode ="";
	/**
	 * The price is kept as text, so any parsing or arithmetic is up to callers.
	 */
	private String prdPrice ="";
	private String prdId ="";
	
	public void setPrdName(String prdName){
		this.prdName=prdName;
	}
	public String getPrdName(){
		return prdName;
	}
	public void setOrderStatus(boolean orderStatus){
		this.orderStatus=orderStatus;
	}
	public boolean getOrderStatus(){
		return orderStatus;
	}
	public void setProvinceCode(String provinceCode){
		this.provinceCode=provinceCode;
	}
	public String getProvinceCode(){
		return provinceCode;
	}
	public void setCityCode(String cityCode){
		this.cityCode=cityCode;
	}
	public String getCityCode(){
		return cityCode;
	}
	public void setMobileBureau(String mobileBureau){
		this.mobileBureau=mobileBureau;
	}
	public String getMobileBureau(){
		return mobileBureau;
	}
	public void setPrdDesc(String prdDesc){
		this.prdDesc=prdDesc;
	}
	public String getPrdDesc(){
		return prdDesc;
	}
	public void setPrdCode(String prdCode){
		this.prdCode=prdCode;
	}
	public String getPrdCode(){
		return prdCode;
	}
	public void setPrdPrice(String prdPrice){
		this.prdPrice=prdPrice;
	}
	public String getPrdPrice(){
		return prdPrice;
	}
	public void setPrdId(String prdId){
		this.prdId=prdId;
	}
	public String getPrdId(){
		return prdId;
	}
	
}
