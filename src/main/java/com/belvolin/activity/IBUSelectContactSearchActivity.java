/*
 * Shows a searchable list of contacts and returns the chosen account id to the calling screen.
 * onCreate builds the views, and initData starts the first friends request. Each friends or
 * workmates page is fetched on its own worker thread, which posts one Message to myHandler. On the
 * main thread, the handler appends the page to both lists and then requests the next page: all
 * friends pages first, then the workmates pages. Typing in the search box refilters the displayed
 * list from the backup list. Every exit path sets an "account" result and finishes the activity.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GarratiaProgressDialog;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state between threads: the worker threads write the page counters and mResultString, and
 * the handler reads them on the main thread after the matching Message arrives.
 */
public class IBUSelectContactSearchActivity extends BaseActivity{
	
	
	/**
	 * mDataList is the list the adapter shows and the search rewrites; mDataList_BK keeps every
	 * loaded partner so each search starts from the full set, and a partner returned by both
	 * requests appears twice in both.
	 */
	private ArrayList<Partner> mDataList = new ArrayList<Partner>();
	private ArrayList<Partner> mDataList_BK = new ArrayList<Partner>();
	/**
	 * The m* counters page through friends and the c* counters through workmates; both start at 1
	 * and are then overwritten by the page numbers in each successful response.
	 */
	int mTotalpage = 1;
	int mCurrentpage = 1;
	int cTotalpage = 1;
	int cCurrentpage = 1;
	/**
	 * GET_FRIENDS_LIST is only passed to NetUtil as a request code, by both the friends and the
	 * workmates requests.
	 */
	private final static int GET_FRIENDS_LIST = 31001;                  //获取用户好友请求码
	private final static int GET_FRIENDS_LIST_SEARCH = 31005;                  //搜索结果刷新
	private final static int GET_FRIENDS_LIST_SUCCESS = 3100101;        //获取成员列表成功
	private final static int GET_FRIENDS_LIST_FAILED = 3100102;         //获取成员列表失败
	private final static int NETWORK_CONNECTION_FAILS = 3100103;        //网络连接失败
	private final static int HTTP_TIMEOUT = 3100104;        //获取成员列表超时
	
	private final static int GET_WORKMATE_LIST_SUCCESS = 2100105;        //获取同事列表成功
	
	/**
	 * Passed to every displayImage call; its completion callback is empty, so loaded images are
	 * shown with the options' rounded displayer and nothing more.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}
	}
	
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Comma-separated account ids sent by the caller under "check"; while it is empty, getView
	 * leaves the marker view's visibility as inflated or recycled.
	 */
	private String mCheckString = "";
	private int mType = 0;//0 默认 1 为原先选择   2 为新选择
	private Bundle bundle;
	private String req;
	private String req1;
	private EditText mEditText;
	private contactsAdapter mContactsAdapter;
	private Button mButtonCancel;
	private InputMethodManager imm;
	private ViewHolder mViewHolder;
	private ListView mListView;
	private TextView mTextView;
	private LinearLayout mLinearlayout;
	private String mResultString;

	/**
	 * Runs on the main thread, so list and view changes made here happen on the UI thread even
	 * though the requests run on workers.
	 */
	private Handler myHandler = new Handler() {  
    	public void handleMessage(Message msg) {   
        	switch (msg.what) { 
        	// Friends code 106 arrives here and skips the remaining friends pages, loading
        	// workmates from the current workmate page instead.
        	case -2:
        		downLoadWorks(cCurrentpage);
        		break;
        	// Server codes 101 and 102 show the tip text that the worker stored in mResultString
        	// before sending the message.
        	case -3:
        	   Toast.makeText(IBUSelectContactSearchActivity.this, mResultString, Toast.LENGTH_SHORT).show();	
        	   break;
        	// The adapter holds the same mDataList instance that onTextChanged rebuilt, so
        	// notifying is enough to show the filtered rows.
        	case GET_FRIENDS_LIST_SEARCH:
        		if (mDataList.size() == 0) {
        			mTextView.setVisibility(View.VISIBLE);
        			mListView.setVisibility(View.VISIBLE);
        			mTextView.setText("没有搜索出信息");
        			mContactsAdapter.notifyDataSetChanged();
				}else {
					mTextView.setVisibility(View.GONE);
        			mListView.setVisibility(View.VISIBLE);
        			mContactsAdapter.notifyDataSetChanged();
				}
        		
        		break;
        	case NETWORK_CONNECTION_FAILS:
       		   Toast.makeText(IBUSelectContactSearchActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();	
       		   break;
        	case GET_FRIENDS_LIST_FAILED:
        		Toast.makeText(IBUSelectContactSearchActivity.this, "获取成员列表失败", Toast.LENGTH_SHORT).show();
        		break;
        	case HTTP_TIMEOUT:
          		  Toast.makeText(IBUSelectContactSearchActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();	
          		   break;
       // Workmate paging ends when the reported current page equals the total; only then is the
       // soft keyboard forced open for searching.
       case GET_WORKMATE_LIST_SUCCESS:	
       	   addPartners(msg.obj);
       	   if (cCurrentpage != cTotalpage) {
       		   downLoadWorks(cCurrentpage+1);
		   	}else {
		   		imm.showSoftInput(mEditText,InputMethodManager.SHOW_FORCED);
		   	}
       	    break;
       // With totalpage 3, successive responses ask for pages 2 and 3, and page 3 hands over to
       // downLoadWorks(cCurrentpage), which is still 1 at that point.
       case GET_FRIENDS_LIST_SUCCESS:
            addPartners(msg.obj);
            if(mCurrentpage != mTotalpage){
            	downLoadFriends(mCurrentpage+1);
		   	}else {
		   		downLoadWorks(cCurrentpage);
		   	}
            break;
       }   
       super.handleMessage(msg);   
       }   
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.ibu_select_contact_search);
		 initView();
		 initData();
	}
	
	void initView() {
		mButtonCancel = (Button) findViewById(R.id.ibu_main_contact_btncancel);
		mLinearlayout = (LinearLayout) findViewById(R.id.ibu_main_contact_ll);
		mListView = (ListView) findViewById(R.id.ibu_contact_search_lv);
		mTextView = (TextView) findViewById(R.id.ibu_main_contacts_tips);
		mEditText = (EditText) findViewById(R.id.ibu_main_contact_etdsearch);
	}

	/**
	 * Wires listeners and the adapter, then starts loading; the download begins before the "check"
	 * and "type" extras are read, but rows only render once a page arrives on the handler, after
	 * this method has returned.
	 */
	void initData() {
		
		// Every avatar falls back to default_head while loading, for an empty URI or on failure,
		// is cached in memory and on disk, and gets corners of radius 10.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head)
		.showImageForEmptyUri(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(10)).build();
		
		// Tapping the outer layout acts as cancel: it returns an empty account, and the target
		// class depends on mType (1 or 2), so type 0 returns an intent with no component.
		mLinearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); 
					Intent intent  = new Intent();
					if (mType == 1) {
						intent.setClass(IBUSelectContactSearchActivity.this, IBUSelectContactActivity.class);
					}else if (mType == 2) {
						intent.setClass(IBUSelectContactSearchActivity.this, IBUSelectContactNewActivity.class);
					}
			        Bundle bundle = new Bundle();
			        bundle.putString("account", "");
			        intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
			}
		});
		
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); 
				Intent intent  = new Intent();
				if (mType == 1) {
					intent.setClass(IBUSelectContactSearchActivity.this, IBUSelectContactActivity.class);
				}else if (mType == 2) {
					intent.setClass(IBUSelectContactSearchActivity.this, IBUSelectContactNewActivity.class);
				}
		        Bundle bundle = new Bundle();
		        bundle.putString("account", "");
		        intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		
		mEditText.addTextChangedListener(mTextWatcher);
		 mContactsAdapter = new contactsAdapter(this,mDataList);
		 mListView.setAdapter(mContactsAdapter);
		 // imm is set before any request starts, because the handler and the listeners all use it.
		 imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		 // Hides the keyboard as soon as the list is touched; returning false lets the list still
		 // scroll and receive item clicks.
		 mListView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					imm.hideSoftInputFromWindow(mListView.getWindowToken(),0); 
					return false;
				}
			});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				  // The position indexes mDataList, the filtered list, so the returned id matches
				  // the row shown even after a search.
				  Intent intent  = new Intent(IBUSelectContactSearchActivity.this,IBUSelectContactActivity.class);
				  
			      Bundle bundle = new Bundle();
			      bundle.putString("account", mDataList.get(arg2).getId());
			      intent.putExtras(bundle);
				  setResult(RESULT_OK,intent);
				  finish();
			}
		});
		// Friends are loaded first; workmates only begin once the last friends page has been
		// handled.
		downLoadFriends(1);
		bundle = getIntent().getExtras();
	    if (bundle != null) {
			mCheckString = bundle.getString("check", "");
			mType = bundle.getInt("type", 0);
		}
				 
	}

	/**
	 * Reads the activity's list by reference, so any change to the outer mDataList shows up after
	 * notifyDataSetChanged.
	 */
	class contactsAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Partner> mDataList = new ArrayList<Partner>();
		private LayoutInflater inflater;

		public contactsAdapter(Context mContext, ArrayList<Partner> mDataList) {
			super();
			this.mContext = mContext;
			this.mDataList = mDataList;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mDataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View v;
			// Rows are recycled: new rows get a ViewHolder stored as the tag, reused rows read it
			// back; mViewHolder is an activity field reassigned on every call.
			if (arg1 == null) { 
				v = inflater.inflate(R.layout.ibu_select_contact_search_list_item, arg2, false);
				mViewHolder = new ViewHolder();
				mViewHolder.mName = (TextView) v.findViewById(R.id.ibu_select_contact_name);
				mViewHolder.mNo = (TextView) v.findViewById(R.id.ibu_select_contact_search_no);
				mViewHolder.mType = (TextView) v.findViewById(R.id.ibu_select_contact_search_type);
				mViewHolder.mImageViewHead = (ImageView) v.findViewById(R.id.iv_select_head);
				v.setTag(mViewHolder);
			} else {
				v = arg1;
				mViewHolder = (ViewHolder) arg1.getTag();
			}
			Partner partner = (Partner) getItem(arg0);
			mViewHolder.mName.setText(partner.getName());
			mViewHolder.mNo.setText("(" + partner.getId() + ")");
			
			// 优先使用本地头像文件，不存在时使用网络地址
			String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH+partner.getId();
			File file = new File(mLogoUrl);
			if(!file.exists()) {
				mLogoUrl = MyFriendUntil.getHeadUrl(partner.getId());
			}else {
				mLogoUrl = "file://" + mLogoUrl;
			}
			// The id is wrapped in commas, so a check string of ",5,8" marks ids 5 and 8 but not
			// 58.
			if (!mCheckString.equals("")) {
				// The match is on whole comma-delimited ids, so an id of 12 is not marked when the
				// check string holds only 112.
				if ((mCheckString + ",").contains("," + partner.getId() + ",")) {
					mViewHolder.mType.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.mType.setVisibility(View.INVISIBLE);
				}
			}
			imageLoader.displayImage(mLogoUrl, mViewHolder.mImageViewHead,options, animateFirstListener);
			v.setTag(mViewHolder);
			return v;
		}

	}

	class ViewHolder {
		TextView mName;
		TextView mNo;
		TextView mType;
		ImageView mImageViewHead;
	}
	
	 /**
	  * Filters by plain substring, case-sensitive, on id, name, phone and department; an empty
	  * query matches everything, so clearing the box restores the full list.
	  */
	 TextWatcher mTextWatcher = new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				mDataList.clear();
				for (Partner p: mDataList_BK) {
					// Friends are built with empty phone and department, so a non-empty query can
					// match them only by id or name.
					if (p.getId().contains(s) || p.getName().contains(s) || p.getPhone().contains(s) || p.getDept().contains(s)) {
						mDataList.add(p);
					}
				}
				Message msg = new Message();
				msg.what = GET_FRIENDS_LIST_SEARCH;
				myHandler.sendMessage(msg);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};

	/**
	 * Builds the friends request body, for example {"currentpage":"2"}, with the page number sent
	 * as a string.
	 */
	public String getData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage\":" + "\"" + String.valueOf(currentpage)+ "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * The request body is stored in req1, which the worker thread reads when it runs.
	 */
	public void downLoadFriends(final int currentpages) {

		req1 = "";
		req1 = getData(currentpages);

		// 创建子线程开始网络请求
		new Thread(new Runnable() {
			String code = "";

			@Override
			public void run() {
				// Exactly one Message is sent per request, whatever the outcome; exceptions are
				// mapped to timeout, no connection or generic failure in that order.
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(
							Config.IBU_GETFRIENDSLIST, req1,
							Config.USERNAME, GET_FRIENDS_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							mResultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server code 100 is success; 101 and 102 show the server tip; -1 and 505 have
						// no case in myHandler; GET_FRIENDS_LIST_FAILED shows a failure tip.
						if ("100".equals(code)) {
							message.what = GET_FRIENDS_LIST_SUCCESS;

							// These counters drive the next-page decision in the handler, which
							// reads them only after this message is sent.
							mTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							mCurrentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							ArrayList<Partner> items = new ArrayList<Partner>();
							message.obj = items;
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Partner partner = new Partner();
								partner.setId(joo.getString("faccount"));
								partner.setName(joo.getString("fusername"));
								partner.setSex("男");
								partner.setSignture("");
								partner.setHeaderImg(joo.getString("headerImg"));								
								partner.setDept("");
								partner.setPhone("");
								items.add(partner);
							}   
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						}else if ("101".equals(code)) {
							message.what = -3;
						}else if ("102".equals(code)) {
							message.what = -3;
						}else if ("106".equals(code)) {
							// 106 makes the handler switch to the workmates list.
							message.what = -2;
						} else {
							message.what = GET_FRIENDS_LIST_FAILED;
						}
					} else {
						message.what = GET_FRIENDS_LIST_FAILED;
					}
				}catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
			    	message.what = HTTP_TIMEOUT;
				}
				catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;				
				}catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_FRIENDS_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Appends the page to both the shown and the backup list, so rows from pages loaded during a
	 * search appear even if they do not match the query.
	 */
	private void addPartners(Object obj) {
		@SuppressWarnings("unchecked")
		ArrayList<Partner> items = (ArrayList<Partner>) obj;
		mDataList.addAll(items);
		mDataList_BK.addAll(items);
		mContactsAdapter.notifyDataSetChanged();
	}

	private GarratiaProgressDialog pbDialog;
	/**
	 * 显示进度框
	 * @param title
	 * @param message
	 */
	protected void showProgressDialog(String title, String message) {
		// Each call builds a new dialog; it can be cancelled by back but not by touching outside
		// it.
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Only a dialog that is showing is dismissed and released; otherwise the reference is kept.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	@Override
	public void onBackPressed() {		
		// setResult must come before finish so the caller receives the empty account;
		// super.onBackPressed then runs on an already finishing activity.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); 
		Intent intent  = new Intent();
		if (mType == 1) {
			intent.setClass(this, IBUSelectContactActivity.class);
		}else if (mType == 2) {
			intent.setClass(this, IBUSelectContactNewActivity.class);
		}
        Bundle bundle = new Bundle();
        bundle.putString("account", "");
        intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		finish();		
		super.onBackPressed();
	}
	
	
	/**
	 * Pages through the workmates list; unlike friends, the body is form-encoded and the response
	 * carries phone, sex and department.
	 */
	public void downLoadWorks(final int currentpages) {
		req = "";
		// The workmate request is form-encoded, e.g. username=<user>&currentpage=2&flag=1.
		req += "username=" + Config.USERNAME;    
		req += "&currentpage=" + currentpages;
		req += "&flag=" + 1;
		// 创建子线程开始网络请求
		new Thread(new Runnable() {
			String code = "";

			@Override
			public void run() {
				Message message = new Message();
				try {
					// NetUtil.HttpPost is used here, while friends use NewHttpPost with the user
					// name passed separately.
					String res = NetUtil.HttpPost(Config.GET_CHANGER_LIST, req,
							GET_FRIENDS_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							mResultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = GET_WORKMATE_LIST_SUCCESS;

							// On success the page counters are updated before the message is sent,
							// so the handler compares the page just received.
							cTotalpage = Integer.parseInt(jo.getString("totalpage"));
							cCurrentpage = Integer.parseInt(jo.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							ArrayList<Partner> items = new ArrayList<Partner>();
							message.obj = items;

						    for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Partner partner = new Partner();
								partner.setId(joo.getString("account"));
								partner.setName(joo.getString("name"));
								partner.setPhone(joo.getString("phone"));
								partner.setSex(joo.getString("sex"));
								partner.setHeaderImg(joo.getString("headerImg"));
								partner.setDept(joo.getString("departmentName"));
								items.add(partner);
							}
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						}else if ("101".equals(code)) {
							message.what = -3;
						}else if ("102".equals(code)) {
							message.what = -3;
						}else if (!"106".equals(code)) {
							message.what = GET_FRIENDS_LIST_FAILED;
						}
					} else {
						message.what = GET_FRIENDS_LIST_FAILED;
					}
				}catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
			    	message.what = HTTP_TIMEOUT;
				}
				catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;				
				}catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_FRIENDS_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}
}
