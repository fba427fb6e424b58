/*
 * Handles JPush broadcasts and, when a notification is opened, starts the screen that matches its
 * message type. printBundle does double duty: besides formatting every extra for the log, it reads
 * the alert text into statete1 and parses the JSON under the extra key into the static fields
 * msgtype, businessid, taskid, isotherflag and activityname. onReceive therefore calls printBundle
 * before dispatching on the action, and the notification-opened branch reads only those static
 * fields, not the intent itself. Because the fields are static and are overwritten only when a
 * non-empty value arrives, an opened notification without that data reuses what an earlier
 * broadcast in the same process left.
 */
package com.brinevo.ibu.aboutbdpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.activity.IBUMainNewFriendActivity;
import com.belvolin.activity.IBUMyBusinessActivity;
import com.belvolin.schedule.IBUScheduleDetailActivity;
import com.garratia.ibu.activity.AddWorkReportActivity;
import com.garratia.ibu.activity.ContinueApprovalDetailActivity;
import com.garratia.ibu.activity.ContinueRequestListActivity;
import com.garratia.ibu.activity.CostApprovalDetailActivity;
import com.garratia.ibu.activity.PolicyRequestDetailActivity;
import com.garratia.ibu.activity.ProjectChangeApprovalDetailActivity;
import com.brinevo.ibu.activity.OpportunityDetailsActivity;
import com.brinevo.ibu.menuview.announcement.NoticeDetails_Activity;
import com.brinevo.ibu.menuview.oa.OAApprovalDetails_Activity;
import com.brinevo.ibu.menuview.ordercenter.OrderDetails_Activity;
import com.brinevo.ibu.menuview.weelyandmonth.WeeklyDetailsActivity;
import com.brinevo.ibu.model.MyPushReciverModel;
import com.brinevo.ibu.utils.ActivityStartUtils;

public class ZCY_JGReciver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    private String statete;
    /**
     * Status for OA items (type 19), set to "驳回" or "待审批" from the alert text; it stays null until
     * an alert has been seen.
     */
    private static String statete1;
    /**
     * Filled from the notification's JSON by printBundle; static so the values outlive the
     * receiver instance that parsed them, since a new receiver object may handle the next
     * broadcast.
     */
    private static String activityname;
    private static String businessid;
    private static String isotherflag;
    private static String msgtype;
    private static String taskid;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // This call loads the static fields; the second call inside the log message below parses
        // the same extras again and sets the same values.
        printBundle(bundle);
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // The registration id is only logged, not sent to any server here.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                        
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // processCustomMessage is empty, so custom messages are only logged.
            processCustomMessage(context, bundle);
        
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // The notification id is only logged.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        	
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // TextUtils.isEmpty covers both null and "", so nothing opens until some broadcast has
            // supplied a msgtype.
            if (!TextUtils.isEmpty(msgtype)) {
                // Uses the same type codes as MyPushReciver, but some targets differ: 5 opens
                // WeeklyDetailsActivity, 8 PolicyRequestDetailActivity, 10
                // ProjectChangeApprovalDetailActivity, 11 ContinueApprovalDetailActivity with
                // taskid, 18 opens a notice, and 19 also passes a status. Codes without a case, as
                // well as "2" and "12", open nothing.
                switch (msgtype) {
                    case "1":
                        //日程
                        Intent intent1 = new Intent();
                        intent1.setClass(context, IBUScheduleDetailActivity.class);
                        intent1.putExtra("id", businessid);
                        // NEW_TASK is required because a receiver's context is not an Activity;
                        // without it startActivity throws.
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
                        Bundle bundle5 = new Bundle();
                        bundle5.putString("id", businessid);
                        bundle5.putInt("pushFlag", 5);
                        // Weekly reports get both pushFlag 5 and tabcurrent 2, while monthly
                        // reports below go to AddWorkReportActivity with tabcurrent 3 and no
                        // pushFlag.
                        bundle5.putInt("tabcurrent", 2);
                        notificationIntent.setClass(context, WeeklyDetailsActivity.class);
                        notificationIntent.putExtras(bundle5);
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
                        //邀请加为好友申请列表
                        ActivityStartUtils.jump1(context, IBUMainNewFriendActivity.class, "id", businessid);
                        break;
                    case "8":
                        // 合作详情
                        ActivityStartUtils.jump1(context, PolicyRequestDetailActivity.class, "id", businessid);
                        break;
                    case "9":
                        //商机审批
                        Intent intent9 = new Intent();
                        Bundle bundle9 = new Bundle();
                        // isotherflag may be null for type 9. Both branches set the same
                        // class and extras.
                        if ("1".equals(isotherflag)) {
                            intent9.setClass(context, OpportunityDetailsActivity.class);
                            bundle9.putString("id", businessid);
                            bundle9.putString("taskid", taskid);
                            bundle9.putString("state", "待审批");
                            intent9.putExtras(bundle9);
                        } else {
                            intent9.setClass(context, OpportunityDetailsActivity.class);
                            bundle9 = new Bundle();
                            bundle9.putString("id", businessid);
                            bundle9.putString("taskid", taskid);
                            bundle9.putString("state", "待审批");
                            intent9.putExtras(bundle9);
                        }
                        // Added after the branch so the flag applies to either path.
                        intent9.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent9);
                        break;
                    case "10":
                        //立项审批
                        Intent intent10 = new Intent();
                        // Project approval also passes taskid.
                        intent10.setClass(context, ProjectChangeApprovalDetailActivity.class);
                        intent10.putExtra("id", businessid);
                        intent10.putExtra("taskid", taskid);
                        intent10.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent10);
                        break;
                    case "11":
                        //继续申请详情
                        ActivityStartUtils.jump1(context, ContinueApprovalDetailActivity.class, "id", businessid, "taskid", taskid);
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
                    case "18":
                        //公告
                        ActivityStartUtils.jump1(context, NoticeDetails_Activity.class, "id", businessid);
                        break;
                    case "19":
                        //OA待办事项推送
						ActivityStartUtils.jump1(context, OAApprovalDetails_Activity.class, "id", businessid, "status", statete1);
                        break;
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // False when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            // Any other action is only logged.
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Walks every key of the extras; only the alert and extra keys matter beyond the log,
        // because they update the static fields. Keys come in no fixed order, but those two keys
        // write different fields, so the order does not change the result.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Typed getters are used for the two non-String extras; Bundle.getString on an int or
            // boolean value would give null.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nintkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nbooleankey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
            	sb.append("\nStringkey:" + key + ", value:" + bundle.getString(key));
            }
            if (key.equals("cn.jpush.android.ALERT")) {
                Log.d(TAG, "展示外面的通知："+bundle.getString(key));
                // An empty or missing alert leaves statete1 as it was.
                if(!TextUtils.isEmpty(bundle.getString(key))) {
                    //对oa待办事项做处理

                    if(bundle.getString(key).contains("驳回"))
                        statete1 = "驳回";
                    else
                        statete1 = "待审批";
                }
            }else if (key.equals("cn.jpush.android.EXTRA")) {
            	Log.d(TAG, "需要解析的值是："+bundle.getString(key));
            	// An empty extra leaves all five fields from the previous notification in place.
            	if(!TextUtils.isEmpty(bundle.getString(key))) {
            		Gson gson = new Gson();
    				MyPushReciverModel mcm = gson.fromJson(bundle.getString(key), MyPushReciverModel.class);
    				// All five fields are overwritten together from one parsed model, so their
    				// values always come from the same notification.
    				activityname = mcm.activityname;
    				businessid = mcm.businessid;
    				isotherflag = mcm.isotherflag;
    				msgtype = mcm.msgtype;
    				taskid = mcm.taskid;
            	}
			}
        }
        // The returned text is used only for logging by onReceive.
        return sb.toString();
    }

	/**
	 * Custom messages get no handling beyond the log line in onReceive.
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
	}

}
