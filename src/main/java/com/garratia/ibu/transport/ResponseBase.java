/*
 * Holds the outcome of a request: mErrorCode, where ResponseErrorNone (0) means success, plus an
 * error text. The base parse accepts any reply; subclasses override it to read their fields.
 */
package com.garratia.ibu.transport;

public class ResponseBase
{
    public static final int ResponseErrorNone         = 0;
    public static final int ResponseErrorCommUnknown  = 1;
    public static final int ResponseErrorServerUnknown  = 2;
    public static final int ResponseErrorWrongData  = 3;
    
    public int mErrorCode;
    protected String mErrorDesc;
    
    public boolean isSuccess()
    {
        return mErrorCode == ResponseErrorNone;
    }

    public String getErrorDesc()
    {
        return mErrorDesc;
    }
        
    public boolean parse(String str)
    {
        return true;
    }
}
