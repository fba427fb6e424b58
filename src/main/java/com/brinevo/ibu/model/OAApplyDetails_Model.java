package com.brinevo.ibu.model;

import java.util.List;

public class OAApplyDetails_Model {

	/** 	"code": 0,
	"tip": "获取任务成功，长度：2",
	"status": "处理",
	"items": "6551303890814976",
	"createDate": "2015-05-29 17:15:04",
	"creatorId": "df8c3623-33b8-486e-aa3f-514aa7c8c93d",
	"creatorName": "测试员PC5",
	"content": "ssdgdfgfd",

	"fileList": [
		{
			"filePath": "2015-05-29/1432891847307.jpg",
			"fileName": ""
		},
		{
			"filePath": "2015-05-29/1432893501514.jpg",
			"fileName": ""
		},
		{
			"filePath": "2015-05-29/1432893541013.jpg",
			"fileName": ""
		},
		{
			"filePath": "2015-05-29/1432892000708.jpg",
			"fileName": ""
		}
	],
	"handleList": [
		{
			"state": "1",
			"handleDate": "2014-01-01 00:00:00",
			"handlerName": "测试员PC5",
			"handleFileList": [],
			"handleContent": "ssdgdfgfd"
		}
	]
	**/

	public String code;
	public String tip;
	public String status;
	public String items; //通知的流程ID
	public String createDate; //创建时间
	public String creatorName; //创建人
	/**
	 * A String here, since the sample id is not numeric.
	 */
	public String creatorId; // 详情接口返回 创建人ID
	public String content; //内容

	public List<FileListEntity> fileList;

	public List<HandleListEntity> handleList;
	/**
	 * Static, so it can be built alone; fileName is empty in every sample entry.
	 */
	public static class FileListEntity {
		/****  "filePath": "2015-05-29/1432891847307.jpg",
			"fileName": ""    */
		public String filePath;
		public String fileName;
	}


	/**
	 * Non-static, so building one needs an OAApplyDetails_Model instance.
	 */
	public class HandleListEntity {
		/**
		 * state : 1
		handleDate : 2014-01-01 00:00:00
		handlerName : 测试员PC5
		handleFileList : []
		handleContent : ssdgdfgfd
		 */
		public String state;
		public String handleDate;
		public String handlerName;
		public String handleContent;
		/**
		 * Can be an empty array, as in the sample, so check size before reading.
		 */
		public List<HandleFileListEntity> handleFileList;

	}

	public class HandleFileListEntity {
		/**
		 * fileName : 2014-09-25/1411628599192.jpg
		 * filePath : 1411628599192.jpg
		 */
		public  String filePath , fileName;
	}

	/**
	 * approveIds and circularIds do not appear in the sample reply above.
	 */
	public List<String> approveIds;

	public List<String> circularIds;



}
