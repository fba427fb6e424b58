/*
 * Shows a map centred on a point passed in the launch extras, and can hand that point back to the
 * caller. The "type" extra chooses the title text and whether the send button shows; types "2" and
 * "3" also run the coordinates through bd_encrypt first. The location client feeds fixes once a
 * second to TaskLocationListenner, which updates the my-location layer and, on the first fix only,
 * centres and marks the given point. The lifecycle methods forward pause, resume and destroy to
 * the map view and keep the shared foreground counter and chat connection in step.
 */
package com.belvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.belvolin.AppData;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.ChatRoomActivity;

public class IBUShowMaps extends Activity {

	/**
	 * Static, so it is shared by every instance of this screen; onDestroy sets it to null, and the
	 * lifecycle methods and location callback check for that before use.
	 */
	static MapView mMapView = null;
	String type;
	/**
	 * dimensions is used as the latitude and longitude as the longitude, as the LatLng built in
	 * the listener shows.
	 */
	double longitude, dimensions;// 经度
	int iZoom = 0;
	private LocationClient locClient;
	private Button mButtonSend;
	private ImageButton mImageButtonBack;
	private TextView mTextView;
	private GeoCoder mSearch;
	private String mLocationAddress = "";
	private BaiduMap baiduMap = null;
	/**
	 * Cleared by the first location fix so the camera is centred on the given point only once.
	 */
	private boolean isFirstLoc = true;
	private TaskLocationListenner myListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_mapview);
		initMaps();
		
		
		// The caller must pass extras holding a "type" string; a missing bundle or type makes the
		// calls below throw.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getString("type");
		longitude = bundle.getDouble("longitude");
		dimensions = bundle.getDouble("dimensions");
		Log.e(IBUShowMaps.class.getName(), String.valueOf(dimensions));
		Log.e(IBUShowMaps.class.getName(), String.valueOf(longitude));
		// Only types 2 and 3 pass through bd_encrypt, which overwrites longitude and dimensions;
		// other types keep the values as received.
		if(type.equals("2") || type.equals("3")){
			bd_encrypt(dimensions, longitude);
		}
		
		mTextView = (TextView) findViewById(R.id.textView1);
		mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_map_back);
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mButtonSend = (Button) findViewById(R.id.btn_ibu_map_send);
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IBUShowMaps.this, ChatRoomActivity.class);
				Bundle mbBundle = new Bundle();
				mbBundle.putDouble("longitude", longitude);
				mbBundle.putDouble("dimensions", dimensions);
				mbBundle.putString("address", mLocationAddress);
				intent.putExtras(mbBundle);
				// Hands the point and address back as this screen's result; the target class in
				// the intent does not start a new screen here.
				setResult(RESULT_OK,intent); 
				finish();
			}
		});
		// Types 0, 2 and 3 hide the send button, type 1 only changes the title, and any other
		// value leaves the layout as inflated.
		if (type.equals("0")) {

			mButtonSend.setVisibility(View.INVISIBLE);
			mTextView.setText("位置");

		} else if (type.equals("1")) {

			mTextView.setText("查看位置信息");

		} else if (type.equals("2")) {

			mButtonSend.setVisibility(View.INVISIBLE);

		} else if (type.equals("3")) {

			mButtonSend.setVisibility(View.INVISIBLE);
		}		
	}
	


	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Pairs with the disconnect in onStop, so returning to this screen logs in again.
		XMPPService.getInstance(IBUShowMaps.this).Login();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// foregroundFlag counts started screens; when it is zero or less, the friend and workmate
		// lists are asked to refresh by broadcast before this screen counts itself.
		if (AppData.foregroundFlag <= 0) {
			Intent intent10 = new Intent("DownLoadsMyFriends");
			IBUShowMaps.this.sendBroadcast(intent10);
			Intent intent11 = new Intent("DownLoadWorkmates");
			IBUShowMaps.this.sendBroadcast(intent11);
		}
		AppData.foregroundFlag++;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A finishing screen hands the shared connection back to the screen below it.
		if (!isFinishing()) {
			XMPPService.getInstance(IBUShowMaps.this).disconnect();
		}
		// The guard keeps the shared counter from dropping below zero.
		if (AppData.foregroundFlag > 0) {
			AppData.foregroundFlag--;
			
		}
	}

	double x_pi = 52.35987755982988;
	/**
	 * Works in polar form: it takes the radius and angle of (lon, lat), nudges each by a small
	 * sine or cosine term, then shifts the result by 0.0065 and 0.006. At (0, 0) the radius is 0,
	 * so the output is longitude 0.0065 and dimensions 0.006.
	 */
	void bd_encrypt(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		longitude = z * Math.cos(theta) + 0.0065;
		dimensions = z * Math.sin(theta) + 0.006;
	}
	
	private void initMaps() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		baiduMap.setMyLocationEnabled(true);// 显示我的位置图层
		baiduMap.setBuildingsEnabled(true);
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));//缩放级别定义为了17
		locClient = new LocationClient(this);
		myListener = new TaskLocationListenner();
		locClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for fixes in bd09ll coordinates every 1000 ms, with address data; each fix arrives
		// in TaskLocationListenner.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		locClient.setLocOption(option);
		locClient.start();
	}

	// 定位回调：首次定位时把地图移到指定位置并标注
	private class TaskLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (mMapView == null) {
				return;
			}
			// Every fix updates the my-location layer with the device position; the heading is
			// always 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					 .direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng llDD = new LatLng(dimensions, longitude); // 指定位置
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llDD);
				baiduMap.animateMapStatus(u);	
				// Clearing first removes any earlier overlay, so only the one marker for the given
				// point remains.
				baiduMap.clear();
				// 在指定位置添加图标
				baiduMap.addOverlay(new MarkerOptions().position(llDD)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmarka))); // 指定定位的位置
				baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(llDD));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops updates before the map is destroyed; once mMapView is null, any late callback
		// returns early.
		locClient.stop();
		locClient.unRegisterLocationListener(myListener);
		if (mMapView != null) {
			baiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mMapView = null;
		}
	}
}
