/*
 * Holds seven string values about one payment order (trade state, prepay id, client pay state, pay
 * log id, order number, trace id and pay info) as a mutable bean. Each field has a getter and
 * setter with no checks, every field starts null, and a getter returns whatever its setter last
 * stored.
 */
package com.garratia.ibu.model;

public class OrderLog {
	private String tradeState;
	private String prepayId;
	private String clientPayState;
	private String paylogId;
	private String orderNo;
	private String traceId;
	private String payInfo;
	public void setTradeState(String tradeState){
		this.tradeState=tradeState;
	}
	public String getTradeState(){
		return this.tradeState;
	}
	public void setPrepayId(String prepayId){
		this.prepayId=prepayId;
	}
	public String getPrepayId(){
		return this.prepayId;
	}
	public void setClientPayState(String clientPayState){
		this.clientPayState=clientPayState;
	}
	public String getClientPayState(){
		return this.clientPayState;
	}
	public void setPayLogId(String paylogId){
		this.paylogId=paylogId;
	}
	public String getPayLogId(){
		return this.paylogId;
	}
	/**
	 * Writes orderNo, though its spelling differs in case from the matching getter getOrderNo.
	 */
	public void setOrderNO(String orderNO){
		this.orderNo=orderNO;
	}
	public String getOrderNo(){
		return this.orderNo;
	}
	public void setTraceId(String traceId){
		this.traceId=traceId;
	}
	public String getTraceId(){
		return this.traceId;
	}
	public void setPayInfo(String payInfo){
		this.payInfo=payInfo;
	}
	public String getPayInfo(){
		return this.payInfo;
	}
}
