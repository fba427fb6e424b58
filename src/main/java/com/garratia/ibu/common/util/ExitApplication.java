/*
 * Keeps one process-wide list of the activities callers register, and finishes all of them at once
 * on exit.
 */
package com.garratia.ibu.common.util;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 记录打开的Activity，退出时统一关闭
 */
public class ExitApplication {

	private static ExitApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	/**
	 * Creates the single instance on first use; being synchronized, two threads calling at once
	 * cannot create two instances.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有记录的Activity（进程不结束）
	 */
	public void exit() {
		// Loops over a copy, so a removeActivity call made while activities finish cannot disturb
		// the iteration.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
