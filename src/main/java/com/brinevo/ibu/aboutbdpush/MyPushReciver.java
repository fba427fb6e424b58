/*
 * Handles Baidu push callbacks for the app. On every bind callback, whatever errorCode is, onBind
 * sends the push userId and channelId to the app server on a new thread, tagged with devicetype
 * "3". When a notification is tapped, onNotificationClicked parses its custom content with Gson
 * into a MyPushReciverModel and uses msgtype to choose which screen to open, passing businessid
 * and sometimes taskid as extras. Plain messages are only logged, and the unbind, tag and arrival
 * callbacks do nothing.
 */
package com.brinevo.ibu.aboutbdpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUMainNewFriendActivity;
import com.belvolin.activity.IBUMyBusinessActivity;
import com.belvolin.schedule.IBUScheduleDetailActivity;
import com.garratia.ibu.activity.AddWorkReportActivity;
import com.garratia.ibu.activity.ApprovalListActivity;
import com.garratia.ibu.activity.ContinueRequestListActivity;
import com.garratia.ibu.activity.CostApprovalDetailActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.activity.OpportunityDetailsActivity;
import com.brinevo.ibu.menuview.oa.OAApplyDetails_Activity;
import com.brinevo.ibu.menuview.ordercenter.OrderDetails_Activity;
import com.brinevo.ibu.model.MyPushReciverModel;
import com.brinevo.ibu.utils.ActivityStartUtils;

import java.util.List;

import org.json.JSONException;

public class MyPushReciver extends PushMessageReceiver{

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		Log.i("MyPushReciver", appid + "onBind" + userId + "s2:" + channelId
				+ "s3:" + requestId);
		// The server call runs on its own thread, so this callback returns at once; nothing waits
		// for the result or reports it back.
		Thread setPushTask = new Thread(new Runnable() {

			@Override
			public void run() {
				// Builds the data JSON by plain concatenation; for userId "u1" and channelId "c9"
				// it yields {"userid":"u1","channelid":"c9","devicetype":"3"}.
				StringBuffer sb = new StringBuffer();
				sb.append("{");
				sb.append("\"userid\":\"" + userId + "\"" + ",");
				sb.append("\"channelid\":\"" + channelId + "\"" + ",");
				sb.append("\"devicetype\":\"3\"" + "");
				sb.append("}");
				// The body is form-style: username=<Config.USERNAME>&data=<the JSON above>.
				String requestContent = "username=" + Config.USERNAME + "&"
						+ "data=" + sb.toString();
				try {
					String res = NetUtil.HttpPost(Config.BINDPUSH_URL,
							requestContent, 10002);
					Log.i("data", "res:" + res);
					// An empty response is not parsed at all.
					if (!"".equals(res)) {
						try {
							// Only a JSONException from this read has a visible effect, and it is
							// just printed to standard output.
							JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
					}
				} catch (Exception e) {
					// Any other failure, including one from the post itself, is printed and
					// dropped, so a failed registration is not retried.
					e.printStackTrace();
				}
			}
		});
		// onBind returns right after starting the thread.
		setPushTask.start();
	}

	/**
	 * Unbind and tag results are ignored.
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	/**
	 * Pass-through messages are only logged; no screen is opened for them.
	 */
	@Override
	public void onMessage(Context context, String message, String customContent) {
		//接收信息
		Log.i("MyPushReciver", message + "onMessage" + customContent);

	}


	/**
	 * Runs when the user taps a notification; the screen opened depends only on msgtype from
	 * customContent.
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContent) {
		Log.i("MyPushReciver", title + "###" + description + "onNotificationClicked" + customContent);
		
		Gson gson = new Gson();
		// customContent must be JSON that matches MyPushReciverModel. Without a model or msgtype
		// nothing is opened, since a switch on a null String throws NullPointerException.
		MyPushReciverModel mcm = gson.fromJson(customContent, MyPushReciverModel.class);
		if (mcm == null || mcm.msgtype == null) {
			return;
		}
		String activityname = mcm.activityname;
		String businessid = mcm.businessid;
		String isotherflag = mcm.isotherflag;
		String msgtype = mcm.msgtype;
		String taskid = mcm.taskid;
		
		// Matching is on exact strings; "2" and "12" do nothing, and a value with no case, such as
		// "18", also opens nothing because there is no default branch.
		switch (msgtype) {
			case "1":
				//日程 
				Intent intent1 = new Intent();
				intent1.setClass(context, IBUScheduleDetailActivity.class);
				intent1.putExtra("id", businessid);
		        // FLAG_ACTIVITY_NEW_TASK is needed because context here is not an Activity;
		        // starting an activity from such a context without it throws an
		        // AndroidRuntimeException.
		        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent1);
				break;
			case "2":
				break;
			case "3":
				//我的商机
				ActivityStartUtils.jump1(context, IBUMainActivity.class, "id", businessid);
				break;
			case "4":
				//报销申请
				ActivityStartUtils.jump1(context, CostApprovalDetailActivity.class, "id", businessid, "taskid", taskid);
				break;
			case "5":
				//周总结
				// 启动另外的activity也是采用intent的方式
	            Intent notificationIntent = new Intent();
	            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	            Bundle bundle = new Bundle();
            	// Weekly pushes pass "id" with pushFlag 5. Monthly ones (case 6) pass "id" with
            	// tabcurrent 3 to the same activity.
            	bundle.putString("id", businessid);
            	bundle.putInt("pushFlag", 5);
	            notificationIntent.setClass(context, AddWorkReportActivity.class);
	            notificationIntent.putExtras(bundle);
	            context.startActivity(notificationIntent);
				break;
			case "6":
				//月总结
				Intent intent6 = new Intent();
				intent6.setClass(context, AddWorkReportActivity.class);
				Bundle bundle6 = new Bundle();
				intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle6.putInt("tabcurrent", 3);
				bundle6.putString("id", businessid);
				intent6.putExtras(bundle6);
				context.startActivity(intent6);
				break;
			case "7":
				//新好友申请
				ActivityStartUtils.jump1(context, IBUMainNewFriendActivity.class, "id", businessid);
				break;
			case "8":
				//合作申请
				ActivityStartUtils.jump1(context, ApprovalListActivity.class, "id", businessid);
				break;
			case "9":
				//商机审批
				Intent intent9 = new Intent();
				// Both branches build the same extras; isotherflag may be null here.
				if ("1".equals(isotherflag)) {
					intent9.setClass(context, OpportunityDetailsActivity.class);
					Bundle bundle9 = new Bundle();
					bundle9.putString("id", businessid);
					bundle9.putString("taskid", taskid);
					bundle9.putString("state", "待审批");
					intent9.putExtras(bundle9);

				} else {
					intent9.setClass(context, OpportunityDetailsActivity.class);
					Bundle bundle9 = new Bundle();
					bundle9.putString("id", businessid);
					bundle9.putString("taskid", taskid);
					bundle9.putString("state", "待审批");
					intent9.putExtras(bundle9);
				}
				// The flag is added after either branch, so both paths get it.
				intent9.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent9);
				break;
			case "10":
				//立项审批
				ActivityStartUtils.jump1(context, ApprovalListActivity.class, "id", businessid);
				break;
			case "11":
				//继续申请详情
				ActivityStartUtils.jump1(context, ContinueRequestListActivity.class, "id", businessid);
				break;
			case "12":
				break;
			case "13":
				//继续保存时的推送
				ActivityStartUtils.jump1(context, ContinueRequestListActivity.class, "id", businessid);
				break;
			case "14":
				//继续提交时的推送
				ActivityStartUtils.jump1(context, ContinueRequestListActivity.class, "id", businessid);
				break;
			case "15":
				//share日程
				ActivityStartUtils.jump1(context, IBUScheduleDetailActivity.class, "id", businessid);
				break;
			case "16":
				//share商机
				ActivityStartUtils.jump1(context, IBUMyBusinessActivity.class, "id", businessid);
				break;
			case "17":
				//订单的推送
				ActivityStartUtils.jump1(context, OrderDetails_Activity.class, "orderId", businessid);
				break;
			case "19":
				//OA待办事项推送
				ActivityStartUtils.jump1(context, OAApplyDetails_Activity.class, "id", businessid);
				break;
		}


	}

	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContent) {
		
	}

	/**
	 * Concatenates userId and channelId into a JSON-style string with devicetype fixed to "3".
	 */
	public String getData(String userId, String channelId) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"userid\":\"" + userId + "\"" + ",");
		sb.append("\"channelid\":\"" + channelId + "\"" + ",");
		sb.append("\"devicetype\":\"3\"" + ",");
		sb.append("}");
		return sb.toString();
	}

}
