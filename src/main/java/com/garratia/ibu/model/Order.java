/*
 * Holds one order's product, region, phone and payment details as plain fields with accessors.
 * Prices, counts, amounts and the payment state are all Strings, and clientPayState is the only
 * int. Nothing is computed or checked here, so values are kept exactly as given.
 */
package com.garratia.ibu.model;

/**
 * 订单实体类
 */
public class Order {

	private String account;
	
	private String effType;
	
	// 订单号
	private String orderNO;

	private String prdId;

	private String prdNo;
	
	private String prdName;
	
	/**
	 * Read back through getPrderCash; this class has no getPrdPrice.
	 */
	private String prdPrice;
	
	private String prdDesc;
	
	private String prdCount;
	
	private String prdAmount;

	private String createDate;
	
	private String provinceCode;
	
	private String mobileBureau;
	
	private String cityCode;
	
	// 充值的手机号码
	private String phone;

	// 支付记录表ID
	private String payOrderCode;
	// 前端支付类型（后端不加）
	private String payType;

	// 支付状态 0：进入支付模式  1：交易失败   2：与第三方交易成功
	private int clientPayState;

	// 支付状态 0:冲正  1:成功  2：失败  3:待支付
	private String state;

	// 后台返回的客户推送流水号
	private String traceId;

	// 微信支付统一下单返回
	private String prepayId;

	//支付信息
	private String payDate;
	
	private String orderDesc;

	/**
	 * setPrdID and getPrdID both act on the field prdId, whose name differs in case.
	 */
	public void setPrdID(String prdID) {
		this.prdId = prdID;
	}

	public String getPrdID() {
		return prdId;
	}

	public void setPrdName(String prdName) {
		this.prdName = prdName;
	}

	public String getPrdName() {
		return prdName;
	}

	/**
	 * state holds its codes as text, for example "1" for success, so compare with equals on
	 * Strings. It is null until set.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}
	
	public void setEffType(String effType) {
		this.effType = effType;
	}

	public String getEffType() {
		return effType;
	}

	public void setPrdPrice(String prdPrice) {
		this.prdPrice = prdPrice;
	}

	public String getPrderCash() {
		return prdPrice;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceCode() {
		return provinceCode;
	}
	
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityCode() {
		return cityCode;
	}


	public void setMobileBureau(String mobileBureau) {
		this.mobileBureau = mobileBureau;
	}

	public String getMobileBureau() {
		return mobileBureau;
	}

	/**
	 * The setter name ends in NO but the getter is getPrdNo; both act on prdNo.
	 */
	public void setPrdNO(String prdNo) {
		this.prdNo = prdNo;
	}

	public String getPrdNo() {
		return prdNo;
	}
	
	public void setPrdAmount(String prdAmount) {
		this.prdAmount = prdAmount;
	}

	public String getPrdAmount() {
		return prdAmount;
	}
	
	/**
	 * setOrderNO stores into orderNO, and getOrderNo reads the same field.
	 */
	public void setOrderNO(String orderNo) {
		this.orderNO = orderNo;
	}

	public String getOrderNo() {
		return orderNO;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPayOrderCode(String payOrderCode) {
		this.payOrderCode = payOrderCode;
	}

	public String getPayOrderCode() {
		return payOrderCode;
	}

	public void setPrdCount(String prdCount) {
		this.prdCount = prdCount;
	}

	public String getPrdCount() {
		return prdCount;
	}

	public void setPrdDesc(String prdDesc) {
		this.prdDesc = prdDesc;
	}

	public String getPrdDesc() {
		return prdDesc;
	}

	/**
	 * Defaults to 0 until set, which is the value the field's codes give to entering payment mode.
	 */
	public void setClientPayState(int clientPayState) {
		this.clientPayState = clientPayState;
	}

	public int getClientPayState() {
		return clientPayState;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getPrepayId() {
		return prepayId;
	}

}
