package com.brinevo.ibu.model;

public class ReviewSchedule_Model {

	/**
	 * replyAccount : 64ed96eb-cc8d-448e-a51c-2e8fd0ea8e39
	replyUsername : 测试8
	replyDate : 2015-07-23 10:37:39
	comments : 测试数据uuygygg
	commentId : 1601
	replyToAccount : 264ddb54-4d27-468b-aa06-1c0aad4f6e49
	replyToUsername : 测试12
	"Image": "2015-05-25/装修HD套图_库-tiled-encoded_0001.jpg"
	 */

	public String replyAccount;
	public String replyUsername;
	public String replyDate;
	public String comments;
	public String commentId;
	public String replyToAccount;
	public String replyToUsername;
	/**
	 * Named with a capital I, matching the reply key "Image"; holds a relative path.
	 */
	public String Image;

}
