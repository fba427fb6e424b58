/*
 * Holds one daily, weekly or monthly report with its title, date range, description, creator,
 * linked project and share flags. It is Serializable, and every field is a String, int or boolean.
 * All members are plain accessors, and getTitle/setTitle and gettitle/settitle are two name pairs
 * for the same title field.
 */
package com.garratia.ibu.model;

import java.io.Serializable;

/**
 * 日、周、月、报实体类
 */
public class Day implements Serializable {

    /**
     * 报告标题
     */
    private String title;

    /**
     * 报告开始日期
     */
    private String reportstartdate;
    /**
     * 报告结束日期
     */
    private String reportenddate;

    /**
     * 工作描述
     */
    private String describe;

    /**
     * 查询结果flag
     */
    private int flag;

    /**
     * 报告级别  // 0  表示日 ; 1 表示 周 ；  2 表示月
     */
    private int  level;

    private String id;
    // 所属行为流程（判断是从哪个行为流程跳转过来的）
    private String behFlowId;
    //创建者名称
    private String createName;

    // shareemployee 为1   表示关联员工     0 表示 关联项目
    private String shareemployee;

    //关联项目名称
    private String projectName;
    //关联项目ID
    private String projectId;

    /**
     * Like flag and level, this int is 0 until set, which reads as "not the creator". Level 0
     * likewise reads as a daily report.
     */
    private int isCreator;  //是否是创建者：0 不是   1 是

	/**
	 * False until setEdit is called. It is read through isEdit() rather than a get-style name.
	 */
	private boolean isEdit;

	// toshare 为1   表示分享员工     0 表示 爱不同APP

    private String  toshare;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * shareemployee and toshare are Strings, so their 1/0 codes must be compared as the text "1"
     * or "0", not as numbers.
     */
    public String getShareemployee() {
        return shareemployee;
    }

    public void setShareemployee(String shareemployee) {
        this.shareemployee = shareemployee;
    }

    public String getBehFlowId() {
        return behFlowId;
    }

    public void setBehFlowId(String behFlowId) {
        this.behFlowId = behFlowId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReportstartdate() {
        return reportstartdate;
    }

    public void setReportstartdate(String reportstartdate) {
        this.reportstartdate = reportstartdate;
    }

    public String getReportenddate() {
        return reportenddate;
    }

    public void setReportenddate(String reportenddate) {
        this.reportenddate = reportenddate;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Acts on the same title field as getTitle, so a value set through either name pair is seen by
     * both.
     */
    public String gettitle() {
        return title;
    }

    public void settitle(String title) {
        this.title = title;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

    public String getToshare() {
        return toshare;
    }

    public void setToshare(String toshare) {
        this.toshare = toshare;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
		return level;
	}

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
		return flag;
	}

    public void setIsCreator(int isCreator) {
        this.isCreator = isCreator;
    }

    public int getIsCreator() {
		return isCreator;
	}

}
