/*
 * Shows a searchable, checkable list of contacts and hands the checked account ids back to the
 * screen that opened it. The list is built by paging through two server lists, friends first and
 * then workmates. initData reads the ids passed in as already checked and calls
 * downLoadFriends(1). Each page request runs on a worker thread, passes every parsed Partner to
 * showPartner for the UI thread, and then sends one result code to myHandler, which asks for the
 * next page or moves on to the workmate list. mDataList is the list on screen, mDataList_BK keeps
 * every loaded entry, and the text watcher rebuilds mDataList from mDataList_BK.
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
import android.widget.CheckBox;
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

public class IBUSelectContactSearchGroupActivity extends BaseActivity {

	private ViewHolder mViewHolder;
	private TextView mTextView;
	private ListView mListView;
	private LinearLayout mLinearlayout;
	private contactsAdapter mContactsAdapter;
	private Button mButtonCancel;
	/**
	 * Form body for the workmate request; set by downLoadWorks and read by its worker thread.
	 */
	private String req;
	/**
	 * JSON body for the friends request; set by downLoadFriends before its worker thread reads it.
	 */
	private String req1;
	/**
	 * Server "tip" text from the latest response, shown as a toast when the handler gets code -3.
	 */
	private String mResultString;
	private EditText mEditText;
	private InputMethodManager imm;
	/**
	 * Rows the adapter shows; the search filter clears and refills this list.
	 */
	private ArrayList<Partner> mDataList = new ArrayList<Partner>();
	/**
	 * Every loaded partner, in arrival order; the source the search filter reads from.
	 */
	private ArrayList<Partner> mDataList_BK = new ArrayList<Partner>();
	/**
	 * Friends paging: the page last received and the total the server reported, both written by
	 * the worker thread.
	 */
	int mTotalpage = 1;
	int mCurrentpage = 1;
	/**
	 * Workmate paging, kept apart from the friends counters so each chain ends on its own total.
	 */
	int cTotalpage = 1;
	int cCurrentpage = 1;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Bundle bundle;
	private static final int GET_FRIENDS_LIST_FAILED = 3100102;
	private static final int GET_FRIENDS_LIST_SUCCESS = 3100101;
	private static final int NETWORK_CONNECTION_FAILS = 3100103;
	private static final int HTTP_TIMEOUT = 3100104;
	private static final int GET_FRIENDS_LIST_SEARCH = 31005;
	private GarratiaProgressDialog pbDialog;
	private DisplayImageOptions options;
	private static final int GET_FRIENDS_LIST = 31001;
	private static final int GET_WORKMATE_LIST_SUCCESS = 2100105;
	private String mCheckString = "";
	/**
	 * Read from the "type" extra; 2 sets the result target class on tap and cancel, 1 or 2 on back
	 * press.
	 */
	private int mType = 0;

	/**
	 * Accounts currently checked; seeded from the "check" extra, toggled by item clicks and
	 * returned by the cancel button.
	 */
	private ArrayList<String> checkList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_select_contact_search);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	void initView() {
		mButtonCancel = (Button) findViewById(R.id.ibu_main_contact_btncancel);
		mLinearlayout = (LinearLayout) findViewById(R.id.ibu_main_contact_ll);
		mListView = (ListView) findViewById(R.id.ibu_contact_search_lv);
		mTextView = (TextView) findViewById(R.id.ibu_main_contacts_tips);
		mEditText = (EditText) findViewById(R.id.ibu_main_contact_etdsearch);
	}

	/**
	 * 初始化数据
	 */
	void initData() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		// A tap on this layout returns an empty "account" string, not the checked list.
		mLinearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(
						mEditText.getWindowToken(), 0);
				Intent intent = new Intent();
				if (mType == 2) {
					intent.setClass(IBUSelectContactSearchGroupActivity.this,
							IBUSelectContactNewActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("account", "");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Cancel returns checkList as a string list under "account", while the other exits put a
		// plain string under the same key.
		mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(
						mEditText.getWindowToken(), 0);
				Intent intent = new Intent();
				if (mType == 2) {
					intent.setClass(IBUSelectContactSearchGroupActivity.this,
							IBUSelectContactNewActivity.class);
				}

				Bundle bundle = new Bundle();
				bundle.putStringArrayList("account", checkList);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mEditText.addTextChangedListener(mTextWatcher);
		mContactsAdapter = new contactsAdapter(this, mDataList);
		mListView.setAdapter(mContactsAdapter);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns false, so the touch still reaches the list for scrolling and item clicks after
		// the keyboard is hidden.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(
						mListView.getWindowToken(), 0);
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes mDataList, the filtered list the adapter shows, so the click maps
				// to the visible row even during a search.
				Partner mpartner = mDataList.get(arg2);
				String account = mpartner.getId();
				// Toggle: "0" adds the id to checkList and marks "1"; anything else removes it and
				// marks "0".
				if (mpartner.getSortLetters().equals("0")) { // 判断是否选中
					checkList.add(account);
					mpartner.setSortLetters("1");
				} else {
					checkList.remove(account);// 代表取消勾选了这一项
					mpartner.setSortLetters("0");
				}
				// Message 100 only refreshes the adapter so the checkbox redraws.
				Message msg = myHandler.obtainMessage(100);
				msg.sendToTarget();
			}
		});
		bundle = getIntent().getExtras();
		if (bundle != null) {
			mCheckString = bundle.getString("check");
			// Splits the comma list, e.g. "a1,b2" gives two ids, each later matched against
			// Partner ids in showPartner.
			String checks[] = mCheckString.split("\\,");
			for (String s : checks) {
				checkList.add(s);
			}
			mType = bundle.getInt("type", 0);
		}
		// Starts the page chain that myHandler continues until both lists are loaded.
		downLoadFriends(1);
	}

	/**
	 * Builds the friends request body, e.g. page 3 gives {"currentpage":"3"}.
	 */
	public String getData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"currentpage\":\"" + String.valueOf(currentpage) + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取好友列表
	 */
	public void downLoadFriends(int currentpages) {
		req1 = "";
		req1 = getData(currentpages);
		// 请求网络
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETFRIENDSLIST,
							req1, Config.USERNAME, GET_FRIENDS_LIST);
					// An empty response body is reported as a failed list load.
					if (!"".equals(res)) {
						JSONObject jo = null;
						// If parsing fails, code stays "" and falls through to the failure branch
						// below.
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							mResultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// On code 100 the page counters are stored before the items are read, so
						// the handler can decide on the next page.
						if ("100".equals(code)) {
							message.what = GET_FRIENDS_LIST_SUCCESS;
							mTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							mCurrentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);

								final Partner mpartner = new Partner();
								mpartner.setId(joo.getString("faccount"));
								mpartner.setName(joo.getString("fusername"));
								// Phone and dept are set to empty strings so the search filter can
								// call contains on them for friend entries.
								mpartner.setSex("男");
								mpartner.setSignture("");
								mpartner.setHeaderImg(joo.getString("headerImg"));
								mpartner.setDept("");
								mpartner.setPhone("");
								// sortLetters holds the checked flag ("1" or "0"), seeded from
								// checkList. The item click and getView rely on only these two
								// values. Seeding and list updates run on the UI thread.
								// Both lists receive the same Partner object. A check toggled
								// while the list is filtered therefore also appears on the entry
								// in mDataList_BK.
								showPartner(mpartner);
							}
						} else if ("202".equals(code)) {
							// Code mapping: 101 and 102 show the server tip, 106 jumps to the
							// workmate list, and 202 and 505 have no handler case, so nothing
							// visible happens.
							message.what = 0 - 1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = 0 - 3;
						} else if ("102".equals(code)) {
							message.what = 0 - 3;
						} else if ("106".equals(code)) {
							message.what = 0 - 2;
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
				// Exactly one result message is sent per request, whatever the outcome.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 自定义的加载进度条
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
	 * 关闭进度条
	 */
	protected void closeProgressDialog() {
		// Clears the field after dismissing, so a repeated call does nothing.
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}

	/** 通讯录适配器类 start **/
	class contactsAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * The constructor replaces this with the activity's mDataList, so adapter and filter share
		 * one list object.
		 */
		private ArrayList<Partner> mDataList = new ArrayList<Partner>();

		public contactsAdapter(Context mContext, ArrayList<Partner> mDataList) {
			this.mContext = mContext;
			this.mDataList = mDataList;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int arg0) {
			return mDataList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag; mViewHolder is an activity field
		 * overwritten on each call.
		 */
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View v = arg1;
			if (arg1 == null) {
				v = inflater.inflate(
						R.layout.ibu_select_contact_search_group_list_item,
						arg2, false);
				mViewHolder = new ViewHolder();
				mViewHolder.mName = (TextView) v
						.findViewById(R.id.ibu_select_contact_name_group);
				mViewHolder.mNo = (TextView) v
						.findViewById(R.id.ibu_select_contact_search_no_group);
				mViewHolder.mType = (TextView) v
						.findViewById(R.id.ibu_select_contact_search_type_group);
				mViewHolder.mImageViewHead = (ImageView) v
						.findViewById(R.id.iv_select_head_group);
				mViewHolder.cb = (CheckBox) v
						.findViewById(R.id.ibu_select_conatct_listcb_group);
				v.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) arg1.getTag();
			}
			Partner mPartner = (Partner) getItem(arg0);
			mViewHolder.mName.setText(mPartner.getName());
			mViewHolder.mNo.setText("(" + mPartner.getId() + ")");
			// Uses a locally stored head image when one exists for this id, else the server URL,
			// e.g. id u1 gives ...?username=u1.
			String mLogoUrl = Config.HEAD_ICON_DOWNLOADPATH + mPartner.getId();
			File file = new File(mLogoUrl);
			if (!file.exists()) {
				mLogoUrl = Config.GET_PERSON_HEADIMAGE_URL + "?username="
						+ mPartner.getId();
			} else {
				mLogoUrl = "file://" + mLogoUrl;
			}

			// Set on every call because a recycled row still holds the previous row's checkbox
			// state.
			if (mPartner.getSortLetters().equals("1")) {
				mViewHolder.cb.setChecked(true);
			} else {
				mViewHolder.cb.setChecked(false);
			}
			imageLoader.displayImage(mLogoUrl, mViewHolder.mImageViewHead,
					options, animateFirstListener);
			v.setTag(mViewHolder);
			return v;
		}
	}

	/** 通讯录适配器类 end **/
	class ViewHolder {
		TextView mName;
		TextView mNo;
		TextView mType;
		ImageView mImageViewHead;
		CheckBox cb;
	}

	// ======================================监听器
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mDataList.clear();
			for (Partner partner : mDataList_BK) {
				if (partner.getId().contains(s)
						|| partner.getName().contains(s)
						|| partner.getPhone().contains(s)
						|| partner.getDept().contains(s)) {
					mDataList.add(partner);
				}
			}

			// The handler then shows the "no results" tip when the filtered list is empty.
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

	/** On the UI thread: marks the partner as chosen or not by checkList and adds it to both lists. */
	private void showPartner(final Partner mpartner) {
		// myHandler was created on the main thread, so this runs there; runnables posted for a
		// page are queued ahead of that page's result message, so its rows are added before the
		// next page is requested.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				if (checkList.contains(mpartner.getId())) {
					mpartner.setSortLetters("1");
				} else {
					mpartner.setSortLetters("0");
				}
				mDataList.add(mpartner);
				mDataList_BK.add(mpartner);
				mContactsAdapter.notifyDataSetChanged();
			}
		});
	}

	// ====================================handler类
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_FRIENDS_LIST_SUCCESS:
				// Requests pages until the current page equals the total, e.g. total 3 gives pages
				// 1, 2, 3, then the workmate list starts at cCurrentpage.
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
					// After the last workmate page the keyboard is forced open so the user can
					// search the full list.
					imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
				}
				break;

			case GET_FRIENDS_LIST_SEARCH:
				// An empty result keeps the list visible and shows the tip text above it.
				if (mDataList.size() == 0) {
					mTextView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					mTextView.setText("没有搜索出信息");
					mContactsAdapter.notifyDataSetChanged();
				} else {
					mTextView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mContactsAdapter.notifyDataSetChanged();
				}
				break;
			case 100:
				mContactsAdapter.notifyDataSetChanged();
				break;
			case NETWORK_CONNECTION_FAILS:

				Toast.makeText(IBUSelectContactSearchGroupActivity.this,
						R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case GET_FRIENDS_LIST_FAILED:
				Toast.makeText(IBUSelectContactSearchGroupActivity.this,
						"获取成员列表失败", Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				Toast.makeText(IBUSelectContactSearchGroupActivity.this,
						R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 0 - 3:
				Toast.makeText(IBUSelectContactSearchGroupActivity.this,
						mResultString, Toast.LENGTH_SHORT).show();
				break;
			// Friends code 106 skips straight to the workmate list; this is the last case, so no
			// break is needed.
			case 0 - 2:
				downLoadWorks(cCurrentpage);
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onBackPressed() {
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		Intent intent = new Intent();
		if (mType == 1) {
			intent.setClass(IBUSelectContactSearchGroupActivity.this,
					IBUSelectContactActivity.class);
		} else if (mType == 2) {
			intent.setClass(IBUSelectContactSearchGroupActivity.this,
					IBUSelectContactNewActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("account", "");
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * Passed to every displayImage call; its completion callback does nothing.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}
	}

	/**
	 * 获取同事列表
	 */

	public void downLoadWorks(int currentpages) {
		// Form-encoded workmate request, e.g. page 2 gives username=<user>&currentpage=2&flag=1.
		// The worker thread reads req, so it must be set before the thread starts.
		req = "";
		req += "username=" + Config.USERNAME;
		req += "&currentpage=" + currentpages;
		req += "&flag=" + 1;

		// 请求网络
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					// Sends the form body built above; the response is handled like the friends
					// response.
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
						// On code 100 the workmate counters are updated, which the handler
						// compares to continue or stop.
						if ("100".equals(code)) {
							message.what = GET_WORKMATE_LIST_SUCCESS;
							cTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							cCurrentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject joo = (JSONObject) ja.get(i);

								final Partner mpartner = new Partner();
								// Workmate items use different JSON keys from friend items and
								// carry real phone, sex and department values, so the search
								// matches on those too.
								mpartner.setId(joo.getString("account"));
								mpartner.setName(joo.getString("name"));
								mpartner.setPhone(joo.getString("phone"));
								mpartner.setSex(joo.getString("sex"));
								mpartner.setHeaderImg(joo
										.getString("headerImg"));
								mpartner.setDept(
										joo.getString("departmentName"));
								showPartner(mpartner);
							}
						} else if ("202".equals(code)) {
							// Same mapping as the friends request, except that 106 leaves what at
							// 0, which the handler has no case for, so the chain stops without a
							// message.
							message.what = 0 - 1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("101".equals(code)) {
							message.what = 0 - 3;
						} else if ("102".equals(code)) {
							message.what = 0 - 3;
						} else if ("106".equals(code)) {
							// 106 保持默认的消息值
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

}
