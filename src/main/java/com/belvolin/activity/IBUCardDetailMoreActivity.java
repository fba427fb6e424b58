/*
 * Shows one stored business card for editing and saves it, including its fields, custom note rows,
 * avatar and up to five advocate images. onCreate loads the first card that matches the "userName"
 * extra into string fields, builds editable rows from them, and then fills the custom rows and the
 * image strip. The save click rebuilds the card as JSON. An unsynced card or the user's own card
 * is written straight to the local card store. For a card owned by another account, the notes are
 * posted to the server first, and the card is stored only when a success reply comes back. Worker
 * threads hand their results to mHandler, whose message codes drive toasts, dialog closing, image
 * viewing and store updates on the main thread.
 */
package com.belvolin.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolin.adapter.IBUCardAdvocateImgAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.JsonUtils;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.common.util.MyWallUntil;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.location.common.constants.AppConstants;
import com.garratia.ibu.location.common.entity.Card;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.PublicImg;
import com.garratia.ibu.view.CircularImageView;
import com.garratia.ibu.view.HorizontalListView;
import com.garratia.ibu.view.GarratiaProgressDialog;
import com.garratia.ibu.view.uitableview.IListItem;
import com.garratia.ibu.view.uitableview.UITableView;
import com.garratia.ibu.view.uitableview.ViewItem;
import com.brinevo.ibu.activity.CustomGallery;
import com.brinevo.ibu.activity.CustomGalleryActivity;
import com.brinevo.ibu.activity.Display_Activity;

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

public class IBUCardDetailMoreActivity extends BaseActivity{
	/* 网络链接超时 */
	private static final int HTTP_TIMEOUT = 100104;
	/* 无网络情况 */
	private static final int NETWORK_CONNECTION_FAILS = 100105;
	/* 名片 */
	private static final int CARDS_KNOWLEDGE_LIST = 1002;
	/* 修改名片成功 */
	private static final int CARD_MODIFY_SUCCESS = 800110;
	/* 修改名片异常 */
	private static final int CARD_MODIFY_FAILTURE = 800111;
	
	
	/**
	 * Set by showProgressDialog and nulled by closeProgressDialog, so only one dialog is tracked
	 * at a time.
	 */
	private GarratiaProgressDialog pbDialog;
	
	/**
	 * Request code for the multi-pick gallery that handler code 100 opens. onActivityResult tells
	 * it apart from RESULT_LOAD_IMAGE (3) and RESULT_LOAD_PICTURE (4).
	 */
	private static final int request_album = 2;

	private CircularImageView mHeadImage;
	private String mUserName;
	private LayoutInflater mlayoutInflater;
	private UITableView mUITableView;
	private DisplayImageOptions options;
	private ImageButton mImageButtonBack;
	private Button mImageButtonSave;
	private ImageButton mImageButtonAdd;
	private UITableView mUITableView1;
	private TextView mTextViewOther;
	private UITableView mUITableView2;
	private EditText mEditTextName;
	private EditText mEditTextPhone;
	private EditText mEditTextPhone2;
	private EditText mEditTextEmail;
	private EditText mEditTextTel;
	private EditText mEditTextCom;
	private EditText mEditTextNet;
	private EditText mEditTextFax;
	private EditText mEditTextPage;
	private EditText etAdvocate;
	private HorizontalListView horizontalListView;
	private IBUCardAdvocateImgAdapter adapter;

	private ImageButton btnPre,btnNext;
	
	private ViewItem phoneViewItem;
	private ViewItem phoneViewItem2;
	private ViewItem emailViewItem;
	private ViewItem telViewItem;
	private ViewItem comViewItem;
	private ViewItem netViewItem;
	private ViewItem faxViewItem;
	private ViewItem pageViewItem;
	private ViewItem postViewItem;
	
	private EditText mEditTextPost;
	
	/**
	 * The first card the store returned for mUserName in intiData. It stays null when nothing
	 * matched, which cardJsonContent and handler code 400 check for.
	 */
	private Card card;
	private LinearLayout llAdvocate;
	/**
	 * Viewer URL list, rebuilt each time handler code 200 arrives.
	 */
	private String[] urls;

	
	
	/**
	 * intiData copies card values into these fields. They keep their empty defaults when no card
	 * matched, and the rows are then built from those defaults.
	 */
	private String mName = "";
	private String mPost = "";
	private String mPhone = "";
	private String mEmail = "";
	private String mTel = "";
	private String mCompany = "";
	private String mNet = "";
	private String mFax = "";
	private String mHomePage = "";
	private String mCardsOther = "";
	private String mPhone2 = "";
	private String mAdvocate = "";
	
	/**
	 * Mini and full URLs for the five advocate image slots. myAdvocate turns each slot whose mini
	 * URL is non-empty into a coop entry.
	 */
	private String advocateMiniUrl1 = "";
	private String advocateUrl1 = "";
	private String advocateMiniUrl2 = "";
	private String advocateUrl2 = "";
	private String advocateMiniUrl3 = "";
	private String advocateUrl3 = "";
	private String advocateMiniUrl4 = "";
	private String advocateUrl4 = "";
	private String advocateMiniUrl5 = "";
	private String advocateUrl5 = "";
	/**
	 * When this is non-null and differs from Config.USERNAME, three things change: the note
	 * replaces the other-fields text, saving goes through the server, and no dialog is shown right
	 * after the click.
	 */
	private String ownerAccount = "";
	
	/**
	 * Holds the card JSON that the save click builds for another owner's card. It waits here until
	 * mHandler gets CARD_MODIFY_SUCCESS and writes it to the store.
	 */
	private String exchangeCardJson = "";

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Entries for the advocate image strip: up to five images with type 1, then one type-0 add
	 * tile while fewer than five images are held. The save loop, cardJsonContent, handler code 200
	 * and onActivityResult all rely on this layout.
	 */
	private ArrayList<PublicImg> coop=new ArrayList<PublicImg>();
	/**
	 * isMyCard is read from the intent in myAdvocate and gates the image strip and advocate
	 * queuing. isSelf and isEdit are copied from the card and written back as loaded in the card
	 * JSON.
	 */
	private boolean isMyCard = false;
	private boolean isSelf = false;
	private boolean isEdit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The call order matters. initView finds the views that intiData fills. intiData sets
		// mlayoutInflater and mCardsOther, which cardsOther uses, and the advocate URL fields,
		// which myAdvocate reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibu_card_detail_more);
		initView();
		intiData();
		cardsOther(mCardsOther);
		myAdvocate();
	}

	/**
	 * Looks up the views from the layout set in onCreate; every later step works through these
	 * references.
	 */
	void initView() {
		mHeadImage = (CircularImageView) findViewById(R.id.civ_ibu_card_detail_more_avatar);
		mUITableView = (UITableView) findViewById(R.id.utv_my_function1);
		mImageButtonBack = (ImageButton) findViewById(R.id.ibu_card_detail_more_btnback);
		mImageButtonSave = (Button) findViewById(R.id.ibu_card_detail_more_save);
		mImageButtonAdd = (ImageButton) findViewById(R.id.ibu_card_detail_more_add);
		mUITableView1 = (UITableView) findViewById(R.id.utv_my_function2);
		mTextViewOther = (TextView) findViewById(R.id.tv_ibu_card_detail_more_other);
		mUITableView2 = (UITableView) findViewById(R.id.utv_my_function3);
		llAdvocate = (LinearLayout) findViewById(R.id.ll_card_detail_more_advocate);
		etAdvocate = (EditText) findViewById(R.id.et_card_detail_more_Advocate);
		horizontalListView = (HorizontalListView) findViewById(R.id.hlv_card_detail_more_pics);
		btnPre = (ImageButton) findViewById(R.id.btn_card_detail_more_pre);
		btnNext = (ImageButton) findViewById(R.id.btn_card_detail_more_next);
	}

	/**
	 * Loads the card and sets the avatar, then copies card values into fields. It builds the fixed
	 * rows of the first two tables and wires the back, save, add and avatar clicks.
	 */
	void intiData() {
		mlayoutInflater = LayoutInflater.from(this);
		// The same placeholder drawable is shown while loading, for an empty URI and on failure;
		// results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.man) // 加载中默认图
				.showImageForEmptyUri(R.drawable.man) // 链接地址为空默认图
				.showImageOnFail(R.drawable.man) // 加载错误时默认图
				.cacheInMemory(true).cacheOnDisk(true).build();

		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry a "userName" extra. It keys every card-store lookup here
		// and in the save click.
		mUserName = bundle.getString("userName");
		
		// Only the first matching card is used. With an empty list, card stays null and the rows
		// below show the empty defaults.
		final ArrayList<Card> mList = ChatRecordDao.getInstance().getCardList(this, mUserName);
		if (mList.size() > 0) {
			card = mList.get(0);
			String mLogoUrl = card.getImagePath();
			// Falls back to the large image path when the small one is null or empty.
			if(mLogoUrl == null || mLogoUrl.length() == 0){
				mLogoUrl = card.getImagePathBig();
			}
			
			String attend = card.getAttentAccount();
			// If the card's attended account is a buddy or workmate, that contact's head image is
			// shown instead of the card logo.
			if(attend != null && attend.length() > 0 && MyFriendUntil.isMyBuddyOrWorkmate(attend)){
				String headUrl = MyFriendUntil.getHeadUrl(attend);
				imageLoader.displayImage(headUrl, mHeadImage, options, null);
			}else{
				imageLoader.displayImage(mLogoUrl, mHeadImage, options, animateFirstListener);
			}
			mName = card.getNickName();
			mPost = card.getUserPost();
			mPhone = card.getPhone();
			
			
			mEmail = card.getEmail();
			mTel = card.getCompanyTel();
			mCompany = card.getCompanyName();
			// The web address row and the home page row are both filled from getHomePage.
			mNet = card.getHomePage();
			mFax = card.getCompanyFax();
			mHomePage = card.getHomePage();
			
			mCardsOther = card.getCardsOther();
			mPhone2 = card.getPhone2();
			mAdvocate = card.getAdvocate();
			
			advocateMiniUrl1 = card.getAdvocateMiniUrl1();
			advocateUrl1 = card.getAdvocateUrl1();
			
			advocateMiniUrl2 = card.getAdvocateMiniUrl2();
			advocateUrl2 = card.getAdvocateUrl2();
			
			advocateMiniUrl3 = card.getAdvocateMiniUrl3();
			advocateUrl3 = card.getAdvocateUrl3();
			
			advocateMiniUrl4 = card.getAdvocateMiniUrl4();
			advocateUrl4 = card.getAdvocateUrl4();
			
			advocateMiniUrl5 = card.getAdvocateMiniUrl5();
			advocateUrl5 = card.getAdvocateUrl5();
			ownerAccount = card.getOwnerAccount();
			
			isSelf = card.isSelf();
			isEdit = card.isEdit();
			// For a card owned by another account, the note replaces the other-fields text that
			// cardsOther later parses into custom rows.
			if(ownerAccount != null && !ownerAccount.equals(Config.USERNAME)){
				mCardsOther = card.getNote();
			}
		}

		// Each row height is px2dip(50), which is 50 times the display density, rounded; at
		// density 3.0 that gives 150.
		mUITableView.setItemHeight(px2dip(this, 50));
		// Each fixed row inflates the same item layout and sets its title label. It keeps a field
		// reference to the row's EditText so the save click can read the value back.
		RelativeLayout phoneView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView phoneViewTitleView = (TextView) phoneView.findViewById(R.id.tv_title);
		phoneViewTitleView.setText("姓名");

		mEditTextName = (EditText) phoneView.findViewById(R.id.tv_subtitle);
		mEditTextName.setText(mName);

		ViewItem circleViewItem = new ViewItem(phoneView);
		circleViewItem.setClickable(false);

		mUITableView.addViewItem(circleViewItem);
		
		RelativeLayout postView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView emailViewTitleView = (TextView) postView.findViewById(R.id.tv_title);
		emailViewTitleView.setText("职位");

		mEditTextPost = (EditText) postView.findViewById(R.id.tv_subtitle);
		mEditTextPost.setText(mPost);
		
		postViewItem = new ViewItem(postView);
		postViewItem.setClickable(false);
		mUITableView.addViewItem(postViewItem);

		
		RelativeLayout birthView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView birthViewTitleView = (TextView) birthView.findViewById(R.id.tv_title);
		birthViewTitleView.setText("手机");

		mEditTextPhone = (EditText) birthView.findViewById(R.id.tv_subtitle);
		mEditTextPhone.setText(mPhone);

		phoneViewItem = new ViewItem(birthView);
		phoneViewItem.setClickable(false);
		mUITableView.addViewItem(phoneViewItem);

		// The second phone row is added only when the card has a non-blank second number.
		// Otherwise mEditTextPhone2 stays null and the save click sends an empty phone2.
		if(mPhone2.trim().length() > 0){
			RelativeLayout birthView2 = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
			TextView birthViewTitleView2 = (TextView) birthView2.findViewById(R.id.tv_title);
			birthViewTitleView2.setText("手机");
	
			mEditTextPhone2 = (EditText) birthView2.findViewById(R.id.tv_subtitle);
			mEditTextPhone2.setText(mPhone2);
	
			phoneViewItem2 = new ViewItem(birthView2);
			phoneViewItem2.setClickable(false);
			mUITableView.addViewItem(phoneViewItem2);
		}
		
		RelativeLayout bView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView bTitleView = (TextView) bView.findViewById(R.id.tv_title);
		bTitleView.setText("邮件");

		mEditTextEmail = (EditText) bView.findViewById(R.id.tv_subtitle);
		mEditTextEmail.setText(mEmail);

		emailViewItem = new ViewItem(bView);
		emailViewItem.setClickable(false);
		mUITableView.addViewItem(emailViewItem);

		RelativeLayout pView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView pPTitleView = (TextView) pView.findViewById(R.id.tv_title);
		pPTitleView.setText("电话");

		mEditTextTel = (EditText) pView.findViewById(R.id.tv_subtitle);
		mEditTextTel.setText(mTel);

		telViewItem = new ViewItem(pView);
		telViewItem.setClickable(false);
		mUITableView.addViewItem(telViewItem);

		mUITableView.commit();

		mUITableView1.setItemHeight(px2dip(this, 50));
		mUITableView1.setClickable(false);

		RelativeLayout gView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView gTitleView = (TextView) gView.findViewById(R.id.tv_title);
		gTitleView.setText("公司");

		mEditTextCom = (EditText) gView.findViewById(R.id.tv_subtitle);
		mEditTextCom.setText(mCompany);

		comViewItem = new ViewItem(gView);
		comViewItem.setClickable(false);
		mUITableView1.addViewItem(comViewItem);

		RelativeLayout nView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView nTitleView = (TextView) nView.findViewById(R.id.tv_title);
		nTitleView.setText("网址");

		mEditTextNet = (EditText) nView.findViewById(R.id.tv_subtitle);
		mEditTextNet.setText(mNet);

		netViewItem = new ViewItem(nView);
		netViewItem.setClickable(false);
		mUITableView1.addViewItem(netViewItem);

		RelativeLayout fView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView fTitleView = (TextView) fView.findViewById(R.id.tv_title);
		fTitleView.setText("传真");

		mEditTextFax = (EditText) fView.findViewById(R.id.tv_subtitle);
		mEditTextFax.setText(mFax);

		faxViewItem = new ViewItem(fView);
		faxViewItem.setClickable(false);
		mUITableView1.addViewItem(faxViewItem);

		RelativeLayout hView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item9, null);
		TextView hTitleView = (TextView) hView.findViewById(R.id.tv_title);
		hTitleView.setText("主页");

		mEditTextPage = (EditText) hView.findViewById(R.id.tv_subtitle);
		mEditTextPage.setText(mHomePage);

		pageViewItem = new ViewItem(hView);
		pageViewItem.setClickable(false);
		mUITableView1.addViewItem(pageViewItem);

		mUITableView1.commit();

		// This third table holds the custom title/content rows; it starts empty and is filled by
		// cardsOther and the add button.
		mUITableView2.setItemHeight(px2dip(this, 50));
		mUITableView2.setClickable(false);

		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mImageButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Serializes the custom rows, in row order, into one JSON object with the keys
				// title0, content0, title1, content1 and so on. cardsOther reads the same keys
				// back.
				List<IListItem> mDefine = mUITableView2.getChildList();
				String cardOther = "";
				if (mDefine.size() > 0) {
					JSONArray array = new JSONArray();
					JSONObject json = new JSONObject();
					for (int i = 0; i < mDefine.size(); i++) {
						IListItem op = mDefine.get(i);
						String title = op.getDefineTitle().getText().toString().trim();
						String content = op.getDefineContent().getText().toString().trim();
						// A blank title is replaced by a default label followed by the index and
						// "1"; index 2, for example, gets the label plus "21". In effect, only a
						// blank content stops the save with a toast.
						if (title.trim().length() == 0) {
							title = "备注" + i + "1";
						}
						if (title.trim().length() == 0 || content.trim().length() == 0) {
							Toast.makeText(IBUCardDetailMoreActivity.this, "名称和内容都不可以为空!!!", Toast.LENGTH_SHORT).show();
							return;
						} else {
							try {
								json.put("title" + i, title);
								json.put("content" + i, content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// The object is wrapped in a one-element array and the outer brackets are then
					// cut off, leaving only the object text. For example,
					// [{"title0":"a","content0":"b"}] becomes {"title0":"a","content0":"b"}. With
					// no custom rows, cardOther stays empty.
					array.put(json);
					cardOther = array.toString();
					if(cardOther.length() > 0){
						cardOther = cardOther.substring(1, cardOther.length() - 1);
					}
				}
				
				// Re-reads the card from the store rather than using the card field. Its ids,
				// location and image paths are combined with the edited text.
				ArrayList<Card> lCard = ChatRecordDao.getInstance().getCardList(IBUCardDetailMoreActivity.this, mUserName);
				if (lCard.size() > 0) {
					Card card = lCard.get(0);
					String cardID = card.getCardsID();
					String cardGroupID = card.getCardsGroupId();
					String nickName = mEditTextName.getText().toString().trim();
					String phone = mEditTextPhone.getText().toString().trim();
					String locationName = card.getLocationName();
					String companyName = mEditTextCom.getText().toString().trim();
					String userPost = mEditTextPost.getText().toString().trim();
					String email = mEditTextEmail.getText().toString().trim();
					String companyTel = mEditTextTel.getText().toString().trim();
					String companyFax = mEditTextFax.getText().toString().trim();
					String web = mEditTextNet.getText().toString().trim();
					String businessProposition = etAdvocate.getText().toString().trim();
					String phone2 = "";
					if(mEditTextPhone2 != null){
						phone2 = mEditTextPhone2.getText().toString().trim();
					}
					String imgPath = card.getImagePath();
					String imgPathBig = card.getImagePathBig();
					
					
					// cardOther is passed as both the cardsOther value and the notes value of the
					// JSON.
					String cardJson = cardJsonContent(
							cardID, cardGroupID, nickName, phone, locationName, companyName, userPost, email,
							companyTel, companyFax, web, imgPath, imgPathBig, cardOther,phone2,businessProposition,cardOther);

					// An empty cards id marks a card not yet synced to the server, so only its
					// stored content is replaced.
					if(card.getCardsID().equals("")){
						//名片未同步 名片还未上传
						ChatRecordDao.getInstance().updateCardContent(IBUCardDetailMoreActivity.this,mUserName,cardJson);
					}else{
						// For another owner's card, the server must accept the notes first; the
						// JSON waits in exchangeCardJson until mHandler gets CARD_MODIFY_SUCCESS.
						if(ownerAccount != null && !ownerAccount.equals(Config.USERNAME)){
							exchangeCardJson = cardJson;
							modifyExchangeCard(mUserName,ownerAccount,cardOther);
						}else{
							//名片已同步 名片已上传 还未本地上传
							ChatRecordDao.getInstance().updateCard(IBUCardDetailMoreActivity.this,mUserName,cardJson,"4");
							notifyToUpdate();
						}
					}
	
				}
				
				// A strip entry counts as a new local pick when its type is above zero and its URL
				// does not start with "http". Each such entry is queued with the card id from
				// MyWallUntil, and the upload flag is set.
				if(isMyCard){
					for (int i = 0; i < coop.size(); i++) {
						PublicImg p=coop.get(i);
						if(p.getImgUrl() != null && !p.getImgUrl().startsWith("http") && p.getType() > 0){
							ChatRecordDao.getInstance().addAdvocate(IBUCardDetailMoreActivity.this,MyWallUntil.getCardID(),
									MyWallUntil.getCardID(),p.getImgUrl(),p.getImgUrl(),"1");
							
							MyWallUntil.setUploadAdvocate(true);
						}
					}
				}
				// The closing dialog is shown here only when the card has no owner or belongs to
				// Config.USERNAME. The server path shows its own dialog on success.
				if(ownerAccount == null || ownerAccount.equals(Config.USERNAME)){
					showCardTips("保存我的名片信息成功");
				}
			}

		});

		mImageButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getVisibility returns 0 for VISIBLE and 4 or 8 for INVISIBLE or GONE, so the
				// header and table are revealed only while hidden.
				if(mTextViewOther.getVisibility() > 0){
					mTextViewOther.setVisibility(View.VISIBLE);
					mUITableView2.setVisibility(View.VISIBLE);
				}
				// Adds an empty custom row with editable title and content, linked to its delete
				// button and to the third table.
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

		
		// Tapping the avatar opens the choice between taking and picking a photo.
		mHeadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editBackGround();
			}
		});

	}
	
	/**
	 * Shows the advocate section only when the intent's "isMyCard" extra is true. It then builds
	 * coop from the five slots in order, skipping any slot whose mini URL is null or empty. For
	 * example, if only slots 1 and 3 are filled, coop holds two images followed by the add tile.
	 */
	private void myAdvocate(){
		isMyCard = getIntent().getBooleanExtra("isMyCard", false);
		if(isMyCard){
			llAdvocate.setVisibility(View.VISIBLE);
			if(advocateMiniUrl1 != null && advocateMiniUrl1.length() > 0){
				PublicImg publicImg=new PublicImg();
				publicImg.setImgUrl(advocateUrl1);
				publicImg.setMiniImgUrl(advocateMiniUrl1);
				publicImg.setType(1);
				publicImg.setStatus(0);
				coop.add(publicImg);
			}
			if(advocateMiniUrl2 != null && advocateMiniUrl2.length() > 0){
				PublicImg publicImg=new PublicImg();
				publicImg.setImgUrl(advocateUrl2);
				publicImg.setMiniImgUrl(advocateMiniUrl2);
				publicImg.setType(1);
				publicImg.setStatus(0);
				coop.add(publicImg);
			}
			if(advocateMiniUrl3 != null && advocateMiniUrl3.length() > 0){
				PublicImg publicImg=new PublicImg();
				publicImg.setImgUrl(advocateUrl3);
				publicImg.setMiniImgUrl(advocateMiniUrl3);
				publicImg.setType(1);
				publicImg.setStatus(0);
				coop.add(publicImg);
			}
			if(advocateMiniUrl4 != null && advocateMiniUrl4.length() > 0){
				PublicImg publicImg=new PublicImg();
				publicImg.setImgUrl(advocateUrl4);
				publicImg.setMiniImgUrl(advocateMiniUrl4);
				publicImg.setType(1);
				publicImg.setStatus(0);
				coop.add(publicImg);
			}
			if(advocateMiniUrl5 != null && advocateMiniUrl5.length() > 0){
				PublicImg publicImg=new PublicImg();
				publicImg.setImgUrl(advocateUrl5);
				publicImg.setMiniImgUrl(advocateMiniUrl5);
				publicImg.setType(1);
				publicImg.setStatus(0);
				coop.add(publicImg);
			}
			// The type-0 add tile goes last, and only while there is room for another image.
			if(coop.size() < 5){
				PublicImg publicImg=new PublicImg();
				publicImg.setType(0);
				publicImg.setStatus(0);
				coop.add(publicImg);
			}
			// The adapter receives coop and mHandler. onActivityResult changes coop and then posts
			// code 3 so the adapter redraws.
			adapter=new IBUCardAdvocateImgAdapter(this, coop,mHandler);
			adapter.setLongClickEnable(true);
			horizontalListView.setAdapter(adapter);
			etAdvocate.setText(mAdvocate);
			
			// The arrows pass px2dip(40) to scrollTo, negated for the previous arrow; at density
			// 2.0 this gives 80.5, truncated to 80, so -80 and 80.
			btnPre.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					horizontalListView.scrollTo(0 - px2dip(IBUCardDetailMoreActivity.this,40));		
				}
			});
			
			btnNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					horizontalListView.scrollTo(px2dip(IBUCardDetailMoreActivity.this,40));		
				}
			});
		}else{
			llAdvocate.setVisibility(View.GONE);
		}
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
	 * Multiplies the value by the display density and adds 0.5 before the int cast, which rounds
	 * positive results to the nearest integer. For example, 50 at density 2.75 gives 137.5 + 0.5 =
	 * 138.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

	
	/**
	 * Returns the card as a one-element JSON array string. Ids come from the card field (empty
	 * when it is null) and the location coordinates are empty. Advocate slot N reads coop entry
	 * N-1 when coop is that long. Mini URLs, and the full URLs of slots 2 to 5, are filled only
	 * when the entry's type is above zero; otherwise they are empty. A JSONException is printed,
	 * and the array is still returned with whatever keys were set.
	 */
	private String cardJsonContent(String cardID, String cardGroupID, String nickName, String phone,
			String locationName, String companyName, String userPost, String email,
			String companyTel, String companyFax, String homePage, String imagePath, String imagePathBig,
			String cardsOther,String phone2,String businessProposition,String notes) {

		JSONArray array = new JSONArray();

		JSONObject json = new JSONObject();

		try {
			json.put("cardsId", card !=null ? card.getCardsID():"");
			json.put("cardsGroupId", card !=null ? card.getCardsGroupId():"");
			json.put("nickName", nickName);
			json.put("userPost", userPost);
			json.put("companyName", companyName);
			json.put("phone", phone);
			json.put("email", email);
			json.put("companyTel", companyTel);
			json.put("companyFax", companyFax);
			json.put("homePage", homePage);
			json.put("locationx", "");
			json.put("locationy", "");
			json.put("locationName", locationName);
			json.put("imagePath", imagePath);
			json.put("imagePathBig", imagePathBig);
			json.put("businessProposition", businessProposition);
			json.put("cardsOther", cardsOther);
			json.put("phone2", phone2);
			json.put("businessProposition", businessProposition);
			
			String miniUrl1 ="";
			if(coop.size() > 0 && coop.get(0).getType() > 0){
				 miniUrl1 = coop.get(0).getMiniImgUrl();
			}
			json.put("advocateMiniUrl1", miniUrl1);
			String url1 = "";
			if(coop.size() > 0){
				 url1 = coop.get(0).getImgUrl();
			}
			if(coop.size() > 0 && coop.get(0).getType() > 0){
				 url1 = coop.get(0).getImgUrl();
			}
			json.put("advocateUrl1", url1);
			
			String miniUrl2 ="";
			if(coop.size() > 1 && coop.get(1).getType() > 0){
				 miniUrl2 = coop.get(1).getMiniImgUrl();
			}
			json.put("advocateMiniUrl2", miniUrl2);
			String url2 = "";
			if(coop.size() > 1 && coop.get(1).getType() > 0){
				if(coop.size() > 1){
					 url2 = coop.get(1).getImgUrl();
				}else{
					url2 = "";
				}
			}
			json.put("advocateUrl2", url2);
			
			String miniUrl3 = "";
			if(coop.size() > 2 && coop.get(2).getType() > 0){
				 miniUrl3 = coop.get(2).getMiniImgUrl();
			}
			json.put("advocateMiniUrl3", miniUrl3);
			String url3 = "";
			if(coop.size() > 2 && coop.get(2).getType() > 0){
				if(coop.size() > 2){
					url3 = coop.get(2).getImgUrl();
				}else{
					url3 = "";
				}
			}
			json.put("advocateUrl3", url3);
			
			String miniUrl4 = "";
			if(coop.size() > 3 && coop.get(3).getType() > 0){
				 miniUrl4 = coop.get(3).getMiniImgUrl();
			}
			json.put("advocateMiniUrl4", miniUrl4);
			String url4 = "";
			if(coop.size() > 3 && coop.get(3).getType() > 0){		
				if(coop.size() > 3){
					url4 = coop.get(3).getImgUrl();
				}else{
					url4 = "";
				}
			}
			json.put("advocateUrl4", url4);
			
			String miniUrl5 ="";
			if(coop.size() > 4 && coop.get(4).getType() > 0){
				miniUrl5 = coop.get(4).getMiniImgUrl();
			}
			json.put("advocateMiniUrl5", miniUrl5);
			String url5 = "";
			if(coop.size() > 4 && coop.get(4).getType() > 0){
				if(coop.size() > 4){
					url5 = coop.get(4).getImgUrl();
				}else{
					url5 = "";
				}
			}
			json.put("advocateUrl5", url5);
			
			// These flags and the owner are written back as loaded, so the stored card keeps them
			// after an edit.
			json.put("isSelf", isSelf);
			json.put("isEdit", isEdit);
			json.put("ownerAccount", ownerAccount);
			json.put("notes", notes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		array.put(json);

		return array.toString();
	}


	
	/**
	 * Adds one editable row per titleN/contentN pair, reading N upward from 0. getString throws on
	 * the first missing key, which ends the method, so nothing after a gap is read and at most 99
	 * pairs are read. A pair with an empty title is skipped, but the loop continues. When
	 * JsonUtils.getObject returns null, nothing is added.
	 */
	private void cardsOther(String cardsOther){
		JSONObject jo = JsonUtils.getObject(cardsOther);
		if(jo != null){
			mTextViewOther.setVisibility(View.VISIBLE);
			mUITableView2.setVisibility(View.VISIBLE);
			for(int i = 0;i < 99; i++){
				try {
					String title = jo.getString("title" + i);
					String content = jo.getString("content" + i);
					if(title.length() > 0){
						RelativeLayout zView = (RelativeLayout) mlayoutInflater.inflate(R.layout.ibu_setting_item10, null);
						EditText dTitleView = (EditText) zView.findViewById(R.id.tv_title);
						dTitleView.setText(title);

						EditText mEditTextDefine1 = (EditText) zView.findViewById(R.id.tv_subtitle);
						mEditTextDefine1.setText(content);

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
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	/**
	 * Built during field initialization on the main thread, so its callbacks run there. Returning
	 * false lets the Handler's own handleMessage run after this callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// -3 stands for the server's "101" reply.
			case -3:
				closeProgressDialog();
				Toast.makeText(getApplication(), R.string.get_list_pramater_error, Toast.LENGTH_SHORT).show();
				break;
			// Code 100 opens the multi-pick gallery; its result comes back under request_album.
			case 100:
				Intent imageIntent=new Intent("luminous.ACTION_MULTIPLE_PICK");
				imageIntent.setClass(IBUCardDetailMoreActivity.this, CustomGalleryActivity.class);
				imageIntent.putExtra("type", 1);
				startActivityForResult(imageIntent, request_album);
				break;
			// Code 200 opens the full-screen viewer at the position in msg.obj, showing the image
			// URLs from coop.
			case 200:
				int position=(Integer) msg.obj;
				// The last coop entry is left out of the viewer list when it is the add tile.
				int imgCount = coop.get(coop.size()-1).getType() > 0 ? coop.size() : coop.size()-1;
				urls=new String[imgCount];
				String imgUrl;
				String url;
				// Each entry up to imgCount must have a non-null image URL, because startsWith is
				// called on it.
				for (int i = 0; i < imgCount; i++) {
					imgUrl=coop.get(i).getImgUrl();
					if(imgUrl.startsWith("http")){
						url=imgUrl;
					}else{
						// Local paths get a "file://" prefix so they are passed on as file URIs.
						// Remote "http" URLs pass through unchanged.
						url="file://".concat(imgUrl);
					}
					urls[i]=url;
				}
				
				Intent intent = new Intent(IBUCardDetailMoreActivity.this, Display_Activity.class);   
		        intent.putExtra("iv_point",urls);
		        intent.putExtra("tv_point", position);
		        startActivity(intent);
		        break;
			// Code 3 redraws the strip after onActivityResult has changed coop.
			case 3:	
				adapter.notifyDataSetChanged();
				break;
				
			// Code 400 carries a local picture path from onActivityResult. It shows that picture
			// as the avatar. When a card exists, it also marks the card with sync state "3",
			// stores the path as the card's image and broadcasts UPLOADSCARD.
			case 400:
				String picPath=(String) msg.obj;
				imageLoader.displayImage("file://" + picPath, mHeadImage, options, animateFirstListener);
				
				if(card != null){
					ChatRecordDao.getInstance().updateCardSync(IBUCardDetailMoreActivity.this, card.getUUID(), "3");
					ChatRecordDao.getInstance().updateCardImg(IBUCardDetailMoreActivity.this, card.getUUID(), "file:/" + picPath);
					
					Intent _intent = new Intent();    
					_intent.setAction("UPLOADSCARD");      
					sendBroadcast(_intent);
				}
			
				
				break;
				
			case HTTP_TIMEOUT://链接超时  
				closeProgressDialog();
				Toast.makeText(IBUCardDetailMoreActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_CONNECTION_FAILS://无网络情况
				closeProgressDialog();
				Toast.makeText(IBUCardDetailMoreActivity.this, R.string.http_nocon, Toast.LENGTH_SHORT).show();
				
				break;

			// -1, -2 and 505 stand for the server's "202", "106" and "505" replies; they share the
			// failure toast with CARD_MODIFY_FAILTURE.
			case -1:
			case -2:
			case 505:
			case CARD_MODIFY_FAILTURE:// 名片修改失败
				
				closeProgressDialog();
				
				Toast.makeText(IBUCardDetailMoreActivity.this, "修改名片失败", Toast.LENGTH_SHORT).show();
				break;
			// The held card JSON goes to the store, with sync state "0", only after the server
			// accepts. The update broadcasts and the closing dialog follow.
			case CARD_MODIFY_SUCCESS:
				closeProgressDialog();
				ChatRecordDao.getInstance().updateCard(IBUCardDetailMoreActivity.this,mUserName,exchangeCardJson,"0");
				notifyToUpdate();
				showCardTips("名片修改成功!!!");
				break;
			default:
				break;
			}

			return false;
		}
	});
	
	/**
	 * The dialog cannot be cancelled with back; its one button finishes the activity, so every
	 * save that reaches this point ends the screen.
	 */
	private void showCardTips(String content){
		// 显示提示，确认后关闭页面
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(content).setCancelable(false)
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					finish();
					
				
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
	}
	
	/**
	 * Extends the library's listener, which has empty callbacks, and its completion override also
	 * does nothing.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}
	/**
	 * Routes results by request code; any result other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			
			if (requestCode == request_album) {
				
				Bundle bundle = data.getExtras();
				
				// Drops the last coop entry before appending the picks; that entry is the add tile
				// while fewer than five images are held. Picks beyond five in total are discarded,
				// and a new tile is appended if room remains. For example, two images plus the
				// tile and three picks give five images and no tile.
				coop.remove(coop.size()-1);
				ArrayList<PublicImg> mCoop=new ArrayList<PublicImg>();
				ArrayList<CustomGallery> photoList = bundle.getParcelableArrayList("images");
				for (CustomGallery ig : photoList) {
					PublicImg publicImg=new PublicImg();
					publicImg.setType(1);
					publicImg.setStatus(1);
					publicImg.setMiniImgUrl(ig.getThumbPath());
					publicImg.setImgUrl(ig.getSdCardPath());
					if (coop.size() < 5) {
						coop.add(publicImg);
					}
				}
				if (coop.size() < 5) {
					PublicImg publicImg=new PublicImg();
					publicImg.setType(0);
					coop.add(publicImg);
				}
				// Posts code 3 so the adapter redraws from the changed coop.
				Message msg=mHandler.obtainMessage(3);
				msg.sendToTarget();

			}else if (requestCode == RESULT_LOAD_IMAGE) {
				// Resolves the gallery URI to a file path off the main thread by querying the
				// MediaStore DATA column. The path goes back through code 400; nothing is sent
				// when the row or the column is missing.
				new Thread() {

					@Override
					public void run() {
						if (data != null) {
							Message msg = mHandler.obtainMessage(400);
							Uri selectedImage = data.getData();
							String[] filePathColumn = { MediaStore.Images.Media.DATA };

							Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
							try {
								if (cursor.moveToFirst()) {
									int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
									if (columnIndex >= 0) {
										String picturePath = cursor.getString(columnIndex);
										msg.obj = picturePath;
										msg.sendToTarget();
									}
								}
							} finally {
								cursor.close();
							}

						}
					}

				}.start();

			} else if (requestCode == RESULT_LOAD_PICTURE) {
				// The camera wrote to the file named in doTakePhoto, so the path is rebuilt from
				// PHOTO_DIR and the static mFileImageName rather than taken from data.
				new Thread() {
					@Override
					public void run() {
						Message msg = mHandler.obtainMessage(400);
						msg.obj = AppConstants.PHOTO_DIR + "/" + mFileImageName;
						msg.sendToTarget();
					}
				}.start();
		
			}
		}
	}
	/**
	 * Request codes for gallery picks and camera captures, checked in onActivityResult alongside
	 * request_album (2).
	 */
	private static int RESULT_LOAD_IMAGE = 3;
	private static int RESULT_LOAD_PICTURE = 4;

	/**
	 * Offers take-photo or pick-photo in a list dialog, which is dismissed before the choice is
	 * acted on. Taking a photo needs mounted external storage; otherwise a toast is shown.
	 */
	void editBackGround() {
		String[] choices = new String[2];
		choices[0] = getString(R.string.take_photo);
		choices[1] = getString(R.string.pick_photo);
		final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");

		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
					case 0:
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							doTakePhoto();
						} else {
							Toast.makeText(IBUCardDetailMoreActivity.this, "无内存卡", Toast.LENGTH_LONG).show();
						}
						break;
					case 1:
						doPickPhotoFromGallery();
						break;
				}
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * If no app handles the picker, the exception is only printed and nothing else happens.
	 */
	private void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

		}
	}

	// 调取相册的方法

	private static Intent getPhotoPickIntent() {
		// Any image type may come back as a content URI, which onActivityResult resolves to a
		// path.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Name of the file the camera is told to write. It is static so the result branch can rebuild
	 * the path, and each new capture overwrites it.
	 */
	private static String mFileImageName;

	/**
	 * Creates PHOTO_DIR if it is missing, names a new jpg file inside it and starts the camera
	 * with RESULT_LOAD_PICTURE.
	 */
	protected void doTakePhoto() {
		try {
			File mCurrentPhotoFile = new File(AppConstants.PHOTO_DIR);
			if (!mCurrentPhotoFile.exists()) {
				boolean iscreat = mCurrentPhotoFile.mkdirs();
				Log.e("YAO", "" + iscreat);
			}
			// (Math.random() * 9 + 1) lies in [1, 10); multiplied by 1000 and truncated, it gives
			// 1000 to 9999, which is appended as text after the millisecond time.
			mFileImageName = System.currentTimeMillis() + String.valueOf((int) ((Math.random() * 9 + 1) * 1000)) + ".jpg";
			File mCurrentPhotoFile1 = new File(mCurrentPhotoFile, mFileImageName);
			
			Intent intent = getTakePickIntent(mCurrentPhotoFile1);
			startActivityForResult(intent, RESULT_LOAD_PICTURE);

		} catch (ActivityNotFoundException e) {
			// Without an app for the capture intent, only a toast is shown.
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * EXTRA_OUTPUT asks the camera to write the full image to f, which is why the result branch
	 * does not read the path from the returned intent.
	 */
	private Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	/**
	 * Shows a progress dialog, then posts the exchange data on a worker thread and sends mHandler
	 * one message. Reply code "100" maps to CARD_MODIFY_SUCCESS, and "101", "202", "106" and "505"
	 * map to -3, -1, -2 and 505. A timeout or connection exception maps to HTTP_TIMEOUT or
	 * NETWORK_CONNECTION_FAILS. Any other code, an empty reply or another exception maps to
	 * CARD_MODIFY_FAILTURE. Each of these handler cases closes the dialog.
	 */
	private void modifyExchangeCard(final String cardID,final String ownerAccount,final String notes) {
		  showProgressDialog(getResources().getText(R.string.string_tip).toString(),
	       	  			getResources().getText(R.string.waiting_tip).toString());
	        new Thread(new Runnable() {
	              @Override
				public void run() {
				String code = "";
	            Message message = mHandler.obtainMessage();
				try {
					String res = NetUtil.NewHttpPost(
			                Config.EXCHANGE_CARD_MODIFY,
			                getExchangeData(cardID,ownerAccount,notes), Config.USERNAME,
			               CARDS_KNOWLEDGE_LIST);
					// A non-empty reply is parsed for its "code" field; a JSONException leaves
					// code empty, which falls through to CARD_MODIFY_FAILTURE.
					if (!"".equals(res)) {
						try {
							code = JsonUtils.getObject(res).getString("code");
						} catch (JSONException e) {
							System.out.println("" + e.getMessage());
						}
						if ("100".equals(code)) {
							message.what = CARD_MODIFY_SUCCESS;
							// 提交成功
						} else if ("101".equals(code)) {
							// 参数为空
							message.what = -3;
						} else if ("202".equals(code)) {
							message.what = -1;
						} else if ("106".equals(code)) {
							message.what = -2;
						} else if ("505".equals(code)) {
							message.what = 505;
						} else {
							message.what = CARD_MODIFY_FAILTURE;//回执异常
						}

					} else {
						message.what = CARD_MODIFY_FAILTURE;
					}

				} catch (SocketTimeoutException e) {
					System.out.println("" + e.getMessage());
					message.what = HTTP_TIMEOUT;//链接超时
				} catch (ConnectException e) {
					message.what = NETWORK_CONNECTION_FAILS;//无网络情况
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
					message.what = CARD_MODIFY_FAILTURE;
				}

				mHandler.sendMessage(message);

			}

		}).start();

	}
	/**
	 * Builds the JSON by string concatenation. cardsId and ownerAccount go between quotes without
	 * escaping, so they must not contain quotes or backslashes. Empty notes become a quoted empty
	 * string; non-empty notes are inserted as is and must already be JSON text. For example, notes
	 * {"title0":"a","content0":"b"} end the body with "notes":{"title0":"a","content0":"b"}}.
	 */
	private String getExchangeData(String cardsId, String ownerAccount,String notes) {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"cardsId\":\"" + cardsId + "\",");
		sb.append("\"ownerAccount\":\"" + ownerAccount + "\",");
		if(notes.length() == 0){
			sb.append("\"notes\":\"" + notes +"\"");
		}else{
			sb.append("\"notes\":" + notes);
		}
		sb.append("}");
		return sb.toString();

	}
	
	
	/**
	 * Replaces pbDialog with a new dialog. A touch outside does not dismiss it, but the back key
	 * can.
	 */
	protected void showProgressDialog(String title, String msg){   
		pbDialog = new GarratiaProgressDialog(this);  
		pbDialog.setTitle(title);  
		pbDialog.setMessage(msg);  
		pbDialog.setCanceledOnTouchOutside(false);
		pbDialog.show();  
		pbDialog.setCancelable(true);
	}

	/**
	 * Dismisses and forgets the dialog only while it is showing, so repeated calls from handler
	 * cases do nothing.
	 */
	protected void closeProgressDialog(){   
		if (pbDialog!=null && pbDialog.isShowing()){   
			pbDialog.dismiss();   
			pbDialog = null;  
		}   
	}

	/**
	 * Sends the download-sync broadcast first, then the upload broadcast.
	 */
	private void notifyToUpdate(){
		Intent intent = new Intent();    
		intent.setAction("DOWNLOADSCARDALLSYNC");      
		sendBroadcast(intent);
		
		Intent _intent = new Intent();    
		_intent.setAction("UPLOADSCARD");      
		sendBroadcast(_intent);
	}
}
