/*
 * Parses the upload reply. The "errorcode" and "errordesc" fields are read first, and the "data"
 * object only when errorcode is 0. A missing field or malformed JSON makes parse return false,
 * which RequestBase turns into ResponseErrorWrongData.
 */
package com.garratia.ibu.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse extends ResponseBase{
	
	public int attachID;
	public String thumbUrl;
	public String pictureUrl;
	public String relativeUrl;
	public int width;
	public int height;
	
	@Override
	public boolean parse(String res)
	{
		if (res == null || res.length() <= 0)
		{
			return false;
		}
		
		try
		{
			JSONObject json = new JSONObject(res);
			mErrorCode = json.getInt("errorcode");
			mErrorDesc = json.getString("errordesc");
			if (mErrorCode == ResponseErrorNone)
			{
				JSONObject jdata = json.getJSONObject("data");
				attachID = jdata.getInt("attach_id");
				thumbUrl = jdata.getString("thumb_url");
				pictureUrl = jdata.getString("picture_url");
				relativeUrl = jdata.getString("relative_url");
				width = jdata.getInt("thumb_width");
				height = jdata.getInt("thumb_height");
			}
		}
		catch (JSONException e)
		{
			return false;
		}
		
		return true;
	}
	
}
