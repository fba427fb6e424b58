/*
 * Describes one theme with its nested sub-themes and the images, locations, media records and
 * articles attached to it. All list fields start null.
 */
package com.garratia.ibu.location.common.entity;

import java.util.List;

public class ThemeDetailEntity extends Entity {
	/**
	 * A list of the same type, so theme details can nest to any depth.
	 */
	public List<ThemeDetailEntity> items;
	public String behid = "";                  //行为主题ID，用作本地侧主键
	public String id = "";                     //行为主题ID，用作服务侧主键
	public String behthem = "";                //行为主题内容
	public String behCreateor = "";            //创建人帐号
	public String createtime = "";             //创建时间
	
	public List<ImageEntity> imgitems;
	public List<LocationEntity> locationitems;
	public List<RecordEntity> mediaitems;
	public List<ArticalEntity> artitems;

}
