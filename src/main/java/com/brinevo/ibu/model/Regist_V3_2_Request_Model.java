package com.brinevo.ibu.model;

/**
 * Every request field, including the version, is a plain String.
 */
public class Regist_V3_2_Request_Model {
	public String  ip; // 设备唯一ID
	public String username; //用户名称
	public String telephone; //电话
	public String randcode; //验证码
	public String userpwd; //密码
	public String v;//接口版本号

}
