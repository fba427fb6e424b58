/*
 * Shows one business card in full and lets the user act on it: call or text its numbers, open its
 * location on a map, copy it to the phone's contacts, delete it, link or unlink a chat account,
 * edit it, change its head image, or save a scanned or received card to the server and then to the
 * local card store. onCreate fills the screen either from the local store, keyed by the "userName"
 * extra, or from a JSON "content" extra, chosen by the "type" extra. It then sets up the map, the
 * custom "other" rows and the proposition images. Network calls and image compression run on plain
 * worker threads that write shared fields and post a code to mHandler, which updates views on the
 * main thread. Most local changes end by broadcasting "UPLOADSCARD" so that another component can
 * sync the card store.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belvolin.AppData;
import com.belvolin.adapter.IBUCardAdvocateImgAdapter;
import com.velvilia.xmpp.XMPPService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.module.locationui.biz.BitmapUtil;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.PublicImg;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.HorizontalListView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;
import com.brinevo.ibu.activity.Display_Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IBUCardDetailActivity extends BaseActivity {
	private TextView mTextViewArea, mTextViewSignature, mTextViewPhone1, mTextViewNickName;
	/**
	 * Stays 0 until a stored, scanned or geocoded position sets it. onCreate treats only a value
	 * above 0 as a known position; any other value makes it geocode mAddress instead.
	 */
	private double longitude = 0;
	/**
	 * Holds the latitude: it is read from "locationy" and from the geocoder's latitude, and it
	 * travels next to longitude to the map screen and into the saved card JSON.
	 */
	private double dimensions = 0d;
	private TextView mTextViewName, mTextViewPosition, mTextViewCompany,mTextViewCompany1,mTextViewWeb,mTextViewAddress;
	private TextView mTextViewPhone,mTextViewPhone2, mTextViewEmail, mTextViewTel,mTextViewOther;
	/**
	 * These start as empty strings so that the contact rows and the contact export have a value
	 * even when no stored card or JSON content was loaded.
	 */
	private String mNO = "",mTel = "",mEmail = "",mCompany = "",mWeb = "";
	private String mAddress ="";
	private ImageButton mImageButtonTelCall,mImageButtonPCall,mImageButtonPMsg,mImageButtonPCall2,mImageButtonPMsg2;
	private Button mButtonMaps;
	private Button mButtonSend;
	private Button mButtonSave;
	private Button mButtonEdit;
	private ImageView mHead;
	private ImageButton mImageButtonBack,mImageButtonMore;
	private CircularImageView mHeadImage;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private EditText etAdvocate;
	static MapView mMapView = null;
	private String mNickName = "";
	private UITableView mUITableView,mUITableView1;
	private LayoutInflater mlayoutInflater;
	private EditText mEditText;
	private InputMethodManager imm; // 输入法管理器
	private String mUserName;
	/**
	 * Message codes posted by addOrUpdateCard; on success msg.obj carries the card id that
	 * saveCard stores locally.
	 */
	private final static int ADD_CARD_SUCCESS = 6100111;
	private final static int ADD_CARD_FAILTURE = 6100112;
	private LinearLayout mLinearLayout, mLinearLayoutAttend, mLinearLayoutRemark,ll1,ll2,ll;
	private ImageButton btnPre, btnNext;
	private Card card;
	private ImageView mImageView, mImageView1, mImageView2, mImageView3;
	private final static int NETWORK_CONNECTION_FAILS = 100105;
	private final static int HTTP_TIMEOUT = 100104;
	private final static int GET_FRIENDS_LIST = 61001;
	private final static int BUSINESS_KNOWLEDGE_LIST = 1002;
	private String mPath = "", mFileImageName = "";
	/**
	 * Request codes for startActivityForResult: 2 is the gallery pick and 4 is the camera capture;
	 * onActivityResult tells the two apart by these values.
	 */
	private static int RESULT_LOAD_IMAGE = 2;
	private static int RESULT_LOAD_PICTURE = 4;
	/**
	 * intiData also handles the values 3 and 4. Mode 3 reads JSON content but keeps the more menu
	 * and hides the save button. Mode 4 reads JSON content, hides the menu and shows save, as mode
	 * 2 does.
	 */
	private int mType; // 0来自网络获取；1来自本地编辑；2来自二维码扫描
	private String mContent = "";
	private String mAttentAccount = ""; 
	private String mImageUrl = "",mSignature = "", mAttentEmployeeName = "";
	private String mNO2 = "", mOther = "", mMici = "", mCompanyFax = "";
	private String mAdvocate = "";
	private HorizontalListView horizontalListView;
	private IBUCardAdvocateImgAdapter adapter;
	private String cardID, isSelf, ownerAccount, isEdit, userPost;
	
	/**
	 * Five fixed slots of proposition images, each a thumbnail URL and a full URL. myAdvocate
	 * shows a slot only when its thumbnail URL is non-empty, and getCardJson writes all ten values
	 * back out.
	 */
	private String advocateMiniUrl1 = "",advocateUrl1 = "";
	private String advocateMiniUrl2 = "",advocateUrl2 = "";
	private String advocateMiniUrl3 = "",advocateUrl3 = "";
	private String advocateMiniUrl4 = "",advocateUrl4 = "";
	private String advocateMiniUrl5 = "",advocateUrl5 = "";

	private final static int ATTEND_KNOWLEDGE_SUCCESS = 100108;
	private final static int ATTEND_KNOWLEDGE_FAILED = 100209;
	
	private GarratiaProgressDialog pbDialog;
	/**
	 * Written by the getUser worker thread before it posts ATTEND_KNOWLEDGE_SUCCESS, then read by
	 * mHandler on the main thread. Slots the server did not fill keep their empty default.
	 */
	private String img = "",imgMini = "",img1 = "",img1Mini = "",img2 = "",img2Mini = "",img3 = "",img3Mini = "",mEmpArea = "",mPhone = "";;
	
	private BaiduMap baiduMap = null;
	
	private DisplayImageOptions optionsRound;
	/**
	 * Built while the activity is being constructed, so it binds to the main looper. Every worker
	 * thread in this class reports back through it, and only these callbacks touch views after
	 * background work.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 拍照
			case 0:
				// Posted by both image workers in onActivityResult once the compressed file exists
				// at mPath. The local card is marked with sync state "3" and given the new image
				// path, and a broadcast asks for an upload.
				imageLoader.displayImage("file:/" + mPath, mHeadImage,
						options, animateFirstListener); // 设置图片路径到ImagView中
				if(card != null){
					ChatRecordDao.getInstance().updateCardSync(
							IBUCardDetailActivity.this, card.getUUID(), "3");
					ChatRecordDao.getInstance().updateCardImg(
							IBUCardDetailActivity.this, card.getUUID(),"file:/" + mPath);
					Intent _intent = new Intent();
					_intent.setAction("UPLOADSCARD");
					sendBroadcast(_intent);
				}
						
				break;	
			case ADD_CARD_SUCCESS:
				closeProgressDialog();
				// The id comes from addOrUpdateCard: the known cardID for a card the user owns,
				// otherwise the id returned by the server.
				String cardId = (String) msg.obj;
				saveCard(cardId);
				break;
			case ADD_CARD_FAILTURE:
				closeProgressDialog();
				showCardTips("保存名片失败!!!");
				break;
			// 图片放大
			case 200: 
				// Sent by the proposition image adapter, which receives this handler in
				// myAdvocate. obj is the tapped index. urls is rebuilt from coop each time, so the
				// index lines up with the adapter's list, and the viewer opens at that image.
				int position = (Integer) msg.obj;
				urls = new String[coop.size()];
				for (int i = 0; i < coop.size(); i++) {
					String imgUrl =coop.get(i).getImgUrl();
					urls[i] = imgUrl;
				}
				Intent intent = new Intent(IBUCardDetailActivity.this,Display_Activity.class);
				intent.putExtra("iv_point", urls);
				intent.putExtra("tv_point", position);
				startActivity(intent);
				break;
			case ATTEND_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				// The linked account's profile arrived; each of the four avatar slots is shown
				// only when its full URL is set, but the thumbnail URL is the one loaded.
				mLinearLayoutAttend.setVisibility(View.VISIBLE);
				if(!img.equals("")){
					imageLoader.displayImage(imgMini, mImageView,optionsRound, animateFirstListener);
				}
				if(!img1.equals("")){
					imageLoader.displayImage(img1Mini, mImageView1,optionsRound, animateFirstListener);
				}
				if(!img2.equals("")){
					imageLoader.displayImage(img2Mini, mImageView2,optionsRound, animateFirstListener);
				}
				if(!img3.equals("")){
					imageLoader.displayImage(img3Mini, mImageView3,optionsRound, animateFirstListener);
				}
				mTextViewArea.setText(mEmpArea);
				mTextViewSignature.setText(mSignature);
				mTextViewPhone1.setText(mPhone);
				mButtonSend.setVisibility(View.VISIBLE);
				
				break;
			case ATTEND_KNOWLEDGE_FAILED:
				closeProgressDialog();
				break;
			// Posted for server codes 101 and 102, which this screen reports as a parameter error.
			case -3:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				break;
			// Server codes 202 and 505, and 106 mapped to -2, only close the dialog with no
			// message.
			case -2:
			case -1:
			case 505:
				closeProgressDialog();
				break;
			case HTTP_TIMEOUT:	
				closeProgressDialog();
				Toast.makeText(IBUCardDetailActivity.this,R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(IBUCardDetailActivity.this,R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			// Unlinking succeeded on the server, so the local list is asked to resync.
			case CANCEL_ATTEND_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Intent _intent1 = new Intent();
				_intent1.setAction("UPLOADSCARD");
				sendBroadcast(_intent1);
			break;
		case CANCEL_ATTEND_KNOWLEDGE_FAILED:
			closeProgressDialog();
			break;
			}

			// Returning false lets the handler's own handleMessage see the message as well; here
			// that does nothing further.
			return false;
		}
	});
	private String[] urls;
	/**
	 * Filled once by myAdvocate from the five proposition slots, shared with the image adapter,
	 * and read by the zoom case of mHandler.
	 */
	private ArrayList<PublicImg> coop = new ArrayList<PublicImg>();
	private final static int CANCEL_ATTEND_KNOWLEDGE_SUCCESS = 100308;
	private final static int CANCEL_ATTEND_KNOWLEDGE_FAILED = 100309;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_card_detail);
		// 初始化控件
		initView();
		// 布局数据
		intiData();
		// The order matters: initView must find the views before intiData fills them, and iniMaps
		// runs after intiData because the branch below reads the longitude and mAddress that
		// intiData set.
		iniMaps();
		// With no usable coordinates, the stored address is geocoded with an empty city. The
		// listener set in iniMaps then stores the result and places the marker. A blank address
		// leaves the map unmarked.
		if(longitude > 0){
			showDeatailMaps();
		}
		else{
			if(!mAddress.equals(""))
				mSearch.geocode(new GeoCodeOption().address(mAddress).city(""));
		}	
		
		// Both read fields that intiData filled from the store or from the JSON content, so they
		// must follow it.
		cardsOther(mOther);
		myAdvocate();
		// For the user's own card the save, chat and menu controls give way to a single edit
		// button.
		if(getIntent().getBooleanExtra("isMyCard", false)){
			showEditCard();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters from the app-wide activity list and releases the map view and the geocoder.
		// mMapView is static, so it is cleared here and no later screen sees a destroyed view.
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
	
	private GeoCoder mSearch;
	/**
	 * Creates the geocoder and binds the map at zoom level 17. Only forward geocoding is handled;
	 * the reverse-geocode callback is left empty.
	 */
	void iniMaps(){
		mSearch = GeoCoder.newInstance();  
	    mMapView = (MapView) findViewById(R.id.ibu_card_detail_bmapView);  
	    mMapView.showZoomControls(false);
	    baiduMap = mMapView.getMap();
	    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17f));
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On success the coordinates go into the shared fields, so the map button later
				// passes them on. clear() removes earlier overlays, so only one marker shows.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
	            	  dimensions = result.getLocation().latitude;
	            	  longitude = result.getLocation().longitude;
	            	  LatLng currentLatLng = result.getLocation();
	  	    		MapStatusUpdate u5 = MapStatusUpdateFactory
	  	                    .newLatLng(currentLatLng);
	  	    		baiduMap.animateMapStatus(u5);
	  	    		//覆盖物
	  		    	baiduMap.clear();
	  		    	
	  				baiduMap.addOverlay(new MarkerOptions().position(currentLatLng).icon(BitmapDescriptorFactory
	  						.fromResource(R.drawable.iconmarka)));
	  				//设置地图状态到 地图中心
	  				baiduMap.setMapStatus(MapStatusUpdateFactory
	  						.newLatLng(currentLatLng));
	              }
				
			}
		});
	}
	void showDeatailMaps(){
	}
	
	/**
	 * Only looks up views. The phone, email and office rows are inflated later in intiData, and so
	 * are their text fields and buttons.
	 */
	void initView() {
		mTextViewName = (TextView) findViewById(R.id.ibu_card_detail_name);
		mTextViewPosition = (TextView) findViewById(R.id.ibu_card_detail_position);
		mTextViewCompany = (TextView) findViewById(R.id.ibu_card_detail_company);
		mHeadImage = (CircularImageView) findViewById(R.id.civ_ibu_card_detail_avatar);
		mUITableView = (UITableView) findViewById(R.id.utv_my_function1);
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_card_detail_btnback);
		mImageButtonMore = (ImageButton) findViewById(R.id.ibu_card_detail_more);
		mTextViewCompany1 = (TextView) findViewById(R.id.ibu_card_detail_company1);
		mTextViewWeb = (TextView) findViewById(R.id.ibu_card_detail_net);
		mTextViewAddress = (TextView) findViewById(R.id.ibu_card_detail_address);
		mButtonMaps = (Button) findViewById(R.id.ibu_card_detail_btn);
		mEditText = (EditText)findViewById(R.id.ibu_card_detail_note);
		mLinearLayout = (LinearLayout) findViewById(R.id.ibu_card_detail_ll);
		mLinearLayoutAttend = (LinearLayout) findViewById(R.id.ibu_card_detail_attend);
		mImageView = (ImageView) findViewById(R.id.iv_circle1);
		mImageView1 = (ImageView) findViewById(R.id.iv_circle2);
		mImageView2 = (ImageView) findViewById(R.id.iv_circle3);
		mImageView3 = (ImageView) findViewById(R.id.iv_circle4);
		mTextViewNickName = (TextView) findViewById(R.id.ibu_user_detail_nickname);
		mTextViewArea = (TextView) findViewById(R.id.ibu_user_detail_area);
		mTextViewSignature = (TextView) findViewById(R.id.ibu_user_detail_sign);
		mTextViewPhone1 = (TextView) findViewById(R.id.ibu_user_detail_phone);
		mButtonSend = (Button) findViewById(R.id.ibu_card_detail_btnsend);
		mLinearLayoutRemark = (LinearLayout) findViewById(R.id.ibu_card_detail_remark_ll);
		mUITableView1 = (UITableView) findViewById(R.id.utv_my_function3);
		mTextViewOther = (TextView) findViewById(R.id.ibu_card_other);
		mButtonSave = (Button) findViewById(R.id.ibu_card_detail_more_btn_save);
		etAdvocate= (EditText)findViewById(R.id.et_card_detail_Advocate);
		horizontalListView = (HorizontalListView)findViewById(R.id.hlv_card_detail_pics);
		ll = (LinearLayout)findViewById(R.id.ll_card_detail);
		ll1 = (LinearLayout)findViewById(R.id.ll1_card_detail);
		ll2 = (LinearLayout)findViewById(R.id.ll2_card_detail);
		btnPre = (ImageButton)findViewById(R.id.btn_card_detail_pre);
		btnNext = (ImageButton)findViewById(R.id.btn_card_detail_next);
		mButtonEdit = (Button) findViewById(R.id.ibu_card_detail_more_btn_edit);
	}
	
	/**
	 * Fills the screen in three stages. It first loads the local card named by "userName", then
	 * for types 2 to 4 overwrites the fields from the JSON "content" extra, and finally builds the
	 * contact table and wires every click handler.
	 */
	void intiData() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registers this screen with the app-wide activity list; onDestroy removes it again.
		ExitApplication.getInstance().addActivity(this);
		mlayoutInflater = LayoutInflater.from(this);
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Head image options: the default avatar is shown while loading, for an empty URI and on
		// failure, and images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.man) // image在加载中显示的图片
				.showImageForEmptyUri(R.drawable.man)// image连接地址为空时
				.showImageOnFail(R.drawable.man)// image加载失败
				.cacheInMemory(true)// 图片缓存到内存
				.cacheOnDisk(true)// 图片存到sdcard
				.build();
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the screen falls back to type 0 and an empty user name, so the local
		// lookup below may find nothing.
		if (bundle != null) {
			mUserName = bundle.getString("userName");
			mType = bundle.getInt("type", 0);
		} else {
			mUserName = "";
			mType = 0;
		}
		// 编辑本地
		if (mType == 1) {
			// Editing a local card hides the more menu and the note section.
			mImageButtonMore.setVisibility(View.INVISIBLE);
			mLinearLayoutRemark.setVisibility(View.GONE);
		}
		
		// Only the first card that matches mUserName is used. If nothing matches, card stays null,
		// and every later action guarded by card != null does nothing.
		ArrayList list = ChatRecordDao.getInstance().getCardList(
				IBUCardDetailActivity.this, mUserName);
		if (list.size() > 0) {
			card = (Card) list.get(0);
			String mLogoUrl = card.getImagePath();
			// A card with no small image path falls back to its large image.
			if(mLogoUrl == null || mLogoUrl.length() == 0)
				mLogoUrl = card.getImagePathBig();
			
			mTextViewName.setText(card.getNickName());
			mTextViewPosition.setText(card.getUserPost());
			mTextViewCompany.setText(card.getCompanyName());

			mNickName = card.getNickName();
			mNO = card.getPhone();
			mTel = card.getCompanyTel();
			mEmail = card.getEmail();
			mCompany = card.getCompanyName();
			mWeb = card.getHomePage();
			mAddress = card.getLocationName();
			// Coordinates are parsed only when both parts are non-blank, so a card without a
			// location keeps 0 and is geocoded from its address instead.
			if(card.getLocationx().trim().length() > 0 && card.getLocationy().trim().length() > 0)
			{
				longitude = Double.parseDouble(card.getLocationx());
				dimensions = Double.parseDouble(card.getLocationy());
			}
			
			mNO2 = card.getPhone2();
			mAttentAccount = card.getAttentAccount();
			mAttentEmployeeName = card.getAttentEmployeeName();
			mOther = card.getCardsOther();
			
			mAdvocate = card.getAdvocate();
			advocateMiniUrl1=card.getAdvocateMiniUrl1();
			advocateUrl1=card.getAdvocateUrl1();
			advocateMiniUrl2=card.getAdvocateMiniUrl2();
			advocateUrl2=card.getAdvocateUrl2();
			advocateMiniUrl3=card.getAdvocateMiniUrl3();
			advocateUrl3=card.getAdvocateUrl3();
			advocateMiniUrl4=card.getAdvocateMiniUrl4();
			advocateUrl4=card.getAdvocateUrl4();
			advocateMiniUrl5=card.getAdvocateMiniUrl5();
			advocateUrl5=card.getAdvocateUrl5();
				
			 // When the linked account is a buddy or workmate, that account's own avatar replaces
			 // the card image. It is loaded without animateFirstListener, so it is not copied to
			 // the icon folder.
			 if(mAttentAccount != null && mAttentAccount.length()>0 && MyFriendUntil.isMyBuddyOrWorkmate(mAttentAccount)){
					String headUrl = MyFriendUntil.getHeadUrl(mAttentAccount);
					imageLoader.displayImage(headUrl,mHeadImage, options, null); 
			}else{
				imageLoader.displayImage(mLogoUrl,mHeadImage, options, animateFirstListener); 
			}
		}

		// A linked account triggers a background fetch of that account's profile, which fills the
		// attend section through mHandler.
		if (mAttentAccount != null && ! mAttentAccount.equals("")) {
			getUser(mAttentAccount);
		}
		// 来自二维码
		if(mType == 2){
			// Mode 2 is a scanned card: the menu is hidden and the save button offered. Every
			// getString below throws JSONException when its key is absent, so the first missing
			// key skips all the reads after it, including the head image.
			mImageButtonMore.setVisibility(View.GONE);
			mButtonSave.setVisibility(View.VISIBLE);
			mContent = bundle.getString("content");
			JSONObject jo = null;
			try {
				jo = JsonUtils.getObject(mContent);
				if (jo.has("nickName")) {
					mTextViewName.setText(jo.getString("nickName"));
				}

				if (jo.has("userPost")) {
					mTextViewPosition.setText(jo.getString("userPost"));
				}

				if (jo.has("companyName")) {
					mTextViewCompany.setText(jo.getString("companyName"));
				}
				// userPost is kept only in this mode; getCardData sends it to the server.
				userPost = jo.getString("userPost");
				mNickName = jo.getString("nickName");
				mNO = jo.getString("phone");
				mTel = jo.getString("companyTel");
				mEmail = jo.getString("email");
				mCompany = jo.getString("companyName");
				mWeb = jo.getString("homePage");
				mAddress = jo.getString("locationName");
				if (jo.getString("locationx").trim().length() > 0
						&& jo.getString("locationy").trim().length() > 0) {
					longitude = Double.parseDouble(jo.getString("locationx"));
					dimensions = Double.parseDouble(jo.getString("locationy"));
				}
				mNO2 = jo.getString("phone2");
				
				mMici = jo.getString("cardsMicImgUrl");
				mCompanyFax = jo.getString("companyFax");
			
				mAdvocate = jo.getString("businessProposition");
				advocateMiniUrl1 = jo.getString("businessMicImgUrl1");
		        advocateUrl1 = jo.getString("businessImgUrl1");   
		        advocateMiniUrl2 = jo.getString("businessMicImgUrl2");
		        advocateUrl2 = jo.getString("businessImgUrl2");
		        advocateMiniUrl3 = jo.getString("businessMicImgUrl3");
		        advocateUrl3 = jo.getString("businessImgUrl3");
		        advocateMiniUrl4 = jo.getString("businessMicImgUrl4");
		        advocateUrl4 = jo.getString("businessImgUrl4");
		        advocateMiniUrl5 = jo.getString("businessMicImgUrl5");
		        advocateUrl5 = jo.getString("businessImgUrl5");
		        // These four values decide, in getCardData, addOrUpdateCard and saveCard, whether
		        // the card is saved under its existing id as the user's own or as a new card.
		        ownerAccount = jo.getString("ownerAccount");
		        isSelf = jo.getString("isSelf");
		        isEdit = jo.getString("isEdit");
		        cardID = jo.getString("cardsId");
		        
				imageLoader.displayImage(mMici, mHeadImage, options,
						animateFirstListener);
				
			} catch (JSONException e) {
				System.out.println("" + e.getMessage());
			}
			
		}	
		else if(3 == mType)
		{
			// Mode 3 reads the same contact fields from JSON but keeps the menu and hides saving.
			// Proposition fields are not read, so the ones from the local card, if any, stay.
			mImageButtonMore.setVisibility(View.VISIBLE);
			mButtonSave.setVisibility(View.GONE);
			mContent = bundle.getString("content");
			JSONObject jo = null;
			try {
				jo = JsonUtils.getObject(mContent);
				if (jo.has("nickName")) {
					mTextViewName.setText(jo.getString("nickName"));
				}

				if (jo.has("userPost")) {
					mTextViewPosition.setText(jo.getString("userPost"));
				}

				if (jo.has("companyName")) {
					mTextViewCompany.setText(jo.getString("companyName"));
				}

				mNickName = jo.getString("nickName");
				mNO = jo.getString("phone");
				mTel = jo.getString("companyTel");
				mEmail = jo.getString("email");
				mCompany = jo.getString("companyName");
				mWeb = jo.getString("homePage");
				mAddress = jo.getString("locationName");
				if (jo.getString("locationx").trim().length() > 0
						&& jo.getString("locationy").trim().length() > 0) {
					longitude = Double.parseDouble(jo.getString("locationx"));
					dimensions = Double.parseDouble(jo.getString("locationy"));
				}
				mNO2 = jo.getString("phone2");
				
				mMici = jo.getString("cardsMicImgUrl");
				mCompanyFax = jo.getString("companyFax");
				
				imageLoader.displayImage(mMici, mHeadImage, options,
						animateFirstListener);
				
			} catch (JSONException e) {
				System.out.println("" + e.getMessage());
			}
		}else if(4 == mType){//网络数据
			// Mode 4 is received card data. It reads like mode 3 but offers saving, and reads
			// ownerAccount only when present, so a missing owner does not abort the rest.
			mImageButtonMore.setVisibility(View.GONE);
			mButtonSave.setVisibility(View.VISIBLE);

			mContent = bundle.getString("content");
			JSONObject jo = null;
			try {
				jo = JsonUtils.getObject(mContent);
				if (jo.has("nickName")) {
					mTextViewName.setText(jo.getString("nickName"));
				}

				if (jo.has("userPost")) {
					mTextViewPosition.setText(jo.getString("userPost"));
				}

				if (jo.has("companyName")) {
					mTextViewCompany.setText(jo.getString("companyName"));
				}

				mNickName = jo.getString("nickName");
				mNO = jo.getString("phone");
				mTel = jo.getString("companyTel");
				mEmail = jo.getString("email");
				mCompany = jo.getString("companyName");
				mWeb = jo.getString("homePage");
				mAddress = jo.getString("locationName");
				if (jo.has("ownerAccount")) {
					ownerAccount = jo.getString("ownerAccount");
				}
				if (jo.getString("locationx").trim().length() > 0
						&& jo.getString("locationy").trim().length() > 0) {
					longitude = Double.parseDouble(jo.getString("locationx"));
					dimensions = Double.parseDouble(jo.getString("locationy"));
				}
				mNO2 = jo.getString("phone2");
				
				mMici = jo.getString("cardsMicImgUrl");
				mCompanyFax = jo.getString("companyFax");
				imageLoader.displayImage(mMici, mHeadImage, options,
						animateFirstListener);
			} catch (JSONException e) {
				System.out.println("" + e.getMessage());
			}
		}

		// Converts 50 by the screen density, for example 50 × 2.0 + 0.5 gives 100 pixels per row.
		mUITableView.setItemHeight(px2dip(this, 50));
		 
		/**手机电话*/
		RelativeLayout phoneView = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.ibu_setting_item7, null);
		TextView phoneViewTitleView = (TextView) phoneView
				.findViewById(R.id.tv_title);
		phoneViewTitleView.setText("手机");
		// mTextViewPhone and the two buttons belong to this inflated row, not to the activity
		// layout, so they can only be found through phoneView.
		mTextViewPhone = (TextView) phoneView.findViewById(R.id.tv_subtitle);
		mTextViewPhone.setText(mNO);
		mImageButtonPCall = (ImageButton) phoneView.findViewById(R.id.call);
		mImageButtonPMsg = (ImageButton) phoneView.findViewById(R.id.msg);
		 mImageButtonPCall.setVisibility(View.VISIBLE);
		 mImageButtonPMsg.setVisibility(View.VISIBLE);
		mTextViewPhone.setTextColor(Color.rgb(0, 0, 0));
		ViewItem circleViewItem = new ViewItem(phoneView);
		mUITableView.addViewItem(circleViewItem);

		/**手机电话2*/
		if(mNO2.trim().length()>0)
		{
			// A second mobile row is added only when phone2 is non-blank; its call and SMS buttons
			// use mNO2.
			RelativeLayout phoneView2 = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item7, null);
			((TextView) phoneView2.findViewById(R.id.tv_title)).setText("手机");
			mTextViewPhone2 = (TextView) phoneView2.findViewById(R.id.tv_subtitle);
			mTextViewPhone2.setText(mNO2);
			mTextViewPhone2.setTextColor(Color.rgb(0, 0, 0));
			mImageButtonPCall2 = (ImageButton) phoneView2.findViewById(R.id.call);  
			mImageButtonPMsg2 = (ImageButton) phoneView2.findViewById(R.id.msg);
			mImageButtonPCall2.setVisibility(View.VISIBLE);
			mImageButtonPMsg2.setVisibility(View.VISIBLE);
			ViewItem circleViewItem2 = new ViewItem(phoneView2);
			mUITableView.addViewItem(circleViewItem2);
			
			mImageButtonPCall2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Uri uri = Uri.parse("tel:" + mNO2);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			});
			
			mImageButtonPMsg2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Uri uri = Uri.parse("smsto:" + mNO2);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent);
				}
			});
		}
		
		/**邮箱*/
		RelativeLayout emailView = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.ibu_setting_item7, null);
		TextView emailViewTitleView = (TextView) emailView
				.findViewById(R.id.tv_title);
		// The email row is display only; it has no buttons.
		emailViewTitleView.setText("邮件");
		mTextViewEmail = (TextView) emailView.findViewById(R.id.tv_subtitle);
		mTextViewEmail.setText(mEmail);
		mTextViewEmail.setTextColor(Color.rgb(0, 0, 0));
		ViewItem meetingViewItem = new ViewItem(emailView);
		mUITableView.addViewItem(meetingViewItem);
		/**办公电话*/
		RelativeLayout birthView = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.ibu_setting_item8, null);
		TextView birthViewTitleView = (TextView) birthView
				.findViewById(R.id.tv_title);
		birthViewTitleView.setText("电话");
		mTextViewTel = (TextView) birthView.findViewById(R.id.tv_subtitle);
		mTextViewTel.setText(mTel);
		mTextViewTel.setTextColor(Color.rgb(0, 0, 0));
		// Only the office phone row, from a different layout, has a call button; it has no SMS
		// button.
		mImageButtonTelCall = (ImageButton) birthView.findViewById(R.id.call);
		ViewItem birthViewItem = new ViewItem(birthView);
		mUITableView.addViewItem(birthViewItem);
		// commit is called once, after all rows have been added.
		mUITableView.commit();
		
		mImageButtonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Opens the action list built by popMapDialog.
		mImageButtonMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popMapDialog();
			}
		});
		
		mImageButtonPCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// start the call.
				Uri uri = Uri.parse("tel:" + mNO);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		mImageButtonPMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "smsto:" scheme opens a message editor addressed to the number.
				Uri uri = Uri.parse("smsto:" + mNO);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			}
		});
		mImageButtonTelCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + mTel);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		 mTextViewCompany1.setText(mCompany);
		 mTextViewWeb.setText(mWeb);
		 mTextViewAddress.setText(mAddress);
		 // The map screen gets type "0" plus the current coordinates. These may still be 0 if
		 // neither the card nor geocoding supplied them.
		 mButtonMaps.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "0");
				bundle.putDouble("longitude", longitude);
				bundle.putDouble("dimensions", dimensions);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(IBUCardDetailActivity.this, IBUShowMaps.class);
				startActivity(intent);
			}
		});
		 
		 // Tapping the head image does nothing for types 1 and 2. Otherwise it opens the viewer
		 // with, in this order of preference, a buddy's avatar, the card's large image or its
		 // small image.
		 mHeadImage.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// 如果不是名片来源于二维码则进入新页面显示图片
				if(mType != 1 && mType != 2){
					// 优先显示我的好友头像
					if(mAttentAccount != null && mAttentAccount.length()>0 && MyFriendUntil.isMyBuddy(mAttentAccount)){
						String headUrl = MyFriendUntil.getHeadUrl(mAttentAccount);
						Intent intent = new Intent(IBUCardDetailActivity.this,Display_Activity.class);
						String urls[] ={headUrl};
						intent.putExtra("iv_point", urls);
						intent.putExtra("tv_point", 0);
						startActivity(intent);
					}else{
						if(card != null && card.getImagePathBig() != null && card.getImagePathBig().length()>0){
							Intent intent = new Intent(IBUCardDetailActivity.this,Display_Activity.class);
							String urls[] ={card.getImagePathBig()};
							intent.putExtra("iv_point", urls);
							intent.putExtra("tv_point", 0);
							startActivity(intent);
						}
						else if(card != null && card.getImagePath().length()>0){
							Intent intent = new Intent(IBUCardDetailActivity.this,Display_Activity.class);
							String urls[] ={card.getImagePath()};
							intent.putExtra("iv_point", urls);
							intent.putExtra("tv_point", 0);
							startActivity(intent);
						}
					}
				}	
			}
		});
		  // A long press offers preview or replacing the head image through editBackGround.
		  mHeadImage.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					editBackGround();
					return false;
				}
			});
		  
		  mEditText.setOnKeyListener(new OnKeyListener() {
				  
				  @Override
				  public boolean onKey(View v, int keyCode, KeyEvent event) {
				  	boolean OnKey = false;
				  	// Acting only on the key-up of Enter saves the note once per press, not once
				  	// on down and again on up.
				  	if (KeyEvent.KEYCODE_ENTER == keyCode
				  			&& event.getAction() == KeyEvent.ACTION_UP) {
				  		OnKey = true;
				  		if (!TextUtils.isEmpty(mEditText.getText())) {
				  			// A positive result from the local update means the note was stored;
				  			// the keyboard then closes and an upload is requested. An empty note
				  			// is never saved.
				  			long rowId = updateData(); //更新到数据库
							if (rowId > 0) {
								
								 imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
								// 主动上传
								Intent _intent = new Intent();
								_intent.setAction("UPLOADSCARD");
								sendBroadcast(_intent);
							}
				  		}
				  	}
				  	return OnKey;
				  }
		  });
		  
		  // Opens a chat with the linked account as chat type 1, then closes this screen.
		  mButtonSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(IBUCardDetailActivity.this, ChatRoomActivity.class);
					bundle.putString("chatRoomId", mAttentAccount);
					bundle.putInt("type", 1);  
					bundle.putString("chatRoomName",mAttentEmployeeName);	
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
			}
		});
		  
		// Saving uploads the card first; the local copy is written only after the server replies
		// with code 100.
		mButtonSave.setOnClickListener(new OnClickListener(){

			public void onClick(View v){
				addOrUpdateCard(); 
			}
		});
		
		// Options for the profile thumbnails: corners rounded by 10 pixels, disk cache only, and a
		// default image on empty or failed loads.
		optionsRound = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ibu_default_image)
		.showImageOnFail(R.drawable.ibu_default_image)
		.cacheInMemory(false).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(10)).build();

		mButtonEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editMyCard();
			}
		});
	}

	private void showCardTips(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back, and its only button closes the whole screen. It
        // is used both after a failed save and after a successful one.
        builder.setMessage(content).setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                IBUCardDetailActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	public void onPause() {
		super.onPause();
		// The map view needs the activity's pause and resume forwarded to it.
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	protected void onStart() {
		super.onStart();
	    // A count of 0 or less means no screen is counted as started, so the friend and workmate
	    // lists are downloaded again. The counter then goes up by one for this screen.
	    if (AppData.foregroundFlag<=0) {
	    	//下载我的好友
			Intent intent10 = new Intent(
					"DownLoadsMyFriends");
			sendBroadcast(intent10);
			
			//下载同事
			Intent intent11 = new Intent(
					"DownLoadWorkmates");
			sendBroadcast(intent11);
	    }
	    AppData.foregroundFlag++;
	}
	
	/**
	 * A stop disconnects XMPP and onRestart logs in again; a finishing screen hands the shared
	 * connection back to the screen below it. The counter never drops below 0.
	 */
	protected void onStop() {
		super.onStop();
		//断开连接
		if (!isFinishing()) {
			XMPPService.getInstance(this).disconnect();
		}
		if (AppData.foregroundFlag>0) {
			AppData.foregroundFlag--;
		}
	}
	
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}
	
	protected void onRestart() {
		 super.onRestart();
		 // Logs back in to the XMPP service when the screen returns after a stop.
		 XMPPService.getInstance(this).Login();
	}

	/**
	 * Multiplies by the screen density and adds 0.5 so the cast rounds to the nearest pixel, for
	 * example 40 × 1.5 + 0.5 = 60.5, giving 60.
	 */
	public  int px2dip(Context context,float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue * scale+0.5f);
       }
	
	void popMapDialog(){
		String[] choices = { "编辑名片","保存至手机通讯录", "删除" ,"","取消"  };
		// The fourth entry depends on the current link: an account that is already linked offers
		// unlinking, otherwise linking. The click handler compares against this same label.
		choices[3] = (mAttentAccount != null && mAttentAccount.length()>0) ? "取消关联好友" : "关联好友" ;
		
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							editMyCard();
							break;
						case 1:
							//保存至手机通讯录
							addContact(IBUCardDetailActivity.this, mNickName, mCompany, mNO, "",
									"", "", "");
							Toast.makeText(IBUCardDetailActivity.this, "已保存至手机通讯录", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							// Deleting only marks the local card with sync state "5" and asks for
							// an upload; there is no direct server call here.
							if(card != null){
								ChatRecordDao.getInstance().updateCardSync(
										IBUCardDetailActivity.this, card.getUUID(), "5");
								Intent _intent = new Intent();
								_intent.setAction("UPLOADSCARD");
								sendBroadcast(_intent);
								finish();
							}
							
							break;
						case 3:
							// Linking opens the contact picker with type 9 and this card's id,
							// then closes. Unlinking needs a card with a non-empty server id.
							if(choices[3].equals("关联好友") && card != null){
								Intent intent = new Intent();
								intent.setClass(IBUCardDetailActivity.this, IBUSelectContactActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("cardsId", card.getCardsID());
								bundle.putInt("type", 9);
								
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							} else {
								if(card != null && card.getCardsID().length() > 0)
									calcelAttendCard();
							}
							break;
						default:
							break;
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * 更新笔记
	 */
	private long updateData() {
		// Builds a one-element JSON array holding the stored card's fields plus the note typed in
		// mEditText, then writes it to the local store with sync state "4". It returns the store's
		// result, or 0 when no card is loaded.
		long i = 0;
			if (card != null) {
				JSONArray array = new JSONArray();
				JSONObject json = new JSONObject();
				try {
					json.put("cardsId", card.getCardsID());
					json.put("cardsGroupId", card.getCardsGroupId());
					json.put("nickName", card.getNickName());
					json.put("userPost", card.getUserPost());
					json.put("companyName", card.getCompanyName());
					json.put("phone", card.getPhone());
					json.put("email", card.getEmail());
					json.put("companyTel", card.getCompanyTel());
					json.put("companyFax",  card.getCompanyFax());
					json.put("homePage", card.getHomePage());
					// The coordinates come from this screen's fields, so a position found by
					// geocoding is written back with the note.
					json.put("locationx", longitude);
					json.put("locationy", dimensions);
					json.put("locationName", card.getLocationName());
					json.put("imagePath", card.getImagePath());
					json.put("imagePathBig", card.getImagePathBig());
					// The note is itself a JSON array string, such as [{"note":"text"}], stored
					// inside the card JSON.
					json.put("define", getDefine(mEditText.getText().toString().trim()));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(json);
				String items = array.toString();
				i = ChatRecordDao.getInstance().updateCard(
						IBUCardDetailActivity.this, card.getUUID(), items,"4");
			}
		return i;
	}
	
	private void addContact(Context context, String name, String organisation, String phone,
			String fax, String email, String address, String website) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// The raw contact insert must stay at index 0 of ops, because every data row below links
		// to it through withValueBackReference(…, 0).
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		// The name row is added only for a non-empty name, while the nickname row that follows is
		// always added, even with an empty name. Calls with a null argument would throw at these
		// equals checks.
		if (!name.equals("")) {
			// 添加姓名
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
					.build());
		}

		// 添加昵称
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, name)
				.build());

		if (!organisation.equals("")) {

			// 添加公司
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organisation)
					.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.build());

		}

		// The mobile number is stored as a home number; a fax would go in as a work fax.
		if (!phone.equals("")) {
			// 添加手机
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,phone)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
		}

		if (!fax.equals("")) {
			// 添加传真
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,fax)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK).build());
		}

		if (!email.equals("")) {
			// 添加电子邮件
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_HOME).build());
		}

		if (!address.equals("")) {
			// 添加地址
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).build());
		}

		if (!website.equals("")) {
			// 添加url
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Website.URL, website)
					.withValue(ContactsContract.CommonDataKinds.Website.TYPE,ContactsContract.CommonDataKinds.Website.TYPE_WORK).build());
		}

		// All rows are inserted in one batch. Any failure is only printed.
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts at JPEG quality 100, and while the result exceeds 350 KB it steps down by ten. The
	 * first step lowers 90 to 80, so the qualities tried are 100, 80, 70 and so on down to 10.
	 * When quality would reach 0 the loop stops and the last output is kept, even if it is still
	 * over 350 KB.
	 */
	private ByteArrayInputStream compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		while (baos.toByteArray().length / 1024 > 350) { 
			options -= 10;// 每次都减少10
			if (options <= 0)
				break;
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		Log.e("test", "baos.toByteArray().length" + baos.toByteArray().length);
		return new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
	}
		
	/**
	 * Scales the bitmap to fit inside 1280 × 752, keeping its aspect ratio. For 2560 × 1000, the
	 * width ratio is 0.5 and the height ratio 0.752, and the smaller, 0.5, gives 1280 × 500. For
	 * 640 × 1504, only the height exceeds, so the scale is 0.5 and the result is 320 × 752.
	 */
	public static Bitmap creatBitmap(Bitmap bitmapImage) {
		// When neither side exceeds its limit, this default keeps the image at almost its full
		// size.
		double s = 0.999999;
		int w = bitmapImage.getWidth(); 
		int h = bitmapImage.getHeight();
		double widthRatio = 0;
		double heightRatio = 0;
		if (w > 1280) {
			widthRatio =  (double)1280 / w;
		}

		if (h > 752) {
			heightRatio = (double)752 / h;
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
		float sw = 1f;
		float sh = 1f;

		sw = (float) (sw * s);
		sh = (float) (sh * s);

		Matrix mx = new Matrix();
		mx.postScale(sw, sh);
		// The matrix applies the scale while copying the whole source; true turns on filtering for
		// smoother downscaling.
		Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx, true);
		return resizeBmp;
	}
	
	/**
	 * Creates the photo folder when needed and stores the new file name in mFileImageName, so that
	 * the camera result branch of onActivityResult can find the picture.
	 */
	protected void doTakePhoto() {
		try {
			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
			if (!mCurrentPhotoFile.exists()) {
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("YAO", "" + iscreat);
			}
			// The name is the current time in milliseconds followed by a random number from 1000
			// to 9999, because (random × 9 + 1) × 1000 lies in [1000, 10000).
			mFileImageName = System.currentTimeMillis()
					+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000))
					+ ".jpg";
			File mCurrentPhotoFile1 = new File(mCurrentPhotoFile,
					mFileImageName);
			Intent intent = getTakePickIntent(mCurrentPhotoFile1);
			startActivityForResult(intent, RESULT_LOAD_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT asks the camera app to write the full picture to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	/**
	 * 
	 *头像背景
	 */
	void editBackGround() {
		// "预览" previews the card's large image and "更换头像" picks a new head image from the gallery.
		String[] choices = { "预览", "更换头像" };
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							if(card != null){
								// The preview opens only when the card has a large image path.
								if(card.getImagePathBig() != null){
									Intent intent = new Intent(IBUCardDetailActivity.this,Display_Activity.class);
									String urls[] ={card.getImagePathBig()};
									intent.putExtra("iv_point", urls);
									intent.putExtra("tv_point", 0);
									startActivity(intent);
								}
							}
								
							break;
						case 1:
							doPickPhotoFromGallery();
							break;
						default:
							break;
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * 从图库获取
	 */
	protected void doPickPhotoFromGallery() {
		// If no app can handle the pick, nothing happens and no message is shown.
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException e) {

		}
	}
	
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both branches decode, resize and compress on a new worker thread, then post code 0 to
		// mHandler, which updates the view. No message is posted when no bitmap could be loaded.
		if (requestCode == RESULT_LOAD_IMAGE) {
			new Thread() {
				public void run() {
					// 从图库选择
					if (data != null) {
						Message msg = new Message();
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						// Asks the content provider for the DATA column of the picked URI, to get
						// a file path BitmapUtil can open.
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null,
								null);
						String picturePath = null;
						try {
							// An empty cursor or a missing column leaves picturePath null, and no
							// image is produced.
							if (cursor.moveToFirst()) {
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								if (columnIndex >= 0)
									picturePath = cursor.getString(columnIndex);
							}
						} finally {
							// The cursor is closed in finally, so it is released even if reading
							// it throws.
							cursor.close();
						}
						
						//等比例压缩 
						Bitmap bitmap = (picturePath == null) ? null : BitmapUtil.getBitmap(picturePath, 200,
								400);
						if (bitmap != null) {
							// This branch resizes with this class's creatBitmap before
							// compressing.
							Bitmap bx = creatBitmap(bitmap);
							
							ByteArrayInputStream b = compressImage(bx);
							long time = System.currentTimeMillis(); 
							String fn = time
									+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000))
									+ ".jpg"; 
							// mPath is shared with mHandler's code 0, which displays and stores
							// this path. It gets a new time-plus-random name in the icon folder.
							mPath = AppConstants.PHOTO_ICON_DIR +"/" + fn;
							// 创建图片
							BitmapUtil.creatLocalFile(b, mPath);
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}
				}
			}.start();
		} else if (requestCode == RESULT_LOAD_PICTURE) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					// Reads the picture the camera wrote under the name chosen in doTakePhoto, and
					// keeps that same name in the icon folder.
					Bitmap bitmap = BitmapUtil.getBitmap(AppConstants.PHOTO_DIR
							+ "/" + mFileImageName, 200, 400);
					if (bitmap != null) {
						// Unlike the gallery branch, this one resizes with BitmapUtil's
						// creatBitmap.
						Bitmap bx = BitmapUtil.creatBitmap(bitmap);
						
						ByteArrayInputStream b = compressImage(bx);

						mPath = AppConstants.PHOTO_ICON_DIR +"/" + mFileImageName;
						// 创建图片
						BitmapUtil.creatLocalFile(b, mPath);
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
		
	/**
	 * Wraps the note in a one-element array, such as [{"note":"hello"}].
	 */
	private String getDefine(String content) {
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try { 
			json.put("note", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(json);
		 
		return array.toString();
	}

	/**
	 * Request body for the profile lookup: {"viewAccount": the account}.
	 */
	public String getUserData(String userName) {
		JSONObject json = new JSONObject();
		try {
			json.put("viewAccount", String.valueOf(userName));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Fetches the linked account's profile on a worker thread. On code 100 it fills area, phone,
	 * signature and up to four avatar slots, then posts ATTEND_KNOWLEDGE_SUCCESS. Other outcomes
	 * post failure, timeout or connection codes, and exactly one message is sent.
	 */
	private void getUser(final String userName) {

		new Thread(new Runnable() {
			public void run() {
				JSONObject jo = null;
				String code = ""; 
				final Message message = new Message();
				try { 
					String res = NetUtil.NewHttpPost(Config.IBU_GETDETAIL,
							getUserData(userName), Config.USERNAME,
							BUSINESS_KNOWLEDGE_LIST); 
					// An empty response, or one whose code cannot be read, ends in
					// ATTEND_KNOWLEDGE_FAILED.
					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code"); 
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = ATTEND_KNOWLEDGE_SUCCESS;
							JSONArray ja = jo.getJSONArray("items");
							mEmpArea =  jo.getString("empArea");
							mPhone = jo.getString("phone");
							mSignature = jo.getString("signature");
							mImageUrl = jo.getString("walkpaperUrl");
							// Only the first four items fill slots; any further items are ignored,
							// and slots past the item count stay as they were.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								
								if (i == 0) {
									img = joo.getString("img_url");
									imgMini = joo.getString("micimg_url");
								} else if (i == 1) {
									img1 = joo.getString("img_url");
									img1Mini = joo.getString("micimg_url");
								} else if (i == 2) {
									img2 = joo.getString("img_url");
									img2Mini = joo.getString("micimg_url");
								} else if (i == 3) {
									img3 = joo.getString("img_url");
									img3Mini = joo.getString("micimg_url");
								}	
							}
						}	else
						if ("101".equals(code)) {
							message.what = -3;
						}	
						else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						}else {
							message.what = ATTEND_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = ATTEND_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = ATTEND_KNOWLEDGE_FAILED;
				}
				// Sent after every outcome, including exceptions, so the handler always gets one
				// reply.
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Creates a new dialog on each call that can be cancelled with back but not by touching
	 * outside. pbDialog keeps only the most recent one.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}
	
	protected void closeProgressDialog() {
		// Does nothing when no dialog is showing, so every handler case can call it
		// unconditionally.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	/**
	 * Shows the card's custom rows from a JSON object of numbered pairs "title0"/"content0",
	 * "title1"/"content1" and so on. The section becomes visible only when the JSON can be read.
	 */
	private void cardsOther(String cardsOther) {

		JSONObject jo = JsonUtils.getObject(cardsOther); 
		
		if (jo != null) {
			mTextViewOther.setVisibility(View.VISIBLE);
			mUITableView1.setVisibility(View.VISIBLE);
			mUITableView1.setItemHeight(px2dip(this, 50));
		
			// Reads at most 99 pairs and stops at the first missing key. With pairs 0 and 1
			// present, reading "title2" throws, and the loop ends after two rows.
			for (int i = 0; i < 99; i++) {

				try {
					String title = jo.getString("title" + i);
					String content = jo.getString("content" + i);
					// A pair with an empty title is skipped, but the loop goes on to the next
					// index.
					if(title.length() > 0) {
						RelativeLayout zView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item10, null);
						EditText dTitleView = (EditText) zView.findViewById(R.id.tv_title);
						dTitleView.setText(title);
						EditText mEditTextDefine1 = (EditText) zView.findViewById(R.id.tv_subtitle);
					
						mEditTextDefine1.setText(content);
						// The content field is made read-only and the delete button hidden,
						// because this screen only displays the rows.
						mEditTextDefine1.setFocusable(false);//不可编辑
						mEditTextDefine1.setFocusableInTouchMode(false);
						ImageButton mImageButtonDel1 = (ImageButton) zView.findViewById(R.id.del);
						mImageButtonDel1.setVisibility(View.INVISIBLE);
						
						ViewItem zViewItem = new ViewItem(zView);
						zViewItem.setClickable(false);
						zViewItem.setDefineTitle(dTitleView);
						zViewItem.setDefineContent(mEditTextDefine1);
						zViewItem.setDelButton(mImageButtonDel1);
						zViewItem.setUITableView(mUITableView1);
						mUITableView1.addViewItem(zViewItem);
						// Each row is committed as it is added.
						mUITableView1.commitStep();
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	void popMapMessageDialog(){
		// Offers saving the card locally as a new entry, or cancelling.
		String[] choices = {"保存名片","取消"  };
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// 生成uuid
							String s = UUID.randomUUID().toString();
							// Drops the four hyphens from a random UUID, giving 32 hex characters,
							// for example "1234abcd-…" becomes "1234abcd…".
							String uuid = s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
									+ s.substring(19, 23) + s.substring(24);
							String cardJson = getCardJson( uuid); 
							// The card is stored with no server id and sync state "1", then an
							// upload is requested and the screen closes.
							ChatRecordDao.getInstance().addCard(
									IBUCardDetailActivity.this, "",
									cardJson, "",uuid, "1", null);
							
							Intent _intent = new Intent();
							_intent.setAction("UPLOADSCARD");
							sendBroadcast(_intent);
							finish();
							break;
						default:
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Builds the one-element JSON array stored locally for this card from the screen's current
	 * fields. userPost, imagePathBig, cardsOther and notes are always written empty.
	 */
	private String getCardJson( String uuid){
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("cardsId", uuid);
			json.put("cardsGroupId", "");
			json.put("nickName", mNickName);
			json.put("userPost", "");
			json.put("companyName", mCompany );
			json.put("phone", mNO);
			json.put("email", mEmail);
			json.put("companyTel", mTel  );
			json.put("companyFax",  mCompanyFax);
			json.put("homePage", mWeb );
			json.put("locationx", longitude );
			json.put("locationy", dimensions);
			json.put("locationName", mAddress );
			json.put("imagePath", mMici);
			json.put("imagePathBig", "");
			json.put("phone2", mNO2);
			json.put("businessProposition",mAdvocate);
			json.put("advocateMiniUrl1",advocateMiniUrl1);
			json.put("advocateMiniUrl2",advocateMiniUrl2);
			json.put("advocateMiniUrl3",advocateMiniUrl3);
			json.put("advocateMiniUrl4",advocateMiniUrl4);
			json.put("advocateMiniUrl5",advocateMiniUrl5);
			json.put("advocateUrl1",advocateUrl1);
			json.put("advocateUrl2",advocateUrl2);
			json.put("advocateUrl3",advocateUrl3);
			json.put("advocateUrl4",advocateUrl4);
			json.put("advocateUrl5",advocateUrl5);
			json.put("cardsOther","");
			json.put("ownerAccount",ownerAccount);
			// Both flags become booleans: isEdit is true only for the string "Yes", and isSelf
			// only for "1".
			json.put("isEdit",(isEdit != null && isEdit.equals("Yes") ));
			json.put("isSelf",(isSelf != null && isSelf.equals("1") ? true : false));
			json.put("notes", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(json);
		return array.toString();
	}
	
	/**
	 * Collects the proposition images into coop and shows them with the proposition text. Each
	 * part of the section is hidden when it has nothing to show.
	 */
	private void myAdvocate() {
		
		// A slot counts only when its thumbnail URL is non-empty; its full URL is copied as it is,
		// even if empty.
		if(advocateMiniUrl1 != null && advocateMiniUrl1.length()>0){
		  PublicImg publicImg1=new PublicImg();
		  publicImg1.setImgUrl(advocateUrl1);
		  publicImg1.setMiniImgUrl(advocateMiniUrl1);
		  publicImg1.setType(1);
		  publicImg1.setStatus(0);
		  coop.add(publicImg1);
		}
		if(advocateMiniUrl2 != null && advocateMiniUrl2.length()>0){
		  PublicImg publicImg2=new PublicImg();
		  publicImg2.setImgUrl(advocateUrl2);
		  publicImg2.setMiniImgUrl(advocateMiniUrl2);
		  publicImg2.setType(1);
		  publicImg2.setStatus(0);
		  coop.add(publicImg2);
		}
		if(advocateMiniUrl3 != null && advocateMiniUrl3.length()>0){
		  PublicImg publicImg3=new PublicImg();
		  publicImg3.setImgUrl(advocateUrl3);
		  publicImg3.setMiniImgUrl(advocateMiniUrl3);
		  publicImg3.setType(1);
		  publicImg3.setStatus(0);
		  coop.add(publicImg3);
		}
		if(advocateMiniUrl4 != null && advocateMiniUrl4.length()>0){
		  PublicImg publicImg4=new PublicImg();
		  publicImg4.setImgUrl(advocateUrl4);
		  publicImg4.setMiniImgUrl(advocateMiniUrl4);
		  publicImg4.setType(1);
		  publicImg4.setStatus(0);
		  coop.add(publicImg4);
		}
		if(advocateMiniUrl5 != null && advocateMiniUrl5.length()>0){
		  PublicImg publicImg5=new PublicImg();
		  publicImg5.setImgUrl(advocateUrl5);
		  publicImg5.setMiniImgUrl(advocateMiniUrl5);
		  publicImg5.setType(1);
		  publicImg5.setStatus(0);
		  coop.add(publicImg5);
		}

		if (coop.size() > 0) {
			// The adapter receives mHandler so that a tapped image can post code 200 with its
			// position.
			adapter = new IBUCardAdvocateImgAdapter(this,coop, mHandler);
			horizontalListView.setAdapter(adapter);
		} else {
			ll2.setVisibility(View.GONE);
		}
		if(mAdvocate != null && mAdvocate.length() > 0){
			etAdvocate.setText(mAdvocate);
		} else {
			ll1.setVisibility(View.GONE);
		}
		// With neither images nor text, the whole section is hidden.
		if(coop.size() == 0 && (mAdvocate == null || mAdvocate.length() == 0)){
			ll.setVisibility(View.GONE);
		}
		btnPre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The arrows scroll by 40 scaled by density, for example ±120 at density 3.0.
				horizontalListView.scrollTo(0 - px2dip(IBUCardDetailActivity.this, 40));
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				horizontalListView.scrollTo(px2dip(IBUCardDetailActivity.this, 40));
			}
		});
	}
	
	/**
	 * Asks the server to drop the link between this card and its account. Code 100 triggers a
	 * local resync through the handler; 101 and 102 become -3, 106 becomes -2, 202 becomes -1, and
	 * anything else is a failure.
	 */
	private void calcelAttendCard() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		
		new Thread(new Runnable() {
			public void run() {
				JSONObject jo = null;
				String code = ""; 
				// The message comes from mHandler's pool, and every outcome sends exactly one.
				final Message message = mHandler.obtainMessage();
				try { 
					String res = NetUtil.NewHttpPost(
							Config.CARD_CANCELCARDATTEND, getAttendData(),
							Config.USERNAME, BUSINESS_KNOWLEDGE_LIST); 
					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code"); 
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = CANCEL_ATTEND_KNOWLEDGE_SUCCESS;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("102".equals(code)) {
							message.what = -3;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else {
							message.what = CANCEL_ATTEND_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = CANCEL_ATTEND_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = CANCEL_ATTEND_KNOWLEDGE_FAILED;
				} 
				mHandler.sendMessage(message);
			}
		}).start();
		
	}

	/**
	 * Needs a loaded card; popMapDialog calls the unlink only when card is non-null and has an id.
	 */
	private String getAttendData() {
		JSONObject json = new JSONObject();
		try {
			json.put("cardsId", String.valueOf(card.getCardsID()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * The user's own card can only be edited here, not saved, messaged or managed through the
	 * menu.
	 */
	private void showEditCard(){
		mButtonSave.setVisibility(View.GONE);
		mButtonSend.setVisibility(View.GONE);
		mImageButtonMore.setVisibility(View.GONE);
		mButtonEdit.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the editor for the same card, passing on whether it is the user's own, and closes this
	 * screen.
	 */
	private void editMyCard() {
		Intent intent = new Intent();
		intent.setClass(IBUCardDetailActivity.this,IBUCardDetailMoreActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userName", mUserName);
		if(getIntent().getBooleanExtra("isMyCard", false)){
			bundle.putBoolean("isMyCard", true);
		}else{
			bundle.putBoolean("isMyCard", false);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	 
	/**
	 * 得到名片数据
	 */
	private String getCardData() {
		// Builds the server request for saving a card. Address, images, second phone, proposition
		// and fax are all sent empty, and the custom rows go as parsed JSON when possible.
		JSONObject json = new JSONObject();
		
		// Removes every "+86" from both numbers, so "+86123" becomes "123".
		mNO = (mNO.contains("+86")) ? mNO.replace("+86", "") : mNO;
		mTel = (mTel.contains("+86")) ? mTel.replace("+86",	"") : mTel;
		mCompanyFax = "";
		
		try {
			// Three cases: a card marked as the user's own and owned by another account keeps its
			// cardID, one owned by the current user sends no cardsId at all, and any other card
			// sends an empty id.
			if(isSelf != null && isSelf.equals("1")){
				if (!ownerAccount.equals(Config.USERNAME)){
					json.put("cardsId", String.valueOf(cardID));
					json.put("isSelf", "1");
				}
			} else {
				json.put("cardsId", "");
			}
			json.put("cardsGroupId", "");
			json.put("nickName", String.valueOf(mNickName));
			json.put("userPost", String.valueOf(userPost));
			json.put("companyName", String.valueOf(mCompany));
			json.put("phone", String.valueOf(mNO));
			json.put("email", String.valueOf(mEmail));
			json.put("companyTel", String.valueOf(mTel));
			json.put("companyFax", String.valueOf(mCompanyFax));
			json.put("homePage", String.valueOf(mWeb));
			json.put("locationx", "");
			json.put("locationy", "");
			json.put("locationName", "");
			json.put("imagePath", "");
			json.put("imagePathBig", "");
			json.put("phone2", "");
			json.put("advocate", "");
			json.put("advocateMiniUrl1", "");
			json.put("advocateUrl1", "");
			json.put("advocateMiniUrl2", "");
			json.put("advocateUrl2", "");
			json.put("advocateMiniUrl3", "");
			json.put("advocateUrl3", "");
			json.put("advocateMiniUrl4", "");
			json.put("advocateUrl4", "");
			json.put("advocateMiniUrl5", "");
			json.put("advocateUrl5", "");
			// If mOther parses as JSON it is embedded as a value, otherwise it is sent as the raw
			// string, and an empty mOther is sent as "".
			Object other = mOther;
			if (mOther.length() > 0) {
				try {
					other = new JSONTokener(mOther).nextValue();
				} catch (JSONException e) {
					other = mOther;
				}
			}
			json.put("cardsOther", other);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
/**
 * 上传到云端
 */
private void addOrUpdateCard() {
	
	// Uploads the card on a worker thread and posts ADD_CARD_SUCCESS with the card id, or an error
	// code, to mHandler; the local save happens in saveCard only after success.
	showProgressDialog(
			getResources().getText(R.string.string_tip)
					.toString(),
			getResources().getText(R.string.waiting_tip)
					.toString()); 
	new Thread(new Runnable() {
		public void run() {
			JSONObject jo = null;
			String code = "";   
			final Message message = mHandler.obtainMessage();
			try {
				String res = NetUtil.NewHttpPost(
						Config.IBU_ADDSAVECARD, getCardData(),Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
				if (! res.equals("")) {
					
					try {
						jo = JsonUtils.getObject(res);
						code = jo.getString("code"); 
					} catch (JSONException e) {
						System.out.println("" + e.getMessage());
					}
					if ("100".equals(code)) {
						message.what = ADD_CARD_SUCCESS;
						String cardid;
						// A card the user owns keeps its known id; any other card uses the id the
						// server returned.
						if(isSelf != null && isSelf.equals("1")){
							cardid = cardID;
						}else
							cardid = jo.getString("cardsId");

						message.obj = cardid;
					}
					else if ("101".equals(code)) {
						message.what = -3;
					}	
					else if ("106".equals(code)) {
						message.what = -2;
					}	
					else if ("202".equals(code)) {
						message.what = -1;
					}else if ("505".equals(code)) {
						message.what = 505; 
					} else {
						message.what = ADD_CARD_FAILTURE;
					}
				} else {
					message.what = ADD_CARD_FAILTURE;
				}
			} catch (SocketTimeoutException e) {
				System.out.println("" + e.getMessage());
				message.what = HTTP_TIMEOUT;
			} catch (ConnectException e) {
				message.what = NETWORK_CONNECTION_FAILS;
			} catch (Exception e) {
				System.out.println("" + e.getMessage());
				message.what = ADD_CARD_FAILTURE;
			} 
			// The message was obtained from mHandler, so sendToTarget delivers it there.
			message.sendToTarget();
		}
	}).start();
}

/**
 * Stores the saved card locally under the given id, then requests an upload and shows a
 * confirmation that closes the screen.
 */
private void saveCard(String cardID) {

	String cardJson = getCardJson(cardID); 
	File file = new File(mMici);
	// The local image path uses the file name of mMici inside the icon folder. That is where
	// AnimateFirstDisplayListener saves http images, so the copy made when the head image loaded
	// is reused.
	String imgPath  = "file:/" + AppConstants.PHOTO_ICON_DIR + "/" + file.getName();
	
	// The user's own card is stored with sync state "0", any other card with "3".
	if(isSelf != null && isSelf.equals("1"))
		ChatRecordDao.getInstance().addCard(
				IBUCardDetailActivity.this, cardID,
				cardJson, imgPath,cardID, "0", null);
	else
		ChatRecordDao.getInstance().addCard(
				IBUCardDetailActivity.this, cardID,
				cardJson, imgPath,cardID, "3", null);
	
	Intent _intent = new Intent();
	_intent.setAction("UPLOADSCARD");
	sendBroadcast(_intent);
	
	showCardTips(mNickName + "的名片已保存");
}
	
	/**
	 * Listener that copies each image it loads from an http(s) URL into the icon folder, under the
	 * URL's last path segment, so that saveCard can point the local card at that file.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so one list is shared by every screen that uses this listener; the synchronized
		 * wrapper allows loader threads to call it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {

					ByteArrayOutputStream baos = new ByteArrayOutputStream();   
					// The bitmap is re-encoded as JPEG at quality 100 before writing, so the
					// stored file is not the downloaded bytes.
					loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);   
					ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); 
					File file = new File(imageUri);

					// Local file URIs are not copied; only http and https sources are saved.
					if (imageUri.startsWith("http")) {
						// 创建图片
						BitmapUtil.creatLocalFile(isBm, AppConstants.PHOTO_ICON_DIR + "/"  + file.getName());
					}

				}
			}
		}
	}
}
