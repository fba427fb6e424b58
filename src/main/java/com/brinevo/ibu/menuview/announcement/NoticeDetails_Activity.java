/*
 * Displays one announcement fetched by the id passed in the launching Intent: it posts a signed
 * request, fills the title and body, keeps the read and unread name lists, and shows an image grid
 * when images exist. When the reply carries a location name, the name is geocoded and the map is
 * centred on the result with a single marker. The send button opens a popup whose one visible
 * action starts CheckNotice_Activity with those two lists. initView must run before getData,
 * because the asynchronous callback writes to the views and to the geocoder that initView creates.
 * initMaps registers the geocode listener before any geocode request can be made.
 */
package com.brinevo.ibu.menuview.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.view.myGridView;
import com.brinevo.ibu.model.NoticeDetails_Model;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.utils.PopUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Desc 公告详情
 */
public class NoticeDetails_Activity extends AppCompatActivity implements View.OnClickListener {
  private ImageButton back;
  private Button bt_ok;
  private TextView tv_title;
  private TextView tv_content;
  private myGridView gridView;
  /**
   * Both lists stay null until the detail reply arrives; they are then handed unchanged to
   * CheckNotice_Activity from the popup.
   */
  private ArrayList<String> unReadedList;
  private ArrayList<String> readedList;
  private RelativeLayout rl_ibu_bircle_maps;
  private String id;
  private Gson gson;
  //Maps
  private GeoCoder mSearch;
  private BaiduMap baiduMap;
  private MapView mMapView;
  /**
   * Assigned by initpopw; the btnCancel and btn_1 cases of onClick dismiss it.
   */
  private PopupWindow popupWindow;
  /**
   * Read only by TaskLocationListenner, so that it recentres the map on the first location fix and
   * not on later ones.
   */
  private boolean isFirstLoc = true;// 是否首次定位
  /**
   * Holds the latitude of the last successful geocode, and longitude holds its longitude; both are
   * 0.0 until a geocode succeeds.
   */
  private double dimensions;
  private double longitude;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.noticedetails_activity);
    gson = new Gson();
    // The id is read once here and used twice in getData: in the signed string and as a body
    // field.
    id = getIntent().getStringExtra("id");
    // Views and the geocoder must exist before getData, since its callback writes to them.
    initView();
    getData();
    initAction();
  }

  private void getData() {
    // The signature base joins the same fields, in the same order, as the body: for username
    // "alice" and id "42" it becomes "username=alice&id=42&key=" plus Config.KEY, and its SHA1 is
    // sent as "signiture".
    String str = "username=" + Config.USERNAME;
    str = str + "&id=" + id;
    RequestParams params = new RequestParams();
    params.addHeader("imei", Config.IMEI);
    params.addHeader("version", "V3R51A1P1");
    params.addHeader("SEED", Config.SEED);
    params.addHeader("SessionId", Config.NEWSESSIONID);
    List<NameValuePair> list = new ArrayList<>();
    list.add(new BasicNameValuePair("username", Config.USERNAME));
    list.add(new BasicNameValuePair("id", id));
    list.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(str + "&key=" + Config.KEY)));
    params.addBodyParameter(list);
    HttpUtils httpUtils = new HttpUtils();
    // The request is asynchronous, so onCreate returns with the layout's default text until one of
    // the callbacks below runs.
    httpUtils.send(HttpRequest.HttpMethod.POST, Config.NOTICE_ALLLISTDETAILS, params,
        new RequestCallBack<String>() {
          @Override
          public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.i("NoticeDetails_Activity", responseInfo.result);
            final NoticeDetails_Model noticeDetails_model =
                gson.fromJson(responseInfo.result, NoticeDetails_Model.class);
            //设置标题和内容
            tv_title.setText(noticeDetails_model.items);
            tv_content.setText(noticeDetails_model.content);
            // The casts are needed because putStringArrayListExtra in onClick accepts only
            // ArrayList.
            unReadedList = (ArrayList<String>) noticeDetails_model.unReadedList;
            readedList = (ArrayList<String>) noticeDetails_model.readedList;
            //设置地址
            String location = noticeDetails_model.locationName;
            // The map is shown only when the location name is non-empty and locationX is not "0".
            // The coordinates come from geocoding the name, not from locationX; the result arrives
            // in the listener registered in initMaps.
            if (!TextUtils.isEmpty(location) && !noticeDetails_model.locationX.equals("0")) {
              rl_ibu_bircle_maps.setVisibility(View.VISIBLE);
              mSearch.geocode(new GeoCodeOption().address(location).city(""));
            }
            //设置九宫格图片
            if (!noticeDetails_model.imageList.isEmpty()) {
              gridView.setVisibility(View.VISIBLE);
              gridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                  return noticeDetails_model.imageList.size();
                }

                @Override
                public Object getItem(int position) {
                  return noticeDetails_model.imageList.get(position);
                }

                @Override
                public long getItemId(int position) {
                  return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                  // A new cell is inflated on every call, with convertView ignored; each cell
                  // loads its own imgPath through AccessBitmap's bitmap utility.
                  View view = View.inflate(NoticeDetails_Activity.this, R.layout.noticedetails_activity_image, null);
                  ImageView iv = (ImageView) view.findViewById(R.id.iv);
                  AccessBitmap.getBitmapUtils(NoticeDetails_Activity.this).display(iv, noticeDetails_model.imageList.get(position).imgPath);
                  return view;
                }
              });
            }
          }

          @Override
          public void onFailure(HttpException e, String s) {
            // On failure only a log entry and a toast appear; the map and the grid stay hidden.
            Log.e("NoticeDetails_Activity", "detail request failed: " + s, e);
            Toast.makeText(NoticeDetails_Activity.this, "获取公告详情失败", Toast.LENGTH_SHORT).show();
          }
        });
  }

  private void initAction() {
    back.setOnClickListener(this);
    bt_ok.setOnClickListener(this);
  }

  private void initView() {
    back = (ImageButton) findViewById(R.id.iv_ibu_sch_back);
    bt_ok = (Button) findViewById(R.id.iv_ibu_sch_send);
    tv_title = (TextView) findViewById(R.id.tv_title);
    tv_content = (TextView) findViewById(R.id.tv_content);
    gridView = (myGridView) findViewById(R.id.ibu_bcircle_image);
    //Maps
    mMapView = (MapView) findViewById(R.id.ibu_bcircle_bmapView);
    rl_ibu_bircle_maps = (RelativeLayout) findViewById(R.id.rl_ibu_bircle_maps);
    // The geocoder created here is released in onDestroy.
    mSearch = GeoCoder.newInstance();
    initMaps();
  }

  /**
   * Sets zoom level 17 once. Later status updates change only the centre, so the zoom level is
   * kept.
   */
  private void initMaps() {
    // 隐藏缩放控件
    mMapView.showZoomControls(false);
    baiduMap = mMapView.getMap();
    // 放大级别
    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));// 级别放大
    mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
      @Override
      public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {//逆地理
      }

      @Override
      public void onGetGeoCodeResult(GeoCodeResult arg0) {
        // Failed or null results are ignored, leaving the map at its initial state.
        if (arg0 != null && arg0.error == SearchResult.ERRORNO.NO_ERROR) {
          // These fields are stored for TaskLocationListenner, which recentres on this same point.
          dimensions = arg0.getLocation().latitude;
          longitude = arg0.getLocation().longitude;

          LatLng cenpt = arg0.getLocation();
          MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(cenpt);
          baiduMap.animateMapStatus(u);
          //更新地图上绘制的点
          baiduMap.clear();
          baiduMap.addOverlay(new MarkerOptions().position(cenpt).icon(
              BitmapDescriptorFactory.fromResource(R.drawable.iconmarka)));
          // The map is animated and then also set directly to the same point, so it ends centred
          // there in either case.
          baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
        }
      }

    });
  }

  @Override
  public void onClick(View v) {
    // One listener serves the activity's back and send buttons as well as the popup's btn_1 and
    // btnCancel, so the IDs come from two layouts.
    switch (v.getId()) {
      case R.id.btnCancel:
        popupWindow.dismiss();
        break;
      case R.id.iv_ibu_sch_back:
        finish();
        break;
      case R.id.iv_ibu_sch_send:
        initpopw();
        break;
      case R.id.btn_1:
        // The lists are passed as they stand; if the detail reply has not arrived yet, they are
        // null.
        Intent intent = new Intent(NoticeDetails_Activity.this, CheckNotice_Activity.class);
        intent.putStringArrayListExtra("unReadedList", unReadedList);
        intent.putStringArrayListExtra("readedList", readedList);
        startActivity(intent);
        popupWindow.dismiss();
        break;
    }
  }

  /**
   * Each tap on send inflates a fresh popup. btn_1 is relabelled and btn_2 and btn_3 are hidden,
   * so only the lookup action and cancel are visible; btn_2 gets a listener but has no case in
   * onClick.
   */
  private void initpopw() {
    View view = View.inflate(this, R.layout.ibucardpopw, null);
    Button btn_1 = (Button) view.findViewById(R.id.btn_1);
    Button btn_2 = (Button) view.findViewById(R.id.btn_2);
    Button btn_3 = (Button) view.findViewById(R.id.btn_3);
    Button btn_4 = (Button) view.findViewById(R.id.btnCancel);
    btn_1.setText("查阅已读、未读人员");
    btn_2.setVisibility(View.GONE);
    btn_3.setVisibility(View.GONE);
    btn_1.setOnClickListener(this);
    btn_2.setOnClickListener(this);
    btn_4.setOnClickListener(this);
    // The window built by PopUtils is kept in popupWindow so that onClick can dismiss it.
    popupWindow = PopUtils.getInstance(view);
  }

  //Maps
  private class TaskLocationListenner implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
      if (location == null || mMapView == null) {
        return;
      }
      MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
          // 此处设置开发者获取到的方向信息，顺时针0-360
          .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
      baiduMap.setMyLocationData(locData);
      if (isFirstLoc) {
        isFirstLoc = false;
        LatLng cenpt = new LatLng(dimensions, longitude);
        // 定义地图状态
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(cenpt);
        baiduMap.animateMapStatus(u);
        //更新地图上绘制的点
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(cenpt).icon(
            BitmapDescriptorFactory.fromResource(R.drawable.iconmarka)));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
      }
    }
  }

 // -----------地图生命周期管理方法-----
  @Override
  public void onPause() {
    // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
    super.onPause();
    if (mMapView != null) {
      mMapView.onPause();
    }
  }

  @Override
  public void onResume() {
    // 当activity恢复时需要调用MapView.onResume()
    super.onResume();
    if (mMapView != null) {
      mMapView.onResume();
    }

  }

  @Override
  protected void onDestroy() {
    // 当activity销毁时释放GeoCoder并调用MapView.onDestroy()
    if (mSearch != null) {
      mSearch.destroy();
    }
    if (mMapView != null) {
      mMapView.onDestroy();
    }
    super.onDestroy();
  }
}
