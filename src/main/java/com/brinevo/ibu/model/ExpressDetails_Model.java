package com.brinevo.ibu.model;

import java.util.List;

public  class ExpressDetails_Model {

	/**
	 *{"message": "ok",
	"nu": "1201632098853",
	"ischeck": "1",
	"com": "shunfeng",
	"status": "200",
	"condition": "前台收发",
	"data": [
	{
	"time": "2014-07-06 11:20:02",
	"ftime": "2014-07-06 11:20:02",
	"context": "在前台收发已取件"
	}
	],
	"state": "3"
	}
	 *
	 * my:
	 * {"reason":"单号格式错误(非纯数字)"}
	 *
	 *
	 * {
	"status": "0",
	"message": "ok",
	"state": "0",
	"data": []
	}
	 */

	public String message,nu,ischeck,com,status,state,companytype,updatetime,codenumber;


	/**
	 * May be an empty array, as in the sample, so check size before reading.
	 */
	public List<ExpressData> data;
	public class ExpressData{
		public String time,ftime,context,location;
	}

}
