/*
 * Shows one user's business-circle posts in a pull-to-refresh list whose header holds that user's
 * avatar and wall image, and lets the viewer comment on a post or reply to a comment. Loading a
 * page and sending a comment each run on a new thread. The thread POSTs a JSON string body, parses
 * the response and reports through mHandler with a what code; the handler then closes the progress
 * dialog, ends the refresh, shows a toast or sends the user to LoginActivity. The adapter reads
 * mBusinessList, and getList changes it on the main thread before refreshUI calls
 * notifyDataSetChanged. The handler's cases 1 and 2 set the reply target in mBusiweiboId and the
 * reply-to fields, and showEdit then opens the input bar.
 */
package com.belvolin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUMyBusinessAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.MyBusinessCommentEntity;
import com.garratia.ibu.location.common.entity.MyBusinessEntity;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshBase;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUUserBusinessActivity extends BaseActivity {
	/**
	 * Both requests pass this as the last argument of NetUtil.NewHttpPost; the other constants are
	 * message.what values, beside the literal codes -3, -1, 505, 0, 1, 2 and 5 handled below.
	 */
	private final static int BUSINESS_KNOWLEDGE_LIST = 1002;
	private final static int BUSINESS_KNOWLEDGE_FAILED = 100202;
	private final static int BUSINESS_KNOWLEDGE_SUCCESS = 100206;
	private final static int BUSINESS_KNOWLEDGE_NODATA = 100207;
	private final static int HTTP_TIMEOUT = 100104;
	private final static int NETWORK_CONNECTION_FAILS = 100105;
	private final static int REPLY_BUSINESS_KNOWLEDGE_SUCCESS = 100106;
	private String mType = "";
	private String mUserName = "";
	/**
	 * Reply target read by getReplyData: the post id, plus the account and name being answered;
	 * empty reply-to fields mean a plain comment on the post.
	 */
	private String mBusiweiboId = "";
	private String mComments = "";
	private String mReplyToAccount = "";
	private String mReplyToUsername = "";
	private String mWall = "";
	private String mNickName = "";
	private Button mButtonSend;
	private CircularImageView mHeadImage;
	private ImageView mImageViewBackGround;
	private ListView mListView;
	private RelativeLayout mRelativeLayout;
	private EditText mEditText;
	private TextView mTextView;
	private ImageButton mImageButtonBack, mImageButtonRefresh;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions options;
	private IBUMyBusinessAdapter myAdapter;
	private View mHeaderView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<MyBusinessEntity> mBusinessList = new ArrayList<MyBusinessEntity>();
	private PullToRefreshListView mPullToRefreshListView;
	private GarratiaProgressDialog pbDialog;
	private String map;
	private String resultString;
	private MyWallUntil myWallUntil;
	private LinearLayout mLinearLayout;
	private InputMethodManager imm;
	ArrayList<MyBusinessCommentEntity> commentEntityss = new ArrayList<MyBusinessCommentEntity>();
	/**
	 * Both are overwritten from the server's response on each successful page load, and a pull-up
	 * asks for mCurrentpage + 1 only while it is below mTotalpage.
	 */
	private int mCurrentpage = 1;
	private int mTotalpage = 1;
	private String mBackGroupImagePath = "";
	/**
	 * Built while the activity is constructed on the main thread, so the callback runs there and
	 * may touch views; worker threads reach the UI only through sendMessage and post.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressLint("CutPasteId")
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			// Sent for response code "202": the toast shows the session message, then the screen
			// is replaced by LoginActivity.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent localIntent1 = new Intent();
				localIntent1.setClass(getApplicationContext(),
						LoginActivity.class);
				startActivity(localIntent1);
				finish();
				break;
			// The list has already been updated by the Runnable that getList posts just before
			// this message, so refreshUI shows the new rows.
			case BUSINESS_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				refreshUI();
				break;
			// resultString holds the "tip" text from the last response that parsed.
			case BUSINESS_KNOWLEDGE_FAILED:
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				Toast.makeText(getApplication(), resultString,
						Toast.LENGTH_SHORT).show();
				break;
			case BUSINESS_KNOWLEDGE_NODATA:
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				break;
			// replyBusi has already swapped in the post's new comment list, so this redraws it,
			// then hides the keyboard and the input bar.
			case REPLY_BUSINESS_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				refreshUI();
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mLinearLayout.setVisibility(View.GONE);
				break;
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent localIntent = new Intent();
				localIntent.setClass(getApplicationContext(),
						LoginActivity.class);
				startActivity(localIntent);
				finish();
				break;
			// Code "101": with a logged-in user the toast reports a parameter error; with
			// Config.USERNAME null or blank the user goes to LoginActivity instead.
			case -3:
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				if (null != Config.USERNAME
						&& !Config.USERNAME.trim().equals("")) {
					Toast.makeText(IBUUserBusinessActivity.this.getApplication(),
							R.string.get_list_pramater_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					closeProgressDialog();
					Intent intent = new Intent();
					intent.setClass(IBUUserBusinessActivity.this.getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					IBUUserBusinessActivity.this.finish();
				}
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				Toast.makeText(IBUUserBusinessActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT)
						.show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				Toast.makeText(IBUUserBusinessActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			// Codes 0, 1, 2 and 5 are not sent by getList or replyBusi; the handler is also handed
			// to the adapter.
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				refreshUI();
				break;
			// msg.obj is a post id; clearing both reply-to fields makes the next send a plain
			// comment, and showEdit then clears the hint.
			case 1:
				mBusiweiboId = (String) msg.obj;
				mReplyToAccount = "";
				mReplyToUsername = "";
				showEdit();
				break;
			// msg.obj is a comment id, looked up in every post's comments. If that comment has no
			// reply-to name, the reply goes to its author; otherwise it goes to the person that
			// comment answered. With no match, the target keeps its previous values and the bar
			// still opens.
			case 2:
				String mId = (String) msg.obj;
				// find the comment being replied to across all posts
				outer:
				for (MyBusinessEntity dd : mBusinessList) {
					ArrayList<MyBusinessCommentEntity> myComment = dd
							.getCommentList();
					for (MyBusinessCommentEntity ll : myComment) {
						if (ll.getID().equals(mId)) {
							mBusiweiboId = ll.getBusiID();
							if (ll.getCommenter().equals("")) {
								mReplyToAccount = ll.getAuthorUsername();
								mReplyToUsername = ll.getAuthor();
							} else {
								mReplyToAccount = ll.getCommenterUsername();
								mReplyToUsername = ll.getCommenter();
							}
							// The labelled break leaves both loops at the first matching comment.
							break outer;
						}
					}
				}
				showEdit();
				break;
			// Uses the file at mBackGroupImagePath as the root layout's background, and only when
			// that file exists.
			case 5:
				File file = new File(mBackGroupImagePath);
				if (file.exists()) {
					Drawable d = Drawable.createFromPath(mBackGroupImagePath);
					mRelativeLayout.setBackgroundDrawable(d);
				}
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_user_business);
		initView();
		initData();
	}

	/**
	 * The header is inflated on its own, so its avatar and background are found through
	 * mHeaderView; the other views come from the activity layout.
	 */
	void initView() {
		mLayoutInflater = getLayoutInflater();
		mHeaderView = mLayoutInflater.inflate(R.layout.ibu_my_business_header,
				null);
		mImageViewBackGround = (ImageView) mHeaderView
				.findViewById(R.id.ibu_my_busi_header_background);
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_my_busi_btnback);
		mImageButtonRefresh = (ImageButton) findViewById(R.id.ibu_my_busi_refresh);
		mHeadImage = (CircularImageView) mHeaderView
				.findViewById(R.id.civ_my_busi_header_avatar);
		mTextView = (TextView) findViewById(R.id.ibu_my_business_title);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptlv_ibu_my_business_circle);
		mListView = mPullToRefreshListView.getRefreshableView();
		mEditText = (EditText) findViewById(R.id.ibu_my_business_et);
		mLinearLayout = (LinearLayout) findViewById(R.id.ibu_my_business_ll);
		mButtonSend = (Button) findViewById(R.id.ibu_mybusi_btn_comment_send);
	}

	@SuppressLint("NewApi")
	void initData() {
		myWallUntil = new MyWallUntil(this);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The default head drawable stands in while loading, for an empty URI and on failure, and
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).build();
		mType = getIntent().getStringExtra("type");
		mWall = getIntent().getStringExtra("wall");
		mUserName = getIntent().getStringExtra("username");
		mNickName = getIntent().getStringExtra("nickname");
		// The same avatar URL goes to the header and to the adapter through setHeadUrl.
		String mLogoUrl = MyFriendUntil.getHeadUrl(mUserName);
		imageLoader.displayImage(mLogoUrl, mHeadImage, options, null);
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		// This button opens IBUBusinessCircleActivity; it does not reload this list.
		mImageButtonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(IBUUserBusinessActivity.this,
						IBUBusinessCircleActivity.class);
				startActivity(intent);
			}
		});
		mTextView.setText(mNickName + "的商圈");
		// Pull-down reloads page 1 and replaces the list; pull-up appends the next page. Example:
		// with mTotalpage 3 and mCurrentpage 2 it loads page 3; at 3 and 3 it only ends the
		// refresh and shows a last-page toast.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isDown) {
				if (isDown) {
					mCurrentpage = 1;
					getList(mCurrentpage, true);
				} else {
					if (mTotalpage > mCurrentpage) {
						getList(mCurrentpage + 1, false);
					} else {
						mPullToRefreshListView.onRefreshComplete();
						Toast.makeText(IBUUserBusinessActivity.this, "已经是最后一页了",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Lets focusable children inside a row, such as its buttons, take focus before the row
		// itself.
		mListView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
		// The header is added before setAdapter, which older platform versions require.
		mListView.addHeaderView(mHeaderView);
		myAdapter = new IBUMyBusinessAdapter(this, mBusinessList, mHandler);
		myAdapter.setHeadUrl(mLogoUrl);
		mListView.setAdapter(myAdapter);
		mListView.setDividerHeight(1);
		mListView.setCacheColorHint(0);
		getList(mCurrentpage, true);
		// Touching the list hides the keyboard and the input bar; returning false leaves the touch
		// to the list so it still scrolls.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mLinearLayout.setVisibility(View.GONE);
				return false;
			}
		});
		// Only the Enter key-up sends and is consumed; the key-down and other keys fall through.
		// The text is cleared whether or not it was sent.
		mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((KeyEvent.KEYCODE_ENTER == keyCode)
						&& event.getAction() == KeyEvent.ACTION_UP) {
					mComments = mEditText.getText().toString().trim();
					if (!mComments.equals("")) {
						replyBusi();
					} else {
						Toast.makeText(IBUUserBusinessActivity.this,
								"请输入评论内容", Toast.LENGTH_SHORT).show();
					}
					mEditText.getText().clear();
					return true;
				}
				return false;
			}
		});
		// The wall URL from the intent fills the header background.
		imageLoader.displayImage(mWall, mImageViewBackGround, options, null);
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mComments = mEditText.getText().toString().trim();
				if (!mComments.equals("")) {
					replyBusi();
				} else {
					Toast.makeText(IBUUserBusinessActivity.this,
							"请输入评论内容", Toast.LENGTH_SHORT).show();
				}
				mEditText.getText().clear();
			}
		});
	}

	/**
	 * Called only from main-thread code (handler cases and the posted Runnable), after
	 * mBusinessList or a post's comments have changed.
	 */
	private synchronized void refreshUI() {
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * When the shown profile belongs to another user, returns the name of the first friend, or
	 * else workmate, whose id equals userName, and "" when none matches. On the logged-in user's
	 * own profile it returns Config.EMPLOYEENAME whatever userName is.
	 */
	public String getNickName(String userName) {
		Partner p;
		String nickName = "";
		if (!mUserName.equals(Config.USERNAME)) {
			Iterator<Partner> friendIterator = Config.public_friends.iterator();
			while (friendIterator.hasNext()) {
				p = friendIterator.next();
				if (p.getId().equals(userName)) {
					nickName = p.getName();
					return nickName;
				}
			}
			Iterator<Partner> workmateIterator = Config.public_workmates
					.iterator();
			while (workmateIterator.hasNext()) {
				p = workmateIterator.next();
				if (p.getId().equals(userName)) {
					nickName = p.getName();
					return nickName;
				}
			}
		} else {
			nickName = Config.EMPLOYEENAME;
		}
		return nickName;
	}
	
	/**
	 * For page 2 this builds {"ownerAccount":"<mUserName>","currentpage":"2"}, with the page sent
	 * as a string.
	 */
	private String getData(int currentpage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"ownerAccount\":" + "\"" + mUserName + "\",");
		sb.append("\"currentpage\":" + "\"" + currentpage + "\"");
		sb.append("}");
		return sb.toString();
	}
	private void getList(final int currentPage, final boolean refresh) {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// The request body is stored in the shared field map and copied into body, which the worker
		// thread reads.
		map = "";
		map = getData(currentPage);
		final String body = map;
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				String res = "";
				String code = "";
				JSONObject jo = null;
				// Posts are gathered into this local list on the worker thread, and mBusinessList
				// changes only in the Runnable posted to the main thread.
				final ArrayList<MyBusinessEntity> loaded = new ArrayList<MyBusinessEntity>();
				boolean clearList = false;
				try {
					res = NetUtil.NewHttpPost(Config.IBU_GETMCIRCLE, body,
							Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// This is set for any parsed reply on a pull-down, not only success; a
						// pull-down answered with code "106" therefore ends with an empty list.
						if (refresh) {
							clearList = true;
						}
						// Only code "100" carries items. A bad number or missing key throws into
						// the generic catch below, yet any posts parsed before that point are
						// still added.
						if ("100".equals(code)) {
							message.what = BUSINESS_KNOWLEDGE_SUCCESS;
							mTotalpage = Integer.parseInt(jo
									.getString("totalpage"));
							mCurrentpage = Integer.parseInt(jo
									.getString("currentpage"));
							JSONArray ja = jo.getJSONArray("items");

							JSONObject joo = null;
							for (int i = 0; i < ja.length(); i++) {
								joo = (JSONObject) ja.get(i);
								MyBusinessEntity businessEntity = new MyBusinessEntity();
								String createDate = joo.getString("createDate");
								businessEntity.setOwnerAccount(joo.getString("ownerAccount"));
								businessEntity.setContent(joo.getString("contents"));
								businessEntity.setTitle(joo.getString("title"));
								businessEntity.setAuthor(joo.getString("employeeName"));
								businessEntity.setCreateDate(createDate);
								businessEntity.setID(joo.getString("busiweiboId"));
								businessEntity.setForwardFlag(joo.getString("forwardFlag"));
								businessEntity.setForwardNote(joo.getString("forwardNote"));
								businessEntity.setFromOwnerAccount(joo.getString("fromOwnerAccount"));
								businessEntity.setFromEmployeeName(joo.getString("fromEmployeeName"));
								businessEntity.setFromBusiWeiboId(joo.getString("fromBusiWeiboId"));
								JSONArray jimg = joo.getJSONArray("imageList");
								ArrayList<ImageEntity> imglist = new ArrayList<ImageEntity>();
								JSONObject joo1 = null;
								for (int i2 = 0; i2 < jimg.length(); i2++) {
									joo1 = (JSONObject) jimg.get(i2);
									ImageEntity iEntity = new ImageEntity();
									iEntity.imageIconPath = joo1.getString("micImgUrl");
									iEntity.imagePath = joo1.getString("imgUrl");
									iEntity.id = joo1.getString("imguId");
									iEntity.imgname = joo1.getString("imgName");
									// The image size arrives as a string and is parsed to int; a
									// value that does not parse ends the load as failed.
									iEntity.size = Integer.parseInt(joo1.getString("imgSize"));
									imglist.add(iEntity);
								}
								businessEntity.setImageList(imglist);
								JSONArray jcom = joo.getJSONArray("commentList");
								ArrayList<MyBusinessCommentEntity> comlist = new ArrayList<MyBusinessCommentEntity>();
								JSONObject joo2 = null;
								for (int i2 = 0; i2 < jcom.length(); i2++) {
									joo2 = (JSONObject) jcom.get(i2);
									MyBusinessCommentEntity iEntity = new MyBusinessCommentEntity();
									iEntity.setDate(joo2.getString("replyDate"));
									iEntity.setAuthor(joo2.getString("replyUsername"));
									iEntity.setAuthorUsername(joo2.getString("replyAccount"));
									iEntity.setCommenter(joo2.getString("replyToUsername"));
									iEntity.setCommenterUsername(joo2.getString("replyToAccount"));
									iEntity.setContent(joo2.getString("comments"));
									// Each comment keeps its post's id, so handler case 2 can tell
									// which post a replied-to comment belongs to.
									iEntity.setBusiID(businessEntity.getID());
									iEntity.setID(joo2.getString("busiCommentId"));
									comlist.add(iEntity);
								}
								businessEntity.setCommentList(comlist);
								loaded.add(businessEntity);
							}
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else if ("106".equals(code)){
							message.what = BUSINESS_KNOWLEDGE_NODATA;
						}else {
							message.what = BUSINESS_KNOWLEDGE_FAILED;
						}
					} else {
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
				// post and sendMessage go to the same main-thread queue in this order, so the list
				// is updated before the status message is handled. The Runnable runs on failure
				// too, and then clears the list on a pull-down.
				if (mHandler != null) {
					final boolean clear = clearList;
					mHandler.post(new Runnable() {
						public void run() {
							synchronized (mBusinessList) {
								if (clear) {
									mBusinessList.clear();
								}
								mBusinessList.addAll(loaded);
							}
							refreshUI();
						}
					});
					mHandler.sendMessage(message);
				}
			}

		}).start();

	}

	/**
	 * Each call closes the dialog still showing and stores the new one. It can be cancelled
	 * with Back but not by touching outside it.
	 */
	protected void showProgressDialog(String title, String message) {
		closeProgressDialog();
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();
		pbDialog.setCancelable(true);
	}

	/**
	 * The reference is dropped only when the dialog is showing; a dialog already cancelled with
	 * Back stays referenced until the next showProgressDialog replaces it.
	 */
	protected void closeProgressDialog() {
		if ((pbDialog != null) && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}
	}

	/**
	 * Flag 2 is InputMethodManager.SHOW_FORCED. When a reply-to name is set, the hint shows it
	 * after a fixed prefix; otherwise the hint is empty.
	 */
	void showEdit() {
		mLinearLayout.setVisibility(View.VISIBLE);
		mEditText.requestFocus();
		imm.showSoftInput(mEditText, 2);
		if (!mReplyToUsername.equals("")) {
			mEditText.setHint("回复" + mReplyToUsername);
		} else {
			mEditText.setHint("");
		}
	}

	/**
	 * Comments and the reply-to name go through JSONObject.quote, so quotes or line breaks keep
	 * the body valid JSON. The id and reply-to account are inserted as they are.
	 */
	String getReplyData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"busiweiboId\":" + "\"" + mBusiweiboId + "\",");
		// Example: the comment say "hi" is sent as "say \"hi\"".
		sb.append("\"comments\":" + JSONObject.quote(mComments) + ",");
		sb.append("\"replyToAccount\":" + "\"" + mReplyToAccount + "\",");
		sb.append("\"replyToUsername\":" + JSONObject.quote(mReplyToUsername));
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Callers set mComments first, and mBusiweiboId and the reply-to fields are set earlier by
	 * handler case 1 or 2; getReplyData reads them all when this is called.
	 */
	private void replyBusi() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		map = "";
		map = getReplyData();
		final String body = map;
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				String res = "";
				String code = "";
				JSONObject jo = null;
				try {
					res = NetUtil.NewHttpPost(Config.IBU_BCIRCLECOMMENT, body,
							Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);

					if (!"".equals(res)) {
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// On success the response carries the post id and that post's full comment
						// list. The list replaces the comments of the matching post in
						// mBusinessList, under its lock on this worker thread, and the success
						// message then redraws the list.
						if ("100".equals(code)) {
							message.what = REPLY_BUSINESS_KNOWLEDGE_SUCCESS;
							String mID = jo.getString("busiweiboId");
							JSONArray jcom = jo.getJSONArray("commentList");
							ArrayList<MyBusinessCommentEntity> comlist = new ArrayList<MyBusinessCommentEntity>();
							JSONObject joo2 = null;
							for (int i2 = 0; i2 < jcom.length(); i2++) {
								joo2 = (JSONObject) jcom.get(i2);
								MyBusinessCommentEntity iEntity = new MyBusinessCommentEntity();
								iEntity.setDate(joo2.getString("replyDate"));
								iEntity.setAuthor(joo2
										.getString("replyUsername"));
								iEntity.setAuthorUsername(joo2
										.getString("replyAccount"));
								iEntity.setCommenter(joo2
										.getString("replyToUsername"));
								iEntity.setCommenterUsername(joo2
										.getString("replyToAccount"));
								iEntity.setContent(joo2.getString("comments"));
								iEntity.setID(joo2.getString("busiCommentId"));
								// The post id comes from mBusiweiboId as it stands while this
								// thread parses, not from the response.
								iEntity.setBusiID(mBusiweiboId);
								comlist.add(iEntity);
							}
							synchronized (mBusinessList) {
								for (MyBusinessEntity mm : mBusinessList) {
									if (mm.getID().equals(mID)) {
										mm.setCommentList(comlist);
										break;
									}
								}
							}
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = BUSINESS_KNOWLEDGE_FAILED;
						}
					} else {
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
				if (mHandler != null) {
					mHandler.sendMessage(message);
				}
			}

		}).start();

	}
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
