/*
 * Lets the user choose who can see a business-circle post: everyone, only self, friends,
 * workmates, or a custom set of contacts and groups. It then either returns that choice to the
 * caller or publishes the post. Launch extras set the starting choice ("type", "members",
 * "groups") and the mode "stype". In mode 1 the choice goes back with RESULT_OK; in modes 2 and 3
 * the content and a permission list are sent to the server. Row clicks and the contact picker's
 * result keep mType, mPreviewType, mMembers and mGroups in step with the highlighted row and the
 * custom list. Publishing runs on a worker thread that reports a message code to mHandler; on
 * success the handler stores attachments locally, broadcasts, and finishes.
 */
package com.belvolin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUBusinessRightAdapter;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.ContactSelect;
import com.garratia.ibu.model.Group;
import com.garratia.ibu.model.GroupMember;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: IBUBusinesShareRightActivity
 * @Description: 商圈可见权限界面
 * 
 */
public class IBUBusinesShareRightActivity extends BaseActivity {

	/**
	 * mUITableView1 holds the four single-choice rows in click-index order 0 all, 1 self, 2
	 * friends, 3 workmates; mUITableView2 holds the single custom row at index 0.
	 */
	private UITableView mUITableView1, mUITableView2, mUITableView3;
	/**
	 * Shows mCheckContacts, the custom members and groups resolved to contact objects by
	 * showRightmembers.
	 */
	private MyListView myListView;
	
	/**
	 * 按钮
	 */
	private ImageButton mImageButton;
	/**
	 * Send/confirm button; what it does depends on mStype.
	 */
	private Button mButton;

	/**
	 * 文本
	 */
	private TextView mTextView, mTextViewRight, mTextView1, mTextView2, mTextView3;

	/**
	 * 图像
	 */
	private ImageView mImageView, mImageView1, mImageView2, mImageView3;

	/**
	 * 列表调节
	 */
	private LayoutInflater mlayoutInflater;

	/**
	 * 数组或集合
	 */
	private ArrayList<String> mMembers = new ArrayList<String>();
	/**
	 * Ids of the custom selection. When either list is non-empty, getPowerData sends these ids and
	 * ignores mPreviewType. onActivityResult replaces both references with the lists returned by
	 * the picker.
	 */
	private ArrayList<String> mGroups = new ArrayList<String>();

	private IBUBusinessRightAdapter mCheckAdapter;
    /**
     * 类型
     */
	private String mType = "1";
	/**
	 * 1 returns the choice to the caller; 2 publishes with attachments handed over through
	 * Config's static lists; 3 publishes content only. With any other value the send button does
	 * nothing.
	 */
	private int mStype = 0;

	/**
	 * 商圈图片集合
	 */
	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	/**
	 * 商圈语音集合
	 */
	private ArrayList<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
	/**
	 * 商圈文档集合
	 */
	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();
	
	/**
	 * Request body, built on the main thread before the worker thread starts.
	 */
	private String map;
	/**
	 * Server "tip" text, shown by message 100202. It is written on the worker thread and read only
	 * after that thread posts its message.
	 */
	private String resultString = "";
	/**
	 * Id returned by the server on success; message 100206 stores the local attachment records
	 * under it.
	 */
	private String mBusinessCircleId = "";
	/**
	 * Set after the first send tap in modes 2 and 3 so repeated taps start no second upload;
	 * failure codes reset it.
	 */
	private boolean isClick = false;
	/**
	 * 商圈内容
	 */
	private String content;
	/**
	 * 请求码
	 */
	private static int RESULT_LOAD_RIGHT = 8;
	/**
	 * addBusiness posts this on a socket timeout.
	 */
	private static final int HTTP_TIMEOUT = 100104;
	/**
	 * 权限类型
	 */
	private String mPreviewType = "2";
	/**
	 * mPreviewType pairs with mType: all is "1"/"0", self "2"/"1", friends "6"/"2", workmates
	 * "5"/"3". mPurviewValue reads Config.USERNAME once, when the activity object is built, and is
	 * sent only with the mPreviewType fallback.
	 */
	private String mPurviewValue = Config.USERNAME;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_business_share_right);
		// initView must run first, because initData dereferences every view it looks up.
		initView();
		initData();
	}

	void initView() {
		mUITableView1 = (UITableView) findViewById(R.id.utv_function1);
		mUITableView2 = (UITableView) findViewById(R.id.utv_function2);
		mUITableView3 = (UITableView) findViewById(R.id.utv_function3);
		mImageButton = (ImageButton) findViewById(R.id.iv_ibu_busi_share_right_back);
		mButton = (Button) findViewById(R.id.iv_ibu_busi_share_right_send);
		myListView = (MyListView) findViewById(R.id.ibu_bcircle_choice);
	}

	void initData() {
		// The "type" extra must be present, since every branch below calls mType.equals. "members"
		// and "groups" must be lists, since later code calls size on them.
		Bundle bundle = getIntent().getExtras();
		mType = bundle.getString("type");
		mMembers = bundle.getStringArrayList("members");
		mGroups = bundle.getStringArrayList("groups");
		mStype = bundle.getInt("stype");
		// Mode 2 takes the attachments the caller left in Config's shared static lists, copies
		// them here, then empties the statics. These copies are what message 100206 records after
		// a successful post.
		if (mStype == 2) {
			content = bundle.getString("content");
            imageEntities.addAll(Config.public_imageEntities);
            voiceEntities.addAll(Config.public_voiceEntities);
            articalEntities.addAll(Config.public_articalEntities);
	        Config.public_imageEntities.clear();
	        Config.public_voiceEntities.clear();
	        Config.public_articalEntities.clear();
		}else if (mStype == 3) {
			content = bundle.getString("content");
		}
		
		/**
		 * 文本设置
		 */
		mlayoutInflater = LayoutInflater.from(this);
		/**
		 * 单选
		 */
		UITableViewClickListener listener = new UITableViewClickListener();
		mUITableView1.setClickListener(listener);
		// Row height is 50 scaled by screen density, e.g. 100 px at density 2.
		mUITableView1.setItemHeight(px2dip(IBUBusinesShareRightActivity.this, 50));
		// All rows use the same layout: title text, a blank subtitle, and a chevron image that
		// marks the chosen row.
		RelativeLayout meetingView2 = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item6, null);
		mTextView = (TextView) meetingView2.findViewById(R.id.tv_title);
		mTextView.setText("所有人可见");
		TextView mTextViewPhone2 = (TextView) meetingView2.findViewById(R.id.tv_subtitle);
		mTextViewPhone2.setText("");
		mImageView = (ImageView) meetingView2.findViewById(R.id.chevron);
		ViewItem meetingViewItem4 = new ViewItem(meetingView2);
		mUITableView1.addViewItem(meetingViewItem4);
		RelativeLayout meetingView22 = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item6, null);
		mTextView1 = (TextView) meetingView22.findViewById(R.id.tv_title);
		mTextView1.setText("仅自己可见");
		TextView mTextViewPhone = (TextView) meetingView22.findViewById(R.id.tv_subtitle);
		mTextViewPhone.setText("");
		mImageView1 = (ImageView) meetingView22.findViewById(R.id.chevron);
		// The starting mType picks the highlighted row and mPreviewType. The all row's highlight
		// is decided later, by openPrev or by the else branch below.
		if (mType.equals("1")) {
			mPreviewType = "2";
			mTextView1.setTextColor(Color.rgb(32, 124, 252));
			mImageView1.setVisibility(View.VISIBLE);
		}else {
			mTextView1.setTextColor(Color.rgb(0, 0, 0));
			mImageView1.setVisibility(View.INVISIBLE);
		}
		ViewItem meetingViewItem42 = new ViewItem(meetingView22);
		mUITableView1.addViewItem(meetingViewItem42);
		RelativeLayout friendView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item6, null);
		mTextView2 = (TextView) friendView.findViewById(R.id.tv_title);
		mTextView2.setText("我的好友可见");
		TextView mTextViewFrien = (TextView) friendView.findViewById(R.id.tv_subtitle);
		mTextViewFrien.setText("");
		mImageView2 = (ImageView) friendView.findViewById(R.id.chevron);
		if (mType.equals("2")) {
			mPreviewType = "6";
			mTextView2.setTextColor(Color.rgb(32, 124, 252));
			mImageView2.setVisibility(View.VISIBLE);
		}else {
			mTextView2.setTextColor(Color.rgb(0, 0, 0));
			mImageView2.setVisibility(View.INVISIBLE);
		}
		ViewItem friendViewItem = new ViewItem(friendView);
		mUITableView1.addViewItem(friendViewItem);
		RelativeLayout workView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item6, null);
		mTextView3 = (TextView) workView.findViewById(R.id.tv_title);
		mTextView3.setText("我的同事可见");
		TextView mTextViewWor = (TextView) workView.findViewById(R.id.tv_subtitle);
		mTextViewWor.setText("");
		mImageView3 = (ImageView) workView.findViewById(R.id.chevron);
		if (mType.equals("3")) {
			mPreviewType = "5";
			mTextView3.setTextColor(Color.rgb(32, 124, 252));
			mImageView3.setVisibility(View.VISIBLE);
		}else {
			mTextView3.setTextColor(Color.rgb(0, 0, 0));
			mImageView3.setVisibility(View.INVISIBLE);
		}
		ViewItem workViewItem = new ViewItem(workView);
		mUITableView1.addViewItem(workViewItem);
		mUITableView1.commit();
		
		/**
		 * 多选
		 */
		UITableViewClickListener1 listener1 = new UITableViewClickListener1();
		mUITableView2.setClickListener(listener1);
		mUITableView2.setItemHeight(px2dip(IBUBusinesShareRightActivity.this, 50));
		RelativeLayout customView2 = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item5, null);
		TextView customViewTitleView = (TextView) customView2.findViewById(R.id.tv_title);
		customViewTitleView.setText("自定义");
		mTextViewRight = (TextView) customView2.findViewById(R.id.tv_subtitle);
		// For custom ("4") only a placeholder subtitle is set here; the list below stays empty
		// until showRightmembers runs.
		if (mType.equals("4")) {
			mTextViewRight.setText("所选联系人");
		}else {
			mTextViewRight.setText("");
		}
		ViewItem customViewItem4 = new ViewItem(customView2);
		mUITableView2.addViewItem(customViewItem4);
		mUITableView2.commit();
		
		// 选中上级界面传入的权限
		if (mType.equals("0")) {
			// Only mType "0" reads the caller's "purviewType" extra, which can restore any of the
			// five choices. Every other type leaves the all row unhighlighted.
			openPrev();
		}else {
			mTextView.setTextColor(Color.rgb(0, 0, 0));
			mImageView.setVisibility(View.INVISIBLE);
		}
		/**
		 * 触发
		 */
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Mode 1 returns the current choice to the caller instead of publishing.
				if (mStype == 1) {
					intent.setClass(IBUBusinesShareRightActivity.this, IBUBusinessShareActivity.class);
					bundle.putString("type", mType);
					bundle.putStringArrayList("members", mMembers);
					bundle.putStringArrayList("groups", mGroups);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}else if (mStype == 2) {
					// The disabled button and isClick together keep one upload in flight. The failure
					// paths (-3, 100104, 100105, 100202) turn the button back on; success finishes the activity.
					mButton.setEnabled(false);
					if (!isClick) {
						addBusiness();
					}
					isClick = true;
				}else if (mStype == 3) {
					mButton.setEnabled(false);
					if (!isClick) {
						addBusiness();
					}
					isClick = true;
				}
			}
		});
		/**
		 * 权限选取
		 */
		mCheckAdapter = new IBUBusinessRightAdapter(this,mCheckContacts);
		myListView.setAdapter(mCheckAdapter);
	}

	/**
	 * 清除已选
	 */
	private void defineClear(){
		// Called when a fixed row is chosen. It empties the custom selection and the shown list,
		// so getPowerData falls back to mPreviewType.
		mTextViewRight.setText("");
		mMembers.clear(); // 所选成员
		mGroups.clear(); // 所选群组
		showRightmembers();
	}
	
	/**
	 * 自定义权限成员
	 */
	private ArrayList<ContactSelect> mCheckContacts = new ArrayList<ContactSelect>();
	/**
	 * Created when the activity object is built, on the main thread, so this callback runs there
	 * and may touch views. The worker thread in addBusiness only posts a code.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Server code "202": shows the session tip and switches to the login screen.
			case -1:
				closeProgressDialog();
				// 做一个界面的跳转
				Toast.makeText(IBUBusinesShareRightActivity.this.getApplicationContext(), R.string.session_tip, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(IBUBusinesShareRightActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				Toast.makeText(IBUBusinesShareRightActivity.this,
						"时间太短", Toast.LENGTH_SHORT).show();
				break;
			// Server code "101": re-enables sending, and goes to login only when Config.USERNAME
			// is null or blank.
			case -3:
				mButton.setEnabled(true);
				isClick = false;
				IBUBusinesShareRightActivity.this.closeProgressDialog();
				if (Config.USERNAME == null
						|| Config.USERNAME.trim().equals("")) {
					IBUBusinesShareRightActivity.this.closeProgressDialog();
					// 做一个界面的跳转
					Intent intent2 = new Intent();
					intent2.setClass(
							IBUBusinesShareRightActivity.this.getApplicationContext(),
							LoginActivity.class);
					IBUBusinesShareRightActivity.this.startActivity(intent2);
					IBUBusinesShareRightActivity.this.finish();
				}
				break;
			// Server code "505": goes to login; the button stays disabled because the activity
			// finishes.
			case 505:
				IBUBusinesShareRightActivity.this.closeProgressDialog();
				Toast.makeText(IBUBusinesShareRightActivity.this.getApplicationContext(),
						R.string.login_limitation, Toast.LENGTH_SHORT)
						.show();
				// 做一个界面的跳转
				Intent intent4 = new Intent();
				intent4.setClass(IBUBusinesShareRightActivity.this.getApplicationContext(),
						LoginActivity.class);
				IBUBusinesShareRightActivity.this.startActivity(intent4);
				IBUBusinesShareRightActivity.this.finish();
				break;
			// Posted by showRightmembers after mCheckContacts is refilled.
			case 6:
				mCheckAdapter.notifyDataSetChanged();
				break;
			// Posted when the request throws SocketTimeoutException.
			case HTTP_TIMEOUT:
				mButton.setEnabled(true);
				isClick = false;
				closeProgressDialog();
				Toast.makeText(IBUBusinesShareRightActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT)
						.show();
				break;
			// Posted when the request throws ConnectException.
			case 100105:
				mButton.setEnabled(true);
				isClick = false;
				closeProgressDialog();
				Toast.makeText(IBUBusinesShareRightActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT)
						.show();
				break;
			// Any other server code, an empty reply, or any other exception. The toast shows the
			// parsed tip, or the earlier or empty value if no tip was read.
			case 100202:
				mButton.setEnabled(true); // 恢复可点击
				isClick = false;
				closeProgressDialog();
				Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
				break;
			// Server code "100". Each attachment is recorded locally under mBusinessCircleId with
			// kind "1" for voice, "0" for image and "2" for article. Article paths are
			// Config.FILE_DOWNLOADPATH plus the name.
			case 100206:
				isClick = false;
				if (voiceEntities.size() == 0 && imageEntities.size() == 0  && articalEntities.size() == 0) {
				}else {
					if (voiceEntities.size() > 0) {
						for (RecordEntity v : voiceEntities) {
							ChatRecordDao.getInstance().addBusi(IBUBusinesShareRightActivity.this, mBusinessCircleId, v.recordPath,"1",v.keeptime,v.createtime,v.medianame);
						}
					}
					if (imageEntities.size() > 0) {
						for (ImageEntity i : imageEntities) {
							ChatRecordDao.getInstance().addBusi(IBUBusinesShareRightActivity.this, mBusinessCircleId, i.imagePath,"0","0",i.createtime,i.imgname);
						}
					}
					if (articalEntities.size() > 0) {
						for (ArticalEntity i : articalEntities) {
							ChatRecordDao.getInstance().addBusi(IBUBusinesShareRightActivity.this, mBusinessCircleId, Config.FILE_DOWNLOADPATH + i.articalName,"2","0",i.articalTime,i.articalName);
						}
					}
				}
				
				isClick = false; // 可点击
				closeProgressDialog();
				// The broadcast goes out only after the local records are written.
				Intent intent0 = new Intent("DownLoadsMyBUSI");
				Bundle bundle0 = new Bundle();
				bundle0.putInt("type", 0);
				intent0.putExtras(bundle0);
				sendBroadcast(intent0);
				
				// Both modes finish with RESULT_OK and differ only in the target class. Mode 2
				// also shows a success toast.
				if (mStype == 2) { // 商圈
					Toast.makeText(IBUBusinesShareRightActivity.this, "发布商圈成功", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(IBUBusinesShareRightActivity.this, IBUBusinessCircleActivity.class);
					setResult(RESULT_OK, intent1);
					finish();
				}else if (mStype == 3) {
					Intent intent1 = new Intent();
					intent1.setClass(IBUBusinesShareRightActivity.this, IBUBusinessDetailActivity.class);
					setResult(RESULT_OK, intent1);
					finish();
				}
				break;
			}
			// Returning false lets Handler.handleMessage run as well; the plain Handler here adds
			// nothing there.
			return false;
		}
	});

	/**
	 * 适配多种手机屏幕分辨率
	 */
	public int px2dip(Context context, float pxValue) {
		// Multiplies by display density and rounds half up: 50 at density 1.5 gives 75.5, which
		// becomes 75; at 2.75 it gives 138.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

	/**
	 * 更新view
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the contact picker opened from the custom row.
		if (requestCode == RESULT_LOAD_RIGHT) {
			if (resultCode == RESULT_OK) {
				mMembers.clear();
				mGroups.clear();
				Bundle bundle0 = data.getExtras();
				// The result must carry both lists; a missing one would fail at size below.
				mMembers = bundle0.getStringArrayList("members");
				mGroups = bundle0.getStringArrayList("groups");
				String mSelect = "";
				int k = 0;
				// Every member name is appended, with no cap, so k ends as the member count. An
				// unknown id adds an empty name, e.g. ",Ann,,Bob".
				for (int i = 0; i < mMembers.size(); i++) {
					mSelect = mSelect + "," + getMemberName(mMembers.get(i));
					k=i+1;
				}
				// Group member names are added until the total reaches 5. Example: 2 members plus
				// a group of 4 new names adds 3, reaching k = 5, and stops. contains is a
				// substring test, so a name already inside the text is skipped.
				if (k < 5) {
					// 最多显示 5 个名字
					groupLoop:
					for (int i = 0; i < mGroups.size(); i++) {
						String mGroupId = mGroups.get(i);
						for(Group p : Config.public_groups){
							if(mGroupId.equals(p.getId())){
								ArrayList<GroupMember> mGMList = p.getMemberList();
								for (int j = 0; j < mGMList.size(); j++) {
									String nickName = mGMList.get(j).getEmployeeName();
									if (!mSelect.contains(nickName)) {
										mSelect = mSelect + "," + nickName;
										k++;
									}
									if (k == 5) {
										break groupLoop;
									}
								}
							}
						}
					}
					
				}
				// Only a non-empty selection switches to custom. A cancel or an empty pick leaves
				// mType unchanged, even though tapping the custom row already emptied both lists.
				if (mMembers.size() > 0 || mGroups.size() > 0) {
					mTextViewRight.setText(mSelect.length() > 1 ? mSelect.substring(1) : "");
					mType = "4";
					mImageView.setVisibility(View.INVISIBLE);
					mImageView1.setVisibility(View.INVISIBLE);
					mImageView2.setVisibility(View.INVISIBLE);
					mImageView3.setVisibility(View.INVISIBLE);
					mTextView.setTextColor(Color.rgb(0, 0, 0));
					mTextView1.setTextColor(Color.rgb(0, 0, 0));
					mTextView2.setTextColor(Color.rgb(0, 0, 0));
					mTextView3.setTextColor(Color.rgb(0, 0, 0));
				}
			}
		}
		// Runs for every result, including other request codes and cancels, and rebuilds the list
		// from the current ids.
		showRightmembers();
	}
	
	/**
	 * Matches member ids against Config friends, then workmates (type 0), and group ids against
	 * Config groups (type 1). Unknown ids are skipped; an id in both friend lists is added twice.
	 */
	private void showRightmembers(){
		mCheckContacts.clear();
		for (String m : mMembers) {
			for(Partner p : Config.public_friends){
				if(p.getId().equals(m)){
					ContactSelect cs = new ContactSelect();
					cs.setType(0);
					cs.setPartner(p);
					mCheckContacts.add(cs);
				}
			}
			for(Partner p : Config.public_workmates){
				if(p.getId().equals(m)){
					ContactSelect cs = new ContactSelect();
					cs.setType(0);
					cs.setPartner(p);
					mCheckContacts.add(cs);
				}
			}
		}
		for (String g : mGroups) {
			for(Group p : Config.public_groups){
				if(p.getId().equals(g)){
					ContactSelect cs = new ContactSelect();
					cs.setType(1);
					cs.setGroup(p);
					mCheckContacts.add(cs);
				}
			}
		}
		Message msg = mHandler.obtainMessage();
		msg.what = 6;
		msg.sendToTarget();
	}

	/**
	 * 获取用户姓名
	 */
	private String getMemberName(String userName) {
		// Checks friends before workmates and returns the first match's name, or "" when the id is
		// in neither.
		String nickName = "";
		for(Partner p : Config.public_friends){
			if(p.getId().equals(userName)){
				nickName = p.getName();
				return nickName;
			}
		}
		for(Partner p : Config.public_workmates){
			if(p.getId().equals(userName)){
				nickName = p.getName();
				return nickName;
			}
		}
		return nickName;
	}

	private class UITableViewClickListener1 implements
			UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			// Both lists are emptied before the picker opens, so it starts with none selected
			// (type 7) and a cancelled pick leaves no custom selection. RESULT_LOAD_RIGHT routes
			// the reply to onActivityResult.
			switch (index) {
			case 0:// 自定义
				mMembers.clear();
				mGroups.clear();
				Intent intent = new Intent();
				intent.setClass(IBUBusinesShareRightActivity.this, IBUSelectContactNewActivity.class);
				Bundle bundle0 = new Bundle();
				bundle0.putInt("type", 7);
				bundle0.putStringArrayList("members", mMembers);
				bundle0.putStringArrayList("groups", mGroups);
				intent.putExtras(bundle0);
				startActivityForResult(intent, RESULT_LOAD_RIGHT);
				break;

			default:
				break;
			}
		}
	}

	private class UITableViewClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			// Each case highlights one row, sets the matching mType/mPreviewType pair, and drops
			// any custom selection through defineClear.
			switch (index) {
			case 0:// 所有人可见
				mImageView.setVisibility(View.VISIBLE);
				mImageView1.setVisibility(View.INVISIBLE);
				mImageView2.setVisibility(View.INVISIBLE);
				mImageView3.setVisibility(View.INVISIBLE);
				mTextView.setTextColor(Color.rgb(32, 124, 252));
				mTextView1.setTextColor(Color.rgb(0, 0, 0));
				mTextView2.setTextColor(Color.rgb(0, 0, 0));
				mTextView3.setTextColor(Color.rgb(0, 0, 0));
				mPreviewType = "1";
				mType = "0";
				defineClear();
				break;

			case 1:// 仅自己可见
				mImageView.setVisibility(View.INVISIBLE);
				mImageView1.setVisibility(View.VISIBLE);
				mImageView2.setVisibility(View.INVISIBLE);
				mImageView3.setVisibility(View.INVISIBLE);
				mTextView.setTextColor(Color.rgb(0, 0, 0));
				mTextView1.setTextColor(Color.rgb(32, 124, 252));
				mTextView2.setTextColor(Color.rgb(0, 0, 0));
				mTextView3.setTextColor(Color.rgb(0, 0, 0));
				mType = "1";
				mPreviewType = "2";
				defineClear();
				break;

			case 2:// 我的好友可见
				mImageView.setVisibility(View.INVISIBLE);
				mImageView1.setVisibility(View.INVISIBLE);
				mImageView2.setVisibility(View.VISIBLE);
				mImageView3.setVisibility(View.INVISIBLE);
				mTextView.setTextColor(Color.rgb(0, 0, 0));
				mTextView1.setTextColor(Color.rgb(0, 0, 0));
				mTextView2.setTextColor(Color.rgb(32, 124, 252));
				mTextView3.setTextColor(Color.rgb(0, 0, 0));
				defineClear();
				mPreviewType = "6";
				mType = "2";
				mMembers.clear();
				for(Partner p : Config.public_friends){
				}
				break;

			case 3:
				// 我的同事可见
				mImageView.setVisibility(View.INVISIBLE);
				mImageView1.setVisibility(View.INVISIBLE);
				mImageView2.setVisibility(View.INVISIBLE);
				mImageView3.setVisibility(View.VISIBLE);
				mTextView.setTextColor(Color.rgb(0, 0, 0));
				mTextView1.setTextColor(Color.rgb(0, 0, 0));
				mTextView2.setTextColor(Color.rgb(0, 0, 0));
				mTextView3.setTextColor(Color.rgb(32, 124, 252));
				defineClear();
				mType = "3";
				mPreviewType = "5";
				mMembers.clear();
				for(Partner p : Config.public_workmates){
				}
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Stype 2 and 3 go back cancelled: their callers close on RESULT_OK, which would drop the
		// unpublished post.
		if (mStype != 1) {
			super.onBackPressed();
			return;
		}
		// In mode 1, back behaves like the send button and returns the current choice with
		// RESULT_OK.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(IBUBusinesShareRightActivity.this, IBUBusinessShareActivity.class);
		bundle.putString("type", mType);
		bundle.putStringArrayList("members", mMembers);
		bundle.putStringArrayList("groups", mGroups);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 
	 * @Title: addBusiness  
	 * @Description: 发布商圈
	 */
	private void addBusiness() {
		showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());
		map = "";
		// The body is built here on the main thread, so the worker reads only the finished string.
		map = getData();
		new Thread(new Runnable() {
            @Override
            public void run() {
                int what = -1;
                String code = "";// 服务器返回的状态码
                Message message = new Message();
                try {
                    String res = NetUtil.NewHttpPost(
                            Config.IBU_EDITORADDBCIRCLE, map, Config.USERNAME,
                            1002);
                    // An empty reply counts as failure 100202.
                    if (!"".equals(res)) {
                        try {
                            // Keys are read in the order code, tip, busiweiboId. A JSONException
                            // stops at the first missing key; if tip is missing, code is kept but
                            // resultString and mBusinessCircleId keep earlier values.
                            JSONObject jo = JsonUtils.getObject(res);
                            code = jo.getString("code");
                            resultString = jo.getString("tip");
                            mBusinessCircleId = jo.getString("busiweiboId");
                        } catch (JSONException e) {
                            System.out.println("" + e.getMessage());
                        }
                        // Maps the server code to a handler message: "100" success, "101" -3,
                        // "202" -1, "505" 505, anything else 100202.
                        if ("100".equals(code)) {
                            what = 100206;
                        } else if ("101".equals(code)) {
                           what = -3;
                        } else if ("202".equals(code)) {
                            what = -1;
                        } else if ("505".equals(code)) {
                            what = 505;
                        }else {
                            what = 100202;
                        }
                    } else {
                        what = 100202;
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("" + e.getMessage());
                    what = HTTP_TIMEOUT;
                } catch (ConnectException e) {
                    what = 100105;
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                    what = 100202;
                }
                message.what = what;
                // Hands the code to the main thread, where mHandler acts on it.
                mHandler.sendMessage(message);
            }
        }).start();
		
	}

	protected void showProgressDialog(String title, String message) {
	}

	protected void closeProgressDialog() {
	}
	
	
	private GarratiaProgressDialog pbDialog;
	/**
	 * 
	 * @Title: getData  
	 * @Description: 拼装发表数据
	 * @return
	 */
	private String getData() {
		StringBuffer sb = new StringBuffer();
		// Removes every CR and LF from the content. The output is a JSON object only when content
		// is an open object prefix ending in a comma: {"text":"hi", becomes
		// {"text":"hi","purviewList":[...],"attachList":[{}]}. content is set only in modes 2 and
		// 3, the only modes that call addBusiness.
		String context = content.replaceAll("(\r\n|\r|\n|\n\r)", "");
		sb.append(context);
		sb.append("\"purviewList\":" + getPowerData() +  ",");
		sb.append("\"attachList\":" + getAttachData());
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 
	 * @Title: getPowerData
	 * @Description: 获取权限数组
	 * @return String
	 */
	private String getPowerData() {
		JSONArray array = new JSONArray();
		// Group ids come first as type "3", then member ids as type "4". Example: groups [g1] and
		// members [m1] give
		// [{"purviewType":"3","purviewValue":"g1"},{"purviewType":"4","purviewValue":"m1"}].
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
		// With no custom ids, a single entry carries mPreviewType and mPurviewValue, e.g. friends
		// gives "6" with the username.
		if (mMembers.size()==0 && mGroups.size()==0) {
			JSONObject json = new JSONObject();
			try {
				json.put("purviewType", mPreviewType);
				json.put("purviewValue",  mPurviewValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(json);
		}
		return array.toString();
	}

	/**
	 * 
	 * @Title: getAttachData
	 * @Description: 获取附件数组（仅含一个空对象）
	 * @return String
	 */
	private String getAttachData() {
		// Always yields [{}]; attachments are recorded locally after success rather than sent in
		// this body.
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		array.put(json);
		return array.toString();
	}
	
	/**
	 * 打开上级界面
	 */
	private void openPrev() {
		// Restores the caller's earlier choice from the "purviewType" extra, and only when mType
		// is "0".
		String preType = null;
		if (mType.equals("0")) {
			preType = getIntent().getStringExtra("purviewType");
			mTextView.setTextColor(Color.rgb(32, 124, 252));
			mImageView.setVisibility(View.VISIBLE);
		} else {
			mTextView.setTextColor(Color.rgb(0, 0, 0));
			mImageView.setVisibility(View.INVISIBLE);
		}
		// With no extra, the all row stays highlighted and mPreviewType becomes "1".
		if (preType != null) {
			if (preType.equals("1")) { // 所有人可见
				mPreviewType = preType;
				allShow();
			}else if (preType.equals("2")) { // 仅自己可见
				mPreviewType = preType;
				myShow();
			}else if (preType.equals("5")) { // 我的同事可见
				mPreviewType = preType;
				worksShow();
			}else if (preType.equals("6")) { // 我的好友可见
				mPreviewType = preType;
				friendShow();
			}else { // 自定义
				// Any other value is treated as custom. mPreviewType is left as is, and the launch
				// "members"/"groups" fill the subtitle and the list.
				hideShow();
				showDefine();
				showRightmembers();
			}
		} else {
			mPreviewType = "1";
		}
	}
	
	/**
	 * allShow, myShow, friendShow and worksShow each highlight one row and reset the other three;
	 * hideShow resets all four. They change only views, not mType or mPreviewType.
	 */
	private void allShow(){
		mTextView.setTextColor(Color.rgb(32, 124, 252));
		mImageView.setVisibility(View.VISIBLE);
		mTextView1.setTextColor(Color.rgb(0, 0, 0));
		mImageView1.setVisibility(View.INVISIBLE);
		mTextView2.setTextColor(Color.rgb(0, 0, 0));
		mImageView2.setVisibility(View.INVISIBLE);
		mTextView3.setTextColor(Color.rgb(0, 0, 0));
		mImageView3.setVisibility(View.INVISIBLE);
	}
	private void myShow(){
		mTextView1.setTextColor(Color.rgb(32, 124, 252));
		mImageView1.setVisibility(View.VISIBLE);
		mTextView.setTextColor(Color.rgb(0, 0, 0));
		mImageView.setVisibility(View.INVISIBLE);
		mTextView2.setTextColor(Color.rgb(0, 0, 0));
		mImageView2.setVisibility(View.INVISIBLE);
		mTextView3.setTextColor(Color.rgb(0, 0, 0));
		mImageView3.setVisibility(View.INVISIBLE);
	}
	private void friendShow(){
		mTextView2.setTextColor(Color.rgb(32, 124, 252));
		mImageView2.setVisibility(View.VISIBLE);
		mTextView.setTextColor(Color.rgb(0, 0, 0));
		mImageView.setVisibility(View.INVISIBLE);
		mTextView1.setTextColor(Color.rgb(0, 0, 0));
		mImageView1.setVisibility(View.INVISIBLE);
		mTextView3.setTextColor(Color.rgb(0, 0, 0));
		mImageView3.setVisibility(View.INVISIBLE);
	}
	private void worksShow(){
		mTextView3.setTextColor(Color.rgb(32, 124, 252));
		mImageView3.setVisibility(View.VISIBLE);
		mTextView.setTextColor(Color.rgb(0, 0, 0));
		mImageView.setVisibility(View.INVISIBLE);
		mTextView1.setTextColor(Color.rgb(0, 0, 0));
		mImageView1.setVisibility(View.INVISIBLE);
		mTextView2.setTextColor(Color.rgb(0, 0, 0));
		mImageView2.setVisibility(View.INVISIBLE);
	}
	private void hideShow(){
		mTextView3.setTextColor(Color.rgb(0, 0, 0));
		mImageView3.setVisibility(View.INVISIBLE);
		mTextView.setTextColor(Color.rgb(0, 0, 0));
		mImageView.setVisibility(View.INVISIBLE);
		mTextView1.setTextColor(Color.rgb(0, 0, 0));
		mImageView1.setVisibility(View.INVISIBLE);
		mTextView2.setTextColor(Color.rgb(0, 0, 0));
		mImageView2.setVisibility(View.INVISIBLE);
	}
	
	private void showDefine(){
		// Builds the subtitle the same way as onActivityResult: all member names, then group
		// member names up to 5 in total. The subtitle is left unchanged when nothing is selected.
		String mSelect = "";
		int k = 0;
		for (int i = 0; i < mMembers.size(); i++) {
			mSelect = mSelect + "," + getMemberName(mMembers.get(i));
			k=i+1;
		}
		if (k < 5) {
			// 最多显示 5 个名字
			groupLoop:
			for (int i = 0; i < mGroups.size(); i++) {
				String mGroupId = mGroups.get(i);
				for(Group p : Config.public_groups){
					if(mGroupId.equals(p.getId())){
						ArrayList<GroupMember> mGMList = p.getMemberList();
						for (int j = 0; j < mGMList.size(); j++) {
							String nickName = mGMList.get(j).getEmployeeName();
							if (!mSelect.contains(nickName)) {
								mSelect = mSelect + "," + nickName;
								k++;
							}
							if (k == 5) {
								break groupLoop;
							}
						}
					}
				}
			}
			
		}
		if (mMembers.size() > 0 || mGroups.size() > 0) {
			mTextViewRight.setText(mSelect.length() > 1 ? mSelect.substring(1) : "");
		}
	}
	
}
