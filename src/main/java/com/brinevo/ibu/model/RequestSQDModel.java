/*
 * Holds one approval form's details: header strings such as applicant, project and customer, plus
 * three lists for product lines, approval records and contacts. Every value except code is a
 * String, including money and the product prices and counts, so parse them before doing
 * arithmetic.
 */
package com.brinevo.ibu.model;

import java.util.List;

public class RequestSQDModel {
	/**
	 * code : 0
	tip : 获取审批单流程详情成功
	applyDate : 2015-07-01 00:00:00
	name : 出售授权
	describe : 111111222333444
	projectcode : 2015073031100181
	customername : 20192406481939
	proposer : 方便面
	proposerid : df8c3623-33b8-486e-aa3f-514aa7c8c93d
	contact : []
	productList : [{"productprice":111,"productname":"111","totalprice":2222,"discount":33333,"notes":"","productnum":2222,"contractamount":"333.3"},{"productprice":11,"productname":"1","totalprice":22,"discount":333,"notes":"4","productnum":2,"contractamount":"333.3"},{"productprice":2,"productname":"5","totalprice":7,"discount":3,"notes":"8","productnum":4,"contractamount":"333.3"}]
	approveRecord : [{"resTime":"2015-07-01 16:16:14","resOpinion":"同意","approver":"df8c3623-33b8-486e-aa3f-514aa7c8c93d"}]
	 */

	public int code;
	public String tip;
	public String applyDate;
	public String name;
	public String describe;
	public String projectcode;
	public String customername;
	public String proposer;
	public String proposerid;
	public String id;
	public String taskid;
	public String state;
	public String money;

	/**
	 * Each list stays null until it is assigned, so check for null before iterating.
	 */
	public List<ProductList> productList;
	public List<ApproveRecord> approveRecord;
	public List<Contact> contact;

	/**
	 * One product line. totalprice is stored as given and is not worked out here from productprice
	 * and productnum.
	 */
	public class ProductList {
		/**
		 * productprice : 111
		productname : 111
		totalprice : 2222
		discount : 33333
		notes :
		productnum : 2222
		contractamount : 333.3
		 */
		public String discount;
		public String notes;
		public String productname;
		public String productnum;
		public String productprice;
		public String totalprice;
	}

	public class Contact {
		public String contactname;
	}

	/**
	 * One approval step: the opinion text, the response time and the approver's id string.
	 */
	public class ApproveRecord {
		/**
		 * resTime : 2015-07-01 16:16:14
		resOpinion : 同意
		approver : df8c3623-33b8-486e-aa3f-514aa7c8c93d
		 */
		public String resOpinion;
		public String resTime;
		public String approver;
	}
}
