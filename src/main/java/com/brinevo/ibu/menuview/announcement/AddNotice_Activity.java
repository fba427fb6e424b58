/*
 * Lets the user compose a post from a title, text, images, voice clips, files and an optional map
 * point, then hands it to Jurisdiction_Activity. Picker and recorder results arrive in
 * onActivityResult or the record touch listener, some on worker threads, which post codes to
 * mHandler so the adapters and views are updated on the main thread. The Baidu location client
 * supplies the first fix, the reverse geocoder turns it into an address, and the location picker
 * can replace both. On publish, the attachment lists are copied into Config's shared lists, and
 * the title, content and converted coordinates travel in the intent as JSON text. onCreate must
 * call initView before iniMaps, getAdress and initData, because they attach listeners to its
 * views.
 */
package com.brinevo.ibu.menuview.announcement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.LevelListDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.nplatform.comapi.map.MapController;
import com.google.gson.reflect.TypeToken;
import com.belvolin.AppData;
import com.belvolin.activity.IBUBaiDuNetCardActivity;
import com.belvolin.activity.IBUBusinesShareRightActivity;
import com.belvolin.activity.IBULocationActivity;
import com.belvolin.activity.IBUMainActivity;
import com.belvolin.adapter.IBUBCircleArticalAdapter;
import com.belvolin.adapter.IBUBCircleImageAdapter;
import com.belvolin.adapter.IBUBCircleVoiceAdapter;
import com.iss.ua.common.utils.parser.JsonParser;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.LocationEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.common.entity.ThemeDetailEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.activity.CustomGallery;
import com.brinevo.ibu.activity.CustomGalleryActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the draft in fields shared by the UI callbacks and the worker threads: the three
 * attachment lists, the point and address, and the audience lists.
 */
public class AddNotice_Activity extends AppCompatActivity {

	/**
	 * Sent by addBusiness when the post times out.
	 */
	private static final int HTTP_TIMEOUT = 100104;
	/**
	 * Name of the camera photo being taken. doTakePhoto sets it, the request 4 handler reads it
	 * back, and it is saved and restored with the instance state.
	 */
	private static String fileImageName;

	/**
	 * Draft attachments. The adapters built in initData render these same lists, so after a change
	 * the matching refresh method must run. Publishing copies them into Config's shared lists.
	 */
	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	private ArrayList<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();

	private IBUBCircleImageAdapter imgAdapter;
	private IBUBCircleVoiceAdapter vocAdapter;
	private IBUBCircleArticalAdapter artAdapter;
	private GridView mGridViewImage;
	private ListView mListViewVoice, mListViewArtical;
	private Dialog recordDialog, recordSendDialog;
	private EditText mEditTextTitle, mEditTextContent;
	private View record_view, record_send_view;
	private ImageView ivRecord;
	private MediaRecorder mMediaRecord = null;
	int iZoom = 0;
	private ImageButton mImageButtonPic, mImageButtonVoice, mImageButtonMaps, mImageButtonRight, mImageButtonArtical, mImageButtonBack;
	private Button mButtonMap,mImageButtonSend;
	private Button btnImg, btnVoc, btnAtt, btnMaps;
	private MediaPlayer mMediaPlayer;
	private RelativeLayout mRelativeLayoutRight, mRelativeLayoutMaps;
	private TextView mTextViewRight, mTextViewAddress;
	/**
	 * Filled by the reverse geocoder after the first fix or by the location picker (request 5);
	 * sent as locationName.
	 */
	private String mLocationAddress = "";
    public static int RESULT_LOAD_FILE = 7;  
	private String mBusinessCircleId = "";
	public UpLoadBiz mUpLoadBiz;
	private GarratiaProgressDialog pbDialog;
	private MapController mMapController = null;
	private boolean isFirst = true;
	private String mTitle;
	private String mContent;
	/**
	 * longitude and dimensions hold the chosen point in BD-09 degrees, and dimensions is the
	 * latitude. Both at 0 means no point yet, which showDeatailMaps treats as still locating.
	 */
	private double longitude;
	private double dimensions;
	/**
	 * Default audience entry that getPowerData uses when no member or group is chosen. The user
	 * name is read once, when the activity is constructed.
	 */
	private String mPreviewType = "2",mPurviewValue = Config.USERNAME;
	private String mTakePhotoPath = "";
	/**
	 * Audience chosen in IBUBusinesShareRightActivity; the request 9 result replaces both lists
	 * wholesale.
	 */
	private ArrayList<String> mMembers = new ArrayList<String>();
	private ArrayList<String> mGroups = new ArrayList<String>();
	private boolean isClick = false;
	private double x_pi = 52.35987755982988;
	/**
	 * Audience type sent to both the audience picker and the publish screen; it stays "1" until
	 * request 9 returns another.
	 */
	private String mType = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnotice_activity);
		// initView must come first, because iniMaps and initData attach listeners to the views it
		// looks up. getAdress creates mSearch, which the location listener uses on its first fix.
		initView();
		iniMaps();
		getAdress();
		initData();
	}
	
	/**
	 * 从控件创建MapView
	 */
	static MapView mMapView = null;

	BaiduMap baiduMap;

	/**
	 * Sets up the map at zoom 17 with the my-location and building layers, starts the location
	 * client and wires the map button to the location picker. Fixes use bd09ll coordinates and
	 * arrive every 1000 ms. Only the first fix moves the map and stores the point; see
	 * TaskLocationListenner.
	 */
	void iniMaps() {
		mMapView = (MapView) findViewById(R.id.ibu_bcircle_bmapView);
		// 隐藏缩放控件
	    mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		// 开启建筑物图层
		baiduMap.setBuildingsEnabled(true);

		//地图比例尺等级
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));

		// 定位初始化
		locClient = new LocationClient(this);
		myListener = new TaskLocationListenner();
		locClient.registerLocationListener(myListener);

		// 配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		locClient.setLocOption(option);
		
		locClient.start();
		
		mButtonMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The picker opens at the current point and address and returns latitude,
				// longitude and address under request 5.
				Bundle bundle = new Bundle();  
				bundle.putString("type", "0");
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("dimensions", dimensions);
				bundle.putString("name", mLocationAddress);
		        Intent intent = new Intent();   
		        intent.putExtras(bundle);
		        intent.setClass(AddNotice_Activity.this, IBULocationActivity.class);
		        startActivityForResult(intent,5);
			}
		});
	}

	/**
	 * Shows the map panel centred on the stored point with one marker and the address text. Both
	 * coordinates must be above 0. With the initial 0, 0 only a locating toast appears and the
	 * panel keeps its state.
	 */
	void showDeatailMaps() {
		if (dimensions > 0 && longitude > 0) {
			mRelativeLayoutMaps.setVisibility(View.VISIBLE);
			mTextViewAddress.setVisibility(View.VISIBLE);

			LatLng currentLatLng = new LatLng(dimensions, longitude);

			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(currentLatLng);
			baiduMap.animateMapStatus(u);

			// Clearing first keeps a single marker when a new point is picked.
			baiduMap.clear();

			OverlayOptions options_location = new MarkerOptions()
					.position(currentLatLng).icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.iconmarka));

			baiduMap.addOverlay(options_location);
			baiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(currentLatLng));
			mTextViewAddress.setText(mLocationAddress);
		} else {

			Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
		}

	}

	void initView() {
		// Looks up the views that iniMaps and initData attach listeners to.
		mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_back);
		mGridViewImage = (GridView)findViewById(R.id.ibu_bcircle_image);
		mListViewVoice = (ListView)findViewById(R.id.ibu_bcircle_voice);
		mListViewArtical = (ListView)findViewById(R.id.ibu_bcircle_artical);
		mImageButtonPic = (ImageButton)findViewById(R.id.ibu_bcircle_img);
		mImageButtonVoice = (ImageButton)findViewById(R.id.ibu_bcircle_voc);
		mImageButtonMaps = (ImageButton)findViewById(R.id.ibu_bcircle_map);
		mImageButtonArtical = (ImageButton)findViewById(R.id.ibu_bcircle_art);
		mTextViewAddress = (TextView)findViewById(R.id.ibu_bcircle_address);
		mRelativeLayoutRight = (RelativeLayout)findViewById(R.id.rl_ibu_bcircle_right);
		mRelativeLayoutMaps = (RelativeLayout)findViewById(R.id.rl_ibu_bircle_maps);
		mImageButtonSend = (Button) findViewById(R.id.iv_ibu_bcircle_send);
		mEditTextTitle = (EditText) findViewById(R.id.ibu_bcircle_theme);
		mEditTextContent = (EditText) findViewById(R.id.ibu_bcircle_desc);
		mButtonMap = (Button) findViewById(R.id.ibu_bcircle_btnmap);
		mTextViewRight = (TextView)findViewById(R.id.tv_ibu_bcircle_right);
		btnImg = (Button) findViewById(R.id.ibu_bcircle_btn_img);
		btnVoc = (Button) findViewById(R.id.ibu_bcircle_btn_voc);
		btnAtt = (Button) findViewById(R.id.ibu_bcircle_btn_art);
		btnMaps = (Button) findViewById(R.id.ibu_bcircle_btn_map);

	}

	void initData() {
		
		// Publish: reads the title and content, drops the location if the map panel is hidden,
		// converts the point, and opens Jurisdiction_Activity under request 6.
		mImageButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				 mContent = mEditTextContent.getText().toString().trim();
				 mTitle = mEditTextTitle.getText().toString().trim();
				 
				 // getVisibility returns 0 only for VISIBLE (INVISIBLE is 4, GONE is 8). A hidden
				 // panel therefore means the post carries no location: the coordinates become 0
				 // and the conversion below is skipped, so getData writes "0.0".
				 if (mRelativeLayoutMaps.getVisibility() > 0) {
					
					 dimensions = 0;
					 longitude = 0;
				}
				 
				// An empty or blank title stops here with a toast; the content may be empty.
				if (mTitle.length()>0) {
					
					// The BD-09 values are kept here so they can be put back once getData has read
					// the converted ones.
					double bd_lon = longitude;
					double bd_lat = dimensions;
					if (longitude != 0) {
						// 百度坐标(BD-09)转换为火星坐标(GCJ-02)
			            // Worked example: BD-09 116.404, 39.915 ends near 116.3975, 39.909. The
			            // result stays within a few ten-thousandths of a degree of (lon − 0.0065,
			            // lat − 0.006).
			            double x = bd_lon - 0.0065;
			            double y = bd_lat - 0.006;
			            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
			            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
			            
			            // The converted values overwrite the fields, and getData below reads them,
			            // so this must run before it; the picked ones come back after it.
			            longitude = z * Math.cos(theta);
			            dimensions = z * Math.sin(theta);
					}
					
					// The attachments travel through Config's shared lists, not the intent. Each
					// list is cleared first so items from an earlier draft don't remain.
					Config.public_imageEntities.clear();
					Config.public_imageEntities.addAll(imageEntities);
					Config.public_voiceEntities.clear();
					Config.public_voiceEntities.addAll(voiceEntities);
					Config.public_articalEntities.clear();
					Config.public_articalEntities.addAll(articalEntities);
					
					Intent intent = new Intent();
					intent.setClass(AddNotice_Activity.this, Jurisdiction_Activity.class);
					Bundle bundle = new Bundle();
					// stype 2 goes with request 6; when that screen returns RESULT_OK, this one
					// finishes too.
					bundle.putInt("stype", 2);
					bundle.putString("type",mType);
					bundle.putString("content", getData());
					longitude = bd_lon;
					dimensions = bd_lat;
					bundle.putStringArrayList("members", mMembers);
					bundle.putStringArrayList("groups", mGroups);
					intent.putExtras(bundle);
					startActivityForResult(intent, 6);
					isClick = true;
				} else {
					Toast.makeText(AddNotice_Activity.this,
							"标题不可以是空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showBackTips();
			}
		});

		// The image adapter gets mHandler. Message codes 61 and 100201 both refresh the grid.
		imgAdapter = new IBUBCircleImageAdapter(this, imageEntities,mHandler);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

 		imgAdapter.setCreate(true);
		// Three equal columns: on a 1080 px wide screen each one is 360 px.
		mGridViewImage.setColumnWidth(screenWidth/3);
		mGridViewImage.setNumColumns(3);
		imgAdapter.setGridWidth(screenWidth);
		mGridViewImage.setAdapter(imgAdapter);

		vocAdapter = new IBUBCircleVoiceAdapter(this, voiceEntities);
		mListViewVoice.setAdapter(vocAdapter);

		artAdapter = new IBUBCircleArticalAdapter(this, articalEntities);
		mListViewArtical.setAdapter(artAdapter);
		
		mImageButtonPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With 9 or more images a tip replaces the picker; below that, the photo source
				// choice opens.
				if (imageEntities.size() >= 9) {
					
					showTips("每个商圈最多发布9张图片");
				} else{
					
					doPickPhotoAction();
				}
			}
		});
		
		mImageButtonMaps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mapsClick();
			}
		});
		
		mImageButtonArtical.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				artClick();
			}
		});
		
		mRelativeLayoutRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The lists are emptied before launch, so the picker starts with no selection. Its
				// result under request 9 replaces mType, mMembers and mGroups.
				mMembers.clear();
				mGroups.clear();
				Intent intent = new Intent();
				intent.setClass(AddNotice_Activity.this, IBUBusinesShareRightActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("stype", 1);
				bundle.putString("type",mType);
				bundle.putStringArrayList("members", mMembers);
				bundle.putStringArrayList("groups", mGroups);
				intent.putExtras(bundle);
				startActivityForResult(intent, 9);
			}
		});

		// Built once and reused. recordDialog holds ivRecord, whose level updateMicStatus sets,
		// and shows while a voice button is held.
		LayoutInflater inflater = getLayoutInflater();
		record_view = inflater.inflate(R.layout.record_dialog, null);
		ivRecord = (ImageView) record_view.findViewById(R.id.iv_record);
		record_send_view = inflater.inflate(R.layout.record_send_dialog, null);
		recordSendDialog = new Dialog(this, R.style.dialog);
		recordSendDialog.setContentView(record_send_view);
		recordSendDialog.setCancelable(false);
		// Each voice button gets its own listener instance, so each keeps its own recording file
		// and start time.
		mImageButtonVoice.setOnTouchListener(new MyRecordTouchListener());
		btnVoc.setOnTouchListener(new MyRecordTouchListener());
		recordDialog = new Dialog(this, R.style.dialog);
		recordDialog.setContentView(record_view);
		// One player is reused to read each clip's duration; initMediaPlayer resets it first.
		mMediaPlayer = new MediaPlayer();
		// 加入activity
		ExitApplication.getInstance().addActivity(this);
		mUpLoadBiz = new UpLoadBiz(this);
		btnImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (imageEntities.size() >= 9) {
					
					showTips("每个商圈最多发布9张图片");
				} else{
					
					doPickPhotoAction();
				}
			}
		});
		btnMaps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mapsClick();
			}
		});
		btnAtt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				artClick();
			}
		});

	}
	
	/**
	 * Opens the file picker with type "2". Its result comes back under RESULT_LOAD_FILE (7) and
	 * becomes a file attachment.
	 */
	private void artClick(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "2");
		intent.putExtras(bundle);
		intent.setClass(AddNotice_Activity.this, IBUBaiDuNetCardActivity.class);
		startActivityForResult(intent, RESULT_LOAD_FILE);
	}
	
	/**
	 * Both map buttons land here, and the first-use notice may come before the panel toggles.
	 */
	private void mapsClick(){
	
				showIsFirstDialog();
	}
	
	/**
	 * Modal tip that only its confirm button can close; the button does nothing else.
	 */
	private void showTips(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content)
				.setCancelable(false)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * An adapter is notified only when its list has items. A list that has just become empty is
	 * not redrawn by these methods.
	 */
	private synchronized void refreshImage() {
		if (imageEntities.size() > 0) {
			imgAdapter.notifyDataSetChanged();
		}
	}

	private synchronized void refreshVoice() {
		if (voiceEntities.size() > 0) {
			vocAdapter.notifyDataSetChanged();
		}
	}
	private synchronized void refreshArtical() {
		if (articalEntities.size() > 0) {
			artAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Message codes: -1 session expired; -3 re-login only if no user name; 505 login limited; 1,
	 * 61 and 100201 refresh a list; 2 adds the recorded clip in obj to the voice list and refreshes
	 * it; 3 recording too short; 4 mic level tick; 100104 and 100105 network errors; 100202 failure
	 * with the server tip; 100206 published; 601 address resolved.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Runs on the main thread, so worker threads post here instead of touching views.
			// Returning false lets the Handler's own handleMessage run as well.
			switch (msg.what) {
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.session_tip,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(AddNotice_Activity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;

			case -3:
				closeProgressDialog();
				// With a user name still set, code -3 only closes the progress dialog. Without one
				// it goes to login like -1, but shows no toast.
				if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {
					
				} else {
					closeProgressDialog();
					intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
				
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation,
						Toast.LENGTH_SHORT).show();
				intent = new Intent();
				intent.setClass(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				refreshArtical();
				break;
			case 2:
				voiceEntities.add((RecordEntity) msg.obj);
				refreshVoice();
				break;

			case 3:
				Toast.makeText(AddNotice_Activity.this, "时间太短",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// The mic tick loops: updateMicStatus posts 4 again every SPACE ms until
				// stopRecordAudio clears the recorder.
				updateMicStatus();
				break;
			case 61:
				refreshImage();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(AddNotice_Activity.this, R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			case 100105:
				closeProgressDialog();
				Toast.makeText(AddNotice_Activity.this, R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case 100201:
				refreshImage();
				break;
			case 100202:
				closeProgressDialog();
				Toast.makeText(getApplication(), resultString,
						Toast.LENGTH_SHORT).show();
				break;
			case 100206:
				// Each attachment is stored locally against mBusinessCircleId, which addBusiness
				// takes from the server reply before posting this code.
				if (voiceEntities.size() != 0 || imageEntities.size() != 0 || articalEntities.size() != 0) {
					
					if (voiceEntities.size() > 0) {
						for (RecordEntity v : voiceEntities) {
							
							// Voice clips are stored as type "1" with their length in seconds.
							// Images below are stored as "0" with length "0".
							ChatRecordDao.getInstance().addBusi(AddNotice_Activity.this, mBusinessCircleId, v.recordPath, "1", v.keeptime, v.createtime,v.medianame);
						}
					}
					if (imageEntities.size() > 0) {
						for (ImageEntity i : imageEntities) {
							
							ChatRecordDao.getInstance().addBusi(AddNotice_Activity.this, mBusinessCircleId, i.imagePath, "0", "0", i.createtime,i.imgname);
						}
					}
					if (articalEntities.size() > 0) {
						for (ArticalEntity i : articalEntities) {
							
							// Type "2" marks files, stored under the download directory and the name.
							ChatRecordDao.getInstance().addBusi(AddNotice_Activity.this, mBusinessCircleId, Config.FILE_DOWNLOADPATH + i.articalName, "2", "0", i.articalTime,i.articalName);
						}
					}	
				}
				// The broadcast and finish below run for every 100206, whether or not there were
				// attachments.
				isClick = false;
				closeProgressDialog();
				Toast.makeText(AddNotice_Activity.this, "发布商圈成功",
						Toast.LENGTH_SHORT).show();
				Intent intentDownLoads = new Intent(
						"DownLoadsMyBUSI");
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				intentDownLoads.putExtras(bundle);
				sendBroadcast(intentDownLoads);
				finish();
				break;

			case 601:
				// The geocoder callback stores the address and posts 601 so that the TextView is
				// set on the main thread.
				mTextViewAddress.setText(mLocationAddress);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Asks for camera or gallery. The camera needs mounted external storage and returns under
	 * request 4. The gallery opens CustomGalleryActivity for several images with type 6 and
	 * returns under request 8.
	 */
	private void doPickPhotoAction() {

		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: {

							String status = Environment.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();// 用户点击了从照相机获取
							} else {
								Toast.makeText(getApplicationContext(), "无内存卡", Toast.LENGTH_LONG)
										.show();
							}
							break;
						}
						case 1:
							Intent imageIntent = new Intent("luminous.ACTION_MULTIPLE_PICK");
							imageIntent.setClass(AddNotice_Activity.this, CustomGalleryActivity.class);
							imageIntent.putExtra("type", 6);
							startActivityForResult(imageIntent, 8);
							break;
						}
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	/**
	 * Request codes: 2 single gallery image, 4 camera, 5 location, 6 publish, 7 file, 8
	 * multi-pick gallery, 9 audience.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery image (request 2): decoding, scaling and compressing run on a worker thread. The
		// entity keeps the picked file as imageIconPath and a compressed copy under PHOTO_ICON_DIR
		// as imagePath.
		if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
			
			new Thread(){
				public void run() {
					
					Message msg = new Message();
					
					Uri selectedImage = data.getData();
					String picturePath = FileUtil.dataPath(getContentResolver(), selectedImage);
					// A content URI that resolves to no file path drops the pick without a
					// message.
					if (picturePath == null) {
						return;
					}

					// BitmapUtil.getBitmap is given 200 and 400. creatBitmap then caps the bitmap
					// at 1280 by 752, and compressImage lowers JPEG quality to reach about 350 KB.
					Bitmap bitmap = BitmapUtil.getBitmap(picturePath, 200, 400);
					
					Bitmap bx = null;

					ByteArrayInputStream b = null;
					if (bitmap != null) {
						bx = creatBitmap(bitmap);
						b = compressImage(bx);
					}
					
					long time = System.currentTimeMillis();
					// The name is the time in ms plus a number from 1000 to 9999: Math.random()
					// lies in [0,1), so (r*9+1)*1000 lies in [1000,10000) before the int cast
					// truncates it.
					String fn = time
							+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000))
							+ ".jpg";

					String path = AppConstants.PHOTO_ICON_DIR + "/" + fn;
					ImageEntity entity = new ImageEntity();
					entity.imageIconPath = picturePath;
					entity.imagePath = path;
					entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
							time).toString();
					entity.imgname = fn;
					File f = new File(picturePath);
					if (f != null) {
						// Size is the original file's length in bytes, cast to int.
						entity.size = (int) f.length();
					}

					if (b != null) {
						BitmapUtil.creatLocalFile(b, path);
					}

					if (imageEntities != null) {
						imageEntities.add(entity);
						msg.what = 100201;
						mHandler.sendMessage(msg);
					}
					
					// The decoded and scaled bitmaps are recycled only after the JPEG bytes have
					// been written.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					if (bx != null && !bx.isRecycled()) {
						bx.recycle();
					}
					
				};
			}.start();
			
		} else if (requestCode == 4) {
			// Camera (request 4): doTakePhoto's EXTRA_OUTPUT wrote the photo to PHOTO_DIR under
			// fileImageName, so the data intent is not read. A compressed copy goes to
			// PHOTO_ICON_DIR under the same name, while both entity paths point to the original
			// photo.
			if (resultCode == RESULT_OK) {
				
				new Thread(){
					public void run() {
						
						Message msg = new Message();
						Bitmap bitmap = BitmapUtil.getBitmap(AppConstants.PHOTO_DIR + "/" + fileImageName, 200, 400);
						// If the camera left no readable file, nothing is added.
						if (bitmap == null) {
							return;
						}
						Bitmap bx = null;
						
						
						ByteArrayInputStream b = null;
						if (bitmap != null) {
							bx = creatBitmap(bitmap);
							b = compressImage(bx);
						}

						long time = System.currentTimeMillis();

						String path = AppConstants.PHOTO_ICON_DIR + "/"
								+ fileImageName;
						ImageEntity entity = new ImageEntity();
						entity.imageIconPath = AppConstants.PHOTO_DIR + "/"
								+ fileImageName;
						entity.imagePath = mTakePhotoPath;
						entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
								time).toString();
						entity.imgname = fileImageName;
						File f = new File(mTakePhotoPath);
						if (f != null) {
							entity.size = (int) f.length();
						}
						if (b != null) {
							
							BitmapUtil.creatLocalFile(b, path);
						}
						
						if (imageEntities != null) {
							
							imageEntities.add(entity);

							msg.what = 100201;
							mHandler.sendMessage(msg);
						}
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						
						if (bx != null && !bx.isRecycled()) {
							bx.recycle();
						}
						
					};
				}.start();
			
			}
		}else if (requestCode == 5 && resultCode == RESULT_OK) {
			
			// Location picker (request 5): the returned point and address replace the current
			// ones, and the panel is shown again.
			Bundle bundle = data.getExtras();
			dimensions = bundle.getDouble("dimensions");
			longitude = bundle.getDouble("longitude");
			mLocationAddress = bundle.getString("address");

			showDeatailMaps();
		}else if (requestCode == 6 && resultCode == RESULT_OK) {
			// The publish screen returning RESULT_OK closes this one as well.
			finish();
		}else if (requestCode == 9 && resultCode == RESULT_OK) {
			mType = data.getExtras().getString("type");
			mMembers = data.getExtras().getStringArrayList("members");
			mGroups = data.getExtras().getStringArrayList("groups");
		}else if (requestCode == RESULT_LOAD_FILE && resultCode == RESULT_OK) { 

			// File (request 7): the chosen name becomes an ArticalEntity stamped with the current
			// time. A MYFILEDOWNLOAD broadcast carries the name with fileID 0 and type 1, and
			// message 1 refreshes the file list.
			Bundle bundle = data.getExtras();
			Date date = new Date(); 
			SimpleDateFormat  formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = formatter.format(date);
			ArticalEntity entity = new ArticalEntity();
			entity.articalName = bundle.getString("fileName");
			// The file is downloaded to FILE_DOWNLOADPATH under its name; size stays empty.
			entity.articalPath = Config.FILE_DOWNLOADPATH + entity.articalName;
			entity.articalSize = "";
			entity.articalTime = time;

			articalEntities.add(entity);
			Bundle _bundle = data.getExtras();
			String fileName = bundle.getString("fileName");
			_bundle.putString("fileName", fileName);
			_bundle.putInt("fileID", 0);
			_bundle.putInt("type", 1);

			Intent intent = new Intent("MYFILEDOWNLOAD");
			intent.putExtras(_bundle);
			sendBroadcast(intent);

			Message msg = new Message();
			msg.what = 1;

			mHandler.sendMessage(msg);

		}else if (requestCode == 8 && resultCode == RESULT_OK) {
			
			// Multi-pick (request 8): entities are built on the main thread straight from the
			// returned paths, with no compression and no size. A single 100201 refreshes the grid
			// after all of them are added.
			Message msg = mHandler.obtainMessage(100201);
			ArrayList<Parcelable> selectedImages = null;
            Bundle bag = data.getExtras();
            selectedImages = bag.getParcelableArrayList("images");
			
            for (Parcelable p : selectedImages) {
            	
            	CustomGallery ig = (CustomGallery)p;
            	
            	long time = System.currentTimeMillis();
            	ImageEntity entity = new ImageEntity();
            	entity.imageIconPath = ig.getThumbPath();
            	entity.imagePath = ig.getSdCardPath();
            	entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
            			time).toString();
            	// The stored name is the last segment of the full path.
            	entity.imgname = new File(ig.getSdCardPath()).getName();
            	
            	imageEntities.add(entity);
			}
            msg.sendToTarget();
		}
	}


	/**
	 * Picks a single image through ACTION_GET_CONTENT, with the result under request 2. If no app
	 * handles the intent, nothing happens.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");

		return intent;
	}

	/**
	 * Creates PHOTO_DIR if needed and names the photo the way the gallery copies are named (ms
	 * plus 1000 to 9999). fileImageName and mTakePhotoPath must be set before the camera starts,
	 * because request 4 rebuilds the entity from them.
	 */
	protected void doTakePhoto() {
		try {

			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);

			if (!mCurrentPhotoFile.exists()) {
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("AddNotice", iscreat + "");
			}

			fileImageName = System.currentTimeMillis()
					+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000))
					+ ".jpg";

			File mCurrentPhotoFile1 = new File(mCurrentPhotoFile, fileImageName);

			mTakePhotoPath = mCurrentPhotoFile1.getPath();

			Intent intent = getTakePickIntent(mCurrentPhotoFile1);
			startActivityForResult(intent, 4);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * With EXTRA_OUTPUT the camera writes the full image to the given file instead of returning a
	 * thumbnail.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * Quality goes 100, then 80, 70 and so on down to 10. For example, 500 KB at 100 and 300 KB at
	 * 80 returns the quality-80 bytes. Once options reaches 0 the loop stops and the quality-10
	 * bytes are returned whatever their size.
	 */
	private ByteArrayInputStream compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

		int options = 90;

		// Size is counted in whole KB: 358,400 bytes is 350 and ends the loop, while 359,424 bytes
		// is 351 and compresses again.
		while (baos.toByteArray().length / 1024 > 350) { // 循环判断如果压缩后图片是否大于350kb,大于继续压缩
			options -= 10;// 每次都减少10
			
			if (options <= 0) {
				break;
			}
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options,
					baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		return new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
	}

	/**
	 * Scales one bitmap so it fits within 1280 by 752, keeping the aspect ratio; w and h are the
	 * source size.
	 */
	public static Bitmap creatBitmap(Bitmap bitmapImage) {
		// Used when neither side is over its limit, so the copy stays at nearly full size.
		double s = 0.999999;

		int w = bitmapImage.getWidth();
		int h = bitmapImage.getHeight();
		
		double widthRatio = 0;
		double heightRatio = 0;
		if (w > 1280) {
			widthRatio = (1280) / (double) w;
		}
		if (h > 752) {
			heightRatio = (752) / (double) h;
		}

		// When both sides are too large the smaller ratio wins, so both fit. For example, 2560 by
		// 1440 gives 0.5 and 752/1440 ≈ 0.522, so s = 0.5 and the result is 1280 by 720.
		if (widthRatio > 0 && heightRatio > 0) {
			if (widthRatio > heightRatio)
				s = heightRatio;
			else
				s = widthRatio;
		} else if (widthRatio > 0 && heightRatio == 0) {
			s = widthRatio;
		} else if (heightRatio > 0 && widthRatio == 0) {
			s = heightRatio;
		}
		Log.v("ViewImage", "---------------->>>s = " + String.valueOf(s));
		float sw = 1;
		float sh = 1;
		sw *= s;
		sh *= s;

		Matrix mx = new Matrix();
		mx.postScale(sw, sh);

		Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx,
				true);
		return resizeBmp;
	}

	/**
	 * BASE divides the recorder's peak amplitude before the dB step; SPACE is the delay in ms
	 * between level ticks.
	 */
	private int BASE = 600;
	private int SPACE = 300;

	/**
	 * Records into the given file with the device's default source, format and encoder, then
	 * starts the level ticks. A setup failure is only printed.
	 */
	private void startRecordAudio(File audioFile) {
		try {
			mMediaRecord = new MediaRecorder();
			mMediaRecord.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mMediaRecord
					.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecord.setOutputFile(audioFile.getAbsolutePath());
			mMediaRecord.prepare();
			mMediaRecord.start();
			updateMicStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stopRecordAudio() {
		if (mMediaRecord != null) {
			// stop() throws when nothing was recorded (a quick tap, or a start that failed);
			// the recorder is released all the same.
			try {
				mMediaRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecord.release();
			mMediaRecord = null;
		}
	}

	/**
	 * Maps the peak amplitude since the last call to a drawable level. For example, a peak of
	 * 32767 gives ratio 54, 20·log10 54 ≈ 34 dB and level 34/7 = 4. Any peak below 1800 gives
	 * level 0: 1799/600 = 2, 20·log10 2 ≈ 6 and 6/7 = 0.
	 */
	private void updateMicStatus() {

		if (mMediaRecord != null) {
			int ratio = mMediaRecord.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			if (ratio > 1) {
				db = (int) (20 * Math.log10(ratio));
			}
			int volume = db / 7;
			LevelListDrawable levelDrawable = (LevelListDrawable) ivRecord
					.getDrawable();
			// The level picks a frame of the LevelListDrawable shown in ivRecord.
			levelDrawable.setLevel(volume);

			Message message = new Message();
			message.what = 4;

			mHandler.sendMessageDelayed(message, SPACE);
		}
	}

	/**
	 * Resets the shared player and prepares it synchronously on the calling thread; in this class
	 * it is called only to read a clip's duration. Errors are printed and leave the player
	 * unprepared.
	 */
	public void initMediaPlayer(String path) {
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The null check covers the static view reference being cleared in onDestroy.
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	// The camera app may outlive this screen: the photo's file is kept across recreation for
	// request 4.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mTakePhotoPath", mTakePhotoPath);
		outState.putString("fileImageName", fileImageName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mTakePhotoPath = savedInstanceState.getString("mTakePhotoPath");
		fileImageName = savedInstanceState.getString("fileImageName");
	}
	
	@Override
	protected void onDestroy() {
		// Shuts down the map and the geocoder, drops references, then stops location updates and
		// deregisters the screen.
		super.onDestroy();
			if (mMapView != null) {
				mMapView.onDestroy();
			}
			if (mSearch != null) {
				mSearch.destroy();
			}
			
			// releaseObjects nulls mMapView, so a fix that arrives before the client stops returns
			// early in the listener.
			releaseObjects();
			
			locClient.unRegisterLocationListener(myListener);
			locClient.stop();

			// 在activity结束后从集合中移除当前activity
			ExitApplication.getInstance().removeActivity(this);
	}

	/**
	 * Drops the references this screen holds so they can be collected after onDestroy. mMapView is
	 * static, so clearing it matters beyond this instance.
	 */
	private void releaseObjects() {

		mMapView = null;
		recordSendDialog = null;
		record_send_view = null;
		record_view = null;
		ivRecord = null;
		recordDialog = null;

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
		
		mMembers = null;
		mGroups = null;
		
		mImageButtonBack = null;
		mImageButtonPic = null;
		mImageButtonVoice = null;
		mImageButtonMaps = null;
		mImageButtonRight = null;
		mImageButtonArtical = null;

		mMediaPlayer = null;
		mMediaRecord = null;

		pbDialog = null;
		mImageButtonSend = null;
		mUpLoadBiz = null;
		mMapController = null;
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// AppData.foregroundFlag counts started screens. When none is counted, friends and
		// workmates are reloaded by broadcast before the count goes up.
		if (AppData.foregroundFlag <= 0) {
			Intent intentDownLoadsFriends = new Intent(
					"DownLoadsMyFriends");
			sendBroadcast(intentDownLoadsFriends);
			
			Intent intentDownLoadsWork = new Intent(
					"DownLoadWorkmates");
			sendBroadcast(intentDownLoadsWork);
		}

		AppData.foregroundFlag++;

	}

	@Override
	protected void onStop() {
		super.onStop();
		// A finishing screen hands the shared connection back to the screen below it.
		if (!isFinishing()) {
			XMPPService.getInstance(AddNotice_Activity.this).disconnect();
		}
		// The count never goes below 0.
		if (AppData.foregroundFlag > 0) {
			AppData.foregroundFlag--;
		}
	}

	private GeoCoder mSearch = null; // 搜索模块
	boolean isFirstLoc = true;
	
	/**
	 * Creates the geocoder and registers its reverse-geocode listener. It returns null and starts
	 * no lookup; the location listener starts the lookup on the first fix.
	 */
	public String getAdress() {

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

				// Only a result with no error and a non-null address replaces mLocationAddress; a
				// failure leaves the previous address.
				if (arg0 != null
						&& (arg0.error == SearchResult.ERRORNO.NO_ERROR)) {
					
					if (arg0 != null
					
							&& (arg0.error == SearchResult.ERRORNO.NO_ERROR) 
							
							&& (arg0.getAddress() != null)) {
						mLocationAddress = arg0.getAddress();
						Message msg = new Message();
						msg.what = 601;
						mHandler.sendMessage(msg);
					}
				}
			}
		});

		return null;
	}

	/**
	 * Writes the post's fields as JSON text. Title, content and address are escaped by
	 * JSONObject.quote, and the coordinates are written as quoted decimal strings, e.g.
	 * "locationX":"116.3975".
	 */
	private String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"items\":" + JSONObject.quote(mTitle) + ","); // 标题
		sb.append("\"content\":" + JSONObject.quote(mContent) + ","); // 内容
		sb.append("\"locationX\":\"" + longitude + "\","); // 经度
		sb.append("\"locationY\":\"" + dimensions + "\","); // 纬度
		sb.append("\"locationName\":" + JSONObject.quote(mLocationAddress) + ","); // 位置名称
		return sb.toString();
	}

	/**
	 * Has the same fields as getData plus circularizeIds, which holds ids as one quoted string,
	 * wrapped in a full object.
	 */
	private String setJsonData(String ids) {

		String title = "\"items\":" + JSONObject.quote(mTitle) + ","; // 标题
		String content = "\"content\":" + JSONObject.quote(mContent) + ","; // 内容
		String circularizeIds = "\"circularizeIds\":" + JSONObject.quote(ids) + ","; // 关联商圈id组
		String itLongitude = "\"locationX\":\"" + longitude + "\","; // 经度
		String itDimensions = "\"locationY\":\"" + dimensions + "\","; // 纬度
		String locationAddress = "\"locationName\":" + JSONObject.quote(mLocationAddress); // 位置名称

		return "{" + title + content + circularizeIds + itLongitude
				+ itDimensions + locationAddress + "}";
	}

	/**
	 * Builds the audience array with groups as type "3" and members as type "4". For example,
	 * groups [g1] and members [m1] give
	 * [{"purviewType":"3","purviewValue":"g1"},{"purviewType":"4","purviewValue":"m1"}].
	 */
	private String getPowerData() {

		JSONArray array = new JSONArray();

		if (mGroups.size() > 0) {

			for (String g : mGroups) {

				JSONObject json = new JSONObject();

				try {
					json.put("purviewType", "3");
					json.put("purviewValue", g);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(json);
			}
		}

		if (mMembers.size() > 0) {

			for (String m : mMembers) {

				JSONObject json = new JSONObject();

				try {
					json.put("purviewType", "4");
					json.put("purviewValue", m);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				array.put(json);
			}
		}

		// The default entry is used only when neither list has anything, so any chosen audience
		// replaces it.
		if (mMembers.size() == 0 && mGroups.size() == 0) {

			JSONObject json = new JSONObject();

			try {
				json.put("purviewType", mPreviewType);
				json.put("purviewValue", mPurviewValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(json);
		}

		return array.toString();
	}

	/**
	 * Returns an array holding one empty object, that is [{}].
	 */
	private String getAttachData() {

		JSONArray array = new JSONArray();

		JSONObject json = new JSONObject();

		array.put(json);
		return array.toString();
	}

	/**
	 * Body for addBusiness's worker thread, set before the thread starts.
	 */
	private String map;
	/**
	 * 编辑新增商圈
	 */
	private void addBusiness() {

		// Posts the getData body with the user name on a worker thread and maps the reply's code
		// to a mHandler message: "100" gives 100206, "101" gives -3, "202" gives -1 and "505"
		// gives 505. Any other code or an empty reply gives 100202. Timeouts give HTTP_TIMEOUT,
		// refused connections 100105 and other exceptions 100202.
		showProgressDialog(getResources()
				.getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());

		map = "";
		map = getData();

		new Thread(new Runnable() {

			@Override
			public void run() {

				Message message = new Message();
				String code = "";

				try {
					String res = NetUtil.NewHttpPost(Config.IBU_EDITORADDBCIRCLE,
							map, Config.USERNAME, 1002);
					if (!"".equals(res)) {

						try {
							JSONObject jo = JsonUtils.getObject(res);
							// The keys are read in order, and a missing one stops the reads that
							// follow. Without "code", code stays "" and the reply counts as
							// 100202.
							code = jo.getString("code");
							resultString = jo.getString("tip");
							mBusinessCircleId = jo.getString("busiweiboId");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						if ("100".equals(code)) {
							message.what = 100206;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = 100202;
						}

					} else {
						message.what = 100202;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = 100105;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = 100202;
				}

				// 消息发给主线程，通知刷新
				mHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Server tip from the last reply, shown by message 100202. It is written on the worker thread
	 * before the message is sent.
	 */
	private String resultString;


	// 将dp转化成px
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
	
	/**
	 * 异步批量上传所有对象(图片和语音)
	 */
	public synchronized void doUploadAll() {
		// Uploads the images and voice clips for mBusinessCircleId with an empty location list. A
		// code-100 reply sets RESULT_OK for the caller and finishes; any other code shows a
		// failure toast; a null response changes nothing.
		List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
		mUpLoadBiz.UploadAllNew(Config.IBU_UPLOADBCIRCLE, mBusinessCircleId, locationEntities,
				imageEntities,voiceEntities,
				new UICallBack() {

					@Override
					public void callInMain(String resp) {
						if (resp != null) {
							Type type = new TypeToken<ThemeDetailEntity>() {
							}.getType();
							ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
									.json2Object(resp, type);
							if (responseEntity.code == 100) {
								closeProgressDialog();
								isClick = false;
								Toast.makeText(AddNotice_Activity.this, "发布商圈成功",
										Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent();
								intent.setClass(AddNotice_Activity.this, IBUMainActivity.class);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								closeProgressDialog();
								isClick = false;
								Toast.makeText(AddNotice_Activity.this, "发布商圈失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 异步上传图片
	 * 
	 * @param imageEntity1
	 */
	public void loadImage(final ImageEntity imageEntity1) {
		// Uploads one image and copies its keyId onto the parsed reply; success is only printed.
		mUpLoadBiz.UploadImage(Config.IBU_UPLOADBCIRCLE, imageEntity1, new UICallBack() {

			@Override
			public void callInMain(String resp) {
				if (resp != null) {

					Type type = new TypeToken<ImageEntity>() {
					}.getType();
					ImageEntity imageEntity = (ImageEntity) JsonParser.json2Object(resp, type);
					imageEntity.keyId = imageEntity1.keyId;
					if (imageEntity.code == 100) {
						System.out.println("ok");
					}
				}
			}

		});
	}

	protected void showProgressDialog(String title, String message) {
		// Creates a new dialog on each call and replaces the reference. The back key can cancel
		// it, but outside taps cannot.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The reference is cleared only when the dialog was showing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Logs back in to XMPP, pairing with the disconnect that onStop makes when the screen
		// stops without finishing.
		XMPPService.getInstance(AddNotice_Activity.this).Login();
	}

	private LocationClient locClient;
	private TaskLocationListenner myListener;
	
	/**
	 * 定位SDK监听函数
	 */
	private class TaskLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is null after onDestroy, so late fixes are ignored.
			if (location == null || mMapView == null)
				return;
			// Every fix updates the my-location dot; the direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			// Only the first fix stores the point, centres the map and starts reverse geocoding,
			// so later fixes never overwrite a picked location.
			if (isFirstLoc) {
				isFirstLoc = false;

				longitude = location.getLongitude();
				dimensions = location.getLatitude();

				LatLng currentLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());

				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(currentLatLng);

				baiduMap.animateMapStatus(u);

				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(currentLatLng));

			}
		}
	}

	/**
	 * Hold to record: pressing starts a clip and lifting stops it; clips under 1000 ms are
	 * discarded.
	 */
	private final class MyRecordTouchListener implements View.OnTouchListener {

		private File mRecordFile = null;
		private long startTime;
		private boolean ifexit = true;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {
						ifexit = true;
						// Each clip is named by the current time in ms with the .amr extension
						// under RECORD_DIR, created ahead of time.
						mRecordFile = new File(AppConstants.RECORD_DIR
								+ "/" + System.currentTimeMillis() + ".amr");
						try {

							File file = new File(AppConstants.RECORD_DIR);

							if (!file.exists()) {
								file.mkdirs();
							}

							mRecordFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							// This 500 ms sleep runs on the main thread before the dialog appears
							// and recording starts. startTime is taken after both, so the length
							// check below does not include it.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						recordDialog.show();
						startRecordAudio(mRecordFile);
						startTime = System.currentTimeMillis();
					} else {
						Toast.makeText(AddNotice_Activity.this, R.string.sd_noexit,
								Toast.LENGTH_SHORT).show();
						// ifexit false makes the matching ACTION_UP skip stopping and saving.
						ifexit = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					recordDialog.dismiss();
					if (ifexit) {
						stopRecordAudio();
						long endTime = System.currentTimeMillis();
						// A lift less than 1000 ms after recording began sends message 3, which
						// shows a toast, and deletes the file.
						if (endTime - startTime < 1000) {
							mHandler.sendEmptyMessage(3);
							mRecordFile.delete();
						} else {
							// Reading the duration prepares the player, so it runs on a worker
							// thread. The finished RecordEntity reaches the main thread as message
							// 2.
							new Thread(new Runnable() {
								public void run() {
									try {
										String path = mRecordFile.getAbsolutePath();
										String name = mRecordFile.getName();
										long recordLength = mRecordFile.length();
										long creatTime = System.currentTimeMillis();
										initMediaPlayer(mRecordFile.getPath());
										// Length is in whole seconds by integer division: a 2500
										// ms clip is stored as "2".
										String timeLength = ""
												+ (mMediaPlayer.getDuration() / 1000);

										RecordEntity recordEntity = new RecordEntity();
										recordEntity.recordPath = path;
										recordEntity.medianame = name;
										recordEntity.size = (int) recordLength;
										recordEntity.createtime = DateFormat.format(
												"yyyy-MM-dd kk:mm:ss", creatTime)
												.toString();
										recordEntity.keeptime = timeLength;
										recordEntity.isdelete = 0;
										
										
										Message message = new Message();
										message.what = 2;
										message.obj = recordEntity;
										mHandler.sendMessage(message);

									} catch (Exception e) {
										// On failure the clip file is deleted and no entity is
										// posted.
										e.printStackTrace();
										if (recordSendDialog.isShowing()) {
											recordSendDialog.dismiss();
										}
										if (mRecordFile != null) {
											mRecordFile.delete();
										}
									}
								}
							}).start();
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true claims the gesture, so the view keeps receiving events through
			// ACTION_UP.
			return  true;
		}
	}
	
	// 共享团队成员名字查询
		private String getMemberName(String userName) {

			// Searches friends first, then workmates, and returns the first matching name; an
			// unknown id gives "".
			String nickName = "";
			for (Partner p : Config.public_friends) {

				if (p.getId().equals(userName)) {

					nickName = p.getName();
					return nickName;
				}
			}
			for (Partner p : Config.public_workmates) {

				if (p.getId().equals(userName)) {

					nickName = p.getName();
					return nickName;
				}
			}
			return nickName;
		}

		private void showIsFirstDialog() {
			
			// The first-use flag is cleared as soon as the notice is shown, before the user
			// confirms, and the panel toggles only on confirm. After that, taps toggle the panel
			// directly.
			boolean isFirst = UserUtil.getIsFirstBusi(this);
			
			if (isFirst && !isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("我不忧要使用您的手机位置信息，但不会记录您的运动轨迹和泄漏您的隐私");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						location();
					}
				});
				builder.show();
				UserUtil.setIsIsFirstBusi(this, false);
			}else{
				
				location();
			}

		}
		
		private void location(){
			
			// A visible panel is hidden. A hidden one is shown by showDeatailMaps, but only once a
			// point is known.
			if (mRelativeLayoutMaps.getVisibility() == View.VISIBLE) {

				mRelativeLayoutMaps.setVisibility(View.GONE);

			} else {
				showDeatailMaps();
			}
		}
		
	private void showBackTips(){
			
		// The title-bar back button asks through GoBackDialog, while the system back key goes
		// straight to super.onBackPressed.
		GoBackDialog backDialog = new GoBackDialog(this, this);
		backDialog.showDialog();
		}
}
