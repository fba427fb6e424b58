/*
 * Holds the replies to one report, each a ReviewSchedule_Model through the CommentList subclass,
 * along with the report id and flow id strings.
 */
package com.brinevo.ibu.model;

import java.util.List;

public class RequestScheduleReplyModel {
	/**
	 * code : 0
	tip : Get comments succeed!.
	reportId : 7
	behFlowId : 8501
	commentsList : [{"replyAccount":"df8c3623-33b8-486e-aa3f-514aa7c8c93d","replyUsername":"测试员PC5","replyDate":"2015-07-08 10:54:10","comments":"","replyToUsername":"测试","commentId":8551,"replyToAccount":"1200909274200014"},{"replyAccount":"1200909274200014","replyUsername":"测试","replyDate":"2015-07-09 14:13:41","comments":"","replyToUsername":"测试员PC5","commentId":8651,"replyToAccount":"df8c3623-33b8-486e-aa3f-514aa7c8c93d"}]
	 */

	public int code;
	public String reportId;
	public String behFlowId;
	public List<CommentList> commentsList;

	/**
	 * Adds no fields, so each element carries exactly the fields of ReviewSchedule_Model.
	 */
	public class CommentList extends ReviewSchedule_Model {

	}
}
