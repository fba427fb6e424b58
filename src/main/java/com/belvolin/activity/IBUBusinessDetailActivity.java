/*
 * Shows one shared post in full: its text, author and date, an image grid, voice and attachment
 * lists, a map of its location and its comments. It also lets the user comment, favorite, share,
 * set access rights for or delete the post. onCreate binds the views, builds list adapters over
 * lists held in fields, starts getList, and then sets up the map. Each network action runs
 * NetUtil.NewHttpPost on a new thread, fills fields and lists there, and posts a Message whose
 * what code mHandler turns into UI changes on the main thread. Server codes 101, 202 and 505 map
 * to the same handler cases in all four requests, so login and session handling is shared. Later
 * actions read what getList stored, such as mID, mFav, mOwnerAccount and the access lists.
 */
package com.belvolin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.baidu.nplatform.comapi.map.MapController;
import com.belvolin.AppData;
import com.belvolin.adapter.IBUBCircleArticalAdapter;
import com.belvolin.adapter.IBUBCircleVoiceAdapter;
import com.belvolin.adapter.IBUBusiImageAdapter;
import com.belvolin.adapter.IBUMyBusinessDCommentAdapter;
import com.belvolin.manager.CopyManager;
import com.velvilia.xmpp.XMPPService;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.MyBusinessCommentEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUBusinessDetailActivity extends Activity {
	private IBUBusiImageAdapter imgAdapter;//图片
	private TextView mTextViewTitle;
	private TextView mTextViewAuthor;
	private TextView mTextViewContent;
	private String mTitle = "";
	private String mAuthor = "";
	private String mContent = "";
	/**
	 * mFav holds the raw text of the detail response, not a flag. getFavData sends that text back
	 * as the favorite's value.
	 */
	private String mFav = "";
	private GridView mGridViewImage;
	private ListView mListViewVoice;
	private ListView mListViewArtical;
	private ListView mListViewComment;
	private ImageButton mImageButtonClose;       //关闭窗口
	private ImageButton mImageButtonFav;         //收藏
	private ImageButton mImageButtonShare;	        //分享
	private ImageButton mImageButtonCom;		//评论
    private TextView mTextViewClose;             //关闭窗口
    private TextView mTextViewFav;         //收藏
    private TextView mTextViewShare;	        //分享
    private TextView mTextViewCom;		//评论
	private LinearLayout mLinearLayoutCom;
	private InputMethodManager imm;
	private EditText mEditText;
	/**
	 * Request code for the access-rights screen started from popMenuDelete. onActivityResult
	 * finishes this screen when that screen returns RESULT_OK with this code.
	 */
	private final static int REQUESTCODE = 1002;

    private ImageButton mImageButtonBack;         //返回
    private ImageButton mImageButtonMenu;         //菜单
    private Button mButtonSend;           //发送

    /**
     * Holds the type of the last entry read from purviewList. groups collects values of type 3 and
     * members collects values of type 4, and all three are passed to the access screen.
     */
    private  String purviewType;
    private  ArrayList<String> groups = new ArrayList<String>();
    private  ArrayList<String> members = new ArrayList<String>();
    private TextView mTextViewDate,mTextViewAddress;
    private ImageView mImageView;

	private final static int ADD_FAV_BUSINESS_KNOWLEDGE_SUCCESS = 100109;

    private String mType;
    /**
     * Post ID taken from the launching Intent. Every request body is keyed on it, and picking a
     * comment in handler case 2 resets it from that comment's business ID.
     */
    private String mID;
	/* 请求码 */
	private final static int BUSINESS_KNOWLEDGE_LIST = 1002;

	/* 异步通讯数据 */
	private String resultString;
	/**
	 * JSON body of the latest request. It is written just before each worker thread starts and is
	 * read by that thread.
	 */
	private String map;

	/**
	 * Message what codes posted by the worker threads to mHandler. The handler also acts on -1,
	 * -3, 505 and 2.
	 */
	private final static int BUSINESS_KNOWLEDGE_FAILED = 100202;
	private final static int FAV_BUSINESS_KNOWLEDGE_FAILED = 100208;
	private final static int BUSINESS_KNOWLEDGE_SUCCESS = 100206;
	private final static int FAV_BUSINESS_KNOWLEDGE_SUCCESS = 100107;
	private final static int BUSINESS_DELETE_KNOWLEDGE_SUCCESS = 100210;
	private  GarratiaProgressDialog pbDialog;
	private final static int HTTP_TIMEOUT = 100104;
	private final static int NETWORK_CONNECTION_FAILS = 100105;
	private final static int REPLY_BUSINESS_KNOWLEDGE_SUCCESS = 100106;
	
	/*详情图片*/
	private  ArrayList<ImageEntity> imageEntities=new ArrayList<ImageEntity>();
	/*详情音频*/
	private  ArrayList<RecordEntity> voiceEntities=new ArrayList<RecordEntity>();
	/*地址显示*/
    private RelativeLayout mRelativeLayoutMaps;
    private Button mButtonMap;
	private String mLocationAddress="";

    private MapController mMapController = null;   //地图控制器
    //---------地图相关------------------
    static MapView mMapView = null;    //地图view
    /**
     * longitude and dimensions hold the post's longitude and latitude, with 0 meaning no location.
     * showDeatailMaps overwrites both with the converted pair.
     */
    private  double longitude,dimensions;//经纬度
    BaiduMap baiduMap;
	/*详情附件*/
	private  ArrayList<ArticalEntity> articalEntities=new ArrayList<ArticalEntity>();
    private IBUBCircleVoiceAdapter vocAdapter;//音频
    private IBUBCircleArticalAdapter artAdapter;//附件
	private IBUMyBusinessDCommentAdapter comAdapter;
	private String mDate = "";
	private String mOwnerAccount = "";
	/**
	 * commentEntityss backs the comment adapter. getList fills it on its worker thread. After a
	 * reply, the worker fills commentEntityssNew instead, and the handler copies that list into
	 * commentEntityss.
	 */
	private  ArrayList<MyBusinessCommentEntity> commentEntityss=new ArrayList<MyBusinessCommentEntity>();
	private  ArrayList<MyBusinessCommentEntity> commentEntityssNew=new ArrayList<MyBusinessCommentEntity>();
	private String mComments;
	/**
	 * Reply target sent with each comment. It is empty until a comment is picked through handler
	 * case 2 and keeps its value after a send.
	 */
	private String mReplyToAccount = "";
	private String mReplyToUsername = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: initView binds the fields that initData and iniMaps use. getList's
		// result is handled on the main thread only after onCreate returns, so baiduMap is already
		// set when refreshUI runs.
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.ibu_business_cicle_detail);

		initView();
		initData();
        iniMaps();
	}


	/**
	 * 初始化地图信息
	 */
	void iniMaps(){
		// Shows the map without zoom buttons at zoom level 17 until a location is loaded.
		mMapView = (MapView) findViewById(R.id.ibu_busi_bmapView);
		mMapView.showZoomControls(false);//不显示缩放

		baiduMap = mMapView.getMap();
		//改变地图状态
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		
		// The coordinates are read when the button is clicked. Before the detail arrives they are
		// 0, and after showDeatailMaps has run they are the converted values.
		mButtonMap .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "0");
				bundle.putDouble("longitude",longitude);
				bundle.putDouble("dimensions", dimensions);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(IBUBusinessDetailActivity.this, IBUShowMaps.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 地图显示区域
	 */
	void showDeatailMaps(){
		// Runs only for a positive latitude. refreshUI calls it only when longitude is positive,
		// so both values must be above 0 for the map area to appear.
		if(dimensions >0){
			// bd_encrypt replaces longitude and dimensions with the converted pair. From here on,
			// the marker, the map button and getBusiData all use the converted values.
			bd_encrypt(dimensions,longitude);
			mRelativeLayoutMaps.setVisibility(View.VISIBLE);
			LatLng currentLatLng = new LatLng(dimensions, longitude);
			//将地图移动至经纬度
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
			// animateMapStatus starts a move to the point. Clearing the map before adding the
			// marker leaves a single marker, and the later setMapStatus sets the same centre
			// directly.
			baiduMap.animateMapStatus(u);

			//清空地图上的marker
			baiduMap.clear();

			//添加覆盖物
			baiduMap.addOverlay(new MarkerOptions().position(currentLatLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmarka)));

			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
			mTextViewAddress.setVisibility(View.VISIBLE);
			mTextViewAddress.setText(mLocationAddress);
		}
	}
	//---------地图转换START-------------------------------------------------------------
	double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	/**
	 * Converts the point in polar form. z is the distance from (0,0) plus a small sine term, and
	 * theta is the angle plus a small cosine term; both terms use x_pi, which is π × 3000 / 180,
	 * about 52.36. The result is then shifted by 0.0065 in longitude and 0.006 in latitude, so a
	 * point moves by roughly those offsets plus a few millionths. The results go into the fields
	 * rather than a return value.
	 */
	void bd_encrypt(double gg_lat, double gg_lon) {
		//坐标转换 gg经纬度->百度经纬度
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		//获得百度经纬度
		longitude = z * Math.cos(theta) + 0.0065;
		dimensions = z * Math.sin(theta) + 0.006;

	}
	//---------地图转换END-------------------------------------------------------------

	/**
	 * 初始化布局
	 */
	void initView(){
		// Only binds views. Listeners are attached in initData, so this method must run first.
		mTextViewTitle = (TextView) findViewById(R.id.ibu_busi_title);
		mTextViewAuthor = (TextView) findViewById(R.id.ibu_busi_author);
		mTextViewContent = (TextView) findViewById(R.id.ibu_busi_content);
		mGridViewImage = (GridView) findViewById(R.id.ibu_busi_image);
		mListViewVoice = (ListView) findViewById(R.id.ibu_busi_voice);
		mListViewArtical = (ListView) findViewById(R.id.ibu_busi_artical);
		mButtonMap = (Button) findViewById(R.id.ibu_busi_btnmap);
		mRelativeLayoutMaps = (RelativeLayout) findViewById(R.id.rl_ibu_busi_maps);
		 mTextViewAddress = (TextView) findViewById(R.id.ibu_busi_address);
		mListViewComment = (ListView) findViewById(R.id.ibu_busi_comment);
		mImageButtonClose = (ImageButton) findViewById(R.id.ibu_busi_close);
		mImageButtonFav = (ImageButton) findViewById(R.id.ibu_busi_fav);
		mImageButtonShare = (ImageButton) findViewById(R.id.ibu_busi_share);
		mImageButtonCom = (ImageButton) findViewById(R.id.ibu_busi_com);
        mTextViewClose = (TextView) findViewById(R.id.tv_ibu_busi_close);
        mTextViewFav = (TextView) findViewById(R.id.tv_ibu_busi_fav);
        mTextViewShare = (TextView) findViewById(R.id.tv_ibu_busi_share);
        mTextViewCom = (TextView) findViewById(R.id.tv_ibu_busi_com);
		mLinearLayoutCom = (LinearLayout) findViewById(R.id.ibu_business_det_ll);
		mEditText = (EditText) findViewById(R.id.ibu_business_det_et);


		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_busi_detail_btnback);
		mImageButtonMenu = (ImageButton) findViewById(R.id.ibu_busi_detail_more);
		mTextViewDate = (TextView) findViewById(R.id.ibu_busi_detail_date);
        mButtonSend = (Button) findViewById(R.id.ibu_busi_btn_comment_send);
	}

	/**
	 * 数据区域
	 */
	@SuppressWarnings("deprecation")
	void initData(){
        // imm is also used by showEdit and refreshCommentUI to show and hide the soft keyboard.
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        // Without an id extra, mID is null, and string concatenation puts the text null into every
        // request body.
        mID = intent.getStringExtra("id");

		//动态设置gridview
		//获取屏幕宽度
		DisplayMetrics dm=new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels ;
		
		// Sets three equal columns by default; on a 1080-pixel-wide screen each column is 360
		// pixels. refreshUI changes this to one or two columns when there are fewer images.
		mGridViewImage.setColumnWidth(screenWidth/3);
		
		mGridViewImage.setNumColumns(3);
		
		//根据gridview设置适配器
		imgAdapter = new IBUBusiImageAdapter(IBUBusinessDetailActivity.this, imageEntities,mHandler);
		imgAdapter.setIsCreate(true);
		imgAdapter.setIsSetlayout(true);
		imgAdapter.setGridWidth(screenWidth);
		mGridViewImage.setAdapter(imgAdapter);//设置

		vocAdapter = new IBUBCircleVoiceAdapter(IBUBusinessDetailActivity.this, voiceEntities);
		mListViewVoice.setAdapter(vocAdapter);

		artAdapter = new IBUBCircleArticalAdapter(IBUBusinessDetailActivity.this, articalEntities);
		mListViewArtical.setAdapter(artAdapter);

		comAdapter = new IBUMyBusinessDCommentAdapter(IBUBusinessDetailActivity.this, commentEntityss, mHandler);
		mListViewComment.setAdapter(comAdapter);

        // getList is started only after every adapter exists, because its result leads to
        // notifyDataSetChanged calls on them.
        getList();

		// The close button and its label both finish the screen. Comment, favorite and share
		// likewise each have an image button and a text label with the same action.
		mImageButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        mTextViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		mImageButtonCom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEdit();
			}
		});

        mTextViewCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit();
            }
        });

		mImageButtonFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFAV();
			}
		});

        mTextViewFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFAV();
            }
        });

		// Enter sends the comment only on key release and consumes that release, while key-down
		// returns false. Empty text is refused, and only trimmed text shorter than 100 characters
		// is sent, so 99 characters pass and 100 do not.
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode&&event.getAction()==KeyEvent.ACTION_UP) {
                    mComments= mEditText.getText().toString().trim();

                    if(!mComments.equals("")) {
                        //判断发送评论是否超过100字
                        if(mComments.length()<100){
                            replyBusi();
                            // The field is cleared after replyBusi returns; by then the request
                            // body has already been built from mComments inside replyBusi.
                            mEditText.getText().clear();
                        }else{
                            showToast("评论内容不可以查过100个字！！！");
                        }
                    }else{
                        Toast.makeText(IBUBusinessDetailActivity.this,"请输入评论内容",Toast.LENGTH_SHORT).show();
                    }
					return true;
				}
				return false;
			}
		});
		// mImageView marks that comments exist. refreshUI and refreshCommentUI show it only when
		// commentEntityss is not empty.
		mImageView = (ImageView)findViewById(R.id.ibu_busi_com_tip);
        // Share passes the post ID, text and owner account, read at click time. Before the detail
        // loads, the content and owner are empty strings.
        mImageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(IBUBusinessDetailActivity.this, IBUBusinessShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("busiID", mID);
				bundle.putString("content", mContent);
				bundle.putString("owner", mOwnerAccount);
				intent.putExtras(bundle);
				startActivity(intent);
            }
        });

        mTextViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(IBUBusinessDetailActivity.this, IBUBusinessShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("busiID", mID);
				bundle.putString("content", mContent);
				bundle.putString("owner", mOwnerAccount);
				intent.putExtras(bundle);
				startActivity(intent);
            }
        });

        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mImageButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// If the owner matches the logged-in user, the six-item menu with access rights
				// and delete is shown; everyone else gets the four-item menu. mOwnerAccount is
				// empty until the detail loads, so early taps get the short menu unless
				// Config.USERNAME is also empty.
				if(mOwnerAccount.equals(Config.USERNAME)){
					popMenuDelete();
				}else{
					popMenu();
				}
            }
        });
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Applies the same empty check and under-100-character limit as the Enter key
                // path.
                mComments= mEditText.getText().toString().trim();

                if(!mComments.equals("")) {
                    //判断发送评论是否超过100字
                    if(mComments.length()<100){
                        replyBusi();
                        mEditText.getText().clear();
                    }else{
                        showToast("评论的内容不能超过100个字！！！");
                    }
                }else{
                    Toast.makeText(IBUBusinessDetailActivity.this,"请输入评论内容",Toast.LENGTH_SHORT).show();
                }
            }
        });
		//添加长按事件
		mTextViewContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
					// Returning false leaves the long press unconsumed, so the view's own
					// long-press handling still runs after the text is copied.
					String label = "分享圈";
					CopyManager.copyContent(IBUBusinessDetailActivity.this, label, mTextViewContent.getText().toString());
				return false;
			}
		});
		
	}
	
	
	
	/**
	 * 更新界面UI
	 */
	private  synchronized void refreshUI( ) {
		
		// Runs on the main thread from the success case of mHandler, after the worker has filled
		// every field and list.
		mTextViewTitle.setText(mTitle);
		mTextViewAuthor.setText("由" +mAuthor + "发布");
		mTextViewContent.setText(mContent);

        String month,day,time;

        // Takes fixed positions from createDate: characters 5-6 as the month, 8-9 as the day and
        // 11-15 as hour:minute. A value shaped yyyy-MM-dd HH:mm therefore shows as month月day日
        // HH:mm, while a non-empty value shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        if(!mDate.equals("")) {
            month = mDate.substring(5, 7);
            day = mDate.substring(8, 10);
            time = mDate.substring(11, 16);


            mTextViewDate.setText(month + "月" + day + "日 " + time);
        }else{
            mTextViewDate.setText("");
        }

		///----------------图片-----------------------------
		//动态设置gridview
		int gridWid = mGridViewImage.getWidth();
		if(imageEntities.size()>0) {

			if (imageEntities.size() == 1) {
				mGridViewImage.setColumnWidth(gridWid);
				mGridViewImage.setNumColumns(1);

			} else if (imageEntities.size() == 2) {
				mGridViewImage.setColumnWidth(gridWid / 2);
				mGridViewImage.setNumColumns(2);
			}
			//根据gridview设置适配器
			imgAdapter.setGridWidth(gridWid);
			imgAdapter.notifyDataSetChanged();
		}

		if(voiceEntities.size()>0){
			vocAdapter.notifyDataSetChanged();
		}
		// A longitude of 0, which is set when locationx or locationy is blank, skips the map step
		// entirely.
		if(longitude>0){
			showDeatailMaps();
		}
		if(articalEntities.size()>0){
			artAdapter.notifyDataSetChanged();
		}
		if(commentEntityss.size()>0){
			mImageView.setVisibility(View.VISIBLE);
			comAdapter.notifyDataSetChanged();
		}else{
			mImageView.setVisibility(View.GONE);
		}
	}
	/**
	 * 更新评论区域
	 */
	private synchronized void refreshCommentUI() {
		// Called after a reply succeeds. It refreshes the list, hides the keyboard and the comment
		// bar, then updates the comment marker.
		comAdapter.notifyDataSetChanged();
		mListViewComment.invalidate();
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mLinearLayoutCom.setVisibility(View.GONE);
		if(commentEntityss.size()>0){
			mImageView.setVisibility(View.VISIBLE);
		}else{
			mImageView.setVisibility(View.GONE);
		}
	}

    /**
     * Builds {"busiweiboId":"<mID>"} by concatenation, inserting mID without escaping.
     */
    private String getData() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"busiweiboId\":\"" + mID + "\"");
        sb.append("}");

        return sb.toString();
    }


    /**
     * 获取list
     */
    private void getList(){

        // Every code this thread can post leads to a handler case that closes this dialog.
        showProgressDialog(getResources().getText(R.string.string_tip)
                        .toString(),
                getResources().getText(R.string.waiting_tip).toString());

        map = "";

        map = getData();

        new Thread(new Runnable(){
            public void run() {
                String code = "";
                Message message = new Message();
                try {
                    // The response text is kept in mFav as well as parsed, because addFAV later
                    // sends this text as the favorite value.
                    mFav = NetUtil.NewHttpPost(Config.IBU_BCIRCLEDETAIL,
                            map, Config.USERNAME, 1002);
                    // An empty response counts as failure. If parsing throws JSONException, code
                    // stays empty and the final else reports failure, using whatever resultString
                    // held before.
                    if (!"".equals(mFav)) {
                        JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(mFav);
							code = jo.getString("code");
							resultString =  jo.getString("tip");

						} catch (JSONException e) {
							System.out.println(""+e.getMessage());
						}
                        if ("100".equals(code)) {

                            message.what = BUSINESS_KNOWLEDGE_SUCCESS;
							//---------------详情数据获取------------------
							mTitle = jo.getString("title");
                            mAuthor = jo.getString("employeeName");
							mContent = jo.getString("contents");
							String longi,lati;
							longi = jo.getString("locationx");
							lati = jo.getString("locationy");
							// Blank coordinates become 0, which refreshUI reads as no location.
							if(longi.trim().length()==0 || lati.trim().length()==0){
								longitude = 0;
								dimensions = 0;
							}else{
								longitude = Double.parseDouble(longi);
								dimensions = Double.parseDouble(lati);
							}

							mLocationAddress = jo.getString("locationName");
							mOwnerAccount = jo.getString("ownerAccount");
							mDate = jo.getString("createDate");
							//---------------详情数据图片处理------------------
							JSONArray jaImg = jo.getJSONArray("imageList");
							for (int i = 0; i < jaImg.length(); i++) {
								JSONObject joo = (JSONObject) jaImg.get(i);
								ImageEntity entity = new ImageEntity();
								entity.micimgurl = joo.getString("micImgUrl");
								entity.imgname = joo.getString("imgName");
								entity.imgurl = joo.getString("imgUrl");
								entity.id = joo.getString("imguId");
								entity.size = Integer.parseInt(joo.getString("imgSize"));
								imageEntities.add(entity);
							}

							//---------------详情音频处理------------------
							JSONArray jaVoi = jo.getJSONArray("mediaList");
							for (int i = 0; i < jaVoi.length(); i++) {
								JSONObject jooo = (JSONObject) jaVoi.get(i);
								RecordEntity recordEntity = new RecordEntity();
								recordEntity.medianame = jooo.getString("mediaName");
								recordEntity.size = Integer.parseInt(jooo.getString("mediaSize"));
								recordEntity.keeptime = jooo.getString("keepTime");
								recordEntity.id = jooo.getString("mediauId");
								recordEntity.mediaurl = jooo.getString("mediaUrl");
								voiceEntities.add(recordEntity);
							}

							//---------------详情附件处理------------------
							JSONArray jaArt = jo.getJSONArray("attachList");
							for (int i = 0; i < jaArt.length(); i++) {
								ArticalEntity articalEntity = new ArticalEntity();
								JSONObject joo3 = (JSONObject) jaArt.get(i);
								articalEntity.articalName = joo3.getString("attachName");
								// Every attachment takes the post's createDate as its time, read
								// from the outer object jo rather than the attachment entry.
								articalEntity.articalTime = jo.getString("createDate");
								articalEntity.articalPath = joo3.getString("attachUrl");
								articalEntity.articalSize = joo3.getString("attachSize");//附件大小
								articalEntities.add(articalEntity);
							}

							//---------------我的评论------------------
							JSONArray jcom = jo.getJSONArray("commentList");
							for (int j = 0; j < jcom.length(); j++) {

								JSONObject joo2 = (JSONObject) jcom.get(j);
                                MyBusinessCommentEntity iEntity = new MyBusinessCommentEntity();

                                iEntity.setDate(joo2.getString("replyDate"));
                                iEntity.setAuthor(joo2.getString("replyUsername"));
                                iEntity.setAuthorUsername(joo2.getString("replyAccount"));
                                iEntity.setCommenter(joo2.getString("replyToUsername"));
                                iEntity.setCommenterUsername(joo2.getString("replyToAccount"));
                                iEntity.setContent(joo2.getString("comments"));
                                iEntity.setID(joo2.getString("busiCommentId"));
                                // Each comment is tied to this post through mID, which handler
                                // case 2 reads back when a comment is picked.
                                iEntity.setBusiID(mID);

                                commentEntityss.add(iEntity);

                            }
							//---------------查看权限------------------

							JSONArray jpre = jo.getJSONArray("purviewList");
							for (int j = 0; j < jpre.length(); j++) {
								String purviewValue;

								JSONObject joo2 = (JSONObject) jpre.get(j);

								purviewType = joo2.getString("purviewType");
								//用户List,用户组List
								purviewValue = joo2.getString("purviewValue");


								if (purviewType.equals("3")) {
									groups.add(purviewValue);
								} else if (purviewType.equals("4")) {
									members.add(purviewValue);
								}

							}
                        } else if("101".equals(code)){
                            message.what = -3;
                        } else if("202".equals(code)){
                            message.what = -1;
						} else if ("505".equals(code)){
							message.what = 505;
						}else{
                            message.what = BUSINESS_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = BUSINESS_KNOWLEDGE_FAILED;
                    }
                }   catch (SocketTimeoutException e) {
                    System.out.println(""+e.getMessage());
                    message.what = HTTP_TIMEOUT;
                }   catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                }catch (Exception e) {
                    System.out.println(""+e.getMessage());
                    message.what = BUSINESS_KNOWLEDGE_FAILED;
                }
                // The Message is posted to mHandler, which runs on the main thread, so every view
                // change happens there.
                mHandler.sendMessage(message);
            }
        }).start();

    }


    /**
     * 添加收藏
     */
    private void addFAV() {
        // Opens no progress dialog. The timeout, connection and login cases still call
        // closeProgressDialog, which does nothing when no dialog is showing.
        map = "";
        // getFavData reads mFav at this moment, so favoriting before the detail response arrives
        // sends whatever mFav holds then, which is empty.
        map = getFavData();
        new Thread(new Runnable() {
            public void run() {
                String code = "";
                Message message = new Message();
                try {

                    String res = NetUtil.NewHttpPost(
                            Config.IBU_ADDFAV, map, Config.USERNAME,
                            1002);

                    if (!"".equals(res)) {
                        JSONObject jo;
                        try {
                            jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");

                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Code 100 leads to the 已收藏 toast and a DownLoadsMyFav broadcast. Any code
                        // other than 100, 101, 202 and 505 leads to the 收藏失败 toast.
                        if ("100".equals(code)) {
                            message.what = FAV_BUSINESS_KNOWLEDGE_SUCCESS;
                        } else if("101".equals(code)){
                            message.what = -3;
                        }else if("202".equals(code)){
                            message.what = -1;
                        } else if("505".equals(code)){
                            message.what = 505;
                        }else {
                            message.what = FAV_BUSINESS_KNOWLEDGE_FAILED;
                        }
                    } else {
                        message.what = FAV_BUSINESS_KNOWLEDGE_FAILED;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    message.what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    message.what = NETWORK_CONNECTION_FAILS;
                } catch (Exception e) {

                    System.out.println("" + e.getMessage());
                    message.what = FAV_BUSINESS_KNOWLEDGE_FAILED;
                }

                mHandler.sendMessage(message);
            }

        }).start();

    }

    /**
     * 收藏请求数据
     */
    private String getFavData() {

        // Builds {"favoritesType":"1","favoritesValue":<mFav>}, inserting mFav without quotes, so
        // the value is the detail response object exactly as the server sent it.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"favoritesType\":\"1\",");
        sb.append("\"favoritesValue\":" + mFav);
        sb.append("}");

        return sb.toString();
    }

	/**
	 * Each call creates a new dialog and replaces pbDialog. It cannot be dismissed by touching
	 * outside it, but it can be with the back key.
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
	 * Does nothing if no dialog is showing, so handler cases can call it whether or not their
	 * request opened one.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The map view is told of each pause, resume and destroy. The null checks matter because
		// onDestroy clears the static field.
		if(mMapView!=null){
			mMapView.onPause();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mMapView!=null){
			mMapView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMapView!=null){
			mMapView.onDestroy();
			mMapView = null;
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
		// AppData.foregroundFlag counts started screens: it rises here and falls in onStop. When
		// it is 0 or less at start, friend and workmate refreshes are broadcast before this screen
		// is counted.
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
        // A stop drops the XMPP connection. onRestart logs in again. A finishing screen hands
        // the shared connection back to the screen below it.
        if (!isFinishing()) {
            XMPPService.getInstance(this).disconnect();
        }
		// This guard keeps the counter from going below 0.
		if(AppData.foregroundFlag>0)
			AppData.foregroundFlag--;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XMPPService.getInstance(this).Login();
    }

    /**
     * Shows the comment bar, focuses the input and forces the soft keyboard open. refreshCommentUI
     * reverses all three after a reply.
     */
    void showEdit(){
        mLinearLayoutCom.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

    }
	/**
	 * Built during construction on the main thread with no Looper argument, so it handles messages
	 * on that thread's Looper. handleMessage returns false in every case.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case HTTP_TIMEOUT:
					closeProgressDialog();
					Toast.makeText(IBUBusinessDetailActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
					break;
				case NETWORK_CONNECTION_FAILS:
					closeProgressDialog();
					Toast.makeText(IBUBusinessDetailActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
					break;
				case BUSINESS_KNOWLEDGE_SUCCESS:
					closeProgressDialog();
					refreshUI();
					break;

				case BUSINESS_KNOWLEDGE_FAILED:
					closeProgressDialog();
					// The toast shows the server's tip text. For an empty or unparsable response,
					// that is the tip from an earlier request, or null if none was read.
					Toast.makeText(IBUBusinessDetailActivity.this.getApplication(), resultString,
							Toast.LENGTH_SHORT).show();
					break;

                // No dialog is closed here because addFAV does not open one.
                case FAV_BUSINESS_KNOWLEDGE_SUCCESS:

                    Toast.makeText(IBUBusinessDetailActivity.this,"已收藏",Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent("DownLoadsMyFav");
                    sendBroadcast(intent);
                    break;
				case FAV_BUSINESS_KNOWLEDGE_FAILED:
					Toast.makeText(IBUBusinessDetailActivity.this,"收藏失败",Toast.LENGTH_SHORT).show();
					break;

				// The new comment list replaces the old one on the main thread, so the adapter
				// sees the change together with notifyDataSetChanged in refreshCommentUI.
				case REPLY_BUSINESS_KNOWLEDGE_SUCCESS:
					closeProgressDialog();
					commentEntityss.clear();
					commentEntityss.addAll(commentEntityssNew);
					refreshCommentUI();

					break;
				case 2:
					// message.obj carries a comment ID. The matching comment sets the reply
					// target: if it has no reply-to name, the target is its author; otherwise it
					// is the person that comment replied to. The bar opens even when no ID
					// matches, and the previous target is kept.
					String mId = (String)message.obj;

					for (MyBusinessCommentEntity ll : commentEntityss) {
						if (ll.getID().equals(mId)) {
							mID = ll.getBusiID();

							if(ll.getCommenter().equals("")){
								mReplyToAccount = ll.getAuthorUsername();
								mReplyToUsername = ll.getAuthor();
							}else{
								mReplyToAccount =ll.getCommenterUsername();
								mReplyToUsername = ll.getCommenter();
							}

							break;
						}
					}

                    showEdit();
					break;

                // After a delete, three refresh broadcasts go out, one with type 2 and two with
                // type 0, and then the screen finishes.
                case BUSINESS_DELETE_KNOWLEDGE_SUCCESS:
                    closeProgressDialog();
                    Toast.makeText(IBUBusinessDetailActivity.this.getApplicationContext(),
                            "已删除", Toast.LENGTH_SHORT).show();
                    Intent intent16 = new Intent("DownLoadsMyBUSI");
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					intent16.putExtras(bundle);
					sendBroadcast(intent16);

					Intent intent17 = new Intent("DownLoadsMyBUSIRef");
					Bundle bundle1 = new Bundle();
					bundle1.putInt("type", 0);
					intent17.putExtras(bundle1);

					sendBroadcast(intent17);
					Intent intent18 = new Intent("DownLoadsMyBUSIRefMe");
					Bundle bundle2 = new Bundle();
					bundle2.putInt("type", 0);
					intent18.putExtras(bundle2);

					sendBroadcast(intent18);
                    finish();
                    break;
				// -1 comes from server code 202. It shows the session notice and replaces this
				// screen with the login screen.
				case -1:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							R.string.session_tip, Toast.LENGTH_SHORT).show();
					Intent intent5 = new Intent();
					intent5.setClass(IBUBusinessDetailActivity.this,
							LoginActivity.class);
					startActivity(intent5);
					IBUBusinessDetailActivity.this.finish();
					break;
				// -3 comes from server code 101. It goes to login only when Config.USERNAME is
				// null or blank; with a user name set, it only closes the dialog.
				case -3:
					closeProgressDialog();
					if (Config.USERNAME != null && !Config.USERNAME.trim().equals("")) {

					} else {
						closeProgressDialog();
						Intent intent6 = new Intent();
						intent6.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(intent6);
						IBUBusinessDetailActivity.this.finish();
					}
					break;
				// 505 shows the login limitation notice and replaces this screen with the login
				// screen.
				case 505:
					closeProgressDialog();
					Toast.makeText(getApplicationContext(),
							R.string.login_limitation, Toast.LENGTH_SHORT).show();
					Intent intent7 = new Intent();
					intent7.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent7);
					IBUBusinessDetailActivity.this.finish();
					break;
			}
			return false;
		}
	});


	/**
	 * 回复请求数据
	 */
	String getReplyData() {

		// Only comments goes through JSONObject.quote, which escapes it and wraps it in quotes, so
		// He said "hi" becomes "He said \"hi\"". mID and the reply-to fields are placed between
		// plain quotes without escaping.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"busiweiboId\":\"" + mID + "\"" + ",");
		sb.append("\"comments\":" + JSONObject.quote(mComments) + ",");
		sb.append("\"replyToAccount\":\"" + mReplyToAccount + "\",");
		sb.append("\"replyToUsername\":\"" + mReplyToUsername + "\"");
		sb.append("}");

		return sb.toString();
	}


	/**
	 * 回复
	 */
	private void replyBusi() {
		// Called on the main thread from the two send paths. Every handler case this thread can
		// reach closes the dialog opened here.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map = getReplyData();
		new Thread(new Runnable() {
			public void run() {
				String code = "";

				Message message = new Message();

				try {
					String res = NetUtil.NewHttpPost(Config.IBU_BCIRCLECOMMENT,
							map, Config.USERNAME, 1002);

					if(!"".equals(res)){
						JSONObject jo = null;
                        try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");

						}catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
                        if ("100".equals(code)) {

							message.what = REPLY_BUSINESS_KNOWLEDGE_SUCCESS;

                            // This local mID shadows the field and comes from the response. Each
                            // refreshed comment therefore carries the business ID the server
                            // returned.
                            String mID = jo.getString("busiweiboId");
                            JSONArray jcom = jo.getJSONArray("commentList");
                            // commentEntityssNew is cleared and refilled on the worker. Only the
                            // handler copies it into the list the adapter uses.
                            commentEntityssNew.clear();
                            for (int j = 0; j < jcom.length(); j++) {

                                JSONObject joo2 = (JSONObject) jcom.get(j);
                                MyBusinessCommentEntity iEntity = new MyBusinessCommentEntity();

                                iEntity.setDate(joo2.getString("replyDate"));
                                iEntity.setAuthor(joo2.getString("replyUsername"));
                                iEntity.setAuthorUsername(joo2.getString("replyAccount"));
                                iEntity.setCommenter(joo2.getString("replyToUsername"));
                                iEntity.setCommenterUsername(joo2.getString("replyToAccount"));
                                iEntity.setContent(joo2.getString("comments"));
                                iEntity.setID(joo2.getString("busiCommentId"));
                                iEntity.setBusiID(mID);

                                commentEntityssNew.add(iEntity);

                            }


                        } else if("101".equals(code)){
							message.what = -3;
                        } else if("202".equals(code)){
							message.what = -1;
						}else if("505".equals(code)){
							message.what = 505;
						}else{
							// A failed reply reuses the detail failure case, which closes the
							// dialog and toasts the tip.
							message.what = BUSINESS_KNOWLEDGE_FAILED;
                        }
					}else{
						message.what = BUSINESS_KNOWLEDGE_FAILED;
					}


				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {

					System.out.println("" + e.getMessage());
					message.what = BUSINESS_KNOWLEDGE_FAILED;
				}

				mHandler.sendMessage(message);
			}

		}).start();

	}

	/**
	 * 根据member返回Name
	 */
	private String getMemberName(String userName) {
		// Looks up a display name by ID, searching friends first and then workmates. The first
		// match wins, and an unmatched ID gives an empty string.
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

				break;
			}
		}


		return nickName;
	}

	private void popMenu() {
		String[] choices;

		// Four items for non-owners. Indexes 0-2 are comment, share and favorite, and index 3 (取消)
		// only closes the dialog through the default branch.
		choices = new String[4];
		choices[0] = "评论";
		choices[1] = "转发";
		choices[2] = "收藏";
		choices[3] = "取消";

		// The row adapter uses a light-themed context, while the dialog is built on the activity
		// itself.
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);


		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(IBUBusinessDetailActivity.this);
		builder.setTitle("");

		// -1 means no item starts checked. Each tap dismisses the dialog before acting on the
		// chosen index.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:
								showEdit();
								break;

							case 1:
                                Intent intent = new Intent();
                                intent.setClass(IBUBusinessDetailActivity.this, IBUBusinessShareActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("busiID", mID);
								bundle.putString("content", mContent);
								bundle.putString("owner", mOwnerAccount);
								intent.putExtras(bundle);
                                startActivity(intent);

								break;
							case 2:
                                addFAV();

                                break;

                            default:
                                break;
						}
					}
				});

		AlertDialog ad = builder.create();
		ad.show();

	}

	private void popMenuDelete() {
		String[] choices;

		// Owner menu: adds access rights at index 3 and delete at index 4, and moves cancel to
		// index 5.
		choices = new String[6];
		choices[0] = "评论";
		choices[1] = "转发";
		choices[2] = "收藏";
		choices[3] = "开放权限";
		choices[4] = "删除";
		choices[5] = "取消";

		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);


		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(IBUBusinessDetailActivity.this);
		builder.setTitle("");

		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:
								showEdit();
								break;

							case 1:
								Intent intent = new Intent();
								intent.setClass(IBUBusinessDetailActivity.this, IBUBusinessShareActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("busiID", mID);
								bundle.putString("content", mContent);
								bundle.putString("owner", mOwnerAccount);
								intent.putExtras(bundle);
								startActivity(intent);

								break;
							case 2:
								addFAV();

								break;

							case 3:
								// The access screen receives the stored purview type, the member
								// and group lists, stype 3, and the post data from getBusiData. It
								// is started for a result so that RESULT_OK can close this screen.
								Intent fIntent = new Intent();
								fIntent.setClass(IBUBusinessDetailActivity.this, IBUBusinesShareRightActivity.class);
								Bundle bundle1 = new Bundle();
								bundle1.putString("type", "0");
								bundle1.putString("purviewType", purviewType);
								bundle1.putStringArrayList("members", members);
								bundle1.putStringArrayList("groups", groups);
								bundle1.putInt("stype", 3);
								bundle1.putString("content", getBusiData());
								fIntent.putExtras(bundle1);
								startActivityForResult(fIntent, REQUESTCODE);
								break;

							case 4:
								// Deletes the post with the current mID. On success, the handler
								// broadcasts refreshes and finishes the screen.
								deleteBusi(mID);

								break;

							default:
								break;
						}
					}
				});

		AlertDialog ad = builder.create();
		ad.show();

	}


	/**
	 * 删除分享圈
	 */
	private void deleteBusi(final String mBusiID) {
		// The ID is passed in and captured by the thread, so this request body does not use the
		// shared map field.
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());

		new Thread(new Runnable() {
			public void run() {
				String code = "";

				Message message = new Message();

				try {
					String res = NetUtil.NewHttpPost(Config.IBU_DELETEBCIRCLE,
							getDeleteData(mBusiID), Config.USERNAME, 1002);

					if(!"".equals(res)){
						JSONObject jo;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");

						}catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {

							message.what = BUSINESS_DELETE_KNOWLEDGE_SUCCESS;

						} else if("101".equals(code)){
							message.what = -3;
						} else if("202".equals(code)){
							message.what = -1;
						}else if("505".equals(code)){
							message.what = 505;
						}else{
							message.what = BUSINESS_KNOWLEDGE_FAILED;
						}
					}else{
						message.what = BUSINESS_KNOWLEDGE_FAILED;
					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {

					System.out.println("" + e.getMessage());
					message.what = BUSINESS_KNOWLEDGE_FAILED;
				}

				mHandler.sendMessage(message);
			}

		}).start();
	}

	/**
	 * 删除请求数据
	 */
	private String getDeleteData(String mBusiID) {

		// Builds the same body shape as getData, but for the ID given.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"busiweiboId\":\"" + mBusiID + "\"");
		sb.append("}");

		return sb.toString();
	}
	/**
	 * Writes the post ID, the quoted title and content, the coordinates as strings and the
	 * location name. The coordinates are the current field values, so once the map has been shown
	 * they are the converted pair.
	 */
	private String getBusiData() {

		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"busiweiboId\":\"" + mID + "\",");
		sb.append("\"title\":" + JSONObject.quote(mTitle) + ",");
		sb.append("\"contents\":" + JSONObject.quote(mContent) + ",");
		// A double is written in Java's default string form, for example 0.0 when there is no
		// location.
		sb.append("\"locationx\":\"" + longitude + "\",");
		sb.append("\"locationy\":\"" + dimensions + "\",");
		sb.append("\"locationName\":\"" + mLocationAddress + "\",");

		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the access-rights request code together with RESULT_OK finishes this screen; any
		// other result leaves it open.
		if (RESULT_OK == resultCode && REQUESTCODE == requestCode) {
			finish();
		}

	}

	/**
	 * Short-duration toast, used by both comment paths for the length message.
	 */
	private void showToast(String message) {
		Toast.makeText(IBUBusinessDetailActivity.this,message,Toast.LENGTH_SHORT).show();
	}
}
