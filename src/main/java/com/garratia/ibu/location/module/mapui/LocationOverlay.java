/*
 * Shows one marked point on a Baidu map, centred and zoomed in, with a caption giving both
 * coordinates. The two coordinates arrive as string extras on the launching intent. The map view's
 * resume, pause and destroy are forwarded from the activity's own lifecycle methods so the map
 * follows the screen.
 */
package com.garratia.ibu.location.module.mapui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.garratia.ibu.R;

/**
 * 主题位置地图: marks the theme's place ("longitude", "dimensions" = latitude) on the map.
 */
public class LocationOverlay extends Activity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because the platform rejects a window feature
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location_overlay);
		mMapView = (MapView) findViewById(R.id.mv_location_overlay);
		TextView tvLocation = (TextView) findViewById(R.id.tv_location_overlay);
		ImageView back = (ImageView) findViewById(R.id.leftImage);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String longitude = getIntent().getStringExtra("longitude");
		String dimensions = getIntent().getStringExtra("dimensions");
		try {
			// The "dimensions" extra is passed as latitude and "longitude" as longitude. A missing
			// extra (null) or non-numeric text throws here, so the catch shows the no-location
			// caption and nothing is drawn on the map.
			LatLng point = new LatLng(Double.parseDouble(dimensions), Double.parseDouble(longitude));
			BaiduMap map = mMapView.getMap();
			// These are two separate status updates: the zoom level is set first, then the map is
			// centred on the point.
			map.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
			map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
			map.addOverlay(new MarkerOptions().position(point)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmarka)));
			tvLocation.setText("经度:" + longitude + "  纬度:" + dimensions);
		} catch (Exception e) {
			// 还没有定位到位置
			tvLocation.setText("暂无位置信息");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is torn down before the activity's own onDestroy runs.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
