/*
 * Plain holder for an advert's image address, image description and jump address. All three start
 * as empty strings rather than null, so each getter returns "" until set.
 */
package com.garratia.ibu.model;

/**
 * 广告
 */
public class Advert
{

    /**
     * 图片地址
     */
    private String imgUrl = "";

    /**
     * 图片介绍
     */
    private String imgDesc = "";

    /**
     * 跳转地址
     */
    private String httpUrl = "";

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setHttpUrl(String httpUrl)
	{
		this.httpUrl = httpUrl;
	}

	public String getHttpUrl()
	{
		return httpUrl;
	}

	public void setImgDesc(String imgDesc)
	{
		this.imgDesc = imgDesc;
	}

	public String getImgDesc()
	{
		return imgDesc;
	}

}
