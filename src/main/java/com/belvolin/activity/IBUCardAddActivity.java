/*
 * Lets the user create a new business card: editable rows are prefilled from the first locally
 * stored card, the user can add free title/content rows, and required fields are checked before
 * upload. onCreate builds the views, fills the three UITableViews and rebuilds any stored custom
 * rows. The save button runs validData, which also copies the field values into instance fields,
 * and then addOrUpdateCard posts them on a worker thread. Results come back through mHandler on
 * the UI thread. A successful add chains into addCardToMe, and only that second success closes the
 * screen with RESULT_OK.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.IListItem;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click listeners, the worker threads and mHandler.
 * getCardData reads the string fields on a worker thread after the save click has set them on the
 * UI thread.
 */
public class IBUCardAddActivity extends BaseActivity {
	/**
	 * Codes carried in Message.what from the worker threads to mHandler. The negative codes and
	 * 505 are used as bare literals alongside these constants.
	 */
	private static final int CARDS_ME_GET_KNOWLEDGE_SUCCESS = 100209;
	private static final int NETWORK_CONNECTION_FAILS = 100105;
	private static final int CARDS_KNOWLEDGE_FAILED = 100202;
	private static final int HTTP_TIMEOUT = 100104;
	private static final int CARDS_KNOWLEDGE_LIST = 1002;
	//添加名片成功
	private static final int ADD_CARD_SUCCESS = 6100111;
	//添加名片失败
	private static final int ADD_CARD_FAILTURE = 6100112;
	/**
	 * Replaced on each showProgressDialog call and set back to null by closeProgressDialog.
	 */
	private GarratiaProgressDialog pbDialog;
	/**
	 * The three tables hold the contact rows, the company rows, and the user-added title/content
	 * rows that the save button serializes.
	 */
	private UITableView mUITableView,mUITableView1,mUITableView2;
	private TextView mTextViewOther; 
	private ImageButton mImageButtonBack,mImageButtonAdd;
	private Button mImageButtonSave;
	private CircularImageView mHeadImage; 
	private EditText  mEditTextName,mEditTextCom,mEditTextPost,mEditTextPhone,mEditTextPhone2,
	mEditTextEmail,mEditTextTel,mEditTextFax,mEditTextNet,mEditTextPage;
	private LinearLayout llAdvocate;
	/**
	 * Filled by validData and the save click. getCardData later strips "+86" from phone,
	 * companyTel and companyFax and writes the result back into these fields.
	 */
	private String resultString,nickName,phone,companyName,userPost,email,companyTel,companyFax,web;
	private LayoutInflater mlayoutInflater;
	/**
	 * Prefill values copied from the stored card. They keep these empty defaults when no card is
	 * stored.
	 */
	private String mName = "",mPost = "",mPhone = "",mEmail = "",mTel = "",mCompany = "",mNet = "",
	                mFax = "",mHomePage = "", mCardsOther = "",mPhone2 = "";
	private DisplayImageOptions options; 
	private String mUserName;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String cardID,cardGroupID,locationName = "",phone2 = "";
	/**
	 * Holds the custom rows as bare JSON object text, or stays empty when the third table has no
	 * rows. getCardData embeds it without quoting.
	 */
	String cardOther = "";
	private int type = 0;
	private ViewItem emailViewItem,phoneViewItem,phoneViewItem2,telViewItem,faxViewItem,pageViewItem,comViewItem,netViewItem,postViewItem;
	/**
	 * setContentView must run before initView, because the findViewById calls need the layout.
	 * cardsOther runs last because it needs mCardsOther and mlayoutInflater, which intiData sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_card_detail_more);
		initView();
		intiData();
		cardsOther(mCardsOther);
	}
	
	/**
	 * Only looks up views. Content and listeners are attached in intiData, so that method must run
	 * after this one.
	 */
	void initView(){
		mHeadImage = (CircularImageView) findViewById(R.id.civ_ibu_card_detail_more_avatar);
		mUITableView = (UITableView)findViewById(R.id.utv_my_function1);
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_card_detail_more_btnback);
		mImageButtonSave = (Button) findViewById(R.id.ibu_card_detail_more_save);
		mImageButtonAdd = (ImageButton) findViewById(R.id.ibu_card_detail_more_add);
		mUITableView1 = (UITableView)findViewById(R.id.utv_my_function2);
		mTextViewOther = (TextView) findViewById(R.id.tv_ibu_card_detail_more_other);
		mUITableView2 = (UITableView)findViewById(R.id.utv_my_function3);
		llAdvocate = (LinearLayout)findViewById(R.id.ll_card_detail_more_advocate);
	}
	

	/**
	 * Builds every row of the first two tables, prefills them from the stored card and wires the
	 * back, save and add buttons.
	 */
	void intiData(){
		llAdvocate.setVisibility(View.GONE);
		mlayoutInflater = LayoutInflater.from(this);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.man) //显示准备图像，地点负荷图像或null，默认为空
	    .showImageForEmptyUri(R.drawable.man) //显示空Uri的图像，地点负荷图像或null
		.showImageOnFail(R.drawable.man) //显示错误的地方，负荷图像或null，默认为空
		.cacheInMemory(true) //是否缓存的内存，默认为假
		.cacheOnDisk(true) //是否缓存的SD卡，默认为假
		.build();
		mUserName ="cnkjdncscdsmckacml";
		mHeadImage.setImageResource(R.drawable.man);//设置默认的头像
		// Only the first card in the list is used for prefill. With an empty list every field
		// keeps its empty default and the avatar keeps the drawable set above.
		ArrayList<Card> mList = ChatRecordDao.getInstance().getCardList(this, mUserName);
		if (mList.size() > 0) {
			Card card = mList.get(0);
			String mLogoUrl = card.getImagePath();
			imageLoader.displayImage(mLogoUrl, mHeadImage, options, animateFirstListener);
			
			mName = card.getNickName();
			mPost = card.getUserPost();
			mPhone = card.getPhone();
			mEmail = card.getEmail();
			mTel = card.getCompanyTel();
			mCompany = card.getCompanyName();
			mNet = card.getHomePage();
			mFax = card.getCompanyFax();
			mHomePage = card.getHomePage();
			mCardsOther = card.getCardsOther();
			mPhone2 = card.getPhone2();
		}
		//cardView
		mUITableView.setItemHeight(px2dip(this, 50));
		//name
		RelativeLayout phoneView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView phoneViewTitleView = (TextView) phoneView.findViewById(R.id.tv_title);
		TextView xingView =(TextView) phoneView.findViewById(R.id.tv_xing);
		xingView.setVisibility(View.VISIBLE);
		phoneViewTitleView.setText("姓名");
		
		// The EditTexts are kept in fields because validData and the save click read their text
		// later.
		mEditTextName = (EditText) phoneView.findViewById(R.id.tv_subtitle);
		mEditTextName.setText(mName);
		ViewItem circleViewItem = new ViewItem(phoneView);
		circleViewItem.setClickable(false);
		mUITableView.addViewItem(circleViewItem);
		//post
		RelativeLayout postView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView emailViewTitleView = (TextView) postView.findViewById(R.id.tv_title);
		emailViewTitleView.setText("职位");
		TextView xingView1 = (TextView) postView.findViewById(R.id.tv_xing);
		xingView1.setVisibility(View.VISIBLE);
		mEditTextPost = (EditText) postView.findViewById(R.id.tv_subtitle);
		mEditTextPost.setText(mPost);
		postViewItem = new ViewItem(postView);
		postViewItem.setClickable(false);
		mUITableView.addViewItem(postViewItem);
		//phone
		RelativeLayout birthView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView birthViewTitleView = (TextView) birthView.findViewById(R.id.tv_title);
		birthViewTitleView.setText("手机");	
		TextView xingView2 = (TextView) birthView.findViewById(R.id.tv_xing);
		xingView2.setVisibility(View.VISIBLE);
		mEditTextPhone = (EditText) birthView.findViewById(R.id.tv_subtitle);
		mEditTextPhone.setText(mPhone);
		phoneViewItem = new ViewItem(birthView);
		phoneViewItem.setClickable(false);
		mUITableView.addViewItem(phoneViewItem);
		//phone2
		if(mPhone2.trim().length() > 0){
		RelativeLayout birthView2 = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView birthViewTitleView2 = (TextView) birthView2.findViewById(R.id.tv_title);
		birthViewTitleView2.setText("手机");	
		TextView xingView4 = (TextView) birthView.findViewById(R.id.tv_xing);
		xingView4.setVisibility(View.VISIBLE);
		mEditTextPhone2 = (EditText) birthView2.findViewById(R.id.tv_subtitle);
		mEditTextPhone2.setText(mPhone2);
		phoneViewItem2 = new ViewItem(birthView2);
		phoneViewItem2.setClickable(false);
		mUITableView.addViewItem(phoneViewItem2);
		}
		//B
		RelativeLayout bView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView bTitleView = (TextView) bView.findViewById(R.id.tv_title);
		bTitleView.setText("邮件");	
		mEditTextEmail = (EditText) bView.findViewById(R.id.tv_subtitle);
		mEditTextEmail.setText(mEmail);
		TextView xingView5 = (TextView) bView.findViewById(R.id.tv_xing);
		xingView5.setVisibility(View.VISIBLE);
		emailViewItem = new ViewItem(bView);
		emailViewItem.setClickable(false);
		mUITableView.addViewItem(emailViewItem);
		//pp
		RelativeLayout pView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView pPTitleView = (TextView) pView.findViewById(R.id.tv_title);
		pPTitleView.setText("电话");	
		mEditTextTel = (EditText) pView.findViewById(R.id.tv_subtitle);
		mEditTextTel.setText(mTel);
		telViewItem = new ViewItem(pView);
		telViewItem.setClickable(false);
		mUITableView.addViewItem(telViewItem);
		// Called once, after the last row of the first table has been added.
		mUITableView.commit();
		//cardView1
		mUITableView1.setItemHeight(px2dip(this, 50));
		mUITableView1.setClickable(false);
		//company
		RelativeLayout gView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView gTitleView = (TextView) gView.findViewById(R.id.tv_title);
		gTitleView.setText("公司");	
		mEditTextCom = (EditText) gView.findViewById(R.id.tv_subtitle);
		mEditTextCom.setText(mCompany);
		TextView xingView6 = (TextView) gView.findViewById(R.id.tv_xing);
		xingView6.setVisibility(View.VISIBLE);
		comViewItem = new ViewItem(gView);
		comViewItem.setClickable(false);
		mUITableView1.addViewItem(comViewItem);
		//net
		RelativeLayout nView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView nTitleView = (TextView) nView.findViewById(R.id.tv_title);
		nTitleView.setText("网址");	
		mEditTextNet = (EditText) nView.findViewById(R.id.tv_subtitle);
		mEditTextNet.setText(mNet);
		TextView xingView7 = (TextView) nView.findViewById(R.id.tv_xing);
		xingView7.setVisibility(View.VISIBLE);
		netViewItem = new ViewItem(nView);
		netViewItem.setClickable(false);
		mUITableView1.addViewItem(netViewItem);
		//fax
		RelativeLayout fView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView fTitleView = (TextView) fView.findViewById(R.id.tv_title);
		fTitleView.setText("传真");
		mEditTextFax = (EditText) fView.findViewById(R.id.tv_subtitle);
		mEditTextFax.setText(mFax);
		faxViewItem = new ViewItem(fView);
		faxViewItem.setClickable(false);
		mUITableView1.addViewItem(faxViewItem);
		//Page
		RelativeLayout hView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView hTitleView = (TextView) hView.findViewById(R.id.tv_title);
		hTitleView.setText("主页");
		mEditTextPage = (EditText) hView.findViewById(R.id.tv_subtitle);
		mEditTextPage.setText(mHomePage);
		TextView xingView8 = (TextView) hView.findViewById(R.id.tv_xing);
		xingView8.setVisibility(View.VISIBLE);
		pageViewItem = new ViewItem(hView);
		pageViewItem.setClickable(false);
		mUITableView1.addViewItem(pageViewItem);
		mUITableView1.commit();
		//other
		mUITableView2.setItemHeight(px2dip(this, 50));
		mUITableView2.setClickable(false);
		// Back just finishes the screen without setting a result.
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//保存修改的名片
		mImageButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validData both checks the fields and fills nickName, phone, companyName,
				// userPost, email and web. Nothing below runs when a required field is empty.
				if(validData()){
					// Each custom row becomes a titleN/contentN pair in one JSONObject, where N is
					// the row's position in the table.
					List<IListItem> mDefine = mUITableView2.getChildList();
					IListItem op = null;
					String title,content;
					if(mDefine.size() > 0){
						JSONArray array = new JSONArray();
						JSONObject json = new JSONObject();
						for(int i = 0; i < mDefine.size(); i++){
							op = mDefine.get(i);
							title = op.getDefineTitle().getText().toString().trim();
							content = op.getDefineContent().getText().toString().trim();
							// Example: a blank title in row 0 becomes 备注01, and one in row 2
							// becomes 备注21.
							if(title.trim().length() == 0){
								//默认赋值一个标题
								title = "备注" + i + "1";
							}
							// After the default title is applied, only an empty content can reach
							// the toast. The return then aborts the whole save: cardOther is left
							// unchanged and no request is sent.
							if(title.trim().length() == 0  || content.trim().length() == 0){
								Toast.makeText(IBUCardAddActivity.this, "名称和内容都不可以为空!!!", Toast.LENGTH_SHORT).show();
								return ;
							}
							try {
								json.put("title" + i, title);
								json.put("content" + i, content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Wrapping the object in a JSONArray and then cutting off the first and
						// last character turns [{...}] into the bare object text {...}.
						array.put(json);
						cardOther = array.toString();
						if(cardOther.length() > 0){
							cardOther = cardOther.substring(1, cardOther.length() -1);
						}
					}
					String s = UUID.randomUUID().toString();
					String s1 = s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18) + s.substring(19, 23) + s.substring(24);
					cardID = "";
					// cardGroupID is 000 only while the first-card flag in UserUtil is set. The
					// flag is cleared two steps below, before the request is sent, so it is
					// cleared even when the upload later fails.
					cardGroupID = UserUtil.getIsFirstCreateCard(IBUCardAddActivity.this)?"000":"";//判断名片夹id
					// The fields are read again here after validData. phone2 comes from the
					// optional second mobile row.
					nickName = mEditTextName.getText().toString().trim();
					phone = mEditTextPhone.getText().toString().trim();
					locationName = "";
					companyName = mEditTextCom.getText().toString().trim();
					userPost = mEditTextPost.getText().toString().trim();
					email = mEditTextEmail.getText().toString().trim();
					companyTel = mEditTextTel.getText().toString().trim();
					companyFax = mEditTextFax.getText().toString().trim();
					web = mEditTextNet.getText().toString().trim();
					phone2 = "";
					if(mEditTextPhone2 != null){
						phone2 = mEditTextPhone2.getText().toString().trim();
					}
					String imgPath = "",imgPathBig = "";//图片的地址或者是字符串的图片 
					
					cardJsonContent(cardID,cardGroupID, nickName,phone,locationName,companyName,userPost,email,companyTel,companyFax,
							web,imgPath,imgPathBig,cardOther,phone2);
					UserUtil.setIsIsFirstCreateCard(IBUCardAddActivity.this, false);
					// The progress dialog stays up until mHandler receives a final result. An add
					// success keeps it open through the addCardToMe request.
					showProgressDialog(getResources().getText(R.string.string_tip).toString(), getResources().getText(R.string.waiting_tip).toString());//显示进度条
					addOrUpdateCard();
				}
			}
		});
		//add other
		mImageButtonAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getVisibility returns 0 for VISIBLE and a positive value for INVISIBLE or GONE.
				// This shows the section label and the third table only when they are hidden.
				if(mTextViewOther.getVisibility() > 0){
					mTextViewOther.setVisibility(View.VISIBLE);
					mUITableView2.setVisibility(View.VISIBLE);
				}
				// Added rows use ibu_setting_item10, where the title is an editable field. The
				// ViewItem keeps the title, content and delete views so the save click can read
				// them back through getDefineTitle and getDefineContent.
				RelativeLayout zView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item10, null);
				EditText dTitleView = (EditText) zView.findViewById(R.id.tv_title);
				EditText mEditTextDefine1 = (EditText) zView.findViewById(R.id.tv_subtitle);
				ImageButton mImageButtonDel1 = (ImageButton) zView.findViewById(R.id.del);
				ViewItem zViewItem = new ViewItem(zView);
				zViewItem.setClickable(false);
				zViewItem.setDefineTitle(dTitleView);
				zViewItem.setDefineContent(mEditTextDefine1);
				zViewItem.setDelButton(mImageButtonDel1);
				zViewItem.setUITableView(mUITableView2);
				mUITableView2.addViewItem(zViewItem);
				mUITableView2.commitStep();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Multiplies by the display density and adds 0.5 before the int cast truncates, which rounds
	 * to the nearest integer. For example, 50 at density 2.75 gives 137.5 + 0.5 = 138.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}
	/**
	 * Builds one card as a JSONObject inside a JSONArray and returns the array text, such as
	 * [{"cardsId":"",...}]. cardsId and cardsGroupId are written empty, the location and advocate
	 * fields are empty, isSelf and isEdit are true, and ownerAccount comes from Config.USERNAME. A
	 * JSONException is only printed, so the array keeps whatever keys were put before the failure.
	 */
	private String cardJsonContent(String cardID,String cardGroupID,String nickName,String Phone,String locationName,
			String companyName,String userPost,String email,String companyTel,String companyFax,String web,
			String imgPath,String imgPathBig,String cardOther,String phone2) {

		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("cardsId", "");
			json.put("cardsGroupId",  "");
			json.put("nickName", nickName);
			json.put("userPost",  userPost);
			json.put("companyName", companyName);
			json.put("phone",  Phone);
			json.put("email",  email);
			json.put("companyTel", companyTel);
			json.put("companyFax", companyFax);
			json.put("homePage", web);
			json.put("locationx", "");
			json.put("locationy", "");
			json.put("locationName", locationName);
			json.put("imagePath", imgPath);
			json.put("imagePathBig", imgPathBig);
			json.put("cardsOther", cardOther);
			json.put("businessProposition", "");
			json.put("phone2", phone2);
			json.put("advocateMiniUrl1", "");
			json.put("advocateUrl1", "");
			json.put("advocateMiniUrl2", "");
			json.put("advocateUrl2", "");
			json.put("advocateMiniUrl3", "");
			json.put("advocateUrl3", "");
			json.put("advocateMiniUrl4", "");
			json.put("advocateUrl4", "");
			json.put("advocateMiniUrl5", "");
			json.put("advocateUrl5", "");
			json.put("isSelf", true);
			json.put("isEdit", true);
			json.put("ownerAccount", Config.USERNAME);
			json.put("notes", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		array.put(json);
		return array.toString();
	}
	//其他显示
	private void cardsOther(String cardsOther){
		JSONObject jo =  JsonUtils.getObject(cardsOther);
		// When JsonUtils returns null, no rows are added and the section keeps the visibility
		// declared in the layout.
		if(jo != null){
			mTextViewOther.setVisibility(View.VISIBLE);
			mUITableView2.setVisibility(View.VISIBLE);
		}
		else{
			return;
		}
		RelativeLayout zView = null;
		EditText dTitleView,mEditTextDefine1;
		String title,content;
		ImageButton mImageButtonDel1;
		ViewItem zViewItem;
		// 逐个读取 title0/content0 ...，读不到下一个时结束
		for(int i = 0; i < 99; i++){
			try {
				title = jo.getString("title" + i);
				content = jo.getString("content" + i);
				// A pair with an empty title is skipped without ending the loop, so later indices
				// still load.
				if(title.length() > 0){
					zView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item10, null);
					dTitleView = (EditText) zView.findViewById(R.id.tv_title);
					dTitleView.setText(title);
					mEditTextDefine1 = (EditText) zView.findViewById(R.id.tv_subtitle);
					mEditTextDefine1.setText(content);
					mImageButtonDel1 = (ImageButton) zView.findViewById(R.id.del);
					zViewItem = new ViewItem(zView);
					zViewItem.setClickable(false);
					zViewItem.setDefineTitle(dTitleView);
					zViewItem.setDefineContent(mEditTextDefine1);
					zViewItem.setDelButton(mImageButtonDel1);
					zViewItem.setUITableView(mUITableView2);
					mUITableView2.addViewItem(zViewItem);
					mUITableView2.commitStep();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
	}
	/**
	 * 拼接名片页面的数据
	 * @param cardsId
	 * @return
	 */
	private String getMeData(String cardsId){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"cardsId\":\""+cardsId+"\""); 
		sb.append("}");
		return sb.toString();
	}
	/**
	 * 将名片设置为我的名片
	 */
	private void addCardToMe(final String cardID){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String resultData = "";
				String code = "";
				Message message = new Message();
				try {
					// Posts to Config.IBU_SETMYCARD with the user name from Config; the last
					// argument is the CARDS_KNOWLEDGE_LIST constant.
					resultData = NetUtil.NewHttpPost(Config.IBU_SETMYCARD,getMeData(cardID),Config.USERNAME,CARDS_KNOWLEDGE_LIST);
					if(!"".equals(resultData)){
						JSONObject jo = null;
						try {
							// tip is kept in resultString because mHandler's
							// CARDS_KNOWLEDGE_FAILED branch shows it as the toast text.
							jo = JsonUtils.getObject(resultData);
							code = jo.getString("code");
							resultString = jo.getString("tip");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						// Server codes map to handler cases: 100 to success, 101 to -3, 202 to -1,
						// 106 to -2, and 505 stays 505. Any other code, including one left empty
						// by a parse failure, becomes CARDS_KNOWLEDGE_FAILED.
						if("100".equals(code)){
							message.what = CARDS_ME_GET_KNOWLEDGE_SUCCESS;
						}else if("101".equals(code)){
							message.what = -3;
						}else if("202".equals(code)){
							message.what = -1;
						}else if("106".equals(code)){
							message.what = -2;
						}else if("505".equals(code)){
							message.what = 505; 
						} else{
							message.what = CARDS_KNOWLEDGE_FAILED;
						}
					}
					else{
						// An empty response is treated as a failure as well.
						message.what = CARDS_KNOWLEDGE_FAILED;
					}
				} catch (SocketTimeoutException e) {// 当连接上URL, 但服务器上相应超时时抛出
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) { // 当设备网络不可用时抛出
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = CARDS_KNOWLEDGE_FAILED;
				}
				mHandler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * 拼接保存名片的数据
	 */
	private String getCardData() {
		StringBuffer sb = new StringBuffer();
		// Every occurrence of +86 is removed and the result is stored back in the field, so +86123
		// becomes 123.
		phone = phone.contains("+86") ? phone.replace("+86", "") : phone;
		companyTel = companyTel.contains("+86") ? companyTel.replace("+86", "") : companyTel;
		companyFax = companyFax.contains("+86") ? companyFax.replace("+86", "") : companyFax;
		sb.append("{");
		sb.append("\"cardsId\":\"" + ""+ "\",");
		sb.append("\"cardsGroupId\":\"" + ""+ "\",");
		sb.append("\"nickName\":" + JSONObject.quote(nickName) + ",");
		sb.append("\"userPost\":" + JSONObject.quote(userPost) + ",");
		sb.append("\"companyName\":" + JSONObject.quote(companyName) + ",");
		sb.append("\"phone\":" + JSONObject.quote(phone) + ",");
		sb.append("\"email\":" + JSONObject.quote(email) + ",");
		sb.append("\"companyTel\":" + JSONObject.quote(companyTel) + ",");
		sb.append("\"companyFax\":" + JSONObject.quote(companyFax) + ",");
		sb.append("\"homePage\":" + JSONObject.quote(web) + ",");
		sb.append("\"locationx\":\"" + ""+ "\",");
		sb.append("\"locationy\":\"" + ""+ "\",");
		sb.append("\"locationName\":\"" + ""+ "\",");
		sb.append("\"imagePath\":\"" + ""+ "\",");
		sb.append("\"imagePathBig\":\"" + ""+ "\",");
		sb.append("\"phone2\":\"" + ""+ "\",");
		sb.append("\"advocate\":\"" + ""+ "\",");
		sb.append("\"advocateMiniUrl1\":\"" + ""+ "\",");
		sb.append("\"advocateUrl1\":\"" + ""+ "\",");
		sb.append("\"advocateMiniUrl2\":\"" + ""+ "\",");
		sb.append("\"advocateUrl2\":\"" + ""+ "\",");
		sb.append("\"advocateMiniUrl3\":\"" + ""+ "\",");
		sb.append("\"advocateUrl3\":\"" + ""+ "\",");
		sb.append("\"advocateMiniUrl4\":\"" + ""+ "\",");
		sb.append("\"advocateUrl4\":\"" + ""+ "\",");
		sb.append("\"advocateMiniUrl5\":\"" + ""+ "\",");
		sb.append("\"advocateUrl5\":\"" + ""+ "\",");
		// An empty cardOther is written as an empty JSON string. Otherwise it is already object
		// text, such as {"title0":"a","content0":"b"}, and goes in unquoted as a nested object.
		if(cardOther.length() == 0){
			sb.append("\"cardsOther\":\"" + cardOther + "\"");
		}
		else{
			sb.append("\"cardsOther\":" + cardOther);
		}
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Uploads the body from getCardData on a worker thread. The Message comes from
	 * mHandler.obtainMessage, so sendToTarget delivers it to that handler.
	 */
	private void addOrUpdateCard() {
	        
		new Thread(new Runnable() {

			@Override
			public void run() {
				String resultData = "";
				String code = "";
				Message message = mHandler.obtainMessage();
				try {
					resultData = NetUtil.NewHttpPost(Config.IBU_ADDSAVECARD, getCardData(),
							Config.USERNAME, CARDS_KNOWLEDGE_LIST); 
					// When the response is empty or its code matches none of the listed ones, what
					// keeps its initial value 0, which mHandler handles in its default branch.
					if (!resultData.equals("")) {
						JSONObject jo = null;
						try {
							jo = JsonUtils.getObject(resultData);
							code = jo.getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
							// On 100 the new id is read from cardsId and carried in obj for
							// addCardToMe. A JSONException here falls to the general catch and
							// becomes ADD_CARD_FAILTURE.
							if ("100".equals(code)) {
								message.what = ADD_CARD_SUCCESS;
								String cardid = jo.getString("cardsId");
								message.obj = cardid;
							} else if ("101".equals(code)) {
								message.what = -3;
							} else if ("106".equals(code)) {
								message.what = -2;
							} else if ("202".equals(code)) {
								message.what = -1;
							} else if ("505".equals(code)) {
								message.what = 505;
							}
					}
				} catch (SocketTimeoutException e) {// 当连接上URL, 但服务器上相应超时时抛出
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;
				} catch (ConnectException e) { // 当设备网络不可用时抛出
					message.what = NETWORK_CONNECTION_FAILS;
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = ADD_CARD_FAILTURE;
				} 
				message.sendToTarget();
			}
		}).start();
	}
	/**
	 * Created during activity construction without an explicit Looper, so it uses the main
	 * thread's looper. handleMessage therefore runs on the UI thread, where toasts, dialogs and
	 * finish are allowed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// An add success keeps the progress dialog open and starts the second request, which
			// sets the new card as the user's own.
			case ADD_CARD_SUCCESS:
				String cardID = (String) msg.obj;
				addCardToMe(cardID);
				break;
			case ADD_CARD_FAILTURE:
				closeProgressDialog();
				Toast.makeText(IBUCardAddActivity.this,"添加名片失败", Toast.LENGTH_SHORT).show();
				break;
			// Final success: sends the UPLOADSCARD broadcast, returns RESULT_OK to the caller and
			// closes the screen.
			case CARDS_ME_GET_KNOWLEDGE_SUCCESS:
				closeProgressDialog();
				Intent uploadIntent = new Intent();
				uploadIntent.setAction("UPLOADSCARD");
				sendBroadcast(uploadIntent);
				Intent intent = new Intent();
				intent.setClass(IBUCardAddActivity.this, IBUCardActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				break;
			// -1 comes from server code 202. It shows the session message and switches to the
			// login screen.
			case -1:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.session_tip,android.widget.Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(IBUCardAddActivity.this, LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			// -2 comes from server code 106 and only closes the dialog.
			case -2:
				closeProgressDialog();
				break;
			// -3 comes from server code 101. It sends the user to login only when Config.USERNAME
			// is null or blank; otherwise it just closes the dialog.
			case -3:
				closeProgressDialog();
				if(Config.USERNAME == null || Config.USERNAME
						.trim().equals("")){
					closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(),LoginActivity.class);
					startActivity(intent2);
					finish();
				}
				break;
			case HTTP_TIMEOUT:
				closeProgressDialog();
				Toast.makeText(IBUCardAddActivity.this,R.string.http_timeout,android.widget.Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS:
				closeProgressDialog();
				Toast.makeText(IBUCardAddActivity.this,R.string.http_nocon,android.widget.Toast.LENGTH_SHORT).show();
				break;
			// The toast text is the tip that addCardToMe saved in resultString.
			case CARDS_KNOWLEDGE_FAILED:
				closeProgressDialog();
				Toast.makeText(IBUCardAddActivity.this, resultString,android.widget.Toast.LENGTH_SHORT).show();
				break;
			// 505 shows the login limitation message and switches to the login screen.
			case 505:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(),R.string.login_limitation, Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(it);	
				finish();
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * show progress dialog
	 * 
	 * @param title
	 * @param message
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
	 * clean progressDialog
	 */
	protected void closeProgressDialog() {
		if (pbDialog != null && pbDialog.isShowing()) {
			pbDialog.dismiss();
			pbDialog = null;
		}
	}
	/**
	 * Checks the fields in this order: name, mobile, company, post, email, the 网址 row, then the 主页
	 * row. It stops at the first empty one and shows a blocking dialog. Along the way it stores
	 * the trimmed values in nickName, phone, companyName, userPost, email and web.
	 */
	private boolean validData(){
		nickName = mEditTextName.getText().toString().trim();
		if(nickName.length() == 0){
			showTips("姓名不可以是空！！！");
			return false;
		}
		phone = mEditTextPhone.getText().toString().trim();
		if(phone.length() == 0){
			showTips("手机不可以是空！！！");
			return false;
		}
		companyName = mEditTextCom.getText().toString().trim();
		if(companyName.length() == 0){
			showTips("公司名称不可以是空！！！");
			return false;
		}
		userPost = mEditTextPost.getText().toString().trim();
		if(userPost.length() == 0){
			showTips("职位不可以是空！！！");
			return false;
		}
		email = mEditTextEmail.getText().toString().trim();
		if(email.length() == 0){
			showTips("邮件不可以是空！！！");
			return false;
		}
		web = mEditTextNet.getText().toString().trim();
		if(web.length() == 0){
			showTips("主页不可以是空！！！");
			return false;
		}
		String page = mEditTextPage.getText().toString().trim();
		if(page.length() == 0){
			showTips("网址不可以是空！！！");
			return false;
		}
		return true;
	}
	/**
	 * Shows an alert that cannot be cancelled. Its confirm button has an empty handler, and
	 * AlertDialog dismisses itself on a button click.
	 */
	private void showTips(String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content).setCancelable(false).setPositiveButton("确认",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
