package com.brinevo.ibu.model;

import java.util.List;

public class NoticeDetails_Model {

	public String code;
	public String tip;
	public List<MediaListEntity> mediaList;
	public List<ImageListEntity> imageList;
	public String items; //通知的流程ID
	public String content; //通知内容
	public int id; //id
	public String createDate; //创建时间
	public String creatorName; //通知创建人
	public int creatorId; // 创建人ID
	public List<String> unReadedList; //未读人LIST
	public List<String> readedList; //已读人list

	public String locationName,locationX,locationY;

	public  List<AttachList> attachList;//附件list

	public class AttachList {
		public String fileName;
		public String filePath;
	}



	/**
	 * Only this entity is static; AttachList and MediaListEntity need an outer instance.
	 */
	public static class ImageListEntity {
	    public String imgPath ;
	    public  String imgId ;
	    public  String imgName;
	    public String micImgPath;
	}

	public class MediaListEntity {
		/**
		mediaId	媒体资源ID
		mediaPath	媒体资源路径
		mediaSize	媒体文件大小
		keepTime	时长
		mediaName	媒体文件名*/
		public String mediaId , mediaPath , keepTime , mediaName;
		/**
		 * mediaSize is an int while keepTime, the duration, stays a String.
		 */
		public int mediaSize;

	}

}
