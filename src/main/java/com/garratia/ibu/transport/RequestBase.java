/*
 * Base for POST requests made through the shared AsyncHttpClient: subclasses set mURL, mParams and
 * mParseBase, and callers set a listener and then call request. The reply body goes to
 * mParseBase.parse; a parse failure or a transport failure sets mErrorCode, and the same
 * mParseBase object is handed to the listener either way.
 */
package com.garratia.ibu.transport;

import android.content.Context;

import com.garratia.ibu.transport.http.AsyncHttpClient;
import com.garratia.ibu.transport.http.AsyncHttpResponseHandler;
import com.garratia.ibu.transport.http.RequestParams;

public class RequestBase
{
     ResponseBase mParseBase;
 
     Context      mContext;
     String       mURL;
     AsyncHttpClient        mHttpClient = AsyncHttpClient.getInstance();
     RequestParams mParams = new RequestParams();
     
     ResponseListener mListener;
 
   
     public void setListener(ResponseListener listener)
     {
         mListener = listener;
     }
 
     public void request(Context context)
     {
         // Cancels requests still tied to the context from the previous call before starting a new
         // one; on the first call mContext is null and nothing is cancelled.
         cancel();
         
         mContext = context;
         
         mHttpClient.post(mContext, mURL, mParams, new AsyncHttpResponseHandler() 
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
     
     public void cancel()
     {
         if (mContext != null)
         {
        	 mHttpClient.cancelRequests(mContext, true);
         }
     }
     
}
