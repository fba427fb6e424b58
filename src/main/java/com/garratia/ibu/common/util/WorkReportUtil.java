/*
 * Holds Task objects in a static list and returns the first one whose runtime class name contains
 * a given text, or null. removeActivity must run before the first addActivity, because the list
 * starts out null.
 */
package com.garratia.ibu.common.util;

import com.garratia.ibu.common.app.Task;

import java.util.ArrayList;
import java.util.Iterator;

/**记录Task对象，可按类名查找*/
public class WorkReportUtil {
		private static ArrayList<Task> allActivity;
		
		//重置存储集合
		public static void removeActivity() {
			allActivity = null;
			allActivity = new ArrayList<Task>();
		}
		
		//添加Task到存储集合中
		public static void addActivity(Task activity){
			allActivity.add(activity);
		}

		public static Task getActivityByName(String name){
			System.out.println("ssss"+allActivity);
			Iterator<Task> iterator = allActivity.iterator();
			while (iterator.hasNext()) {
				Task activity = iterator.next();
				if (activity.getClass().getName().indexOf(name)>=0)
					return activity;
			}
			return null;
		}
		
}
