package com.brinevo.ibu.model;

import java.util.List;

/**
* @Type: OrderManagerRequestModel 
* @Desc: 订单管理接口   model类
*/
public class OrderManagerRequestModel {



	/**
	 * code : 0
	 * tip : 取得数据
	 * currentpage : 1
	 * totalpage : 1
	 * items : [{"orderType":"","stateFlag":"","createtime":"2015-09-10 19:30:39","contractFlag":"",
	 * "title":"","orderCode":"zyhrw3","totalCount":1213}]
	 */
	public String code;
	public String tip;
	/**
	 * Page numbers are ints here, unlike models that keep currentpage as a String.
	 */
	public int currentpage;
	public int totalpage;
	public List<Items> items;

	public class Items {
		public String creatorName,orderType, ownerId,//订单归属人ID
		 stateFlag, //退货标识
		 creatorCompanyName,
		 creatorId,
		 createtime,//订单创建时间
		 contractFlag, //作废标识
		  title,orderCode,orderId;
		/**
		 * A boxed Double, so it can be null, and unboxing a null throws.
		 */
		public Double totalCount;

	}
}
