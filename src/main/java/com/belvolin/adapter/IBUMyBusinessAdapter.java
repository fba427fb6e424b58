/*
 * Binds a list of business posts to list rows, recycling each row's views through a holder kept in
 * the view's tag. Every row shows one shared head image, the title and a trimmed creation time.
 * The entity's forward flag then picks one of two layouts. A forwarded post shows the source
 * author's head and text, and a tap opens the source post. An own post shows an image strip, a
 * nested comment list and a comment button. Taps on the comment button and on comments go to the
 * caller's handler as messages, and row taps start the detail activity.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolin.activity.IBUBusinessDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.MyBusinessEntity;
import com.garratia.ibu.view.MyListView;

import java.util.ArrayList;

public class IBUMyBusinessAdapter extends BaseAdapter {
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	/**
	 * Process-wide loader shared with the other adapters; per the library, it must be initialised
	 * before the first row calls displayImage.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * The constructor replaces this empty list with the caller's list by reference, so a null list
	 * makes getCount throw.
	 */
	private ArrayList<MyBusinessEntity> mBusinessList = new ArrayList<MyBusinessEntity>();
	/**
	 * Stays null until setHeadUrl is called; it is used for every row, not per entity.
	 */
	private String headUrl;
	
	/**
	 * These two fields only ever hold the adapters created for the most recently bound own-post
	 * row.
	 */
	private IBUBusinessImgAdapter imgAdapter;
	private IBUMyBusinessCommentAdapter comAdapter;
	
	/**
	 * Receives what=1 from the comment button here and is handed to each comment adapter, which
	 * sends what=2.
	 */
	private Handler handler;
	
	public IBUMyBusinessAdapter(Context context,
			ArrayList<MyBusinessEntity> mList,Handler handler) {
		mlayoutInflater = LayoutInflater.from(context);
		mBusinessList = mList;
		mContext = context;
		// The default head is shown while loading, for an empty URI and on failure; corners are
		// rounded with radius 8 and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(8)).build();
		
		this.handler = handler;
	}
	@Override
	public int getCount() {
		return mBusinessList.size();
	}
	@Override
	public Object getItem(int position) {
		return mBusinessList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyBusinessEntity entity = (MyBusinessEntity)getItem(position);
		// Only "1" selects the forwarded layout; any other value gives the own-post layout, and a
		// null flag throws at the equals call.
		final String forwordFlag = entity.getForwardFlag();
		View v;
		MyBusinessHolder myHolder;
		// A recycled view already carries its holder, so the findViewById lookups run once per
		// inflated row.
		if (convertView==null) {
			v = mlayoutInflater.inflate(R.layout.ibu_my_business_listitem, null);
			myHolder = new MyBusinessHolder();
			myHolder.mTextViewAuthor = (TextView) v.findViewById(R.id.ibu_bcircle_list_author);
			myHolder.mTextViewContent = (TextView)v.findViewById(R.id.ibu_bcircle_list_content);
			myHolder.mGridViewImage = (GridView)v.findViewById(R.id.ibu_bcircle_contact_gv);
			myHolder.mHSV = (HorizontalScrollView)v.findViewById(R.id.ibu_business_hsv);
			myHolder.mListViewComment = (MyListView)v.findViewById(R.id.ibu_business_comment);
			myHolder.mEditText = (Button) v.findViewById(R.id.ibu_myBusiness_send_comment);
			myHolder.mImgHead = (ImageView)v.findViewById(R.id.ibu_business_head);
			myHolder.mTextViewCreateDate = (TextView)v.findViewById(R.id.ibu_bcircle_list_time);
			myHolder.mLinearLayout = (LinearLayout)v.findViewById(R.id.ibu_my_business_ll_item);
			
			myHolder.mTextViewTips = (TextView)v.findViewById(R.id.ibu_my_busi_forword_tv1);
			myHolder.mImgHeadForword = (ImageView) v.findViewById(R.id.ibu_business_head_forword);
			myHolder.mTextViewContentForword = (TextView) v.findViewById(R.id.ibu_my_busi_forword_content);
			myHolder.mLinearLayoutForword = (LinearLayout) v.findViewById(R.id.ibu_my_business_forword_ll);
			v.setTag(myHolder);
		} else {
			v = convertView;
			myHolder = (MyBusinessHolder) v.getTag();
		}
		myHolder.mTextViewAuthor.setText(entity.title);
		String createDate = entity.getCreateDate();
		// A null or empty headUrl falls back to Config.EMPLOYEEIMAGE.
		if(headUrl != null && headUrl.length() > 0){
			imageLoader.displayImage(headUrl, myHolder.mImgHead,options,null);
		}else{
			imageLoader.displayImage(Config.EMPLOYEEIMAGE, myHolder.mImgHead,options,null);
		}
		if (forwordFlag.equals("1")) {
			myHolder.mHSV.setVisibility(View.GONE);
			myHolder.mListViewComment.setVisibility(View.GONE);
			myHolder.mEditText.setVisibility(View.GONE);
			myHolder.mTextViewTips.setVisibility(View.VISIBLE);
			myHolder.mLinearLayoutForword.setVisibility(View.VISIBLE);
			
			imageLoader.displayImage(MyFriendUntil.getHeadUrl(entity.getFromOwnerAccount()),
					myHolder.mImgHeadForword, options, null);
			myHolder.mTextViewContentForword.setText(entity.content);
			
			// In a forwarded row the forward note fills the main content view, while the forwarded
			// post's own text goes into the inner forward box.
			myHolder.mTextViewContent.setText(entity.getForwardNote());
			// Drops the first five and last three characters; for a 19-character value it keeps
			// characters 5 to 15, and a value shorter than 8 characters throws.
			myHolder.mTextViewCreateDate.setText(createDate.subSequence(5, createDate.length()-3));
			// Removes any listener left by an own-post bind of this recycled view, so the outer
			// row no longer opens a detail screen.
			myHolder.mLinearLayout.setOnClickListener(null);
			myHolder.mLinearLayoutForword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the source post's id rather than this entity's own id, with the same
					// type "2" used for own posts.
					String id = entity.getFromBusiWeiboId();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("type", "2");
					intent.putExtras(bundle);
					intent.setClass(mContext, IBUBusinessDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
		}else {
			// Every view that a forwarded bind may have hidden is made visible again, because the
			// row may be recycled from one.
			myHolder.mHSV.setVisibility(View.VISIBLE);
			myHolder.mListViewComment.setVisibility(View.VISIBLE);
			myHolder.mEditText.setVisibility(View.VISIBLE);
			myHolder.mTextViewContent.setVisibility(View.VISIBLE);
			myHolder.mLinearLayoutForword.setVisibility(View.GONE);
			myHolder.mTextViewTips.setVisibility(View.GONE);
			
			
			myHolder.mTextViewContent.setText(entity.content);
			myHolder.mTextViewCreateDate.setText(createDate.subSequence(5, createDate.length()-3));
			if(entity.imageEntities.size() > 0){
				myHolder.mHSV.setVisibility(View.VISIBLE);
				// Width is 52 dp per image; for example, 3 images give 156 dp, which becomes 234
				// px at density 1.5.
				int imgsize = dip2px(mContext,entity.imageEntities.size() * 52);
			    android.widget.LinearLayout.LayoutParams ll = new android.widget.LinearLayout.LayoutParams(imgsize,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		        myHolder.mGridViewImage.setLayoutParams(ll);
				// A new image adapter is created on each bind, so scrolling rebuilds the strip for
				// the row being shown.
				imgAdapter = new IBUBusinessImgAdapter(mContext,entity.imageEntities);
				myHolder.mGridViewImage.setAdapter(imgAdapter);
			}else {
				myHolder.mHSV.setVisibility(View.GONE);
			}
			
			
			if(entity.commentEntities.size() > 0){
				myHolder.mListViewComment.setVisibility(View.VISIBLE);
				// The same handler is passed down, so a tap on a comment reaches the caller as
				// what=2 with the comment ID.
				comAdapter = new IBUMyBusinessCommentAdapter(mContext,entity.commentEntities,handler);
				myHolder.mListViewComment.setAdapter(comAdapter);
			}else {
				myHolder.mListViewComment.setVisibility(View.GONE);
			}
			
			
			myHolder.mEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// what=1 carries the post ID and tells the caller the comment button was
					// pressed, as opposed to the what=2 sent for a comment tap.
					Message message = new Message();
					message.what = 1;
					message.obj = entity.getID();
					handler.sendMessage(message);
				}
			});
			
			
			myHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String id = entity.getID();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("type", "2");
					intent.putExtras(bundle);
					intent.setClass(mContext, IBUBusinessDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
		}			
		return v;
	}
	private class MyBusinessHolder{
		public TextView mTextViewCreateDate;
		public TextView mTextViewAuthor;
		public TextView mTextViewContent;
		public GridView mGridViewImage;
		public HorizontalScrollView mHSV;
		public MyListView mListViewComment;
		public Button mEditText;
		public ImageView mImgHead;
		public LinearLayout mLinearLayout,mLinearLayoutForword;
		
		public TextView mTextViewTips,mTextViewContentForword;
		public ImageView mImgHeadForword;
		
	}
	
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds positive results to the nearest pixel; for example,
		// 52 dp at density 1.5 gives 78.5, which becomes 78.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Affects every row; rows already drawn keep their old head until they are bound again.
	 */
	public void setHeadUrl(String url){
		this.headUrl = url;
	}
}
