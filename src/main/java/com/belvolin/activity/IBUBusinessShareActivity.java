/*
 * Lets the user forward a shared business post with an optional note and a visibility setting,
 * then sends it to the server. onCreate reads the post id, owner and text from the launching
 * intent, shows the owner's avatar and the text, and adds one settings row that opens a rights
 * picker. The picker's result, handled in onActivityResult, fills the member and group id lists
 * and the fallback visibility type, which getPowerData turns into a JSON purview list. Pressing
 * send builds the JSON body on the UI thread and posts it on a worker thread. The outcome comes
 * back through mHandler as a message code that closes the progress dialog and reports the result.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUBusinessShareActivity extends BaseActivity {
	
	/**
	 * Request identifier passed to NetUtil.NewHttpPost; the other constants are message.what
	 * values that mHandler switches on, together with the literal -3.
	 */
	private static final int BUSINESS_KNOWLEDGE_LIST = 1002;
	
	private static final int BUSINESS_KNOWLEDGE_FAILED = 100202;
	
	private static final int BUSINESS_KNOWLEDGE_SUCCESS = 100206;
	
	private static final int HTTP_TIMEOUT = 100104;
	
	private static final int NETWORK_CONNECTION_FAILS = 100105;
	
	private TextView mTextView;
	
	private ImageView mHeadImage;
	
	private EditText mEditText;
	
	private Button mButtonSend;
	private GarratiaProgressDialog pbDialog;
	
	/**
	 * Filled from the launching intent in initData; mNote is read from the edit box each time send
	 * is pressed.
	 */
	String mBusiID="";
	String mOwnerAccount = "";
	String mContent = "";
	String mNote = "";
	
	private LayoutInflater mlayoutInflater;

	private UITableView mUITableView;
	
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageButton mImageButton;
	private static final int REQUESTCODE11 = 901;
	/**
	 * Selected member and group ids. They are replaced by the lists in the picker result and
	 * handed back to the picker so it can show the current selection.
	 */
	private ArrayList<String> mMembers = new ArrayList<String>();
	private ArrayList<String> mGroups = new ArrayList<String>();
	/**
	 * Picker selection code; the default "1" matches the initial only-me subtitle.
	 */
	private String mType = "1";
	private TextView mTextViewPhone;
	
	private String map = "";
	
	/**
	 * Fallback purview type and value, sent only when both id lists are empty; the defaults make
	 * the forward visible only to the current user.
	 */
	private String mPreviewType="2";
	private String mPurviewValue=Config.USERNAME;
	
	/**
	 * 服务器请求返回的提示信息
	 */
	private String resultString = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_business_share);
		initView();
		initData();
	}
	
	void initView(){
		mUITableView = (UITableView)findViewById(R.id.utv_function);
		mTextView = (TextView)findViewById(R.id.ibu_busi_share_content);
		mHeadImage = (ImageView)findViewById(R.id.ibu_busi_share_icon);
		mImageButton = (ImageButton)findViewById(R.id.iv_ibu_busi_share_back);
		mEditText = (EditText)findViewById(R.id.ibu_busi_share_et);
		mButtonSend = (Button)findViewById(R.id.iv_ibu_busi_share_send);
	}
	
	void initData(){
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ibu_icon_image)
		.showImageForEmptyUri(R.drawable.ibu_icon_image)
		.showImageOnFail(R.drawable.ibu_icon_image)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(10))//圆角
		.build();
		
		// getExtras() is dereferenced directly, so the activity must be started with a bundle
		// carrying busiID, owner and content.
		mBusiID = this.getIntent().getExtras().getString("busiID");
		mOwnerAccount = this.getIntent().getExtras().getString("owner");
		mContent = this.getIntent().getExtras().getString("content");
		
		mlayoutInflater = LayoutInflater.from(this);
		UITableViewClickListener listener = new UITableViewClickListener();
		mUITableView.setClickListener(listener);
		mUITableView.setItemHeight(px2dip(this, 50));
		// Only one row is added, so the table click listener only ever sees index 0.
		final RelativeLayout settingView5 = (RelativeLayout)mlayoutInflater.inflate(R.layout.ibu_setting_item5,null);
		TextView titleView = (TextView)settingView5.findViewById(R.id.tv_title);
		titleView.setText("权限设置");
		mTextViewPhone = (TextView)settingView5.findViewById(R.id.tv_subtitle);
		mTextViewPhone.setText("仅自己可见");
		ViewItem settingViewItem5 = new ViewItem(settingView5);
		mUITableView.addViewItem(settingViewItem5);
		mUITableView.commit();
		
		mTextView.setText(mContent);
		
		String logoUrl = MyFriendUntil.getHeadUrl(mOwnerAccount);
		imageLoader.displayImage(logoUrl, mHeadImage, options,animateFirstListener);
		
		mImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				IBUBusinessShareActivity.this.finish();
			}
		});
		
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The note is captured before forwordBusiness so that getData serialises the
				// trimmed text.
				mNote=mEditText.getText().toString().trim();
				forwordBusiness();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUESTCODE11){
			if(resultCode == RESULT_OK){
				// The old lists are cleared and then replaced by the lists from the returned
				// bundle; each branch then sets the subtitle and the fallback preview type.
				mMembers.clear();
				mGroups.clear();
				Bundle b = data.getExtras();
				mType = b.getString("type");
				mMembers = b.getStringArrayList("members");
				mGroups = b.getStringArrayList("groups");
				if(mType.equals("0")){
					mTextViewPhone.setText("所有人可见");
					mPreviewType="1";
					mMembers.clear();
					mGroups.clear();
				}else if(mType.equals("1")){
					mTextViewPhone.setText("仅自己可见");
					mPreviewType="2";
					mMembers.clear();
					mGroups.clear();
				}else if(mType.equals("2")){
					mTextViewPhone.setText("我的好友");
					mPreviewType="6";
					mMembers.clear();
					mGroups.clear();
					// Friends and colleagues are expanded into individual member ids. getPowerData
					// sends these as type "4" entries, so mPreviewType is used only when the
					// source list is empty.
					List<Partner> friends = Config.public_friends;
					for(Partner p : friends){
						mMembers.add(p.getId());
					}
				}else if(mType.equals("3")){
					mTextViewPhone.setText("我的同事");
					mPreviewType="5";
					mMembers.clear();
					mGroups.clear();
					List<Partner> mColleagues = Config.public_workmates;
					for(Partner p : mColleagues){
						mMembers.add(p.getId());
					}
				}else if(mType.equals("4")){
					// Custom selection builds a comma-prefixed label from member names via
					// getMemberName, which gives an empty name for ids found in neither friends
					// nor workmates.
					String mSelect = "";
					int selectCount=0;
					for(int i=0;i<mMembers.size();i++){
						mSelect=mSelect+","+getMemberName(mMembers.get(i));
						selectCount=i+1;
					}
					
					// 最多显示5个名字，不足时从所选组的成员中补充
					if(selectCount < 5){
						groupLoop:
						for(int i=0;i < mGroups.size();i++){
							String mGroupId = mGroups.get(i);
							List<Group> mCfgGroups = Config.public_groups;
							for(Group p : mCfgGroups){
								if(mGroupId.equals(p.getId())){
									ArrayList<GroupMember> mGMList = p.getMemberList();
									for(int j = 0;j<mGMList.size();j++){
										String nickName = mGMList.get(j).getEmployeeName();
										// A nickname is skipped when its text already appears
										// anywhere in the label string.
										if(!mSelect.contains(nickName)){
											mSelect =mSelect+","+nickName;
											selectCount = selectCount+1;
										}
										if(selectCount == 5){
											break groupLoop;
										}
									}
								}
							}
						}
					}
					
					// substring(1) drops the leading comma; an empty label or a lone "," falls
					// back to the only-me text.
					mTextViewPhone.setText(mSelect.length()>1?mSelect.substring(1):"仅自己可见");
					// With nothing chosen, the fallback entry reverts to type "2" for the current
					// user, because mType is "4" here.
					if(mMembers.size()==0&&mGroups.size()==0)
					{
						Toast.makeText(IBUBusinessShareActivity.this, "你没有选择一个人，商圈将不公开。", Toast.LENGTH_SHORT).show();
						if(mType.equals("0"))
							mPreviewType="1";
						else
							mPreviewType="2";
						mPurviewValue=Config.USERNAME;
					}
				}
			}
			}
	}

    /**
     * Multiplies by screen density and rounds to the nearest integer: 50 at density 2.0 gives
     * (int)(100 + 0.5) = 100.
     */
    public int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
    
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    }
	}
	
	/**
	 * Index 0 is the visibility row. It opens the picker with stype 1 and the current type and
	 * lists, and the answer arrives in onActivityResult under REQUESTCODE11.
	 */
	private class UITableViewClickListener implements UITableView.ClickListener{

		@Override
		public void onClick(int index) {
			switch (index) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(IBUBusinessShareActivity.this, IBUBusinesShareRightActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("stype", 1);
				bundle.putString("type", mType);
				bundle.putStringArrayList("members", mMembers);
				bundle.putStringArrayList("groups", mGroups);
				intent.putExtras(bundle);
				startActivityForResult(intent,REQUESTCODE11);
				break;
			default:
				break;
			}
		}
		
	}
	
	protected void showProgressDialog(String title, String message) {
			pbDialog = new GarratiaProgressDialog(this);
			pbDialog.setTitle(title);
			pbDialog.setMessage(
					message);
			// Touches outside do not dismiss the dialog, but setCancelable(true) lets the back key
			// close it.
			pbDialog.setCanceledOnTouchOutside(false);
			pbDialog.show();
			pbDialog.setCancelable(true);
	}

	protected void closeProgressDialog() {
		// The guard makes repeated calls harmless; pbDialog is cleared only when it was showing.
		if(pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	
	
	/**
	 * 获取要发送的数据
	 * 
	 * @return
	 */
	private String getData() {
		// With id 42 and note hi the result is
		// {"busiweiboId":"42","forwardNote":"hi","purviewList":[...]}. JSONObject.quote escapes
		// the note and adds its quotes, while the id is inserted as is.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"busiweiboId\":" + "\"" + mBusiID + "\",");
		sb.append("\"forwardNote\":" + JSONObject.quote(mNote) + ",");
		sb.append("\"purviewList\":" + getPowerData());
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 获取权限数据
	 * 
	 * @return
	 */
	private String getPowerData() {
		// Groups are emitted first as type "3" entries, then members as type "4". For example,
		// group g1 and member u1 give
		// [{"purviewType":"3","purviewValue":"g1"},{"purviewType":"4","purviewValue":"u1"}].
		JSONArray array = new JSONArray();
		if (mGroups.size() > 0) {
			for (String g : mGroups) {
				JSONObject json = new JSONObject();
				try {
					json.put("purviewType", "3");
					json.put("purviewValue", g);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(json);
			}
		}
		if (mMembers.size() > 0) {
			for (String m : mMembers) {
				JSONObject json = new JSONObject();
				try {
					json.put("purviewType", "4");
					json.put("purviewValue", m);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(json);
			}
		}
		// When neither groups nor members are selected, one fallback entry is sent using
		// mPreviewType and mPurviewValue, which default to "2" and the current user. Types "0" and
		// "1" clear both lists and set "1" or "2", so they always take this path.
		if (mMembers.size() == 0 && mGroups.size() == 0) {
			JSONObject json = new JSONObject();
			try {
				json.put("purviewType",mPreviewType);
				json.put("purviewValue", mPurviewValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(json);
		}
		
		return array.toString();
	}
	
	
	 /**
     * 转发商圈
     */
    private void forwordBusiness(){
    	// The dialog is shown before the worker starts, and every handler branch closes it.
    	showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
    	map="";
    	// The body is built on the UI thread, so the worker only reads the finished string from
    	// map.
    	map= getData();
    	new Thread(new Runnable() {
			@Override
		    public void run() {
				String code = "";
				// 解析返回数据
				Message message = new Message();
				try {
					String res = NetUtil.NewHttpPost(Config.IBU_BUSIFORWORD, map, Config.USERNAME, BUSINESS_KNOWLEDGE_LIST);
					// An empty response counts as failure; otherwise the JSON code field chooses
					// the message.
					if (!"".equals(res)) {
						try {
							JSONObject jsonResult = JsonUtils.getObject(res);
							code = jsonResult.getString("code");
							resultString = jsonResult.getString("tip");
						} catch (JSONException e) {
							// On a parse error, code stays empty, so the request is reported as
							// failed with whatever tip is stored.
							System.out.println("" + e.getMessage());
						}
						// "100" is success and "101" maps to -3, which only closes the dialog; any
						// other code is a failure that shows the server tip.
						if ("100".equals(code)) {
							message.what = BUSINESS_KNOWLEDGE_SUCCESS;
						} else if("101".equals(code)) {
							message.what = -3;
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
				} catch (Exception ex) {
					System.out.println("" + ex.getMessage());
					message.what = BUSINESS_KNOWLEDGE_FAILED;
				}
				// The message carries only the code; the tip reaches the UI thread through the
				// resultString field.
				mHandler.sendMessage(message);
			}
			}).start();
    	}
    
    /**
     * Friends are searched before workmates and the first matching id wins; an unknown id returns
     * an empty string.
     */
    private String getMemberName(String userName){
		String nickName = "";
		List<Partner> partners = Config.public_friends;
		for(Partner p : partners){
			if(p.getId().equals(userName)){
				nickName = p.getName();
				return nickName;
			}
		}
		
		List<Partner> partners2 = Config.public_workmates;
		for(Partner p : partners2){
			if(p.getId().equals(userName)){
				nickName = p.getName();
				return nickName;
			}
		}
		return nickName;
	}
    
	/**
	 * The handler is created while the activity is constructed, so handleMessage runs on the main
	 * thread and may touch views. Returning false leaves the message to the Handler's own
	 * handleMessage as well.
	 */
	private Handler mHandler=new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case -3:
				IBUBusinessShareActivity.this.closeProgressDialog();
				break;
			case NETWORK_CONNECTION_FAILS:
				IBUBusinessShareActivity.this.closeProgressDialog();
				Toast.makeText(IBUBusinessShareActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			case BUSINESS_KNOWLEDGE_SUCCESS:
				IBUBusinessShareActivity.this.closeProgressDialog();
				Intent broadcastIntent = new Intent("DownLoadsMyBUSI");
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                broadcastIntent.putExtras(bundle);
                // The broadcast with type 1 lets DownLoadsMyBUSI receivers react before this
                // screen finishes.
                sendBroadcast(broadcastIntent);
				Toast.makeText(IBUBusinessShareActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
				IBUBusinessShareActivity.this.finish();
				break;
			case BUSINESS_KNOWLEDGE_FAILED:
				IBUBusinessShareActivity.this.closeProgressDialog();
				Toast.makeText(IBUBusinessShareActivity.this.getApplication(), resultString,Toast.LENGTH_SHORT).show();
				// The tip is cleared after it is shown, so a later failure without a new tip does
				// not repeat it.
				resultString = "";
				break;
			case HTTP_TIMEOUT:
				IBUBusinessShareActivity.this.closeProgressDialog();
				Toast.makeText(IBUBusinessShareActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});
	
}
