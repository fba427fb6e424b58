/*
 * Holds the actual and the planned sales figures. Each field is a single BaseItem reference, null
 * until set.
 */
package com.garratia.ibu.model;

/**
 * 实际业绩与计划业务实体类
 */
public class FactAndPlanAmount
{

	/**
	 * 实际业绩
	 */
	private BaseItem actualSaleList;
	/**
	 * 计划业务
	 */
	private BaseItem planSaleList;
	
	public BaseItem getActualSaleList() {
		return actualSaleList;
	}
	public void setActualSaleList(BaseItem actualSaleList) {
		this.actualSaleList = actualSaleList;
	}
	public BaseItem getPlanSaleList() {
		return planSaleList;
	}
	public void setPlanSaleList(BaseItem planSaleList) {
		this.planSaleList = planSaleList;
	}
	
	
}
