package com.garratia.ibu.model;

/**
 * 即时聊天信息
 */
public class ChatMessage
{
    /**
     * 标识
     */
    private long _id = 0;

	/**
	 * 房间号(聊天室编号，1对1就是对方帐号，pulic room 是讨论组编号)
	 */
	private String roomID;
	
	/**
	 * 讨论组名称
	 */
	private String nickName;
	
	/**
	 * 聊天内容
	 */
	private String msg;
	
	/**
	 * 当前帐号
	 */
	private String userName;
	
	/**
	 * 发送时间
	 */
	private long time;
	
	/**
	 * 未读消息
	 */
	private long noRead;

	/**
	 * 发送帐号(房间号roomID决定是否是公共讨论组，如果是公共理解讨论组则无此值)
	 */
	private String sender;
	
	/**
	 * 是否新消息
	 */
	private boolean isNew = false;
	
	/**
	 * 构造函数
	 *
	 * @param roomID 房间号
	 * @param nickName 讨论组名称
	 * @param msg 聊天内容
	 * @param userName 当前帐号
	 * @param time 发送时间
	 * @param noRead 未读消息
	 * @param _id 标识
	 * @param sender 发送帐号
	 */
	public ChatMessage(String roomID, String nickName, String msg, String userName, long time,long noRead,long _id,String sender)
	{
		// Argument order matters here. time, noRead and _id are all long, so swapping them still
		// compiles.
		this.roomID = roomID;
		this.nickName = nickName;
		this.msg = msg;
		this.userName = userName;
		this.time = time;
		this.noRead = noRead;
		// The field's default of 0 only holds for code that never runs this constructor; this line
		// always overwrites it.
		this._id = _id;
		// isNew is not a constructor argument. It stays false until setIsNew is called.
		this.sender = sender;
	}
	
	/**
     * 设置标识
     *
     * @param _id 标识
     */
	public void setID(long _id)
	{
		this._id = _id;
	}
	
	/**
     * 获取标识
     *
     * @return long 标识
     */
	public long getID()
	{
		return _id;
	}
	
	/**
     * 设置房间号
     *
     * @param roomID 房间号
     */
	public void setRoomID(String roomID)
	{
		this.roomID = roomID;
	}
	
	/**
     * 获取房间号
     *
     * @return String 房间号
     */
	public String getRoomID()
	{
		return roomID;
	}
	
	/**
     * 设置讨论组名称
     *
     * @param nickName 讨论组名称
     */
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
	
	/**
     * 获取讨论组名称
     *
     * @return String 讨论组名称
     */
	public String getNickName()
	{
		return nickName;
	}
	
	/**
     * 设置聊天内容
     *
     * @param msg 聊天内容
     */
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	
	/**
     * 获取聊天内容
     *
     * @return String 聊天内容
     */
	public String getMsg()
	{
		return msg;
	}

	/**
     * 设置当前帐号
     *
     * @param userName 当前帐号
     */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	/**
     * 获取当前帐号
     *
     * @return String 当前帐号
     */
	public String getUserName()
	{
		return userName;
	}
	
	/**
     * 设置发送时间
     *
     * @param time 发送时间
     */
	public void setTime(long time)
	{
		this.time = time;
	}
	
	/**
     * 获取发送时间
     *
     * @return long 时间
     */
	public long getTime()
	{
		return time;
	}
	
	/**
     * 设置未读消息
     *
     * @param noRead 未读消息
     */
	public void setNoRead(long noRead)
	{
		this.noRead = noRead;
	}
	
	/**
     * 获取未读消息
     *
     * @return long 未读消息
     */
	public long getNoRead()
	{
		return noRead;
	}
	
	/**
     * 设置发送帐号
     *
     * @param sender 发送帐号
     */
	public void setSender(String sender)
	{
		this.sender = sender;
	}
	
	/**
     * 获取发送帐号
     *
     * @return String 发送帐号
     */
	public String getSender()
	{
		return sender;
	}
	
	/**
     * 设置是否新消息
     *
     * @param isNew 新消息
     */
	public void setIsNew(boolean isNew)
	{
		this.isNew = isNew;
	}
	
	/**
     * 获取是否新消息
     *
     * @return boolean 新消息
     */
	public boolean getIsNew()
	{
		return isNew;
	}
	
	
}
