/*
 * Binds a list of Card objects to ListView rows and shows a letter header only on the first row of
 * each section. getView recycles row views through a holder kept in the view tag, then compares
 * getSectionForPosition with getPositionForSection to decide whether the row starts its section.
 * Avatars load through the shared ImageLoader: from the attention account's head URL when that
 * account is non-empty, else from the card's image path.
 */
package com.belvolin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.ibu.R;
import com.garratia.ibu.common.util.MyFriendUntil;
import com.garratia.ibu.location.common.entity.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for a list of Card rows grouped under letter headers. The section of a row is the char
 * code of the upper-cased first character of its sort letters, e.g. "A..." gives 65.
 */
public class IBUCardListAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;

	/**
	 * Kept by reference, not copied. Each card needs non-null, non-empty sort letters, because the
	 * section methods upper-case them and read character 0.
	 */
	private ArrayList<Card> mDataList;

	/** 初始化是否选中的MAP **/
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	public IBUCardListAdapter(Context paramContext,
			ArrayList<Card> paramArrayList) {

		mContext = paramContext;
		mDataList = paramArrayList;
		
		// R.drawable.man stands in while loading, for an empty URI and on failure; images are
		// cached in memory and on disk and get corners rounded by 10 pixels.
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.man)
        .showImageForEmptyUri(R.drawable.man)
        .showImageOnFail(R.drawable.man)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
	}

	@Override
	public int getCount() {
		return this.mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Card card = this.mDataList.get(position);
		CardMemberHolder mSortHolder;
		// The holder is filled once per inflated view and stored as its tag, so recycled views
		// skip findViewById.
		if (convertView == null) {
			mSortHolder = new CardMemberHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ibu_card_detail_listitem, null);
			mSortHolder.mImageView = (ImageView) convertView.findViewById(R.id.ibu_card_head);
			mSortHolder.mUserName = (TextView) convertView.findViewById(R.id.ibu_card_username);
			mSortHolder.mSingture = (TextView) convertView.findViewById(R.id.ibu_card_singture);
			mSortHolder.mPhone = (TextView) convertView.findViewById(R.id.ibu_card_phone);
			mSortHolder.mLetter = (TextView) convertView.findViewById(R.id.catalog);

			convertView.setTag(mSortHolder);
		} else {
			mSortHolder = (CardMemberHolder) convertView.getTag();
		}

		// 当前分类字母在ListView中的位置
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为该位置为首字母位置
		if (position == getPositionForSection(section)) {
			// For sort letters "A", "A", "B", rows 0 and 2 show a header holding the full sort
			// letters and row 1 hides it.
			mSortHolder.mLetter.setVisibility(View.VISIBLE);
			// 获取ListView中该位置的数据
			mSortHolder.mLetter.setText(card.getSortLetters());
		} else {
			// Hidden explicitly, since a recycled view may still show the header of its previous
			// row.
			mSortHolder.mLetter.setVisibility(View.GONE);
		}
		
		// Runs after the header choice, so "###" cards never show a header.
		if(card.getSortLetters().equals("###")){
			mSortHolder.mLetter.setVisibility(View.GONE);
		}

		mSortHolder.mUserName.setText(card.getNickName());

		mSortHolder.mSingture.setText(card.getCompanyName());

		mSortHolder.mPhone.setVisibility(View.VISIBLE);

		String attComAcc = card.getAttentAccount();

		// 获取头像
		if(attComAcc!=null&&attComAcc.length()>0){
			//已添加为好友
			String srcPath = MyFriendUntil.getHeadUrl(attComAcc);
			imageLoader.displayImage(srcPath,mSortHolder.mImageView, options, animateFirstListener);
		}else {
			imageLoader.displayImage(card.getImagePath(),mSortHolder.mImageView, options, animateFirstListener);
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first card whose upper-cased first letter equals the section code;
		// it runs on every getView call, so its cost grows with the list size.
		for (int i = 0; i < getCount(); i++) {
			Card g = mDataList.get(i);
			String sortStr = g.getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		// -1 when no card falls in the section.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The char widens to int: "bob" gives 'B', that is 66.
		return mDataList.get(position).getSortLetters().toUpperCase().charAt(0);
	}
	
	@Override
	public Object[] getSections() {
		return null;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}
	}

	public class CardMemberHolder {

		ImageView mImageView;

		TextView mUserName;

		TextView mSingture;

		TextView mPhone;

		TextView mLetter;

	}

	/**
	 * Upper-cases the first character of the trimmed string and keeps it only if it is A to Z: "
	 * anna" gives "A" and "3rd" gives "#"; a blank string makes substring throw.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
}
