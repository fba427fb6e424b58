package com.brinevo.ibu.model;

import java.util.List;

public class OAApplyPagerModel {
	/**
	 * code : 200
	tip :
	workflowList : [{"STATUS":"进行中","CREATORID":10008,"CREATORNAME":"测试7月16 1","CONTENT":"44","ID":21,"PDID":"workflow_norApply","CREATEDATE":"2015年07月22日"},{"STATUS":"进行中","CREATORID":10008,"CREATORNAME":"测试7月16 1","CONTENT":"44","ID":22,"PDID":"workflow_norApply","CREATEDATE":"2015年07月22日"}]
	 */

	public String code;
	public String tip;
	/**
	 * currentpage is a String and totalpage an int, so page arithmetic must parse the former.
	 */
	public String currentpage;
	public int totalpage;
	public List<WorkflowListEntity> workflowList;
	/**
	 * Static nested, so list entries need no outer pager instance.
	 */
	public static class WorkflowListEntity {

		/**
		 "createDate": "2015-05-25 14:31:48",
		 "creatorId": "20e18c37-b4c6-45c1-80fd-ac03fd77c157",
		 "creatorName": "测试员PC1",
		 "items": "7651301718783488",
		 "status": "1"
		 */
		public String createDate; //申请时间
		public String items; // 流程ID
		public int id; //流程ID
		public String status; //流程状态：1进行中，2已结束
		public String creatorName; // 申请人姓名
		public int creatorId; // 申请人ID
	}

}
