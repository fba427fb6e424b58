package com.brinevo.ibu.model;

/**
 * Holds one order line; every field, even price and count, is a String.
 */
public class AddOrder_SaveToUpModel {
	
	/**
	 * productId : 1
	PRODUCTNUM : 1
	UNITPRICE : 1
	productName : 管晶
	"companyId": "1",
	},
	 */
	
	public String productId,productNum,unitPrice,companyId,productName;


}
