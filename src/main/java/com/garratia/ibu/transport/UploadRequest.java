/*
 * Uploads one file as a multipart form to Config.FILE_SERVER and parses the reply into an
 * UploadResponse. The caller fills the public fields, which become text parts plus one binary part
 * named "name", and then calls request. Reply handling matches RequestBase, except that the body
 * is the built entity rather than mParams.
 */
package com.garratia.ibu.transport;

import android.content.Context;

import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.transport.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class UploadRequest extends RequestBase {
	/**
	 * The same boundary is set on the builder and written into the content type header, so the
	 * server can split the parts.
	 */
	private String boundary = "lqLlU7c3FlT3j1oVNdj75_o_tnj5hjgbQeWTv";
	
	public String attachType;
	public boolean thumb;
	public int     width;
	public int     height;
	public boolean cut;
	public byte[]  data;
	public String  contentType;
	public String  fileName;
	
	public UploadRequest()
	{
		mParseBase = new UploadResponse();
	}
	
    @Override
    public void request(Context context) 
    {
    	MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    	builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

    	try
    	{
   	        builder.setBoundary(boundary);
	    	builder.addTextBody("attach_type", attachType);
	    	// Booleans are sent as "1" or "0", and width and height as decimal strings.
	    	builder.addTextBody("thumb", thumb? "1" : "0");
	    	builder.addTextBody("width", String.valueOf(width));
	    	builder.addTextBody("height", String.valueOf(height));
	    	builder.addTextBody("cut", cut? "1" : "0");
	    	builder.addBinaryBody("name", data, ContentType.create(contentType), fileName);
    	}
    	catch (Exception ex)
    	{
    		// If building any part throws, the exception is printed and the request still goes out
    		// with the parts added before it.
    		ex.printStackTrace();
    	}
    	
    	HttpEntity reqEntity = builder.build(); 
    	
    	mURL = Config.FILE_SERVER + "/index.php?app=json&mod=File&act=upload";
    	cancel();
        mContext = context;
        mHttpClient.post(mContext, mURL, reqEntity, "multipart/form-data;charset=utf-8;boundary="+boundary, new AsyncHttpResponseHandler() 
        {
            @Override
            public void onSuccess(String str) 
            {            
                if (!mParseBase.parse(str))
                {
               	    mParseBase.mErrorCode = ResponseBase.ResponseErrorWrongData;
                }
                if (mListener != null)
                {
               	    mListener.onResponseHandle(mParseBase);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) 
            {
           	   mParseBase.mErrorCode = ResponseBase.ResponseErrorCommUnknown;
                if (mListener != null)
                {
               	    mListener.onResponseHandle(mParseBase);
                }
            }
        });

    }

}
