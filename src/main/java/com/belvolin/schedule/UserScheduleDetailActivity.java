/*
 * Shows one schedule report, fetched by the id passed in the launching Intent, as a read-only page
 * with text, images, voice clips, articles, a Baidu map and a settings table. onCreate binds the
 * views, sets up the map and geocoder, then starts a background HTTP request whose JSON fields are
 * written into this activity's fields. Every result reaches the UI thread as a Message on
 * mHandler: success triggers a second fetch through ThemeDeatilBiz, and that callback sends
 * 100201, which renders the page. Error codes either show a toast or send the user to
 * LoginActivity. onStart and onStop keep a shared foreground counter in AppData, and onStop and
 * onRestart drop and restore the XMPP connection.
 */
package com.belvolin.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.reflect.TypeToken;
import com.belvolin.AppData;
import com.belvolin.activity.IBUShowMaps;
import com.belvolin.adapter.IBUBCircleArticalAdapter;
import com.belvolin.adapter.IBUBCircleImageAdapter;
import com.belvolin.adapter.IBUBCircleVoiceAdapter;
import com.belvolin.schedule.adapter.IBUScheduleImgAdapter;
import com.iss.ua.common.utils.parser.JsonParser;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.entity.ThemeRequesEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.ThemeDeatilBiz;
import com.garratia.ibu.model.WorkReport;
import com.garratia.ibu.view.HorizontalListView;
import com.garratia.ibu.view.SlipButton;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserScheduleDetailActivity extends Activity {
	public static int RESULT_LOAD_FILE = 11;
	/**
	 * Static, so every instance of this activity shares it; onPause, onResume and onDestroy
	 * forward to it only while it is non-null, and releaseObjects sets it back to null.
	 */
	static MapView mMapView = null;
	private HorizontalListView horizontalListView;
	public ThemeDeatilBiz biz;
	// views
	private TextView editTextTitle, editTextContent;
	// 语音列表
	private ListView mListViewVoice;
	// 位置
	private RelativeLayout mRelativeLayoutMaps;
	private TextView mTextViewAddress;
	private GridView mGridViewImage;
	private ListView mListViewArtical;

	private RelativeLayout relativeLayout;
	private Button mButtonMap;
	private ImageButton mImageButtonBack;

	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	private ArrayList<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();
	private ArrayList<LocationEntity> locationEntities = new ArrayList<LocationEntity>();

	private IBUBCircleImageAdapter imgAdapter;
	private IBUBCircleVoiceAdapter vocAdapter;
	private IBUBCircleArticalAdapter artAdapter;

	int iZoom = 0;
	private Boolean isgetlocation = true;
	private String mLocationAddress = "";
	private String projectId;
	private String customerId;
	private String desc;
	private String toshare = "";
	private String reportStartDate;
	private String reportEndDate;
	private String title;
	private String tips;

	private boolean isFirst = true;

	private TextView tvDate;
	private TextView tvAuth;

	private View record_send_view;
	private Dialog recordSendDialog;

	/**
	 * Holds the latitude: it is passed as the first LatLng argument and is overwritten with a
	 * geocode result's latitude; longitude is its partner.
	 */
	private double dimensions;
	private double longitude;

	private GarratiaProgressDialog pbDialog;
	private double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ArrayList<String> menu = new ArrayList<String>();
	ArrayList<WorkReport> workReports = new ArrayList<WorkReport>();
	ArrayList<WorkReport> workReportsBu = new ArrayList<WorkReport>();

	/**
	 * Filled from the server's "isedit" value; any value other than the exact string "true"
	 * disables the public switch in initTableView.
	 */
	private String isedit = "true";
	private String behFlowId;

	private String projectName = "点击选择项目";
	private String customerName = "点击选择客户";
	private String work = "";

	private int openflag = 0;

	// 工作报告
	private String dayReportId;
	// 选项列表
	private ListView popListView;

	private ArrayList<String> coop = new ArrayList<String>();
	private IBUScheduleImgAdapter adapter;

	private int gridViewWidth = 0;

	private String reportDailyCtype;

	private String map;

	private UITableView uITableView;

	//百度地图
	private BaiduMap baiduMap = null;
	private GeoCoder mSearch;
	
	private String idString;
	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * activity, the UI thread; the worker thread and the detail callback post here so that all
	 * view work runs on that thread. Returning false only reports the message as not consumed by
	 * this callback.
	 */
	private  Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Server code "202" ends here: the session message is shown and the user goes to the
			// login screen, and this screen finishes.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(UserScheduleDetailActivity.this,
						LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			// Server code "101": with a non-blank Config.USERNAME only a toast is shown; with a
			// null or blank name the user goes to login instead.
			case -3:
				// 项目或客户信息有误
				closeProgressDialog();
				if (Config.USERNAME != null
						&& !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 505:
				// 用户超过限制
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			// Server code "106" and any code not matched in the worker thread both show tips, the
			// server's "tip" text from the same parse.
			case -2:
			case ADD_DAYREPORT_FAILED:
				// 获取失败
				closeProgressDialog();
				Toast.makeText(getApplication(), tips, Toast.LENGTH_SHORT)
						.show();
				break;
			// The progress dialog stays open here; getThemeDetail's callback closes it once the
			// second response arrives.
			case ADD_DAYREPORT_SUCCESS:

				// 获取详情
				getThemeDetail();
				break;
			// Sent only by getThemeDetail's callback, after the item lists have been filled; this
			// is where the page is drawn.
			case 100201:
				gridViewWidth = mGridViewImage.getWidth();
				// Sizes columns from the measured grid width, for example 600 px: one image gets
				// one 600 px column, two get two 300 px columns, and three or more get 200 px
				// columns, keeping the column count set by the layout.
				if (imageEntities.size()  == 1) {
					imgAdapter.setLayout(true);
					mGridViewImage.setColumnWidth(gridViewWidth);
					mGridViewImage.setNumColumns(1);
				} else if (imageEntities.size()  == 2) {
					imgAdapter.setLayout(true);
					mGridViewImage.setColumnWidth(gridViewWidth / 2);
					mGridViewImage.setNumColumns(2);
				} else {
					mGridViewImage.setColumnWidth(gridViewWidth / 3);
				}
				imgAdapter.setGridWidth(gridViewWidth);

				// 设置 标题 内容 时间 发布人
				editTextTitle.setText(title);
				editTextContent.setText(desc);
				// Keeps the first ten characters of each date, the yyyy-MM-dd part of a yyyy-MM-dd
				// HH:mm:ss string; both strings must be non-null and at least ten characters long,
				// or subSequence throws.
				tvDate.setText(reportStartDate.subSequence(0, 10) + " 至  "
						+ reportEndDate.subSequence(0, 10));
				tvAuth.setText("由" + toshare + "发布");
				refreshImage();
				refreshVoice();
				refreshArtical();
				
				// reportDailyCtype must be non-null here; only "1" adds the customer and
				// opportunity rows, and any value other than "1", "2" or "3" builds no table at
				// all.
				if(reportDailyCtype.equals("1")){
					initTableView(true,"客户维护");
				}else if(reportDailyCtype.equals("2")){
					initTableView(false,"新客拜访");
				}else if(reportDailyCtype.equals("3")){
					initTableView(false,"其他");
				}
				

				// Only the first location is shown; showDeatailMaps appends one more entry to this
				// same list.
				if (locationEntities.size() > 0) {
					dimensions = Double.parseDouble(locationEntities.get(0).dimensions);
					longitude = Double.parseDouble(locationEntities.get(0).longitude);
					mLocationAddress = locationEntities.get(0).locationinfo;
					showDeatailMaps();
				}

				break;
			// 100105 has no named constant but is handled exactly like a failed connection.
			case 100105:
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();

				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(UserScheduleDetailActivity.this,
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case OTHER_ERROE:
				closeProgressDialog();
				Toast.makeText(UserScheduleDetailActivity.this, tips,
						Toast.LENGTH_SHORT).show();
				break;
			// Reached for an empty response body or any exception other than a timeout or refused
			// connection; tips then holds whatever the last parse set, or null if none ran.
			case DAY_ADD_DAYREPORT_FAILED:
				closeProgressDialog();
				Toast.makeText(UserScheduleDetailActivity.this, tips,
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});

	/**
	 * These are compile-time constants, so the switch above can use them as case labels even
	 * though they are declared after it.
	 */
	private static final int DAY_ADD_DAYREPORT_FAILED = 1007;
	private static final int ADD_DAYREPORT_LIST = 1002;
	private static final int ADD_DAYREPORT_SUCCESS = 100204;
	private static final int ADD_DAYREPORT_FAILED = 100202;
	private static final int NETWORK_CONNECTION_FAILS = 100103;
	private static final int HTTP_TIMEOUT = 100104;
	private static final int OTHER_ERROE = 1003;

	/**
	 * The order matters: initView must bind mButtonMap and mImageButtonBack before iniMaps and
	 * initData attach listeners to them, and iniMaps must create mSearch before the fetch that
	 * initData starts can reach showDeatailMaps.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_schedule_detail);
		initView();
		iniMaps();
		initData();
		getAdress();
	}

	/**
	 * Creates the geocoder, hides the zoom buttons, starts at zoom level 17 and wires the map
	 * button; the geocoder listener is the only code that moves the map or draws its marker.
	 */
	void iniMaps() {
		mSearch = GeoCoder.newInstance();

		mMapView = (MapView) findViewById(R.id.ibu_bcircle_bmapView);
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		// 设置默认缩放比例
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));

		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			// Centers the map on the reverse-geocoded point, clearing all overlays first so only
			// one marker remains; a null result or any error code leaves the map untouched.
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					LatLng currentLatLng = result.getLocation();

					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(currentLatLng);
					baiduMap.animateMapStatus(u);
					baiduMap.clear();
					baiduMap.addOverlay(new MarkerOptions()
							.position(currentLatLng)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.iconmarka)));
					baiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLng(currentLatLng));
				}
			}

			// Same drawing as the reverse case, but it also stores the resolved coordinates, so a
			// later tap on the map button passes this point.
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR
						) {
					dimensions = result.getLocation().latitude;
					longitude = result.getLocation().longitude;
					
					LatLng currentLatLng = result.getLocation();

					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(currentLatLng);
					baiduMap.animateMapStatus(u);
					baiduMap.clear();
					baiduMap.addOverlay(new MarkerOptions()
							.position(currentLatLng)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.iconmarka)));
					baiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLng(currentLatLng));
				}

			}
		});

		// Hands the current coordinates and address to IBUShowMaps with type "3"; the values are
		// read at tap time, so they reflect the latest geocode or detail data.
		mButtonMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("type", "3");
				bd.putDouble("longitude", longitude);
				bd.putDouble("dimensions", dimensions);
				bd.putString("name", mLocationAddress);
				Intent intent = new Intent();
				intent.putExtras(bd);
				intent.setClass(UserScheduleDetailActivity.this, IBUShowMaps.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Requires both latitude and longitude above zero; any point with a zero or negative
	 * coordinate only gets the "locating" toast and the map stays hidden.
	 */
	void showDeatailMaps() {
		if (dimensions > 0 && longitude > 0) {
			mRelativeLayoutMaps.setVisibility(View.VISIBLE);
			mTextViewAddress.setVisibility(View.VISIBLE);
			mTextViewAddress.setText(mLocationAddress);
			// Appends a copy of the shown point, stamped with the current time, to
			// locationEntities, then requests a reverse geocode whose callback draws the marker.
			LocationEntity locEn = new LocationEntity();
			locEn.locationinfo = mLocationAddress;
			locEn.dimensions = String.valueOf(dimensions);
			locEn.longitude = String.valueOf(longitude);
			long creatTime = System.currentTimeMillis();
			locEn.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
					creatTime).toString();
			locationEntities.add(locEn);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(
					dimensions, longitude)));
		} else {
			Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
		}

	}

	void initView() {

		mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_sch_back);
		mGridViewImage = (GridView) findViewById(R.id.ibu_sch_detail_image);
		mListViewVoice = (ListView) findViewById(R.id.ibu_sch_voice);
		mListViewArtical = (ListView) findViewById(R.id.ibu_sch_artical);
		mTextViewAddress = (TextView) findViewById(R.id.ibu_bcircle_address);
		mRelativeLayoutMaps = (RelativeLayout) findViewById(R.id.rl_ibu_bircle_maps);
		editTextTitle = (TextView) findViewById(R.id.ibu_bcircle_theme);
		editTextContent = (TextView) findViewById(R.id.ibu_bcircle_desc);
		mButtonMap = (Button) findViewById(R.id.ibu_bcircle_btnmap);
		relativeLayout = (RelativeLayout) findViewById(R.id.sch_detail_bk_rl);

		tvDate = (TextView) findViewById(R.id.ibu_sch_date);
		tvAuth = (TextView) findViewById(R.id.ibu_sch_auth);
		uITableView = (UITableView) findViewById(R.id.sch_det_uitableview);

	}

	/**
	 * Reads the report id from the "id" extra, attaches the four adapters with deletion turned
	 * off, registers this activity with ExitApplication and finally starts the network fetch.
	 */
	void initData() {
		biz = new ThemeDeatilBiz(UserScheduleDetailActivity.this);
		
		idString = getIntent().getStringExtra("id");
		
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the image adapter receives mHandler, so the image grid can post messages back to
		// this activity.
		imgAdapter = new IBUBCircleImageAdapter(this, imageEntities, mHandler);
		imgAdapter.setDelete(false);
		mGridViewImage.setAdapter(imgAdapter);

		vocAdapter = new IBUBCircleVoiceAdapter(this, voiceEntities);
		vocAdapter.setDelete(false);
		mListViewVoice.setAdapter(vocAdapter);

		artAdapter = new IBUBCircleArticalAdapter(this, articalEntities);
		mListViewArtical.setAdapter(artAdapter);

		adapter = new IBUScheduleImgAdapter(this, coop);
		// The record dialog is built and set as non-cancelable but is never shown by code in this
		// class.
		record_send_view = getLayoutInflater().inflate(
				R.layout.record_send_dialog, null);
		recordSendDialog = new Dialog(this, R.style.dialog);
		recordSendDialog.setContentView(record_send_view);
		recordSendDialog.setCancelable(false);
		
		ExitApplication.getInstance().addActivity(this);
		getDayWorkReportDeatil();
	}

	private synchronized void refreshImage() {
		imgAdapter.notifyDataSetChanged();
	}

	private synchronized void refreshVoice() {
		vocAdapter.notifyDataSetChanged();
	}

	private synchronized void refreshArtical() {
		// An empty article list skips the refresh.
		if (articalEntities.size() > 0)
			artAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause (),实现地图生命周期管理
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	/**
	 * The map and geocoder are released before releaseObjects drops the references.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null)
			mMapView.onDestroy();
		if (mSearch != null)
			mSearch.destroy();
		releaseObjects();
		ExitApplication.getInstance().removeActivity(this);
	}

	/**
	 * Clearing mHandler is what stops late results from touching this destroyed screen: the worker
	 * thread and the detail callback both check it for null before posting.
	 */
	private void releaseObjects() {
		mMapView = null;
		recordSendDialog = null;
		record_send_view = null;
		imageEntities = null;
		imgAdapter = null;
		voiceEntities = null;
		articalEntities = null;
		vocAdapter = null;
		artAdapter = null;
		mGridViewImage = null;
		mListViewVoice = null;
		mListViewArtical = null;
		mHandler = null;
		mImageButtonBack = null;
		pbDialog = null;
	}

	/**
	 * Broadcasts the two download requests only when the shared counter is zero or below, meaning
	 * no counted activity was started before this one; each start then adds one.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (AppData.foregroundFlag <= 0) {
			Intent in = new Intent("DownLoadsMyFriends");
			sendBroadcast(in);

			Intent in2 = new Intent("DownLoadWorkmates");
			sendBroadcast(in2);

		}
		AppData.foregroundFlag++;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The XMPP connection is dropped when this activity stops without finishing and logged in
		// again in onRestart; a finishing screen hands it back to the screen below it.
		if (!isFinishing()) {
			XMPPService.getInstance(UserScheduleDetailActivity.this).disconnect();
		}
		// The guard keeps the shared counter from going below zero.
		if (AppData.foregroundFlag > 0) {
			AppData.foregroundFlag--;
		}
	}

	public String getAdress() {
		return null;
	}

	/**
	 * Multiplies by the screen density and rounds to the nearest whole number; with density 2.0,
	 * an input of 45 gives 45 × 2 + 0.5 = 90.5, cast down to 90.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);

	}

	/**
	 * Each call creates a new dialog and overwrites pbDialog, so only the most recent dialog can
	 * be closed through closeProgressDialog.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
	    pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Only a dialog that is still showing is dismissed and cleared; a hidden one keeps its
	 * reference.
	 */
	protected void closeProgressDialog() {
		if (null != pbDialog && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Logs back in to XMPP, matching the disconnect that onStop performs when the activity stops
	 * without finishing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		XMPPService.getInstance(UserScheduleDetailActivity.this).Login();
	}

	/**
	 * 获取详细报告
	 */
	public void getDayWorkReportDeatil() {
		showProgressDialog(
				getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		// Builds a form-style body without escaping, for example username "u1" and id "42" give
		// "username=u1&id=42".
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&id=" + idString;
		// 子线程网络请求并解析
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				// The parsed fields are written on this thread; the UI thread reads them only
				// after the message sent below, so the handler sees the values from this parse.
				try {
					String res = NetUtil.HttpPost(
							Config.GET_DAYREPORT_INFO_URL, map,
							ADD_DAYREPORT_LIST);
					// An empty response skips parsing and is reported as DAY_ADD_DAYREPORT_FAILED.
					if (!"".equals(res)) {
						try {
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							tips = jo.getString("tip");
							// 流程ID
							behFlowId = jo.getString("behFlowId");
							dayReportId = jo.getString("reportId");
							title = jo.getString("reportTitle");
							desc = jo.getString("reportContent");
							toshare = jo.getString("toshare");
							// An empty "openflag" counts as 0; a non-numeric value throws
							// NumberFormatException, which the inner catch does not handle, so the
							// outer catch reports DAY_ADD_DAYREPORT_FAILED.
							String oflag = jo.getString("openflag");
							openflag = Integer
									.parseInt(oflag.length() == 0 ? "0" : oflag);
							reportStartDate = jo.getString("reportStartDate");
							reportEndDate = jo.getString("reportEndDate");
							isedit = jo.getString("isedit");
							projectId = jo.getString("projectId");
							customerId = jo.getString("customerId");
							projectName = jo.getString("projectName");
							reportDailyCtype = jo.getString("reportDailyCtype");
							customerName = jo.getString("customerName");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// A JSONException on a missing key leaves every field read before it
						// updated and the rest unchanged, and code is still mapped: a "100" that
						// parsed before the failure still counts as success.
						if ("100".equals(code)) {
							message.what = ADD_DAYREPORT_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("707".equals(code)) {
							message.what = OTHER_ERROE;
						} else {
							message.what = ADD_DAYREPORT_FAILED;
						}
					} else {
						message.what = DAY_ADD_DAYREPORT_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e1) {
					System.out.println("" + e1.getMessage());
					message.what = DAY_ADD_DAYREPORT_FAILED;
				}
				// mHandler is null once onDestroy has run, so a result that arrives after the
				// screen is gone is dropped.
				if (null != mHandler && message != null) {
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Requests the themed detail with the behFlowId saved by the first fetch, so it must run only
	 * after that fetch succeeded; it is called from the ADD_DAYREPORT_SUCCESS case.
	 */
	public void getThemeDetail(){
		ThemeRequesEntity t=new ThemeRequesEntity();
		t.behid=behFlowId;
		biz.getDetailTheme(AppConstants.THEMELIST2, t,
				new UICallBack() {
					
					@Override
					public void callInMain(String resp) {
						  if (resp!=null && mHandler != null) {
							  // The TypeToken captures the full ThemeDetailEntity type so
							  // JsonParser can rebuild it from the response text.
							  Type type = new TypeToken<ThemeDetailEntity>() {
								}.getType();
								ThemeDetailEntity responseEntity=(ThemeDetailEntity)JsonParser.json2Object(resp, type);
								  closeProgressDialog();
								// The progress dialog is closed for any non-null response before
								// the code is checked. For other codes nothing is added, but the
								// page is still rendered. Items are appended, not replaced, so a
								// second call duplicates them.
								if (responseEntity.code==100) {
									locationEntities.addAll(responseEntity.locationitems);
									imageEntities.addAll(responseEntity.imgitems);
									voiceEntities.addAll(responseEntity.mediaitems);
									articalEntities.addAll(responseEntity.artitems);
								}
								Message message = mHandler.obtainMessage(100201);  
							    message.sendToTarget(); 
							}
					}
		});
	}

	/**
	 * Sizes the collaborator strip by the number of entries in coop: one gives 45 by 45, two give
	 * 90 by 45, and any other count, including zero, gives 135 by 45, each scaled by px2dip and
	 * aligned right. horizontalListView must already be bound, which initTableView does before
	 * calling this.
	 */
	private void resetParms() {
		RelativeLayout.LayoutParams ll;
		if (coop.size() == 1) {
			ll = new RelativeLayout.LayoutParams(px2dip(
					UserScheduleDetailActivity.this, 45f),
					px2dip(UserScheduleDetailActivity.this, 45f));
			ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		} else if (coop.size() == 2) {
			ll = new RelativeLayout.LayoutParams(px2dip(
					UserScheduleDetailActivity.this, 90f),
					px2dip(UserScheduleDetailActivity.this, 45f));
			ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			ll = new RelativeLayout.LayoutParams(px2dip(
					UserScheduleDetailActivity.this, 135f),
					px2dip(UserScheduleDetailActivity.this, 45f));
			ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if (null != ll) {
			horizontalListView.setLayoutParams(ll);
		}
	}

	/**
	 * Fills uITableView with rows in a fixed order: public switch, work collaboration and work
	 * nature, plus customer name and sales opportunity when isAdd is true. It reads openflag,
	 * isedit, customerName and projectName, so it must run after the first fetch has parsed them.
	 */
	void initTableView(boolean isAdd, String proName) {
		uITableView.setItemHeight(px2dip(this, 50));
		
		RelativeLayout groupView = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.chat_setting_item3, null);
		TextView groupTitleView = (TextView) groupView
				.findViewById(R.id.tv_title);
		groupTitleView.setText("是否公开");
		groupTitleView.setTextColor(Color.rgb(0, 0, 0));
		groupTitleView.setTextSize(16);
		SlipButton groupSlipButton = (SlipButton) groupView
				.findViewById(R.id.sbtn_info);
		groupSlipButton
				.SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {

					@Override
					public void OnChanged(boolean CheckState) {
					}
				});

		
		// Only openflag 1 turns the switch on; 0 or any other number leaves it off.
		if (openflag == 1) {
			groupSlipButton.SetHistoryChosen(true);
		} else {
			groupSlipButton.SetHistoryChosen(false);

		}

		if (!isedit.equals("true")) {
			groupSlipButton.setEnabled(false);
		}

		ViewItem viewItemOpen = new ViewItem(groupView);
		viewItemOpen.setClickable(false);
		uITableView.addViewItem(viewItemOpen);
		// Each row is followed by commitStep, and that same pairing repeats for every row below.
		uITableView.commitStep();
		
		// 设置  view 2
		RelativeLayout workView = (RelativeLayout) LayoutInflater.from(this)
		.inflate(R.layout.chat_setting_item4, null);
		TextView workTitleView = (TextView) workView
		.findViewById(R.id.tv_title);
		workTitleView.setText("工作协同");
		workTitleView.setTextColor(Color.rgb(0, 0, 0));
		workTitleView.setTextSize(16);
		
		// Must be assigned before resetParms, which sets layout parameters on this view.
		horizontalListView = (HorizontalListView) workView.findViewById(R.id.tv_subtitle);
		
		resetParms();

		horizontalListView.setAdapter(adapter);

		ViewItem viewItemWork = new ViewItem(workView);
		uITableView.addViewItem(viewItemWork);
		// 分隔线
		uITableView.commitStep();
		
		// 设置  view 3
		RelativeLayout proView = (RelativeLayout) LayoutInflater.from(this)
		.inflate(R.layout.chat_setting_item1, null);
		TextView proTitleView = (TextView) proView
		.findViewById(R.id.tv_title);
		proTitleView.setText("工作性质");
		proTitleView.setTextColor(Color.rgb(0, 0, 0));
		proTitleView.setTextSize(16);
		
		TextView tvPro = (TextView) proView
		.findViewById(R.id.tv_subtitle);
		tvPro.setGravity(Gravity.RIGHT);
		tvPro.setText(proName);
		
		ViewItem viewItemPro = new ViewItem(proView);
		uITableView.addViewItem(viewItemPro);
		// 分隔线
		uITableView.commitStep();
		
		

		// isAdd is true only for report type "1", so only customer-care reports list the customer
		// and sales opportunity.
		if (isAdd ) {
			// 设置  view 4
			RelativeLayout relativeLayoutCusName = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
			TextView cusNameTitleView = (TextView) relativeLayoutCusName.findViewById(R.id.tv_title);
			cusNameTitleView.setText("客户名称");
			cusNameTitleView.setTextColor(Color.rgb(0, 0, 0));
			cusNameTitleView.setTextSize(16);
			
			TextView tvCusName = (TextView) relativeLayoutCusName
			.findViewById(R.id.tv_subtitle);
			tvCusName.setGravity(Gravity.RIGHT);
			tvCusName.setText(customerName);
			
			ViewItem viewItemCusName = new ViewItem(relativeLayoutCusName);
			uITableView.addViewItem(viewItemCusName);
			// 分隔线
			uITableView.commitStep();
			
			// 设置  view 5
			RelativeLayout relativeLayoutProName = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
			TextView proNameTitleView = (TextView) relativeLayoutProName.findViewById(R.id.tv_title);
			proNameTitleView.setText("销售机会");
			proNameTitleView.setTextColor(Color.rgb(0, 0, 0));
			proNameTitleView.setTextSize(16);
			
			TextView tvProName = (TextView) relativeLayoutProName
			.findViewById(R.id.tv_subtitle);
			tvProName.setGravity(Gravity.RIGHT);
			tvProName.setText(projectName);
			ViewItem viewItemProName = new ViewItem(relativeLayoutProName);
			uITableView.addViewItem(viewItemProName);
			// 分隔线
			uITableView.commitStep();
		}

	}
}
