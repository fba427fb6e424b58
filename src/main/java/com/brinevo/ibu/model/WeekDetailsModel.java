package com.brinevo.ibu.model;

public class WeekDetailsModel {

	/**
	 * code : 200
	reportContent : 本周完成十大项目主打歌歌迷集团仍然全部任务
	reportStartDate : 2015年09月07日
	reportTitle : 周汇报
	reportcreatedate : 2015年09月25日
	reportContentNext : 下周完成二日为信息佛文化完全
	reportEndDate : 2015年09月13日
	 */

	public String code;
	public String reportContent;
	/**
	 * Dates are formatted text such as 2015年09月07日, not timestamps.
	 */
	public String reportStartDate;
	public String reportTitle;
	public String reportcreatedate;
	public String reportContentNext;
	public String reportEndDate;
}
