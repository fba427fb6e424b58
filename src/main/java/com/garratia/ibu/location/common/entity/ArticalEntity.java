/*
 * Attachment record of string fields; artSync starts at "0", while every other field starts empty.
 */
package com.garratia.ibu.location.common.entity;

public class ArticalEntity extends Entity{
	public String	id          = "";
	public String	articalName       = "";
	public String	articalTime     = "";
	public String	articalPath       = "";

	/**
	 * 附件大小
	 */
	public String	articalSize       = "";
	/**
	 * 是否已同步
	 */
	public String	artSync       = "0";

}
