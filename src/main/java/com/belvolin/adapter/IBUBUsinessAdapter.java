/*
 * Binds business-circle posts to expandable list rows showing a day and a year/month label. Posts
 * whose forward flag is "1" show the forwarder's title and note, the original owner's head image
 * through Universal Image Loader, and a nested block that opens the original post. Other posts
 * show title, content, an author line and a horizontal image grid sized by image count. A CheckBox
 * writes the expand state into the entity and refreshes the list, and the rebind shows or hides
 * the extra parts. Tapping the row opens IBUBusinessDetailActivity with an id and type "0".
 */
package com.belvolin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolin.activity.IBUBusinessDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.BusinessEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能:商圈
 */
public class IBUBUsinessAdapter extends BaseAdapter{

	private LayoutInflater mlayoutInflater;
	private Context mContext;
	/**
	 * Replaced by a new IBUBusinessImgAdapter on every bind of a non-forwarded post.
	 */
	private IBUBusinessImgAdapter imgAdapter;
	private ArrayList<BusinessEntity> mBusinessList = new ArrayList<BusinessEntity>();
	
	/**
	 * Its onLoadingComplete is empty, so the image loads behave as with a plain
	 * SimpleImageLoadingListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public IBUBUsinessAdapter(Context context, ArrayList<BusinessEntity> mBusinessList) {
		mlayoutInflater = LayoutInflater.from(context);
		this.mBusinessList = mBusinessList;
		mContext = context;
		// default_head is shown while loading, for an empty URI and on failure; images are cached
		// in memory and on disk and drawn with rounded corners of radius 8.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_head)
		.showImageForEmptyUri(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(8)).build();
	}
	
	public int getCount() {
		return mBusinessList.size();
	}
	
	public Object getItem(int position) {
		return mBusinessList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
			View v;
			ViewHolder holder;
		// Final so the click listeners keep this row's entity after the view is recycled.
		final BusinessEntity entity = (BusinessEntity) getItem(position);
		if(convertView == null){
			 v=mlayoutInflater.inflate(R.layout.ibu_business_circle_listitem, null);
			 holder = new ViewHolder();
			 holder.mTextViewDay = (TextView)v.findViewById(R.id.ibu_bcircle_list_day);
			 holder.mTextViewMonthYear = (TextView)v.findViewById(R.id.ibu_bcircle_list_monthyear);
			 holder.mTextViewTitle = (TextView)v.findViewById(R.id.ibu_bcircle_list_title);
			 holder.mTextViewContent = (TextView)v.findViewById(R.id.ibu_bcircle_list_content);
			 holder.mGridViewImage = (GridView)v.findViewById(R.id.ibu_bcircle_contact_gv);
			 holder.mCheckBox = (CheckBox)v.findViewById(R.id.ibu_bcircle_check);
			 holder.mHSV = (HorizontalScrollView)v.findViewById(R.id.ibu_business_hsv);
			 holder.mTextViewAuthor=(TextView)v.findViewById(R.id.ibu_bcircle_list_author);
			 holder.mLinearLayout = (LinearLayout)v.findViewById(R.id.ibu_business_ll_item);
			 holder.mImgHeadForword=(ImageView)v.findViewById(R.id.ibu_business_head_forword);
			 holder.mTextViewContentForword=(TextView)v.findViewById(R.id.ibu_my_busi_forword_content);
			 holder.mLinearLayoutForword=(LinearLayout)v.findViewById(R.id.ibu_my_business_forword_ll);
			 v.setTag(holder);
		}else{
			// 如果有缓存的convertView，直接拿来使用  
			  v=convertView;
			  holder=(ViewHolder) v.getTag();
		}
		holder.mTextViewDay.setText(entity.day);
		holder.mTextViewMonthYear.setText(entity.year+"年"+entity.month+"月");
		// The flag must be non-null; any value other than "1" is treated as an original post.
		if (entity.getForwardFlag().equals("1")) {//转发
			holder.mHSV.setVisibility(View.GONE);
			holder.mTextViewAuthor.setVisibility(View.GONE);
			holder.mLinearLayoutForword.setVisibility(View.VISIBLE);
			holder.mTextViewTitle.setText(entity.author+"转发了一条商圈");
			holder.mTextViewContent.setText(entity.getForwardNote());
			// The head image belongs to the original owner's account, not to the forwarding
			// author.
			imageLoader.displayImage(
					MyFriendUntil.getHeadUrl(entity.getFromOwnerAccount()),
					holder.mImgHeadForword, options,
					animateFirstListener);
			holder.mTextViewContentForword.setText(entity.content);
			// Cleared before setChecked so that restoring this entity's state on a recycled view
			// does not fire the previous row's listener, which would write into another entity and
			// refresh the list.
			holder.mCheckBox.setOnCheckedChangeListener(null);
			holder.mCheckBox.setChecked(entity.isExpand);
	        // A collapsed forwarded post hides the forwarded block again, overriding the VISIBLE
	        // set above.
	        if (entity.isExpand) {
	        	holder.mTextViewContent.setSingleLine(false);
	        	holder.mLinearLayoutForword.setVisibility(View.VISIBLE);
			}else {
				holder.mLinearLayoutForword.setVisibility(View.GONE);
				holder.mTextViewContent.setSingleLine(true);
			}
	        // The nested block opens the original post via getFromBusiWeiboId, while the outer row
	        // opens the forwarding post's own id.
	        holder.mLinearLayoutForword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id=entity.getFromBusiWeiboId();
					Intent intent=new Intent();
					Bundle bundle = new Bundle();
	        		bundle.putString("id",id);
	        		bundle.putString("type", "0");  
	        		intent.putExtras(bundle);
					intent.setClass(mContext, IBUBusinessDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
	        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The refresh rebinds every visible row, which applies the new expand state to
					// this one.
					mBusinessList.get(position).isExpand = isChecked;
					notifyDataSetChanged();
				}
			});
	        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String id=entity.getID();
					Intent intent=new Intent();
					Bundle bundle = new Bundle();
	        		bundle.putString("id",id);
	        		bundle.putString("type", "0");  
	        		intent.putExtras(bundle);
					intent.setClass(mContext, IBUBusinessDetailActivity.class);
					mContext.startActivity(intent);
				}
			});
		}else {
		// Visibility is set again because a recycled view may come from a forwarded row that hid
		// these parts.
		holder.mHSV.setVisibility(View.VISIBLE);
		holder.mTextViewAuthor.setVisibility(View.VISIBLE);
		holder.mLinearLayoutForword.setVisibility(View.GONE);
		holder.mTextViewTitle.setText(entity.title);
		holder.mTextViewContent.setText(entity.content);
		holder.mTextViewAuthor.setText("由 "+entity.author+" 发布");
		// Each image gets 52dp of grid width; for 3 images, 156dp at density 2.0 gives 156 * 2 +
		// 0.5 = 312.5, cast to 312 px.
		int width=dip2px(mContext,entity.imageEntities.size()*52);
		LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.mGridViewImage.setLayoutParams(ll);
		imgAdapter=new IBUBusinessImgAdapter(mContext, entity.imageEntities);
		holder.mGridViewImage.setAdapter(imgAdapter);
		holder.mCheckBox.setOnCheckedChangeListener(null);
		holder.mCheckBox.setChecked(entity.isExpand);
        if (entity.isExpand) {
        	// Expanded posts with no images still hide the scroll view, so no empty strip appears.
        	if (entity.imageEntities.size()==0) {
    			holder.mHSV.setVisibility(View.GONE);
    		}else {
    			holder.mHSV.setVisibility(View.VISIBLE);
    		}   
        	holder.mTextViewAuthor.setVisibility(View.VISIBLE);
        	holder.mTextViewContent.setSingleLine(false);
		}else {
			// Collapsed posts hide images and the author line and keep the content to one line.
			holder.mHSV.setVisibility(View.GONE);
			holder.mTextViewAuthor.setVisibility(View.GONE);
			holder.mTextViewContent.setSingleLine(true);
		}

		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mBusinessList.get(position).isExpand = isChecked;
				notifyDataSetChanged();
			}
		});
		// Opens the post itself by its own id, with the same extras as the forwarded branch.
		holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id=entity.getID();
				Intent intent=new Intent();
				Bundle bundle = new Bundle();
        		bundle.putString("id",id);
        		bundle.putString("type", "0");  
        		intent.putExtras(bundle);
				intent.setClass(mContext, IBUBusinessDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		}
		
		return v;
	}

	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/**
		 * Empty override: completion triggers nothing beyond the configured displayer.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}
	}
	

	/**
	 * The Forword fields are used only by forwarded posts; mHSV and mGridViewImage are filled only
	 * for original posts.
	 */
	private class ViewHolder{

		 public TextView mTextViewDay;
		 public TextView mTextViewMonthYear;
		 public TextView mTextViewTitle;
		 public TextView mTextViewContent;
		 public GridView mGridViewImage;
		 public CheckBox mCheckBox;
		 public HorizontalScrollView mHSV;
		 public TextView mTextViewAuthor;
		 public LinearLayout mLinearLayout;
		 public ImageView mImgHeadForword;
		 public TextView mTextViewContentForword;
		 public LinearLayout mLinearLayoutForword;
	
	}
	
	/**
	 * Multiplies by screen density, and the added 0.5 makes the truncating cast round to the
	 * nearest pixel, so 78.6 becomes 79 while 78.4 becomes 78.
	 */
	public int dip2px(Context context,float dpValue){
		  final float scale = context.getResources().getDisplayMetrics().density;
		  return (int) (dpValue * scale + 0.5f);
		 }
	
}
