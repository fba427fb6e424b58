package com.brinevo.ibu.model;

import java.util.List;

/**
* @Type: CommodityInfoModel 
* @Desc: 商品信息model类 
*/
public class CommodityInfoModel {

	/**
	 * typeId : 1
	typeName : 交通安全
	 */
	public String code;
	public String tip;
	/**
	 * currentpage is a String while totalpage is an int.
	 */
	public String currentpage;
	public int totalpage;

	public List<ItemsEntity> items;
	public List<ProductTypeEntity> productType;


	public class ItemsEntity {
		/**
		 * commissionratio : 0
		costprice   商品成本价格
		 id : 2
		price : 9999
		productName : 3333
		companyName ：商户名称
		stock : 999             商品库存
		 */
		public String id;
		public String productName;
		public String price;
		public String companyName;
		/**
		 * Unlike price, which is a String, these three fields are numeric.
		 */
		public double costprice; //商品成本价
		public double commissionratio; //佣金
		public int stock; //库存
	}

	public class ProductTypeEntity {
		public int typeId;
		public String typeName;
	}
}
