package com.garratia.ibu.location.common.entity;

import java.util.Date;

public class ChatRecordEntity extends Entity {
	public int id;
	public String sender;// 发送人
	public String roomId;
	public int status;// 0会话中 1结束
	public String roomName;
	public Date sendTime;// 发送时间
	public int type;// 0文字 1图片
	public String content;// 发送内容
	public String thumbUrl;// 缩略图
	public int thumbWidth;// 缩略图宽度
	public int thumbHeight;// 缩略图高度
	public int isSend;// 是否发送成功
	public int isRead;// 是否阅读
	public int isDelete;
	public long recordTime;// 录音时间
	public String nickName;// 昵称
	public String msgID;// 消息id
	public String logoUrl;// 头像路径

	/**
	 * Only these four fields get defaults. sender, roomId, roomName, content, logoUrl and sendTime
	 * stay null, and the numeric fields stay zero.
	 */
	public ChatRecordEntity() {
		recordTime = 0;
		thumbUrl = "";
		nickName = "";
		msgID = "";
	}

}
