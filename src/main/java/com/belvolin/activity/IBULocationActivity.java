/*
 * Lets the user pick a point on a map and returns its coordinates and address to the calling
 * screen with RESULT_OK. A preset point can come in through the intent extras. A location client
 * reports a fix every second, and the first fix centres the map. Once a drag on the map ends, the
 * point under the screen centre becomes the selection. Each new selection goes to mHandler, which
 * starts a reverse-geocode lookup. The geocoder callback posts the address back to the handler,
 * and the handler stores it in mLocationAddress. The send button only returns a result once that
 * address is filled in. The start and stop hooks share AppData.foregroundFlag with other screens
 * to count how many screens are started.
 */
package com.belvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belvolin.AppData;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.ChatRoomActivity;

public class IBULocationActivity extends Activity {
  private ImageButton mImageButtonBack;
  private Button mButtonSend;
  
  private TextView desText;
  private String lost_tips;

  /**
   * Message codes handled by mHandler's switch.
   */
  public final int MSG_VIEW_LONGPRESS = 10001;
  public final int MSG_VIEW_ADDRESSNAME = 10002;
  public final int MSG_GONE_ADDRESSNAME = 10003;
  public final int MSG_GONE_First = 10004;

  private LocationClient locClient;
  private TaskLocationListenner taskLocationListenner;
  private BaiduMap baiduMap;
  private MapView mapView;

  /**
   * Only the first location fix centres the map and seeds the selection; later fixes just move the
   * my-location marker.
   */
  private boolean isFirst = true;

  private Intent mIntent;
  private String mType = ""; // 0为朋友圈，1为聊天
  /**
   * The selected point. It is set from the intent extras, from the first fix when the type is "1",
   * or from the screen centre when a touch ends, and it is read by MSG_VIEW_LONGPRESS.
   */
  public LatLng locPoint;
  
  private double mLatitude;
  private double mLongitude;
  
  /**
   * Null while a reverse geocode is pending, because MSG_VIEW_LONGPRESS clears it.
   * MSG_VIEW_ADDRESSNAME sets it. The send button needs it non-null and non-empty.
   */
  private String mLocationAddress;


  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ibu_location);

    initMap();

    mIntent = getIntent();

    // The "dimensions" extra carries the latitude; the same key is used for the latitude in the
    // returned bundle.
    mLatitude = mIntent.getDoubleExtra("dimensions", 0.0);
    mLongitude = mIntent.getDoubleExtra("longitude", 0.0);

    mType = mIntent.getStringExtra("type");//0为朋友圈，1为聊天

    name = mIntent.getStringExtra("name");

    desText = (TextView) findViewById(R.id.map_bubbleText);

    lost_tips = getResources().getString(R.string.load_tips);

    // Both values must be non-zero, so a preset lying exactly on the equator or the prime meridian
    // is ignored. A preset skips reverse geocoding: the passed name becomes the address, so send
    // works at once.
    if (mLatitude != 0.0 && mLongitude != 0.0) {
      locPoint = new LatLng(mLatitude, mLongitude);
      dimensions = mLatitude;
      longitude = mLongitude;
      desText.setText(name);

      // Routed through the handler so that mLocationAddress is set the same way as for a geocoder
      // result.
      Message msg = mHandler.obtainMessage(MSG_VIEW_ADDRESSNAME);
      msg.obj = name;
      mHandler.sendMessage(msg);
    }

    mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_location_back);
    mImageButtonBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        IBULocationActivity.this.finish();
      }
    });
    
    mButtonSend = (Button)findViewById(R.id.iv_ibu_location_send);
    mButtonSend.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Null means a lookup is still pending. Empty happens when a type "0" fix carried no
        // address string. Both cases show the "locating" toast instead of returning.
        if(mLocationAddress != null)
        {
          if(!mLocationAddress.equals(""))
          {
            Intent intent = new Intent();
            if (mType.equals("1")) {
              intent.setClass(IBULocationActivity.this, ChatRoomActivity.class);
            } else if (mType.equals("0")){
              intent.setClass(IBULocationActivity.this, IBUBusinessCircleActivity.class);
            }
            
            Bundle bundle = new Bundle();
            // These hold the last point committed by the handler or the first fix, not necessarily
            // the values from the intent extras.
            bundle.putDouble("longitude", longitude);
            bundle.putDouble("dimensions", dimensions);
            bundle.putString("address", mLocationAddress);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            IBULocationActivity.this.finish();
          }
          else
          {
            Toast.makeText(IBULocationActivity.this, "正在定位...", Toast.LENGTH_SHORT).show();
          }
        }
        else
        {
          Toast.makeText(IBULocationActivity.this, "正在定位...", Toast.LENGTH_SHORT).show();
        }
      }
    });

  }

  private void initMap() {
    mapView = (MapView) findViewById(R.id.map_view);

    mapView.showZoomControls(false);
    baiduMap = mapView.getMap();

    baiduMap.setMyLocationEnabled(true);

    baiduMap.setBuildingsEnabled(true);

    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));

    locClient = new LocationClient(this);
    taskLocationListenner = new TaskLocationListenner();
    locClient.registerLocationListener(taskLocationListenner);
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);
    option.setCoorType("bd09ll");
    // A scan span of 1000 ms asks for a fix every second; isFirst keeps the later fixes from
    // moving the map.
    option.setScanSpan(1000);
    // Address data is requested because the type "0" path reads getAddrStr from the first fix.
    option.setIsNeedAddress(true);
    locClient.setLocOption(option);

    locClient.start();

    mSearch = GeoCoder.newInstance();
    mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
      @Override
      public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result != null) {
          if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            Log.e(IBULocationActivity.class.getName(), "ReverseGeoCodeResult:" + longitude);
            Log.e(IBULocationActivity.class.getName(), "ReverseGeoCodeResult:" + dimensions);
            // A null address posts nothing, so mLocationAddress stays null and send stays blocked.
            if (result.getAddress() != null) {
              Message msg = mHandler.obtainMessage(MSG_VIEW_ADDRESSNAME);
              msg.obj = result.getAddress();
              mHandler.sendMessage(msg);
            }
          }
        }
      }

      @Override
      public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result != null) {
          if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            Log.e(IBULocationActivity.class.getName(), "GeoCodeResult:" + longitude);
            Log.e(IBULocationActivity.class.getName(), "GeoCodeResult:" + dimensions);
          }
        }
      }
    });

    // Taken from the display size rather than the map view's size, and computed only once. For
    // example, a 1080x1920 display gives (540, 960).
    point_X = getWindowManager().getDefaultDisplay().getWidth() / 2;
    point_Y = getWindowManager().getDefaultDisplay().getHeight() / 2;

    baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

      @Override
      public void onTouch(MotionEvent event) {
        // Acting only on ACTION_UP means panning the map selects whatever lies under the fixed
        // centre once the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          Log.e(IBULocationActivity.class.getName(), "MotionEvent.ACTION_UP");

          Point point = new Point(point_X, point_Y);
          if (baiduMap != null) {
            locPoint = baiduMap.getProjection().fromScreenLocation(point);
            Message msg = mHandler.obtainMessage(MSG_VIEW_LONGPRESS);
            mHandler.sendMessage(msg);
          }

        }
      }
    });

  }

  private int point_X;
  private int point_Y;

  double dimensions;
  double longitude;

  @Override
  protected void onResume() {
    super.onResume();
    if (mapView != null) {
      mapView.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mapView != null) {
      mapView.onPause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Releases the location client, the geocoder and the map view created in initMap.
    locClient.unRegisterLocationListener(taskLocationListenner);
    locClient.stop();
    mSearch.destroy();
    mapView.onDestroy();

    locPoint = null;
    mImageButtonBack = null;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    XMPPService.getInstance(this).Login();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The counter is zero only when no screen is started, so the friend and workmate list
    // broadcasts go out only when the app comes back to the front.
    if (AppData.foregroundFlag <= 0) {
      Intent friendsIntent = new Intent("DownLoadsMyFriends");
      sendBroadcast(friendsIntent);// 下载好友列表
      Intent workmatesIntent = new Intent("DownLoadWorkmates");
      sendBroadcast(workmatesIntent);// 下载同事列表
    }
    AppData.foregroundFlag++;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // A finishing screen hands the shared connection back to the screen below it.
    if (!isFinishing()) {
      XMPPService.getInstance(this).disconnect();
    }
    // The guard keeps the shared counter from going negative.
    if (AppData.foregroundFlag > 0) {
      AppData.foregroundFlag--;
    }
  }

  /**
   * 定位监听，更新我的位置，首次定位时将地图移动到当前位置
   */
  private class TaskLocationListenner implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
      if (location == null) {
        return;
      }

      if (mapView == null) {
        return;
      }

      // The direction is fixed at 100 degrees; only the accuracy and position come from the fix.
      MyLocationData locData = new MyLocationData.Builder()
          .accuracy(location.getRadius())
          // 此处设置开发者获取到的方向信息，顺时针0-360
          .direction(100).latitude(location.getLatitude())
          .longitude(location.getLongitude()).build();
      baiduMap.setMyLocationData(locData);

      if (isFirst) {
        // For type "1", the fix becomes the selection and is reverse geocoded. For type "0", the
        // preset point, if any, is committed first, and then the fix's own address (or "") is
        // posted. The queue order lets MSG_VIEW_ADDRESSNAME set the address after
        // MSG_VIEW_LONGPRESS clears it.
        if (mType.equals("1")) {
          locPoint = new LatLng(location.getLatitude(), location.getLongitude());

          mHandler.sendEmptyMessage(MSG_VIEW_LONGPRESS);
        } else if (mType.equals("0")) {

          mHandler.sendEmptyMessage(MSG_VIEW_LONGPRESS);

          Message msg = new Message();
          msg.what = MSG_VIEW_ADDRESSNAME;
          msg.obj = location.getAddrStr() != null ? location.getAddrStr() : "";
          mHandler.sendMessage(msg);
        }
        
        // Recorded here so that send has coordinates even when no handler message updates them,
        // for example type "0" with no preset point.
        longitude = location.getLongitude();
        dimensions = location.getLatitude();
        isFirst = false;

        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.animateMapStatus(u);
      }
    }

  }

  private GeoCoder mSearch = null;
  private String name;

  /**
   * Created as an instance field, so it is bound to the main thread's looper; SDK callbacks reach
   * the views through it.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case MSG_VIEW_LONGPRESS:
        // Commits the point, blocks send by clearing the address, starts the lookup, and shows the
        // loading tip until MSG_VIEW_ADDRESSNAME replaces it.
        if (locPoint != null) {
          dimensions = locPoint.latitude;
          longitude = locPoint.longitude;
          mLocationAddress = null;

          Log.e(IBULocationActivity.class.getName(), "longitude:" + longitude);
          Log.e(IBULocationActivity.class.getName(), "dimensions:" + dimensions);

          mSearch
              .reverseGeoCode(new ReverseGeoCodeOption().location(locPoint));

          desText.setVisibility(View.VISIBLE);
          desText.setText(lost_tips);

          MapStatusUpdate u = MapStatusUpdateFactory
              .newLatLng(locPoint);
          baiduMap.animateMapStatus(u);
          mapView.invalidate();
        }
        break;
      case MSG_VIEW_ADDRESSNAME:
        // msg.obj must be a String; both senders post the name, the fix address or the geocoded
        // address.
        desText.setText((String) msg.obj);
        desText.setVisibility(View.VISIBLE);
        
        mLocationAddress = (String)msg.obj;
        
        break;
      case MSG_GONE_ADDRESSNAME:
        desText.setVisibility(View.GONE);
        break;
      default:
        break;
      }
    }
  };

}
