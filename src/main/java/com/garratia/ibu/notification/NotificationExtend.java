/*
 * Builds and posts one status-bar notification whose tap opens IBUMainActivity as a launcher-style
 * entry, optionally carrying extras that the main screen can read. Both showNotification overloads
 * set up the same icon, ticker, LED, sound and fixed title. Both post under notification id 0, so
 * each new call replaces the notification already shown, and cancelNotification removes whichever
 * one is showing. The push receiver uses the Bundle overload to forward the parsed push type and
 * its business id.
 */
package com.garratia.ibu.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.R;

public class NotificationExtend {
	/**
	 * Kept for the object's lifetime and used on every call to look up system services and to
	 * build the tap intent.
	 */
	private Context context = null;

	public NotificationExtend(Context context) {
		this.context = context;
	}

	public void showNotification(String title) {

		// Get a NotificationManager
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);

		// Use to prompt information when create notification
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_statusbar;

		CharSequence tickerText = title;
		notification.tickerText = tickerText;
		// 当事件发生的时间
		notification.when = System.currentTimeMillis();
		// Auto-cancel removes the notification from the bar once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The LED settings below ask for a blue light that stays on for 5 * 1000 = 5000 ms per
		// cycle.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// Plain assignment clears any earlier default bits; sound is OR-ed in afterwards.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// LED灯颜色
		notification.ledARGB = Color.BLUE;
		// 每次亮灯5秒钟
		notification.ledOnMS = 5 * 1000;

		notification.defaults |= Notification.DEFAULT_SOUND;

		// Prompt information when pull down the notification
		CharSequence contentTitle = "IBU我不忧";
		CharSequence contentText = title;
		 Intent notificationIntent = new Intent(this.context,
		 IBUMainActivity.class);// 实例化intent对象，点击后跳转到指定的页面
		 notificationIntent.setAction(Intent.ACTION_MAIN);
		 notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		 // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this component, so
		 // a newer call overwrites its extras and the visible notification opens with the extras
		 // of the most recent call.
		 PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0,
		 notificationIntent,
		 PendingIntent.FLAG_UPDATE_CURRENT);
		// Connect notification to event
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// Triggering Notification
		mNotificationManager.notify(0, notification);
	}
	
	
	public void showNotification(String title,Bundle buble) {

		// Get a NotificationManager
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);

		// Use to prompt information when create notification
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_statusbar;

		CharSequence tickerText = title;
		notification.tickerText = tickerText;
		// 当事件发生的时间
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.defaults = Notification.DEFAULT_LIGHTS;
		// LED灯颜色
		notification.ledARGB = Color.BLUE;
		// 每次亮灯5秒钟
		notification.ledOnMS = 5 * 1000;

		notification.defaults |= Notification.DEFAULT_SOUND;

		// Prompt information when pull down the notification
		CharSequence contentTitle = "IBU我不忧";
		CharSequence contentText = title;
		 Intent notificationIntent = new Intent(this.context,
		 IBUMainActivity.class);// 实例化intent对象，点击后跳转到指定的页面
		 notificationIntent.setAction(Intent.ACTION_MAIN);
		 notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		 //把实体类的标志位传入主页
		 notificationIntent.putExtras(buble);
		 PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0,
		 notificationIntent,
		 PendingIntent.FLAG_UPDATE_CURRENT);
		// Connect notification to event
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// Triggering Notification
		mNotificationManager.notify(0, notification);
	}

	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 matches the id that both show methods post under.
		notificationManager.cancel(0);
	}

}
