/*
 * Shows one schedule report read-only, using the id passed in the intent. initData starts a worker
 * thread that posts the report id and username, parses the reply into this activity's fields and
 * sends a result code to mHandler. On success, getThemeDetail asks ThemeDeatilBiz for the attached
 * locations, images, voice clips and articles. showUI then posts message 100201, and that handler
 * case fills the views, comment list, table rows and map. A bottom menu offers comment, edit and
 * cancel. Comments are posted on another worker thread and appended when message 200 arrives.
 */
package com.belvolin.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvolin.AppData;
import com.belvolin.activity.IBULocationActivity;
import com.belvolin.adapter.IBUBCircleArticalAdapter;
import com.belvolin.adapter.IBUBCircleImageAdapter;
import com.belvolin.adapter.IBUBCircleVoiceAdapter;
import com.belvolin.customer.IBUCustomerAddActivity;
import com.belvolin.customer.adapter.IBUCustomerMenuAdapter;
import com.belvolin.manager.CopyManager;
import com.belvolin.schedule.adapter.IBUScheduleImgAdapter;
import com.iss.ua.common.utils.parser.JsonParser;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.activity.SaleChanceDetailActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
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
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.SlipButton;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;
import com.brinevo.ibu.model.RequestScheduleReplyModel;
import com.brinevo.ibu.model.ReviewSchedule_Model;
import com.brinevo.ibu.model.ScheduleReplyModel;
import com.brinevo.ibu.utils.AccessBitmap;
import com.brinevo.ibu.utils.ActivityStartUtils;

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
 * 日程详情页(显示)
 */
public class IBUScheduleDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Values for Message.what that the fetch thread sends to mHandler; ADD_DAYREPORT_LIST is also
	 * passed to NetUtil as the third argument of both posts.
	 */
	private static final int ADD_DAYREPORT_FAILED = 100202;
	private static final int ADD_DAYREPORT_LIST = 1002;
	private static final int ADD_DAYREPORT_SUCCESS = 100204;
	private static final int DAY_ADD_DAYREPORT_FAILED = 1007;
	private static final int HTTP_TIMEOUT = 100104;
	private static final int NETWORK_CONNECTION_FAILS = 100103;
	private static final int OTHER_ERROE = 1003;

	private ImageButton mImageButtonBack, mImageButtonSend;

	private TextView editTextTitle, editTextContent;

	private GridView mGridViewImage;

	private ListView mListViewVoice, mListViewArtical;

	public static int RESULT_LOAD_FILE = 11;

	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();

	private ArrayList<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();

	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();

	private ArrayList<LocationEntity> locationEntities = new ArrayList<LocationEntity>();
	
	/**
	 * Static, so one MapView reference is shared by every instance of this screen; releaseObjects
	 * sets it to null, which is why the lifecycle forwards check it first.
	 */
	static MapView mMapView = null;
	
	private MyListView pllv;
	
	private Button mButtonMap, bt_send;
	
	private RelativeLayout mRelativeLayoutMaps;

	private TextView mTextViewAddress;

	static View mPopView = null;

	int iZoom = 0;

	private Boolean isgetlocation = true;

	private String mLocationAddress = "";
	
	/**
	 * dimensions is passed as the first LatLng argument, so it is the latitude. Both stay 0 until
	 * the 100201 handler reads them from the first location entry.
	 */
	private double dimensions, longitude;
	
	private String toshare = "";
	private boolean isFirst = true;
	
	private double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private GarratiaProgressDialog pbDialog;
	// 列表的适配器
	private IBUBCircleArticalAdapter artAdapter;
	// 图片的适配器
	private IBUBCircleImageAdapter imgAdapter;
	// 语音的适配器
	private IBUBCircleVoiceAdapter vocAdapter;
	private GeoCoder mSearch;
	/**
	 * Built in case 100201 only when allList has entries, and rebuilt over allList in case 200
	 * after each posted comment.
	 */
	private MyAdapter myAdapter;
	private IBUCustomerMenuAdapter menuAdapter;
	private ListView popListView;
	
	
	private ArrayList<String> menu = new ArrayList<String>();
	/**
	 * Report id from the intent extra "id"; it goes into the detail request body and is handed to
	 * the edit screen.
	 */
	private String idString;
	
	// 工作日报主体数据
	private String behFlowId, dayReportId, title, desc, reportStartDate,
			reportEndDate, reportDailyCtype, projectId, customerId,
			map, res, tips;
	/**
	 * Compared with equals("true"), so any other server value, "false" included, hides the edit
	 * menu item and disables the public switch.
	 */
	private String isedit = "true";
	private String projectName = "点击选择项目";
	private String customerName = "点击选择客户";
	/**
	 * re_content holds the trimmed comment text for getReplyData; reply_ressult holds the raw post
	 * reply, parsed in case 200.
	 */
	private String re_content;
	private String reply_ressult;

	private TextView tvDate, tvAuth;
	
	ArrayList<WorkReport> workReports = new ArrayList<WorkReport>();
	ArrayList<WorkReport> workReportsBu = new ArrayList<WorkReport>();
	
	private PopupWindow popupWindow;
	private RelativeLayout relativeLayout;
	private Button btnBottom;
	//协同人
	private String work = "";
	/**
	 * Parsed from the server's "openflag"; an empty string counts as 0, and only 1 turns the
	 * public switch on.
	 */
	private int openflag = 0 ;
	private UITableView uITableView;
	private HorizontalListView horizontalListView;
	private IBUScheduleImgAdapter adapter;
	/**
	 * Head image URLs, one per entry of sharedId, built in initTableView; its size sets the width
	 * chosen by resetParms.
	 */
	private ArrayList<String> coop = new ArrayList<String>();
	private MyFriendUntil myFriendUntil;
	/**
	 * Six parallel lists, with one index per person in shareList, appended in reply order and
	 * passed together to IBUScheduleWorkDetailActivity.
	 */
	private ArrayList<String> sharedId = new ArrayList<String>();
	private ArrayList<String> sharedName = new ArrayList<String>();
	private ArrayList<String> sharedPhone = new ArrayList<String>();
	private ArrayList<String> sharedDeptId = new ArrayList<String>();
	private ArrayList<String> sharedDeptCode = new ArrayList<String>();
	private ArrayList<String> sharedDeptName = new ArrayList<String>();
	private ScrollView scrollView;
	
	/**
	 * Read from the grid in case 100201, after the first layout pass has given it a width, and
	 * split there into one, two or three columns.
	 */
	private int gridViewWidth = 0;
	private LinearLayout ll;
	private EditText et_content;
	/**
	 * Comments shown in pllv; case 100201 clears and refills it from the report reply, and case
	 * 200 appends one posted comment.
	 */
	private List<ReviewSchedule_Model> allList = new ArrayList<ReviewSchedule_Model>();
	private Dialog recordSendDialog;
	private View record_send_view;
	public ThemeDeatilBiz biz;
    private BaiduMap baiduMap = null;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibu_schedule_detail);
        // initView must run first: iniMaps sets a listener on mButtonMap, and initData wires
        // adapters to views it looked up. Results from the fetch started in initData arrive
        // through the handler after onCreate returns, so the geocoder exists by then.
        initView();
        iniMaps();
        initData();
        getAdress();
    }
    void iniMaps() {
    	// The geocoder lives for the whole activity and is destroyed in onDestroy.
    	mSearch = GeoCoder.newInstance();
		mMapView = (MapView) findViewById(R.id.ibu_bcircle_bmapView);
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17f));

		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The reverse-geocode callback clears all overlays before adding the marker, so
				// only the latest point is marked; the map is also re-centred on
				// result.getLocation().
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					Log.e(IBUScheduleDetailActivity.class.getName(),"onGetReverseGeoCodeResult");
					LatLng currentLatLng = result.getLocation();
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(currentLatLng);
					baiduMap.animateMapStatus(u);
					baiduMap.clear();
					baiduMap.addOverlay(new MarkerOptions()
							.position(currentLatLng).icon(
									BitmapDescriptorFactory
											.fromResource(R.drawable.iconmarka)));
					baiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLng(currentLatLng));
				}

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
				
				
			}
		});
		
		// Opens IBULocationActivity with type "100", the coordinates and the address. The values
		// are read at click time, so they are 0 and empty until a location has been shown.
		mButtonMap.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				bundle.putString("type", "100");
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("dimensions", dimensions);
				bundle.putString("name", mLocationAddress);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(IBUScheduleDetailActivity.this,
						IBULocationActivity.class);
				startActivity(intent);
			}
		});
		
	}
    void showDeatailMaps() {
		
		
			// Both coordinates must be positive. The default 0, or any negative value, takes the
			// else branch and only shows the "locating" toast.
			if (dimensions > 0 && longitude > 0) {
				mRelativeLayoutMaps.setVisibility(View.VISIBLE);

				mTextViewAddress.setVisibility(View.VISIBLE);
				mTextViewAddress.setText(mLocationAddress);

				// Appends a new entry stamped with the current device time to locationEntities,
				// the list the first location was read from, so each call grows it by one.
				LocationEntity entity = new LocationEntity();
				entity.locationinfo = mLocationAddress;
				
				entity.dimensions = String.valueOf(dimensions);
				entity.longitude = String.valueOf(longitude);

				long creatTime = System.currentTimeMillis();
				entity.createtime = DateFormat.format("yyyy-MM-dd kk:mm:ss",
						creatTime).toString();
				locationEntities.add(entity);
				
				
				// The answer arrives asynchronously in the listener registered in iniMaps, which
				// moves the map and places the marker.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(dimensions,longitude)));
				Log.e(IBUScheduleDetailActivity.class.getName(),mLocationAddress);
			} else {
				Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
			}
	}
	
	void initView() {
		mImageButtonBack = (ImageButton) findViewById(R.id.iv_ibu_sch_back);
		mGridViewImage = (GridView) findViewById(R.id.ibu_sch_detail_image);
		mListViewVoice = (ListView) findViewById(R.id.ibu_sch_voice);
		mListViewArtical = (ListView) findViewById(R.id.ibu_sch_artical);
		pllv = (MyListView)findViewById(R.id.lv);
		mTextViewAddress = (TextView) findViewById(R.id.ibu_bcircle_address);
		mRelativeLayoutMaps = (RelativeLayout) findViewById(R.id.rl_ibu_bircle_maps);
		mImageButtonSend = (ImageButton) findViewById(R.id.iv_ibu_sch_send);
		editTextTitle = (TextView) findViewById(R.id.ibu_bcircle_theme);
		editTextContent = (TextView) findViewById(R.id.ibu_bcircle_desc);
		
		mButtonMap = (Button) findViewById(R.id.ibu_bcircle_btnmap);
		relativeLayout = (RelativeLayout) findViewById(R.id.sch_detail_bk_rl);
		btnBottom = (Button) findViewById(R.id.sch_detail_btn_bottom);
		
		tvDate = (TextView) findViewById(R.id.ibu_sch_date);
		tvAuth = (TextView) findViewById(R.id.ibu_sch_auth);
		uITableView = (UITableView) findViewById(R.id.sch_det_uitableview);
		scrollView = (ScrollView) findViewById(R.id.sl_scrollview);
		ll= (LinearLayout)findViewById(R.id.ll);
    	et_content= (EditText)findViewById(R.id.et);
    	bt_send= (Button) findViewById(R.id.bt_send);
    	bt_send.setOnClickListener(this);
	}
	
	
	
	/**
	 * A new PopupWindow is built on every tap of the send icon, so the edit item always reflects
	 * the current isedit. Outside touches dismiss it, and the dismiss listener hides the backdrop
	 * layout shown by onClick.
	 */
	void initPopWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.zcy_customer_menu, null);
		view.findViewById(R.id.rcpl).setOnClickListener(this);
		if (isedit.equals("true")) {
			view.findViewById(R.id.rcbj).setOnClickListener(this);
		} else {
			view.findViewById(R.id.rcbj).setVisibility(View.GONE);
		}
		view.findViewById(R.id.rcqx).setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		//取消弹窗时，影藏按钮
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				relativeLayout.setVisibility(View.GONE);
			}
		});
	}
	
	void initData() {
		
		// biz and myFriendUntil must exist before the fetch chain reaches getThemeDetail and
		// initTableView.
		myFriendUntil = new MyFriendUntil(this);
		biz = new ThemeDeatilBiz(this);
		idString = getIntent().getStringExtra("id");
		mImageButtonSend.setOnClickListener(this);
		mImageButtonBack.setOnClickListener(this);
		
		imgAdapter = new IBUBCircleImageAdapter(this, imageEntities, mHandler);
		imgAdapter.setDelete(false);
		mGridViewImage.setAdapter(imgAdapter);

		vocAdapter = new IBUBCircleVoiceAdapter(this, voiceEntities);
		vocAdapter.setDelete(false);
		mListViewVoice.setAdapter(vocAdapter);

		artAdapter = new IBUBCircleArticalAdapter(this, articalEntities);
		mListViewArtical.setAdapter(artAdapter);
		
		pllv.setOnItemClickListener(this);
		adapter = new IBUScheduleImgAdapter(this,coop);
		record_send_view = getLayoutInflater().inflate(R.layout.record_send_dialog, null);
		recordSendDialog = new Dialog(this, R.style.dialog);
		recordSendDialog.setContentView(record_send_view);
		recordSendDialog.setCancelable(false);
		// Registered with ExitApplication here and removed again in onDestroy.
		ExitApplication.getInstance().addActivity(this);
		// Starts the fetch; everything shown on the page comes from the chain that begins here.
		getDayWorkReportDeatil();
		
		editTextContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CopyManager.copyContent(IBUScheduleDetailActivity.this, "日程", editTextContent.getText().toString());
				// Returning false leaves the long click unconsumed, so the view's own long-press
				// handling still runs after the copy.
				return false;
			}
		});
	}
	
	/**
	 * These run only from the handler on the main thread; refreshArtical skips the notify when
	 * there are no articles.
	 */
	private synchronized void refreshImage() {
		imgAdapter.notifyDataSetChanged();
	}

	private synchronized void refreshVoice() {
		vocAdapter.notifyDataSetChanged();
	}

	private synchronized void refreshArtical() {
		if (articalEntities.size() > 0) {
			artAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		releaseObjects();
		ExitApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * Setting mHandler to null is what makes late results from the fetch thread and showUI be
	 * dropped.
	 */
	private void releaseObjects() {
		mMapView = null;
		mPopView = null;
		recordSendDialog=null;
		record_send_view=null;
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
		mImageButtonSend = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (AppData.foregroundFlag <= 0) {
			Intent intent10 = new Intent("DownLoadsMyFriends");
			sendBroadcast(intent10);
			Intent intent11 = new Intent("DownLoadWorkmates");
			sendBroadcast(intent11);
		}
		AppData.foregroundFlag++;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A stop drops the XMPP connection, and onRestart logs in again; a finishing screen hands
		// the shared connection back to the screen below it.
		if (!isFinishing()) {
			XMPPService.getInstance(this).disconnect();
		}
		// The count never goes below 0, so an unmatched stop cannot leave it negative.
		if (AppData.foregroundFlag > 0) {
			AppData.foregroundFlag--;
		}
    }
	public String getAdress() {
		
		return null;
	}
	/**
	 * Multiplies by density and rounds, so it turns dp into pixels. For example, density 2.0 and
	 * 45 give 45 * 2.0 + 0.5 = 90.5, truncated to 90.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
	
	/**
	 * Each call creates a new dialog and overwrites pbDialog. Back can cancel it, but touching
	 * outside cannot.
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
	 * The reference is cleared only when the dialog is still showing; after a back-key cancel it
	 * stays set, and later calls do nothing.
	 */
	protected void closeProgressDialog() {
		if (null != pbDialog) {
			if (pbDialog.isShowing()) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		XMPPService.getInstance(this).Login();
	}
	
	/**
	 * 显示进度条并在后台获取日程详情
	 */
	public void getDayWorkReportDeatil() {	
		
		// The dialog stays open until a handler error case or the getThemeDetail callback closes
		// it.
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		
		map = "";
		// Form body, for example username=u1&id=42; it is kept in the map field for the request.
		map = "username=" + Config.USERNAME;
		map += "&id=" + idString;
		
		// Network I/O runs off the main thread. The result travels back as a Message to mHandler,
		// which was created with the activity on the main thread.
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {

					// res is kept in a field because case 100201 parses the same reply again for
					// its comment list.
					res = (NetUtil.HttpPost(
							Config.GET_DAYREPORT_INFO_URL, map,
									Integer.valueOf(ADD_DAYREPORT_LIST)));

					if (!"".equals(res)) {
						
						// 取得code
						try {
							// Each getString throws JSONException on a missing key, which stops
							// parsing at that key. Fields read before it keep their new values, so
							// a reply whose "code" is "100" still counts as success.
							JSONObject jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							tips = jo.getString("tip");
							behFlowId = jo.getString("behFlowId");
							dayReportId = jo.getString("reportId");
							title = jo.getString("reportTitle");
							desc = jo.getString("reportContent");
							toshare = jo.getString("toshare");
							String oflag = jo.getString("openflag");
							// An empty openflag becomes "0". A non-numeric value throws
							// NumberFormatException, which the outer catch turns into
							// DAY_ADD_DAYREPORT_FAILED.
							openflag = Integer.parseInt(oflag.length()==0?"0":oflag);
							reportStartDate = jo.getString("reportStartDate");
							reportEndDate = jo.getString("reportEndDate");
							isedit = jo.getString("isedit");
							projectId = jo.getString("projectId");
							customerId = jo.getString("customerId");
							projectName = jo.getString("projectName");
							reportDailyCtype = jo.getString("reportDailyCtype");
							customerName = jo.getString("customerName");
							JSONArray ja = jo.getJSONArray("shareList");
							
							// getDayWorkReportDeatil runs once per instance from initData, so the
							// six shared lists start empty and end up the same length.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								sharedId.add(joo.getString("employeeid"));
								sharedName.add(joo.getString("employeename"));
								sharedPhone.add(joo.getString("phone"));
								sharedDeptId.add(joo.getString("departmentid"));
								sharedDeptCode.add(joo.getString("departmentcode"));
								sharedDeptName.add(joo.getString("departmentname"));
							}
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Maps the server code to a handler case: 100 leads to getThemeDetail, 202
						// to the login screen, 505 to the login screen with a limitation notice,
						// 101 to the parameter check, and 707 to the tip toast.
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
						}  else {
							message.what = ADD_DAYREPORT_FAILED;
						}

					} else {
						message.what = DAY_ADD_DAYREPORT_FAILED;
					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException ce) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = DAY_ADD_DAYREPORT_FAILED;

				}
				// The handler is null once the activity has been destroyed; the result is then
				// dropped.
				if (mHandler != null && message != null) {
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	public void getThemeDetail() {
		// The detail request is keyed by behFlowId from the report reply, so it works only after a
		// successful fetch has set that field.
		ThemeRequesEntity t = new ThemeRequesEntity();
		t.behid = behFlowId;
		biz.getDetailTheme(AppConstants.THEMELIST2, t, new UICallBack() {

			@Override
			public void callInMain(String resp) {
				
				// A null response or any code other than 100 still renders the page from the
				// report fields alone. Only code 100 adds locations, images, voice and file entries. The
				// null checks cover lists that releaseObjects sets to null after onDestroy.
				if (resp != null) {
					Type type = new TypeToken<ThemeDetailEntity>() {
					}.getType();
					ThemeDetailEntity responseEntity = (ThemeDetailEntity) JsonParser
							.json2Object(resp, type);
					// Closes the progress dialog opened by getDayWorkReportDeatil before rendering
					// starts.
					closeProgressDialog();
					if (responseEntity.code == 100) {
						
						if (locationEntities != null) {
							locationEntities.addAll(responseEntity.locationitems);
						}
						if (imageEntities != null) {
							imageEntities.addAll(responseEntity.imgitems);
						}
						if (voiceEntities != null) {
							voiceEntities.addAll(responseEntity.mediaitems);
						}
						if (articalEntities != null) {
							articalEntities.addAll(responseEntity.artitems);
						}
						
						showUI();
					} else if (responseEntity.code == 106) {
						
						showUI();
					} else {
					
						showUI();
					}
				} else {
					closeProgressDialog();
					showUI();
				}

			}

		});
	}
	
	private void showUI() {
		
		// Rendering always goes through message 100201, so it runs in handleMessage on the
		// handler's looper rather than here. After releaseObjects the handler is gone.
		if (mHandler != null) {
			Message message = mHandler.obtainMessage(100201);
			message.sendToTarget();
		}
	}
	
	/**
	 * Sizes the collaborator strip from the number of heads: one gives 45 wide, two give 90, and
	 * any other count gives 135, always 45 high. At density 2 that is 90, 180 or 270 by 90 pixels.
	 * It must run after coop is filled and horizontalListView is assigned.
	 */
	private void resetParms() {
		RelativeLayout.LayoutParams ll = null;
		if (coop.size() == 1) {			
			ll = new RelativeLayout.LayoutParams(px2dip(this, 45), px2dip(this, 45));
			ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (coop.size() == 2) {
			ll = new RelativeLayout.LayoutParams(px2dip(this, 90), px2dip(this, 45));
			ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			ll = new RelativeLayout.LayoutParams(px2dip(this, 135), px2dip(this, 45));
			ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if (ll != null) {		
			horizontalListView.setLayoutParams(ll);
		}

	}
	
	// 创建并init
		void initTableView(boolean isAdd, String proName) {
			UITableViewClickListener clickListener = new UITableViewClickListener();
			uITableView.setClickListener(clickListener);
			// 设置每项的Y方向高度
			uITableView.setItemHeight(px2dip(this, 50));
			
			RelativeLayout groupView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item3, null);
			TextView groupTitleView = (TextView) groupView.findViewById(R.id.tv_title);
			groupTitleView.setText("是否公开");
			groupTitleView.setTextColor(Color.rgb(0, 0, 0));
			groupTitleView.setTextSize(16);
			SlipButton groupSlipButton = (SlipButton) groupView.findViewById(R.id.sbtn_info);
			groupSlipButton.SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {

				@Override
				public void OnChanged(boolean CheckState) {

				}
			});
			// The switch only shows the stored state; it is disabled when the report is not
			// editable.
			if (openflag == 1) {
				groupSlipButton.SetHistoryChosen(true);
			} else {
				groupSlipButton.SetHistoryChosen(false);
			}
			if (!isedit.equals("true")) {
				groupSlipButton.setEnabled(false);
			}
			ViewItem viewItemOpen= new ViewItem(groupView);
			viewItemOpen.setClickable(false);
			uITableView.addViewItem(viewItemOpen);
			uITableView.commitStep();
			

			RelativeLayout workView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item4, null);
			TextView workTitleView = (TextView) workView.findViewById(R.id.tv_title);
			workTitleView.setText("工作协同");
			workTitleView.setTextColor(Color.rgb(0, 0, 0));
			workTitleView.setTextSize(16);
			horizontalListView = (HorizontalListView) workView.findViewById(R.id.tv_subtitle);
			ImageButton ib = (ImageButton) workView.findViewById(R.id.chevron);
			ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(IBUScheduleDetailActivity.this, IBUScheduleWorkDetailActivity.class);
					intent.putStringArrayListExtra("sharedId", sharedId);
					intent.putStringArrayListExtra("sharedName", sharedName);
					intent.putStringArrayListExtra("sharedPhone", sharedPhone);
					intent.putStringArrayListExtra("sharedDeptId", sharedDeptId);
					intent.putStringArrayListExtra("sharedDeptCode", sharedDeptCode);
					intent.putStringArrayListExtra("sharedDeptName", sharedDeptName);
					intent.putStringArrayListExtra("sharedUrl", coop);
					startActivity(intent);
				}
			});
			// Each shared employee gets the locally known head URL; a blank one falls back to
			// Config.EMPLOYEEIMAGE. The result is one coop entry per sharedId entry.
			for (String str : sharedId) {
				
				String url=myFriendUntil.getHeadUrlByID(str);
				if(url.trim().length()==0)
					url=Config.EMPLOYEEIMAGE;
				coop.add(url);
			}
			 resetParms();
			horizontalListView.setAdapter(adapter);
			ViewItem viewItemWork = new ViewItem(workView);
			uITableView.addViewItem(viewItemWork);
			uITableView.commitStep();// //提交
			

			RelativeLayout proView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
			TextView proTitleView = (TextView) proView.findViewById(R.id.tv_title);
			proTitleView.setText("工作性质");
			proTitleView.setTextColor(Color.rgb(0, 0, 0));
			proTitleView.setTextSize(16);
			TextView tvPro= (TextView) proView.findViewById(R.id.tv_subtitle);
			tvPro.setGravity(Gravity.RIGHT);
			tvPro.setText(proName);
			ViewItem viewItemPro = new ViewItem(proView);
			uITableView.addViewItem(viewItemPro);
			uITableView.commitStep();// //提交

			
			// isAdd is true only for report type "1", the only type with a customer and a sales
			// chance to show.
			if (isAdd) {
				RelativeLayout relativeLayoutCusName = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1,null);
				TextView cusNameTitleView = (TextView) relativeLayoutCusName.findViewById(R.id.tv_title);
				cusNameTitleView.setText("客户名称");
				cusNameTitleView.setTextColor(Color.rgb(0, 0, 0));
				cusNameTitleView.setTextSize(16);
				TextView tvCusName = (TextView) relativeLayoutCusName.findViewById(R.id.tv_subtitle);
				tvCusName.setGravity(Gravity.RIGHT);
				tvCusName.setTextColor(Color.rgb(0, 0, 255));
				tvCusName.setText(customerName);
				ViewItem viewItemCusName = new ViewItem(relativeLayoutCusName);
				uITableView.addViewItem(viewItemCusName);
				uITableView.commitStep();// //提交

				RelativeLayout relativeLayoutProName = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chat_setting_item1, null);
				TextView proNameTitleView = (TextView) relativeLayoutProName.findViewById(R.id.tv_title);
				proNameTitleView.setText("销售机会");
				proNameTitleView.setTextColor(Color.rgb(0, 0, 0));
				proNameTitleView.setTextSize(16);
				TextView tvProName = (TextView) relativeLayoutProName.findViewById(R.id.tv_subtitle);
				tvProName.setGravity(Gravity.RIGHT);
				tvProName.setTextColor(Color.rgb(0, 0, 255));
				tvProName.setText(projectName);
				ViewItem viewItemProName = new ViewItem(relativeLayoutProName);
				uITableView.addViewItem(viewItemProName);
				uITableView.commitStep();// //提交
			}
		}
	

	/**
	 * Gives a ListView the full height of all its rows. Each item is built and measured
	 * unconstrained, then the dividers between them are added. For example, 3 rows of 60px with
	 * 2px dividers give 180 + 2 * 2 = 184.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            // pre-condition  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            if (listItem != null) {
                listItem.measure(0, 0); // 计算子项View 的宽高  
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
            }
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight  + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
}
	
	@Override
	public void onClick(View v) {
		// Handles the back icon, the send icon that opens the menu, the comment send button, and
		// the three menu items.
		switch (v.getId()) {
		case R.id.iv_ibu_sch_back://返回
			finish();
			break;
		case R.id.iv_ibu_sch_send:
			// The backdrop is shown first; the popup's dismiss listener hides it again.
			relativeLayout.setVisibility(View.VISIBLE);
			initPopWindow();
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(btnBottom, Gravity.BOTTOM, 0, 0);
			}
			break;//底部菜单
		case R.id.bt_send:
			// The input bar is hidden before the text is checked. Empty or whitespace-only text
			// only shows a toast.
			ll.setVisibility(View.GONE);
			String content =et_content.getText().toString().trim();
			if(!TextUtils.isEmpty(content)){
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
				Date nowTime=new Date();
				format.format(nowTime);
				re_content= et_content.getText().toString().trim();
				// Overwrites map with the JSON comment body; the report fetch has already finished
				// with its form body.
				map = getReplyData();
				new Thread() {
					public void run() {
						try {
							// The reply is stored before message 200 is sent, so the handler reads
							// it only after it is written. Any exception here, including a null
							// handler, is only printed and sends no message.
							reply_ressult=NetUtil.NewHttpPost(Config.IBU_BCIRCLECOMMENT1, NetUtil.encode(map), Config.USERNAME,ADD_DAYREPORT_LIST);
							Message message = Message.obtain();
							message.what = 200;
							mHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}else{
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rcpl://评论
			// Shows the input bar, asks the input method to show the keyboard for et_content, then
			// closes the menu.
			ll.setVisibility(View.VISIBLE);
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(et_content, 0);
			popupWindow.dismiss();
			break;
		case R.id.rcbj://编辑
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}			
			// Editing opens IBUScheduleActivity with the same id and finishes this screen, so the
			// detail is fetched fresh when reopened.
			if (isedit.equals("true")) {
				Intent intent2 = new Intent();
				intent2.setClass(IBUScheduleDetailActivity.this, IBUScheduleActivity.class);
				intent2.putExtra("idString", idString);
				startActivity(intent2);
				finish();
			} else {
				Toast.makeText(IBUScheduleDetailActivity.this, "您只能编辑今天的日程",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rcqx:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;//取消菜单
		default:
			break;
		}
	}
	
	// 点击item事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	
	/**
	 * Every result from a worker thread or callback arrives here on the main thread. Returning
	 * false also lets the Handler's own handleMessage run.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Case 6 repeats the edit-menu behaviour, and case 7 only closes the menu.
			case 6://关闭popupWindow
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				
				if(isedit.equals("true")){
					
					Intent intent2 = new Intent();
					intent2.setClass(IBUScheduleDetailActivity.this, IBUScheduleActivity.class);
					intent2.putExtra("idString", idString);
					startActivity(intent2);
					finish();
				}
				
				else{
					Toast.makeText(IBUScheduleDetailActivity.this, "没有编辑权限",Toast.LENGTH_SHORT).show();
				}
				 
				break;
			case 7:
				if (popupWindow.isShowing()) {//关闭popupWindow
					popupWindow.dismiss();
				}
				break;
				//评论成功发送
			case 200:
				closeProgressDialog();
				Gson gsons = new Gson();
				// Only the first entry of the reply's commentList is added. A new adapter is built
				// over allList so the added comment shows. A reply without comments is a failure.
				ScheduleReplyModel scheduleReplyModel = gsons.fromJson(reply_ressult, ScheduleReplyModel.class);
				if (scheduleReplyModel == null || scheduleReplyModel.commentList == null || scheduleReplyModel.commentList.isEmpty()) {
					Toast.makeText(IBUScheduleDetailActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(IBUScheduleDetailActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
				String commentId = scheduleReplyModel.commentList.get(0).commentId;
				String comments = scheduleReplyModel.commentList.get(0).comments;
				String replyUsername = scheduleReplyModel.commentList.get(0).replyUsername;
				String replyDate = scheduleReplyModel.commentList.get(0).replyDate;
				ReviewSchedule_Model rcm = new ReviewSchedule_Model();
				rcm.comments=comments;
				rcm.replyDate=replyDate;
				rcm.replyUsername=replyUsername;
				allList.add(rcm);
				myAdapter = new MyAdapter(getApplicationContext(),allList);
				pllv.setAdapter(myAdapter);
				et_content.setText("");
				break;
			// A successful report fetch moves on to the attachment request; the progress dialog
			// stays open until that callback closes it.
			case ADD_DAYREPORT_SUCCESS://取得数据
				getThemeDetail();				
				break;
			
			case NETWORK_CONNECTION_FAILS://网络异常
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			
			case HTTP_TIMEOUT://请求连接超时
				closeProgressDialog();
				Toast.makeText(IBUScheduleDetailActivity.this, R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			
			case DAY_ADD_DAYREPORT_FAILED://页面工作日报信息请求失败
				closeProgressDialog();
				Toast.makeText(IBUScheduleDetailActivity.this, tips,
						Toast.LENGTH_SHORT).show();
				break;
				
			case ADD_DAYREPORT_FAILED:
				closeProgressDialog();
				Toast.makeText(getApplication(), tips,
						Toast.LENGTH_SHORT).show();
				break;
			
			// Server code 202: shows the session notice, opens the login screen and finishes this
			// one.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT).show();
				ActivityStartUtils.jump(IBUScheduleDetailActivity.this, LoginActivity.class);
					finish();
				break;
			
			// Server code 101: with a non-blank Config.USERNAME only a toast is shown; otherwise
			// the user is sent to log in.
			case -3://get_list_pramater_error 获取列表参数错误
				
				closeProgressDialog();
				if (Config.USERNAME != null
						&& !Config.USERNAME.trim().equals("")) {
					Toast.makeText(getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				} else {

					closeProgressDialog();
					ActivityStartUtils.jump(IBUScheduleDetailActivity.this, LoginActivity.class);
						finish();
				}
				
				break;

			// Server code 505: shows the login-limitation notice, then the same login jump.
			case 505:
				
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				ActivityStartUtils.jump(IBUScheduleDetailActivity.this, LoginActivity.class);
				finish();
				
				break;
		
			case 100105://数据获取出错
				closeProgressDialog();
				Toast.makeText(IBUScheduleDetailActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
				
			case OTHER_ERROE:
				closeProgressDialog();
				Toast.makeText(IBUScheduleDetailActivity.this, tips,
						Toast.LENGTH_SHORT).show();
				break;
				
			// Final render, posted by showUI. It re-reads the comment list from res, sizes the
			// image grid, fills the text fields, builds the table rows and, when there is a
			// location, shows the map.
			case 100201:
				
				gridViewWidth = mGridViewImage.getWidth();
				Gson gson = new Gson();
				RequestScheduleReplyModel requestScheduleReplyModel = gson.fromJson(res, RequestScheduleReplyModel.class);
				List<RequestScheduleReplyModel.CommentList> request_commentList = requestScheduleReplyModel.commentsList;
				allList.clear();
				if (request_commentList != null) {
					allList.addAll(request_commentList);
				}
				// Column width comes from the measured grid width. With 900px, one image gets 900
				// in a single column, two get 450 each in two columns, and other counts get 300
				// with the layout's column count.
				if (imageEntities.size() == 1) {
					imgAdapter.setLayout(true);
					mGridViewImage.setColumnWidth(gridViewWidth);
					mGridViewImage.setNumColumns(1);
				} else if (imageEntities.size() == 2) {
					imgAdapter.setLayout(true);
					mGridViewImage.setColumnWidth(gridViewWidth / 2);
					mGridViewImage.setNumColumns(2);
				} else {
					mGridViewImage.setColumnWidth(gridViewWidth / 3);
				}
				imgAdapter.setGridWidth(gridViewWidth);
				
				editTextTitle.setText(title);
				editTextContent.setText(desc);
				// Only the first ten characters of each date are shown; a value shorter than ten
				// characters throws here.
				tvDate.setText(reportStartDate.subSequence(0, 10) + " 至  " + reportEndDate.subSequence(0, 10));
				tvAuth.setText("由" + toshare + "发布");
				// With no comments, myAdapter keeps its earlier value, which is null on the first
				// render, so the list is shown empty.
				if(allList.size()>0){
					myAdapter = new MyAdapter(IBUScheduleDetailActivity.this,allList);
				}
			 
				pllv.setAdapter(myAdapter);
				
				scrollView.smoothScrollTo(0, 0);//设置顶部
				refreshImage();
				refreshVoice();
				refreshArtical();
				
				// Type codes 1, 2 and 3 choose the work-type label; any other value adds no table
				// rows.
				if (reportDailyCtype.equals("1")) {
					initTableView(true, "客户维护");
				} else if (reportDailyCtype.equals("2")) {
					initTableView(false, "新客拜访");
				} else if (reportDailyCtype.equals("3")) {
					initTableView(false, "其他");
				}
			
				// Only the first location drives the map. showDeatailMaps then appends one more
				// entry to the same list.
				if (locationEntities.size() > 0) {
					dimensions = Double.parseDouble(locationEntities.get(0).dimensions);
					longitude = Double.parseDouble(locationEntities.get(0).longitude);
					mLocationAddress = locationEntities.get(0).locationinfo;
					showDeatailMaps();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Builds the comment JSON by hand. JSONObject.quote adds the surrounding quotes and escapes
	 * the text, so ab"c becomes "ab\"c". dayReportId is inserted between quotes as it is, and both
	 * reply-to fields are sent empty.
	 */
	String getReplyData(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"id\":\"" + dayReportId + "\",");
	    sb.append("\"comments\":" + JSONObject.quote(re_content) + ",");
	    sb.append("\"replyToAccount\":\"\",");
	    sb.append("\"replyToUsername\":\"\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Renders comment rows from the given list; it holds the list by reference, so callers add to
	 * it and then call setAdapter.
	 */
	public class MyAdapter extends BaseAdapter {
		public List<ReviewSchedule_Model> lists;
		public Context context;
		public MyAdapter() {
		}
		
		public MyAdapter(Context context2,List<ReviewSchedule_Model> lists2) {
			this.lists = lists2;
			this.context = context2;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null only for an empty list; any other position is looked up directly.
			if (lists.size() > 0) {
				return lists.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentHolder cHolder = null;
			View v = convertView;
			// A new row view is inflated only when there is none to reuse. Its holder is stored as
			// the tag, so recycled rows skip the findViewById calls.
			if (convertView == null) {
				v = View.inflate(context, R.layout.item_report, null);
				cHolder = new CommentHolder();
				cHolder.iv_headview = (ImageView) v.findViewById(R.id.iv_headview);
				cHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				cHolder.tv_data = (TextView) v.findViewById(R.id.tv_data);
				cHolder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				v.setTag(cHolder);
			} else {
				cHolder = (CommentHolder) v.getTag();
			}
			AccessBitmap.getBitmapUtils(context).display(cHolder.iv_headview, UserUtil.getHead(context));
			cHolder.tv_time.setText(lists.get(position).replyDate);
			cHolder.tv_data.setText(lists.get(position).comments);
			cHolder.tv_name.setText(lists.get(position).replyUsername+" : ");
			return v;
		}

		private class CommentHolder {
			public ImageView iv_headview;// 头像
			public TextView tv_time;// ..时间
			public TextView tv_data;// ..回复post
			public TextView tv_name;// ...的姓名

		}

	}
	
	/**
	 * Index 3 opens the customer screen in schedule-detail mode with customerId and empty list
	 * extras; index 4 opens the sales-chance detail with projectId. Both pass categry 1.
	 */
	private class UITableViewClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {

			switch (index) {
			case 3:// 客户
				Intent intent = new Intent();
				intent.setClass(IBUScheduleDetailActivity.this, IBUCustomerAddActivity.class);
				intent.putExtra("id", customerId);
				intent.putExtra("interType","SchduleCustomerDetail");
				intent.putExtra("categry",1);
				intent.putStringArrayListExtra("csList", new ArrayList<String>());
				intent.putStringArrayListExtra("csIdList", new ArrayList<String>());
				intent.putStringArrayListExtra("neList", new ArrayList<String>());
				intent.putStringArrayListExtra("neIdList", new ArrayList<String>());
				intent.putStringArrayListExtra("clList", new ArrayList<String>());
				intent.putStringArrayListExtra("cllIdList", new ArrayList<String>());
				intent.putStringArrayListExtra("IList", new ArrayList<String>());
				intent.putStringArrayListExtra("IIdList", new ArrayList<String>());
				intent.putStringArrayListExtra("ncList",  new ArrayList<String>());
				intent.putStringArrayListExtra("ncIdList", new ArrayList<String>());
				startActivity(intent);
				break;
			case 4:// 机会
				Intent intent_1 = new Intent(IBUScheduleDetailActivity.this, SaleChanceDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id",projectId);
				bundle.putInt("categry",1);
				intent_1.putExtras(bundle);
				startActivity(intent_1);
				break;
			default:
				break;
			}
		}
	}
	
}
