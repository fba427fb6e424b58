/*
 * Wraps the Baidu LocationClient so that callers receive plain android.location.Location results
 * through a single LocationServiceListener. startService sets the options and starts the client
 * only once. requestLocation does nothing until the client reports it is started. Each request can
 * arm a timeout on a Handler, and the timeout reports null to the listener. A non-null fix cancels
 * that timeout and is converted before it is passed on. stopService stops the client and cancels
 * any pending timeout.
 */
package com.belvolin.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 此类是百度地图SDK接口封装类，简化百度地图SDK
 */
public class LocationService
{
	private Handler mTimeoutHandler;
	private Runnable mTimeoutRunnable;
	private LocationClient mLocationClient = null;
	private MyLocationListenner myListener = new MyLocationListenner();

	private LocationServiceListener mListener;

	private boolean mRunning;
	private boolean mRequesting;

	public LocationService(Context context)
	{
		initLocation(context);
	}

	private void initLocation(Context context)
	{
		// new Handler() binds to the looper of the constructing thread, so timeout runnables run
		// on that thread.
		mTimeoutHandler = new Handler();
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(myListener);
	}

	public void setListener(LocationServiceListener listener)
	{
		mListener = listener;
	}

	public void startService()
	{
		if (!mRunning)
		{
			mRunning = true;
			setLocationOption();
			mLocationClient.start();
		}	
	}

	public void stopService()
	{
		if (mRunning)
		{
			mRunning = false;
			mLocationClient.stop();
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
			mRequesting = false;
		}
	}

	/**
	 * 发起定位请求，超时(timeoutMilliSeconds不为0时)后以null回调监听者
	 */
	public void requestLocation(int timeoutMilliSeconds)
	{
		if (mLocationClient == null || !mLocationClient.isStarted())
		{
			return;
		}
		mRequesting = true;
		// A new request cancels the previous pending timeout, so at most one null callback stays
		// queued.
		mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
		// A timeout of 0 arms no timer; the listener hears back only when a fix arrives.
		if (timeoutMilliSeconds != 0)
		{
			mTimeoutRunnable = new Runnable()
			{

				@Override
				public void run()
				{
					mRequesting = false;
					if (mListener != null)
					{
						mListener.onReceiveLocation(null);
					}
				}
			};
			mTimeoutHandler.postDelayed(mTimeoutRunnable, timeoutMilliSeconds);
		}
		setLocationOption();
		mLocationClient.requestLocation();
	}

	/**
	 * 实现实位回调监听
	 */
	private class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Null fixes are dropped, so any armed timeout still runs.
			if (location != null)
			{
				mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
				mRequesting = false;
				if (mListener != null)
				{
					// The coordinates stay in the bd09ll type set in the options; the city and
					// address travel in the extras under "city" and "address".
					Location myLocation = new Location("baidu");
					Bundle extras = new Bundle();
					extras.putString("city", location.getCity());
					extras.putString("address", location.getAddrStr());
					myLocation.setExtras(extras);
					myLocation.setLongitude(location.getLongitude());
					myLocation.setLatitude(location.getLatitude());
					mListener.onReceiveLocation(myLocation);
				}
			}
		}
	}

	/**
	 * 设置相关参数
	 */
	private void setLocationOption()
	{
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 30000 ms scan span asks the client for a fix every 30 seconds while it runs.
		option.setScanSpan(30000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
}
