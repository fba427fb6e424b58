/*
 * Downloads a file by HTTP GET to a local directory and file name taken from the request body, and
 * passes "下载成功" or "下载失败" to the UICallBack. It keeps the HttpConsumingTask lifecycle but
 * overrides doJob to call the static getRecord instead of the JSON POST, so the offline check and
 * JSON error envelope are not used. Its own callback, network tool and context fields hold the
 * same objects that are passed to super.
 */
package com.garratia.ibu.location.common.intf;

import android.content.Context;
import android.util.Log;

import com.garratia.ibu.location.common.entity.Entity;
import com.garratia.ibu.location.common.utile.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：任务类<br>
 */
public class HttpDownloadRecordTasK<E extends Entity> extends HttpConsumingTask<E> {


	private NetworkUtil networkUtil ;		//网络检测工具
	private UICallBack mCallBack;	//回调接口，显示主UI
	private Entity entity;	//结果集
	public Entity getEntity() {
		return entity;
	}
	public void setEntity(Entity entity) {
		this.entity = entity;
	}
	private Context mContext;
	/**
	 * @param callBack 回调接口，显示主UI
	 * @param context 上下文
	 */
	public HttpDownloadRecordTasK(UICallBack callBack , Context context) {
		// super keeps the callback and context in its own private fields; this class's methods use
		// the copies assigned below.
		super(callBack, context);
		this.mCallBack = callBack;
		this.networkUtil = new NetworkUtil( ) ;
		mContext=context;
	}

	@Override
	protected void jobPre() {

	}

	@Override
	protected String doJob(RequestEntity params) {
		String result = getRecord(params);
		return result;
	}

	@Override
	protected void jobDone(String result){
		mCallBack.callInMain(result);
	}

	@Override
	protected void updateProgress(Object progress) {

	}
    /**
     * Reads body key "recordPath" as the target directory, creating it with its parents when
     * missing, and "medianame" as the file name; a missing key leaves an empty string.
     */
    public static String getRecord(RequestEntity params){
    	try{
    	String path=params.url;
    	String localpath="";
    	String loacalname="";
    	HashMap<String, String> body=params.body;
    	for(Map.Entry<String, String> mapEntry : body.entrySet()){
    		if("recordPath".equals(mapEntry.getKey())){
    			 localpath=mapEntry.getValue();
    			 File file = new File(localpath);
    	        	if (!file.exists()) {
    	        		file.mkdirs();
    	        	}
    		}
    		if("medianame".equals(mapEntry.getKey())){
    			loacalname=mapEntry.getValue();
    		}
		}
    	// The target file is created before the connection is opened, so an empty file remains if
    	// the download then fails.
    	File localFile=new File(localpath,loacalname);
    	if(!localFile.exists()){
    		localFile.createNewFile();
    	}
    	URL url=new URL(path);
    	HttpURLConnection conn=(HttpURLConnection)url.openConnection();
    	// Only a 5000 ms connect timeout is set; no read timeout is configured.
    	conn.setConnectTimeout(5000); 
    	conn.setRequestMethod("GET");
    	try{
    	// Only HTTP 200 counts as success; any other status returns failure without writing to the
    	// file.
    	if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
    		FileOutputStream outStream=new FileOutputStream(localFile);
    		InputStream inputStream=null;
    		try{
    		inputStream=conn.getInputStream();
    		// Copies the body in 1024-byte chunks until read returns -1 at end of stream.
    		byte[] buffer = new byte[1024];  
    	    int len = 0;  
    	    while((len = inputStream.read(buffer)) != -1){  
    	    	outStream.write(buffer, 0, len);  
    	    }  
    	    }finally{
    	    	// The nested finally closes the input stream first and still closes the output
    	    	// stream if that close throws.
    	    	try{
    	    		if(inputStream!=null){
    	    			inputStream.close();
    	    		}
    	    	}finally{
    	    		outStream.close();
    	    	}
    	    }
    	    return "下载成功";
    	}else{  
    	    return "下载失败";  
    	} 
    	}finally{
    		// Runs after either return, so the connection is released on success and failure
    		// alike.
    		conn.disconnect();
    	}
    	}catch(Exception e){
    		// Any exception, such as a malformed URL or an I/O error, is logged with its message
    		// and reported as "下载失败".
    		Log.e("test",e.getMessage()+"========\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd=============");
    		return "下载失败";
    	}
    }

	/**
	 * Does nothing here; cancel() still stops the AsyncTask itself.
	 */
	@Override
	protected void doCancel() {

	}
}
