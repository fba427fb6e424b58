/*
 * Shows the device position on a Baidu map and lists up to five nearby addresses, so the user can
 * pick one and return it to the calling screen. initMap starts a location client that delivers
 * repeated fixes. Each fix moves the location dot, but only the first recenters the map, stores
 * the address and point, and starts a single reverse geocode. The geocode callback fills two
 * parallel lists, addresses for the adapter and coordinates for the result, and a list tap records
 * the selection in the adapter and redraws it through mHandler. The send button returns the
 * selected entry via setResult, or the first-fix address and point when the selection has no
 * entry. The start, stop and restart callbacks also keep a shared foreground counter and the XMPP
 * connection in step with the screen's visibility.
 */
package com.belvolin.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belvolin.AppData;
import com.belvolin.activity.IBUMainActivity;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class IBULocationListActivity extends Activity {
    /**
     * Message codes; of these, handleMessage reacts only to MSG_VIEW_ADDRESSNAME.
     */
    public final int MSG_VIEW_LONGPRESS = 10001;
    public final int MSG_VIEW_ADDRESSNAME = 10002;
    public final int MSG_GONE_ADDRESSNAME = 10003;
    public final int MSG_GONE_First = 10004;

    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locClient;
    /**
     * Point used as the send fallback. It is seeded from the latitude and longitude extras, then
     * replaced by the first fix.
     */
    public LatLng locPoint;
    /**
     * True until the first fix arrives; later fixes only move the location dot.
     */
    private boolean isFirst = true;
    private GeoCoder mSearch = null;
    private ImageButton mImageButtonBack;
    private Button mButtonSend;
    private Intent mIntent;
    private double mLatitude;
    private double mLongitude;
    /**
     * Address text of the first fix. Until it is set and non-empty, the send button only shows a
     * locating toast.
     */
    private String mLocationAddress;

    private IBUAttendMapListAdapter attendMapListAdapter;
    /**
     * Parallel to dataList_latlog: row i shows the address at index i here, and its coordinates
     * sit at index i there. Both are appended together so the indexes stay aligned.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private ArrayList<LatLng> dataList_latlog = new ArrayList<LatLng>();
    private ListView listView;
    /**
     * Latitude (dimensions) and longitude of the first fix, the origin for the 500 distance test.
     */
    double dimensions, longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMap, so that findViewById finds the map view.
        setContentView(R.layout.ibu_location_list);
        /* 初始化地图 */
        initMap();
        mIntent = getIntent();
        mLatitude = mIntent.getDoubleExtra("latitude", 0);
        mLongitude = mIntent.getDoubleExtra("longitude", 0);
        mapView = (MapView) findViewById(R.id.map_view);
        // The extras default to 0, so a missing value, or an exact 0 coordinate, leaves locPoint
        // unset.
        if (mLatitude != 0 && mLongitude != 0) {
            locPoint = new LatLng(mLatitude, mLongitude);
        }
        mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_location_back);
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mButtonSend = (Button) findViewById(R.id.iv_ibu_location_send);
        mButtonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLocationAddress != null) {
                    if (!mLocationAddress.equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(IBULocationListActivity.this, IBUMainActivity.class);
                        Bundle bundle = new Bundle();
                        /*带出选中的地址*/
                        int position=attendMapListAdapter.getSelectPosition();
                        bundle.putString("address", dataList.size() > position ? dataList.get(position) : mLocationAddress);
                        // The latitude goes under the key dimensions, matching the field name used
                        // in this class.
                        bundle.putDouble("dimensions", dataList.size() > position ? dataList_latlog.get(position).latitude : locPoint.latitude);
                        bundle.putDouble("longitude", dataList.size() > position ? dataList_latlog.get(position).longitude : locPoint.longitude);
                        intent.putExtras(bundle);
                        // The caller reads address, dimensions and longitude from the result
                        // intent.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(IBULocationListActivity.this, "正在定位...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(IBULocationListActivity.this, "正在定位...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView = (ListView) findViewById(R.id.lv_mapList);
        // mHandler is created by a field initializer, so it already exists when it is handed to
        // the adapter here.
        attendMapListAdapter = new IBUAttendMapListAdapter(this, dataList, mHandler);
        listView.setAdapter(attendMapListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                attendMapListAdapter.setSelectPosition(position);
                // Message 100 makes handleMessage call notifyDataSetChanged, which redraws the
                // rows with the new selection.
                Message message = mHandler.obtainMessage(100);
                message.sendToTarget();
            }
        });
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 开启3D立体效果
        baiduMap.setBuildingsEnabled(true);
        // 缩放级别
        MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(17.0f);
        baiduMap.setMapStatus(status);
        // One client drives every fix; onDestroy stops it.
        locClient = new LocationClient(this);
        TaskLocationListenner taskLocationListenner = new TaskLocationListenner();
        locClient.registerLocationListener(taskLocationListenner);
        LocationClientOption option = new LocationClientOption();
        // 打开GPS
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置扫描时间
        option.setScanSpan(1000);
        // Address lookup supplies getAddrStr for the first fix, and that address is what enables
        // sending.
        option.setIsNeedAddress(true);
        // 设置locationClientOption
        locClient.setLocOption(option);
        locClient.start();
        // The geocoder is created once and destroyed in onDestroy; its reverse result fills the
        // address list.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null) {
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        List<PoiInfo> list = result.getPoiList();
                        //先加入500米范围内的地址，最多5个
                        if (list != null) {
                            dataList.clear();
                            for (int i = 0; i < list.size(); i++) {
                                PoiInfo pi = list.get(i);
                                // Distance is measured from each POI to the first fix. The first
                                // pass keeps POIs under 500, in order; with eight POIs of which
                                // three are near, those three are taken first.
                                double distance = CommonUtils.GetLongDistance(pi.location.longitude, pi.location.latitude, longitude, dimensions);
                                // The size check comes before the distance test, so the loop stops
                                // as soon as five entries are held.
                                if(dataList_latlog.size() >= 5)
                                    break;
                                if (distance < 500) {
                                    dataList_latlog.add(pi.location);
                                    // A null address is stored as an empty string, so the address
                                    // list stays as long as the coordinate list.
                                    dataList.add(pi.address != null ? pi.address : "");
                                }
                            }
                            //低于5个，则用其余地址补足5个
                            if(dataList_latlog.size() < 5){
                                // The second pass tops up from the same POI list in order,
                                // skipping locations already taken, until there are five entries
                                // or the list runs out. With three near POIs out of eight, the
                                // first two not yet present are added.
                                for (int i = 0; i < list.size(); i++) {
                                    PoiInfo pi = list.get(i);
                                    if(dataList_latlog.size() >= 5){
                                        break;
                                    }
                                    if (!dataList_latlog.contains(pi.location)){
                                        dataList_latlog.add(pi.location);
                                        dataList.add(pi.address != null ? pi.address : "");
                                    }
                                }
                            }
                            attendMapListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null) {
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    }
                }
            }
        });
    }

    private class TaskLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix with no location, or one arriving when there is no map view, is dropped.
            if (location == null || mapView == null) {
                return;
            }
            // Every fix updates the location dot with that fix's accuracy radius and coordinates.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
                .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (isFirst) {
                // First fix only: stores the point, address and distance origin, recenters the map
                // and starts the single reverse geocode.
                locPoint = new LatLng(location.getLatitude(), location.getLongitude());
                mLocationAddress = location.getAddrStr();
                longitude = location.getLongitude();
                dimensions = location.getLatitude();
                isFirst = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(u);
                ReverseGeoCodeOption rgcOption = new ReverseGeoCodeOption();
                // The geocode centre is the same first-fix point that serves as the distance
                // origin.
                rgcOption.location(new LatLng(dimensions, longitude));
                mSearch.reverseGeoCode(rgcOption);
            }
        }
    }

    /**
     * 恢复地图视图.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            // MapView needs the activity's lifecycle calls forwarded to it; the null check covers
            // a view that is not bound.
            mapView.onResume();
        }
    }

    /**
     * 暂停地图视图.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 停止定位.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fixes and releases the geocoder and map view that initMap created in onCreate.
        locClient.stop();
        mSearch.destroy();
        mapView.onDestroy();
    }

    /**
     * 重新登录XMPP
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Logs the shared XMPP service back in when the screen returns, pairing with the
        // disconnect in onStop.
        XMPPService.getInstance(this).Login();
    }

    /**
     * 进入前台时广播刷新好友和同事列表
     */
    @Override
    protected void onStart() {
        super.onStart();
        // When the shared counter is 0 or less, this start is treated as the app coming to the
        // foreground, and both lists are refreshed by broadcast. The counter is then raised: a
        // start at 0 sends the broadcasts and leaves it at 1, and a later start at 1 skips them.
        if (AppData.foregroundFlag <= 0) {
            // 进入时刷新列表
            Intent intent10 = new Intent("DownLoadsMyFriends");
            sendBroadcast(intent10);

            Intent intent11 = new Intent("DownLoadWorkmates");
            sendBroadcast(intent11);
        }

        AppData.foregroundFlag++;
    }

    /**
     * 关闭网络接口
     */
    @Override
    protected void onStop() {
        super.onStop();
        // A finishing screen hands the shared connection back to the screen below it.
        if (!isFinishing()) {
            XMPPService.getInstance(this).disconnect();
        }
        // The counter is lowered only while it is above 0, so this screen never drives it
        // negative.
        if (AppData.foregroundFlag > 0) {
            AppData.foregroundFlag--;
        }
    }

    /**
     * Main-thread handler created by a field initializer. Code 100 comes from list taps and
     * MSG_VIEW_ADDRESSNAME from any sender; both only redraw the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    attendMapListAdapter.notifyDataSetChanged();
                    break;
                case MSG_VIEW_ADDRESSNAME:
                    attendMapListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
