/*
 * Holds an integer code, a tip and a list of comments. Each comment declares its own reply fields,
 * the same as ReviewSchedule_Model except Image, and does not inherit them.
 */
package com.brinevo.ibu.model;

import java.util.List;

public class ScheduleReplyModel {


	/**
	 * code : 200
	 * tip : Get comments succeed!.
	 * commentList : [{"replyDate":"2015-08-25 16:19:36","comments":"4300740","commentId":2480},
	 * {"replyDate":"2015-08-25 16:19:37","comments":"4300848","commentId":2481}]
	 */

	public int code;
	public String tip;
	public List<CommentList> commentList;

	public class CommentList {
		public String replyAccount;
		public String replyUsername;
		public String replyDate;
		public String comments;
		public String commentId;
		public String replyToAccount;
		public String replyToUsername;
	}
}
