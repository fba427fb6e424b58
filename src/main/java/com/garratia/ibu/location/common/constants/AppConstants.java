/*
 * Storage folders under external storage and server endpoints. Each URL is Config.INTERNET_IP
 * joined with a fixed path, and each value is fixed when the class first loads.
 */
package com.garratia.ibu.location.common.constants;

import android.os.Environment;

import com.garratia.ibu.common.data.Config;

public class AppConstants {

	public static final String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/IBU/CameraCache";
	public static final String PHOTO_ICON_DIR = Environment.getExternalStorageDirectory() + "/IBU/ICON";
	public static final String RECORD_DIR = Environment.getExternalStorageDirectory() + "/IBU/Record";
	
	public static final int RCODE_NET_ERROR = -9;
	/** 服务端接口URL **/
	public static final String THEMELIST1 = Config.INTERNET_IP+"/client/upload-Upload-savebehInfo.do";
	public static final String THEMELIST = Config.INTERNET_IP+"/client/upload-Upload-getbehInfoList.do";
	public static final String THEMELIST2 = Config.INTERNET_IP+"/client/upload-Upload-getbehInfoDetail.do";
	public static final String THEMELIST3 = Config.INTERNET_IP+"/client/upload-Upload-saveLocation.do";
	public static final String THEMELIST4 = Config.INTERNET_IP+"/client/upload-Upload-savePhotos.do";
	public static final String THEMELIST5 = Config.INTERNET_IP+"/client/upload-Upload-saveMultimedia.do";
	public static final String THEMELIST6 = Config.INTERNET_IP+"/client/upload-Upload-saveMutiBehInfoById.do";
}
