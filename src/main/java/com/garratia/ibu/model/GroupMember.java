package com.garratia.ibu.model;

/**
 * 讨论组成员实体类
 */
public class GroupMember
{
	private String groupID; // 讨论组Id
	private String account; // 成员account
	private String employeeName; // 成员员工名称
	private String isRec; // 是否接收讨论组消息(默认接收)
	private String isOwner; // 是否所有组（默认0）
	private String state;    // 状态0:待通过 1:通过 2:过期禁止

	/**
	 * 获取群ID
	 *
	 * @return 群ID
	 */
	public String getGroupId()
	{
		// No field has an initializer, so every getter returns null until its setter runs,
		// whatever defaults the field comments name.
		return groupID;
	}

	/**
	 * 设置群ID
	 *
	 * @param id 群id
	 */
	public void setGroupId(String id)
	{
		this.groupID = id;
	}

	/**
	 * 获取成员account
	 *
	 * @return 成员account
	 */
	public String getAccount()
	{
		return account;
	}

	/**
	 * 设置成员account
	 *
	 * @param account 成员account
	 */
	public void setAccount(String account)
	{
		this.account = account;
	}

	/**
	 * 是否所有组
	 *
	 * @return 是否所有组
	 */
	public String getIsOwner()
	{
		return isOwner;
	}

	/**
	 * 设置所有组
	 *
	 * @param isOwner 所有组
	 */
	public void setIsOwner(String isOwner)
	{
		this.isOwner = isOwner;
	}
	
	/**
	 * 获取成员姓名
	 *
	 * @return 成员姓名
	 */
	public String getEmployeeName()
	{
		return employeeName;
	}

	/**
	 * 设置成员姓名
	 *
	 * @param name 成员姓名
	 */
	public void setEmployeeName(String name)
	{
		this.employeeName = name;
	}
	
	/**
	 * 是否接收消息通知
	 *
	 * @return 是否接收消息通知
	 */
	public String getIsRec()
	{
		return isRec;
	}

	/**
	 * 设置是否接收消息通知
	 *
	 * @param isRec 是否接收消息通知
	 */
	public void setIsRec(String isRec)
	{
		this.isRec = isRec;
	}
	
	/**
	 * 用户状态
	 *
	 * @return 用户状态
	 */
	public String getState()
	{
		// state is a String, so compare it with "0", "1" or "2" as text.
		return state;
	}

	/**
	 * 设置用户状态
	 *
	 * @param state 用户状态
	 */
	public void setState(String state)
	{
		this.state = state;
	}
}
