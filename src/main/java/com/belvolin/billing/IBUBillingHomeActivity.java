/*
 * Drives a screen for choosing a data package for a phone number and handing the choice to
 * WXPayEntryActivity: the user picks a home region, enters a number or picks one from contacts,
 * chooses a package and an effective time, then orders. On create, the area list is fetched on a
 * worker thread, and the area and package results posted to mHandler each start the next request,
 * so the chain runs area list, then package list, then advert list. Network calls run on their own
 * threads and report back through mHandler, which updates the views and the package list on the
 * main thread. The region codes, the number field and the selected entry in mOrderDataList are
 * shared state read by both the package request and the order button. A paged banner built from
 * the cached adverts moves on every two seconds until the activity is destroyed.
 */
package com.belvolin.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUOrderPackageAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.ExitApplication;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Advert;
import com.garratia.ibu.model.OrderPackage;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;
import com.garratia.ibu.wxapi.WXPayEntryActivity;
import com.brinevo.ibu.utils.AccessBitmap;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 套餐办理
public class IBUBillingHomeActivity extends Activity implements ViewPager.OnPageChangeListener {
	private static final String TAG = "IBUBillingHomeActivity";
	/**
	 * Subtitle views of the table rows: mTextViewType shows the chosen package, mTextViewArea the
	 * region and mTextViewStatus the effective time; handler cases rewrite them after background
	 * work.
	 */
	private TextView mTextViewType, mTextViewArea,mTextViewStatus;
	private Button mButtomOrder,mButtomConfirm,mButtomCancel,mButtomMyOrder,mButtomBottom;
	private ImageButton mImageButtomBack,mImageButtonPBook;
	private ListView popListView,popListViewStatus;
	private UITableView mUITableView;
	private UITableView mUITableView1;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowArea;
	private PopupWindow popupWindowStatus;
	/**
	 * Replaced on each showProgressDialog call and set to null by closeProgressDialog once
	 * dismissed.
	 */
	private GarratiaProgressDialog pbDialog;
	/**
	 * Screen size in pixels, read once in initData.
	 */
	private int width;
	private int height;
	private EditText mEditTextPhone;
	
	private LayoutInflater mlayoutInflater;
	private MyWallUntil myWallUntil;
	/**
	 * Name shown in the package row; set by a package popup click, and by getOrderList's worker
	 * thread to a fixed notice when the server answers code 106.
	 */
	private String orderNamee="";
	/**
	 * Effective-time choice; compared with "立即生效" by the status dialog, the status popup and the
	 * order button, which sends effType "2" for that value and "3" otherwise.
	 */
	private String orderStatus = "立即生效";
	/**
	 * Number picked from contacts; handler case 6 copies it into the number field.
	 */
	private String phone = Config.EMPLOYEEPHONE;
	/**
	 * Dimming backdrop shown when a table row opens a popup and hidden again by each popup's
	 * dismiss listener.
	 */
	private RelativeLayout mRelativeLayoutBK;
	/**
	 * Holds only the two effective-time options built by selectStatus, shown in the status popup
	 * through adapter.
	 */
	private ArrayList<OrderPackage> mDataList = new ArrayList<OrderPackage>();
	/**
	 * Packages offered for the current region and number; replaced on the main thread from each
	 * successful package response, and by the shown code at most one entry is flagged selected.
	 */
	private ArrayList<OrderPackage> mOrderDataList = new ArrayList<OrderPackage>();
	private IBUOrderPackageAdapter adapter;
	private IBUOrderPackageAdapter orderAdapter;
	/**
	 * Set in onDestroy; the banner's auto-scroll thread checks it after each sleep and ends.
	 */
	private boolean isStop = false;
	public boolean isgo = true;
	//Wheel View
	 private ArrayWheelAdapter<String> mPrivnceAdpater;
	 private ViewPager vp;
	 private String[] mProvinceDatas;
	 /**
	  * Province name to its city names, and city (or city-less province) name to the three carrier
	  * names; both maps are cleared and refilled by initAreaData.
	  */
	 private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	 private Map<String, String[]> mNetDatasMap = new HashMap<String, String[]>();
	 private String mProvince;
	 private String mCity;
	 private String mNet;
	 /**
	  * Current province, city and carrier names shown by handler case 2; the matching codes are
	  * what getOrderData sends. The codes start empty until setDefaults or the update methods fill
	  * them.
	  */
	 private String mCurrentProviceName = "广东省";
	 private String mProviceCode = "";
	 private String mCurrentCityName = "深圳市";
	 private String mCityCode = "";
	 private String mCurrentNetName = "移动";
	 private String mNetCode = "";
	 /**
	  * Static, so shared by every instance: maps each province and city name from the area data to
	  * its key. It is never cleared, so a name seen again overwrites its earlier key.
	  */
	 private static HashMap<String, String> keys = new HashMap<String, String>();
	 private ImageView mImageViewNow,mImageViewNext;
	 /**
	  * Last selected page index reduced modulo 2 by onPageSelected.
	  */
	 private int previousPointPosition = 0;
	 private boolean isGetAdert = false;
	 private boolean isClick = false;
	 /**
	  * Bumped by each initAdert call that starts a scroll thread; a thread quits once the value no
	  * longer matches the one it captured, so only the newest thread keeps paging. Being volatile,
	  * the main thread's bump is seen by the worker threads.
	  */
	 private volatile int scrollGeneration = 0;
	 private ArrayList<Advert> advertList = new ArrayList<Advert>();
	 private IBUBillingImageAdapter advertAdapter;
	 private MyPagerAdapter myPagerAdapter;
	 /**
	  * Four reusable banner image views that MyPagerAdapter cycles through.
	  */
	 private List<View> lists;
	 
	 /**
	  * Message codes posted by the worker threads. Other server codes map to -1, -2, -3 and 505;
	  * those, like the timeout and connection codes, have no case in mHandler and go to default.
	  */
	 private static final int NETWORK_CONNECTION_FAILS = 2100103;// 网络连接失败
		private static final int HTTP_TIMEOUT = 2100104;
		private static final int GET_AREA_LIST_SUCCESS = 2100115;// 获取归属地列表成功
		private static final int GET_AREA_LIST_FAILS = 2100116;// 获取归属地列表失败
		private static final int GET_AREA_LIST_NOUPDATE = 2100117;// 获取归属地列表无需更新
		private static final int GET_ADVERT_LIST_SUCCESS = 2100118;// 获取广告列表成功
		private static final int GET_ADVERT_LIST_FAILS = 2100119;// 获取广告列表失败
		private static final int GET_ADVERT_LIST_NOUPDATE = 2100120;// 获取广告列表无需更新
		private static final int GET_ORDERS_LIST_SUCCESS = 2100121;// 获取订单套餐列表成功
		private static final int GET_ORDERS_LIST_FAILS = 2100122;// 获取订单套餐列表失败
		private static final int GET_ORDERS_LIST_NODATA = 2100123;// 获取订单套餐列表失败，没有数据
	 /**
	  * Created on the main thread, so every message the worker threads send is handled there, and
	  * fetched data reaches the views only through here. Returning false lets Handler's own
	  * handleMessage run afterwards, which this anonymous Handler leaves empty.
	  */
	 private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by a package popup click after orderNamee has been set.
			case 0:
				mTextViewType.setText(orderNamee);
				popupWindow.dismiss();
				break;
			// Posted after orderStatus changes, from the status dialog or the status popup.
			case 1:
				mTextViewStatus.setText(orderStatus);
				break;
			// Sent by the area popup's confirm button. The old packages are cleared before the
			// new list is requested.
			case 2:
				mTextViewArea.setText(mCurrentProviceName+" "+mCurrentCityName+" "+mCurrentNetName);
				popupWindowArea.dismiss();
				mOrderDataList.clear();
				getOrderList();
				break;
			// Posted by onActivityResult after a contact is picked. Setting the text fires
			// mTextWatcher, so an 11-character number also reloads the packages.
			case 6:
				mEditTextPhone.setText(phone);
				break;
			// Fresh area data was cached by getProvinceList; the region tables and default codes
			// are rebuilt before asking for packages so getOrderData sends the new codes. Failure
			// and no-update keep the tables built from the cache in initArea.
			case GET_AREA_LIST_SUCCESS:	// 获取归属地列表成功
				initAreaData();
				setDefaults();
				getOrderList();
				break;
			case GET_AREA_LIST_FAILS:	// 获取归属地列表失败
				getOrderList();
				break;
			case GET_AREA_LIST_NOUPDATE:// 获取归属地列表无需更新 
				getOrderList();
				break;
			case GET_ADVERT_LIST_SUCCESS:// 获取广告列表成功
				closeProgressDialog();
				initAdert();
				break;
			case GET_ADVERT_LIST_FAILS:// 获取广告列表失败
				closeProgressDialog();
				break;
			case GET_ADVERT_LIST_NOUPDATE:// 获取广告列表无需更新
				closeProgressDialog();
				break;
			// msg.obj is the list built off the main thread; copying it here keeps every change to
			// mOrderDataList on the main thread, where orderAdapter reads it. Its first entry is
			// the one getOrderList flagged selected, so its name goes in the package row.
			case GET_ORDERS_LIST_SUCCESS:// 获取订单套餐列表成功
				mOrderDataList.clear();
				mOrderDataList.addAll((ArrayList<OrderPackage>) msg.obj);
				orderAdapter.notifyDataSetChanged();
				  mTextViewType.setTextColor(Color.rgb(0, 0, 0));
			mTextViewStatus.setTextColor(Color.rgb(0, 0, 0));
			if(mOrderDataList.size()>0){
				mTextViewType.setText(mOrderDataList.get(0).getPrdName());
			}
			// Each package outcome with a case here goes on to fetch the adverts.
			getAdvertList();
				break;
			case GET_ORDERS_LIST_FAILS:// 获取订单套餐列表失败
				getAdvertList();
				
				break;
			// Grey text marks the rows as having nothing to order; orderNamee already holds the
			// notice set by the worker thread.
			case GET_ORDERS_LIST_NODATA:// 获取订单套餐列表没有数据
				closeProgressDialog();
				mTextViewType.setTextColor(Color.rgb(161, 161, 161));
				mTextViewType.setText(orderNamee);
				mTextViewStatus.setTextColor(Color.rgb(161, 161, 161));
				getAdvertList();
				break;
			default:
				break;
			}
			return false;
		}
	});
	 
	/**
	 * Any edit that leaves exactly 11 characters clears the packages and requests them again for
	 * the new number; other lengths change nothing.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s) {
			String number = s.toString();
			// 号码输满 11 位后重新获取可选套餐
			if(number.length() == 11){
				mOrderDataList.clear();
				getOrderList();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置主界面布局
		setContentView(R.layout.ibu_order);
		// Views come first, since the adapters in initData and the popups in initStatus,
		// initPackage and initArea rely on the inflater and rows set up there; getProvinceList
		// comes last because its result starts the package and advert requests.
		initView();
		initData();
		initStatus();
		initPackage();
		initArea();
		getProvinceList();
	}
	
	// 初始化组件
	void initView() {
		// Builds two tables: the first holds the region row (index 0, opens the area popup) and
		// the number row; the second holds the package row (index 0) and the effective-time row
		// (index 1). Their clicks go to the two listener classes at the end of the class.
		mlayoutInflater = LayoutInflater.from(this);
		// 返回
		mImageButtomBack = (ImageButton) findViewById(R.id.ibu_order_btnback);
		mImageButtomBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mButtomMyOrder = (Button) findViewById(R.id.ibu_order_my);
		mButtomMyOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the order list for the number now in the field, trimmed.
				Intent intent = new Intent();
		          intent.setClass(IBUBillingHomeActivity.this, IBUBillingOrderListActivity.class);
		          Bundle bundle =new Bundle();
		          bundle.putString("account", mEditTextPhone.getText().toString().trim());
		          intent.putExtras(bundle);
		          startActivity(intent);
			}
		});
		// 订购按钮
		mButtomOrder = (Button) findViewById(R.id.ibu_order_btn);
		mButtomOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ordering needs at least one offered package; the fields of the entry flagged
				// selected go to the payment screen. If several were flagged the last wins, and if
				// none is flagged only effType, phone, orderNO and type are sent.
				if(mOrderDataList.size()>0){
					Intent intent = new Intent();
			          intent.setClass(IBUBillingHomeActivity.this, WXPayEntryActivity.class);
			          Bundle bundle =new Bundle();
			         if(mTextViewStatus.getText().toString().trim().equals("立即生效")){
			        	 bundle.putString("effType", "2");
			         }else{
			        	 bundle.putString("effType", "3");
			         }
			          bundle.putString("phone", mEditTextPhone.getText().toString().trim());
			          bundle.putString("orderNO", "");
			          for(OrderPackage od:mOrderDataList){
						  if(od.getOrderStatus()){
							  bundle.putString("mobileBureau", od.getMobileBureau());
							  bundle.putString("provinceCode", od.getProvinceCode());
							  bundle.putString("cityCode", od.getCityCode());
							  bundle.putString("prdId", od.getPrdId());
							  bundle.putString("prdNo", od.getPrdCode());
					          bundle.putInt("prdCount", 1);
					          bundle.putString("prdPrice",od.getPrdPrice());
					          bundle.putString("prdName",od.getPrdName());
					          bundle.putString("prdDesc", od.getPrdDesc());
						  }
						
					}
			          bundle.putInt("type", 1);
			          intent.putExtras(bundle);
			         startActivity(intent); 
				}else{
					showToast("你没有选择套餐");
				}
		         
			}
		});
		// 选择生效时间
		mButtomBottom = (Button) findViewById(R.id.btn_bottom);
		mRelativeLayoutBK = (RelativeLayout) findViewById(R.id.bk_rl);
		mButtomBottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selectStatus();
			}
		});
		mUITableView = (UITableView) this.findViewById(R.id.utv_detail_function);
		 mUITableView1 = (UITableView) this.findViewById(R.id.utv_detail_function1);

	     myWallUntil = new MyWallUntil(this);
	     UITableViewClickListener listener = new UITableViewClickListener();
	     mUITableView.setClickListener(listener);
	     mUITableView.setItemHeight(myWallUntil.px2dip(50));
	     RelativeLayout allianceView = (RelativeLayout) mlayoutInflater.inflate(
					R.layout.ibu_setting_item12, null);
			final TextView allianceNameText = (TextView) allianceView
					.findViewById(R.id.tv_title);
			allianceNameText.setText("归属地");
			mTextViewArea = (TextView) allianceView.findViewById(R.id.tv_subtitle);
			mTextViewArea.setText("广东省\t深圳市  移动");
			ViewItem allianceViewItem = new ViewItem(allianceView);
			mUITableView.addViewItem(allianceViewItem);
			RelativeLayout nView = (RelativeLayout) mlayoutInflater.inflate(
					R.layout.ibu_setting_item14, null);
			
			final TextView phoneNum = (TextView) nView.findViewById(R.id.tv_title);
			phoneNum.setText("号码    ");
			mEditTextPhone = (EditText) nView.findViewById(R.id.tv_subtitle);
			// The first number is set before the watcher is attached, so it does not start a
			// package request; the first request comes from the area chain instead.
			mEditTextPhone.setText(Config.EMPLOYEEPHONE);
			mEditTextPhone.addTextChangedListener(mTextWatcher);
			mEditTextPhone.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditTextPhone.setMaxEms(11);
			mImageButtonPBook = (ImageButton) nView.findViewById(R.id.chevron);
			mImageButtonPBook.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The contacts screen is started with request code 1, the only code
					// onActivityResult handles.
					if(!isClick){
						Intent intent=new Intent();
						intent.setClass(IBUBillingHomeActivity.this, IBUBillingContactsActivity.class);
						startActivityForResult(intent,1);
					}
				}
			});
			ViewItem nItem = new ViewItem(nView);
			nItem.setClickable(false);
			mUITableView.addViewItem(nItem);
			 mUITableView.commit();
			 
			  UITableViewClickListener1 listener1 = new UITableViewClickListener1();
			     mUITableView1.setClickListener(listener1);
			     

			     mUITableView1.setItemHeight(myWallUntil.px2dip(50));
			RelativeLayout tView = (RelativeLayout) mlayoutInflater.inflate(
					R.layout.ibu_setting_item13, null);
			
			mTextViewType = (TextView) tView.findViewById(R.id.tv_subtitle);
			
			mTextViewType.setText(orderNamee);
			ViewItem tItem = new ViewItem(tView);
			mUITableView1.addViewItem(tItem);
			
			
			RelativeLayout sView = (RelativeLayout) mlayoutInflater.inflate(
					R.layout.ibu_setting_item13, null);
			
			mTextViewStatus = (TextView) sView.findViewById(R.id.tv_subtitle);
			final TextView nameText = (TextView) sView.findViewById(R.id.tv_title);
			nameText.setVisibility(View.VISIBLE);
			mTextViewStatus.setText(orderStatus);
			ViewItem sItem = new ViewItem(sView);
			mUITableView1.addViewItem(sItem);
			
			 mUITableView1.commit();
			 // The banner pager; it gets its adapter only once adverts are available in initAdert.
			 vp=(ViewPager) findViewById(R.id.vp_viewpager);
	}
	
	// 初始化数据
	void initData() {
		ExitApplication.getInstance().addActivity(this);
		// adapter shows mDataList in the status popup and orderAdapter shows mOrderDataList in the
		// package popup; both lists are changed in place, so the adapter must be notified or reset
		// after edits.
		adapter = new IBUOrderPackageAdapter(this,mDataList, mHandler);
		orderAdapter = new IBUOrderPackageAdapter(this, mOrderDataList,mHandler);
		DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels; 
        height = dm.heightPixels; 
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reduces the raw page index, which runs up to the pager's large count, to 0 or 1.
		position = position % 2;
		this.previousPointPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
	
	private void statusDialog() {
		// Builds a fresh dialog each time. The two check images act as the selection: each button
		// shows its own check and hides the other, and the confirm button reads which one is
		// visible.
		View orderView = mlayoutInflater.inflate(R.layout.ibu_order_status, null);
		Button mButtomNow = (Button)orderView.findViewById(R.id.button1);
		Button mButtomNext = (Button)orderView.findViewById(R.id.button2);
		mImageViewNow = (ImageView)orderView.findViewById(R.id.imageView1);
		mImageViewNext= (ImageView)orderView.findViewById(R.id.imageView2);
		// The check starts on the current choice.
		if(orderStatus.equals("立即生效")){
			mImageViewNow.setVisibility(View.VISIBLE);
			mImageViewNext.setVisibility(View.INVISIBLE);
		}else{
			mImageViewNow.setVisibility(View.INVISIBLE);
			mImageViewNext.setVisibility(View.VISIBLE);
		}
		mButtomNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mImageViewNow.setVisibility(View.VISIBLE);
				mImageViewNext.setVisibility(View.INVISIBLE);
			}
		});
		mButtomNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mImageViewNow.setVisibility(View.INVISIBLE);
				mImageViewNext.setVisibility(View.VISIBLE);
			}
		});
		new AlertDialog.Builder(this).setTitle("").setView(orderView)
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel leaves orderStatus unchanged.
				if(mImageViewNow.getVisibility()==View.VISIBLE){
					orderStatus = "立即生效";
				}else{
					orderStatus = "下月生效";
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		}).setCancelable(true).show();
	}

	void initStatus() {
		View statusView = mlayoutInflater.inflate(R.layout.ibu_order_pop_window, null);
		// Status popup list; its items come from mDataList, which selectStatus fills each time it
		// opens the popup.
		popListViewStatus = (ListView) statusView.findViewById(R.id.listView1);
		mDataList.clear();
		popListViewStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row, so row 0 sets "立即生效" and row 1 "下月生效".
				orderStatus = mDataList.get(arg2).getPrdName();
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
		// Outside-touchable, focusable and given a background so touches outside can close it;
		// closing hides the backdrop.
		popupWindowStatus = new PopupWindow(statusView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowStatus.setOutsideTouchable(true);
        popupWindowStatus.setBackgroundDrawable(new PaintDrawable());
        popupWindowStatus.setAnimationStyle(R.style.AnimBottom);
        popupWindowStatus.update();
        popupWindowStatus.setTouchable(true);
		popupWindowStatus.setFocusable(true);
		popupWindowStatus.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mRelativeLayoutBK.setVisibility(View.GONE);
			}
		});
	}
	
	void selectStatus(){
		// Rebuilds the two options each time and flags the one equal to orderStatus, so the list
		// marks the current choice.
		mDataList.clear();
		OrderPackage op = new OrderPackage();
		op.setPrdName("立即生效");
		op.setOrderStatus(false);
		OrderPackage op1 = new OrderPackage();
		op1.setPrdName("下月生效");
		op1.setOrderStatus(false);
		mDataList.add(op);
		mDataList.add(op1);
		for(OrderPackage mOrderPackage:mDataList){
			if(mOrderPackage.getPrdName().equals(orderStatus)){
				mOrderPackage.setOrderStatus(true);
			}else{
				mOrderPackage.setOrderStatus(false);
			}
		}
		// Setting the adapter again makes the list reread mDataList.
		popListViewStatus.setAdapter(adapter);
		// The guard keeps an open popup from being shown a second time.
		if (!popupWindowStatus.isShowing()) {
			popupWindowStatus.showAtLocation(mButtomBottom, Gravity.BOTTOM, 0, 0);
        }
	}
	
	void initPackage() {
		View packageView = mlayoutInflater.inflate(R.layout.ibu_order_pop_window, null);
		popListView = (ListView) packageView.findViewById(R.id.listView1);
		popListView.setAdapter(orderAdapter);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Single selection: every package is unflagged before the clicked one is flagged,
				// which the order button and the status row rely on.
				for(OrderPackage od:mOrderDataList){
					od.setOrderStatus(false);
				}
				// Handler case 0 then shows this name and closes the popup.
				orderNamee = mOrderDataList.get(arg2).getPrdName();
				mOrderDataList.get(arg2).setOrderStatus(true);
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		popupWindow = new PopupWindow(packageView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mRelativeLayoutBK.setVisibility(View.GONE);
			}
		});
	}
	
	private void showPackage(){
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(mButtomBottom, Gravity.BOTTOM, 0, 0);
        }
	}
	
	void initArea() {
		View areaview = mlayoutInflater.inflate(R.layout.ibu_order_pop_area, null);
		mButtomCancel = (Button) areaview.findViewById(R.id.ibu_btn_cancel);
		mButtomConfirm = (Button) areaview.findViewById(R.id.ibu_btn_confirm);
		mButtomCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindowArea.dismiss();
			}
		});
		// Confirm goes through handler case 2, which shows the current names and reloads the
		// packages; cancel only closes the popup.
		mButtomConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});
		// Tables are built from the cached area data here, so a region and its codes exist before
		// getProvinceList answers.
		initAreaData();
		setDefaults();
		popupWindowArea = new PopupWindow(areaview,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowArea.setOutsideTouchable(true);
		popupWindowArea.setBackgroundDrawable(new PaintDrawable());
		popupWindowArea.setAnimationStyle(R.style.AnimBottom);
		popupWindowArea.update();
        popupWindowArea.setTouchable(true);
		popupWindowArea.setFocusable(true);
		popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mRelativeLayoutBK.setVisibility(View.GONE);
			}
		});
	}
	
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	private void initAdert(){
		
		// Rebuilt from the cached advert string, which getAdvertList stores as
		// "|img,desc,url|img,desc,url". Splitting on | gives an empty first piece, which the
		// length check skips; splitting each piece on commas with limit -1 keeps empty trailing
		// fields, so "a,b," still yields three fields.
		advertList.clear();
		String aderts = myWallUntil.getAdvert();
		if(aderts.length()>0){
			String[] strSplit = aderts.split("\\|");
			for (String ss : strSplit) {
				if(ss.length()>0){
					String[] advertDetail = ss.split("\\,", -1);
					Advert advert = new Advert();
					advert.setImgUrl(advertDetail[0]);
					advert.setImgDesc(advertDetail[1]);
					advert.setHttpUrl(advertDetail[2]);
					advertList.add(advert);
				}
			}
		}
		 
		// With no adverts the pager gets no adapter and no scroll thread starts.
		if(advertList.size()>0){
			advertList.addAll(advertList);
			// Four image views are recycled across all pages by MyPagerAdapter.
			ImageView iv1 = new ImageView(this);
			ImageView iv2 = new ImageView(this);
			ImageView iv3 = new ImageView(this);
			ImageView iv4 = new ImageView(this);
			iv1.setScaleType(ImageView.ScaleType.FIT_XY);
			iv2.setScaleType(ImageView.ScaleType.FIT_XY);
			iv3.setScaleType(ImageView.ScaleType.FIT_XY);
			iv4.setScaleType(ImageView.ScaleType.FIT_XY);
			lists = new ArrayList<View>();
			lists.add(iv1);
			lists.add(iv2);
			lists.add(iv3);
			lists.add(iv4);
			myPagerAdapter = new MyPagerAdapter(this);
			vp.setAdapter(myPagerAdapter);
			vp.setOnPageChangeListener(this);
			// 25000 - 25000 % 2 is 25000, a page near the middle of the count, so the user can
			// swipe back as well as forward; 25000 % 4 is 0, so it starts on the first image view.
			int currentItem = 25000 - 25000 % 2;
			currentItem = currentItem + 0;
			vp.setCurrentItem(currentItem);
			// Each thread keeps its own generation; a later initAdert call bumps scrollGeneration
			// and this loop ends at its next check.
			final int generation = ++scrollGeneration;
			// 每 2 秒自动翻到下一页，页面销毁后停止
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						SystemClock.sleep(2000);
						// Checked after each 2000 ms sleep, so a stop or a newer thread takes
						// effect within one interval.
						if (isStop || generation != scrollGeneration) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Page changes must happen on the main thread, hence
								// runOnUiThread.
								int newCurrentItem = vp.getCurrentItem() + 1;
								vp.setCurrentItem(newCurrentItem);
							}
						});
					}
				}
			}).start();
		}
	}
	
	
	private void setDefaults() {
		// Picks 广东省 and 深圳市 as defaults when the area data has them and takes their codes from
		// keys. If 广东省 is absent nothing changes and the codes keep their earlier values.
		if(mProvinceDatas.length >0){
			for (int i = 0;i<mProvinceDatas.length;i++) {
				if(mProvinceDatas[i].equalsIgnoreCase("广东省")){
					mProvince = mProvinceDatas[i];
					mProviceCode = keys.get("广东省");
					Set<Map.Entry<String, String[]>> sets = mCitisDatasMap.entrySet();
					for (Map.Entry<String, String[]> entry : sets) {
						if(entry.getKey().equals("广东省")){
							String[] cities = entry.getValue();
							for(int j=0;j<cities.length;j++){
								if(cities[j].equalsIgnoreCase("深圳市")){
									mCity = cities[j];
									mCityCode = keys.get("深圳市");
									Log.e(TAG, mCityCode);
									break;
								}
							}
						}
					}
					// The carrier defaults apply whenever 广东省 is found, even if 深圳市 is not among
					// its cities.
					mNet = "深圳";
					mNetCode = "zgyd";
					break;
				}
			}
		}
	}

	void initAreaData() {
		// Parses the cached area JSON: provincelist holds provinceKey, provinceName and cityList,
		// whose entries carry cityname and citykey. A JSONException is printed and keeps whatever
		// was filled before it.
		String areaData = myWallUntil.getArea();
		if(areaData.length()>0){
			try {
				JSONObject jo = JsonUtils.getObject(areaData);
				mProvinceDatas = null;
				mPrivnceAdpater = null;
				JSONArray ja = jo.getJSONArray("provincelist");
				mProvinceDatas = new String[ja.length()];
				mCitisDatasMap.clear();
				mNetDatasMap.clear();
				for (int i=0; i< ja.length(); i++) {
					
					JSONObject joo = (JSONObject) ja.get(i);
					String provinceKey = joo.getString("provinceKey");
					String provinceName = joo.getString("provinceName");
					mProvinceDatas[i] = provinceName;
					keys.put(provinceName, provinceKey);
					
					JSONArray jaCity = joo.getJSONArray("cityList");
					String[] mCitiesDatas;
					// A province with no cities lists itself as its only city and gets the carrier
					// list under its own name.
					if(jaCity.length() == 0){
						mCitiesDatas = new String[]{provinceName};
						String[] mAreasDatas = new String[]{"移动","联通","电信"};
						mNetDatasMap.put(provinceName, mAreasDatas);
					}else{
						mCitiesDatas = new String[jaCity.length()];
					}
					for (int j=0; j<jaCity.length();j++) {
						JSONObject joCity = (JSONObject) jaCity.get(j);
						String cityName = joCity.getString("cityname");
						String cityKey = joCity.getString("citykey");
						keys.put(cityName, cityKey);
						mCitiesDatas[j] = cityName;
						String[] mAreasDatas = new String[]{"移动","联通","电信"};
						mNetDatasMap.put(cityName, mAreasDatas);
					}
					mCitisDatasMap.put(provinceName, mCitiesDatas);
				}
				if(mPrivnceAdpater == null){
					mPrivnceAdpater = new ArrayWheelAdapter<String>(this, mProvinceDatas);
					mPrivnceAdpater.setTextColor(Color.rgb(161, 161, 161));
				}
			} catch (JSONException e) {
				System.out.println("" + e.getMessage());
			}
		}else{
			// An empty cache gives an empty province array, so setDefaults finds nothing.
			mProvinceDatas = new String[]{};
			if(mPrivnceAdpater == null){
				mPrivnceAdpater = new ArrayWheelAdapter<String>(this, mProvinceDatas);
				mPrivnceAdpater.setTextColor(Color.rgb(161, 161, 161));
			}
		}
	 }
	
	/**
	 * 根据当前的省市CODE来获取对应地区
	 */
	private void updateCities() {
		// Applies mProvince: takes its code from keys, looks up its cities (one empty name if
		// none) and goes on to updateNets.
		mCurrentProviceName = mProvince;
		mProviceCode = keys.get(mCurrentProviceName);
		String cities[] = mCitisDatasMap.get(mCurrentProviceName);
		if (null == cities) {
			cities = new String[] { "" };
		}
		ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter<String>(this, cities);
		wheelAdapter.setTextColor(Color.rgb(161, 161, 161));
		updateNets();
	}
	
	/**
	 * 根据当前城市获取对应网络
	 */
	private void updateNets() {
		// Applies mCity: takes its code from keys, looks up its carriers with the three names as
		// fallback, and resets the carrier to 移动 with code zgyd.
		mCurrentCityName = mCity;
		mCityCode = keys.get(mCurrentCityName);
		String[] areas = mNetDatasMap.get(mCurrentCityName);
		if (null == areas) {
			areas = new String[] { "移动","联通","电信" };
		}
		mCurrentNetName = "移动";
		mNetCode = "zgyd";
		ArrayWheelAdapter wheelAdapter = new ArrayWheelAdapter<String>(this,areas);
		wheelAdapter.setTextColor(Color.rgb(161, 161, 161));
	}
	
	void showArea() {
		if (!popupWindowArea.isShowing()) {
			popupWindowArea.showAtLocation(mButtomBottom, Gravity.BOTTOM, 0, 0);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the banner thread end on its next wake-up.
		isStop = true;
		ExitApplication.getInstance().removeActivity(this);
	}
	
	
	/******************************************* 网络获取数据处理 *********************************************/
		/**
		 * jsonObject
		 * 获取归属地列表
		 */
		private String getProvinceData() {
			// Sends the stored area update time, so the server can answer 115 when nothing
			// changed.
			String updateTime = myWallUntil.getAreaUpdateTime();
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"updatetime\":\"" + updateTime + "\"");
			sb.append("}");
			return sb.toString();
		}
		
		/**
		 * 网络获取归属地数据
		 */
		private void getProvinceList() {
			showProgressDialog(getResources().getText(R.string.string_tip)
					.toString(), getResources().getText(R.string.waiting_tip)
					.toString());
			new Thread(new Runnable() {
				public void run() {
					// Runs off the main thread; every outcome, exceptions included, is reported by
					// one message to mHandler.
					String code = "";
					Message message = new Message();
					try {

						String _updateTime = "1999-01-01 00:00:00";
						String res = NetUtil.NewHttpPost(
								Config.IBU_GETPROVINCELIST,
								getProvinceData(), Config.USERNAME, 1002);
						// An empty response counts as failure. If the body is not JSON, code stays
						// empty and the result is GET_AREA_LIST_FAILS.
						if (!"".equals(res)) {
							try {
								JSONObject jo = JsonUtils.getObject(res);
								code = jo.getString("code");
								_updateTime = jo.getString("updateTime");
							} catch (JSONException e) {
								System.out.println("" + e.getMessage());
							}
							// Only code 100 caches the body and its update time for initAreaData;
							// 115 keeps the old cache.
							if ("100".equals(code)) {
								message.what = GET_AREA_LIST_SUCCESS;
								myWallUntil.setAreaUpdateTime(_updateTime);
								myWallUntil.setArea(res);
							} else if ("101".equals(code)) {
								message.what = -3;
							} else if ("202".equals(code)) {
								message.what = -1;
							} else if ("106".equals(code)) {
								message.what = -2;
							} else if ("505".equals(code)) {
								message.what = 505;
							} else if ("115".equals(code)) {
								message.what = GET_AREA_LIST_NOUPDATE;
							} else {
								message.what = GET_AREA_LIST_FAILS;
							}
						} else {
							message.what = GET_AREA_LIST_FAILS;
						}
					} catch (SocketTimeoutException e) {
						System.out.println("" + e.getMessage());
						message.what = HTTP_TIMEOUT;
					} catch (ConnectException e) {
						message.what = NETWORK_CONNECTION_FAILS;
					} catch (Exception e) {
						System.out.println("" + e.getMessage());
						message.what = GET_AREA_LIST_FAILS;
					}
					mHandler.sendMessage(message);
				}
			}).start();
		}
		
		/********************************* 广告界面处理 *************************************/
		private String getAdvertData(String updateTime) {
			// Request body for the advert list, naming the advert key and the last stored update
			// time.
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"updatetime\":\"" + updateTime + "\",");
			sb.append("\"imgkey\":\"volumeadvert\"");
			sb.append("}");
			return sb.toString();
		}
		
		/**
		 * 网络获取广告数据
		 */
		private void getAdvertList() {
			new Thread(new Runnable() {
				public void run() {
					String code = "";
					Message message = new Message();
					// Adverts are requested last in the chain; their success, failure and
					// no-update results close the progress dialog shown by getProvinceList.
					String updateTime = myWallUntil.getAdvertUpdateTime();
					try {
						String _updateTime = "";
						String ADVERTPICS = Config.IBU_GETADVERTPICS;
						String res = NetUtil.NewHttpPost(
								ADVERTPICS,
								getAdvertData(updateTime), Config.USERNAME, 1002);
						if (!"".equals(res)) {
							JSONObject jo = null;
							try {
								jo = JsonUtils.getObject(res);
								code = jo.getString("code");
							} catch (JSONException e) {
								System.out.println("" + e.getMessage());
							}
							// On 100 the raw body is kept in preferences so a later 115 can
							// rebuild the list without downloading it again.
							if ("100".equals(code)) {
								SharedPreferences shared = getSharedPreferences(
										"10085", MODE_PRIVATE);
								shared.edit().putString("resData", res).commit();
								message.what = GET_ADVERT_LIST_SUCCESS;
								
								JSONArray ja = jo.getJSONArray("advertList");
								String adverts = "";
								// Each advert becomes "img,desc,url" appended after a | to the
								// string, and getBigString keeps the latest updatetime among them
								// for the next request.
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									String imgPath = joo.getString("imgpath");
									String imgDesc = joo.getString("imgdesc");
									String httpUrl = joo.getString("httpurl");
									String advert = String.format("%s,%s,%s", imgPath, imgDesc, httpUrl);
									if (i == 0) {
										_updateTime = joo.getString("updatetime");
									} else {
										_updateTime = getBigString(_updateTime,
												joo.getString("updatetime"));
									}
									// Example with two adverts A and B: "" becomes "|A", then
									// "|A|B".
									adverts = String.format("%s|%s", adverts,advert);
								}
								myWallUntil.setAdertUpdateTime(_updateTime);
								myWallUntil.setAdert(adverts);
								isGetAdert = true;
							} else if ("101".equals(code)) {
								message.what = -3;
							} else if ("202".equals(code)) {
								message.what = -1;
							} else if ("106".equals(code)) {
								message.what = -2;
							} else if ("505".equals(code)) {
								message.what = 505;
							} else if ("115".equals(code)) {
								// On 115 the previously stored body is parsed and the same string
								// rebuilt, and success is reported as with 100.
								message.what = GET_ADVERT_LIST_SUCCESS;
								SharedPreferences sharedPreferences = getSharedPreferences("10085", MODE_PRIVATE);
								String result = sharedPreferences.getString("resData", "ss");
								JSONObject jsonObject = JsonUtils.getObject(result);
								JSONArray ja = jsonObject.getJSONArray("advertList");
								String adverts = "";
								for (int i = 0; i < ja.length(); i++) {
									JSONObject joo = (JSONObject) ja.get(i);
									String imgPath = joo.getString("imgpath");
									String imgDesc = joo.getString("imgdesc");
									String httpUrl = joo.getString("httpurl");
									String advert = String.format("%s,%s,%s", imgPath, imgDesc, httpUrl);
									if (i == 0) {
										_updateTime = joo.getString("updatetime");
									} else {
										_updateTime = getBigString(_updateTime,
												joo.getString("updatetime"));
									}
									adverts = String.format("%s|%s", adverts,
											advert);
								}
								myWallUntil.setAdertUpdateTime(_updateTime);
								myWallUntil.setAdert(adverts);
								isGetAdert = true;
							} else {
								message.what = GET_ADVERT_LIST_FAILS;
							}
						} else {
							message.what = GET_ADVERT_LIST_FAILS;
						}
					} catch (SocketTimeoutException e) {
						System.out.println("" + e.getMessage());
						message.what = HTTP_TIMEOUT;
					} catch (ConnectException e) {
						message.what = NETWORK_CONNECTION_FAILS;
					} catch (Exception e) {
						System.out.println("" + e.getMessage());
						message.what = GET_ADVERT_LIST_FAILS;
					}
					mHandler.sendMessage(message);
				}
			}).start();
		}
		
		/********************************* 获取可选订单套餐 *************************************/
		private String getOrderData() {
			// Builds the package request from the current region codes, the carrier code and the
			// untrimmed number text.
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"provinceCode\":\"" + mProviceCode + "\",");
			sb.append("\"cityCode\":\"" + mCityCode + "\",");
			sb.append("\"mobileBureau\":\"" + mNetCode + "\",");
			sb.append("\"phone\":\"" + mEditTextPhone.getText().toString() + "\"");
			sb.append("}");
			return sb.toString();
		}
		
		/**
		 * 网络获取可选订单套餐
		 */
		private void getOrderList() {
			// Parses on the worker thread into a new list passed as msg.obj; mOrderDataList itself
			// is only replaced in the handler.
			new Thread(new Runnable() {
				public void run() {
					String code = "";
					Message message = new Message();
					try {
						String ORDERLIST = Config.FLOW_NGEC_SERVICE;
						String res = NetUtil.NewHttpPost(
								ORDERLIST,
								getOrderData(), Config.USERNAME, 1002);
						if (!"".equals(res)) {
							JSONObject jo = null;
							try {
								jo = JsonUtils.getObject(res);
								code = jo.getString("code");
							} catch (JSONException e) {
								System.out.println("" + e.getMessage());
							}
							if ("100".equals(code)) {
								message.what = GET_ORDERS_LIST_SUCCESS;
								ArrayList<OrderPackage> items = new ArrayList<OrderPackage>();
								message.obj = items;
								JSONArray ja = jo.getJSONArray("items");
								for(int i=0;i< ja.length();i++){
									JSONObject joo = (JSONObject) ja.get(i);
									OrderPackage op = new OrderPackage();
									op.setPrdName(joo.getString("prdName"));
									op.setPrdPrice(joo.getString("prdPrice"));
									op.setPrdCode(joo.getString("prdCode"));
									op.setPrdDesc(joo.getString("prdDesc"));
									op.setCityCode(joo.getString("cityCode"));
									op.setMobileBureau(joo.getString("mobileBureau"));
									op.setProvinceCode(joo.getString("provinceCode"));
									op.setPrdId(joo.getString("prdId"));
									// The first package starts out selected, which the handler
									// shows and the order button uses.
									if(i == 0){
										op.setOrderStatus(true);
									}
									// Collected here. The handler replaces mOrderDataList with
									// this list on the main thread.
									items.add(op);
								}
							} else if ("101".equals(code)) {
								message.what = -3;
							} else if ("202".equals(code)) {
								message.what = -1;
							} else if ("106".equals(code)) {
								// On 106 there are no packages; the notice text is stored for the
								// handler to show.
								message.what = GET_ORDERS_LIST_NODATA;
								orderNamee = "暂无可选流量套餐";
							} else if ("505".equals(code)) {
								message.what = 505;
							} else {
								message.what = GET_ORDERS_LIST_FAILS;
							}
						} else {
							message.what = GET_ORDERS_LIST_FAILS;
						}
					} catch (SocketTimeoutException e) {
						System.out.println("" + e.getMessage());
						message.what = HTTP_TIMEOUT;
					} catch (ConnectException e) {
						message.what = NETWORK_CONNECTION_FAILS;
					} catch (Exception e) {
						System.out.println("" + e.getMessage());
						message.what = GET_ORDERS_LIST_FAILS;
					}
					mHandler.sendMessage(message);
				}
			}).start();
		}
		
		/**
		 * Clicks on the region and number table: only index 0, the region row, acts, showing the
		 * backdrop and the area popup.
		 */
		private class UITableViewClickListener implements UITableView.ClickListener {

			@Override
			public void onClick(int index) {
				
				switch (index) {
				case 0:
					mRelativeLayoutBK.setVisibility(View.VISIBLE);
					showArea();
					break;
				case 1:
					
					break;
				case 2:
					
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Clicks on the package and status table: index 0 opens the package popup; index 1 opens
		 * the effective-time dialog only when the selected package's mobileBureau equals zgyd,
		 * ignoring case.
		 */
		private class UITableViewClickListener1 implements UITableView.ClickListener {

			@Override
			public void onClick(int index) {
				
				switch (index) {
				case 0:
					mRelativeLayoutBK.setVisibility(View.VISIBLE);
					showPackage();
					break;
				case 1:
					boolean isYD = false;
					for(OrderPackage mo :mOrderDataList){
						if(mo.getOrderStatus()){
							if(mo.getMobileBureau().equalsIgnoreCase("zgyd")){
								isYD = true;
							}
						}
					}
					if(isYD){
						statusDialog();
					}
					break;
				case 2:
					
					break;
				default:
					break;
				}
			}
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the contacts result with request code 1 is handled; the number reaches the
			// field through handler case 6.
			if(resultCode==RESULT_OK && requestCode==1){
				phone=data.getExtras().getString("phone");
				Message msg = mHandler.obtainMessage();
				msg.what = 6;
				mHandler.sendMessage(msg);
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Reset on each return to the screen so the contacts button opens again.
			isClick = false;
		}
		
		/**
		 * Four reused ImageViews back 100000 pages, so the banner behaves as endless. Page p shows
		 * view p % 4 and advert p % advertList.size().
		 */
		public class MyPagerAdapter extends PagerAdapter {

			public Context context;

			public MyPagerAdapter(Context context) {
				this.context = context;
			}
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Example: page 25001 uses view 1, and with 3 adverts shows advert 25001 % 3 = 2.
				// A view still attached for another page is detached by removing all its parent's
				// children before it is added again, since a view can have only one parent.
				int newPosition = position % 4;
				ViewGroup parent = (ViewGroup) lists.get(newPosition).getParent();
				if (parent != null) {
					parent.removeAllViews();
					vp.addView(lists.get(newPosition));
				} else {
					vp.addView(lists.get(newPosition));
				}
				// Loads this page's advert image into the recycled view.
				AccessBitmap.getBitmapUtils(context).display(lists.get(newPosition),advertList.get(position % advertList.size()).getImgUrl());
				lists.get(newPosition).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
				          intent.setClass(context, IBUBillingBrowserActivity.class);
				          Bundle bundle =new Bundle();
				          // The same advert as the one shown on this page.
				          bundle.putString("httpUrl",advertList.get(position % advertList.size()).getHttpUrl());
				          bundle.putString("desc", advertList.get(position % advertList.size()).getImgDesc());
				          intent.putExtras(bundle);
				         context.startActivity(intent);
					}
				});
				return lists.get(newPosition);
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view in this page's slot, the same position % 4 used when adding it.
				container.removeView(lists.get(position % 4));
			}
			@Override
			public int getCount() {
				return 100000;
			}
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		}
		
		// 比较两个时间，返回较晚的一个
		public String getBigString(String str1, String str2) {
			// Strips '-', whitespace, ':' and '.' and compares the digits as numbers, so both
			// strings must share one layout. Example: "12:30" and "09:45" become 1230 and 945, and
			// the first is returned; ties return str2. Any other character makes Long.valueOf
			// throw, which getAdvertList's catch reports as a failure.
			long longstr1 = Long.valueOf(str1.replaceAll("[-\\s:\\s.]", ""));
			long longstr2 = Long.valueOf(str2.replaceAll("[-\\s:\\s.]", ""));
			return longstr1 > longstr2 ? str1 : str2;
		}
		
		/**
		 * 显示等待框
		 * 
		 */
		protected void showProgressDialog(final String title, final String message) {
			// Each call builds a new dialog and replaces the reference.
			pbDialog = new GarratiaProgressDialog(this);
			pbDialog.setTitle(title);
			pbDialog.setMessage(message);
			pbDialog.setCanceledOnTouchOutside(false);
			pbDialog.show();
			// The back key can cancel the dialog, though touches outside cannot.
			pbDialog.setCancelable(true);
		}

		/**
		 * 关闭等待框
		 * 
		 */
		protected void closeProgressDialog() {
			// Clearing the reference makes a second call do nothing.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		}
		
}
