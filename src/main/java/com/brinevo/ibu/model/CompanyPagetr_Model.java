package com.brinevo.ibu.model;

import java.util.List;

public class CompanyPagetr_Model {

	public String code;
	public String tip;
	public String currentpage;
	public int totalpage;
	public List<WorkflowDispatchListEntity> workflowDispatchList;
	/**
	 * Static nested, so entries can be built without a CompanyPagetr_Model instance.
	 */
	public static class WorkflowDispatchListEntity {
		/**
		"content": "测试数据uuyg",
		"creatorId": 1003,
		"id": 2531,
		"items": "4651303113510400",
		"readedFlag": "0",
		"createDate": "2014-11-25 14:18:24"
		 */

		public String items; //通知的流程ID
		public String content; //通知内容
		public String createDate; //通知创建时间
		public String creatorName; //通知创建人
		public int creatorId; // 创建人ID
		public int id; //流程唯一ID

		/**
		 * Kept as a String, so compare with "1" or "0", not ints.
		 */
		public String readedFlag; // 是否已阅读 (1：已阅读    0：未阅读)
	}

}
