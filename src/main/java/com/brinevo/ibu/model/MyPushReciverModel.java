package com.brinevo.ibu.model;

/**
 * 返回的这条消息的类容
 * {"activityname":"Task_DispatchStartUp",
 * "businessid":"102391443504640348", "isotherflag":"1",
 * "msgtype":"notice", "taskid":"301"}
 */
public class MyPushReciverModel {
	// task 业务类型 1 表单类型  2 汇报类型  3 订馆会 、会议纪要类型 4 签到签退类型 5 公告类型 6 任务汇报类型
	// 7 人人留言类型 8 群留言类型 9 O&A类型
	// request  1 表单审批请求  2汇报请求 3 人人留言 4群留言 5任务汇报 6 通知按人 7通知按层 8审批按人 9审批按层
	/**
	 * isotherflag   租户ID
		businessid  业务ID
		taskid 任务ID（类型ID）
		msgtype 消息类型(如果是task 那么是业务大类 request 是具体类型)
		activityname 节点名称
	 */

	public String isotherflag; // 租户ID
	public String businessid; //业务ID
	/**
	 * The type codes listed above arrive as text, so compare with "1", not 1.
	 */
	public String taskid; //任务ID（类型ID）
	public String msgtype; //消息类型(如果是task 那么是业务大类 request 是具体类型)
	public String activityname; //节点名称

}
