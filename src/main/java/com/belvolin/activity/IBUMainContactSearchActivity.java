/*
 * Loads the contacts of Config.USERNAME, first friends and then coworkers, page by page from two
 * server endpoints, keeps every loaded contact, and lists those matching the search box. Each page
 * request runs on a new background thread that parses the JSON reply into Partner objects and
 * posts one Message to myHandler. On the UI thread the handler appends the page and then requests
 * the next page or switches from friends to coworkers, so pages load strictly one after another.
 * Typing re-filters the full backup list into the shown list by id, name, phone or department.
 * Leaving by cancel, the outer layout, back or a list item saves the trimmed search text per user,
 * which is restored on the next open.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 联系人搜索
 *
 */
public class IBUMainContactSearchActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * Holds the row most recently bound in getView; it is reassigned for every row, so it is only
	 * meaningful inside a single getView call.
	 */
	private ViewHolder mViewHolder;
	private contactsAdapter mContactsAdapter;
	private GarratiaProgressDialog pbDialog;
	/**
	 * Contacts currently shown; the adapter holds this same list object, so it is cleared and
	 * refilled in place, never replaced.
	 */
	private ArrayList<Partner> mDataList = new ArrayList<Partner>();
	/**
	 * Every contact loaded from both endpoints, unfiltered; the text watcher rebuilds mDataList
	 * from it.
	 */
	private ArrayList<Partner> mDataList_BK = new ArrayList<Partner>();
	private Button mButtonCancel;
	private LinearLayout mLinearlayout;
	/**
	 * Stays null until the first text change, and while null appendPage shows every incoming
	 * contact.
	 */
	private String mSearchText;
	private TextView mTextView;
	/**
	 * Request body shared by both loaders; it is set before each thread starts and read inside it,
	 * and each new request is issued from the handler only after the previous reply.
	 */
	private String req;
	private EditText mEditText;
	private InputMethodManager imm;
	/**
	 * GET_FRIENDS_LIST is passed to NetUtil.NewHttpPost; the others are Message.what values for
	 * myHandler, which also sees the raw values -1, -2 and 505.
	 */
	public static final int GET_FRIENDS_LIST = 21001;
	public static final int GET_FRIENDS_LIST_SUCCESS = 2100101;
	public static final int GET_FRIENDS_LIST_FAILED = 2100102;
	public static final int NETWORK_CONNECTION_FAILS = 2100103;
	public static final int HTTP_TIMEOUT = 2100104;
	public static final int GET_WORKMATE_LIST_SUCCESS = 2100105;
	public static final int GET_FRIENDS_LIST_SEARCH = 21005;
	/**
	 * Last "tip" parsed from a reply, toasted on timeout or connection failure; it may come from
	 * an earlier reply or still be null.
	 */
	private String mResultString;
	/**
	 * Page counters written by the background threads from each reply and read by the handler to
	 * choose the next request; the m pair is for friends, the c pair for coworkers.
	 */
	int mTotalpage = 1;
	int mCurrentpage = 1;
	int cTotalpage = 1;
	int cCurrentpage = 1;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_main_contact_search);

		initView();
		initData();
	}

	/**
	 * Must run before initData, which attaches listeners to these views.
	 */
	void initView() {
		mButtonCancel = (Button) findViewById(R.id.ibu_main_contact_btncancel);
		mLinearlayout = (LinearLayout) findViewById(R.id.ibu_main_contact_ll);
		mListView = (ListView) findViewById(R.id.ibu_contact_search_lv);
		mTextView = (TextView) findViewById(R.id.ibu_main_contacts_tips);
		mEditText = (EditText) findViewById(R.id.ibu_main_contact_etdsearch);
	}

	/**
	 * The saved text is set before the watcher is attached, so restoring it does not run the
	 * filter; imm is fetched after the listeners are created but before any of them can fire.
	 */
	void initData() {
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(8))
				.build();
		// getSearch gives "" when nothing was saved, so the box is filled only for a non-empty
		// earlier search.
		String mLatestStr = getSearch();
		if (!mLatestStr.equals("")) {
			mEditText.setText(mLatestStr);
		}
		// Tapping this layout leaves exactly like the cancel button and back: save the trimmed
		// text, hide the keyboard, return RESULT_OK.
		mLinearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSearch(mEditText.getText().toString().trim());
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				Intent intent = new Intent();
				intent.setClass(IBUMainContactSearchActivity.this,
						IBUMainActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSearch(mEditText.getText().toString().trim());
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				Intent intent = new Intent();
				intent.setClass(IBUMainContactSearchActivity.this,
						IBUMainActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mEditText.addTextChangedListener(mTextWatcher);
		// The adapter receives the same mDataList object, so later adds and clears show up after
		// notifyDataSetChanged.
		mContactsAdapter = new contactsAdapter(IBUMainContactSearchActivity.this,
				mDataList);
		mListView.setAdapter(mContactsAdapter);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard on any touch of the list; returning false lets the list still scroll
		// and take item clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				saveSearch(mEditText.getText().toString().trim());
				// position indexes the filtered list, the same list the adapter shows.
				Partner p = mDataList.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(IBUMainContactSearchActivity.this,
						IBUUserDetailActivity.class);
				// The extras username, nickname and signature carry the partner's id, name and
				// signature.
				bundle.putString("username", p.getId());
				bundle.putString("nickname", p.getName());
				bundle.putString("signature",p.getSignture());
				intent.putExtras(bundle);
				startActivity(intent);
				// The detail screen is started first; this screen then returns RESULT_OK and
				// closes.
				Intent it = new Intent();
				it.setClass(IBUMainContactSearchActivity.this,
						IBUMainActivity.class);
				setResult(RESULT_OK, it);
				finish();
			}
		});
			// Starts the chain at friend page 1; the handler drives every following request.
			downLoadFriends(1);
	}

	/**
	 * Builds the JSON body by hand, with the page number quoted as a string: page 3 gives
	 * {"currentpage":"3"}.
	 */
	public String getData(int currentpage){
		StringBuffer sb = new StringBuffer();
		sb.append("{"); //拼装json 通讯数据格式开始
		sb.append("\"currentpage\":\""+String.valueOf(currentpage)+"\"");
		sb.append("}"); //拼装json 通讯数据格式结束

		return sb.toString();
	}


	/**
	 * 获取联系人信息
	 *
	 * @param currentpages
	 */
	public  void downLoadFriends(final int currentpages) {
		req = "";
		req = this.getData(currentpages);
		// The network call runs off the UI thread; its result reaches the UI only through
		// myHandler.
		new Thread(new Runnable() {
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					// An empty reply counts as failure below.
					res = NetUtil.NewHttpPost(Config.IBU_GETFRIENDSLIST, req,Config.USERNAME,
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
						// Only "100" carries a page of friends; every other code sends a message
						// without a page.
						if ("100".equals(code)) {
							message.what = GET_FRIENDS_LIST_SUCCESS;
							// Page numbers arrive as strings; a non-numeric value throws and is
							// caught below as GET_FRIENDS_LIST_FAILED.
							mTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							mCurrentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							ArrayList<Partner> page = new ArrayList<Partner>();
							// The list is filled on this thread and read by the handler only after
							// sendMessage.
							message.obj = page;
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Partner partner = new Partner();
								partner.setId(joo.getString("faccount"));
								partner.setName(joo.getString("fusername"));
								// Friend items carry no sex, phone or department, so fixed values
								// are set; the empty phone and department give the filter's
								// contains checks a string to test.
								partner.setSex("男");
								partner.setSignture("");
								partner.setHeaderImg(joo.getString("headerImg"));
								partner.setDept("");
								partner.setPhone("");
								// Each page is collected here and appended to both lists on the
								// UI thread by the handler.
								page.add(partner);
							}
						} else if ("202".equals(code)) {
							// -1 and 505 reach the handler's default branch, so they change
							// nothing on screen.
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("106".equals(code)) {
							// 无好友数据，转去加载同事列表
							message.what = -2;
						} else {
							message.what = GET_FRIENDS_LIST_FAILED;
						}
					} else {
						message.what = GET_FRIENDS_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					// Timeouts and connection failures get their own codes so the handler can
					// toast; any other exception becomes GET_FRIENDS_LIST_FAILED, which shows
					// nothing.
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_FRIENDS_LIST_FAILED;
				}
				// One message per request is sent for every outcome caught above.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created on the UI thread, so all list and view changes happen here rather than on the loader
	 * threads.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A page from either endpoint is appended before its code is acted on, so the list is
			// current before the next page is requested.
			if (msg.obj != null) {
				appendPage(msg.obj);
			}
			switch (msg.what) {
				case GET_FRIENDS_LIST_SEARCH:
					// The list was already rebuilt by the text watcher; this only toggles the "no
					// results" tip and the list's visibility.
					if(mDataList.size() == 0){
						mTextView.setVisibility(View.VISIBLE);
						mTextView.setText("没有搜索出信息");
						mContactsAdapter.notifyDataSetChanged();
					}else{
						mTextView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mContactsAdapter.notifyDataSetChanged();

					}
					break;
				// Code 106 from the friends endpoint skips straight to coworkers, starting at
				// cCurrentpage.
				case -2:
					downLoadWorks(cCurrentpage);
					break;
				case GET_FRIENDS_LIST_SUCCESS:
					// With totalpage 3, friend pages 2 and 3 are requested, and on currentpage 3
					// the chain moves to coworker page 1; it advances until the reply reports
					// currentpage equal to totalpage.
					if (mCurrentpage != mTotalpage) {
						downLoadFriends(mCurrentpage + 1);
					} else {
						downLoadWorks(cCurrentpage);
					}
					break;
				case GET_WORKMATE_LIST_SUCCESS:
					if (cCurrentpage != cTotalpage) {
						downLoadWorks(cCurrentpage + 1);
					} else {
						// After the last coworker page the keyboard is raised; 2 is
						// InputMethodManager.SHOW_FORCED.
						imm.showSoftInput(mEditText, 2);
					}
					break;
				case NETWORK_CONNECTION_FAILS:
					Toast.makeText(IBUMainContactSearchActivity.this, mResultString,
							Toast.LENGTH_SHORT).show();
					break;
				case HTTP_TIMEOUT:
					Toast.makeText(IBUMainContactSearchActivity.this, mResultString,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);

		}

	};

	/**
	 * Creates a fresh dialog on each call, replacing any earlier reference; back can cancel it,
	 * touching outside cannot.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(IBUMainContactSearchActivity.this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * Dismisses only a showing dialog and clears the reference, so a repeated call does nothing.
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/**
	 * Runs on the UI thread from the handler. Every partner goes into the backup list; it also
	 * goes into the shown list when no text has been typed yet or it matches the same four fields
	 * the watcher tests.
	 */
	@SuppressWarnings("unchecked")
	private void appendPage(Object page) {
		for (Partner partner : (ArrayList<Partner>) page) {
			mDataList_BK.add(partner);
			if (mSearchText == null || partner.getId().contains(mSearchText)
					|| partner.getName().contains(mSearchText)
					|| partner.getPhone().contains(mSearchText)
					|| partner.getDept().contains(mSearchText))
				mDataList.add(partner);
		}
		mContactsAdapter.notifyDataSetChanged();
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Stored so that pages arriving later are filtered the same way.
			mSearchText = s.toString();
			mDataList.clear();

			// An empty text matches every partner, since contains("") is true, so clearing the box
			// shows the full list again; matching is case-sensitive.
			for (Partner partner : mDataList_BK) {
				if (partner.getId().contains(s)
						|| partner.getName().contains(s)
						|| partner.getPhone().contains(s)
						|| partner.getDept().contains(s))
					mDataList.add(partner);
			}
			// The tip and list visibility are updated through the handler rather than here.
			Message msg = new Message();
			msg.what = GET_FRIENDS_LIST_SEARCH;
			myHandler.sendMessage(msg);
		}

	};

	/**
	 * Leaves the same way as the cancel button; super.onBackPressed runs after finish.
	 */
	@Override
	public void onBackPressed() {
		saveSearch(mEditText.getText().toString().trim());
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.setClass(IBUMainContactSearchActivity.this, IBUMainActivity.class);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * Adapter over the activity's shown list; row ids are just positions.
	 */
	class contactsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;
		/**
		 * Shadows the activity field; the constructor replaces this empty list with the one passed
		 * in.
		 */
		private ArrayList<Partner> mDataList = new ArrayList<Partner>();

		public contactsAdapter(Context mContext, ArrayList<Partner> mDataList) {
			this.mContext = mContext;
			this.mDataList = mDataList;
			this.inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// A row is inflated only when no recycled view is offered; its holder is kept as the
			// view's tag so recycled rows skip findViewById.
			if (convertView == null) {
				v = inflater.inflate(R.layout.ibu_main_contact_search_list_item,
						parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.mName = (TextView) v
						.findViewById(R.id.ibu_main_contact_name);
				mViewHolder.mNo = (TextView) v
						.findViewById(R.id.ibu_main_contact_search_no);
				mViewHolder.mType = (TextView) v
						.findViewById(R.id.ibu_main_contact_search_type);
				mViewHolder.mImageViewHead = (ImageView) v
						.findViewById(R.id.iv_head);
				v.setTag(mViewHolder);

			} else {
				v = convertView;
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			Partner partner = (Partner) getItem(position);
			// 姓名
			mViewHolder.mName.setText(partner.getName());
			// 标号
			mViewHolder.mNo.setText("(" + partner.getId() + ")");

			String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + partner.getId();
			File file = new File(mLogoUrl);
			if (!file.exists()) {
				mLogoUrl = MyFriendUntil.getHeadUrl(partner.getId());
			} else {
				mLogoUrl = "file://" + mLogoUrl;
			}

			imageLoader.displayImage(mLogoUrl, mViewHolder.mImageViewHead,
					options, animateFirstListener);

			v.setTag(mViewHolder);

			return v;
		}
	}

	/**
	 * Same page chaining as downLoadFriends but against the coworker endpoint with a form body;
	 * replies become GET_WORKMATE_LIST_SUCCESS and update cCurrentpage and cTotalpage.
	 */
	public void downLoadWorks(final int currentpages) {
		req = "";
		// The coworker request is form-encoded, not JSON. Page 3 ends with
		// "&currentpage=3&flag=1".
		req = req + "username=" + Config.USERNAME;
		req = req + "&currentpage=" + currentpages;
		req = req + "&flag=" + 1;
		new Thread(new Runnable() {
			public void run() {
				String res = "";
				String code = "";
				Message message = new Message();
				try {
					// Passes 21001, the same value as GET_FRIENDS_LIST.
					res = NetUtil.HttpPost(Config.GET_CHANGER_LIST, req,21001);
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
							cTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							cCurrentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							ArrayList<Partner> page = new ArrayList<Partner>();
							message.obj = page;
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);
								Partner partner = new Partner();
								// Coworker items use other field names than friend items and carry
								// real phone, sex and department, so coworkers can also be found
								// by phone or department.
								partner.setId(joo.getString("account"));
								partner.setName(joo.getString("name"));
								partner.setPhone(joo.getString("phone"));
								partner.setSex(joo.getString("sex"));
								partner.setHeaderImg(joo.getString("headerImg"));
								partner.setDept(joo.getString("departmentName"));
								page.add(partner);
							}
						} else if ("202".equals(code)) {
							// -1 and 505 do nothing in the handler; code 106 leaves what at
							// Message's default 0 with no page, which also hits the default
							// branch, so the chain ends without raising the keyboard.
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("106".equals(code)) {
							// 无同事数据，不作处理
						} else {
							message.what = GET_FRIENDS_LIST_FAILED;
						}
					} else {
						message.what = GET_FRIENDS_LIST_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = GET_FRIENDS_LIST_FAILED;
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Caches a row's views so a recycled row needs no lookups.
	 */
	class ViewHolder {
		TextView mName;
		TextView mNo;
		TextView mType;
		ImageView mImageViewHead;
	}

	/**
	 * Preference file named Config.USERNAME plus "_scs" with the single key "scs", so each user
	 * keeps one last search; commit writes synchronously before every caller finishes.
	 */
	public void saveSearch(String value) {
		SharedPreferences settings = getSharedPreferences(Config.USERNAME + "_scs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("scs", value);
		editor.commit();
	}

	/**
	 * Returns "" when the key has never been saved.
	 */
	public String getSearch() {
		String v = "";
		SharedPreferences settings = getSharedPreferences(Config.USERNAME + "_scs",
				Context.MODE_PRIVATE);
		v = settings.getString("scs", "");
		return v;
	}

	/**
	 * 头像加载监听
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		/**
		 * The empty override adds nothing on load completion; images appear as the displayer in
		 * options draws them.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}



}
