/*
 * Shows one address on a Baidu map: the "address" extra of the launching intent is geocoded, and a
 * successful reply moves the map to that point and draws a single marker there. onCreate creates
 * the GeoCoder, lets initMaps attach its result listener, and only then sends the request, so the
 * reply finds a listener. Pause, resume and destroy are passed on to the MapView. onStart and
 * onStop keep the shared AppData.foregroundFlag count, and onStart sends two download broadcasts
 * when the count is zero or below. onRestart logs in to the XMPP service, and onStop disconnects
 * it unless the screen is finishing.
 */
package com.brinevo.ibu.menuview.attendance;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belvolin.AppData;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.brinevo.ibu.activity.ObjectActivity;
import com.brinevo.ibu.view.TitleBarView;

import java.util.List;

public class AttedanceLocation_Activity extends ObjectActivity {

	private MapView mMapView;
	private BaiduMap baiduMap;
	/**
	 * Cleared on the first location fix, so TaskLocationListenner redraws the marker and moves the
	 * map only once.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Latitude of the geocoded address, with longitude in the next field; both stay 0.0 until a
	 * geocode reply without error arrives.
	 */
	private double dimensions;
	private double longitude;
	private List<Address> addresses;
	private GeoCoder mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attedancellocation);
		String address = getIntent().getStringExtra("address");
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbv_title);
		mMapView = (MapView) findViewById(R.id.bmapView);
		titleBarView.setTitle("考勤位置展示");
		// Created before initMaps, which registers the result listener on it.
		mSearch = GeoCoder.newInstance();
		initMaps();
		mSearch.geocode((new GeoCodeOption().address(address).city("")));
	}

	private void initMaps() {
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		// Zoom 17 is set once here; later updates change only the center, so this zoom is kept.
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On a null reply or any error nothing happens: the map is not moved and no marker
				// is added.
				if (result != null) {
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						dimensions = result.getLocation().latitude;
						longitude = result.getLocation().longitude;
						LatLng point = result.getLocation();
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(point);
						baiduMap.animateMapStatus(u);
						// Clearing first leaves exactly one marker, even if several replies
						// arrive.
						baiduMap.clear();
						OverlayOptions mOption = new MarkerOptions()
								.position(point)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.iconmarka));
						baiduMap.addOverlay(mOption);
						baiduMap.setMapStatus(MapStatusUpdateFactory
								.newLatLng(point));
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSearch.destroy();
		mMapView.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	/**
	 * Puts the device's position into the map's my-location data on every fix, but the marker
	 * drawn on the first fix is at the geocoded point; if that fix comes before the geocode reply,
	 * the point is (0.0, 0.0).
	 */
	private class TaskLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && mMapView != null) {
				MyLocationData locData = new MyLocationData.Builder()
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng point = new LatLng(dimensions, longitude);
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(point);
					baiduMap.animateMapStatus(u);
					baiduMap.clear();
					OverlayOptions mOption = new MarkerOptions()
							.position(point)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.iconmarka));
					baiduMap.addOverlay(mOption);
					baiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLng(point));
				}
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		XMPPService.getInstance(AttedanceLocation_Activity.this).Login();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With a count of 0 both download broadcasts are sent and the count becomes 1; a second
		// screen starting at 1 sends nothing and raises it to 2.
		if (AppData.foregroundFlag <= 0) {
			Intent myfriendIntent = new Intent("DownLoadsMyFriends");
			sendBroadcast(myfriendIntent);
			Intent workMateIntent = new Intent("DownLoadWorkmates");
			sendBroadcast(workMateIntent);
		}
		AppData.foregroundFlag++;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A finishing screen hands the shared connection back to the screen below it.
		if (!isFinishing()) {
			XMPPService.getInstance(AttedanceLocation_Activity.this).disconnect();
		}
		// The decrement stops at 0, so extra stops never make the count negative.
		if (AppData.foregroundFlag > 0)
			AppData.foregroundFlag--;
	}

}
