/*
 * Sends signed POST requests to a server over HttpURLConnection and returns the reply body as one
 * string. Each request hashes its form body plus "&key=" and Config.KEY with CryptoUtil.SHA1 and
 * sends the hash as a "signiture" field. It also attaches the imei and SEED values from Config, a
 * fixed version header and, under per-method rules, a SessionId. Replies are read line by line
 * with line breaks dropped, and any status other than 200 yields an empty string. The Context
 * overloads first check connectivity and, on a WAP network, route through a proxy; the multipart
 * methods upload a stream; WeiXin does a plain read. The synchronized static methods share the
 * class lock, so at most one of them runs at a time.
 */
package com.garratia.ibu.common.util;

import android.content.Context;
import android.util.Log;

import com.garratia.ibu.common.data.Config;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class NetUtil {
	/**
	 * Only httpUpload uses this connection; when it is null, httpUpload skips all work and returns
	 * an empty string.
	 */
	private HttpURLConnection connection = null;
	/**
	 * 1000*60*1 = 60000 ms, one minute; readtime has the same value and is used as the read
	 * timeout.
	 */
	private static final int connectTimeout = 1000*60*1;
	private static final int readtime = 1000*60*1;
	public NetUtil(){
		
	}
	/** A form body's parameter value (e.g. its data JSON) URL-encoded as UTF-8. */
	public static String encode(String value) {
		try {
			// URLEncoder produces form encoding, so a space becomes "+" and "&" or "=" inside a
			// value becomes %26 or %3D and cannot split the form body.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e); // every Java platform has UTF-8
		}
	}
	/**
	 * map must already be a form string such as "a=1&b=2". A SessionId is sent only when login is
	 * non-null, login is not 1 and Config.SESSIONID is non-empty, so passing 1 or null sends none.
	 * Failures are rethrown after the connection is closed.
	 */
	public static synchronized String HttpPost(Context context,String url, String map,Integer login) throws Exception {
		Log.d("post", "url-->" + url);
		Log.d("post", "request-->" + map);
		HttpURLConnection connection = null;
		boolean wap = CommonUtils.IsWapNet(context);
		boolean linked = CommonUtils.isNetworkAvailable(context);
		StringBuilder dataInput = new StringBuilder();
		// When offline, no connection is opened; the caller gets a JSON reply with code 404 and a
		// tip asking to configure the network, in the same shape as a server reply.
		if(!linked)
		{
			dataInput.append("{");
			dataInput.append("\"code\":404,");
			dataInput.append("\"tip\":\"没有可用的网络，请对网络进行设置\"");
			dataInput.append("}");
			return dataInput.toString();
		}
		try {
			StringBuffer dataOutput = new StringBuffer();  
			dataOutput.append(map);  
	        // The key only enters the hash and is never sent. For map "a=1", the hash input is
	        // "a=1&key=" followed by Config.KEY, and the body becomes "a=1&signiture=" followed by
	        // that hash.
	        String SHA1 = CryptoUtil.SHA1(dataOutput.toString() + "&key=" + Config.KEY);  
	        dataOutput.append("&").append("signiture").append("=").append(SHA1);  
	 		String strUrl = url;
	        String strHost = "";
	        // WAP 网络下改走 10.0.0.172 代理，原主机名放入 X-Online-Host
	        if(wap)
			{
				int post = strUrl.indexOf("http://");
				if(post> -1)
				{
					int postl = strUrl.substring(post + 7).indexOf("/");
					if(postl > -1)
					{
						strHost = strUrl.substring(post + 7, post + 7 + 1 + postl -1);
						strUrl = "http://10.0.0.172" + strUrl.substring(post + 7 + 1 + postl -1);
					}
					else
					{
						strHost = strUrl.substring(post + 7);
						strUrl = "http://10.0.0.172";
					}
				}
			}
	        // This runs after the WAP rewrite, so the proxy URL keeps any query string with its
	        // "&amp;" entities turned back into "&".
	        strUrl = StrCharUtil.replaceString(strUrl, "&amp;", "&");
			URL urls = new URL(strUrl);
			connection = (HttpURLConnection) urls.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);	// 连接超时
			connection.setReadTimeout(readtime);		    // 读超时
			// Config.SESSIONID is re-read on every call, so a value stored by one request's caller
			// applies to all later requests.
			if (( login != null ) && (Config.SESSIONID != null) 
					&& (login.intValue() != 1) && (!"".equals(Config.SESSIONID)))
				connection.setRequestProperty("SessionId", Config.SESSIONID);
			if(wap)
				connection.setRequestProperty("X-Online-Host", strHost);
			connection.setRequestProperty("Connection", "Keep-Alive");

			connection.setRequestProperty("imei", Config.IMEI);
			connection.setRequestProperty("version", "V3R51A1P1");
			connection.setRequestProperty("SEED", Config.SEED);

			connection.connect();
			
			DataOutputStream DOS = new DataOutputStream(connection.getOutputStream());
			DOS.write(dataOutput.toString().getBytes("UTF-8"));
			DOS.flush();
			DOS.close();

			// A non-200 status does not throw: dataInput stays empty and "" is returned. A
			// multi-line reply arrives joined without its line breaks.
			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));	//设置接收数据编码
				String temp = null;
				while ((temp = in.readLine()) != null) {
					dataInput.append(temp);
				}
			}
		} catch (Exception e) {
			// Rethrowing inside try still runs the finally first, so the connection is closed
			// before the caller sees the exception.
			throw e;
		} finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		Log.d("post", "response-->" + dataInput.toString());
		return dataInput.toString();
	}
	/**
	 * Unlike the overload with login, this sends SessionId whenever Config.SESSIONID is non-empty.
	 */
	public static synchronized String HttpPost(Context context,String url, String map) throws Exception {
		Log.d("post", "url-->" + url);
		Log.d("post", "request-->" + map);
		HttpURLConnection connection = null;
		boolean wap = CommonUtils.IsWapNet(context);
		boolean linked = CommonUtils.isNetworkAvailable(context);
		StringBuilder dataInput = new StringBuilder();
		if(!linked)
		{
			dataInput.append("{");
			dataInput.append("\"code\":404,");
			dataInput.append("\"tip\":\"没有可用的网络，请对网络进行设置\"");
			dataInput.append("}");
			return dataInput.toString();
		}
		try {
			StringBuffer dataOutput = new StringBuffer();  
			dataOutput.append(map);  
	        String SHA1 = CryptoUtil.SHA1(dataOutput.toString() + "&key=" + Config.KEY);  
	        dataOutput.append("&").append("signiture").append("=").append(SHA1);  
	 		String strUrl = url;
	        String strHost = "";
	        // WAP 网络下改走 10.0.0.172 代理，原主机名放入 X-Online-Host
	        if(wap)
			{
				int post = strUrl.indexOf("http://");
				if(post> -1)
				{
					int postl = strUrl.substring(post + 7).indexOf("/");
					if(postl > -1)
					{
						strHost = strUrl.substring(post + 7, post + 7 + 1 + postl -1);
						strUrl = "http://10.0.0.172" + strUrl.substring(post + 7 + 1 + postl -1);
					}
					else
					{
						strHost = strUrl.substring(post + 7);
						strUrl = "http://10.0.0.172";
					}
				}
			}
	        strUrl = StrCharUtil.replaceString(strUrl, "&amp;", "&");
			URL urls = new URL(strUrl);
			connection = (HttpURLConnection) urls.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);	// 连接超时
			connection.setReadTimeout(readtime);		    // 读超时
			if((Config.SESSIONID != null) && (!"".equals(Config.SESSIONID)))
				connection.setRequestProperty("SessionId", Config.SESSIONID);
			if(wap)
				connection.setRequestProperty("X-Online-Host", strHost);
			connection.setRequestProperty("Connection", "Keep-Alive");

			connection.setRequestProperty("imei", Config.IMEI);
			connection.setRequestProperty("version", "V3R51A1P1");
			connection.setRequestProperty("SEED", Config.SEED);

			connection.connect();
			
			DataOutputStream DOS = new DataOutputStream(connection.getOutputStream());
			DOS.write(dataOutput.toString().getBytes("UTF-8"));
			DOS.flush();
			DOS.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));	//设置接收数据编码
				String temp = null;
				while ((temp = in.readLine()) != null) {
					dataInput.append(temp);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		Log.d("post", "response-->" + dataInput.toString());
		return dataInput.toString();
	}
	/**
	 * Not synchronized, and it neither checks connectivity nor applies the WAP rewrite. Exceptions
	 * are printed and swallowed, so the caller gets whatever was read so far, usually "".
	 */
	public static String HttpPost(String url, String map,Integer login) throws Exception {
		Log.d("post", "url-->" + url);
		Log.d("post", "request-->" + map);
		HttpURLConnection connection = null;
		StringBuilder dataInput = new StringBuilder();
		try {
			StringBuffer dataOutput = new StringBuffer();  
			dataOutput.append(map);  
	        String SHA1 = CryptoUtil.SHA1(dataOutput.toString() + "&key=" + Config.KEY);  
	        dataOutput.append("&").append("signiture").append("=").append(SHA1);  

			URL urls = new URL(url);
			connection = (HttpURLConnection) urls.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);	// 连接超时
			connection.setReadTimeout(readtime);		    // 读超时
			if (( login != null ) && (Config.SESSIONID != null) 
					&& (login.intValue() != 1) && (!"".equals(Config.SESSIONID))){
				connection.setRequestProperty("SessionId", Config.SESSIONID);
			}
			connection.setRequestProperty("imei", Config.IMEI);
			connection.setRequestProperty("version", "V3R51A1P1");
			connection.setRequestProperty("SEED", Config.SEED);
			
            connection.setRequestProperty("Connection", "Keep-Alive");
			connection.connect();
			
			DataOutputStream DOS = new DataOutputStream(connection.getOutputStream());
			DOS.write(dataOutput.toString().getBytes("UTF-8"));
			DOS.flush();
			DOS.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));	//设置接收数据编码
				String temp = null;
				while ((temp = in.readLine()) != null) {
					dataInput.append(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(connection != null)
				connection.disconnect();
		}
		// Logs under the "test" tag, unlike the "post" tag used for the request lines.
		Log.d("test", "response-->hw" + dataInput.toString());
		return dataInput.toString();
	}
	/**
	 * Same rules as the static HttpPost with login, but the body gains a flag field.
	 */
	public static synchronized String SecondHttpPost(String url, String map,String flag,Integer login) throws Exception {
		Log.d("post", "url-->" + url);
		Log.d("post", "request-->" + map);
		HttpURLConnection connection = null;
		StringBuilder dataInput = new StringBuilder();
		try {
			StringBuffer dataOutput = new StringBuffer();  
			dataOutput.append(map);  
	        String SHA1 = CryptoUtil.SHA1(dataOutput.toString() + "&key=" + Config.KEY);  
	        // The hash is computed before flag is appended, so flag is not covered by it; the body
	        // ends "&flag=<flag>&signiture=<hash>".
	        dataOutput.append("&").append("flag").append("=").append(flag);  
	        dataOutput.append("&").append("signiture").append("=").append(SHA1);  

			URL urls = new URL(url);
			connection = (HttpURLConnection) urls.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);	// 连接超时
			connection.setReadTimeout(readtime);		    // 读超时
			if (( login != null ) && (Config.SESSIONID != null) 
					&& (login.intValue() != 1) && (!"".equals(Config.SESSIONID))){
				connection.setRequestProperty("SessionId", Config.SESSIONID);
			}
			connection.setRequestProperty("imei", Config.IMEI);
			connection.setRequestProperty("version", "V3R51A1P1");
			connection.setRequestProperty("SEED", Config.SEED);
			
            connection.setRequestProperty("Connection", "Keep-Alive");
			connection.connect();
			
			DataOutputStream DOS = new DataOutputStream(connection.getOutputStream());
			DOS.write(dataOutput.toString().getBytes("UTF-8"));
			DOS.flush();
			DOS.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));	//设置接收数据编码
				String temp = null;
				while ((temp = in.readLine()) != null) {
					dataInput.append(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(connection != null)
				connection.disconnect();
		}
		Log.d("test", "response-->hw" + dataInput.toString());
		return dataInput.toString();
	}
	// 最多重试 20 次，每次请求前等待 3 秒，收到 200 响应后结束
	public static String HttpPostAuthCode(String url, String map) throws Exception {
		Log.d("post", "url-->" + url);
		Log.d("post", "request-->" + map);
		HttpURLConnection connection = null;
		StringBuilder dataInput = new StringBuilder();
		int count = 20;
		// A non-200 status and any exception both fall through to the next attempt, so all 20
		// attempts can run.
		for (int i = 0; i < count; i++) {
			try {
				StringBuffer dataOutput = new StringBuffer();  
				dataOutput.append(map);  
		        String SHA1 = CryptoUtil.SHA1(dataOutput.toString() + "&key=" + Config.KEY);  
		        dataOutput.append("&").append("signiture").append("=").append(SHA1);  

				URL urls = new URL(url);
				connection = (HttpURLConnection) urls.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setConnectTimeout(connectTimeout);	// 连接超时
				connection.setReadTimeout(readtime);		    // 读超时
				connection.setRequestProperty("imei", Config.IMEI);
				connection.setRequestProperty("version", "V3R51A1P1");
				connection.setRequestProperty("SEED", Config.SEED);
	            connection.setRequestProperty("Connection", "Keep-Alive");
	            try{
	            	// The sleep comes before each connect, including the first, so even a
	            	// first-try success takes at least 3 s, and 20 failures spend at least 60 s
	            	// sleeping besides the timeouts.
	            	Thread.sleep(3 * 1000l);
	            }catch(InterruptedException e){
	            	// Restoring the interrupt flag lets the caller see it; the break ends retrying
	            	// and returns what was read, normally "".
	            	Thread.currentThread().interrupt();
	            	break;
	            }
				connection.connect();
				
				DataOutputStream DOS = new DataOutputStream(connection.getOutputStream());
				DOS.write(dataOutput.toString().getBytes("UTF-8"));
				DOS.flush();
				DOS.close();

				if (connection.getResponseCode() == 200) {
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));	//设置接收数据编码
					String temp = null;
					while ((temp = in.readLine()) != null) {
						dataInput.append(temp);
					}
					// Setting i to count ends the loop after the first 200, so only one reply is
					// ever collected in dataInput.
					i = count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(connection != null){
					connection.disconnect();
					// Clearing the field stops the next pass's finally from disconnecting this
					// closed connection again if new URL or openConnection throws.
					connection = null;
				}
			}
		}
		Log.d("post", "response-->" + dataInput.toString());
		return dataInput.toString();
	}
	/**
	 * 上传
	 * @param is 文件数据
	 * @param filename 文件名
	 * @param inputname 文件的表单字段名
	 * @param mapSendBlog 其他表单字段
	 * @return 服务器响应内容
	 */
	public String httpUpload(InputStream is, String filename, String inputname , Map<String, Object> mapSendBlog)
	{
		StringBuilder result = new StringBuilder();
		if(connection != null)
		{
			String BOUNDARY = UUID.randomUUID().toString();         //边界标识
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
	
			try
			{
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readtime);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Charsert", "UTF-8");
				connection.setRequestProperty("Cookie", Config.SESSIONID);
				connection.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
				// A second set of the same header replaces the first value and does not add a
				// second header.
				connection.setRequestProperty("Cookie", Config.SESSIONID);
				connection.setRequestProperty("seed", Config.SEED);
				//组拼表单数据
				StringBuilder sb = new StringBuilder();
                // 构建signiture
                mapSendBlog.put("signiture", StrCharUtil.getSign(mapSendBlog));
                Log.d("http", mapSendBlog.toString());
                for(Map.Entry<String, Object> entry : mapSendBlog.entrySet()) 
                {
                	// Concatenating with "" turns a null value into the text "null" rather than
                	// throwing.
                	String value = entry.getValue() + "";
                	sb.append(PREFIX);
	   				sb.append(BOUNDARY);
	   				sb.append(LINEND);
	   				sb.append("Content-Disposition: form-data; name="+'\"'+entry.getKey()+'\"'+LINEND);
	   				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
	   				sb.append(LINEND);
	   				sb.append(value);
	   				sb.append(LINEND);
                }   
				DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
				outStream.write(sb.toString().getBytes("UTF-8"));
							
				//组拼文件数据
   				StringBuilder sb1 = new StringBuilder();
   				sb1.append(PREFIX);
   				sb1.append(BOUNDARY);
   				sb1.append(LINEND);
   				sb1.append("Content-Disposition: form-data; name="+'\"'+inputname+'\"'+"; filename=" + filename + LINEND); 
   				sb1.append("Content-Type: " + MULTIPART_FROM_DATA + "; charset=" + CHARSET + LINEND);
   				sb1.append(LINEND);
   				outStream.write(sb1.toString().getBytes());
				
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies the caller's stream in 1 KB chunks until read returns -1, then closes it,
				// so the stream cannot be reused afterwards.
				while((len = is.read(buffer)) != -1)
				{
					outStream.write(buffer,0,len);
				}
				is.close();
				outStream.write(LINEND.getBytes());
				// The closing delimiter is "--" + BOUNDARY + "--" followed by CRLF; the CRLF
				// written just before ends the file data.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();      //请求结束标志
				outStream.write(end_data);
				outStream.flush();
				outStream.close();
				
				if (connection.getResponseCode() == 200) {
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));	//设置接收数据编码
					String temp = null;
					while ((temp = in.readLine()) != null) {
						result.append(temp);
					}
					in.close();
					in = null;
			    }
			}catch(IOException e)
			{
			}finally{
				if(connection != null){
					connection.disconnect();
				}
			}
		}
		return result.toString();
	}
	/**
	 * Body is "username=<u>&data=<map>&signiture=<hash>", with the hash over the first two fields
	 * plus "&key=" and Config.KEY. Neither value is encoded here, so a caller passing raw JSON
	 * needs encode first. Uses Config.NEWSESSIONID under the same login rule as HttpPost.
	 */
	public static String NewHttpPost(String url, String map,String username,Integer login) throws Exception {
		Log.d("post", "url-->" + url);
		Log.d("post", "request-->" + map);
		HttpURLConnection connection = null;
		StringBuilder dataInput = new StringBuilder();
		try {
			StringBuffer dataOutput = new StringBuffer();  
			dataOutput.append("username=").append(username);
			dataOutput.append("&").append("data").append("=").append(map);  
	        String SHA1 = CryptoUtil.SHA1(dataOutput.toString() + "&key=" + Config.KEY);  
	        dataOutput.append("&").append("signiture").append("=").append(SHA1);  
			URL urls = new URL(url);
			connection = (HttpURLConnection) urls.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);	// 连接超时
			connection.setReadTimeout(readtime);		    // 读超时
			if (( login != null ) && (Config.NEWSESSIONID != null) 
					&& (login.intValue() != 1) && (!"".equals(Config.NEWSESSIONID))){
				connection.setRequestProperty("SessionId", Config.NEWSESSIONID);
			}
			// This runs after the login check, and setRequestProperty replaces earlier values, so
			// an empty or null username always sends the fixed literal. Example: username "" with
			// login 0 and NEWSESSIONID set still sends the literal.
			if (username == null || username.equals("")) {
				connection.setRequestProperty("SessionId", "9876543awi323");
			}
			connection.setRequestProperty("imei", Config.IMEI);
			connection.setRequestProperty("version", "V3R51A1P1");
			connection.setRequestProperty("SEED", Config.SEED);
			
            connection.setRequestProperty("Connection", "Keep-Alive");
			connection.connect();
			
			DataOutputStream DOS = new DataOutputStream(connection.getOutputStream());
			DOS.write(dataOutput.toString().getBytes("UTF-8"));
			DOS.flush();
			DOS.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));	//设置接收数据编码
				String temp = null;
				while ((temp = in.readLine()) != null) {
					dataInput.append(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(connection != null)
				connection.disconnect();
		}
		Log.d("test", "response-->hw" + dataInput.toString());
		return dataInput.toString();
	}
	
	/**
	 * Sends username, data and signiture as multipart text parts, then the stream as the "img"
	 * file part. Exceptions are swallowed and "" is returned.
	 */
	public static synchronized String ImageHttpUpload(String url, String map,String username,Integer login,InputStream fis,String filename) throws Exception {
		Log.d("post", "url-->" + url);
		Log.d("post", "request-->" + map);
		HttpURLConnection connection = null;
		StringBuilder dataInput = new StringBuilder();
		String BOUNDARY = UUID.randomUUID().toString();         //边界标识
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";
		String PREFIX = "--";
		String LINEND = "\r\n";
		try {
			URL urls = new URL(url);
			connection = (HttpURLConnection) urls.openConnection();
			connection.setConnectTimeout(connectTimeout);	// 连接超时
			connection.setReadTimeout(readtime);		    // 读超时
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");
			connection.setRequestProperty("Cookie", "9876543awi323");
			connection.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			connection.setRequestProperty("Cookie", "9876543awi323");
			connection.setRequestProperty("SessionId", "9876543awi323");
			connection.setRequestProperty("imei", Config.IMEI);
			connection.setRequestProperty("version", "V3R51A1P1");
			connection.setRequestProperty("SEED", Config.SEED);
			
			StringBuffer dataOutput = new StringBuffer();  
			
			StringBuffer sn = new StringBuffer();
			sn.append("username=").append(username);
			sn.append("&").append("data").append("=").append(map);  
		    // The hash input is the same "username=...&data=..." form string NewHttpPost signs,
		    // although the fields travel as multipart parts, so both methods produce the same hash
		    // for the same values.
		    String SHA1 = CryptoUtil.SHA1(sn.toString() + "&key=" + Config.KEY);  
		    
		    dataOutput.append(PREFIX);
			dataOutput.append(BOUNDARY);
			dataOutput.append(LINEND);
			dataOutput.append("Content-Disposition: form-data; name=" + "\"username\"" +LINEND);
			dataOutput.append(LINEND);
			dataOutput.append(username);
			dataOutput.append(LINEND);
			
			dataOutput.append(PREFIX);
			dataOutput.append(BOUNDARY);
			dataOutput.append(LINEND);
			dataOutput.append("Content-Disposition: form-data; name=" + "\"data\"" +LINEND);
			dataOutput.append(LINEND);
			dataOutput.append(map);
			dataOutput.append(LINEND);
	
			dataOutput.append(PREFIX);
			dataOutput.append(BOUNDARY);
			dataOutput.append(LINEND);
			dataOutput.append("Content-Disposition: form-data; name=" + "\"signiture\"" +LINEND);
			dataOutput.append(LINEND);
			dataOutput.append(SHA1);
			dataOutput.append(LINEND);
			
			DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
			// getBytes() without an argument uses the platform default charset; the username and
			// data parts are encoded that way.
			outStream.write(dataOutput.toString().getBytes());
			 
			StringBuilder sb1 = new StringBuilder();
			sb1.append(PREFIX);
			sb1.append(BOUNDARY);
			sb1.append(LINEND);
			sb1.append("Content-Disposition: form-data; name="+"\"img\"" + "; filename=\"" + filename +"\"" + LINEND); 
			sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
			sb1.append(LINEND);
			
			outStream.write(sb1.toString().getBytes());
	
			// A null stream still sends the file part header, followed by an empty body.
			if(fis != null)
			{
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len = fis.read(buffer)) != -1)
				{
					outStream.write(buffer,0,len);
				}
				fis.close();
			}
			outStream.write(LINEND.getBytes());
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();      //请求结束标志
			outStream.write(end_data);
			outStream.flush();
			outStream.close();
			
			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));	//设置接收数据编码
				String temp = null;
				while ((temp = in.readLine()) != null) {
					dataInput.append(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(connection != null)
				connection.disconnect();
		}
		return dataInput.toString();
	}
	
	// 对微信返回的数据进行读取
	public static synchronized String WeiXin(String url) throws Exception {
		Log.d("post", "url-->" + url);
		StringBuilder dataInput = new StringBuilder();
		URL getUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
		BufferedReader reader = null;
		try {
			connection.connect();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String lines = null;
			while ((lines = reader.readLine()) != null) {
				dataInput.append(lines);
			}
		} finally {
			// The nested finally disconnects even when closing the reader throws.
			try {
				if (reader != null)
					reader.close();
			} finally {
				connection.disconnect();
			}
		}
		return dataInput.toString();
	}
}
