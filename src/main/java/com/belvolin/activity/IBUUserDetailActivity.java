/*
 * Shows another user's profile from the intent extras "username", "emparea", "nickname",
 * "signature" and "type", then refreshes it from the server and offers adding the user as a
 * friend, chatting, calling, texting, copying the account and opening photos. Network calls run on
 * plain background threads: sendRequest and getUser_2 put a JSON body in the shared field map,
 * post it, store results in fields, and send a Message to myHandler. myHandler updates views on
 * the main thread. Worker threads write fields such as resultString, mPhone and the img strings,
 * and the handler reads them only after the matching message arrives.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.brinevo.ibu.activity.Display_Activity;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUUserDetailActivity extends BaseActivity {

	private ImageButton mImageButtonBack, mImageButtonCall, mImageButtonMsg;
	private Button mButtonFriend, mButtonSend;
	private CircularImageView mImageViewHead;
	private TextView mTextViewNickName, mTextViewArea, mTextViewSignature,
			mTextViewPhone;
	private Bundle mBundle;
	/**
	 * map is the JSON request body shared by sendRequest and getUser_2; each overwrites it before
	 * starting its thread, and that thread reads it when it runs.
	 */
	private String mUserName, mImageUrl = "", mNickName, mEmpArea, mPhone,
			mAccountID, map, mSignature, mNote;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options, optionsRound;
	/**
	 * Read from the "type" extra: 0 shows the add-friend button and 1 shows the send-message
	 * button; any other value leaves both buttons as the layout sets them.
	 */
	int mType;
	/**
	 * Message codes for myHandler, which also switches on the literal values -3, -1, 505 and 5.
	 */
	private final static int USER_KNOWLEDGE_LIST = 1002,
			USER_KNOWLEDGE_SUCCESS = 100201, USER_KNOWLEDGE_FAILED = 100202,
			NETWORK_CONNECTION_FAILS = 100103, HTTP_TIMEOUT = 100104,
			USER_DETAIL_KNOWLEDGE_SUCCESS = 100205;
	private ImageView mImageView, mImageView1, mImageView2, mImageView3;
	private GarratiaProgressDialog pbDialog;
	/**
	 * resultString holds the server "tip" written by a worker thread; the failure case shows it
	 * and then clears it.
	 */
	private String resultString = "", mBackGroupImagePath = "";
	/**
	 * Slots for up to four photos: the full URL goes to the viewer and the mini URL is shown as a
	 * thumbnail; an empty string means no photo in that slot.
	 */
	private String img = "", imgMini = "", img1 = "", img1Mini = "",
			img2 = "", img2Mini = "", img3 = "", img3Mini = "";
	private ImageView mImageViewWall;
	private LinearLayout mLinearLayout;
	private MyFriendUntil friendUntil;
	private RelativeLayout mRelativeLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_user_detail);
		initView();
		initData();

	}

	/**
	 * Must run before initData, which sets text and listeners on every view found here.
	 */
	void initView() {
		mImageViewHead = (CircularImageView) findViewById(R.id.civ_ibu_user_avatar);
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_user_btnback);
		mTextViewNickName = (TextView) findViewById(R.id.ibu_user_detail_nickname);
		mButtonFriend = (Button) findViewById(R.id.ibu_user_detail_friend);
		mTextViewArea = (TextView) findViewById(R.id.ibu_user_detail_area);
		mTextViewSignature = (TextView) findViewById(R.id.ibu_user_detail_sign);
		mTextViewPhone = (TextView) findViewById(R.id.ibu_user_detail_phone);
		mButtonSend = (Button) findViewById(R.id.ibu_user_detail_btnsend);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.ibu_user_detail_ll);
		mImageButtonCall = (ImageButton) findViewById(R.id.ib_call);
		mImageButtonMsg = (ImageButton) findViewById(R.id.ib_msg);
		mImageView = (ImageView) findViewById(R.id.iv_circle1);
		mImageView1 = (ImageView) findViewById(R.id.iv_circle2);
		mImageView2 = (ImageView) findViewById(R.id.iv_circle3);
		mImageView3 = (ImageView) findViewById(R.id.iv_circle4);
		mImageViewWall = (ImageView) findViewById(R.id.ibu_user_wall);
		mLinearLayout = (LinearLayout) findViewById(R.id.ibu_user_detail_all);
	}

	void initData() {
		friendUntil = new MyFriendUntil(this);
		// options shows default_head when the URL is empty or loading fails; optionsRound does the
		// same and draws thumbnails with 8-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).build();
		optionsRound = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(8))
				.build();
		// Local image path used only by handler case 5.
		mBackGroupImagePath = AppConstants.PHOTO_ICON_DIR + "/"+ Config.USERNAME + "_zhanghao.jpg";
		// The starting intent must carry extras; otherwise mBundle is null and the next line
		// throws.
		mBundle = getIntent().getExtras();
		mUserName = mBundle.getString("username");
		mEmpArea = mBundle.getString("emparea");
		mNickName = mBundle.getString("nickname");
		mSignature = mBundle.getString("signature");
		mType = mBundle.getInt("type");
		if(mType == 0)
		{
			mButtonSend.setVisibility(View.GONE);
			mButtonFriend.setVisibility(View.VISIBLE);
		}else if(mType == 1)
		{
			mButtonFriend.setVisibility(View.GONE);
			mButtonSend.setVisibility(View.VISIBLE);
		}
		mTextViewNickName.setText(mNickName);
		mTextViewArea.setText(mEmpArea);
		mTextViewSignature.setText(mSignature);
		// Until the detail reply arrives, the phone field shows the account name.
		mTextViewPhone.setText(mUserName);
		
		// The account is underlined when it matches a workmate id, which marks it as tappable; the
		// click listener below dials only such ids.
		for(Partner p : Config.public_workmates){
			if(p.getId().equals(mUserName)){
		    mTextViewPhone.setText(Html.fromHtml("<u>" + mUserName+ "</u>"));
		    break;
			}
		}
		
		String logoUrl = MyFriendUntil.getHeadUrl(mUserName);
		imageLoader.displayImage(logoUrl, mImageViewHead, options, null);

		mImageUrl = MyFriendUntil.getWallPaperUrl(mUserName);
		if (!mImageUrl.equals("")) {
			imageLoader.displayImage(mImageUrl, mImageViewWall, options, null);
		}
		mImageButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IBUUserDetailActivity.this.finish();
			}
		});

		mButtonFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The friend request is always sent with an empty note.
				mNote = "";
				sendRequest();
			}
		});
		mButtonSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(IBUUserDetailActivity.this,
						ChatRoomActivity.class);
				bundle.putString("chatRoomId", mUserName);
				bundle.putString("chatRoomName", mNickName);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				ChatRecordDao.getInstance().setNoRead(IBUUserDetailActivity.this,
						mUserName, 0L);
				// The chat opens with type 1, and this screen finishes, so Back from the chat
				// skips the profile.
				finish();
			}
		});
		mTextViewPhone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the shown text, which after the detail load is mPhone rather than the
				// account, and calls with ACTION_CALL (dialing at once, which needs CALL_PHONE)
				// only when that text equals a workmate id.
				String mNO = mTextViewPhone.getText().toString().trim();
				if(mNO.length() > 0){
					for(Partner p : Config.public_workmates){
						if(p.getId().equals(mNO)){
							Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mNO));  
                            startActivity(phoneIntent);   
						}
					}
				}
			}
		});
		mTextViewPhone.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// Copies the account name, not the text currently shown.
				copy(mUserName,IBUUserDetailActivity.this);
				return true;
			}
		});
		mImageButtonCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Uri uri = Uri.parse("tel:" + mUserName);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		mImageButtonMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("smsto:" + mUserName);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			}
		});
		// Runs before the photo listeners are set, but they read img..img3 at click time, so a
		// click before the reply arrives passes an empty URL.
		getUser_2();
		
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IBUUserDetailActivity.this, Display_Activity.class);
				// Each thumbnail opens the viewer with a one-element URL array and start index 0.
				String[] urls = new String[] { img };
				intent.putExtra("iv_point", urls);
				intent.putExtra("tv_point", 0);
				startActivity(intent);
			}
		});
		mImageView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IBUUserDetailActivity.this, Display_Activity.class);
				String[] urls = new String[] { img1 };
				intent.putExtra("iv_point", urls);
				intent.putExtra("tv_point", 0);
				startActivity(intent);
			}
		});
		mImageView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IBUUserDetailActivity.this, Display_Activity.class);
				String[] urls = new String[] { img2 };
				intent.putExtra("iv_point", urls);
				intent.putExtra("tv_point", 0);
				startActivity(intent);
			}
		});
		mImageView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IBUUserDetailActivity.this, Display_Activity.class);
				String[] urls = new String[] { img3 };
				intent.putExtra("iv_point", urls);
				intent.putExtra("tv_point", 0);
				startActivity(intent);
			}
		});

		mLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(IBUUserDetailActivity.this,IBUUserBusinessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("wall", mImageUrl);
				// Here "type" goes as the String "1", while this activity reads its own "type"
				// extra as an int.
				bundle.putString("type", "1");
				bundle.putString("username", mUserName);
				bundle.putString("nickname", mNickName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Shows a wait dialog, then posts a friend request off the main thread; the reply code picks
	 * the message that myHandler handles.
	 */
	public void sendRequest() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(),
				getResources().getText(R.string.waiting_tip).toString());
		map = "";
		map = getData();
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_SENDFRIENDSREQUEST,
							map, Config.USERNAME, USER_KNOWLEDGE_LIST);
					// An empty reply or an unknown code gives USER_KNOWLEDGE_FAILED; "100" is
					// success and "101" maps to -3, the parameter-error toast.
					if (!"".equals(res)) {
						JSONObject jo = null;
						try {
							// When parsing fails, code stays "" and the request counts as failed;
							// resultString may then still hold an older tip.
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = USER_KNOWLEDGE_SUCCESS;
						} else if ("101".equals(code)) {
							message.what = -3;
						} else {
							message.what = USER_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = USER_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = USER_KNOWLEDGE_FAILED;
				}
				// Sent through myHandler so all view and dialog work happens on the main thread.
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Builds the request body by concatenation; for example, account "a" and nickname "b" with an
	 * empty note give {"faccount":"a","fusername":"b","note ":""}, with the space inside the note
	 * key as written.
	 */
	public String getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"faccount\":" + "\"" + mUserName + "\",");
		sb.append("\"fusername\":" + "\"" + mNickName + "\",");
		sb.append("\"note \":" + "\"" + mNote + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Each call makes a new dialog and replaces the field, so closeProgressDialog can dismiss only
	 * the latest one.
	 */
	protected void showProgressDialog(String title, String message) {
		pbDialog = new GarratiaProgressDialog(this);
		pbDialog.setTitle(title);
		pbDialog.setMessage(message);
		pbDialog.setCanceledOnTouchOutside(false); // 设置touch屏幕时不消失
		pbDialog.show();
		// Back can cancel the dialog, but touching outside cannot.
		pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			// Clearing the field makes later calls do nothing.
			pbDialog = null;
		}
	}
	/**
	 * Uses the older android.text.ClipboardManager. The clipboard gets the trimmed text, and the
	 * toast shows the untrimmed text followed by a success message.
	 */
	@SuppressWarnings("deprecation")
	public void copy(String content,Context context){  
	    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
	    cmb.setText(content.trim());
	      Toast.makeText(IBUUserDetailActivity.this, content+":"+"复制成功", Toast.LENGTH_SHORT).show();  
    }
	/**
	 * For account "a" this gives {"viewAccount":"a"}.
	 */
	public String getUserData() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"viewAccount\":" + "\"" + mUserName + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Fetches the full profile; on code "100" it fills mEmpArea, mPhone, mImageUrl, mSignature and
	 * up to four photo pairs from "items" before the handler reads them.
	 */
	private void getUser_2() {
		map = "";
		map = getUserData();
		new Thread(new Runnable() {
			public void run() {
				String code = "";
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_GETDETAIL, map,
							Config.USERNAME, USER_KNOWLEDGE_LIST);
					if (!"".equals(res)) {
						JSONObject jo = null;
						JSONArray ja;
						JSONObject joo;
						try {
							jo = JsonUtils.getObject(res);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// If parsing failed, code is "" and this branch is skipped; a key missing
						// inside it throws, the generic catch marks the fetch as failed, and
						// fields assigned before the missing key keep their new values.
						if ("100".equals(code)) {
							message.what = USER_DETAIL_KNOWLEDGE_SUCCESS;
							ja = jo.getJSONArray("items");

							mEmpArea = jo.getString("empArea");
							mPhone = jo.getString("phone");
							mImageUrl = jo.getString("walkpaperUrl");
							mSignature = jo.getString("signature");
							// Items 0 to 3 fill img to img3; any item after the fourth is ignored.
							for (int i = 0; i < ja.length(); i++) {
								joo = (JSONObject) ja.get(i);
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
						} else if ("101".equals(code)) {
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = USER_KNOWLEDGE_FAILED;
						}
					} else {
						message.what = USER_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = USER_KNOWLEDGE_FAILED;
				}
				myHandler.sendMessage(message);
			}

		}).start();
	}

	/**
	 * Pushes a notice to sendname with message type 7 and a fixed Chinese text announcing a new
	 * friend request, sent as the form fields username and data on a new thread.
	 */
	public void postMessage(String sendname) {
		final Map<String, String> map = new HashMap<String, String>();
		String content = "有新的好友请求";
		String data = "{\"empAccount\":" + "\"" + sendname + "\""
				+ ",\"sendMsg\":" + "\"" + content + "\""
				+ ",\"msgType\":\"7\"}";

		map.put("username", Config.USERNAME);
		map.put("data", data);
		new Thread(new Runnable() {
					public void run() {
						try {
							IBUUserDetailActivity.sendMessage(
									Config.PUSH_SERVICE, map);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
	}

	/**
	 * Form-encoded POST with fixed headers; on status 200 it logs the body, and any other status
	 * is ignored. Every exception is caught and printed inside, so callers never receive the
	 * declared ones.
	 */
	public static void sendMessage(String url, Map<String, String> params)
			throws IllegalStateException, IOException {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.addHeader("Content-Type",
					"application/x-www-form-urlencoded");

			post.addHeader("SessionId", "YOUR_SESSION_ID");
			post.addHeader("imei", "dsgrfsfe45343");
			post.addHeader("version", "V1R1P1");
			post.addHeader("seed", "YOUR_SEED");

			// 添加参数
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				postData.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			// UTF-8 encoding keeps the Chinese content intact in the form body.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData,
					"UTF-8");
			post.setEntity(entity);

			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				if (null != strResult) {
					Log.e(IBUUserDetailActivity.class.getName(), strResult);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity, the main thread.
	 * Returning false lets Handler.handleMessage run as well, which does nothing by default.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case USER_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Toast.makeText(IBUUserDetailActivity.this, "添加成功!", Toast.LENGTH_SHORT)
						.show();
				// finish only schedules teardown, so postMessage still runs and notifies the added
				// user.
				IBUUserDetailActivity.this.finish();
				postMessage(mUserName);
				break;
			case USER_KNOWLEDGE_FAILED:
				closeProgressDialog();
				// Shows the server tip, which is empty when no tip was parsed.
				Toast.makeText(getApplication(), resultString,
						Toast.LENGTH_SHORT).show();
				resultString = "";
				break;
			case -3:// 参数错
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_pramater_error,
						Toast.LENGTH_SHORT).show();
				break;
			// No dialog is closed here because getUser_2 shows none. A thumbnail loads only when
			// its full URL is non-empty, but the mini URL is what gets displayed.
			case USER_DETAIL_KNOWLEDGE_SUCCESS:
				if (!img.equals("")) {
					imageLoader.displayImage(imgMini, mImageView, optionsRound,
							null);
				}
				if (!img1.equals("")) {
					imageLoader.displayImage(img1Mini, mImageView1, optionsRound,
							null);
				}
				if (!img2.equals("")) {
					imageLoader.displayImage(img2Mini, mImageView2, optionsRound,
							null);
				}
				if (!img3.equals("")) {
					imageLoader.displayImage(img3Mini, mImageView3, optionsRound,
							null);
				}

				mTextViewArea.setText(mEmpArea);
				// Replaces the underlined account with the phone, which also removes the
				// underline.
				mTextViewPhone.setText(mPhone);
				mTextViewSignature.setText(mSignature);
				// A new wallpaper is also written to the stored contact when the user is a known
				// partner, with -1 and "" passed for two of the fields.
				if (mImageUrl != null && !mImageUrl.equals("")) {
					imageLoader.displayImage(mImageUrl, mImageViewWall,
							options, null);
					Partner partner = MyFriendUntil.getPartner(mUserName);
					if (partner != null) {
						partner.setWallPaperImage(mImageUrl);
						ChatRecordDao.getInstance().updateContacts(
								IBUUserDetailActivity.this, partner.getId(),
								partner.getName(), partner.getSignture(),
								partner.getSex(), -1, "",
								partner.getHeaderImg(),
								partner.getWallPaperImage());
					}
				}
				break;
			// Sets the layout background from the local image file only when that file exists.
			case 5:
				File file = new File(mBackGroupImagePath);
				if (file.exists()) {
					Drawable d = Drawable
							.createFromPath(mBackGroupImagePath);
					mRelativeLayout.setBackgroundDrawable(d);
				}
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(IBUUserDetailActivity.this, R.string.http_nocon,
						Toast.LENGTH_SHORT).show();
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(IBUUserDetailActivity.this, R.string.http_timeout,
						Toast.LENGTH_SHORT).show();
				break;
			// Codes -1 and 505 land here and are ignored.
			default:
				break;
			}
			return false;
		}
	});

}
