/*
 * Holds an order detail reply: an integer code and one Items object with order, creator, owner and
 * logistics strings, plus two nested lists. pcDetailList holds contract amount entries and opList
 * holds product lines with unit price and quantity.
 */
package com.brinevo.ibu.model;

import java.util.List;

/**
* @Type: OrderDetailsRequestModel 
* @Desc: 订单详情——model类
*/
public class OrderDetailsRequestModel {



	/**
	 * code : 0
	 * items : {}
	 */
	public int code;
	/**
	 * Defaults to null until it is assigned, so check it before reading order fields.
	 */
	public Items items;

	public class PcDetailList {
		public String contractAmount;
		public String createDate;
		public String employeeId;
		public String notes;
	}

	public class OpList {
		public String unitPrice ;
		public String productNum ;
		public String productName ;
		public String creatorName;
	}

	public class Items {
		public String orderCode;
		public String createrHeadimg;
		public String createDate;
		public String title;
		public String totalCount;
		public String flag;
		public String creatorName;
		public String creatorAccount;
		public String creatorCompanyName;
		public String logisticsName;
		public String logisticsCode;
		public String logisticsUrl;
		public String logisticsDate;
		public String ownerName;
		public String ownerAccount;
		public String ownerHeadimg;

		public String notes;
		public List<PcDetailList> pcDetailList;
		public List<OpList> opList;

	}
}
