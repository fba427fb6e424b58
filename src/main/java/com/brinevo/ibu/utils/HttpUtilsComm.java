/*
 * Supplies xUtils request objects: a new HttpUtils client on each call, and a RequestParams
 * carrying four fixed headers and the caller's pairs as body parameters.
 */
package com.brinevo.ibu.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.garratia.ibu.common.data.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtilsComm {
	
	/**
	 * 已获取http为请求对象
	 * @return
	 */
	public static HttpUtils getHttp(){
		return new HttpUtils();
	}
	
	/**
	 * 获取参数列表
	 * @return
	 */
	public static RequestParams getRequestParams( List<BasicNameValuePair> basicnamevaluepair){
        RequestParams params = new RequestParams();
        // Config values are copied when this runs, so a session id changed later is not seen by
        // params built earlier.
        params.addHeader("imei",Config.IMEI);
		params.addHeader("version", "V3R51A1P1");
        params.addHeader("SEED",Config.SEED);
        params.addHeader("SessionId",Config.NEWSESSIONID);

        List<NameValuePair> list2 = new ArrayList<NameValuePair>();
        // Copies element by element because List<BasicNameValuePair> cannot be passed where
        // List<NameValuePair> is expected. A null list throws here.
        for (int i = 0; i < basicnamevaluepair.size(); i++) {
            list2.add(basicnamevaluepair.get(i));
        }

        params.addBodyParameter(list2);
		return params;		
	}
	  
	
}
