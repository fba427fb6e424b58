/*
 * Composes a post made of a required title, a description, up to nine photos from the camera or
 * gallery, recorded voice clips, file attachments and an optional map location. A map-SDK location
 * client feeds coordinates into longitude and dimensions, and a reverse geocoder turns the first
 * fix into an address. Background threads load images, measure recordings and run the network
 * post, then report to the main thread through mHandler message codes, which refresh the adapters,
 * show toasts or finish the screen. Sending converts the coordinates, serialises the text fields
 * with getData, copies the three attachment lists into shared Config lists and opens the share
 * screen for the result.
 */
package com.belvolin.activity;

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
import android.provider.MediaStore;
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
import com.belvolin.adapter.IBUBCircleArticalAdapter;
import com.belvolin.adapter.IBUBCircleImageAdapter;
import com.belvolin.adapter.IBUBCircleVoiceAdapter;
import com.iss.ua.common.utils.parser.JsonParser;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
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

public class IBUBusinessCircleActivity extends BaseActivity 
{
	/**
	 * Request code for the file-attachment screen. onActivityResult matches it against the result,
	 * next to the literal codes 2, 4, 5, 6 and 8 used for the other screens.
	 */
	public static int RESULT_LOAD_FILE = 7;
	/**
	 * Static, so a single MapView reference is shared by every instance. releaseObjects nulls it,
	 * and TaskLocationListenner checks that to drop fixes that arrive after destroy.
	 */
	static MapView mMapView = null;
	BaiduMap baiduMap;//百度地图
	private ImageButton mImageButtonBack, mImageButtonPic, mImageButtonVoice,
		mImageButtonMaps, mImageButtonRight,mImageButtonArtical;
	private Button mImageButtonSend;
	private EditText mEditTextTitle, mEditTextContent;
	private String mTitle,mContent;
	private RelativeLayout mRelativeLayoutMaps, mRelativeLayoutRight;
	private TextView mTextViewAddress, mTextViewRight;
	private GridView mGridViewImage;
	private ListView mListViewVoice, mListViewArtical;
	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	private ArrayList<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();
	private IBUBCircleVoiceAdapter vocAdapter;
	private IBUBCircleImageAdapter imgAdapter;
	private IBUBCircleArticalAdapter artAdapter;
	private ImageView ivRecord;
	private View record_send_view, record_view;
	private Dialog recordSendDialog, recordDialog;
	private MediaPlayer mMediaPlayer;
	private MediaRecorder mMediaRecord = null;
	int iZoom = 0;
	private String mLocationAddress = "";
	private Button mButtonMap,btnImg,
			btnVoc,btnAtt,btnMaps;
	/**
	 * longitude holds the longitude and dimensions holds the latitude, as the LatLng(dimensions,
	 * longitude) calls show. Both stay 0 until the first location fix or a pick from the map
	 * screen.
	 */
	private double longitude,dimensions;
	private String mBusinessCircleId = "";
	private MapController mMapController = null;
	/**
	 * isFirst is shadowed by a local of the same name in showIsFirstDialog, so this field is never
	 * read there.
	 */
	private boolean isFirst = true;
	/**
	 * Visibility entry used by getPowerData when no member or group was chosen: type "2" with the
	 * user name captured from Config.USERNAME when the activity is constructed.
	 */
	private String mPreviewType = "2",mPurviewValue = Config.USERNAME;
	/**
	 * Static so the camera file name chosen in doTakePhoto is still set when the request-4 result
	 * arrives in onActivityResult.
	 */
	private static String fileImageName;
	private String mTakePhotoPath = "";
	private ArrayList<String> mMembers = new ArrayList<String>();
	private ArrayList<String> mGroups = new ArrayList<String>();
	/**
	 * Guards the send button against opening the share screen twice. Set after the first send and
	 * cleared when the share screen returns without RESULT_OK, or when a post completes.
	 */
	private boolean isClick = false;
	private LocationClient locClient;
	private TaskLocationListenner myListener;
	
	/**
	 * pi × 3000 / 180, the constant used by the coordinate conversion in the send handler.
	 */
	private double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	private String mType = "1";
    private GeoCoder mSearch = null;
    boolean isFirstLoc = true;
    public UpLoadBiz mUpLoadBiz;
	
	/**
	 * Main-thread dispatcher for every background result; each case relies on running on the UI
	 * thread to touch views and the adapter lists. handleMessage returns false in every case.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Code 1: an attachment was appended in onActivityResult; redraw the attachment
				// list.
				case 1:
				{
					refreshArtical();
					break;
				}
				// Code 2: the recording thread built a RecordEntity. It is appended here, on the
				// main thread, so the list and its adapter change together.
				case 2:
				{
					voiceEntities.add((RecordEntity) msg.obj);
					refreshVoice();
					break;
				}
				// Code 3: the finger was lifted less than 1000 ms after pressing the record
				// button.
				case 3:
				{
					Toast.makeText(IBUBusinessCircleActivity.this, "时间太短", Toast.LENGTH_SHORT).show();
					break;
				}
				// Code 4: periodic microphone-level poll. updateMicStatus posts it again every
				// SPACE ms while a recorder exists.
				case 4:
				{
					updateMicStatus();
					break;
				}
				case 61:
				{
					refreshImage();
					break;
				}
				// Code 505 comes from addBusiness when the server returns "505": show the
				// login-limit notice and go to the login screen.
				case 505:
				{
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.login_limitation,
							Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent();
					loginIntent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(loginIntent);
					finish();
					break;
				}
				// Code 601: the reverse geocoder has stored a new address in mLocationAddress.
				case 601:
				{
					mTextViewAddress.setText(mLocationAddress);
					break;
				}
				case HTTP_TIMEOUT:
				{
					closeProgressDialog();
					Toast.makeText(IBUBusinessCircleActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				}
				case 100105:
				{
					closeProgressDialog();
					Toast.makeText(IBUBusinessCircleActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				}
				// Code 100201: the image threads and the multi-pick branch added to imageEntities.
				case 100201:
				{
					refreshImage();
					break;
				}
				// Code 100202: generic failure from addBusiness. It shows resultString, the server
				// "tip", which is only set when the response parsed.
				case 100202:
				{
					closeProgressDialog();
					Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
					break;
				}
				// Code 100206: the post succeeded. Each attachment is recorded in ChatRecordDao
				// under the new post id with a type tag: "1" for voice with its duration, "0" for
				// images with "0" duration, and "2" for files stored under the download directory.
				case 100206:
				{
					if(voiceEntities.size()!=0||imageEntities.size()!=0||articalEntities.size()!=0)
					{
						if(voiceEntities.size()>0)
						{
							for(RecordEntity v : voiceEntities)
							{
								ChatRecordDao.getInstance().addBusi(IBUBusinessCircleActivity.this, mBusinessCircleId, v.recordPath,"1",v.keeptime,v.createtime,v.medianame);
							}
						}
						if(imageEntities.size()>0)
						{
							for(ImageEntity i : imageEntities)
							{
								ChatRecordDao.getInstance().addBusi(IBUBusinessCircleActivity.this, mBusinessCircleId, i.imagePath,"0","0",i.createtime,i.imgname);
							}
						}
						if(articalEntities.size()>0)
						{
							for(ArticalEntity i : articalEntities)
							{
								ChatRecordDao.getInstance().addBusi(IBUBusinessCircleActivity.this, mBusinessCircleId,Config.FILE_DOWNLOADPATH+ i.articalName,"2","0",i.articalTime,i.articalName);
							}
						}
					}
					isClick = false;
					closeProgressDialog();
					Toast.makeText(IBUBusinessCircleActivity.this, "发布商圈成功", Toast.LENGTH_SHORT).show();
					// Asks listeners of "DownLoadsMyBUSI" to reload, with type 0, before this
					// screen closes.
					Intent intent1 = new Intent("DownLoadsMyBUSI");
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					intent1.putExtras(bundle);
					sendBroadcast(intent1);
					finish();
					break;
				}
				// Code -1 comes from server code "202": the session ended, so the user is sent to
				// login.
				case -1:
				{
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.session_tip,
							 Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(IBUBusinessCircleActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				// Code -3 comes from server code "101". The app only moves to login when no user
				// name is stored; otherwise it just closes the progress dialog.
				case -3:
				{
					closeProgressDialog();
					if(Config.USERNAME==null||Config.USERNAME.trim().equals(""))
					{
						closeProgressDialog();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				}
			}
			return false;
		}
	});
	private String map;
	private String resultString;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// initView must run before iniMaps, which sets a listener on mButtonMap. getAdress must
		// create mSearch before the first fix reaches TaskLocationListenner, which calls
		// mSearch.reverseGeoCode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_business_circle);
		initView();
		iniMaps();
		getAdress();
		initData();
	}
	
	/**
	 * Sets up the map at street zoom 17 and starts the location client, which reports a bd09ll fix
	 * with an address every 1000 ms.
	 */
	void iniMaps() {
		mMapView = (MapView) findViewById(R.id.ibu_bcircle_bmapView);
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setBuildingsEnabled(true);
		baiduMap.setMapStatus(MapStatusUpdateFactory
				.zoomTo(17));
		
		locClient = new LocationClient(this);
		myListener = new TaskLocationListenner();
		locClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps

		
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		locClient.setLocOption(option);
		locClient.start();
		// The map button opens the location picker seeded with the current coordinates and
		// address. Its result comes back as request 5.
		mButtonMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "0");
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("dimensions", dimensions);
				bundle.putString("name", mLocationAddress);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(IBUBusinessCircleActivity.this,
						IBULocationActivity.class);
				startActivityForResult(intent, 5);
			}
		});
	}
	
	/**
	 * Shows the map panel centred on the stored point, with one marker. clear() removes any
	 * earlier marker first. Both coordinates must be positive; at 0 (no fix yet) only a "locating"
	 * toast appears.
	 */
	void showDeatailMaps()
	{
		if(dimensions>0 && longitude>0 )
		{
			mRelativeLayoutMaps.setVisibility(View.VISIBLE);
			mTextViewAddress.setVisibility(View.VISIBLE);
			LatLng currentLatLng = new LatLng(dimensions,longitude);
			//定位到我的位置
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
			baiduMap.animateMapStatus(u);
			baiduMap.clear();
			baiduMap.addOverlay(new MarkerOptions().position(currentLatLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmarka)));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
			mTextViewAddress.setText(mLocationAddress);
		}else
		{
			Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT) .show();
		}
		
	}
	
	/**
	 * Binds the layout's views. mImageButtonRight has no view bound here and stays null.
	 */
	void initView()
	{
		mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_back);
		mGridViewImage = (GridView) findViewById(R.id.ibu_bcircle_image);
		mListViewVoice = (ListView) findViewById(R.id.ibu_bcircle_voice);
		mListViewArtical = (ListView) findViewById(R.id.ibu_bcircle_artical);
		mImageButtonPic = (ImageButton) findViewById(R.id.ibu_bcircle_img);
		mImageButtonVoice = (ImageButton) findViewById(R.id.ibu_bcircle_voc);
		mImageButtonMaps = (ImageButton) findViewById(R.id.ibu_bcircle_map);
		mImageButtonArtical = (ImageButton) findViewById(R.id.ibu_bcircle_art);
		mTextViewAddress = (TextView) findViewById(R.id.ibu_bcircle_address);
		mRelativeLayoutRight = (RelativeLayout) findViewById(R.id.rl_ibu_bcircle_right);
		mRelativeLayoutMaps = (RelativeLayout) findViewById(R.id.rl_ibu_bircle_maps);
		mImageButtonSend = (Button) findViewById(R.id.iv_ibu_bcircle_send);
		mEditTextTitle = (EditText) findViewById(R.id.ibu_bcircle_theme);
		mEditTextContent = (EditText) findViewById(R.id.ibu_bcircle_desc);
		mButtonMap = (Button) findViewById(R.id.ibu_bcircle_btnmap);
		mTextViewRight = (TextView) findViewById(R.id.tv_ibu_bcircle_right);
		btnImg = (Button) findViewById(R.id.ibu_bcircle_btn_img);
		btnVoc = (Button) findViewById(R.id.ibu_bcircle_btn_voc);
		btnAtt = (Button) findViewById(R.id.ibu_bcircle_btn_art);
		btnMaps = (Button) findViewById(R.id.ibu_bcircle_btn_map);
	}
	
	/**
	 * Wires the send, back, attachment and record controls, builds the three adapters over the
	 * entity lists, and prepares the recording dialogs, media player and upload helper.
	 */
	void initData()
	{
		mImageButtonSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both fields are trimmed, so a title of only spaces counts as empty.
				mContent = mEditTextContent.getText().toString().trim();
				mTitle = mEditTextTitle.getText().toString().trim();
				// getVisibility() > 0 means INVISIBLE or GONE, since VISIBLE is 0. A hidden map
				// panel posts no location, so the coordinates are zeroed here, and bd_lon and
				// bd_lat below capture those zeros.
				if(mRelativeLayoutMaps.getVisibility() > 0)
				{
					dimensions = 0;
					longitude = 0;
				}
				if(mTitle.length()>0)
				{
					if(!isClick)
					{
						// Keeps the raw bd09ll values so they can be restored after getData has
						// read the converted ones.
						double bd_lon = longitude;
						double bd_lat = dimensions;
						//百度坐标转换，偏移
						if(longitude!=0)
						{
							// Reverses the bd09ll offset. For longitude 116.404 and latitude
							// 39.915, x = 116.3975 and y = 39.909, and the tiny sine and cosine
							// terms then nudge the radius and angle before the result is written
							// back into longitude and dimensions.
							double x = bd_lon - 0.0065; 
							double y = bd_lat - 0.006; 
							double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y
									* x_pi); 
							double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x
									* x_pi); 
							longitude = z * Math.cos(theta);
							dimensions = z * Math.sin(theta);
						}

						// The share screen receives the attachments through these shared static
						// lists rather than the intent, so they are replaced wholesale on every
						// send.
						Config.public_imageEntities.clear();
						Config.public_imageEntities.addAll(imageEntities);
						Config.public_voiceEntities.clear();
						Config.public_voiceEntities.addAll(voiceEntities);
						Config.public_articalEntities.clear();
						Config.public_articalEntities.addAll(articalEntities);
						Intent intent = new Intent();
						intent.setClass(IBUBusinessCircleActivity.this,IBUBusinesShareRightActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("stype", 2);
						bundle.putString("type", mType);
						// getData runs while the converted coordinates are stored; the next two
						// lines restore the raw values for the map.
						bundle.putString("content",getData());
						longitude = bd_lon;
						dimensions = bd_lat;
						bundle.putStringArrayList("members", mMembers);
						bundle.putStringArrayList("groups", mGroups);
						intent.putExtras(bundle);
						startActivityForResult(intent, 6);
						
					}
					// Set even when the title was valid but a send was already in progress. Only
					// an empty title leaves the flag untouched.
					isClick = true;
				}else
				{
					Toast.makeText(IBUBusinessCircleActivity.this, "标题不可以是空", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	
		
		//返回
		mImageButtonBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				showBackTips();
			}
		});
		imgAdapter = new IBUBCircleImageAdapter(this, imageEntities,mHandler);
		// Three grid columns, each a third of the screen width: on a 1080-pixel screen each column
		// is 360 pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		imgAdapter.setCreate(true);
		mGridViewImage.setColumnWidth(screenWidth / 3);
		mGridViewImage.setNumColumns(3);
		imgAdapter.setGridWidth(screenWidth);
		mGridViewImage.setAdapter(imgAdapter);
		vocAdapter = new IBUBCircleVoiceAdapter(this, voiceEntities);
		mListViewVoice.setAdapter(vocAdapter);
		artAdapter = new IBUBCircleArticalAdapter(this, articalEntities);
		mListViewArtical.setAdapter(artAdapter);
		mImageButtonPic.setOnClickListener(new View.OnClickListener()
		{// 添加图片
			@Override
			public void onClick(View v)
			{
				// Enforces the nine-photo limit before offering camera or gallery. The same check
				// is repeated on btnImg below.
				if (imageEntities.size() >= 9)
				{
					showTips("每个商圈最多发布9张图片");
				} else
				{
					doPickPhotoAction();
				}
			}
		});
		
		//位置
		mImageButtonMaps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mapsClick();
				
			}
		});
		
		//附件
		mImageButtonArtical.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				artClick();
			}
		});
		
		//右箭头点击
		mRelativeLayoutRight.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mMembers.clear();
			mGroups.clear();
			Intent intent = new Intent();
			intent.setClass(IBUBusinessCircleActivity.this,IBUBusinesShareRightActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("stype", 2);
			bundle.putString("type", mType);
			bundle.putStringArrayList("members", mMembers);
			bundle.putStringArrayList("groups", mGroups);
			intent.putExtras(bundle);
			startActivityForResult(intent, 6);
		}
	});
		
		// Both dialogs are built once and reused for every recording. recordSendDialog cannot be
		// cancelled by the user.
		LayoutInflater inflater = this.getLayoutInflater();
		record_view = inflater.inflate(R.layout.record_dialog, null);
		ivRecord = (ImageView) record_view.findViewById(R.id.iv_record);
		record_send_view = inflater.inflate(R.layout.record_send_dialog, null);
		recordSendDialog = new Dialog(this, R.style.dialog);
		recordSendDialog.setContentView(record_send_view);
		recordSendDialog.setCancelable(false);
		
		// 录音按钮
		mImageButtonVoice.setOnTouchListener(new MyRecordTouchListener());
		btnVoc.setOnTouchListener(new MyRecordTouchListener());
		
		recordDialog = new Dialog(this, R.style.dialog);
		recordDialog.setContentView(record_view);
		mMediaPlayer = new MediaPlayer();
		
		ExitApplication.getInstance().addActivity(this);
		
		mUpLoadBiz = new UpLoadBiz(this);
		
		btnImg.setOnClickListener(new View.OnClickListener()
		{// 添加图片
			@Override
			public void onClick(View v)
			{
				if (imageEntities.size() >= 9)
				{
					showTips("每个商圈最多发布9张图片");
				} else
				{
					doPickPhotoAction();
				}
			}
		});
		
		btnMaps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mapsClick();
				
			}
		});
		
		btnAtt.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				artClick();
				
			}
		});
	}
	
	/**
	 * Opens the file picker with type "2"; the chosen file comes back under RESULT_LOAD_FILE.
	 */
	private void artClick() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "2");
		intent.putExtras(bundle);
		intent.setClass(IBUBusinessCircleActivity.this, IBUBaiDuNetCardActivity.class);
		startActivityForResult(intent, RESULT_LOAD_FILE);
	}
	/**
	 * Toggles the map panel, going through the one-time location notice first.
	 */
	private void mapsClick() {
		showIsFirstDialog();
	}
	
	private void showTips(String content)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);   
	        builder.setMessage(content)   
	               .setCancelable(false)   
	               .setPositiveButton("确认", new DialogInterface.OnClickListener() {   
	                   public void onClick(DialogInterface dialog, int id) {   
	                   }   
	               });   
	    AlertDialog alert = builder.create();   
	    alert.show(); 
	}
	/**
	 * Each refresh method skips notifyDataSetChanged when its list is empty.
	 */
	private synchronized void refreshImage()
	{
		if (imageEntities.size() > 0)
		{
			imgAdapter.notifyDataSetChanged();
		}
	}
	
	private synchronized void refreshVoice()
	{
		if (voiceEntities.size() > 0)
		{
			vocAdapter.notifyDataSetChanged();
			
		}
	}
	
	private synchronized void refreshArtical()
	{
		if (articalEntities.size() > 0)
		{
			artAdapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * 提供图片上传方式
	 */
	private void doPickPhotoAction()
	{
		// Offers take-photo or pick-photo. Taking a photo needs mounted external storage; picking
		// goes to the multi-select gallery under request 8.
		Context context = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		ListAdapter adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						switch (which)
						{
						case 0:
						{
							if (Environment
									.getExternalStorageState()
									.equals(Environment.MEDIA_MOUNTED))
							{
								doTakePhoto();
							} else
							{
								Toast.makeText(getApplicationContext(),
										"无内存卡", Toast.LENGTH_LONG)
										.show();
							}
							break;
						}
						case 1:
						{
							Intent i = new Intent("luminous.ACTION_MULTIPLE_PICK");
							i.setClass(IBUBusinessCircleActivity.this,CustomGalleryActivity.class);
							i.putExtra("type", 6);
							startActivityForResult(i, 8);
							break;
						}
						}
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 (single gallery image): decode at most 200×400, scale and compress a copy off
		// the main thread, then add an entity. An unresolved path ends the thread without adding
		// anything.
		if (requestCode == 2 && resultCode == RESULT_OK && null != data)
		{ // 图库返回
			new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					Uri selectedImage = data.getData();
					String picturePath = FileUtil.dataPath(getContentResolver(), selectedImage);
					if (picturePath == null)
						return;
					
					Bitmap bitmap = BitmapUtil.getBitmap(picturePath,
							200, 400);
					ByteArrayInputStream baos = null;
					Bitmap bx = null;
					if(bitmap!=null)
					{
						bx = creatBitmap(bitmap);
						baos = compressImage(bx);
					}
					long time = System.currentTimeMillis();
					// Thumbnail name: current millis plus a random four-digit number from 1000 to
					// 9999, then ".jpg".
					String fn = time+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000)) +".jpg";
					String iconPath = AppConstants.PHOTO_ICON_DIR + "/"+fn;
					ImageEntity entity = new ImageEntity();
					// In this branch imageIconPath is the original picture and imagePath the
					// compressed copy under PHOTO_ICON_DIR.
					entity.imageIconPath = picturePath;
					entity.imagePath = iconPath;
					entity.createtime = DateFormat.format(
							"yyyy-MM-dd kk:mm:ss", time).toString();
					entity.imgname = fn;
					File file = new File(picturePath);
					if(file!=null)
					{
						entity.size = (int) file.length();
					}
					if(baos!=null)
					{
						BitmapUtil.creatLocalFile(baos, iconPath);
					}
					
					
					// The add happens on this worker thread; the 100201 message only triggers the
					// adapter refresh.
					if (imageEntities != null)
					{
						imageEntities.add(entity);
						msg.what = 100201;
						mHandler.sendMessage(msg);
					}
					// Both bitmaps are recycled once the compressed bytes exist, since only the
					// file on disk is kept.
					if (bitmap != null)
					{
						if (!bitmap.isRecycled())
						{
							bitmap.recycle();
						}
					}
					if (bx != null)
					{
						if (!bx.isRecycled())
						{
							bx.recycle();
						}
					}
				
				}
			}.start();
		} else if (requestCode == 4 && resultCode == RESULT_OK)
		{ // 拍照返回
			new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					Bitmap bitmap = BitmapUtil
							.getBitmap(AppConstants.PHOTO_DIR
									+ "/" + fileImageName, 200, 400);
					if (bitmap != null)
					{
						ByteArrayInputStream baos = null;
						Bitmap bx = null;
						if(bitmap!=null)
						{
							bx = creatBitmap(bitmap);
							baos = compressImage(bx);
						}
						long time = System.currentTimeMillis();
						String iconPath = AppConstants.PHOTO_ICON_DIR
								+ "/" + fileImageName;
						ImageEntity entity = new ImageEntity();
						entity.imageIconPath = AppConstants.PHOTO_DIR
								+ "/" + fileImageName;
						entity.imagePath = mTakePhotoPath;
						entity.createtime = DateFormat.format(
								"yyyy-MM-dd kk:mm:ss", time).toString();
						entity.imgname = fileImageName;
						File file = new File(mTakePhotoPath);
						if(file!=null)
						{
							entity.size = (int) file.length();
						}
						if(baos!=null)
						{
							BitmapUtil.creatLocalFile(baos, iconPath);
						}
						
						if (imageEntities != null)
						{
							imageEntities.add(entity);
							msg.what = 100201;
							mHandler.sendMessage(msg);
						}
						if (bitmap != null)
						{
							if (!bitmap.isRecycled())
							{
								bitmap.recycle();
							}
						}
						if (bx != null)
						{
							if (!bx.isRecycled())
							{
								bx.recycle();
							}
						}
					}
				}
			}.start();
		}else if (requestCode == 5 && resultCode == RESULT_OK)
		{ // 位置返回
			Bundle bundle = data.getExtras();
			dimensions = bundle.getDouble("dimensions");
			longitude = bundle.getDouble("longitude");
			mLocationAddress = bundle.getString("address");
			showDeatailMaps();
			
		}else if(requestCode == 6 && resultCode == RESULT_OK )
		{
			finish();
		}else if (requestCode == 6)
		{ // Back from the share screen unpublished: sending opens it again.
			isClick = false;
		}else if (requestCode == RESULT_LOAD_FILE && resultCode == RESULT_OK)
		{ // 文件返回
			Bundle bundle = data.getExtras();
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = formatter.format(date);
			ArticalEntity entity = new ArticalEntity();
			entity.articalName = bundle.getString("fileName");
			entity.articalPath = "";
			entity.articalSize = "";
			entity.articalTime = time;
			articalEntities.add(entity);
			Bundle _bundle=data.getExtras();  
			String fileName=bundle.getString("fileName");
			_bundle.putString("fileName", fileName);  
			_bundle.putInt("fileID", 0);
			_bundle.putInt("type", 1);
			Intent intent = new Intent("MYFILEDOWNLOAD");
			intent.putExtras(_bundle);
			sendBroadcast(intent);
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}else if (requestCode == 8 && resultCode == RESULT_OK)
		{ // 多图选择返回
			Message msg = mHandler.obtainMessage(100201);
			Bundle bundle = data.getExtras();
			
			ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
			dataT = bundle.getParcelableArrayList("images");
			
			for (CustomGallery ig : dataT)
			{

				long time = System.currentTimeMillis();
				ImageEntity entity = new ImageEntity();
				entity.imageIconPath = ig.getThumbPath();
				entity.imagePath = ig.getSdCardPath();
				entity.createtime = DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", time).toString();
				entity.imgname = new File(ig.getSdCardPath()).getName();
				imageEntities.add(entity);
			}
			
			msg.sendToTarget(); // 发送消息
			
		}
		
	}
	
	/**
	 * Single-image pick through ACTION_GET_CONTENT under request 2. If no app can handle it,
	 * nothing happens.
	 */
	protected void doPickPhotoFromGallery()
	{
		try
		{
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e)
		{
		}
	}

	public static Intent getPhotoPickIntent()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}
	
	/**
	 * 拍照
	 */
	protected void doTakePhoto()
	{
		try
		{
			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
			if (!mCurrentPhotoFile.exists())
			{
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("YAO", iscreat+"");
			}

			// 拍照文件名
			fileImageName = (System.currentTimeMillis() + String
					.valueOf((int) ((Math.random() * 9 + 1) * 1000)))
					+ ".jpg";
			File mCurrentPhotoFile1 = new File(mCurrentPhotoFile,
					fileImageName);
			
			mTakePhotoPath = mCurrentPhotoFile1.getPath();
			
			Intent intent = getTakePickIntent(mCurrentPhotoFile1);
			startActivityForResult(intent, 4);
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	/**
	 * Starts at quality 100 and, while the output exceeds 350 KB, re-encodes at 90, 80 … down to
	 * 10. When options reaches 0 the loop stops, keeping the quality-10 bytes. An image that is
	 * 500 KB at 100 but 300 KB at 90 stops after one pass.
	 */
	private ByteArrayInputStream compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 350) {
               
                options -= 10;
                if(options<=0)
                	break;
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return new ByteArrayInputStream(baos.toByteArray());
	}
	
	/**
	 * Scales so the image fits within 1280×752, using the smaller ratio when both sides overflow.
	 * 2560×1504 gives s = 0.5 and 1920×600 gives 0.667. An image already within bounds keeps s =
	 * 0.999999, a near-1 scale.
	 */
	public static Bitmap creatBitmap(Bitmap bitmapImage) {

		double s = 0.999999;
		int w = bitmapImage.getWidth();
		int h = bitmapImage.getHeight();
		double widthRatio = 0.0;
		double heightRatio = 0.0;
		if (w > 1280) {
			widthRatio = (double) 1280 / (double) w;
		}
		if (h > 752) {
			heightRatio = (double) 752 / (double) h;
		}

		if (widthRatio > 0 && heightRatio > 0) {
			if (widthRatio > heightRatio) {
				s = heightRatio;
			} else {
				s = widthRatio;
			}
		} else if (widthRatio > 0 && heightRatio == 0) {
			s = widthRatio;
		} else if (heightRatio > 0 && widthRatio == 0) {
			s = heightRatio;
		}
		Log.v("ViewImage", "---------------->>>s = " + s);

		// create a matrix for the manipulation
		Matrix mx = new Matrix();
		// resize the bit map

        float sw = 1;// 宽度缩放比例
        float sh = 1;// 高度缩放比例
		sw = (float) (sw * s);
		sh = (float) (sh * s);
		mx.postScale(sw, sh);

        Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx,
                true);

        return resizeBmp;
	}
	 
	/**
	 * 开始录制语音
	 * 
	 * @param audioFile
	 */
	private void startRecordAudio(File audioFile)
	{
		try
		{
			
			mMediaRecord = new MediaRecorder();
			// 这一句必须要加，其值在MediaRecorder类中有定义
			mMediaRecord.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecord.setOutputFile(audioFile.getAbsolutePath());

			mMediaRecord.prepare();
			mMediaRecord.start();
			updateMicStatus();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 停止录制
	 */
	public void stopRecordAudio()
	{
		if (mMediaRecord != null)
		{
			// stop() throws when nothing was recorded (a quick tap, or a start that failed);
			// the recorder is released all the same.
			try
			{
				mMediaRecord.stop();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			mMediaRecord.release();
			mMediaRecord = null;
		}
	}
	
	/**
	 * Divisor for the raw amplitude; SPACE is the poll interval in milliseconds.
	 */
	private int BASE = 600;
	
	private int SPACE = 300;
	
	/**
	 * Maps amplitude to a drawable level. With amplitude 32767, ratio 54 gives 20·log10(54) ≈ 34
	 * dB, and 34 / 7 = level 4. A ratio of 1 or less stays at level 0.
	 */
	private void updateMicStatus()
	{
		if (mMediaRecord != null)
		{
			int ratio = mMediaRecord.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			if (ratio > 1)
				db = (int) (20 * Math.log10(ratio));
			int volume = db / 7;
			// 录音图标为LevelListDrawable，按音量设置等级
			LevelListDrawable levelDrawable = (LevelListDrawable) ivRecord
					.getDrawable();
			levelDrawable.setLevel(volume);

			Message message = new Message();
			message.what = 4;
			mHandler.sendMessageDelayed(message, SPACE);
		}
	}
	
	/*
	 * 录音按钮事件控制
	 */
	private final class MyRecordTouchListener implements View.OnTouchListener
	{
		private long startTime;
		/**
		 * False when storage was unmounted at press time, so the matching release does nothing.
		 */
		private boolean ifexit = true;
		private File mRecordFile = null;
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN: // 按下
					{
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED))
						{
							ifexit = true;
							// Each press records to a new RECORD_DIR file named by the current
							// millis with the .amr suffix.
							mRecordFile = new File(AppConstants.RECORD_DIR + "/"
									+ System.currentTimeMillis() + ".amr");
							try
							{
								File file = new File(AppConstants.RECORD_DIR);
								if (!file.exists())
								{
									file.mkdirs();
								}
								mRecordFile.createNewFile();
							} catch (IOException e)
							{
								e.printStackTrace();
							}
							try
							{
								// Sleeps 500 ms on the touch thread before the dialog appears and
								// recording starts.
								Thread.sleep(500);
							}
							catch (InterruptedException e1)
							{
								e1.printStackTrace();
							}
							recordDialog.show();
							
							startRecordAudio(mRecordFile);

							startTime = System.currentTimeMillis();
						} else
						{
							Toast.makeText(IBUBusinessCircleActivity.this,
									R.string.sd_noexit, Toast.LENGTH_SHORT)
									.show();
							ifexit = false;
						}
						break;
					}
					case MotionEvent.ACTION_UP: // 松开
					{
						recordDialog.dismiss();
						if (ifexit)
						{
							stopRecordAudio();
							long endTime = System.currentTimeMillis();
							// startTime is taken after the 500 ms pause, so the one-second minimum
							// counts recording time only.
							if (endTime - startTime < 1000) // 判断时间太短
							{
								mHandler.sendEmptyMessage(3);// 时间太短
								mRecordFile.delete();
							} else
							{
								new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										try
										{
											String path = mRecordFile
													.getAbsolutePath();// 文件路径
											String name = mRecordFile.getName();
											long recordLength = mRecordFile
													.length();
											long creatTime = System
													.currentTimeMillis();
											// The clip's length is read by preparing it in the
											// shared MediaPlayer. getDuration is in milliseconds,
											// so 3400 ms is stored as "3".
											initMediaPlayer(mRecordFile.getPath());
											String timeLength = mMediaPlayer
													.getDuration()/1000+"";
											
											RecordEntity recordEntity = new RecordEntity();
											recordEntity.recordPath = path;
											recordEntity.medianame = name;
											recordEntity.size = (int) recordLength;
											recordEntity.createtime = DateFormat
													.format("yyyy-MM-dd kk:mm:ss",
															creatTime).toString();
											recordEntity.keeptime = timeLength;
											recordEntity.isdelete = 0;
											Message message = new Message();
											message.what = 2;
											message.obj = recordEntity;
											mHandler.sendMessage(message);
										} catch (Exception e)
										{
											e.printStackTrace();
											if (recordSendDialog.isShowing())
											{
												recordSendDialog.dismiss();
											}
											if (mRecordFile != null)
											{
												mRecordFile.delete();
											}
										}
									}
								}).start();
							}
						}
						break;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Every event is consumed, so the buttons get no click events of their own.
			return true;
		}

	}

	/**
	 * Resets the shared player before loading the file. Load failures are only printed.
	 */
	public void initMediaPlayer(String path)
	{
		mMediaPlayer.reset();
		try
		{
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	/**
	 * The geocoder and location client are shut down after releaseObjects. Unregistering the
	 * listener keeps later fixes away from the nulled map fields.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mMapView != null)
			mMapView.onDestroy();
		if (mSearch != null)
			mSearch.destroy();
		releaseObjects();
		locClient.unRegisterLocationListener(myListener);
		locClient.stop();
		ExitApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * Drops references to views, adapters, lists, dialogs and the handler so the finished activity
	 * holds none of them.
	 */
	private void releaseObjects()
	{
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
	
	/**
	 * AppData.foregroundFlag counts started screens. When none was started before this one, the
	 * friend and workmate lists are refreshed by broadcast.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (AppData.foregroundFlag <= 0)
		{
			Intent intent10 = new Intent("DownLoadsMyFriends");
			sendBroadcast(intent10);
			Intent intent11 = new Intent("DownLoadWorkmates");
			sendBroadcast(intent11);
		}

		AppData.foregroundFlag++;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// XMPP is disconnected on a stop and logged in again in onRestart; a finishing screen
		// hands the shared connection back to the screen below it.
		if (!isFinishing())
			XMPPService.getInstance(this).disconnect();
		
		// The counter never goes below zero.
		if (AppData.foregroundFlag > 0)
			AppData.foregroundFlag--;
	}
	
	/**
	 * Registers the reverse-geocode listener on a new GeoCoder and returns null. The actual query
	 * is started by the first location fix.
	 */
	public String getAdress()
	{
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 未能解析出地址，不做处理
				}else if(result.error == SearchResult.ERRORNO.NO_ERROR)
				{
					// A null address leaves the previous text in place; otherwise code 601 updates
					// the label on the main thread.
					if (result.getAddress() != null)
					{
						mLocationAddress = result.getAddress();
						Message msg = mHandler.obtainMessage(601);
						msg.sendToTarget();
					}
				}
			}

			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
		return null;
	}
	
	
	/**
	 * Writes the post fields as JSON text with an empty post id. Text fields go through
	 * JSONObject.quote, so quotes and backslashes are escaped, and coordinates are written as
	 * quoted decimal strings such as "116.404".
	 */
	private String getData()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"busiweiboId\":\"" + "" + "\",");
		sb.append("\"title\":" + JSONObject.quote(mTitle) + ",");
		sb.append("\"contents\":" + JSONObject.quote(mContent) + ",");
		sb.append("\"locationx\":\"" + longitude + "\",");
		sb.append("\"locationy\":\"" + dimensions + "\",");
		sb.append("\"locationName\":" + JSONObject.quote(mLocationAddress) + ",");
		return sb.toString();
	}
	
	/**
	 * Builds the visibility list: groups as type "3" first, then members as type "4". One group g1
	 * and no members yields [{"purviewType":"3","purviewValue":"g1"}]. With neither chosen, the
	 * single default entry is used.
	 */
	private String getPowerData()
	{
		JSONArray array = new JSONArray();
		if (mGroups.size() > 0)
		{
			for (String g : mGroups)
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("purviewType", "3");
					json.put("purviewValue", g);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				array.put(json);
			}
		}

		if (mMembers.size() > 0)
		{
			for (String m : mMembers)
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("purviewType", "4");
					json.put("purviewValue", m);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				array.put(json);
			}
		}
		if (mMembers.size() == 0 && mGroups.size() == 0)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("purviewType", mPreviewType);
				json.put("purviewValue", mPurviewValue);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			array.put(json);
		}

		return array.toString();
	}
	
	/**
	 * Always returns one empty object in an array: [{}].
	 */
	private String getAttachData()
	{
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		array.put(json);
		return array.toString();
	}
	
	/**
	 * Message code for a socket timeout during the post; case HTTP_TIMEOUT in mHandler shows the
	 * timeout toast.
	 */
	private static final int HTTP_TIMEOUT = 100104;
	

	private GarratiaProgressDialog pbDialog;
	/**
	 * 发布商圈
	 */
	private void addBusiness()
	{
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map = getData();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String code = "";
				Message message = new Message();
				try
				{
					String res = NetUtil.NewHttpPost(Config.IBU_EDITORADDBCIRCLE, map,
							Config.USERNAME, 1002);

					if (!"".equals(res))
					{
						JSONObject jo;
						try
						{
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
							mBusinessCircleId = jo.getString("busiweiboId");
						} catch (JSONException e)
						{
							// On a parse failure code stays "", which falls through to 100202.
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code))
						{
							message.what = 100206;
						} else if ("101".equals(code))
						{
							message.what = -3;
						} else if ("202".equals(code))
					{
						message.what = -1;
					} else if("505".equals(code))
					{
						message.what = 505;
					}else {
							message.what = 100202;
						}
					}else{
						message.what = 100202;
					}
				}
				catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
					// 没有网络或网络状况非常差
				} catch (ConnectException e) {
					message.what = 100105;
				}
				catch (Exception e)
				{
					System.out.println("" + e.getMessage());
					message.what = 100202;
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	public int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
	
	/**
	 * Uploads the images and voice clips under mBusinessCircleId with an empty location list. A
	 * reply with code 100 sets RESULT_OK and closes the screen; any other parsed code shows a
	 * failure toast and allows sending again.
	 */
	public synchronized void doUploadAll()
	{
		List<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
		mUpLoadBiz.UploadAllNew(Config.IBU_UPLOADBCIRCLE, mBusinessCircleId,  locationEntities,imageEntities,
				voiceEntities,new UICallBack() {
		public void callInMain(String resp) {
			if (resp != null) {
				// 返回正确结果
				// 按返回协议解析resp
				Type type = new TypeToken<ThemeDetailEntity>(){}.getType();
				ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser.json2Object(resp, type);
				if (responseEntity.code==100) {
					closeProgressDialog();
					isClick = false;
					Toast.makeText(IBUBusinessCircleActivity.this, "发布商圈成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(IBUBusinessCircleActivity.this, IBUMainActivity.class);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					closeProgressDialog();
					isClick = false;
					Toast.makeText(IBUBusinessCircleActivity.this, "发布商圈失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		});
	}
	/**
	 * Uploads one image and copies the caller's keyId onto the parsed reply. Code 100 is only
	 * logged.
	 */
	public void loadImage(final ImageEntity imageEntity1) {
		mUpLoadBiz.UploadImage(Config.IBU_UPLOADBCIRCLE, imageEntity1, new UICallBack() {
			public void callInMain(String resp)
			{
				if (resp != null)
				{
					Type type = new TypeToken<ImageEntity>()
					{}.getType();
					// 按返回协议解析resp
					ImageEntity imageEntity = (ImageEntity) JsonParser.json2Object(resp, type);
					imageEntity.keyId = imageEntity1.keyId;
					if (imageEntity.code==100)
					{
						System.out.println("ok");
					}

				}
			}

		});
	}
	
	/**
	 * Each call creates a new dialog and replaces the pbDialog reference.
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
	 * pbDialog is only dismissed and nulled when it is showing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null) {
			if (pbDialog.isShowing()) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		}
	}

	/**
	 * The system Back key finishes directly, without the GoBackDialog that the on-screen back
	 * button opens.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	/**
	 * 重新回到前台时登录XMPP
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		XMPPService.getInstance(this).Login();
	}
	
	/**
	 * Returns the display name for a user id, searching friends before workmates. The first match
	 * wins, and "" is returned when neither list contains the id.
	 */
	private String getMemberName(String userName)
	{
		String nickName = "";
		for (Partner p : Config.public_friends)
		{
			if (p.getId().equals(userName))
			{
				return nickName = p.getName();
			}
		}
		for (Partner p : Config.public_workmates)
		{
			if (p.getId().equals(userName))
			{
				return nickName = p.getName();
			}
		}

		return nickName;
	}
	
	/**
	 * The location notice appears once: the stored flag is cleared right after it is shown. That
	 * first time, the map toggles only when the user confirms.
	 */
	private void showIsFirstDialog()
	{
		boolean isFirst = UserUtil.getIsFirstBusi(this);
		if (isFirst && !isFinishing())
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("我不忧要使用您的手机位置信息，但不会记录您的运动轨迹和泄漏您的隐私");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							location();
						}
					});
			builder.show();
			UserUtil.setIsIsFirstBusi(this, false);
		} else
		{
			location();
		}
	}
	
	/**
	 * Hides the map panel when it is visible; otherwise shows it centred on the stored point.
	 */
	private void location() {
		if (mRelativeLayoutMaps.getVisibility() == View.VISIBLE)
		{
			mRelativeLayoutMaps.setVisibility(View.GONE);
		} else
		{
			showDeatailMaps();
		}
	}
	
	private void showBackTips()
	{
		 new GoBackDialog(this, this).showDialog();
	}
	
	/**
	 * 定位SDK监听函数
	 */
	private class TaskLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			
			baiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				longitude = location.getLongitude();
				dimensions = location.getLatitude();
				isFirstLoc = false;
				LatLng currentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
				//定位到我的位置
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
				baiduMap.animateMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(currentLatLng));
			}
		}
	}
}
