/*
 * Formats calendar values into dash-separated dates and colon-separated times, zero-padding
 * single-digit fields. It also steps a "y-m-d" date back by a number of days, handling month
 * lengths and leap years. Each method is static and independent.
 */
package com.garratia.ibu.common.util;

import android.text.format.Time;

import java.util.Calendar;

public class DateUtils {
	/**
	 * Returns today's date in the device time zone as yyyy-MM-dd; Calendar months are zero-based,
	 * hence the +1.
	 */
	public static String getDate(){
		Calendar cal = Calendar.getInstance();
		String ty =String.valueOf( cal.get(Calendar.YEAR));
		String tm = String.valueOf(cal.get(Calendar.MONTH)+1);
		if(tm.length()<2){
			tm = "0"+tm;
		}
		String td = String.valueOf(cal.get(Calendar.DATE));
		if(td.length()<2){
			td = "0"+td;
		}
		String th = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		if(th.length()<2){
			th = "0"+th;
		}
		String tmin = String.valueOf(cal.get(Calendar.MINUTE));
		if(tmin.length()<2){
			tmin = "0"+tmin;
		}
		
		String ts = String.valueOf(cal.get(Calendar.SECOND));
		
		if(ts.length()<2){
			ts = "0"+ts;
		}
		String date = ty+"-"+tm+"-"+td;
			return date;
	}
	
	/**
	 * 得到日期的时间
	
	 */
	
public static String getUpdateDate(int year,int month,int day){
		// month is zero-based as in Calendar, so (y, 0, 5) gives "y-01-05".
		String ty = String.valueOf(year);
		String tm = String.valueOf(month+1);
		if(tm.length()<2){
			tm = "0"+tm;}
		String td = String.valueOf(day);
		if(td.length()<2){
			td = "0"+td;}
		String date = ty+"-"+tm+"-"+td;
		return date;
}
/**
 * 得到日期的时间
 * @param hour
 * @param minute

 */
public static String getUpdateTime(int hour,int minute){
	// Example: (9, 5) gives "09:05"; only values below 10 are padded.
	String tm_hour = String.valueOf(hour);
	String tm_minute = String.valueOf(minute);
	if(tm_hour.length()<2){
		tm_hour = "0"+tm_hour;}
	if(tm_minute.length()<2){
		tm_minute = "0"+tm_minute;
		}
	String time = tm_hour+":"+tm_minute;
	return time;
}

/**
 * 得到startTime往前推size天的日期
 */
public static String getStartTime(String startTime,int size){
	// startTime must split on "-" into at least three numeric parts, else this throws; the
	// result's fields are not zero-padded.
	String[] tempStrings = startTime.split("-");
	String tempyear = tempStrings[0];
	String tempmonth = tempStrings[1];
	String tempday = tempStrings[2];
	
		int year = Integer.parseInt(tempyear) ;
		int month = Integer.parseInt(tempmonth);
		int day = Integer.parseInt(tempday);
		
		int endday=day-size;
		
		// Steps back one month at a time: February counts 28 days, or 29 in a leap year, and
		// January wraps to December of the year before. Example: day 5 minus 10 in month 3 gives
		// month 2, day -5+28=23 (24 in a leap year), printed unpadded as "y-2-23".
		while(endday<=0){
			month=month-1;
			int day_month=0;
			if(month==2){
				// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
				day_month=((year%4==0&&year%100!=0)||year%400==0)?29:28;
			}else if((month==4)||(month==6)||(month==9)||(month==11)){
				day_month=30;
			}else{
				day_month=31;
				if(month==0){
					year--;
					month=12+month;
				}
			}
			endday=endday+day_month;	
		}
		String endtime = year+"-"+month+"-"+endday;
		System.out.println(endtime);
		return endtime;
	}

/**
 * 得到当前的
 * @return
 */
public static String getCurrentTime(){
	// android.text.format.Time months are zero-based; the output is yyyy-MM-dd HH:mm in the device
	// zone, e.g. hour 8 minute 3 gives "08:03".
	Time t = new Time();
	t.setToNow();
	int year = t.year;
	int month = t.month +1;
	int date = t.monthDay;
	int hour = t.hour;
	int minute = t.minute;
	return year+"-"+(month>=10?month:("0"+month))+"-"+(date>=10?date:("0"+date))+" "+(hour>=10?hour:("0"+hour))+":"+(minute>=10?minute:("0"+minute));		
}
}
