/*
 * Flat request payload holding a business id, a behaviour type, and the theme text, time and local
 * id, all starting empty.
 */
package com.garratia.ibu.location.common.entity;

/**
 * 消息主题请求内容
 */
public class ThemeRequesEntity extends Entity {
	public String businessId = "";
	public String businessBehType = "";
	public String behthem = "";
	public String createtime="";
	public String behid = "";
}
