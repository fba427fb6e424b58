/*
 * Plain data holder for a location tied to a theme. Its coordinates are kept as strings.
 */
package com.garratia.ibu.location.common.entity;

/**
 * 主题位置实体
 */
public class LocationEntity extends Entity {
	public int keyId;
	public String locationinfo = "";
	public String createtime = "";
	public String themeId = "";
	/**
	 * state starts as the string "0", not as an empty string.
	 */
	public String state = "0";
	public String id = "";
	public String behCreateor = "";
	public String longitude = "";
	public String dimensions = "";
}
