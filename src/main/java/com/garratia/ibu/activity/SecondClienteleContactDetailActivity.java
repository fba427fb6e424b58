/*
 * Shows one client contact's details in read-only form, lets the user switch to edit mode and
 * pick, shoot or crop a head image, and sends changes to the server. In onCreate, the contact id
 * from the intent extras drives a background HTTP fetch. Its result code becomes a message for
 * myHandler on the main thread, which fills clienteleInfo, refreshes the views and geocodes the
 * address onto the embedded map. The first tap on the save button only unlocks the fields; a later
 * tap that passes validation posts message 0 to mHandler, which uploads the JSON from
 * getUpdateData together with the queued imageEntities. Gallery and camera results go through the
 * system crop activity in onActivityResult, and the static uri and mMapView fields carry state
 * between those steps.
 */
package com.garratia.ibu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belvolin.AppData;
import com.belvolin.activity.IBUShowMaps;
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
import com.garratia.ibu.common.util.ZoomInOrOut;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.intf.UICallBack;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;
import com.garratia.ibu.view.GoBackDialog;
import com.garratia.ibu.view.MessageDialog;
import com.garratia.ibu.view.MyEditText;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class SecondClienteleContactDetailActivity extends Activity {

	/**
	 * Request codes handed to startActivityForResult and matched in onActivityResult;
	 * TAKE_PHOTO_REQUEST_CODE has the same value as RESULT_LOAD_IMAGE, so a result with code 2
	 * lands in the RESULT_LOAD_IMAGE branch.
	 */
	public static final int CUT_PHOTO_REQUEST_CODE = 3; // 剪切图片
	public static final int TAKE_PHOTO_REQUEST_CODE = 2; // 通过拍照添加图片
	public static final int SELECT_PHOTO_REQUEST_CODE = 1; // 通过相册添加图片

	/**
	 * Values for Message.what that the fetch and update worker threads send to myHandler;
	 * myHandler also handles -1, -2, -3 and 505, which the workers derive from the server codes
	 * 202, 106, 101 and 505.
	 */
	public static final int GET_KNOWLEDGE_LIST = 1001;
	public static final int GET_KNOWLEDGE_SUCCESS = 100101;
	public static final int GET_KNOWLEDGE_FAILED = 100102;
	public static final int NETWORK_CONNECTION_FAILS = 100103;
	public static final int HTTP_TIMEOUT = 100104;

	public static final int UPDATE_KNOWLEDGE_LIST = 1002;
	public static final int UPDATE_KNOWLEDGE_SUCCESS = 100201;
	public static final int UPDATE_KNOWLEDGE_FAILED = 100202;
	
	private TextView topTextView = null;
	private ImageView goBack;

	private Button save;
	private ImageView headimg;
	private MyEditText areacode;
	private MyEditText telephone;
	private MyEditText mobilephone;
	private MyEditText email;
	private MyEditText dept;
	private MyEditText address;
	private MyEditText duty = null;
	private MyEditText company;
	private MyEditText name;
	private MyEditText englishname;
	private RadioGroup sexRadioGroup;
	private RadioGroup radiogroup_birthday;
	/**
	 * Read-only mode shows manButton and radiobtn_birthday_yes as plain text; edit mode hides them
	 * and shows the radio groups holding manButton_01/womanButton and
	 * radiobtn_birthday_yes_01/radiobtn_birthday_no.
	 */
	private TextView manButton;
	private RadioButton manButton_01;
	private RadioButton womanButton;
	private TextView radiobtn_birthday_yes;
	private RadioButton radiobtn_birthday_yes_01;
	private RadioButton radiobtn_birthday_no;
	/**
	 * birthday is the read-only date text and birthday_bt the edit-mode button that opens the date
	 * picker; reflushUI writes the same date to both.
	 */
	private TextView birthday;
	private Button birthday_bt;
	private EditText remark = null;

	/**
	 * Created and filled by the fetch worker thread only for server code "100", then read on the
	 * main thread after myHandler gets GET_KNOWLEDGE_SUCCESS; it stays null until then, and
	 * getUpdateData reads "imgurl" from it.
	 */
	private HashMap<String, String> clienteleInfo;
	/**
	 * Set to true at the end of every save-button tap and never reset here; it gates the customer
	 * chooser, the date picker, the back confirmation and whether a tap submits.
	 */
	private boolean isEdit = false;

	/**
	 * Replaced on each showProgressDialog call and set to null when dismissed.
	 */
	private GarratiaProgressDialog pbDialog;

	/**
	 * Form-encoded request body, written on the main thread just before a worker starts and read
	 * by that worker.
	 */
	private String map;

	/**
	 * contactId comes from the "id" extra; customerId comes from the fetched "customerid" or from
	 * the customer chooser's reply, and both go into the update JSON.
	 */
	private String contactId = "";
	private String customerId = "";

	/**
	 * Runs on the main thread and turns worker-thread outcomes into UI: every case first closes
	 * the progress dialog, then shows a result or moves to another screen.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				// Geocoding is asynchronous, so the map marker appears later in onGetGeoCodeResult
				// while reflushUI fills the fields right away.
				mAddress=clienteleInfo.get("address");
				if(mAddress!=null&&!mAddress.equals("")){
					mSearch.geocode(new GeoCodeOption().address(mAddress).city(""));
					}
				reflushUI();
				break;
			case GET_KNOWLEDGE_FAILED:
				closeProgressDialog();
				new MessageDialog(SecondClienteleContactDetailActivity.this,
						SecondClienteleContactDetailActivity.this).showDialog(
						getResources().getString(R.string.failure), true);
				break;
			case UPDATE_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				new MessageDialog(SecondClienteleContactDetailActivity.this,
						SecondClienteleContactDetailActivity.this).showDialog(
						"修改联系人信息成功", false);
				// setResult hands RESULT_OK back to a caller that started this screen for a result
				// before finish() closes it.
				Intent intent_01 = new Intent();
				intent_01.setClass(SecondClienteleContactDetailActivity.this,
						ClienteleContactListActivity.class);
				setResult(Activity.RESULT_OK, intent_01);
				
				finish();
				break;
			case UPDATE_KNOWLEDGE_FAILED:
				closeProgressDialog();
				new MessageDialog(SecondClienteleContactDetailActivity.this,
						SecondClienteleContactDetailActivity.this).showDialog(
						"修改联系人信息失败，请重试", false);
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			// -1 comes from server code 202: after the dialog it opens LoginActivity and closes
			// this screen.
			case -1:
				closeProgressDialog();
				new MessageDialog(SecondClienteleContactDetailActivity.this,
						SecondClienteleContactDetailActivity.this).showDialog(
						getResources().getString(R.string.session_tip), false);
				Intent intent = new Intent();
				intent.setClass(SecondClienteleContactDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// -2 comes from server code 106 and only shows a toast.
			case -2:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_no_data,
						Toast.LENGTH_SHORT).show();
				break;

			// -3 comes from server code 101: with no user name stored it goes to LoginActivity,
			// otherwise it only shows a toast.
			case -3:
				closeProgressDialog();
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent_o = new Intent();
					intent_o.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent_o);
					finish();
				} else {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				}
				break;
			// 505 mirrors the server code of the same value and also sends the user to
			// LoginActivity.
			case 505:
				closeProgressDialog();
				new MessageDialog(SecondClienteleContactDetailActivity.this,
						SecondClienteleContactDetailActivity.this).showDialog(
						getResources().getString(R.string.login_limitation),
						false);
				Intent intent_up = new Intent();
				intent_up.setClass(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent_up);
				finish();
				break;
			}

		}
	};

	/**
	 * Images to send with the next upload; the crop branch replaces the list with a single entry.
	 */
	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	private DisplayImageOptions optionsRound;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is set up when Config.USERNAME is null. The order matters: initView finds the
		// views that initData wires, and iniMaps creates mSearch before any address lookup runs.
		if (Config.USERNAME != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.secondclientelecontactinfo);
			initView();
			initData();
			iniMaps();
			// longitude and dimensions start at 0 and are written only by onGetGeoCodeResult; a
			// positive pair leads to a reverse lookup, otherwise a non-empty mAddress is geocoded.
			if(longitude>0&&dimensions>0){
				showDeatailMaps();
			}else if(mAddress!=null&&!mAddress.equals("")){
				mSearch.geocode(new GeoCodeOption().address(mAddress).city(""));
		}

		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from ExitApplication, forwards destroy to the map view and frees the
		// GeoCoder; mMapView is static, so nulling it drops the class-level view reference.
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
	}

	protected void onStart() {
		super.onStart();
		// AppData.foregroundFlag counts started activities; when it is 0 or less this start
		// broadcasts both download requests. Example: flag 0 sends both broadcasts and becomes 1;
		// another activity starting next sees 1 and sends nothing.
		if (AppData.foregroundFlag <= 0) {
			Intent intent_01 = new Intent("DownLoadsMyFriends");
			sendBroadcast(intent_01);
			Intent intent = new Intent("DownLoadWorkmates");
			sendBroadcast(intent);
		}
		AppData.foregroundFlag++;
	}

	protected void onStop() {
		super.onStop();
		// The guard keeps the shared counter from going below 0.
		if (AppData.foregroundFlag > 0) {
			AppData.foregroundFlag--;
		}
	}

	private String mAddress;
	private Button mButtonMaps;


	@Override
	protected void onResume() {
		super.onResume();
		// mMapView is null before iniMaps and after onDestroy, hence the check before forwarding
		// the lifecycle call.
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	private String picPath;

	/**
	 * Static, so every instance of this activity shares one reference; iniMaps assigns it and
	 * onDestroy clears it.
	 */
	static MapView mMapView = null;
	private BaiduMap baiduMap = null;

	/**
	 * longitude holds the longitude and dimensions the latitude of the last successful forward
	 * geocode; 0 means none has succeeded yet.
	 */
	private double longitude;
	private double dimensions;
	private GeoCoder mSearch;

	/**
	 * Binds the map view, hides its zoom controls, sets zoom level 17 and creates the GeoCoder
	 * with one listener for both lookup kinds. Both callbacks ignore null or error results; on
	 * success they center the map, clear earlier overlays and add one marker, so only the latest
	 * position is shown.
	 */
	void iniMaps() {
		mMapView = (MapView) findViewById(R.id.ibu_card_detail_bmapView);
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
		mSearch = GeoCoder.newInstance();

		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
				if (arg0 != null) {
					if (arg0.error == SearchResult.ERRORNO.NO_ERROR) {
						Log.e(AddClienteleContactActivity.class.getName(),
								"ReverseGeoCodeResult");
						LatLng currentLatLng = arg0.getLocation();
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(currentLatLng);
						baiduMap.animateMapStatus(u);
						baiduMap.clear();
						baiduMap.addOverlay((new MarkerOptions())
								.position(currentLatLng)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.iconmarka)));
						baiduMap.setMapStatus(MapStatusUpdateFactory
								.newLatLng(currentLatLng));
					}
				}

			}

			public void onGetGeoCodeResult(GeoCodeResult arg0) {
				if (arg0 != null) {
					if (arg0.error == SearchResult.ERRORNO.NO_ERROR) {
						// Only forward results update the stored coordinates, which the map button
						// later passes to IBUShowMaps.
						SecondClienteleContactDetailActivity.this.dimensions = arg0
								.getLocation().latitude;
						SecondClienteleContactDetailActivity.this.longitude = arg0
								.getLocation().longitude;
						Log.e(AddClienteleContactActivity.class.getName(),
								"GeoCodeResult");
						LatLng currentLatLng = arg0.getLocation();
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(currentLatLng);
						baiduMap.animateMapStatus(u);
						baiduMap.clear();
						baiduMap.addOverlay((new MarkerOptions())
								.position(currentLatLng)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.iconmarka)));
						baiduMap.setMapStatus(MapStatusUpdateFactory
								.newLatLng(currentLatLng));
					}
				}
			}
		});
	}

	void showDeatailMaps(){
		// LatLng takes latitude first, which is why dimensions comes before longitude.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(new LatLng(dimensions, longitude)));
	}
	
	/**
	 * Looks up every view and starts in read-only mode: text fields are disabled and the sex
	 * radios made unclickable. company and the birthday button stay enabled; their listeners check
	 * isEdit instead.
	 */
	public void initView() {
		mButtonMaps=(Button) findViewById(R.id.ibu_card_detail_btn);
		
		topTextView = (TextView) findViewById(R.id.toptext);
		topTextView.setSingleLine(true);

		goBack = (ImageView) findViewById(R.id.leftImage);
		save = (Button) findViewById(R.id.rightImage);

		headimg = (ImageView) findViewById(R.id.headImg);
		company = (MyEditText) findViewById(R.id.company);
		name = (MyEditText) findViewById(R.id.name);
		englishname = (MyEditText) findViewById(R.id.englishname);
		sexRadioGroup = (RadioGroup) findViewById(R.id.clientinfo_radiogroup_sex);
		radiogroup_birthday = (RadioGroup) findViewById(R.id.radiogroup_birthday);
		manButton = (TextView) findViewById(R.id.clientinfo_radiobtn_man);
		manButton_01=(RadioButton) findViewById(R.id.clientinfo_radiobtn_man_01);
		womanButton = (RadioButton) findViewById(R.id.clientinfo_radiobtn_woman);
		radiobtn_birthday_yes = (TextView) findViewById(R.id.radiobtn_birthday_yes);
		radiobtn_birthday_yes_01 = (RadioButton) findViewById(R.id.radiobtn_birthday_yes_01);
		radiobtn_birthday_no = (RadioButton) findViewById(R.id.radiobtn_birthday_no);
		dept = (MyEditText) findViewById(R.id.dept);
		areacode = (MyEditText) findViewById(R.id.areacode);
		telephone = (MyEditText) findViewById(R.id.telephone);
		mobilephone = (MyEditText) findViewById(R.id.mobilephone);
		email = (MyEditText) findViewById(R.id.email);
		address = (MyEditText) findViewById(R.id.address);
		duty = (MyEditText) findViewById(R.id.duty);
		remark = (EditText) findViewById(R.id.remark);
		birthday = (TextView) findViewById(R.id.birthday);
		birthday_bt = (Button) findViewById(R.id.birthday_bt);

		englishname.setEnabled(false);
		manButton_01.setClickable(false);
		womanButton.setClickable(false);
		name.setEnabled(false);
		dept.setEnabled(false);
		areacode.setEnabled(false);
		telephone.setEnabled(false);
		mobilephone.setEnabled(false);
		email.setEnabled(false);
		address.setEnabled(false);
		duty.setEnabled(false);
		remark.setEnabled(false);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void initData() {
		upLoadBiz = new UpLoadBiz(this);
		// Rounded avatar options with an 8-pixel corner radius, cached in memory and on disk; an
		// empty URI or a failed load shows default_head.
		optionsRound = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(8))
				.build();
		
		// Registers with ExitApplication; onDestroy removes it again.
		ExitApplication.getInstance().addActivity(this);
		
		mButtonMaps.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends type "0" plus the stored coordinates; both are 0 if no geocode has
				// succeeded.
				Bundle bundle = new Bundle();
				bundle.putString("type", "0");
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("dimensions", dimensions);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(SecondClienteleContactDetailActivity.this, IBUShowMaps.class);
				startActivity(intent);
			}
		});

		goBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Leaving without confirmation is only possible before edit mode; once isEdit is
				// set the GoBackDialog is shown.
				if (isEdit) {
					new GoBackDialog(SecondClienteleContactDetailActivity.this,
							SecondClienteleContactDetailActivity.this)
							.showDialog();
				} else {
					finish();
				}
			}
		});
		save.setText("编辑");
		save.setOnClickListener(new OnClickListener() {
			// Every tap switches the views to edit mode and validates, but only a tap made while
			// isEdit was already true and whose input passes sends message 0 to mHandler. Trace:
			// first tap, isEdit false, fields unlock, no upload, isEdit becomes true; second valid
			// tap uploads. Validation also runs on the first tap, so a loaded record that fails it
			// shows a toast then.
			public void onClick(View arg0) {
				save.setText("完成");

				birthday.setVisibility(View.GONE);
				birthday_bt.setVisibility(View.VISIBLE);

				radiobtn_birthday_yes.setVisibility(View.GONE);
				radiogroup_birthday.setVisibility(View.VISIBLE);

				manButton.setVisibility(View.GONE);
				sexRadioGroup.setVisibility(View.VISIBLE);

				englishname.setEnabled(true);
				name.setEnabled(true);
				dept.setEnabled(true);
				areacode.setEnabled(true);
				telephone.setEnabled(true);
				mobilephone.setEnabled(true);
				email.setEnabled(true);
				address.setEnabled(true);
				duty.setEnabled(true);
				remark.setEnabled(true);
				manButton_01.setClickable(true);
				womanButton.setClickable(true);

				if (validateInputData()) {
					if (isEdit) {

						Message msg = mHandler.obtainMessage(0);
						msg.sendToTarget();
					}
				}
				// Set after the check so the tap that enters edit mode never submits.
				isEdit = true;
			}
		});
		
		birthday_bt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Ignored in read-only mode, so the date can only change after the first
						// save tap.
						if (isEdit == true) {
						DateTimePicker(birthday);
						}
					}
				});
		headimg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Works in both modes; a cropped image is only queued and previewed, and it goes
				// out with the next submit.
				selectImage();				
			}
		});
		
		company.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN in edit mode starts the chooser with request code 0; returning
				// false leaves the touch to the view's own handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isEdit) {
						Intent intent = new Intent(
								SecondClienteleContactDetailActivity.this,
								ClienteleChooseActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("flag", "UpdateContact");
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				}
				return false;
			}
		});

		address.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Reacts only to key-up of Enter, so key-down returns false; the trimmed text
				// becomes mAddress and, if non-empty, is geocoded, moving the marker before the
				// contact is saved.
				if ((KeyEvent.KEYCODE_ENTER == keyCode)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					mAddress = address.getText().toString().trim();
					if (mAddress.length() > 0) {
						mSearch.geocode(new GeoCodeOption().address(
								SecondClienteleContactDetailActivity.this.mAddress)
								.city(""));
					}
					flag = true;
				}
				return flag;
			}
		});
		
		
		
		// Reads the "id" and "isedit" extras; without extras contactId stays empty and nothing is
		// fetched.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			contactId = bundle.getString("id");
			isedit = bundle.getString("isedit");
		}
		// The string "false" hides the save button and keeps the screen read-only; a missing or
		// other value leaves it visible.
		if (isedit != null && isedit.equals("false")) {
			save.setVisibility(View.INVISIBLE);
		}
		if (contactId != null && !"".equals(contactId)) {
			getClienteleContactById(contactId);
		}
		name.addTextChangedListener(TextWatcherUtil.mTextWatcher);
	}

	/**
	 * String flag from the intent, separate from the boolean isEdit.
	 */
	private String isedit = "";

	/**
	 * 根据联系人ID获取联系人详情
	 * 
	 * @param id
	 */
	public void getClienteleContactById(String id) {
		// Shows a progress dialog, builds "username=...&id=..." into map and posts it on a new
		// thread. The reply's JSON "code" decides the message: "100" copies the fields into a new
		// clienteleInfo; 106, 101, 202 and 505 map to -2, -3, -1 and 505; any other code or an
		// empty reply sends GET_KNOWLEDGE_FAILED.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&id=" + id;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				String code = "";
				JSONObject jo = null;
				Message message = new Message();

				try {
					result = NetUtil.HttpPost(Config.GET_CONTACT_INFO_URL, map,
							GET_KNOWLEDGE_SUCCESS);

					if (!"".equals(result)) {
						try {
							jo = JsonUtils.getObject(result);
							// If parsing fails, code stays empty and falls through to
							// GET_KNOWLEDGE_FAILED.
							code = jo.getString("code");

						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}

						// what is set before the fields are read: a missing key makes getString
						// throw JSONException, and the outer catch then overwrites what with
						// GET_KNOWLEDGE_FAILED, so the handler does not take that path as success.
						if ("100".equals(code)) {
							message.what = GET_KNOWLEDGE_SUCCESS;
							customerId = jo.getString("customerid");
							clienteleInfo = new HashMap<String, String>();
							clienteleInfo.put("name", jo.getString("name"));
							clienteleInfo.put("englishname",
									jo.getString("englishname"));
							clienteleInfo.put("birthday",
									jo.getString("birthday"));
							clienteleInfo.put("sex", jo.getString("sex"));
							clienteleInfo.put("isBirthdayReminder",
									jo.getString("isBirthdayReminder"));
							clienteleInfo.put("company",
									jo.getString("customername"));
							clienteleInfo.put("dept", jo.getString("dept"));
							clienteleInfo.put("areacode", jo.getString("areacode"));
							clienteleInfo.put("telephone",
									jo.getString("telephone"));
							clienteleInfo.put("mobilephone",
									jo.getString("mobilephone"));
							clienteleInfo.put("email", jo.getString("email"));
							clienteleInfo
									.put("address", jo.getString("address"));
							clienteleInfo.put("duty", jo.getString("duty"));
							clienteleInfo.put("remark", jo.getString("remark"));
							clienteleInfo.put("imgurl",
									jo.getString("imgurl"));

						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						}  else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = GET_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = GET_KNOWLEDGE_FAILED;
					}

				} catch (SocketTimeoutException ste) {
					System.out.println("" + ste.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException ce) {

					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_KNOWLEDGE_FAILED;
				}

				// Each path sends exactly one message, and that message is what closes the
				// progress dialog.
				myHandler.sendMessage(message);
			}

		}).start();
	}

	/**
	 * 根据联系人ID修改联系人详情
	 * 
	 * @param id
	 */
	public void updateClienteleContactInfoById(String id) {
		// Same pattern as the fetch, posting "username=...&data=" with getUpdateData passed
		// through NetUtil.encode; code "100" sends UPDATE_KNOWLEDGE_SUCCESS, which finishes the
		// screen with RESULT_OK.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = "username=" + Config.USERNAME;
		map += "&data=" + NetUtil.encode(getUpdateData());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				String code = "";
				JSONObject jo = null;
				Message message = new Message();
				try {
					result = NetUtil.HttpPost(Config.GET_UPDATE_CONTACT_URL,
							map, UPDATE_KNOWLEDGE_SUCCESS);
				
					if (!"".equals(result)) {
						try {
							jo = JsonUtils.getObject(result);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						
						if ("100".equals(code)) {
							message.what = UPDATE_KNOWLEDGE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("202".equals(code)) {
							message.what = -1;
						}  else if ("505".equals(code)) {
							message.what = 505;
						}else {
							message.what = UPDATE_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = UPDATE_KNOWLEDGE_FAILED;
					}

				} catch (SocketTimeoutException ste) {
					System.out.println("" + ste.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException ce) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = UPDATE_KNOWLEDGE_FAILED;
				}

				myHandler.sendMessage(message);
			}

		}).start();
	}

	private String getUpdateData() {
		// Builds the update JSON by hand, and every value goes through quote, so each is a JSON
		// string, sex included. Example: name "Li" with womanButton checked gives "name":"Li" and
		// "sex":"0". imgurl comes from clienteleInfo, so a successful fetch must have filled it
		// first.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":" + quote(contactId) + ",");
		sb.append("\"name\":" + quote(name.getText()) + ",");
		sb.append("\"englishname\":" + quote(englishname.getText()) + ",");
		sb.append("\"birthday\":" + quote(birthday.getText()) + ",");
		sb.append("\"sex\":" + quote(sexResult()) + ",");
		sb.append("\"isBirthdayReminder\":" + quote(getBirthday()) + ",");
		sb.append("\"customerId\":" + quote(customerId) + ",");
		sb.append("\"dept\":" + quote(dept.getText()) + ",");
		sb.append("\"duty\":" + quote(duty.getText()) + ",");
		sb.append("\"areacode\":" + quote(areacode.getText()) + ",");
		sb.append("\"telephone\":" + quote(telephone.getText()) + ",");
		sb.append("\"mobilephone\":" + quote(mobilephone.getText()) + ",");
		sb.append("\"email\":" + quote(email.getText()) + ",");
		sb.append("\"address\":" + quote(address.getText()) + ",");
		sb.append("\"remark\":" + quote(remark.getText()) + ",");
		sb.append("\"imgurl\":" + quote(clienteleInfo.get("imgurl")));
		sb.append("}");
		return sb.toString();
	}

	// 转义为JSON字符串值
	private static String quote(Object value) {
		// String.valueOf turns null into the text "null", so a missing value is sent as the string
		// "null"; JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
		// control characters.
		return JSONObject.quote(String.valueOf(value));
	}

	private int sexResult() {
		// Returns 0 for woman, 1 for man, and 1 when neither radio is checked.
		int sex = 1;
		if (womanButton.isChecked()) {
			sex = 0;
		} else if (manButton_01.isChecked()) {
			sex = 1;
		}
		return sex;
	}
	
	private String getBirthday() {
		// Returns "1" only when the yes radio is checked; the no radio or no choice both give "0".
		String reminder = "0";
		if (radiobtn_birthday_no.isChecked()) {
			reminder = "0";
		} else if (radiobtn_birthday_yes_01.isChecked()) {
			reminder = "1";
		}
		return reminder;
	}

	private void reflushUI() {
		String imgUrl = clienteleInfo.get("imgurl");
		// The default avatar is set only when there is no image URL. imgurl
		// must not be null here; a sex other than "1" or "0", such as an empty one, sets neither.
		if ("1".equals(clienteleInfo.get("sex"))) {
			manButton_01.setChecked(true);
			manButton.setText("男");
			if (imgUrl.length() == 0) {
				headimg.setImageResource(R.drawable.man);
			}
		} else if ("0".equals(clienteleInfo.get("sex"))) {
			womanButton.setChecked(true);
			manButton.setText("女");
			if (imgUrl.length() == 0) {
				headimg.setImageResource(R.drawable.woman);
			}
		}
		// A non-empty URL is loaded asynchronously with optionsRound into headimg.
		if (imgUrl.length() != 0)
		{
			imageLoader.displayImage(imgUrl, headimg, optionsRound, null);
		}	
		
		// null or empty counts as no reminder; otherwise the value is parsed as an int, which
		// throws NumberFormatException on non-numeric text, and values other than 0 or 1 leave
		// both radios unchanged.
		if(clienteleInfo.get("isBirthdayReminder") != null && !clienteleInfo.get("isBirthdayReminder").equals("")){
			if (Integer.parseInt(clienteleInfo.get("isBirthdayReminder")) == 1) {
				radiobtn_birthday_yes_01.setChecked(true);
				radiobtn_birthday_yes.setText("是");
			} else if (Integer.parseInt(clienteleInfo.get("isBirthdayReminder")) == 0) {
				radiobtn_birthday_no.setChecked(true);
				radiobtn_birthday_yes.setText("否");
			}
		}else{
			radiobtn_birthday_no.setChecked(true);
			radiobtn_birthday_yes.setText("否");
		}
		
		// Fills both the read-only and the edit-mode views, so switching modes needs no reload.
		topTextView.setText(clienteleInfo.get("name"));
		name.setText(clienteleInfo.get("name"));
		englishname.setText(clienteleInfo.get("englishname"));
		birthday.setText(clienteleInfo.get("birthday"));
		birthday_bt.setText(clienteleInfo.get("birthday"));
		company.setText(clienteleInfo.get("company"));
		duty.setText(clienteleInfo.get("duty"));
		dept.setText(clienteleInfo.get("dept"));
		areacode.setText(clienteleInfo.get("areacode"));
		telephone.setText(clienteleInfo.get("telephone"));
		mobilephone.setText(clienteleInfo.get("mobilephone"));
		email.setText(clienteleInfo.get("email"));
		remark.setText(clienteleInfo.get("remark"));
		address.setText(clienteleInfo.get("address"));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled chooser, camera, gallery or crop changes
		// nothing.
		if (resultCode == RESULT_OK) {

			if (requestCode == 0) {
				// 返回处理
				Bundle bundle = data.getExtras();
				// Reply from ClienteleChooseActivity: customerId is replaced even when
				// customerName is null, while the company text only changes for a non-null name.
				customerId = bundle.getString("customerId");
				String customerName = bundle.getString("customerName");

				if (customerName != null) {
					company.setText(customerName);
				}
			} 
			
			else if (requestCode == RESULT_LOAD_IMAGE) 
			{
				// Runs on its own thread because it queries the media provider and decodes, scales
				// and compresses the bitmap. The result is written to HEAD_ICON_DOWNLOADPATH plus
				// the user name plus ".jpg" and recorded as an ImageEntity, and message 0 then
				// starts the upload through mHandler.
				new Thread() 
				{
					public void run() 
					{
						Message msg = new Message();
		
						Uri selectedImage = data.getData();
			
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null, null);
						cursor.moveToFirst();
			
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						cursor.close();
											
						// When decoding returns null, b stays null, so no file is written, yet an
						// entry is still recorded with the target path.
						Bitmap mbitmap = ZoomInOrOut.decodeFile(picturePath, 400, 400, ZoomInOrOut.ScalingLogic.CROP);
						Bitmap scaledBitmap = null;
						Bitmap dst = null;
						ByteArrayInputStream b = null;
						if(mbitmap != null)
						{
							scaledBitmap = ZoomInOrOut.createScaledBitmap(mbitmap, 400, 400, ZoomInOrOut.ScalingLogic.CROP);
							// A 400 by 400 bitmap is inside both creatBitmap limits, so it is
							// scaled by 0.999999; compressImage then lowers JPEG quality until the
							// bytes fit 350 KB or quality 10 is reached.
							dst = creatBitmap(scaledBitmap);
							b = compressImage(dst);
						}
			
						mBackGroupImagePath = Config.HEAD_ICON_DOWNLOADPATH + Config.USERNAME + ".jpg";						
						if (b != null)
						{
							BitmapUtil.creatLocalFile(b, mBackGroupImagePath);
						}
						long time = System.currentTimeMillis();
						
						com.garratia.ibu.location.common.entity.ImageEntity imageEntity = new com.garratia.ibu.location.common.entity.ImageEntity();
						imageEntity.imageIconPath = picturePath;
						imageEntity.imagePath = mBackGroupImagePath;
						imageEntity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
						imageEntity.imgname = Config.USERNAME + ".jpg";
						File file = new File(picturePath);
						if (file != null) {
							imageEntity.size = (int) file.length();
						}
						// This branch does not clear imageEntities, so each image picked here adds
						// another entry, and every entry goes out with the next upload.
						imageEntities.add(imageEntity);
						msg.what = 0;
						mHandler.sendMessage(msg);
						// Config.isPic is set true when the picker opens and false here once the
						// picked image is handled.
						Config.isPic =false;
			
						if (scaledBitmap!=null&&!scaledBitmap.isRecycled()) {
							// 主动回收Bitmap
							scaledBitmap.recycle();
						}
						if (dst!=null&&!dst.isRecycled()) {
							// 主动回收Bitmap
							dst.recycle();
						}
					}
		
				}.start();
			} 
			else if (requestCode == RESULT_LOAD_PICTURE) 
			{
				// Camera result: the photo sits in the file behind the static uri set by
				// getTakePickIntent. It goes to the system crop activity for a square 132 by 132
				// output, and the reply arrives under CUT_PHOTO_REQUEST_CODE.
				new Thread() 
				{
					public void run() 
					{
						if (uri != null) 
						{
							Intent intent = new Intent("com.android.camera.action.CROP");
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("scale", true);
							intent.putExtra("crop", "true");
	
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
	
							intent.putExtra("outputX", 132);
							intent.putExtra("outputY", 132);
							intent.putExtra("return-data", false);
							intent.putExtra("noFaceDetection", true);
							startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
						}
					}
	
				}.start();
			} 
			else if (requestCode == SELECT_PHOTO_REQUEST_CODE) 
			{
				// Gallery result: the chosen content URI is also stored in uri, then cropped the
				// same way.
				Uri mImageCaptureUri = data.getData();
				uri = mImageCaptureUri;
				if (mImageCaptureUri != null) 
				{
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setData(mImageCaptureUri);
					intent.putExtra("scale", true);
					intent.putExtra("crop", true);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 132);
					intent.putExtra("outputY", 132);
					intent.putExtra("return-data", false);
					intent.putExtra("noFaceDetection", true);
					startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
				}
			}
			 else if (requestCode == CUT_PHOTO_REQUEST_CODE) 
			 {
					// Crop result: the cropped file's path replaces imageEntities with one entry,
					// and message 100 previews it; nothing is uploaded until the next submit. A
					// null path returns without changes other than Config.isPic.
					Config.isPic = false; 
					if (data != null) 
					{
						Uri imgUri = data.getData();
						String path = FileUtil.dataPath(getContentResolver(), imgUri);
						if (path == null) {
							return;
						}
						picPath = path;
						
						ImageEntity ientity = new ImageEntity();
						ientity.imageIconPath = "file:/"+picPath;
						ientity.imagePath = picPath;
						long time = System.currentTimeMillis();
						ientity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
						ientity.imgname = Config.USERNAME + ".jpg";
						imageEntities.clear();
						imageEntities.add(ientity);
						
						File file = new File(picPath);
						if (file != null) 
						{
							// The entry is already in the list, so setting its size afterwards
							// still updates the queued object.
							ientity.size = (int) file.length();
						}
						
						Message message = mHandler.obtainMessage(100);									
						message.sendToTarget();
					}
				}
			}
		}
	
	private boolean validateInputData() {
		// Checks name, company, mobile number (presence, then format) and, only when non-empty,
		// email, in that order; the first failure shows its toast and returns false.
		boolean result = false;
		String nameStr = name.getText().toString().trim();
		String comStr = company.getText().toString().trim();
		String telStr = telephone.getText().toString().trim();
		String mobStr = mobilephone.getText().toString().trim();
		String emailStr = email.getText().toString().trim();
		if ("".equals(nameStr)) {
			Toast.makeText(SecondClienteleContactDetailActivity.this, "请输入联系人姓名",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(comStr)) {
			Toast.makeText(SecondClienteleContactDetailActivity.this, "请选择联系人公司",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(mobStr)) {
			Toast.makeText(SecondClienteleContactDetailActivity.this, "请输入联系人手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (ValidateUtils.IsInvalidMobileNo(mobStr)) {
			Toast.makeText(SecondClienteleContactDetailActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (!"".equals(emailStr) && ValidateUtils.IsInvalidEmail(emailStr)) {
			Toast.makeText(SecondClienteleContactDetailActivity.this, "请输入正确的邮箱地址",
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}


	@Override
	protected void onPause() {
		// Dismisses any open progress dialog before pausing; a reply arriving later calls
		// closeProgressDialog again, which does nothing once pbDialog is null.
		closeProgressDialog();
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		// Back always finishes, even in edit mode, without the GoBackDialog that the on-screen
		// back image shows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	protected void showProgressDialog(String title, String message) {
		// Each call makes a new dialog and overwrites pbDialog, so only the latest one can be
		// closed through closeProgressDialog. Touches outside do not cancel it, but the back key
		// does.
		pbDialog = new GarratiaProgressDialog(SecondClienteleContactDetailActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false); // 不允许点击背景取消
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// pbDialog is cleared only when it was showing; a dialog that is not showing keeps its
		// reference.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Text of the date picked in DateTimePicker; both fields are always assigned the same value.
	 */
	String date;
	String fomatDate;

	public void DateTimePicker(final TextView showTextView) {

		// Shows a date-only dialog starting at today and writes the chosen date to showTextView on
		// confirm. Calendar months and monthOfYear are 0-based, hence the +1, and nothing is
		// zero-padded: year y, month index 4, day 3 gives "y-5-3". Confirming without moving the
		// picker writes today; cancel changes nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.datatiem_dialog, null);

		DatePicker DatePicker1 = (DatePicker) textEntryView
				.findViewById(R.id.adddaysheet_datapick);
		TimePicker TimePicker1 = (TimePicker) textEntryView
				.findViewById(R.id.adddaysheet_timepick);
		TimePicker1.setVisibility(View.GONE);

		Calendar c = Calendar.getInstance();

		int getYear = c.get(Calendar.YEAR);
		int getMonth = c.get(Calendar.MONTH) + 1;
		int getDay = c.get(Calendar.DATE);
		date = getYear + "-" + getMonth + "-" + getDay;
		fomatDate = getYear + "-" + getMonth + "-" + getDay;

		DatePicker1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						date = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						fomatDate = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
					}
				});

		TimePicker1.setIs24HourView(true);

		builder.setTitle("时间选择:");
		builder.setView(textEntryView);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// 将选择的日期显示到文本框
			public void onClick(DialogInterface dialog, int whichButton) {
					showTextView.setText(date);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();

	}
	
	

	void selectImage() {
		// Offers the camera or the gallery, and either choice sets Config.isPic. The camera path
		// needs mounted external storage and otherwise only shows a toast.
		final Context dialogContext = new ContextThemeWrapper(this,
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
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: {
							Config.isPic = true;
							String status = Environment
									.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
								doTakePhoto();// 用户点击了从照相机获取
							} else {
								Toast.makeText(getApplicationContext(),
										"无内存卡", Toast.LENGTH_LONG).show();
							}
						}
							break;
						case 1: {
							Config.isPic = true;
							doPickPhotoFromGallery();// 从相册中去获取
						}
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * RESULT_LOAD_IMAGE shares the value 2 with TAKE_PHOTO_REQUEST_CODE, and RESULT_LOAD_PICTURE
	 * is the camera request code; mBackGroupImagePath is static and shared by all instances.
	 */
	private static int RESULT_LOAD_IMAGE = 2;
	private static int RESULT_LOAD_PICTURE = 4;
	private static String mBackGroupImagePath = "";
	private String mFileImageName;

	protected void doTakePhoto() {

		// Creates AppConstants.PHOTO_DIR when absent and names the photo with the current
		// milliseconds followed by a random number from 1000 to 9999, since (random*9+1)*1000 lies
		// in [1000, 10000) before the int cast. The camera writes to that file and returns under
		// RESULT_LOAD_PICTURE.
		try {
			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR); // 照相后存放照片的地址
			if (!mCurrentPhotoFile.exists()) {
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("YAO", "" + iscreat);

			}
			mFileImageName = System.currentTimeMillis()
					+ String.valueOf((int) (((Math.random() * 9 + 1) * 1000)))
					+ ".jpg";
			mCurrentPhotoFile = new File(mCurrentPhotoFile, mFileImageName);
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, RESULT_LOAD_PICTURE);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG)
					.show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// Side effect: the static uri is set here so onActivityResult can find the photo once the
		// camera returns.
		uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	protected void doPickPhotoFromGallery() {
		// When no app handles ACTION_GET_CONTENT, the exception is caught and nothing happens.
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, SELECT_PHOTO_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Static, so it is shared across instances and holds the last camera file or gallery URI until
	 * one of those paths overwrites it.
	 */
	private static Uri uri = null;

	// 修改图片尺寸
	public static Bitmap creatBitmap(Bitmap bitmapImage) {
		// Shrinks the image to fit within 1280 by 752, keeping its aspect ratio by using the
		// smaller of the needed ratios. Example: 2560 by 1000 gives widthRatio 0.5 and heightRatio
		// 0.752, so s is 0.5 and the result is about 1280 by 500. An image already inside both
		// limits gets s 0.999999, a near-copy.
		int w = bitmapImage.getWidth();
		int h = bitmapImage.getHeight();
		int newWidth = 1280;
		int newHeight = 752;
		// 计算缩放比例
		double widthRatio = 0, heightRatio = 0, s = 0;
		if (w > 1280) {
			widthRatio = newWidth / (double) w;
		}
		if (h > 752) {
			heightRatio = newHeight / (double) h;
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
		} else {
			s = 0.999999;
		}
		Log.v("ViewImage", "---------------->>>s = " + s);

		float sw = 1, sh = 1;
		sw *= s;
		sh *= s;
		Matrix mx = new Matrix();
		mx.postScale(sw, sh);

		// createBitmap with the matrix and filtering returns a new scaled bitmap; the input bitmap
		// is left to the caller.
		Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx,
				true);
		return resizeBmp;
	}

	private UpLoadBiz upLoadBiz;

	// 压缩图片
	private ByteArrayInputStream compressImage(Bitmap image) {

		// Encodes as JPEG at quality 100, then re-encodes at 80, 70 and so on down to 10 while the
		// size, in whole KB, is over 350, that is 359424 bytes or more. Quality 90 is never tried
		// because options drops before the first retry; when it would reach 0 the loop stops and
		// the quality-10 bytes are kept even if still larger.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

		int options = 90;
		while (baos.toByteArray().length / 1024 > 350) { // 循环判断如果压缩后图片是否大于350kb,大于继续压缩
			options -= 10;// 每次都减少10
			if (options <= 0)
				break;
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}

		Log.e("test", "baos.toByteArray().length" + baos.toByteArray().length);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return isBm;

	}
	
	private void updateClientInfo(String url,String data,ArrayList<ImageEntity> imgList) {
		// Sends the data JSON and the image list through UpLoadBiz.UploadClientInfo. The reply
		// closes the progress dialog and shows a toast from its "code", with "100" for success and
		// anything else or a JSON error for failure; a null reply only closes the dialog. This
		// path neither sets a result nor finishes the screen.
		upLoadBiz.UploadClientInfo(url, imgList, new UICallBack() {

			@Override
			public void callInMain(String result) {
				if (result != null) {
					JSONObject jo = JsonUtils.getObject(result);
					closeProgressDialog();
					try {
						if (jo.getString("code").equals("100")) {
						    Toast.makeText(SecondClienteleContactDetailActivity.this, "修改成功",
									    Toast.LENGTH_SHORT).show();
					    
						} else {
						    Toast.makeText(SecondClienteleContactDetailActivity.this, "修改失败",
									    Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SecondClienteleContactDetailActivity.this, "修改失败",
								    Toast.LENGTH_SHORT).show();
					}
					
				} else {
					closeProgressDialog();
				}

			}
		}, data);
	}
	
	/**
	 * Handler for the submit and image flow: 0 starts the upload and 100 previews the cropped
	 * image. Returning false lets the Handler's own handleMessage run too, and for a plain Handler
	 * that does nothing.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0: 
				HashMap<String, String> textMap = new HashMap<String, String>();								
				map = "";
				map = "username=" + Config.USERNAME;
				map += "&data=" + getUpdateData();
				StringBuffer orignal = new StringBuffer();
				orignal.append(map);
				String signiture = CryptoUtil.SHA1(orignal.append(
						"&key=" + Config.KEY).toString());
				textMap.put("username", Config.USERNAME);
				textMap.put("data", getUpdateData());
				textMap.put("signiture", signiture);				
								
	    		// Shows the progress dialog that the upload callback later closes, then sends the
	    		// current form as JSON along with every queued image.
	    		showProgressDialog(getResources().getText(
							R.string.string_tip).toString(), getResources()
							.getText(R.string.waiting_tip).toString());
	    		updateClientInfo(Config.GET_UPDATE_CONTACT_URL,getUpdateData(),imageEntities);
			
				break;
			
			case 100:
				// picPath was set by the crop branch just before this message; the "file:/" prefix
				// turns it into a file URI for the image loader.
				imageLoader.displayImage(
						"file:/"+picPath, headimg, optionsRound, null); 
				break;

			default:
				break;

			}
			return false;
		}
		
	});
}
