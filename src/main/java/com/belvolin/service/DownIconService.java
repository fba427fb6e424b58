/*
 * Downloads head icons for a list of partners into the configured icon directory and names each
 * file after the partner's id. Both public methods pick each partner's URL the same way and pass
 * it to downLoadIcon. That method starts a download through HttpThreadFactory only when no file of
 * that name exists yet.
 */
package com.belvolin.service;

import android.util.Log;

import com.belvolin.activity.IBUMainActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.download.HandleObserver;
import com.garratia.ibu.download.HttpThreadFactory;
import com.garratia.ibu.model.Partner;

import java.io.File;
import java.util.ArrayList;

public class DownIconService implements HandleObserver{
	
	public static final int DOWNLOAD_ICON = 1000;
	public static final int GET_AUTH_CODE = 1001;

	public static final int GET_AUTH_CODE_SUCCESS = 100101;
	public static final int GET_AUTH_CODE_FAIL = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;
	
	public static final int APPROVAL_BACK = 100105;
	private IBUMainActivity mIBUMainActivity;

	public DownIconService(IBUMainActivity myactivity) {
		this.mIBUMainActivity=myactivity;
	}
	
	@Override
	public void handleEvent(int event, String param, int operatingCode) {
	}
    
	/**
	 * The existence check makes repeat calls skip partners whose icon file is already present. The
	 * download registers this object as observer, with the DOWNLOAD_ICON operating code and a jpg
	 * type.
	 */
	private void downLoadIcon(String id, String name) {
		String fileUrl = id;
		String fileName = name;
		String savePath = Config.HEAD_ICON_DOWNLOADPATH + fileName;
		File file = new File(savePath);
		if (!file.exists()) {//下载图标
			Log.e("RequestIcon-->", fileUrl);
			HttpThreadFactory.getInstance(mIBUMainActivity).downloadSmallFile(mIBUMainActivity, fileUrl,
					Config.HEAD_ICON_DOWNLOADPATH, fileName, "jpg",this, DOWNLOAD_ICON);
		}
	}
	public void downLoadWorkIcon(ArrayList<Partner> pp) {
		for (Partner p : pp) {
			// The URL derived from the id is the default; a non-null, non-empty header image URL
			// replaces it.
			String url=MyFriendUntil.getHeadUrl(p.getId());
			if (p.getHeaderImg()!=null && !p.getHeaderImg().equals("")) {
				url=p.getHeaderImg();
			}

			downLoadIcon(url, p.getId());
			
		}

	}
	public void downLoadFriendIcon(ArrayList<Partner> pp) {
		for (Partner p : pp) {
			String url=MyFriendUntil.getHeadUrl(p.getId());
			if (p.getHeaderImg()!=null && !p.getHeaderImg().equals("")) {
				url=p.getHeaderImg();
			}
			downLoadIcon(url, p.getId());
		}

	}

}
