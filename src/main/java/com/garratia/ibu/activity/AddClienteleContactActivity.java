/*
 * Collects a new client contact in a form, checks it, and uploads it as a JSON string together
 * with any chosen photos; the server's reply is turned into a message for myHandler, which shows a
 * toast and either stays on the form or finishes with a result. A map shows where the contact is,
 * found either by geocoding the typed or passed-in address or from the device's first location
 * fix, and the coordinates are kept in longitude and dimensions for the map screen. Photos come
 * from the camera or a picker, pass through crop or compress steps in onActivityResult, and are
 * added to imageEntities, which the save path reads. onCreate must call initView, then initData,
 * then iniMaps, because the listeners need the views and the address geocode needs mSearch.
 */
package com.garratia.ibu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belvolin.AppData;
import com.belvolin.activity.IBUClienteleChooseActivity;
import com.belvolin.activity.IBUShowMaps;
import com.belvolin.customer.IBUCustomerAddActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.FileUtil;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.TextWatcherUtil;
import com.garratia.ibu.common.util.ValidateUtils;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.location.module.locationui.dao.ImageDao;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增客户联系人界面
 * 
 */
public class AddClienteleContactActivity extends Activity {
	private ImageView headimg = null, goBack = null;// 界面的控件
	private RadioButton manButton,womanButton;
	private Button birthday,save;
	/**
	 * Set by doTakePhoto to the current milliseconds followed by a random four-digit number plus
	 * ".jpg"; it is static, so it is shared by every instance.
	 */
	private static String fileImageName;
	private MyEditText name,englishname,company,telephone,areacode,mobilephone,email,dept,duty,address;
	private EditText remark=null;//备注
	private TextView topTextView = null;// 界面头部
	private RadioGroup sexRadioGroup;
	public static final int CUT_PHOTO_REQUEST_CODE = 3;// 裁剪照片
	/**
	 * Written by the static getTakePickIntent when the camera starts and by the picker-result
	 * branch; the camera-result branch reads it to crop the photo just taken.
	 */
	private static Uri uri = null;
	public static final int TAKE_PHOTO_REQUEST_CODE = 2;// 照相
	public static final int SELECT_PHOTO_REQUEST_CODE = 1;// 从相册中选择
	/**
	 * Rebuilt as "username=...&data=..." by each send path before use, so a value left from an
	 * earlier attempt is never sent.
	 */
	private String map="";//拼接参数
	/**
	 * Holds the cropped image's local path, or the card image URL from the extras when opened from
	 * the contact list; case 100 shows it with a "file:/" prefix.
	 */
	private String picPath;
	/**
	 * Comes from the extras or from the company chooser's result; it stays null until one of them
	 * sets it, and getUpdateData then writes the text "null" into the JSON.
	 */
	private String customerId;
	private String customerName="";
	private RadioButton radiobtn_birthday_yes,radiobtn_birthday_no;
	private Button mButtonMaps;
	/**
	 * Both strings are written by the date dialog; only date is copied into the birthday button.
	 */
	String date;
	String fomatDate;

	//地位
	private LocationClient locClient;
	private BaiduMap baiduMap = null;
	private GeoCoder mSearch;//地址反向编译码
	private TaskLocationListenner myListener;
	static MapView mMapView=null;
	/**
	 * dimensions holds the latitude. Both stay 0 until a forward geocode result or the first
	 * location fix arrives, whichever comes last wins, and onCreate treats values that are not
	 * positive as unset.
	 */
	private double longitude,dimensions ;//经度，纬度，
	/**
	 * Only the first fix moves the map and starts a reverse geocode; later fixes, about one a
	 * second, just move the location dot.
	 */
	private boolean isFirstLoc = true; // 是否是第一次定位
	private String mLocationAddress;

	//添加名片参数
	private UpLoadBiz upLoadBiz;
	private DisplayImageOptions optionsRound;

	private GarratiaProgressDialog pbDialog;//提示框
	/**
	 * Message codes for myHandler; the background sender and the upload callback choose them, and
	 * the negative codes and 505 are mapped from server codes in addClienteleContact.
	 */
	public static final int UPDATE_KNOWLEDGE_LIST = 1002;
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	public static final int GET_IMAGE_LIST_SUC = 101201;
	private String mAddress;//地址
	
	/**
	 * Picks the screen that receives the success result; it comes from the "interType" extra and
	 * stays "" when there are no extras.
	 */
	private String interType="";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in a field initializer, so it runs on the thread that creates the activity; background
	 * threads and upload callbacks post to it so toasts, views and finish() run there.
	 */
	public Handler myHandler = new Handler() {
		// 定义处理消息的方法：
		@Override
		public void handleMessage(Message msg) {
			// One Intent serves as the result in the success case and as the login launch in the
			// session cases.
			Intent intent = new Intent();
			switch (msg.what) {
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(AddClienteleContactActivity.this,R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(AddClienteleContactActivity.this,R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				case UPDATE_KNOWLEDGE_SUCCESS:
					closeProgressDialog();
					Toast.makeText(AddClienteleContactActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
					// Sets the result target by where the form was opened from; the three names
					// match the interType values that initData handles.
					if("ContactChoose".equals(interType))
						intent.setClass(getApplicationContext(),ClienteleChooseActivity.class);
					else if("ContactList".equals(interType))
						intent.setClass(getApplicationContext(),ClienteleContactListActivity.class);
					else if("CustomerDetailAdd".equals(interType))
						intent.setClass(getApplicationContext(),IBUCustomerAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "success");
					intent.putExtras(bundle);
					// The caller gets flag "success". When interType matches
					// none of the three names, the intent has no target class but is still
					// returned.
					setResult(RESULT_OK, intent);	
					finish();
					break;
				case UPDATE_KNOWLEDGE_FAILED:
					closeProgressDialog();
					Toast.makeText(AddClienteleContactActivity.this, R.string.add_failure,Toast.LENGTH_SHORT).show();
					break;
				// The server's code 202 reaches here as -1: the user is sent to login and this
				// form closes.
				case -1:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
					intent.setClass(AddClienteleContactActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case -2:
					closeProgressDialog();
					Toast.makeText(AddClienteleContactActivity.this,R.string.get_list_no_data, Toast.LENGTH_SHORT).show();
					break;
				// Server code 505 also forces a new login, with a different message.
				case 505:
					closeProgressDialog();
					Toast.makeText(AddClienteleContactActivity.this,R.string.login_limitation, Toast.LENGTH_SHORT).show();
					intent.setClass(AddClienteleContactActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				// Posted after a crop result, so the avatar is drawn from the cropped file with
				// rounded corners.
				case 100: { // 1:裁剪照片
					imageLoader.displayImage("file:/"+picPath,headimg,optionsRound,null);
					break;
				}
				// msg.obj is the file name saved under PHOTO_ICON_DIR; the file is decoded again
				// here, so the worker thread may recycle its own bitmaps after posting.
				case GET_IMAGE_LIST_SUC:
					String imgname = (String) msg.obj;
					//显示压缩后的图片
					Bitmap bitmap = BitmapFactory.decodeFile(AppConstants.PHOTO_ICON_DIR+"/"+imgname);
					headimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					headimg.setImageBitmap(bitmap);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Images to send with the contact. Both image branches of onActivityResult append to it, and
	 * the save path passes it to the upload. Entries pile up across repeated picks.
	 */
	private List<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	/**
	 * Save posts what=0 here, so the upload starts on the handler's thread after the click handler
	 * has returned.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// When opened from the contact list, every collected image is dropped before
					// upload, so only the text fields are sent.
					if (interType.equals("ContactList"))
						imageEntities.clear();
					HashMap<String, String> textMap = new HashMap<String, String>();
					map = "";
					map = "username=" + Config.USERNAME;
					map = map + "&data=" + getUpdateData();
					StringBuffer dataOutput = new StringBuffer();
					dataOutput.append(map);
					// 参数签名
					String signiture = CryptoUtil.SHA1(dataOutput.toString() + "&key=" + Config.KEY);
					textMap.put("username", Config.USERNAME);
					textMap.put("data", getUpdateData());
					textMap.put("signiture", signiture);
					showProgressDialog(getResources().getText(R.string.string_tip).toString(),
							getResources().getText(R.string.waiting_tip).toString());
					// getUpdateData is called again and reads the fields afresh. The progress
					// dialog shown above is closed in the upload callback.
					addClientInfo(Config.GET_UPDATE_CONTACT_URL, getUpdateData(), imageEntities);
					break;
				default:
					break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// by default.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Config.USERNAME!=null){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clientelecontactinfo);
		initView();
		initData(); 
		iniMaps();
		// Only positive coordinates count as known; otherwise the address from the extras, if any,
		// is geocoded and the result places the marker.
		if(longitude>0&&dimensions>0){
			showDeatailMaps();
		}else{
			if(mAddress!=null&&!mAddress.equals(""))
  				mSearch.geocode((new GeoCodeOption().address(
  						mAddress).city("")));
		}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (locClient != null) {
			locClient.unRegisterLocationListener(myListener);
			locClient.stop();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		// Pairs with the addActivity call in initData.
		ExitApplication.getInstance().removeActivity(this);
	}
	@Override  
	protected void onStart() {  
	  super.onStart();
	  if(AppData.foregroundFlag<=0){
		  Intent intent10 = new Intent("DownLoadsMyFriends");
		  sendBroadcast(intent10);
	      Intent intent11 = new Intent("DownLoadWorkmates");
	      sendBroadcast(intent11);
	     }
		    AppData.foregroundFlag ++;
	}
	 @Override  
	 protected void onStop() {  
	   super.onStop(); 
	   // Never lets the shared count drop below 0.
	   if(AppData.foregroundFlag>0)
		   AppData.foregroundFlag--;
	 }  
	@Override
	protected void onResume() {
		super.onResume();
		// The map view must get the activity's resume and pause calls, and it is null after
		// onDestroy.
		if (mMapView != null) {
			mMapView.onResume();
		}
	}
	/**
	 * Sets up the map at zoom 17 with the location layer on, starts location updates in bd09ll
	 * coordinates every 1000 ms with addresses, and creates the geocoder that every address lookup
	 * uses.
	 */
	void iniMaps(){
		mMapView = (MapView) findViewById(R.id.ibu_card_detail_bmapView);
		//不显示缩放控件
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		//开启定位图层
		baiduMap.setMyLocationEnabled(true);
		//开启地图的3D效果 建议在MapType.NORMAL模式下使用
		baiduMap.setBuildingsEnabled(true);
		//缩放率：[3,19]
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		//初始化百度定位
		locClient = new LocationClient(this);
		myListener = new TaskLocationListenner();
		locClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		//开启GPS
		option.setOpenGps(true);
		//坐标类型
		option.setCoorType("bd09ll");  //bd09ll
		//连续定位周期间隔：1秒
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		locClient.setLocOption(option);
		locClient.start();
		
		mSearch= GeoCoder.newInstance();
		// One listener serves both directions. The forward result stores its point as the
		// coordinates; the reverse result only redraws. Each result clears old overlays, so at
		// most one marker shows.
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			  @Override
			  public void onGetGeoCodeResult(GeoCodeResult result) {
			    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				    // Storing the point here is what the map button later passes to the map
				    // screen.
				    dimensions =result.getLocation().latitude;
					longitude =result.getLocation().longitude;
				    Log.e(AddClienteleContactActivity.class.getName(), "GeoCodeResult");
			    	LatLng currentLatLng=  result.getLocation();
			    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
					baiduMap.animateMapStatus(u);
					baiduMap.clear();
					//画出覆盖物
					baiduMap.addOverlay(new MarkerOptions().position(currentLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmarka)));
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
			  }
			}

			  @SuppressWarnings("deprecation")
			@Override
			  public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			    // A reverse result leaves longitude, dimensions and mLocationAddress as they were.
			    if (result != null&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				    Log.e(AddClienteleContactActivity.class.getName(), "ReverseGeoCodeResult");
			    	LatLng currentLatLng=  result.getLocation();
			    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
					baiduMap.animateMapStatus(u);
					baiduMap.clear();
					//画出覆盖物
					baiduMap.addOverlay(new MarkerOptions().position(currentLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmarka)));
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
			    }
			}
		});
	}
	
	/**
	 * Looks up the stored point; the geocoder listener then centers the map and places the marker.
	 */
	void showDeatailMaps() {
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(new LatLng(dimensions, longitude)));
	}
	
	/** 初始化界面上的UI */
	public void initView() {
		mButtonMaps=(Button)findViewById(R.id.ibu_card_detail_btn);
		topTextView=(TextView) findViewById(R.id.toptext);
		goBack = (ImageView) findViewById(R.id.leftImage);
		save= (Button) findViewById(R.id.rightImage);
		headimg = (ImageView) findViewById(R.id.headImg);
		manButton=(RadioButton) findViewById(R.id.clientinfo_radiobtn_man);
		womanButton=(RadioButton) findViewById(R.id.clientinfo_radiobtn_woman);
		name= (MyEditText) findViewById(R.id.name);
		englishname= (MyEditText) findViewById(R.id.englishname);
		company= (MyEditText) findViewById(R.id.company);
		telephone= (MyEditText) findViewById(R.id.telephone);
		areacode= (MyEditText) findViewById(R.id.areacode);
		mobilephone= (MyEditText) findViewById(R.id.mobilephone);
		email= (MyEditText) findViewById(R.id.email);
		dept= (MyEditText) findViewById(R.id.dept);
		duty= (MyEditText) findViewById(R.id.duty);
		address= (MyEditText) findViewById(R.id.address);
		remark=(EditText) findViewById(R.id.remark);
		birthday= (Button) findViewById(R.id.birthday);
		
		sexRadioGroup= (RadioGroup)findViewById(R.id.clientinfo_radiogroup_sex);
		radiobtn_birthday_yes= (RadioButton)findViewById(R.id.radiobtn_birthday_yes);
		radiobtn_birthday_no= (RadioButton)findViewById(R.id.radiobtn_birthday_no);
	}

	/** 业务逻辑 */
	public void initData() {
		upLoadBiz = new UpLoadBiz(this);
		optionsRound = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.man)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.man)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(8))  // 设置成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象

		ExitApplication.getInstance().addActivity(this);
		topTextView.setText(R.string.addclientelecontact_activity_addname);
		//查看地图
		mButtonMaps.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Bundle bundle = new Bundle();
				bundle.putString("type","0");
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("dimensions", dimensions);
                Intent intent = new Intent();
                intent.putExtras(bundle);
				intent.setClass(AddClienteleContactActivity.this, IBUShowMaps.class);
				startActivity(intent);
			    }
			});
		
		company.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press on the company field opens the customer chooser with request code 0;
				// returning false still lets the field handle the touch.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
						Intent intent =new Intent(AddClienteleContactActivity.this,IBUClienteleChooseActivity.class);
    					Bundle bundle = new Bundle();
    					bundle.putString("flag", "AddContact");
    					intent.putExtras(bundle);
				    	startActivityForResult(intent, 0);
				}
				return false;
			}
		});
		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new GoBackDialog(AddClienteleContactActivity.this, AddClienteleContactActivity.this).showDialog();
			}
		});
		birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePicker(birthday);
			}
		});
		
		// Save is a text button here; it sends only after validateInputData passes.
		save.setText("确认");
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(validateInputData()){
				  Message msg = mHandler.obtainMessage(0);
				  msg.sendToTarget();
				}

				  
			}
		});
		// Changing the gender swaps the avatar to the default image for that gender, replacing any
		// shown photo; imageEntities is not changed.
		sexRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.clientinfo_radiobtn_man:
						headimg.setImageResource(R.drawable.man);
						break;
					case R.id.clientinfo_radiobtn_woman:
						headimg.setImageResource(R.drawable.woman);
						break;
					}			
			}
		});
		//设置头像选择
		headimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});
		
		name.addTextChangedListener(TextWatcherUtil.mTextWatcher);//添加搜索框
		/** 如果输入法的回车键被点击，则开始查询地址 */
		address.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (KeyEvent.KEYCODE_ENTER == keyCode
								&& event.getAction() == KeyEvent.ACTION_UP) {
			  				mAddress = address.getText().toString().trim();
			  				if(mAddress.length()>0)
			  				mSearch.geocode((new GeoCodeOption().address(
			  						mAddress).city("")));
							return true;
						}
						return false;
					}
		});

		// Prefills the form from the extras; "tel" is mapped from null to "" before use.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			interType    =bundle.getString("interType");
			customerName =bundle.getString("customerName");
			customerId   =bundle.getString("customerId");
			name.setText(bundle.getString("name"));
			duty.setText(bundle.getString("title"));
			mobilephone.setText(bundle.getString("phone"));
			email.setText(bundle.getString("email"));
			String tel=bundle.getString("tel");	
			if(tel==null){
				tel="";
			}
			telephone.setText(tel);
			mAddress = bundle.getString("addr");
			address.setText(mAddress);
			
		    // From the contact list, the card image URL doubles as picPath and is shown at once.
		    if(interType.equals("ContactList")){
		    	picPath=bundle.getString("cardsMicImgUrl");
		    	imageLoader.displayImage(picPath, headimg,optionsRound,null);
		    }
		    // This entry point passes the customer under different keys, which replace the values
		    // read above.
		    if(interType.equals("CustomerDetailAdd")){
		    	customerId =bundle.getString("clienteleId");
				customerName =bundle.getString("clienteleName");
		    }
		}
		// The company name is shown only when neither value equals ""; with no extras customerName
		// stays "", so the field stays empty.
		if(!"".equals(customerId)&&!"".equals(customerName))
			company.setText(customerName);
	}

	/**
	 * 执行更新发送联系人方法
	 */
	public void addClienteleContact() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map="";
		map="username="+Config.USERNAME;
		// This path URL-encodes the JSON; the upload path in mHandler passes it as is.
		map=map+"&data="+NetUtil.encode(getUpdateData());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code="";
				Message message = new Message();
				try {	
					String res = NetUtil.HttpPost(Config.GET_UPDATE_CONTACT_URL, map,UPDATE_KNOWLEDGE_SUCCESS);
					if (!"".equals(res)) {
						try {
							// If parsing fails, code stays "" and the request counts as failed.
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
						if ("100".equals(code))
							message.what = UPDATE_KNOWLEDGE_SUCCESS;
						else if ("101".equals(code))
							message.what = -3;
						else if ("106".equals(code))
							message.what = -2;
						else if ("202".equals(code))
							message.what = -1;
						else if ("505".equals(code))
							message.what = 505;
						else
							message.what = UPDATE_KNOWLEDGE_FAILED;
					} else {
						message.what = UPDATE_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println(""+e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
					message.what = UPDATE_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/** 取更新发送联系人数据 */
	private String getUpdateData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"name\":" + "\"" + name.getText().toString().trim() + "\",");
		sb.append("\"englishname\":" + "\"" + englishname.getText().toString().trim()+ "\",");
		sb.append("\"birthday\":" + "\"" + birthday.getText().toString().trim()+"\",");
		sb.append("\"sex\":" + "\"" + sexResult() + "\",");
		sb.append("\"customerId\":" + "\"" + customerId+ "\",");
		sb.append("\"dept\":" + "\"" + dept.getText().toString().trim()+ "\",");
		sb.append("\"mobilephone\":" + "\"" + mobilephone.getText().toString().trim()+"\",");
		sb.append("\"isBirthdayReminder\":" + "\"" + getBirthday()+"\",");
		sb.append("\"telephone\":" + "\"" + telephone.getText().toString().trim()+ "\",");
		sb.append("\"email\":" + "\"" + email.getText().toString().trim()+"\",");
		sb.append("\"address\":" + "\"" + address.getText().toString().trim()+ "\",");
		sb.append("\"duty\":" + "\"" + duty.getText().toString().trim()+ "\","); 
		sb.append("\"remark\":" + "\"" + remark.getText().toString().trim()+ "\","); 
		sb.append("\"imgurl\":" + "\"" + "" + "\"");
		sb.append("}");
		return sb.toString();
	}
	/**输入验证
	 * @return 是否通过验证标记
	 */
	private boolean validateInputData() {
		boolean isSuccess = false;
		String nameStr= name.getText().toString().trim();
		String comStr= company.getText().toString().trim();
		String telStr= telephone.getText().toString().trim();
		String code= areacode.getText().toString().trim();
		String mobStr= mobilephone.getText().toString().trim();
		String emailStr= email.getText().toString().trim();
		if ("".equals(nameStr)){
			Toast.makeText(AddClienteleContactActivity.this,"请输入联系人姓名", Toast.LENGTH_SHORT).show();
		}else if("".equals(comStr)){
			Toast.makeText(AddClienteleContactActivity.this,"请选择联系人公司", Toast.LENGTH_SHORT).show();
		}else if("".equals(mobStr)){
			Toast.makeText(AddClienteleContactActivity.this,"请输入联系人手机号码", Toast.LENGTH_SHORT).show();
		} else if(ValidateUtils.IsInvalidMobileNo(mobStr)){
			Toast.makeText(AddClienteleContactActivity.this,"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else if(!"".equals(emailStr)&&ValidateUtils.IsInvalidEmail(emailStr)){
			Toast.makeText(AddClienteleContactActivity.this, "请输入正确的邮箱地址",Toast.LENGTH_SHORT).show();
		}else{
			isSuccess = true;
		}
		return isSuccess;
	}
	
	
	@Override
	protected void onPause() {
		closeProgressDialog();
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new GoBackDialog(this, this).showDialog();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns 0 for woman and 1 for man, and 1 when neither is checked.
	 */
	private int sexResult() {
		int i=1;
		if (womanButton.isChecked()) {
			i=0;
		}else if(manButton.isChecked()) {
				i=1;
		}
		return i;
	}

	/**
	 * Returns "1" only when the reminder yes button is checked; otherwise "0".
	 */
	private String getBirthday() {
		String i="0";
		if (radiobtn_birthday_no.isChecked()) {
			i="0";
		}else if(radiobtn_birthday_yes.isChecked()) {
			i="1";
		}
		return i;
	}


	/** 弹出进度框 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/** 关闭进度框 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser returns customerId and customerName; the id is always taken, but the field
        // is only refilled when the name is present.
        if(resultCode == RESULT_OK && requestCode == 0){
			Bundle bundle=data.getExtras();
			customerId=bundle.getString("customerId");
			String customerName =bundle.getString("customerName");
			if(customerName!=null)
				company.setText(customerName);
		}else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            //获取图片路劲 更新到sdcard
            new Thread(){
                @Override
                public void run() {
                    Message msg = new Message();
                    // 获取所选图片的路径
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    //图片路劲
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    Bitmap b2 = BitmapUtil.getBitmap(picturePath,200,400);
                    if (b2 == null) {
                        return;
                    }
                    Bitmap b1 = BitmapUtil.creatBitmap(b2);

                    //增加时间戳
                    Bitmap newBitmap = addTimestampToBitmap(b1);

                    // 图片压缩
                    ByteArrayInputStream b = compressImage(newBitmap);

                    //创建文件名
                    long time = System.currentTimeMillis();
                    // The suffix (Math.random()*9+1)*1000, cast to int, is always 1000 to 9999.
                    // With time 5000 and random 0.5 it is 5500, giving "50005500.jpg".
                    String fn = time+String.valueOf((int)((Math.random() * 9 + 1) * 1000))+".jpg";
                    String iconPath = AppConstants.PHOTO_ICON_DIR+"/"+fn;

                    //保存图片
                    ImageEntity entity = new ImageEntity();
                    // The image is tied to the current customerId, which may still be null if no
                    // company has been chosen.
                    entity.themeId = customerId;
                    entity.imageIconPath = picturePath;
                    entity.imagePath = iconPath;
                    entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
                    entity.imgname = fn;
                    File file = new File(picturePath);
                    if(file != null){
                        // The size recorded is that of the original picked file, not the
                        // compressed copy.
                        entity.size = (int) file.length();
                    }
                    //创建图地址
                    BitmapUtil.creatLocalFile(b,iconPath);
                    // The row id returned by ImageDao is stored as an int key.
                    entity.keyId = (int) ImageDao.getInstance().addImage(AddClienteleContactActivity.this,entity);
                    imageEntities.add(entity);


                    msg.what = GET_IMAGE_LIST_SUC;
                    msg.obj = fn;
                    myHandler.sendMessage(msg);

                    // Posting before recycling is fine because the handler decodes the saved file,
                    // not these bitmaps.
                    if(b2!=null&&!b2.isRecycled())
                        b2.recycle();
                    if(b1!=null&&!b1.isRecycled())
                        b1.recycle();
                    if(newBitmap!=null&&!newBitmap.isRecycled())
                    newBitmap.recycle();
                }
            }.start();
		}else if (requestCode == RESULT_LOAD_PICTURE && resultCode == RESULT_OK) {
			// The camera wrote its photo to the static uri set by getTakePickIntent; the crop asks
			// for a 1:1 square of 132 by 132 without returned data, so the result comes back as a
			// URI.
			new Thread(){
				@Override
				public void run() {
					if (uri != null) {
						Intent intent1 = new Intent("com.android.camera.action.CROP");
						intent1.setDataAndType(uri, "image/*");
						intent1.putExtra("scale", true);
						intent1.putExtra("crop", "true");
						intent1.putExtra("aspectX", 1);
						intent1.putExtra("aspectY", 1);
						intent1.putExtra("outputX", 132);
						intent1.putExtra("outputY", 132);
						intent1.putExtra("return-data", false);
						intent1.putExtra("noFaceDetection", true);
						startActivityForResult(intent1, CUT_PHOTO_REQUEST_CODE);
					}
				}
			}.start();		
			
		} else if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
			// This branch runs whatever the result code; a cancelled pick gives null data, so uri
			// is null and no crop starts.
			uri = data != null ? data.getData() : null;
			if (uri != null) {
				Intent intent1 = new Intent("com.android.camera.action.CROP");
				intent1.setData(uri);
				intent1.putExtra("scale", true);
				intent1.putExtra("crop", true);
				intent1.putExtra("aspectX", 1);
				intent1.putExtra("aspectY", 1);
				intent1.putExtra("outputX", 132);
				intent1.putExtra("outputY", 132);
				intent1.putExtra("return-data", false);
				intent1.putExtra("noFaceDetection", true);
				// 跳过人脸检测功能
				startActivityForResult(intent1, CUT_PHOTO_REQUEST_CODE);
			}

		} else if (requestCode == CUT_PHOTO_REQUEST_CODE) {
			Config.isPic = false;
			if (data != null) {
                // 获取裁剪后图片的路径
                Uri selectedImage = data.getData();
                String path = FileUtil.dataPath(getContentResolver(), selectedImage);
                if (path == null) {
                    return;
                }
                picPath = path;

				ImageEntity entity = new ImageEntity();
				entity.imageIconPath = "file:/"+picPath;
				entity.imagePath = picPath;
				long time = System.currentTimeMillis();
				entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
				// Every cropped avatar is named after the user, so repeated crops give entries
				// with the same imgname.
				entity.imgname = Config.USERNAME +".jpg";


				imageEntities.add(entity);

				//记录图片大小
				File file = new File(picPath);
				if(file != null){
					entity.size = (int) file.length();
				}
				// Posting defers the redraw to the handler; case 100 then loads picPath.
				Message message = myHandler.obtainMessage(100);
				message.sendToTarget();
			}
		} 
    }

	//日期选择
	public void DateTimePicker(TextView showTextView) {
		String datestr=birthday.getText().toString().trim();
		Calendar c = Calendar.getInstance();
		int year, month, day;
		// 如果文本框为空，则显示当前日期，否则解析日期
		if (datestr != null && !datestr.equals("")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parsing and formatting again adds zero padding so the fixed substrings work:
				// "1990-3-5" becomes "1990-03-05", giving year 1990, month 3, day 5.
				datestr = df.format(df.parse(datestr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(5, 7));
			day = Integer.parseInt(datestr.substring(8, 10));
		} else {
			year = c.get(Calendar.YEAR);
			// Calendar months start at 0, so 1 is added to keep month in the range 1 to 12, as the
			// parsed branch does.
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(AddClienteleContactActivity.this);
		// 将界面解析成VIEW
		LayoutInflater in = LayoutInflater.from(AddClienteleContactActivity.this);
		View textEntryView = in.inflate(R.layout.datatiem_dialog, null);

		final DatePicker DatePicker1 = (DatePicker) textEntryView	.findViewById(R.id.adddaysheet_datapick);
		// 取消时间选择
		final TimePicker TimePicker1 = (TimePicker) textEntryView.findViewById(R.id.adddaysheet_timepick);
		TimePicker1.setVisibility(View.GONE);
		// 设置文本框的默认日期
		date = year + "-" + month + "-" + day;
		fomatDate = year + "-" + month + "-" + day;
		
		// The picker takes a 0-based month, hence month-1; the listener below adds 1 back.
		DatePicker1.init(year,month-1,day,new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				int month=monthOfYear+1;
				date=year + "-" + month + "-" + dayOfMonth;
				fomatDate = year + "-" + month + "-" + dayOfMonth;
			}
		});
		
		// 24小时制
		TimePicker1.setIs24HourView(true);

		// 建立提示框
		builder.setTitle("时间选择:");
		// 设置提示框加入日期选择器
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int whichButton) {
				showTextView.setText(date);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * 从相册选择图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {

		}
	}
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		// 指定intent的类型
		intent.setType("image/*");
		return intent;
	}

	//增加时间戳
    private  Bitmap addTimestampToBitmap(Bitmap src){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dataString=df.format(c.getTime());

        Matrix matrix = new Matrix();
        matrix.setRotate(-90);
        Bitmap bp = Bitmap.createBitmap(src,0,0,src.getWidth(),src.getHeight(),matrix,true);
        Canvas cv = new Canvas(bp);
        //将原图添加进canvas
        cv.drawBitmap(bp,matrix,null);
        //添加时间,注意时间的x y位置
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setTextSize(18.0f);
        p.setAntiAlias(true);//去锯齿
        p.setStyle(Paint.Style.STROKE); //描边
        p.setDither(true);
        cv.drawText(dataString,10,28,p);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return bp;

    }

    /**
     * Tries JPEG quality 100, then 80, 70 and so on down to 10, stopping once the size in whole KB
     * is at most 350; if quality 10 is still too big, that output is kept. Integer division lets
     * up to 359,423 bytes (350 KB plus 1023 bytes) pass.
     */
    private ByteArrayInputStream compressImage(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        while (baos.toByteArray().length / 1024 > 350) { // 循环判断如果压缩后图片是否大于350kb,大于继续压缩
            options -= 10;// 每次都减少10
            if (options <= 0)
                break;
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        Log.e("test", "baos.toByteArray().length"+baos.toByteArray().length);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return isBm;
    }
	// ========================照相================================
	/** 弹出上传图片的对话框 */
	private void doPickPhotoAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.take_photo); // 拍照
		choices[1] = getString(R.string.pick_photo); // 从相册中选择
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					} else
						Toast.makeText(getApplicationContext(), "无内存卡", Toast.LENGTH_LONG).show();
					break;
				case 1:
					doPickPhotoFromGallery();
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		try {
			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
			if(!mCurrentPhotoFile.exists()){
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("YAO",iscreat+"");
			}
			fileImageName = System.currentTimeMillis() +  String.valueOf((int)((Math.random() * 9 + 1) * 1000)) + ".jpg";
			File mCurrentPhotoFile1 = new File(mCurrentPhotoFile,fileImageName);
			Intent intent = getTakePickIntent(mCurrentPhotoFile1);
			startActivityForResult(intent, RESULT_LOAD_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * These codes share number space with the public ones, so onActivityResult's branch order
	 * decides which branch runs.
	 */
	private static int RESULT_LOAD_IMAGE = 2;
	private static int RESULT_LOAD_PICTURE = 4;
	/**
	 * Apart from building the intent, it stores the file URI in the static uri so the camera
	 * result can find the photo.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	//上传联系人信息及图片
	private void addClientInfo(final String targetURL, String data,final List<ImageEntity> imgList) {
		upLoadBiz.UploadClientInfo(targetURL, imgList, new UICallBack() {
			@Override
			public void callInMain(String jo) {
				if(jo==null){
					closeProgressDialog();
					Toast.makeText(AddClienteleContactActivity.this,"添加失败", Toast.LENGTH_SHORT).show();
				}else{
					JSONObject jo1 = JsonUtils.getObject(jo);
					closeProgressDialog();
				try {
					if(jo1.getString("code").equals("100")){
						Message message = myHandler.obtainMessage(UPDATE_KNOWLEDGE_SUCCESS);
						message.sendToTarget();
					}else{
						Toast.makeText(AddClienteleContactActivity.this,"添加失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddClienteleContactActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
				}
			}
		},data);
	}

	
	/*** 定位监听，首次定位时移动地图并反向地理编码 */
	private class TaskLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				// The first fix replaces any coordinates stored earlier by a forward geocode, and
				// a later geocode result replaces these.
				longitude=location.getLongitude();
				dimensions=location.getLatitude();
				isFirstLoc = false;
				LatLng currentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
				baiduMap.animateMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
			}
		}
	}

}
