/*
 * Lets the user choose who can see a notice and, depending on the "stype" extra, either returns
 * that choice to the caller or posts the notice itself. onCreate seeds the recipient id list from
 * Config.public_workmates, initView finds the views, and initData reads the intent extras, builds
 * the table rows and wires the buttons. Posting runs addBusiness, which sends the notice and then
 * uploads each attachment against the returned dispatchId. Outcomes reach mHandler as message
 * 100202 (tip shown, button re-enabled) or 100206 (attachments recorded locally, screen closed
 * with RESULT_OK). circularizeIds, mType and the three attachment lists are shared by the click
 * listeners, onActivityResult and the upload callbacks.
 */
package com.brinevo.ibu.menuview.announcement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.activity.IBUBusinessShareActivity;
import com.belvolin.adapter.IBUBusinessRightAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.CryptoUtil;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.location.common.entity.ImageEntity;
import com.garratia.ibu.location.common.entity.RecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.ContactSelect;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.view.MyListView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;
import com.brinevo.ibu.activity.SelectContactActivity;
import com.brinevo.ibu.utils.HttpUtilsComm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通告权限
 */
public class Jurisdiction_Activity extends AppCompatActivity {
	private static final int HTTP_TIMEOUT = 100104;
	private String map;
	

	private ImageView mImageView, mImageView1, mImageView2, mImageView3;
	private TextView mTextView, mTextView1, mTextView2, mTextView3,
			mTextViewRight;
	/**
	 * Visibility choice as a string code, sent back as the "type" extra. "0" selects the first row
	 * through openPrev, "1" to "3" colour the hidden rows, and "4" labels the custom row with a
	 * subtitle.
	 */
	private String mType = "1";
	private ImageButton mImageButton;
	private Button mButton;
	private UITableView mUITableView1, mUITableView2, mUITableView3;
	private LayoutInflater mlayoutInflater;
	 private GarratiaProgressDialog pbDialog;
	/**
	 * Mode taken from the "stype" extra. 1 returns mType to the caller, while 2 and 3 post the
	 * notice through addBusiness; any other value makes the confirm button do nothing.
	 */
	private int mStype = 0;
	/**
	 * Request code for the contact picker, matched in onActivityResult.
	 */
	private static int RESULT_LOAD_RIGHT = 8;
	/**
	 * Tip shown by the 100202 branch. It comes from the server's "tip" field, or from
	 * R.string.http_nocon when a request or an upload fails.
	 */
	private String resultString = "";
	private String content;// 业务内容
	/**
	 * dispatchId returned by the notice request; every attachment upload and every local record is
	 * tagged with it.
	 */
	private String mBusinessCircleId = "";
	private boolean isClick = false;

	
	private String mPreviewType = "2";
	private String mPurviewValue = Config.USERNAME;
	/**
	 * Contacts returned by the picker. The list is never cleared, so each picker result is
	 * appended to the earlier ones.
	 */
	private ArrayList<ContactSelect> mCheckContacts = new ArrayList<ContactSelect>();
	private MyListView myListView;
	private IBUBusinessRightAdapter mCheckAdapter;
	private Partner partner;
	private ContactSelect contactSelect;

	List<Partner> allData = new ArrayList<Partner>();
	
	/**
	 * Recipient ids with a comma after each one, sent as circularizeIds. For example, ids 12 and
	 * 15 give "12,15,", and an empty source list gives "".
	 */
	private StringBuffer circularizeIds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jurisdiction_activity);

		// The copy in allData is what clicks on rows 0 and 1 later rebuild circularizeIds from.
		allData.addAll(Config.public_workmates);
		circularizeIds = new StringBuffer();
		for (int i = 0; i < allData.size(); i++) {
			circularizeIds.append(allData.get(i).getIDS()).append(",");
		}
		// initView must run first, because initData dereferences the tables and buttons it looks
		// up.
		initView();
		initData();
	}

	void initView() {
		mUITableView1 = (UITableView) findViewById(R.id.utv_function1);
		mUITableView2 = (UITableView) findViewById(R.id.utv_function2);
		mUITableView3 = (UITableView) findViewById(R.id.utv_function3);
		mImageButton = (ImageButton) findViewById(R.id.iv_ibu_busi_share_right_back);
		mButton = (Button) findViewById(R.id.iv_ibu_busi_share_right_send);
		myListView=(MyListView)findViewById(R.id.ibu_bcircle_choice);
	}

	void initData() {

		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a null check, so the starting intent must carry extras. A
		// missing "type" makes the equals calls below throw.
		mType = bundle.getString("type");
		mStype = bundle.getInt("stype");
		if (mStype == 2) {
			content = bundle.getString("content");
			// Attachments are copied out of the static Config lists before those lists are
			// cleared; this activity then owns them and the static lists start empty for the next
			// screen.
			imageEntities.addAll(Config.public_imageEntities);
			voiceEntities.addAll(Config.public_voiceEntities);
			articalEntities.addAll(Config.public_articalEntities);
			Config.public_imageEntities.clear();
			Config.public_voiceEntities.clear();
			Config.public_articalEntities.clear();
		} else if (mStype == 3) {
			content = bundle.getString("content");
		}

		mlayoutInflater = LayoutInflater.from(this);

		// 所有人可见
		UITableViewClickListener listener = new UITableViewClickListener();
		// 添加点击事件
		mUITableView1.setClickListener(listener);
		// 设置条目高度
		mUITableView1.setItemHeight(px2dip(this, 50));
		// 第一个条目对应的布局,转为view形式
		RelativeLayout meetingView22 = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.ibu_setting_item6, null);
		mTextView = (TextView) meetingView22.findViewById(R.id.tv_title);
		mTextView.setText("所有人可见");
		TextView mTextViewPhone2 = (TextView) meetingView22
				.findViewById(R.id.tv_subtitle);
		mTextViewPhone2.setText("");
		mImageView = (ImageView) meetingView22.findViewById(R.id.chevron);
		ViewItem meetingViewItem42 = new ViewItem(meetingView22);
		mUITableView1.addViewItem(meetingViewItem42);

		// 仅自己可见
		// 第二个条目对应的布局，转为view形式
		RelativeLayout meetingView2 = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.ibu_setting_item6, null);
		meetingView2.setVisibility(View.GONE);
		mTextView1 = (TextView) meetingView2.findViewById(R.id.tv_title);
		mTextView1.setText("仅自己可见");
		TextView mTextViewPhone = (TextView) meetingView2
				.findViewById(R.id.tv_subtitle);
		mTextViewPhone.setText("");
		mImageView1 = (ImageView) meetingView2.findViewById(R.id.chevron);
		// 如果type为1，则
		if (mType.equals("1")) {
			mPreviewType = "2";
			mTextView1.setTextColor(Color.rgb(32, 124, 252));
			mImageView1.setVisibility(View.VISIBLE);
		} else {
			mTextView1.setTextColor(Color.rgb(0, 0, 0));
			mImageView1.setVisibility(View.INVISIBLE);
		}

		// 该条目未加入列表
		ViewItem meetingViewItem2 = new ViewItem(meetingView2);

		// 第三个条目对应的布局
		RelativeLayout friendView = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.ibu_setting_item6, null);
		mTextView2 = (TextView) friendView.findViewById(R.id.tv_title);
		mTextView2.setText("我的好友可见");

		friendView.setVisibility(View.GONE);

		TextView mTextViewFrien = (TextView) friendView
				.findViewById(R.id.tv_subtitle);
		mTextViewFrien.setText("");

		mImageView2 = (ImageView) friendView.findViewById(R.id.chevron);
		if (mType.equals("2")) {
			mPreviewType = "3";
			mTextView2.setTextColor(Color.rgb(32, 124, 252));
			mImageView2.setVisibility(View.VISIBLE);
		} else {
			mTextView2.setTextColor(Color.rgb(0, 0, 0));
			mImageView2.setVisibility(View.INVISIBLE);
		}

		ViewItem friendViewItem = new ViewItem(friendView);

		// 第四个条目对应的布局
		RelativeLayout workView = (RelativeLayout) mlayoutInflater
				.inflate(R.layout.ibu_setting_item6, null);
		mTextView3 = (TextView) workView.findViewById(R.id.tv_title);
		mTextView3.setText("我的同事可见");

		workView.setVisibility(View.GONE);
		TextView mTextViewWor = (TextView) workView
				.findViewById(R.id.tv_subtitle);
		mTextViewWor.setText("");
		mImageView3 = (ImageView) workView.findViewById(R.id.chevron);
		if (mType.equals("3")) {
			mPreviewType = "4";
			mTextView3.setTextColor(Color.rgb(32, 124, 252));
			mImageView3.setVisibility(View.VISIBLE);
		} else {
			mTextView3.setTextColor(Color.rgb(0, 0, 0));
			mImageView3.setVisibility(View.INVISIBLE);
		}

		ViewItem workViewItem = new ViewItem(workView);

		// Only the first row was added to mUITableView1; the other three rows are built but stay
		// detached and GONE.
		mUITableView1.commit();


		// 初始化第二个组件
		UITableViewClickListener1 listener1 = new UITableViewClickListener1();
		mUITableView2.setClickListener(listener1);
		mUITableView2.setItemHeight(px2dip(this, 50));// 高度
		// 自定义
		RelativeLayout customView2 = (RelativeLayout) mlayoutInflater.inflate(
				R.layout.ibu_setting_item5, null);
		TextView customViewTitleView = (TextView) customView2
				.findViewById(R.id.tv_title);
		customViewTitleView.setText("自定义");
		mTextViewRight = (TextView) customView2.findViewById(R.id.tv_subtitle);
		// The "所选联系人" subtitle appears only for type "4"; defineClear removes it when a preset row
		// is clicked.
		if (mType.equals("4")) {
			mTextViewRight.setText("所选联系人");
		} else {
			mTextViewRight.setText("");
		}

		ViewItem customViewItem4 = new ViewItem(customView2);
		mUITableView2.addViewItem(customViewItem4);
		mUITableView2.commit();

		// For type "0", openPrev restores the first-row highlight and the previewed type. For any
		// other type, the first row is shown unselected.
		if (mType.equals("0")) {
			openPrev();
		} else {
			mTextView.setTextColor(Color.rgb(0, 0, 0));
			mImageView.setVisibility(View.INVISIBLE);
		}

		mImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// 点击确权后执行的操作
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Intent localIntent = new Intent();
				Bundle localBundle = new Bundle();
				// 如果stype为1,
				if (mStype == 1) {
					localIntent.setClass(Jurisdiction_Activity.this,
							IBUBusinessShareActivity.class);
					localBundle.putString("type", mType);
					localIntent.putExtras(localBundle);
					setResult(RESULT_OK, localIntent);
					finish();
					return;
				} else if (mStype == 2) {// 新增业务
					// The button is disabled so a second post cannot start while one is in flight.
					// Only the 100202 branch turns it back on.
					mButton.setEnabled(false);
                    addBusiness();
				} else if (mStype == 3) {// 编辑业务
					mButton.setEnabled(false);
					addBusiness();
				}
			}
		});
	}
	
	
	/**
	 * Created in a field initializer with a Callback. The network callbacks and onUploadDone post
	 * their outcome codes here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(Jurisdiction_Activity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 100105:
				closeProgressDialog();
				Toast.makeText(Jurisdiction_Activity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				break;
			// This code ends the screen and opens LoginActivity after showing the login_limitation
			// text.
			case 505:

				closeProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent login = new Intent();
				login.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(login);
				finish();
				break;

			case -3:
				closeProgressDialog();

				// A null or blank username sends the user to login and ends this screen; otherwise
				// the message is dropped after closing the dialog.
				if (Config.USERNAME == null || Config.USERNAME.trim().equals("")) {
					closeProgressDialog();
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent1);
					finish();
					return false;
				}

				break;
			case 3:
				Toast.makeText(Jurisdiction_Activity.this, "时间太短", Toast.LENGTH_SHORT).show();
				break;

			// Failure path: the button is re-enabled so the user can retry, and the server tip or
			// network text is shown.
			case 100202:
				mButton.setEnabled(true);
				isClick = false;
				closeProgressDialog();
				Toast.makeText(getApplication(), resultString, Toast.LENGTH_SHORT).show();
				break;
			case 100206:
				isClick = false;
				// Each attachment kind is stored under its own type string. Voice uses "1" with
				// its keeptime, image uses "0", and article uses "2" with a path built from
				// FILE_DOWNLOADPATH plus its name.
				if (voiceEntities.size() != 0 || imageEntities.size() != 0
						|| articalEntities.size() != 0) {
					if (voiceEntities.size() > 0) {
						for (RecordEntity v : voiceEntities) {
							ChatRecordDao.getInstance().addBusi(Jurisdiction_Activity.this, mBusinessCircleId, v.recordPath, "1",
									v.keeptime, v.createtime, v.medianame);
						}
					}

					if (imageEntities.size() > 0) {
						for (ImageEntity i : imageEntities) {
							ChatRecordDao.getInstance().addBusi(Jurisdiction_Activity.this, mBusinessCircleId, i.imagePath, "0",
									"0", i.createtime, i.imgname);
						}
					}

					if (articalEntities.size() > 0) {
						for (ArticalEntity i : articalEntities) {
							ChatRecordDao.getInstance().addBusi(Jurisdiction_Activity.this, mBusinessCircleId,
									Config.FILE_DOWNLOADPATH + i.articalName, "2", "0", i.articalTime, i.articalName);
						}
					}
				}
				isClick = false;
				closeProgressDialog();
				Toast.makeText(Jurisdiction_Activity.this, "发布通告成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(Jurisdiction_Activity.this, AddNotice_Activity.class);
				// RESULT_OK tells the caller the notice was published.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 6:
				mCheckAdapter.notifyDataSetChanged();
				break;
			}

			return false;
		}
	});

	private void defineClear() {
		mTextViewRight.setText("");
	}

	/**
	 * The result is the value times the density, plus 0.5, truncated. At density 2.0, 50 gives
	 * (int)(100.5) = 100; the 0.5 rounds positive values to the nearest integer.
	 */
	public int px2dip(Context context, float f) {
		float f1 = context.getResources().getDisplayMetrics().density;
		return (int) (0.5F + f * f1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==RESULT_LOAD_RIGHT&&resultCode==RESULT_OK){
			// The picker returns its SortModel list under "check"; the list must be non-null
			// whenever the result is RESULT_OK.
			ArrayList<SortModel> check=intent.getParcelableArrayListExtra("check");
			// The id list is rebuilt from this selection alone. For example, picking ids 3 and 8
			// gives "3,8,".
			circularizeIds = new StringBuffer();
			for (int i = 0; i < check.size(); i++) {
				circularizeIds.append(check.get(i).id).append(",");
				contactSelect=new ContactSelect();
				partner=new Partner();
				partner.setDept(check.get(i).dept);
				partner.setIDS(check.get(i).id);
				partner.setName(check.get(i).getName());
				contactSelect.setPartner(partner);
				contactSelect.setType(1);
				mCheckContacts.add(contactSelect);
			}
			// A fresh adapter per result, so the list shows only the latest selection even though
			// mCheckContacts keeps earlier ones.
			JuAdapter adapter=new JuAdapter(this,check);
			myListView.setAdapter(adapter);
		}
	}

	/**
	 * Read-only list over the picker's SortModel items, showing each item's name, phone number and
	 * dept.
	 */
	public class JuAdapter extends BaseAdapter{
		public  Jurisdiction_Activity context;
		public ArrayList<SortModel> check;
		private final BitmapUtils bitmapUtils;
		public JuAdapter(Jurisdiction_Activity jurisdiction_Activity, ArrayList<SortModel> check2) {
			this.context=jurisdiction_Activity;
			this.check=check2;
			bitmapUtils = new BitmapUtils(jurisdiction_Activity);
			bitmapUtils.configDefaultLoadingImage(R.drawable.man);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.man);
		}

		@Override
		public int getCount() {
			return check.size();
		}

		@Override
		public Object getItem(int position) {
			return check.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than reusing convertView.
			View view=View.inflate(context, R.layout.item_sort_listview,null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl);
			TextView tvTitle = (TextView) view.findViewById(R.id.title);
			TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
			TextView phone = (TextView) view.findViewById(R.id.phone);
			TextView zw = (TextView) view.findViewById(R.id.zw);
			CheckBox cBox = (CheckBox) view.findViewById(R.id.cb_check);
			ImageView view1=(ImageView)view.findViewById(R.id.iv_head);
			// The checkbox and the letter header are hidden because this list only displays the
			// chosen contacts.
			cBox.setVisibility(View.GONE);
			tvLetter.setVisibility(View.GONE);
			tvTitle.setText(check.get(position).getName());
			phone.setText(check.get(position).phoneNumber);
			zw.setText(check.get(position).dept);

			return view;
		}
		
	}
	/**
	 * Only position 0 acts. It opens SelectContactActivity with select=notice, and the choice
	 * comes back through onActivityResult under RESULT_LOAD_RIGHT.
	 */
	private class UITableViewClickListener1 implements UITableView.ClickListener {

		@Override
		public void onClick(int paramInt) {
			switch (paramInt) {
			default:
				return;
			case 0:
				Intent localIntent = new Intent();
				localIntent.setClass(Jurisdiction_Activity.this,
						SelectContactActivity.class);
				localIntent.putExtra("select", "notice");
				startActivityForResult(localIntent, RESULT_LOAD_RIGHT);
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(Jurisdiction_Activity.this,
				IBUBusinessShareActivity.class);
		// super.onBackPressed() has already finished the screen, so this result does not reach the
		// caller: AddNotice_Activity (request 6) gets RESULT_CANCELED and keeps the draft, while
		// RESULT_OK there would close it as published.
		bundle.putString("type", mType);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Posts the notice, then any attachments. The outcome arrives asynchronously through mHandler
	 * as 100202 or 100206.
	 */
	private void addBusiness() {
		showProgressDialog(getResources().getText(R.string.string_tip)
				.toString(), getResources().getText(R.string.waiting_tip)
				.toString());
		// The signature input is "username=<user>&data=<json>&key=<Config.KEY>", hashed by
		// CryptoUtil.SHA1. The key itself is not sent as a parameter.
		String map = "username=" + Config.USERNAME;
		map += "&data=" + setJsonData();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", Config.USERNAME));
		// setJsonData runs a second time here. It depends only on content and circularizeIds, so
		// it yields the same string that went into the signature.
		nameValuePairs.add(new BasicNameValuePair("data", setJsonData()));
		nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil
				.SHA1(map + "&key=" + Config.KEY)));
		RequestParams requestParams = HttpUtilsComm
				.getRequestParams(nameValuePairs);

		 HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, Config.NOTICE_ADD, requestParams,
				new RequestCallBack<String>() {
					private String code;
					private File f;

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("Jurisdiction_Activity", arg0.result);
						Message message = new Message();
						try {
							JSONObject jo = JsonUtils.getObject(arg0.result);
							code = jo.getString("code");
							resultString = jo.getString("tip");
							mBusinessCircleId = jo.getString("dispatchId");
							// The counter is set to the full attachment count before any upload
							// starts, so callbacks count down from the total. For example, 2
							// images and 1 voice give 3.
							pendingUploads = imageEntities.size() + voiceEntities.size() + articalEntities.size();
							uploadFailed = false;
							if (voiceEntities.size() != 0
									|| imageEntities.size() != 0
									|| articalEntities.size() != 0) {
	
								// Every upload is signed over the same data,
								// {"dispatchId":"<id>"}, built by setData.
								String maps = "username=" + Config.USERNAME;

								maps += "&data=" + setData(mBusinessCircleId);
								HttpUtils http = new HttpUtils();
								// The sends are queued without waiting for replies. Each callback
								// reports to onUploadDone, and the last one posts 100206 only when
								// every upload succeeded, so local records are written only then.
								for (int i = 0; i < imageEntities.size(); i++) {
									List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
									nameValuePairs.add(new BasicNameValuePair("username",Config.USERNAME));
									nameValuePairs.add(new BasicNameValuePair("data", setData(mBusinessCircleId)));
									nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(maps + "&key="+ Config.KEY)));
									RequestParams requestParams = HttpUtilsComm.getRequestParams(nameValuePairs);
									// The shared field f is read right away within each iteration,
									// before the next file replaces it.
									f = new File(imageEntities.get(i).imagePath);
									requestParams.addBodyParameter("img", f);
									requestParams.addBodyParameter("imgContentType", "application/octet-stream");
									requestParams.addBodyParameter("imgFileName", f.getName());
									// The suffix is the text after the last dot: "a.b.jpg" gives
									// "jpg". A name with no dot gives lastIndexOf -1 plus 1 = 0,
									// so the whole name is sent.
									requestParams.addBodyParameter("imgsuffix", f.getName().substring(f.getName().lastIndexOf(".")+1));
									// 6000000 ms is 100 minutes. The setting is made on the one
									// HttpUtils instance shared by all the upload sends.
									http.configSoTimeout(6000000);
									http.send(HttpRequest.HttpMethod.POST, Config.NOTICE_UPLOADDISPATCHFILEBYID, requestParams,new RequestCallBack<String>() {
														@Override
														public void onSuccess(ResponseInfo<String> arg0) {
															onUploadDone(true);
														}
														@Override
														public void onFailure(HttpException arg0, String arg1) {
															onUploadDone(false);
														}
													});

								}
								for (int i = 0; i < voiceEntities.size(); i++) {
									List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
									nameValuePairs.add(new BasicNameValuePair("username",Config.USERNAME));
									nameValuePairs.add(new BasicNameValuePair("data", setData(mBusinessCircleId)));
									nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(maps + "&key="+ Config.KEY)));
									RequestParams requestParams = HttpUtilsComm.getRequestParams(nameValuePairs);
									f = new File(voiceEntities.get(i).recordPath);
									requestParams.addBodyParameter("mediafile", f);
									requestParams.addBodyParameter("mediafileContentType", "application/octet-stream");
									requestParams.addBodyParameter("mediafileFileName", f.getName());
									requestParams.addBodyParameter("mediasuffix", f.getName().substring(f.getName().lastIndexOf(".")+1));
									// Only voice uploads add keeptime, and only image and voice
									// uploads send a suffix field.
									requestParams.addBodyParameter("keeptime", voiceEntities.get(i).keeptime);
									http.configTimeout(6000000);
									http.send(HttpRequest.HttpMethod.POST, Config.NOTICE_UPLOADDISPATCHFILEBYID, requestParams,new RequestCallBack<String>() {
														@Override
														public void onSuccess(ResponseInfo<String> arg0) {
															onUploadDone(true);
														}
														@Override
														public void onFailure(HttpException arg0, String arg1) {
															onUploadDone(false);
														}
													});

								}
								for (int i = 0; i < articalEntities.size(); i++) {
									List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
									nameValuePairs.add(new BasicNameValuePair("username",Config.USERNAME));
									nameValuePairs.add(new BasicNameValuePair("data", setData(mBusinessCircleId)));
									nameValuePairs.add(new BasicNameValuePair("signiture", CryptoUtil.SHA1(maps + "&key="+ Config.KEY)));
									RequestParams requestParams = HttpUtilsComm.getRequestParams(nameValuePairs);
									f = new File(articalEntities.get(i).articalPath);
									requestParams.addBodyParameter("attachfile", f);
									requestParams.addBodyParameter("attachfileContentType", "application/octet-stream");
									requestParams.addBodyParameter("attachfileFileName", f.getName());
									http.configTimeout(6000000);
									http.send(HttpRequest.HttpMethod.POST, Config.NOTICE_UPLOADDISPATCHFILEBYID, requestParams,new RequestCallBack<String>() {
														@Override
														public void onSuccess(ResponseInfo<String> arg0) {
															onUploadDone(true);
														}
														@Override
														public void onFailure(HttpException arg0, String arg1) {
															onUploadDone(false);
														}
													});
								}
							}

						} catch (JSONException e) {
							System.out.println(e.getMessage() + "");
						}
						// Only code "100" leads to 100206; with attachments the last upload
						// callback sends it instead. Any other code, or a JSONException
						// before code is read, sends 100202, which shows the tip and re-enables
						// the button.
						if ("100".equals(code)) {
							if (pendingUploads > 0) {
								return;
							}
							message.what = 100206;
						} else {
							pendingUploads = 0;
							message.what = 100202;
						}
						mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The notice request itself failed, so no uploads were started; the button
						// is re-enabled through 100202.
						resultString = getString(R.string.http_nocon);
						mHandler.sendEmptyMessage(100202);
					}

	});
	}
	/**
	 * Wraps the id in a one-field JSON object without escaping it. For example, "abc" gives
	 * {"dispatchId":"abc"}.
	 */
	private String setData(String workflowId) {
		StringBuffer sb = new StringBuffer();
		String s = "\"dispatchId\":\"" + workflowId + "\"";
		sb.append(s);
		return "{" + sb.toString() + "}";
	}

	/**
	 * Appends the id field and the closing brace to content, so content must supply the opening
	 * brace and any earlier fields. For example, content {"t":"a", with ids "7,9," gives
	 * {"t":"a","circularizeIds":"7,9,"}.
	 */
	private String setJsonData() {
		StringBuffer sb = new StringBuffer();
		String s = content + "\"circularizeIds\":\"" + circularizeIds + "\"";
		sb.append(s);
		return sb + "}";
	}

	protected void showProgressDialog(String title, String message) {
		
	}
	protected void closeProgressDialog() {
	}
	private int pendingUploads = 0;
	private boolean uploadFailed = false;

	/**
	 * Counts down one finished upload; any single failure marks the whole batch as failed. For
	 * example, with 3 pending uploads where the second fails, the third callback reaches 0 and
	 * sends 100202 with the network tip.
	 */
	private void onUploadDone(boolean ok) {
		if (!ok) {
			uploadFailed = true;
		}
		// The pre-decrement makes the callback that brings the counter to 0 send exactly one
		// outcome message.
		if (--pendingUploads == 0) {
			if (uploadFailed) {
				resultString = getString(R.string.http_nocon);
				mHandler.sendEmptyMessage(100202);
			} else {
				mHandler.sendEmptyMessage(100206);
			}
		}
	}
	private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>();
	private ArrayList<RecordEntity> voiceEntities = new ArrayList<RecordEntity>();
	private ArrayList<ArticalEntity> articalEntities = new ArrayList<ArticalEntity>();
	/**
	 * Like setJsonData, but first removes CR and LF characters from content and leaves the id list
	 * unquoted. For example, ids "7," give "circularizeIds":7,}.
	 */
	private String getData() {
		StringBuffer sb = new StringBuffer();
		String context = content.replaceAll("(\r\n|\r|\n|\n\r)", "");
		sb.append(context);
		sb.append("\"circularizeIds\":" + circularizeIds);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 拼接附件所需的json数据
	 */
	private String getAttachData() {
		// Produces a one-element array holding an empty object, "[{}]".
		JSONArray array = new JSONArray();

		JSONObject json = new JSONObject();

		array.put(json);

		return array.toString();
	}
	// 回显预览数据
		private void openPrev() {
			// Restores the preview from the "purviewType" extra. "1" selects all, "2" self, "5"
			// workmates and "6" friends, each also stored in mPreviewType; any other value clears
			// every highlight.
			String preType = null;
			// 如果type是0
			if (mType.equals("0")) {
				preType = getIntent().getStringExtra("purviewType");
				// 所有人可见
				mTextView.setTextColor(Color.rgb(32, 124, 252));
				// 显示箭头（变为蓝色）
				mImageView.setVisibility(View.VISIBLE);
			} else {
				mTextView.setTextColor(Color.rgb(0, 0, 0));
				mImageView.setVisibility(View.INVISIBLE);
			}
			// When the extra is missing, only the first-row highlight set above remains.
			if (preType == null)
				return;
			// 按接收到的pretype设置预览类型并刷新显示
			if (preType.equals("1")) {
				mPreviewType = preType;
				allShow();
			} else if (preType.equals("2")) {
				mPreviewType = preType;
				myShow();
			} else if (preType.equals("5")) {
				mPreviewType = preType;
				worksShow();
			} else if (preType.equals("6")) {
				mPreviewType = preType;
				friendShow();
			} else {
				hideShow();
			}
		}

		/**
		 * Each of these highlight methods colours one row blue with its chevron shown and resets
		 * the other three rows to black with hidden chevrons; hideShow resets all four.
		 */
		private void allShow() {
			mTextView.setTextColor(Color.rgb(32, 124, 252));
			mImageView.setVisibility(View.VISIBLE);
			mTextView1.setTextColor(Color.rgb(0, 0, 0));
			mImageView1.setVisibility(View.INVISIBLE);
			mTextView2.setTextColor(Color.rgb(0, 0, 0));
			mImageView2.setVisibility(View.INVISIBLE);
			mTextView3.setTextColor(Color.rgb(0, 0, 0));
			mImageView3.setVisibility(View.INVISIBLE);
		}

		private void myShow() {
			mTextView1.setTextColor(Color.rgb(32, 124, 252));
			mImageView1.setVisibility(View.VISIBLE);
			mTextView.setTextColor(Color.rgb(0, 0, 0));
			mImageView.setVisibility(View.INVISIBLE);
			mTextView2.setTextColor(Color.rgb(0, 0, 0));
			mImageView2.setVisibility(View.INVISIBLE);
			mTextView3.setTextColor(Color.rgb(0, 0, 0));
			mImageView3.setVisibility(View.INVISIBLE);
		}

		private void friendShow() {
			mTextView2.setTextColor(Color.rgb(32, 124, 252));
			mImageView2.setVisibility(View.VISIBLE);
			mTextView.setTextColor(Color.rgb(0, 0, 0));
			mImageView.setVisibility(View.INVISIBLE);
			mTextView1.setTextColor(Color.rgb(0, 0, 0));
			mImageView1.setVisibility(View.INVISIBLE);
			mTextView3.setTextColor(Color.rgb(0, 0, 0));
			mImageView3.setVisibility(View.INVISIBLE);
		}

		private void worksShow() {
			mTextView3.setTextColor(Color.rgb(32, 124, 252));
			mImageView3.setVisibility(View.VISIBLE);
			mTextView.setTextColor(Color.rgb(0, 0, 0));
			mImageView.setVisibility(View.INVISIBLE);
			mTextView1.setTextColor(Color.rgb(0, 0, 0));
			mImageView1.setVisibility(View.INVISIBLE);
			mTextView2.setTextColor(Color.rgb(0, 0, 0));
			mImageView2.setVisibility(View.INVISIBLE);
		}

		private void hideShow() {
			mTextView3.setTextColor(Color.rgb(0, 0, 0));
			mImageView3.setVisibility(View.INVISIBLE);
			mTextView.setTextColor(Color.rgb(0, 0, 0));
			mImageView.setVisibility(View.INVISIBLE);
			mTextView1.setTextColor(Color.rgb(0, 0, 0));
			mImageView1.setVisibility(View.INVISIBLE);
			mTextView2.setTextColor(Color.rgb(0, 0, 0));
			mImageView2.setVisibility(View.INVISIBLE);
		}
	/**
	 * Position i selects row i and sets both mType and mPreviewType. Cases 0 and 1 rebuild
	 * circularizeIds from allData, while cases 2 and 3 keep whatever list was set before.
	 */
	private class UITableViewClickListener implements UITableView.ClickListener {
		// 点击时的操作
		@Override
		public void onClick(int paramInt) {
			switch (paramInt) {
			case 0:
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
				// Choosing a preset row removes the custom-selection subtitle.
				defineClear();
				circularizeIds = new StringBuffer();
				for (int i = 0; i < allData.size(); i++) {
					circularizeIds.append(allData.get(i).getIDS()).append(",");
				}
				return;
			case 1:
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
				circularizeIds = new StringBuffer();
				for (int i = 0; i < allData.size(); i++) {
					circularizeIds.append(allData.get(i).getIDS()).append(",");
				}
				return;
			case 2:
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
				for (Partner partner : Config.public_friends) {
				}
				return;
			case 3:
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
				for (Partner partner : Config.public_workmates) {
				}
				return;
			}
		}

	}

}
